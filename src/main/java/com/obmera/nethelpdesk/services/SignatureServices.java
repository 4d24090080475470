/*
 * Keeps captured customer and technician signatures in the local image table as a queue and
 * uploads them to the help-desk SOAP service. addImageInDB stores a row. updateDataToServer later
 * reads every row through getImages, sends each one with loadsignaturtoserver, and deletes a row
 * only once the parsed reply reports success, so a failed upload stays queued for the next pass.
 * respondtoserver separately posts an NHRespond call for one ticket. Each SOAP request carries the
 * device id and the encoded technician name and password from the UserInfo singleton, and each
 * database method opens and closes the shared db itself.
 */
package com.obmera.nethelpdesk.services;

import android.database.Cursor;
import android.text.TextUtils;

import com.bugsnag.android.Bugsnag;
import com.bugsnag.android.Callback;
import com.bugsnag.android.Report;
import com.obmera.nethelpdesk.model.FaultTicket;
import com.obmera.nethelpdesk.model.ImageInfo;
import com.obmera.nethelpdesk.model.Messages;
import com.obmera.nethelpdesk.model.UserInfo;
import com.obmera.nethelpdesk.network.NetWorkConnection;
import com.obmera.nethelpdesk.parser.UserParser;

import java.util.ArrayList;
import java.util.List;

public class SignatureServices implements DataServices {
    /**
     * One connection and one parser serve both SOAP calls made by this instance.
     */
    NetWorkConnection connection = new NetWorkConnection();
    UserParser userparser = new UserParser();

