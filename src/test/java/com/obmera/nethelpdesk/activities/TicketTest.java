/*
 * Takes a technician's ticket work through the app's screens with Robolectric, against the
 * HelpdeskServer in AppTestBase. It covers opening a ticket from the drawer's list, history and
 * notes, responses, items, journeys, expenses, signatures, photos and new tickets. Every test
 * first calls loginAndSync, then builds each next screen from the intent the previous one started,
 * and the helper started checks that intent's class. Uploads are checked in the server's stored
 * rows and raw requests, and offline saves through the app's local services. namedNetworks sets
 * the network state that NewTicket and AddNewNote read, and the polling helpers wait for lists,
 * spinners and save threads to settle.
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
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.obmera.nethelpdesk.model.Action;
import com.obmera.nethelpdesk.model.Client;
import com.obmera.nethelpdesk.model.FaultTicket;
import com.obmera.nethelpdesk.model.Item;
import com.obmera.nethelpdesk.model.Site;
import com.obmera.nethelpdesk.model.TechnicianTimeUse;
import com.obmera.nethelpdesk.model.User;
import com.obmera.nethelpdesk.services.ActionServices;
import com.obmera.nethelpdesk.services.ClientService;
import com.obmera.nethelpdesk.services.FaultticketService;
import com.obmera.nethelpdesk.services.SignatureServices;
import com.obmera.nethelpdesk.services.SiteService;
import com.obmera.nethelpdesk.services.TechnicianTimeUseService;
import com.obmera.nethelpdesk.services.UserService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Job 6: a ticket from the list, its detail and the work on it (history, notes, signatures,
 * photos, items), and new tickets, against the stand-in's tickets 5003 and 5004 of jsmith.
 */
public class TicketTest extends AppTestBase {

    @Test
    public void ticketFromTheListShowsItsFieldsAndHistoryAndSearchOpensItToo() throws Exception {
        NavDrawer drawer = loginAndSync();
        // Each row gives a ticket id, its expected summary and the text of its newest note.
        String[][] expected = {{"5003", "Network switch port down", "Remote check shows uplink down."},
                {"5004", "Reception PC slow", "Memory upgrade quoted and ordered."}};
        for (String[] ticket : expected) {
            NavDrawerTicketDetails detail = openTicket(drawer, Integer.parseInt(ticket[0]));
            assertEquals(ticket[1], text(detail, R.id.txtSummaryOnTicketDetail));
            assertEquals("jsmith", text(detail, R.id.txtAssignedOnTicketDetail));

            // openFirstNote goes through History to the newest note, whose text and author are
            // then compared.
            NoteDetail note = openFirstNote(detail);
            assertEquals(ticket[2], ((EditText) note.findViewById(R.id.edtNoteOnNoteDetail)).getText().toString());
            assertEquals("jsmith", ((TextView) note.findViewById(R.id.txtWhoOnNoteDetail)).getText().toString());
            // leaving without a change returns the ticket id and no new status or agent
            assertEquals(Integer.parseInt(ticket[0]), shadowOf(detail).getResultIntent().getIntExtra("ticketid", 0));
            assertEquals(-1, shadowOf(detail).getResultIntent().getIntExtra("newstatus", -1));
        }

        // Search starts TicketsDetailFragment itself with the stored ticket
        Intent fromSearch = new Intent(app, TicketsDetailFragment.class)
                .putExtra("tickectobj", new FaultticketService().getTicketByID(5004));
        // The ticket is loaded from the local table, the way search passes it, under the extra key
        // "tickectobj" that the detail reads.
        TicketsDetailFragment detail = Robolectric.buildActivity(TicketsDetailFragment.class, fromSearch).setup().get();
        // With this extra the screen must stay open and show the stored ticket's summary, site and
        // client.
        assertFalse(detail.isFinishing());
        assertEquals("Reception PC slow", text(detail, R.id.txtSummaryOnTicketDetail));
        assertEquals("Seafront Hotel", text(detail, R.id.txtSiteOnTicketDetail));
        assertEquals("Coastal Hotels", text(detail, R.id.txtClientOnTicketDetail));
    }

