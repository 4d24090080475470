/*
 * Issues items on a ticket and records item scans through the AddNewFaultItem and MyItemScanList
 * screens, run under Robolectric against a HelpdeskServer on a local port, and checks what lands
 * in the server's tables, the device's tables and the lists. Each test first logs in and syncs,
 * then builds the screen with the same extras the ticket detail passes, using openIssueItems or
 * openScans. Offline cases are made in one of two ways: the ConnectivityManager shadow reports no
 * active network while the server keeps running, or the server is stopped and later restarted on
 * the same port. A later sync, drawer start-up or reopened screen then shows whether the held work
 * was sent. The helpers at the end find server rows by key columns and local lines by their note.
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
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.obmera.nethelpdesk.adapters.AdapterForFaultItems;
import com.obmera.nethelpdesk.model.FaultItem;
import com.obmera.nethelpdesk.model.Item;
import com.obmera.nethelpdesk.model.Item_Scans;
import com.obmera.nethelpdesk.model.Stock;
import com.obmera.nethelpdesk.services.FaultItemService;
import com.obmera.nethelpdesk.services.ItemService;
import com.obmera.nethelpdesk.services.SettingService;
import com.obmera.nethelpdesk.services.StockService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import standin.helpdesk.HelpdeskServer;

/**
 * Items issued on a ticket (AddNewFaultItem) and the scans of an item line (MyItemScanList),
 * started with the extras the ticket detail passes.
 */
public class ItemsTest extends AppTestBase {

    /**
     * Issues two of item 1001 on ticket 5001 with stock tracked at location 1, then follows the
     * line to the server table, the server stock, the result handed back to the caller and the row
     * the ticket's adapter draws.
     */
    @Test
    public void issuedItemReachesTheServerTakesItsStockAndIsListedOnTheTicket() throws Exception {
        // Tracking is switched on before the screen opens; the server stock figure checked after
        // the save depends on it.
        trackStockAtMainStore();
        loginAndSync();

        AddNewFaultItem issue = openIssueItems(5001, 1001, 1);
        // chooseQuantity selects position qty - 1, so a quantity of 2 selects spinner position 1.
        chooseQuantity(issue, 2);
        ((EditText) issue.findViewById(R.id.itemNote)).setText("Fitted in tray 2");
        shadowOf(issue).clickMenuItem(R.id.action_save_item);
        // waitForMessage is given only the start of the dialog text and returns the whole message;
        // the ending ("on server" or "in local Database") shows which path the save took.
        assertEquals("Item added successfully on server", waitForMessage("Item added"));

        // The new faultitems row is found by its note in column 7; column 0 holds the ticket and
        // column 1 the item, and column 6 holds the price that the adapter later shows as 45.00
        // each.
        String[] line = serverRow("faultitems", 7, "Fitted in tray 2");
        assertEquals("5001", line[0]);
        assertEquals("1001", line[1]);
        assertEquals("2", line[2]);
        assertEquals("2", line[3]);
        assertEquals("45.0", line[6]);
        // The server's stock row for item 1001 at location 1 must read 18 once the save has gone
        // through.
        assertEquals("18", stockOnServer("1001", "1"));

        // The screen finishes and sets RESULT_OK only after the success dialog is dismissed, so
        // the OK press comes before the finishing checks.
        pressOk();
        assertTrue(issue.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(issue).getResultCode());
        // The caller receives the saved line as a serializable extra under "faultitem"; flseq 2 is
        // the sequence number the save gave the new line.
        FaultItem returned = (FaultItem) shadowOf(issue).getResultIntent().getSerializableExtra("faultitem");
        assertEquals(2, returned.getFlseq());

        // the ticket's item list shows the new line from the local table
        List<FaultItem> lines = new FaultItemService().getMyFaultItemById(5001);
        // Two local lines: the new one and the one the ticket already had.
        assertEquals(2, lines.size());
        AdapterForFaultItems adapter = new AdapterForFaultItems(issue, R.layout.faultitem_listitem, lines);
        // The local table does not fix the order of the two lines, so the position whose flseq is
        // 2 is chosen: position 0 if the first line is the new one, otherwise position 1.
        View row = adapter.getView(lines.get(0).getFlseq() == 2 ? 0 : 1, null, null);
        // The adapter shows the quantity as "2 x" and the price with two decimals and the word
        // "each".
        assertEquals("2 x", text(row, R.id.txtQty));
        assertEquals("Black Toner Cartridge", text(row, R.id.txtItemDesc));
        assertEquals("45.00 each", text(row, R.id.txtPrice));
        assertEquals("Fitted in tray 2", text(row, R.id.txtNote));
    }

