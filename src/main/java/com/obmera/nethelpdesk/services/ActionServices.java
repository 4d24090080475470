/*
 * Syncs technician actions between a local SQLite "actions" table and a SOAP help desk web
 * service. The download methods send NHGetAllActions, split the "~"-delimited reply into
 * eight-field records and insert them locally, skipping rows already present unless a full sync
 * was asked for. The upload path reads rows with flag above zero, resolves offline ticket ids
 * through FaultticketService, posts each one as NHInsertAction3, then writes the server's action
 * number back and clears the flag. Each request follows the same order: build the envelope, call
 * connection.getInPutStream, and parse with userparser. Local queries open and close the shared db
 * around every statement.
 */
package com.obmera.nethelpdesk.services;

import android.database.Cursor;

import com.bugsnag.android.Bugsnag;
import com.bugsnag.android.Callback;
import com.bugsnag.android.Report;
import com.obmera.nethelpdesk.activities.Dashboard;
import com.obmera.nethelpdesk.model.Action;
import com.obmera.nethelpdesk.model.FaultTicket;
import com.obmera.nethelpdesk.model.Messages;
import com.obmera.nethelpdesk.model.UserInfo;
import com.obmera.nethelpdesk.util.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Settings come from its own SettingService instance, which is read for sync flags and the stored
 * web service version.
 */
public class ActionServices implements DataServices{
	/**
	 * Optional screen that receives progress text while records download; it stays null with the
	 * no-argument constructor, and progress is then silent.
	 */
	Dashboard dashobject= null;
	private SettingService settingService=new SettingService();
	/**
	 * Sent as GetMyRequests: 0 by default, 2 when "my tickets" sync is on, 1 when "unassigned"
	 * sync is on. Unassigned wins because it is checked second.
	 */
	private Integer syncTicketsType=0;


	public ActionServices()
	{
		
	}
	public ActionServices(Dashboard dashboard)
	{
		this.dashobject=dashboard;
	}
	
