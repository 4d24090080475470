/*
 * Builds the list from the article's folder on disk, with no server call. Two lists are filled
 * together in one pass over the folder: the File objects and the names the adapter shows.
 */
package com.obmera.nethelpdesk.activities;

import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.obmera.nethelpdesk.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The files of one KB article ("kbid"), opened by KBArticle with request 1 after
 * KBService.getKBAttachments wrote them to <external storage>/<kb_dir>/<kbid>/. Lists them and
 * opens a tapped one with another app.
 */
public class KBAttachmentList extends AppCompatActivity {

    /**
     * Kept in the same order as the adapter's names, so a tapped row's position picks its File
     * here.
     */
    private List<File> files = new ArrayList<File>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Attachments");
        int kbid = getIntent().getIntExtra("kbid", 0);
        File dir = new File(Environment.getExternalStorageDirectory() + "/"
                + getResources().getString(R.string.kb_dir) + "/" + kbid + "/");
        List<String> names = new ArrayList<String>();
        // listFiles gives null when the folder is missing or unreadable; the lists then stay empty
        // and the empty view shows.
        File[] found = dir.listFiles();
        if (found != null) {
            for (File file : found) {
                // Subfolders are skipped, so only files that can be opened are listed.
                if (file.isFile()) {
                    files.add(file);
                    names.add(file.getName());
                }
            }
        }
        setContentView(R.layout.kbattachment_list);
        ListView lvFiles = (ListView) findViewById(R.id.listOnKBAttachmentList);
        lvFiles.setEmptyView(findViewById(R.id.txtNoKBAttachments));
        lvFiles.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        lvFiles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openFile(files.get(position));
            }
        });
    }

    private void openFile(File file) {
        try {
            // Any exception from the viewer hand-off, such as no app taking the file, ends in a
            // toast instead of closing the screen.
            Utils.viewFile(this, file, "*/*");
        } catch (Exception e) {
            Toast.makeText(this, "No application can open " + file.getName(), Toast.LENGTH_LONG).show();
        }
    }
}
