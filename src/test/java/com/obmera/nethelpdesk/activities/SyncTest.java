/*
 * Runs Dashboard's sync against the HelpdeskServer held in AppTestBase's server field, then reads
 * the app's local database to check row counts per table, the settings reply and how blank fields
 * in the server's data are handled. Work saved while the server is stopped is kept with flag=1 and
 * must reach the server at the next sync, which a newly built Dashboard starts. One test changes
 * sync choices through the Settings screen. restoreSettings puts them back after every test,
 * because the database lives on between tests in the JVM. count and value query the database
 * directly through DatabaseHelper.
 */
package com.obmera.nethelpdesk.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.obmera.nethelpdesk.db.DatabaseHelper;
import com.obmera.nethelpdesk.model.Expenses;
import com.obmera.nethelpdesk.model.Info;
import com.obmera.nethelpdesk.model.UserInfo;
import com.obmera.nethelpdesk.services.ExpenseService;
import com.obmera.nethelpdesk.services.InfoService;
import com.obmera.nethelpdesk.services.SettingService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import standin.helpdesk.HelpdeskServer;

/**
 * Job 3: Dashboard's sync (downloads, offline work sent first) and the Settings choices it reads.
 */
public class SyncTest extends AppTestBase {

    @Test
    public void syncStoresEveryDataSetOfTheStandIn() throws Exception {
        // login hands back the Dashboard intent without running it, so the two settings can be
        // switched on before the sync reads them and the stock and kb data are included in the
        // download.
        Intent dashboard = login();
        new SettingService().saveSettingsBool(true, "RTrackStock");
        new SettingService().saveSettingsBool(true, "syncKB");
        // A null result from sync fails the test before any table is read.
        assertNotNull(sync(dashboard));

        // local table, expected rows (the stand-in's seed; the technician's own time use only,
        // appointments that are not tasks, two key info lines per asset)
        Object[][] expected = {
                {"ticktstatus", 4}, {"setting", 1}, {"faults_tickets", 6}, {"policy", 4}, {"actions", 6},
                {"appointment", 5}, {"kb", 3}, {"area_customer_info", 3}, {"sites", 4}, {"users", 8},
                {"technicians", 4}, {"item", 4}, {"ItemSupplierClient", 2}, {"stock", 5}, {"fault_item", 3},
                {"assets", 6}, {"info", 12}, {"xType", 3}, {"xTypeCheckList", 5}, {"Generic", 3},
                {"typeInfo", 9}, {"field", 8}, {"lookup", 3}, {"lookup_charge_codes", 3},
                {"timeusecode", 4}, {"techniciantimeuses", 2}};
        // Each pair gives a table and its expected row count. The table name is the assertion
        // message, so a failure names the table whose count differs.
        for (Object[] e : expected) {
            assertEquals((String) e[0], e[1], count("select * from " + e[0]));
        }
        // the settings reply: the setting row, the "setting" preference and the ticket words
        assertEquals("6.9", value("select WebServiceVersion from setting"));
        assertEquals("Stand-in Test Services", value("select licensedTo from setting"));
        // The "setting" preference must be 0 after the settings reply. Using -1 as the default
        // makes a missing key fail instead of passing.
        assertEquals(0, SplashScreen.prefs.getInt("setting", -1));
        // The singular and plural ticket words come from the same settings reply and are held in
        // the UserInfo instance.
        assertEquals("Ticket", UserInfo.getinstance().getticketString());
        assertEquals("Tickets", UserInfo.getinstance().getticketsString());
        // line breaks of a ticket's details arrive as %0A
        assertEquals("Printer on floor 2 jams on every job.\nTray already removed and refitted.",
                value("select Details from faults_tickets where faultid=5001"));
    }

