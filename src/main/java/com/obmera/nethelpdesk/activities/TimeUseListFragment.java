package com.obmera.nethelpdesk.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obmera.nethelpdesk.adapters.AdapterForTimeUse;
import com.obmera.nethelpdesk.model.TechnicianTimeUse;
import com.obmera.nethelpdesk.popup.SimpleDatePickerPopUp;
import com.obmera.nethelpdesk.services.TechnicianTimeUseService;
import com.obmera.nethelpdesk.util.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Fragment variant that loads synchronously, adds an options menu and opens a date picker for the
 * day filter. techTimeUseList holds all entries, and searchTimeUseList holds the shown entries
 * plus their total.
 */
public class TimeUseListFragment extends Fragment implements  View.OnClickListener,
AdapterView.OnItemClickListener {	
	private Button  btnBack, btnAdd, btnToday, btnWeek, btnDay, btnAll;
	private EditText  edtSearch;
	private TextView txtTimeCount;
	private ListView lstTimeUse;
	private String dateString = new String("");
	private List<TechnicianTimeUse> techTimeUseList=new ArrayList<TechnicianTimeUse>();
	/**
	 * Passed to the adapter, so filters must mutate this list in place rather than reassign it.
	 */
	private List<TechnicianTimeUse> searchTimeUseList=new ArrayList<TechnicianTimeUse>();
	private TechnicianTimeUseService techTimeUseService;
	private Utils utils;
	/** time count for total logged time */
	private float timeCount=0;
	/** inflated view of the component */
	View inflatedView = null;

	/** This method creates view for the fragment */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		inflatedView = inflater.inflate(R.layout.times_uses_list, container, false);
		// The cast requires the host activity to be a NavDrawer; any other host throws
		// ClassCastException.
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
		/** initialize Search text Field */
		edtSearch = (EditText) inflatedView.findViewById(R.id.edtSearchOnTimeUseList);
		/** initialize Total Time Count TextView */
		txtTimeCount = (TextView) inflatedView.findViewById(R.id.txtTimeCountOnTimeUseList);
		/** initialize time use list */
		lstTimeUse = (ListView) inflatedView.findViewById(R.id.listUserOnTimeUseList);
		// Only the four filter buttons get click listeners here.
		lstTimeUse.setOnItemClickListener(this);
		/** adding click listener on all buttons */
		btnToday.setOnClickListener(this);
		btnWeek.setOnClickListener(this);
		btnDay.setOnClickListener(this);
		btnAll.setOnClickListener(this);
		
		/** search user list when text is changed */
		edtSearch.addTextChangedListener(new TextWatcher() {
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
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}
		});
		/** set selected image for all button */
		onAllClick();
		/** getting data for time use list */
		getDate();
		/** set list data to the adaptor */
		setAdaptor();
		// By this point getDate has filled searchTimeUseList and setAdaptor has bound it, both on
		// the UI thread.
		return inflatedView;
	}
	
	/** add menu in on create options menu */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Called only because onCreate sets setHasOptionsMenu(true); without it this menu is never
        // inflated.
        inflater.inflate(R.menu.add_new_item_timeuse, menu);
    }
	
	/** This method is called when this page is shown up */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
    }
	
	@Override
	public void onClick(View view) {
		if(view==btnBack){	

		}else if(view==btnAdd){	
			Intent addnew=new Intent(getActivity(),AddNewTimeUse.class);
			/** starting an activity result to get rosult from Add New Technician Time Use Activity*/
			startActivityForResult(addnew, 1);

		}else if(view==btnToday){
			/** get current date */
			SimpleDateFormat simpleDateFormat=new SimpleDateFormat("dd/MM/yyyy");
			// today() prefix-matches stored dates, so they must start with this dd/MM/yyyy form.
			today(simpleDateFormat.format(new Date()));
			/** set selected button image */
			onTodayClick();
			
		}else if(view==btnWeek){
			weekDay();
			/** set selected button image*/
			onWeekClick();
			
		}else if(view==btnDay){
			/** show date picker pop up for choosing a day */
			SimpleDatePickerPopUp s = new SimpleDatePickerPopUp(getActivity());
			// Only opens the picker. The list and button images change in the public day(String).
			s.showPopUp();
			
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
		// Selects one button and resets the other three, so exactly one filter looks selected.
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
		// Sets the text directly, so it must run on the UI thread. %.2f gives two decimals, e.g.
		// 3.75 hours shows as "3.75".
		txtTimeCount.setText("Total Logged Time: "+String.format("%.2f", timeCount) +" Hours");
	}
	/** getting time use list from the time use service **/
	private void getDate(){
		// Blocks the calling thread, here the UI thread from onCreateView, until the service
		// returns.
		techTimeUseList=techTimeUseService.getTechnicianTimeUses();
		dataTransfer();
	}
	/**method for setting time use data to the list*/
	public void setAdaptor(){
			/**assigning an adaptor object */
			AdapterForTimeUse adapter = new AdapterForTimeUse(getActivity(), R.layout.expense_list_item, searchTimeUseList);
			/**setting adaptor to listview */
			lstTimeUse.setAdapter(adapter);
	}
	/**
	 * When already on the UI thread, runOnUiThread runs at once. A missing adapter's
	 * NullPointerException is caught.
	 */
	public void notifyDataSetChangedUserList(final ListView listview){
		//Running on the UI of the activity
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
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
		if (resultCode == Activity.RESULT_OK) {
			// Only a RESULT_OK reply to request code 1 adds the returned entry: at the top of the
			// shown list and the end of the full list.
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
				// Matches when the description contains the text or the type name starts with it,
				// both in lowercase. A null type name becomes "null" through +"". An empty full
				// list leaves the previous rows and total unchanged.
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
		// dt must be the dd/MM/yyyy prefix of the stored date strings.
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
		// Copies references and sums durations, e.g. 1.5 and 2.25 hours give 3.75.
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
			// Within the seven days (604,800,000 ms) before now and strictly before now. Because
			// the left operand is read first, unparseable dates fall back to a later "now" and
			// fail the second test, so they are left out.
			return true;
		}
		return false;
	}


	/** object date, time in milliseconds of the date of the time use, current time if it can't be parsed*/
	private long objectDate(TechnicianTimeUse timeuse){
		try {
			/** getting date from technician time use */
			String dt=timeuse.getDate();
			// Strings under 12 characters, such as a 10-character dd/MM/yyyy date, get midnight
			// appended before parsing in the default time zone.
			if(dt.length()<12){
				dt=dt +" 00:00:00";
			}
			DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			Date strfdt=(Date) df.parse(dt);
			/**long object time */
			long tym=strfdt.getTime();
			return tym;

		} catch (Exception e) {
			// Any parse failure or null date yields the current time.
			long tym=System.currentTimeMillis();
			return tym;
		}
	}

}
