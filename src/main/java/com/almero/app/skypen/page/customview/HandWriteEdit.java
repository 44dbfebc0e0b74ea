package com.almero.app.skypen.page.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.almero.app.skypen.component.DrawData;
import com.almero.app.skypen.component.listener.DrawPenListener;
import com.almero.app.skypen.component.listener.HandWriteEditListener;
import com.almero.app.skypen.data.SettingInfo;

/**
 * The zoomed writing pad of handwriting mode. It holds a DrawPen in handwriting mode at the page
 * size of the area under the frame (width x height) and scales it up to the pad size given to
 * setZoom, so strokes are kept in page units while the finger writes large. The page crop under
 * the frame is the pen's background. Pen strokes stay on the pad until the editor merges them
 * into the layer with getDrawingBitmap; eraser strokes are passed on at once, in frame-local page
 * units, through setErasePath and setErasePoint.
 */
public class HandWriteEdit extends RelativeLayout {
	private static boolean LOG = false;
	private static String TAG = "HandWriteEdit";

	/**
	 * A stroke that ends in the right quarter of the pad asks the editor to move the frame on.
	 */
	private static final float AUTO_MOVE_RATE = 0.75f;

	private HandWriteEditListener mListener;
	private DrawPen mPen;
	private int mWidth;
	private int mHeight;
	private int mPenKind;
	private boolean mHasDrawing = false;
	private float mLastX;

	/**
	 * viewW and viewH are the editor size; the pad itself only needs the page size of the area
	 * it writes, width x height.
	 */
	public HandWriteEdit(Context ctx, int viewW, int viewH, int width, int height) {
		super(ctx);

		mWidth = width;
		mHeight = height;
		mPenKind = SettingInfo.mPenKind;

		mPen = new DrawPen(ctx, width, height, mPenKind, false);
		mPen.setHandWrite(true);
		mPen.setListener(mPenListener);
		mPen.setPivotX(0);
		mPen.setPivotY(0);
		addView(mPen);
	}

	public void setListener(HandWriteEditListener listener) {
		mListener = listener;
	}

	public void setUpPen(int penKind) {
		mPenKind = penKind;
		if (mPen != null) {
			mPen.setUpPen(penKind);
		}
	}

	public int getPenMode() {
		return mPenKind;
	}

	/**
	 * Sizes the pad to padW x padH and scales the pen to fill it.
	 */
	public void setZoom(int padW, int padH) {
		setLayoutParams(new RelativeLayout.LayoutParams(padW, padH));
		if (mPen != null) {
			mPen.setScaleX(padW / (float) mWidth);
			mPen.setScaleY(padH / (float) mHeight);
		}
	}

	/**
	 * The pen takes over and recycles the bitmap.
	 */
	public void setBackImage(Bitmap bitmap) {
		if (mPen != null && bitmap != null) {
			mPen.setHandDrawing(bitmap, 0, 0, false);
			mPen.invalidate();
		}
	}

	public void setDrawing(boolean set) {
		if (mPen != null) {
			mPen.setDrawing(set);
		}
	}

	public void setForeground(boolean state) {
		if (mPen != null) {
			mPen.setForeground(state);
		}
	}

	public void touchWriteActionUp(boolean actionUp) {
		if (mPen != null) {
			mPen.touchActionUp(actionUp);
		}
	}

	public boolean hasDrawing() {
		return mHasDrawing;
	}

	/**
	 * Returns a new bitmap of the pad strokes in page units; the caller recycles it.
	 */
	public Bitmap getDrawingBitmap() {
		if (mPen == null || mPen.mBitmap == null) {
			return null;
		}
		return mPen.mBitmap.copy(Bitmap.Config.ARGB_8888, false);
	}

	/**
	 * Clears the strokes; the background stays.
	 */
	public void eraseingDraw() {
		if (mPen != null) {
			mPen.eraseingDraw();
			mPen.invalidate();
		}
		mHasDrawing = false;
	}

	public void clearResource() {
		mListener = null;
		if (mPen != null) {
			removeView(mPen);
			mPen.clearBitmap();
			mPen = null;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Kept for the auto move, which looks at where the stroke ended.
		mLastX = ev.getX();
		return super.dispatchTouchEvent(ev);
	}

	private DrawPenListener mPenListener = new DrawPenListener() {

		@Override
		public void callHandEditErase(Path path, Paint paint) {
			// The pen keeps using its own path and paint, so the editor gets copies.
			if (mListener != null) {
				mListener.setErasePath(new Path(path), new Paint(paint));
			}
		}

		@Override
		public void callHandEditErase(float x, float y, DrawData drawdata) {
			if (mListener != null) {
				mListener.setErasePoint(x, y, drawdata);
			}
		}

		@Override
		public void callHandEditListener() {
			mHasDrawing = true;
			if (LOG) Log.e(TAG, "callHandEditListener() mLastX : " + mLastX);
			if (mListener != null && mLastX > getWidth() * AUTO_MOVE_RATE) {
				mListener.callHandWriteHandler();
			}
		}

		@Override
		public boolean getHandWriteMode() {
			return true;
		}

		@Override
		public void setHistoryPen() {
		}

		@Override
		public void setVisibleUndoBtn(int maxUndoCount, int undoIndex) {
		}
	};
}
