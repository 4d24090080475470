/*
 * Shows one note of a fault ticket: who wrote it, its date and time, its outcome, the note text,
 * the time taken converted from decimal hours to hh:mm, and the charge code value when one is
 * found. The note and the ticket arrive as serializable intent extras. onClick passes them on to
 * the client and technician signature screens, and passes the ticket id and action code to the
 * photo upload screen.
 */
package com.obmera.nethelpdesk.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obmera.nethelpdesk.model.Action;
import com.obmera.nethelpdesk.model.ChargeCode;
import com.obmera.nethelpdesk.model.FaultTicket;
import com.obmera.nethelpdesk.services.ChargeCodeService;

public class NoteDetail extends AppCompatActivity implements View.OnClickListener {
    private Action action;
    private FaultTicket faultTicket;
    private TextView tvWho, tvDateTime, tvNoteType, txtTimeTacken,
            chargeRate;
    private EditText edtNote;
    private ImageButton btnBack, btnHome, btnClientSinature, btnTechSinature, btnPhoto;
    private ScrollView scrollView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notes_detail);
        getSupportActionBar().setBackgroundDrawable (new ColorDrawable(Color.parseColor("#0f61a1")));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getViewReference();

        action = (Action) getIntent().getSerializableExtra("noteobj");
        faultTicket = (FaultTicket) getIntent().getSerializableExtra("tickectobj");
        // Looked up by the note's action code; a null result leaves the charge rate label unset.
        ChargeCode chargeCode = new ChargeCodeService().getchargeCode(action.getActioncode());
        tvWho.setText(action.getWho());
        tvDateTime.setText(action.getTimetaken());
        tvNoteType.setText(action.getActoutcome());
        edtNote.setText(action.getNote());
        // Decimal hours are split at the point. For example, "1.5" gives hours 1, and ".5" parses
        // to 0.5, which times 60 rounds to 30 minutes, shown as "01:30". With no point, substring
        // throws, both values stay 0, and the label reads "00:00".
        String timetaken = action.getUnknown() + "";
        int intHourse = 0;
        int intMinutes = 0;
        try {
            intHourse = Integer.parseInt(timetaken.substring(0, timetaken.indexOf('.')));
            double tempMinutes = Double.parseDouble(timetaken.substring(timetaken.indexOf('.'))); // in decimal hourse
            tempMinutes = tempMinutes * 60;// convert into minutes
            intMinutes = (int) Math.round(tempMinutes);// convert double to integer
        } catch (Exception e) {
        }
        String strIntHourse = intHourse + "";
        String strIntMinutes = intMinutes + "";
        // Pads each part to two digits; values of 10 or more are shown as they are.
        if (intHourse < 10) {
            strIntHourse = "0" + intHourse;
        }
        if (intMinutes < 10) {
            strIntMinutes = "0" + intMinutes;
        }

        txtTimeTacken.setText(strIntHourse + ":" + strIntMinutes);
        if (chargeCode != null) {
            chargeRate.setText(chargeCode.getFvalue());
        }
    }

    private void getViewReference() {
        btnClientSinature = (ImageButton) findViewById(R.id.btnAddSignatureOnNoteDetail);
        btnTechSinature = (ImageButton) findViewById(R.id.btnAddSignature2OnNoteDetail);
        btnPhoto = (ImageButton) findViewById(R.id.btnPhotoOnNoteDetail);
        edtNote = (EditText) findViewById(R.id.edtNoteOnNoteDetail);
        tvWho = (TextView) findViewById(R.id.txtWhoOnNoteDetail);
        tvDateTime = (TextView) findViewById(R.id.txtDateTimeOnNoteDetail);
        tvNoteType = (TextView) findViewById(R.id.txtNoteTypeOnNoteDetail);
        txtTimeTacken = (TextView) findViewById(R.id.TxtTimeTacken);
        chargeRate = (TextView) findViewById(R.id.TxtChargeRate);

        // The photo and both signature buttons route their clicks to onClick.
        btnPhoto.setOnClickListener(this);
        btnClientSinature.setOnClickListener(this);
        btnTechSinature.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.plain_action_bar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        else if (item.getItemId() == R.id.home_action_bar) {
            // The home item in the action bar opens NavDrawer, while the up arrow only closes this
            // screen.
            Intent intent = new Intent(this, NavDrawer.class);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onClick(View view) {
        if (view == btnBack) {
            finish();
        } else if (view == btnHome) {
            Intent intent = new Intent(this, Dashboard.class);
            // These flags bring an existing Dashboard to the front instead of stacking a new copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
                    | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        } else if (view == btnClientSinature) {
            // Both signature screens receive the same note and ticket objects, under the keys this
            // activity was started with.
            Intent intent = new Intent(this, ClientSignature.class);
            intent.putExtra("noteobj", action);
            intent.putExtra("tickectobj", faultTicket);
            startActivity(intent);
        } else if (view == btnTechSinature) {
            Intent intent = new Intent(this, TecnitionSignature.class);
            intent.putExtra("noteobj", action);
            intent.putExtra("tickectobj", faultTicket);
            startActivity(intent);
        } else if (view == btnPhoto) {
            // The photo screen receives only the ticket's fault id and the note's action code.
            Intent intent = new Intent(this, UploadPhoto.class);
            intent.putExtra("ticketid", faultTicket.getFaultid());
            intent.putExtra("actioncode", action.getActioncode());
            startActivity(intent);

        }
    }

}
