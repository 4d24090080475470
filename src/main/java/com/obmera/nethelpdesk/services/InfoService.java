/*
 * Keeps the local info table in step with a SOAP web service and builds the field lists that asset
 * and site screens show from it. Each row in that table is keyed by kind, site, number and
 * sequence. The download methods post an envelope with the user's encoded credentials and split
 * the reply data on "~" into fixed-width records. They store each record through isAlreadyExist,
 * addNewRecordInDB and updateUnchangedInfo, so a local row with a positive flag is not
 * overwritten. update gathers flagged asset rows and sendToServer pushes each one, picking the
 * request shape from ss.getWebService() and setting the flag to 0 once the server accepts it. The
 * read methods open db, run one query, map cursor columns by position into Info objects, and close
 * db again in a finally block.
 */
package com.obmera.nethelpdesk.services;

import android.database.Cursor;

import com.obmera.nethelpdesk.activities.Dashboard;
import com.obmera.nethelpdesk.model.Asset;
import com.obmera.nethelpdesk.model.FaultItem;
import com.obmera.nethelpdesk.model.Info;
import com.obmera.nethelpdesk.model.Messages;
import com.obmera.nethelpdesk.model.UserInfo;
import com.obmera.nethelpdesk.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Holds an optional Dashboard for progress text and one SettingService that is read for sync
 * options and for the web service version that decides request shapes and row filtering.
 */
public class InfoService implements DataServices {

	 /**
	  * Stays null when the no-argument constructor is used, and getAllDataFromServer then skips
	  * its progress messages.
	  */
	 Dashboard dashboard = null;
 	/**
 	 * Shared by every method: it supplies the ticket sync settings, the missing and
 	 * already-downloaded ID lists, and the web service version number.
 	 */
 	SettingService ss = new SettingService();


    public InfoService() {
    }

	 /**
	  * Use this constructor when download progress should be written to the dashboard's loader
	  * message.
	  */
	 public InfoService(Dashboard dashboard) {
	        this.dashboard = dashboard;
	    }
	
	/**
	 * Downloads info rows in bulk and stores each one locally. When getAllTicketsData is 0, the
	 * request carries GetStr (keys missing locally) and downloadedstr (keys already present), each
	 * joined from a device-linked part and a site part, plus an active-only code. Otherwise both
	 * strings stay empty and GetOnlyActive stays "0".
	 */
	@Override
	public void getAllDataFromServer(boolean getAllData) {

		// Every request in this class posts to the user's service URL plus this fixed SOAP path.
		String soapUrl = UserInfo.getinstance().getServiceUrl()
				+ "/NetHDwebserviceB.exe/soap/INetHDWebServiceB";

		// The service expects this flag as the text TRUE or FALSE, not as a boolean.
		String allData = "FALSE";
		if (getAllData)
			allData = "TRUE";

		String sGetStr = "";
		String sDownloaded = "";
		String OnlyActive = "0";

		if (ss.getSetting().getAllTicketsData() == 0) {
			sDownloaded = ss.getNotMissingIDs2("isite", "inum", "info", "", "devicesite",
					"devicenumber")
					+ ","
					+ ss.getNotMissingIDs2("isite", "inum", "info", "", "0", "sitenumber");

			sGetStr = ss.getMissingIDs2("isite", "inum", "info", "", "0", "sitenumber")
					+ ","
					+ ss.getMissingIDs2("isite", "inum", "info", "", "devicesite",
							"devicenumber");

			// Maps the sync-my-tickets setting to the GetOnlyActive code: 1 becomes 3, 2 becomes
			// 2, and any other value becomes 1. The code is only sent this way when
			// getAllTicketsData is 0.
			if (ss.getSetting().getSyncMyTickets() == 1)
				OnlyActive = String.valueOf(3);
			else if (ss.getSetting().getSyncMyTickets() == 2)
				OnlyActive = String.valueOf(2);
			else
				OnlyActive = String.valueOf(1);

		}

		// The credentials come already encoded from UserInfo and are inserted into the envelope as
		// they are.
		String soapBody = "<soapenv:Envelope "
				+ "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" "
				+ "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" "
				+ "xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" "
				+ "xmlns:urn=\"urn:NetHDWebServiceBIntf-INetHDwebserviceB\">"
				+ "<soapenv:Header/>"
				+ "<soapenv:Body>"
				+ "<urn:NHGetInfo soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">"
				+ "<key xsi:type=\"xsd:string\">SERVICE_KEY_PLACEHOLDER</key>"
				+ "<DBid xsi:type=\"xsd:string\">"+UserInfo.getinstance().getDeviceId()+"</DBid>"
				+ "<TechnicianUserName xsi:type=\"xsd:string\">"
				+ UserInfo.getinstance().getUserEncodedName()
				+ "</TechnicianUserName>"
				+ "<Password xsi:type=\"xsd:string\">"
				+ UserInfo.getinstance().getUserEncodedPassword()
				+ "</Password>"
				+ "<GetAllData xsi:type=\"xsd:string\">"
				+ allData
				+ "</GetAllData>"
				+ "<GetOnlyActive xsi:type=\"xsd:int\">" + OnlyActive
				+ "</GetOnlyActive>"
				+ "<GetStr xsi:type=\"xsd:string\">" + sGetStr
				+ "</GetStr>"
				+ "<downloadedstr xsi:type=\"xsd:string\">" + sDownloaded
				+ "</downloadedstr>"
				+ "<GetOne xsi:type=\"xsd:int\">0</GetOne>"
				+ "</urn:NHGetInfo>"
				+ "</soapenv:Body>" + "</soapenv:Envelope>";

		// The reply is parsed first and the connection is closed straight after, before any db
		// work starts.
		Messages msgs = userparser.userParser(connection.getInPutStream(
				soapUrl, soapBody));

		connection.CloseConnection();

		Info p = null;
		int count =0;

		// The records are only read when the reply reports success and carries data; otherwise no
		// local row changes.
		if (msgs.isStatus() && msgs.getData() != null
				&& !msgs.equals("")) {
			String[] res = Utils.split(msgs.getData(), "~");

			if (res != null) {
				// Each record takes five tokens, so a reply of 20 tokens gives iTotal 4 for the
				// progress text.
				int iTotal= res.length/5;
				// Each record is kind~site~num~seq~data
				for (int i = 0; i < res.length; i++) {

					// The four i++ calls in the body plus the loop's own i++ move five tokens per
					// pass. For example, i=0 reads tokens 0 to 4 and the next pass starts at 5.
					p = new Info();
					// A number that fails to parse is only printed; the partly filled p still goes
					// on to the store step below.
					try {

						p.setIKind(res[i++]);
						p.setISite(Integer.parseInt(res[i++]));
						p.setINum(Integer.parseInt(res[i++]));
						p.setISeq(Integer.parseInt(res[i++]));
						p.setIData(res[i]);
					

					} catch (Exception e) {
						System.out
								.println("Exception on Asset/Site service getting ====="
										+ e);

					}
					// A new key is inserted with p's flag. An existing key is overwritten only
					// where its local flag is 0, so edits that have not been sent yet survive the
					// download.
					if (!isAlreadyExist(p))
						addNewRecordInDB(p);
					else
						updateUnchangedInfo(p);
					
					// Update loader message
					if(count > iTotal)
				  	{
				  		count = iTotal-1;
				  	}
				  	// count goes up once per record and the clamp above stops it passing iTotal,
				  	// so with 4 records the message runs from 1/4 to 4/4.
				  	count = count + 1;

				  	String  message = "Total Asset/Site Data (1/3) loaded from server "+count+"/"+iTotal;

					// Progress is only reported when the service was built with a Dashboard.
					if(dashboard!=null)
		        		dashboard.setLoaderMessage(message);


				}
			}

		}
		
		try {
			
			// A short pause after the download; an interruption is ignored.
			Thread.sleep(200);		
			
      }catch(Exception e) {
      	
      }

	}
	
