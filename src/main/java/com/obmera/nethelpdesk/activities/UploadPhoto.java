/*
 * Lets the user get one bitmap from the camera or a gallery app, preview it, add a note, and then
 * store and send it. onClick starts the picker or the upload. onActivityResult decodes the result
 * into the photo field, which upload reads, so a photo must be obtained before Upload does
 * anything. upload works on a new thread: it compresses to JPEG once, writes the file, adds the
 * table record, tries the upload and reports the outcome through messageBox.
 */
package com.obmera.nethelpdesk.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmera.nethelpdesk.model.Attachment;
import com.obmera.nethelpdesk.model.Setting;
import com.obmera.nethelpdesk.services.AttachmentService;
import com.obmera.nethelpdesk.services.SettingService;
import com.obmera.nethelpdesk.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Takes a photo (the camera app) or picks one (the gallery) and attaches it to a note's ticket or
 * to a site. Started by NoteDetail with "ticketid" and "actioncode", and by SiteDetail with
 * "type"="site" and "siteID"; no result is read by either. The photo is stored under a new
 * negative ATID in the attachment table and in the photo folder, then sent with
 * NHUploadAttachment; one that cannot be sent keeps flag 1 for AttachmentService.update.
 */
public class UploadPhoto extends AppCompatActivity implements View.OnClickListener {

    /** Attachment types of a ticket's and a site's photo (inferred; assets use 4 and 10). */
    private static final int TYPE_TICKET = 1, TYPE_SITE = 2;
    private static final int REQUEST_CAMERA = 1, REQUEST_GALLERY = 2;

