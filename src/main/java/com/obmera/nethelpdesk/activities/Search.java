/*
 * Searches help-desk records of several kinds and opens the chosen record's screen. A spinner
 * picks the kind; its listener rebuilds list from SearchService and starts LoadListRequest, which
 * copies list into searchList, binds an AdapterForSearch to searchList and applies the current
 * filter text. Each text change filters list into searchList with a case-insensitive substring
 * match on fields search1 to search20. A row tap loads the full record by the hit's type and ids
 * and starts the matching screen with request code 1. A successful return reloads list for the
 * current spinner position and reapplies the filter.
 */
package com.obmera.nethelpdesk.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.obmera.nethelpdesk.R;
import com.obmera.nethelpdesk.adapters.AdapterForMyTickets;
import com.obmera.nethelpdesk.adapters.AdapterForSearch;
import com.obmera.nethelpdesk.model.Asset;
import com.obmera.nethelpdesk.model.SearchObj;
import com.obmera.nethelpdesk.model.Site;
import com.obmera.nethelpdesk.model.TechnicianTimeUse;
import com.obmera.nethelpdesk.model.User;
import com.obmera.nethelpdesk.services.AssetService;
import com.obmera.nethelpdesk.services.ClientService;
import com.obmera.nethelpdesk.services.ExpenseService;
import com.obmera.nethelpdesk.services.FaultticketService;
import com.obmera.nethelpdesk.services.JourneyService;
import com.obmera.nethelpdesk.services.SearchService;
import com.obmera.nethelpdesk.services.SiteService;
import com.obmera.nethelpdesk.services.TechnicianTimeUseService;
import com.obmera.nethelpdesk.services.TimeUseService;
import com.obmera.nethelpdesk.services.UserService;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class Search extends Activity implements View.OnClickListener {

	private Button btnBack;
	private Button btnHome;
	private Button btnNew;


	private Spinner spnrSearchType;
	private TextView txtHeader;
	private TextView txtRecNotFound;
	private EditText edtSearch;
	/**
	 * Holds the type of the last tapped row; the click handler's switch reads it to choose the
	 * target screen.
	 */
	private Integer typeGO = new Integer(0);
	
 private SearchService searchService = new SearchService();
 private User userObj = new User();
 private Site siteObj = new Site();
 private Asset assetObj = new Asset();
 private ClientService client = new ClientService();
 private SiteService site = new SiteService();
 private UserService user = new UserService();
 private TimeUseService time =  new TimeUseService();
 private FaultticketService faultTicket = new FaultticketService();
 private ExpenseService expense = new ExpenseService();
 private JourneyService journey = new JourneyService();
 private AssetService asset =  new AssetService();
	
/**
 * The spinner shows these ten labels, but each handler branches on the selected position, not on
 * the text.
 */
private String arraySearchType[] = new  String[10];

/**
 * list holds every loaded record of the chosen kind, and searchList holds the filtered subset the
 * adapter shows. list must therefore be filled before searchMethodFromList runs.
 */
private List<SearchObj> list = new ArrayList<SearchObj>();
private List<SearchObj> searchList = new ArrayList<SearchObj>();


 private ProgressDialog progressDialog = null;
 
 private ListView lvList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);

		spnrSearchType = (Spinner) findViewById(R.id.spnrSearchType);
		edtSearch = (EditText) findViewById(R.id.edtSearchOnList);
		lvList = (ListView) findViewById(R.id.listMySearch);

		btnBack = (Button) findViewById(R.id.btnBackOnSearch);
		btnHome = (Button) findViewById(R.id.btnHomeOnSearch);
		btnBack.setOnClickListener(this);
		btnHome.setOnClickListener(this);
		
		arraySearchType[0] = "All";
		arraySearchType[1] = "Tickets";
		arraySearchType[2] = "Clients";
		arraySearchType[3] = "Sites";
		arraySearchType[4] = "Users";
		arraySearchType[5] = "Clients/Sites/Users";
		arraySearchType[6] = "Assets";
		arraySearchType[7] = "Expenses";
		arraySearchType[8] = "Journeys";
		arraySearchType[9] = "Time Usages";

		// The adapter uses custom layouts for the closed spinner and for its drop-down rows.
		fillSpinner(spnrSearchType, arraySearchType);
		spnrSearchType.setOnItemSelectedListener(new MyOnItemSelectedListener());
		
		{
			// Position 0 is All; records are loaded only in the listener when a selection is
			// reported.
			spnrSearchType.setSelection(0);
			
		}
		
		
		edtSearch.addTextChangedListener(new TextWatcher() {
			 
			@Override
			public void afterTextChanged(Editable text) {
				// The text is lower-cased here and each field is lower-cased during the match, so
				// case does not matter. For example, "Pump" matches a record whose search3 is
				// "PUMP room".
				searchMethodFromList(text.toString().toLowerCase());
				lvList.invalidateViews();
			}
 
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
 
			}
 
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
 
			}
		});
		
		 // Keeps the soft keyboard hidden on entry so that the results list stays visible.
		 this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		 lvList.setSelector(R.drawable.item_selector);
		 lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// the search result type decides which detail screen is opened
					typeGO = searchList.get(position).getType();
					// The Intent starts empty; each case adds its extras and sets the target
					// class.
					Intent extras = new Intent();
					switch (typeGO) {
					
						case 1:
							extras.putExtra("temp","detail");
							// For a client hit, the hit's id is passed to getClientByAarea, and
							// the client goes to CustomersDetail.
							extras.putExtra("clientobj",client.getClientByAarea(searchList.get(position).getId()));
							extras.setClass(Search.this, CustomersDetail.class);
							break;
							
						case 2:
							extras.putExtra("temp","Detail");
							
							// The site is loaded first because its area field is the client's area
							// number used on the next line.
							siteObj = site.getSite(searchList.get(position).getId(), 0);
							extras.putExtra("siteobj", siteObj);
							extras.putExtra("clientObj", client.getClientByAarea(siteObj.getSarea()));
							extras.setClass(Search.this, SiteDetail.class);
							break;
							
						case 3:
							extras.putExtra("temp","Detail");
							// A user hit chains three lookups in order: first the user by search1
							// and id, then the site from its usite, then the client from the
							// site's sarea.
							userObj =  user.getUserObj(searchList.get(position).getSearch1(), searchList.get(position).getId());
							extras.putExtra("userobj", userObj);
							
							siteObj =  site.getSite(userObj.getUsite(), 0);
							extras.putExtra("siteobj", siteObj);
							extras.putExtra("clientObj", client.getClientByAarea(siteObj.getSarea()));
							extras.setClass(Search.this, UserDetail.class);
							break;
							
						case 4:
							
							// The ticket is reloaded by id, so the detail screen gets the full
							// ticket rather than the search row.
							extras.putExtra("tickectobj", faultTicket.getTicketByID(searchList.get(position).getId()));
							extras.setClass(Search.this, TicketsDetailFragment.class);
							break;
							
						case 5:
							extras.putExtra("expenses", expense.getExpenseByID(searchList.get(position).getId()));
							extras.setClass(Search.this, AddNewExpense.class);
							break;
						case 6:
							extras.putExtra("journey", journey.getJourney(searchList.get(position).getId()));
							extras.setClass(Search.this, AddNewJourney.class);
							break;
							
						case 7:
							// An asset is found by id2 and id3, not by id. The asset's dsite then
							// gives the site, whose description and number are passed as separate
							// extras.
							assetObj = asset.getAssetByDSiteDDevnunm(searchList.get(position).getId2(), searchList.get(position).getId3() );
							extras.putExtra("assetobj", assetObj);
							siteObj = site.getSite(assetObj.getDsite(), 0);
							extras.putExtra("sitename", siteObj.getSdesc());
							extras.putExtra("siteid", siteObj.getSsitenum());
							extras.putExtra("type","asset");
							extras.putExtra("existing", 1);
							extras.setClass(Search.this, NavDrawerAssetsDetails.class);
							break;
							
						case 8:
							// a time-use hit is a techniciantimeuses row, read there as a TechnicianTimeUse
							for (TechnicianTimeUse t : new TechnicianTimeUseService().getTechnicianTimeUses())
								if (t.getId() == searchList.get(position).getId()) extras.putExtra("timeuse", t);
							extras.setClass(Search.this, AddNewTimeUse.class);
							break;
						}
					
					// Request code 1 lets onActivityResult rebuild the list when the opened screen
					// returns RESULT_OK.
					startActivityForResult(extras, 1);
					
				}
			});

	}


	@Override
	public void onClick(View view) 
	{
		if (view == btnBack)
		{
			finish();
		}
		else if (view == btnNew)
		{
			Intent extras = new Intent(this, NewTicket.class);
			
			startActivity(extras);
			
		}
		else if (view == btnHome)
		{
			Intent extras = new Intent(Search.this, Dashboard.class);
			// These flags bring an existing Dashboard forward instead of stacking another one on
			// top of this screen.
			extras.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(extras);
		}
	}

	public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener
	{

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
		{
			// Clearing empties the old list, but most branches then replace list with a list
			// returned by SearchService. With setting 0, All yields clients, sites, users,
			// tickets, assets, expenses, journeys and time uses in that order. With any other
			// setting, the first three are skipped and the rest are appended to the cleared list.
			list.clear();
			if(parent==spnrSearchType)
			{
				if (position == 0)
				{
					// A setting other than 0 leaves out clients, sites and users. Positions 2 to 5
					// then leave list empty.
					if(SplashScreen.prefs.getInt("setting", 0)==0)
					{
						// The list returned by getClients becomes list itself, and the later
						// addAll calls append to that object.
						list=  searchService.getClients();
						list.addAll(searchService.getSites());
						list.addAll(searchService.getUsers());
					}
					list.addAll(searchService.getTickets());
					list.addAll(searchService.getAssets());
					list.addAll(searchService.getExpenses());
					list.addAll(searchService.getJourneys());
					list.addAll(searchService.getTimeUse());
				}
				else if (position == 1)
				{
					list=  searchService.getTickets();
				}
				else if (position == 2)
				{
					if(SplashScreen.prefs.getInt("setting", 0)==0)
					{
						list=  searchService.getClients();
					}
				}
				else if (position == 3)
				{
					if(SplashScreen.prefs.getInt("setting", 0)==0)
					{
						list=  searchService.getSites();
					}
				}
				else if (position == 4)
				{
					if(SplashScreen.prefs.getInt("setting", 0)==0)
					{
						list=  searchService.getUsers();
					}
				}
				else if (position == 5)
				{
					if(SplashScreen.prefs.getInt("setting", 0)==0)
					{
						list=  searchService.getClients();
						list.addAll(searchService.getSites());
						list.addAll(searchService.getUsers());
					}
				}
				else if (position == 6)
				{	
					list=  searchService.getAssets();
				}
				else if (position == 7)
				{
					list=  searchService.getExpenses();
				}
				else if (position == 8)
				{
					list=  searchService.getJourneys();
				}
				else if (position == 9)
				{
					list=  searchService.getTimeUse();
				}
				
				// list is already rebuilt at this point. The task only shows the dialog and then
				// rebinds the adapter and reapplies the filter.
				new LoadListRequest().execute();
			}
		}

		@Override
		public void onNothingSelected(AdapterView parent)
		{

		}
	}

	public void fillSpinner(Spinner spnr, String[] array)
	{
		// The raw ArrayAdapter takes the labels array as it is, so the spinner position equals the
		// array index.
		ArrayAdapter adapter = new ArrayAdapter(this, R.layout.custom_spinner, array);
		adapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
		spnr.setAdapter(adapter);

	}

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) 
		{
			super.onActivityResult(requestCode, resultCode, data);
			if (resultCode == RESULT_OK)
			{
				if (requestCode == 1)
				{
					// Repeats the spinner listener's loading for the current position. It then
					// filters directly instead of starting LoadListRequest, so the existing
					// adapter over searchList is refreshed and the typed text still applies.
					list.clear();
					if(spnrSearchType.getSelectedItemPosition()==0)
					{
						if(SplashScreen.prefs.getInt("setting", 0)==0)
						{
							list=  searchService.getClients();
							list.addAll(searchService.getSites());
							list.addAll(searchService.getUsers());
						}
						list.addAll(searchService.getTickets());
						list.addAll(searchService.getAssets());
						list.addAll(searchService.getExpenses());
						list.addAll(searchService.getJourneys());
						list.addAll(searchService.getTimeUse());
					}
					else if(spnrSearchType.getSelectedItemPosition()==1)
					{
						list=  searchService.getTickets();
					}
					else if(spnrSearchType.getSelectedItemPosition()==2)
					{
						if(SplashScreen.prefs.getInt("setting", 0)==0)
						{
							list=  searchService.getClients();
						}
					}
					else if(spnrSearchType.getSelectedItemPosition()==3)
					{
						if(SplashScreen.prefs.getInt("setting", 0)==0)
						{
							list=  searchService.getSites();
						}
					}
					else if(spnrSearchType.getSelectedItemPosition()==4)
					{
						if(SplashScreen.prefs.getInt("setting", 0)==0)
						{
							list=  searchService.getUsers();
						}
					}
					else if(spnrSearchType.getSelectedItemPosition()==5)
					{
						if(SplashScreen.prefs.getInt("setting", 0)==0)
						{
							list=  searchService.getClients();
							list.addAll(searchService.getSites());
							list.addAll(searchService.getUsers());
						}
					}
					else if(spnrSearchType.getSelectedItemPosition()==6)
					{
						list=  searchService.getAssets();
					}
					else if(spnrSearchType.getSelectedItemPosition()==7)
					{
						list = searchService.getExpenses();
					}
					else if(spnrSearchType.getSelectedItemPosition()==8)
					{
						list= searchService.getJourneys();
					}
					else if(spnrSearchType.getSelectedItemPosition()==9)
					{
						list = searchService.getTimeUse();
					}
					searchMethodFromList(edtSearch.getText().toString().toLowerCase());
				}
			}
		}
	
		public void notifyDataSetChangedUserList(final ListView listview) {
			runOnUiThread(new Runnable() {
				public void run() {
					try {
						System.out.println("notifyDataSetChangedUserList is called==========");
						// The cast assumes the list's adapter is an AdapterForSearch. Any
						// exception, such as no adapter yet, is printed and ignored.
						AdapterForSearch adapterForSearch = (AdapterForSearch) listview.getAdapter();
						adapterForSearch.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

		}
	
		private void searchMethodFromList(String text) {
			 
			// Empty text shows everything: dataTransfer copies all of list into searchList.
			if (text.equals("")) {
				System.out.println("Epmpty String======================");
				dataTransfer();
			} else {
				// searchList is emptied first, so a text that matches nothing leaves the list
				// blank.
				searchList.clear();
				if (list.size() > 0) {
					for (int i = 0; i < list.size(); i++) {
						try {
								// StringUtils.defaultString turns a null field into empty text
								// instead of throwing. search1 is read directly, so a null there
								// throws, and the catch skips only that record.
								if (list.get(i).getSearch1().toLowerCase().contains(text) 
										|| StringUtils.defaultString(list.get(i).getSearch2()).toLowerCase().contains(text) 
										|| StringUtils.defaultString(list.get(i).getSearch3()).toLowerCase().contains(text)
										|| StringUtils.defaultString(list.get(i).getSearch4()).toLowerCase().contains(text)
										|| StringUtils.defaultString(list.get(i).getSearch5()).toLowerCase().contains(text)
										|| StringUtils.defaultString(list.get(i).getSearch6()).toLowerCase().contains(text)
										|| StringUtils.defaultString(list.get(i).getSearch7()).toLowerCase().contains(text)
										|| StringUtils.defaultString(list.get(i).getSearch8()).toLowerCase().contains(text)
										|| StringUtils.defaultString(list.get(i).getSearch9()).toLowerCase().contains(text)
										|| StringUtils.defaultString(list.get(i).getSearch10()).toLowerCase().contains(text)
										|| StringUtils.defaultString(list.get(i).getSearch11()).toLowerCase().contains(text)
										|| StringUtils.defaultString(list.get(i).getSearch12()).toLowerCase().contains(text)
										|| StringUtils.defaultString(list.get(i).getSearch13()).toLowerCase().contains(text)
										|| StringUtils.defaultString(list.get(i).getSearch14()).toLowerCase().contains(text)
										|| StringUtils.defaultString(list.get(i).getSearch15()).toLowerCase().contains(text)
										|| StringUtils.defaultString(list.get(i).getSearch16()).toLowerCase().contains(text)
										|| StringUtils.defaultString(list.get(i).getSearch17()).toLowerCase().contains(text)
										|| StringUtils.defaultString(list.get(i).getSearch18()).toLowerCase().contains(text)
										|| StringUtils.defaultString(list.get(i).getSearch19()).toLowerCase().contains(text)
										|| StringUtils.defaultString(list.get(i).getSearch20()).toLowerCase().contains(text)
									) {
									// Each record is added at most once, because the || chain
									// stops at the first field that matches.
									searchList.add(list.get(i));
								}
						} catch (Exception e) {
							System.out.println("Exception ="+e);
						}
					}
				}
			}
			// Both paths end by refreshing the adapter, which shows the current contents of
			// searchList.
			lvList.invalidateViews();
			notifyDataSetChangedUserList(lvList);
			
			int size = searchList.size();
			System.out.println("Text Change Lisner  text=="+ text);
		}
		
		/**
		 * Copies element by element, so searchList stays the same object that is handed to
		 * AdapterForSearch. Assigning list to searchList would leave the adapter holding the old
		 * object.
		 */
		public void dataTransfer() 
		{
			searchList.clear();
			for (int i = 0; i < list.size(); i++) 
			{
				searchList.add(list.get(i));
			}
		}
		
		/**
		 * doInBackground does no work, because the records are already in list. Only onPreExecute
		 * and onPostExecute act, and both run on the UI thread.
		 */
		private class LoadListRequest extends AsyncTask<Void, Integer, Void> {
			@Override
			protected Void doInBackground(Void... params) {
				
				return null;
			}

			@Override
			protected void onPreExecute() 
			{
				System.out.println("onPreExecute");
				showLoading();
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				super.onProgressUpdate(values);
				System.out.println("onProgressUpdate");

			}

			@Override
			protected void onPostExecute(Void result) 
			{
				super.onPostExecute(result);
				System.out.println("onPostExecute");

				lvList.invalidateViews();
				// searchList is filled before the new adapter is built from it.
				// searchMethodFromList then narrows it by any text already typed.
				dataTransfer();
				
				int size = list.size();
				lvList.setAdapter(new AdapterForSearch(Search.this,R.layout.search_listitem, searchList));
				searchMethodFromList(edtSearch.getText().toString().toLowerCase());
				hideLoading();

				try {
					hideLoading();
				} catch (Exception e) {
					System.out.println("Exception ="+e);
				}
			}
		}
		
		/**
		 * Fixing the current orientation stops a rotation from recreating the activity while the
		 * dialog is up. A configuration that is neither landscape nor portrait falls through to
		 * reverse landscape.
		 */
		public void showLoading() {

			// lock the current orientation while loading
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			else
			{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			}

			runOnUiThread(new Runnable() {
				public void run() {
					progressDialog = new ProgressDialog(Search.this, R.style.NewDialog);
					progressDialog.setMessage("Loading...");
					progressDialog.setIndeterminate(true);
					progressDialog.setCancelable(true);
					// The dialog is shown as cancelable and then made non-cancelable, so the back
					// key cannot dismiss it during loading.
					progressDialog.show();
					progressDialog.setCancelable(false);
					if (progressDialog.isShowing() == false) 
					{
						progressDialog.show();
					}
				}
			});

		}
		
		public void hideLoading() {
			// release the orientation lock taken in showLoading
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			runOnUiThread(new Runnable() {
				public void run() 
				{
					// The check runs on the UI thread, after showLoading's posted runnable has
					// created the dialog.
					if (progressDialog.isShowing() == true) 
					{
						try {
							
							progressDialog.cancel();
						} catch (Exception e) {

						}
					}
				}
			});
		}

}
