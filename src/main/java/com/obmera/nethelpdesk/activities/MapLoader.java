package com.obmera.nethelpdesk.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.obmera.nethelpdesk.model.Site;

/**
 * The site map: SiteDetail starts it with "siteobj" (the Site and its coordinates); UserDetail
 * starts it with no extras. No result is read. The map part (MyMapFragment) uses the Google Maps
 * stand-in, so the site and its coordinates are shown as text.
 */
public class MapLoader extends AppCompatActivity {

    private Site site;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Map");
        site = (Site) getIntent().getSerializableExtra("siteobj");
        TextView txtSite = new TextView(this);
        txtSite.setPadding(24, 24, 24, 24);
        if (site != null)
            txtSite.setText(site.getSdesc() + "\n" + site.getSgeocoord_x() + ", " + site.getSgeocoord_y());
        else
            txtSite.setText("No site");
        setContentView(txtSite);
    }
}
