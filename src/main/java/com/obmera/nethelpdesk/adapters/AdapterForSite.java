/*
 * Lists sites by their trimmed description, inflating a new row for each position.
 */
package com.obmera.nethelpdesk.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obmera.nethelpdesk.activities.R;
import com.obmera.nethelpdesk.model.Site;

import java.util.List;

public class AdapterForSite extends ArrayAdapter<Site> {
	private int textViewResourceId;
	private LayoutInflater inflater;

	public AdapterForSite(Context context, int textViewResourceId,
				List<com.obmera.nethelpdesk.model.Site> objects) {
		super(context, textViewResourceId, objects);
		this.textViewResourceId = textViewResourceId;
		this.inflater = (LayoutInflater)context.getSystemService
			      (Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView,
							ViewGroup parent) {
	    final com.obmera.nethelpdesk.model.Site item = (com.obmera.nethelpdesk.model.Site) getItem(position);
	    final View view = inflater.inflate(textViewResourceId, parent, false);
	    final TextView txtAssetsNameOnAssetslistitem = (TextView) view.findViewById(R.id.txtAssetsNameOnAssetslistitem);

		// Only the description is shown; trim removes leading and trailing spaces from it.
		txtAssetsNameOnAssetslistitem.setText(item.getSdesc().trim());

		 return view;
	}
}
