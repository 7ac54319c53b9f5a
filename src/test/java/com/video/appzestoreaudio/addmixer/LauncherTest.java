/*
 * Checks that each button on MainActivity starts its own screen. It clicks the buttons in turn and
 * reads the start that Robolectric records after each click.
 */
package com.video.appzestoreaudio.addmixer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	@Test
	public void eachButtonOpensItsScreen() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		int[] buttons = {R.id.mix_audio, R.id.cut_video, R.id.extract_audio, R.id.audio_player, R.id.trimmer,
				R.id.video_folders, R.id.settings};
		// Screens pair with buttons by index, so both arrays must keep the same length and order.
		Class<?>[] screens = {Video_Folder.class, Video_Folder_2.class, Video_Folder_3.class, AudioListActivity_2.class,
				AudioMixer2.class, AudioAlbumList.class, SettingsActivity.class};
		for (int i = 0; i < buttons.length; i++) {
			activity.findViewById(buttons[i]).performClick();
			// getNextStartedActivity takes the recorded starts one at a time, so each click is
			// checked only against its own intent.
			assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
