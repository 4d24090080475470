/*
 * Lists the users of the site passed in, with a search box that filters by name. userList holds
 * the full list from UserService. searchUserList is the list bound to the adapter; it is refilled
 * in place by dataTransfer or the search, and then the adapter is notified. Tapping a row opens
 * UserDetail in "Detail" mode with request code 2, and an OK result reloads the list.
 */
package com.obmera.nethelpdesk.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obmera.nethelpdesk.adapters.AdapterForUser;
import com.obmera.nethelpdesk.model.Client;
import com.obmera.nethelpdesk.model.Site;
import com.obmera.nethelpdesk.model.User;
import com.obmera.nethelpdesk.services.UserService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserList extends AppCompatActivity implements View.OnClickListener {
	private Button btnBack, btnAdd;
	private ListView lvUserList;
	private List<User> userList = new ArrayList<User>();
	/**
	 * The adapter holds this exact list object, so it is only cleared and refilled, never
	 * reassigned, or the ListView would keep showing stale rows.
	 */
	private List<User> searchUserList = new ArrayList<User>();
	private Site site = new Site();
	private Client client = new Client();
	private EditText edtSearch;
	private TextView txtRecNotFound;

	private UserService userService = new UserService();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_list);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#0f61a1")));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		site = (Site) getIntent().getSerializableExtra("siteobj");
		client = (Client) getIntent().getSerializableExtra("clientObj");

		lvUserList = (ListView) findViewById(R.id.listUserOnUserList);
		edtSearch = (EditText) findViewById(R.id.edtSearchOnUserList);
		txtRecNotFound = (TextView) findViewById(R.id.txtRecnotFoundOnUserList);
		userList = userService.getUser(site);

		// Filled before the adapter is set, so the list first shows every user.
		dataTransfer();

		if (userList.size() == 0) {
			txtRecNotFound.setVisibility(View.VISIBLE);
		}

		edtSearch.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				// Both sides are lower-cased, so the match ignores case; "AN" finds "Dana".
				String text = s.toString().toLowerCase();
				searchMethodFronList(text);

			}
		});

		lvUserList.setAdapter(new AdapterForUser(this, R.layout.user_listitem, searchUserList));
		lvUserList.setSelector(R.drawable.item_selector);

		lvUserList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Intent i = new Intent(UserList.this, UserDetail.class);
				// The position indexes searchUserList because that is what the adapter shows; with
				// a filter active, userList would give the wrong user.
				i.putExtra("userobj", (Serializable) searchUserList.get(position));
				i.putExtra("siteobj", site);
				i.putExtra("clientObj", client);
				i.putExtra("temp", "Detail");
				i.putExtra("timetakennotuserexist", getIntent().getStringExtra("timetakennotuserexist"));
				startActivityForResult(i, 2);
			}
		});
	}

	// OnCreateOption MEnu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.plain_action_bar, menu);
		return super.onCreateOptionsMenu(menu);
	}

	// Option Item Selected
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == android.R.id.home) {
			finish();
		}

		else if (item.getItemId() == R.id.home_action_bar) {

			Intent i = new Intent(UserList.this, NavDrawer.class);
			startActivity(i);

		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View view) {
		if (view == btnBack) {
			finish();
		} else if (view == btnAdd) {
			Intent i = new Intent(UserList.this, Dashboard.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(i);
		}

	}

	/**
	 * Runs on the UI thread; any exception, for example from an adapter of another type, is
	 * printed and not rethrown.
	 */
	public void notifyDataSetChangedUserList(final ListView listview) {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				try {
					System.out.println("notifyDataSetChangedUserList is called==========");
					((AdapterForUser) listview.getAdapter()).notifyDataSetChanged();

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent i) {


		super.onActivityResult(requestCode, resultCode, i);
		// Request code 1 appends the service's last user and hides the not-found label because the
		// list is no longer empty.
		if (resultCode == RESULT_OK && requestCode == 1) {

			userList.add(userService.getLastUser());
			dataTransfer();

			if (txtRecNotFound.getVisibility() == View.VISIBLE) {
				txtRecNotFound.setVisibility(View.GONE);
			}

			notifyDataSetChangedUserList(lvUserList);

		} else if (resultCode == RESULT_OK && requestCode == 2) {

			// userList can be reassigned because only searchUserList is bound; it is rebuilt from
			// the reloaded list, so every user shows again.
			userList.clear();
			userList = userService.getUser(site);
			dataTransfer();

			notifyDataSetChangedUserList(lvUserList);
		}


	}

	/**
	 * Empty text restores the full list; otherwise keeps users whose name contains the text. With
	 * an empty userList, the filtered list is left as it was.
	 */
	private void searchMethodFronList(String text) {

		if (text.equals("")) {

			System.out.println("Epmpty String======================");

			dataTransfer();

		} else {

			if (userList.size() > 0) {

				searchUserList.clear();

				for (int i = 0; i < userList.size(); i++) {

					if (userList.get(i).getUusername().toLowerCase().contains(text)) {
						searchUserList.add(userList.get(i));
					}
				}
			}

		}

		notifyDataSetChangedUserList(lvUserList);

		// The label follows the filtered list, so a search with no hits shows "not found" even
		// when users exist.
		if (searchUserList.size() == 0) {
			txtRecNotFound.setVisibility(View.VISIBLE);
		} else {
			txtRecNotFound.setVisibility(View.GONE);
		}

		System.out.println("Text Change Lisner  text==" + text);

	}

	/**
	 * Copies references only, so both lists share the same User objects.
	 */
	public void dataTransfer() {

		searchUserList.clear();
		for (int i = 0; i < userList.size(); i++) {
			searchUserList.add(userList.get(i));
		}

	}

}
