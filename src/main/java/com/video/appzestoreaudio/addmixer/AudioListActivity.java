/*
 * Lists the device's audio files and returns the tapped file's path to the caller. On create, a
 * background task queries every audio row from the media store in the order saved in
 * SortOrderPrefs and wraps each row in a MovieInfo. On the main thread, the task then replaces the
 * static list and adapter together. Choosing a sort menu item saves a new order and starts another
 * load, which reads that order. Tapping a row sets the activity result to that row's path and
 * finishes.
 */
package com.video.appzestoreaudio.addmixer;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class AudioListActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    static String sortOrder = null;
    ListView listView;

    /**
     * Static, so it outlives a single activity instance. onItemClick indexes into it by row
     * position, which lines up with the displayed rows because bindAdapter sets this list and the
     * adapter together.
     */
    static ArrayList<MovieInfo> audioList;
    static AudioListAdapter adapter;
    private SortOrderPrefs sortPrefs;
    Cursor cursor;

    private Toolbar toolbar;


    /**
     * Scales the byte count by powers of 1024 and picks the unit from that power. For 1536 bytes,
     * log10(1536)/log10(1024) ≈ 1.06 truncates to 1, giving 1536/1024 = 1.5 and "1.5 KB". For 500
     * bytes the power is 0, giving "500 B". A size of zero or less returns "0" with no unit, which
     * also keeps log10 away from non-positive input.
     */
    public static String formatFileSize(long size) {
        String hrSize = null;

        if (size <= 0) {
            hrSize = "0";
        } else {

            final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
            // Truncating the ratio gives the number of whole 1024 steps, which is also the index
            // into units.
            int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
            hrSize = new DecimalFormat("#,##0.#").format(size / Math
                    .pow(1024, digitGroups))
                    + " " + units[digitGroups];

        }
        return hrSize;
    }

    /**
     * Runs on the background thread and appends every audio row to the given list in the saved
     * sort order.
     */
    private void loadAudioFiles(ArrayList<MovieInfo> list) {

        System.gc();
        // Read at the start of each load, so a sort choice saved just before the task starts takes
        // effect.
        String savedOrder = SortOrderPrefs.getInstance(this).getSortOrder();
        String[] columns = new String[]{"_id", "_data", "_display_name", "mime_type", "_size", "duration"};
        // The saved order string is used directly as the ORDER BY clause. A null order leaves the
        // provider's default ordering.
        cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns, null, null, savedOrder);
        if (cursor != null) {

            if (cursor.moveToFirst()) {
                // One MovieInfo is added per row in cursor order, so the list follows the
                // requested sort.
                do {
                    MovieInfo videoInfo = new MovieInfo(cursor, this);
                    list.add(videoInfo);
                } while (cursor.moveToNext());
            }
            // An empty result also reaches this close.
            cursor.close();
        }
    }

    /**
     * Splits milliseconds into hours, minutes and seconds, each reduced modulo its next larger
     * unit. For example, 3,725,000 ms gives 1 hour, 62 % 60 = 2 minutes and 3725 % 60 = 5 seconds,
     * so the result is "01:02:05". Hours wrap at 24, so 25 hours shows as "01".
     */
    @SuppressLint("DefaultLocale")
    @TargetApi(9)
    public String formatDuration(long duration) {

        int hours = (int) TimeUnit.MILLISECONDS.toHours(duration) % 24;
        int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(duration) % 60;
        int seconds = (int) TimeUnit.MILLISECONDS.toSeconds(duration) % 60;

        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    /**
     * Stored in each row view's tag so that a recycled row can reuse its child views without
     * looking them up again.
     */
    class ViewHolder {
        TextView titleView;
        TextView durationView;
        TextView sizeView;
        ImageView thumbnail;
        int position;
    }

    /**
     * Displays the very list object it is given. allItems holds a separate copy of that list's
     * contents, taken at construction.
     */
    public class AudioListAdapter extends BaseAdapter {
        private Context context;

        private final ArrayList<MovieInfo> items;
        private final ArrayList<MovieInfo> allItems;
        private LayoutInflater inflater;

        public AudioListAdapter(Context context, ArrayList<MovieInfo> items) {
            this.inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.context = context;
            this.items = items;
            this.allItems = new ArrayList<MovieInfo>();
            this.allItems.addAll(items);
        }


        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;

            View vi = view;
            if (vi == null) {
                holder = new ViewHolder();
                vi = inflater.inflate(R.layout.listviewaudio, null);
                holder.thumbnail = (ImageView) vi.findViewById(R.id.imageView1);
                holder.titleView = (TextView) vi.findViewById(R.id.textView1);
                holder.durationView = (TextView) vi.findViewById(R.id.textView2);
                holder.sizeView = (TextView) vi.findViewById(R.id.size1);
                vi.setTag(holder);
            } else {
                holder = (ViewHolder) vi.getTag();
            }

            String title = items.get(i).getTitle();

            String size = formatFileSize(items.get(i).getSize());

            long duration = items.get(i).getDuration();
            // Narrowing to int keeps durations only up to about 24.8 days, the largest millisecond
            // count an int holds.
            int mili = (int) duration;
            String durationString = formatDuration(mili);


            holder.titleView.setText(title);

            holder.sizeView.setText(size);
            holder.durationView.setText(durationString);

            holder.position = i;

            return vi;
        }
    }

    /**
     * The task creates its list in onPreExecute, fills it in doInBackground and publishes it in
     * onPostExecute, so only one thread touches it at each stage.
     */
    public class AudioLoadTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;
        ArrayList<MovieInfo> list;

        @Override
        protected Void doInBackground(Void... params) {


            loadAudioFiles(list);
            return null;
        }

        /**
         * Runs on the main thread after loading ends, swapping in the new list and a new adapter
         * built on it.
         */
        protected void bindAdapter(Void vo) {
            super.onPostExecute(vo);
            audioList = list;
            adapter = new AudioListAdapter(AudioListActivity.this, audioList);
            listView.setAdapter(adapter);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Each load fills its own new list, which replaces the shown one only when it is
            // bound, so a reload never appends to the old rows or to another load's.
            list = new ArrayList<>();


            progressDialog = new ProgressDialog(AudioListActivity.this);

        }

        @Override
        protected void onPostExecute(Void vo) {
            bindAdapter(vo);
        }

    }

    /**
     * When a result arrives under request code 20 with RESULT_OK, forwards its path as this
     * activity's own result and closes. Other codes and cancelled results are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 20 && resultCode == RESULT_OK) {
            String path = data.getStringExtra("path");
            Intent result = new Intent();
            result.putExtra("path", path);
            setResult(RESULT_OK, result);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_audio_list);
        this.sortPrefs = SortOrderPrefs.getInstance(this);
        this.listView = (ListView) findViewById(R.id.listView);
        this.toolbar = (Toolbar) findViewById(R.id.tool_bar);
        this.toolbar.setTitle(getResources().getString(R.string.SelectAudio));
        setSupportActionBar(this.toolbar);
        ActionBar actionBar = getSupportActionBar();
        AdView adView = (AdView) findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().addTestDevice("DB9DDAB10ABD3526CD3BAFD41AC66272").build());
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        listView.setOnItemClickListener(this);
        // Loading starts immediately; this activity performs no permission check of its own.
        new AudioLoadTask().execute();


    }


    /**
     * Binds the menu's search item to the system searchable configuration. Both query listeners
     * return false, so the search view keeps its default handling.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.dashboard, menu);
        MenuItem findItem = menu.findItem(R.id.action_search);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = null;
        if (findItem != null) {
            searchView = (SearchView) findItem.getActionView();
        }
        if (searchView != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        }
        if (searchView != null) {
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    return false;
                }
            });
        }
        return true;
    }

    /**
     * Resolves the tapped position against audioList and puts the same path under both the "path"
     * and "path2" keys.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Intent intent = new Intent();
        intent.putExtra("path", audioList.get(position).getMoviePath());
        intent.putExtra("path2", audioList.get(position).getMoviePath());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Each sort choice saves the order string first and then starts a fresh load. The ordering
     * matters because the new task reads the saved order in loadAudioFiles. Home behaves like
     * back, and action_user is consumed without doing anything.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean handled = true;
        switch (menuItem.getItemId()) {
            case R.id.action_user:
                break;
            case R.id.menu_sort_by_duration:
                this.sortPrefs.setSortOrder(MediaStore.Audio.Media.DURATION + " DESC");
                new AudioLoadTask().execute();
                break;
            case R.id.menu_sort_by_album:
                this.sortPrefs.setSortOrder(MediaStore.Audio.Media.ALBUM);
                new AudioLoadTask().execute();
                break;
            case R.id.menu_sort_by_artist:
                this.sortPrefs.setSortOrder(MediaStore.Audio.Media.ARTIST);
                new AudioLoadTask().execute();
                break;
            case R.id.menu_sort_by_za:
                this.sortPrefs.setSortOrder(MediaStore.Audio.Media.TITLE_KEY + " DESC");
                new AudioLoadTask().execute();
                break;
            case R.id.menu_sort_by_az:
                this.sortPrefs.setSortOrder(MediaStore.Audio.Media.TITLE_KEY);
                new AudioLoadTask().execute();
                break;
            case R.id.menu_sort_by_year:
                this.sortPrefs.setSortOrder(MediaStore.Audio.Media.YEAR + " DESC");
                new AudioLoadTask().execute();
                break;
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                handled = super.onOptionsItemSelected(menuItem);
                break;
        }
        return handled;
    }
}
