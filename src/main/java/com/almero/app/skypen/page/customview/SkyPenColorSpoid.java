package com.almero.app.skypen.page.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.almero.app.skypen.common.Util;
import com.almero.app.skypen.component.listener.ColorSpoidListener;

/**
 * Eyedropper over the page. It captures the target layout when it is made, and while the finger
 * moves it shows the colour under it in a loupe and reports it with setSpoidSampleColor; lifting
 * the finger reports it with setSpoidColor. Colours are reported opaque.
 */
public class SkyPenColorSpoid extends View {

	private ColorSpoidListener mListener;
	private Bitmap mCapture;
	private Paint mFillPaint;
	private Paint mLinePaint;
	private int mRadius;
	private float mX, mY;
	private int mColor;
	private boolean mTouch = false;

	public SkyPenColorSpoid(Context ctx, ViewGroup target) {
		super(ctx);

		mCapture = Util.getLayoutBitmap(target, target.getWidth(), target.getHeight());
		mRadius = Util.getPxFromDip(ctx, 30);

		mFillPaint = new Paint();
		mFillPaint.setAntiAlias(true);
		mLinePaint = new Paint();
		mLinePaint.setAntiAlias(true);
		mLinePaint.setStyle(Paint.Style.STROKE);
		mLinePaint.setStrokeWidth(Util.getPxFromDip(ctx, 2));

		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// The editor puts the spoid at child index 0 of the target; raised above its siblings it
		// is drawn over the page and gets the touches first.
		setTranslationZ(1);
	}

	public void setListener(ColorSpoidListener listener) {
		mListener = listener;
	}

	public void clearRes() {
		mListener = null;
		if (mCapture != null) {
			mCapture.recycle();
			mCapture = null;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!mTouch) {
			return;
		}
		// The loupe sits above the finger so that the finger does not hide it.
		float cy = mY - mRadius * 2;
		mFillPaint.setColor(mColor);
		canvas.drawCircle(mX, cy, mRadius, mFillPaint);
		mLinePaint.setColor(Color.WHITE);
		canvas.drawCircle(mX, cy, mRadius, mLinePaint);
		mLinePaint.setColor(Color.BLACK);
		canvas.drawCircle(mX, cy, mRadius + mLinePaint.getStrokeWidth(), mLinePaint);
		canvas.drawLine(mX - mRadius / 3, mY, mX + mRadius / 3, mY, mLinePaint);
		canvas.drawLine(mX, mY - mRadius / 3, mX, mY + mRadius / 3, mLinePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mCapture == null) {
			return true;
		}
		mX = Math.max(0, Math.min(mCapture.getWidth() - 1, (int) event.getX()));
		mY = Math.max(0, Math.min(mCapture.getHeight() - 1, (int) event.getY()));
		mColor = mCapture.getPixel((int) mX, (int) mY) | 0xFF000000;

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				mTouch = true;
				invalidate();
				if (mListener != null) {
					mListener.setSpoidSampleColor(mColor);
				}
				break;
			case MotionEvent.ACTION_UP:
				mTouch = false;
				invalidate();
				// The editor closes the spoid from here, which clears the listener.
				if (mListener != null) {
					mListener.setSpoidColor(mColor);
				}
				break;
		}
		return true;
	}
}
