/*
 * Edits the app's stored settings: which data sets to sync, whether stock is tracked and from
 * which default stock location, the photo quality percentage and the distance unit, alongside the
 * last refresh, update, position, ticket and note times. onCreate binds the views, checks every
 * sync box, loads a Setting from SettingService, fills both spinners and then lets setValues
 * uncheck whatever the stored flags turn off. The listeners keep the chosen stock location id and
 * photo percentage in fields, and both save paths read those fields and the checkboxes back into
 * SettingService under fixed keys. The time fields are filled for display but never written back.
 */
package com.obmera.nethelpdesk.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.obmera.nethelpdesk.R;
import com.obmera.nethelpdesk.model.Setting;
import com.obmera.nethelpdesk.services.SettingService;
import com.obmera.nethelpdesk.services.StockService;

public class Settings extends AppCompatActivity implements View.OnClickListener {
    private TextView photoPerc;
    private EditText edtRefreshTime;
    private EditText edtUpdateTime;
    private EditText edtPositionSentTime;
    private EditText edtTicketAddedTime;
    private EditText edtNoteAddedTime;

    private CheckBox cbTickets, cbAssets, cbActions, cbClients, cbKB, cbSites, cbUsers, cbItems, cbAppointments;
    private CheckBox cbMyTickets, cbUnassignedTickets, cbTicketItems, cbAllData, cbMyData;
    private CheckBox cbTrackStock;
    private Spinner defaultStockSpnr;
    private Spinner spDistanceType;
    private String sllocationusingdesc;
    private Button btnBack, btnSave;
    private SettingService settingService;
    private Setting setting;
    private StockService stockService = new StockService();
    /**
     * Raw stored flags copied from Setting in setValues; 0 means off, and any other value leaves
     * the matching checkbox checked.
     */
    private int allData, assetSiteData, assets, tickets, actions, clients, kb, sites, users, items, ticketitems, appointments;
    private int mytickets, unassignedtickets;
    private int trackstock;
    /**
     * Id of the stock location currently chosen in defaultStockSpnr, updated by
     * MyOnItemSelectedListener; it stays 0 when no stock location exists, because that spinner is
     * then never filled.
     */
    private int sllocationusing = 0;

