/*
 * Searches the lists of the drawer's SearchFragment and of the older Search activity: a kind is
 * picked in the spinner, text is typed, and tapping the single hit must start the right detail
 * screen with the right extras. Each hit's intent is also used to build the target screen, which
 * must open without finishing. The helpers wait on adapter swaps, because choosing a kind replaces
 * the list's adapter, sometimes after background loading. Both screens are reached through a root
 * view, so one set of helpers serves both.
 */
package com.obmera.nethelpdesk.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.obmera.nethelpdesk.model.Asset;
import com.obmera.nethelpdesk.model.Client;
import com.obmera.nethelpdesk.model.FaultTicket;
import com.obmera.nethelpdesk.model.Site;
import com.obmera.nethelpdesk.model.TechnicianTimeUse;
import com.obmera.nethelpdesk.model.User;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

/**
 * Search from the drawer (SearchFragment) and the older Search screen: pick a kind, type, open the
 * hit in its screen, or start a new ticket.
 */
public class SearchTest extends AppTestBase {

    /**
     * Positions in the spnrSearchType spinner; the tests do not use positions 7 and 8.
     */
    private static final int TICKETS = 1, CLIENTS = 2, SITES = 3, USERS = 4, ALL_CLIENT_KINDS = 5,
            ASSETS = 6, TIME_USE = 9;

    /**
     * Searches each kind twice with different text, checks the extras of the screen each hit
     * starts, then checks an empty result and text kept across a change of kind.
     */
    @Test
    public void searchEachKindOpensTheHitInItsScreen() throws Exception {
        NavDrawer drawer = loginAndSync();
        SearchFragment search = openSection(drawer, "Search", SearchFragment.class);
        View view = search.getView();

        Intent go = open(drawer, view, TICKETS, "5001", NavDrawerTicketDetails.class);
        assertEquals(5001, ((FaultTicket) go.getSerializableExtra("tickectobj")).getFaultid());
        go = open(drawer, view, TICKETS, "5003", NavDrawerTicketDetails.class);
        assertEquals("Network switch port down", ((FaultTicket) go.getSerializableExtra("tickectobj")).getSymptom());

        go = open(drawer, view, CLIENTS, "Borough", CustomersDetail.class);
        assertEquals(11, ((Client) go.getSerializableExtra("clientobj")).getAarea());
        // Lower-case "coastal" finds "Coastal Hotels", so matching ignores case.
        go = open(drawer, view, CLIENTS, "coastal", CustomersDetail.class);
        assertEquals("Coastal Hotels", ((Client) go.getSerializableExtra("clientobj")).getAareadec());

        go = open(drawer, view, SITES, "Town Hall", SiteDetail.class);
        assertEquals(102, ((Site) go.getSerializableExtra("siteobj")).getSsitenum());
        assertEquals(11, ((Client) go.getSerializableExtra("clientObj")).getAarea());
        assertEquals("Detail", go.getStringExtra("temp"));
        go = open(drawer, view, SITES, "Warehouse", SiteDetail.class);
        assertEquals(101, ((Site) go.getSerializableExtra("siteobj")).getSsitenum());

        go = open(drawer, view, USERS, "Carol", UserDetail.class);
        assertEquals("Carol Diaz", ((User) go.getSerializableExtra("userobj")).getUusername());
        assertEquals(101, ((Site) go.getSerializableExtra("siteobj")).getSsitenum());
        assertEquals(10, ((Client) go.getSerializableExtra("clientObj")).getAarea());
        go = open(drawer, view, USERS, "grace.hall", UserDetail.class);
        assertEquals(103, ((User) go.getSerializableExtra("userobj")).getUsite());

        go = open(drawer, view, ASSETS, "AC-0002", NavDrawerAssetsDetails.class);
        assertEquals(9002, ((Asset) go.getSerializableExtra("assetobj")).getDid());
        assertEquals(100, go.getIntExtra("siteid", 0));
        assertEquals("Acme Main Plant", go.getStringExtra("sitename"));
        assertEquals(1, go.getIntExtra("existing", 0));
        go = open(drawer, view, ASSETS, "CH-0001", NavDrawerAssetsDetails.class);
        assertEquals(9005, ((Asset) go.getSerializableExtra("assetobj")).getDid());

        // the detail screen reads a TechnicianTimeUse, not a time-use code
        go = open(drawer, view, TIME_USE, "Brighton", AddNewTimeUse.class);
        assertEquals("Travel to Brighton", ((TechnicianTimeUse) go.getSerializableExtra("timeuse")).getDesc());
        go = open(drawer, view, TIME_USE, "safety", AddNewTimeUse.class);
        assertEquals("Safety training", ((TechnicianTimeUse) go.getSerializableExtra("timeuse")).getDesc());

        // a text that matches nothing empties the list
        type(view, "zzqx");
        assertEquals(0, list(view).getAdapter().getCount());

        // typed in capitals, kept after another kind is picked: one client, two sites, four users
        type(view, "ACME");
        // The text "ACME" is still applied when kind 5 loads, so the new list has exactly 7 rows.
        pick(view, ALL_CLIENT_KINDS, 7);
        for (int i = 0; i < 7; i++)
            assertTrue(text(list(view).getAdapter().getView(i, null, list(view))).toLowerCase().contains("acme"));
    }

