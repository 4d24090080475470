/*
 * Shows a list of fault tickets for one scope, chosen from the host activity's type string: the
 * user's own, unassigned, or those of a customer, site or user. onResume and each sort choice call
 * getData. getData runs a worker thread that syncs with the server on the first pass, then reads
 * tickets from the local services and attaches each ticket's site and client. It publishes the
 * result on the UI thread only if no newer load has started since. searchMethodFronList filters
 * ticketList into searchList, the list handed to the adapter, and notifyDataSetChangedUserList
 * redraws the list and closes the progress dialog after the next layout pass.
 */
package com.obmera.nethelpdesk.activities;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bugsnag.android.Bugsnag;
import com.bugsnag.android.Callback;
import com.bugsnag.android.Report;
import com.obmera.nethelpdesk.adapters.AdapterForMyTickets;
import com.obmera.nethelpdesk.adapters.CompleteListAdapter;
import com.obmera.nethelpdesk.model.Client;
import com.obmera.nethelpdesk.model.FaultTicket;
import com.obmera.nethelpdesk.model.Site;
import com.obmera.nethelpdesk.model.User;
import com.obmera.nethelpdesk.model.UserInfo;
import com.obmera.nethelpdesk.services.ActionServices;
import com.obmera.nethelpdesk.services.ClientService;
import com.obmera.nethelpdesk.services.FaultItemService;
import com.obmera.nethelpdesk.services.FaultticketService;
import com.obmera.nethelpdesk.services.SettingService;
import com.obmera.nethelpdesk.services.SiteService;
import com.obmera.nethelpdesk.util.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

public class MyTicketsListFragment extends Fragment implements View.OnClickListener {
	/**
	 * Assigned only when UserInfo has no user id, to restore the login from the "NetHelpDesk"
	 * preferences.
	 */
	public static SharedPreferences prefs;
	private Boolean gettingData = false;
	/**
	 * Each getData call increments this and keeps its own number. A finished load applies its
	 * results only if its number is still the latest, so a slow earlier load cannot overwrite a
	 * newer one.
	 */
	private int loadSeq = 0;
	private OnDataPass dataPasser;
	private EditText edtSearch;
	private Spinner spnrSearchType;
	private CompleteListAdapter mListAdapter;
	private List<String> mItems;
	private ListView lvTicketList;
	/**
	 * Full result of the last load that was applied. The UI-thread step of getData replaces it as
	 * a whole; LoadListRequest reassigns it from its background thread.
	 */
	private List<FaultTicket> ticketList = new ArrayList<FaultTicket>();
	/**
	 * Filtered subset on display. Every AdapterForMyTickets created here receives this list, so it
	 * is cleared and refilled in place and never reassigned.
	 */
	private List<FaultTicket> searchList = new ArrayList<FaultTicket>();
	private String[] searchOptions;
	/**
	 * Spinner position from 0 to 6, matching the indexes of searchOptions.
	 */
	private Integer searchID;
	/**
	 * When true, the next getData first updates the services and fetches tickets from the server.
	 * It is set in onCreateView and again when the local ticket count and the filtered list are
	 * both empty.
	 */
	private Boolean firstTime;
	/**
	 * One of "myticket", "unassignedticket", "customer", "site" or "user"; decides which tickets
	 * are fetched and loaded.
	 */
	private String fromActivity = "";
	private User user;
	private Site site;
	private Client client;
	/**
	 * Stays false until the first onResume, so search-text changes made before that do not filter.
	 */
	private Boolean resumed = false;
	private TextView txtRecNotFound;
	private FaultticketService faultticketService = new FaultticketService();
	private SiteService siteService = new SiteService();
	private ClientService clientService = new ClientService();
	private SettingService settingService = new SettingService();
	private ActionServices actionServices = new ActionServices();
	private FaultItemService faultItemService = new FaultItemService();
	/**
	 * Keeps showLoading from queuing a second dialog show. hideLoading and onActivityResult reset
	 * it.
	 */
	private Boolean showingLoading = false;
	private Boolean dontLoad = false;
	private String logVersion = "";
	private TextView txtTicketListDebug;
	/**
	 * Read from the host intent in the "user" scope and forwarded to the ticket details screen.
	 */
	private String timeTaken = null;
	private Button btnNew, btnBack, btnHome;
	private Utils utils;
	private TelephonyManager teleManager;
	/**
	 * Created on the first showLoading and reused after that.
	 */
	private ProgressDialog progressDialog = null;
	View inflatedView = null;
	
