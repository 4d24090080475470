/*
 * Looks up the txtDesc text view once from the row view it is given and keeps it in a field.
 */
package com.obmera.nethelpdesk.adapters;

import android.view.View;
import android.widget.TextView;

import com.obmera.nethelpdesk.activities.R;

class CompleteListViewHolder {
    public TextView mTVItem;

    public CompleteListViewHolder(View base) {
        mTVItem = (TextView) base.findViewById(R.id.txtDesc);
    }
}
