/*
 * Records a new action (note) against a fault ticket passed in the launching intent, then stores
 * it locally and, when possible, uploads it. onCreate loads statuses, technicians and charge codes
 * from local services, and two background threads fetch technicians and charge codes from the
 * server when the local lists are empty before filling their spinners. Listeners keep the chosen
 * date, time, duration, charge rate and status in fields. On save, addNewNote copies them into the
 * shared Action and passes it once to updateNotetoServer, whose worker thread saves, uploads and
 * reports the result. The final dialog returns the action to the caller.
 */
package com.obmera.nethelpdesk.activities;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.bugsnag.android.Bugsnag;
import com.bugsnag.android.Callback;
import com.bugsnag.android.MetaData;
import com.bugsnag.android.Report;
import com.obmera.nethelpdesk.R;
import com.obmera.nethelpdesk.model.Action;
import com.obmera.nethelpdesk.model.ChargeCode;
import com.obmera.nethelpdesk.model.FaultTicket;
import com.obmera.nethelpdesk.model.Messages;
import com.obmera.nethelpdesk.model.Status;
import com.obmera.nethelpdesk.model.Technician;
import com.obmera.nethelpdesk.model.TechnicianTimeUse;
import com.obmera.nethelpdesk.model.UserInfo;
import com.obmera.nethelpdesk.services.ActionServices;
import com.obmera.nethelpdesk.services.ChargeCodeService;
import com.obmera.nethelpdesk.services.FaultticketService;
import com.obmera.nethelpdesk.services.SettingService;
import com.obmera.nethelpdesk.services.StatusService;
import com.obmera.nethelpdesk.services.TechnicianService;
import com.obmera.nethelpdesk.services.TechnicianTimeUseService;
import com.obmera.nethelpdesk.util.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Acts as the click listener for the date and time rows and the three checkboxes; spinner choices
 * go through MyOnItemSelectedListener instead.
 */
public class AddNewNote extends AppCompatActivity implements View.OnClickListener {
	
