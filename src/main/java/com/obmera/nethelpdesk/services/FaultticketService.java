/*
 * Keeps a local faults_tickets table in step with a SOAP help-desk web service and answers ticket
 * queries from that table. Both download methods post a SOAP envelope, split the returned data on
 * "~" and rebuild FaultTicket objects field by field using the DataCount cursor. Each ticket is
 * then inserted or updated by faultid, and getTicketsFromServer also deletes local tickets of the
 * requested kind that the server did not return. Tickets created on the device have flag 1 until
 * update sends them with NHInsertRequest, stores the server's faultid and sets flag 0. The read
 * methods select faults_tickets rows plus a SeriousnessName looked up in the policy table, and map
 * each row by column position; each database step opens and closes db around its own statement.
 */
package com.obmera.nethelpdesk.services;

import android.database.Cursor;

import com.bugsnag.android.Bugsnag;
import com.bugsnag.android.Callback;
import com.bugsnag.android.Report;
import com.obmera.nethelpdesk.activities.Dashboard;
import com.obmera.nethelpdesk.model.Asset;
import com.obmera.nethelpdesk.model.Client;
import com.obmera.nethelpdesk.model.FaultTicket;
import com.obmera.nethelpdesk.model.Messages;
import com.obmera.nethelpdesk.model.Site;
import com.obmera.nethelpdesk.model.User;
import com.obmera.nethelpdesk.model.UserInfo;
import com.obmera.nethelpdesk.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Implements DataServices and extends nothing else, so db, connection and userparser, which are
 * used but not declared here, must come from that interface.
 */
public class FaultticketService implements DataServices {

    // read position in the parsed server data
    private Integer DataCount = 0;
    /**
     * GetMyRequests value for the next full download. It is 0 by default, 2 when my tickets are
     * synced and 1 when unassigned tickets are synced; getAllDataFromServer recomputes it on every
     * call.
     */
    private Integer syncTicketsType = 0;

    /**
     * Source of the sync options and the stored web service version; the version decides how many
     * fields each ticket has in the server data.
     */
    private SettingService settingService = new SettingService();
    // pass dasboard class object
    Dashboard dashobjec = null;

    /**
     * With this constructor dashobjec stays null, so the download methods report no progress.
     */
    public FaultticketService() {

    }

    /**
     * The given Dashboard receives a "loaded x/y" message after each ticket is stored during a
     * download.
     */
    public FaultticketService(Dashboard dash) {
        dashobjec = dash;
    }

