/*
 * Keeps the song sort order in the default shared preferences, with "title_key" as the default,
 * behind a lazily created shared instance. Writes run in an AsyncTask that applies the change off
 * the main thread.
 */
package com.video.appzestoreaudio.addmixer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

public final class SortOrderPrefs {
	private static SharedPreferences prefs;
	private static SortOrderPrefs instance;

	/**
	 * The constructor is public and replaces the static prefs field each time it runs.
	 */
	public SortOrderPrefs(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static final SortOrderPrefs getInstance(Context context) {
		if (instance == null) {
			instance = new SortOrderPrefs(context.getApplicationContext());
		}

		return instance;
	}

	/**
	 * The value is stored only once the task runs, so getSortOrder called straight after
	 * setSortOrder can still return the old order.
	 */
	private void savePreference(final String key, final String value) {
		
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... unused) {
				SharedPreferences.Editor editor = prefs.edit();

				editor.putString(key, value);
				editor.apply();

				return (null);
			}
		}.execute();
	}

	public final String getSortOrder() {
		return prefs.getString("song_sort_order",
				"title_key");
	}

	public void setSortOrder(String sortOrder) {
		savePreference("song_sort_order", sortOrder);
	}
}