	private Spinner spnrChangeRate, spnrHour, spnrMinutes, spnrStatus,
	 spinnerTechnicianOnAddNewNote;
	private Button btnSave, btnBack;
	private TextView txtTime, txtDate;
	private int systemYear;
	private int systemMonth;
	private int systemDay;
	private int systemHour;
	private int systemMinute;
	private EditText edtNote, edtTimeTaken;
	private RelativeLayout rlDate, rlTime,rlTimeTaken;
	private ScrollView scrollView;
	private CheckBox cbSendEmail, cbClose, cbHideAction;
	private String[] arrayChargeRate,techStringList;
	/**
	 * intHourse and intMinutes hold spinner positions, not values: position 0 is the placeholder,
	 * so position p means p-1 hours or minutes. statusId is an index into ticketStatus, since the
	 * status spinner is filled in that list's order.
	 */
	private int intHourse, intMinutes, statusId, currentStatus;
	private Utils utils = new Utils();
	/**
	 * Position in the charge rate spinner, whose entry 0 is blank; position p maps to
	 * chargeCodeList entry p-1, and 0 means no charge rate chosen.
	 */
	private int actionCode = 0;
	private FaultTicket faultTicket;
	private String strChargeRate;
	private int spnTechPos = 0;
	/**
	 * One placeholder plus the values 00 to 100, so 102 entries.
	 */
	private String[] arrayHours = new String[102];
	/**
	 * One placeholder plus the values 00 to 59, so 61 entries.
	 */
	private String[] arrayMinutes = new String[61];
	/**
	 * Set before the first upload and not cleared in this class, so later save presses update the
	 * Action fields but do not start another upload.
	 */
	private boolean actionSent = false;
	/**
	 * Shared between addNewNote, which fills it on the UI thread, and the worker thread in
	 * updateNotetoServer, which reads and updates it.
	 */
	private Action action = new Action();
	private List<ChargeCode> chargeCodeList = new ArrayList<ChargeCode>();
	private ChargeCodeService chargeservice = new ChargeCodeService();
	private TechnicianService technicianService = new TechnicianService();
	private ActionServices actionServices=new ActionServices(null);
	private FaultticketService faultticketService = new FaultticketService(null);
	private List<Status> ticketStatus;
	private SettingService settingService = new SettingService();
	private List<Technician> techList;
	private TechnicianTimeUseService technicianTimeUseService;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_new_note);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#0f61a1")));

		// Both loader threads below call hideLoading when they finish, and either one can close
		// this dialog.
		showLoading();
		// The ticket must be present under this key, because the rest of the screen reads it
		// without a check.
		faultTicket = (FaultTicket) getIntent().getSerializableExtra("tickectobj");
		technicianTimeUseService = new TechnicianTimeUseService();
		// get status list
		if (settingService.getAssLevel(-5) != 1) {
			ticketStatus = new StatusService().getAllStatuses(false);
		} else {
			ticketStatus = new StatusService().getAllStatuses(true);
		}

		// get tecnician lis
		if (settingService.getStringSettingFromMemory(0).isEmpty()) {
			techList = technicianService.getTechnicianList("select * from technicians");
		} else {
			techList = technicianService.getTechnicianList("select * from technicians where unum=" + faultTicket.getAssignedtoint() + " or usection ='" + settingService.getStringSettingFromMemory(0) + "'");
		}

		// When no technicians are stored locally and a network exists, the list is pulled from the
		// server and the same query runs again. The spinner is then built on the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (techList.size() == 0) {
					if (utils.haveNetworkConnection(getApplicationContext())) {
						technicianService.getAllDataFromServer(true);

						if (settingService.getStringSettingFromMemory(0).isEmpty()) {
							techList = technicianService.getTechnicianList("select * from technicians");
						} else {
							techList = technicianService.getTechnicianList("select * from technicians where unum=" + faultTicket.getAssignedtoint() + " or usection ='" + settingService.getStringSettingFromMemory(0) + "'");
						}
					}
				}

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							// Walks backwards so that removing an entry does not shift the indices
							// still to be visited.
							for (int i = techList.size() - 1; i > -1; i--) {
								if (techList.get(i) == null) {
									techList.remove(i);
								}
							}
							// Sized to the whole list at first; slots left for technicians with a
							// null name are trimmed off the end below.
							techStringList = new String[techList.size()];
							int x = 0;
							for (int i = 0; i < techList.size(); i++) {
								if (techList.get(i).getUname() != null) {
									techStringList[x] = techList.get(i).getUname();
									x++;
								}
							}
							// The array is trimmed to the named entries. For example, 5
							// technicians with 2 null names gives x = 3, so the spinner gets 3
							// names.
							techStringList = Arrays.copyOf(techStringList, x);
							if (techList.size() == 0) {
								messageBox("No technicians found", 1);
							}
							if (techStringList.length > 0) {
								fillSpinner(spinnerTechnicianOnAddNewNote,techStringList);
								int pos = 0;
								for(int i = 0; i<techList.size() ; i++){
									// spnTechPos is a spinner position: only technicians with a
									// name are counted, as only they are in techStringList.
									if(techList.get(i).getUname() == null){
										continue;
									}
									// Selects the technician already assigned to the ticket. If
									// none matches, the spinner stays on its first name and
									// spnTechPos stays 0.
									if(techList.get(i).getUnum() == faultTicket.getAssignedtoint()){
										spnTechPos = pos;
										spinnerTechnicianOnAddNewNote.setSelection(spnTechPos);
										break;
									}
									pos++;
								}

							}
						} catch (final Throwable ex) {
							// Any failure while building the list is reported to Bugsnag under an
							// "AddNewNote" context instead of ending the activity.
							Bugsnag.notify(ex, new Callback() {
								@Override
								public void beforeNotify(Report report) {
									MetaData meta = report.getError().getMetaData();
									meta.addToTab("AddNewNote", "getTechs", "");
									report.getError().setContext("AddNewNote");
								}
							});
						}
						hideLoading();
					}
				});
			}
		}).start();

		// This first read runs on the UI thread. The array size leaves room for a leading blank
		// entry.
		chargeCodeList = chargeservice.getAllchargeCode();

		arrayChargeRate = new String[chargeCodeList.size() + 1];

		// Same pattern as the technician thread, except that the local charge code table is
		// cleared before the server copy is fetched.
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (chargeCodeList.size() == 0) {
					if (utils.haveNetworkConnection(getApplicationContext())) {
						chargeservice.deleteAllFromChargeCode();
						chargeservice.getAllDataFromServer(true);
						chargeCodeList = chargeservice.getAllchargeCode();
					}

				}
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// if no code exist
						try {
							// Rebuilt after the possible fetch. Index 0 is blank, and index i
							// holds code i-1's value, so 3 codes give four entries: a blank
							// followed by their three values.
							arrayChargeRate = new String[chargeCodeList.size() + 1];
							for (int i = 0; i < chargeCodeList.size() + 1; i++) {
								if (i == 0) {
									arrayChargeRate[i] = "";
								} else {
									arrayChargeRate[i] = chargeCodeList.get(i - 1).getFvalue();
								}

							}
							if (chargeCodeList.size() == 0) {
								messageBox("No charge rates found", 1);
							}
							fillSpinner(spnrChangeRate, arrayChargeRate);
							// Preselects the first real charge code. Through the listener this
							// sets actionCode to 1, so the charge rate check on save passes by
							// default.
							if (spnrChangeRate.getCount() > 1) {
								spnrChangeRate.setSelection(1);
							}
						} catch (Exception e) {
							e.getMessage();
						}
						hideLoading();
					}
				});
			}
		}).start();

		// i maps to the text of i-1, with a leading zero below 10: i=1 gives "00", i=11 gives "10"
		// and i=101 gives "100".
		arrayHours[0] = "Hours";
		for (int i = 1; i < 102; i++) {
			if (i < 11) {
				arrayHours[i] = "0" + (i - 1);
			} else {
				arrayHours[i] = "" + (i - 1);
			}

		}
		arrayMinutes[0] = "Minutes";
		for (int i = 1; i < 61; i++) {
			if (i < 11) {
				arrayMinutes[i] = "0" + (i - 1);
			} else {
				arrayMinutes[i] = "" + (i - 1);
			}
		}

		scrollView = (ScrollView) findViewById(R.id.scrollView1);
		rlDate = (RelativeLayout) findViewById(R.id.RLDateOnAddNewNote);
		rlTime = (RelativeLayout) findViewById(R.id.RLTimeOnAddNewNote);
		rlTimeTaken= (RelativeLayout) findViewById(R.id.rlTimeTackenOnAddNote);
		txtDate = (TextView) findViewById(R.id.txtDateOnAddNewNote);
		txtTime = (TextView) findViewById(R.id.txtTimeOnAddNewNote);
		edtNote = (EditText) findViewById(R.id.edtNoteOnAddNewNote);
		edtTimeTaken = (EditText) findViewById(R.id.edtTimeTakenOnAddNote);
		cbSendEmail = (CheckBox) findViewById(R.id.checkBoxSendEmailOnAddNewNote);
		cbClose = (CheckBox) findViewById(R.id.checkBoxCloseOnAddNewNote);
		cbHideAction = (CheckBox) findViewById(R.id.checkHideAction);
		spnrChangeRate = (Spinner) findViewById(R.id.spinnerChargerateOnAddNewNote);
		spnrHour = (Spinner) findViewById(R.id.spinnerForHoursOnAddNote);
		spnrMinutes = (Spinner) findViewById(R.id.spinnerMinutesOnAddNote);
		spnrStatus = (Spinner) findViewById(R.id.spinnerStatusOnAddNewNote);
		spinnerTechnicianOnAddNewNote = (Spinner) findViewById(R.id.spinnerTechnicianOnAddNewNote);

		// get system date/time
		Calendar mCalendar = Calendar.getInstance();
		// Calendar months start at 0, so one is added for display; onCreateDialog subtracts it
		// again for the picker.
		systemYear = mCalendar.get(Calendar.YEAR);
		systemMonth = mCalendar.get(Calendar.MONTH) + 1;
		systemDay = mCalendar.get(Calendar.DAY_OF_MONTH);
		systemHour = mCalendar.get(Calendar.HOUR_OF_DAY);
		systemMinute = mCalendar.get(Calendar.MINUTE);

		// display the current date
		updateDate(setdateFomate(systemYear, systemMonth, systemDay));
		updateTime(setTimeFomate(systemHour, systemMinute));

		// event for setdate and settime button
		rlDate.setOnClickListener(this);
		rlTime.setOnClickListener(this);
		cbHideAction.setOnClickListener(this);
		// event for checboxs
		cbSendEmail.setOnClickListener(this);
		cbClose.setOnClickListener(this);
		// A license containing "KNTC", in any case, starts with send email ticked.
		if (settingService.getLicense().toUpperCase().contains("KNTC")) {
			cbSendEmail.setChecked(true);
		}
		
		// set values in spinner for hours and minutes
		fillSpinner(spnrHour, arrayHours);
		fillSpinner(spnrMinutes, arrayMinutes);
		// Position 1 is "00", which is not the placeholder, so a duration of 0 h 0 min passes the
		// "Select time taken" check.
		spnrHour.setSelection(1);
		spnrMinutes.setSelection(1);

		// fill status spinner
		fillSpinner(spnrStatus, statusesString());
		
		// set current ticket status
		for (int i = 0; i < spnrStatus.getCount(); i++) {
			if (faultTicket.getTstatusdesc().equalsIgnoreCase(
					spnrStatus.getItemAtPosition(i).toString())) {
				spnrStatus.setSelection(i);
			}
		}
		
		// One listener class serves all four spinners and tells them apart by the parent view.
		spnrChangeRate.setOnItemSelectedListener(new MyOnItemSelectedListener());
		spnrHour.setOnItemSelectedListener(new MyOnItemSelectedListener());
		spnrMinutes.setOnItemSelectedListener(new MyOnItemSelectedListener());
		spnrStatus.setOnItemSelectedListener(new MyOnItemSelectedListener());
		
		// set close button
		if (settingService.getAssLevel(-5) != 1) {
			cbClose.setVisibility(View.GONE);
		} else {
			cbClose.setVisibility(View.VISIBLE);
		}

		// Either time-taken extra replaces the hour and minute spinners with a text field holding
		// the given value. addNewNote reads the duration from that field whenever either extra is
		// present.
		if(getIntent().getStringExtra("timetaken")!=null){
			edtTimeTaken.setText(getIntent().getStringExtra("timetaken"));
			spnrHour.setVisibility(View.GONE);
			spnrMinutes.setVisibility(View.GONE);
			rlTimeTaken.setVisibility(View.VISIBLE);

		}else if(getIntent().getStringExtra("timetakennotuserexist")!=null){
			edtTimeTaken.setText(getIntent().getStringExtra("timetakennotuserexist"));
			spnrHour.setVisibility(View.GONE);
			spnrMinutes.setVisibility(View.GONE);
			rlTimeTaken.setVisibility(View.VISIBLE);

		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.save_item_action, menu);

		// The title and bar colour are set again here, after the menu is inflated.
		getSupportActionBar().setTitle("New Action");
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#0f61a1")));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		if (item.getItemId() == R.id.action_save_action) {
			// Event for submit button
			if (intHourse != 0 && intMinutes != 0) {
				if (actionCode == 0 && chargeCodeList.size() > 0) {
					messageBox("Select charge rate", 1);
					return super.onOptionsItemSelected(item);
				}
				addNewNote();
			} else {
				messageBox("Select time taken", 1);
				return super.onOptionsItemSelected(item);
			}
		}else if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Same checks as the save menu item for a save button, plus date and time dialogs and checkbox
	 * rules.
	 */
	@Override
	public void onClick(View v) {
		// Event for submit button
		if (v == btnBack)
			finish();

		else if (v == btnSave) {
			if (intHourse != 0 && intMinutes != 0) {
				if (actionCode == 0 && chargeCodeList.size() > 0) {
					messageBox("Select charge rate", 1);
					return;
				}
				addNewNote();
			} else {
				messageBox("Select time taken", 1);
				return;
			}
		}

		// Event for Date and Time button
		else if (v == rlDate)
			showDialog(0);

		else if (v == rlTime)
			showDialog(1);

		// Event for next checkbox
		else if (v == cbHideAction) {
			// Hide action and send email cannot both be ticked; ticking either one clears the
			// other.
			if (cbHideAction.isChecked())
				cbSendEmail.setChecked(false);
		}

		else if (v == cbSendEmail) {
			if (cbSendEmail.isChecked())
				cbHideAction.setChecked(false);
		}

		// Event for first checkbox
		else if (v == cbClose) {
			// Ticking close moves the status spinner to "Closed", whose listener then keeps the
			// box ticked. Unticking leaves the status unchanged.
			if (settingService.getAssLevel(-5) == 1 && cbClose.isChecked()) {
				for (int i = 0; i < spnrStatus.getAdapter().getCount(); i++) {
					if (spnrStatus.getItemAtPosition(i).toString().equalsIgnoreCase("Closed")) {
						spnrStatus.setSelection(i);
						break;
					}
				}
			}
		}
	}

	private void addNewNote() {
		
		// Locks the current orientation so that a rotation does not recreate the activity while
		// the upload thread is still using this instance.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		if (cbSendEmail.isChecked()) {
			action.setEmailStatus(1);
		} else {
			action.setEmailStatus(0);
		}

		// The close flag is taken from the box only for getAssLevel(-5) == 1; otherwise the ticket
		// is never marked for closing.
		if (settingService.getAssLevel(-5) == 1) {
			if (cbClose.isChecked()) {
				action.setTicketStatus(1);
			} else {
				action.setTicketStatus(0);
			}
		} else {
			action.setTicketStatus(0);
		}

		if (cbHideAction.isChecked()) {
			action.setActionhide(1);
		} else {
			action.setActionhide(0);
		}
		// Values captured before and after the technician lookup are sent in the report below when
		// the action ends up unassigned.
		final Integer actionBefore = action.getAssignto();
		final String techBox =  spinnerTechnicianOnAddNewNote.getSelectedItem() == null ? "" : spinnerTechnicianOnAddNewNote.getSelectedItem().toString();
		// Finds the selected name's first match in techList. With no match, assignto keeps
		// whatever the Action already held.
		for(int i =0 ; i < techList.size(); i++){
			if(techBox.equals(techList.get(i).getUname())){
				action.setAssignto(techList.get(i).getUnum());
				break;
			}
		}
		final Integer actionAfter = action.getAssignto();
		// Assignment 1 is the value that updateNotetoServer reports as "assigned to unassigned".
		if(actionAfter == 1){
			// deliberately throws so the unassigned case gets reported to Bugsnag
			try{
				Integer.valueOf("ActionUnassigned");
			}catch (final Throwable ex) {
				Bugsnag.notify(ex, new Callback() {
					@Override
					public void beforeNotify(Report report) {
						MetaData meta = report.getError().getMetaData();
						meta.addToTab("addNewNote3", "agent", techBox);
						meta.addToTab("addNewNote3", "before", actionBefore);
						meta.addToTab("addNewNote3", "after", actionAfter);
					}
				});
			}
		}
		// assign chargerate code
		if (actionCode > 0) {
			// actionCode is a spinner position, so position 2 selects chargeCodeList entry 1.
			action.setActioncode(chargeCodeList.get(actionCode - 1).getFcode());
		}

		// A fault id of -1 is stored as 0 on the action; tempfaultid below keeps the ticket's own
		// id.
		if (faultTicket.getFaultid() == -1) {
			action.setFaultid(0);
		} else {
			action.setFaultid(faultTicket.getFaultid());
		}

		action.setTempfaultid(faultTicket.getId());
		// Joins the trimmed date and time texts into dd/MM/yyyy HH:mm:ss. This also drops the
		// trailing space that updateTime adds.
		action.setTimetaken(txtDate.getText().toString().trim() + " "+ txtTime.getText().toString().trim());
		if(!faultTicket.getftimezonename().isEmpty()){
			try{

					action.getTimetaken();
				
					// The first parse reads the text in the device's default zone. Formatting the
					// same instant with the ticket's zone rewrites the wall-clock time in that
					// zone. An ID that TimeZone does not know falls back to GMT. If the text does
					// not parse, the unconverted value is kept.
					DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
					Date valuedate = dateFormat.parse(action.getTimetaken());
					String currentdate = dateFormat.format(valuedate);
					String serverTimeZone =  faultTicket.getftimezonename();
					TimeZone tz = TimeZone.getTimeZone(serverTimeZone);
					Date localepts = dateFormat.parse(currentdate);
					dateFormat.setTimeZone(tz);
					String convertedDate2 = dateFormat.format(localepts);
					action.setTimetaken(convertedDate2);
			

			}catch(Exception ex){

				System.out.println("Exception ======== " + ex);

			}
		}
		// Duration in hours, later passed to the server and to the time use record.
		double unknown;
		// With either time-taken extra, the time taken field (filled from it in onCreate) is read.
		// Text that does not parse as a number counts as 0 hours.
		if(getIntent().getStringExtra("timetakennotuserexist")!=null || getIntent().getStringExtra("timetaken")!=null){
			try {
				// Accepts a comma as the decimal mark, so "1,5" becomes 1.5.
				unknown = Double.parseDouble(edtTimeTaken.getText().toString().trim().replace(',', '.'));
			} catch (Exception e) {
				unknown = 0;
			}
			action.setUnknown(unknown);
		}else{
			// Positions are shifted down by one past the placeholder. Hour position 3 and minute
			// position 31 give 2 + 30/60 = 2.5. Converting to text and parsing it back returns the
			// same double.
			unknown = intHourse-1 + ((intMinutes-1) / 60d);
			String str = "";
			str = "" + unknown;
			try {
				unknown = Double.parseDouble(str);
			} catch (Exception e) {
				unknown = 0;
			}
			action.setUnknown(unknown);
		}
		// -1 and flag 1 stand until a successful upload replaces them with the server's id and
		// flag 0.
		action.setActionnumber(-1);
		action.setNote(edtNote.getText().toString().trim());
		action.setWho(UserInfo.getinstance().getUserName());
		action.setFlag(1);

		if (action.getFaultid() == -1)
			action.setFaultid(0);

		// statusId is a spinner position and equals the index in ticketStatus, because
		// statusesString keeps that order.
		action.setActionStatus(ticketStatus.get(statusId).getStatusId());

		if (!actionSent) {
			actionSent = true;
			updateNotetoServer(action);
		}
	}
	
	private void updateNotetoServer(final Action action) {
		
		// Same orientation lock as in addNewNote, with reverse landscape when the configuration
		// reports neither landscape nor portrait.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
		}

		showLoading();
		new Thread() {
			public void run() {

				// The in-memory ticket takes the new assignee and status text before it is written
				// to the local store in every branch below.
				faultTicket.setAssignedtoint(action.getAssignto());
				faultTicket.setTstatusdesc(ticketStatus.get(statusId).getStatus());
				settingService.UpdateTime("LastNoteAddTime");
				// A time use entry is built from the action's converted time, the charge rate text
				// and the duration. It is saved locally or sent, depending on the branch.
				TechnicianTimeUse timeUse = new TechnicianTimeUse();
				timeUse.setDate(action.getTimetaken());
				timeUse.setDesc(strChargeRate);
				try {
					// The double is passed through its string form to get a float; any failure
					// records 0 hours.
					timeUse.setDurationInHour( Float.parseFloat("" + action.getUnknown()));
				} catch (Exception e) {
					timeUse.setDurationInHour(0);
				}
				timeUse.setType(0);

				if(!faultTicket.getftimezonename().isEmpty()){

				}


				// add to local DB first
				if (UserInfo.getinstance().isDemo()) {
					if (action.getTicketStatus() == 1) {
						faultTicket.setTstatusdesc("Closed");
					}
					faultticketService.updateFaultticketByid(faultTicket);

					actionServices.addNewRecordInDB(action);
					timeUse.setFlag(0);
					technicianTimeUseService.addNewRecordInDB(timeUse);
					// go offline
					messageBoxOnAdd(
							"Request and note updated successfully in the local db - Demo does not allow upload.",
									action);
				} else {
					if (haveNetworkConnection()) {
						// A ticket with flag 1 is passed to updateToAction before the action
						// upload.
						if (faultTicket.getFlag() == 1) {
							faultticketService.updateToAction(faultTicket);
						}

						// Only a ticket that already has a server id (above 0) has its action
						// uploaded.
						if (faultTicket.getFaultid() > 0) {
							action.setFaultid(faultTicket.getFaultid());
							Messages msg = actionServices
									.updateRuntime(action,faultTicket.getftimezonename());
							boolean uploaded = false;
							// The upload counts only when the reply reports success and carries an
							// id above 0. That id becomes the action number.
							if (msg.isStatus()) {
								if (msg.getId() > 0) {
									uploaded = true;
									action.setFlag(0);
									action.setActionnumber((int) msg.getId());
								}
							}

							if (action.getTicketStatus() == 1) {
								faultTicket.setTstatusdesc("Closed");
							}
							hideLoading();
							faultticketService.updateFaultticketByid(faultTicket);

							actionServices.addNewRecordInDB(action);
							timeUse.setFlag(0);
							technicianTimeUseService.sendToServer(timeUse);
							// The message depends on the result: local-only when the upload
							// failed, otherwise a note on whether the assignee is 1, 0 or a real
							// technician.
							if (!uploaded) {
								messageBoxOnAdd(
										"Request and note updated successfully in the local db",
										action);
							} else if(action.getAssignto() == 1) {
								messageBoxOnAdd(
										"Request and note uploaded successfully to server - assigned to unassigned",
										action);
							}else if (action.getAssignto() == 0) {
								messageBoxOnAdd(
										"Request and note uploaded successfully to server - assigned to no one",
										action);
							}else{
								messageBoxOnAdd(
										"Request and note uploaded successfully to server",
										action);
							}

						} else {
							if (action.getTicketStatus() == 1) {
								faultTicket.setTstatusdesc("Closed");
							}
							faultticketService.updateFaultticketByid(faultTicket);

							actionServices.addNewRecordInDB(action);
							timeUse.setFlag(1);
							technicianTimeUseService.addNewRecordInDB(timeUse);
							messageBoxOnAdd(
									"Request and note updated successfully in the local db",
											action);
						}
					} else {
						if (action.getTicketStatus() == 1) {
							faultTicket.setTstatusdesc("Closed");
						}
						faultticketService.updateFaultticketByid(faultTicket);
						actionServices.addNewRecordInDB(action);
						// Flag 1 marks the time use for a later upload; the path that sends it sets 0.
						timeUse.setFlag(1);
						technicianTimeUseService.addNewRecordInDB(timeUse);
						// go offline
						messageBoxOnAdd(
								"Request and note updated successfully in the local db",
										action);

					}
				}
			}
		}.start();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog ids: 0 is the date picker and 1 is the time picker. The month is turned back to
		// 0-based, and false asks for a 12-hour time picker.
		switch (id) {
		case 0:
			return new DatePickerDialog(this, R.style.DialogTheme, mDateSetListener, systemYear, systemMonth - 1, systemDay);
		case 1:
			return new TimePickerDialog(this, R.style.DialogTheme, mTimeSetListener, systemHour, systemMinute, false);
		}
		return null;
	}

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		// Stores the picked date back into the shared fields, which the date dialog also reads,
		// and redraws the date text.
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			systemYear = year;
			systemMonth = monthOfYear + 1;
			systemDay = dayOfMonth;
			updateDate(setdateFomate(systemYear, systemMonth, systemDay));
		}
	};

	/**
	 * Shows only hour, minute and ":00 " (parts 0 to 2). The AM/PM part is left out, so the text
	 * stays parseable as HH:mm:ss.
	 */
	private void updateTime(String hour[]) {
		txtTime.setText(hour[0] + ":" + hour[1] + hour[2]);
	}

	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			systemHour = hourOfDay;
			systemMinute = minute;
			updateTime(setTimeFomate(hourOfDay, minute));
		}
	};

	/**
	 * Pads hour and minute to two digits. For example, 9 and 5 give "09", "05", ":00 " and "AM".
	 * Part 3 is "PM" only for hours above 12.
	 */
	public String[] setTimeFomate(int hourOfDay, int minute) {
		String hour[] = new String[4];
		if (hourOfDay < 10) {
			hour[0] = "0" + hourOfDay;
		} else {
			hour[0] = "" + hourOfDay;
		}
		if (minute < 10) {
			hour[1] = "0" + minute;
		} else {
			hour[1] = "" + minute;
		}
		hour[2] = ":00 ";
		if (hourOfDay > 12) {
			hour[3] = "PM";
		} else {
			hour[3] = "AM";
		}
		return hour;
	}

	private void updateDate(String date[]) {
		// Format date
		txtDate.setText(new StringBuilder().append(date[0]).append("/").append(date[1]).append("/").append(date[2]));
	}

	/**
	 * Returns day, month and year in display order, padded to two digits. Month 3 and day 7 render
	 * as "07/03/" followed by the year. Slot 3 stays null.
	 */
	public String[] setdateFomate(int year, int month, int day) {
		String date[] = new String[4];
		date[2] = "" + year;
		if (month < 10) {
			date[1] = "0" + month;
		} else {
			date[1] = "" + month;
		}
		if (day < 10) {
			date[0] = "0" + day;
		} else {
			date[0] = "" + day;
		}
		return date;
	}

	/**
	 * The comment's labels aside, option 0 returns RESULT_OK and closes the screen; any other
	 * option only dismisses the dialog. Every call here passes 1.
	 */
	public void messageBox(final String massage, final int option) { // 0 ok - 1 cancel
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(AddNewNote.this);
				builder.setTitle("Add Note");
				builder.setMessage(massage);
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if (option == 0) {
							Intent intent = getIntent();
							setResult(RESULT_OK, intent);
							finish();
						}
					}
				});
				builder.show();
			}
		});
	}

	/**
	 * Posted to the UI thread because updateNotetoServer calls it from its worker. Pressing OK
	 * puts the action in the "action" extra and closes with RESULT_OK.
	 */
	public void messageBoxOnAdd(final String massage, final Action action) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(AddNewNote.this);
				builder.setTitle("Add Note");
				builder.setMessage(massage);
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Intent intent = getIntent();
						intent.putExtra("action", action);
						setResult(RESULT_OK, intent);
						finish();
					}
				});
				builder.show();
			}
		});
	}

	@SuppressWarnings("unchecked")
	public void fillSpinner(Spinner spinn, String[] array) {
		// Builds a new adapter each time, so calling this again replaces the spinner's items.
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.custom_spinner, array);
		dataAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
		spinn.setAdapter(dataAdapter);
	}

	public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			// Spinner item selection Listener
			if (parent == spnrChangeRate) {
				// Position 0 gives an empty charge rate text and actionCode 0, which the save
				// check treats as not chosen.
				strChargeRate = parent.getItemAtPosition(pos).toString();
				actionCode = pos;
			} else if (parent == spnrHour) {
				intHourse = pos;
			} else if (parent == spnrMinutes) {
				intMinutes = pos;
			} else if (parent == spnrStatus) {
				statusId = pos;
				// Picking "Closed" ticks the Close box and picking any other status clears it. A
				// programmatic setChecked does not fire its click listener, so the two handlers do
				// not call each other.
				if (spnrStatus.getSelectedItem().toString().equalsIgnoreCase("Closed") && settingService.getAssLevel(-5) == 1) {
					cbClose.setChecked(true);
				} else if (settingService.getAssLevel(-5) == 1) {
					cbClose.setChecked(false);
				}
			}
		}

		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}

	private boolean haveNetworkConnection() {
		boolean haveConnectedWifi = false;
		boolean haveConnectedMobile = false;

		// Goes over every network reported by the ConnectivityManager and returns true when any
		// WIFI or MOBILE one is connected.
		ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] netInfo = cm.getAllNetworkInfo();
		for (NetworkInfo ni : netInfo) {
			if (ni.getTypeName().equalsIgnoreCase("WIFI"))
				if (ni.isConnected())
					haveConnectedWifi = true;
			if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
				if (ni.isConnected())
					haveConnectedMobile = true;
		}
		return haveConnectedWifi || haveConnectedMobile;
	}

	/**
	 * One shared dialog reference. Each showLoading replaces it, so hideLoading cancels only the
	 * most recently created dialog.
	 */
	ProgressDialog progressDialog = null;

	public void showLoading() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Shown first and then made non-cancelable, so back cannot dismiss it while
				// loading. The isShowing check shows it again if the first show did not take.
				progressDialog = new ProgressDialog(AddNewNote.this, R.style.NewDialog);
				progressDialog.setMessage("Loading");
				progressDialog.setIndeterminate(true);
				progressDialog.setCancelable(true);
				progressDialog.show();
				progressDialog.setCancelable(false);
				if (!AddNewNote.this.progressDialog.isShowing()) {
					AddNewNote.this.progressDialog.show();
				}
			}
		});
	}

	public void hideLoading() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Relies on showLoading's runnable having been posted earlier on the same UI
				// thread, because progressDialog starts as null.
				if (progressDialog.isShowing()) {
					try {
						progressDialog.cancel();
					} catch (Exception e) {
					}

				}
			}
		});
	}
	
	private String[] statusesString(){
		// Keeps ticketStatus order, so a status spinner position is also an index into
		// ticketStatus.
		String[] statusList = new String[ticketStatus.size()];
		for(int i = 0 ; i < ticketStatus.size(); i++){
			statusList[i] = ticketStatus.get(i).getStatus();
		}
		
		return statusList;
	}
}
