/*
 * Keeps the local sites table in step with the help-desk SOAP web service. getAllDataFromServer
 * downloads site records as one tilde-separated string, splits it into Site objects and inserts
 * each one whose Ssitenum is not stored yet. sendToServer and update push local changes back: a
 * row whose flag is 1 or higher is picked up by update, which sends flag-1 rows as new sites
 * (NHAddSite) and other flagged rows as edits (NHUpdateSite). After a successful call it clears
 * the flag and stores the server's site number. The other methods are SQL helpers over the sites
 * table; some share an ORDER BY so that array positions in their results line up.
 */
package com.obmera.nethelpdesk.services;

import android.database.Cursor;
import android.text.TextUtils;

import com.obmera.nethelpdesk.activities.Dashboard;
import com.obmera.nethelpdesk.model.Client;
import com.obmera.nethelpdesk.model.Messages;
import com.obmera.nethelpdesk.model.Site;
import com.obmera.nethelpdesk.model.UserInfo;
import com.obmera.nethelpdesk.util.Utils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Uses the connection, userparser and db members for all network and database work; they are not
 * declared in this class.
 */
public class SiteService implements DataServices {

    /**
     * Stays null when built with the no-argument constructor, so progress messages are only shown
     * when a Dashboard was passed in.
     */
    private Dashboard dashboard = null;
    SettingService settingService = new SettingService();

    public SiteService() {}

    public SiteService(Dashboard dashboard) { this.dashboard = dashboard; }

