package com.obmera.nethelpdesk.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obmera.nethelpdesk.model.FaultTicket;

/**
 * Detail of one ticket, given as the "tickectobj" extra (with "timetaken" and
 * "timetakennotuserexist" from the ticket list). Started with request 1 by MyTicketsListFragment,
 * SearchFragment and NewTicket. The result carries "ticketid", and "newstatus"/"newagent" once
 * they change, so that the ticket list can drop a closed or reassigned ticket.
 */
public class NavDrawerTicketDetails extends AppCompatActivity {

    protected FaultTicket faultTicket;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        faultTicket = (FaultTicket) getIntent().getSerializableExtra("tickectobj");
        if (faultTicket == null) {
            finish();
            return;
        }
        setTitle("Ticket # " + faultTicket.getFaultid());

        TextView txtSymptom = new TextView(this);
        txtSymptom.setPadding(24, 24, 24, 24);
        txtSymptom.setText(faultTicket.getSymptom());
        ScrollView scroll = new ScrollView(this);
        scroll.addView(txtSymptom);
        setContentView(scroll);

        Intent data = new Intent();
        data.putExtra("ticketid", faultTicket.getFaultid());
        setResult(RESULT_OK, data);
    }
}
