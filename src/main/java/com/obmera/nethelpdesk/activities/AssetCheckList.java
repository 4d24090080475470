/*
 * Loads, edits and saves the checklist for one asset, chosen by the "did" extra, or for an asset
 * type, chosen by "xtype" when did is 0. onCreate starts a worker thread that runs setAdaptor,
 * which fetches items, falls back to local stores, writes missing rows and reloads them for the
 * list. A second thread checks the connection and toggles a banner. Saving comes from the save
 * menu item or the back-with-changes dialog, and pushes every item whose changed flag is positive.
 * messageBox then returns the resulting commission status to the caller as "commstatus".
 * deviceCheckList is written by worker threads and read on the UI thread.
 */
package com.obmera.nethelpdesk.activities;

import android.app.Activity;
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
import android.widget.TextView;

import com.obmera.nethelpdesk.adapters.AdapterForDeviceCheckList;
import com.obmera.nethelpdesk.adapters.AdapterForJourney;
import com.obmera.nethelpdesk.model.Asset;
import com.obmera.nethelpdesk.model.DeviceCheckListItem;
import com.obmera.nethelpdesk.services.AssetService;
import com.obmera.nethelpdesk.services.SettingService;
import com.obmera.nethelpdesk.services.XTypeService;
import com.obmera.nethelpdesk.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class AssetCheckList extends AppCompatActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private Button btnAdd, btnBack;
    private ListView lstList;
    private Utils utils;
    private Context con;
    private TextView txtNoItem, txtConnection;
    /**
     * A did above 0 selects the per-asset server source in setAdaptor; otherwise the xtype source
     * is used. Both default to 0 when the extra is absent.
     */
    private Integer did = 0, xtype = 0;
    /**
     * True when the activity is recreated from saved state; setAdaptor reads it once, clears it
     * and skips reloading.
     */
    private Boolean restoring = false;
    /**
     * Commission status handed back in the "commstatus" result extra; it stays -1 unless saveDate
     * sets it.
     */
    private Integer status = -1;
    private List<DeviceCheckListItem> deviceCheckList = new ArrayList<>();
    /**
     * Needed because putParcelableArrayList only accepts an ArrayList.
     */
    private ArrayList<DeviceCheckListItem> savedDeviceCheckList = new ArrayList<>();

    private SettingService settingService = new SettingService();
    private AssetService assetService = new AssetService();
    private XTypeService xTypeService = new XTypeService();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.assetchecklist_list);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#0f61a1")));

        txtNoItem = (TextView) findViewById(R.id.txtRecnotFoundOnJourneyList);
        lstList = (ListView) findViewById(R.id.listOnAssetCheckList);
        txtConnection = (TextView) findViewById(R.id.txtConnectionCheck);
        lstList.setOnItemClickListener(this);

        Intent i = getIntent();
        did = i.getIntExtra("did", 0);
        xtype = i.getIntExtra("xtype", 0);
        utils = new Utils(this);
        con = this;
        // Set here, before the worker thread starts, so that thread already sees a recreation and
        // keeps the list that onRestoreInstanceState supplies.
        restoring = savedInstanceState != null;
        utils.showLoading();
        new Thread(new Runnable() {
            @Override
            public void run() {

                if (did > 0 && !restoring) {
                    assetService.updateCheckListForAsset(did);
                }
                // setAdaptor posts its own adapter change to the UI thread, so only the loading
                // indicator is handled here.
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
                // A non-empty result shows the connection banner; an empty one hides it.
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
            Intent i = new Intent(AssetCheckList.this,
                    AddNewJourney.class);
            // The result of this request reaches onActivityResult, which does nothing beyond
            // super.
            startActivityForResult(i, 1);
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save_item, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Copies the current list, including any header and footer rows from the last reload, into
        // an ArrayList of Parcelable items for the bundle.
        savedDeviceCheckList = new ArrayList<DeviceCheckListItem>(deviceCheckList);
        savedInstanceState.putParcelableArrayList(
                "currentData", savedDeviceCheckList);
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        deviceCheckList = savedInstanceState.getParcelableArrayList("currentData");
        // Marks the list as restored so that a pending setAdaptor run only shows it instead of
        // refetching.
        restoring = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                lstList.setAdapter(new AdapterForDeviceCheckList(con,
                        R.layout.assetchecklist_list_item, AssetCheckList.this.deviceCheckList));
            }
        });

    }

    /**
     * Runs on a worker thread. Sources are tried in order: the server by did or by xtype, then the
     * local rows for did, then the local xtype template. Type-based items are stamped with did.
     * For example, with did=0 and xtype=5, the server items for type 5 each get DCDID 0.
     */
    private void setAdaptor() {


        if (restoring) {
            // Clears the flag so that a later call reloads normally.
            restoring = false;


        } else {
            assetService.updateCheckListForAsset(did);
            if (did > 0) {
                deviceCheckList = assetService.getDeviceCheckListFromServer("", did);
            } else {
                deviceCheckList = xTypeService.getDeviceCheckListFromServer("", xtype);
                for (int i = 0; i < deviceCheckList.size(); i++) {

                    deviceCheckList.get(i).setDCDID(did);
                }
            }

            // The server returned nothing, so local rows already stored for this did are used
            // instead.
            if (deviceCheckList.size() == 0) {
                deviceCheckList = assetService.getAllAssetsCheckListsByDID(did);
            }

            // Still empty, so the type template is used and each item is tied to this did.
            if (deviceCheckList.size() == 0) {
                deviceCheckList = new XTypeService().getXTypeCheckList(xtype);
                for (int i = 0; i < deviceCheckList.size(); i++) {

                    deviceCheckList.get(i).setDCDID(did);
                }
            }

            // Inserts only items that isAlreadyExistCheckList does not find, so repeated loads do
            // not duplicate rows.
            for (int i = 0; i < deviceCheckList.size(); i++) {
                if (!assetService.isAlreadyExistCheckList(deviceCheckList.get(i))) {
                    assetService.addNewCheckListRecordInDB(deviceCheckList.get(i));
                }
            }

            // Replaces the list with the stored rows plus header and footer entries. What is
            // shown, and later saved, always comes from the local store.
            deviceCheckList = assetService.getAllAssetsCheckListsByDIDwithHeaderAndFooter(did);

        }
        // ListView changes must happen on the UI thread; this runs after either branch.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                lstList.setAdapter(new AdapterForDeviceCheckList(con,
                        R.layout.assetchecklist_list_item, AssetCheckList.this.deviceCheckList));
            }
        });


    }

    /**
     * Refreshes the list's adapter on the UI thread. Any exception, including a failed cast, is
     * printed and then ignored.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        // Handle item selection
        if (item.getItemId() == R.id.action_save) {
            saveDate();
        } else if (item.getItemId() == android.R.id.home) {


            // Back is intercepted: if any item has changed > 0, a dialog asks first. Yes saves,
            // and the save finishes through messageBox. No leaves without saving.
            Boolean gotChange = false;
            Boolean compleded = false;

            for (int i = 0; i < deviceCheckList.size(); i++) {

                if (deviceCheckList.get(i).getchanged() > 0) {
                    gotChange = true;
                }
            }

            if (gotChange) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Save changes");
                builder.setMessage("Changes have been made. Do you want to save these changes?");
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        saveDate();
                    }
                });

                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        onBackPressed();

                    }
                });
                builder.show();
            } else {
                if (!gotChange) {
                    onBackPressed();
                }
            }
        }

        // The super result is returned for every item, including the handled ones.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs on a worker thread. result keeps the first negative return of updateToCheckListServer;
     * otherwise it holds the last item's value. For example, returns 2, -1, 3 give -1, while
     * returns 1, 2 give 2.
     */
    private void saveDate() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                utils.showLoading();
                Boolean gotChange = false;
                int result = 0;
                for (int i = 0; i < deviceCheckList.size(); i++) {
                    if (deviceCheckList.get(i).getchanged() > 0) {
                        gotChange = true;

                        int r = assetService.updateToCheckListServer(deviceCheckList.get(i));
                        if (result > -1) {
                            result = r;
                        }


                    }
                }
                if (gotChange) {

                    // A non-negative result is taken as the commission status and sent to the
                    // server with the asset.
                    if (result > -1) {
                        status = result;
                        Asset a = assetService.getAssetByDID(did);
                        a.setdcommissioned(result);
                        assetService.sendToServer(a, 1, 0);
                        messageBox("Changes saved on server", true);
                    } else {
                        // On a negative result, the status is recomputed locally and only the
                        // local asset is updated.
                        Asset a = assetService.getAssetByDID(did);
                        a.setdcommissioned(assetService.getLocalCommissionStatus(did));
                        assetService.updateAsset(a);
                        status = a.getdcommissioned();
                        messageBox("Changes saved locally", true);
                    }

                } else {
                    // Also finishes the activity, returning status, which is -1 unless an earlier
                    // save set it.
                    messageBox("No changes made", true);
                }
            }
        }).start();
    }

    /**
     * Shows the dialog on the UI thread. When close is true, OK hides loading, puts status into
     * the launching intent as "commstatus", sets RESULT_OK and finishes.
     */
    public void messageBox(final String massage, final Boolean close) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder;
                builder = new AlertDialog.Builder(AssetCheckList.this);

                builder.setTitle("Checklist");
                builder.setMessage(massage);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (close) {

                            utils.hideLoading();
                            Intent intent = getIntent();
                            intent.putExtra("commstatus", status);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    }
                });
                builder.show();
            }
        });
    }

    /**
     * Row clicks are routed here but do nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }
}
