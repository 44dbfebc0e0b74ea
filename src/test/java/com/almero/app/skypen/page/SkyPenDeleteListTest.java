/*
 * Inserts a three-page note straight through the app's provider, opens the page-delete screen for
 * it, and deletes its first page. The test then checks the screen's result, that the page's folder
 * is gone, and how the remaining rows were rewritten. A note's first page carries firstpage_id 0
 * and the name; each later page points at the first page's id.
 */
package com.almero.app.skypen.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.GridView;

import com.almero.app.skypen.R;
import com.almero.app.skypen.SkyPenProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SkyPenDeleteListTest {

	private final ContentResolver mResolver = RuntimeEnvironment.getApplication().getContentResolver();

	/**
	 * Creates the page folder so its removal can be seen, inserts the row, and returns the new id
	 * parsed from the last segment of the inserted row's URI.
	 */
	private int addPage(File dir, String name, int firstPageId, int pageNumber) {
		dir.mkdirs();
		ContentValues values = new ContentValues();
		values.put("dir", dir.getPath());
		values.put("path", dir.getPath() + "/thumbnail.jpg");
		values.put("name", name);
		values.put("firstpage_id", firstPageId);
		values.put("page_number", pageNumber);
		return (int) ContentUris.parseId(mResolver.insert(SkyPenProvider.CONTENT_URI, values));
	}

	@Test
	public void deletingPageZeroPromotesTheNextPage() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		File root = RuntimeEnvironment.getApplication().getFilesDir();
		File firstDir = new File(root, "page0");
		// Only the first page is named and has firstpage_id 0; pages 1 and 2 point at its id.
		int first = addPage(firstDir, "Trip", 0, 0);
		int second = addPage(new File(root, "page1"), null, first, 1);
		int third = addPage(new File(root, "page2"), null, first, 2);

		// as SkyPenMain's gallery delete button and SkyPenView start it, request 20
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SkyPenDeleteList.class);
		intent.putExtra("FIRST_PGAE_INDEX", first);
		SkyPenDeleteList list = Robolectric.buildActivity(SkyPenDeleteList.class, intent).setup().get();
		GridView grid = (GridView) list.findViewById(R.id.sketch_list_grid);
		assertEquals(3, grid.getAdapter().getCount());
		// Grid position 0 is the first page, as the deleted folder below confirms; no item view is
		// passed.
		grid.performItemClick(null, 0, 0);
		list.findViewById(R.id.action_button_done).performClick();
		// Runs the work posted by done before the result and rows are read.
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(list.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		// The result names the note's new first page, which is the former page 1.
		assertEquals(second, shadowOf(list).getResultIntent().getIntExtra("FIRST_PGAE_INDEX", 0));
		assertFalse(firstDir.exists());

		// Sorting by page_number yields the former page 1 and then page 2.
		Cursor cursor = mResolver.query(SkyPenProvider.CONTENT_URI, new String[] {"_id", "firstpage_id", "name"},
				null, null, "page_number ASC");
		assertEquals(2, cursor.getCount());
		cursor.moveToFirst();
		assertEquals(second, cursor.getInt(0));
		// The promoted page now has firstpage_id 0 and has taken over the name "Trip", and page 2
		// points at it.
		assertEquals(0, cursor.getInt(1));
		assertEquals("Trip", cursor.getString(2));
		cursor.moveToNext();
		assertEquals(third, cursor.getInt(0));
		assertEquals(second, cursor.getInt(1));
		cursor.close();
	}
}
