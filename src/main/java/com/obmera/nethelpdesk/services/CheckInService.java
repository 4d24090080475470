/*
 * Keeps technician check-ins in the local checkIn table and pushes them to the SOAP web service
 * through NHUpdateCheckIn. sendToServer posts a check-in and stores it under the id the server
 * returns with flag 0. If the server gives no usable id, the row is stored under a new negative
 * local id from getCheckInNextID with a positive flag. update later reads every row whose flag is
 * above 0 and re-sends each through updateToServer, which re-keys the row to its server id once it
 * is accepted. Each table method opens db, runs its statement and closes it, closing again in
 * finally; lookups of open check-ins rely on an empty cienddate.
 */
package com.obmera.nethelpdesk.services;

import android.database.Cursor;

import com.obmera.nethelpdesk.model.CheckIn;
import com.obmera.nethelpdesk.model.Messages;
import com.obmera.nethelpdesk.model.UserInfo;

import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class CheckInService implements DataServices {

	@Override
	public void addToServer(Object checkInBase) {
		
	}

	@Override
	public void getAllDataFromServer(boolean loadAllData) {
		
	}

	@Override
	public void updateDataToServer(Object checkInBase) {
		
		
	}

	/**
	 * isUpdate chooses between inserting and updating the local row; returns true only when the
	 * server sent back a positive id.
	 */
	public boolean sendToServer(CheckIn check,Boolean isUpdate) {

		String  startdate    = check.getCIstartdate();
		String  enddate     = check.getCIenddate();
		// Only the text sent to the server changes here; check keeps its own dates, so a row
		// stored below still has an empty end date and stays open.
		if(enddate.isEmpty()){
			enddate = "01/01/1900 00:00:00";
		}
		try {
			// Parsed in the device's default time zone and printed in UTC, so 10:00:00 entered at
			// UTC+2 is sent as 08:00:00; if either parse fails, both strings go out unchanged
			// because neither is replaced until both have parsed.
			DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			Date startD = df.parse(startdate);
			Date endD = df.parse(enddate);

			DateFormat newFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			newFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

			startdate = newFormat.format(startD);
			enddate  = newFormat.format(endD);

		}catch (Exception e){
			System.out.println("Exception ======== "+e);
		}
		String  url         =  UserInfo.getinstance().getServiceUrl() + "/NetHDwebserviceB.exe/soap/INetHDWebServiceB";
		String  key         = "YOUR_SERVICE_KEY";
		String  device      = UserInfo.getinstance().getDeviceId();

		int    ciid       =  check.getCIid();
		int    cinum      =  check.getCIsitenumber();


		int faultid = check.getCIfaultid();


		String RPC =
				"<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
						"xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " +
						"xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" " +
						"xmlns:urn=\"urn:NetHDWebServiceBIntf-INetHDwebserviceB\">" +
						"<soapenv:Header/>" +
						"<soapenv:Body><urn:NHUpdateCheckIn soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">\n" +
						"<key xsi:type=\"xsd:string\">"+key+"</key>" +
						"<DBid xsi:type=\"xsd:string\">"+device+"</DBid>" +
						"<TechnicianUserName xsi:type=\"xsd:string\">"+UserInfo.getinstance().getUserEncodedName()+"</TechnicianUserName>" +
						"<Password xsi:type=\"xsd:string\">"+UserInfo.getinstance().getUserEncodedPassword()+"</Password>" +
						"<Value xsi:type=\"urn:TNetHDCheckin\" xmlns:urn=\"urn:NetHDWebServiceBIntf\">\n" +
						"<CIid xsi:type=\"xsd:int\">"+ciid+"</CIid>\n" +
						"<CIsitenumber xsi:type=\"xsd:int\">"+cinum+"</CIsitenumber>\n" +
						"<CIstartdate xsi:type=\"xsd:string\">"+startdate+"</CIstartdate>\n" +
						"<CIenddate xsi:type=\"xsd:string\">"+enddate+"</CIenddate>\n" +
						"<CIfaultid xsi:type=\"xsd:int\">"+faultid+"</CIfaultid>\n" +
						"</Value>\n" +
						"</urn:NHUpdateCheckIn></soapenv:Body></soapenv:Envelope>";


		InputStream serviceStream = connection.getInPutStream(url,RPC);
		Messages response = userparser.userParser(serviceStream);

		// Success here needs a non-null result code and an id above 0, whereas updateToServer
		// tests the status flag instead.
		if(response.getResultCode() != null && response.getId() > 0){

			int checkInId = (int)response.getId();

			// Flag 0 marks the row as in step with the server, so update skips it.
			check.setFlag(0);
			if(!isUpdate) {
				addNewRecordInDB(check, checkInId);
			}else {
				updateExistingRecordInDB(check,checkInId);
			}
			return true;
		}else{

			// A positive flag queues the row for update(), and a failed new check-in keeps flag 1.
			check.setFlag(1);

			if(!isUpdate) {
				addNewRecordInDB(check, -1);
			}else {
				// A failed update raises the flag to 2, and passing -1 makes
				// updateExistingRecordInDB move the row to a fresh negative id.
				check.setFlag(2);
				updateExistingRecordInDB(check, -1);
			}
			return false;
		}

	}
	
	/**
	 * Here an empty end date is given the same default as in sendToServer before the parse.
	 * The dates are typed xsd:dateTime rather than xsd:string.
	 */
	public void updateToServer(CheckIn check) {
		
	        String  startdate    = check.getCIstartdate();
	        String  enddate     = check.getCIenddate();
	        if(enddate.isEmpty()){
	            enddate = "01/01/1900 00:00:00";
	        }
	        try {
	            DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
	            Date startD = df.parse(startdate);
	            Date endD = df.parse(enddate);

	            DateFormat newFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	            newFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

	            startdate = newFormat.format(startD);
	            enddate  = newFormat.format(endD);

	        }catch (Exception e){
	            System.out.println("Exception ======== "+e);
	        }
			
			String  url         =  UserInfo.getinstance().getServiceUrl() + "/NetHDwebserviceB.exe/soap/INetHDWebServiceB";
			String  key         = "YOUR_SERVICE_KEY";
			String  device      = UserInfo.getinstance().getDeviceId();
		
			int    ciid       =  check.getCIid();
			int    cinum      =  check.getCIsitenumber();
			    

		    int faultid = check.getCIfaultid();

            String RPC =
                    "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
                            "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " +
                            "xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" " +
                            "xmlns:urn=\"urn:NetHDWebServiceBIntf-INetHDwebserviceB\">" +
                            "<soapenv:Header/>" +
                            "<soapenv:Body><urn:NHUpdateCheckIn soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">\n" +
                            "<key xsi:type=\"xsd:string\">"+key+"</key>" +
                            "<DBid xsi:type=\"xsd:string\">"+device+"</DBid>" +
                            "<TechnicianUserName xsi:type=\"xsd:string\">"+UserInfo.getinstance().getUserEncodedName()+"</TechnicianUserName>" +
                            "<Password xsi:type=\"xsd:string\">"+UserInfo.getinstance().getUserEncodedPassword()+"</Password>" +
                            "<Value xsi:type=\"urn:TNetHDCheckin\" xmlns:urn=\"urn:NetHDWebServiceBIntf\">\n" +
                            "<CIid xsi:type=\"xsd:int\">"+ciid+"</CIid>\n" +
							"<CIsitenumber xsi:type=\"xsd:int\">"+cinum+"</CIsitenumber>\n" +
                            "<CIstartdate xsi:type=\"xsd:dateTime\">"+startdate+"</CIstartdate>\n" +
                            "<CIenddate xsi:type=\"xsd:dateTime\">"+enddate+"</CIenddate>\n" +
                            "<CIfaultid xsi:type=\"xsd:int\">"+faultid+"</CIfaultid>\n" +
                            "</Value>\n" +
                            "</urn:NHUpdateCheckIn></soapenv:Body></soapenv:Envelope>";

                       
			InputStream serviceStream = connection.getInPutStream(url,RPC);		
			Messages response = userparser.userParser(serviceStream);

			// Success needs only the status and a positive id. The row is then re-keyed to the server
			// id with flag 0, and a row that fails keeps its flag for the next update().
			if(response.isStatus() && response.getId() > 0){
				System.out.println("Successfully update journey on server");			
				check.setFlag(0);
				updateExistingRecordInDB(check, (int)response.getId());
			}
			
	}

	public boolean isAlreadyExist(CheckIn check) {
		// Matches on site number alone, so a closed check-in at the site also counts.
		String query = "SELECT * FROM checkIn where cisitenumber =" + check.getCIsitenumber() ;
		boolean status = false;
	    try {
			 db.open();
			Cursor cur = db.executeSelect(query);
			 if (cur.moveToFirst()) {
				 status = true;
			     } 
			 cur.close();
			 db.close();
		} catch (Exception e){
		}finally {
			db.close();

		}
		return status;
	}
	
		public boolean isAnyExistAtSite(Integer sitenumber) {
		// A check-in is open while its stored end date is empty. The dates are dd/MM/yyyy text, so
		// comparing them as text would keep a check-out on 01/02 after a check-in on 31/01 open.
		String query = "SELECT * FROM checkIn where cisitenumber="+sitenumber+" and ifnull(cienddate,'')='' ";

		boolean status = false;
	    try {
			 db.open();

			Cursor cur = db.executeSelect(query);
			 if (cur.moveToFirst()) {
				 status = true;
			     } 
			 cur.close();
			 db.close();
		} catch (Exception e){
		} finally {
			db.close();

		}
		return status;
	}
	
	@Override
	public boolean isAnyExist() {
		// Returns true when any check-in row exists; errors give false.
		String query = "SELECT * FROM checkIn";

		boolean status = false;

	    try {
			 db.open();

			Cursor cur = db.executeSelect(query);
			 if (cur.moveToFirst()) {
				 status = true;
			     } 
			 cur.close();
			 db.close();
		} catch (Exception e){
		} finally {
			db.close();

		}
		return status;
	}
	
	public boolean deleteAllFromCheckIn() {
		try {
			db.open();
			db.deleteAllFromTable("checkIn");
			db.close();

		} catch (Exception e) {
			// finally still closes db before false is returned.
			return false;
		} finally {
			db.close();
		}
		return true;
	}

	public void addNewRecordInDB(CheckIn check,int CIid) {
		try {
			// Looked up before db.open because getCheckInNextID opens and closes db itself; it is
			// computed even when a server id is passed in.
			int cicheckinID = getCheckInNextID(false);
			String insertStatment=  "INSERT INTO checkIn (ciid,ciunum,cisitenumber,cistartdate,cienddate,cifaultid,flag) values ( ?, ?, ?,?, ?, ?, ?)";
			// A positive CIid from the server becomes ciid; 0 or -1 falls back to the next
			// negative local id, e.g. -5 when the lowest stored id is -4.
			String[] args = new String[]{((CIid > 0)?""+(CIid):""+(cicheckinID)), ""+ check.getCIunum(),""+check.getCIsitenumber(),check.getCIstartdate() ,check.getCIenddate() ,""+check.getCIfaultid(),""+check.getFlag()};
			db.open();


			db.executeInsert(insertStatment,args);
			db.close();

		} catch (Exception e) {
					System.out.println("Exception on Inserting Check In data in db ="+e.toString());
		} finally {
			db.close();
		}
	}

	/**
	 * Runs any write statement through executeInsert; true means only that no exception was
	 * thrown.
	 */
	private boolean updateJourneyByQuery(String query,String[] args){
		boolean isUpdated = false;

		try {
			db.open();
			db.executeInsert(query,args);
			db.close();
			isUpdated = true;
		} catch (Exception e) {
			isUpdated = false;
		} finally {
			db.close();
		}
		return isUpdated;
	}

	/**
	 * Rewrites the row found by the check's current ciid, setting ciid to CIid when positive and
	 * otherwise to the next negative local id; ciunum is left as stored.
	 */
	public void updateExistingRecordInDB(CheckIn check,int CIid) {

		// Computed before updateJourneyByQuery opens db, for the same reason as in
		// addNewRecordInDB.
		int cicheckinID = getCheckInNextID(false);
		updateJourneyByQuery("UPDATE checkin set ciid=?, cisitenumber=?,cistartdate=?,cienddate=?,cifaultid=?,flag=? where ciid=? ",
				new String[]{((CIid > 0)?""+(CIid):""+(cicheckinID)), "" + check.getCIsitenumber(), check.getCIstartdate(),check.getCIenddate() ,""+check.getCIfaultid(),""+check.getFlag(),""+check.getCIid()});

	}

	public void update(){
		// Each flagged row costs one blocking request, in list order, and rows the server still
		// rejects keep their flag for the next call.
		List<CheckIn> allJouneyForUpdate = getAllCheckInForUpdate();
		for (int i=0; i<allJouneyForUpdate.size();i++){
			updateToServer(allJouneyForUpdate.get(i));
		}
	}

	private List<CheckIn> getAllCheckInForUpdate(){
		// Flags 1 and 2 both match, so failed inserts and failed updates are both retried.
		String query = "SELECT * from checkin where flag > 0 ";

		return getAllCheckIn(query);
	}

	public CheckIn getIncompleteCheckIn(int requestid){
		String query = new String();
		// Returns the open check-in for a request id; with no ORDER BY, the database decides which
		// of several open rows comes first.
		query = "select * from checkIn where ifnull(cienddate,'')='' and cifaultid="+requestid;
		return getCheckInByQuery(query);
	}

	public CheckIn getCheckIn(int cisitenumber){
		String query = new String();
		// Sorting by ciid desc puts positive server ids ahead of negative local ones, and the
		// highest ciid wins.
		query = "select * from checkIn where cisitenumber="+cisitenumber+" and ifnull(cienddate,'')='' order by ciid desc";
		return getCheckInByQuery(query);
	}

	private CheckIn getCheckInByQuery(String query){

		CheckIn check = new CheckIn();
		try {
			db.open();

			Cursor cur = db.executeSelect(query);
			// All reads are guarded by moveToFirst. With no match a CheckIn holding default values
			// is returned.
			if (cur.moveToFirst()) {
				// Columns are read by position, expecting the order the insert names: ciid,
				// ciunum, cisitenumber, cistartdate, cienddate, cifaultid, flag.
				check.setCIid(cur.getInt(0));


			check.setCIunum(cur.getInt(1));
			check.setCIsitenumber(cur.getInt(2));
			check.setCIstartdate(cur.getString(3));
			check.setCIenddate(cur.getString(4));
			check.setCIfaultid(cur.getInt(5));

			check.setFlag(cur.getInt(6));
			}
			cur.close();
			db.close();
		} catch (Exception e){
			System.out.println("Journey Service execute Query===="+e.toString());
		} finally {

			db.close();
		}
		return check;
	}

	/**
	 * With isPositive false, returns the lowest stored ciid minus one, capped at -1: ids {-4, 7}
	 * give -5, {3, 7} give 2, which becomes -1, and an empty table gives -1. With true, returns
	 * the highest ciid plus one, at least 1.
	 */
	private int getCheckInNextID(Boolean isPositive){
		CheckIn check = new CheckIn();
		int cID = 0;
		try {
			db.open();

			Cursor cur;
			if(isPositive){
				cur = db.executeSelect("select ciid from checkin order by ciid desc");
			}else {
				cur = db.executeSelect("select ciid from checkin order by ciid asc");
			}
			if (cur.moveToFirst()) {
				if(isPositive) {
					cID = cur.getInt(0);
					cID++;
					if (cID < 1) {
						cID = 1;
					}
				}else {
					cID = cur.getInt(0);
					cID--;
					if (cID > -1) {
						cID = -1;
					}
				}
			}
			cur.close();
			db.close();
		} catch (Exception e){
			System.out.println("Journey Service execute Query===="+e.toString());
		} finally {

			db.close();
		}
		// The caps are repeated after the query so that an empty table or a failed read still
		// yields 1 or -1 rather than 0.
		if(isPositive) {
			if (cID < 1) {
				cID = 1;
			}
		}else {
			if (cID > -1) {
				cID = -1;
			}
		}
		return cID;
	}
	
	public List<CheckIn> getAllCheckIn() {

		// The test ifnull(cienddate,'')<>'' is 0 for open rows, so open check-ins sort first, and
		// each group is ordered by ciid descending.
		String query = "SELECT * from checkIn order by ifnull(cienddate,'')<>'', ciid desc";

		return getAllCheckIn(query);
	}

	private boolean UpdateRecordInDB(CheckIn check) {
		boolean isUpdated = false;
		String updateStatment=  "UPDATE checkIn set flag = 0 WHERE ciid =? ";
		String[] args = new String[]{ ""+ check.getCIid()};
		try {
			db.open();
			db.executeInsert(updateStatment,args);
			db.close();
			isUpdated = true;		
		} catch (Exception e) {
			isUpdated = false;
		} finally {

			db.close();
		}
		return isUpdated;
	}

	/**
	 * Errors are printed together with the query, and the rows read so far are returned; with no
	 * rows the list is empty.
	 */
	private List<CheckIn> getAllCheckIn(String query){
		List<CheckIn>  checkInList = new ArrayList<CheckIn>();
		
		try {
			db.open();

			Cursor cur = db.executeSelect(query);
			 if (cur.moveToFirst()) {
			     do {
			    	 CheckIn checkIn = new CheckIn();
					 checkIn.setCIid(cur.getInt(0));
					 checkIn.setCIunum(cur.getInt(1));
					 checkIn.setCIsitenumber(cur.getInt(2));
					 checkIn.setCIstartdate(cur.getString(3));
					 checkIn.setCIenddate(cur.getString(4));
					 checkIn.setCIfaultid(cur.getInt(5));
					 checkIn.setFlag(cur.getInt(6));



			    	 checkInList.add(checkIn);
			     } while (cur.moveToNext());
			 }
			 cur.close();
			 db.close();
		} catch (Exception e){
			System.out.println("Exception on assets ==========="+e+"Qurry"+query);
		} finally {
			db.close();

		}
		
		return checkInList;
	}

}
