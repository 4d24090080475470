/*
 * Adapts a list of Generic records to rows that each show only the record's description text, in
 * the txtAssetsNameOnAssetslistitem view of the layout given to the constructor.
 */
package com.obmera.nethelpdesk.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmera.nethelpdesk.activities.R;
import com.obmera.nethelpdesk.model.Generic;

import java.util.List;

public class AdapterForGeneric extends ArrayAdapter<Generic> {

    private TextView textView1;
    private ImageView pencil;
    private int textViewResourceId;
    private LayoutInflater inflater;

    public AdapterForGeneric(Context context, int textViewResourceId, List<Generic> objects)
    {
        super(context, textViewResourceId, objects);
        this.textViewResourceId = textViewResourceId;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Generic assets = getItem(position);

        // Each call inflates a new row from the stored layout id, so a row holds nothing from an
        // earlier position.
        View view = inflater.inflate(textViewResourceId, parent, false);

        // The row layout must contain this id, or the lookup returns null.
        TextView textView = (TextView) view.findViewById(R.id.txtAssetsNameOnAssetslistitem);

        textView.setText((assets.getGDesc()));

        return view;
    }

}
