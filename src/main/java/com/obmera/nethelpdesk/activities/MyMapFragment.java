/*
 * Passes its GoogleMap to the registered MapCallback once the host activity is created.
 */
package com.obmera.nethelpdesk.activities;

import android.os.Bundle;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

public class MyMapFragment extends SupportMapFragment {

    /**
     * Must be set before onActivityCreated; if it is still null then, no notification is ever
     * sent.
     */
    private MapCallback callback;

    public void setMapCallback(MapCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (callback != null)
            callback.onMapReady(getMap());
    }

    public interface MapCallback {
        void onMapReady(GoogleMap map);
    }
}
