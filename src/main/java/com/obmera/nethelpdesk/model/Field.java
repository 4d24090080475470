/*
 * Serializable description of one configurable field: its name, kind, validation text, sequence,
 * lookup id, order and level. It also holds an update type and default for moves, and an update
 * type for inactive changes. Each accessor reads or writes a single field with no checks.
 */
package com.obmera.nethelpdesk.model;

import java.io.Serializable;

public class Field implements Serializable {
	public int getYMoveUpdateType() {
		return this.YMoveUpdateType;
	}

	public void setYMoveUpdateType(int YMoveUpdateType) {
		this.YMoveUpdateType = YMoveUpdateType;
	}

	public int getYInactiveUpdateType() {
		return this.YInactiveUpdateType;
	}

	public void setYInactiveUpdateType(int YInactiveUpdateType) {
		this.YInactiveUpdateType = YInactiveUpdateType;
	}

	public String getYMoveUpdateDefault() {
		return this.YMoveUpdateDefault;
	}

	public void setYMoveUpdateDefault(String YMoveUpdateDefault) {
		this.YMoveUpdateDefault = YMoveUpdateDefault;
	}

	public String getYValidate() {
		return this.YValidate;
	}

	/**
	 * The setter parameter names in this class (YOrder, IKind, IData, ISeq, IType) do not match
	 * the fields; each method writes the field named in its own method name.
	 */
	public void setYValidate(String YOrder) {
		this.YValidate = YOrder;
	}

	public String getYName() {
		return this.YName;
	}

	public void setYName(String IKind) {
		this.YName = IKind;
	}

	public String getYKind() {
		return this.YKind;
	}

	public void setYKind(String IKind) {
		this.YKind = IKind;
	}

	public int getYSeq() {
		return this.YSeq;
	}

	public void setYSeq(int IData) {
		this.YSeq = IData;
	}

	public int getYLookupID() {
		return this.YLookupID;
	}

	public void setYLookupID(int ISeq) {
		this.YLookupID = ISeq;
	}

	public int getYOrder() {
		return this.YOrder;
	}

	public void setYOrder(int IType) {
		this.YOrder = IType;
	}

	public int getYLevel() {
		return this.YLevel;
	}

	public void setYLevel(int IType) {
		this.YLevel = IType;
	}

	/**
	 * All numbers start at 0 and all strings at null.
	 */
	private int YMoveUpdateType;
	private int YInactiveUpdateType;
	private String YMoveUpdateDefault;
	private String YValidate;
	private String YName;
	private String YKind;
	private int YSeq;
	private int YLookupID;
	private int YOrder;
	private int YLevel;
}
