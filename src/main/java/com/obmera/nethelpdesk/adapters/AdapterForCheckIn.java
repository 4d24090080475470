/*
 * Lists Journey records as rows showing a description, a ticket reference, the start date/time and
 * the vehicle. For each position getView inflates the constructor's layout and fills four
 * TextViews whose ids come from an expense list item layout. A journey whose end odometer is empty
 * is marked as incomplete.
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

public class AdapterForCheckIn extends ArrayAdapter<Journey> {

    private int textViewResourceId;
    private LayoutInflater inflater;


    public AdapterForCheckIn(Context context, int textViewResourceId , List<Journey> objects) {
        super(context, textViewResourceId, objects);
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.textViewResourceId = textViewResourceId;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Journey object = getItem(position);
        convertView = this.inflater.inflate(this.textViewResourceId, parent, false);
        TextView t1 = (TextView) convertView.findViewById(R.id.txtDescOnExpenseListItem);
        TextView t2 = (TextView) convertView.findViewById(R.id.txtTimeOnExpenseListItem);
        TextView t3 = (TextView) convertView.findViewById(R.id.txtDateOnExpenseListItem);
        TextView t4 =  (TextView) convertView.findViewById(R.id.txtTypeOnExpenseListItem);
        // "Incomplete - " is 13 characters; the red span over 0 to 12 colors "Incomplete -" and
        // leaves the trailing space and the description in the default color.
        if (object.getEndOdometer().isEmpty())
        {
            String htmlStr = "Incomplete - ";
            htmlStr += object.getDesc();
            SpannableStringBuilder str = new SpannableStringBuilder(htmlStr);
            str.setSpan(new ForegroundColorSpan(Color.rgb(255,0,0)), 0, 12, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            t1.setText(str);
        }
        else
        {
            t1.setText(object.getDesc());
        }

        // A request id of 0 or below shows "No Ticket"; an id of 42 shows "Ticket # 42".
        if (object.getRequestId()>0)
        {
            t2.setText("Ticket # " + object.getRequestId());
        }
        else
        {
            t2.setText("No Ticket");
        }


        // Start date and vehicle are shown as returned, after fixed label prefixes.
        t3.setText("Start Date/Time: " + object.getStartDate());
        t4.setText("Vehicle: " + object.getVehical());

        return convertView;
    }
}
