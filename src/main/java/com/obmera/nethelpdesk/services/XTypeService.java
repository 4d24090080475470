/*
 * Downloads type records and their check-list items from a SOAP web service, splits each
 * "~"-separated reply into XType and XTypeCheckListItem objects, and upserts them into local
 * tables, looking each record up by key first. Every server call builds an envelope from the
 * UserInfo credentials, sends it through connection and hands the response stream to userparser to
 * get a Messages result. The number returned by settingService.getWebService() decides how many
 * tokens make one record, so the parsing loops branch on thresholds such as 4.55, 6.5 and 6.6. In
 * the other direction, rows flagged locally are read back and posted to the server, and a set of
 * query helpers rebuilds model objects from cursors by column position. An optional Dashboard
 * receives progress text during the bulk download.
 */
package com.obmera.nethelpdesk.services;

import android.database.Cursor;

import com.obmera.nethelpdesk.activities.Dashboard;
import com.obmera.nethelpdesk.activities.NavDrawer;
import com.obmera.nethelpdesk.model.DeviceCheckListItem;
import com.obmera.nethelpdesk.model.FaultItem;
import com.obmera.nethelpdesk.model.Messages;
import com.obmera.nethelpdesk.model.UserInfo;
import com.obmera.nethelpdesk.model.XType;
import com.obmera.nethelpdesk.model.XTypeCheckListItem;
import com.obmera.nethelpdesk.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Each local-database method opens db, runs one statement or query and closes it again, also in
 * finally, so callers never keep the database open between calls.
 */
public class XTypeService implements DataServices{
	/**
	 * Stays null when the no-argument constructor is used, and every progress update checks for
	 * null first, so the service also runs without a screen.
	 */
	Dashboard dashboard = null;
	NavDrawer navDrawer = null;
	/**
	 * Queried again at each branch rather than once, so the getWebService() value decides the
	 * record layout for every record parsed.
	 */
	SettingService settingService = new SettingService();
	public XTypeService() {
		super();
	}
	/**
	 * Used for the bulk download so that loader messages reach the given Dashboard.
	 */
	public XTypeService(Dashboard dashboard) {
		super();
		this.dashboard = dashboard;
	}

