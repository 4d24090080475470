/*
 * Serializable record of one scan entry. It links an id to an FLID, an FL sequence and a Unum,
 * with a description, note, completion date string, count, an int marker and a changed marker.
 */
package com.obmera.nethelpdesk.model;

import java.io.Serializable;

public class Item_Scans implements Serializable {

	public int getIIDid() {
		return this.IIDid;
	}

	public void setIIDid(int notSpecified) {
		this.IIDid = notSpecified;
	}

	public int getIIDFLID() {
		return this.IIDFLID;
	}

	public void setIIDFLID(int num) {
		this.IIDFLID = num;
	}

	public int getIIDFLSeq() {
		return this.IIDFLSeq;
	}

	public void setIIDFLSeq(int num) {
		this.IIDFLSeq = num;
	}

	public int getIIDUnum() {
		return this.IIDUnum;
	}

	public void setIIDUnum(int num) {
		this.IIDUnum = num;
	}

	public int getflag() {
		return this.flag;
	}

	public void setflag(int status) {
		this.flag = status;
	}

	/**
	 * changed is a boxed Boolean that starts as false, but setchanged accepts null. getchanged can
	 * then return null, and unboxing that in a condition would throw NullPointerException.
	 */
	public Boolean getchanged() {
		return this.changed;
	}

	public void setchanged(Boolean status) {
		this.changed = status;
	}

	public String getIIDDesc() {
		return this.IIDDesc;
	}

	public void setIIDDesc(String num) {
		this.IIDDesc = num;
	}

	public String getIIDNote() {
		return this.IIDNote;
	}

	public void setIIDNote(String num) {
		this.IIDNote = num;
	}

	public String getIIDDateComplete() {
		return this.IIDDateComplete;
	}

	public void setIIDDateComplete(String num) {
		this.IIDDateComplete = num;
	}

	public int getIIDCount() {
		return this.IIDCount;
	}

	public void setIIDCount(int count) {
		this.IIDCount = count;
	}

	/**
	 * IIDCount and the other ints start at 0; the three strings start at null.
	 */
	private int IIDCount;
	private int IIDid;
	private int IIDFLID;
	private int IIDFLSeq;
	private int IIDUnum;
	private String IIDDesc;
	private String IIDNote;
	private String IIDDateComplete;
	private int flag;
	private Boolean changed = Boolean.valueOf(false);
}
