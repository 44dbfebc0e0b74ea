package com.almero.app.skypen.page.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.almero.app.skypen.common.Util;

/**
 * Common base of the items placed on a page (0 image, 3 text). The item's top-left corner on the
 * page is kept as the view's translation, its rotation as the view's rotation, and its size as
 * the whole view size, padding included. In edit mode a frame is drawn round the content: the
 * content moves it, the circle above it rotates it and the square at its bottom-right corner
 * resizes it. Each subclass takes its own listener, so this class declares none.
 */
public abstract class AddItemParent extends RelativeLayout {
	private static final int TOUCH_NONE = 0;
	private static final int TOUCH_MOVE = 1;
	private static final int TOUCH_ROTATE = 2;
	private static final int TOUCH_RESIZE = 3;

	protected Context mContext;

	// page size the item is kept inside
	protected int mViewWidth;
	protected int mViewHeight;
	// item size with its padding; a text item may hold WRAP_CONTENT here
	protected int mWidth;
	protected int mHeight;

	private int mItemType;
	private int mItemAttr;
	private int mItemTag;
	private boolean mEditMode;
	private boolean mMove = true;
	private float mScreenZoom = 1;

	private Paint mFramePaint;
	private Paint mHandlePaint;
	private int mHandleSize;
	private int mTouchSlop;

	private int mTouchMode = TOUCH_NONE;
	private boolean mMoved;
	private float mDownX, mDownY;
	private float mPrevX, mPrevY;
	private float mCenterX, mCenterY;
	private float mStartAngle, mStartRotation;
	private int mStartWidth, mStartHeight;

	public AddItemParent(Context context, int viewWidth, int viewHeight, int width, int height, float degree, boolean editMode, int itemType, int attr) {
		super(context);

		mContext = context;
		mViewWidth = viewWidth;
		mViewHeight = viewHeight;
		mWidth = width;
		mHeight = height;
		mEditMode = editMode;
		mItemType = itemType;
		mItemAttr = attr;

		mHandleSize = Util.getPxFromDip(context, 20);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mFramePaint.setStyle(Paint.Style.STROKE);
		mFramePaint.setStrokeWidth(Util.getPxFromDip(context, 2));
		mFramePaint.setColor(0xff2f80ed);
		mHandlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mHandlePaint.setColor(0xff2f80ed);

		setWillNotDraw(false);
		setRotation(degree);
	}

	/**
	 * 0 image, 3 text.
	 */
	public int getItemType() {
		return mItemType;
	}

	/**
	 * -1 empty template slot, 0 normal item, 1 template slot the user has filled.
	 */
	public int getItemAttr() {
		return mItemAttr;
	}

	public void setItemAttr(int attr) {
		mItemAttr = attr;
	}

	/**
	 * Image: 0 photo, 2 map, 3 clipart, 5 special, 6 flash icon. Text: 0 plain, 1 checkbox, 4 date.
	 */
	public int getItemTag() {
		return mItemTag;
	}

	public void setItemTag(int tag) {
		mItemTag = tag;
	}

	public boolean getEditMode() {
		return mEditMode;
	}

	/**
	 * Shows or hides the selection frame; only an item in edit mode takes touches in the editor.
	 */
	public void activateEditMode(boolean set) {
		mEditMode = set;
		mTouchMode = TOUCH_NONE;
		invalidate();
	}

	public void setScreenZoomRate(float rate) {
		// Floored at 1 like the records, so a move never divides by a zoom below 1 or by 0.
		if(rate < 1) {
			mScreenZoom = 1;
		} else {
			mScreenZoom = rate;
		}
	}

	public void setMove(boolean move) {
		mMove = move;
	}

	/**
	 * Width saved with the item: the laid-out width, or the given one before the first layout.
	 */
	public int getViewWidth() {
		return getWidth() > 0 ? getWidth() : mWidth;
	}

	public int getViewHeight() {
		return getHeight() > 0 ? getHeight() : mHeight;
	}

	public float getViewRotation() {
		return getRotation();
	}

	/**
	 * Places the item at a page position, pulled back inside the page where it would stick out.
	 */
	public void setStartPos(int left, int top) {
		int width = getViewWidth();
		int height = getViewHeight();
		if(left + width > mViewWidth) {
			left = mViewWidth - width;
		} else if(left < 0) {
			left = 0;
		}

		if(height > 0 && top + height > mViewHeight) {
			top = mViewHeight - height;
		} else if(top < 0) {
			top = 0;
		}

		setTranslationX(left);
		setTranslationY(top);
	}

	/**
	 * Moves the item by a screen distance, scaled down by the zoom. An edge that is hit stops the
	 * item on that edge.
	 */
	public void setPos(int moveLeft, int moveTop) {
		moveBy(moveLeft, moveTop);
	}

	private void moveBy(float moveLeft, float moveTop) {
		float left = getTranslationX() + moveLeft / mScreenZoom;
		float top = getTranslationY() + moveTop / mScreenZoom;

		if(left + getWidth() > mViewWidth) {
			left = mViewWidth - getWidth();
		}
		if(left < 0) {
			left = 0;
		}
		if(top + getHeight() > mViewHeight) {
			top = mViewHeight - getHeight();
		}
		if(top < 0) {
			top = 0;
		}

		setTranslationX(left);
		setTranslationY(top);
	}

	/**
	 * Applies mWidth and mHeight to the content after a resize.
	 */
	protected abstract void applyItemSize();

	/**
	 * True when this down event is the one the editor sends again after a long press.
	 */
	protected abstract boolean isLongClicked();

	protected abstract void callLongClick(int x, int y);

