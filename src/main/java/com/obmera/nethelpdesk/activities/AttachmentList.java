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
 * The attachments of one asset, from AssetsDetailFragment's drawer option 3 (request 1, result
 * not read): extras "type" (4) and "uniqueid" (the asset's did). Lists the attachment rows stored
 * for it by file name.
 */
public class AttachmentList extends AppCompatActivity {

    private List<Attachment> attachmentList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Attachments");
        int type = getIntent().getIntExtra("type", 4);
        int uniqueId = getIntent().getIntExtra("uniqueid", 0);

        attachmentList = new AttachmentService().getDBAttachments(type, uniqueId);
        List<String> names = new ArrayList<String>();
        for (Attachment attachment : attachmentList)
            names.add(attachment.getATFilename() != null ? attachment.getATFilename() : "");
        ListView lvAttachments = new ListView(this);
        lvAttachments.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        setContentView(lvAttachments);
    }
}
