/*
 * Runs whole user flows across screens: picking a track and cutting part of it in AudioPlayer,
 * replacing a mixer playlist row with an edited track, rejecting an unreadable track, and pausing
 * the mixer preview at the range end. It also covers tearing down editing screens, listing the
 * output folder's videos and audio, and choosing an output folder from settings. Files are
 * generated under external storage; work is its AudioVideoMixer folder, where the cut lands and
 * which the list screens read. Screens are chained by building the next one from the intent the
 * previous one started. Results go back through receiveResult or direct onActivityResult calls.
 */
package com.video.appzestoreaudio.addmixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	File storage;
	/**
	 * Folder that the cut result lands in and that MyVideoList and MyAudioList read; file creates
	 * its entries here.
	 */
	File work;

	@Before
	public void setUp() {
		TestMedia.setUp();
		storage = Environment.getExternalStorageDirectory();
		work = new File(storage, "AudioVideoMixer");
	}

	@Test
	public void playerPlaysTrackFromListAndCutsChosenPart() throws Exception {
		TestMedia.insertAudio(TestMedia.audio(new File(storage, "Music/song.mp3"), 6, 440), "song", "A", "B", 2020);
		AudioListActivity_2 list = Robolectric.buildActivity(AudioListActivity_2.class).setup().get();
		TestMedia.waitFor(() -> list.listView.getAdapter() != null, 20);
		// Tapping row 0 starts AudioPlayer; that started intent is reused below to build the
		// player, so the player opens the tapped track.
		list.listView.performItemClick(null, 0, 0);
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(AudioPlayer.class.getName(), open.getComponent().getClassName());

		AudioPlayer player = Robolectric.buildActivity(AudioPlayer.class, open).setup().get();
		assertEquals("song.mp3", ((TextView) player.findViewById(R.id.nameaudio)).getText().toString());
		// The play button toggles: the first click starts playback and the second pauses it.
		player.findViewById(R.id.buttonplay).performClick();
		assertTrue(player.player.isPlaying());
		player.findViewById(R.id.buttonplay).performClick();
		assertFalse(player.player.isPlaying());

		// A 1000 to 4000 ms range on the 6-second track; the menu action cuts it and finishes with
		// the result.
		player.rangeSeekBar.setSelectedMinValue(1000);
		player.rangeSeekBar.setSelectedMaxValue(4000);
		shadowOf(player).clickMenuItem(R.id.action);
		// The cut runs off the main thread, so the test waits (limit 30) for the player to finish.
		TestMedia.waitFor(player::isFinishing, 30);
		ShadowActivity shadow = shadowOf(player);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		File cut = new File(shadow.getResultIntent().getStringExtra("pathofeditedaudio"));
		assertEquals(work, cut.getParentFile());
		assertTrue(cut.getName().endsWith(".mp3"));
		// 4000 − 1000 = 3000 ms, checked with a 150 ms tolerance.
		assertEquals(3000, TestMedia.durationMs(cut), 150);
	}

	@Test
	public void editedTrackReplacesItsRowInMixerPlaylist() throws Exception {
		String first = TestMedia.audio(new File(storage, "Music/a.mp3"), 2, 440).getPath();
		String second = TestMedia.audio(new File(storage, "Music/b.mp3"), 2, 660).getPath();
		String edited = TestMedia.audio(new File(work, "b123.mp3"), 1, 660).getPath();
		VideoViewActivity mixer = Robolectric.buildActivity(VideoViewActivity.class).setup().get();
		// Request codes 20 and 30 both carry a picked track under "path"; each adds a row, so
		// first is row 0 and second is row 1.
		mixer.onActivityResult(20, Activity.RESULT_OK, new Intent().putExtra("path", first));
		mixer.onActivityResult(30, Activity.RESULT_OK, new Intent().putExtra("path", second));

		// edit_music on row 1 sends that row's path to AudioPlayer under request code 19.
		mixer.audioAdapter.getView(1, null, mixer.audioListView).findViewById(R.id.edit_music).performClick();
		ShadowActivity.IntentForResult request = shadowOf(mixer).getNextStartedActivityForResult();
		assertEquals(19, request.requestCode);
		assertEquals(AudioPlayer.class.getName(), request.intent.getComponent().getClassName());
		assertEquals(second, request.intent.getStringExtra("audio_path_from_videoview"));

		// The edited track comes back under "pathofeditedaudio" and replaces the row it was opened
		// from, while first stays in place.
		shadowOf(mixer).receiveResult(request.intent, Activity.RESULT_OK,
				new Intent().putExtra("pathofeditedaudio", edited));
		assertEquals(Arrays.asList(first, edited), mixer.audioPaths);
	}

	@Test
	public void pickingTrackPlayerCannotOpenClosesMixerWithToast() throws Exception {
		File broken = new File(storage, "Music/broken.mp3");
		broken.getParentFile().mkdirs();
		// Text bytes under an .mp3 name make a file the player cannot open.
		Files.write(broken.toPath(), "not audio".getBytes());
		VideoViewActivity mixer = Robolectric.buildActivity(VideoViewActivity.class).setup().get();
		mixer.onActivityResult(20, Activity.RESULT_OK, new Intent().putExtra("path", broken.getPath()));
		// The mixer finishes within onActivityResult itself and shows the toast.
		assertTrue(mixer.isFinishing());
		assertEquals("Corrupted File", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void mixerPreviewPausesAtTheRangeEnd() throws Exception {
		// The static videoList gives the mixer its clip; row and start are helpers from
		// FfmpegJobsTest.
		AlbumWiseVideos.videoList = FfmpegJobsTest.row(TestMedia.video(new File(storage, "Movies/clip.mp4"), 4, true));
		VideoViewActivity mixer = FfmpegJobsTest.start(VideoViewActivity.class);
		// The prepared callback is fired by hand with a fresh MediaPlayer.
		shadowOf(mixer.videoView).getOnPreparedListener().onPrepared(new MediaPlayer());
		// A 0 to 2000 ms range is set through the same callback the bar uses.
		mixer.onRangeChanged(mixer.rangeSeekBar, 0, 2000);
		mixer.playButton.performClick();
		assertTrue(mixer.videoView.isPlaying());
		// Seeking to 2100 puts playback past the 2000 ms end; after 200 ms of main-looper time the
		// preview must have paused itself.
		mixer.videoView.seekTo(2100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertFalse(mixer.videoView.isPlaying());
	}

	@Test
	public void leavingAnEditingScreenStopsItsTimeLabelAndReleasesItsTrack() throws Exception {
		File clip = TestMedia.video(new File(storage, "Movies/clip.mp4"), 4, true);
		// The mixer, cutter and extractor each read their clip from a different static list, so
		// all three lists are pointed at the same one-row list.
		AlbumWiseVideos.videoList = FfmpegJobsTest.row(clip);
		AlbumWiseVideos_2.videos = AlbumWiseVideos.videoList;
		AlbumWiseVideos_3.videos = AlbumWiseVideos.videoList;
		String track = TestMedia.audio(new File(storage, "Music/a.mp3"), 2, 440).getPath();
		ActivityController<VideoViewActivity> mixer = FfmpegJobsTest.controller(VideoViewActivity.class);
		shadowOf(mixer.get().videoView).getOnPreparedListener().onPrepared(new MediaPlayer());
		ActivityController<Video_Cutter> cutter = FfmpegJobsTest.controller(Video_Cutter.class);
		ActivityController<ExtractAudio> extractor = FfmpegJobsTest.controller(ExtractAudio.class);
		// Request code 20 with a "path" gives the extractor a track, which creates the audioPlayer
		// checked at the end.
		extractor.get().onActivityResult(20, Activity.RESULT_OK, new Intent().putExtra("path", track));
		MediaPlayer player = extractor.get().audioPlayer;
		// One time label per screen, captured before teardown.
		TextView[] labels = {mixer.get().currentTimeText, cutter.get().minDurationText, extractor.get().startTimeView};
		for (ActivityController<?> screen : Arrays.asList(mixer, cutter, extractor)) {
			screen.pause().stop().destroy();
		}
		// The labels are overwritten after teardown; if any screen still had time updates posted,
		// idling for 1 s would replace "left".
		for (TextView label : labels) {
			label.setText("left");
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		for (TextView label : labels) {
			assertEquals("left", label.getText().toString());
		}
		// END is the state a MediaPlayer reaches once it has been released.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	@Test
	public void myVideoListShowsFolderVideosNewestFirstAndTapViewsOne() throws Exception {
		// Modified times of 1,000,000 and 2,000,000 ms order the rows, so newer.mp4 comes first;
		// sound.aac is left out of the video list.
		File older = file("older.mp4", 1000_000);
		File newer = file("newer.mp4", 2000_000);
		file("sound.aac", 3000_000);
		MyVideoList activity = Robolectric.buildActivity(MyVideoList.class).setup().get();
		ListView list = activity.listView;
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("newer.mp4", list.getAdapter().getItem(0));
		assertEquals("older.mp4", list.getAdapter().getItem(1));

		list.performItemClick(null, 1, 1);
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(older), view.getData());
		assertEquals("video/*", view.getType());
	}

	@Test
	public void myAudioListShowsFolderAudio() throws Exception {
		// Only the .aac and .mp3 files are listed, not the .mp4; cut.mp3 has the later time and is
		// row 0.
		file("extracted.aac", 1000_000);
		file("cut.mp3", 2000_000);
		file("video.mp4", 3000_000);
		ListView list = Robolectric.buildActivity(MyAudioList.class).setup().get().listView;
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("cut.mp3", list.getAdapter().getItem(0));
		assertEquals("extracted.aac", list.getAdapter().getItem(1));
	}

	@Test
	public void folderChooserStoresChosenFolderForSettingsAndBackingOutKeepsIt() throws Exception {
		// Two subfolders of work, which the chooser lists as Other, then Out.
		new File(work, "Out").mkdirs();
		new File(work, "Other").mkdirs();
		Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
		Preference folder = fragment.findPreference("choosefolder");
		// The preference listener starts Chane_path for a result; that request intent is used to
		// build the chooser.
		folder.getOnPreferenceClickListener().onPreferenceClick(folder);
		ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();

		Chane_path chooser = Robolectric.buildActivity(Chane_path.class, request.intent).setup().get();
		assertEquals(work.getPath(), chooser.pathText.getText().toString());
		assertEquals(2, chooser.listView.getAdapter().getCount());
		assertEquals("Other", chooser.listView.getAdapter().getItem(0));
		// Row 1 is Out; tapping a folder opens it and shows its path.
		chooser.listView.performItemClick(null, 1, 1);
		assertEquals(new File(work, "Out").getPath(), chooser.pathText.getText().toString());
		// Two taps on up go from work/Out back to the storage root.
		chooser.findViewById(R.id.up).performClick();
		chooser.findViewById(R.id.up).performClick();
		assertEquals(storage.getPath(), chooser.pathText.getText().toString());
		// From the root, row 0 leads into work and row 1 there into Out, so the chooser ends at
		// work/Out.
		chooser.listView.performItemClick(null, 0, 0);
		chooser.listView.performItemClick(null, 1, 1);
		// Choose finishes with RESULT_OK and, as the check after it shows, has already written the
		// path to the "location" preferences under "changed_loc".
		chooser.findViewById(R.id.choose).performClick();
		String chosen = new File(work, "Out").getPath();
		assertTrue(chooser.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
		assertEquals(chosen, settings.getSharedPreferences("location", 0).getString("changed_loc", null));
		// The result is passed with no data, so the summary shown must come from the stored path.
		shadowOf(settings).receiveResult(request.intent, Activity.RESULT_OK, null);
		assertEquals(chosen, folder.getSummary().toString());

		// Built without an intent, the chooser opens at the stored path.
		Chane_path again = Robolectric.buildActivity(Chane_path.class).setup().get();
		assertEquals(chosen, again.pathText.getText().toString());
		again.findViewById(R.id.up).performClick();
		// Going up and then backing out cancels, and the stored path stays as chosen.
		again.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
		assertEquals(chosen, settings.getSharedPreferences("location", 0).getString("changed_loc", null));
	}

	/**
	 * Creates an empty file in work, making the folder if needed, with the given modified time in
	 * milliseconds.
	 */
	private File file(String name, long modified) throws Exception {
		File f = new File(work, name);
		work.mkdirs();
		f.createNewFile();
		f.setLastModified(modified);
		return f;
	}
}
