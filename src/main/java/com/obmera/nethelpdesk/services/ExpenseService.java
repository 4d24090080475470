/*
 * Sends expenses to the help-desk SOAP service as NHAddExpense requests and keeps a copy of each
 * in the local expenses table. sendToServer stores the expense locally after the request, setting
 * flag 1 when the server gives no positive id; update() later resends each row with flag above 0
 * through updateToServer and clears the flag of each one the server accepts. Dates stay
 * day/month/year locally and are reformatted only for the request. The three DataServices sync
 * methods are left empty here.
 */
package com.obmera.nethelpdesk.services;

import android.database.Cursor;
import android.text.TextUtils;

import com.obmera.nethelpdesk.model.Expenses;
import com.obmera.nethelpdesk.model.Messages;
import com.obmera.nethelpdesk.model.UserInfo;

import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ExpenseService implements DataServices {

	@Override
	public void getAllDataFromServer(boolean getALlData) {
		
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
	
	public void sendToServer(Expenses expense){
		// Turns a day/month/year date into year-month-day with a midnight time in 12-hour form and
		// an AM/PM marker; if parsing fails, the stored text is sent as it is.
		String jodatecompleted = expense.getDateIncurred();
		try {
			DateFormat formatter;
			formatter = new SimpleDateFormat("dd/MM/yyyy");
			Date parddate = formatter.parse(jodatecompleted);
			
			DateFormat outFormatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a");
			String outputDate = outFormatter.format(parddate);
			jodatecompleted = outputDate;
		} catch (Exception e) {
			System.out.println("Exception ======== " + e);
		}
		
		String url=UserInfo.getinstance().getServiceUrl() + "/NetHDwebserviceB.exe/soap/INetHDWebServiceB";
		String envolop = "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:NetHDWebServiceBIntf-INetHDwebserviceB\"><soapenv:Header/><soapenv:Body><urn:NHAddExpense soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">\n" +
				"<key xsi:type=\"xsd:string\">NH4455</key><DBid xsi:type=\"xsd:string\">"+UserInfo.getinstance().getDeviceId()+"</DBid><TechnicianUserName xsi:type=\"xsd:string\">"+UserInfo.getinstance().getUserEncodedName()+"</TechnicianUserName><Password xsi:type=\"xsd:string\">"+UserInfo.getinstance().getUserEncodedPassword()+"</Password><Value xsi:type=\"urn:TNetHDInsertExpens\" xmlns:urn=\"urn:NetHDWebServiceBIntf\">\n" +
				"<exdescription xsi:type=\"xsd:string\">"+escapeXml(expense.getDesc())+"</exdescription>\n" +
				"<extype xsi:type=\"xsd:string\">"+escapeXml(expense.getType())+"</extype>\n" +
				"<examount xsi:type=\"xsd:double\">"+expense.getAmount()+"</examount>\n" +
				"<exfaultid xsi:type=\"xsd:int\">"+expense.getRequestId()+"</exfaultid>\n" +
				"<exdateadded xsi:type=\"xsd:dateTime\">"+jodatecompleted+"</exdateadded>\n" +
				"</Value>\n" +
				"</urn:NHAddExpense></soapenv:Body></soapenv:Envelope>";
		InputStream stream = connection.getInPutStream(url, envolop);
		
		Messages parseStream = userparser.userParser(stream);
		
		// Both branches insert a local row, so an expense is stored whatever the reply; on success
		// the flag is saved unchanged.
		if(parseStream.isStatus() && parseStream.getId()>0){
			addNewRecordInDB(expense);
		}else{
			expense.setFlag(1);//Keep the expense flagged for a later sync when the server returns no id.
			addNewRecordInDB(expense);
		}
	}
	
	
	/**
	 * Re-sends a stored expense, with the date read as sendToServer reads it (day/month/year).
	 */
	private void updateToServer(Expenses expense){
		String jodatecompleted = expense.getDateIncurred();
		try {
			DateFormat formatter;
			formatter = new SimpleDateFormat("dd/MM/yyyy");
			Date parddate = formatter.parse(jodatecompleted);
			
			DateFormat outFormatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a");
			String outputDate = outFormatter.format(parddate);
			jodatecompleted = outputDate;
		} catch (Exception e) {
			System.out.println("Exception ======== " + e);
		}
		
		String url=UserInfo.getinstance().getServiceUrl() + "/NetHDwebserviceB.exe/soap/INetHDWebServiceB";
		String envolop = "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:NetHDWebServiceBIntf-INetHDwebserviceB\"><soapenv:Header/><soapenv:Body><urn:NHAddExpense soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">\n" +
				"<key xsi:type=\"xsd:string\">NH4455</key><DBid xsi:type=\"xsd:string\">"+UserInfo.getinstance().getDeviceId()+"</DBid><TechnicianUserName xsi:type=\"xsd:string\">"+UserInfo.getinstance().getUserEncodedName()+"</TechnicianUserName><Password xsi:type=\"xsd:string\">"+UserInfo.getinstance().getUserEncodedPassword()+"</Password><Value xsi:type=\"urn:TNetHDInsertExpens\" xmlns:urn=\"urn:NetHDWebServiceBIntf\">\n" +
				"<exdescription xsi:type=\"xsd:string\">"+escapeXml(expense.getDesc())+"</exdescription>\n" +
				"<extype xsi:type=\"xsd:string\">"+escapeXml(expense.getType())+"</extype>\n" +
				"<examount xsi:type=\"xsd:double\">"+expense.getAmount()+"</examount>\n" +
				"<exfaultid xsi:type=\"xsd:int\">"+expense.getRequestId()+"</exfaultid>\n" +
				"<exdateadded xsi:type=\"xsd:dateTime\">"+jodatecompleted+"</exdateadded>\n" +
				"</Value>\n" +
				"</urn:NHAddExpense></soapenv:Body></soapenv:Envelope>";
		InputStream stream = connection.getInPutStream(url, envolop);
		
		Messages parseStream = userparser.userParser(stream);
		
		// Only an accepted reply clears the flag; otherwise the row stays flagged for the next
		// update().
		if(parseStream.isStatus() && parseStream.getId()>0){
			System.out.println("succesfully update expense on server");
			UpdateNewRecordInDB(expense);
		}
	}
	
	
	/**
	 * Works on rows read back from the table, so each expense carries the local id that
	 * UpdateNewRecordInDB matches.
	 */
	public void update(){
		List<Expenses> allUpdatedExpense = getAllExpenseForUpdate();
		for (int i = 0; i < allUpdatedExpense.size(); i++) {
			updateToServer(allUpdatedExpense.get(i));
		}
	}

	/**
	 * True once the expenses table holds any row; errors give false.
	 */
	@Override
	public boolean isAnyExist() {

		boolean isExist = false;
		try{

			db.open();
			String qry="SELECT * FROM expenses";
			Cursor c=db.executeSelect(qry);

			if (c.moveToFirst()){    
				isExist = true;
			}
			c.close();
			db.close();
		}
		catch (Exception e){	
		}finally{
			db.close();
		}
		return isExist;
	}



	/**
	 * Returns false only if opening or clearing throws.
	 */
	public boolean deleteAllFromExpense() {
		try{
			db.open();
			db.deleteAllFromTable("expenses");
			db.close();
		}catch (Exception e) {
			return false;
		}finally{
			db.close();
		}
		return true;
	}


	/**
	 * Leaves id out of the insert, and the eight values follow the order of the column list;
	 * errors are printed and swallowed.
	 */
	public void addNewRecordInDB(Expenses expenses) {
		try{
			String query ="INSERT INTO expenses ";
			query +="(desc,type,dateincurred,amount,dateimbursed,dateinvoice,requestid,flag)";
			query +=" values (?,?, ?, ?, ?, ?, ?,?)";

			String s2 = expenses.getDesc();
			String s3 = expenses.getType();
			String s4 = expenses.getDateIncurred();
			String s5 = ""+expenses.getAmount();
			String s6 = expenses.getDateImbursed();
			String s7 = expenses.getDateInvioce();
			String s8 = ""+expenses.getRequestId();
			String s9 = ""+expenses.getFlag();

			String[] arg={
					s2,s3,s4,s5,s6,s7,s8,s9
			};

			db.open();
			db.executeInsert(query,arg);
			db.close();
		}catch (Exception e) {
			System.out.println("Exception on Inserting Expense data in db ="+e.toString());
		}finally{
			db.close();
		}		
	}
	
	
	/**
	 * Clears flag on the row with this local id and returns false if the statement throws.
	 */
	private boolean UpdateNewRecordInDB(Expenses expenses) {
		try {
			String query = "UPDATE expenses set flag = 0 ";
			query += "WHERE id =? ";

			String[] arg = { 
					""+expenses.getId(),
			};

			db.open();
			db.executeInsert(query, arg);
			db.close();
		} catch (Exception e) {
			return false;
		} 
		finally { db.close();  
		}
		return true;
	}
	

	public Expenses getExpenseByID(int id){
		String query="SELECT * from expenses where id="+id;
		return getExpense(query);
	}
	
	public List<Expenses> getAllExpenseForUpdate(){
		// flag > 0 picks up the rows marked by the failure branch of sendToServer.
		String query="SELECT * from expenses where flag > 0";
		return getAllExpense(query);
	}
	
	public List<Expenses> getAllExpense(){
		String query="SELECT * from expenses";
		return getAllExpense(query);
	}

	/**
	 * Maps only the first row by position (0 id through 8 flag, with amount read as a float); no
	 * row or an error gives an empty Expenses.
	 */
	private Expenses getExpense(String query){
		Expenses expenses = new Expenses();
		try{
			db.open();

			Cursor c=db.executeSelect(query);

			if (c.moveToFirst()){    


				expenses.setId(c.getInt(0));
				expenses.setDesc(c.getString(1));
				expenses.setType(c.getString(2));
				expenses.setDateIncurred(c.getString(3));
				expenses.setAmount(c.getFloat(4));
				expenses.setDateImbursed(c.getString(5));
				expenses.setDateInvioce(c.getString(6));
				expenses.setRequestId(c.getInt(7));
				expenses.setFlag(c.getInt(8));

			} 
			c.close();
			db.close();
		}
		catch (Exception e) {
			System.out.println("Exception on Getting Expense ==========="+e+"Qurry"+query);
		}
		finally{db.close();}

		return expenses;
	}

	/**
	 * Uses the same column mapping for every row; on an error the list holds the rows read so far.
	 */
	private List<Expenses> getAllExpense(String query){ 
		List<Expenses> expenseList= new ArrayList<Expenses>();
		Expenses expenses;
		try
		{

			db.open();

			Cursor c=db.executeSelect(query);

			if (c.moveToFirst()){    

				do    
				{  	expenses = new  Expenses();
				expenses.setId(c.getInt(0));
				expenses.setDesc(c.getString(1));
				expenses.setType(c.getString(2));
				expenses.setDateIncurred(c.getString(3));
				expenses.setAmount(c.getFloat(4));
				expenses.setDateImbursed(c.getString(5));
				expenses.setDateInvioce(c.getString(6));
				expenses.setRequestId(c.getInt(7));
				expenses.setFlag(c.getInt(8));

				expenseList.add(expenses);

				} while(c.moveToNext());
			} 
			c.close();
			db.close();
		}
		catch (Exception e) {
			System.out.println("Exception on Getting Expense ==========="+e+"Qurry"+query);
		}
		finally{db.close();}

		return expenseList;
	}

}
