/*
 * Lets the user pick a date and then a time, chaining a DatePickerDialog into a TimePickerDialog
 * on the UI thread. Both dialogs start from the time the field already holds, and the final pick
 * replaces the field's text. The time dialog opens only after a date is set, so cancelling the
 * first dialog leaves the field unchanged.
 */
package com.obmera.nethelpdesk.popup;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.text.format.DateFormat;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Date then time picker that writes into the given field as dd/MM/yyyy HH:mm:ss, the form
 * JourneyService parses. Used by AddNewJourney for the start and end dates. The context must be
 * an Activity.
 */
public class DateTimePickerPopUp {

    private Activity activity;
    /**
     * The listeners read this when the pick completes, not when the dialogs open.
     */
    private EditText editText;

    public DateTimePickerPopUp(Context context) {
        this.activity = (Activity) context;
    }

    public void showPopUp(EditText editText) {
        this.editText = editText;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                final SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                // Starts from the field's time when it parses strictly in this format, otherwise
                // from now; a field holding a day at 14:30:00 opens on that day and 14:30.
                final Calendar c = DatePickerPopUp.fieldTime(DateTimePickerPopUp.this.editText, format);
                new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        // DatePicker months are zero-based like Calendar's, and this one Calendar
                        // carries the chosen day into the time step, so the time dialog writes
                        // both.
                        c.set(year, month, day);
                        new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
                            public void onTimeSet(TimePicker view, int hour, int minute) {
                                c.set(Calendar.HOUR_OF_DAY, hour);
                                c.set(Calendar.MINUTE, minute);
                                // The time dialog offers no seconds, so they are cleared rather
                                // than kept from the starting value.
                                c.set(Calendar.SECOND, 0);
                                DateTimePickerPopUp.this.editText.setText(format.format(c.getTime()));
                            }
                        }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), DateFormat.is24HourFormat(activity)).show();
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
    }
}
