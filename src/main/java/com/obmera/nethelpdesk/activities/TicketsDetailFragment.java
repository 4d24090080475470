package com.obmera.nethelpdesk.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmera.nethelpdesk.adapters.AdapterForFaultItems;
import com.obmera.nethelpdesk.adapters.AdapterForItemsStock;
import com.obmera.nethelpdesk.model.Action;
import com.obmera.nethelpdesk.model.Client;
import com.obmera.nethelpdesk.model.FaultItem;
import com.obmera.nethelpdesk.model.FaultTicket;
import com.obmera.nethelpdesk.model.Item;
import com.obmera.nethelpdesk.model.Messages;
import com.obmera.nethelpdesk.model.Setting;
import com.obmera.nethelpdesk.model.Site;
import com.obmera.nethelpdesk.services.ClientService;
import com.obmera.nethelpdesk.services.FaultItemService;
import com.obmera.nethelpdesk.services.ItemService;
import com.obmera.nethelpdesk.services.SettingService;
import com.obmera.nethelpdesk.services.SignatureServices;
import com.obmera.nethelpdesk.services.SiteService;
import com.obmera.nethelpdesk.services.StatusService;
import com.obmera.nethelpdesk.services.TechnicianService;
import com.obmera.nethelpdesk.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * One ticket ("tickectobj") and the work on it: history, add note, respond, site, journey,
 * expense, and the items issued (each line opens its scans, "Issue item" picks an item for
 * AddNewFaultItem). Started as an Activity by Search (case 4, request 1); NavDrawerTicketDetails
 * shows the same screen for the ticket list, NewTicket and SearchFragment. The result carries
 * "ticketid" and, once a note changed them, "newstatus" (9 when closed) and "newagent", which
 * MyTicketsListFragment reads to drop a closed or reassigned ticket.
 */
public class TicketsDetailFragment extends AppCompatActivity implements View.OnClickListener {

    /** Options, in the order NavDrawerTicketDetails lists them. */
    public static final int OPTION_HISTORY = 0, OPTION_ADD_NOTE = 1, OPTION_RESPOND = 2, OPTION_ISSUE_ITEM = 3,
            OPTION_JOURNEY = 4, OPTION_EXPENSE = 5, OPTION_SITE = 6;

    private static final int REQUEST_NOTE = 2, REQUEST_HISTORY = 3, REQUEST_ITEM = 4, REQUEST_SCANS = 5;

    protected FaultTicket faultTicket;
    private Site site;
    private Client client;
    private TextView txtStatus, txtAssigned, txtNoItems;
    private LinearLayout listFaultItems;
    private boolean canIssueItems;
    private Intent result = new Intent();
    private SettingService settingService = new SettingService();
    private Utils utils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        faultTicket = (FaultTicket) getIntent().getSerializableExtra("tickectobj");
        if (faultTicket == null) {
            finish();
            return;
        }
        utils = new Utils(this);
        setContentView(wrapContent(getLayoutInflater().inflate(R.layout.ticketdetail_screen, null)));
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#0f61a1")));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Ticket # " + faultTicket.getFaultid());

        // The list attaches the site and client; Search and NewTicket pass the bare ticket.
        site = faultTicket.getSite();
        if (site == null) {
            site = new SiteService().getSite(faultTicket.getSitenumber(), faultTicket.getTempSiteId());
        }
        client = faultTicket.getClient();
        if (client == null || client.getId() == 0) {
            client = new ClientService().getClientByAarea(faultTicket.getAreaint());
            if (client.getId() == 0) {
                client = new ClientService().getClientById(faultTicket.getTempAreaid());
            }
        }

