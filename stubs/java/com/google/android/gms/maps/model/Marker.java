/*
 * Plain stand-in for Google Play services, which no registry serves here. It holds only the
 * members the app calls and does nothing else.
 */
package com.google.android.gms.maps.model;

/**
 * A marker GoogleMap.addMarker returns; the stand-in's marker has no members.
 */
public final class Marker {

    public Marker() {
    }
}