    private String[] arraysllocation;
    private String[] arrayStockLocation;
    private String[] distanceTypes;
    private SeekBar sbPhoto;
    /**
     * Photo quality percentage shared by the seek bar listener and both save paths, seeded from
     * the stored value in setValues.
     */
    private int newPhotoProgress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);

        settingService = new SettingService();

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#0f61a1")));

        photoPerc = (TextView) findViewById(R.id.photoPerc);

        edtRefreshTime = (EditText) findViewById(R.id.edtrefreshTimeOnSetting);
        edtUpdateTime = (EditText) findViewById(R.id.edtupdateTimeOnSetting);
        edtPositionSentTime = (EditText) findViewById(R.id.edtGPSPositionTimeOnSetting);
        edtTicketAddedTime = (EditText) findViewById(R.id.edtTicketAddedTimeOnSetting);
        edtNoteAddedTime = (EditText) findViewById(R.id.edtNoteAddedTimeOnSetting);

        cbTickets = (CheckBox) findViewById(R.id.checkBoxTickets);
        cbAssets = (CheckBox) findViewById(R.id.checkBoxAssets);
        cbActions = (CheckBox) findViewById(R.id.checkBoxActions);

        cbClients = (CheckBox) findViewById(R.id.checkBoxClients);
        cbKB = (CheckBox) findViewById(R.id.checkBoxKB);
        cbSites = (CheckBox) findViewById(R.id.checkBoxSites);
        cbUsers = (CheckBox) findViewById(R.id.checkBoxUsers);
        cbItems = (CheckBox) findViewById(R.id.checkBoxItems);


        sbPhoto = (SeekBar) findViewById(R.id.photoSeekBar);

        cbMyTickets = (CheckBox) findViewById(R.id.checkBoxMyTickets);
        cbTicketItems = (CheckBox) findViewById(R.id.checkBoxTicketItem);

        cbTrackStock = (CheckBox) findViewById(R.id.checkBoxTrackStock);
        cbAppointments = (CheckBox) findViewById(R.id.checkBoxAppointment);
        cbUnassignedTickets = (CheckBox) findViewById(R.id.checkBoxUnassignedTickets);

        cbAllData = (CheckBox) findViewById(R.id.checkBoxAllData);
        cbMyData = (CheckBox) findViewById(R.id.checkBoxMyData);

        defaultStockSpnr = (Spinner) findViewById(R.id.StockLocationSpinner);
        spDistanceType = (Spinner) findViewById(R.id.spDistanceType);

        // Every sync box starts checked so setValues only has to clear the ones whose stored flag
        // is 0; cbAllData and cbMyData are left alone here because setValues always checks exactly
        // one of them.
        cbAppointments.setChecked(true);
        cbTickets.setChecked(true);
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


        // Must be loaded before setValues and before the stock location lookup below, as both read
        // from it.
        setting = settingService.getSetting();

        addListenerOnChk();
        // Attached before the spinner is filled so that the selection made further down maps the
        // chosen description back to a location id in sllocationusing.
        defaultStockSpnr.setOnItemSelectedListener(new MyOnItemSelectedListener());

        // When no stock location exists the spinner stays empty, sllocationusing keeps 0, and a
        // save with Track Stock checked stores 0 as RStockLocation.
        if (stockService.isAnyExist()) {

            arraysllocation = new StockService().getStockLocationsStringArray();

            // Copies the location descriptions element by element into the array that backs the
            // spinner adapter.
            arrayStockLocation = new String[arraysllocation.length];
            for (int x = 0; x < arraysllocation.length; x++)
                arrayStockLocation[x] = arraysllocation[x];

            fillSpinner(defaultStockSpnr, arrayStockLocation);

        }

        // The order here defines the stored distancetype value: position 0 is Miles and position 1
        // is Kilometres.
        distanceTypes = new String[2];
        distanceTypes[0] = "Miles";
        distanceTypes[1] = "Kilometres";
        fillSpinner(spDistanceType, distanceTypes);

        // Runs only after both spinners have adapters, since it selects the stored distance type
        // by position.
        setValues();

        if (stockService.isAnyExist()) {
            // Turns the stored location id into its description and then into a spinner position
            // via getIndex; a description that is not in the list falls back to position 0.
            sllocationusingdesc = stockService.getDescByID(setting.getRStockLocation());
            defaultStockSpnr.setSelection(getIndex(defaultStockSpnr, sllocationusingdesc));
        }

        // Attached after setValues, so the setProgress call there does not pass through this
        // listener and the label shows the stored value as is.
        sbPhoto.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int progressChanged = newPhotoProgress;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                progressChanged = progress;
                newPhotoProgress = progress;

                // A slider at 0 is labelled 1% to match the save paths, which never store less
                // than 1; for example, progress 0 shows "1%" and saves PhotoQPerc = 1.
                if (progress == 0) {
                    photoPerc.setText("1%");
                } else
                    photoPerc.setText(progress + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save_item_action, menu);
        getSupportActionBar().setTitle("Settings");
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#0f61a1")));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Saving shows a confirmation dialog whose OK button closes the activity, while the home
        // button closes it at once without saving.
        if (item.getItemId() == R.id.action_save_action)
            saveSettings();
        else if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Compares view references with btnBack and btnSave; the save branch writes the same keys as
     * saveSettings but finishes straight away instead of showing a dialog.
     */
    @Override
    public void onClick(View view) {

        if (view == btnBack)
            finish();
        else if (view == btnSave) {

            settingService.saveSettingsBool(cbTickets.isChecked(), "syncTickets");
            settingService.saveSettingsBool(cbAssets.isChecked(), "syncAssets");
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

            // The stock location is written only while tracking is on; otherwise the previously
            // stored RStockLocation is left unchanged.
            if (cbTrackStock.isChecked()) {
                settingService.saveSettingsInt(sllocationusing, "RStockLocation");
            }


            // Clamps the stored percentage to at least 1, so a slider at 0 saves 1.
            if (newPhotoProgress < 1)
                settingService.saveSettingsInt(1, "PhotoQPerc");
            else
                settingService.saveSettingsInt(newPhotoProgress, "PhotoQPerc");

            // Stores the spinner position rather than the text, so 0 means Miles and 1 means
            // Kilometres.
            settingService.saveSettingsInt(spDistanceType.getSelectedItemPosition(), "distancetype");


            finish();
        }
    }

    /**
     * Writes each checkbox as a boolean under its key, then the stock location, photo percentage
     * and distance unit. cbMyData has no key of its own: only cbAllData's state is stored, and
     * setValues checks My Data whenever that stored value is 0.
     */
    public void saveSettings() {
        settingService.saveSettingsBool(cbTickets.isChecked(), "syncTickets");
        settingService.saveSettingsBool(cbAssets.isChecked(), "syncAssets");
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

        if (cbTrackStock.isChecked()) {
            settingService.saveSettingsInt(sllocationusing, "RStockLocation");
        }


        if (newPhotoProgress < 1)
            settingService.saveSettingsInt(1, "PhotoQPerc");
        else
            settingService.saveSettingsInt(newPhotoProgress, "PhotoQPerc");

        settingService.saveSettingsInt(spDistanceType.getSelectedItemPosition(), "distancetype");

        messageBox("Settings saved.");
    }

    /**
     * Maps the selected description back to a stock location id through StockService and keeps it
     * in sllocationusing for the next save; selections on other spinners are ignored.
     */
    public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {

            if (adapterView == defaultStockSpnr) {
                sllocationusing = stockService.getLocationByDesc(adapterView.getItemAtPosition(pos).toString());
            }
        }

        @Override
        public void onNothingSelected(AdapterView parent) {
        }
    }


    /**
     * Posts the dialog through runOnUiThread so it can be called from any thread; pressing OK
     * finishes the activity.
     */
    public void messageBox(final String massage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder infoAlert = new AlertDialog.Builder(Settings.this);
                infoAlert.setTitle("Settings");
                infoAlert.setMessage(massage);
                infoAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                infoAlert.show();
            }
        });
    }


    /**
     * Click listeners fire only on user taps, not on setChecked calls made in code, so unchecking
     * a partner box here does not set off that partner's own listener.
     */
    public void addListenerOnChk() {
        // Shows or hides the stock location row to follow the checkbox; INVISIBLE keeps the row's
        // space in the layout.
        cbTrackStock.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                RelativeLayout relativeLayoutStockLocation = (RelativeLayout) findViewById(R.id.RelativeLayoustocklocation);

                if (((CheckBox) view).isChecked())
                    relativeLayoutStockLocation.setVisibility(View.VISIBLE);
                else
                    relativeLayoutStockLocation.setVisibility(View.INVISIBLE);
            }
        });

        // My Tickets, Tickets and Unassigned Tickets exclude one another: checking any one of them
        // unchecks the other two, while unchecking one changes nothing else, so all three may end
        // up off.
        cbMyTickets.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (((CheckBox) view).isChecked()) {
                    cbUnassignedTickets.setChecked(false);
                    cbTickets.setChecked(false);
                } else{
                    cbMyTickets.isChecked();
                }
            }
        });

        cbTickets.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (((CheckBox) view).isChecked()) {
                    cbUnassignedTickets.setChecked(false);
                    cbMyTickets.setChecked(false);
                } else{
                    cbTickets.isChecked();
                }
            }
        });

        cbUnassignedTickets.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (((CheckBox) view).isChecked()) {
                    cbMyTickets.setChecked(false);
                    cbTickets.setChecked(false);
                } else{
                    cbUnassignedTickets.isChecked();
                }
            }
        });

        // All Data and My Data exclude one another the same way: checking one unchecks the other,
        // and both may be left unchecked.
        cbAllData.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (((CheckBox) view).isChecked()) {
                    cbMyData.setChecked(false);
                } else{
                    cbAllData.isChecked();
                }
            }
        });
        cbMyData.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (((CheckBox) view).isChecked()) {
                    cbAllData.setChecked(false);
                } else{
                    cbMyData.isChecked();
                }
            }
        });
    }

    /**
     * Scans every entry and keeps the last position whose item equals myString, returning 0 when
     * none matches; for example, items ["A", "B", "A"] with "A" return 2.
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
     * Both spinners share these custom layouts for the closed view and the drop-down rows.
     */
    public void fillSpinner(Spinner spinner, String[] items) {
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, R.layout.custom_spinner, items);
        arrayAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
        spinner.setAdapter(arrayAdapter);
    }

    /**
     * Must run after setting is loaded and after spDistanceType has an adapter.
     */
    private void setValues(){
        edtRefreshTime.setText(setting.getLastRefreshTime());
        edtUpdateTime.setText(setting.getLastUpdateTime());
        edtPositionSentTime.setText(setting.getLastGPSPositionSentTime());
        edtTicketAddedTime.setText(setting.getLastTicketAddTime());
        edtNoteAddedTime.setText(setting.getLastNoteAddTime());

        // 0 checks My Data and any other value checks All Data, as decided near the end of this
        // method.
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
        ticketitems = setting.getSyncTicketItems();
        appointments = setting.getSyncAppointments();

        mytickets = setting.getSyncMyTickets();
        unassignedtickets = setting.getSyncUnassignedTickets();
        trackstock = setting.getRTrackStock();

        // Each box was checked in onCreate, so only a stored 0 changes it, and a value such as 2
        // still counts as on.
        if (appointments == 0) {
            cbAppointments.setChecked(false);
        }

        // Tickets and Assets sync
        if (assets == 0)
            cbAssets.setChecked(false);

        if (tickets == 0)
            cbTickets.setChecked(false);

        // Actions
        if (actions == 0)
            cbActions.setChecked(false);

        // Clients
        if (clients == 0)
            cbClients.setChecked(false);

        // KB
        if (kb == 0)
            cbKB.setChecked(false);

        // Sites
        if (sites == 0)
            cbSites.setChecked(false);

        // User
        if (users == 0)
            cbUsers.setChecked(false);

        // Items
        if (items == 0)
            cbItems.setChecked(false);

        // Ticket Items
        if (ticketitems == 0)
            cbTicketItems.setChecked(false);

        // My Tickets
        if (mytickets == 0)
            cbMyTickets.setChecked(false);

        // Track Stock
        if (trackstock == 0) {
            // The stock location row is looked up and null-checked before hiding, so a missing row
            // does not stop the rest of the method.
            cbTrackStock.setChecked(false);

            RelativeLayout relativeLayoutStockLocation = (RelativeLayout) findViewById(R.id.RelativeLayoustocklocation);
            if (relativeLayoutStockLocation != null && relativeLayoutStockLocation.getVisibility() != View.INVISIBLE)
                relativeLayoutStockLocation.setVisibility(View.INVISIBLE);
        }

        // Unassigned Tickets
        if (unassignedtickets == 0)
            cbUnassignedTickets.setChecked(false);
        // All data or only my data
        if (allData == 0)
            cbMyData.setChecked(true);
        else
            cbAllData.setChecked(true);

        // The label is set here directly and shows the stored value as is, for example 0%, while
        // the listener would show 1% for the same progress.
        newPhotoProgress = setting.getPhotoQPerc();
        sbPhoto.setProgress(newPhotoProgress);
        photoPerc.setText(newPhotoProgress + "%");
        // Assumes the stored value is a position in the two-entry distance list filled in
        // onCreate.
        spDistanceType.setSelection(setting.getDistanceType());
    }
}
