/*
 * Plain stand-in for Google Play services, which no registry serves here. It holds only the
 * members the app calls and does nothing else.
 */
package com.google.android.gms.common.api;

/**
 * An API a GoogleApiClient can be built with (LocationServices.API).
 */
public final class Api {

    public Api() {
    }
}
