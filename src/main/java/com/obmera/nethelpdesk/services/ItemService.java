/*
 * Keeps the local item catalogue, per-area supplier prices and item scan records in step with a
 * SOAP web service, and reads them back for the app. Each download builds a SOAP envelope from the
 * UserInfo credentials, posts it through connection and parses the reply with userparser. It then
 * splits the data on "~" into one flat field list and walks it in fixed-size records, inserting
 * each record whose key is new and updating the rest in db. The number of fields per record
 * depends on the web service version from SettingService, so each parse loop and its skip
 * arithmetic must change together. Local reads open db, run one query, map columns by position and
 * close db in a finally block, and download progress goes to an optional Dashboard.
 */
package com.obmera.nethelpdesk.services;

import android.database.Cursor;
import android.text.TextUtils;

import com.obmera.nethelpdesk.activities.Dashboard;
import com.obmera.nethelpdesk.model.FaultTicket;
import com.obmera.nethelpdesk.model.Item;
import com.obmera.nethelpdesk.model.Item_Area;
import com.obmera.nethelpdesk.model.Item_Scans;
import com.obmera.nethelpdesk.model.Messages;
import com.obmera.nethelpdesk.model.UserInfo;
import com.obmera.nethelpdesk.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class ItemService implements DataServices {
    /**
     * Receives progress messages during downloads when set through the second constructor. With
     * the no-argument constructor it stays null and the messages are dropped.
     */
    Dashboard dashobjec = null;
    /**
     * getWebService returns the web service version number. Its thresholds (above 4.4, 5.2 and
     * 6.1) decide which fields a record carries and whether the supplier-area download runs.
     */
    SettingService settingService = new SettingService();
    /**
     * Column index from which getItem and getItemWithStock read iid. Both constructors set it to
     * 0, the same column getItemById reads iid from.
     */
    Integer iidpos;

    public ItemService(){
        iidpos = 0;
    }

    public ItemService(Dashboard aDash){
        iidpos = 0;
        dashobjec = aDash;
    }

    /**
     * Downloads every item and upserts it by iid. On web service versions above 5.2 it then
     * downloads per-area supplier prices and upserts them by area and item. Progress messages go
     * to dashobjec after each stored record.
     */
    @Override
    public void getAllDataFromServer(boolean update) {
        String url = UserInfo.getinstance().getServiceUrl() +
                "/NetHDwebserviceB.exe/soap/INetHDWebServiceB";

        String parameters;
        parameters = "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:NetHDWebServiceBIntf-INetHDwebserviceB\"><soapenv:Header/><soapenv:Body>";
        parameters += "<urn:NHGetAllItems soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><key xsi:type=\"xsd:string\">SERVICE_KEY_PLACEHOLDER</key><DBid xsi:type=\"xsd:string\">"+ UserInfo.getinstance().getDeviceId() + "</DBid><TechnicianUserName xsi:type=\"xsd:string\">" ;
        parameters += UserInfo.getinstance().getUserEncodedName() + "</TechnicianUserName><Password xsi:type=\"xsd:string\">" ;
        parameters += UserInfo.getinstance().getUserEncodedPassword() + "</Password><GetAllData xsi:type=\"xsd:string\">TRUE</GetAllData></urn:NHGetAllItems>";
        parameters += "</soapenv:Body></soapenv:Envelope>";

        // The reply stream is parsed into a Messages object, and the connection is closed before
        // any local write begins.
        Messages serverMessage = userparser.userParser(connection.getInPutStream(url, parameters));
        connection.CloseConnection();
        if (serverMessage.isStatus() && serverMessage.getData() != null
                && !serverMessage.equals("")) {

            String[] tempresult = null;
            if (serverMessage.getData() != null) {
                // The records arrive back to back in one "~"-separated list with no marker between
                // them, so the only record boundary is a fixed count of fields.
                tempresult = Utils.split(serverMessage.getData(), "~");

                if(tempresult!=null){
                    int loadercounter = 0;
                    int maxloadercounter =0;
                    // The progress total is the field count divided by 8. For example, 24 fields
                    // show as "n/3".
                    maxloadercounter = tempresult.length / 8;
                    // Each pass reads one whole record. Every field but the last is read with i++,
                    // and the loop's own i++ steps past the last one. For an 8-field record at
                    // index 0, the reads cover 0 to 7, i is left at 7, and the next pass starts at
                    // 8.
                    for (int i = 0; i < tempresult.length; i++) {
                        Item item = new Item();
                        int recStart = i;
                        // A parse failure is logged and the record is skipped: i moves to the
                        // record's last field so that the loop's own i++ lands on the next record.
                        try {

                            // Field order is iid, generic, note, desc, desc2, desc3, base price,
                            // cost price, and then the mobile scanner flag on versions above 4.4.
                            item.setIid(Integer.parseInt(tempresult[i++]));
                            item.setIgeneric(Integer.parseInt(tempresult[i++]));
                            item.setInote(tempresult[i++]);
                            item.setIdesc(tempresult[i++]);
                            item.setIdesc2(tempresult[i++]);
                            item.setIdesc3(tempresult[i++]);
                            item.setIbaseprice(Float.parseFloat(tempresult[i++]));
                            // newer web services also send the mobile scanner flag
                            if(settingService.getWebService() >4.4)
                            {
                                item.setIcostprice(Float.parseFloat(tempresult[i++]));
                                item.setIShowMobileScanner(Integer.parseInt(tempresult[i]));
                            }
                            else {
                                // On version 4.4 or lower the cost price is the last field, so the
                                // scanner flag keeps whatever value a new Item starts with.
                                item.setIcostprice(Float.parseFloat(tempresult[i]));
                            }
                        } catch (Exception ex) {
                            System.out.println("Exception on Item service getting =====" + ex);
                            i = recStart + (settingService.getWebService() >4.4 ? 8 : 7);
                            continue;
                        }

                       // Records are matched on iid. A new iid is inserted with all ten columns,
                       // and a known one is rewritten through updateItem, which also writes the
                       // scanner flag.
                       if (!isAlreadyExist(item)) {
                            addNewRecordInDB(item);
                        } else {
                            updateItem(item);
                        }
                        // Only records that got past parsing are counted. A skipped record adds
                        // nothing to the shown progress.
                        loadercounter++;
                        String message = "Total Items loaded from server " + loadercounter + "/" + maxloadercounter;
                        if(dashobjec!=null)
                            dashobjec.setLoaderMessage(message);
                    }
                }
            }
        }
        // The supplier-area download reuses the same url and credentials but runs only above
        // version 5.2.
        if(settingService.getWebService() >5.2){
            String aParams = "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:NetHDWebServiceBIntf-INetHDwebserviceB\"><soapenv:Header/><soapenv:Body>";
            aParams += "<urn:NHGetItemSupplierArea soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><key xsi:type=\"xsd:string\">SERVICE_KEY_PLACEHOLDER</key><DBid xsi:type=\"xsd:string\">"+ UserInfo.getinstance().getDeviceId() + "</DBid><TechnicianUserName xsi:type=\"xsd:string\">" ;
            aParams += UserInfo.getinstance().getUserEncodedName() + "</TechnicianUserName><Password xsi:type=\"xsd:string\">" ;
            aParams += UserInfo.getinstance().getUserEncodedPassword() + "</Password><GetAllData xsi:type=\"xsd:string\">true</GetAllData></urn:NHGetItemSupplierArea>";
            aParams += "</soapenv:Body></soapenv:Envelope>";

            Messages areaMessage = userparser.userParser(connection.getInPutStream(url, aParams));
            connection.CloseConnection();
            if(areaMessage.isStatus() && areaMessage.getData()!=null && !areaMessage.equals("")){
                // Four fields per record in this order: item iid, area, price, cost. Price comes
                // before cost here, and the fields are stored as ISCPrice and ISCCost.
                String[] areavals = Utils.split(areaMessage.getData(), "~");
                if(areavals!=null){
                    int loaderCounter = 0;
                    int aMaxloader = areavals.length / 4;
                    for (int i = 0; i < areavals.length; i++) {
                        Item_Area item = new Item_Area();
                        int recStart = i;
                        try {

                            item.setisiid(Integer.parseInt(areavals[i++]));
                            item.setisarea(Integer.parseInt(areavals[i++]));
                            item.setisprice(Float.parseFloat(areavals[i++]));
                            item.setiscost(Float.parseFloat(areavals[i]));
                         } catch (Exception ex) {
                            System.out.println("Exception on Item supplier service getting =====" + ex);
                            // The index jumps to the record's fourth field so the loop's i++ lands
                            // on the next record. For example, a bad record starting at 4 sets i
                            // to 7, and the next pass starts at 8.
                            i = recStart + 3;
                            continue;
                        }

                        // A row with the same area and item keeps its ISCID and only gets new cost
                        // and price. A new row takes its id from getNextFreeAreaID, which reads
                        // the current smallest ISCID, so each id must be fetched just before its
                        // own insert.
                        if (!isItemAreaAlreadyExist(item)) {
                            item.setisid(getNextFreeAreaID());
                            addNewItemAreaRecordInDB(item);
                        } else {
                            updateItemArea(item);
                        }
                        loaderCounter++;
                        String message = "Total Items Supplier records loaded from server " + loaderCounter + "/" + aMaxloader;
                        if(dashobjec!=null)
                            dashobjec.setLoaderMessage(message);

                    }
                }
            }
        }

        // Pauses 200 ms after the download, and an interrupt during the pause is ignored.
        try{
            Thread.sleep(200);
        } catch (Exception ex){

        }
    }

    /**
     * Uploads one scan and then stores it locally with flag 0 in both outcomes. The result is true
     * only when the server accepts it and returns a positive id.
     */
    public boolean updateItemScanToServer(Item_Scans aScan){
        boolean aBoolean = false;

        String url = UserInfo.getinstance().getServiceUrl() +
                "/NetHDwebserviceB.exe/soap/INetHDWebServiceB";

        String aParams = "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:NetHDWebServiceBIntf-INetHDwebserviceB\"><soapenv:Header/><soapenv:Body>";
        // Description and note are HTML-escaped so characters such as &, < and quotes cannot break
        // the XML. String.valueOf turns a null into the text "null". The numeric fields are
        // written as they are.
        aParams += "<urn:NHInsertItemsIssuedDetails soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">\n"+
                "<key xsi:type=\"xsd:string\">SERVICE_KEY_PLACEHOLDER</key>"+
                "<DBid xsi:type=\"xsd:string\">"+ UserInfo.getinstance().getDeviceId() + "</DBid>"+
                "<TechnicianUserName xsi:type=\"xsd:string\">" + UserInfo.getinstance().getUserEncodedName() + "</TechnicianUserName>"+
                "<Password xsi:type=\"xsd:string\">" + UserInfo.getinstance().getUserEncodedPassword() + "</Password>"+
                "<Value xsi:type=\"urn:TNetHDInsertItemsIssuedDetails\" xmlns:urn=\"urn:NetHDWebServiceBIntf\">\n"+
                "<IIDID xsi:type=\"xsd:int\">"+ aScan.getIIDid() + "</IIDID>\n"+
                "<IIDFLID xsi:type=\"xsd:int\">"+ aScan.getIIDFLID() + "</IIDFLID>\n"+
                "<IIDFLSeq xsi:type=\"xsd:int\">"+ aScan.getIIDFLSeq() +"</IIDFLSeq>\n" +
                "<IIDDesc xsi:type=\"xsd:string\">" +  TextUtils.htmlEncode(String.valueOf(aScan.getIIDDesc())) + "</IIDDesc>\n" +
                "<IIDNote xsi:type=\"xsd:string\">" +  TextUtils.htmlEncode(String.valueOf(aScan.getIIDNote()))+ "</IIDNote>\n" +
                "<IIDCount xsi:type=\"xsd:int\">" + aScan.getIIDCount() + "</IIDCount>\n</Value>\n</urn:NHInsertItemsIssuedDetails>";

        aParams += "</soapenv:Body></soapenv:Envelope>";

        Messages messages = userparser.userParser(connection.getInPutStream(url, aParams));

        // Success needs both a true status and an id above zero. A zero or negative id is handled
        // like a failure.
        if(messages.isStatus() && messages.getId()>0){
            System.out.println("Successfully updated Item Issued Details on server");
            aBoolean=true;
            aScan.setflag(0);
            // The server id replaces the local id, so the following existence check and upsert key
            // on the server id.
            aScan.setIIDid((int)messages.getId());
            if (isAlreadyScanExist(aScan)) {
                updateScanItem(aScan);
            } else {
                addNewScanRecordInDB(aScan);
            }
        }else{
            // keep the scan locally under a temporary negative id
            aScan.setflag(0);
            // The new id is one below every stored iidid when the query works, so the existence
            // check that follows normally finds nothing and the scan is inserted.
            aScan.setIIDid(getNextFreeScanID());
            if (isAlreadyScanExist(aScan)) {
                updateScanItem(aScan);
            } else {
                addNewScanRecordInDB(aScan);
            }
        }
        return aBoolean;
    }


    /**
     * Returns one less than the smallest ISCID in ItemSupplierClient. For example, a smallest
     * ISCID of -3 gives -4, and a smallest of 5 gives 4. The result is -1 when the table is empty
     * or any step throws, because exceptions are swallowed.
     */
    private Integer getNextFreeAreaID(){
        Integer i =-1;
        try{
            db.open();
            int j;
            String q = "select ISCID from ItemSupplierClient order by ISCID asc limit 1";
            Cursor c = db.executeSelect(q);
            if (c.moveToFirst()) {
                j = c.getInt(0);
                i = Integer.valueOf(j).intValue()-1;
            }
            c.close();
            db.close();

        } catch (Exception e){

        }
        return i;
    }

    /**
     * Same rule as getNextFreeAreaID, applied to ItemsIssuedDetails.iidid, but the result is never
     * above -1. The result is -1 when
     * the table is empty or the query fails.
     */
    private Integer getNextFreeScanID(){
        Integer i =-1;
        try{
            db.open();
            int j;
            String q = "select iidid from ItemsIssuedDetails order by iidid asc limit 1";
            Cursor c = db.executeSelect(q);
            if (c.moveToFirst()) {
                j = c.getInt(0);
                // For example, a smallest iidid of -2 gives -3, and a smallest of 7 gives min(7,
                // 0) - 1 = -1.
                i = Math.min(j, 0)-1;
            }
            c.close();
            db.close();

        } catch (Exception e){

        }
        return i;
    }

    /**
     * Returns true when at least one local scan has this fault line id, sequence and exact
     * description. Single quotes are doubled to keep the description inside the SQL literal, and a
     * null description matches the text "null". Any failure yields false.
     */
    public boolean checkIfScanExists(Integer aIIDFLID,Integer aIIDFLSeq,String aDesc){
        Boolean aBoolean= false;

        String q = "select iidid from ItemsIssuedDetails where IIDFLID="+aIIDFLID+" and  IIDFLSeq="+aIIDFLSeq
                + " and  IIDDesc='" + String.valueOf(aDesc).replace("'", "''") + "'";
        try{
            db.open();
            Cursor c = db.executeSelect(q);
            if (c.moveToFirst()) {
                aBoolean=true;
            }
            c.close();
            db.close();


        } catch (Exception e){

        }
        return aBoolean;
    }

    /**
     * Downloads the scans of one fault line, identified by FLid and FLseq, and upserts each by
     * iidid with flag 0.
     */
    public void getItemScansFromServer(Integer aIIDFLID,Integer aIIDFLSeq){
        String url = UserInfo.getinstance().getServiceUrl() +
                "/NetHDwebserviceB.exe/soap/INetHDWebServiceB";

        String aParams = "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:NetHDWebServiceBIntf-INetHDwebserviceB\"><soapenv:Header/><soapenv:Body>";
        aParams += "<urn:NHGetItemsIssuedDetails soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><key xsi:type=\"xsd:string\">SERVICE_KEY_PLACEHOLDER</key><DBid xsi:type=\"xsd:string\">"+ UserInfo.getinstance().getDeviceId() + "</DBid><TechnicianUserName xsi:type=\"xsd:string\">" ;
        aParams += UserInfo.getinstance().getUserEncodedName() + "</TechnicianUserName><Password xsi:type=\"xsd:string\">" ;
        aParams += UserInfo.getinstance().getUserEncodedPassword() + "</Password><FLid xsi:type=\"xsd:integer\">"+aIIDFLID+"</FLid><FLseq xsi:type=\"xsd:integer\">"+aIIDFLSeq+"</FLseq></urn:NHGetItemsIssuedDetails>";
        aParams += "</soapenv:Body></soapenv:Envelope>";

        Messages aMessage = userparser.userParser(connection.getInPutStream(url, aParams));
        connection.CloseConnection();
        if(aMessage.isStatus() && aMessage.getData()!=null && !aMessage.equals("")){
            String[] areavals = Utils.split(aMessage.getData(), "~");
            if(areavals!=null){
                int loaderCounter=0;
                // The progress total divides by the record width for the version: 8 above 6.1,
                // otherwise 6. For example, 16 fields on version 6.2 show as "n/2".
                int maxloader = (settingService.getWebService() >6.1 ? areavals.length / 8 : areavals.length / 6);
                for (int i = 0; i < areavals.length; i++) {
                    Item_Scans item = new Item_Scans();
                    int recStart = i;
                    try {

                        // Field order is iidid, FLID, FLSeq, desc, unum, date complete, and then
                        // the note and count above version 6.1.
                        item.setIIDid(Integer.parseInt(areavals[i++]));
                        item.setIIDFLID(Integer.parseInt(areavals[i++]));
                        item.setIIDFLSeq(Integer.parseInt(areavals[i++]));
                        item.setIIDDesc(areavals[i++]);
                        item.setIIDUnum(Integer.parseInt(areavals[i++]));
                        // newer web services also send the note and the count
                        if(settingService.getWebService() >6.1)
                        {
                            item.setIIDDateComplete(areavals[i++]);
                            item.setIIDNote(areavals[i++]);
                            item.setIIDCount(Integer.parseInt(areavals[i]));
                        }
                        else {
                            // On version 6.1 or lower the completion date is the last field, and
                            // the note and count keep Item_Scans' initial values.
                            item.setIIDDateComplete(areavals[i]);
                        }
                        // Flag 0 marks the row as matching the server, the same state
                        // updateItemScanToServer leaves after an upload.
                        item.setflag(0);
                    } catch (Exception ex) {
                        System.out.println("Exception on Item service getting =====" + ex);
                        // The index moves to the record's last field, recStart + 7 for 8 fields or
                        // recStart + 5 for 6. The loop's i++ then reaches the next record.
                        i = recStart + (settingService.getWebService() >6.1 ? 7 : 5);
                        continue;
                    }

                    // Existing rows are rewritten by updateScanItem, which leaves FLID, FLSeq and
                    // the completion date as stored.
                    if (!isAlreadyScanExist(item)) {
                        addNewScanRecordInDB(item);
                    } else {
                        updateScanItem(item);
                    }
                    loaderCounter++;
                    String message = "Total Item Scans loaded from server " + loaderCounter + "/" + maxloader;
                    if(dashobjec!=null)
                        dashobjec.setLoaderMessage(message);
                }
            }
        }
        try{
            Thread.sleep(200);
        } catch (Exception ex){

        }
    }


    /**
     * Empties the item table. Returns true only if the delete returns without an exception, and
     * the finally block closes db on failure too.
     */
    public boolean deleteAllFromItem() {
        boolean result = false;
        try {
            db.open();
            db.deleteAllFromTable("item");
            db.close();
            result = true;
        } catch (Exception ex) {
            result = false;
        } finally {
            db.close();
        }
        return result;
    }

    /**
     * Empties ItemsIssuedDetails, including scans kept under negative ids after a failed upload,
     * with the same result and closing rules as deleteAllFromItem.
     */
    public boolean deleteAllFromItemDetails() {
        boolean result = false;
        try {
            db.open();
            db.deleteAllFromTable("ItemsIssuedDetails");
            db.close();
            result = true;
        } catch (Exception ex) {
            result = false;
        } finally {
            db.close();
        }
        return result;
    }

    /**
     * Updates the row matching the local id column, not iid. It leaves iid and IShowMobileScanner
     * unchanged. Each value is bound as a string, so a null field becomes "null".
     */
    public boolean updateItemByid(Item item) {
        boolean result = false;
        String query = "UPDATE item set igeneric=?, inote = ? ,idesc = ?, idesc2 =?,idesc3 = ?,ibaseprice = ? , icostprice = ?, flag = ? "
               + "WHERE id = ?";
        String[] insertDetails = {
                "" + item.getIgeneric(),
                "" +item.getInote() ,
                ""+item.getIdesc(),
                ""+item.getIdesc2(),
                "" + item.getIdesc3(),
                ""+item.getIbaseprice(),
                ""+item.getIcostprice(),
                "" + item.getFlag(),
                "" +item.getId()};

        result = updateItemByQuery(query, insertDetails);
        return result;
    }

    /**
     * Updates the row matching iid, the key the item download uses. It also writes the mobile
     * scanner flag, and nothing changes if no row has that iid.
     */
    public boolean updateItem(Item item) {
        boolean result = false;
        String query = "UPDATE item set igeneric=?, inote = ? ,idesc = ?, idesc2 =?,idesc3 = ? , ibaseprice = ?, icostprice = ? , flag = ?,IShowMobileScanner=? "
                + "WHERE iid = ?";
        String[] insertDetails = {
                "" + item.getIgeneric(),
                "" +item.getInote() ,
                ""+item.getIdesc(),
                ""+item.getIdesc2(),
                "" + item.getIdesc3(),
                ""+item.getIbaseprice(),
                ""+item.getIcostprice(),
                "" + item.getFlag(),
                "" + item.getIShowMobileScanner(),
                "" +item.getIid()};

        result = updateItemByQuery(query, insertDetails);
        return result;
    }

    /**
     * Sets cost and price on the row matching both area and item iid. ISCID is left as it is.
     */
    public boolean updateItemArea(Item_Area areaitem) {
        boolean result = false;
        String query = "UPDATE ItemSupplierClient set ISCCost=?, ISCPrice = ?  "
                + "WHERE ISCArea = ? and ISCIID= ? ";
        String[] insertDetails = {
                "" + areaitem.getiscost(),
                "" +areaitem.getisprice() ,
                ""+areaitem.getisarea(),
                ""+areaitem.getisiid()};

        result = updateItemByQuery(query, insertDetails);
        return result;
    }

    /**
     * Rewrites unum, description, note, flag and count of the scan with this iidid.
     */
    public boolean updateScanItem(Item_Scans item) {
        boolean result = false;
        String query = "UPDATE ItemsIssuedDetails set IIDUnum=?, IIDDesc = ? ,IIDNote = ?, flag =?,IIDCount = ? "
                + "WHERE iidid = ?";
        String[] insertDetails = {
                "" + item.getIIDUnum(),
                "" +item.getIIDDesc() ,
                ""+item.getIIDNote(),
                ""+item.getflag(),
                ""+item.getIIDCount(),
                "" +item.getIIDid()};

        result = updateItemByQuery(query, insertDetails);
        return result;
    }

    /**
     * Shared by the four update methods, running the UPDATE through executeInsert with bound
     * values. True means only that no exception was thrown, not that a row matched, so the
     * download paths check existence first.
     */
    private boolean updateItemByQuery(String query, String[] values) {
        boolean result = false;
        try {
            db.open();
            db.executeInsert(query, values);
            db.close();
            result = true;
        } catch (Exception ex) {
            result = false;
        } finally {
            db.close();
        }
        return result;
    }


    /**
     * Checks whether a supplier row exists for this area and item. Both keys are integers
     * concatenated into the SQL. The result is false when no row matches or the query fails.
     */
    public boolean isItemAreaAlreadyExist(Item_Area area) {
        String query = "SELECT * FROM ItemSupplierClient where ISCArea =" + area.getisarea()+ " and ISCIID ="+area.getisiid();
        Cursor cursor;
        boolean isalreadyExist = false;
        try {
            db.open();
            cursor = db.executeSelect(query);
            if (cursor.moveToFirst()) {
                isalreadyExist = true;
            }
            cursor.close();
            db.close();
        } catch (Exception ex) {
        } finally {
            db.close();
        }
        return isalreadyExist;
    }

    /**
     * Checks whether any local item has this iid, returning false when none matches or the query
     * fails.
     */
    public boolean isAlreadyExist(Item item) {
        String query = "SELECT * FROM item where iid =" + item.getIid();
        Cursor cursor;
        boolean isalreadyExist = false;
        try {
            db.open();
            cursor = db.executeSelect(query);
            if (cursor.moveToFirst()) {
                isalreadyExist = true;
            }
            cursor.close();
            db.close();
        } catch (Exception ex) {
        } finally {
            db.close();
        }
        return isalreadyExist;
    }

    /**
     * Checks whether any local scan has this iidid, returning false when none matches or the query
     * fails.
     */
    public boolean isAlreadyScanExist(Item_Scans item) {
        String query = "SELECT * FROM ItemsIssuedDetails where iidid=" + item.getIIDid();
        Cursor cursor;
        boolean isalreadyExist = false;
        try {
            db.open();
            cursor = db.executeSelect(query);
            if (cursor.moveToFirst()) {
                isalreadyExist = true;
            }
            cursor.close();
            db.close();
        } catch (Exception ex) {
        } finally {
            db.close();
        }
        return isalreadyExist;
    }


    /**
     * Returns true if the item table has at least one row, and false if it is empty or the query
     * fails.
     */
    @Override
    public boolean isAnyExist() {
        String query = "SELECT * FROM item";
        Cursor cursor;
        boolean isalreadyExist = false;
        try {
            db.open();
            cursor = db.executeSelect(query);
            if (cursor.moveToFirst()) {
                isalreadyExist = true;
            }
            cursor.close();
            db.close();
        } catch (Exception ex) {
        } finally {
            db.close();
        }
        return isalreadyExist;
    }

    /**
     * Inserts one supplier row with its columns in the order ISCID, area, item iid, cost, price.
     * The caller sets ISCID beforehand.
     */
    public void addNewItemAreaRecordInDB(Item_Area item) {
        try {
            String[] values = {
                    "" + item.getisid(),
                    "" + item.getisarea(),
                    "" + item.getisiid(),
                    "" + item.getiscost(),
                    "" + item.getisprice()

            };
            db.open();


            db.executeInsert("INSERT INTO ItemSupplierClient" +
                    " (ISCID,ISCArea,ISCIID,ISCCost, ISCPrice) values (?,?,?,?,?)", values);

            db.close();

        } catch (Exception ex) {
            System.out.println(ex.toString());
        } finally {
            db.close();
        }
    }

    /**
     * Inserts one item with its iid, flag and mobile scanner flag. A failure is only printed, and
     * the download still counts the record as loaded.
     */
    public void addNewRecordInDB(Item item) {
        try {
            String[] values = {
                    "" + item.getIid(),
                    "" + item.getIgeneric(),
                    "" +item.getInote() ,
                    ""+item.getIdesc(),
                    ""+item.getIdesc2(),
                    "" + item.getIdesc3(),
                    ""+item.getIbaseprice(),
                    ""+item.getIcostprice(),
                    "" + item.getFlag(),
                    "" + item.getIShowMobileScanner()

            };
            db.open();


                db.executeInsert("INSERT INTO item" +
                        " (iid,igeneric,inote,idesc, idesc2, idesc3, ibaseprice,icostprice,flag,IShowMobileScanner) values (?,?,?,?,?,?,?,?,?,?)", values);

            db.close();

        } catch (Exception ex) {
            System.out.println(ex.toString());
        } finally {
            db.close();
        }
    }

    /**
     * Inserts one scan with the given iidid. The column order here is the order getScans reads
     * back by position.
     */
    public void addNewScanRecordInDB(Item_Scans item) {
        try {
            String[] values = {
                    "" + item.getIIDid(),
                    "" + item.getIIDFLID(),
                    "" + item.getIIDFLSeq(),
                    "" + item.getIIDUnum(),
                    "" + item.getIIDDesc(),
                    "" + item.getIIDDateComplete(),
                    "" + item.getflag(),
                    "" + item.getIIDNote(),
                    "" + item.getIIDCount()

            };
            db.open();


            db.executeInsert("INSERT INTO ItemsIssuedDetails" +
                    " (IIDid,IIDFLID,IIDFLSeq,IIDUnum, IIDDesc, IIDDateComplete,flag,IIDNote,IIDCount) values (?,?,?,?,?,?,?,?,?)", values);

            db.close();

        } catch (Exception ex) {
            System.out.println(ex.toString());
        } finally {
            db.close();
        }
    }

    public void UpdateNewRecordInDB(FaultTicket fault) {
    }

    @Override
    public void addToServer(Object obj) {
    }

    @Override
    public void updateDataToServer(Object object) {

    }



    /**
     * Returns the items whose flag is 1, mapped through getItem.
     */
    public List<Item> getItemToInsertToServer() {
        List<Item> items = new ArrayList<Item>();

        String query = "SELECT * FROM item where flag = 1";

        items = getItem(query);

        return items;
    }

    /**
     * Maps columns by position: 0 is iid, 1 is generic, 2 to 4 are the descriptions, 5 and 6 are
     * base and cost price, 7 is note, 8 is flag and 9 is the scanner flag. If no row matches, a
     * blank Item comes back. If several rows match, the last one wins.
     */
    public Item getItemById(int aid){
        String query = "SELECT * FROM item where Iid = " + aid;
        Cursor cursor;
        Item aAItem = new Item();
        try {
            db.open();
            cursor = db.executeSelect(query);
            if (cursor.moveToFirst()) {
                do {
                    aAItem.setIid(cursor.getInt(0));
                    aAItem.setIgeneric(cursor.getInt(1));
                    aAItem.setInote(cursor.getString(7));
                    aAItem.setIdesc(cursor.getString(2));
                    aAItem.setIdesc2(cursor.getString(3));
                    aAItem.setIdesc3(cursor.getString(4));
                    aAItem.setIbaseprice(cursor.getFloat(5));
                    aAItem.setIcostprice(cursor.getFloat(6));
                    aAItem.setFlag(cursor.getInt(8));
                    aAItem.setIShowMobileScanner(cursor.getInt(9));


                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        } catch (Exception ex) {
            System.out.println("Ticket Service execute Query====" + ex.toString());
        } finally {
            db.close();
        }

        return aAItem;
    }

    /**
     * Filters on the local id column, not on iid.
     */
    public List<Item> getItemsByid(int id) {
        List<Item> items = new ArrayList<Item>();

        String query = "SELECT * FROM item where id = " + id;

        items = getItem(query);

        return items;
    }

    /**
     * Matches the description exactly, after doubling single quotes so the text stays one SQL
     * literal.
     */
    public List<Item> getItemsByDesc(String desc) {
        List<Item> items = new ArrayList<Item>();

        String query = "SELECT * FROM item where idesc = '" + String.valueOf(desc).replace("'", "''")+"'";

        items = getItem(query);

        return items;
    }

    /**
     * Returns column 0 of the first item whose description matches exactly. The result is 1 when
     * no item matches and 0 when the query throws.
     */
    public int getIDByDesc(String desc) {
        Integer aID=1;

        String query = "SELECT * FROM item where idesc = '" + String.valueOf(desc).replace("'", "''")+"'";

        Cursor c;
        try {
            db.open();
            c = db.executeSelect(query);
            if (c.moveToFirst()) {

                aID=c.getInt(0);
            }
            c.close();
            db.close();
        } catch(Exception e){
            aID=0;
        }
        return aID;
    }

    /**
     * Returns the description of the item with this iid, or an empty string when none matches or
     * the query fails.
     */
    public String getDescByID(Integer id) {
        String desc="";

        String query = "SELECT idesc FROM item where iid = " + id;

        Cursor c;
        try {
            db.open();
            c = db.executeSelect(query);
            if (c.moveToFirst()) {

                desc=c.getString(0);
            }
            c.close();
            db.close();
        } catch(Exception e){
        }
        return desc;
    }

    /**
     * Adds four columns after the item's own ten: cost and price for arealevel (10, 11), then cost
     * and price for area 0 (12, 13). getItem uses these to pick the effective prices.
     */
    public List<Item> getItems(int arealevel) {
        List<Item> items = new ArrayList<Item>();

        // Each subquery is tied to the outer row by ISCIID = iid. A missing supplier row yields
        // NULL in that column.
        String query = "SELECT *,(select iscCost from ItemSupplierClient where ISCIID=iid and ISCArea="+arealevel+") as OiscCost,(select iscPrice from ItemSupplierClient where ISCIID=iid and ISCArea="+arealevel+") as OiscPrice,(select iscCost from ItemSupplierClient where ISCIID=iid and ISCArea="+0+") as iscCost,(select iscPrice from ItemSupplierClient where ISCIID=iid and ISCArea="+0+") as iscPrice FROM item ";

        items = getItem(query);

        return items;
    }

    /**
     * Works like getItems but puts the stock quantity for aLocation in column 10, which moves the
     * four price columns to 11 through 14.
     */
    public List<Item> getItemsFromLocation(int aLocation, int arealevel) {
        List<Item> items = new ArrayList<Item>();

        String query = "SELECT *,(select slqtyinstock from stock where slid=iid and sllocation="+aLocation+"),(select iscCost from ItemSupplierClient where ISCIID=iid and ISCArea="+arealevel+") as OiscCost,(select iscPrice from ItemSupplierClient where ISCIID=iid and ISCArea="+arealevel+") as OiscPrice,(select iscCost from ItemSupplierClient where ISCIID=iid and ISCArea="+0+") as iscCost,(select iscPrice from ItemSupplierClient where ISCIID=iid and ISCArea="+0+") as iscPrice FROM item ";

        items = getItemWithStock(query);

        return items;
    }

    /**
     * Maps the rows of a query that returns the ten item columns followed by the four area price
     * columns from getItems. The same positional layout as getItemById is used.
     */
    private List<Item> getItem(String query) {
        List<Item> items = new ArrayList<Item>();

        Cursor cursor;
        try {
            db.open();
            cursor = db.executeSelect(query);
            if (cursor.moveToFirst()) {
                do {
                    Item item = new Item();
                    item.setIid(cursor.getInt(iidpos));
                    item.setIgeneric(cursor.getInt(1));
                    item.setInote(cursor.getString(7));
                    item.setIdesc(cursor.getString(2));
                    item.setIdesc2(cursor.getString(3));
                    item.setIdesc3(cursor.getString(4));
                    item.setIbaseprice(cursor.getFloat(5));
                    item.setIcostprice(cursor.getFloat(6));
                    item.setFlag(cursor.getInt(8));
                    item.setIShowMobileScanner(cursor.getInt(9));

                    // area specific prices win over the default area prices
                    if(!cursor.isNull(10) && cursor.getFloat(10)>0){
                        item.setIcostprice(cursor.getFloat(10));
                    } else {
                        if(!cursor.isNull(12) && cursor.getFloat(12)>0)
                            item.setIcostprice(cursor.getFloat(12));
                    }

                    // A positive area price wins, then a positive area-0 price, else the item's
                    // own price stays. For example, with ibaseprice 5.0, no row for the area and
                    // 4.0 for area 0, the price becomes 4.0. A zero or NULL price never replaces a
                    // value.
                    if(!cursor.isNull(11) && cursor.getFloat(11)>0){
                        item.setIbaseprice(cursor.getFloat(11));
                    } else {
                        if(!cursor.isNull(13) && cursor.getFloat(13)>0)
                            item.setIbaseprice(cursor.getFloat(13));
                    }
                    items.add(item);
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        } catch (Exception ex) {
            System.out.println("Ticket Service execute Query====" + ex.toString());
        } finally {
            db.close();
        }

        return items;
    }

    /**
     * Same mapping as getItem, with column 10 read as stock and each price column shifted one to
     * the right.
     */
    private List<Item> getItemWithStock(String query) {
        List<Item> items = new ArrayList<Item>();

        Cursor cursor;
        try {
            db.open();
            cursor = db.executeSelect(query);
            if (cursor.moveToFirst()) {
                do {
                    Item item = new Item();
                    item.setIid(cursor.getInt(iidpos));
                    item.setIgeneric(cursor.getInt(1));
                    item.setInote(cursor.getString(7));
                    item.setIdesc(cursor.getString(2));
                    item.setIdesc2(cursor.getString(3));
                    item.setIdesc3(cursor.getString(4));
                    item.setIbaseprice(cursor.getFloat(5));
                    item.setIcostprice(cursor.getFloat(6));
                    item.setFlag(cursor.getInt(8));
                    item.setIShowMobileScanner(cursor.getInt(9));
                    // Stock in hand at the location, taken from the stock subquery in
                    // getItemsFromLocation.
                    item.setSlqtyinstock(cursor.getInt(10));

                    if(!cursor.isNull(11) && cursor.getFloat(11)>0){
                        item.setIcostprice(cursor.getFloat(11));
                    } else {
                        if(!cursor.isNull(13) && cursor.getFloat(13)>0)
                            item.setIcostprice(cursor.getFloat(13));
                    }

                    if(!cursor.isNull(12) && cursor.getFloat(12)>0){
                        item.setIbaseprice(cursor.getFloat(12));
                    } else {
                        if(!cursor.isNull(14) && cursor.getFloat(14)>0)
                            item.setIbaseprice(cursor.getFloat(14));
                    }
                    items.add(item);
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        } catch (Exception ex) {
            System.out.println("Ticket Service execute Query====" + ex.toString());
        } finally {
            db.close();
        }

        return items;
    }

    /**
     * Returns the item with the highest local id, read through getLastInsertedItems.
     */
    public Item getLastInsertedTicket() {
        Item item = new Item();

        String query = "SELECT * from item order by id desc limit 1";

        item = getLastInsertedItems(query);

        return item;
    }

    private Item getLastInsertedItems(String query) {
        Item item = new Item();

        Cursor cursor;
        try {
            db.open();
            cursor = db.executeSelect(query);
            // Reads the columns in the same order as getItem, but leaves flag and scanner
            // flag unset.
            if (cursor.moveToFirst()) {
                do {
                    item.setIid(cursor.getInt(0));
                    item.setIgeneric(cursor.getInt(1));
                    item.setInote(cursor.getString(7));
                    item.setIdesc(cursor.getString(2));
                    item.setIdesc2(cursor.getString(3));
                    item.setIdesc3(cursor.getString(4));
                    item.setIbaseprice(cursor.getFloat(5));
                    item.setIcostprice(cursor.getFloat(6));

                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        } catch (Exception ex) {
            System.out.println("Ticket Service execute Query====" + ex.toString());
        } finally {
            db.close();
        }

        return item;
    }

    /**
     * Returns every local scan of one fault line. The column positions follow the insert order
     * used in addNewScanRecordInDB.
     */
    public List<Item_Scans> getScans(Integer aIIDFLID,Integer aIIDFLSeq) {
        List<Item_Scans> items = new ArrayList<Item_Scans>();

        String query = "select * from ItemsIssuedDetails where IIDFLID="+aIIDFLID+" and IIDFLSeq="+aIIDFLSeq;

        Cursor cursor;
        try {
            db.open();
            cursor = db.executeSelect(query);
            if (cursor.moveToFirst()) {
                do {
                    Item_Scans item = new Item_Scans();
                    item.setIIDid(cursor.getInt(0));
                    item.setIIDFLID(cursor.getInt(1));
                    item.setIIDFLSeq(cursor.getInt(2));
                    item.setIIDUnum(cursor.getInt(3));
                    item.setIIDDesc(cursor.getString(4));
                    item.setIIDDateComplete(cursor.getString(5));
                    item.setflag(cursor.getInt(6));
                    item.setIIDNote(cursor.getString(7));
                    item.setIIDCount(cursor.getInt(8));


                    items.add(item);
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        } catch (Exception ex) {
            System.out.println("Ticket Service execute Query====" + ex.toString());
        } finally {
            db.close();
        }

        return items;
    }


    /**
     * Returns the quantity still to issue for a fault line: its order quantity minus the sum of
     * IIDCount over its scans. Each query opens and closes db on its own.
     */
    public Integer getQuantityForIID(Integer aIIDFLID,Integer aIIDFLSeq) {
        Integer aStock=0;
        int issued=0;
        int tobeissued=0;
        String query = "select sum(IIDCount) as count from ItemsIssuedDetails where  IIDFLID="+aIIDFLID+" and IIDFLSeq="+aIIDFLSeq;

        Cursor cursor;
        try {
            db.open();
            cursor = db.executeSelect(query);
            if (cursor.moveToFirst()) {
                issued =cursor.getInt(0) ;

            }
            cursor.close();
            db.close();
        } catch (Exception ex) {
            System.out.println("Ticket Service execute Query====" + ex.toString());
        } finally {
            db.close();
        }

        // If fault_item has no row for this line, tobeissued stays 0 and the result is the
        // negative of the issued count.
        query = "select Florderqty from fault_item where flid="+aIIDFLID+" and flseq="+aIIDFLSeq;


        try {
            db.open();
            cursor = db.executeSelect(query);
            if (cursor.moveToFirst()) {
                tobeissued =cursor.getInt(0) ;

            }
            cursor.close();
            db.close();
        } catch (Exception ex) {
            System.out.println("Ticket Service execute Query====" + ex.toString());
        } finally {
            db.close();
        }

        // For example, an order quantity of 10 with scans counting 3 and 4 leaves 10 - 7 = 3.
        aStock=tobeissued-issued;

        return aStock;
    }
}
