package com.obmera.nethelpdesk.model;

import java.io.Serializable;

/**
 * One reply of the web service, as read by UserParser. A new instance stands for a failed call:
 * status false, id 0, no result code, empty message, no data, empty version.
 */
public class Messages implements Serializable {

    private boolean status = false;
    private long id = 0;
    /**
     * Null when the reply carries no result code.
     */
    private Integer resultCode = null;
    /**
     * Never null, so callers can compare it without a check.
     */
    private String message = "";
    /**
     * The '~'-separated payload; null when the reply has none.
     */
    private String data = null;
    /**
     * The web-service version; "" when unknown.
     */
    private String version = "";

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Integer getResultCode() {
        return resultCode;
    }

    public void setResultCode(Integer resultCode) {
        this.resultCode = resultCode;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Callers append exception text with setMessage(getMessage() + " - " + e); null is stored as "".
     */
    public void setMessage(String message) {
        this.message = message == null ? "" : message;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version == null ? "" : version;
    }
}
