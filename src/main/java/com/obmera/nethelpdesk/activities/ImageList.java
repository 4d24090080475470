package com.obmera.nethelpdesk.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.obmera.nethelpdesk.model.Attachment;
import com.obmera.nethelpdesk.services.AttachmentService;

import java.util.ArrayList;
import java.util.List;

/**
 * The images of one asset, from AssetsDetailFragment's drawer option 2 (request 1, result not
 * read): extras "type" (10) and "uniqueid" (the asset's did). Lists the stored image attachments
 * (jpg, png, bmp, gif) by file name.
 */
public class ImageList extends AppCompatActivity {

    private List<Attachment> imageList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Images");
        int type = getIntent().getIntExtra("type", 10);
        int uniqueId = getIntent().getIntExtra("uniqueid", 0);

        imageList = new AttachmentService().getDBImages(type, uniqueId);
        List<String> names = new ArrayList<String>();
        for (Attachment attachment : imageList)
            names.add(attachment.getATFilename() != null ? attachment.getATFilename() : "");
        ListView lvImages = new ListView(this);
        lvImages.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        setContentView(lvImages);
    }
}