    private boolean forSite;
    private int ticketId;
    private int actionCode;
    private int siteId;
    /**
     * Null until a pick succeeds; each later successful pick replaces it, and a failed or
     * cancelled pick leaves it unchanged.
     */
    private Bitmap photo;
    private ImageView imgPreview;
    private EditText edtNote;
    private Utils utils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uploadphoto_screen);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#0f61a1")));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Photo");
        utils = new Utils(this);
        forSite = "site".equals(getIntent().getStringExtra("type"));
        // Missing extras read as 0, and an ID of 0 later stops the upload attempt, so the photo is
        // only saved on the device.
        ticketId = getIntent().getIntExtra("ticketid", 0);
        actionCode = getIntent().getIntExtra("actioncode", 0);
        siteId = getIntent().getIntExtra("siteID", 0);

        ((TextView) findViewById(R.id.txtForOnUploadPhoto)).setText(forSite ? "Photo for site " + siteId
                : "Photo for ticket # " + ticketId + ", action " + actionCode);
        imgPreview = (ImageView) findViewById(R.id.imgPreviewOnUploadPhoto);
        edtNote = (EditText) findViewById(R.id.edtNoteOnUploadPhoto);
        findViewById(R.id.btnTakeOnUploadPhoto).setOnClickListener(this);
        findViewById(R.id.btnChooseOnUploadPhoto).setOnClickListener(this);
        findViewById(R.id.btnUploadOnUploadPhoto).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Only the two startActivityForResult calls can throw this, when no installed app handles
        // the camera or content intent.
        try {
            if (id == R.id.btnTakeOnUploadPhoto) {
                // the camera app returns a small bitmap as the "data" extra
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
            } else if (id == R.id.btnChooseOnUploadPhoto) {
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                pick.setType("image/*");
                startActivityForResult(pick, REQUEST_GALLERY);
            } else if (id == R.id.btnUploadOnUploadPhoto) {
                upload();
            }
        } catch (ActivityNotFoundException e) {
            messageBox("No app on this device can provide a photo", false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or an empty reply returns without a message and keeps any earlier
        // photo.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        Bitmap picked = null;
        try {
            if (requestCode == REQUEST_CAMERA && data.getExtras() != null) {
                // A missing extra gives null and a non-Bitmap extra makes the cast throw; the code
                // below turns both into the read-failure message.
                picked = (Bitmap) data.getExtras().get("data");
            } else if (requestCode == REQUEST_GALLERY && data.getData() != null) {
                InputStream in = getContentResolver().openInputStream(data.getData());
                picked = BitmapFactory.decodeStream(in);
                in.close();
            }
        } catch (Exception e) {
            picked = null;
        }
        if (picked == null) {
            messageBox("The photo could not be read", false);
            return;
        }
        photo = picked;
        imgPreview.setImageBitmap(photo);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow just finishes this activity, going back to whichever screen started it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void upload() {
        if (photo == null) {
            messageBox("Take or choose a photo first", false);
            return;
        }
        // Photo and note are captured on the UI thread before the worker starts, so a later pick
        // or edit cannot change what this upload sends.
        final Bitmap image = photo;
        final String note = edtNote.getText().toString().trim();
        utils.showLoading();
        new Thread() {
            @Override
            public void run() {
                AttachmentService attachmentService = new AttachmentService();
                Setting setting = new SettingService().getSetting();
                // The setting's quality is capped at 100, with 100 as the fallback: 70 stays 70,
                // 150 becomes 100, and 0, a negative value or no setting gives 100.
                int quality = setting != null && setting.getPhotoQPerc() > 0 ? Math.min(setting.getPhotoQPerc(), 100) : 100;
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // The JPEG is built once in memory, and these bytes feed the file, ATFilesize and
                // the Base64 payload.
                image.compress(Bitmap.CompressFormat.JPEG, quality, bytes);

                Attachment attachment = new Attachment();
                // The ID is taken first because the storage folder below is named after it.
                attachment.setATID(attachmentService.getNextNewID());
                // For ticket 57 the name is ticket57_ followed by the yyyyMMdd_HHmmss time of the
                // upload and .jpg; a site uses site plus its ID instead.
                attachment.setATFilename((forSite ? "site" + siteId : "ticket" + ticketId) + "_"
                        + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg");
                attachment.setATFilesize(bytes.size());
                attachment.setATType(forSite ? TYPE_SITE : TYPE_TICKET);
                attachment.setATUniqueID(forSite ? siteId : ticketId);
                attachment.setATFlag(1);
                attachment.setATNote(note);

                // <photos>/<ATID>/<file>, the layout uploadAttachment moves to the new ATID
                String folder = Environment.getExternalStorageDirectory() + "/" + getString(R.string.external_dir4) + "/";
                // Any failure here, including a folder that mkdirs could not create, hides the
                // loader and returns before addNewRecordInDB, so no record is stored for a file
                // that was not written.
                try {
                    File dir = new File(folder + attachment.getATID());
                    dir.mkdirs();
                    FileOutputStream out = new FileOutputStream(new File(dir, attachment.getATFilename()));
                    try {
                        out.write(bytes.toByteArray());
                    } finally {
                        out.close();
                    }
                } catch (Exception e) {
                    utils.hideLoading();
                    messageBox("The photo could not be saved: " + e.getMessage(), false);
                    return;
                }
                // The record is added before any send attempt, so it stays in the table when the
                // upload is skipped or fails.
                attachmentService.addNewRecordInDB(attachment);

                // The && chain short-circuits: with an ID of 0 or no network, uploadAttachment is
                // never called and no Base64 string is built, so sent is false and the save-only
                // message is shown.
                boolean sent = (forSite ? siteId > 0 : ticketId > 0) && utils.haveNetworkConnection(UploadPhoto.this)
                        && attachmentService.uploadAttachment(attachment,
                        Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT), folder);
                utils.hideLoading();
                messageBox(sent ? "Photo uploaded successfully to server"
                        : "Photo saved on the device; it is sent at the next sync", true);
            }
        }.start();
    }

    /**
     * Every dialog uses the title Photo; done is false for a refused or failed step and true only
     * after the upload attempt has finished.
     */
    private void messageBox(String message, boolean done) {
        utils.messageBox("Photo", message, done);
    }
}
