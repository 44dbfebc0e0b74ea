/*
 * Tests deleting notes from a folder through the wide main screen's delete menu, in a landscape
 * tablet configuration. Folders, notes and row edits come from SkyPenMainTest helpers, and Device
 * follows the screens each step starts. open() walks the menu, the folder-notes entry, the note's
 * checkbox and done. Each test then reads the provider's rows and the note's folder, and one feeds
 * the lock dialog a wrong password and then the right one.
 */
package com.almero.app.skypen.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;

import com.almero.app.skypen.Device;
import com.almero.app.skypen.R;
import com.almero.app.skypen.SkyPenProvider;
import com.almero.app.skypen.adapter.FolderGridAdapter;
import com.almero.app.skypen.common.Util;
import com.almero.app.skypen.data.SettingInfo;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Reached as on a tablet in landscape: the wide main screen's delete menu, with a folder open beside the folder list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class SkyPenDeleteSubFolderTest {

	private final ContentResolver mResolver = RuntimeEnvironment.getApplication().getContentResolver();

	/** Starts the app, picks the delete menu's entry for the open folder's notes, then checks the note there and taps done. */
	private static SkyPenDeleteSubFolder open(Device device, int note) throws Exception {
		// The main screen, with tutorials and any new-note editor already backed out of.
		Activity main = Notes.main(device);
		main.onOptionsItemSelected(SkyPenMainTest.menu(main).findItem(R.id.action_delete));
		shadowOf(Looper.getMainLooper()).idle();
		SkyPenMainTest.pick(R.string.delete_menu_list);
		SkyPenDeleteSubFolder screen = (SkyPenDeleteSubFolder) device.run();
		GridView grid = (GridView) screen.findViewById(R.id.sketch_list_grid);
		// The note's grid position is looked up by its id, so no order of the folder's notes is
		// assumed.
		int at = ((FolderGridAdapter) grid.getAdapter()).getPositonBySketchid(note);
		grid.performItemClick(null, at, at);
		screen.findViewById(R.id.action_button_done).performClick();
		return screen;
	}

	@Test
	public void deletesEveryPageOfTheCheckedNotes() throws Exception {
		// Note A has two pages: the second saved row points at A as its first page. Note B has one
		// page.
		int f = SkyPenMainTest.folder("F");
		int a = SkyPenMainTest.note("A", f);
		Notes.save(a, 1);
		int b = SkyPenMainTest.note("B", f);
		// A's folder path is read before deletion so its removal can be checked afterwards.
		String dir = SkyPenMainTest.cursor(SkyPenProvider.CONTENT_URI, a, "dir");
		Device device = new Device();

		open(device, a);
		assertTrue(device.run() instanceof SkyPenMain);	// done closes the screen
		// Only B's row remains, so both of A's pages are gone and nothing else was touched.
		Cursor cursor = mResolver.query(SkyPenProvider.CONTENT_URI, new String[] {"_id"}, null, null, null);
		assertEquals(1, cursor.getCount());
		cursor.moveToFirst();
		assertEquals(b, cursor.getInt(0));
		cursor.close();
		assertFalse(new File(dir).exists());
	}

	/** A checked locked note is deleted only after its password; a wrong one deletes nothing. */
	@Test
	public void aLockedNoteIsDeletedOnlyWithThePassword() throws Exception {
		// A stored password together with the password setting switched on make a locked note ask
		// for it.
		Util.setPasswordDbInsert(RuntimeEnvironment.getApplication(), "1234");
		SettingInfo.mPassword_off = false;
		int f = SkyPenMainTest.folder("F");
		int locked = SkyPenMainTest.note("A", f);
		SkyPenMainTest.set(locked, "lock", 1);
		Device device = new Device();

		SkyPenDeleteSubFolder screen = open(device, locked);
		// At the start of each pass the screen is still open and the row is still there, which
		// shows that the wrong 9999 deleted nothing.
		for (String password : new String[] {"9999", "1234"}) {
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(screen.isFinishing());
			assertEquals(1, mResolver.query(SkyPenProvider.CONTENT_URI, null, null, null, null).getCount());
			// The dialog fragment is looked up by its tag on each pass rather than kept from the
			// first.
			DialogFragment input = (DialogFragment) screen.getFragmentManager().findFragmentByTag("SkyPenDeleteSubFolder.LockInputFragment");
			((EditText) input.getDialog().findViewById(R.id.input_lock_number)).setText(password);
			input.getDialog().findViewById(R.id.input_lock_ok).performClick();
		}
		// Lets the deletion and the closing of the screen, posted after the right password, run.
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(screen.isFinishing());
		assertEquals(0, mResolver.query(SkyPenProvider.CONTENT_URI, null, null, null, null).getCount());
	}
}
