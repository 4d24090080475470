/*
 * Keeps technician journeys in a local journey table and reports them to a SOAP web service
 * through an NHAddJourney request. sendToServer posts a journey and then writes it locally,
 * setting flag 1 when the server does not confirm it. update() later picks up flagged rows that
 * have an end odometer and resends them through updateToServer, which clears the flag on success.
 * Local rows keep dates as dd/MM/yyyy HH:mm:ss, while requests carry them as UTC
 * yyyy-MM-dd'T'HH:mm:ss. Database access opens the db helper, runs a statement and closes it,
 * closing again in finally so the error path also releases it.
 */
package com.obmera.nethelpdesk.services;

import android.database.Cursor;

import com.obmera.nethelpdesk.model.Journey;
import com.obmera.nethelpdesk.model.Messages;
import com.obmera.nethelpdesk.model.UserInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class JourneyService implements DataServices {
    /**
     * These three interface methods have empty bodies; in this class journeys reach the server
     * only through sendToServer and updateToServer.
     */
    @Override
    public void getAllDataFromServer(boolean isFirstTime) {

    }

    @Override
    public void addToServer(Object asset) {

    }

    @Override
    public void updateDataToServer(Object record) {

    }

    // Escapes user text before it is placed in the SOAP body.
    private static String escapeXml(String text) {
        // The null is returned as is, and string concatenation in the callers then puts the text
        // null into the element.
        if (text == null) {
            return null;
        }
        // "&" must be replaced first; otherwise the "&" inside "&lt;" and "&gt;" would be escaped
        // again into "&amp;lt;".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * A recordInsertionTypeFlag of 0 inserts a new local row; any other value updates the row with
     * the journey's id. The local write is attempted whatever the server answers, and only the
     * stored flag differs. Dates are converted into local variables only, so the journey and its
     * local row keep the dd/MM/yyyy form.
     */
    public void sendToServer(Journey journey, int recordInsertionTypeFlag) {
        String startTime, endTime;
        startTime = journey.getStartDate();
        endTime = journey.getEndDate();
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            // Both strings are parsed before either variable is reassigned, so a failure in either
            // leaves both as the original strings, which are then sent unchanged.
            Date date1 = formatter.parse(startTime);
            Date date2 = formatter.parse(endTime);
            formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            // Parsing uses the device's default time zone and formatting uses UTC, so the sent
            // time shifts by the device offset, e.g. 14:30:00 at UTC+2 goes out as 12:30:00.
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            startTime = formatter.format(date1);
            endTime = formatter.format(date2);
        } catch (Exception ex) {
            System.out.println("Exception ======== " + ex);
        }

        // getStartOdometer must not be null here. A start reading of the text Finished, in any
        // case, is sent as 0, and because the journey itself is changed the local row written
        // below also stores 0.
        if (journey.getStartOdometer().toString().equalsIgnoreCase("Finished")) {
            journey.setStartOdometer("0");

        }
        String url = UserInfo.getinstance().getServiceUrl() + "/NetHDwebserviceB.exe/soap/INetHDWebServiceB";
        // Only journey text goes through escapeXml. Both GPS elements are always sent as 0,
        // whatever startgps and endgps hold, and jofaultid carries the request id.
        String xmlData = "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:NetHDWebServiceBIntf-INetHDwebserviceB\">" +
                "<soapenv:Header/><soapenv:Body><urn:NHAddJourney soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">\n" +
                "<key xsi:type=\"xsd:string\">YOUR_SERVICE_KEY</key>" +
                "<DBid xsi:type=\"xsd:string\">" + UserInfo.getinstance().getDeviceId() + "</DBid>" +
                "<TechnicianUserName xsi:type=\"xsd:string\">" + UserInfo.getinstance().getUserEncodedName() + "</TechnicianUserName>" +
                "<Password xsi:type=\"xsd:string\">" + UserInfo.getinstance().getUserEncodedPassword() + "</Password>" +
                "<Value xsi:type=\"urn:TNetHDInsertAction\" xmlns:urn=\"urn:NetHDWebServiceBIntf\">\n" +
                "<jodescription xsi:type=\"xsd:string\">" + escapeXml(journey.getDesc()) + "</jodescription>\n" +
                "<jovehicle xsi:type=\"xsd:string\">" + escapeXml(journey.getVehical()) + "</jovehicle>\n" +
                "<jostartodometer xsi:type=\"xsd:double\">" + escapeXml(journey.getStartOdometer()) + "</jostartodometer>\n" +
                "<joendodometer xsi:type=\"xsd:double\">" + escapeXml(journey.getEndOdometer()) + "</joendodometer>\n" +
                "<jostartdate xsi:type=\"xsd:dateTime\">" + escapeXml(startTime) + "</jostartdate>\n" +
                "<joenddate xsi:type=\"xsd:dateTime\">" + escapeXml(endTime) + "</joenddate>\n" +
                "<jostartgps xsi:type=\"xsd:double\">0</jostartgps>\n" +
                "<joendgps xsi:type=\"xsd:double\">0</joendgps>\n" +
                "<jofaultid xsi:type=\"xsd:int\">" + journey.getRequestId() + "</jofaultid>\n" +


                "</Value>\n" +
                "</urn:NHAddJourney></soapenv:Body></soapenv:Envelope>";

        // The post counts as confirmed only when the status is true and the returned id is
        // positive; status true with id 0 takes the failure branch.
        Messages messages = userparser.userParser(connection.getInPutStream(url, xmlData));
        // On success the journey's existing flag is stored unchanged, so a journey passed in with
        // a flag above 0 still lands in the update() retry set.
        if (messages.isStatus() && messages.getId() > 0) {
            if (recordInsertionTypeFlag == 0) {
                addNewRecordInDB(journey);
            } else
                updateExistingRecordInDB(journey);
        }else {
            // Flag 1 makes the row eligible for getAllJourneyForUpdate once its end odometer is
            // filled in.
            journey.setFlag(1);
            if (recordInsertionTypeFlag == 0) {
                addNewRecordInDB(journey);
            } else
                updateExistingRecordInDB(journey);
        }
    }


    /**
     * Resends a pending journey with the same NHAddJourney call. The flag is cleared only on
     * success, so a failed row is tried again on the next update(). Dates here go out in the same
     * T-separated UTC form as in sendToServer.
     */
    public void updateToServer(Journey journey) {
        String startDate, endDate;
        startDate = journey.getStartDate();
        endDate = journey.getEndDate();
        try {
            SimpleDateFormat formatterServerDate = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            SimpleDateFormat formatterDesiredDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            formatterDesiredDate.setTimeZone(TimeZone.getTimeZone("UTC"));
            // As in sendToServer, both dates parse before either local string changes, so a
            // failure sends both unchanged.
            Date startTime = formatterServerDate.parse(startDate);
            Date endTime = formatterServerDate.parse(endDate);
            startDate = formatterDesiredDate.format(startTime);
            endDate = formatterDesiredDate.format(endTime);
        } catch (Exception ex) {
            System.out.println("Exception ======== " + ex);
        }

        // This change lasts only for the request: the success path writes just the flag, so the
        // local row keeps its stored start odometer.
        if (journey.getStartOdometer().toString().equalsIgnoreCase("Finished")) {
            journey.setStartOdometer("0");

        }
        String url = UserInfo.getinstance().getServiceUrl() + "/NetHDwebserviceB.exe/soap/INetHDWebServiceB";
        String xmlData = "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:NetHDWebServiceBIntf-INetHDwebserviceB\">" +
                "<soapenv:Header/><soapenv:Body><urn:NHAddJourney soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">\n" +
                "<key xsi:type=\"xsd:string\">YOUR_SERVICE_KEY</key>" +
                "<DBid xsi:type=\"xsd:string\">" + UserInfo.getinstance().getDeviceId() + "</DBid>" +
                "<TechnicianUserName xsi:type=\"xsd:string\">" + UserInfo.getinstance().getUserEncodedName() + "</TechnicianUserName>" +
                "<Password xsi:type=\"xsd:string\">" + UserInfo.getinstance().getUserEncodedPassword() + "</Password>" +
                "<Value xsi:type=\"urn:TNetHDInsertAction\" xmlns:urn=\"urn:NetHDWebServiceBIntf\">\n" +
                "<jodescription xsi:type=\"xsd:string\">" + escapeXml(journey.getDesc()) + "</jodescription>\n" +
                "<jovehicle xsi:type=\"xsd:string\">" + escapeXml(journey.getVehical()) + "</jovehicle>\n" +
                "<jostartodometer xsi:type=\"xsd:double\">" + escapeXml(journey.getStartOdometer()) + "</jostartodometer>\n" +
                "<joendodometer xsi:type=\"xsd:double\">" + escapeXml(journey.getEndOdometer()) + "</joendodometer>\n" +
                "<jostartdate xsi:type=\"xsd:dateTime\">" + escapeXml(startDate) + "</jostartdate>\n" +
                "<joenddate xsi:type=\"xsd:dateTime\">" + escapeXml(endDate) + "</joenddate>\n" +
                "<jostartgps xsi:type=\"xsd:double\">0</jostartgps>\n" +
                "<joendgps xsi:type=\"xsd:double\">0</joendgps>\n" +
                "<jofaultid xsi:type=\"xsd:int\">" + journey.getRequestId() + "</jofaultid>\n" +


                "</Value>\n" +
                "</urn:NHAddJourney></soapenv:Body></soapenv:Envelope>";

        Messages messages = userparser.userParser(connection.getInPutStream(url, xmlData));
        if (messages.isStatus() && messages.getId() > 0) {
            System.out.println("Successfully update journey on server");
            UpdateRecordInDB(journey);
        }
    }

    /**
     * True when at least one row has this request id. Any exception also yields false, because the
     * empty catch leaves result unchanged.
     */
    public boolean isAlreadyExist(Journey journey) {
        boolean result = false;
        String qry = "SELECT * FROM journey where requestid =" + journey.getRequestId();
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
        String qry = "SELECT * FROM journey";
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
     * Empties the journey table and returns false only if opening or deleting throws. The finally
     * block runs before either return.
     */
    public boolean deleteAllFromJourney() {
        try {
            db.open();
            db.deleteAllFromTable("journey");
            db.close();
        } catch (Exception e) {
            return false;
        } finally {
            db.close();
        }
        return true;
    }

    /**
     * Returns the inserted journey read back from the table, or null if the insert or the read
     * throws. The params array must stay in step with the column list of the INSERT.
     */
    public Journey addNewRecordInDB(Journey journey) {
        Journey insertedJourney;
        try {
            String query = "INSERT INTO journey (desc,vehical,startdate,enddate,startodometer,endodometer,startgps,endgps,requestid, flag) values ( ?, ?, ?,?, ?, ?, ?, ?, ?,?)";
            String[] params = new String[]{
                    journey.getDesc(),
                    journey.getVehical(),
                    journey.getStartDate(),
                    journey.getEndDate(),
                    journey.getStartOdometer(),
                    journey.getEndOdometer(),
                    journey.getStartGps(),
                    journey.getEndGps(),
                    journey.getRequestId() + "",
                    journey.getFlag()+""
            };
            db.open();
            db.executeInsert(query, params);
            db.close();
            // The highest id is taken as the row just written, which holds only while no other
            // insert into journey happens between the two statements.
            insertedJourney = getJourneyByQuery("select * from journey order by id desc limit 1");
        } catch (Exception ex) {
            System.out.println("Exception on Inserting journey data in db =" + ex.toString());
            insertedJourney = null;
        } finally {
            db.close();
        }
        return insertedJourney;
    }


    /**
     * Runs the write through executeInsert, which here also carries UPDATE statements; returns
     * false if it throws.
     */
    private boolean updateJourneyByQuery(String qry, String[] params) {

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
     * Rewrites every column of the row whose id equals journey.getId(), so the journey must carry
     * the id of an existing row. The last parameter binds the WHERE id.
     */
    public void updateExistingRecordInDB(Journey journey) {
        String qry = "UPDATE journey set desc=?,vehical=?,startdate=?,enddate=?,startodometer=?,endodometer=?,startgps=?,endgps=?,requestid=?,flag=? where id=? ";
        String[] params = new String[]{
                journey.getDesc(),
                journey.getVehical(),
                journey.getStartDate(),
                journey.getEndDate(),
                journey.getStartOdometer(),
                journey.getEndOdometer(),
                journey.getStartGps(),
                journey.getEndGps(),
                journey.getRequestId()+"",
                journey.getFlag()+"",
                journey.getId() + ""
        };
        updateJourneyByQuery(qry, params);
    }

    /**
     * Resends each pending journey, one updateToServer call per row, in the order the query
     * returns them.
     */
    public void update() {
        List<Journey> lstRecordToUpdate = getAllJourneyForUpdate();
        for (int i = 0; i < lstRecordToUpdate.size(); i++) {
            updateToServer(lstRecordToUpdate.get(i));
        }
    }

    private List<Journey> getAllJourneyForUpdate() {
        // Pending means a flag above zero and a recorded end odometer; flagged journeys that are
        // still open wait until they are finished.
        String qry = "SELECT * from journey where flag > 0 and endodometer<>''";

        return getAllJourney(qry);
    }

    /**
     * Finds the open journey for a request: start odometer set, with end odometer and end GPS
     * still empty. With no match a blank Journey comes back rather than null, so callers must test
     * its fields.
     */
    public Journey getIncompleteJourney(int requestId) {
        String qry = new String();
        qry = "select * from Journey where ((startodometer<>'' and endodometer='') and (endgps='')) and requestid=" + requestId;
        Journey journey = getJourneyByQuery(qry);
        return journey;
    }

    /**
     * A missing id also yields a blank Journey, not null.
     */
    public Journey getJourney(int journeyId) {
        String qry = new String();

        qry = "select * from Journey where id=" + journeyId;

        Journey journey = getJourneyByQuery(qry);

        return journey;
    }

    /**
     * Columns are read by position, in the order id, desc, vehical, startdate, enddate,
     * startodometer, endodometer, startgps, endgps, requestid, flag, so the query must return them
     * in that order. When several rows match, each overwrites the same object and the last one
     * wins. With no rows, or on an exception, the fresh Journey is returned.
     */
    private Journey getJourneyByQuery(String qry) {
        Journey journey = new Journey();
        try {
            db.open();
            Cursor cursor = db.executeSelect(qry);
            if (cursor.moveToFirst()) {
                do {
                    journey.setId(cursor.getInt(0));
                    journey.setDesc(cursor.getString(1));
                    journey.setVehical(cursor.getString(2));
                    journey.setStartDate(cursor.getString(3));
                    journey.setEndDate(cursor.getString(4));
                    journey.setStartOdometer(cursor.getString(5));
                    journey.setEndOdometer(cursor.getString(6));
                    journey.setStartGps(cursor.getString(7));
                    journey.setEndGps(cursor.getString(8));
                    journey.setRequestId(cursor.getInt(9));
                    journey.setFlag(cursor.getInt(10));
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();

        } catch (Exception ex) {
            System.out.println("Journey Service execute Query====" + ex.toString());
        } finally {
            db.close();
        }
        return journey;
    }

    /**
     * Unfinished journeys (empty end odometer) are united with finished ones. The outer order by
     * startdate, read as year, month, day and time, descending, sets the final order; the inner
     * "order by id desc" does not. UNION also drops identical rows.
     */
    public List<Journey> getAllJourney() {
        // For startdate in dd/MM/yyyy HH:mm:ss form, substr(…,7,4) is yyyy, substr(…,4,2) is MM,
        // substr(…,1,2) is dd and substr(…,12) is HH:mm:ss. Joined, they give a yyyyMMddHH:mm:ss
        // key whose text order matches time order, but only for rows stored in that form.
        String qry = "SELECT * from (SELECT * from (select * from journey order by id desc) where endodometer='' union " +
                "select * from (select * from journey order by id desc) where endodometer<>'') order by substr(startdate,7,4)||substr(startdate,4,2)||substr(startdate,1,2)||substr(startdate,12) desc";

        return getAllJourney(qry);
    }

    /**
     * Resets only the flag to 0, which takes the row out of the retry set. Returns false if the
     * write throws.
     */
    private boolean UpdateRecordInDB(Journey journey) {
        String qry = "UPDATE journey set flag = 0 WHERE id =? ";
        String[] params = new String[]{
                journey.getId() + ""
        };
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
     * Builds one new Journey per row, using the same positional mapping as getJourneyByQuery. Rows
     * read before an exception stay in the list, so an error can yield a partial list. No rows
     * yields an empty list, never null.
     */
    private List<Journey> getAllJourney(String qry) {
        List<Journey> lstRecord = new ArrayList<Journey>();
        try {
            db.open();
            Cursor cursor = db.executeSelect(qry);

            if (cursor.moveToFirst()) {
                do {
                    Journey journey = new Journey();

                    journey.setId(cursor.getInt(0));
                    journey.setDesc(cursor.getString(1));
                    journey.setVehical(cursor.getString(2));
                    journey.setStartDate(cursor.getString(3));
                    journey.setEndDate(cursor.getString(4));
                    journey.setStartOdometer(cursor.getString(5));
                    journey.setEndOdometer(cursor.getString(6));
                    journey.setStartGps(cursor.getString(7));
                    journey.setEndGps(cursor.getString(8));
                    journey.setRequestId(cursor.getInt(9));
                    journey.setFlag(cursor.getInt(10));

                    lstRecord.add(journey);
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            System.out.println("Exception on assets ===========" + e + "Qurry" + qry);
        } finally {
            db.close();
        }
        return lstRecord;
    }


}
