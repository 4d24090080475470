/*
 * Holds app-wide session state: the login and demo flags, plain and encoded credentials, service
 * URL, device id, last known location, string fields for asset, ticket and tech data, and a set of
 * Integer permission and level settings. One shared instance is kept in the static field me.
 * getinstance creates it lazily on first call, while getMe only returns whatever is stored and
 * setMe can replace or clear it. The Android Context is not supplied by the constructor and has to
 * be given through setContext before getDBPath runs. Accessors store and return values without
 * validation, apart from the null and empty-string fallbacks in getassetsString and the two
 * encoded-credential getters.
 */
package com.obmera.nethelpdesk.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

public class UserInfo {

	private boolean isLogin;
	private Location location;
	private long userId;
	private String userName, userPassword, userEncodedName = "",
			userEncodedPassword = "";
	private String serviceUrl;
	private String deviceId;
	public static SharedPreferences prefs;
	private Context context;
	private String assetString = "";
	private String assetsString = "";
	private String ticketString = "";
	private String ticketsString = "";
	private String techString = "";
	private String techsString = "";
	private String RMobileSectionAssignRestriction = "";
	private String assetTagString = "";
	/**
	 * Boxed Integers, so each one can be null if a setter is given null. Unboxing such a value in
	 * calling code would then throw.
	 */
	private Integer assTagLevel;
	private Integer assNoteLevel;
	private Integer assPhotoLevel;
	private Integer assAttLevel;
	private Integer RCanAddAsset;
	private Integer RCanEditAsset;
	private Integer hideRequests;
	private Integer hideAssets;
	private Integer TrackStock;
	private Integer RUseCommissioning;
	private Integer RCanIssueItems;
	private Integer itemDescLevel;
	private Integer itemNoteLevel;
	private Integer itemPriceLevel;
	private Integer itemCostLevel;

	private Integer hideUnassignedRequests;
	private Integer canCloseRequests;
	private Integer canResetCommission;
	private Integer canCommission;
	private Integer calendarID;
	private String licensedTo = "NA";
	/**
	 * Shared instance behind getMe, setMe and getinstance. It stays null until getinstance or
	 * setMe stores an object.
	 */
	private static UserInfo me;
	private Double webServiceFallback = 0.0;
	private boolean isDemo;

	/**
	 * Builds a logged-out, non-demo state with empty strings for credentials, URL and device id.
	 * No location or context is set at this point.
	 */
	public UserInfo() {
		userEncodedName = "";
		userName = "";
		userPassword = "";
		userEncodedPassword = "";
		serviceUrl = "";
		deviceId = "";
		isLogin = false;
		isDemo = false;
		context = this.getContext();
		location = null;
		licensedTo = "NA";
		// Every Integer permission and level field starts at -1 rather than null, so reading and
		// unboxing them before any setter runs does not throw. calendarID is not set here and
		// stays null.
		assTagLevel = -1;
		assNoteLevel = -1;
		assPhotoLevel = -1;
		assAttLevel = -1;
		RCanAddAsset = -1;
		RCanEditAsset = -1;
		hideRequests = -1;
		hideAssets = -1;
		TrackStock = -1;
		RUseCommissioning = -1;
		RCanIssueItems = -1;

		itemDescLevel = -1;
		itemNoteLevel = -1;
		itemPriceLevel = -1;
		itemCostLevel = -1;

		hideUnassignedRequests = -1;
		canCloseRequests = -1;
		canResetCommission = -1;
		canCommission = -1;

		webServiceFallback = 0.0;
	}

