/*
 * Holds one result row with two integer ids, FIID and FaultID, a Data string and an integer Flag,
 * each stored and returned as given; the ints start at 0 and Data at null.
 */
package com.obmera.nethelpdesk.model;

import java.io.Serializable;

public class SurveyResult implements Serializable {
	
	private int FIID;
	private int FaultID;
	private String Data;
	private int Flag;
	
	public String getData() {
		return Data;
	}
	public void setData(String data) {
		Data = data;
	}
	public int getFlag() {
		return Flag;
	}
	public void setFlag(int flag) {
		Flag = flag;
	}
	public int getFIID() {
		return FIID;
	}
	public void setFIID(int data) {
		FIID = data;
	}
	public int getFaultID() {
		return FaultID;
	}
	public void setFaultID(int data) {
		FaultID = data;
	}
}
