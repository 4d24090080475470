/*
 * Downloads lookup codes from the SOAP web service with NHGetLookupCodes and upserts them into a
 * local lookup table, keyed by fid and fcode. The reply data is a ~-separated list read five
 * fields per record. Each record is inserted when isAlreadyExist finds no match and updated
 * through updateLookup otherwise. When the class is built with a Dashboard, the download reports
 * progress through setLoaderMessage. The read methods map columns by position as fid, fcode,
 * fvalue, fvalue2, fvalue3.
 */
package com.obmera.nethelpdesk.services;

import android.database.Cursor;

import com.obmera.nethelpdesk.activities.Dashboard;
import com.obmera.nethelpdesk.model.Field;
import com.obmera.nethelpdesk.model.Lookup;
import com.obmera.nethelpdesk.model.Messages;
import com.obmera.nethelpdesk.model.UserInfo;
import com.obmera.nethelpdesk.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class LookupService implements DataServices {
    /**
     * Stays null with the no-argument constructor, and progress messages are then skipped.
     */
    Dashboard dashboard = null;

    public LookupService(){

    }
    public LookupService(Dashboard dashboard) {
        this.dashboard = dashboard;
    }

    @Override
    public void getAllDataFromServer(boolean isFirstTime) {
        String url = UserInfo.getinstance().getServiceUrl() + "/NetHDwebserviceB.exe/soap/INetHDWebServiceB";
        String xmlData = "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:NetHDWebServiceBIntf-INetHDwebserviceB\">" +
                "<soapenv:Header/>" +
                "<soapenv:Body><urn:NHGetLookupCodes soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><key xsi:type=\"xsd:string\">YOUR_SERVICE_KEY</key><DBid xsi:type=\"xsd:string\">" + UserInfo.getinstance().getDeviceId() + "</DBid>" +
                "<TechnicianUserName xsi:type=\"xsd:string\">" + UserInfo.getinstance().getUserEncodedName() + "</TechnicianUserName><Password xsi:type=\"xsd:string\">" + UserInfo.getinstance().getUserEncodedPassword() + "</Password><GetAllData xsi:type=\"xsd:string\">TRUE</GetAllData></urn:NHGetLookupCodes></soapenv:Body></soapenv:Envelope>";
        SettingService settingService = new SettingService();
        Messages messages = userparser.userParser(connection.getInPutStream(url, xmlData));
        connection.CloseConnection();
        // Records are processed only when the status is true and data is present. Otherwise
        // nothing local changes, and the method still pauses before returning.
        if (messages.isStatus() && messages.getData() != null && !messages.equals("")) {
            String[] arrData = Utils.split(messages.getData(), "~");

            int MinValue = 0, _x = 0;
            if (arrData != null) {
                // MinValue is the number of whole records, e.g. 12 fields give 12 / 5 = 2. The two
                // leftover fields fail at arrData[12] and are dropped by the catch.
                MinValue = (arrData.length / 5);
                // Each lookup record is five consecutive fields; the loop step moves past the last one.
                for (int k = 0; k < arrData.length; k++) {
                    Lookup lookup = new Lookup();
                    int recStart = k;
                    // A bad number or a short last record throws partway through. Such a record
                    // is skipped and not upserted.
                    try {
                        // The four post-increments leave k on the fifth field, e.g. a record
                        // starting at 5 reads 5 to 9, and the loop's k++ moves on to 10.
                        lookup.setFID(Integer.parseInt(arrData[k++]));
                        lookup.setFCode(Integer.parseInt(arrData[k++]));
                        lookup.setFValue(arrData[k++]);
                        lookup.setFValue2(arrData[k++]);
                        lookup.setFValue3(arrData[k]);
                    } catch (Exception ex) {

                        System.out.println("Exception on Asset/Site service getting =====" + ex);
                        // recStart + 4, plus the loop's k++, realigns to the next record whichever
                        // field failed, e.g. a bad fcode at index 6 of a record starting at 5
                        // still resumes at 10.
                        k = recStart + 4;
                        continue;
                    }
                    // An existing (fid, fcode) pair is overwritten, so repeated downloads add no
                    // duplicates. The check and the write each open and close the database
                    // separately.
                    if (!isAlreadyExist(lookup)) {
                        addNewRecordInDB(lookup);
                    } else {
                        updateLookup(lookup);
                    }

                    // _x counts stored records. Should it pass MinValue, it is set back to
                    // MinValue - 1, so the ++ below shows MinValue of MinValue.
                    if (_x > MinValue) {

                        _x = MinValue - 1;
                    }
                    String msg = "Total Asset/Site Data (3/3) loaded from server " + ++_x + "/" + MinValue;
                    if (dashboard != null)
                        dashboard.setLoaderMessage(msg);
                }
            }
        }

        try {
            // Pauses 200 ms before returning; an interruption is ignored.
            Thread.sleep(200);
        } catch (Exception e) {
        }
    }

    public boolean deleteAllFromLookup() {
        try {
            db.open();
            db.deleteAllFromTable("lookup");
            db.close();
        } catch (Exception e) {
            return false;
        } finally {
            db.close();
        }
        return true;
    }

    /**
     * Changes the three value columns of the row matching both fid and fcode. With no match
     * nothing changes, yet true is still returned unless the write throws. Each value goes through
     * + "", so a null is stored as the text null.
     */
    public boolean updateLookup(Lookup lookup) {

        String qry = "UPDATE lookup set fvalue=?," +
                "fvalue2 = ?," +
                "fvalue3 = ? where " +
                "fid = ?  " +
                "and fcode=? ";

        String[] params = new String[]{
                lookup.getFValue() + "",
                lookup.getFValue2() + "",
                lookup.getFValue3() + "",
                lookup.getFID() + "",
                lookup.getFCode() + ""
        };
        return updateLookupByQuery(qry, params);
    }

    /**
     * Runs the write through executeInsert, which here also carries UPDATE statements; returns
     * false if it throws.
     */
    private boolean updateLookupByQuery(String qry, String[] params) {

        try {
            db.open();
            db.executeInsert(qry, params);
            db.close();
        } catch (Exception e) {
            return false;
        } finally {
            db.close();
        }
        return true;
    }

    /**
     * True when a row with this fid and fcode exists; false also on any exception.
     */
    public boolean isAlreadyExist(Lookup lookup) {
        boolean result = false;
        String qry = "SELECT * FROM lookup where fid =" + lookup.getFID() + " and fcode=" + lookup.getFCode();
        try {
            db.open();
            Cursor cursor = db.executeSelect(qry);
            result = cursor.moveToFirst();
            cursor.close();
            db.close();
        } catch (Exception e) {
        } finally {
            db.close();
        }
        return result;
    }

    @Override
    public boolean isAnyExist() {
        boolean result = false;
        String qry = "SELECT * FROM lookup";
        try {
            db.open();
            Cursor cursor = db.executeSelect(qry);
            result = cursor.moveToFirst();
            cursor.close();
            db.close();
        } catch (Exception e) {
        } finally {
            db.close();
        }
        return result;
    }

    /**
     * Failures are printed and not reported to the caller, so getAllDataFromServer moves on to the
     * next record.
     */
    public void addNewRecordInDB(Lookup lookup) {

        try {
            String query = "INSERT INTO lookup" +
                    " (" +
                    "fid, " +
                    "fcode, " +
                    "fvalue, " +
                    "fvalue2," +
                    "fvalue3" +
                    ") values (" +
                    "?,?,?,?,?)";
            String[] params = new String[]{
                    lookup.getFID() + "",
                    lookup.getFCode() + "",
                    lookup.getFValue() + "",
                    lookup.getFValue2() + "",
                    lookup.getFValue3() + ""
            };
            db.open();
            db.executeInsert(query, params);
            db.close();
        } catch (Exception ex) {
            System.out.println(ex.toString());
        } finally {
            db.close();
        }
    }

    /**
     * Returns all rows for one fid. With isFilterUsed, rows whose fvalue is null, empty or only
     * spaces are left out. The if unboxes isFilterUsed, so a null Boolean throws before the try.
     * An error yields the rows read so far.
     */
    public List<Lookup> getLookup(Integer fID, Boolean isFilterUsed) {
        List<Lookup> lstRecord = new ArrayList<Lookup>();
        String qry = "";
        if(isFilterUsed)
            qry = "SELECT * FROM lookup WHERE trim(fvalue)<>'' and fid = " + fID;
        else
            qry = "SELECT * FROM lookup WHERE fid = " + fID;
        try {
            db.open();
            Cursor cursor = db.executeSelect(qry);
            if (cursor.moveToFirst()) {
                do {
                    Lookup lookup = new Lookup();
                    lookup.setFID(cursor.getInt(0));
                    lookup.setFCode(cursor.getInt(1));
                    lookup.setFValue(cursor.getString(2));
                    lookup.setFValue2(cursor.getString(3));
                    lookup.setFValue3(cursor.getString(4));
                    lstRecord.add(lookup);
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();

        } catch (Exception ex) {
            System.out.println("Field Service execute Query====" + ex.toString());
        } finally {
            db.close();
        }
        return lstRecord;
    }

    /**
     * Maps the first five columns of any caller query as fid, fcode, fvalue, fvalue2, fvalue3, so
     * the query must return them in that order, as SELECT * on lookup does in getLookup.
     */
    public List<Lookup> getFieldByQuery(String qry) {
        List<Lookup> lstRecord = new ArrayList<Lookup>();

        try {
            db.open();
            Cursor cursor = db.executeSelect(qry);
            if (cursor.moveToFirst()) {
                do {
                    Lookup lookup = new Lookup();
                    lookup.setFID(cursor.getInt(0));
                    lookup.setFCode(cursor.getInt(1));
                    lookup.setFValue(cursor.getString(2));
                    lookup.setFValue2(cursor.getString(3));
                    lookup.setFValue3(cursor.getString(4));
                    lstRecord.add(lookup);
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();

        } catch (Exception ex) {
            System.out.println("Field Service execute Query====" + ex.toString());
        } finally {
            db.close();
        }
        return lstRecord;
    }

    /**
     * These remaining interface methods have empty bodies; in this class lookups only flow from
     * the server to the device.
     */
    @Override
    public void updateDataToServer(Object record) {

    }

    @Override
    public void addToServer(Object asset) {

    }
    private void updateToServer(Field field)
    {

    }
}
