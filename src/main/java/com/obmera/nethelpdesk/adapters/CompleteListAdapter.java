package com.obmera.nethelpdesk.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Adapter that shows a list of strings, each in the txtDesc TextView of the given row layout,
 * through CompleteListViewHolder.
 */
public class CompleteListAdapter extends ArrayAdapter<String> {
	private int resource;

	private LayoutInflater inflater;

	public CompleteListAdapter(Context context, int resource, List<String> items) {
		super(context, resource, items);
		this.resource = resource;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CompleteListViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(resource, parent, false);
			holder = new CompleteListViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (CompleteListViewHolder) convertView.getTag();
		}
		// The row layout must contain txtDesc.
		holder.mTVItem.setText(getItem(position));
		return convertView;
	}
}
