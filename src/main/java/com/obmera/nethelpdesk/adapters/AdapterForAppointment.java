/*
 * Feeds Appointment objects to a list view, one row per appointment, showing its subject and start
 * date. The constructor keeps the row layout id and a LayoutInflater taken from the given context,
 * and getView uses both for each position.
 */
package com.obmera.nethelpdesk.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obmera.nethelpdesk.activities.R;
import com.obmera.nethelpdesk.model.Appointment;

import java.util.List;

public class AdapterForAppointment extends ArrayAdapter<Appointment> {
    private int textViewResourceId;
    private LayoutInflater inflater;

    public AdapterForAppointment(Context context, int textViewResourceId , List<Appointment> objects) {
        super(context, textViewResourceId, objects);
        this.textViewResourceId = textViewResourceId;
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The layout must hold TextViews with ids txtAppointmentSubject and txtAppointmentDate; the
     * start date is shown exactly as getApstartdate returns it, with no formatting here.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        Appointment appointment = getItem(position);
        convertView = inflater.inflate(textViewResourceId,parent,  false);
        TextView txtApSubject = (TextView) convertView.findViewById(R.id.txtAppointmentSubject);
        TextView txtApDate =  (TextView) convertView.findViewById(R.id.txtAppointmentDate);
        txtApSubject.setText(appointment.getApsubject());
        txtApDate.setText(appointment.getApstartdate());

        return convertView;

    }
}
