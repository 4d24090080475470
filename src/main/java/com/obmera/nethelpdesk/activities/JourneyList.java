package com.obmera.nethelpdesk.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.obmera.nethelpdesk.adapters.AdapterForJourney;
import com.obmera.nethelpdesk.model.Journey;
import com.obmera.nethelpdesk.services.JourneyService;

import java.util.List;

/**
 * The technician's journeys, unfinished ones first (Dashboard's journey button, NavDrawer's
 * Journeys). A tap opens AddNewJourney with "journey"; Add opens it empty. Both use request 1 and the list reloads on
 * RESULT_OK. Uploads happen in the sync, not here.
 */
public class JourneyList extends AppCompatActivity {

    private ListView lvJourneys;
    private List<Journey> journeyList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.journeylist_screen);
        setTitle("Journeys");
        Button btnAdd = (Button) findViewById(R.id.btnAddOnJourneyList);
        lvJourneys = (ListView) findViewById(R.id.listJourneysOnJourneyList);

        btnAdd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivityForResult(new Intent(JourneyList.this, AddNewJourney.class), 1);
            }
        });
        lvJourneys.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(JourneyList.this, AddNewJourney.class);
                intent.putExtra("journey", journeyList.get(position));
                startActivityForResult(intent, 1);
            }
        });
        loadList();
    }

    private void loadList() {
        journeyList = new JourneyService().getAllJourney();
        lvJourneys.setAdapter(new AdapterForJourney(this, R.layout.expense_list_item, journeyList));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK)
            loadList();
    }
}
