/*
 * Shows the stored sync and device settings in a form and writes the user's choices back through
 * SettingService. onCreateView finds the widgets, checks every sync box by default and reads one
 * Setting snapshot. It then attaches the listeners and fills the two spinners, and setValues
 * unchecks the boxes whose stored flag is 0 and applies the license override. The seek bar and
 * stock spinner listeners keep newPhotoProgress and sllocationusing current, and both save paths
 * read them. Saving runs from onClick for btnSave, or from saveSettings when onActivityResult gets
 * request and result code 1.
 */
package com.obmera.nethelpdesk.activities;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.TextView;

import com.obmera.nethelpdesk.R;
import com.obmera.nethelpdesk.model.Setting;
import com.obmera.nethelpdesk.services.SettingService;
import com.obmera.nethelpdesk.services.StockService;

public class SettingsFragment extends Fragment implements OnClickListener {
	/**
	 * Snapshot read once in onCreateView; setValues and the stock-location lookup both read from
	 * it, so it must be loaded before either runs.
	 */
	private Setting setting = null;
	private EditText edtRefreshTime = null, edtUpdateTime = null, edtPositionSentTime = null, edtTicketAddedTime = null, edtNoteAddedTime = null;
	private CheckBox cbTickets = null, cbAssets = null, cbActions = null, cbClients = null, cbKB = null, cbSites = null,
			cbUsers = null, cbItems = null, cbMyTickets, cbTrackStock, cbAppointments, cbTicketItems, checkuseWSforAssetSearch;
	private CheckBox cbUnassignedTickets, cbAllData, cbMyData;
	private SeekBar sbPhoto;
	private TextView photoPerc;
	private SettingService settingService;
	private StockService stockService = new StockService();

	private Spinner defaultStockSpnr, spDistanceType;
	private String[] arraysllocation, arrayStockLocation;
	private String[] distanceTypes;
	/**
	 * Id of the stock location picked in defaultStockSpnr, set by MyOnItemSelectedListener; stays
	 * 0 until a selection is reported, for example when no stock location exists.
	 */
	private int sllocationusing = 0;
	private String sllocationusingdesc;
	/**
	 * Shared by setValues, the seek bar listener and both save paths; any value below 1 is stored
	 * as 1.
	 */
	private int newPhotoProgress;

	/**
	 * Raw flags copied from the Setting in setValues; 0 means off and any other value leaves the
	 * matching box checked.
	 */
	private int allData, assetSiteData, assets, users, items, tickets, actions, clients, kb, sites, appointments, ticketitems,
			mytickets, unassignedtickets, trackstock, useWSForAssetSearch;
	private Button btnBack, btnSave;

	View inflatedView = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		inflatedView = inflater.inflate(R.layout.setting, container, false);

		@SuppressWarnings("unused")
		NavDrawer activity = (NavDrawer) getActivity();
		settingService = new SettingService();
		checkuseWSforAssetSearch = (CheckBox) inflatedView.findViewById(R.id.checkuseWSforAssetSearch);
		photoPerc = (TextView) inflatedView.findViewById(R.id.photoPerc);

		edtRefreshTime = (EditText) inflatedView.findViewById(R.id.edtrefreshTimeOnSetting);
		edtUpdateTime = (EditText) inflatedView.findViewById(R.id.edtupdateTimeOnSetting);
		edtPositionSentTime = (EditText) inflatedView.findViewById(R.id.edtGPSPositionTimeOnSetting);
		edtTicketAddedTime = (EditText) inflatedView.findViewById(R.id.edtTicketAddedTimeOnSetting);
		edtNoteAddedTime = (EditText) inflatedView.findViewById(R.id.edtNoteAddedTimeOnSetting);

