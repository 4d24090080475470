/*
 * Lists technician time-use entries, each row showing description, hours, date incurred and type
 * name, on a newly inflated view.
 */
package com.obmera.nethelpdesk.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obmera.nethelpdesk.activities.R;
import com.obmera.nethelpdesk.model.TechnicianTimeUse;

import java.util.List;

public class AdapterForTimeUse extends ArrayAdapter<TechnicianTimeUse> {
	private int textViewResourceId;
	private LayoutInflater inflater;

	public AdapterForTimeUse(Context context, int textViewResourceId,
				List<TechnicianTimeUse> objects) {
		super(context, textViewResourceId, objects);
		this.inflater = (LayoutInflater)context.getSystemService
			      (Context.LAYOUT_INFLATER_SERVICE);
		this.textViewResourceId = textViewResourceId;
	}

	@Override
	public View getView(int position, View convertView,
							ViewGroup parent) {
	    TechnicianTimeUse item = (TechnicianTimeUse) getItem(position);
	    View view = inflater.inflate(textViewResourceId, parent, false);
	    TextView txtDescOnExpenseListItem = (TextView) view.findViewById(R.id.txtDescOnExpenseListItem);
		TextView txtTimeOnExpenseListItem = (TextView) view.findViewById(R.id.txtTimeOnExpenseListItem);
		TextView txtDateOnExpenseListItem = (TextView) view.findViewById(R.id.txtDateOnExpenseListItem);
		TextView txtTypeOnExpenseListItem = (TextView) view.findViewById(R.id.txtTypeOnExpenseListItem);

		txtDescOnExpenseListItem.setText(item.getDesc());
		// Hours are rounded to two decimals, so 1.5 shows as "Hours: 1.50", using the default
		// locale's decimal separator.
		txtTimeOnExpenseListItem.setText("Hours: " + String.format("%.2f", item.getDurationInHour()));
		txtDateOnExpenseListItem.setText("Date Incurred: " + item.getDate());
		txtTypeOnExpenseListItem.setText("Type: " + item.getTypeName());

		 return view;
	}
}
