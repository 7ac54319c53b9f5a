/*
 * Drives the range bars of the cutter, the extractor and the mixer trimmer with synthetic touch
 * drags, then checks the selected bounds and the time texts built from them. Each test first sets
 * the static video list that the screen reads at position 0, then launches the screen with that
 * position. x maps a fraction of the bar to a touch coordinate inside the thumb margins, and drag
 * sends down, move and up events between two points.
 */
package com.video.appzestoreaudio.addmixer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.MatrixCursor;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class RangeSeekBarTest {
	File storage;

	@Before
	public void setUp() {
		TestMedia.setUp();
		storage = Environment.getExternalStorageDirectory();
	}

	@Test
	public void cutterGetsTheDraggedStartAndTheLeftThumbStopsAtTheRightOne() {
		File file = TestMedia.video(new File(storage, "Movies/cut.mp4"), 10, true);
		int duration = (int) TestMedia.durationMs(file);
		// Video_Cutter takes its clip from AlbumWiseVideos_2.videos at the intent's position 0, so
		// that list must be set before launch.
		AlbumWiseVideos_2.videos = new ArrayList<>(Collections.singletonList(info(file)));
		Video_Cutter screen = launch(Video_Cutter.class);
		RangeSeekBar<Integer> bar = screen.rangeSeekBar;

		drag(bar, x(bar, 0), x(bar, 0.5));
		int start = bar.getSelectedMinValue();
		// The dragged start must land within 2% of the duration of its target, which absorbs pixel
		// rounding; for a 10 s clip that is 5000 ± 200 ms.
		assertEquals(duration / 2.0, start, duration / 50.0);
		assertEquals(screen.formatTimeWithMillis(start), screen.startTimeString);
		// The right thumb is still at the end, so the cut length is duration minus start.
		assertEquals(screen.formatTimeWithMillis(duration - start), screen.cutDurationText);
		assertEquals(screen.formatDuration(start), screen.startTimeText.getText().toString());

		// Pulled past the right thumb and off the bar, the left thumb stops on the right one at max.
		drag(bar, x(bar, 0.5), bar.getWidth() + 100);
		assertEquals(duration, (int) bar.getSelectedMinValue());
		assertEquals(duration, (int) bar.getSelectedMaxValue());
		assertEquals("00:00:00.000", screen.cutDurationText);
	}

	@Test
	public void extractGetsTheDraggedEndAndTheRightThumbStopsAtMin() {
		File file = TestMedia.video(new File(storage, "Movies/extract.mp4"), 8, true);
		int duration = (int) TestMedia.durationMs(file);
		AlbumWiseVideos_3.videos = new ArrayList<>(Collections.singletonList(info(file)));
		ExtractAudio screen = launch(ExtractAudio.class);
		RangeSeekBar<Integer> bar = screen.rangeSeekBar;

		drag(bar, x(bar, 1), x(bar, 0.25));
		int end = bar.getSelectedMaxValue();
		// Dragging the right thumb from the end to a quarter sets the end near duration / 4, for
		// example 2000 ± 160 ms for an 8 s clip, while the start stays at zero.
		assertEquals(duration / 4.0, end, duration / 50.0);
		assertEquals("00:00:00.000", screen.startTimeText);
		assertEquals(screen.formatTimestamp(end), screen.durationText);

		// Dragged past the left edge, the right thumb goes down to min and stops on the left thumb
		// at zero.
		drag(bar, x(bar, 0.25), -100);
		assertEquals(0, (int) bar.getSelectedMinValue());
		assertEquals(0, (int) bar.getSelectedMaxValue());
		assertEquals("00:00:00.000", screen.durationText);
	}

	@Test
	public void audioMixer2TrimsAtMostTenSecondsOfAmp4() {
		// The 15-second clip is placed in the AudioVideoMixer folder; AudioMixer2's intent carries
		// only a position, yet the trimmer must show this file.
		File file = TestMedia.video(new File(storage, "AudioVideoMixer/a.mp4"), 15, false);
		assertEquals(15000, TestMedia.durationMs(file));
		AudioMixer2 screen = launch(AudioMixer2.class);
		K4LVideoTrimmer trimmer = (K4LVideoTrimmer) screen.findViewById(R.id.timeLine);

		assertEquals(file.getPath(), shadowOf(trimmer.videoView).getVideoURIString());
		assertEquals(View.VISIBLE, trimmer.infoText.getVisibility());
		// The info line gives the name, the total length, then the selected range, which starts as
		// the first 10 of the 15 seconds.
		assertEquals("a.mp4  00:00:15  00:00:00 - 00:00:10", trimmer.infoText.getText().toString());

		// Pulling the end to the last second drags the start along, so the part stays 10 seconds.
		RangeSeekBar<Integer> bar = trimmer.rangeSeekBar;
		// The right thumb starts at the 10 s point, 10/15 of the bar, and is dragged to the end.
		drag(bar, x(bar, 10 / 15.0), x(bar, 1));
		assertEquals(5000, (int) bar.getSelectedMinValue());
		assertEquals(15000, (int) bar.getSelectedMaxValue());
		assertEquals("a.mp4  00:00:15  00:00:05 - 00:00:15", trimmer.infoText.getText().toString());
	}

	/**
	 * Launches with position 0, then idles the main looper so that work posted during setup has
	 * run before the test reads the screen.
	 */
	private static <A extends Activity> A launch(Class<A> screen) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("position", 0);
		A activity = Robolectric.buildActivity(screen, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** A row of the video lists, as the album screens read it from the media store. */
	private static VideoInfo info(File file) {
		// Size and duration come from the generated file, so the row matches the real clip.
		MatrixCursor cursor = new MatrixCursor(new String[]{"title", "_data", "_size", "mime_type", "duration", "_id"});
		cursor.addRow(new Object[]{"clip", file.getPath(), file.length(), "video/mp4", TestMedia.durationMs(file), 1});
		// The cursor is moved onto its single row before the constructor reads it.
		cursor.moveToFirst();
		VideoInfo info = new VideoInfo(cursor, null, RuntimeEnvironment.getApplication());
		cursor.close();
		return info;
	}

	/** The x of a fraction of the bar; the thumbs' radius (12dp) is kept free at both ends. */
	private static float x(RangeSeekBar<?> bar, double fraction) {
		// For density 1 and a 324-pixel bar, the margin is 12, and fraction 0.5 gives 12 + 0.5 ×
		// 300 = 162.
		float margin = 12 * bar.getResources().getDisplayMetrics().density;
		return (float) (margin + fraction * (bar.getWidth() - 2 * margin));
	}

	private static void drag(View bar, float fromX, float toX) {
		// All three events are at half the bar's height and share one down time, 10 ms apart; the
		// single move at the midpoint makes the bar see a drag before the up.
		float y = bar.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, y, 0));
	}
}
