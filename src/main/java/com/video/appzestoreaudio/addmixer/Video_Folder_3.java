/*
 * Shows external video folders in a list and, on a tap, opens AlbumWiseVideos_3 with the folder's
 * name. onCreate sets up the toolbar and ad, then either requests read permission (API 23 and up,
 * when not granted) or starts LoadAlbumsTask straight away. The task groups videos by bucket in
 * the background, adds a per-folder count to each entry in albums, and attaches the adapter on the
 * UI thread while dismissing its dialog. The albums list, bucketName and the cursor field are
 * shared by the task and the activity.
 */
package com.video.appzestoreaudio.addmixer;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class Video_Folder_3 extends AppCompatActivity implements AdapterView.OnItemClickListener {
    /**
     * Equal to the literal 100 used for the permission request and in both result callbacks.
     */
    final int permissionRequestCode = 100;
    /**
     * Set to this activity in onCreate, so it refers to the newest instance.
     */
    public static Activity activity;
    ProgressDialog progressDialog;
    boolean isFirstLaunch = true;
    String clickState = "off";
    String passedValue;
    /**
     * Written for each folder by countVideos during loading and again by a tap; the tap's value is
     * what is forwarded.
     */
    String bucketName;
    private ListView listView;
    private AlbumAdapter adapter;
    private ArrayList<MixSettingsHolder> albums;

    /**
     * Reassigned on every countVideos query; the scan in loadAlbums declares its own local cursor.
     */
    private Cursor cursor = null;
    private Toolbar toolbar;

    /**
     * Returns early in effect when no folder was found, so the list gets no adapter. Otherwise the
     * adapter is created once, or notified on later calls, then given albums again and reattached.
     */
    private void updateAdapter() {
        if (albums.size() > 0) {
            if (adapter == null) {
                adapter = new AlbumAdapter(this);
            } else {
                adapter.notifyDataSetChanged();
            }
            adapter.setItems(albums);
            listView.setAdapter(adapter);
        }
    }

    /**
     * Gets the number of external videos in the folder named folderName from the row count of a
     * query filtered on that name. It returns 0 on any exception or on a null or empty cursor. It
     * runs on the background thread once per folder and overwrites bucketName each time.
     */
    public int countVideos(String folderName) {
        try {
            bucketName = folderName;
            String selection = MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " = ?";
            cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, selection, new String[]{bucketName}, MediaStore.Images.Media.DATE_TAKEN + " DESC");
            // Only the row count is used, so the cursor is closed before the count is returned.
            if (cursor != null && cursor.getCount() > 0) {
                int count = cursor.getCount();
                cursor.close();
                return count;
            } else if (cursor != null)
                cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on request code 100 with RESULT_OK. It passes the path extra back in a new
        // result intent and finishes, and anything else is ignored.
        if (requestCode == 100)
            if (resultCode == RESULT_OK) {
                String path = data.getStringExtra("path");
                Intent returnIntent = new Intent();
                returnIntent.putExtra("path", path);
                setResult(RESULT_OK, returnIntent);
                finish();
            }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_folder);
        activity = this;

        listView = (ListView) findViewById(R.id.listViewAlbum);
        albums = new ArrayList<>();
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle(getResources().getString(R.string.SelectFolder));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("DB9DDAB10ABD3526CD3BAFD41AC66272").build();
        mAdView.loadAd(adRequest);

        listView.setOnItemClickListener(this);
        // Below API 23 the scan starts immediately. Above it, a missing permission defers loading
        // to onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(Video_Folder_3.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {

                }
                ActivityCompat.requestPermissions(Video_Folder_3.this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        100);
            } else {

                new LoadAlbumsTask().execute();
            }
        } else {
            new LoadAlbumsTask().execute();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


        // The position indexes albums directly, the same list the adapter was given.
        bucketName = albums.get(position).getFolderName();
        isFirstLaunch = false;
        clickState = "on";
        // The folder name goes under the key "Bucket name"; the receiving activity must use that
        // exact key, space included.
        Intent intent = new Intent(Video_Folder_3.this, AlbumWiseVideos_3.class);
        intent.putExtra("Bucket name", bucketName);
        //passing passed value to next activity
        Bundle bundle = new Bundle();
        bundle.putString("passingvariable2", passedValue);
        intent.putExtras(bundle);


        System.out.println(bucketName);
        startActivity(intent);
        System.out.println(bucketName);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        switch (item.getItemId()) {

            // Consumes the user action with no effect; the home button triggers back navigation.
            case R.id.action_user:

                return true;
            case android.R.id.home:
                onBackPressed();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Drives loading: onPreExecute puts up a non-cancellable dialog, doInBackground runs
     * loadAlbums off the UI thread, and onPostExecute calls finishLoading to show the list and
     * remove the dialog.
     */
    public class LoadAlbumsTask extends AsyncTask<String, Void, String> {

        /**
         * Errors while dismissing are swallowed, and the finally block always clears
         * progressDialog.
         */
        protected void finishLoading(String txt) {

            updateAdapter();
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (IllegalArgumentException e) {
            } catch (Exception e) {
            } finally {
                progressDialog = null;
            }

            super.onPostExecute(txt);
        }

        /**
         * Each grouped row yields a MixSettingsHolder holding bucket id, folder name, date taken,
         * file path and a video count from an extra query per folder. Entries are appended to
         * albums, which is not cleared here. The MAX(datetaken) DESC ordering lists folders by
         * their newest video first.
         */
        protected String loadAlbums(String... params) {
            final String[] columns = {MediaStore.Video.VideoColumns.BUCKET_ID,
                    MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.Media.DATE_TAKEN,
                    MediaStore.Video.Media.DATA};

            Uri videosUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            ContentResolver cr = getContentResolver();
            // the selection closes the WHERE clause so that rows are grouped by bucket
            final Cursor cursor = cr.query(videosUri,
                    columns,
                    "1) GROUP BY 1,(2", null,
                    "MAX(datetaken) DESC");
            // No rows means moveToFirst fails and nothing is added. The Images.Media constants
            // name the same columns that the Video projection requested.
            if (cursor != null && cursor.moveToFirst()) {
                int bucketColumn = cursor.getColumnIndex(
                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME);

                int datetakencolumn = cursor.getColumnIndex(
                        MediaStore.Images.Media.DATE_TAKEN);

                int datacolumn = cursor.getColumnIndex(
                        MediaStore.Images.Media.DATA);

                int _id = cursor.getColumnIndex(
                        MediaStore.Images.Media._ID);

                int bucketIdColumn = cursor.getColumnIndex(
                        MediaStore.Images.Media.BUCKET_ID);


                do {
                    // Get the field values
                    String bucket = cursor.getString(bucketColumn);
                    String datetaken = cursor.getString(datetakencolumn);
                    String data = cursor.getString(datacolumn);
                    long id = cursor.getInt(bucketIdColumn);
                    // An entry is made only for a non-empty folder name, so blank buckets cost no
                    // count query.
                    if (bucket != null && bucket.length() > 0) {

                        MixSettingsHolder holder = new MixSettingsHolder();
                        holder.setBucketId(id);
                        holder.setFolderName(bucket);
                        holder.setDateTaken(datetaken);
                        holder.setFilePath(data);
                        holder.setVideoCount(countVideos(bucket));
                        albums.add(holder);

                    }

                } while (cursor.moveToNext());

            }
            if (cursor != null)
                cursor.close();
            return null;
        }

        @Override
        protected String doInBackground(String... params) {

            return loadAlbums(params);
        }

        @Override
        protected void onPostExecute(String txt) {

            finishLoading(txt);
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(Video_Folder_3.this);
            progressDialog.setMessage(getResources().getString(R.string.loading));
            progressDialog.setCancelable(false);
            progressDialog.show();
            super.onPreExecute();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // If permission is granted the scan starts. If it is refused, or the request is
            // cancelled, the activity finishes.
            case 100: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    new LoadAlbumsTask().execute();
                } else {
                    finish();
                }
                return;
            }
        }
    }
}