	/**
	 * Receives strings sent through passData.
	 */
	public interface OnDataPass {
		public void onDataPass(String data);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		inflatedView = inflater.inflate(R.layout.myticket_list_fragment,
				container, false);

		// The host must be a NavDrawer; any other activity makes this cast throw.
		final NavDrawer activity = (NavDrawer) getActivity();
		utils = new Utils(getActivity());
		Bugsnag.addToTab("User", "Name",
						UserInfo.getinstance().getUserName());
		Bugsnag.addToTab("User", "URL",
						UserInfo.getinstance().getServiceUrl());
		// The scope is taken from the activity's type string first, then from saved state, and
		// last defaults to "myticket". For example, an empty type string with a saved "site"
		// restores the site scope.
		fromActivity = activity.getMyTypeString();
		if (fromActivity.isEmpty() && savedInstanceState != null)
			fromActivity = savedInstanceState.getString("fromActivity");
		if(fromActivity.isEmpty())
			fromActivity = "myticket";

		firstTime = true;

		edtSearch = (EditText) inflatedView.findViewById(R.id.edtSearchOnTicketList);
		lvTicketList = (ListView) inflatedView.findViewById(R.id.listMyticketList);
		txtRecNotFound = (TextView) inflatedView.findViewById(R.id.txtRecnotFoundOnMyTicket);
		txtTicketListDebug = (TextView) inflatedView.findViewById(R.id.txtTicketListDebug);

		spnrSearchType = (Spinner) inflatedView.findViewById(R.id.spnrSearchType);

		// The order must match the cases in the spinner listener and in onResume. For example,
		// index 2 "Priority Descending" maps to " seriousness desc ".
		searchOptions = new String[7];
		searchOptions[0] = "ID Descending" ;
		searchOptions[1] = "ID Ascending" ;
        searchOptions[2] = "Priority Descending";
        searchOptions[3] ="Priority Ascending" ;
        searchOptions[4] ="Status (A-Z)";
        searchOptions[5] ="Request Type (A-Z)";
        searchOptions[6] ="Resolution Date";
		
		fillSpinner(spnrSearchType, searchOptions);

		// The adapter is bound to searchList before any data exists, so the list starts empty.
		lvTicketList.setAdapter(new AdapterForMyTickets(getActivity(),
				R.layout.myticket_listitem, searchList));
		
		showLoading();
		
		// The first spinner selection event must not trigger a reload
		dontLoad = true;

		// Debug header such as "Log:4.46.9 - 12 - <license> - myticket"; its view is hidden, and
		// searchMethodFronList rewrites the text only under an "EBM" license.
		logVersion = "Log:4.46.9 - "
				+ UserInfo.getinstance().getUserId() + " - "
				+  settingService.getLicense() + " - " + fromActivity;
		// A user id of 0 is treated as "no user loaded", so the id, name, password, escaped
		// password and service URL are read back from preferences. Missing keys give 0 or empty
		// strings.
		if(UserInfo.getinstance().getUserId() == 0){
			try{
				prefs = getActivity().getSharedPreferences("NetHelpDesk",
	        			Context.MODE_PRIVATE);
	        	
	        	UserInfo.getinstance().setUserId(prefs.getLong("userId", 0));
				UserInfo.getinstance().setUserName(
						prefs.getString("userName", new String()));
				UserInfo.getinstance().setUserPassword(
						prefs.getString("password", new String()));
				// The encoded password is the stored one XML-escaped. For example, "a&b" becomes
				// "a&amp;b".
				UserInfo.getinstance().setUserEncodedPassword(StringEscapeUtils
			            .escapeXml(prefs.getString("password", new String())));
				UserInfo.getinstance().setServiceUrl(
						prefs.getString("serviceUrl", new String()));
	        }  catch (Throwable error) {
	            // A failure is reported with context "getPrefs" and otherwise ignored, so the
	            // fragment goes on with whatever UserInfo already holds.
	            Bugsnag.notify(error, new Callback() {
	                @Override
	                public void beforeNotify(final Report report) {
	                    report.getError().setContext("getPrefs");
	                }
	            });
	        }
		}
		
