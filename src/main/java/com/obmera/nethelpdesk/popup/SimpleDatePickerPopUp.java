/*
 * Opens a date dialog on the UI thread starting at today. Once a day is chosen, it formats it as
 * dd/MM/yyyy and hands it to the fragment the NavDrawer host shows at that moment.
 */
package com.obmera.nethelpdesk.popup;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.Context;
import android.widget.DatePicker;

import com.obmera.nethelpdesk.activities.NavDrawer;
import com.obmera.nethelpdesk.activities.TimeUseListFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Day picker for TimeUseListFragment's Day button (shown with no target field). The chosen day
 * goes to the fragment's day("dd/MM/yyyy"), found as the shown fragment of the NavDrawer host.
 */
public class SimpleDatePickerPopUp {

    private Activity activity;

    public SimpleDatePickerPopUp(Context context) {
        // Throws ClassCastException when the context is not an Activity.
        this.activity = (Activity) context;
    }

    public void showPopUp() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Calendar c = Calendar.getInstance();
                new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        Calendar picked = Calendar.getInstance();
                        // Only the date is set; the time of day stays at now, which the day-only
                        // format drops.
                        picked.set(year, month, day);
                        // Looked up when the day is chosen, so if another section has replaced
                        // TimeUseListFragment by then, the choice is ignored.
                        Fragment shown = activity.getFragmentManager().findFragmentByTag(NavDrawer.CONTENT_TAG);
                        if (shown instanceof TimeUseListFragment)
                            ((TimeUseListFragment) shown).day(new SimpleDateFormat("dd/MM/yyyy").format(picked.getTime()));
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
    }
}
