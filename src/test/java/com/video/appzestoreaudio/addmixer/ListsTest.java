/*
 * Checks the media-browsing screens against rows that TestMedia puts into the media store. These
 * cover folder lists that group videos by folder with counts, video lists for one folder, and the
 * two audio pickers with their sort menus. Each test builds a screen, waits for its background
 * load to set an adapter, reads row views through text, and checks the intent that a tap starts.
 * The static fields AlbumWiseVideos_2.activity and AudioListActivity_2.audioList are read after
 * taps. holdLoads stalls the serial AsyncTask executor so that taps and sorts can be checked while
 * reloads are still queued.
 */
package com.video.appzestoreaudio.addmixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {
	/**
	 * External storage root, read in setUp; every test path is built under it so it matches the
	 * paths the screens put into intents.
	 */
	File storage;

	@Before
	public void setUp() {
		TestMedia.setUp();
		storage = Environment.getExternalStorageDirectory();
	}

	/**
	 * Camera gets two videos and Movies one, so folder lists show two rows with counts 2 and 1.
	 * The second argument is the clip length in seconds (new.mp4 shows 00:00:02). The last
	 * argument orders Camera's rows, so new.mp4 (3000) comes before old.mp4 (1000).
	 */
	private void cameraAndMovies() {
		TestMedia.insertVideo(TestMedia.video(new File(storage, "Camera/old.mp4"), 1, true), "Camera", 1000);
		TestMedia.insertVideo(TestMedia.video(new File(storage, "Camera/new.mp4"), 2, true), "Camera", 3000);
		TestMedia.insertVideo(TestMedia.video(new File(storage, "Movies/c.mp4"), 1, true), "Movies", 2000);
	}

	@Test
	public void folderListsShowEachFolderOnceWithItsCountAndOpenItsVideos() throws Exception {
		cameraAndMovies();
		AudioAlbumList albums = Robolectric.buildActivity(AudioAlbumList.class).setup().get();
		ListView list = (ListView) albums.findViewById(R.id.listViewAlbum);
		// The adapter is set only once the load finishes off the main thread, so the check waits
		// for it (limit 20) before counting rows.
		TestMedia.waitFor(() -> list.getAdapter() != null, 20);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Camera", text(list, 0, R.id.list_gallery_album_tv_albumname));
		// Counts are rendered as "(n) " with a trailing space, so the exact string, space
		// included, is asserted.
		assertEquals("(2) ", text(list, 0, R.id.list_gallery_album_tv_count));
		assertEquals("Movies", text(list, 1, R.id.list_gallery_album_tv_albumname));
		assertEquals("(1) ", text(list, 1, R.id.list_gallery_album_tv_count));

		// First start without the permission: the list loads once the user grants it.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		AudioAlbumList asking = Robolectric.buildActivity(AudioAlbumList.class).setup().get();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		// Request code 100 with a granted result is fed straight into the callback; the screen
		// must start its load from this callback.
		asking.onRequestPermissionsResult(100, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
		ListView granted = (ListView) asking.findViewById(R.id.listViewAlbum);
		TestMedia.waitFor(() -> granted.getAdapter() != null, 20);
		assertEquals(2, granted.getAdapter().getCount());

		// The count query's cursor is closed once a folder is counted.
		Video_Folder counted = Robolectric.buildActivity(Video_Folder.class).setup().get();
		TestMedia.waitFor(() -> ((ListView) counted.findViewById(R.id.listViewAlbum)).getAdapter() != null, 20);
		// The cursor field is private, so reflection reads it after the load has set the adapter.
		Field countCursor = Video_Folder.class.getDeclaredField("cursor");
		countCursor.setAccessible(true);
		assertTrue(((Cursor) countCursor.get(counted)).isClosed());

		Video_Folder_2 folders = Robolectric.buildActivity(Video_Folder_2.class).setup().get();
		ListView folderList = (ListView) folders.findViewById(R.id.listViewAlbum);
		TestMedia.waitFor(() -> folderList.getAdapter() != null, 20);
		// Movies is row 1 here, as in AudioAlbumList, so the tap below opens the Movies folder.
		assertEquals("(1) ", text(folderList, 1, R.id.list_gallery_album_tv_count));
		// The started intent must name AlbumWiseVideos_2 and carry the tapped folder's name under
		// "Bucket name".
		folderList.performItemClick(null, 1, 1);
		Intent next = shadowOf(folders).getNextStartedActivity();
		assertEquals(AlbumWiseVideos_2.class.getName(), next.getComponent().getClassName());
		assertEquals("Movies", next.getStringExtra("Bucket name"));
	}

	@Test
	public void folderListsFinishEmptyWhenTheMediaStoreGivesNoCursor() throws Exception {
		// A null provider for the "media" authority leaves the media store queries with no cursor,
		// which is the case each of the four screens must survive.
		ShadowContentResolver.registerProviderInternal("media", null);
		for (Class<? extends Activity> screen : List.of(AudioAlbumList.class, Video_Folder.class, Video_Folder_2.class, Video_Folder_3.class)) {
			Robolectric.buildActivity(screen).setup();
			// The latest dialog, taken right after setup, is the loading dialog of the screen just
			// built; it must be dismissed within 5 even though no rows were read.
			Dialog loading = ShadowDialog.getLatestDialog();
			TestMedia.waitFor(() -> !loading.isShowing(), 5);
		}
	}

	@Test
	public void videoListsShowTheFolderNewestFirstAndOpenTheTappedVideo() throws Exception {
		cameraAndMovies();
		// All three video lists get the Camera folder from videoList; rows come newest first, so
		// new.mp4 is row 0 and old.mp4 is row 1.
		ListView list = videoList(AlbumWiseVideos_2.class);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("new", text(list, 0, R.id.title));
		assertEquals("00:00:02", text(list, 0, R.id.durations));
		// The size text is compared with formatFileSize of the real file length, since the
		// generated clip's byte count is not fixed by the test.
		assertEquals(AlbumWiseVideos_2.formatFileSize(new File(storage, "Camera/new.mp4").length()), text(list, 0, R.id.size));
		assertEquals("old", text(list, 1, R.id.title));
		// The click listener sits on the row's ll1 layout, so the row view is built and ll1 is
		// clicked directly rather than the list item.
		list.getAdapter().getView(1, null, list).findViewById(R.id.ll1).performClick();
		assertOpened(AlbumWiseVideos_2.activity, Video_Cutter.class, "Camera/old.mp4", 1);

		// A null parent is passed here; the row must still build, and its tap opens ExtractAudio
		// with row 0's path.
		videoList(AlbumWiseVideos_3.class).getAdapter().getView(0, null, null).findViewById(R.id.ll1).performClick();
		assertOpened(AlbumWiseVideos_3.activity, ExtractAudio.class, "Camera/new.mp4", 0);

		ListView mixerList = videoList(AlbumWiseVideos.class);
		assertEquals("old", text(mixerList, 1, R.id.title));
		// The mixer list takes taps through the list's item click rather than through ll1.
		mixerList.performItemClick(null, 1, 1);
		assertOpened(AlbumWiseVideos.activity, VideoViewActivity.class, "Camera/old.mp4", 1);
	}

	/**
	 * Opens a video list screen for the Camera folder through the "Bucket name" extra and returns
	 * its list once the adapter is set.
	 */
	private ListView videoList(Class<? extends Activity> screen) throws Exception {
		Intent intent = new Intent().putExtra("Bucket name", "Camera");
		Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.album_wise_images_gridview);
		TestMedia.waitFor(() -> list.getAdapter() != null, 20);
		return list;
	}

	private void assertOpened(Activity list, Class<?> screen, String video, int position) {
		// Each list passes the tapped video's full path as "videopath" and its row as "position";
		// the -1 default makes a missing position fail the check.
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		assertEquals(new File(storage, video).getPath(), next.getStringExtra("videopath"));
		assertEquals(position, next.getIntExtra("position", -1));
	}

	@Test
	public void audioListsSortPickAndOpenThePlayer() throws Exception {
		// Rows are inserted in reverse so that the default order is visible: a.mp3 (1 second long)
		// comes first although it was added second.
		TestMedia.insertAudio(TestMedia.audio(new File(storage, "Music/b.mp3"), 3, 440), "Beta", "Z album", "Ann", 2001);
		TestMedia.insertAudio(TestMedia.audio(new File(storage, "Music/a.mp3"), 1, 660), "Alpha", "A album", "Bob", 1999);
		AudioListActivity activity = Robolectric.buildActivity(AudioListActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.listView);
		TestMedia.waitFor(() -> list.getAdapter() != null, 20);
		assertEquals("a.mp3", text(list, 0, R.id.textView1));
		assertEquals("00:00:01", text(list, 0, R.id.textView2));

		shadowOf(activity).clickMenuItem(R.id.menu_sort_by_duration);
		// Sorting by duration puts the 3-second b.mp3 ahead of the 1-second a.mp3.
		TestMedia.waitFor(() -> text(list, 0, R.id.textView1).equals("b.mp3"), 20);
		// Two sorts and a tap while the reloads wait: the tap gets the row shown and the reloads
		// repeat no rows.
		CountDownLatch reloads = holdLoads();
		shadowOf(activity).clickMenuItem(R.id.menu_sort_by_za);
		shadowOf(activity).clickMenuItem(R.id.menu_sort_by_album);
		// Under the duration order still on screen, row 1 is a.mp3, and the result must be that
		// row and not one from the queued album sort.
		list.performItemClick(null, 1, 1);
		ShadowActivity shadow = shadowOf(activity);
		assertEquals(new File(storage, "Music/a.mp3").getPath(), shadow.getResultIntent().getStringExtra("path"));
		reloads.countDown();
		// Once released, the last queued sort (album) takes effect: "A album" puts a.mp3 first
		// again. The count of 2 shows that the two reloads added no rows.
		TestMedia.waitFor(() -> text(list, 0, R.id.textView1).equals("a.mp3"), 20);
		assertEquals(2, list.getAdapter().getCount());

		// Now row 1 is b.mp3 under the album order, and it is returned with RESULT_OK.
		list.performItemClick(null, 1, 1);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		assertEquals(new File(storage, "Music/b.mp3").getPath(), shadow.getResultIntent().getStringExtra("path"));

		AudioListActivity_2 player = Robolectric.buildActivity(AudioListActivity_2.class).setup().get();
		ListView playerList = (ListView) player.findViewById(R.id.listView);
		TestMedia.waitFor(() -> playerList.getAdapter() != null, 20);
		CountDownLatch playerReloads = holdLoads();
		shadowOf(player).clickMenuItem(R.id.menu_sort_by_album);
		shadowOf(player).clickMenuItem(R.id.menu_sort_by_duration);
		// The tap comes while both sorts wait, so position 1 and audioList still describe the
		// default order on screen, where b.mp3 is row 1.
		playerList.performItemClick(null, 1, 1);
		Intent next = shadowOf(player).getNextStartedActivity();
		assertEquals(AudioPlayer.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("position", -1));
		// audioList is static and is read directly; its row 1 must be the row that was shown at
		// row 1.
		assertEquals("b.mp3", AudioListActivity_2.audioList.get(1).getTitle());
		playerReloads.countDown();
		// After release, the last sort (duration) leaves b.mp3 first.
		TestMedia.waitFor(() -> text(playerList, 0, R.id.textView1).equals("b.mp3"), 20);
		assertEquals(2, playerList.getAdapter().getCount());
	}

	@Test
	public void audioListShowsSizesOverTwoGigabytes() throws Exception {
		ContentValues row = new ContentValues();
		row.put("_display_name", "long.mp3");
		// 3,000,000,000 bytes is above Integer.MAX_VALUE (2,147,483,647); only the name and size
		// columns are set.
		row.put("_size", 3000000000L);
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
		ListView list = (ListView) Robolectric.buildActivity(AudioListActivity.class).setup().get().findViewById(R.id.listView);
		TestMedia.waitFor(() -> list.getAdapter() != null, 20);
		// 3,000,000,000 / 1024³ is about 2.79, shown with one decimal as 2.8 GB.
		assertEquals("2.8 GB", text(list, 0, R.id.size1));
	}

	/** Holds back the background loads started after it, as a slow media store would. */
	private static CountDownLatch holdLoads() {
		// SERIAL_EXECUTOR runs its tasks one at a time, so any task queued after this one on that
		// executor waits until countDown. The 30-second limit keeps a missed countDown from
		// hanging the run.
		CountDownLatch latch = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				latch.await(30, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				// Runnable cannot throw checked exceptions, so an interrupt is rethrown unchecked.
				throw new IllegalStateException(e);
			}
		});
		return latch;
	}

	@Test
	public void sizesAndDurationsAreFormattedAtTheirEdges() {
		// Zero prints as a bare 0 with no unit, 1023 stays in bytes with a grouping comma, and
		// 1024 is the first value shown in KB.
		assertEquals("0", AlbumWiseVideos_2.formatFileSize(0));
		assertEquals("1,023 B", AlbumWiseVideos_2.formatFileSize(1023));
		assertEquals("1 KB", AlbumWiseVideos_2.formatFileSize(1024));
		// 1572864 is 1.5 × 1024 × 1024.
		assertEquals("1.5 MB", AudioListActivity.formatFileSize(1572864));
		AudioListActivity audio = new AudioListActivity();
		// Durations are in milliseconds and truncate: 59999 gives 59 seconds, and 3723000 is 1 h 2
		// min 3 s.
		assertEquals("00:00:00", audio.formatDuration(0));
		assertEquals("00:00:59", audio.formatDuration(59999));
		assertEquals("01:02:03", audio.formatDuration(3723000));
		// 25 hours prints as 01:00:00, so the hour field wraps past 24 instead of growing.
		assertEquals("01:00:00", audio.formatDuration(25 * 3600000L));
	}

	/**
	 * Builds a fresh row view for the position (no recycled view) and returns the text of the
	 * TextView with the given id.
	 */
	static String text(ListView list, int row, int id) {
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}
}
