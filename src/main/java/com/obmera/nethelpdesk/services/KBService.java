/*
 * Keeps a local copy of knowledge-base articles and their file attachments in step with a SOAP web
 * service. getAllDataFromServer pulls articles as a "~"-separated token list of six fields per
 * record and inserts or updates each row by kbid. getKBAttachments and getBlob decode base64
 * content into per-id folders under a caller-supplied root and skip files that already exist.
 * update reads local files for attachments whose atid is below 1 and sends each through
 * uploadAttachment. The cursor helpers map columns by position (attachment 0-7, kb 0-6), so they
 * depend on the tables' column order, and progress text goes to the optional Dashboard.
 */
package com.obmera.nethelpdesk.services;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;
import android.util.Base64;

import com.obmera.nethelpdesk.activities.Dashboard;
import com.obmera.nethelpdesk.model.Attachment;
import com.obmera.nethelpdesk.model.KB;
import com.obmera.nethelpdesk.model.Messages;
import com.obmera.nethelpdesk.model.UserInfo;
import com.obmera.nethelpdesk.util.Utils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class KBService implements DataServices {
    private static Context mContext = null;
    /**
     * Optional progress sink; each progress update checks it for null, so a service built with the
     * no-argument constructor loads silently.
     */
    Dashboard dshobj = null;
    SettingService settingService = new SettingService();

    public KBService() {
    }

    /**
     * Use this constructor when the loader messages should appear on the dashboard during a sync.
     */
    public KBService(Dashboard dshobj) {
        this.dshobj = dshobj;
    }

    @Override
    public void getAllDataFromServer(boolean updateAll) {
        String url = UserInfo.getinstance().getServiceUrl() + "/NetHDwebserviceB.exe/soap/INetHDWebServiceB";

        // Builds the NHGetKBArticles request; device id and the encoded name and password from
        // UserInfo are concatenated straight into the XML text.
        String soapEnvelop = "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"" +
                " xmlns:urn=\"urn:NetHDWebServiceBIntf-INetHDwebserviceB\">" +
                "<soapenv:Header/>" +
                "<soapenv:Body>" +
                "<urn:NHGetKBArticles soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">" +
                "<key xsi:type=\"xsd:string\">SERVICE_KEY_PLACEHOLDER</key>" +
                "<DBid xsi:type=\"xsd:string\">" + UserInfo.getinstance().getDeviceId() + "</DBid>" +
                "<TechnicianUserName xsi:type=\"xsd:string\">" + UserInfo.getinstance().getUserEncodedName() + "</TechnicianUserName>" +
                "<Password xsi:type=\"xsd:string\">" + UserInfo.getinstance().getUserEncodedPassword() + "</Password>" +
                "</urn:NHGetKBArticles>" +
                "</soapenv:Body>" +
                "</soapenv:Envelope>";
        // Sends the envelope to the service URL and parses the reply into a Messages whose status
        // flag and data string drive everything below.
        InputStream inputstream = connection.getInPutStream(url, soapEnvelop);
        Messages messages = userparser.userParser(inputstream);
        // Work happens only when the reply reports success and carries a non-empty data string;
        // any other reply just closes the connection and waits.
        if (messages.isStatus()) {
            String raw = messages.getData();
            if (raw != null) {
                if (!raw.equals("")) {
                    int count = 0;
                    // Each article takes six consecutive tokens: id, abstract, description,
                    // resolution, description HTML, resolution HTML. The token count must be a
                    // multiple of six, because the loop advances i six times per pass and an
                    // incomplete last record reads past the array end, which nothing here catches.
                    String[] sdata = com.obmera.nethelpdesk.util.Utils.split(messages.getData(), "~");
                    if (sdata != null) {
                        // Record count for the progress text; 12 tokens give 2 articles, so the
                        // messages read "1/2" and then "2/2".
                        int NoOfAssets = sdata.length / 6;
                        for (int i = 0; i < sdata.length; ) {
                            KB kb = new KB();
                            // The id token must be numeric; Integer.parseInt throws otherwise and
                            // the exception leaves the method.
                            kb.setkbid(Integer.parseInt(sdata[i++]));
                            kb.setkbabstract(sdata[i++]);
                            kb.setkbdescription(sdata[i++]);
                            kb.setkbresolution(sdata[i++]);
                            kb.setkbdescriptionhtml(sdata[i++]);
                            kb.setkbresolutionhtml(sdata[i++]);

                            // Insert-or-update keyed on kbid. isAlreadyExist reports false when
                            // its query fails, so a failed lookup leads to an insert attempt.
                            if (!this.isAlreadyExist(kb)) {
                                addNewRecordInDB(kb);
                            } else {
                                updateExistingData(kb);
                            }
                            int Loaded = ++count;
                            String progressMsg = "Total KBs loaded from server " + Loaded + "/" + NoOfAssets;
                            if (dshobj != null)
                                dshobj.setLoaderMessage(progressMsg);
                        }
                    }
                }
            }
        }
        // Closed once after the whole list is processed; here it is not wrapped in a try as it is
        // in the attachment methods.
        connection.CloseConnection();

        try {
            // Fixed two-second pause before returning; an interruption is swallowed.
            Thread.sleep(2000);
        } catch (Exception ex) {
        }
    }

    // Escapes text placed inside the SOAP envelope
    private static String xmlEscape(String value) {
        // TextUtils.htmlEncode escapes markup characters, so "a&b" becomes "a&amp;b"; a null value
        // is sent as the literal text "null".
        return value == null ? "null" : TextUtils.htmlEncode(value);
    }

    // Tells whether a file resolves to a location below the given folder
    private static boolean isInsideDir(File dir, File file) {
        try {
            // Canonical paths resolve ".." segments and symbolic links, so a name such as "../x"
            // is judged by where it really lands.
            String base = dir.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                // The trailing separator stops a sibling from matching: base "/root/12/" does not
                // prefix "/root/123/a.txt", while "/root/12" would.
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException ex) {
            // When a path cannot be resolved the file is treated as outside, so the caller skips
            // writing it.
            return false;
        }
    }

    /**
     * Returns true only when the service reply reports success. FileBlobstring must not be null,
     * since isEmpty is called on it directly.
     */
    public Boolean uploadAttachment(Attachment attachment, String FileBlobstring, String FolderRootPath) {
        Boolean ret = false;
        Messages messages = new Messages();
        // An empty blob falls back to the attachment's stored base64 string; update() passes ""
        // when it could not read a local file.
        if (FileBlobstring.isEmpty()) {
            FileBlobstring = attachment.getATBlobString();
        }

        String url = UserInfo.getinstance().getServiceUrl() + "/NetHDwebserviceB.exe/soap/INetHDWebServiceB";
        try {
            // The base64 blob goes in unescaped because base64 text uses only letters, digits,
            // "+", "/", "=" and line breaks, none of which are special in XML; filename and note
            // are escaped because they are free text.
            String soapEnvelop = "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " +
                    "xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" " +
                    "xmlns:urn=\"urn:NetHDWebServiceBIntf-INetHDwebserviceB\">" +
                    "<soapenv:Header/><soapenv:Body><urn:NHUploadAttachment soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">\n" +
                    "<key xsi:type=\"xsd:string\">SERVICE_KEY_PLACEHOLDER</key><DBid xsi:type=\"xsd:string\">" + UserInfo.getinstance().getDeviceId() + "</DBid>" +
                    "<TechnicianUserName xsi:type=\"xsd:string\">" + UserInfo.getinstance().getUserEncodedName() + "</TechnicianUserName>" +
                    "<Password xsi:type=\"xsd:string\">" + UserInfo.getinstance().getUserEncodedPassword() + "</Password>" +
                    "<atblob xsi:type=\"xsd:base64Binary\">" + FileBlobstring + "</atblob>\n" +
                    "<atfilename xsi:type=\"xsd:string\">" + xmlEscape(attachment.getATFilename()) + "</atfilename>\n" +
                    "<atnote xsi:type=\"xsd:string\">" + xmlEscape(attachment.getATNote()) + "</atnote>\n" +
                    "<attype xsi:type=\"xsd:int\">" + attachment.getATType() + "</attype>\n" +
                    "<atuniqueid xsi:type=\"xsd:int\">" + attachment.getATUniqueID() + "</atuniqueid>\n" +
                    "<atid xsi:type=\"xsd:int\">" + attachment.getATID() + "</atid>\n" +
                    "</urn:NHUploadAttachment>\n" +
                    "</soapenv:Body></soapenv:Envelope>";
            Integer attachmentid = attachment.getATID();
            InputStream inputstream = connection.getInPutStream(url, soapEnvelop);
            messages = userparser.userParser(inputstream);
            // The result depends only on the parsed status flag, not on any returned data.
            ret = messages.isStatus();


            // A failure to close is printed and does not change the result already taken from the
            // reply.
            try {
                connection.CloseConnection();
            } catch (Exception ex) {
                System.out.println(ex);
            }
        } catch (Exception ex) {
            // Any failure while sending or parsing leaves ret false.
            messages.setMessage(messages.getMessage() + " - " + ex.toString());
        }
        return ret;
    }


    /**
     * Copies in 1 KB chunks until read reports end of stream; the nested finally blocks close the
     * output and then the input even when a read or write throws.
     */
    public static void copy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Runs one parameterised statement through db.executeInsert; returns false if any step throws
     * and true otherwise. updateExistingData relies on it.
     */
    private boolean udateAssetByQuery(String query, String[] arg) {
        try {
            db.open();
            db.executeInsert(query, arg);
            db.close();
        } catch (Exception ex) {
            return false;

        } finally {
            db.close();
        }
        return true;
    }

    /**
     * Downloads every attachment of one KB article into RootPath + KBid + "/". Returns true
     * whenever the reply carried data, even if some files were skipped or their writes failed;
     * false means a failed or empty reply.
     */
    public Boolean getKBAttachments(Integer KBid, String RootPath) {
        String url = UserInfo.getinstance().getServiceUrl() + "/NetHDwebserviceB.exe/soap/INetHDWebServiceB";
        String soapEnvelop = "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:NetHDWebServiceBIntf-INetHDwebserviceB\">" +
                "<soapenv:Header/><soapenv:Body>" +
                "<urn:NHGetKBAttachmentsList soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">" +
                "<key xsi:type=\"xsd:string\">SERVICE_KEY_PLACEHOLDER</key>" +
                "<DBid xsi:type=\"xsd:string\">" + UserInfo.getinstance().getDeviceId() + "</DBid>" +
                "<TechnicianUserName xsi:type=\"xsd:string\">" + UserInfo.getinstance().getUserEncodedName() + "</TechnicianUserName>" +
                "<Password xsi:type=\"xsd:string\">" + UserInfo.getinstance().getUserEncodedPassword() + "</Password>" +
                "<kbid xsi:type=\"xsd:integer\">" + KBid + "</kbid>" +
                "</urn:NHGetKBAttachmentsList></soapenv:Body></soapenv:Envelope>";
        InputStream inputstream = connection.getInPutStream(url, soapEnvelop);
        Messages messages = userparser.userParser(inputstream);
        // The connection is closed before the data is parsed, so a close failure cannot interrupt
        // the file writing.
        try {
            connection.CloseConnection();
        } catch (Exception ex) {
            System.out.println(ex);
        }

        if (messages.isStatus()) {
            String raw = messages.getData();
            if (raw != null) {
                if (!raw.equals("")) {
                    int count = 0;
                    // Tokens come in triples of file name, note and base64 content; the count must
                    // be a multiple of three for the same reason as in getAllDataFromServer.
                    String[] sdata = com.obmera.nethelpdesk.util.Utils.split(messages.getData(), "~");
                    if (sdata != null) {
                        int NoOfAssets = sdata.length / 3;
                        for (int i = 0; i < sdata.length; ) {
                            String Filename = sdata[i++];
                            String FileNote = sdata[i++];
                            String Blob = sdata[i++];
                            // RootPath is concatenated directly, so it must end with a separator;
                            // "/sdcard/kb/" with KBid 7 and "a.pdf" gives "/sdcard/kb/7/a.pdf".
                            String FilePath = RootPath + KBid +"/"+Filename;
                            // Names that resolve outside the article's folder are skipped, and an
                            // existing file is never overwritten, so a repeated sync leaves
                            // earlier downloads untouched.
                            if (isInsideDir(new File(RootPath + KBid + "/"), new File(FilePath))
                                    && !new File(FilePath).exists()) {
                                File DirPath = new File(RootPath);
                                if (!DirPath.exists()) {
                                    DirPath.mkdirs();
                                }
                                DirPath = new File(RootPath + KBid +"/");
                                if (!DirPath.exists()) {
                                    DirPath.mkdirs();
                                }

                                byte[] decodedstring = null;
                                // Flag 0 is Base64.DEFAULT; malformed base64 makes decode throw
                                // IllegalArgumentException, which is not caught in this method.
                                decodedstring = Base64.decode(Blob,0);
                                FileOutputStream os = null;
                                try {
                                    // Append mode has no effect here, because the existence check
                                    // above guarantees the file is new; write errors are swallowed
                                    // and the loop moves on.
                                    os = new FileOutputStream(RootPath +KBid + "/" + Filename, true);
                                    os.write(decodedstring);
                                    os.flush();
                                    os.close();
                                } catch (FileNotFoundException error) {
                                } catch (IOException error) {
                                }
                            }

                            // Counted for every triple, whether it was written or skipped, so the
                            // progress reaches the full total.
                            int Loaded = ++count;
                            String progressMsg = "Total KB Attachments loaded from server " + Loaded + "/" + NoOfAssets;
                            if (dshobj != null)
                                dshobj.setLoaderMessage(progressMsg);
                        }
                    }
                    return true;
                }
            }
        }
        try {
            // The short pause runs only on the failure path, before returning false.
            Thread.sleep(50);
        } catch (Exception ex) {
        }
        return false;
    }

    /**
     * Fetches blobs for ATID, writes each one into RootPath + atid + "/" + filename when a local
     * attachment record exists, and returns the base64 of the last file written. When the reply
     * fails or is empty and ATID is positive, it returns the blob string already stored for that
     * attachment.
     */
    public String getBlob(Integer ATID, String RootPath) {
        String url = UserInfo.getinstance().getServiceUrl() + "/NetHDwebserviceB.exe/soap/INetHDWebServiceB";
        String soapEnvelop = "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
                "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " +
                "xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" " +
                "xmlns:urn=\"urn:NetHDWebServiceBIntf-INetHDwebserviceB\">" +
                "<soapenv:Header/>" +
                "<soapenv:Body>" +
                "<urn:NHGetAttachmentBlob soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">" +
                "<key xsi:type=\"xsd:string\">SERVICE_KEY_PLACEHOLDER</key>" +
                "<DBid xsi:type=\"xsd:string\">" + UserInfo.getinstance().getDeviceId() + "</DBid>" +
                "<TechnicianUserName xsi:type=\"xsd:string\">" + UserInfo.getinstance().getUserEncodedName() + "</TechnicianUserName>" +
                "<Password xsi:type=\"xsd:string\">" + UserInfo.getinstance().getUserEncodedPassword() + "</Password>" +
                "<IDString xsi:type=\"xsd:string\">" + ATID + "</IDString>" +
                "</urn:NHGetAttachmentBlob></soapenv:Body></soapenv:Envelope>";
        InputStream inputstream = connection.getInPutStream(url, soapEnvelop);
        Messages messages = userparser.userParser(inputstream);
        String ret = "";
        try {
            connection.CloseConnection();
        } catch (Exception ex) {
            System.out.println(ex);
        }

        if (messages.isStatus()) {
            String raw = messages.getData();
            if (raw != null) {
                if (!raw.equals("")) {
                    int count = 0;
                    String[] sdata = com.obmera.nethelpdesk.util.Utils.split(messages.getData(), "~");
                    if (sdata != null) {
                        // The reply holds pairs of id and base64 content.
                        int NoOfAssets = sdata.length / 2;
                        ret = "";
                        for (int i = 0; i < sdata.length; ) {
                            Attachment attachment = new Attachment();
                            String IDString = sdata[i++];
                            // The blob slot is reserved before the try block, so i always moves on
                            // by two and the pairs stay aligned even when parsing or lookup
                            // throws.
                            int blobIndex = i++;
                            try {
                                // getAttachmentByATID never returns null: with no matching row it
                                // returns a fresh Attachment, so the ATID check below is what
                                // gates the write.
                                attachment = getAttachmentByATID(Integer.parseInt(IDString));


                                if (attachment.getATID() > 0) {

                                    String FilePath = RootPath + attachment.getATID() + "/" + attachment.getATFilename();
                                    if (isInsideDir(new File(RootPath + attachment.getATID() + "/"), new File(FilePath))
                                            && !new File(FilePath).exists()) {

                                        String Blob = sdata[blobIndex];
                                        // Only a file that is actually written updates the result,
                                        // so if every file already exists the method returns "".
                                        ret = Blob;
                                        File DirPath = new File(RootPath);
                                        if (!DirPath.exists()) {
                                            DirPath.mkdirs();
                                        }

                                        DirPath = new File(RootPath + attachment.getATID() +"/");
                                        if (!DirPath.exists()) {
                                            DirPath.mkdirs();
                                        }

                                        byte[] decodedstring = null;
                                        decodedstring = Base64.decode(Blob,0);
                                        // Sets the decoded bytes on the local object only; nothing
                                        // here writes them back to the table.
                                        attachment.setATBlob(decodedstring);
                                        FileOutputStream os = null;
                                        try {
                                            os = new FileOutputStream(RootPath + attachment.getATID() + "/" + attachment.getATFilename(), true);
                                            os.write(decodedstring);
                                            os.flush();
                                            os.close();
                                        } catch (FileNotFoundException error) {
                                        } catch (IOException error) {
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                // A failure on one pair is printed and the loop continues with the
                                // next pair.
                                System.out.println("Exception on Blob service getting t2 =====" + ex);
                            }
                            int Loaded = ++count;
                            String progressMsg = "Total Attachments loaded from server " + Loaded + "/" + NoOfAssets;
                            if (dshobj != null)
                                dshobj.setLoaderMessage(progressMsg);
                        }
                    }
                    return ret;
                }
            }
        }
        // Fallback to the locally stored copy; it is not used for ids of zero or below.
        if (ATID > 0) {
            ret = getAttachmentByATID(ATID).getATBlobString();
        }
        try {
            Thread.sleep(100);
        } catch (Exception ex) {
        }
        return ret;
    }

    /**
     * Stores the attachment's base64 string in the atblobstring column of the row with the same
     * atid through db.addEntry. The read-back call below uses get(0), so it throws when no row has
     * that atid.
     */
    public void saveBlobToDB(Attachment attachment) throws SQLiteException {

        ContentValues values = new ContentValues();
        String TABLE_NAME = "attachment";
        String KEY_UID = "atid";
        String KEY_UPLOADSTATUS = "atblobstring";
        values.put(KEY_UPLOADSTATUS + "", attachment.getATBlobString());
        String strFilter = KEY_UID + "=?";
        String[] whereArgs = new String[]{String.valueOf(attachment.getATID())};
        db.addEntry(values, "" + TABLE_NAME + "", strFilter, whereArgs);
        List<Attachment> enterArr = getAttachmentsByQuery("SELECT * from attachment where atid=" + attachment.getATID());
        String blob = "";
        blob = enterArr.get(0).getATBlobString();
    }

    /**
     * The first argument is matched against attype and the second against atuniqueid. When the
     * first is 4, type-9 rows are added whose atuniqueid equals the dtype of the asset whose did
     * is the second argument; (4, 15) returns type-4 rows for 15 plus type-9 rows for asset 15's
     * dtype.
     */
    public List<Attachment> getDBAttachments(Integer WOId, Integer ATType) {
        List<Attachment> attachmentList = new ArrayList<Attachment>();
        String qry = "SELECT * from attachment where attype=" + WOId + " and atuniqueid=" + ATType;
        if (WOId.intValue() != 4) {
            attachmentList = getAttachmentsByQuery(qry);
        } else {
            qry = "SELECT * from attachment where (attype=4 and atuniqueid=" + ATType + ")" +
                    " or (attype=9 and atuniqueid=(select dtype from assets where did=" + ATType + "))";
            attachmentList = getAttachmentsByQuery(qry);
        }
        return attachmentList;
    }

    /**
     * Same attype/atuniqueid match, then keeps rows whose lower-cased filename contains an image
     * extension anywhere, so "scan.PNG" qualifies.
     */
    public List<Attachment> getDBImages(Integer WOId, Integer ATType) {
        List<Attachment> attachmentList = new ArrayList<Attachment>();
        List<Attachment> ImageList = new ArrayList<Attachment>();
        String qry = "SELECT * from attachment where attype=" + WOId + " and atuniqueid=" + ATType;
        attachmentList = getAttachmentsByQuery(qry);
        for (int i = 0; i < attachmentList.size(); i++) {
            if (attachmentList.get(i).getATFilename().toLowerCase().contains(".jpeg") || attachmentList.get(i).getATFilename().toLowerCase().contains(".jpg") || attachmentList.get(i).getATFilename().toLowerCase().contains(".bmp")
                    || attachmentList.get(i).getATFilename().toLowerCase().contains(".png") || attachmentList.get(i).getATFilename().toLowerCase().contains(".gif")) {
                ImageList.add(attachmentList.get(i));
            }
        }
        return ImageList;
    }

    /**
     * Encodes which kinds exist for one unique id: 0 none, 1 only type 4, 2 only type 10, 3 both;
     * a type-4 row and a type-10 row together give 3.
     */
    public Integer hasAttachmentsOrImages(Integer WOId) {
        Boolean ret = false;
        Boolean anatt = false;
        Integer res = 0;
        List<Attachment> attachmentList = new ArrayList<Attachment>();
        attachmentList = getAttachmentsByQuery("SELECT * from attachment where (attype=4 or attype=10) and atuniqueid=" + WOId);
        for (int i = 0; i < attachmentList.size(); i++) {
            if (attachmentList.get(i).getATType() == 10) {
                ret = true;
            }
            if (attachmentList.get(i).getATType() == 4) {
                anatt = true;
            }
        }
        if (ret && anatt) {
            res = 3;
        } else if (ret) {
            res = 2;
        } else if (anatt) {
            res = 1;
        }
        return res;
    }

    public Attachment getAttachmentByATID(Integer attachId) {
        return getAttachmentByQuery("SELECT * from attachment where atid=" + attachId);
    }

    /**
     * Reads the smallest atid (first row in ascending order) and hands out ids counting down from
     * -2: smallest -5 gives -6, while a smallest of 3 or -1 gives -2.
     */
    public int getNextNewID() {
        Attachment attachment = getAttachmentByQuery("SELECT * from attachment order by atid asc");
        if (attachment == null) {
            return -2;
        } else if (attachment.getATID() > -2) {
            return -2;
        } else {
            return attachment.getATID() - 1;
        }
    }

    /**
     * Fills an Attachment from the first row only, by column position; with no rows or on an error
     * the returned object keeps whatever fields were set so far.
     */
    private Attachment getAttachmentByQuery(String Query) {
        Attachment attachment = new Attachment();
        Cursor mycursor = null;
        try {

            db.open();
            mycursor = db.executeSelect(Query);
            if (mycursor.moveToFirst()) {
                attachment.setATID(mycursor.getInt(0));
                attachment.setATFilename(mycursor.getString(1));
                attachment.setATFilesize(mycursor.getInt(2));
                attachment.setATBlobString(mycursor.getString(3));
                attachment.setATType(mycursor.getInt(4));
                attachment.setATUniqueID(mycursor.getInt(5));
                attachment.setATFlag(mycursor.getInt(6));
                attachment.setATNote(mycursor.getString(7));
            }
            mycursor.close();
            db.close();

        } catch (Exception ex) {
            System.out.println("asset Servive execute Qury====" + ex.toString());
        } finally {
            // On the success path db.close runs twice, once inline and once here, so closing must
            // tolerate being repeated; the same pattern appears in each helper below.
            db.close();
        }
        return attachment;
    }

    /**
     * Maps every row by the same column positions; returns an empty list when nothing matches or
     * the query throws.
     */
    private List<Attachment> getAttachmentsByQuery(String Query) {
        List<Attachment> AssetTicketList = new ArrayList<Attachment>();
        Cursor mycursor = null;
        try {

            db.open();
            mycursor = db.executeSelect(Query);
            if (mycursor.moveToFirst()) {
                do {
                    Attachment attachment = new Attachment();
                    attachment.setATID(mycursor.getInt(0));
                    attachment.setATFilename(mycursor.getString(1));
                    attachment.setATFilesize(mycursor.getInt(2));
                    attachment.setATBlobString(mycursor.getString(3));
                    attachment.setATType(mycursor.getInt(4));
                    attachment.setATUniqueID(mycursor.getInt(5));
                    attachment.setATFlag(mycursor.getInt(6));
                    attachment.setATNote(mycursor.getString(7));
                    AssetTicketList.add(attachment);

                } while (mycursor.moveToNext());
            }
            mycursor.close();
            db.close();

        } catch (Exception ex) {
            System.out.println("asset Servive execute Qury====" + ex.toString());
        } finally {
            db.close();
        }
        return AssetTicketList;
    }

    /**
     * Returns null when no row matches, but a blank KB if the query throws before the cursor is
     * read.
     */
    private KB getKBByQuery(String Query) {
        KB kb = new KB();
        Cursor mycursor = null;
        try {
            db.open();
            mycursor = db.executeSelect(Query);
            if (mycursor.moveToFirst()) {
                kb.setkbid(mycursor.getInt(0));
                kb.setkbabstract(mycursor.getString(1));
                kb.setkbdescription(mycursor.getString(2));
                kb.setkbresolution(mycursor.getString(3));
                kb.setkbdescriptionhtml(mycursor.getString(4));
                kb.setkbresolutionhtml(mycursor.getString(5));
                kb.setFlag(mycursor.getInt(6));

            } else {
                kb = null;
            }
            mycursor.close();
            db.close();

        } catch (Exception ex) {
            System.out.println("asset Servive execute Qury====" + ex.toString());
        } finally {
            db.close();
        }
        return kb;
    }

    /**
     * A new cursor sits before the first row, so moveToNext is true exactly when at least one row
     * has this kbid; query errors are printed and give false.
     */
    public boolean isAlreadyExist(KB kb) {
        boolean status = false;
        Cursor mycursor;
        String Query = "SELECT * FROM KB where kbid =" + kb.getkbid();
        try {

            try {

                db.open();
                mycursor = db.executeSelect(Query);

                status = ((mycursor.moveToNext()) ? true : false);
                mycursor.close();
                db.close();
            } catch (Exception ex) {
                System.out.println(ex.toString());
            }

        } finally {
            db.close();
        }
        return status;
    }

    @Override
    public boolean isAnyExist() {
        boolean status = false;
        Cursor mycursor;
        String Query = "SELECT * FROM kb";
        try {

            try {

                db.open();
                mycursor = db.executeSelect(Query);

                status = ((mycursor.moveToFirst()) ? true : false);
                mycursor.close();
                db.close();
            } catch (Exception ex) {
            }
        } finally {
            db.close();
        }
        return status;
    }


    /**
     * Same kbid test as isAlreadyExist under the lower-case table name, which SQLite treats as the
     * same table; errors are not printed here.
     */
    public boolean isAlreadyExistBySite(KB kb) {
        boolean status = false;
        Cursor mycursor;
        String Query = "SELECT * FROM kb where kbid =" + kb.getkbid();
        try {
            try {
                db.open();
                mycursor = db.executeSelect(Query);
                status = ((mycursor.moveToNext()) ? true : false);
                mycursor.close();
                db.close();
            } catch (Exception ex) {
            }
        } finally {
            db.close();
        }
        return status;
    }

    public void saveInfoToServer(KB kb) {

    }

    public KB sendToServer(KB assetsTickets, Integer AssetId, Integer TicketId) {
        return null;
    }

    @Override
    public void addToServer(Object model) {


    }


    @Override
    public void updateDataToServer(Object model) {

    }

    /**
     * Deletes depth-first, children before their parent, and stops at the first child that cannot
     * be removed, returning false and leaving the rest in place.
     */
    public static boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }

        // The directory is now empty so delete it
        return dir.delete();
    }

    /**
     * The two folders are removed recursively without checking the outcome; the returned status
     * reflects only clearing the Attachment table.
     */
    public boolean deleteAllFromAttachments(String AttachmentPath, String SigPath) {
        boolean status = true;
        File AP = new File(AttachmentPath);
        if(AP.exists()) {
            deleteDir(AP);
        }
        File SP = new File(SigPath);
        if(SP.exists()) {
            deleteDir(SP);
        }
        try {
            db.open();
            db.deleteAllFromTable("Attachment");
            db.close();
        } catch (Exception ex) {
            status = false;
        } finally {
            db.close();
        }
        return status;
    }

    public void UpdateNewRecordInDB(KB kb) {
    }

    /**
     * Rewrites every column, kbid included, with bound values; the WHERE id is appended as text.
     * Null fields become the text "null" through the "" + concatenation, and the boolean result is
     * not checked.
     */
    public void updateExistingData(KB kb) {

        udateAssetByQuery("UPDATE kb set kbid=?,kbabstract=?, kbdescription=?, kbresolution=?," +
                "kbdescriptionhtml=?, kbresolutionhtml=?,flag=? where kbid =" + kb.getkbid(), new String[]{"" + kb.getkbid(), "" + kb.getkbabstract(),
                "" + kb.getkbdescription(), "" + kb.getkbresolution(), "" + kb.getkbdescriptionhtml(), "" + kb.getkbresolutionhtml(), "" + kb.getFlag()});
    }

    /**
     * Uploads every attachment whose atid is below 1. Type 4 files are read from asstAttPath, all
     * others from siteAttPath, each under "<atid>/<filename>".
     */
    public void update(String asstAttPath, String siteAttPath, ContentResolver Res) {
        List<Attachment> attachmentList = getAllAttachmentsForUpdate();
        Boolean ret = true;
        if (attachmentList != null) {
            for (int i = 0; i < attachmentList.size(); i++) {
                Integer AttId = attachmentList.get(i).getATID();
                String Folder ="";
                String fileContent = "";
                // For entries read here the bytes come from disk; if the file cannot be read
                // fileContent stays "" and uploadAttachment falls back to the stored blob string.
                if (AttId < 1) {
                    File file = null;
                    if (attachmentList.get(i).getATType() == 4) {
                        file = new File(asstAttPath + attachmentList.get(i).getATID() + "/" + attachmentList.get(i).getATFilename());
                        Folder =asstAttPath;
                    } else {
                        file = new File(siteAttPath + attachmentList.get(i).getATID() + "/" + attachmentList.get(i).getATFilename());
                        Folder =siteAttPath;
                    }

                    try {
                        byte[] bytes = null;
                        bytes = getBytes(new BufferedInputStream(new FileInputStream(file)));
                        // Base64.DEFAULT wraps lines every 76 characters; the line breaks sit
                        // inside the base64Binary element as whitespace.
                        fileContent = Base64.encodeToString(bytes, Base64.DEFAULT);

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // A failed upload is recorded and the loop continues, so one failure does not stop
                // the remaining attachments.
                if (!uploadAttachment(attachmentList.get(i), fileContent, Folder)) {
                    ret = false;
                }
            }
        }
    }

    /**
     * Reads the stream to its end in 1 KB chunks and returns all bytes; the caller owns the stream
     * and must close it.
     */
    public byte[] getBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }
        return byteBuffer.toByteArray();
    }

    public List<Attachment> getAllAttachmentsForUpdate() {
        // Ids below 1 cover the negative ids handed out by getNextNewID, the rows that update()
        // sends to the server.
        return getAttachmentsByQuery("SELECT * from attachment where atid  < 1 ");
    }


    /**
     * The caller's query must return kb columns in table order, since they are mapped by position
     * as in getAllKB.
     */
    public List<KB> getAssetListByQuery(String qry) {
        List<KB> mainList = new ArrayList<KB>();

        Cursor mycursor = null;
        try {
            db.open();
            mycursor = db.executeSelect(qry);
            if (mycursor.moveToFirst()) {
                do {
                    KB kb = new KB();
                    kb.setkbid(mycursor.getInt(0));
                    kb.setkbabstract(mycursor.getString(1));
                    kb.setkbdescription(mycursor.getString(2));
                    kb.setkbresolution(mycursor.getString(3));
                    kb.setkbdescriptionhtml(mycursor.getString(4));
                    kb.setkbresolutionhtml(mycursor.getString(5));
                    kb.setFlag(mycursor.getInt(6));
                    mainList.add(kb);
                } while (mycursor.moveToNext());
            }
            mycursor.close();
            db.close();
        } catch (Exception ex) {
            System.out.println("Info Service execute Query====" + ex.toString());
        } finally {
            db.close();
        }
        return mainList;
    }

    /**
     * Binds all seven columns as strings; a null field is stored as the text "null", and an insert
     * failure is printed rather than thrown.
     */
    public void addNewRecordInDB(KB kb) {

        try {
            String KeyValue[] = new String[]{"" + kb.getkbid(),
                    "" + kb.getkbabstract(),
                    "" + kb.getkbdescription(),
                    "" + kb.getkbresolution(),
                    "" + kb.getkbdescriptionhtml(),
                    "" + kb.getkbresolutionhtml(),
                    "" + kb.getFlag()
            };
            db.open();
            db.executeInsert("INSERT INTO KB (kbid, kbabstract, kbdescription,  kbresolution, kbdescriptionhtml, kbresolutionhtml,flag)" +
                    " values (?, ?, ?, ?,?,?,?)", KeyValue);
            db.close();
        } catch (Exception ex) {
            System.out.println("Exception on Inserting data in db =" + ex.toString());
        } finally {
            db.close();
        }
    }

    /**
     * Same open, execute and close sequence as udateAssetByQuery, with false returned when any
     * step throws.
     */
    private boolean updateAssetByQuery(String query, String[] arg) {
        try {
            db.open();
            db.executeInsert(query, arg);
            db.close();
        } catch (Exception ex) {
            return false;
        } finally {
            db.close();
        }
        return true;
    }

    /**
     * Runs a statement with no bound arguments through db.executeUpdate; any exception gives
     * false.
     */
    private boolean deleteAssetByQuery(String qry) {
        try {
            db.open();
            db.executeUpdate(qry);
            db.close();
        } catch (Exception ex) {
            return false;
        } finally {
            db.close();
        }
        return true;
    }

    private void updateToServer(KB assetsTickets2) {


    }

    /**
     * Returns every article sorted by abstract; qry is kept only so the error message can show the
     * statement.
     */
    public List<KB> getAllKB() {
        List<KB> mainList = new ArrayList<KB>();
        String qry = null;
        Cursor mycursor = null;
        try {
            qry = "SELECT  * FROM kb order by kbabstract ";
            db.open();
            mycursor = db.executeSelect("SELECT  * FROM kb order by kbabstract ");
            if (mycursor.moveToFirst()) {
                do {
                    KB kb = new KB();
                    kb.setkbid(mycursor.getInt(0));
                    kb.setkbabstract(mycursor.getString(1));
                    kb.setkbdescription(mycursor.getString(2));
                    kb.setkbresolution(mycursor.getString(3));
                    kb.setkbdescriptionhtml(mycursor.getString(4));
                    kb.setkbresolutionhtml(mycursor.getString(5));
                    kb.setFlag(mycursor.getInt(6));
                    mainList.add(kb);

                } while (mycursor.moveToNext());
            }
            mycursor.close();
            db.close();
        } catch (Exception ex) {
            System.out.println("Exception on assets ===========" + ex + "Qurry" + qry);
        } finally {
            db.close();
        }
        return mainList;
    }
}
