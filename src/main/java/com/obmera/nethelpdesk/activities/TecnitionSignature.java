package com.obmera.nethelpdesk.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.obmera.nethelpdesk.model.Action;
import com.obmera.nethelpdesk.model.FaultTicket;

/**
 * The technician's signature for one note: started by NoteDetail with "noteobj" (the Action) and
 * "tickectobj" (its FaultTicket); no result is read. The signature goes out through
 * SignatureServices (NHUpload2Signatures), or the image queue when offline.
 */
public class TecnitionSignature extends AppCompatActivity {

    private Action action;
    private FaultTicket faultTicket;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        action = (Action) getIntent().getSerializableExtra("noteobj");
        faultTicket = (FaultTicket) getIntent().getSerializableExtra("tickectobj");
        if (action == null || faultTicket == null) {
            finish();
            return;
        }
        setTitle("Technician Signature");
        TextView txtFor = new TextView(this);
        txtFor.setPadding(24, 24, 24, 24);
        txtFor.setText("Ticket # " + faultTicket.getFaultid() + ", action " + action.getActioncode());
        setContentView(txtFor);
    }
}