    /**
     * Full download with NHGetAllRequests3: posts the request, parses every ticket in the reply
     * and upserts it locally by faultid. Unlike getTicketsFromServer it never deletes local
     * tickets, and it returns nothing, so failures can only be seen through stdout or a missing
     * loader message.
     */
    @Override
    public void getAllDataFromServer(boolean fetchAll) {
        // Every SOAP call in this class posts to this same endpoint, built from the service URL
        // held by UserInfo.
        String url = UserInfo.getinstance().getServiceUrl() + "/NetHDwebserviceB.exe/soap/INetHDWebServiceB";

        syncTicketsType = 0;
        // The unassigned check runs second, so when both settings are 1 the value sent is 1, not
        // 2.
        if( settingService.getSetting().getSyncMyTickets() == 1 ) syncTicketsType = 2;
        if( settingService.getSetting().getSyncUnassignedTickets() == 1 ) syncTicketsType = 1;

        // fetchAll is sent as the literal text TRUE or FALSE in GetAllData.
        String fetchAllStr = fetchAll ? "TRUE" : "FALSE";
        // The device id, encoded user name and encoded password from UserInfo are placed into the
        // envelope without XML escaping here; only fetchAllStr and syncTicketsType vary between
        // calls.
        String requestXML = "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:NetHDWebServiceBIntf-INetHDwebserviceB\"><soapenv:Header/><soapenv:Body><urn:NHGetAllRequests3 soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><key xsi:type=\"xsd:string\">SERVICE_KEY_PLACEHOLDER</key><DBid xsi:type=\"xsd:string\">"
                + UserInfo.getinstance().getDeviceId() + "</DBid><TechnicianUserName xsi:type=\"xsd:string\">"
                + UserInfo.getinstance().getUserEncodedName() + "</TechnicianUserName><Password xsi:type=\"xsd:string\">"
                + UserInfo.getinstance().getUserEncodedPassword() + "</Password><GetAllData xsi:type=\"xsd:string\">"+fetchAllStr+"</GetAllData><GetMyRequests xsi:type=\"xsd:string\">" + syncTicketsType + "</GetMyRequests></urn:NHGetAllRequests3></soapenv:Body></soapenv:Envelope>";
        // The reply stream is parsed into a Messages object (status, data, version, id) before the
        // connection is closed.
        Messages messages = userparser.userParser(connection.getInPutStream(url, requestXML));
        connection.CloseConnection();

        if (messages.isStatus()) {
            if (messages.getData() != null && !messages.equals("")) {


                // Stores the version the server reports under WebServiceVersion, so getWebService
                // below can pick the field layout for the tickets that follow.
                if( messages.getVersion() != "" )
                {
                    settingService.saveSettingsString(messages.getVersion(), "WebServiceVersion");
                }

                // get all data
                String[] res = Utils.split(messages.getData(), "~");
                // Whether the server sends the extra device fields; a version below 2.09 turns
                // this off.
                boolean is26OrMore = true;
                if (res != null) {
                    Integer fetchedTickets = 0;
                    // Used only for the progress text. Each ticket has 30, 33 or 34 fields
                    // depending on the version, so with 68 fields and version 7 the total is 68 /
                    // 34 = 2.
                    Integer totalTickets = res.length / 30;

                    // If WS is null, unboxing it in the comparison throws; the empty catch then
                    // leaves totalTickets at length / 30.
                    Double WS = settingService.getWebService();
                    try {

                        if (WS < 2.09)
                            is26OrMore = false;
                        if( is26OrMore )
                        {
                            totalTickets = res.length / 33;
                            if( WS > 6)
                            {
                                totalTickets = res.length / 34;
                            }
                        }
                    } catch ( Exception e ) {

                    }

                    // The cursor is reset before each parse. Every read below advances it, and the
                    // loop ends once it passes the last field.
                    DataCount = 0;
                    // Each pass reads at least the faultid field before anything can throw, so the
                    // cursor always moves forward and the loop cannot spin on one field.
                    while (DataCount < res.length) {


                        FaultTicket fticket = new FaultTicket();
                        fetchedTickets += 1;
                        try {
                            // Fields are read in the fixed order the server sends them: ids,
                            // contact, dates, categories, clearance, assignment, SLA data, then
                            // the version-dependent tail.
                            fticket.setFaultid(Integer.parseInt(res[DataCount++]));
                            fticket.setSitenumber(Integer.parseInt(res[DataCount++]));
                            fticket.setUsername(res[DataCount++]);
                            fticket.setPhonenumber(res[DataCount++]);
                            fticket.setSymptom(res[DataCount++]);
                            fticket.setTstatusdesc(res[DataCount++]);
                            fticket.setSeriousness(res[DataCount++]);
                            fticket.setDateoccured(res[DataCount++]);
                            fticket.setDatecleared(res[DataCount++]);
                            fticket.setFixbydate(res[DataCount++]);
                            fticket.setFplanneddate(res[DataCount++]);
                            fticket.setFrespondbydate(res[DataCount++]);
                            fticket.setSection(res[DataCount++]);
                            fticket.setCategory2(res[DataCount++]);
                            fticket.setCategory3(res[DataCount++]);
                            fticket.setCategory4(res[DataCount++]);
                            fticket.setCategory5(res[DataCount++]);
                            fticket.setClearance(res[DataCount++]);
                            fticket.setCleartime(res[DataCount++]);
                            // The index is advanced before parseInt runs, so a blank or
                            // non-numeric number leaves the property at its default and the
                            // following fields stay aligned.
                            try {
                                fticket.setAssignedtoint(Integer.parseInt(res[DataCount++]));
                            } catch (Exception e) {
                            }
                            try {
                                fticket.setAreaint(Integer.parseInt(res[DataCount++]));
                            } catch (Exception e) {
                            }
                            try {
                                fticket.setClearwhoint(Integer.parseInt(res[DataCount++]));
                            } catch (Exception e) {
                            }
                            fticket.setReportedby(res[DataCount++]);
                            fticket.setRtdesc(res[DataCount++]);
                            // The server sends line breaks in details as %0A; they are turned back
                            // into newline characters before storing.
                            fticket.setDetails(res[DataCount++].replace("%0A", "\n"));
                            fticket.setAssType(res[DataCount++]);
                            fticket.setAssTag(res[DataCount++]);
                            // The on-hold flag arrives as text. Only the exact lowercase "true"
                            // gives 1; anything else, including "True", gives 0.
                            if("true".equals(res[DataCount++]))
                            {
                                fticket.setFslaonhold(Integer.parseInt("1"));
                            }else{
                                fticket.setFslaonhold(Integer.parseInt("0"));
                            }
                            fticket.setSlaid(Integer.parseInt(res[DataCount++]));
                            fticket.setRequesttypenew(Integer.parseInt(res[DataCount++]));
                            // Below 2.09 only the SLA description follows. From 2.09 the device
                            // site and device number follow it, and above 6 a time-zone name comes
                            // after those, so a ticket has 31, 33 or 34 fields.
                            try {
                                if( WS < 2.09 ) {
                                    fticket.setSldesc(res[DataCount++]);
                                }else{
                                    fticket.setSldesc(res[DataCount++]);
                                    try {
                                        fticket.setDevicesite(Integer.parseInt(res[DataCount++]));
                                    } catch (Exception e) {
                                    }
                                    try {
                                        fticket.setDevicenumber(Integer.parseInt(res[DataCount++]));
                                    } catch (Exception e) {
                                    }
                                    if( WS > 6) {
                                        fticket.setftimezonename(res[DataCount++]);
                                    }
                                }
                            } catch ( Exception e ) {
                                fticket.setSldesc(res[DataCount++]);
                            }

                        } catch (Exception ex) {
                            System.out.println("Exception on Ticket service getting =====" + ex);
                        }


                        // The upsert is keyed on the server faultid. If the lookup fails,
                        // isAlreadyExist reports true, so an UPDATE is issued rather than a
                        // duplicate INSERT.
                        if( !isAlreadyExist(fticket) )
                            addNewRecordInDB(fticket);
                        else
                            updateFaultticket(fticket);

                        // fetchedTickets counts loop passes, so it can differ from totalTickets
                        // when the estimate divides by a different field count.
                        String msg = "Total Tickets loaded from server " + fetchedTickets + "/" + totalTickets;
                        if( dashobjec != null )
                            dashobjec.setLoaderMessage(msg);
                    }
                }
            }
        }

        // Waits 200 ms before returning; an interrupt ends the wait early and is ignored.
        try {
            Thread.sleep(200);
        } catch (Exception ex) {
        }
    }

