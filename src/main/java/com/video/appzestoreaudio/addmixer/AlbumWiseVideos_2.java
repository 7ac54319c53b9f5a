/*
 * Lists the videos from one media-store bucket, whose display name arrives as the "Bucket name"
 * extra, and opens Video_Cutter for the video the user taps. onCreate sets up the toolbar and a
 * banner ad, then starts VideoLoadTask. That task shows a blocking progress dialog, queries the
 * videos into the static videos list on a background thread, and then wraps that list in a
 * VideoAdapter on the UI thread. Each row shows a Glide-loaded preview, the title, size and
 * duration, and the file's last-modified date and time.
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

public class AlbumWiseVideos_2 extends AppCompatActivity implements AdapterView.OnItemClickListener {

	/**
	 * Static, so every instance of this activity shares it. loadVideos swaps in a fresh list, and
	 * the adapter reads whichever list exists when populateList runs.
	 */
	static ArrayList<VideoInfo> videos;
	VideoAdapter adapter;
	Toolbar toolbar;
	AlbumWiseVideos_2.ThumbnailTask thumbTask;
	String bucketName;
	/**
	 * Holds the most recently created instance, set in onCreate.
	 */
	public static Activity activity;
	ListView listView;
	int selectedPosition;
	/**
	 * Path of the last tapped row, kept static so it outlives the instance that set it.
	 */
	static String selectedVideoPath = null;

	/**
	 * Picks the unit from the base-1024 logarithm of the size, then divides by that power. For
	 * 1536 bytes, log10(1536)/log10(1024) is about 1.06, so pos is 1 and 1536/1024 prints as "1.5
	 * KB". Zero or negative sizes print as a bare "0".
	 */
	public static String formatFileSize(long aFileSize) {

		String sizeText = null;

		if (aFileSize <= 0) {
			sizeText = "0";
		} else {
			final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
			int pos = (int) (Math.log10(aFileSize) / Math.log10(1024));
			// Allows at most one decimal place and uses grouping separators.
			DecimalFormat formatter = new DecimalFormat("#,##0.#");
			sizeText = formatter.format(aFileSize / Math.pow(1024, pos)) + " "
					+ units[pos];
		}

		return sizeText;
	}

	/**
	 * Splits milliseconds into hours, minutes and seconds, so 3,725,000 ms gives "01:02:05". Hours
	 * are taken modulo 24, so 90,000,000 ms (25 h) shows as "01:00:00".
	 */
	public String formatDuration(long durationInMilli) {
		return String.format(
				"%02d:%02d:%02d",
				TimeUnit.MILLISECONDS.toHours(durationInMilli) % 24,
				TimeUnit.MILLISECONDS.toMinutes(durationInMilli) % 60,
				TimeUnit.MILLISECONDS.toSeconds(durationInMilli) % 60);
	}

	/**
	 * On a successful request-1000 result, passes its "path" extra on to this activity's own
	 * caller as RESULT_OK (-1), then finishes so the caller receives it.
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
		toolbar.setTitle(R.string.SelectVideo);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();

		if (actionBar != null) {

			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		AdView mAdView= (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().addTestDevice("DB9DDAB10ABD3526CD3BAFD41AC66272").build();

		mAdView.loadAd(adRequest);
		// Lets focusable views inside rows take focus. Row taps are handled by each row layout's
		// own click listener.
		listView.setItemsCanFocus(true);
		thumbTask = new AlbumWiseVideos_2.ThumbnailTask();

		// getExtras must not be null: the caller has to supply "Bucket name", the bucket display
		// name that loadVideos filters on.
		Bundle bundle = getIntent().getExtras();
		bucketName = bundle.getString("Bucket name");
		listView.setOnItemClickListener(this);
		videos = new ArrayList<VideoInfo>();
		VideoLoadTask videoLoadTask = new AlbumWiseVideos_2.VideoLoadTask();
		// Until this task finishes, no adapter is set and the list shows nothing.
		videoLoadTask.execute();

	}

	/**
	 * Fetches a MINI_KIND thumbnail for each loaded video and stores it on its VideoInfo. After
	 * each one, publishProgress makes onProgressUpdate refresh the list on the UI thread, so
	 * adapter must already exist, which is only true after VideoLoadTask finishes.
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
	 * Returns true without inflating anything, so no menu items are added.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Caches a row's child views so a recycled row skips the findViewById lookups.
	 */
	class VideoViewHolder {
		TextView titleView,timeView, dateView, sizeView, durationView;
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
			// Uses positions as ids, so ids change if the list changes.
			return position;
		}

		/**
		 * Inflates a row and stores its holder as the tag only when no recycled view is passed in,
		 * otherwise it reuses the tagged holder. Every field is then rebound, because a recycled
		 * row still shows its previous item.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			AlbumWiseVideos_2.VideoViewHolder holder = null;

			if (convertView == null) {

				holder = new AlbumWiseVideos_2.VideoViewHolder();
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.album_wise_video_single,
						null);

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
				holder.itemLayout = (RelativeLayout) convertView
						.findViewById(R.id.ll1);

				convertView.setTag(holder);
			} else {
				holder = (AlbumWiseVideos_2.VideoViewHolder) convertView.getTag();
			}

			VideoInfo item = (VideoInfo) getItem(position);


			// The listener is replaced on each bind so a recycled row opens its current item. It
			// records the path and position, then starts Video_Cutter with "videopath" and
			// "position" extras.
			holder.itemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					clickedLayout = (RelativeLayout) view;
					selectedVideoPath = items.get(position).getPath();
					selectedPosition = position;

					Intent intent=new Intent(AlbumWiseVideos_2.this,Video_Cutter.class);
					intent.putExtra("videopath",selectedVideoPath);
					intent.putExtra("position",position);
					startActivity(intent);
				}
			});



			if(item.getPath() != null) {

				// Shows any stored thumbnail at once; the Glide request below then replaces it.
				holder.thumbImage.setImageBitmap(item.getThumbnail());


				// load a 200x200 preview of the video file, with a placeholder while loading
				Uri uri = Uri.fromFile(new File(item.getPath()));
				Glide.with(AlbumWiseVideos_2.this).load(uri).override(200, 200).centerCrop().placeholder(getResources().getDrawable(R.drawable.ic_placeholder)).into(holder.thumbImage);
			}
			holder.titleView.setText(item.getTitle());

			holder.titleView.setText(item.getTitle());


			String path=item.getPath();

			File file = new File(path);
			// File.lastModified returns 0 when the file cannot be read, which shows as the epoch
			// date.
			long timeStamp = file.lastModified();

			Date date = new Date(timeStamp);
			String dateText= new SimpleDateFormat("MMMM dd, yyyy").format(date);
			// Uses a 12-hour clock with an AM/PM marker; the date above uses the full month name.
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
	 * onPreExecute shows a non-cancelable dialog, doInBackground runs loadVideos off the UI
	 * thread, and onPostExecute hands the result to populateList on the UI thread.
	 */
	public class VideoLoadTask extends AsyncTask<String, Integer, String> {
		private ProgressDialog progressDialog;

		/**
		 * feedInfo is not used, and loadVideos always returns null. Closes the dialog, then binds
		 * a new adapter over the static videos list.
		 */
		protected void populateList(String feedInfo) {

			try {
				progressDialog.cancel();
				adapter = new VideoAdapter(AlbumWiseVideos_2.this, videos);
				listView.setAdapter(adapter);
				listView.invalidateViews();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Queries external video rows whose bucket_display_name equals bucketName, newest
		 * DATE_TAKEN first. For each row, a second query fetches that video's thumbnail DATA by
		 * VIDEO_ID, and VideoInfo is built from both cursors while the main cursor sits on that
		 * row. On any exception the error is printed and the videos added so far are kept.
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
						MediaStore.Video.Media.DATA, MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.Media.DURATION,  MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DATA };

				final String orderBy = MediaStore.Video.Media.DATE_TAKEN + " DESC";

				cursor = getContentResolver().query(uri, columns, bucketNameFilter,
						new String[] { bucketName }, orderBy);

				// moveToFirst is false for an empty result, so the list stays empty.
				if (cursor != null && cursor.moveToFirst()) {

					do {
						int id = cursor.getInt(cursor
								.getColumnIndex(MediaStore.Video.Media._ID));

						Cursor thumbCursor = getContentResolver().query(
								MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
								thumbColumns, MediaStore.Video.Thumbnails.VIDEO_ID + " = ?",
								new String[] { String.valueOf(id) }, null);


						VideoInfo vi = new VideoInfo(cursor, thumbCursor,AlbumWiseVideos_2.this);
						videos.add(vi);
						// Closed once VideoInfo has read from it, so each video opens and closes
						// one cursor.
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
				progressDialog = new ProgressDialog(AlbumWiseVideos_2.this);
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
	 * Does nothing; row taps go to the listener each row layout gets in getView.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {

	}
}
