/*
 * Holds a charge code's int code, String value, flag and id, with plain accessors and no checks.
 * Unlike Action or Client, it does not implement Serializable, so it cannot be passed by Java
 * serialization.
 */
package com.obmera.nethelpdesk.model;

public class ChargeCode {


    private int Fcode;
    private String Fvalue;
    private int flag;
    private int fid;

    public int getFid() {
        return fid;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }


    public int getFcode() {
        return Fcode;
    }

    public void setFcode(int Fcode) {
        this.Fcode = Fcode;
    }

    public String getFvalue() {
        return Fvalue;
    }

    public void setFvalue(String Fvalue) {
        this.Fvalue = Fvalue;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }


}
