/*
 * Serializable record of a fault ticket. It holds device and site numbers, the linked Site and
 * Client objects, reporter details, symptom and details text, status, seriousness, SLA values,
 * dates, categories, clearance data and several integer markers. Most accessors read or write one
 * field unchanged. The exceptions are the time zone setter, which turns null into the empty
 * string, and the two differently capitalised journey-in-progress accessor pairs, which share one
 * field. Dates and times are kept as strings, so nothing here parses, orders or validates them.
 */
package com.obmera.nethelpdesk.model;

import java.io.Serializable;

public class FaultTicket implements Serializable {
	private int devicesite;
	private int devicenumber;
	/**
	 * Site and Client start as null and stay null until set, so callers must check them before
	 * use.
	 */
	private Site site = null;
	private Client client = null;
	/**
	 * tempAreaid and tempSiteId start at 0 and are kept apart from Areaint and Sitenumber; no
	 * method here copies between them.
	 */
	private int tempAreaid = 0;
	private int tempSiteId = 0;
	private int faultid;
	private String assType;
	private String assTag;

	public int getDevicesite() {
		return this.devicesite;
	}

	public void setDevicesite(int devicesite) {
		this.devicesite = devicesite;
	}

	public int getDevicenumber() {
		return this.devicenumber;
	}

	public void setDevicenumber(int devicenumber) {
		this.devicenumber = devicenumber;
	}

	/**
	 * This pair and getjourneyInProgress/setjourneyInProgress differ only in case, and all four
	 * read or write the same JourneyInProgress field. A value set through either pair is therefore
	 * seen through both.
	 */
	public int getJourneyInProgress() {
		return this.JourneyInProgress;
	}

	public void setJourneyInProgress(int flag) {
		this.JourneyInProgress = flag;
	}

	public String getftimezonename() {
		return this.ftimezonename;
	}

	/**
	 * Stores the empty string in place of null, so getftimezonename returns null only if this
	 * setter has never been called.
	 */
	public void setftimezonename(String ftimezonename) {
		if (ftimezonename == null) {
			this.ftimezonename = "";
		} else {
			this.ftimezonename = ftimezonename;
		}
	}
	
	public String getSeriousnessName() {
		return this.SeriousnessName;
	}
  
	public void setSeriousnessName(String SeriousnessName) {
		this.SeriousnessName = SeriousnessName;
	}

	public String getSldesc() {
		return this.sldesc;
	}

	public void setSldesc(String sldesc) {
		this.sldesc = sldesc;
	}

	public int getRequesttypenew() {
		return this.requesttypenew;
	}

	public void setRequesttypenew(int requesttypenew) {
		this.requesttypenew = requesttypenew;
	}

	/**
	 * slaid, sldesc and fslaonhold are plain stored values; nothing here keeps slaid and sldesc
	 * consistent with each other.
	 */
	public int getSlaid() {
		return this.slaid;
	}

	public void setSlaid(int slaid) {
		this.slaid = slaid;
	}

	/**
	 * Reads the same field as getJourneyInProgress, despite the different capitalisation.
	 */
	public int getjourneyInProgress() {
		return this.JourneyInProgress;
	}

	public void setjourneyInProgress(int JourneyInProgress) {
		this.JourneyInProgress = JourneyInProgress;
	}

	public int getFslaonhold() {
		return this.fslaonhold;
	}

	public void setFslaonhold(int fslaonhold) {
		this.fslaonhold = fslaonhold;
	}

	public String getAssTag() {
		return this.assTag;
	}

	public void setAssTag(String assTag) {
		this.assTag = assTag;
	}

	public String getAssType() {
		return this.assType;
	}

	public void setAssType(String assType) {
		this.assType = assType;
	}

	public Site getSite() {
		return this.site;
	}

	public void setSite(Site site) {
		this.site = site;
	}

	public Client getClient() {
		return this.client;
	}

	public void setClient(Client client) {
		this.client = client;
	}

	public int getTempAreaid() {
		return this.tempAreaid;
	}

	public void setTempAreaid(int num) {
		this.tempAreaid = num;
	}

	public int getTempSiteId() {
		return this.tempSiteId;
	}

	public void setTempSiteId(int num) {
		this.tempSiteId = num;
	}

	/**
	 * id is a distinct field from faultid; each has its own getter and setter, and neither is
	 * derived from the other.
	 */
	public int getId() {
		return this.id;
	}

	public void setId(int num) {
		this.id = num;
	}

	public int getFaultid() {
		return this.faultid;
	}

	public void setFaultid(int num) {
		this.faultid = num;
	}

	public int getSitenumber() {
		return this.Sitenumber;
	}

	public void setSitenumber(int num) {
		this.Sitenumber = num;
	}

	public String getUsername() {
		return this.Username;
	}

	public void setUsername(String username) {
		this.Username = username;
	}

	public String getPhonenumber() {
		return this.Phonenumber;
	}

	public void setPhonenumber(String Phonenumber) {
		this.Phonenumber = Phonenumber;
	}

	public String getSymptom() {
		return this.Symptom;
	}

	public void setSymptom(String Symptom) {
		this.Symptom = Symptom;
	}

