package com.obmera.nethelpdesk;

import android.app.Application;
import android.content.Context;

import com.bugsnag.android.Bugsnag;

/**
 * The application object. The manifest names the subclass activities.Globals, so casts of
 * getApplicationContext() to either class succeed. It holds the application context for
 * DatabaseHelper and the shared database state (0 = free, 1 = held).
 */
public class Globals extends Application {

    private static Context appContext;

    /**
     * Read and written from worker threads (AddNewFaultItem waits on it in a loop).
     */
    private volatile int databaseState = 0;

    @Override
    public void onCreate() {
        // Bugsnag must be started before any notify or addToTab call; the API key and endpoint
        // come from the manifest's meta-data.
        Bugsnag.init(this);
        super.onCreate();
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }

    public int getDatabaseState() {
        return databaseState;
    }

    public void setDatabaseState(int databaseState) {
        this.databaseState = databaseState;
    }
}
