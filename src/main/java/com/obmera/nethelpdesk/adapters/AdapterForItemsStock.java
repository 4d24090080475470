/*
 * Binds stock items to rows showing note, description, base price and stock quantity, with no
 * setting check, so all four fields are written for every item. The description comes from
 * ItemService by item id.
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

import java.util.List;

public class AdapterForItemsStock extends ArrayAdapter<Item> {

    private ItemService itemService = new ItemService(null);
    private int textViewResourceId;
    private LayoutInflater inflater;

    public AdapterForItemsStock(Context context, int textViewResourceId, List<Item> objects) {
        super(context, textViewResourceId, objects);
        this.textViewResourceId = textViewResourceId;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Item item = getItem(position);

        View view = inflater.inflate(textViewResourceId, parent, false);

        TextView txtNote = (TextView) view.findViewById(R.id.txtNote);
        TextView txtItemDesc = (TextView) view.findViewById(R.id.txtItemDesc);
        TextView txtQty = (TextView) view.findViewById(R.id.txtQty);
        TextView txtPrice = (TextView) view.findViewById(R.id.txtPrice);

        // The note is trimmed of leading and trailing whitespace before display.
        txtNote.setText(item.getInote().trim());

        txtItemDesc.setText(itemService.getDescByID(item.getIid()));

        // Two decimals in the default locale: a base price of 3.456 is rounded to "3.46 each".
        txtPrice.setText(String.format("%.2f", item.getIbaseprice()) + " each");

        // Here the stock quantity takes the "x" suffix, so 4 shows as "4 x".
        txtQty.setText(item.getSlqtyinstock() + " x");

        return view;
    }

}