    @Test
    public void olderSearchScreenOpensTheRightClientAndListsEachUserOnce() throws Exception {
        loginAndSync();
        // The older screen is built on its own, and its decor view gives the helpers the same view
        // ids the fragment uses.
        Search search = Robolectric.buildActivity(Search.class).setup().get();
        View view = search.getWindow().getDecorView();

        // "All": each of the eight users once
        pick(view, 0, -1);
        type(view, "example");
        // The eight users each appear once, as eight rows.
        waitForRows(list(view), 8);

        Intent go = open(search, view, CLIENTS, "Borough", CustomersDetail.class);
        assertEquals("Borough Council", ((Client) go.getSerializableExtra("clientobj")).getAareadec());
        go = open(search, view, SITES, "Town Hall", SiteDetail.class);
        assertEquals(11, ((Client) go.getSerializableExtra("clientObj")).getAarea());

        // The back button finishes the screen.
        search.findViewById(R.id.btnBackOnSearch).performClick();
        assertTrue(search.isFinishing());
    }

    /**
     * Picks the kind, types the text, checks one row is left, taps it, checks the screen started
     * opens, and returns its intent.
     */
    private Intent open(Activity host, View view, int kind, String text, Class<?> screen) throws Exception {
        // pick returns at once when this kind is already selected, so the same kind can be
        // searched again with new text.
        pick(view, kind, -1);
        type(view, text);
        waitForRows(list(view), 1);
        ListView list = list(view);
        // The tap passes the adapter's own item id, as a real list click would.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
        // nextScreen takes the next started intent from the host, and the second call must return
        // null: the tap started exactly one screen.
        Intent go = nextScreen(host);
        assertNotNull(go);
        assertEquals(screen.getName(), go.getComponent().getClassName());
        assertNull(nextScreen(host));
        // the screen opens with what it was given
        Activity opened = (Activity) Robolectric.buildActivity((Class) screen, go).setup().get();
        idle();
        assertFalse(opened.isFinishing());
        return go;
    }

    /** Selects the spinner position and waits for that kind's list (rows >= 0: that many rows). */
    private static void pick(final View view, int position, final int rows) throws Exception {
        Spinner kinds = (Spinner) view.findViewById(R.id.spnrSearchType);
        // the first kind's list is loaded when the screen opens
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list(view).getAdapter() != null;
            }
        }, 10000);
        // The adapter in use before the change is kept, so the wait can tell when the new kind's
        // adapter has replaced it.
        final ListAdapter before = list(view).getAdapter();
        // Selecting the position that is already chosen fires no change, so waiting for a new
        // adapter would time out; the method returns instead.
        if (kinds.getSelectedItemPosition() == position)
            return;
        kinds.setSelection(position);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ListAdapter now = list(view).getAdapter();
                // A negative rows value accepts the new adapter at any size; otherwise it must
                // hold exactly that many rows.
                return now != null && now != before && (rows < 0 || now.getCount() == rows);
            }
        }, 10000);
    }

    private static void type(View view, String text) {
        ((EditText) view.findViewById(R.id.edtSearchOnList)).setText(text);
    }

    private static ListView list(View view) {
        return (ListView) view.findViewById(R.id.listMySearch);
    }

    /** All the text of a row. */
    private static String text(View row) {
        if (row instanceof TextView)
            return ((TextView) row).getText().toString();
        StringBuilder all = new StringBuilder();
        if (row instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++)
                all.append(text(((ViewGroup) row).getChildAt(i))).append(' ');
        return all.toString();
    }
}
