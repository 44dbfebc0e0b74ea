package com.almero.app.skypen.page.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.almero.app.skypen.R;
import com.almero.app.skypen.common.Util;
import com.almero.app.skypen.component.listener.HandWriteFrameListener;

/**
 * The frame on the page that marks where the handwriting pad writes. It keeps the aspect of the
 * pad at half its size, in editor pixels, and stays between the top of the editor and the
 * handwriting panel at the bottom. Dragged against an edge it pans the page instead, and every
 * move ends in onHandWriteFrameChanged. It also shows the pad drawing of the stroke in progress.
 */
public class HandWriteFrame extends View {
	private static boolean LOG = false;
	private static String TAG = "HandWriteFrame";

	// autoMoveFrame codes
	private static final int MOVE_NEXT = 1;
	private static final int MOVE_SPACE = 2;
	private static final int MOVE_BACK = 4;
	private static final int MOVE_ENTER = 8;

	private HandWriteFrameListener mListener;
	private int mViewWidth;
	private int mViewHeight;
	private int mPanelHeight;
	private int mMargin;

	private int mFrameLeft;
	private int mFrameTop;
	private int mFrameWidth;
	private int mFrameHeight;

	private boolean mMove = false;
	private boolean mDrag = false;
	private boolean mMoved = false;
	private float mPrevX, mPrevY;

	private Bitmap mDrawing;
	private Paint mLinePaint;
	private Paint mFillPaint;

	/**
	 * viewW x viewH is the editor size, editW x editH the pad size, and subHeight the page info
	 * bar below the panel.
	 */
	public HandWriteFrame(Context ctx, int viewW, int viewH, int editW, int editH, int subHeight) {
		super(ctx);

		mViewWidth = viewW;
		mViewHeight = viewH;
		mPanelHeight = editH + ctx.getResources().getDimensionPixelSize(R.dimen.hand_layout_toolbar_height)
				+ subHeight;
		mMargin = Util.getPxFromDip(ctx, 10);

		mFrameWidth = editW / 2;
		mFrameHeight = editH / 2;
		mFrameLeft = mMargin;
		mFrameTop = mMargin;

		mLinePaint = new Paint();
		mLinePaint.setStyle(Paint.Style.STROKE);
		mLinePaint.setStrokeWidth(Util.getPxFromDip(ctx, 2));
		mLinePaint.setColor(0xFF2A7FFF);
		mFillPaint = new Paint();
		mFillPaint.setColor(0x202A7FFF);

		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setListener(HandWriteFrameListener listener) {
		mListener = listener;
	}

	public void setMove(boolean move) {
		mMove = move;
		mDrag = false;
	}

	public int getFrameLeft() {
		return mFrameLeft;
	}

	public int getFrameTop() {
		return mFrameTop;
	}

	public int getFrameWidth() {
		return mFrameWidth;
	}

	public int getFrameHeight() {
		return mFrameHeight;
	}

	private int getMaxLeft() {
		int width = (mListener != null && mListener.getViewWidth() > 0) ? mListener.getViewWidth() : mViewWidth;
		return Math.max(0, width - mFrameWidth);
	}

	private int getMaxTop() {
		int height = (mListener != null && mListener.getViewHeight() > 0) ? mListener.getViewHeight() : mViewHeight;
		return Math.max(0, height - mPanelHeight - mFrameHeight);
	}

	/**
	 * Moves the frame by dx, dy. What goes past an edge pans the page.
	 */
	private void moveFrame(int dx, int dy) {
		int left = mFrameLeft + dx;
		int top = mFrameTop + dy;
		int overX = 0, overY = 0;

		if (left < 0) {
			overX = left;
			left = 0;
		} else if (left > getMaxLeft()) {
			overX = left - getMaxLeft();
			left = getMaxLeft();
		}
		if (top < 0) {
			overY = top;
			top = 0;
		} else if (top > getMaxTop()) {
			overY = top - getMaxTop();
			top = getMaxTop();
		}

		mFrameLeft = left;
		mFrameTop = top;
		if ((overX != 0 || overY != 0) && mListener != null) {
			mListener.setTransByHandFrame(overX, overY);
		}
		invalidate();
	}

	/**
	 * 1 moves on after writing, 2 leaves a space, 4 steps back, 8 goes to the start of the next
	 * line. Passing the right edge also starts a new line.
	 */
	public void autoMoveFrame(int kbd) {
		if (LOG) Log.e(TAG, "autoMoveFrame() " + kbd);
		switch (kbd) {
			case MOVE_NEXT:
			case MOVE_SPACE:
				int step = (kbd == MOVE_NEXT) ? mFrameWidth / 2 : mFrameWidth / 4;
				if (mFrameLeft + step > getMaxLeft()) {
					moveFrame(mMargin - mFrameLeft, mFrameHeight);
				} else {
					moveFrame(step, 0);
				}
				break;
			case MOVE_BACK:
				moveFrame(-mFrameWidth / 4, 0);
				break;
			case MOVE_ENTER:
				moveFrame(mMargin - mFrameLeft, mFrameHeight);
				break;
			default:
				return;
		}
		if (mListener != null) {
			mListener.onHandWriteFrameChanged();
		}
	}

	/**
	 * Keeps the frame inside the editor after the panel or the navigation bar changed size.
	 */
	public void reSizeFrameView(boolean naviHidden) {
		if (LOG) Log.e(TAG, "reSizeFrameView() naviHidden : " + naviHidden);
		mFrameLeft = Math.min(mFrameLeft, getMaxLeft());
		mFrameTop = Math.min(mFrameTop, getMaxTop());
		invalidate();
	}

	/**
	 * Shows the pad drawing, in page units, inside the frame. null clears it.
	 */
	public void setDrawing(Bitmap bitmap) {
		if (mDrawing != null && mDrawing != bitmap) {
			mDrawing.recycle();
		}
		mDrawing = bitmap;
		invalidate();
	}

	/**
	 * Drops the drawing shown; the strokes it showed are on the page already.
	 */
	public void applyDrawing() {
		setDrawing(null);
	}

	public void clearResource() {
		mListener = null;
		setDrawing(null);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Rect frame = new Rect(mFrameLeft, mFrameTop, mFrameLeft + mFrameWidth, mFrameTop + mFrameHeight);
		canvas.drawRect(frame, mFillPaint);
		if (mDrawing != null && !mDrawing.isRecycled()) {
			canvas.drawBitmap(mDrawing, null, frame, null);
		}
		canvas.drawRect(frame, mLinePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				// Only a touch on the frame drags it; the rest of the page keeps its touches.
				if (!mMove || x < mFrameLeft || x > mFrameLeft + mFrameWidth
						|| y < mFrameTop || y > mFrameTop + mFrameHeight) {
					return false;
				}
				mDrag = true;
				mMoved = false;
				mPrevX = x;
				mPrevY = y;
				if (mListener != null) {
					mListener.setNaviKeyEnable(false);
				}
				return true;
			case MotionEvent.ACTION_MOVE:
				if (mDrag) {
					// Only whole pixels are taken, the rest carries over to the next move.
					int dx = (int) (x - mPrevX);
					int dy = (int) (y - mPrevY);
					moveFrame(dx, dy);
					mPrevX += dx;
					mPrevY += dy;
					mMoved = true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mDrag) {
					mDrag = false;
					if (mListener != null) {
						mListener.setNaviKeyEnable(true);
						if (mMoved) {
							mListener.onHandWriteFrameChanged();
						}
					}
				}
				break;
		}
		return mDrag;
	}
}
