/*
 * Robolectric tests drive the drawer's Appointments and Knowledge Base sections after
 * loginAndSync, filtering each list with search text and opening the one row left. openOnlyRow
 * does the search and tap for both sections. The started intent is then built into its activity by
 * hand. CalendarHost keeps calendars and events in static lists, and the appointment test
 * registers it before the sync, so assertCalendarShown can map an event title back to the id its
 * insert returned. The knowledge base test waits for the download, then checks each attachment's
 * view intent and compares the saved bytes with the Base64 text in the server's kbattachments
 * rows.
 */
package com.obmera.nethelpdesk.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.util.Base64;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ListView;
import android.widget.TextView;

import com.obmera.nethelpdesk.model.Appointment;
import com.obmera.nethelpdesk.model.KB;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The synced appointments (one opened, its calendar entry viewed) and the knowledge base (articles
 * downloaded, filtered and read, their attachments fetched and opened), from the drawer.
 */
public class AppointmentKBTest extends AppTestBase {

    @Test
    public void openAppointmentsAndViewTheirCalendarEntries() throws Exception {
        // the host's calendar: allowed, with its provider; the sync puts each appointment in it
        shadowOf(app).grantPermissions("android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR");
        // The provider must exist before loginAndSync because the sync writes each appointment
        // into it; create runs onCreate, which empties the static lists, so events from an earlier
        // test cannot shift the ids.
        Robolectric.buildContentProvider(CalendarHost.class).create(CalendarContract.AUTHORITY);
        NavDrawer drawer = loginAndSync();
        View view = openSection(drawer, "Appointments", AppointmentListFragment.class).getView();
        ListView rows = (ListView) view.findViewById(R.id.listAppointments);
        TextView notFound = (TextView) view.findViewById(R.id.txtAppNotFound);
        // Three appointments come from the server after the sync, and the not-found text stays
        // hidden while any row is listed.
        assertEquals(3, rows.getAdapter().getCount());
        assertEquals(View.GONE, notFound.getVisibility());

        // A term that matches nothing empties the adapter and makes the not-found text visible.
        type(view, R.id.edtSearchOnCustomersList, "zzqx");
        assertEquals(0, rows.getAdapter().getCount());
        assertEquals(View.VISIBLE, notFound.getVisibility());

        // openOnlyRow requires exactly one row, so the upper-case "TOWN HALL" matching the "Town
        // Hall" appointment shows that the filter ignores case.
        AppointmentDetail detail = openAppointment(drawer, view, "TOWN HALL");
        assertEquals("Town Hall switch visit", text(detail, R.id.txtAPSubject));
        assertEquals("Town Hall", text(detail, R.id.txtAPLocation));
        assertEquals("jsmith", text(detail, R.id.txtAPTech));
        assertEquals("5003", text(detail, R.id.txtAPTicketID));
        // The expected times are parsed in the default time zone, the same one the appointment's
        // start and end are compared in.
        assertCalendarShown(detail, "Town Hall switch visit", "2024-05-02 11:00:00", "2024-05-02 12:30:00");

        // The list fragment's view is still live after the detail was built separately, so the
        // next search types over the previous text in the same field.
        detail = openAppointment(drawer, view, "memory");
        assertEquals("Seafront Hotel", text(detail, R.id.txtAPLocation));
        assertCalendarShown(detail, "Fit memory at Seafront Hotel", "2024-05-07 10:00:00", "2024-05-07 11:00:00");
    }

    @Test
    public void withoutCalendarAccessTheAppointmentStillOpensAndCalendarDoesNothing() throws Exception {
        // No calendar permission is granted and no CalendarHost is registered here, so the
        // appointment must open without calendar data.
        NavDrawer drawer = loginAndSync();
        View view = openSection(drawer, "Appointments", AppointmentListFragment.class).getView();
        AppointmentDetail detail = openAppointment(drawer, view, "depot");
        assertEquals("Depot stock check", text(detail, R.id.txtAPSubject));

        // Without calendar access the calendar action starts no activity, and the detail screen
        // stays open instead of finishing.
        shadowOf(detail).clickMenuItem(R.id.external_appointment_action);
        assertNull(shadowOf(detail).getNextStartedActivity());
        assertFalse(detail.isFinishing());
    }

