/*
 * Shows a searchable list of asset types or sites and opens the asset list for the chosen entry,
 * or scans a barcode to open a single asset. Both full lists are loaded from the services in
 * onCreate and copied into filtered lists that back the ListView. searchType selects which pair of
 * lists is active. A LoadListRequest run refreshes the adapter for that mode, and the search box
 * filters it through searchMethodFronList. A scan result opens the asset's details when the
 * scanned number maps to an asset with a site; otherwise two chained dialogs collect a type and a
 * site for a new asset.
 */
package com.obmera.nethelpdesk.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obmera.nethelpdesk.R;
import com.obmera.nethelpdesk.adapters.AdapterForAllSiteList;
import com.obmera.nethelpdesk.adapters.AdapterForMyAssets2;
import com.obmera.nethelpdesk.adapters.AdapterForXType;
import com.obmera.nethelpdesk.model.Asset;
import com.obmera.nethelpdesk.model.Site;
import com.obmera.nethelpdesk.model.XType;
import com.obmera.nethelpdesk.services.AssetService;
import com.obmera.nethelpdesk.services.SettingService;
import com.obmera.nethelpdesk.services.SiteService;
import com.obmera.nethelpdesk.services.XTypeService;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;
import java.util.List;

public class AssetsPreList extends Activity implements View.OnClickListener {

	private ListView lvList;
	private TextView txtRecNotFoun;
	private EditText edtSearch;
	private Asset asset = new Asset();
	/**
	 * btnAdd is relabelled "Scan" and only gets a click listener when the setting allows adding
	 * assets.
	 */
	private Button btnBack, btnAdd, btnAll, btnType, btnSite, btnGroup;
	private SettingService settingService = new SettingService();
	/**
	 * siteID ends up holding the site picked in the site dialog; assetType holds the index of the
	 * picked entry in the type dialog, not a type number.
	 */
	private Integer siteID, assetType = new Integer(0);
	/**
	 * Barcode contents from the most recent scan, passed on when a new asset is created.
	 */
	private String dinvno;
	private List<XType> typeList = new ArrayList<XType>();
	private List<Site> siteList = new ArrayList<Site>();
	/**
	 * Filtered copies that back the adapters. typeList and siteList keep the full data so
	 * filtering can always start from it again.
	 */
	private List<XType> searchTypeList = new ArrayList<XType>();
	private List<Site> searchSiteList = new ArrayList<Site>();
	/**
	 * searchType is either "Type" or "Site" and decides which list pair the search, the adapter
	 * and item clicks use.
	 */
	private String searchType, assetTypeString;