	/**
	 * Downloads every type with GetAllData TRUE and upserts each one into xType; when
	 * getWebService() is above 5.3 it then also fetches all check-list items, so one call
	 * refreshes both tables.
	 */
	@Override
	public void getAllDataFromServer(boolean fullSync) {
		// Endpoint built from the user's configured service base plus a fixed SOAP path; every
		// server call below builds it the same way.
		String WSDL_TARGET_NAMESPACE = UserInfo.getinstance().getServiceUrl()+"/NetHDwebserviceB.exe/soap/INetHDWebServiceB";
		String soapEnvelope = "";
		String methodName = "NHGetXType";
		// Device id, user name and password are read from the UserInfo singleton each time the
		// envelope is built, so a change of user takes effect on the next call.
		soapEnvelope = "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:NetHDWebServiceBIntf-INetHDwebserviceB\">"
				+ "<soapenv:Header/>"
				+ "<soapenv:Body>"
				+ "<urn:"+methodName+" soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">"
				+ "<key xsi:type=\"xsd:string\">YOUR_SERVICE_KEY</key>" 
				+ "<DBid xsi:type=\"xsd:string\">"+UserInfo.getinstance().getDeviceId()+"</DBid>"
				+ "<TechnicianUserName xsi:type=\"xsd:string\">"+UserInfo.getinstance().getUserEncodedName()+"</TechnicianUserName>"
				+ "<Password xsi:type=\"xsd:string\">"+UserInfo.getinstance().getUserEncodedPassword()+"</Password>" 
				+ "<GetAllData xsi:type=\"xsd:string\">TRUE</GetAllData>"
				+ "</urn:"+methodName+">"
				+ "</soapenv:Body>"
				+ "</soapenv:Envelope>";
		// send the soap envelope over the shared connection and parse the response
		Messages msg = userparser.userParser(connection.getInPutStream(WSDL_TARGET_NAMESPACE, soapEnvelope));
		// Closed only after userParser has read the stream, because the argument on the line above
		// is fully evaluated before this line runs.
		connection.CloseConnection();
		// Continues only when the reply reports success and carries data; otherwise nothing is
		// written and the method goes straight on to the optional check-list fetch.
		if (msg.isStatus() && msg.getData() !=null && !msg.equals("")) {
			// The reply is one flat token list; record boundaries come only from counting tokens,
			// so a missing field shifts every record after it.
			String[] data = Utils.split(msg.getData(),"~");
			if (data != null) {
				int totalRecord = 0;
				// Newer servers send seven tokens per record (number, description, generic, level
				// and three label sequence numbers), older ones two (number and description); 21
				// tokens therefore count as 21/7 = 3 records, or 10 for an older server.
				if(settingService.getWebService() > 4.55) {
					totalRecord = data.length / 7;
				}else{
					totalRecord = data.length / 2;
				}
				int currentRecord = 0;
				// The body advances i with i++ for every field but the last and the loop header
				// adds one more, so i lands on the next record's first token: a seven-field record
				// starting at 0 reads tokens 0..6 and the next one starts at 7.
				for (int i = 0; i < data.length; i++) {
					XType xType = new XType();
					// Remembered so that a failing record can be skipped as a whole instead of
					// resuming partway through it.
					int recStart = i;
					try {
						xType.setTTypeNum(Integer.parseInt(data[i++]));
						if(settingService.getWebService() > 4.55) {
							xType.setTDesc(data[i++]);
							xType.setTGeneric(Integer.parseInt(data[i++]));
							xType.setTLevel(Integer.parseInt(data[i++]));
							String labelSeqNo = data[i++];
							String labelSeqNo2 = data[i++];
							String labelSeqNo3 = data[i];

							// An empty or non-numeric label sequence is stored as -1, so "" or
							// "A1" becomes -1 while "12" becomes 12; this keeps a blank label from
							// raising a parse exception that would discard the whole record.
							if(!labelSeqNo.isEmpty() && StringUtils.isNumeric(labelSeqNo))
								xType.settlabelseqnos(Integer.parseInt(labelSeqNo));
							else
								xType.settlabelseqnos(-1);

							if(!labelSeqNo2.isEmpty() && StringUtils.isNumeric(labelSeqNo2))
								xType.settlabelseqnos2(Integer.parseInt(labelSeqNo2));
							else
								xType.settlabelseqnos2(-1);

							if(!labelSeqNo3.isEmpty() && StringUtils.isNumeric(labelSeqNo3))
								xType.settlabelseqnos3(Integer.parseInt(labelSeqNo3));
							else
								xType.settlabelseqnos3(-1);
						}else{
							xType.setTDesc(data[i]);
						}
					} catch (Exception e) {
						System.out.println("Exception on Asset Type service getting ====="+e);
						// Puts i on the record's last token so the loop's own i++ moves to the
						// next record: a bad number in a record starting at 14 sets i to 20 and
						// parsing resumes at 21, or with the two-field layout 14 becomes 15 and
						// parsing resumes at 16.
						i = recStart + (settingService.getWebService() > 4.55 ? 6 : 1);
						continue;
					}
					// Upserts by ttypenum: a lookup that finds no row, or fails, leads to an
					// insert, otherwise the existing row is overwritten with the parsed values.
					if (!isAlreadyExist(xType)) {
						addNewRecordInDB(xType);
					} else {
						updateXType(xType);
					}
					// Keeps the shown count near totalRecord: with totalRecord 2, successive
					// records would show 1, 2, 3 and then 2 again.
					if (currentRecord > totalRecord)
						currentRecord = totalRecord - 1;
					currentRecord++;
					if (dashboard != null)
						dashboard.setLoaderMessage("Total Asset Type Data loaded from server " + currentRecord + "/" + totalRecord);
				}
			}
		}

		// Check lists are fetched with an empty list name and type 0 only when getWebService() is
		// above 5.3.
		if(settingService.getWebService() > 5.3){
			getXTypeCheckListFromServer("",0);
		}

		// Pauses 200 ms before returning; an interruption during the pause is ignored.
		try {
			Thread.sleep(200L);
		} catch (Exception localException) {
		}
	}

