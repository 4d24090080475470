/*
 * Shows each action as a list row of note text, who made it and time taken, inflating a new row
 * for every position.
 */
package com.obmera.nethelpdesk.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obmera.nethelpdesk.activities.R;
import com.obmera.nethelpdesk.model.Action;

import java.util.List;

public class AdapterForNotes extends ArrayAdapter<Action> {
	private int textViewResourceId;
	private LayoutInflater inflater;
	public AdapterForNotes(Context context, int textViewResourceId,
				List<Action> objects) {
		super(context, textViewResourceId, objects);
		this.inflater = (LayoutInflater)context.getSystemService
			      (Context.LAYOUT_INFLATER_SERVICE);
		this.textViewResourceId = textViewResourceId;
	}

	@Override
	public View getView(int position, View convertView,
							ViewGroup parent) {
	    // The three getters feed the text views directly, with no trimming or null handling here.
	    Action item = (Action) getItem(position);
	    View view = inflater.inflate(textViewResourceId, parent, false);
	    TextView txtNotesCatOnNoteslistitem = (TextView) view.findViewById(R.id.txtNotesCatOnNoteslistitem);
		TextView txtNotesUserOnNoteslistitem = (TextView) view.findViewById(R.id.txtNotesUserOnNoteslistitem);
		TextView txtNotesDateTimeOnNoteslistitem = (TextView) view.findViewById(R.id.txtNotesDateTimeOnNoteslistitem);
		
		txtNotesCatOnNoteslistitem.setText(item.getNote());
		txtNotesUserOnNoteslistitem.setText(item.getWho());
		txtNotesDateTimeOnNoteslistitem.setText(item.getTimetaken());
		 return view;
	}
}