    /**
     * isAll is sent as the literal TRUE or FALSE in GetAllData. The setting checks below only
     * narrow the request when getAllTicketsData() is 0. Otherwise GetStr and downloadedstr stay
     * empty and GetOnlyActive stays "0".
     */
    @Override public void getAllDataFromServer(boolean isAll) {
        String resultString = "";
        String siteList = "";
        String notMatchedId = "";
        String syncMyTicket = "0";
        final String urlAll = UserInfo.getinstance().getServiceUrl()+"/NetHDwebserviceB.exe/soap/INetHDWebServiceB";
        String strisALL = isAll ? "TRUE": "FALSE";
        // In this branch, syncMyTicket maps the setting to the server code: 1 becomes "3", 2
        // becomes "2" and any other value becomes "1".
        if (settingService.getSetting().getAllTicketsData() == 0){
            notMatchedId = settingService.getNotMissingIDs("ssitenum", "sites", "sitenumber",
                "sitenumber");
            siteList = settingService.getMissingIDs("ssitenum", "sites", "sitenumber",
                    "sitenumber");
            syncMyTicket = settingService.getSetting().getSyncMyTickets() == 1
                    ? String.valueOf(3) : settingService.getSetting().getSyncMyTickets() == 2
                    ? String.valueOf(2) : String.valueOf(1);
        }
        // Values from UserInfo and the ID lists are placed into the envelope exactly as returned.
        // Only NHGetAllSites is called here, with GetOne fixed at 0.
        final String strXml1 = "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:NetHDWebServiceBIntf-INetHDwebserviceB\"><soapenv:Header/><soapenv:Body><urn:NHGetAllSites soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">" +
                "<key xsi:type=\"xsd:string\">YOUR_SERVICE_KEY</key>" +
                "<DBid xsi:type=\"xsd:string\">"+UserInfo.getinstance().getDeviceId()+"</DBid>" +
                "<TechnicianUserName xsi:type=\"xsd:string\">"+UserInfo.getinstance().getUserEncodedName()+"</TechnicianUserName>" +
                "<Password xsi:type=\"xsd:string\">"+UserInfo.getinstance().getUserEncodedPassword()+"</Password>" +
                "<GetAllData xsi:type=\"xsd:string\">"+strisALL+"</GetAllData>" +
                "<GetOnlyActive xsi:type=\"xsd:int\">"+ syncMyTicket+"</GetOnlyActive>" +
                "<GetStr xsi:type=\"xsd:string\">"+siteList+"</GetStr>" +
                "<downloadedstr xsi:type=\"xsd:string\">"+ notMatchedId +"</downloadedstr>" +
                "<GetOne xsi:type=\"xsd:int\">0</GetOne>" +
                "</urn:NHGetAllSites></soapenv:Body></soapenv:Envelope>";
        // The response is parsed in full before the connection is closed, so the stream must not
        // be used after CloseConnection.
        InputStream inPutStream = connection.getInPutStream(urlAll, strXml1);
        Messages xmlMessages = userparser.userParser(inPutStream);
        connection.CloseConnection();
        resultString = xmlMessages.getData();
        
        // Parsing runs only when the parser reports success and returned data. On failure nothing
        // is written locally.
        if(xmlMessages.isStatus() && xmlMessages.getData()!=null && !xmlMessages.equals("")){
            String[] array = Utils.split(resultString, "~");
            if(array!=null){
                int offset = 0;
                int i = 0;
                // totalSize is used only for the progress text. For example, 30 fields with the
                // old layout give 30/10 = 3 sites, and 33 fields with a web service version above
                // 6 give 33/11 = 3.
                int totalSize = array.length/10;
                Site site=null;
                if (settingService.getWebService() > 6) {
                    totalSize = array.length/11;
                }
                // each record holds 10 fields, 11 (with the time zone) on newer web services
                while(offset<array.length){
                    // A new Site is created for each record, so a record that fails part way still
                    // reaches the exist check and the insert with only the fields set before the
                    // exception.
                    site=new Site();
                    try{
                        // Fields are read in a fixed order: site number, area, description, memo,
                        // x, y, three address lines, zip code and, on newer services, a time zone
                        // name. A non-numeric number field throws and is caught below.
                        site.setSsitenum(Integer.parseInt(array[offset++]));
                        site.setSarea(Integer.parseInt(array[offset++]));
                        site.setSdesc((array[offset++]));
                        site.setSmemo((array[offset++]));
                        // A decimal comma is turned into a point before Double.parseDouble, so
                        // "12,5" is read as 12.5. Without this, a comma value would throw
                        // NumberFormatException.
                        String sgeoX = array[offset++];
                        if (sgeoX.indexOf(',') >= 0){
                            sgeoX = sgeoX.replace(',','.');
                        }
                        site.setSgeocoord_x(Double.parseDouble(sgeoX));
                        String sgeoY = array[offset++];
                        if (sgeoY.indexOf(',') >= 0){
                            sgeoY = sgeoY.replace(',','.');
                        }
                        site.setSgeocoord_y(Double.parseDouble(sgeoY));
                        
                        site.setAddress1((array[offset++]));
                        site.setAddress2((array[offset++]));
                        site.setAddress3((array[offset++]));
                        // The last field of a record is read without advancing offset. The
                        // offset++ after the insert then moves to the next record. Example: with
                        // 10 fields, the zip code is read at index 9 and offset becomes 10 for the
                        // second record.
                        if (settingService.getWebService() > 6) {
                            site.setZipcode(array[offset++]);
                            site.setStimezonename((array[offset]));
                        }else{
                            site.setZipcode(array[offset]);
                        }
                    }catch (Exception ex){
                        System.out.println("Exception on Sites service getting ====="+ex);
                    }
                    // Existing rows are left unchanged during download. Only a Site whose Ssitenum
                    // is new gets inserted.
                    boolean isAlreadyExist =  isAlreadyExist(site);
                    if(!isAlreadyExist)
                        addNewRecordInDB(site);
                    i++;
                    // This is the second half of the record step described at the zip code read.
                    // Removing it would make the next record start on the previous record's last
                    // field.
                    offset++;
                    //Set Loading Dialog message as per current transaction
                    String message = "Total Sites loaded from server "+(i)+"/"+totalSize;
                    // i counts the processed records, so the message reads for example "Total
                    // Sites loaded from server 2/3".
                    if (dashboard != null) dashboard.setLoaderMessage(message);
                }
            }
        }
        try {
            // A short pause after the download. An interruption or any other exception during the
            // sleep is ignored.
            Thread.sleep(200);
        } catch (Exception e) {
        }
    }
    @Override public void addToServer(Object site) { }

    @Override public void updateDataToServer(Object site) { }


