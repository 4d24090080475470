/*
 * Holds one client record as Serializable plain fields: an int id, an int area with its String
 * description, a memo and a flag. Each field is read and written through its own accessor with no
 * validation.
 */
package com.obmera.nethelpdesk.model;

import java.io.Serializable;

public class Client implements Serializable{
	private int id;
	private int Aarea;
	private String Aareadec;
	private String Amemo;
	private int flag;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getAarea() {
		return Aarea;
	}

	public void setAarea(int Aarea) {
		this.Aarea = Aarea;
	}

	public String getAareadec() {
		return Aareadec;
	}

	public void setAareadec(String Aareadec) {
		this.Aareadec = Aareadec;
	}

	public String getAmemo() {
		return Amemo;
	}

	public void setAmemo(String Amemo) {
		this.Amemo = Amemo;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

}
