/*
 * Gathers application configuration into one serializable bag of values: integer switches and
 * levels, singular and plural label strings, sync toggles, R-prefixed integer options, timestamps
 * kept as text, a web service version string and a date-format string. Every accessor reads or
 * overwrites a single field, with no validation or derived values. Any meaning given to the ints,
 * such as 0 versus nonzero, therefore lives in the callers. The fields have package access, so
 * other classes in this package can also read and write them directly without using the accessors.
 */
package com.obmera.nethelpdesk.model;

import java.io.Serializable;

public class Setting implements Serializable {
	
	/**
	 * firstTimeUse, like every int here, is 0 until a setter or same-package code assigns it.
	 */
	int firstTimeUse;

	// Ticket fields 
	int allTicketsData;
	int useWSToSearchAssets;
	
	/**
	 * assetTagLevel sits between the ticket and asset groups but is stored and returned the same
	 * way as the asset levels below.
	 */
	int assetTagLevel;
	
	// Asset fields	
	int assetAttachmentLevel;
	int assetPhotoLevel;
	int assetNoteLevel;
	
	/**
	 * Each singular label and its plural are separate fields: setting TicketString leaves
	 * TicketsString unchanged. All of them start null.
	 */
	String TicketString;
	String TicketsString;
	String AssetString;
	String AssetsString;
	
	String TechString; 
	String TechsString;
	
	/**
	 * photoQPerc is stored exactly as given, with no range check.
	 */
	int photoQPerc;
	int distanceType;
	int isDemo;
	
	/**
	 * validated is an int rather than a boolean, so any value is kept exactly and callers decide
	 * which values count.
	 */
	int validated;			
	
	/**
	 * The last*Time fields hold timestamps as Strings. No parsing or format check happens here, so
	 * their format is whatever the caller stored, and each is null until set.
	 */
	String lastNoteAddTime;
	String lastTicketAddTime;
	String lastRefreshTime;
	String lastUpdateTime;			
	String lastGPSPositionSentTime;
	
	// sync ticket settings
	int syncTickets;
	int syncMyTickets;
	int syncAssets;
	int syncActions;
	int syncAppointments;
	
	/**
	 * syncUnassignedTickets sits apart from the sync ints above but is read and written the same
	 * way.
	 */
	int syncUnassignedTickets;  
		
	// sync settings
	int syncClients;
	int syncUsers;
	int syncSites;
	int syncAssetSiteData;
	int syncItems;
	int syncTicketItems;
	int syncKB;
	

	
	/**
	 * WebServiceVersion is a String, so any comparison against it is a text comparison unless a
	 * caller parses it first.
	 */
	String WebServiceVersion;

	//  DBVersion
	int RDBVersion;
	
	/**
	 * Each R-prefixed setter stores its int i unchanged, and no setter checks one R value against
	 * another, so any combination can be stored.
	 */
	int RAutoRefresh;
	int RUseSurvey;
	int RSortOrder;
	int RStockLocation;
	int ROnlyShowInStock;
	int RCanAddAssets;
	int RUseCommissioning;
	int RCanIssueItems;
	int RCanEditAssets;
	int RCanEditSites;
	int RCanViewUnassigned;
	int RTrackStock;
	
	/**
	 * hideRequests and hideAssets are independent ints with no link to the sync or permission
	 * fields.
	 */
	int hideRequests;
	int hideAssets;
	
	/**
	 * dateFormat is stored as text only; nothing in this class applies it to the timestamp strings
	 * above.
	 */
	String dateFormat;
	
	public String getdateFormat() {
		return dateFormat;
	}
	public void setdateFormat(String dateFormat) {
		this.dateFormat = dateFormat;
	}
	/**
	 * These accessors come before the AssetTagString declaration, which Java allows because a
	 * field can be referenced anywhere in its class.
	 */
	public String getAssetTagString() {
		return AssetTagString;
	}
	public void setAssetTagString(String assetTagString) {
		this.AssetTagString = assetTagString;
	}
	/**
	 * AssetTagString starts null like the other label strings.
	 */
	String AssetTagString;
	
