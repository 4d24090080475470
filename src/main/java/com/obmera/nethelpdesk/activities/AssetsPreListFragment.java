/*
 * Shows a pickable list of asset types, sites or groups, filtered live by a search box, and routes
 * barcode scans either to an asset's detail screen or to a two-step site-then-type flow for
 * creating an asset. The mode string searchType ties the parts together: it picks which master
 * list is copied into which displayed list, which adapter the list view holds, and which extras an
 * item click sends to AssetsList. Master lists are loaded once in onCreateView, and
 * LoadListRequest, started on create and on each tab press, refills the displayed list, installs
 * the matching adapter and reapplies the current filter text. Scan results arrive in
 * onActivityResult, fall back to a server lookup in passScanResult, and asset creation continues
 * through the SearchDialog callback onFinishEditDialog, which needs the site step to run before
 * the type step.
 */
package com.obmera.nethelpdesk.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmera.nethelpdesk.adapters.AdapterForAllSiteList;
import com.obmera.nethelpdesk.adapters.AdapterForGeneric;
import com.obmera.nethelpdesk.adapters.AdapterForXType;
import com.obmera.nethelpdesk.model.Asset;
import com.obmera.nethelpdesk.model.Generic;
import com.obmera.nethelpdesk.model.Setting;
import com.obmera.nethelpdesk.model.Site;
import com.obmera.nethelpdesk.model.XType;
import com.obmera.nethelpdesk.popup.EditDialog;
import com.obmera.nethelpdesk.popup.SearchDialog;
import com.obmera.nethelpdesk.services.AssetService;
import com.obmera.nethelpdesk.services.GenericService;
import com.obmera.nethelpdesk.services.SettingService;
import com.obmera.nethelpdesk.services.SiteService;
import com.obmera.nethelpdesk.services.XTypeService;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;
import java.util.List;

public class AssetsPreListFragment extends Fragment implements View.OnClickListener, SearchDialog.EditNameDialogListener {
    private RelativeLayout dlLayout;
    private String assetTypeString;
    private Button btnAdd, btnType, btnSite, btnMyList, btnAll,btnGroup, btnBack;
    private EditText edtSearch;
    private ListView lvList;
    /**
     * Asset for the last scanned tag: set from the local lookup, then replaced by a server match
     * in passScanResult when one exists; may be null when neither finds it.
     */
    private Asset asset = new Asset();
    private Setting setting;
    private TextView txtRecNotFoun, txtDownload;
    private NfcAdapter mNfcAdapter;
    private Integer siteID;
    private SettingService settingService = new SettingService();
    private Integer assetType = new Integer(0);
    /**
     * Tag text of the last scan or search; passScanResult and the creation flow in
     * onFinishEditDialog both pass it on as the "dinvno" extra.
     */
    public String dinvno = "";

    /**
     * typeList, siteList and GroupList are the master lists loaded in onCreateView; the three
     * search lists below hold the filtered rows the adapters actually show.
     */
    private List<XType> typeList = new ArrayList<XType>();
    private List<Site> siteList = new ArrayList<Site>();
    private List<Generic> GroupList = new ArrayList<Generic>();
    /**
     * Adapters are built around these exact list objects, so they are always cleared and refilled
     * in place; assigning a new list would leave the adapter showing the old one.
     */
    private List<XType> searchTypeList = new ArrayList<XType>();
    private List<Site> searchSiteList = new ArrayList<Site>();
    private List<Generic> searchGroupList = new ArrayList<Generic>();
    /**
     * One of "Type", "Site" or "Group", always compared case-insensitively; it must match the
     * adapter currently set on lvList, because notifyDataSetChangedUserList casts the adapter by
     * this value.
     */
    private String searchType;
    /**
     * Only the asset service gets this fragment; the other services are built with null.
     */
    private AssetService assetService = new AssetService(this);
    private SiteService siteService = new SiteService(null);
    private GenericService genericService = new GenericService(null);
    private XTypeService xTypeService = new XTypeService(null);
    private Site site = new Site();
    private ProgressDialog progressDialog = null;
    /**
     * Cleared by updateDownloads once a negative count reports that the download has finished.
     */
    private Boolean downloading = false;

