/*
 * Plain stand-in for Google Play services, which no registry serves here. It holds only the
 * members the app calls and does nothing else.
 */
package com.google.android.gms.maps;

/**
 * The map handed to MyMapFragment's callback. The stand-in draws nothing and has no members.
 */
public final class GoogleMap {

    GoogleMap() {
    }
}
