/*
 * Plain serializable holder for one row of the image queue; each setter stores its value as given
 * and each getter returns it. Unlike Expenses and Journey, its strings have no initializer, so
 * data1, data2, name1 and name2 are null on a new instance.
 */
package com.obmera.nethelpdesk.model;

import java.io.Serializable;

/**
 * A queued signature upload (table image): the two signature images of a ticket action.
 */
public class ImageInfo implements Serializable {

    private int id;
    private int requestid;
    /**
     * Base name of the first jpg.
     */
    private String data1;
    /**
     * Null until set, like name1 and name2; callers must check for null before calling String
     * methods on them.
     */
    private String data2;
    private String name1;
    private String name2;
    /**
     * Plain ints that default to 0 when not set; nothing here limits their values to a range.
     */
    private int action1;
    private int action2;
    /**
     * Column siteid.
     */
    private int siteID;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getRequestid() {
        return requestid;
    }

    public void setRequestid(int requestid) {
        this.requestid = requestid;
    }

    public String getData1() {
        return data1;
    }

    public void setData1(String data1) {
        this.data1 = data1;
    }

    public String getData2() {
        return data2;
    }

    public void setData2(String data2) {
        this.data2 = data2;
    }

    public String getName1() {
        return name1;
    }

    public void setName1(String name1) {
        this.name1 = name1;
    }

    public String getName2() {
        return name2;
    }

    public void setName2(String name2) {
        this.name2 = name2;
    }

    public int getAction1() {
        return action1;
    }

    public void setAction1(int action1) {
        this.action1 = action1;
    }

    public int getAction2() {
        return action2;
    }

    public void setAction2(int action2) {
        this.action2 = action2;
    }

    public int getSiteID() {
        return siteID;
    }

    public void setSiteID(int siteID) {
        this.siteID = siteID;
    }
}
