/*
 * Binds fault items to list rows showing note, description, quantity and selling price. Note,
 * description and price each appear only when SettingService.getItemLevel returns a positive value
 * for levels 2, 1 and 3, and otherwise show asterisks. The description text is looked up through
 * ItemService by the item's id, while quantity always shows.
 */
package com.obmera.nethelpdesk.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obmera.nethelpdesk.activities.R;
import com.obmera.nethelpdesk.model.FaultItem;
import com.obmera.nethelpdesk.services.ItemService;
import com.obmera.nethelpdesk.services.SettingService;

import java.util.List;

public class AdapterForFaultItems extends ArrayAdapter<FaultItem> {

    private ItemService itemService = new ItemService(null);
    private SettingService settingService = new SettingService();
    private int textViewResourceId;
    private LayoutInflater inflater;

    public AdapterForFaultItems(Context context, int textViewResourceId, List<FaultItem> objects) {
        super(context, textViewResourceId, objects);
        this.textViewResourceId = textViewResourceId;
        // The inflater comes from the context that built the adapter and is kept for every later
        // getView call.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        FaultItem item = getItem(position);

        // A fresh row is inflated from the constructor's layout id on each call, with attachToRoot
        // false so the list attaches it itself.
        View view = inflater.inflate(textViewResourceId, parent, false);

        TextView txtNote = (TextView) view.findViewById(R.id.txtNote);
        TextView txtItemDesc = (TextView) view.findViewById(R.id.txtItemDesc);
        TextView txtQty = (TextView) view.findViewById(R.id.txtQty);
        TextView txtPrice = (TextView) view.findViewById(R.id.txtPrice);

        // Each field is masked unless the matching item level allows it
        if (settingService.getItemLevel(2) > 0) {
            // Leading and trailing whitespace is trimmed from the note before display.
            txtNote.setText(item.getFlnote().trim());
        } else {
            txtNote.setText("**********");
        }

        if (settingService.getItemLevel(1) > 0) {
            txtItemDesc.setText(itemService.getDescByID(item.getFlitem()));
        } else {
            txtItemDesc.setText("**********");
        }

        if (settingService.getItemLevel(3) > 0) {
            // Two decimals in the default locale, so a selling price of 12.5 shows as "12.50
            // each".
            txtPrice.setText(String.format("%.2f", item.getFlsellingprice()) + " each");
        } else {
            txtPrice.setText("****");
        }

        // Quantity is never masked; an order quantity of 3 shows as "3 x".
        txtQty.setText(item.getFlorderqty() + " x");

        return view;
    }
}
