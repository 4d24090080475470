package com.obmera.nethelpdesk.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obmera.nethelpdesk.adapters.AdapterForTimeUse;
import com.obmera.nethelpdesk.model.TechnicianTimeUse;
import com.obmera.nethelpdesk.services.TechnicianTimeUseService;
import com.obmera.nethelpdesk.util.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Fragment listing the technician's time uses. techTimeUseList holds every loaded entry and
 * searchTimeUseList holds the entries shown. Each filter rebuilds searchTimeUseList and timeCount
 * together, so the total always matches the visible rows.
 */
public class TimeUseList extends Fragment implements  View.OnClickListener,
AdapterView.OnItemClickListener {	
	private Button  btnBack, btnAdd, btnToday, btnWeek, btnDay, btnAll;
	private EditText  edtSearch;
	private TextView txtTimeCount;
	private ListView lstTimeUse;
	private List<TechnicianTimeUse> techTimeUseList=new ArrayList<TechnicianTimeUse>();
	/**
	 * This list object is handed to the adapter. Filters clear and refill it in place rather than
	 * replacing it, so the adapter keeps seeing the current rows.
	 */
	private List<TechnicianTimeUse> searchTimeUseList=new ArrayList<TechnicianTimeUse>();
	private TechnicianTimeUseService techTimeUseService;
	private Utils utils;
	/** time count for total logged time */
	private float timeCount=0;
	/** inflated view of the component */
	View inflatedView = null;
	/** This method is called when this page is shown up */
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    }
	/** This method creates view for the fragment */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment returns this view and the framework attaches
		// it to the container.
		inflatedView = inflater.inflate(R.layout.times_uses_list, container, false);
		// The cast requires the host activity to be a NavDrawer; any other host throws
		// ClassCastException here.
		NavDrawer navDrawer=(NavDrawer)getActivity();
		/** technician time use service initializing*/
		techTimeUseService=new TechnicianTimeUseService();
		/** initialize utilities */
		utils = new Utils(getActivity());

		/** initialize today button */
		btnToday = (Button) inflatedView.findViewById(R.id.btnTodayOnTimeList);
		/** initialize week-day button */
		btnWeek = (Button) inflatedView.findViewById(R.id.btnWeekOnTimeList);
		/** initialize day button */
		btnDay = (Button) inflatedView.findViewById(R.id.btnDay);
		/** initialize all button */
		btnAll = (Button) inflatedView.findViewById(R.id.btnAll);
		/** initialize back and add buttons, shown only on this screen */
		btnBack = (Button) inflatedView.findViewById(R.id.btnBackOnTimeList);
		btnAdd = (Button) inflatedView.findViewById(R.id.btnAddOnTimeList);
		inflatedView.findViewById(R.id.barOnTimeList).setVisibility(View.VISIBLE);
		/** initialize Search text Field */
		edtSearch = (EditText) inflatedView.findViewById(R.id.edtSearchOnTimeUseList);
		/** initialize Total Time Count TextView */
		txtTimeCount = (TextView) inflatedView.findViewById(R.id.txtTimeCountOnTimeUseList);
		/** initialize time use list */
		lstTimeUse = (ListView) inflatedView.findViewById(R.id.listUserOnTimeUseList);
		lstTimeUse.setOnItemClickListener(this);
		/** adding click listener on all buttons */
		btnBack.setOnClickListener(this);
		btnAdd.setOnClickListener(this);
		btnToday.setOnClickListener(this);
		btnWeek.setOnClickListener(this);
		btnDay.setOnClickListener(this);
		btnAll.setOnClickListener(this);
		// Keeps the soft keyboard hidden when the list opens, even though the search field can
		// take focus.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		/** search user list when text is changed */
		edtSearch.addTextChangedListener(new TextWatcher() {
			// Only afterTextChanged acts. The other two callbacks are required by TextWatcher and
			// left empty.
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			/** search method for comment filtering */
			@Override
			public void afterTextChanged(Editable s) {
				/**method for search data in the list*/
				searchMethodFronList(s.toString().toLowerCase());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
		});
		/** set selected image for all button */
		onAllClick();
		/** getting data for time use list */
		getDate();
		return inflatedView;
	}
	/**button click listeners*/
	@Override
	public void onClick(View view) {
		if(view==btnBack){	

		}else if(view==btnAdd){	
			// Request code 1 must match the check in onActivityResult, or the new entry is never
			// added to the lists.
			Intent addnew=new Intent(getActivity(),AddNewTimeUse.class);
			/** starting an activity result to get rosult from Add New Technician Time Use Activity*/
			startActivityForResult(addnew, 1);

		}else if(view==btnToday){
			/** get current date */
			SimpleDateFormat simpleDateFormat=new SimpleDateFormat("dd/MM/yyyy");
			// today() prefix-matches stored date strings, so they must begin with this dd/MM/yyyy
			// form. A stored value like "dd/MM/yyyy HH:mm:ss" matches when its first ten
			// characters equal today's formatted date.
			today(simpleDateFormat.format(new Date()));
			/** set selected button image */
			onTodayClick();

		}else if(view==btnWeek){
			weekDay();
			/** set selected button image*/
			onWeekClick();

		}else if(view==btnDay){


		}else if(view==btnAll){

			/** call method to show all data on the list */
			dataTransfer();
			/** refreshing listview */
			notifyDataSetChangedUserList(lstTimeUse);
			/** set selected image for ALL button*/
			onAllClick();
		}
	}
	/** method for changing todat button image*/
	private void onTodayClick(){
		// Each on...Click method sets the selected drawable on one button and resets the other
		// three to their selectors, so exactly one filter looks selected.
		btnToday.setBackgroundResource(R.drawable.today_sel);
		btnWeek.setBackgroundResource(R.drawable.week_button_selector);
		btnDay.setBackgroundResource(R.drawable.day_button_selector);
		btnAll.setBackgroundResource(R.drawable.all_button_selector);
	}
	/** method for changing week button image */
	private void onWeekClick(){
		btnToday.setBackgroundResource(R.drawable.today_button_selector);
		btnWeek.setBackgroundResource(R.drawable.week_sel);
		btnDay.setBackgroundResource(R.drawable.day_button_selector);
		btnAll.setBackgroundResource(R.drawable.all_button_selector);
	}
	/** method for changing day button image */
	private void onDayClick(){
		btnToday.setBackgroundResource(R.drawable.today_button_selector);
		btnWeek.setBackgroundResource(R.drawable.week_button_selector);
		btnDay.setBackgroundResource(R.drawable.day_sel);
		btnAll.setBackgroundResource(R.drawable.all_button_selector);
	}
	/** method for changing all button image */
	private void onAllClick(){
		btnToday.setBackgroundResource(R.drawable.today_button_selector);
		btnWeek.setBackgroundResource(R.drawable.week_button_selector);
		btnDay.setBackgroundResource(R.drawable.day_button_selector);
		btnAll.setBackgroundResource(R.drawable.all_sel);
	}
	/** onItemClick method for opening the selected time use for editing*/
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent addnew=new Intent(getActivity(),AddNewTimeUse.class);
		/** assigning technician time use object to another */
		addnew.putExtra("timeuse", searchTimeUseList.get(position));
		startActivity(addnew);
	}
	/** assigning time count in the textview which time count is stored variable timeCount */
	private void setTimeCountInTextview(){
		/**Run this method on the UI of the activity */
		getActivity().runOnUiThread(new Runnable() {
			// Posted to the UI thread because dataTransfer also runs on the loader thread in
			// getDate. %.2f gives two decimals in the default locale, e.g. 7.5 shows as "7.50".
			@Override
			public void run() {
				/** setting time count to the TextView */
				txtTimeCount.setText("Total Logged Time: "+String.format("%.2f", timeCount) +" Hours");
			}
		}); 
	}
	/** getting time use list from the time use service **/
	private void getDate(){
		/** New thread starting for asynchronous work */
		new Thread(new Runnable() {
			// Loads off the UI thread. Order matters: dataTransfer fills searchTimeUseList before
			// setAdaptor binds it, and both view updates are posted back through runOnUiThread.
			@Override
			public void run() {
				/**show loading while loading data on the list */
				utils.showLoading();
				/**  getting current technician saved time uses */
				final List<TechnicianTimeUse> loaded=techTimeUseService.getTechnicianTimeUses();
				/** get data*/
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						techTimeUseList=loaded;
						dataTransfer();
					}
				});
				/**setting time use data to the list */
				setAdaptor();
				/** hiding loading */
				utils.hideLoading();
			}
		}).start();
	}
	/**method for setting time use data to the list*/
	public void setAdaptor(){
		/** Running on the UI of the activity*/
		getActivity().runOnUiThread(new Runnable() {
			// The adapter wraps searchTimeUseList itself. Later clear/add calls followed by
			// notifyDataSetChanged therefore refresh the view without a new adapter.
			@Override
			public void run() {
				/**assigning an adaptor object */
				AdapterForTimeUse adapter = new AdapterForTimeUse(getActivity(), R.layout.expense_list_item, searchTimeUseList);
				/**setting adaptor to listview */
				lstTimeUse.setAdapter(adapter);
			}
		});
	}
	/**
	 * Posts the refresh to the UI thread. Before setAdaptor has run, getAdapter() returns null and
	 * the resulting NullPointerException is caught, so early calls do nothing.
	 */
	public void notifyDataSetChangedUserList(final ListView listview){
		/**Running on the UI of the activity*/
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					/** notifying list data is changed */
					((AdapterForTimeUse) listview.getAdapter()).notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	/** on activity result method for getting data from AddnEwTimeUser Activity*/
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK reply to request code 1 is handled. The new entry goes to the top of
		// the visible list and the end of the full list.
		if (resultCode == Activity.RESULT_OK) {
			if(requestCode==1){
				/** assigning addnew to Technician Time Use Object */
				TechnicianTimeUse addnew=(TechnicianTimeUse) data.getSerializableExtra("timeuse");
				/**add new technician time use to list view */
				searchTimeUseList.add(0,addnew);
				/** add technician time use to search list to show in the List View */
				techTimeUseList.add(addnew);
				timeCount+=addnew.getDurationInHour();
				setTimeCountInTextview();
				/** notifying data comes to list*/
				notifyDataSetChangedUserList(lstTimeUse);
			}
		}
	}
	/** method for searching data in the list*/
	private void searchMethodFronList(String srchStr) {
		/** if search field text length is not 0  */
		if(!srchStr.equals("")){
			/** if technician time use list size is greater than 0 */
			if(techTimeUseList.size()>0){
				/** clearing data in the search list */
				searchTimeUseList.clear();
				/**time count is set to 0 */
				timeCount=0;
				// An entry matches when its description contains the text or its type name starts
				// with it, both compared in lowercase. getTypeName()+"" turns a null type name
				// into "null" instead of throwing. When the full list is empty, nothing is
				// cleared, so the shown rows and total keep their previous values.
				for (int i = 0; i < techTimeUseList.size(); i++) {
					/**check Description string has  containing the specific letters which comes from EditText in lowercase  */
					if(techTimeUseList.get(i).getDesc().toLowerCase().contains(srchStr) 
							/** check time user Type Name string starts with the specific letters which comes from EditText in lowercase  */
							|| (techTimeUseList.get(i).getTypeName()+"").toLowerCase().startsWith(srchStr)
							){
						/** adding data to the search list  */
						searchTimeUseList.add(techTimeUseList.get(i));
						/** adding duration in hour to the timeCount */
						timeCount+=techTimeUseList.get(i).getDurationInHour();
					}
				}
			}
			/** if search string is empty */	
		}else{
			/**  tranfering data showing all data  */
			dataTransfer();
		}
		/** setting total time count in the text view - method */
		setTimeCountInTextview();
		/** notifying datachanged to the adaptor for showing all data */
		notifyDataSetChangedUserList(lstTimeUse);	
	}
	/** method  for today button to show today's time uses in the list*/
	private void today(String dt){
		// With no loaded entries the shown rows and total are left unchanged, not emptied.
		if(techTimeUseList.size()>0){
			searchTimeUseList.clear();
			timeCount=0;	
			for (int i = 0; i < techTimeUseList.size(); i++) {	
				/** checking the time use date against today's date */
				if (techTimeUseList.get(i).getDate().toLowerCase().startsWith(dt)){
					searchTimeUseList.add(techTimeUseList.get(i));
					/** adding duration in hour */
					timeCount+=techTimeUseList.get(i).getDurationInHour();
				}
			}
		}
		/** setting total time count in the text view - method */
		setTimeCountInTextview();	
		/** notifying datachanged to the adaptor for showing data on the list */
		notifyDataSetChangedUserList(lstTimeUse);
	}	
	/** method  for day button to show day's technician time uses in the list */
	public void day(String dt){
		/** set selected button image*/
		onDayClick();
		// Public so a caller can filter by a chosen day. dt must be the dd/MM/yyyy prefix of the
		// stored date strings.
		if(techTimeUseList.size()>0){
			/** clean data in the search list*/
			searchTimeUseList.clear();
			timeCount=0;
			for (int i = 0; i < techTimeUseList.size(); i++) {
				/** getting date from selected date */
				if (techTimeUseList.get(i).getDate().toLowerCase().startsWith(dt)){
					/** adding data to the search list*/
					searchTimeUseList.add(techTimeUseList.get(i));
					/** adding duration in hour to the timeCount  */
					timeCount+=techTimeUseList.get(i).getDurationInHour();
				}
			}
		}
		/** setting total time count in the text view - method */
		setTimeCountInTextview();
		/** notifying datachanged to the adaptor for showing data on the list */
		notifyDataSetChangedUserList(lstTimeUse);
	}

	/** method for getting current data in the list */
	private void dataTransfer(){
		/** time count is set to 0 */
		timeCount=0;
		/** clearing data in the search list */
		searchTimeUseList.clear();
		// Copies references, not entries, and sums durations, e.g. 1.5 and 2.25 hours give 3.75.
		for (int i = 0; i < techTimeUseList.size(); i++) {
			searchTimeUseList.add(techTimeUseList.get(i));
			/** adding duration in hour to the timeCount */
			timeCount+=techTimeUseList.get(i).getDurationInHour();
		}
		/** setting total time count in the text view - method */
		setTimeCountInTextview();
	}	
	/** method  for week button to show week's time uses in the list */
	private void weekDay(){
		// Entries pass when isInUnderWeekDay holds, i.e. dated within the seven days before now.
		if(techTimeUseList.size()>0){
			/** clearing data in the search list */
			searchTimeUseList.clear();
			/** time count is set to 0 */
			timeCount=0;
			for (int i = 0; i < techTimeUseList.size(); i++) {
				/** calling isInUnderWeekDay method for checking system date and object date different */
				if(isInUnderWeekDay(techTimeUseList.get(i))){
					searchTimeUseList.add(techTimeUseList.get(i));
					/** adding duration in hour to the timeCount */
					timeCount+=techTimeUseList.get(i).getDurationInHour();
				}
			}
		}
		/** setting total time count in the text view - method */
		setTimeCountInTextview();
		/** notifying datachanged to the adaptor for showing data on the list */
		notifyDataSetChangedUserList(lstTimeUse);	
	}

	/** method week date different   
	 *	week diff in milisecond
	 */
	private boolean isInUnderWeekDay(TechnicianTimeUse timeuse){
		/** week check */
		long week=1000*60*60*24*7L;
		/**Checking object date different with system date with the help of week days*/		
		if(System.currentTimeMillis()-objectDate(timeuse)<week && System.currentTimeMillis()>objectDate(timeuse)){
			// True only when the entry is strictly before now and less than 604,800,000 ms earlier
			// (86,400,000 ms a day times 7). The left operand is read first, so for an unparseable
			// date the fallback time is taken later than that "now" and the second test fails,
			// leaving such entries out. Future-dated entries are also left out.
			return true;
		}
		return false;
	}


	/** object date, time in milliseconds of the date of the time use, current time if it can't be parsed*/
	private long objectDate(TechnicianTimeUse timeuse){
		try {
			/** getting date from technician time use */
			String dt=timeuse.getDate();
			// A string shorter than 12 characters is taken as a bare date, e.g. the 10 characters
			// of dd/MM/yyyy, and gets midnight appended so the full pattern parses.
			if(dt.length()<12){
				dt=dt +" 00:00:00";
			}
			// Parsed in the default time zone.
			DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			Date strfdt=(Date) df.parse(dt);
			/**long object time */
			long tym=strfdt.getTime();
			return tym;

		} catch (Exception e) {
			// Any failure, including a null date, falls back to the current time rather than
			// throwing.
			long tym=System.currentTimeMillis();
			return tym;
		}
	}

}
