package com.obmera.nethelpdesk.activities;

import android.graphics.BitmapFactory;
import android.widget.ArrayAdapter;

import com.obmera.nethelpdesk.adapters.AdapterForImage;
import com.obmera.nethelpdesk.model.Attachment;

import java.io.File;
import java.util.List;

/**
 * The images of one asset, from AssetsDetailFragment's drawer option 2 (request 1, result not
 * read): extras "type" (10) and "uniqueid" (the asset's did). AttachmentList's screen, with only
 * image files (jpg, png, bmp, gif) of the attachment table kept. Each image is fetched
 * (NHGetAttachmentBlob) into &lt;external storage&gt;/external_dir4/&lt;ATID&gt;/ unless it is
 * there already and shown with its name; a tap hands the file to a viewer app.
 */
public class ImageList extends AttachmentList {

    public ImageList() {
        super(R.layout.imagelist_list, R.id.listImagesOnImageList, R.id.txtNoneOnImageList,
                "Images", 10, R.string.external_dir4, "The image could not be downloaded", "image/*");
    }

    @Override
    protected List<Attachment> load(int type, int uniqueId) {
        List<Attachment> list = attachmentService.getDBImages(type, uniqueId);
        for (Attachment image : list) {
            File file = file(image);
            if (!file.exists())
                attachmentService.getBlob(image.getATID(), folder);
            image.setFilePath(file.getPath());
            BitmapFactory.Options options = new BitmapFactory.Options();
            // thumbnails only: a quarter of each side
            options.inSampleSize = 4;
            image.setImage(BitmapFactory.decodeFile(file.getPath(), options));
        }
        return list;
    }

    @Override
    protected ArrayAdapter<Attachment> adapter(List<Attachment> rows) {
        return new AdapterForImage(this, R.layout.image_listitem, rows);
    }
}
