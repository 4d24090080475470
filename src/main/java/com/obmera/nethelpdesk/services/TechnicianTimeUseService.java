/*
 * Syncs technician time-use entries between the help-desk SOAP service and the local
 * techniciantimeuses table. getAllDataFromServer downloads entries as flat "~"-separated fields,
 * four per record, and stores them only on a full fetch. sendToServer posts a new entry with
 * NHAddTimeUsage and saves it locally, with flag 1 if the post failed. update later resends every
 * row whose flag is above 0 and clears the flag by id on success. Reads map cursor columns by
 * position, and getTechnicianTimeUses adds each entry's type name from the timeusecode table.
 */
package com.obmera.nethelpdesk.services;

import android.database.Cursor;

import com.obmera.nethelpdesk.activities.Dashboard;
import com.obmera.nethelpdesk.model.Messages;
import com.obmera.nethelpdesk.model.TechnicianTimeUse;
import com.obmera.nethelpdesk.model.TimeUseCode;
import com.obmera.nethelpdesk.model.UserInfo;
import com.obmera.nethelpdesk.util.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class TechnicianTimeUseService implements DataServices {
	
	/**
	 * Built once when the service is created, from the service URL current at that moment.
	 */
	String url =UserInfo.getinstance().getServiceUrl()+"/NetHDwebserviceB.exe/soap/INetHDWebServiceB";
    Dashboard dashobject = null;

	public TechnicianTimeUseService(){
		
	}
	/**
	 * The dashboard, if given, receives a progress line per parsed record.
	 */
	public TechnicianTimeUseService(Dashboard dashobject) {
		this.dashobject=dashobject;
	}
	
	@Override
	public void getAllDataFromServer(boolean getAll) {
		// Sent as GetAllData; it also decides below whether parsed records are stored.
		String isAll = "FALSE";
		if(getAll)
			isAll = "TRUE";

		
		String xml= "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:NetHDWebServiceBIntf-INetHDwebserviceB\">"+
		         "<soapenv:Header/><soapenv:Body><urn:NHGetAllTechTimeUsage soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">"+
		         "<key xsi:type=\"xsd:string\">YOUR_SERVICE_KEY</key>"+
		         "<DBid xsi:type=\"xsd:string\">"+UserInfo.getinstance().getDeviceId()+"</DBid>"+
		         "<TechnicianUserName xsi:type=\"xsd:string\">"+UserInfo.getinstance().getUserEncodedName()+"</TechnicianUserName>"+
		         "<Password xsi:type=\"xsd:string\">"+UserInfo.getinstance().getUserEncodedPassword()+"</Password>"+
		         "<GetAllData xsi:type=\"xsd:string\">"+isAll+"</GetAllData>"+
		         "</urn:NHGetAllTechTimeUsage></soapenv:Body></soapenv:Envelope>";
		
	
		Messages messages = userparser.userParser(connection.getInPutStream(url,xml));
		// The connection is closed once the reply has been parsed.
		connection.CloseConnection();	
      
		if(messages.isStatus() == true && messages.getData()!= null && !messages.equals("")){
			String []values = Utils.split(messages.getData(), "~");
			
			if(values !=null){
			
				int cnt = 0;
				
				// i advances only inside the field reads, and each index is incremented before the
				// array access, so a short final record or an unparsable duration or type still
				// moves i four positions and the loop ends.
				for(int i = 0; i<values.length;){
					
					TechnicianTimeUse technicianUse= new TechnicianTimeUse();
					
					// Separate try blocks let one bad field leave its setter uncalled without
					// dropping the rest of the record.
					try{
						technicianUse.setDate(values[i++]);
						
						technicianUse.setDesc(values[i++]);
					}
					catch(Exception e){
						
					}
				
					try{
						// A duration that fails to parse leaves the object's default duration.
						technicianUse.setDurationInHour(Float.parseFloat(values[i++].trim()));
					}
					catch(Exception e){
						
					}
					try{
						technicianUse.setType(Integer.parseInt(values[i++]));
					}
					catch(Exception e){
						
					}
					
					cnt++;
					// The total assumes four fields per record, so 12 values show 3.
					String totalLoadedTechnicianUse="Total Technician Time Use Codes loaded from server "+ cnt +"/"+ values.length/4;
					if(dashobject!=null)
						dashobject.setLoaderMessage(totalLoadedTechnicianUse);
					
					// With an incremental fetch (FALSE), records are parsed and counted but not
					// saved.
					if(isAll.equals("TRUE"))
						addNewRecordInDB(technicianUse);
					
				}
			}
			
		}
		try {
			Thread.sleep(200);
		} catch ( Exception e) {
		}
		
	
	
	}
	/**
	 * Posts one new entry and always saves it locally; a failed post stores it with flag 1 so
	 * update() resends it later.
	 */
	public void sendToServer(TechnicianTimeUse techTimeUse){
		String date = techTimeUse.getDate();
		try{
			String DATE_FORMAT_NOW = "dd/MM/yyyy HH:mm:ss";
			DateFormat format = new SimpleDateFormat(DATE_FORMAT_NOW);
			// Converts the stored dd/MM/yyyy HH:mm:ss text to yyyy-MM-dd HH:mm:ss, and the split
			// below joins the two halves with a T into xsd:dateTime form; if parsing fails, the
			// original string is sent unchanged.
			date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(format.parse(date));
			String []splitedDate=date.split(" ");
			if(splitedDate.length==2) date=splitedDate[0]+"T"+splitedDate[1];
			
		}catch(Exception e){}
		// The description is XML-escaped; the technician id comes from UserInfo, not from the
		// entry.
		String xml= "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:NetHDWebServiceBIntf-INetHDwebserviceB\">"+
						  							  "<soapenv:Header/><soapenv:Body><urn:NHAddTimeUsage soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">\n"+
								"<key xsi:type=\"xsd:string\">YOUR_SERVICE_KEY</key><DBid xsi:type=\"xsd:string\">"+UserInfo.getinstance().getDeviceId()+"</DBid><TechnicianUserName xsi:type=\"xsd:string\">"+
								UserInfo.getinstance().getUserEncodedName()+"</TechnicianUserName>"+
								"<Password xsi:type=\"xsd:string\">"+UserInfo.getinstance().getUserEncodedPassword()+"</Password>"+
								"<Value xsi:type=\"TNetHDInsertTimeUsage\" xmlns:urn=\"urn:NetHDWebServiceBIntf\">\n"+
					                    "<Hdate xsi:type=\"xsd:dateTime\">"+date+"</Hdate>\n"+
					                    "<Hdescription xsi:type=\"xsd:string\">"+escapeXml(techTimeUse.getDesc())+"</Hdescription>\n"+
					                    "<HDuration xsi:type=\"xsd:double\">"+techTimeUse.getDurationInHour()+"</HDuration>\n"+
					                    "<HTechnicianID xsi:type=\"xsd:int\">"+UserInfo.getinstance().getUserId()+"</HTechnicianID>\n"+
					                    "<HType xsi:type=\"xsd:int\">"+techTimeUse.getType()+"</HType>\n"+
					                    "</Value>\n"+
					                    "</urn:NHAddTimeUsage></soapenv:Body></soapenv:Envelope>";

		
		Messages messages = userparser.userParser(connection.getInPutStream(url,xml));
		// On success the entry keeps whatever flag it already carries.
		if(messages.isStatus()){
			addNewRecordInDB(techTimeUse);
		}
		else{
			techTimeUse.setFlag(1);
			addNewRecordInDB(techTimeUse);
		}
		
	}
	/**
	 * Resends a pending row with the same NHAddTimeUsage request; only success clears its flag by
	 * id, so a failed row stays pending for the next update() call.
	 */
	private void updateToServer(TechnicianTimeUse techTimeUse){
		String date = techTimeUse.getDate();
		try{
			String DATE_FORMAT_NOW = "dd/MM/yyyy HH:mm:ss";
			DateFormat format = new SimpleDateFormat(DATE_FORMAT_NOW);
			date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(format.parse(date));
			String []splitedDate=date.split(" ");
			if(splitedDate.length==2) date=splitedDate[0]+"T"+splitedDate[1];
			
		}catch(Exception e){}
		String xml= "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:NetHDWebServiceBIntf-INetHDwebserviceB\">"+
				  							  "<soapenv:Header/><soapenv:Body><urn:NHAddTimeUsage soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">\n"+
						"<key xsi:type=\"xsd:string\">YOUR_SERVICE_KEY</key><DBid xsi:type=\"xsd:string\">"+UserInfo.getinstance().getDeviceId()+"</DBid><TechnicianUserName xsi:type=\"xsd:string\">"+
						UserInfo.getinstance().getUserEncodedName()+"</TechnicianUserName>"+
						"<Password xsi:type=\"xsd:string\">"+UserInfo.getinstance().getUserEncodedPassword()+"</Password>"+
						"<Value xsi:type=\"TNetHDInsertTimeUsage\" xmlns:urn=\"urn:NetHDWebServiceBIntf\">\n"+
		                    "<Hdate xsi:type=\"xsd:dateTime\">"+date+"</Hdate>\n"+
		                    "<Hdescription xsi:type=\"xsd:string\">"+escapeXml(techTimeUse.getDesc())+"</Hdescription>\n"+
		                    "<HDuration xsi:type=\"xsd:double\">"+techTimeUse.getDurationInHour()+"</HDuration>\n"+
		                    "<HTechnicianID xsi:type=\"xsd:int\">"+UserInfo.getinstance().getUserId()+"</HTechnicianID>\n"+
		                    "<HType xsi:type=\"xsd:int\">"+techTimeUse.getType()+"</HType>\n"+
		                    "</Value>\n"+
		                    "</urn:NHAddTimeUsage></soapenv:Body></soapenv:Envelope>";


		Messages messages = userparser.userParser(connection.getInPutStream(url,xml));
		if(messages.isStatus()){
			UpdateRecordInDB(techTimeUse);
		}

	}
	// Escapes user text placed inside the SOAP body; null stays null
	private static String escapeXml(String text) {
		if (text == null)
			return null;
		// The ampersand is replaced first so the & in the &lt; and &gt; added afterwards is not
		// escaped again; quotes are left as they are.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
	/**
	 * Empties techniciantimeuses; returns false only if opening or deleting throws.
	 */
	public boolean deleteAllFromTimeUseCode() {
		try {
			db.open();
			db.deleteAllFromTable("techniciantimeuses");
			db.close();
		} catch (Exception e) {
			return false;
		} finally {
			db.close();
		}
		return true;
	}
	/**
	 * The id column is not supplied; flag is stored as the entry carries it, and values above 0
	 * mark the row for update().
	 */
	public void addNewRecordInDB(TechnicianTimeUse technicianTimeUse) {
		try {

			String[] params = { technicianTimeUse.getDate(),
					technicianTimeUse.getDesc(),
					technicianTimeUse.getDurationInHour() + "",
					technicianTimeUse.getType() + "",
					technicianTimeUse.getFlag() + "" };
			db.open();
			db.executeInsert("INSERT INTO techniciantimeuses (date,desc,durationinhour,type,flag) values (?,?,?,?,?)", params);
			db.close();

		} catch (Exception e) {
			System.out.println(e.toString());
		} finally {

			db.close();
		}
	}
	
	/**
	 * Sets flag to 0 for this id, which removes the row from the flag > 0 selection used by
	 * update(); it relies on getId having been loaded from the table.
	 */
	public boolean UpdateRecordInDB(TechnicianTimeUse technicianTimeUse) {

		String[] params = { technicianTimeUse.getId() + "" };
		try {
			db.open();
			db.executeInsert("UPDATE techniciantimeuses set flag = 0 WHERE id =? ", params);
			db.close();
		} catch (Exception e) {
			return false;
		} finally {
			db.close();
		}
		return true;
	}
	
	public boolean isAlreadyExist(TechnicianTimeUse technicianTimeUse) {
		return false;
	}
	@Override
	public boolean isAnyExist() {
		try {

			db.open();
			Cursor cursor = db.executeSelect("SELECT * FROM techniciantimeuses");
			// On a hit the method returns after closing the cursor, and the finally block still
			// closes the database.
			if (cursor.moveToFirst()) {
				cursor.close();
				return true;
			}
			cursor.close();
			db.close();
		} catch (Exception e) {

		} finally {

			db.close();
		}
		return false;
	}
	
	@Override
	public void updateDataToServer(Object object) {
		
	}
	@Override
	public void addToServer(Object object) {
	
		}
	/**
	 * Loads all pending rows first, then resends each one; every success clears that row's flag.
	 */
	public void update() {
		List<TechnicianTimeUse> techTimeUseList = getTechTimeUseCodeForUpdate();
		for (int i = 0; i < techTimeUseList.size(); i++) {
			TechnicianTimeUse tt = techTimeUseList.get(i);
            updateToServer(tt);
		}
	}
	public List<TechnicianTimeUse> getTechTimeUseCodeForUpdate() {
		return getTechnTimeUses("SELECT * FROM techniciantimeuses where flag >0");
	}
	/**
	 * Columns by position: 0 id, 1 date, 2 description, 3 duration, 4 type, 5 flag. Errors are
	 * swallowed, and the rows read so far are returned.
	 */
	private List<TechnicianTimeUse> getTechnTimeUses(String qry) {

		Cursor cursor;
		List<TechnicianTimeUse> lstTechnicianTimeUse = new ArrayList<TechnicianTimeUse>();

		try {
			db.open();
			cursor = db.executeSelect(qry);

			if (cursor.moveToFirst()) {
				do {
					TechnicianTimeUse technTimeUse = new TechnicianTimeUse();
					technTimeUse.setId(cursor.getInt(0));
					technTimeUse.setDate(cursor.getString(1));
					technTimeUse.setDesc(cursor.getString(2));
					technTimeUse.setDurationInHour(cursor.getFloat(3));
					technTimeUse.setType(cursor.getInt(4));
					technTimeUse.setFlag(cursor.getInt(5));
					lstTechnicianTimeUse.add(technTimeUse);
				} while (cursor.moveToNext());
			}
			cursor.close();
			db.close();
		} catch (Exception e) {

		} finally {

			db.close();
		}
		return lstTechnicianTimeUse;
	}
	public List<TechnicianTimeUse> getTechnicianTimeUses(){
		Cursor cursor;
		List<TechnicianTimeUse> lstTechnicianTimeUse = new ArrayList<TechnicianTimeUse>();
		final String query = "SELECT * FROM techniciantimeuses";
		try {
			db.open();
			cursor = db.executeSelect(query);

			if (cursor.moveToFirst()) {
				do {
					TechnicianTimeUse technTimeUse = new TechnicianTimeUse();
					technTimeUse.setId(cursor.getInt(0));
					technTimeUse.setDate(cursor.getString(1));
					technTimeUse.setDesc(cursor.getString(2));
					technTimeUse.setDurationInHour(cursor.getFloat(3));
					technTimeUse.setType(cursor.getInt(4));
					technTimeUse.setFlag(cursor.getInt(5));
					// The type number is matched against timeid in timeusecode; when nothing
					// matches, the type name stays unset.
					TimeUseCode timeUseCode = getTimeUseCode(technTimeUse.getType());
					if (timeUseCode != null) {
						technTimeUse.setTypeName(timeUseCode.getDesc());
					}
					lstTechnicianTimeUse.add(technTimeUse);
				} while (cursor.moveToNext());
			}
			cursor.close();
			db.close();
		} catch (Exception e) {

		} finally {

			db.close();
		}
		return lstTechnicianTimeUse;
	}
	/**
	 * Returns the first matching row, or null when none matches or the query fails; columns are
	 * read as id, type, timeid, description.
	 */
	public TimeUseCode getTimeUseCode(int timeId) {
		TimeUseCode timeUseCode = null;
		String query = "SELECT * FROM timeusecode where timeid = "+timeId;
		try {

			db.open();
			Cursor cursor = db.executeSelect(query);

			if (cursor.moveToFirst()) {
				timeUseCode = new TimeUseCode();

				timeUseCode.setId(cursor.getInt(0));
				timeUseCode.setType(cursor.getInt(1));
				timeUseCode.setTimeId(cursor.getInt(2));
				timeUseCode.setDesc(cursor.getString(3));
			}

			cursor.close();
			db.close();
		} catch (Exception e) {

		} finally {

			db.close();
		}
		return timeUseCode;
	}
}
