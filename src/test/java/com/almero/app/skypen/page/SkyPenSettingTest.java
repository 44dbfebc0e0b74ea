package com.almero.app.skypen.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.almero.app.skypen.Device;
import com.almero.app.skypen.R;
import com.almero.app.skypen.data.SettingInfo;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Main menu "settings" (SkyPenSetting): keep the screen on, one-hand control. */
@RunWith(RobolectricTestRunner.class)
public class SkyPenSettingTest {

	@Test
	public void screenAlwaysOnAndOneHandModeAreKeptAndUsed() throws Exception {
		SettingInfo.mScreenAlwaysOn = false;
		SettingInfo.setOneHandMode(0);
		Notes.save();
		Device device = new Device();
		Activity main = Notes.main(device);
		shadowOf(main).clickMenuItem(R.id.action_setting);
		Activity settings = device.run();

		SkyPenLockSettingTest.tapPreference(settings, "screen_always_on");
		SkyPenLockSettingTest.tapPreference(settings, "onehand_set");
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
		device.run();
		SettingInfo.mScreenAlwaysOn = false;
		SettingInfo.setOneHandMode(0);
		SettingInfo.load_dat(main);		// as kept in the preferences
		assertTrue(SettingInfo.mScreenAlwaysOn);
		assertEquals(1, SettingInfo.getOneHandMode());

		// the viewer keeps the screen on
		settings.finish();
		device.run();
		Activity view = Notes.tapFirst(device, main);
		assertTrue((view.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
	}

	/**
	 * In the editor a drag from the screen's edge opens the one-hand controller, whose
	 * transparency button shows the pen's alpha in its preview, each time it is opened.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theOneHandTransparencyPreviewShowsThePensAlphaEachTime() throws Exception {
		Notes.save();
		Device device = SkyPenEditNoteTest.device();
		device.start(SkyPenEditNoteTest.launcher()).findViewById(R.id.floating_action_button).performClick();
		Activity editor = SkyPenEditNoteTest.open(device, null);
		SettingInfo.setPenSetting(SettingInfo.mPenKind, 3, 128);	// as the transparency bar left it

		for (int time = 0; time < 2; time++) {
			edgeDragTo(editor, R.id.ctl_05);
			float density = editor.getResources().getDisplayMetrics().density;
			Bitmap preview = Bitmap.createBitmap((int) (240 * density), (int) (96 * density), Bitmap.Config.ARGB_8888);
			((ViewGroup) editor.findViewById(R.id.transbgview)).getChildAt(0).draw(new Canvas(preview));
			assertEquals(128, Color.alpha(preview.getPixel((int) (91 * density), (int) (35 * density))));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));	// the controller closes itself
		}
	}

	/** A finger pressed at the left edge, held until the controller shows, then lifted on button. */
	private static void edgeDragTo(Activity editor, int button) {
		View window = editor.getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 400, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 4, 400, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		// the controller's own coordinates lie below the status and action bars
		Rect frame = new Rect();
		window.getWindowVisibleDisplayFrame(frame);
		View target = editor.findViewById(button);
		int half = target.getHeight() / 2;
		float x = target.getLeft() + half;
		float y = editor.findViewById(R.id.controlview).getPaddingTop() + target.getBottom() - half
				+ frame.top + editor.getActionBar().getHeight();
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_MOVE, x, y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 910, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
