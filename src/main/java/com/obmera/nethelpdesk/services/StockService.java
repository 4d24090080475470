/*
 * Keeps a local stock table in step with a SOAP stock service. getAllDataFromServer pulls
 * tilde-separated records and upserts them by the (slid, sllocation) pair, while local changes
 * build up in sladjustedstock and go back through NHAdjustStock. A row is pending while
 * sladjustedstock is above zero; update() sends each pending row, and a successful reply resets
 * the column to 0. Row readers map columns by position, assuming the order slid, sllocation,
 * slqtyinstock, scdesc, sladjustedstock. Each database method opens and closes its own session, so
 * addNewRecordInDB runs deleteFromStock before opening its own.
 */
package com.obmera.nethelpdesk.services;

import android.database.Cursor;

import com.obmera.nethelpdesk.activities.Dashboard;
import com.obmera.nethelpdesk.model.Item;
import com.obmera.nethelpdesk.model.Messages;
import com.obmera.nethelpdesk.model.Stock;
import com.obmera.nethelpdesk.model.UserInfo;
import com.obmera.nethelpdesk.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class StockService implements DataServices {

	/**
	 * Optional progress target; when null, the download runs without progress messages.
	 */
	Dashboard dashobjec = null;
	Integer iidpos = 0;

	public StockService() {

	}

	/**
	 * Pass a Dashboard to get "loaded x/y" messages while getAllDataFromServer runs.
	 */
	public StockService(Dashboard dashObj) {
		this.dashobjec = dashObj;
	}

	@Override
	public void getAllDataFromServer(boolean getAll) {
		String url = UserInfo.getinstance().getServiceUrl() + "/NetHDwebserviceB.exe/soap/INetHDWebServiceB";

		// Builds an NHGetStock call whose GetAllData element is always TRUE, whatever getAll
		// holds; user values from UserInfo are joined into the XML as they are.
		String request = "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:NetHDWebServiceBIntf-INetHDwebserviceB\"><soapenv:Header/><soapenv:Body><urn:NHGetStock soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><key xsi:type=\"xsd:string\">NETHD_KEY_PLACEHOLDER</key>" +
				"<DBid xsi:type=\"xsd:string\">" + UserInfo.getinstance().getDeviceId() + "</DBid>" +
				"<TechnicianUserName xsi:type=\"xsd:string\">" + UserInfo.getinstance().getUserEncodedName() + "</TechnicianUserName>" +
				"<Password xsi:type=\"xsd:string\">" + UserInfo.getinstance().getUserEncodedPassword() + "</Password>" +
				"<GetAllData xsi:type=\"xsd:string\">TRUE</GetAllData></urn:NHGetStock></soapenv:Body></soapenv:Envelope>";

		Messages m = userparser.userParser(connection.getInPutStream(url, request));
		// The reply is fully parsed into m before the connection is closed, so nothing later reads
		// the stream.
		connection.CloseConnection();

		if (m.isStatus()) {
			// A null or empty payload leaves the local table unchanged.
			if (m.getData() == null || m.getData().equals("")) {
				// nothing to load
			} else {
				String inRecord[] = Utils.split(m.getData(), "~");

				if (inRecord != null) {
					// Used only for the progress text; for example, 8 fields give 2 records, and a
					// trailing partial record is left out by the integer division.
					int totalRecords = inRecord.length / 4;
					int counter = 0;
					// each record is four fields; the loop increment moves past the description field
					for (int i = 0; i < inRecord.length; i++) {
						Stock item = new Stock();
						int recStart = i;
						try {
							// A non-numeric field, or a trailing record with fewer than four
							// fields (which indexes past the array end), throws here and is
							// handled by the catch below.
							item.setSLID(Integer.parseInt(inRecord[i++]));
							item.setSLLocation(Integer.parseInt(inRecord[i++]));
							item.setSLQtyInStock(Integer.parseInt(inRecord[i++]));
							item.setSCDesc(inRecord[i]);

						} catch (Exception ex) {
							System.out.println("Exception on Item service getting =====" + ex);
							// Moves i to the record's last field so the loop's increment lands on
							// the next record; for example, a record starting at 4 that fails at
							// field 5 sets i to 7, and the loop continues at 8.
							i = recStart + 3;
							continue;
						}

						// Upsert by (slid, sllocation): new pairs are inserted, known ones are
						// overwritten through updateStock.
						if (!isAlreadyExist(item))
							addNewRecordInDB(item);
						else
							updateStock(item);

						// Counts only records that parsed, so the final message can read below the
						// total when records were skipped.
						counter++;
						String msg = "Total Stock Records loaded from server " + counter + "/" + totalRecords;
						if (dashobjec != null)
							dashobjec.setLoaderMessage(msg);
					}
				}
			}
		}

		try {
			// Adds a fixed 200 ms pause before returning; an interruption is swallowed.
			Thread.sleep(200);
		} catch (Exception e) {
		}
	}

	/**
	 * Pushes one pending adjustment through NHAdjustStock and, on success, clears its local
	 * sladjustedstock so the row leaves the pending set.
	 */
	private void updateToServer(Stock item) {
		String url = UserInfo.getinstance().getServiceUrl() + "/NetHDwebserviceB.exe/soap/INetHDWebServiceB";

		String request = "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:NetHDWebServiceBIntf-INetHDwebserviceB\"><soapenv:Header/><soapenv:Body><urn:NHAdjustStock soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">\n" +
				"<key xsi:type=\"xsd:string\">NETHD_KEY_PLACEHOLDER</key>" +
				"<DBid xsi:type=\"xsd:string\">" + UserInfo.getinstance().getDeviceId() + "</DBid>" +
				"<TechnicianUserName xsi:type=\"xsd:string\">" + UserInfo.getinstance().getUserEncodedName() + "</TechnicianUserName>" +
				"<Password xsi:type=\"xsd:string\">" + UserInfo.getinstance().getUserEncodedPassword() + "</Password>" +
				"<Value xsi:type=\"urn:TNetHDInsertAction\" xmlns:urn=\"urn:NetHDWebServiceBIntf\">\n" +
				"<slid xsi:type=\"xsd:int\">" + item.getSLID() + "</slid>\n" +
				"<sllocation xsi:type=\"xsd:int\">" + item.getSLLocation() + "</sllocation>\n" +
				"<sladjustedstock xsi:type=\"xsd:int\">" + item.getSLAdjustedStock() + "</sladjustedstock>\n" +
				"</Value>\n" +
				"</urn:NHAdjustStock></soapenv:Body></soapenv:Envelope>";

		Messages m = userparser.userParser(connection.getInPutStream(url, request));

		if (m.isStatus()) {
			// Success needs a positive id and a reply payload that parses to a positive integer; a
			// non-numeric payload throws NumberFormatException out of this method and out of
			// update().
			if (m.getId() > 0 && Integer.parseInt(m.getData()) > 0) {
				System.out.println("Successfully updated Stock Record on server");
				UpdateNewRecordInDB(item);
			}
		}


	}

	/**
	 * Returns true only if the delete ran without throwing; the finally block closes the session
	 * on both paths.
	 */
	public boolean deleteAllFromStock() {
		boolean isDeleted = false;
		try {
			db.open();
			db.deleteAllFromTable("stock");

			db.close();
			isDeleted = true;
		} catch (Exception ex) {
			return false;
		} finally {
			db.close();
		}
		return isDeleted;
	}

	/**
	 * Removes the single row keyed by item id and location; returns true even when no row matched.
	 */
	public boolean deleteFromStock(Integer iid, Integer idepartment) {
		boolean isDeleted = false;
		try {
			db.open();
			String whereClause = "slid = ? and sllocation=?";
			String[] whereArgs = new String[2];
			whereArgs[0] = "" + iid;
			whereArgs[1] = "" + idepartment;
			db.deleteWhere("stock", whereClause, whereArgs);
			db.close();
			isDeleted = true;
		} catch (Exception ex) {
			return false;
		} finally {
			db.close();
		}
		return isDeleted;
	}

	/**
	 * Overwrites quantity, description and adjusted stock with the item's values, so whatever
	 * sladjustedstock the item carries replaces any pending local adjustment.
	 */
	public boolean updateStock(Stock item) {
		String query = "UPDATE stock set slqtyinstock = ?, scdesc =?,sladjustedstock = ? WHERE slid = ? and sllocation = ?";
		String args[] = new String[5];
		args[0] = "" + item.getSLQtyInStock();
		args[1] = "" + item.getSCDesc();
		args[2] = "" + item.getSLAdjustedStock();
		args[3] = "" + item.getSLID();
		args[4] = "" + item.getSLLocation();

		return updateStockByQuery(query, args);
	}

	/**
	 * Applies deltas instead of absolute values: a row with qty 10 and adjusted 0, given an item
	 * with qty 3 and adjusted 3, becomes qty 7 and adjusted 3, which makes it pending for
	 * update().
	 */
	public boolean updateStockQtyByID(Stock item) {
		String query = "UPDATE stock set slqtyinstock = (slqtyinstock-  ?),sladjustedstock = (sladjustedstock +?) WHERE slid = ? and sllocation = ? ";
		String args[] = new String[4];
		args[0] = "" + item.getSLQtyInStock();
		args[1] = "" + item.getSLAdjustedStock();
		args[2] = "" + item.getSLID();
		args[3] = "" + item.getSLLocation();

		return updateStockByQuery(query, args);
	}

	/**
	 * Sends every row with sladjustedstock above zero, one request each; rows whose request fails
	 * stay pending.
	 */
	public void update() {
		List<Stock> items = getStockToInsertToServer();
		for (int i = 0; i < items.size(); i++) {
			Stock item = items.get(i);
			updateToServer(item);
		}
	}

	/**
	 * Runs an UPDATE with bound arguments through executeInsert; true means the statement ran, not
	 * that any row changed.
	 */
	private boolean updateStockByQuery(String query, String args[]) {
		boolean isUpdated = false;
		try {
			db.open();

			db.executeInsert(query, args);

			db.close();
			isUpdated = true;
		} catch (Exception ex) {
			return false;
		} finally {
			db.close();
		}
		return isUpdated;
	}

	/**
	 * Delete-then-insert keeps one row per (slid, sllocation); sladjustedstock is not in the
	 * column list, so the new row does not take the item's adjustment value. Errors are printed
	 * and not reported to the caller.
	 */
	public void addNewRecordInDB(Stock item) {
		try {
			deleteFromStock(item.getSLID(), item.getSLLocation());
			String dataToAdd[] = new String[4];
			dataToAdd[0] = "" + item.getSLID();
			dataToAdd[1] = "" + item.getSLLocation();
			dataToAdd[2] = "" + item.getSLQtyInStock();
			dataToAdd[3] = "" + item.getSCDesc();

			String query = "INSERT INTO stock (slid,sllocation,slqtyinstock,scdesc) values (?,?,?,?)";

			db.open();

			db.executeInsert(query, dataToAdd);
			db.close();
		} catch (Exception ex) {
			System.out.println(ex.toString());
		} finally {
			db.close();
		}
	}

	/**
	 * Resets only sladjustedstock to 0 for the pair, marking the adjustment as sent; quantity and
	 * description are untouched.
	 */
	public boolean UpdateNewRecordInDB(Stock item) {
		String query = "UPDATE stock set sladjustedstock = 0 WHERE slid =? and sllocation =?";
		String dataToAdd[] = new String[2];
		dataToAdd[0] = "" + item.getSLID();
		dataToAdd[1] = "" + item.getSLLocation();

		try {
			db.open();

			db.executeInsert(query, dataToAdd);
			db.close();

		} catch (Exception ex) {
			return false;
		} finally {
			db.close();
		}
		return true;
	}

	/**
	 * True when at least one row has the item's id and location; any failure reads as "does not
	 * exist".
	 */
	public boolean isAlreadyExist(Stock item) {
		String query = "SELECT * FROM stock where slid =" + item.getSLID() + " and sllocation =" + item.getSLLocation();

		boolean exist = false;

		try {
			db.open();
			Cursor cursor;
			cursor = db.executeSelect(query);
			if (cursor.moveToFirst()) {

				exist = true;
			}
			cursor.close();
			db.close();
		} catch (Exception ex) {

		} finally {
			db.close();
		}
		return exist;
	}

	@Override
	public boolean isAnyExist() {
		String query = "SELECT * FROM stock";
		boolean exist = false;
		try {
			db.open();
			Cursor cursor;
			cursor = db.executeSelect(query);
			if (cursor.moveToFirst()) {

				exist = true;
			}
			cursor.close();
			db.close();
		} catch (Exception ex) {

		} finally {
			db.close();
		}
		return exist;
	}

	public List<Stock> getStockToInsertToServer() {
		String query = "SELECT * FROM stock where sladjustedstock>0";

		List<Stock> items = getStock(query);
		return items;
	}

	/**
	 * Returns a blank Stock when no row matches; if several rows match, the last one read wins.
	 */
	public Stock getStockById(int iid, int idepartment) {
		Stock result = new Stock();

		String query = "SELECT * FROM stock where slid = " + iid + " and sllocation = " + idepartment;
		try {
			db.open();

			Cursor cursorPpl = db.executeSelect(query);

			if (cursorPpl.moveToFirst()) {

				do {
					result.setSLID(cursorPpl.getInt(0));
					result.setSLLocation(cursorPpl.getInt(1));
					result.setSLQtyInStock(cursorPpl.getInt(2));
					result.setSCDesc(cursorPpl.getString(3));
					result.setSLAdjustedStock(cursorPpl.getInt(4));
				} while (cursorPpl.moveToNext());
			}
			cursorPpl.close();
			db.close();
		} catch (Exception ex) {
			System.out.println("Stock Service execute Query====" + ex.toString());

		} finally {
			db.close();
		}
		return result;
	}

	/**
	 * Matches on slid only, so it returns the item's rows across all locations.
	 */
	public List<Stock> getItemsBySLid(int iid) {
		String query = "SELECT * FROM stock where SLid = " + iid;

		List<Stock> items = getStock(query);
		return items;
	}

	// doubles single quotes so the value stays inside its SQL string literal
	private static String escapeQuotes(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	public List<Stock> getStockByDesc(String idesc) {
		String query = "SELECT * FROM stock where scdesc = '" + escapeQuotes(idesc) + "'";

		List<Stock> items = getStock(query);
		return items;
	}

	/**
	 * Returns the slid of the first row with this description, 1 when none matches, and 0 when the
	 * query fails.
	 */
	public int getIDByDesc(String idesc) {
		String query = "SELECT slid FROM stock where scdesc = '" + escapeQuotes(idesc) + "'";

		Integer departmentId = 1;
		try {
			db.open();

			Cursor cursorPpl = db.executeSelect(query);

			if (cursorPpl.moveToFirst()) {

				departmentId = cursorPpl.getInt(0);
			}
			cursorPpl.close();
		} catch (Exception ex) {
			departmentId = 0;
		} finally {
			db.close();
		}
		return departmentId;
	}

	/**
	 * Same lookup as getIDByDesc, but returns sllocation: 1 for no match and 0 on failure.
	 */
	public int getLocationByDesc(String idesc) {
		String query = "SELECT sllocation FROM stock where scdesc = '" + escapeQuotes(idesc) + "'";

		Integer departmentId = 1;
		try {
			db.open();

			Cursor cursorPpl = db.executeSelect(query);

			if (cursorPpl.moveToFirst()) {

				departmentId = cursorPpl.getInt(0);
			}
			cursorPpl.close();
		} catch (Exception ex) {
			departmentId = 0;
		} finally {
			db.close();
		}
		return departmentId;
	}

	/**
	 * Filters by location, not by slid, and returns the first matching description, or an empty
	 * string when there is none or the query fails.
	 */
	public String getDescByID(Integer idepartment) {
		String query = "SELECT SCDesc FROM stock where SLLocation = " + idepartment;
		String departmentName = "";
		try {
			db.open();

			Cursor cursorPpl = db.executeSelect(query);

			if (cursorPpl.moveToFirst()) {
				departmentName = cursorPpl.getString(0);
			}
			cursorPpl.close();
		} catch (Exception ex) {

		} finally {
			db.close();
		}
		return departmentName;
	}

	public List<Stock> getStock() {
		String query = "SELECT * FROM stock";

		List<Stock> items = getStock(query);
		return items;
	}

	/**
	 * Groups by description, giving one row per distinct scdesc; the columns are listed explicitly
	 * to fit getStock's positional mapping.
	 */
	public List<Stock> getStockLocations() {
		String query = "SELECT slid,sllocation,slqtyinstock,scdesc,sladjustedstock FROM stock group by scdesc";

		List<Stock> items = getStock(query);
		return items;
	}

	/**
	 * Returns the distinct descriptions sorted by name; an empty table gives a zero-length array,
	 * and a failure gives the single entry "NA".
	 */
	public String[] getStockLocationsStringArray() {

		String[] stockLocationList;
		String query = "SELECT  scdesc FROM stock group by scdesc order by scdesc";
		try {
			db.open();
			Cursor cursor = db.executeSelect(query);
			// The array is sized from the cursor count before reading, so each slot is filled by
			// the loop that follows.
			stockLocationList = new String[cursor.getCount()];

			if (cursor.moveToFirst()) {
				for (int i = 0; i < cursor.getCount(); i++) {
					stockLocationList[i] = cursor.getString(0);
					cursor.moveToNext();
				}
			}
			cursor.close();
		} catch (Exception ex) {
			stockLocationList = new String[1];
			stockLocationList[0] = "NA";
		} finally {
			db.close();
		}

		return stockLocationList;

	}

	/**
	 * Shared row mapper for every list query here; any query passed in must return the five
	 * columns in the order read below. On failure it returns the rows collected so far, often an
	 * empty list.
	 */
	private List<Stock> getStock(String query) {
		List<Stock> items = new ArrayList<Stock>();
		try {
			db.open();

			Cursor cursorPpl = db.executeSelect(query);

			if (cursorPpl.moveToFirst()) {

				do {
					Stock item = new Stock();

					item.setSLID(cursorPpl.getInt(0));
					item.setSLLocation(cursorPpl.getInt(1));
					item.setSLQtyInStock(cursorPpl.getInt(2));
					item.setSCDesc(cursorPpl.getString(3));
					item.setSLAdjustedStock(cursorPpl.getInt(4));

					items.add(item);
				} while (cursorPpl.moveToNext());
			}
			cursorPpl.close();
			db.close();
		} catch (Exception ex) {
			System.out.println("Stock Service execute Query====" + ex.toString());

		} finally {
			db.close();
		}
		return items;
	}

	/**
	 * Reads from the item table, not stock: the row with the highest id, or a blank Item when the
	 * table is empty or the query fails.
	 */
	public Item getLastInsertedTicket() {
		String query = "SELECT * from item order by id desc limit 1";

		Item i = getLastInsertedStock(query);
		return i;
	}

	private Item getLastInsertedStock(String query) {
		Item currentItem = new Item();
		try {
			db.open();

			Cursor cursorPpl = db.executeSelect(query);

			if (cursorPpl.moveToFirst()) {

				do {
					Item item = new Item();

					// Positions 0 to 7 are assumed to be id, generic flag, note, three
					// descriptions, base price and cost price, in that order.
					item.setIid(cursorPpl.getInt(0));
					item.setIgeneric(cursorPpl.getInt(1));
					item.setInote(cursorPpl.getString(2));
					item.setIdesc(cursorPpl.getString(3));
					item.setIdesc2(cursorPpl.getString(4));
					item.setIdesc3(cursorPpl.getString(5));
					item.setIbaseprice(cursorPpl.getFloat(6));
					item.setIcostprice(cursorPpl.getFloat(7));

					currentItem = item;
				} while (cursorPpl.moveToNext());
			}
			cursorPpl.close();
			db.close();
		} catch (Exception ex) {
			System.out.println("Ticket Service execute Query====" + ex.toString());

		} finally {
			db.close();
		}
		return currentItem;
	}

	@Override
	public void addToServer(final Object item) {

	}

	/**
	 * Sends the same NHAdjustStock request as updateToServer, but its success test checks only
	 * status and a positive id and does not parse the reply payload.
	 */
	public void sendToServer(Stock item) {
		String url = UserInfo.getinstance().getServiceUrl() + "/NetHDwebserviceB.exe/soap/INetHDWebServiceB";

		String request = "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:NetHDWebServiceBIntf-INetHDwebserviceB\"><soapenv:Header/><soapenv:Body><urn:NHAdjustStock soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">\n" +
				"<key xsi:type=\"xsd:string\">NETHD_KEY_PLACEHOLDER</key>" +
				"<DBid xsi:type=\"xsd:string\">" + UserInfo.getinstance().getDeviceId() + "</DBid>" +
				"<TechnicianUserName xsi:type=\"xsd:string\">" + UserInfo.getinstance().getUserEncodedName() + "</TechnicianUserName>" +
				"<Password xsi:type=\"xsd:string\">" + UserInfo.getinstance().getUserEncodedPassword() + "</Password>" +
				"<Value xsi:type=\"urn:TNetHDInsertAction\" xmlns:urn=\"urn:NetHDWebServiceBIntf\">\n" +
				"<slid xsi:type=\"xsd:int\">" + item.getSLID() + "</slid>\n" +
				"<sllocation xsi:type=\"xsd:int\">" + item.getSLLocation() + "</sllocation>\n" +
				"<sladjustedstock xsi:type=\"xsd:int\">" + item.getSLAdjustedStock() + "</sladjustedstock>\n" +
				"</Value>\n" +
				"</urn:NHAdjustStock></soapenv:Body></soapenv:Envelope>";

		Messages m = userparser.userParser(connection.getInPutStream(url, request));

		// The row is replaced locally only when the server accepts the adjustment; otherwise the
		// adjustment stays pending for update().
		if (m.isStatus() && m.getId() > 0)
			addNewRecordInDB(item);
		else
			updateStock(item);

	}

	@Override
	public void updateDataToServer(Object object) {

	}

}
