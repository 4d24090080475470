/*
 * Shows the parent and child assets related to one asset, given by the "did" extra. Tapping either
 * list opens that asset's details. setAdaptor runs on a worker thread: it calls the server fetch,
 * then reads parents (0) and children (1) from AssetService. On the UI thread it installs adapters
 * and click handlers, and shows each list or its "none" label. Returning from any started activity
 * reruns this load, so changes made in the details screen appear. A separate thread toggles the
 * connection banner as in the checklist screen.
 */
package com.obmera.nethelpdesk.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmera.nethelpdesk.adapters.AdapterForAssets;
import com.obmera.nethelpdesk.adapters.AdapterForJourney;
import com.obmera.nethelpdesk.model.Asset;
import com.obmera.nethelpdesk.services.AssetService;
import com.obmera.nethelpdesk.services.SettingService;
import com.obmera.nethelpdesk.services.XTypeService;
import com.obmera.nethelpdesk.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class AssetRelated extends AppCompatActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private Button btnAdd, btnBack;
    private ListView lstListC, lstListP;
    private Utils utils;
    private Context con;
    private TextView txtNoItem, txtChild, txtParent, txtChildNone, txtParentNone, txtConnection;
    private Integer did = 0;
    private Integer xtype = 0;
    private SettingService settingService = new SettingService();
    /**
     * Section containers: childRL and parentRL are hidden when their list is empty, and noneRL is
     * always shown once data loads.
     */
    private RelativeLayout noneRL, childRL, parentRL;

    private List<Asset> devicePList = new ArrayList<>();
    private List<Asset> deviceCList = new ArrayList<>();

    private AssetService assetService = new AssetService();
    private XTypeService xTypeService = new XTypeService();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.assetrelated_list);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#0f61a1")));

        noneRL = (RelativeLayout) findViewById(R.id.noneRL);
        childRL = (RelativeLayout) findViewById(R.id.childRL);
        parentRL = (RelativeLayout) findViewById(R.id.parentRL);

        txtChildNone = (TextView) findViewById(R.id.txtChildNone);
        txtParentNone = (TextView) findViewById(R.id.txtParentNone);
        txtChild = (TextView) findViewById(R.id.txtChild);
        txtParent = (TextView) findViewById(R.id.txtParent);
        lstListP = (ListView) findViewById(R.id.listparent);
        txtConnection = (TextView) findViewById(R.id.txtConnectionRel);
        // Replaced by the per-list listeners installed in setAdaptor, so the activity's empty
        // onItemClick only applies until the first load ends.
        lstListP.setOnItemClickListener(this);


        lstListC = (ListView) findViewById(R.id.listchild);
        lstListC.setOnItemClickListener(this);
        Intent i = getIntent();
        // Defaults to 0 when the extra is missing; every later lookup uses this value.
        did = i.getIntExtra("did", 0);


        utils = new Utils(this);
        con = this;

        // Stays visible until setAdaptor has posted the lists and the worker thread hides it.
        utils.showLoading();
        new Thread(new Runnable() {
            @Override
            public void run() {

                setAdaptor();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        utils.hideLoading();
                    }
                });
            }
        }).start();

        new Thread(new Runnable() {
            @Override
            public void run() {
                final String conn = settingService.checkConnection();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (conn.isEmpty()) {
                            txtConnection.setVisibility(View.GONE);
                        } else {
                            txtConnection.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }).start();

    }

    @Override
    public void onClick(View view) {

        if (view == btnBack) {
            finish();
        } else if (view == btnAdd) {
            Intent i = new Intent(AssetRelated.this,
                    AddNewJourney.class);
            startActivityForResult(i, 1);
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.plain_action_bar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    private void setAdaptor() {

        // The return value is not used. This call runs before the two getRelatedAsset reads below.
        assetService.getDeviceChildFromServer("", did);
        // 0 = parents, 1 = children
        final List<Asset> newPList = assetService.getRelatedAsset(did, 0);
        // Both lists are read on the worker thread and captured as finals for the UI runnable.
        final List<Asset> newCList = assetService.getRelatedAsset(did, 1);


        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The fields are swapped only on the UI thread, so the click handlers index the
                // same lists the adapters display.
                devicePList = newPList;
                deviceCList = newCList;

                // Parent
                lstListP.setAdapter(new AdapterForAssets(con,
                        R.layout.assets_listitem, devicePList));

                lstListP.setSelector(R.drawable.item_selector);
                // Opens details with existing=1 and the tapped parent's did. Request code 1 leads
                // back to onActivityResult, which reloads.
                lstListP.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent i = new Intent(AssetRelated.this,
                                NavDrawerAssetsDetails.class);
                        i.putExtra("existing", 1);
                        i.putExtra("did", devicePList.get(position).getDid());
                        startActivityForResult(i, 1);
                    }
                });

                // Child
                lstListC.setAdapter(new AdapterForAssets(con,
                        R.layout.assets_listitem, deviceCList));

                lstListC.setSelector(R.drawable.item_selector);
                // Same as the parent list, but the position indexes deviceCList.
                lstListC.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent i = new Intent(AssetRelated.this,
                                NavDrawerAssetsDetails.class);
                        i.putExtra("existing", 1);
                        i.putExtra("did", deviceCList.get(position).getDid());
                        startActivityForResult(i, 1);
                    }
                });

                noneRL.setVisibility(View.VISIBLE);
                // An empty child list hides its header, list and section, and shows "No Child "
                // followed by getReplaceString(2, false).
                if (deviceCList.size() == 0) {
                    txtChildNone.setVisibility(View.VISIBLE);
                    txtChild.setVisibility(View.GONE);
                    lstListC.setVisibility(View.GONE);
                    txtChildNone.setText("No Child " + settingService.getReplaceString(2, false));
                    childRL.setVisibility(View.GONE);
                } else {
                    txtChildNone.setVisibility(View.GONE);
                    lstListC.setVisibility(View.VISIBLE);
                    txtChild.setVisibility(View.VISIBLE);
                    txtChild.setText("Child List");
                    childRL.setVisibility(View.VISIBLE);
                }


                // Same rule for parents: only the "none" label stays visible when there are no
                // parents.
                if (devicePList.size() == 0) {
                    txtParentNone.setVisibility(View.VISIBLE);
                    txtParent.setVisibility(View.GONE);
                    lstListP.setVisibility(View.GONE);
                    txtParentNone.setText("No Parent " + settingService.getReplaceString(2, false));
                    parentRL.setVisibility(View.GONE);
                } else {
                    txtParentNone.setVisibility(View.GONE);
                    lstListP.setVisibility(View.VISIBLE);
                    txtParent.setVisibility(View.VISIBLE);
                    txtParent.setText("Parent List");
                    parentRL.setVisibility(View.VISIBLE);
                }
            }
        });


    }

    /**
     * Refreshes the given list's adapter on the UI thread. Any exception, including a failed cast,
     * is printed and then ignored.
     */
    public void notifyDataSetChangedUserList(final ListView listview) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ((AdapterForJourney) listview.getAdapter()).notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reloads for every request and result code, showing loading until the worker thread finishes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        utils.showLoading();
        new Thread(new Runnable() {
            @Override
            public void run() {

                setAdaptor();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        utils.hideLoading();
                    }
                });
            }
        }).start();

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }

    /**
     * The home arrow behaves like the back button; the super result is always returned.
     */
    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        // Handle item selection
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a dialog on the UI thread; when close is true, pressing OK finishes the activity.
     */
    public void messageBox(final String massage, final Boolean close) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder;
                builder = new AlertDialog.Builder(AssetRelated.this);

                builder.setTitle("Checklist");
                builder.setMessage(massage);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (close) {
                            finish();
                        }
                    }
                });
                builder.show();
            }
        });
    }
}