		cbTickets = (CheckBox) inflatedView.findViewById(R.id.checkBoxTickets);
		cbAssets = (CheckBox) inflatedView.findViewById(R.id.checkBoxAssets);
		cbActions = (CheckBox) inflatedView.findViewById(R.id.checkBoxActions);
		cbClients = (CheckBox) inflatedView.findViewById(R.id.checkBoxClients);
		cbKB = (CheckBox) inflatedView.findViewById(R.id.checkBoxKB);
		cbSites = (CheckBox) inflatedView.findViewById(R.id.checkBoxSites);
		cbUsers = (CheckBox) inflatedView.findViewById(R.id.checkBoxUsers);
		cbItems = (CheckBox) inflatedView.findViewById(R.id.checkBoxItems);
		sbPhoto = (SeekBar) inflatedView.findViewById(R.id.photoSeekBar);
		cbMyTickets = (CheckBox) inflatedView.findViewById(R.id.checkBoxMyTickets);
		cbTicketItems = (CheckBox) inflatedView.findViewById(R.id.checkBoxTicketItem);
		cbTrackStock = (CheckBox) inflatedView.findViewById(R.id.checkBoxTrackStock);

		cbUnassignedTickets = (CheckBox) inflatedView.findViewById(R.id.checkBoxUnassignedTickets);

		cbAppointments = (CheckBox) inflatedView.findViewById(R.id.checkBoxAppointment);

		cbAllData = (CheckBox) inflatedView.findViewById(R.id.checkBoxAllData);
		cbMyData = (CheckBox) inflatedView.findViewById(R.id.checkBoxMyData);

		defaultStockSpnr = (Spinner) inflatedView.findViewById(R.id.StockLocationSpinner);
		spDistanceType = (Spinner) inflatedView.findViewById(R.id.spDistanceType);

		// Every sync box starts checked and setValues only ever unchecks, so a stored value of 2
		// behaves like 1. cbAllData and cbMyData are not set here; setValues checks exactly one of
		// them.
		cbTickets.setChecked(true);
		cbAppointments.setChecked(true);
		checkuseWSforAssetSearch.setChecked(true);
		cbAssets.setChecked(true);
		cbActions.setChecked(true);
		cbClients.setChecked(true);
		cbKB.setChecked(true);
		cbSites.setChecked(true);
		cbUsers.setChecked(true);
		cbItems.setChecked(true);
		cbMyTickets.setChecked(true);
		cbUnassignedTickets.setChecked(true);
		cbTrackStock.setChecked(true);
		cbTicketItems.setChecked(true);

		setting = settingService.getSetting();

		// setChecked does not fire these click listeners, so the mutual-exclusion rules below are
		// not applied while stored values are loaded.
		addListenerOnChk();
		defaultStockSpnr.setOnItemSelectedListener(new MyOnItemSelectedListener());

		// The stock spinner is filled only when a stock location exists; otherwise it stays empty
		// and sllocationusing keeps 0. The loop copies the entries into a second array of the same
		// length.
		if (stockService.isAnyExist()) {
			arraysllocation = new StockService().getStockLocationsStringArray();
			arrayStockLocation = new String[arraysllocation.length];
			for (int i = 0; i < arraysllocation.length; i++) {
				arrayStockLocation[i] = arraysllocation[i];
			}

			fillSpinner(defaultStockSpnr, arrayStockLocation);
		}
		// The selected position, 0 for Miles and 1 for Kilometres, is the value stored under
		// "distancetype" and restored in setValues, so the order must not change.
		distanceTypes = new String[2];
		distanceTypes[0] = "Miles";
		distanceTypes[1] = "Kilometres";
		fillSpinner(spDistanceType, distanceTypes);
		// Runs after both spinners are filled so that setSelection on spDistanceType has items to
		// select.
		setValues();

		if (stockService.isAnyExist()) {
			// Maps the stored location id to its description, then to a spinner position; getIndex
			// gives 0 when the description is not listed.
			sllocationusingdesc = stockService.getDescByID(setting.getRStockLocation());
			defaultStockSpnr.setSelection(getIndex(defaultStockSpnr, sllocationusingdesc));
		}

