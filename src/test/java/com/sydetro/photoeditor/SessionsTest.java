/*
 * Checks session storage: an image's info kept in Settings under a session id and read back, and
 * session ids taken from sessionN folders in the cache's sessions directory, with the empty ones
 * removed.
 */
package com.sydetro.photoeditor;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SessionsTest {
	private final Context m_context = RuntimeEnvironment.getApplication();

	@Test
	public void sessionImageItemIsStoredAndReadBack() {
		ImageOptions options = new ImageOptions();
		// Stored in upper case, read back by getExtension as .png.
		options.extension = "PNG";
		options.setImageType(402);
		options.rotation = 90;
		options.outWidth = 1001;
		options.outHeight = 600;
		options.inSampleSize = 2;
		Settings.setSessionImageItem(m_context, 42, new ImageFileInfo("photo", "/sdcard/photo.png", options, 0.5f));
		assertTrue(Settings.commit());

		ImageFileInfo item = Settings.getSessionImageItem(m_context, 42);
		assertEquals("photo", item.getImageName());
		assertEquals("/sdcard/photo.png", item.getImagePath());
		assertEquals(".png", item.getExtension());
		assertEquals(90, item.options.rotation);
		assertEquals(2, item.options.inSampleSize);
		// 500 x 300 is half of 1001 x 600, the odd width rounding down.
		assertEquals(500, item.getScaledWidth());
		assertEquals(300, item.getScaledHeight());

		// A session never stored reads back as an unknown image of no size
		ImageFileInfo missing = Settings.getSessionImageItem(m_context, 43);
		assertNull(missing.getImagePath());
		assertEquals(405, missing.getType());
		assertEquals(-1, missing.getOriginalWidth());
	}

	@Test
	public void sessionIdsComeFromTheSessionFolders() throws Exception {
		File sessions = UndoDataManager.getSessionsDirectoryFile(m_context);
		assertEquals(new File(m_context.getCacheDir(), "sessions"), sessions);
		// Three entries in session3 and one in session12; other has no session name, so it gives
		// no id.
		for (String name : new String[] { "session3/a", "session3/b", "session3/c", "session12/a", "other/a" })
			new File(sessions, name).mkdirs();
		// A plain file named like a session is not counted.
		new File(sessions, "session5").createNewFile();

		int[] ids = UndoDataManager.getAvailableSessionsIds(m_context);
		// Sorted so the check does not depend on listing order.
		Arrays.sort(ids);
		assertArrayEquals(new int[] { 3, 12 }, ids);

		// A session holding two entries or fewer counts as empty
		UndoDataManager.removeEmptySessions(m_context);
		// session12 holds one entry and goes; session3 holds three and stays.
		assertArrayEquals(new int[] { 3 }, UndoDataManager.getAvailableSessionsIds(m_context));
	}
}
