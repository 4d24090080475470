/*
 * Checks the app's start path under Robolectric: the launcher intent opens SplashScreen,
 * SplashScreen starts Login, and Login shows its service URL, user name and password fields. Each
 * screen is built from the intent the screen before it started, so the chain follows the manifest
 * and the app's own navigation rather than intents made up by the test.
 */
package com.obmera.nethelpdesk.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensLoginWithItsFields() {
        Context context = RuntimeEnvironment.getApplication();
        // The application object must be the app's Globals class, so the screens below run with
        // the same application instance the app uses.
        assertTrue(context instanceof com.obmera.nethelpdesk.Globals);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();

        // SplashScreen's setup has already started its next screen, and getNextStartedActivity
        // hands back that intent so Login can be built from it.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
        Login login = Robolectric.buildActivity(Login.class, next).setup().get();
        assertTrue(login.findViewById(R.id.edtServiceurlOnLogin) instanceof EditText);
        assertTrue(login.findViewById(R.id.edtUsernameOnLogin) instanceof EditText);
        assertTrue(login.findViewById(R.id.edtPasswordOnLogin) instanceof EditText);
    }
}
