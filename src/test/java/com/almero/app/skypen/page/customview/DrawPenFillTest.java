package com.almero.app.skypen.page.customview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.almero.app.skypen.data.SettingInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The paint bucket (pen kind 13) of a page layer, as the editor uses it: a tap inside a closed
 * stroke fills the inside with the bucket colour, and nothing past the stroke.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawPenFillTest {

	private static void touch(DrawPen pen, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent ev = MotionEvent.obtain(t, t, action, x, y, 0);
		pen.dispatchTouchEvent(ev);
		ev.recycle();
	}

	@Test
	public void bucketFillsTheClosedArea() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SettingInfo.setPenSetting(3, 0, 6);
		SettingInfo.setPenSetting(3, 1, Color.BLUE);
		SettingInfo.setPenSetting(3, 2, 1);
		SettingInfo.setPenSetting(3, 3, 255);
		SettingInfo.setPenSetting(13, 1, Color.RED);
		SettingInfo.setPenSetting(13, 2, 1);
		DrawPen pen = new DrawPen(activity, 200, 200, 3, true);

		// a square outline from (50,50) to (150,150)
		touch(pen, MotionEvent.ACTION_DOWN, 50, 50);
		touch(pen, MotionEvent.ACTION_MOVE, 150, 50);
		touch(pen, MotionEvent.ACTION_MOVE, 150, 150);
		touch(pen, MotionEvent.ACTION_MOVE, 50, 150);
		touch(pen, MotionEvent.ACTION_MOVE, 50, 50);
		touch(pen, MotionEvent.ACTION_UP, 50, 50);

		int empty = count(pen, 0);
		pen.setUpPen(13);
		touch(pen, MotionEvent.ACTION_DOWN, 100, 100);
		touch(pen, MotionEvent.ACTION_UP, 100, 100);

		// Only empty pixels turned red, all of them inside the outline: the inside less the
		// stroke and the corners its curve cuts off.
		int filled = count(pen, Color.RED);
		assertEquals(empty - filled, count(pen, 0));
		assertTrue(filled > 7000);
		for (int y = 0; y < 200; y++) {
			for (int x = 0; x < 200; x++) {
				if (pen.mBitmap.getPixel(x, y) == Color.RED) {
					assertTrue("filled at " + x + "," + y, x > 50 && x < 150 && y > 50 && y < 150);
				}
			}
		}
		assertEquals(Color.BLUE, pen.mBitmap.getPixel(50, 100));
		assertEquals(0, pen.mBitmap.getPixel(10, 10));
	}

	private static int count(DrawPen pen, int color) {
		int n = 0;
		for (int y = 0; y < 200; y++) {
			for (int x = 0; x < 200; x++) {
				if (pen.mBitmap.getPixel(x, y) == color) {
					n++;
				}
			}
		}
		return n;
	}
}
