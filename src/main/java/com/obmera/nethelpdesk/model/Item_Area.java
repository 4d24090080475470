/*
 * Serializable record holding an id, a second id, an area number, and a price and cost for that
 * area.
 */
package com.obmera.nethelpdesk.model;

import java.io.Serializable;

public class Item_Area implements Serializable {
	public int getisid() {
		return this.isid;
	}

	public void setisid(int isid) {
		this.isid = isid;
	}

	public int getisiid() {
		return this.isiid;
	}

	public void setisiid(int isiid) {
		this.isiid = isiid;
	}

	public int getisarea() {
		return this.isarea;
	}

	public void setisarea(int isarea) {
		this.isarea = isarea;
	}

	/**
	 * Price and cost are primitive floats behind Float accessors, so passing null to either setter
	 * throws NullPointerException on unboxing.
	 */
	public void setisprice(Float isprice) {
		this.isprice = isprice;
	}

	public Float getisprice() {
		return this.isprice;
	}

	public void setiscost(Float isprice) {
		this.iscost = isprice;
	}

	public Float getiscost() {
		return this.iscost;
	}

	private float iscost;
	private int isarea;
	private float isprice;
	private int isid;
	private int isiid;
}
