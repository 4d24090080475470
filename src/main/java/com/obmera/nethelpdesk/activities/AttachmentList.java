package com.obmera.nethelpdesk.activities;

import android.content.ActivityNotFoundException;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obmera.nethelpdesk.adapters.AdapterForAttachment;
import com.obmera.nethelpdesk.model.Attachment;
import com.obmera.nethelpdesk.services.AttachmentService;
import com.obmera.nethelpdesk.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The attachments of one asset, from AssetsDetailFragment's drawer option 3 (request 1, result
 * not read): extras "type" (4) and "uniqueid" (the asset's did). The list is fetched from the
 * server (NHGetAttachmentInfo) into the attachment table, falling back to the stored rows
 * offline. A tap fetches the file (NHGetAttachmentBlob) into
 * &lt;external storage&gt;/external_dir3/&lt;ATID&gt;/ unless it is there already, then hands it
 * to a viewer app (Utils.viewFile). ImageList is the same screen for the asset's images.
 */
public class AttachmentList extends AppCompatActivity {

    private final int layout, listId, noneId, defaultType, folderName;
    private final String title, notDownloaded, fallbackType;
    private List<Attachment> attachmentList = new ArrayList<Attachment>();
    protected AttachmentService attachmentService = new AttachmentService();
    private ListView lvAttachments;
    private TextView txtNone;
    private Utils utils;
    private int type, uniqueId;
    protected String folder;

    public AttachmentList() {
        this(R.layout.attachmentlist_list, R.id.listAttachmentsOnAttachmentList, R.id.txtNoneOnAttachmentList,
                "Attachments", 4, R.string.external_dir3, "The file could not be downloaded", "*/*");
    }

    /**
     * For ImageList: its layout with the ids of the list and of the "none" text, the title, the
     * type used when the extra is missing, the string naming the download folder, the message
     * when a file cannot be downloaded and the MIME type of an unknown extension.
     */
    protected AttachmentList(int layout, int listId, int noneId, String title, int defaultType, int folderName,
                             String notDownloaded, String fallbackType) {
        this.layout = layout;
        this.listId = listId;
        this.noneId = noneId;
        this.title = title;
        this.defaultType = defaultType;
        this.folderName = folderName;
        this.notDownloaded = notDownloaded;
        this.fallbackType = fallbackType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#0f61a1")));
        setTitle(title);
        type = getIntent().getIntExtra("type", defaultType);
        uniqueId = getIntent().getIntExtra("uniqueid", 0);
        folder = Environment.getExternalStorageDirectory() + "/" + getString(folderName) + "/";

        lvAttachments = (ListView) findViewById(listId);
        txtNone = (TextView) findViewById(noneId);
        lvAttachments.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                open(attachmentList.get(position));
            }
        });
        utils = new Utils(this);

        utils.showLoading();
        new Thread(new Runnable() {
            public void run() {
                attachmentService.getAttachments(type, uniqueId, true);
                final List<Attachment> list = load(type, uniqueId);
                runOnUiThread(new Runnable() {
                    public void run() {
                        attachmentList = list;
                        lvAttachments.setAdapter(adapter(attachmentList));
                        txtNone.setVisibility(attachmentList.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
                utils.hideLoading();
            }
        }).start();
    }

    /** The stored rows to list, read on the loading thread after the download. */
    protected List<Attachment> load(int type, int uniqueId) {
        return attachmentService.getDBAttachments(type, uniqueId);
    }

    protected ArrayAdapter<Attachment> adapter(List<Attachment> rows) {
        return new AdapterForAttachment(this, R.layout.attachment_listitem, rows);
    }

    /** Where an attachment's file is kept: &lt;folder&gt;/&lt;ATID&gt;/&lt;file name&gt;. */
    protected File file(Attachment attachment) {
        return new File(folder + attachment.getATID() + "/" + attachment.getATFilename());
    }

    /** Downloads the file if it is not stored yet, then opens it in a viewer. */
    private void open(final Attachment attachment) {
        final File file = file(attachment);
        utils.showLoading();
        new Thread(new Runnable() {
            public void run() {
                if (!file.exists())
                    attachmentService.getBlob(attachment.getATID(), folder);
                utils.hideLoading();
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (!file.exists()) {
                            utils.messageBox(title, notDownloaded, false);
                            return;
                        }
                        try {
                            Utils.viewFile(AttachmentList.this, file, fallbackType);
                        } catch (ActivityNotFoundException e) {
                            utils.messageBox(title, "No app to open " + file.getName(), false);
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
