package com.almero.app.skypen.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DialogFragment;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;

import com.almero.app.skypen.R;
import com.almero.app.skypen.SkyPenProvider;
import com.almero.app.skypen.common.Util;
import com.almero.app.skypen.data.SettingInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SkyPenDeleteSubFolderTest {

	private final ContentResolver mResolver = RuntimeEnvironment.getApplication().getContentResolver();

	private int addPage(String name, int firstPageId, int pageNumber) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("folder_id", 4);
		values.put("firstpage_id", firstPageId);
		values.put("page_number", pageNumber);
		return (int) ContentUris.parseId(mResolver.insert(SkyPenProvider.CONTENT_URI, values));
	}

	@Test
	public void deletesEveryPageOfTheCheckedNotes() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		SettingInfo.mSort = 0;	// by title, A first
		int a = addPage("A", 0, 0);
		addPage(null, a, 1);
		int b = addPage("B", 0, 0);

		// as SkyPenMain's gotoDeleteSubFolder starts it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SkyPenDeleteSubFolder.class);
		intent.putExtra("FOLDER_INDEX", 4);
		SkyPenDeleteSubFolder screen = Robolectric.buildActivity(SkyPenDeleteSubFolder.class, intent).setup().get();
		GridView grid = (GridView) screen.findViewById(R.id.sketch_list_grid);
		assertEquals(2, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		screen.findViewById(R.id.action_button_done).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(screen.isFinishing());
		Cursor cursor = mResolver.query(SkyPenProvider.CONTENT_URI, new String[] {"_id"}, null, null, null);
		assertEquals(1, cursor.getCount());
		cursor.moveToFirst();
		assertEquals(b, cursor.getInt(0));
		cursor.close();
	}

	/** A checked locked note is deleted only after its password; a wrong one deletes nothing. */
	@Test
	public void aLockedNoteIsDeletedOnlyWithThePassword() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Util.setPasswordDbInsert(RuntimeEnvironment.getApplication(), "1234");
		SettingInfo.mPassword_off = false;
		int locked = addPage("A", 0, 0);
		ContentValues lock = new ContentValues();
		lock.put("lock", 1);
		Util.setDbUpdate(RuntimeEnvironment.getApplication(), locked, lock);

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SkyPenDeleteSubFolder.class);
		intent.putExtra("FOLDER_INDEX", 4);
		SkyPenDeleteSubFolder screen = Robolectric.buildActivity(SkyPenDeleteSubFolder.class, intent).setup().get();
		((GridView) screen.findViewById(R.id.sketch_list_grid)).performItemClick(null, 0, 0);
		screen.findViewById(R.id.action_button_done).performClick();
		for (String password : new String[] {"9999", "1234"}) {
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(screen.isFinishing());
			assertEquals(1, mResolver.query(SkyPenProvider.CONTENT_URI, null, null, null, null).getCount());
			DialogFragment input = (DialogFragment) screen.getFragmentManager().findFragmentByTag("SkyPenDeleteSubFolder.LockInputFragment");
			((EditText) input.getDialog().findViewById(R.id.input_lock_number)).setText(password);
			input.getDialog().findViewById(R.id.input_lock_ok).performClick();
		}
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(screen.isFinishing());
		assertEquals(0, mResolver.query(SkyPenProvider.CONTENT_URI, null, null, null, null).getCount());
	}
}