	/**
	 * Fetches key asset info for the given did string, or for every asset from
	 * as.getAllAssetsDID() when devities is empty. The rows are stored locally and returned as a
	 * list of two Info objects per asset. A null devities throws at isEmpty.
	 */
	public List<Info> getKeyAssetDataFromServer(boolean getAllData, String devities) {

		String soapUrl = UserInfo.getinstance().getServiceUrl()
				+ "/NetHDwebserviceB.exe/soap/INetHDWebServiceB";

		List<Info> metaData = new ArrayList<Info>();
		
		AssetService as =  new AssetService();
		
		
		
		String dis = devities;
		
		if(devities.isEmpty()) {
			dis  = as.getAllAssetsDID();
		}	

		

		String soapBody = "<soapenv:Envelope "
				+ "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" "
				+ "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" "
				+ "xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" "
				+ "xmlns:urn=\"urn:NetHDWebServiceBIntf-INetHDwebserviceB\">"
				+ "<soapenv:Header/>"
				+ "<soapenv:Body>"
				+ "<urn:NHGetKeyAssetInfo soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">"
				+ "<key xsi:type=\"xsd:string\">SERVICE_KEY_PLACEHOLDER</key>"
				+ "<DBid xsi:type=\"xsd:string\">"+UserInfo.getinstance().getDeviceId()+"</DBid>"
				+ "<TechnicianUserName xsi:type=\"xsd:string\">"
				+ UserInfo.getinstance().getUserEncodedName()
				+ "</TechnicianUserName>"
				+ "<Password xsi:type=\"xsd:string\">"
				+ UserInfo.getinstance().getUserEncodedPassword()
				+ "</Password>"
				+ "<didString xsi:type=\"xsd:string\">"+dis+"</didString>"
				+ "</urn:NHGetKeyAssetInfo>"
				+ "</soapenv:Body>" + "</soapenv:Envelope>";

		Messages msgs = userparser.userParser(connection.getInPutStream(
				soapUrl, soapBody));

		connection.CloseConnection();

		Info p = null;
		
		int count =0;

		if (msgs.isStatus() && msgs.getData() != null
				&& !msgs.equals("")) {
			String[] res = Utils.split(msgs.getData(), "~");

			if (res != null) {
				// Six tokens per asset, so a reply of 12 tokens covers two assets and adds four
				// entries to metaData.
				int iTotal = res.length/6;  

				// Each record is site~num~seq~data~seq~data, two entries of the same asset
				for (int i = 0; i < res.length; i++) {
					
					// p carries the first entry and is then reused for the second; d holds a
					// separate copy of the first.
					p = new Info();
					Info d = new Info();
					
					try {
						  
						// The reply has no kind token, so both entries of every asset are stored
						// as kind "D".
						p.setIKind("D");
						p.setISite(Integer.parseInt(res[i++]));
						p.setINum(Integer.parseInt(res[i++]));
						p.setISeq(Integer.parseInt(res[i++]));
						// After this line i sits on the fifth token of the record, for example 4
						// when the record starts at 0, ready for the second seq.
						p.setIData(res[i++]);
						
					

					} catch (Exception e) {
						System.out
								.println("Exception on Asset/Site service getting ====="
										+ e);

					}
					if (!isAlreadyExist(p))
						addNewRecordInDB(p);
					else
						updateUnchangedInfo(p);
					
					// The copy is needed because p is changed for the second entry and added too;
					// without d, the list would hold the same object twice, both showing the
					// second values.
					d.setIKind("D");
					d.setISite(p.getISite());
					d.setINum(p.getINum());
					d.setISeq(p.getISeq());
					d.setIData(p.getIData());
					
					metaData.add(d);
					
					
					
					
					try {
						// The second entry keeps the first one's site and number and takes the
						// next seq and data tokens; the loop's i++ then moves on to the next
						// asset, for example from 5 to 6.
						p.setISeq(Integer.parseInt(res[i++])); 
						
						p.setIData(res[i]);						
					} catch (Exception e) {
						System.out
								.println("Exception on Asset/Site service getting ====="
										+ e);

					}
					
					
					
					
					if (!isAlreadyExist(p))
						addNewRecordInDB(p);
					else
						updateUnchangedInfo(p);
					
					// The list keeps reply order: the first entry of an asset, then its second.
					metaData.add(p);
					
					if(count > iTotal)
				  	{
				  		count = iTotal-1;
				  	}
				  

				}
			}

		}
		
		try {
			
			Thread.sleep(100);		
			
      }catch(Exception e) {
      	
      }
		
		// The list is empty when the reply fails or carries no data.
		return metaData;

	}
	
	/**
	 * Refreshes the rows for one site or device and returns true whenever the reply reports
	 * success, even when it carries no data. A site 0 call means a site record numbered by device,
	 * which is how getSiteInfo calls it.
	 */
	public Boolean getOneData(Integer site,Integer device)
	{
		String soapUrl = UserInfo.getinstance().getServiceUrl()
				+ "/NetHDwebserviceB.exe/soap/INetHDWebServiceB";
		
		Boolean success = false;

		String allData = "FALSE";
		
		String sGetStr = "";
		String sDownloaded = "";
		String OnlyActive = "0";
		
		// Pending flagged rows are pushed first. Rows that stay flagged after this keep their
		// local values, because the delete and the update below only touch rows with flag 0.
		update();

		

		String soapBody = "<soapenv:Envelope "
				+ "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" "
				+ "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" "
				+ "xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" "
				+ "xmlns:urn=\"urn:NetHDWebServiceBIntf-INetHDwebserviceB\">"
				+ "<soapenv:Header/>"
				+ "<soapenv:Body>"
				+ "<urn:NHGetInfo soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">"
				+ "<key xsi:type=\"xsd:string\">SERVICE_KEY_PLACEHOLDER</key>"
				+ "<DBid xsi:type=\"xsd:string\">"+UserInfo.getinstance().getDeviceId()+"</DBid>"
				+ "<TechnicianUserName xsi:type=\"xsd:string\">"
				+ UserInfo.getinstance().getUserEncodedName()
				+ "</TechnicianUserName>"
				+ "<Password xsi:type=\"xsd:string\">"
				+ UserInfo.getinstance().getUserEncodedPassword()
				+ "</Password>"
				+ "<GetAllData xsi:type=\"xsd:string\">"
				+ allData
				+ "</GetAllData>"
				+ "<GetOnlyActive xsi:type=\"xsd:int\">" + OnlyActive
				+ "</GetOnlyActive>"
				+ "<GetStr xsi:type=\"xsd:string\">" + sGetStr
				+ "</GetStr>"
				+ "<downloadedstr xsi:type=\"xsd:string\">" + sDownloaded
				+ "</downloadedstr>"
				+ "<GetOne_isite xsi:type=\"xsd:int\">"+site+"</GetOne_isite>"
				+ "<GetOne_inum xsi:type=\"xsd:int\">"+device+"</GetOne_inum>"
				+ "</urn:NHGetInfo>"
				+ "</soapenv:Body>" + "</soapenv:Envelope>";

		Messages msgs = userparser.userParser(connection.getInPutStream(
				soapUrl, soapBody));

		connection.CloseConnection();

		Info p = null;
		int count =0;
		
		// success follows the reply status alone, so a successful reply with no records still
		// returns true.
		if (msgs.isStatus()) {
			success = true;
			if(msgs.getData() != null && !msgs.equals("")) { 
			String[] res = Utils.split(msgs.getData(), "~");

			if (res != null) {

				int iTotal= res.length/5;
				// Before storing, this clears the unflagged rows of this key, so fields the server
				// no longer returns disappear locally. Kind "S" is used when site is 0, otherwise
				// "D".
				if(site==0) 
					deleteAllFromOneInfo(site,device,"S");
				else 
					deleteAllFromOneInfo(site,device,"D");
				
				// This uses the same five-token layout as getAllDataFromServer.
				for (int i = 0; i < res.length; i++) {

					p = new Info();
					try {

						p.setIKind(res[i++]);
						p.setISite(Integer.parseInt(res[i++]));
						p.setINum(Integer.parseInt(res[i++]));
						p.setISeq(Integer.parseInt(res[i++]));
						p.setIData(res[i]);
					

					} catch (Exception e) {
						System.out
								.println("Exception on Asset/Site service getting ====="
										+ e);

					}
					if (!isAlreadyExist(p))
						addNewRecordInDB(p);
					else
						updateUnchangedInfo(p);
					
					if(count > iTotal)
				  	{
				  		count = iTotal-1;
				  	}


				}
			}

		}
		}
		
		try {
			
			Thread.sleep(100);		
			
      }catch(Exception e) {
      	
      }
		
		return success;
	}

