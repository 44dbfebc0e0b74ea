package com.almero.app.skypen.page;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;

import com.almero.app.skypen.Device;
import com.almero.app.skypen.R;
import com.almero.app.skypen.fragment.FolderBaseFragment;
import com.almero.app.skypen.fragment.SkyPenViewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The main screen on a tablet held upright, from the launcher: R.bool.tablet (sw600dp) gives it
 * the wide layout in both orientations; SkyPenDeleteSubFolderTest runs it in landscape.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp-port")
public class SkyPenMainWideTest {

	/** The folder list beside the note pane; a tapped note shows there and opens in the viewer; a tapped folder lists its notes beside. */
	@Test
	public void panesShowANoteAndAFolder() throws Exception {
		int f = SkyPenMainTest.folder("F");
		int c = SkyPenMainTest.note("c", f);
		int a = SkyPenMainTest.note("a", 0);
		Device device = new Device();
		Activity main = Notes.main(device);
		View folders = main.findViewById(R.id.folderFrameLayout);
		assertEquals(2, SkyPenMainTest.list(main).getCount());
		assertTrue(main.findViewById(R.id.view_layout).isShown());
		assertTrue(folders.isShown() && folders.getWidth() < main.findViewById(R.id.mainLayout).getWidth());

		SkyPenMainTest.click(main, 1);	// a, after the folder
		device.run();
		FolderBaseFragment notes = (FolderBaseFragment) main.getFragmentManager().findFragmentById(R.id.listFrameLayout);
		assertFalse(notes.getView().isShown());
		assertEquals(a, ((SkyPenViewFragment) main.getFragmentManager().findFragmentById(R.id.viewFrameLayout)).getCurrentId());
		main.findViewById(R.id.ImgBtn_View).performClick();
		Activity viewer = device.run();
		assertTrue(viewer instanceof SkyPenView);
		assertEquals(a, viewer.getIntent().getIntExtra("INDEX", -1));
		viewer.onBackPressed();
		assertSame(main, device.run());

		SkyPenMainTest.click(main, 0);	// F
		device.run();
		assertTrue(notes.getView().isShown());
		assertEquals(1, notes.getCount());
		assertEquals(c, notes.getSketchId(0));
	}
}
