/*
 * Shows editable field values for a single asset, chosen by a positive "did" extra, or for the
 * user's asset list, and writes changed values back. onCreate loads the asset and calls getData,
 * which fetches the Info rows on a worker thread into infoList and binds them to the ListView.
 * saveDate, on another worker thread, re-reads each target asset's fields, matches them by name
 * against infoList and sends only rows whose trimmed value differs. infoList is shared between the
 * two threads: getData replaces it and saveDate reads it, so a save started before loading
 * finishes sees the empty initial list. Dialogs and the progress indicator are posted with
 * runOnUiThread because both workers run off the UI thread.
 */
package com.obmera.nethelpdesk.activities;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bugsnag.android.Bugsnag;
import com.obmera.nethelpdesk.adapters.AdapterForMyAssets2;
import com.obmera.nethelpdesk.model.Asset;
import com.obmera.nethelpdesk.model.Info;
import com.obmera.nethelpdesk.services.AssetService;
import com.obmera.nethelpdesk.services.AttachmentService;
import com.obmera.nethelpdesk.services.InfoService;
import com.obmera.nethelpdesk.services.SettingService;
import com.obmera.nethelpdesk.services.SiteService;
import com.obmera.nethelpdesk.util.Utils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

public class UpdateAssetsInfo extends AppCompatActivity implements View.OnClickListener {

    private Button btnSave;
    private Button btnBack;
    private Utils utils;

    private MenuItem attachmentBtn;
    private MenuItem imageBtn;

    private NfcAdapter nfcAdpt;
    private Integer nFCType;

    private MenuItem NFCOn;
    private MenuItem NFCOff;
    private PendingIntent pendingIntent;
    private IntentFilter[] intentFiltersArray;
    private String[][] techListsArray;
    private boolean intentHandled;

    private BroadcastReceiver mReceiver;

    private TextView txtCommStatus;

    private Button btnMoveAsset;
    private SiteService siteService = new SiteService();
    private InfoService infoService = new InfoService();
    private AssetService assetService = new AssetService();
    private AttachmentService attachmentService = new AttachmentService();
    private String fromActivity = "";
    private String dinvonoNew = new String("");
    private SettingService settingService = new SettingService();
    /**
     * Holds the rows shown in the list; saveDate treats its values as the user's edited input.
     */
    private List<Info> infoList = new ArrayList<Info>();
    private List<Info> searchList = new ArrayList<Info>();
    private Integer SiteID = 0;
    private Integer existing = 0;
    private Integer newAssetSite = 0;
    private Integer oldAssetSite = 0;
    private Integer ddevnum = 0;

    private RelativeLayout comlayout;

    private Asset asset = new Asset();

    private RelativeLayout RL2, RelativeLayout01;

    // list layout
    private RelativeLayout rlInfo1, rlInfo2, rlInfo3, rlInfo4, rlInfo5, rlInfo6, rlInfo7, rlInfo8, rlInfo9, rlInfo10;
    private TextView txtTitle1, txtTitle2, txtTitle3, txtTitle4, txtTitle5, txtTitle6, txtTitle7, txtTitle8, txtTitle9, txtTitle10;
    private TextView txtInfo1, txtInfo2, txtInfo3, txtInfo4, txtInfo5, txtInfo6, txtInfo7, txtInfo8, txtInfo9, txtInfo10;

    private ProgressDialog progressDialog = null;
    private Boolean inListSet = false;

    private Boolean inNFCWriteMode = false; // Used to ensure if write mode is on
    private ListView lvAsset;
    /**
     * Both start false in onCreate and are set only inside saveDate; sentToServer ends up holding
     * just the result of the last send.
     */
    private Boolean changesMade, sentToServer;
    private Boolean hasImage = false;
    private Boolean hasAttach = false;
    private Integer did = 0, nFCSite = -1;
    private String nFCString = "";
    private TextView txtAssetsNo, txtAssetsTag;
    private UUID newID;
    private TextView txtSiteName;
    private EditText txtEditNewSite;
    private String assetString = "Asset";
    private String assetsString = "Assets";