		sbPhoto.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			int progressChanged = newPhotoProgress;

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				progressChanged = progress;
				newPhotoProgress = progress;
				// A position of 0 is labelled 1% because both save paths store at least 1;
				// dragging to 0 shows "1%" and saves PhotoQPerc as 1.
				if (progress == 0)
					photoPerc.setText("1%");
				else
					photoPerc.setText(progress + "%");
			}
		});

		return inflatedView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed so the framework calls onCreateOptionsMenu for this fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.save_item_settings, menu);
	}

	@Override
	public void onClick(View v) {

		// Matches the clicked view by identity against the button fields; the back branch has no
		// action.
		if (v == btnBack) {

		} else if (v == btnSave) {

			// EBM licences always sync unassigned tickets only
			if (settingService.getLicense().contains("EBM")) {
				settingService.saveSettingsBool(false, "syncMyTickets");
				settingService.saveSettingsBool(true, "syncunassignedtickets");
				settingService.saveSettingsBool(false, "syncalldata");
				settingService.saveSettingsBool(false, "syncTickets");
			} else {
				settingService.saveSettingsBool(cbMyTickets.isChecked(), "syncMyTickets");
				settingService.saveSettingsBool(cbUnassignedTickets.isChecked(), "syncunassignedtickets");
				settingService.saveSettingsBool(cbAllData.isChecked(), "syncalldata");
				settingService.saveSettingsBool(cbTickets.isChecked(), "syncTickets");
			}
			settingService.saveSettingsBool(cbAssets.isChecked(), "syncAssets");
			settingService.saveSettingsBool(cbActions.isChecked(), "syncActions");
			settingService.saveSettingsBool(cbClients.isChecked(), "syncClients");
			settingService.saveSettingsBool(cbKB.isChecked(), "syncKB");
			settingService.saveSettingsBool(cbSites.isChecked(), "syncSites");
			settingService.saveSettingsBool(cbUsers.isChecked(), "syncUsers");
			settingService.saveSettingsBool(cbItems.isChecked(), "syncItems");
			settingService.saveSettingsBool(cbTicketItems.isChecked(), "syncTicketItems");
			settingService.saveSettingsBool(cbAppointments.isChecked(), "syncAppointments");
			settingService.saveSettingsBool(checkuseWSforAssetSearch.isChecked(), "useWSToSearchAssets");
			settingService.saveSettingsBool(cbTrackStock.isChecked(), "RTrackStock");
			// RStockLocation is written only while tracking is on, so unchecking the box leaves
			// the previously stored location in place.
			if (cbTrackStock.isChecked())
				settingService.saveSettingsInt(sllocationusing, "RStockLocation");
			if (newPhotoProgress < 1)
				settingService.saveSettingsInt(1, "PhotoQPerc");
			else
				settingService.saveSettingsInt(newPhotoProgress, "PhotoQPerc");
			// Stores the position index, not the label text.
			settingService.saveSettingsInt(spDistanceType.getSelectedItemPosition(), "distancetype");

		}

	}

	/**
	 * Same keys as the btnSave path, but the ticket-scope flags always come straight from the
	 * checkboxes with no license check. Ends with a confirmation dialog.
	 */
	public void saveSettings() {
		settingService.saveSettingsBool(cbTickets.isChecked(), "syncTickets");
		settingService.saveSettingsBool(cbAssets.isChecked(), "syncAssets");
		settingService.saveSettingsBool(checkuseWSforAssetSearch.isChecked(), "useWSToSearchAssets");
		settingService.saveSettingsBool(cbActions.isChecked(), "syncActions");
		settingService.saveSettingsBool(cbClients.isChecked(), "syncClients");
		settingService.saveSettingsBool(cbKB.isChecked(), "syncKB");
		settingService.saveSettingsBool(cbSites.isChecked(), "syncSites");
		settingService.saveSettingsBool(cbUsers.isChecked(), "syncUsers");
		settingService.saveSettingsBool(cbItems.isChecked(), "syncItems");
		settingService.saveSettingsBool(cbTicketItems.isChecked(), "syncTicketItems");
		settingService.saveSettingsBool(cbMyTickets.isChecked(), "syncMyTickets");
		settingService.saveSettingsBool(cbUnassignedTickets.isChecked(), "syncunassignedtickets");
		settingService.saveSettingsBool(cbTrackStock.isChecked(), "RTrackStock");
		settingService.saveSettingsBool(cbAllData.isChecked(), "syncalldata");
		settingService.saveSettingsBool(cbAppointments.isChecked(), "syncAppointments");
		if (cbTrackStock.isChecked())
			settingService.saveSettingsInt(sllocationusing, "RStockLocation");
		if (newPhotoProgress < 1)
			settingService.saveSettingsInt(1, "PhotoQPerc");
		else
			settingService.saveSettingsInt(newPhotoProgress, "PhotoQPerc");
		settingService.saveSettingsInt(spDistanceType.getSelectedItemPosition(), "distancetype");

		messageBox("Settings saved.");

	}

	/**
	 * The parent check limits this to the stock spinner; the picked description is turned back
	 * into a location id through StockService.
	 */
	public class MyOnItemSelectedListener implements OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
			if (parent == defaultStockSpnr) {
				sllocationusing = stockService.getLocationByDesc(parent.getItemAtPosition(pos).toString());
			}
		}

		@Override
		public void onNothingSelected(AdapterView parent) {

		}
	}

	/**
	 * Clicks on cbTickets, cbMyTickets and cbUnassignedTickets make them exclusive: checking one
	 * unchecks the other two, while unchecking leaves none checked. cbAllData and cbMyData form an
	 * exclusive pair the same way. cbTrackStock shows or hides the stock-location panel.
	 */
	public void addListenerOnChk() {
		cbTrackStock.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Looked up on each click; INVISIBLE hides the panel but keeps its space in the
				// layout.
				RelativeLayout view = (RelativeLayout) inflatedView.findViewById(R.id.RelativeLayoustocklocation);
				if (((CheckBox) v).isChecked()) {
					view.setVisibility(View.VISIBLE);
				} else {
					view.setVisibility(View.INVISIBLE);
				}
			}
		});
		cbMyTickets.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (((CheckBox) v).isChecked()) {
					cbUnassignedTickets.setChecked(false);
					cbTickets.setChecked(false);
				} else
					cbMyTickets.isChecked();
			}
		});

		cbTickets.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (((CheckBox) v).isChecked()) {
					cbUnassignedTickets.setChecked(false);
					cbMyTickets.setChecked(false);
				} else
					cbTickets.isChecked();

			}
		});

		cbUnassignedTickets.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (((CheckBox) v).isChecked()) {
					cbMyTickets.setChecked(false);
					cbTickets.setChecked(false);
				} else
					cbUnassignedTickets.isChecked();
			}
		});

		cbAllData.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (((CheckBox) v).isChecked()) {
					cbMyData.setChecked(false);
				} else
					cbAllData.isChecked();
			}
		});
		cbMyData.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (((CheckBox) v).isChecked()) {
					cbAllData.setChecked(false);
				} else
					cbMyData.isChecked();
			}
		});

	}

	/**
	 * Scans every entry and keeps the last match, so for items [A, B, A] a search for A returns 2;
	 * it returns 0 when nothing matches, which selects the first entry.
	 */
	private int getIndex(Spinner spinner, String myString) {
		int index = 0;

		for (int i = 0; i < spinner.getCount(); i++) {
			if (spinner.getItemAtPosition(i).equals(myString)) {
				index = i;
			}
		}
		return index;
	}

	/**
	 * Uses the app's custom spinner layouts; getActivity() must be non-null, so call this only
	 * while the fragment is attached.
	 */
	public void fillSpinner(Spinner s, String[] a) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.custom_spinner, a);
		adapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
		s.setAdapter(adapter);
	}

	private void setValues() {

		// The five time fields are shown as read-only values from the snapshot and are never saved
		// back.
		edtRefreshTime.setText(setting.getLastRefreshTime());
		edtUpdateTime.setText(setting.getLastUpdateTime());
		edtPositionSentTime.setText(setting.getLastGPSPositionSentTime());
		edtTicketAddedTime.setText(setting.getLastTicketAddTime());
		edtNoteAddedTime.setText(setting.getLastNoteAddTime());

		allData = setting.getAllTicketsData();
		assetSiteData = setting.getSyncAssetSiteData();
		assets = setting.getSyncAssets();
		tickets = setting.getSyncTickets();
		actions = setting.getSyncActions();
		clients = setting.getSyncClients();
		kb = setting.getSyncKB();
		sites = setting.getSyncSites();
		users = setting.getSyncUsers();
		items = setting.getSyncItems();
		useWSForAssetSearch = setting.getuseWSToSearchAssets();

		appointments = setting.getSyncAppointments();
		ticketitems = setting.getSyncTicketItems();
		mytickets = setting.getSyncMyTickets();
		unassignedtickets = setting.getSyncUnassignedTickets();
		trackstock = setting.getRTrackStock();

		if (appointments == 0) {
			cbAppointments.setChecked(false);
		}
		if (useWSForAssetSearch == 0) {
			checkuseWSforAssetSearch.setChecked(false);
		}

		if (assets == 0) {
			cbAssets.setChecked(false);
		}
		if (tickets == 0) {
			cbTickets.setChecked(false);
		}
		if (actions == 0) {
			cbActions.setChecked(false);
		}
		if (clients == 0) {
			cbClients.setChecked(false);
		}
		if (kb == 0) {
			cbKB.setChecked(false);
		}
		if (sites == 0) {
			cbSites.setChecked(false);
		}
		if (users == 0) {
			cbUsers.setChecked(false);
		}
		if (items == 0) {
			cbItems.setChecked(false);
		}
		if (ticketitems == 0) {
			cbTicketItems.setChecked(false);
		}
		if (mytickets == 0) {
			cbMyTickets.setChecked(false);
		}
		// Hides the stock-location panel to match the unchecked box, since the click listener does
		// not run for setChecked.
		if (trackstock == 0) {
			cbTrackStock.setChecked(false);
			RelativeLayout view = (RelativeLayout) inflatedView.findViewById(R.id.RelativeLayoustocklocation);
			if (view != null && view.getVisibility() != View.INVISIBLE) {
				view.setVisibility(View.INVISIBLE);
			}
		}
		if (unassignedtickets == 0) {
			cbUnassignedTickets.setChecked(false);
		}
		// A stored value of 0 selects My data and any other value selects All data, so exactly one
		// of the pair is checked.
		if (allData == 0) {
			cbMyData.setChecked(true);
		} else
			cbAllData.setChecked(true);

		// The seek bar listener is attached only after setValues returns, so the label is set here
		// directly and a stored 0 shows as "0%", not "1%".
		newPhotoProgress = setting.getPhotoQPerc();
		sbPhoto.setProgress(newPhotoProgress);
		photoPerc.setText(newPhotoProgress + "%");

		// The stored index must be 0 or 1 to match the two distance-type entries.
		spDistanceType.setSelection(setting.getDistanceType());

		// Applied last so that it overrides the stored ticket-scope flags, mirroring the forced
		// values the btnSave path writes.
		if (settingService.getLicense().contains("EBM")) {
			cbMyData.setChecked(true);
			cbUnassignedTickets.setChecked(true);
			cbMyTickets.setChecked(false);
			cbAllData.setChecked(false);
			cbTickets.setChecked(false);
		}

	}

	public void messageBox(final String mymessage) {
		// Posted to the UI thread so callers on any thread can show the dialog; getActivity() must
		// still be non-null when the Runnable runs.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
				dialog.setTitle("Settings");
				dialog.setMessage(mymessage);
				// The OK button does nothing beyond the dialog's default dismissal.
				dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				dialog.show();

			}
		});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Only the combination of result code 1 and request code 1 triggers saveSettings; every
		// other pair is passed to the superclass only.
		switch (resultCode) {
		case 1:
			switch (requestCode) {
			case 1:// save
				saveSettings();
				break;
			}
			break;
		}

	}

}
