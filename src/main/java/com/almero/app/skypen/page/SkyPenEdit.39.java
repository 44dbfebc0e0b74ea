package com.almero.app.skypen.page;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.SensorEventListener;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Selection;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationSet;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import com.almero.app.skypen.R;
import com.almero.app.skypen.SkyPenConst;
import com.almero.app.skypen.common.Util;
import com.almero.app.skypen.component.AddDrawLayerInfo;
import com.almero.app.skypen.component.AniPopup;
import com.almero.app.skypen.component.listener.AddDrawLayerItemListener;
import com.almero.app.skypen.component.listener.AddImageListener;
import com.almero.app.skypen.component.listener.AddObjectListener;
import com.almero.app.skypen.component.listener.AddRecordListener;
import com.almero.app.skypen.component.listener.AddTextListener;
import com.almero.app.skypen.component.listener.AddVideoListener;
import com.almero.app.skypen.component.listener.ColorPickerListener;
import com.almero.app.skypen.component.listener.ColorSpoidListener;
import com.almero.app.skypen.component.listener.DrawPenListener;
import com.almero.app.skypen.component.listener.HandWriteEditListener;
import com.almero.app.skypen.component.listener.HandWriteFrameListener;
import com.almero.app.skypen.component.listener.HandWriteLayoutListener;
import com.almero.app.skypen.component.listener.TemplateDialogListener;
import com.almero.app.skypen.data.SettingInfo;
import com.almero.app.skypen.fragment.SetBrushStyleFragment;
import com.almero.app.skypen.page.customview.AddText;
import com.almero.app.skypen.page.customview.CustomEditText;
import com.almero.app.skypen.page.customview.OneHandPopup;
import com.almero.app.skypen.permission.FuncPermissionActivity;
import java.util.List;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class SkyPenEdit extends Activity implements AddImageListener, View.OnClickListener, HandWriteFrameListener, HandWriteEditListener, SensorEventListener, 
		AddVideoListener, AddRecordListener, ColorPickerListener, ColorSpoidListener, AddObjectListener, AddTextListener, View.OnHoverListener, AddDrawLayerItemListener, 
		DrawPenListener, TemplateDialogListener, HandWriteLayoutListener, SetBrushStyleFragment.Callback, OneHandPopup.OneHandPopupListener {
	
	private AniPopup mSettingPopup;
	private RelativeLayout mOneHandPopupLayout;
	private OneHandPopup mOneHandPopup;
	private boolean mPreviewAni;
	
	private int mTouchoffset;
	private boolean mDragMode;
	
	private float mLastPosX;
	
	private abstract class HandleView extends View {
        private static final int HISTORY_SIZE = 5;
        private static final int TOUCH_UP_FILTER_DELAY_AFTER = 150;
        private static final int TOUCH_UP_FILTER_DELAY_BEFORE = 350;
        protected Drawable mDrawable;
        protected Drawable mDrawableLtr;
        protected Drawable mDrawableRtl;
        private CustomEditText mEdit;
        private AddText mEditText;
        private int mLastParentX;
        private int mLastParentY;
        private int mPreviousOffset = -1;
        private boolean mPositionHasChanged = true;
        private int mNumberPreviousOffsets = 0;
        private int mPositionX;
        private int mPositionY;
        private float mTouchOffsetY;
        private float mIdealVerticalOffset;
        private float mTouchToWindowOffsetX;
        private float mTouchToWindowOffsetY;
        protected int mHotspotX;
        private final long[] mPreviousOffsetsTimes = new long[HISTORY_SIZE];
        private final int[] mPreviousOffsets = new int[HISTORY_SIZE];
        private int mPreviousOffsetIndex = 0;
        private boolean mIsDragging;

        public HandleView(Drawable drawableLtr, Drawable drawableRtl) {
            super(SkyPenEdit.this);
            mDrawableLtr = drawableLtr;
            mDrawableRtl = drawableRtl;
        }

        protected void updateDrawable() {
            final int offset = getCurrentCursorOffset();
            final boolean isRtlCharAtOffset = mEdit.getLayout().isRtlCharAt(offset);
            mDrawable = isRtlCharAtOffset ? mDrawableRtl : mDrawableLtr;
            mHotspotX = getHotspotX(mDrawable, isRtlCharAtOffset);
        }

        protected abstract int getHotspotX(Drawable drawable, boolean isRtlRun);

        @Override
        protected void onDraw(Canvas c) {
            mDrawable.setBounds(0, 0, mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight());
            mDrawable.draw(c);
        }

        private void startTouchUpFilter(int offset) {
            // Resetting the count keeps offsets from an earlier drag out of the filter.
            mNumberPreviousOffsets = 0;
            addPositionToTouchUpFilter(offset);
        }

        private void addPositionToTouchUpFilter(int offset) {
            // The index advances before the write, so mPreviousOffsetIndex always names the newest
            // entry. The count may grow past HISTORY_SIZE and is capped only when read.
            mPreviousOffsetIndex = (mPreviousOffsetIndex + 1) % HISTORY_SIZE;
            mPreviousOffsets[mPreviousOffsetIndex] = offset;
            mPreviousOffsetsTimes[mPreviousOffsetIndex] = SystemClock.uptimeMillis();
            mNumberPreviousOffsets++;
        }

        /**
         * Undoes a jump made while the finger lifts. It walks back from the newest entry past
         * every offset recorded within the last 150 ms. If it then reaches an entry that is still
         * inside the history and older than 350 ms, the handle snaps back to that offset. Example:
         * offsets at now-600, now-100 and now-40 ms stop the walk at now-600 (i=2, iMax=3); 600 >
         * 350, so that offset is restored.
         */
        private void filterOnTouchUp() {
            final long now = SystemClock.uptimeMillis();
            int i = 0;
            int index = mPreviousOffsetIndex;
            final int iMax = Math.min(mNumberPreviousOffsets, HISTORY_SIZE);
            while (i < iMax && (now - mPreviousOffsetsTimes[index]) < TOUCH_UP_FILTER_DELAY_AFTER) {
                i++;
                // Adding HISTORY_SIZE keeps the modulo non-negative. For example, newest 1 and i=3
                // gives (1-3+5)%5 = 3.
                index = (mPreviousOffsetIndex - i + HISTORY_SIZE) % HISTORY_SIZE;
            }

            // i == 0 means the newest offset is already settled. i == iMax means every stored
            // entry was recent, and index then points at an entry that was never recorded for this
            // drag.
            if (i > 0 && i < iMax &&
                    (now - mPreviousOffsetsTimes[index]) > TOUCH_UP_FILTER_DELAY_BEFORE) {
                positionAtCursorOffset(mPreviousOffsets[index], false);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {
                    startTouchUpFilter(getCurrentCursorOffset());
                    final float rawX = ev.getX();
                    final float rawY = ev.getY();
                    mTouchToWindowOffsetX = rawX;
                    mTouchToWindowOffsetY = rawY;
                    mIsDragging = true;
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    final float rawX = ev.getX();
                    final float rawY = ev.getY();
                    // The finger's travel since ACTION_DOWN is added to the handle's layout
                    // position and hotspot, giving a point in text coordinates for
                    // getOffsetForPosition.
                    final float newPosX = rawX - mTouchToWindowOffsetX + mHotspotX + mPositionX;
                    final float newPosY = rawY - mTouchToWindowOffsetY + mTouchOffsetY + mPositionY;
                    updatePosition(newPosX, newPosY);
                    // Reapplies the translation once the offset has moved, using the parent
                    // offsets captured in setEditText.
                    updatePosition(mLastParentX, mLastParentY, false, false);
                    break;
                }

                case MotionEvent.ACTION_UP:
                    filterOnTouchUp();
                    // Fall through.
                case MotionEvent.ACTION_CANCEL:
                    mIsDragging = false;
                    break;
            }
            return true;
        }

        public boolean isDragging() {
            return mIsDragging;
        }

        public abstract int getCurrentCursorOffset();

        protected abstract void updateSelection(int offset);

        public abstract void updatePosition(float x, float y);
        
        public void setEditText(AddText editText) {
        	mEditText = editText;
        	mEdit = mEditText.getEditText();
        	// Captured once per setEditText. If the AddText moves later, the handles keep the old
        	// origin until this is called again.
        	mLastParentX = (int) mEditText.getTranslationX() + mEdit.getLeft() + mEditText.getPaddingLeft();
            mLastParentY = (int) mEditText.getTranslationY() + mEdit.getTop() + mEditText.getPaddingTop();
            mLastParentY += Util.getPxFromDip(getContext(), 10);
        }

        public void show() {
            if (!isShowing()) {
                updateDrawable();
                final int handleHeight = mDrawable.getIntrinsicHeight();
                getLayoutParams().width = mDrawable.getIntrinsicWidth();
                getLayoutParams().height = handleHeight;
                // The probe point sits 30% of the handle height above the touch, on the text line.
                // A 40 px handle gives -12 px.
                mTouchOffsetY = -handleHeight * 0.3f;
                mIdealVerticalOffset = handleHeight * 0.7f;
                // Forces positionAtCursorOffset to treat the current offset as new, so the handle
                // position is recomputed even if the offset is unchanged.
                mPreviousOffset = -1;
                setVisibility(View.VISIBLE);
                positionAtCursorOffset(getCurrentCursorOffset(), false);
                updatePosition(mLastParentX, mLastParentY, false, false);
            }
        }

        public void update() {
            updatePosition(mLastParentX, mLastParentY, false, false);
        }

        protected void dismiss() {
            mIsDragging = false;
            setVisibility(View.GONE);
        }

        public void hide() {
            dismiss();
        }

        public boolean isShowing() {
            return getVisibility() == View.VISIBLE;
        }

        protected void positionAtCursorOffset(int offset, boolean parentScrolled) {
            // Returns without moving before a text view or its layout exists.
            if (mEdit == null) return;
            Layout layout = mEdit.getLayout();
            if (layout == null) return;
            boolean offsetChange = offset != mPreviousOffset;

            if (offsetChange || parentScrolled) {
                if (offsetChange) {
                    updateSelection(offset);
                    addPositionToTouchUpFilter(offset);
                }
                final int line = layout.getLineForOffset(offset);

                // Places the drawable's left edge so that its hotspot column lands on the caret x.
                mPositionX = (int) (layout.getPrimaryHorizontal(offset) - 0.5f - mHotspotX);
                mPositionY = layout.getLineBottom(line);

                mPreviousOffset = offset;
                mPositionHasChanged = true;
            }
        }

        public void updatePosition(int parentPositionX, int parentPositionY,
                boolean parentPositionChanged, boolean parentScrolled) {

            positionAtCursorOffset(getCurrentCursorOffset(), parentScrolled);

            // The translation is written only when something moved, and the flag is cleared so the
            // next update is skipped.
            if (parentPositionChanged || mPositionHasChanged) {
            	int positionX = (int) (parentPositionX + mPositionX);
                // mLastParentY already includes 10 dp from setEditText, so the handle ends up 20
                // dp below the line bottom in total.
                int positionY =(int) (mPositionY + parentPositionY + Util.getPxFromDip(SkyPenEdit.this, 10));
                setTranslationX(positionX);
                setTranslationY(positionY);
                mPositionHasChanged = false;
            }
        }
    }
	
	private class SelectionStartHandleView extends HandleView {
        private CustomEditText mEdit;

        public SelectionStartHandleView(Drawable drawableLtr, Drawable drawableRtl) {
            super(drawableLtr, drawableRtl);
        }
        
        @Override
        public void setEditText(AddText editText) {
        	super.setEditText(editText);
        	mEdit = editText.getEditText();
        }

        @Override
        protected int getHotspotX(Drawable drawable, boolean isRtlRun) {
            if (isRtlRun) {
                // The hotspot is a quarter of the width in from the side facing the text. A 40 px
                // drawable gives 10 for RTL and 30 for LTR.
                return (drawable.getIntrinsicWidth() / 4);
            } else {
                return (drawable.getIntrinsicWidth() * 3 / 4);
            }
        }

        @Override
        public int getCurrentCursorOffset() {
            return mEdit.getSelectionStart();
        }

        @Override
        public void updateSelection(int offset) {
            Selection.setSelection(mEdit.getText(), offset, mEdit.getSelectionEnd());
            updateDrawable();
        }

        @Override
        public void updatePosition(float x, float y) {
            final int offset = mEdit.getOffsetForPosition(x, y);
            final int selectionEnd;
            selectionEnd = mEdit.getSelectionEnd();
            // Don't allow selection to be reduced to an empty string.
            if (offset >= selectionEnd) {
            	final int newStart = Math.max(0, selectionEnd - 1);
                positionAtCursorOffset(newStart, false);
                return;
            }

            positionAtCursorOffset(offset, false);
        }
    }
	
	private class SelectionEndHandleView extends HandleView {
		private CustomEditText mEdit;

        public SelectionEndHandleView(Drawable drawableLtr, Drawable drawableRtl) {
            super(drawableLtr, drawableRtl);
        }
        
        @Override
        public void setEditText(AddText editText) {
        	super.setEditText(editText);
        	mEdit = editText.getEditText();
        }

        @Override
        protected int getHotspotX(Drawable drawable, boolean isRtlRun) {
            if (isRtlRun) {
                return (drawable.getIntrinsicWidth() * 3 / 4);
            } else {
                return (drawable.getIntrinsicWidth() / 4);
            }
        }

        @Override
        public int getCurrentCursorOffset() {
            return mEdit.getSelectionEnd();
        }

        @Override
        public void updateSelection(int offset) {
            Selection.setSelection(mEdit.getText(), mEdit.getSelectionStart(), offset);
            updateDrawable();
        }

        @Override
        public void updatePosition(float x, float y) {
            final int offset = mEdit.getOffsetForPosition(x, y);
            final int selectionStart;
            selectionStart = mEdit.getSelectionStart();
            // Don't allow selection to be reduced to an empty string.
            if (offset <= selectionStart) {
            	final int newEnd = Math.min(selectionStart + 1,
            			mEdit.getText().length());
                positionAtCursorOffset(newEnd, false);
                return;
            }

            positionAtCursorOffset(offset, false);
        }
	}
	
    private class InsertionHandleView extends HandleView {

        private static final int DELAY_BEFORE_HANDLE_FADES_OUT = 4000;
        private Runnable mHider;
        private CustomEditText mEdit;

        public InsertionHandleView(Drawable drawable) {
            super(drawable, drawable);
        }

        @Override
        public void show() {
            super.show();
            hideAfterDelay();
        }
        
        @Override
        public void setEditText(AddText editText) {
        	super.setEditText(editText);
        	mEdit = editText.getEditText();
        }

        /**
         * A single Runnable is reused and any pending one is removed first, so at most one hide is
         * queued and each call restarts the 4 s countdown.
         */
        private void hideAfterDelay() {
            if (mHider == null) {
                mHider = new Runnable() {
                    public void run() {
                        hide();
                    }
                };
            } else {
                removeHiderCallback();
            }
            postDelayed(mHider, DELAY_BEFORE_HANDLE_FADES_OUT);
        }

        private void removeHiderCallback() {
            if (mHider != null) {
                removeCallbacks(mHider);
            }
        }

        @Override
        protected int getHotspotX(Drawable drawable, boolean isRtlRun) {
            return drawable.getIntrinsicWidth() / 2;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            boolean superResult = super.onTouchEvent(event);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    break;

                // Lifting or cancelling restarts the fade-out. ACTION_DOWN does not cancel it.
                case MotionEvent.ACTION_UP:
                    hideAfterDelay();
                    break;

                case MotionEvent.ACTION_CANCEL:
                    hideAfterDelay();
                    break;

                default:
            }
            return superResult;
        }

        @Override
        public int getCurrentCursorOffset() {
            return mEdit.getSelectionStart();
        }

        @Override
        public void updateSelection(int offset) {
            // Collapses the selection to a single caret at offset.
            Selection.setSelection(mEdit.getText(), offset);
        }

        @Override
        public void updatePosition(float x, float y) {
            positionAtCursorOffset(mEdit.getOffsetForPosition(x, y), false);
        }

    }
	
	private class AnimatorListener implements Animator.AnimatorListener {

		@Override
		public void onAnimationStart(Animator animation) {
			mPreviewAni = true;
			if(mViewsVisible != null)
				mViewsVisible.setVisibility(View.VISIBLE);
		}

		@Override
		public void onAnimationRepeat(Animator animation) {
			
		}

		@Override
		public void onAnimationCancel(Animator animation) {
			
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			mPreviewAni = false;
			// cancel() is one-way. After it, this listener never hides mViewsGone again.
			if(!mCancelled) {
				
				if(mViewsGone != null)
					mViewsGone.setVisibility(View.GONE);

			}
			
		}


		private final View mViewsVisible;
		private final View mViewsGone;
		private boolean mCancelled;
		
		public AnimatorListener(View viewsVisible, View viewsGone) {
			super();
			this.mViewsVisible = viewsVisible;
			this.mViewsGone = viewsGone;
		}
		
		private void log(String text) {
		}
		
		public void cancel() {
			log("cancel");
			mCancelled = true;
		}
		
	}
	
	/**
	 * Returns true when the edge gesture consumed the event. The hand and text tools always pass
	 * touches through.
	 */
	private boolean onTouchForOneHand( MotionEvent event) {
		if(mOneHandPopup == null) {
			return false;
		}

		if(mToolBarBtn != null) {
			if(mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Hand)].isActivated()) {
				return false;
			}
			else if(mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Text)].isActivated()) {
				return false;
			}
		}
		
		// status bar height plus action bar height
		int actionBarSize = 0;
		Window window = getWindow();
		if (window != null) {
			Rect rect = new Rect();
			View v = window.getDecorView();
			v.getWindowVisibleDisplayFrame(rect);
			actionBarSize += ( rect.top );
		}
		actionBarSize += mActionBar.getHeight();
		
		switch(event.getAction()){
		
		  case MotionEvent.ACTION_DOWN:
		   {
			   if(SettingInfo.getOneHandMode() == 2 || mDragMode) {
				   break;
			   }
			   mLastPosX = event.getRawX();
			   
			   Resources resource = getResources();
			   DisplayMetrics metrics = resource.getDisplayMetrics();
			   
			   int width = metrics.widthPixels;

			   // Only a press within mTouchoffset px of either screen edge opens the popup. With
			   // width 1080 and offset 30, that means x < 30 or x > 1050.
			   if((mLastPosX < mTouchoffset) || (mLastPosX > (width - mTouchoffset))) {
				   if(mOneHandPopupLayout.getVisibility() == View.VISIBLE) {
					   mOneHandPopup.closePopup();
				   }
				   mOneHandPopup.setOpenState(true);
				   // A non-zero state closes the settings popup first.
				   if(mSettingPopup.getPopupState() != 0) {

					   aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
				   }
				   // Do not show the brush until the next touch
				   if(mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen != null)
				   {
					   // Ends the current pen stroke so the edge press leaves no mark.
					   mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen.touchActionUp(false);
					   mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen.setDrawing(false);
					   
				   }
				   return true;
				   
			   }	
		   }
		   break;
		  case MotionEvent.ACTION_UP:
			 if(mOneHandPopup.getOpenState()) {
			   // setLocation changes the caller's event in place.
			   event.setLocation(event.getX(), event.getY() - actionBarSize);
				mOneHandPopup.onTouchEvent(event);
			     mLastPosX = 0.0f;
			     mOneHandPopup.setOpenState(false);
			     return true;
			 }
		   
		   break;
		   
		  case MotionEvent.ACTION_MOVE:
			 if(SettingInfo.getOneHandMode() == 2 || mOneHandPopup.getOpenState() == false) {
				 break;
			 }
			 
			 Resources resource = getResources();
			 DisplayMetrics metrics = resource.getDisplayMetrics();
			 
			 int width = metrics.widthPixels;
			 
			 // The first move after opening shows the popup at the touch, facing away from the
			 // edge that was pressed. Later moves are forwarded to it.
			 if(mOneHandPopupLayout.getVisibility() != View.VISIBLE) {
				 if(mLastPosX < mTouchoffset) { //left
					 mOneHandPopup.setDragLR(true);
				 }
				 else if(mLastPosX > (width - mTouchoffset)) {//right
					 mOneHandPopup.setDragLR(false);
				 }
				 
				 int type = SettingInfo.mBrushStyle;
				 mOneHandPopup.setPenType(type);
				 
				 mOneHandPopup.setPos(event.getX(), event.getY() - actionBarSize);
				 mOneHandPopup.startMainAnimation();
				 mOneHandPopupLayout.setVisibility(View.VISIBLE);
				 mOneHandPopup.setTouch(false);
				 mOneHandPopup.setMainDimBtn(true);
				 
				 // Message 21 is posted once, 700 ms after the popup is shown.
				 mHandler.sendEmptyMessageDelayed(21, 700L);
			 }
			 else {
				 event.setLocation(event.getX(), event.getY() - actionBarSize);
				 mOneHandPopup.onTouchEvent(event);
			 }

			 return true;
		}
		 
		return false;
	}
	
	private void gotoMAP() {
		// The map screen is started here only when startPermissionActivity returns false. Request
		// code 8 identifies its result.
		if(FuncPermissionActivity.startPermissionActivity(SkyPenEdit.this, FuncPermissionActivity.MAP_PERMISSIONS) == false)
		{	
			Intent intentMap = new Intent(SkyPenEdit.this, SkyPenGetMap.class);
			intentMap.setFlags(Intent.FLAG_FROM_BACKGROUND);
			startActivityForResult(intentMap, 8);
		}
	}
	
	private ActionBar mActionBar;
	private Handler mHandler;
	private AnimationSet mSettingAniSet;
	private ImageButton [] mToolBarBtn;
	private int mDrawLayerFocusIndex;
	private List<AddDrawLayerInfo> mAddDrawLayerInfo;
}