	//Get One asset Type
	public void getOneXTypeFromServer(Integer ttypenum) {
		// Sends NHGetOneXType with the requested ttypenum and parses the reply exactly like the
		// bulk download, so only the returned record is upserted; no Dashboard message is shown
		// here.
		String WSDL_TARGET_NAMESPACE = UserInfo.getinstance().getServiceUrl()+"/NetHDwebserviceB.exe/soap/INetHDWebServiceB";
		String soapEnvelope = "";
		String methodName = "NHGetOneXType";
		soapEnvelope = "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:NetHDWebServiceBIntf-INetHDwebserviceB\">"
				+ "<soapenv:Header/>"
				+ "<soapenv:Body>"
				+ "<urn:"+methodName+" soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">"
				+ "<key xsi:type=\"xsd:string\">YOUR_SERVICE_KEY</key>" 
				+ "<DBid xsi:type=\"xsd:string\">"+UserInfo.getinstance().getDeviceId()+"</DBid>"
				+ "<TechnicianUserName xsi:type=\"xsd:string\">"+UserInfo.getinstance().getUserEncodedName()+"</TechnicianUserName>"
				+ "<Password xsi:type=\"xsd:string\">"+UserInfo.getinstance().getUserEncodedPassword()+"</Password>" 
				+ "<ttypenum xsi:type=\"xsd:int\">"+ttypenum+"</ttypenum>"
				+ "</urn:"+methodName+">"
				+ "</soapenv:Body>"
				+ "</soapenv:Envelope>";
		// send the soap envelope over the shared connection and parse the response
		Messages msg = userparser.userParser(connection.getInPutStream(WSDL_TARGET_NAMESPACE, soapEnvelope));
		connection.CloseConnection();
		if (msg.isStatus() && msg.getData() !=null && !msg.equals("")) {
			String[] data = Utils.split(msg.getData(),"~");
			if (data != null) {
				int totalRecord = 0;
				// Same widths as the bulk download: seven tokens per record above 4.55, two
				// otherwise.
				if(settingService.getWebService() > 4.55) {
					totalRecord = data.length / 7;
				}else{
					totalRecord = data.length / 2;
				}
				int currentRecord = 0;
				for (int i = 0; i < data.length; i++) {
					XType xType = new XType();
					int recStart = i;
					try {
						xType.setTTypeNum(Integer.parseInt(data[i++]));
						if(settingService.getWebService() > 4.55) {
							xType.setTDesc(data[i++]);
							xType.setTGeneric(Integer.parseInt(data[i++]));
							xType.setTLevel(Integer.parseInt(data[i++]));
							String labelSeqNo = data[i++];
							String labelSeqNo2 = data[i++];
							String labelSeqNo3 = data[i];

							if(!labelSeqNo.isEmpty() && StringUtils.isNumeric(labelSeqNo))
								xType.settlabelseqnos(Integer.parseInt(labelSeqNo));
							else
								xType.settlabelseqnos(-1);

							if(!labelSeqNo2.isEmpty() && StringUtils.isNumeric(labelSeqNo2))
								xType.settlabelseqnos2(Integer.parseInt(labelSeqNo2));
							else
								xType.settlabelseqnos2(-1);

							if(!labelSeqNo3.isEmpty() && StringUtils.isNumeric(labelSeqNo3))
								xType.settlabelseqnos3(Integer.parseInt(labelSeqNo3));
							else
								xType.settlabelseqnos3(-1);
						}else{
							xType.setTDesc(data[i]);
						}
					} catch (Exception e) {
						System.out.println("Exception on Asset Type service getting ====="+e);
						// Skips a failing record the same way as the bulk download, landing on its
						// last token before the loop's increment.
						i = recStart + (settingService.getWebService() > 4.55 ? 6 : 1);
						continue;
					}
					if (!isAlreadyExist(xType)) {
						addNewRecordInDB(xType);
					} else {
						updateXType(xType);
					}
					if (currentRecord > totalRecord)
						currentRecord = totalRecord - 1;
					currentRecord++;
					String loaderMessage = "Total Asset Type Data loaded from server " + currentRecord + "/" + totalRecord;
				}
			}
		}
	}

