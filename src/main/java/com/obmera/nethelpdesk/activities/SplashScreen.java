package com.obmera.nethelpdesk.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.obmera.nethelpdesk.model.UserInfo;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Launcher. Opens the shared preferences, loads the last saved login into UserInfo and starts
 * Login.
 */
public class SplashScreen extends Activity {

    /**
     * The "NetHelpDesk" preferences; Login.saveData writes the login here and the services read
     * the "setting" value.
     */
    public static SharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("NetHelpDesk", Context.MODE_PRIVATE);

        // Same keys and defaults as Login.saveData writes and MyTicketsListFragment reads.
        String userName = prefs.getString("userName", new String());
        String password = prefs.getString("password", new String());
        UserInfo.getinstance().setUserId(prefs.getLong("userId", 0));
        UserInfo.getinstance().setUserName(userName);
        UserInfo.getinstance().setUserEncodedName(StringEscapeUtils.escapeXml(userName));
        UserInfo.getinstance().setUserPassword(password);
        UserInfo.getinstance().setUserEncodedPassword(StringEscapeUtils.escapeXml(password));
        UserInfo.getinstance().setServiceUrl(prefs.getString("serviceUrl", new String()));

        startActivity(new Intent(this, Login.class));
        finish();
    }
}
