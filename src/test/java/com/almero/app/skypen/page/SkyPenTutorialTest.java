/*
 * Starts the editor directly and checks that the one-hand-control tutorial is shown in front of it
 * and takes three presses of its right button. It must then be recorded as seen, so a second
 * editor start goes straight to SkyPenEdit.
 */
package com.almero.app.skypen.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.almero.app.skypen.Device;
import com.almero.app.skypen.R;
import com.almero.app.skypen.common.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The editor's first-use tutorial: shown once, read page by page, then marked as seen. */
@RunWith(RobolectricTestRunner.class)
public class SkyPenTutorialTest {

	@Test
	public void theEditorShowsItsTutorialOnceAndItIsMarkedSeenWhenRead() throws Exception {
		Device device = SkyPenEditNoteTest.device();
		Activity tutorial = device.start(SkyPenEditNoteTest.editor(1, 0));
		assertTrue(tutorial instanceof SkyPenTutorial);
		assertEquals("tutorial_onehandctl", tutorial.getIntent().getStringExtra("TUTORIAL MODE"));

		// Counts presses until the tutorial is no longer on top; device.run() after each press
		// lets the screen change happen.
		int pages = 0;
		for (; device.top() == tutorial; pages++) {
			tutorial.findViewById(R.id.TutorialRButton).performClick();
			device.run();
		}
		assertEquals(3, pages);
		assertTrue(device.top() instanceof SkyPenEdit);
		assertTrue(Util.getTutorialState(tutorial, "tutorial_onehandctl"));
		// Only the tutorial that was read is marked; the master tutorial stays unseen.
		assertFalse(Util.getTutorialState(tutorial, "tutorial_master"));

		device.top().finish();
		device.run();
		// With the state stored, the same start intent now yields the editor itself.
		assertTrue(device.start(SkyPenEditNoteTest.editor(1, 0)) instanceof SkyPenEdit);
	}
}
