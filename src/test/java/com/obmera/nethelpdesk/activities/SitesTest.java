/*
 * Works through Customers as a technician would, starting from the drawer: the client list and its
 * search, a client's sites and buttons, a site's info lines, site-name save and
 * check-in/check-out, the site's users and its map. Screens are chained by reading the intent each
 * tap starts and building the next activity from it, so the extras each screen passes are checked
 * on the way. The openSite helper keeps the customer screen and the site intent in fields so that
 * a test can later deliver the site's result or rebuild the site. Offline cases stop the server
 * and check the local message, or restart the server on the same port and sync.
 */
package com.obmera.nethelpdesk.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obmera.nethelpdesk.model.Client;
import com.obmera.nethelpdesk.model.Site;
import com.obmera.nethelpdesk.model.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.Callable;

import standin.helpdesk.HelpdeskServer;

/**
 * Customers, their sites, a site's info lines, check-in and check-out, its users and its map, each
 * reached from the drawer's Customers as a technician would, on the seed's clients Acme
 * Manufacturing (sites 100 and 101) and Borough Council (site 102).
 */
public class SitesTest extends AppTestBase {

    /** The client screen and the intent of the site openSite opened last. */
    private CustomersDetail customer;
    /**
     * Set by openSite. It is used again to rebuild SiteDetail and as the request intent when the
     * site's result is handed to the customer screen.
     */
    private Intent siteIntent;

    /**
     * The drawer's Customers list holds three clients. The search ignores case, shows the
     * not-found text when nothing matches and comes back in full when cleared, and a tapped row
     * opens that client.
     */
    @Test
    public void customersFromTheDrawerAreSearchedAndOneIsOpened() throws Exception {
        CustomersList customers = openCustomers(loginAndSync());
        ListView list = (ListView) customers.findViewById(R.id.listCustomerOnCustomerList);
        assertEquals(3, rowTexts(list, 0).size());
        assertTrue(rowTexts(list, 0).contains("Acme Manufacturing"));

        type(customers, R.id.edtSearchOnCustomerList, "COUNCIL");
        assertEquals(1, list.getAdapter().getCount());
        type(customers, R.id.edtSearchOnCustomerList, "no such client");
        assertEquals(0, list.getAdapter().getCount());
        // An empty result makes the not-found text visible.
        assertEquals(View.VISIBLE, customers.findViewById(R.id.txtRecNotFoundOnCustomerList).getVisibility());
        type(customers, R.id.edtSearchOnCustomerList, "");
        assertEquals(3, list.getAdapter().getCount());

        Intent open = clickRow(customers, list, "Borough Council");
        assertEquals(CustomersDetail.class.getName(), open.getComponent().getClassName());
        assertEquals(11, ((Client) open.getSerializableExtra("clientobj")).getAarea());
    }

    /**
     * Acme Manufacturing shows its memo and its two sites. Its ticket and new-ticket buttons pass
     * the client, and the new ticket is also given site 100 and a user of site 100.
     */
    @Test
    public void aCustomerShowsItsSitesTicketsAndNewTicket() throws Exception {
        CustomersDetail detail = openCustomer(loginAndSync(), "Acme Manufacturing");
        assertEquals("Head office contract, 24h cover", text(detail, R.id.txtMemoOnCustomerDetail));
        ListView sites = (ListView) detail.findViewById(R.id.listSiteOnCustomerDetail);
        List<String> names = rowTexts(sites, 0);
        assertEquals(2, names.size());
        assertTrue(names.contains("Acme Main Plant"));
        assertTrue(names.contains("Acme Warehouse"));

        detail.findViewById(R.id.btnViewTicketOnCustomerDetail).performClick();
        Intent tickets = nextScreen(detail);
        assertEquals(MyTicketsList.class.getName(), tickets.getComponent().getClassName());
        // The tickets screen is told by the "customer" value of tempstring to list by client.
        assertEquals("customer", tickets.getStringExtra("tempstring"));
        assertEquals(10, ((Client) tickets.getSerializableExtra("clientObj")).getAarea());

        detail.findViewById(R.id.btnAddTicketOnCustomerDetail).performClick();
        Intent newTicket = nextScreen(detail);
        assertEquals(NewTicket.class.getName(), newTicket.getComponent().getClassName());
        assertEquals(10, ((Client) newTicket.getSerializableExtra("clientObj")).getAarea());
        assertEquals(100, ((Site) newTicket.getSerializableExtra("siteobj")).getSsitenum());
        assertEquals(100, ((User) newTicket.getSerializableExtra("userobj")).getUsite());

        Intent site = clickRow(detail, sites, "Acme Warehouse");
        assertEquals(SiteDetail.class.getName(), site.getComponent().getClassName());
        // A site opened from a client's list carries "Detail" in the temp extra.
        assertEquals("Detail", site.getStringExtra("temp"));
        assertEquals(101, ((Site) site.getSerializableExtra("siteobj")).getSsitenum());
        assertEquals(10, ((Client) site.getSerializableExtra("clientObj")).getAarea());
    }

