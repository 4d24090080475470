/*
 * Binds navigation drawer entries to rows, reusing convertView when one is given and filling each
 * row's icon, title and optional counter from the NavDrawerItem at that position.
 */
package com.obmera.nethelpdesk.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmera.nethelpdesk.activities.R;
import com.obmera.nethelpdesk.model.NavDrawerItem;

import java.util.ArrayList;

public class AdapterForDrawerItem extends BaseAdapter
{
	private Context context;
	private ArrayList<NavDrawerItem> navDrawerItems;

	public AdapterForDrawerItem(Context context, ArrayList<NavDrawerItem> navDrawerItems)
	{
		this.context = context;
		this.navDrawerItems = navDrawerItems;
	}

	@Override
	public int getCount()
	{
		return navDrawerItems.size();
	}

	@Override
	public Object getItem(int position)
	{
		return navDrawerItems.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The position doubles as the row id, so an id stays stable only while the list order is
		// unchanged.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// A row is inflated only when the list has no recycled view to hand over; otherwise the
		// old row's views are refilled below.
		if (convertView == null)
		{
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.drawer_list_item, null);
		}

		// The icon and title ids come from the support library's resources, so drawer_list_item
		// must use those ids.
		ImageView imgIcon = (ImageView) convertView.findViewById(android.support.v4.R.id.icon);
		TextView txtTitle = (TextView) convertView.findViewById(android.support.v4.R.id.title);
		TextView txtCount = (TextView) convertView.findViewById(R.id.counter);

		imgIcon.setImageResource(navDrawerItems.get(position).getIcon());
		txtTitle.setText(navDrawerItems.get(position).getTitle());
		// displaying count
		// check whether it set visible or not
		if(navDrawerItems.get(position).getCounterVisibility())
		{
			txtCount.setText(navDrawerItems.get(position).getCount());
		}
		else 
		{
			// hide the counter view
			txtCount.setVisibility(View.GONE);
		}
		
		// Any title containing "My Requests" shows its counter even when the item's counter
		// visibility is off, because this check runs after the hide above.
		if(navDrawerItems.get(position).getTitle().contains("My Requests"))
		{
			txtCount.setText(navDrawerItems.get(position).getCount());
			txtCount.setVisibility(View.VISIBLE);
		}

		return convertView;
	}
	
}
