package com.almero.app.skypen.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import com.almero.app.skypen.Device;
import com.almero.app.skypen.R;
import com.almero.app.skypen.SkyPenProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** What other apps ask of the launcher reaches the screen that does it. */
@RunWith(RobolectricTestRunner.class)
public class SkyPenLauncherEntryTest {

	private Device mDevice;
	private final List<Activity> mCreated = new ArrayList<Activity>();

	@Before
	public void watchCreatedScreens() {
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new ActivityCreated() {
			@Override
			public void onActivityCreated(Activity activity, Bundle state) {
				mCreated.add(activity);
			}
		});
	}

	private Activity start(String action) throws Exception {
		return start(new Intent(action));
	}

	private Activity start(Intent intent) throws Exception {
		mDevice = new Device();
		// the app has run before: the caller's launcher is the one that answers
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		mCreated.clear();
		intent.setClass(RuntimeEnvironment.getApplication(), SkyPenLauncher.class);
		Activity top = mDevice.start(intent);
		return top;
	}

	private static File png() throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), "draw.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 90, out);
		}
		return file;
	}

	/** EDIT_DRAW: the editor takes the drawing (and deletes the file) and the pen colour; the launcher leaves at once. */
	@Test
	public void editDrawOpensTheEditorOnTheDrawing() throws Exception {
		File drawing = png();
		Activity edit = start(new Intent("com.almero.app.skypen.action.EDIT_DRAW").setData(Uri.fromFile(drawing))
				.putExtra("SEND_AOT_COLOR", 0xff0000ff));
		assertTrue(edit instanceof SkyPenEdit);
		assertEquals(0xff0000ff, edit.getIntent().getIntExtra("SEND_AOT_COLOR", 0));
		assertFalse(drawing.exists());
	}

	/** SEND: the shared picture and text go to a new note in the editor. */
	@Test
	public void sendOpensTheEditorWithImageAndText() throws Exception {
		Uri picture = Uri.fromFile(png());
		Activity edit = start(new Intent(Intent.ACTION_SEND).setType("image/*").putExtra(Intent.EXTRA_STREAM, picture)
				.putExtra(Intent.EXTRA_TEXT, "hello"));
		assertTrue(edit instanceof SkyPenEdit);
		assertEquals(picture, edit.getIntent().getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("hello", edit.getIntent().getStringExtra("TEXT_DATA"));
	}

	/** EDIT_ICON and EDIT_SKYPEN: the launcher waits for the editor and hands its result to the caller. */
	@Test
	public void editIconAndSkypenReturnTheEditorsResult() throws Exception {
		for (String action : new String[] {"com.almero.app.skypen.action.EDIT_ICON", "com.almero.app.skypen.action.EDIT_SKYPEN"}) {
			Activity edit = start(action);
			assertTrue(edit instanceof SkyPenEdit);
			assertEquals(action, edit.getIntent().getAction());
			Activity launcher = mCreated.get(0);
			edit.setResult(Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/Vnote/Note.jpg")));
			edit.finish();
			assertNull(mDevice.run());
			assertEquals(Activity.RESULT_OK, shadowOf(launcher).getResultCode());
			assertEquals("file:///sdcard/Vnote/Note.jpg", shadowOf(launcher).getResultIntent().getDataString());
		}
	}

	/** EDIT_ICON, editor menu Background, its transparent item, then save: the icon is clear where nothing is drawn. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void anIconOnATransparentBackgroundIsClear() throws Exception {
		Activity edit = start("com.almero.app.skypen.action.EDIT_ICON");
		shadowOf(edit).clickMenuItem(R.id.action_background);
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 4, 4);
		shadowOf(edit).clickMenuItem(R.id.action_save);
		assertNull(mDevice.run());
		Bitmap icon = shadowOf(mCreated.get(0)).getResultIntent().getParcelableExtra("data");
		assertEquals(48, icon.getWidth());
		assertEquals(0, Color.alpha(icon.getPixel(24, 24)));
	}

	/** SEARCH_LIST opens the main list searched for start_search_text; com.almero.app.Sketchpad.MAIN opens it whole. */
	@Test
	public void searchListAndSketchpadMainOpenTheMainList() throws Exception {
		SkyPenMainTest.note("Trip", 0);
		SkyPenMainTest.note("Work", 0);
		Activity main = start(new Intent("com.almero.app.skypen.action.SEARCH_LIST").putExtra("start_search_text", "rip"));
		assertTrue(main instanceof SkyPenMain);
		assertEquals(1, SkyPenMainTest.list(main).getCount());
		assertEquals("Trip", SkyPenMainTest.list(main).getSketchFileName(0));

		main.finish();
		mDevice.run();
		main = start("com.almero.app.Sketchpad.MAIN");
		assertTrue(main instanceof SkyPenMain);
		assertEquals(2, SkyPenMainTest.list(main).getCount());
	}

	/**
	 * GET_CONTENT from another app: the launcher opens the picture picker; a note tapped there
	 * and taken in the viewer's pick mode comes back to the caller as its picture's URI. The
	 * launcher's background setup must not touch the screen from its own thread.
	 */
	@Test
	public void getContentAnswersWithThePickedPicture() throws Exception {
		String dir = SkyPenMainTest.cursor(SkyPenProvider.CONTENT_URI, Notes.save(), "dir");
		final List<Throwable> crashes = new ArrayList<Throwable>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable e) {
				crashes.add(e);
			}
		});
		Activity pick;
		try {
			pick = start(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		assertEquals(new ArrayList<Throwable>(), crashes);
		assertTrue(pick instanceof SkyPenPickList);
		Activity view = Notes.tapFirst(mDevice, pick);
		view.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
		assertNull(mDevice.run());

		Activity launcher = mCreated.get(0);
		assertEquals(Activity.RESULT_OK, shadowOf(launcher).getResultCode());
		assertEquals("file://" + dir + "/MemoView.jpg", shadowOf(launcher).getResultIntent().getDataString());
	}

	private abstract static class ActivityCreated implements Application.ActivityLifecycleCallbacks {
		public void onActivityStarted(Activity activity) {}
		public void onActivityResumed(Activity activity) {}
		public void onActivityPaused(Activity activity) {}
		public void onActivityStopped(Activity activity) {}
		public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
		public void onActivityDestroyed(Activity activity) {}
	}
}
