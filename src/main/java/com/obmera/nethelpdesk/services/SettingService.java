/*
 * Keeps the single-row local setting table and the UserInfo singleton in step with the server, and
 * serves setting values to the rest of the app. getAllDataFromServer posts a SOAP request built
 * from UserInfo credentials and splits the returned data on "~". It then writes each field, by
 * position, to the table through the saveSettings* helpers and, for most fields, into UserInfo.
 * The getters read UserInfo first and treat a marker such as -1, an empty string or 0.0 as unset.
 * In that case they fall back to getIntSetting or getStringSetting and cache the result back in
 * memory. Every table access opens db before its query and closes it in a finally block; other
 * methods build comma-separated ID lists from faults_tickets that end in a -1 entry, so a list is
 * never empty.
 */
package com.obmera.nethelpdesk.services;

import android.database.Cursor;

import com.bugsnag.android.Bugsnag;
import com.bugsnag.android.Callback;
import com.bugsnag.android.Report;
import com.obmera.nethelpdesk.activities.SplashScreen;
import com.obmera.nethelpdesk.model.Messages;
import com.obmera.nethelpdesk.model.Setting;
import com.obmera.nethelpdesk.model.Status;
import com.obmera.nethelpdesk.model.UserInfo;
import com.obmera.nethelpdesk.util.Utils;

