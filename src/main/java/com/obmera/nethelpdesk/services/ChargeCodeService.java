/*
 * Downloads the charge-code list from the SOAP web service, mirrors it into the local
 * lookup_charge_codes table, and serves reads from that table. getAllDataFromServer builds an
 * NHGetAllChargeCodes request from the UserInfo singleton's service URL, device id and encoded
 * credentials. It splits the reply on "~" and passes each parsed fid/Fcode pair through
 * isAlreadyExist before inserting it with addNewRecordInDB. Each method that reads or writes the
 * table opens db, works, and closes it again, with a second close in finally for the error path.
 * An optional Dashboard receives progress text while rows load.
 */
package com.obmera.nethelpdesk.services;

import android.database.Cursor;

import com.bugsnag.android.Bugsnag;
import com.bugsnag.android.Callback;
import com.bugsnag.android.Report;
import com.obmera.nethelpdesk.activities.Dashboard;
import com.obmera.nethelpdesk.model.Action;
import com.obmera.nethelpdesk.model.ChargeCode;
import com.obmera.nethelpdesk.model.Messages;
import com.obmera.nethelpdesk.model.UserInfo;
import com.obmera.nethelpdesk.util.Utils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ChargeCodeService implements DataServices {
	/**
	 * Stays null when the no-argument constructor is used, and progress messages are then skipped.
	 */
	private Dashboard dashboard = null;
	public ChargeCodeService() {

	}

	public ChargeCodeService(Dashboard dashboard){
		this.dashboard = dashboard;
	}

	@Override
	public void getAllDataFromServer(boolean loadAllData) {
		String url = UserInfo.getinstance().getServiceUrl() + "/NetHDwebserviceB.exe/soap/INetHDWebServiceB";
		String key = "YOUR_SERVICE_KEY";
		String device = UserInfo.getinstance().getDeviceId();

		String RPC = "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
				"xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " +
				"xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" " +
				"xmlns:urn=\"urn:NetHDWebServiceBIntf-INetHDwebserviceB\">" +
				"<soapenv:Header/>" +
				"<soapenv:Body><urn:NHGetAllChargeCodes soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">" +
				"<key xsi:type=\"xsd:string\">" + key + "</key>" +
				"<DBid xsi:type=\"xsd:string\">" + device + "</DBid>" +
				"<TechnicianUserName xsi:type=\"xsd:string\">" + UserInfo.getinstance().getUserEncodedName() + "</TechnicianUserName>" +
				"<Password xsi:type=\"xsd:string\">" + UserInfo.getinstance().getUserEncodedPassword() + "</Password>" +
				"<GetAllData xsi:type=\"xsd:string\">TRUE</GetAllData>" +
				"</urn:NHGetAllChargeCodes>" +
				"</soapenv:Body>" +
				"</soapenv:Envelope>";
		InputStream response = connection.getInPutStream(url , RPC);
		Messages save = userparser.userParser(response);
		// Needs a successful status and a non-empty data string; otherwise nothing is stored and
		// the method goes straight to the pause at the end.
		if(save.isStatus() && save.getData() != null && !save.getData().equals("")) {

			String[] data = Utils.split(save.getData(), "~");
			if (data!=null) {
				int loaded = 0;
				// Counts whole groups only: 10 fields give j = 3, and the tenth field starts a
				// short group that fails on its second read.
				int j = data.length / 3;
				// each charge code spans three fields: fid, code and value
				for (int i = 0; i < data.length; i++) {
					ChargeCode   chargeCodes = new ChargeCode();
					// A non-numeric fid or Fcode, or a short final group, is only printed. The
					// record is then skipped and not stored.
					try {
						// i also advances inside the try, so with the loop's own i++ one pass
						// consumes a full group: reading fields 0, 1 and 2 leaves i at 2, and the
						// next pass starts at 3.
						chargeCodes.setFid(Integer.parseInt(data[i++]));
						chargeCodes.setFcode(Integer.parseInt(data[i++]));
						chargeCodes.setFvalue((data[i]));

					} catch (Exception e) {
						// Trace: if the fid at index 3 is bad, i is already 4 when parseInt
						// throws, so 4 - 1 + 2 = 5 and the loop's i++ lands on 6, the start of the
						// next group.
						System.out.println("Exception on Chargecode servic getting ====="+e);
						// On to the group's last field, so the next group starts in line.
						i = i - i % 3 + 2;
						continue;
					}

					// A row counts as existing only when both fid and Fcode match; any other pair
					// is inserted as a new row.
					if(!isAlreadyExist(chargeCodes)) {
						addNewRecordInDB(chargeCodes);		
					}
					else {
						UpdateChargeCode(chargeCodes);
					}
					// Only groups that parsed are counted.
					loaded++;
					// j counts whole groups, so nine fields with two good groups so far show
					// "2/3".
					String message = "Total Chargecodes loaded from server "+loaded+"/"+j;
					if(dashboard!=null){
						dashboard.setLoaderMessage(message);
					}
				}
			}
		}
		// The 200 ms pause follows every call whatever the outcome, and an interrupt during it is
		// swallowed.
		try{
			Thread.sleep(200);
		}catch (Exception e){}
	}

	@Override
	public void addToServer(Object object ) {
	
		
	}

	public void addNewRecordInDB(ChargeCode chargeCodes) {
		try {

			// Values travel as bound parameters, so Fvalue text needs no quoting; flag is taken
			// from the ChargeCode as given.
			String insertStatment=  "INSERT INTO lookup_charge_codes (fid, Fcode, Fvalue, flag) values (?, ?, ?,?)";
			String[] args = new String[]{String.valueOf(chargeCodes.getFid()),String.valueOf(chargeCodes.getFcode()), chargeCodes.getFvalue(),String.valueOf(chargeCodes.getFlag())};
			db.open();
			db.executeInsert(insertStatment,args);
			db.close();

		} catch (Exception e) {
					// Failures are printed and swallowed, so callers cannot tell whether the
					// insert happened.
					System.out.println(e.toString());
		} finally {

			db.close();
		}
	}

	public boolean isAlreadyExist(ChargeCode chargeCodes) {
		String query = "SELECT * FROM lookup_charge_codes Where fid  =" + chargeCodes.getFid()+" and Fcode = "+chargeCodes.getFcode() ;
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
		String query = "SELECT * FROM lookup_charge_codes";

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
	
	public boolean deleteAllFromChargeCode() {

		try {
			db.open();
			db.deleteAllFromTable("lookup_charge_codes");
			db.close();

		} catch (Exception e) {
			// finally still runs db.close before false is returned.
			return false;
		} finally {
			db.close();
		}
		return true;
	}
	
	public ChargeCode getchargeCode(int code) {
		// With no matching row, this ChargeCode comes back holding its default values.
		ChargeCode chargeCodes = new ChargeCode();
		String query = "SELECT * FROM lookup_charge_codes where Fcode = "+code;
	    try {
			db.open();

			Cursor cur = db.executeSelect(query);
			 if (cur.moveToFirst()) {
			     // Every matching row overwrites the same object, so with duplicate Fcode values
			     // the last row the cursor yields wins; column 0 is never read.
			     do {
			    	 chargeCodes.setFid(cur.getInt(1));
			    	 chargeCodes.setFcode(cur.getInt(2));
			    	 chargeCodes.setFvalue(cur.getString(3));
			    	 chargeCodes.setFlag(cur.getInt(4));
			     } while (cur.moveToNext());
			 }
				 cur.close();
				 db.close();
		} catch (Exception e){
		} finally {
			db.close();

		}
		return chargeCodes;
	}
	
	public List<ChargeCode> getAllchargeCode() {
		List<ChargeCode> chargeCodeList = new ArrayList<ChargeCode>();
		String query = "SELECT * FROM lookup_charge_codes";
		try {
			db.open();

			Cursor cur = db.executeSelect(query);
			 if (cur.moveToFirst()) {
			     do {
			    	 ChargeCode chargeCodes = new ChargeCode();
			    	 chargeCodes.setFid(cur.getInt(1));
			    	 chargeCodes.setFcode(cur.getInt(2));
			    	 chargeCodes.setFvalue(cur.getString(3));
			    	 chargeCodes.setFlag(cur.getInt(4));
			    	 chargeCodeList.add(chargeCodes);
			     } while (cur.moveToNext());
			 }
				 cur.close();
				 db.close();

                 
		} catch (Throwable e){

            try {
                Bugsnag.notify(e, new Callback() {
                    @Override
                    public void beforeNotify(Report report) {
                        report.getError().getMetaData().addToTab("SQL", "getChargeCodes", "");
                        report.getError().setContext("getChargeCodes");
                    }
                });
            }catch (Throwable e1){
                // Only a failure inside the Bugsnag call itself escapes the method.
                throw e1;
            }

		} finally {
			db.close();
		}
		return chargeCodeList;
	}
	
	public void UpdateNewRecordInDB(Action action ) {
		
	
	}

	public boolean UpdateChargeCode(ChargeCode chargeCodes) {

		return true;
	}

	@Override
	public void updateDataToServer(Object data_object) {

	}
}
