package com.obmera.nethelpdesk.activities;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.obmera.nethelpdesk.adapters.AdapterForDrawerItem;
import com.obmera.nethelpdesk.model.NavDrawerItem;
import com.obmera.nethelpdesk.model.UserInfo;
import com.obmera.nethelpdesk.services.AssetService;
import com.obmera.nethelpdesk.services.FaultticketService;
import com.obmera.nethelpdesk.services.KBService;
import com.obmera.nethelpdesk.services.SettingService;

import java.util.ArrayList;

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
    private static final int[] ICONS = {R.drawable.ic_drawer_tickets, R.drawable.ic_drawer_tickets,
            R.drawable.ic_drawer_appointments, R.drawable.ic_drawer_kb, R.drawable.ic_drawer_assets,
            R.drawable.ic_drawer_search, R.drawable.ic_drawer_timeuse, R.drawable.ic_drawer_customers,
            R.drawable.ic_drawer_expenses, R.drawable.ic_drawer_journeys, R.drawable.ic_drawer_settings,
            R.drawable.ic_drawer_refresh, R.drawable.ic_drawer_logout};

    private DrawerLayout drawerLayout;
    private ListView drawerList;
    /** Ticket view read by MyTicketsListFragment; "" lets the fragment choose. */
    private String myTypeString = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navdrawer_main);

        if (savedInstanceState != null) {
            myTypeString = savedInstanceState.getString("myTypeString", "");
            setTitle(savedInstanceState.getCharSequence("title"));
        } else if (getIntent().getStringExtra("tempstring") != null) {
            myTypeString = getIntent().getStringExtra("tempstring");
        }

        drawerLayout = (DrawerLayout) findViewById(R.id.navdrawer_layout);
        drawerList = (ListView) findViewById(R.id.navdrawer_list);
        fillDrawer();
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                drawerLayout.closeDrawer(GravityCompat.START);
                showSection(position);
            }
        });
        // The "My Requests" counter is read again each time the drawer opens.
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                fillDrawer();
            }
        });
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (savedInstanceState == null) {
            String title = SECTIONS[0];
            if (myTypeString.equals("unassignedticket"))
                title = SECTIONS[1];
            else if (!myTypeString.isEmpty() && !myTypeString.equals("myticket"))
                title = "Requests";
            showFragment(new MyTicketsListFragment(), title);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("myTypeString", myTypeString);
        outState.putCharSequence("title", getTitle());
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

    /**
     * The home button toggles the drawer. The items of the menus the fragments inflate go to the
     * shown fragment first; the ones it does not take (none of the lists handles its own) are
     * carried out here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (drawerLayout.isDrawerOpen(GravityCompat.START))
                drawerLayout.closeDrawer(GravityCompat.START);
            else
                drawerLayout.openDrawer(GravityCompat.START);
            return true;
        }
        final Fragment f = getFragmentManager().findFragmentByTag(CONTENT_TAG);
        if (f != null && f.onOptionsItemSelected(item))
            return true;
        if (f instanceof SettingsFragment && item.getItemId() == R.id.action_save_action) {
            // SettingsFragment saves on request 1 / result 1.
            f.onActivityResult(1, 1, null);
            return true;
        } else if (f instanceof TimeUseListFragment && item.getItemId() == R.id.action_new_item_timeuse) {
            // Started from the fragment, so that its onActivityResult(1) lists the new entry.
            f.startActivityForResult(new Intent(this, AddNewTimeUse.class), 1);
            return true;
        } else if (f instanceof AssetsPreListFragment && item.getItemId() == R.id.action_scan) {
            new IntentIntegrator(this).initiateScan();
            return true;
        } else if (f instanceof AssetsPreListFragment && item.getItemId() == R.id.action_find_asset) {
            ((AssetsPreListFragment) f).findAssetByInvno(this);
            return true;
        } else if (f instanceof AssetsPreListFragment && item.getItemId() == R.id.action_sync) {
            final String dir4 = Environment.getExternalStorageDirectory() + "/" + getString(R.string.external_dir3) + "/";
            final String dir10 = Environment.getExternalStorageDirectory() + "/" + getString(R.string.external_dir4) + "/";
            new Thread(new Runnable() {
                public void run() {
                    new AssetService(NavDrawer.this).downloadCommissionAssets(dir4, dir10);
                }
            }).start();
            return true;
        } else if (f instanceof KBListFragment && item.getItemId() == R.id.action_download) {
            updateDownloads(0, 0);
            new Thread(new Runnable() {
                public void run() {
                    new KBService().getAllDataFromServer(true);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // A new list reads the downloaded articles.
                            if (f == getFragmentManager().findFragmentByTag(CONTENT_TAG) && !isFinishing())
                                showFragment(new KBListFragment(), SECTIONS[3]);
                        }
                    });
                }
            }).start();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The scanner is started by this activity (the Scan item, AssetsPreListFragment's next scan),
     * so its result comes here; the shown list reads it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment f = getFragmentManager().findFragmentByTag(CONTENT_TAG);
        if (requestCode == IntentIntegrator.REQUEST_CODE && f != null)
            f.onActivityResult(requestCode, resultCode, data);
    }

    /** The drawer rows; "My Requests" counts the technician's open tickets. */
    private void fillDrawer() {
        String count = "" + new FaultticketService().getMyTickets((int) UserInfo.getinstance().getUserId(), "").size();
        ArrayList<NavDrawerItem> items = new ArrayList<NavDrawerItem>();
        for (int i = 0; i < SECTIONS.length; i++) {
            if (i == 0)
                items.add(new NavDrawerItem(SECTIONS[i], ICONS[i], true, count));
            else
                items.add(new NavDrawerItem(SECTIONS[i], ICONS[i]));
        }
        drawerList.setAdapter(new AdapterForDrawerItem(this, items));
    }

    private void showSection(int position) {
        switch (position) {
            case 0:
                myTypeString = "myticket";
                showFragment(new MyTicketsListFragment(), SECTIONS[position]);
                break;
            case 1:
                // Same right and message as the Dashboard button.
                if (new SettingService().getSetting().getRCanViewUnassigned() == 1) {
                    myTypeString = "unassignedticket";
                    showFragment(new MyTicketsListFragment(), SECTIONS[position]);
                } else {
                    new AlertDialog.Builder(this).setMessage("No access to Unassigned - please see Technician Settings in Main Windows Client.")
                            .setPositiveButton("OK", null).show();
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
        getFragmentManager().beginTransaction().replace(R.id.navdrawer_frame, fragment, CONTENT_TAG).commit();
        setTitle(title);
    }
}