import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SettingService implements DataServices
{

	/**
	 * Pulls every setting from the server and stores it locally and in UserInfo; nothing is
	 * returned, and a false status or a null data payload leaves both stores untouched.
	 */
	@Override
	public void getAllDataFromServer(boolean getAll)
	{
		// The SOAP endpoint path is appended to the base service URL held by UserInfo;
		// checkConnection builds the same address.
		String serviceUrl = UserInfo.getinstance().getServiceUrl()+"/NetHDwebserviceB.exe/soap/INetHDWebServiceB";
		// GetAllData goes into the envelope as the literal text TRUE or FALSE, not as a boolean.
		String GetAllData = "FALSE";

		if(getAll)
			GetAllData = "TRUE";

		// Values are concatenated straight into the XML, which is why the name and password are
		// taken from the encoded getters of UserInfo.
		String requestBody = "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:NetHDWebServiceBIntf-INetHDwebserviceB\"><soapenv:Header/><soapenv:Body><urn:NHGetAllSettings soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><key xsi:type=\"xsd:string\">NH4455</key><DBid xsi:type=\"xsd:string\">"+UserInfo.getinstance().getDeviceId()+"</DBid><TechnicianUserName xsi:type=\"xsd:string\">"+UserInfo.getinstance().getUserEncodedName()+"</TechnicianUserName><Password xsi:type=\"xsd:string\">"+UserInfo.getinstance().getUserEncodedPassword()+"</Password><GetAllData xsi:type=\"xsd:string\">"+GetAllData+"</GetAllData></urn:NHGetAllSettings></soapenv:Body></soapenv:Envelope>";


		InputStream instream = connection.getInPutStream(serviceUrl, requestBody);
		Messages msg = userparser.userParser(instream);

		// With a false status the method ends here and nothing is saved.
		if(msg.isStatus())
		{
			if(msg.getData()!=null && msg.equals("")!=true)
			{
				// Fields are read purely by position from the split result; for example
				// "5~x~x~1~0" gives data[0]=5 for preferences, data[3]=1 and data[4]=0. Indexes 1,
				// 2 and 7 are never read.
				String[]  data = Utils.split(msg.getData(), "~");

				// An empty version is skipped. A non-numeric one is saved as text first, and then
				// Double.valueOf throws out of this method, so none of the fields below get
				// stored.
				if(!"".equals(msg.getVersion())){
					saveSettingsString(msg.getVersion(), "WebServiceVersion");
					//save memory settings for ws version
					UserInfo.getinstance().setwebServiceFallback(Double.valueOf(msg.getVersion()));
				}

				if(data != null)
				{
					try
					{
						// data[0] goes to SharedPreferences under "setting" rather than to the
						// table; commit writes synchronously before the method continues.
						SplashScreen.prefs.edit().putInt("setting",Integer.parseInt(data[0])).commit();

					}catch (Exception e) {
						System.out.println("Exception on Setting servic getting ====="+e);
					}

					try {
						// Any non-zero integer counts as true, so "2" is stored as 1. For indexes
						// 3 to 6, a missing or unparsable value is only printed and leaves the
						// column as it was. From index 8 on, the catch blocks write a default
						// instead.
						saveSettingsBool(Integer.parseInt(data[3]) == 0 ? false : true, "RCanViewUnassigned");
					} catch (Exception e) {
						System.out.println("Exception on Setting servic getting ====="+e);
					}

					try {
						// The table gets a 0/1 flag while UserInfo gets the raw parsed integer, so
						// a value of 2 ends up as 1 in the table but 2 in memory.
						saveSettingsBool(Integer.parseInt(data[4]) == 0 ? false : true, "RCanAddAssets");
						//save memory settings
						UserInfo.getinstance().setRCanAddAsset(Integer.parseInt(data[4]));						
					}catch (Exception e) {
						System.out.println("Exception on Setting servic getting ====="+e);
					}

					try
					{
						saveSettingsBool(Integer.parseInt(data[5]) == 0 ? false : true, "RCanEditAssets");
						//save memory settings
						UserInfo.getinstance().setRCanEditAsset(Integer.parseInt(data[5]));						
					}catch (Exception e) {
						System.out.println("Exception on Setting servic getting ====="+e);
					}

					try
					{
						saveSettingsBool(Integer.parseInt(data[6]) == 0 ? false : true, "RCanEditSites");
					}catch (Exception e) {
						System.out.println("Exception on Setting servic getting ====="+e);
					}

					//new Terminoly Settings
					try
					{
						// Labels from data[8] to data[13] are stored as given. If the array is too
						// short, the catch writes an English default such as "Ticket" to the table
						// only and leaves the UserInfo value as it was.
						saveSettingsString(data[8], "requeststring");
						//save memory settings
						UserInfo.getinstance().setticketString(data[8]);						
					}catch (Exception e) {
						saveSettingsString("Ticket", "requeststring");
						System.out.println("Exception on Setting servic getting ====="+e);
					}

					try
					{
						saveSettingsString(data[9], "requestsstring");
						//save memory settings
						UserInfo.getinstance().setticketsString(data[9]);						
					}catch (Exception e) {
						saveSettingsString("Tickets", "requestsstring");
						System.out.println("Exception on Setting servic getting ====="+e);
					}

					try
					{
						saveSettingsString(data[10], "techString");
						//save memory settings
						UserInfo.getinstance().settechString(data[10]);						
					}catch (Exception e) {
						saveSettingsString("Technician", "techString");
						System.out.println("Exception on Setting servic getting ====="+e);
					}

					try
					{
						saveSettingsString(data[11], "techsString");
						//save memory settings
						UserInfo.getinstance().settechsString(data[11]);						
					}catch (Exception e) {
						saveSettingsString("Technicians", "techsString");
						System.out.println("Exception on Setting servic getting ====="+e);
					}

					try
					{
						saveSettingsString(data[12], "assetString");
						//save memory settings
						UserInfo.getinstance().setassetString(data[12]);						
					}catch (Exception e) {
						saveSettingsString("Asset", "assetString");
						System.out.println("Exception on Setting servic getting ====="+e);
					}

					try
					{
						saveSettingsString(data[13], "assetsString");
						//save memory settings
						UserInfo.getinstance().setassetsString(data[13]);						
					}catch (Exception e) {
						saveSettingsString("Assets", "assetsString");
						System.out.println("Exception on Setting servic getting ====="+e);
					}

					//rules about view
					try{
						// A missing or unparsable hide flag resets the table column to false (0),
						// while the memory copy keeps its previous value.
						saveSettingsBool(Integer.parseInt(data[14]) == 0 ? false : true, "hiderequests");
						//save memory settings
						UserInfo.getinstance().sethideRequests(Integer.parseInt(data[14]));
					}catch (Exception e) {
						saveSettingsBool(false, "hiderequests");
						System.out.println("Exception on Setting servic getting ====="+e);
					}

					try{
						saveSettingsBool(Integer.parseInt(data[15]) == 0 ? false : true, "hideassets");
						//save memory settings
						UserInfo.getinstance().sethideAssets(Integer.parseInt(data[15]));						
					}catch (Exception e) {
						saveSettingsBool(false, "hideassets");
						System.out.println("Exception on Setting servic getting ====="+e);
					}

					//asset attachments level
					try{
						// Asset permission levels in data[16] to data[19] are saved as plain
						// integers in both stores; on failure the table gets 0.
						saveSettingsInt(Integer.parseInt(data[16]), "assetAttachmentLevel");
						//save memory settings
						UserInfo.getinstance().setassAttLevel(Integer.parseInt(data[16]));
					}catch (Exception e) {
						saveSettingsInt(0,"assetAttachmentLevel");
						System.out.println("Exception on Setting servic getting ====="+e);
					}

					try{
						saveSettingsInt(Integer.parseInt(data[17]), "assetPhotoLevel");
						//save memory settings
						UserInfo.getinstance().setassPhotoLevel(Integer.parseInt(data[17]));
					}catch (Exception e) {
						saveSettingsInt(0,"assetPhotoLevel");
						System.out.println("Exception on Setting servic getting ====="+e);
					}

					try{
						saveSettingsInt(Integer.parseInt(data[18]), "assetNoteLevel");
						//save memory settings
						UserInfo.getinstance().setassNoteLevel(Integer.parseInt(data[18]));
					}catch (Exception e) {
						saveSettingsInt(0,"assetNoteLevel");
						System.out.println("Exception on Setting servic getting ====="+e);
					}

					try{
						saveSettingsInt(Integer.parseInt(data[19]), "assetTagLevel");
						//save memory settings
						UserInfo.getinstance().setassTagLevel(Integer.parseInt(data[19]));
					}catch (Exception e) {
						saveSettingsInt(0,"assetTagLevel");
						System.out.println("Exception on Setting servic getting ====="+e);
					}

					//set DateFromat
					try{
						// dateFormat is only written to the table. On failure the int helper
						// writes 0, which reaches the column as the text "0" because every helper
						// binds its value as a string.
						saveSettingsString(data[20], "dateFormat");
					}catch (Exception e) {
						saveSettingsInt(0,"dateFormat");
						System.out.println("Exception on Setting servic getting ====="+e);
					}

					//set License
					try{
						// An empty licensedTo in the table is later treated as unset by
						// getLicense, which then reads this column again.
						saveSettingsString(data[21], "licensedTo");
						//save memory settings
						UserInfo.getinstance().setlicensedTo(data[21]);	
					}catch (Exception e) {
						saveSettingsString("", "licensedTo");
						System.out.println("Exception on Setting servic getting ====="+e);
					}

					//set itemDescription level
					try{
						// Item levels in data[22] to data[25] default to 2 in the table only when
						// absent or unparsable.
						saveSettingsInt(Integer.parseInt(data[22]), "itemDescLevel");
						//save memory settings
						UserInfo.getinstance().setitemDescLevel(Integer.parseInt(data[22]));	
					}catch (Exception e) {
						saveSettingsInt(2,"itemDescLevel");
						System.out.println("Exception on Setting servic getting ====="+e);
					}

					//set itemNote level
					try{
						saveSettingsInt(Integer.parseInt(data[23]), "itemNoteLevel");
						//save memory settings
						UserInfo.getinstance().setitemNoteLevel(Integer.parseInt(data[23]));	
					}catch (Exception e) {
						saveSettingsInt(2,"itemNoteLevel");
						System.out.println("Exception on Setting servic getting ====="+e);
					}

					//set itemPrice level
					try{
						saveSettingsInt(Integer.parseInt(data[24]), "itemPriceLevel");
						//save memory settings
						UserInfo.getinstance().setitemPriceLevel(Integer.parseInt(data[24]));	
					}catch (Exception e) {
						saveSettingsInt(2,"itemPriceLevel");
						System.out.println("Exception on Setting servic getting ====="+e);
					}

					//set itemCost level
					try{
						saveSettingsInt(Integer.parseInt(data[25]), "itemCostLevel");
						//save memory settings
						UserInfo.getinstance().setitemCostLevel(Integer.parseInt(data[25]));	
					}catch (Exception e) {
						saveSettingsInt(2,"itemCostLevel");
						System.out.println("Exception on Setting servic getting ====="+e);
					}

					//Set Can Close Tickets
					try{
						// The close and commission permissions in data[26] to data[28] default to
						// 1 in the table only.
						saveSettingsInt(Integer.parseInt(data[26]), "canCloseRequests");
						//save memory settings
						UserInfo.getinstance().setcanCloseRequests(Integer.parseInt(data[26]));	
					}catch (Exception e) {
						saveSettingsInt(1,"canCloseRequests");
						System.out.println("Exception on Setting servic getting ====="+e);
					}

					//Set Can Edit Commission
					try{
						saveSettingsInt(Integer.parseInt(data[27]), "canCommission");
						//save memory settings
						UserInfo.getinstance().setcanCommission(Integer.parseInt(data[27]));	
					}catch (Exception e) {
						saveSettingsInt(1,"canCommission");
						System.out.println("Exception on Setting servic getting ====="+e);
					}

					//Set Can Reset Commission
					try{
						saveSettingsInt(Integer.parseInt(data[28]), "canResetCommission");
						//save memory settings
						UserInfo.getinstance().setcanResetCommission(Integer.parseInt(data[28]));	
					}catch (Exception e) {
						saveSettingsInt(1,"canResetCommission");
						System.out.println("Exception on Setting servic getting ====="+e);
					}

					//Set Can Use Commissioning
					try{
						// Unlike most fields above, this fallback also sets memory, to 0, so table
						// and memory agree and getAssLevel(-9) returns 0 without treating it as
						// unset.
						saveSettingsBool(Integer.parseInt(data[29]) == 0 ? false : true, "RUseCommissioning");
						//save memory settings
						UserInfo.getinstance().setRUseCommissioning(Integer.parseInt(data[29]));	
					}catch (Exception e) {
						saveSettingsBool(false,"RUseCommissioning");
						UserInfo.getinstance().setRUseCommissioning(0);
						System.out.println("Exception on Setting servic getting ====="+e);
					}

					//Set RMobileSectionAssignRestriction
					try{
						// On failure both stores get an empty string;
						// getStringSettingFromMemory(0) then treats the empty memory value as
						// unset and reads the table on each call.
						saveSettingsString(data[30], "RMobileSectionAssignRestriction");
						//save memory settings
						UserInfo.getinstance().setRMobileSectionAssignRestriction(data[30]);	
					}catch (Exception e) {
						saveSettingsString("", "RMobileSectionAssignRestriction");
						UserInfo.getinstance().setRMobileSectionAssignRestriction("");
						System.out.println("Exception on Setting servic getting ====="+e);
					}

					//Set assetTagString
					try{
						saveSettingsString(data[31], "assetTagString");
						//save memory settings
						UserInfo.getinstance().setassetTagString(data[31]);	
					}catch (Exception e) {
						// The table gets "Asset Tag" but memory gets an empty string, so
						// getReplaceString(4) finds memory empty and loads "Asset Tag" from the
						// table.
						saveSettingsString("Asset Tag", "assetTagString");
						//save memory settings
						UserInfo.getinstance().setassetTagString("");
						System.out.println("Exception on Setting servic getting ====="+e);
					}

					//Set RCanIssueItems
					try{
						saveSettingsBool(Integer.parseInt(data[32]) == 0 ? false : true, "RCanIssueItems");
						//save memory settings
						UserInfo.getinstance().setRCanIssueItems(Integer.parseInt(data[32]));	
					}catch (Exception e) {
						// Issuing items defaults to allowed, 1, in both table and memory when the
						// field is missing or unparsable.
						saveSettingsBool(true,"RCanIssueItems");
						UserInfo.getinstance().setRCanIssueItems(1);
						System.out.println("Exception on Setting servic getting ====="+e);
					}
				}
			}
		}
	}

	/**
	 * Sends a technician validation request with the same credentials and returns the server
	 * message when the parsed id is below 1, or an empty string otherwise.
	 */
	public String checkConnection() {
		String serviceUrl = UserInfo.getinstance().getServiceUrl()+"/NetHDwebserviceB.exe/soap/INetHDWebServiceB";
		String requestBody = "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:NetHDWebServiceBIntf-INetHDwebserviceB\"><soapenv:Header/><soapenv:Body><urn:NHValidateTechnician soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><key xsi:type=\"xsd:string\">NH4455</key><DBid xsi:type=\"xsd:string\">"+UserInfo.getinstance().getDeviceId()+"</DBid><TechnicianUserName xsi:type=\"xsd:string\">"+UserInfo.getinstance().getUserEncodedName()+"</TechnicianUserName><Password xsi:type=\"xsd:string\">"+UserInfo.getinstance().getUserEncodedPassword()+"</Password></urn:NHValidateTechnician></soapenv:Body></soapenv:Envelope>";

		InputStream instream = connection.getInPutStream(serviceUrl, requestBody);

		Messages msg = userparser.userParser(instream);
		// The connection is closed right after parsing, since msg already holds everything the id
		// check needs.
		connection.CloseConnection();

		if(msg.getId() < 1)
			return msg.getMessage();

		return "";
	}

	@Override
	public void addToServer(Object object) {

	}

	@Override
	public void updateDataToServer(Object object) {

	}


	/**
	 * Stamps the named column with the current local time formatted as day/month/year and 24-hour
	 * time.
	 */
	public void UpdateTime(String field)
	{
		DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		Date date = new Date();
		String Time = dateFormat.format(date);

		// field is placed in the SQL text, so it must be an existing column of setting; the time
		// is bound as a parameter. With no WHERE clause every row is updated, and a failure is
		// only printed.
		String Query = "UPDATE setting set "+field+"= ?";
		String args[] = {Time};

		try
		{
			db.open();
			db.executeInsert(Query, args);
			db.close();			
		}catch(Exception e)
		{
			System.out.println("Exception on upadte setting table = " +e);

		}finally
		{
			db.close();
		}

	}

	@Override
	public boolean isAnyExist() {
		return false;
	}


	/**
	 * Returns the web service version as a number, preferring the memory copy and treating 0.0
	 * there as unset.
	 */
	public Double getWebService(){
		//fallback to stored webService
		Double webService = (double) 0.0;
		if (UserInfo.getinstance().getwebServiceFallback() != 0.0) {
			webService = UserInfo.getinstance().getwebServiceFallback();
		}else{
			// If memory is 0.0 and the column is empty, getStringSetting returns the memory value
			// as text "0.0". The result then stays 0.0, and the next call goes to the table again.
			String version = getStringSetting("WebServiceVersion");
			webService = Double.valueOf(version);
			UserInfo.getinstance().setwebServiceFallback(webService);
		}			

		return webService;

	}

	/*	Generic method used to get a string setting for a particular type
	 * type 0 : RMobileSectionAssignRestriction*/	
	public String getStringSettingFromMemory(Integer type){	
		// Only type 0 is handled; any other type returns an empty string without touching memory
		// or the table, and a null type throws when unboxed for the comparison.
		String str = "";	
		if (type == 0) {
			//check for memory setting  
			    str =  UserInfo.getinstance().getRMobileSectionAssignRestriction();	
			    // Null and empty both count as unset here, so an empty stored restriction causes a
			    // table read on every call.
			    if ((str==null)||(str.isEmpty())) {
					//fall back to the database
			    	str = getStringSetting("RMobileSectionAssignRestriction");
			    	//store in the memory
			    	UserInfo.getinstance().setRMobileSectionAssignRestriction(str);
				}
		}

		return str;
	}

	/**
	 * Maps a selector to one cached permission: -9 RUseCommissioning, -8 canCommission, -7
	 * canResetCommission, -6 RTrackStock, -5 canCloseRequests, -4 RCanViewUnassigned, -3
	 * hiderequests, -2 hideassets, -1 RCanAddAssets, 0 RCanEditAssets, then 1 to 4 for the asset
	 * tag, note, photo and attachment levels. Codes outside -9 to 4 return 0.
	 */
	public Integer getAssLevel(Integer valueToFind){	
		Integer value = 0;
		if (valueToFind == -9) {
			//check for memory setting  
			value =  UserInfo.getinstance().getRUseCommissioning();
			// -1 in memory means unset. If the table has no row, getIntSetting also gives -1,
			// which is cached and returned, so the next call reads the table again.
			if ((value == -1)) {
				//fall back to the database
				value = getIntSetting("RUseCommissioning");
				//store to the memory
				UserInfo.getinstance().setRUseCommissioning(value);
			}
		}else if (valueToFind == -8) {
			//check for memory setting  
			value =  UserInfo.getinstance().getcanCommission();
			if ((value == -1)) {
				//fall back to the database
				value = getIntSetting("canCommission");
				//store to the memory
				UserInfo.getinstance().setcanCommission(value);
			}
		}else if (valueToFind == -7) {
			//check for memory setting  
			value =  UserInfo.getinstance().getcanResetCommission();
			if ((value == -1)) {
				//fall back to the database
				value = getIntSetting("canResetCommission");
				//store to the memory
				UserInfo.getinstance().setcanResetCommission(value);
			}
		}else if (valueToFind == -6) {
			//check for memory setting  
			value =  UserInfo.getinstance().getTrackStock();
			if ((value == -1)) {
				//fall back to the database
				value = getIntSetting("RTrackStock");
				//store to the memory
				UserInfo.getinstance().setTrackStock(value);
			}
		}else if (valueToFind == -5) {
			//check for memory setting  
			value =  UserInfo.getinstance().getcanCloseRequests();
			if ((value == -1)) {
				//fall back to the database
				value = getIntSetting("canCloseRequests");
				//store to the memory
				UserInfo.getinstance().setcanCloseRequests(value);
			}
		}else if (valueToFind == -4) {
			//check for memory setting  
			value =  UserInfo.getinstance().gethideUnassignedRequests();
			if ((value == -1)) {
				//fall back to the database
				value = getIntSetting("RCanViewUnassigned");
				//store to the memory
				UserInfo.getinstance().sethideUnassignedRequests(value);
			}
		}else if (valueToFind == -3) {
			//check for memory setting  
			value =  UserInfo.getinstance().gethideRequests();
			if ((value == -1)) {
				//fall back to the database
				value = getIntSetting("hiderequests");
				//store to the memory
				UserInfo.getinstance().sethideRequests(value);
			}
		}else if (valueToFind == -2) {
			//check for memory setting  
			value =  UserInfo.getinstance().gethideAssets();
			if ((value == -1)) {
				//fall back to the database
				value = getIntSetting("hideassets");
				//store to the memory
				UserInfo.getinstance().sethideAssets(value);
			}
		}else if (valueToFind == -1) {
			//check for memory setting  
			value =  UserInfo.getinstance().getRCanAddAsset();
			if ((value == -1)) {
				//fall back to the database
				value = getIntSetting("RCanAddAssets");
				//store to the memory
				UserInfo.getinstance().setRCanAddAsset(value);
			}
		}else if (valueToFind == 0) {
			//check for memory setting  
			value =  UserInfo.getinstance().getRCanEditAsset();
			if ((value == -1)) {
				//fall back to the database
				value = getIntSetting("RCanEditAssets");
				//store to the memory
				UserInfo.getinstance().setRCanEditAsset(value);
			}
		}else if (valueToFind == 1){
			//check for memory setting  
			value =  UserInfo.getinstance().getassTagLevel();
			if ((value == -1)) {
				//fall back to the database
				value = getIntSetting("assetTagLevel");
				//store to the memory
				UserInfo.getinstance().setassTagLevel(value);
			}
		}else if (valueToFind == 2) {
			//check for memory setting  
			value =  UserInfo.getinstance().getassNoteLevel();
			if ((value == -1)) {
				//fall back to the database
				value = getIntSetting("assetNoteLevel");
				//store to the memory
				UserInfo.getinstance().setassNoteLevel(value);
			}
		}else if (valueToFind == 3) {
			//check for memory setting  
			value =  UserInfo.getinstance().getassPhotoLevel();
			if ((value == -1)) {
				//fall back to the database
				value = getIntSetting("assetPhotoLevel");
				//store to the memory
				UserInfo.getinstance().setassPhotoLevel(value);
			}
		}else if (valueToFind == 4) {
			//check for memory setting  
			value =  UserInfo.getinstance().getassAttLevel();
			if ((value == -1)) {
				//fall back to the database
				value = getIntSetting("assetAttachmentLevel");
				//store to the memory
				UserInfo.getinstance().setassAttLevel(value);
			}
		}

		return value;

	}	


	/**
	 * Returns the licence holder, treating null, empty and "NA" in any letter case as unset and
	 * replacing them from the table.
	 */
	public String getLicense(){
		//check for memory setting
		String lic = UserInfo.getinstance().getlicensedTo();
		if (lic == null) {
			lic = "NA";
		}
		if (lic.isEmpty()) {
			lic = "NA";
		}
		// The table value is cached even when it is empty, so memory "" leads to a table "" being
		// returned as "" rather than "NA".
		if (lic.equalsIgnoreCase("NA")) {
			//fall back to the database
			lic = getStringSetting("licensedTo");
			UserInfo.getinstance().setlicensedTo(lic);
		}	

		// getStringSetting turns null into an empty string, so this check only matters if memory
		// produced null.
		if (lic == null) {
			lic = "NA";
		}
		return lic;
	}

	/**
	 * Uses the same memory-then-table lookup as getAssLevel for item settings: 0 RCanIssueItems, 1
	 * description, 2 note, 3 price and 4 cost level. Any other code returns 0.
	 */
	public Integer getItemLevel(Integer valueToFind){	
		Integer value = 0;
		if (valueToFind == 0) {
			//check for memory setting  
			value =  UserInfo.getinstance().getRCanIssueItems();
			if ((value == -1)) {
				//fall back to the database
				value = getIntSetting("RCanIssueItems");
				//store to the memory
				UserInfo.getinstance().setRCanIssueItems(value);
			}
		}else if (valueToFind == 1) {
			//check for memory setting  
			value =  UserInfo.getinstance().getitemDescLevel();
			if ((value == -1)) {
				//fall back to the database
				value = getIntSetting("itemDescLevel");
				//store to the memory
				UserInfo.getinstance().setitemDescLevel(value);
			}
		}else if (valueToFind == 2) {
			//check for memory setting  
			value =  UserInfo.getinstance().getitemNoteLevel();
			if ((value == -1)) {
				//fall back to the database
				value = getIntSetting("itemNoteLevel");
				//store to the memory
				UserInfo.getinstance().setitemNoteLevel(value);
			}
		}else if (valueToFind == 3) {
			//check for memory setting  
			value =  UserInfo.getinstance().getitemPriceLevel();
			if ((value == -1)) {
				//fall back to the database
				value = getIntSetting("itemPriceLevel");
				//store to the memory
				UserInfo.getinstance().setitemPriceLevel(value);
			}
		}else if (valueToFind == 4) {
			//check for memory setting  
			value =  UserInfo.getinstance().getitemCostLevel();
			if ((value == -1)) {
				//fall back to the database
				value = getIntSetting("itemCostLevel");
				//store to the memory
				UserInfo.getinstance().setitemCostLevel(value);
			}
		}

		return value;
	}	

	/*
	 * Type - 1 = request , 2 = asset, 3 = Technician, 4 = assettag
	 * plural - true/false - singular or plural*/		
	public String getReplaceString(Integer type, Boolean plural){
		// Returns the configured label for type 1 request, 2 asset, 3 technician or 4 asset tag;
		// plural is ignored for type 4. An empty memory value is loaded from the table and cached,
		// and any other type returns an empty string.
		String strToReturn = "";
		if (type == 1) {
			if (plural) {
				//fetch plural request
				strToReturn = UserInfo.getinstance().getticketsString();
				if (strToReturn.isEmpty()) {
					strToReturn = getStringSetting("requeststring");
					//now store into memory
					UserInfo.getinstance().setticketString(strToReturn);
				}

			}else{
				//fetch singular request
				strToReturn = UserInfo.getinstance().getticketString();
				if (strToReturn.isEmpty()) {
					strToReturn = getStringSetting("requestsstring");
					//now store into memory
					UserInfo.getinstance().setticketString(strToReturn);
				}
			}			
		}else if (type == 2) {
			if (plural) {
				//assets plural replace string
				strToReturn = UserInfo.getinstance().getassetsString();
				if (strToReturn.isEmpty()) {
					strToReturn = getStringSetting("assetsString");
					//store to the memory
					UserInfo.getinstance().setassetsString(strToReturn);
				}
			}else {
				//asset singular
				strToReturn = UserInfo.getinstance().getassetString();
				if (strToReturn.isEmpty()) {
					strToReturn = getStringSetting("assetString");
					//store to the memory
					UserInfo.getinstance().setassetString(strToReturn);
				}
			}
		}else if (type == 3) {
			if (plural) {
				//technicians plural replace string
				strToReturn = UserInfo.getinstance().gettechsString();
				if (strToReturn.isEmpty()) {
					strToReturn = getStringSetting("techsstring");
					//store to the memory
					UserInfo.getinstance().settechsString(strToReturn);
				}
			}else {
				//technician singular
				strToReturn = UserInfo.getinstance().gettechString();
				if (strToReturn.isEmpty()) {
					strToReturn = getStringSetting("techstring");
					//store to the memory
					UserInfo.getinstance().settechString(strToReturn);
				}
			}
		}else if(type == 4) {
			//fetch asset tag
			strToReturn = UserInfo.getinstance().getassetTagString();
			if (strToReturn.isEmpty()) {
				strToReturn = getStringSetting("assetTagString");
				//store to the memory
				UserInfo.getinstance().setassetTagString(strToReturn);
			}	
		}


		return strToReturn;
	}

	/*Generic method to get any setting located in the setting table 
	 * field - currentFields from setting table*/
	public String getStringSetting(String field)
	{	
		// Reads one column of the first setting row as text; field is placed in the SQL and must
		// name a real column. A NULL value, no row or any thrown error all leave the result as an
		// empty string.
		String str =""; 
		String Query = "SELECT "+field+" FROM setting";	

		try {	
			db.open();
			Cursor cursor = db.executeSelect(Query);		
			if (cursor.moveToFirst()) {
				str = cursor.getString(0);
				if (str == null) {
					str = "";
				}
				cursor.close();
				db.close();
			}
		} catch (Throwable t) {
			 // Failures are reported to Bugsnag with the requested column in a "settingService"
			 // tab rather than printed, and the method still returns its default.
			 Bugsnag.notify(t, new Callback() {
				   @Override
				   public void beforeNotify(Report report) {
				     // Add the requested field to the "settingService" tab
				     report.getError().getMetaData().addToTab("settingService", "getStringSetting", field);
				     report.getError().setContext("settingService");
				   }
				 });
		}
		finally{
			db.close();
		}

		// WebServiceVersion is mirrored in memory: a found value updates the fallback and must
		// parse as a double, while an empty one is replaced by the fallback's text, for example
		// 2.5 in memory gives "2.5".
		if (field.equalsIgnoreCase("WebServiceVersion")) {
			if (!str.isEmpty()) {
				//save memory settings
				UserInfo.getinstance().setwebServiceFallback(Double.valueOf(str));
			}else{
				//fall back to memory
				str = String.valueOf(UserInfo.getinstance().getwebServiceFallback());
			}
		}


		return str;	
	}

	/*Generic method to get any integer setting located in the setting table,
	 * returns -1 when no row is found*/
	public Integer getIntSetting(String field)
	{
		// Starts at -1 so that a missing row or any error returns -1, the same unset marker the
		// getAssLevel and getItemLevel caches test for.
		Integer id =-1; 
		String Query = "SELECT "+field+" FROM setting";	

		try {	
			db.open();
			Cursor cursor = db.executeSelect(Query);		
			if (cursor.moveToFirst()) {
				id = cursor.getInt(0);
				cursor.close();
				db.close();
			}	 
		} catch (Exception e) {
			System.out.println("Exception On getSetting = "+e);
		}
		finally{
			db.close();
		}

		return id;

	}

	public void addNewRecordInDB(Status status) {

	}

	/**
	 * Builds a Setting from the first row by column position, so the mapping depends on the
	 * physical column order of setting; columns not read here are ignored.
	 */
	public Setting getSetting()
	{ 
		Setting setting= null;
		String Query = "SELECT * FROM setting";					

		try {	
			db.open();
			Cursor cursor = db.executeSelect(Query);		
			if (cursor.moveToFirst()) {
				setting = new Setting();
				setting.setLastRefreshTime(cursor.getString(0));
				setting.setLastUpdateTime(cursor.getString(1));
				setting.setLastGPSPositionSentTime(cursor.getString(2));
				setting.setLastTicketAddTime(cursor.getString(3));
				setting.setLastNoteAddTime(cursor.getString(4));
				setting.setSyncTickets(cursor.getInt(5));
				setting.setSyncAssets(cursor.getInt(6));
				setting.setSyncActions(cursor.getInt(7));
				setting.setSyncClients(cursor.getInt(8));
				setting.setSyncSites(cursor.getInt(9));
				setting.setSyncUsers(cursor.getInt(10));
				setting.setSyncItems(cursor.getInt(11));
				setting.setSyncTicketItems(cursor.getInt(12));
				// Indexes are not sequential: 15 to 18, 20, 23, 30 and 49 to 59 are never read,
				// and syncKB comes from 60. Inserting a column anywhere but after the last one
				// shifts these reads.
				setting.setSyncUnassignedTickets(cursor.getInt(26));
				setting.setValidated(cursor.getInt(13));
				setting.setSyncMyTickets(cursor.getInt(14));
				setting.setRTrackStock(cursor.getInt(25));		
				setting.setRStockLocation(cursor.getInt(19));
				setting.setSyncAssetSiteData(cursor.getInt(27));
				setting.setRCanViewUnassigned(cursor.getInt(24));
				setting.setRCanAddAssets(cursor.getInt(21));
				setting.setRCanEditAssets(cursor.getInt(22));
				setting.setPhotoQPerc(cursor.getInt(28));
				setting.setDistanceType(cursor.getInt(29));
				setting.setAllTicketsData(cursor.getInt(31));
				setting.setWebServiceVersion(cursor.getString(32));
				setting.setSyncAppointments(cursor.getInt(33));
				setting.setIsDemo(cursor.getInt(34));
				setting.setassetString(cursor.getString(35));
				setting.setassetsString(cursor.getString(36));
				setting.settechString(cursor.getString(37));
				setting.settechsString(cursor.getString(38));
				setting.setticketString(cursor.getString(39));
				setting.setticketsString(cursor.getString(40));
				setting.sethideRequests(cursor.getInt(41));
				setting.sethideAssets(cursor.getInt(42));
				setting.setuseWSToSearchAssets(cursor.getInt(43));
				setting.setassetAttachmentLevel(cursor.getInt(44));
				setting.setassetPhotoLevel(cursor.getInt(45));
				setting.setassetNoteLevel(cursor.getInt(46));
				setting.setassetTagLevel(cursor.getInt(47));
				setting.setdateFormat(cursor.getString(48));
				setting.setsyncKB(cursor.getInt(60));

				cursor.close();
			}	 
		} catch (Exception e) {
			System.out.println("Exception On getSetting = "+e);
		}
		finally{
			db.close();
		}
		// An empty table or an exception leaves setting null, so the read is repeated through
		// getSettingTwo, whose result may itself be null.
		if (setting == null) {
			setting = getSettingTwo();
		}
		return setting;

	}

	/**
	 * Performs the same positional read as getSetting and returns null when there is no row or the
	 * read throws.
	 */
	public Setting getSettingTwo()
	{ 
		Setting setting= null;
		String Query = "SELECT * FROM setting";					

		try {	
			db.open();
			Cursor cursor = db.executeSelect(Query);		
			if (cursor.moveToFirst()) {
				setting = new Setting();
				setting.setLastRefreshTime(cursor.getString(0));
				setting.setLastUpdateTime(cursor.getString(1));
				setting.setLastGPSPositionSentTime(cursor.getString(2));
				setting.setLastTicketAddTime(cursor.getString(3));
				setting.setLastNoteAddTime(cursor.getString(4));
				setting.setSyncTickets(cursor.getInt(5));
				setting.setSyncAssets(cursor.getInt(6));
				setting.setSyncActions(cursor.getInt(7));
				setting.setSyncClients(cursor.getInt(8));
				setting.setSyncSites(cursor.getInt(9));
				setting.setSyncUsers(cursor.getInt(10));
				setting.setSyncItems(cursor.getInt(11));
				setting.setSyncTicketItems(cursor.getInt(12));
				setting.setSyncUnassignedTickets(cursor.getInt(26));
				setting.setValidated(cursor.getInt(13));
				setting.setSyncMyTickets(cursor.getInt(14));
				setting.setRTrackStock(cursor.getInt(25));		
				setting.setRStockLocation(cursor.getInt(19));
				setting.setSyncAssetSiteData(cursor.getInt(27));
				setting.setRCanViewUnassigned(cursor.getInt(24));
				setting.setRCanAddAssets(cursor.getInt(21));
				setting.setRCanEditAssets(cursor.getInt(22));
				setting.setPhotoQPerc(cursor.getInt(28));
				setting.setDistanceType(cursor.getInt(29));
				setting.setAllTicketsData(cursor.getInt(31));
				setting.setWebServiceVersion(cursor.getString(32));
				setting.setSyncAppointments(cursor.getInt(33));
				setting.setIsDemo(cursor.getInt(34));
				setting.setassetString(cursor.getString(35));
				setting.setassetsString(cursor.getString(36));
				setting.settechString(cursor.getString(37));
				setting.settechsString(cursor.getString(38));
				setting.setticketString(cursor.getString(39));
				setting.setticketsString(cursor.getString(40));
				setting.sethideRequests(cursor.getInt(41));
				setting.sethideAssets(cursor.getInt(42));
				setting.setuseWSToSearchAssets(cursor.getInt(43));
				setting.setassetAttachmentLevel(cursor.getInt(44));
				setting.setassetPhotoLevel(cursor.getInt(45));
				setting.setassetNoteLevel(cursor.getInt(46));
				setting.setassetTagLevel(cursor.getInt(47));
				setting.setdateFormat(cursor.getString(48));
				setting.setsyncKB(cursor.getInt(60));				
				cursor.close();
				db.close();
			}	 
		} catch (Exception e) {
			System.out.println("Exception On getSetting = "+e);
		}
		finally{
			db.close();
		}
		return setting;

	}


	/**
	 * Stores 1 for true and 0 for false in the named column of every row; a null isChecked throws
	 * on the comparison before the database is opened.
	 */
	public void saveSettingsBool(Boolean isChecked,String field)
	{
		Integer check = 0;
		if(isChecked==true)
			check = 1;

		// The column name is part of the SQL text while the value is bound; an error is only
		// printed.
		String Query="Update setting set "+field+"=?";
		String args[] = {""+check}; 

		try {
			db.open();
			db.executeInsert(Query, args);	
			db.close();

		} catch (Exception e) {
			System.out.println(e.toString());
		}
		finally{
			db.close();
		}
	}

	/**
	 * The value is bound as text, and ""+str turns a null into the four-letter string "null",
	 * which is what gets stored.
	 */
	public void saveSettingsString(String str,String field)
	{

		String Query="Update setting set "+field+"=?";
		String args[] = {""+str}; 

		try {
			db.open();
			db.executeInsert(Query, args);		
			db.close();

		} catch (Exception e) {
			System.out.println(e.toString());
		}
		finally{
			db.close();
		}
	}

	/**
	 * The integer is bound as its decimal text, for example 2 becomes "2", and a null becomes
	 * "null".
	 */
	public void saveSettingsInt(Integer value,String field)
	{	

		String Query="Update setting set "+field+"=?";
		String args[] = {""+value}; 

		try {
			db.open();
			db.executeInsert(Query, args);	
			db.close();

		} catch (Exception e) {
			System.out.println(e.toString());
		}
		finally{
			db.close();
		}
	}



	/**
	 * Lists every faultid, prepending each one, so rows 7 then 9 give "9,7,-1" and an empty table
	 * gives "-1". If an exception is thrown mid-way, the partial list is returned without the
	 * trailing -1.
	 */
	public String getTicketIDs()
	{
		String IDs = "";			

		String Query = "select faultid from faults_tickets";

		try {
			db.open();
			Cursor cursor = db.executeSelect(Query);

			if(cursor.moveToFirst())
			{
				do {


					IDs = cursor.getString(0) + "," + IDs ;

				} while (cursor.moveToNext());
			}
			db.close();
			IDs = IDs + "-1";			

		} catch (Exception e) {
			System.out.println(e.toString());
		}
		finally{
			db.close();
		}		

		return IDs ;

	}	


	/**
	 * Lists FLDgroupby values of tickets whose FLDextends value is absent from FLDsidec in TABLE,
	 * one per group. For example, with both arguments naming column c and TABLE holding only 3,
	 * tickets with c = 3, 4, 4 give "4,-1".
	 */
	public String getMissingIDs(String FLDsidec,String TABLE, String FLDextends,String FLDgroupby)
	{
		String IDs = "";			

		// All four arguments are inserted into the SQL text as identifiers, so they must be
		// existing column and table names.
		String Query = "select "+FLDgroupby+" from faults_tickets where "+FLDextends+" not in (select "+FLDsidec+" from "+TABLE+") group by "+FLDgroupby;

		try {
			db.open();
			Cursor cursor = db.executeSelect(Query);

			if(cursor.moveToFirst())
			{
				do {


					IDs = cursor.getString(0) + "," + IDs ;

				} while (cursor.moveToNext());
			}
			db.close();
			IDs = IDs + "-1";			

		} catch (Exception e) {
			System.out.println(e.toString());
		}
		finally{
			db.close();
		}		

		return IDs ;

	}
	/**
	 * Works like getMissingIDs but keeps the tickets whose value does appear in TABLE; the example
	 * above gives "3,-1".
	 */
	public String getNotMissingIDs(String FLDsidec,String TABLE, String FLDextends,String FLDgroupby )
	{
		String IDs = "";			

		String Query = "select "+FLDgroupby+" from faults_tickets where "+FLDextends+" in (select "+FLDsidec+" from "+TABLE+") group by "+FLDgroupby;

		try {
			db.open();
			Cursor cursor = db.executeSelect(Query);

			if(cursor.moveToFirst())
			{
				do {


					IDs = cursor.getString(0) + "," + IDs ;

				} while (cursor.moveToNext());
			}
			db.close();
			IDs = IDs + "-1";			

		} catch (Exception e) {
			System.out.println(e.toString());
		}
		finally{
			db.close();
		}		

		return IDs ;

	}

	/**
	 * Matches on a pair of columns by joining them as text "a/b", so values 5 and 12 become
	 * "5/12". Rows giving 5/12 then 6/1 produce '6/1','5/12','-1/-1', each entry quoted.
	 */
	public String getMissingIDs2(String FLDsidec,String FLDsidec2,String TABLE, String FLDextends,String FLDextends2,String FLDextends3)
	{
		String IDs = "";			

		// Both sides are cast to text before joining, so the comparison is made on the text form.
		// The inner select groups TABLE by the pair, while the outer select does not group, so a
		// pair shared by two tickets is listed twice.
		String Query = "select cast("+FLDextends2+" as text)||'/'||cast("+FLDextends3+" as text) from faults_tickets where cast("+FLDextends2+" as text)||'/'||cast("+FLDextends3+" as text)  not in (select cast("+FLDsidec+" as text)||'/'||cast("+FLDsidec2+" as text) from "+TABLE+" group by "+FLDsidec+","+FLDsidec2+")";

		try {
			db.open();
			Cursor cursor = db.executeSelect(Query);

			if(cursor.moveToFirst())
			{
				do {
					IDs = "\'" + cursor.getString(0) + "\'," + IDs ;

				} while (cursor.moveToNext());
			}
			db.close();
			IDs = IDs + "\'-1/-1\'";			

		} catch (Exception e) {
			System.out.println(e.toString());
		}
		finally{
			db.close();
		}		

		return IDs ;

	}
	/**
	 * Uses the same pair matching as getMissingIDs2 but keeps the ticket pairs that do appear in
	 * TABLE, ending the list with '-1/-1'.
	 */
	public String getNotMissingIDs2(String FLDsidec,String FLDsidec2,String TABLE, String FLDextends,String FLDextends2,String FLDextends3)
	{
		String IDs = "";			

		String Query = "select cast("+FLDextends2+" as text)||'/'||cast("+FLDextends3+" as text) from faults_tickets where cast("+FLDextends2+" as text)||'/'||cast("+FLDextends3+" as text)  in (select cast("+FLDsidec+" as text)||'/'||cast("+FLDsidec2+" as text)  from "+TABLE+" group by "+FLDsidec+","+FLDsidec2+")";

		try {
			db.open();
			Cursor cursor = db.executeSelect(Query);

			if(cursor.moveToFirst())
			{
				do {


					IDs = "\'" + cursor.getString(0) + "\'," + IDs ;

				} while (cursor.moveToNext());
			}
			db.close();
			IDs = IDs + "\'-1/-1\'";			

		} catch (Exception e) {
			System.out.println(e.toString());
		}
		finally{
			db.close();
		}		

		return IDs ;

	}	

}
