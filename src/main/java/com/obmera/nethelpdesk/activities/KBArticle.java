/*
 * Shows one knowledge-base article, passed in the launching intent as a serialized KB, in three
 * text fields for its abstract, description and resolution. Non-empty HTML fields are used in
 * place of the plain ones. The action bar's attachment item starts a worker thread that shows a
 * progress dialog and asks KBService to fetch the article's attachments into a folder on external
 * storage. It then opens KBAttachmentList with the article id. showLoading and hideLoading post to
 * the UI thread so that worker can call them, and they share the progressDialog field.
 */
package com.obmera.nethelpdesk.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obmera.nethelpdesk.R;
import com.obmera.nethelpdesk.model.KB;
import com.obmera.nethelpdesk.services.KBService;
import com.obmera.nethelpdesk.services.SettingService;
import com.obmera.nethelpdesk.util.Utils;

public class KBArticle extends AppCompatActivity implements View.OnClickListener{

    private EditText edtKBAbstract, edtKBDesc, edtKBRes;
    private Button btnSave, btnBack;
    private int titleID;
    /**
     * Read from the "ticketid" extra, defaulting to 0; messageBox uses zero to decide whether
     * pressing OK closes the activity.
     */
    private int tiketId = 0;
    private ProgressDialog progressDialog = null;

    /**
     * Set once in onCreate from the "kb" extra and then read without a null check by onCreate and
     * the attachment action, so the launcher must supply it.
     */
    private KB kb = null;
    private KBService kbService = new KBService();
    private SettingService settingService = new SettingService();
    private TextView txtHeader;
    private Utils utils;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kb_article);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#0f61a1")));
        titleID = getResources().getIdentifier("action_bar_title", "id",
                "android");

        // KBListFragment.onItemClick puts the tapped KB under this "kb" key.
        kb = (KB) getIntent().getSerializableExtra("kb");
        tiketId = getIntent().getIntExtra("ticketid", 0);

        utils = new Utils(this);

        edtKBAbstract = (EditText) findViewById(R.id.edtKBAbstract);
        edtKBDesc = (EditText) findViewById(R.id.edtKBDesc);
        edtKBRes = (EditText) findViewById(R.id.edtKBRes);

        edtKBDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Plain text is set first; the HTML branches below replace it only when HTML is present.
        edtKBAbstract.setText(kb.getkbabstract());
        edtKBDesc.setText(kb.getkbdescription());

        if(kb.getkbdescriptionhtml()!=null && !kb.getkbdescriptionhtml().isEmpty()) {
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                // The stored HTML is decoded twice. The first pass turns escaped entities such as
                // &lt;b&gt; into markup text, and the second pass renders that markup. One pass
                // would show the tags as literal text.
                edtKBDesc.setText(Html.fromHtml(Html.fromHtml(kb.getkbdescriptionhtml(), 0).toString(), Html.FROM_HTML_MODE_LEGACY));
            } else {
                // Pre-N devices use the one-argument fromHtml but apply the same two-pass
                // decoding.
                edtKBDesc.setText(Html.fromHtml(Html.fromHtml(kb.getkbdescriptionhtml()).toString()));
            }

        }

        edtKBRes.setText(kb.getkbresolution());

        // The resolution follows the description's rule: null or empty HTML keeps the plain text,
        // and any other value is decoded in two passes and replaces it.
        if(kb.getkbresolutionhtml()!=null && !kb.getkbresolutionhtml().isEmpty()) {
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                edtKBRes.setText(Html.fromHtml(Html.fromHtml(kb.getkbresolutionhtml(), 0).toString(), Html.FROM_HTML_MODE_LEGACY));
            } else {
                edtKBRes.setText(Html.fromHtml(Html.fromHtml(kb.getkbresolutionhtml()).toString()));
            }
        }
    }

    /**
     * Each call builds a new dialog and overwrites the field, so it should be paired with one
     * hideLoading. The work is posted to the UI thread because the attachment worker calls it from
     * a background thread.
     */
    public void showLoading(){
        runOnUiThread(new Runnable() {
            public void run() {

                progressDialog = new ProgressDialog(KBArticle.this, R.style.NewDialog);
                //Set ProgressBar Message
                progressDialog.setMessage("Loading...");
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(true);
                progressDialog.show();
                //disable dismiss by tapping outside of the dialog
                progressDialog.setCancelable(false);

                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
        });
    }

    /**
     * Both methods post to the same UI queue in call order, so the dialog from an earlier
     * showLoading is in the field when this runs. Exceptions from cancel are swallowed.
     */
    public void hideLoading(){
        runOnUiThread(new Runnable() {
            public void run() {

                if (progressDialog.isShowing()) {
                    try {
                        progressDialog.cancel();

                    } catch (Exception ex) {

                    }
                }
            }
        });
    }

    /**
     * Both handled items still fall through to the superclass call at the end.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle arrow click here
        if (item.getItemId() == android.R.id.home) {
            finish(); // close this activity and return to preview activity (if there is any)
        }

        if (item.getItemId() == R.id.action_view_kbattach) {

            // getKBAttachments is called directly on this thread, so the download blocks the
            // worker and not the UI; only the dialog and the activity start are posted back.
            Thread pth = new Thread(new Runnable() {
                public void run(){

                    showLoading();

                    // The target folder is the external storage root, then the kb_dir string
                    // resource, then a trailing slash.
                    String temp_path = Environment.getExternalStorageDirectory() + "/"
                            +  getResources().getString(R.string.kb_dir) + "/";

                    kbService.getKBAttachments(kb.getkbid(), temp_path);

                    // This is posted only after getKBAttachments returns, so the attachment list
                    // opens after the fetch.
                    runOnUiThread(new Runnable() {
                        public void run() {

                            Intent intent = new Intent(KBArticle.this,
                                    KBAttachmentList.class);
                            intent.putExtra("kbid", kb.getkbid());
                            startActivityForResult(intent, 1);
                        }
                    });

                    // hideLoading is queued after the activity-start runnable, so the dialog is
                    // cancelled after that start is queued.
                    hideLoading();
                }
            });

            pth.start();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.view_kb_article, menu);

        // The title is reset every time the options menu is created.
        getSupportActionBar().setTitle("Knowledge Base");

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onClick(View v) {

        if(v==btnBack) {
            finish();
        } else if(v==(View)edtKBDesc) {

        }
    }


    /**
     * Shows an OK alert on the UI thread. Pressing OK closes the activity if the message starts
     * with "Expense added Successfully" and leaves it open if it starts with "You must". For any
     * other message it closes only when tiketId is 0.
     */
    public void messageBox(final String massage) {

        runOnUiThread(new Runnable() {
            public void run() {

                AlertDialog.Builder alert = new AlertDialog.Builder(KBArticle.this);
                alert.setTitle("Expense");
                alert.setMessage(massage);
                alert.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                if (massage.startsWith("Expense added Successfully")) {
                                    finish();
                                } else if (massage.startsWith("You must")) {
                                } else {
                                    if(tiketId==0) {
                                        finish();
                                    }
                                }
                            }
                        });
                alert.show();
            }
        });
    }

    /**
     * Returns a drawable sized to its intrinsic width and height only for the one source name it
     * checks, and null for every other source.
     */
    private class ImageGetter implements Html.ImageGetter {
        public Drawable getDrawable(String source) {
            if (source.equals("hughjackman.jpg")) {
                Drawable drawable = getResources().getDrawable(-1);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                        drawable.getIntrinsicHeight());
                return drawable;
            } else
                return null;
        }
    }

}