	/**
	 * Writes the same field as setLogin, so either setter changes what isLogin returns.
	 */
	public void setIsLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}

	public Integer getCalendarID() {
		return calendarID;
	}

	public void setCalendarID(Integer ID) {
		calendarID = ID;
	}

	public boolean isDemo() {
		return isDemo;
	}

	public void setIsDemo(boolean isDemo) {
		this.isDemo = isDemo;
	}

	/**
	 * Unlike getinstance, this never creates an instance and returns null if none has been stored
	 * yet.
	 */
	public static UserInfo getMe() {
		return me;
	}

	/**
	 * Replaces the shared instance for every later getMe and getinstance call. Passing null makes
	 * the next getinstance build a fresh default object.
	 */
	public static void setMe(UserInfo me) {
		UserInfo.me = me;
	}

	public void setassetString(String assetString) {
		this.assetString = assetString;
	}

	public String getassetString() {
		return assetString;
	}

	public void setassetTagString(String assTagString) {
		this.assetTagString = assTagString;
	}

	public String getassetTagString() {
		return assetTagString;
	}

	public void setassetsString(String assetsString) {
		this.assetsString = assetsString;
	}

	/**
	 * A null value, for example one passed to setassetsString, is turned back into an empty string
	 * and stored, so this getter never returns null.
	 */
	public String getassetsString() {
		if (assetsString == null)
			assetsString = "";
		return assetsString;
	}

	public void setticketString(String ticketString) {
		this.ticketString = ticketString;
	}

	public String getticketString() {
		return ticketString;
	}

	public void setticketsString(String ticketsString) {
		this.ticketsString = ticketsString;
	}

	public String getticketsString() {
		return ticketsString;
	}

	public void settechString(String techString) {
		this.techString = techString;
	}

	public String gettechString() {
		return techString;
	}

	public void settechsString(String techsString) {
		this.techsString = techsString;
	}

	public String gettechsString() {
		return techsString;
	}

	public void sethideUnassignedRequests(Integer hideUnassignedRequests) {
		this.hideUnassignedRequests = hideUnassignedRequests;
	}

	public Integer gethideUnassignedRequests() {
		return hideUnassignedRequests;
	}

	public void setcanCloseRequests(Integer canCloseRequests) {
		this.canCloseRequests = canCloseRequests;
	}

	public Integer getcanCloseRequests() {
		return canCloseRequests;
	}

	public void setcanCommission(Integer Commission) {
		this.canCommission = Commission;
	}

	public Integer getcanCommission() {
		return canCommission;
	}

	public void setcanResetCommission(Integer resetCommission) {
		this.canResetCommission = resetCommission;
	}

	public Integer getcanResetCommission() {
		return canResetCommission;
	}

	public void setTrackStock(Integer TrackStock) {
		this.TrackStock = TrackStock;
	}

	public Integer getTrackStock() {
		return TrackStock;
	}

	public void sethideRequests(Integer hideRequests) {
		this.hideRequests = hideRequests;
	}

	public Integer gethideRequests() {
		return hideRequests;
	}

	public void sethideAssets(Integer hideAssets) {
		this.hideAssets = hideAssets;
	}

	public Integer gethideAssets() {
		return hideAssets;
	}

	public void setassPhotoLevel(Integer assPhotoLevel) {
		this.assPhotoLevel = assPhotoLevel;
	}

	public Integer getassPhotoLevel() {
		return assPhotoLevel;
	}

	public void setassAttLevel(Integer assAttLevel) {
		this.assAttLevel = assAttLevel;
	}

	public Integer getassAttLevel() {
		return assAttLevel;
	}

	public void setassNoteLevel(Integer assNoteLevel) {
		this.assNoteLevel = assNoteLevel;
	}

	public Integer getassNoteLevel() {
		return assNoteLevel;
	}

	public void setassTagLevel(Integer assTagLevel) {
		this.assTagLevel = assTagLevel;
	}

	public Integer getassTagLevel() {
		return assTagLevel;
	}

	public void setRCanAddAsset(Integer RCanAddAsset) {
		this.RCanAddAsset = RCanAddAsset;
	}

	public Integer getRCanAddAsset() {
		return RCanAddAsset;
	}

	public void setRCanEditAsset(Integer RCanEditAsset) {
		this.RCanEditAsset = RCanEditAsset;
	}

	public Integer getRCanEditAsset() {
		return RCanEditAsset;
	}

	public void setRCanIssueItems(Integer RCanIssueItems) {
		this.RCanIssueItems = RCanIssueItems;
	}

	public Integer getRCanIssueItems() {
		return RCanIssueItems;
	}

	public void setRUseCommissioning(Integer RUseCommissioning) {
		this.RUseCommissioning = RUseCommissioning;
	}

	public Integer getRUseCommissioning() {
		return RUseCommissioning;
	}

	public void setitemNoteLevel(Integer itemNoteLevel) {
		this.itemNoteLevel = itemNoteLevel;
	}

	public Integer getitemNoteLevel() {
		return itemNoteLevel;
	}

	public void setitemDescLevel(Integer itemDescLevel) {
		this.itemDescLevel = itemDescLevel;
	}

	public Integer getitemDescLevel() {
		return itemDescLevel;
	}

	public void setitemPriceLevel(Integer itemPriceLevel) {
		this.itemPriceLevel = itemPriceLevel;
	}

	public Integer getitemPriceLevel() {
		return itemPriceLevel;
	}

	public void setitemCostLevel(Integer itemCostLevel) {
		this.itemCostLevel = itemCostLevel;
	}

	public Integer getitemCostLevel() {
		return itemCostLevel;
	}

	public void setRMobileSectionAssignRestriction(String sRestriction) {
		this.RMobileSectionAssignRestriction = sRestriction;
	}

	public String getRMobileSectionAssignRestriction() {
		return RMobileSectionAssignRestriction;
	}

	public void setlicensedTo(String user) {
		this.licensedTo = user;
	}

	public String getlicensedTo() {
		return licensedTo;
	}

	/**
	 * Lazy creation: the first call builds a default UserInfo and stores it in me, and every later
	 * call returns that same object until setMe changes it.
	 */
	public static UserInfo getinstance() {
		if (me == null)
			me = new UserInfo();
		return me;
	}

	/**
	 * Appends a slash to the absolute path of the application files directory, so callers can add
	 * a file name directly. setContext must have been called with a non-null context first, since
	 * the constructor leaves context unset.
	 */
	public String getDBPath() {
		return context.getApplicationContext().getFilesDir().getAbsolutePath()
				+ "/";
	}

	public Double getwebServiceFallback() {
		return webServiceFallback;
	}

	public void setwebServiceFallback(Double webServiceLevel) {
		this.webServiceFallback = webServiceLevel;
	}

	public boolean isLogin() {
		return isLogin;
	}

	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	/**
	 * Returns the whole stored user name, the same value as getUserName.
	 */
	public String getUserNameInitial() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPassword() {
		return userPassword;
	}

	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}

	/**
	 * isEmpty is called on the stored value, so setUserEncodedName must not be given null. An
	 * empty string makes this return the plain user name instead.
	 */
	public String getUserEncodedName() {
		if (userEncodedName.isEmpty()) // no encoded name set: use the plain one
			return userName;
		else
			return userEncodedName;
	}

	public void setUserEncodedName(String userName) {
		this.userEncodedName = userName;
	}

	/**
	 * Same fallback as getUserEncodedName: with no encoded password stored (empty string), the
	 * plain password is returned. A null stored value would make isEmpty throw.
	 */
	public String getUserEncodedPassword() {
		if (userEncodedPassword.isEmpty()) // no encoded password set: use the plain one
			return userPassword;
		else
			return userEncodedPassword;
	}

	public void setUserEncodedPassword(String userPassword) {
		this.userEncodedPassword = userPassword;
	}

	public String getServiceUrl() {
		return serviceUrl;
	}

	public void setServiceUrl(String serviceUrl) {
		this.serviceUrl = serviceUrl;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	/**
	 * Returns null until setContext is called, because the constructor does not obtain a context.
	 */
	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}
}
