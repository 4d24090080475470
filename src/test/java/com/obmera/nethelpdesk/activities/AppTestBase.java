package com.obmera.nethelpdesk.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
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
    /** The package of the host's scanner app (zxing). */
    protected static final String SCANNER = "com.google.zxing.client.android";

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
        return sync(login());
    }

    /** Runs Dashboard from the intent until it opens NavDrawer, and returns that NavDrawer. */
    protected NavDrawer sync(Intent dashboardIntent) throws Exception {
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

    /** Runs what is queued on the main looper now. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The newest showing dialog that is not a loading dialog, or null. */
    protected static Dialog latestDialog() {
        idle();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && !(shown.get(i) instanceof ProgressDialog)) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** Waits for a showing message dialog whose text starts with the prefix; returns the text. */
    protected static String waitForMessage(final String prefix) throws Exception {
        final String[] found = new String[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (Dialog d : ShadowDialog.getShownDialogs()) {
                    TextView message = d.isShowing() && !(d instanceof ProgressDialog)
                            ? (TextView) d.findViewById(android.R.id.message) : null;
                    if (message != null && message.getText().toString().startsWith(prefix)) {
                        found[0] = message.getText().toString();
                        return true;
                    }
                }
                return false;
            }
        }, 30000);
        return found[0];
    }

    /** Waits for a showing alert other than before (and not a progress dialog); returns its message. */
    protected static String waitForNewMessage(final AlertDialog before, long millis) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
                return latest != null && latest != before && !(latest instanceof ProgressDialog) && latest.isShowing();
            }
        }, millis);
        return waitForDialogMessage(0);
    }

    /** Presses OK on the newest showing message dialog. */
    protected static void pressOk() {
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The first record the stand-in stored in the table whose field col is the value, or null. */
    protected String[] findServerRow(String table, int col, String value) {
        for (String[] r : server.rows(table)) {
            if (value.equals(r[col])) {
                return r;
            }
        }
        return null;
    }

    /** The first stored record of the table that starts with these fields, or null. */
    protected String[] findServerRow(String table, String... fields) {
        for (String[] row : server.rows(table)) {
            boolean same = row.length >= fields.length;
            for (int i = 0; same && i < fields.length; i++) {
                same = fields[i].equals(row[i]);
            }
            if (same) {
                return row;
            }
        }
        return null;
    }

    /** Like findServerRow, but waits for the record to be stored. */
    protected String[] serverRow(final String table, final int col, final String value) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return findServerRow(table, col, value) != null;
            }
        }, 20000);
        return findServerRow(table, col, value);
    }

    /** Restarts the stand-in on a copy of its seed with one piece of text replaced; returns the copy. */
    protected Path restartServerWithSeed(String text, String replacement) throws Exception {
        Path seed = Files.createTempFile("seed", ".txt");
        String all = new String(Files.readAllBytes(Paths.get("stubs/helpdesk-seed.txt")), StandardCharsets.UTF_8);
        Files.write(seed, all.replace(text, replacement).getBytes(StandardCharsets.UTF_8));
        server.stop();
        server = HelpdeskServer.start(0, seed);
        return seed;
    }

    /** Waits until the list shows that many rows (-1: at least one). */
    protected static void waitForRows(final ListView list, final int rows) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null
                        && (rows < 0 ? list.getAdapter().getCount() > 0 : list.getAdapter().getCount() == rows);
            }
        }, 30000);
    }

    /** The newest start for a result of that screen (of any, when null); the older starts are dropped. */
    protected static ShadowActivity.IntentForResult startedForResult(Activity activity, Class<? extends Activity> screen) {
        ShadowActivity.IntentForResult found = null;
        for (ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult(); next != null;
                next = shadowOf(activity).getNextStartedActivityForResult()) {
            if (found == null && (screen == null || next.intent.getComponent() != null
                    && next.intent.getComponent().getClassName().equals(screen.getName()))) {
                found = next;
            }
        }
        assertNotNull("not started: " + (screen == null ? "any screen" : screen.getSimpleName()), found);
        return found;
    }

    /** The host's scanner app, installed so that it answers the zxing scan intent. */
    protected void installScanner() {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName capture = new ComponentName(SCANNER, SCANNER + ".CaptureActivity");
        pm.addActivityIfNotPresent(capture);
        IntentFilter filter = new IntentFilter(SCANNER + ".SCAN");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(capture, filter);
    }

    /** The fragment the drawer shows in its content frame. */
    protected static Fragment content(NavDrawer drawer) {
        return drawer.getFragmentManager().findFragmentByTag(NavDrawer.CONTENT_TAG);
    }

    /** Taps the drawer row with this title. */
    protected static void openSection(NavDrawer nav, String title) {
        ListView drawer = findListWithRow(nav.getWindow().getDecorView(), title);
        assertNotNull("drawer row " + title, drawer);
        int pos = rowTexts(drawer, 0).indexOf(title);
        drawer.performItemClick(drawer.getAdapter().getView(pos, null, drawer), pos, pos);
        idle();
    }

    /** Taps the drawer row with this title and returns the fragment it shows, which must be of that type. */
    protected static <T extends Fragment> T openSection(NavDrawer nav, String title, Class<T> type) {
        openSection(nav, title);
        Fragment shown = content(nav);
        assertTrue(type.isInstance(shown));
        return type.cast(shown);
    }

    /** The first list under v that has a row whose first text is the title, or null. */
    protected static ListView findListWithRow(View v, String title) {
        if (v instanceof ListView && rowTexts((ListView) v, 0).contains(title)) {
            return (ListView) v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                ListView found = findListWithRow(g.getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The text of each row of a list: of the TextView with this id, or of its first TextView when 0. */
    protected static List<String> rowTexts(ListView list, int id) {
        List<String> out = new ArrayList<>();
        Adapter a = list.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            View row = a.getView(i, null, list);
            TextView t = id != 0 ? (TextView) row.findViewById(id) : firstText(row);
            out.add(t == null ? null : t.getText().toString());
        }
        return out;
    }

    /** The view itself when it is a TextView, else the first TextView with text under it, or null. */
    protected static TextView firstText(View v) {
        if (v instanceof TextView) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView t = firstText(g.getChildAt(i));
                if (t != null && t.getText().length() > 0) {
                    return t;
                }
            }
        }
        return null;
    }

    /** The first view of that type under v (v itself included), or null. */
    protected static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The text of the TextView with that id under the view. */
    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The text of the screen's TextView with that id. */
    protected static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** Types the text into the EditText with that id under the view. */
    protected static void type(View view, int id, String text) {
        ((EditText) view.findViewById(id)).setText(text);
    }

    /** Types the text into the screen's EditText with that id. */
    protected static void type(Activity screen, int id, String text) {
        type(screen.getWindow().getDecorView(), id, text);
    }
}
