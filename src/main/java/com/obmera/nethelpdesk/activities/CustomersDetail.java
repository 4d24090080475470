/*
 * Shows one client with its sites and two ticket buttons, and keeps the site list current after a
 * site is edited. onCreate fills the fixed fields, sets an adapter over siteList and calls
 * loadSites, which refills that same list from SiteService; the item listener and onActivityResult
 * both rely on the adapter showing siteList. Returning from SiteDetail with request 1 and
 * RESULT_OK runs loadSites again.
 */
package com.obmera.nethelpdesk.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.obmera.nethelpdesk.adapters.AdapterForSite;
import com.obmera.nethelpdesk.model.Client;
import com.obmera.nethelpdesk.model.Site;
import com.obmera.nethelpdesk.services.SettingService;
import com.obmera.nethelpdesk.services.SiteService;
import com.obmera.nethelpdesk.services.UserService;

import java.util.ArrayList;
import java.util.List;

/**
 * One client ("clientobj", with "temp"="detail") from CustomersList, Search and SearchFragment:
 * its name and memo, its sites (a tap opens SiteDetail), its tickets (MyTicketsList in the
 * "customer" view with "clientObj") and a new ticket (NewTicket).
 */
public class CustomersDetail extends AppCompatActivity implements View.OnClickListener {

    private Client client;
    private List<Site> siteList = new ArrayList<Site>();
    private SiteService siteService = new SiteService();
    private ListView lvSites;
    private TextView txtRecNotFound;
    private Button btnViewTicket, btnAddTicket;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        client = (Client) getIntent().getSerializableExtra("clientobj");
        // The screen needs the client for every view and extra, so it closes at once when the
        // extra is missing.
        if (client == null) {
            finish();
            return;
        }
        setContentView(R.layout.customer_detail);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#0f61a1")));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(client.getAareadec());

        ((TextView) findViewById(R.id.txtNameOnCustomerDetail)).setText(client.getAareadec());
        ((TextView) findViewById(R.id.txtMemoOnCustomerDetail)).setText(client.getAmemo());
        btnViewTicket = (Button) findViewById(R.id.btnViewTicketOnCustomerDetail);
        btnAddTicket = (Button) findViewById(R.id.btnAddTicketOnCustomerDetail);
        lvSites = (ListView) findViewById(R.id.listSiteOnCustomerDetail);
        txtRecNotFound = (TextView) findViewById(R.id.txtRecNotFoundOnCustomerDetail);

        btnViewTicket.setOnClickListener(this);
        btnAddTicket.setOnClickListener(this);
        // The same setting hides the ticket buttons of SiteDetail and UserDetail.
        if (new SettingService().getSetting().gethideRequests() == 1) {
            btnViewTicket.setVisibility(View.GONE);
            btnAddTicket.setVisibility(View.GONE);
        }

        // The adapter must be set before loadSites, which casts getAdapter() and would fail on
        // null.
        lvSites.setAdapter(new AdapterForSite(this, R.layout.basic_listitem, siteList));
        loadSites();
        lvSites.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(CustomersDetail.this, SiteDetail.class);
                intent.putExtra("temp", "Detail");
                // The position indexes siteList directly, since the adapter shows that very list.
                intent.putExtra("siteobj", siteList.get(position));
                intent.putExtra("clientObj", client);
                // SiteDetail answers RESULT_OK after a save, which may rename the site.
                startActivityForResult(intent, 1);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The views are compared by reference with the two buttons kept in fields.
        if (view == btnViewTicket) {
            Intent intent = new Intent(CustomersDetail.this, MyTicketsList.class);
            intent.putExtra("clientObj", client);
            intent.putExtra("tempstring", "customer");
            startActivity(intent);
        } else if (view == btnAddTicket) {
            // NewTicket reads a client, site and user: the client's first site and its general
            // user (or any user there).
            Intent intent = new Intent(CustomersDetail.this, NewTicket.class);
            intent.putExtra("clientObj", client);
            intent.putExtra("siteobj", siteService.getFirstSite(client));
            intent.putExtra("userobj", new UserService().getGeneralUserAtClient(client.getAarea()));
            startActivity(intent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The activity finishes and the call still goes on to the base class.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // Other requests or results, such as leaving SiteDetail with Back, leave the list as
            // it is.
            loadSites();
        }
    }

    // Refills siteList in place, so the adapter keeps the same list.
    private void loadSites() {
        siteList.clear();
        siteList.addAll(siteService.getSites(client));
        ((AdapterForSite) lvSites.getAdapter()).notifyDataSetChanged();
        // The "not found" text shows only when the client has no sites.
        txtRecNotFound.setVisibility(siteList.size() == 0 ? View.VISIBLE : View.GONE);
    }
}
