/*
 * Keeps a local attachment table in step with a SOAP web service, and also runs asset, asset-type
 * and info queries against the same local database. Attachments created on the device carry an ID
 * below 1. update() reads their files from disk, Base64-encodes them and passes each to
 * uploadAttachment(), which rewrites the row under the server-issued ID and copies the file into a
 * folder named by that ID. getAttachments() pulls attachment records from the server into the
 * table, and getBlob() pulls file content and writes it to ImageFolder + ATID + "/" + filename, so
 * folder arguments must end with a separator. Most database helpers open the shared db handle, run
 * one statement or read one cursor, and close the handle again in a finally block.
 */
package com.obmera.nethelpdesk.services;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.util.Base64;

import com.obmera.nethelpdesk.activities.Dashboard;
import com.obmera.nethelpdesk.model.Asset;
import com.obmera.nethelpdesk.model.Attachment;
import com.obmera.nethelpdesk.model.FaultTicket;
import com.obmera.nethelpdesk.model.Info;
import com.obmera.nethelpdesk.model.Messages;
import com.obmera.nethelpdesk.model.UserInfo;
import com.obmera.nethelpdesk.util.Utils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * The db, connection and userparser members used throughout come from DataServices, so every
 * instance works through the same database handle, SOAP connection and response parser.
 */
public class AttachmentService implements DataServices {

	/**
	 * Optional dashboard for progress text; getAttachments and getBlob call setLoaderMessage only
	 * when it is set, and it stays null with the no-argument constructor.
	 */
	Dashboard dshobj = null;
	/**
	 * Supplies the web service version, which decides whether getAttachments reads 3 or 5 fields
	 * per server record.
	 */
	SettingService settingService = new SettingService();
	public AttachmentService() {};
	public AttachmentService(Dashboard dshobj) {
		super();
		this.dshobj = dshobj;
	}

	
	private static Context mContext;	
	
