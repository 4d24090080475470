/*
 * Keeps a local SQLite table typeInfo in step with a SOAP web service. The download methods post a
 * SOAP request, split the reply on '~' into five-field records and upsert each one, matched on
 * (xnum, xseq, xkind). update() goes the other way: it reads rows with flag > 0 and posts each one
 * through updateToServer. Every database helper opens the shared db, runs one statement and closes
 * it again in both the body and finally. A Dashboard is optional and is used only to show download
 * progress.
 */
package com.obmera.nethelpdesk.services;

import android.database.Cursor;
import android.database.DatabaseUtils;

import com.obmera.nethelpdesk.activities.Dashboard;
import com.obmera.nethelpdesk.model.FaultItem;
import com.obmera.nethelpdesk.model.Messages;
import com.obmera.nethelpdesk.model.TypeInfo;
import com.obmera.nethelpdesk.model.UserInfo;
import com.obmera.nethelpdesk.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class TypeInfoService implements DataServices {

	/**
	 * Stays null when the no-argument constructor is used, so getAllDataFromServer then shows no
	 * progress.
	 */
	Dashboard dashboard = null;
	
	public TypeInfoService(Dashboard main) {
		this.dashboard = main;
	}
	
	public TypeInfoService() {
		
	}

	@Override
	public void getAllDataFromServer(boolean isLoadAll) {
		
		String serviceUrl = UserInfo.getinstance().getServiceUrl() + "/NetHDwebserviceB.exe/soap/INetHDWebServiceB";
		// The request carries the device id and the user's encoded name and password from the
		// UserInfo singleton; GetAllData is always TRUE here.
		String content = "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:NetHDWebServiceBIntf-INetHDwebserviceB\"><soapenv:Header/><soapenv:Body><urn:NHGetTypeInfo soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><key xsi:type=\"xsd:string\">YOUR_SERVICE_KEY</key><DBid xsi:type=\"xsd:string\">" + UserInfo.getinstance().getDeviceId() + "</DBid><TechnicianUserName xsi:type=\"xsd:string\">" + UserInfo.getinstance().getUserEncodedName() + "</TechnicianUserName><Password xsi:type=\"xsd:string\">" + UserInfo.getinstance().getUserEncodedPassword() + "</Password><GetAllData xsi:type=\"xsd:string\">TRUE</GetAllData></urn:NHGetTypeInfo></soapenv:Body></soapenv:Envelope>";
		// The parser reads the response stream completely before the next statement runs, so
		// CloseConnection only happens after parsing.
		Messages msg = userparser.userParser(connection.getInPutStream(serviceUrl, content));
		connection.CloseConnection();
		if (msg.isStatus()) {
			if (msg.getData() != null && !msg.getData().equals("")) {
				// For example, "3~1~2~A~5~3~2~4~B~6" yields ten fields, which form two records.
				String[] data = Utils.split(msg.getData(), "~");
				if (data != null) {
					int loadedRecords = 0;
					// Integer division drops a trailing partial record: 12 fields give 2.
					int totalRecords = data.length/5;
					// Each record consists of five '~'-separated fields
					for (int i = 0; i < data.length; i++) {
						TypeInfo info = new TypeInfo();
						// Remembers where the record starts so that a failed parse can jump to the
						// next record.
						int recStart = i;
						try {
							// The body advances i four times and the loop's own i++ steps past the
							// fifth field, so each pass consumes exactly five fields.
							info.setXNum(Integer.parseInt(data[i++]));
							info.setXSeq(Integer.parseInt(data[i++]));
							info.setXFieldNos(Integer.parseInt(data[i++]));
							info.setXKind(data[i++]);
							info.setXSortSeq((Integer.parseInt(data[i])));
						} catch (Exception ex) {
							System.out.println("Exception on Asset/Site service getting =====" + ex);
							// Setting i to recStart + 4 lets the loop's i++ land on recStart + 5.
							// For a bad field in the record at index 5, i becomes 9 and the next
							// pass starts at 10. A short trailing record fails the same way and
							// ends the loop: with 7 fields, reading data[7] throws, i becomes 9,
							// then 10 is past the end.
							i = recStart + 4;
							continue;
						}
						// Upsert on the key (xnum, xseq, xkind). An existing row keeps its key and
						// only has xfieldnos and xsortseq overwritten.
						if (!isAlreadyExist(info)) {
							addNewRecordInDB(info);
						} else {
							updateTypeInfo(info);
						}
						// If the counter has run past totalRecords, it is reset to totalRecords -
						// 1 so that after the increment it reads exactly totalRecords.
						if (loadedRecords > totalRecords) {
							loadedRecords = totalRecords - 1;
						}
						loadedRecords++;
						String loadMsg = "Total Asset/Site Data (1/3) loaded from server " + loadedRecords + "/" + totalRecords;
						if(dashboard != null) {
							dashboard.setLoaderMessage(loadMsg);
						}
					}
				}
			}
		}
		// A fixed 200 ms pause follows every call, even a failed one; interruption is ignored.
		try {
			Thread.sleep(200);
		} catch(Exception e){
			
		}
	}
	
	/**
	 * Fetches the records for one xnum through NHGetOneTypeinfo and upserts them with the same
	 * five-field parsing, but shows no progress and does not pause.
	 */
	public void getOneTypeinfoFromServer(Integer xNum) {
		
		String serviceUrl = UserInfo.getinstance().getServiceUrl() + "/NetHDwebserviceB.exe/soap/INetHDWebServiceB";
		String content = "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:NetHDWebServiceBIntf-INetHDwebserviceB\"><soapenv:Header/><soapenv:Body><urn:NHGetOneTypeinfo soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><key xsi:type=\"xsd:string\">YOUR_SERVICE_KEY</key><DBid xsi:type=\"xsd:string\">" + UserInfo.getinstance().getDeviceId() + "</DBid><TechnicianUserName xsi:type=\"xsd:string\">" + UserInfo.getinstance().getUserEncodedName() + "</TechnicianUserName><Password xsi:type=\"xsd:string\">" + UserInfo.getinstance().getUserEncodedPassword() + "</Password><xnum xsi:type=\"xsd:string\">" + xNum + "</xnum></urn:NHGetOneTypeinfo></soapenv:Body></soapenv:Envelope>";
		Messages msg = userparser.userParser(connection.getInPutStream(serviceUrl, content));
		connection.CloseConnection();
		if (msg.isStatus()) {
			if (msg.getData() != null && !msg.getData().equals("")) {
				String[] data = Utils.split(msg.getData(), "~");
				if (data != null) {
					int loadedRecords = 0;
					int totalRecords = data.length/5;
					// Each record consists of five '~'-separated fields
					for (int i = 0; i < data.length; i++) {
						TypeInfo info = new TypeInfo();
						int recStart = i;
						try {
							info.setXNum(Integer.parseInt(data[i++]));
							info.setXSeq(Integer.parseInt(data[i++]));
							info.setXFieldNos(Integer.parseInt(data[i++]));
							info.setXKind(data[i++]);
							info.setXSortSeq((Integer.parseInt(data[i])));
						} catch (Exception ex) {
							System.out.println("Exception on Asset/Site service getting =====" + ex);
							i = recStart + 4;
							continue;
						}
						if (!isAlreadyExist(info)) {
							addNewRecordInDB(info);
						} else {
							updateTypeInfo(info);
						}
						if (loadedRecords > totalRecords) {
							loadedRecords = totalRecords - 1;
						}
						loadedRecords++;
						String loadMsg = "Total Asset/Site Data (1/3) loaded from server " + loadedRecords + "/" + totalRecords;
					}
				}
			}
		}
		
	}
	
	/**
	 * Posts one row's five fields through NHUpdateTypeInfo. The outcome is only logged, and only
	 * when the status is true and the returned id is positive.
	 */
	private void updateToServer(TypeInfo info) {
		String serviceUrl = UserInfo.getinstance().getServiceUrl() + "/NetHDwebserviceB.exe/soap/INetHDWebServiceB";
		String content = "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:NetHDWebServiceBIntf-INetHDwebserviceB\"><soapenv:Header/><soapenv:Body><urn:NHUpdateTypeInfo soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">"
			+"\n<key xsi:type=\"xsd:string\">YOUR_SERVICE_KEY</key><DBid xsi:type=\"xsd:string\">" + UserInfo.getinstance().getDeviceId()
			+ "</DBid><TechnicianUserName xsi:type=\"xsd:string\">" + UserInfo.getinstance().getUserEncodedName()+ "</TechnicianUserName><Password xsi:type=\"xsd:string\">" + UserInfo.getinstance().getUserEncodedPassword() +"</Password><Value xsi:type=\"urn:TNetHDInsertAction\" xmlns:urn=\"urn:NetHDWebServiceBIntf\">"
			+ "\n<xnum xsi:type=\"xsd:int\">" + info.getXNum() + "</xnum>"
			+ "\n<xseq xsi:type=\"xsd:int\">" + info.getXSeq() + "</xseq>"
			+ "\n<xfieldnos xsi:type=\"xsd:int\">" + info.getXFieldNos() + "</xfieldnos>"
			+ "\n<xkind xsi:type=\"xsd:int\">" + info.getXKind() + "</xkind>"
			+ "\n<xsortseq xsi:type=\"xsd:double\">" + info.getXSortSeq() + "</xsortseq>"
			+ "\n</Value>"
			+"\n</urn:NHUpdateTypeInfo></soapenv:Body></soapenv:Envelope>";
		

		Messages msg = userparser.userParser(connection.getInPutStream(serviceUrl, content));
				
		if (msg.isStatus()) {
			if (msg.getId() > 0) {
				System.out.println("Successfully updated Device/Site Data on server");
			}
		}
	}

	/**
	 * Does nothing; TypeInfo rows reach the server through update() or sendToServer instead.
	 */
	@Override
	public void addToServer(Object model) {
	}

	/**
	 * Returns false when any step throws, otherwise true; close runs both in the try and in
	 * finally.
	 */
	public boolean deleteAllFromTypeInfo() {
		try {
			db.open();
			db.deleteAllFromTable("typeInfo");
			db.close();
		} catch (Exception e) {
			return false;
		} finally {
			db.close();
		}
		return true;
	}

	public boolean updateTypeInfo(TypeInfo info) {

		String query = "UPDATE typeInfo set xfieldnos=?,xsortseq = ? where xnum = ?  and xseq=? and xkind=? ";
		// The array must follow the placeholder order: xfieldnos, xsortseq, then the key columns
		// xnum, xseq and xkind.
		String[] param = new String[] { info.getXFieldNos()+"", info.getXSortSeq() + "", info.getXNum() + "",info.getXSeq()+"",info.getXKind()+"" };
		
		return updateTypeInfoByQuery(query, param);
	}


	/**
	 * Runs any parameterised statement through executeInsert and returns true unless an exception
	 * occurs.
	 */
	private boolean updateTypeInfoByQuery(String query, String[] param) {
		try {
			db.open();
			db.executeInsert(query, param);
			db.close();
		} catch (Exception e) {
			return false;
		} finally {
			db.close();
		}
		return true;
	}

	public boolean isAlreadyExist(TypeInfo info) {
		boolean isExist = false;

		// xnum and xseq go in as plain numbers, while DatabaseUtils.sqlEscapeString wraps xkind in
		// single quotes and doubles any inner quote, so O'X becomes 'O''X'.
		String selectQuery = "SELECT * FROM typeInfo where xnum ="+info.getXNum()+" and xseq="+info.getXSeq()+" and xkind="+DatabaseUtils.sqlEscapeString(String.valueOf(info.getXKind()));
		try {
			db.open();
			Cursor cursor = db.executeSelect(selectQuery);
			if (cursor.moveToFirst()) {
				isExist = true;
			}
			cursor.close();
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
		String selectQuery = "SELECT * FROM typeInfo";
		try {
			db.open();
			Cursor cursor = db.executeSelect(selectQuery);
			if (cursor.moveToFirst()) {
				isExist = true;
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
		} finally {
			db.close();
		}
		return isExist;
	}

	public void addNewRecordInDB(TypeInfo info) {
		try {
			// Every value is bound as a string. Errors are printed and swallowed, so the caller
			// cannot tell that an insert failed.
			String[] param = new String[] { info.getXNum() + "",info.getXSeq() + "", info.getXFieldNos() + "", info.getXKind()+"", info.getXSortSeq() + "" };
			db.open();
			db.executeInsert("INSERT INTO typeInfo (xnum, xseq, xfieldnos, xkind,xsortseq) values (?,?,?,?,?)", param);
			db.close();
		} catch (Exception e) {
			System.out.println(e.toString());
		} finally {
			db.close();
		}
		
	}
	
	/**
	 * Sends the flagged rows one request at a time, in the order the query returns them.
	 */
	public void update() {
		List<TypeInfo> types = getAllTypeInfoForUpdate();
		for (int i = 0; i < types.size(); i++) {
			TypeInfo type = types.get(i);
			updateToServer(type);
		}
	}
	
	public List<TypeInfo> getAllTypeInfoForUpdate() {
		String selectQuery = "SELECT * from typeInfo where flag > 0";
		return getTypeInfoByQuery(selectQuery);
	}
	
	/**
	 * getTypeInfoByQuery maps rows by position, putting columns 0–4 into TypeInfo fields whatever
	 * table the query names.
	 */
	public List<TypeInfo> getFaultItemToInsertToServer() {
		String selectQuery = "SELECT * FROM faults_tickets where flag = 1";
		return getTypeInfoByQuery(selectQuery);
	}
	
	public List<TypeInfo> getMyFaultItemByIdAndSeq(int seq, int fid) {
		String selectQuery = "SELECT * FROM fault_item where flid = " + fid + " and flseq=" + seq;
		return getTypeInfoByQuery(selectQuery);
	}

	public List<TypeInfo> getMyFaultItemById(int fid) {
		String selectQuery = "SELECT * FROM fault_item where flid = " + fid;
		return getTypeInfoByQuery(selectQuery);
	}
	
	/**
	 * Returns every xseq for one xnum and xkind. The list is empty when nothing matches or the
	 * query fails.
	 */
	public List<TypeInfo> getTypeInfo(Integer xnum, String xkind) {
		List<TypeInfo> types = new ArrayList<TypeInfo>();
		
		String query = "SELECT * FROM typeInfo WHERE xnum = " + xnum + " and xkind = " + DatabaseUtils.sqlEscapeString(String.valueOf(xkind));
		
		try {
			db.open();
			Cursor cursor = db.executeSelect(query);
			if (cursor.moveToFirst()) {
				do {
					TypeInfo info = new TypeInfo();
					// Columns are read by position from SELECT *, so this relies on the table
					// order xnum, xseq, xfieldnos, xkind, xsortseq.
					info.setXNum(cursor.getInt(0));
					info.setXSeq(cursor.getInt(1));
					info.setXFieldNos(cursor.getInt(2));
					info.setXKind(cursor.getString(3));
					info.setXSortSeq(cursor.getInt(4));
					types.add(info);
				} while (cursor.moveToNext());
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
			System.out.println("TypeInfo Service execute Query====" + e.toString());
		} finally {
			db.close();
		}
		return types;
	}
	
	/**
	 * Runs an arbitrary SELECT and maps each row positionally into a TypeInfo. Errors are printed
	 * and whatever was collected so far is returned.
	 */
	public List<TypeInfo> getTypeInfoByQuery(String query) {
		List<TypeInfo> types = new ArrayList<TypeInfo>();
		
		try {
			db.open();
			Cursor cursor = db.executeSelect(query);
			if (cursor.moveToFirst()) {
				do {
					TypeInfo info = new TypeInfo();
					info.setXNum(cursor.getInt(0));
					info.setXSeq(cursor.getInt(1));
					info.setXFieldNos(cursor.getInt(2));
					info.setXKind(cursor.getString(3));
					info.setXSortSeq(cursor.getInt(4));
					types.add(info);
				} while (cursor.moveToNext());
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
			System.out.println("TypeInfo Service execute Query====" + e.toString());
		} finally {
			db.close();
		}
		return types;
	}
	
	public FaultItem getLastInsertedFaultItem() {
		// Ordering by id descending with limit 1 picks the fault_item row with the highest id.
		String selectQuery = "SELECT * from fault_item order by id desc limit 1";
		return getLastInsertedFaultItems(selectQuery);
	}
	
	private FaultItem getLastInsertedFaultItems(String query) {
		// A new FaultItem is returned even when no row is found or the query fails, so callers
		// never get null, only default field values.
		FaultItem information = new FaultItem();
		try {
			db.open();
			Cursor cursor = db.executeSelect(query);
			if (cursor.moveToFirst()) {
				do {
					// Columns 0–12 are read by position; if the query returned several rows, the
					// last one read would win.
					information.setFlid(cursor.getInt(0));
					information.setFlitem(cursor.getInt(1));
					information.setFlseq(cursor.getInt(2));
					information.setFlorderqty(cursor.getInt(3));
					information.setFlshippedqty(cursor.getInt(4));
					information.setFlcostprice(cursor.getInt(5));
					information.setFlsellingprice(cursor.getInt(6));
					information.setFlnote(cursor.getString(7));
					information.setFlnote2(cursor.getString(8));
					information.setFldevice(cursor.getInt(9));
					information.setFldevicesite(cursor.getInt(10));
					information.setFlwarrantyreported(cursor.getInt(11));
					information.setFlag(cursor.getInt(12));
				} while (cursor.moveToNext());
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
			System.out.println("Ticket Item Service execute Query====" + e.toString());
		} finally {
			db.close();
		}
		return information;
	}
	
	/**
	 * Posts the row through NHUpdateTypeInfo under the element names ikind, isite, inum, iseq and
	 * idata. Both branches then insert it locally, so the local insert happens whatever the server
	 * answers.
	 */
	public void sendToServer(TypeInfo info) {
		String serviceUrl = UserInfo.getinstance().getServiceUrl() + "/NetHDwebserviceB.exe/soap/INetHDWebServiceB";
		String content = "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:NetHDWebServiceBIntf-INetHDwebserviceB\"><soapenv:Header/><soapenv:Body><urn:NHUpdateTypeInfo soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">"
				+"\n<key xsi:type=\"xsd:string\">YOUR_SERVICE_KEY</key><DBid xsi:type=\"xsd:string\">" + UserInfo.getinstance().getDeviceId()
				+ "</DBid><TechnicianUserName xsi:type=\"xsd:string\">" + UserInfo.getinstance().getUserEncodedName()+ "</TechnicianUserName><Password xsi:type=\"xsd:string\">" + UserInfo.getinstance().getUserEncodedPassword() +"</Password><Value xsi:type=\"urn:TNetHDInsertAction\" xmlns:urn=\"urn:NetHDWebServiceBIntf\">"
				+ "\n<ikind xsi:type=\"xsd:int\">" + info.getXNum() + "</ikind>"
				+ "\n<isite xsi:type=\"xsd:int\">" + info.getXSeq() + "</isite>"
				+ "\n<inum xsi:type=\"xsd:int\">" + info.getXFieldNos() + "</inum>"
				+ "\n<iseq xsi:type=\"xsd:int\">" + info.getXKind() + "</iseq>"
				+ "\n<idata xsi:type=\"xsd:double\">" + info.getXSortSeq() + "</idata>"
				+ "\n</Value>"
				+"\n</urn:NHUpdateTypeInfo></soapenv:Body></soapenv:Envelope>";
			

		Messages msg = userparser.userParser(connection.getInPutStream(serviceUrl, content));
					
		if (msg.isStatus() && msg.getId() > 0) {
			addNewRecordInDB(info);
		}else{
			addNewRecordInDB(info);
		}
	}

	/**
	 * Does nothing; server updates for this table go through update().
	 */
	@Override
	public void updateDataToServer(Object model) {
		
	}

}
