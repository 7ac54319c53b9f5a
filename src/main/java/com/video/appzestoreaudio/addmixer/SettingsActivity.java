/*
 * Hosts the settings screen by putting a SettingsFragment in the window's content area.
 */
package com.video.appzestoreaudio.addmixer;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows SettingsFragment.
 */
public class SettingsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After a recreation the fragment manager restores the fragment itself, so it is added
		// only on first creation.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
		}
	}
}