	/**
	 * Sends one row with NHUpdateInfo. When the reply is accepted, either by a positive id or by
	 * the "field updated" message, the local row's flag is set back to 0.
	 */
	private void updateToServer(Info p) {
		
		String soapUrl = UserInfo.getinstance().getServiceUrl()
				+ "/NetHDwebserviceB.exe/soap/INetHDWebServiceB";


		
		String soapBody = "<soapenv:Envelope "
				+ "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" "
				+ "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" "
				+ "xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" "
				+ "xmlns:urn=\"urn:NetHDWebServiceBIntf-INetHDwebserviceB\">"
				+ "<soapenv:Header/>"
				+ "<soapenv:Body>"
				+ "<urn:NHUpdateInfo soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">"
				+ "\n<key xsi:type=\"xsd:string\">SERVICE_KEY_PLACEHOLDER</key>"
				+ "<DBid xsi:type=\"xsd:string\">"+UserInfo.getinstance().getDeviceId()+"</DBid>"
				+ "<TechnicianUserName xsi:type=\"xsd:string\">"
				+ UserInfo.getinstance().getUserEncodedName()
				+ "</TechnicianUserName>"
				+ "<Password xsi:type=\"xsd:string\">"
				+ UserInfo.getinstance().getUserEncodedPassword()
				+ "</Password>"
				+ "<Value xsi:type=\"urn:TNetHDInsertAction\" xmlns:urn=\"urn:NetHDWebServiceBIntf\">"
				+"\n<ikind xsi:type=\"xsd:int\">"+p.getIKind()+"</ikind>"
				+"\n<isite xsi:type=\"xsd:int\">"+p.getISite()+"</isite>"
				+"\n<inum xsi:type=\"xsd:int\">"+p.getINum()+"</inum>"
				+"\n<iseq xsi:type=\"xsd:int\">"+p.getISeq()+"</iseq>"
				+"\n<idata xsi:type=\"xsd:double\">"+StringEscapeUtils.escapeXml(p.getIData() )+"</idata>"
				+"\n</Value>"
				+ "\n</urn:NHUpdateInfo>"
				+ "</soapenv:Body>" + "</soapenv:Envelope>";

		Messages msgs = userparser.userParser(connection.getInPutStream(
				soapUrl, soapBody));
		// Both tests are accepted: a successful reply with a positive id, or the "field updated"
		// message whatever the status.
		if ((msgs.isStatus() && msgs.getId() > 0) || msgs.getMessage().equalsIgnoreCase("field updated")) {
			System.out.println("Successfully updated Device/Site Data on server");
			p.setFlag(0);
			UpdateNewRecordInDB(p);
		}
		
	}

	/**
	 * Empties the whole info table and returns false only if an exception is thrown.
	 */
	public boolean deleteAllFromInfo() {
		try {
			db.open();
			db.deleteAllFromTable("info");
			db.close();
		} catch (Exception exe) {
			return false;
		} finally {
			db.close();
		}
		return true;
	}
	
	/**
	 * Removes the rows of one site, number and kind that have flag 0, so locally changed rows
	 * remain. It returns true unless an exception is thrown.
	 */
	public boolean deleteAllFromOneInfo(Integer site,Integer device,String kind) {
		boolean sucess = true; 
		try {
			db.open();
			db.deleteWhere("info", " isite=? and inum=? and ikind=? and flag=0 ", new String[] {"" + site,"" + device,"" + kind });
			db.close();
		} catch (Exception exe) {
			return false;
		} finally {
			db.close();
		}
		return sucess;
	}

	/**
	 * Overwrites idata and flag on the exact key, whatever the row's current flag.
	 */
	public boolean updateInfo(Info ticket) {
		String query = "UPDATE info set idata=?,flag = ? "
				+ "where ikind = ?  and isite=? and inum=? and iseq=? ";

		String[] fieldsArray = new String[]{"" +ticket.getIData(),"" +ticket.getFlag(),"" +ticket.getIKind(),
                "" +ticket.getISite(),"" +ticket.getINum(),"" +ticket.getISeq()};
		return updateInfoByQuery(query, fieldsArray);
	}

	/**
	 * Moves a row to a new key. The old key comes from site and dev and the new one from ticket.
	 * For example, ticket site 5 num 7 with site 3 and dev 2 turns row (kind,3,2,seq) into
	 * (kind,5,7,seq).
	 */
	public boolean updateInfoMoved(Info ticket,int site, int dev) {
		String query = "UPDATE info set idata=?,flag = ?,isite = ?,inum = ? "
				+ "where ikind = ?  and isite=? and inum=? and iseq=? ";

		String[] fieldsArray = new String[]{"" + ticket.getIData(),"" + ticket.getFlag(),"" + ticket.getISite(),  "" + ticket.getINum(),"" + ticket.getIKind(),
                "" + site,"" + dev ,"" + ticket.getISeq()};
		return updateInfoByQuery(query, fieldsArray);
	}
	
	/**
	 * The same as updateInfo but limited to rows with flag 0. The downloads use it so that unsent
	 * local edits are kept.
	 */
	public boolean updateUnchangedInfo(Info ticket) {
		String query = "UPDATE info set idata=?,flag = ? "
				+ "where ikind = ?  and isite=? and inum=? and iseq=? and flag=0 ";

		String[] fieldsArray = new String[]{"" +ticket.getIData(),"" +ticket.getFlag(),"" +ticket.getIKind(),
                "" +ticket.getISite(),"" +ticket.getINum(),"" +ticket.getISeq()};
		return updateInfoByQuery(query, fieldsArray);
	}
	
	/**
	 * true only means no exception was thrown, not that any row matched the WHERE clause.
	 */
	private boolean updateInfoByQuery(String query, String[] fieldsArray) {
		try {
			db.open();
			db.executeInsert(query, fieldsArray);
			db.close();
		} catch (Exception exe) {
			return false;
		} finally {
			db.close();
		}
		return true;
	}
	

	@Override
	public void addToServer(Object day) {

	}

	/**
	 * Uploads one row through sendToServer and returns its result.
	 */
	public boolean saveToServer(Info ticket) {
		return sendToServer(ticket);

	}