        txtStatus = (TextView) findViewById(R.id.txtStatusOnTicketDetail);
        txtAssigned = (TextView) findViewById(R.id.txtAssignedOnTicketDetail);
        txtNoItems = (TextView) findViewById(R.id.txtNoItemsOnTicketDetail);
        listFaultItems = (LinearLayout) findViewById(R.id.listFaultItemsOnTicketDetail);
        ((TextView) findViewById(R.id.txtTicketIdOnTicketDetail)).setText(faultTicket.getFaultid() > 0
                ? "" + faultTicket.getFaultid() : "Not uploaded yet");
        ((TextView) findViewById(R.id.txtPriorityOnTicketDetail)).setText(faultTicket.getSeriousnessName() != null
                ? faultTicket.getSeriousnessName() : text(faultTicket.getSeriousness()));
        ((TextView) findViewById(R.id.txtSummaryOnTicketDetail)).setText(text(faultTicket.getSymptom()));
        ((TextView) findViewById(R.id.txtDetailsOnTicketDetail)).setText(text(faultTicket.getDetails()));
        ((TextView) findViewById(R.id.txtClientOnTicketDetail)).setText(text(client.getAareadec()));
        ((TextView) findViewById(R.id.txtSiteOnTicketDetail)).setText(site != null ? text(site.getSdesc()) : "");
        ((TextView) findViewById(R.id.txtUserOnTicketDetail)).setText(text(faultTicket.getUsername()));
        ((TextView) findViewById(R.id.txtPhoneOnTicketDetail)).setText(text(faultTicket.getPhonenumber()));
        ((TextView) findViewById(R.id.txtDateOnTicketDetail)).setText(text(faultTicket.getDateoccured()));
        ((TextView) findViewById(R.id.txtFixByOnTicketDetail)).setText(text(faultTicket.getFixbydate()));
        ((TextView) findViewById(R.id.txtAssetOnTicketDetail)).setText((text(faultTicket.getAssType()) + " "
                + text(faultTicket.getAssTag())).trim());
        showStatus();

        findViewById(R.id.btnHistoryOnTicketDetail).setOnClickListener(this);
        findViewById(R.id.btnAddNoteOnTicketDetail).setOnClickListener(this);
        findViewById(R.id.btnRespondOnTicketDetail).setOnClickListener(this);
        findViewById(R.id.btnSiteOnTicketDetail).setOnClickListener(this);
        findViewById(R.id.btnJourneyOnTicketDetail).setOnClickListener(this);
        findViewById(R.id.btnExpenseOnTicketDetail).setOnClickListener(this);
        findViewById(R.id.btnIssueItemOnTicketDetail).setOnClickListener(this);
        // RCanIssueItems comes with the server's settings; 0 withholds the right
        canIssueItems = settingService.getIntSetting("RCanIssueItems") != 0;
        if (!canIssueItems) {
            findViewById(R.id.btnIssueItemOnTicketDetail).setVisibility(View.GONE);
        }
        showFaultItems();

