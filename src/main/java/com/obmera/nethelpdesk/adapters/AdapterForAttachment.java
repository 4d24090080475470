/*
 * Shows Attachment objects as list rows with the file name, a rounded size and an uploaded marker.
 * Each getView call inflates the constructor's layout and fills three TextViews from the
 * attachment at that position.
 */
package com.obmera.nethelpdesk.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obmera.nethelpdesk.activities.R;
import com.obmera.nethelpdesk.model.Attachment;

import java.util.List;

public class AdapterForAttachment extends ArrayAdapter<Attachment> {
    private int textViewResourceId;
    private LayoutInflater inflater;

    public AdapterForAttachment(Context context, int textViewResourceId , List<Attachment> objects) {
        super(context, textViewResourceId, objects);
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.textViewResourceId = textViewResourceId;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Attachment attachment = getItem(position);
        convertView = this.inflater.inflate(this.textViewResourceId, parent, false);
        TextView txtATFilename = (TextView) convertView.findViewById(R.id.txtATFilename);
        TextView txtATFilesize =  (TextView) convertView.findViewById(R.id.txtATFileSize);
        TextView txtATFileUploaded =  (TextView) convertView.findViewById(R.id.txtFileUploaded);

        txtATFilename.setText(attachment.getATFilename());
        // Sizes above 1,000,000 are divided by 1,000,000 and labelled MB, all others divided by
        // 1000 and labelled KB, so a size of exactly 1,000,000 still shows in KB.
        if (attachment.getATFilesize() > 1000000) {
            txtATFilesize.setText((attachment.getATFilesize() / 1000000) + " MB");
        } else {
            txtATFilesize.setText((attachment.getATFilesize() / 1000) + " KB");
        }

        // A size text of exactly "0 KB" is raised to "1 KB", so a small file never reads as zero.
        if(txtATFilesize.getText().equals("0 KB")) {
            txtATFilesize.setText("1 KB");
        }
            // The txtFileUploaded label shows only when ATID is below 1; INVISIBLE rather than
            // GONE keeps its space, so the row height does not change.
            if ( attachment.getATID()  < 1){
            txtATFileUploaded.setVisibility(View.VISIBLE);
        } else {
            txtATFileUploaded.setVisibility(View.INVISIBLE);
        }
        return convertView;

    }
}