    @Test
    public void workSavedOfflineReachesTheServerAtTheNextSync() throws Exception {
        // The port is saved before the server stops, so the restarted server listens on the
        // address the app signed in with.
        loginAndSync();
        int port = server.port();
        server.stop();

        // With the server stopped the expense cannot be sent, and the flag=1 count below shows it
        // was stored in the local expenses table instead.
        Expenses expense = new Expenses();
        expense.setDesc("Parking at Seafront Hotel");
        expense.setType("Parking");
        expense.setAmount(4.5f);
        expense.setRequestId(5004);
        expense.setDateIncurred("09/05/2024");
        new ExpenseService().sendToServer(expense);
        Info field = new Info();
        field.setIKind("D");
        field.setISite(100);
        field.setINum(1);
        field.setISeq(3);
        field.setIData("16/01/2023");
        field.setYname("Install Date");
        // InfoService.sendToServer reports false because the send failed. The Info row is still
        // stored locally with flag=1, as the next assertions count.
        assertFalse(new InfoService().sendToServer(field));
        assertEquals(1, count("select * from expenses where flag=1"));
        assertEquals(1, count("select * from info where flag=1"));

        // Restarting on the same port matters, because the app keeps calling the service URL it
        // logged in with.
        server = HelpdeskServer.start(port);
        // Refresh in the drawer starts a new Dashboard
        sync(new Intent(app, Dashboard.class));

        // The last expenses row on the server is the one just uploaded. Column 2 holds the
        // description, column 5 the request id and column 6 the incurred date, which is entered
        // day-first on the device and arrives as year-month-day with a midnight time.
        String[] sent = last(server.rows("expenses"));
        assertEquals("Parking at Seafront Hotel", sent[2]);
        assertEquals("5004", sent[5]);
        assertEquals("2024-05-09 12:00:00 AM", sent[6]);
        // Besides the parsed row, the raw NHAddExpense request must carry the description in an
        // exdescription element.
        assertTrue(server.lastRequest("NHAddExpense").contains("<exdescription"));
        boolean found = false;
        // The server's info rows come in no fixed order, so every row is checked for the kind,
        // site, number, sequence and data set above.
        for (String[] r : server.rows("info")) {
            found |= "D".equals(r[0]) && "100".equals(r[1]) && "1".equals(r[2]) && "3".equals(r[3])
                    && "16/01/2023".equals(r[4]);
        }
        assertTrue(found);
        // nothing flagged is left behind
        assertEquals(0, count("select * from info where flag=1"));
    }

    @Test
    public void aSyncWhileTheServerDoesNotAnswerKeepsWorkSavedOffline() throws Exception {
        loginAndSync();
        int port = server.port();
        // The server is stopped while the emulated device keeps its network, so the sync meets a
        // connection that fails rather than a missing network.
        server.stop();

        Expenses expense = new Expenses();
        expense.setDesc("Taxi to Seafront Hotel");
        expense.setType("Travel");
        expense.setAmount(12.5f);
        expense.setRequestId(5004);
        expense.setDateIncurred("10/05/2024");
        // Because the server is down, the expense is stored locally with flag=1. The query matches
        // it by description, so other rows in the table cannot change the count.
        new ExpenseService().sendToServer(expense);
        String offline = "select * from expenses where desc='Taxi to Seafront Hotel' and flag=1";
        assertEquals(1, count(offline));

        // the device has a network, but the helpdesk server does not answer
        sync(new Intent(app, Dashboard.class));
        // The failed sync must neither clear the flag nor drop the row.
        assertEquals(1, count(offline));

        server = HelpdeskServer.start(port);
        sync(new Intent(app, Dashboard.class));
        // findServerRow looks up the upload by its description in column 2, and assertNotNull
        // turns a missing row into a plain failure.
        String[] sent = findServerRow("expenses", 2, "Taxi to Seafront Hotel");
        assertNotNull(sent);
        assertEquals("5004", sent[5]);
        // Once the upload succeeds the flag is cleared, so the offline query finds nothing.
        assertEquals(0, count(offline));
    }

    @Test
    public void aTicketLoggedWithoutAnAssetKeepsItsFieldsAndTheNextTickets() throws Exception {
        // restartServerWithSeed puts the second text in place of the first in the server's seed,
        // so one ticket line keeps its first and last fields and the two fields between them
        // become empty. The checks below show that empty fields do not shift later columns: all
        // six tickets are stored, none has faultid 0, and ticket 5001's SLDesc and the next
        // ticket's Symptom are unchanged.
        restartServerWithSeed("Standard SLA~100~1~GMT", "Standard SLA~~~GMT");
        loginAndSync();

        assertEquals(6, count("select * from faults_tickets"));
        assertEquals(0, count("select * from faults_tickets where faultid=0"));
        assertEquals("Standard SLA", value("select SLDesc from faults_tickets where faultid=5001"));
        assertEquals("Scanner gun not charging", value("select Symptom from faults_tickets where faultid=5002"));
    }

