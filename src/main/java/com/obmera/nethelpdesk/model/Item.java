/*
 * Serializable record of a stock item: ids, quantity, stock quantity, generic number, three
 * descriptions, a note, cost and base prices, a marker and a scanner setting. Each accessor reads
 * or writes one field unchanged.
 */
package com.obmera.nethelpdesk.model;

import java.io.Serializable;

public class Item implements Serializable {

	public int getSlqtyinstock() {
		return this.slqtyinstock;
	}

	public void setSlqtyinstock(int slqtyinstock) {
		this.slqtyinstock = slqtyinstock;
	}

	public int getIid() {
		return this.Iid;
	}

	/**
	 * The parameter is named Iqty, but the value goes into Iid.
	 */
	public void setIid(int Iqty) {
		this.Iid = Iqty;
	}

	public int getIqty() {
		return this.Iqty;
	}

	public void setIqty(int Iqty) {
		this.Iqty = Iqty;
	}

	public int getIgeneric() {
		return this.Igeneric;
	}

	public void setIgeneric(int Igeneric) {
		this.Igeneric = Igeneric;
	}

	public String getIdesc() {
		return this.Idesc;
	}

	public void setIdesc(String Idesc) {
		this.Idesc = Idesc;
	}

	public String getIdesc2() {
		return this.Idesc2;
	}

	public void setIdesc2(String Idesc2) {
		this.Idesc2 = Idesc2;
	}

	public String getIdesc3() {
		return this.Idesc3;
	}

	public void setIdesc3(String Idesc3) {
		this.Idesc3 = Idesc3;
	}

	public String getInote() {
		return this.Inote;
	}

	public void setInote(String Inote) {
		this.Inote = Inote;
	}

	/**
	 * Prices are stored as primitive floats but exposed as Float. The getters box the value and
	 * never return null, while the setters unbox theirs, so passing null throws
	 * NullPointerException.
	 */
	public Float getIcostprice() {
		return this.Icostprice;
	}

	public void setIcostprice(Float Icostprice) {
		this.Icostprice = Icostprice;
	}

	public Float getIbaseprice() {
		return this.Ibaseprice;
	}

	public void setIbaseprice(Float Ibaseprice) {
		this.Ibaseprice = Ibaseprice;
	}

	public int getFlag() {
		return this.flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	/**
	 * id is separate from Iid; both are ints with their own accessors.
	 */
	public int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getIShowMobileScanner() {
		return this.IShowMobileScanner;
	}

	public void setIShowMobileScanner(int IShowMobileScanner) {
		this.IShowMobileScanner = IShowMobileScanner;
	}

	/**
	 * slqtyinstock and Iqty are separate counts, and neither is derived from the other.
	 */
	private int slqtyinstock;
	private int flag;
	private int Iid;
	private int Iqty;
	private int Igeneric;
	private String Idesc;
	private String Idesc2;
	private String Idesc3;
	private String Inote;
	private float Icostprice;
	private float Ibaseprice;
	private int id;
	
	private int IShowMobileScanner;
}