    /**
     * Site resolved during the first creation step; the type step in onFinishEditDialog reads it
     * later, so until a site is chosen it stays 0.
     */
    private int siteIDNew = 0;
    /**
     * Asset type passed by the typeId 2 branch of onFinishEditDialog.
     */
    private int typeID = 0;
    View inflatedView = null;

    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

        inflatedView = inflater.inflate(R.layout.assets_pre_list, container, false);
        // The cast means this fragment can only be hosted by NavDrawer; any other activity throws
        // ClassCastException here.
        NavDrawer activity = (NavDrawer) getActivity();



        dlLayout = (RelativeLayout) inflatedView.findViewById(R.id.assetsPreListDL);
        lvList = (ListView) inflatedView.findViewById(R.id.listAssetsOnAssetsList);
        txtRecNotFoun = (TextView) inflatedView.findViewById(R.id.txtRecnotFoundOnAsset);
        txtDownload = (TextView) inflatedView.findViewById(R.id.txtDownload);
        edtSearch = (EditText) inflatedView.findViewById(R.id.edtSearchOnAssetList);
        btnSite = (Button) inflatedView.findViewById(R.id.btnSite);
        btnType = (Button) inflatedView.findViewById(R.id.btnType);
        btnAll = (Button) inflatedView.findViewById(R.id.btnAll);
        btnGroup = (Button) inflatedView.findViewById(R.id.btnGroup);

        // Groups are only supported by web service version 4.55 and later
        if(settingService.getWebService() < 4.55)
            btnGroup.setVisibility(View.GONE);

        btnMyList = (Button) inflatedView.findViewById(R.id.btnMyList);

