/*
 * Follows a cover pick through five screens under Robolectric: main, the folder editor opened by
 * action_add_folder, the cover dialog's third item, the internal picker and the viewer in
 * SKETCH_PIC mode. Pressing Done in the viewer returns control to the editor. The picker's result
 * must then carry the note's image URI and its dir.
 */
package com.almero.app.skypen.page;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.AdapterView;

import com.almero.app.skypen.Device;
import com.almero.app.skypen.R;
import com.almero.app.skypen.SkyPenProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SkyPenPickListTest {

	/**
	 * The cover editor's "Note" asks the internal picker; a note tapped there opens in the
	 * viewer's pick mode, whose Done hands its page image and dir back through the picker.
	 */
	@Test
	public void aNotesImageIsPickedForACover() throws Exception {
		int note = SkyPenMainTest.note("n", 0);
		// The note's dir, read back from the provider, is what the result URI and the DIRECT extra
		// must match.
		String dir = SkyPenMainTest.cursor(SkyPenProvider.CONTENT_URI, note, "dir");
		Device device = new Device();
		Activity main = SkyPenMainTest.start(device);
		main.onOptionsItemSelected(SkyPenMainTest.menu(main).findItem(R.id.action_add_folder));
		Activity edit = device.run();
		edit.findViewById(R.id.cover_preview).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);	// Note

		// The dialog item opens the picker, whose grid lists the one note at position 0.
		SkyPenPickList pick = (SkyPenPickList) device.run();
		AdapterView<?> grid = (AdapterView<?>) pick.findViewById(R.id.sketch_list_grid);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		SkyPenView view = (SkyPenView) device.run();
		assertEquals("com.almero.app.skypen.action.SKETCH_PIC", view.getIntent().getAction());
		view.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
		// Getting the editor back means the viewer and the picker have both finished.
		assertEquals(edit, device.run());

		// The result is read from the picker because it answers the editor.
		assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
		assertEquals("file://" + dir + "/MemoView.jpg", shadowOf(pick).getResultIntent().getDataString());
		assertEquals(dir, shadowOf(pick).getResultIntent().getStringExtra("DIRECT"));
	}
}
