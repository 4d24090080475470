/*
 * Holds a site record: an integer number and area, a time zone name, a description and memo, two
 * double coordinates, a flag, three address lines, a zip code and two more integer ids. Getters
 * return each field and setters overwrite it with no checks.
 */
package com.obmera.nethelpdesk.model;

import java.io.Serializable;

public class Site implements Serializable {
	
	private int Ssitenum;
	
	private int Sarea;
	/**
	 * Stimezonename has no initializer, so unlike the other Strings here it is null until set.
	 */
	private String Stimezonename;
	/**
	 * Sdesc, Smemo, the three address lines and zipcode start as empty strings, so a new Site
	 * returns "" for them rather than null. A setter passed null still stores null.
	 */
	private String Sdesc = "";
	private String Smemo = "";
	/**
	 * The coordinates default to 0.0 and are stored as given, with no range check and no check
	 * that x and y are set together.
	 */
	private double Sgeocoord_x;
	private double Sgeocoord_y;
	private int flag;
	private String address1 = "";
	private String address2 = "";
	private String address3 = "";
	private String zipcode = "";
	
	/**
	 * tempareaid and id are separate from Ssitenum and Sarea; each accessor reads or writes only
	 * its own field.
	 */
	private int tempareaid;
	private int id;
	
	// Setter and getters starts here
	public String getAddress1() {
		return address1;
	}
	public void setAddress1(String Address1) {
		address1 = Address1;
	}
	public String getAddress2() {
		return address2;
	}
	public void setAddress2(String Address2) {
		address2 = Address2;
	}
	
	public String getAddress3() {
		return address3;
	}
	public void setAddress3(String Address3) {
		address3 = Address3;
	}
	public String getZipcode() {
		return zipcode;
	}
	public void setZipcode(String Zipcode) {
		zipcode = Zipcode;
	}
	public int getTempareaid() {
		return tempareaid;
	}
	public void setTempareaid(int tempareaid) {
		this.tempareaid = tempareaid;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getSsitenum() {
		return Ssitenum;
	}
	public void setSsitenum(int ssitenum) {
		Ssitenum = ssitenum;
	}
	public int getSarea() {
		return Sarea;
	}
	public void setSarea(int sarea) {
		Sarea = sarea;
	}
	public String getStimezonename() {
		return Stimezonename;
	}
	public void setStimezonename(String stimezonename) {
		Stimezonename = stimezonename;
	}
	public String getSdesc() {
		return Sdesc;
	}
	public void setSdesc(String sdesc) {
		Sdesc = sdesc;
	}
	public String getSmemo() {
		return Smemo;
	}
	public void setSmemo(String smemo) {
		Smemo = smemo;
	}
	public double getSgeocoord_x() {
		return Sgeocoord_x;
	}
	public void setSgeocoord_x(double sgeocoord_x) {
		Sgeocoord_x = sgeocoord_x;
	}
	public double getSgeocoord_y() {
		return Sgeocoord_y;
	}
	public void setSgeocoord_y(double sgeocoord_y) {
		Sgeocoord_y = sgeocoord_y;
	}
	public int getFlag() {
		return flag;
	}
	public void setFlag(int flag) {
		this.flag = flag;
	}
}
