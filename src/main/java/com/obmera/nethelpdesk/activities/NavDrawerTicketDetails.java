package com.obmera.nethelpdesk.activities;

import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The ticket detail (TicketsDetailFragment's screen for the "tickectobj" extra, with "timetaken"
 * and "timetakennotuserexist" from the ticket list) in a side drawer of its options, as
 * NavDrawerAssetsDetails hosts an asset. Started with request 1 by MyTicketsListFragment,
 * SearchFragment and NewTicket; the result carries "ticketid", "newstatus" and "newagent".
 */
public class NavDrawerTicketDetails extends TicketsDetailFragment {

    private static final int MENU_OPTIONS = 1;
    private DrawerLayout drawerLayout;

    @Override
    protected View wrapContent(View content) {
        drawerLayout = new DrawerLayout(this);
        drawerLayout.addView(content, new DrawerLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ListView drawerList = new ListView(this);
        drawerList.setBackgroundColor(0xFFFFFFFF);
        // in the order of TicketsDetailFragment's OPTION_ values
        drawerList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new String[]{
                "History", "Add note", "Respond", "Issue item", "Journey", "Expense", "Site"}));
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                drawerLayout.closeDrawer(GravityCompat.START);
                startOption(position);
            }
        });
        drawerLayout.addView(drawerList, new DrawerLayout.LayoutParams(
                (int) (240 * getResources().getDisplayMetrics().density),
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START));
        return drawerLayout;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_OPTIONS, Menu.NONE, "Options").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_OPTIONS) {
            drawerLayout.openDrawer(GravityCompat.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }
        super.onBackPressed();
    }
}