    /**
     * Downloads one kind of ticket with NHGetAllRequests4, upserts each ticket and, only when the
     * whole list parsed, deletes local tickets of that kind the server did not list.
     * ticketsTypePriorty, id and sql are sent as GetType, GetSubType and GetSubTypeString, and are
     * passed to deleteTicketByKind. Returns false only when the server reports a failed status.
     */
    public boolean getTicketsFromServer( Integer ticketsTypePriorty, Integer id, String sql) {

        // A parse failure does not clear this flag; it only stops the loop and skips deletion
        // through success2.
        boolean success = true;

        String url = UserInfo.getinstance().getServiceUrl() + "/NetHDwebserviceB.exe/soap/INetHDWebServiceB";

        // Only the free-text sql is XML-escaped with commons-lang; the numbers are sent as their
        // plain text.
        String requestXML = "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:NetHDWebServiceBIntf-INetHDwebserviceB\"><soapenv:Header/><soapenv:Body><urn:NHGetAllRequests4 soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">" +
                "<key xsi:type=\"xsd:string\">SERVICE_KEY_PLACEHOLDER</key>" +
                "<DBid xsi:type=\"xsd:string\">" + UserInfo.getinstance().getDeviceId()+
                "</DBid><TechnicianUserName xsi:type=\"xsd:string\">" + UserInfo.getinstance().getUserEncodedName()+
                "</TechnicianUserName><Password xsi:type=\"xsd:string\">" + UserInfo.getinstance().getUserEncodedPassword() +
                "</Password><GetType xsi:type=\"xsd:string\">" + ticketsTypePriorty+
                "</GetType><GetSubType xsi:type=\"xsd:string\">" + id +
                "</GetSubType><GetSubTypeString xsi:type=\"xsd:string\">" + StringEscapeUtils.escapeXml(sql) +
                "</GetSubTypeString></urn:NHGetAllRequests4></soapenv:Body></soapenv:Envelope>";
        Messages messages = userparser.userParser(connection.getInPutStream(url, requestXML));
        connection.CloseConnection();

        if (messages.isStatus()) {
            if (messages.getData() != null && !messages.equals("")) {

                // get all data
                String[] res = Utils.split(messages.getData(), "~");
                boolean is26OrMore = true;

                if( messages.getVersion() != "" )
                {
                    settingService.saveSettingsString(messages.getVersion(), "WebServiceVersion");
                }

                Boolean success2 = true;
                if (res != null) {
                    Integer fetchedTickets = 0;
                    // Same progress estimate as the full download: length / 30, / 33 from version
                    // 2.09, / 34 above version 6.
                    Integer totalTickets = res.length / 30;

                    Double WS = settingService.getWebService();
                    try {

                        if (WS < 2.09)
                            is26OrMore = false;
                        if( is26OrMore )
                        {
                            totalTickets = res.length / 33;
                            if( WS > 6)
                            {
                                totalTickets = res.length / 34;
                            }
                        }
                    } catch ( Exception e ) {

                    }

                    DataCount = 0;
                    // pos records the last field reached for the error report. It is set after
                    // each successful step, so on failure it names the step before the one that
                    // threw.
                    int pos = 0;
                    // Set when any field fails, which stops the loop and keeps the failed ticket
                    // out of the database.
                    Boolean closeThread = false;
                    // Starts with "0" so the NOT IN list used for deletion is never empty. For
                    // example, tickets 12 and 15 give "0,12,15".
                    String ticketIDS = "0";
                    while (DataCount < res.length && !closeThread) {


                        FaultTicket fticket = new FaultTicket();
                        fetchedTickets += 1;

                        try {
                            fticket.setFaultid(Integer.parseInt(res[DataCount++]));
                            pos=1;
                            // The id is added as soon as it parses, so it is in the list even if a
                            // later field of the same ticket fails.
                            ticketIDS += "," + fticket.getFaultid();
                            fticket.setSitenumber(Integer.parseInt(res[DataCount++]));
                            pos=2;
                            fticket.setUsername(res[DataCount++]);
                            pos=3;
                            fticket.setPhonenumber(res[DataCount++]);
                            pos=4;
                            fticket.setSymptom(res[DataCount++]);
                            pos=5;
                            fticket.setTstatusdesc(res[DataCount++]);
                            pos=6;
                            fticket.setSeriousness(res[DataCount++]);
                            pos=7;
                            fticket.setDateoccured(res[DataCount++]);
                            pos=8;
                            fticket.setDatecleared(res[DataCount++]);
                            pos=9;
                            fticket.setFixbydate(res[DataCount++]);
                            pos=10;
                            fticket.setFplanneddate(res[DataCount++]);
                            pos=11;
                            fticket.setFrespondbydate(res[DataCount++]);
                            pos=12;
                            fticket.setSection(res[DataCount++]);
                            pos=13;
                            fticket.setCategory2(res[DataCount++]);
                            pos=14;
                            fticket.setCategory3(res[DataCount++]);
                            pos=15;
                            fticket.setCategory4(res[DataCount++]);
                            pos=16;
                            fticket.setCategory5(res[DataCount++]);
                            pos=17;
                            fticket.setClearance(res[DataCount++]);
                            pos=18;
                            fticket.setCleartime(res[DataCount++]);
                            pos=19;
                            try {
                                fticket.setAssignedtoint(Integer.parseInt(res[DataCount++]));
                                pos=20;
                            } catch (Exception e) {
                            }
                            try {
                                fticket.setAreaint(Integer.parseInt(res[DataCount++]));
                                pos=21;
                            } catch (Exception e) {
                            }
                            try {
                                fticket.setClearwhoint(Integer.parseInt(res[DataCount++]));
                                pos=22;
                            } catch (Exception e) {
                            }
                            fticket.setReportedby(res[DataCount++]);
                            pos=23;
                            fticket.setRtdesc(res[DataCount++]);
                            pos=24;
                            fticket.setDetails(res[DataCount++]);
                            // Converts %0A back to newlines after storing, so the raw value goes
                            // into details first.
                            fticket.setDetails( fticket.getDetails().replace("%0A", "\n") );
                            pos=25;
                            fticket.setAssType(res[DataCount++]);
                            pos=26;
                            fticket.setAssTag(res[DataCount++]);
                            pos=27;
                            if("true".equals(res[DataCount++]))
                            {
                                // 28 marks the true branch and 30 the false branch, so the report
                                // shows how the on-hold field was read.
                                pos=28;
                                fticket.setFslaonhold(Integer.parseInt("1"));
                            }else{
                                pos=30;
                                fticket.setFslaonhold(Integer.parseInt("0"));
                            }
                            pos=32;
                            fticket.setSlaid(Integer.parseInt(res[DataCount++]));
                            pos=33;
                            fticket.setRequesttypenew(Integer.parseInt(res[DataCount++]));
                            pos=34;
                            // Version-dependent tail as in the full download: 31 fields below
                            // 2.09, 33 from 2.09, 34 above 6, with the single-field fallback when
                            // the comparison throws.
                            try {
                                if( WS < 2.09 ) {
                                    pos=35;
                                    fticket.setSldesc(res[DataCount++]);
                                    pos=36;
                                }else{
                                    pos=37;
                                    fticket.setSldesc(res[DataCount++]);
                                    pos=38;
                                    try {
                                        fticket.setDevicesite(Integer.parseInt(res[DataCount++]));
                                        pos=39;
                                    } catch (Exception e) {
                                    }
                                    try {
                                        fticket.setDevicenumber(Integer.parseInt(res[DataCount++]));
                                        pos=40;
                                    } catch (Exception e) {
                                    }
                                    if( WS > 6) {
                                        pos=41;
                                        fticket.setftimezonename(res[DataCount++]);
                                        pos=42;
                                    }
                                }
                            } catch ( Exception e ) {
                                pos=43;
                                fticket.setSldesc(res[DataCount++]);
                                pos=44;
                            }

                        } catch (Throwable ex) {
                            success2 = false;
                            closeThread = true;
                            // Copied into finals because the anonymous Callback can only capture
                            // effectively final locals.
                            final Integer posF = pos;
                            final String ticketIDSF = ticketIDS;
                            Bugsnag.notify(ex, new Callback() {
                                public void beforeNotify(Report report)
                                {
                                    report.getError().getMetaData().addToTab("ticketService", "getTicketsFromServer", ticketIDSF);
                                    report.getError().getMetaData().addToTab("ticketService", "position", posF);
                                    report.getError().setContext("ticketService");
                                }
                            });
                        }

                        // Tickets are stored only while no field has failed; once closeThread is
                        // set, nothing more is written in this call.
                        if ( !closeThread )
                        {
                            if( !isAlreadyExist(fticket) )
                                addNewRecordInDB(fticket);
                            else
                                updateFaultticket(fticket);

                            String msg = "Total Tickets loaded from server " + fetchedTickets + "/" + totalTickets;
                            if( dashobjec != null )
                                dashobjec.setLoaderMessage(msg);
                        }
                    }

                    // Deletion is skipped after a parse failure, because ticketIDS would then omit
                    // tickets after the failed one and they would be removed locally.
                    if( success2 )
                        deleteTicketByKind(ticketIDS, ticketsTypePriorty, id, sql);
                }
            }
        }else
            success = false;

        // Waits 100 ms before returning; an interrupt is ignored.
        try {
            Thread.sleep(100);
        } catch (Exception ex) {
        }

        return success;
    }

