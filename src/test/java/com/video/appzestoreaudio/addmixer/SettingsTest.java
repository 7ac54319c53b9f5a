/*
 * Exercises the settings screen's preference actions (the rating dialog, feedback, share and more)
 * by calling each preference's click listener directly. It then checks the stored answers, the
 * started intents and the toasts. It also checks three helpers on their own: TextSelectHandle
 * sizes, VisualizerView drawing a waveform, and DelayedPoster running posts at their delays on the
 * main looper.
 */
package com.video.appzestoreaudio.addmixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.preference.Preference;
import android.widget.RatingBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	SettingsActivity activity;
	SettingsFragment fragment;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		fragment = (SettingsFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
	}

	/**
	 * Finds the preference by key and calls its click listener directly.
	 */
	private void click(String key) {
		Preference preference = fragment.findPreference(key);
		preference.getOnPreferenceClickListener().onPreferenceClick(preference);
	}

	private SharedPreferences ticks() {
		return activity.getSharedPreferences("checkboxticks", 0);
	}

	/**
	 * Each rating starts from cleared "checkboxticks", so an answer stored by an earlier call
	 * cannot hide the one under test. A star count of 0 leaves the bar untouched, and the looper
	 * is idled after the button press.
	 */
	private AlertDialog rate(float stars, int button) {
		ticks().edit().clear().commit();
		click("rate");
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		if (stars > 0) {
			((RatingBar) dialog.findViewById(R.id.rating)).setRating(stars);
		}
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	@Test
	public void rateDialogEnablesRateOnAStarAndStoresTheAnswer() {
		click("rate");
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The rate button stays disabled until the bar holds at least one star.
		assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
		((RatingBar) dialog.findViewById(R.id.rating)).setRating(1);
		assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());

		// Four stars and the positive button store checks = true and open this package's store
		// page; two stars store the answer without opening anything.
		rate(4, DialogInterface.BUTTON_POSITIVE);
		assertTrue(ticks().getBoolean("checks", false));
		assertEquals("market://details?id=com.video.appzestoreaudio.addmixer",
				shadowOf(activity).getNextStartedActivity().getDataString());

		rate(2, DialogInterface.BUTTON_POSITIVE);
		assertTrue(ticks().getBoolean("checks", false));
		assertNull(shadowOf(activity).getNextStartedActivity());

		// The neutral button also stores checks = true, while the negative button leaves no checks
		// entry at all.
		rate(0, DialogInterface.BUTTON_NEUTRAL);
		assertTrue(ticks().getBoolean("checks", false));

		rate(0, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(ticks().contains("checks"));

		// checkActivities(true) makes starting an activity with no handler fail, so five stars and
		// the positive button close the dialog and show the toast instead.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertFalse(rate(5, DialogInterface.BUTTON_POSITIVE).isShowing());
		assertEquals("Install Playstore", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void feedbackShareAndMoreReachTheirApps() {
		click("feedback");
		// Feedback and share each start a chooser, so the real intent is read from the chooser's
		// EXTRA_INTENT.
		Intent feedback = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("feedback@mixer-app.example", feedback.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals(activity.getString(R.string.feedback_vid), feedback.getStringExtra(Intent.EXTRA_SUBJECT));

		click("share");
		Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(activity.getString(R.string.app_name), share.getStringExtra(Intent.EXTRA_SUBJECT));
		// The share text ends with this package's store id.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=com.video.appzestoreaudio.addmixer"));

		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// With activity checks on, more has no app to open and shows the toast.
		click("more");
		assertEquals("Install Playstore", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void textSelectHandlesCarryTheirBitmapSizes() {
		List<TextSelectHandle> handles = TextSelectHandle.createHandles(activity.getResources());
		// Two handles are made; getHandleWidth gives 24 and getHandleHeight gives 32, while the
		// second handle's own width is 28.
		assertEquals(2, handles.size());
		assertEquals(24, TextSelectHandle.getHandleWidth(handles));
		assertEquals(32, TextSelectHandle.getHandleHeight(handles));
		assertEquals(28, handles.get(1).getWidth());
		assertEquals(1, handles.get(1).getIndex());
	}

	@Test
	public void visualizerDrawsTheWaveformAcrossTheView() {
		VisualizerView view = new VisualizerView(activity);
		view.layout(0, 0, 300, 100);
		// Four samples on a 300 × 100 view.
		view.setWaveform(new byte[]{(byte) 128, (byte) 255, 0, (byte) 128});
		final float[][] drawn = new float[1][];
		// The Canvas subclass records the points passed to drawLines instead of drawing them.
		view.draw(new Canvas() {
			@Override
			public void drawLines(float[] points, int offset, int count, Paint paint) {
				drawn[0] = Arrays.copyOfRange(points, offset, offset + count);
			}
		});
		// Three segments as x, y pairs, each running from one sample's point to the next; x steps
		// by 100 across the 300-pixel width, and y stays within 0..99 of the 100-pixel height.
		float[] expected = {0, 50, 100, 99, 100, 99, 200, 0, 200, 0, 300, 50};
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i], drawn[0][i], 0.001);
		}
	}

	@Test
	public void delayedPosterRunsPostsWithAndWithoutAKeyAtTheirTimes() throws Exception {
		final List<String> ran = new ArrayList<String>();
		// Posts are due at 100, 200 and 300 ms, and the two "k" posts share one key.
		DelayedPoster.post("", () -> ran.add("plain"), 100);
		DelayedPoster.post("k", () -> ran.add("keyed"), 200);
		DelayedPoster.post("k", () -> ran.add("keyed again"), 300);
		// At 150 ms only the 100 ms post has run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
		assertEquals(List.of("plain"), ran);
		// By 350 ms both keyed posts have run, in posting order.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(List.of("plain", "keyed", "keyed again"), ran);
		// pending is a private static field, so reflection reads it.
		Field pending = DelayedPoster.class.getDeclaredField("pending");
		pending.setAccessible(true);
		assertTrue(((Map<?, ?>) pending.get(null)).isEmpty()); // each key's token is released once its posts ran
	}
}
