package com.obmera.nethelpdesk.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import com.obmera.nethelpdesk.activities.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Network check, loading dialog and the parsing helpers shared by screens and services.
 */
public class Utils {

    private Activity activity;
    /**
     * Only touched on the UI thread (inside runOnUiThread).
     */
    private ProgressDialog progressDialog = null;
    /**
     * Set at once by showLoading/hideLoading, so a show that reaches the UI thread after a later
     * hide opens nothing.
     */
    private volatile boolean loadingWanted = false;

    public Utils() {
    }

    /**
     * The context is kept when it is an Activity; showLoading and hideLoading do nothing without
     * one.
     */
    public Utils(Context context) {
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    /**
     * True when the device has a connected network.
     */
    public boolean haveNetworkConnection(Context context) {
        ConnectivityManager connService = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = connService.getActiveNetworkInfo();
        return active != null && active.isConnected();
    }

    /**
     * Shows a non-cancelable "Loading..." dialog on the constructor's Activity. Safe to call from
     * any thread; a dialog already showing is kept.
     */
    public void showLoading() {
        final Activity act = activity;
        if (act == null) {
            return;
        }
        loadingWanted = true;
        act.runOnUiThread(new Runnable() {
            public void run() {
                if (!loadingWanted || act.isFinishing()) {
                    return;
                }
                if (progressDialog != null && progressDialog.isShowing()) {
                    return;
                }
                try {
                    progressDialog = new ProgressDialog(act, R.style.NewDialog);
                    progressDialog.setMessage("Loading...");
                    progressDialog.setIndeterminate(true);
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                } catch (Exception e) {
                    progressDialog = null;
                }
            }
        });
    }

    /**
     * Closes the dialog opened by showLoading. Safe to call from any thread; does nothing when no
     * dialog is showing.
     */
    public void hideLoading() {
        final Activity act = activity;
        if (act == null) {
            return;
        }
        loadingWanted = false;
        act.runOnUiThread(new Runnable() {
            public void run() {
                if (progressDialog == null) {
                    return;
                }
                try {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                }
                progressDialog = null;
            }
        });
    }

    /**
     * Shows the message in a dialog with an OK button on the constructor's Activity, unless that is
     * finishing; with finish, OK also closes the Activity. Safe to call from any thread.
     */
    public void messageBox(final CharSequence title, final String message, final boolean finish) {
        final Activity act = activity;
        if (act == null) {
            return;
        }
        act.runOnUiThread(new Runnable() {
            public void run() {
                if (act.isFinishing()) {
                    return;
                }
                new AlertDialog.Builder(act)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton("OK", !finish ? null : new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                act.finish();
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * The authority of the app's FileProvider (the manifest's provider, paths in res/xml/file_paths.xml).
     */
    public static final String FILE_PROVIDER = "com.obmera.nethelpdesk.activities.fileprovider";

    /**
     * Hands a downloaded file to a viewer app: ACTION_VIEW on the file's content: URI from the
     * FileProvider, with read permission, typed by the file's extension (fallbackType when the
     * extension is unknown). The file must lie in a folder of file_paths.xml. Throws
     * ActivityNotFoundException when no app can open it.
     */
    public static void viewFile(Activity activity, File file, String fallbackType) {
        String name = file.getName();
        String extension = name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileProvider.getUriForFile(activity, FILE_PROVIDER, file), mime != null ? mime : fallbackType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }

    /**
     * Splits on the literal separator and keeps every token, empty ones included (also trailing
     * ones), because the server's records are read by position. Returns null for null or empty
     * data.
     */
    public static String[] split(String data, String separator) {
        if (data == null || data.length() == 0) {
            return null;
        }
        if (separator == null || separator.length() == 0) {
            return new String[] { data };
        }
        List<String> tokens = new ArrayList<String>();
        int start = 0;
        int index;
        while ((index = data.indexOf(separator, start)) >= 0) {
            tokens.add(data.substring(start, index));
            start = index + separator.length();
        }
        tokens.add(data.substring(start));
        return tokens.toArray(new String[tokens.size()]);
    }

    /**
     * The search boxes' rule: true when text contains search, ignoring case; an empty search
     * matches everything, null text nothing else.
     */
    public static boolean matches(String text, String search) {
        return search.isEmpty() || (text != null && text.toLowerCase().contains(search.toLowerCase()));
    }

    /**
     * Parses a number that may use ',' as its decimal separator; 0 when the text is not a number.
     */
    public static double formatParseDouble(String value) {
        if (value == null) {
            return 0;
        }
        try {
            return Double.parseDouble(value.trim().replace(',', '.'));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
