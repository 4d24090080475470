/*
 * Lists the item scans stored for one fault ticket line, keyed by the flID and flSeq intent
 * extras, and lets the user add scans and edit their notes. On start, a worker thread asks
 * ItemService to fetch the line's scans from the server and then starts LoadListRequest, which
 * reads them into itemList, copies them into searchList and binds that list to the ListView. A new
 * scan comes from the barcode scanner when type is above zero, or otherwise from a quantity
 * picker. Either way it is sent with updateItemScanToServer and the list is reloaded. Note edits
 * only mark entries in searchList and set changeMade; saveData sends them later.
 */
package com.obmera.nethelpdesk.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.obmera.nethelpdesk.R;
import com.obmera.nethelpdesk.adapters.AdapterForItem_Scans;
import com.obmera.nethelpdesk.adapters.AdapterForItems;
import com.obmera.nethelpdesk.model.Client;
import com.obmera.nethelpdesk.model.FaultTicket;
import com.obmera.nethelpdesk.model.Item;
import com.obmera.nethelpdesk.model.Item_Scans;
import com.obmera.nethelpdesk.model.Setting;
import com.obmera.nethelpdesk.model.Site;
import com.obmera.nethelpdesk.model.Stock;
import com.obmera.nethelpdesk.model.User;
import com.obmera.nethelpdesk.model.UserInfo;
import com.obmera.nethelpdesk.services.ItemService;
import com.obmera.nethelpdesk.services.SettingService;
import com.obmera.nethelpdesk.services.StockService;
import com.obmera.nethelpdesk.util.Utils;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;
import java.util.List;

/** 
 * Shows the scanned items of a fault ticket line, lets the user add new scans
 * (barcode scan or quantity entry), edit the note of a scan and save the changes.
 * */
public class MyItemScanList extends AppCompatActivity implements View.OnClickListener {
	
	private ListView lvItemList;
	private List<com.obmera.nethelpdesk.model.Stock> stockList = new ArrayList<com.obmera.nethelpdesk.model.Stock>();
	private Client client;
	/**
	 * Scans as last loaded by LoadListRequest.doInBackground; each load replaces the whole list
	 * object instead of editing it.
	 */
	private List<com.obmera.nethelpdesk.model.Item_Scans> itemList = new ArrayList<Item_Scans>();
	private FaultTicket faultTicket;
	private User user;
	private EditText edtSearch;
	
	private String[] arraysllocation;
	private String[] arrayStockLocation;
	
	private Site site;
	private Button btnBack;
	private Button btnNew;
	private Button btnHome;
	private TextView txtRecNotFound;
	private Setting setting;
	private String fromActivity = "";
	
	private Spinner spnrStock;
	private Item item;
	private String timeTaken = null;
	private ItemService itemService = new ItemService();
	private SettingService settingService = new SettingService();
	private Utils utils = new Utils();
	private StockService stockService = new StockService(null);
	/**
	 * Set only by a note edit. It decides whether the home button asks to save and whether
	 * saveData sends anything, and it is reset after every save attempt.
	 */
	private Boolean changeMade = false;
	private ProgressDialog progressDialog = null;
	

   /**
    * Together with flSeq, identifies the fault ticket line; both are passed to every ItemService
    * call and stamped on each new scan.
    */
   private Integer flID;
   private Integer flSeq;
   
   /**
    * Chooses how a new scan is added: above zero opens the barcode scanner, otherwise the quantity
    * dialog. The type extra is expected to be present, since the value is unboxed when compared.
    */
   private Integer type;
   
   /**
    * The list the adapter shows and that note edits and saveData work on; dataTransfer refills it
    * from itemList.
    */
   private List<Item_Scans> searchList = new ArrayList<Item_Scans>();
   
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
      
      type = 0;
            
		setContentView(R.layout.item_scan_list);
		
		fromActivity = getIntent().getStringExtra("tempstring");

		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#0f61a1")));
	    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
	    lvItemList = (ListView) findViewById(R.id.listMyticketList);
	    txtRecNotFound=(TextView)findViewById(R.id.txtRecnotFoundOnMyTicket);
	
      // The extras are read as Serializable and cast, so the caller must have put them as Integer
      // values.
      flSeq = (Integer)getIntent().getSerializableExtra("flSeq");
      flID =  (Integer)getIntent().getSerializableExtra("flID");

      type = (Integer)getIntent().getSerializableExtra("type");
        
      changeMade = false;
      
      getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
      // Server access runs off the UI thread; showLoading and hideLoading post their dialog work
      // back to the UI thread themselves.
      Thread scanThread = new Thread(new Runnable() {
           public void run() {
               showLoading();
               
               itemService = new ItemService();
               // The server fetch completes before LoadListRequest is started, so the list load
               // begins only after it.
               itemService.getItemScansFromServer(flID, flSeq);
               
               new LoadListRequest().execute();
               
               // LoadListRequest runs asynchronously, so this can run before the load ends; its
               // onPostExecute calls hideLoading again.
               hideLoading();
           }
        });
       scanThread.start();
      
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.add_new_item_scan_item, menu);
		
		getSupportActionBar().setTitle("Scanned Items");
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == R.id.action_new_item_ticketitem) {
		    
		    
		    // The scanner's result comes back through onActivityResult, where it is parsed and
		    // uploaded.
		    if (type > 0)
		    {
		     
   			 /*instantiate form_class integrator after doing the scan button setup*/ 
             IntentIntegrator integrator = new IntentIntegrator (this);
          /*initiate the scanning process*/ 
             integrator.initiateScan();
		    }
		    else
		    {
      		     /*set layout*/
      	            LayoutInflater li = LayoutInflater.from(MyItemScanList.this);
                   // Inflated without a parent because the dialog supplies the container once
                   // setView is called.
                   View promptsView = li.inflate(R.layout.promptsdropdown, null);

                   /*initiate prompt from builder and pass the premiously created layout into the dialogue object*/
                   AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MyItemScanList.this);
                   alertDialogBuilder.setView(promptsView);
                   
                  /*create textView object from promptsView*/ 
                  TextView promptText = (TextView) promptsView.findViewById(R.id.text1);
                   
                 final Spinner spnrTempStock;
                 spnrTempStock = (Spinner) promptsView.findViewById(R.id.spinner1);
                  
                  // Offers quantities from 1 up to the total that ItemService reports for this
                  // line.
                  fillSpinner(spnrTempStock);
                  
                  promptText.setText("Quantity");
                  // The empty listeners only make the builder add the buttons. Their working
                  // listeners are attached after show(), once getButton can return them.
                  alertDialogBuilder.setCancelable(false).setNeutralButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                     }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        
                        }
                     });
                     
                  AlertDialog alertDialog = alertDialogBuilder.create();     
                  
                  alertDialog.show(); 
                  
                  final AlertDialog alertDialog2 = alertDialog;  
                    
                  Button theButton1 = ((AlertDialog) alertDialog).getButton(DialogInterface.BUTTON_NEUTRAL);
                  //Configuring the ok button after show() so the dialog is closed by the handler itself
                  theButton1.setOnClickListener(
                      new View.OnClickListener() 
                      {
                         public void onClick(View v) 
                         {
                            Integer qty = 0;
                            
                            // Spinner positions are zero-based while the labels start at "1", so
                            // the third entry gives 2 + 1 = 3. An empty spinner reports position
                            // -1, which gives 0, and the check below then adds nothing.
                            qty = spnrTempStock.getSelectedItemPosition() + 1;
                            
                            if (qty>0)
                            {
                            
                               // A final copy is needed so the anonymous Runnable can capture the
                               // quantity.
                               final Integer quantity = qty;
                             
                               Thread saveThread = new Thread(new Runnable() {
                                    public void run() {
                                      showLoading();
                                      
                                      // A quantity entry carries no barcode text or note; its
                                      // amount goes in IIDCount and its user in the id from the
                                      // UserInfo singleton.
                                      Item_Scans tempItemScan = new Item_Scans();
                                      
                                      tempItemScan.setIIDFLID(flID);
                                      tempItemScan.setIIDFLSeq(flSeq);
                                      tempItemScan.setIIDDesc("");
                                      tempItemScan.setIIDNote("");
                                      tempItemScan.setIIDCount(quantity);
                                      tempItemScan.setIIDUnum((int) UserInfo.getinstance().getUserId());
                                      tempItemScan.setflag(1);
                                 
                                      // Both outcomes reload the list; the return value only
                                      // changes the message shown.
                                      if (itemService.updateItemScanToServer(tempItemScan)) {
                                         messageBox("Scan uploaded successfully");
                                      } 
                                      else
                                      {
                                         messageBox("Scan will be uploaded when a connection can be made");
                                      }
                                      
                                      // The reload is posted to the UI thread, and the new
                                      // LoadListRequest starts from there.
                                      runOnUiThread(new Runnable() {
                                            public void run() {
                                               new LoadListRequest().execute();
                                            }
                                      });
                                  }
                               });
                               saveThread.start();
                            }       
                            
                            // Closes the dialog at once, even with no quantity, while any upload
                            // goes on in its thread.
                            alertDialog2.dismiss();
                         }
                      }
                  
                  );
                  
                  Button theButton2 = ((AlertDialog) alertDialog).getButton(DialogInterface.BUTTON_NEGATIVE);
                  //Configuring the cancel button
                  theButton2.setOnClickListener(
                      new View.OnClickListener() 
                      {
                         public void onClick(View v) 
                         {
                           /*if the cancel button is clicked dismiss the dialogue box*/
                             alertDialog2.dismiss();
                         }
                      }
                  
                  );	    
		    }
	    
		} else if (item.getItemId() == R.id.action_item_save) {
		   
         saveData();
           
		} else if (item.getItemId() == android.R.id.home){
			
         // Unsaved note edits prompt before leaving: Yes saves and stays on this screen, and No
         // goes back and drops the in-memory edits.
         if (changeMade)
         {   
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Save changes");
            builder.setMessage("Changes have been made. Do you want to save these changes?");
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
               
               public void onClick(DialogInterface dialog, int which) {
                  saveData();
               }
            });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                       
               public void onClick(DialogInterface dialog, int which) {
                  onBackPressed();
               }
            });
            
            builder.show();
   		
         }
         else if (!changeMade)
         {
            // With nothing changed, the screen closes straight away.
            finish();
         }
        
	    }
		return super.onOptionsItemSelected(item);
	}
	
   /**
    * Sends every scan in searchList marked as changed, on a worker thread, then reports the
    * outcome; savedResult is true only when every update sent succeeded.
    */
   private void saveData()
   {
   
      Thread saveThread = new Thread(new Runnable() {
           public void run() {
               showLoading();
               
               Integer i = 0;
               Boolean savedResult = true;
               
              //Send the changed scans to the server...
               if (changeMade)
               {   
                   for (i=0;i<searchList.size();i++)
                   {
                     if (searchList.get(i).getchanged())
                     {
                        // The update is called before the && so every changed scan is sent even
                        // after a failure. For example, results true, false, true leave
                        // savedResult false.
                        savedResult = itemService.updateItemScanToServer(searchList.get(i)) && savedResult;
                        // The flag is cleared whatever the result, so a scan is sent again only if
                        // it is edited again.
                        searchList.get(i).setchanged(false);
                     }
                   }     
               }
      
               // The message depends on changeMade and on whether every update returned true.
               if (changeMade)
               {
                  if (savedResult)
                  {
                     messageBox("Changes saved on server");
                  }
                  else
                  {
                     messageBox("Changes saved locally");
                  }
               }   
               else
               {
                  messageBox("No changes made");
               }
               // Cleared after every attempt, so the home button stops prompting even when some
               // updates failed.
               changeMade = false;
               
               hideLoading();
           }
        });
       saveThread.start();
   }

  @Override
  public void onActivityResult (int requestCode, int resultCode, Intent intent)
  {
    // Request code 1 is the detail screen started by btnNew, and it only reloads the list. Any
    // other result is treated as a possible scanner result.
    if (resultCode == RESULT_OK && requestCode == 1)
    {
        new LoadListRequest().execute();
    }
    else
    {              
          //retrieve scan result
         final IntentResult scanResult = IntentIntegrator.parseActivityResult (requestCode, resultCode, intent);

         if (scanResult != null)
         {
              Thread scanThread = new Thread(new Runnable() {
                    public void run() {
                        
                        //get the contents of the scan
                        String scanContent = scanResult.getContents();
                        
                        // Null contents mean nothing was scanned, so no scan is added and the list
                        // is not reloaded.
                        if (scanContent != null)
                        {
                           Item_Scans tempItemScan = new Item_Scans();
                           
                           tempItemScan.setIIDFLID(flID);
                           tempItemScan.setIIDFLSeq(flSeq);
                           tempItemScan.setIIDDesc(scanContent);
                           tempItemScan.setIIDNote("");
                           // Duplicates are matched on the line key plus the scanned text. A
                           // duplicate only shows a message, but the list is still reloaded below.
                           Boolean scanExists = itemService.checkIfScanExists(flID, flSeq, scanContent);
                           
                           if (scanExists)
                           {
                              messageBox("Scan already exists");
                           }
                           else
                           {
                              tempItemScan.setflag(1);
                       
                              if (itemService.updateItemScanToServer(tempItemScan)) {
                                messageBox("Scan uploaded successfully");
                              } 
                              else
                              {
                                messageBox("Scan will be uploaded when a connection can be made");
                              }
                           }
                           
                           new LoadListRequest().execute();
                        }
                    }
                 });
                scanThread.start();
         }
    }
   }

   
   /**
    * Posts to the UI thread so that worker threads can call it. Every message, including save
    * results, appears under the title "Scan".
    */
   public void messageBox(final String massage)
   {
      runOnUiThread(new Runnable() {
      
         public void run() {
           AlertDialog.Builder alertDialog = new AlertDialog.Builder(MyItemScanList.this);
           alertDialog.setTitle("Scan");
           alertDialog.setMessage(massage);
                     
           alertDialog.show();
         }
      
      });
   }
	
	@Override
	public void onClick(View v) {
		
        if (v == btnBack ) {
        	
        	// Hands the launching intent back to the caller with RESULT_OK.
        	setResult(RESULT_OK, getIntent());
    		finish();
		 } 
       
        else if (v == btnNew ) {
        	
        	Intent intent = new Intent(this, TicketsDetailFragment.class);
            
            // Request code 1 makes onActivityResult reload the list when this screen returns.
            startActivityForResult(intent, 1);
        }
        
       else if (v == btnHome ) {
	   
		Intent intent = new Intent(this, Dashboard.class);
		// These flags bring a running Dashboard to the front instead of stacking a new copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);	 
		startActivity(intent);
       }
	}

	/**
	 * Returns the last position whose item equals myString. No match and a match at position 0
	 * both give 0.
	 */
	private int getIndex(Spinner spinner, String myString){

		int index = 0;

		for (int i=0;i<spinner.getCount();i++){
			if (spinner.getItemAtPosition(i).equals(myString)){
				index = i;
			}
		}
		return index;
	}
   
   /**
    * Builds the labels "1".."N" from the quantity reported for this line, so 3 gives "1","2","3"
    * and 0 gives an empty spinner.
    */
   public void fillSpinner(Spinner spinnerTemp)
   {
      Integer totalQuantity;
      totalQuantity = itemService.getQuantityForIID(flID, flSeq);
      String[] stockLocations = new String[totalQuantity];
  
	   Integer i;
	   
	   for (i=0;i<totalQuantity;i++)
	   {
	      stockLocations[i] = String.valueOf(i + 1);
	   }
       
		
      ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.custom_spinner, stockLocations);
		dataAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
		spinnerTemp.setAdapter(dataAdapter);
   }
   
   /**
    * The refresh runs on the UI thread, and any exception it throws is printed rather than passed
    * on.
    */
   public void notifyDataSetChangedUserList(final ListView nwlista){
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				try {
					
					System.out.println("notifyDataSetChangedUserList is called==========");
					((AdapterForItems) nwlista.getAdapter()).notifyDataSetChanged();
					
				} catch (Exception e) {
					
					e.printStackTrace();
				}
			}
		});
	}
   /**
    * Empty text refills searchList from itemList, while any other text leaves searchList as it is.
    * Afterwards the list is refreshed, and the not-found label is hidden when there are entries.
    */
   private void searchMethodFromList(String searchStillTxt) {

		if(searchStillTxt.equals("")){
			
			 System.out.println("Empty String======================");
			
			 dataTransfer();
		}else{
			 itemList.size();
			}
		  
		  notifyDataSetChangedUserList(lvItemList);
			  if(searchList.size()!=0){
				  txtRecNotFound.setVisibility(View.GONE);
			  }
			  
		  System.out.println("Text Change Lisner  text=="+searchStillTxt);	
		
	}
   /**
    * Copies references, not objects, so a note edited through searchList also shows in itemList.
    */
   public void dataTransfer(){

		searchList.clear();
		
		for(int i=0;i<itemList.size();i++){

			searchList.add(itemList.get(i));
		}
	   }
   
   /**
    * Each call creates a new dialog and keeps only the newest one in progressDialog; it becomes
    * non-cancellable after it is shown.
    */
   public void showLoading() {

	   runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				progressDialog = new ProgressDialog(MyItemScanList.this, R.style.NewDialog);
				progressDialog.setMessage("Loading...");
				progressDialog.setIndeterminate(true);
				progressDialog.setCancelable(true);
				progressDialog.show();
				progressDialog.setCancelable(false);
				if (!progressDialog.isShowing()) {
					
					progressDialog.show();
				}
			}
		}); 
	}
	
	/**
	 * Cancels only the dialog currently held in progressDialog, and ignores any exception from
	 * cancel.
	 */
	public void hideLoading() {
	    
	    runOnUiThread(new Runnable() {
			
			@Override
			 public void run() {
				if (progressDialog.isShowing()) {
					
					try {
						progressDialog.cancel();
						
					} catch (Exception e) {
						
					}
				}
			}
		});
		
	}
	
	/**
	 * doInBackground replaces itemList off the UI thread. onPostExecute then runs on the UI
	 * thread, copies the data into searchList, binds a new adapter and wires the note editor to
	 * each row.
	 */
	private class LoadListRequest extends AsyncTask<Void, Integer, Void> {

		@Override
		protected void onPreExecute() {			
			System.out.println("onPreExecute");

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			System.out.println("onProgressUpdate");
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			System.out.println("onPostExecute");
			
			dataTransfer();
			
			itemList.size();
			
			// A new adapter is made for each load, backed by searchList, so edits to its entries
			// show after notifyDataSetChanged.
			lvItemList.setAdapter(new AdapterForItem_Scans(MyItemScanList.this, R.layout.list_items_scans, searchList));
						
			lvItemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								
				@Override
				public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

               /*creat a layout object and read the XML file prompt.xml which is in the res/layout folder*/
      	         LayoutInflater li = LayoutInflater.from(MyItemScanList.this);
                  View promptsView = li.inflate(R.layout.prompts, null);

                  /*initiate prompt from builder and pass the premiously created layout into the dialogue object*/
                  AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MyItemScanList.this);
                  alertDialogBuilder.setView(promptsView);
                  
                  EditText edtDCValue;
                  TextView dcValueLbl;
                  
                  edtDCValue = (EditText) promptsView.findViewById(R.id.dcValue);
                  // The shared prompts layout also holds a value field and its label; both are
                  // hidden so only the note box shows.
                  edtDCValue.setVisibility(View.GONE);
                  
                  dcValueLbl = (TextView) promptsView.findViewById(R.id.dcValueLbl);
                  dcValueLbl.setVisibility(View.GONE);
                  
                  /*get a reference for user Input to the dialogue box*/
                  final EditText userInput = (EditText) promptsView .findViewById(R.id.editTextDialogUserInput);

                  /*create textView object from promptsView*/ 
                  TextView promptText = (TextView) promptsView.findViewById(R.id.textView1);
                  
                  promptText.setText("Note");
                  // The editor opens with the row's current note; position indexes searchList, the
                  // list the adapter shows.
                  userInput.setText(searchList.get(position).getIIDNote());
                  
								alertDialogBuilder.setCancelable(false).setNeutralButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                     })
									.setNegativeButton("Cancel",
											new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
                                 
										}
									});
								
								final AlertDialog alertDialog = alertDialogBuilder.create();
									
                        alertDialog.show();
								
								
								  Button theButton1 = ((AlertDialog) alertDialog).getButton(DialogInterface.BUTTON_NEUTRAL);
		                  //Configuring the ok button after show() so the dialog is closed by the handler itself
		                  theButton1.setOnClickListener(
		                      new View.OnClickListener() 
		                      {
		                         public void onClick(View v) 
		                         {
		                            
		                            String tempString;
		                            
		                            tempString = userInput.getText().toString();
		                            
		                            // The comparison ignores case, so changing "abc" to "ABC" is
		                            // not recorded and will not be saved.
		                            if(!tempString.equalsIgnoreCase(searchList.get(position).getIIDNote()))
                                 {
		                               searchList.get(position).setIIDNote(tempString);
                                     // Marks the entry for saveData, which sends only scans
                                     // flagged as changed.
                                     searchList.get(position).setchanged(true);
                                     ((AdapterForItem_Scans)lvItemList.getAdapter()).notifyDataSetChanged();
                                     changeMade = true;
		                            }
		                            
		                            alertDialog.dismiss();
		                            
		                         }
		                      }
		                  
		                  );
		                  
		                  Button theButton2 = ((AlertDialog) alertDialog).getButton(DialogInterface.BUTTON_NEGATIVE);
		                  //Configuring the cancel button
		                  theButton2.setOnClickListener(
		                      new View.OnClickListener() 
		                      {
		                         public void onClick(View v) 
		                         {
		                           /*if the cancel button is clicked dismiss the dialogue box*/
		                             alertDialog.dismiss();
		                            
		                         }
		                      }
		                  
		                  );
					}
				});
			
			// With "" this copies itemList into searchList again and refreshes the list.
			searchMethodFromList("");
			hideLoading();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// load data in background: 
			itemList.clear();
				// Clearing first empties the old list object, and the assignment then replaces it
				// with the list getScans returns.
				itemList = itemService.getScans(flID, flSeq);
				return null;
		}
	}
   
}
