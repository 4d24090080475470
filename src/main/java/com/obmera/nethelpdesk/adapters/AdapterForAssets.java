/*
 * Builds the list rows for Asset objects, each with a title, a key-field line, an optional
 * commission status and three indicator icons. getView reads the asset for the position, inflates
 * a new row from the constructor's layout and fills each view from the asset's getters. A
 * SettingService lookup decides whether the commission status line appears at all, and
 * AssetService supplies a type name when the asset has no description.
 */
package com.obmera.nethelpdesk.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmera.nethelpdesk.activities.R;
import com.obmera.nethelpdesk.model.Asset;
import com.obmera.nethelpdesk.services.AssetService;
import com.obmera.nethelpdesk.services.AttachmentService;
import com.obmera.nethelpdesk.services.SettingService;

import java.util.List;

public class AdapterForAssets  extends  ArrayAdapter<Asset>{
    private int textViewResourceId;
    private LayoutInflater inflater;
    /**
     * Used only to turn the asset's type code into a title when its description is empty.
     */
    private AssetService assetService = new AssetService();
    /**
     * Queried on every getView call; its getAssLevel(-9) result gates the commission status line.
     */
    private SettingService settingService = new SettingService();
    private AttachmentService attachmentService = new AttachmentService();

    public AdapterForAssets(Context context, int textViewResourceId , List<Asset> objects) {
        super(context, textViewResourceId, objects);
        this.textViewResourceId = textViewResourceId;
        this.inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        // If getItem throws, loadComplete turns false, no row is inflated and the method returns
        // null.
        Boolean loadComplete =true;
        Object object = null;
        try
        {
            object = getItem(position);
        }
        catch (Exception ex) {
            loadComplete = false;
        }

        if (loadComplete) {
            view = this.inflater.inflate( this.textViewResourceId, parent, false );
            TextView t1 = (TextView) view.findViewById( R.id.txtAssetsNameOnAssetslistitem );
            TextView t2 = (TextView) view.findViewById( R.id.txtAssetsIdOnAssetslistitem );
            TextView status = (TextView) view.findViewById( R.id.txtCommissionStatus );
            ImageView image = (ImageView) view.findViewById( R.id.imageViewImage );
            ImageView fileAttachment = (ImageView) view.findViewById( R.id.imageViewAttachment );
            ImageView note = (ImageView) view.findViewById( R.id.imageViewNote );
            // Cleared first so the empty check below also catches an asset whose TDesc is null.
            t1.setText("");

            // The status line shows only when getAssLevel(-9) returns 1; otherwise it is GONE and
            // takes no space in the row.
            if (settingService.getAssLevel(Integer.valueOf(-9)) == 1) {
                // Codes 0 to 4 map to Hold, Ready, In progress, Passed and Failed; 0 to 2 share
                // one color while 3 and 4 each get their own. Any other code reads Ready and keeps
                // the layout's text color.
                if (((Asset) object).getdcommissioned() == 0) {
                    status.setText("Commission status: " + "Hold");
                    status.setTextColor(Color.parseColor("#586261"));
                } else if (((Asset) object).getdcommissioned() == 1) {
                    status.setText("Commission status: " + "Ready");
                    status.setTextColor(Color.parseColor("#586261"));
                } else if (((Asset) object).getdcommissioned() == 2) {
                    status.setTextColor(Color.parseColor("#586261"));
                    status.setText("Commission status: " + "In progress");
                } else if (((Asset) object).getdcommissioned() == 3) {
                    status.setTextColor(Color.parseColor("#03AA00"));
                    status.setText("Commission status: " + "Passed");
                } else if (((Asset) object).getdcommissioned() == 4) {
                    status.setTextColor(Color.parseColor("#B80F0A"));
                    status.setText("Commission status: " + "Failed");
                } else {
                    status.setText("Commission status: Ready");
                }

                status.setVisibility(View.VISIBLE);
            } else {
                status.setVisibility(View.GONE);
            }

            if (((Asset) object).getTDesc() != null) {
                t1.setText(((Asset) object).getTDesc());
            }

            // Title example: with TDesc null or empty, a type name "Printer" from getAssetType and
            // invoice number "INV7", the title becomes "Printer - INV7"; an empty invoice number
            // adds no suffix.
            if (t1.getText().toString().isEmpty()) {
                t1.setText(assetService.getAssetType(((Asset) object).getDtype()));
            }

            if (!((Asset) object).getDinvno().isEmpty())
                t1.setText(t1.getText() + " - " + ((Asset) object).getDinvno());

            t2.setText(((Asset) object).getDKeyField1());
            // Key field 2 is appended after " - " unless key field 1 is blank after trimming, in
            // which case it replaces it: "A" and "B" give "A - B", while " " and "B" give "B".
            if (!((Asset) object).getDKeyField2().isEmpty()) {
                if (t2.getText().toString().trim().isEmpty()){
                    t2.setText(((Asset) object).getDKeyField2());
                }else {
                    t2.setText(t2.getText() + " - " + ((Asset) object).getDKeyField2());
                }
            }

            // The attachment, image and note icons are each VISIBLE only for at least one
            // attachment, at least one image, or a non-empty memo respectively.
            if (((Asset) object).getAttachmentCount() > 0)
            {
                fileAttachment.setVisibility(View.VISIBLE);
            } else {
                fileAttachment.setVisibility(View.GONE);
            }

            if (((Asset) object).getImageCount() > 0)
            {
                image.setVisibility(View.VISIBLE);
            } else {
                image.setVisibility(View.GONE);
            }

            if (!((Asset) object).getDMemo().isEmpty())
            {
                note.setVisibility(View.VISIBLE);
            } else {
                note.setVisibility(View.GONE);
            }
        }
        return view;
    }
}
