package com.obmera.nethelpdesk.activities;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.obmera.nethelpdesk.model.Site;

/**
 * The site map: SiteDetail and UserDetail start it with "siteobj" (the Site and its coordinates).
 * No result is read. The site's name and position are shown above MyMapFragment, which gets a
 * marker at the site once its map is ready.
 */
public class MapLoader extends AppCompatActivity implements MyMapFragment.MapCallback {

    private static final String MAP_TAG = "map";
    private Site site;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_loader);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#0f61a1")));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Map");

        site = (Site) getIntent().getSerializableExtra("siteobj");
        TextView txtSite = (TextView) findViewById(R.id.txtSiteOnMapLoader);
        TextView txtPosition = (TextView) findViewById(R.id.txtPositionOnMapLoader);
        if (site != null) {
            txtSite.setText(site.getSdesc());
            txtPosition.setText(site.getSgeocoord_x() + ", " + site.getSgeocoord_y());
        } else {
            txtSite.setText("No site");
        }

        // A restored fragment is found by its tag; the callback is set again before its
        // onActivityCreated, which runs in onStart.
        MyMapFragment mapFragment = (MyMapFragment) getSupportFragmentManager().findFragmentByTag(MAP_TAG);
        if (mapFragment == null) {
            mapFragment = new MyMapFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.frameMapOnMapLoader, mapFragment, MAP_TAG).commit();
        }
        mapFragment.setMapCallback(this);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        if (site == null)
            return;
        LatLng position = new LatLng(site.getSgeocoord_x(), site.getSgeocoord_y());
        map.addMarker(new MarkerOptions().position(position).title(site.getSdesc()));
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 15));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
