/*
 * Shows one appointment, received as the "appointment" extra, in read-only text views. onCreate
 * resolves two extra details. The location comes from the appointment's fault ticket and then that
 * ticket's site. The technician name comes from the appointment's user number. The action bar can
 * go back, open the navigation drawer, or open the linked event in the device calendar app with
 * the appointment's start and end times.
 */
package com.obmera.nethelpdesk.activities;

import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmera.nethelpdesk.model.Appointment;
import com.obmera.nethelpdesk.model.Technician;
import com.obmera.nethelpdesk.services.FaultticketService;
import com.obmera.nethelpdesk.services.SettingService;
import com.obmera.nethelpdesk.services.SiteService;
import com.obmera.nethelpdesk.services.TechnicianService;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AppointmentDetail extends AppCompatActivity implements View.OnClickListener {

  private ImageButton btnBack, btnOption, btnStartGPSJourney;
  private ImageButton btnAddJourney, btnAddExpense, btnAddNotes, btnSignature, btnSignature2;
  private ImageButton btnUploadPhoto, btnPhoneEmail, btnViewNotes, btnTicketItems, btnViewSites, btnRespond;
  private TextView txtAPSubject, txtAPLocation, txtAPStartDate, txtAPEndDate, txtReminderDate, txtAPTech, txtAPTicketID, txtAPNote;
  private EditText txtTicketDetail, txtTicketSummery;

  private RelativeLayout rlUserName, rlOption, rlAssinedTo;
  private FaultticketService faultTicketService = new FaultticketService();
  private int menuOption = 0;
  private Appointment appointment;

  private TechnicianService technicianService = new TechnicianService();
  private SiteService siteService = new SiteService();
  private Technician technician = new Technician();
  private SettingService settingService = new SettingService();

  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.appointment_detail);
    getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#0f61a1")));
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    appointment = (Appointment) getIntent().getSerializableExtra("appointment");
    txtAPSubject = (TextView) findViewById(R.id.txtAPSubject);
    txtAPLocation = (TextView) findViewById(R.id.txtAPLocation);
    txtAPStartDate = (TextView) findViewById(R.id.txtAPStartDate);
    txtAPEndDate = (TextView) findViewById(R.id.txtAPEndDate);
    txtReminderDate = (TextView) findViewById(R.id.txtReminderDate);
    txtAPTech = (TextView) findViewById(R.id.txtAPTech);
    txtAPTicketID = (TextView) findViewById(R.id.txtAPTicketID);
    txtAPNote = (TextView) findViewById(R.id.txtAPNote);


    txtAPSubject.setText(appointment.getApsubject());

    //For Set Location
    if (appointment.getApfaultid() > 0) {
      try {
        txtAPLocation.setText(siteService.getSite(faultTicketService.getTicketByID(appointment.getApfaultid())
            .getSitenumber(), -99).getSdesc());
      } catch (Exception e) {
      }
    }


    txtAPStartDate.setText(appointment.getApstartdate());
    txtAPEndDate.setText(appointment.getApenddate());
    // The reminder date is shown only when the reminder status is above 0.
    if (appointment.getApreminderstatus() > 0) {
      txtReminderDate.setText(appointment.getApreminderdate());
    }

    // This local variable hides the technician field of the same name; the name shown comes from
    // this lookup.
    Technician technician = technicianService.getTechnicianWithId(appointment.getApunum());

    txtAPTech.setText(technician.getUname());


    txtAPNote.setText(appointment.getApnote());
    txtAPTicketID.setText(String.valueOf(appointment.getApfaultid()));
  }

  @Override
  public void onClick(View v) {

    if (v == btnBack) {
      setResult(RESULT_OK, getIntent());
      finish();
    } else if (v == btnOption) {
      Intent intent = new Intent(this, Dashboard.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
      startActivity(intent);
    }
  }



  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.appointment_action_bar, menu);
    // The title uses the appointment id, for example "Appointment #42" for id 42.
    getSupportActionBar().setTitle("Appointment #" + appointment.getApid());
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Handle your other action bar items...

    if (item.getItemId() == android.R.id.home) {
      finish();
    } else if (item.getItemId() == R.id.home_action_bar) {
      Intent intent = new Intent(AppointmentDetail.this, NavDrawer.class);
      startActivity(intent);
    } else if (item.getItemId() == R.id.external_appointment_action) {
      // Only a positive local id is treated as a device calendar event id. The view intent targets
      // Events/<id> in the calendar provider.
      if (appointment.getLocalID() > 0) {
        long eventID = appointment.getLocalID();

        Uri uri = android.provider.CalendarContract.Events.CONTENT_URI;
        uri = ContentUris.withAppendedId(uri, eventID);

        Intent intentForVeiwEvent = new Intent(Intent.ACTION_VIEW).setData(uri);

        Calendar beginTime = null;
        Calendar endTime = null;


        beginTime = Calendar.getInstance();
        endTime = Calendar.getInstance();

        beginTime.setTime(new Date());
        endTime.setTime(new Date());

        // Start and end dates must be in the form "yyyy-MM-dd HH:mm:ss". If either fails to parse,
        // the catch leaves the intent without begin and end times, and the calendar app is still
        // opened.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


        try {
          Date startDate = formatter.parse(appointment.getApstartdate());
          Date endDate = formatter.parse(appointment.getApenddate());

          intentForVeiwEvent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startDate.getTime());
          intentForVeiwEvent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endDate.getTime());

        } catch (Exception e) {
          e.toString();
        }

        startActivity(intentForVeiwEvent);


      } else if (item.getItemId() == android.R.id.home) {
        finish();


      }
      // Only the external calendar item reaches the superclass; every other item is reported as
      // handled by returning true.
      return super.onOptionsItemSelected(item);
    }
    return true;
  }

}
