package com.obmera.nethelpdesk.model;

import java.io.Serializable;

/**
 * A technician's time entry (table techniciantimeuses).
 */
public class TechnicianTimeUse implements Serializable {

    private int id;
    /**
     * "dd/MM/yyyy HH:mm:ss", as TechnicianTimeUseService parses it.
     */
    private String date = "";
    private String desc = "";
    private float durationInHour;
    /**
     * The timeid of a timeusecode row.
     */
    private int type;
    /**
     * 1 = saved locally, still to be sent; 0 = sent.
     */
    private int flag;
    /**
     * Not a column: the desc of the matching timeusecode row, filled on read.
     */
    private String typeName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public float getDurationInHour() {
        return durationInHour;
    }

    public void setDurationInHour(float durationInHour) {
        this.durationInHour = durationInHour;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
}