    /**
     * Changes one info line and the site's name, saves, and checks that only those reach the
     * server. The new name must also reach the client's site list through the result.
     */
    @Test
    public void anEditedInfoLineAndSiteNameAreSavedOnTheServer() throws Exception {
        SiteDetail site = openSite(loginAndSync(), "Acme Manufacturing", "Acme Main Plant");
        assertEquals("Acme Manufacturing", infoLine(site, "Customer Name").getText().toString());
        assertEquals("Visitor bays at the front", infoLine(site, "Parking").getText().toString());

        // infoLine finds the value field by its label, so these edits go into the list rows
        // themselves.
        infoLine(site, "Parking").setText("Rear yard, bay 4");
        infoLine(site, "Site Name").setText("Acme Main Plant North");
        shadowOf(site).clickMenuItem(R.id.action_save);
        assertEquals("Site changes added successfully on server.", waitForMessage("Site changes added successfully on server."));

        assertNotNull(findServerRow("info", "S", "0", "100", "2", "Rear yard, bay 4"));
        // Column 2 of the sites row holds the name.
        assertEquals("Acme Main Plant North", findServerRow("sites", "100")[2]);
        assertEquals("Mon-Fri 08:00-18:00", findServerRow("info", "S", "0", "100", "1")[4]);

        pressOk();
        assertTrue(site.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(site).getResultCode());
        // the client's list shows the new name
        shadowOf(customer).receiveResult(siteIntent, Activity.RESULT_OK, shadowOf(site).getResultIntent());
        assertTrue(rowTexts((ListView) customer.findViewById(R.id.listSiteOnCustomerDetail), 0).contains("Acme Main Plant North"));
    }

    /**
     * Saves a site with empty lines and no changes, which sends nothing; after one empty line is
     * filled, only that line is sent.
     */
    @Test
    public void anEmptyInfoLineIsFilledInAndNothingElseIsSent() throws Exception {
        SiteDetail site = openSite(loginAndSync(), "Acme Manufacturing", "Acme Warehouse");
        assertEquals("", infoLine(site, "Opening Hours").getText().toString());
        assertEquals("", infoLine(site, "Parking").getText().toString());

        // nothing changed: nothing sent
        shadowOf(site).clickMenuItem(R.id.action_save);
        assertEquals("No Site changes made.", waitForMessage("No Site changes made."));
        assertNull(server.lastRequest("NHUpdateInfo2"));
        assertNull(server.lastRequest("NHUpdateSite"));

        infoLine(site, "Opening Hours").setText("Mon-Sat 07:00-15:00");
        shadowOf(site).clickMenuItem(R.id.action_save);
        assertEquals("Site changes added successfully on server.", waitForMessage("Site changes added successfully on server."));
        assertNotNull(findServerRow("info", "S", "0", "101", "1", "Mon-Sat 07:00-15:00"));
        assertNull(findServerRow("info", "S", "0", "101", "2"));
        assertNull(server.lastRequest("NHUpdateSite"));
    }

