package com.obmera.nethelpdesk.activities;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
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
 * to a viewer app (ACTION_VIEW).
 */
public class AttachmentList extends AppCompatActivity {

    private List<Attachment> attachmentList = new ArrayList<Attachment>();
    private AttachmentService attachmentService = new AttachmentService();
    private ListView lvAttachments;
    private TextView txtNone;
    private Utils utils;
    private int type, uniqueId;
    private String folder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.attachmentlist_list);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#0f61a1")));
        setTitle("Attachments");
        type = getIntent().getIntExtra("type", 4);
        uniqueId = getIntent().getIntExtra("uniqueid", 0);
        folder = Environment.getExternalStorageDirectory() + "/" + getString(R.string.external_dir3) + "/";

        lvAttachments = (ListView) findViewById(R.id.listAttachmentsOnAttachmentList);
        txtNone = (TextView) findViewById(R.id.txtNoneOnAttachmentList);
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
                final List<Attachment> list = attachmentService.getDBAttachments(type, uniqueId);
                runOnUiThread(new Runnable() {
                    public void run() {
                        attachmentList = list;
                        lvAttachments.setAdapter(new AdapterForAttachment(AttachmentList.this, R.layout.attachment_listitem, attachmentList));
                        txtNone.setVisibility(attachmentList.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
                utils.hideLoading();
            }
        }).start();
    }

    /** Downloads the file if it is not stored yet, then opens it in a viewer. */
    private void open(final Attachment attachment) {
        final File file = new File(folder + attachment.getATID() + "/" + attachment.getATFilename());
        utils.showLoading();
        new Thread(new Runnable() {
            public void run() {
                if (!file.exists())
                    attachmentService.getBlob(attachment.getATID(), folder);
                utils.hideLoading();
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (!file.exists()) {
                            new AlertDialog.Builder(AttachmentList.this).setTitle("Attachments")
                                    .setMessage("The file could not be downloaded")
                                    .setPositiveButton("OK", null).show();
                            return;
                        }
                        String name = file.getName();
                        String extension = name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.') + 1).toLowerCase();
                        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(file), mime != null ? mime : "*/*");
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            new AlertDialog.Builder(AttachmentList.this).setTitle("Attachments")
                                    .setMessage("No app to open " + name)
                                    .setPositiveButton("OK", null).show();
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
