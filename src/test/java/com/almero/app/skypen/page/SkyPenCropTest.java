/*
 * Writes a 200x100 picture whose left half is green and right half red, opens the crop screen on
 * it with the square tool, and drags a rectangle from (20,10) to (180,90) in picture pixels. Those
 * points are mapped to window coordinates from the editing view's size and position. The test then
 * checks the PNG left in the cache directory. Native graphics mode gives the bitmaps real pixels,
 * which getPixel and decodeFile need.
 */
package com.almero.app.skypen.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.almero.app.skypen.R;
import com.almero.app.skypen.common.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.time.Duration;

/**
 * The crop screen as the editor starts it for a picked picture (data and type image/*, IS_CROP).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SkyPenCropTest {

	/**
	 * Dispatches through the activity, so the event reaches whichever view lies under the point,
	 * as a real touch would.
	 */
	private static void touch(Activity activity, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent ev = MotionEvent.obtain(t, t, action, x, y, 0);
		activity.dispatchTouchEvent(ev);
		ev.recycle();
	}

	/**
	 * A square drawn over the picture (200x100, green left half, red right half) from (20,10) to
	 * (180,90) is saved as ImageCrop.png of that part, returned with IS_CROP.
	 */
	@Test
	public void squareCutSavesTheChosenArea() {
		// This bare activity only supplies a files directory for the source picture.
		Activity app = Robolectric.buildActivity(Activity.class).get();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Bitmap picture = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.GREEN);
		Paint red = new Paint();
		red.setColor(Color.RED);
		new Canvas(picture).drawRect(100, 0, 200, 100, red);
		File file = new File(app.getFilesDir(), "picture.png");
		Util.saveBitmap(picture, file.getPath(), Bitmap.CompressFormat.PNG);

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SkyPenCrop.class);
		intent.setDataAndType(Uri.fromFile(file), "image/*");
		intent.putExtra("IS_CROP", true);
		// the picture loads in a background task, run here at once; touches are taken 500 ms later
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ActivityController<SkyPenCrop> controller = Robolectric.buildActivity(SkyPenCrop.class, intent).setup();
		SkyPenCrop activity = controller.get();
		// 600 ms of main-looper time passes the 500 ms delay before touches are taken.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		controller.windowFocusChanged(true);
		shadowOf(Looper.getMainLooper()).idle();

		activity.getActionBar().getCustomView().findViewById(R.id.thumb_default_menu_id_crop_sq).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View pen = ((ViewGroup) activity.findViewById(R.id.EditSubLayout)).getChildAt(0);
		int[] at = new int[2];
		pen.getLocationInWindow(at);
		// The picture is fitted into the view keeping its shape and centred. For a 400x300 view,
		// scale = min(2, 3) = 2, so the picture is 400x200 and top = (300 - 200) / 2 = 50 below
		// the view's top.
		float scale = Math.min(pen.getWidth() / 200f, pen.getHeight() / 100f);
		float left = at[0] + (pen.getWidth() - 200 * scale) / 2;
		float top = at[1] + (pen.getHeight() - 100 * scale) / 2;
		// (20,10) in picture pixels; at scale 2 this is left + 40, top + 20.
		touch(activity, MotionEvent.ACTION_DOWN, left + 20 * scale, top + 10 * scale);
		touch(activity, MotionEvent.ACTION_MOVE, left + 100 * scale, top + 50 * scale);
		touch(activity, MotionEvent.ACTION_MOVE, left + 180 * scale, top + 90 * scale);
		touch(activity, MotionEvent.ACTION_UP, left + 180 * scale, top + 90 * scale);

		shadowOf(activity).clickMenuItem(R.id.action_done);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("IS_CROP", false));
		Bitmap crop = BitmapFactory.decodeFile(activity.getCacheDir() + "/ImageCrop.png");
		// The size is 180 - 20 = 160 by 90 - 10 = 80; a delta of 1 allows for rounding through the
		// scale.
		assertEquals(160, crop.getWidth(), 1);
		assertEquals(80, crop.getHeight(), 1);
		// Columns 2 and width - 3 keep clear of the edges. The crop spans picture x 20 to 180
		// across the boundary at 100, so its left side is green and its right side red.
		assertEquals(Color.GREEN, crop.getPixel(2, 40));
		assertEquals(Color.RED, crop.getPixel(crop.getWidth() - 3, 40));
	}
}