		txtTicketListDebug.setText(logVersion);
		txtTicketListDebug.setVisibility(View.GONE);
		spnrSearchType
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {

						// Turns the spinner position into a sort clause for getData. The default
						// branch is reached only for a position outside 0 to 6, such as the -1
						// that Spinner returns when nothing is selected.
						searchID = spnrSearchType.getSelectedItemPosition();
						String search = "";
						switch (searchID) {
						case 0:
							search = " faultid desc ";
							break;
						case 1:
							search = " faultid asc ";
							break;
						case 2:
							search = " seriousness desc ";
							break;
						case 3:
							search = " seriousness asc ";
							break;
						case 4:
							search = " tstatusdesc asc ";
							break;
						case 5:
							search = " rtdesc asc ";
							break;
						case 6:
							search = " Fixbydate asc ";
							break;
						default:
							search = "faultid desc";
							break;
						}
						// Setting the adapter fires one selection callback. That first call only
						// clears dontLoad, because onResume already starts the initial load.
						if(!MyTicketsListFragment.this.dontLoad){
							txtTicketListDebug.setText(logVersion + "\n"
									+ " Load");
							getData(search);
						}else{
							txtTicketListDebug.setText(logVersion + "\n"
									+ " No Load");
							dontLoad = false;
						}

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}

				});
		
		// Register listner so list can respond to text input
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
				// Filters the loaded tickets by the lowercased text without reloading them.
				if (resumed){
					MyTicketsListFragment.this.searchMethodFronList(s.toString()
							.toLowerCase());
				}
			}

		});
		// Keeps the soft keyboard hidden when the list opens.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// To handle on item click from list view
		lvTicketList.setSelector(R.drawable.item_selector);
		lvTicketList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent intent = new Intent(getActivity(),
						NavDrawerTicketDetails.class);
				// The clicked position indexes searchList, the filtered list on screen, not
				// ticketList. The ticket travels as a Serializable under the key "tickectobj".
				intent.putExtra("tickectobj", (Serializable) MyTicketsListFragment.this.searchList.get(position));
				intent.putExtra(
						"timetaken",
						MyTicketsListFragment.this.timeTaken);
				intent.putExtra("timetakennotuserexist",
						MyTicketsListFragment.this.getActivity().getIntent()
								.getStringExtra("timetakennotuserexist"));
				// Request code 1; onActivityResult reads the ticketid, newstatus and newagent
				// extras that come back.
				startActivityForResult(intent, 1);
			}

		});

		return inflatedView;
	}

        
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saves the scope so onCreateView can restore it when the activity's type string is empty.
		outState.putString("fromActivity", fromActivity);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		Log.e("DEBUG", "onResume of myTicketListFragment");

		showLoading();

		// Reloads every time the fragment resumes, including on return from ticket details, using
		// the same position-to-clause mapping as the spinner listener.
		searchID = spnrSearchType.getSelectedItemPosition();
		String search = "";
		switch (searchID) {
		case 0:
			search = " faultid desc ";
			break;
		case 1:
			search = " faultid asc ";
			break;
		case 2:
			search = " seriousness desc ";
			break;
		case 3:
			search = " seriousness asc ";
			break;
		case 4:
			search = " tstatusdesc asc ";
			break;
		case 5:
			search = " rtdesc asc ";
			break;
		case 6:
			search = " Fixbydate asc ";
			break;
		default:
			search = "faultid desc";
			break;
		}
		getData(search);

		// Set after the load has started; that load runs on its own thread, so its results may
		// still be on the way.
		resumed = true;

		super.onResume();
	}

	/**
	 * Loads tickets for the current scope, sorted by the given clause, on a new thread. Results
	 * are built in a private list and handed to the UI thread, where the loadSeq check decides
	 * whether they are applied.
	 */
	private void getData(String search) {

		final String search1 = search;
		final int seq = ++loadSeq;
		// Shadows the field on purpose: the worker thread fills only this local list, and the
		// field is replaced only on the UI thread.
		final List<FaultTicket> ticketList = new ArrayList<FaultTicket>();
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				
				// Can be called off the UI thread because showLoading posts its dialog work to the
				// UI thread itself.
				showLoading();
				try {
					// First pass only. After updating the ticket and item services, a web-service
					// version above 5.1 fetches from the server with a scope code: 0 for my
					// tickets, 1 unassigned, 2 a customer area, 3 a site number, 4 a user's site
					// and username. If anything throws first, firstTime stays true and the next
					// load tries again.
					if (firstTime) {
						faultticketService.update();
						faultItemService.update();
						if(MyTicketsListFragment.this.settingService.getWebService() > 5.1){
						if (MyTicketsListFragment.this.fromActivity.equals("myticket")) {
							faultticketService.getTicketsFromServer(0,0,"");
						} else if (MyTicketsListFragment.this.fromActivity
								.equals("unassignedticket")) {
							faultticketService.getTicketsFromServer(1,0,"");
						} else if (MyTicketsListFragment.this.fromActivity
								.equals("customer")) {
							
							// The customer, site and user scopes read their object from the host
							// activity's intent extras "clientObj", "siteobj" and "userobj".
							Client client = (Client) MyTicketsListFragment.this.getActivity().getIntent()
									.getSerializableExtra("clientObj");

							faultticketService.getTicketsFromServer(2,client.getAarea(),"");
						} else if (MyTicketsListFragment.this.fromActivity
								.equals("site")) {
							
							Site site = (Site) MyTicketsListFragment.this.getActivity().getIntent()
									.getSerializableExtra("siteobj");

							faultticketService.getTicketsFromServer(3,site.getSsitenum(), "");
						} else if (MyTicketsListFragment.this.fromActivity
								.equals("user")) {
							
							User user = (User) MyTicketsListFragment.this.getActivity().getIntent()
									.getSerializableExtra("userobj");

							faultticketService.getTicketsFromServer(4,user.getUsite(), user.getUusername());
						}
						}
						firstTime = false;

					}
				} catch (Throwable error) {
					Bugsnag.notify(error, new Callback() {
						@Override
						public void beforeNotify(final Report report) {
							report.getError().getMetaData()
									.addToTab("myTicketListFragment", "getData",
											fromActivity);
							report.getError().setContext("myTicketListFragment");
						}
					});
				}
				try {
					if (fromActivity.equals("myticket")) {
						// The long user id is narrowed to int for the lookup.
						ticketList.addAll(faultticketService.getMyTickets((int) UserInfo.getinstance().getUserId(), search1));

					} else if (fromActivity.equals("unassignedticket")) {
						// Uses id 1, the same value that onActivityResult treats as the unassigned
						// agent.
						ticketList.addAll(faultticketService.getMyTickets(1, search1));

					} else if (fromActivity.equals("customer")) {

						client = (Client) getActivity().getIntent()
								.getSerializableExtra("clientObj");

						ticketList.addAll(faultticketService.getTicketsFromAreaId(
								client.getAarea(), client.getId(), search1));
					} else if (fromActivity.equals("site")) {

						site = (Site) getActivity().getIntent()
								.getSerializableExtra("siteobj");
						
						ticketList.addAll(faultticketService.getTicketsFromSiteId(
								site.getSsitenum(), site.getId(), search1));
					} else if (fromActivity.equals("user")) {

						user = (User) getActivity().getIntent().getSerializableExtra(
								"userobj");
						ticketList.addAll(faultticketService.getTicketsFromUser(user,
								search1));
						timeTaken = getActivity().getIntent().getStringExtra("timetaken");
					}

					// For each ticket, the site is found by site number or temporary site id, and
					// the client by area or temporary area id. When either is missing locally,
					// that whole table is downloaded again and the lookup repeated; this happens
					// once for every ticket that misses.
					for (int i = 0; i < ticketList.size(); i++) {
						Site site = siteService.getSingalSite(
							"SELECT * FROM sites Where Ssitenum = "
							+ ticketList.get(i).getSitenumber() +
							" or  id = " + ticketList.get(i).getTempSiteId());
						Client client = clientService
								.getSingalClient("SELECT * from area_customer_info Where Aarea = "
										+ ticketList.get(i).getAreaint() +
										" or  id = " 
										+ ticketList.get(i).getTempAreaid());

						if (site == null) {
							siteService.getAllDataFromServer(false);
							site = siteService.getSingalSite(
									"SELECT * FROM sites Where Ssitenum = "
									+ ticketList.get(i).getSitenumber() +
									" or  id = " 
									+ ticketList.get(i).getTempSiteId());
						}
						if (client == null) {
							clientService.getAllDataFromServer(false);
							client = clientService
									.getSingalClient("SELECT * from area_customer_info Where Aarea = "
											+ ticketList.get(i).getAreaint()+ 
											" or  id = " 
											+ ticketList.get(i).getTempAreaid());
						}

						// Touch the missing object so the failure is reported with the ticket details
						if ((client == null) || (site == null)) {
							try {
								String test = client.getAareadec();
							} catch (Throwable error) {
								final int fi = i;
								Bugsnag.notify(error, new Callback() {
									@Override
									public void beforeNotify(final Report report) {
										report.getError()
												.getMetaData()
												.addToTab("myTicketListFragment",
														"getClient",
														ticketList.get(fi)
																.getAreaint());
										report.getError()
												.getMetaData()
												.addToTab("myTicketListFragment",
														"ticketID",
														ticketList.get(fi).getFaultid());
										report.getError().setContext("myTicketListFragment");
									}
								});
							}
							
							try {
								String test = site.getSdesc();
							} catch (Throwable error) {
								final int fi = i;
								Bugsnag.notify(error, new Callback() {
									@Override
									public void beforeNotify(final Report report) {
										report.getError()
												.getMetaData()
												.addToTab("myTicketListFragment",
														"getSite",
														ticketList.get(fi)
																.getSitenumber());
										report.getError()
												.getMetaData()
												.addToTab("myTicketListFragment",
														"ticketID",
														ticketList.get(fi).getFaultid());
										report.getError().setContext("myTicketListFragment");
									}
								});
							}
	
						}

						// Attached even when null, so later code that reads a ticket's site or
						// client must allow for null.
						ticketList.get(i).setSite(site);
						ticketList.get(i).setClient(client);

					}
				} catch (Throwable error) {
					Bugsnag.notify(error, new Callback() {
						@Override
						public void beforeNotify(final Report report) {
							report.getError().getMetaData()
									.addToTab("myTicketListFragment", "getData",
											fromActivity);
							report.getError().setContext("myTicketListFragment");
						}
					});
				}

				// Reapply the current search text so a reload keeps the user's filter instead of
				// showing every ticket. On the UI thread, as it refills the adapter's searchList.
				if (getActivity() != null)
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// For example, a sort change starts load 3 while load 2 is running.
							// Load 2 finishes with seq 2, which is not 3, so it is discarded.
							if (seq != loadSeq)
								return;
							MyTicketsListFragment.this.ticketList = ticketList;
							// Empty text copies every ticket into searchList; any other text
							// filters.
							searchMethodFronList(edtSearch.getText().toString().toLowerCase());
						}
					});
			}
		});
		t.start();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	/**
	 * Shows a one-button dialog; an empty title becomes "Connection failed".
	 */
	private void messageBox(String messageBoxContent, String messageBoxTitle) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		if (messageBoxTitle.isEmpty())
			builder.setTitle("Connection failed");
		else
			builder.setTitle(messageBoxTitle);
		builder.setMessage(messageBoxContent);
		builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}

		});
		builder.show();

	}

	// Load data by UserID
	private class LoadListRequest extends AsyncTask<Void, Integer, Void> {
		@Override
		protected void onPreExecute() {
			System.out.println("onPreExecute");
			showLoading();
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			System.out.println("onProgressUpdate");

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			System.out.println("onPostExecute");
			dataTransfer();
			ticketList.size();
			try {
				lvTicketList.setAdapter(new AdapterForMyTickets(getActivity(),
						R.layout.myticket_listitem, searchList));
			} catch (Exception e) {
				System.out.println("Exception =" + e);
			}

		}

		@Override
		protected Void doInBackground(Void... params) {
			// Cleared before reassignment, so a failed load leaves the list empty.
			ticketList.clear();
			try {
			if (fromActivity.equals("myticket")) {
				ticketList = faultticketService.getMyTickets((int) UserInfo.getinstance().getUserId(), "");
			} else {
				ticketList = faultticketService.getMyTickets(1,
					"");
			}

				for (int i = 0; i < ticketList.size(); i++) {
					Site site = siteService.getSingalSite(
							"SELECT * FROM sites Where Ssitenum = "
							+ ticketList.get(i).getSitenumber() +
							" or  id = " + ticketList.get(i).getTempSiteId());
					Client client = clientService
							.getSingalClient("SELECT * from area_customer_info Where Aarea = "
									+ ticketList.get(i).getAreaint() +
									" or  id = " 
									+ ticketList.get(i).getTempAreaid());
					if (site == null) {
						site = siteService.getSingalSite(
								"SELECT * FROM sites Where Ssitenum = "
								+ ticketList.get(i).getSitenumber() +
								" or  id = " 
								+ ticketList.get(i).getTempSiteId());
					}
					if (client == null) {
						client = clientService.getSingalClient("SELECT * from area_customer_info Where Aarea = "
								+ ticketList.get(i).getAreaint() +
								" or  id = " 
								+ ticketList.get(i).getTempAreaid());
					}
					if(site == null){
						System.out.println("Exception");
					}
					// Reports a missing client or site with the ticket's details, in the same way
					// as getData.
					if ((client == null) || (site == null)) {
						try {
							String test = client.getAareadec();
						} catch (Throwable error) {
							final int fi = i;
							Bugsnag.notify(error, new Callback() {
								@Override
								public void beforeNotify(final Report report) {
									report.getError()
											.getMetaData()
											.addToTab("myTicketListFragment",
													"getClient",
													ticketList.get(fi)
															.getAreaint());
									report.getError()
											.getMetaData()
											.addToTab("myTicketListFragment",
													"ticketID",
													ticketList.get(fi).getFaultid());
									report.getError().setContext("myTicketListFragment");
								}
							});
						}
						
						try {
							String test = site.getSdesc();
						} catch (Throwable error) {
							final int fi = i;
							Bugsnag.notify(error, new Callback() {
								@Override
								public void beforeNotify(final Report report) {
									report.getError()
											.getMetaData()
											.addToTab("myTicketListFragment",
													"getSite",
													ticketList.get(fi)
															.getSitenumber());
									report.getError()
											.getMetaData()
											.addToTab("myTicketListFragment",
													"ticketID",
													ticketList.get(fi).getFaultid());
									report.getError().setContext("myTicketListFragment");
								}
							});
						}

					}

					ticketList.get(i).setSite(site);
					ticketList.get(i).setClient(client);

				}

			}catch (Exception e) {
				System.out.println("Exception =" + e);
			}
			return null;
		
		}

	}

	/**
	 * Redraws the list. The one-shot layout listener removes itself on the first layout change and
	 * then closes the progress dialog, so the dialog stays up until the list has actually laid
	 * out.
	 */
	public void notifyDataSetChangedUserList(ListView userListview) {

		lvTicketList.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right,
					int bottom, int oldLeft, int oldTop, int oldRight,
					int oldBottom) {
				lvTicketList.removeOnLayoutChangeListener(this);

				hideLoading(false);
			}
		});
		try {
			System.out.println("notifyDataSetChangedUserList is called==========");
			// Assumes the current adapter is an AdapterForMyTickets; if anything fails, a new
			// adapter over searchList is set instead.
			if (lvTicketList.getAdapter() != null) {
				((AdapterForMyTickets) lvTicketList.getAdapter())
						.notifyDataSetChanged();
			} else {
				lvTicketList.setAdapter(new AdapterForMyTickets(
						getActivity(),
						R.layout.myticket_listitem, searchList));
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				lvTicketList.setAdapter(new AdapterForMyTickets(
						getActivity(),
						R.layout.myticket_listitem, searchList));
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

	}
	
	@Override
	public void onClick(View v) {
		
	}

	public void passData(String data){
		// dataPasser must be set before this call, or the call throws.
		dataPasser.onDataPass(data);
	}

	/**
	 * Binds the array to the spinner with the app's custom row and drop-down layouts.
	 */
	public void fillSpinner(Spinner sp, String[] array) {
		ArrayAdapter<String> aa = new ArrayAdapter<String>(getActivity(),
				R.layout.custom_spinner, array);
		aa.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
		sp.setAdapter(aa);

	}
	

	/**
	 * The text must already be lowercase. A symptom matches if it contains the text anywhere;
	 * fault id, client area description, site description and username must start with it. For
	 * example, "12" matches fault id 123 and the symptom "port 12 down". Checks stop at the first
	 * match, so a ticket with a null client throws unless an earlier check matched; that ticket is
	 * then reported and skipped.
	 */
	private void searchMethodFronList(String text) {
		if (text.equals("")) {
			System.out.println("Epmpty String======================");
			dataTransfer();
		} else {
			searchList.clear();
			for (int i = 0; i < ticketList.size(); i++) {
				try {
					if (ticketList.get(i).getSymptom().toLowerCase()
							.contains(text)
							|| ("" + ticketList.get(i).getFaultid())
									.startsWith(text)
							|| ("" + ticketList.get(i).getClient()
									.getAareadec().toLowerCase())
									.startsWith(text)
							|| ("" + ticketList.get(i).getSite()
									.getSdesc().toLowerCase())
									.startsWith(text)
							|| ("" + ticketList.get(i).getUsername()
									.toLowerCase())
									.startsWith(text)) {
						searchList.add(ticketList.get(i));
					}
				} catch (Throwable error) {
					Bugsnag.notify(error, new Callback() {
						@Override
						public void beforeNotify(final Report report) {
							report.getError().getMetaData()
									.addToTab("myTicketListFragment", "searchMethodFronList",
											fromActivity);
							report.getError().setContext("myTicketListFragment");
						}
					});
				}
			}
		}

		// Callers run on the UI thread, so runOnUiThread runs the block at once. When attached, it
		// updates the debug text and redraws the list.
		if (isAdded()){
			try {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						
						Integer totalCount = faultticketService.getTicketCount("");
						Calendar c = Calendar.getInstance();
						Date time = c.getTime();
						
						if(settingService.getLicense().contains("EBM")){
							txtTicketListDebug.setText(logVersion + " - " + fromActivity + "\n" + 
									" SearchSize=" + searchList.size() + "\n TicketSize="
									+ ticketList.size() + "\nTotal Count=" + totalCount + "\n" + time);
						}	
						
						notifyDataSetChangedUserList(lvTicketList);
					}
				});
				} catch (Throwable error) {
					Bugsnag.notify(error, new Callback() {
						@Override
						public void beforeNotify(final Report report) {
							report.getError().getMetaData()
									.addToTab("myTicketListFragment", "searchMethodFronList",
											fromActivity);
							report.getError().getMetaData()
													.addToTab("myTicketListFragment", "isAdded",
															"true");
							report.getError().setContext("myTicketListFragment");
						}
					});
				}
		}else{
				// Not attached: if the local ticket count is 0 and nothing matched, firstTime is
				// reset and an unsorted load with a server sync is started. Otherwise the list is
				// redrawn.
				try {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {

							Integer totalCount = faultticketService.getTicketCount("");

							Calendar c = Calendar.getInstance();
							Date time = c.getTime();
							
							if(settingService.getLicense().contains("EBM")){
								txtTicketListDebug.setText(logVersion + " - " + fromActivity + "\n" + 
										" SearchSize=" + searchList.size() + "\n TicketSize="
										+ ticketList.size() + "\nTotal Count=" + totalCount + "\n" + time);
							}	
							
							
							if((totalCount.intValue() == 0) &&
							   (searchList.size() == 0)){
								firstTime = true;
								getData("");
							}else{
								notifyDataSetChangedUserList(lvTicketList);
							}
						}
					});
				} catch (Throwable error) {
					Bugsnag.notify(error, new Callback() {
						@Override
						public void beforeNotify(final Report report) {
							report.getError().getMetaData()
							.addToTab("myTicketListFragment", "searchMethodFronList",
									fromActivity);
							report.getError().getMetaData()
							.addToTab("myTicketListFragment", "isAdded",
									"false");
							report.getError().setContext("myTicketListFragment");
						}
					});
				}
		}
		// Only hides the "no records" view; nothing here makes it visible again.
		if (searchList.size() != 0)
			txtRecNotFound.setVisibility(View.GONE);
		System.out.println("Text Change Lisner  text==" + text);

	}

	// Copy the main list into the search list

	public void dataTransfer() {
		try{
			searchList.clear();
			for (int i = 0; i < ticketList.size(); i++) {
				searchList.add(ticketList.get(i));
			}
		} catch (Throwable error) {
			Bugsnag.notify(error, new Callback() {
				@Override
				public void beforeNotify(final Report report) {
					report.getError().getMetaData()
							.addToTab("myTicketListFragment", "dataTransfer",
									fromActivity);
					report.getError().setContext("myTicketListFragment");
				}
			});
		}
	}


	/**
	 * Does nothing while a show is already pending or the fragment is detached. Cancelable is
	 * turned off after show, so the back key does not close the dialog.
	 */
	public void showLoading() {
		if (getActivity() != null && showingLoading == false) {
			showingLoading = true;
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (progressDialog == null)
						progressDialog = new ProgressDialog(getActivity(),
								R.style.NewDialog);
					progressDialog.setMessage("Loading");
					progressDialog.setIndeterminate(true);
					progressDialog.setCancelable(true);

					progressDialog.show();
					progressDialog.setCancelable(false);
					if (!progressDialog.isShowing())
						progressDialog.show();
				}
			});
		}
	}

	/**
	 * When load is true, LoadListRequest also starts; its onPreExecute shows the dialog again once
	 * showingLoading has been reset here.
	 */
	public void hideLoading(final Boolean load) {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showingLoading = false;
					if (load)
						new LoadListRequest().execute();
					if(progressDialog.isShowing()){
						try {
							progressDialog.cancel();
						} catch (Exception e) {
						}
					}

				}
			});
		}
	}

	/**
	 * Missing extras default to -1, so a ticket id of 0 or less ignores the result.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		showingLoading = false;
		if (data != null) {
			final Integer onCanvasTicketid = data.getIntExtra("ticketid", -1);
			Integer newStatus = data.getIntExtra("newstatus", -1);
			Integer newAgent = data.getIntExtra("newagent", -1);
			
			if (onCanvasTicketid > 0) {
				// Drop the ticket from the list once it is closed or no longer belongs to this view
				if ((newStatus == 9) ||
					(
					  (newAgent > 0) && 
					  (
					   (	(fromActivity.equals("unassignedticket")) && 
						    (newAgent != 1))
					   ||
					   (	(fromActivity.equals("myticket")) && 
						    (newAgent != UserInfo.getinstance().getUserId()))
					  )
					)
				   )
				{
					showLoading();
					searchList.clear(); 
					for (int i = 0; i < ticketList.size(); i++) {
						if(ticketList.get(i).getFaultid() != onCanvasTicketid.intValue()){
							searchList.add(ticketList.get(i));
						}
					}
					// Closes the dialog after the next layout, as notifyDataSetChangedUserList
					// does, which also adds a listener of its own.
					lvTicketList.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
						@Override
						public void onLayoutChange(View v, int left, int top, int right,
												   int bottom, int oldLeft, int oldTop, int oldRight,
												   int oldBottom) {
							lvTicketList.removeOnLayoutChangeListener(this);

							hideLoading(false);
						}
					});
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							notifyDataSetChangedUserList(lvTicketList);
						}
					});
				}
			}
		}

	}
}
