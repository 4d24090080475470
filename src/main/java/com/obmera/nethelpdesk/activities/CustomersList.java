/*
 * Lists the stored clients and narrows them as the search text changes. clientList is read once in
 * onCreate and never changes; searchList is the filtered copy that the adapter displays and that
 * filter clears and refills on every edit. Taps index searchList, so the opened client is the one
 * shown at that row.
 */
package com.obmera.nethelpdesk.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obmera.nethelpdesk.adapters.AdapterForCustomer;
import com.obmera.nethelpdesk.model.Client;
import com.obmera.nethelpdesk.services.ClientService;
import com.obmera.nethelpdesk.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * List of the downloaded clients with a search box (Dashboard's customers button, NavDrawer's
 * Customers). A tap opens CustomersDetail with "temp"="detail" and "clientobj".
 */
public class CustomersList extends AppCompatActivity {

    private List<Client> clientList = new ArrayList<Client>();
    private List<Client> searchList = new ArrayList<Client>();
    private ListView lvCustomers;
    private EditText edtSearch;
    private TextView txtRecNotFound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_list);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#0f61a1")));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Customers");

        lvCustomers = (ListView) findViewById(R.id.listCustomerOnCustomerList);
        edtSearch = (EditText) findViewById(R.id.edtSearchOnCustomerList);
        txtRecNotFound = (TextView) findViewById(R.id.txtRecNotFoundOnCustomerList);

        // Read once; clients added elsewhere show only after the screen is opened again.
        clientList = new ClientService().getAllclients();
        // The adapter keeps searchList itself, so the filter refills that list in place.
        lvCustomers.setAdapter(new AdapterForCustomer(this, R.layout.basic_listitem, searchList));
        // Run once before any typing, so the list starts full and the "not found" text is set.
        filter("");

        edtSearch.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            // Every edit, including deleting text, filters again from the full clientList, not
            // from the last result.
            public void afterTextChanged(Editable s) {
                filter(s.toString());
            }
        });
        lvCustomers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(CustomersList.this, CustomersDetail.class);
                intent.putExtra("temp", "detail");
                // searchList is used because the adapter shows the filtered rows, so positions
                // match it.
                intent.putExtra("clientobj", searchList.get(position));
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    // Keeps the clients whose name contains the text, ignoring case; empty text keeps all.
    private void filter(String text) {
        searchList.clear();
        for (Client client : clientList) {
            // The text is trimmed, so a search of "  acme " gives the same rows as "acme".
            if (Utils.matches(client.getAareadec(), text.trim()))
                searchList.add(client);
        }
        ((AdapterForCustomer) lvCustomers.getAdapter()).notifyDataSetChanged();
        // Shown when no client matches, and also when no clients are stored at all.
        txtRecNotFound.setVisibility(searchList.size() == 0 ? View.VISIBLE : View.GONE);
    }
}
