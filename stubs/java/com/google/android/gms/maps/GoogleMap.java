/*
 * Plain stand-in for Google Play services, which no registry serves here. It holds only the
 * members the app calls and does nothing else.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * The map handed to MyMapFragment's callback. The stand-in draws nothing.
 */
public final class GoogleMap {

    GoogleMap() {
    }

    public final Marker addMarker(MarkerOptions options) {
        return new Marker();
    }

    public final void moveCamera(CameraUpdate update) {
    }
}
