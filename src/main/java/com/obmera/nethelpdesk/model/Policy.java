/*
 * Holds a description string and two ints, PPolicy and PSLAID, stored and returned unchanged; the
 * ints start at 0 and PDesc at null.
 */
package com.obmera.nethelpdesk.model;

import java.io.Serializable;

public class Policy implements Serializable {
	
	private String PDesc;
	private int PPolicy;
	private int PSLAID;

	public String getPDesc() {
		return PDesc;
	}
	public void setPDesc(String desc) {
		PDesc = desc;
	}
	public int getPPolicy() {
		return PPolicy;
	}
	public void setPPolicy(int policy) {
		PPolicy = policy;
	}
	public int getPSLAID() {
		return PSLAID;
	}
	public void setPSLAID(int id) {
		PSLAID = id;
	}

}
