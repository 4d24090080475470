/*
 * Turns a list of DeviceCheckListItem entries into checklist rows. Some rows are coloured
 * captions; the rest are check items with a description, hint, optional value, status line and
 * pass, fail, value, reset and note buttons. getView sets up each row from the item's type, its
 * status and the levels read from SettingService, then attaches click handlers that open dialogs.
 * Each dialog's OK handler writes the note, value and status straight into the list item, sets its
 * flag and changed markers to 1, and updates that row's views by hand. All rows share the result
 * field as scratch space for dialog input.
 */
package com.obmera.nethelpdesk.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmera.nethelpdesk.activities.R;
import com.obmera.nethelpdesk.model.DeviceCheckListItem;
import com.obmera.nethelpdesk.services.SettingService;

import java.util.List;

public class AdapterForDeviceCheckList extends ArrayAdapter<DeviceCheckListItem>{

    /**
     * Taken from the constructor's context and used to inflate a fresh row from textViewResourceId
     * on every getView call.
     */
    private LayoutInflater inflater;
    /**
     * Layout for one row; it must contain every view id looked up in getView, or findViewById
     * returns null and setting up the row fails.
     */
    private int textViewResourceId;
    /**
     * Every dialog is built from this context, so it must be one that can host windows, such as an
     * Activity.
     */
    private Context context;
    /**
     * Scratch text shared by every dialog of every row: an OK handler copies the dialog's note
     * into it and reads it back at once, so nothing in it carries over between clicks.
     */
    private String result = "";
    /**
     * One settings reader for the whole adapter. getAssLevel is queried with -8, -7 and 0 to
     * decide which action buttons appear and whether dialog fields can be edited.
     */
    private SettingService settingService = new SettingService();

    /**
     * The list is handed to ArrayAdapter, so getItem(position) returns these same objects, and the
     * dialogs' setters change them in place.
     */
    public AdapterForDeviceCheckList(Context context, int textViewResourceId, List<DeviceCheckListItem> items)
    {
        super(context, textViewResourceId, items);
        inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        this.context = context;
        this.textViewResourceId = textViewResourceId;
    }