    /**
     * Removes local tickets of one kind whose faultid is not in ticketIDSF, together with their
     * actions whose flag is 0. kind picks the filter: 0 tickets assigned to the current user, 1
     * tickets assigned to user 1, 2 tickets whose area or temp area is IDF, 3 tickets whose site
     * or temp site is IDF, 4 tickets of the user name IDStringF at that site. Always returns true.
     */
    private boolean deleteTicketByKind( String ticketIDSF, Integer kind, Integer IDF, String IDStringF )
    {
        String querySection = "";
        // The filter is pasted into SQL. Only the user name for kind 4 is quoted, with single
        // quotes doubled, so IDF must be a number.
        if( kind == 0 )
            querySection = " Assignedtoint= " + UserInfo.getinstance().getUserId();
        else if( kind == 1 )
            querySection = " Assignedtoint= 1 ";
        else if( kind == 2 )
            querySection = " ( Areaint = " + IDF + " or tempareaId=" + IDF + " ) ";
        else if( kind == 3 )
            querySection = " ( Sitenumber = " + IDF + " or tempsiteId=" + IDF + " ) ";
        else if( kind == 4 )
            querySection = "Username = '" + String.valueOf(IDStringF).replace("'", "''") + "' and (  Sitenumber = " + IDF + " or tempsiteId=" + IDF + ")";

        // Final copies so the Bugsnag callbacks below can capture them.
        final String kindF = String.valueOf(kind);
        final String query = querySection;
        final boolean success = true;

        try {
            db.open();
            // Actions go first, because their subquery finds the affected tickets in
            // faults_tickets; removing the tickets first would leave those actions in place. Only
            // actions with flag 0 are removed.
            db.executeUpdate("delete from actions where actions.flag = 0 and actions.faultid in (select faultid from faults_tickets where " + query + " and faultid not in (" + ticketIDSF + ") )");
            db.close();
        } catch ( final Throwable e ) {
            Bugsnag.notify(e, new Callback() {
                public void beforeNotify(Report report)
                {
                    // These report keys differ from the ticket delete below, so the two failures
                    // can be told apart.
                    report.getError().getMetaData().addToTab("ticketService", "deleteATicketByKind1", IDStringF);
                    report.getError().getMetaData().addToTab("ticketService", "deleteATicketByKind2", ticketIDSF);
                    report.getError().getMetaData().addToTab("ticketService", "deleteATicketByKind3", kindF);
                    report.getError().getMetaData().addToTab("ticketService", "deleteATicketByKind4", IDF);
                    report.getError().setContext("ticketService");
                }
            });
        }

        try {
            db.open();
            // Runs even if the action delete failed; each step reports its own error to Bugsnag.
            db.executeUpdate("delete from faults_tickets where " + querySection + " and faultid not in (" + ticketIDSF + ")");
            db.close();
        } catch ( final Throwable e ) {
            Bugsnag.notify(e, new Callback() {
                public void beforeNotify(Report report)
                {
                    report.getError().getMetaData().addToTab("ticketService", "deleteFTicketByKind1", IDStringF);
                    report.getError().getMetaData().addToTab("ticketService", "deleteFTicketByKind2", ticketIDSF);
                    report.getError().getMetaData().addToTab("ticketService", "deleteFTicketByKind3", kindF);
                    report.getError().getMetaData().addToTab("ticketService", "deleteFTicketByKind4", IDF);
                    report.getError().setContext("ticketService");
                }
            });
        }

        return success;
    }

    /**
     * Left empty; new tickets go to the server through update instead.
     */
    @Override
    public void addToServer(Object obj) {

    }

    /**
     * Left empty; ticket changes are sent through update instead.
     */
    @Override
    public void updateDataToServer(Object obj) {

    }

    /**
     * Sends every local ticket still flagged 1 to the server. A ticket whose site or area cannot
     * be resolved is skipped and keeps flag 1, so a later call tries it again.
     */
    public void update() {
        int i = 0;
        List<FaultTicket> listof = getTicketToInsertoServer();
        while (listof.size() > i) {
            FaultTicket action = listof.get(i);
            FaultTicket fticket = action;

            // if areaid is blank then get it from the client
            if (fticket.getAreaint() < 1 && fticket.getTempAreaid() > 0) {
                // The area comes from the client record found by the temporary area id. The
                // client's Aarea is used only when it is positive.
                Client site = new ClientService().getClientById( fticket.getTempAreaid() );
                if (site.getAarea() > 0) {
                    fticket.setAreaint(site.getAarea());
                }
            }
            if (fticket.getSitenumber() < 1 && fticket.getTempSiteId() > 0) {
                // The site is looked up by its temporary id, with -2 as the first argument of
                // getSite; a null or non-positive site number leaves Sitenumber unchanged.
                Site site = new SiteService().getSite(-2, fticket.getTempSiteId());
                if (site != null && site.getSsitenum() > 0) {
                    fticket.setSitenumber(site.getSsitenum());
                }
            }
            // The server insert needs both a real site and a real area; tickets without them are
            // not sent.
            if (fticket.getSitenumber() > 0 && fticket.getAreaint() > 0)
            {
                update(fticket);
            }
            i++;
        }
    }

    /**
     * Single-ticket form of update: resolves the area and site from the temporary ids the same
     * way, then sends the ticket only if both are positive.
     */
    public void updateToAction( FaultTicket fticket ) {


        if (fticket.getAreaint() < 1 && fticket.getTempAreaid() > 0) {
            Client site = new ClientService().getClientById( fticket.getTempAreaid() );
            if (site.getAarea() > 0) {
                fticket.setAreaint(site.getAarea());
            }
        }
        if (fticket.getSitenumber() < 1 && fticket.getTempSiteId() > 0) {
            Site site = new SiteService().getSite(-2, fticket.getTempSiteId());
            if (site != null && site.getSsitenum() > 0) {
                fticket.setSitenumber(site.getSsitenum());
            }
        }
        if (fticket.getSitenumber() > 0 && fticket.getAreaint() > 0)
        {
            update(fticket);
        }

    }

