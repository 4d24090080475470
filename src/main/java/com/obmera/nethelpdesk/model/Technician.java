/*
 * Holds a record with two integer ids, a name, section, level, email and SMS text, a disabled
 * marker, last-login text, two double coordinates and a flag. Each field has a get/set pair that
 * returns or overwrites it with no checks. Unlike most classes in this package it does not
 * implement Serializable.
 */
package com.obmera.nethelpdesk.model;

public class Technician {
	
	private int id;
	private int flag;
	/**
	 * Unum and id are separate ints; setting one never changes the other.
	 */
	private int Unum;
	private String Uname;
	private String USection;
	private String Ulevel;
	private String Usmtp;   // email	
	/**
	 * Uisdisabled is an int rather than a boolean, so callers decide which values count as
	 * disabled.
	 */
	private int Uisdisabled;
	/**
	 * Ulastlogindate is kept as plain text and never parsed as a date.
	 */
	private String Ulastlogindate;
	private String Usms;
	/**
	 * Both coordinates default to 0.0 until set and are stored without any range check.
	 */
	private double Ugeocoord_x;
	private double Ugeocoord_y;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getUnum() {
		return Unum;
	}
	public void setUnum(int unum) {
		Unum = unum;
	}
	public String getUname() {
		return Uname;
	}
	public void setUname(String uname) {
		Uname = uname;
	}
	public String getUSection() {
		return USection;
	}
	public void setUSection(String usection) {
		USection = usection;
	}
	public String getUlevel() {
		return Ulevel;
	}
	public void setUlevel(String ulevel) {
		Ulevel = ulevel;
	}
	public String getUsmtp() {
		return Usmtp;
	}
	public void setUsmtp(String usmtp) {
		Usmtp = usmtp;
	}
	public int getUisdisabled() {
		return Uisdisabled;
	}
	public void setUisdisabled(int uisdisabled) {
		Uisdisabled = uisdisabled;
	}
	public String getUlastlogindate() {
		return Ulastlogindate;
	}
	public void setUlastlogindate(String ulastlogindate) {
		Ulastlogindate = ulastlogindate;
	}
	public String getUsms() {
		return Usms;
	}
	public void setUsms(String usms) {
		Usms = usms;
	}
	public double getUgeocoord_x() {
		return Ugeocoord_x;
	}
	public void setUgeocoord_x(double ugeocoord_x) {
		Ugeocoord_x = ugeocoord_x;
	}
	public double getUgeocoord_y() {
		return Ugeocoord_y;
	}
	public void setUgeocoord_y(double ugeocoord_y) {
		Ugeocoord_y = ugeocoord_y;
	}
	public int getFlag() {
		return flag;
	}
	public void setFlag(int flag) {
		this.flag = flag;
	}

}