	/**
	 * Sends NHGetXTypeCheckLists with methodName as getList and ttypenum as GetOne; each parsed
	 * item is upserted into XTypeCheckList by TCID, and the items that parsed completely are also
	 * returned.
	 */
	public List<XTypeCheckListItem> getXTypeCheckListFromServer(String methodName,int ttypenum){
		String WSDL_TARGET_NAMESPACE = UserInfo.getinstance().getServiceUrl()+"/NetHDwebserviceB.exe/soap/INetHDWebServiceB";
		String soapEnvelope = "";
		List<XTypeCheckListItem> xTypeCheckListItems = new ArrayList<>();
		soapEnvelope = "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:NetHDWebServiceBIntf-INetHDwebserviceB\">"
				+ "<soapenv:Header/>"
				+ "<soapenv:Body>"
				+ "<urn:NHGetXTypeCheckLists soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">"
				+ "<key xsi:type=\"xsd:string\">YOUR_SERVICE_KEY</key>" 
				+ "<DBid xsi:type=\"xsd:string\">"+UserInfo.getinstance().getDeviceId()+"</DBid>"
				+ "<TechnicianUserName xsi:type=\"xsd:string\">"+UserInfo.getinstance().getUserEncodedName()+"</TechnicianUserName>"
				+ "<Password xsi:type=\"xsd:string\">"+UserInfo.getinstance().getUserEncodedPassword()+"</Password>" 
				+ "<getList xsi:type=\"xsd:string\">"+methodName+"</getList>" 
				+ "<GetOne xsi:type=\"xsd:integer\">"+ttypenum+"</GetOne>"
				+ "</urn:NHGetXTypeCheckLists>"
				+ "</soapenv:Body>"
				+ "</soapenv:Envelope>";
		// send the soap envelope over the shared connection and parse the response
		Messages msg = userparser.userParser(connection.getInPutStream(WSDL_TARGET_NAMESPACE, soapEnvelope));
		connection.CloseConnection();
		if (msg.isStatus() && msg.getData() !=null && !msg.equals("")) {
			String[] data = Utils.split(msg.getData(),"~");
			if (data != null) {
				int totalRecord = 0;
				// Record width grows with the getWebService() value: above 6.6 nine tokens (adding
				// hint, type, header, footer and sub-header), above 6.5 six (hint and type),
				// otherwise five (hint only); 54 tokens count as 6, 9 or 10 records accordingly.
				if(settingService.getWebService() > 6.6) {
					totalRecord = data.length / 9;
				}else if(settingService.getWebService() > 6.5) {
					totalRecord = data.length / 6;
				}else{
					totalRecord = data.length / 5;
				}
				int currentRecord = 0;
				// As in the type loops, the last field of each layout is read without i++, so the
				// loop header steps onto the next record.
				for (int i = 0; i < data.length; i++) {
					XTypeCheckListItem xType = new XTypeCheckListItem();
					// A caught exception leaves i wherever the failing read stopped, and the loop
					// carries on from that token.
					try {
						int tcid;
						tcid = Integer.parseInt(data[i++]);
						xType.setTCID(tcid);
						int tcseq;
						tcseq = Integer.parseInt(data[i++]);
						xType.setTCSeq(tcseq);
						int tctypenum;
						tctypenum = Integer.parseInt(data[i++]);
						xType.setTCTypenum(tctypenum);
						xType.setTCDescription(data[i++]);
						if(settingService.getWebService() > 6.6) {
							xType.setTCHint(data[i++]);
							int tctype = Integer.parseInt(data[i++]);
							xType.setTCType(tctype);
							xType.setTCHeader(data[i++]);
							xType.setTCFooter(data[i++]);
							xType.setTCSubHeader(data[i]);
						}else if(settingService.getWebService() > 6.5) {
							xType.setTCHint(data[i++]);
							int tctype = Integer.parseInt(data[i]);
							xType.setTCType(tctype);
						}
						else{
							xType.setTCHint(data[i]);
						}
						// Trims each text field and turns every double underscore into a double
						// quote, so "Check __LED__ " becomes Check "LED"; for the shorter layouts,
						// header, footer and sub-header are cleaned from whatever the new item
						// already held.
						xType.setTCDescription(xType.getTCDescription().trim().replace("__","\""));
						xType.setTCHint(xType.getTCHint().trim().replace("__","\""));
						xType.setTCHeader(xType.getTCHeader().trim().replace("__","\""));
						xType.setTCFooter(xType.getTCFooter().trim().replace("__","\""));
						xType.setTCSubHeader(xType.getTCSubHeader().trim().replace("__","\""));
						// Added only after every read and cleanup step has succeeded, so the
						// returned list holds complete items.
						xTypeCheckListItems.add(xType);
					} catch (Exception e) {
						System.out.println("Exception on Asset Type service getting ====="+e);
					}
					// Runs whether or not parsing succeeded, keyed on whatever TCID the item holds
					// at this point.
					if (!isAlreadyExistCheckList(xType)) {
						addNewCheckListRecordInDB(xType);
					} else {
						updateXTypeCheckList(xType);
					}
					if (currentRecord > totalRecord)
						currentRecord = totalRecord - 1;
					currentRecord++;
					if (dashboard != null)
						dashboard.setLoaderMessage("Total Asset Type Check list Data loaded from server " + currentRecord + "/" + totalRecord);
				}
			}
		}
		try {
			Thread.sleep(200L);
		} catch (Exception localException) {
		}
		return xTypeCheckListItems;
	}

	/**
	 * Issues the same NHGetXTypeCheckLists request with gidnum as GetOne, but builds
	 * DeviceCheckListItem objects that are returned without being written to the database.
	 */
	public List<DeviceCheckListItem> getDeviceCheckListFromServer(String methodName, int gidnum){
		String WSDL_TARGET_NAMESPACE = UserInfo.getinstance().getServiceUrl()+"/NetHDwebserviceB.exe/soap/INetHDWebServiceB";
		String soapEnvelope = "";
		List<DeviceCheckListItem> deviceCheckListItems = new ArrayList<>();
		soapEnvelope = "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:NetHDWebServiceBIntf-INetHDwebserviceB\">"
				+ "<soapenv:Header/>"
				+ "<soapenv:Body>"
				+ "<urn:NHGetXTypeCheckLists soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">"
				+ "<key xsi:type=\"xsd:string\">YOUR_SERVICE_KEY</key>"
				+ "<DBid xsi:type=\"xsd:string\">"+UserInfo.getinstance().getDeviceId()+"</DBid>"
				+ "<TechnicianUserName xsi:type=\"xsd:string\">"+UserInfo.getinstance().getUserEncodedName()+"</TechnicianUserName>"
				+ "<Password xsi:type=\"xsd:string\">"+UserInfo.getinstance().getUserEncodedPassword()+"</Password>"
				+ "<getList xsi:type=\"xsd:string\">"+methodName+"</getList>"
				+ "<GetOne xsi:type=\"xsd:integer\">"+gidnum+"</GetOne>"
				+ "</urn:NHGetXTypeCheckLists>"
				+ "</soapenv:Body>"
				+ "</soapenv:Envelope>";
		// send the soap envelope over the shared connection and parse the response
		Messages msg = userparser.userParser(connection.getInPutStream(WSDL_TARGET_NAMESPACE, soapEnvelope));
		connection.CloseConnection();
		if (msg.isStatus() && msg.getData() !=null && !msg.equals("")) {
			String[] data = Utils.split(msg.getData(),"~");
			if (data != null) {
				int totalRecord = 0;
				// Five tokens per record: four are read with i++ and the loop header steps past
				// the fifth, so a record at 0 reads tokens 0..3 and the next begins at 5.
				totalRecord = data.length / 5;
				int currentRecord = 0;
				for (int i = 0; i < data.length; i++) {
					DeviceCheckListItem xType = new DeviceCheckListItem(0,"","","",0,0,0,"", 0,"","","");
					try {
						int tcid;
						// Parsing the first token still rejects a record whose id is not numeric,
						// but the item's id is set from gidnum, not from this value.
						tcid = Integer.parseInt(data[i++]);
						xType.setDCDID(gidnum);
						int tcseq = Integer.parseInt(data[i++]);
						xType.setDCSeq(tcseq);
						xType.setDCDescription(data[i++]);
						xType.setDCHint(data[i++]);
						// Every downloaded item starts with status 0.
						xType.setDCStatus(0);
						deviceCheckListItems.add(xType);

					} catch (Exception e) {
						System.out.println("Exception on Asset Type service getting ====="+e);
					}
					if (currentRecord > totalRecord)
						currentRecord = totalRecord - 1;
					currentRecord++;
					if (dashboard != null)
						dashboard.setLoaderMessage("Total Asset Type Check list Data loaded from server " + currentRecord + "/" + totalRecord);
				}
			}
		}
		try {
			Thread.sleep(200L);
		} catch (Exception localException) {
		}
		return deviceCheckListItems;
	}

