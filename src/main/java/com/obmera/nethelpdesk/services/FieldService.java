/*
 * Synchronises field definitions between the NetHD SOAP web service and the local "field" table.
 * getAllDataFromServer fetches every field, splits the reply into fixed-size records whose width
 * depends on the web service version held by SettingService, and inserts or updates each row by
 * its ykind and yseq pair, reporting progress to an optional Dashboard. update sends rows with
 * flag > 0 back through updateToServer. The database helpers each open the shared db, run one
 * statement and close it again in a finally block, logging or swallowing errors instead of
 * throwing them.
 */
package com.obmera.nethelpdesk.services;

import android.database.Cursor;
import android.text.TextUtils;

import com.obmera.nethelpdesk.activities.Dashboard;
import com.obmera.nethelpdesk.model.FaultItem;
import com.obmera.nethelpdesk.model.Field;
import com.obmera.nethelpdesk.model.Messages;
import com.obmera.nethelpdesk.model.UserInfo;
import com.obmera.nethelpdesk.util.Utils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class FieldService implements DataServices {

    /**
     * Optional progress target; when null, loading runs without any progress messages.
     */
    Dashboard dashboard = null;

    /**
     * Builds a service that reports no progress, since dashboard stays null.
     */
    public FieldService() {

    }

    /**
     * Builds a service that pushes "count/len" loading messages to the given dashboard while
     * fields are downloaded.
     */
    public FieldService(Dashboard dashboard) {
        this.dashboard = dashboard;
    }

    @Override
    public void getAllDataFromServer(boolean isTicketOnly) {
        // The endpoint is the user's configured service base URL plus the fixed SOAP path shared
        // by every request in this class.
        String URL = UserInfo.getinstance().getServiceUrl() + "/NetHDwebserviceB.exe/soap/INetHDWebServiceB";

        // NHGetField request carrying the device id and the encoded technician credentials from
        // the UserInfo singleton, with GetAllData set to TRUE.
        String serviceRequestXML = "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:NetHDWebServiceBIntf-INetHDwebserviceB\"><soapenv:Header/><soapenv:Body><urn:NHGetField soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><key xsi:type=\"xsd:string\">YOUR_SERVICE_KEY</key><DBid xsi:type=\"xsd:string\">" + UserInfo.getinstance().getDeviceId() + "</DBid><TechnicianUserName xsi:type=\"xsd:string\">" + UserInfo.getinstance().getUserEncodedName() + "</TechnicianUserName><Password xsi:type=\"xsd:string\">" + UserInfo.getinstance().getUserEncodedPassword() + "</Password><GetAllData xsi:type=\"xsd:string\">TRUE</GetAllData></urn:NHGetField></soapenv:Body></soapenv:Envelope>";
        InputStream inPutStream = connection.getInPutStream(URL, serviceRequestXML);

        // parse received xml comming from server
        SettingService settingService = new SettingService();
        // The response is parsed fully before the connection is closed on the next line, because
        // the stream is read from that connection.
        Messages message = userparser.userParser(inPutStream);
        connection.CloseConnection();
        // A failed status, a null payload or an empty payload leaves the local table untouched;
        // only the 200 ms pause below still runs.
        if (message.isStatus() == true) {
            if (message.getData() != null && !(message.getData().equals(""))) {

                // The payload is one flat "~"-separated token list; records are not delimited, so
                // each record's position depends only on the per-record token count.
                String[] s = Utils.split(message.getData(), "~");
                if (s != null) {
                    // number of fields per record depends on the web service version
                    int len = s.length / 4;
                    int count = 0;
                    // Older services send 4 tokens per record: kind, seq, name and validate.
                    int fieldsPerRecord = 4;

                    // Token widths by version: above 6.15 gives 10, above 4.55 gives 7, above 4.49
                    // gives 6, anything else keeps 4. For example, 5.0 gives 7, so 21 tokens make
                    // len = 3.
                    Double version = settingService.getWebService();
                    // If the version comparison throws, the 4-token defaults chosen above stay in
                    // place.
                    try {
                        if (version > 6.15) {
                            len = s.length / 10;
                            fieldsPerRecord = 10;
                        } else if (version > 4.55) {
                            len = s.length / 7;
                            fieldsPerRecord = 7;
                        } else if (version > 4.49) {
                            len = s.length / 6;
                            fieldsPerRecord = 6;
                        }
                    } catch (Exception e) {

                    }

                    // Each pass reads one record by advancing i inside the body. The last read of
                    // each branch uses s[i] without incrementing, so the loop's own i++ lands on
                    // the next record's first token. With 10 tokens, a record at 0 ends with i = 9
                    // and the next starts at 10.
                    for (int i = 0; i < s.length; i++) {

                        // Kept so a bad record can be skipped as a whole from its start.
                        int recordStart = i;
                        Field field = new Field();
                        try {
                            // Kind, seq and name come first in every version's layout; a
                            // non-numeric seq throws and skips the record.
                            field.setYKind(s[i++]);
                            field.setYSeq(Integer.parseInt(s[i++]));
                            field.setYName(s[i++]);
                            if (version > 6.15) {
                                // check for version 6.16 and more
                                field.setYValidate(s[i++]);
                                try {
                                    // A non-numeric lookup id falls back to 0 instead of dropping
                                    // the record.
                                    field.setYLookupID(Integer.parseInt(s[i++]));
                                } catch (Exception e) {
                                    field.setYLookupID(0);
                                }
                                field.setYOrder(Integer.parseInt(s[i++]));
                                try {
                                    // A non-numeric level leaves this Field's level at whatever
                                    // the new Field already held; the record is still kept.
                                    field.setYLevel(Integer.parseInt(s[i++]));
                                } catch (Exception e) {

                                }
                                field.setYMoveUpdateType(Integer.parseInt(s[i++]));

                                field.setYMoveUpdateDefault(s[i++]);
                                // Last of the 10 tokens, read without ++ so the loop increment
                                // moves to the next record.
                                field.setYInactiveUpdateType(Integer.parseInt(s[i]));
                            }
                            else if (version > 4.55) { // check for version 4.56 and more
                                // 7-token layout: kind, seq, name, validate, lookup id, order,
                                // level.
                                field.setYValidate(s[i++]);
                                field.setYLookupID(Integer.parseInt(s[i++]));
                                field.setYOrder(Integer.parseInt(s[i++]));
                                field.setYLevel(Integer.parseInt(s[i]));
                            } else if (version > 4.49) { // check for version 4.50 to 4.55
                                // 6-token layout: the 7-token layout without level.
                                field.setYValidate(s[i++]);
                                field.setYLookupID(Integer.parseInt(s[i++]));
                                field.setYOrder(Integer.parseInt(s[i]));
                            } else {
                                // 4-token layout: validate is the last token.
                                field.setYValidate(s[i]);
                            }


                        } catch (Exception e) {
                            System.out.println("Exception on Asset/Site service getting =====" + e);
                            // Jumps to the record's last slot so the loop's i++ starts the next
                            // record. For example, with 10 tokens, a failure while reading the
                            // record at 10 sets i to 19, and the next pass starts at 20.
                            i = recordStart + fieldsPerRecord - 1;
                            continue;
                        }
                        // Existence is checked by the ykind/yseq pair, so a record already stored
                        // locally is overwritten with the server's values rather than duplicated.
                        if (!isAlreadyExist(field)) {
                            addNewRecordInDB(field);
                        } else {
                            updateField(field);
                        }
                        // Keeps the displayed count from running past len: once count exceeds len
                        // it is reset so the increment below gives len.
                        if (count > len) {
                            count = len - 1;
                        }
                        count++;
                        String message1 = "Total Asset/Site Data (2/3) loaded from server "
                                + count + "/" + len;

                        // Progress is shown only when a dashboard was supplied to the constructor.
                        if (dashboard != null) {
                            dashboard.setLoaderMessage(message1);
                        }
                    }
                }
            }
        }
        try {
            // Pauses 200 ms before returning, on every path through the method; an interrupt is
            // swallowed.
            Thread.sleep(200);
        }catch (Exception e){

        }

    }

    @Override
    public void addToServer(Object object) {

    }

    @Override
    public void updateDataToServer(Object object) {

    }

    /**
     * Posts one field as an NHUpdateField request. Kind, name and validate are HTML-encoded before
     * being placed in the XML; seq is an int and goes in as is. The response only decides whether
     * a success line is logged.
     */
    private void updateToServer(Field field) {
        String URL = UserInfo.getinstance().getServiceUrl()  + "/NetHDwebserviceB.exe/soap/INetHDWebServiceB";
        String serviceRequestXML = "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:NetHDWebServiceBIntf-INetHDwebserviceB\"><soapenv:Header/><soapenv:Body><urn:NHUpdateField soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">\n" +
                "<key xsi:type=\"xsd:string\">YOUR_SERVICE_KEY</key><DBid xsi:type=\"xsd:string\">" + UserInfo.getinstance().getDeviceId() + "</DBid><TechnicianUserName xsi:type=\"xsd:string\">" + UserInfo.getinstance().getUserEncodedName() + "</TechnicianUserName><Password xsi:type=\"xsd:string\">" + UserInfo.getinstance().getUserEncodedPassword() + "</Password><Value xsi:type=\"urn:TNetHDInsertAction\" xmlns:urn=\"urn:NetHDWebServiceBIntf\">\n" +
                "<ykind xsi:type=\"xsd:int\">" + TextUtils.htmlEncode(String.valueOf(field.getYKind())) + "</ykind>\n" +
                "<yseq xsi:type=\"xsd:int\">" + field.getYSeq() + "</yseq>\n" +
                "<yname xsi:type=\"xsd:int\">" + TextUtils.htmlEncode(String.valueOf(field.getYName())) + "</yname>\n" +
                "<yvalidate xsi:type=\"xsd:int\">" + TextUtils.htmlEncode(String.valueOf(field.getYValidate())) + "</yvalidate>\n" +
                "</Value>\n</urn:NHUpdateField></soapenv:Body></soapenv:Envelope>";
        InputStream inPutStream = connection.getInPutStream(URL, serviceRequestXML);
        // parse received xml comming from server

        Messages message = userparser.userParser(inPutStream);
        // Success needs both a true status and an id above zero; anything else is ignored
        // silently.
        if (message.isStatus() == true && message.getId() > 0) {
            System.out.println("Successfully updated Device/Site Data on server");
        }
    }

    /**
     * Empties the whole field table. Returns false if open or delete throws, otherwise true.
     */
    public boolean deleteAllFromField() {
        try {
            db.open();
            db.deleteAllFromTable("field");
            db.close();
        } catch (Exception e) {

            return false;
        } finally {
            db.close();
        }
        return true;
    }

    /**
     * Overwrites every non-key column of the row matching ykind and yseq. Values are turned into
     * text by string concatenation, so a null name or default is stored as the text "null".
     */
    public boolean updateField(Field field) {

        String query = "UPDATE field set yname=?,yvalidate = ?,ylookupid = ?,yorder = ? ,ylevel = ? ,YMoveUpdateType = ? ,YMoveUpdateDefault = ?" +
                " ,YInactiveUpdateType = ? where ykind = ?  and yseq=? ";
        // Order must match the placeholders: the eight SET values first, then ykind and yseq for
        // the WHERE clause.
        String[] args = new String[]{
                field.getYName() + "",
                field.getYValidate() + "",
                field.getYLookupID() + "",
                field.getYOrder() + "",
                field.getYLevel() + "",
                field.getYMoveUpdateType() + "",
                field.getYMoveUpdateDefault() + "",
                field.getYInactiveUpdateType() + "",
                field.getYKind() + "",
                field.getYSeq() + ""
        };
        return updateFieldByQuery(query, args);
    }

    /**
     * Runs a parameterised statement through executeInsert; returns false if any step throws and
     * true otherwise, with the connection closed in either case.
     */
    private boolean updateFieldByQuery(String query, String args[]) {
        try {
            db.open();
            db.executeInsert(query, args);
            db.close();
        } catch (Exception e) {

            return false;
        } finally {
            db.close();
        }
        return true;
    }

    /**
     * True only if at least one row has this kind and seq. If the query throws, it reports false,
     * so the caller inserts instead of updating.
     */
    public boolean isAlreadyExist(Field field) {
        boolean exist = false;
        // Single quotes in the kind are doubled so they stay inside the SQL string literal; seq is
        // numeric and is appended directly.
        String query = "SELECT * FROM field where ykind ='" + String.valueOf(field.getYKind()).replace("'", "''") + "' and yseq=" + field.getYSeq();
        try {
            db.open();
            Cursor cursor = db.executeSelect(query);
            if (cursor.moveToFirst()) {
                exist = true;
            }
            cursor.close();
            db.close();
        } catch (Exception e) {

        } finally {
            db.close();
        }
        return exist;
    }

    @Override
    public boolean isAnyExist() {
        boolean exist = false;
        String query = "SELECT * FROM field";
        try {
            db.open();
            Cursor cursor = db.executeSelect(query);
            if (cursor.moveToFirst()) {
                exist = true;
            }
            cursor.close();
            db.close();
        } catch (Exception e) {

        } finally {
            db.close();
        }
        return exist;
    }

    public void addNewRecordInDB(Field field) {
        try {
            // The column order here matches the args array below, one value per placeholder.
            String query = "INSERT INTO field (ykind, yseq, yname, yvalidate,ylookupid,YOrder,YLevel,YMoveUpdateType,YMoveUpdateDefault,YInactiveUpdateType) values (?,?,?,?,?,?,?,?,?,?)";
            String args[] = new String[]{

                    field.getYKind() + "",
                    field.getYSeq() + "",
                    field.getYName() + "",
                    field.getYValidate() + "",
                    field.getYLookupID() + "",
                    field.getYOrder() + "",
                    field.getYLevel() + "",
                    field.getYMoveUpdateType() + "",
                    field.getYMoveUpdateDefault() + "",
                    field.getYInactiveUpdateType() + "",
            };

            db.open();
            db.executeInsert(query, args);
            db.close();
        } catch (Exception e) {
            // An insert failure is only logged, so the caller cannot tell whether the row was
            // stored.
            System.out.println(e.toString());
        } finally {
            db.close();
        }
    }

    /**
     * Sends every locally changed field (flag > 0) to the server one at a time; the server's
     * answer does not change the local flag.
     */
    public void update() {
        List<Field> fields = getAllFieldForUpdate();
        for (int i = 0; i < fields.size(); i++) {
            Field field = (Field) fields.get(i);
            updateToServer(field);
        }

    }

    public List<Field> getAllFieldForUpdate() {
        String query = "SELECT * from field where flag > 0";
        return getFieldByQuery(query);

    }

    public List<Field> getFaultItemToInsertToServer() {
        String query = "SELECT * FROM faults_tickets where flag = 1";
        return getFieldByQuery(query);
    }

    /**
     * Both ids are ints appended directly into the SQL; rows are mapped through getFieldByQuery.
     */
    public List<Field> getMyFaultItemByIdAndSeq(int seq, int flid){
        String query = "SELECT * FROM fault_item where flid = " + flid + " and flseq=" + seq;
        return getFieldByQuery(query);
    }

    public List<Field> getMyFaultItemById(int flid){
        String query = "SELECT * FROM fault_item where flid = " + flid;
        return getFieldByQuery(query);
    }

    /**
     * Returns every field of one kind, or an empty list when there are none. The kind is quoted,
     * matching how ykind is compared in isAlreadyExist.
     */
    public List<Field> getField(Integer kind) {

        List<Field> faultItems = new ArrayList<Field>();
        String query = "SELECT * FROM field WHERE ykind = '" + kind + "'";
        try {
            db.open();
            Cursor cursor = db.executeSelect(query);

            // Columns are read by position 0 to 9, so the table's column order must match the
            // setter order below.
            if (cursor.moveToFirst()) {
                do {
                    Field field = new Field();
                    field.setYKind(cursor.getString(0));
                    field.setYSeq(cursor.getInt(1));
                    field.setYName(cursor.getString(2));
                    field.setYValidate(cursor.getString(3));
                    field.setYLookupID(cursor.getInt(4));
                    field.setYOrder(cursor.getInt(5));
                    field.setYLevel(cursor.getInt(6));
                    field.setYMoveUpdateType(cursor.getInt(7));
                    field.setYMoveUpdateDefault(cursor.getString(8));
                    field.setYInactiveUpdateType(cursor.getInt(9));


                    faultItems.add(field);

                } while (cursor.moveToNext());

            }
            cursor.close();
            db.close();

        } catch (Exception e) {
            System.out.println("Field Service execute Query====" + e.toString());
        } finally {
            db.close();
        }
        // If the query fails midway, the rows collected so far are still returned.
        return faultItems;
    }

    /**
     * Runs any SELECT and maps each row to a Field by column position 0 to 9. An empty result or
     * an error yields an empty list, or the rows read before the failure.
     */
    public List<Field> getFieldByQuery(String query) {

        List<Field> faultItems = new ArrayList<Field>();
        try {
            db.open();
            Cursor cursor = db.executeSelect(query);

            if (cursor.moveToFirst()) {
                do {
                    Field field = new Field();
                    field.setYKind(cursor.getString(0));
                    field.setYSeq(cursor.getInt(1));
                    field.setYName(cursor.getString(2));
                    field.setYValidate(cursor.getString(3));
                    field.setYLookupID(cursor.getInt(4));
                    field.setYOrder(cursor.getInt(5));
                    field.setYLevel(cursor.getInt(6));
                    field.setYMoveUpdateType(cursor.getInt(7));
                    field.setYMoveUpdateDefault(cursor.getString(8));
                    field.setYInactiveUpdateType(cursor.getInt(9));


                    faultItems.add(field);

                } while (cursor.moveToNext());

            }
            cursor.close();
            db.close();

        } catch (Exception e) {
            System.out.println("Field Service execute Query====" + e.toString());
        } finally {
            db.close();
        }
        return faultItems;
    }

    public FaultItem getLastInsertedFaultItem(){
        String query = "SELECT * from fault_item order by id desc limit 1";
        return getLastInsertedFaultItems(query);
    }

    /**
     * Fills a single FaultItem from the query's rows. The caller limits the query to one row, so
     * the loop runs at most once here; with no rows, a blank FaultItem is returned rather than
     * null.
     */
    private FaultItem getLastInsertedFaultItems(String query) {
        FaultItem faultItem = new FaultItem();
        try {
            db.open();
            Cursor cursor = db.executeSelect(query);

            if (cursor.moveToFirst()) {
                do {
                    faultItem.setFlid(cursor.getInt(0));
                    faultItem.setFlitem(cursor.getInt(1));
                    faultItem.setFlseq(cursor.getInt(2));
                    faultItem.setFlorderqty(cursor.getInt(3));
                    faultItem.setFlshippedqty(cursor.getInt(4));
                    // Cost and selling prices are read with getInt, so any fractional part stored
                    // in the column is lost.
                    faultItem.setFlcostprice(cursor.getInt(5));
                    faultItem.setFlsellingprice(cursor.getInt(6));
                    faultItem.setFlnote(cursor.getString(7));
                    faultItem.setFlnote2(cursor.getString(8));
                    faultItem.setFldevice(cursor.getInt(9));
                    faultItem.setFldevicesite(cursor.getInt(10));
                    faultItem.setFlwarrantyreported(cursor.getInt(11));
                    faultItem.setFlag(cursor.getInt(12));


                } while (cursor.moveToNext());

            }
            cursor.close();
            db.close();

        } catch (Exception e) {
            System.out.println("Ticket Item Service execute Query====" + e.toString());
        } finally {
            db.close();
        }
        return faultItem;
    }

    /**
     * Posts the field with the same NHUpdateField request as updateToServer, but puts kind, name
     * and validate into the XML without HTML-encoding, then inserts the field into the local
     * table.
     */
    public void sendToServer(Field field) {
        String URL = UserInfo.getinstance().getServiceUrl() + "/NetHDwebserviceB.exe/soap/INetHDWebServiceB";
        String serviceRequestXML = "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:NetHDWebServiceBIntf-INetHDwebserviceB\"><soapenv:Header/><soapenv:Body><urn:NHUpdateField soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">\n" +
                "<key xsi:type=\"xsd:string\">YOUR_SERVICE_KEY</key><DBid xsi:type=\"xsd:string\">" + UserInfo.getinstance().getDeviceId() + "</DBid><TechnicianUserName xsi:type=\"xsd:string\">" + UserInfo.getinstance().getUserEncodedName() + "</TechnicianUserName><Password xsi:type=\"xsd:string\">" + UserInfo.getinstance().getUserEncodedPassword() + "</Password><Value xsi:type=\"urn:TNetHDInsertAction\" xmlns:urn=\"urn:NetHDWebServiceBIntf\">\n" +
                "<ykind xsi:type=\"xsd:int\">" + field.getYKind() + "</ykind>\n" +
                "<yseq xsi:type=\"xsd:int\">" + field.getYSeq() + "</yseq>\n" +
                "<yname xsi:type=\"xsd:int\">" + field.getYName() + "</yname>\n" +
                "<yvalidate xsi:type=\"xsd:int\">" + field.getYValidate() + "</yvalidate>\n" +
                "</Value>\n</urn:NHUpdateField></soapenv:Body></soapenv:Envelope>";

        InputStream inPutStream = connection.getInPutStream(URL, serviceRequestXML);
        Messages message = userparser.userParser(inPutStream);
        if (message.isStatus() == true && message.getId() > 0) {
            addNewRecordInDB(field);
        } else {
            addNewRecordInDB(field);
        }


    }
}
