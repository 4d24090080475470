/*
 * Shows scan records as rows with a description line and an optional note. A record with a
 * positive count shows its quantity and the name of the user who scanned it, taken from UserInfo
 * when that user is the current one and otherwise looked up through TechnicianService by the
 * record's user number. Other records show their own description.
 */
package com.obmera.nethelpdesk.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obmera.nethelpdesk.activities.R;
import com.obmera.nethelpdesk.model.Item_Scans;
import com.obmera.nethelpdesk.model.UserInfo;
import com.obmera.nethelpdesk.services.ItemService;
import com.obmera.nethelpdesk.services.TechnicianService;

import java.util.List;

public class AdapterForItem_Scans extends ArrayAdapter<Item_Scans> {

    private ItemService itemService = new ItemService(null);
    private TechnicianService technicianService = new TechnicianService(null);
    private int textViewResourceId;
    private LayoutInflater inflater;

    public AdapterForItem_Scans(Context context, int textViewResourceId, List<Item_Scans> objects) {
        super(context, textViewResourceId, objects);
        this.textViewResourceId = textViewResourceId;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Item_Scans item = getItem(position);

        // A new row is inflated per call from the constructor's layout id.
        View view = inflater.inflate(textViewResourceId, parent, false);

        TextView txtItemDesc = (TextView) view.findViewById(R.id.txtItemDesc);
        TextView txtNote = (TextView) view.findViewById(R.id.txtItemNote);

            if (item.getIIDCount() > 0)
            {
                // Show who scanned the item, using the current user's name where it is theirs
                if (UserInfo.getinstance().getUserId() == item.getIIDUnum())
                {
                    // For a count of 2 scanned by the current user this reads "Quantity: 2 - "
                    // followed by that user's name, with no technician lookup.
                    txtItemDesc.setText("Quantity: " + item.getIIDCount() + " - " + UserInfo.getinstance().getUserName());
                }
                else
                {
                    txtItemDesc.setText("Quantity: " + item.getIIDCount() + " - " + technicianService.getTechnicianWithId(item.getIIDUnum()).getUname());
                }

            } else
            {
                // A count of zero or below falls back to the record's description with no
                // quantity.
                txtItemDesc.setText(item.getIIDDesc());
            }

            if (item.getIIDNote() != null && !item.getIIDNote().isEmpty()) {
                txtNote.setText(item.getIIDNote());
                txtNote.setVisibility(View.VISIBLE);
            } else {
                // GONE takes the note out of the layout, so rows without a note leave no blank
                // line.
                txtNote.setVisibility(View.GONE);
            }

        return view;
    }
}