	/**
	 * Always returns a new empty list; the database is not consulted.
	 */
	public List<DeviceCheckListItem> getDeviceCheckList(Integer assetTypeId) {
		List<DeviceCheckListItem> deviceCheckListItems = new ArrayList<>();
		return deviceCheckListItems;
	}

	@Override
	public void addToServer(Object obj) {
	}

	@Override
	public void updateDataToServer(Object obj) {	
	}

	/**
	 * Posts one locally changed type through NHUpdateXType with its number and XML-escaped
	 * description; update() calls it for each flagged row, and a positive id in the reply only
	 * produces a log line.
	 */
	private void updateToServer(XType obj){
		// Bind all filled values and then send to server and get the values
		XType xType = obj;
		String WSDL_TARGET_NAMESPACE = UserInfo.getinstance().getServiceUrl()+"/NetHDwebserviceB.exe/soap/INetHDWebServiceB";
		String soapEnvelope1 = "";
		String methodName = "NHUpdateXType";
		soapEnvelope1 = "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:NetHDWebServiceBIntf-INetHDwebserviceB\">"
				+ "<soapenv:Header/>"
				+ "<soapenv:Body>"
				+ "<urn:"+methodName+" soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">\n"
				+ "<key xsi:type=\"xsd:string\">YOUR_SERVICE_KEY</key>" 
				+ "<DBid xsi:type=\"xsd:string\">"+UserInfo.getinstance().getDeviceId()+"</DBid>" 
				+ "<TechnicianUserName xsi:type=\"xsd:string\">"+UserInfo.getinstance().getUserEncodedName()+"</TechnicianUserName>"
				+ "<Password xsi:type=\"xsd:string\">"+UserInfo.getinstance().getUserEncodedPassword()+"</Password>" 
				+ "<Value xsi:type=\"urn:TNetHDInsertAction\" xmlns:urn=\"urn:NetHDWebServiceBIntf\">\n" 
				+"<TTypeNum xsi:type=\"xsd:int\">"+xType.getTTypeNum()+"</TTypeNum>\n"
				+"<TDesc xsi:type=\"xsd:int\">"+StringEscapeUtils.escapeXml(xType.getTDesc())+"</TDesc>\n"
				+"</Value>\n"
				+ "</urn:"+methodName+">"
				+ "</soapenv:Body>"
				+ "</soapenv:Envelope>";
		// send the soap envelope over the shared connection and parse the response
		Messages msg = userparser.userParser(connection.getInPutStream(WSDL_TARGET_NAMESPACE, soapEnvelope1));
		if (msg.isStatus() && msg.getId() > 0) {
			System.out.println("Successfully updated Device Type Data on server");
		}
	}