    /**
     * With no network the line is kept on the device with flag 1. A later online issue is still
     * sent at once, and starting the drawer sends the kept line and resets its flag to 0.
     */
    @Test
    public void offlineIssueIsKeptWithFlag1AndSentByTheTicketList() throws Exception {
        trackStockAtMainStore();
        loginAndSync();

        // The current NetworkInfo is saved first so that it can be put back when the test goes
        // online again.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // A null active network makes the app treat the device as offline while the server is
        // still reachable, so only the app's own check sends the save to the local path.
        shadowOf(cm).setActiveNetworkInfo(null);
        AddNewFaultItem offline = openIssueItems(5004, 1001, 1);
        ((EditText) offline.findViewById(R.id.itemNote)).setText("Taken from the van");
        shadowOf(offline).clickMenuItem(R.id.action_save_item);
        assertEquals("Item added successfully in local Database", waitForMessage("Item added"));
        pressOk();
        // findServerRow returns null instead of failing, which proves the line never reached the
        // server.
        assertNull(findServerRow("faultitems", 7, "Taken from the van"));
        FaultItem kept = localLine(5004, "Taken from the van");
        // Flag 1 marks a line that is still waiting to be sent.
        assertEquals(1, kept.getFlag());

        // back online the next issue is not held up, and the stock it sends includes the offline one
        shadowOf(cm).setActiveNetworkInfo(network);
        AddNewFaultItem online = openIssueItems(5004, 1001, 1);
        ((EditText) online.findViewById(R.id.itemNote)).setText("Spare for the office");
        shadowOf(online).clickMenuItem(R.id.action_save_item);
        // The prefix includes "on" so the wait cannot match the earlier local-database message.
        assertEquals("Item added successfully on server", waitForMessage("Item added successfully on"));
        assertEquals("18", stockOnServer("1001", "1"));

        // the ticket list, opened again, sends what was kept and clears its flag
        Robolectric.buildActivity(NavDrawer.class, new Intent(app, NavDrawer.class)).setup();
        assertEquals("1001", serverRow("faultitems", 7, "Taken from the van")[1]);
        // The flag is cleared after the upload, which may finish after the server row appears, so
        // the local line is polled for up to 10 seconds.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return localLine(5004, "Taken from the van").getFlag() == 0;
            }
        }, 10000);
    }

    /**
     * The device keeps its network but the server stops, so the save is not acknowledged. The
     * stock record keeps the adjustment as pending and the next sync delivers it.
     */
    @Test
    public void stockAdjustmentTheServerDidNotGetStaysPendingAndIsSentAtTheNextSync() throws Exception {
        trackStockAtMainStore();
        loginAndSync();
        AddNewFaultItem issue = openIssueItems(5001, 1001, 1);
        chooseQuantity(issue, 2);
        ((EditText) issue.findViewById(R.id.itemNote)).setText("Fitted during the outage");
        // the device keeps its network, the server goes away just before Save
        int port = server.port();
        server.stop();
        shadowOf(issue).clickMenuItem(R.id.action_save_item);
        // The message text is not checked here; only the stock record that the failed save left
        // behind matters.
        waitForMessage("Item added");
        // getStockById takes the item and the location. The record holds 2 as the adjustment not
        // yet on the server, while its quantity in stock is already 18 on the device.
        Stock pending = new StockService().getStockById(1001, 1);
        assertEquals(2, pending.getSLAdjustedStock());
        assertEquals(18, pending.getSLQtyInStock());

        server = HelpdeskServer.start(port);
        // Refresh in the drawer starts a new Dashboard
        sync(new Intent(app, Dashboard.class));
        // The server stock reads 18 only if the sync sent the pending adjustment of 2.
        assertEquals("18", stockOnServer("1001", "1"));
    }

    /**
     * Clears the price on an item picked from location -1 and saves. Validation must stop the save
     * before any request is made, and the screen must stay open.
     */
    @Test
    public void emptyPriceIsRefusedAndNothingIsSent() throws Exception {
        loginAndSync();
        AddNewFaultItem issue = openIssueItems(5001, 1002, -1);
        ((EditText) issue.findViewById(R.id.itemPrice)).setText("");
        shadowOf(issue).clickMenuItem(R.id.action_save_item);
        // The dialog starts with "Enter" and asks for both a price and a cost.
        assertEquals("Enter a price and a cost", waitForMessage("Enter"));
        pressOk();
        assertFalse(issue.isFinishing());
        // lastRequest returns null when no request with that name reached the server during the
        // test.
        assertNull(server.lastRequest("NHAddFaultItem"));
    }

    @Test
    public void scannedItemIsStoredOnTheServerAndItsNoteSaved() throws Exception {
        loginAndSync();
        installScanner();
        // Type 1 sends the new-item menu to a scanner started for result; type 0 opens a quantity
        // dialog instead.
        final MyItemScanList scans = openScans(5001, 1, 1);
        final ListView list = (ListView) scans.findViewById(R.id.listMyticketList);
        waitForRows(list, 1);
        // The line's existing scan is shown as its quantity and the technician's name.
        assertEquals("Quantity: 1 - admin", text(list.getAdapter().getView(0, null, list), R.id.txtItemDesc));

        shadowOf(scans).clickMenuItem(R.id.action_new_item_ticketitem);
        // The scan request is taken from the shadow and answered with receiveResult, carrying the
        // SCAN_RESULT and SCAN_RESULT_FORMAT extras the screen reads.
        ShadowActivity.IntentForResult scan = shadowOf(scans).getNextStartedActivityForResult();
        assertEquals(SCANNER + ".SCAN", scan.intent.getAction());
        shadowOf(scans).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "SN-TN-0002").putExtra("SCAN_RESULT_FORMAT", "CODE_128"));
        assertEquals("Scan uploaded successfully", waitForMessage("Scan"));
        // The itemsissued row is found by the serial in column 3. Column 1 holds the ticket,
        // column 2 the line number, and column 4 matches the user id 3 that login sets.
        String[] stored = serverRow("itemsissued", 3, "SN-TN-0002");
        assertEquals("5001", stored[1]);
        assertEquals("1", stored[2]);
        assertEquals("3", stored[4]);
        // The list holds the earlier scan and the new one once it has reloaded.
        waitForRows(list, 2);

        // a note typed on the scanned row is sent by Save
        int at = "SN-TN-0002".equals(text(list.getAdapter().getView(0, null, list), R.id.txtItemDesc)) ? 0 : 1;
        list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
        // Tapping a row opens a note dialog. Its neutral button keeps the note on the row, and the
        // note only reaches the server when the menu's Save runs.
        AlertDialog noteDialog = (AlertDialog) latestDialog();
        ((EditText) noteDialog.findViewById(R.id.editTextDialogUserInput)).setText("Left with reception");
        noteDialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(scans).clickMenuItem(R.id.action_item_save);
        assertEquals("Changes saved on server", waitForMessage("Changes"));
        // Column 6 of the scan's row holds the note.
        assertEquals("Left with reception", serverRow("itemsissued", 3, "SN-TN-0002")[6]);
    }

    /**
     * Issues a counted line (type 0) of ticket 5004, with two ordered, as one entry of quantity 2.
     * Once all are issued, the dialog offers no quantity and saving sends nothing.
     */
    @Test
    public void countedLineTakesAQuantityUntilNoneIsLeft() throws Exception {
        loginAndSync();
        MyItemScanList scans = openScans(5004, 1, 0);
        ListView list = (ListView) scans.findViewById(R.id.listMyticketList);
        // The offered quantities depend on what the server says is already issued, so the test
        // waits for the NHGetItemsIssuedDetails request before opening the dialog.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.lastRequest("NHGetItemsIssuedDetails") != null;
            }
        }, 10000);

        // two ordered, none issued: the quantity offered is 1 or 2
        shadowOf(scans).clickMenuItem(R.id.action_new_item_ticketitem);
        AlertDialog ask = (AlertDialog) latestDialog();
        Spinner quantity = (Spinner) ask.findViewById(R.id.spinner1);
        // Two ordered and none issued gives two choices, 1 and 2; position 1 picks quantity 2.
        assertEquals(2, quantity.getCount());
        quantity.setSelection(1);
        ask.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertEquals("Scan uploaded successfully", waitForMessage("Scan"));
        // The counted row is found by ticket 5004 in column 1, and its column 7 holds the
        // quantity.
        String[] stored = serverRow("itemsissued", 1, "5004");
        assertEquals("2", stored[7]);
        waitForRows(list, 1);
        assertEquals("Quantity: 2 - " + USER, text(list.getAdapter().getView(0, null, list), R.id.txtItemDesc));

        // nothing is left to issue: the empty quantity saves nothing
        latestDialog().onBackPressed();
        shadowOf(scans).clickMenuItem(R.id.action_new_item_ticketitem);
        ask = (AlertDialog) latestDialog();
        // Two ordered and two issued leaves nothing to offer, so the spinner is empty.
        assertEquals(0, ((Spinner) ask.findViewById(R.id.spinner1)).getCount());
        ask.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Queued main-looper work is run so that the dialog has closed before it is checked.
        idle();
        assertFalse(ask.isShowing());
        // Counts every itemsissued row of ticket 5004; one row proves that the empty choice added
        // nothing.
        int lines = 0;
        for (String[] r : server.rows("itemsissued")) {
            if ("5004".equals(r[1])) {
                lines++;
            }
        }
        assertEquals(1, lines);
    }

    /**
     * A scan saved with the server down gets a negative id on the device. When the line is
     * reopened online, it is listed next to the server's scan of that line, which keeps its server
     * id 7001.
     */
    @Test
    public void scanSavedWhileTheServerIsDownIsListedWithTheServersScansUnderANegativeId() throws Exception {
        loginAndSync();
        installScanner();
        // the scans of another line are on the device first (7002 of 5006)
        MyItemScanList other = openScans(5006, 1, 1);
        waitForRows((ListView) other.findViewById(R.id.listMyticketList), 1);

        int port = server.port();
        server.stop();
        MyItemScanList offline = openScans(5001, 1, 1);
        // With the server down, the line's list starts empty.
        waitForRows((ListView) offline.findViewById(R.id.listMyticketList), 0);
        shadowOf(offline).clickMenuItem(R.id.action_new_item_ticketitem);
        ShadowActivity.IntentForResult scan = shadowOf(offline).getNextStartedActivityForResult();
        shadowOf(offline).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "SN-TN-0003").putExtra("SCAN_RESULT_FORMAT", "CODE_128"));
        // This message shows that the scan was kept on the device for a later upload.
        assertEquals("Scan will be uploaded when a connection can be made", waitForMessage("Scan"));

        // back online, the line's scans are opened again: the server's 7001 and the local one
        server = HelpdeskServer.start(port);
        MyItemScanList again = openScans(5001, 1, 1);
        ListView list = (ListView) again.findViewById(R.id.listMyticketList);
        // -1 asks for no particular number of rows; the count is checked on the next line.
        waitForRows(list, -1);
        assertEquals(2, list.getAdapter().getCount());
        // The two rows may come in either order, so each is checked by its description.
        for (int i = 0; i < 2; i++) {
            Item_Scans row = (Item_Scans) list.getAdapter().getItem(i);
            if ("SN-TN-0003".equals(row.getIIDDesc())) {
                assertTrue(row.getIIDid() < 0);
            } else {
                assertEquals("SN-TN-0001", row.getIIDDesc());
                assertEquals(7001, row.getIIDid());
            }
        }
    }

    // ------------------------------------------------------------------ helpers

    /** Stock tracking on at location 1 (Main Store), as the Settings screen saves it. */
    private void trackStockAtMainStore() {
        // The settings are written under the keys RTrackStock and RStockLocation that the screens
        // read.
        SettingService settings = new SettingService();
        settings.saveSettingsBool(true, "RTrackStock");
        settings.saveSettingsInt(1, "RStockLocation");
    }

    /** AddNewFaultItem as the ticket's item picker starts it: the picked item of its list. */
    private AddNewFaultItem openIssueItems(int faultId, int iid, int stockLocation) {
        Item picked = null;
        for (Item i : new ItemService().getItemsFromLocation(stockLocation, 0)) {
            if (i.getIid() == iid) {
                picked = i;
            }
        }
        assertNotNull(picked);
        Intent intent = new Intent(app, AddNewFaultItem.class);
        // The extra names (faultID, itemobj, stockLocation) must match the ones AddNewFaultItem
        // reads.
        intent.putExtra("faultID", faultId);
        intent.putExtra("itemobj", picked);
        intent.putExtra("stockLocation", stockLocation);
        return Robolectric.buildActivity(AddNewFaultItem.class, intent).setup().get();
    }

    /** MyItemScanList as the ticket's item line starts it. */
    private MyItemScanList openScans(int flid, int flseq, int type) {
        Intent intent = new Intent(app, MyItemScanList.class);
        // flID and flSeq name the ticket and its line, and type chooses scanning (1) or counted
        // quantity (0).
        intent.putExtra("flID", flid);
        intent.putExtra("flSeq", flseq);
        intent.putExtra("type", type);
        return Robolectric.buildActivity(MyItemScanList.class, intent).setup().get();
    }

    /** Picks the quantity and lets the spinner lay out so that the screen hears of it. */
    private void chooseQuantity(AddNewFaultItem issue, int qty) {
        ((Spinner) issue.findViewById(R.id.itemQty)).setSelection(qty - 1);
        // The selection only reaches the screen through queued main-looper work, so the looper is
        // idled five times for 20 ms each, 100 ms in all.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /**
     * Columns 0 and 1 of a stock row are the item and the location, and column 2 is the quantity
     * returned as text. Returns null when no row matches.
     */
    private String stockOnServer(String slid, String location) {
        for (String[] r : server.rows("stock")) {
            if (slid.equals(r[0]) && location.equals(r[1])) {
                return r[2];
            }
        }
        return null;
    }

    /**
     * Returns the first local line of the ticket with exactly this note. It throws AssertionError
     * when none is found, so a missing line fails the test with its ticket and note rather than
     * with a null dereference.
     */
    private static FaultItem localLine(int flid, String note) {
        for (FaultItem f : new FaultItemService().getMyFaultItemById(flid)) {
            if (note.equals(f.getFlnote())) {
                return f;
            }
        }
        throw new AssertionError("no local line " + flid + " " + note);
    }
}