	/**
	 * Returns true when a row with the same kind, site, number and sequence is stored. On an
	 * exception it prints the error and returns false, so callers then insert.
	 */
	public boolean isAlreadyExist(Info info){
		String query = "";

		// Quotes are doubled so the kind stays inside its SQL literal
		String kind = info.getIKind() == null ? null : info.getIKind().replace("'", "''");
			// The numbers are concatenated directly. A null kind turns into the text null inside
			// the literal.
			query = "SELECT * FROM info where ikind ='" + kind + "' and isite=" + info.getISite()+" and inum="+info.getINum()+" and iseq="+info.getISeq();

		boolean flag = false;
		try {
			

			db.open();

			Cursor c = db.executeSelect(query);
			if (c.moveToFirst() != false) {
				flag = true;
                
			}
            c.close();
			db.close();
		} catch (Exception e) {
			System.out.println(e.toString());
		} finally {
			db.close();
		}
		return flag;
	}

	/**
	 * True as soon as the info table holds at least one row.
	 */
	@Override
	public boolean isAnyExist(){
		String query = "SELECT * FROM info";

		boolean flag = false;
		try {
			

			db.open();

			Cursor c = db.executeSelect(query);
			if (c.moveToFirst() != false) {
				flag = true;
			
			}
           c.close();
			db.close();
		} catch (Exception e) {
			System.out.println(e.toString());
		} finally {
			db.close();
		}
		return flag;
	}

	/**
	 * Inserts all six values as text in column order. Errors are printed and nothing is returned,
	 * so a failed insert goes unnoticed by callers.
	 */
	public void addNewRecordInDB(Info p) {

		try {

			String[] fieldsArray = new String[] { 
					
                    "" +p.getIKind(),  
                    "" +p.getISite(), 
                    "" +p.getINum(), 
                    "" +p.getISeq(),
                    "" +p.getIData(),
                    "" +p.getFlag()};

			String sql = "INSERT INTO info (ikind, isite, inum, iseq,idata,flag) values "
					+ "(?,?,?,?,?,?)";
			db.open();
			db.executeInsert(sql, fieldsArray);
			db.close();
		} catch (Exception e) {
			System.out.println(e.toString());
		} finally {
			db.close();
		}
	}
	
  /**
   * Sets the flag of the exact key back to 0 once the server has accepted that row.
   */
  private boolean UpdateNewRecordInDB(Info p) {

        String[] fieldsArray = new String[] { 
					
                    "" +p.getIKind(),  
                    "" +p.getISite(), 
                    "" +p.getINum(), 
                    "" +p.getISeq()};

			String sql = "UPDATE info set flag = 0 WHERE ikind =? and isite =? and inum =? and iseq =?";
		try {
			db.open();
			db.executeInsert(sql, fieldsArray);
			db.close();
		} catch (Exception e) {
			return false;
		} finally {
			db.close();
		}

		return true;
	}
  	/**
  	 * Pushes every flagged asset row to the server. When AssetService reports an unresolved type
  	 * change, the loop stops and update starts over. The restart re-reads the flagged rows, so
  	 * rows already accepted and cleared are not sent again.
  	 */
  	public void update() {
        Boolean ok = true;

		List<Info> fictvar = getAllInfoForUpdate();
		AssetService as = new AssetService();
		for (int i = 0; i < fictvar.size(); i++) {
			

           // Rows with DID 0 skip the type check; ok is still true for them, because a false value
           // breaks out of the loop.
           if(fictvar.get(i).getDID() > 0) 
        	   ok = as.checkAndResolveTypeChange(fictvar.get(i).getDID(), fictvar.get(i).getDType());
			
			if (!ok)
				break;

            // The result is ignored here; a row the server rejects stays flagged and is picked up
            // by the next update.
            sendToServer(fictvar.get(i));
		}

        
		if(!ok)
			update();
		
	}
  	
  	public List<Info> getAllInfoForUpdate() {
		// Only kind D rows that match an asset row are picked, so flagged site rows are not resent
		// here. info.* must stay six columns, because getInfoByQuery reads did and dtype from
		// positions 6 and 7.
		String query = "SELECT info.*,did,dtype from info join assets on inum = ddevnum and isite=dsite "
				+ " and  ikind = 'D'  where info.flag > 0";

       return getInfoByQuery(query);
	}
  	
  	/**
  	 * Lists the fields of one asset's type that have ymoveupdatetype 1 and ylevel above 0. isInfo
  	 * picks either the stored info value or the field's YMoveUpdateDefault. Fields with no info
  	 * row still appear through the left join.
  	 */
  	public List<Info> getDeviceFieldsForOneAsset(int device,int site,Boolean isInfo) {
	
		String query = " select xseq,yname,yvalidate, "+ (isInfo ? " idata " : " YMoveUpdateDefault ") +" as idata, info.flag,-999 as xsortseq ,ylookupid,yorder,ylevel  from typeinfo  inner join Field on xfieldnos=yseq" 
				+" and ykind='T'  join assets on dtype=xnum " 
		        + " left join info on inum = ddevnum and isite=dsite "
				+" and iseq=xseq and  ikind = 'D' "
				+" where Xkind = 'T' and dsite = "+site
				+" and ddevnum = "+device 
				+" and ylevel>0 and ymoveupdatetype=1 "
                +" order by xsortseq ";

      return getInfoWithFieldByQuery(query,device,site);
	}

	/**
	 * Lists the same kind of fields for every type used by an asset with inList set to 1. It
	 * passes -1 for device and site, so every row comes back as kind D with site and number -1.
	 */
	public List<Info>getDeviceFieldsForMyList() {
      String query = " select yseq as xseq,yname,yvalidate,YMoveUpdateDefault as idata, 0 as flag,-999 as xsortseq ,ylookupid,yorder,ylevel from  Field where  ykind='T' " 
			 +" and ymoveupdatetype=1 " 
	   + " and yseq in (select xfieldnos from typeinfo where xnum in (select dtype from assets where inList=1)) "
			 + " and ylevel>0 order by xsortseq ";

		return getInfoWithFieldByQuery(query,-1,-1);
	}
	
	/**
	 * Refreshes the asset from the server, then returns fixed rows with seq -6 to 0 (site, type,
	 * tag, priority, warranty dates and note) followed by the type's fields. Each part has eight
	 * columns, so every row gets level 2, and union drops exact duplicate rows.
	 */
	public List<Info> getDeviceInfo(int device, int site) {
		getOneData(site,device);
		String query = "SELECT -6 as xseq, 'Client/Site' as yname, '' as yvalidate, "
				+ "(select aareadec from area_customer_info where aarea = sarea)||'/'||sdesc as  idata, 0 as flag, "
				+ "-6 as xsortseq,0 as ylookupid, 0 as yorder "
				+ "from sites where ssitenum = "
				+ site
				+ " "
				+ "union "
				+ "SELECT -5 as xseq, 'Asset Type' as yname, '' as yvalidate, tdesc as idata, 0  as flag, "
				+ "-5 as xsortseq,0 as ylookupid, 0 as yorder "
				+ "from xtype where ttypenum = (select dtype from assets where dsite = "+site+" and ddevnum = "+device+") "
				+ "union "
				+ "select -4 as xseq, 'Asset Tag' as yname,  '' as yvalidate, dinvno as idata, 0 as flag, -4 as xsortseq,0 as ylookupid, 0 as yorder "
				+ "from assets where dsite = " + site + " and ddevnum = " + device
				+ " "
				+ "union "
				+ "select -3 as xseq, 'Priority' as yname, ''  as yvalidate, assetprioritydesc as idata, 0 as flag, -3 as xsortseq,0 as ylookupid, 0 as yorder "
				+ "from assets where dsite = " + site + " and ddevnum = " + device
				+ " "
				+ "union "
				+ "select -2 as xseq, 'Warranty Start Date'  as yname, 'D' as yvalidate, dwarrantystartdate as idata, 0 as flag, -2 as xsortseq,0 as ylookupid, 0 as yorder "
				+ "from assets where dsite = " + site + " and ddevnum = " + device
				+ " "
				+ "union "
				+ "select -1 as xseq, 'Warranty End Date' as  yname, 'D' as yvalidate, dwarrantyenddate as idata, 0 as flag, -1 as xsortseq,0 as ylookupid, 0 as yorder "
				+ "from assets where dsite = " + site + " and ddevnum = " + device
				+ " "
				+ "union 			"
				+ "select 0 as xseq, 'Note' as 			yname, '' as yvalidate, ifnull(dmemo,'') as idata, 0 as flag, 0 as xsortseq,0 as ylookupid, 0 as yorder "
				+ "from assets where dsite = " + site + " and ddevnum = " + device
				+ " "
				+ "union "
				+ "select xseq,yname,yvalidate,idata, info.flag,xsortseq ,ylookupid,yorder from typeinfo "
				+ "inner join Field on xfieldnos=yseq and ykind='T'  "
				+ "join assets on dtype=xnum "
				+ "left join info on inum = ddevnum and isite=dsite "
				+ "and iseq=xseq and  ikind = 'D' where Xkind = 'T' and dsite = "
				+ site + " and ddevnum = " + device + " order by xsortseq ";

		return getInfoWithFieldByQuery(query,device,site);
	}
	