	private AssetService assetService = new AssetService();
	private SiteService siteService = new SiteService(null);
	private XTypeService xTypeService = new XTypeService(null);
	private Site site = new Site();
	private ProgressDialog progressDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.assets_pre_list);

		lvList = (ListView) findViewById(R.id.listAssetsOnAssetsList);
		txtRecNotFoun = (TextView) findViewById(R.id.txtRecnotFoundOnAsset);
		edtSearch = (EditText) findViewById(R.id.edtSearchOnAssetList);
		btnSite = (Button) findViewById(R.id.btnSite);
		btnType = (Button) findViewById(R.id.btnType);
		btnGroup = (Button) findViewById(R.id.btnGroup);
		btnAll = (Button) findViewById(R.id.btnAll);
		btnBack = (Button) findViewById(R.id.btnBackOnAssetList);
		btnAdd = (Button) findViewById(R.id.btnAddOnAssetList);
		findViewById(R.id.barOnAssetList).setVisibility(View.VISIBLE);
		btnAll.setOnClickListener(this);
		btnType.setOnClickListener(this);
		btnGroup.setOnClickListener(this);
		btnSite.setOnClickListener(this);
		btnBack.setOnClickListener(this);

		// Without this listener the Scan button does nothing, so users without add rights cannot
		// start a scan.
		if(settingService.getSetting().getRCanAddAssets() == 1)
			btnAdd.setOnClickListener(this);

		btnAdd.setText("Scan");

		searchType = "Type";

		this.getWindow()
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		edtSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				searchMethodFronList(s.toString().toLowerCase());

			}
		});

		// execute() runs onPreExecute at once, but onPostExecute is posted to the main thread and
		// runs after onCreate returns. By then typeList and siteList below have been filled.
		new LoadListRequest().execute();
		site = (Site) getIntent().getSerializableExtra("siteobj");
		siteID = getIntent().getIntExtra("siteID", 0);
		typeList.clear();
		siteList.clear();
		typeList = xTypeService.getAllXType();
		siteList = siteService.getAllSitesDescAndID();

		// With no asset types at all, the screen falls back to site mode so the list is not empty.
		if (typeList.size() ==0) {
			searchType = "Site";
			lvList.setAdapter(new AdapterForAllSiteList(this,
					R.layout.basic_listitem, searchSiteList));
		} else {
			lvList.setAdapter(new AdapterForXType(this, R.layout.basic_listitem,
					searchTypeList));
			searchType = "Type";
		}
		lvList.setSelector(R.drawable.item_selector);
		lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(AssetsPreList.this, AssetsList.class);

				// position indexes the filtered list the adapter shows, so the item is read from
				// searchTypeList or searchSiteList, never from the full list.
				if (searchType.equalsIgnoreCase("Type")) {
					intent.putExtra("XTypeObj", searchTypeList.get(position));
					intent.putExtra("TypeID", searchTypeList.get(position).getTTypeNum());
				}
				else {
					intent.putExtra("siteObj", searchSiteList.get(position));
					intent.putExtra("siteID", searchSiteList.get(position).getSsitenum());
				}
				intent.putExtra("existing", 1);
				startActivityForResult(intent, 1);
			}

		});
	}

	/**
	 * Posts the refresh to the UI thread and logs any exception instead of letting it propagate.
	 */
	public void notifyDataSetChangedUserList(final ListView lv) {

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					((AdapterForMyAssets2) lv.getAdapter()).notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Case-insensitive substring match on the description; callers pass the text already
	 * lower-cased. For example, "pr" keeps "Printer" and "Projector". An empty string restores the
	 * full list. When the full list is empty, the filtered list is left unchanged.
	 */
	private void searchMethodFronList(String search) {
		if (search.equals("")) {
			dataTransfer();
		} else {
			if (searchType.equalsIgnoreCase("Type")) {
				if (typeList.size() > 0) {
					searchTypeList.clear();
					for (int i = 0; i < typeList.size(); i++) {

						if (typeList.get(i).getTDesc().toLowerCase()
								.contains(search)) {
							searchTypeList.add(typeList.get(i));
						}
					}
				}
			} else {
				if (searchType.equalsIgnoreCase("Site")) {
					if (siteList.size() > 0) {
						searchSiteList.clear();
						for (int i = 0; i < siteList.size(); i++) {

							if (siteList.get(i).getSdesc().toLowerCase()
									.contains(search)) {
								searchSiteList.add(siteList.get(i));
							}
						}
					}
				}
			}
		}
		notifyDataSetChangedUserList(lvList);

	}

	/**
	 * Copies every entry of the active full list into its filtered list, discarding any earlier
	 * filter.
	 */
	public void dataTransfer() {
		if (searchType.equalsIgnoreCase("Type")) {
			searchTypeList.clear();
			for (int i = 0; i < typeList.size(); i++) {
				searchTypeList.add(typeList.get(i));
			}
		} else if (searchType.equalsIgnoreCase("Site")) {
			searchSiteList.clear();
			for (int i = 0; i < siteList.size(); i++) {
				searchSiteList.add(siteList.get(i));
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// IntentIntegrator returns null for request codes other than the scanner's. The results of
		// activities started here with request code 1 therefore fall through untouched.
		IntentResult result = IntentIntegrator.parseActivityResult(requestCode,
				resultCode, intent);
		if (result != null) {
			dinvno = result.getContents();
			asset = assetService.getAssetByDInvno(dinvno);
			// A site number above zero is taken as an existing asset, so its details open with
			// existing set to 1. Any other value starts the type and site dialogs for a new asset
			// with this barcode.
			if (asset.getDsite() > 0) {
				Intent intent1 = new Intent(this, NavDrawerAssetsDetails.class);
				intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
						| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent1.putExtra("existing", 1);

				intent1.putExtra("assetobj", asset);
				intent1.putExtra("siteid", asset.getDsite());
				intent1.putExtra("dinvno", asset.getDinvno());
				intent1.putExtra("did", asset.getDid());
				intent1.putExtra("type", "asset");
				intent1.putExtra("assetType", asset.getDtype());

				startActivityForResult(intent1, 1);
				// Releases the orientation lock set in onClick before the scanner opened.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			} else {
				getSiteAndType();
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == btnBack) {
			finish();
		} else if (v == btnAdd) {
			// Lock the current orientation while the scanner is open
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				// Any orientation other than landscape or portrait is locked to reverse landscape.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);

			new IntentIntegrator(AssetsPreList.this).initiateScan();
		} else if (v == btnType) {
			searchType = "Type";
			// Switching mode reloads the adapter for the new list and reapplies the current search
			// text.
			new LoadListRequest().execute();
		} else if (v == btnSite) {
			searchType = "Site";
			// select Site
			new LoadListRequest().execute();
		} else if (v == btnAll) {
			Intent intent = new Intent(this, AssetsList.class);
			// Opens the asset list with -1 instead of a site number and no type extras.
			intent.putExtra("siteID", -1);
			startActivity(intent);
		}
	}

	/**
	 * Locks orientation while the dialog is shown. hideLoading sets it back to unspecified.
	 */
	public void showLoading() {
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				progressDialog = new ProgressDialog(AssetsPreList.this,
						R.style.NewDialog);
				progressDialog.setMessage("Loading...");
				progressDialog.setIndeterminate(true);
				// The dialog is shown cancelable and then made non-cancelable right away, so back
				// cannot dismiss it while loading. The second show only runs if the first did not
				// take.
				progressDialog.setCancelable(true);
				progressDialog.show();

				progressDialog.setCancelable(false);
				if (!progressDialog.isShowing())
					progressDialog.show();

			}
		});
	}

	public void hideLoading() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Releases the orientation lock set in showLoading.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				// Any exception from cancel is swallowed, so hiding never throws.
				if (progressDialog.isShowing())
					try {
						progressDialog.cancel();
					} catch (Exception e) {
					}
			}
		});

	}

	/**
	 * No work is done in the background: the lists are already in memory. The task only brackets
	 * the adapter swap with the loading dialog.
	 */
	private class LoadListRequest extends AsyncTask<Void, Integer, Void> {

		@Override
		protected void onPreExecute() {
			System.out.println("onPreExecute");
			showLoading();
		}

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			System.out.println("onProgressUpdate");
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			System.out.println("onPostExecute");
			// Refills the filtered list from the full list before the new adapter is attached,
			// then reapplies the search text so the visible list matches the box.
			dataTransfer();

			if (searchType.equalsIgnoreCase("Type")) {
				typeList.size();
				lvList.setAdapter(new AdapterForXType(AssetsPreList.this,
						R.layout.basic_listitem, searchTypeList));
				searchMethodFronList(edtSearch.getText().toString().toLowerCase());
				hideLoading();
			} else {
				// hideLoading is only reached in the two known modes. Any other searchType would
				// leave the dialog and orientation lock in place.
				if (searchType.equalsIgnoreCase("Site")) {
					siteList.size();
					lvList.setAdapter(new AdapterForAllSiteList(
							AssetsPreList.this, R.layout.basic_listitem,
							searchSiteList));
					searchMethodFronList(edtSearch.getText().toString().toLowerCase());
					hideLoading();
				}
			}
		}
	}

	/**
	 * Shows the type chooser first; picking a type stores its index and then opens the site
	 * chooser. Picking a site launches the details screen with existing set to 0. The type number
	 * is resolved from the chosen description, for example index 2 gives types[2], which is then
	 * passed to getTypeByDesc.
	 */
	public void getSiteAndType() {
		final ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(this,
				R.style.AlertDialogTheme);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Choose Asset Type");
		final String[] types = assetService.getAllAssetTypes();
		final ContextThemeWrapper contextThemeWrapper1 = new ContextThemeWrapper(
				this, R.style.AlertDialogTheme);
		final AlertDialog.Builder siteBuilder = new AlertDialog.Builder(contextThemeWrapper1);
		siteBuilder.setTitle("Choose Site");
		siteBuilder.setItems(siteService.getAllSitesAreaDesc(),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int wichSite) {
						dialog.dismiss();
						// Converts the clicked row index of the area/site list into a site number
						// through the service.
						siteID = siteService.getSiteFromAreaSiteDesc(wichSite);
						Intent intent = new Intent(AssetsPreList.this,
								NavDrawerAssetsDetails.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
								| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						intent.putExtra("existing", 0);
						intent.putExtra("siteid", siteID);
						intent.putExtra("dinvno", dinvno);
						intent.putExtra("type", "asset");
						intent.putExtra("assetType", assetService.getTypeByDesc(types[assetType.intValue()]));
						startActivityForResult(intent, 1);
					}
				});
		builder.setItems(types, new DialogInterface.OnClickListener() {// selects type of asset
			public void onClick(DialogInterface dialog, int wich) {
				dialog.dismiss();
				// The index is stored before the site dialog opens, because the site listener
				// reads assetType later to look up types[assetType].
				assetType = wich;
				siteBuilder.show();
			}
		});
		builder.show();

	}

}
