/*
 * Turns XType items into list rows, writing each item's TDesc text into the row's
 * txtAssetsNameOnAssetslistitem view. getView inflates each row from the layout id that the
 * constructor saved, using the inflater obtained there.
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
import com.obmera.nethelpdesk.model.XType;

import java.util.List;

public class AdapterForXType extends ArrayAdapter<XType> {

    private TextView textView1;
    private ImageView pencil;
    private int textViewResourceId;

    private LayoutInflater inflater;

    public AdapterForXType(Context context, int textViewResourceId, List<XType> objects) {

        super(context, textViewResourceId, objects);
        this.textViewResourceId = textViewResourceId;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        XType _oXtype = getItem(position);

        // Each call inflates a fresh row and ignores convertView, so row views are never recycled.
        View row_object_view = inflater.inflate(textViewResourceId, parent, false);

        // The row layout must contain this id, because findViewById returns null when the id is
        // absent.
        TextView obj_textViewOfObject = (TextView) row_object_view.findViewById(R.id.txtAssetsNameOnAssetslistitem);

        obj_textViewOfObject.setText(_oXtype.getTDesc());

        return row_object_view;
    }
}
