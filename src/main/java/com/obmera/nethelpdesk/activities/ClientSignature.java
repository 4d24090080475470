/*
 * Collects a typed name and a finger-drawn signature for one note, then on a worker thread writes
 * the drawing as a JPEG and either uploads it or queues it. onCreate reads the note and ticket,
 * adds a SignaturePad to the frame and wires Clear and Save. save checks the input, takes a Bitmap
 * of the pad on the UI thread and hands it to the worker thread. forTechnician decides the
 * file-name prefix, which argument slots of the upload and the queue get the data, name and action
 * number, and whether the name starts out filled. The pad holds all drawing state, in its Path and
 * signed flag.
 */
package com.obmera.nethelpdesk.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obmera.nethelpdesk.model.Action;
import com.obmera.nethelpdesk.model.FaultTicket;
import com.obmera.nethelpdesk.model.Messages;
import com.obmera.nethelpdesk.model.UserInfo;
import com.obmera.nethelpdesk.services.SignatureServices;
import com.obmera.nethelpdesk.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * The client's signature for one note: started by NoteDetail with "noteobj" (the Action) and
 * "tickectobj" (its FaultTicket); no result is read. The signatory types a name and signs on the
 * pad; the image is kept as "<name>.jpg" beside the database and sent with NHUpload2Signatures as
 * the first signature of the note. When it cannot be sent it is queued in the image table
 * (SignatureServices.addImageInDB), which Dashboard's upload sends later.
 * TecnitionSignature is the same screen for the technician's (second) signature.
 */
public class ClientSignature extends AppCompatActivity implements View.OnClickListener {

    private Action action;
    private FaultTicket faultTicket;
    private EditText edtName;
    private SignaturePad pad;
    private Utils utils;

    /** False: the client's signature (data1/name1/action1); TecnitionSignature says true. */
    protected boolean forTechnician() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        action = (Action) getIntent().getSerializableExtra("noteobj");
        faultTicket = (FaultTicket) getIntent().getSerializableExtra("tickectobj");
        // Without both extras there is nothing to sign for, so the screen closes before any view
        // is built.
        if (action == null || faultTicket == null) {
            finish();
            return;
        }
        utils = new Utils(this);
        setContentView(R.layout.signature_pad);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#0f61a1")));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(forTechnician() ? "Technician Signature" : "Client Signature");

