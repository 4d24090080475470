/*
 * Serializable data holder for one checklist entry of a type. It has five strings (description,
 * header, sub-header, footer, hint) and five ints (id, type, sequence, type number, flag). Every
 * accessor only stores or returns its field, so strings stay null and ints 0 until set.
 */
package com.obmera.nethelpdesk.model;

import java.io.Serializable;

public class XTypeCheckListItem implements Serializable {
	private String TCDescription, TCHeader, TCSubHeader, TCFooter, TCHint;
	/**
	 * TCSeq and TCTypenum are stored as given. Nothing in this class orders items by sequence,
	 * keeps sequence numbers unique, or checks the type number against an XType.
	 */
	private int TCID, TCType, TCSeq, TCTypenum, flag;

	public String getTCDescription() {
		return TCDescription;
	}
	
	public void setTCDescription(String desc) {
		TCDescription = desc;
	}

	public String getTCHeader() {
		return TCHeader;
	}
	
	public void setTCHeader(String header) {
		TCHeader = header;
	}

	public String getTCSubHeader() {
		return TCSubHeader;
	}
	
	public void setTCSubHeader(String subheader) {
		TCSubHeader = subheader;
	}

	public String getTCFooter() {
		return TCFooter;
	}
	
	public void setTCFooter(String footer) {
		TCFooter = footer;
	}

	public String getTCHint() {
		return TCHint;
	}
	
	public void setTCHint(String hint) {
		TCHint = hint;
	}
	
	public int getTCID() {
		return TCID;
	}
	
	public void setTCID(int id) {
		TCID = id;
	}

	public int getTCType() {
		return TCType;
	}
	
	public void setTCType(int type) {
		TCType = type;
	}
	
	public int getTCSeq() {
		return TCSeq;
	}
	
	public void setTCSeq(int seq) {
		TCSeq = seq;
	}

	public int getTCTypenum() {
		return TCTypenum;
	}
	
	public void setTCTypenum(int num) {
		TCTypenum = num;
	}

	public int getflag() {
		return flag;
	}
	
	public void setflag(int flag) {
		this.flag = flag;
	}
}
