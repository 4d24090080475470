/*
 * Carries one action record as plain fields, with a getter and a setter for each and no checking
 * or conversion of its own. It implements Serializable and holds only primitive and String fields,
 * so Java serialization can write an instance whole, for example as an Android Intent extra. Until
 * a setter runs, the int fields read 0, the double reads 0.0 and the String fields read null.
 */
package com.obmera.nethelpdesk.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class structure. Adding, removing
 * or retyping a field changes that id, and copies serialized before the change will then fail to
 * deserialize.
 */
public class Action implements Serializable {
    private int id;
    private int faultid;
    private int Actionnumber;
    private String Actoutcome;
    private String Who;
    /**
     * Timetaken is a String, not a number, so any arithmetic on it must parse the text first.
     */
    private String Timetaken;
    private double unknown;
    private String note;
    private int actionStatus;
    private int ticketStatus;
    private int tempfaultid;
    private int emailStatus;

    private int Actioncode;
    private int flag;

    /**
     * These four times are kept as Strings exactly as they were set. Nothing here parses them, so
     * their format is whatever the filling code supplies.
     */
    private String arrivaltime;
    private String completedtime;
    private String boookedtime;
    private String travelbacktime;
    /**
     * slahold, adjustpriority and actionhide are plain ints, and nothing here limits them to 0 or
     * 1.
     */
    private int slahold;
    private int adjustpriority;
    private int actionhide;
    private int assignto;

    public String getTravelbacktime() {
        return travelbacktime;
    }

    public void setTravelbacktime(String travelbacktime) {
        this.travelbacktime = travelbacktime;
    }

    public String getCompletedtime() {
        return completedtime;
    }

    public void setCompletedtime(String completedtime) {
        this.completedtime = completedtime;
    }

    public String getArrivaltime() {
        return arrivaltime;
    }

    public void setArrivaltime(String arrivaltime) {
        this.arrivaltime = arrivaltime;
    }

    public String getBoookedtime() {
        return boookedtime;
    }

    public void setBoookedtime(String boookedtime) {
        this.boookedtime = boookedtime;
    }

    public int getSlahold() {
        return slahold;
    }

    public void setSlahold(int slahold) {
        this.slahold = slahold;
    }

    public int getAdjustpriority() {
        return adjustpriority;
    }

    public void setAdjustpriority(int adjustpriority) {
        this.adjustpriority = adjustpriority;
    }

    public int getActionhide() {
        return actionhide;
    }

    public void setActionhide(int actionhide) {
        this.actionhide = actionhide;
    }

    public int getAssignto() {
        return assignto;
    }

    public void setAssignto(int assignto) {
        this.assignto = assignto;
    }

    public int getActionStatus() {
        return actionStatus;
    }

    public void setActionStatus(int actionStatus) {
        this.actionStatus = actionStatus;
    }

    public int getTicketStatus() {
        return ticketStatus;
    }

    public void setTicketStatus(int ticketStatus) {
        this.ticketStatus = ticketStatus;
    }

    public int getEmailStatus() {
        return emailStatus;
    }

    public void setEmailStatus(int emailStatus) {
        this.emailStatus = emailStatus;
    }

    public int getTempfaultid() {
        return tempfaultid;
    }

    public void setTempfaultid(int tempfaultid) {
        this.tempfaultid = tempfaultid;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getFaultid() {
        return faultid;
    }

    public void setFaultid(int faultid) {
        this.faultid = faultid;
    }

    public int getActionnumber() {
        return Actionnumber;
    }

    /**
     * Capitalized fields such as Actionnumber differ in case from the setter parameter, so a plain
     * assignment needs no this qualifier. Renaming the parameter to match the field would turn the
     * line into a self-assignment.
     */
    public void setActionnumber(int actionnumber) {
        Actionnumber = actionnumber;
    }

    public String getActoutcome() {
        return Actoutcome;
    }

    public void setActoutcome(String actoutcome) {
        Actoutcome = actoutcome;
    }

    public String getWho() {
        return Who;
    }

    public void setWho(String who) {
        Who = who;
    }

    public String getTimetaken() {
        return Timetaken;
    }

    public void setTimetaken(String timetaken) {
        Timetaken = timetaken;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public double getUnknown() {
        return unknown;
    }

    public void setUnknown(double unknown) {
        this.unknown = unknown;
    }

    public int getActioncode() {
        return Actioncode;
    }

    public void setActioncode(int actioncode) {
        Actioncode = actioncode;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }
}
