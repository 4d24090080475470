package com.obmera.nethelpdesk.popup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import com.obmera.nethelpdesk.activities.AssetsPreListFragment;
import com.obmera.nethelpdesk.activities.NavDrawer;

/**
 * Typed asset number, the keyboard alternative to a scan: AssetsPreListFragment.findAssetByInvno
 * shows it with show(getFragmentManager(), "Search"). OK passes the number to that fragment's
 * passScanResult (found as the target fragment or the host's shown fragment).
 */
public class EditDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText edtNumber = new EditText(getActivity());
        edtNumber.setSingleLine(true);
        return new AlertDialog.Builder(getActivity())
                .setTitle("Enter number")
                .setView(edtNumber)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String dinvno = edtNumber.getText().toString().trim();
                        Fragment host = getTargetFragment();
                        if (host == null)
                            host = getFragmentManager().findFragmentByTag(NavDrawer.CONTENT_TAG);
                        if (!dinvno.isEmpty() && host instanceof AssetsPreListFragment)
                            ((AssetsPreListFragment) host).passScanResult(dinvno, getActivity());
                    }
                })
                .setNegativeButton("Cancel", null)
                .create();
    }
}
