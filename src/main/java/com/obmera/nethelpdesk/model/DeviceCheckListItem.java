/*
 * Holds one device checklist entry and moves it between Android components as a Parcelable, or
 * through Java serialization. The entry carries description, hint, note, value, header, sub-header
 * and footer texts, plus sequence, status, type and two integer markers. writeToParcel and the
 * private Parcel constructor together define the parcel layout, so both must list the same fields
 * in the same order with the same read and write types.
 */
package com.obmera.nethelpdesk.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class DeviceCheckListItem implements Parcelable, Serializable {
	/**
	 * Set only through setDCDID: no constructor assigns it and it is not in the parcel, so an item
	 * rebuilt by CREATOR has 0 here.
	 */
	private int DCDID;
	private int changed = 0;
	private String DCDescription;
	private String DCHint;
	private String DCNote;
	private int DCSeq;
	private int DCStatus;
	private int DCType;
	private String DCValue = "";
	private int flag;
	private String DCHeader = "";
	private String DCFooter = "";
	private String DCSubHeader = "";

	/**
	 * Copies each argument into its field. The Integer arguments are unboxed, so passing null for
	 * any of them throws NullPointerException.
	 */
	public DeviceCheckListItem(Integer changed, String DCDescription,
			String DCHint, String DCNote, Integer DCSeq, Integer DCStatus,
			Integer DCType, String DCValue, Integer flag, String DCHeader,
			String DCFooter, String DCSubHeader) {
		super();
		this.changed = changed;
		this.DCDescription = DCDescription;
		this.DCHint = DCHint;
		this.DCNote = DCNote;
		this.DCSeq = DCSeq;
		this.DCStatus = DCStatus;
		this.DCType = DCType;
		this.DCValue = DCValue;
		this.flag = flag;
		this.DCHeader = DCHeader;
		this.DCFooter = DCFooter;
		this.DCSubHeader = DCSubHeader;
	}

	/**
	 * Reads in exactly the order writeToParcel writes: int, three strings, three ints, string,
	 * int, three strings. Reading out of step would put values into the wrong fields or misread
	 * the parcel.
	 */
	private DeviceCheckListItem(Parcel p) {
		setchanged(p.readInt());
		setDCDescription(p.readString());
		setDCHint(p.readString());
		setDCNote(p.readString());
		setDCSeq(p.readInt());
		setDCStatus(p.readInt());
		setDCType(p.readInt());
		setDCValue(p.readString());
		setflag(p.readInt());
		setDCHeader(p.readString());
		setDCFooter(p.readString());
		setDCSubHeader(p.readString());
	}

	public String getDCDescription() {
		return this.DCDescription;
	}

	public void setDCDescription(String description) {
		this.DCDescription = description;
	}

	public String getDCHeader() {
		return this.DCHeader;
	}

	public void setDCHeader(String description) {
		this.DCHeader = description;
	}

	public String getDCSubHeader() {
		return this.DCSubHeader;
	}

	public void setDCSubHeader(String description) {
		this.DCSubHeader = description;
	}

	public String getDCFooter() {
		return this.DCFooter;
	}

	public void setDCFooter(String description) {
		this.DCFooter = description;
	}

	public String getDCHint() {
		return this.DCHint;
	}

	public void setDCHint(String description) {
		this.DCHint = description;
	}

	public String getDCNote() {
		return this.DCNote;
	}

	public void setDCNote(String description) {
		this.DCNote = description;
	}

	/**
	 * Never returns null: a null value reads back as the empty string, while the field itself
	 * keeps the null.
	 */
	public String getDCValue() {
		return (this.DCValue == null) ? "" : this.DCValue;
	}

	public void setDCValue(String description) {
		this.DCValue = description;
	}

	public int getDCDID() {
		return this.DCDID;
	}

	public void setDCDID(int description) {
		this.DCDID = description;
	}

	public int getDCSeq() {
		return this.DCSeq;
	}

	public int getDCType() {
		return this.DCType;
	}

	public void setDCType(int pType) {
		this.DCType = pType;
	}

	public void setDCSeq(int DCSeq) {
		this.DCSeq = DCSeq;
	}

	public int getDCStatus() {
		return this.DCStatus;
	}

	public void setDCStatus(int status) {
		this.DCStatus = status;
	}

	public int getflag() {
		return this.flag;
	}

	public void setflag(int status) {
		this.flag = status;
	}

	public int getchanged() {
		return this.changed;
	}

	public void setchanged(int status) {
		this.changed = status;
	}

	/**
	 * The Android framework uses this to rebuild items from a parcel. createFromParcel delegates
	 * to the private constructor, and newArray only allocates an array of nulls.
	 */
	public static final Parcelable.Creator<DeviceCheckListItem> CREATOR = new Parcelable.Creator<DeviceCheckListItem>() {
		public DeviceCheckListItem createFromParcel(Parcel in) {
			return new DeviceCheckListItem(in);
		}

		public DeviceCheckListItem[] newArray(int size) {
			return new DeviceCheckListItem[size];
		}
	};

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel parcel, int arg1) {
		parcel.writeInt(getchanged());
		parcel.writeString(getDCDescription());
		parcel.writeString(getDCHint());
		parcel.writeString(getDCNote());
		parcel.writeInt(getDCSeq());
		parcel.writeInt(getDCStatus());
		parcel.writeInt(getDCType());
		// Writes the raw field rather than getDCValue, so a null value stays null across the
		// parcel instead of becoming the empty string.
		parcel.writeString(this.DCValue);
		parcel.writeInt(getflag());
		parcel.writeString(getDCHeader());
		parcel.writeString(getDCFooter());
		parcel.writeString(getDCSubHeader());
	}

}
