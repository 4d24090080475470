package com.obmera.nethelpdesk.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.Serializable;

/**
 * The screen of ExpenseList and JourneyList: the technician's records of one kind with an Add
 * button. A tap opens the editor with the record as an extra; Add opens it empty. Both use
 * request 1 and the list reloads on RESULT_OK.
 */
public abstract class EditableRecordList extends AppCompatActivity {

    private final int layout, addButtonId, listId;
    private final String title, extra;
    private final Class<?> editor;
    private ListView lvRecords;

    /**
     * The layout with the ids of its Add button and list, the title, the editor screen and the
     * name of the extra it reads the record from.
     */
    protected EditableRecordList(int layout, int addButtonId, int listId, String title, Class<?> editor, String extra) {
        this.layout = layout;
        this.addButtonId = addButtonId;
        this.listId = listId;
        this.title = title;
        this.editor = editor;
        this.extra = extra;
    }

    /** A new adapter over the stored records. */
    protected abstract ListAdapter loadRecords();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout);
        setTitle(title);
        Button btnAdd = (Button) findViewById(addButtonId);
        lvRecords = (ListView) findViewById(listId);

        btnAdd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivityForResult(new Intent(EditableRecordList.this, editor), 1);
            }
        });
        lvRecords.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(EditableRecordList.this, editor);
                intent.putExtra(extra, (Serializable) parent.getItemAtPosition(position));
                startActivityForResult(intent, 1);
            }
        });
        lvRecords.setAdapter(loadRecords());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK)
            lvRecords.setAdapter(loadRecords());
    }
}
