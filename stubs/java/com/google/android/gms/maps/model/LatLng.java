/*
 * Plain stand-in for Google Play services, which no registry serves here. It holds only the
 * members the app calls and does nothing else.
 */
package com.google.android.gms.maps.model;

/**
 * A map position in degrees; the stand-in keeps nothing.
 */
public final class LatLng {

    public LatLng(double latitude, double longitude) {
    }
}
