/*
 * Tests the background colour picker screen by dragging its hue strip with synthetic touches, then
 * checking the RGB readouts and the colour in the result. The activity is built, focused and its
 * main looper idled before any touch, so the picker's views have their laid-out sizes. The helper
 * hands each event straight to one view rather than routing it through the window.
 */
package com.almero.app.skypen.page;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.almero.app.skypen.R;
import com.almero.app.skypen.page.customview.SkyPenColorPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SkyPenBackColorSetTest {

	/**
	 * Builds a one-pointer event whose down time and event time are the same instant, dispatches
	 * it and recycles it back to the event pool.
	 */
	private static void touch(View view, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent ev = MotionEvent.obtain(t, t, action, x, y, 0);
		view.dispatchTouchEvent(ev);
		ev.recycle();
	}

	/**
	 * A colour picked in the free picker (a third across the hue, full saturation and
	 * brightness: green) becomes the preview, the RGB readout and the colour that Done returns.
	 */
	@Test
	public void pickedColourIsReturned() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Focus plus an idle main looper let posted layout work run; without it the hue view could
		// still report a width of 0.
		Activity activity = Robolectric.buildActivity(SkyPenBackColorSet.class).setup().windowFocusChanged(true).get();
		shadowOf(Looper.getMainLooper()).idle();

		SkyPenColorPicker picker = (SkyPenColorPicker) ((ViewGroup) activity.findViewById(R.id.PickerLayout)).getChildAt(0);
		View hue = picker.mColorMainPicker;
		// Down at the strip's left edge, then move and up a third of the way across, e.g. x = 100
		// on a 300 px strip.
		touch(hue, MotionEvent.ACTION_DOWN, 0, 0);
		touch(hue, MotionEvent.ACTION_MOVE, hue.getWidth() / 3f, 0);
		touch(hue, MotionEvent.ACTION_UP, hue.getWidth() / 3f, 0);

		assertEquals("0", ((TextView) activity.findViewById(R.id.RedValueEditText)).getText().toString());
		assertEquals("255", ((TextView) activity.findViewById(R.id.GreenValueEditText)).getText().toString());
		activity.findViewById(R.id.action_button_done).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// 0xFF00FF00 is opaque pure green; the default 0 makes a missing extra fail the check.
		assertEquals(0xFF00FF00, shadowOf(activity).getResultIntent().getIntExtra("COLOR_DATA", 0));
	}
}
