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

import com.obmera.nethelpdesk.model.Asset;
import com.obmera.nethelpdesk.popup.SearchDialog;
import com.obmera.nethelpdesk.services.AssetService;
import com.obmera.nethelpdesk.services.SettingService;
import com.obmera.nethelpdesk.services.SiteService;

/**
 * Host of AssetsDetailFragment (which casts its activity to this class): one asset's detail and
 * edit screen, with a side drawer of the fragment's options (site, save, batch, images,
 * attachments, checklist, related). Started with request 1 and the extras the fragment reads
 * ("existing", "assetobj", "did", "siteid", "sitename", "dinvno", "type", "assetType", "inList",
 * "nFCString"). Back returns RESULT_OK with the starting intent; "Scan Next" (offered when the
 * asset came from a scan or a typed number, i.e. with "dinvno") returns 99, on which
 * AssetsPreListFragment starts another scan. Site picks of the fragment's SearchDialog come here
 * (its act): they go on to the fragment, and a move of an asset whose type has move-update fields
 * first opens UpdateAssetsInfo for the fragment with request 444.
 */
public class NavDrawerAssetsDetails extends AppCompatActivity implements SearchDialog.EditNameDialogListener {

    /** Drawer code of the host's own "Scan Next" entry (not a fragment option). */
    private static final int SCAN_NEXT = 99;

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
                if (options[position] == SCAN_NEXT) {
                    setResult(SCAN_NEXT, getIntent());
                    finish();
                    return;
                }
                AssetsDetailFragment f = detailFragment();
                if (f != null)
                    f.startSpecificActivity(options[position], NavDrawerAssetsDetails.this);
            }
        });
        drawerLayout.addView(drawerList, new DrawerLayout.LayoutParams(
                (int) (240 * getResources().getDisplayMetrics().density),
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START));
        setContentView(drawerLayout);
        setTitle(new SettingService().getReplaceString(2, false));
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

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
            if (getIntent().hasExtra("dinvno")) {
                options = new Integer[]{0, -1, 1, 2, 3, 4, 5, SCAN_NEXT};
                titles = new String[]{titles[0], titles[1], titles[2], titles[3], titles[4], titles[5],
                        titles[6], "Scan Next"};
            }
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

    /**
     * A pick of the fragment's site list (type 1). When a stored asset moves to another site and
     * its type has move-update fields, UpdateAssetsInfo asks for them first; the fragment's
     * onActivityResult(444) then saves the move or puts the old site back.
     */
    @Override
    public void onFinishEditDialog(int index, int type, String text) {
        AssetsDetailFragment f = detailFragment();
        if (f == null)
            return;
        f.onFinishEditDialog(index, type, text);
        Asset asset = (Asset) getIntent().getSerializableExtra("assetobj");
        int did = getIntent().getIntExtra("did", asset != null ? asset.getDid() : 0);
        AssetService assetService = new AssetService();
        Asset stored = did > 0 ? assetService.getAssetByDID(did) : null;
        int newSite = new SiteService().getSiteFromAreaSiteDesc(index);
        if (type == 1 && existing != null && existing == 1 && stored != null && newSite > 0
                && newSite != stored.getDsite() && assetService.doesAssetHaveMoveUpdateFields(did)) {
            Intent intent = new Intent(this, UpdateAssetsInfo.class);
            intent.putExtra("did", did);
            f.startActivityForResult(intent, 444);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private AssetsDetailFragment detailFragment() {
        Fragment f = getFragmentManager().findFragmentByTag(NavDrawer.CONTENT_TAG);
        return f instanceof AssetsDetailFragment ? (AssetsDetailFragment) f : null;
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
