/*
 * Runs the screen shown after login. onCreate stores the demo and validation settings, then starts
 * getData. getData's background thread first uploads offline work through updateData, then wipes
 * the local tables (or only the device calendar), then downloads each data set that the Setting
 * flags and server version allow, and adds appointments to the device calendar. It ends in
 * hideLoading, which opens NavDrawer and finishes this activity. The shared flags isOnScreen,
 * isgeting, isUpdating and uploadFailed coordinate the threads with the UI. Logging out opens
 * Login for request code 1, and a successful result clears the tables and runs refreshData, which
 * downloads again and also ends in NavDrawer.
 */
package com.obmera.nethelpdesk.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmera.nethelpdesk.db.DatabaseHelper;
import com.obmera.nethelpdesk.model.Appointment;
import com.obmera.nethelpdesk.model.ImageInfo;
import com.obmera.nethelpdesk.model.Setting;
import com.obmera.nethelpdesk.model.UserInfo;
import com.obmera.nethelpdesk.services.ActionServices;
import com.obmera.nethelpdesk.services.AppointmentService;
import com.obmera.nethelpdesk.services.AssetService;
import com.obmera.nethelpdesk.services.AttachmentService;
import com.obmera.nethelpdesk.services.ChargeCodeService;
import com.obmera.nethelpdesk.services.CheckInService;
import com.obmera.nethelpdesk.services.ClientService;
import com.obmera.nethelpdesk.services.ExpenseService;
import com.obmera.nethelpdesk.services.FaultItemService;
import com.obmera.nethelpdesk.services.FaultticketService;
import com.obmera.nethelpdesk.services.FieldService;
import com.obmera.nethelpdesk.services.GenericService;
import com.obmera.nethelpdesk.services.InfoService;
import com.obmera.nethelpdesk.services.ItemService;
import com.obmera.nethelpdesk.services.JourneyService;
import com.obmera.nethelpdesk.services.KBService;
import com.obmera.nethelpdesk.services.LocationOfTechService;
import com.obmera.nethelpdesk.services.LookupService;
import com.obmera.nethelpdesk.services.PolicyService;
import com.obmera.nethelpdesk.services.SettingService;
import com.obmera.nethelpdesk.services.SignatureServices;
import com.obmera.nethelpdesk.services.SiteService;
import com.obmera.nethelpdesk.services.StatusService;
import com.obmera.nethelpdesk.services.StockService;
import com.obmera.nethelpdesk.services.TechnicianService;
import com.obmera.nethelpdesk.services.TechnicianTimeUseService;
import com.obmera.nethelpdesk.services.TimeUseService;
import com.obmera.nethelpdesk.services.TypeInfoService;
import com.obmera.nethelpdesk.services.UserService;
import com.obmera.nethelpdesk.services.XTypeService;
import com.obmera.nethelpdesk.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * onClick compares the clicked view with the button fields by reference, so a button only routes
 * if its field holds that same view instance.
 */
public class Dashboard extends Activity implements View.OnClickListener{

	private PhoneStateListener listener;
	private TextView txtDownloadMessage;
	private TextView txtHeader;
	private ImageView appLogo;
	private TextView txtVersionMesssageDashboard;
	private Button btnMyTicket;
	private Button btnUnassignedTicket;
	private Button btnCustomers;
	private Button btnSettings;
	private Button btnMyExpense;
	private Button btnMyJourney;
	private Button btnLogout;
	private Button btnRefresh;
	private Button btnTime;
	private Button btnSearch;
	private Button btnAssets;
	/**
	 * Created on the UI thread by showLoading and null until then; setLoaderMessage drops messages
	 * while it is null.
	 */
	private ProgressDialog progressDialog = null;
	private long startTime;
	private long endTime;
	/**
	 * Set to false whenever MyLocationListener receives a new fix.
	 */
	private boolean isNotClose=false;
	private LocationManager locationManager;
	private String strFhoneNo;
	private TelephonyManager telephonyManager;
	private boolean dbsync=true;
	private boolean isCalling=false;
	/**
	 * Every sync step checks this before it runs. onClick sets it false on logout, so running
	 * threads stop at their next check, and onActivityResult sets it back to true whatever the
	 * result.
	 */
	private boolean isOnScreen=true;
	/**
	 * Holds the loginStatus extra. It ends null when the extra is absent, because
	 * getSerializableExtra returns null rather than throwing.
	 */
	private String refreshString;
	private int permissionResult=0;

	private MyLocationListener mlocListener;

	/**
	 * Built when the activity object is created, which is before onCreate stores this activity in
	 * UserInfo, so it receives whatever context UserInfo held at that moment.
	 */
	DatabaseHelper db = new DatabaseHelper(UserInfo.getinstance().getContext());