    /**
     * Inflates a new row on every call instead of reusing convertView, so each row starts from the
     * layout's defaults. The click handlers capture position and this row's views, so a dialog
     * only ever updates its own row and item.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        //Obtain the item at this position of the list
        final DeviceCheckListItem item =getItem(position);

        //Obtain the inflated view using the LayoutInflater.
        final View view = inflater.inflate(textViewResourceId, parent, false);

        TextView desc_text = (TextView)view.findViewById(R.id.textDescOnCheckListItem);
        TextView hint_text = (TextView)view.findViewById(R.id.txtHintOnCheckListItem);
        TextView value_text = (TextView)view.findViewById(R.id.txtValue);
        TextView status_text = (TextView)view.findViewById(R.id.txtStatus);
        final Button passBtn = (Button)view.findViewById(R.id.passBtn);
        final Button resetBtn = (Button)view.findViewById(R.id.resetBtn);
        final Button valueBtn = (Button)view.findViewById(R.id.valueBtn);
        final Button failBtn = (Button)view.findViewById(R.id.failBtn);
        Button showNoteBtn = (Button)view.findViewById(R.id.showNoteBtn);
        final RelativeLayout rowLayout = (RelativeLayout) view.findViewById(R.id.relativeLyout);

        // Action buttons start INVISIBLE, which keeps their space in the RelativeLayout. They are
        // switched on below only when the item's type, its status and the permission levels allow
        // it.
        resetBtn.setVisibility(view.INVISIBLE);
        passBtn.setVisibility(view.INVISIBLE);
        failBtn.setVisibility(view.INVISIBLE);
        valueBtn.setVisibility(view.INVISIBLE);
        status_text.setVisibility(view.VISIBLE);


        // Set for every row; caption rows overwrite the description with their header, sub header
        // or footer text just below.
        desc_text.setText(item.getDCDescription());
        hint_text.setText(item.getDCHint());

        // Header (-2), sub header (-1) and footer (2) rows only show their caption
        if (item.getDCType()==-2 || item.getDCType()==-1 || item.getDCType()==2)
        {
            // Caption rows set every other view to GONE, so only the caption line takes space and
            // no button can be clicked on them.
            desc_text.setTextColor(Color.parseColor("#FFFFFF"));
            if (item.getDCType()==-2) desc_text.setText(item.getDCHeader());
            else if (item.getDCType()==-1) desc_text.setText(item.getDCSubHeader());
            else desc_text.setText(item.getDCFooter());

            status_text.setVisibility(View.GONE);
            hint_text.setVisibility(View.GONE);
            value_text.setVisibility(View.GONE);
            valueBtn.setVisibility(View.GONE);
            resetBtn.setVisibility(View.GONE);
            passBtn.setVisibility(View.GONE);
            failBtn.setVisibility(View.GONE);
            showNoteBtn.setVisibility(View.GONE);

            // Each of the three caption kinds gets its own background colour, so header, sub
            // header and footer rows look different.
            if (item.getDCType()==-2) rowLayout.setBackgroundColor(Color.parseColor("#000080"));
            else if (item.getDCType()==-1) rowLayout.setBackgroundColor(Color.parseColor("#0000FF"));
            else rowLayout.setBackgroundColor(Color.parseColor("#0066CC"));
        }
        else
        {
            // Expects getDCValue to be non-null. An empty value hides the value text; otherwise it
            // is shown after a dash, so a value of 42 reads " - 42".
            if (item.getDCValue().isEmpty())
            {
                value_text.setVisibility(View.GONE);
            }
            else
            {
                value_text.setText(" - " + item.getDCValue());
                value_text.setVisibility(view.VISIBLE);
            }

            // Type 1 items are completed by entering a value rather than by pass or fail. The
            // value button appears when getAssLevel(-8) returns 1. Reset appears only once the
            // item has passed (status 1) and getAssLevel(-7) returns 1.
            if (item.getDCType()==1)
            {
                if(settingService.getAssLevel(-8) == 1 )
                {
                    valueBtn.setVisibility(view.VISIBLE);
                }

                if (item.getDCStatus()==1)
                {
                    if(settingService.getAssLevel(-7) == 1 )
                    {
                        resetBtn.setVisibility(view.VISIBLE);
                    }
                }
            }
            else
            {
                // Other types pick buttons by status. Passed (1) can still be failed or reset, and
                // failed (2) can only be reset. Any other status, such as 0 or reset (3), offers
                // pass and fail.
                if (item.getDCStatus()==1 || item.getDCStatus()==2)
                {
                    if (item.getDCStatus()==1)
                    {
                        if(settingService.getAssLevel(-8) == 1 )
                        {
                            failBtn.setVisibility(view.VISIBLE);
                        }
                        if(settingService.getAssLevel(-7) == 1 )
                        {
                            resetBtn.setVisibility(view.VISIBLE);
                        }
                    }
                    else if (item.getDCStatus()==2)
                    {
                        if(settingService.getAssLevel(-8) == 1 ){}
                        if(settingService.getAssLevel(-7) == 1 )
                        {
                            resetBtn.setVisibility(view.VISIBLE);
                        }
                    }
                }
                else
                {
                    if(settingService.getAssLevel(-8) == 1 )
                    {
                        passBtn.setVisibility(view.VISIBLE);
                        failBtn.setVisibility(view.VISIBLE);
                    }
                }
            }

            // Runs after the choices above, so when getAssLevel(0) returns 0 every action button
            // is removed whatever the status. The note button stays, and its dialog then cannot be
            // typed into.
            if(settingService.getAssLevel(0) == 0 )
            {
                resetBtn.setVisibility(view.GONE);
                passBtn.setVisibility(view.GONE);
                failBtn.setVisibility(view.GONE);
                valueBtn.setVisibility(view.GONE);
            }

            // Puts the fail button beside whichever neighbour is showing: left of reset when both
            // are visible, otherwise left of the note button. For example, a type 0 item with
            // status 1 and both levels at 1 shows fail and reset, so fail sits left of reset.
            if (failBtn.getVisibility() == view.VISIBLE && resetBtn.getVisibility() == view.VISIBLE)
            {
                RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) failBtn.getLayoutParams();
                l.addRule(RelativeLayout.LEFT_OF, R.id.resetBtn);
                failBtn.setLayoutParams(l);
            }
            else
            {
                RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) failBtn.getLayoutParams();
                l.addRule(RelativeLayout.LEFT_OF, R.id.showNoteBtn);
                failBtn.setLayoutParams(l);
            }

            // Maps status codes to the status line: 1 is passed, 2 failed, 3 reset and anything
            // else not set, each with its own text colour.
            if (item.getDCStatus()==1)
            {
                status_text.setText("Status: Passed");
                status_text.setTextColor(Color.parseColor("#03AA00"));
            }
            else if (item.getDCStatus()==2)
            {
                status_text.setText("Status: Failed");
                status_text.setTextColor(Color.parseColor("#B80F0A"));
            }
            else
            {
                if (item.getDCStatus()==3)
                {
                    status_text.setText("Status: Reset");
                }
                else
                {
                    status_text.setText("Status: Not set");
                }
                status_text.setTextColor(Color.parseColor("#586261"));
            }
        }



        // Value dialog for type 1 items. It shows the saved note and value, and OK passes the item
        // only once a value has been entered.
        valueBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                // Inflated without a parent, because setView places it inside the dialog's own
                // frame.
                final View openDialog = LayoutInflater.from(context).inflate(R.layout.prompts, null);

                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);

                alertBuilder.setView(openDialog);

                // The prompts layout holds both a value field and a note field; their labels are
                // set just below.
                final EditText setValue = (EditText)openDialog.findViewById(R.id.dcValue);
                final EditText userInput = (EditText)openDialog.findViewById(R.id.editTextDialogUserInput);
                final TextView dialogTitle = (TextView)openDialog.findViewById(R.id.textView1);
                final TextView valueTitle = (TextView)openDialog.findViewById(R.id.dcValueLbl);

                dialogTitle.setText("Note");
                valueTitle.setText("Must enter Value");
                userInput.setText(getItem(position).getDCNote());
                setValue.setText(getItem(position).getDCValue());

                // When getAssLevel(0) returns 0, neither field can take focus, so neither can be
                // typed into.
                if (settingService.getAssLevel(0) == 0 ) {
                    userInput.setFocusable(false);
                    setValue.setFocusable(false);
                }

                // Both builder handlers are empty: Cancel just closes the dialog, and the neutral
                // handler is replaced once the dialog is shown.
                alertBuilder
                        .setCancelable(false)
                        .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        })
                        .setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int id) {
                                    }
                                });

                AlertDialog alertDialog = alertBuilder.create();

                // AlertDialog creates its buttons during show, so getButton must come after this
                // call; before it, getButton returns null.
                alertDialog.show();

                // Replace the default handler so the dialog stays open until a value is entered
                Button theButton = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);

                theButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An empty value does nothing and the dialog stays open. Any non-empty
                        // text, even spaces, passes the item.
                        if (setValue.getText().toString().isEmpty())
                        {}
                        else {
                            // Updates this row's views directly and writes into the item, since
                            // nothing here asks the list to redraw.
                            status_text.setText("Status: Passed");
                            status_text.setTextColor(Color.parseColor("#03AA00"));
                            getItem(position).setDCValue(setValue.getText().toString());
                            value_text.setText(" - " + setValue.getText().toString());
                            value_text.setVisibility(View.VISIBLE);
                            // Only the value is required; the note may be saved empty.
                            result = userInput.getText().toString();
                            getItem(position).setDCNote(result);
                            // Every dialog that saves sets flag and changed to 1 together with its
                            // status or note change.
                            getItem(position).setflag(1);
                            getItem(position).setchanged(1);
                            getItem(position).setDCStatus(1);
                            alertDialog.dismiss();
                            // After saving, the buttons are cleared and then shown again as for a
                            // passed type 1 item: value when getAssLevel(-8) returns 1 and reset
                            // when getAssLevel(-7) returns 1.
                            passBtn.setVisibility(view.INVISIBLE);
                            failBtn.setVisibility(view.INVISIBLE);
                            resetBtn.setVisibility(view.INVISIBLE);
                            valueBtn.setVisibility(view.INVISIBLE);

                            if(settingService.getAssLevel(-8) == 1 )
                            {
                                valueBtn.setVisibility(view.VISIBLE);
                            }
                            if(settingService.getAssLevel(-7) == 1 )
                            {
                                resetBtn.setVisibility(view.VISIBLE);
                            }
                        }
                    }
                });
            }
        });

        // Pass dialog: collects an optional note, and OK always sets the item to status 1.
        passBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                // The prompts1 layout has only the note field and its title.
                View openDialog = LayoutInflater.from(context).inflate(R.layout.prompts1, null);

                AlertDialog.Builder builder = new AlertDialog.Builder(context);

                builder.setView(openDialog);

                final EditText userInput = (EditText)openDialog.findViewById(R.id.editTextDialogUserInput);
                final TextView dialogTitle = (TextView)openDialog.findViewById(R.id.textView1);

                dialogTitle.setText("Note");
                userInput.setText(getItem(position).getDCNote());

                builder
                        .setCancelable(false)
                        .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        })
                        .setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int id) {
                                    }
                                });

                AlertDialog alertDialog = builder.create();

                alertDialog.show();

                // Uses the same show-then-replace step as the value dialog, so the handler below
                // decides when the dialog closes.
                Button theButton = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);

                theButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // No check is made here, so an empty note still passes the item.
                        status_text.setText("Status: Passed");
                        status_text.setTextColor(Color.parseColor("#03AA00"));
                        result = userInput.getText().toString();
                        getItem(position).setDCNote(result);
                        getItem(position).setflag(1);
                        getItem(position).setchanged(1);
                        getItem(position).setDCStatus(1);
                        alertDialog.dismiss();
                        // Pass and fail are hidden after passing; only reset may come back,
                        // depending on getAssLevel(-7).
                        passBtn.setVisibility(view.INVISIBLE);
                        failBtn.setVisibility(view.INVISIBLE);
                        resetBtn.setVisibility(view.INVISIBLE);
                        if(settingService.getAssLevel(-7) == 1 )
                        {
                            resetBtn.setVisibility(view.VISIBLE);
                        }

                    }
                });
            }
        });

        // Fail dialog: a non-empty note is required before the item is set to status 2.
        failBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                View promptView = LayoutInflater.from(context).inflate(R.layout.prompts1, null);

                AlertDialog.Builder builder = new AlertDialog.Builder(context);

                builder.setView(promptView);

                final EditText userInput = (EditText)promptView.findViewById(R.id.editTextDialogUserInput);
                final TextView dialogTitle = (TextView)promptView.findViewById(R.id.textView1);

                dialogTitle.setText("Must enter Note");
                userInput.setText(getItem(position).getDCNote());

                builder
                        .setCancelable(false)
                        .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        })
                        .setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int id) {
                                    }
                                });

                AlertDialog alertDialog = builder.create();

                alertDialog.show();

                Button theButton = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);

                theButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        result = userInput.getText().toString();
                        // An empty note leaves the dialog open with nothing changed; Cancel is the
                        // only other way out.
                        if (result.isEmpty())
                        {}
                        else
                        {
                            status_text.setText("Status: Failed");
                            status_text.setTextColor(Color.parseColor("#B80F0A"));
                            getItem(position).setDCNote(result);
                            getItem(position).setflag(1);
                            getItem(position).setchanged(1);
                            getItem(position).setDCStatus(2);
                            alertDialog.dismiss();
                            passBtn.setVisibility(view.INVISIBLE);
                            failBtn.setVisibility(view.INVISIBLE);
                            resetBtn.setVisibility(view.INVISIBLE);
                            if(settingService.getAssLevel(-7) == 1 )
                            {
                                resetBtn.setVisibility(view.VISIBLE);
                            }

                        }
                    }
                });
            }
        });

        // Reset dialog: reuses the value layout but hides the value field, so it asks only for a
        // note, and that note is required.
        resetBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                final View openDialog = LayoutInflater.from(context).inflate(R.layout.prompts, null);

                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);

                alertBuilder.setView(openDialog);

                final EditText setValue = (EditText)openDialog.findViewById(R.id.dcValue);
                final EditText userInput = (EditText)openDialog.findViewById(R.id.editTextDialogUserInput);
                final TextView dialogTitle = (TextView)openDialog.findViewById(R.id.textView1);
                final TextView valueTitle = (TextView)openDialog.findViewById(R.id.dcValueLbl);

                dialogTitle.setText("Must enter Note");
                valueTitle.setText("Must enter Value");
                userInput.setText(getItem(position).getDCNote());
                // The value field is filled but hidden, and this dialog's OK handler never reads
                // it back.
                setValue.setText(getItem(position).getDCValue());
                setValue.setVisibility(ViewGroup.GONE);
                valueTitle.setVisibility(ViewGroup.GONE);

                alertBuilder
                        .setCancelable(false)
                        .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        })
                        .setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int id) {
                                    }
                                });

                AlertDialog alertDialog = alertBuilder.create();

                alertDialog.show();

                Button theButton = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);

                theButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        result = userInput.getText().toString();
                        if (result.isEmpty())
                        {}
                        else
                        {
                            // Reset clears the stored value and hides it, saves the note, marks
                            // the note button and sets status 3.
                            getItem(position).setDCValue("");
                            value_text.setVisibility(View.GONE);
                            getItem(position).setDCNote(result);
                            // Applies the same "NOTE*" italic marker that getView uses for rows
                            // that already have a note.
                            showNoteBtn.setText("NOTE*");
                            showNoteBtn.setTypeface(showNoteBtn.getTypeface(), Typeface.ITALIC);
                            status_text.setText("Status: Reset");
                            status_text.setTextColor(Color.parseColor("#586261"));
                            getItem(position).setDCStatus(3);
                            getItem(position).setflag(1);
                            getItem(position).setchanged(1);
                            alertDialog.dismiss();
                            // The buttons are rebuilt for a reset item and reset stays hidden.
                            // When getAssLevel(-8) returns 1, a type 1 item offers the value
                            // button again, while other types offer pass and fail.
                            passBtn.setVisibility(view.INVISIBLE);
                            failBtn.setVisibility(view.INVISIBLE);
                            resetBtn.setVisibility(view.INVISIBLE);
                            valueBtn.setVisibility(view.INVISIBLE);

                            if(settingService.getAssLevel(-8) == 1 )
                            {
                                if (getItem(position).getDCType()==1)
                                    valueBtn.setVisibility(view.VISIBLE);
                                else
                                {
                                    passBtn.setVisibility(view.VISIBLE);
                                    failBtn.setVisibility(view.VISIBLE);
                                }
                            }

                            // Repeats the fail button placement from getView on a view that is
                            // already laid out. addRule stores one anchor per rule, so the new
                            // LEFT_OF anchor replaces the old one rather than adding a second.
                            if (failBtn.getVisibility() == view.VISIBLE && resetBtn.getVisibility() == view.VISIBLE) {
                                RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) failBtn.getLayoutParams();
                                l.addRule(RelativeLayout.LEFT_OF, R.id.resetBtn);
                                failBtn.setLayoutParams(l);
                            } else {
                                RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) failBtn.getLayoutParams();
                                l.addRule(RelativeLayout.LEFT_OF, R.id.showNoteBtn);
                                failBtn.setLayoutParams(l);
                            }

                        }
                    }
                });
            }
        });

        // Expects getDCNote to be non-null. Any row that has a note gets its note button
        // relabelled "NOTE*" in italics.
        if (!getItem(position).getDCNote().isEmpty())
        {
            showNoteBtn.setText("NOTE*");
            showNoteBtn.setTypeface(showNoteBtn.getTypeface(), Typeface.ITALIC);
        }

        // An alias of the note button that the note dialog's anonymous handler uses to change the
        // label.
        final Button noteBtnFinal = showNoteBtn;

        // Note dialog: shows and edits the note without touching the status or value.
        showNoteBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                View promptView = LayoutInflater.from(context).inflate(R.layout.prompts1, null);

                AlertDialog.Builder builder = new AlertDialog.Builder(context);

                builder.setView(promptView);

                final EditText userInput = (EditText)promptView.findViewById(R.id.editTextDialogUserInput);
                final TextView dialogTitle = (TextView)promptView.findViewById(R.id.textView1);

                userInput.setText(getItem(position).getDCNote());

                // When getAssLevel(0) returns 0, the note is shown but cannot be typed into.
                if (settingService.getAssLevel(0) == 0 ) {
                    userInput.setFocusable(false);
                }

                // Uses the builder's own positive button, so OK always saves and closes, even with
                // an empty note or a field that could not be edited.
                builder
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    // The note is written back exactly as typed; the marker is applied only when
                    // the saved note is non-empty.
                    result = userInput.getText().toString();
                    getItem(position).setDCNote(result);
                    if (!result.isEmpty()) {
                    noteBtnFinal.setText("NOTE*");
                    noteBtnFinal.setTypeface(noteBtnFinal.getTypeface(), Typeface.ITALIC);
                    }
                    // flag and changed are set on every OK, even when the note text is unchanged.
                    getItem(position).setflag(1);
                    getItem(position).setchanged(1);
                    }
                    })
                    .setNegativeButton("Cancel",
                    new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                    // Closes the dialog without saving anything.
                    dialog.cancel();
                    }
                }).create().show();

            }
        });

        return view;
    }
}
