/*
 * Defines the sync contract of the data services and shares, as implicitly static final fields,
 * one network connection, one database helper and one reply parser among all implementers.
 */
package com.obmera.nethelpdesk.services;

import com.obmera.nethelpdesk.db.DatabaseHelper;
import com.obmera.nethelpdesk.network.NetWorkConnection;
import com.obmera.nethelpdesk.parser.UserParser;

public interface DataServices {
	NetWorkConnection connection = new NetWorkConnection();
	DatabaseHelper db = DatabaseHelper.getInstance();
	UserParser userparser = new UserParser();
	
	public void getAllDataFromServer(boolean getALlData);
	public void addToServer(Object object);
	public void updateDataToServer(Object object);
	public boolean isAnyExist();
}