	/**
	 * The same as getDeviceInfo but with a ninth ylevel column, 2 for the fixed rows, and only
	 * type fields with ylevel above 0.
	 */
	public List<Info> getDeviceInfoCheckPerm(int device, int site) {
		getOneData(site,device);
		String query = "SELECT -6 as xseq, 'Client/Site' as yname, '' as yvalidate, "
				+ "(select aareadec from area_customer_info where aarea = sarea)||'/'||sdesc as  idata, 0 as flag, "
				+ "-6 as xsortseq,0 as ylookupid, 0 as yorder,2 as ylevel "
				+ "from sites where ssitenum = "
				+ site
				+ " "
				+ "union "
				+ "SELECT -5 as xseq, 'Asset Type' as yname, '' as yvalidate, tdesc as idata, 0  as flag, "
				+ "-5 as xsortseq,0 as ylookupid, 0 as yorder,2 as ylevel "
				+ "from xtype where ttypenum = (select dtype from assets where dsite = "+site+" and ddevnum = "+device+") "
				+ "union "
				+ "select -4 as xseq, 'Asset Tag' as yname,  '' as yvalidate, dinvno as idata, 0 as flag, -4 as xsortseq,0 as ylookupid, 0 as yorder,2 as ylevel "
				+ "from assets where dsite = " + site + " and ddevnum = " + device
				+ " "
				+ "union "
				+ "select -3 as xseq, 'Priority' as yname, ''  as yvalidate, assetprioritydesc as idata, 0 as flag, -3 as xsortseq,0 as ylookupid, 0 as yorder,2 as ylevel "
				+ "from assets where dsite = " + site + " and ddevnum = " + device
				+ " "
				+ "union "
				+ "select -2 as xseq, 'Warranty Start Date'  as yname, 'D' as yvalidate, dwarrantystartdate as idata, 0 as flag, -2 as xsortseq,0 as ylookupid, 0 as yorder,2 as ylevel "
				+ "from assets where dsite = " + site + " and ddevnum = " + device
				+ " "
				+ "union "
				+ "select -1 as xseq, 'Warranty End Date' as  yname, 'D' as yvalidate, dwarrantyenddate as idata, 0 as flag, -1 as xsortseq,0 as ylookupid, 0 as yorder,2 as ylevel "
				+ "from assets where dsite = " + site + " and ddevnum = " + device
				+ " "
				+ " union "
				+ "				 select 0 as xseq, 'Note' as 			yname, '' as yvalidate, ifnull(dmemo,'') as idata, 0 as flag, 0 as xsortseq,0 as ylookupid, 0 as yorder,2 as ylevel "
				+ "from assets where dsite = " + site + " and ddevnum = " + device
				+ " "
				+ "union "
				+ "select xseq,yname,yvalidate,idata, info.flag,xsortseq ,ylookupid,yorder,ylevel from typeinfo "
				+ "inner join Field on xfieldnos=yseq and ykind='T' "
				+ "join assets on dtype=xnum "
				+ "left join info on inum = ddevnum and isite=dsite  and iseq=xseq and  ikind = 'D' where Xkind = 'T' and dsite = "
				+ site + " and ddevnum = " + device + " and ylevel>0 order by xsortseq ";

		return getInfoWithFieldByQuery(query,device,site);
	}
	
	/**
	 * Builds an empty form for a new asset of the given type. The type number is passed as the
	 * device, so rows come back as kind D with inum equal to the type. A type of 0 would mark them
	 * as site rows instead.
	 */
	public List<Info> getNewDeviceInfoFromType(int type, int site) {
		String query = "SELECT -6 as xseq, 'Client/Site' as yname, '' as yvalidate, "
				+ "(select aareadec from area_customer_info where aarea = sarea)||'/'||sdesc as  idata, 0 as flag, "
				+ "-6 as xsortseq,0 as ylookupid, 0 as yorder "
				+ "from sites where ssitenum = "
				+ site
				+ " "
				+ "union "
				+ "SELECT -5 as xseq, 'Asset Type' as yname, '' as yvalidate, tdesc as idata, 0  as flag, "
				+ "-5 as xsortseq,0 as ylookupid, 0 as yorder "
				+ "from xtype where ttypenum = "+type+" "
				+ "union "
				+ "select -4 as xseq, 'Asset Tag' as yname,  '' as yvalidate, '' as idata, 0 as flag, -4 as xsortseq,0 as ylookupid, 0 as yorder  "
				+ "union "
				+ "select -3 as xseq, 'Priority' as yname, ''  as yvalidate, '' as idata, 0 as flag, -3 as xsortseq,0 as ylookupid, 0 as yorder "
				+ "union "
				+ "select -2 as xseq, 'Warranty Start Date'  as yname, '' as yvalidate, '' as idata, 0 as flag, -2 as xsortseq,0 as ylookupid, 0 as yorder "
				+ "union "
				+ "select -1 as xseq, 'Warranty End Date' as  yname, '' as yvalidate, '' as idata, 0 as flag, -1 as xsortseq,0 as ylookupid, 0 as yorder  "
				+ "union			 "
				+ "select 0 as xseq, 'Note' as 			yname, '' as yvalidate, '' as idata, 0 as flag, 0 as xsortseq,0 as ylookupid, 0 as yorder "
				+ " "
				+ "  union "
				+ "select xseq,yname,yvalidate,'',     0,xsortseq,ylookupid,yorder from typeinfo "
				+ "inner join Field on xfieldnos=yseq  and ykind='T'   where Xkind = 'T' and xnum="
				+ type + "  order by xsortseq ";

		return getInfoWithFieldByQuery(query,type,site);
	}
	
