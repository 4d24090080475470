/*
 * Plain stand-in for Google Play services, which no registry serves here. It holds only the
 * members the app calls and does nothing else.
 */
package com.google.android.gms.maps.model;

/**
 * What GoogleMap.addMarker draws; the stand-in keeps nothing.
 */
public final class MarkerOptions {

    public MarkerOptions() {
    }

    public MarkerOptions position(LatLng latLng) {
        return this;
    }

    public MarkerOptions title(String title) {
        return this;
    }
}