    /**
     * Posts one ticket with NHInsertRequest. A positive id in the reply is stored as the ticket's
     * faultid with flag 0, by local row id; any other reply leaves the row unchanged and still
     * flagged 1.
     */
    private void update(FaultTicket action)
    {
        FaultTicket fticket = action;

        String url = UserInfo.getinstance().getServiceUrl() + "/NetHDwebserviceB.exe/soap/INetHDWebServiceB";

        // RequestType is always 1 and the five user-defined fields are sent empty. The text fields
        // are XML-escaped, while site and seriousness are written as plain text.
        String requestXML = "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:NetHDWebServiceBIntf-INetHDwebserviceB\"><soapenv:Header/><soapenv:Body><urn:NHInsertRequest soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">\n" +
                "<key xsi:type=\"xsd:string\">SERVICE_KEY_PLACEHOLDER</key><DBid xsi:type=\"xsd:string\">" + UserInfo.getinstance().getDeviceId() + "</DBid>" +
                "<TechnicianUserName xsi:type=\"xsd:string\">" + UserInfo.getinstance().getUserEncodedName() +
                "</TechnicianUserName><Password xsi:type=\"xsd:string\">" + UserInfo.getinstance().getUserEncodedPassword() +
                "</Password><Value xsi:type=\"urn:TNetHDInsertRequest\" xmlns:urn=\"urn:NetHDWebServiceBIntf\">\n" +
                "<Symptom xsi:type=\"xsd:string\">" + StringEscapeUtils.escapeXml(fticket.getSymptom()) + "</Symptom>\n" +
                "<Details xsi:type=\"xsd:string\">" + StringEscapeUtils.escapeXml(fticket.getDetails()) + "</Details>\n" +
                "<Site xsi:type=\"xsd:int\">" + fticket.getSitenumber() + "</Site>\n" +
                "<UserName xsi:type=\"xsd:string\">" + StringEscapeUtils.escapeXml(fticket.getUsername()) + "</UserName>\n" +
                "<Seriousness xsi:type=\"xsd:int\">" + fticket.getSeriousness() + "</Seriousness>\n" +
                "<RequestType xsi:type=\"xsd:int\">1</RequestType>\n" +
                "<UserDefined1 xsi:type=\"xsd:string\"></UserDefined1>\n" +
                "<UserDefined2 xsi:type=\"xsd:string\"></UserDefined2>\n" +
                "<UserDefined3 xsi:type=\"xsd:string\"></UserDefined3>\n" +
                "<UserDefined4 xsi:type=\"xsd:string\"></UserDefined4>\n" +
                "<UserDefined5 xsi:type=\"xsd:string\"></UserDefined5>\n" +
                "<ReportedBy xsi:type=\"xsd:string\">" + StringEscapeUtils.escapeXml(fticket.getReportedby()) + "</ReportedBy>\n" +
                "<Cat2 xsi:type=\"xsd:string\">" + StringEscapeUtils.escapeXml(fticket.getCategory2()) + "</Cat2>\n" +
                "<Cat3 xsi:type=\"xsd:string\">" + StringEscapeUtils.escapeXml(fticket.getCategory3()) + "</Cat3>\n" +
                "<Cat4 xsi:type=\"xsd:string\">" + StringEscapeUtils.escapeXml(fticket.getCategory4()) + "</Cat4>\n" +
                "<Cat5 xsi:type=\"xsd:string\">" + StringEscapeUtils.escapeXml(fticket.getCategory5()) + "</Cat5>\n" +
                "</Value>\n" +
                "</urn:NHInsertRequest></soapenv:Body></soapenv:Envelope>";
        Messages messages = userparser.userParser(connection.getInPutStream(url, requestXML));
        if (messages.isStatus()) {
            // The id the server gives the new ticket; zero or less means it was not created.
            if (messages.getId() > 0) {
                fticket.setFlag(0);
                fticket.setFaultid((int) messages.getId());
                // Updates by local id, since the row has no server faultid until this point.
                updateFaultticketByid(fticket);
            }
        }
    }

    /**
     * Empties faults_tickets; returns false if the delete throws. Actions are not touched.
     */
    public boolean deleteAllFromFultsTicket() {
        try {
            db.open();
            db.deleteAllFromTable("faults_tickets");
            db.close();
            return true;
        } catch (Exception ex) {
            return false;
        } finally {
            // close also runs here after the close in the try, so db.close is called on both the
            // success and failure paths.
            db.close();
        }


    }

    /**
     * Updates a row by its local id and writes the faultid too, which is how a device-created
     * ticket receives its server id. Each value is turned into text with + "", so a null becomes
     * the text "null".
     */
    public boolean updateFaultticketByid(FaultTicket fticket) {

        String query = "UPDATE faults_tickets set Assignedtoint=?, Sitenumber = ? ," +
                "Username = ?, Areaint =?,flag = ?,faultid = ? , Tstatusdesc = ?" +
                " WHERE id = ?";

        return udateTicketByQuery(query, new String[]{
                fticket.getAssignedtoint() + "",
                fticket.getSitenumber() + "",
                fticket.getUsername() + "",
                fticket.getAreaint() + "",
                fticket.getFlag() + "",
                fticket.getFaultid() + "",
                fticket.getTstatusdesc() + "",
                fticket.getId() + ""});
    }

    /**
     * Updates a downloaded ticket by server faultid. Only these twelve columns are refreshed; the
     * dates, categories, SLA and device fields keep the values from the first insert.
     */
    public boolean updateFaultticket(FaultTicket fticket) {

        String query = "UPDATE faults_tickets set asstag=?, asstype=?," +
                "Symptom=?, " +
                "Details=?, " +
                "Assignedtoint=?, " +
                "Sitenumber = ? ," +
                "Username = ?, " +
                "Areaint =?," +
                "flag = ?," +
                "faultid = ? , " +
                "Tstatusdesc = ?, ftimezonename = ? " +
                " WHERE faultid = ?";

        // The last argument fills the WHERE faultid and the tenth fills the SET faultid, so both
        // hold the same id. Symptom has no + "", so a null symptom stays null.
        return udateTicketByQuery(query, new String[]{
                fticket.getAssTag() + "",
                fticket.getAssType() + "",
                fticket.getSymptom(),
                fticket.getDetails() + "",
                fticket.getAssignedtoint() + "",
                fticket.getSitenumber() + "",
                fticket.getUsername() + "",
                fticket.getAreaint() + "",
                fticket.getFlag() + "",
                fticket.getFaultid() + "",
                fticket.getTstatusdesc() + "",
                fticket.getftimezonename() + "",
                fticket.getFaultid() + ""});
    }