	/**
	 * The same form as getNewDeviceInfoFromType, with the ylevel column added and only fields with
	 * ylevel above 0.
	 */
	public List<Info> getNewDeviceInfoFromTypeCheckPerm(int type, int site) {
		String query = "SELECT -6 as xseq, 'Client/Site' as yname, '' as yvalidate, "
				+ "(select aareadec from area_customer_info where aarea = sarea)||'/'||sdesc as  idata, 0 as flag, "
				+ "-6 as xsortseq,0 as ylookupid, 0 as yorder,2 as ylevel "
				+ "from sites where ssitenum = "
				+ site
				+ " "
				+ "union "
				+ "SELECT -5 as xseq, 'Asset Type' as yname, '' as yvalidate, tdesc as idata, 0  as flag, "
				+ "-5 as xsortseq,0 as ylookupid, 0 as yorder,2 as ylevel "
				+ "from xtype where ttypenum = "+type+" "
				+ "union "
				+ "select -4 as xseq, 'Asset Tag' as yname,  '' as yvalidate, '' as idata, 0 as flag, -4 as xsortseq,0 as ylookupid, 0 as yorder,2 as ylevel  "
				+ "union "
				+ "select -3 as xseq, 'Priority' as yname, ''  as yvalidate, '' as idata, 0 as flag, -3 as xsortseq,0 as ylookupid, 0 as yorder,2 as ylevel "
				+ "union "
				+ "select -2 as xseq, 'Warranty Start Date'  as yname, '' as yvalidate, '' as idata, 0 as flag, -2 as xsortseq,0 as ylookupid, 0 as yorder,2 as ylevel "
				+ "union "
				+ "select -1 as xseq, 'Warranty End Date' as  yname, '' as yvalidate, '' as idata, 0 as flag, -1 as xsortseq,0 as ylookupid, 0 as yorder,2 as ylevel  "
				+ "union			 "
				+ "select 0 as xseq, 'Note' as 			yname, '' as yvalidate, '' as idata, 0 as flag, 0 as xsortseq,0 as ylookupid, 0 as yorder,2 as ylevel "
				+ "  union "
				+ "select xseq,yname,yvalidate,'',     0,xsortseq,ylookupid,yorder,ylevel from typeinfo "
				+ "inner join Field on xfieldnos=yseq  and ykind='T'   where Xkind = 'T' and xnum="
				+ type + " and ylevel>0 order by xsortseq ";

		return getInfoWithFieldByQuery(query,type,site);
	}
	
	/**
	 * The same as getNewDeviceInfoFromType, except that the tag row starts with dInvNo and both
	 * warranty rows carry validation "D".
	 */
	public List<Info> getNewDeviceWithDInvNoInfoFromType(int type, int site,String dInvNo) {
		// Quotes are doubled so the tag stays inside its SQL literal
		String safeInvNo = dInvNo == null ? null : dInvNo.replace("'", "''");
		String query = "SELECT -6 as xseq, 'Client/Site' as yname, '' as yvalidate, "
				+ "(select aareadec from area_customer_info where aarea = sarea)||'/'||sdesc as  idata, 0 as flag, "
				+ "-6 as xsortseq,0 as ylookupid, 0 as yorder "
				+ "from sites where ssitenum = "
				+ site
				+ " "
				+ "union "
				+ "SELECT -5 as xseq, 'Asset Type' as yname, '' as yvalidate, tdesc as idata, 0  as flag, "
				+ "-5 as xsortseq,0 as ylookupid, 0 as yorder "
				+ "from xtype where ttypenum = "+type+" "
				+ "union "
				+ "select -4 as xseq, 'Asset Tag' as yname,  '' as yvalidate, '"+safeInvNo+"' as idata, 0 as flag, -4 as xsortseq,0 as ylookupid, 0 as yorder  "
				+ "union "
				+ "select -3 as xseq, 'Priority' as yname, ''  as yvalidate, '' as idata, 0 as flag, -3 as xsortseq ,0 as ylookupid, 0 as yorder "
				+ "union "
				+ "select -2 as xseq, 'Warranty Start Date'  as yname, 'D' as yvalidate, '' as idata, 0 as flag, -2 as xsortseq ,0 as ylookupid, 0 as yorder "
				+ "union "
				+ "select -1 as xseq, 'Warranty End Date' as  yname, 'D' as yvalidate, '' as idata, 0 as flag, -1 as xsortseq ,0 as ylookupid, 0 as yorder  "
				+ "union			 "
				+ "select 0 as xseq, 'Note' as 			yname, '' as yvalidate, '' as idata, 0 as flag, 0 as xsortseq,0 as ylookupid, 0 as yorder  "
				+ "union "
				+ "select xseq,yname,yvalidate,'',     0,xsortseq,ylookupid,yorder from typeinfo "
				+ "inner join Field on xfieldnos=yseq  and ykind='T'   where Xkind = 'T' and xnum="
				+ type + "  order by xsortseq ";

		return getInfoWithFieldByQuery(query,type,site);
	}
	
	/**
	 * The same as getNewDeviceWithDInvNoInfoFromType, with the ylevel column added and only fields
	 * with ylevel above 0.
	 */
	public List<Info> getNewDeviceWithDInvNoInfoFromTypeCheckPerm(int type, int site,String dInvNo) {
		// Quotes are doubled so the tag stays inside its SQL literal
		String safeInvNo = dInvNo == null ? null : dInvNo.replace("'", "''");
		String query = "SELECT -6 as xseq, 'Client/Site' as yname, '' as yvalidate, "
				+ "(select aareadec from area_customer_info where aarea = sarea)||'/'||sdesc as  idata, 0 as flag, "
				+ "-6 as xsortseq,0 as ylookupid, 0 as yorder,2 as ylevel "
				+ "from sites where ssitenum = "
				+ site
				+ " "
				+ "union "
				+ "SELECT -5 as xseq, 'Asset Type' as yname, '' as yvalidate, tdesc as idata, 0  as flag, "
				+ "-5 as xsortseq,0 as ylookupid, 0 as yorder,2 as ylevel "
				+ "from xtype where ttypenum = "+type+" "
				+ "union "
				+ "select -4 as xseq, 'Asset Tag' as yname,  '' as yvalidate, '"+safeInvNo+"' as idata, 0 as flag, -4 as xsortseq,0 as ylookupid, 0 as yorder,2 as ylevel  "
				+ "union "
				+ "select -3 as xseq, 'Priority' as yname, ''  as yvalidate, '' as idata, 0 as flag, -3 as xsortseq ,0 as ylookupid, 0 as yorder,2 as ylevel "
				+ "union "
				+ "select -2 as xseq, 'Warranty Start Date'  as yname, 'D' as yvalidate, '' as idata, 0 as flag, -2 as xsortseq ,0 as ylookupid, 0 as yorder,2 as ylevel "
				+ "union "
				+ "select -1 as xseq, 'Warranty End Date' as  yname, 'D' as yvalidate, '' as idata, 0 as flag, -1 as xsortseq ,0 as ylookupid, 0 as yorder,2 as ylevel "
				+ "union "
				+ "				 select 0 as xseq, 'Note' as 			yname, '' as yvalidate, '' as idata, 0 as flag, 0 as xsortseq,0 as ylookupid, 0 as yorder,2 as ylevel "
				+ "union "
				+ "select xseq,yname,yvalidate,'',     0,xsortseq,ylookupid,yorder,ylevel from typeinfo "
				+ "inner join Field on xfieldnos=yseq and ykind='T'    where Xkind = 'T' and xnum="
				+ type + " and ylevel>0  order by xsortseq ";

		return getInfoWithFieldByQuery(query,type,site);
	}
	
