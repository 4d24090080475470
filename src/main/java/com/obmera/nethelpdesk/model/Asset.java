/*
 * Holds one asset record as plain fields, with a getter and a setter for each. No method computes
 * or validates anything, and each private field is reached only through its own accessor pair. The
 * class is Serializable and every field is an int or a String, so an instance can be serialized
 * whole. Ints read 0 and Strings read null until a setter runs.
 */
package com.obmera.nethelpdesk.model;

import java.io.Serializable;

public class Asset implements Serializable {
    private int did;
    private int dtype;
    private int ddevnum;
    /**
     * oldddevnum is stored apart from ddevnum. Nothing here copies one into the other, so the
     * caller must set both.
     */
    private int oldddevnum;
    private int dsite;
    /**
     * inList is an int, not a boolean, and is stored as given with no range check.
     */
    private int inList;

    public String getDKeyField1() {
        return DKeyField1;
    }

    public void setDKeyField1(String DKeyField1) {
        this.DKeyField1 = DKeyField1;
    }

    public String getDKeyField2() {
        return DKeyField2;
    }

    public void setDKeyField2(String DKeyField2) {
        this.DKeyField2 = DKeyField2;
    }

    public String getDKeyField3() {
        return DKeyField3;
    }

    public void setDKeyField3(String DKeyField3) {
        this.DKeyField3 = DKeyField3;
    }

    public String getDMemo() {
        return DMemo;
    }

    public void setDMemo(String DMemo) {
        this.DMemo = DMemo;
    }

    private String DKeyField1;
    private String DKeyField2;
    private String DKeyField3;
    private String DMemo;

    /**
     * flag and flagnew are two independent ints, and setting one never changes the other.
     */
    private int flag;

    public int getFlagnew() {
        return flagnew;
    }

    public void setFlagnew(int flagnew) {
        this.flagnew = flagnew;
    }

    private int flagnew;

    public String getTDesc() {
        return TDesc;
    }

    public void setTDesc(String TDesc) {
        this.TDesc = TDesc;
    }

    private String TDesc;

    public String getdCommissionDate() {
        return dCommissionDate;
    }

    public void setdCommissionDate(String dCommissionDate) {
        this.dCommissionDate = dCommissionDate;
    }

    /**
     * The commission and warranty dates are Strings kept exactly as set. Nothing here parses them
     * or compares a warranty start with its end.
     */
    private String dCommissionDate;
    private String dinvno;
    private String dwarrantyenddate;
    private String dwarrantystartdate;
    /**
     * dcommissioned is an int kept beside the String dCommissionDate, and this class does not keep
     * the two consistent.
     */
    private int dcommissioned;
    /**
     * Dinfo1 to Dinfo10 are ten separate String fields rather than an array, each with its own
     * accessor pair. Code that walks through all of them must call each getter by name.
     */
    private String Dinfo1;
    private String Dinfo2;
    private String Dinfo3;
    private String Dinfo4;
    private String Dinfo5;
    private String Dinfo6;
    private String Dinfo7;
    private String Dinfo8;
    private String Dinfo9;
    private String Dinfo10;
    /**
     * assetprioritydesc is text only; the class keeps no numeric priority next to it.
     */
    private String assetprioritydesc;
    /**
     * imageCount and attachmentCount are the only fields here with explicit initializers, and both
     * start at 0, the same as an int's default. They are stored counts, and nothing here keeps
     * them in step with any list.
     */
    private int imageCount = 0;
    private int attachmentCount = 0;

    public String getDwarrantyenddate() {
        return dwarrantyenddate;
    }

    public void setDwarrantyenddate(String dwarrantyenddate) {
        this.dwarrantyenddate = dwarrantyenddate;
    }

    public String getDwarrantystartdate() {
        return dwarrantystartdate;
    }

    public void setDwarrantystartdate(String dwarrantystartdate) {
        this.dwarrantystartdate = dwarrantystartdate;
    }

    public String getAssetprioritydesc() {
        return assetprioritydesc;
    }

    public void setAssetprioritydesc(String assetprioritydesc) {
        this.assetprioritydesc = assetprioritydesc;
    }

    public int getinList() {
        return inList;
    }

    public void setinList(int inList) {
        this.inList = inList;
    }


    public int getDid() {
        return did;
    }

    public void setDid(int did) {
        this.did = did;
    }

    public int getDtype() {
        return dtype;
    }

    public void setDtype(int dtype) {
        this.dtype = dtype;
    }

    public int getoldDdevnum() {
        return oldddevnum;
    }

    public void setoldDdevnum(int oldddevnum) {
        this.oldddevnum = oldddevnum;
    }

    public int getDdevnum() {
        return ddevnum;
    }

    public void setDdevnum(int ddevnum) {
        this.ddevnum = ddevnum;
    }

    public int getDsite() {
        return dsite;
    }

    public void setDsite(int dsite) {
        this.dsite = dsite;
    }

    public String getDinvno() {
        return dinvno;
    }

    public void setDinvno(String dinvno) {
        this.dinvno = dinvno;
    }

    public String getDinfo1() {
        return Dinfo1;
    }

    public void setDinfo1(String dinfo1) {
        Dinfo1 = dinfo1;
    }

    public String getDinfo2() {
        return Dinfo2;
    }

    public void setDinfo2(String dinfo2) {
        Dinfo2 = dinfo2;
    }

    public String getDinfo3() {
        return Dinfo3;
    }

    public void setDinfo3(String dinfo3) {
        Dinfo3 = dinfo3;
    }

    public String getDinfo4() {
        return Dinfo4;
    }

    public void setDinfo4(String dinfo4) {
        Dinfo4 = dinfo4;
    }

    public String getDinfo5() {
        return Dinfo5;
    }

    public void setDinfo5(String dinfo5) {
        Dinfo5 = dinfo5;
    }

    public String getDinfo6() {
        return Dinfo6;
    }

    public void setDinfo6(String dinfo6) {
        Dinfo6 = dinfo6;
    }

    public String getDinfo7() {
        return Dinfo7;
    }

    public void setDinfo7(String dinfo7) {
        Dinfo7 = dinfo7;
    }

    public String getDinfo8() {
        return Dinfo8;
    }

    public void setDinfo8(String dinfo8) {
        Dinfo8 = dinfo8;
    }

    public String getDinfo9() {
        return Dinfo9;
    }

    public void setDinfo9(String dinfo9) {
        Dinfo9 = dinfo9;
    }

    public String getDinfo10() {
        return Dinfo10;
    }

    public void setDinfo10(String dinfo10) {
        Dinfo10 = dinfo10;
    }

    public int getdcommissioned() {
        return dcommissioned;
    }

    public void setdcommissioned(int dcommissioned) {
        this.dcommissioned = dcommissioned;
    }

    public int getImageCount() {
        return imageCount;
    }

    public void setImageCount(int imageCount) {
        this.imageCount = imageCount;
    }

    public int getAttachmentCount() {
        return attachmentCount;
    }

    public void setAttachmentCount(int attachmentCount) {
        this.attachmentCount = attachmentCount;
    }


    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }


}
