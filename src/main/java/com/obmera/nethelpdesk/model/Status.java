/*
 * Holds one ticket status as a plain serializable bean: an int id and its text, each read and
 * written through its own accessor with no checks.
 */
package com.obmera.nethelpdesk.model;

import java.io.Serializable;

/**
 * A ticket status (table ticktstatus: statusid, statusdesc).
 */
public class Status implements Serializable {

    private int statusId;
    private String status;

    public int getStatusId() {
        return statusId;
    }

    public void setStatusId(int statusId) {
        this.statusId = statusId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