    @Test
    public void readArticlesAndOpenTheirAttachments() throws Exception {
        NavDrawer drawer = loginAndSync();
        openSection(drawer, "Knowledge Base", KBListFragment.class);
        // Download fetches the articles and shows the list again
        shadowOf(drawer).clickMenuItem(R.id.action_download);
        // The copy is final so the anonymous Callable can read it.
        final NavDrawer host = drawer;
        // Polls for up to 20 seconds. content(host) is read again on each try because the list
        // shown after the download can be a new fragment, so views captured before would be stale.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                View shown = content(host).getView();
                return ((ListView) shown.findViewById(R.id.listOnKBList)).getAdapter().getCount() == 3;
            }
        }, 20000);
        // The view is taken after the wait for the same reason: earlier references may point at
        // the fragment that was replaced.
        View view = content(drawer).getView();
        ListView rows = (ListView) view.findViewById(R.id.listOnKBList);

        type(view, R.id.edtSearchOnKBList, "zzqx");
        assertEquals(0, rows.getAdapter().getCount());

        // openArticle also checks that the intent's "kb" extra carries article 402.
        KBArticle article = openArticle(drawer, view, "SPOOLER", 402);
        assertEquals("Print spooler stuck", text(article, R.id.edtKBAbstract));
        // The description and resolution fields are trimmed so only their text is compared, not
        // any whitespace around it.
        assertEquals("Jobs stay in the queue.", text(article, R.id.edtKBDesc).trim());
        assertEquals("Restart the Print Spooler service.", text(article, R.id.edtKBRes).trim());

        // the viewer app is the host's; so is the platform's table of file types
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain");
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");
        // Opening the attachment list also asserts that the server received the attachments-list
        // request for article 402.
        KBAttachmentList files = attachments(article, 402);
        ListView fileRows = (ListView) files.findViewById(R.id.listOnKBAttachmentList);
        assertEquals(2, fileRows.getAdapter().getCount());
        // Each tap must start ACTION_VIEW with a type chosen by extension. For example, "x.txt"
        // expects text/plain and any other name expects image/png. The file path must end in
        // /402/<name>, a folder named by the article id.
        for (int i = 0; i < 2; i++) {
            String name = (String) fileRows.getAdapter().getItem(i);
            fileRows.performItemClick(fileRows.getAdapter().getView(i, null, fileRows), i, i);
            Intent view2 = shadowOf(files).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view2.getAction());
            assertEquals(name.endsWith(".txt") ? "text/plain" : "image/png", view2.getType());
            assertTrue(view2.getData().getPath().endsWith("/402/" + name));
            // The file is read back through the content resolver from the intent's URI, so the
            // test checks what the viewer would receive.
            byte[] saved = files.getContentResolver().openInputStream(view2.getData()).readAllBytes();
            // The server row whose column 1 is the file name supplies the expected bytes, decoded
            // from the Base64 in column 3. Rows for other names assert nothing.
            for (String[] sent : server.rows("kbattachments"))
                if (sent[1].equals(name))
                    assertArrayEquals(Base64.decode(sent[3], 0), saved);
        }

        // an article without attachments says so
        type(view, R.id.edtSearchOnKBList, "");
        article = openArticle(drawer, view, "rollers", 401);
        assertEquals("Printer jams on every job", text(article, R.id.edtKBAbstract));
        files = attachments(article, 401);
        // An article with no files lists zero rows and shows the no-attachments text.
        assertEquals(0, ((ListView) files.findViewById(R.id.listOnKBAttachmentList)).getAdapter().getCount());
        assertEquals(View.VISIBLE, files.findViewById(R.id.txtNoKBAttachments).getVisibility());
    }

    /**
     * Robolectric does not launch started activities itself, so the intent is checked to carry an
     * Appointment and then built into the detail screen here.
     */
    private AppointmentDetail openAppointment(NavDrawer drawer, View view, String text) {
        Intent go = openOnlyRow(drawer, view, R.id.edtSearchOnCustomersList, R.id.listAppointments, text,
                AppointmentDetail.class);
        assertTrue(go.getSerializableExtra("appointment") instanceof Appointment);
        return Robolectric.buildActivity(AppointmentDetail.class, go).setup().get();
    }

    /** Calendar shows the appointment's event, from its start to its end. */
    private void assertCalendarShown(AppointmentDetail detail, String title, String start, String end) throws Exception {
        // The calendar menu action must start a view of that event with begin and end extras.
        shadowOf(detail).clickMenuItem(R.id.external_appointment_action);
        Intent shown = shadowOf(detail).getNextStartedActivity();
        assertNotNull(shown);
        assertEquals(Intent.ACTION_VIEW, shown.getAction());
        // The expected id is the title's 1-based position in CalendarHost's event list, the same
        // number its insert returned.
        assertEquals(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, CalendarHost.eventId(title)), shown.getData());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // A missing extra falls back to 0, which can never equal a parsed 2024 time, so the
        // assertion fails.
        assertEquals(format.parse(start).getTime(), shown.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(format.parse(end).getTime(), shown.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
    }

    private KBArticle openArticle(NavDrawer drawer, View view, String text, int kbid) {
        // The article's intent must name KBArticle, and its "kb" extra must hold the expected
        // kbid.
        Intent go = openOnlyRow(drawer, view, R.id.edtSearchOnKBList, R.id.listOnKBList, text, KBArticle.class);
        assertEquals(kbid, ((KB) go.getSerializableExtra("kb")).getkbid());
        return Robolectric.buildActivity(KBArticle.class, go).setup().get();
    }

    /** Types the text in the list's search field, taps the one row left and returns the screen it starts. */
    private static Intent openOnlyRow(NavDrawer drawer, View view, int searchId, int listId, String text, Class<?> screen) {
        // Typing replaces the field's text, so each call filters from the full list.
        type(view, searchId, text);
        ListView rows = (ListView) view.findViewById(listId);
        assertEquals(1, rows.getAdapter().getCount());
        // A fresh view from the adapter for row 0 is passed as the clicked view, with position and
        // id 0.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        Intent go = nextScreen(drawer);
        // The next started intent must name the expected screen class, which guards against a tap
        // that opened something else.
        assertEquals(screen.getName(), go.getComponent().getClassName());
        return go;
    }

    /** Attachments: the files are fetched from the server, then listed. */
    private KBAttachmentList attachments(KBArticle article, int kbid) throws Exception {
        // The attachment action starts KBAttachmentList only after the fetch, so the test waits up
        // to 20 seconds and then checks that the attachments-list request reached the server.
        shadowOf(article).clickMenuItem(R.id.action_view_kbattach);
        Intent go = waitForStart(article, 20000);
        assertEquals(KBAttachmentList.class.getName(), go.getComponent().getClassName());
        // The kbid extra defaults to 0 when missing, so a lost id fails the check.
        assertEquals(kbid, go.getIntExtra("kbid", 0));
        assertNotNull(server.lastRequest("NHGetKBAttachmentsList"));
        return Robolectric.buildActivity(KBAttachmentList.class, go).setup().get();
    }

    /** The host's calendar store: calendars and events kept in memory. */
    public static class CalendarHost extends ContentProvider {
        /**
         * The lists are static so eventId can read them without a provider instance. A calendar's
         * or event's id is its 1-based position in its list.
         */
        private static final List<String> calendars = new ArrayList<String>();
        private static final List<String> events = new ArrayList<String>();

        static long eventId(String title) {
            // An unknown title gives indexOf -1 and so id 0.
            return events.indexOf(title) + 1;
        }

        @Override
        public boolean onCreate() {
            calendars.clear();
            events.clear();
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes the caller's projection. Each calendar row has three values (id,
            // name, name), so a projection of any other width makes MatrixCursor.addRow throw.
            // Queries for any other path return an empty cursor.
            MatrixCursor rows = new MatrixCursor(projection);
            if (uri.getPath().startsWith("/calendars"))
                for (int i = 0; i < calendars.size(); i++)
                    rows.addRow(new Object[] {i + 1, calendars.get(i), calendars.get(i)});
            return rows;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Any URI not under /calendars is stored as an event, keeping only its title.
            if (uri.getPath().startsWith("/calendars")) {
                calendars.add(values.getAsString(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME));
                // The returned id is the new list size, so the first calendar is 1 and the second
                // is 2.
                return ContentUris.withAppendedId(CalendarContract.Calendars.CONTENT_URI, calendars.size());
            }
            events.add(values.getAsString(CalendarContract.Events.TITLE));
            return ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, events.size());
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Deletes and updates change nothing and report zero rows.
         */
        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
