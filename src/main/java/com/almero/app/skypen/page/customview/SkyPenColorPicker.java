package com.almero.app.skypen.page.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.almero.app.skypen.component.listener.ColorPickerListener;

/**
 * Free colour picker: a hue (left to right) and saturation (top to bottom) area, and below it a
 * brightness bar. A drag in either reports the colour under the finger with
 * setPickerSampleColor, and lifting the finger reports it with setPickerColor. The swatches of
 * the host lose their highlight when a drag starts.
 */
public class SkyPenColorPicker extends LinearLayout {

	private static final int[] HUE_COLORS = {
		0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF, 0xFF0000FF, 0xFFFF00FF, 0xFFFF0000
	};

	public View mColorMainPicker;
	public View mColorPickerBrightness;

	private ColorPickerListener mListener;
	// hue 0..360, saturation and value 0..1
	private float[] mHsv = { 0f, 1f, 1f };
	private Paint mPaint = new Paint();
	private Paint mMarkPaint = new Paint();

	/**
	 * All sizes in px: the whole picker, the left and right space, the brightness bar height and
	 * the space above the bar. A width not yet known (0 or less) fills the parent.
	 */
	public SkyPenColorPicker(Context ctx, int width, int height, int lrSpace, int bottomHeight, int vSpace) {
		super(ctx);
		setOrientation(LinearLayout.VERTICAL);
		setPadding(lrSpace, 0, lrSpace, 0);
		setLayoutParams(new LayoutParams((width > 0) ? width : LayoutParams.MATCH_PARENT, height));

		mMarkPaint.setStyle(Paint.Style.STROKE);
		mMarkPaint.setStrokeWidth(3);
		mMarkPaint.setAntiAlias(true);

		int w = (width > 2 * lrSpace) ? width - 2 * lrSpace : LayoutParams.MATCH_PARENT;

		mColorMainPicker = new MainPicker(ctx);
		addView(mColorMainPicker, new LayoutParams(w, Math.max(1, height - bottomHeight - vSpace)));

		mColorPickerBrightness = new BrightnessBar(ctx);
		LayoutParams params = new LayoutParams(w, bottomHeight);
		params.topMargin = vSpace;
		addView(mColorPickerBrightness, params);
	}

	public void setListener(ColorPickerListener listener) {
		mListener = listener;
	}

	public void clearRes() {
		mListener = null;
	}

	private void onPick(MotionEvent event) {
		int color = Color.HSVToColor(mHsv);

		mColorMainPicker.invalidate();
		mColorPickerBrightness.invalidate();
		if (mListener == null) {
			return;
		}
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				mListener.resetColorTable();
				mListener.setPickerSampleColor(color);
				break;
			case MotionEvent.ACTION_MOVE:
				mListener.setPickerSampleColor(color);
				break;
			case MotionEvent.ACTION_UP:
				mListener.setPickerSampleColor(color);
				mListener.setPickerColor(color);
				break;
		}
	}

	private static float rate(float pos, int size) {
		if (size <= 0) {
			return 0;
		}
		return Math.max(0f, Math.min(1f, pos / size));
	}

	private class MainPicker extends View {

		public MainPicker(Context ctx) {
			super(ctx);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			int w = getWidth(), h = getHeight();

			mPaint.setShader(new LinearGradient(0, 0, w, 0, HUE_COLORS, null, Shader.TileMode.CLAMP));
			canvas.drawRect(0, 0, w, h, mPaint);
			mPaint.setShader(new LinearGradient(0, 0, 0, h, 0x00FFFFFF, 0xFFFFFFFF, Shader.TileMode.CLAMP));
			canvas.drawRect(0, 0, w, h, mPaint);
			mPaint.setShader(null);

			mMarkPaint.setColor(Color.BLACK);
			canvas.drawCircle(mHsv[0] / 360f * w, (1f - mHsv[1]) * h, 10, mMarkPaint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			mHsv[0] = rate(event.getX(), getWidth()) * 360f;
			mHsv[1] = 1f - rate(event.getY(), getHeight());
			onPick(event);
			return true;
		}
	}

	private class BrightnessBar extends View {

		public BrightnessBar(Context ctx) {
			super(ctx);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			int w = getWidth(), h = getHeight();
			int full = Color.HSVToColor(new float[] { mHsv[0], mHsv[1], 1f });

			mPaint.setShader(new LinearGradient(0, 0, w, 0, Color.BLACK, full, Shader.TileMode.CLAMP));
			canvas.drawRect(0, 0, w, h, mPaint);
			mPaint.setShader(null);

			mMarkPaint.setColor(mHsv[2] > 0.5f ? Color.BLACK : Color.WHITE);
			float x = mHsv[2] * w;
			canvas.drawLine(x, 0, x, h, mMarkPaint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			mHsv[2] = rate(event.getX(), getWidth());
			onPick(event);
			return true;
		}
	}
}
