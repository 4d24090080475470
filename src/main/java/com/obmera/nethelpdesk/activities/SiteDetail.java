/*
 * Shows one site's info lines for a client, lets the user launch related screens, record site
 * check-ins and check-outs, and save edited site details. The "clientObj", "siteobj" and "temp"
 * extras must be set before onCreate runs. getData then loads the info lines on a worker thread
 * into the list. Check-in, check-out and save each run their service calls on their own threads,
 * wrapped in a loading dialog and followed by a message box. These threads and the UI thread share
 * infoList, dateTime, progressDialog and the change flags. The save message's OK button returns
 * the updated site to the caller with RESULT_OK.
 */
package com.obmera.nethelpdesk.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.obmera.nethelpdesk.R;
import com.obmera.nethelpdesk.adapters.AdapterForMyAssets2;
import com.obmera.nethelpdesk.model.CheckIn;
import com.obmera.nethelpdesk.model.Client;
import com.obmera.nethelpdesk.model.Info;
import com.obmera.nethelpdesk.model.Site;
import com.obmera.nethelpdesk.model.UserInfo;
import com.obmera.nethelpdesk.services.CheckInService;
import com.obmera.nethelpdesk.services.ClientService;
import com.obmera.nethelpdesk.services.InfoService;
import com.obmera.nethelpdesk.services.SettingService;
import com.obmera.nethelpdesk.services.SiteService;
import com.obmera.nethelpdesk.services.UserService;
import com.obmera.nethelpdesk.util.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SiteDetail extends AppCompatActivity implements View.OnClickListener {

    /**
     * strTemp holds the "temp" extra; only the value "Detail" keeps the asset, map, user and
     * ticket-list buttons visible. strCustomerName receives the spinner's chosen label.
     */
    private String strTemp = null, strCustomerName = null;
    /**
     * customerId starts as the client's id and is replaced by the spinner position when an item is
     * selected; upDateSite uses it as an index into tepmList.
     */
    private int customerId, mYear, mMonth, mDay, mHour, mMinute, intTemp = 0;
    private Site siteObj = null;
    private ImageButton btnBack, btnAddTicket, btnViewTicket, btnViewAssets,
            btnViewMap, btnViewUser, btnSave, btnPhoto, btnNavigate, btnCheckIn, btnCheckOut;
    private InfoService infoService = new InfoService();
    private List<Info> infoList = new ArrayList<Info>();
    private SettingService settingService = new SettingService();
    private ListView lvSite;
    /**
     * Written by the save thread: changesMade records whether any info line had a flag above zero,
     * and sentToServer whether every send in the current save succeeded.
     */
    private Boolean changesMade, sentToServer;
    private List<Info> searchList = new ArrayList<Info>();
    /**
     * Holds one label per client in tepmList, in the same order, so a spinner position also
     * indexes tepmList.
     */
    private String[] arrayChargeRate;
    private ClientService clientService = new ClientService();
    private Client client;
    private CheckInService checkInService = new CheckInService();
    private SiteService siteService = new SiteService();
    private ImageView imvSearch;
    /**
     * Starting values only; the navigate button overwrites both with the site's coordinates before
     * building its URI.
     */
    private Double lat = 3.7985339E07, lng = 2.3716735E07;
    /**
     * Created anew by each showLoading call and cancelled by hideLoading, so only the most
     * recently created dialog is reachable.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Built in two steps: the date listener writes the date part, and the time listener appends
     * the time part before passing the value on to addCheckIn or addCheckOut.
     */
    private String dateTime = "";
    private Utils utils;

    List<Client> tepmList = new ArrayList<Client>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.site_detail);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#0f61a1")));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        utils = new Utils(SiteDetail.this);

        // Getting Intent Object which is passed from previous Activity
        client = (Client) getIntent().getSerializableExtra("clientObj");
        // The "clientObj" extra is required, because its id is read at once.
        customerId = client.getId();

        //get button reference
        btnPhoto = (ImageButton) findViewById(R.id.btnPhotoOnSiteDetail);
        btnNavigate = (ImageButton) findViewById(R.id.btnNavigateOnSiteDetail);
        btnViewTicket = (ImageButton) findViewById(R.id.btnViewticketOnSiteDetail);
        btnAddTicket = (ImageButton) findViewById(R.id.btnAddTicketOnSiteDetail);
        btnViewAssets = (ImageButton) findViewById(R.id.btnViewAssetsOnSiteDetail);
        btnViewMap = (ImageButton) findViewById(R.id.btnViewMapOnSiteDetail);
        btnViewUser = (ImageButton) findViewById(R.id.btnViewUserOnSiteDetail);
        btnCheckIn = (ImageButton) findViewById(R.id.btnCheckInOnSiteDetail);
        btnCheckOut = (ImageButton) findViewById(R.id.btnCheckOutOnSiteDetail);
        lvSite = (ListView) findViewById(R.id.listSiteDetailsList);

        // call all click events of imageButton
        btnPhoto.setOnClickListener(this);
        btnNavigate.setOnClickListener(this);
        btnCheckIn.setOnClickListener(this);
        btnCheckOut.setOnClickListener(this);
        btnViewTicket.setOnClickListener(this);
        btnAddTicket.setOnClickListener(this);
        btnViewAssets.setOnClickListener(this);
        btnViewMap.setOnClickListener(this);
        btnViewUser.setOnClickListener(this);

        // The array loop below gives each client's getAareadec value the same index as that client
        // in tepmList.
        tepmList = clientService.getAllclients();

        arrayChargeRate = new String[tepmList.size()];

        for (int i = 0; i < tepmList.size(); i++) {
            arrayChargeRate[i] = tepmList.get(i).getAareadec();
        }

        // Getting Intent Object which is passed from previous Activity
        siteObj = (Site) getIntent().getSerializableExtra("siteobj");

        // The "temp" extra is also required, since equalsIgnoreCase is called on it below.
        strTemp = getIntent().getStringExtra("temp");
        changesMade = false;

        // siteObj must be assigned first, because the worker thread started here reads its site
        // number.
        getData();

        // hide other views if no site is selected
        if (!strTemp.equalsIgnoreCase("Detail")) {
            btnViewAssets.setVisibility(View.GONE);
            btnViewMap.setVisibility(View.GONE);
            btnViewUser.setVisibility(View.GONE);
            btnViewTicket.setVisibility(View.GONE);
            setEditTextVisible();
        }

        // Below web-service level 4.4 both check buttons are hidden. At 4.4 or above, exactly one
        // is shown: Check Out if the site already has a check-in record, otherwise Check In.
        if (settingService.getWebService() < 4.4) {
            btnCheckOut.setVisibility(View.GONE);
            btnCheckIn.setVisibility(View.GONE);
        } else {
            if (checkInService.isAnyExistAtSite(siteObj.getSsitenum())) {
                btnCheckOut.setVisibility(View.VISIBLE);
                btnCheckIn.setVisibility(View.GONE);
            } else {
                btnCheckOut.setVisibility(View.GONE);
                btnCheckIn.setVisibility(View.VISIBLE);
            }
        }

        // A hideRequests value of 1 removes both ticket buttons, even on the "Detail" screen.
        if (settingService.getSetting().gethideRequests() == 1) {
            btnViewTicket.setVisibility(View.GONE);
            btnAddTicket.setVisibility(View.GONE);
        }

        //Check if setting asset is disabled or not
        if (settingService.getSetting().gethideAssets() == 1) {
            btnViewAssets.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the save menu; its action_save item is handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.save_item, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Save runs the same threaded saveDate as the save button. The home arrow closes the
        // screen without setting a result.
        if (item.getItemId() == R.id.action_save) {
            //Saving data
            saveDate();
        } else if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {

        if (view == btnBack) {
            finish();
        } else if (view == btnAddTicket) {
            Intent intent = new Intent(SiteDetail.this, NewTicket.class);
            // NewTicket reads the client, site and user of the new ticket from these extras.
            intent.putExtra("clientObj", client);
            intent.putExtra("siteobj", siteObj);
            // The user extra is whatever UserService reports as the general user for this site's
            // number.
            intent.putExtra("userobj", new UserService().getGeneralUserAtSite(siteObj.getSsitenum()));
            startActivity(intent);
        } else if (view == btnViewTicket) {
            Intent intent = new Intent(SiteDetail.this, MyTicketsList.class);
            intent.putExtra("siteobj", siteObj);
            // The "site" value of tempstring is passed with the site, so the ticket list receives
            // both the site and the "site" marker.
            intent.putExtra("tempstring", "site");
            startActivity(intent);
        } else if (view == btnViewUser) {
            Intent intent = new Intent(SiteDetail.this, UserList.class);
            intent.putExtra("clientObj", client);
            intent.putExtra("siteobj", siteObj);
            // Passes on the "timetakennotuserexist" extra this activity was started with,
            // unchanged.
            intent.putExtra("timetakennotuserexist", getIntent().getStringExtra("timetakennotuserexist"));
            startActivity(intent);
        } else if (view == btnSave) {
            //Saving data
            saveDate();
        } else if (view == btnViewAssets) {
            // This test is case-sensitive, so the asset list opens only when strTemp is exactly
            // "Detail".
            if (strTemp.equals("Detail")) {
                Intent intent = new Intent(SiteDetail.this, AssetsList.class);
                intent.putExtra("siteobj", siteObj);
                intent.putExtra("siteID", siteObj.getSsitenum());
                startActivity(intent);
            }
        } else if (view == btnViewMap) {
            Intent intent = new Intent(SiteDetail.this, MapLoader.class);
            intent.putExtra("siteobj", siteObj);
            startActivity(intent);
        } else if (view == btnNavigate) {
            //Get geo cordinates from site object
            lat = siteObj.getSgeocoord_x();
            lng = siteObj.getSgeocoord_y();
            // Builds a navigation URI from the two coordinates; for example, x 12.5 and y -3.25
            // give "google.navigation:q=12.5,-3.25".
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + lat + "," + lng));
            //Start navigation in a new task
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (view == btnPhoto) {
            Intent intent = new Intent(SiteDetail.this, UploadPhoto.class);
            intent.putExtra("type", "site");
            intent.putExtra("siteID", siteObj.getSsitenum());
            startActivity(intent);

        } else if (view == btnCheckIn) {
            // Clearing dateTime here means a date picked during an earlier check-in cannot be
            // reused if this date dialog is dismissed.
            dateTime = "";
            final Calendar c = Calendar.getInstance();
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);


            // open spinner dialog to select date
            DatePickerDialog dialog = new DatePickerDialog(this, R.style.DialogTheme,
                    new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker view, int year, int month, int day) {
                            // month is zero-based, hence the +1. Day 5 with month 2 gives "05/03/"
                            // followed by the four-digit year.
                            dateTime = String.format("%02d", day) + "/" + String.format("%02d", (month + 1)) + "/" + year;
                        }
                    }, mYear, mMonth, mDay);

            // open spinner dialog to select time
            final Calendar n = Calendar.getInstance();
            mHour = n.get(Calendar.HOUR_OF_DAY);
            mMinute = n.get(Calendar.MINUTE);
            TimePickerDialog tpd = new TimePickerDialog(this, R.style.DialogTheme, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    // The char plus String concatenates, giving e.g. " 09:07:00", so a full value
                    // reads "05/03/yyyy 09:07:00". If the date dialog was dismissed, dateTime
                    // is empty and nothing is recorded.
                    if (dateTime.isEmpty()) {
                        return;
                    }
                    dateTime += ' ' + String.format("%02d", hourOfDay) + ":" + String.format("%02d", minute) + ":00";
                    addCheckIn();
                }
            }, mHour, mMinute, false);
            // The time dialog is shown before the date dialog, so the date dialog opens on top and
            // is answered first. When the time is set, dateTime already holds the date.
            tpd.show();
            // show spinner dialog
            dialog.show();

        } else if (view == btnCheckOut) {

            dateTime = "";
            final Calendar c = Calendar.getInstance();
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);


            // open spinner dialog to select date
            DatePickerDialog dialog = new DatePickerDialog(this,
                    new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            // Produces the same day/month/year layout as check-in; only the dialog
                            // theme differs.
                            dateTime = String.format("%02d", dayOfMonth) + "/" + String.format("%02d", (monthOfYear + 1)) + "/" + year;
                        }
                    }, mYear, mMonth, mDay);


            // open spinner dialog to select time
            final Calendar n = Calendar.getInstance();
            mHour = n.get(Calendar.HOUR_OF_DAY);
            mMinute = n.get(Calendar.MINUTE);
            TimePickerDialog tpd = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    // As with check-in, a dismissed date dialog leaves dateTime empty, and then no
                    // check-out is sent.
                    if (dateTime.isEmpty()) {
                        return;
                    }
                    dateTime += ' ' + String.format("%02d", hourOfDay) + ":" + String.format("%02d", minute) + ":00";
                    addCheckOut();
                }
            }, mHour, mMinute, false);
            tpd.show();
            // show spinner dialog
            dialog.show();
        }
    }

    // Method to add check in
    private void addCheckIn() {
        // The network call runs off the UI thread. showLoading and hideLoading post their dialog
        // work back to it.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                //Show loading
                showLoading();
                CheckIn newCheckIn = new CheckIn();
                final Calendar c = Calendar.getInstance();
                // dateTime is read when the thread runs, so it carries the value completed by the
                // time listener.
                newCheckIn.setCIstartdate(dateTime);
                newCheckIn.setCIfaultid(0);
                newCheckIn.setCIsitenumber(siteObj.getSsitenum());
                // The returned Boolean only picks which message appears. Option 1 makes the
                // message box dismiss without closing the activity.
                Boolean isSaved = checkInService.sendToServer(newCheckIn, false);
                //Hide loading
                hideLoading();
                if (isSaved) {
                    messageBox("Check In uploaded successfully", "Check In", 1);
                } else {
                    messageBox("Check In saved locally", "Check In", 1);
                }
            }
        });
        thread.start();
        // hide check in button and show check out button
        btnCheckOut.setVisibility(View.VISIBLE);
        btnCheckIn.setVisibility(View.GONE);
    }

    // Method to add check out
    private void addCheckOut() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                //Show loading
                showLoading();
                final Calendar c = Calendar.getInstance();
                // The check-out reuses the check-in record that the service returns for this site
                // number. It fills in the end date and sends it with true, where check-in passes
                // false.
                CheckIn newCheckIn = checkInService.getCheckIn(siteObj.getSsitenum());
                newCheckIn.setCIenddate(dateTime);
                Boolean isSaved = checkInService.sendToServer(newCheckIn, true);
                //Hide loading
                hideLoading();
                if (isSaved) {
                    messageBox("Check Out uploaded successfully", "Check Out", 1);
                } else {
                    messageBox("Check Out saved locally", "Check Out", 1);
                }
            }
        });
        thread.start();
        // hide check out button and show check in button
        btnCheckOut.setVisibility(View.GONE);
        btnCheckIn.setVisibility(View.VISIBLE);
    }

    // Method to save data
    private void saveDate() {
        //Lock the current orientation of phone while saving
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Fixing the current orientation keeps a rotation from recreating the activity while
            // the save thread still refers to this instance and its views. Any orientation that is
            // neither landscape nor portrait falls to reverse landscape.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        }

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Show loading
                utils.showLoading();

                Boolean goodToGo = false, siteRecordToSave = false;
                Info info = new Info();

                // The first three info lines map to site fields: index 1 is the description and
                // index 2 the memo, while index 0 only counts through its flag. A shorter infoList
                // maps only the lines it holds.
                int numFivePhoto = Math.min(3, infoList.size());

                for (int i = 0; i < numFivePhoto; i++) {

                    // Save info details
                    if (i != 1) {
                        if (i == 2) {
                            goodToGo = true;
                            siteObj.setSmemo(infoList.get(i).getIData());
                        }
                    } else {
                        // Process description details
                        goodToGo = true;
                        siteObj.setSdesc(infoList.get(i).getIData());
                    }

                    // A flag above zero on any of the first three lines marks the whole site
                    // record for sending, even if only index 0 changed.
                    if (infoList.get(i).getFlag() > 0) {
                        changesMade = true;
                        siteRecordToSave = true;
                    }
                }

                // Lines from index 3 on are sent one at a time. sentToServer stays true only if
                // every send succeeds.
                sentToServer = true;
                for (int i = numFivePhoto; i < infoList.size(); i++) {
                    info = infoList.get(i);

                    if (info.getFlag() > 0) {
                        changesMade = true;
                        // Saving data to server
                        sentToServer = saveDataInfo(info) && sentToServer;
                    }
                }

                // The site record is sent last, and its result joins the earlier ones in deciding
                // which message is shown.
                if (siteRecordToSave) {
                    //Saving Site record
                    sentToServer = saveDataSite(siteObj) && sentToServer;
                }

                // All three messages use close = true, so pressing OK returns the site to the
                // caller. Example: two flagged lines, one failed send, then the "local database"
                // text.
                if (!changesMade) {
                    // Info message for no site changes made
                    messageBox("No Site changes made.", true);
                } else if (sentToServer) {
                    // Successfully update all site lines on the server
                    messageBox("Site changes added successfully on server.", true);
                } else {
                    // Save details to local DB
                    messageBox("Site updated successfully on local database.", true);
                }

                // hide loading
                utils.hideLoading();

            }
        });
        thread.start();

    }

    // Method to save data on server
    private boolean saveDataSite(Site newSite) {
        boolean correct;
        // A thin wrapper that returns SiteService's success flag, called from the save thread.
        correct = siteService.sendToServer(newSite);
        return correct;
    }

    // Method to save data on server
    private boolean saveDataInfo(Info infoObj) {
        boolean correct;
        // Returns InfoService's success flag for one info line, called once per flagged line.
        correct = infoService.sendToServer(infoObj);
        return correct;
    }

    // Method to show loading
    public void showLoading() {
        // Orientation is fixed for the same reason as in saveDate; hideLoading releases it with
        // SCREEN_ORIENTATION_UNSPECIFIED.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        }

        // Callers run on worker threads, and dialogs must be created on the UI thread. This
        // runnable and hideLoading's are queued in call order, so the dialog exists before the
        // cancel runs.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                progressDialog = new ProgressDialog(SiteDetail.this, R.style.NewDialog);
                progressDialog.setMessage("Loading...");
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(true);
                progressDialog.show();
                // Cancelable is set false after show, so the back key cannot dismiss the dialog
                // while the worker runs. The isShowing check below shows it again if the first
                // show did not take.
                progressDialog.setCancelable(false);
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
        });
    }

    // Method to hide loading
    public void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                if (progressDialog.isShowing()) {
                    try {
                        // Any exception thrown while cancelling the dialog is caught and ignored,
                        // so hideLoading does not raise it.
                        progressDialog.cancel();
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    // Method to open message box
    public void messageBox(final String massage, final Boolean close) {

        // Posted to the UI thread because every caller runs on a worker thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder a_builder = new AlertDialog.Builder(SiteDetail.this);
                a_builder.setTitle("Site");
                a_builder.setMessage(massage);
                a_builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // With close true, the site is attached as the "site" extra to the intent
                        // that launched this activity, and that intent becomes the RESULT_OK
                        // result. With close false, as in the connectivity notice, OK only
                        // dismisses.
                        if (close) {
                            //Return site information
                            Intent resultIntent = getIntent();
                            resultIntent.putExtra("site", siteObj);
                            setResult(Activity.RESULT_OK, resultIntent);
                            finish();
                        }
                    }
                });
                a_builder.show();

            }
        });

    }

    // Method to show name and value on String
    private void setValue(TextView tv1, TextView tv2, RelativeLayout rl, String strText) {
        try {
            // Splits "Name=Value" into a label and a value. Example: "Floor=3" gives "Floor" and
            // "3". "a=b=c" shows "b". Text with no "=" has no second element, so the exception
            // hides tv1 and rl, after tv1 has already been given the text.
            String[] arrValue = strText.split("=");
            tv1.setText(arrValue[0]);
            tv2.setText(arrValue[1]);
        } catch (Exception e) {
            tv1.setVisibility(View.GONE);
            rl.setVisibility(View.GONE);
        }
    }

    // Method for data updation
    private void upDateSite() {
        if (isTextExist()) {

            //setting selected charge rate to site record from side spinner
            siteObj.setSarea(tepmList.get(customerId).getAarea());
            siteObj.setTempareaid(tepmList.get(customerId).getId());

            //Check for flag of site record
            if (siteObj.getFlag() == 0) {
                siteObj.setFlag(2);
            }
            if (siteService.udateSite(siteObj)) {
                // Option 2 closes the screen with RESULT_OK. Option 1, used for failure, leaves
                // the user on the screen.
                messageBox("Site updated successfully", "", 2);
            } else {
                messageBox("Problem during site update", "", 1);
            }

        } else {

            messageBox("All fields are required", "", 1);

        }
    }

    // Method to add a new site
    private void saveData() {
        if (isTextExist()) {
            siteObj = new Site();

            //setting area of site record from client
            if (client.getAarea() == -1) {
                siteObj.setSarea(0);
            } else {
                siteObj.setSarea(client.getAarea());
            }
            //Check if location is there then fill coordinates in site object
            if (UserInfo.getinstance().getLocation() != null) {
                siteObj.setSgeocoord_x(UserInfo.getinstance().getLocation().getLatitude());
                siteObj.setSgeocoord_y(UserInfo.getinstance().getLocation().getLongitude());
            } else {
                siteObj.setSgeocoord_x(0.0);
                siteObj.setSgeocoord_y(0.0);
            }

            siteObj.setTempareaid(client.getId());
            // A new site is stored with site number -1 and flag 1, then added through
            // addNewRecordInDB; option 0 then closes with RESULT_OK.
            siteObj.setSsitenum(-1);
            siteObj.setFlag(1);

            siteService.addNewRecordInDB(siteObj);

            messageBox("Site added successfully", "", 0);
        } else {
            messageBox("All Fields are requred", "", 1);
        }

    }

    // Fill spinner with charge rates
    public void fillSpinner(Spinner spinner) {
        // Uses the labels built in onCreate, so spinner positions match tepmList indexes.
        ArrayAdapter adapter = new ArrayAdapter<String>(this, R.layout.custom_spinner, arrayChargeRate);
        adapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    // Method to show info message
    public void messageBox(final String massage, final String title,
                           final int option) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder a_builder = new AlertDialog.Builder(SiteDetail.this);
                // An empty title falls back to "Add Site". Options 0 and 2 both return RESULT_OK
                // and finish; any other option only dismisses. Unlike the Boolean overload, no
                // site extra is attached.
                if (!title.isEmpty()) {
                    a_builder.setTitle(title);
                } else {
                    a_builder.setTitle("Add Site");
                }

                a_builder.setMessage(massage);
                a_builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (option == 0) {
                            Intent intent = getIntent();
                            //Return Result
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        } else if (option == 2) {
                            Intent intent = getIntent();
                            //Return Result
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    }
                });
                a_builder.show();

            }
        });
    }

    public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                   long id) {
            strCustomerName = parent.getItemAtPosition(pos).toString();
            // Stores the position, not a client id, so upDateSite reads tepmList at this index.
            customerId = pos;
        }

        @Override
        public void onNothingSelected(AdapterView parent) {
        }
    }

    // Method to get all info data
    public void getData() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                //Show loading
                showLoading();

                //getting all info data
                infoList = infoService.getSiteInfo(siteObj.getSsitenum());

                // The adapter is attached on the UI thread after the list is loaded; hideLoading,
                // queued next, runs after it.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        lvSite.setAdapter(new AdapterForMyAssets2(SiteDetail.this, R.layout.assetdetail_listitem, infoList));
                        lvSite.setSelector(R.drawable.item_selector);

                        lvSite.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(final AdapterView<?> adapter, final View view, final int position, final long id) {
                                // Tapping a row only scrolls it into view; editing and flags live
                                // in AdapterForMyAssets2 and the Info objects.
                                lvSite.smoothScrollToPosition(position);
                            }
                        });
                    }
                });

                //Hide loading
                hideLoading();

                //Check for internet connectivity
                if (!utils.haveNetworkConnection(getApplicationContext())) {

                    messageBox("No connectivity - cannot get latest data", false);

                }
            }
        });
        thread.start();

    }

    private boolean isTextExist() {
        return true;
    }

    private void setEditTextVisible() {
    }

    private void setTextViewValue() {
    }

}
