package com.obmera.nethelpdesk.activities;

import android.widget.ListAdapter;

import com.obmera.nethelpdesk.adapters.AdapterForJourney;
import com.obmera.nethelpdesk.services.JourneyService;

/**
 * The technician's journeys, unfinished ones first (Dashboard's journey button, NavDrawer's
 * Journeys). A tap opens AddNewJourney with "journey"; Add opens it empty. Both use request 1 and the list reloads on
 * RESULT_OK. Uploads happen in the sync, not here.
 */
public class JourneyList extends EditableRecordList {

    public JourneyList() {
        super(R.layout.journeylist_screen, R.id.btnAddOnJourneyList, R.id.listJourneysOnJourneyList, "Journeys",
                AddNewJourney.class, "journey");
    }

    @Override
    protected ListAdapter loadRecords() {
        return new AdapterForJourney(this, R.layout.expense_list_item, new JourneyService().getAllJourney());
    }
}
