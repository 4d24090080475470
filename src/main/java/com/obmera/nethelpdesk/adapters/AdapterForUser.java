/*
 * Turns User items into list rows that show each user's name and email. getView inflates the
 * layout id saved by the constructor, and that layout must contain txtUserNameOnUserlistitem and
 * txtUserIdOnUserlistitem.
 */
package com.obmera.nethelpdesk.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obmera.nethelpdesk.activities.R;
import com.obmera.nethelpdesk.model.User;

import java.util.List;

public class AdapterForUser extends ArrayAdapter<User> {

	private LayoutInflater inflater;

	private int textViewResourceId;

  	public AdapterForUser(Context context, int textViewResourceId, List<User> objects) {

		super(context, textViewResourceId, objects);
	   inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	   this.textViewResourceId=textViewResourceId;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		User _user = getItem(position);

		// A fresh row is inflated on each call, and convertView is never reused.
		View row_object_view = inflater.inflate(textViewResourceId, parent,false);

		TextView lblUserName;
		TextView lblUserId;

		lblUserName=(TextView) row_object_view.findViewById(R.id.txtUserNameOnUserlistitem);
		lblUserId=(TextView) row_object_view.findViewById(R.id.txtUserIdOnUserlistitem);

		// Appending an empty string turns whatever getUusername returns into text, so a null value
		// shows as the word null.
		lblUserName.setText(_user.getUusername() + "");
		// The email is written into the view whose id is named txtUserIdOnUserlistitem.
		lblUserId.setText(_user.getUemail());



		return row_object_view;
	}

}
