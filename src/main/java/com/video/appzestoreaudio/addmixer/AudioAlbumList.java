/*
 * Builds the folder list in two stages. Once the storage permission is confirmed or granted, a
 * background task runs one grouped media-store query for folders. For each folder with a non-empty
 * name it runs a second query that counts that folder's videos. The main thread then hands the
 * collected rows to the list adapter and dismisses the loading dialog. The albums list is filled
 * only on the background thread and read only after the task finishes, so the two never touch it
 * at once.
 */
package com.video.appzestoreaudio.addmixer;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

/**
 * Lists video folders from the media store, one row per bucket, with each folder's video count
 * stored in the row.
 */
public class AudioAlbumList extends AppCompatActivity implements AdapterView.OnItemClickListener {
    private Toolbar toolbar;
    private ListView albumListView;
    /**
     * Rows collected by the load task. The list is created empty in onCreate and nothing here
     * clears it, so each run of the task appends to it.
     */
    private ArrayList<MixSettingsHolder> albums;
    /**
     * Holds the last folder name passed to countBucketVideos; each call overwrites it.
     */
    String bucketName;
    FolderItemAdapter albumAdapter;

    ProgressDialog progressDialog;
    /**
     * Must match the code checked in onRequestPermissionsResult, which ignores results for any
     * other code.
     */
    final int requestCode = 100;
    private Cursor cursor = null;

    /**
     * Does nothing when no rows were found, which leaves the list without an adapter. The first
     * call creates the adapter; later calls notify the existing one, then hand it the rows again
     * and reattach it to the list.
     */
    private void updateAdapter() {
        if (this.albums.size() > 0) {
            if (this.albumAdapter == null) {
                this.albumAdapter = new FolderItemAdapter(this);
            } else {
                this.albumAdapter.notifyDataSetChanged();
            }
            this.albumAdapter.setItems(this.albums);
            this.albumListView.setAdapter(this.albumAdapter);
        }
    }

    /**
     * Counts the rows in the video table whose folder display name equals the argument. It returns
     * 0 when the query yields no cursor or no rows, or when it throws. Matching is by name rather
     * than bucket id, so folders sharing a display name are counted together.
     */
    public int countBucketVideos(String bucketName) {
        try {
            this.bucketName = bucketName;
            // A null projection asks for every column, but only getCount is read from the result.
            String[] columns = null;
            String select = MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " = ?";
            cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns, select, new String[]{this.bucketName}, MediaStore.Video.Media.DATE_TAKEN + " DESC");
            // Only the row count is used, so the cursor is closed before the count is returned.
            if(cursor != null && cursor.getCount() > 0){
                int count = cursor.getCount();
                cursor.close();
                return count;
            } else if(cursor != null ){
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached on an empty result, a null cursor or any exception.
        return 0;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_audio_album_list);
        this.albumListView = (ListView) findViewById(R.id.listViewAlbum);
        // Must exist before the load task starts, because the task adds to it from its background
        // thread.
        this.albums = new ArrayList<>();
        this.toolbar = (Toolbar) findViewById(R.id.tool_bar);
        this.toolbar.setTitle(R.string.SelectFolder);
        setSupportActionBar(this.toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        AdView adView = (AdView) findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().addTestDevice("DB9DDAB10ABD3526CD3BAFD41AC66272").build());

        this.albumListView.setOnItemClickListener(this);
        // Runtime permission checks apply only from API 23. On older devices the permission is
        // granted at install time, so loading starts right away.
        if (Build.VERSION.SDK_INT >= 23) {


            if (ContextCompat.checkSelfPermission(AudioAlbumList.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                // No rationale is shown; the permission is requested either way.
                if (ActivityCompat.shouldShowRequestPermissionRationale(AudioAlbumList.this,
                        Manifest.permission.READ_EXTERNAL_STORAGE)) {
                }

                // Loading starts from onRequestPermissionsResult once the user grants it.
                ActivityCompat.requestPermissions(AudioAlbumList.this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        requestCode);
            } else {
                new AlbumLoadTask().execute();
            }
        } else {
            new AlbumLoadTask().execute();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    }

    /**
     * Params and progress are unused. doInBackground returns null, so onPostExecute always
     * receives null.
     */
    public class AlbumLoadTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            String str = null;


            // bucket_id and bucket_display_name are columns 1 and 2 of this projection, which are
            // the positions the GROUP BY in the selection names.
            String[] columns = new String[]{"bucket_id", "bucket_display_name", "datetaken", "_data"};
            Uri uri = Uri.parse("content://media/external/video/media");
            // The grouped query yields one row per folder. Ordering by MAX(datetaken) DESC puts
            // the folder holding the most recent video first.
            ContentResolver contentResolver = AudioAlbumList.this.getContentResolver();
            // The selection closes the implicit WHERE parenthesis to group rows by folder.
            Cursor query = contentResolver.query(uri, columns, "1) GROUP BY 1,(2", null, "MAX(datetaken) DESC");
            // moveToFirst is false on an empty result, in which case no rows are added and the
            // list stays empty.
            if (query != null && query.moveToFirst()) {
                int nameColumn = query.getColumnIndex("bucket_display_name");
                int dateColumn = query.getColumnIndex("datetaken");
                int pathColumn = query.getColumnIndex("_data");
                query.getColumnIndex("_id");
                int idColumn = query.getColumnIndex("bucket_id");
                do {
                    String folderName = query.getString(nameColumn);
                    String dateTaken = query.getString(dateColumn);
                    String filePath = query.getString(pathColumn);
                    // getInt reads the bucket id as a 32-bit value before it is widened to long.
                    long id = query.getInt(idColumn);
                    // Rows with a null or empty folder name are skipped entirely, including their
                    // video count.
                    if (folderName != null && folderName.length() > 0) {
                        MixSettingsHolder folder = new MixSettingsHolder();
                        folder.setBucketId(id);
                        folder.setFolderName(folderName);
                        folder.setDateTaken(dateTaken);
                        folder.setFilePath(filePath);
                        // Runs one extra query per folder on this background thread, so N folders
                        // cost N+1 queries in total.
                        folder.setVideoCount(countBucketVideos(folderName));
                        AudioAlbumList.this.albums.add(folder);
                    }
                } while (query.moveToNext());
            }
            // The cursor is closed whether or not any rows existed.
            if (query != null) {
                query.close();
            }
            return str;
        }

        /**
         * Called from onPostExecute on the main thread, after doInBackground has finished adding
         * rows. Any failure while dismissing is swallowed, and the dialog reference is cleared in
         * every case so that a later run creates a fresh dialog.
         */
        protected void finishLoading(String result) {
            AudioAlbumList.this.updateAdapter();
            try {
                if (AudioAlbumList.this.progressDialog != null && AudioAlbumList.this.progressDialog.isShowing()) {
                    AudioAlbumList.this.progressDialog.dismiss();
                }
            } catch (IllegalArgumentException e) {

            } catch (Exception e) {

            } finally {
                progressDialog = null;
            }

            super.onPostExecute(result);
        }


        @Override
        protected void onPreExecute() {


            // Shown on the main thread before the background query starts. It cannot be cancelled,
            // so the user waits until finishLoading dismisses it.
            progressDialog = new ProgressDialog(AudioAlbumList.this);
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            finishLoading(result);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result means the request was cancelled.
        if (requestCode == this.requestCode && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Loading starts only when the permission is granted; on denial nothing is loaded and
            // the list stays empty.
            new AlbumLoadTask().execute();
        }
    }

}
