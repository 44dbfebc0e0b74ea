package com.almero.app.skypen.page.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * Glow along one edge of the page, shown while the page is dragged past that edge. A strip wider
 * than tall lies along the top or bottom, any other along the left or right; the glow starts at
 * the side of the strip that lies on the parent's edge.
 */
public class SkyPenOverScroll extends View {
	private static final int GLOW_COLOR = 0x8033B5E5;

	private boolean mShow = false;
	private Paint mPaint = new Paint();

	public SkyPenOverScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setShow(boolean show) {
		if (mShow != show) {
			mShow = show;
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!mShow) {
			return;
		}
		int w = getWidth();
		int h = getHeight();
		// The strip at the top or left of its parent glows from its own top or left, the one at
		// the bottom or right from its far side.
		float x0 = 0, y0 = 0, x1 = 0, y1 = 0;
		if (w > h) {
			if (getTop() > 0) {
				y0 = h;
			} else {
				y1 = h;
			}
		} else {
			if (getLeft() > 0) {
				x0 = w;
			} else {
				x1 = w;
			}
		}
		mPaint.setShader(new LinearGradient(x0, y0, x1, y1, GLOW_COLOR, GLOW_COLOR & 0x00FFFFFF, Shader.TileMode.CLAMP));
		canvas.drawRect(0, 0, w, h, mPaint);
	}
}
