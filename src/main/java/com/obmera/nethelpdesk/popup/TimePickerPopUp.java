/*
 * Shows a non-cancelable translucent dialog with a time picker that writes the chosen time into a
 * caller-supplied EditText as HH:mm:ss. The constructor casts the context to Activity, so it must
 * be one. showPopUp builds the dialog on the UI thread and fills the field with the current time
 * at once. Each picker change rewrites the field, save only closes the dialog, and cancel clears
 * the field first.
 */
package com.obmera.nethelpdesk.popup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TimePicker;

import com.obmera.nethelpdesk.activities.R;

import java.util.Calendar;
import java.util.Date;

public class TimePickerPopUp implements TimePicker.OnTimeChangedListener{
	
	//init
	private Dialog dialog=null;
	private Context context;
	private Activity activity;
	private LayoutInflater inflater;
	private Object object;
	
	private EditText editText;
	
	public TimePickerPopUp(Context context) {
		
		//init
		this.context=context;
		this.activity=(Activity)context;
		this.object=context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 
	}
	
	
	public void showPopUp(EditText editText)
	{
		// Stored before the dialog is built because the picker callback and the cancel button both
		// read it later.
		this.editText=editText;
		
		activity.runOnUiThread(new Runnable() {
			
			public void run() {
				
				//set theme
				dialog=new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
				
				//animation set
				dialog.getWindow().getAttributes().windowAnimations = R.style.AnimationPopup;
				dialog.setCancelable(false);
				
				//inflate layout
				View popupView=inflater.inflate(R.layout.time_piker_layout, null, false);
				Button btnSaveOnDatePiker=(Button)popupView.findViewById(R.id.btnSaveOnDatePiker);
				Button btnCancelOnDatePicker=(Button)popupView.findViewById(R.id.btnCancelOnDatePicker);
				TimePicker picker=(TimePicker)popupView.findViewById(R.id.timePicker);
				// This object is the listener, so each wheel change goes to onTimeChanged and
				// updates the field live; nothing is read from the picker on save.
				picker.setOnTimeChangedListener(TimePickerPopUp.this);
				
				// start with the current time
				Calendar c=Calendar.getInstance();
				TimePickerPopUp.this.editText.setText(""+dateFarmator(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND)));
				btnSaveOnDatePiker.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						// dismiss the dialog
						dialog.dismiss();
						
					}
				});
				
				btnCancelOnDatePicker.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						// Cancel empties the field rather than restoring whatever text it held
						// before the popup opened.
						TimePickerPopUp.this.editText.setText("");
						dialog.dismiss();
						
					}
				});
				
				
				
				
				
				dialog.setContentView(popupView);
				dialog.show();
				
				
			}
		});
		
		
                
	}
	
	
	/**
	 * Zero-pads each part below 10 to two digits and joins them with colons; for example h=7, m=5,
	 * s=30 gives "07:05:30".
	 */
	private String dateFarmator(int h,int m,int s)
    {
    	String hour=""+h;
  	  	if(h<10)
  	  	{
  		  hour="0"+h;
  	  	}
  	  	
  	    String minute=""+m;
  	  	if(m<10)
  	  	{
  		  minute="0"+m;
  	  	}
  	  
  	    String second=""+s;
  	  	if(s<10)
  	  	{
  		  second="0"+s;
  	  	}
    	
    	
    	return hour+":"+minute+":"+second;
    }


	

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		Date d=new Date();
		// The picker reports only hour and minute, so the seconds come from the wall clock at the
		// moment of the change.
		this.editText.setText(dateFarmator(hourOfDay, minute, d.getSeconds()));
		
	}

}
