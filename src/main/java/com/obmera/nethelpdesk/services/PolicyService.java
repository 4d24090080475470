/*
 * Downloads policy records from a SOAP web service, caches them in a local policy table and reads
 * them back. getAllDataFromServer sends the user's credentials from UserInfo and parses the reply
 * into a Messages object. It splits the reply data on "~" and turns each run of three fields into
 * a Policy, inserting it only when isAlreadyExist finds no row with the same SLA id and policy id.
 * Each database method opens the shared db, runs its statement and closes it again in finally. The
 * remaining methods clear the table, look up one description or list every row.
 */
package com.obmera.nethelpdesk.services;

import android.database.Cursor;

import com.obmera.nethelpdesk.activities.Dashboard;
import com.obmera.nethelpdesk.model.Action;
import com.obmera.nethelpdesk.model.Messages;
import com.obmera.nethelpdesk.model.Policy;
import com.obmera.nethelpdesk.model.UserInfo;
import com.obmera.nethelpdesk.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class PolicyService implements DataServices{
	/**
	 * Stays null when built with the no-argument constructor, and progress messages are then
	 * skipped.
	 */
	private Dashboard dashboard = null;

	public PolicyService() {

	}

	public void UpdateNewRecordInDB(Action activity) {

	}

	public PolicyService(Dashboard dashboard) {
		this.dashboard = dashboard;
	}

	/**
	 * this method request the server for get every policy.
	 * 
	 */
	@Override
	public void getAllDataFromServer(boolean requestAllData) {
		String requestUrl = UserInfo.getinstance().getServiceUrl()
				+ "/NetHDwebserviceB.exe/soap/INetHDWebServiceB";
		Messages mesgObj = null;
		// Sent as the text of GetAllData: true becomes "TRUE", false becomes "FALSE".
		String getAllDatavalue = requestAllData ? "TRUE" : "FALSE";
		// The device id, encoded user name and encoded password from UserInfo are concatenated
		// directly into the NHGetPolicy element.
		String xmlRequest = "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
				+ " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\""
				+ " xmlns:urn=\"urn:NetHDWebServiceBIntf-INetHDwebserviceB\">"
				+ "<soapenv:Header/>"
				+ "<soapenv:Body>"
				+ "<urn:NHGetPolicy soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">"
				+ "<key xsi:type=\"xsd:string\">" + "YOUR_SERVICE_KEY"
				+ "</key>" + "<DBid xsi:type=\"xsd:string\">"
				+ UserInfo.getinstance().getDeviceId() + "</DBid>"
				+ "<TechnicianUserName xsi:type=\"xsd:string\">"
				+ UserInfo.getinstance().getUserEncodedName()
				+ "</TechnicianUserName>"
				+ "<Password xsi:type=\"xsd:string\">"
				+ UserInfo.getinstance().getUserEncodedPassword()
				+ "</Password>" + "<GetAllData xsi:type=\"xsd:string\">"
				+ getAllDatavalue + "</GetAllData>" + "</urn:NHGetPolicy>"
				+ "</soapenv:Body>" + "</soapenv:Envelope>";
		mesgObj = userparser.userParser(connection.getInPutStream(requestUrl,
				xmlRequest));
		// Nothing is stored when the status is false or the data is null or empty, but the pause
		// below still runs.
		if (mesgObj.isStatus()
				&& mesgObj.getData() != null
				&& !mesgObj.getData().equals("")) {
			// For example, "1~2~Gold~1~3~Silver" gives two policies: (1, 2, Gold) and (1, 3,
			// Silver).
			String[] data = Utils.split(mesgObj.getData(),
					"~");
			int totalStatus = 0;
			if (data != null) {
				// Each policy takes three fields, so 9 fields give 3 policies; a trailing partial
				// group is skipped and not counted.
				int totalData = data.length / 3;
				// each policy is three consecutive fields: sla id, policy id, description
				for (int i = 0; i < data.length; i++) {
					// The try advances i twice and the for advances it once more, so each pass
					// consumes exactly three fields.
					Policy policy = new Policy();
					int recStart = i;
					try {
						policy.setPSLAID(Integer.parseInt(data[i++]));
						policy.setPPolicy(Integer.parseInt(data[i++]));
						policy.setPDesc(data[i]);
					} catch (Exception e) {
						System.out
								.println("Exception on policy service getting ====="
										+ e);
						// On a bad field, i jumps to the group's last index so the next pass
						// starts at the next group. For example, a bad field at index 3 sets i to
						// 5, and the next pass starts at 6. A trailing partial group throws an
						// index exception and ends here too.
						i = recStart + 2;
						continue;
					}
					// An existing row with the same pair of ids is left unchanged, so a changed
					// description from the server is not written.
					if (!isAlreadyExist(policy)) {
						addNewRecordInDB(policy);
					}
					// Counts groups that parsed, including ones already stored and ones whose
					// insert failed.
					totalStatus += 1;
					String errMessage = "Total Status loaded from server "
							+ totalStatus + "/" + totalData;
					if (dashboard != null) {
						dashboard.setLoaderMessage(errMessage);
					}
				}
			}
		}
		try {
			// A 200 ms pause before returning; an interrupt is ignored.
			Thread.sleep(200);
		} catch (Exception e) {
		}
	}

	public void addNewRecordInDB(Policy policy) {
		try {
			String args[] = { policy.getPSLAID() + "", policy.getPPolicy() + "",
					policy.getPDesc() };
			db.open();
			db.executeInsert(
					"INSERT INTO policy (pslaid, ppolicy,pdesc) values (?, ?,?)",
					args);
			db.close();
		} catch (Exception e) {
			// A failed insert is only printed, so the caller cannot tell it apart from success.
			System.out.println(e.toString());
		} finally {
			db.close();
		}
	}

	

	@Override
	public void updateDataToServer(Object object) {

	}

	/**
	 * Returns true only when a row matches both ids; a query exception returns false.
	 */
	public boolean isAlreadyExist(Policy policy) {
		Cursor cursor;
		boolean status = false;
		String sql = "SELECT * FROM policy" +" Where pslaid  = "+policy.getPSLAID() + 
				" and ppolicy="+policy.getPPolicy();
		try {
			db.open();
			cursor = db.executeSelect(sql);
			status = cursor.moveToFirst();
			cursor.close();
			db.close();

		} catch (Exception e) {
			System.out.println("Exception policy = " + e);

		} finally {
			db.close();
		}

		return status;
	}

	/**
	 * True when the policy table holds at least one row, false when it is empty or the query
	 * throws.
	 */
	@Override
	public boolean isAnyExist() {
		Cursor cursor;
		boolean status = false;
		try {
			db.open();
			cursor = db.executeSelect("SELECT * FROM policy");
			status = cursor.moveToFirst();
			cursor.close();
			db.close();

		} catch (Exception e) {
			System.out.println("Exception status = " + e);

		} finally {
			db.close();
		}	

		return status;
	}

	@Override
	public void addToServer(Object object) {
	}

	/**
	 * Returns false only when opening or deleting throws.
	 */
	public boolean deleteAllFromPolicy() {
		boolean response = true;
		try {
			db.open();
			db.deleteAllFromTable("policy");
			db.close();
		} catch (Exception e) {
			response = false;
		} finally {
			db.close();
		}

		return response;
	}

	/*
	 * get policy description from table policy by comparing slaid and
	 * policyId; if no row matches, an empty string is returned
	 */
	public String getpolicyFromID(int slaid, int policyid) {
		Cursor cursor;
		String sql = "select pdesc from policy where pslaid="+slaid+" and ppolicy="+policyid;
		String policyDesc = "";
		try {
			db.open();
			cursor = db.executeSelect(sql);

			if (cursor.moveToFirst()) {
				do {
					// If several rows match, the last one's description is returned; an exception
					// returns an empty string.
					policyDesc = cursor.getString(0);

				} while (cursor.moveToNext());
			}
			cursor.close();
			db.close();

		} catch (Exception e) {
			System.out.println("Exception status = " + e);

		} finally {
			db.close();
		}
		return policyDesc;
	}
	//get the list of all policy.
	public List<Policy> getAllpolicy() {
		// Reads columns by position, so it relies on the table's column order being pslaid,
		// ppolicy, pdesc. On an exception it returns the rows collected so far.
		Cursor cursor;
		Policy policy = null;
		List<Policy> policyList = new ArrayList<Policy>();
		String policyDesc = "SELECT * FROM policy ";
		try {
			db.open();
			cursor = db.executeSelect(policyDesc);

			if (cursor.moveToFirst()) {
				do {
					policy = new Policy();
					policy.setPSLAID(cursor.getInt(0));
					policy.setPPolicy(cursor.getInt(1));
					policy.setPDesc(cursor.getString(2));
					policyList.add(policy);
				} while (cursor.moveToNext());
			}
			cursor.close();
			db.close();

		} catch (Exception e) {
			System.out.println("Exception status = " + e);

		} finally {
			db.close();
		}
		return policyList;

	}

}