	@Override
	public void getAllDataFromServer(boolean getAllData) {
		Messages user;
		this.syncTicketsType = 0;
		String url = UserInfo.getinstance().getServiceUrl()+"/NetHDwebserviceB.exe/soap/INetHDWebServiceB";
		try 
		{
			// A failure while reading the settings is swallowed and leaves the type at 0. If both
			// flags are 1, the value goes 2 then 1, so 1 is sent.
			if(settingService.getSetting().getSyncMyTickets()==1)
			{
				this.syncTicketsType=2;
			}
			if(settingService.getSetting().getSyncUnassignedTickets()==1)
			{
				this.syncTicketsType=1;
			}
		} 
		catch (Exception e) 
		{
			
		}


		String IsAllData="FALSE";
		if(getAllData)
		{
			IsAllData="TRUE";
		}
		
		


		String servicerequest = ""+
				"<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:NetHDWebServiceBIntf-INetHDwebserviceB\">"+
						"<soapenv:Header/>"+
					"<soapenv:Body>"+
							"<urn:NHGetAllActions soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">"+
								"<key xsi:type=\"xsd:string\">YOUR_SERVICE_KEY</key>"+
								"<DBid xsi:type=\"xsd:string\">"+UserInfo.getinstance().getDeviceId()+"</DBid>"+
								"<TechnicianUserName xsi:type=\"xsd:string\">"+UserInfo.getinstance().getUserEncodedName()+"</TechnicianUserName>"+
								"<Password xsi:type=\"xsd:string\">"+UserInfo.getinstance().getUserEncodedPassword()+"</Password>"+
								"<GetAllData xsi:type=\"xsd:string\">"+IsAllData+"</GetAllData>"+
								"<GetMyRequests xsi:type=\"xsd:string\">"+this.syncTicketsType+"</GetMyRequests>"+
							"</urn:NHGetAllActions>"+
					"</soapenv:Body>"+
					"</soapenv:Envelope>";



		 // The reply is parsed before the connection is closed, so the stream is still open while
		 // parsing.
		 user = userparser.userParser(connection.getInPutStream(url,servicerequest));

		connection.CloseConnection();
		
		if(user.isStatus() && user.getData()!=null && !user.equals(""))
		{
			// The reply is one flat list in which record n occupies indices 8n to 8n+7.
			String[] result=Utils.split(user.getData(),"~");
			
			// A non-empty version reported by the server is saved as the WebServiceVersion
			// setting.
			if(!"".equals(user.getVersion()))
			{
				this.settingService.saveSettingsString(user.getVersion(),"WebServiceVersion");
			}
			
			if(result!=null)
			{
				int count=0;
				// each action is sent as eight fields
				int Totalcount=result.length/8;

				// Inside the body i is advanced seven times. The loop's own increment then moves
				// it to the next record, so each pass consumes exactly eight fields.
				for (int i = 0; i < result.length; i++) 
				{

					Action action = new Action();

					try 
					{	
						action.setFaultid(Integer.parseInt(result[i++]));
						action.setActionnumber(Integer.parseInt(result[i++]));
						action.setActoutcome(result[i++]);
						action.setWho(result[i++]);
						action.setTimetaken(result[i++]);
						action.setNote(result[i++]);
						try 
						{
							// The index is incremented before parseDouble runs, so a bad seventh
							// field leaves unknown unset but keeps i pointing at the action code.
							action.setUnknown(Double.parseDouble(result[i++]));
						} 
						catch (Exception e) 
						{
							
						}
						action.setActioncode(Integer.parseInt(result[i]));
					
					} 
					catch (Exception e) 
					{
						System.out.println("Exception on Action service getting ====="+e);
						// move to the last field of this record so the next record starts aligned
						i = count * 8 + 7;
						action = null;
					}
					count=count+1;
					// Failed records still advance count, so the progress numerator includes them,
					// but they are neither shown nor stored.
					if(action == null)
					{
						continue;
					}
					// Produces text such as "Total Actions loaded from server 3/5".
					String loaderMessage="Total Actions loaded from server "+  count +"/"+Totalcount ;
					if(this.dashobject!=null)
					{
						this.dashobject.setLoaderMessage(loaderMessage);
					}
					
					
					// IsAllData doubles as the switch between a blind insert and a duplicate
					// check.
					if(IsAllData.equals("TRUE"))
					{
						addNewRecordInDB(action);
					}
					else
					{
						if(!isAlreadyExist(action))
						{
							addNewRecordInDB(action);
						}
					}	
				}
			}
			
		 
			
		}
		
		try 
		{	
			// Every call ends with a 200 ms pause, whether or not the reply succeeded.
			Thread.sleep(200);
		} 
		catch (Exception e) 
		{
					
		}
	}
	/**
	 * Fetches the actions of a single server ticket through the same operation, using
	 * GetOne_faultid instead of GetMyRequests. getAction(int,int) calls it when the stored web
	 * service version is above 5.15.
	 */
	public void getAllActionsOne(Integer FaultID) {

		

		String url = UserInfo.getinstance().getServiceUrl()+"/NetHDwebserviceB.exe/soap/INetHDWebServiceB";



		String servicerequest = ""+
				"<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:NetHDWebServiceBIntf-INetHDwebserviceB\">"+
						"<soapenv:Header/>"+
					"<soapenv:Body>"+
							"<urn:NHGetAllActions soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">"+
								"<key xsi:type=\"xsd:string\">YOUR_SERVICE_KEY</key>"+
								"<DBid xsi:type=\"xsd:string\">"+UserInfo.getinstance().getDeviceId()+"</DBid>"+
								"<TechnicianUserName xsi:type=\"xsd:string\">"+UserInfo.getinstance().getUserEncodedName()+"</TechnicianUserName>"+
								"<Password xsi:type=\"xsd:string\">"+UserInfo.getinstance().getUserEncodedPassword()+"</Password>"+
								"<GetAllData xsi:type=\"xsd:string\">FALSE</GetAllData>"+
								"<GetOne_faultid xsi:type=\"xsd:integer\">"+FaultID+"</GetOne_faultid>"+
							"</urn:NHGetAllActions>"+
					"</soapenv:Body>"+
					"</soapenv:Envelope>";


		Messages user = userparser.userParser(connection.getInPutStream(url,servicerequest));

		connection.CloseConnection();
		
		if(user.isStatus() && user.getData()!=null && !user.equals(""))
		{
			String[] result=Utils.split(user.getData(),"~");
			
			if(!"".equals(user.getVersion()))
			{
				this.settingService.saveSettingsString(user.getVersion(),"WebServiceVersion");
			}
			
			if(result!=null)
			{
				int count=0;
				// each action is sent as eight fields
				int Totalcount=result.length/8;

				for (int i = 0; i < result.length; i++) 
				{

					Action action = new Action();

					try 
					{	
						action.setFaultid(Integer.parseInt(result[i++]));
						action.setActionnumber(Integer.parseInt(result[i++]));
						action.setActoutcome(result[i++]);
						action.setWho(result[i++]);
						action.setTimetaken(result[i++]);
						action.setNote(result[i++]);
						try 
						{
							action.setUnknown(Double.parseDouble(result[i++]));
						} 
						catch (Exception e) 
						{
							
						}
						action.setActioncode(Integer.parseInt(result[i]));
					
					} 
					catch (Exception e) 
					{
						System.out.println("Exception on Action service getting ====="+e);
						// move to the last field of this record so the next record starts aligned
						i = count * 8 + 7;
						action = null;
					}
					count=count+1;
					if(action == null)
					{
						continue;
					}
					String loaderMessage="Total Actions loaded from server "+  count +"/"+Totalcount ;
					if(this.dashobject!=null)
					{
						this.dashobject.setLoaderMessage(loaderMessage);
					}
					
					// This fetch is always incremental, so each record is checked for a duplicate
					// before it is inserted.
					if(!isAlreadyExist(action))
					{
						addNewRecordInDB(action);
					}
					
					
				}
			}
			
		 
			
		}
		
		
		

		
		try 
		{	
			Thread.sleep(200);
		} 
		catch (Exception e) 
		{
					
		}
	}

	
	/**
	 * Sends the latitude and longitude held in UserInfo; it does nothing when no location is set.
	 */
	public void setLocationOnServer() {

		if(UserInfo.getinstance().getLocation() != null) {
			String url = UserInfo.getinstance().getServiceUrl()+"/NetHDwebserviceB.exe/soap/INetHDWebServiceB";



			String servicerequest = ""+
					"<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:NetHDWebServiceBIntf-INetHDwebserviceB\"><soapenv:Header/>"
					+"<soapenv:Body>"
					+"<urn:NHLocationOfTechnician soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">\n" + 
							"<key xsi:type=\"xsd:string\">YOUR_SERVICE_KEY</key>\n" + 
							"<DBid xsi:type=\"xsd:string\">"+UserInfo.getinstance().getDeviceId()+"</DBid>"+
							"<TechnicianUserName xsi:type=\"xsd:string\">"+UserInfo.getinstance().getUserEncodedName()+"</TechnicianUserName>\n" + 
							"<Password xsi:type=\"xsd:string\">"+UserInfo.getinstance().getUserEncodedPassword()+"</Password>\n" + 
							"<GPS1 xsi:type=\"xsd:string\">"+UserInfo.getinstance().getLocation().getLatitude()+"</GPS1>\n" + 
							"<GPS2 xsi:type=\"xsd:string\">"+UserInfo.getinstance().getLocation().getLongitude()+"</GPS2>\n" +
							"</urn:NHLocationOfTechnician>\n"+
							"</soapenv:Body>\n"+
							"</soapenv:Envelope>";




			// The reply is parsed but not inspected. LastGPSPositionSentTime is therefore updated
			// even if the server rejected the call.
			userparser.userParser(connection.getInPutStream(url,servicerequest));
			SettingService settingSer = new SettingService();
			settingSer.UpdateTime("LastGPSPositionSentTime");
			connection.CloseConnection();
		}	
	}


