/*
 * Serializable holder for one data entry: current and old data strings, kind, sequence, number and
 * site. It also holds a lookup id, order, level, validation text, name, sort sequence, and DID and
 * DType values. Every accessor reads or writes one field unchanged.
 */
package com.obmera.nethelpdesk.model;

import java.io.Serializable;

public class Info implements Serializable {

	/**
	 * DID and DType are explicitly set to 0, the same as the int default.
	 */
	private int DID = 0;
	private int DType = 0;
	private int SortSeq;
	private String yvalidate;

	public int getDID() {
		return this.DID;
	}

	public void setDID(int did) {
		this.DID = did;
	}

	public int getDType() {
		return this.DType;
	}

	public void setDType(int dtype) {
		this.DType = dtype;
	}

	public int getSortSeq() {
		return this.SortSeq;
	}

	public void setSortSeq(int sortSeq) {
		this.SortSeq = sortSeq;
	}

	public String getYvalidate() {
		return this.yvalidate;
	}

	public String getYname() {
		return this.yname;
	}

	public void setYname(String yname) {
		this.yname = yname;
	}

	public void setYvalidate(String yvalidate) {
		this.yvalidate = yvalidate;
	}

	public String getIData() {
		return this.IData;
	}

	public void setIData(String IData) {
		this.IData = IData;
	}

	/**
	 * oldIData is independent of IData: setIData does not copy the previous value here, so both
	 * must be set separately when both are needed.
	 */
	public String getoldIData() {
		return this.oldIData;
	}

	public void setoldIData(String IData) {
		this.oldIData = IData;
	}

	public String getIKind() {
		return this.IKind;
	}

	public void setIKind(String IKind) {
		this.IKind = IKind;
	}

	public int getFlag() {
		return this.Flag;
	}

	public void setFlag(int state) {
		this.Flag = state;
	}

	public int getISeq() {
		return this.ISeq;
	}

	public void setISeq(int ISeq) {
		this.ISeq = ISeq;
	}

	public int getINum() {
		return this.INum;
	}

	public void setINum(int INum) {
		this.INum = INum;
	}

	public int getISite() {
		return this.ISite;
	}

	public void setISite(int ISite) {
		this.ISite = ISite;
	}

	public int getYLookupID() {
		return this.YLookupID;
	}

	public void setYLookupID(int YLookupID) {
		this.YLookupID = YLookupID;
	}

	public int getYOrder() {
		return this.YOrder;
	}

	public void setYOrder(int YOrder) {
		this.YOrder = YOrder;
	}

	public int getYLevel() {
		return this.YLevel;
	}

	public void setYLevel(int YLevel) {
		this.YLevel = YLevel;
	}

	private String IData;
	private String oldIData;
	private int ISeq;
	private String IKind;
	private int INum;
	private int ISite;
	private int Flag;
	private int YLookupID;
	private int YOrder;
	private int YLevel;
	/**
	 * yname starts as the empty string, while yvalidate, IData, oldIData and IKind start as null.
	 */
	private String yname = "";
}
