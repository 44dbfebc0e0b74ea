package com.almero.app.skypen.page.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.almero.app.skypen.R;

/**
 * Grid whose items are dragged: a long press on an item, or a touch on its arrange handle, lifts
 * a copy of the item that follows the finger above the whole window. While it moves the host
 * hears drag(from, over) for each new item under the finger and draging(x, y) for every move, in
 * grid coordinates; on release it hears drop(from, over). In a multiple-choice grid the lifted
 * item is clicked first, so it is part of the selection that is moved, and the copy shows the
 * count set by setMoveCount.
 */
public class DndGridView extends GridView {

	public interface DragListener {
		void drag(int from, int to);
	}

	public interface DropListener {
		void drop(int from, int to);
	}

	public interface DragingListener {
		void draging(float x, float y);
	}

	// dp: an edge band that scrolls the grid while a drag is in it, and the step per move
	private static final int SCROLL_ZONE = 48;
	private static final int SCROLL_STEP = 16;

	private DragListener mDragListener;
	private DropListener mDropListener;
	private DragingListener mDragingListener;
	private int mMoveCount;

	private int mFromPos = INVALID_POSITION;
	private int mOverPos = INVALID_POSITION;
	private int mDownX;
	private int mDownY;
	private int mOffsetX;
	private int mOffsetY;
	private DragShadow mShadow;
	private final int[] mLocation = new int[2];
	private float mDensity;

	public DndGridView(Context context) {
		super(context);
		init();
	}

	public DndGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DndGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mDensity = getResources().getDisplayMetrics().density;
		setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				return startDrag(view, position);
			}
		});
	}

	public void setDragListener(DragListener l) {
		mDragListener = l;
	}

	public void setDropListener(DropListener l) {
		mDropListener = l;
	}

	public void setDragingListener(DragingListener l) {
		mDragingListener = l;
	}

	public void setMoveCount(int count) {
		mMoveCount = count;
		if (mShadow != null) {
			mShadow.invalidateSelf();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = (int) ev.getX();
			mDownY = (int) ev.getY();
			int pos = pointToPosition(mDownX, mDownY);
			if (pos != INVALID_POSITION) {
				View child = getChildAt(pos - getFirstVisiblePosition());
				if (isOnHandle(child, mDownX, mDownY) && startDrag(child, pos)) {
					return true;
				}
			}
		}
		return mFromPos != INVALID_POSITION || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mFromPos == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			dragTo(x, y);
			break;
		case MotionEvent.ACTION_UP:
			dragTo(x, y);
			endDrag(mOverPos);
			break;
		case MotionEvent.ACTION_CANCEL:
			endDrag(mFromPos);
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	protected void onDetachedFromWindow() {
		removeShadow();
		mFromPos = INVALID_POSITION;
		super.onDetachedFromWindow();
	}

	private boolean isOnHandle(View child, int x, int y) {
		View handle = (child == null) ? null : child.findViewById(R.id.arrange_button);
		if (handle == null || !handle.isShown()) {
			return false;
		}
		Rect rect = new Rect(0, 0, handle.getWidth(), handle.getHeight());
		offsetDescendantRectToMyCoords(handle, rect);
		return rect.contains(x, y);
	}

	private boolean startDrag(View child, int position) {
		if (child == null || (mDragListener == null && mDropListener == null)
				|| child.getWidth() <= 0 || child.getHeight() <= 0) {
			return false;
		}
		mFromPos = position;
		mOverPos = position;
		mOffsetX = mDownX - child.getLeft();
		mOffsetY = mDownY - child.getTop();

		Bitmap bmp = Bitmap.createBitmap(child.getWidth(), child.getHeight(), Bitmap.Config.ARGB_8888);
		child.draw(new Canvas(bmp));
		mShadow = new DragShadow(bmp);
		getRootView().getOverlay().add(mShadow);
		moveShadow(mDownX, mDownY);

		if (mDragListener != null) {
			mDragListener.drag(mFromPos, mOverPos);
		}
		if (getChoiceMode() == CHOICE_MODE_MULTIPLE) {
			performItemClick(child, position, getItemIdAtPosition(position));
		}
		return true;
	}

	private void dragTo(int x, int y) {
		moveShadow(x, y);
		int over = pointToPosition(x, y);
		if (over != INVALID_POSITION && over != mOverPos) {
			mOverPos = over;
			if (mDragListener != null) {
				mDragListener.drag(mFromPos, mOverPos);
			}
		}
		if (mDragingListener != null) {
			mDragingListener.draging(x, y);
		}
		int zone = (int) (SCROLL_ZONE * mDensity);
		int step = (int) (SCROLL_STEP * mDensity);
		if (y >= 0 && y < zone) {
			smoothScrollBy(-step, 0);
		} else if (y <= getHeight() && y > getHeight() - zone) {
			smoothScrollBy(step, 0);
		}
	}

	private void endDrag(int to) {
		int from = mFromPos;
		removeShadow();
		mFromPos = INVALID_POSITION;
		mOverPos = INVALID_POSITION;
		if (mDropListener != null) {
			mDropListener.drop(from, to);
		}
	}

	private void moveShadow(int x, int y) {
		if (mShadow == null) {
			return;
		}
		getLocationInWindow(mLocation);
		int left = mLocation[0] + x - mOffsetX;
		int top = mLocation[1] + y - mOffsetY;
		Bitmap bmp = mShadow.getBitmap();
		mShadow.setBounds(left, top, left + bmp.getWidth(), top + bmp.getHeight());
	}

	private void removeShadow() {
		if (mShadow != null) {
			getRootView().getOverlay().remove(mShadow);
			mShadow.getBitmap().recycle();
			mShadow = null;
		}
	}

	/**
	 * The lifted item, half transparent, with the number of moved items in a corner badge when
	 * more than one is moved.
	 */
	private class DragShadow extends BitmapDrawable {
		private final Paint mBadgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		DragShadow(Bitmap bmp) {
			super(getResources(), bmp);
			setAlpha(180);
			mBadgePaint.setColor(Color.rgb(0xd0, 0x30, 0x30));
			mTextPaint.setColor(Color.WHITE);
			mTextPaint.setTextAlign(Paint.Align.CENTER);
			mTextPaint.setTextSize(14 * mDensity);
		}

		@Override
		public void draw(Canvas canvas) {
			super.draw(canvas);
			if (mMoveCount > 1) {
				Rect b = getBounds();
				float r = 12 * mDensity;
				canvas.drawCircle(b.right - r, b.top + r, r, mBadgePaint);
				canvas.drawText(String.valueOf(mMoveCount), b.right - r,
						b.top + r + mTextPaint.getTextSize() / 3, mTextPaint);
			}
		}
	}
}
