/*
 * Fills one editor page up to its limits using the editor's own buttons, then counts item views in
 * the page layout and reads the latest toast. Each test builds a fresh device and editor with
 * SkyPenEditNoteTest's helpers. It adds items one tap at a time, idling the main looper after each
 * tap, and checks that the tap past the limit leaves the count unchanged and shows the cannot_add
 * message.
 */
package com.almero.app.skypen.page;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.almero.app.skypen.Device;
import com.almero.app.skypen.R;
import com.almero.app.skypen.page.customview.AddRecord;
import com.almero.app.skypen.page.customview.AddText;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The editor's limits on a page: 30 added items, 3 voice records; the next add is refused with its message. */
@RunWith(RobolectricTestRunner.class)
public class SkyPenEditLimitTest {

	/**
	 * Counts every view of the given type in the subtree, the root included. It keeps descending
	 * into a matching view that is also a group, so nested items are counted too.
	 */
	private static int count(View view, Class<?> type) {
		int n = type.isInstance(view) ? 1 : 0;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			n += count(((ViewGroup) view).getChildAt(i), type);
		}
		return n;
	}

	/**
	 * Runs the main looper's tasks due within the next second of simulated time, so work posted by
	 * a tap is done before the page is counted.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
	}

	/** The template maker (SkyPenSetTheme.gotoCreate) stamps today's date as a text item per tap. */
	@Test
	public void theThirtyFirstItemIsRefused() throws Exception {
		Device device = SkyPenEditNoteTest.device();
		// Opens a new note (page state 1, note 0) with EDIT_MODE 2 added to the intent; the date
		// button tapped below is used in that mode.
		Activity edit = SkyPenEditNoteTest.open(device, SkyPenEditNoteTest.editor(1, 0).putExtra("EDIT_MODE", 2));
		for (int i = 0; i < 30; i++) {
			edit.findViewById(R.id.ImgBtn_Make_Date).performClick();
			idle();
		}
		assertEquals(30, count(edit.findViewById(R.id.EditSubLayout), AddText.class));
		// Clearing the toast record makes the last assertion depend only on the 31st tap, not on
		// any earlier message.
		ShadowToast.reset();

		edit.findViewById(R.id.ImgBtn_Make_Date).performClick();
		idle();
		assertEquals(30, count(edit.findViewById(R.id.EditSubLayout), AddText.class));
		assertEquals(edit.getString(R.string.cannot_add), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Each round opens the image popup and taps voice take. After rounds one to three the page
	 * holds that many records and no toast has been shown; after the fourth it still holds three
	 * and shows cannot_add.
	 */
	@Test
	public void aFourthVoiceRecordIsRefused() throws Exception {
		Device device = SkyPenEditNoteTest.device();
		Activity edit = SkyPenEditNoteTest.open(device, SkyPenEditNoteTest.editor(1, 0));
		for (int i = 0; i < 4; i++) {
			edit.findViewById(R.id.ImgBtn_ImgAdd).performClick();
			idle();
			edit.findViewById(R.id.Btn_VoiceTake).performClick();
			device.run();
			// min(i + 1, 3) means i = 0, 1 and 2 expect 1, 2 and 3 records, and i = 3 expects 3
			// again.
			assertEquals(Math.min(i + 1, 3), count(edit.findViewById(R.id.EditSubLayout), AddRecord.class));
			// No toast appears before the limit, so the latest toast text stays null until the
			// fourth tap.
			assertEquals(i < 3 ? null : edit.getString(R.string.cannot_add), ShadowToast.getTextOfLatestToast());
		}
	}
}
