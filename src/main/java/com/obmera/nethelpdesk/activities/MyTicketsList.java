package com.obmera.nethelpdesk.activities;

/**
 * The ticket list for one view, opened from the Dashboard ("myticket", "unassignedticket"),
 * SiteDetail ("site" with "siteobj"), UserDetail ("user" with "userobj") and CustomersDetail
 * ("customer" with "clientObj"), the view given as the "tempstring" extra. It is a NavDrawer,
 * because MyTicketsListFragment casts its activity to NavDrawer and reads getMyTypeString(), and
 * NavDrawer opens on the ticket list.
 */
public class MyTicketsList extends NavDrawer {
}
