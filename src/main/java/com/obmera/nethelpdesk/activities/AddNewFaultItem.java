/*
 * An Android screen that adds one chosen item, with a quantity, to a fault ticket. onCreate reads
 * the item, the fault id and an optional stock location from the launching intent. It fills the
 * item fields, masking or disabling each one by its setting level, and builds a quantity spinner.
 * Saving runs addNewFaultItem on a background thread, which builds a FaultItem and, when a
 * location was given, adjusts that location's stock. It then waits on the shared database-state
 * flag in Globals and stores the record locally or sends it to the server. The selected iid and
 * qty survive recreation through the saved-instance bundle.
 */
package com.obmera.nethelpdesk.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.obmera.nethelpdesk.Globals;
import com.obmera.nethelpdesk.R;
import com.obmera.nethelpdesk.model.FaultItem;
import com.obmera.nethelpdesk.model.FaultTicket;
import com.obmera.nethelpdesk.model.Item;
import com.obmera.nethelpdesk.model.Stock;
import com.obmera.nethelpdesk.model.UserInfo;
import com.obmera.nethelpdesk.services.FaultItemService;
import com.obmera.nethelpdesk.services.ItemService;
import com.obmera.nethelpdesk.services.SettingService;
import com.obmera.nethelpdesk.services.StockService;
import com.obmera.nethelpdesk.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class AddNewFaultItem extends AppCompatActivity implements
		View.OnClickListener {
	
	private Button btnSave, btnBack;
	private Spinner spnrItemDesc, spnrQty;
	private EditText itemPrice, itemCost, itemNote, itemDesc;
	private List<Item> itemList = new ArrayList<Item>();
	/**
	 * arrayQty is filled in onCreate with the labels "1" to "100", so spinner position pos stands
	 * for quantity pos+1.
	 */
	private String[] arrayItemDesc, arrayQty = new String[100];
	/**
	 * qty starts at 1 to match the first spinner entry, and iid 0 means no item is chosen.
	 * stockLocation becomes -1 when the caller passes none.
	 */
	private int faultid, qty = 1, iid = 0,
			stockLocation, nextflseq;
	private FaultItem faultItem = null, faultItemCheck;
	private Stock stock = null, stockOld = null;
	private StockService stockService = new StockService();
	private String note;
	private Item item = new Item();
	private FaultItemService faultItemService = new FaultItemService(null);
	private ItemService itemService = new ItemService(null);
	private SettingService settingService = new SettingService();
	private float price;
	private Utils utils;
	private Integer oldAdjustedStock;
	private FaultTicket faultTicket;
	private AutoCompleteTextView ItemDesc;
	private int dbinuse;
	/**
	 * These defaults are copied from the intent's item. They are saved in place of the field text
	 * whenever a field is not editable, so masked "****" text is never parsed.
	 */
	private String defDesc="", defNote="";
	private float defCost=0, defPrice=0;
	ProgressDialog progressDialog = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_new_fault_item);

		ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		int color = Color.parseColor("#0f61a1");
		ab.setBackgroundDrawable(new ColorDrawable(color));
		
		spnrQty = (Spinner) findViewById(R.id.itemQty);
		itemNote = (EditText) findViewById(R.id.itemNote);
		itemPrice = (EditText) findViewById(R.id.itemPrice);
		itemCost = (EditText) findViewById(R.id.itemCost);
		itemDesc = (EditText)findViewById(R.id.itemDesc);
		utils = new Utils(this);
		// Without this extra, stockLocation is -1: no stock is adjusted and the fault item is
		// given location 1.
		stockLocation=getIntent().getIntExtra("stockLocation", -1);
		
		spnrQty.setOnItemSelectedListener(new MyOnItemSelectedListener());
		faultid = getIntent().getIntExtra("faultID", 0);
		// The item extra must be present, because its description is read straight away.
		item = (Item) getIntent().getSerializableExtra("itemobj");
		item.getIdesc().toString();
		iid = item.getIid();
		defDesc=item.getIdesc().toString();
		if(item.getInote()!=null) {defNote=item.getInote().toString();}
		defPrice=item.getIbaseprice();
		defCost=item.getIcostprice();
		
		// Setting levels 1 to 4 cover description, note, price and cost. A level above 0 shows the
		// value and 0 shows asterisks. Below 2 the field is disabled (next block), so only level 2
		// lets the user edit the field and have its text read on save.
		if(settingService.getItemLevel(3)>0) { itemPrice.setText(item.getIbaseprice().toString()); } else { itemPrice.setText("****"); }
		if(settingService.getItemLevel(4)>0) { itemCost.setText(item.getIcostprice().toString()); } else { itemCost.setText("****"); }
		if(settingService.getItemLevel(1)>0) { itemDesc.setText(item.getIdesc().toString()); } else { itemDesc.setText("**********"); }
		if(item.getInote()!=null) { if(settingService.getItemLevel(2)>0) { itemNote.setText(item.getInote().toString()); } else { itemNote.setText("**********"); }}
		
		if(settingService.getItemLevel(1)<2) { itemDesc.setEnabled(false); }
		if(settingService.getItemLevel(2)<2) { itemNote.setEnabled(false); }
		if(settingService.getItemLevel(3)<2) { itemPrice.setEnabled(false); }
		if(settingService.getItemLevel(4)<2) { itemCost.setEnabled(false); }
		
		for (int i = 0; i < 100; i++) {
			arrayQty[i] = String.valueOf(i+1);
		}
		fillSpinner(spnrQty, arrayQty);
		// Values saved before recreation replace the iid taken from the intent and the default
		// qty.
		if(savedInstanceState != null && savedInstanceState.getSerializable("riid")!=null) {
			iid = (Integer)savedInstanceState.getSerializable("riid");
		}
		if(savedInstanceState != null && savedInstanceState.getSerializable("rqty")!=null) {
			qty = (Integer)savedInstanceState.getSerializable("rqty");
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	    super.onSaveInstanceState(savedInstanceState);
	    // Save UI state changes to the savedInstanceState.
	    // This bundle will be passed to onCreate if the process is
	    // killed and restarted.
	    savedInstanceState.putSerializable("riid", iid);
	    // Both are boxed Integers, so onCreate can cast them back after its null check.
	    savedInstanceState.putSerializable("rqty",qty);
	    
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.save_item_item, menu);
		ActionBar ab = getSupportActionBar();
		ab.setTitle("Issue Items");
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    
		// Saving needs a nonzero iid. Otherwise the dialog uses option 1, which leaves the screen
		// open.
		if (item.getItemId() == R.id.action_save_item) {
			if(iid==0) {
				messageBox("Select Item", 1);
			} else {
	        addNewFaultItem();
			}
	    }
	    else if(item.getItemId() == android.R.id.home) {
	        finish();
	    }
	    return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		if (v == btnBack) {
			finish();
		} else if (v == btnSave) {
			if(iid==1) {
				messageBox("Select Item", 1);
			} else {
			addNewFaultItem();
			}
		}
	}

	public void fillSpinner(Spinner spinner, String[] array) {
		// Both the closed view and the dropdown rows use the app's own spinner layouts.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.custom_spinner,  array);
		adapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
		spinner.setAdapter(adapter);
	}
	
	/**
	 * The dialog is posted to the UI thread so the background save can call this method. With
	 * option 0, OK sets RESULT_OK with the launching intent and finishes; any other option only
	 * closes the dialog.
	 */
	public void messageBox(final String massage, final int option) {

        runOnUiThread(new Runnable() {
            public void run() {
            	AlertDialog.Builder builder = new AlertDialog.Builder(AddNewFaultItem.this);
        		builder.setTitle("Add Item");
        		builder.setMessage(massage);
        		builder.setPositiveButton("OK",
        				new DialogInterface.OnClickListener() {
        					public void onClick(DialogInterface dialog, int which) {
        						if (option == 0) {
        							Intent addPO = getIntent();
        							setResult(RESULT_OK, addPO);
        							finish();
        						}
        					}
        		});
        		builder.show();
            }
        });
	}

	// Add item to Fault Ticket
	private void addNewFaultItem() {
		// Locking the current orientation stops a rotation from recreating the activity while the
		// thread below still reads its views. An orientation that is neither landscape nor
		// portrait locks to reverse landscape.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
	        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	    }
		else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
		    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		else
		{
		    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
		}
		// The whole save runs on this thread, including reading the EditText contents.
		new Thread(new Runnable() {
			public void run() {
		utils.showLoading();
		faultItem = new FaultItem();
		faultItem.setFlitem(iid);
		faultItem.setFlid(faultid);
		faultItem.setTempFlid(faultid);
		// Only a level-2 (editable) note is taken from the field. A level-2 price or cost goes
		// through Float.parseFloat, so text such as "abc" is caught below.
		if(settingService.getItemLevel(2)==2) { 
			faultItem.setFlnote( itemNote.getText().toString().trim()); }
		else { faultItem.setFlnote(defNote); }
		faultItem.setFlnote2("");
		try {
		if(settingService.getItemLevel(3)==2) { 
			faultItem.setFlsellingprice(Float.parseFloat(itemPrice.getText().toString().trim()));
		} else { faultItem.setFlsellingprice(defPrice); }
		if(settingService.getItemLevel(4)==2) { 
			faultItem.setFlcostprice(Float.parseFloat(itemCost.getText().toString().trim()));
		} else { faultItem.setFlcostprice(defCost); }
		} catch (NumberFormatException e) {
			// An empty or unreadable price or cost is refused here rather than ending the thread.
			utils.hideLoading();
			messageBox("Enter a price and a cost", 1);
			return;
		}
		
		
		// Get the the next sequence of the new FaultItem record
		nextflseq = faultItemService.getNextSeq(faultid);
		faultItemCheck = faultItemService.getNextSeqRecord();
		faultItem.setFlseq(nextflseq);
		faultItem.setFlorderqty(qty);
		faultItem.setFlshippedqty(0);
		faultItem.setFlwarrantyreported(0);
		faultItem.setFlag(1);
		// Worked example with qty 3, adjusted stock 5 and in-stock 10: adjusted stock becomes 8
		// and in-stock becomes 7. oldAdjustedStock is reused to hold the in-stock count.
		if(stockLocation>-1) {
			stock = new Stock();
			stockOld = new Stock();
			stock = stockService.getStockById(iid, stockLocation);
			oldAdjustedStock = stock.getSLAdjustedStock();
			stock.setSLAdjustedStock(qty + oldAdjustedStock);
			oldAdjustedStock = stock.getSLQtyInStock();
			stock.setSLQtyInStock(oldAdjustedStock - qty);
			faultItem.setFlItemLocation(stockLocation);
		}
		if(stockLocation == -1) {
			faultItem.setFlItemLocation(1);
		}
		
		// A database state of 1 means another operation holds the database. Wait until it changes,
		// then claim it with 1; it is set back to 0 once the save below is done.
		dbinuse = ((Globals)getApplicationContext()).getDatabaseState(); // Get pause value hold
		///// pause other db opps
		if(dbinuse==1) {
	    // The loop checks the flag over and over, without sleeping, until another writer sets it
	    // to something other than 1.
	    while(true) {
	    	if(((Globals)getApplicationContext()).getDatabaseState()!=1) { break; }
	    	} 
		}
		((Globals)getApplicationContext()).setDatabaseState(1);
		
		// Demo users always save locally with flag 0, and stock is written as a new record. Online
		// saves set flag 0 and send both records to the server. Offline saves keep flag 1, store
		// locally and update the existing stock record.
		if(UserInfo.getinstance().isDemo()) {
			faultItem.setFlag(0);
			faultItemService.addNewRecordInDB(faultItem);
			if(stockLocation>-1) { 
			stockService.addNewRecordInDB(stock);
			}
			messageBox("Item added successfully in local Database - Demo does not allow upload.", 0);
		} else {
			if(utils.haveNetworkConnection(getApplicationContext())) {
				faultItem.setFlag(0);
				faultItemService.sendToServer(faultItem);
				if(stockLocation>-1) {
				stockService.sendToServer(stock); }
				messageBox("Item added successfully on server", 0);
				// Release pause value hold
				((Globals)getApplicationContext()).setDatabaseState(0);
			} else {
				faultItem.setFlag(1);
				faultItemService.addNewRecordInDB(faultItem);
				if(stockLocation>-1) { 
				stockService.updateStock(stock); }
				messageBox("Item added successfully in local Database", 0);
			}
		}
		((Globals)getApplicationContext()).setDatabaseState(0);

		// getIntent returns the same launching intent that the option-0 dialog passes to
		// setResult. Either call therefore returns an intent carrying the "faultitem" extra.
		Intent addfaultitem = getIntent();
		addfaultitem.putExtra("faultitem", faultItem);
		setResult(RESULT_OK, addfaultitem);
		utils.hideLoading();
		} // Run Closer
	}).start();
	}

	/**
	 * This listener sets qty from the quantity spinner. A matching item spinner would reload iid,
	 * the item and its price, cost and note fields.
	 */
	public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
		
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,	int pos, long id) {
			if (parent == spnrItemDesc) {
				iid = itemService.getIDByDesc(parent.getItemAtPosition(pos).toString());
				item = itemService.getItemById(iid);
				itemPrice.setText(item.getIbaseprice().toString());
				itemCost.setText(item.getIcostprice().toString());
				if(item.getInote()!=null) { itemNote.setText(item.getInote().toString());}
			} else if (parent == spnrQty) {
				// Position 0, labelled "1", gives qty 1.
				qty = pos+1;
			}
		}
		
		@Override
		public void onNothingSelected(AdapterView parent) {
		}
	}
	
	public void showLoading() {
		runOnUiThread(new Runnable() {
			public void run() {
				// This dialog is shown on the UI thread with the app's NewDialog style and an
				// indeterminate spinner.
				progressDialog = new ProgressDialog(AddNewFaultItem.this, R.style.NewDialog);
				progressDialog.setMessage("Loading...");
				progressDialog.setIndeterminate(true);
				progressDialog.setCancelable(true);
				progressDialog.show();
				// Cancelling is switched off after show, so the user cannot dismiss the dialog
				// while it is displayed.
				progressDialog.setCancelable(false);
				if (!progressDialog.isShowing()) {
					progressDialog.show();
				}
			}
		});
	}
}
