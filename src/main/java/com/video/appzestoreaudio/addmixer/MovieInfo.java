/*
 * Holds one media row's values, copied out of a Cursor once in the constructor and afterwards only
 * read through getters, with nothing written back to the cursor.
 */
package com.video.appzestoreaudio.addmixer;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

/**
 * One MediaStore row of the audio lists, keyed by display name. Size is required by
 * getColumnIndexOrThrow, like the display name.
 */
public class MovieInfo {

	private final String displayName, path, mimeType;
	private final long duration;
	private final int id;
	private final long size;

	/**
	 * Reads whatever row the cursor is currently on, so the caller must position it first; the
	 * cursor is neither moved nor closed here, and the context argument is not read.
	 */
	public MovieInfo(Cursor cursor, Context context) {
		displayName = cursor.getString(cursor
				.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
		path = cursor.getString(cursor
				.getColumnIndex(MediaStore.Video.Media.DATA));
		mimeType = cursor.getString(cursor
				.getColumnIndex(MediaStore.Video.Media.MIME_TYPE));
		duration = cursor.getLong(cursor
				.getColumnIndex(MediaStore.Video.Media.DURATION));
		id = cursor.getInt(cursor
				.getColumnIndex(MediaStore.Video.Media._ID));
		size = cursor.getLong(cursor
				.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
	}

	public String getTitle() {
		return displayName;
	}

	public String getMoviePath() {
		return path;
	}

	public long getDuration() {
		return duration;
	}

	public long getSize() {
		return size;
	}


	@Override
	public String toString() {
		// The size field is left out of this text, and the type shown is always "Movie".
		return "Movie [title=" + displayName + ", moviePath=" + path + ", mimeType="
				+ mimeType + ", duration=" + duration + ", id=" + id + "]";
	}
}
