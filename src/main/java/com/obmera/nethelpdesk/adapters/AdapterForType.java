/*
 * Turns TimeUseCode items into list rows. The constructor stores the row layout id and a layout
 * inflater, and getView uses both to build each row and write the item's description into its
 * txtTypeNameOnTypeItem text view.
 */
package com.obmera.nethelpdesk.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obmera.nethelpdesk.activities.R;
import com.obmera.nethelpdesk.model.TimeUseCode;

import java.util.List;

public class AdapterForType extends ArrayAdapter<TimeUseCode>{
	private int textViewResourceId;

	private LayoutInflater inflater;

	public AdapterForType(Context context, int textViewResourceId, List<TimeUseCode> objects) {

		super(context, textViewResourceId, objects);
		this.textViewResourceId = textViewResourceId;

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// getItem returns the element at this position in the list that was passed to the
		// constructor.
		TimeUseCode _oType = getItem(position);

		// Inflates a new row on every call and never reuses convertView; passing false leaves
		// attaching the row to the list itself.
		View row_object_view = inflater.inflate(textViewResourceId, parent, false);

		TextView obj_textViewOfObject;
		obj_textViewOfObject = (TextView) row_object_view.findViewById(R.id.txtTypeNameOnTypeItem);
		obj_textViewOfObject.setText(_oType.getDesc());

		return row_object_view;
	}
}
