/*
 * Lets the user pick a record category from a spinner, loads the matching rows from SearchService
 * into list, and shows a filtered copy, searchList, in a ListView. Picking a spinner entry fills
 * list, then LoadListRequest copies it into searchList, binds the adapter and applies the current
 * filter text. Each edit of the text box refilters searchList in place. Tapping a row looks the
 * record up through the service for its type and opens the matching detail or edit screen with
 * request code 1. A RESULT_OK return reloads list for the same spinner position and reapplies the
 * filter, and clients, sites and users are only loaded while the stored "setting" preference is 0.
 */
package com.obmera.nethelpdesk.activities;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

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

public class SearchFragment extends Fragment implements View.OnClickListener{
	
	private Button btnNew, btnBack, btnHome;
    private TextView txtHeader, txtRecNotFound;
    private Spinner spnrSearchType;

    private EditText edtSearch;
    private ListView lvList;
    /**
     * Type code of the last tapped row, read from SearchObj.getType(); onItemClick maps 1 client,
     * 2 site, 3 user, 4 ticket, 5 expense, 6 journey, 7 asset and 8 time use.
     */
    private Integer typeGO=0;
    /**
     * searchService supplies the row lists for the spinner choices; the services below fetch the
     * full record behind a tapped row in onItemClick.
     */
    private SearchService searchService=new SearchService();
    /**
     * These holders are reassigned inside onItemClick so one lookup can feed the next, for example
     * a site's area used to find its client.
     */
    private User userObj=new User();
    private Site siteObj=new Site();
    private Asset assetObj=new Asset();
    private ClientService client=new ClientService();
    private SiteService site=new SiteService();
    private UserService user=new UserService();
    private TimeUseService time=new TimeUseService();
    private FaultticketService faultTicket=new FaultticketService();
    private ExpenseService expense=new ExpenseService();
    private JourneyService journey=new JourneyService();
    private AssetService asset=new AssetService();
    /**
     * Spinner labels; each label's index is the position that onItemSelected and onActivityResult
     * test, so the order here must match those branches.
     */
    private String[] arraySearchType = new String[10];
    /**
     * Unfiltered rows for the current spinner choice. It is often replaced by a list returned from
     * SearchService, and further results are appended to that returned list.
     */
    private List<SearchObj> list = new ArrayList<SearchObj>();
    /**
     * Rows currently shown. It is cleared and refilled, never reassigned, so the object handed to
     * AdapterForSearch in onPostExecute stays the one that changes before notifyDataSetChanged.
     */
    private List<SearchObj> searchList = new ArrayList<SearchObj>();
    /**
     * Created in showLoading; null until the first load starts.
     */
    private ProgressDialog progressDialog = null;

	
	@Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        inflatedView = inflater.inflate(R.layout.search, container, false);
        NavDrawer activity = (NavDrawer) getActivity();
        spnrSearchType = (Spinner) inflatedView.findViewById(R.id.spnrSearchType);
        edtSearch = (EditText) inflatedView.findViewById(R.id.edtSearchOnList);
        lvList = (ListView) inflatedView.findViewById(R.id.listMySearch);
        // the drawer is the way back here
        inflatedView.findViewById(R.id.btnBackOnSearch).setVisibility(View.GONE);
        inflatedView.findViewById(R.id.btnHomeOnSearch).setVisibility(View.GONE);

        //Filling up the Spinners - Start

        arraySearchType[0] = "All";
        // Label 5 combines clients, sites and users, and label 0 adds every other kind on top of
        // those.
        arraySearchType[1] = "Tickets";
        arraySearchType[2] = "Clients";
        arraySearchType[3] = "Sites";
        arraySearchType[4] = "Users";
        arraySearchType[5] = "Clients/Sites/Users";
        arraySearchType[6] = "Assets";
        arraySearchType[7] = "Expenses";
        arraySearchType[8] = "Journeys";
        arraySearchType[9] = "Time Usages";

