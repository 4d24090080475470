/*
 * Keeps a local users table and a SOAP web service in step in both directions.
 * getAllDataFromServer posts an NHGetAllUsers request built from the signed-in credentials and the
 * sync settings. It then splits the reply into 17-field user records, inserts users not held
 * locally and overwrites only local rows whose flag is 0. update walks the rows with a positive
 * flag, sending flag 1 rows as NHAddUser and higher flags as NHUpdateUser, and clears the flag to
 * 0 once the server answers with a positive id. The row readers map Cursor columns by position, so
 * they all depend on the users table's column order.
 */
package com.obmera.nethelpdesk.services;

import android.database.Cursor;

import com.obmera.nethelpdesk.activities.Dashboard;
import com.obmera.nethelpdesk.model.Messages;
import com.obmera.nethelpdesk.model.Site;
import com.obmera.nethelpdesk.model.User;
import com.obmera.nethelpdesk.model.UserInfo;
import com.obmera.nethelpdesk.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class UserService implements DataServices {

    /**
     * Stays null when the no-argument constructor is used; it is read only to show download
     * progress, behind a null check.
     */
    Dashboard dashboard = null;

    /**
     * Supplies the sync settings and the two id lists that shape the download request in
     * getAllDataFromServer.
     */
    SettingService settingService = new SettingService();
    boolean isApplicationInForeground = false;

    /**
     * Use this constructor when download progress should be shown on the given Dashboard.
     */
    public UserService(Dashboard d) {
        super();
        this.dashboard = d;
    }

    /**
     * Without a Dashboard the download runs the same way but reports no progress.
     */
    public UserService() {
        super();
    }

    /**
     * Downloads users and merges them into the local table. With getAllData true the request
     * carries TRUE, otherwise FALSE. When the settings ask for full ticket data (getAllTicketsData
     * not 0), GetOnlyActive stays 0 and both id lists stay empty.
     */
    @Override
    public void getAllDataFromServer(boolean getAllData) {
        // get all users from server
        String Url = UserInfo.getinstance().getServiceUrl()
                + "/NetHDwebserviceB.exe/soap/INetHDWebServiceB";

        String getAllDataStr = getAllData ? "TRUE" : "FALSE";
        String GetOnlyActive = "0";
        String GetStr = "";
        String downloadStr = "";
        // Only in the partial-sync mode are the id lists built and GetOnlyActive mapped from
        // getSyncMyTickets: 1 gives 3, 2 gives 2, and any other value gives 1. For example,
        // getSyncMyTickets of 2 sends <GetOnlyActive>2</GetOnlyActive>.
        if (settingService.getSetting().getAllTicketsData() == 0) {
            // Both id lists come from settingService for the users table, keyed by usite/uusername
            // locally and sitenumber/username on the other side. Each is XML-escaped before it
            // goes into the envelope.
            downloadStr = settingService.getNotMissingIDs2("usite", "uusername", "users", "", "sitenumber", "username");
            GetStr = settingService.getMissingIDs2("usite", "uusername", "users", "", "sitenumber", "username");
            if (settingService.getSetting().getSyncMyTickets() == 1) {
                GetOnlyActive = String.valueOf(3);
            } else if (settingService.getSetting().getSyncMyTickets() == 2) {
                GetOnlyActive = String.valueOf(2);
            } else {
                GetOnlyActive = String.valueOf(1);
            }
        }
        String soapMessage = "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:NetHDWebServiceBIntf-INetHDwebserviceB\"><soapenv:Header/><soapenv:Body><urn:NHGetAllUsers soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><key xsi:type=\"xsd:string\">SERVICE_KEY_PLACEHOLDER</key><DBid xsi:type=\"xsd:string\">"
                + UserInfo.getinstance().getDeviceId() + "</DBid>"
                + "<TechnicianUserName xsi:type=\"xsd:string\">" + UserInfo.getinstance().getUserEncodedName() + "</TechnicianUserName>"
                + "<Password xsi:type=\"xsd:string\">" + UserInfo.getinstance().getUserEncodedPassword() + "</Password>"
                + "<GetAllData xsi:type=\"xsd:string\">"
                + getAllDataStr
                + "</GetAllData><GetOnlyActive xsi:type=\"xsd:int\">"
                + GetOnlyActive
                + "</GetOnlyActive><GetStr xsi:type=\"xsd:string\">"
                + escapeXml(GetStr)
                + "</GetStr><downloadedstr xsi:type=\"xsd:string\">"
                + escapeXml(downloadStr)
                + "</downloadedstr><GetOne xsi:type=\"xsd:int\">0</GetOne></urn:NHGetAllUsers></soapenv:Body></soapenv:Envelope>";

        // The parsed reply carries a status flag and a data string. CloseConnection is called
        // right after parsing, before the records are processed.
        Messages messages = userparser.userParser(connection.getInPutStream(Url, soapMessage));
        connection.CloseConnection();
        // Records are processed only when the status is true and the data string is not null;
        // otherwise nothing local changes, and the method still sleeps at the end.
        if (messages.isStatus() && messages.getData() != null && !messages.equals("")) {
            String[] records = Utils.split(messages.getData(), "~");
            if (records != null) {
                // each user is sent as 17 consecutive '~'-separated fields
                int tottalRecord = records.length / 17;
                int eachRecord = 0;
                // The loop index doubles as the field cursor. The body advances i by 16 while
                // reading one record, and the for statement's i++ moves it to the next record
                // start. Record 0 reads fields 0 to 16, ends at 16, and the next pass starts at
                // 17.
                for (int i = 0; i < records.length; i++) {
                    User user = new User();
                    // The record's first field index is saved so the catch can realign the cursor
                    // however many fields were read before the failure.
                    int recStart = i;
                    try {
                        // If this parse or any later read throws, the record is skipped.
                        user.setUsite(Integer.parseInt(records[i++]));
                        user.setUusername(records[i++]);
                        user.setUnotes(records[i++]);
                        user.setUextn(records[i++]);
                        user.setUmobile(records[i++]);
                        user.setUfax(records[i++]);
                        user.setUemail(records[i++]);
                        user.setUother1(records[i++]);
                        user.setUother2(records[i++]);
                        user.setUother3(records[i++]);
                        user.setUother4(records[i++]);
                        user.setUother5(records[i++]);
                        user.setUmobile2(records[i++]);
                        user.setUtelhome(records[i++]);
                        user.setUtelpref(records[i++]);
                        user.setUemail2(records[i++]);
                        // The last field is read without ++, because the for statement's increment
                        // steps past it.
                        user.setUemail3(records[i]);
                    } catch (Exception e) {
                        System.out.println("Exception on User service getting =====" + e);
                        // Setting i to recStart + 16 lets the loop's i++ land on recStart + 17,
                        // the start of the next record. With only 20 fields, the record at 17
                        // throws on index 20, i becomes 33, then 34, and the loop ends.
                        i = recStart + 16;
                        continue;
                    }
                    // a user whose fields could not all be read is skipped (see the catch above)
                    if (!isAlreadyExist(user)) {
                        addNewRecordInDB(user);
                    } else {
                        // An existing row is overwritten only when its flag is 0 or the row cannot
                        // be read back. A row with a positive flag is still waiting for update()
                        // to send it, so server data does not replace it.
                        User local = getUserObj(user.getUusername(), user.getUsite());
                        if (local == null || local.getFlag() == 0) {
                            // updateUserWith writes only the username, extension, email, site and
                            // flag columns. The other downloaded fields, such as notes and mobile,
                            // are not copied onto an existing row.
                            updateUserWith(user);
                        }
                    }
                    // Skipped records never reach this line, so the count can end below the total,
                    // for example 9/10.
                    eachRecord++;
                    String msg = "Total Users loaded from server " + eachRecord + "/" + tottalRecord;
                    if (dashboard != null) {
                        dashboard.setLoaderMessage(msg);
                    }
                }
            }
        }
        // Pauses 200 ms after every run, whether or not anything was loaded; an interruption is
        // swallowed.
        try {
            Thread.sleep(200);
        } catch (Exception e) {
        }
    }

    // ===============Update
    // User==========================================================================================
    public void update() {
        // Only rows with flag > 0 come back, so each row here is either a pending add (flag 1) or
        // a pending edit (any higher flag).
        List<User> Users = getAllUserByforUpdate();
        for (int i = 0; i < Users.size(); i++) {
            User User = (User) Users.get(i);

            // A flag 1 row with a server site number is added at once. If it has only a local
            // temporary site, the Site from getSite(-2, tempsiteNumber) supplies the server site
            // number first. If that site has none yet, the row keeps its flag and is retried on a
            // later call.
            if (User.getFlag() == 1) {
                if (User.getUsite() > 0) {
                    update(User);
                } else if (User.getTempsiteNumber() > 0) {
                    SiteService siteService = new SiteService();
                    Site s = siteService.getSite(-2, User.getTempsiteNumber());
                    if (s.getSsitenum() > 0) {
                        // The server site number is written into the user here, so the
                        // updateUserWithID call after a successful add stores it in Usite.
                        User.setUsite(s.getSsitenum());
                        update(User);
                    }
                }
            } else {
                // Flags above 1 are sent as a full update of all 17 fields.
                edit(User);
            }
        }
    }

    /**
     * Sends a new user to the server with only the site, name and notes. When the reply has status
     * true and a positive id, the flag is set to 0 and the row is rewritten by its local id. The
     * id from the reply is not stored.
     */
    private void update(User user) {
        // add a new user on the server

        String Url = UserInfo.getinstance().getServiceUrl()
                + "/NetHDwebserviceB.exe/soap/INetHDWebServiceB";
        String soapMessage = "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:NetHDWebServiceBIntf-INetHDwebserviceB\"><soapenv:Header/><soapenv:Body><urn:NHAddUser soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">\n"
                + "<key xsi:type=\"xsd:string\">SERVICE_KEY_PLACEHOLDER</key>"
                + "<DBid xsi:type=\"xsd:string\">"
                + UserInfo.getinstance().getDeviceId()
                + "</DBid>"
                + "<TechnicianUserName xsi:type=\"xsd:string\">"
                + UserInfo.getinstance().getUserEncodedName()
                + "</TechnicianUserName><Password xsi:type=\"xsd:string\">"
                + UserInfo.getinstance().getUserEncodedPassword()
                + "</Password><Value xsi:type=\"urn:TNetHDInsertUser\" xmlns:urn=\"urn:NetHDWebServiceBIntf\">\n"
                + "<siteid xsi:type=\"xsd:string\">"
                + user.getUsite()
                + "</siteid>\n"
                + "<userName xsi:type=\"xsd:string\">"
                + escapeXml(user.getUusername())
                + "</userName>\n"
                + "<userNote xsi:type=\"xsd:string\">"
                + escapeXml(user.getUnotes())
                + "</userNote>\n"
                + "</Value>\n"
                + "</urn:NHAddUser></soapenv:Body></soapenv:Envelope>";

        Messages messages = userparser.userParser(connection.getInPutStream(Url, soapMessage));
        if (messages.isStatus() && messages.getId() > 0) {
            user.setFlag(0);
            updateUserWithID(user);
        }
    }

    /**
     * Sends every field of the user to the server. On a positive reply, the flag goes to 0 through
     * updateUserWithID, matched by the local row id, so update() will not send the row again.
     */
    private void edit(User user) {
        // send the changed user to the server

        String Url = UserInfo.getinstance().getServiceUrl()
                + "/NetHDwebserviceB.exe/soap/INetHDWebServiceB";
        String soapMessage = "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:NetHDWebServiceBIntf-INetHDwebserviceB\"><soapenv:Header/><soapenv:Body><urn:NHUpdateUser soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">\n"
                + "<key xsi:type=\"xsd:string\">SERVICE_KEY_PLACEHOLDER</key>"
                + "<DBid xsi:type=\"xsd:string\">"
                + UserInfo.getinstance().getDeviceId()
                + "</DBid>"
                + "<TechnicianUserName xsi:type=\"xsd:string\">"
                + UserInfo.getinstance().getUserEncodedName()
                + "</TechnicianUserName>"
                + "<Password xsi:type=\"xsd:string\">"
                + UserInfo.getinstance().getUserEncodedPassword()
                + "</Password>"
                + "<Value xsi:type=\"urn:TNetHDUpdateUser\" xmlns:urn=\"urn:NetHDWebServiceBIntf\">\n"
                + "<siteid xsi:type=\"xsd:int\">"
                + user.getUsite()
                + "</siteid>\n"
                + "<userName xsi:type=\"xsd:string\">"
                + escapeXml(user.getUusername())
                + "</userName>\n"

                + "<userNote xsi:type=\"xsd:string\">"
                + escapeXml(user.getUnotes())
                + "</userNote>\n"
                + "<uextn xsi:type=\"xsd:string\">"
                + escapeXml(user.getUextn())
                + "</uextn>\n"
                + "<umobile xsi:type=\"xsd:string\">"
                + escapeXml(user.getUmobile())
                + "</umobile>\n"
                + "<ufax xsi:type=\"xsd:string\">"
                + escapeXml(user.getUfax())
                + "</ufax>\n"
                + "<uemail xsi:type=\"xsd:string\">"
                + escapeXml(user.getUemail())
                + "</uemail>\n"
                + "<uother1 xsi:type=\"xsd:string\">"
                + escapeXml(user.getUother1())
                + "</uother1>\n"
                + "<uother2 xsi:type=\"xsd:string\">"
                + escapeXml(user.getUother2())
                + "</uother2>\n"
                + "<uother3 xsi:type=\"xsd:string\">"
                + escapeXml(user.getUother3())
                + "</uother3>\n"
                + "<uother4 xsi:type=\"xsd:string\">"
                + escapeXml(user.getUother4())

                + "</uother4>\n"
                + "<uother5 xsi:type=\"xsd:string\">"
                + escapeXml(user.getUother5())
                + "</uother5>\n"
                + "<umobile2 xsi:type=\"xsd:string\">"
                + escapeXml(user.getUmobile2())

                + "</umobile2>\n"

                + "<utelhome xsi:type=\"xsd:string\">"
                + escapeXml(user.getUtelhome())
                + "</utelhome>\n"
                + "<utelpref xsi:type=\"xsd:string\">"
                + escapeXml(user.getUtelpref())
                + "</utelpref>\n"
                + "<uemail2 xsi:type=\"xsd:string\">"
                + escapeXml(user.getUemail2())
                + "</uemail2>\n"
                + "<uemail3 xsi:type=\"xsd:string\">"
                + escapeXml(user.getUemail3())
                + "</uemail3>\n"
                + "</Value>\n"
                + "</urn:NHUpdateUser></soapenv:Body></soapenv:Envelope>";

        Messages messages = userparser.userParser(connection.getInPutStream(Url, soapMessage));
        if (messages.isStatus() && messages.getId() > 0) {
            user.setFlag(0);
            updateUserWithID(user);
        }
    }

    /**
     * Empties the users table. It returns false only when an exception reaches the catch. close is
     * called in the try and again in finally, so it runs on both paths.
     */
    public boolean deleteAllFromUsers() {

        try {
            db.open();
            db.deleteAllFromTable("users");
            db.close();
        } catch (Exception e) {
            return false;
        } finally {
            db.close();
        }
        return true;
    }

    /**
     * Selects the rows that update() must push to the server; a flag of 0 means the row is in step
     * with the server.
     */
    public List<User> getAllUserByforUpdate() {

        String SQL_SELECT = "SELECT * FROM users WHERE flag > 0";
        return getUserFromQuery(SQL_SELECT);
    }

    /**
     * Inserts one row. The 19 values must stay in the same order as the column list, and numbers
     * are passed as strings through + "". The id column is not listed. A failure is printed and
     * swallowed, so callers cannot tell whether the insert happened.
     */
    public void addNewRecordInDB(User User) {

        String SQL_INSERT = "INSERT INTO users (tempsiteNumber,Usite, Uusername, Unotes, Uextn, Umobile, Ufax, Uemail, uother1, uother2, uother3, uother4,uother5, umobile2, Utelhome, Utelpref, uemail2, uemail3, flag) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?,?)";
        String[] Args = {User.getTempsiteNumber() + "",
                User.getUsite() + "",
                User.getUusername(),
                User.getUnotes(),
                User.getUextn(),
                User.getUmobile(),
                User.getUfax(),
                User.getUemail(),
                User.getUother1(),
                User.getUother2(),
                User.getUother3(),
                User.getUother4(),
                User.getUother5(),
                User.getUmobile2(),
                User.getUtelhome(),
                User.getUtelpref(),
                User.getUemail2(),
                User.getUemail3(),
                User.getFlag() + ""
        };
        try {
            db.open();
            db.executeInsert(SQL_INSERT, Args);
            db.close();
        } catch (Exception e) {
            System.out.println(e.toString());
        } finally {
            db.close();
        }
    }

    /**
     * The username is escaped by doubling single quotes and the site number is concatenated as a
     * number. moveToFirst is true when at least one row matches. A failed query yields false.
     */
    public boolean isAlreadyExist(User User) {
        String SQL_SELECT = "select * from users where Uusername ='"
                + escapeSql(User.getUusername()) + "' and Usite = " + User.getUsite();

        boolean isAnyExist = false;
        try {
            db.open();
            Cursor cursor = db.executeSelect(SQL_SELECT);
            isAnyExist = cursor.moveToFirst();
            cursor.close();
            db.close();
        } catch (Exception e) {
        } finally {
            db.close();
        }
        return isAnyExist;
    }

    /**
     * Reports whether the users table has at least one row; an exception also yields false.
     */
    @Override
    public boolean isAnyExist() {


        String SQL_SELECT = "select * from users";
        boolean isAnyExist = false;
        try {
            db.open();
            Cursor cursor = db.executeSelect(SQL_SELECT);
            isAnyExist = cursor.moveToFirst();
            cursor.close();
            db.close();
        } catch (Exception e) {
        } finally {
            db.close();
        }
        return isAnyExist;
    }

    // =========getting all users of a site

    public List<User> getUser(Site s) {

        // Returns the users tied to a site either by its server number in Usite or by its local id
        // in tempsiteNumber. That way users created before the site reached the server are
        // included. Results are sorted by username, ignoring case.
        String SQL_SELECT = "SELECT * FROM users WHERE Usite  =" + s.getSsitenum() + " or tempsiteNumber = " + s.getId() + " order by Uusername COLLATE NOCASE";
        return getUserFromQuery(SQL_SELECT);
    }

    /**
     * Builds one User per row of any SELECT * on users. An exception ends the read and returns the
     * users collected so far, possibly an empty list, never null.
     */
    private List<User> getUserFromQuery(String SQL_SELECT) {
        List<User> entries = new ArrayList<User>();

        try {
            db.open();
            Cursor cursor = db.executeSelect(SQL_SELECT);
            if (cursor.moveToFirst()) {
                do {
                    User emp = new User();
                    // The positions assume tempsiteNumber is column 0, id column 1, Usite column 2
                    // and flag column 19. Changing the table's column order breaks all three row
                    // readers.
                    emp.setTempsiteNumber(cursor.getInt(0));
                    emp.setId(cursor.getInt(1));
                    emp.setUsite(cursor.getInt(2));
                    emp.setUusername(cursor.getString(3));
                    emp.setUnotes(cursor.getString(4));
                    emp.setUextn(cursor.getString(5));
                    emp.setUmobile(cursor.getString(6));
                    emp.setUfax(cursor.getString(7));
                    emp.setUemail(cursor.getString(8));
                    emp.setUother1(cursor.getString(9));
                    emp.setUother2(cursor.getString(10));
                    emp.setUother3(cursor.getString(11));
                    emp.setUother4(cursor.getString(12));
                    emp.setUother5(cursor.getString(13));
                    emp.setUmobile2(cursor.getString(14));
                    emp.setUtelhome(cursor.getString(15));
                    emp.setUtelpref(cursor.getString(16));
                    emp.setUemail2(cursor.getString(17));
                    emp.setUemail3(cursor.getString(18));
                    emp.setFlag(cursor.getInt(19));
                    entries.add(emp);
                }
                while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
        } finally {
            db.close();
        }
        return entries;
    }

    /**
     * Looks first for the user named General User at the site. If none exists, it falls back to
     * any user at that site, and GenralUser keeps the last row returned. The result is null when
     * the site has no users.
     */
    public User getGeneralUserAtSite(int siteId) {
        String SQL_SELECT = "SELECT * from users where usite = " + siteId + " and Uusername = 'General User'";
        User User = new User();
        User o = GenralUser(SQL_SELECT);
        if (o == null) {
            SQL_SELECT = "SELECT * from users where usite = " + siteId + " ";
            o = GenralUser(SQL_SELECT);
        }
        return o;
    }

    /**
     * The client's site is the one with the lowest ssitenum among sites whose sarea equals
     * clientId. Lookup falls back from General User to any user there, then to a new User named
     * Unknown, so the result is never null.
     */
    public User getGeneralUserAtClient(int clientId) {
        String SQL_SELECT = "SELECT * from users where usite = (select ssitenum from sites where sarea=" + clientId + " order by ssitenum asc limit 1) and Uusername = 'General User'";
        User o = GenralUser(SQL_SELECT);
        if (o == null) {
            SQL_SELECT = "SELECT * from users where usite = (select ssitenum from sites where sarea=" + clientId + " order by ssitenum asc limit 1)";
            o = GenralUser(SQL_SELECT);
        }
        if (o == null) {
            o = new User();
            o.setUusername("Unknown");
        }
        return o;
    }



    /**
     * Each row overwrites o, so the last row of the result wins. The method returns null when
     * there are no rows or when an exception is swallowed.
     */
    private User GenralUser(String SQL_SELECT) {
        User o = null;
        try {
            db.open();
            Cursor cursor = db.executeSelect(SQL_SELECT);
            if (cursor.moveToFirst()) {
                do {
                    o = new User();
                    o.setTempsiteNumber(cursor.getInt(0));
                    o.setId(cursor.getInt(1));
                    o.setUsite(cursor.getInt(2));
                    o.setUusername(cursor.getString(3));
                    o.setUnotes(cursor.getString(4));
                    o.setUextn(cursor.getString(5));
                    o.setUmobile(cursor.getString(6));
                    o.setUfax(cursor.getString(7));
                    o.setUemail(cursor.getString(8));
                    o.setUother1(cursor.getString(9));
                    o.setUother2(cursor.getString(10));
                    o.setUother3(cursor.getString(11));
                    o.setUother4(cursor.getString(12));
                    o.setUother5(cursor.getString(13));
                    o.setUmobile2(cursor.getString(14));
                    o.setUtelhome(cursor.getString(15));
                    o.setUtelpref(cursor.getString(16));
                    o.setUemail2(cursor.getString(17));
                    o.setUemail3(cursor.getString(18));
                    o.setFlag(cursor.getInt(19));
                }
                while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
        } finally {
            db.close();
        }
        return o;
    }

    /**
     * Exact, case-sensitive match on username and site number. Returns null when nothing matches.
     */
    public User getUserObj(String UserName, int Usite) {
        String SQL_SELECT = "SELECT * from users where Uusername = '"
                + escapeSql(UserName) + "' and Usite = " + Usite;
        return getUser(SQL_SELECT);
    }

    /**
     * The row with the highest id, or null when the table is empty.
     */
    public User getLastUser() {
        String SQL_SELECT = "SELECT * from users order by id desc limit 1";
        return getUser(SQL_SELECT);
    }

    /**
     * Like GenralUser, this keeps only the last row returned by the query, and returns null when
     * there are no rows or on an exception.
     */
    private User getUser(String SQL_SELECT) {
        User user = null;
        try {
            db.open();
            Cursor cursor = db.executeSelect(SQL_SELECT);
            if (cursor.moveToFirst()) {
                do {
                    user = new User();
                    user.setTempsiteNumber(cursor.getInt(0));
                    user.setId(cursor.getInt(1));
                    user.setUsite(cursor.getInt(2));
                    user.setUusername(cursor.getString(3));
                    user.setUnotes(cursor.getString(4));
                    user.setUextn(cursor.getString(5));
                    user.setUmobile(cursor.getString(6));
                    user.setUfax(cursor.getString(7));
                    user.setUemail(cursor.getString(8));
                    user.setUother1(cursor.getString(9));
                    user.setUother2(cursor.getString(10));
                    user.setUother3(cursor.getString(11));
                    user.setUother4(cursor.getString(12));
                    user.setUother5(cursor.getString(13));
                    user.setUmobile2(cursor.getString(14));
                    user.setUtelhome(cursor.getString(15));
                    user.setUtelpref(cursor.getString(16));
                    user.setUemail2(cursor.getString(17));
                    user.setUemail3(cursor.getString(18));
                    user.setFlag(cursor.getInt(19));
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
        } finally {
            db.close();
        }
        return user;
    }



    /**
     * Updates by local row id. A null username or extension is stored as the text null through +
     * "", while a null email is passed as null.
     */
    public boolean updateUserWithID(User user) {

        String SQL_UPDATE = "UPDATE users SET  Uusername = ?, Uextn = ?, Uemail = ?,Usite = ?, flag = ? WHERE id =?";
        String[] Args = {user.getUusername() + "",
                user.getUextn() + "",
                user.getUemail(),
                user.getUsite() + "",
                user.getFlag() + "",
                user.getId() + ""
        };
        return udateUserByQuery(SQL_UPDATE, Args);
    }

    /**
     * The WHERE clause matches the same username and site that the SET writes, so in effect only
     * Uextn, Uemail and flag change on the matched row.
     */
    public boolean updateUserWith(User user) {

        String SQL_UPDATE = "UPDATE users SET  Uusername = ?, Uextn = ?, Uemail = ?,Usite = ?, flag = ? WHERE Uusername ='"
                + escapeSql(user.getUusername()) + "' and Usite = " + user.getUsite();
        String[] Args = {user.getUusername() + "",
                user.getUextn() + "",
                user.getUemail(),
                user.getUsite() + "",
                user.getFlag() + ""
        };
        return udateUserByQuery(SQL_UPDATE, Args);
    }

    /**
     * Updates by local row id and, unlike the two methods above, writes Umobile but not Usite.
     */
    public boolean udateUser(User user) {

        String SQL_UPDATE = "UPDATE users SET  Uusername = ?, Uextn = ?, Umobile = ?, Uemail = ?, flag = ? WHERE id =?";
        String[] Args = {user.getUusername() + "",
                user.getUextn() + "",
                user.getUmobile(),
                user.getUemail(),
                user.getFlag() + "",
                user.getId() + ""
        };
        return udateUserByQuery(SQL_UPDATE, Args);
    }

    /**
     * Runs the update with the given arguments. It returns true unless an exception reaches the
     * catch, so a statement that matches no row still returns true.
     */
    private boolean udateUserByQuery(String SQL_UPDATE, String[] args) {
        try {
            db.open();
            db.executeInsert(SQL_UPDATE, args);
            db.close();
        } catch (Exception e) {
            return false;
        } finally {
            db.close();
        }
        return true;
    }


    /**
     * Finds a user whose extension or mobile exactly equals the number. Only the last matching row
     * is returned, and the result is null when none matches.
     */
    public User getUserAgainstPhoneCall(String phoneNo) {
        String SQL_SELECT = "select * from users where ( uextn is not null and Uextn = '" + escapeSql(phoneNo) + "') or  ( UMobile is not null and UMobile = '" + escapeSql(phoneNo) + "')";
        return getUser(SQL_SELECT);
    }

    // doubles single quotes so a value can be placed inside an SQL string literal
    private static String escapeSql(String value) {
        // For example, it's becomes it''s. A null value stays null, and the calling query then
        // contains the text null between quotes.
        return value == null ? null : value.replace("'", "''");
    }

    // encodes XML special characters so a value can be placed as element text
    private static String escapeXml(String value) {
        if (value == null) {
            return null;
        }
        // The ampersand is replaced first so the entities added afterwards are not escaped again:
        // a<b&c becomes a&lt;b&amp;c. A null value is written into the envelope as the text null.
        return value.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("'", "&apos;");
    }

    /**
     * Required by DataServices.
     */
    @Override
    public void addToServer(Object obj) {

    }

    /**
     * Required by DataServices.
     */
    @Override
    public void updateDataToServer(Object o) {

    }
}
