/*
 * Shows one user's details, handed in as intent extras, and lets the user act on them. When the
 * "temp" extra is "Detail", the fields are filled from the user and shown as read-only labels; any
 * other value shows editable fields and hides the ticket buttons. Clicks start the new-ticket,
 * ticket-list and map screens, an email compose or the phone dialer. The private save and update
 * helpers check the fields, write through UserService and report through messageBox. For options 0
 * and 2, messageBox returns RESULT_OK and closes the screen, which UserList picks up in
 * onActivityResult.
 */
package com.obmera.nethelpdesk.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmera.nethelpdesk.model.Client;
import com.obmera.nethelpdesk.model.Site;
import com.obmera.nethelpdesk.model.User;
import com.obmera.nethelpdesk.services.SettingService;
import com.obmera.nethelpdesk.services.UserService;

import java.util.regex.Pattern;

public class UserDetail extends AppCompatActivity implements View.OnClickListener {

	private String srtTemp = null;
	private int intTemp = 0;
	private ImageButton btnAddTicket, btnViewTicket, btnSave, btnViewMap;
	private EditText edtName, edtEmail, edtPhone, edtPhone2, edtPhone3;
	private TextView txtName, txtEmail, txtPhone, txtPhone2, txtPhone3;
	private ImageButton btnBack;
	private SettingService settingService = new SettingService();
	private Client client = new Client();
	private Site site = new Site();
	private User user = new User();
	UserService userService = new UserService();
	private RelativeLayout rlEmail , rlPhone;
	private TextView txtUserName;
	public final Pattern EMAIL_ADDRESS_PATTERN = Pattern
			.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}"
					+ "\\@"
					+ "[a-zA-Z0-9][a-zA-Z0-9\\-\\_]{0,64}"
					+ "(" + "\\."
					+ "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}"
					+ ")+"
			);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_detail);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#0f61a1")));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// These keys must match the ones UserList puts, and they are forwarded unchanged to
		// NewTicket and MapLoader.
		client = (Client) getIntent().getSerializableExtra("clientObj");
		site = (Site) getIntent().getSerializableExtra("siteobj");
		user = (User) getIntent().getSerializableExtra("userobj");

		btnAddTicket = (ImageButton) findViewById(R.id.btnAddTicketOnUserDetail);

		btnViewTicket = (ImageButton) findViewById(R.id.btnViewTicketOnUserDetail);
		btnViewMap = (ImageButton) findViewById(R.id.btnViewMapOnUserDetail);

		edtName = (EditText) findViewById(R.id.edtNameOnUserDetail);
		edtEmail = (EditText) findViewById(R.id.edtEmailOnUserDetail);
		edtPhone = (EditText) findViewById(R.id.edtPhoneOnUserDetail);
		edtPhone2 = (EditText) findViewById(R.id.edtPhone2OnUserDetail);
		edtPhone3 = (EditText) findViewById(R.id.edtPhone3OnUserDetail);
		txtName = (TextView) findViewById(R.id.txtNameOnUserDetail);
		txtEmail = (TextView) findViewById(R.id.txtEmailOnUserDetail);
		txtPhone = (TextView) findViewById(R.id.txtPhoneOnUserDetail);
		txtPhone2 = (TextView) findViewById(R.id.txtPhone2OnUserDetail);
		txtPhone3 = (TextView) findViewById(R.id.txtPhone3OnUserDetail);

		rlEmail = (RelativeLayout) findViewById(R.id.RelativeLayout01);
		rlPhone = (RelativeLayout) findViewById(R.id.RelativeLayout03);

		rlEmail.setOnClickListener(this);
		rlPhone.setOnClickListener(this);

		btnAddTicket.setOnClickListener(this);
		btnViewTicket.setOnClickListener(this);
		btnViewMap.setOnClickListener(this);

		// UserList sends "Detail" here; any other value selects the editable layout.
		srtTemp = getIntent().getStringExtra("temp");

		if (srtTemp.equalsIgnoreCase("Detail")) {

			// The edit texts are filled first because setTextViewVisible copies its label text
			// from them.
			edtName.setText(user.getUusername());
			edtEmail.setText(user.getUemail());
			edtPhone.setText(user.getUextn());
			edtPhone2.setText(user.getUmobile());
			edtPhone3.setText(user.getUtelhome());
			setTextViewVisible();
		}

		else {
			btnAddTicket.setVisibility(View.GONE);
			btnViewTicket.setVisibility(View.GONE);
			setEditTextVisible();
		}
		// This runs after the mode branch, so the setting hides both ticket buttons in either
		// mode.
		if (settingService.getSetting().gethideRequests() == 1) {
			btnAddTicket.setVisibility(View.GONE);
			btnViewTicket.setVisibility(View.GONE);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.plain_action_bar, menu);
		getSupportActionBar().setTitle("User Detail");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The Up arrow closes this screen; the home action opens NavDrawer on top without
		// finishing this one.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}

		else if (item.getItemId() == R.id.home_action_bar) {

			Intent i = new Intent(UserDetail.this, NavDrawer.class);
			startActivity(i);

		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View view) {
		Intent i;
		if (view == btnBack) {
			finish();
		} else if (view == btnAddTicket) {
			i = new Intent(UserDetail.this, NewTicket.class);
			i.putExtra("userobj", user);
			i.putExtra("siteobj", site);
			i.putExtra("clientObj", client);
			// The time-taken extra is passed through from the incoming intent untouched.
			i.putExtra("timetakennotuserexist", getIntent().getStringExtra("timetakennotuserexist"));
			startActivity(i);

		}

		else if (view == btnViewTicket) {
			i = new Intent(UserDetail.this, MyTicketsList.class);
			i.putExtra("userobj", user);
			i.putExtra("tempstring", "user");
			i.putExtra("timetakennotuserexist", getIntent().getStringExtra("timetakennotuserexist"));
			startActivity(i);

		}

		else if (view == btnSave) {
			i = new Intent(UserDetail.this, Dashboard.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(i);
		}

		else if (view == btnViewMap) {
			i = new Intent(UserDetail.this, MapLoader.class);
			// MapLoader shows the site passed as "siteobj", here the user's site.
			i.putExtra("siteobj", site);
			startActivity(i);
		}

		else if(view==rlEmail){
			// Acts only when an email is stored; EXTRA_EMAIL takes an array, so the single address
			// is wrapped to prefill the recipient.
			if(!user.getUemail().equals("")){
				Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{user.getUemail()});
				intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
				intent.putExtra(android.content.Intent.EXTRA_TEXT, "");
				intent.setType("text/plain");
				startActivity(intent);
			}

		}
		else if(view==rlPhone){

			// Dials the stored extension, not the mobile; ACTION_DIAL only opens the dialer with
			// the number filled in and does not place the call.
			if(!user.getUextn().equals("")){
				Intent intent = new Intent(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:"+user.getUextn()));
				startActivity(intent);
			}
		}

	}

	/**
	 * Copies name, email and the first phone field into the user held by this screen. After a
	 * successful udateUser it shows option 2, which returns RESULT_OK so the list reloads.
	 */
	private void upDateUser() {
		if (isTextExist()) {

			user.setUusername(edtName.getText().toString().trim());
			user.setUemail(edtEmail.getText().toString().trim());
			user.setUmobile(edtPhone.getText().toString().trim());
			
			// A user that was added locally keeps its "new" flag; others are marked as updated
			if(user.getFlag()==1){
				user.setFlag(1);
			}else{
				user.setFlag(2);
			}

			if (userService.udateUser(user)) {
				messageBox("User updated successfully", 2);
			}
		} else {
			messageBox("All fields are required", 1);
		}
	}

	/**
	 * Moves the trimmed edit text into the labels, shows the labels and hides all five edit
	 * fields.
	 */
	private void setTextViewVisible() {
		txtName.setText(edtName.getText().toString().trim());
		txtEmail.setText(edtEmail.getText().toString().trim());
		txtPhone.setText(edtPhone.getText().toString().trim());
		txtPhone2.setText(edtPhone2.getText().toString().trim());
		txtPhone3.setText(edtPhone3.getText().toString().trim());
		txtName.setVisibility(View.VISIBLE);
		txtEmail.setVisibility(View.VISIBLE);
		txtPhone.setVisibility(View.VISIBLE);
		txtPhone2.setVisibility(View.VISIBLE);
		txtPhone3.setVisibility(View.VISIBLE);
		edtName.setVisibility(View.GONE);
		edtEmail.setVisibility(View.GONE);
		edtPhone.setVisibility(View.GONE);
		edtPhone2.setVisibility(View.GONE);
		edtPhone3.setVisibility(View.GONE);

	}

	/**
	 * Reverse of setTextViewVisible: label text goes back into the edit fields, which become
	 * visible.
	 */
	private void setEditTextVisible() {
		edtName.setText(txtName.getText().toString().trim());
		edtEmail.setText(txtEmail.getText().toString().trim());
		edtPhone.setText(txtPhone.getText().toString().trim());
		edtPhone2.setText(txtPhone2.getText().toString().trim());
		edtPhone3.setText(txtPhone3.getText().toString().trim());
		edtName.setVisibility(View.VISIBLE);
		edtEmail.setVisibility(View.VISIBLE);
		edtPhone.setVisibility(View.VISIBLE);
		edtPhone2.setVisibility(View.VISIBLE);
		edtPhone3.setVisibility(View.VISIBLE);
		txtName.setVisibility(View.GONE);
		txtEmail.setVisibility(View.GONE);
		txtPhone.setVisibility(View.GONE);
	}

	/**
	 * Replaces the user received from the intent with a new User built from the fields, marked
	 * with flag 1. Option 0 then returns RESULT_OK.
	 */
	private void saveData() {
		if (isTextExist()) {

			if(checkEmail(edtEmail.getText().toString().trim()))
			{

				user = new User();

				user.setUusername(edtName.getText().toString().trim());
				user.setUemail(edtEmail.getText().toString().trim());
				user.setUextn(edtPhone.getText().toString().trim());
				user.setUnotes("Note");
				// A site number of zero or below is stored as 0; for example, -1 becomes 0, and
				// the site's temp area id is kept alongside.
				if (site.getSsitenum() > 0) {
					user.setUsite(site.getSsitenum());
				} else {
					user.setUsite(0);
				}
				user.setTempsiteNumber(site.getTempareaid());
				
				user.setFlag(1);
				
				userService.addNewRecordInDB(user);
				
				messageBox("User added successfully", 0);

			}else{
				messageBox("Please enter a valid Email", 1);
			}

		} else {
			messageBox("All Feilds are required", 1);
		}
	}

	

	/**
	 * True only when name, email and the first phone are non-blank after trimming; a field of only
	 * spaces counts as empty, and phones 2 and 3 are not checked.
	 */
	private boolean isTextExist() {
		if ((edtName.getText().toString().trim().equals(""))
				|| (edtEmail.getText().toString().trim().equals(""))
				|| (edtPhone.getText().toString().trim().equals(""))) {
			return false;
		} else {
			return true;
		}

	}
	/**
	 * Posts to the UI thread, so it can be called from any thread. OK with option 0 or 2 sets
	 * RESULT_OK on the launching intent and finishes; any other option only closes the dialog.
	 */
	public void messageBox(final String massage, final int option) {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				AlertDialog.Builder builder = new AlertDialog.Builder(
						UserDetail.this);
				builder.setTitle("Add User");
				builder.setMessage(massage);
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (option == 0) {
							Intent i = getIntent();
							setResult(RESULT_OK, i);
							finish();
						}

						else if (option == 2) {
							Intent i = getIntent();
							setResult(RESULT_OK, i);
							finish();
						}

					}
				});
				builder.show();
			}
		});
	}
	private boolean checkEmail(String email)
	{
		return EMAIL_ADDRESS_PATTERN.matcher(email).matches();
	}

}
