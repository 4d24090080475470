/*
 * Pulls time usage codes from a SOAP web service, keeps them in the local timeusecode table, and
 * reads them back as TimeUseCode objects. getAllDataFromServer sends the request, parses the reply
 * into Messages and splits its data on "~" into groups of three: type, time id and description. On
 * a full reload it inserts every group. Otherwise it checks each one with isAlreadyExist, then
 * inserts or updates it. The db, connection and userparser fields are not declared here, so they
 * come from DataServices and are shared by every implementer. Each database helper opens db and
 * closes it again in finally.
 */
package com.obmera.nethelpdesk.services;

import android.database.Cursor;

import com.obmera.nethelpdesk.activities.Dashboard;
import com.obmera.nethelpdesk.model.Messages;
import com.obmera.nethelpdesk.model.TimeUseCode;
import com.obmera.nethelpdesk.model.UserInfo;
import com.obmera.nethelpdesk.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class TimeUseService  implements DataServices {

	/**
	 * Receives progress text while syncing; it stays null with the no-argument constructor, so
	 * progress is then not reported.
	 */
	Dashboard dashobject = null;
	public TimeUseService(Dashboard ds)
	{
		dashobject = ds;
	}
	public TimeUseService()
	{
		
	}
	@Override
	public void getAllDataFromServer(boolean timestamp) {
		String path = UserInfo.getinstance().getServiceUrl() + "/NetHDwebserviceB.exe/soap/INetHDWebServiceB";
		
		// Besides filling GetAllData, the TRUE value later switches the loop to insert-only mode.
		String timestampStr = "";
		if(timestamp){
			timestampStr = "TRUE";
		}else{
			timestampStr = "FALSE";
		}
		
		String requestString = "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:NetHDWebServiceBIntf-INetHDwebserviceB\">" +
				"<soapenv:Header/>" +
				"<soapenv:Body>" +
				"<urn:NHGetAllTimeUsageCodes soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">" +
				"<key xsi:type=\"xsd:string\">NH4455</key>" +
				"<DBid xsi:type=\"xsd:string\">"+UserInfo.getinstance().getDeviceId()+"</DBid>" +
				"<TechnicianUserName xsi:type=\"xsd:string\">"+UserInfo.getinstance().getUserEncodedName()+"</TechnicianUserName>" +
				"<Password xsi:type=\"xsd:string\">" + UserInfo.getinstance().getUserEncodedPassword() + "</Password>" +
				"<GetAllData xsi:type=\"xsd:string\">"+timestampStr+"</GetAllData>" +
				"</urn:NHGetAllTimeUsageCodes>" +
				"</soapenv:Body>" +
			"</soapenv:Envelope>";

		// The reply stream is parsed before the connection is closed.
		Messages message = userparser.userParser(connection.getInPutStream(path, requestString));
		connection.CloseConnection();
		if (message.isStatus()) {
			if (message.getData() != null) {
				if (!message.getData().equals("")) {
					// For example, "1~10~Travel~2~11~Lunch" splits into six parts, so total is 2
					// and two codes are stored.
					String[] str = Utils.split(message.getData(), "~");
					if (str != null) {
						// each record is type~timeid~desc
						int total = str.length / 3;
						// Counts records for the progress message, starting at 1 so the first
						// reads "1/total".
						int k = 1;
						for (int i = 0; i < str.length;) {
							TimeUseCode timeUse = new TimeUseCode();
							// If parsing fails, the type keeps its default and the record is still
							// stored.
							try {
								timeUse.setType(Integer.parseInt(str[i]));
							} catch (Exception e) {
							}
							// The index advances even after a failed parse, which keeps the
							// following fields aligned in groups of three.
							i++;
							try {
								timeUse.setTimeId(Integer.parseInt(str[i]));
							} catch (Exception e) {
							}
							i++;

							// If the part count is not a multiple of three, the last group reads
							// past the array. Each exception is caught, and the partial record is
							// still saved.
							try {
								timeUse.setDesc(str[i]);
							} catch (Exception e) {
								System.out.println("Exception on Action service getting =====" + e);
							}
							i++;
							String loaderMsg = "Total Time Use Codes loaded from server " + (k++) + "/" + total;
							if (dashobject != null)
								dashobject.setLoaderMessage(loaderMsg);

							// full reload inserts everything, otherwise insert new codes and update existing ones
							if (timestampStr.equals("TRUE")) {
								addNewRecordInDB(timeUse);
							} else {
								if(!isAlreadyExist(timeUse)){
									addNewRecordInDB(timeUse);
								}else{
									UpdateRecordInDB(timeUse);
								}
							}
						}
					}
				}
			}
		}

		// Blocks the calling thread for 200 ms after the sync, and any interrupt is ignored.
		try {
			Thread.sleep(200);
		} catch (Exception e) {

		}

	}

	

	/**
	 * Returns false only when opening the database or deleting throws.
	 */
	public boolean deleteAllFromTimeUseCode(){
		try{
			db.open();
			db.deleteAllFromTable("timeusecode");
			db.close();
		}catch(Exception ex){
			return false;
		}
		finally{
			db.close();
		}
		return true;
	}
	/**
	 * Does nothing, so time codes only flow from the server to the device.
	 */
	@Override
	public void addToServer(Object timeuse) {

	}

	@Override
	public void updateDataToServer(Object timeuse) {

	}

	public void addNewRecordInDB(TimeUseCode timeuse){
		String sql = "INSERT INTO timeusecode (type,timeid,desc) values (?,?,?)";
		try {
			String[] agrParam = {""+timeuse.getType(),""+timeuse.getTimeId(),timeuse.getDesc()};
			db.open();
			db.executeInsert(sql, agrParam);
			db.close();
		} catch (Exception e) {
			System.out.println(e.toString());
		}finally{
			db.close();
		}
	}
	
	/**
	 * Matches on the same timeid and type pair that isAlreadyExist checks, and changes only desc.
	 * Returns false if the statement throws.
	 */
	public boolean UpdateRecordInDB(TimeUseCode time){
		String sql = "UPDATE timeusecode set desc = ? WHERE timeid =? And type = ?";
		String[] param = {time.getDesc(), "" + time.getTimeId(), "" + time.getType()};
		try{
			db.open();
			db.executeInsert(sql, param);
			db.close();
		}catch(Exception ex){
			return false;
		}finally{
			db.close();
		}
		return true;
	}

	
	/**
	 * Any exception yields false, which makes the sync insert the record.
	 */
	public boolean isAlreadyExist(TimeUseCode timeuse){
		String sql = "SELECT * FROM timeusecode Where  timeid = " + timeuse.getTimeId() + " AND type = "+ timeuse.getType();
		try{
			db.open();
			Cursor cur = db.executeSelect(sql);
			// The early return closes only the cursor, and finally closes db.
			if (cur.moveToFirst()){
				cur.close();
				return true;
			}
			cur.close();			
			db.close();
		}catch(Exception ex){
			
		}finally{
			db.close();
		}
		return false;
	}

	@Override
	public boolean isAnyExist() {
		String sql = "SELECT * FROM timeusecode";
		try{
			db.open();
			Cursor cur = db.executeSelect(sql);
			if (cur.moveToFirst()){
				cur.close();
				return true;
			}
			cur.close();			
			db.close();
		}catch(Exception ex){
			
		}
		finally{
			db.close();
		}
		return false;
	}
	 public List<TimeUseCode> getAllTimeUseCode(){
		 return getTimeUse("SELECT * FROM timeusecode");
	}
	/**
	 * The argument is matched against the id column.
	 */
	public TimeUseCode getTimeUseCode(int timeid){
		return getOneTimeUse("SELECT * FROM timeusecode where id="+ timeid);
	}
	

	/**
	 * Never returns null. When there is no row or an error occurs, it returns a fresh TimeUseCode
	 * with default fields. Columns are read by position in the order id, type, timeid, desc.
	 */
	public TimeUseCode getOneTimeUse(String sql) {
		TimeUseCode tcode = new TimeUseCode();
		try {
			db.open();

			Cursor cur = db.executeSelect(sql);
			if (cur.moveToFirst()) {
				tcode.setId(cur.getInt(0));
				tcode.setType(cur.getInt(1));
				tcode.setTimeId(cur.getInt(2));
				tcode.setDesc(cur.getString(3));
			}

			cur.close();
			db.close();
		} catch (Exception ex) {

		} finally {
			db.close();
		}
		return tcode;
	}

	
	/**
	 * Returns an empty list when there are no rows or the query fails.
	 */
	public List<TimeUseCode> getTimeUse(String sql) {

		List<TimeUseCode> timecodes = new ArrayList<TimeUseCode>();
		try {
			db.open();

			Cursor cur = db.executeSelect(sql);
			if (cur.moveToFirst()) {
				do {
					TimeUseCode tcode = new TimeUseCode();
					tcode.setId(cur.getInt(0));
					tcode.setType(cur.getInt(1));
					tcode.setTimeId(cur.getInt(2));
					tcode.setDesc(cur.getString(3));
					timecodes.add(tcode);
				} while (cur.moveToNext());
			}

			cur.close();
			db.close();
		} catch (Exception ex) {

		}finally{
			db.close();
		}
		return timecodes;
	}


}
