/*
 * Serializable holder pairing two integer identifiers, DCID and DCCID, each exposed by a plain
 * getter and setter.
 */
package com.obmera.nethelpdesk.model;

import java.io.Serializable;

public class DeviceChild implements Serializable {

	private int DCID;
	private int DCCID;
  
	public int getDCID() {
		return this.DCID;
	}

	public void setDCID(final int id) {
		this.DCID = id;
	}

	public int getDCCID() {
		return this.DCCID;
	}

	public void setDCCID(final int id) {
		this.DCCID = id;
	}

}
