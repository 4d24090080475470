/*
 * Drives the time-use, expense and journey screens end to end under Robolectric. Each test logs in
 * and syncs, opens a drawer section, fills a form through its dialogs and saves. It then checks
 * the list, the read-only detail screen and the rows the server holds. Forms are started for a
 * result: the open helpers store the starting intent in lastRequest, and the save helpers hand the
 * form's result back to the list under that intent, so each opened form must be saved before the
 * next is opened. Every alert's text is read with waitForNewMessage and dismissed with pressOk
 * before the flow goes on.
 */
package com.obmera.nethelpdesk.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TimePicker;

import com.obmera.nethelpdesk.model.Expenses;
import com.obmera.nethelpdesk.model.Journey;
import com.obmera.nethelpdesk.model.TechnicianTimeUse;
import com.obmera.nethelpdesk.services.SettingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.directions.DirectionsServer;

/** Time use, expenses and journeys, each from the drawer as a technician would use them. */
public class TimeTest extends AppTestBase {

    @Test
    public void timeLoggedOnADayIsInThatDaysListAndOnTheServer() throws Exception {
        // Time Use is a fragment inside the drawer rather than its own activity, so its list and
        // totals are read from the drawer's views below.
        NavDrawer nav = loginAndSync();
        openSection(nav, "Time Use");
        TimeUseListFragment list = (TimeUseListFragment) content(nav);
        assertNotNull(list);

        // no description: asked for one, nothing sent
        AddNewTimeUse add = openNewTimeEntry(nav);
        // Arguments are description, year, month (1-12), day, start hour, duration text and the
        // row picked in the type dialog.
        fillTimeEntry(add, "", 2024, 3, 15, 9, "1.5", 0);
        shadowOf(add).clickMenuItem(R.id.action_save_action);
        // Passing null as the earlier dialog means any alert counts as the answer to this save.
        assertEquals("You must enter description.", waitForNewMessage(null, 5000));
        pressOk();
        // A failed check keeps the form open with its fields, so the same screen can be completed
        // and saved below.
        assertFalse(add.isFinishing());
        assertNull(server.lastRequest("NHAddTimeUsage"));

        // Only the description is added; the date, start time, duration and type typed before are
        // kept.
        type(add, R.id.edtDescriptionOnNewTimeUse, "Travel to site");
        saveTimeEntry(nav, add);

        AddNewTimeUse second = openNewTimeEntry(nav);
        fillTimeEntry(second, "Printer training", 2024, 3, 15, 13, "2.25", 1);
        saveTimeEntry(nav, second);

        // the day's list: both entries, nothing of other days
        nav.findViewById(R.id.btnDay).performClick();
        // The Day button shows a date dialog, which pickDate answers to filter the list to that
        // date.
        idle();
        pickDate(2024, 3, 15);
        List<String> rows = rowTexts((ListView) nav.findViewById(R.id.listUserOnTimeUseList), R.id.txtDescOnExpenseListItem);
        assertEquals(2, rows.size());
        assertTrue(rows.contains("Travel to site"));
        assertTrue(rows.contains("Printer training"));
        // The total is the sum of the day's durations: 1.5 + 2.25 = 3.75, shown with two decimals.
        assertEquals("Total Logged Time: 3.75 Hours", text(nav, R.id.txtTimeCountOnTimeUseList));

        // an entry opens read-only
        ListView lv = (ListView) nav.findViewById(R.id.listUserOnTimeUseList);
        int pos = rows.indexOf("Printer training");
        // The row's view comes from the adapter so the list's item click listener gets a real
        // child view and position.
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
        Intent open = nextScreen(nav);
        assertEquals(AddNewTimeUse.class.getName(), open.getComponent().getClassName());
        AddNewTimeUse detail = Robolectric.buildActivity(AddNewTimeUse.class, open).setup().get();
        idle();
        assertEquals("Time Entry Detail", detail.getSupportActionBar().getTitle().toString());
        assertEquals("Printer training", text(detail, R.id.edtDescriptionOnNewTimeUse));
        assertEquals("Training", text(detail, R.id.edtTypeOnNewTimeUse));
        assertFalse(detail.findViewById(R.id.edtDescriptionOnNewTimeUse).isFocusable());
        // The start-time row is hidden on the detail screen.
        assertEquals(View.GONE, detail.findViewById(R.id.rlStartTimeOnNewTimeUse).getVisibility());

        // the stand-in keeps both, for technician 3, on that day
        List<String> stored = new ArrayList<>();
        for (String[] r : server.rows("techtimeuse")) {
            // Column 0 holds the technician id and column 1 a date text in dd/MM/yyyy form;
            // startsWith allows for more after the date.
            if (r[0].equals("3") && r[1].startsWith("15/03/2024")) {
                // Columns 2 to 4 are description, duration and type code. Type row 0 was stored as
                // code 1 and row 1 as code 2, and the detail screen above shows row 1 as Training.
                stored.add(r[2] + "|" + r[3] + "|" + r[4]);
            }
        }
        assertEquals(2, stored.size());
        assertTrue(stored.contains("Travel to site|1.5|1"));
        assertTrue(stored.contains("Printer training|2.25|2"));
    }

