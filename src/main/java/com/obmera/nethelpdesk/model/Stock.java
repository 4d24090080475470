/*
 * Holds a stock entry made of an id, a location, a quantity in stock, an adjusted stock figure and
 * a description string, each stored and returned unchanged by its accessor.
 */
package com.obmera.nethelpdesk.model;

import java.io.Serializable;

public class Stock implements Serializable {
	
	private int SLID;
	private int SLLocation;
	private int SLQtyInStock;
	/**
	 * SLAdjustedStock is set independently of SLQtyInStock; nothing here derives one from the
	 * other or keeps them equal.
	 */
	private int SLAdjustedStock;
	private String SCDesc;
	private int flag;
	
	public Stock() {}
	
	public String getSCDesc() {
		return SCDesc;
	}
	public void setSCDesc (String desc) {
		SCDesc = desc;
	}
	public int getSLAdjustedStock() {
		return SLAdjustedStock;
	}
	public void setSLAdjustedStock (int stock) {
		SLAdjustedStock = stock;
	}
	public int getSLQtyInStock() {
		return SLQtyInStock;
	}
	public void setSLQtyInStock(int stock) {
		SLQtyInStock = stock;
	}
	public int getSLLocation() {
		return SLLocation;
	}
	public void setSLLocation(int location) {
		SLLocation = location;
	}
	public int getSLID() {
		return SLID;
	}
	public void setSLID(int iD) {
		SLID = iD;
	}
}
