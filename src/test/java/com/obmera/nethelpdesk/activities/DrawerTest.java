/*
 * Robolectric tests drive the NavDrawer screen after loginAndSync, tap drawer rows through pick,
 * and check which fragment or activity appears and what its lists hold. List contents arrive
 * asynchronously, so row counts are polled through waitForRows, and ticketRow reads FaultTicket
 * items straight from the ticket list's adapter. Some tests feed results back to the drawer as if
 * a ticket detail screen had returned, and others inspect the text of the last NHGetAllRequests4
 * request the test server received. MyTicketsList is also built directly with the extras that
 * select which tickets it shows.
 */
package com.obmera.nethelpdesk.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.obmera.nethelpdesk.model.FaultTicket;
import com.obmera.nethelpdesk.services.ClientService;
import com.obmera.nethelpdesk.services.SettingService;
import com.obmera.nethelpdesk.services.SiteService;
import com.obmera.nethelpdesk.services.UserService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.Serializable;
import java.util.concurrent.Callable;

/** The drawer after the sync, its sections, and the ticket lists (jsmith holds 5003 and 5004). */
public class DrawerTest extends AppTestBase {

    @Test
    public void eachDrawerItemOpensItsScreenWithTheSyncedData() throws Exception {
        // Every later check in this test uses this one drawer, so each pick swaps content inside
        // the same activity.
        NavDrawer drawer = loginAndSync();
        ListView sections = (ListView) drawer.findViewById(R.id.navdrawer_list);
        // The row view comes from the adapter directly, so the title and counter can be read
        // without the list being laid out.
        View myRequests = sections.getAdapter().getView(0, null, sections);
        assertEquals("My Requests", ((TextView) myRequests.findViewById(android.support.v4.R.id.title)).getText().toString());
        // The counter of 2 matches the two rows awaited on the next line.
        assertEquals("2", ((TextView) myRequests.findViewById(R.id.counter)).getText().toString());
        waitForRows(drawer, R.id.listMyticketList, 2);

        // Row 1 shows the unassigned tickets, where 5005 is the only one.
        pick(drawer, 1);
        assertTrue(content(drawer) instanceof MyTicketsListFragment);
        waitForRows(drawer, R.id.listMyticketList, 1);
        assertEquals(5005, ticketRow(drawer, 0).getFaultid());
        pick(drawer, 2);
        assertTrue(content(drawer) instanceof AppointmentListFragment);
        // A count of -1 only requires that at least one row appears.
        waitForRows(drawer, R.id.listAppointments, -1);
        pick(drawer, 3);
        assertTrue(content(drawer) instanceof KBListFragment);
        // the articles are not in the default sync: the list's Download item brings them
        assertTrue(shadowOf(drawer).clickMenuItem(R.id.action_download));
        waitForRows(drawer, R.id.listOnKBList, -1);
        pick(drawer, 4);
        assertTrue(content(drawer) instanceof AssetsPreListFragment);
        waitForRows(drawer, R.id.listAssetsOnAssetsList, -1);
        pick(drawer, 5);
        assertTrue(content(drawer) instanceof SearchFragment);
        waitForRows(drawer, R.id.listMySearch, -1);
        pick(drawer, 6);
        assertTrue(content(drawer) instanceof TimeUseListFragment);
        waitForRows(drawer, R.id.listUserOnTimeUseList, 2);
        assertTrue(shadowOf(drawer).clickMenuItem(R.id.action_new_item_timeuse));
        // The new-time-use menu item starts AddNewTimeUse for a result with request code 1.
        ShadowActivity.IntentForResult add = startedForResult(drawer, null);
        assertEquals(AddNewTimeUse.class.getName(), add.intent.getComponent().getClassName());
        assertEquals(1, add.requestCode);
        pick(drawer, 10);
        assertTrue(content(drawer) instanceof SettingsFragment);
        // The checkbox mirrors the stored SyncKB setting, checked exactly when it is 1.
        assertEquals(new SettingService().getSetting().getSyncKB() == 1,
                ((CheckBox) drawer.findViewById(R.id.checkBoxKB)).isChecked());

        // Rows 7 to 9 start separate activities instead of swapping the fragment, so the next
        // started intent is built with open.
        pick(drawer, 7);
        Activity customers = open(nextScreen(drawer), CustomersList.class);
        // The customers screen's first ListView, found under its decor view, must list at least
        // three synced customers.
        assertTrue(find(customers.getWindow().getDecorView(), ListView.class).getAdapter().getCount() >= 3);
        pick(drawer, 8);
        open(nextScreen(drawer), ExpenseList.class);
        pick(drawer, 9);
        open(nextScreen(drawer), JourneyList.class);

        // Row 12 starts Login and finishes the drawer, so row 11 is checked on a newly built
        // drawer.
        pick(drawer, 12);
        assertEquals(Login.class.getName(), nextScreen(drawer).getComponent().getClassName());
        assertTrue(drawer.isFinishing());
        NavDrawer again = Robolectric.buildActivity(NavDrawer.class).setup().get();
        pick(again, 11);
        assertEquals(Dashboard.class.getName(), nextScreen(again).getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void myRequestsListsTheTechniciansTicketsSortedAndSearched() throws Exception {
        final NavDrawer drawer = loginAndSync();
        waitForRows(drawer, R.id.listMyticketList, 2);
        // The drawer's own list sends GetType 0; the site view below sends 3.
        assertTrue(server.lastRequest("NHGetAllRequests4").contains(">0</GetType>"));
        // In the default order 5004 comes first; spinner choice 1 reorders the list so 5003 leads,
        // which is polled for because the reload is not immediate.
        assertEquals(5004, ticketRow(drawer, 0).getFaultid());

        ((Spinner) drawer.findViewById(R.id.spnrSearchType)).setSelection(1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ticketRow(drawer, 0).getFaultid() == 5003;
            }
        }, 20000);

        EditText search = (EditText) drawer.findViewById(R.id.edtSearchOnTicketList);
        // Filtering is checked right after setText without waiting, so the filter applies to rows
        // already loaded: "switch" matches only 5003, the site name only 5004, and empty text
        // restores both.
        search.setText("switch");
        assertEquals(1, rows(drawer, R.id.listMyticketList));
        assertEquals(5003, ticketRow(drawer, 0).getFaultid());
        search.setText("Seafront");
        assertEquals(5004, ticketRow(drawer, 0).getFaultid());
        search.setText("no such ticket");
        assertEquals(0, rows(drawer, R.id.listMyticketList));
        search.setText("");
        assertEquals(2, rows(drawer, R.id.listMyticketList));
    }

