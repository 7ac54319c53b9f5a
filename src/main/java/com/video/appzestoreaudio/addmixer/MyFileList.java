package com.video.appzestoreaudio.addmixer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Lists the working folder's files with the given extensions, newest first, and opens a tapped
 * file with ACTION_VIEW. MyVideoList and MyAudioList only say which files and which type.
 */
public abstract class MyFileList extends AppCompatActivity implements AdapterView.OnItemClickListener {

    ListView listView;
    final List<File> files = new ArrayList<>();

    /** Lower-case extensions without the dot, e.g. "mp4". */
    protected abstract String[] extensions();

    /** The type sent with ACTION_VIEW, e.g. "video/*". */
    protected abstract String mimeType();

    protected abstract int titleRes();

    /**
     * The folder the app saves into: "changed_loc" of the "location" preferences, by default
     * AudioVideoMixer on external storage.
     */
    public static String workingFolder(Context context) {
        // Mode 0 is MODE_PRIVATE. The default is used until Chane_path stores a folder. The folder
        // is not created here.
        return context.getSharedPreferences("location", 0).getString("changed_loc",
                Environment.getExternalStorageDirectory() + "/AudioVideoMixer");
    }

    /** Files of folder whose extension is one of extensions, newest first. */
    static List<File> listFiles(File folder, String[] extensions) {
        List<File> result = new ArrayList<>();
        File[] all = folder.listFiles();
        // listFiles returns null when the folder is missing or unreadable, which gives an empty
        // list.
        if (all == null) {
            return result;
        }
        List<String> wanted = Arrays.asList(extensions);
        for (File f : all) {
            String name = f.getName();
            // Names with no dot are skipped. "Clip.MP4" matches "mp4" because of the lower-casing.
            // Locale.US keeps that lower-casing the same on every device locale.
            int dot = name.lastIndexOf('.');
            if (f.isFile() && dot >= 0
                    && wanted.contains(name.substring(dot + 1).toLowerCase(Locale.US))) {
                result.add(f);
            }
        }
        Collections.sort(result, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Reversed arguments sort the newest first. Files with equal times keep their
                // listing order, since Collections.sort is stable.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_files);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle(titleRes());
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        listView = (ListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every return, so files made or deleted meanwhile show up.
        files.clear();
        files.addAll(listFiles(new File(workingFolder(this)), extensions()));
        List<String> names = new ArrayList<>();
        for (File f : files) {
            names.add(f.getName());
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The type comes from the subclass, not from the file itself.
        intent.setDataAndType(Uri.fromFile(files.get(position)), mimeType());
        startActivity(intent);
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
