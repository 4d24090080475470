/*
 * Plain stand-in for Google Play services, which no registry serves here. It holds only the
 * members the app calls and does nothing else.
 */
package com.google.android.gms.maps;

/**
 * A camera move for GoogleMap.moveCamera; the stand-in keeps nothing.
 */
public final class CameraUpdate {

    CameraUpdate() {
    }
}
