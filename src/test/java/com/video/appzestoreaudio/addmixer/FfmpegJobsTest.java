package com.video.appzestoreaudio.addmixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.Supplier;

/**
 * Each ffmpeg job from its screen's action item through the real ffmpeg, on short media made with
 * ffmpeg; the outputs' streams and lengths are read with ffprobe. The media scanner never calls
 * back under Robolectric, so a test waits for the run to end, not for the next screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FfmpegJobsTest {
	File dir;

	@Before
	public void setUp() {
		TestMedia.setUp();
		dir = new File(Environment.getExternalStorageDirectory(), "Movies");
	}

	@Test
	public void cutKeepsTheChosenRange() throws Exception {
		AlbumWiseVideos_2.videos = row(TestMedia.video(new File(dir, "cut.mp4"), 4, true));
		Video_Cutter a = start(Video_Cutter.class);
		// Values are milliseconds: 1250 to 3500 is a 2250 ms cut, as asserted below.
		a.onRangeChanged(a.rangeSeekBar, 1250, 3500);
		shadowOf(a).clickMenuItem(R.id.action);
		awaitJob(() -> a.cutter, a.outputPath);
		assertMedia(a.outputPath, "video,audio", 2250);
		// the thread that ran the cut ends with it
		TestMedia.waitFor(() -> Thread.getAllStackTraces().values().stream().noneMatch(stack -> Arrays.stream(stack)
				.anyMatch(frame -> frame.getClassName().startsWith(Video_Cutter.class.getName()))), 10);
	}

	@Test
	public void extractedAudioIsTheRangesSoundOnly() throws Exception {
		AlbumWiseVideos_3.videos = row(TestMedia.video(new File(dir, "talk.mp4"), 4, true));
		ExtractAudio a = start(ExtractAudio.class);
		a.onRangeChanged(a.rangeSeekBar, 500, 3000);
		shadowOf(a).clickMenuItem(R.id.action);
		awaitJob(() -> a.ffmpegExtractor, a.outputAacPath);
		assertMedia(a.outputAacPath, "audio", 2500);
	}

	@Test
	public void shortTrackTrimsTheVideoOrMutesTheRest() throws Exception {
		VideoViewActivity a = mixScreen(audio("tone.mp3", 2, 880));
		mix(a, 0); // trim video till audio, whole video
		// The 2 s tone ends the output, so the 4 s video gives 2000 ms.
		assertMedia(a.outputPath, "video,audio", 2000);
		a.onRangeChanged(a.rangeSeekBar, 1000, 4000);
		mix(a, 1); // mute remaining, over the range
		// Mute remaining keeps the 1000 to 4000 range whole, 3000 ms, with silence after the tone.
		assertMedia(a.outputPath, "video,audio", 3000);
	}

	@Test
	public void trackMixedWithTheVideosSound() throws Exception {
		VideoViewActivity a = mixScreen(audio("tone.mp3", 2, 880));
		a.volumeToggle.setChecked(true);
		mix(a, -1);
		// Mixing keeps the video's length; the 2 s tone does not shorten it.
		assertMedia(a.outputPath, "video,audio", 4000);
		String sound = TestMedia.run("ffprobe", "-v", "error", "-select_streams", "a",
				"-show_entries", "stream=duration", "-of", "csv=p=0", a.outputPath);
		assertEquals(4000, Double.parseDouble(sound.trim()) * 1000, 50); // the sound lasts as long as the picture
	}

	@Test
	public void playlistReplacesOrIsMixedWithTheSound() throws Exception {
		VideoViewActivity a = mixScreen(audio("a.mp3", 1, 880), audio("b.mp3", 1, 660));
		a.onRangeChanged(a.rangeSeekBar, 500, 4000);
		mix(a, 0); // the playlist replaces the sound and the range is trimmed to it
		// Two 1 s tracks joined give 2000 ms, shorter than the 3500 ms range.
		assertMedia(a.outputPath, "video,audio", 2000);
		a.volumeToggle.setChecked(true);
		mix(a, -1); // joined first, then mixed with the video's sound over the range
		// Mixed in, the joined tracks no longer shorten the 500 to 4000 range.
		assertMedia(a.outputPath, "video,audio", 3500);
	}

	@Test
	public void mutedRangeHasNoSound() throws Exception {
		VideoViewActivity a = mixScreen();
		a.muteButton.performClick();
		a.onRangeChanged(a.rangeSeekBar, 1000, 3000);
		mix(a, -1);
		// Only a video stream is left in the output.
		assertMedia(a.outputPath, "video", 2000);
	}

	@Test
	public void cancelKillsTheRunAndRemovesTheOutput() throws Exception {
		File clip = TestMedia.video(new File(dir, "clip.mp4"), 5, true);
		File longClip = new File(dir, "long.mp4");
		// -stream_loop 59 plays the 5 s clip 60 times, about 300 s, so the cut is still running
		// when cancel is pressed; copying keeps making it quick.
		TestMedia.run("ffmpeg", "-y", "-v", "error", "-stream_loop", "59", "-i", clip.getPath(), "-c", "copy", longClip.getPath());
		AlbumWiseVideos_2.videos = row(TestMedia.register(longClip));
		Video_Cutter a = start(Video_Cutter.class);
		shadowOf(a).clickMenuItem(R.id.action);
		// Waits for both the output file and the process, so cancel hits a run that has already
		// started writing.
		TestMedia.waitFor(() -> new File(a.outputPath).exists() && a.cutter.ffmpegProcess != null, 30);
		Process process = a.cutter.ffmpegProcess;
		assertTrue(process.isAlive());
		a.progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestMedia.waitFor(() -> !process.isAlive(), 10);
		assertFalse(new File(a.outputPath).exists());
		assertFalse(a.progressDialog.isShowing());
	}

	@Test
	public void failedRunClosesTheDialog() throws Exception {
		File gone = TestMedia.video(new File(dir, "gone.mp4"), 1, true);
		AlbumWiseVideos_3.videos = row(gone);
		// The row still names the deleted file, so ffmpeg starts and then fails on the missing
		// input.
		assertTrue(gone.delete());
		ExtractAudio a = start(ExtractAudio.class);
		shadowOf(a).clickMenuItem(R.id.action);
		// The dialog is already up when the action returns, before the run has failed.
		assertTrue(a.progressDialog.isShowing());
		TestMedia.waitFor(() -> !a.progressDialog.isShowing(), 30);
		// The toast is shown only by onFinished(false).
		assertEquals("Please try again", ShadowToast.getTextOfLatestToast());
	}

	/** The video as a media store row, the way the list screens hand it to the editing screens. */
	static ArrayList<VideoInfo> row(File video) {
		ArrayList<VideoInfo> list = new ArrayList<>();
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
				.query(TestMedia.insertVideo(video, "Movies", 1000), null, null, null, null)) {
			c.moveToFirst();
			list.add(new VideoInfo(c, null, RuntimeEnvironment.getApplication()));
		}
		return list;
	}

	static <T extends Activity> T start(Class<T> screen) {
		return controller(screen).get();
	}

	static <T extends Activity> ActivityController<T> controller(Class<T> screen) {
		// Position 0 picks the single row the test put in the list.
		return Robolectric.buildActivity(screen, new Intent().putExtra("position", 0)).setup();
	}

	String audio(String name, int seconds, int frequency) {
		return TestMedia.audio(new File(dir, name), seconds, frequency).getPath();
	}

	/** The mixer on a 4 s video whose player is prepared, with the tracks picked in order. */
	VideoViewActivity mixScreen(String... tracks) {
		AlbumWiseVideos.videoList = row(TestMedia.video(new File(dir, "clip.mp4"), 4, true));
		VideoViewActivity a = start(VideoViewActivity.class);
		// The screen waits for its player to be prepared before mixing, so onPrepared is called
		// here.
		shadowOf(a.videoView).getOnPreparedListener().onPrepared(new MediaPlayer());
		for (int i = 0; i < tracks.length; i++) {
			// The first pick uses request code 20 and each later one 30; the order of the calls is
			// the playlist's order.
			a.onActivityResult(i == 0 ? 20 : 30, Activity.RESULT_OK, new Intent().putExtra("path", tracks[i]));
		}
		return a;
	}

	/** Presses the action item, picks the short-audio choice when one is given, and waits. */
	static void mix(VideoViewActivity a, int choice) throws InterruptedException {
		// Removes the previous mix's output so awaitJob waits for this run's file.
		new File(a.outputPath).delete();
		shadowOf(a).clickMenuItem(R.id.action);
		if (choice >= 0) {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			shadowOf(dialog).clickOnItem(choice);
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		awaitJob(() -> a.mixer, a.outputPath);
	}

	/** Waits until the output is there and the ffmpeg run that writes it has ended. */
	static void awaitJob(Supplier<VideoAudioMixer> mixer, String output) throws InterruptedException {
		// The file appears as soon as ffmpeg starts writing, so the job is done only once the
		// process exists and has ended.
		TestMedia.waitFor(() -> new File(output).exists() && mixer.get().ffmpegProcess != null
				&& !mixer.get().ffmpegProcess.isAlive(), 60);
	}

	static void assertMedia(String path, String streams, long ms) {
		assertEquals(streams, TestMedia.streams(new File(path)));
		// Lengths may be off by up to 150 ms.
		assertEquals(ms, TestMedia.durationMs(new File(path)), 150);
	}
}
