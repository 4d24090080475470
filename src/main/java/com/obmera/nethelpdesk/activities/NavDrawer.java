package com.obmera.nethelpdesk.activities;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.obmera.nethelpdesk.services.SettingService;

/**
 * Main screen after the sync: a side drawer of sections. The lists (tickets, appointments, KB,
 * assets, search, time use, settings) are android.app.Fragments shown in one frame; each casts
 * its activity to NavDrawer. Customers, expenses and journeys are separate screens; refresh runs
 * the Dashboard sync again and logout returns to Login.
 */
public class NavDrawer extends AppCompatActivity {

    /** Tag of the fragment shown in the frame; the pickers look their listener up by it. */
    public static final String CONTENT_TAG = "content";

    private static final String[] SECTIONS = {"My Requests", "Unassigned Requests", "Appointments",
            "Knowledge Base", "Assets", "Search", "Time Use", "Customers", "Expenses", "Journeys",
            "Settings", "Refresh", "Logout"};

    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private int frameId;
    /** Ticket view read by MyTicketsListFragment; "" lets the fragment choose. */
    private String myTypeString = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The frame id is kept across recreation so that restored fragments find their container.
        frameId = savedInstanceState != null ? savedInstanceState.getInt("frameId") : View.generateViewId();
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null)
            myTypeString = savedInstanceState.getString("myTypeString", "");
        else if (getIntent().getStringExtra("tempstring") != null)
            myTypeString = getIntent().getStringExtra("tempstring");

        drawerLayout = new DrawerLayout(this);
        FrameLayout frame = new FrameLayout(this);
        frame.setId(frameId);
        drawerLayout.addView(frame, new DrawerLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        drawerList = new ListView(this);
        drawerList.setBackgroundColor(0xFFFFFFFF);
        drawerList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, SECTIONS));
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                drawerLayout.closeDrawer(GravityCompat.START);
                showSection(position);
            }
        });
        drawerLayout.addView(drawerList, new DrawerLayout.LayoutParams(
                (int) (240 * getResources().getDisplayMetrics().density),
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START));
        setContentView(drawerLayout);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (savedInstanceState == null)
            showFragment(new MyTicketsListFragment(), SECTIONS[0]);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("frameId", frameId);
        outState.putString("myTypeString", myTypeString);
    }

    /** The ticket view for MyTicketsListFragment: the "tempstring" extra, a drawer choice, or "". */
    public String getMyTypeString() {
        return myTypeString;
    }

    /**
     * Download progress from AssetService.downloadCommissionAssets (a worker thread); (-1,-1) ends
     * it. Passed on the UI thread to the shown list that displays it.
     */
    public void updateDownloads(final Integer downloaded, final Integer total) {
        runOnUiThread(new Runnable() {
            public void run() {
                Fragment f = getFragmentManager().findFragmentByTag(CONTENT_TAG);
                if (f instanceof AssetsPreListFragment)
                    ((AssetsPreListFragment) f).updateDownloads(downloaded, total);
                else if (f instanceof KBListFragment)
                    ((KBListFragment) f).updateDownloads(downloaded, total);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (drawerLayout.isDrawerOpen(GravityCompat.START))
                drawerLayout.closeDrawer(GravityCompat.START);
            else
                drawerLayout.openDrawer(GravityCompat.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showSection(int position) {
        switch (position) {
            case 0:
                myTypeString = "myticket";
                showFragment(new MyTicketsListFragment(), SECTIONS[position]);
                break;
            case 1:
                // Same right as the Dashboard button.
                if (new SettingService().getSetting().getRCanViewUnassigned() == 1) {
                    myTypeString = "unassignedticket";
                    showFragment(new MyTicketsListFragment(), SECTIONS[position]);
                } else {
                    Toast.makeText(this, "No access to Unassigned - please see Technician Settings in Main Windows Client.", Toast.LENGTH_LONG).show();
                }
                break;
            case 2:
                showFragment(new AppointmentListFragment(), SECTIONS[position]);
                break;
            case 3:
                showFragment(new KBListFragment(), SECTIONS[position]);
                break;
            case 4:
                showFragment(new AssetsPreListFragment(), SECTIONS[position]);
                break;
            case 5:
                showFragment(new SearchFragment(), SECTIONS[position]);
                break;
            case 6:
                showFragment(new TimeUseListFragment(), SECTIONS[position]);
                break;
            case 7:
                // Customers open only when the "setting" preference is 0, as on the Dashboard.
                if (SplashScreen.prefs == null || SplashScreen.prefs.getInt("setting", 0) == 0)
                    startActivity(new Intent(this, CustomersList.class));
                break;
            case 8:
                startActivity(new Intent(this, ExpenseList.class));
                break;
            case 9:
                startActivity(new Intent(this, JourneyList.class));
                break;
            case 10:
                showFragment(new SettingsFragment(), SECTIONS[position]);
                break;
            case 11:
                // Dashboard syncs and then opens a new NavDrawer.
                startActivity(new Intent(this, Dashboard.class));
                finish();
                break;
            case 12:
                startActivity(new Intent(this, Login.class));
                finish();
                break;
            default:
                break;
        }
    }

    private void showFragment(Fragment fragment, String title) {
        getFragmentManager().beginTransaction().replace(frameId, fragment, CONTENT_TAG).commit();
        setTitle(title);
    }
}
