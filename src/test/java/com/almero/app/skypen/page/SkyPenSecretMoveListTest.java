/*
 * Tests the list that moves notes into the secret folder. Notes are inserted through the app's
 * content provider and the list is opened for one folder. One row is checked and Done is pressed.
 * The test then reads the service intent the list started and expects it to carry only the checked
 * note's id, with the list finishing with RESULT_OK.
 */
package com.almero.app.skypen.page;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SkyPenSecretMoveListTest {

	/**
	 * Inserts a row holding only a name and a folder id through the provider and returns the new
	 * row's id, parsed from the content URI that insert returns.
	 */
	private static int addNote(String name, int folderId) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("folder_id", folderId);
		return (int) ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver()
				.insert(SkyPenProvider.CONTENT_URI, values));
	}

	@Test
	public void checkedNotesGoToTheMoveService() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Two notes go in folder 2 and one in folder 0, so the grid opened with FOLDER_INDEX 2
		// must show two rows and leave C out.
		addNote("A", 2);
		int b = addNote("B", 2);
		addNote("C", 0);

		// as SkyPenMain's move-to-secret menu starts it, request 20
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SkyPenSecretMoveList.class);
		intent.putExtra("FOLDER_INDEX", 2);
		// The intent goes through Robolectric's activity controller, and setup() runs the list
		// through create, start and resume before the grid is read.
		SkyPenSecretMoveList list = Robolectric.buildActivity(SkyPenSecretMoveList.class, intent).setup().get();
		GridView grid = (GridView) list.findViewById(R.id.sketch_list_grid);
		assertEquals(2, grid.getAdapter().getCount());
		// Clicks position 1 with id 1; the adapter's order decides which note that is, and the
		// assertion below expects it to be B.
		grid.performItemClick(null, 1, 1);
		list.findViewById(R.id.action_button_done).performClick();

		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(SkyPenConst.SERVICE_PACKAGE_NAME + ".service.MoveNoteService", service.getComponent().getClassName());
		assertArrayEquals(new int[] {b}, service.getIntArrayExtra("MoveNoteId"));
		assertTrue(list.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
	}
}
