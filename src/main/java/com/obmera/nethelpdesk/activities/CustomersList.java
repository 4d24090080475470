package com.obmera.nethelpdesk.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.obmera.nethelpdesk.adapters.AdapterForCustomer;
import com.obmera.nethelpdesk.model.Client;
import com.obmera.nethelpdesk.services.ClientService;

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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Customers");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        edtSearch = new EditText(this);
        edtSearch.setHint("Search");
        lvCustomers = new ListView(this);
        root.addView(edtSearch);
        root.addView(lvCustomers);
        setContentView(root);

        clientList = new ClientService().getAllclients();
        filter("");
        edtSearch.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void afterTextChanged(Editable s) {
                filter(s.toString());
            }
        });
        lvCustomers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(CustomersList.this, CustomersDetail.class);
                intent.putExtra("temp", "detail");
                intent.putExtra("clientobj", searchList.get(position));
                startActivity(intent);
            }
        });
    }

    private void filter(String text) {
        searchList = new ArrayList<Client>();
        for (Client client : clientList) {
            if (client.getAareadec() != null && client.getAareadec().toLowerCase().contains(text.toLowerCase()))
                searchList.add(client);
        }
        lvCustomers.setAdapter(new AdapterForCustomer(this, R.layout.assets_listitem, searchList));
    }
}