    @Test
    public void expensesAreAddedReopenedReadOnlyAndOnTheServer() throws Exception {
        NavDrawer nav = loginAndSync();
        openSection(nav, "Expenses");
        Intent open = nextScreen(nav);
        assertEquals(ExpenseList.class.getName(), open.getComponent().getClassName());
        // Unlike Time Use, Expenses is its own activity, built here from the intent the drawer
        // started.
        ExpenseList list = Robolectric.buildActivity(ExpenseList.class, open).setup().get();

        // no amount: asked for one, nothing sent
        AddNewExpense add = (AddNewExpense) openForResult(list, R.id.btnAddOnExpenseList, AddNewExpense.class);
        fillExpense(add, "Parking at depot", "", 15, "Parking", "0");
        shadowOf(add).clickMenuItem(R.id.action_save_expense);
        assertEquals("You must enter amount.", waitForNewMessage(null, 5000));
        pressOk();
        assertFalse(add.isFinishing());
        assertNull(server.lastRequest("NHAddExpense"));
        type(add, R.id.edtAmountOnNewExpense, "6.50");
        saveExpense(list, add);

        AddNewExpense second = (AddNewExpense) openForResult(list, R.id.btnAddOnExpenseList, AddNewExpense.class);
        // The last two arguments are the type text and the ticket number; day 16 sets all three
        // dates to 16 March 2024.
        fillExpense(second, "Train to Brighton", "23.40", 16, "Travel", "5006");
        saveExpense(list, second);

        ListView lv = (ListView) list.findViewById(R.id.listExpensesOnExpenseList);
        List<String> rows = rowTexts(lv, R.id.txtDescOnExpenseListItem);
        assertEquals(2, rows.size());
        int pos = rows.indexOf("Train to Brighton");
        // The list item reuses the time and type text views for the ticket number and the amount.
        assertEquals("Ticket # 5006", rowTexts(lv, R.id.txtTimeOnExpenseListItem).get(pos));
        assertEquals("Amount: 23.40", rowTexts(lv, R.id.txtTypeOnExpenseListItem).get(pos));

        // reopened: the stored expense, read-only and with no Save
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
        ShadowActivity.IntentForResult reopen = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(AddNewExpense.class.getName(), reopen.intent.getComponent().getClassName());
        AddNewExpense detail = Robolectric.buildActivity(AddNewExpense.class, reopen.intent).setup().get();
        idle();
        assertEquals("Expense Detail", detail.getSupportActionBar().getTitle().toString());
        assertEquals("23.40", text(detail, R.id.edtAmountOnNewExpense));
        // The detail screen shows the incurred date as dd/MM/yyyy.
        assertEquals("16/03/2024", text(detail, R.id.edtIncurredDateOnNewExpense));
        assertFalse(detail.findViewById(R.id.edtAmountOnNewExpense).isFocusable());
        assertNull(shadowOf(detail).getOptionsMenu().findItem(R.id.action_save_expense));

        List<String> stored = new ArrayList<>();
        for (String[] r : server.rows("expenses")) {
            // Column 1 holds the technician id; columns 2 to 6 are description, type, amount,
            // ticket and incurred date.
            if (r[1].equals("3")) {
                stored.add(r[2] + "|" + r[3] + "|" + r[4] + "|" + r[5] + "|" + r[6]);
            }
        }
        assertEquals(2, stored.size());
        // The typed "6.50" is stored as the number 6.5, and the incurred date carries midnight in
        // a 12-hour form.
        assertTrue(stored.toString(), stored.contains("Parking at depot|Parking|6.5|0|2024-03-15 12:00:00 AM"));
        assertTrue(stored.toString(), stored.contains("Train to Brighton|Travel|23.4|5006|2024-03-16 12:00:00 AM"));
    }

