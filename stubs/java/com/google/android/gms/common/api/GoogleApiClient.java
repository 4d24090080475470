/*
 * Plain stand-in for Google Play services, which no registry serves here. It holds only the
 * members the app calls and does nothing else.
 */
package com.google.android.gms.common.api;

import android.content.Context;

/**
 * Client built by AddNewJourney; the app never connects it, and the stand-in connects nowhere.
 */
public class GoogleApiClient {

    GoogleApiClient() {
    }

    public static final class Builder {

        public Builder(Context context) {
        }

        public Builder addApi(Api api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
