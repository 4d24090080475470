/*
 * Holds one attachment as plain fields, with a getter and a setter for each; nothing is copied,
 * decoded or checked. The content can be held as raw bytes, as a String and as a Bitmap, and this
 * class never converts between these forms. A caller that sets one form must fill any other form
 * it needs itself.
 */
package com.obmera.nethelpdesk.model;

import android.graphics.Bitmap;

import java.io.Serializable;

public class Attachment implements Serializable {
    private int ATID;
    private String ATFilename;
    private int ATFilesize;
    private byte[] ATBlob;
    private String ATBlobString;
    private String ATNote;
    private int ATFlag;
    private int ATType;
    private int ATUniqueID;
    private Bitmap image;
    private String FilePath;

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public String getFilePath() {
        return FilePath;
    }

    public void setFilePath(String filePath) {
        FilePath = filePath;
    }

    public String getATFilename() {
        return ATFilename;
    }

    public void setATFilename(String ATFilename) {
        this.ATFilename = ATFilename;
    }

    public String getATNote() {
        return ATNote;
    }

    public void setATNote(String ATNote) {
        this.ATNote = ATNote;
    }

    public String getATBlobString() {
        return ATBlobString;
    }

    public void setATBlobString(String ATBlobString) {
        this.ATBlobString = ATBlobString;
    }

    public byte[] getATBlob() {
        return ATBlob;
    }

    /**
     * The array is stored by reference, so later changes to the caller's array show through
     * getATBlob, and changes made through getATBlob show in the caller's array.
     */
    public void setATBlob(byte[] ATBlob) {
        this.ATBlob = ATBlob;
    }

    public int getATID() {
        return ATID;
    }

    public void setATID(int ATID) {
        this.ATID = ATID;
    }

    public int getATFilesize() {
        return ATFilesize;
    }

    /**
     * ATFilesize is an int, so it cannot hold a size above Integer.MAX_VALUE bytes. It is set on
     * its own and is not derived from the length of ATBlob.
     */
    public void setATFilesize(int ATFilesize) {
        this.ATFilesize = ATFilesize;
    }

    public int getATFlag() {
        return ATFlag;
    }

    public void setATFlag(int ATFlag) {
        this.ATFlag = ATFlag;
    }

    public int getATType() {
        return ATType;
    }

    public void setATType(int ATType) {
        this.ATType = ATType;
    }

    public int getATUniqueID() {
        return ATUniqueID;
    }

    public void setATUniqueID(int ATUniqueID) {
        this.ATUniqueID = ATUniqueID;
    }
}