    @Test
    public void detailRespondsAndOpensItsItemsScansJourneyExpenseAndSite() throws Exception {
        NavDrawer drawer = loginAndSync();
        NavDrawerTicketDetails detail = openTicket(drawer, 5004);

        // The response is sent when the button is tapped. pressOk dismisses the confirmation, and
        // then the server's responses table is searched for the ticket id in column 0.
        detail.findViewById(R.id.btnRespondOnTicketDetail).performClick();
        assertEquals("Response sent to server", waitForMessage("Response"));
        pressOk();
        assertNotNull(serverRow("responses", 0, "5004"));

        // the line of item 1004 (a scanner item) opens its scans
        LinearLayout lines = (LinearLayout) detail.findViewById(R.id.listFaultItemsOnTicketDetail);
        // Ticket 5004 has exactly one fault item line, and its description is checked.
        assertEquals(1, lines.getChildCount());
        assertEquals("Memory Module", ((TextView) lines.getChildAt(0).findViewById(R.id.txtItemDesc)).getText().toString());
        lines.getChildAt(0).performClick();
        Intent scans = started(detail, MyItemScanList.class);
        // The extras are compared with Integer.valueOf because getSerializableExtra returns boxed
        // values.
        assertEquals(Integer.valueOf(5004), scans.getSerializableExtra("flID"));
        assertEquals(Integer.valueOf(1), scans.getSerializableExtra("flSeq"));
        assertEquals(Integer.valueOf(1), scans.getSerializableExtra("type"));

        // "Issue item" picks from the items, then AddNewFaultItem takes the pick
        detail.findViewById(R.id.btnIssueItemOnTicketDetail).performClick();
        AlertDialog picker = (AlertDialog) latestDialog();
        // The picker lists the four items from the synced item table. Position 2 is item 1003, and
        // AddNewFaultItem shows that item's description.
        assertEquals(4, picker.getListView().getAdapter().getCount());
        shadowOf(picker).clickOnItem(2);
        Intent issue = started(detail, AddNewFaultItem.class);
        assertEquals(5004, issue.getIntExtra("faultID", 0));
        assertEquals(1003, ((Item) issue.getSerializableExtra("itemobj")).getIid());
        // stockLocation arrives as -1 rather than getIntExtra's default of 0, which shows the
        // extra was set.
        assertEquals(-1, issue.getIntExtra("stockLocation", 0));
        AddNewFaultItem issueScreen = Robolectric.buildActivity(AddNewFaultItem.class, issue).setup().get();
        assertEquals("Network Patch Lead", ((EditText) issueScreen.findViewById(R.id.itemDesc)).getText().toString());

        // The journey and expense buttons each start their screen with the ticket id.
        detail.findViewById(R.id.btnJourneyOnTicketDetail).performClick();
        assertEquals(5004, started(detail, AddNewJourney.class).getIntExtra("ticketid", 0));
        detail.findViewById(R.id.btnExpenseOnTicketDetail).performClick();
        assertEquals(5004, started(detail, AddNewExpense.class).getIntExtra("ticketid", 0));

        // the host's drawer offers the same options
        shadowOf(detail).clickMenuItem(1);
        // After menu item 1 is clicked, the drawer layout is the first child of the content view,
        // and its options list is that layout's second child.
        ViewGroup drawerLayout = (ViewGroup) ((ViewGroup) detail.findViewById(android.R.id.content)).getChildAt(0);
        ListView options = (ListView) drawerLayout.getChildAt(1);
        assertEquals("Site", options.getAdapter().getItem(6));
        // Clicking position 6, "Site", starts SiteDetail with site 103, a client whose area is 12,
        // and "Detail" in the temp extra.
        options.performItemClick(null, 6, 6);
        Intent site = started(detail, SiteDetail.class);
        assertEquals(103, ((Site) site.getSerializableExtra("siteobj")).getSsitenum());
        assertEquals(12, ((Client) site.getSerializableExtra("clientObj")).getAarea());
        assertEquals("Detail", site.getStringExtra("temp"));
    }