    @Test
    public void journeysStartAndFinishByOdometerAndByGps() throws Exception {
        NavDrawer nav = loginAndSync();
        openSection(nav, "Journeys");
        Intent open = nextScreen(nav);
        assertEquals(JourneyList.class.getName(), open.getComponent().getClassName());
        JourneyList list = Robolectric.buildActivity(JourneyList.class, open).setup().get();

        // by odometer; first without a description
        AddNewJourney odo = (AddNewJourney) openForResult(list, R.id.btnAddOnJourneyList, AddNewJourney.class);
        type(odo, R.id.edtVehicalOnNewJourney, "Van 2");
        odo.findViewById(R.id.edtStartDateOnNewJourney).performClick();
        idle();
        // The start field opens a date dialog and then a time dialog; pickDateTime answers both.
        pickDateTime(2024, 3, 15, 8, 0);
        odo.findViewById(R.id.edtEndDateOnNewJourney).performClick();
        idle();
        pickDateTime(2024, 3, 15, 9, 30);
        type(odo, R.id.edtStartOdometerOnNewJourney, "10200");
        type(odo, R.id.edtEndOdometerOnNewJourney, "10245");
        assertEquals("15/03/2024 08:00:00", text(odo, R.id.edtStartDateOnNewJourney));
        shadowOf(odo).clickMenuItem(R.id.action_save);
        assertEquals("You must enter description.", waitForNewMessage(null, 5000));
        pressOk();
        // The missing description is caught before any journey request reaches the server.
        assertNull(server.lastRequest("NHAddJourney"));
        type(odo, R.id.edtDescriptionOnNewJourney, "Depot to Town Hall");
        saveJourney(list, odo, "Journey added successfully on server");

        // by GPS: start here, finish later from the list
        AddNewJourney gps = (AddNewJourney) openForResult(list, R.id.btnAddOnJourneyList, AddNewJourney.class);
        type(gps, R.id.edtDescriptionOnNewJourney, "Town Hall to Brighton");
        type(gps, R.id.edtVehicalOnNewJourney, "Van 2");
        // The start odometer is cleared so the GPS start, not a typed reading, fills it.
        type(gps, R.id.edtStartOdometerOnNewJourney, "");
        // The fix is put on the device before the GPS button is pressed, so the screen can read it
        // as the last known location.
        fix(gps, 51.5074, -0.1278);
        gps.findViewById(R.id.btnAddGPS).performClick();
        assertEquals("GPS Start Coordinates recorded successfully.", waitForNewMessage(null, 10000));
        pressOk();
        // After a GPS start the start-odometer field holds the status word instead of a reading.
        assertEquals("Started", text(gps, R.id.edtStartOdometerOnNewJourney));
        // The start date is taken from the current time, so only its dd/MM/yyyy HH:mm:ss shape is
        // checked.
        assertTrue(text(gps, R.id.edtStartDateOnNewJourney).matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d"));
        // A journey with only a GPS start is kept in the local database and not sent yet.
        saveJourney(list, gps, "Journey added successfully in local Database");

        ListView lv = (ListView) list.findViewById(R.id.listJourneysOnJourneyList);
        List<String> rows = rowTexts(lv, R.id.txtDescOnExpenseListItem);
        assertEquals(2, rows.size());
        // Unfinished GPS journeys are listed with an "Incomplete - " prefix before their
        // description.
        int pos = rows.indexOf("Incomplete - Town Hall to Brighton");
        assertTrue(rows.toString(), pos >= 0);
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
        ShadowActivity.IntentForResult reopen = shadowOf(list).getNextStartedActivityForResult();
        AddNewJourney finish = Robolectric.buildActivity(AddNewJourney.class, reopen.intent).setup().get();
        idle();
        assertEquals("GPS Status", text(finish, R.id.TextView07));
        fix(finish, 50.8225, -0.1372);
        // The directions server runs only for the end-coordinate press and is stopped in finally,
        // so a failed assert does not leave it running.
        DirectionsServer directions = DirectionsServer.start();
        try {
            finish.findViewById(R.id.btnAddGPS).performClick();
            assertEquals("GPS End Coordinates recorded successfully.", waitForNewMessage(null, 20000));
        } finally {
            directions.stop();
        }
        pressOk();
        // London to Brighton: 76.2 km great-circle, in miles unless the setting says km
        boolean miles = new SettingService().getSetting().getDistanceType() == 0;
        // 76.2 km divided by about 1.609 km per mile gives 47.35, shown as 47.3.
        String distance = miles ? "47.3" : "76.2";
        assertEquals(distance, text(finish, R.id.edtEndOdometerOnNewJourney));
        assertEquals("Finished", text(finish, R.id.edtStartOdometerOnNewJourney));
        // The finishing screen was started by the list's item click, so its result must be matched
        // to that request and not to the earlier Add.
        lastRequest = reopen.intent;
        saveJourney(list, finish, "Journey added successfully on server");

        List<String> stored = new ArrayList<>();
        for (String[] r : server.rows("journeys")) {
            if (r[1].equals("3")) {
                // Start and end dates are stored in yyyy-MM-ddTHH:mm:ss form, unlike the
                // dd/MM/yyyy form on screen.
                assertTrue(r[6], r[6].matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d"));
                assertTrue(r[7], r[7].matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d"));
                stored.add(r[2] + "|" + r[3] + "|" + r[4] + "|" + r[5]);
            }
        }
        assertEquals(2, stored.size());
        assertTrue(stored.toString(), stored.contains("Depot to Town Hall|Van 2|10200|10245"));
        // The GPS journey is stored with 0 as its start odometer and the computed distance as its
        // end.
        assertTrue(stored.toString(), stored.contains("Town Hall to Brighton|Van 2|0|" + distance));
    }

    @Test
    public void theStandaloneTimeListOpensANewEntryFromItsAddButton() throws Exception {
        NavDrawer nav = loginAndSync();
        // The list fragment is put straight into the drawer frame with the framework fragment
        // manager, bypassing the drawer menu.
        nav.getFragmentManager().beginTransaction().replace(R.id.navdrawer_frame, new TimeUseList()).commit();
        idle();
        View add = nav.findViewById(R.id.btnAddOnTimeList);
        assertTrue(add.isShown());
        add.performClick();
        // The Add button must start the new-entry screen for a result.
        assertNotNull(startedForResult(nav, AddNewTimeUse.class));
    }

    @Test
    public void aDurationTypedWithACommaIsSavedAsThoseHours() throws Exception {
        NavDrawer nav = loginAndSync();
        openSection(nav, "Time Use");
        AddNewTimeUse add = openNewTimeEntry(nav);
        // The duration "1,5" uses a comma as the decimal separator.
        fillTimeEntry(add, "Fuser replaced", 2024, 3, 18, 10, "1,5", 0);
        saveTimeEntry(nav, add);

        nav.findViewById(R.id.btnDay).performClick();
        idle();
        pickDate(2024, 3, 18);
        // The comma duration is counted as one and a half hours, shown as 1.50.
        assertEquals("Total Logged Time: 1.50 Hours", text(nav, R.id.txtTimeCountOnTimeUseList));
        // serverRow finds the row whose column 2 (the description) matches; column 3 is the stored
        // duration.
        assertEquals("1.5", serverRow("techtimeuse", 2, "Fuser replaced")[3]);
    }

    @Test
    public void anAmountTypedWithACommaIsSavedAsADecimal() throws Exception {
        NavDrawer nav = loginAndSync();
        openSection(nav, "Expenses");
        ExpenseList list = Robolectric.buildActivity(ExpenseList.class, nextScreen(nav)).setup().get();
        AddNewExpense add = (AddNewExpense) openForResult(list, R.id.btnAddOnExpenseList, AddNewExpense.class);
        // The amount "4,50" uses a comma as the decimal separator.
        fillExpense(add, "Parking at Seafront Hotel", "4,50", 15, "Parking", "0");
        saveExpense(list, add);

        ListView lv = (ListView) list.findViewById(R.id.listExpensesOnExpenseList);
        assertEquals("Amount: 4.50", rowTexts(lv, R.id.txtTypeOnExpenseListItem).get(0));
        // Column 4 of the expense row is the amount, stored as 4.5.
        assertEquals("4.5", serverRow("expenses", 2, "Parking at Seafront Hotel")[4]);
    }

    @Test
    public void aJourneyFinishedOfflineIsSentAtTheNextSyncWithItsDatesInUtcForm() throws Exception {
        NavDrawer nav = loginAndSync();
        openSection(nav, "Journeys");
        JourneyList list = Robolectric.buildActivity(JourneyList.class, nextScreen(nav)).setup().get();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept so it can be restored once the journey has been saved
        // offline.
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the save has to fall back to the local database.
        shadowOf(cm).setActiveNetworkInfo(null);

        AddNewJourney odo = (AddNewJourney) openForResult(list, R.id.btnAddOnJourneyList, AddNewJourney.class);
        type(odo, R.id.edtDescriptionOnNewJourney, "Depot to Seafront Hotel");
        type(odo, R.id.edtVehicalOnNewJourney, "Van 2");
        odo.findViewById(R.id.edtStartDateOnNewJourney).performClick();
        idle();
        pickDateTime(2024, 3, 15, 14, 0);
        odo.findViewById(R.id.edtEndDateOnNewJourney).performClick();
        idle();
        pickDateTime(2024, 3, 15, 15, 30);
        type(odo, R.id.edtStartOdometerOnNewJourney, "10300");
        type(odo, R.id.edtEndOdometerOnNewJourney, "10352");
        saveJourney(list, odo, "Journey added successfully in local Database");
        // No journey request may reach the server while offline.
        assertNull(server.lastRequest("NHAddJourney"));

        // back online, Refresh in the drawer starts a new Dashboard, which sends the journey
        shadowOf(cm).setActiveNetworkInfo(network);
        // Each call removes one started intent from the queue, so the loop empties it and nothing
        // started earlier is taken for the sync's screen.
        while (shadowOf(list).getNextStartedActivity() != null) {
            // the screens started so far are not the sync's
        }
        sync(new Intent(app, Dashboard.class));
        String[] sent = serverRow("journeys", 2, "Depot to Seafront Hotel");
        // Columns 4 and 5 of the journey row are the start and end odometer readings.
        assertEquals("10300|10352", sent[4] + "|" + sent[5]);
        assertTrue(sent[6], sent[6].matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d"));
        assertTrue(sent[7], sent[7].matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d"));
    }

    // ---------------------------------------------------------------- expense and journey helpers

    /** Presses the list's Add button; returns the screen it starts for a result. */
    private Activity openForResult(Activity list, int button, Class<? extends Activity> screen) {
        // The Add button must start the form with startActivityForResult; a plain start would
        // leave no result request to check.
        list.findViewById(button).performClick();
        ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        assertNotNull(started);
        // Request code 1 is the only one these lists are expected to use for a new form.
        assertEquals(1, started.requestCode);
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        // receiveResult in the save helpers finds the request code by this same intent, so it is
        // stored until the form is saved.
        lastRequest = started.intent;
        // setup() runs the form through create, start and resume so its views and menu exist
        // before typing.
        Activity a = Robolectric.buildActivity(screen, started.intent).setup().get();
        idle();
        return a;
    }

    /** Types the expense; the three dates (March 2024) through the screen's date pickers. */
    private void fillExpense(AddNewExpense add, String desc, String amount, int day, String type, String ticket) {
        type(add, R.id.edtDescriptionOnNewExpense, desc);
        type(add, R.id.edtAmountOnNewExpense, amount);
        // The incurred, reimbursed and invoice dates each open their own date dialog, all answered
        // with the same day.
        for (int id : new int[] {R.id.edtIncurredDateOnNewExpense, R.id.edtImbursedDateOnNewExpense,
                R.id.edtInvoiceDateOnNewExpense}) {
            add.findViewById(id).performClick();
            idle();
            pickDate(2024, 3, day);
        }
        type(add, R.id.edtTypeOnNewExpense, type);
        type(add, R.id.edtTicketOnNewExpense, ticket);
    }

    private void saveExpense(ExpenseList list, AddNewExpense add) throws Exception {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(add).clickMenuItem(R.id.action_save_expense);
        // The earlier alert is passed so only a dialog shown after this save is taken as its
        // answer.
        assertEquals("Expense added Successfully on Server", waitForNewMessage(before, 20000));
        pressOk();
        assertTrue(add.isFinishing());
        Intent result = shadowOf(add).getResultIntent();
        assertTrue(result.getSerializableExtra("expenses") instanceof Expenses);
        // The form's own result code is passed on; only the time-use helper asserts that it is
        // RESULT_OK.
        shadowOf(list).receiveResult(lastRequest, shadowOf(add).getResultCode(), result);
        idle();
    }

    private void saveJourney(JourneyList list, AddNewJourney add, String message) throws Exception {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // Journeys save with the action_save menu item, while expenses and time use have their own
        // save item ids.
        shadowOf(add).clickMenuItem(R.id.action_save);
        assertEquals(message, waitForNewMessage(before, 20000));
        pressOk();
        assertTrue(add.isFinishing());
        Intent result = shadowOf(add).getResultIntent();
        // The list gets the saved journey back in the "journey" extra.
        assertTrue(result.getSerializableExtra("journey") instanceof Journey);
        shadowOf(list).receiveResult(lastRequest, shadowOf(add).getResultCode(), result);
        idle();
    }

    /** The device's GPS reports this position now. */
    private static void fix(Activity a, double lat, double lng) {
        LocationManager lm = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
        // Enabling the GPS provider is required, or the screen would find no usable provider.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        // The fix is stamped with the current time so it is dated now.
        l.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    /** Picks a day (month 1-12) and a time in the date dialog, then the time dialog it opens. */
    private static void pickDateTime(int y, int m, int d, int hour, int minute) {
        pickDate(y, m, d);
        // Pressing OK on the date dialog opens the time dialog, so it is the newest dialog at this
        // point.
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    // ---------------------------------------------------------------- time use helpers

    /** The fragment's Add menu item starts AddNewTimeUse for a result. */
    private AddNewTimeUse openNewTimeEntry(NavDrawer nav) throws Exception {
        // clickMenuItem returns false when the item is absent, so this also checks the fragment's
        // Add item is on the drawer's menu.
        assertTrue(shadowOf(nav).clickMenuItem(R.id.action_new_item_timeuse));
        ShadowActivity.IntentForResult started = shadowOf(nav).getNextStartedActivityForResult();
        assertNotNull(started);
        assertEquals(AddNewTimeUse.class.getName(), started.intent.getComponent().getClassName());
        lastRequest = started.intent;
        // Unlike openForResult, no idle() follows and the request code is not checked.
        return Robolectric.buildActivity(AddNewTimeUse.class, started.intent).setup().get();
    }

    /**
     * Shared by every open helper and save helper; it holds the intent of the form currently open.
     */
    private Intent lastRequest;

    /** Types the entry; date, start time and type through the screen's pickers. */
    private void fillTimeEntry(AddNewTimeUse add, String desc, int y, int m, int d, int hour, String hours,
            int typeRow) throws Exception {
        type(add, R.id.edtDescriptionOnNewTimeUse, desc);
        add.findViewById(R.id.edtDateOnNewTimeUse).performClick();
        idle();
        pickDate(y, m, d);
        add.findViewById(R.id.edtStartTimeOnNewTimeUse).performClick();
        idle();
        // The start time comes from a custom dialog with its own TimePicker and save button, not a
        // TimePickerDialog.
        Dialog time = ShadowDialog.getLatestDialog();
        TimePicker picker = (TimePicker) time.findViewById(R.id.timePicker);
        // TimePicker.setHour and setMinute need API level 23 or later; the minute is always set to
        // 0.
        picker.setHour(hour);
        picker.setMinute(0);
        time.findViewById(R.id.btnSaveOnDatePiker).performClick();
        type(add, R.id.edtDurationinHoursOnNewTimeUse, hours);
        add.findViewById(R.id.edtTypeOnNewTimeUse).performClick();
        idle();
        Dialog type = ShadowDialog.getLatestDialog();
        ListView codes = (ListView) type.findViewById(R.id.listViewType);
        // The type dialog lists the codes; typeRow is the position clicked before its save button
        // is pressed.
        codes.performItemClick(codes.getAdapter().getView(typeRow, null, codes), typeRow, typeRow);
        type.findViewById(R.id.btnSaveOnType).performClick();
        idle();
    }

    /** Saves, accepts the success message and hands the result back to the list. */
    private void saveTimeEntry(NavDrawer nav, AddNewTimeUse add) throws Exception {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(add).clickMenuItem(R.id.action_save_action);
        String msg = waitForNewMessage(before, 20000);
        // startsWith lets the success message carry more text after this opening.
        assertTrue(msg, msg.startsWith("New Time Entry saved successfully"));
        pressOk();
        assertTrue(add.isFinishing());
        // The list is handed RESULT_OK below, so the form must have set that exact code.
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        Intent result = shadowOf(add).getResultIntent();
        assertTrue(result.getSerializableExtra("timeuse") instanceof TechnicianTimeUse);
        // The drawer receives the result because the Time Use list lives inside it as a fragment.
        shadowOf(nav).receiveResult(lastRequest, Activity.RESULT_OK, result);
        idle();
    }

    // ---------------------------------------------------------------- date picker

    /** Picks a day (month 1-12) in the date dialog just shown and presses OK. */
    private static void pickDate(int y, int m, int d) {
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months run from 0, so March (3) is passed as 2.
        dialog.updateDate(y, m - 1, d);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle() lets the date listener run and write the chosen date into its field before the
        // caller goes on.
        idle();
    }
}