	public String getDetails() {
		return this.Details;
	}

	public void setDetails(String Details) {
		this.Details = Details;
	}

	public String getTstatusdesc() {
		return this.Tstatusdesc;
	}

	public void setTstatusdesc(String Tstatusdesc) {
		this.Tstatusdesc = Tstatusdesc;
	}

	public String getSeriousness() {
		return this.Seriousness;
	}

	public void setSeriousness(String Seriousness) {
		this.Seriousness = Seriousness;
	}

	/**
	 * The occurred, cleared, fix-by, planned, respond-by and clear-time values are kept as strings
	 * exactly as set, with no parsing or format check.
	 */
	public String getDateoccured() {
		return this.Dateoccured;
	}

	public void setDateoccured(String Dateoccured) {
		this.Dateoccured = Dateoccured;
	}

	public String getDatecleared() {
		return this.Datecleared;
	}

	public void setDatecleared(String Datecleared) {
		this.Datecleared = Datecleared;
	}

	public String getFixbydate() {
		return this.Fixbydate;
	}

	public void setFixbydate(String Fixbydate) {
		this.Fixbydate = Fixbydate;
	}

	public String getFplanneddate() {
		return this.Fplanneddate;
	}

	public void setFplanneddate(String Fplanneddate) {
		this.Fplanneddate = Fplanneddate;
	}

	public String getFrespondbydate() {
		return this.Frespondbydate;
	}

	public void setFrespondbydate(String Frespondbydate) {
		this.Frespondbydate = Frespondbydate;
	}

	public String getDummyDate() {
		return this.dummyDate;
	}

	public void setDummyDate(String dummyDate) {
		this.dummyDate = dummyDate;
	}

	public String getSection() {
		return this.Section;
	}

	public void setSection(String Section) {
		this.Section = Section;
	}

	public String getDummyCategory() {
		return this.dummyCategory;
	}

	public void setDummyCategory(String dummyCategory) {
		this.dummyCategory = dummyCategory;
	}

	/**
	 * Category2 to Category5 are four independent strings; setting one has no effect on the rest.
	 */
	public String getCategory2() {
		return this.Category2;
	}

	public void setCategory2(String Category2) {
		this.Category2 = Category2;
	}

	public String getCategory3() {
		return this.Category3;
	}

	public void setCategory3(String Category3) {
		this.Category3 = Category3;
	}

	public String getCategory4() {
		return this.Category4;
	}

	public void setCategory4(String Category4) {
		this.Category4 = Category4;
	}

	public String getCategory5() {
		return this.Category5;
	}

	public void setCategory5(String Category5) {
		this.Category5 = Category5;
	}

	public String getClearance() {
		return this.Clearance;
	}

	public void setClearance(String Clearance) {
		this.Clearance = Clearance;
	}

	public String getCleartime() {
		return this.Cleartime;
	}

	public void setCleartime(String Cleartime) {
		this.Cleartime = Cleartime;
	}

	/**
	 * Assignedtoint, Areaint and Clearwhoint are integer fields, separate from string fields such
	 * as Reportedby.
	 */
	public int getAssignedtoint() {
		return this.Assignedtoint;
	}

	public void setAssignedtoint(int Assignedtoint) {
		this.Assignedtoint = Assignedtoint;
	}

	public int getAreaint() {
		return this.Areaint;
	}

	public void setAreaint(int Areaint) {
		this.Areaint = Areaint;
	}

	public int getClearwhoint() {
		return this.Clearwhoint;
	}

	public void setClearwhoint(int Clearwhoint) {
		this.Clearwhoint = Clearwhoint;
	}

	public String getReportedby() {
		return this.Reportedby;
	}

	public void setReportedby(String Reportedby) {
		this.Reportedby = Reportedby;
	}

	public String getRtdesc() {
		return this.Rtdesc;
	}

	public void setRtdesc(String Rtdesc) {
		this.Rtdesc = Rtdesc;
	}

	/**
	 * flag is a plain int that starts at 0 and is distinct from every other marker here.
	 */
	public int getFlag() {
		return this.flag;
	}

	public void setFlag(int num) {
		this.flag = num;
	}
 
	/**
	 * Fields without an initializer start at 0 for numbers and null for strings.
	 */
	private int flag;
	private int id;
	private int requesttypenew;
	private String SeriousnessName;
	private int JourneyInProgress;
	private String Username;
	private String Phonenumber;
	private String Symptom;
	/**
	 * Details starts as the empty string, unlike the other strings, but its setter still accepts
	 * null.
	 */
	private String Details = "";
	private String Tstatusdesc;
	private String Seriousness;
	private String Dateoccured;
	private String Datecleared;
	private String Fixbydate;
	private int Sitenumber;
	private String Fplanneddate;
	private String Frespondbydate;
	private String Section;
	private String dummyDate;
	private String dummyCategory;
	private String Category2;
	private String Category3;
	private String Category4;
	private String Category5;
	private String Clearance;
	private String Cleartime;
	private int Assignedtoint;
	private int Areaint;
	private int Clearwhoint;
	private String Reportedby;
	private String Rtdesc;
	private String ftimezonename;
	private int fslaonhold;
	private String sldesc;
	private int slaid;
}
