/*
 * Drives an AddObject in drawing-text mode the way the editor does and checks where its recognised
 * text ends up. The page holds the object, and a side layout holds its tools. A listener creates
 * an AddText on addHWTextItem and hands it back through setEditTextView. Strokes are taken only in
 * mode 2 with drawing on. After a one-second idle the text holds question marks and sits where the
 * stroke began. saveObjectData appends ink not yet converted, and clear empties the tools layout.
 */
package com.almero.app.skypen.page.customview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.almero.app.skypen.component.FontInfoByte;
import com.almero.app.skypen.component.listener.AddObjectListener;
import com.almero.app.skypen.data.SettingInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The drawing-text mode as SkyPenEdit.callDrawTextMode opens it: the object over the page layer,
 * its tools in the base layer, and addHWTextItem giving it an empty text to feed.
 */
@RunWith(RobolectricTestRunner.class)
public class AddObjectTest {
	/**
	 * JUnit builds a new instance for each test method, so the activity and page are fresh every
	 * time.
	 */
	private final Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();
	private final RelativeLayout mPage = new RelativeLayout(mActivity);
	private AddObject mObject;
	private AddText mText;
	/**
	 * Set only by the listener's addObjectClose, which the second tool button is expected to
	 * trigger.
	 */
	private boolean mClosed;

	/**
	 * Sends DOWN, one MOVE at the midpoint and UP 40 ms later, all with the same down time; for
	 * (100,300) to (200,320) the move is at (150,310). Only the DOWN result is returned, because
	 * that decides whether the view takes the gesture.
	 */
	private boolean stroke(float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		boolean taken = mObject.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		mObject.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
		mObject.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x1, y1, 0));
		return taken;
	}

	@Test
	public void writingInTextModeFeedsTheTextWhereItWasWritten() {
		SettingInfo.mPenKind = 3;
		SettingInfo.setPenSetting(3, 0, 6);
		SettingInfo.setPenSetting(3, 1, Color.BLUE);
		SettingInfo.setPenSetting(3, 2, 1);
		SettingInfo.setPenSetting(3, 3, 255);
		// The layer exists only to supply getPaintMode; its 720 x 1280 matches the size given to
		// AddObject and AddText.
		DrawPen layer = new DrawPen(mActivity, 720, 1280, 3, true);
		FrameLayout base = new FrameLayout(mActivity);
		LinearLayout edit = new LinearLayout(mActivity);
		edit.addView(mPage);
		edit.addView(base);
		mActivity.setContentView(edit);

		mObject = new AddObject(mActivity, base, layer.getPaintMode(), 720, 1280);
		mObject.setListener(new AddObjectListener() {
			public void addObjectClose() { mClosed = true; }
			public void addHWTextItem() {
				// Added at index 0 so the text lies under the AddObject in the page's drawing
				// order.
				mText = new AddText(mActivity, 720, 1280, 70, ViewGroup.LayoutParams.WRAP_CONTENT, false, "", new FontInfoByte(), 0, 0, 0, 0, false);
				mText.setStartPos(5, 10, true);
				mPage.addView(mText, 0);
				mObject.setEditTextView(mText);
			}
		});
		mPage.addView(mObject);
		LinearLayout tools = (LinearLayout) mObject.getToolsView();
		tools.getChildAt(0).performClick();

		// only the text mode takes the pen
		assertFalse(stroke(100, 300, 200, 320));
		mObject.changeMode(2);
		assertEquals(2, mObject.getMode());
		mObject.setDrawing(false);
		// Mode 2 alone is not enough; with setDrawing(false) the stroke is still refused.
		assertFalse(stroke(100, 300, 200, 320));
		mObject.setDrawing(true);
		assertTrue(stroke(100, 300, 200, 320));
		// Conversion is not immediate: the text is still empty right after the stroke.
		assertEquals("", mText.getTextString());

		// Advancing the main looper by 1000 ms lets the delayed conversion run; the check is on
		// its shape, one or more question marks, not on words.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertTrue(mText.getTextString().matches("\\?+"));
		// The text is offset by its padding so its content starts at the stroke's first point: x =
		// 100 - paddingLeft, y = 300 - paddingTop.
		assertEquals(100 - mText.getPaddingLeft(), mText.getTranslationX(), 0);
		assertEquals(300 - mText.getPaddingTop(), mText.getTranslationY(), 0);

		// the ink still waiting when the page is saved goes in too, behind the first
		String first = mText.getTextString();
		// This stroke is not idled, so only saveObjectData can bring it into the text; the x
		// position stays at the first stroke's.
		stroke(300, 300, 400, 320);
		mObject.saveObjectData();
		assertTrue(mText.getTextString().length() > first.length());
		assertEquals(100 - mText.getPaddingLeft(), mText.getTranslationX(), 0);

		tools.getChildAt(1).performClick();
		assertTrue(mClosed);
		mObject.clear();
		// The tools lived in base, so after clear it must have no children.
		assertEquals(0, base.getChildCount());
	}
}