    // for updating list asset
    private Boolean myList;

    public static final String MIME_TEXT_PLAIN = "text/plain";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.assets_detail);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#0f61a1")));

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // A missing extra gives 0, which makes getData load the list fields instead of one asset's
        // fields.
        did = getIntent().getIntExtra("did", 0);

        // Independent of did: it decides in saveDate whether every asset from getMyAssetList is
        // updated or only the loaded asset.
        myList = getIntent().getBooleanExtra("mylist", false);

        // set asset string

        assetString = settingService.getReplaceString(2, false);
        assetsString = settingService.getReplaceString(2, true);

        inListSet = false;

        utils = new Utils(this);

        lvAsset = (ListView) findViewById(R.id.listMyAssetDetailsList);

        comlayout = (RelativeLayout) findViewById(R.id.comlayout);// for
        // Background
        comlayout.setVisibility(View.GONE);

        // For did of 0 or less, asset stays the empty Asset from the field initialiser, and
        // messageBox still puts it into the result intent.
        if (did > 0) {
            asset = assetService.getAssetByDID(did);
            SiteID = asset.getDsite();
        }

        // Returns as soon as its thread starts; the list fills in later.
        getData();

        changesMade = false;
        sentToServer = false;

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.save_item, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home button goes through onBackPressed, so leaving that way finishes without the
        // RESULT_OK that a save sets.
        if (item.getItemId() == R.id.action_save) {

            saveDate();
        } else if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Collects the target assets, compares their stored fields with infoList and sends each
     * changed row through saveDataInfo, then reports the outcome in a dialog whose OK closes the
     * screen.
     */
    private void saveDate() {

        new Thread(new Runnable() {

            @Override
            public void run() {
                utils.showLoading();

                Info info = new Info();

                List<Asset> ASSETS = new LinkedList<Asset>();

                if (myList) {
                    ASSETS = assetService.getMyAssetList();
                } else {

                    ASSETS.add(asset);
                }

                // loop thru Asset info and update it

                for (int i = 0; i < ASSETS.size(); i++) {
                    // Stored values are read again here with the true flag, whereas getData loaded
                    // infoList with false.
                    List<Info> lstInfo = infoService.getDeviceFieldsForOneAsset(ASSETS.get(i).getDdevnum(), ASSETS.get(i).getDsite(),true);

                    for (int x = 0; x < lstInfo.size(); x++) {

                        // Names match case-insensitively. If infoList holds two rows with the same
                        // name, both are applied to the same lstInfo element, because info is that
                        // element itself. The second comparison therefore runs against the first
                        // row's new value, and the last row wins.
                        for (int y = 0; y < infoList.size(); y++) {
                            if (infoList.get(y).getYname().equalsIgnoreCase(lstInfo.get(x).getYname())) {
                                // A stored null counts as empty, so changing null to "   " trims
                                // to "" and sends nothing.
                                String old = lstInfo.get(x).getIData() == null ? "" : lstInfo.get(x).getIData().trim();
                                info = lstInfo.get(x);
                                info.setIData(infoList.get(y).getIData() == null ? null : infoList.get(y).getIData().trim());
                                if (info.getIData() == null) {
                                    info.setIData("");
                                }
                                // The comparison ignores case: changing "abc" to "ABC" is not
                                // treated as a change and is not sent.
                                if(!info.getIData().equalsIgnoreCase(old)){
                                    changesMade = true;
                                    sentToServer = saveDataInfo(info);
                                }
                            }
                        }
                    }
                }
                // An empty string from checkConnection selects the server wording, and anything
                // else the local-database wording. The choice does not depend on sentToServer or
                // on whether any row changed.
                String er = settingService.checkConnection();
                if (er.isEmpty()) {
                    messageBox(assetString + " moved and changes added successfully on server", true);
                } else {
                    messageBox(assetString + " moved and changes added successfully on local database", true);
                }

                // Called from the worker thread; pressing OK in the dialog sets the result again,
                // this time with the asset attached.
                setResult(RESULT_OK);
                utils.hideLoading();

            }
        }).start();

    }

    private Asset saveDataAsset(Asset Asset) {
        Asset result = null;
        result = assetService.sendToServer(Asset, existing, oldAssetSite);
        return result;
    }

    /**
     * The initial true is always replaced by what infoService.sendToServer returns.
     */
    private boolean saveDataInfo(Info info) {
        boolean result = true;
        result = infoService.sendToServer(info);
        return result;
    }

    /**
     * Each call builds a new dialog and overwrites progressDialog, so hideLoading can only cancel
     * the most recent one. Cancelable is switched off after show, so the back key cannot dismiss
     * it.
     */
    public void showLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                progressDialog = new ProgressDialog(UpdateAssetsInfo.this, R.style.NewDialog);
                progressDialog.setMessage("Loading...");
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(true);
                progressDialog.show();
                progressDialog.setCancelable(false);
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
        });
    }

    /**
     * Errors thrown by cancel are swallowed, so a failure there never reaches the worker thread.
     */
    public void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog.isShowing()) {
                    try {
                        progressDialog.cancel();
                    } catch (Exception e) {

                    }
                }
            }
        });

    }

    /**
     * When close is true, OK adds asset to the intent that started this activity, returns it as
     * RESULT_OK and finishes. When close is false, OK only dismisses the dialog.
     */
    public void messageBox(final String massage, final Boolean close) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder dialog = new AlertDialog.Builder(UpdateAssetsInfo.this);
                dialog.setTitle(assetString);
                dialog.setMessage(massage);
                dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (close) {
                            Intent returnIntent = getIntent();
                            returnIntent.putExtra("asset", asset);
                            setResult(RESULT_OK, returnIntent);
                            finish();
                        }
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Loads the field rows on a worker thread and then binds them on the UI thread. The stage
     * counter prefixes any error message: a failure inside getDeviceFieldsForMyList, for example,
     * shows "2-" followed by the exception message.
     */
    public void getData() {

        new Thread(new Runnable() {

            @Override
            public void run() {
                showLoading();
                Integer stage = 1;
                try {
                    stage = 2;
                    if (did > 0) {
                        // Loads only this asset's fields, taking its device number and site from
                        // the asset fetched in onCreate.
                        infoList = infoService.getDeviceFieldsForOneAsset(asset.getDdevnum(), asset.getDsite(),false);
                    } else {
                        infoList = infoService.getDeviceFieldsForMyList();
                    }

                    stage = 3;
                    hideLoading();

                    // connection problems are only reported after a successful load
                    try {
                        // Failures of the connection check itself are ignored, so they never reach
                        // the outer handler or its stage message.
                        String er = settingService.checkConnection();
                        if (!er.isEmpty()) {
                            messageBox(er, false);
                        }
                    } catch (Exception e) {

                    }
                } catch (Exception e) {
                    hideLoading();
                    messageBox(stage + "-" + e.getMessage(), false);
                }

                // Binding still runs after a failed load, in which case the list shows whatever
                // infoList held before, initially an empty list.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        try {

                            // The adapter receives the same infoList object that saveDate later
                            // reads as the edited values.
                            lvAsset.setAdapter(new AdapterForMyAssets2(UpdateAssetsInfo.this, R.layout.assetdetail_listitem, infoList));
                            lvAsset.setSelector(R.drawable.item_selector);

                            lvAsset.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                @Override
                                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
                                    // A tap only scrolls the tapped row into view; it opens
                                    // nothing.
                                    lvAsset.smoothScrollToPosition(position);
                                }
                            });

                        } catch (Exception e) {
                            // Reports the exception to Bugsnag before showing it to the user.
                            Bugsnag.notify(e);
                            hideLoading();
                            messageBox("end - " + e.getMessage(), false);
                        }

                    }
                });

            }
        }).start();

    }

    @Override
    public void onClick(View v) {

    }

}
