/*
 * Holds one check-in record as Serializable plain fields, with a getter and a setter for each. The
 * four int ids and the flag default to 0.
 */
package com.obmera.nethelpdesk.model;

import java.io.Serializable;

public class CheckIn implements Serializable {

    private int CIid;

    private int CIunum;

    private int CIsitenumber;

    /**
     * CIfaultid, like CIunum and CIsitenumber, is a bare int, and nothing here checks that it
     * refers to an existing record.
     */
    private int CIfaultid;

    public String getCIstartdate() {
        return CIstartdate;
    }

    public void setCIstartdate(String CIstartdate) {
        this.CIstartdate = CIstartdate;
    }

    public String getCIenddate() {
        return CIenddate;
    }

    public void setCIenddate(String CIenddate) {
        this.CIenddate = CIenddate;
    }

    /**
     * Both dates start as empty strings rather than null, so their getters return null only if a
     * setter stored null. They are kept as text and never parsed.
     */
    private String CIstartdate = "";
    private String CIenddate = "";
    private int flag;

    public int getCIid() {
        return CIid;
    }

    public void setCIid(int CIid) {
        this.CIid = CIid;
    }


    public int getCIunum() {
        return CIunum;
    }

    public void setCIunum(int CIunum) {
        this.CIunum = CIunum;
    }

    public int getCIsitenumber() {
        return CIsitenumber;
    }

    public void setCIsitenumber(int CIsitenumber) {
        this.CIsitenumber = CIsitenumber;
    }

    public int getCIfaultid() {
        return CIfaultid;
    }

    public void setCIfaultid(int CIfaultid) {
        this.CIfaultid = CIfaultid;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }
}