    /**
     * Sends a site's name and note with NHUpdateSite and always saves the site locally, inserting
     * or updating it by Ssitenum. It returns true only when the server reports success with an id
     * of 0. In every other case the site is stored with flag 1, so a later update() call resends
     * it.
     */
    public boolean sendToServer(Site sites) {
        // Encoding runs before the replace so the inserted &#xD; is not escaped again. Each CR LF
        // pair becomes one carriage-return character reference, which XML end-of-line handling
        // leaves intact, unlike a literal line break.
        String smemo = xmlText(sites.getSmemo()).replace("\r\n", "&#xD;");
        final String urlSite = UserInfo.getinstance().getServiceUrl() + "/NetHDwebserviceB.exe/soap/INetHDWebServiceB";
        final String strXml = "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:NetHDWebServiceBIntf-INetHDwebserviceB\"><soapenv:Header/>" +
                "<soapenv:Body>" +
                "<urn:NHUpdateSite soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">\n" +
                "<key xsi:type=\"xsd:string\">YOUR_SERVICE_KEY</key>\n" +
                "<DBid xsi:type=\"xsd:string\"></DBid>\n" +
                "<TechnicianUserName xsi:type=\"xsd:string\">" + UserInfo.getinstance().getUserEncodedName() + "</TechnicianUserName>\n" +
                "<Password xsi:type=\"xsd:string\">" + UserInfo.getinstance().getUserEncodedPassword() + "</Password>\n" +
                "<Value xsi:type=\"urn:TNetHDUpdateSite\" xmlns:urn=\"urn:NetHDWebServiceBIntf\">\n" +
                "<siteid xsi:type=\"xsd:string\">" + sites.getSsitenum() + "</siteid>\n" +
                "<siteName xsi:type=\"xsd:string\">" + xmlText(sites.getSdesc()) + "</siteName>\n" +
                "<siteNote xsi:type=\"xsd:string\">" + smemo + "</siteNote>\n" +
                "</Value>\n" +
                "</urn:NHUpdateSite>\n" +
                "</soapenv:Body></soapenv:Envelope>";
        InputStream inPutStream = connection.getInPutStream(urlSite, strXml);
        Messages xmlMessages = userparser.userParser(inPutStream);
        // Success is saved as given, keeping whatever flag the caller set on the site.
        if (xmlMessages.isStatus() && xmlMessages.getId() == 0) {
            if (!isAlreadyExist(sites)) {
                addNewRecordInDB(sites);
            } else {
                updateSiteBySSitenum(sites);
            }
            return true;
        }
        // The flag is set before saving so that getAllUpdatedSites (flag >= 1) selects this row
        // for the next sync.
        sites.setFlag(1);
        if (!isAlreadyExist(sites)) {
            addNewRecordInDB(sites);
        } else {
            updateSiteBySSitenum(sites);
        }
        return false;
    }
    /**
     * Escapes markup characters so names and notes cannot break the envelope's XML. A null value
     * is passed through as null.
     */
    private static String xmlText(String value) {
        return value == null ? null : TextUtils.htmlEncode(value);
    }
    /**
     * Walks every locally flagged site. Flag 1 means the site is sent to the server as a new site;
     * any other flag sends it as an edit. A new site needs an area first. If Sarea is not
     * positive, the area is taken from the client whose id is stored in tempareaid. If neither
     * gives a positive area, the site is skipped and stays flagged for a later run.
     */
    public void update(){
        List<Site> siteList = getAllUpdatedSites();
        for (int i = 0; i < siteList.size(); i++) {
            Site site = siteList.get(i);
            if (site.getFlag() == 1) {
                if(site.getSarea() > 0){
                    update(site);
                }else{
                    if (site.getTempareaid() > 0){
                        // Looks up the client by the local client id kept in tempareaid. Its Aarea
                        // becomes the site's area only when it is positive.
                        Client c = new ClientService().getClientById(site.getTempareaid());
                        if (c.getAarea() > 0) {
                            site.setSarea(c.getAarea());
                            update(site);
                        }
                    }
                }
            } else {
                edit(site);
            }
        }
    }
    /**
     * Creates the site on the server with NHAddSite. Only a positive returned id counts as
     * success. In that case the server id becomes Ssitenum, the flag is cleared and the row is
     * updated by its local id. Otherwise the row keeps its flag and is retried on the next
     * update().
     */
    private void update(Site site) {
        String urlSite = UserInfo.getinstance().getServiceUrl() + "/NetHDwebserviceB.exe/soap/INetHDWebServiceB";
        String strXml = "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:NetHDWebServiceBIntf-INetHDwebserviceB\"><soapenv:Header/><soapenv:Body><urn:NHAddSite soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">\n" +
                "<key xsi:type=\"xsd:string\">YOUR_SERVICE_KEY</key>" +
                "<DBid xsi:type=\"xsd:string\">" + UserInfo.getinstance().getDeviceId() + "</DBid>" +
                "<TechnicianUserName xsi:type=\"xsd:string\">" + UserInfo.getinstance().getUserEncodedName() + "</TechnicianUserName>" +
                "<Password xsi:type=\"xsd:string\">" + UserInfo.getinstance().getUserEncodedPassword() + "</Password>" +
                "<Value xsi:type=\"urn:TNetHDInsertClient\" xmlns:urn=\"urn:NetHDWebServiceBIntf\">\n" +
                "<areaid xsi:type=\"xsd:string\">" + site.getSarea() + "</areaid>\n" +
                "<siteName xsi:type=\"xsd:string\">" + xmlText(site.getSdesc()) + "</siteName>\n" +
                "<siteNote xsi:type=\"xsd:string\">" + xmlText(site.getSmemo()) + "</siteNote>\n" +
                "</Value>\n" +
                "</urn:NHAddSite>" +
                "</soapenv:Body></soapenv:Envelope>";
        InputStream inputStream = connection.getInPutStream(urlSite, strXml);
        Messages messages = userparser.userParser(inputStream);
        // A successful status with an id of 0 or less leaves the local row untouched.
        if (messages.isStatus()) {
            if (messages.getId() > 0) {
                site.setFlag(0);
                site.setSsitenum((int) messages.getId());
                updateSitebyId(site);
            }
        }
    }
    /**
     * Sends name and note for an existing Ssitenum. On success the flag is cleared even when no id
     * comes back, and Ssitenum is replaced only when the returned id is positive.
     */
    private void edit(Site site){
        String urlSite = UserInfo.getinstance().getServiceUrl()+"/NetHDwebserviceB.exe/soap/INetHDWebServiceB";
        String strXml = "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:NetHDWebServiceBIntf-INetHDwebserviceB\"><soapenv:Header/><soapenv:Body><urn:NHUpdateSite soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">\n"+
                "<key xsi:type=\"xsd:string\">YOUR_SERVICE_KEY</key><DBid xsi:type=\"xsd:string\">"+UserInfo.getinstance().getDeviceId()+"</DBid>"+
                "<TechnicianUserName xsi:type=\"xsd:string\">"+UserInfo.getinstance().getUserEncodedName()+"</TechnicianUserName>"+
                "<Password xsi:type=\"xsd:string\">"+UserInfo.getinstance().getUserEncodedPassword()+"</Password>"+
                "<Value xsi:type=\"urn:TNetHDInsertClient\" xmlns:urn=\"urn:NetHDWebServiceBIntf\">\n"+
                "<siteid xsi:type=\"xsd:string\">"+site.getSsitenum()+"</siteid>\n"+
                "<siteName xsi:type=\"xsd:string\">"+xmlText(site.getSdesc())+"</siteName>\n"+
                "<siteNote xsi:type=\"xsd:string\">"+xmlText(site.getSmemo())+"</siteNote>\n"+
                "</Value>\n"+
                "</urn:NHUpdateSite></soapenv:Body></soapenv:Envelope>";
        InputStream inputStream = connection.getInPutStream(urlSite, strXml);
        Messages messages = userparser.userParser(inputStream);
        // When the status is not successful, the local row keeps its flag, so the edit is tried
        // again on the next update().
        if (messages.isStatus()) {
            if (messages.getId()>0)
                site.setSsitenum((int) messages.getId());
            site.setFlag(0);
            updateSitebyId(site);
        }
    }
    /**
     * Returns false if opening or deleting throws, and true otherwise. The finally block closes
     * the database again in both cases.
     */
    public boolean deleteAllFromSite(){
        try{
            db.open();
            db.deleteAllFromTable("sites");
            db.close();
        }catch (Exception e){return false;}
        finally {
            db.close();
        }
        return true;
    }
    /**
     * Matches the row by local id, which is written into the SQL directly, while area and site
     * number are bound. The flag is forced to 0 here, whatever the Site object holds.
     */
    public boolean updateSitebyId(Site site) {
         String query = "UPDATE sites set Sarea = ? , Ssitenum = ?,flag = 0 WHERE id = " + site.getId();
         return udateSiteByQuery(query, new String[]{site.getSarea() + "", site.getSsitenum() + ""});
    }
    /**
     * Selects every row still waiting to be sent, that is, any flag value of 1 or more.
     */
    public List<Site> getAllUpdatedSites() {
        String query = "SELECT * FROM sites WHERE flag >= 1";
        return getAllFromQuerySites(query);
    }
    /**
     * Binds 13 values in the same order as the column list. Numbers are bound as their string
     * form, for example a flag of 1 becomes "1". Exceptions are printed and the insert is dropped.
     */
    public void addNewRecordInDB(Site site) {
        String query = "INSERT INTO sites (Ssitenum , Sarea , Sdesc , Smemo,Sgeocoord_x , Sgeocoord_y , flag,tempareaid , Address1 , Address2 , Address3 , Zipcode,stimezonename)" +
                        " values (?,?,?,?,?, ?, ?,?,?, ?,?,?,?)";
        try{
            String[] args = new String[]{
                    site.getSsitenum() + "",
                    site.getSarea() + "",
                    site.getSdesc(),
                    site.getSmemo(),site.getSgeocoord_x() + "", site.getSgeocoord_y() + "",
                    site.getFlag()+"",
                    site.getTempareaid() + "",
                    site.getAddress1(), site.getAddress2(), site.getAddress3(), site.getZipcode(),
                    site.getStimezonename()};
            db.open();
            db.executeInsert(query, args);
        }catch(Exception e){System.out.println(e.toString());}
    }
    /**
     * True when at least one row has this Ssitenum. An exception while querying gives false, so
     * the caller treats the site as new.
     */
    public boolean isAlreadyExist(Site site){
        String query = "SELECT * FROM sites Where Ssitenum  ="+site.getSsitenum();
        boolean status = false;
        try{
            db.open();
            Cursor cursor = db.executeSelect(query);
            status = cursor.moveToFirst();
            cursor.close();
            db.close();
        }catch (Exception e){
        }
        finally {
            db.close();
        }
        return status;
    }
    @Override
    public boolean isAnyExist(){
        String query = "SELECT * FROM sites";
        boolean status = false;
        try{
            db.open();
            Cursor cursor = db.executeSelect(query);
            status = cursor.moveToFirst();
            cursor.close();
            db.close();
        }catch (Exception e){
        }
        finally {
            db.close();
        }
        return status;
    }
    /**
     * A zero id is searched as -3 instead of 0. The row found may match either the site number or
     * the local id, and only the first row is returned.
     */
    public Site getSite(int Ssitenum,int id){
        String query = "SELECT * FROM sites Where Ssitenum = "+Ssitenum+" or  id = "+ (id == 0 ? -3 : id);
        return getSiteByQuery(query);
    }
    public Site getSingalSite(String query) {
        return getSiteByQuery(query);
    }
    public Site getLastSite(){
        String query = "SELECT * from sites order by id desc limit 1";
        return getSiteByQuery(query);
    }
    /**
     * Returns the first row of any query as a Site, or null when there are no rows or an exception
     * occurs. Columns are read by position, from 0 (Zipcode) to 13 (stimezonename), so the query
     * must return the full sites row in table column order, as SELECT * does.
     */
    public Site getSiteByQuery(String query) {
        Site site = null;
        try {
            db.open();
            db.open();
            Cursor cursor = db.executeSelect(query);
            if (cursor.moveToFirst()) {
                site = new Site();
                site.setZipcode(cursor.getString(0));
                site.setAddress3(cursor.getString(1));
                site.setAddress2(cursor.getString(2));
                site.setAddress1(cursor.getString(3));
                site.setTempareaid(cursor.getInt(4));
                site.setId(cursor.getInt(5));
                site.setSsitenum(cursor.getInt(6));
                site.setSarea(cursor.getInt(7));
                site.setSdesc(cursor.getString(8));
                site.setSmemo(cursor.getString(9));
                site.setSgeocoord_x(cursor.getDouble(10));
                site.setSgeocoord_y(cursor.getDouble(11));
                site.setFlag(cursor.getInt(12));
                site.setStimezonename(cursor.getString(13));
            } else {
                cursor.close();
            }
        } catch (Exception e) {
            System.out.println("Exception =" + e);
        }
        return site;
    }
    /**
     * Sorting the query by description without regard to case makes this return the alphabetically
     * first site of the client. A site matches by the client's area or by tempareaid equal to the
     * client's local id.
     */
    public Site getFirstSite(Client client){
        String query = "SELECT * FROM sites where Sarea="+client.getAarea()+" OR tempareaid = "+client.getId()+" order by Sdesc COLLATE NOCASE";
        return getSiteByQuery(query);
    }
    public List<Site> getSites(Client client){
        String query = "SELECT * FROM sites where Sarea="+client.getAarea()+" OR tempareaid = "+client.getId()+" order by Sdesc COLLATE NOCASE";
        return getAllFromQuerySites(query);
    }
    /**
     * Only site number and description are loaded, sorted by description, for lists that need just
     * those two fields.
     */
    public List<Site> getAllSitesDescAndID(){
        String query = "SELECT ssitenum, sdesc FROM sites  order by sdesc asc ";
        return getDescAndIDFromQuerySites(query);
    }
    /**
     * Builds labels of the form "area - site" for sites whose area has a matching
     * area_customer_info row. The order is the same as in getAllSitesID, so index i in both arrays
     * refers to the same site.
     */
    public String[] getAllSitesAreaDesc() {
        // The array is sized by the count of all sites. Slots not filled by the join stay null. If
        // the join returns more rows, the index exception is swallowed and the array is returned
        // as filled so far.
        String[] list = new String[getNumberOfSites()];
        Integer rowId = new Integer(0);
        try {
            String query = "SELECT aareadec ||' - '|| sdesc from sites join area_customer_info on sarea=aarea order by aareadec,sdesc asc";
            db.open();
            Cursor cursor = db.executeSelect(query);
            if (cursor.moveToFirst()) {
                do {
                    String sareadec = cursor.getString(0);
                    list[rowId] = sareadec;
                    rowId++;
                }while(cursor.moveToNext());
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
        }finally{
          db.close();
        }
        return list;
    }
    /**
     * Site numbers in the same join and ORDER BY as getAllSitesAreaDesc, so a position chosen in
     * the label array maps to its site number here.
     */
    public Integer[] getAllSitesID() {
        Integer[] list = new Integer[getNumberOfSites()];
        Integer rowId = new Integer(0);
        try {
            String query = "SELECT ssitenum,aareadec ||' - '|| sdesc from sites join area_customer_info on sarea=aarea order by aareadec,sdesc asc";
            db.open();
            Cursor cursor = db.executeSelect(query);
            if (cursor.moveToFirst()) {
                do {
                    int ssitenum = cursor.getInt(0);
                    list[rowId] = ssitenum;
                    rowId++;
                }while(cursor.moveToNext());
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
        }finally{
          db.close();
        }
        return list;
    }
    /**
     * Returns the ssitenum of the row at position areaSiteDesc in the query result. It returns 0
     * when that position is not reached or the query throws.
     */
    public Integer getSiteFromAreaSiteDesc(Integer areaSiteDesc){   
        String[] list = new String[getNumberOfSites()];
        Integer rowID = new Integer(0);
        Integer rowSsitenum = new Integer(0);
        try {
            String query = "SELECT aareadec + - + sdesc,ssitenum from sites,area_customer_info where sarea=aarea order by aareadec,sdesc asc";
            db.open();
            Cursor cursor = db.executeSelect(query);
            if (cursor.moveToFirst()) {
                do {
                    // Integer.equals compares values, so the row counter matches a position such
                    // as 2 regardless of boxing.
                    if (rowID.equals(areaSiteDesc)){
                        rowSsitenum = cursor.getInt(1);
                    }    
                    rowID++;
                }while(cursor.moveToNext());
            }
            cursor.close();
            db.close();
        }catch (Exception e){
        }finally{
          db.close();
        }
        return rowSsitenum;
    }
    /**
     * Returns the "area - site" label for one site number, or an empty string when no joined row
     * exists or the query fails.
     */
    public String getDescFromSiteID(Integer siteID){
        String query = "SELECT aareadec ||' - '|| sdesc,ssitenum from sites join area_customer_info on  aarea=sarea  where  ssitenum="+siteID+" order by aareadec,sdesc asc";
        String desc = new String("");
        try {   
            db.open();
            Cursor cursor = db.executeSelect(query);
            if (cursor.moveToFirst()) { desc = cursor.getString(0);
            }
            cursor.close();
            db.close();
        } catch (Exception e) {}
          finally{
          db.close();
        }
        return desc;
    }
     /**
      * Counts every row in sites. An empty table or a failed query gives 0, and callers use this
      * count to size their arrays.
      */
     public Integer getNumberOfSites(){
        Integer list = new Integer(0);
        try {
            String query = "SELECT sdesc from sites ";
            db.open();
            Cursor cursor = db.executeSelect(query);
            if (cursor.moveToFirst()) {
                list = cursor.getCount();
            }
            cursor.close();
            db.close();
        }catch(Exception e){}finally{
          db.close();
        }
        return list;
    }   

    /**
     * Expects column 0 to be the site number and column 1 the description, as in
     * getAllSitesDescAndID.
     */
    private List<Site> getDescAndIDFromQuerySites(String query){
        List<Site> list = new ArrayList<>();
        try {
            db.open();
            Cursor cursor = db.executeSelect(query);
            if (cursor.moveToFirst()) {
                do {
                    Site site = new Site();
                    site.setSsitenum(cursor.getInt(0));
                    site.setSdesc(cursor.getString(1));

                    list.add(site);
                }while(cursor.moveToNext());
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
        }finally{
          db.close();
        }
        return list;
    }
    /**
     * Reads full rows by position like getSiteByQuery, but collects every row. An empty result or
     * an exception gives an empty list, never null.
     */
    private List<Site> getAllFromQuerySites(String query){
        List<Site> list = new ArrayList<>();
        try {
            db.open();
            Cursor cursor = db.executeSelect(query);
            if (cursor.moveToFirst()) {
                do {
                    Site site = new Site();
                    site.setZipcode(cursor.getString(0));
                    site.setAddress3(cursor.getString(1));
                    site.setAddress2(cursor.getString(2));
                    site.setAddress1(cursor.getString(3));
                    site.setTempareaid(cursor.getInt(4));
                    site.setId(cursor.getInt(5));
                    site.setSsitenum(cursor.getInt(6));
                    site.setSarea(cursor.getInt(7));
                    site.setSdesc(cursor.getString(8));
                    site.setSmemo(cursor.getString(9));
                    site.setSgeocoord_x(cursor.getDouble(10));
                    site.setSgeocoord_y(cursor.getDouble(11));
                    site.setStimezonename(cursor.getString(13));
                    list.add(site);
                }while(cursor.moveToNext());
            }
            cursor.close();
        db.close();
        } catch (Exception e) {
        }finally{
          db.close();
        }
        return list;
    }
    /**
     * Binds 13 values in placeholder order: twelve SET columns, then the value for the WHERE
     * clause. Returns the result of udateSiteByQuery.
     */
    public boolean udateSite(Site site)	{
        String query = "UPDATE sites " +
                "SET  Address1 = ? , Address2 = ? , Address3 = ? , Zipcode = ? , tempareaid = ? , Sarea = ? , Sdesc = ?, Smemo = ? , Sgeocoord_x =?, Sgeocoord_y = ?, flag = ?, stimezonename = ? "+
                "WHERE ssitenum =?";
        String[] args = new String[]{site.getAddress1(), site.getAddress2(), site.getAddress3(),
                site.getZipcode(), site.getTempareaid()+"", site.getSarea()+"", site.getSdesc(),
                site.getSmemo()+"", site.getSgeocoord_x()+"", site.getSgeocoord_y()+"", site.getFlag()+"",
                site.getStimezonename()+"", site.getId()+""};
        return udateSiteByQuery(query, args);
    }
    /**
     * Ssitenum is both set and matched with the same value, so the row keeps its number while all
     * other fields are overwritten. That makes 14 bound values.
     */
    public boolean updateSiteBySSitenum(Site site)	{
        String query = "UPDATE sites " +
                "SET  Address1 = ? , Address2 = ? , Address3 = ? , Zipcode = ? , tempareaid = ? , Ssitenum = ? , Sarea = ? , Sdesc = ?, Smemo = ? , Sgeocoord_x =?, Sgeocoord_y = ?, flag = ?, stimezonename=? "+
                "WHERE Ssitenum =?";
        String[] args = new String[]{
                site.getAddress1(), site.getAddress2(), site.getAddress3(), site.getZipcode(),
                site.getTempareaid() + "", site.getSsitenum() + "", site.getSarea() + "",
                site.getSdesc(), site.getSmemo() + "", site.getSgeocoord_x() + "", site.getSgeocoord_y() + "",
                site.getFlag() + "", site.getStimezonename() + "", site.getSsitenum()+ ""
        };
        return udateSiteByQuery(query, args);
    }
    /**
     * Runs any parameterised statement through executeInsert. It returns false only when an
     * exception is thrown, not when no row matched.
     */
    public boolean udateSiteByQuery(String query, String[] args){
        try{
            db.open();
            db.executeInsert(query, args);
            db.close();
        }catch (Exception e){return false;}
        finally {
            db.close();
        }
        return true;
    }
}
