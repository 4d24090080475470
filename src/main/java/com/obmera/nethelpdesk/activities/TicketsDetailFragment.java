package com.obmera.nethelpdesk.activities;

/**
 * Started as an Activity, not shown as a fragment: Search (case 4) opens it with "tickectobj" and
 * request 1, and MyItemScanList names it for its (unassigned) "new" button. So it is the same
 * ticket detail screen as NavDrawerTicketDetails.
 */
public class TicketsDetailFragment extends NavDrawerTicketDetails {
}
