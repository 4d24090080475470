/*
 * Robolectric tests drive the Assets section against the HelpdeskServer in the server field, from
 * login through finding, editing, checking, moving and batching assets. The tests find an asset in
 * one of two ways: typing its tag in the "Search" dialog (typeNumber), or a simulated scan, where
 * scan registers a scanner activity for the scan intent and feeds back its result. openDetail then
 * builds NavDrawerAssetsDetails from the started intent and waits for its lines. Since Robolectric
 * does not run started activities, each child screen is built by hand, and its result is handed
 * back with receiveResult. Rows and drawer entries are found by their visible text, and server
 * tables are checked by column value.
 */
package com.obmera.nethelpdesk.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obmera.nethelpdesk.model.Asset;
import com.obmera.nethelpdesk.services.AssetService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Path;
import java.util.concurrent.Callable;

import standin.helpdesk.HelpdeskServer;

/**
 * Assets: the drawer's Assets screen, finding a tag by scan or by number, the asset screen and
 * its options, against the stand-in's assets AC-0001 (did 9001, printer at Acme Main Plant) and
 * AC-0002 (did 9002, switch, parent of 9001).
 */
public class AssetsTest extends AppTestBase {

    @Test
    public void aTagFoundByNumberOrByScanOpensItsAsset() throws Exception {
        // Logs in, syncs and opens the Assets section, then finds one asset by typed number and
        // another by scan.
        NavDrawer drawer = loginAndSync();
        openAssets(drawer);

        // clickMenuItem returns true only when the menu item was handled.
        assertTrue(shadowOf(drawer).clickMenuItem(R.id.action_find_asset));
        // The lower-case "ac-0002" still finds asset 9002, so the number lookup ignores case.
        typeNumber(drawer, "ac-0002");
        Intent detail = waitForStart(drawer, 20000);
        assertEquals(NavDrawerAssetsDetails.class.getName(), detail.getComponent().getClassName());
        // The "assetobj" extra carries the Asset object the screen will show.
        assertEquals(9002, ((Asset) detail.getSerializableExtra("assetobj")).getDid());

        // The first detail start was already consumed by waitForStart, so the next one waited for
        // belongs to the scan.
        scan(drawer, "AC-0001");
        detail = waitForStart(drawer, 20000);
        assertEquals(9001, ((Asset) detail.getSerializableExtra("assetobj")).getDid());
        NavDrawerAssetsDetails screen = openDetail(detail);
        assertEquals("AC-0001", field(screen, "Asset Tag"));
        assertEquals("SN-PR-4471", field(screen, "Serial Number"));

        // "Scan Next" closes the asset and the Assets screen starts the scanner again
        clickRow(drawerList(screen, "Scan Next"), "Scan Next");
        assertTrue(screen.isFinishing());
        // Scan Next finishes the asset screen with result code 99. The test forwards that result
        // to the drawer, which must react by starting the scan intent again.
        assertEquals(99, shadowOf(screen).getResultCode());
        shadowOf(drawer).receiveResult(detail, 99, shadowOf(screen).getResultIntent());
        assertEquals("com.google.zxing.client.android.SCAN", shadowOf(drawer).getNextStartedActivity().getAction());
    }

    @Test
    public void anUnknownTagOffersANewAssetThatIsCreatedOnTheServer() throws Exception {
        // An unknown tag asks for a site and then a type, and opens a new asset with those two
        // ids.
        NavDrawer drawer = loginAndSync();
        openAssets(drawer);
        // The scan is followed by two SearchDialog picks, site first and then asset type.
        scan(drawer, "ZZ-0042");
        pick(drawer, "Acme Manufacturing - Acme Warehouse");
        pick(drawer, "Desktop PC");
        Intent detail = waitForStart(drawer, 20000);
        // existing is 0 for a new asset. The default of -1 makes a missing extra fail.
        assertEquals(0, detail.getIntExtra("existing", -1));
        // 101 and 22 are the ids the two picked rows carry in the server data.
        assertEquals(101, detail.getIntExtra("siteid", 0));
        assertEquals(22, detail.getIntExtra("assetType", 0));

        NavDrawerAssetsDetails screen = openDetail(detail);
        assertEquals("ZZ-0042", field(screen, "Asset Tag"));
        type(screen, "Serial Number", "PC-NEW-77");
        shadowOf(screen).clickMenuItem(R.id.action_save);
        assertEquals("Asset created successfully on server", nextMessage());

        // The new asset row is found by its tag in column 2. Column 1 holds its site and column 3
        // its type.
        String[] created = serverRow("assets", 2, "ZZ-0042");
        assertEquals("101", created[1]);
        assertEquals("22", created[3]);
        assertNotNull(serverRow("info", 4, "PC-NEW-77"));
        // The serial number's info row points at the new asset through column 2, which must equal
        // the asset row's key in column 0.
        assertEquals(created[0], serverRow("info", 4, "PC-NEW-77")[2]);
    }