	protected abstract void callClickCheck(boolean clicked);

	/**
	 * A touch in edit mode that did not move the item.
	 */
	protected void onItemTap() {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getRawX();
		float y = event.getRawY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if(isLongClicked() && !mEditMode) {
				// the editor puts the item into edit mode here, so the same touch can go on moving it
				callLongClick((int) x, (int) y);
			}
			if(!mEditMode) {
				return false;
			}
			callClickCheck(true);
			mTouchMode = findTouchMode(event.getX(), event.getY());
			mMoved = false;
			mDownX = mPrevX = x;
			mDownY = mPrevY = y;
			mStartWidth = getViewWidth();
			mStartHeight = getViewHeight();
			mStartRotation = getRotation();
			setTouchCenter(event);
			return true;

		case MotionEvent.ACTION_MOVE:
			if(mTouchMode == TOUCH_NONE) {
				return false;
			}
			if(!mMoved && Math.abs(x - mDownX) < mTouchSlop && Math.abs(y - mDownY) < mTouchSlop) {
				return true;
			}
			mMoved = true;
			if(mTouchMode == TOUCH_MOVE) {
				if(mMove) {
					PointF move = Util.getItemMoveDistance(x, y, mPrevX, mPrevY);
					moveBy(move.x, move.y);
				}
			} else if(mTouchMode == TOUCH_ROTATE) {
				float angle = (float) Math.toDegrees(Math.atan2(y - mCenterY, x - mCenterX));
				setRotation((mStartRotation + angle - mStartAngle + 360) % 360);
			} else {
				resizeBy(x - mDownX, y - mDownY);
			}
			mPrevX = x;
			mPrevY = y;
			return true;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if(mTouchMode == TOUCH_NONE) {
				return false;
			}
			callClickCheck(false);
			if(!mMoved && mTouchMode == TOUCH_MOVE && event.getAction() == MotionEvent.ACTION_UP) {
				onItemTap();
			}
			mTouchMode = TOUCH_NONE;
			return true;
		}
		return false;
	}

	/**
	 * Finds the item's centre on the screen: the touch less its local offset from the centre,
	 * turned and zoomed like the item.
	 */
	private void setTouchCenter(MotionEvent event) {
		double rad = Math.toRadians(mStartRotation);
		float dx = (event.getX() - getWidth() / 2f) * mScreenZoom;
		float dy = (event.getY() - getHeight() / 2f) * mScreenZoom;
		mCenterX = event.getRawX() - (float) (dx * Math.cos(rad) - dy * Math.sin(rad));
		mCenterY = event.getRawY() - (float) (dx * Math.sin(rad) + dy * Math.cos(rad));
		mStartAngle = (float) Math.toDegrees(Math.atan2(event.getRawY() - mCenterY, event.getRawX() - mCenterX));
	}

	/**
	 * Resizes by the finger's way since the touch began, turned back into the item's own axes.
	 */
	private void resizeBy(float moveX, float moveY) {
		double rad = Math.toRadians(-getRotation());
		float dx = moveX / mScreenZoom;
		float dy = moveY / mScreenZoom;
		float w = (float) (dx * Math.cos(rad) - dy * Math.sin(rad));
		float h = (float) (dx * Math.sin(rad) + dy * Math.cos(rad));
		// no smaller than the handles, no larger than the page to the right and below
		int min = getPaddingLeft() + getPaddingRight() + mHandleSize;
		mWidth = Math.max(min, Math.min(mViewWidth - (int) getTranslationX(), (int) (mStartWidth + w)));
		min = getPaddingTop() + getPaddingBottom() + mHandleSize;
		mHeight = Math.max(min, Math.min(mViewHeight - (int) getTranslationY(), (int) (mStartHeight + h)));
		applyItemSize();
	}

	private int findTouchMode(float x, float y) {
		float[] rotate = getRotateHandle();
		float[] resize = getResizeHandle();
		if(Math.abs(x - rotate[0]) <= mHandleSize && Math.abs(y - rotate[1]) <= mHandleSize) {
			return TOUCH_ROTATE;
		}
		if(Math.abs(x - resize[0]) <= mHandleSize && Math.abs(y - resize[1]) <= mHandleSize) {
			return TOUCH_RESIZE;
		}
		return TOUCH_MOVE;
	}

	// centre of the rotate circle, in the strip above the content
	private float[] getRotateHandle() {
		return new float[] { getWidth() / 2f, getPaddingTop() / 3f };
	}

	// centre of the resize square, on the content's bottom-right corner
	private float[] getResizeHandle() {
		return new float[] { getWidth() - getPaddingRight(), getHeight() - getPaddingBottom() };
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);

		if(mEditMode) {
			float left = getPaddingLeft();
			float top = getPaddingTop();
			float right = getWidth() - getPaddingRight();
			float bottom = getHeight() - getPaddingBottom();
			float[] rotate = getRotateHandle();
			float[] resize = getResizeHandle();
			float half = mHandleSize / 2f;

			canvas.drawRect(left, top, right, bottom, mFramePaint);
			canvas.drawLine(rotate[0], rotate[1], rotate[0], top, mFramePaint);
			canvas.drawCircle(rotate[0], rotate[1], half, mHandlePaint);
			canvas.drawRect(resize[0] - half, resize[1] - half, resize[0] + half, resize[1] + half, mHandlePaint);
		}
	}

	/**
	 * Releases the item's views before it is dropped.
	 */
	public void clearResource() {
		mFramePaint = null;
		mHandlePaint = null;
		mEditMode = false;
		removeAllViews();
	}
}
