/*
 * Adapts KB records to list rows that each show only the record's abstract, from getkbabstract, in
 * the txtDescOnKBListItem view of the layout passed to the constructor.
 */
package com.obmera.nethelpdesk.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obmera.nethelpdesk.activities.R;
import com.obmera.nethelpdesk.model.KB;

import java.util.List;

public class AdapterForKB extends ArrayAdapter<KB> {

    private int textViewResourceId;
    private LayoutInflater inflater;

    public AdapterForKB(Context context, int textViewResourceId, List<KB> objects)
    {
        super(context, textViewResourceId, objects);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.textViewResourceId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        KB kb = getItem(position);
        // A new row is inflated on each call with attachToRoot false, leaving the list to add it
        // to the parent; convertView is not consulted.
        View view = inflater.inflate(textViewResourceId, parent, false);

        TextView txtDesc  = (TextView) view.findViewById(R.id.txtDescOnKBListItem);

        txtDesc.setText(kb.getkbabstract());

        return view;
    }

}