        btnAll.setOnClickListener(this);
        btnType.setOnClickListener(this);
        btnSite.setOnClickListener(this);
        btnMyList.setOnClickListener(this);
        btnGroup.setOnClickListener(this);
        // Black marks the selected tab and white the others; Type is the starting tab.
        btnType.setTextColor(Color.BLACK);
        btnAll.setTextColor(Color.WHITE);
        btnSite.setTextColor(Color.WHITE);
        btnMyList.setTextColor(Color.WHITE);
        btnGroup.setTextColor(Color.WHITE);
        searchType = "Type";
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Only afterTextChanged acts: every edit re-filters the current mode's list with the
        // lowercased text.
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                searchMethodFronList(s.toString().toLowerCase());
            }
        });
        // AsyncTask runs onPreExecute at once but posts onPostExecute to the UI thread, so it
        // cannot run before this method returns; by then the master lists below are loaded and
        // searchType is final.
        new LoadListRequest().execute();
        // Both values come from the activity's launching intent; siteID falls back to 0 when the
        // extra is absent.
        site = (Site) activity.getIntent().getSerializableExtra("siteobj");
        siteID = activity.getIntent().getIntExtra("siteID", 0);
        typeList.clear();
        siteList.clear();
        GroupList.clear();
        // Master lists are loaded synchronously on the UI thread, replacing the cleared lists.
        typeList = xTypeService.getAllXType();
        siteList = siteService.getAllSitesDescAndID();
        GroupList = genericService.getAllGeneric();



        // With no types at all the screen opens in Site mode; LoadListRequest then sees "Site" and
        // installs the site adapter again when it finishes.
        if(typeList.size() == 0 ){
            searchType = "Site";
            lvList.setAdapter(new AdapterForAllSiteList(getActivity(), R.layout.basic_listitem, searchSiteList));

        }else{
            lvList.setAdapter(new AdapterForXType(getActivity(), R.layout.basic_listitem, searchTypeList));
            searchType = "Type";

        }

        lvList.setSelector(R.drawable.item_selector);
        // Position i indexes the filtered list for the current mode, so with filter "lap" the
        // first row is the first matching entry, not the first master entry.
        lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(getActivity(), AssetsList.class);
                // Any mode other than Type or Group falls through to the site branch.
                if(searchType.equalsIgnoreCase("Type")){
                    intent.putExtra("XTypeObj", searchTypeList.get(i));
                    intent.putExtra("TypeID", searchTypeList.get(i).getTTypeNum());
                }else if(searchType.equalsIgnoreCase("Group")){
                    intent.putExtra("genericObj", searchGroupList.get(i));
                    intent.putExtra("groupID", searchGroupList.get(i).getGGeneric());
                }
                else{
                    intent.putExtra("siteObj", searchSiteList.get(i));
                    intent.putExtra("siteID", searchSiteList.get(i).getSsitenum());
                }

                // All three branches mark the request as existing and use request code 1, so
                // results come back through onActivityResult.
                intent.putExtra("existing", 1);
                startActivityForResult(intent, 1);
            }
        });

        return inflatedView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Asset level -9 set to 1 selects the menu variant that also has a sync item.
        if(settingService.getAssLevel(-9) == 1) {
            inflater.inflate(R.menu.scan_item_with_sync, menu);
        } else {
            inflater.inflate(R.menu.scan_item, menu);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call Android never calls onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
    }

    /**
     * Posts to the UI thread so it is callable from any thread; the adapter cast follows
     * searchType, and a mismatch throws ClassCastException, which is caught and only printed.
     */
    public void notifyDataSetChangedUserList(final ListView listview) {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                try {

                   if(searchType.equalsIgnoreCase("Type")){
                        ((AdapterForXType) listview.getAdapter()).notifyDataSetChanged();
                    }else if(searchType.equalsIgnoreCase("Group")){
                       ((AdapterForGeneric) listview.getAdapter()).notifyDataSetChanged();
                   }
                    else{
                        ((AdapterForAllSiteList) listview.getAdapter()).notifyDataSetChanged();
                    }


                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

     /**
      * The caller must pass lowercased text, since each description is lowercased before the
      * substring test: "lap" matches "Laptop" because "laptop" contains "lap". An empty string
      * restores the full list through dataTransfer.
      */
     private void searchMethodFronList(String searchString) {
        if(searchString.equals("")){
            dataTransfer();
        }else{

            if(searchType.equalsIgnoreCase("Type")){
                // When the master list is empty the search list is not cleared, so it keeps its
                // previous rows.
                if (typeList.size()>0){
                    searchTypeList.clear();
                    for (int ij = 0; ij < typeList.size(); ij++) {
                        if(typeList.get(ij).getTDesc().toLowerCase().contains(searchString)){
                            searchTypeList.add(typeList.get(ij));
                        }

                    }
                }

            }else if(searchType.equalsIgnoreCase("Site")){

                if (siteList.size()>0){
                    searchSiteList.clear();
                    for (int ij = 0; ij < siteList.size(); ij++) {
                        if(siteList.get(ij).getSdesc().toLowerCase().contains(searchString)){
                            searchSiteList.add(siteList.get(ij));
                        }

                    }
                }

            }else if(searchType.equalsIgnoreCase("Group")){

                if (GroupList.size()>0){
                    searchGroupList.clear();
                    for (int ij = 0; ij < GroupList.size(); ij++) {
                        if(GroupList.get(ij).getGDesc().toLowerCase().contains(searchString)){
                            searchGroupList.add(GroupList.get(ij));
                        }

                    }
                }

            }

        }
        // Runs for both the empty and the filtered case so the list view redraws either way.
        notifyDataSetChangedUserList(lvList);
    }


    /**
     * Copies the whole master list for the current mode into its displayed list, item by item,
     * keeping the adapter's list object.
     */
    public void dataTransfer() {
        if(searchType.equalsIgnoreCase("Type")){
            searchTypeList.clear();
            for (int ij = 0; ij < typeList.size(); ij++) {

                searchTypeList.add(typeList.get(ij));
            }
        }else if(searchType.equalsIgnoreCase("Site")){
            searchSiteList.clear();
            for (int ij = 0; ij < siteList.size(); ij++) {

                searchSiteList.add(siteList.get(ij));
            }
        }else if(searchType.equalsIgnoreCase("Group")){
            searchGroupList.clear();
            for (int ij = 0; ij < GroupList.size(); ij++) {
                searchGroupList.add(GroupList.get(ij));
            }
        }

    }

    /**
     * Opens the EditDialog under the tag "Search"; the act argument is not read.
     */
    public void findAssetByInvno(Activity act){
        FragmentManager fragmentManager = getFragmentManager();
        EditDialog editNameDialog = new EditDialog();
        editNameDialog.show(fragmentManager,"Search");
    }

    /**
     * The local lookup runs on the calling thread; the server refresh and search then run on a new
     * thread, and the screen to open is chosen back on the UI thread.
     */
    public void passScanResult(String dinvno, Activity act){
        this.dinvno = dinvno;
        asset = assetService.getAssetByDInvno(this.dinvno);
        new Thread(
                new Runnable() {
                    public void run() {
                        // Called from the background thread, so showLoading and hideLoading post
                        // their work to the UI thread in order: the dialog exists before
                        // hideLoading touches it.
                        showLoading();
                        assetService.update();
                        // Server search by tag with the three numeric filters at 0.
                        List<Asset> assetList = assetService.getAssetsFromServer(AssetsPreListFragment.this.dinvno, 0, 0, 0);

                        Boolean found = false;
                        if (assetList != null)
                            for (int i = 0; i < assetList.size(); i++) {
                                // Only an exact tag match counts, ignoring case; if several match,
                                // the last one wins.
                                if (assetList.get(i).getDinvno().equalsIgnoreCase(AssetsPreListFragment.this.dinvno)) {
                                    found = true;
                                    asset = assetList.get(i);
                                }
                            }
                        hideLoading();
                        final Boolean found2 = found;
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                // Not found on the server: open the local asset if there was one,
                                // otherwise start creation when asset level -1 is 1, otherwise
                                // show a permission message.
                                if (!found2) {
                                    if (asset != null) {
                                        Intent intent = new Intent(getActivity(), NavDrawerAssetsDetails.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
                                                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                        intent.putExtra("existing", 1);
                                        intent.putExtra("assetobj", asset);
                                        intent.putExtra("siteid", asset.getDsite());
                                        intent.putExtra("dinvno", asset.getDinvno());
                                        intent.putExtra("type", "asset");
                                        intent.putExtra("assetType", asset.getDtype());
                                        startActivityForResult(intent, 1);
                                    } else if (settingService.getAssLevel(-1) == 1) {
                                        getSiteAndType(act);
                                    } else {
                                        messageBox("You do not have permission to create " + settingService.getReplaceString(2, true));

                                    }

                                } else {
                                    // Found on the server: open details with the server's copy of
                                    // the asset.
                                    Intent intent = new Intent(getActivity(), NavDrawerAssetsDetails.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                            | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
                                            | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                    intent.putExtra("existing", 1);
                                    intent.putExtra("assetobj", asset);
                                    intent.putExtra("siteid", asset.getDsite());
                                    intent.putExtra("dinvno", asset.getDinvno());
                                    intent.putExtra("type", "asset");
                                    intent.putExtra("assetType", asset.getDtype());

                                    startActivityForResult(intent, 1);
                                }

                            }
                        });
                    }
                }
        ).start();
    }

    /**
     * downloaded 0 shows "Download started"; a positive count shows progress, for example 3 and 10
     * give "Downloaded 3/10"; any negative value hides the banner and ends the download. Runs on
     * the UI thread, so callers may be on any thread.
     */
    public void updateDownloads(final Integer downloaded, final Integer total){
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if(downloaded == 0) {
                    txtDownload.setText("Download started");
                    dlLayout.setVisibility(View.VISIBLE);
                }
                else if(downloaded > -1) {
                    txtDownload.setText("Downloaded " + String.valueOf(downloaded) + "/" + String.valueOf(total));
                    dlLayout.setVisibility(View.VISIBLE);
                }else{
                    downloading = false;
                    dlLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        // 97 ends handling; above 98 starts a new scan before the result is read
        if( resultCode != 97){
            if( resultCode > 98){
                scan();
            }
            // Parsing still runs after a new scan is started for codes above 98, so that result is
            // read as well.
            IntentResult scanResult = IntentIntegrator.parseActivityResult(reqCode, resultCode, data);
            // A cancelled scan has no contents.
            if (scanResult != null && scanResult.getContents() != null) {
                dinvno = scanResult.getContents();
                asset = assetService.getAssetByDInvno(dinvno);
                // A local asset with a positive site opens at once; any other tag is looked up
                // on the server by passScanResult, which offers a new asset when none matches.
                if (asset == null || asset.getDsite() < 1) {
                    passScanResult(dinvno, getActivity());
                } else {

                    Intent intent = new Intent(getActivity(),NavDrawerAssetsDetails.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
                            | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtra("existing", 1);
                    intent.putExtra("assetobj", asset);
                    intent.putExtra("siteid", asset.getDsite());
                    intent.putExtra("dinvno", asset.getDinvno());
                    intent.putExtra("type", "asset");
                    intent.putExtra("assetType", asset.getDtype());
                    startActivityForResult(intent, 1);
                }

            }
        }
    }

    /**
     * The scanner is launched through the host activity rather than this fragment, unlike the
     * btnAdd path, which passes the fragment itself.
     */
    private void scan() {
        IntentIntegrator scanIntegrator = new IntentIntegrator(getActivity());
        scanIntegrator.initiateScan();
    }

    @Override
    public void onClick(View btn) {
        // Buttons are matched by reference; only the five buttons found in onCreateView get this
        // listener.
        if (btn == (btnBack)) {
        } else {
            if (btn == (btnAdd)) {
                IntentIntegrator scanIntegrator = new IntentIntegrator(this);
                scanIntegrator.initiateScan();
            } else if (btn == (btnType)) {
                // Each tab sets the mode, highlights itself in black and reloads the list so the
                // matching adapter is installed.
                searchType = "Type";
                btnType.setTextColor(Color.BLACK);
                btnAll.setTextColor(Color.WHITE);
                btnSite.setTextColor(Color.WHITE);
                btnMyList.setTextColor(Color.WHITE);
                btnGroup.setTextColor(Color.WHITE);
                new LoadListRequest().execute();
            } else if(btn == (btnGroup)) {
                searchType = "Group";
                btnType.setTextColor(Color.WHITE);
                btnAll.setTextColor(Color.WHITE);
                btnSite.setTextColor(Color.WHITE);
                btnMyList.setTextColor(Color.WHITE);
                btnGroup.setTextColor(Color.BLACK);
                new LoadListRequest().execute();
            } else if(btn == (btnSite)) {
                searchType = "Site";
                btnType.setTextColor(Color.WHITE);
                btnAll.setTextColor(Color.WHITE);
                btnSite.setTextColor(Color.BLACK);
                btnMyList.setTextColor(Color.WHITE);
                btnGroup.setTextColor(Color.WHITE);
                new LoadListRequest().execute();
            } else if(btn == (btnMyList)) {
                // siteID -1 asks AssetsList for all sites; myList 99 marks the personal list, the
                // only difference from the All button below.
                Intent intent = new Intent(getActivity(), AssetsList.class);
                intent.putExtra("siteID", -1);
                intent.putExtra("myList", 99);
                startActivity(intent);
            }
            else if(btn == (btnAll)) {
                Intent intent = new Intent(getActivity(), AssetsList.class);
                intent.putExtra("siteID", -1);
                startActivity(intent);
            }

        }
    }

    /**
     * A new dialog is built on every call and replaces the previous reference, so hideLoading can
     * only close the latest one.
     */
    public void showLoading() {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {

                progressDialog = new ProgressDialog(getActivity(), R.style.NewDialog);
                progressDialog.setMessage("Loading...");
                progressDialog.setIndeterminate(true);
                // Cancelable is set before show and cleared after it, so the dialog ends up not
                // cancelable by the user.
                progressDialog.setCancelable(true);
                progressDialog.show();
                progressDialog.setCancelable(false);
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
        });
    }

    public void hideLoading() {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                // Assumes showLoading has run at least once; with no dialog yet, progressDialog is
                // null here.
                if (progressDialog.isShowing()) {
                    try {

                        // Any exception while cancelling is ignored.
                        progressDialog.cancel();

                    } catch (Exception ex) {

                    }
                }
            }
        });

    }

    @Override
    public void onFinishEditDialog(int siteId, int typeId, String _dinvno) {

        if(typeId==0){
            // The index picked in the site dialog is mapped to a real site number and kept for the
            // later type step.
            siteIDNew = siteService.getSiteFromAreaSiteDesc(siteId);
            FragmentManager fragmentManager = getFragmentManager();
            SearchDialog editNameDialog = new SearchDialog();
            editNameDialog.fullList = assetService.getAllAssetTypes();
            editNameDialog.type = 3;
            editNameDialog.show(fragmentManager, "Search");
        }else if(typeId==1){
            siteIDNew = siteService.getSiteFromAreaSiteDesc(siteId);
            FragmentManager fragmentManager = getFragmentManager();
            SearchDialog editNameDialog = new SearchDialog();
            editNameDialog.fullList = assetService.getAllAssetTypes();
            editNameDialog.type = 3;
            editNameDialog.show(fragmentManager, "Search");
        }
        else if(typeId==2){
            siteIDNew = siteService.getSiteFromAreaSiteDesc(siteId);
            Intent intent = new Intent(getActivity(), NavDrawerAssetsDetails.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
                    | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            // existing 0 and inList 0 open the details screen as a new, unsaved asset for the
            // scanned tag.
            intent.putExtra("existing", 0);
            intent.putExtra("inList", 0);
            intent.putExtra("siteid", siteIDNew);
            intent.putExtra("dinvno", dinvno);
            intent.putExtra("type", "asset");
            intent.putExtra("assetType", typeID);

            startActivityForResult(intent, 1);
        }else if(typeId==3){

            // Here the first argument is the row index in the type dialog, so it must be within
            // the bounds of the array returned by getAllAssetTypes.
            String types[] = assetService.getAllAssetTypes();
            int type = assetService.getTypeByDesc(types[siteId]);


            Intent intent = new Intent(getActivity(), NavDrawerAssetsDetails.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
                    | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("existing", 0);
            intent.putExtra("inList", 0);
            // siteIDNew comes from the earlier site step; if that step never ran it is still 0.
            intent.putExtra("siteid", siteIDNew);
            intent.putExtra("dinvno", dinvno);
            intent.putExtra("type", "asset");
            intent.putExtra("assetType", type);


            startActivityForResult(intent, 1);
        }


    }

    /**
     * First step of creating an asset for an unknown tag: a site picker; the type picker is opened
     * afterwards from onFinishEditDialog. The act argument is not read.
     */
    public void getSiteAndType(Activity act){

        FragmentManager fragmentManager = getFragmentManager();
        SearchDialog editNameDialog = new SearchDialog();
        editNameDialog.fullList = siteService.getAllSitesAreaDesc();
        editNameDialog.type = 1;
        editNameDialog.show(fragmentManager, "Search");

    }

    /**
     * Posts to the UI thread so the background scan thread can call it; the title comes from
     * setting string 2, and OK only closes the dialog.
     */
    public void messageBox(final String massage) {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                dialog.setTitle(settingService.getReplaceString(2, false));
                dialog.setMessage(massage);
                dialog.setPositiveButton("OK",	new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {

                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * No work runs in the background; the task only shows the loading dialog first and, back on
     * the UI thread, rebuilds the displayed list for the current mode.
     */
    private class LoadListRequest extends AsyncTask<Void, Integer, Void> {
        @Override
        protected void onPreExecute() {
            System.out.println("onPreExecute");
            showLoading();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            System.out.println("onProgressUpdate");
        }
        @Override
        protected void onPostExecute(Void results) {
            super.onPostExecute(results);
            System.out.println("onPostExecute");
            // Refill from the master list before the adapter is built, then re-apply the search
            // box text so a filter typed earlier still holds after a tab switch.
            dataTransfer();
            if(searchType.equalsIgnoreCase("Type")){
                int typsize = typeList.size();
                // The new adapter must match searchType because notifyDataSetChangedUserList casts
                // it by that value.
                lvList.setAdapter(new AdapterForXType(getActivity(), R.layout.basic_listitem, searchTypeList));
                searchMethodFronList(edtSearch.getText().toString().toLowerCase());
                // Each known mode closes the loading dialog itself; any other searchType value
                // would leave it showing.
                hideLoading();
            }else if (searchType.equalsIgnoreCase("Site")) {
                int sitesize = siteList.size();
                lvList.setAdapter(new AdapterForAllSiteList(getActivity(), R.layout.basic_listitem, searchSiteList));
                searchMethodFronList(edtSearch.getText().toString().toLowerCase());
                hideLoading();
            }else if (searchType.equalsIgnoreCase("Group")) {
                int grouoSize = GroupList.size();
                lvList.setAdapter(new AdapterForGeneric(getActivity(), R.layout.basic_listitem, searchGroupList));
                searchMethodFronList(edtSearch.getText().toString().toLowerCase());
                hideLoading();
            }
        }
        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }
    }

}