    @Test
    public void noteWithTimeChargeAndClosedStatusReachesTheServerAndLeavesTheList() throws Exception {
        // The named, connected mobile network is what AddNewNote reads here, so its save goes to
        // the server.
        namedNetworks(true);
        NavDrawer drawer = loginAndSync();
        NavDrawerTicketDetails detail = openTicket(drawer, 5003);
        detail.findViewById(R.id.btnAddNoteOnTicketDetail).performClick();
        Intent addIntent = started(detail, AddNewNote.class);
        AddNewNote add = Robolectric.buildActivity(AddNewNote.class, addIntent).setup().get();
        // chargeRates waits until the rates are loaded, so the selections below land on real
        // entries.
        Spinner charge = chargeRates(add);

        // the charge rate is required
        charge.setSelection(0);
        // With charge position 0, Save is refused with a dialog and no NHInsertAction3 request
        // reaches the server. idle lets the selection take effect before Save is tapped.
        idle();
        shadowOf(add).clickMenuItem(R.id.action_save_action);
        assertEquals("Select charge rate", waitForMessage("Select"));
        pressOk();
        assertNull(server.lastRequest("NHInsertAction3"));

        ((EditText) add.findViewById(R.id.edtNoteOnAddNewNote)).setText("Replaced the switch PSU");
        // Charge position 2, hour position 2 and minute position 31 must together give the 1.5
        // hours asserted in the server's rows below.
        charge.setSelection(2);
        ((Spinner) add.findViewById(R.id.spinnerForHoursOnAddNote)).setSelection(2);
        ((Spinner) add.findViewById(R.id.spinnerMinutesOnAddNote)).setSelection(31);
        // select finds "Closed" by its text, so the test does not depend on the order of the
        // status list.
        select((Spinner) add.findViewById(R.id.spinnerStatusOnAddNewNote), "Closed");
        idle();
        shadowOf(add).clickMenuItem(R.id.action_save_action);
        assertEquals("Request and note uploaded successfully to server", waitForMessage("Request and note"));

        // serverRow finds the action by its note in column 5. The checks cover the ticket id, 2 in
        // column 1, jsmith, the 1.5 hours and 2 in column 7, as the server stored them.
        String[] action = serverRow("actions", 5, "Replaced the switch PSU");
        assertEquals("5003", action[0]);
        assertEquals("2", action[1]);
        assertEquals("jsmith", action[3]);
        assertEquals("1.5", action[6]);
        assertEquals("2", action[7]);
        // The ticket itself is now Closed on the server.
        assertEquals("Closed", serverRow("tickets", 0, "5003")[5]);
        // The time use row is found by "Overtime" in column 2 and holds 3 in column 0 and the same
        // 1.5 hours.
        String[] timeUse = serverRow("techtimeuse", 2, "Overtime");
        assertEquals("3", timeUse[0]);
        assertEquals("1.5", timeUse[3]);

        // the note goes back to the detail, whose result drops the closed ticket from the list
        pressOk();
        shadowOf(detail).receiveResult(addIntent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        assertEquals("Closed", text(detail, R.id.txtStatusOnTicketDetail));
        // The detail passes the change on in its own result: ticket id 5003, newstatus 9 and
        // newagent 3.
        Intent result = shadowOf(detail).getResultIntent();
        assertEquals(5003, result.getIntExtra("ticketid", 0));
        assertEquals(9, result.getIntExtra("newstatus", 0));
        assertEquals(3, result.getIntExtra("newagent", 0));
        // When that result reaches the ticket list with request code 1, ticket 5003 is dropped and
        // 5004 stays listed.
        MyTicketsListFragment list = ticketList(drawer);
        list.onActivityResult(1, Activity.RESULT_OK, result);
        assertEquals(-1, position(list, 5003));
        assertTrue(position(list, 5004) >= 0);
    }

    @Test
    public void noteWhoseStatusGoesFromClosedBackToOpenLeavesTheTicketOpen() throws Exception {
        namedNetworks(true);
        NavDrawer drawer = loginAndSync();
        NavDrawerTicketDetails detail = openTicket(drawer, 5003);
        detail.findViewById(R.id.btnAddNoteOnTicketDetail).performClick();
        AddNewNote add = Robolectric.buildActivity(AddNewNote.class, started(detail, AddNewNote.class)).setup().get();
        chargeRates(add).setSelection(1);
        ((EditText) add.findViewById(R.id.edtNoteOnAddNewNote)).setText("Port reset, still watching it");
        Spinner status = (Spinner) add.findViewById(R.id.spinnerStatusOnAddNewNote);
        CheckBox close = (CheckBox) add.findViewById(R.id.checkBoxCloseOnAddNewNote);
        select(status, "Closed");
        idle();
        // Choosing Closed ticks the close box without a click.
        assertTrue(close.isChecked());
        // the user changes their mind before saving
        select(status, "Open");
        idle();
        shadowOf(add).clickMenuItem(R.id.action_save_action);
        assertEquals("Request and note uploaded successfully to server", waitForMessage("Request and note"));
        assertNotNull(serverRow("actions", 5, "Port reset, still watching it"));
        assertEquals("Open", findServerRow("tickets", 0, "5003")[5]);
        assertTrue(server.lastRequest("NHInsertAction3").contains(">0</actionCloseTicket>"));
    }

    @Test
    public void offlineNoteAndItsTimeAreKeptOnTheDeviceForTheUpload() throws Exception {
        NavDrawer drawer = loginAndSync();
        NavDrawerTicketDetails detail = openTicket(drawer, 5004);
        // The ticket is opened while online, so only the note's save runs without a network.
        namedNetworks(false);
        detail.findViewById(R.id.btnAddNoteOnTicketDetail).performClick();
        AddNewNote add = Robolectric.buildActivity(AddNewNote.class, started(detail, AddNewNote.class)).setup().get();
        // This call only waits for the rates to load. No rate is chosen, yet the queued time use
        // below comes out as Standard.
        chargeRates(add);
        ((EditText) add.findViewById(R.id.edtNoteOnAddNewNote)).setText("Memory still on order");
        ((Spinner) add.findViewById(R.id.spinnerForHoursOnAddNote)).setSelection(3);
        idle();
        shadowOf(add).clickMenuItem(R.id.action_save_action);
        // The local-save message, together with the absence of NHInsertAction3 and NHAddTimeUsage
        // requests, shows nothing was sent.
        assertEquals("Request and note updated successfully in the local db", waitForMessage("Request and note"));
        assertNull(server.lastRequest("NHInsertAction3"));
        assertNull(server.lastRequest("NHAddTimeUsage"));

        // The waiting actions are the ones queued for upload: exactly this note, for ticket 5004.
        List<Action> waiting = new ActionServices().getAllActionsToInsert();
        assertEquals(1, waiting.size());
        assertEquals("Memory still on order", waiting.get(0).getNote());
        assertEquals(5004, waiting.get(0).getFaultid());
        List<TechnicianTimeUse> time = new TechnicianTimeUseService().getTechTimeUseCodeForUpdate();
        assertEquals(1, time.size());
        assertEquals("Standard", time.get(0).getDesc());
        assertEquals(2.0, time.get(0).getDurationInHour(), 0.001);
    }

    @Test
    public void noteWithTimeIsSavedOnAHelpdeskWithoutChargeCodes() throws Exception {
        // The server restarts with its charge codes section empty, so AddNewNote finds no rates
        // and says so when it opens.
        restartServerWithSeed("[chargecodes]\n5~1~Standard\n5~2~Overtime\n5~3~No charge\n", "[chargecodes]\n");
        namedNetworks(true);
        NavDrawer drawer = loginAndSync();
        NavDrawerTicketDetails detail = openTicket(drawer, 5003);
        detail.findViewById(R.id.btnAddNoteOnTicketDetail).performClick();
        AddNewNote add = Robolectric.buildActivity(AddNewNote.class, started(detail, AddNewNote.class)).setup().get();
        assertEquals("No charge rates found", waitForMessage("No charge"));
        pressOk();

        ((EditText) add.findViewById(R.id.edtNoteOnAddNewNote)).setText("Belt tension checked, no charge set up");
        ((Spinner) add.findViewById(R.id.spinnerForHoursOnAddNote)).setSelection(2);
        ((Spinner) add.findViewById(R.id.spinnerMinutesOnAddNote)).setSelection(16);
        // Hour position 2 and minute position 16 give the 1.25 hours asserted below.
        idle();
        shadowOf(add).clickMenuItem(R.id.action_save_action);
        assertEquals("Request and note uploaded successfully to server", waitForMessage("Request and note"));
        String[] action = serverRow("actions", 5, "Belt tension checked, no charge set up");
        assertEquals("5003", action[0]);
        assertEquals("1.25", action[6]);
        // The time use row is found by its duration in column 3. Column 2, which held "Overtime"
        // when a rate was chosen, is empty here.
        assertEquals("", serverRow("techtimeuse", 3, "1.25")[2]);
    }

    @Test
    public void clientAndTechnicianSignaturesReachTheServerOrWaitInTheQueue() throws Exception {
        NavDrawer drawer = loginAndSync();
        // Both signature buttons are on the NoteDetail of ticket 5003's newest note.
        NoteDetail note = openFirstNote(openTicket(drawer, 5003));

        note.findViewById(R.id.btnAddSignatureOnNoteDetail).performClick();
        ClientSignature client = Robolectric.buildActivity(ClientSignature.class,
                started(note, ClientSignature.class)).setup().get();
        // a name without a signature is refused
        ((EditText) client.findViewById(R.id.edtNameOnSignature)).setText("Erin Ford");
        // A name with nothing drawn is refused with a dialog. sign then draws a stroke, so the
        // second Save uploads.
        client.findViewById(R.id.btnSaveOnSignature).performClick();
        assertEquals("Name and signature are required", waitForMessage("Name"));
        pressOk();
        sign(client);
        client.findViewById(R.id.btnSaveOnSignature).performClick();
        assertEquals("Signature uploaded successfully to server", waitForMessage("Signature"));
        // The row is found by the signer's name in column 4. Column 2 must hold base64 JPEG data,
        // with 1 in column 6 and site 102 in column 8.
        String[] signature = serverRow("signatures", 4, "Erin Ford");
        assertEquals("5003", signature[1]);
        assertTrue(isJpeg(signature[2]));
        assertEquals("1", signature[6]);
        assertEquals("102", signature[8]);
        // The image size is kept so it can be compared with the copy sent later from the offline
        // queue.
        String saved = size(signature[2]);
        pressOk();
        // OK on the success dialog finishes the signature screen.
        assertTrue(client.isFinishing());

        note.findViewById(R.id.btnAddSignature2OnNoteDetail).performClick();
        TecnitionSignature tech = Robolectric.buildActivity(TecnitionSignature.class,
                started(note, TecnitionSignature.class)).setup().get();
        // The technician screen opens with the user name filled in. Its image goes in column 3,
        // with 1 in column 7.
        assertEquals("jsmith", ((EditText) tech.findViewById(R.id.edtNameOnSignature)).getText().toString());
        sign(tech);
        tech.findViewById(R.id.btnSaveOnSignature).performClick();
        assertEquals("Signature uploaded successfully to server", waitForMessage("Signature"));
        signature = serverRow("signatures", 5, "jsmith");
        assertTrue(isJpeg(signature[3]));
        assertEquals("1", signature[7]);
        pressOk();

        // offline the signature is kept in the image queue for the next sync
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is saved and then set to null, so the signature screen sees no
        // connection while the server keeps running.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        note.findViewById(R.id.btnAddSignatureOnNoteDetail).performClick();
        ClientSignature offline = Robolectric.buildActivity(ClientSignature.class,
                started(note, ClientSignature.class)).setup().get();
        ((EditText) offline.findViewById(R.id.edtNameOnSignature)).setText("Erin Ford");
        sign(offline);
        offline.findViewById(R.id.btnSaveOnSignature).performClick();
        assertEquals("Signature saved on the device; it is sent at the next sync", waitForMessage("Signature"));
        // The server still has only the two earlier rows, and the device's image queue holds this
        // one signature with its name and site.
        assertEquals(2, server.rows("signatures").size());
        assertEquals(1, new SignatureServices().getImages().size());
        assertEquals("Erin Ford", new SignatureServices().getImages().get(0).getName1());
        assertEquals(102, new SignatureServices().getImages().get(0).getSiteID());

        // back on the network, Refresh in the drawer (a new Dashboard) sends the saved image
        shadowOf(cm).setActiveNetworkInfo(network);
        // With the network restored, a new Dashboard's sync uploads the queued image. The row with
        // 3 in column 0 must carry the same name and the same image size as the first upload.
        sync(new Intent(app, Dashboard.class));
        signature = serverRow("signatures", 0, "3");
        assertEquals("Erin Ford", signature[4]);
        assertEquals(saved, size(signature[2]));
    }

    @Test
    public void photoTakenForANoteAndPhotoChosenForTheSiteAreAttachedOnTheServer() throws Exception {
        NavDrawer drawer = loginAndSync();
        NavDrawerTicketDetails detail = openTicket(drawer, 5003);
        NoteDetail note = openFirstNote(detail);

        // Upload is tapped before any photo exists and must be refused.
        note.findViewById(R.id.btnPhotoOnNoteDetail).performClick();
        UploadPhoto photo = Robolectric.buildActivity(UploadPhoto.class, started(note, UploadPhoto.class)).setup().get();
        // nothing to send yet
        photo.findViewById(R.id.btnUploadOnUploadPhoto).performClick();
        assertEquals("Take or choose a photo first", waitForMessage("Take"));
        pressOk();
        // the camera app answers with its bitmap
        photo.findViewById(R.id.btnTakeOnUploadPhoto).performClick();
        // Take starts an ACTION_IMAGE_CAPTURE intent. The answer is a 40 by 30 red bitmap in the
        // data extra, which is how a camera app returns a small picture.
        Intent camera = shadowOf(photo).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(photo).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture(Color.RED)));
        ((EditText) photo.findViewById(R.id.edtNoteOnUploadPhoto)).setText("Switch label");
        photo.findViewById(R.id.btnUploadOnUploadPhoto).performClick();
        assertEquals("Photo uploaded successfully to server", waitForMessage("Photo"));
        // The attachment is found by its note in column 5, with 1 in column 3 and ticket 5003 in
        // column 4. Its file, looked up by the attachment id in column 0, must be JPEG.
        String[] attachment = serverRow("attachments", 5, "Switch label");
        assertEquals("1", attachment[3]);
        assertEquals("5003", attachment[4]);
        assertTrue(isJpeg(serverRow("attachmentfiles", 0, attachment[0])[1]));
        pressOk();

