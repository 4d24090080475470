/*
 * Holds one time-use code row as a serializable bean whose fields are set through accessors
 * without checks.
 */
package com.obmera.nethelpdesk.model;

import java.io.Serializable;

/**
 * A time-use code (table timeusecode).
 */
public class TimeUseCode implements Serializable {

    private int id;
    private int type;
    /**
     * The value a TechnicianTimeUse stores in its type field; the matching row's desc becomes that
     * entry's typeName when entries are read.
     */
    private int timeId;
    private String desc;

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTimeId() {
        return timeId;
    }

    public void setTimeId(int timeId) {
        this.timeId = timeId;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
