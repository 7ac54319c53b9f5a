/*
 * Shows the videos of one media-store bucket, named by the "Bucket name" extra, and opens
 * ExtractAudio for the video the user taps. onCreate builds the toolbar and a banner ad, then runs
 * VideoLoadTask. That task blocks with a progress dialog while it fills the static videos list
 * from MediaStore off the UI thread, then binds a VideoAdapter over that list. Rows show a Glide
 * preview, the title, size, duration and the file's last-modified date and time.
 */
package com.video.appzestoreaudio.addmixer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class AlbumWiseVideos_3 extends AppCompatActivity implements AdapterView.OnItemClickListener {

	/**
	 * Static and shared by all instances. loadVideos replaces it with a new list, and populateList
	 * binds whichever list is current.
	 */
	static ArrayList<VideoInfo> videos;
	VideoAdapter adapter;
	Toolbar toolbar;
	AlbumWiseVideos_3.ThumbnailTask thumbTask;
	String bucketName;
	/**
	 * Set to the newest instance in onCreate.
	 */
	public static Activity activity;
	ListView listView;
	int selectedPosition;
	/**
	 * Static path of the last tapped video, kept across instances.
	 */
	static String selectedVideoPath = null;

	/**
	 * Divides the size by 1024 raised to its base-1024 logarithm, rounded down. For 5,242,880
	 * bytes, log10 gives about 6.72/3.01 = 2.23, so pos is 2 and the value is 5 with "MB". Sizes
	 * of zero or below give "0".
	 */
	public static String formatFileSize(long aFileSize) {

		String sizeText = null;

		if (aFileSize <= 0) {
			sizeText = "0";
		} else {
			final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
			int pos = (int) (Math.log10(aFileSize) / Math.log10(1024));
			// Prints one decimal digit at most, with grouping.
			DecimalFormat formatter = new DecimalFormat("#,##0.#");
			sizeText = formatter.format(aFileSize / Math.pow(1024, pos)) + " "
					+ units[pos];
		}

		return sizeText;
	}

	/**
	 * Converts milliseconds to hours, minutes and seconds, each wrapped by its modulus. 61,000 ms
	 * gives "00:01:01", and hours wrap at 24.
	 */
	public String formatDuration(long durationInMilli) {
		return String.format(
				"%02d:%02d:%02d",
				TimeUnit.MILLISECONDS.toHours(durationInMilli) % 24,
				TimeUnit.MILLISECONDS.toMinutes(durationInMilli) % 60,
				TimeUnit.MILLISECONDS.toSeconds(durationInMilli) % 60);
	}

	/**
	 * Relays the "path" extra of a successful request-1000 result to this activity's caller with
	 * result -1 (RESULT_OK), then finishes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode==1000 && resultCode==RESULT_OK)
		{
			String path= data.getStringExtra("path");
			Intent intent = new Intent();
			intent.putExtra("path",path);
			setResult(-1, intent);
			finish();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album_wise_videos);
		activity = this;
		listView = (ListView) findViewById(R.id.album_wise_images_gridview);
		toolbar = (Toolbar) findViewById(R.id.tool_bar);
		toolbar.setTitle(getResources().getString(R.string.SelectVideo));
		setSupportActionBar(toolbar);
		// Set after setSupportActionBar, so video_list replaces SelectVideo as the visible title.
		toolbar.setTitle(R.string.video_list);
		ActionBar actionBar = getSupportActionBar();

		if (actionBar != null) {

			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		AdView mAdView= (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().addTestDevice("DB9DDAB10ABD3526CD3BAFD41AC66272").build();

		mAdView.loadAd(adRequest);

		// Lets focusable row children take focus. Taps are handled by each row layout's listener.
		listView.setItemsCanFocus(true);
		thumbTask = new AlbumWiseVideos_3.ThumbnailTask();

		// The launching intent must carry extras with "Bucket name", which loadVideos uses as the
		// bucket filter.
		Bundle bundle = getIntent().getExtras();
		bucketName = bundle.getString("Bucket name");
		listView.setOnItemClickListener(this);
		videos = new ArrayList<VideoInfo>();
		VideoLoadTask videoLoadTask = new AlbumWiseVideos_3.VideoLoadTask();
		// The list stays without an adapter until this task's onPostExecute runs.
		videoLoadTask.execute();

	}

	/**
	 * For each video, loads a MINI_KIND thumbnail by id onto its VideoInfo and calls
	 * publishProgress, so the list redraws on the UI thread. It relies on adapter being set, which
	 * only happens after VideoLoadTask completes.
	 */
	class ThumbnailTask extends AsyncTask<Void, Void, Void> {
		Bitmap thumbnail;

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
			adapter.notifyDataSetChanged();
		}

		@Override
		protected Void doInBackground(Void... params) {
			for (int i = 0; i < videos.size(); i++) {
				int id = videos.get(i).getId();
				thumbnail = MediaStore.Video.Thumbnails.getThumbnail(
						getContentResolver(), id, MediaStore.Video.Thumbnails.MINI_KIND,
						null);
				videos.get(i).setThumbnail(thumbnail);
				publishProgress();
			}
			return null;
		}
	}

	/**
	 * Returns true with no menu inflated, so no items are added.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Holds looked-up row views so recycled rows need no findViewById.
	 */
	class VideoViewHolder {
		TextView titleView, durationView, dateView, sizeView, timeView;
		RelativeLayout itemLayout;
		ImageView selectImage, thumbImage,extraImage;
	}

	public class VideoAdapter extends BaseAdapter {
		private final Context context;
		RelativeLayout clickedLayout;
		private final ArrayList<VideoInfo> items;

		public VideoAdapter(Context context, ArrayList<VideoInfo> items) {
			this.context = context;
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is the position, so ids shift whenever the list changes.
			return position;
		}

		/**
		 * Creates the row and its tagged holder only when convertView is null, otherwise it reuses
		 * the holder from the tag. Everything is rebound each time so a recycled row drops its old
		 * item's data.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			AlbumWiseVideos_3.VideoViewHolder holder = null;

			if (convertView == null) {

				holder = new AlbumWiseVideos_3.VideoViewHolder();
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.album_wise_video_single, null);

				holder.titleView=(TextView) convertView.findViewById(R.id.title);
				holder.durationView=(TextView) convertView.findViewById(R.id.durations);
				holder.dateView=(TextView) convertView.findViewById(R.id.date);
				holder.sizeView=(TextView) convertView.findViewById(R.id.size);
				holder.timeView=(TextView) convertView.findViewById(R.id.time);
				holder.selectImage = (ImageView) convertView.findViewById(R.id.select_image);
				holder.thumbImage = (ImageView) convertView
						.findViewById(R.id.thumbimage);
				holder.extraImage=(ImageView) convertView.findViewById(R.id.imageView55);
				holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.ll1);


				convertView.setTag(holder);
			} else {
				holder = (AlbumWiseVideos_3.VideoViewHolder) convertView.getTag();
			}

			VideoInfo item = (VideoInfo) getItem(position);


			// Replaced on every bind so a reused row acts for its current position. It stores the
			// selection and starts ExtractAudio with "videopath" and "position".
			holder.itemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					clickedLayout = (RelativeLayout) view;
					selectedVideoPath = items.get(position).getPath();
					selectedPosition = position;

					Intent intent=new Intent(AlbumWiseVideos_3.this,ExtractAudio.class);
					intent.putExtra("videopath",selectedVideoPath);
					intent.putExtra("position",position);
					startActivity(intent);
				}
			});



			if(item.getPath() != null) {

				// Shows the cached thumbnail until Glide's load below replaces it.
				holder.thumbImage.setImageBitmap(item.getThumbnail());


				// load a 200x200 preview of the video file, with a placeholder while loading
				Uri uri = Uri.fromFile(new File(item.getPath()));
				Glide.with(AlbumWiseVideos_3.this).load(uri).override(200, 200).centerCrop().placeholder(getResources().getDrawable(R.drawable.ic_placeholder)).into(holder.thumbImage);
			}
			holder.titleView.setText(item.getTitle());

			holder.titleView.setText(item.getTitle());


			String path=item.getPath();

			File file = new File(path);
			// Gives 0 when the file cannot be read, which formats as the epoch.
			long timeStamp = file.lastModified();

			Date date = new Date(timeStamp);
			String dateText= new SimpleDateFormat("MMMM dd, yyyy").format(date);
			// 12-hour time with an AM/PM marker; the date line spells out the month.
			String timeText= new SimpleDateFormat("hh:mm aaa").format(date);
			holder.dateView.setText(dateText);

			holder.sizeView.setText(formatFileSize(item.getSize()));
			String duration=formatDuration(item.getDuration());
			holder.durationView.setText(duration);

			holder.titleView.setText(item.getTitle());
			holder.dateView.setText(dateText);
			holder.timeView.setText(timeText);

			holder.durationView.setText(duration);


			return convertView;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		//noinspection SimplifiableIfStatement
		if (id == R.id.action_user) {
			return true;
		}

		if(id == android.R.id.home) {
			onBackPressed();
			return true;
		}


		return super.onOptionsItemSelected(item);
	}

	/**
	 * onPreExecute shows a dialog the user cannot cancel, doInBackground runs loadVideos off the
	 * UI thread, and onPostExecute calls populateList on the UI thread.
	 */
	public class VideoLoadTask extends AsyncTask<String, Integer, String> {
		private ProgressDialog progressDialog;

		/**
		 * Ignores feedInfo, which is null from loadVideos. Dismisses the dialog and binds a fresh
		 * adapter over videos.
		 */
		protected void populateList(String feedInfo) {

			try {
				progressDialog.cancel();
				adapter = new VideoAdapter(AlbumWiseVideos_3.this, videos);
				listView.setAdapter(adapter);
				listView.invalidateViews();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Selects external videos whose bucket_display_name matches bucketName, newest DATE_TAKEN
		 * first. Per row, it queries the thumbnail table for DATA by VIDEO_ID and builds a
		 * VideoInfo from both cursors while the main cursor is on that row. Exceptions are
		 * printed, leaving whatever was already added.
		 */
		protected String loadVideos(String... params) {

			try {
				Cursor cursor;
				String bucketNameFilter;
				bucketNameFilter = "bucket_display_name = ?";
				Uri uri = Uri.parse(new File(bucketName).getAbsolutePath());
				videos = new ArrayList<VideoInfo>();
				String[] thumbColumns = { MediaStore.Video.Thumbnails.DATA };
				uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				final String[] columns = { MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE,
						MediaStore.Video.Media.DATA,  MediaStore.Video.Media.SIZE, MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.Media.DURATION,  MediaStore.Video.Media.DATA };

				final String orderBy = MediaStore.Video.Media.DATE_TAKEN + " DESC";

				cursor = getContentResolver().query(uri, columns, bucketNameFilter,
						new String[] { bucketName }, orderBy);

				// An empty result makes moveToFirst false, so nothing is added.
				if (cursor != null && cursor.moveToFirst()) {

					do {
						int id = cursor.getInt(cursor
								.getColumnIndex(MediaStore.Video.Media._ID));

						Cursor thumbCursor = getContentResolver().query(
								MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
								thumbColumns, MediaStore.Video.Thumbnails.VIDEO_ID + " = ?",
								new String[] { String.valueOf(id) }, null);


						VideoInfo vi = new VideoInfo(cursor, thumbCursor,AlbumWiseVideos_3.this);
						videos.add(vi);
						// Each per-video thumbnail cursor is closed right after VideoInfo reads
						// it.
						thumbCursor.close();
					} while (cursor.moveToNext());

				}
				if (cursor != null)
					cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			populateList(result);
		}

		@Override
		protected void onPreExecute() {

			try {
				progressDialog = new ProgressDialog(AlbumWiseVideos_3.this);
				progressDialog.setMessage(getResources().getString(R.string.loading_videos));
				progressDialog.setCancelable(false);
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		protected String doInBackground(String... params) {
			return loadVideos(params);
		}

	}


	/**
	 * Empty; taps are taken by the row layout listener set in getView.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {

	}
}
