/*
 * Copies a video row's title, path, size, MIME type, duration and id out of a Cursor in the
 * constructor; only the thumbnail can change afterwards.
 */
package com.video.appzestoreaudio.addmixer;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;

public class VideoInfo {
	private Bitmap thumbnail;
	private final String title, path, mimeType;
	private final long size, duration;
	private final int id;

	/**
	 * Reads the cursor's current row without moving or closing it; thumbCursor and context are not
	 * read, so the thumbnail stays null until setThumbnail is called.
	 */
	public VideoInfo(Cursor cursor, Cursor thumbCursor, Context context) {
		// Title is the only column fetched with getColumnIndexOrThrow, so a projection without it
		// fails here.
		title = cursor.getString(cursor
				.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
		path = cursor.getString(cursor
				.getColumnIndex(MediaStore.Video.Media.DATA));
		size = cursor.getLong(cursor
				.getColumnIndex(MediaStore.Video.Media.SIZE));
		mimeType = cursor.getString(cursor
				.getColumnIndex(MediaStore.Video.Media.MIME_TYPE));
		duration = cursor.getLong(cursor
				.getColumnIndex(MediaStore.Video.Media.DURATION));
		id = cursor.getInt(cursor
				.getColumnIndex(MediaStore.Video.Media._ID));

	}

	public String getTitle() {
		return title;
	}



	public void setThumbnail(Bitmap thumbnail) {
		this.thumbnail = thumbnail;
	}

	public long getSize() {
		return size;
	}

	public String getPath() {
		return path;
	}

	public String getMimeType() {
		return mimeType;
	}

	public long getDuration() {
		return duration;
	}

	public int getId() {
		return id;
	}

	public Bitmap getThumbnail() {
		return thumbnail;
	}


	@Override
	public String toString() {
		// Size and thumbnail are left out, and the label reads "Movie", as in MovieInfo.
		return "Movie [title=" + title + ", moviePath=" + path + ", mimeType="
				+ mimeType + ", duration=" + duration + ", id=" + id + "]";
	}
}