	/**
	 * Empties the xType table; returns false only when opening or deleting throws.
	 */
	public boolean deleteAllFromXType() {
		try {
			db.open();
			db.deleteAllFromTable("xType");
			db.close();
		} catch (Exception e) {
			return false;
		} finally {
			db.close();
		}
		return true;
	}
	/**
	 * Bound values follow placeholder order, with ttypenum last because it fills the WHERE clause;
	 * reordering the array would write values into the wrong columns.
	 */
	public boolean updateXType(XType xType) {
		String sql = "UPDATE xType set tdesc=? , tgeneric=? , tlevel=? ,tlabelseqnos=?,tlabelseqnos2=?,tlabelseqnos3=?"
				+ "where ttypenum = ?  ";
		String[] values = new String[7];
		values[0] = "" + xType.getTDesc();
		values[1] = "" + xType.getTGeneric();
		values[2] = "" + xType.getTLevel();
		values[3] = "" + xType.gettlabelseqnos();
		values[4] = "" + xType.gettlabelseqnos2();
		values[5] = "" + xType.gettlabelseqnos3();
		values[6] = "" + xType.getTTypeNum();
		return updateXTypeByQuery(sql,values);
	}
	/**
	 * Same ordering rule: the eight column values first, then TCID for the WHERE clause.
	 */
	public boolean updateXTypeCheckList(XTypeCheckListItem xType) {
		String sql = "UPDATE XTypeCheckList set tcseq=? , TCTypenum=? , TCDescription=? ,TCHint=?,TCType=?,TCHeader=?,TCFooter=?,TCSubHeader=? "
				+ "where TCID = ?  ";
		String[] values = new String[9];
		values[0] = "" + xType.getTCSeq();
		values[1] = "" + xType.getTCTypenum();
		values[2] = "" + xType.getTCDescription();
		values[3] = "" + xType.getTCHint();
		values[4] = "" + xType.getTCType();
		values[5] = "" + xType.getTCHeader();
		values[6] = "" + xType.getTCFooter();
		values[7] = "" + xType.getTCSubHeader();
		values[8] = "" + xType.getTCID();
		return updateXTypeByQuery(sql,values);
	}

	/**
	 * Runs the given statement with its bound values through db.executeInsert and reports true
	 * unless an exception is thrown.
	 */
	private boolean updateXTypeByQuery(String sql, String[] values) {
		try {
			db.open();
			db.executeInsert(sql, values);
			db.close();
		} catch (Exception e) {
			return false;
		} finally {
			db.close();
		}
		return true;
	}

	/**
	 * The number is concatenated into the SQL, and moveToFirst reports whether at least one row
	 * came back; any exception leaves the result false, which makes the download path insert
	 * rather than update.
	 */
	public boolean isAlreadyExist(XType xType) {
		boolean isExists = false;
		String query = "SELECT * FROM xType where ttypenum ="
				+ xType.getTTypeNum();
		try {
			db.open();
			Cursor mCursor = db.executeSelect(query);
			isExists = mCursor.moveToFirst();
			mCursor.close();
			db.close();
		} catch (Exception e) {
		} finally {
			db.close();
		}
		return isExists;
	}

	/**
	 * Same existence check against XTypeCheckList, keyed on TCID.
	 */
	public boolean isAlreadyExistCheckList(XTypeCheckListItem xType) {
		boolean isExists = false;
		String query = "SELECT * FROM XTypeCheckList where TCID ="
				+ xType.getTCID();
		try {
			db.open();
			Cursor mCursor = db.executeSelect(query);
			isExists = mCursor.moveToFirst();
			mCursor.close();
			db.close();
		} catch (Exception e) {
		} finally {
			db.close();
		}
		return isExists;
	}

	/**
	 * True when xType holds at least one row, false when it is empty or the query fails.
	 */
	@Override
	public boolean isAnyExist() {
		boolean isAny = false;
		try {
			db.open();
			Cursor c = db.executeSelect("SELECT * FROM xType");
			isAny = c.moveToFirst();
			c.close();
			db.close();
		} catch (Exception e) {

		} finally {
			db.close();
		}
		return isAny;
	}

	/**
	 * Writes ttypenum first, then description, generic, level and the three label sequences, the
	 * same order getXTypeByQuery and getXType expect at cursor positions 0–6; failures are printed
	 * and not rethrown, so callers cannot tell whether the row was stored.
	 */
	public void addNewRecordInDB(XType obj) {
		try {
			XType fc = obj;
			String[] obj1 = new String[7];
			obj1[0] = "" + fc.getTTypeNum();
			obj1[1] = "" + fc.getTDesc();
			obj1[2] = "" + fc.getTGeneric();
			obj1[3] = "" + fc.getTLevel();
			obj1[4] = "" + fc.gettlabelseqnos();
			obj1[5] = "" + fc.gettlabelseqnos2();
			obj1[6] = "" + fc.gettlabelseqnos3();
			db.open();
			db.executeInsert(
					"INSERT INTO xType (ttypenum, tdesc,tgeneric,tlevel,tlabelseqnos,tlabelseqnos2,tlabelseqnos3) values (?,?,?,?,?,?,?)",
					obj1);
			db.close();
		} catch (Exception e) {
			System.out.println(e.toString());
		} finally {
			db.close();
		}
	}

