/*
 * Collects a new fault ticket's summary, details, date and time of occurrence, and time taken. It
 * saves the ticket to the local database on a background thread and, outside demo mode and with a
 * Wi-Fi or mobile network connected, passes it to updateToAction. onCreate takes the client, site
 * and user from one of three intent shapes and fills the date and time labels from the current
 * clock. The picker callbacks write into the same system* fields that seed the pickers. saveData
 * is guarded by the saving flag: it builds the FaultTicket, inserts it, reloads the last inserted
 * record and reports through messageBox, whose OK button opens that record's detail screen.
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.obmera.nethelpdesk.model.ChargeCode;
import com.obmera.nethelpdesk.model.Client;
import com.obmera.nethelpdesk.model.FaultTicket;
import com.obmera.nethelpdesk.model.Site;
import com.obmera.nethelpdesk.model.User;
import com.obmera.nethelpdesk.model.UserInfo;
import com.obmera.nethelpdesk.services.ChargeCodeService;
import com.obmera.nethelpdesk.services.FaultticketService;
import com.obmera.nethelpdesk.services.SettingService;
import com.obmera.nethelpdesk.services.SiteService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class NewTicket extends AppCompatActivity implements View.OnClickListener {
    private Button btnSave, btnBack;
    private EditText edtSummary, edtDetail,edttimeTaken;
    private CheckBox cbSendEmail, cbClose;
    private RelativeLayout rlDate, rlTime,rlTimeTaken;
    private TextView txtDate, txtTime;
    private String[] arrayChargeRate;
    /**
     * Currently chosen date and time of occurrence. systemMonth is kept 1-based (January is 1),
     * while Calendar and DatePickerDialog use 0-based months, so it is converted when read in and
     * when passed back to the picker.
     */
    private int systemHour, systemMinute, systemDay, systemMonth, systemYear;
    /**
     * Hours and minutes that build the default time taken in saveData; both start at 0, which
     * gives "0.0".
     */
    private int intHourse = 0;
    private int intMinutes = 0;
    private ChargeCodeService chargeCodeService = new ChargeCodeService();
    /**
     * Hour choices: index 0 holds the "Hours" caption and index i holds i-1 as text, zero-padded
     * below 10, so the values run from "00" to "100".
     */
    private String[] arrayMinutes = new String[102];
    /**
     * Minute choices laid out the same way after a "Minutes" caption, running from "00" to "59".
     */
    private String[] arraySecond = new String[61];
    private List<ChargeCode> tempChargeList = new ArrayList<>();
    /**
     * Ticket being built. After the insert, saveData replaces it with the record read back from
     * the database, and that record is what the detail screen receives.
     */
    private FaultTicket faultTicket = new FaultTicket();
    private Client client = new Client();
    private Site site = new Site();
    private User user = new User();
    private SettingService settingService = new SettingService();
    /**
     * Set while a save runs so that repeated Save taps return at once; it is volatile because the
     * worker thread clears it.
     */
    private volatile boolean saving = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_ticket);
        getSupportActionBar().setBackgroundDrawable (new ColorDrawable(Color.parseColor("#0f61a1")));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getViewReference();
        // There are three launch modes. One passes a time taken together with client, site and
        // user objects. A call-end launch carries only the user and a time taken. A plain launch
        // passes client, site and user. The first two show the editable time-taken row.
        if(getIntent().getStringExtra("timetakennotuserexist") !=null ){
            client = (Client)getIntent().getSerializableExtra("clientObj");
            site = (Site)getIntent().getSerializableExtra("siteobj");
            user = (User)getIntent().getSerializableExtra("userobj");
            edttimeTaken.setText(getIntent().getStringExtra("timetakennotuserexist"));
            rlTimeTaken.setVisibility(View.VISIBLE);

        }
        else if(getIntent().getBooleanExtra("fromendcall",false)){
            user = (User)getIntent().getSerializableExtra("userobj");
            edttimeTaken.setText(getIntent().getStringExtra("timetaken"));
            rlTimeTaken.setVisibility(View.VISIBLE);
            // In the call-end mode the site is looked up from the user's site and temporary site
            // number. A Client is then built from that site's area id and area, so saveData can
            // read it as in the other modes.
            site = new SiteService().getSite(user.getUsite(),user.getTempsiteNumber());
            client = new Client();
            client.setId(site.getTempareaid());
            client.setAarea(site.getSarea());
        }else{
            client = (Client)getIntent().getSerializableExtra("clientObj");
            site = (Site)getIntent().getSerializableExtra("siteobj");
            user = (User)getIntent().getSerializableExtra("userobj");

        }


        tempChargeList = chargeCodeService.getAllchargeCode();
        // Charge rate labels: index 0 is blank and index i holds the value of charge code i-1, so
        // a position p in this array maps to tempChargeList.get(p - 1).
        arrayChargeRate = new String[tempChargeList.size() + 1];
        arrayMinutes[0] = "Hours";
        // Builds the hour captions; for example, i = 5 gives "04" and i = 11 gives "10".
        for (int i = 1; i < 102; i++) {
            if(i < 11){
                arrayMinutes[i] = "0" + (i-1);
            }else {
                arrayMinutes[i] = (i-1) + "";
            }
        }
        arraySecond[0] = "Minutes";
        for (int i = 1; i < 61; i++) {
            if(i < 11){
                arraySecond[i] = "0" + (i-1);
            }else {
                arraySecond[i] = (i-1) + "";
            }
        }
        arrayChargeRate[0] = "";
        for (int i = 1; i < tempChargeList.size() + 1; i++) {
            arrayChargeRate[i] = tempChargeList.get(i - 1).getFvalue();
        }

        Calendar calendar = Calendar.getInstance();

        systemYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so one is added here; onCreateDialog subtracts it again
        // for the date picker.
        systemMonth = calendar.get(Calendar.MONTH) + 1;
        systemDay = calendar.get(Calendar.DAY_OF_MONTH);
        systemHour = calendar.get(Calendar.HOUR_OF_DAY);

        // set current minute
        systemMinute = calendar.get(Calendar.MINUTE);
        // display the current date and time
        updateDate(setdateFomate(systemYear, systemMonth, systemDay));
        updateTime(setTimeFomate(systemHour, systemMinute));
    }



    private void getViewReference() {
        rlDate = (RelativeLayout) findViewById(R.id.RLDateOnNewTicket);
        rlTime = (RelativeLayout) findViewById(R.id.RLTimeOnNewTicket);
        rlTimeTaken = (RelativeLayout)findViewById(R.id.rlTimeTackenOnNewTicket);
        txtDate = (TextView) findViewById(R.id.txtDateOnNewTicket);
        txtTime = (TextView) findViewById(R.id.txtTimeOnNewTicket);

        edtSummary = (EditText) findViewById(R.id.edtSummaryOnNewTicket);
        edtDetail = (EditText) findViewById(R.id.edtDetailOnNewTicket);
        edttimeTaken  = (EditText)findViewById(R.id.edtTimeTakenOnNewTicket);

        cbSendEmail = (CheckBox) findViewById(R.id.checkBoxSendEmailOnNewTicket);
        cbClose = (CheckBox) findViewById(R.id.checkBoxCloseOnNewTiket);
    }

    @Override
    public void onClick(View view) {
        // Dialog ids 0 and 1 are the date and time pickers that onCreateDialog builds.
        if (view == btnBack) {
            finish();
        } else if (view == btnSave) {
            saveData();
        }
        else if(view ==rlDate)
            showDialog(0);
        else if(view ==rlTime)
            showDialog(1);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save_item_newticket, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Save menu item and the Save button both go through saveData, so the saving guard
        // covers each path.
        if (item.getItemId() == R.id.action_save_newticket) {
            saveData();
        } else if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Validates the required fields on the calling thread, then does the database and network work
     * on a new thread. Every dialog step is posted back to the UI thread through showLoading,
     * hideLoading and messageBox.
     */
    private void saveData() {
        if (saving) {
            return;
        }
        if (isTextExist()) {
            saving = true;
            // lock the orientation while saving
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            }

            new Thread() {

                @Override
                public void run() {
                    // showLoading and the later hideLoading both post to the UI thread in call
                    // order, so the progress dialog exists before it is cancelled.
                    showLoading();
                    settingService.UpdateTime("LastTicketAddTime");
                    faultTicket.setFaultid(-1);
                    // An area or site number of -1 is stored as 0; the temporary area and site ids
                    // are copied unchanged.
                    if (client.getAarea() == -1) {
                        faultTicket.setAreaint(0);
                    } else {
                        faultTicket.setAreaint(client.getAarea());
                    }
                    faultTicket.setTempAreaid(client.getId());
                    if (site.getSsitenum() == -1) {
                        faultTicket.setSitenumber(0);
                    } else {
                        faultTicket.setSitenumber(site.getSsitenum());
                    }
                    faultTicket.setTempSiteId(site.getId());
                    // SiteDetail passes no user for a site that has none
                    faultTicket.setUsername(user != null ? user.getUusername() : "");
                    faultTicket.setSymptom(edtSummary.getText().toString().trim());
                    faultTicket.setDetails(edtDetail.getText().toString().trim());
                    // Joins the two labels with a space, giving day/month/year followed by
                    // hour:minute:00 in 24-hour form.
                    String dateOccured = txtDate.getText().toString().trim() + " "+ txtTime.getText().toString().trim();
                    faultTicket.setDateoccured(dateOccured);
                    faultTicket.setTstatusdesc("Open");

                    // Minutes are scaled to hundredths of an hour by integer division. For
                    // example, 1 hour and 30 minutes gives 30*100/60 = 50, so the result is
                    // "1.50".
                    String timeTaken  = intHourse + "." + (intMinutes * 100 / 60);
                    System.out.println("Time Taken On NewTikect=="+timeTaken);

                    // When the screen was opened with a time taken, the text in the time-taken
                    // field is stored as it stands, so edits made there are kept; otherwise the
                    // computed value is used.
                    if(getIntent().getStringExtra("timetakennotuserexist") !=null ){
                        faultTicket.setCleartime(edttimeTaken.getText().toString());
                    }else if(getIntent().getBooleanExtra("fromendcall",false)) {
                        faultTicket.setCleartime(edttimeTaken.getText().toString());
                    }else {
                        faultTicket.setCleartime(timeTaken);
                    }


                    // Every new ticket gets these defaults: seriousness "2", assigned to 1,
                    // reported by the signed-in user's id, and flag 1, which demo mode lowers to
                    // 0.
                    faultTicket.setSeriousness("2");
                    faultTicket.setAssignedtoint(1);
                    faultTicket.setReportedby(UserInfo.getinstance().getUserId() +"");
                    faultTicket.setFlag(1);
                    if(UserInfo.getinstance().isDemo() ){
                        faultTicket.setFlag(0);
                    }
                    FaultticketService faultticketService = new FaultticketService();
                    faultticketService.addNewRecordInDB(faultTicket);
                    // Getting last inserted record
                    faultTicket = new FaultticketService().getLastInsertedTicket();
                    // Demo tickets stay local. Otherwise, with a network connected, the reloaded
                    // ticket goes to updateToAction, and a fault id above 0 afterwards is reported
                    // as an upload. Every branch hides the loading dialog before showing its
                    // message with option 0.
                    if(UserInfo.getinstance().isDemo() ){
                        hideLoading();
                        messageBox("New ticket added successfully in local db - Demo does not allow upload.", 0);
                    }else if(haveNetworkConnection()) {
                        new FaultticketService().updateToAction(faultTicket);
                        if (faultTicket.getFaultid() > 0) {
                            hideLoading();
                            messageBox("New ticket uploaded successfully to server", 0);
                        } else {
                            hideLoading();
                            messageBox("New ticket added successfully in local db", 0);
                        }
                    }else {
                        hideLoading();
                        messageBox("New ticket added successfully in local db", 0);
                    }
                    // Cleared only after the result message has been posted, so a second save
                    // cannot start while this one is still reporting.
                    saving = false;

                }
            }.start();

        } else {
            // Option 1 shows the message without leaving the screen.
            messageBox("Date, Time and Summary are required", 1);
        }
    }

    /**
     * Builds the managed dialogs from the current date and time fields. Id 0 is the date picker,
     * with the month turned back to zero-based, and id 1 is a 12-hour time picker, as the last
     * argument is false. Any other id gives null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
           case 0:
                // set date picker as current date
                return new DatePickerDialog(this, mDateSetListener, systemYear, systemMonth - 1, systemDay);
            case 1:
                // set time picker as current time
                return new TimePickerDialog(NewTicket.this, mTimeSetListener, systemHour, systemMinute, false);
        }
        return null;
    }

    /*** DatePickerDialog.OnDateSetListener Callback where you get date **
     */
    // date event fires
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Stores the picked date with a 1-based month and refreshes the date label.
            systemYear = year;
            systemMonth = monthOfYear + 1;
            systemDay = dayOfMonth;
            updateDate(setdateFomate(systemYear, systemMonth, systemDay));
        }
    };

    /*** OnTimeSetListener Callback where you get time **
     */
    private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
            // Stores the picked time and refreshes the label in 24-hour form.
            systemHour = hourOfDay;
            systemMinute = minute;
            updateTime(setTimeFomate(hourOfDay, minute));
        }
    };

    /**
     * Shows hour:minute:second from the first three elements; updateTime does not display the
     * AM/PM element.
     */
    private void updateTime(String[] time) {
        txtTime.setText(time[0] + ":"+ time[1] +":" + time[2]);
    }

    private void updateDate(String[] date) {
        txtDate.setText(date[0] + "/"+ date[1] +"/" + date[2]);
    }

    /**
     * Returns {day, month, year} with day and month padded to two digits; for example, day 7 and
     * month 11 give {"07", "11", year}.
     */
    public String[] setdateFomate(int year, int month, int day) {
        // day, month, year
        String[] strDate = new String[3];
        // set year
        strDate[2] = year + "";
        if (month < 10) {
            strDate[1] = "0" + month;
        } else {
            strDate[1] = "" + month;
        }
        if (day < 10) {
            strDate[0] = "0" + day;
        } else {
            strDate[0] = "" + day;
        }
        return strDate;
    }

    /**
     * Returns {hour, minute, "00", AM/PM} with hour and minute padded to two digits and the hour
     * kept in 24-hour form. Only hours above 12 are marked PM, so 13:05 gives {"13", "05", "00",
     * "PM"}.
     */
    public String[] setTimeFomate(int hour, int minute) {
        String[] strDate = new String[4];
        if (hour < 10) {
            strDate[0] = "0" + hour;
        } else {
            strDate[0] = "" + hour;
        }
        if (minute < 10) {
            strDate[1] = "0" + minute;
        } else {
            strDate[1] = "" + minute;
        }
        strDate[2] = "00";
        if(hour > 12){
            strDate[3] = "PM";
        }else {
            strDate[3] = "AM";
        }
        return strDate;
    }

    private boolean isTextExist() {
        // True only when the date label, the time label and the summary each have non-blank text
        // after trimming.
        if (txtDate.getText().toString().trim().equals("")
                || txtTime.getText().toString().trim().equals("")
                || edtSummary.getText().toString().trim().equals("")) {
            return false;
        }

        return true;
    }

    // fill spinner
    public void fillSpinner(Spinner spinner, String[] valueList) {
        // Spinner adapter
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this,R.layout.custom_spinner, valueList);

        // Drop down layout style - list view with radio button
        spinnerAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
        // attaching data adapter to spinner
        spinner.setAdapter(spinnerAdapter);

    }

    // Spinner item selection Listener
    public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        /**
         * Selections are ignored; the chosen position is not stored anywhere.
         */
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        }

        @Override
        public void onNothingSelected(AdapterView parent) {
            // Do nothing.
        }
    }

    /*** display shows pop up message  ***/

    public void messageBox(final String massage, final int option) {
        // Built on the UI thread because saveData calls this from its worker thread. With option
        // 0, OK opens the ticket detail screen and closes this one; any other option only
        // dismisses the dialog.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder altBx = new AlertDialog.Builder(NewTicket.this);
                altBx.setTitle("New Ticket");
                altBx.setMessage(massage);
                altBx.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        if (option == 0) {
                            Intent intent = new Intent(NewTicket.this, NavDrawerTicketDetails.class);
                            // faultTicket is read when OK is pressed, so it is the record that
                            // saveData reloaded after the insert.
                            intent.putExtra("tickectobj",faultTicket);
                            startActivityForResult(intent, 1);
                            finish();
                        }
                    }
                });
                altBx.show();

            }
        });


    }

    /**
     * check internet available
     **/
    private boolean haveNetworkConnection() {

        // Returns true as soon as any network whose type name is WIFI or MOBILE, compared without
        // regard to case, reports connected; other network types are skipped.
        ConnectivityManager connService = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] networkInfo = connService.getAllNetworkInfo();
        for (NetworkInfo info : networkInfo) {
            if (info.getTypeName().equalsIgnoreCase("WIFI"))
                if (info.isConnected()) {

                    return true;
                }
            if (info.getTypeName().equalsIgnoreCase("MOBILE"))
                if (info.isConnected()) {
                    return true;
                }
        }
        return false;
    }

    /**
     * Shared by showLoading and hideLoading; it is only assigned and read inside runnables on the
     * UI thread.
     */
    ProgressDialog progressDialog = null;

    public void showLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog = new ProgressDialog(NewTicket.this,R.style.NewDialog);
                progressDialog.setMessage("Loading...");
                progressDialog.setIndeterminate(true);
                // Shown as cancelable and then made non-cancelable, so the back key cannot dismiss
                // it while the save runs.
                progressDialog.setCancelable(true);
                progressDialog.show();
                progressDialog.setCancelable(false);
                if (!progressDialog.isShowing())
                    progressDialog.show();
            }
        });
    }

    public void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Any exception from cancel is dropped, so dismissing the dialog cannot end the
                // save flow with an error.
                if (progressDialog.isShowing()) {
                    try {
                        progressDialog.cancel();
                    } catch (Exception e) {
                    }

                }
            }
        });

    }

}