	/**
	 * Refreshes the site through getOneData(0, site), then returns customer, site name and site
	 * note rows (seq -3 to -1) followed by every site field, each with its stored value and flag
	 * from info. Device 0 makes the rows kind S with isite 0 and inum equal to site.
	 */
	public List<Info> getSiteInfo(int site) {

		getOneData(0,site);
		String query = "SELECT -3 as yseq, 'Customer Name' as yname, '' as yvalidate, (select aareadec from area_customer_info where aarea = sarea) as idata,  NULL as flag,0 as xsortseq,0 as ylookupid, -3 as yorder "
				+ "from sites where ssitenum = "
				+ site
				+ " "
				+ "union "
				+ "SELECT -2 as yseq, 'Site Name' as yname, '' as yvalidate, sdesc as idata, NULL as flag,0 as xsortseq,0 as ylookupid, -2 as yorder "
				+ "from sites   where ssitenum = " + site
				+ " "
				+ "union "
				+ "select -1 as yseq, 'Site Note' as yname, '' as yvalidate, smemo as idata, NULL as flag,0 as xsortseq,0 as ylookupid, -1 as yorder "
				+ "from sites where ssitenum = " + site
				+ " "
				+ "union "
				+ "SELECT yseq, yname, yvalidate, (select idata from info where iseq = yseq and ikind = 'S' and inum = "
				+ site
				+ ") as idata, (select flag from info where iseq = yseq and ikind = 'S' and inum = "
				+ site
				+ ") as flag,0 as xsortseq, ylookupid, yorder from field where ykind = 'S' order by yseq";

		return getInfoWithFieldByQuery(query,0, site);
	}

	/**
	 * Reads every row with this isite. Columns are mapped by position, so the table must keep the
	 * order kind, site, number, sequence, data, flag.
	 */
	public List<Info> getInfo(Integer iSite) {
		List<Info> desList = new ArrayList<Info>();
		Info timeRow = null;
		String query = "";
		query = "SELECT * FROM info WHERE isite = " + iSite;

		try {
			db.open();

			Cursor c = db.executeSelect(query);
			if (c.moveToFirst() != false) {

				do {
					timeRow = new Info();
				
				
					timeRow.setIKind(c.getString(0));
					timeRow.setISite(c.getInt(1));
					timeRow.setINum(c.getInt(2));
					timeRow.setISeq(c.getInt(3));
					timeRow.setIData(c.getString(4));
					timeRow.setFlag(c.getInt(5));
			       
					desList.add(timeRow);

				} while (c.moveToNext());
			}
			c.close();
			db.close();
		} catch (Exception e) {
			System.out.println("Info Service execute Query===="
					+ e.toString());
		} finally {
			db.close();
		}

		return desList;
	}
	
	/**
	 * Expects eight columns: the six info columns followed by did and dtype, as produced by
	 * getAllInfoForUpdate.
	 */
	public List<Info> getInfoByQuery(String query){
		List<Info> desList = new ArrayList<Info>();
		Info timeRow = null;

		try {
			db.open();

			Cursor c = db.executeSelect(query);
			if (c.moveToFirst() != false) {

				do {
					timeRow = new Info();

					timeRow.setIKind(c.getString(0));
					timeRow.setISite(c.getInt(1));
					timeRow.setINum(c.getInt(2));
					timeRow.setISeq(c.getInt(3));
					timeRow.setIData(c.getString(4));
					timeRow.setFlag(c.getInt(5));
					timeRow.setDID(c.getInt(6));
					timeRow.setDType(c.getInt(7));
				
					desList.add(timeRow);

				} while (c.moveToNext());
			}
			c.close();
			db.close();
		} catch (Exception e) {
			System.out.println("Info Service execute Query===="
					+ e.toString());
		} finally {
			db.close();
		}

		return desList;
		
	}
	
	/**
	 * Maps display queries with seq, name, validation, data, flag, sort seq, lookup id and order,
	 * plus an optional ninth level column. The loaded value is also kept as oldIData.
	 */
	public List<Info> getInfoWithFieldByQuery(String query,int device,int site) {
		List<Info> desList = new ArrayList<Info>();
		Info timeRow = null;

		try {
			db.open();

			Cursor c = db.executeSelect(query);
			if (c.moveToFirst() != false) {

				do {
					timeRow = new Info();

					timeRow.setISeq( c.getInt(0));
					timeRow.setYname(c.getString(1));
					timeRow.setYvalidate(c.getString(2));
					timeRow.setIData(c.getString(3));
					timeRow.setoldIData(timeRow.getIData());
					timeRow.setFlag(c.getInt(4));
					
					// device 0 means a site record
					if(device==0) {
						timeRow.setISite(0);
						timeRow.setINum(site);
						timeRow.setIKind("S");
					}
					else {
					
						timeRow.setINum(device);
						timeRow.setISite(site);
						timeRow.setIKind("D");
					}
					timeRow.setSortSeq(c.getInt(5));
					timeRow.setYLookupID(c.getInt(6));
					timeRow.setYOrder(c.getInt(7));
					// Queries without a level column give every row level 2.
					if (c.getColumnCount()>8)
						timeRow.setYLevel(c.getInt(8));
					else
						timeRow.setYLevel(2);

                    // Web services older than 4.55 do not support the asset note row
                    if(ss.getWebService() < 4.55 && timeRow.getYname().contains("Note") && timeRow.getISeq() == 0)
                        continue;

					// A continue above in this do-while still runs c.moveToNext(), so a skipped
					// row does not stall the loop.
					desList.add(timeRow);

				} while (c.moveToNext());
			}
			c.close();
			db.close();
		} catch (Exception e) {
			System.out.println("Info Service execute Query===="
					+ e.toString());
		} finally {
			db.close();
		}

		return desList;
	}
	
	/**
	 * Returns the fault_item with the highest id, or an empty FaultItem when the table has no
	 * rows.
	 */
	public FaultItem getLastInsertedFaultItem() {
		String query = "SELECT * from fault_item order by id desc limit 1";

		return getLastInsertedFaultItems(query);
	}

