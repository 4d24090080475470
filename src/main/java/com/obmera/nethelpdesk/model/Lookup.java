/*
 * Carries one row made of two integers, FID and FCode, and up to three String values, each read or
 * overwritten directly by its accessor with no checks.
 */
package com.obmera.nethelpdesk.model;

import java.io.Serializable;

public class Lookup implements Serializable {
	
	private int FID;
	private int FCode;
	private String FValue;
	/**
	 * FValue2 and FValue3 are independent slots; any slot never set stays null, so readers should
	 * expect null there.
	 */
	private String FValue2;
	private String FValue3;
	
	public String getFValue3() {
		return FValue3;
	}
	public void setFValue3(String value3) {
		FValue3 = value3;
	}
	public String getFValue2() {
		return FValue2;
	}
	public void setFValue2(String value2) {
		FValue2 = value2;
	}
	public String getFValue() {
		return FValue;
	}
	public void setFValue(String value) {
		FValue = value;
	}
	public int getFCode() {
		return FCode;
	}
	public void setFCode(int code) {
		FCode = code;
	}
	public int getFID() {
		return FID;
	}
	public void setFID(int id) {
		FID = id;
	}
}