	/**
	 * Uploads every pending local action, meaning every row with flag above zero, one request per
	 * action.
	 */
	public void update() 
	{
		
		List<Action> ToInsertActions=getAllActionsToInsert();
		
		for(int i=0 ; i< ToInsertActions.size();i++)
		{
			Action action=ToInsertActions.get(i);
			
			// An action recorded against a ticket that exists only locally has faultid below 1 and
			// a positive tempfaultid. If that ticket has since received a server id, the action
			// adopts it. For example, faultid 0 with temp id 5 maps to the server id stored on
			// local ticket 5.
			if(action.getFaultid()<1 && action.getTempfaultid()>0)
			{
				FaultticketService ftService = new FaultticketService(null);
				List<FaultTicket> tickets = null;				
				tickets = ftService.getmyTicketsByid(action.getTempfaultid());				
				if(tickets!=null)
				{
					FaultTicket ticket = tickets.get(0);					
					if(ticket.getFaultid()>0)
					{
						action.setFaultid(ticket.getFaultid());
					}
				}
			}
			
			// Actions whose ticket still has no server id are left pending, so a later update()
			// call retries them.
			if(action.getFaultid()>0)
			{
				update(action);
			}
			
		}
		
	}


	/**
	 * Posts one pending action. On success it stores the returned action number locally and clears
	 * the flag, so the action is not sent again.
	 */
	private void update(Action action) {

		String url = UserInfo.getinstance().getServiceUrl()+"/NetHDwebserviceB.exe/soap/INetHDWebServiceB";
		String servicerequest;
		Messages user;
		String datefinal=action.getTimetaken();

		// convert the stored date into the format the server expects
		try  {
			// A 24-hour "dd/MM/yyyy HH:mm:ss" value becomes "yyyy-MM-dd" with a 12-hour clock and
			// an AM/PM marker. If parsing fails, the original string is sent unchanged.
			DateFormat formatter=new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			Date date=(Date)formatter.parse(datefinal);
			SimpleDateFormat newFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a");
			String finalString = newFormat.format(date);

			datefinal=finalString;
			
		} catch (Exception e) {
			System.out.println("Exception ======== "+e);
		}
		
		// throws on purpose so that the case is reported to Bugsnag
		try  {
			if(action.getAssignto() == 0)
			{
				Integer.valueOf("Error");
			}
		} 
		catch (Throwable t) 
		{
			Bugsnag.notify(t, new Callback() {
			    @Override
			    public void beforeNotify(Report report) {
			        // The value "0" marks the report raised when assignto was still unset.
			        report.getError().getMetaData().addToTab("addNewNote", "added", "0");
			    }
			});
		}
		

		
		// An unset assignee is sent as 1. Because of this, the later assignto == 1 check also
		// fires for every action defaulted here.
		if(action.getAssignto() == 0)
		{
			action.setAssignto(1);
		}
		
		String actionDoneField = "";
		
		Double wsVersion = settingService.getWebService();
		
	    // Above 6.00 (for example 6.5) actionDone is typed xsd:string; at 6.00 or below it is
	    // typed xsd:dateTime. The date text itself is the same in both cases.
	    if (wsVersion > 6.00) 
	      { 
	    	actionDoneField="<actionDone xsi:type=\"xsd:string\">"+datefinal+"</actionDone>\n";	  

	      } 
	      else
	      {
	    	  actionDoneField="<actionDone xsi:type=\"xsd:dateTime\">"+datefinal+"</actionDone>\n";	 
	      }
		
		
		
		// Only the note is XML-escaped; the remaining values are numbers or flags inserted as
		// their string form.
		String encodedAction = StringEscapeUtils.escapeXml(action.getNote());

		servicerequest = ""+
				"<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:NetHDWebServiceBIntf-INetHDwebserviceB\">"+
						"<soapenv:Header/>"+
				"<soapenv:Body>"+
						"<urn:NHInsertAction3 soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">\n"+
						"<key xsi:type=\"xsd:string\">YOUR_SERVICE_KEY</key>"+
						"<DBid xsi:type=\"xsd:string\">"+UserInfo.getinstance().getDeviceId()+"</DBid>"+
						"<TechnicianUserName xsi:type=\"xsd:string\">"+UserInfo.getinstance().getUserEncodedName()+"</TechnicianUserName>"+
						"<Password xsi:type=\"xsd:string\">"+UserInfo.getinstance().getUserEncodedPassword()+"</Password>"+
						"<Value xsi:type=\"urn:TNetHDInsertAction\" xmlns:urn=\"urn:NetHDWebServiceBIntf\">\n"+
						"<requestid xsi:type=\"xsd:int\">"+action.getFaultid()+"</requestid>\n"+
						"<actionOutcome xsi:type=\"xsd:int\">0</actionOutcome>\n"+
						"<actionNote xsi:type=\"xsd:string\">"+encodedAction+"</actionNote>\n"+
						"<actionTimeTaken xsi:type=\"xsd:double\">"+action.getUnknown()+"</actionTimeTaken>\n"+
						"<actionChargeCode xsi:type=\"xsd:int\">"+action.getActioncode()+"</actionChargeCode>\n"+
							actionDoneField +
						"<actionCloseTicket xsi:type=\"xsd:boolean\">"+action.getTicketStatus()+"</actionCloseTicket>\n"+
						"<actionSendEmail xsi:type=\"xsd:boolean\">"+action.getEmailStatus()+"</actionSendEmail>\n"+
						"<actionstatus xsi:type=\"xsd:int\">"+action.getActionStatus()+"</actionstatus>\n"+
						"<assignedto xsi:type=\"xsd:int\">"+action.getAssignto()+"</assignedto>\n"+
						"<ActionHide xsi:type=\"xsd:boolean\">"+action.getActionhide()+"</ActionHide>\n"+
						"</Value>\n"+
						"</urn:NHInsertAction3>"+
				
				"</soapenv:Body>"+
					"</soapenv:Envelope>";


		user = userparser.userParser(connection.getInPutStream(url,servicerequest));


		// throws on purpose so that the request is reported to Bugsnag
		try  {
			if(action.getAssignto() == 1)
			{
				Integer.valueOf("Error");
			}
		} 
		catch (Throwable t) 
		{
			// request for the error report, with the password masked
			String finalServicerequest = servicerequest.replaceAll("<Password([^>]*)>[^<]*</Password>", "<Password$1>***</Password>");
			Bugsnag.notify(t, new Callback() {
				@Override
				public void beforeNotify(Report report) {
					// The value "1" together with the masked envelope distinguishes this report
					// from the one raised before sending.
					report.getError().getMetaData().addToTab("addNewNote", "added", "1");
					report.getError().getMetaData().addToTab("addNewNote", "data", finalServicerequest);
				}
			});

		}

		// Success requires a true status and a positive id. Any other reply leaves flag unchanged,
		// so update() retries the action next time.
		if(user.isStatus() && user.getId()>0)
		{
			action.setFlag(0);
			// The server's id replaces the local action number, which is negative for actions
			// created offline.
			action.setActionnumber((int)user.getId());
			
			updateActionafterInserted(action);
		}
	}

