/*
 * Runs, under Robolectric, the background services that save notes from other callers, each
 * started by the intent its caller sends. The run helper resolves the implicit intent to a service
 * in this package, builds and starts it, and polls until the service stops itself. The tests then
 * read the provider's note rows in id order and check the files in each note's dir. AOT_SAVE is
 * run with storage free and with storage nearly full. BG_SAVE is run after the main screen has
 * started once, and its completion broadcast is checked too.
 */
package com.almero.app.skypen.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.almero.app.skypen.Device;
import com.almero.app.skypen.SkyPenProvider;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowStatFs;

/** The services that save notes in the background, started with their callers' intents. */
@RunWith(RobolectricTestRunner.class)
public class SkyPenOutSideSaveTest {

	/**
	 * The test application, whose package manager, content resolver and sent broadcasts the tests
	 * use.
	 */
	private final Application mApp = RuntimeEnvironment.getApplication();
	private Device mDevice;

	@Before
	public void device() throws Exception {
		mDevice = new Device();		// storage mounted
		shadowOf(mApp).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Notes.exportable();
	}

	/**
	 * Writes a 120 by 160 PNG at quality 100 into the external storage root under the given name;
	 * the bytes are PNG whatever extension the name has.
	 */
	private static File picture(String name) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** Runs the service the intent resolves to until it stops itself. */
	private ServiceController<?> run(Intent intent) throws Exception {
		// resolveService matches the action and package; the resolved class name then makes the
		// intent explicit and is loaded by name to build the service.
		ResolveInfo service = mApp.getPackageManager().resolveService(intent, 0);
		intent.setClassName(service.serviceInfo.packageName, service.serviceInfo.name);
		// The loaded class is cast to a Service subclass, which resolveService guarantees for what
		// it returns.
		@SuppressWarnings("unchecked")
		ServiceController<?> controller = Robolectric.buildService(
				(Class<? extends android.app.Service>) Class.forName(service.serviceInfo.name), intent).create().startCommand(0, 1);
		// Polls at most 100 times with 50 ms sleeps, about five seconds, idling the main looper
		// each round so work the service posts there runs; the assertion after the loop fails the
		// test if it never stops.
		for (int i = 0; i < 100 && !shadowOf(controller.get()).isStoppedBySelf(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(shadowOf(controller.get()).isStoppedBySelf());
		return controller;
	}

	/**
	 * Column 0 is _id, 1 dir, 2 name, 3 firstpage_id; ordering by _id gives rows in the order they
	 * were inserted. The caller closes the cursor.
	 */
	private Cursor notes() {
		return mApp.getContentResolver().query(SkyPenProvider.CONTENT_URI,
				new String[] {"_id", "dir", "name", "firstpage_id"}, null, null, "_id");
	}

	/** An always-on-top memo app hands its drawing (AOT_SAVE, file URI): it becomes a note, the file goes. */
	@Test
	public void aotSaveMakesANoteOfTheDrawing() throws Exception {
		File drawing = picture("aot.png");
		run(new Intent("com.almero.app.skypen.action.AOT_SAVE", Uri.fromFile(drawing)).setPackage(mApp.getPackageName()));

		try (Cursor notes = notes()) {
			assertEquals(1, notes.getCount());
			notes.moveToFirst();
			// Column 1 is the note's directory, where the saved image and its thumbnail are
			// expected.
			assertTrue(new File(notes.getString(1), "MemoView.jpg").exists());
			assertTrue(new File(notes.getString(1), "thumbnail.jpg").exists());
		}
		assertFalse(drawing.exists());
	}

	/** With storage nearly full, AOT_SAVE makes no note and keeps the drawing. */
	@Test
	public void aotSaveOnAFullStorageKeepsTheDrawing() throws Exception {
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10000, 10000, 10000);	// 40 MB free
		File drawing = picture("aot.png");
		run(new Intent("com.almero.app.skypen.action.AOT_SAVE", Uri.fromFile(drawing)).setPackage(mApp.getPackageName()));

		try (Cursor notes = notes()) {
			assertEquals(0, notes.getCount());
		}
		assertTrue(drawing.exists());
	}

	/** SkyPenMain's PDF import hands the converted pages (BG_SAVE): one note, one page per image. */
	@Test
	public void bgSaveMakesANoteWithAPagePerImage() throws Exception {
		Notes.main(mDevice);		// the main screen, which measured the canvas the pages get
		Intent intent = new Intent("com.almero.app.skypen.action.BG_SAVE").setPackage(mApp.getPackageName());
		intent.putExtra("PDF_BG_NAME", "Trip");
		intent.putExtra("PDF_BG_LIST", new String[] {picture("p1.jpg").getPath(), picture("p2.jpg").getPath()});
		intent.putExtra("FOLDER_INDEX", 0);
		run(intent).destroy();

		try (Cursor notes = notes()) {
			// Two rows: the note, then its second page, whose firstpage_id (column 3) holds the
			// first row's id.
			assertEquals(2, notes.getCount());
			notes.moveToFirst();
			int first = notes.getInt(0);
			assertEquals("Trip", notes.getString(2));
			assertTrue(new File(notes.getString(1), "MemoView.jpg").exists());
			notes.moveToNext();
			assertEquals(first, notes.getInt(3));
		}
		// Takes the last broadcast the application sent; addNext defaults to true here, so a
		// missing extra fails the check.
		Intent done = shadowOf(mApp).getBroadcastIntents().get(shadowOf(mApp).getBroadcastIntents().size() - 1);
		assertEquals("com.almero.app.skypen.action.BG_SAVE_COMPLETE", done.getAction());
		assertFalse(done.getBooleanExtra("addNext", true));
	}
}