	private FieldService fieldService = new FieldService(this);
	private XTypeService xTypeService = new XTypeService(this);
	private TypeInfoService typeInfoService = new TypeInfoService(this);
	private InfoService infoService = new InfoService(this);
	private AssetService assetservie = new AssetService();
	private AttachmentService attachmentService = new AttachmentService(this);
	private GenericService genericService = new GenericService(this);
	private ActionServices actionservice = new ActionServices(this);
	private UserService userservice = new UserService(this);
	private ClientService clientservice = new ClientService(this);
	private FaultticketService fautlservices = new FaultticketService(this);
	private TechnicianService techservice = new TechnicianService(this);
	private SiteService siteservice = new SiteService(this);
	private ItemService itemservice = new ItemService(this);
	private FaultItemService faultitemservice = new FaultItemService(this);
	private ChargeCodeService chargecode = new ChargeCodeService(this); 
	private LocationOfTechService locservice = new LocationOfTechService();
	private SignatureServices signatureservice = new SignatureServices();
	private StatusService statusService = new StatusService(this);
	private StockService  stockService = new StockService(this);
	private JourneyService journeyService=new JourneyService();
	private ExpenseService expenseService=new ExpenseService();
	private CheckInService checkInService=new CheckInService();
	private LookupService lookupService=new LookupService(this);
	private AppointmentService appointmentService=new AppointmentService(); 
	private TimeUseService timeUseService = new TimeUseService(this);
	private SettingService settingService=new SettingService();
	/**
	 * Read once in onCreate; getData reads its own fresh copy.
	 */
	private Setting setting;
	private TechnicianTimeUseService techTimeUseService=new TechnicianTimeUseService(this);

