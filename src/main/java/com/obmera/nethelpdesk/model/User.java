/*
 * Plain serializable data holder for one user record: string fields for email addresses, phone
 * numbers, fax, extension, username, notes and five spare values, plus four int fields (site,
 * flag, id, tempsiteNumber). Each field has one getter and one setter that return or store the
 * value unchanged, with no validation, conversion or link between fields. Java defaults apply, so
 * the ints read 0 and most strings read null until a setter runs.
 */
package com.obmera.nethelpdesk.model;

import java.io.Serializable;

public class User implements Serializable {

	private String Uemail, Uextn, Ufax, Umobile,Utelhome, Utelpref,  Uusername;
	/**
	 * Only Unotes gets an initial value, so a new User returns an empty string from getUnotes but
	 * null from every other String getter until it is set.
	 */
	private String  uemail2, uemail3, umobile2, uother1, uother2, uother3,uother4, uother5,Unotes="";
	private int Usite;
	/**
	 * flag is an int with default 0, and setFlag accepts any value without a range check.
	 */
	private int flag;
	private int id;
	/**
	 * Kept apart from Usite: setting either one leaves the other unchanged, so reading one never
	 * reflects a change made to the other.
	 */
	private int tempsiteNumber;

	public int getTempsiteNumber() {
		return tempsiteNumber;
	}

	public void setTempsiteNumber(int tempsiteNumber) {
		this.tempsiteNumber = tempsiteNumber;
	}

	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public int getUsite() {
		return Usite;
	}
	
	public void setUsite(int site) {
		Usite = site;
	}
	
	public String getUusername() {
		return Uusername;
	}
	
	public void setUusername(String username) {
		Uusername = username;
	}
	
	public String getUnotes() {
		return Unotes;
	}
	
	/**
	 * Stores the argument as given, so passing null replaces the empty-string default with null
	 * and later getUnotes calls return null.
	 */
	public void setUnotes(String notes) {
		Unotes = notes;
	}
	
	public String getUextn() {
		return Uextn;
	}
	
	public void setUextn(String extn) {
		Uextn = extn;
	}
	public String getUmobile() {
		return Umobile;
	}
	
	public void setUmobile(String mobile) {
		Umobile = mobile;
	}
	
	public String getUfax() {
		return Ufax;
	}
	
	public void setUfax(String fax) {
		Ufax = fax;
	}

	public String getUemail() {
		return Uemail;
	}
	
	public void setUemail(String email) {
		Uemail = email;
	}

	public String getUother1() {
		return uother1;
	}

	public void setUother1(String uother1) {
		this.uother1 = uother1;
	}

	public String getUother2() {
		return uother2;
	}

	public void setUother2(String uother2) {
		this.uother2 = uother2;
	}

	public String getUother3() {
		return uother3;
	}

	public void setUother3(String uother3) {
		this.uother3 = uother3;
	}


	public String getUother4() {
		return uother4;
	}

	public void setUother4(String uother4) {
		this.uother4 = uother4;
	}

	public String getUother5() {
		return uother5;
	}

	public void setUother5(String uother5) {
		this.uother5 = uother5;
	}

	public String getUmobile2() {
		return umobile2;
	}

	public void setUmobile2(String umobile2) {
		this.umobile2 = umobile2;
	}

	public String getUtelhome() {
		return Utelhome;
	}

	public void setUtelhome(String telhome) {
		Utelhome = telhome;
	}

	public String getUtelpref() {
		return Utelpref;
	}

	public void setUtelpref(String telpref) {
		Utelpref = telpref;
	}


	public String getUemail2() {
		return uemail2;
	}

	public void setUemail2(String uemail2) {
		this.uemail2 = uemail2;
	}

	public String getUemail3() {
		return uemail3;
	}

	public void setUemail3(String uemail3) {
		this.uemail3 = uemail3;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}
}
