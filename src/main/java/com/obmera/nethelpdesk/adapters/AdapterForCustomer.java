/*
 * Adapts Client objects to list rows that show only the client's getAareadec() text. Each getView
 * call inflates a new row from the layout given to the constructor.
 */
package com.obmera.nethelpdesk.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obmera.nethelpdesk.activities.R;
import com.obmera.nethelpdesk.model.Client;

import java.util.List;

public class AdapterForCustomer extends ArrayAdapter<Client> {
    private  int textViewResourceId;
    private LayoutInflater inflater;

    public AdapterForCustomer(Context context, int textViewResourceId, List<Client>objects) {
        super(context, textViewResourceId, objects);
        this.textViewResourceId = textViewResourceId;
        this.inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Client client=getItem(position);
        convertView=inflater.inflate(textViewResourceId,parent,false);
            // The row uses the txtAssetsNameOnAssetslistitem id, so the layout passed in must
            // contain a TextView with that id or findViewById returns null.
            TextView t1=(TextView)convertView.findViewById(R.id.txtAssetsNameOnAssetslistitem);
        t1.setText((client.getAareadec()));
        return convertView;

    }

}