    @Test
    public void anAssetWithoutItsTypeIsLeftOutAndTheAssetsAfterItKeepTheirFields() throws Exception {
        // One asset line loses its value after the tag. The sync must leave that asset out without
        // storing a did=0 row, and asset 9003, which comes after it, keeps its type 22 and its
        // memo.
        restartServerWithSeed("AC-0002~21~", "AC-0002~~");
        loginAndSync();

        assertEquals(0, count("select * from assets where dinvno='AC-0002' or did=0"));
        assertEquals("22", value("select dtype from assets where did=9003"));
        assertEquals("Warehouse office PC", value("select dmemo from assets where did=9003"));
    }

    @Test
    public void settingsFromLoginAreSavedAndTheNextSyncFollowsThem() throws Exception {
        // openLogin stops at the login screen without signing in, so Settings is reached through
        // Login's settings button.
        Login login = openLogin();
        login.findViewById(R.id.btnSettings).performClick();
        Intent next = nextScreen(login);
        assertEquals(Settings.class.getName(), next.getComponent().getClassName());
        Settings settings = Robolectric.buildActivity(Settings.class, next).setup().get();
        CheckBox actions = (CheckBox) settings.findViewById(R.id.checkBoxActions);
        CheckBox kb = (CheckBox) settings.findViewById(R.id.checkBoxKB);
        CheckBox allData = (CheckBox) settings.findViewById(R.id.checkBoxAllData);
        CheckBox myData = (CheckBox) settings.findViewById(R.id.checkBoxMyData);
        // The actions box starts ticked, as restoreSettings leaves it, so one click unticks it.
        assertTrue(actions.isChecked());
        actions.performClick();
        // The other boxes are clicked only when they are not already in the wanted state. A click
        // on a ticked box would untick it, so this keeps the test independent of how they start.
        if (!kb.isChecked()) {
            kb.performClick();
        }
        if (allData.isChecked()) {
            allData.performClick();
        }
        if (!myData.isChecked()) {
            myData.performClick();
        }
        ((SeekBar) settings.findViewById(R.id.photoSeekBar)).setProgress(30);
        // The seek bar was set to 30 just before the save, which is the PhotoQPerc value checked
        // below.
        shadowOf(settings).clickMenuItem(R.id.action_save_action);
        // waitForDialogMessage waits up to 5000 ms for the save's confirmation text.
        assertEquals("Settings saved.", waitForDialogMessage(5000));
        // The setting table stores each box as the text "0" or "1".
        assertEquals("0", value("select syncActions from setting"));
        assertEquals("1", value("select syncKB from setting"));
        assertEquals("30", value("select PhotoQPerc from setting"));
        assertEquals("0", value("select syncalldata from setting"));

        // reopened, the screen shows the stored choice, and saving it again keeps it
        Settings again = Robolectric.buildActivity(Settings.class, next).setup().get();
        assertFalse(((CheckBox) again.findViewById(R.id.checkBoxAllData)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.checkBoxMyData)).isChecked());
        // A second save with nothing changed must leave syncalldata at 0.
        shadowOf(again).clickMenuItem(R.id.action_save_action);
        assertEquals("0", value("select syncalldata from setting"));

        loginAndSync();
        // With syncActions off, the sync never sends NHGetAllActions and the actions table stays
        // empty. kb, now switched on, gets its three rows.
        assertNull(server.lastRequest("NHGetAllActions"));
        assertEquals(0, count("select * from actions"));
        assertEquals(3, count("select * from kb"));
    }

    /** The app's database outlives a test in this JVM: back to the bundled choices. */
    @After
    public void restoreSettings() {
        // These are the values the other tests assume: syncActions and syncalldata on, syncKB and
        // RTrackStock off, and 50 for PhotoQPerc.
        SettingService settings = new SettingService();
        settings.saveSettingsBool(true, "syncActions");
        settings.saveSettingsBool(false, "syncKB");
        settings.saveSettingsBool(true, "syncalldata");
        settings.saveSettingsBool(false, "RTrackStock");
        settings.saveSettingsInt(50, "PhotoQPerc");
    }

    /**
     * Counts the rows of any query. Each call opens the database through a new DatabaseHelper and
     * closes the cursor before returning.
     */
    private int count(String sql) {
        Cursor c = new DatabaseHelper(app).open().executeSelect(sql);
        int n = c.getCount();
        c.close();
        return n;
    }

    private String value(String sql) {
        Cursor c = new DatabaseHelper(app).open().executeSelect(sql);
        // Returns the first column of the first row, or null when the query finds no rows.
        String v = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return v;
    }

    private static String[] last(List<String[]> rows) {
        // Returns the last row in list order. On an empty list, get(-1) throws
        // IndexOutOfBoundsException.
        return rows.get(rows.size() - 1);
    }
}
