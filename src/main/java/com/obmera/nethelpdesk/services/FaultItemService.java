/*
 * Keeps the local fault_item table and a SOAP web service in step for fault items, keyed locally
 * by the pair flid and flseq. Downloads split a "~"-separated reply into twelve-field records and
 * upsert each one through isAlreadyExist, addNewRecordInDB and updateFaultItem, optionally
 * reporting progress to a Dashboard. Uploads send one item through NHAddFaultItem. A failed send
 * stores the item with flag 1, and update() later resends every row whose flag is above 0,
 * clearing the flag by row id once the server answers with a positive id. Every database method
 * here opens the shared db, does its work and closes it again in finally, so an exception never
 * leaves it open.
 */
package com.obmera.nethelpdesk.services;

import android.database.Cursor;
import android.text.TextUtils;

import com.obmera.nethelpdesk.activities.Dashboard;
import com.obmera.nethelpdesk.model.FaultItem;
import com.obmera.nethelpdesk.model.Messages;
import com.obmera.nethelpdesk.model.UserInfo;
import com.obmera.nethelpdesk.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class FaultItemService implements DataServices {

    /**
     * Set only by the one-argument constructor; while it is null, downloads run without progress
     * messages.
     */
    Dashboard dashboard = null;
    /**
     * Supplies the sync settings and the id lists that getAllDataFromServer writes into its
     * request.
     */
    SettingService settingService = new SettingService();

    /**
     * Builds a service with no dashboard, for callers that show no download progress.
     */
    public FaultItemService() {
    }

    /**
     * Builds a service that reports download progress to this dashboard through setLoaderMessage.
     */
    public FaultItemService(Dashboard dashboard) {
        this.dashboard = dashboard;
    }

    /**
     * Reports whether fault_item holds at least one row, since moveToFirst is true only when the
     * cursor has a row. Any exception leaves the answer false, so a failed read looks the same as
     * an empty table.
     */
    @Override
    public boolean isAnyExist() {
        boolean isExist = false;
        try {
            db.open();
            Cursor cursor = db.executeSelect("SELECT * FROM fault_item");
            isExist = cursor.moveToFirst();
            cursor.close();
            db.close();
        } catch (Exception ex) {
        } finally {
            db.close();
        }

        return isExist;
    }

    /**
     * Returns the rows that match both flid and flseq, mapped by getFaultItemByQuery; an empty
     * list comes back when nothing matches or the query fails.
     */
    public List<FaultItem> getMyFaultItemByIdAndSeq(int seq, int id) {
        String Query = "SELECT * FROM fault_item where flid = " + id + " and flseq=" + seq + "";
        return getFaultItemByQuery(Query);
    }

    /**
     * Returns every row of one fault by flid, mapped by getFaultItemByQuery.
     */
    public List<FaultItem> getMyFaultItemById(int id) {
        String Query = "SELECT * FROM fault_item where flid = " + id+"";
        return getFaultItemByQuery(Query);
    }

    /**
     * Runs a one-column query, so the returned item holds the highest id in its flid field and
     * defaults elsewhere, as getLastInsertedFaultItems explains; with an empty table it is a blank
     * FaultItem.
     */
    public FaultItem getLastInsertedFaultItems() {
        String Query = "select id from fault_item order by id desc limit 1";

        return getLastInsertedFaultItems(Query);
    }

    /**
     * Full-row variant: the newest row by id, mapped column by column by
     * getLastInsertedFaultItems.
     */
    public FaultItem getLastInsertedFaultItem() {
        String Query = "SELECT * from fault_item order by id desc limit 1";

        return getLastInsertedFaultItems(Query);
    }

    /**
     * Like getLastInsertedFaultItems(), this reads one column, so the largest flseq over the whole
     * table arrives in the item's flid field, not in its flseq.
     */
    public FaultItem getNextSeqRecord() {
        String Query = "select flseq from fault_item order by flseq desc limit 1";

        return getLastInsertedFaultItems(Query);
    }

    /**
     * Selects by the faultid column and returns the last matching row, or a blank FaultItem when
     * none matches.
     */
    public FaultItem getFaultByID(int faultid) {
        String Query = "select * from fault_item where faultid= " + faultid;

        return getLastInsertedFaultItems(Query);
    }

    /**
     * Gives the sequence number for the next item of one fault, the highest flseq for that flid
     * plus one. With rows at flseq 1, 2 and 5 for flid 40 it returns 6, with no rows it stays 1,
     * and any exception returns 0.
     */
    public Integer getNextSeq(int flid) {
        Integer nextseq = 1;

        String Query = "SELECT flseq FROM fault_item where flid = " + flid + " order by flseq desc limit 1";

        try {
            db.open();
            Cursor cursor = db.executeSelect(Query);

            if (cursor.moveToFirst()) {

                nextseq = cursor.getInt(0) + 1;

            }
            cursor.close();
            db.close();

        } catch (Exception ex) {
            nextseq = 0;
        } finally {
            db.close();
        }

        return nextseq;
    }

    /**
     * Empties fault_item through the db helper and returns false only when that raises an
     * exception.
     */
    public boolean deleteAllFromFaultItem() {
        try {
            db.open();
            db.deleteAllFromTable("fault_item");

            db.close();
        } catch (Exception ex) {
            return false;
        } finally {
            db.close();
        }
        return true;
    }

    @Override
    public void addToServer(Object object) {
    }

    @Override
    public void updateDataToServer(Object object) {
    }

    /**
     * Posts one item to NHAddFaultItem and then saves it locally whatever the reply is. The
     * request body has no flseq field, while the local save matches the row by flid and flseq
     * through isAlreadyExist.
     */
    public  void  sendToServer(FaultItem item){
        // The endpoint is the user's configured base URL plus a fixed SOAP path, and every request
        // in this class uses it.
        String Url = UserInfo.getinstance().getServiceUrl() + "/NetHDwebserviceB.exe/soap/INetHDWebServiceB";
        // Notes go through TextUtils.htmlEncode so characters such as < and & cannot break the
        // XML, and String.valueOf turns a null note into the text null first. Numbers use Java's
        // default formatting, so a float price of 12.5 is written as 12.5.
        String XMlHttp = "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:NetHDWebServiceBIntf-INetHDwebserviceB\">"
                + "<soapenv:Header/>"
                + "<soapenv:Body>"
                + "<urn:NHAddFaultItem soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">\n"
                + "<key xsi:type=\"xsd:string\">YOUR_SERVICE_KEY</key>"
                + "<DBid xsi:type=\"xsd:string\">" + UserInfo.getinstance().getDeviceId() + "</DBid>"
                + "<TechnicianUserName xsi:type=\"xsd:string\">" + UserInfo.getinstance().getUserEncodedName() + "</TechnicianUserName>"
                + "<Password xsi:type=\"xsd:string\">" + UserInfo.getinstance().getUserEncodedPassword() + "</Password>"
                + "<Value xsi:type=\"urn:TNetHDInsertAction\" xmlns:urn=\"urn:NetHDWebServiceBIntf\">\n"
                + "<flid xsi:type=\"xsd:int\">" + item.getFlid() + "</flid>\n"
                + "<flitem xsi:type=\"xsd:int\">" + item.getFlitem() + "</flitem>\n"
                + "<FLorderqty xsi:type=\"xsd:int\">" + item.getFlorderqty() + "</FLorderqty>\n"
                + "<FLshippedqty xsi:type=\"xsd:int\">" + item.getFlshippedqty() + "</FLshippedqty>\n"
                + "<FLCostPrice xsi:type=\"xsd:double\">" + item.getFlcostprice() + "</FLCostPrice>\n"
                + "<FLSellingPrice xsi:type=\"xsd:double\">" + item.getFlsellingprice() + "</FLSellingPrice>\n"
                + "<FLNote xsi:type=\"xsd:string\">" + TextUtils.htmlEncode(String.valueOf(item.getFlnote())) + "</FLNote>\n"
                + "<FLNote2 xsi:type=\"xsd:string\">" + TextUtils.htmlEncode(String.valueOf(item.getFlnote2())) + "</FLNote2>\n"
                + "<FLdevice xsi:type=\"xsd:int\">" + item.getFldevice() + "</FLdevice>\n"
                + "<FLdevicesite xsi:type=\"xsd:int\">" + item.getFldevicesite() + "</FLdevicesite>\n"
                + "<FLwarrantyreported xsi:type=\"xsd:int\">" + item.getFlwarrantyreported() + "</FLwarrantyreported>\n"
                + "<Flitemlocation xsi:type=\"xsd:int\">" + item.getFlItemLocation() + "</Flitemlocation>\n"

                + "</Value>\n"
                + "</urn:NHAddFaultItem>"
                + "</soapenv:Body>"
                + "</soapenv:Envelope>";

        // The reply is parsed into a Messages object, and the send counts as a success only with
        // status true and a positive id.
        Messages json = userparser.userParser(connection.getInPutStream(Url, XMlHttp));

        // On success the item keeps its own flag. The upsert goes through isAlreadyExist, so
        // sending the same item twice updates its one row instead of adding a second.
        if (json.isStatus() && json.getId() > 0) {
            if (!isAlreadyExist(item)) {
                addNewRecordInDB(item);
            } else {
                updateFaultItem(item);
            }
        } else {
            //insert locally with flag =1 for send to server later
            item.setFlag(1);
            // With flag 1 the row is picked up by update(), which resends every row whose flag is
            // above 0.
            if (!isAlreadyExist(item)) {
                addNewRecordInDB(item);
            } else {
                updateFaultItem(item);
            }
        }
    }

    /**
     * Downloads fault items and upserts them locally. isAllData only chooses whether the
     * GetAllData text sent to the server is TRUE or FALSE.
     */
    @Override
    public void getAllDataFromServer(boolean isAllData) {
        String Url = UserInfo.getinstance().getServiceUrl() + "/NetHDwebserviceB.exe/soap/INetHDWebServiceB";
        String AllData;
        if (isAllData) {
            AllData = "TRUE";
        } else {
            AllData = "FALSE";
        }
        String downloadedstr = "";
        String getSTR = "";
        String getOnlyActive = "0";
        // When the AllTicketsData setting is 0, downloadedstr and GetStr come from
        // getNotMissingIDs and getMissingIDs with the arguments shown. GetOnlyActive then follows
        // SyncMyTickets: 1 gives 3, 2 gives 2 and anything else gives 1. Otherwise both strings
        // stay empty and GetOnlyActive is 0.
        if (this.settingService.getSetting().getAllTicketsData() == 0) {
            downloadedstr = this.settingService.getNotMissingIDs("flid", "fault_item", "faultid", "faultid");
            getSTR = this.settingService.getMissingIDs("flid", "fault_item", "faultid", "faultid");
            if (this.settingService.getSetting().getSyncMyTickets() == 1) {
                getOnlyActive = String.valueOf(3);
            } else if (this.settingService.getSetting().getSyncMyTickets() == 2) {
                getOnlyActive = String.valueOf(2);
            } else {
                getOnlyActive = String.valueOf(1);
            }
        }
        // GetOne is 0 here; getItemsFromServer calls the same operation with a ticket id in
        // GetOne.
        String XMlHttp = "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:NetHDWebServiceBIntf-INetHDwebserviceB\">"
                + "<soapenv:Header/>"
                + "<soapenv:Body>"
                + "<urn:NHGetAllFaultItems soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><key xsi:type=\"xsd:string\">YOUR_SERVICE_KEY</key><DBid xsi:type=\"xsd:string\">" + UserInfo.getinstance().getDeviceId() + "</DBid><TechnicianUserName xsi:type=\"xsd:string\">" + UserInfo.getinstance().getUserEncodedName() + "</TechnicianUserName><Password xsi:type=\"xsd:string\">" + UserInfo.getinstance().getUserEncodedPassword() + "</Password><GetAllData xsi:type=\"xsd:string\">" + AllData + "</GetAllData><GetOnlyActive xsi:type=\"xsd:int\">" + getOnlyActive + "</GetOnlyActive><GetStr xsi:type=\"xsd:string\">" + getSTR + "</GetStr><downloadedstr xsi:type=\"xsd:string\">" + downloadedstr + "</downloadedstr><GetOne xsi:type=\"xsd:int\">0</GetOne></urn:NHGetAllFaultItems></soapenv:Body></soapenv:Envelope>";

        // The connection is closed as soon as the reply has been read and parsed, before any local
        // database work.
        Messages json = userparser.userParser(connection
                .getInPutStream(Url, XMlHttp));
        connection.CloseConnection();

        // Nothing is stored unless the reply has status true and non-null data.
        if (json.isStatus() && json.getData() != null && !json.equals("")) {
            // The fields come in a fixed order: flid, flitem, flseq, order qty, shipped qty, cost
            // price, selling price, note, note2, device, device site and the warranty marker.
            String[] lst = Utils.split(json.getData(), "~");

            FaultItem item;

            if (lst != null) {
                // Integer division drops a trailing partial record, so 25 fields give a total of
                // 2.
                int total = lst.length / 12;
                int y = 0;
                // each record is 12 consecutive fields; a bad record is skipped as a whole
                for (int x = 0; x < lst.length; x++) {
                    // On success x stops on the twelfth field, not past it, so the loop's x++
                    // lands on the next record. A record at 0 reads fields 0 to 11 and the next
                    // one starts at 12.
                    item = new FaultItem();
                    int start = x;

                    try {
                        item.setFlid(Integer.parseInt(lst[x++]));
                        item.setFlitem(Integer.parseInt(lst[x++]));
                        item.setFlseq(Integer.parseInt(lst[x++]));
                        item.setFlorderqty(Integer.parseInt(lst[x++]));
                        item.setFlshippedqty(Integer.parseInt(lst[x++]));
                        item.setFlcostprice(Float.parseFloat(lst[x++]));
                        item.setFlsellingprice(Float.parseFloat(lst[x++]));
                        item.setFlnote(lst[x++]);
                        item.setFlnote2(lst[x++]);
                        item.setFldevice(Integer.parseInt(lst[x++]));
                        item.setFldevicesite(Integer.parseInt(lst[x++]));
                        // Only the text F, in any case, means not reported (0); any other value,
                        // including an empty field, counts as 1.
                        if (lst[x].equalsIgnoreCase("F")) {
                            item.setFlwarrantyreported(0);
                        } else {
                            item.setFlwarrantyreported(1);
                        }
                    } catch (Exception ex) {
                        System.out.println("Exception on Ticket service getting =====" + ex);
                        // After a bad field x jumps to start + 11 and the loop's x++ moves it to
                        // start + 12, the next record's first field, which keeps later records
                        // aligned. A record at 12 that fails still resumes at 24, and a trailing
                        // partial record fails on its index and ends the loop.
                        x = start + 11;
                        continue;
                    }

                    // In both branches a record already held under the same flid and flseq is
                    // overwritten with the server's values, and a new one is inserted.
                    if (AllData.equals("TRUE")) {
                        // This runs only for a record that parsed in full.
                        if (!isAlreadyExist(item)) {
                            addNewRecordInDB(item);
                        } else {
                            updateFaultItem(item);
                        }
                    } else {
                        if (!isAlreadyExist(item)) {
                            addNewRecordInDB(item);
                        } else {
                            updateFaultItem(item);
                        }
                    }

                    // y counts only the records that were stored. With 36 fields and a failing
                    // second record, the dashboard shows 1/3 and then 2/3.
                    if (y > total) {
                        y = total - 1;
                    }
                    y += 1;
                    String message = "Total Items Issued loaded from server " + y + "/" + total;

                    // The message is sent only when a dashboard was passed to the constructor.
                    if (dashboard != null) {
                        dashboard.setLoaderMessage(message);
                    }

                }
            }
        }
        // Every call ends with a 200 ms pause, whether or not anything was stored, and an
        // interruption during it is ignored.
        try {
            Thread.sleep(200);
        } catch (Exception ex) {
        }

    }

    /**
     * Fetches the items of one ticket by putting ticketId in GetOne, with GetAllData FALSE,
     * GetOnlyActive 1 and empty id lists. It then parses and upserts the reply with the same
     * twelve-field loop as getAllDataFromServer.
     */
    public void getItemsFromServer(Integer ticketId) {
        String Url = UserInfo.getinstance().getServiceUrl() + "/NetHDwebserviceB.exe/soap/INetHDWebServiceB";
        String XMlHttp = "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:NetHDWebServiceBIntf-INetHDwebserviceB\">"
                + "<soapenv:Header/>"
                + "<soapenv:Body>"
                + "<urn:NHGetAllFaultItems soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><key xsi:type=\"xsd:string\">YOUR_SERVICE_KEY</key><DBid xsi:type=\"xsd:string\">" + UserInfo.getinstance().getDeviceId() + "</DBid><TechnicianUserName xsi:type=\"xsd:string\">" + UserInfo.getinstance().getUserEncodedName() + "</TechnicianUserName><Password xsi:type=\"xsd:string\">" + UserInfo.getinstance().getUserEncodedPassword() + "</Password><GetAllData xsi:type=\"xsd:string\">FALSE</GetAllData><GetOnlyActive xsi:type=\"xsd:int\">1</GetOnlyActive><GetStr xsi:type=\"xsd:string\"></GetStr><downloadedstr xsi:type=\"xsd:string\"></downloadedstr><GetOne xsi:type=\"xsd:int\">" + ticketId + "</GetOne></urn:NHGetAllFaultItems></soapenv:Body></soapenv:Envelope>";

        Messages json = userparser.userParser(connection
                .getInPutStream(Url, XMlHttp));
        connection.CloseConnection();

        if (json.isStatus() && json.getData() != null && !json.equals("")) {
            String[] lst = Utils.split(json.getData(), "~");

            FaultItem item;

            if (lst != null) {
                int total = lst.length / 12;
                int y = 0;
                // each record is 12 consecutive fields; a bad record is skipped as a whole
                for (int x = 0; x < lst.length; x++) {
                    item = new FaultItem();
                    int start = x;

                    try {
                        item.setFlid(Integer.parseInt(lst[x++]));
                        item.setFlitem(Integer.parseInt(lst[x++]));
                        item.setFlseq(Integer.parseInt(lst[x++]));
                        item.setFlorderqty(Integer.parseInt(lst[x++]));
                        item.setFlshippedqty(Integer.parseInt(lst[x++]));
                        item.setFlcostprice(Float.parseFloat(lst[x++]));
                        item.setFlsellingprice(Float.parseFloat(lst[x++]));
                        item.setFlnote(lst[x++]);
                        item.setFlnote2(lst[x++]);
                        item.setFldevice(Integer.parseInt(lst[x++]));
                        item.setFldevicesite(Integer.parseInt(lst[x++]));
                        if (lst[x].equalsIgnoreCase("F")) {
                            item.setFlwarrantyreported(0);
                        } else {
                            item.setFlwarrantyreported(1);
                        }
                    } catch (Exception ex) {
                        System.out.println("Exception on Ticket service getting =====" + ex);
                        // The same skip arithmetic as the full download: x resumes at start + 12,
                        // the first field of the next record.
                        x = start + 11;
                        continue;
                    }

                    // Each fully parsed record is inserted or updated by its flid and flseq.
                    if (!isAlreadyExist(item)) {
                        addNewRecordInDB(item);
                    } else {
                        updateFaultItem(item);
                    }

                    if (y > total) {
                        y = total - 1;
                    }
                    y += 1;
                    String message = "Total Items Issued loaded from server " + y + "/" + total;

                    if (dashboard != null) {
                        dashboard.setLoaderMessage(message);
                    }

                }
            }
        }
        // The same 200 ms pause as the full download, with interruption ignored.
        try {
            Thread.sleep(200);
        } catch (Exception ex) {
        }

    }

    /**
     * Resends one pending item with the same NHAddFaultItem request as sendToServer. Its flag is
     * cleared only on status true with a positive id; otherwise the flag stays and the next
     * update() call sends it again.
     */
    private void updateToServer(FaultItem item) {
        String Url = UserInfo.getinstance().getServiceUrl() + "/NetHDwebserviceB.exe/soap/INetHDWebServiceB";
        String XMlHttp = "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:NetHDWebServiceBIntf-INetHDwebserviceB\">"
                + "<soapenv:Header/>"
                + "<soapenv:Body>"
                + "<urn:NHAddFaultItem soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">\n"
                + "<key xsi:type=\"xsd:string\">YOUR_SERVICE_KEY</key>"
                + "<DBid xsi:type=\"xsd:string\">" + UserInfo.getinstance().getDeviceId() + "</DBid>"
                + "<TechnicianUserName xsi:type=\"xsd:string\">" + UserInfo.getinstance().getUserEncodedName() + "</TechnicianUserName>"
                + "<Password xsi:type=\"xsd:string\">" + UserInfo.getinstance().getUserEncodedPassword() + "</Password>"
                + "<Value xsi:type=\"urn:TNetHDInsertAction\" xmlns:urn=\"urn:NetHDWebServiceBIntf\">\n"
                + "<flid xsi:type=\"xsd:int\">" + item.getFlid() + "</flid>\n"
                + "<flitem xsi:type=\"xsd:int\">" + item.getFlitem() + "</flitem>\n"
                + "<FLorderqty xsi:type=\"xsd:int\">" + item.getFlorderqty() + "</FLorderqty>\n"
                + "<FLshippedqty xsi:type=\"xsd:int\">" + item.getFlshippedqty() + "</FLshippedqty>\n"
                + "<FLCostPrice xsi:type=\"xsd:double\">" + item.getFlcostprice() + "</FLCostPrice>\n"
                + "<FLSellingPrice xsi:type=\"xsd:double\">" + item.getFlsellingprice() + "</FLSellingPrice>\n"
                + "<FLNote xsi:type=\"xsd:string\">" + TextUtils.htmlEncode(String.valueOf(item.getFlnote())) + "</FLNote>\n"
                + "<FLNote2 xsi:type=\"xsd:string\">" + TextUtils.htmlEncode(String.valueOf(item.getFlnote2())) + "</FLNote2>\n"
                + "<FLdevice xsi:type=\"xsd:int\">" + item.getFldevice() + "</FLdevice>\n"
                + "<FLdevicesite xsi:type=\"xsd:int\">" + item.getFldevicesite() + "</FLdevicesite>\n"
                + "<FLwarrantyreported xsi:type=\"xsd:int\">" + item.getFlwarrantyreported() + "</FLwarrantyreported>\n"
                + "<Flitemlocation xsi:type=\"xsd:int\">" + item.getFlItemLocation() + "</Flitemlocation>\n"

                + "</Value>\n"
                + "</urn:NHAddFaultItem>"
                + "</soapenv:Body>"
                + "</soapenv:Envelope>";

        Messages json = userparser.userParser(connection
                .getInPutStream(Url, XMlHttp));
        if (json.isStatus() && json.getId() > 0) {
            System.out.println("Successfully updated Item Issued on server");

            // The flag is cleared by row id, so the item must carry its id, and items from
            // getFaultItemByQuery do, since it reads column 15.
            UpdateNewRecordInDB(item);
        }
    }

    /**
     * Overwrites every field of the row that matches the item's flseq and flid. Those two also
     * appear in the SET list with the same values, so the key stays as it was. True means only
     * that no exception was raised.
     */
    public boolean updateFaultItem(FaultItem item) {

        String Query = "UPDATE fault_item set flid=?, flseq = ? ,flitem = ?, flnote =?,flnote2 = ?,flshippedqty = ? , florderqty = ?, flwarrantyreported =?,flsellingprice = ?,flcostprice = ? , fldevice=?, fldevicesite =?,flag = ?,flitemlocation = ?  where flseq = ?  and flid=?";
        boolean isUpdate = false;
        // The 16 values follow the placeholders in order, and the last two fill the WHERE clause.
        // String concatenation turns a null note into the text null.
        String values[] = {item.getFlid() + "", item.getFlseq() + "", item.getFlitem() + "", item.getFlnote() + "", item.getFlnote2() + "", item.getFlshippedqty() + "", item.getFlorderqty() + "", item.getFlwarrantyreported() + "", item.getFlsellingprice() + "", item.getFlcostprice() + "", item.getFldevice() + "", item.getFldevicesite() + "", item.getFlag() + "", item.getFlItemLocation() + "", item.getFlseq() + "", item.getFlid() + "",};
        try {
            db.open();
            db.executeInsert(Query, values);
            db.close();
            isUpdate = true;
        } catch (Exception ex) {
            isUpdate = false;
        } finally {
            db.close();
        }

        return isUpdate;
    }

    /**
     * The same update keyed by the row id, so flid and flseq can themselves be changed. It passes
     * 15 values, and the last one is the id.
     */
    public boolean updateFaultItemByid(FaultItem item) {

        String Query = "UPDATE fault_item set flid=?, flseq = ? ,flitem = ?, flnote =?,flnote2 = ?,flshippedqty = ? , florderqty = ?, flwarrantyreported =?,flsellingprice = ?,flcostprice = ? , fldevice=?, fldevicesite =?,flag = ?,flitemlocation = ? WHERE id = ?";
        boolean isUpdate = false;
        String values[] = {item.getFlid() + "", item.getFlseq() + "", item.getFlitem() + "", item.getFlnote() + "", item.getFlnote2() + "", item.getFlshippedqty() + "", item.getFlorderqty() + "", item.getFlwarrantyreported() + "", item.getFlsellingprice() + "", item.getFlcostprice() + "", item.getFldevice() + "", item.getFldevicesite() + "", item.getFlag() + "", item.getFlItemLocation() + "", item.getId() + "",};
        try {
            db.open();
            db.executeInsert(Query, values);
            db.close();
            isUpdate = true;
        } catch (Exception ex) {
            isUpdate = false;
        } finally {
            db.close();
        }

        return isUpdate;
    }

    /**
     * Looks for a row with the same flseq and flid, the pair that every upsert here relies on. An
     * exception counts as not existing, so the caller then inserts.
     */
    public boolean isAlreadyExist(FaultItem item) {
        String Query = "SELECT * FROM fault_item where flseq =" + item.getFlseq() + " and flid=" + item.getFlid() + "";
        boolean alreadyExist = false;
        try {
            db.open();
            Cursor cursor = db.executeSelect(Query);

            alreadyExist = ((cursor.moveToFirst() ? true : false));

            cursor.close();
            db.close();
        } catch (Exception ex) {
        } finally {
            db.close();
        }
        return alreadyExist;
    }

    /**
     * Inserts the 14 listed columns in order, without giving the id column. A failure is printed
     * and not rethrown.
     */
    public void addNewRecordInDB(FaultItem faultItem) {

        String Query = "INSERT INTO fault_item (flid, flseq, flitem, flnote,flnote2, flshippedqty,florderqty,flwarrantyreported,flsellingprice,flcostprice,fldevice,fldevicesite,flag,flitemlocation) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        try {
            String values[] = {faultItem.getFlid() + "", faultItem.getFlseq() + "", faultItem.getFlitem() + "", faultItem.getFlnote() + "", faultItem.getFlnote2() + "", faultItem.getFlshippedqty() + "", faultItem.getFlorderqty() + "", faultItem.getFlwarrantyreported() + "", faultItem.getFlsellingprice() + "", faultItem.getFlcostprice() + "", faultItem.getFldevice() + "", faultItem.getFldevicesite() + "", faultItem.getFlag() + "", faultItem.getFlItemLocation() + ""};
            db.open();

            db.executeInsert(Query, values);

            db.close();
        } catch (Exception ex) {
            System.out.println(ex.toString());
        } finally {
            db.close();
        }
    }

    /**
     * Sets flag to 0 for the row whose id matches the item's id and returns true when no exception
     * was raised.
     */
    private boolean UpdateNewRecordInDB(FaultItem item) {
        String Query = "UPDATE fault_item set flag = 0" + " WHERE id =? ";
        boolean isUpdate = false;
        String values[] = {item.getId() + ""};
        try {
            db.open();
            db.executeInsert(Query, values);
            db.close();
            isUpdate = true;
        } catch (Exception ex) {
            isUpdate = false;
        } finally {
            db.close();
        }

        return isUpdate;
    }

    /**
     * Resends every row with flag above 0, one request each through updateToServer, in the order
     * the query returns them; with no such rows nothing is sent.
     */
    public void update() {
        List<FaultItem> items = getAllFaultItemForUpdate();
        for (int i = 0; i < items.size(); i++) {
            updateToServer(items.get(i));
        }
    }

    /**
     * flag > 0 selects every pending row, while getFaultItemToInsertToServer takes only flag
     * exactly 1.
     */
    public List<FaultItem> getAllFaultItemForUpdate() {
        String Query = "SELECT * from fault_item where flag > 0";

        return getFaultItemByQuery(Query);
    }

    /**
     * Selects only rows with flag exactly 1, the value sendToServer stores after a failed send.
     */
    public List<FaultItem> getFaultItemToInsertToServer() {
        String Query = "SELECT * FROM fault_item where flag = 1";

        return getFaultItemByQuery(Query);
    }

    /**
     * This mapping uses the same column positions as getFaultItemByQuery(). Keep each method in
     * step with the column layout its query returns.
     */
    public List<FaultItem> getFaultItem(Integer id) {

        // It maps the same column positions but skips columns 13 and 15, so items from here carry
        // no temp flid and no row id.
        List<FaultItem> faultitem = new ArrayList<FaultItem>();
        FaultItem item1;

        // For an id with no rows, or on any error, the list comes back empty.
        String Query = "SELECT * FROM fault_item WHERE flid = " + id;
        try {

            db.open();
            Cursor cursor = db.executeSelect(Query);
            if (cursor.moveToFirst()) {
                do {
                    item1 = new FaultItem();
                    item1.setFlid(cursor.getInt(1));
                    item1.setFlitem(cursor.getInt(2));
                    item1.setFlseq(cursor.getInt(0));
                    item1.setFlorderqty(cursor.getInt(9));
                    item1.setFlshippedqty(cursor.getInt(5));
                    item1.setFlcostprice(cursor.getFloat(8));
                    item1.setFlsellingprice(cursor.getFloat(7));
                    item1.setFlnote(cursor.getString(3));
                    item1.setFlnote2(cursor.getString(4));
                    item1.setFldevice(cursor.getInt(10));
                    item1.setFldevicesite(cursor.getInt(11));
                    item1.setFlwarrantyreported(cursor.getInt(6));
                    item1.setFlag(cursor.getInt(12));
                    item1.setFlItemLocation(cursor.getInt(17));
                    faultitem.add(item1);
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        } catch (Exception ex) {
            System.out.println("Fault Item Service execute Query====" + ex.toString());
        } finally {
            db.close();
        }

        return faultitem;
    }

    /**
     * Maps each row of a SELECT * on fault_item by position: 0 flseq, 1 flid, 2 flitem, 3 and 4
     * the notes, 5 shipped qty, 6 warranty, 7 selling price, 8 cost price, 9 order qty, 10 device,
     * 11 device site, 12 flag, 13 temp flid, 15 id and 17 item location. Columns 14 and 16 are not
     * read. On an error, the rows mapped before the failure are still returned.
     */
    public List<FaultItem> getFaultItemByQuery(String Query) {

        List<FaultItem> faultitem = new ArrayList<FaultItem>();
        FaultItem item;
        try {

            db.open();
            Cursor cursor = db.executeSelect(Query);
            if (cursor.moveToFirst()) {
                do {
                    item = new FaultItem();
                    item.setFlid(cursor.getInt(1));
                    item.setFlitem(cursor.getInt(2));
                    item.setFlseq(cursor.getInt(0));
                    item.setFlorderqty(cursor.getInt(9));
                    item.setFlshippedqty(cursor.getInt(5));
                    item.setFlcostprice(cursor.getFloat(8));
                    item.setFlsellingprice(cursor.getFloat(7));
                    item.setFlnote(cursor.getString(3));
                    item.setFlnote2(cursor.getString(4));
                    item.setFldevice(cursor.getInt(10));
                    item.setFldevicesite(cursor.getInt(11));
                    item.setFlwarrantyreported(cursor.getInt(6));
                    item.setFlag(cursor.getInt(12));
                    item.setTempFlid(cursor.getInt(13));
                    item.setId(cursor.getInt(15));
                    item.setFlItemLocation(cursor.getInt(17));
                    faultitem.add(item);
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        } catch (Exception ex) {
            System.out.println("Fault Item Service execute Query====" + ex.toString());
        } finally {
            db.close();
        }

        return faultitem;
    }

    /**
     * Fills one FaultItem from the query's rows, or returns a blank new FaultItem when there is no
     * row. Every row is written into the same object, so only the last one survives; the other
     * callers use limit 1.
     */
    private FaultItem getLastInsertedFaultItems(String Query) {
        FaultItem item = new FaultItem();
        try {

            db.open();
            Cursor cursor = db.executeSelect(Query);
            if (cursor.moveToFirst()) {
                do {
                    // Column 0 goes to flid first so one-column queries keep their value there;
                    // a full row then overwrites it with the real flid.
                    item.setFlid(cursor.getInt(0));
                    item.setFlid(cursor.getInt(1));
                    item.setFlitem(cursor.getInt(2));
                    // For a full row flseq comes from column 0, the same position
                    // getFaultItemByQuery uses.
                    item.setFlseq(cursor.getInt(0));
                    item.setFlorderqty(cursor.getInt(9));
                    item.setFlshippedqty(cursor.getInt(5));
                    item.setFlcostprice(cursor.getFloat(8));
                    item.setFlsellingprice(cursor.getFloat(7));
                    item.setFlnote(cursor.getString(3));
                    item.setFlnote2(cursor.getString(4));
                    item.setFldevice(cursor.getInt(10));
                    item.setFldevicesite(cursor.getInt(11));
                    item.setFlwarrantyreported(cursor.getInt(6));
                    item.setFlag(cursor.getInt(12));
                    item.setFlItemLocation(cursor.getInt(17));

                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        } catch (Exception ex) {
            // Any failure, including a one-column query stopping at column 1, is printed here, and
            // the partly filled item is still returned.
            System.out.println("Ticket Item Service execute Query====" + ex.toString());
        } finally {
            db.close();
        }

        return item;
    }

}
