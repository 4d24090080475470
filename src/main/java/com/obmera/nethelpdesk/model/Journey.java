/*
 * Plain serializable holder for one journey row: every setter stores its value unchanged and every
 * getter returns it, with no validation, parsing or conversion; id, requestId and flag start at 0.
 */
package com.obmera.nethelpdesk.model;

import java.io.Serializable;

/**
 * A journey (table journey): odometer readings or GPS points, start and end dates, linked to a ticket.
 */
public class Journey implements Serializable {

    private int id;
    /**
     * Strings start as "": callers call isEmpty() and length() on a new Journey.
     */
    private String desc = "";
    /**
     * Spelled vehical, as the accessors are; renaming the field means renaming getVehical and
     * setVehical along with every caller.
     */
    private String vehical = "";
    /**
     * "dd/MM/yyyy HH:mm:ss", as JourneyService parses it.
     */
    private String startDate = "";
    private String endDate = "";
    /**
     * Odometer readings are kept as text, so no numeric check happens here; any arithmetic needs
     * the caller to parse them first.
     */
    private String startOdometer = "";
    private String endOdometer = "";
    /**
     * GPS points are also free text; this class neither splits nor validates them.
     */
    private String startGps = "";
    private String endGps = "";
    private int requestId;
    /**
     * 1 = saved locally, still to be sent; 0 = sent.
     */
    private int flag;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getVehical() {
        return vehical;
    }

    public void setVehical(String vehical) {
        this.vehical = vehical;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getStartOdometer() {
        return startOdometer;
    }

    public void setStartOdometer(String startOdometer) {
        this.startOdometer = startOdometer;
    }

    public String getEndOdometer() {
        return endOdometer;
    }

    public void setEndOdometer(String endOdometer) {
        this.endOdometer = endOdometer;
    }

    public String getStartGps() {
        return startGps;
    }

    public void setStartGps(String startGps) {
        this.startGps = startGps;
    }

    public String getEndGps() {
        return endGps;
    }

    public void setEndGps(String endGps) {
        this.endGps = endGps;
    }

    public int getRequestId() {
        return requestId;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }
}
