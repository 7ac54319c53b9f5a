package com.video.appzestoreaudio.addmixer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {
	File storage;

	@Before
	public void setUp() {
		TestMedia.setUp();
		storage = Environment.getExternalStorageDirectory();
	}

	@Test
	public void folderListShowsEachFolderOnceWithItsCount() throws Exception {
		TestMedia.insertVideo(TestMedia.video(new File(storage, "Camera/a.mp4"), 1, true), "Camera", 1000);
		TestMedia.insertVideo(TestMedia.video(new File(storage, "Camera/b.mp4"), 1, true), "Camera", 3000);
		TestMedia.insertVideo(TestMedia.video(new File(storage, "Movies/c.mp4"), 1, true), "Movies", 2000);
		AudioAlbumList activity = Robolectric.buildActivity(AudioAlbumList.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.listViewAlbum);
		TestMedia.waitFor(() -> list.getAdapter() != null, 20);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Camera", text(list, 0, R.id.list_gallery_album_tv_albumname));
		assertEquals("(2) ", text(list, 0, R.id.list_gallery_album_tv_count));
		assertEquals("Movies", text(list, 1, R.id.list_gallery_album_tv_albumname));
		assertEquals("(1) ", text(list, 1, R.id.list_gallery_album_tv_count));
	}

	static String text(ListView list, int row, int id) {
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}
}
