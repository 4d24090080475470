/*
 * Serializable data holder for a type record: one description string and six int fields (type
 * number, generic, level and three tlabelseqnos values). Each field is read and written through
 * its own getter and setter with no validation or derived values. Fields keep Java defaults, null
 * for TDesc and 0 for the ints, until set.
 */
package com.obmera.nethelpdesk.model;

import java.io.Serializable;

public class XType implements Serializable {

	private String TDesc;
	private int TTypeNum, TGeneric, TLevel,  tlabelseqnos, tlabelseqnos2, tlabelseqnos3;

	public String getTDesc() {
		return TDesc;
	}
	
	public void setTDesc(String desc) {
		TDesc = desc;
	}
	
	public int getTTypeNum() {
		return TTypeNum;
	}
	
	public void setTTypeNum(int typenum) {
		TTypeNum = typenum;
	}
	
	public int getTGeneric() {
		return TGeneric;
	}
	
	public void setTGeneric(int generic) {
		TGeneric = generic;
	}
	
	public int getTLevel() {
		return TLevel;
	}
	
	public void setTLevel(int level) {
		TLevel = level;
	}

	public int gettlabelseqnos() {
		return tlabelseqnos;
	}

	public void settlabelseqnos(int tlabelseqnos) {
		this.tlabelseqnos = tlabelseqnos;
	}

	public int gettlabelseqnos2() {
		return tlabelseqnos2;
	}

	public void settlabelseqnos2(int tlabelseqnos2) {
		this.tlabelseqnos2 = tlabelseqnos2;
	}

	public int gettlabelseqnos3() {
		return tlabelseqnos3;
	}

	public void settlabelseqnos3(int tlabelseqnos3) {
		this.tlabelseqnos3 = tlabelseqnos3;
	}
}
