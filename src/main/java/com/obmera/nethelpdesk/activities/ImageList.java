package com.obmera.nethelpdesk.activities;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.BitmapFactory;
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

import com.obmera.nethelpdesk.adapters.AdapterForImage;
import com.obmera.nethelpdesk.model.Attachment;
import com.obmera.nethelpdesk.services.AttachmentService;
import com.obmera.nethelpdesk.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The images of one asset, from AssetsDetailFragment's drawer option 2 (request 1, result not
 * read): extras "type" (10) and "uniqueid" (the asset's did). The list is fetched from the server
 * (NHGetAttachmentInfo) into the attachment table, falling back to the stored rows offline; only
 * image files (jpg, png, bmp, gif) are kept. Each image is fetched (NHGetAttachmentBlob) into
 * &lt;external storage&gt;/external_dir4/&lt;ATID&gt;/ unless it is there already and shown with its
 * name; a tap hands the file to a viewer app (ACTION_VIEW).
 */
public class ImageList extends AppCompatActivity {

    private List<Attachment> imageList = new ArrayList<Attachment>();
    private AttachmentService attachmentService = new AttachmentService();
    private ListView lvImages;
    private TextView txtNone;
    private Utils utils;
    private int type, uniqueId;
    private String folder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imagelist_list);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#0f61a1")));
        setTitle("Images");
        type = getIntent().getIntExtra("type", 10);
        uniqueId = getIntent().getIntExtra("uniqueid", 0);
        folder = Environment.getExternalStorageDirectory() + "/" + getString(R.string.external_dir4) + "/";

        lvImages = (ListView) findViewById(R.id.listImagesOnImageList);
        txtNone = (TextView) findViewById(R.id.txtNoneOnImageList);
        lvImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                open(imageList.get(position));
            }
        });
        utils = new Utils(this);

        utils.showLoading();
        new Thread(new Runnable() {
            public void run() {
                attachmentService.getAttachments(type, uniqueId, true);
                final List<Attachment> list = attachmentService.getDBImages(type, uniqueId);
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
                runOnUiThread(new Runnable() {
                    public void run() {
                        imageList = list;
                        lvImages.setAdapter(new AdapterForImage(ImageList.this, R.layout.image_listitem, imageList));
                        txtNone.setVisibility(imageList.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
                utils.hideLoading();
            }
        }).start();
    }

    private File file(Attachment image) {
        return new File(folder + image.getATID() + "/" + image.getATFilename());
    }

    /** Fetches the file again if it went missing, then opens it in a viewer. */
    private void open(final Attachment image) {
        final File file = file(image);
        utils.showLoading();
        new Thread(new Runnable() {
            public void run() {
                if (!file.exists())
                    attachmentService.getBlob(image.getATID(), folder);
                utils.hideLoading();
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (!file.exists()) {
                            new AlertDialog.Builder(ImageList.this).setTitle("Images")
                                    .setMessage("The image could not be downloaded")
                                    .setPositiveButton("OK", null).show();
                            return;
                        }
                        String name = file.getName();
                        String extension = name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.') + 1).toLowerCase();
                        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(file), mime != null ? mime : "image/*");
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            new AlertDialog.Builder(ImageList.this).setTitle("Images")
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
