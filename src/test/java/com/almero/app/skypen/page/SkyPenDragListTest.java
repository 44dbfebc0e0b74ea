/*
 * Inserts three page rows of one note, opens the page-order screen, drags the first page's arrange
 * handle onto the third page's centre, and presses done. Because the new order is written in the
 * background, the test polls until the screen finishes. It then checks the rows sorted by
 * page_number, their firstpage_id links, and which row holds the note's name.
 */
package com.almero.app.skypen.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.almero.app.skypen.R;
import com.almero.app.skypen.SkyPenProvider;
import com.almero.app.skypen.page.customview.DndGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SkyPenDragListTest {

	/**
	 * The first page is dragged by its handle behind the third; Done writes the new order, and the
	 * second page becomes the note's first page.
	 */
	@Test
	public void draggingAPageRewritesThePageOrder() throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Write permission and mounted external storage are set before the screen opens.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// a is the named first page with firstpage_id 0; b and c are pages 1 and 2 pointing at a.
		int a = insertPage("note", 0, 0);
		int b = insertPage(null, a, 1);
		int c = insertPage(null, a, 2);

		Intent intent = new Intent(app, SkyPenDragList.class).putExtra("FIRST_PGAE_INDEX", a);
		SkyPenDragList activity = Robolectric.buildActivity(SkyPenDragList.class, intent).setup().get();
		DndGridView grid = (DndGridView) activity.findViewById(R.id.sketch_list_grid);
		// Three children means setup laid the grid out, one view per page.
		assertEquals(3, grid.getChildCount());

		View handle = grid.getChildAt(0).findViewById(R.id.arrange_button);
		int[] g = new int[2];
		int[] h = new int[2];
		grid.getLocationInWindow(g);
		handle.getLocationInWindow(h);
		// Handle centre in grid coordinates is its window position minus the grid's, plus half its
		// size. For a grid at (0,100) and a 40x40 handle at (250,130), that gives (270,50).
		float x = h[0] - g[0] + handle.getWidth() / 2f;
		float y = h[1] - g[1] + handle.getHeight() / 2f;
		View last = grid.getChildAt(2);
		touch(grid, MotionEvent.ACTION_DOWN, x, y);
		// getLeft and getTop are already relative to the grid, so the third item's centre needs no
		// offset.
		touch(grid, MotionEvent.ACTION_MOVE, last.getLeft() + last.getWidth() / 2f, last.getTop() + last.getHeight() / 2f);
		touch(grid, MotionEvent.ACTION_UP, last.getLeft() + last.getWidth() / 2f, last.getTop() + last.getHeight() / 2f);

		shadowOf(activity).clickMenuItem(R.id.action_done);
		// the order is written by an AsyncTask, which closes the screen when it is done
		for (int i = 0; i < 1000 && !activity.isFinishing(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(activity.isFinishing());

		Cursor cursor = app.getContentResolver().query(SkyPenProvider.CONTENT_URI,
				new String[] {"_id", "firstpage_id", "name"}, null, null, "page_number ASC");
		// Expected order: b first with firstpage_id 0, then c and the moved a, both pointing at b.
		int[][] expect = {{b, 0}, {c, b}, {a, b}};
		assertEquals(3, cursor.getCount());
		for (int[] row : expect) {
			cursor.moveToNext();
			assertEquals(row[0], cursor.getInt(0));
			assertEquals(row[1], cursor.getInt(1));
		}
		// The first sorted row is b, so the note's name has moved to the new first page.
		cursor.moveToFirst();
		assertEquals("note", cursor.getString(2));
		cursor.close();
	}

	private static int insertPage(String name, int firstPage, int page) {
		ContentValues values = new ContentValues();
		// A distinct made-up folder per row; no file is created for these pages.
		values.put("dir", "/nowhere/" + firstPage + "_" + page);
		values.put("name", name);
		values.put("firstpage_id", firstPage);
		values.put("page_number", page);
		return (int) ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver()
				.insert(SkyPenProvider.CONTENT_URI, values));
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}
}