        result.putExtra("ticketid", faultTicket.getFaultid());
        setResult(RESULT_OK, result);
    }

    /** The screen's content as it is shown; NavDrawerTicketDetails puts it in a drawer. */
    protected View wrapContent(View content) {
        return content;
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }

    private void showStatus() {
        txtStatus.setText(text(faultTicket.getTstatusdesc()));
        String tech = new TechnicianService().getTechnicianWithId(faultTicket.getAssignedtoint()).getUname();
        txtAssigned.setText(tech != null ? tech : (faultTicket.getAssignedtoint() > 1 ? "" + faultTicket.getAssignedtoint() : "Unassigned"));
    }

    /** The ticket's items issued, one AdapterForFaultItems row each; a row opens its scans. */
    private void showFaultItems() {
        final List<FaultItem> items = new FaultItemService().getMyFaultItemById(faultTicket.getFaultid());
        AdapterForFaultItems adapter = new AdapterForFaultItems(this, R.layout.faultitem_listitem, items);
        listFaultItems.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, listFaultItems);
            final FaultItem item = items.get(i);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(TicketsDetailFragment.this, MyItemScanList.class);
                    intent.putExtra("flID", Integer.valueOf(item.getFlid()));
                    intent.putExtra("flSeq", Integer.valueOf(item.getFlseq()));
                    // above 0 the scans are read by barcode, as the item is set up for it
                    intent.putExtra("type", Integer.valueOf(new ItemService().getItemById(item.getFlitem()).getIShowMobileScanner()));
                    startActivityForResult(intent, REQUEST_SCANS);
                }
            });
            listFaultItems.addView(row);
        }
        txtNoItems.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnHistoryOnTicketDetail) {
            startOption(OPTION_HISTORY);
        } else if (id == R.id.btnAddNoteOnTicketDetail) {
            startOption(OPTION_ADD_NOTE);
        } else if (id == R.id.btnRespondOnTicketDetail) {
            startOption(OPTION_RESPOND);
        } else if (id == R.id.btnIssueItemOnTicketDetail) {
            startOption(OPTION_ISSUE_ITEM);
        } else if (id == R.id.btnJourneyOnTicketDetail) {
            startOption(OPTION_JOURNEY);
        } else if (id == R.id.btnExpenseOnTicketDetail) {
            startOption(OPTION_EXPENSE);
        } else if (id == R.id.btnSiteOnTicketDetail) {
            startOption(OPTION_SITE);
        }
    }

    /** Runs one of the OPTION_ values (the buttons and the drawer of NavDrawerTicketDetails). */
    public void startOption(int option) {
        Intent intent;
        switch (option) {
            case OPTION_HISTORY:
                intent = new Intent(this, NotesList.class);
                intent.putExtra("tickectobj", faultTicket);
                startActivityForResult(intent, REQUEST_HISTORY);
                break;
            case OPTION_ADD_NOTE:
                intent = new Intent(this, AddNewNote.class);
                intent.putExtra("tickectobj", faultTicket);
                // a time taken from the user's call comes with the ticket list
                intent.putExtra("timetaken", getIntent().getStringExtra("timetaken"));
                intent.putExtra("timetakennotuserexist", getIntent().getStringExtra("timetakennotuserexist"));
                startActivityForResult(intent, REQUEST_NOTE);
                break;
            case OPTION_RESPOND:
                respond();
                break;
            case OPTION_ISSUE_ITEM:
                pickItem();
                break;
            case OPTION_JOURNEY:
                intent = new Intent(this, AddNewJourney.class);
                intent.putExtra("ticketid", faultTicket.getFaultid());
                startActivity(intent);
                break;
            case OPTION_EXPENSE:
                intent = new Intent(this, AddNewExpense.class);
                intent.putExtra("ticketid", faultTicket.getFaultid());
                startActivity(intent);
                break;
            case OPTION_SITE:
                if (site == null) {
                    messageBox("This ticket's site is not on the device");
                    break;
                }
                intent = new Intent(this, SiteDetail.class);
                intent.putExtra("siteobj", site);
                intent.putExtra("clientObj", client);
                intent.putExtra("temp", "Detail");
                startActivity(intent);
                break;
        }
    }

    /** NHRespond: tells the server the technician has responded to the ticket. */
    private void respond() {
        if (faultTicket.getFaultid() < 1 || !utils.haveNetworkConnection(this)) {
            messageBox("The response can only be sent for an uploaded ticket while online");
            return;
        }
        utils.showLoading();
        new Thread() {
            @Override
            public void run() {
                Messages message = new SignatureServices().respondtoserver(faultTicket);
                utils.hideLoading();
                messageBox(message.isStatus() ? "Response sent to server" : "Response not sent: " + message.getMessage());
            }
        }.start();
    }

    /**
     * The item picker: the items (with their stock at the technician's stock location when stock
     * is tracked), priced for the ticket's area; a pick opens AddNewFaultItem for this ticket.
     */
    private void pickItem() {
        if (!canIssueItems) {
            messageBox("You cannot issue items");
            return;
        }
        Setting setting = settingService.getSetting();
        final int stockLocation = setting != null && setting.getRTrackStock() == 1 ? setting.getRStockLocation() : -1;
        ItemService itemService = new ItemService();
        final List<Item> items = stockLocation > -1
                ? itemService.getItemsFromLocation(stockLocation, faultTicket.getAreaint())
                : itemService.getItems(faultTicket.getAreaint());
        if (items.isEmpty()) {
            messageBox("No items on the device");
            return;
        }
        AdapterForItemsStock adapter = new AdapterForItemsStock(this, R.layout.itemstock_listitem, new ArrayList<Item>(items));
        new AlertDialog.Builder(this)
                .setTitle("Issue item")
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(TicketsDetailFragment.this, AddNewFaultItem.class);
                        intent.putExtra("faultID", faultTicket.getFaultid());
                        intent.putExtra("itemobj", items.get(which));
                        intent.putExtra("stockLocation", stockLocation);
                        startActivityForResult(intent, REQUEST_ITEM);
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if ((requestCode == REQUEST_NOTE || requestCode == REQUEST_HISTORY) && data != null
                && data.getSerializableExtra("action") instanceof Action) {
            // AddNewNote (directly or through the history) returns the note it saved
            Action action = (Action) data.getSerializableExtra("action");
            int newStatus = action.getTicketStatus() == 1 ? 9 : action.getActionStatus();
            faultTicket.setTstatusdesc(action.getTicketStatus() == 1 ? "Closed"
                    : new StatusService().getStatusFromID(newStatus));
            faultTicket.setAssignedtoint(action.getAssignto());
            showStatus();
            result.putExtra("newstatus", newStatus);
            result.putExtra("newagent", action.getAssignto());
            setResult(RESULT_OK, result);
        } else if (requestCode == REQUEST_ITEM || requestCode == REQUEST_SCANS) {
            showFaultItems();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void messageBox(String message) {
        utils.messageBox("Ticket", message, false);
    }
}