	private Thread threadgetData;
	private Thread threadUpdateData;
	/**
	 * Last value read from the Globals database state; 0 means free, and updateData claims it by
	 * setting it to 1.
	 */
	private Integer dbinuse;
	private Integer rotation;
	private Utils utils=new Utils();
	private boolean isRefreshing=false;
	/**
	 * True while a download pass runs. updateData skips its uploads while this is set, and getData
	 * skips downloading while isUpdating is set.
	 */
	private boolean isgeting=false;
	private boolean isUpdating=false;
	/**
	 * Reset at the start of each updateData run and set when any upload step throws; getData only
	 * clears the local tables when it stays false.
	 */
	private boolean uploadFailed=false;
	/**
	 * The loading extra from the launching intent. When it is non-null, getData hides its progress
	 * messages and skips every optional download, keeping only status, settings, charge codes and
	 * the two time-use code sets.
	 */
	private String loding;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dashboard);
		// Stored before any sync starts, so UserInfo's context points at this activity from here
		// on.
		UserInfo.getinstance().setContext(this);
		loding=getIntent().getStringExtra("loading");
		settingService=new SettingService();
		txtDownloadMessage = (TextView)findViewById(R.id.txtDownloadProgressDashboard);
		txtDownloadMessage.setText("");
		txtHeader=(TextView)findViewById(R.id.txtHeaderOnDashboard);
		txtHeader.setText(UserInfo.getinstance().getUserName());
		appLogo=(ImageView)findViewById(R.id.imageView1);
		txtVersionMesssageDashboard=(TextView)findViewById(R.id.txtVersionMesssageDashboard);
		refreshString="notNew";
		try {
			// An absent extra gives null here, not an exception; the catch only covers a value
			// that is not a String.
			refreshString=(String)this.getIntent().getSerializableExtra("loginStatus");
		} catch (Exception e) {
			refreshString="notNew";
		}
		// The tables are cleared on the sync thread, after the work saved offline was sent.
		setting = settingService.getSetting();
		// Written on every creation, so the stored IsDemo flag follows the current login rather
		// than an earlier one.
		if(UserInfo.getinstance().isDemo()){settingService.saveSettingsBool(true,"IsDemo");}else{settingService.saveSettingsBool(false,"IsDemo");}
		settingService.saveSettingsBool(true, "Validated");
		if(UserInfo.getinstance().isDemo()){txtVersionMesssageDashboard.setText("Loading Demo Data. You will be unable to upload data when using the demo and changes will be saved locally only.");}
		// Returns at once; all the sync work runs on the thread that getData starts.
		getData();	
	}

	@Override
	public void onClick(View v) {

		if (v == btnMyTicket) {
			Intent i = new Intent(Dashboard.this,MyTicketsList.class);
			i.putExtra("tempstring", "myticket");
			startActivity(i);
		}
		else if (v == btnUnassignedTicket) {
			// Reads the setting at click time instead of using the setting field read in onCreate.
			if(settingService.getSetting().getRCanViewUnassigned()==1){
				Intent i = new Intent(Dashboard.this,MyTicketsList.class);
				i.putExtra("tempstring", "unassignedticket");
				startActivity(i);
			}
			else{
				messageBox("No access to Unassigned - please see Technician Settings in Main Windows Client.");
			}
		}
		else if (v==btnCustomers) {
			try{
				// Customers opens only when the SplashScreen preference setting is 0 or absent
				// (default 0); any other value, or any exception, leaves the click with no effect.
				if(SplashScreen.prefs.getInt("setting", 0)==0){
					Intent intent=new Intent(Dashboard.this, CustomersList.class);
					startActivity(intent);
				}
			} catch(Exception exc){}

		}
		else if (v == btnSettings) {
			Intent i = new Intent(Dashboard.this,Settings.class);
			startActivity(i);
		}
		else if (v == btnMyExpense) {
			Intent intent=new Intent(Dashboard.this, ExpenseList.class);
			startActivity(intent);
		}
		else if (v == btnMyJourney) {
			Intent intent=new Intent(Dashboard.this, JourneyList.class);
			startActivity(intent);
		}
		else if (v == btnTime) {
			Intent intent=new Intent(Dashboard.this, TimeUseList.class);
			startActivity(intent);
		}
		else if (v == btnLogout) {
			// Cleared before Login opens so the sync threads stop at their next isOnScreen check;
			// request code 1 is the only one onActivityResult acts on.
			isOnScreen=false;
			Intent i=new Intent(Dashboard.this, Login.class);
			startActivityForResult(i,1);
		}
		else if (v == btnRefresh) {

			// Refresh does not sync here; like Assets, it only opens NavDrawer.
			Intent i=new Intent(Dashboard.this, NavDrawer.class);
			startActivity(i);
		}
		else if (v == btnSearch) {
			Intent i = new Intent(Dashboard.this,Search.class);
			startActivity(i);
		}
		else if (v == btnAssets) {
			Intent i = new Intent(Dashboard.this,NavDrawer.class);
			startActivity(i);
		}
	}



	/**
	 * Starts one background thread that uploads, then clears, then downloads in a fixed order.
	 * Each download step is gated by isOnScreen and, for most, by loding and a Setting flag.
	 */
	private void getData() {

		threadgetData = new Thread() {
			@Override
			public void run() {

				// Work saved offline (flag 1) goes to the server before clearData wipes it.
				boolean uploaded=false;
				// updateData runs inline, so uploadFailed is already final when it is read here.
				// The upload counts as done only when no step threw and checkConnection returns
				// the empty string. Demo sessions and starts without a network skip the upload.
				if(!UserInfo.getinstance().isDemo()&&utils.haveNetworkConnection(getApplicationContext())){updateData();uploaded=!uploadFailed&&"".equals(settingService.checkConnection());}
				// Without a confirmed upload the local tables are kept so unsent work survives,
				// and only the device calendar is removed. clearData removes the calendar too,
				// through deleteCalendar.
				if(UserInfo.getinstance().isDemo()||uploaded){clearData();}else{deleteCalendar();}

				// Skipped entirely when another pass is already downloading or uploading, or after
				// logout; hideLoading is then never reached and this activity stays open.
				if(isUpdating==false&&isgeting==false&&isOnScreen){

					settingService.UpdateTime("LastRefreshTime");
					isgeting=true;
					if(isOnScreen){
						if(loding==null){setLoaderMessage("Getting Settings ...");}
						// Each getAllDataFromServer call receives the negation of its own
						// service's isAnyExist, and that pattern repeats below. Status and
						// settings are fetched before the Setting object below is read.
						statusService.getAllDataFromServer(!statusService.isAnyExist());
						settingService.getAllDataFromServer(true);
					}


					// Server web service version, compared against the thresholds below: above 4
					// for appointments, above 4.55 for generic data, above 4.65 for the
					// inactive-asset check, and below 4.75 for the older asset download.
					Double webService = settingService.getWebService();

					// An EBM license forces ticket sync to unassigned tickets only, overriding the
					// stored flags for all tickets and my tickets.
					if(settingService.getLicense().contains("EBM")){
						settingService.saveSettingsBool(false,"syncalldata");
						settingService.saveSettingsBool(true,"syncunassignedtickets");
						settingService.saveSettingsBool(false,"syncMyTickets");
						settingService.saveSettingsBool(false,"syncTickets");
					}

					// Read after the EBM overrides are saved so the checks below see them; this
					// local copy shadows the field.
					Setting setting=settingService.getSetting();
					// showLoading is called only here. On a pass with no ticket flag set, no
					// progress dialog is created and every later setLoaderMessage call does
					// nothing.
					if(isOnScreen&&loding==null&&(setting.getSyncTickets()==1||setting.getSyncMyTickets()==1||setting.getSyncUnassignedTickets()==1)){
						showLoading("Getting Tickets  ...");
						fautlservices.getAllDataFromServer(!fautlservices.isAnyExist());
						new PolicyService(Dashboard.this).getAllDataFromServer(true);
					}
					if(isOnScreen&&loding==null&&setting.getSyncActions()==1){
						setLoaderMessage("Getting Actions ...");
						actionservice.getAllDataFromServer(!actionservice.isAnyExist());
					}
					if(settingService.getWebService()>4&&isOnScreen&&loding==null&&setting.getSyncAppointments()==1 ){
						// When the calendar is absent, the first call inserts it without recording
						// its ID. The second call then finds that row and stores its ID in
						// UserInfo, which addAllAppointments uses as the event calendar.
						addCalendarIfRequired();
						addCalendarIfRequired();
						try {sleep(1000);} catch (Exception e) {}
						setLoaderMessage("Getting Appointments ...");
						appointmentService.getAllDataFromServer(!appointmentService.isAnyExist());
						addAllAppointments(appointmentService.getMyAppointmentsByUnum((int) UserInfo.getinstance().getUserId()));
					}
					if(isOnScreen&&loding==null&&setting.getSyncKB()==1){
						setLoaderMessage("Getting Knowledge Base ...");
						new KBService(Dashboard.this).getAllDataFromServer(true);
					}
					if(isOnScreen&&loding==null&&setting.getSyncClients()==1){
						setLoaderMessage("Getting Clients ...");
						clientservice.getAllDataFromServer(!clientservice.isAnyExist());
					}
					if(isOnScreen&&loding==null&&setting.getSyncSites()==1){
						setLoaderMessage("Getting Sites ...");
						siteservice.getAllDataFromServer(!siteservice.isAnyExist());
					}

					if(isOnScreen&&loding==null&&setting.getSyncUsers()==1){
						setLoaderMessage("Getting Users ...");
						userservice.getAllDataFromServer(!userservice.isAnyExist());
					}

					if(isOnScreen&&loding==null){
						setLoaderMessage("Getting Technicians ...");
						techservice.getAllDataFromServer(!techservice.isAnyExist());
					}

					if(isOnScreen&&loding==null&&setting.getSyncItems()==1){
						setLoaderMessage("Getting Items ...");
						itemservice.getAllDataFromServer(!itemservice.isAnyExist());
					}
					///Get stock record
					if(isOnScreen&&loding==null&&setting.getRTrackStock()==1 ){
						setLoaderMessage("Getting Stock Records ...");
						stockService.getAllDataFromServer(!stockService.isAnyExist());
					}
					//Get Ticket Item

					if(isOnScreen&&loding==null&&setting.getSyncTicketItems()==1){
						setLoaderMessage("Getting Ticket Items ...");
						faultitemservice.getAllDataFromServer(!faultitemservice.isAnyExist());
					}

					if(isOnScreen&&loding==null&&setting.getSyncAssets()==1){
						setLoaderMessage("Getting Assets ...");
						// With version 4.6 this block downloads assets, key asset info, XType and
						// generic data, but skips the inactive-asset check because 4.6 is not
						// above 4.65. With 4.8 only XType, generic data and the check run.
						if(webService<4.75){
							assetservie.getAllDataFromServer(!assetservie.isAnyExist());
							infoService.getKeyAssetDataFromServer(true, "");
						}
						xTypeService.getAllDataFromServer(!xTypeService.isAnyExist());
						if(settingService.getWebService()>4.55){
							genericService.getAllDataFromServer(!genericService.isAnyExist());}
						if(settingService.getWebService()>4.65){
							// A failure of the inactive-asset check is printed and does not stop
							// the pass.
							try {assetservie.checkInactiveAssets();} catch (Exception ex) {
								System.out.println("Exception===="+ex);
							}
						}
					}

					// Runs whenever loding is null, whatever the asset flag says. Servers at 4.75
					// or above get assets through getAssetsFromServer with an empty string and
					// zero arguments.
					if(isOnScreen&&loding==null){
						setLoaderMessage("Getting Asset and Site Data ...");
						if(settingService.getWebService()<4.75){
							assetservie.getAllDataFromServer(!assetservie.isAnyExist());
							infoService.getKeyAssetDataFromServer(true, "");}
						else
						{
							assetservie.getAssetsFromServer("", 0, 0, 0);
						}
						typeInfoService.getAllDataFromServer(!typeInfoService.isAnyExist());
						fieldService.getAllDataFromServer(!fieldService.isAnyExist());
						lookupService.getAllDataFromServer(!lookupService.isAnyExist());
					}

					// These three steps run even when loding is set; only their progress messages
					// are suppressed.
					if(isOnScreen){
						if(loding==null){setLoaderMessage("Getting Chargecodes ...");}
						chargecode.getAllDataFromServer(!chargecode.isAnyExist());
					}
					if(isOnScreen){
						if(loding==null){setLoaderMessage("Getting Time Uses Code ...");}
						timeUseService.getAllDataFromServer(!timeUseService.isAnyExist());
					}
					if(isOnScreen){
						if(loding==null){setLoaderMessage("Getting Technician Time Uses Code ...");}
						techTimeUseService.getAllDataFromServer(!techTimeUseService.isAnyExist());
					}

					isgeting=false;
					// hideLoading also opens NavDrawer and finishes this activity, so reaching
					// this point ends the dashboard.
					hideLoading();
				}

			}

		};
		threadgetData.start();
	}


	/**
	 * Uploads locally saved changes service by service, with 300 ms pauses, then uploads photos.
	 * The Globals database state works as a flag: uploads only run when it reads 0, and it is set
	 * back to 0 on both the normal path and the exception path.
	 */
	private void updateData() {
		threadUpdateData = new Thread() {
			@Override
			public void run() {
				// Reset on each run so getData sees only this run's outcome.
				uploadFailed=false;
				try {
					dbinuse=((Globals) getApplicationContext()).getDatabaseState();
					// A non-zero state means the database is held elsewhere, and nothing is
					// uploaded on this call.
					if (dbinuse == 0) {
						((Globals) getApplicationContext()).setDatabaseState(1);

						// Uploads are skipped while a download pass runs or after logout, but the
						// database state is still released below.
						if(isgeting==false&&isOnScreen){
							settingService.UpdateTime("LastUpdateTime");
							actionservice.setLocationOnServer();
							isUpdating=true;
							// Each step rechecks isOnScreen, so logging out mid-run skips the
							// remaining services while the pauses still elapse.
							if(isOnScreen){clientservice.update();}
							sleep(300);
							if(isOnScreen){siteservice.update();}
							sleep(300);
							if(isOnScreen){userservice.update();}
							sleep(300);
							if(isOnScreen){assetservie.update();}
							sleep(300);
							if(isOnScreen){infoService.update();}
							sleep(300);
							if(isOnScreen){fautlservices.update();}
							sleep(300);
							if(isOnScreen){faultitemservice.update();}
							sleep(300);
							if(isOnScreen){stockService.update();}
							sleep(300);
							if(isOnScreen){actionservice.update();}
							sleep(300);
							if(isOnScreen){expenseService.update();}
							sleep(300);
							if(isOnScreen){journeyService.update();}
							sleep(300);
							if(isOnScreen){techTimeUseService.update();}
							sleep(300);
							if(isOnScreen){checkInService.update();}
							sleep(300);
							if(isOnScreen){locservice.updateDataToServer(null);}
							sleep(300);


							// Photos go last and are not gated by isOnScreen.
							uploadPhotoOnServer();
							isUpdating=false;
						}
						((Globals) getApplicationContext()).setDatabaseState(0);
					}
				} catch (Exception e) {
					// Any exception ends the run and skips the later steps; isUpdating is cleared
					// and the state released so the next sync can claim it.
					uploadFailed=true;
					isUpdating=false;
					((Globals) getApplicationContext()).setDatabaseState(0);
				}
			}
		};
		// run, not start: the uploads finish on the calling sync thread before it clears the tables
		threadUpdateData.run();
	}


	/**
	 * Download-only pass run after a fresh login. Unlike getData it uploads nothing and skips the
	 * license and server-version checks. It rechecks connectivity before most steps, so a lost
	 * connection skips the remaining downloads.
	 */
	private void refreshData() {
		final Boolean isConnected=true;
		Thread t = new Thread() {
			@Override
			public void run() {
				try {
					isgeting=true;
					isRefreshing=true;
					// Only the refresh time, the location update, the progress dialog and the
					// ticket, action and client downloads sit inside this first connectivity
					// check.
					if(utils.haveNetworkConnection(getApplicationContext())){
						settingService.UpdateTime("LastRefreshTime");
						actionservice.setLocationOnServer();
						showLoading("Connecting to server ...");
						if((settingService.getSetting().getSyncTickets()==1||settingService.getSetting().getSyncMyTickets()==1||settingService.getSetting().getSyncUnassignedTickets()==1)&&utils.haveNetworkConnection(getApplicationContext())){
							setLoaderMessage("Getting Tickets  ...");
							fautlservices.getAllDataFromServer(!fautlservices.isAnyExist());
						}
						if(settingService.getSetting().getSyncActions()==1&&utils.haveNetworkConnection(getApplicationContext())){
							setLoaderMessage("Getting Actions ...");
							actionservice.getAllDataFromServer(!actionservice.isAnyExist());
						}
						if(settingService.getSetting().getSyncClients()==1){
							setLoaderMessage("Getting Clients ...");
							clientservice.getAllDataFromServer(!clientservice.isAnyExist());
						}}
					if(settingService.getSetting().getSyncSites()==1&&utils.haveNetworkConnection(getApplicationContext())){
						setLoaderMessage("Getting Sites ...");
						siteservice.getAllDataFromServer(!siteservice.isAnyExist());
					}

					if(settingService.getSetting().getSyncUsers()==1&&utils.haveNetworkConnection(getApplicationContext())){
						setLoaderMessage("Getting Users ...");
						userservice.getAllDataFromServer(!userservice.isAnyExist());
					}

					if(utils.haveNetworkConnection(getApplicationContext())){
						setLoaderMessage("Getting Technicians ...");
						techservice.getAllDataFromServer(!techservice.isAnyExist());
					}

					if(settingService.getSetting().getSyncItems()==1&&utils.haveNetworkConnection(getApplicationContext())){
						setLoaderMessage("Getting Items ...");
						itemservice.getAllDataFromServer(!itemservice.isAnyExist());
					}
					///Get stock record
					if(settingService.getSetting().getRTrackStock()==1&&utils.haveNetworkConnection(getApplicationContext())){
						setLoaderMessage("Getting Stock Records ...");
						stockService.getAllDataFromServer(!stockService.isAnyExist());
					}
					//Get Ticket Item
					if(settingService.getSetting().getSyncTicketItems()==1&&utils.haveNetworkConnection(getApplicationContext())){
						setLoaderMessage("Getting Ticket Items ...");
						faultitemservice.getAllDataFromServer(!faultitemservice.isAnyExist());
					}

					if(settingService.getSetting().getSyncAssets()==1&&utils.haveNetworkConnection(getApplicationContext())){
						setLoaderMessage("Getting Assets ...");
						assetservie.getAllDataFromServer(!assetservie.isAnyExist());
						xTypeService.getAllDataFromServer(!xTypeService.isAnyExist());
					}
					if(utils.haveNetworkConnection(getApplicationContext())){
						setLoaderMessage("Getting Asset/Site Data (1/3) ...");
						typeInfoService.getAllDataFromServer(!typeInfoService.isAnyExist());
						setLoaderMessage("Getting Asset/Site Data (2/3) ...");
						fieldService.getAllDataFromServer(!fieldService.isAnyExist());
						setLoaderMessage("Getting Asset/Site Info (3/3) ...");
						lookupService.getAllDataFromServer(!lookupService.isAnyExist());
					}
					if(utils.haveNetworkConnection(getApplicationContext())){
						setLoaderMessage("Getting Chargecodes ...");
						chargecode.getAllDataFromServer(!chargecode.isAnyExist());
					}
					if(utils.haveNetworkConnection(getApplicationContext())){
						setLoaderMessage("Getting Status ...");
						statusService.getAllDataFromServer(!statusService.isAnyExist());
						settingService.getAllDataFromServer(true);
					}
					if(utils.haveNetworkConnection(getApplicationContext())){
						setLoaderMessage("Getting Time Uses Code ...");
						timeUseService.getAllDataFromServer(!timeUseService.isAnyExist());
					}
					// Connectivity is sampled once more. When it is gone the coverage message is
					// shown, yet hideLoading still moves on to NavDrawer.
					Boolean tempBool=utils.haveNetworkConnection(getApplicationContext());
					if(tempBool){
						setLoaderMessage("Getting Technician Time Uses Code ...");
						techTimeUseService.getAllDataFromServer(!techTimeUseService.isAnyExist());
					}
					if(!tempBool){
						messageBox("Insufficient Wireless Coverage");
					}
					isgeting=false;
					isRefreshing=false;
					hideLoading();
				} 
				catch (Exception e) {
					hideLoading();
				}



			}
		};
		t.start();

	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Locks the orientation to the current one before showing the dialog; a rotation would
	 * otherwise recreate the activity while the sync thread still posts to this dialog. An
	 * orientation reported as neither landscape nor portrait is locked to reverse landscape.
	 */
	public void showLoading(final String message) {

		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) 
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} 
		else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) 
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 

		} 
		else 
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
		}
		runOnUiThread(new Runnable() {
			public void run() {
				// Built on the UI thread, so progressDialog is assigned some time after
				// showLoading returns; a setLoaderMessage that runs first still sees null and its
				// message is dropped.
				progressDialog = new ProgressDialog(Dashboard.this,R.style.NewDialog);
				progressDialog.setMessage("");
				progressDialog.setIndeterminate(true);
				progressDialog.setCancelable(true);
				progressDialog.show();
				// Cancelable is switched off once the dialog is shown, so Back cannot dismiss it
				// during the sync.
				progressDialog.setCancelable(false);
				if (!progressDialog.isShowing()) {
					progressDialog.show();
				}
			}
		});
	}

	/**
	 * Always ends by opening NavDrawer and finishing this activity, even when no dialog exists; a
	 * null progressDialog throws inside the outer try and is ignored.
	 */
	public void hideLoading() {
		runOnUiThread(new Runnable() {
			public void run() {
				try{
					if (progressDialog.isShowing()){
						try{
							progressDialog.cancel();
						}catch(IllegalArgumentException e){}
					}
				}catch(Exception e){}
				Intent i=new Intent(Dashboard.this, NavDrawer.class);
				startActivity(i);
				finish();
			}
		});
	}


	/**
	 * Stores each new fix in UserInfo and clears isNotClose; the other callbacks do nothing.
	 */
	class MyLocationListener implements LocationListener {
		public void onLocationChanged(Location location) {
			isNotClose =false;
			UserInfo.getinstance().setLocation(location);
		}
		public void onStatusChanged(String provider, int status, Bundle extras) {}
		public void onProviderDisabled(String provider) {}
		public void onProviderEnabled(String provider) {}
	}

	/**
	 * Prefers the network provider's last known fix and falls back to getlastknownFromProvider
	 * when that fix is null or the lookup throws. Without coarse-location permission it does
	 * nothing.
	 */
	private void getLocationFromNetworkProvider(){
		// PERMISSION HANDLED
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			try{
				LocationManager  locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE); 
				Location location=locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				if(location!=null){
					UserInfo.getinstance().setLocation(location);
				}
				else{
					getlastknownFromProvider();
				}
			}
			catch(Exception e){
				getlastknownFromProvider();
			}
		}
	}

	/**
	 * Walks the enabled providers in the order returned and stops at the first with a last known
	 * fix. Each result is stored even when null, so with no fix anywhere UserInfo's location ends
	 * null; with no enabled provider it is left unchanged.
	 */
	private void getlastknownFromProvider() {
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {	
			try{
				Criteria criteria = new Criteria();
				criteria.setAccuracy(Criteria.ACCURACY_FINE);				
				criteria.setAltitudeRequired(false);				
				criteria.setBearingRequired(false);				
				criteria.setCostAllowed(true);				
				criteria.setPowerRequirement(Criteria.POWER_LOW);	
				LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				List<String> providers = locationManager.getProviders(true);
				int t = providers.size();
				for (int k = 0; k < t; k++) {
					UserInfo.getinstance().setLocation(locationManager.getLastKnownLocation(providers.get(k)));
					if (UserInfo.getinstance().getLocation() != null) {
						break;
					}
				}
			} catch (Exception e) {}
		}
	}


	/**
	 * Deletes every local table these services own, including item details and saved signature
	 * images. It then removes attachments under the two external directories built from string
	 * resources, and removes the device calendar. Unsent local work is lost, which is why getData
	 * calls this only after a confirmed upload or in demo mode.
	 */
	private void clearData() {
		actionservice.deleteAllFromAction();
		assetservie.deleteAllFromAssets();
		appointmentService.deleteAllFromAppointment();
		chargecode.deleteAllFromChargeCode();
		checkInService.deleteAllFromCheckIn();
		clientservice.deleteAllFromCustomer();
		expenseService.deleteAllFromExpense();
		faultitemservice.deleteAllFromFaultItem();
		fautlservices.deleteAllFromFultsTicket();
		fieldService.deleteAllFromField();
		lookupService.deleteAllFromLookup();
		infoService.deleteAllFromInfo();
		itemservice.deleteAllFromItem();
		itemservice.deleteAllFromItemDetails();
		journeyService.deleteAllFromJourney();
		signatureservice.deleteAllFromImages();
		siteservice.deleteAllFromSite();
		statusService.deleteAllFromStatusCode();
		stockService.deleteAllFromStock();
		techservice.deleteAllFromTechnicians();	
		techTimeUseService.deleteAllFromTimeUseCode();
		timeUseService.deleteAllFromTimeUseCode();
		typeInfoService.deleteAllFromTypeInfo();
		userservice.deleteAllFromUsers();
		xTypeService.deleteAllFromXType();
		String externalDir4=Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.external_dir4) +"/";
		String externalDir3=Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.external_dir3)+ "/";
		attachmentService.deleteAllFromAttachments(externalDir3, externalDir4);
		genericService.deleteAllFromgeneric();
		deleteCalendar();
	}

	/**
	 * Posted to the UI thread so background threads can call it; every message shares the same
	 * title, and Ok only closes the dialog.
	 */
	private void messageBox(final String msg) {
		runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(Dashboard.this);
				builder.setTitle("Connection failed");
				builder.setMessage(msg);
				builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				builder.show();
			}
		});
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the Login started by logout uses request code 1; a successful login clears the
		// local data before refreshData downloads it again.
		if (resultCode == Activity.RESULT_OK && requestCode==1) { 
			txtHeader.setText(UserInfo.getinstance().getUserName());
			clearData();
			refreshData();
		}
		// Reset on every result, including a cancelled login, so the sync guards pass again.
		isOnScreen=true;
	}


	/**
	 * Messages are dropped while progressDialog is null; otherwise the text change is posted to
	 * the UI thread.
	 */
	public void setLoaderMessage(final String message) {
		if(progressDialog!=null){
			runOnUiThread(new Runnable() {
				public void run() {
					progressDialog.setMessage(message);
				}
			});}
	}



	private void getGPSLocation() {

	}

	private void sendRequestForLastKnown() {

	}


	/**
	 * Sends each stored signature record with both images as base64, plus names, actions and site.
	 * On a true status the row and an image file are deleted; records whose upload fails stay for
	 * the next sync.
	 */
	private void uploadPhotoOnServer() {
		List<ImageInfo> listsignatures=signatureservice.getImages();
		System.out.println("Saved image in database = "+listsignatures.size());

		for(ImageInfo id : listsignatures){
			if(signatureservice.loadsignaturtoserver(id.getRequestid(), readImageFile(id.getData1()),readImageFile(id.getData2()),id.getName1(),id.getName2(), id.getAction1(),id.getAction2(),id.getSiteID()).isStatus()){
				signatureservice.deleteImage(id.getId());	
				// The file removed is named by data1, or by data2 when data1 is null, with .jpg
				// appended, in the database directory.
				String filename=((id.getData1()!=null)?id.getData1():(id.getData2()));
				File file = getDatabasePath(filename+".jpg");
				if(file.exists()){
					file.delete();
					System.out.println("File Delete successfuly");
				}
			}
		}
	}

	/**
	 * Loads the name plus .jpg from the app's database directory, re-encodes it as JPEG at quality
	 * 100 and returns it in base64 with default flags. A missing or undecodable file, or any
	 * exception, gives null, and a null name becomes the file null.jpg through string
	 * concatenation.
	 */
	private String readImageFile(String imageName) {

		String base64 =null;
		try {
			Bitmap bmp = BitmapFactory.decodeFile(getDatabasePath(imageName+".jpg").getPath());
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			if(bmp!=null){
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				byte[] imageBytes = baos.toByteArray();
				base64 = Base64.encodeToString(imageBytes, Base64.DEFAULT);}
		} catch (Exception e) {
			base64=null;
		}
		return base64;	
	}

	/**
	 * Looks for a calendar whose display name matches NetHelpDesk, ignoring case, and stores its
	 * ID in UserInfo; when none exists, it inserts a local calendar under that name. Nothing
	 * happens without READ_CALENDAR.
	 */
	public void addCalendarIfRequired() {

		Boolean calendarFound = false;
		Integer calendarId = 1;
		Uri calendars = Calendars.CONTENT_URI;
		String[] projection = new String[] { Calendars._ID, Calendars.CALENDAR_DISPLAY_NAME, Calendars.ACCOUNT_NAME };

		// PERMISSION HANDLED
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED) {

			Cursor managedCursor = getContentResolver().query(calendars, projection, null, null, null); 
			if (managedCursor.moveToFirst()) {
				do {
					if ("NetHelpDesk".equalsIgnoreCase(managedCursor.getString(1))){ 
						calendarFound = true;
						UserInfo.getinstance().setCalendarID(managedCursor.getInt(0));
					}

					if (managedCursor.getInt(0) > calendarId.intValue()){ 
						calendarId = managedCursor.getInt(0) + 1;	
					}
				} while (managedCursor.moveToNext()); 
			}  
			managedCursor.close();
			if (!calendarFound){

				String accountName = "NetHelpDesk";
				Uri.Builder builder = Calendars.CONTENT_URI.buildUpon(); 
				builder.appendQueryParameter(Calendars.ACCOUNT_NAME, accountName); 
				builder.appendQueryParameter(Calendars.ACCOUNT_TYPE,CalendarContract.ACCOUNT_TYPE_LOCAL); 

				ContentValues calendarvals = new ContentValues();
				calendarvals.put(Calendars.ACCOUNT_NAME, accountName);  
				calendarvals.put(Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);  
				calendarvals.put(Calendars.CALENDAR_DISPLAY_NAME, accountName); 	
				calendarvals.put(Calendars.NAME, accountName);
				calendarvals.put(Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
				calendarvals.put(Calendars.CALENDAR_ACCESS_LEVEL, Integer.valueOf(Calendars.CAL_ACCESS_OWNER)); 
				calendarvals.put(Calendars.ALLOWED_REMINDERS, "METHOD_DEFAULT,METHOD_ALERT,METHOD_EMAIL,METHOD_SMS,METHOD_ALARM"); 
				calendarvals.put(Calendars.CALENDAR_COLOR, 0x0F61A1);
				calendarvals.put(Calendars.VISIBLE, Integer.valueOf(1)); 
				calendarvals.put(Calendars.OWNER_ACCOUNT, accountName); 
				calendarvals.put(Calendars.SYNC_EVENTS, Integer.valueOf(1)); 
				// Calendar rows can only be inserted through a URI flagged as coming from a sync
				// adapter, with the account name and type also given as query parameters.
				builder.appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true");
				Uri calLocal = builder.build();
				getContentResolver().insert(calLocal, calendarvals);
			}
		}
	}

	/**
	 * Inserts one device calendar event per appointment into the calendar ID held in UserInfo,
	 * adds an alert reminder when the appointment asks for one, and saves the new event ID through
	 * updateAppointmentByAPID. Returns how many appointments had parseable start and end times;
	 * these are counted even when calendar permission is missing.
	 */
	private Integer addAllAppointments(List<Appointment> listAppointment) {
		Integer id=0;
		id=0;
		Integer i=0;

		Appointment appointment=new Appointment();

		Calendar cal = Calendar.getInstance();
		Calendar cal1 = Calendar.getInstance();
		Calendar cal2 = Calendar.getInstance();

		Date date=new Date();
		Date date1=new Date();
		Date date2=new Date();

		// Dates are parsed in the device's default time zone, which is also stored as the event
		// time zone.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		for (i = 0; i <= listAppointment.size()-1; i++) {
			appointment=listAppointment.get(i);
			Uri calendars = Events.CONTENT_URI;

			ContentValues values = new ContentValues();
			values.put(Events.CALENDAR_ID, UserInfo.getinstance().getCalendarID());
			values.put(Events.TITLE, listAppointment.get(i).getApsubject());
			values.put(Events.DESCRIPTION, listAppointment.get(i).getApnote());

			try {
				cal.setTime(df.parse(listAppointment.get(i).getApstartdate()));
				cal1.setTime(df.parse(listAppointment.get(i).getApenddate()));
			} catch (Exception e) {continue;}
			try {
				cal2.setTime(df.parse(listAppointment.get(i).getApreminderdate()));
			} catch (Exception e) {cal2.setTime(cal.getTime());}

			values.put(Events.DTSTART, cal.getTimeInMillis());
			values.put(Events.DTEND, cal1.getTimeInMillis());
			values.put(Events.ALL_DAY, listAppointment.get(i).getApalldayevent());
			values.put(Events.STATUS, 1);
			if(listAppointment.get(i).getApreminderstatus()==1){
				values.put(Events.HAS_ALARM, 1);
			}
			else{
				values.put(Events.HAS_ALARM, 0);
			}
			values.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());

			// PERMISSION HANDLED
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
				// the new event id is the last path segment of the returned uri
				String i2 = getContentResolver().insert( calendars, values).toString().substring(calendars.toString().length() + 1);
				// Kept on the appointment so updateAppointmentByAPID can store the calendar event
				// ID.
				appointment.setLocalID(Integer.valueOf(i2));
				if(listAppointment.get(i).getApreminderstatus()==1){
					ContentValues reminder = new ContentValues();
					reminder.put(CalendarContract.Reminders.EVENT_ID, Long.valueOf(i2));
					// Minutes before the start, clamped at 0: a start of 09:00 with a reminder at
					// 08:45 gives 900000 ms / 60000 = 15, while a reminder after the start gives
					// 0.
					reminder.put(CalendarContract.Reminders.MINUTES, Math.max(0L, (cal.getTimeInMillis()-cal2.getTimeInMillis())/60000));
					reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
					getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, reminder);
				}
				appointmentService.updateAppointmentByAPID(appointment);
			}
			id++;
		}
		return id;
	}
	/**
	 * Finds the calendar named NetHelpDesk, ignoring case, records its ID in UserInfo and deletes
	 * that calendar row; when several match, the last one the cursor returns is deleted. Without
	 * READ_CALENDAR it does nothing.
	 */
	private void deleteCalendar(){

		// PERMISSION HANDLED
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
			Boolean calendarFound = false;
			Integer maxCalendarId = 1;
			Integer calendarId = 1;
			Uri calendars = Calendars.CONTENT_URI;
			String[] projection = new String[] { Calendars._ID, Calendars.CALENDAR_DISPLAY_NAME, Calendars.ACCOUNT_NAME };

			Cursor managedCursor = getContentResolver().query(calendars, projection, null, null, null); 
			if (managedCursor.moveToFirst()) {
				do {
					if ("NetHelpDesk".equalsIgnoreCase(managedCursor.getString(1))){ 
						calendarFound = true;
						calendarId = managedCursor.getInt(0);
						UserInfo.getinstance().setCalendarID(managedCursor.getInt(0));
					}

					if (managedCursor.getInt(0) > maxCalendarId.intValue()){ 
						maxCalendarId = managedCursor.getInt(0) + 1;	
					}
				} while (managedCursor.moveToNext()); 
			}  

			managedCursor.close();

			// only the app's own calendar may be removed
			if (calendarFound) {
				Uri deleteUri = null;
				deleteUri = ContentUris.withAppendedId(calendars, calendarId);
				getContentResolver().delete(deleteUri, null, null);
			}
		}
	}

	/**
	 * Collects the phone-state and calendar permissions not yet granted, plus coarse location
	 * whenever phone state is not granted, and requests them together with request code
	 * permissionResult. Returns true only when nothing had to be requested.
	 */
	private boolean checkAndRequestPermissions() {
		int permissionPhoneState = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
		int permissionCalendar = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALENDAR);
		List<String> listPermissionsNeeded = new ArrayList<>();
		if (permissionPhoneState != PackageManager.PERMISSION_GRANTED) {
			listPermissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);
		}

		if (permissionCalendar != PackageManager.PERMISSION_GRANTED) {
			listPermissionsNeeded.add(Manifest.permission.READ_CALENDAR);
		}
		if (permissionPhoneState != PackageManager.PERMISSION_GRANTED) {
			listPermissionsNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION);
		}

		if (!listPermissionsNeeded.isEmpty()) {
			ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), permissionResult);
			return false;
		}
		return true;
	}
}
