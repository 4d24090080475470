/*
 * Serializable record of one item line: ids, sequence numbers, item, device and site numbers,
 * ordered and shipped quantities, two notes, selling and cost prices, and a warranty marker. Each
 * getter and setter reads or writes one field with no checks or conversion. All fields are
 * declared at the end of the class.
 */
package com.obmera.nethelpdesk.model;

import java.io.Serializable;

public class FaultItem implements Serializable {
	public int getFlItemLocation() {
		return this.FlItemLocation;
	}

	public void setFlItemLocation(int FlItemLocation) {
		this.FlItemLocation = FlItemLocation;
	}

	public int getFlseq() {
		return this.Flseq;
	}

	public void setFlseq(int FlseqNber) {
		this.Flseq = FlseqNber;
	}

	/**
	 * Tempflseq is a separate field from Flseq; setting one never changes the other.
	 */
	public int getTempflseq() {
		return this.Tempflseq;
	}

	public void setTempflseq(int FlseqNber) {
		this.Tempflseq = FlseqNber;
	}

	public int getFlid() {
		return this.Flid;
	}

	public void setFlid(int FlidNber) {
		this.Flid = FlidNber;
	}
	
	/**
	 * TempFlid is independent of Flid in the same way; no method here copies between them.
	 */
	public int getTempFlid() {
		return this.TempFlid;
	}

	public void setTempFlid(int FlidNber) {
		this.TempFlid = FlidNber;
	}

	public int getFlitem() {
		return this.Flitem;
	}

	public void setFlitem(int Flitem) {
		this.Flitem = Flitem;
	}

	public int getFlshippedqty() {
		return this.Flshippedqty;
	}

	public void setFlshippedqty(int Flshippedqty) {
		this.Flshippedqty = Flshippedqty;
	}

	public int getFlorderqty() {
		return this.Florderqty;
	}

	public void setFlorderqty(int Florderqty) {
		this.Florderqty = Florderqty;
	}

	public int getFldevice() {
		return this.Fldevice;
	}

	/**
	 * The parameter is named FlID, but the value is stored in Fldevice, not Flid.
	 */
	public void setFldevice(int FlID) {
		this.Fldevice = FlID;
	}

	public int getFldevicesite() {
		return this.Fldevicesite;
	}

	public void setFldevicesite(int FlID) {
		this.Fldevicesite = FlID;
	}

	public int getFlag() {
		return this.Flag;
	}

	public void setFlag(int FlID) {
		this.Flag = FlID;
	}

	public String getFlnote() {
		return this.Flnote;
	}

	public void setFlnote(String Flnote) {
		this.Flnote = Flnote;
	}

	public String getFlnote2() {
		return this.Flnote2;
	}

	public void setFlnote2(String Flnote2) {
		this.Flnote2 = Flnote2;
	}

	/**
	 * Prices are primitive floats, so they start at 0 and can never be null.
	 */
	public float getFlsellingprice() {
		return this.Flsellingprice;
	}

	public void setFlsellingprice(float Flsellingprice) {
		this.Flsellingprice = Flsellingprice;
	}

	public float getFlcostprice() {
		return this.Flcostprice;
	}

	public void setFlcostprice(float Flcostprice) {
		this.Flcostprice = Flcostprice;
	}

	public int getId() {
		return this.Id;
	}

	public void setId(int Id) {
		this.Id = Id;
	}

	public int getFlwarrantyreported() {
		return this.Flwarrantyreported;
	}

	public void setFlwarrantyreported(int Flwarrantyreported) {
		this.Flwarrantyreported = Flwarrantyreported;
	}

	/**
	 * Until a setter runs, numbers are 0 and the two note strings are null.
	 */
	private int FlItemLocation;
	private int Flseq;
	private int Tempflseq;
	private int Flid;
	private int TempFlid;
	private int Flitem;
	private int Flshippedqty;
	private int Florderqty;
	private int Fldevice;
	private int Fldevicesite;
	private int Flag;
	private String Flnote;
	private String Flnote2;
	private float Flsellingprice;
	private float Flcostprice;
	private int Flwarrantyreported;

	/**
	 * Id is a separate field from Flid and TempFlid.
	 */
	private int Id;
}