	/**
	 * Columns are read by position, 0 to 12. The loop writes into one object, so only the last row
	 * read would remain, and the limit keeps that to one.
	 */
	private FaultItem getLastInsertedFaultItems(String query) {

		FaultItem timeRow = new FaultItem();

		try {
			db.open();

			Cursor c = db.executeSelect(query);
			if (c.moveToFirst() != false) {
				do {
					timeRow.setFlid(c.getInt(0));
					timeRow.setFlitem(c.getInt(1));
					timeRow.setFlseq(c.getInt(2));
					timeRow.setFlorderqty(c.getInt(3));
					timeRow.setFlshippedqty(c.getInt(4));
					timeRow.setFlcostprice(c.getInt(5));
					timeRow.setFlsellingprice(c.getInt(6));
					timeRow.setFlnote(c.getString(7));
					timeRow.setFlnote2(c.getString(8));
					timeRow.setFldevice(c.getInt(9));
					timeRow.setFldevicesite(c.getInt(10));
					timeRow.setFlwarrantyreported(c.getInt(11));
					timeRow.setFlag(c.getInt(12));

				} while (c.moveToNext());
			}
			c.close();
			db.close();
		} catch (Exception e) {
			System.out.println("Ticket Item Service execute Query===="
					+ e.toString());
		} finally {
			db.close();
		}
		return timeRow;
	}
	/**
	 * Uploads one row, stores it locally with its new flag, and returns true only when the server
	 * answers "field updated". In demo mode the row is stored as sent but the method returns
	 * false.
	 */
	public boolean sendToServer(Info p)
	{
		boolean success = true;

		String soapUrl = UserInfo.getinstance().getServiceUrl()
				+ "/NetHDwebserviceB.exe/soap/INetHDWebServiceB";
        String soapBody;
         
		// Picks the request by version. Above 6.8, kind D rows go as NHUpdateInfo3 with DID; above
		// 6.7, rows go as NHUpdateInfo2 with YName; otherwise as NHUpdateInfo. For example, 7.0
		// with kind S and 6.75 with kind D both use NHUpdateInfo2.
		if (ss.getWebService()>6.8 && p.getIKind().contains("D")){
			if(p.getDID()==0){
				// If no asset matches this site and number, da is null and DID is sent as 0.
				Asset da = (new AssetService()).getAssetByDSiteDDevnunm(p.getISite(),p.getINum());
				if(da!=null)
					p.setDID(da.getDid());
			}
			

            soapBody = "<soapenv:Envelope "
	  					+ "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" "
	  					+ "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" "
	  					+ "xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" "
	  					+ "xmlns:urn=\"urn:NetHDWebServiceBIntf-INetHDwebserviceB\">"
	  					+ "<soapenv:Header/>"
	  					+ "<soapenv:Body>"
	  					+ "<urn:NHUpdateInfo3 soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">"
	  					
	  					+ "\n<key xsi:type=\"xsd:string\">SERVICE_KEY_PLACEHOLDER</key>"
	  					+ "\n<DBid xsi:type=\"xsd:string\"></DBid>"
	  					+ "\n<TechnicianUserName xsi:type=\"xsd:string\">"
	  					+ UserInfo.getinstance().getUserEncodedName()
	  					+ "</TechnicianUserName>"
	  					+ "\n<Password xsi:type=\"xsd:string\">"
	  					+ UserInfo.getinstance().getUserEncodedPassword()
	  					+ "</Password>"
	  					+ "\n<Value xsi:type=\"urn:TNetHDSurvey\" xmlns:urn=\"urn:NetHDWebServiceBIntf\">"
	  					+ "\n<Ikind xsi:type=\"xsd:string\">"+p.getIKind()+"</Ikind>"
	  					+ "\n<Isite xsi:type=\"xsd:int\">"+p.getISite()+"</Isite>"
	  					+ "\n<Inum xsi:type=\"xsd:int\">"+p.getINum()+"</Inum>"
	  					+ "\n<Iseq xsi:type=\"xsd:int\">"+p.getISeq()+"</Iseq>"
	  					+ "\n<Idata xsi:type=\"xsd:string\">"+StringEscapeUtils.escapeXml(p.getIData())+"</Idata>"
	  					+ "\n<YName xsi:type=\"xsd:string\">"+StringEscapeUtils.escapeXml(p.getYname())+"</YName>"
	  					+ "\n<DID xsi:type=\"xsd:int\">"+p.getDID()+"</DID>"
	  					+ "\n</Value>"
	  					+ "\n</urn:NHUpdateInfo3>"
	  					+ "\n</soapenv:Body>" + "</soapenv:Envelope>";
        }else {
         // Uploads send an empty DBid, while the download requests send the device id.
         soapBody =ss.getWebService()>6.7 ? "<soapenv:Envelope "
				+ "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" "
				+ "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" "
				+ "xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" "
				+ "xmlns:urn=\"urn:NetHDWebServiceBIntf-INetHDwebserviceB\">"
				+ "<soapenv:Header/>"
				+ "<soapenv:Body>"
				+ "<urn:NHUpdateInfo2 soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">"
				
				+ "\n<key xsi:type=\"xsd:string\">SERVICE_KEY_PLACEHOLDER</key>"
				+ "\n<DBid xsi:type=\"xsd:string\"></DBid>"
				+ "\n<TechnicianUserName xsi:type=\"xsd:string\">"
				+ UserInfo.getinstance().getUserEncodedName()
				+ "</TechnicianUserName>"
				+ "\n<Password xsi:type=\"xsd:string\">"
				+ UserInfo.getinstance().getUserEncodedPassword()
				+ "</Password>"
				+ "\n<Value xsi:type=\"urn:TNetHDSurvey\" xmlns:urn=\"urn:NetHDWebServiceBIntf\">"
				+ "\n<Ikind xsi:type=\"xsd:string\">"+p.getIKind()+"</Ikind>"
				+ "\n<Isite xsi:type=\"xsd:int\">"+p.getISite()+"</Isite>"
				+ "\n<Inum xsi:type=\"xsd:int\">"+p.getINum()+"</Inum>"
				+ "\n<Iseq xsi:type=\"xsd:int\">"+p.getISeq()+"</Iseq>"
				+ "\n<Idata xsi:type=\"xsd:string\">"+StringEscapeUtils.escapeXml(p.getIData())+"</Idata>"
				+ "\n<YName xsi:type=\"xsd:string\">"+StringEscapeUtils.escapeXml(p.getYname())+"</YName>"
				+ "\n</Value>"
				+ "\n</urn:NHUpdateInfo2>"
				+ "\n</soapenv:Body>" + "</soapenv:Envelope>":
		            "<soapenv:Envelope "
							+ "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" "
							+ "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" "
							+ "xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" "
							+ "xmlns:urn=\"urn:NetHDWebServiceBIntf-INetHDwebserviceB\">"
							+ "<soapenv:Header/>"
							+ "<soapenv:Body>"
							+ "<urn:NHUpdateInfo soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">"
							
							+ "\n<key xsi:type=\"xsd:string\">SERVICE_KEY_PLACEHOLDER</key>"
							+ "\n<DBid xsi:type=\"xsd:string\"></DBid>"
							+ "\n<TechnicianUserName xsi:type=\"xsd:string\">"
							+ UserInfo.getinstance().getUserEncodedName()
							+ "</TechnicianUserName>"
							+ "\n<Password xsi:type=\"xsd:string\">"
							+ UserInfo.getinstance().getUserEncodedPassword()
							+ "</Password>"
							+ "\n<Value xsi:type=\"urn:TNetHDSurvey\" xmlns:urn=\"urn:NetHDWebServiceBIntf\">"
							+ "\n<Ikind xsi:type=\"xsd:string\">"+p.getIKind()+"</Ikind>"
							+ "\n<Isite xsi:type=\"xsd:int\">"+p.getISite()+"</Isite>"
							+ "\n<Inum xsi:type=\"xsd:int\">"+p.getINum()+"</Inum>"
							+ "\n<Iseq xsi:type=\"xsd:int\">"+p.getISeq()+"</Iseq>"
							+ "\n<Idata xsi:type=\"xsd:string\">"+StringEscapeUtils.escapeXml(p.getIData())+"</Idata>"
							+ "\n</Value>"
							+ "\n</urn:NHUpdateInfo>"
							+ "\n</soapenv:Body>" + "</soapenv:Envelope>";
		}

		Messages msgs = userparser.userParser(connection.getInPutStream(
				soapUrl, soapBody));
		
		// Demo mode checks no reply: the row is saved with flag 0 as if sent, and false is
		// returned.
		if(UserInfo.getinstance().isDemo()) {
			p.setFlag(0);
			if (!isAlreadyExist(p))
				addNewRecordInDB(p);
			else
				updateInfo(p);
			success = false;
		}
		else if (msgs.getMessage().equalsIgnoreCase("field updated") ) {
			// The row is accepted, so it is saved with flag 0 and later downloads may overwrite it
			// again.
			p.setFlag(0);
			if (!isAlreadyExist(p))
				addNewRecordInDB(p);
			else
				updateInfo(p);
			success = true;
			
		}
		else
		{
			// Keep the record flagged so it is sent again later
			p.setFlag(1);
			// The row is inserted or updated with flag 1 either way, so update will send it again
			// later.
			if (!isAlreadyExist(p))
				addNewRecordInDB(p);
			else
				updateInfo(p);
			success = false;
		}
			
		
		return success;
	}

	@Override
	public void updateDataToServer(Object _user) {
	
		
	}
	
	
}