	/**
	 * Sends one action immediately and returns the parsed reply to the caller. It neither defaults
	 * assignto nor touches the local table, so recording the result is left to the caller.
	 * messageType is not read.
	 */
	public Messages updateRuntime(Action action, String messageType) {

		String servicerequest;
		String datefinal= action.getTimetaken();

		Messages user;
		String url = UserInfo.getinstance().getServiceUrl()+"/NetHDwebserviceB.exe/soap/INetHDWebServiceB";
		
		// Escaping happens before the pound replacement; the order matters, as the existing note
		// on that step explains.
		String encodedAction = StringEscapeUtils.escapeXml(action.getNote());
		
		// convert the stored date into the format the server expects
		try  {
			DateFormat formatter=new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			Date date=(Date)formatter.parse(datefinal);
			SimpleDateFormat newFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a");
			String finalString = newFormat.format(date);

			datefinal=finalString;
			
		} catch (Exception e) {
			System.out.println("Exception ======== "+e);
		}
		String actionDoneField = "";
		
		Double wsVersion = settingService.getWebService();
		
	    // The same version rule as in update(Action) chooses the xsd type of actionDone.
	    if (wsVersion > 6.00) 
	      { 
	    	actionDoneField="<actionDone xsi:type=\"xsd:string\">"+datefinal+"</actionDone>\n";	  

	      } 
	      else
	      {
	    	  actionDoneField="<actionDone xsi:type=\"xsd:dateTime\">"+datefinal+"</actionDone>\n";	 
	      }
		// This runs after escapeXml, so the ampersand in "&pound;" is not escaped again.
		encodedAction = encodedAction.replace("£", "&pound;");
		
		servicerequest = ""+
				"<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:NetHDWebServiceBIntf-INetHDwebserviceB\">"+
						"<soapenv:Header/>"+
				"<soapenv:Body>"+
						"<urn:NHInsertAction3 soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">\n"+
						"<key xsi:type=\"xsd:string\">YOUR_SERVICE_KEY</key>"+
						"<DBid xsi:type=\"xsd:string\">"+UserInfo.getinstance().getDeviceId()+"</DBid>"+
						"<TechnicianUserName xsi:type=\"xsd:string\">"+UserInfo.getinstance().getUserEncodedName()+"</TechnicianUserName>"+
						"<Password xsi:type=\"xsd:string\">"+UserInfo.getinstance().getUserEncodedPassword()+"</Password>"+
						"<Value xsi:type=\"urn:TNetHDInsertAction\" xmlns:urn=\"urn:NetHDWebServiceBIntf\">\n"+
						"<requestid xsi:type=\"xsd:int\">"+action.getFaultid()+"</requestid>\n"+
						"<actionOutcome xsi:type=\"xsd:int\">0</actionOutcome>\n"+
						"<actionNote xsi:type=\"xsd:string\">"+encodedAction+"</actionNote>\n"+
						"<actionTimeTaken xsi:type=\"xsd:double\">"+action.getUnknown()+"</actionTimeTaken>\n"+
						"<actionChargeCode xsi:type=\"xsd:int\">"+action.getActioncode()+"</actionChargeCode>\n"+
							actionDoneField +
						"<actionCloseTicket xsi:type=\"xsd:boolean\">"+action.getTicketStatus()+"</actionCloseTicket>\n"+
						"<actionSendEmail xsi:type=\"xsd:boolean\">"+action.getEmailStatus()+"</actionSendEmail>\n"+
						"<actionstatus xsi:type=\"xsd:int\">"+action.getActionStatus()+"</actionstatus>\n"+
						"<assignedto xsi:type=\"xsd:int\">"+action.getAssignto()+"</assignedto>\n"+
						"<ActionHide xsi:type=\"xsd:boolean\">"+action.getActionhide()+"</ActionHide>\n"+
						"</Value>\n"+
						"</urn:NHInsertAction3>"+
				
				"</soapenv:Body>"+
					"</soapenv:Envelope>";


		// Unlike the download methods, this method does not call CloseConnection after parsing.
		user = userparser.userParser(connection.getInPutStream(url,servicerequest));

		// request for the error report, with the password masked
		final String servicerequest2STR12 = servicerequest.replaceAll("<Password([^>]*)>[^<]*</Password>", "<Password$1>***</Password>");
		// throws on purpose so that the request is reported to Bugsnag
		try  {
			if(action.getAssignto() == 1)
			{
				Integer.valueOf("Error");
			}
		} 
		catch (Throwable t) 
		{
			Bugsnag.notify(t, new Callback() {
			    @Override
			    public void beforeNotify(Report report) {
			        // The "addNewNote2" tab separates these reports from the ones produced by
			        // update(Action).
			        report.getError().getMetaData().addToTab("addNewNote2", "added", "1");
			        report.getError().getMetaData().addToTab("addNewNote2", "data", servicerequest2STR12);
			    }
			});
		}

		// Callers read isStatus and getId from the returned value to learn whether the insert
		// worked and which number the server gave the action.
		return user;
	}