	/**
	 * Inserts all nine check-list fields with TCID first; errors are printed and swallowed.
	 */
	public void addNewCheckListRecordInDB(XTypeCheckListItem obj) {
		try {
			XTypeCheckListItem fc = obj;
			String[] obj1 = new String[9];
			obj1[0] = "" + fc.getTCID();
			obj1[1] = "" + fc.getTCSeq();
			obj1[2] = "" + fc.getTCTypenum();
			obj1[3] = "" + fc.getTCDescription();
			obj1[4] = "" + fc.getTCHint();
			obj1[5] = "" + fc.getTCType();
			obj1[6] = "" + fc.getTCHeader();
			obj1[7] = "" + fc.getTCFooter();
			obj1[8] = "" + fc.getTCSubHeader();
			db.open();
			db.executeInsert(
					"INSERT INTO XTypeCheckList (tcid, tcseq,tctypenum,tcdescription,tchint,tctype,tcheader,tcfooter,tcsubheader)" +
							" values (?,?,?,?,?,?,?,?,?)",
					obj1);
			db.close();
		} catch (Exception e) {
			System.out.println(e.toString());
		} finally {
			db.close();
		}
	}
	/**
	 * Sends every xType row whose flag is above 0 to the server, one request per row, in query
	 * order.
	 */
	public void update() {
		List<XType> tickets = getAllXTypeForUpdate();
		for (int i = 0; i < tickets.size(); i++) {
			XType f = tickets.get(i);
			updateToServer(f);
		}
	}

	public List<XType> getAllXTypeForUpdate(){
		String query = "SELECT * from xType where flag > 0";
		return getXTypeByQuery(query);
	}

	/**
	 * Builds check-list items from cursor positions 1, 3, 4, 6, 7, 8 and 9, so a change in the
	 * table's column order changes which value lands in each field; every item comes back with
	 * status 0 and flag 1, and an exception ends the loop and returns the items collected so far.
	 */
	public List<DeviceCheckListItem> getDeviceCheckListByQuery(String query) {
		List<DeviceCheckListItem> items = new ArrayList<DeviceCheckListItem>();
		try {
			db.open();
			Cursor mCursor = db.executeSelect(query);
			if (mCursor.moveToFirst()) {
				do {
					DeviceCheckListItem fc = null;
					fc = new DeviceCheckListItem(0,"","","",0,0,0,"", 0,"","","");
					fc.setDCSeq(mCursor.getInt(1));
					fc.setDCDescription(mCursor.getString(3));
					fc.setDCHint(mCursor.getString(4));
					fc.setDCType(mCursor.getInt(6));
					fc.setDCHeader(mCursor.getString(7));
					fc.setDCFooter(mCursor.getString(8));
					fc.setDCSubHeader(mCursor.getString(9));
					fc.setDCStatus(0);
					fc.setflag(1);
					items.add(fc);
				} while (mCursor.moveToNext());
			}
			mCursor.close();
			db.close();
		} catch (Exception e) {
			System.out.println("XType Service execute Query===="
					+ e.toString());
		} finally {
			db.close();
		}
		return items;
	}

	public List<DeviceCheckListItem> getXTypeCheckList(Integer ttypenum) {
		// Items for one type, sorted by sequence number in ascending order.
		String query = "SELECT * from xTypechecklist where tctypenum= "+ttypenum+" order by tcseq asc";
		return getDeviceCheckListByQuery(query);
	}
	public List<XType> getAllXType() {
		// All types, sorted alphabetically by description.
		String query = "SELECT * from " + "xType"+" order by tdesc asc" ;
		return getXTypeByQuery(query);
		
	}

	/**
	 * Maps faults_tickets rows through getXTypeByQuery, so the first seven columns of each row
	 * fill the XType fields by position.
	 */
	public List<XType> getFaultItemToInsertToServer() {
		String query = "SELECT * FROM faults_tickets where flag = 1";
		return getXTypeByQuery(query);
	}

	public List<XType> getMyFaultItemByIdAndSeq(int seq,int flid) {
		// Same positional mapping for fault_item rows that match both flid and flseq.
		String query = "SELECT * FROM fault_item where flid = "+flid +" and flseq="+seq;
		return getXTypeByQuery(query);
	}

	public List<XType> getMyFaultItemById(int flid) {
		// Same positional mapping for every fault_item row with the given flid.
		String query = "SELECT * FROM fault_item where flid = "+flid;
		return getXTypeByQuery(query);
	}

	/**
	 * Same row-to-XType mapping as getXTypeByQuery, restricted to one ttypenum.
	 */
	public List<XType> getXType(Integer ttypenum) {
		List<XType> xtypeMasters = new ArrayList<XType>();
		String query = "SELECT * FROM xType WHERE ttypenum = "+ttypenum;
		try {
			db.open();
			Cursor mCursor = db.executeSelect(query);
			if (mCursor.moveToFirst()) {
				do {
					XType xtype = new XType();
					xtype.setTTypeNum(mCursor.getInt(0));
					xtype.setTDesc(mCursor.getString(1));
					xtype.setTGeneric(mCursor.getInt(2));
					xtype.setTLevel(mCursor.getInt(3));
					xtype.settlabelseqnos(mCursor.getInt(4));
					xtype.settlabelseqnos2(mCursor.getInt(5));
					xtype.settlabelseqnos3(mCursor.getInt(6));
					xtypeMasters.add(xtype);
				} while (mCursor.moveToNext());
			}
			mCursor.close();
			db.close();
		} catch (Exception e) {
			System.out.println("XType Service execute Query===="
					+ e.toString());
		} finally {
			db.close();
		}
		return xtypeMasters;
	}
	/**
	 * Runs any SELECT and reads columns 0–6 as number, description, generic, level and the three
	 * label sequences; after an exception the rows gathered so far are returned.
	 */
	public List<XType> getXTypeByQuery(String query) {
		List<XType> xtypeMasters = new ArrayList<XType>();
		try {
			db.open();
			Cursor mCursor = db.executeSelect(query);
			if (mCursor.moveToFirst()) {
				do {
					XType xtype = new XType();
					xtype.setTTypeNum(mCursor.getInt(0));
					xtype.setTDesc(mCursor.getString(1));
					xtype.setTGeneric(mCursor.getInt(2));
					xtype.setTLevel(mCursor.getInt(3));
					xtype.settlabelseqnos(mCursor.getInt(4));
					xtype.settlabelseqnos2(mCursor.getInt(5));
					xtype.settlabelseqnos3(mCursor.getInt(6));
					xtypeMasters.add(xtype);
				} while (mCursor.moveToNext());
			}
			mCursor.close();
			db.close();
		} catch (Exception e) {
			System.out.println("XType Service execute Query===="
					+ e.toString());
		} finally {
			db.close();
		}
		return xtypeMasters;
	}

