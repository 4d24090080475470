package com.obmera.nethelpdesk.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obmera.nethelpdesk.adapters.AdapterForSite;
import com.obmera.nethelpdesk.model.Client;
import com.obmera.nethelpdesk.model.Site;
import com.obmera.nethelpdesk.services.SiteService;

import java.util.List;

/**
 * One client ("clientobj", with "temp"="detail") from CustomersList, Search and SearchFragment:
 * its name and memo, its sites (a tap opens SiteDetail) and its tickets (MyTicketsList in
 * "customer" view with "clientObj").
 */
public class CustomersDetail extends AppCompatActivity {

    private Client client;
    private List<Site> siteList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        client = (Client) getIntent().getSerializableExtra("clientobj");
        if (client == null) {
            finish();
            return;
        }
        setTitle(client.getAareadec());

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView txtMemo = new TextView(this);
        txtMemo.setText(client.getAmemo());
        Button btnTickets = new Button(this);
        btnTickets.setText("View Tickets");
        ListView lvSites = new ListView(this);
        root.addView(txtMemo);
        root.addView(btnTickets);
        root.addView(lvSites);
        setContentView(root);

        btnTickets.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(CustomersDetail.this, MyTicketsList.class);
                intent.putExtra("clientObj", client);
                intent.putExtra("tempstring", "customer");
                startActivity(intent);
            }
        });

        siteList = new SiteService().getSites(client);
        lvSites.setAdapter(new AdapterForSite(this, R.layout.assets_listitem, siteList));
        lvSites.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(CustomersDetail.this, SiteDetail.class);
                intent.putExtra("temp", "Detail");
                intent.putExtra("siteobj", siteList.get(position));
                intent.putExtra("clientObj", client);
                startActivity(intent);
            }
        });
    }
}
