package com.obmera.nethelpdesk.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * Takes or picks a photo and attaches it to a note or a site. Started by NoteDetail with
 * "ticketid" and "actioncode", and by SiteDetail with "type"="site" and "siteID"; no result is
 * read by either.
 */
public class UploadPhoto extends AppCompatActivity {

    private boolean forSite;
    private int ticketId;
    private int actionCode;
    private int siteId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Photo");
        forSite = "site".equals(getIntent().getStringExtra("type"));
        ticketId = getIntent().getIntExtra("ticketid", 0);
        actionCode = getIntent().getIntExtra("actioncode", 0);
        siteId = getIntent().getIntExtra("siteID", 0);

        TextView txtFor = new TextView(this);
        txtFor.setPadding(24, 24, 24, 24);
        txtFor.setText(forSite ? "Photo for site " + siteId : "Photo for ticket # " + ticketId + ", action " + actionCode);
        setContentView(txtFor);
    }
}
