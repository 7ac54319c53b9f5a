/*
 * Lists the videos of one MediaStore album, named by the "Bucket name" extra, in a ListView.
 * VideoLoadTask loads them off the UI thread behind a progress dialog the user cannot cancel.
 * onPostExecute stores the result in the static videoList and gives the same list to a
 * VideoAdapter, so row positions and videoList indexes match. A tap passes that row's path and
 * position to VideoViewActivity.
 */
package com.video.appzestoreaudio.addmixer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The mixer's album video list: same as the cutter list, except a tapped row opens
 * VideoViewActivity, which reads videoList.
 */
public class AlbumWiseVideos extends AppCompatActivity implements AdapterView.OnItemClickListener {

	/**
	 * Static so VideoViewActivity can read it. The loaded list replaces it when loading finishes,
	 * and until then it is empty rather than null.
	 */
	static ArrayList<VideoInfo> videoList;
	/**
	 * Points at the most recently created instance, set in onCreate.
	 */
	public static Activity activity;
	ListView listView;
	String bucketName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album_wise_videos);
		activity = this;
		listView = (ListView) findViewById(R.id.album_wise_images_gridview);
		Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
		toolbar.setTitle(R.string.SelectVideo);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		AdView mAdView = (AdView) findViewById(R.id.adView);
		mAdView.loadAd(new AdRequest.Builder().addTestDevice("DB9DDAB10ABD3526CD3BAFD41AC66272").build());

		// The key contains a space and must match the caller's extra. getExtras() is used without
		// a null check, so the screen needs this extra to open.
		bucketName = getIntent().getExtras().getString("Bucket name");
		listView.setOnItemClickListener(this);
		// Stays empty until VideoLoadTask finishes, so nothing reads a null list in between.
		videoList = new ArrayList<VideoInfo>();
		new VideoLoadTask().execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, VideoViewActivity.class);
		// position indexes videoList directly, which works because the adapter was given this same
		// list.
		intent.putExtra("videopath", videoList.get(position).getPath());
		intent.putExtra("position", position);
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

	/**
	 * Shows each video's preview, title, size, duration and file date.
	 */
	class VideoAdapter extends ItemListAdapter<VideoInfo> {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a new row is inflated only when the ListView has none to reuse,
			// and every field is set again below.
			if (convertView == null) {
				convertView = LayoutInflater.from(AlbumWiseVideos.this).inflate(R.layout.album_wise_video_single, parent, false);
			}
			VideoInfo item = getItem(position);
			// Glide decodes a frame from the local file, scaled and cropped to 200x200, and shows
			// the placeholder until the frame is ready.
			Glide.with(AlbumWiseVideos.this).load(Uri.fromFile(new File(item.getPath()))).override(200, 200).centerCrop()
					.placeholder(getResources().getDrawable(R.drawable.ic_placeholder))
					.into((ImageView) convertView.findViewById(R.id.thumbimage));
			// The date and time come from the file's last-modified time, not from MediaStore.
			Date date = new Date(new File(item.getPath()).lastModified());
			((TextView) convertView.findViewById(R.id.title)).setText(item.getTitle());
			((TextView) convertView.findViewById(R.id.size)).setText(AlbumWiseVideos_2.formatFileSize(item.getSize()));
			((TextView) convertView.findViewById(R.id.durations)).setText(formatDuration(item.getDuration()));
			((TextView) convertView.findViewById(R.id.date)).setText(new SimpleDateFormat("MMMM dd, yyyy").format(date));
			((TextView) convertView.findViewById(R.id.time)).setText(new SimpleDateFormat("hh:mm aaa").format(date));
			return convertView;
		}
	}

	/**
	 * Formats milliseconds as hh:mm:ss; hours wrap at 24.
	 */
	public String formatDuration(long durationInMilli) {
		// Example: 3723000 ms is 3723 s and shows as 01:02:03. 90000000 ms (25 h) shows as
		// 01:00:00 because of the % 24.
		long seconds = durationInMilli / 1000;
		return String.format("%02d:%02d:%02d", seconds / 3600 % 24, seconds / 60 % 60, seconds % 60);
	}

	/**
	 * Lists the album's external videos, newest first, behind a progress dialog.
	 */
	class VideoLoadTask extends AsyncTask<Void, Void, ArrayList<VideoInfo>> {
		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(AlbumWiseVideos.this);
			progressDialog.setMessage(getResources().getString(R.string.loading_videos));
			// Not cancelable, so the dialog stays up until onPostExecute dismisses it.
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected ArrayList<VideoInfo> doInBackground(Void... params) {
			ArrayList<VideoInfo> videos = new ArrayList<VideoInfo>();
			final String[] columns = {MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE,
					MediaStore.Video.Media.DATA, MediaStore.Video.Media.MIME_TYPE,
					MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE};
			// Selects only rows whose bucket_display_name equals bucketName, which is bound as an
			// argument, newest DATE_TAKEN first.
			Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns,
					"bucket_display_name = ?", new String[]{bucketName}, MediaStore.Video.Media.DATE_TAKEN + " DESC");
			// A null cursor gives an empty list instead of a failure.
			if (cursor != null) {
				while (cursor.moveToNext()) {
					videos.add(new VideoInfo(cursor, null, AlbumWiseVideos.this));
				}
				cursor.close();
			}
			return videos;
		}

		@Override
		protected void onPostExecute(ArrayList<VideoInfo> videos) {
			progressDialog.dismiss();
			// The new list is stored on the UI thread before the adapter is set, so taps always
			// see the same list the rows show.
			videoList = videos;
			VideoAdapter adapter = new VideoAdapter();
			adapter.setItems(videos);
			listView.setAdapter(adapter);
		}
	}
}