	@Override
	public void addToServer(Object object) {

	}

	@Override
	public void updateDataToServer(Object object) {

	}

	/**
	 * Returns false only when opening the database or deleting throws. The finally block closes
	 * the database again in every case.
	 */
	public boolean deleteAllFromAction() {
		try 
		{
			db.open();
			db.deleteAllFromTable("actions");	
			db.close();
		} 
		catch (Exception e) 
		{	
			return false;
		}
		finally
		{
			db.close();
		}		
		return true;
		
	}
	
	/**
	 * Writes the server action number and faultid back by local row id and clears flag, which
	 * removes the row from getAllActionsToInsert. Values are bound as strings.
	 */
	public boolean updateActionafterInserted(Action action)
	{
		String query = "UPDATE actions set Actionnumber = ? ,faultid = ? , flag = 0 WHERE id =? ";

		String[] values= {"" + action.getActionnumber(),"" + action.getFaultid(), "" + action.getId()};
		try 
		{
			db.open();	
			db.executeInsert(query, values);
			db.close();
		} 
		catch (Exception e) 
		{
			return false;
		}
		finally
		{
			db.close();
		}
		return true;
	}


	/**
	 * Inserts fourteen columns; the flag comes from the action itself. Errors are printed and
	 * swallowed, so callers cannot tell whether the insert happened.
	 */
	public void addNewRecordInDB(Action action) {

		String query = "INSERT INTO actions (closeticketstatus,emailstatus,tempfaultid,faultid, Actionnumber, Actoutcome, Who,Timetaken, note,unknown ,Actioncode, flag,actionstatus,assignTo) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

		String[] values= {""+action.getTicketStatus(),"" + action.getEmailStatus(),"" + action.getTempfaultid(),"" + action.getFaultid(), "" + action.getActionnumber(), action.getActoutcome(),
				action.getWho(), ""+action.getTimetaken(), 
				action.getNote(), ""+action.getUnknown(), 
				""+action.getActioncode(), ""+action.getFlag(),""+action.getActionStatus(),""+ action.getAssignto()};

		
		try 
		{
			db.open();	
			db.executeInsert(query, values);
			db.close();
		} 
		catch (Exception e) 
		{
			System.out.println(e.toString());
		}
		finally
		{
			db.close();
			
		}
	}
	
