/*
 * Builds one editable row for each asset field (an Info item). The item's validate type decides
 * whether the row shows a text box or a drop-down of lookup values. The focus, text-change and
 * selection listeners write user changes back into the same Info object: each stores the new
 * trimmed value and sets its flag to 1. The text watcher is attached before any text is filled in,
 * so setText calls later in getView can also change the stored value, unless the quiet flag is
 * raised around them. After filling, checks on kind, sequence numbers, licensee, access levels and
 * web-service version hide the row, mask the value or make it read-only, and relative date text is
 * turned into a formatted date through dateFarmator.
 */
package com.obmera.nethelpdesk.adapters;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.obmera.nethelpdesk.activities.R;
import com.obmera.nethelpdesk.model.Info;
import com.obmera.nethelpdesk.model.Lookup;
import com.obmera.nethelpdesk.model.UserInfo;
import com.obmera.nethelpdesk.popup.DatePickerPopUp;
import com.obmera.nethelpdesk.services.LookupService;
import com.obmera.nethelpdesk.services.SettingService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AdapterForMyAssets2 extends ArrayAdapter<Info> {
	/**
	 * Layout resource inflated for every row.
	 */
	private int textViewResourceId;
	private LayoutInflater inflater;
	/**
	 * The settingService supplies replacement label text, the date format setting, the access
	 * levels and the web-service version used in getView.
	 */
	private SettingService settingService = new SettingService();
	/**
	 * Source of the drop-down entries for rows whose validate type is "V".
	 */
	private LookupService lookupService = new LookupService();
	private ImageView pencil;
	private Object object;


	/**
	 * Keeps the row layout id and gets the inflater from the context's system service, so getView
	 * can inflate rows without a context lookup.
	 */
	public AdapterForMyAssets2(Context context, int textViewResourceId,
				List<Info> objects) {
		super(context, textViewResourceId, objects);
		this.textViewResourceId = textViewResourceId;
		this.inflater = (LayoutInflater)context.getSystemService
			      (Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView,
							ViewGroup parent) {
		
	    final Info item = getItem(position);
	    
	    // A fresh row is inflated on each call and convertView is replaced, so the listeners wired
	    // below belong only to this position's item.
	    convertView = inflater.inflate(textViewResourceId, parent,false);
	    
	    final RelativeLayout relativeLayout = (RelativeLayout) convertView.findViewById(R.id.relativeLyout);
		TextView txtlab_0 = (TextView) convertView.findViewById(R.id.txtLabel1);
		final EditText txtedit_1 = (EditText) convertView.findViewById(R.id.txtEdit1);
		ImageButton pencil = (ImageButton) convertView.findViewById(R.id.pencil);
		Calendar c = Calendar.getInstance();
		final Spinner spinner_1 = (Spinner) convertView.findViewById(R.id.spinnerOnAsset);
		
		//hide these fields for this licensee
		if(UserInfo.getinstance().getlicensedTo().toUpperCase().contains("EXAMPLECO")){
			// Sort sequences -3, -2 and -1 collapse the whole row with GONE, so it takes no space
			// in the list.
			if(item.getSortSeq() == -3 || item.getSortSeq() == -2 ||  item.getSortSeq() == -1){
				relativeLayout.setVisibility(View.GONE);
			}
		}
		
		//non editable date for edit mode
		if(item.getYvalidate().toString().equalsIgnoreCase("D")){
			// A date box that cannot take focus makes a tap reach the click listener, which opens
			// the date picker instead of the keyboard.
			txtedit_1.setFocusable(false);
		}
		
		pencil.setOnClickListener(
			new View.OnClickListener() {
				public void onClick(View v) {
					// Moving focus into the box triggers the focus listener below, which runs the
					// same save check.
					txtedit_1.requestFocus();
				}
			}
		);
		
		txtedit_1.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						// Only rows at level 2 or above, or with sort sequence zero or below, open
						// the picker; the focus listener uses the same gate.
						if( item.getYLevel() >= 2 || item.getSortSeq() <= 0 ){
							if(item.getYvalidate().toString().equalsIgnoreCase("D")){
								DatePickerPopUp dpp = new DatePickerPopUp(AdapterForMyAssets2.this.getContext()); 
								dpp.showPopUp(txtedit_1);
							}
						}
					}
				}
			);
		
		txtedit_1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	        @Override
	        public void onFocusChange(View view, boolean b) {
	        	// Runs on both gaining and losing focus. A null or literal "null" stored value
	        	// becomes "" first, so it compares equal to an empty box. The comparison trims
	        	// both sides and ignores case, so stored "Abc" against typed "abc " counts as no
	        	// change and the item is not flagged.
	        	if(item.getYLevel() >= 2 || item.getSortSeq() <= 0 ){
					if(item.getIData() == null)
						item.setIData("");
					
					if(item.getIData().equalsIgnoreCase("null")){
						item.setIData("");
					}
					
					if(!item.getIData().toString().trim().equalsIgnoreCase(txtedit_1.getText().toString().trim())
					
						&&(item.getIData() != null || txtedit_1.getText().toString().trim() != ""))
						{
						item.setFlag(1);
						item.setIData(txtedit_1.getText().toString().trim());
					}
	        	}
	        	
	        }
	    });
		
		// This watcher is attached before the text is set further down, so setText calls in this
		// method also run it, except those made while quiet is set. When the shown text differs
		// from the stored value, the stored value is replaced and the item is flagged.
		final boolean[] quiet = { false };
		txtedit_1.addTextChangedListener(new TextWatcher() {
			
			 @Override
			    public void onTextChanged(CharSequence s, int start, int before, int count) {
			 		if(quiet[0])
			 			return;
			        
			 		// Unlike the focus listener, this check has no level or sort-sequence gate,
			 		// and it does not turn a stored literal "null" into "".
			 		if(item.getIData() == null)
						item.setIData("");
			 		if(!item.getIData().toString().trim().equalsIgnoreCase(txtedit_1.getText().toString().trim())
							
							&&(item.getIData() != null || txtedit_1.getText().toString().trim() != ""))
							{
							item.setFlag(1);
							item.setIData(txtedit_1.getText().toString().trim());
						}
			    }

			    @Override
			    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			    }

			    @Override
			    public void afterTextChanged(Editable s) {

			    }

		});
		
		
		// Entry 0 of the list is a blank string, so choosing it stores "" and flags the item
		// whenever a non-empty value was stored.
		spinner_1.setOnItemSelectedListener(
			new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					
					if(item.getIData() == null)
						item.setIData("");
					
	            	if(!item.getIData().toString().trim().equalsIgnoreCase(spinner_1.getItemAtPosition(position).toString().trim())
								
						&&(item.getIData() != null || spinner_1.getItemAtPosition(position).toString().trim() != ""))
						{
						item.setFlag(1);
						item.setIData(spinner_1.getItemAtPosition(position).toString().trim());
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
				}
			}
		);

		
		// Three label cases. A name containing "(null)" shows no label. ISeq -4 uses replacement
		// string 4. Any other name is trimmed, and the case-sensitive word "Asset" is swapped for
		// replacement string 2. If the swap throws, the plain trimmed name already set stays
		// shown.
		if(item.getYname().contains("(null)"))
			txtlab_0.setText("");
		else if(item.getISeq() == -4) {
			txtlab_0.setText(settingService.getReplaceString(4, false));
		} else {
			txtlab_0.setText(item.getYname().trim());
			
			try{
				txtlab_0.setText(txtlab_0.getText().toString().trim().replace("Asset", settingService.getReplaceString(2, false)));
			}catch(Exception ex){
				
			}
		}
		//Type (V)
		String type = "";
		if(item.getYvalidate() != null)
			type = item.getYvalidate().toString();
		
		// Type "V" shows a spinner instead of the text box; both widgets keep their space because
		// INVISIBLE is used rather than GONE.
		if(type.equalsIgnoreCase("V")){ //multi choice
			txtedit_1.setVisibility(View.INVISIBLE);
			spinner_1.setVisibility(View.VISIBLE);
			
			List<Lookup> lookups =  lookupService.getLookup(item.getYLookupID(), true);
			// The array is one longer than the lookups: with three lookups it holds four entries,
			// a blank at index 0 and lookup values 0 to 2 at indexes 1 to 3.
			String[] values = new String[lookups.size() +1];
			
			for (int i=0; i<lookups.size()+1;i++){
				if( i == 0){
					values[i] = "";
				}
				else
					values[i] = lookups.get(i-1).getFValue();
			}
            ArrayAdapter<String> monthAdapter = new ArrayAdapter<String>(AdapterForMyAssets2.this.getContext(), R.layout.custom_spinner, values);
			monthAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
	        spinner_1.setAdapter(monthAdapter);
			
			// Scans every entry, index 0 through lookups.size(), and selects the first
			// case-insensitive match with the stored value; with no match the spinner keeps its
			// default selection.
			for (int i=0; i<=lookups.size();i++){
				if(spinner_1.getItemAtPosition(i).toString().equalsIgnoreCase(item.getIData())){
                    spinner_1.setSelection(i);
                    break;
                }
			}
			
		}
		else{
			
			txtedit_1.setVisibility(View.VISIBLE);
			spinner_1.setVisibility(View.INVISIBLE);
			// These setText calls already run the watcher. Filling the box with the stored value
			// compares equal and does not flag the item. Clearing a value that contains "(null)"
			// does differ, so the watcher flags the item and stores "" before setIData sets ""
			// again.
			if(item.getIData() == null)
			{
				txtedit_1.setText("");
				item.setIData("");
			}
			else if(item.getIData().contains("(null)"))
			{
				txtedit_1.setText("");
				item.setIData("");
			}
			else txtedit_1.setText(item.getIData().trim());
	
			
			// Kind "D" with ISeq -6, -5 or -3, and kind "S" with ISeq -3, lose their key listener,
			// so the text stays shown but cannot be typed into, and the pencil is hidden.
			if(item.getIKind().contains("D"))
			{
				if(item.getISeq() == -6 || item.getISeq() == -5 || item.getISeq() == -3)
				{
					txtedit_1.setKeyListener(null);
					pencil.setVisibility(View.INVISIBLE);
				}
			}
			else if(item.getIKind().contains("S"))
			{
				if(item.getISeq() == -3)
				{
					txtedit_1.setKeyListener(null);					
					pencil.setVisibility(View.INVISIBLE);
				}
			}
			
			//password
			if(type.contains("P")){
				// The quiet flag stops the watcher from storing the mask as the item's new value
				// and flagging it.
				quiet[0] = true;
				txtedit_1.setText("********");
				quiet[0] = false;
				txtedit_1.setKeyListener(null);					
				pencil.setVisibility(View.INVISIBLE);		
			}
			else if(type.trim().isEmpty() && item.getSortSeq() > 0){
				// A blank type on a positive sort sequence gets a numeric keyboard that allows
				// decimals.
				txtedit_1.setInputType( InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);				
			}
		}
		
		// A note row whose box shows the literal text "null" is blanked, and the box may grow to
		// four lines.
		if(item.getYname().equalsIgnoreCase("note")){
			if(txtedit_1.getText().toString().equalsIgnoreCase("null")){
				txtedit_1.setText("");
			}
			txtedit_1.setMaxLines(4);
		}
		
		if(item.getYvalidate().toString().equalsIgnoreCase("D"))
		{
			if(item.getSortSeq() == -999)
			{
				// All digits in the text are joined into one count: "3 WEEKS BEFORE" gives "3",
				// matches " WEEK" and has dateRange -1, so the calendar moves 21 days back.
				String days = item.getIData().replaceAll("[^0-9]", "");			
				if(!(days.isEmpty()) && item.getIData().toUpperCase().matches(".* (DAY|WEEK|MONTH|YEAR).*"))
				{
					Date date = null;
					String dateFormat = settingService.getStringSetting("dateFormat");
					date = c.getTime();
					
					
					Calendar mCalendar = Calendar.getInstance();
					Integer dateRange = 1;
					if(item.getIData().toUpperCase().contains("BEFORE"))
						dateRange = -1;
					// Only text naming a unit gets here; a date already filled in is left as it is.
					if(!(item.getIData().toUpperCase().equalsIgnoreCase("TODAY"))){
						if(item.getIData().toUpperCase().contains(" DAY"))
							mCalendar.add(Calendar.DATE ,(Integer.parseInt(days) *dateRange)); //today + number of days
						else if(item.getIData().toUpperCase().contains(" WEEK"))
							mCalendar.add(Calendar.DATE ,((Integer.parseInt(days) *7) *dateRange)); //today + number of weeks
						else if(item.getIData().toUpperCase().contains(" MONTH"))
							mCalendar.add(Calendar.MONTH ,(Integer.parseInt(days) *dateRange)); //today + number of months
						else if(item.getIData().toUpperCase().contains(" YEAR"))
							mCalendar.add(Calendar.YEAR ,(Integer.parseInt(days) *dateRange)); //today + number of years
					}
					
					int year = mCalendar.get(Calendar.YEAR);
					int month = mCalendar.get(Calendar.MONTH);
					int day = mCalendar.get(Calendar.DAY_OF_MONTH);
					// Calendar.MONTH is zero-based, so it is raised to 1 to 12 before formatting.
					month++;
					
					// Runs the watcher with quiet off, so the stored relative text such as "3
					// WEEKS" is replaced by the formatted date and the item is flagged.
					txtedit_1.setText(dateFarmator(year, month, day));
					
					
				}else if(item.getIData().toUpperCase().equalsIgnoreCase("TODAY"))
				{
					Date date = null;
					String dateFormat = settingService.getStringSetting("dateFormat");
					date = c.getTime();
					
											
					Calendar mCalendar = Calendar.getInstance();
									
					int year = mCalendar.get(Calendar.YEAR);
					int month = mCalendar.get(Calendar.MONTH);
					int day = mCalendar.get(Calendar.DAY_OF_MONTH);
					month++;
					
					txtedit_1.setText(dateFarmator(year, month, day));
					
				}
					
			}
		}
		
		// Sort sequence 0 on kind "D" follows access level 2: level 1 makes it read-only, and
		// level 0 also masks the value. Other level values change nothing.
		if(item.getSortSeq() == 0 && item.getIKind().contains("D")){
			if(settingService.getAssLevel(2) == 1){
				txtedit_1.setKeyListener(null);
				pencil.setVisibility(View.INVISIBLE);
			}
			else if(settingService.getAssLevel(2) == 0){
				quiet[0] = true;
				txtedit_1.setText("********");
				quiet[0] = false;
				txtedit_1.setKeyListener(null);
				pencil.setVisibility(View.INVISIBLE);
			}
		}
		
		// Sort sequence -4 applies the same two cases, using access level 1 instead.
		if(item.getSortSeq() == -4 && item.getIKind().contains("D")){
			if(settingService.getAssLevel(1) == 1){
				txtedit_1.setKeyListener(null);
				pencil.setVisibility(View.INVISIBLE);
			}
			else if(settingService.getAssLevel(1) == 0){
				quiet[0] = true;
				txtedit_1.setText("********");
				quiet[0] = false;
				txtedit_1.setKeyListener(null);
				pencil.setVisibility(View.INVISIBLE);
			}
		}
		
		// Access level 0 of 0 locks every kind "D" row, whatever its sequence.
		if(settingService.getAssLevel(0) == 0 && item.getIKind().contains("D")){
			txtedit_1.setKeyListener(null);
			pencil.setVisibility(View.INVISIBLE);
		}

		//read-only for web service versions above 4.55
		if(item.getIKind().contains("D") && item.getYLevel() < 2 && item.getISeq() > -1
				&& settingService.getWebService() > 4.55){
			txtedit_1.setKeyListener(null);
			// The spinner is disabled too here, because a "V" row has no text box in use.
			spinner_1.setEnabled(false);
			pencil.setVisibility(View.INVISIBLE);
		}
		
		return convertView;	
					
	}
	

	/**
	 * Builds "day/month/year" text with the day padded to two digits and parses it with
	 * dd/MM/yyyy; for example, day 5 and month 3 give "05/03/" followed by the year. The parsed
	 * date is then formatted again for display.
	 */
	private String dateFarmator(int year, int month, int day) {
		String date = "";
		
		if(day < 10)
			date = "0"+ day + "/" ;
		else
			date = day + "/";
		if(month+1 < 10)
			date = date +"0"+ month + "/" ;
		else
			date = date + month+ "/" ;
		
		date = date + year;
		SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
		java.util.Date startDate = null;
        try {
               startDate = df.parse(date);
        } catch (ParseException e) {

        }
        String newDateString = "";
            String dateFormat = settingService.getStringSetting("dateFormat");
            // An empty dateFormat setting falls back to the device's locale date format; otherwise
            // the setting is used as a SimpleDateFormat pattern.
            if (dateFormat.isEmpty()) {
                newDateString = DateFormat.getDateFormat(getContext()).format(startDate); //android dateformat
            } else {
                SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
                newDateString = sdf.format(startDate); //server dateformat
            }

            java.util.Date now = new java.util.Date();
												
            String s = "";
            if(now.getHours() < 10)
                s = s + "0";
            s = s + now.getHours();
            String h = s;
             s = "";
            if(now.getMinutes() < 10)
                s = s + "0";
            s = s + now.getMinutes();
            String m = s;
             s = "";
            if(now.getSeconds() < 10)
                s = s + "0";
            s = s + now.getSeconds();
            String sec = s;
		
		String dateTime = newDateString;
		
		return dateTime;
		
	}
}
