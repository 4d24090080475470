/*
 * Synchronises appointment records between a SOAP web service and a local appointment table, and
 * registers a local device calendar through the Android calendar provider. getAllDataFromServer
 * posts an NHGetAllAppointments request, splits the reply on tildes into 11-field records, and
 * inserts or updates each non-task row while reporting progress to an optional Dashboard.
 * getAllDataFromServerForChecking sends the same request in full mode and deletes local rows whose
 * apid the server no longer returns. Each database helper opens db, runs one statement and closes
 * it again in finally. The read helpers rebuild Appointment objects by column position, so they
 * depend on the table's column order.
 */
package com.obmera.nethelpdesk.services;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;

import com.obmera.nethelpdesk.activities.Dashboard;
import com.obmera.nethelpdesk.activities.R;
import com.obmera.nethelpdesk.model.Appointment;
import com.obmera.nethelpdesk.model.FaultTicket;
import com.obmera.nethelpdesk.model.Messages;
import com.obmera.nethelpdesk.model.UserInfo;
import com.obmera.nethelpdesk.util.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AppointmentService implements DataServices {
	/**
	 * Supplies the sync settings and the two comma ID lists that narrow the server request.
	 */
	private SettingService settingService = new SettingService();
	private Integer syncTicketsType = 0;
	/**
	 * Stays null when the no-argument constructor is used; progress text is sent only when a
	 * Dashboard was passed in.
	 */
	Dashboard dashobjec = null;

	public AppointmentService() {

	}

	public AppointmentService(Dashboard resource) {
		dashobjec = resource;
	}

	/**
	 * resource selects full mode: TRUE inserts every record without looking for an existing row,
	 * while FALSE inserts unknown apids and updates known ones.
	 */
	@Override
	public void getAllDataFromServer(boolean resource) {
		String serviceURL = UserInfo.getinstance().getServiceUrl()
				+ "/NetHDwebserviceB.exe/soap/INetHDWebServiceB";
		String GetAllData = resource ? "TRUE" : "FALSE";

		int type = 0;
		String getStr = "";
		String downloadedStr = "";
		// When getAllTicketsData is 0, the request is narrowed by two ID lists and a GetOnlyActive
		// code taken from getSyncMyTickets (1 gives 3, 2 gives 2, anything else gives 1).
		// Otherwise code 0 is sent with empty lists.
		if (settingService.getSetting().getAllTicketsData() == 0) {

			getStr = this.settingService.getNotMissingIDs(
					"apfaultid",
					"appointment",
					"faultid",
					"faultid");
			downloadedStr = this.settingService.getMissingIDs(
					"apfaultid",
					"appointment",
					"faultid",
					"faultid");

			if (this.settingService.getSetting().getSyncMyTickets() == 1) {
				type = 3;
			} else if (this.settingService.getSetting().getSyncMyTickets() == 2) {
				type = 2;
			} else {
				type = 1;
			}
		} else {
			type = 0;
		}

		String type2 = String.valueOf(type);

		String parmas = "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:NetHDWebServiceBIntf-INetHDwebserviceB\"><soapenv:Header/><soapenv:Body><urn:NHGetAllAppointments soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><key xsi:type=\"xsd:string\">NH4455</key><DBid xsi:type=\"xsd:string\">"
				+ UserInfo.getinstance().getDeviceId()
				+ "</DBid><TechnicianUserName xsi:type=\"xsd:string\">"
				+ UserInfo.getinstance().getUserEncodedName()
				+ "</TechnicianUserName><Password xsi:type=\"xsd:string\">"
				+ UserInfo.getinstance().getUserEncodedPassword()
				+ "</Password><GetAllData xsi:type=\"xsd:string\">"
				+ GetAllData
				+ "</GetAllData><GetEveryones xsi:type=\"xsd:string\">TRUE</GetEveryones><GetOnlyActive xsi:type=\"xsd:int\">"
				+ type2
				+ "</GetOnlyActive><GetStr xsi:type=\"xsd:string\">"
				+ downloadedStr
				+ "</GetStr><downloadedstr xsi:type=\"xsd:string\">"
				+ getStr
				+ "</downloadedstr><GetOne xsi:type=\"xsd:int\">0</GetOne></urn:NHGetAllAppointments></soapenv:Body></soapenv:Envelope>";

		Messages messages = userparser.userParser(connection.getInPutStream(serviceURL, parmas));

		connection.CloseConnection();
		// The empty branches leave the local table untouched when the reply reports failure or
		// carries no data.
		if (!messages.isStatus()) {

		} else if (messages.getData() == null || messages.equals("")) {

		} else {

			String[] temp = null;
			String delimiter = "~";
			temp = Utils.split(messages.getData(), delimiter);
			if (temp != null) {
				int fullSize = 0;
				int count = 0;
				int loadedCount = 0;
				// Each appointment takes 11 fields, so 33 fields give 3; the value only feeds the
				// progress text.
				fullSize = temp.length / 11;
				String appointmentIds = new String("-1");
				// each appointment is a run of 11 fields
				while (count < temp.length) {
					Appointment appointment = new Appointment();
					// start keeps the record's first field so a failed parse can resume at the
					// next record. start+10 here plus the count++ at the end of the loop gives
					// start+11; for example, a record at 11 resumes at 22, whichever field failed.
					int start = count;
					try {
						appointmentIds = appointmentIds + ","
								+ String.valueOf(Integer.parseInt(temp[count]));
						appointment.setApid(Integer.parseInt(temp[count++]));
						appointment.setApunum(Integer.parseInt(temp[count++]));
						appointment.setApfaultid(Integer
								.parseInt(temp[count++]));
						appointment.setApsubject(temp[count++]);
						appointment.setApstartdate(temp[count++]);
						appointment.setApenddate(temp[count++]);
						appointment.setApalldayevent(Integer
								.parseInt(temp[count++]));
						appointment.setApnote(temp[count++]);
						appointment.setApistask(Integer
								.parseInt(temp[count++]));
						appointment.setApreminderstatus(Integer
								.parseInt(temp[count++]));
						// There is no increment here: count sits on start+10, and the count++ at
						// the bottom of the loop moves it to the next record's apid.
						appointment.setApreminderdate(temp[count]);
					} catch (Exception e) {
						System.out.println("Exception on Ticket service getting =====" + e);
						count = start + 10;
						appointment = null;
					}
					// Only rows with apistask 0 are stored. Task rows and failed parses are
					// skipped but still advance the progress count.
					if (appointment != null && appointment.getApistask() == 0) {
						if (GetAllData.equals("TRUE"))
							addNewRecordInDB(appointment);
						else if (!isAlreadyExist(appointment))
							addNewRecordInDB(appointment);
						else {
							// The UPDATE also writes localID, so the existing row's localID (or -1
							// if the lookup fails) is copied in first. Otherwise the row would get
							// whatever localID the freshly built Appointment holds.
							appointment.setLocalID(doesAppointmentExistLocally(appointment));
							updateAppointmentByAPID(appointment);
						}
					}
					// Once loadedCount has passed fullSize it is pulled back so that the increment
					// shows fullSize: with fullSize 2, a count of 3 becomes 1 and then 2.
					if (loadedCount > fullSize)
						loadedCount = fullSize - 1;
					loadedCount++;
					String message = "Total Appointments loaded from server "
							+ loadedCount + "/" + fullSize;
					if (this.dashobjec != null) {
						this.dashobjec.setLoaderMessage(message);
					}
					count++;
				}

			}
		}
		// Pauses 200 ms before returning; an interruption is ignored.
		try {
			Thread.sleep(200);
		} catch (Exception e) {
			;
		}
	}

	/**
	 * Always requests everything (GetAllData TRUE, GetOnlyActive 0, empty ID lists) and reads only
	 * the first field, the apid, of each record.
	 */
	public void getAllDataFromServerForChecking() {
		String serviceURL = UserInfo.getinstance().getServiceUrl()
				+ "/NetHDwebserviceB.exe/soap/INetHDWebServiceB";
		String GetAllData = "TRUE";

		int type = 0;
		String getStr = "";
		String downloadedStr = "";

		String type2 = String.valueOf(type);

		String parmas = "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:NetHDWebServiceBIntf-INetHDwebserviceB\"><soapenv:Header/><soapenv:Body><urn:NHGetAllAppointments soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><key xsi:type=\"xsd:string\">NH4455</key><DBid xsi:type=\"xsd:string\">"
				+ UserInfo.getinstance().getDeviceId()
				+ "</DBid><TechnicianUserName xsi:type=\"xsd:string\">"
				+ UserInfo.getinstance().getUserEncodedName()
				+ "</TechnicianUserName><Password xsi:type=\"xsd:string\">"
				+ UserInfo.getinstance().getUserEncodedPassword()
				+ "</Password><GetAllData xsi:type=\"xsd:string\">"
				+ GetAllData
				+ "</GetAllData><GetEveryones xsi:type=\"xsd:string\">TRUE</GetEveryones><GetOnlyActive xsi:type=\"xsd:int\">"
				+ type2
				+ "</GetOnlyActive><GetStr xsi:type=\"xsd:string\">"
				+ downloadedStr
				+ "</GetStr><downloadedstr xsi:type=\"xsd:string\">"
				+ getStr
				+ "</downloadedstr><GetOne xsi:type=\"xsd:int\">0</GetOne></urn:NHGetAllAppointments></soapenv:Body></soapenv:Envelope>";

		Messages messages = userparser.userParser(connection.getInPutStream(serviceURL, parmas));

		connection.CloseConnection();
		// Only a successful reply with data reaches the delete, so a failed request leaves local
		// rows in place.
		if (!messages.isStatus()) {

		} else if (messages.getData() == null || messages.equals("")) {

		} else {

			String[] temp = null;
			String delimiter = "~";
			temp = Utils.split(messages.getData(), delimiter);
			if (temp != null) {
				int fullSize = 0;
				int count = 0;
				fullSize = temp.length / 11;
				// Seeded with -1 so the IN list is never empty. With apids 5 and 9 it becomes
				// "-1,5,9"; with no parsed records the delete removes every row whose apid is not
				// -1.
				String appointmentIds = new String("-1");
				while (count < temp.length) {
					try {
						appointmentIds = appointmentIds + ","
								+ String.valueOf(Integer.parseInt(temp[count]));
						// Jumps to the record's last field, so the count++ below lands on the next
						// apid. If the parse throws, only the count++ runs and the scan moves one
						// field.
						count = count + 10;
					} catch (Exception e) {
						System.out.println("Exception on Ticket service getting =====" + e);
					}
					count++;
				}

				// Call a method to delete all the other appointments from the
				// mobile database
				deleteMissingAppointments(appointmentIds);
			}
		}
		try {
			Thread.sleep(200);
		} catch (Exception e) {
			;
		}
	}

	/**
	 * Returns true when the delete ran and false if opening or deleting threw.
	 */
	public boolean deleteAllFromAppointment() {
		try {
			db.open();
			db.deleteAllFromTable("appointment");
			db.close();
			return true;
		} catch (Exception ex) {
			return false;
		} finally {
			db.close();
		}
	}

	/**
	 * appointmentIds is spliced into the SQL as it stands and must be a comma list of integers,
	 * like the one built by getAllDataFromServerForChecking.
	 */
	public boolean deleteMissingAppointments(String appointmentIds) {
		String[] params = new String[1];
		params[0] = "" + appointmentIds;

		String sql = "delete from appointment where apid not in ("+appointmentIds+")";

		try {
			db.open();
			db.executeUpdate(sql);
			db.close();
			return true;
		} catch (Exception ex) {
			return false;
		} finally {
			db.close();
		}

	}

	/**
	 * Binds 14 values in placeholder order, with apid last for the WHERE clause. Values are
	 * converted with "" +, so a null String field is stored as the text null.
	 */
	public boolean updateAppointmentByAPID(Appointment appointment) {
		String sql = "UPDATE appointment set apunum=?, apfaultid = ? ,apreminderstatus = ?, apalldayevent =?,apistask = ?,flag = ? , apsubject = ?, apstartdate = ?  , apenddate = ? , apnote = ? , apreminderdate = ? , aptempid = ?, localID = ? WHERE apid = ?";
		String[] params = new String[14];
		params[0] = "" + appointment.getApunum();
		params[1] = "" + appointment.getApfaultid();
		params[2] = "" + appointment.getApreminderstatus();
		params[3] = "" + appointment.getApalldayevent();
		params[4] = "" + appointment.getApistask();
		params[5] = "" + appointment.getFlag();
		params[6] = "" + appointment.getApsubject();
		params[7] = "" + appointment.getApstartdate();
		params[8] = "" + appointment.getApenddate();
		params[9] = "" + appointment.getApnote();
		params[10] = "" + appointment.getApreminderdate();
		params[11] = "" + appointment.getAptempid();
		params[12] = "" + appointment.getLocalID();
		params[13] = "" + appointment.getApid();
		return updateAppointmentsByQuery(sql, params);
	}

	/**
	 * The UPDATE goes through executeInsert. The result is true unless opening or executing
	 * throws.
	 */
	private boolean updateAppointmentsByQuery(String sql, String[] params) {
		try {
			db.open();
			db.executeInsert(sql, params);
			db.close();
			return true;
		} catch (Exception ex) {
			return false;
		} finally {
			db.close();
		}
	}

	/**
	 * True only when a row with this apid is read. A database error gives false, which sends the
	 * sync loop down the insert path.
	 */
	public boolean isAlreadyExist(Appointment appointment) {

		String sqlQueryStatement = "SELECT * FROM appointment where apid ="
				+ appointment.getApid();

		boolean mytickets = false;
		try {
			db.open();

			Cursor cursor = db.executeSelect(sqlQueryStatement);
			if (cursor.moveToFirst()) {
				mytickets = true;
			}

			cursor.close();
			db.close();
		} catch (Exception e) {
			
		} finally {
			db.close();
		}
		return mytickets;
	}

	/**
	 * where is appended after the table name as it stands, so it must be empty or a full clause
	 * such as "where apunum = 3". The result is 0 when no row is read or the query fails.
	 */
	public Integer getAppointmentCount(String where) {

		String sqlQueryStatement = "SELECT count(apid) FROM appointment " + where;

		Integer count = 0;
		try {
			db.open();

			Cursor cursor = db.executeSelect(sqlQueryStatement);
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}

			cursor.close();
			db.close();
		} catch (Exception e) {
			
		} finally {
			db.close();
		}
		return count;
	}

	@Override
	public void addToServer(Object object) {

	}

	/**
	 * True when the table has at least one row; false when it is empty or the query throws.
	 */
	@Override
	public boolean isAnyExist() {
		String sqlQueryStatement = "SELECT * FROM appointment";

		boolean isyes = false;
		try {
			db.open();

			Cursor cursor = db.executeSelect(sqlQueryStatement);
			if (cursor.moveToFirst()) {
				isyes = true;
			}

			cursor.close();
			db.close();
		} catch (Exception e) {
			
		} finally {
			db.close();
		}
		return isyes;
	}

	@Override
	public void updateDataToServer(Object object) {
		
	}

	/**
	 * Returns the localID of the row with this apid, or -1 when no row matches or the query fails.
	 */
	public Integer doesAppointmentExistLocally(Appointment appointment) {
		String sqlQueryStatement = "SELECT localID FROM appointment where apid="
				+ appointment.getApid();

		Integer exists = -1;
		try {
			db.open();

			Cursor cursor = db.executeSelect(sqlQueryStatement);
			if (cursor.moveToFirst()) {
				exists = cursor.getInt(0);
			}

			cursor.close();
			db.close();
		} catch (Exception e) {
			
		} finally {
			db.close();
		}
		return exists;
	}

	/**
	 * Writes 13 columns; localID is not listed, so a new row takes the table's default. Failures
	 * are printed and swallowed, so the sync loop carries on with the next record.
	 */
	public void addNewRecordInDB(Appointment appointment) {
		try {
			String[] cv = {
					"" + appointment.getApid(),
					"" + appointment.getApunum(), "" + appointment.getApfaultid(),
					"" + appointment.getApreminderstatus(),
					"" + appointment.getApalldayevent(),
					"" + appointment.getApistask(), "" + appointment.getFlag(),
					"" + appointment.getApsubject(),
					"" + appointment.getApstartdate(),
					"" + appointment.getApenddate(),
					"" + appointment.getApnote(),
					"" + appointment.getApreminderdate(),
					"" + appointment.getAptempid() };
			String sqlQueryStatement = "INSERT INTO appointment (apid , apunum, apfaultid  ,apreminderstatus , apalldayevent,apistask ,flag  , apsubject , apstartdate  , apenddate  , apnote  , apreminderdate , aptempid) values (?,?,?,?,?,?,?,?,?,?,?,?,?)";

			db.open();
			db.executeInsert(sqlQueryStatement, cv);
			db.close();
		} catch (Exception ex) {
			System.out.println(ex.toString());
		} finally {
			db.close();
		}
	}

	public void UpdateNewRecordInDB(FaultTicket ticket) {
	}

	/**
	 * localID is placed directly after localid= in the SQL, so it must be numeric text. The result
	 * is false on no match or on error.
	 */
	public boolean doesAppointmentExistByID(String localID) {
		String sqlQueryStatement = "SELECT * FROM appointment where localid=" + localID;

		Boolean exists = new Boolean(false);
		try {
			db.open();

			Cursor cursor = db.executeSelect(sqlQueryStatement);
			if (cursor.moveToFirst()) {
				exists = true;
			}

			cursor.close();
			db.close();
		} catch (Exception e) {
			
		} finally {
			db.close();
		}
		return exists;
	}

	/**
	 * Selects only rows whose flag column is 1.
	 */
	public List<Appointment> getAppointmentsToInsertToServer() {
		// datetime() adds the three dates in SQLite's "YYYY-MM-DD HH:MM:SS" form (NULL if the
		// stored text cannot be parsed) as columns 14 to 16. getAppointments reads these instead
		// of the raw date columns.
		String sqlQueryStatement = "SELECT *,"
				+ "datetime(apstartdate) as apstartdate2, "
				+ "datetime(apenddate) as apenddate2,"
				+ "datetime(apreminderdate) as apreminderdate2"
				+ " FROM appointment where flag = 1";
		return getAppointments(sqlQueryStatement);

	}

	/**
	 * Filters on apunum and orders by the stored start-date text, latest first.
	 */
	public List<Appointment> getMyAppointmentsByUnum(int unum) {
		String sqlQueryStatement = "SELECT *,"
				+ "datetime(apstartdate) as apstartdate2, "
				+ "datetime(apenddate) as apenddate2,"
				+ "datetime(apreminderdate) as apreminderdate2"
				+ " FROM appointment where apunum = " + unum +
				" order by apstartdate desc";
		return getAppointments(sqlQueryStatement);

	}

	public List<Appointment> getAppointments() {
		String sqlQueryStatement = "SELECT *,"
				+ "datetime(apstartdate) as apstartdate2, "
				+ "datetime(apenddate) as apenddate2,"
				+ "datetime(apreminderdate) as apreminderdate2"
				+ " FROM appointment order by apstartdate desc";
		return getAppointments(sqlQueryStatement);

	}

	/**
	 * Columns are read by position. Indexes 0 to 13 are assumed to be apid through localID in the
	 * setters' order, and the raw dates at 8, 9 and 11 are replaced by 14 to 16. Adding or
	 * reordering table columns shifts every index. On an error, the rows read so far are returned.
	 */
	private List<Appointment> getAppointments(String sqlQueryStatement) {
		List<Appointment> AppointmentList = new ArrayList<Appointment>();

		try {
			db.open();

			Cursor cursor = db.executeSelect(sqlQueryStatement);
			if (cursor.moveToFirst()) {
				do {
					Appointment app = new Appointment();

					app.setApid(cursor.getInt(0));
					app.setApunum(cursor.getInt(1));
					app.setApfaultid(cursor.getInt(2));
					app.setApreminderstatus(cursor.getInt(3));
					app.setApalldayevent(cursor.getInt(4));
					app.setApistask(cursor.getInt(5));
					app.setFlag(cursor.getInt(6));
					app.setApsubject(cursor.getString(7));
					app.setApstartdate(cursor.getString(14));
					app.setApenddate(cursor.getString(15));
					app.setApnote(cursor.getString(10));
					app.setApreminderdate(cursor.getString(16));
					app.setAptempid(cursor.getInt(12));
					app.setLocalID(cursor.getInt(13));

					AppointmentList.add(app);
				} while (cursor.moveToNext());
			}
			cursor.close();
			db.close();

		} catch (Exception e) {
			System.out.println("Appointment Servive execute Qury====" + e.toString());
		}
		finally {
			db.close();
		}
		return AppointmentList;
	}

	/**
	 * The calendar provider accepts new Calendars rows only from a sync adapter, so the URI
	 * carries CALLER_IS_SYNCADAPTER together with an account name and the local account type.
	 * These must match the account values in buildContentValues.
	 */
	private static Uri buildCalUri() {

	    return Calendars.CONTENT_URI
	            .buildUpon()
	            .appendQueryParameter(android.provider.CalendarContract.CALLER_IS_SYNCADAPTER,
									  "true")
	            .appendQueryParameter(Calendars.ACCOUNT_NAME,
									  "NetHelpDesk")
	            .appendQueryParameter(Calendars.ACCOUNT_TYPE,
									  CalendarContract.ACCOUNT_TYPE_LOCAL).build();
	}

	/**
	 * Repeats the account name and type from the URI, gives the owner access level, and sets
	 * VISIBLE and SYNC_EVENTS to 1 so the calendar is shown and syncs.
	 */
	private static ContentValues buildContentValues(Calendar cal) {

	    ContentValues value = new ContentValues();

	    value.put(Calendars.ACCOUNT_NAME,
				  "NetHelpDesk");
	    value.put(Calendars.ACCOUNT_TYPE,
				  CalendarContract.ACCOUNT_TYPE_LOCAL);
	    value.put(Calendars.NAME,
				  "priv");

	    value.put(Calendars.CALENDAR_DISPLAY_NAME,
				  "NetHelpDesk");
	    value.put(Calendars.CALENDAR_COLOR,
				  R.color.blue);
	    value.put(Calendars.CALENDAR_ACCESS_LEVEL,
				  Calendars.CAL_ACCESS_OWNER);
	    value.put(Calendars.OWNER_ACCOUNT,
				  "NetHelpDesk");
	    value.put(Calendars.VISIBLE,1);
	    value.put(Calendars.SYNC_EVENTS,1);
	    return value;
	}

	/**
	 * A null cal throws IllegalArgumentException before the resolver is touched. Nothing checks
	 * for an existing row, so each successful call inserts another calendar.
	 */
	public static void addCalendar(final Calendar cal,
					final ContentResolver cr) {

	    if (cal == null) {
	        throw new IllegalArgumentException();
	    } else {
	        final ContentValues value = buildContentValues(cal);

			cr.insert(buildCalUri(), value);
	    }

	}



}