        fillSpinner(spnrSearchType, arraySearchType);
        spnrSearchType.setOnItemSelectedListener(new MyOnItemSelectedListener());
        // Position 0, "All", is the starting choice; the listener set just above fills the list
        // when the spinner reports a selection.
        spnrSearchType.setSelection(0);
     // Create Inner Class and implement textwatcher interface
        TextWatcher filterTextWatcher = new TextWatcher() {

            // Runs after every edit; lowercasing here gives case-insensitive matching because
            // searchMethodFromList lowercases each field too. Example: typing "Bro" filters with
            // "bro", which matches a field "Brown".
            public void afterTextChanged(Editable s) {
                searchMethodFromList(s.toString().toLowerCase());
                // Forces the visible rows to rebind after searchList has changed.
                lvList.invalidateViews();
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        };
        edtSearch.addTextChangedListener(filterTextWatcher);
        // Keeps the soft keyboard hidden when the window is shown.
        getActivity().getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        lvList.setSelector(R.drawable.item_selector);
        lvList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                  // position indexes searchList, the filtered rows the adapter shows, not list;
                  // using list here would open the wrong record once a filter is active.
                  typeGO=searchList.get(position).getType();
                Intent go = new Intent();
                switch (typeGO){
                    case 1:
                        go.putExtra("temp", "detail");
                        // Clients are looked up from the row id through getClientByAarea.
                        go.putExtra("clientobj", client.getClientByAarea(searchList.get(position).getId()));
                        go.setClass(getActivity(),
                                CustomersDetail.class);
                        break;
                    case 2:
                        go.putExtra("temp", "Detail");
                        // The site is fetched by row id, then its Sarea locates the owning client,
                        // so both objects reach SiteDetail.
                        go.putExtra("siteobj", siteObj=site.getSite(searchList.get(position).getId(),0));
                        go.putExtra("clientObj", client.getClientByAarea(siteObj.getSarea()));
                        go.setClass(getActivity(),
                                SiteDetail.class);
                        break;
                    case 3:
                        go.putExtra("temp", "Detail");
                        // Users are found by the row's search1 text together with its id; the
                        // user's Usite then gives the site, and that site's Sarea gives the
                        // client, a three-step chain.
                        go.putExtra("userobj", userObj=user.getUserObj(searchList.get(position).getSearch1(), searchList.get(position).getId()));
                        go.putExtra("siteobj", siteObj=site.getSite(userObj.getUsite(),0));
                        go.putExtra("clientObj", client.getClientByAarea(siteObj.getSarea()));
                        go.setClass(getActivity(),
                                UserDetail.class);
                        break;
                    case 4:
                        // Tickets, expenses and journeys are fetched by row id alone and each
                        // opens its own screen.
                        go.putExtra("tickectobj", faultTicket.getTicketByID(searchList.get(position).getId()));
                        go.setClass(getActivity(),
                                NavDrawerTicketDetails.class);
                        break;
                    case 5:
                        go.putExtra("expenses", expense.getExpenseByID(searchList.get(position).getId()));
                        go.setClass(getActivity(),
                                AddNewExpense.class);
                        break;
                    case 6:
                        go.putExtra("journey", journey.getJourney(searchList.get(position).getId()));
                        go.setClass(getActivity(),
                                AddNewJourney.class);
                        break;
                    case 7:
                        // Assets are keyed by id2 and id3 rather than id; the asset's Dsite then
                        // fetches the site whose name and number are sent along with it.
                        go.putExtra("assetobj", assetObj=asset.getAssetByDSiteDDevnunm(searchList.get(position).getId2(), searchList.get(position).getId3()));
                        siteObj=site.getSite(assetObj.getDsite(),0);
                        go.putExtra("sitename", siteObj.getSdesc());
                        go.putExtra("siteid", siteObj.getSsitenum());
                        go.putExtra("type", "asset");
                        go.putExtra("existing", 1);
                        go.setClass(getActivity(),
                                NavDrawerAssetsDetails.class);
                        break;
                    case 8:
                        // a time-use hit is a techniciantimeuses row, read there as a TechnicianTimeUse
                        for (TechnicianTimeUse t : new TechnicianTimeUseService().getTechnicianTimeUses())
                            if (t.getId() == searchList.get(position).getId()) go.putExtra("timeuse", t);
                        // If no time use has a matching id, AddNewTimeUse opens without a
                        // "timeuse" extra.
                        go.setClass(getActivity(),
                                AddNewTimeUse.class);
                        break;
                }
                // Request code 1 is what onActivityResult checks before reloading the list.
                startActivityForResult(go, 1);
            }
        });
        
     // initiating from spinner
        return inflatedView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for options-menu callbacks; onCreateOptionsMenu below adds no items.
        setHasOptionsMenu(true);
    }
    
    @Override
    public void onClick(View v) {
        if (v == btnBack) {
          
        }else if (v == btnNew) {
            startActivity(new Intent(getActivity(), NewTicket.class));
        } else if (v == btnHome) {
            Intent intent = new Intent(getActivity(), Dashboard.class);
            // REORDER_TO_FRONT brings an existing Dashboard in the task forward instead of
            // stacking a new copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }
    }
    /**
     * Binds the labels to the spinner, with one custom row layout for the closed view and another
     * for the dropdown.
     */
    public void fillSpinner(Spinner spnr, String[] arraySpinner) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.custom_spinner, arraySpinner);
        adapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
        spnr.setAdapter(adapter);
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {


    }
    /**
     * Reloads list whenever the spinner choice changes, then starts LoadListRequest to rebuild the
     * adapter.
     */
    public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        public MyOnItemSelectedListener() {
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        	// Clears the current list object first; where a branch loads nothing, for example pos
        	// 2 while "setting" is not 0, the list stays empty and the screen shows no rows.
        	list.clear();
            if (parent == spnrSearchType) {
                if (pos==0){
                	// A missing "setting" defaults to 0, which includes clients, sites and users;
                	// any other value leaves them out, so "All" then holds only the remaining
                	// kinds.
                	if (SplashScreen.prefs.getInt("setting", 0)==0){
	                    // The list returned by getClients becomes list, and the following addAll
	                    // calls append to that same object.
	                    list = searchService.getClients();
	                    list.addAll(searchService.getSites());
	                    list.addAll(searchService.getUsers());
	                }
                    list.addAll(searchService.getTickets());
                    list.addAll(searchService.getAssets());
                    list.addAll(searchService.getExpenses());
                    list.addAll(searchService.getJourneys());
                    list.addAll(searchService.getTimeUse());
                }else if (pos==1){
                    list = searchService.getTickets();
                }else if (pos==2){
                	if (SplashScreen.prefs.getInt("setting", 0)==0){
                		list = searchService.getClients();
                	}
                }else if (pos==3){
                	if (SplashScreen.prefs.getInt("setting", 0)==0){
                		list = searchService.getSites();
                	}
                }else if (pos==4){
                	if (SplashScreen.prefs.getInt("setting", 0)==0){
                		list = searchService.getUsers();
                	}
                }else if (pos==5){
                	if (SplashScreen.prefs.getInt("setting", 0)==0){
	                    list = searchService.getClients();
	                    list.addAll(searchService.getSites());
	                    list.addAll(searchService.getUsers());
	                }
                }else if (pos==6){
                    list = searchService.getAssets();
                }else if (pos==7){
                    list = searchService.getExpenses();
                }else if (pos==8){
                    list = searchService.getJourneys();
                }else if (pos==9){
                    list = searchService.getTimeUse();
                }
            	// Runs for every branch, including ones that load nothing, so the adapter is
            	// always rebuilt from the new list.
            	new LoadListRequest().execute();
            }

        }

        @Override
        public void onNothingSelected(AdapterView arg0) {
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from a screen started by onItemClick (request 1) triggers a reload, so
        // changes made there show up here.
        if (resultCode == Activity.RESULT_OK && requestCode==1) {
            list.clear();
            // Same branch table as onItemSelected, keyed by the current spinner position; a change
            // to one should be mirrored in the other.
            if (spnrSearchType.getSelectedItemPosition()==0){
            	if (SplashScreen.prefs.getInt("setting", 0)==0){
	                list = searchService.getClients();
	                list.addAll(searchService.getSites());
	                list.addAll(searchService.getUsers());
	            }
                list.addAll(searchService.getTickets());
                list.addAll(searchService.getAssets());
                list.addAll(searchService.getExpenses());
                list.addAll(searchService.getJourneys());
                list.addAll(searchService.getTimeUse());
            }else if (spnrSearchType.getSelectedItemPosition()==1){
                list = searchService.getTickets();
            }else if (spnrSearchType.getSelectedItemPosition()==2){
            	if (SplashScreen.prefs.getInt("setting", 0)==0){
            		list = searchService.getClients();
            	}
            }else if (spnrSearchType.getSelectedItemPosition()==3){
            	if (SplashScreen.prefs.getInt("setting", 0)==0){
            		list = searchService.getSites();
            	}
            }else if (spnrSearchType.getSelectedItemPosition()==4){
            	if (SplashScreen.prefs.getInt("setting", 0)==0){
            		list = searchService.getUsers();
            	}
            }else if (spnrSearchType.getSelectedItemPosition()==5){
            	if (SplashScreen.prefs.getInt("setting", 0)==0){
	                list = searchService.getClients();
	                list.addAll(searchService.getSites());
	                list.addAll(searchService.getUsers());
            	}
            }else if (spnrSearchType.getSelectedItemPosition()==6){
                list = searchService.getAssets();
            }else if (spnrSearchType.getSelectedItemPosition()==7){
                list = searchService.getExpenses();
            }else if (spnrSearchType.getSelectedItemPosition()==8){
                list = searchService.getJourneys();
            }else if (spnrSearchType.getSelectedItemPosition()==9){
                list = searchService.getTimeUse();
            }
            // Refilters with the current text instead of running LoadListRequest, so the existing
            // adapter is kept and only notified.
            searchMethodFromList(edtSearch.getText().toString().toLowerCase());
        }
    }
    /**
     * Shows the loading dialog, then on the UI thread copies list into searchList, binds a fresh
     * adapter and reapplies the filter. The lists are already fetched in onItemSelected before
     * execute, so the background step has nothing to do.
     */
    private class LoadListRequest extends AsyncTask<Void, Integer, Void> {

        // Mandatory overriden methods
        @Override
        protected void onPreExecute() {
            // we show the dialog
            System.out.println("onPreExecute");
            // Runs on the UI thread before doInBackground, so the dialog appears before the
            // adapter is built.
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
            // and we hide it from here
            super.onPostExecute(result);
            System.out.println("onPostExecute");

            // Copies every row so the adapter starts from the unfiltered set; the filter call
            // below then narrows it if text is already typed.
            dataTransfer();
            list.size();

            // A fresh adapter is made over searchList on each load; later filtering changes that
            // list in place and only notifies the adapter.
            lvList.setAdapter(new AdapterForSearch(getActivity(),
                    R.layout.search_listitem, searchList));

            searchMethodFromList(edtSearch.getText().toString().toLowerCase());
            hideLoading();
            try
            {
                // This second call sits in a try, so any exception it throws is printed instead of
                // escaping onPostExecute.
                hideLoading();
            }
            catch (Exception e) {
                System.out.println("Exception =" + e);
            }
        }
    }
    /**
     * Posts notifyDataSetChanged to the UI thread. Before onPostExecute has set an adapter,
     * getAdapter returns null and the resulting exception is caught and printed, so filtering then
     * only updates searchList.
     */
    public void notifyDataSetChangedUserList(final ListView listview) {

        getActivity().runOnUiThread(new Runnable() {

            public void run() {

                try {
                    System.out.println("notifyDataSetChangedUserList is called==========");
                    ((AdapterForSearch) listview.getAdapter()).notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Rebuilds searchList from list. Empty text copies every row through dataTransfer; otherwise a
     * row is kept if any of its twenty search fields contains text as a substring. text must
     * already be lowercase, as both callers make it. Example: text "12" keeps rows whose search1
     * is "A12" or search7 is "123", but not a row whose only field is "1 2".
     */
    private void searchMethodFromList(String text) {
        if (text.equals("")) {
            System.out.println("Epmpty String======================");
            dataTransfer();
        }
        else {
            searchList.clear();
            if (list.size() > 0) {
                for (int j = 0; j < list.size(); j++) {
                    try {
                        // getSearch1() is called directly, so a null there throws and the catch
                        // skips that item. The other fields go through StringUtils.defaultString
                        // first, so a null field becomes empty text and never throws.
                        if (
                                (list.get(j).getSearch1().toLowerCase()).contains(text)
                                        || StringUtils.defaultString(list.get(j).getSearch2()).toLowerCase().contains(text)
                                        || StringUtils.defaultString(list.get(j).getSearch3()).toLowerCase().contains(text)
                                        || StringUtils.defaultString(list.get(j).getSearch4()).toLowerCase().contains(text)
                                        || StringUtils.defaultString(list.get(j).getSearch5()).toLowerCase().contains(text)
                                        || StringUtils.defaultString(list.get(j).getSearch6()).toLowerCase().contains(text)
                                        || StringUtils.defaultString(list.get(j).getSearch7()).toLowerCase().contains(text)
                                        || StringUtils.defaultString(list.get(j).getSearch8()).toLowerCase().contains(text)
                                        || StringUtils.defaultString(list.get(j).getSearch9()).toLowerCase().contains(text)
                                        || StringUtils.defaultString(list.get(j).getSearch10()).toLowerCase().contains(text)
                                        || StringUtils.defaultString(list.get(j).getSearch11()).toLowerCase().contains(text)
                                        || StringUtils.defaultString(list.get(j).getSearch12()).toLowerCase().contains(text)
                                        || StringUtils.defaultString(list.get(j).getSearch13()).toLowerCase().contains(text)
                                        || StringUtils.defaultString(list.get(j).getSearch14()).toLowerCase().contains(text)
                                        || StringUtils.defaultString(list.get(j).getSearch15()).toLowerCase().contains(text)
                                        || StringUtils.defaultString(list.get(j).getSearch16()).toLowerCase().contains(text)
                                        || StringUtils.defaultString(list.get(j).getSearch17()).toLowerCase().contains(text)
                                        || StringUtils.defaultString(list.get(j).getSearch18()).toLowerCase().contains(text)
                                        || StringUtils.defaultString(list.get(j).getSearch19()).toLowerCase().contains(text)
                                        || StringUtils.defaultString(list.get(j).getSearch20()).toLowerCase().contains(text)
                            ) {
                            searchList.add(list.get(j));
                        }
                    } catch (Exception e) {
                        System.out.println("Exception =" + e);
                    }
                }
            }
        }

        // Notifies in both branches, so clearing the filter text also refreshes the rows.
        notifyDataSetChangedUserList(lvList);

        final int founds = searchList.size();
        System.out.println("Text Change Lisner  text==" + text);

    }
    /**
     * Copies list into searchList one item at a time, keeping searchList the same object.
     */
    public void dataTransfer() {
        searchList.clear();
        for (int i = 0; i < list.size(); i++) {
            searchList.add(list.get(i));
        }

    }
    /**
     * Root view set in onCreateView and returned from it; null before then.
     */
    View inflatedView=null;

    // Displaying progress dialog
    public void showLoading() {
        // we lock the orientation of the screen
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Locks the current orientation so the screen does not rotate while the dialog is up;
            // hideLoading releases the lock. Orientations other than landscape or portrait fall
            // back to reverse landscape.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);

        }

        getActivity().runOnUiThread(new Runnable() {

            public void run() {
                // Dialogs must be created and shown on the UI thread, hence the runOnUiThread
                // wrapper.
                progressDialog = new ProgressDialog(getActivity(),R.style.NewDialog);
                progressDialog.setMessage("Loading...");
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(true);
                progressDialog.show();
                // The dialog is cancelable only for the first show call; afterwards back presses
                // no longer dismiss it, leaving hideLoading to close it.
                progressDialog.setCancelable(false);
                // Shows the dialog again if the first show did not take effect.
                if (progressDialog.isShowing() == false) {
                    progressDialog.show();
                }
            }
        });
    }

    // Hiding progress dialog
    public void hideLoading() {
        // Releases the orientation lock set in showLoading.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        getActivity().runOnUiThread(new Runnable() {

            public void run() {
                // Cancels only while the dialog is showing, so calling hideLoading twice, as
                // onPostExecute does, just skips the second cancel.
                if (progressDialog.isShowing()) {
                    try {
                        progressDialog.cancel();

                    } catch (Exception e) {

                    }
                }
            }
        });
    }
}