    /**
     * Runs a parameterised UPDATE through executeInsert; returns true unless db throws, and
     * callers above ignore the result.
     */
    private boolean udateTicketByQuery(String query, String[] args) {
        try {
            db.open();
            db.executeInsert(query, args);
            db.close();

            return true;
        } catch (Exception ex) {
            return false;
        } finally {
            db.close();
        }
    }

    /**
     * Looks for a row with the same server faultid. It returns true when one exists and also when
     * the query fails, so a failed lookup leads to an update, not a new row.
     */
    public boolean isAlreadyExist(FaultTicket fticket)
    {
        Boolean status = true;
        Cursor res;
        String query = "SELECT *,(select pdesc from policy where pslaid=SLAID and ppolicy=Seriousness) as SeriousnessName FROM faults_tickets where faultid =" + fticket.getFaultid() ;
        try {
            db.open();
            res = db.executeSelect(query);
            status = res.moveToFirst();
            res.close();
            db.close();
        } catch (Exception ex) {
            ex.toString();
            status = true;
        } finally {
            db.close();
        }
        return status;
    }

    /**
     * where is appended as-is after the table name, so the caller must pass the WHERE keyword
     * itself, or an empty string to count every ticket. Returns 0 on no row or any error, and the
     * clause is reported to Bugsnag.
     */
    public Integer getTicketCount( final String where )
    {
        Cursor res;
        final String query = "SELECT count(faultid) FROM faults_tickets " + where ;
        Integer total = 0;
        try {
            db.open();
            res = db.executeSelect(query);
            if (res.moveToFirst()) {
                total = res.getInt(0);
            }
            res.close();
            db.close();
        } catch ( final Throwable e ) {
            Bugsnag.notify(e, new Callback() {
                public void beforeNotify(Report report)
                {
                    report.getError().getMetaData().addToTab("ticketService", "getTicketCount", where);
                    report.getError().setContext("ticketService");
                }
            });
        }
        finally {
            db.close();
        }

        return total;
    }

    /**
     * True when faults_tickets has at least one row; a failed query prints the error and gives
     * false.
     */
    @Override
    public boolean isAnyExist() {
        Cursor res;
        try {
            Boolean status = false;

            try {
                db.open();
                res = db.executeSelect("SELECT * FROM faults_tickets");
                status = res.moveToFirst();
                res.close();
                db.close();
            } catch (Exception ex) {
                System.out.println(ex.toString());
            }
            return status;
        } finally {
            db.close();
        }
    }

    /**
     * Inserts a ticket as a new row. The args array must stay in the same order as the 37 columns
     * named in the query. Failures are printed and swallowed, so a download continues with the
     * next ticket.
     */
    public void addNewRecordInDB(FaultTicket fticket) {
        try {
            String query;
            String[] args = new String[]{

                    fticket.getTempSiteId() + "",
                    fticket.getTempAreaid() + "",
                    fticket.getDetails() + "",
                    fticket.getFaultid() + "",
                    fticket.getSitenumber() + "",
                    fticket.getUsername(),
                    fticket.getPhonenumber(),
                    fticket.getSymptom(),
                    fticket.getTstatusdesc(),
                    fticket.getSeriousness(),
                    fticket.getDateoccured(),
                    fticket.getDatecleared(),
                    fticket.getFixbydate(),
                    fticket.getFplanneddate(),
                    fticket.getFrespondbydate(),
                    fticket.getSection(),
                    fticket.getCategory2(),
                    fticket.getCategory3(),
                    fticket.getCategory4(),
                    fticket.getCategory5(),
                    fticket.getClearance(),
                    fticket.getCleartime(),
                    fticket.getAssignedtoint() + "",
                    fticket.getAreaint() + "",
                    fticket.getClearwhoint() + "",
                    fticket.getReportedby(),
                    fticket.getRtdesc(),
                    fticket.getFlag() + "",
                    fticket.getAssTag(),
                    fticket.getAssType(),
                    fticket.getFslaonhold() + "",
                    fticket.getSlaid() + "",
                    fticket.getRequesttypenew() + "",
                    fticket.getSldesc(),
                    fticket.getDevicesite() + "",
                    fticket.getDevicenumber() + "",
                    fticket.getftimezonename() + ""
            };

            // The local id column is not listed and gets its value from the table; numeric fields
            // are bound as text built with + "".
            query = "INSERT INTO faults_tickets (tempsiteid,tempareaid,Details,faultid, Sitenumber, Username, Phonenumber," +
                    "Symptom, Tstatusdesc,Seriousness,Dateoccured,Datecleared,Fixbydate,Fplanneddate,Frespondbydate," +
                    "Section,Category2,Category3,Category4,Category5,Clearance,Cleartime,Assignedtoint,Areaint," +
                    "Clearwhoint,Reportedby,Rtdesc, flag, asstag, asstype,FSLAOnHold,SLAID,RequestTypeNew,SLDesc,devicesite,devicenumber,ftimezonename) values " +
                    "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            db.open();
            db.executeInsert(query, args);
            db.close();
        } catch (Exception ex) {
            System.out.println(ex.toString());
        } finally {
            db.close();
        }
    }

    /**
     * Empty; nothing in this class calls it.
     */
    public void UpdateNewRecordInDB( FaultTicket fticket )
    {

    }

    /**
     * get tickets that is not inserted on server
     */
    public List<FaultTicket> getTicketToInsertoServer() {
        // Flag 1 marks rows that have no server faultid yet; update reads this list.
        String query = "SELECT *,(select pdesc from policy where pslaid=SLAID and ppolicy=Seriousness) as SeriousnessName FROM faults_tickets where flag = 1";
        return getTickets(query);
    }

    /**
     * Looks up by the local row id, not the server faultid; the list holds at most one ticket if
     * id is the table's key.
     */
    public List<FaultTicket> getmyTicketsByid(int id) {
        String query = "SELECT *,(select pdesc from policy where pslaid=SLAID and ppolicy=Seriousness) as SeriousnessName FROM faults_tickets where id = " + id;
        return getTickets(query);
    }

    public List<FaultTicket> getTickets() {
        String query = "SELECT *,(select pdesc from policy where pslaid=SLAID and ppolicy=Seriousness) as SeriousnessName FROM faults_tickets";
        return getTickets(query);
    }

