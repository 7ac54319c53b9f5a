/*
 * Start screen that gives every child of the buttons container one click handler, which maps the
 * clicked view's id to a screen class and starts it.
 */
package com.video.appzestoreaudio.addmixer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

/**
 * Start screen: one button for each screen that no other screen opens.
 */
public class MainActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ViewGroup buttons = (ViewGroup) findViewById(R.id.buttons);
		// Every child gets the listener, so a new button only needs a case below.
		for (int i = 0; i < buttons.getChildCount(); i++) {
			buttons.getChildAt(i).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View view) {
		Class<?> screen;
		switch (view.getId()) {
			case R.id.mix_audio:
				screen = Video_Folder.class;
				break;
			case R.id.cut_video:
				screen = Video_Folder_2.class;
				break;
			case R.id.extract_audio:
				screen = Video_Folder_3.class;
				break;
			case R.id.audio_player:
				screen = AudioListActivity_2.class;
				break;
			case R.id.trimmer:
				screen = AudioMixer2.class;
				break;
			case R.id.video_folders:
				screen = AudioAlbumList.class;
				break;
			// Any other id, including a new button with no case, opens SettingsActivity.
			default:
				screen = SettingsActivity.class;
				break;
		}
		startActivity(new Intent(this, screen));
	}
}
