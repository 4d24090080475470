/*
 * Plain stand-in for Google Play services, which no registry serves here. It holds only the
 * members the app calls and does nothing else.
 */
package com.google.android.gms.maps;

import android.support.v4.app.Fragment;

/**
 * A support-library fragment in place of the map fragment; it shows no map view.
 */
public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    public SupportMapFragment() {
    }

    public final GoogleMap getMap() {
        return map;
    }
}