    /**
     * A siteId of -1 or lower is replaced by -2, so the Sitenumber test finds nothing and only the
     * tempsiteid match can return rows. order is pasted into ORDER BY, and an empty order becomes
     * faultid desc. Closed tickets are left out.
     */
    public List<FaultTicket> getTicketsFromSiteId(int siteId, int sInfoTempSiteId, String order) {
        int That = siteId;
        if( siteId <= -1 )
            That = -2;
        String query = "SELECT *,(select pdesc from policy where pslaid=SLAID and ppolicy=Seriousness) as SeriousnessName FROM faults_tickets where Tstatusdesc != 'Closed'  and (Sitenumber = " + That + " or tempsiteid = " + sInfoTempSiteId + ") order by " + ((order.length() < 1) ? "faultid desc" : order);
        return getTickets(query);
    }

    /**
     * An areaId of 0 or less becomes -2, so only tickets matching the client's temp area id are
     * returned. Empty order means faultid desc, and closed tickets are left out.
     */
    public List<FaultTicket> getTicketsFromAreaId(int areaId, int clientTempId, String order) {
        int That = areaId;
        if (areaId <= 0) {
            That = -2;
        }

        String query = "SELECT *,(select pdesc from policy where pslaid=SLAID and ppolicy=Seriousness) as SeriousnessName FROM faults_tickets where Tstatusdesc != 'Closed' and (Areaint = " + That + " or tempareaid = " + clientTempId + ") order by " + ((order.length() < 1) ? "faultid desc" : order);
        return getTickets(query);
    }

    /**
     * Matches tickets by user name and either the user's site or temp site. A temp site of 0 or
     * less becomes -5 so that test cannot match. Single quotes in the name are doubled for the SQL
     * literal.
     */
    public List<FaultTicket> getTicketsFromUser(User user, String order) {
        order = ((order.length() < 1) ? "faultid desc" : order);
        int site = user.getTempsiteNumber();
        if (site <= 0) {
            site  = -5;
        }
        String query = "SELECT *,(select pdesc from policy where pslaid=SLAID and ppolicy=Seriousness) as SeriousnessName FROM faults_tickets where Tstatusdesc != 'Closed' and  Username = '"+String.valueOf(user.getUusername()).replace("'", "''")+"' and ( Sitenumber = " + user.getUsite() + " or tempsiteid = " + site + " ) order by " + order;
        return getTickets(query);
    }

    /**
     * Open and in-progress tickets assigned to userid; anything not exactly 'Closed' is included.
     */
    public List<FaultTicket> getMyTickets(int userid, String order) {
        String query = "SELECT *,(select pdesc from policy where pslaid=SLAID and ppolicy=Seriousness) as SeriousnessName FROM faults_tickets where Tstatusdesc != 'Closed' and Assignedtoint = " + userid + " order by " + ((order.length() < 1) ? "faultid desc" : order);
        return getTickets(query);
    }

    /**
     * Selects by status text 'Open' only; assignment is not checked.
     */
    public List<FaultTicket> getUnAssighnedTickets() {
        String query = "SELECT *,(select pdesc from policy where pslaid=SLAID and ppolicy=Seriousness) as SeriousnessName FROM faults_tickets where Tstatusdesc = 'Open'";
        return getTickets(query);
    }

    /**
     * Removes a ticket by server faultid and then all its actions regardless of flag. No error is
     * caught, and the method always returns true.
     */
    private boolean deleteTicket(Integer faultId) {

        db.open();
        db.executeUpdate("delete from faults_tickets where faultid=" + faultId);
        db.close();

        db.open();
        db.executeUpdate("delete from actions where faultid="+faultId);
        db.close();

        return true;
    }
    /**
     * Lists every stored server faultid above 0. The array is one longer than the row count, so 3
     * rows give {0, a, b, c}. Errors are not caught here.
     */
    public int[] getFaultIDArray()
    {
        db.open();
        Cursor res = db.executeSelect("SELECT faultid from faults_tickets where faultid>0 ");

        int[] arr = new int[res.getCount()+1];

        // slot 0 stays 0, ids are stored from index 1
        int i = 0;
        if( res.moveToFirst() )
        {
            do
            {
                i = i + 1;
                arr[i] = res.getInt(0);
            }while (res.moveToNext());
        }

        res.close();
        db.close();
        return arr;
    }
    /**
     * Runs a SELECT * query and maps each row by column position. It relies on the physical column
     * order of faults_tickets, which is not the order of the INSERT list; for example,
     * devicenumber is read before devicesite here. On an error the rows read so far are returned
     * and the query is reported to Bugsnag.
     */
    private List<FaultTicket> getTickets(final String query) {
        Cursor res;
        List<FaultTicket> list = new ArrayList<FaultTicket>();
        try {
            db.open();
            res = db.executeSelect(query);
            if (res.moveToFirst()) {
                do {
                    FaultTicket fticket = new FaultTicket();
                    // Index 0 is asstype and index 5 the local id, so these columns come before
                    // the ticket fields in the table.
                    fticket.setAssType(res.getString(0));
                    fticket.setAssTag(res.getString(1));
                    fticket.setTempSiteId(res.getInt(2));
                    fticket.setTempAreaid(res.getInt(3));
                    fticket.setDetails(res.getString(4));
                    fticket.setId(res.getInt(5));
                    fticket.setFaultid(res.getInt(6));
                    fticket.setSitenumber(res.getInt(7));
                    fticket.setUsername(res.getString(8));
                    fticket.setPhonenumber(res.getString(9));
                    fticket.setSymptom(res.getString(10));
                    fticket.setTstatusdesc(res.getString(11));
                    fticket.setSeriousness(res.getString(12));
                    fticket.setDateoccured(res.getString(13));
                    fticket.setDatecleared(res.getString(14));
                    fticket.setFixbydate(res.getString(15));
                    fticket.setFplanneddate(res.getString(16));
                    fticket.setFrespondbydate(res.getString(17));
                    fticket.setSection(res.getString(18));
                    fticket.setCategory2(res.getString(19));
                    fticket.setCategory3(res.getString(20));
                    fticket.setCategory4(res.getString(21));
                    fticket.setCategory5(res.getString(22));
                    fticket.setClearance(res.getString(23));
                    fticket.setCleartime(res.getString(24));
                    fticket.setAssignedtoint(res.getInt(25));
                    fticket.setAreaint(res.getInt(26));
                    fticket.setClearwhoint(res.getInt(27));
                    fticket.setReportedby(res.getString(28));
                    fticket.setRtdesc(res.getString(29));
                    fticket.setFlag(res.getInt(30));
                    fticket.setFslaonhold(res.getInt(31));
                    fticket.setSlaid(res.getInt(32));
                    fticket.setRequesttypenew(res.getInt(33));
                    fticket.setSldesc(res.getString(34));
                    fticket.setDevicenumber(res.getInt(35));
                    fticket.setDevicesite(res.getInt(36));
                    fticket.setftimezonename(res.getString(37));
                    // Column 38 exists only when the query adds the SeriousnessName subselect; the
                    // queries in this class all add it.
                    if( res.getColumnCount() > 38 )
                        fticket.setSeriousnessName(res.getString(38));
                    list.add(fticket);
                } while (res.moveToNext());
            }
            res.close();
            db.close();
        } catch ( final Throwable e ) {
            Bugsnag.notify(e, new Callback() {
                public void beforeNotify(Report report)
                {
                    report.getError().getMetaData().addToTab("ticketService", "getTickets", query);
                    report.getError().setContext("ticketService");
                }
            });
        }
        finally {
            db.close();
        }

        return list;

    }

