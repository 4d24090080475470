/*
 * Lets a technician create a time entry, or view an existing one read-only. onCreate reads the
 * "timeuse" extra. When it is absent, the screen is a new entry: the date, start-time and type
 * fields get picker popups, and the helpers that saving needs are created. When it is present,
 * setFocus locks the fields and setFieldDate fills them. For a new entry, the save action runs
 * isDataAvailable and then saveDate. saveDate builds the entry on a background thread, then stores
 * it locally or sends it to the server. messageBox reports the outcome on the UI thread, and after
 * a success it hands the entry back to the caller and closes.
 */
package com.obmera.nethelpdesk.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmera.nethelpdesk.model.TechnicianTimeUse;
import com.obmera.nethelpdesk.model.TimeUseCode;
import com.obmera.nethelpdesk.model.UserInfo;
import com.obmera.nethelpdesk.popup.DatePickerPopUp;
import com.obmera.nethelpdesk.popup.TimePickerPopUp;
import com.obmera.nethelpdesk.popup.TypePopUp;
import com.obmera.nethelpdesk.services.SettingService;
import com.obmera.nethelpdesk.services.TechnicianTimeUseService;
import com.obmera.nethelpdesk.util.Utils;

public class AddNewTimeUse extends AppCompatActivity implements View.OnClickListener {

