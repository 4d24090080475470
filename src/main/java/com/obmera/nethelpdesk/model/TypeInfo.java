/*
 * Holds five values, XNum, XSeq, XFieldNos and XSortSeq as ints and XKind as a String, with a
 * no-argument constructor and accessors that only store and return them.
 */
package com.obmera.nethelpdesk.model;

import java.io.Serializable;

public class TypeInfo implements Serializable {
	
	private int XNum;
	private int XSeq;
	private int XFieldNos;
	/**
	 * XSortSeq is separate from XSeq, so changing one never updates the other; both start at 0.
	 */
	private int XSortSeq;
	private String XKind;
	
	public TypeInfo() {}
	
	public String getXKind() {
		return XKind;
	}
	public void setXKind (String kind) {
		XKind = kind;
	}
	public int getXSortSeq() {
		return XSortSeq;
	}
	public void setXSortSeq (int sortSeq) {
		XSortSeq = sortSeq;
	}
	public int getXFieldNos() {
		return XFieldNos;
	}
	public void setXFieldNos(int fieldNos) {
		XFieldNos = fieldNos;
	}
	public int getXSeq() {
		return XSeq;
	}
	public void setXSeq(int iD) {
		XSeq = iD;
	}
	public int getXNum() {
		return XNum;
	}
	public void setXNum(int xNum) {
		XNum = xNum;
	}
}
