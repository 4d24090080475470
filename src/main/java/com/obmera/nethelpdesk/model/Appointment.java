/*
 * Holds one appointment record as plain fields, with matching getters and setters and no logic of
 * its own. It is Serializable and every field is an int or a String, so the whole object can be
 * serialized. Ints start at 0 and Strings at null until they are set.
 */
package com.obmera.nethelpdesk.model;

import java.io.Serializable;

public class Appointment implements Serializable {
    private int flag;

    public int getAptempid() {
        return aptempid;
    }

    public void setAptempid(int aptempid) {
        this.aptempid = aptempid;
    }

    /**
     * Declaring aptempid after its accessors has no effect, since Java resolves a field wherever
     * it appears in the class.
     */
    private int aptempid;

    private int apid;
    private String apsubject;
    /**
     * The reminder, start and end dates are Strings stored exactly as given. No parsing happens
     * here, and nothing checks that the start comes before the end.
     */
    private String apreminderdate;
    private String apstartdate;
    private String apenddate;
    private int apunum;
    private String apnote;
    /**
     * apistask, apalldayevent and apreminderstatus are ints with no range check, so any value a
     * caller sets is kept.
     */
    private int apistask;
    private int apfaultid;
    private int apalldayevent;
    private int apreminderstatus;

    /**
     * localID is separate from apid, and this class never links or copies one to the other.
     */
    private int localID;


    public int getLocalID() {
        return localID;
    }

    public void setLocalID(int localID) {
        this.localID = localID;
    }

    public int getApistask() {
        return apistask;
    }

    public void setApistask(int apistask) {
        this.apistask = apistask;
    }

    public int getApalldayevent() {
        return apalldayevent;
    }

    public void setApalldayevent(int apalldayevent) {
        this.apalldayevent = apalldayevent;
    }

    public String getApreminderdate() {
        return apreminderdate;
    }

    public void setApreminderdate(String apreminderdate) {
        this.apreminderdate = apreminderdate;
    }

    public String getApnote() {
        return apnote;
    }

    public void setApnote(String apnote) {
        this.apnote = apnote;
    }

    public String getApenddate() {
        return apenddate;
    }

    public void setApenddate(String apenddate) {
        this.apenddate = apenddate;
    }

    public String getApstartdate() {
        return apstartdate;
    }

    public void setApstartdate(String apstartdate) {
        this.apstartdate = apstartdate;
    }

    public String getApsubject() {
        return apsubject;
    }

    public void setApsubject(String apsubject) {
        this.apsubject = apsubject;
    }

    public int getApreminderstatus() {
        return apreminderstatus;
    }

    public void setApreminderstatus(int apreminderstatus) {
        this.apreminderstatus = apreminderstatus;
    }

    public int getApfaultid() {
        return apfaultid;
    }

    public void setApfaultid(int apfaultid) {
        this.apfaultid = apfaultid;
    }

    public int getApunum() {
        return apunum;
    }

    public void setApunum(int apunum) {
        this.apunum = apunum;
    }

    public int getApid() {
        return apid;
    }

    public void setApid(int apid) {
        this.apid = apid;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }
}
