/*
 * Binds stock items to rows of note, description, quantity in stock and base price. Note,
 * description and price each appear only when SettingService.getItemLevel returns a positive value
 * for levels 2, 1 and 3 respectively, else asterisks. The description is fetched from ItemService
 * by item id.
 */
package com.obmera.nethelpdesk.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obmera.nethelpdesk.activities.R;
import com.obmera.nethelpdesk.model.Item;
import com.obmera.nethelpdesk.services.ItemService;
import com.obmera.nethelpdesk.services.SettingService;

import java.util.List;

public class AdapterForItems extends ArrayAdapter<Item> {

    private ItemService itemService = new ItemService(null);
    private SettingService settingService = new SettingService();
    private int textViewResourceId;
    private LayoutInflater inflater;

    public AdapterForItems(Context context, int textViewResourceId, List<Item> objects) {
        super(context, textViewResourceId, objects);
        this.textViewResourceId = textViewResourceId;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Item item = getItem(position);

        // Each row is inflated new from the stored layout id and not attached to the parent by the
        // inflater.
        View view = inflater.inflate(textViewResourceId, parent, false);

        TextView txtNote = (TextView) view.findViewById(R.id.txtNote);
        TextView txtItemDesc = (TextView) view.findViewById(R.id.txtItemDesc);
        TextView txtQty = (TextView) view.findViewById(R.id.txtQty);
        TextView txtPrice = (TextView) view.findViewById(R.id.txtPrice);

        // Each field is masked unless the matching item level allows it
        if (settingService.getItemLevel(2) > 0) {
            txtNote.setText(item.getInote().trim());
        } else {
            txtNote.setText("**********");
        }

        if (settingService.getItemLevel(1) > 0) {
            txtItemDesc.setText(itemService.getDescByID(item.getIid()));
        } else {
            txtItemDesc.setText("**********");
        }

        if (settingService.getItemLevel(3) > 0) {
            // Formatted with two decimals in the default locale: a base price of 7 shows as "7.00
            // each".
            txtPrice.setText(String.format("%.2f", item.getIbaseprice()) + " each");
        } else {
            txtPrice.setText("****");
        }

        // Stock quantity is shown whatever the item levels; 5 in stock reads "5 in stock".
        txtQty.setText(item.getSlqtyinstock() + " in stock");

        return view;
    }

}
