/*
 * Holds one record of an integer id, an abstract, description and resolution text, and an integer
 * flag, with get/set pairs that only return or overwrite each field.
 */
package com.obmera.nethelpdesk.model;

import java.io.Serializable;

public class KB implements Serializable {
	
	private int kbid;
	private String kbabstract;
	private String kbdescription;
	/**
	 * The plain and HTML forms are separate fields: setting one never updates the other, so a
	 * caller that changes a text must set both to keep them matching.
	 */
	private String kbdescriptionhtml;
	private String kbresolution;
	private String kbresolutionhtml;
	/**
	 * flag is stored exactly as given, with no range check.
	 */
	private int flag;
	
	/**
	 * The no-argument constructor leaves every String null and both ints 0 until the setters run.
	 */
	public KB() {}
	
	public int getkbid() {
		return kbid;
	}
	public void setkbid(int kbid) {
		this.kbid = kbid;
	}
	public String getkbabstract() {
		return kbabstract;
	}
	public void setkbabstract(String kbabstract) {
		this.kbabstract = kbabstract;
	}
	public String getkbdescription() {
		return kbdescription;
	}
	public void setkbdescription(String kbdescription) {
		this.kbdescription = kbdescription;
	}
	public String getkbdescriptionhtml() {
		return kbdescriptionhtml;
	}
	public void setkbdescriptionhtml(String kbdescriptionhtml) {
		this.kbdescriptionhtml = kbdescriptionhtml;
	}
	public String getkbresolution() {
		return kbresolution;
	}
	public void setkbresolution(String kbresolution) {
		this.kbresolution = kbresolution;
	}
	public String getkbresolutionhtml() {
		return kbresolutionhtml;
	}
	public void setkbresolutionhtml(String kbresolutionhtml) {
		this.kbresolutionhtml = kbresolutionhtml;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}


}
