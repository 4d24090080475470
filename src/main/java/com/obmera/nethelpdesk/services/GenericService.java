/*
 * Keeps a local "generic" table of numeric id and description pairs in step with a SOAP web
 * service, and offers row readers for a few other local tables. getAllDataFromServer posts an
 * NHGetGeneric envelope built from UserInfo credentials, parses the reply through userparser, and
 * splits the payload on "~" into id and description pairs. It then inserts or upserts those pairs
 * and reports progress to an optional Dashboard. update and sendToServer go the other way, posting
 * NHUpdateXType envelopes built from single rows. Each shown database method opens db, runs its
 * statement and closes db again in finally, so no call leaves the connection open for the next.
 */
package com.obmera.nethelpdesk.services;

import android.database.Cursor;

import com.obmera.nethelpdesk.activities.Dashboard;
import com.obmera.nethelpdesk.activities.NavDrawer;
import com.obmera.nethelpdesk.model.FaultItem;
import com.obmera.nethelpdesk.model.Generic;
import com.obmera.nethelpdesk.model.Messages;
import com.obmera.nethelpdesk.model.UserInfo;
import com.obmera.nethelpdesk.model.XType;
import com.obmera.nethelpdesk.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

public class GenericService implements DataServices {
	/**
	 * Only the one-argument constructor sets this; when it is null, progress messages are skipped.
	 */
	Dashboard dashboard = null;
	NavDrawer navDrawer = null;
	public GenericService() {
		
	}
	
	public GenericService(Dashboard dashboard){
		this.dashboard = dashboard;
	}

	@Override
	public void getAllDataFromServer(boolean getAll) {
		String url = UserInfo.getinstance().getServiceUrl()+ "/NetHDwebserviceB.exe/soap/INetHDWebServiceB";
		
		// Sent to the server as literal text, and also read below to choose between plain inserts
		// and an upsert.
		String getAllFlag = "FALSE";
		
		if(getAll){
			getAllFlag = "TRUE";
		}
		String requestBody = "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:NetHDWebServiceBIntf-INetHDwebserviceB\">"+     
							 "<soapenv:Header/><soapenv:Body><urn:NHGetGeneric soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">"+
								 "<key xsi:type=\"xsd:string\">SERVICE_KEY_PLACEHOLDER</key><DBid xsi:type=\"xsd:string\">" + UserInfo.getinstance().getDeviceId() + "</DBid>" +
								 "<TechnicianUserName xsi:type=\"xsd:string\">" + UserInfo.getinstance().getUserEncodedName() + "</TechnicianUserName>"+
								 "<Password xsi:type=\"xsd:string\">" + UserInfo.getinstance().getUserEncodedPassword() + "</Password>"+
								 "<GetAllData xsi:type=\"xsd:string\">" + getAllFlag + "</GetAllData></urn:NHGetGeneric>"+
								 "</soapenv:Body></soapenv:Envelope>";
		
		Messages messages = userparser.userParser(connection.getInPutStream(url, requestBody));
		// The connection is closed once the reply has been parsed.
		connection.CloseConnection();
		
		if (messages.isStatus() && messages.getData() != null && !messages.equals("")) {
			// Tokens are read as alternating id and description, so a split result of [3,
			// Printers, 7, Laptops] yields (3, Printers) and (7, Laptops), with genericTotal 2.
			String data[] = Utils.split(messages.getData(), "~");
			if (data != null) {
				// Integer division means an odd token count leaves the trailing token out of the
				// total.
				int genericTotal = data.length / 2;
				int index = 0;
				int count = 0;
				while (count < data.length) {
					Generic _tmp = new Generic();
					int descIndex = count + 1;
					// A non-numeric id, or a missing description when the token count is odd, is
					// caught and printed; the partly filled Generic is still stored below.
					try {
						_tmp.setGGeneric(Integer.parseInt(data[count]));
						_tmp.setGDesc(data[descIndex]);
					} catch (Exception e) {
						System.out.println("Exception on Asset Type service getting =====" + e);
					}
					// With TRUE, every pair is inserted without a lookup; otherwise an existing id
					// has its description updated and a new id is inserted.
					if(getAllFlag.equals("TRUE")){
						addNewRecordInDB(_tmp);
					}else{
						if(!isAlreadyExist(_tmp)){
							addNewRecordInDB(_tmp);
						}else{
							updategeneric(_tmp);
						}
					}

					// The clamp keeps the counter within the total, and the pre-increment then
					// shows 1/2 and 2/2 for two pairs.
					if (index > genericTotal) {
						index = genericTotal - 1;
					}
					String message = "Total Asset Group Data loaded from server " + ++index + "/" + genericTotal;
					
					if (dashboard != null) {
						dashboard.setLoaderMessage(message);
					}
					// Each record takes two entries: id and description
					count = descIndex + 1;
				}
			}
		} 
		try {
			// Short pause after the load; an interruption or any other exception is ignored.
			Thread.sleep(200);
		} catch (Exception e) {
		}
	}

