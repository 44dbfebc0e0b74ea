/*
 * Builds a storage root that holds one saved note folder, an empty numbered folder, four folders
 * the sync must skip, and a plain file. It then runs Util.syncSketchPad against the page table and
 * checks three things: the provider lists only the saved note, by its absolute dir; only the empty
 * folder is gone; the skipped folders and the file stay in place.
 */
package com.almero.app.skypen.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Environment;

import com.almero.app.skypen.SkyPenConst;
import com.almero.app.skypen.SkyPenProvider;
import com.almero.app.skypen.common.Util;
import com.almero.app.skypen.data.fileinfo.SkyPenDataNormalByte;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FileNameFilterTest {

	/**
	 * The sync takes the note folders of the storage root into the list and deletes an empty one,
	 * but leaves the template, flash icon, temp folders and plain files alone.
	 */
	@Test
	public void syncTakesNoteFoldersOnly() throws Exception {
		// Storage is set as mounted first, so that the saves and the sync below run against
		// SDCARD_PATH + DEFAULT_PATH.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SkyPenConst.setDataPathForMarket();
		Context context = RuntimeEnvironment.getApplication();
		File root = new File(SkyPenConst.SDCARD_PATH + SkyPenConst.DEFAULT_PATH);

		File note = new File(root, "1700000000000");
		// The note gets a data file from saveData and an image at getFilePath(..., 1), so it is
		// not empty; emptyNote only gets mkdirs and is the one the sync should delete.
		assertTrue(Util.saveData(context, note.getPath(), new SkyPenDataNormalByte(), false, 0));
		Util.saveBitmap(Util.getFilePath(note.getPath(), 1),
				Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888), Bitmap.CompressFormat.JPEG);
		File emptyNote = new File(root, "1700000000001");
		File[] others = { new File(root, ".template"), new File(root, ".flashicon"),
				new File(root, "temp"), new File(root, "ziptemp") };
		assertTrue(emptyNote.mkdirs());
		for (File other : others) {
			assertTrue(other.mkdirs());
		}
		File plain = new File(root, "Note_2024-01-01.txt");
		assertTrue(plain.createNewFile());

		Util.syncSketchPad(context, SkyPenProvider.CONTENT_URI);

		Cursor cursor = context.getContentResolver().query(SkyPenProvider.CONTENT_URI,
				new String[] { "dir" }, null, null, null);
		// Exactly one row: the four skipped folders, the plain file and the deleted empty folder
		// add none.
		assertEquals(1, cursor.getCount());
		cursor.moveToFirst();
		// The dir column is compared with the absolute path, so the row must store the full path,
		// not a name under the root.
		assertEquals(note.getAbsolutePath(), cursor.getString(0));
		cursor.close();
		assertFalse(emptyNote.exists());
		for (File other : others) {
			assertTrue(other.getName(), other.exists());
		}
		assertTrue(plain.exists());
	}
}
