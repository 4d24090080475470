/*
 * Downloads the technician list from the help-desk SOAP service and mirrors it into the local
 * technicians table, then reads it back as Technician objects. getAllDataFromServer posts an
 * NHGetAllTechs request, splits the reply on "~" into flat fields, and rebuilds one Technician per
 * record. It then inserts the record or updates the matching row, chosen by isAlreadyExist on
 * Unum. The record width depends on the web service version from SettingService: 10 fields above
 * 6.1, otherwise 9. Each database method opens the db helper itself and closes it in finally, so
 * callers need not manage the connection.
 */
package com.obmera.nethelpdesk.services;

import android.database.Cursor;

import com.bugsnag.android.Bugsnag;
import com.bugsnag.android.Callback;
import com.bugsnag.android.Report;
import com.obmera.nethelpdesk.activities.Dashboard;
import com.obmera.nethelpdesk.model.Messages;
import com.obmera.nethelpdesk.model.Technician;
import com.obmera.nethelpdesk.model.UserInfo;
import com.obmera.nethelpdesk.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class TechnicianService implements DataServices {

	/**
	 * Optional; when set, it receives one progress message per stored technician.
	 */
	Dashboard dashboard = null;
	/**
	 * Read during parsing to pick the record layout by web service version.
	 */
	SettingService settingService = new SettingService();
	public TechnicianService() {
		
	}
	
	public TechnicianService(Dashboard dashboard)
	{
		this.dashboard = dashboard;
	}
	
	public void getAllDataFromServer(boolean nhver12) {
		
		String url =UserInfo.getinstance().getServiceUrl()+"/NetHDwebserviceB.exe/soap/INetHDWebServiceB";
		String xml = "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:NetHDWebServiceBIntf-INetHDwebserviceB\"><soapenv:Header/><soapenv:Body><urn:NHGetAllTechs soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><key xsi:type=\"xsd:string\">YOUR_SERVICE_KEY</key><DBid xsi:type=\"xsd:string\">"+UserInfo.getinstance().getDeviceId()+"</DBid><TechnicianUserName xsi:type=\"xsd:string\">"+UserInfo.getinstance().getUserEncodedName()+"</TechnicianUserName><Password xsi:type=\"xsd:string\">"+UserInfo.getinstance().getUserEncodedPassword()+"</Password><GetAllData xsi:type=\"xsd:string\">TRUE</GetAllData></urn:NHGetAllTechs></soapenv:Body></soapenv:Envelope>";

		
		// Posts the envelope and parses the reply; only a successful status with non-null data is
		// split into records.
		Messages messages  = userparser.userParser(connection.getInPutStream(url, xml));
		if(messages.isStatus() == true && messages.getData()!= null && !messages.equals("")){
			String []str= Utils.split(messages.getData(), "~");
		
			if(str!=null){
				// Record count for the progress text: 10 fields per record above version 6.1, 9
				// otherwise, so 30 fields give 3 records.
				int total = str.length/9;
				if(settingService.getWebService() > 6.1)
					total = str.length/10;
				int counter =0;
				// The last field of each record is read without advancing; the loop step moves past it
				for(int i=0;i< str.length;i++){
					
					Technician technician = new Technician();
					// Remembered so the catch can jump to this record's last field; the loop step
					// then lands on the next record.
					int recStart = i;
					// A parse failure is logged and the record is skipped (see the catch below).
					try {
						// Fields come in server order: number, name, level, SMTP address, disabled
						// flag, last login, SMS, x, then y and section on newer services; above
						// 6.1 the record starting at 0 reads indexes 0 to 9 and the next one
						// starts at 10.
						technician.setUnum(Integer.parseInt(str[i++]));
						technician.setUname(str[i++]);
						technician.setUlevel(str[i++]);
						technician.setUsmtp(str[i++]);
						// An F in any case means enabled and is stored as 0; every other value is
						// stored as 1.
						if(str[i++].equalsIgnoreCase("F")){
							technician.setUisdisabled(0);
						}
						else {
							technician.setUisdisabled(1);	
						}
						
						technician.setUlastlogindate(str[i++]);
						technician.setUsms(str[i++]);
						technician.setUgeocoord_x(Utils.formatParseDouble(str[i++]));
						if(settingService.getWebService() > 6.1){
							technician.setUgeocoord_y(Utils.formatParseDouble(str[i++]));
							technician.setUSection(str[i]);
						}
						else
							technician.setUgeocoord_y(Utils.formatParseDouble(str[i]));
					} catch (Exception e) {
						System.out.println("Exception on Technician service getting ====="+e);
						// Example: a bad number in a 10-field record starting at 20 sets i to 29,
						// and the loop step resumes at 30; the skipped record is neither stored
						// nor counted.
						i = recStart + (settingService.getWebService() > 6.1 ? 9 : 8);
						continue;
					}
					
					
					// Matching is by Unum, so a technician already in the table is refreshed
					// rather than added twice.
					if(! isAlreadyExist(technician)){
						addNewRecordInDB(technician);
					}
					else {
						UpdateNewRecordInDB(technician);
					}
				
					// Only stored records are counted, so skipped records leave the numerator
					// below the total.
					counter++;
					String title="Total Technicians loaded from server "+counter +"/"+total;
					
					if(dashboard!=null)
						dashboard.setLoaderMessage(title);
				}	
			}
		}
		
	
		// Pauses 200 ms before returning; an interruption is ignored.
		try {
			Thread.sleep(200);
			
			} catch (Exception e) {
		}
		
		
	}
	/**
	 * Empties the technicians table; returns false only if opening or deleting throws.
	 */
	public boolean deleteAllFromTechnicians() {
		try {

			db.open();
			db.deleteAllFromTable("technicians");
			db.close();

		} catch (Exception e) {
			return false;
		} finally {

			db.close();
		}
		return true;
	}

	@Override
	public void addToServer(Object technician) {
		
	}
	
	/**
	 * Parameter order matches the column list; numbers are passed as strings, and any exception is
	 * printed, not thrown.
	 */
	public void addNewRecordInDB(Technician technician) {
		try {

			String[] params = {
					technician.getUnum() + "",
					technician.getUname(),
					technician.getUlevel(),
					technician.getUsmtp(), 
					technician.getUisdisabled()+"",
					technician.getUlastlogindate(),
					technician.getUsms(), 
					technician.getUgeocoord_x()+"",
					technician.getUgeocoord_y()+"",
					technician.getFlag() + "",
					technician.getUSection() + "",

			};
			db.open();
			db.executeInsert("INSERT INTO technicians (Unum, Uname, Ulevel, Usmtp, Uisdisabled, Ulastlogindate, Usms, Ugeocoord_x, Ugeocoord_y, flag,usection) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?)", params);
			db.close();

		} catch (Exception e) {
			System.out.println(e.toString());
		} finally {

			db.close();
		}
	}
	/**
	 * Refreshes only level, SMTP, disabled state and section for the row with this Unum; name,
	 * last login, SMS and coordinates keep their stored values, and the helper's boolean result is
	 * not used.
	 */
	public void UpdateNewRecordInDB(Technician techt) {
		String query="UPDATE technicians set Ulevel=?, Usmtp = ? ,Uisdisabled = ?, usection =? WHERE unum = ?";
	    String[] args=new String[]{techt.getUlevel()+"",techt.getUsmtp()+"",techt.getUisdisabled()+"",techt.getUSection()+"",techt.getUnum()+""};
	    updateUnameByQuery(query, args);
	}
	
	@Override
	public void updateDataToServer(Object object) {
		
	}
	/**
	 * Runs the statement through executeInsert with bound args; returns true on success and false
	 * if anything throws.
	 */
	private boolean updateUnameByQuery(String query, String[] args) {
		try {
			db.open();
			db.executeInsert(query, args);
			db.close();
			return true;
		} catch (Exception e) {

		} finally {

			db.close();
		}
		return false;

	}
	/**
	 * True when at least one row has this Unum; a query error yields false, which makes
	 * getAllDataFromServer insert the record.
	 */
	public boolean isAlreadyExist(Technician technician) {
		boolean status = false;
		try {
			String query = "SELECT * FROM technicians Where Unum  ="+technician.getUnum();
			db.open();
			Cursor cursor = db.executeSelect(query);
			if ( cursor.moveToFirst()) {
				status = true;
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
			
		} finally {
			  db.close();
		}
		return status;
	}

	/**
	 * True if the technicians table holds any row; errors give false.
	 */
	@Override
	public boolean isAnyExist() {
		boolean status = false;
		try {
			String query = "SELECT * FROM technicians";
			db.open();
			Cursor cursor = db.executeSelect(query);
			if ( cursor.moveToFirst()) {
				status = true;
			}
			cursor.close();
			db.close();
			return status;
		} catch (Exception e) {

		} finally {

			db.close();
		}	
		return false;
	}
	
	
	public List<Technician> getTechnician() {

		return getTechnicianList("SELECT * FROM technicians");
	}

	/**
	 * Maps each row by column position (0 id, 1 Unum, through 11 section), so the query must
	 * return all columns in the technicians table order.
	 */
	public List<Technician> getTechnicianList(String qry) {

		Cursor cursor;
		List<Technician> lstTechnician = new ArrayList<Technician>();
		// The final copy lets the anonymous Bugsnag callback attach the SQL text to the report.
		final String query = qry;
		try {
			db.open();
			cursor = db.executeSelect(qry);

			if (cursor.moveToFirst()) {
				do {
					Technician technician = new Technician();
					technician.setId(cursor.getInt(0));
					technician.setUnum(cursor.getInt(1));
					technician.setUname(cursor.getString(2));
					technician.setUlevel(cursor.getString(3));
					technician.setUsmtp(cursor.getString(4));
					technician.setUisdisabled(cursor.getInt(5));
					technician.setUlastlogindate(cursor.getString(6));
					technician.setUsms(cursor.getString(7));
					technician.setUgeocoord_x(cursor.getDouble(8));
					technician.setUgeocoord_y(cursor.getDouble(9));
					technician.setFlag(cursor.getInt(10));
					technician.setUSection(cursor.getString(11));
					lstTechnician.add(technician);
				} while (cursor.moveToNext());
			}
			cursor.close();
			db.close();
		} catch (Throwable t) {
			// Any Throwable is reported rather than rethrown, and the rows read before it are
			// still returned.
			Bugsnag.notify(t, new Callback() {
				@Override
				public void beforeNotify(Report report) {
					report.getError().getMetaData().addToTab("SQL", "getTechnicianList", query);
					report.getError().setContext("getTechnicianList");
				}
			});
		} finally {
			db.close();
		}
		return lstTechnician;
	}

	/**
	 * Looks up by Unum, not the id column; each matching row overwrites the same object, so the
	 * last one wins, and with no match an empty Technician is returned, never null.
	 */
	public Technician getTechnicianWithId(int id) {
		Technician technician = new Technician();
		try {
		String que="SELECT * FROM technicians where unum = " + id;
			db.open();
			Cursor cursor = db.executeSelect(que);

			if (cursor.moveToFirst()) {
				do {
					technician.setId(cursor.getInt(0));
					technician.setUnum(cursor.getInt(1));
					technician.setUname(cursor.getString(2));
					technician.setUlevel(cursor.getString(3));
					technician.setUsmtp(cursor.getString(4));
					technician.setUisdisabled(cursor.getInt(5));
					technician.setUlastlogindate(cursor.getString(6));
					technician.setUsms(cursor.getString(7));
					technician.setUgeocoord_x(cursor.getDouble(8));
					technician.setUgeocoord_y(cursor.getDouble(9));				
					technician.setFlag(cursor.getInt(10));
					technician.setUSection(cursor.getString(11));
				} while (cursor.moveToNext());
			}	
			cursor.close();
			db.close();
		} catch (Exception e) {
			System.out.println("Ticket Servive execute Qury===="+e.toString());
		} finally {

			db.close();
		}		
		return technician;
	}

}