        ((TextView) findViewById(R.id.txtForOnSignature)).setText("Ticket # " + faultTicket.getFaultid()
                + ", note of " + action.getTimetaken());
        edtName = (EditText) findViewById(R.id.edtNameOnSignature);
        // Only on a first start: after a recreation the field keeps whatever the user typed.
        if (forTechnician() && savedInstanceState == null) {
            edtName.setText(UserInfo.getinstance().getUserName());
        }
        pad = new SignaturePad(this);
        ((FrameLayout) findViewById(R.id.framePadOnSignature)).addView(pad, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        findViewById(R.id.btnClearOnSignature).setOnClickListener(this);
        findViewById(R.id.btnSaveOnSignature).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnClearOnSignature) {
            pad.clear();
        } else if (view.getId() == R.id.btnSaveOnSignature) {
            save();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void save() {
        final String name = edtName.getText().toString().trim();
        // pad.isEmpty is true until at least one stroke reaches move or up, so a blank pad is
        // refused.
        if (name.isEmpty() || pad.isEmpty()) {
            messageBox("Name and signature are required", false);
            return;
        }
        // Taken on the UI thread, because getBitmap reads the view's size and path.
        final Bitmap signature = pad.getBitmap();
        utils.showLoading();
        new Thread() {
            @Override
            public void run() {
                boolean tech = forTechnician();
                // The millisecond suffix keeps repeated saves for the same ticket apart, e.g.
                // ticket 1234 gives "clientsign_1234_<millis>", and ".jpg" is added for the file.
                String fileName = (tech ? "techsign_" : "clientsign_") + faultTicket.getFaultid() + "_" + System.currentTimeMillis();
                // getDatabasePath puts the file in the app's database folder, which mkdirs creates
                // when no database exists there yet.
                File file = getDatabasePath(fileName + ".jpg");
                String data;
                try {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    // Quality 100; the same bytes go to the file and, Base64-encoded, to the
                    // upload.
                    signature.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                    file.getParentFile().mkdirs();
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        out.write(bytes.toByteArray());
                    } finally {
                        out.close();
                    }
                    data = Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT);
                } catch (Exception e) {
                    // On a write error the spinner is hidden here, because the return skips the
                    // later hideLoading.
                    utils.hideLoading();
                    messageBox("The signature could not be saved: " + e.getMessage(), false);
                    return;
                }
                int actionNumber = action.getActionnumber();
                int site = faultTicket.getSitenumber();
                SignatureServices signatureServices = new SignatureServices();
                boolean sent = false;
                // A ticket with no server id (faultid 0 or less) or no connection is never
                // uploaded and falls through to the queue.
                if (faultTicket.getFaultid() > 0 && utils.haveNetworkConnection(ClientSignature.this)) {
                    // The client fills the first data, name and action slots and the technician
                    // the second, with an empty string or 0 in the other slot.
                    Messages message = tech
                            ? signatureServices.loadsignaturtoserver(faultTicket.getFaultid(), "", data, "", name, 0, actionNumber, site)
                            : signatureServices.loadsignaturtoserver(faultTicket.getFaultid(), data, "", name, "", actionNumber, 0, site);
                    sent = message.isStatus();
                }
                utils.hideLoading();
                if (sent) {
                    // Once the server has it, the local JPEG is no longer needed.
                    file.delete();
                    messageBox("Signature uploaded successfully to server", true);
                } else {
                    // The queued row stores the file name without ".jpg", in the client or
                    // technician slot that matches forTechnician, with the other slot null.
                    signatureServices.addImageInDB(faultTicket.getFaultid(), tech ? null : fileName, tech ? fileName : null,
                            tech ? "" : name, tech ? name : "", tech ? 0 : actionNumber, tech ? actionNumber : 0, site);
                    messageBox("Signature saved on the device; it is sent at the next sync", true);
                }
            }
        }.start();
    }

    private void messageBox(String message, boolean done) {
        utils.messageBox(getTitle(), message, done);
    }

    /** The pad: the finger's strokes, drawn on screen and into a white Bitmap for saving. */
    public static class SignaturePad extends View {

        private final Path path = new Path();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private boolean signed;

        public SignaturePad(Context context) {
            super(context);
            setBackgroundColor(Color.WHITE);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            // Three density-independent pixels, e.g. 6 px on a screen of density 2.0.
            paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // the pad keeps the finger while the screen would scroll
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    path.moveTo(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
                    // Batched points between events are added too, so a fast stroke follows the
                    // finger instead of cutting corners.
                    for (int i = 0; i < event.getHistorySize(); i++) {
                        path.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
                    }
                    path.lineTo(event.getX(), event.getY());
                    // Set on ACTION_UP as well, so a single tap also counts as a signature.
                    signed = true;
                    break;
                default:
                    // Other actions, such as a cancel, are not consumed and do not redraw.
                    return false;
            }
            invalidate();
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawPath(path, paint);
        }

        public boolean isEmpty() {
            return !signed;
        }

        public void clear() {
            path.reset();
            signed = false;
            invalidate();
        }

        /** The strokes on white, at the pad's size. */
        public Bitmap getBitmap() {
            // createBitmap refuses a zero size, so a pad not yet laid out gives a 1×1 bitmap.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // The bitmap starts transparent and JPEG has no alpha, so white is painted first to
            // keep the strokes on white.
            canvas.drawColor(Color.WHITE);
            canvas.drawPath(path, paint);
            return bitmap;
        }
    }
}