	public int getassetTagLevel() {
		return assetTagLevel;
	}
	public void setassetTagLevel(int assetTagLevel) {
		this.assetTagLevel = assetTagLevel;
	}
	public int getassetAttachmentLevel() {
		return assetAttachmentLevel;
	}
	public void setassetAttachmentLevel(int assetAttachmentLevel) {
		this.assetAttachmentLevel = assetAttachmentLevel;
	}
	public int getassetPhotoLevel() {
		return assetPhotoLevel;
	}
	public void setassetPhotoLevel(int assetPhotoLevel) {
		this.assetPhotoLevel = assetPhotoLevel;
	}
	public int getassetNoteLevel() {
		return assetNoteLevel;
	}
	public void setassetNoteLevel(int assetNoteLevel) {
		this.assetNoteLevel = assetNoteLevel;
	}
	public int getuseWSToSearchAssets() {
		return useWSToSearchAssets;
	}
	public void setuseWSToSearchAssets(int useWSToSearchAssets) {
		this.useWSToSearchAssets = useWSToSearchAssets;
	}
	public int gethideRequests() {
		return hideRequests;
	}
	public void sethideRequests(int hideRequests) {
		this.hideRequests = hideRequests;
	}
	public int gethideAssets() {
		return hideAssets;
	}
	public void sethideAssets(int hideAssets) {
		this.hideAssets = hideAssets;
	}
	public String getticketString() {
		return TicketString;
	}
	public void setticketString(String ticketString) {
		this.TicketString = ticketString;
	}
	public String getticketsString() {
		return TicketsString;
	}
	public void setticketsString(String ticketsString) {
		this.TicketsString = ticketsString;
	}
	public String getassetString() {
		return AssetString;
	}
	public void setassetString(String assetString) {
		this.AssetString = assetString;
	}
	public String getassetsString() {
		return AssetsString;
	}
	public void setassetsString(String assetsString) {
		this.AssetsString = assetsString;
	}
	public String gettechString() {
		return TechString;
	}
	public void settechString(String techString) {
		this.TechString = techString;
	}
	public String gettechsString() {
		return TechsString;
	}
	public void settechsString(String techsString) {
		this.TechsString = techsString;
	}
	public int getAllTicketsData() {
		return allTicketsData;
	}
	public void setAllTicketsData(int i) {
		this.allTicketsData = i;
	}
	public int getSyncAppointments() {
		return syncAppointments;
	}
	public void setSyncAppointments(int syncApointments) {
		this.syncAppointments = syncApointments;
	}
	public int getDistanceType() {
		return distanceType;
	}
	public void setDistanceType(int distanceType) {
		this.distanceType = distanceType;
	}
	public int getFirstTimeUse() {
		return firstTimeUse;
	}
	public void setFirstTimeUse(int firstTimeUse) {
		this.firstTimeUse = firstTimeUse;
	}
	public int getPhotoQPerc() {
		return photoQPerc;
	}
	public void setPhotoQPerc(int photoQPerc) {
		this.photoQPerc = photoQPerc;
	}
	public int getIsDemo() {
		return isDemo;
	}
	public void setIsDemo(int isDemo) {
		this.isDemo = isDemo;
	}
	public String getWebServiceVersion() {
		return WebServiceVersion;
	}
	public void setWebServiceVersion(String WebServiceVersion) {
		this.WebServiceVersion = WebServiceVersion;
	}
	public int getSyncUnassignedTickets() {
		return syncUnassignedTickets;
	}
	public void setSyncUnassignedTickets(int syncUnassignedTickets) {
		this.syncUnassignedTickets = syncUnassignedTickets;
	}
	public int getRTrackStock() {
		return RTrackStock;
	}
	public void setRTrackStock(int i) {
		this.RTrackStock = i;
	}
	public int getRCanViewUnassigned() {
		return RCanViewUnassigned;
	}
	public void setRCanViewUnassigned(int i) {
		this.RCanViewUnassigned = i;
	}
	public int getRCanEditSites() {
		return RCanEditSites;
	}
	public void setRCanEditSites(int i) {
		this.RCanEditSites = i;
	}
	public int getRCanEditAssets() {
		return RCanEditAssets;
	}
	public void setRCanEditAssets(int i) {
		this.RCanEditAssets = i;
	}
	public int getRCanIssueItems() {
		return RCanIssueItems;
	}
	public void setRCanIssueItems(int i) {
		this.RCanIssueItems = i;
	}
	public int getRUseCommissioning() {
		return RUseCommissioning;
	}
	public void setRUseCommissioning(int i) {
		this.RUseCommissioning = i;
	}
	public int getRCanAddAssets() {
		return RCanAddAssets;
	}
	public void setRCanAddAssets(int i) {
		this.RCanAddAssets = i;
	}
	public int getROnlyShowInStock() {
		return ROnlyShowInStock;
	}
	public void setROnlyShowInStock(int i) {
		this.ROnlyShowInStock = i;
	}
	public int getRStockLocation() {
		return RStockLocation;
	}
	public void setRStockLocation(int i) {
		this.RStockLocation = i;
	}
	public int getRSortOrder() {
		return RSortOrder;
	}
	public void setRSortOrder(int i) {
		this.RSortOrder = i;
	}
	public int getRUseSurvey() {
		return RUseSurvey;
	}
	public void setRUseSurvey(int i) {
		this.RUseSurvey = i;
	}
	public int getRAutoRefresh() {
		return RAutoRefresh;
	}
	public void setRAutoRefresh(int i) {
		this.RAutoRefresh = i;
	}
	public int getRDBVersion() {
		return RDBVersion;
	}
	public void setRDBVersion(int i) {
		this.RDBVersion = i;
	}
	public int getSyncMyTickets() {
		return syncMyTickets;
	}
	/**
	 * The parameter p does not shadow the field, so the assignment needs no this prefix.
	 */
	public void setSyncAssetSiteData(int p) {
		syncAssetSiteData = p;
	}
	public int getSyncAssetSiteData() {
		return syncAssetSiteData;
	}
	public void setSyncMyTickets(int syncMyTickets) {
		this.syncMyTickets = syncMyTickets;
	}
	public String getLastRefreshTime() {
		return lastRefreshTime;
	}
	public void setLastRefreshTime(String lastRefreshTime) {
		this.lastRefreshTime = lastRefreshTime;
	}
	public String getLastUpdateTime() {
		return lastUpdateTime;
	}
	public void setLastUpdateTime(String lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}
	public String getLastGPSPositionSentTime() {
		return lastGPSPositionSentTime;
	}
	public void setLastGPSPositionSentTime(String lastGPSPositionSentTime) {
		this.lastGPSPositionSentTime = lastGPSPositionSentTime;
	}
	public String getLastTicketAddTime() {
		return lastTicketAddTime;
	}
	public void setLastTicketAddTime(String lastTicketAddTime) {
		this.lastTicketAddTime = lastTicketAddTime;
	}
	public int getValidated() {
		return validated;
	}
	public void setValidated(int i) {
		this.validated = i;
	}
	public int getSyncTickets() {
		return syncTickets;
	}
	public void setSyncTickets(int i) {
		this.syncTickets = i;
	}
	public int getSyncAssets() {
		return syncAssets;
	}
	public void setSyncAssets(int i) {
		this.syncAssets = i;
	}
	public String getLastNoteAddTime() {
		return lastNoteAddTime;
	}
	public void setLastNoteAddTime(String lastNoteAddTime) {
		this.lastNoteAddTime = lastNoteAddTime;
	}
	public int getSyncActions() {
		return syncActions;
	}
	public void setSyncActions(int i) {
		this.syncActions = i;
	}
	public int getSyncClients() {
		return syncClients;
	}
	public void setSyncClients(int i) {
		this.syncClients = i;
	}
	public int getSyncKB() {
		return syncKB;
	}
	/**
	 * The setter is spelled setsyncKB with a lowercase s while the getter is getSyncKB, so a
	 * caller must use this exact name to set the value.
	 */
	public void setsyncKB(int i) {
		this.syncKB = i;
	}
	public int getSyncUsers() {
		return syncUsers;
	}
	public void setSyncUsers(int i) {
		this.syncUsers = i;
	}	
	public int getSyncSites() {
		return syncSites;
	}
	public void setSyncSites(int i) {
		this.syncSites = i;
	}
	public int getSyncItems() {
		return syncItems;
	}
	public void setSyncItems(int i) {
		this.syncItems = i;
	}
	public int getSyncTicketItems() {
		return syncTicketItems;
	}
	public void setSyncTicketItems(int i) {
		this.syncTicketItems = i;
	}
}
