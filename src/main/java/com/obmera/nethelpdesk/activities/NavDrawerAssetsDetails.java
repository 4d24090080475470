package com.obmera.nethelpdesk.activities;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * Host of AssetsDetailFragment (which casts its activity to this class): one asset's detail and
 * edit screen, with a side drawer of the fragment's options (site, save, batch, images,
 * attachments, checklist, related). Started with request 1 and the extras the fragment reads
 * ("existing", "assetobj", "did", "siteid", "sitename", "dinvno", "type", "assetType", "inList",
 * "nFCString"). Back returns RESULT_OK with the starting intent.
 */
public class NavDrawerAssetsDetails extends AppCompatActivity {

    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private int frameId;
    private Integer existing = 0;
    /** Option codes of AssetsDetailFragment.startSpecificActivity, in drawer order. */
    private Integer[] options = new Integer[0];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        frameId = savedInstanceState != null ? savedInstanceState.getInt("frameId") : View.generateViewId();
        super.onCreate(savedInstanceState);

        drawerLayout = new DrawerLayout(this);
        FrameLayout frame = new FrameLayout(this);
        frame.setId(frameId);
        drawerLayout.addView(frame, new DrawerLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        drawerList = new ListView(this);
        drawerList.setBackgroundColor(0xFFFFFFFF);
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                drawerLayout.closeDrawer(GravityCompat.START);
                Fragment f = getFragmentManager().findFragmentByTag(NavDrawer.CONTENT_TAG);
                if (f instanceof AssetsDetailFragment)
                    ((AssetsDetailFragment) f).startSpecificActivity(options[position], NavDrawerAssetsDetails.this);
            }
        });
        drawerLayout.addView(drawerList, new DrawerLayout.LayoutParams(
                (int) (240 * getResources().getDisplayMetrics().density),
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START));
        setContentView(drawerLayout);

        if (savedInstanceState == null)
            getFragmentManager().beginTransaction()
                    .replace(frameId, new AssetsDetailFragment(), NavDrawer.CONTENT_TAG).commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("frameId", frameId);
    }

    /** 1 for a stored asset, 0 for a new one (from the fragment's "existing" extra). */
    public void setExisting(Integer existing) {
        this.existing = existing;
    }

    /** Fills the drawer; inList (0/1) names the batch option "Add to" or "Remove from". */
    public void setDrawer(int inList) {
        String[] titles;
        if (existing != null && existing == 1) {
            options = new Integer[]{0, -1, 1, 2, 3, 4, 5};
            titles = new String[]{"Change Site", "Save", inList == 0 ? "Add to Batch" : "Remove from Batch",
                    "Images", "Attachments", "Checklist", "Related"};
        } else {
            options = new Integer[]{-2, -1};
            titles = new String[]{"Change Site", "Save"};
        }
        drawerList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
    }

    /** The fragment's "more" menu item. */
    public void openDrawer(int inList) {
        setDrawer(inList);
        drawerLayout.openDrawer(GravityCompat.START);
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }
        // What AssetsDetailFragment.onKeyDown does; it is not forwarded because it calls this
        // activity's onKeyDown in turn.
        setResult(RESULT_OK, getIntent());
        super.onBackPressed();
    }
}