    @Test
    public void theStandaloneAssetBrowserListsTheTypesAndItsBackButtonCloses() throws Exception {
        loginAndSync();
        // The browser is built on its own, outside the drawer. It waits for three type rows, and
        // there its back button is shown and finishes the screen.
        AssetsPreList browser = Robolectric.buildActivity(AssetsPreList.class).setup().get();
        waitForRows((ListView) browser.findViewById(R.id.listAssetsOnAssetsList), 3);
        View back = browser.findViewById(R.id.btnBackOnAssetList);
        assertTrue(back.isShown());
        back.performClick();
        assertTrue(browser.isFinishing());
    }

    @Test
    public void theAssetsScreenListsByTypeSiteAndGroupAndOpensAnAsset() throws Exception {
        NavDrawer drawer = loginAndSync();
        openAssets(drawer);
        ListView choices = (ListView) drawer.findViewById(R.id.listAssetsOnAssetsList);
        EditText filter = (EditText) drawer.findViewById(R.id.edtSearchOnAssetList);
        // The Site, Group and Type buttons refill the same list, with four, three and three rows.
        drawer.findViewById(R.id.btnSite).performClick();
        waitForRows(choices, 4);
        assertNotNull(row(choices, "Town Hall"));
        drawer.findViewById(R.id.btnGroup).performClick();
        waitForRows(choices, 3);
        assertNotNull(row(choices, "Networking"));
        drawer.findViewById(R.id.btnType).performClick();
        waitForRows(choices, 3);
        // "PRINT" narrows the type list to one row.
        filter.setText("PRINT");
        waitForRows(choices, 1);
        clickRow(choices, "Laser Printer");

        // Tapping a type starts AssetsList for a result, with that type's id in TypeID.
        ShadowActivity.IntentForResult list = startedForResult(drawer, AssetsList.class);
        assertEquals(20, list.intent.getIntExtra("TypeID", 0));
        AssetsList assets = Robolectric.buildActivity(AssetsList.class, list.intent).setup().get();
        ListView rows = (ListView) assets.findViewById(R.id.listAssetsOnAssetsList);
        waitForRows(rows, 1);
        clickRow(rows, "Laser Printer - AC-0001");
        Intent detail = startedForResult(assets, NavDrawerAssetsDetails.class).intent;
        assertEquals(9001, detail.getIntExtra("did", 0));
        // existing is 1 for an asset already on the server, unlike the new asset in the scan test.
        assertEquals(1, detail.getIntExtra("existing", 0));

        drawer.findViewById(R.id.btnAll).performClick();
        // All starts AssetsList with no type, and it lists all six assets.
        AssetsList all = Robolectric.buildActivity(AssetsList.class, started(drawer, AssetsList.class)).setup().get();
        waitForRows((ListView) all.findViewById(R.id.listAssetsOnAssetsList), 6);

        // the commissioning download puts the assets not yet passed in My List, with their files
        shadowOf(drawer).clickMenuItem(R.id.action_sync);
        final TextView progress = (TextView) drawer.findViewById(R.id.txtDownload);
        final View bar = drawer.findViewById(R.id.assetsPreListDL);
        // Waits up to 60 seconds, until the counter reads "Downloaded 3/3" and the progress bar is
        // gone.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return progress.getText().toString().equals("Downloaded 3/3") && bar.getVisibility() == View.GONE;
            }
        }, 60000);
        // getMyAssetList reads the device's database, so the three downloaded assets were stored
        // locally.
        assertEquals(3, new AssetService().getMyAssetList().size());
        // Downloaded files are saved on external storage, in folders named by their ids under
        // Photos and Attachments.
        assertTrue(new java.io.File(android.os.Environment.getExternalStorageDirectory(), "NetHelpDesk/Photos/3003/switch.png").exists());
        assertTrue(new java.io.File(android.os.Environment.getExternalStorageDirectory(), "NetHelpDesk/Attachments/3004/switch-ports.txt").exists());
    }

    @Test
    public void aFieldAndAnInfoLineOfAnAssetAreSavedOnTheServer() throws Exception {
        NavDrawer drawer = loginAndSync();
        openAssets(drawer);
        // The Note and Model lines are edited, and save must report that the change reached the
        // server.
        NavDrawerAssetsDetails screen = findByNumber(drawer, "AC-0001");
        type(screen, "Note", "Main office printer, moved to floor 3");
        type(screen, "Model", "LaserJet 500");
        shadowOf(screen).clickMenuItem(R.id.action_save);
        assertEquals("Asset changes added successfully on server", nextMessage());
        // pressOk dismisses the message; the screen then finishes with RESULT_OK.
        pressOk();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        String[] printer = serverRow("assets", 4, "9001");
        // Column 8 of the asset row holds the note.
        assertEquals("Main office printer, moved to floor 3", printer[8]);
        // Column 6 keeps its earlier value, so saving one field leaves the asset's other fields as
        // they were.
        assertEquals("01/01/2023", printer[6]);
        assertEquals("LaserJet 500", serverRow("info", 4, "LaserJet 500")[4]);
        // The new Model line's columns 1, 2 and 3 are joined with ~ so all three are checked in
        // one comparison.
        assertEquals("100~1~2", serverRow("info", 4, "LaserJet 500")[1] + "~"
                + serverRow("info", 4, "LaserJet 500")[2] + "~" + serverRow("info", 4, "LaserJet 500")[3]);
    }

    @Test
    public void aNoteWithAnAmpersandIsKeptAsTypedOnTheServerAndOnTheDevice() throws Exception {
        // The ampersand must reach the server and the device's database unchanged, so the value is
        // not altered by the way the request is encoded.
        NavDrawer drawer = loginAndSync();
        openAssets(drawer);
        NavDrawerAssetsDetails screen = findByNumber(drawer, "AC-0001");
        type(screen, "Note", "Printer & scanner");
        shadowOf(screen).clickMenuItem(R.id.action_save);
        assertEquals("Asset changes added successfully on server", nextMessage());
        pressOk();

        assertEquals("Printer & scanner", serverRow("assets", 4, "9001")[8]);
        assertEquals("Printer & scanner", new AssetService().getAssetByDID(9001).getDMemo());
    }

    @Test
    public void aChecklistItemTickedIsSavedAndTheAssetShowsItsNewStatus() throws Exception {
        // Ticks one checklist item with a note, saves it, and checks the server rows and the asset
        // screen's status text.
        NavDrawerAssetsDetails screen = findAndOpen("AC-0002");
        ShadowActivity.IntentForResult checks = option(screen, "Checklist", AssetCheckList.class);
        // The checklist is started with request code 123.
        assertEquals(123, checks.requestCode);
        AssetCheckList checklist = Robolectric.buildActivity(AssetCheckList.class, checks.intent).setup().get();
        ListView items = (ListView) checklist.findViewById(R.id.listOnAssetCheckList);
        waitForRows(items, 2);
        assertNotNull(row(items, "Switch checks"));
        // The row's pass button opens a dialog for a note, and its neutral button accepts the
        // typed note.
        row(items, "Check link lights").findViewById(R.id.passBtn).performClick();
        AlertDialog note = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) note.findViewById(R.id.editTextDialogUserInput)).setText("All 24 lit");
        note.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(checklist).clickMenuItem(R.id.action_save);
        assertEquals("Changes saved on server", nextMessage());
        pressOk();
        assertEquals(Activity.RESULT_OK, shadowOf(checklist).getResultCode());

        String[] line = serverRow("devicechecklists", 2, "Check link lights");
        // Four columns of the checklist line are joined with ~ and checked together: asset,
        // result, note and a last flag column.
        assertEquals("9002~1~All 24 lit~1", line[0] + "~" + line[1] + "~" + line[4] + "~" + line[5]);
        // After the tick, column 9 of asset 9002's row on the server reads "3".
        assertEquals("3", serverRow("assets", 4, "9002")[9]);
        // Handing the checklist's result back to the asset screen makes it show the new commission
        // status.
        shadowOf(screen).receiveResult(checks.intent, Activity.RESULT_OK, shadowOf(checklist).getResultIntent());
        assertTrue(((TextView) screen.findViewById(R.id.txtCommStatus)).getText().toString()
                .startsWith("Commission status: Passed"));
    }

    @Test
    public void relatedAssetsAreListedAndOpen() throws Exception {
        // AC-0001 has one related parent, AC-0002, and no children, so the child list is hidden.
        NavDrawerAssetsDetails screen = findAndOpen("AC-0001");
        ShadowActivity.IntentForResult related = option(screen, "Related", AssetRelated.class);
        AssetRelated relatedScreen = Robolectric.buildActivity(AssetRelated.class, related.intent).setup().get();
        ListView parents = (ListView) relatedScreen.findViewById(R.id.listparent);
        waitForRows(parents, 1);
        assertEquals(View.GONE, relatedScreen.findViewById(R.id.listchild).getVisibility());
        clickRow(parents, "Network Switch - AC-0002");
        // Tapping the parent row starts the asset screen for asset 9002.
        Intent parent = startedForResult(relatedScreen, NavDrawerAssetsDetails.class).intent;
        assertEquals(9002, parent.getIntExtra("did", 0));
    }

    @Test
    public void anImageAndAnAttachmentOfAnAssetOpenInAViewer() throws Exception {
        NavDrawerAssetsDetails screen = findAndOpen("AC-0001");
        ImageList images = Robolectric.buildActivity(ImageList.class, option(screen, "Images", ImageList.class).intent).setup().get();
        ListView imageRows = (ListView) images.findViewById(R.id.listImagesOnImageList);
        waitForRows(imageRows, 1);
        clickRow(imageRows, "printer-front.png");
        // Polls until a file is handed on in an ACTION_VIEW intent.
        Intent view = waitForViewer(images);
        assertEquals("image/png", view.getType());
        // The saved image must have the exact byte count the server holds for it, 69.
        assertEquals(69, images.getContentResolver().openInputStream(view.getData()).readAllBytes().length);

        AttachmentList files = Robolectric.buildActivity(AttachmentList.class, option(screen, "Attachments", AttachmentList.class).intent).setup().get();
        ListView fileRows = (ListView) files.findViewById(R.id.listAttachmentsOnAttachmentList);
        waitForRows(fileRows, 1);
        clickRow(fileRows, "manual.txt");
        view = waitForViewer(files);
        assertEquals("text/plain", view.getType());
        // The text file is read back through its URI and checked by its opening words.
        assertTrue(new String(files.getContentResolver().openInputStream(view.getData()).readAllBytes())
                .startsWith("Quick guide"));
    }

    @Test
    public void assetsInTheBatchMoveToAnotherSiteWithTheirMoveFields() throws Exception {
        // Moves two batched assets to one site, fills a Location line on the way, and checks both
        // on the server.
        AssetsList myList = batchOfTwoMovedToTownHall();
        // Choosing the site starts UpdateAssetsInfo for a result, to collect the move fields.
        ShadowActivity.IntentForResult fields = startedForResult(myList, UpdateAssetsInfo.class);
        UpdateAssetsInfo update = Robolectric.buildActivity(UpdateAssetsInfo.class, fields.intent).setup().get();
        ListView lines = (ListView) update.findViewById(R.id.listMyAssetDetailsList);
        waitForRows(lines, 1);
        ((EditText) row(lines, "Location").findViewById(R.id.txtEdit1)).setText("Plant room");
        shadowOf(update).clickMenuItem(R.id.action_save);
        assertEquals("Asset moved and changes added successfully on server", nextMessage());
        pressOk();
        // The update screen's result goes back to My List, which then sends the move.
        shadowOf(myList).receiveResult(fields.intent, shadowOf(update).getResultCode(), shadowOf(update).getResultIntent());
        assertEquals("Assets moved on server", nextMessage());

        // Column 1 of each asset row is its site, so both assets now carry 102.
        assertEquals("102", serverRow("assets", 4, "9001")[1]);
        assertEquals("102", serverRow("assets", 4, "9002")[1]);
        String[] location = serverRow("info", 4, "Plant room");
        assertEquals("102", location[1]);
        // The Location info line carries the new site and the first asset's key.
        assertEquals(serverRow("assets", 4, "9001")[0], location[2]);
    }

    @Test
    public void aBatchMoveTheServerDoesNotTakeIsReportedAsMovedLocally() throws Exception {
        // The same move, but the server goes down before the move is sent, so it is kept on the
        // device only.
        AssetsList myList = batchOfTwoMovedToTownHall();
        ShadowActivity.IntentForResult fields = startedForResult(myList, UpdateAssetsInfo.class);
        UpdateAssetsInfo update = Robolectric.buildActivity(UpdateAssetsInfo.class, fields.intent).setup().get();
        waitForRows((ListView) update.findViewById(R.id.listMyAssetDetailsList), 1);
        shadowOf(update).clickMenuItem(R.id.action_save);
        nextMessage();
        pressOk();

        // the server stops answering as the assets are moved
        server.stop();
        // With the server stopped, My List keeps the move on the device and reports it.
        shadowOf(myList).receiveResult(fields.intent, shadowOf(update).getResultCode(), shadowOf(update).getResultIntent());
        assertEquals("Assets moved locally", nextMessage());
        // The server still has site 100, while the local record has the new site and a flag of 1.
        assertEquals("100", findServerRow("assets", 4, "9001")[1]);
        Asset kept = new AssetService().getAssetByDID(9001);
        assertEquals(102, kept.getDsite());
        assertEquals(1, kept.getFlag());
    }

    @Test
    public void anAssetMovedOnItsScreenAsksForItsMoveFieldsFirst() throws Exception {
        // Changing one asset's site asks for its move fields first, then saves and closes the
        // screen.
        NavDrawerAssetsDetails screen = findAndOpen("AC-0001");
        clickRow(drawerList(screen, "Change Site"), "Change Site");
        pick(screen, "Acme Manufacturing - Acme Warehouse");
        ShadowActivity.IntentForResult fields = startedForResult(screen, UpdateAssetsInfo.class);
        // The move fields are started with request code 444.
        assertEquals(444, fields.requestCode);
        UpdateAssetsInfo update = Robolectric.buildActivity(UpdateAssetsInfo.class, fields.intent).setup().get();
        ListView lines = (ListView) update.findViewById(R.id.listMyAssetDetailsList);
        waitForRows(lines, 1);
        // The Location line comes prefilled with "Store room".
        assertEquals("Store room", ((EditText) row(lines, "Location").findViewById(R.id.txtEdit1)).getText().toString());
        shadowOf(update).clickMenuItem(R.id.action_save);
        nextMessage();
        pressOk();
        shadowOf(screen).receiveResult(fields.intent, shadowOf(update).getResultCode(), shadowOf(update).getResultIntent());
        final NavDrawerAssetsDetails s = screen;
        // The asset screen closes only after the move is saved, so the test polls for up to 20
        // seconds for it to finish.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return s.isFinishing();
            }
        }, 20000);

        assertEquals("101", serverRow("assets", 4, "9001")[1]);
        assertEquals("101", serverRow("info", 4, "Store room")[1]);
    }

    @Test
    public void withoutTheRightToAddAssetsAnUnknownTagIsRefused() throws Exception {
        // the same helpdesk, with RCanAddAssets (setting field 4) off
        restartServerWithSeed("\n0~0~0~1~1~", "\n0~0~0~1~0~");

        // Logs in with the add-assets right off, then scans twice: once cancelled and once with an
        // unknown tag.
        NavDrawer drawer = loginAndSync();
        openAssets(drawer);
        // A cancelled scan, with a null code, starts nothing.
        scan(drawer, null);
        idle();
        assertEquals(null, nextScreen(drawer));
        // An unknown tag is refused with a message, and no new-asset screen or "Search" dialog
        // appears.
        scan(drawer, "ZZ-0042");
        assertEquals("You do not have permission to create Assets", nextMessage());
        assertEquals(null, nextScreen(drawer));
        assertEquals(null, ((DialogFragment) drawer.getFragmentManager().findFragmentByTag("Search")));
    }

    @Test
    public void anAssetOnHoldCannotBeCommissionedAndAnUnchangedAssetIsNotSent() throws Exception {
        // Opens BC-0002, then tries the checklist and a save with nothing changed.
        NavDrawerAssetsDetails screen = findAndOpen("BC-0002");
        // The last update request the server recorded is kept so a later one can be detected.
        String sent = server.lastRequest("NHUpdateAsset");
        clickRow(drawerList(screen, "Checklist"), "Checklist");
        // The checklist is refused while any child asset is not commissioned.
        assertEquals("Cannot commission until all child Assets have been commissioned", waitForDialogMessage(5000));
        assertEquals(null, started(screen, AssetCheckList.class));
        shadowOf(screen).clickMenuItem(R.id.action_save);
        assertEquals("No Asset changes made", nextMessage());
        // The reference comparison expects the same recorded request object, so saving with no
        // change sent no update.
        assertTrue(sent == server.lastRequest("NHUpdateAsset"));
    }

    @Test
    public void aChangeSavedOfflineIsSentOnceTheServerAnswersAgain() throws Exception {
        // AC-0001 has a Serial Number and, here, no Model
        Path seed = restartServerWithSeed("D~100~1~2~LaserJet 400\n", "");
        NavDrawer drawer = loginAndSync();
        openAssets(drawer);
        NavDrawerAssetsDetails screen = findByNumber(drawer, "AC-0001");
        // The port is kept so the restarted server is reachable at the address the app already
        // uses.
        int port = server.port();
        server.stop();
        type(screen, "Note", "Toner low");
        type(screen, "Serial Number", "SN-PR-4472");
        type(screen, "Model", "LaserJet 500");
        shadowOf(screen).clickMenuItem(R.id.action_save);
        // With the server down, the change is stored in the device's database.
        assertEquals("Asset changes added successfully on local database", nextMessage());
        pressOk();

        server = HelpdeskServer.start(port, seed);
        // Finding another asset is a server call that also sends the stored asset change, so the
        // note arrives before the info lines.
        shadowOf(drawer).clickMenuItem(R.id.action_find_asset);
        typeNumber(drawer, "AC-0002");
        waitForStart(drawer, 20000);
        assertEquals("Toner low", serverRow("assets", 4, "9001")[8]);
        // Refresh in the drawer starts a new Dashboard, which sends the info lines
        sync(new Intent(app, Dashboard.class));
        // The info lines are matched on several column values together, here with the last one
        // telling the Serial Number and Model lines apart.
        assertEquals("SN-PR-4472", findServerRow("info", "D", "100", "1", "1")[4]);
        assertEquals("LaserJet 500", findServerRow("info", "D", "100", "1", "2")[4]);
    }

    // ---------------------------------------------------------------------------------------

    /** The asset screen's drawer list (the list that has this entry). */
    private static ListView drawerList(NavDrawerAssetsDetails screen, String entry) {
        // Walks the whole window, drawer included, and returns the first ListView that has a row
        // with this entry; throws if there is none.
        for (ListView l : lists(screen.getWindow().getDecorView(), new java.util.ArrayList<ListView>())) {
            if (row(l, entry) != null) {
                return l;
            }
        }
        throw new AssertionError("no drawer entry " + entry);
    }

    /** The newest start of that screen, or null. */
    private static Intent started(Activity activity, Class<? extends Activity> screen) {
        // Drains every start the shadow has queued and keeps the first one whose component is the
        // screen. Later calls therefore see no stale starts. Intents without a component never
        // match, and null means none was found.
        Intent found = null;
        for (Intent next = shadowOf(activity).getNextStartedActivity(); next != null; next = shadowOf(activity).getNextStartedActivity()) {
            if (found == null && next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                found = next;
            }
        }
        return found;
    }

    /** Waits for the ACTION_VIEW intent that hands a file to the viewer app. */
    private static Intent waitForViewer(final Activity activity) throws Exception {
        // The one-element array lets the anonymous Callable hand back the intent it found.
        final Intent[] view = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Intent next = shadowOf(activity).getNextStartedActivity();
                // Starts that are not ACTION_VIEW are consumed and dropped while polling, for up
                // to 10 seconds.
                if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) {
                    view[0] = next;
                }
                return view[0] != null;
            }
        }, 10000);
        return view[0];
    }

    /** Logs in, finds the tag by number on the Assets screen and opens the asset. */
    private NavDrawerAssetsDetails findAndOpen(String tag) throws Exception {
        // Each call logs in and syncs again before the tag search.
        NavDrawer drawer = loginAndSync();
        openAssets(drawer);
        return findByNumber(drawer, tag);
    }

    /** Finds the tag by number on the Assets screen and opens the asset. */
    /** AC-0001 and AC-0002 added to the batch, and the move of its list to Town Hall chosen. */
    private AssetsList batchOfTwoMovedToTownHall() throws Exception {
        // Adds AC-0001 and AC-0002 to the batch from their screens, then opens My List and picks
        // Town Hall in its move dialog.
        NavDrawer drawer = loginAndSync();
        openAssets(drawer);
        for (String tag : new String[] {"AC-0001", "AC-0002"}) {
            NavDrawerAssetsDetails screen = findByNumber(drawer, tag);
            // Add to Batch reports it with a message and closes the asset screen once the message
            // is dismissed.
            clickRow(drawerList(screen, "Add to Batch"), "Add to Batch");
            assertEquals("Asset added to batch", nextMessage());
            pressOk();
            assertTrue(screen.isFinishing());
        }

        drawer.findViewById(R.id.btnMyList).performClick();
        // My List is an AssetsList started by the drawer; built here, it must show both batched
        // assets.
        AssetsList myList = Robolectric.buildActivity(AssetsList.class, started(drawer, AssetsList.class)).setup().get();
        waitForRows((ListView) myList.findViewById(R.id.listAssetsOnAssetsList), 2);
        // The move action opens an alert listing the sites, and the site is picked from its list.
        shadowOf(myList).clickMenuItem(R.id.action_move);
        clickRow(ShadowAlertDialog.getLatestAlertDialog().getListView(), "Borough Council - Town Hall");
        return myList;
    }

    /**
     * Opens the number search from the menu, types the tag, and opens the asset screen the lookup
     * starts within 20 seconds.
     */
    private NavDrawerAssetsDetails findByNumber(NavDrawer drawer, String tag) throws Exception {
        shadowOf(drawer).clickMenuItem(R.id.action_find_asset);
        typeNumber(drawer, tag);
        return openDetail(waitForStart(drawer, 20000));
    }

    /** Taps an entry of the asset screen's drawer and returns the screen it starts for a result. */
    private static ShadowActivity.IntentForResult option(NavDrawerAssetsDetails screen, String entry,
            Class<? extends Activity> expected) {
        // idle runs pending main-thread work so the start from the tap is queued before
        // startedForResult looks for it.
        clickRow(drawerList(screen, entry), entry);
        idle();
        return startedForResult(screen, expected);
    }

    /**
     * Collects ListViews depth first and does not look inside a ListView's own children.
     */
    private static java.util.List<ListView> lists(View v, java.util.List<ListView> found) {
        if (v instanceof ListView) {
            found.add((ListView) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                lists(((ViewGroup) v).getChildAt(i), found);
            }
        }
        return found;
    }

    /** The message of the next alert shown after the newest one now. */
    private static String nextMessage() throws Exception {
        // The alert shown now is passed in so that only a later one counts, and its message is
        // awaited for up to 20 seconds.
        return waitForNewMessage(ShadowAlertDialog.getLatestAlertDialog(), 20000);
    }

    /** Picks the row with this text in the shown SearchDialog ("Search"). */
    private void pick(Activity activity, String text) throws Exception {
        // Waits up to 10 seconds for the dialog and taps the row with this text in the first
        // ListView of its window.
        waitFor(dialogShown(activity), 10000);
        DialogFragment d = (DialogFragment) activity.getFragmentManager().findFragmentByTag("Search");
        clickRow(find(d.getDialog().getWindow().getDecorView(), ListView.class), text);
        idle();
    }

    /** Types a value into the asset screen's line with this label. */
    private static void type(NavDrawerAssetsDetails screen, String label, String value) {
        // The line is found by its label and its edit field is set; a missing label fails with its
        // name.
        ListView lines = (ListView) screen.findViewById(R.id.listMyAssetDetailsList);
        View row = row(lines, label);
        assertNotNull("no line " + label, row);
        ((EditText) row.findViewById(R.id.txtEdit1)).setText(value);
    }

    /** Opens the drawer's Assets section and waits for its type list. */
    private AssetsPreListFragment openAssets(NavDrawer drawer) throws Exception {
        // Polls up to 20 seconds, reading the content fragment and list again each time, until the
        // type list is shown with at least one row.
        openSection(drawer, "Assets");
        final Fragment[] shown = new Fragment[1];
        final NavDrawer d = drawer;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                shown[0] = content(d);
                ListView list = (ListView) d.findViewById(R.id.listAssetsOnAssetsList);
                return shown[0] instanceof AssetsPreListFragment && list != null && list.getAdapter() != null
                        && list.getAdapter().getCount() > 0;
            }
        }, 20000);
        return (AssetsPreListFragment) shown[0];
    }

    /** Types into the shown EditDialog ("Search") and presses OK. */
    private void typeNumber(Activity activity, String number) throws Exception {
        // Waits up to 5 seconds for the dialog, puts the number in its first EditText and presses
        // the positive button.
        waitFor(dialogShown(activity), 5000);
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag("Search")).getDialog();
        EditText edit = find(dialog.getWindow().getDecorView(), EditText.class);
        edit.setText(number);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** The scanner app (the host's) reads the code: Scan in the menu, then its result. */
    private void scan(NavDrawer drawer, String code) {
        // Registering a resolver for the scan intent makes the package manager report a scanner
        // app, so the app can start it.
        Intent scanIntent = new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT);
        ResolveInfo scanner = new ResolveInfo();
        scanner.activityInfo = new ActivityInfo();
        scanner.activityInfo.packageName = "com.google.zxing.client.android";
        scanner.activityInfo.name = "com.google.zxing.client.android.CaptureActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(scanIntent, scanner);
        assertTrue(shadowOf(drawer).clickMenuItem(R.id.action_scan));
        ShadowActivity.IntentForResult started = shadowOf(drawer).getNextStartedActivityForResult();
        // Starts with other actions are skipped until the scan intent is found.
        while (started != null && !"com.google.zxing.client.android.SCAN".equals(started.intent.getAction())) {
            started = shadowOf(drawer).getNextStartedActivityForResult();
        }
        assertNotNull("no scan started", started);
        // A null code answers RESULT_CANCELED. Any other code is returned as SCAN_RESULT with a
        // CODE_128 format.
        if (code == null) {
            shadowOf(drawer).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        } else {
            shadowOf(drawer).receiveResult(started.intent, Activity.RESULT_OK,
                    new Intent().putExtra("SCAN_RESULT", code).putExtra("SCAN_RESULT_FORMAT", "CODE_128"));
        }
    }

    private Callable<Boolean> dialogShown(final Activity activity) {
        return new Callable<Boolean>() {
            public Boolean call() {
                Fragment f = activity.getFragmentManager().findFragmentByTag("Search");
                // Counts as shown only when the fragment tagged "Search" is a DialogFragment whose
                // dialog exists and is showing.
                return f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
                        && ((DialogFragment) f).getDialog().isShowing();
            }
        };
    }

    /** Starts the asset screen with the intent the app built and waits for its lines. */
    private NavDrawerAssetsDetails openDetail(Intent intent) throws Exception {
        // Waits up to 30 seconds for more than six lines, which shows the asset's data has loaded.
        final NavDrawerAssetsDetails screen = Robolectric.buildActivity(NavDrawerAssetsDetails.class, intent).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ListView lines = (ListView) screen.findViewById(R.id.listMyAssetDetailsList);
                return lines != null && lines.getAdapter() != null && lines.getAdapter().getCount() > 6;
            }
        }, 30000);
        return screen;
    }

    /** The value of the asset screen's line with this label. */
    private static String field(NavDrawerAssetsDetails screen, String label) {
        ListView lines = (ListView) screen.findViewById(R.id.listMyAssetDetailsList);
        View row = row(lines, label);
        assertNotNull("no line " + label, row);
        // The value is read from the line's edit field, the one type writes to.
        return ((TextView) row.findViewById(R.id.txtEdit1)).getText().toString();
    }

    /** A row view (made by the list's adapter) whose label or text is the given text. */
    private static View row(ListView list, String text) {
        // Each row is built fresh with a null convertView, and the first row containing the text
        // is returned, or null.
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View v = adapter.getView(i, null, list);
            if (hasText(v, text)) {
                return v;
            }
        }
        return null;
    }

    private static void clickRow(ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (hasText(adapter.getView(i, null, list), text)) {
                // The click passes a null view with the row's position and adapter id; if no row
                // matches, an AssertionError names the text.
                list.performItemClick(null, i, adapter.getItemId(i));
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static boolean hasText(View v, String text) {
        // EditTexts are skipped so a typed value cannot match a label. Texts are trimmed and
        // compared whole, and ViewGroups are searched depth first.
        if (v instanceof TextView && !(v instanceof EditText) && ((TextView) v).getText().toString().trim().equals(text)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasText(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