        // the ticket's site, and from it a photo chosen in the gallery
        detail.findViewById(R.id.btnSiteOnTicketDetail).performClick();
        // From the ticket's SiteDetail, the photo button starts UploadPhoto with type "site".
        SiteDetail site = Robolectric.buildActivity(SiteDetail.class, started(detail, SiteDetail.class)).setup().get();
        site.findViewById(R.id.btnPhotoOnSiteDetail).performClick();
        Intent forSite = started(site, UploadPhoto.class);
        assertEquals("site", forSite.getStringExtra("type"));
        UploadPhoto sitePhoto = Robolectric.buildActivity(UploadPhoto.class, forSite).setup().get();
        // Choose starts ACTION_GET_CONTENT. A PNG of a blue bitmap is registered at a content URI
        // on the shadow content resolver, so the screen can read it when that URI comes back as
        // the result.
        sitePhoto.findViewById(R.id.btnChooseOnUploadPhoto).performClick();
        Intent gallery = shadowOf(sitePhoto).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        Uri chosen = Uri.parse("content://media/external/images/media/42");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture(Color.BLUE).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(app.getContentResolver()).registerInputStream(chosen, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(sitePhoto).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(chosen));
        ((EditText) sitePhoto.findViewById(R.id.edtNoteOnUploadPhoto)).setText("Switch room door");
        sitePhoto.findViewById(R.id.btnUploadOnUploadPhoto).performClick();
        assertEquals("Photo uploaded successfully to server", waitForMessage("Photo"));
        // The site attachment has 2 in column 3 and site 102 in column 4, where the note photo had
        // the ticket id.
        attachment = serverRow("attachments", 5, "Switch room door");
        assertEquals("2", attachment[3]);
        assertEquals("102", attachment[4]);
    }

    @Test
    public void newTicketSavedTwiceInARowIsStoredOnce() throws Exception {
        namedNetworks(true);
        loginAndSync();
        NewTicket newTicket = newTicketForFrankGreen();
        ((EditText) newTicket.findViewById(R.id.edtSummaryOnNewTicket)).setText("Badge reader offline");
        // a double tap: the second Save comes before anything of the first has run
        shadowOf(newTicket).clickMenuItem(R.id.action_save_newticket);
        // Both clicks go in one after the other, before the test waits on anything, so the second
        // Save can arrive while the first is still running.
        shadowOf(newTicket).clickMenuItem(R.id.action_save_newticket);
        assertEquals("New ticket uploaded successfully to server", waitForMessage("New ticket"));
        // This waits for every save thread to finish, so a late second save would be counted too.
        waitForSaveThreads();
        // Tickets on the server are counted by the summary in column 4, and exactly one must
        // match.
        int stored = 0;
        for (String[] t : server.rows("tickets")) {
            stored += "Badge reader offline".equals(t[4]) ? 1 : 0;
        }
        assertEquals(1, stored);
    }

    @Test
    public void newTicketForAUserIsSavedOnTheServerAndOpensItsDetail() throws Exception {
        namedNetworks(true);
        loginAndSync();
        NewTicket newTicket = newTicketForFrankGreen();

        // the summary is required
        shadowOf(newTicket).clickMenuItem(R.id.action_save_newticket);
        // With an empty summary, Save is refused and no NHInsertRequest reaches the server.
        assertEquals("Date, Time and Summary are required", waitForMessage("Date"));
        pressOk();
        assertNull(server.lastRequest("NHInsertRequest"));

        ((EditText) newTicket.findViewById(R.id.edtSummaryOnNewTicket)).setText("Projector will not start");
        ((EditText) newTicket.findViewById(R.id.edtDetailOnNewTicket)).setText("Committee room 2");
        shadowOf(newTicket).clickMenuItem(R.id.action_save_newticket);
        assertEquals("New ticket uploaded successfully to server", waitForMessage("New ticket"));
        // The row is found by summary in column 4. It holds site 102, the user's name, 3 in column
        // 19 and the detail text in column 24.
        String[] ticket = serverRow("tickets", 4, "Projector will not start");
        assertEquals("102", ticket[1]);
        assertEquals("Frank Green", ticket[2]);
        assertEquals("3", ticket[19]);
        assertEquals("Committee room 2", ticket[24]);

        pressOk();
        // After OK the app opens NavDrawerTicketDetails with the ticket as saved. Its faultid
        // equals the server's id in column 0, and its flag is 0, unlike the 1 of a ticket kept
        // only on the device.
        Intent opened = started(newTicket, NavDrawerTicketDetails.class);
        FaultTicket saved = (FaultTicket) opened.getSerializableExtra("tickectobj");
        assertEquals(ticket[0], "" + saved.getFaultid());
        assertEquals(0, saved.getFlag());
        NavDrawerTicketDetails detail = Robolectric.buildActivity(NavDrawerTicketDetails.class, opened).setup().get();
        assertEquals("Projector will not start", text(detail, R.id.txtSummaryOnTicketDetail));
        assertEquals("Town Hall", text(detail, R.id.txtSiteOnTicketDetail));
    }

    @Test
    public void newTicketForASiteNotYetOnTheServerIsKeptOnTheDevice() throws Exception {
        namedNetworks(true);
        loginAndSync();
        // The site is created on the device only, with site number -1, flag 1, and its client's id
        // as tempareaid.
        Client client = new ClientService().getClientByAarea(11);
        Site depot = new Site();
        depot.setSsitenum(-1);
        depot.setSarea(11);
        depot.setTempareaid(client.getId());
        depot.setSdesc("New depot");
        depot.setFlag(1);
        new SiteService().addNewRecordInDB(depot);
        // getLastSite reads the site back to get the id the local table gave it.
        depot = new SiteService().getLastSite();
        // SiteDetail's extras: its client, the site and the site's user, here none
        Intent intent = new Intent(app, NewTicket.class).putExtra("siteobj", depot).putExtra("clientObj", client)
                .putExtra("userobj", new UserService().getGeneralUserAtSite(depot.getSsitenum()));
        // The intent carries the same extras SiteDetail passes, with the user taken from
        // getGeneralUserAtSite for the new site.
        NewTicket newTicket = Robolectric.buildActivity(NewTicket.class, intent).setup().get();
        ((EditText) newTicket.findViewById(R.id.edtSummaryOnNewTicket)).setText("Alarm panel beeping");
        shadowOf(newTicket).clickMenuItem(R.id.action_save_newticket);
        // A ticket for such a site is saved locally with flag 1 and with tempSiteId pointing at
        // the local site row, and no NHInsertRequest is sent.
        assertEquals("New ticket added successfully in local db", waitForMessage("New ticket"));
        assertNull(server.lastRequest("NHInsertRequest"));
        FaultTicket kept = new FaultticketService().getLastInsertedTicket();
        assertEquals("Alarm panel beeping", kept.getSymptom());
        assertEquals(1, kept.getFlag());
        assertEquals(depot.getId(), kept.getTempSiteId());
    }

    // ---------------------------------------------------------------------------------------

    /**
     * The host's networks with their type names (Robolectric leaves them null, and NewTicket and
     * AddNewNote read them); online, the mobile network is the connected one.
     */
    private void namedNetworks(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The mobile network's detailed state is always CONNECTED, but its state follows online.
        // The WiFi network is always disconnected.
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        // Reflection sets mTypeName, the field NetworkInfo.getTypeName returns.
        ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        // Offline, both networks stay registered, but there is no active network.
        shadowOf(cm).setActiveNetworkInfo(online ? mobile : null);
    }

    /** The new-ticket screen for Frank Green at Town Hall, with the extras UserDetail passes. */
    private NewTicket newTicketForFrankGreen() {
        // Site 102 is read with 0 as getSite's second argument, and the client is the one for area
        // 11.
        Site site = new SiteService().getSite(102, 0);
        Intent intent = new Intent(app, NewTicket.class)
                .putExtra("userobj", user(site, "Frank Green"))
                .putExtra("siteobj", site)
                .putExtra("clientObj", new ClientService().getClientByAarea(11));
        return Robolectric.buildActivity(NewTicket.class, intent).setup().get();
    }

    /** Waits until no save thread of NewTicket is running. */
    private static void waitForSaveThreads() throws Exception {
        // The condition fails while any live thread's class name starts with NewTicket's name plus
        // "$", which matches a Thread subclass declared inside NewTicket. 30000 is the limit
        // passed to waitFor.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (Thread t : Thread.getAllStackTraces().keySet()) {
                    if (t.isAlive() && t.getClass().getName().startsWith(NewTicket.class.getName() + "$")) {
                        return false;
                    }
                }
                return true;
            }
        }, 30000);
    }

    private MyTicketsListFragment ticketList(NavDrawer drawer) throws Exception {
        // The drawer's content fragment is the ticket list, which fills after loading. Either
        // ticket id is enough to show it is ready, which keeps this helper usable after 5003 has
        // left the list.
        final MyTicketsListFragment list = (MyTicketsListFragment) content(drawer);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return position(list, 5003) >= 0 || position(list, 5004) >= 0;
            }
        }, 30000);
        return list;
    }

    private static int position(MyTicketsListFragment list, int faultid) {
        ListView lv = (ListView) list.getView().findViewById(R.id.listMyticketList);
        // An adapter that is not set yet has no positions, so the result is -1, the same as for an
        // id not in the list.
        if (lv.getAdapter() == null) {
            return -1;
        }
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (((FaultTicket) lv.getAdapter().getItem(i)).getFaultid() == faultid) {
                return i;
            }
        }
        return -1;
    }

    /** The note's charge-rate spinner, once its four rates are loaded. */
    private static Spinner chargeRates(AddNewNote add) throws Exception {
        final Spinner charge = (Spinner) add.findViewById(R.id.spinnerChargerateOnAddNewNote);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The spinner must hold exactly four entries, the count loaded with the server's
                // usual seed.
                return charge.getCount() == 4;
            }
        }, 20000);
        return charge;
    }

    /** Taps the ticket in the drawer's ticket list and opens the detail it starts. */
    private NavDrawerTicketDetails openTicket(NavDrawer drawer, int faultid) throws Exception {
        MyTicketsListFragment list = ticketList(drawer);
        ListView lv = (ListView) list.getView().findViewById(R.id.listMyticketList);
        int position = position(list, faultid);
        assertTrue(position >= 0);
        // The click passes the row's view, position and item id, like a tap on the list. The
        // detail is then built from the intent NavDrawer started.
        lv.performItemClick(lv.getChildAt(position), position, lv.getItemIdAtPosition(position));
        Intent intent = started(drawer, NavDrawerTicketDetails.class);
        return Robolectric.buildActivity(NavDrawerTicketDetails.class, intent).setup().get();
    }

    /** History, then the newest note. */
    private NoteDetail openFirstNote(TicketsDetailFragment detail) throws Exception {
        detail.findViewById(R.id.btnHistoryOnTicketDetail).performClick();
        NotesList notes = Robolectric.buildActivity(NotesList.class, started(detail, NotesList.class)).setup().get();
        ListView lv = (ListView) notes.findViewById(R.id.listOnNotesList);
        // The notes list is awaited before its first row is cast to Action and tapped.
        waitForRows(lv, -1);
        assertNotNull((Action) lv.getAdapter().getItem(0));
        lv.performItemClick(null, 0, 0);
        return Robolectric.buildActivity(NoteDetail.class, started(notes, NoteDetail.class)).setup().get();
    }

    private static Intent started(Activity activity, Class<?> screen) {
        // idle runs pending work so that a screen started from posted work is caught. The started
        // intent must then name the expected class.
        idle();
        Intent next = nextScreen(activity);
        assertNotNull(next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** A stroke across the pad. */
    private static void sign(ClientSignature screen) {
        // The drawing pad is the first child of the signature frame. TecnitionSignature screens
        // are passed here too, so that class is a ClientSignature subclass.
        ViewGroup frame = (ViewGroup) screen.findViewById(R.id.framePadOnSignature);
        View pad = frame.getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // All three events share the down time t: down at (10,10), a move to (60,40) 10 ms later,
        // and up at (120,30) 20 ms later.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 120, 30, 0));
    }

    private static Bitmap picture(int color) {
        // A 40 by 30 bitmap filled with a single colour.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private static boolean isJpeg(String base64) {
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        // Checks the decoded bytes for 0xFF 0xD8, the JPEG start-of-image marker. Masking with
        // 0xFF compares the bytes as unsigned values.
        return bytes.length > 2 && (bytes[0] & 0xFF) == 0xFF && (bytes[1] & 0xFF) == 0xD8;
    }

    /** Width x height of a base64 JPEG. */
    private static String size(String base64) throws Exception {
        // Decodes with javax.imageio on the test JVM. A 40 by 30 image gives "40x30".
        java.awt.image.BufferedImage image = javax.imageio.ImageIO.read(
                new ByteArrayInputStream(Base64.decode(base64, Base64.DEFAULT)));
        return image.getWidth() + "x" + image.getHeight();
    }

    private static User user(Site site, String name) {
        // Matches the exact user name among the site's users. If none matches, it throws an
        // AssertionError that names the missing user.
        for (User u : new UserService().getUser(site)) {
            if (name.equals(u.getUusername())) {
                return u;
            }
        }
        throw new AssertionError("no user " + name);
    }

    private static void select(Spinner spinner, String value) {
        // Compares each entry's toString with the text and selects the first match. If none
        // matches, it throws an AssertionError.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (value.equals(spinner.getItemAtPosition(i).toString())) {
                spinner.setSelection(i);
                return;
            }
        }
        throw new AssertionError("no " + value);
    }
}
