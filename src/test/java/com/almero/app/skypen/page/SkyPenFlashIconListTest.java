/*
 * Robolectric tests of the flash-icon picker. setUp inserts one user icon row through the
 * provider; each test then opens the picker with a bare intent and clicks cells of its grid. A
 * chosen icon finishes the screen with RESULT_OK and two extras, a type and an index. The built-in
 * icons fill the first cells and the user rows follow them. The grid's last cell instead starts
 * SkyPenFlashIcon and keeps the picker open, and a row inserted while away shows up after a pause
 * and resume.
 */
package com.almero.app.skypen.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.widget.GridView;

import com.almero.app.skypen.R;
import com.almero.app.skypen.SkyPenConst;
import com.almero.app.skypen.SkyPenProvider;
import com.almero.app.skypen.component.FlashIconInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SkyPenFlashIconListTest {

	private int mUserIconId;

	@Before
	public void setUp() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Two frame names are joined by ';' in one column value; the returned row id is what a
		// user icon's index extra must equal.
		mUserIconId = addUserIcon("1.png;2.png");
	}

	private static int addUserIcon(String frames) {
		ContentValues values = new ContentValues();
		values.put("flash_icon_path", frames);
		// parseId reads the new row's id off the URI that the insert returns.
		return (int) ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver()
				.insert(SkyPenProvider.CONTENT_FLASHICON_URI, values));
	}

	// As SkyPenEdit starts it, with request 24 and no extras.
	private static ActivityController<SkyPenFlashIconList> open() {
		return Robolectric.buildActivity(SkyPenFlashIconList.class,
				new Intent(RuntimeEnvironment.getApplication(), SkyPenFlashIconList.class)).setup();
	}

	private static Intent choose(int position) {
		SkyPenFlashIconList list = open().get();
		GridView grid = (GridView) list.findViewById(R.id.clip_thumb_gridview);
		// No child view is passed, and the position doubles as the item id.
		grid.performItemClick(null, position, position);
		assertTrue(list.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		return shadowOf(list).getResultIntent();
	}

	@Test
	public void returnsTheChosenIcon() {
		int builtIn = FlashIconInfo.mFlashIcon.length;

		// Cell builtIn is the first one past the built-in icons, so it holds the row from setUp:
		// type 1, and the index is its row id.
		Intent user = choose(builtIn);
		assertEquals(1, user.getIntExtra(SkyPenConst.FLASHICON_SET_TYPE, -1));
		assertEquals(mUserIconId, user.getIntExtra(SkyPenConst.FLASHICON_SET_INDEX, -1));

		// Cell 1 is the second built-in icon: type 0, and the index is the position itself.
		Intent own = choose(1);
		assertEquals(0, own.getIntExtra(SkyPenConst.FLASHICON_SET_TYPE, -1));
		assertEquals(1, own.getIntExtra(SkyPenConst.FLASHICON_SET_INDEX, -1));
	}

	@Test
	public void addEntryOpensTheMakerAndListsItsIconOnReturn() {
		ActivityController<SkyPenFlashIconList> controller = open();
		SkyPenFlashIconList list = controller.get();
		GridView grid = (GridView) list.findViewById(R.id.clip_thumb_gridview);
		int count = grid.getAdapter().getCount();

		// The last cell, count - 1, is the add entry, not an icon.
		grid.performItemClick(null, count - 1, count - 1);
		assertFalse(list.isFinishing());
		assertEquals(SkyPenFlashIcon.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

		// SkyPenFlashIcon stores the new icon and finishes
		addUserIcon("3.png");
		// Pausing and resuming reloads the grid, so the row inserted while away adds one cell.
		controller.pause().resume();
		assertEquals(count + 1, grid.getAdapter().getCount());
	}
}