	/**
	 * Orders by id descending with limit 1, so the row with the highest id is the one read.
	 */
	public FaultItem getLastInsertedFaultItem() {
		String query = "SELECT * from fault_item order by id desc limit 1";
		return getLastInsertedFaultItems(query);
	}

	/**
	 * Every row is written into the same FaultItem, so with several rows the last one read would
	 * win; an empty result returns a FaultItem straight from its no-argument constructor.
	 */
	private FaultItem getLastInsertedFaultItems(String query) {
		FaultItem fc = new FaultItem();
		try {
			db.open();
			Cursor mCursor = db.executeSelect(query);
			if (mCursor.moveToFirst()) {
				do {

					fc.setFlid(mCursor.getInt(0));
					fc.setFlitem(mCursor.getInt(1));
					fc.setFlseq(mCursor.getInt(2));
					fc.setFlorderqty(mCursor.getInt(3));
					fc.setFlshippedqty(mCursor.getInt(4));
					fc.setFlcostprice(mCursor.getInt(5));
					fc.setFlsellingprice(mCursor.getInt(6));
					fc.setFlnote(mCursor.getString(7));
					fc.setFlnote2(mCursor.getString(8));
					fc.setFldevice(mCursor.getInt(9));
					fc.setFldevicesite(mCursor.getInt(10));
					fc.setFlwarrantyreported(mCursor.getInt(11));
					fc.setFlag(mCursor.getInt(12));
				} while (mCursor.moveToNext());
			}
			mCursor.close();
			db.close();
		} catch (Exception e) {
			System.out.println("Ticket Item Service execute Query===="
					+ e.toString());
		} finally {
			db.close();
		}
		return fc;
	}

	/**
	 * Posts a type through NHUpdateXType using lower-case tag names and an unescaped description,
	 * then inserts it into xType.
	 */
	public void sendToServer(XType obj) {
		XType xType = obj;
		String WSDL_TARGET_NAMESPACE = UserInfo.getinstance().getServiceUrl()+"/NetHDwebserviceB.exe/soap/INetHDWebServiceB";
		String soapEnvelope1 = "";
		String methodName = "NHUpdateXType";
		soapEnvelope1 = "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:NetHDWebServiceBIntf-INetHDwebserviceB\">"
				+ "<soapenv:Header/>"
				+ "<soapenv:Body>"
				+ "<urn:"+methodName+" soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">\n"
				+ "<key xsi:type=\"xsd:string\">YOUR_SERVICE_KEY</key>" 
				+ "<DBid xsi:type=\"xsd:string\">"+UserInfo.getinstance().getDeviceId()+"</DBid>" 
				+ "<TechnicianUserName xsi:type=\"xsd:string\">"+UserInfo.getinstance().getUserEncodedName()+"</TechnicianUserName>"
				+ "<Password xsi:type=\"xsd:string\">"+UserInfo.getinstance().getUserEncodedPassword()+"</Password>" 
				+ "<Value xsi:type=\"urn:TNetHDInsertAction\" xmlns:urn=\"urn:NetHDWebServiceBIntf\">\n" 
				+"<ttypenum xsi:type=\"xsd:int\">"+xType.getTTypeNum()+"</ttypenum>\n"
				+"<tdesc xsi:type=\"xsd:int\">"+xType.getTDesc()+"</tdesc>\n"
				+"</Value>\n"
				+ "</urn:"+methodName+">"
				+ "</soapenv:Body>"
				+ "</soapenv:Envelope>";
		// send the soap envelope over the shared connection and parse the response
		Messages msg = userparser.userParser(connection.getInPutStream(WSDL_TARGET_NAMESPACE, soapEnvelope1));
		// Both branches insert the record locally, so the server's answer does not change what is
		// stored.
		if (msg.isStatus() && msg.getId() > 0) {
			addNewRecordInDB(xType);
		} else {
			addNewRecordInDB(xType);
		}
	}
}
