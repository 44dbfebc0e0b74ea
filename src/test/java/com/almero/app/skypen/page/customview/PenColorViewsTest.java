/*
 * Two drawing checks run on native graphics so pixels can be read back. SkyPenColorSpoid is given
 * a laid-out page whose left half is red and right half blue, and a listener records what it
 * reports. UserSampleView is set to a green pen and drawn into a bitmap, which is then sampled.
 */
package com.almero.app.skypen.page.customview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.almero.app.skypen.component.listener.ColorSpoidListener;
import com.almero.app.skypen.data.SettingInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PenColorViewsTest {

	/**
	 * Measured exactly and laid out at the origin so the view has a real size to draw or be
	 * sampled at.
	 */
	private static void layout(View view, int w, int h) {
		view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, w, h);
	}

	/**
	 * The spoid reports the colour of the page under the finger: the sample while it moves, the
	 * pick when it is lifted.
	 */
	@Test
	public void spoidReportsThePageColourUnderTheFinger() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout page = new LinearLayout(activity);
		View left = new View(activity), right = new View(activity);
		left.setBackgroundColor(Color.RED);
		right.setBackgroundColor(Color.BLUE);
		page.addView(left, new LinearLayout.LayoutParams(100, 100));
		page.addView(right, new LinearLayout.LayoutParams(100, 100));
		// x from 0 to 99 is red and 100 to 199 is blue.
		layout(page, 200, 100);

		// got[0] keeps the picked colour and got[1] the sampled one.
		final int[] got = new int[2];
		SkyPenColorSpoid spoid = new SkyPenColorSpoid(activity, page);
		spoid.setListener(new ColorSpoidListener() {
			public void setSpoidColor(int color) { got[0] = color; }
			public void setSpoidSampleColor(int color) { got[1] = color; }
		});
		long t = SystemClock.uptimeMillis();
		// DOWN at (50,50) lands in the red half and already gives a sample; no MOVE is sent.
		spoid.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
		assertEquals(Color.RED, got[1]);
		// Lifting at (150,50), in the blue half, gives the pick.
		spoid.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 150, 50, 0));
		assertEquals(Color.BLUE, got[0]);
	}

	/**
	 * The pen preview draws its sample stroke in the colour set for the pen.
	 */
	@Test
	public void sampleShowsThePenColour() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SettingInfo.setPenSetting(3, 0, 8);
		SettingInfo.setPenSetting(3, 1, Color.GREEN);
		SettingInfo.setPenSetting(3, 2, 1);
		SettingInfo.setPenSetting(3, 3, 255);
		// Pen kind 3 was set to green with width 8 just before, and the preview reads those
		// settings.
		UserSampleView sample = new UserSampleView(activity, 200, 40, 3);
		sample.setUpPen(3, false);
		sample.drawSampleView();
		layout(sample, 200, 40);

		Bitmap shot = Bitmap.createBitmap(200, 40, Bitmap.Config.ARGB_8888);
		// Drawn into a bitmap so its pixels can be read; (20,20) is on the middle row of 40, and
		// (20,2) near the top edge must be transparent.
		sample.draw(new Canvas(shot));
		// the wave crosses the middle line at its start
		assertEquals(Color.GREEN, shot.getPixel(20, 20));
		assertTrue(Color.alpha(shot.getPixel(20, 2)) == 0);
	}
}