    @Test
    public void aClosedOrReassignedTicketLeavesTheList() throws Exception {
        NavDrawer drawer = loginAndSync();
        waitForRows(drawer, R.id.listMyticketList, 2);
        ListView list = (ListView) drawer.findViewById(R.id.listMyticketList);

        // The click passes a null view; position 0 is 5004 in the default order.
        list.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult detail = startedForResult(drawer, null);
        assertEquals(NavDrawerTicketDetails.class.getName(), detail.intent.getComponent().getClassName());
        assertEquals(1, detail.requestCode);
        // The ticket reaches the detail screen as a serializable extra under this key, with its
        // site attached.
        FaultTicket ticket = (FaultTicket) detail.intent.getSerializableExtra("tickectobj");
        assertEquals(5004, ticket.getFaultid());
        assertEquals("Seafront Hotel", ticket.getSite().getSdesc());
        // back unchanged: the list stays
        shadowOf(drawer).receiveResult(detail.intent, Activity.RESULT_OK, new Intent().putExtra("ticketid", 5004));
        assertEquals(2, rows(drawer, R.id.listMyticketList));
        // closed
        shadowOf(drawer).receiveResult(detail.intent, Activity.RESULT_OK,
                new Intent().putExtra("ticketid", 5004).putExtra("newstatus", 9));
        waitForRows(drawer, R.id.listMyticketList, 1);
        assertEquals(5003, ticketRow(drawer, 0).getFaultid());

        // an unassigned one taken by the technician leaves the unassigned list
        pick(drawer, 1);
        waitForRows(drawer, R.id.listMyticketList, 1);
        ((ListView) drawer.findViewById(R.id.listMyticketList)).performItemClick(null, 0, 0);
        detail = startedForResult(drawer, null);
        assertEquals(5005, ((FaultTicket) detail.intent.getSerializableExtra("tickectobj")).getFaultid());
        shadowOf(drawer).receiveResult(detail.intent, Activity.RESULT_OK,
                new Intent().putExtra("ticketid", 5005).putExtra("newagent", 3));
        waitForRows(drawer, R.id.listMyticketList, 0);
    }