	/**
	 * Posts one local row as an NHUpdateXType value, with the description XML-escaped; a success
	 * is only logged, and nothing is retried or written back locally.
	 */
	private void updateToServer(Generic generic) {
		String url = UserInfo.getinstance().getServiceUrl()+ "/NetHDwebserviceB.exe/soap/INetHDWebServiceB";
		
		String requestBody = "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:NetHDWebServiceBIntf-INetHDwebserviceB\">"+     
							 "<soapenv:Header/><soapenv:Body><urn:NHUpdateXType soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">\n"+
								 "<key xsi:type=\"xsd:string\">SERVICE_KEY_PLACEHOLDER</key><DBid xsi:type=\"xsd:string\">" + UserInfo.getinstance().getDeviceId() + "</DBid>"+
								 "<TechnicianUserName xsi:type=\"xsd:string\">" + UserInfo.getinstance().getUserEncodedName() + "</TechnicianUserName>"+
								 "<Password xsi:type=\"xsd:string\">" + UserInfo.getinstance().getUserEncodedPassword() + "</Password>"+
								 "<Value xsi:type=\"urn:TNetHDInsertAction\" xmlns:urn=\"urn:NetHDWebServiceBIntf\">\n" + 
								 "<TTypeNum xsi:type=\"xsd:int\">" + generic.getGGeneric() + "</TTypeNum>\n" +
								 "<TDesc xsi:type=\"xsd:int\">" + StringEscapeUtils.escapeXml(generic.getGDesc()) + "</TDesc>\n" + 
								 "</Value>\n" +
								 "</urn:NHUpdateXType>"+
								 "</soapenv:Body></soapenv:Envelope>";
		
		Messages messages = userparser.userParser(connection.getInPutStream(url, requestBody));

		if (messages.isStatus() && messages.getId() > 0) {
			System.out.println("Successfully updated Device Type Data on server");
		}
	}

	/**
	 * Returns false if opening or deleting throws; the finally close also covers that path.
	 */
	public boolean deleteAllFromgeneric() {
		try {
			db.open();
			db.deleteAllFromTable("generic");
			db.close();

		} catch (Exception e) {
			return false;
		} finally {
			db.close();
		}
		return true;
	}

	public boolean updategeneric(Generic object) {
		String query = "UPDATE generic set gdesc=? where ggeneric = ?  ";
		// Both values are turned into text with +"", so a null description is stored as the text
		// "null".
		String param[] = new String[] { object.getGDesc()+"", object.getGGeneric()+""};
		return updategenericByQuery(query, param);
	}
	/**
	 * Runs the UPDATE through executeInsert with bound parameters, and reports false only when an
	 * exception is thrown.
	 */
	private boolean updategenericByQuery(String query, String[] queryParam) {
		try {
			db.open();
			db.executeInsert(query,queryParam);
			db.close();
		} catch (Exception e) {
			return false;
		} finally {
			db.close();
		}
		return true;
	}
	/**
	 * The id is concatenated into the SQL. The result is true when at least one row matches, and
	 * false on any exception, which makes getAllDataFromServer insert rather than update.
	 */
	public boolean isAlreadyExist(Generic object) {
		String query = "SELECT * FROM generic where ggeneric ="+object.getGGeneric();
		Cursor mCursor;
		boolean isExist = false;
		try {
			db.open();
			mCursor = db.executeSelect(query);
			isExist = mCursor.moveToFirst();
			mCursor.close();
			db.close();
		} catch (Exception e) {
			
		} finally {
			db.close();
		}
		return isExist;
	}

