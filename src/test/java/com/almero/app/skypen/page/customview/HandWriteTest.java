/*
 * Joins a DrawPen page layer to a HandWriteEditLayout holding a HandWriteEdit pad, as the editor
 * joins them. The two listeners stand in for the editor. setHandwritingOnDrawingView copies the
 * pad's bitmap into the layer at (FRAME_X, FRAME_Y) and clears the pad, and setErasePath shifts
 * eraser paths by the same origin before adding them to the layer. setUp measures and lays out the
 * panel so touches sent to it reach the pad. The first two tests write one line and read the
 * layer's pixels and undo count. The third drives a HandWriteFrame alone, checking its edge stop,
 * the pan it reports and its move to the next line.
 */
package com.almero.app.skypen.page.customview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.almero.app.skypen.component.DrawData;
import com.almero.app.skypen.component.listener.HandWriteEditListener;
import com.almero.app.skypen.component.listener.HandWriteFrameListener;
import com.almero.app.skypen.component.listener.HandWriteLayoutListener;
import com.almero.app.skypen.data.SettingInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The handwriting pad in its panel over a page layer, joined as the editor joins them: the pad's
 * strokes are merged into the layer at the frame's page position (SkyPenEdit
 * setHandwritingOnDrawingView), its eraser strokes are offset by it (SkyPenEdit setErasePath).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HandWriteTest {
	private static final int PAGE_W = 480, PAGE_H = 800;
	// the frame on the page, in page units at zoom 1
	private static final int FRAME_X = 200, FRAME_Y = 300, FRAME_W = 120;

	private DrawPen mLayer;
	private HandWriteEditLayout mLayout;
	private HandWriteEdit mEdit;
	/**
	 * The frame's page height keeps the pad's aspect ratio, with integer division; a 360 x 180 pad
	 * gives 120 * 180 / 360 = 60.
	 */
	private int mFrameH;
	/**
	 * The part of the panel above the pad; writeLine adds it because touches go to the whole
	 * panel, not the pad.
	 */
	private int mToolbarH;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SettingInfo.mPenKind = 3;
		SettingInfo.setPenSetting(3, 0, 6);
		SettingInfo.setPenSetting(3, 1, Color.BLUE);
		SettingInfo.setPenSetting(3, 2, 1);
		SettingInfo.setPenSetting(3, 3, 255);
		// Setting for pen kind 22, the eraser the second test switches the pad to.
		SettingInfo.setPenSetting(22, 0, 10);

		mLayer = new DrawPen(activity, PAGE_W, PAGE_H, 3, true);
		mLayout = new HandWriteEditLayout(activity, PAGE_W, PAGE_H);
		mFrameH = FRAME_W * mLayout.getEditHeight() / mLayout.getEditWidth();
		mToolbarH = mLayout.getLayoutParams().height - mLayout.getEditHeight();

		mEdit = new HandWriteEdit(activity, PAGE_W, PAGE_H, FRAME_W, mFrameH);
		mEdit.setListener(mEditListener);
		mLayout.setListener(mLayoutListener);
		mLayout.setEditView(mEdit, true);
		mEdit.setUpPen(SettingInfo.mPenKind);
		mEdit.setZoom(mLayout.getEditWidth(), mLayout.getEditHeight());

		int w = mLayout.getLayoutParams().width, h = mLayout.getLayoutParams().height;
		// Measured and laid out at exactly its layout-param size so its children get real bounds;
		// without this, touches would not reach the pad at the right place.
		mLayout.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		mLayout.layout(0, 0, w, h);
	}

	/**
	 * A line written across the middle of the pad, from a fifth to three fifths of its width.
	 */
	private void writeLine() {
		// x goes from w/5 to 3w/5 in ten steps of w/25; for w = 500 that is 100 to 300 in steps of
		// 20, at the pad's vertical middle.
		float y = mToolbarH + mLayout.getEditHeight() / 2f;
		float w = mLayout.getEditWidth();
		long t = SystemClock.uptimeMillis();
		touch(t, MotionEvent.ACTION_DOWN, w / 5, y);
		for (int i = 1; i <= 10; i++) {
			touch(t, MotionEvent.ACTION_MOVE, w / 5 + w * 2 / 5 * i / 10, y);
		}
		touch(t, MotionEvent.ACTION_UP, w * 3 / 5, y);
	}

	private void touch(long t, int action, float x, float y) {
		MotionEvent ev = MotionEvent.obtain(t, t, action, x, y, 0);
		mLayout.dispatchTouchEvent(ev);
		ev.recycle();
	}

	private int alphaAt(int x, int y) {
		// Reads the layer's own bitmap; alpha 0 means nothing was drawn there.
		return Color.alpha(mLayer.getRealBitmapDat().getPixel(x, y));
	}

	@Test
	public void strokeOnThePadLandsOnTheLayerUnderTheFrame() {
		writeLine();

		int y = FRAME_Y + mFrameH / 2;
		// Pad x from 1/5 to 3/5 of its width maps into the frame: 200 + 24 = 224 to 200 + 72 =
		// 272, so 248 (two fifths) must be inked in the pen colour.
		assertTrue(alphaAt(FRAME_X + FRAME_W * 2 / 5, y) > 0);
		assertEquals(Color.BLUE & 0xFFFFFF, mLayer.getRealBitmapDat().getPixel(FRAME_X + FRAME_W * 2 / 5, y) & 0xFFFFFF);
		// page units: the stroke is as long as on the pad divided by the zoom, and not outside the frame
		assertEquals(0, alphaAt(FRAME_X + FRAME_W * 4 / 5, y));
		// The same point without the frame origin, (48, mFrameH/2), stays empty, showing the frame
		// offset was applied.
		assertEquals(0, alphaAt(FRAME_W * 2 / 5, mFrameH / 2));
		// merged strokes leave the pad, and the layer can undo them
		assertFalse(mEdit.hasDrawing());
		assertEquals(1, mLayer.getUndoSize());
	}

	@Test
	public void eraserOnThePadErasesTheLayerUnderTheFrame() {
		// The layer starts fully opaque red, so the eraser has something to remove and untouched
		// pixels keep alpha 255.
		Bitmap ink = Bitmap.createBitmap(PAGE_W, PAGE_H, Bitmap.Config.ARGB_8888);
		ink.eraseColor(Color.RED);
		mLayer.setReadDat(ink);
		mEdit.setUpPen(22);

		writeLine();

		int y = FRAME_Y + mFrameH / 2;
		// Erased at 248 inside the stroke; left alone at 296 and at the point without the frame
		// offset.
		assertEquals(0, alphaAt(FRAME_X + FRAME_W * 2 / 5, y));
		assertEquals(255, alphaAt(FRAME_X + FRAME_W * 4 / 5, y));
		assertEquals(255, alphaAt(FRAME_W * 2 / 5, mFrameH / 2));
		assertFalse(mEdit.hasDrawing());
		assertEquals(1, mLayer.getUndoSize());
	}

	/**
	 * Dragged past the right edge the frame stops there and the page is panned by the rest, and
	 * moving on from the end of a line starts the next one.
	 */
	@Test
	public void frameStopsAtTheEdgeAndPansThePage() {
		// pan sums what the frame asks the page to move by; changed counts change notices.
		final int[] pan = new int[2];
		final int[] changed = new int[1];
		HandWriteFrame frame = new HandWriteFrame(mLayer.getContext(), PAGE_W, PAGE_H,
				mLayout.getEditWidth(), mLayout.getEditHeight(), 0);
		frame.setListener(new HandWriteFrameListener() {
			public void onHandWriteFrameChanged() { changed[0]++; }
			public int setTransByHandFrame(int x, int y) { pan[0] += x; pan[1] += y; return 1; }
			public int getHandScrollY(boolean naviHide) { return 0; }
			public int getViewWidth() { return PAGE_W; }
			public int getViewHeight() { return PAGE_H; }
			public void setNaviKeyEnable(boolean enable) { }
		});
		frame.setMove(true);
		int left = frame.getFrameLeft(), top = frame.getFrameTop();
		int maxLeft = PAGE_W - frame.getFrameWidth();
		long t = SystemClock.uptimeMillis();
		// Pressed one pixel inside the frame's corner, then dragged a whole page width right, far
		// past the edge.
		frame.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, left + 1, top + 1, 0));
		frame.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, left + 1 + PAGE_W, top + 1, 0));
		frame.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, left + 1 + PAGE_W, top + 1, 0));

		// The frame stops at PAGE_W - width and the rest goes to the pan: with left 0 and width
		// 200, maxLeft is 280 and the pan 0 + 480 - 280 = 200.
		assertEquals(maxLeft, frame.getFrameLeft());
		assertEquals(left + PAGE_W - maxLeft, pan[0]);
		assertEquals(1, changed[0]);

		// autoMoveFrame(1) brings the frame back to its first left and one frame height down, with
		// one more change notice.
		frame.autoMoveFrame(1);
		assertEquals(left, frame.getFrameLeft());
		assertEquals(top + frame.getFrameHeight(), frame.getFrameTop());
		assertEquals(2, changed[0]);
	}

	private HandWriteLayoutListener mLayoutListener = new HandWriteLayoutListener() {
		@Override
		public void closeHandWriteMode() {
		}

		@Override
		public void changePenMode(int penKind) {
		}

		@Override
		public void setHandwritingOnDrawingView() {
			// An empty pad is skipped, so nothing is merged and no undo entry is added.
			if (!mEdit.hasDrawing()) {
				return;
			}
			Bitmap draw = mEdit.getDrawingBitmap();
			// The layer is given its own mutable copy because the pad's bitmap is recycled on the
			// next line.
			mLayer.setHandDrawing(draw.copy(Bitmap.Config.ARGB_8888, true), FRAME_X, FRAME_Y, false);
			draw.recycle();
			// Clearing the pad is what makes hasDrawing false after the merge.
			mEdit.eraseingDraw();
		}

		@Override
		public void setDrawingOnHandFrame() {
		}
	};

	private HandWriteEditListener mEditListener = new HandWriteEditListener() {
		@Override
		public void putDrawPath(Path path) {
		}

		@Override
		public void setErasePath(Path path, Paint paint) {
			// The path is shifted in place from frame coordinates to page coordinates before it
			// reaches the layer.
			path.offset(FRAME_X, FRAME_Y);
			mLayer.addErasePath(path, paint);
		}

		@Override
		public void setErasePoint(float x, float y, DrawData drawdata) {
		}

		@Override
		public void setUpdataUndoRedo(boolean undo, boolean redo) {
		}

		@Override
		public void callHandWriteHandler() {
		}

		@Override
		public void setHistoryColor(int color) {
		}
	};
}
