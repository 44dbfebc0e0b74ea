/*
 * Drives the editor on a simulated device and checks what it draws and stores. That covers the
 * draw layer's bitmap and undo index, the note rows the content provider returns, the files in
 * each note's directory, and the broadcast sent after saving. Static helpers build a prepared
 * device, the intents that open the editor, finger strokes sent through the window, a Back press,
 * and a dump of all note rows; SkyPenEditLimitTest reuses them. setUp builds a new device before
 * every test, so the static settings that device() writes are set again each time.
 */
package com.almero.app.skypen.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.almero.app.skypen.Device;
import com.almero.app.skypen.R;
import com.almero.app.skypen.SkyPenConst;
import com.almero.app.skypen.SkyPenProvider;
import com.almero.app.skypen.data.SettingInfo;
import com.almero.app.skypen.page.customview.DrawPen;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** A note made, drawn, saved, extended and edited again in the editor, as SkyPenMain and the viewer open it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SkyPenEditNoteTest {

	private Device mDevice;

	@Before
	public void setUp() throws Exception {
		mDevice = device();
	}

	/** A device the app has started on before: storage granted, the canvas measured, room to save. */
	static Device device() throws Exception {
		Device device = new Device();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Gives the canvas a fixed 320 by 422 size, which the pixel checks at (150, 250) and (70,
		// 250) fall inside.
		SettingInfo.setCanvasSize(RuntimeEnvironment.getApplication(), 320, 422);
		// Points the app's storage paths at the emulated external storage directory, so files
		// written under them land on the test's storage.
		SkyPenConst.SDCARD_PATH = Environment.getExternalStorageDirectory().toString();
		SkyPenConst.DEFAULT_PATH = "/.almero.sketchpad";
		return device;
	}

	static Intent launcher() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), SkyPenLauncher.class);
	}

	/** Starts a screen and reads through the first-use tutorials it opens. */
	static Activity open(Device device, Intent intent) throws Exception {
		// A null intent keeps whatever screen is already on top, as after a button that started
		// the editor itself.
		if (intent != null) {
			device.start(intent);
		}
		device.run();
		// Taps the tutorial's right button and runs the device until a screen other than a
		// tutorial is on top.
		while (device.top() instanceof SkyPenTutorial) {
			device.top().findViewById(R.id.TutorialRButton).performClick();
			device.run();
		}
		return device.top();
	}

	/** The editor as SkyPenMain.createTemplate opens it for a new note (viewer's edit: PAGE_STATE 5, INDEX). */
	static Intent editor(int pageState, int noteId) {
		// Both FIRST_PGAE_INDEX (spelled as in the broadcast checked below) and INDEX carry the
		// note id, which is 0 for a new note.
		return new Intent(RuntimeEnvironment.getApplication(), SkyPenEdit.class).putExtra("FOLDER_INDEX", 0)
				.putExtra("FIRST_PGAE_INDEX", noteId).putExtra("INDEX", noteId).putExtra("PAGE_STATE", pageState)
				.putExtra("TEMPLATE_SET", 1);
	}

	/**
	 * Depth-first search that returns the first DrawPen found, or null when the subtree holds
	 * none.
	 */
	static DrawPen pen(View view) {
		if (view instanceof DrawPen) {
			return (DrawPen) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			DrawPen pen = pen(((ViewGroup) view).getChildAt(i));
			if (pen != null) {
				return pen;
			}
		}
		return null;
	}

	/** A finger stroke through the window, from (x, 200) to (x + 100, 300) of the canvas. */
	static DrawPen stroke(Activity editor, int x) throws Exception {
		DrawPen pen = pen(editor.getWindow().getDecorView());
		int[] at = new int[2];
		pen.getLocationInWindow(at);
		View window = editor.getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		// Sends eleven events ten milliseconds apart: down at i = 0, up at i = 10, and moves in
		// between, each 10 pixels further right and down. With x = 100 the stroke runs from (100,
		// 200) to (200, 300) in canvas coordinates and crosses (150, 250).
		for (int i = 0; i <= 10; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Adds the pen's window position so the points fall on the canvas, and sends them to
			// the decor view so the window's full touch dispatch handles them.
			window.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, at[0] + x + i * 10, at[1] + 200 + i * 10, 0));
		}
		return pen;
	}

	static void back(Device device) throws Exception {
		// Sends Back as a down and an up event to the top screen, then runs the device so the
		// resulting screen change or dialog takes effect.
		device.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		device.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		device.run();
	}

	static List<ContentValues> rows() {
		List<ContentValues> rows = new ArrayList<>();
		// Reads all note rows ordered by _id ascending; try-with-resources closes the cursor.
		try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
				.query(SkyPenProvider.CONTENT_URI, null, null, null, "_id")) {
			while (cursor.moveToNext()) {
				ContentValues row = new ContentValues();
				DatabaseUtils.cursorRowToContentValues(cursor, row);
				rows.add(row);
			}
		}
		return rows;
	}

	@Test
	public void newNoteFromTheMainScreensAddButtonTakesAStrokeOnItsDrawLayerAndUndoesIt() throws Exception {
		Notes.save();	// listed, so the main screen opens no new note itself
		// The main screen's add button starts the editor itself, so open gets no intent and only
		// steps through the tutorials.
		mDevice.start(launcher()).findViewById(R.id.floating_action_button).performClick();
		Activity editor = open(mDevice, null);
		assertTrue(editor instanceof SkyPenEdit);
		// PAGE_STATE 1 matches what editor(1, 0) builds for a new note.
		assertEquals(1, editor.getIntent().getIntExtra("PAGE_STATE", 0));

		DrawPen pen = stroke(editor, 100);
		// One stroke makes one undo entry, and (150, 250) lies on its path, so that pixel is
		// non-transparent until Undo clears it.
		assertEquals(1, pen.getUndoIndex());
		assertNotEquals(0, Color.alpha(pen.getRealBitmapDat().getPixel(150, 250)));

		editor.findViewById(R.id.ImgBtn_Undo).performClick();
		assertEquals(0, pen.getUndoIndex());
		assertEquals(0, Color.alpha(pen.getRealBitmapDat().getPixel(150, 250)));
	}

	@Test
	public void savingANoteWritesItsThumbnailThroughOpenCv() throws Exception {
		Activity editor = open(mDevice, editor(1, 0));
		stroke(editor, 100);
		shadowOf(editor).clickMenuItem(R.id.action_save);
		mDevice.run();

		List<ContentValues> rows = rows();
		assertEquals(1, rows.size());
		String dir = rows.get(0).getAsString("dir");
		// path names the thumbnail, and dir is the note directory, which also holds the note data,
		// the pen data and the full page image.
		assertEquals(dir + "/thumbnail.jpg", rows.get(0).getAsString("path"));
		assertTrue(new File(dir, "MemoDataNormal_v1.dat").exists());
		assertTrue(new File(dir, "pandata0.data").exists());
		Bitmap page = BitmapFactory.decodeFile(dir + "/MemoView.jpg");
		Bitmap thumbnail = BitmapFactory.decodeFile(dir + "/thumbnail.jpg");
		// The thumbnail is 0.3 of the page in each dimension, truncated; for example, a 320 by 422
		// page gives 96 by 126.
		assertEquals((int) (page.getWidth() * 0.3), thumbnail.getWidth());
		assertEquals((int) (page.getHeight() * 0.3), thumbnail.getHeight());
		assertEquals(Color.WHITE, page.getPixel(5, 5));	// the plain page's background
	}

	@Test
	public void savingWithTooLittleRoomOnStorageWritesNothing() throws Exception {
		Activity editor = open(mDevice, editor(1, 0));
		stroke(editor, 100);
		// Registered after the stroke and just before Save, so only the save sees the small free
		// space.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10000, 10000, 10000);	// 40 MB free
		shadowOf(editor).clickMenuItem(R.id.action_save);
		mDevice.run();

		// No row is inserted, and the internal_full message is the latest toast.
		assertEquals(0, rows().size());
		assertEquals(editor.getString(R.string.internal_full), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aPageAddedInTheEditorIsSavedAsTheNotesNextPage() throws Exception {
		Activity editor = open(mDevice, editor(1, 0));
		stroke(editor, 100);
		editor.findViewById(R.id.ImgBtn_AddNextEdit).performClick();
		// The dialog's page-add button saves the current page, so its row already exists when it
		// is read just below.
		ShadowDialog.getLatestDialog().findViewById(R.id.ImgBtn_PageAdd).performClick();
		mDevice.run();
		int first = rows().get(0).getAsInteger("_id");
		// Adding a page rewrites the editor's own intent: PAGE_STATE becomes 4 and
		// FIRST_PGAE_INDEX becomes the saved first page's id.
		assertEquals(4, editor.getIntent().getIntExtra("PAGE_STATE", 0));
		assertEquals(first, editor.getIntent().getIntExtra("FIRST_PGAE_INDEX", 0));

		stroke(editor, 50);
		back(mDevice);
		AlertDialog leave = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Save the changes?", shadowOf(leave).getMessage().toString());	// Yes saves
		// Yes on the leave dialog saves the second page.
		leave.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		mDevice.run();

		// The second row by _id is the added page; it points at the first page's row and has page
		// number 1.
		ContentValues page = rows().get(1);
		assertEquals(first, (int) page.getAsInteger("firstpage_id"));
		assertEquals(1, (int) page.getAsInteger("page_number"));
		// The first broadcast sent has the draw_result action and carries the first page's id and
		// the new page's row id.
		Intent result = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals("com.almero.app.skypen.draw_result", result.getAction());
		assertEquals(first, result.getIntExtra("FIRST_PGAE_INDEX", 0));
		assertEquals((int) page.getAsInteger("_id"), result.getIntExtra("INDEX", 0));
	}

	@Test
	public void editingASavedNoteLoadsItsPageAndSavesIntoTheSameRow() throws Exception {
		Activity editor = open(mDevice, editor(1, 0));
		stroke(editor, 100);
		shadowOf(editor).clickMenuItem(R.id.action_save);
		mDevice.run();
		ContentValues saved = rows().get(0);

		// Reopening the saved row must load the first stroke back onto the draw layer, which is
		// checked at (150, 250).
		editor = open(mDevice, editor(5, saved.getAsInteger("_id")));
		DrawPen pen = pen(editor.getWindow().getDecorView());
		assertNotEquals(0, Color.alpha(pen.getRealBitmapDat().getPixel(150, 250)));
		// With x = 20 the new stroke runs from (20, 200) to (120, 300) and crosses (70, 250),
		// which the first stroke never reaches.
		stroke(editor, 20);
		shadowOf(editor).clickMenuItem(R.id.action_save);
		mDevice.run();

		List<ContentValues> rows = rows();
		// There is still one row with the same directory, so saving an edited note writes into its
		// existing row instead of adding one.
		assertEquals(1, rows.size());
		assertEquals(saved.getAsString("dir"), rows.get(0).getAsString("dir"));
		Bitmap page = BitmapFactory.decodeFile(saved.getAsString("dir") + "/MemoView.jpg");
		// Both strokes show as dark pixels (red under 128) on the saved page image, so it holds
		// both the old ink and the new.
		assertTrue(Color.red(page.getPixel(150, 250)) < 128);
		assertTrue(Color.red(page.getPixel(70, 250)) < 128);
	}
}