	public void UpdateNewRecordInDB(Action action) {

		String query = "SELECT * FROM actions Where faultid "+" =" + action.getFaultid()+" and Actionnumber = "+action.getActionnumber();
		
	}
	
	/**
	 * Matches on faultid and action number. Any exception yields false, which leads the download
	 * loops to insert the record.
	 */
	public boolean isAlreadyExist(Action action) {
		String query = "SELECT * FROM actions Where faultid "+" =" + action.getFaultid()+" and Actionnumber = "+action.getActionnumber();
		boolean exists = false;

		try 
		{
			db.open();	
			Cursor cursor = db.executeSelect(query);
			exists = cursor.moveToFirst();
			cursor.close();
			db.close();
		} 
		catch (Exception e) 
		{
		}
		finally
		{
			db.close();
		}
		return exists;
	}
	
	@Override
	public boolean isAnyExist() {
		String query = "SELECT * FROM actions";
		boolean exists = false;
		try 
		{
			db.open();	
			Cursor cursor = db.executeSelect(query);
			exists = cursor.moveToFirst();
			cursor.close();
			db.close();
		} 
		catch (Exception e) 
		{
		}
		finally
		{
			db.close();
		}
		return exists;
	}
	
	
	/**
	 * Rows with flag above zero are the ones still waiting to be uploaded.
	 */
	public List<Action> getAllActionsToInsert() {
		
		String query = "SELECT * FROM actions WHERE flag > 0";

		return getAction(query);
	}
	