	@Override
	public boolean isAnyExist() {
		boolean isExist = false;
		String query = "SELECT * FROM generic";
		Cursor mCursor;
		try{
			db.open();
			mCursor = db.executeSelect(query);
			isExist = mCursor.moveToFirst();
			mCursor.close();
			db.close();
		}catch(Exception e){
			
		}finally{
			db.close();
		}
		
		return isExist;
	}
	
	/**
	 * Failures are printed and not rethrown, so callers cannot tell whether the row was written.
	 */
	public void addNewRecordInDB(Generic generic) {
		try {
			String param[] = new String[] { 
					generic.getGGeneric() + "", 
					generic.getGDesc()+"" };
			db.open();
			db.executeInsert("INSERT INTO generic (ggeneric"
					+ ", gdesc"
					+ ") values (?,?)", param);
			db.close();

		} catch (Exception e) {
			System.out.println(e.toString());
		} finally {
			db.close();
		}
	}

	/**
	 * Pushes each row whose flag is above zero, one request per row; the flag is left unchanged
	 * here.
	 */
	public void update() {
		List<Generic> list = getAllgenericForUpdate();

		for (int count = 0; count < list.size(); count++) {
			updateToServer(list.get(count));
		}
	}

	public List<Generic> getAllgenericForUpdate() {
		String query = "SELECT * from generic where flag > 0";
		return getGenericByQuery(query);
	}

	public List<Generic> getAllGeneric() {
		String query = "SELECT * from generic order by gdesc asc";
		return getGenericByQuery(query);
	}

	/**
	 * getGenericByQuery maps column 0 to the id and column 1 to the description whatever the
	 * table, so rows here become Generic objects built from those two columns.
	 */
	public List<Generic> getFaultItemToInsertToServer() {
		String query = "SELECT * FROM faults_tickets where flag = 1";
		return getGenericByQuery(query);
	}

	public List<Generic> getMyFaultItemByIdAndSeq(int seq, int id) {
		// seq and id are concatenated into the SQL.
		String query = "SELECT * FROM fault_item where flid = "+ id+ " and flseq="+seq;
		return getGenericByQuery(query);
	}

	public List<Generic> getMyFaultItemById(int id) {
		String query = "SELECT * FROM fault_item where flid = "+ id;
		return getGenericByQuery(query);
	}

	/**
	 * Maps column 0 to TTypeNum and column 1 to TDesc for rows with the given type number; the
	 * result is an empty list when no row matches or the query fails.
	 */
	public List<XType> getXType(Integer typeNum) {
		List<XType> myItems = new ArrayList<XType>();
		
		String query = "SELECT * FROM xType WHERE ttypenum = " + typeNum;
		
		Cursor mCursor;
		try {
			db.open();
			mCursor = db.executeSelect(query);
			if (mCursor.moveToFirst()) {
				do {
					XType _tmp = new XType();
					_tmp.setTTypeNum(mCursor.getInt(0));
					_tmp.setTDesc(mCursor.getString(1));
					myItems.add(_tmp);
				} while (mCursor.moveToNext());
			}
			mCursor.close();
			db.close();
		} catch (Exception e) {
			System.out.println("XType Service execute Query===="+ e.toString());
		} finally {
			db.close();
		}
		return myItems;
	}

	/**
	 * Shared reader for the queries above. It always returns a list, empty on no rows or on an
	 * exception, never null.
	 */
	public List<Generic> getGenericByQuery(String query) {
		List<Generic> myItems = new ArrayList<Generic>();
		Cursor mCursor;
		try {
			db.open();
			mCursor = db.executeSelect(query);
			if (mCursor.moveToFirst()) {
				do {
					Generic _tmp = new Generic();
					_tmp.setGGeneric(mCursor.getInt(0));
					_tmp.setGDesc(mCursor.getString(1));
					myItems.add(_tmp);
				} while (mCursor.moveToNext());
			}
			mCursor.close();
			db.close();
		} catch (Exception e) {
			System.out.println("Group Service execute Query====" + e.toString());
		} finally {
			db.close();
		}
		
		return myItems;
	}

