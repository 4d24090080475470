/*
 * Shows the notes (Action records) kept for one fault ticket and lets the user open one or add
 * another. onCreate reads the ticket from the "tickectobj" extra. A background thread then fetches
 * the ticket's notes through ActionServices and binds them to an AdapterForNotes on the UI thread,
 * with a loading dialog shown around the fetch. Tapping a row opens NoteDetail with that note and
 * the ticket. The menu's add action starts AddNewNote with request code 1, and a successful result
 * puts the returned note at the top of notesList and refreshes the list.
 */
package com.obmera.nethelpdesk.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.obmera.nethelpdesk.R;
import com.obmera.nethelpdesk.adapters.AdapterForNotes;
import com.obmera.nethelpdesk.model.Action;
import com.obmera.nethelpdesk.model.FaultTicket;
import com.obmera.nethelpdesk.services.ActionServices;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NotesList extends AppCompatActivity implements View.OnClickListener{

	private ListView lvnNotesList;
	private TextView txtRecNotFound;
	private FaultTicket faultTicket;
	/**
	 * Shared by the loading thread, the row click handler and onActivityResult. The fetch replaces
	 * this list, and the adapter is built from that same fetched object, which is why
	 * onActivityResult inserts into it.
	 */
	private List<Action> notesList = new ArrayList<Action>();
	private Button btnBack;
	private Button btnNew;
	
	private Boolean firstTime;
	
	private ActionServices acttionServices = new ActionServices();
	
	 private ProgressDialog progressDialog = null;
	 /**
	  * Set by the first showLoading call; while it is true, later calls create no further dialog.
	  */
	 private Boolean showingLoading = false; 
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.notes_list);
		
		 getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#0f61a1")));
	     getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		lvnNotesList = (ListView) findViewById(R.id.listOnNotesList);
		txtRecNotFound = (TextView) findViewById(R.id.txtRecnotFoundOnNotes);
		
		faultTicket = (FaultTicket) getIntent().getSerializableExtra("tickectobj");
		
		
		// The fetch runs off the UI thread, and every view change it makes is posted back with
		// runOnUiThread, since Android views may only be touched on the UI thread.
		new Thread(new Runnable() {
			public void run() {
				showLoading();
				
				notesList = acttionServices.getAction(faultTicket.getId(), faultTicket.getFaultid());
				// An empty result shows the not-found text but still falls through, so an empty
				// adapter is set as well.
				if ( notesList.size() == 0) {
					runOnUiThread(new Runnable() {
						
						public void run() {
							txtRecNotFound.setVisibility(View.VISIBLE);						}
					});
					
				}
				
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						AdapterForNotes adapterForMessage = new AdapterForNotes(NotesList.this, R.layout.notes_listitem, notesList);
						
						lvnNotesList.setAdapter(adapterForMessage);
						
					}
				});
				
				// hideLoading posts its runnable after the adapter runnable, so the dialog closes
				// only after the adapter has been queued.
				hideLoading(true);
			}
		}).start();
		
		
		lvnNotesList.setSelector(R.drawable.item_selector);
		lvnNotesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent extras = new Intent(NotesList.this, NoteDetail.class);
				
				// position indexes notesList directly, which matches the rows because the adapter
				// was built from this list.
				extras.putExtra("noteobj", (Serializable) notesList.get(position));
				extras.putExtra("tickectobj", faultTicket);
				startActivity(extras);
				
			}
		});
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.add_new_item_action, menu);
		
		 getSupportActionBar().setTitle("Ticket History");
		    
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	
		if (item.getItemId() == R.id.action_new_action)
		{
			Intent extras = new Intent(this, AddNewNote.class);
			extras.putExtra("tickectobj", faultTicket);
			
			// Request code 1 is the value onActivityResult checks before it reads the new note
			// from the result.
			startActivityForResult(extras, 1);
		}
		else if(item.getItemId()==android.R.id.home)
		{
			finish();
		}
		
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View view) {
		
		if (view == btnBack)
		{
			finish();
		}
		else if (view == btnNew)
		{
			Intent extras = new Intent(this, AddNewNote.class);
			extras.putExtra("tickectobj", faultTicket);
			
			startActivityForResult(extras, 1);
		}
		
	}
	
	/**
	 * Runs notifyDataSetChanged on the UI thread. The cast assumes the list's adapter is an
	 * AdapterForNotes, and any exception is printed and ignored.
	 */
	public void notifyDataSetChangedUserList(final ListView listview) {
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					AdapterForNotes AdapterForNotes = (AdapterForNotes) listview.getAdapter();
					AdapterForNotes.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	public void showLoading() {
		if (showingLoading==false) {
			showingLoading = true;
			runOnUiThread(new Runnable() {
				public void run() {

					// The dialog is shown as cancelable and then made non-cancelable, so the back
					// key cannot dismiss it while loading.
					progressDialog = new ProgressDialog(NotesList.this, R.style.NewDialog);
					progressDialog.setMessage("Loading");
					progressDialog.setIndeterminate(true);
					progressDialog.setCancelable(true);

					progressDialog.show();
					progressDialog.setCancelable(false);

					if (progressDialog.isShowing() == false) {
						progressDialog.show();
					}
				}
			});

		}
	}
	public void hideLoading(final Boolean force) {
		  runOnUiThread(new Runnable() {
		   public void run() {
			 // The check runs inside the UI runnable, so when showLoading's runnable was posted
			 // first, the dialog already exists here.
			 if (progressDialog.isShowing()==true) {
			  try {
			   progressDialog.cancel();

		}
			  			
		  catch(Exception e)
		  {
			  
		  }
		}
		  }
		  });
		 }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK)
		{
			if (requestCode == 1)
			{
				
				Bundle b = data.getExtras();
				Action action = (Action) b.getSerializable("action");
				// Index 0 puts the newly added note at the top, ahead of the fetched notes.
				notesList.add(0, action);
				notifyDataSetChangedUserList(lvnNotesList);
				// The list now holds at least one note, so the not-found text is hidden.
				txtRecNotFound.setVisibility(View.GONE);
				// the ticket detail reads the note's status and technician from it
				setResult(RESULT_OK, data);
				
				
			}
		}
	}
}
