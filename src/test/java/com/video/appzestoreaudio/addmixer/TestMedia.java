package com.video.appzestoreaudio.addmixer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import media.MediaStoreProvider;

/**
 * Test helper: makes short real media with ffmpeg and makes it known the way a phone's media
 * scanner and decoders would (the media store stand-in, Robolectric's MediaPlayer and
 * MediaMetadataRetriever), with values read from the file by ffprobe.
 */
final class TestMedia {

	/** Registers the media store and grants the storage permissions, as a user tapping Allow. */
	static void setUp() {
		// "media" must match MediaStore's authority, so the MediaStore EXTERNAL_CONTENT_URI
		// inserts below reach this provider.
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/** A video of the given seconds (160x120 test picture, with a tone unless silent). */
	static File video(File file, int seconds, boolean withSound) {
		// ffmpeg does not create missing folders, so the parent must exist first.
		file.getParentFile().mkdirs();
		String t = String.valueOf(seconds);
		if (withSound) {
			// -y overwrites an existing file; -shortest ends the output with the shorter of
			// picture and tone, both given the same seconds here.
			run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10:duration=" + t,
					"-f", "lavfi", "-i", "sine=frequency=440:duration=" + t, "-c:v", "libx264", "-preset", "ultrafast",
					"-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest", file.getPath());
		} else {
			run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10:duration=" + t,
					"-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", file.getPath());
		}
		return register(file);
	}

	/** An audio file of the given seconds; the format follows the file's extension. */
	static File audio(File file, int seconds, int frequency) {
		file.getParentFile().mkdirs();
		run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=" + frequency + ":duration=" + seconds,
				file.getPath());
		return register(file);
	}

	/** Makes a file known to MediaPlayer and MediaMetadataRetriever with its real length. */
	static File register(File file) {
		int ms = (int) durationMs(file);
		for (String source : new String[]{file.getPath(), Uri.fromFile(file).toString()}) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(ms, 0));
			ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
		}
		return file;
	}

	/** Adds a video row to the media store, as the media scanner would. */
	static Uri insertVideo(File file, String bucket, long dateTaken) {
		ContentValues v = values(file);
		// The same bucket name always gives the same bucket_id, so videos group by name.
		v.put("bucket_id", bucket.hashCode());
		v.put("bucket_display_name", bucket);
		v.put("datetaken", dateTaken);
		return RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v);
	}

	/** Adds an audio row to the media store with the sort columns the audio lists use. */
	static Uri insertAudio(File file, String title, String album, String artist, int year) {
		ContentValues v = values(file);
		v.put("title", title);
		// Lower-cased so a sort on title_key ignores case.
		v.put("title_key", title.toLowerCase());
		v.put("album", album);
		v.put("artist", artist);
		v.put("year", year);
		return RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
	}

	private static ContentValues values(File file) {
		ContentValues v = new ContentValues();
		String name = file.getName();
		v.put("_data", file.getPath());
		v.put("_display_name", name);
		// The name must contain a dot: without one, lastIndexOf gives -1 and substring throws.
		v.put("title", name.substring(0, name.lastIndexOf('.')));
		// Anything not ending in .mp4 is typed audio/mpeg, whatever its real format.
		v.put("mime_type", name.endsWith(".mp4") ? "video/mp4" : "audio/mpeg");
		v.put("_size", file.length());
		v.put("duration", durationMs(file));
		return v;
	}

	/** The file's length in milliseconds, read by ffprobe. */
	static long durationMs(File file) {
		String s = run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", file.getPath());
		// ffprobe prints seconds, e.g. "3.000000\n"; trimmed, parsed and rounded, that gives 3000
		// ms.
		return Math.round(Double.parseDouble(s.trim()) * 1000);
	}

	/** The file's stream types in order, e.g. "video,audio". */
	static String streams(File file) {
		// ffprobe prints one line per stream, so "video\naudio\n" becomes "video,audio".
		return run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type", "-of", "csv=p=0", file.getPath())
				.trim().replace('\n', ',');
	}

	/** Idles the main looper until the condition holds, failing after the given seconds. */
	static void waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
		// 1000L keeps the product in long, so a large seconds value cannot overflow int.
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// Each round sleeps, then runs the tasks posted to the main looper, so callbacks from
			// other threads can land before the next check.
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static String run(String... command) {
		try {
			// stderr joins stdout so a failure message carries the tool's error text; all output
			// is read before waitFor so a full pipe cannot stall the process.
			Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
			String out = new String(p.getInputStream().readAllBytes());
			if (p.waitFor() != 0) {
				throw new IllegalStateException(Arrays.toString(command) + ": " + out);
			}
			return out;
		} catch (IOException | InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}
}