	public FaultItem getLastInsertedFaultItem() {
		// Sorting by id in descending order with limit 1 picks the newest row.
		String query = "SELECT * from fault_item order by id desc limit 1";
		return getLastInsertedFaultItems(query);
	}

	private FaultItem getLastInsertedFaultItems(String query) {
		// Returned even when nothing is found, so an empty table gives a FaultItem with default
		// field values rather than null.
		FaultItem myItem = new FaultItem();
		Cursor mCursor;
		try {
			db.open();
			mCursor = db.executeSelect(query);
			if (mCursor.moveToFirst()) {
				do {
					// Columns are read by position 0 to 12, so the column order of fault_item must
					// match this mapping.
					myItem.setFlid(mCursor.getInt(0));
					myItem.setFlitem(mCursor.getInt(1));
					myItem.setFlseq(mCursor.getInt(2));
					myItem.setFlorderqty(mCursor.getInt(3));
					myItem.setFlshippedqty(mCursor.getInt(4));
					myItem.setFlcostprice(mCursor.getInt(5));
					myItem.setFlsellingprice(mCursor.getInt(6));
					myItem.setFlnote(mCursor.getString(7));
					myItem.setFlnote2(mCursor.getString(8));
					myItem.setFldevice(mCursor.getInt(9));
					myItem.setFldevicesite(mCursor.getInt(10));
					myItem.setFlwarrantyreported(mCursor.getInt(11));
					myItem.setFlag(mCursor.getInt(12));
				} while (mCursor.moveToNext());
			}
			mCursor.close();
			db.close();
		} catch (Exception e) {
			System.out.println("Ticket Item Service execute Query====" + e.toString());
		} finally {
			db.close();
		}
		return myItem;
	}

	/**
	 * Posts the row as an NHUpdateXType value, with the description not escaped, then stores the
	 * object locally in both branches, whatever status the server reports.
	 */
	public void sendToServer(Generic object) {
		String url = UserInfo.getinstance().getServiceUrl()+ "/NetHDwebserviceB.exe/soap/INetHDWebServiceB";
		
		String requestBody = "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:NetHDWebServiceBIntf-INetHDwebserviceB\">"+     
							 "<soapenv:Header/><soapenv:Body><urn:NHUpdateXType soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">\n"+
								 "<key xsi:type=\"xsd:string\">SERVICE_KEY_PLACEHOLDER</key><DBid xsi:type=\"xsd:string\">" + UserInfo.getinstance().getDeviceId() + "</DBid>"+
								 "<TechnicianUserName xsi:type=\"xsd:string\">" + UserInfo.getinstance().getUserEncodedName() + "</TechnicianUserName>"+
								 "<Password xsi:type=\"xsd:string\">" + UserInfo.getinstance().getUserEncodedPassword() + "</Password>"+
								 "<Value xsi:type=\"urn:TNetHDInsertAction\" xmlns:urn=\"urn:NetHDWebServiceBIntf\">\n" + 
								 "<ttypenum xsi:type=\"xsd:int\">" + object.getGGeneric() + "</ttypenum>\n" +
								 "<tdesc xsi:type=\"xsd:int\">" + object.getGDesc() + "</tdesc>\n" +   
								 "</Value>\n" +
								 "</urn:NHUpdateXType>"+
								 "</soapenv:Body></soapenv:Envelope>";
		
		Messages messages = userparser.userParser(connection.getInPutStream(url, requestBody));
		
		if (messages.isStatus() && messages.getId() > 0) {
			addNewRecordInDB(object);
		}else{
			addNewRecordInDB(object);
		}
	}

	@Override
	public void addToServer(Object object) {
		
		
	}

	@Override
	public void updateDataToServer(Object object) {
		
	}
}
