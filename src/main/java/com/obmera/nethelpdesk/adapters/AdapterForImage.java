/*
 * Shows attachments as rows of file name and image, turning the image upright where the file's
 * EXIF orientation says it was stored rotated. getView reads the orientation tag from the
 * attachment's file path, exifToDegrees turns it into 0, 90, 180 or 270 degrees, and a non-zero
 * angle leads to a rotated copy of the attachment's bitmap being shown.
 */
package com.obmera.nethelpdesk.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmera.nethelpdesk.activities.R;
import com.obmera.nethelpdesk.model.Attachment;

import java.util.List;

public class AdapterForImage extends ArrayAdapter<Attachment> {

    private int textViewResourceId;
    private LayoutInflater inflater;

    public AdapterForImage(Context context, int textViewResourceId, List<Attachment> objects)
    {
        super(context, textViewResourceId, objects);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.textViewResourceId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Attachment att = getItem(position);

        View view = inflater.inflate(textViewResourceId, parent, false);

        ImageView attImage = (ImageView) view.findViewById(R.id.imgImage);
        TextView txtName = (TextView) view.findViewById(R.id.txtATFilename);

        txtName.setText(att.getATFilename());

        //Do we need to rotate the image?
        try
        {
            ExifInterface exif = new ExifInterface(att.getFilePath());
            // A file without the tag counts as ORIENTATION_NORMAL, which maps to 0 and shows the
            // bitmap as is.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            int rotate = exifToDegrees(orientation);

            if (rotate != 0) {
                Matrix matrix = new Matrix();

                if (orientation != 0F) {

                    matrix.preRotate(rotate);

                    // Copies the bitmap at its own width and height before rotating it.
                    Bitmap tempBMP = Bitmap.createScaledBitmap(att.getImage(), att.getImage().getWidth(), att.getImage().getHeight(), true);

                    // Rotating swaps the sides for 90 and 270 degrees: a 400 x 300 bitmap tagged
                    // ROTATE_90 is shown as 300 x 400.
                    attImage.setImageBitmap(Bitmap.createBitmap(tempBMP, 0, 0, tempBMP.getWidth(), tempBMP.getHeight(), matrix, true));
                }
            } else {
                attImage.setImageBitmap(att.getImage());
            }
        }

        catch (Exception eImg) {

            // Any exception while reading EXIF data or rotating ends here, showing the stored
            // bitmap unrotated.
            attImage.setImageBitmap(att.getImage());

        }

        return view;
    }

    /**
     * Only the three pure rotation values map to an angle; every other orientation, including
     * mirrored ones, returns 0.
     */
    private static int exifToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }

}
