/*
 * Shows one asset's detail rows in a list and lets the user edit, move, batch, commission and save
 * the asset against the local store and the server. onCreateView picks the asset from the host
 * activity's intent in one of four ways: by a positive did, by an NFC tag string, by a serialized
 * asset object for stored records, or by building a new asset from its type. getData loads the
 * rows on a worker thread, refreshing the asset from the server when it has a did, then fills the
 * list and the commission panel on the UI thread. Drawer choices arrive through
 * startSpecificActivity, site picks return through onFinishEditDialog, and saveDate copies the
 * leading rows onto the asset before sending it and each flagged later row. The asset, infoList,
 * existing and newAssetSite fields are read and replaced by both UI and worker threads.
 */
package com.obmera.nethelpdesk.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.nfc.NfcAdapter;
import android.nfc.tech.NfcF;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bugsnag.android.Bugsnag;
import com.bugsnag.android.Callback;
import com.bugsnag.android.Report;
import com.obmera.nethelpdesk.adapters.AdapterForMyAssets2;
import com.obmera.nethelpdesk.model.Asset;
import com.obmera.nethelpdesk.model.Info;
import com.obmera.nethelpdesk.popup.SearchDialog;
import com.obmera.nethelpdesk.services.AssetService;
import com.obmera.nethelpdesk.services.AttachmentService;
import com.obmera.nethelpdesk.services.InfoService;
import com.obmera.nethelpdesk.services.SettingService;
import com.obmera.nethelpdesk.services.SiteService;
import com.obmera.nethelpdesk.services.TypeInfoService;
import com.obmera.nethelpdesk.services.XTypeService;
import com.obmera.nethelpdesk.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AssetsDetailFragment extends Fragment implements View.OnClickListener, SearchDialog.EditNameDialogListener {
	private TextView txtTitle1,txtInfo1,
	txtTitle2,txtInfo2,txtTitle3,txtInfo3,txtTitle4,txtInfo4,txtTitle5,txtInfo5,txtTitle6,txtInfo6,
	txtTitle7,txtInfo7,txtTitle8,txtInfo8,txtTitle9,txtInfo9,txtTitle10,txtInfo10,
	txtAssetsTag,txtAssetsNo, txtSiteName,txtConnection,txtCommStatus;
	private EditText txtEditNewSite;
	private RelativeLayout rlInfo3, rlInfo7, rlInfo5,rlInfo6, rlInfo9, RelativeLayout01, rlInfo10, rlInfo1, rlInfo2, rlInfo4, rlInfo8,RL2,comlayout;
	private Button btnBack, btnSave, btnMoveAsset;
	/**
	 * Set by saveDate; together they choose which closing message it shows, such as a server or a
	 * local-database confirmation.
	 */
	private Boolean changesMade, sentToServer;
	private UUID newID;
	private SiteService siteService = new SiteService();
	private InfoService infoService = new InfoService();
	private AssetService assetService = new AssetService();
	private AttachmentService attachmentService = new AttachmentService();
	private String fromActivity = "";
	private String dinvonoNew = new String("");
	private SettingService settingService = new SettingService();
	private List<Info> infoList = new ArrayList<Info>();
	private List<Info> searchList = new ArrayList<Info>();
	/**
	 * SiteID is the site whose rows getData loads first. existing is 1 for a stored asset and 0
	 * for a new one. newAssetSite stays 0 until the user picks another site, and oldAssetSite
	 * keeps the site from before the move so that a cancelled move can restore it.
	 */
	private Integer SiteID = 0, existing = 0, newAssetSite = 0, oldAssetSite = 0, ddevnum = 0;
	private Asset asset = new Asset();
	private ProgressDialog progressDialog = null;
	private ListView lvAsset, dialog_ListView;
	/**
	 * Marks a save started by the batch toggle, so saveDate writes the asset locally and reports
	 * it as added to or removed from the batch.
	 */
	private Boolean inListSet = false;
	private Boolean inNFCWriteMode = false;
	private Boolean hasImage = false, hasAttach = false;
	/**
	 * did comes from the intent; a positive value means the asset is loaded directly by that id.
	 */
	private Integer did = 0, nFCSite = -1, nFCType;
	private String nFCString = "";
	/**
	 * Both are replaced in onCreateView by configured strings; assetString is the dialog title and
	 * the noun in every message.
	 */
	private String assetString = "Asset", assetsString = "Assets";
	private MenuItem attachmentBtn, imageBtn, NFCOn, NFCOff;
	private NfcAdapter nfcAdpt;
	private PendingIntent pendingIntent;
	private IntentFilter[] intentFiltersArray;
	private String[][] techListsArray;
	public static final String MIME_TEXT_PLAIN = "text/plain";
	private Utils utils;
	private BroadcastReceiver mReceiver;
	private boolean intentHandled;
	/**
	 * Lets getData retry exactly once when it gets no rows before it reports the asset as missing.
	 */
	private boolean emptyReloaded = false;
	/**
	 * Kept from onAttach so that background connection checks can post to the UI thread; each use
	 * is null-checked first.
	 */
	Activity attachedActivity;



	View inflatedView = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflatedView = inflater.inflate(R.layout.assets_detail, container, false);
		// The cast requires the host to be NavDrawerAssetsDetails; any other host throws
		// ClassCastException here.
		NavDrawerAssetsDetails activity =  (NavDrawerAssetsDetails) getActivity();
		txtCommStatus = inflatedView.findViewById(R.id.txtCommStatus);
		txtConnection = inflatedView.findViewById(R.id.txtConnection);
		comlayout = inflatedView.findViewById(R.id.comlayout);

		nfcAdpt = NfcAdapter.getDefaultAdapter(getActivity());
		Intent intent = new Intent(getActivity(), getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent.getActivity(getActivity(), 0, intent, 0);
		// The filter accepts a discovered tag with any MIME type, and the tech list names only
		// NfcF.
		IntentFilter tech = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
		try {
			tech.addDataType("*/*");
		} catch (IntentFilter.MalformedMimeTypeException e) {
			throw new RuntimeException("fail", e);
		}
		intentFiltersArray = new IntentFilter[] { tech };
		techListsArray = new String[][] { new String[] {
				NfcF.class.getName()
		} };

		// The boolean picks the form stored in assetString (false) or assetsString (true).
		assetString = settingService.getReplaceString(2, Boolean.valueOf(false));
		assetsString = settingService.getReplaceString(2, Boolean.valueOf(true));

		inListSet = false;
		utils = new Utils(getActivity());
		lvAsset = (ListView) inflatedView.findViewById(R.id.listMyAssetDetailsList);
		// existing defaults to 0 when the extra is absent, so the new-asset path is taken; the NFC
		// path below can override it.
		existing = getActivity().getIntent().getIntExtra("existing", 0);

		activity.setExisting(existing);
		did = getActivity().getIntent().getIntExtra("did", 0);

		// A positive did skips all the other intent extras, and the asset's own site becomes
		// SiteID.
		if (did > 0) {
			asset = assetService.getAssetByDID(did);
			if (asset != null) {
				SiteID = asset.getDsite();
				getData();
			} else {
				messageBox("Asset not found", true);
			}
		} else {
			// A missing extra is normalised to an empty string so that isEmpty can choose between
			// the plain-intent path and the tag path.
			nFCString = getActivity().getIntent().getStringExtra("nFCString");
			if (nFCString == null) {
				nFCString = "";
			}
			if (nFCString.isEmpty()) {
				fromActivity = getActivity().getIntent().getStringExtra("type");
				SiteID = getActivity().getIntent().getIntExtra("siteid", 0);
				ddevnum = getActivity().getIntent().getIntExtra("ddevnum", 0);
				dinvonoNew = getActivity().getIntent().getStringExtra("dinvno");
				if (dinvonoNew == null) {
					dinvonoNew = "";
				}
			} else {
				// For a tag lookup, a site above 0 on the result counts as a stored asset;
				// otherwise the tag is treated as new.
				asset = assetService.getAssetByDInvno(nFCString);
				if (asset.getDsite() > 0) {
					existing = 1;
				} else {
					existing = 0;
				}
			}
			if (existing == 1) {
				if (nFCString.isEmpty()) {
					// Stored asset from the intent: it is re-read by did when it has one. If it
					// still has no site, it is looked up by the intent's dinvno, and below, as a
					// last resort, by site and device number.
					asset = (Asset) getActivity().getIntent().getSerializableExtra("assetobj");
					if (asset != null) {
						if (asset.getDid() > 0) {
							asset = assetService.getAssetByDID(asset.getDid());
						}
						if (asset.getDsite() < 1) {
							asset = assetService.getAssetByDInvno(dinvonoNew);
						}
					}
				} else {
					// On the tag path, the found asset supplies the site, device number and tag
					// that getData and saveDate use.
					SiteID = asset.getDsite();
					ddevnum = asset.getDdevnum();
					dinvonoNew = asset.getDinvno();
				}
				if (asset != null) {
					if (asset.getDsite() < 1) {
						asset = assetService.getAssetByDSiteDDevnunm(SiteID, asset.getDdevnum());
					}
				}
				getData();
			} else {
				// New asset, reached only without a tag: it gets the next free device number at
				// SiteID and the intent's assetType. flagnew=1 ensures saveDate sends it even if
				// no row is edited.
				if (nFCString.isEmpty()) {
					asset.setDsite(SiteID);
					asset.setDdevnum(assetService.getNextDDevnum(SiteID));
					asset.setDtype(getActivity().getIntent().getIntExtra("assetType", 0));
					asset.setDMemo("");
					asset.setFlagnew(1);

					if (dinvonoNew.length() > 0) {
						asset.setDinvno(dinvonoNew);
						// A web service level above 4.55 selects the permission-checked query; a
						// tag given in the intent selects the variant that pre-fills it.
						if(settingService.getWebService() > 4.55) {
							infoList = infoService.getNewDeviceWithDInvNoInfoFromTypeCheckPerm(asset.getDtype(), asset.getDsite(), dinvonoNew);
						}else{
							infoList = infoService.getNewDeviceWithDInvNoInfoFromType(asset.getDtype(), asset.getDsite(), dinvonoNew);
						}
					} else {
						if(settingService.getWebService() > 4.55) {
							infoList = infoService.getNewDeviceInfoFromTypeCheckPerm(asset.getDtype(), asset.getDsite());
						}else {
							infoList = infoService.getNewDeviceInfoFromType(asset.getDtype(), asset.getDsite());
						}
					}

					// New assets never go through getData, so the list is bound here directly to
					// the type-derived rows.
					lvAsset.setAdapter(new AdapterForMyAssets2(getActivity(), R.layout.assetdetail_listitem, infoList));
					lvAsset.setSelector(R.drawable.item_selector);
					lvAsset.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
							lvAsset.smoothScrollToPosition(i);

						}
					});

				}

			}
		}


		if (existing == 0) {
			changesMade = true;
		}
		// Both flags start false on every load, whatever existing is; only saveDate sets them.
		changesMade =  false;
		sentToServer =  false;

		if(asset !=null){
			// The drawer is built from the batch flag (inList), so it can offer the add or remove
			// choice.
			activity.setDrawer(asset.getinList());
		}
		return inflatedView;
	}

	/**
	 * Registers the fragment for menu callbacks; without this, onCreateOptionsMenu and
	 * onOptionsItemSelected never run.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}



	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.action_burger_save, menu);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof Activity) {
			attachedActivity = (Activity) context;
		}
	}
	/**
	 * Opens the site search dialog of type 1 over every area/site description. The chosen position
	 * comes back through onFinishEditDialog.
	 */
	public void getSiteAndType(Activity act){
		FragmentManager fm = getFragmentManager();
		SearchDialog editNameDialogFragment = new SearchDialog();
		editNameDialogFragment.fullList = siteService.getAllSitesAreaDesc();
		editNameDialogFragment.type = 1;
		editNameDialogFragment.act = act;
		editNameDialogFragment.show(fm, "Search");
	}

	/**
	 * Handles only type 1, the site picker. It maps the list position to a site id and writes the
	 * description into the first visible row's txtEdit1. startSpecificActivity scrolls to the top
	 * first, so that row is the site row.
	 */
	@Override
	public void onFinishEditDialog(int position, int type, String result) {
		if (type == 1) {

			// oldAssetSite is captured only on the first pick. For example, moving from site 5 to
			// 8 and then to 9 keeps oldAssetSite at 5, so a cancel returns to the original site.
			if (newAssetSite < 1) {
				oldAssetSite = asset.getDsite();
			}
			newAssetSite = siteService.getSiteFromAreaSiteDesc(position);

			// A lookup that yields 0 or less leaves both the asset and the row unchanged.
			if (newAssetSite > 0) {
				View row = lvAsset.getChildAt(0);
				String[] fullList = siteService.getAllSitesAreaDesc();
				TextView txtInfo = row.findViewById(R.id.txtEdit1);
				txtInfo.setText(fullList[position].toString());
				asset.setDsite(newAssetSite);

			}
		}
	}

	/**
	 * Same as a dialog pick, but oldAssetSite is always overwritten with the current site, even
	 * after an earlier move.
	 */
	public void updateSite(Integer position) {

		oldAssetSite = asset.getDsite();
		newAssetSite = siteService.getSiteFromAreaSiteDesc(position);

		if (newAssetSite > 0) {
			View row = lvAsset.getChildAt(0);
			String[] fullList = siteService.getAllSitesAreaDesc();
			TextView txtInfo = row.findViewById(R.id.txtEdit1);
			txtInfo.setText(fullList[position].toString());
			asset.setDsite(newAssetSite);

		}
	}




	/**
	 * Dispatches drawer choices. -2 and 0 open the site picker, -1 saves, 1 toggles the batch, 2
	 * opens images, 3 opens attachments, 4 opens the commissioning checklist and 5 opens related
	 * assets. Each choice is gated by a getAssLevel or web service check, and request codes 1, 123
	 * and 234 come back to onActivityResult.
	 */
	public void startSpecificActivity(Integer option, Activity act){

		switch (option) {

			case -2:
				if (settingService.getAssLevel(0) != 0) {

					lvAsset.setSelectionAfterHeaderView();
					lvAsset.smoothScrollToPosition(0);
					getSiteAndType(act);
				}
				break;
			case -1:
				if (settingService.getAssLevel(0) != 0) {
					saveDate();
				}
				break;
			case 0:
				if (settingService.getAssLevel(0) != 0) {
					lvAsset.setSelectionAfterHeaderView();
					lvAsset.smoothScrollToPosition(0);
					getSiteAndType(act);
				}
				break;
			case 1:
				if (settingService.getAssLevel(0) != 0) {
					// Flips inList between 0 and 1 and saves at once; inListSet makes saveDate
					// store the asset locally and report the batch change.
					if (asset.getinList() == 0) {
						asset.setinList(1);
						inListSet = true;
						saveDate();

					} else {
						asset.setinList(0);
						inListSet = true;
						saveDate();
					}
				}
				break;
			case 2:
				if (settingService.getAssLevel(3) != 0) {
					Intent intent = new Intent(getActivity(), ImageList.class);
					// Type 10 and 4 here match the image and attachment kinds that getData
					// pre-fetches for this did.
					intent.putExtra("type", 10);
					intent.putExtra("uniqueid", asset.getDid());
					startActivityForResult(intent, 1);
				} else {
					messageBox("You do not have access to these images, please see your system administrator", false);
				}
				break;
			case 3:
				if (settingService.getAssLevel(4) != 0) {
					Intent intent = new Intent(getActivity(), AttachmentList.class);
					intent.putExtra("type", 4);
					intent.putExtra("uniqueid", asset.getDid());
					startActivityForResult(intent, 1);
				} else {
					messageBox("You do not have access to these attachments, please see your system administrator", false);
				}
				break;
			case 4:
				if (settingService.getWebService() > 5.3) {
					// A commission status of 0 blocks the checklist, and the message names the
					// plural asset label.
					if(asset.getdcommissioned() == 0){
						messageBox("Cannot commission until all child " + settingService.getReplaceString(2,true) + " have been commissioned",false);
					}else {
						Intent intent = new Intent(getActivity(), AssetCheckList.class);
						intent.putExtra("xtype", asset.getDtype());
						intent.putExtra("did", asset.getDid());
						startActivityForResult(intent, 123);
					}
				} else {
					messageBox("Not available until version 11.29.01 of NetHelpDesk", false);
				}
				break;
			case 5:
				if (settingService.getWebService() > 5.3) {
					Intent intent = new Intent(getActivity(), AssetRelated.class);
					intent.putExtra("did", asset.getDid());
					startActivityForResult(intent, 234);
				} else {
					messageBox("Not available until version 11.29.01 of NetHelpDesk", false);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Runs on its own thread. result records the stage reached, so an error shown as "3-..." means
	 * the failure happened during the server refresh. Rows are loaded for SiteID and then reloaded
	 * if the refreshed asset sits at another site. The UI runnable then binds the list and sets
	 * the commission panel.
	 */
	public void getData(){
		Thread t = new Thread(new Runnable() {
			public void run()
			{
				showLoading();
				Integer result = 1;
				try {
					result = 2;
					infoService.update();
					if(settingService.getWebService() > 4.55) {
						infoList = infoService.getDeviceInfoCheckPerm(asset.getDdevnum(), SiteID);

					}else{
						infoList = infoService.getDeviceInfo(asset.getDdevnum(), SiteID);
					}

					result = 3;
					try {
						// Only stored assets (did > 0) are refreshed; its checklist and local copy
						// are updated before the server is queried.
						if(asset.getDid() > 0){
							assetService.updateCheckListForAsset(asset.getDid());

							assetService.updateOne(asset);

							List<Asset> assetList =  assetService.getAssetsFromServerByDIDOrTicketID(String.valueOf(asset.getDid()),-1);
							if(assetList.size() > 0){
								// When the server copy has a different site, the local rows are
								// moved with the local device number and site before the server
								// copy replaces the asset.
								if(asset.getDid() == assetList.get(0).getDid()) {
									if(asset.getDsite() != assetList.get(0).getDsite()){
										assetService.updateInfoForAssets(assetList.get(0), asset.getDdevnum(),asset.getDsite());
									}
									asset = assetList.get(0);

								}
							}else {
								// With no server result, the commission status comes from the
								// local store instead.
								asset.setdcommissioned(assetService.getLocalCommissionStatus(asset.getDid()));
							}
						}

					} catch (Exception e) {
						messageBox(result +  "-" + e.getMessage(),false);
					}

					result = 4;
					if(asset.getDsite() != SiteID){
						if(settingService.getWebService() > 4.55) {
							infoList = infoService.getDeviceInfoCheckPerm(asset.getDdevnum(), asset.getDsite());

						}else{
							infoList = infoService.getDeviceInfo(asset.getDdevnum(), asset.getDsite());
						}
					}
					result = 5;
					// Snapshots each row's starting value once, leaving existing snapshots
					// untouched, so that saveDate can tell which values the user edited.
					for(int i=0; i< infoList.size();i++){
						if(infoList.get(i).getoldIData() == null){
							infoList.get(i).setoldIData(infoList.get(i).getIData());
						}
					}
					// Attachment and image lists are fetched on a separate thread that is not
					// awaited, so the screen does not wait for them.
					new Thread(new Runnable() {
						@Override
						public void run() {
							attachmentService.getAttachments(4, asset.getDid(),true );
							attachmentService.getAttachments(10, asset.getDid(), true );
						}
					}).start();
					result = 6;

				} catch (Exception e) {
					// After a failure the UI runnable below still runs, using whatever infoList
					// holds at that point.
					hideLoading();
					messageBox(result +  "-" + e.getMessage(),false);
				}




				getActivity().runOnUiThread(new Runnable() {

					public void run() {
						try {
							// An empty row list starts one more load instead of showing an empty
							// screen; still empty after that, the asset is not found.
							if(infoList.size() ==0 && !emptyReloaded){
								emptyReloaded = true;
								getData();
							}else if(infoList.size() ==0){
								messageBox("Asset not found", true);
							}else {
								lvAsset.setAdapter(new AdapterForMyAssets2(getActivity(), R.layout.assetdetail_listitem, infoList));
								lvAsset.setSelector(R.drawable.item_selector);
								lvAsset.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
										lvAsset.smoothScrollToPosition(i);
									}
								});
							}

							// The commission panel appears only when the web service level is
							// above 5.3 and getAssLevel(-9) returns 1; otherwise it is hidden.
							if(settingService.getWebService() > 5.3){

								if(asset != null) {
									if(settingService.getAssLevel(-9) == 1){
										comlayout.setVisibility(View.VISIBLE);
										// Statuses 0 to 4 map to Hold, Ready, In progress, Passed
										// and Failed. Any other value shows Ready and keeps the
										// current text colour.
										if(asset.getdcommissioned() == 0) {
											txtCommStatus.setText("Commission status: Hold");
											txtCommStatus.setTextColor(Color.parseColor("#586261"));
										}else if(asset.getdcommissioned() == 1) {
											txtCommStatus.setText("Commission status: Ready");
											txtCommStatus.setTextColor(Color.parseColor("#586261"));
										}else if(asset.getdcommissioned() == 2) {
											txtCommStatus.setText("Commission status: In progress");
											txtCommStatus.setTextColor(Color.parseColor("#586261"));
										}else if(asset.getdcommissioned() == 3) {
											txtCommStatus.setText("Commission status: Passed");
											txtCommStatus.setTextColor(Color.parseColor("#03AA00"));
										}else if(asset.getdcommissioned() == 4) {
											txtCommStatus.setText("Commission status: Failed");
											txtCommStatus.setTextColor(Color.parseColor("#B80F0A"));
										}else{
											txtCommStatus.setText("Commission status: Ready");
										}
										// A non-empty commission date is appended, giving text
										// such as "Commission status: Passed - " followed by the
										// date.
										if(!asset.getdCommissionDate().isEmpty()){
											txtCommStatus.setText(txtCommStatus.getText() + " - " + asset.getdCommissionDate());
										}

										// The connection check runs off the UI thread. An empty
										// result hides txtConnection, and anything else shows it.
										new Thread(new Runnable() {

											@Override
											public void run() {
												final String con = settingService.checkConnection();
												if (attachedActivity != null) {
													attachedActivity.runOnUiThread(new Runnable() {
														public void run() {
															if (con.isEmpty()) {
																txtConnection.setVisibility(View.GONE);
															} else {
																txtConnection.setVisibility(View.VISIBLE);
															}
														}
													});
												}
											}
										}).start();
									}else{
										comlayout.setVisibility(View.GONE);
									}

								}
							}else{
								comlayout.setVisibility(View.GONE);
							}
							hideLoading();
						} catch (Exception e) {
							Bugsnag.notify(e);
							hideLoading();
							messageBox( "end - " + e.getMessage(),false);
						}
					}
				});
			}
		});

		t.start();
	}



	/**
	 * Request 444 with OK saves a pending site move and closes the screen; a cancel restores the
	 * old site in the asset and in the first row. Request 123 with OK applies the returned
	 * commission status. Request 234 always re-reads the status, whatever the result code.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 444) {
			if (resultCode == Activity.RESULT_OK) {
				Thread t = new Thread(new Runnable() {

					public void run() {
						utils.showLoading();
						Integer start = 0;
						Integer end = 0;
						if (newAssetSite > 0) {
							start = 1;
							if (existing == 1) {
								start = 2;

							}
							end = asset.getDsite();


							// The asset returned by sendToServer replaces the field and goes back
							// to the caller under the "asset" extra.
							asset = saveDataAsset(asset);

							Intent data = getActivity().getIntent();
							data.putExtra("asset", asset);
							getActivity().setResult(Activity.RESULT_OK, data);
							getActivity().finish();
						}

						utils.hideLoading();
					}

				});
				t.start();

			} else {
				newAssetSite = 0;
				asset.setDsite(oldAssetSite);
				String description = siteService.getDescFromSiteID(oldAssetSite);
				View row = lvAsset.getChildAt(0);
				TextView txtInfo = row.findViewById(R.id.txtEdit1);
				txtInfo.setText(description);

			}
		} else if (resultCode == Activity.RESULT_OK && requestCode == 123) {
			// -1 is the default when no "commstatus" extra was returned, and it leaves the panel
			// untouched.
			Integer commStatus = data.getIntExtra("commstatus",-1);
			if(commStatus > -1){

				asset.setdcommissioned(commStatus);
				if(commStatus == 0) {
					txtCommStatus.setText("Commission status: Hold");
					txtCommStatus.setTextColor(Color.parseColor("#586261"));
				}else if(commStatus == 1) {
					txtCommStatus.setText("Commission status: Ready");
					txtCommStatus.setTextColor(Color.parseColor("#586261"));
				}else if(commStatus == 2) {
					txtCommStatus.setText("Commission status: In progress");
					txtCommStatus.setTextColor(Color.parseColor("#586261"));
				}else if(commStatus == 3) {
					txtCommStatus.setText("Commission status: Passed");
					txtCommStatus.setTextColor(Color.parseColor("#03AA00"));
				}else if(commStatus == 4) {
					txtCommStatus.setText("Commission status: Failed");
					txtCommStatus.setTextColor(Color.parseColor("#B80F0A"));
				}
				if(!asset.getdCommissionDate().isEmpty()){
					txtCommStatus.setText(txtCommStatus.getText() + " - " + asset.getdCommissionDate());
				}
				new Thread(new Runnable() {

					@Override
					public void run() {
						final String con = settingService.checkConnection();
						if (attachedActivity != null) {
							attachedActivity.runOnUiThread(new Runnable() {
								public void run() {
									if (con.isEmpty()) {
										txtConnection.setVisibility(View.GONE);
									} else {
										txtConnection.setVisibility(View.VISIBLE);
									}
								}
							});
						}
					}
				}).start();
			}
		}
		if (requestCode == 234) {
			Thread t = new Thread(new Runnable() {

				public void run() {
					showLoading();
					Integer newStatus = -1;
					// The server copy is preferred; an empty result falls back to the locally
					// stored commission status.
					List<Asset> assetList =  assetService.getAssetsFromServerByDIDOrTicketID(String.valueOf(asset.getDid()),-1);
					if(assetList.size() > 0){
						asset.setdcommissioned(assetList.get(0).getdcommissioned());
						newStatus = asset.getdcommissioned();
					}else {
						asset.setdcommissioned(assetService.getLocalCommissionStatus(asset.getDid()));
						newStatus = asset.getdcommissioned();
					}

					if(attachedActivity != null) {
						// The copy exists because newStatus is reassigned and so cannot be
						// captured by the inner Runnable.
						Integer finalNewStatus = newStatus;
						attachedActivity.runOnUiThread(new Runnable() {

							public void run() {
								if(finalNewStatus == 0) {
									txtCommStatus.setText("Commission status: Hold");
									txtCommStatus.setTextColor(Color.parseColor("#586261"));
								}else if(finalNewStatus == 1) {
									txtCommStatus.setText("Commission status: Ready");
									txtCommStatus.setTextColor(Color.parseColor("#586261"));
								}else if(finalNewStatus == 2) {
									txtCommStatus.setText("Commission status: In progress");
									txtCommStatus.setTextColor(Color.parseColor("#586261"));
								}else if(finalNewStatus == 3) {
									txtCommStatus.setText("Commission status: Passed");
									txtCommStatus.setTextColor(Color.parseColor("#03AA00"));
								}else if(finalNewStatus == 4) {
									txtCommStatus.setText("Commission status: Failed");
									txtCommStatus.setTextColor(Color.parseColor("#B80F0A"));
								}
								if(!asset.getdCommissionDate().isEmpty()){
									txtCommStatus.setText(txtCommStatus.getText() + " - " + asset.getdCommissionDate());
								}
							}
						});
					}
					new Thread(new Runnable() {

						@Override
						public void run() {
							final String con = settingService.checkConnection();
							if (attachedActivity != null) {
								attachedActivity.runOnUiThread(new Runnable() {
									public void run() {
										if (con.isEmpty()) {
											txtConnection.setVisibility(View.GONE);
										} else {
											txtConnection.setVisibility(View.VISIBLE);
										}
									}
								});
							}
						}
					}).start();
					hideLoading();
				}

			});
			t.start();

		}

	}

	/**
	 * Posts to the UI thread, so it can be called from workers. Each call creates a new dialog and
	 * stores it in the field. It is shown while cancelable and then made non-cancelable.
	 */
	public void showLoading() {
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				progressDialog = new ProgressDialog(getActivity(),R.style.NewDialog);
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
	 * Cancels whichever dialog the field holds when the runnable runs, and ignores any exception
	 * from cancel.
	 */
	public void hideLoading() {
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				if (progressDialog.isShowing()) {
					try{
						progressDialog.cancel();
					}catch (Exception e){

					}
				}
			}
		});
	}

	/**
	 * Posts an alert titled with assetString. When close is true, OK returns the current asset as
	 * the "asset" extra with RESULT_OK and finishes the host activity.
	 */
	public void messageBox(final String massage, final Boolean close) {
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(assetString);
				builder.setMessage(massage);
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (close) {
							Intent data = getActivity().getIntent();
							data.putExtra("asset", asset);
							getActivity().setResult(Activity.RESULT_OK, data);
							getActivity().finish();
						}
					}
				});
				builder.show();

			}
		});
	}

	@Override
	public void onClick(View arg0) {


	}

	/**
	 * Runs on a worker thread using utils' loading dialog. It first copies the fixed leading rows
	 * onto the asset, sends the asset if anything changed, and then saves each flagged row after
	 * those leading ones. Finally it shows a message that reflects whether the data reached the
	 * server or only the local database.
	 */
	private void saveDate() {
		Thread t = new Thread(new Runnable() {

			public void run() {
				utils.showLoading();
				Boolean tagExist = false;
				Boolean newType = false;
				boolean infoChanged = false;
				boolean infoFailed = false;

				if (newAssetSite > 0) {
					asset.setDsite(newAssetSite);
					if (existing == 1) {

					}
				}

				Info info = new Info();
				// infoList must hold at least numOfInfos entries, or the loop below fails with
				// IndexOutOfBoundsException. Rows 0 and 1 are not copied. Row 2 sets the tag only
				// at asset level 1 = 2, and row 6 sets the memo only at level 2 = 2 and exists
				// only above 4.55.
				Integer numOfInfos = 6;
				if (settingService.getWebService() > 4.55) {
					numOfInfos = 7;
				}

				for (int i = 0; i < numOfInfos; i++) {
					switch (i) {
						case 0:
							break;
						case 1:
							break;
						case 2:
							if (settingService.getAssLevel(1) == 2) {
								asset.setDinvno(infoList.get(i).getIData());

							}
							break;
						case 3:
							asset.setAssetprioritydesc(infoList.get(i).getIData());
							break;
						case 4:
							asset.setDwarrantystartdate(infoList.get(i).getIData());
							break;
						case 5:
							asset.setDwarrantyenddate(infoList.get(i).getIData());
							break;
						case 6:
							if (settingService.getAssLevel(2) == 2) {
								asset.setDMemo(infoList.get(i).getIData());
							}
							break;
					}
					// A flagged leading row counts as a change, except the tag row when the user
					// cannot edit tags.
					if (infoList.get(i).getFlag() > 0) {
						if(i== 2){
							if (settingService.getAssLevel(1) == 2) {
								changesMade = true;
								infoChanged = true;
							}

						}else {
							changesMade = true;
							infoChanged = true;
						}
					}
				}

				if (asset.getDMemo() == null) {
					asset.setDMemo("");
				}

				if (inListSet) {
					assetService.updateAsset(asset);
				}
				// The asset is sent when a leading row changed, when it is new (flagnew 1) or when
				// it is being moved. If the returned tag differs from the one sent, the tag
				// already existed, and the success message says so.
				if (infoChanged || asset.getFlagnew() == 1 || newAssetSite > 0) {
					String oldAssetNo = asset.getDinvno();
					asset = saveDataAsset(asset);
					if (!oldAssetNo.equalsIgnoreCase(asset.getDinvno())) {
						tagExist = true;
					}
					changesMade = true;

					// A returned asset with flag 0 is taken to mean the server accepted it.
					if (asset.getFlag() == 0) {
						sentToServer = true;
					}
				}
				// The type is compared with the head-office copy fetched by did; a difference
				// selects the type-change path for the rows below.
				Integer startType = asset.getDtype();
				Asset headOffice = assetService.getBasicAssetByDID(asset.getDid());

				if(headOffice != null) {
					if (startType != headOffice.getDtype()) {
						newType = true;
					}
				}

				// the leading entries were already applied to the asset itself above
				for(int i=numOfInfos; i< infoList.size();i++)
				{
					Info inf =  infoList.get(i);
					// During a move every later row is flagged, so that each one is rewritten
					// under the new site.
					if (newAssetSite > 0) {
						inf.setFlag(1);
					}
					// Null values become empty strings so that the equalsIgnoreCase comparisons
					// below cannot throw.
					if (inf.getIData() == null) {
						inf.setIData("");
					}
					if (inf.getoldIData() == null) {
						inf.setoldIData("");
					}

					// Rows whose yvalidate is "P" are never saved, even when flagged.
					if (inf.getFlag() > 0 && !inf.getYvalidate().equalsIgnoreCase("P")) {
						inf.setINum(asset.getDdevnum());

						if (newAssetSite > 0) {
							inf.setISite(newAssetSite);
						}
						changesMade = true;

						if (!inf.getIData().equalsIgnoreCase(inf.getoldIData())) {
							String oldInfo = inf.getoldIData();
							String newInfo = inf.getIData();
							try {

								// The exception is thrown only to be caught, giving Bugsnag a
								// non-fatal event. The licence is in the message, and the old and
								// new values go in the metadata tab.
								throw new IllegalArgumentException("AssetDataUpdated-" + settingService.getLicense());
							} catch (Throwable throwable) {
								Bugsnag.notify(throwable, new Callback() {
									@Override
									public void beforeNotify(Report report) {
										report.getError().getMetaData().addToTab("AssetDetailsFragment", "newInfo", newInfo);

										report.getError().getMetaData().addToTab("AssetDetailsFragment", "oldInfo", oldInfo);
										report.getError().setContext("AssetDetailsFragment");
									}
								});
							}
						}
						// An unchanged row during a move is stored locally with its flag cleared.
						// After a type change rows are stored locally and counted as sent.
						// Otherwise each row is sent to the server, and any failure sets
						// infoFailed.
						if (inf.getIData().equalsIgnoreCase(inf.getoldIData()) && newAssetSite > 0) {
							inf.setFlag(0);
							infoService.updateInfo(inf);
						} else if (!newType) {

							sentToServer = saveDataInfo(inf);
							infoFailed = infoFailed || !sentToServer;
						} else {
							infoService.updateInfo(inf);
							sentToServer = true;
						}
					}
				}

				// A single failed row makes the whole save report as local, even if later rows
				// succeeded.
				if (infoFailed) {
					sentToServer = false;
				}

				// After a type change the type definition and type info are fetched first, so that
				// updateInfoAfterTypeChange can rebuild the rows from the old type to the new one.
				if (newType){
					XTypeService xTypeService = new XTypeService();
					TypeInfoService typeInfoService = new TypeInfoService();
					xTypeService.getOneXTypeFromServer(asset.getDtype());
					typeInfoService.getOneTypeinfoFromServer(asset.getDtype());

					assetService.updateInfoAfterTypeChange(asset.getDtype(),startType,asset.getDsite(),asset.getDdevnum());
					if(changesMade){
						infoService.update();
					}
				}



				// For example, a batch toggle with no edits and inList 1 shows "<asset> added to
				// batch". Edits on a stored asset that reached the server show "changes added
				// successfully on server".
				if (!changesMade) {
					if (inListSet) {
						if (asset.getinList() == 1) {
							messageBox(assetString + " added to batch", true);
						} else {
							messageBox(assetString + " removed from batch", true);

						}
					}else {
						messageBox("No " + assetString + " changes made", true);
					}

				} else {
					if (sentToServer) {
						String elert = "";
						if (tagExist) {
							elert = "\n\nAsset tag has not saved as it already exists.";
						}
						if (existing == 1) {
							messageBox(assetString + " changes added successfully on server" + elert, true);
						} else {
							messageBox(assetString + " created successfully on server" + elert, true);
						}
					} else {
						if (existing == 1) {
							messageBox(assetString + " changes added successfully on local database", true);
						} else {
							messageBox(assetString + " created successfully on local database", true);
						}
					}
				}
				// RESULT_OK is set without data here; the messageBox close path replaces it with
				// the asset extra when OK is pressed.
				getActivity().setResult(Activity.RESULT_OK);

				utils.hideLoading();
			}

		});
		t.start();
	}



	private Asset saveDataAsset(Asset asset) {
		// Passes existing and oldAssetSite so the service can treat the asset as a create or an
		// update, and know the site it moved from.
		return assetService.sendToServer(asset,existing,oldAssetSite);
	}

	private boolean saveDataInfo(Info info) {
		return infoService.sendToServer(info);
	}


	/**
	 * Save runs saveDate, and "more" opens the host's drawer with the batch flag; every item is
	 * then passed on to super.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == android.R.id.home){

		}
		else if (item.getItemId() == R.id.action_save)
		{
			saveDate();
		}
		else if (item.getItemId() == R.id.action_more)
		{
			NavDrawerAssetsDetails activity =  (NavDrawerAssetsDetails) getActivity();
			activity.openDrawer(asset.getinList());
		}else if (item.getItemId() == android.R.id.home){
			getActivity().finish();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Fragment has no key callback, so this runs only when called directly. On Back it sets
	 * RESULT_OK with the original intent before delegating to the host activity's onKeyDown.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			Intent data = super.getActivity().getIntent();
			super.getActivity().setResult(Activity.RESULT_OK, data);
		}
		return super.getActivity().onKeyDown(keyCode, event);

	}


}
