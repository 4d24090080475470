/*
 * Shows a list of assets chosen by intent extras (the user's own list, or a server query filtered
 * by search text, type, group and site), and lets the user open an asset, search, add a new asset
 * or move the whole list to another site. getData starts two background threads. One checks the
 * connection and toggles the banner. The other stops any running attachment scan, empties the
 * shown list, refreshes the services, fetches and de-duplicates assets, starts a new scan and
 * binds a fresh adapter on the UI thread. getAttachmentIcons walks assetsList on its own thread,
 * sets attachment and image flags per asset and redraws the adapter; other threads stop it by
 * setting stopAttachmentCheck and waiting on it with join. showLoading, hideLoading and messageBox
 * post their work to the UI thread, so any thread may call them.
 */
package com.obmera.nethelpdesk.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmera.nethelpdesk.R;
import com.obmera.nethelpdesk.adapters.AdapterForAssets;
import com.obmera.nethelpdesk.model.Asset;
import com.obmera.nethelpdesk.model.Site;
import com.obmera.nethelpdesk.popup.SearchDialog;
import com.obmera.nethelpdesk.services.AssetService;
import com.obmera.nethelpdesk.services.AttachmentService;
import com.obmera.nethelpdesk.services.InfoService;
import com.obmera.nethelpdesk.services.SettingService;
import com.obmera.nethelpdesk.services.SiteService;
import com.obmera.nethelpdesk.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class AssetsList extends AppCompatActivity implements View.OnClickListener,SearchDialog.EditNameDialogListener{

	private Button btnBack;
	private EditText edtSearch;
	private ListView lvAssetsList;
	private AssetService assetService = new AssetService();
	private TextView txtRecNotFoun;
	private ImageButton searchBtn;
	private Button btnAdd;
	private SiteService siteService = new SiteService(null);
	/**
	 * Site number picked in the move dialog. It must keep its value until the update screen
	 * returns with request 444, because onActivityResult reads it again; a value of zero or less
	 * means no move is made.
	 */
	private Integer newAssetSite =0;
	private InfoService infoService = new InfoService();
	private Utils utils;
	private TextView txtConnection;
	private TextView txtDownload;
	private RelativeLayout dlLayout;
	/**
	 * Reset to zero before each user-triggered getData and incremented once after each fetch.
	 */
	private Integer attempt = 0;
	/**
	 * Used as the title of every message box and inside the move messages; onCreate replaces the
	 * default with settings string 2.
	 */
	private String assetsString = "Assets" ;

	/**
	 * Holds the position the user tapped in the types array, not a type ID; getTypeByDesc turns
	 * that entry into the ID sent to the details screen.
	 */
	private Integer assetType =  new Integer(0);
	private Integer siteID =0;
	private Integer typeID = 0;
	/**
	 * Site chosen for a new asset in the SearchDialog chain, carried from the site step (type 1)
	 * to the type step (type 3).
	 */
	private Integer siteIDNew = 0;
	/**
	 * Taken from the "myList" extra. 99 switches loading and searching to getMyAssetsWithFilter,
	 * and any value above zero inflates asset_list_topmenu instead of the add-item menu.
	 */
	private Integer myList= 0 ;
	private Integer groupID = 0;
	private SettingService  settingService = new SettingService();

	/**
	 * The list that the bound adapter and the item click handler read. getData points this field
	 * at a new list, while search refills the existing object in place. The UI thread and
	 * background threads both read and write it.
	 */
	private List<Asset> assetsList = new  ArrayList<Asset>();
	private List<Asset> searchAssetList = new  ArrayList<Asset>();
	private AttachmentService attachmentService =  new AttachmentService();
	private Site site = new Site();
	/**
	 * Shared stop request for the attachment scan; the scan loop tests it before each asset and
	 * before each flag write.
	 */
	private Boolean stopAttachmentCheck = false;
	/**
	 * Tells the load and search paths whether a scan thread needs stopping before the list is
	 * replaced.
	 */
	private Boolean attachmentThreadIsRunning = false;
	private Thread attachmentThread;
	private ProgressDialog progressDialog = null;
	/**
	 * Last result of checkConnection, written on the UI thread. The banner is hidden when it is
	 * empty, and getAttachmentIcons chooses its branch by the same isEmpty test.
	 */
	private String pCon = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#0f61a1")));
		
		setContentView(R.layout.assets_list);
		utils = new Utils(this);


		txtConnection = (TextView) findViewById(R.id.txtConnection);
		lvAssetsList = (ListView) findViewById(R.id.listAssetsOnAssetsList);
		txtRecNotFoun = (TextView) findViewById(R.id.txtRecnotFoundOnAsset);
		edtSearch = (EditText) findViewById(R.id.edtSearchOnAssetList);
		searchBtn = (ImageButton) findViewById(R.id.imageView1);
		dlLayout = (RelativeLayout) findViewById(R.id.assetsListDL);
		txtDownload = (TextView) findViewById(R.id.txtDownload);
		searchBtn.setOnClickListener(this);


		// Keeps the soft keyboard closed on entry even though the search field is on screen.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		assetsString =settingService.getReplaceString(2,true);

		// This is null when the caller sent no "siteobj"; the item click handler then falls back
		// to siteID or to the asset's own site.
		site = (Site) getIntent().getSerializableExtra("siteobj");
		
		myList = getIntent().getIntExtra("myList", 0);
		typeID = getIntent().getIntExtra("TypeID",0);
		siteID = getIntent().getIntExtra("siteID",0);
		groupID = getIntent().getIntExtra("groupID",0);
		attempt = 0;
		// The first load uses empty search text, so all assets matching the extras' filters are
		// listed.
		getData(false, 0);


	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Inflate the menu; this adds items to the action bar if it is present.
	    MenuInflater inflater = getMenuInflater();
	    
	    // Any positive myList value selects the top menu that has the move action; the other menu
	    // carries the add action.
	    if(myList>0){
	    	inflater.inflate(R.menu.asset_list_topmenu, menu);
	    }else{
	    	inflater.inflate(R.menu.add_new_item_ticketitem, menu);
	    }
	    
	    return super.onCreateOptionsMenu(menu);
	}

	public void getData(final Boolean reload, final Integer startAttempt)
	{
		Thread con = new Thread(new Runnable()
		{
			public void run()
			{
				// The connection check runs off the UI thread, and only its result is posted back
				// to change the banner.
				final String con = settingService.checkConnection();
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						pCon = con;

						if(con.isEmpty()) {
							txtConnection.setVisibility(View.GONE);
						}else{
							txtConnection.setVisibility(View.VISIBLE);
						}

					}});}});
		con.start();

		// The fetch thread does not wait for the connection thread, so the visibility it later
		// reads is whatever the connection thread has set by then.
		Thread thread = new Thread(new Runnable()
		{ public void run(){


			showLoading();

			try {

				// Waits for the previous scan to stop before the list is replaced, so the old scan
				// stops writing flags into assets that are about to be dropped from view.
				if(attachmentThread != null && attachmentThreadIsRunning){
					stopAttachmentCheck = true;
					attachmentThread.join();
				}
				// Cleared after the join so that the scan started below for the new list is not
				// stopped at once.
				stopAttachmentCheck = false;

				// This empties, on the UI thread, the list object the current adapter and click
				// handler hold, while the field is pointed at the new result.
				final List<Asset> previousList = assetsList;
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						previousList.clear();
						notifyDataSetChangedUserList(lvAssetsList);
					}
				});

				// Both services are refreshed before the query, so the fetch below works on
				// updated data.
				assetService.update();

				infoService.update();

				// For 99 the user's own assets are fetched with an empty filter. Otherwise each
				// branch makes the same server call with the current text, typeID, groupID and
				// siteID, and any filter not in use is passed as zero.
				if(myList == 99){
					assetsList  = assetService.getMyAssetsWithFilter("");
				}else{

					if(siteID>0){
						assetsList  = assetService.getAssetsFromServer(edtSearch.getText().toString(),typeID,groupID,siteID);
					}else if(groupID>0){
						assetsList  = assetService.getAssetsFromServer(edtSearch.getText().toString(),typeID,groupID,siteID);
					}else	if(typeID>0){
						assetsList  = assetService.getAssetsFromServer(edtSearch.getText().toString(),typeID,groupID,siteID);
					}else{
						assetsList  = assetService.getAssetsFromServer(edtSearch.getText().toString(),typeID,groupID,siteID);
					}
				}

				attempt++;

				// drop assets that appear more than once with the same did
				Boolean fnd = false;
				// For each x, the inner loop removes the first other entry with the same did and
				// steps x back so that position is checked again. Example with dids [5,7,5]: x=0
				// matches y=2, which leaves [5,7], and x goes back to 0. After that, neither
				// position finds a match.
				for(int x = 0; x<assetsList.size();x++) {
					Boolean fnd2 = false;
					for(int y = 0; !fnd2 && y<assetsList.size();y++){
						if((x!=y)&&(assetsList.get(x).getDid() ==assetsList.get(y).getDid())){
							assetsList.remove(y);
							x--;
							fnd2 = true;
						}
					}

				}

				// The scan starts before the new adapter is bound; its redraws go through
				// notifyDataSetChangedUserList, which only prints a trace when no adapter is set.
				if(txtConnection.getVisibility() == View.VISIBLE) {
				getAttachmentIcons(true);
					}else {
				getAttachmentIcons(false);
					}

				hideLoading();

				runOnUiThread(new Runnable()
				{
					public void run()
					{

						// A new adapter over the new list replaces the one that was cleared above.
						lvAssetsList.setAdapter(new AdapterForAssets(AssetsList.this, R.layout.assets_listitem, assetsList));
						lvAssetsList.setSelector(R.drawable.item_selector);
						// The handler reads the assetsList field when the tap happens, so it uses
						// whatever list the field holds at that moment.
						lvAssetsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(AdapterView<?> parent, View view, int position,
															long id) {

										Intent intent = new Intent(AssetsList.this, NavDrawerAssetsDetails.class);

										intent.putExtra("assetobj",assetsList.get(position));
										// Site extras are chosen in this order: the passed Site
										// object's number and name, then the filter siteID, then
										// the tapped asset's own site.
										if(site != null){
											intent.putExtra("sitename",site.getSdesc());
											intent.putExtra("siteid",site.getSsitenum());
										}else if(siteID>0){
											intent.putExtra("siteid",siteID);
										}else{
											intent.putExtra("siteid",assetsList.get(position).getDsite());
										}


										intent.putExtra("inList", assetsList.get(position).getinList());
										intent.putExtra("type","asset");
										intent.putExtra("existing",1);
										intent.putExtra("did", assetsList.get(position).getDid());
										// Request 54 is not 444, so a RESULT_OK from the details
										// screen leads onActivityResult to reload the list.
										startActivityForResult(intent, 54);

									}
								});



					}
				});

			}catch(Exception e){
				// A failed fetch shows the exception message, and close=false leaves the screen
				// open.
				hideLoading();
				messageBox(e.getMessage(), false);
			}



		}
		});


		// This handler catches any throwable that escapes run, meaning one that is not an
		// Exception, and reports it the same way.
		thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
		{
			public void uncaughtException(Thread t, Throwable e)
			{
				System.out.println( "Uncaught exception: " + e );
				hideLoading();
				messageBox(e.getMessage(), false);
			}
		});

		thread.start();
	}

	/**
	 * Stores the new scan thread in attachmentThread so later loads and searches can stop it and
	 * join it. Callers stop the previous scan first because the two flags are shared.
	 */
	private  void getAttachmentIcons(final Boolean online) {


		attachmentThread = new Thread(new Runnable(){
			@Override
			public void run() {

				try{
					Integer runCount = 0;
					
					attachmentThreadIsRunning = true;
					if(stopAttachmentCheck){

					}
					
					// The condition re-reads the list size and the stop flag on every pass, so a
					// stop request ends the scan after the current asset.
					for ( runCount = 0;runCount<assetsList.size() && !stopAttachmentCheck;runCount++) {

						Boolean haveAtImg = false;
						Integer hasAttachImgVal = 0;

						// In this branch the combined lookup is tried first. When its value does
						// not cover attachments, doAttachmentsExist is asked with 4, and when it
						// does not cover images, doAttachmentsExist is asked with 10. Example: a
						// value of 2 sets the image flag directly and makes only the code 4
						// lookup.
						if(pCon.isEmpty()) {

							// 1 = attachments, 2 = images, 3 = both
							if(assetsList.size()>runCount){
								hasAttachImgVal = attachmentService.hasAttachmentsOrImages(assetsList.get(runCount).getDid());
								if ((hasAttachImgVal == 1) || (hasAttachImgVal == 3)) {
                                        // Each write re-checks the size and the stop flag just
                                        // before it touches the element.
                                        if(assetsList.size()>runCount &&  !stopAttachmentCheck ){
                                            assetsList.get(runCount).setAttachmentCount(1);
                                            haveAtImg = true;
                                        }
								} else {
									if (attachmentService.doAttachmentsExist(4, assetsList.get(runCount).getDid())
                                            && assetsList.size()>runCount &&  !stopAttachmentCheck ) {
                                            assetsList.get(runCount).setAttachmentCount(1);
                                            haveAtImg = true;
									}
								}
							}

							if(assetsList.size()>runCount) {
								if ((hasAttachImgVal == 2) || (hasAttachImgVal == 3)) {
                                        if(assetsList.size()>runCount &&  !stopAttachmentCheck ) {
                                            assetsList.get(runCount).setImageCount(1);
                                            haveAtImg = true;
                                        }
								} else {
									if (attachmentService.doAttachmentsExist(10, assetsList.get(runCount).getDid())
											&& assetsList.size()>runCount &&  !stopAttachmentCheck) {
										assetsList.get(runCount).setImageCount(1);
										haveAtImg = true;
									}
								}
							}
						}else {

							if(assetsList.size()>runCount) {
								Integer offlineVal = attachmentService.hasAttachmentsOrImages(assetsList.get(runCount).getDid());

								if (offlineVal == 1) {
									if(assetsList.size()>runCount &&  !stopAttachmentCheck){
										assetsList.get(runCount).setAttachmentCount(1);
										haveAtImg = true;
									}

								} else if (offlineVal == 2) {
									if(assetsList.size()>runCount &&  !stopAttachmentCheck){
										assetsList.get(runCount).setImageCount(1);
										haveAtImg = true;
									}

								} else if (offlineVal == 3) {
									assetsList.get(runCount).setAttachmentCount(1);
									assetsList.get(runCount).setImageCount(1);
									haveAtImg = true;
								}

							}
						}

						// A redraw is posted only when this asset gained a flag, so assets with
						// nothing attached add no work to the UI thread.
						if(assetsList.size()>runCount && assetsList.size()>0 && !stopAttachmentCheck && haveAtImg) {
							runOnUiThread(new Runnable()
							{
								public void run()
								{
									notifyDataSetChangedUserList(lvAssetsList);
								}
							});

						}

						haveAtImg = false;

					}

					// Both flags are reset when the scan ends, so the next join check and the next
					// scan start from a clear state.
					if(stopAttachmentCheck){
						stopAttachmentCheck = false;
					}

					attachmentThreadIsRunning = false;


				}catch(Exception e){
					// A failure only logs and resets the flags; flags already set on assets stay
					// set.
					e.printStackTrace();
					stopAttachmentCheck = false;
					attachmentThreadIsRunning = false;
				}
			}});

		attachmentThread.start();




	}

	/**
	 * A count of 0 shows the text without numbers, a positive count shows "count/max", and a
	 * negative count hides the panel. Example: count 3 and max 10 show "Checking for Attachments
	 * 3/10".
	 */
	public void  updateDownloads(final Integer count, final Integer max){

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if(count == 0) {
					txtDownload.setText("Checking for Attachments");
					dlLayout.setVisibility(View.VISIBLE);
				}else if(count>-1){
					txtDownload.setText("Checking for Attachments " + String.valueOf(count) + "/" + String.valueOf(max));
					dlLayout.setVisibility(View.VISIBLE);
				}else{
					dlLayout.setVisibility(View.GONE);
				}
			}
		});

	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {
	        case R.id.action_new_item_ticketitem:

			    // The add flow opens only when getAssLevel(-1) returns 1; any other level ignores
			    // the tap.
			    if(settingService.getAssLevel(-1)==1){
				  addAsset();
			    }
	            break;
            case android.R.id.home:
               this.finish();
               break;

	        // Shows all sites by area description and converts the tapped index to a site number.
	        // If assets have move-update fields, UpdateAssetsInfo opens with request 444 and
	        // onActivityResult finishes the move; otherwise the move runs on a background thread.
	        case R.id.action_move:
	        	

				 ContextThemeWrapper ctw3 = new ContextThemeWrapper(this, R.style.AlertDialogTheme);
				 AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctw3);



				 alertDialogBuilder.setTitle("Choose Site");
				 

					 alertDialogBuilder.setItems(siteService.getAllSitesAreaDesc(), new DialogInterface.OnClickListener()
					 {

						 public void onClick(DialogInterface dialog, int which)
						 {

							 dialog.dismiss();

							 newAssetSite = siteService.getSiteFromAreaSiteDesc(which);
							 if(newAssetSite>0){
								 
								 if(assetService.doMyAssetsHaveMoveUpdateFields()){
									 Intent intent = new Intent(AssetsList.this, UpdateAssetsInfo.class);
									 intent.putExtra("did",0);
									 intent.putExtra("mylist",true);
									 startActivityForResult(intent, 444);
								 }else{
									 Runnable  thread = new Runnable()
									 { public void run(){
									 utils.showLoading();
									 	// A result of 1 means moved on the server, 0 means moved
									 	// locally, and any other value means nothing was moved.
									 	// Each message closes the screen when OK is tapped.
									 	Integer result = assetService.moveAllAssets(assetsList, newAssetSite);
									 	infoService.update();
									 	utils.hideLoading();
									 	if(result == 1){
									 		messageBox(assetsString+" moved on server",true);
										 }else if(result == 0){
											 messageBox(assetsString+" moved locally",true);
										 }else{
											 messageBox("No "+assetsString+" to move",true);
										 }
									 }};
									 new Thread(thread).start(); 
								 }
							
							 }
						 }
					 });


				 alertDialogBuilder.show();
				 
	        	
	        // action_move has no break of its own and falls through to default, which only breaks.
	        default:
	            break;
	    }
	    
	    return super.onOptionsItemSelected(item);
	}

	/**
	 * Posts an empty runnable, so resuming changes no list or flag state.
	 */
	public void onResume()
	{ super.onResume();

		try {
			runOnUiThread(new Runnable()
			{
				public void run()
				{

				}});
		} catch (Exception e) {
			e.printStackTrace();
		}}

	/**
	 * Before the first bind getAdapter returns null, so the cast call throws and the catch only
	 * prints the trace. This lets scan and search paths call it at any time.
	 */
	public void notifyDataSetChangedUserList(final ListView listOfAssets){

		try {

			((AdapterForAssets)listOfAssets.getAdapter()).notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * With close set to true, tapping OK also finishes this activity, which happens after every
	 * move message.
	 */
	public void messageBox(final String massage, final Boolean close){
		runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder ab=new AlertDialog.Builder(AssetsList.this);
				ab.setTitle(assetsString);
				ab.setMessage(massage);
				ab.setPositiveButton("OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						if(close)
							AssetsList.this.finish();
					}
				});

				ab.show();
			}
		});

	}

	/**
	 * Reloads assetsList by site in the background, then binds a new adapter, posts a redraw and
	 * hides the loading dialog on the UI thread.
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
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			System.out.println("onPostExecute");
			
			int size =assetsList.size();

			
			lvAssetsList.setAdapter(new AdapterForAssets(AssetsList.this, R.layout.assets_listitem, assetsList));
			searchMethodFronList(edtSearch.getText().toString());
			hideLoading();
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			assetsList.clear();
			// With siteID above -1, the number comes from the site object, so this path needs a
			// non-null site.
			if(siteID>-1){

				assetsList  = assetService.getAllAssetsBySite(site.getSsitenum());
			}else{
				assetsList  =assetService.getAllAssetsBySite(siteID);
			}

			
			return null;
		}
	}

	
	/**
	 * Posts a redraw of the current adapter on the UI thread; the list contents are not changed
	 * here.
	 */
	@SuppressLint("DefaultLocale") 
	private void searchMethodFronList(String value)
	{ 
		runOnUiThread(new Runnable() 
		{ 
			public void run() 
			{ 
				notifyDataSetChangedUserList(lvAssetsList);
			} 
		}); 
	}

	/**
	 * Replaces searchAssetList with the same Asset references, in the same order, as assetsList.
	 */
	public void dataTransfer(){

		searchAssetList.clear();

		for(int j =0; j<assetsList.size(); j++){
			searchAssetList.add(assetsList.get(j));
		}

	}

	/**
	 * Receives each step of the SearchDialog add chain. Type 1 is a site pick, which stores
	 * siteIDNew and opens the type step. Type 2 is a site pick while typeID is known, which opens
	 * a new asset of typeID. Type 3 is a type pick, which maps the position to a type ID and opens
	 * a new asset at siteIDNew. Request 1 with RESULT_OK reloads the list.
	 */
	@Override
	public void onFinishEditDialog(int index, int type, String text) {
		if(type ==1){
			siteIDNew = siteService.getSiteFromAreaSiteDesc(index);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			FragmentManager fm = getFragmentManager(); 
			SearchDialog alertDialog = new SearchDialog(); 
			alertDialog.fullList=assetService.getAllAssetTypes();
			alertDialog.type=3;
			alertDialog.show(fm, "Search");
		}else if(type ==2){
			siteIDNew = siteService.getSiteFromAreaSiteDesc(index);
			Intent intent = new Intent(this, NavDrawerAssetsDetails.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.putExtra("existing",0);
			intent.putExtra("inList",0);
			intent.putExtra("siteid", siteIDNew);
			intent.putExtra("type","asset");
			intent.putExtra("assetType", typeID);
			startActivityForResult(intent, 1);
		}else if(type ==3){
			int typeNum = assetService.getAssetTypeIDFromPos(index);
		  	Intent intent = new Intent(this, NavDrawerAssetsDetails.class);
		  	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		  	intent.putExtra("existing",0);
		  	intent.putExtra("inList",0);
		  	intent.putExtra("siteid", siteIDNew);
		  	intent.putExtra("type","asset");
			intent.putExtra("assetType", typeNum);
		  	startActivityForResult(intent, 1);
		}
	}
	
	/**
	 * Chooses where the add chain starts. With no type and no site it begins at the type-1 site
	 * step, with a type it begins at the type-2 site step, and with only a site it begins at the
	 * type-3 type step with siteIDNew preset. When both typeID and siteID are set, the typeID
	 * branch wins.
	 */
	private void addAsset(){
		if(typeID <1 && siteID <1){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			FragmentManager fm = getFragmentManager(); 
			SearchDialog alertDialog = new SearchDialog(); 
			alertDialog.fullList=siteService.getAllSitesAreaDesc();
			alertDialog.type=1;
			alertDialog.show(fm, "Search");
			
		}else if(typeID>0){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			FragmentManager fm = getFragmentManager(); 
			SearchDialog alertDialog = new SearchDialog(); 
			alertDialog.fullList=siteService.getAllSitesAreaDesc();
			alertDialog.type=2;
			alertDialog.show(fm, "Search");
		}else if(siteID>0){
			siteIDNew = siteID;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			FragmentManager fm = getFragmentManager(); 
			SearchDialog alertDialog = new SearchDialog(); 
			alertDialog.fullList=assetService.getAllAssetTypes();
			alertDialog.type=3;
			alertDialog.show(fm, "Search");
		}
	}

	 @Override
	 public void onClick(View v) {
		
		// Non-empty text runs a filtered search; empty text falls through to a full reload through
		// getData.
		if(v==searchBtn){
			if(!edtSearch.getText().toString().isEmpty()){
				showLoading();
				if(attachmentThread != null && attachmentThreadIsRunning){
					stopAttachmentCheck = true;
				}
				Thread thread = new Thread(){
					
					@Override
					public void run() {
						// Joins whether or not the scan is still running, since join returns at
						// once on a thread that has ended; an interrupt is ignored and the search
						// goes on.
						if(attachmentThread != null){
							try {
								attachmentThread.join();
							} catch (InterruptedException e) {
							}
						}
						stopAttachmentCheck = false;
						final List<Asset> assList;
						if(myList == 99){
							assList = assetService.getMyAssetsWithFilter(edtSearch.getText().toString());
						}else{
							assList = assetService.getAssetsFromServer(edtSearch.getText().toString(),typeID,groupID,siteID);
						}

						runOnUiThread(new Runnable() {
							public void run() {
								// The list is refilled in place rather than replaced, because the
								// bound adapter and click handler hold this same list object.
								assetsList.clear();
								for(int x=0;x<assList.size();x++){
									assetsList.add(assList.get(x));
								}

								notifyDataSetChangedUserList(lvAssetsList);

								if(txtConnection.getVisibility() == View.VISIBLE) {
									getAttachmentIcons(true);
								}else {
									getAttachmentIcons(false);
								}
							}
						});

						hideLoading();

					}
				};
				thread.start();
			}else {
				attempt = 0;
				getData(false, 0);

			}
			
		}
	
		if(v==btnBack){
			finish();
		}
		if(v == btnAdd){

			// Locks the screen to its current orientation before the dialogs open; any orientation
			// other than landscape or portrait locks to reverse landscape.
			if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){

				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

			}else if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){

				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}else{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			}

			// The type dialog comes first; b2 is built beforehand so a type tap can show the site
			// dialog. The stored position is converted to a type ID only when the site is picked.
			if(typeID <1 && siteID <1){

			ContextThemeWrapper ctw3 = new ContextThemeWrapper( this, R.style.AlertDialogTheme );
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			
			
			
			alertDialogBuilder.setTitle("Choose Asset Type");
			
			final String[] types = assetService.getAllAssetTypes();
			
			ContextThemeWrapper ctw2 = new ContextThemeWrapper( this, R.style.AlertDialogTheme );
			final AlertDialog.Builder b2 = new AlertDialog.Builder(ctw2);
			b2.setTitle("Choose Site");
				
			b2.setItems(siteService.getAllSitesAreaDesc(), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
					
					siteIDNew = siteService.getSiteFromAreaSiteDesc(which);
					
                	Intent intent = new Intent(AssetsList.this, NavDrawerAssetsDetails.class);
                	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                	intent.putExtra("existing",0);
                	intent.putExtra("inList",0);
                	intent.putExtra("siteid", siteIDNew);
                	intent.putExtra("type","asset");
					intent.putExtra("assetType", assetService.getTypeByDesc(types[assetType]));
                	startActivityForResult(intent, 1);
					
				}});	
		
			// picking a type opens the site chooser
			alertDialogBuilder.setItems(types, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
					
					assetType = which;
					b2.show();
					
				}});	
			

			alertDialogBuilder.show();
			}else if(typeID>0){

				ContextThemeWrapper ctw3 = new ContextThemeWrapper( this, R.style.AlertDialogTheme );
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctw3);

				alertDialogBuilder.setTitle("Choose Site");

				alertDialogBuilder.setItems(siteService.getAllSitesAreaDesc(), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();

						// This path writes the siteID field itself rather than siteIDNew, so later
						// loads on this screen filter by the site picked here.
						siteID = siteService.getSiteFromAreaSiteDesc(which);

						Intent intent = new Intent(AssetsList.this, NavDrawerAssetsDetails.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						intent.putExtra("existing",0);
						intent.putExtra("inList",0);
						intent.putExtra("siteid", siteID);
						intent.putExtra("type","asset");
						intent.putExtra("assetType", typeID);
						startActivityForResult(intent, 1);

					}});

				alertDialogBuilder.show();

			}else{
				ContextThemeWrapper ctw3 = new ContextThemeWrapper(this, R.style.AlertDialogTheme);
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

				alertDialogBuilder.setTitle("Choose Asset Type");

				final String[] types = assetService.getAllAssetTypes();

				alertDialogBuilder.setItems(types, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();

						assetType = which;

						Intent intent = new Intent(AssetsList.this, NavDrawerAssetsDetails.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						intent.putExtra("existing",0);
						intent.putExtra("inList",0);
						intent.putExtra("siteid", siteID);
						intent.putExtra("type","asset");
						intent.putExtra("assetType", assetService.getTypeByDesc(types[assetType]));
						startActivityForResult(intent, 1);

					}});

				alertDialogBuilder.show();
			}
				
		}
		
	}

	public void onActivityResult(final int requestCode, int resultCode, Intent data) {
		
		// For 444, the move runs only on RESULT_OK with a picked site. For any other request code,
		// RESULT_OK triggers a full reload, and other results do nothing.
		if(requestCode ==444){
			if(resultCode == RESULT_OK){
				if(newAssetSite>0){
					Thread thread = new Thread(new Runnable(){
					public void run(){
						utils.showLoading();
							
							Integer result = assetService.moveAllAssets(assetsList, newAssetSite);
							infoService.update();
							utils.hideLoading();
							if(result == 1){
								messageBox(assetsString + " moved on server",true);
							}else if(result == 0){
								messageBox(assetsString + " moved locally",true);
							}else{
								messageBox("No "+assetsString+" to move",true);
							}
						}});thread.start();
				
					
				}
			}
		}else {
			if (resultCode == RESULT_OK) {
				attempt = 0;
				getData(true, 0);
			}
		}
	}

	/**
	 * Each call creates a new dialog and stores it in the field; hideLoading cancels only the
	 * dialog the field holds when it runs.
	 */
	public void showLoading(){
		runOnUiThread(new Runnable() {
			public void run() {

				progressDialog = new ProgressDialog(AssetsList.this, R.style.NewDialog);
				progressDialog.setMessage("Loading...");
				progressDialog.setIndeterminate(true);
				progressDialog.setCancelable(true);
				progressDialog.show();
				progressDialog.setCancelable(false);
				if(!progressDialog.isShowing())
					progressDialog.show();
			}
		});
	}
	/**
	 * Expects showLoading to have run first, since the field starts as null; any error from cancel
	 * is ignored.
	 */
	public void hideLoading(){
		runOnUiThread(new Runnable() {
			public void run() {
				if(progressDialog.isShowing()){
					try {
						progressDialog.cancel();
					} catch (Exception e) {
					}}
			}
		});
	}

}