    public Messages respondtoserver(FaultTicket fault) {
        StringBuilder soapMessage = new StringBuilder();
        Messages message = new Messages();

        String url = UserInfo.getinstance().getServiceUrl() + "/NetHDwebserviceB.exe/soap/INetHDWebServiceB";

        try {
            soapMessage.append("<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:NetHDWebServiceBIntf-INetHDwebserviceB\">")
                    .append("<soapenv:Header/><soapenv:Body><urn:NHRespond soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">")
                    .append("\n").append("<key xsi:type=\"xsd:string\">YOUR_SERVICE_KEY</key>")
                    .append("<DBid xsi:type=\"xsd:string\">")
                    .append(UserInfo.getinstance().getDeviceId()).append("</DBid>")
                    .append("<TechnicianUserName xsi:type=\"xsd:string\">")
                    .append(UserInfo.getinstance().getUserEncodedName()).append("</TechnicianUserName>")
                    .append("<Password xsi:type=\"xsd:string\">").append(UserInfo.getinstance().getUserEncodedPassword()).append("</Password>")
                    .append("<requestid xsi:type=\"xsd:int\">").append(fault.getFaultid()).append("</requestid>");
            // The request ends right after the ticket id, so NHRespond receives only the
            // credentials and requestid.
            soapMessage.append("\n").append("</urn:NHRespond>").append("\n").append("</soapenv:Body></soapenv:Envelope>");

            // If building, sending or parsing throws, the empty catch discards the error and the
            // Messages created above is returned as it was constructed.
            message = userparser.userParser(connection.getInPutStream(url, soapMessage.toString()));
        } catch (Exception e) {

        }
        return message;
    }

    /**
     * Sends both signatures for ticket fID in one NHUpload2Signatures call. FileData, Name1 and
     * ActionNumber1 form the first set and the values ending in 2 form the second, matching the
     * columns that addImageInDB stores.
     */
    public Messages loadsignaturtoserver(final int fID, String FileData, String FileData2, String Name1, String Name2, int ActionNumber1, int ActionNumber2, int Site) {
        StringBuilder soapMessage = new StringBuilder();
        Messages message = new Messages();

        String url = UserInfo.getinstance().getServiceUrl() + "/NetHDwebserviceB.exe/soap/INetHDWebServiceB";

        try {
            soapMessage.append("<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:NetHDWebServiceBIntf-INetHDwebserviceB\">")
                    .append("<soapenv:Header/><soapenv:Body><urn:NHUpload2Signatures soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">")
                    .append("\n").append("<key xsi:type=\"xsd:string\">YOUR_SERVICE_KEY</key>")
                    .append("<DBid xsi:type=\"xsd:string\">")
                    .append(UserInfo.getinstance().getDeviceId()).append("</DBid>")
                    .append("<TechnicianUserName xsi:type=\"xsd:string\">")
                    .append(UserInfo.getinstance().getUserEncodedName()).append("</TechnicianUserName>")
                    .append("<Password xsi:type=\"xsd:string\">").append(UserInfo.getinstance().getUserEncodedPassword()).append("</Password>")
                    .append("<requestid xsi:type=\"xsd:int\">").append(fID).append("</requestid>");
            // The file data is appended exactly as given, so it must already be Base64 text to fit
            // the declared xsd:base64Binary type.
            soapMessage.append("\n").append("<FileData xsi:type=\"xsd:base64Binary\">").append(FileData).append("</FileData>");
            soapMessage.append("\n").append("<FileData2 xsi:type=\"xsd:base64Binary\">").append(FileData2).append("</FileData2>");
            // Only the two names are escaped, because they hold entered text that may contain
            // characters such as & or < that would break the XML.
            soapMessage.append("\n").append("<Name1 xsi:type=\"xsd:string\">").append(escapeXml(Name1)).append("</Name1>");
            soapMessage.append("\n").append("<Name2 xsi:type=\"xsd:string\">").append(escapeXml(Name2)).append("</Name2>");
            soapMessage.append("\n").append("<ActionNumber1 xsi:type=\"xsd:int\">").append(ActionNumber1).append("</ActionNumber1>");
            soapMessage.append("\n").append("<ActionNumber2 xsi:type=\"xsd:int\">").append(ActionNumber2).append("</ActionNumber2>");
            soapMessage.append("\n").append("<Site xsi:type=\"xsd:int\">").append(Site).append("</Site>");
            soapMessage.append("\n").append("</urn:NHUpload2Signatures>").append("\n").append("</soapenv:Body></soapenv:Envelope>");

            message = userparser.userParser(connection.getInPutStream(url, soapMessage.toString()));
        } catch (Throwable e) {
            // Any failure, including an Error, is reported to Bugsnag with the ticket id under a
            // tab named after this method, and the default Messages is returned. fID is final so
            // the anonymous callback can read it.
            Bugsnag.notify(e, new Callback() {
                @Override
                public void beforeNotify(Report report) {
                    report.getError().getMetaData().addToTab("loadsignaturtoserver", "ticketID", fID);
                }
            });
        }
        return message;
    }

    // Escapes user-entered text before it is placed in the SOAP body
    private static String escapeXml(String value) {
        // htmlEncode turns characters such as <, >, & and quotes into entities. A null name stays
        // null, and StringBuilder.append then writes the text null into the element.
        return value == null ? null : TextUtils.htmlEncode(value);
    }

    /**
     * Queues one signature set for later upload. All bind values are strings, with the ints turned
     * into text by concatenation, and their order must match the column list in the INSERT.
     */
    public void addImageInDB(int ticketID, String custData, String techData, String signatoryName, String tech_name, int Action1, int Action2, int siteID) {
        try {
            String[] bindArgs = {ticketID + "", custData, techData, signatoryName, tech_name, Action1 + "", Action2 + "", siteID + ""};
            db.open();
            db.executeInsert("INSERT INTO image (requestid, data1, data2, name1, name2, action1,action2,siteid) values (?,?,?,?,?,?,?,?)", bindArgs);
            db.close();
        } catch (Throwable e) {
            Bugsnag.notify(e, new Callback() {
                @Override
                public void beforeNotify(Report report) {
                }
            });
        } finally {
            // This close also runs when open or the insert throws. In that case the Bugsnag
            // callback adds no metadata.
            db.close();
        }
    }

    /**
     * Reads the whole queue with no filter or ordering clause.
     */
    public List<ImageInfo> getImages() {
        String query = "SELECT * from image ";
        return getImages(query);

    }

    /**
     * Columns are read by index from SELECT *, which assumes the order id, requestid, data1,
     * data2, name1, name2, action1, action2, siteid. An empty table gives an empty list. After an
     * exception, the rows read so far are returned.
     */
    private List<ImageInfo> getImages(String query) {
        List<ImageInfo> images = new ArrayList<ImageInfo>();

        Cursor c = null;
        try {
            db.open();
            c = db.executeSelect(query);

            if (c.moveToFirst()) {
                do {
                    ImageInfo image = new ImageInfo();
                    image.setId(c.getInt(0));
                    image.setRequestid(c.getInt(1));
                    image.setData1(c.getString(2));
                    image.setData2(c.getString(3));
                    image.setName1(c.getString(4));
                    image.setName2(c.getString(5));
                    image.setAction1(c.getInt(6));
                    image.setAction2(c.getInt(7));
                    image.setSiteID(c.getInt(8));
                    images.add(image);
                } while (c.moveToNext());
            }

            db.close();
        } catch (Exception e) {
        } finally {
            // The cursor is closed before the database, and only when executeSelect returned one.
            if (c != null) {
                c.close();
            }
            db.close();
        }
        return images;
    }

    /**
     * Exceptions are swallowed here, so a delete that fails leaves the row in place and
     * updateDataToServer will upload it again on its next pass.
     */
    public void deleteImage(int id) {
        try {
            db.open();
            db.delete(id);
            db.close();
        } catch (Exception e) {
        } finally {
            db.close();
        }

    }

    public boolean deleteAllFromImages() {
        // Starts as true and becomes false only if opening or clearing the table throws.
        boolean result = true;
        try {
            db.open();
            db.deleteAllFromTable("image");
            db.close();
        } catch (Exception e) {
            result = false;
        } finally {
            db.close();
        }
        return result;
    }


    @Override
    public void updateDataToServer(Object object) {
        // Each queued row is uploaded in the order the query returns it, and the Object argument
        // is ignored. For example, with three rows where only the second reply has status false,
        // rows one and three are deleted and row two stays queued.
        List<ImageInfo> listOfImages = getImages();
        for (int i = 0; i < listOfImages.size(); i++) {
            ImageInfo image = listOfImages.get(i);

            Messages message = loadsignaturtoserver(image.getRequestid(), image.getData1(), image.getData2(), image.getName1(), image.getName2(), image.getAction1(), image.getAction2(), image.getSiteID());
            if (message.isStatus()) {
                deleteImage(image.getId());
            }

        }
    }


    /**
     * Nothing is downloaded for signatures, and the flag is ignored.
     */
    @Override
    public void getAllDataFromServer(boolean redownload) {


    }


    /**
     * Always returns false, whatever the image table holds.
     */
    @Override
    public boolean isAnyExist() {
        return false;
    }

    @Override
    public void addToServer(Object object) {

    }


}
