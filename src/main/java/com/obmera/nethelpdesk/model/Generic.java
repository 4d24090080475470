/*
 * Serializable pair of a description string and an integer GGeneric value, read and written
 * through plain accessors with no checks.
 */
package com.obmera.nethelpdesk.model;

import java.io.Serializable;

public class Generic implements Serializable {
	public String getGDesc() {
		return this.GDesc;
	}

	public void setGDesc(String GDECS) {
		this.GDesc = GDECS;
	}

	public int getGGeneric() {
		return this.GGeneric;
	}

	public void setGGeneric(int GGeneric) {
		this.GGeneric = GGeneric;
	}

	private String GDesc;
	private int GGeneric;
}
