package com.obmera.nethelpdesk.popup;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.EditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Date picker that writes the chosen day into the given field as dd/MM/yyyy, the form the
 * expense, time-use and asset-info code parses. Used by AddNewTimeUse, AddNewExpense and
 * AdapterForMyAssets2 ("D" fields). The context must be an Activity.
 */
public class DatePickerPopUp {

    private Activity activity;
    private EditText editText;

    public DatePickerPopUp(Context context) {
        this.activity = (Activity) context;
    }

    public void showPopUp(EditText editText) {
        this.editText = editText;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                final SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
                Calendar c = fieldTime(DatePickerPopUp.this.editText, format);
                new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        Calendar picked = Calendar.getInstance();
                        picked.set(year, month, day);
                        DatePickerPopUp.this.editText.setText(format.format(picked.getTime()));
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
    }

    /** The time the field holds in format, for the picker to start on; now when it holds none. */
    static Calendar fieldTime(EditText field, SimpleDateFormat format) {
        Calendar c = Calendar.getInstance();
        try {
            format.setLenient(false);
            c.setTime(format.parse(field.getText().toString()));
        } catch (ParseException e) {
        }
        return c;
    }
}
