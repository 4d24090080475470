/*
 * Plain serializable value holder for one expense record: every setter stores its argument as
 * given and every getter returns it, with no checks or conversion. A new instance has empty
 * strings, zero numbers and flag 0.
 */
package com.obmera.nethelpdesk.model;

import java.io.Serializable;

/**
 * An expense (table expenses) linked to a ticket.
 */
public class Expenses implements Serializable {

    private int id;
    private String desc = "";
    private String type = "";
    /**
     * "dd/MM/yyyy", as ExpenseService parses it.
     */
    private String dateIncurred = "";
    /**
     * A float, so money is held in binary: a value such as 19.99 is stored as the nearest float,
     * not exactly.
     */
    private float amount;
    /**
     * Unlike dateIncurred, no format is given for this field or for dateInvioce; both start as
     * empty strings.
     */
    private String dateImbursed = "";
    /**
     * Spelled as the callers spell it; column dateinvoice.
     */
    private String dateInvioce = "";
    /**
     * Zero until set; the setter accepts any int, including zero or negative values.
     */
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDateIncurred() {
        return dateIncurred;
    }

    public void setDateIncurred(String dateIncurred) {
        this.dateIncurred = dateIncurred;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public String getDateImbursed() {
        return dateImbursed;
    }

    public void setDateImbursed(String dateImbursed) {
        this.dateImbursed = dateImbursed;
    }

    public String getDateInvioce() {
        return dateInvioce;
    }

    public void setDateInvioce(String dateInvioce) {
        this.dateInvioce = dateInvioce;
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