    /**
     * With the server stopped, the save reports that the change was stored in the local database.
     */
    @Test
    public void anInfoLineSavedWhileTheServerIsDownIsKeptOnTheDevice() throws Exception {
        SiteDetail site = openSite(loginAndSync(), "Borough Council", "Town Hall");
        server.stop();
        infoLine(site, "Opening Hours").setText("Mon-Thu 09:00-17:00");
        shadowOf(site).clickMenuItem(R.id.action_save);
        assertEquals("Site updated successfully on local database.", waitForMessage("Site updated successfully on local database."));
    }

    @Test
    public void checkInAndCheckOutAtASiteReachTheServer() throws Exception {
        // in on 31/01, out on 01/02: the later day sorts first as dd/MM/yyyy text
        SiteDetail site = openSite(loginAndSync(), "Borough Council", "Town Hall");
        // The site starts checked out: Check In is shown and Check Out is gone.
        View checkIn = site.findViewById(R.id.btnCheckInOnSiteDetail);
        View checkOut = site.findViewById(R.id.btnCheckOutOnSiteDetail);
        assertEquals(View.VISIBLE, checkIn.getVisibility());
        assertEquals(View.GONE, checkOut.getVisibility());
        // The count is taken first: check-in must add exactly one row, and check-out must update
        // that row without adding another.
        int before = server.rows("checkins").size();

        checkIn.performClick();
        answerDateAndTime(2024, 1, 31, 10, 0);
        assertEquals("Check In uploaded successfully", waitForMessage("Check In uploaded successfully"));
        pressOk();
        assertEquals(before + 1, server.rows("checkins").size());
        // The row is found by its first column; column 2 holds site 102 and column 3 the check-in
        // time.
        String[] row = findServerRow("checkins", "6002");
        assertEquals("102", row[2]);
        assertTrue(row[3].startsWith("2024-01-31"));
        // Before check-out, column 4 does not yet hold a date of that year.
        assertFalse(row[4].startsWith("2024"));
        assertEquals(View.GONE, checkIn.getVisibility());
        assertEquals(View.VISIBLE, checkOut.getVisibility());

        checkOut.performClick();
        answerDateAndTime(2024, 2, 1, 9, 0);
        assertEquals("Check Out uploaded successfully", waitForMessage("Check Out uploaded successfully"));
        pressOk();
        // The count is unchanged, so check-out updated the same row.
        assertEquals(before + 1, server.rows("checkins").size());
        row = findServerRow("checkins", "6002");
        assertTrue(row[3].startsWith("2024-01-31"));
        assertTrue(row[4].startsWith("2024-02-01"));
        assertEquals(View.VISIBLE, checkIn.getVisibility());
        assertEquals(View.GONE, checkOut.getVisibility());

        // opened again, the site is checked out
        SiteDetail again = Robolectric.buildActivity(SiteDetail.class, siteIntent).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.btnCheckInOnSiteDetail).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.btnCheckOutOnSiteDetail).getVisibility());
    }

    /**
     * A check-in made while the server is down is saved on the device, and the sync after the
     * server comes back on the same port sends it.
     */
    @Test
    public void aCheckInSavedWhileTheServerIsDownIsSentAtTheNextSync() throws Exception {
        SiteDetail site = openSite(loginAndSync(), "Borough Council", "Town Hall");
        int port = server.port();
        server.stop();
        site.findViewById(R.id.btnCheckInOnSiteDetail).performClick();
        answerDateAndTime(2025, 6, 13, 7, 5);
        assertEquals("Check In saved locally", waitForMessage("Check In saved locally"));

        server = HelpdeskServer.start(port);
        // Refresh in the drawer starts a new Dashboard
        sync(new Intent(app, Dashboard.class));
        String[] row = findServerRow("checkins", "6002");
        assertNotNull(row);
        assertEquals("102", row[2]);
        assertTrue(row[3].startsWith("2025-06-13"));
    }

    /**
     * Year 0 cancels the date picker. The time picker is still answered, but nothing is sent and
     * the buttons do not change.
     */
    @Test
    public void aCheckInWhoseDateIsCancelledSendsNothing() throws Exception {
        SiteDetail site = openSite(loginAndSync(), "Borough Council", "Town Hall");
        int before = server.rows("checkins").size();

        site.findViewById(R.id.btnCheckInOnSiteDetail).performClick();
        answerDateAndTime(0, 0, 0, 10, 0);
        idle();
        assertEquals(View.VISIBLE, site.findViewById(R.id.btnCheckInOnSiteDetail).getVisibility());
        assertEquals(View.GONE, site.findViewById(R.id.btnCheckOutOnSiteDetail).getVisibility());
        assertNull(server.lastRequest("NHUpdateCheckIn"));
        assertEquals(before, server.rows("checkins").size());
    }

    /**
     * Each button of site 100 starts its screen with the site, client or user it needs.
     */
    @Test
    public void theButtonsOfASiteOpenTheirScreens() throws Exception {
        SiteDetail site = openSite(loginAndSync(), "Acme Manufacturing", "Acme Main Plant");

        Intent tickets = click(site, R.id.btnViewticketOnSiteDetail);
        assertEquals(MyTicketsList.class.getName(), tickets.getComponent().getClassName());
        assertEquals("site", tickets.getStringExtra("tempstring"));
        assertEquals(100, ((Site) tickets.getSerializableExtra("siteobj")).getSsitenum());

        Intent newTicket = click(site, R.id.btnAddTicketOnSiteDetail);
        assertEquals(NewTicket.class.getName(), newTicket.getComponent().getClassName());
        assertEquals(10, ((Client) newTicket.getSerializableExtra("clientObj")).getAarea());
        assertEquals(100, ((Site) newTicket.getSerializableExtra("siteobj")).getSsitenum());
        assertEquals(100, ((User) newTicket.getSerializableExtra("userobj")).getUsite());

        Intent assets = click(site, R.id.btnViewAssetsOnSiteDetail);
        assertEquals(AssetsList.class.getName(), assets.getComponent().getClassName());
        // The assets list is given only the site id, under siteID.
        assertEquals(100, assets.getIntExtra("siteID", 0));

        Intent photo = click(site, R.id.btnPhotoOnSiteDetail);
        assertEquals(UploadPhoto.class.getName(), photo.getComponent().getClassName());
        // The photo screen gets "site" as its type and the site id.
        assertEquals("site", photo.getStringExtra("type"));
        assertEquals(100, photo.getIntExtra("siteID", 0));

        Intent users = click(site, R.id.btnViewUserOnSiteDetail);
        assertEquals(UserList.class.getName(), users.getComponent().getClassName());

        // navigation goes to the host's maps app
        site.findViewById(R.id.btnNavigateOnSiteDetail).performClick();
        Intent navigate = shadowOf(site).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, navigate.getAction());
        // The navigation URI holds the site's latitude and longitude after q=.
        assertEquals("google.navigation:q=51.5033,-0.1195", navigate.getDataString());
    }

    /**
     * Site 100 lists two users. Alice Walker's detail shows her phone, lists only her tickets,
     * starts a new ticket with her and her site, hands mail and dialing to the device's apps, and
     * opens the map of her site.
     */
    @Test
    public void theUsersOfASiteAreListedAndOneIsOpened() throws Exception {
        SiteDetail site = openSite(loginAndSync(), "Acme Manufacturing", "Acme Main Plant");
        UserList users = Robolectric.buildActivity(UserList.class, click(site, R.id.btnViewUserOnSiteDetail)).setup().get();
        ListView list = (ListView) users.findViewById(R.id.listUserOnUserList);
        List<String> names = rowTexts(list, 0);
        assertEquals(2, names.size());
        assertTrue(names.contains("Alice Walker"));
        assertTrue(names.contains("Bob Price"));

        Intent open = clickRow(users, list, "Alice Walker");
        assertEquals(UserDetail.class.getName(), open.getComponent().getClassName());
        UserDetail user = Robolectric.buildActivity(UserDetail.class, open).setup().get();
        assertEquals("Alice Walker", text(user, R.id.txtNameOnUserDetail));
        assertEquals("201", text(user, R.id.txtPhoneOnUserDetail));

        // the user's tickets
        Intent tickets = click(user, R.id.btnViewTicketOnUserDetail);
        assertEquals("user", tickets.getStringExtra("tempstring"));
        final MyTicketsList ticketList = Robolectric.buildActivity(MyTicketsList.class, tickets).setup().get();
        // The user's tickets load in the background, so the test waits up to 20 seconds for her
        // ticket before checking that another ticket is not listed.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return findText(ticketList.getWindow().getDecorView(), "Printer shows paper jam");
            }
        }, 20000);
        assertFalse(findText(ticketList.getWindow().getDecorView(), "Label printer offline"));

        Intent newTicket = click(user, R.id.btnAddTicketOnUserDetail);
        assertEquals(NewTicket.class.getName(), newTicket.getComponent().getClassName());
        assertEquals("Alice Walker", ((User) newTicket.getSerializableExtra("userobj")).getUusername());
        assertEquals(100, ((Site) newTicket.getSerializableExtra("siteobj")).getSsitenum());

        // mail and dialer are the host's
        user.findViewById(R.id.RelativeLayout01).performClick();
        Intent mail = shadowOf(user).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("alice.walker@acme.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        user.findViewById(R.id.RelativeLayout03).performClick();
        Intent dial = shadowOf(user).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:201", dial.getDataString());

        Intent map = click(user, R.id.btnViewMapOnUserDetail);
        assertEquals(MapLoader.class.getName(), map.getComponent().getClassName());
        assertEquals(100, ((Site) map.getSerializableExtra("siteobj")).getSsitenum());
    }

    /**
     * The map screen shows the site's name and its position as "lat, lon", and hosts a
     * MyMapFragment in its frame.
     */
    @Test
    public void theMapShowsTheSite() throws Exception {
        SiteDetail site = openSite(loginAndSync(), "Borough Council", "Town Hall");
        MapLoader map = Robolectric.buildActivity(MapLoader.class, click(site, R.id.btnViewMapOnSiteDetail)).setup().get();
        assertEquals("Town Hall", text(map, R.id.txtSiteOnMapLoader));
        assertEquals("51.4545, -2.5879", text(map, R.id.txtPositionOnMapLoader));
        assertTrue(map.getSupportFragmentManager().findFragmentById(R.id.frameMapOnMapLoader) instanceof MyMapFragment);
    }

    // ---- helpers

    /** Opens the drawer's Customers. */
    private CustomersList openCustomers(NavDrawer drawer) throws Exception {
        // Takes every intent started earlier, so that the intent waited for below is the one from
        // Customers.
        while (nextScreen(drawer) != null) {
            // screens started before
        }
        openSection(drawer, "Customers");
        // Opening the section starts CustomersList as its own activity; the test waits up to 5
        // seconds for it.
        Intent open = waitForStart(drawer, 5000);
        assertEquals(CustomersList.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(CustomersList.class, open).setup().get();
    }

    private CustomersDetail openCustomer(NavDrawer drawer, String name) throws Exception {
        CustomersList customers = openCustomers(drawer);
        Intent open = clickRow(customers, (ListView) customers.findViewById(R.id.listCustomerOnCustomerList), name);
        return Robolectric.buildActivity(CustomersDetail.class, open).setup().get();
    }

    /** Opens the client's site and waits until its info lines are loaded. */
    private SiteDetail openSite(NavDrawer drawer, String client, String siteName) throws Exception {
        // The customer screen and site intent are stored in fields for tests that deliver the
        // site's result or rebuild the site later.
        customer = openCustomer(drawer, client);
        siteIntent = clickRow(customer, (ListView) customer.findViewById(R.id.listSiteOnCustomerDetail), siteName);
        final SiteDetail site = Robolectric.buildActivity(SiteDetail.class, siteIntent).setup().get();
        final ListView lines = (ListView) site.findViewById(R.id.listSiteDetailsList);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Loading is finished when the list holds more than three lines and NHGetInfo has
                // been requested.
                return lines.getAdapter() != null && lines.getAdapter().getCount() > 3
                        && server.lastRequest("NHGetInfo") != null;
            }
        }, 20000);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Then no dialog may be showing, so that the tests' own dialogs are the newest
                // ones.
                Dialog latest = ShadowDialog.getLatestDialog();
                return latest == null || !latest.isShowing();
            }
        }, 5000);
        return site;
    }

    /** The value field of the visible info line with this label. */
    private EditText infoLine(SiteDetail site, String label) {
        // A ListView only creates child views for the rows it lays out, so the list is measured
        // and laid out at 720 by 4000 pixels to make every info line a child.
        ListView lines = (ListView) site.findViewById(R.id.listSiteDetailsList);
        lines.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        lines.layout(0, 0, 720, 4000);
        for (int i = 0; i < lines.getChildCount(); i++) {
            View row = lines.getChildAt(i);
            // The label must match exactly.
            if (label.equals(((TextView) row.findViewById(R.id.txtLabel1)).getText().toString())) {
                return (EditText) row.findViewById(R.id.txtEdit1);
            }
        }
        throw new AssertionError("no info line " + label);
    }

    /** Answers the date picker, then the time picker (month 1-12); year 0 cancels the date picker. */
    private void answerDateAndTime(int year, int month, int day, int hour, int minute) throws Exception {
        // The click shows both pickers; the idle lets them appear, and both must be found before
        // either is answered.
        idle();
        DatePickerDialog date = null;
        TimePickerDialog time = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof DatePickerDialog && d.isShowing()) {
                date = (DatePickerDialog) d;
            } else if (d instanceof TimePickerDialog && d.isShowing()) {
                time = (TimePickerDialog) d;
            }
        }
        assertNotNull(date);
        assertNotNull(time);
        if (year == 0) {
            date.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        } else {
            // DatePicker months count from 0, so month 1 becomes 0.
            date.updateDate(year, month - 1, day);
            date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        idle();
        // The time picker is answered even after the date was cancelled.
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static Intent click(Activity activity, int id) {
        // Earlier intents are taken away so that the intent returned is the one this click
        // started.
        while (nextScreen(activity) != null) {
            // screens started before
        }
        activity.findViewById(id).performClick();
        Intent next = nextScreen(activity);
        assertNotNull("nothing started", next);
        return next;
    }

    /** Taps the row showing the text and returns the screen it starts. */
    private static Intent clickRow(Activity activity, ListView list, String text) {
        // indexOf finds the first row whose text equals the given text exactly; a missing row
        // fails with its name.
        int pos = rowTexts(list, 0).indexOf(text);
        assertTrue("no row " + text, pos >= 0);
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, list.getAdapter().getItemId(pos));
        Intent next = nextScreen(activity);
        assertNotNull("nothing started", next);
        return next;
    }

    /** True when a shown list row or text under the view has this text. */
    private static boolean findText(View v, String text) {
        // Each adapter row is built with getView, so rows not laid out on screen are searched as
        // well.
        if (v instanceof ListView && ((ListView) v).getAdapter() != null) {
            ListView list = (ListView) v;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (findText(list.getAdapter().getView(i, null, list), text)) {
                    return true;
                }
            }
        }
        // A TextView matches when its text contains the wanted text anywhere.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (findText(g.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