	/**
	 * When the stored version is above 5.15, it first pulls fresh actions for the ticket from the
	 * server. It then returns local rows for the server ticket plus offline rows under the temp id
	 * that have negative action numbers. Sorting by flag descending puts unsent actions first.
	 */
	public List<Action> getAction(int TempID,int FaultID) 
	{				
		if(settingService.getWebService()>5.15)
		{
			getAllActionsOne(FaultID);
		}
		String query = "SELECT * FROM actions WHERE faultid ="+FaultID+" OR  (tempfaultid = "+TempID+" and actionnumber<0) order by flag desc,actionnumber desc";
		return getAction(query);

	}
	
	/**
	 * Columns are read by position, so the table's column order must match these indices. Columns
	 * 15 to 18 are skipped and the four time fields are set to empty strings. Any error returns
	 * whatever rows were read before it, possibly none.
	 */
	public List<Action> getAction(String query) {
		
		List<Action> actions = new ArrayList<Action>();
		
		try 
		{
			db.open();
			Cursor cursor = db.executeSelect(query);
			if (cursor.moveToFirst()) 
			{
				do {
					Action action = new Action();

					action.setActionStatus(cursor.getInt(0));
					action.setTicketStatus(cursor.getInt(1));
					action.setEmailStatus(cursor.getInt(2));
					
					action.setTempfaultid(cursor.getInt(3));
					action.setId(cursor.getInt(4));
					action.setFaultid(cursor.getInt(5));					
					action.setActionnumber(cursor.getInt(6));
					action.setActoutcome(cursor.getString(7));					
					action.setWho(cursor.getString(8));
					action.setTimetaken(cursor.getString(9));					
					action.setNote(cursor.getString(10));					
					action.setUnknown(cursor.getDouble(11));					
					action.setActioncode(cursor.getInt(12));
					action.setFlag(cursor.getInt(13));
					action.setAssignto(cursor.getInt(14));


					action.setBoookedtime("");
					action.setArrivaltime("");
					action.setCompletedtime("");
					action.setTravelbacktime("");
					action.setActionhide(cursor.getInt(19));
					action.setAdjustpriority(cursor.getInt(20));
					action.setSlahold(cursor.getInt(21));

					actions.add(action);
				} while (cursor.moveToNext());
			}
			cursor.close();
			db.close();
		}
		catch (Exception e) 
		{}
		finally
		{
			db.close();
		}
		return actions;
	}



