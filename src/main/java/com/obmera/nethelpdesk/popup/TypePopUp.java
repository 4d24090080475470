/*
 * Shows a non-cancelable translucent dialog listing time-use codes from TimeUseService and reports
 * the picked code to the AddNewTimeUse screen that opened it. The constructor casts the context to
 * both AddNewTimeUse and Activity, so only that activity can host it. On open the first code is
 * preselected into the EditText and the activity's type id. Each row tap replaces both and moves
 * the highlight. Save just closes, while cancel clears the text but leaves the last type id set on
 * the activity.
 */
package com.obmera.nethelpdesk.popup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.obmera.nethelpdesk.activities.AddNewTimeUse;
import com.obmera.nethelpdesk.activities.R;
import com.obmera.nethelpdesk.adapters.AdapterForType;
import com.obmera.nethelpdesk.model.TimeUseCode;
import com.obmera.nethelpdesk.services.TimeUseService;

import java.util.ArrayList;
import java.util.List;

public class TypePopUp implements AdapterView.OnItemClickListener{

	//init
	private Dialog dialog=null;
	private Context context;
	private AddNewTimeUse timeUse;
	/**
	 * Replaced by the service result each time the dialog opens; onItemClick indexes it by row
	 * position, so it must be the same list the adapter shows.
	 */
	private List<TimeUseCode> typeList=new ArrayList<TimeUseCode>();
	private LayoutInflater inflater;
	private TimeUseService timeUseService;
	private Activity activity;
	private EditText editText;
	/**
	 * Row background currently highlighted, kept so the next tap can reset it to white; null until
	 * the first tap.
	 */
	private RelativeLayout rlBackGround=null;
	
	
	public TypePopUp(Context context) {
		
		//init
		this.context=context;
		this.timeUse=(AddNewTimeUse)context;
		this.activity=(Activity)context;
		this.timeUseService=new TimeUseService();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 
	}
	
	public void showPopUp(EditText editText)
	{
		this.editText=editText;
		
		activity.runOnUiThread(new Runnable() {
			
			public void run() {
				
				//set theme
				dialog=new Dialog(context,android.R.style.Theme_Translucent_NoTitleBar);
				
				//animation set
				dialog.getWindow().getAttributes().windowAnimations = R.style.AnimationPopup;
				dialog.setCancelable(false);
				
				//inflate layout
				View popupView=inflater.inflate(R.layout.type_popup_layout, null, false);
				Button btnSaveOnDatePiker=(Button)popupView.findViewById(R.id.btnSaveOnType);
				Button btnCancelOnDatePicker=(Button)popupView.findViewById(R.id.btnCancelOnType);
				ListView listViewType=(ListView)popupView.findViewById(R.id.listViewType);
				listViewType.setOnItemClickListener(TypePopUp.this);
				setAdaptor(listViewType);
				btnSaveOnDatePiker.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						// dismiss the dialog
						dialog.dismiss();
						
					}
				});
				
				btnCancelOnDatePicker.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						TypePopUp.this.editText.setText("");
						dialog.dismiss();
						
					}
				});
				
				
				
				
				
				dialog.setContentView(popupView);
				dialog.show();
				
			}
		});
        
		
	}
	
	private void setAdaptor(ListView listViewType) 
	{
		// Runs inside the UI-thread runnable, so the service call is made on that thread.
		typeList=this.timeUseService.getAllTimeUseCode();
		// Preselects the first code before any tap; an empty list makes get(0) throw
		// IndexOutOfBoundsException.
		editText.setText(typeList.get(0).getDesc());
		this.timeUse.setTypeId(typeList.get(0).getTimeId());
		AdapterForType adapterForType=new AdapterForType(context, R.layout.type_item, typeList);
		listViewType.setAdapter(adapterForType);
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long arg3) 
	{
		// Unpaints the previously tapped row so only one row looks selected at a time.
		if(rlBackGround!=null)
		{
			rlBackGround.setBackgroundColor(Color.WHITE);
		}
		
		// Finds the row's layout inside the tapped view and paints it as the new highlight.
		rlBackGround=(RelativeLayout)view.findViewById(R.id.relativeLyout);
		rlBackGround.setBackgroundColor(Color.parseColor("#124b76"));
		this.editText.setText(typeList.get(position).getDesc());
		// Passing the code's time id keeps the activity's type id in step with the description now
		// shown in the field.
		this.timeUse.setTypeId(typeList.get(position).getTimeId());
	
		
	}
	
	

	
	
}
