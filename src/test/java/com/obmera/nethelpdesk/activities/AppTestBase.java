package com.obmera.nethelpdesk.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import standin.helpdesk.HelpdeskServer;

/**
 * Runs the app as a user would: from the launcher, against the stand-in helpdesk server on a free
 * loopback port. Work the app does on its own threads is waited for while the main looper runs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /** A technician of stubs/helpdesk-seed.txt. */
    protected static final String USER = "jsmith";
    protected static final String PASSWORD = "secret1";

    protected HelpdeskServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        server = HelpdeskServer.start(0);
        app = RuntimeEnvironment.getApplication();
        // the permissions a user allows when the app asks
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE", "android.permission.CAMERA",
                "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Starts the launcher intent and follows it to the Login screen. */
    protected Login openLogin() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(Login.class, next).setup().get();
    }

    /** Types the three fields and presses Validate. */
    protected void typeLogin(Login login, String url, String user, String password) {
        ((EditText) login.findViewById(R.id.edtServiceurlOnLogin)).setText(url);
        ((EditText) login.findViewById(R.id.edtUsernameOnLogin)).setText(user);
        ((EditText) login.findViewById(R.id.edtPasswordOnLogin)).setText(password);
        login.findViewById(R.id.btnValidateOnLogin).performClick();
    }

    /** Waits until the activity starts another of the app's screens, and returns that intent. */
    protected Intent waitForStart(final Activity activity, long millis) throws Exception {
        final Intent[] started = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                started[0] = nextScreen(activity);
                return started[0] != null;
            }
        }, millis);
        return started[0];
    }

    /** The next screen of the app the activity started, or null; permission requests go to the system. */
    protected static Intent nextScreen(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        while (next != null && next.getComponent() == null) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    /** Logs in through the launcher and Login, and returns the Dashboard intent Login starts. */
    protected Intent login() throws Exception {
        Login login = openLogin();
        typeLogin(login, server.url(), USER, PASSWORD);
        Intent dashboard = waitForStart(login, 20000);
        assertEquals(Dashboard.class.getName(), dashboard.getComponent().getClassName());
        return dashboard;
    }

    /** Logs in, lets Dashboard sync everything and returns the NavDrawer it opens at the end. */
    protected NavDrawer loginAndSync() throws Exception {
        Intent dashboardIntent = login();
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class, dashboardIntent).setup().get();
        Intent drawer = waitForStart(dashboard, 120000);
        assertEquals(NavDrawer.class.getName(), drawer.getComponent().getClassName());
        return Robolectric.buildActivity(NavDrawer.class, drawer).setup().get();
    }

    /** Runs the main looper until the condition holds; fails after the given time. */
    protected static void waitFor(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** The message of the newest alert dialog, once one that is not a progress dialog is shown. */
    protected static String waitForDialogMessage(long millis) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
                return latest != null && !(latest instanceof ProgressDialog);
            }
        }, millis);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        assertNotNull(message);
        return message.getText().toString();
    }
}
