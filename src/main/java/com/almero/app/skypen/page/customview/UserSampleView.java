package com.almero.app.skypen.page.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Preview of the current pen in the pen settings. The sample stroke, a wave across the view, is
 * written by a DrawPen of the view's size with the pen's own settings, so every pen kind looks
 * as it draws. The eraser (22) is shown as a circle of its width.
 */
public class UserSampleView extends View {

	private static final int SAMPLE_STEPS = 24;

	private DrawPen mPen;
	private int mWidth;
	private int mHeight;
	private int mPenKind;
	private Paint mPointPaint;

	public UserSampleView(Context ctx, int width, int height, int penKind) {
		super(ctx);

		mWidth = width;
		mHeight = height;
		mPenKind = penKind;
		mPen = new DrawPen(ctx, width, height, penKind, false);

		mPointPaint = new Paint();
		mPointPaint.setAntiAlias(true);
		mPointPaint.setStyle(Paint.Style.STROKE);
		mPointPaint.setColor(Color.DKGRAY);

		setLayoutParams(new ViewGroup.LayoutParams(width, height));
	}

	/**
	 * Takes the settings of penKind; drawSampleView draws with them. The callers pass false for
	 * the flag, which the sample does not use.
	 */
	public void setUpPen(int penKind, boolean set) {
		mPenKind = penKind;
		if (mPen != null) {
			mPen.setUpPen(penKind);
		}
	}

	public void drawSampleView() {
		if (mPen == null) {
			return;
		}
		mPen.eraseingDraw();
		if (mPenKind != 22) {
			long time = SystemClock.uptimeMillis();
			float left = mHeight / 2f;
			float width = mWidth - mHeight;

			for (int i = 0; i <= SAMPLE_STEPS; i++) {
				int action = (i == 0) ? MotionEvent.ACTION_DOWN
						: (i == SAMPLE_STEPS) ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
				float x = left + width * i / SAMPLE_STEPS;
				float y = mHeight / 2f + (float) Math.sin(Math.PI * 2 * i / SAMPLE_STEPS) * mHeight / 4f;
				touchPen(time, action, x, y);
			}
		}
		invalidate();
	}

	/**
	 * A stylus event, so that a pen-only setting does not turn the sample away.
	 */
	private void touchPen(long time, int action, float x, float y) {
		MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties() };
		props[0].id = 0;
		props[0].toolType = MotionEvent.TOOL_TYPE_STYLUS;
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords() };
		coords[0].x = x;
		coords[0].y = y;
		coords[0].pressure = 1;
		coords[0].size = 1;
		MotionEvent event = MotionEvent.obtain(time, time, action, 1, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		mPen.onTouchEvent(event);
		event.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mPen == null || mPen.mBitmap == null) {
			return;
		}
		if (mPenKind == 22) {
			float width = mPen.getPaintMode().getStrokeWidth();
			canvas.drawCircle(mWidth / 2f, mHeight / 2f, Math.min(width, mHeight) / 2f, mPointPaint);
		} else {
			canvas.drawBitmap(mPen.mBitmap, 0, 0, null);
		}
	}

	public void clearBitmap() {
		if (mPen != null) {
			mPen.clearBitmap();
			mPen = null;
		}
	}
}
