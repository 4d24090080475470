/*
 * Downloads the ticket status list from the SOAP service, caches it in the local ticktstatus table
 * and answers lookups from that table. getAllDataFromServer sends NHGetAllStatuses, splits the
 * reply on ~ into id/description pairs and inserts each id that isAlreadyExist does not find,
 * reporting progress to an optional Dashboard. The query methods read only the cached table, so
 * they return nothing until a download has filled it. Each database method opens and closes the
 * shared db itself.
 */
package com.obmera.nethelpdesk.services;

import android.database.Cursor;

import com.obmera.nethelpdesk.activities.Dashboard;
import com.obmera.nethelpdesk.model.Action;
import com.obmera.nethelpdesk.model.ChargeCode;
import com.obmera.nethelpdesk.model.Messages;
import com.obmera.nethelpdesk.model.Status;
import com.obmera.nethelpdesk.model.UserInfo;
import com.obmera.nethelpdesk.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class StatusService implements DataServices {

    /**
     * Stays null when the no-argument constructor is used, and then no progress messages are
     * shown.
     */
    private Dashboard dashboard = null;

    public StatusService() {

    }

    public StatusService(Dashboard dashboard) {
        this.dashboard = dashboard;
    }


    @Override
    public void getAllDataFromServer(boolean pTimesheet_DownloadAll) {

        StringBuilder soapMessage = new StringBuilder();

        String url = UserInfo.getinstance().getServiceUrl() + "/NetHDwebserviceB.exe/soap/INetHDWebServiceB";

        // The service receives the flag as the text TRUE or FALSE inside GetAllData.
        String stringPTimesheet_DownloadAll = pTimesheet_DownloadAll ? "TRUE" : "FALSE";

        soapMessage.append("<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:NetHDWebServiceBIntf-INetHDwebserviceB\"><soapenv:Header/><soapenv:Body><urn:NHGetAllStatuses soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><key xsi:type=\"xsd:string\">");
        soapMessage.append("YOUR_SERVICE_KEY").append("</key>").append("<DBid xsi:type=\"xsd:string\">").append(UserInfo.getinstance().getDeviceId()).append("</DBid>").append("<TechnicianUserName xsi:type=\"xsd:string\">").append(UserInfo.getinstance().getUserEncodedName()).append("</TechnicianUserName>").append("<Password xsi:type=\"xsd:string\">").append(UserInfo.getinstance().getUserEncodedPassword()).append("</Password>").append("<GetAllData xsi:type=\"xsd:string\">");
        soapMessage.append(stringPTimesheet_DownloadAll).append("</GetAllData>").append("</urn:NHGetAllStatuses></soapenv:Body></soapenv:Envelope>");

        Messages message = userparser.userParser(connection.getInPutStream(url, soapMessage.toString()));
        if (message.isStatus() && message.getData() != null && !message.equals("")) {
            String[] data = Utils.split(message.getData(), "~");

            if (data != null) {
                // The reply alternates ids and descriptions. For example, 1~Open~2~Closed splits
                // into 4 items, giving 2 statuses.
                int totalStatus = data.length / 2;
                int i = 0, index = 0;


                while (i < data.length) {
                    Status status = new Status();

                    try {

                        // A non-numeric id or a missing description is caught here and the Status is skipped.
                        status.setStatusId(Integer.parseInt(data[i]));

                        // With an odd number of items, the last id has no partner, so data[i + 1]
                        // throws and that trailing id is dropped.
                        status.setStatus(data[i + 1]);


                    } catch (Exception e) {
                        System.out.println("Exception on Chargecode servic getting =====" + e);
                        i += 2;
                        continue;
                    }
                    // each status takes an id/description pair
                    i += 2;
                    if (!isAlreadyExist(status)) {
                        addNewRecordInDB(status);
                    }
                    // Counts statuses that parsed, including ids already in the table. For
                    // example, 3~Open~x~Bad~5~Done gives a total of 3, skips the x pair, and ends
                    // at 2/3.
                    index++;

                    String totalStatusMessage = "Total Status loaded from server " + index + "/" + totalStatus;
                    if (dashboard != null)
                        dashboard.setLoaderMessage(totalStatusMessage);
                }

            }
        }
        try {
            // Pauses for 200 ms before returning on every path, including a failed reply. An
            // interrupt during the pause is ignored.
            Thread.sleep(200);
        } catch (Exception e) {
        }
    }


    public void addNewRecordInDB(Status status) {
        try {
            // The int id is stored as text, in the same order as the column list.
            String[] bindArgs = {status.getStatusId() + "", status.getStatus()};
            db.open();
            String query = "INSERT INTO ticktstatus (statusid, statusdesc) values (?, ?)";
            db.executeInsert(query, bindArgs);
            db.close();

        } catch (Exception e) {
            System.out.println(e.toString());
        } finally {
            db.close();
        }

    }

    public boolean isAlreadyExist(Status status) {
        boolean data = false;
        // The id is an int, so it is concatenated straight into the SQL. Any matching row means
        // the status is already cached.
        String query = "SELECT * FROM ticktstatus Where statusid  = " + status.getStatusId();
        try {
            db.open();
            Cursor c = db.executeSelect(query);
            if (c.moveToFirst()) {
                data = true;
            }
            c.close();
            db.close();
        } catch (Exception e) {
            System.out.println("Exception status = " + e);
        } finally {
            db.close();
        }
        return data;
    }

    @Override
    public boolean isAnyExist() {
        boolean data = false;
        String query = "SELECT * FROM ticktstatus";
        try {
            db.open();
            Cursor c = db.executeSelect(query);
            // Returns true as soon as the first row exists and false for an empty table or on an
            // exception.
            if (c.moveToFirst()) {
                data = true;
            }
            c.close();
            db.close();
        } catch (Exception e) {
            System.out.println("Exception status = " + e);
        } finally {
            db.close();
        }
        return data;
    }

    public boolean deleteAllFromStatusCode() {
        boolean result = true;
        try {
            db.open();
            db.deleteAllFromTable("ticktstatus");
            db.close();
        } catch (Exception e) {
            // The result is false only when opening or clearing the table throws.
            result = false;
        } finally {
            db.close();
        }
        return result;

    }

    public String getStatusFromID(int statusid) {
        String query = "select statusdesc from ticktstatus where statusid=" + statusid;
        String statusdesc = "";
        try {
            db.open();
            Cursor c = db.executeSelect(query);

            // When several rows share the id, the last one read wins. An empty string is returned
            // if none match or the query fails.
            if (c.moveToFirst()) {
                do {
                    statusdesc = c.getString(0);

                } while (c.moveToNext());
            }

            c.close();
            db.close();
        } catch (Exception e) {
            System.out.println("Exception status = " + e);
        } finally {
            db.close();
        }
        return statusdesc;
    }

    public List<Status> getAllStatuses(Boolean all) {
        // all is unboxed by the comparison, so a null argument throws before the try. false leaves
        // out the row with statusid 9.
        String query = "SELECT * FROM ticktstatus " + (all == false ? " where statusid<>9" : "");

        List<Status> statuses = new ArrayList<Status>();
        try {
            db.open();
            Cursor c = db.executeSelect(query);

            if (c.moveToFirst()) {
                do {
                    Status status = new Status();
                    // Reads by index, so SELECT * must return statusid first and statusdesc
                    // second.
                    status.setStatusId(c.getInt(0));
                    status.setStatus(c.getString(1));
                    statuses.add(status);
                } while (c.moveToNext());
            }

            c.close();
            db.close();
        } catch (Exception e) {
            System.out.println("Exception status = " + e);
        } finally {
            db.close();
        }
        return statuses;

    }

    /**
     * Returns true without touching the database or the charge code.
     */
    public boolean UpdateChargeCode(ChargeCode chargecode) {
        return true;
    }

    public void UpdateNewRecordInDB(Action action) {
    }


    @Override
    public void addToServer(Object object) {

    }


    @Override
    public void updateDataToServer(Object object) {

    }


}
