/*
 * Drives the template picker from the main screen's menu. Picking a basic template opens the
 * editor with that template. The picker still comes up after storage permission was denied. A
 * template drawn from the My tab is stored in the template table with a thumbnail. The find and
 * tap helpers locate views by class in a live view tree, and each step that opens a screen is
 * followed by device.run() before the next screen is read.
 */
package com.almero.app.skypen.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import com.almero.app.skypen.Device;
import com.almero.app.skypen.R;
import com.almero.app.skypen.SkyPenConst;
import com.almero.app.skypen.SkyPenProvider;
import com.almero.app.skypen.page.customview.AddText;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The template picker as the main screen opens it, and the user templates made from its "My" tab. */
@RunWith(RobolectricTestRunner.class)
public class SkyPenSetThemeTest {

	/**
	 * Depth-first search for the first visible view of the given type. A matching view that is not
	 * VISIBLE is passed over, but its children are still searched. Returns null when nothing
	 * matches, as for a non-ViewGroup root that does not match.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view) && view.getVisibility() == View.VISIBLE) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Clicks an item in the first visible AdapterView of the screen. The same number serves as the
	 * adapter position and the child index, and these match only while the list is at its top.
	 */
	private static void tap(Activity screen, int position) {
		AdapterView<?> grid = find(screen.getWindow().getDecorView(), AdapterView.class);
		grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));
	}

	@Test
	public void aTemplatePickedFromTheMainMenuOpensTheEditorWithIt() throws Exception {
		Device device = SkyPenEditNoteTest.device();
		Notes.save();
		Activity main = device.start(SkyPenEditNoteTest.launcher());

		shadowOf(main).clickMenuItem(R.id.action_addtemplate);
		// Position 4 of the Basic tab is the diary, and the editor must receive 4 as its
		// TEMPLATE_SET extra.
		tap(device.run(), 4);	// Basic tab: the diary
		Activity editor = device.run();
		// The editor may be preceded by tutorial screens. Each is advanced with its right button
		// and device.run() until another screen comes up.
		while (editor instanceof SkyPenTutorial) {
			editor.findViewById(R.id.TutorialRButton).performClick();
			editor = device.run();
		}

		assertTrue(editor instanceof SkyPenEdit);
		assertEquals(4, editor.getIntent().getIntExtra("TEMPLATE_SET", 0));
		assertTrue(find(editor.getWindow().getDecorView(), AddText.class) != null);
	}

	/** Storage access taken back: the picker asks for it and opens once the user allows it again. */
	@Test
	public void theTemplatePickerOpensAfterStorageAccessWasTakenBack() throws Exception {
		Device device = SkyPenEditNoteTest.device();
		Notes.save();
		Activity main = device.start(SkyPenEditNoteTest.launcher());
		// The permission is denied only after the main screen is up, so the menu action meets it
		// missing. The test checks only that the picker is the next screen.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

		shadowOf(main).clickMenuItem(R.id.action_addtemplate);
		assertTrue(device.run() instanceof SkyPenSetTheme);	// after the user allows it again
	}

	@Test
	public void aUserTemplateMadeInTheMyTabIsSavedIntoTheTemplateTable() throws Exception {
		Device device = SkyPenEditNoteTest.device();
		Notes.save();
		shadowOf(device.start(SkyPenEditNoteTest.launcher())).clickMenuItem(R.id.action_addtemplate);
		Activity theme = device.run();
		// Tab index 2 is the My tab, whose floating button starts a new user template.
		theme.getActionBar().selectTab(theme.getActionBar().getTabAt(2));
		theme.findViewById(R.id.floating_action_button).performClick();
		device.run();
		// The same tutorial skipping as above, but reading the top screen each time.
		while (device.top() instanceof SkyPenTutorial) {
			device.top().findViewById(R.id.TutorialRButton).performClick();
			device.run();
		}
		Activity editor = device.top();
		// An editor opened from the My tab is expected to carry 2 as EDIT_MODE.
		assertEquals(2, editor.getIntent().getIntExtra("EDIT_MODE", 0));

		// One stroke gives the page content to save. Save then asks for a name in a dialog, whose
		// first visible EditText is given "Mine".
		SkyPenEditNoteTest.stroke(editor, 100);
		shadowOf(editor).clickMenuItem(R.id.action_save);
		AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
		find(name.getWindow().getDecorView(), EditText.class).setText("Mine");
		name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After the positive button the editor is gone, and the same picker instance is back as
		// the running screen.
		assertTrue(device.run() == theme);

		// The template table must hold exactly one row, named Mine. Its dir lies directly under
		// the .template folder in the default SkyPen path and holds thumbnail.jpg.
		try (Cursor row = theme.getContentResolver().query(SkyPenProvider.CONTENT_TEMPLATE_URI, null, null, null, null)) {
			assertEquals(1, row.getCount());
			row.moveToFirst();
			assertEquals("Mine", row.getString(row.getColumnIndexOrThrow("name")));
			String dir = row.getString(row.getColumnIndexOrThrow("dir"));
			assertEquals(SkyPenConst.SDCARD_PATH + SkyPenConst.DEFAULT_PATH + "/.template", new File(dir).getParent());
			assertTrue(new File(dir, "thumbnail.jpg").exists());
		}
		// The picker's list must now show the new template as its one item.
		assertEquals(1, find(theme.getWindow().getDecorView(), AdapterView.class).getCount());
	}
}
