package com.almero.app.skypen.page.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * Horizontal strip of page previews, icon frames or folders. In SINGLE_MODE only the selected
 * item is marked (Gallery marks it selected). In DRAG_MODE the item under notes dragged from the
 * grid is also marked activated as the drop target.
 */
@SuppressWarnings("deprecation")
public class SkyPenGallery extends Gallery {
	public static final int SINGLE_MODE = 0;
	public static final int DRAG_MODE = 1;

	private int mSelectMode = SINGLE_MODE;
	/**
	 * Adapter position of the drop target, or -1 for none.
	 */
	private int mDragSelection = INVALID_POSITION;

	public SkyPenGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSelectMode(int mode) {
		mSelectMode = mode;
		invalidate();
	}

	public int getSelection() {
		return getSelectedItemPosition();
	}

	public void setDragSelection(int adapterPosition) {
		if (mDragSelection != adapterPosition) {
			mDragSelection = adapterPosition;
			invalidate();
		}
	}

	/**
	 * Goes back to the first item with no drop target, for a list that is about to be reloaded.
	 */
	public void resetList() {
		mDragSelection = INVALID_POSITION;
		setSelection(0);
	}

	/**
	 * Stops a running scroll or fling: a press away from every item stops it, and the cancel
	 * that follows settles the items into place.
	 */
	public void stopSlideShow() {
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, -1, -1, 0);
		MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, -1, -1, 0);
		onTouchEvent(down);
		onTouchEvent(cancel);
		down.recycle();
		cancel.recycle();
	}

	/**
	 * Release before the screen goes: the adapter and listeners are dropped.
	 */
	public void clear() {
		stopSlideShow();
		setOnItemClickListener(null);
		setOnItemLongClickListener(null);
		setAdapter(null);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Children are recycled while scrolling, so the drop target mark is set again on each draw.
		int first = getFirstVisiblePosition();
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setActivated(mSelectMode == DRAG_MODE && first + i == mDragSelection);
		}
		super.dispatchDraw(canvas);
	}
}
