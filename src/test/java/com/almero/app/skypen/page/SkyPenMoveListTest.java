/*
 * Checks, under Robolectric, that moving selected notes works in the move-list screen. The
 * provider is filled with two folders, three root notes and one page row. The screen opens on
 * folder 0, n2 is selected by a tap and n1 is long-pressed and dragged onto a folder in the
 * gallery strip. The test then reads each row's folder_id back from the provider. The helpers
 * insert rows, read folder_id and send raw touch events to the grid; the main looper has to be
 * idled between gestures so posted selection and drag work runs before the next step.
 */
package com.almero.app.skypen.page;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.almero.app.skypen.R;
import com.almero.app.skypen.SkyPenProvider;
import com.almero.app.skypen.data.SettingInfo;
import com.almero.app.skypen.page.customview.DndGridView;
import com.almero.app.skypen.page.customview.SkyPenGallery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SkyPenMoveListTest {

	/**
	 * Two of three notes are selected, one of them is held and dragged onto the first folder of
	 * the strip: both notes, with their pages, move there, and the grid keeps the third.
	 */
	@Test
	public void draggingSelectedNotesOntoAFolderMovesThem() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		SettingInfo.mSort = SettingInfo.MEMO_TITLE_SORT_ASC;	// n1, n2, n3 in the grid
		int f1 = insert(SkyPenProvider.CONTENT_FOLDER_URI, "name", "F1", null, 0);
		insert(SkyPenProvider.CONTENT_FOLDER_URI, "name", "F2", null, 0);
		int n1 = insert(SkyPenProvider.CONTENT_URI, "name", "n1", "folder_id", 0);
		int n2 = insert(SkyPenProvider.CONTENT_URI, "name", "n2", "folder_id", 0);
		int n3 = insert(SkyPenProvider.CONTENT_URI, "name", "n3", "folder_id", 0);
		// This row's firstpage_id points at n1, so it is a page of n1; the grid shows only n1, n2
		// and n3, and the assertions expect the page to follow n1 into the folder.
		int page = insert(SkyPenProvider.CONTENT_URI, "firstpage_id", n1, "folder_id", 0);

		// FOLDER_INDEX 0 opens the root, the folder whose notes carry folder_id 0, as all three
		// notes do here.
		Intent intent = new Intent(app, SkyPenMoveList.class).putExtra("FOLDER_INDEX", 0);
		SkyPenMoveList activity = Robolectric.buildActivity(SkyPenMoveList.class, intent).setup().get();
		DndGridView grid = (DndGridView) activity.findViewById(R.id.sketch_list_grid);
		SkyPenGallery gallery = (SkyPenGallery) activity.findViewById(R.id.sketch_folder_grid);
		View strip = activity.findViewById(R.id.sketch_folder_grid_layout);
		assertEquals(3, grid.getCount());
		assertEquals(3, gallery.getCount());

		// n2 is tapped, n1 is held until the drag starts
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		// Runs the work the click posted, so n2 is already selected when the touch sequence
		// starts.
		shadowOf(Looper.getMainLooper()).idle();
		View first = grid.getChildAt(0);
		// getLeft and getTop of a child are relative to the grid, so this is the centre of n1 in
		// the grid's own coordinates, which dispatchTouchEvent on the grid expects.
		touch(grid, MotionEvent.ACTION_DOWN, first.getLeft() + first.getWidth() / 2f, first.getTop() + first.getHeight() / 2f);
		// Waiting out the tap timeout plus the long-press timeout, with 100 ms to spare, lets the
		// long press fire and start the drag before any move is sent.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(
				ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100));

		// Adapter position 1 is the folder the assertions expect to be F1; getChildAt counts
		// visible children only, so the first visible position is subtracted, e.g. with position 1
		// first visible this is child 0.
		View target = gallery.getChildAt(1 - gallery.getFirstVisiblePosition());
		// Adds the target's offset in the gallery, the gallery's in the strip and the strip's in
		// its parent, giving the target's centre in that parent's coordinates; the events go to
		// the grid with these values unchanged.
		float x = strip.getLeft() + gallery.getLeft() + target.getLeft() + target.getWidth() / 2f;
		float y = strip.getTop() + gallery.getTop() + target.getTop() + target.getHeight() / 2f;
		// A single move to the drop point, then the release at the same point, ends the drag over
		// the target folder.
		touch(grid, MotionEvent.ACTION_MOVE, x, y);
		touch(grid, MotionEvent.ACTION_UP, x, y);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(f1, folderOf(n1));
		assertEquals(f1, folderOf(page));
		assertEquals(f1, folderOf(n2));
		assertEquals(0, folderOf(n3));
		assertEquals(1, grid.getCount());
	}

	/**
	 * Stores value as a string under key and, only when key2 is given, value2 as an int; returns
	 * the new row's id parsed from the URI the provider returns.
	 */
	private static int insert(Uri uri, String key, Object value, String key2, int value2) {
		ContentValues values = new ContentValues();
		values.put(key, String.valueOf(value));
		if (key2 != null) {
			values.put(key2, value2);
		}
		return (int) ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver().insert(uri, values));
	}

	/**
	 * Reads folder_id of the row with this _id, expecting the row to exist.
	 */
	private static int folderOf(int id) {
		Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(SkyPenProvider.CONTENT_URI,
				new String[] {"folder_id"}, "_id = ?", new String[] {String.valueOf(id)}, null);
		cursor.moveToFirst();
		int folder = cursor.getInt(0);
		cursor.close();
		return folder;
	}

	/**
	 * Sends one single-pointer event with down time and event time both now, then recycles it once
	 * dispatch has returned.
	 */
	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}
}