    @Test
    public void myTicketsListShowsTheViewItIsOpenedWith() throws Exception {
        loginAndSync();
        // as SiteDetail, UserDetail and CustomersDetail start it
        MyTicketsList site = ticketsOf("site", "siteobj", new SiteService().getSite(100, 0));
        waitForRows(site, R.id.listMyticketList, 2);
        assertTrue(server.lastRequest("NHGetAllRequests4").contains(">3</GetType>"));
        assertEquals(5005, ticketRow(site, 0).getFaultid());
        assertEquals(5001, ticketRow(site, 1).getFaultid());

        MyTicketsList user = ticketsOf("user", "userobj", new UserService().getUserObj("Erin Ford", 102));
        waitForRows(user, R.id.listMyticketList, 1);
        // The user view sends the user's name as GetSubTypeString.
        assertTrue(server.lastRequest("NHGetAllRequests4").contains(">Erin Ford</GetSubTypeString>"));
        assertEquals(5003, ticketRow(user, 0).getFaultid());

        // The customer is looked up by area 12, and only 5004 belongs to it.
        MyTicketsList customer = ticketsOf("customer", "clientObj", new ClientService().getClientByAarea(12));
        waitForRows(customer, R.id.listMyticketList, 1);
        assertEquals(5004, ticketRow(customer, 0).getFaultid());
    }

    @Test
    public void settingsInTheDrawerSave() throws Exception {
        NavDrawer drawer = loginAndSync();
        pick(drawer, 10);
        CheckBox kb = (CheckBox) drawer.findViewById(R.id.checkBoxKB);
        boolean before = kb.isChecked();
        // Clicking flips the box, so after saving the stored SyncKB is the inverse of before:
        // checked before gives 0, unchecked gives 1.
        kb.performClick();
        // The save item must be in the options menu once the settings fragment is shown.
        assertNotNull(shadowOf(drawer).getOptionsMenu().findItem(R.id.action_save_action));
        assertTrue(shadowOf(drawer).clickMenuItem(R.id.action_save_action));
        assertEquals("Settings saved.", waitForDialogMessage(5000));
        assertEquals(before ? 0 : 1, new SettingService().getSetting().getSyncKB());
    }

    @Test
    public void unassignedRequestsNeedTheRight() throws Exception {
        // the same helpdesk, with RCanViewUnassigned (setting field 3) off
        restartServerWithSeed("\n0~0~0~1~1~", "\n0~0~0~0~1~");

        NavDrawer drawer = loginAndSync();
        waitForRows(drawer, R.id.listMyticketList, 2);
        // The fragment is kept so the identity check below proves the refused pick did not replace
        // it.
        Fragment mine = content(drawer);
        pick(drawer, 1);
        assertEquals("No access to Unassigned - please see Technician Settings in Main Windows Client.",
                waitForDialogMessage(5000));
        assertTrue(mine == content(drawer));
    }

    // ---------------------------------------------------------------------------------------

    private MyTicketsList ticketsOf(String view, String key, Serializable object) {
        // A failed lookup stops the test here instead of inside the activity.
        assertNotNull(object);
        Intent intent = new Intent(app, MyTicketsList.class);
        intent.putExtra(key, object);
        intent.putExtra("tempstring", view);
        return Robolectric.buildActivity(MyTicketsList.class, intent).setup().get();
    }

    /** Taps a drawer row and lets the fragment transaction run. */
    private static void pick(NavDrawer drawer, int position) {
        ListView sections = (ListView) drawer.findViewById(R.id.navdrawer_list);
        // The position doubles as the item id passed to the click listener.
        sections.performItemClick(null, position, position);
        idle();
    }

    private static int rows(Activity activity, int listId) {
        ListView list = (ListView) activity.findViewById(listId);
        // A list with no adapter yet counts as zero rows, so polling can start before the data is
        // bound.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    private static FaultTicket ticketRow(Activity activity, int position) {
        // Only the ticket list's adapter holds FaultTicket items, so this is valid only for
        // listMyticketList.
        return (FaultTicket) ((ListView) activity.findViewById(R.id.listMyticketList)).getAdapter().getItem(position);
    }

    /** Waits until the screen's list with that id shows that many rows (-1: at least one); it is looked up each time. */
    private static void waitForRows(final NavDrawer drawer, final int listId, final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The list is looked up on every poll because picking a section replaces the
                // fragment and its views.
                ListView list = (ListView) drawer.findViewById(listId);
                // The list is absent until the new fragment's views exist; returning false keeps
                // waiting.
                if (list == null) {
                    return false;
                }
                int n = rows(drawer, listId);
                // For example count -1 with n 3 passes, while count 2 with n 3 keeps polling.
                return count < 0 ? n > 0 : n == count;
            }
        }, 30000);
    }

    private Activity open(Intent intent, Class<? extends Activity> screen) {
        assertNotNull(intent);
        // The intent must name the expected screen before that screen is built and set up with it.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