  private EditText edtDate;
  private EditText edtDesc;
  private EditText edtStartTime;
  private EditText edtDuration;
  private EditText edtType;
  private Button btnSave;
  private Button btnBack;
  private TextView txtStartTime;
  private RelativeLayout rlStartTime;
  private TechnicianTimeUseService service;
  /**
   * Holds the entry passed in through the intent. After a save it holds the newly built entry,
   * which messageBox returns to the caller.
   */
  private TechnicianTimeUse timeUse = null;
  /**
   * Created only for new entries; saveDate relies on it for the loading indicator and the network
   * check.
   */
  private Utils utils;
  private SettingService settingService = new SettingService();
  private TextView txtHeader;
  /**
   * Stored as the entry's type on save. It stays 0 unless setTypeId is called before saving.
   */
  private int typeId = 0;
  /**
   * True only when no "timeuse" extra was passed. It decides whether the save menu item saves or
   * just closes, and whether the "New Time Entry" title is set.
   */
  private Boolean newEntry = new Boolean(false);
  /**
   * Stops saveDate from starting a second background save while one is running. Both exit paths of
   * the save thread clear it again.
   */
  private volatile boolean saving = false;


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.new_time_use);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#0f61a1")));
    // A null result means the screen was opened to create an entry rather than to show one.
    timeUse = (TechnicianTimeUse) getIntent().getSerializableExtra("timeuse");
    txtStartTime = (TextView) findViewById(R.id.txtStartTimeOnNewTimeUse);
    rlStartTime = (RelativeLayout) findViewById(R.id.rlStartTimeOnNewTimeUse);
    edtDesc = (EditText) findViewById(R.id.edtDescriptionOnNewTimeUse);
    edtDate = (EditText) findViewById(R.id.edtDateOnNewTimeUse);
    edtStartTime = (EditText) findViewById(R.id.edtStartTimeOnNewTimeUse);
    edtDuration = (EditText) findViewById(R.id.edtDurationinHoursOnNewTimeUse);
    edtType = (EditText) findViewById(R.id.edtTypeOnNewTimeUse);

    if (timeUse == null) {

      newEntry = true;
      utils = new Utils(this);
      service = new TechnicianTimeUseService();
      edtDate.setOnClickListener(this);
      edtStartTime.setOnClickListener(this);
      edtType.setOnClickListener(this);
    } else {
      setFocus();
      this.setFieldDate();
    }
  }

  //===========================================Showing menuitems===========
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.save_item_action, menu);
    // an existing entry keeps the "Time Entry Detail" title setFocus gave it
    if (newEntry) getSupportActionBar().setTitle("New Time Entry");
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Handle your other action bar items...
    if (item.getItemId() == R.id.action_save_action) {
      // For a new entry the save item validates and saves. For an existing entry the same item
      // only closes the screen.
      if (newEntry) {
        if (isDataAvailable()) {
          saveDate();
        }
      } else {
        finish();
      }
    } else if (item.getItemId() == android.R.id.home) {
      finish();
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onClick(View v) {

    if (v == btnBack) {
      finish();
    } else if (v == btnSave) {
      if (btnSave.getText().toString().equals("Save")) {
        if (isDataAvailable()) {
          saveDate();
        }
      } else {
        Intent intent = new Intent(this, Dashboard.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
      }
    } else if (v == edtDate) {
      // Each popup is given the field it should write the chosen value into.
      new DatePickerPopUp(AddNewTimeUse.this).showPopUp(edtDate);
    } else if (v == edtStartTime) {
      new TimePickerPopUp(AddNewTimeUse.this).showPopUp(edtStartTime);
    } else if (v == edtType) {
      new TypePopUp(AddNewTimeUse.this).showPopUp(edtType);
    }
  }

  /**
   * Marks the entry as existing and removes focusability so the fields cannot be edited. It hides
   * the start-time label and row, because a stored entry's date is shown without a separate start
   * time.
   */
  private void setFocus() {
    newEntry = false;
    getSupportActionBar().setTitle("Time Entry Detail");
    edtDesc.setFocusable(false);
    edtDate.setFocusable(false);
    edtDuration.setFocusable(false);
    edtType.setFocusable(false);
    txtStartTime.setVisibility(View.GONE);
    rlStartTime.setVisibility(View.GONE);
  }

  //************************** Fill the fields from an existing time entry
  // ******************

  private void setFieldDate() {
    txtStartTime.setVisibility(View.GONE);
    edtDesc.setText(timeUse.getDesc());
    edtDate.setText(timeUse.getDate());
    // Formats the duration with two decimals; for example, 1.5 hours is shown as "1.50".
    edtDuration.setText("" + String.format("%.2f", timeUse.getDurationInHour()));
    edtType.setText("" + timeUse.getTypeName());


  }

  //************************** Save method is defined
  // here***********************************
  private void saveDate() {
    // A second tap while a save thread is still running is ignored.
    if (saving) return;
    // lock the screen to its current orientation while saving
    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    } else {
      // Any orientation that is neither landscape nor portrait is locked to reverse landscape.
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
    }

    saving = true;
    new Thread(new Runnable() {
      @Override
      public void run() {

        utils.showLoading();
        timeUse = new TechnicianTimeUse();
        timeUse.setDesc(edtDesc.getText().toString());
        // The stored date is the date text and the start-time text joined by one space.
        timeUse.setDate(edtDate.getText().toString() + " " + edtStartTime.getText().toString());
        try {
          // A comma decimal such as "1,5" reads as 1.5; any other unparseable duration stops the save.
          timeUse.setDurationInHour(Float.parseFloat(edtDuration.getText().toString().trim().replace(',', '.')));
        } catch (Exception e) {
          // On a bad duration the loading indicator is hidden and the flag is cleared, so the user
          // can correct the value and save again.
          utils.hideLoading();
          messageBox("You must enter a valid duration.");
          saving = false;
          return;
        }

        timeUse.setType(typeId);
        // Looks up the description for the chosen type. If no code is found, the entry's type name
        // stays unset.
        TimeUseCode timeuseCode = service.getTimeUseCode(timeUse.getType());
        if (timeuseCode != null) {
          timeUse.setTypeName(timeuseCode.getDesc());
        }

        // There are three outcomes. Demo users store locally with flag 0. A connected device sends
        // to the server with flag 0. An offline device stores locally with flag 1, the only path
        // that sets it.
        if (UserInfo.getinstance().isDemo()) {
          timeUse.setFlag(0);
          service.addNewRecordInDB(timeUse);
          messageBox("New Time Entry saved successfully to local Database - Demo does not allow upload.");

        }
        //If currently connected to network
        else if (utils.haveNetworkConnection(getApplicationContext())) {
          timeUse.setFlag(0);
          service.sendToServer(timeUse);
          messageBox("New Time Entry saved successfully to server - record removed from local database");
        }

        //if not connected
        else {
          timeUse.setFlag(1);
          service.addNewRecordInDB(timeUse);
          messageBox("New Time Entry saved successfully to local Database");
        }
        // messageBox only posts the dialog to the UI thread, so the loading indicator is hidden
        // and the flag cleared while the dialog may still be on screen.
        utils.hideLoading();
        saving = false;
      }
    }).start();


  }

  //***********************************Check
  // field********************************************
  private boolean isDataAvailable() {
    // Checks the fields in order and stops at the first empty one, so only one message appears. A
    // field holding only spaces passes.
    if (edtDesc.getText().toString().equals("")) {
      messageBox("You must enter description.");
      return false;
    }
    if (edtDate.getText().toString().equals("")) {
      messageBox("You must enter Date.");
      return false;
    }
    if (edtStartTime.getText().toString().equals("")) {
      messageBox("You must enter Start Time.");
      return false;
    }
    if (edtDuration.getText().toString().equals("")) {
      messageBox("You must enter edtDuration.");
      return false;
    }
    if (edtType.getText().toString().equals("")) {
      messageBox("You must enter Type.");
      return false;
    }
    return true;
  }


  /**
   * Posts the dialog to the UI thread, so the save thread can call it. The success branch depends
   * on the "New Time Entry saved successfully" prefix, which all three save messages share.
   * Changing those texts changes whether the screen returns RESULT_OK with the entry and closes.
   * Other messages only dismiss the dialog.
   */
  public void messageBox(String massage) {
    final String massageStr = massage;
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(AddNewTimeUse.this);
        builder.setTitle("Time Entry");
        builder.setMessage(massageStr);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            if (massageStr.startsWith("New Time Entry saved successfully")) {
              Intent intent = getIntent();
              intent.putExtra("timeuse", timeUse);
              ((Activity) AddNewTimeUse.this).setResult(Activity.RESULT_OK, intent);
              ((Activity) AddNewTimeUse.this).finish();
            }

          }
        });
        builder.show();
      }
    });
  }


  /**
   * Sets the type id that the next save stores on the entry.
   */
  public void setTypeId(int typeId) {
    this.typeId = typeId;

  }

}
