/*
 * Renders search results, inflating a new row each time. The result's numeric type picks which one
 * of eight icons becomes visible, and the result's text fields fill a main and a secondary line.
 */
package com.obmera.nethelpdesk.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmera.nethelpdesk.activities.R;
import com.obmera.nethelpdesk.model.SearchObj;
import com.obmera.nethelpdesk.services.ItemService;

import java.util.List;

public class AdapterForSearch extends ArrayAdapter<SearchObj > {
	private int textViewResourceId;
	private LayoutInflater inflater;
	private ItemService itemService = new ItemService(null);
	private ImageView siteImage;
	private ImageView clientImage;
	private ImageView userImage;
	private ImageView ticketImage;
	private ImageView expenseImage;
	private ImageView journeyImage;
	private ImageView assetImage;
	private ImageView timeUseImage;

	public AdapterForSearch(Context context, int textViewResourceId,
				List<SearchObj > objects) {
		super(context, textViewResourceId, objects);
		this.textViewResourceId = textViewResourceId;
		this.inflater = (LayoutInflater)context.getSystemService
			      (Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView,
							ViewGroup parent) {
	    final SearchObj item = (SearchObj ) getItem(position);
	    View view = inflater.inflate(textViewResourceId, parent, false);
	    final TextView mainText= (TextView) view.findViewById(R.id.mainText);
		TextView secText = (TextView) view.findViewById(R.id.secondaryText);
		ImageView siteImage = (ImageView)view.findViewById(R.id.siteImage);
		ImageView clientImage = (ImageView)view.findViewById(R.id.clientImage);
		ImageView userImage = (ImageView)view.findViewById(R.id.userImage);
		ImageView ticketImage = (ImageView)view.findViewById(R.id.ticketImage);
		ImageView assetImage = (ImageView)view.findViewById(R.id.assetImage);
		ImageView expenseImage = (ImageView)view.findViewById(R.id.expenseImage);
		ImageView journeyImage = (ImageView)view.findViewById(R.id.journeyImage);
		ImageView timeUseImage = (ImageView)view.findViewById(R.id.timeUseImage);


		// Types 1 to 8 map to client, site, user, ticket, expense, journey, asset and time-use
		// icons. Any other type changes no icon's visibility, so the layout defaults stand.
		switch (item.getType())
		{
			case 1:
				clientImage.setVisibility(View.VISIBLE);
				break;
			case 2:
				siteImage.setVisibility(View.VISIBLE);
				break;
			case 3:
				userImage.setVisibility(View.VISIBLE);
				break;
			case 4:
				ticketImage.setVisibility(View.VISIBLE);
				break;
			case 5:
				expenseImage.setVisibility(View.VISIBLE);
				break;
			case 6:
				journeyImage.setVisibility(View.VISIBLE);
				break;
			case 7:
				assetImage.setVisibility(View.VISIBLE);
				break;
			case 8:
				timeUseImage.setVisibility(View.VISIBLE);
				break;
		}
	    
		mainText.setText(item.getSearch1());
		// Asset results (type 7) show their third search field on the second line; every other
		// type shows the second.
		if (item.getType() == 7)
			secText.setText(item.getSearch3());
		else
			secText.setText(item.getSearch2());


		 return view;
	}
}
