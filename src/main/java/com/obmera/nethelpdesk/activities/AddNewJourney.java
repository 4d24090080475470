/*
 * Lets the user create or view a journey for a ticket, from typed odometer readings or from GPS
 * start and end points whose road distance is looked up from the Google Directions web service.
 * onCreate wires the form and, for a journey passed in the intent, fills it and locks it once
 * finished. onCreateOptionsMenu supplies a blank Journey for new entries. Saving and GPS capture
 * run on worker threads guarded by the shared saving flag, post UI changes through the handler and
 * report through messageBox, whose OK on a success message returns the journey to the caller and
 * closes the screen.
 */
package com.obmera.nethelpdesk.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmera.nethelpdesk.model.Journey;
import com.obmera.nethelpdesk.model.UserInfo;
import com.obmera.nethelpdesk.popup.DateTimePickerPopUp;
import com.obmera.nethelpdesk.services.JourneyService;
import com.obmera.nethelpdesk.services.SettingService;
import com.obmera.nethelpdesk.util.Utils;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class AddNewJourney extends AppCompatActivity implements View.OnClickListener {
	private GoogleApiClient mGoogleApiClient;
	private Button btnBack, btnSave;
	private EditText edtDesc,edtVehical,edtStartDate,edtEndDate,edtStartOdometer,edtEndOdometer,edtStartGPS,edtEndGPS,edtTikectNo;
	private Utils utils;
	private JourneyService journeyService;
	/**
	 * Null until set from the intent extra or, for a new journey, by onCreateOptionsMenu; saveDate
	 * and updateJourney rely on it having been set by then.
	 */
	private Journey journey = null;
	private TextView txtHeader,txtStartOdometer,txtEndOdometer,txtStartGPS,txtEndGPS;
	private ImageButton btnStartGPSJourney;
	private SettingService settingService = new SettingService();
	private RelativeLayout rlStartGPS,rlEndGPS,relativeLayout1b;
	private Calendar calendar;
	/**
	 * Ticket number from the intent's ticketid extra, 0 when absent; shown in the ticket field and
	 * parsed back into the request id on save.
	 */
	private  int tiketId = 0;
	private Location mLastLocation;
	/**
	 * 1 when an existing journey arrived in the intent, else 0; it selects update versus insert in
	 * saveDate and is passed to sendToServer.
	 */
	private int  existingJourney = 0;
	private LocationManager locationManager;
	private String provider;
	private Date date = new Date();
	/**
	 * Set on the UI thread before a worker starts and cleared at the worker's end, so a second
	 * save or GPS tap during a run is ignored; volatile so the UI thread sees the worker's reset.
	 */
	private volatile boolean saving = false;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_journey);


		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#0f61a1")));


		relativeLayout1b = (RelativeLayout)findViewById(R.id.relativeLayout1b);

		// Present only when an existing journey is opened; null here marks a new-journey form.
		journey = (Journey)getIntent().getSerializableExtra("journey");
		tiketId = getIntent().getIntExtra("ticketid",0);
		utils = new Utils(this);
		journeyService = new JourneyService();

		txtStartOdometer = (TextView)findViewById(R.id.TextView07);
		txtEndOdometer = (TextView)findViewById(R.id.TextView02);
		txtStartGPS = (TextView)findViewById(R.id.txtStartGPSOnNewJourney);
		txtEndGPS = (TextView)findViewById(R.id.txtEndGPSOnNewJourney);
		rlStartGPS = (RelativeLayout)findViewById(R.id.RlStartGPSOnNewJourney);
		rlEndGPS = (RelativeLayout)findViewById(R.id.RlEndGPSOnNewJourney);
		btnStartGPSJourney = (ImageButton)findViewById(R.id.btnAddGPS);
		edtDesc = (EditText)findViewById(R.id.edtDescriptionOnNewJourney);
		edtVehical = (EditText)findViewById(R.id.edtVehicalOnNewJourney);
		edtStartDate = (EditText)findViewById(R.id.edtStartDateOnNewJourney);
		edtEndDate = (EditText)findViewById(R.id.edtEndDateOnNewJourney);
		edtStartOdometer = (EditText)findViewById(R.id.edtStartOdometerOnNewJourney);
		edtEndOdometer = (EditText)findViewById(R.id.edtEndOdometerOnNewJourney);
		edtStartGPS = (EditText)findViewById(R.id.edtStartGPSOnNewJourney);
		edtEndGPS = (EditText)findViewById(R.id.edtEndGPSOnNewJourney);
		edtTikectNo = (EditText)findViewById(R.id.edtTicketOnNewJourney);
		btnStartGPSJourney.setOnClickListener(this);

		buildGoogleApiClient();

		// Prefilled with the ticket id; setFieldDate replaces it with the journey's request id for
		// an existing journey.
		edtTikectNo.setText("" + tiketId);

		// Only new journeys get the date pickers; an existing journey keeps its stored dates.
		if(journey == null)
		{
			edtStartDate.setOnClickListener(this);
			edtEndDate.setOnClickListener(this);
		}
		else
		{
			existingJourney = 1;
			// A recorded end odometer means the journey is complete, so relativeLayout1b is hidden
			// and setFocus makes the fields read-only.
			if(!journey.getEndOdometer().toString().isEmpty())
			{
				relativeLayout1b.setVisibility(View.GONE);
			}

			setFocus();
			setFieldDate();
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Saving runs only after validation passes; the home arrow just closes the screen without
		// saving.
		if (item.getItemId() == R.id.action_save) {
			if (isDataAvailable()) {
				saveDate();
			}
		}else if(item.getItemId() == android.R.id.home){
			finish();
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();

		// Creating the blank Journey here, with start odometer "0", gives saveDate and
		// updateJourney an object to fill for a new entry.
		if(journey == null)
		{
			menuInflater.inflate(R.menu.save_item,menu);
			journey = new Journey();
			journey.setStartOdometer("0");
		}
		else
		{
			// Completed journeys (non-empty end odometer) get a bar without the save action, so
			// they cannot be saved again from the menu.
			if(journey.getEndOdometer().toString().isEmpty())
			{
				menuInflater.inflate(R.menu.save_item,menu);
			}else{
				menuInflater.inflate(R.menu.plain_action_bar, menu);
			}
		}

		return super.onCreateOptionsMenu(menu);

	}

	@Override
	public void onClick(View v) {
		if(v == btnBack)
		{
			finish();
		}
		else if(v == btnSave)
		{
			// The button's label chooses between saving and returning to the Dashboard, which the
			// flags bring to the front of its task.
			if(btnSave.getText().toString().equals("Save"))
			{
				if(isDataAvailable())
				{
					saveDate();
				}
			}
			else
			{
				Intent intent = new Intent(AddNewJourney.this, Dashboard.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
		}
		else if(v == edtStartDate)
		{
			new DateTimePickerPopUp(this).showPopUp(edtStartDate);
		}
		else if(v == edtEndDate)
		{
			new DateTimePickerPopUp(this).showPopUp(edtEndDate);
		}
		else  if(v == btnStartGPSJourney)
		{
			updateJourney();
		}
	}

	/**
	 * Builds a client with the location services API; the positions used by updateJourney are read
	 * through locationManager in getLastBestLocation.
	 */
	protected synchronized void buildGoogleApiClient() {
		new GoogleApiClient.Builder(this)
				.addApi(LocationServices.API)
				.build();
	}

	/**
	 * Makes every text field non-focusable once the journey has an end odometer, so a completed
	 * journey can only be viewed.
	 */
	private void setFocus()
	{
		if(!journey.getEndOdometer().isEmpty())
		{
			edtDesc.setFocusable(false);
			edtVehical.setFocusable(false);
			edtStartDate.setFocusable(false);
			edtEndDate.setFocusable(false);
			edtStartOdometer.setFocusable(false);
			edtEndOdometer.setFocusable(false);
			edtStartGPS.setFocusable(false);
			edtEndGPS.setFocusable(false);
			edtTikectNo.setFocusable(false);
		}
	}

	/**
	 * Copies the journey into the form and, when the stored odometers carry the GPS markers,
	 * relabels the odometer rows as GPS status and distance in the unit chosen in settings (0 for
	 * miles, otherwise km).
	 */
	private void setFieldDate()
	{
		edtDesc.setText(journey.getDesc());
		edtVehical.setText(journey.getVehical());
		edtStartDate.setText(journey.getStartDate());
		edtEndDate.setText(journey.getEndDate());
		edtStartOdometer.setText(journey.getStartOdometer());
		edtEndOdometer.setText(journey.getEndOdometer());
		edtStartGPS.setText(journey.getStartGps());
		edtEndGPS.setText(journey.getEndGps());
		edtTikectNo.setText("" + journey.getRequestId());

		// A "Started" start odometer means GPS capture is half done, so the GPS button switches to
		// its end-journey look for the next tap.
		if(edtStartOdometer.getText().toString().contains("Started"))
		{
			txtStartOdometer.setText("GPS Status");
			edtStartOdometer.setText("Started");
			if (settingService.getSetting().getDistanceType() == 0)
			{
				txtEndOdometer.setText("GPS Distance (Miles)");
			}
			else
			{
				txtEndOdometer.setText("GPS Distance (KM)");
			}
			btnStartGPSJourney.setBackground(getResources().getDrawable(R.drawable.end_gps_selector));
		}
		else if(journey.getEndOdometer().contains("Finished"))
		{
			txtStartOdometer.setText("GPS Status");
			edtStartOdometer.setText("Finished");
			if (settingService.getSetting().getDistanceType() == 0)
			{
				txtEndOdometer.setText("GPS Distance (Miles)");
			}
			else
			{
				txtEndOdometer.setText("GPS Distance (KM)");
			}
		}
		else if(!journey.getEndOdometer().isEmpty())
		{
		}
	}

	/**
	 * Copies the form into the journey on a worker thread, stores it in one of three ways and
	 * confirms through messageBox.
	 */
	private void saveDate()
	{
		if (saving) return;

		// Pins the current orientation so a rotation cannot recreate the activity while the worker
		// thread still uses its views and journey; an undefined orientation falls back to reverse
		// landscape.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){

			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){

			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		else
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
		}

		saving = true;
		new Thread(new Runnable() {
			public void run() {

				utils.showLoading();
				journey.setDesc(edtDesc.getText().toString());
				journey.setVehical(edtVehical.getText().toString());
				journey.setStartDate(edtStartDate.getText().toString());
				journey.setEndDate(edtEndDate.getText().toString());
				journey.setStartOdometer(edtStartOdometer.getText().toString());
				journey.setEndOdometer(edtEndOdometer.getText().toString());

				try
				{
					// A blank or non-numeric ticket field makes parseInt throw, which stores
					// request id 0; for example "" gives 0 and " 42 " gives 42 after the trim.
					journey.setRequestId(Integer.parseInt(edtTikectNo.getText().toString().trim()));

				}catch (Exception e)
				{
					journey.setRequestId(0);
				}

				// Demo users are stored locally with flag 0; an existing journey is updated, and a
				// new one is inserted and replaced by the object the service returns.
				if(UserInfo.getinstance().isDemo())
				{
					journey.setFlag(0);

					if(existingJourney == 1)
						journeyService.updateExistingRecordInDB(journey);
					else
						journey = journeyService.addNewRecordInDB(journey);

					messageBox("Journey added successfully in local Database - Demo does not allow upload.");

				}
				else if(utils.haveNetworkConnection(getApplicationContext()) && edtEndOdometer.getText().toString().length()>0 && edtEndDate.getText().toString().length()>0)
				{
					journey.setFlag(0);
					journeyService.sendToServer(journey, existingJourney);
					messageBox("Journey added successfully on server");
				}
				else
				{

					// Flag 1 separates journeys kept locally in the non-demo path from those sent
					// to the server or saved in demo mode.
					journey.setFlag(1);

					if(existingJourney == 1)
					{
						journeyService.updateExistingRecordInDB(journey);
					}
					else
					{
						journey = journeyService.addNewRecordInDB(journey);
					}
					messageBox("Journey added successfully in local Database");
				}

				// The loading indicator is hidden before the flag is cleared, and only then are
				// further saves or GPS taps accepted.
				utils.hideLoading();
				saving = false;

			}

		}).start();
	}
	
	/**
	 * Runs the GPS capture as a state machine read from the journey and form: no coordinates yet
	 * records the start point, a "Started" status records the end point and distance, and
	 * "Finished" or typed odometer readings only show a message.
	 */
	private void updateJourney()
	{
		if (saving) return;

		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){

			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){

			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		else
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
		}

		saving = true;
		new Thread(new Runnable() {
			public void run() {

				utils.showLoading();
				// Start capture runs whenever both coordinates are empty, whatever the odometer
				// fields hold.
				if(journey.getStartGps().toString().length() == 0 && journey.getEndGps().toString().length() == 0)
				{

					// LOCATION_PROVIDERS_ALLOWED lists the enabled providers as text; without
					// "gps" in it the user is sent to the location settings screen.
					provider = Settings.Secure.getString(getContentResolver(),
							Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
					// check if enabled and if not send user to the GPS settings
					if (provider.contains("gps")) {

						try
						{
							mLastLocation = getLastBestLocation();

							if (mLastLocation != null) {
								// Coordinates are stored as latitude, a dash, then longitude; the
								// end branch splits this form apart again.
								journey.setStartGps(String.valueOf(mLastLocation.getLatitude()) + "-" + String.valueOf(mLastLocation.getLongitude()));
								// UI changes go through handler message 1 because this code runs
								// off the main thread.
								Message m = Message.obtain();
								m.what = 1;
								handler.sendMessage(m);
								messageBox("GPS Start Coordinates recorded successfully.");
							}
							else
							{
								messageBox("GPS Start Coordinates not recorded.");
							}
						}catch(Exception error)
						{
							messageBox("GPS Start Coordinates not recorded.");
						}
					}
					else
					{
						messageBox("Please enable GPS setting.");
						startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					}
				}
				else if(edtStartOdometer.getText().toString().contains("Started"))
				{
					// getting GPS status
					provider = Settings.Secure.getString(getContentResolver(),
							Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
					// check if enabled and if not send user to the GPS settings
					if (provider.contains("gps")) {
						try {
							mLastLocation = getLastBestLocation();

							if (mLastLocation != null) {
								journey.setEndGps(String.valueOf(mLastLocation.getLatitude()) + "-" + String.valueOf(mLastLocation.getLongitude()));

								// skip a leading minus sign of a negative latitude
								int index = journey.getStartGps().indexOf("-", 1);
								int end = journey.getStartGps().length();
								Location startLocation = new Location("");
								// With start "51.5--0.12" the index is 4, giving latitude "51.5"
								// and longitude "-0.12"; with "-33.8-151.2" it is 5, giving
								// "-33.8" and "151.2".
								startLocation.setLatitude(Double.valueOf(journey.getStartGps().substring(0, index)));
								startLocation.setLongitude(Double.valueOf(journey.getStartGps().substring(index + 1, end)));

								Location endLocation = new Location("");
								endLocation.setLatitude(mLastLocation.getLatitude());
								endLocation.setLongitude(mLastLocation.getLongitude());


								// This is the road distance from the Directions lookup, not a
								// straight line; a failed lookup yields 0.
								distanceInMeters = getDistanceInfo(startLocation.getLatitude(), startLocation.getLongitude(), endLocation.getLatitude(), endLocation.getLongitude());

								// Distance type 0 scales the figure by the kilometre-to-mile
								// factor, e.g. 12.3 becomes about 7.64 and is formatted as "7.6".
								if (settingService.getSetting().getDistanceType() == 0) {
									distanceInMeters = distanceInMeters * 0.621371192;
								}

								// distance is a field so that handler message 2, run later on the
								// UI thread, can write it into the journey and the form.
								distance = String.format("%.1f", distanceInMeters);

								Message m = Message.obtain();
								m.what = 2;
								handler.sendMessage(m);
								messageBox("GPS End Coordinates recorded successfully.");
							} else {
								messageBox("GPS End Coordinates not recorded.");
							}

						}catch (Exception e)
						{
							messageBox("GPS End Coordinates not recorded.");
						}
					}
					else
					{
						messageBox("Please enable GPS setting.");
						startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					}
				}
				else if(edtStartOdometer.getText().toString().contains("Finished"))
				{
					// Status "Finished" means the end point was already taken, so nothing is
					// recalculated.
					messageBox("Distance Calculated already.");
				}
				else if(edtStartOdometer.getText().toString().length()> 0 || edtEndOdometer.getText().toString().length() >0)
				{
					// When none of these branches matches, the thread ends without a message.
					messageBox("Please clear Odometer readings first to use GPS Calculation.");
				}

				utils.hideLoading();
				saving = false;

			}
		}).start();
	}

	/**
	 * Checks description, vehicle, start date and start odometer in that order and reports only
	 * the first empty one; end date and end odometer are not required, so an unfinished journey
	 * can be saved.
	 */
	private boolean isDataAvailable()
	{
		if(edtDesc.getText().toString().equals("")){
			messageBox("You must enter description.");
			return false;
		}

		if(edtVehical.getText().toString().equals("")){
			messageBox("You must enter vehicle.");
			return false;
		}

		if(edtStartDate.getText().toString().equals("")){
			messageBox("You must enter Start Date.");
			return false;
		}

		if(edtStartOdometer.getText().toString().equals("")){
			messageBox("You must enter Start Odometer or Start GPS.");
			return false;
		}

		return true;
	}

	/**
	 * Can be called from the worker threads because it posts the dialog to the UI thread.
	 */
	public void messageBox(String massage)
	{
		final String message = massage;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog alertDialog = new AlertDialog.Builder(AddNewJourney.this).create();
				alertDialog.setTitle("Journey");
				alertDialog.setMessage(message);
				alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Only save confirmations close the screen; the journey goes back
								// in extra "journey", with type "journey", on the intent that
								// started the activity.
								if(message.startsWith("Journey added successfully"))
								{
									Intent intent = new Intent();
									intent = getIntent();
									intent.putExtra("journey", journey);
									intent.putExtra("type", "journey");

									setResult(RESULT_OK, intent);
									finish();
								}
							}
						});
				alertDialog.show();
			}
		});
	}

	/**
	 * Fetches a URL with GET and returns the body with its line breaks dropped; a non-200 status
	 * or any exception yields an empty string.
	 */
	public String readJSONFeed(String URL) {
		StringBuilder stringBuilder = new StringBuilder();
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(URL);
		try {
			HttpResponse response = httpClient.execute(httpGet);
			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();
			if (statusCode == 200) {
				HttpEntity entity = response.getEntity();
				InputStream inputStream = entity.getContent();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(inputStream));
				String line;
				while ((line = reader.readLine()) != null) {
					stringBuilder.append(line);
				}
				inputStream.close();
			}
		} catch (Exception e) {
		}
		return stringBuilder.toString();
	}

	/**
	 * Written by the GPS worker thread and read by handler message 2; distance holds the formatted
	 * figure shown as the end odometer.
	 */
	private Double distanceInMeters = new Double(0);
	private String distance= "";
	/**
	 * Asks the Directions web service for a route between the two points and returns the first
	 * leg's distance as a number, 0 when the response cannot be parsed as JSON.
	 */
	private double getDistanceInfo(double lat1, double lng1, double lat2, double lng2)
	{
		String jsonURL = "https://maps.googleapis.com/maps/api/directions/json?"; // url
		StringBuilder stringBuilder = new StringBuilder(); // read the string from API
		jsonURL += "origin=" + lat1 + "," + lng1 + "&destination=" + lat2 + "," + lng2 + "&key=YOUR_GOOGLE_MAPS_API_KEY";

		try {

			stringBuilder = new StringBuilder();

			// the platform's connection: the framework's own org.apache.http.conn.ssl classes clash
			// with the bundled HttpClient's, so its https requests fail
			HttpURLConnection connection = (HttpURLConnection) new URL(jsonURL).openConnection();
			connection.setRequestMethod("POST");

			InputStream stream = connection.getInputStream();
			int b;
			// Reads byte by byte and casts each byte to a char, so the body is taken as one
			// character per byte.
			while ((b = stream.read()) != -1) {
				stringBuilder.append((char) b);
			}
		} catch (IOException e) {
		}

		JSONObject jsonObject = new JSONObject();
		Double distance = 0.0;
		try {

			// Extract the distance from the response
			jsonObject = new JSONObject(stringBuilder.toString());
			// The readable distance text is stripped to digits and points, e.g. "12.3 km" becomes
			// 12.3.
			distance = Double.parseDouble(jsonObject
					.getJSONArray("routes").getJSONObject(0)
					.getJSONArray("legs").getJSONObject(0)
					.getJSONObject("distance").getString("text").replaceAll("[^\\.0123456789]","")); // keep only digits and decimal points

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return distance;
	}

	/**
	 * Returns whichever of the last GPS and network fixes is newer. A GPS fix wins only when
	 * strictly newer, so on equal times or with no GPS fix the network fix, possibly null, is
	 * returned. Without the coarse location permission it returns null.
	 */
	private Location getLastBestLocation() {
		Location locationGPS = null;
		Location locationNet = null;

		if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED){
			return null;
		}

		locationGPS = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		locationNet = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

		long GPSLocationTime = 0;
		if (null != locationGPS) { GPSLocationTime = locationGPS.getTime(); }

		long NetLocationTime = 0;

		if (null != locationNet) {
			NetLocationTime = locationNet.getTime();
		}

		if ( 0 < GPSLocationTime - NetLocationTime ) {
			return locationGPS;
		}
		else {
			return locationNet;
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so it applies the worker
	 * threads' UI updates there: message 1 after a start fix, message 2 after an end fix.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
				case 1:
					txtStartOdometer.setText("GPS Status");
					edtStartOdometer.setText("Started");

					Calendar calander = Calendar.getInstance();

					// the form JourneyService parses
					String startDate = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(calander.getTime());
					// Capturing the start point resets the start date to the current time.
					edtStartDate.setText(startDate);

					if(settingService.getSetting().getDistanceType() == 0)
					{
						txtEndOdometer.setText("GPS Distance (Miles)");
					}
					else
					{
						txtEndOdometer.setText("GPS Distance (KM)");
					}
					btnStartGPSJourney.setBackground(getResources().getDrawable(R.drawable.end_gps_selector));
					break;

				case 2:

					// A GPS journey stores start odometer "0" and the computed distance as its end
					// odometer, while the form shows "Finished" as its status.
					journey.setStartOdometer("" + "0");
					journey.setEndOdometer(distance);
					Calendar calander_finished = Calendar.getInstance();

					String startDate_finished = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(calander_finished.getTime());
					edtEndDate.setText(startDate_finished);

					edtStartOdometer.setText("Finished");

					edtEndOdometer.setText("");
					edtEndOdometer.setText(distance);

					// Hiding relativeLayout1b matches what onCreate does for a journey that
					// already has an end odometer.
					relativeLayout1b.setVisibility(View.GONE);

					break;
				default:
					break;
			}
		}
	};

	/**
	 * Fetches a URL through readJSONFeed in the background and shows the text of a top-level
	 * distance object in a dialog; any parse failure is ignored.
	 */
	private class ReadDistanceJSONFeedTask extends
			AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... urls) {
			return readJSONFeed(urls[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			try {

				JSONObject jsonObject = new JSONObject(result);
				String distance = jsonObject.getString("distance");

				JSONObject valuedistance = new JSONObject(distance);

				String jsonDistance = valuedistance.getString("text");
				messageBox(jsonDistance);

			} catch (Exception e) {
			}
		}
	}

}