	/**
	 * Sends one attachment to NHUploadAttachment and returns true only when the response has
	 * status true and non-null data. On success the local row is rekeyed from its old ATID to the
	 * server ID with flag 0, and the file is copied from ImageFolder + oldID + "/" + filename into
	 * the new ID's folder. Any exception in the request or file work is caught and the method
	 * returns false.
	 */
	public Boolean uploadAttachment(Attachment attachment, String blobString, String ImageFolder)
	{
		Boolean returnValue = false;
		Messages messages = new Messages();

		// Precondition: blobString must not be null, because isEmpty is called outside the try. An
		// empty string means the caller had no file content, so the blob string already stored on
		// the attachment is sent instead.
		if (blobString.isEmpty())
		{
			blobString = attachment.getATBlobString();
		}

		// Every SOAP call in this class posts to this path appended to the service URL held by the
		// UserInfo singleton.
		String url = UserInfo.getinstance().getServiceUrl()+"/NetHDwebserviceB.exe/soap/INetHDWebServiceB";
		try{
			// Filename and note are XML-escaped because they are free text. The blob goes in
			// unescaped, since Base64 text only uses letters, digits, '+', '/', '=' and line
			// breaks. Device ID and encoded credentials come from UserInfo.
			String Message = "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:NetHDWebServiceBIntf-INetHDwebserviceB\">"+ 
					"<soapenv:Header/>"+
					"<soapenv:Body>"+
					"<urn:NHUploadAttachment soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">"+"\n"+
					"<key xsi:type=\"xsd:string\">SERVICE_KEY_PLACEHOLDER</key>"+
					"<DBid xsi:type=\"xsd:string\">" + UserInfo.getinstance().getDeviceId() + "</DBid>"+ 
					"<TechnicianUserName xsi:type=\"xsd:string\">"+UserInfo.getinstance().getUserEncodedName()+"</TechnicianUserName>"+
					"<Password xsi:type=\"xsd:string\">"+UserInfo.getinstance().getUserEncodedPassword()+"</Password>"+

					"<atblob xsi:type=\"xsd:base64Binary\">"+ blobString +"</atblob>"+"\n"+
					"<atfilename xsi:type=\"xsd:string\">"+ StringEscapeUtils.escapeXml(attachment.getATFilename())+"</atfilename>"+"\n" +
					"<atnote xsi:type=\"xsd:string\">"+ StringEscapeUtils.escapeXml(attachment.getATNote())+"</atnote>"+"\n" +
					"<attype xsi:type=\"xsd:int\">"+ attachment.getATType()+"</attype>"+"\n" +
					"<atuniqueid xsi:type=\"xsd:int\">"+ attachment.getATUniqueID()+"</atuniqueid>"+"\n" +						
					"<atid xsi:type=\"xsd:int\">"+ attachment.getATID()+"</atid>"+"\n" +
					"</urn:NHUploadAttachment>"+"\n"+
					"</soapenv:Body>"+
					"</soapenv:Envelope>";

			// The pre-upload ID is kept here because setATID below overwrites it, and it is still
			// needed to find the temporary folder the file sits in.
			Integer nTempID = attachment.getATID();
			// The response is fully parsed before the connection is closed; a failure while
			// closing is only printed and does not change the result.
			messages = userparser.userParser(connection.getInPutStream(url, Message));		
			try {
				connection.CloseConnection();
			} catch (Exception e) {
				System.out.println(e);
			}

			if (messages.isStatus() )
			{
				if (messages.getData() != null)
				{
					if (!messages.equals(""))
					{

						// oldID must be read before setATID so that updateExistingData can find
						// the row by its old key while writing the new atid. Example: a local row
						// -3 with a server reply of 57 becomes row 57 with flag 0.
						Integer oldID = Integer.valueOf(attachment.getATID());  
						attachment.setATID((int)messages.getId());
						attachment.setATFlag(0); // make Flag 0 after adding record
						
						updateExistingData(oldID, attachment);
						
						returnValue = true;
						
						// Copy the temp file to the folder of the new ID
						if (nTempID.intValue() != attachment.getATID())
						{
							// The target folder for the new ID is created, with any missing
							// parents, before the copy.
							File outputFile = new File(ImageFolder+ attachment.getATID());
							if(!outputFile.exists())
							{
								
								outputFile.mkdirs();
							}
							
							File outputTempFile = new File(ImageFolder+ nTempID +"/" + attachment.getATFilename());
							File outputReplaceFile = new File(ImageFolder+ attachment.getATID() +"/" + attachment.getATFilename());
							// The filename comes from the attachment record and may contain path
							// segments such as "..". The copy only happens when both the source
							// and the target resolve inside their ID folders; a name like "../x"
							// resolves outside and is skipped.
							if (isInFolder(new File(ImageFolder + nTempID), outputTempFile)
									&& isInFolder(outputFile, outputReplaceFile))
							{
								try {
									// An IOException from the copy is discarded, and the upload
									// still counts as successful.
									copy(outputTempFile, outputReplaceFile);
								} catch (IOException e) {
									e.getMessage();
								}
							}
						}

					}
				}
			}
		}catch (Exception e) {
		
			// Network, parse and file errors all end here. The text is appended to the local
			// messages object, which is not returned, so the caller sees only false.
			messages.setMessage(messages.getMessage() + " - " + e.toString());
		}
		
		return returnValue;
	}

	
	/**
	 * Canonical paths resolve ".", ".." and symbolic links before the prefix test. The trailing
	 * separator stops a sibling folder from matching. Example: for folder /img/1, the file
	 * /img/12/a.png is tested against "/img/1/" and fails. A path that cannot be resolved returns
	 * false.
	 */
	private static boolean isInFolder(File folder, File file) {
		try {
			String folderPath = folder.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(folderPath);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Copies in 1 KB chunks and overwrites dst if it exists. The nested finally blocks close the
	 * output stream and then the input stream even when a read or write throws; the IOException
	 * then reaches the caller.
	 */
	public static void copy(File src, File dst) throws IOException {
	    InputStream in = new FileInputStream(src);
	    try {
	        OutputStream out = new FileOutputStream(dst);
	        try {
	            // Transfer bytes from in to out
	            byte[] buf = new byte[1024];
	            int len;
	            while ((len = in.read(buf)) > 0) {
	                out.write(buf, 0, len);
	            }
	        } finally {
	            out.close();
	        }
	    } finally {
	        in.close();
	    }
	}
	

	/**
	 * Writes the asset's site, inventory number and ten info fields to the local assets table
	 * through a parameterised UPDATE. The row is matched on its current dsite and ddevnum, which
	 * are joined straight into the WHERE clause, and nothing is sent to the server.
	 */
	@Override
	public  void updateDataToServer(Object assetdata) {

		Asset dataToUpdate = (Asset) assetdata;
		String query = "UPDATE assets set " +
				" dsite=?, dinvno=?, Dinfo1=?, Dinfo2=?, Dinfo3=?, Dinfo4=?, " +
				"Dinfo5=?, Dinfo6=?, Dinfo7=?, Dinfo8=?, Dinfo9=?, Dinfo10=? " +
				"where dsite ="+dataToUpdate.getDsite() + " and ddevnum =" +dataToUpdate.getDdevnum();
		
		
		// The order must match the twelve placeholders above. Concatenating with "" turns a null
		// field into the text "null".
		String args1[] = {
				""+dataToUpdate.getDsite(), 
				""+dataToUpdate.getDinvno(),
				""+dataToUpdate.getDinfo1(),
				
				""+dataToUpdate.getDinfo2(),
				""+dataToUpdate.getDinfo3(),
				""+dataToUpdate.getDinfo4(),
				""+dataToUpdate.getDinfo5(),
				""+dataToUpdate.getDinfo6(),	
				""+dataToUpdate.getDinfo7(),
				""+dataToUpdate.getDinfo8(),
				""+dataToUpdate.getDinfo9(),
				""+dataToUpdate.getDinfo10(),
		};

		udateAssetByQuery(query, args1);			

	}

	/**
	 * Runs one bound statement through executeInsert and returns true unless it throws. The
	 * finally block closes the handle on the failure path as well.
	 */
	private boolean udateAssetByQuery(String query, String args[] )
	{
		try {
			db.open();
			db.executeInsert(query, args);
			db.close();
		} catch (Exception e) {
			return false;
		} finally {
			db.close();
		}
		return true;
	}
	
	/**
	 * Asks NHGetAttachmentInfo for all attachments of one type and unique ID. Returns true when
	 * the status is true and data is non-null; any other reply returns false after a 50 ms pause.
	 * Local rows are written only when deleteFirst is true; with false the method only reports
	 * whether the call succeeded.
	 */
	public Boolean getAttachments(Integer intAttachmentType, Integer intAttachmentID, Boolean deleteFirst)
	{
		String url = UserInfo.getinstance().getServiceUrl()+"/NetHDwebserviceB.exe/soap/INetHDWebServiceB";
		String Message = "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:NetHDWebServiceBIntf-INetHDwebserviceB\">"+ 
				"<soapenv:Header/>"+
				"<soapenv:Body>"+
				
				"<urn:NHGetAttachmentInfo soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">"+
				"<key xsi:type=\"xsd:string\">SERVICE_KEY_PLACEHOLDER</key>"+
				"<DBid xsi:type=\"xsd:string\">" + UserInfo.getinstance().getDeviceId() + "</DBid>"+ 
				"<TechnicianUserName xsi:type=\"xsd:string\">"+UserInfo.getinstance().getUserEncodedName()+"</TechnicianUserName>"+
				"<Password xsi:type=\"xsd:string\">"+UserInfo.getinstance().getUserEncodedPassword()+"</Password>"+				
				"<atype xsi:type=\"xsd:string\">"+ intAttachmentType+ "</atype>"+
			    "<auniqueID xsi:type=\"xsd:string\">"+ intAttachmentID + "</auniqueID>" +				
				"</urn:NHGetAttachmentInfo>"+
				"</soapenv:Body>"+
		        "</soapenv:Envelope>";
		
		Messages messages = userparser.userParser(connection.getInPutStream(url, Message));	
		try {	
			connection.CloseConnection();
		} catch (Exception e) {
			System.out.println(e);
		}

		if (messages.isStatus())
		{
			if (deleteFirst)
			{
				// Only rows with flag 0 for this type and unique ID are removed before the reload,
				// so rows with any other flag value survive it.
				deleteAssetByQuery("delete from attachment where attype="+ intAttachmentType + " and atuniqueid=" + intAttachmentID + " and flag=0");
			}
			
			if (messages.getData() != null)
			{
				if (!messages.equals(""))
				{					
					// The reply is one flat list of fields separated by '~', with records laid end
					// to end.
					String ssAssetY[] = Utils.split(messages.getData(), "~");
					if (ssAssetY != null)
					{
						// records have 3 fields, or 5 fields on web service versions above 5.75
						Integer size = ssAssetY.length / 3;

						// size only feeds the progress text. Example: 15 fields count as 5 records
						// at or below version 5.75, and as 3 records above it.
						if (settingService.getWebService().doubleValue()> 5.75 )
						{
							size = ssAssetY.length / 5;
						}
						
						int k = 0;
						int i = 0;
						if (deleteFirst)
						{
							
							// i walks field by field. Above 5.75 a record is id, filename, size,
							// type, unique ID; otherwise it is id, filename, size.
							while (i < ssAssetY.length) {
								Attachment attachment = new Attachment();
								try {
									// If a parse throws, the catch below only prints, and the
									// attachment is still stored with whichever fields had been
									// set before the failure.
									attachment.setATID(Integer.parseInt(ssAssetY[i++]));
									attachment.setATFilename(ssAssetY[i++]);
									
									if (settingService.getWebService().doubleValue()> 5.75 )
									{
										attachment.setATFilesize(Integer.parseInt(ssAssetY[i++]));		
										// The requested unique ID is set first as the default; a
										// positive value from the server then replaces it below.
										attachment.setATUniqueID(intAttachmentID);
										attachment.setATType(Integer.parseInt(ssAssetY[i++]));
										// a positive unique id from the server replaces the requested one
										if (Integer.parseInt(ssAssetY[i]) > 0)
										{
											attachment.setATUniqueID(Integer.parseInt(ssAssetY[i]));
										}
									}
									else
									{
										// In the 3-field layout, size is the last field and is
										// read without advancing i. Type and unique ID come from
										// the request.
										attachment.setATFilesize(Integer.parseInt(ssAssetY[i]));		
										attachment.setATUniqueID(intAttachmentID);
										attachment.setATType(intAttachmentType);										
									}

									// Records taken from the server are stored as synced, with
									// flag 0.
									attachment.setATFlag(0);
									
									
								}catch (Exception e) {
									System.out.println("Exception on Asset service getting t2 =====" + e);
								}
								// the last field of a record is read in place, so step past it here
								i++;
								// Presence is decided by ATID alone. The update path keys on that
								// same ATID, so an existing row is overwritten in place.
								if (!isAlreadyExist(attachment)) // check if already exist then update that info otherwise add new info
								{
									addNewRecordInDB(attachment);
								}else{
									updateExistingData(attachment.getATID(), attachment);
								}			
								// k counts handled records for the progress text, for example
								// "Total Assets loaded from server 2/5".
								k++;
								String temp = "Total Assets loaded from server " + k + "/" + size;
								if (dshobj != null)
									dshobj.setLoaderMessage(temp);
							}
						
						}
					}	
					// Success is reported even when the split returns null or the record loop does
					// not run.
					return true;
				}
				
			}
								
		}
		try{
			// Short pause before reporting failure; an interrupt is ignored.
			Thread.sleep(50);
		}catch(Exception e){

		}
		return false;
	}
	
	/**
	 * Sends the same NHGetAttachmentInfo request as getAttachments, but only reports whether the
	 * reply has non-empty data. It writes nothing locally and pauses 10 ms before returning false.
	 */
	public Boolean doAttachmentsExist(Integer intAttachmentType, Integer intAttachmentID)
	{				
		String url = UserInfo.getinstance().getServiceUrl()+"/NetHDwebserviceB.exe/soap/INetHDWebServiceB";
		String Message = "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:NetHDWebServiceBIntf-INetHDwebserviceB\">"+ 
				"<soapenv:Header/>"+
				"<soapenv:Body>"+
				
				"<urn:NHGetAttachmentInfo soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">"+
				"<key xsi:type=\"xsd:string\">SERVICE_KEY_PLACEHOLDER</key>"+
				"<DBid xsi:type=\"xsd:string\">" + UserInfo.getinstance().getDeviceId() + "</DBid>"+ 
				"<TechnicianUserName xsi:type=\"xsd:string\">"+UserInfo.getinstance().getUserEncodedName()+"</TechnicianUserName>"+
				"<Password xsi:type=\"xsd:string\">"+UserInfo.getinstance().getUserEncodedPassword()+"</Password>"+				
				"<atype xsi:type=\"xsd:string\">"+ intAttachmentType+ "</atype>"+
			    "<auniqueID xsi:type=\"xsd:string\">"+ intAttachmentID + "</auniqueID>" +				
				"</urn:NHGetAttachmentInfo>"+
				"</soapenv:Body>"+
		        "</soapenv:Envelope>";
		
		Messages messages = userparser.userParser(connection.getInPutStream(url, Message));	
		try {	
			connection.CloseConnection();
		} catch (Exception e) {
			System.out.println(e);
		}

		if (messages.isStatus())
		{							
			if (messages.getData() != null)
			{
				// This check compares the data string itself with "", so a successful reply with
				// empty data counts as no attachments.
				if (!messages.getData().equals(""))
				{				
					return true;
				}
			}
								
		}
		try{
			Thread.sleep(10);
		}catch(Exception e){

		}
		return false;
	}
	
	/**
	 * Fetches NHGetAttachmentBlob for one ID. The reply is read as pairs of local attachment ID
	 * and Base64 content, and each pair whose file is not yet on disk is decoded and written under
	 * its ID folder. Returns the last blob string written, or "" if none was written. When the
	 * call fails or data is null and the ID is above 0, it returns the blob string stored on the
	 * local row instead.
	 */
	public String getBlob(Integer intAttachmentID, String ImageFolder)
	{
		
		String returnString ="";
		String url = UserInfo.getinstance().getServiceUrl()+"/NetHDwebserviceB.exe/soap/INetHDWebServiceB";
		String Message = "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:NetHDWebServiceBIntf-INetHDwebserviceB\">"+ 
				"<soapenv:Header/>"+
				"<soapenv:Body>"+
				
				"<urn:NHGetAttachmentBlob soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">"+
				"<key xsi:type=\"xsd:string\">SERVICE_KEY_PLACEHOLDER</key>"+
				"<DBid xsi:type=\"xsd:string\">" + UserInfo.getinstance().getDeviceId() + "</DBid>"+ 
				"<TechnicianUserName xsi:type=\"xsd:string\">"+UserInfo.getinstance().getUserEncodedName()+"</TechnicianUserName>"+
				"<Password xsi:type=\"xsd:string\">"+UserInfo.getinstance().getUserEncodedPassword()+"</Password>"+				
				"<IDString xsi:type=\"xsd:string\">"+ intAttachmentID+ "</IDString>"+				
				"</urn:NHGetAttachmentBlob>"+
				"</soapenv:Body>"+
		        "</soapenv:Envelope>";
		
		Messages messages = userparser.userParser(connection.getInPutStream(url, Message));	
		try {	
			connection.CloseConnection();
		} catch (Exception e) {
			System.out.println(e);
		}

		if (messages.isStatus())
		{			
			
			if (messages.getData() != null)
			{
				if (!messages.equals(""))
				{										  
					// the data holds pairs of attachment id and base64 blob
					String ssAttachmentListy[] = Utils.split(messages.getData(), "~");

					if (ssAttachmentListy != null)
					{
						// The pair count is used for progress only. Example: 6 fields give "n/3".
						Integer size = ssAttachmentListy.length / 2;
						int k = 0;
						int i = 0;
						while (i < ssAttachmentListy.length) {				
							Attachment attachment = new Attachment();
							try {			

								// The ID from the reply is looked up locally. Only attachments
								// whose stored ATID is above 0 are written, so rows still waiting
								// for upload (ID below 1) are left alone.
								attachment = getAttachmentByATID(Integer.parseInt(ssAttachmentListy[i]));				
								if (attachment.getATID() > 0)
								{
									File outputFile = new File(ImageFolder+ attachment.getATID() + "/" + attachment.getATFilename());									
									// An existing file is never overwritten. The folder check
									// keeps a filename with path segments from writing outside its
									// ID folder.
									if(!outputFile.exists() && isInFolder(new File(ImageFolder + attachment.getATID()), outputFile))
									{
										String blobString = ssAttachmentListy[i + 1];										
										// With several pairs, the returned string ends up holding
										// the blob of the last file written.
										returnString = blobString;
										// save to file
										File FileFolder = new File(ImageFolder);																			
										if(!FileFolder.exists())
										{
											
											// The base image folder and the per-ID folder are
											// created on demand, including any missing parents.
											FileFolder.mkdirs();
										}
										
										File AttacmentFolder = new File(ImageFolder+ attachment.getATID() + "/");																			
										if(!AttacmentFolder.exists())
										{
											
											AttacmentFolder.mkdirs();
										}
										
										FileOutputStream fos = null;
										// Decoding with DEFAULT accepts line-wrapped Base64.
										// Malformed input throws IllegalArgumentException, which
										// the outer catch prints before moving on to the next
										// pair.
										byte[] decodedString = Base64.decode(blobString, Base64.DEFAULT);					
										// The decoded bytes are set only on this in-memory object;
										// the database row is not updated here.
										attachment.setATBlob(decodedString);
												
										try {
											// The stream opens in append mode. Because the file
											// was just checked not to exist, the result is a fresh
											// file holding only this content.
											fos = new FileOutputStream(ImageFolder + attachment.getATID() + "/" + attachment.getATFilename(), true); 
											fos.write(decodedString);
											fos.flush();
											fos.close();	
										} catch (FileNotFoundException e) {						
										} catch (IOException e) {
											System.out.println(e);
											// After an IOException the partly written file is
											// deleted so that the existence check above does not
											// skip it next time. A FileNotFoundException is
											// ignored.
											outputFile.delete();
										} finally {
											if (fos != null) {
												try {
													// This second close covers the case where write or
													// flush threw before the close inside the try.
													fos.close();
												} catch (IOException e) {
												}
											}
										}
									}

								}
							}
							catch (Exception e) {
								System.out.println("Exception on Blob service getting t2 =====" + e);
							}			
							// Advance past the ID and blob of this pair.
							i += 2;
							
							k++;
							String temp = "Total Attachments loaded from server " + k + "/" + size;
							if (dshobj != null)
								dshobj.setLoaderMessage(temp);
						}

					}	
					return returnString;
				}
				
			}
								
		}

		// Fallback for a failed call or null data: the answer comes from the blob string stored
		// locally.
		if (intAttachmentID > 0)
		{
			Attachment theAttachment = getAttachmentByATID(intAttachmentID);
			String blobString = theAttachment.getATBlobString();			
			returnString = blobString ;
		}						
		
		try{
			Thread.sleep(100);
		}catch(Exception e){

		}

		return returnString ;
	}
	
	/**
	 * Writes the attachment's blob string into the atblobstring column of the row with that ATID,
	 * then reads the row back. The row must exist, because get(0) on an empty result throws
	 * IndexOutOfBoundsException.
	 */
	public void saveBlobToDB(Attachment theAttachment) throws SQLiteException {
		ContentValues updateValues = new ContentValues();
		updateValues.put("atblobstring", theAttachment.getATBlobString());
		String[] args = new String[] { String.valueOf(theAttachment.getATID()) };
		db.addEntry(updateValues, "attachment","atid=?", args);
		
		Attachment theAttachment2 =getAttachmentsByQuery("SELECT * from attachment where atid=" + theAttachment.getATID()).get(0);
		String blobString = theAttachment2.getATBlobString();
		
		
	}
	
	/**
	 * Returns local attachments for a type and unique ID. For type 4 it also returns type 9 rows
	 * whose unique ID equals the dtype of the asset with did equal to the requested ID. Example:
	 * ID 12 whose asset has dtype 3 yields rows (4, 12) and (9, 3).
	 */
	public List<Attachment> getDBAttachments(Integer intAttachmentType, Integer intAttachmentID)
	{
		
		String assignQurey = "SELECT * from attachment where attype=" + intAttachmentType + " and atuniqueid=" + intAttachmentID;		
		
		if (intAttachmentType == 4)
		{
			assignQurey = "SELECT * from attachment where (attype=4 and atuniqueid=" + intAttachmentID +") or (attype=9 and atuniqueid=(select dtype from assets where did="+ intAttachmentID +"))";
		}
		
		

		List<Attachment> Attachments = getAttachmentsByQuery(assignQurey);

		
		
		return Attachments;		
	}

	/**
	 * Keeps only rows whose lower-cased filename contains a .jpeg, .jpg, .bmp, .png or .gif
	 * extension anywhere in the name, so "a.png.txt" is kept too. A null filename throws.
	 */
	public List<Attachment> getDBImages(Integer intAttachmentType, Integer intAttachmentID)
	{
		
		String assignQurey = "SELECT * from attachment where attype=" + intAttachmentType + " and atuniqueid=" + intAttachmentID;				
		
		List<Attachment> Attachments = getAttachmentsByQuery(assignQurey);
		List<Attachment> returnAttachments = new ArrayList<Attachment>(); 
		for (int i =0; i< Attachments.size(); i++)
		{
			if (Attachments.get(i).getATFilename().toLowerCase().contains(".jpeg") || Attachments.get(i).getATFilename().toLowerCase().contains(".jpg") || Attachments.get(i).getATFilename().toLowerCase().contains(".bmp") || Attachments.get(i).getATFilename().toLowerCase().contains(".png")|| Attachments.get(i).getATFilename().toLowerCase().contains(".gif"))
			{
				returnAttachments.add(Attachments.get(i));
			}
		}
		
		return returnAttachments;		
	}
	
	/**
	 * Returns 0 when no type 4 or type 10 rows exist for the unique ID, 1 when only type 4 rows
	 * exist, 2 when only type 10 rows exist, and 3 when both exist.
	 */
	public Integer hasAttachmentsOrImages(Integer intUniqueID)
	{
		Boolean isImage  = false; 
		Boolean isAttachment  = false; 
		Integer intReturn  = 0; 
		
		String assignQurey = "SELECT * from attachment where (attype=4 or attype=10) and atuniqueid=" + intUniqueID;				
		
		List<Attachment> Attachments = getAttachmentsByQuery(assignQurey);
		for (int i=0; i< Attachments.size(); i++)
		{
			if (Attachments.get(i).getATType()== 10)
			{
				isAttachment = true;
			}
			if (Attachments.get(i).getATType()== 4)
			{
				isImage = true;
			}
		}
		if (isAttachment && isImage)
		{
			intReturn = 3;
		}else if (isAttachment)
		{
			intReturn = 2;
		}else if (isImage)
		{
			intReturn = 1;
		}
		
		return intReturn;		
	}
	
	/**
	 * Returns a blank Attachment rather than null when no row matches.
	 */
	public Attachment getAttachmentByATID(Integer intAttachmentID)
	{
		String assignQurey = "SELECT * from attachment where atid=" + intAttachmentID;				
		Attachment theAttachment = getAttachmentByQuery(assignQurey);
		return theAttachment;
	}
	
	/**
	 * Local IDs for new attachments count downward from -2. The first row in ascending order holds
	 * the smallest ATID; if that is above -2 the answer is -2, otherwise it is one less. Examples:
	 * smallest -4 gives -5, -2 gives -3, -1 or 7 gives -2.
	 */
	public int getNextNewID()
	{
		
		int iReturnINt  = -2;
		String assignQurey = "SELECT * from attachment order by atid asc";				

		Attachment theAttachment = getAttachmentByQuery(assignQurey);
		
		if (theAttachment == null)
			return -2;
		
		if (theAttachment.getATID() > -2)
			return -2;
		iReturnINt = theAttachment.getATID() - 1 ;
		return iReturnINt;
	}
	
	/**
	 * Returns null when no asset matches the site and device number.
	 */
	public Asset getAssetByDSiteDDevnunm(int nDSite, int nDDevnum)
	{
		Asset returnValue = null;
		
		String assignQurey = "SELECT * from assets where dsite=" + nDSite + " and ddevnum =" + nDDevnum;				
		returnValue = getAssetByQuery(assignQurey);
		
		return returnValue;
	}
	
	/**
	 * Returns the highest ddevnum for the site plus one. Example: numbers 4 and 9 give 10. A site
	 * with no assets, or a failed query, gives 1.
	 */
	public int getNextDDevnum(int nDSite)
	{
		
		Integer iReturnINt  = 0 ;
		String assignQurey = "SELECT ddevnum from assets where dsite=" + nDSite + " order by ddevnum desc limit 1";				

		try {
			db.open();
			Cursor c = db.executeSelect(assignQurey);
			if (c.moveToFirst()) {
				iReturnINt = c.getInt(0);
			}
			c.close();
			db.close();			
		} catch (Exception e) {

		} finally {
			db.close();
		}	
		
		
		return iReturnINt + 1;
	}
	
	/**
	 * Returns the type number of the first xtype row matching the description, or 0 when nothing
	 * matches or the query fails. A null description is concatenated as the text 'null'.
	 */
	public int getTypeByDesc(String strDesc)
	{
		
		Integer iReturnINt  = 0 ;
		// quotes are doubled so the description stays inside the SQL literal
		String assignQurey = "SELECT ttypenum from xtype where tdesc='" + (strDesc == null ? null : strDesc.replace("'", "''")) + "'";				

		try {
			db.open();
			Cursor c = db.executeSelect(assignQurey);
			if (c.moveToFirst()) {
				iReturnINt = c.getInt(0);
			}
			c.close();
			db.close();			
		} catch (Exception e) {

		} finally {
			db.close();
		}	
		
		
		return iReturnINt ;
	}
	
	/**
	 * Returns true as soon as one filename for the type and unique ID has an image extension. No
	 * match, or a failure such as a null filename, returns false.
	 */
	public Boolean hasImages(Integer intAttachmentType, Integer intAttachmentID)
	{
		String assignQurey = "SELECT atfilename from attachment where attype=" + intAttachmentType + " and atuniqueid=" + intAttachmentID;				

		try {
			db.open();
			Cursor c = db.executeSelect(assignQurey);
			if (c.moveToFirst()) {
				do {
					String tempFileName = c.getString(0);
					
					if (tempFileName.toLowerCase().contains(".jpeg") || tempFileName.toLowerCase().contains(".jpg") || tempFileName.toLowerCase().contains(".bmp") || tempFileName.toLowerCase().contains(".png")|| tempFileName.toLowerCase().contains(".gif"))
					{
						// The cursor is closed before the early return; the finally block still
						// closes the database.
						c.close();
						return true;
					}
					
				} while (c.moveToNext());
			}

			c.close();
			db.close();			
		} catch (Exception e) {

		} finally {
			db.close();
		}
		
 
		return false;		
	}
	
	/**
	 * The array is sized by a separate count query, then filled in alphabetical order. If the
	 * second query returns more rows, the index exception is caught and the array stays partly
	 * filled; if it returns fewer, the trailing entries stay null.
	 */
	public String[] getAllAssetTypes()
	{	
		
		String[] assetTypes = new String[getNumberOfAssetTypes()];
		Integer iCounter = 0;
		String descQuery = "SELECT tdesc from xtype order by tdesc asc";
		try {
			db.open();
			Cursor c = db.executeSelect(descQuery);
			if (c.moveToFirst()) {
				do {
					assetTypes[iCounter] = c.getString(0);
					iCounter = iCounter + 1;
				} while (c.moveToNext());
			}
			c.close();
			db.close();
			
		} catch (Exception e) {
	    } finally {
	    	db.close();
	    }
		
		
		return assetTypes;		
	}
	
	/**
	 * Returns the xtype row count, or 0 when the table is empty or the query fails.
	 */
	public Integer getNumberOfAssetTypes()
	{	
		
		Integer iReturn = 0;
		String descQuery = "SELECT tdesc from xtype ";
		try {
			db.open();
			Cursor c = db.executeSelect(descQuery);
			if (c.moveToFirst())
				iReturn = c.getCount();
			
			c.close();
			db.close();
			
		} catch (Exception e) {
	    } finally {
	    	db.close();
	    }
		
		
		return iReturn;		
	}
	
	
	/**
	 * Maps only the first row, by column position: atid, filename, size, blob string, type, unique
	 * ID, flag, note. The query must return attachment columns in that table order. A missing row
	 * or a failure leaves the blank object.
	 */
	private Attachment getAttachmentByQuery(String query) {
		
		Attachment attachment = new Attachment();	    
	    
	    try {
			db.open();
			Cursor c = db.executeSelect(query);
			if (c.moveToFirst()) {
				
				attachment.setATID(c.getInt(0));
				attachment.setATFilename(c.getString(1));
				attachment.setATFilesize(c.getInt(2));
				attachment.setATBlobString(c.getString(3));
				attachment.setATType(c.getInt(4));
				attachment.setATUniqueID(c.getInt(5));
				attachment.setATFlag(c.getInt(6));
				attachment.setATNote(c.getString(7));
				
				
				
			}
			c.close();
			db.close();
		} catch (Exception e) {

			System.out.println("asset Servive execute Qury====" + e.toString());
		} finally {
			db.close();
		}
		
	    return attachment;
	  }
	
	/**
	 * Same positional mapping as getAttachmentByQuery, applied to every row; the list is empty on
	 * no rows or failure.
	 */
	private List<Attachment> getAttachmentsByQuery(String query) {
		
		List<Attachment> AttachmentList = new ArrayList<Attachment>();
	    
	    
	    try {
			db.open();
			Cursor c = db.executeSelect(query);
			if (c.moveToFirst()) {
				do {
					Attachment attachment = new Attachment();
					attachment.setATID(c.getInt(0));
					attachment.setATFilename(c.getString(1));
					attachment.setATFilesize(c.getInt(2));
					attachment.setATBlobString(c.getString(3));
					attachment.setATType(c.getInt(4));
					attachment.setATUniqueID(c.getInt(5));
					attachment.setATFlag(c.getInt(6));
					attachment.setATNote(c.getString(7));
					AttachmentList.add(attachment);
					
				} while (c.moveToNext());
			}
			c.close();
			db.close();
		} catch (Exception e) {

			System.out.println("asset Servive execute Qury====" + e.toString());
		} finally {
			db.close();
		}
		
		
	    return AttachmentList;
	  }
	
	/**
	 * Column 0 is skipped and columns 1 to 21 are mapped by position, so the query must return
	 * assets columns in table order. Returns null when there is no row; an exception returns the
	 * object as it was at that point.
	 */
	private Asset getAssetByQuery(String query) {
	    
	    Asset assets = new Asset();		
	    
	    try {
	    	
			db.open();
			Cursor c = db.executeSelect(query);
			if (c.moveToFirst()) {
					assets.setDdevnum(c.getInt(1));
					assets.setDsite(c.getInt(2));
					assets.setDinvno(c.getString(3));
					assets.setDinfo1(c.getString(4));
					assets.setDinfo2(c.getString(5));
					assets.setDinfo3(c.getString(6));
					assets.setDinfo4(c.getString(7));
					assets.setDinfo5(c.getString(8));
					assets.setDinfo6(c.getString(9));
					assets.setDinfo7(c.getString(10));
					assets.setDinfo8(c.getString(11));
					assets.setDinfo9(c.getString(12));
					assets.setDinfo10(c.getString(13));
					assets.setFlag(c.getInt(14));
					assets.setDtype(c.getInt(15));
					assets.setDid(c.getInt(16));
					assets.setAssetprioritydesc(c.getString(17));
					
					

					assets.setDwarrantystartdate(c.getString(18));
					assets.setDwarrantyenddate(c.getString(19));
					assets.setFlagnew(c.getInt(20));
					assets.setinList(c.getInt(21));					
			}else{
				assets = null;
			}
			c.close();
			db.close();
		} catch (Exception e) {

			System.out.println("asset Servive execute Qury====" + e.toString());
		} finally {
			db.close();
		}
		
	    return assets;
	  }
	
	
	/**
	 * Moves each asset to nSite, clears its inList mark and passes it to sendToServer with move
	 * type 1 and its old site. Only the last returned asset decides the result: 1 when its did is
	 * above 0 and flagnew is 0, 0 when its did is above 0 with another flagnew, and -1 otherwise.
	 */
	public Integer moveAllAssets(List<Asset> assetList, Integer nSite)
	{		
		Asset assetToBeMove = new Asset();
		
		for (int i =0; i < assetList.size(); i++)
		{
			Integer nOldSite = assetList.get(i).getDsite();
			assetList.get(i).setDsite(nSite);
			assetList.get(i).setinList(0);				
			
			assetToBeMove =	sendToServer(assetList.get(i), 1, nOldSite);			
		}
		
		int returnValue = -1;
		if (assetToBeMove.getDid() > 0)
		{
			if (assetToBeMove.getFlagnew() == 0)
			{
				returnValue = 1;				
			}else{
				returnValue = 0;
				
			}
			
		}
		
		
		
		return returnValue;
	}
	
	/**
	 * True when any local row has this ATID; an error prints and gives false.
	 */
	public boolean isAlreadyExist(Attachment attachment)
	{
		

		boolean returnValue = false;
		String query = "SELECT * FROM Attachment where atid =" + attachment.getATID();

		try {
			db.open();
			Cursor c = db.executeSelect(query);
			returnValue = c.moveToNext();
			c.close();
			db.close();
		} catch (Exception e) {
			System.out.println(e.toString());
		} finally {
			db.close();
		}
		
		
		return returnValue;
		
	}
	
	/**
	 * True when an asset row with the same site and device number exists; errors give false.
	 */
	public boolean isAlreadyExistBySite(Asset assetToBeMove)
	{
		

		boolean returnValue = false;
		String query = "SELECT * FROM assets where dsite =" + assetToBeMove.getDsite() + " and ddevnum="+assetToBeMove.getDdevnum();

		try {
			db.open();
			Cursor c = db.executeSelect(query);
			returnValue = c.moveToNext();
			c.close();
			db.close();
		} catch (Exception e) {
		} finally {
			db.close();
		}

		return returnValue;
		
	}
	
	/**
	 * True when an asset row with the same did exists; errors give false.
	 */
	public boolean isAlreadyExistByDID(Asset assetToBeMove)
	{
		

		boolean returnValue = false;
		String query = "SELECT * FROM assets where did =" + assetToBeMove.getDid();

		try {
			db.open();
			Cursor c = db.executeSelect(query);
			returnValue = c.moveToNext();
			c.close();
			db.close();
		} catch (Exception e) {
		} finally {
			db.close();
		}

		return returnValue;
		
	}
	
	 /**
	  * True when the assets table has at least one row.
	  */
	 @Override
	 public boolean isAnyExist() {

		    boolean returnValue = false;
		    String query = "SELECT * FROM assets";

		    try {
		      db.open();
		      Cursor c = db.executeSelect(query);
		      returnValue = c.moveToFirst();
		      c.close();
		      db.close();
		    } catch (Exception e) {
		    } finally {
		      db.close();
		    }

		    return returnValue;
		  }
	 
		/**
		 * Deletes depth-first and stops at the first child that cannot be deleted, returning
		 * false. A plain file goes straight to delete. A null listing from an unreadable directory
		 * skips the children.
		 */
		public static boolean deleteDir(File dir) {
			if (dir.isDirectory()) {
				String[] children = dir.list();
				if (children != null)
				{
					for (int i = 0; i < children.length; i++) {
						boolean success = deleteDir(new File(dir, children[i]));
						if (!success) {
							return false;
						}
					}
				}
			}
	 
			return dir.delete();
		}

	 
	/**
	 * Recursively removes both folders if present, then empties the Attachment table. The returned
	 * value reflects only the table step; the results of the folder deletions are not checked.
	 */
	public boolean deleteAllFromAttachments(String strCacheDir, String strImageFolder)
	{		

		File ImageFolder = new File(strCacheDir);																			
		if(ImageFolder.exists())
		{
			deleteDir(ImageFolder);
		}
			
		ImageFolder = new File(strImageFolder);																			
		if(ImageFolder.exists())
		{
			deleteDir(ImageFolder);
		}
		
		
		boolean returnValue = true;
		
		try{
			db.open();
			db.deleteAllFromTable("Attachment");			
			db.close();
		}catch (Exception e) {
			returnValue = false;
		}finally {
			
			db.close();
		}	
		
		return returnValue;		
	}
	
	
	/**
	 * Rewrites every column except the blob string on the row matched by intOldID, including atid
	 * itself, so the same call both updates a row and rekeys it to a new ID.
	 */
	public void updateExistingData(Integer intOldID, Attachment attachment)
	{
		String query = "UPDATE attachment set "
				+ "atid=?,"
				+ "atfilename=?, "
				+ "atfilesize=?, "
				+ "attype=?,"
				+ "atuniqueid=?, "
				+ "flag=?,"
				+ "atnote=? "						
				+ "where atid ="+intOldID;


		
		// The order must match the seven placeholders; the old ID is joined straight into the
		// WHERE clause instead.
		String args1[] = {
				""+ attachment.getATID(),
				""+ attachment.getATFilename(),
				""+ attachment.getATFilesize(),
				""+ attachment.getATType(),
				""+ attachment.getATUniqueID(),
				""+ attachment.getATFlag(),			
				""+ attachment.getATNote(),			
				
		};

		udateAssetByQuery(query, args1);			
	}
	
	/**
	 * Uploads every attachment whose ATID is below 1. Type 4 files are read from ImageFolder and
	 * all other types from ImageNoteFolder, at folder + ID + "/" + filename. Example: "/data/img/"
	 * with ID -3 and "a.jpg" reads "/data/img/-3/a.jpg".
	 */
	public void update(String ImageFolder, String ImageNoteFolder, ContentResolver cr) {
		
		List<Attachment> attachForUpdate = getAllAttachmentsForUpdate();
		Boolean blUpdateSuccess = true;
		

		if (attachForUpdate != null)
		{
			
			for (int i = 0; i < attachForUpdate.size(); i++) 
			{
				String blobString = "";
				String FolderPath = "";
				// Every row returned by getAllAttachmentsForUpdate has ATID below 1, so this
				// branch runs for each; it also sets FolderPath, which uploadAttachment uses as
				// its base folder.
				int Site = attachForUpdate.get(i).getATID();

				if (Site < 1)
				{										
							   
					String photoPath = "";
					if (attachForUpdate.get(i).getATType()== 4)
					{
						FolderPath = ImageFolder;
						photoPath = ImageFolder + attachForUpdate.get(i).getATID() +"/" + attachForUpdate.get(i).getATFilename(); 
					}else
					{
						FolderPath = ImageNoteFolder;
						photoPath = ImageNoteFolder + attachForUpdate.get(i).getATID() +"/" + attachForUpdate.get(i).getATFilename(); 
					}												
					File photofile = new File(photoPath);
					InputStream photoStream = null;
					try {
						photoStream = new BufferedInputStream(new FileInputStream(photofile));
						// Reads the whole file into memory, then encodes it with DEFAULT flags,
						// which wrap lines. A missing file leaves blobString "", so
						// uploadAttachment falls back to the stored blob string.
						blobString = Base64.encodeToString(getBytes(photoStream), Base64.DEFAULT);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						if (photoStream != null) {
							try {
								photoStream.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
				
				// Each upload is independent; a failure is recorded and the loop goes on with the
				// next attachment.
				if (!uploadAttachment(attachForUpdate.get(i), blobString, FolderPath)){
					blUpdateSuccess = false;
				}

			}
		}
	}
	
	/**
	 * Reads the stream to the end in 1 KB chunks and returns all bytes. The stream is left open
	 * for the caller to close.
	 */
	public byte[] getBytes(InputStream inputStream) throws IOException {
		ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
		int bufferSize = 1024;
		byte[] buffer = new byte[bufferSize];

		int len = 0;
		while ((len = inputStream.read(buffer)) != -1) {
			byteBuffer.write(buffer, 0, len);
		}
		return byteBuffer.toByteArray();
	}
	
	/**
	 * Sends an asset as NHUpdateAsset with its Did when flagnew is 1, and as NHAddAsset otherwise.
	 * On an accepted reply it stores the returned device number and, on the update path, the
	 * returned did. It clears both flags and saves the asset locally; if the device number
	 * changed, info rows are moved to the new number.
	 */
	private void updateToServer(Asset assetToBeSend)
    {
		Integer nOldSite = assetToBeSend.getDsite();  
		Integer nOldDeviceNumber = assetToBeSend.getDdevnum();  
		String url =  UserInfo.getinstance().getServiceUrl()+"/NetHDwebserviceB.exe/soap/INetHDWebServiceB";
		
		String env = "";
		String impotFromFtp = "1"; 
		
		
		String MethodName = "";
		if (assetToBeSend.getFlagnew() == 1)
		{
			impotFromFtp = "0";
			env = "<Did xsi:type=\"xsd:int\">" + assetToBeSend.getDid() + "</Did>" + "\n";
			MethodName = "NHUpdateAsset";
		}else {
			MethodName = "NHAddAsset";
		}
		
		String sDwarrantystartdate = assetToBeSend.getDwarrantystartdate();
		// The warranty dates must not be null, because isEmpty is called on them. Empty dates are
		// replaced with a fixed default timestamp before sending.
		if (sDwarrantystartdate.isEmpty())
		{
			sDwarrantystartdate = "1899-12-31 00:00:00";
		}
		
		String sDwarrantyenddate = assetToBeSend.getDwarrantyenddate();
		if (sDwarrantyenddate.isEmpty())
		{
			sDwarrantyenddate = "1899-12-31 00:00:00";
		}
		
		
		String Message = "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:NetHDWebServiceBIntf-INetHDwebserviceB\">"+ 
				"<soapenv:Header/>"+
				"<soapenv:Body>"+
				"<urn:"+MethodName+" soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">"+"\n"+
				"<key xsi:type=\"xsd:string\">SERVICE_KEY_PLACEHOLDER</key>"+
				"<DBid xsi:type=\"xsd:string\">" + UserInfo.getinstance().getDeviceId() + "</DBid>"+ 
				"<TechnicianUserName xsi:type=\"xsd:string\">"+UserInfo.getinstance().getUserEncodedName()+"</TechnicianUserName>"+
				"<Password xsi:type=\"xsd:string\">"+UserInfo.getinstance().getUserEncodedPassword()+"</Password>"+
	            "<Value xsi:type=\"urn:TNetHDSurvey\" xmlns:urn=\"urn:NetHDWebServiceBIntf\">"+"\n"+
					"<Dsite xsi:type=\"xsd:int\">" + assetToBeSend.getDsite() + "</Dsite>"+"\n"+
					"<DDevnum xsi:type=\"xsd:int\">" + assetToBeSend.getDdevnum() + "</DDevnum>"+"\n"+
					"<Dtype xsi:type=\"xsd:int\">" + assetToBeSend.getDtype() + "</Dtype>"+"\n"+
					"<Dinvno xsi:type=\"xsd:string\">" + assetToBeSend.getDinvno()+ "</Dinvno>" +"\n"+
					"<Dwarrantystartdate xsi:type=\"xsd:string\">" + sDwarrantystartdate + "</Dwarrantystartdate>" +"\n"+
					"<Dwarrantyenddate xsi:type=\"xsd:string\">" + sDwarrantyenddate+ "</Dwarrantyenddate>" +"\n"+
					env +            					
	            "</Value>"+"\n"+	          
			   	
	           "</urn:"+MethodName+"></soapenv:Body>"+
	           "</soapenv:Envelope>";
		
		Messages messages = userparser.userParser(connection.getInPutStream(url, Message));
		 
		try {
			connection.CloseConnection();
		} catch (Exception e) {
			System.out.println(e);
		}

		// An add needs status true and a positive ID. An update also accepts a positive ID when
		// the status is false.
		if ((messages.isStatus() && messages.getId() > 0) || (messages.getId() > 0 && impotFromFtp.equals("0"))) {
			System.out.println("Successfully updated Device on server");
			// The returned ID becomes the new device number; a value outside int range makes
			// Integer.valueOf throw.
			assetToBeSend.setDdevnum(Integer.valueOf(String.valueOf(messages.getId())));
			if (!impotFromFtp.equals("1")){
				assetToBeSend.setDid(Integer.valueOf(messages.getResultCode()));
			}
			assetToBeSend.setFlag(0); // make Flag 0 after adding record
			assetToBeSend.setFlagnew(0); // make Flag 0 after adding record
			updateAsset(assetToBeSend);
			if (assetToBeSend.getDdevnum() != nOldDeviceNumber){
				updateInfoForAssets(assetToBeSend, nOldDeviceNumber,nOldSite);
			}
			
		}
		
	 }
	
	/**
	 * Loads every attachment with an ATID below 1, meaning rows created on the device that the
	 * server has not yet issued an ID for. The mapping is the same positional one as
	 * getAttachmentsByQuery.
	 */
	public List<Attachment> getAllAttachmentsForUpdate() {
		List<Attachment> AttachmentList = new ArrayList<Attachment>();
	    
	    
	    try {
			db.open();
			Cursor c = db.executeSelect("SELECT * from attachment where atid  < 1 ");
			if (c.moveToFirst()) {
				do {
					Attachment attachment = new Attachment();
					attachment.setATID(c.getInt(0));
					attachment.setATFilename(c.getString(1));
					attachment.setATFilesize(c.getInt(2));
					attachment.setATBlobString(c.getString(3));
					attachment.setATType(c.getInt(4));
					attachment.setATUniqueID(c.getInt(5));
					attachment.setATFlag(c.getInt(6));
					attachment.setATNote(c.getString(7));
					AttachmentList.add(attachment);
					
				} while (c.moveToNext());
			}
			c.close();
			db.close();
		} catch (Exception e) {

			System.out.println("asset Servive execute Qury====" + e.toString());
		} finally {
			db.close();
		}
		
		
	    return AttachmentList;
	}
	
	/**
	 * Maps every row with the same positional asset mapping as getAssetByQuery; the list is empty
	 * on no rows or failure.
	 */
	public List<Asset> getAssetListByQuery(String query) {
		List<Asset> assetList = new ArrayList<Asset>();
		try {
			db.open();
			Cursor c = db.executeSelect(query);
			if (c.moveToFirst()) {
				do {

					Asset assets = new Asset();
					

					assets.setDdevnum(c.getInt(1));
					assets.setDsite(c.getInt(2));
					assets.setDinvno(c.getString(3));
					assets.setDinfo1(c.getString(4));
					assets.setDinfo2(c.getString(5));
					assets.setDinfo3(c.getString(6));
					assets.setDinfo4(c.getString(7));
					assets.setDinfo5(c.getString(8));
					assets.setDinfo6(c.getString(9));
					assets.setDinfo7(c.getString(10));
					assets.setDinfo8(c.getString(11));
					assets.setDinfo9(c.getString(12));
					assets.setDinfo10(c.getString(13));
					assets.setFlag(c.getInt(14));
					assets.setDtype(c.getInt(15));
					assets.setDid(c.getInt(16));
					assets.setAssetprioritydesc(c.getString(17));
					assets.setDwarrantystartdate(c.getString(18));
					assets.setDwarrantyenddate(c.getString(19));
					assets.setFlagnew(c.getInt(20));
					assets.setinList(c.getInt(21));		
					
					assetList.add(assets);
				} while (c.moveToNext());
			}
			c.close();
			db.close();
		} catch (Exception e) {

			System.out.println("Info Service execute Query====" + e.toString());
		} finally {
			db.close();
		}
		return assetList;
	}
	
	
	
	/**
	 * Inserts a row without the blob string column. An error, such as a duplicate key, is only
	 * printed.
	 */
	public void addNewRecordInDB(Attachment attachment) {
        
        try {
        	String attachmentData[] = {
	        		""+attachment.getATID(),
	        		""+attachment.getATFilename(),
	        		""+attachment.getATFilesize(),
	        		""+attachment.getATType(),
	        		""+attachment.getATUniqueID(),
	        		""+attachment.getATFlag(),
	        		""+attachment.getATNote(),
	        };
          	
          	db.open();
          	db.executeInsert(
      				"INSERT INTO attachment (atid, atfilename, atfilesize,  attype, atuniqueid, flag,atnote) values (?, ?, ?, ?,?,?,?)",
      				attachmentData);
      		
      		
          	db.close();

		} catch (Exception e) {
			System.out.println("Exception on Inserting data in db ="
					+ e.toString());

		} finally {
			db.close();
		}
        
    }
	
	/**
	 * Empty body; calling it has no effect.
	 */
	public void UpdateNewRecordInDB(FaultTicket ticket) {
    }
	
	/**
	 * Moves info rows of kind 'D' from the old key to the asset's current site and device number.
	 * The second and third arguments are the old device number and old site. Example: an asset now
	 * at site 2, device 15, called with (asset, 9, 2), turns rows ISite 2 / INum 9 into INum 15.
	 */
	public  boolean updateInfoForAssets(Asset assetToBeUpdate, Integer newCustNumber, Integer newSiteNumber){
		
		boolean returnValue = false;
		String query = "UPDATE info set ISite=?,INum = ?  where ISite = ? and INum = ? and IKind='D'  ";
		String args1[] = {""+assetToBeUpdate.getDsite(),
				""+assetToBeUpdate.getDdevnum(), 
				""+newSiteNumber,
				""+newCustNumber, 
		};
		
		returnValue = updateAssetByQuery(query, args1);
		
		return returnValue;
	}
	
	/**
	 * Updates the row matched by did. The info fields are not written, only site, device number,
	 * type, inventory number, warranty dates, flags and the inList mark.
	 */
	public  boolean updateAsset(Asset dataToUpdate) {

		boolean flag = false;
		String query = "UPDATE assets set "
				+ "dsite=?,ddevnum = ?,dtype=?,dinvno = ?,dwarrantystartdate=?,dwarrantyenddate=?,flag=?,flagnew=?,inlist=?  "
				+ "where did = ?  ";
		
		String args1[] = {
				""+dataToUpdate.getDsite(),
				""+dataToUpdate.getDdevnum(), 
				""+dataToUpdate.getDtype(),
				""+dataToUpdate.getDinvno(),	
				
				""+dataToUpdate.getDwarrantystartdate(),
				""+dataToUpdate.getDwarrantyenddate(),				
				""+dataToUpdate.getFlag(),				
				""+dataToUpdate.getFlagnew(),
				""+dataToUpdate.getinList(),			
				
				""+dataToUpdate.getDid(),				
		};
		
		flag = updateAssetByQuery(query, args1);											

		return flag;

	}
	
	/**
	 * Same column set as updateAsset, but the row is matched with ndData as dsite and newndData as
	 * ddevnum, in that order.
	 */
	public  boolean updateAssetByDSiteAndDDevnum(Asset dataToUpdate, Integer ndData, Integer newndData) {

		boolean flag = false;
		String query = "UPDATE assets set "
				+ "dsite=?,ddevnum = ?,dtype=?,dinvno = ?,dwarrantystartdate=?,dwarrantyenddate=?,flag=?,flagnew=?,inlist=?  "
				+ "where dsite = ? and ddevnum = ? ";
		
		String args1[] = {
				""+dataToUpdate.getDsite(),
				""+dataToUpdate.getDdevnum(), 
				""+dataToUpdate.getDtype(),
				""+dataToUpdate.getDinvno(),	
				
				""+dataToUpdate.getDwarrantystartdate(),
				""+dataToUpdate.getDwarrantyenddate(),				
				""+dataToUpdate.getFlag(),				
				""+dataToUpdate.getFlagnew(),
				""+dataToUpdate.getinList(),			
				
				""+ndData,				
				""+newndData,				
		};
		
		flag = updateAssetByQuery(query, args1);													

		return flag;

	}
	
	/**
	 * Runs one bound statement and returns true unless it throws; the finally block closes the
	 * handle on failure as well.
	 */
	private boolean updateAssetByQuery(String query, String args[] )
	{
		try {
			db.open();
			db.executeInsert(query, args);
			db.close();
		} catch (Exception e) {
			return false;
		} finally {
			db.close();
		}
		return true;
	}

		
	/**
	 * Runs raw SQL with no bound arguments through executeUpdate; it returns true unless the call
	 * throws.
	 */
	private boolean deleteAssetByQuery(String query)
	{
		try {
			db.open();
			db.executeUpdate(query);
			db.close();
		} catch (Exception e) {
			return false;
		} finally {
			db.close();
		}
		return true;
	}
	
	/**
	 * A site number above 0 filters by dsite; 0 or below lists all assets. Rows are sorted by
	 * their type description, looked up in xtype through a subquery, and then by inventory number.
	 */
	public List<Asset> getAllAssets(int sNumber) {
		List<Asset> assetList = new ArrayList<Asset>();
		String qurey = "";
		try {
			if (sNumber > 0) {

				qurey = "SELECT  * FROM assets WHERE dsite = "	+ sNumber+ " order by (SELECT tdesc from xtype where ttypenum=dtype),Dinvno ";

			} else {

				qurey = "SELECT  * FROM assets  order by (SELECT tdesc from xtype where ttypenum=dtype),Dinvno ";

			}

			db.open();
			Cursor c = db.executeSelect(qurey);
			if (c.moveToFirst()) {
				do {
					Asset asset = new Asset();
					

					
					asset.setDdevnum(c.getInt(1));
					asset.setDsite(c.getInt(2));
					asset.setDinvno(c.getString(3));
					asset.setDinfo1(c.getString(4));
					asset.setDinfo2(c.getString(5));
					asset.setDinfo3(c.getString(6));
					asset.setDinfo4(c.getString(7));
					asset.setDinfo5(c.getString(8));
					asset.setDinfo6(c.getString(9));
					asset.setDinfo7(c.getString(10));
					asset.setDinfo8(c.getString(11));
					asset.setDinfo9(c.getString(12));
					asset.setDinfo10(c.getString(13));
					asset.setFlag(c.getInt(14));
					asset.setDtype(c.getInt(15));
					asset.setDid(c.getInt(16));
					asset.setAssetprioritydesc(c.getString(17));
					asset.setDwarrantystartdate(c.getString(18));
					asset.setDwarrantyenddate(c.getString(19));
					asset.setFlagnew(c.getInt(20));
					asset.setinList(c.getInt(21));
					
					assetList.add(asset);
				} while (c.moveToNext());
			}
			c.close();
			db.close();
		} catch (Exception e) {
			System.out.println("Exception on assets ===========" + e + "Qurry" + qurey);

		} finally {
			db.close();
		}

		return assetList;
	}
	

	/**
	 * Lists only assets marked inList=1, in the same type-description and inventory-number order.
	 */
	public List<Asset> getMyAssets() {
		List<Asset> assetList = new ArrayList<Asset>();
		String qurey = null;
		try {
			qurey = "SELECT  * FROM assets where inList=1 order by (SELECT tdesc from xtype where ttypenum=dtype),Dinvno ";
			db.open();
			Cursor c = db.executeSelect(qurey);
			if (c.moveToFirst()) {
				do {
					Asset asset = new Asset();

					
					asset.setDdevnum(c.getInt(1));
					asset.setDsite(c.getInt(2));
					asset.setDinvno(c.getString(3));
					asset.setDinfo1(c.getString(4));
					asset.setDinfo2(c.getString(5));
					asset.setDinfo3(c.getString(6));
					asset.setDinfo4(c.getString(7));
					asset.setDinfo5(c.getString(8));
					asset.setDinfo6(c.getString(9));
					asset.setDinfo7(c.getString(10));
					asset.setDinfo8(c.getString(11));
					asset.setDinfo9(c.getString(12));
					asset.setDinfo10(c.getString(13));
					asset.setFlag(c.getInt(14));
					asset.setDtype(c.getInt(15));
					asset.setDid(c.getInt(16));
					asset.setAssetprioritydesc(c.getString(17));
					asset.setDwarrantystartdate(c.getString(18));
					asset.setDwarrantyenddate(c.getString(19));
					asset.setFlagnew(c.getInt(20));
					asset.setinList(c.getInt(21));				
					
					assetList.add(asset);
				} while (c.moveToNext());
			}
			c.close();
			db.close();
		} catch (Exception e) {
			System.out.println("Exception on assets ===========" + e + "Qurry" + qurey);

		} finally {
			db.close();
		}

		return assetList;
	}
	
	/**
	 * Lists assets of one type number, in the usual order.
	 */
	public List<Asset> getAllAssetsByType(Integer TypeNumber) 
	{		
		return getAllAssetsByQuery("select * from assets where dtype="+ TypeNumber + "  order by (SELECT tdesc from xtype where ttypenum=dtype),Dinvno ");		
	}	
	
	/**
	 * Lists assets whose type belongs to the xtype group given through tgeneric.
	 */
	public List<Asset> getAllAssetsByGroup(Integer GroupNumber) 
	{		
		return getAllAssetsByQuery("select * from assets where dtype in (select ttypenum from xtype where tgeneric=" + GroupNumber +")  order by (SELECT tdesc from xtype where ttypenum=dtype),Dinvno ");		
	}	
	
	/**
	 * Runs any assets query and maps each row by position, so the SELECT must return the assets
	 * columns in table order.
	 */
	public List<Asset> getAllAssetsByQuery(String qurey) {
		List<Asset> assetList = new ArrayList<Asset>();

		try {

			db.open();
			Cursor c = db.executeSelect(qurey);
			if (c.moveToFirst()) {
				do {
					Asset asset = new Asset();
					

					
					asset.setDdevnum(c.getInt(1));
					asset.setDsite(c.getInt(2));
					asset.setDinvno(c.getString(3));
					asset.setDinfo1(c.getString(4));
					asset.setDinfo2(c.getString(5));
					asset.setDinfo3(c.getString(6));
					asset.setDinfo4(c.getString(7));
					asset.setDinfo5(c.getString(8));
					asset.setDinfo6(c.getString(9));
					asset.setDinfo7(c.getString(10));
					asset.setDinfo8(c.getString(11));
					asset.setDinfo9(c.getString(12));
					asset.setDinfo10(c.getString(13));
					asset.setFlag(c.getInt(14));
					asset.setDtype(c.getInt(15));
					asset.setDid(c.getInt(16));
					asset.setAssetprioritydesc(c.getString(17));
					asset.setDwarrantystartdate(c.getString(18));
					asset.setDwarrantyenddate(c.getString(19));
					asset.setFlagnew(c.getInt(20));
					asset.setinList(c.getInt(21));
					
					assetList.add(asset);
				} while (c.moveToNext());
			}
			c.close();
			db.close();
		} catch (Exception e) {
			System.out.println("Exception on assets ===========" + e + "Qurry" + qurey);

		} finally {
			db.close();
		}

		return assetList;
	}

	/**
	 * Empty body; calling it has no effect.
	 */
	@Override
	public void addToServer(Object uniqueObject) {
	}

	/**
	 * Empty body; calling it has no effect.
	 */
	@Override
	public void getAllDataFromServer(boolean isFirstTime) {
	}

	public void saveInfoToServer(Info uniqueObject) {
		
	}

	/**
	 * Returns null for every input; moveAllAssets reads its result.
	 */
	public Asset sendToServer(Asset asset, Integer moveType, Integer oldSite) {
		return null;
		
	}
																						
}