    /**
     * last inserted ticket
     */
    public FaultTicket getLastInsertedTicket() {
        // Picks the row with the highest local id, which is the row inserted last.
        String query = "SELECT *,(select pdesc from policy where pslaid=SLAID and ppolicy=Seriousness) as SeriousnessName from faults_tickets order by id desc limit 1";
        return getLastInsertedTickets(query);

    }

    /**
     * by faultid
     *
     * @param faultid
     * @return ticket
     */
    public FaultTicket getTicketByID(int faultid) {
        // Uses the server faultid; no match returns an empty FaultTicket, not null.
        String query = "SELECT *,(select pdesc from policy where pslaid=SLAID and ppolicy=Seriousness) as SeriousnessName from faults_tickets where faultid="+faultid;
        return getLastInsertedTickets(query);
    }

    /**
     * by item label
     *
     * @param itemscandetails
     */
    public Asset getAssetByDInvno(String itemscandetails) {
        // Matches the asset's dinvno label exactly, with single quotes doubled for the SQL
        // literal.
        String query = "SELECT * from assets where dinvno='" + String.valueOf(itemscandetails).replace("'", "''") + "'";
        return getAssetByQuery(query);
    }

    /**
     * Maps the first matching asset by position from index 1 up to 20, skipping column 0. With no
     * match or an error it returns a new, empty Asset rather than null.
     */
    private Asset getAssetByQuery(String query) {
        Cursor res;
        Asset asset = new Asset();
        try {
            db.open();
            res = db.executeSelect(query);
            if (res.moveToFirst()) {
                asset.setDdevnum(res.getInt(1));
                asset.setDsite(res.getInt(2));
                asset.setDinvno(res.getString(3));
                asset.setDinfo1(res.getString(4));
                asset.setDinfo2(res.getString(5));
                asset.setDinfo3(res.getString(6));
                asset.setDinfo4(res.getString(7));
                asset.setDinfo5(res.getString(8));
                asset.setDinfo6(res.getString(9));
                asset.setDinfo7(res.getString(10));
                asset.setDinfo8(res.getString(11));
                asset.setDinfo9(res.getString(12));
                asset.setDinfo10(res.getString(13));
                asset.setFlag(res.getInt(14));
                asset.setDtype(res.getInt(15));
                asset.setDid(res.getInt(16));
                asset.setAssetprioritydesc(res.getString(17));
                asset.setDwarrantystartdate(res.getString(18));
                asset.setDwarrantyenddate(res.getString(19));
                asset.setFlagnew(res.getInt(20));
            }
            res.close();
            db.close();

        } catch (Exception ex) {
            System.out.println("asset Servive execute Qury====" + ex.toString());
        } finally {
            db.close();
        }
        return asset;
    }

    /**
     * Fills one FaultTicket with the same positional mapping as getTickets. Each row overwrites
     * the same object, so when several rows match the last one wins, and with none the ticket
     * keeps its defaults.
     */
    private FaultTicket getLastInsertedTickets(String query) {
        Cursor res;
        FaultTicket fticket = new FaultTicket();

        try {
            db.open();
            res = db.executeSelect(query);

            if (res.moveToFirst()) {
                do {
                    fticket.setAssType(res.getString(0));
                    fticket.setAssTag(res.getString(1));
                    fticket.setTempSiteId(res.getInt(2));
                    fticket.setTempAreaid(res.getInt(3));
                    fticket.setDetails(res.getString(4));
                    fticket.setId(res.getInt(5));
                    fticket.setFaultid(res.getInt(6));
                    fticket.setSitenumber(res.getInt(7));
                    fticket.setUsername(res.getString(8));
                    fticket.setPhonenumber(res.getString(9));
                    fticket.setSymptom(res.getString(10));
                    fticket.setTstatusdesc(res.getString(11));
                    fticket.setSeriousness(res.getString(12));
                    fticket.setDateoccured(res.getString(13));
                    fticket.setDatecleared(res.getString(14));
                    fticket.setFixbydate(res.getString(15));
                    fticket.setFplanneddate(res.getString(16));
                    fticket.setFrespondbydate(res.getString(17));
                    fticket.setSection(res.getString(18));
                    fticket.setCategory2(res.getString(19));
                    fticket.setCategory3(res.getString(20));
                    fticket.setCategory4(res.getString(21));
                    fticket.setCategory5(res.getString(22));
                    fticket.setClearance(res.getString(23));
                    fticket.setCleartime(res.getString(24));
                    fticket.setAssignedtoint(res.getInt(25));
                    fticket.setAreaint(res.getInt(26));
                    fticket.setClearwhoint(res.getInt(27));
                    fticket.setReportedby(res.getString(28));
                    fticket.setRtdesc(res.getString(29));
                    fticket.setFlag(res.getInt(30));
                    fticket.setFslaonhold(res.getInt(31));
                    fticket.setSlaid(res.getInt(32));
                    fticket.setRequesttypenew(res.getInt(33));
                    fticket.setSldesc(res.getString(34));
                    fticket.setDevicenumber(res.getInt(35));
                    fticket.setDevicesite(res.getInt(36));
                    fticket.setftimezonename(res.getString(37));
                    if( res.getColumnCount() > 38 )
                        fticket.setSeriousnessName(res.getString(38));

                } while (res.moveToNext());
            }
            res.close();
            db.close();

        } catch (Exception ex) {
            System.out.println("Ticket Servive execute Qury====" + ex.toString());
        } finally {
            db.close();
        }

        // Never null; callers can tell a missing ticket only by its default field values.
        return fticket;
    }

}
