package com.almero.app.skypen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import java.io.InputStream;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class SkyPenProviderTest {

	private ContentResolver mResolver;

	@Before
	public void setUp() {
		Robolectric.setupContentProvider(SkyPenProvider.class, SkyPenProvider.AUTHORITY);
		mResolver = RuntimeEnvironment.getApplication().getContentResolver();
	}

	private String name(Uri uri) {
		Cursor c = mResolver.query(uri, new String[] { SkyPenProvider.TAG_NAME }, null, null, null);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	private int count(Uri uri, String[] selectionArgs) {
		Cursor c = mResolver.query(uri, null, null, selectionArgs, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	/**
	 * A folder and a page in it are inserted, read back, renamed and deleted the way the main
	 * screen and the editor do it; a page marked disabled is left out of the page list unless the
	 * first selection argument is null.
	 */
	@Test
	public void folderAndPageRowsRoundTrip() {
		ContentValues folder = new ContentValues();
		folder.put(SkyPenProvider.TAG_NAME, "Trips");
		Uri folderUri = mResolver.insert(SkyPenProvider.CONTENT_FOLDER_URI, folder);
		assertEquals("Trips", name(folderUri));

		ContentValues page = new ContentValues();
		page.put(SkyPenProvider.TAG_NAME, "Day one");
		page.put(SkyPenProvider.TAG_DIR_NAME, "/page1");
		page.put(SkyPenProvider.TAG_FOLDER_ID, ContentUris.parseId(folderUri));
		Uri pageUri = mResolver.insert(SkyPenProvider.CONTENT_URI, page);
		Cursor c = mResolver.query(pageUri, new String[] { SkyPenProvider.TAG_FOLDER_ID, SkyPenProvider.TAG_PAGE_NUMBER,
				SkyPenProvider.TAG_MODI_DATE }, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals(ContentUris.parseId(folderUri), c.getLong(0));
		assertEquals(0, c.getInt(1));
		assertTrue(c.getLong(2) > 0);
		c.close();

		ContentValues rename = new ContentValues();
		rename.put(SkyPenProvider.TAG_NAME, "Day two");
		assertEquals(1, mResolver.update(pageUri, rename, null, null));
		assertEquals("Day two", name(pageUri));

		page.put(SkyPenProvider.TAG_DISABLE_LIST, 1);
		mResolver.insert(SkyPenProvider.CONTENT_URI, page);
		assertEquals(1, count(SkyPenProvider.CONTENT_URI, null));
		assertEquals(2, count(SkyPenProvider.CONTENT_URI, new String[] { null }));

		assertEquals(1, mResolver.delete(pageUri, null, null));
		assertEquals(0, count(pageUri, null));
		assertEquals(1, mResolver.delete(folderUri, null, null));
		assertEquals(0, count(SkyPenProvider.CONTENT_FOLDER_URI, null));
	}

	/** A page's row URI gives its dir as a plain-text stream; a table URI offers no stream. */
	@Test
	public void aPageRowOpensAsPlainText() throws Exception {
		ContentValues page = new ContentValues();
		page.put(SkyPenProvider.TAG_DIR_NAME, "/page1");
		Uri pageUri = mResolver.insert(SkyPenProvider.CONTENT_URI, page);
		assertNull(mResolver.getStreamTypes(SkyPenProvider.CONTENT_URI, "text/plain"));
		// Robolectric's pipe is a file, so the provider's writer runs before the stream is read
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		try (InputStream in = mResolver.openTypedAssetFileDescriptor(pageUri, "text/plain", null).createInputStream()) {
			assertEquals("/page1\n\n/page1\n", new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		}
	}

	/** Rows go into a table's own URI; an insert into one row's URI fails. */
	@Test
	public void insertIntoARowUriFails() {
		try {
			mResolver.insert(ContentUris.withAppendedId(SkyPenProvider.CONTENT_ID_URI_BASE, 1), new ContentValues());
			fail();
		} catch (SQLException expected) {
		}
	}
}
