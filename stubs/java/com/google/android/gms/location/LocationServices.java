/*
 * Plain stand-in for Google Play services, which no registry serves here. It holds only the
 * members the app calls and does nothing else.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

/**
 * Location services entry point; only the API token the app names.
 */
public final class LocationServices {

    public static final Api API = new Api();

    private LocationServices() {
    }
}
