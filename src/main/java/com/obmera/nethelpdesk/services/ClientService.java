/*
 * Keeps the local area_customer_info table in step with the help-desk SOAP service.
 * getAllDataFromServer posts an NHGetAllClients request, splits the tilde-separated reply into
 * three-field client records and inserts those whose Aarea is not yet stored, reporting progress
 * to an optional Dashboard. update() works the other way: rows with flag 1 are sent as NHAddClient
 * requests, and each one the server accepts gets the returned id as its Aarea and its flag
 * cleared. All database and network access goes through the connection, db and userparser shared
 * from DataServices, and each database method opens and closes db itself.
 */
package com.obmera.nethelpdesk.services;

import android.database.Cursor;
import android.text.TextUtils;

import com.obmera.nethelpdesk.activities.Dashboard;
import com.obmera.nethelpdesk.model.Client;
import com.obmera.nethelpdesk.model.Messages;
import com.obmera.nethelpdesk.model.UserInfo;
import com.obmera.nethelpdesk.util.Utils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ClientService implements DataServices{
	/**
	 * Optional progress target; it stays null with the no-argument constructor, and then loading
	 * messages are dropped.
	 */
	Dashboard dashboard = null;
	/**
	 * Supplies the sync settings read in getAllDataFromServer and the lists of known and missing
	 * Aarea values sent to the server.
	 */
	SettingService settingService = new SettingService();
	
	public ClientService(){
	}
	public ClientService(Dashboard dashboard){
		this.dashboard=dashboard;
	}
	
	@Override
	public void getAllDataFromServer(boolean getALlData) {
		// These stay empty and GetOnlyActive stays 0 unless the all-tickets setting is 0.
		String missedids="", downloadedstr="";
		String getOnlyActive="0";
		
		String url=UserInfo.getinstance().getServiceUrl() + "/NetHDwebserviceB.exe/soap/INetHDWebServiceB";
		String BooelanToStr = "FALSE";
		if(getALlData){
			BooelanToStr = "TRUE";
		}
		
		// With the all-tickets setting at 0, the request carries the Aarea lists already present
		// and missing locally, and GetOnlyActive comes from the sync-my-tickets setting: 1 sends
		// 3, 2 sends 2, anything else sends 1.
		if(settingService.getSetting().getAllTicketsData()==0){
			downloadedstr=settingService.getNotMissingIDs("aarea","area_customer_info","areaint","areaint");
			missedids=settingService.getMissingIDs("aarea","area_customer_info","areaint","areaint");
			if(settingService.getSetting().getSyncMyTickets()==1){
				getOnlyActive=String.valueOf(3);
			}else if(settingService.getSetting().getSyncMyTickets()==2){
				getOnlyActive=String.valueOf(2);
			}else{
				getOnlyActive=String.valueOf(1);
			}
		}
		
		String envolop = "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:NetHDWebServiceBIntf-INetHDwebserviceB\"><soapenv:Header/><soapenv:Body><urn:NHGetAllClients soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><key xsi:type=\"xsd:string\">NH4455</key><DBid xsi:type=\"xsd:string\">"+UserInfo.getinstance().getDeviceId()+"</DBid><TechnicianUserName xsi:type=\"xsd:string\">"+UserInfo.getinstance().getUserEncodedName()+"</TechnicianUserName><Password xsi:type=\"xsd:string\">"+UserInfo.getinstance().getUserEncodedPassword()+"</Password><GetAllData xsi:type=\"xsd:string\">"+BooelanToStr+"</GetAllData><GetOnlyActive xsi:type=\"xsd:int\">"+getOnlyActive+"</GetOnlyActive><GetStr xsi:type=\"xsd:string\">"+missedids+"</GetStr><downloadedstr xsi:type=\"xsd:string\">"+downloadedstr+"</downloadedstr><GetOne xsi:type=\"xsd:int\">0</GetOne></urn:NHGetAllClients></soapenv:Body></soapenv:Envelope>";
		
		InputStream content = connection.getInPutStream(url, envolop);
		
		Messages userList = userparser.userParser(content);
		connection.CloseConnection();
		int count=0;
		String [] newArry;
		// Only a status-true reply with data is split; otherwise nothing is stored and only the
		// pause below runs.
		if(userList.isStatus() && (userList.getData()!=null) && !userList.equals("")){
			newArry = Utils.split(userList.getData(), "~");
			if(newArry!=null){
				// total assumes three fields per record, e.g. 9 fields give total 3, and 10 fields
				// still give 3 with one field left over.
				int total = newArry.length/3;
				// The body moves i past the name field and leaves it on the memo, so the loop's
				// own i++ lands on the next record's Aarea: fields 0, 1 and 2 make one client and
				// the next starts at 3.
				for(int i=0 ; i < newArry.length ; i++){
					Client client = new Client();
					int recStart = i;
					// If parsing throws, the exception is printed and the client is skipped.
					try{
						// A non-numeric Aarea throws NumberFormatException and sends control to
						// the catch.
						client.setAarea(Integer.parseInt(newArry[i++]));
						client.setAareadec(newArry[i++]);
						client.setAmemo(newArry[i]);
					}catch (Exception e) {
						System.out.println("Exception on Client service getting ====="+e);
						// Set to the memo position so the loop's i++ resumes at recStart + 3, the
						// next record; a leftover partial record runs past the array end here and
						// is skipped the same way.
						i = recStart + 2;
						continue;
					}
					
					// Records whose Aarea is already stored are left as they are; only new ones
					// are inserted.
					if(!isAlreadyExist(client)){
						addNewRecordInDB(client);
					}
					// Holds count at total once it reaches it, so the message never shows more
					// than total/total, e.g. 3/3.
					if(count==total){
						count=total-1;
					}
					count++;
					String loadingText = "Total Clients loaded from server " + count + "/" + total;
					
					if(dashboard != null){
						dashboard.setLoaderMessage(loadingText);
					}
				}
			}
		}
		// Pauses 200 ms before returning; an interrupt or other exception here is ignored.
		try {
			Thread.sleep(200);
		} catch (Exception e) {
		}
	}
	
	
	/**
	 * Sends every row with flag 1; a row whose request is not accepted keeps its flag and is sent
	 * again by the next call.
	 */
	public void update(){
		List<Client> updatedAllclients = getUpdatedAllclients();
		for (int i = 0; i < updatedAllclients.size(); i++) {
			update(updatedAllclients.get(i));
		}
	}
	@Override
	public void addToServer(Object object) {
		
	}
	@Override
	public void updateDataToServer(Object object) {
		
	}
	
	// Escapes XML special characters in free text placed in the SOAP body.
	private static String escapeXml(String text) {
		return text == null ? null : TextUtils.htmlEncode(text);
	}
	
	/**
	 * On a reply with status true and an id above 0, the row keeps its local id but takes the
	 * server id as Aarea and flag 0; any other reply changes nothing locally.
	 */
	private void update(Client client){
		String url = UserInfo.getinstance().getServiceUrl() + "/NetHDwebserviceB.exe/soap/INetHDWebServiceB";
		
		String envlope = "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:NetHDWebServiceBIntf-INetHDwebserviceB\"><soapenv:Header/><soapenv:Body><urn:NHAddClient soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">\n" +
				"<key xsi:type=\"xsd:string\">NH4455</key><DBid xsi:type=\"xsd:string\">"+UserInfo.getinstance().getDeviceId()+"</DBid><TechnicianUserName xsi:type=\"xsd:string\">"+UserInfo.getinstance().getUserEncodedName()+"</TechnicianUserName><Password xsi:type=\"xsd:string\">"+UserInfo.getinstance().getUserEncodedPassword()+"</Password><Value xsi:type=\"urn:TNetHDInsertClient\" xmlns:urn=\"urn:NetHDWebServiceBIntf\">\n" +
				"<ClientName xsi:type=\"xsd:string\">"+escapeXml(client.getAareadec())+"</ClientName>\n" +
				"<clientNote xsi:type=\"xsd:string\">"+escapeXml(client.getAmemo())+"</clientNote>\n" +
				"</Value>\n" +
				"</urn:NHAddClient></soapenv:Body></soapenv:Envelope>";
		
		InputStream stream = connection.getInPutStream(url, envlope);
		
		Messages parseStream = userparser.userParser(stream);
		
		if(parseStream.isStatus() && parseStream.getId()>0){
			client.setFlag(0);
			client.setAarea((int)parseStream.getId());
			updateCustomerbyId(client);
		}
	}

	/**
	 * Returns false only if opening or clearing throws; db is closed in finally in both cases.
	 */
	public boolean deleteAllFromCustomer() {
		try{
			db.open();
			db.deleteAllFromTable("area_customer_info");
			db.close();
		}catch (Exception e) {
			return false;
		}finally{
			db.close();
		}
		return true;
	}

	/**
	 * Matches the row by local id rather than Aarea, so it still finds the row while Aarea is
	 * being replaced; s1 and s2 follow the order of the two placeholders.
	 */
	public boolean updateCustomerbyId(Client client) {

		String s1 = ""+client.getAarea();
		String s2 = ""+client.getId();
		
		String[] arg={
				s1,s2
		};

		try{
			db.open();
			String query ="UPDATE area_customer_info set  Aarea = ?, flag = 0 ";
			query +="WHERE id = ?";
			
			db.executeInsert(query,arg);
			db.close();

		}catch (Exception e) {
			return false;
		}finally{
			db.close();
		}		
		return true;

	}

	/**
	 * Errors are printed and swallowed, so callers cannot tell whether the insert happened; flag
	 * is stored as the client holds it.
	 */
	public void addNewRecordInDB(Client client) {

		try{
			String query ="INSERT INTO area_customer_info ";
			query +="(Aarea, Aareadec, Amemo, flag)";
			query +=" values (?,?,?, ?)";

			String s1 = ""+client.getAarea();
			String s2 = client.getAareadec();
			String s3 = client.getAmemo();
			String s4 = ""+client.getFlag();

			String[] arg={
					s1,s2,s3,s4 
			};

			db.open();
			db.executeInsert(query,arg);
			db.close();
		}catch (Exception e) {
			System.out.println(e.toString());
		}finally{
			db.close();
		}		
	}

	/**
	 * Checks by Aarea only; any database error makes it report false, which leads
	 * getAllDataFromServer to insert the client.
	 */
	public boolean isAlreadyExist(Client client) {
		boolean exist = false;
		String query ="SELECT * from area_customer_info where Aarea  ="+client.getAarea();

		try{
			db.open();
			Cursor c=db.executeSelect(query);

			if (c.moveToFirst()){
				exist =  true;

			}
			c.close();
			db.close();
		}catch (Exception e) {
		}finally{
			db.close();
		}
		return exist;
	}

	/**
	 * True as soon as the table has one row; errors give false.
	 */
	@Override
	public boolean isAnyExist() {
		boolean exist = false;
		String query ="SELECT * from area_customer_info";

		try{
			db.open();
			Cursor c=db.executeSelect(query);

			if(c.moveToNext()){
				exist =  true;
			}

			c.close();
			db.close();
		}catch (Exception e) {
			System.out.println("");
		} finally{
			db.close();
		}
		return exist;
	}

	public List<Client> getAllclients(){

		// COLLATE NOCASE sorts names without regard to letter case, e.g. apple before Banana.
		String query ="SELECT * FROM area_customer_info order by Aareadec COLLATE NOCASE";
		return getClients(query);
		
	}
	public List<Client> getUpdatedAllclients(){
		
		// flag 1 marks rows that update() still has to send.
		String query ="SELECT * FROM area_customer_info WHERE flag=1";
		return getClients(query);
	}

	/**
	 * Reads columns by position (0 id, 1 Aarea, 2 Aareadec, 3 Amemo, 4 flag); with several
	 * matching rows the last one wins, and with none or on error an empty Client comes back.
	 */
	public Client getSingalClient(String query){
		Client client = new Client();
		Cursor c = null;
		try{
			db.open();

			c=db.executeSelect(query);

			if (c.moveToFirst()){    
				do    
				{  
					client.setId(c.getInt(0));
					client.setAarea(c.getInt(1));
					client.setAareadec(c.getString(2));
					client.setAmemo(c.getString(3));
					client.setFlag(c.getInt(4));

				} while(c.moveToNext());
			} 
			c.close();

		}catch (Exception e) {
		}finally{
			// Closes the cursor when an exception skipped the close inside the try.
			if (c != null && !c.isClosed()) {
				c.close();
			}
			db.close();
		}
		return client; 
	}

	public Client getClientById(int id){

		String query ="SELECT * FROM area_customer_info Where id = "+id;
		return getClientByQuery(query);
	}

	public Client getClientByAarea(int Aarea){

		String query ="SELECT * FROM area_customer_info Where aarea = "+Aarea;
		return getClientByQuery(query);
	}


	public Client getLastClient(){

		// Picks the row with the highest local id.
		String query ="SELECT * from area_customer_info order by id desc limit 1";
		return getClientByQuery(query);
	}

	/**
	 * Same column mapping and last-row-wins rule as getSingalClient; no match or an error gives an
	 * empty Client.
	 */
	private Client getClientByQuery(String query){
		Client client = new Client();
		try{
			db.open();

			Cursor c=db.executeSelect(query);

			if (c.moveToFirst()){    
				do    
				{  
					client.setId(c.getInt(0));
					client.setAarea(c.getInt(1));
					client.setAareadec(c.getString(2));
					client.setAmemo(c.getString(3));
					client.setFlag(c.getInt(4));

				} while(c.moveToNext());
			}    

			c.close();
			db.close();
		}catch (Exception e) {
		}finally{
			db.close();
		}

		return client;
	}

	/**
	 * Builds a fresh Client for each row; on an error the rows read so far are returned.
	 */
	public List<Client> getClients(String query){

		List<Client> clients = new ArrayList<Client>();
		Client client;

		try{
			db.open();

			Cursor c=db.executeSelect(query);

			if (c.moveToFirst()){    
				do    
				{ 
					client = new Client();
					client.setId(c.getInt(0));
					client.setAarea(c.getInt(1));
					client.setAareadec(c.getString(2));
					client.setAmemo(c.getString(3));
					client.setFlag(c.getInt(4));

					clients.add(client);
				} while(c.moveToNext());
			}    

			c.close();
			db.close();
		}catch (Exception e) {
		}finally{
			db.close();
		}

		return clients;
	}

}
