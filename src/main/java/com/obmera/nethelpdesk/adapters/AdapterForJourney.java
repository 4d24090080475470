/*
 * Lists journeys as rows of description, ticket number, start date and vehicle. A journey whose
 * end odometer text is empty gets its description prefixed with a red "Incomplete -" marker. The
 * rest of each row is plain text built from the journey's fields.
 */
package com.obmera.nethelpdesk.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obmera.nethelpdesk.activities.R;
import com.obmera.nethelpdesk.model.Journey;

import java.util.List;

public class AdapterForJourney extends ArrayAdapter<Journey> {

    private int textViewResourceId;
    private LayoutInflater inflater;

    public AdapterForJourney(Context context, int textViewResourceId, List<Journey> objects)
    {
        super(context, textViewResourceId, objects);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.textViewResourceId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Journey journey = getItem(position);

        View view = inflater.inflate(textViewResourceId, parent, false);

        TextView txtDesc  = (TextView) view.findViewById(R.id.txtDescOnExpenseListItem);
        TextView txtTime  = (TextView) view.findViewById(R.id.txtTimeOnExpenseListItem);
        TextView txtStartDate  = (TextView) view.findViewById(R.id.txtDateOnExpenseListItem);
        TextView txtType  = (TextView) view.findViewById(R.id.txtTypeOnExpenseListItem);

        // A journey without an end odometer reading is still incomplete
        if (journey.getEndOdometer().isEmpty())
        {
            String text = "Incomplete - " + journey.getDesc();
            SpannableStringBuilder str = new SpannableStringBuilder(text);
            // Characters 0 to 12 cover exactly "Incomplete -" (10 letters, a space and a dash), so
            // the marker is red and the following space and description keep the default colour.
            str.setSpan(new ForegroundColorSpan(Color.rgb(255,0,0)), 0, 12, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            txtDesc.setText(str);
        }
        else
        {
            txtDesc.setText(journey.getDesc());
        }

        // The view named for time holds the ticket reference: request id 42 reads "Ticket # 42",
        // and zero or a negative id reads "No Ticket".
        if (journey.getRequestId() > 0)
            txtTime.setText("Ticket # " + journey.getRequestId());
        else
            txtTime.setText("No Ticket");

        // The layout's date and type views show the start date and the vehicle, each behind a
        // fixed label.
        txtStartDate.setText("Start Date/Time: " + journey.getStartDate());
        txtType.setText("Vehicle: " + journey.getVehical());

        return view;
    }

}