	/**
	 * Reads the row with the highest id. On an empty table or an error it returns a blank Action,
	 * never null, so callers cannot tell these cases from a real row by a null check.
	 */
	public Action getLastAction() 
	{				
		String query = "SELECT * from actions order by id desc limit 1";
		
		Action action = new Action();

		try 
		{
			db.open();
			Cursor cursor = db.executeSelect(query);
			// The query limits the result to one row, so the loop body runs at most once.
			if (cursor.moveToFirst()) 
			{
				do {
					action.setActionStatus(cursor.getInt(0));
					action.setTicketStatus(cursor.getInt(1));
					action.setEmailStatus(cursor.getInt(2));

					action.setTempfaultid(cursor.getInt(3));
					action.setId(cursor.getInt(4));
					action.setFaultid(cursor.getInt(5));					
					action.setActionnumber(cursor.getInt(6));
					action.setActoutcome(cursor.getString(7));					
					action.setWho(cursor.getString(8));
					action.setTimetaken(cursor.getString(9));					
					action.setNote(cursor.getString(10));					
					action.setUnknown(cursor.getDouble(11));					
					action.setActioncode(cursor.getInt(12));
					action.setFlag(cursor.getInt(13));
					action.setAssignto(cursor.getInt(14));


					action.setBoookedtime("");
					action.setArrivaltime("");
					action.setCompletedtime("");
					action.setTravelbacktime("");
					action.setActionhide(cursor.getInt(19));
					action.setAdjustpriority(cursor.getInt(20));
					action.setSlahold(cursor.getInt(21));
				} while (cursor.moveToNext());
			}
			cursor.close();
			db.close();
		}
		catch (Exception e) 
		{}
		finally
		{
			db.close();
		}
		return action;
	}
}
