/*
 * A folder browser built around a single current File. show() makes a folder current, fills
 * subfolders with its directory names sorted case-insensitively and rebuilds the list from them,
 * so a tapped row's position indexes subfolders directly. Taps go down a level and the up button
 * goes up one. Choose writes current's absolute path to the "location" preferences that
 * MyFileList.workingFolder reads, then finishes with RESULT_OK and no data.
 */
package com.video.appzestoreaudio.addmixer;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Chooses the folder the app saves into. Starts at the current one, lists its subfolders, a tap
 * enters one and "up" goes to the parent; the choose button stores the folder shown under
 * "changed_loc" of the "location" preferences and returns RESULT_OK. Backing out stores nothing.
 */
public class Chane_path extends AppCompatActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    File current;
    /**
     * Holds names only, in the order the list shows them; each show() clears and refills it.
     */
    final List<String> subfolders = new ArrayList<>();
    TextView pathText;
    ListView listView;
    Button upButton;
    Button chooseButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chane_path);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle(R.string.choose_folder);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        pathText = (TextView) findViewById(R.id.current_path);
        listView = (ListView) findViewById(R.id.listView);
        upButton = (Button) findViewById(R.id.up);
        chooseButton = (Button) findViewById(R.id.choose);
        listView.setOnItemClickListener(this);
        upButton.setOnClickListener(this);
        chooseButton.setOnClickListener(this);
        show(new File(MyFileList.workingFolder(this)));
    }

    /** Makes folder the one shown and lists its subfolders by name. */
    void show(File folder) {
        current = folder;
        pathText.setText(folder.getAbsolutePath());
        // Disabled at the file-system root, where getParentFile() returns null.
        upButton.setEnabled(folder.getParentFile() != null);
        subfolders.clear();
        // listFiles returns null for a folder that cannot be read, which leaves the list empty.
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    subfolders.add(child.getName());
                }
            }
        }
        // Example: Music, alpha, Beta sort as alpha, Beta, Music.
        Collections.sort(subfolders, String.CASE_INSENSITIVE_ORDER);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, subfolders));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Builds the child from the current folder and the name shown in the tapped row.
        show(new File(current, subfolders.get(position)));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.up:
                File parent = current.getParentFile();
                // Checked again, so a press at the root keeps the current folder.
                if (parent != null) {
                    show(parent);
                }
                break;
            case R.id.choose:
                // Mode 0 is MODE_PRIVATE. commit writes synchronously before the screen finishes,
                // so a caller that reads workingFolder on return sees the new path.
                getSharedPreferences("location", 0).edit()
                        .putString("changed_loc", current.getAbsolutePath()).commit();
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
