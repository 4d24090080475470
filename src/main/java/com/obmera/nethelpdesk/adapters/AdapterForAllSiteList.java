/*
 * Binds a list of Site objects to list rows: for each position it inflates a new row from the
 * layout passed to the constructor and shows the site's getSdesc() text in the
 * txtAssetsNameOnAssetslistitem view. Any layout given here must therefore contain a TextView with
 * that id.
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
import com.obmera.nethelpdesk.model.Site;

import java.util.List;

public class AdapterForAllSiteList extends  ArrayAdapter<Site> {
    private int textViewResourceId;
    private LayoutInflater inflater;
    private TextView textView1;
    private ImageView pencil;

    public AdapterForAllSiteList(Context context, int textViewResourceId , List<Site> objects) {
        super(context, textViewResourceId, objects);
        this.textViewResourceId = textViewResourceId;
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    /**
     * A row is inflated fresh on every call, so nothing set on an earlier row carries over to this
     * one.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        Site site =  getItem(position);
        convertView = inflater.inflate(textViewResourceId,parent,false);
        TextView textView1 = (TextView) convertView.findViewById(R.id.txtAssetsNameOnAssetslistitem);
        textView1.setText(site.getSdesc());

        return convertView;
    }
}
