package com.almero.app.skypen.page;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import com.almero.app.skypen.R;
import com.almero.app.skypen.SkyPenConst;
import com.almero.app.skypen.SkyPenFeature;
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
import com.almero.app.skypen.page.customview.AddItemParent;
import com.almero.app.skypen.page.customview.AddObject;
import com.almero.app.skypen.page.customview.AddRecord;
import com.almero.app.skypen.page.customview.AddVideo;
import com.almero.app.skypen.page.customview.DrawPen;
import com.almero.app.skypen.page.customview.OneHandPopup;
import com.almero.app.skypen.page.customview.SkyPenColorSpoid;
import com.almero.app.skypen.page.customview.SkyPenOverScroll;
import java.util.List;

/**
 * Activity for the pen edit page. dispatchTouchEvent first handles canvas panning, then routes
 * single-pointer touches to popups, handles, items and the focused layer's pen.
 */
@TargetApi(19)
public class SkyPenEdit extends Activity implements AddImageListener, View.OnClickListener,
HandWriteFrameListener, HandWriteEditListener, SensorEventListener, AddVideoListener,
AddRecordListener, ColorPickerListener, ColorSpoidListener, AddObjectListener, AddTextListener,
View.OnHoverListener, AddDrawLayerItemListener, DrawPenListener, TemplateDialogListener, HandWriteLayoutListener,
SetBrushStyleFragment.Callback, OneHandPopup.OneHandPopupListener{
	private static boolean LOG = false;
	private static String TAG = "SkyPenEdit";

    /** Zoom and translation */
    private ScaleGestureDetector mScaleDetector;
    private float mTransX = 0;
    private float mTransY = 0;
    private float mZoom = 1.0f;
    private MotionEvent mCurrentDownEvent;
	private float mTempZoom;
    private ActionBar mActionBar;
    
    private boolean mPreviewAni;
    
    private Handler mHandler;
	private boolean isHandWriteMode;
	private boolean mRunSave = false;
	private boolean mLongClickState;
    
    /** UI component */
    private ViewGroup mMainLayout;
    private ViewGroup mEditMainLayout;
    private ViewGroup mEditLayout;
    private LinearLayout mViewOption; 
    private ImageButton[] mToolBarBtn;
    private AniPopup mSettingPopup;
    private ViewGroup mSetBrushLayout;
    private ViewGroup mHoverPreview;
    private ViewGroup mAddItemPopupLayout;
    private ViewGroup mAddDrawLayerLayout;
    
    private SkyPenColorSpoid mSpoid;
    private AnimationSet mSettingAniSet;
    
    private AddObject mAddObject;
    private AddVideo mAddVideo;
    private List<AddItemParent> mAddItems;
    private List<AddDrawLayerInfo> mAddDrawLayerInfo;
    private int mDrawLayerFocusIndex = 0;
    private List<AddRecord> mAddRecord;
    private DrawPen mObjectPen;
	
	/** Flag */
	private boolean isVideoClicked = false;
	private boolean isRecordClicked = false;
	private boolean isOtherItemLongClicked = false;
	private boolean isItemClicked = false;
	private boolean mKeyLock;
	private boolean isAniPopupShow = false;
	private boolean isAniPopupTouch = true;
	private boolean isItemPopupTouch = false;
	private boolean mTextInsertMode = false;
    private boolean mDualWindow = false;
    private boolean mDragMode = false;

    
    /** Touch */
	private int mPrevTouchState;
	
	private float mPrevPosX;
	private float mPrevPosY;
	private float mStartX;
	private float mStartY;
    
    /** Handle */
    private SelectionStartHandleView mStartHandle;
    private SelectionEndHandleView mEndHandle;
    private InsertionHandleView mHandle;
    
    /** Edit size */
    private int mEditWidth = 0;
    private int mEditHeight = 0;
    
    /** Over scroll views */
    private SkyPenOverScroll mOverScrollUp;
    private SkyPenOverScroll mOverScrollDown;
    private SkyPenOverScroll mOverScrollLeft;
    private SkyPenOverScroll mOverScrollRight;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While saving or key-locked, every touch is swallowed.
		if(mRunSave || mKeyLock) {
			return true;
		} else if (mMainLayout == null) {
			return super.dispatchTouchEvent(ev);
        } else if (ev == null) {
        	if(mCurrentDownEvent != null) {
        		return super.dispatchTouchEvent(mCurrentDownEvent);
        	}
            return true;
		}

		isOtherItemLongClicked = false;
		
		if(LOG) Log.e(TAG, "dispatchTouchEvent() event.getAction()-- " + ev.getAction() + ", penkind:" + SettingInfo.mPenKind);

		// A pinch ends the current stroke and closes handles, the setting popup and item edit mode
		// before scaling, so no stroke or selection is left half-done. This assumes
		// mDrawLayerFocusIndex indexes mAddDrawLayerInfo.
		if(ev.getPointerCount() > 1 && isMultiZoom(ev) && mObjectPen == null) {
			if(mStartHandle != null || mEndHandle != null || mHandle != null) {
				hideSelectHandle();
				hideCenterHandle();
			}
			if(mSettingPopup.getPopupState() != 0 && mSettingPopup.getPopupKind() != 5)
				aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
			exitAddItemEditMode();
			if(mHandler != null) mHandler.removeMessages(0);
			if(mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen != null) {
				mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen.touchActionUp(false);
				mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen.setDrawing(false);
			}
			try {
				// Scaling is skipped while a record item is clicked. Exceptions from the detector
				// are swallowed so the event still reaches the rest of dispatch.
				if(!isRecordClicked) {
					mScaleDetector.onTouchEvent(ev);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		
		if(LOG) Log.e(TAG, "dispatchTouchEvent() event.getAction()+++ " + ev.getAction() + ", penkind:" + SettingInfo.mPenKind);
		boolean handled = false;
		switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
        	// Stores the view-local down point that the pan code below measures moves from.
        	mPrevPosX = ev.getX();
        	mPrevPosY = ev.getY();
        	checkGuideGone();
            break;

        case MotionEvent.ACTION_MOVE:
			
			if(LOG) Log.e(TAG, "dispatchTouchEvent() ACTION_MOVE-- penkind:" + SettingInfo.mPenKind);
        	
			if(mSettingPopup.getPopupState() == 0) {
				if (!isRecordClicked && (mDragMode || ev.getPointerCount() > 1 && isMultiZoom(ev))) {
					float currentX = ev.getX();
					float currentY = ev.getY();

					float layoutW = mEditWidth;
					float layoutH = mEditHeight;
					float navi_width = 0.0f;
					float navi_height = 0.0f;
					if (SkyPenFeature.USE_HIDE_NAVIBAR) {
						WindowManager wm = getWindowManager();
						Display display = wm.getDefaultDisplay();
						int rotation = display.getOrientation();
						// Rotation 1 or 3 is landscape, where the hidden navigation bar adds
						// width. In portrait it adds height instead.
						if (rotation == 1 || rotation == 3) {
							navi_width = Util.getPxFromDip(this,
									getResources().getInteger(R.integer.NAVI_LAND_WIDTH));
						} else {
							if (SkyPenFeature.USE_FULL_EDIT) {
								navi_height = Util.getPxFromDip(this,
										getResources()
												.getInteger(R.integer.NAVI_PORT_HEIGHT));
							} else {
								View navi_layout = findViewById(R.id.Navi_Hide_Layout);
								navi_height = navi_layout.getHeight();
							}
						}
					}
					
					float maxX = 0.0f;
					float maxY = 0.0f;
					// Pan bounds use the scaled content size. A 1080px edit width at mTempZoom 2.0
					// gives maxX 2160, and panning happens only when that exceeds the visible
					// width.
					maxX += layoutW * mTempZoom;
					maxY += layoutH * mTempZoom;
					
					float[] mTmpFloats = new float[9];
					Matrix matrix = mEditLayout.getMatrix();
					matrix.getValues(mTmpFloats);
					// The current translation is read from the edit layout's matrix. It is 0 at
					// the left or top edge and grows more negative as the content scrolls.
					float dx = mTmpFloats[Matrix.MTRANS_X];
					float dy = mTmpFloats[Matrix.MTRANS_Y];
		        	
					if(LOG) {
						Log.e(TAG, "dispatchTouchEvent() ACTION_MOVE x:" + dx + ", y:" + dy + ", w:" + maxX + ", h:" + maxY);
					}
					if (maxX > mEditMainLayout.getWidth() + navi_width) {
						if (currentX - mPrevPosX > 0) {
			        		if(Float.compare(dx, 0) != 0) {
			        			// Dragging right keeps the translation at or below zero. With dx
			        			// -30 and a 50px move the sum is 20, so the else branch adds
			        			// exactly 30 and stops at the left edge.
			        			if(currentX - mPrevPosX + dx < 0) {
									handled = true;
									mTransX += ev.getX() - mPrevPosX;
									mPrevPosX = currentX;
			        			} else {
									mOverScrollLeft.setShow(true);
									// over scroll left
									handled = true;
									mTransX -= dx;
									mPrevPosX = currentX;
			        			}
			        		} else { // show over scroll view
			        			mOverScrollLeft.setShow(true);
			        		}
						} else {
							// Dragging left is allowed only while the new offset stays inside the
							// overflow, maxX minus the visible width. With maxX 2160 and visible
							// 1080, the overflow is 1080: at dx -1000 a 50px move gives 1050 and
							// pans, while a 100px move gives 1100 and only shows the right edge
							// glow.
							if(Math.abs(dx - (mPrevPosX - currentX)) < maxX - (mEditMainLayout.getWidth() + navi_width)) {
								handled = true;
								mTransX += ev.getX() - mPrevPosX;
								mPrevPosX = currentX;
							} else {
								// over scroll right
								mOverScrollRight.setShow(true);
							}
						}
					}
					if (maxY > getViewHeight() + navi_height) {
						if (currentY - mPrevPosY > 0) {
							if(dy < 0) {
								if(currentY - mPrevPosY + dy < 0) {
									handled = true;
									mTransY += ev.getY() - mPrevPosY;
									mPrevPosY = currentY;
								} else {
									// over scroll up
									mOverScrollUp.setShow(true);
									handled = true;
									mTransY -= dy;
									mPrevPosY = currentY;
								}
							} else { // show over scroll view
								// over scroll up
			        			mOverScrollUp.setShow(true);
							}
						} else {
							if(Math.abs(dy - (mPrevPosY - currentY)) + (getViewHeight() + navi_height) < maxY) {
								handled = true;
								mTransY -= mPrevPosY - currentY;
								mPrevPosY = currentY;
							} else {
								// over scroll down
								mOverScrollDown.setShow(true);
							}
							
						}
					}					
					// A handled pan applies the translation and consumes the move, so children
					// never see it.
					if(handled) {
						setTransData();
						return true;
					}	
				}
        	}
        	break;

        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_OUTSIDE:
        case MotionEvent.ACTION_HOVER_MOVE:
            break;
		}
		
		if(LOG) Log.e(TAG, "dispatchTouchEvent() event.getAction()+++++ " + ev.getAction() + ", penkind:" + SettingInfo.mPenKind);
		// The second stage runs only for one pointer or for a multi-touch that is not a pinch.
		if(ev.getPointerCount() == 1 || ev.getPointerCount() > 1 && !isMultiZoom(ev) ) {
			if(LOG) Log.e(TAG, "dispatchTouchEvent() event.getAction()***** " + ev.getAction() + ", penkind:" + SettingInfo.mPenKind);
			float x = ev.getRawX();
			float y = ev.getRawY();

			// In dual-window mode, subtracts the window's x offset so x is relative to this
			// window.
			if (mDualWindow && mMainLayout != null) {
				WindowManager.LayoutParams parm = (WindowManager.LayoutParams) mMainLayout
						.getRootView().getLayoutParams();
				if (parm != null) {
					x = x - parm.x;
				}
			}

			int top = 0;
			Window window = getWindow();
			if (window != null) {
				Rect rect = new Rect();
				// top is the visible frame's top, used with the action bar height to tell
				// action-bar touches from canvas touches.
				window.getDecorView().getWindowVisibleDisplayFrame(rect);
				top = rect.top;
			}

			if (mSetBrushLayout != null && mSetBrushLayout.getVisibility() == View.VISIBLE) {
				return super.dispatchTouchEvent(ev);
			}

			if (isHandWriteMode) {
				if (mHandler != null)
					mHandler.removeMessages(2);
				// A result of 0 is unhandled, 1 is consumed, and anything else goes to normal
				// dispatch.
				int ret = onTouchEventHandWriteMode(ev);
				if (ret == 0)
					return false;

				else if (ret == 1)
					return true;

				else
					return super.dispatchTouchEvent(ev);
			}

			// Handles being dragged get the raw event stream through normal dispatch.
			if (mStartHandle != null && mStartHandle.isDragging()) {
				return super.dispatchTouchEvent(ev);
			} else if (mEndHandle != null && mEndHandle.isDragging()) {
				return super.dispatchTouchEvent(ev);
			} else if (mHandle != null && mHandle.isDragging()) {
				return super.dispatchTouchEvent(ev);
			}

			if (onTouchForOneHand(ev)) {
				return true;
			}

			int getLeft, getTop;
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (LOG)
					Log.e(TAG, "dispatchTouchEvent() ACTION_DOWN---");
				if (mHoverPreview != null && !mPreviewAni
						&& mHoverPreview.getVisibility() == View.VISIBLE
						&& mPrevPosY <= top + mHoverPreview.getTop()
								+ mActionBar.getHeight()) {
					showHidePreview(false);
				}
				// 0 marks a tap. A real move sets 2, and on up a 0 enables a single draw point.
				mPrevTouchState = 0;

				mStartX = x;
				mStartY = y;
				isVideoClicked = false;
				isRecordClicked = false;
				isItemClicked = false;

				if (mTextInsertMode) {
					if (!checkValidLongClickArea(x, y)) {
						if (y < mActionBar.getHeight() + top) {
							setTextInsertMode(false);
						} else
							mTextInsertMode = false;
					}
				}
				if (mAddDrawLayerInfo != null
						&& mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen != null) {
					if (whichItemEditMode() == -1) {
						if (mAddObject != null) {
							mAddObject.setDrawing(true);
						}
						// 샌드위치 모드시, Handwrite or follow text inputmode 일경우 펜 입력 안됨
						if (!mDragMode && !isHandWriteMode && !mTextInsertMode)
							mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen
									.setDrawing(true);
					} else {
						mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen
								.setDrawing(false);
					}
				}

				if (mAddItemPopupLayout != null
						&& mAddItemPopupLayout.getVisibility() == View.VISIBLE) {
					// A down in the action bar area leaves the switch here, so the setting popup
					// handling and the long-press scheduling below are skipped.
					if (y < mActionBar.getHeight() + top)
						break;
					getLeft = mEditMainLayout.getLeft()
							+ mAddItemPopupLayout.getLeft();
					getTop = mEditMainLayout.getTop()
							+ mAddItemPopupLayout.getTop()
							+ mActionBar.getHeight() + top;
					// Marks a touch inside the add-item popup so the up does not close item edit
					// mode.
					if (getLeft <= x
							&& x <= getLeft + mAddItemPopupLayout.getWidth()
							&& getTop <= y
							&& y <= getTop + mAddItemPopupLayout.getHeight())
						isItemPopupTouch = true;
				}

				/**
				 * setting popup is shown
				 * */
				if (mSettingPopup.getPopupState() != 0
						&& mSettingPopup.getPopupKind() != 5
						&& mSettingPopup.getPopupState() != 6) {
					isAniPopupShow = true;
					// A tap on the action bar closes the popup and ends text input on the current
					// text item. Normal dispatch then still lets the action bar button act.
					if (y < (mActionBar.getHeight() + top)) {
						isAniPopupTouch = false;
						aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0,
								false);
						int index = getNowItemIndex();
						if (index != -1 && mAddItems != null
								&& !mAddItems.isEmpty()
								&& mAddItems.get(index).getItemType() == 3
								&& castAddTextItem(mAddItems.get(index))
										.getInputMode()) {
							setItemEditMode(index, false);
						}
						return super.dispatchTouchEvent(ev);
					} else {
						/**
						 * popup click event
						 * */
						getLeft = mEditMainLayout.getLeft()
								+ mSettingPopup.mViewLayout.getLeft();
						getTop = mEditMainLayout.getTop()
								+ mViewOption.getHeight() + mActionBar.getHeight()
								+ top;

						// A touch inside the popup stops the pen and falls through to normal
						// dispatch.
						if (getLeft <= x
								&& x <= getLeft
										+ mSettingPopup.mViewLayout.getWidth()
								&& getTop <= y
								&& y <= getTop
										+ mSettingPopup.mViewLayout.getHeight()) {
							if (mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen != null) {
								mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen
										.setDrawing(false);
							}
							break;
						} else {
							isAniPopupTouch = false;

							/**
							 * view option area touched
							 */
							if (x >= 0
									&& x <= mViewOption.getWidth()
									&& y >= getTop - mViewOption.getHeight()
									&& y <= getTop) {
								return super.dispatchTouchEvent(ev);
							}

							if (mAddDrawLayerLayout.getVisibility() == View.VISIBLE) {
								// draw layer layout shown: popup sits directly under the action bar
								getTop = mEditMainLayout.getTop()
										+ mActionBar.getHeight() + top;

								if (getLeft <= x
										&& x <= getLeft
												+ mSettingPopup.mViewLayout
														.getWidth()
										&& getTop <= y
										&& y <= getTop
												+ mSettingPopup.mViewLayout
														.getHeight()) {
									return super.dispatchTouchEvent(ev);
								}
								aniSelectmodeCall(mSettingAniSet, mSettingPopup,
										0, false);
							} else {
								aniSelectmodeCall(mSettingAniSet, mSettingPopup,
										0, false);
							}

							// A tap outside the popup only dismisses it and is consumed, so it
							// neither draws nor selects.
							return true;
						}
					}
				}
				if (mHandler != null && y > mActionBar.getHeight() + top) {
					mHandler.removeMessages(0);

					if (!mLongClickState) {
						if (mCurrentDownEvent != null) {
							// The previous copy is recycled before being replaced so only one
							// stored down event exists at a time.
							mCurrentDownEvent.recycle();
							mCurrentDownEvent = null;
						}
						if (!((mAddObject != null && mAddObject.getMode() == 2)
								|| !checkValidLongClickArea(x, y) || mTextInsertMode)) {
							// A copy is kept because ev belongs to the dispatcher. Message 0 fires
							// the long press after 250 ms unless a move or up removes it first.
							mCurrentDownEvent = MotionEvent.obtain(ev);
							mHandler.sendEmptyMessageDelayed(
									0,
									250L);
						}
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				mOverScrollUp.setShow(false);
				mOverScrollDown.setShow(false);
				mOverScrollLeft.setShow(false);
				mOverScrollRight.setShow(false);

				int itemindex = getNowItemIndex();
				int itemtype = whichItemEditMode();
				if (LOG)
					Log.e(TAG,
							"dispatchTouchEvent() ACTION_UP : itemindex :"
									+ itemindex + ", itemtype : " + itemtype);

				if (mHandler != null)
					mHandler.removeMessages(0);

				if (y >= mActionBar.getHeight() + top) {
					/**
					 * view option area touched
					 */
					getTop = mEditMainLayout.getTop() + mViewOption.getHeight()
							+ mActionBar.getHeight() + top;

					if (x >= 0 && x <= mViewOption.getWidth()
							&& y >= getTop - mViewOption.getHeight()
							&& y <= getTop) {
						isAniPopupShow = false;
						isAniPopupTouch = true;
						mLongClickState = false;
						isItemPopupTouch = false;
						if (mTextInsertMode)
							setTextInsertMode(false);
						return super.dispatchTouchEvent(ev);
					} else {
						if(mTextInsertMode) {
							isAniPopupShow = false;
							isAniPopupTouch = true;
							mLongClickState = false;
							isItemPopupTouch = false;
							if(!isVideoClicked && !isRecordClicked) {
								mTextInsertMode = false;
								// In text insert mode a canvas tap creates new text at the raw
								// point and consumes the up.
								addNewText(false, x, y);
								return true;
							} else {
								setTextInsertMode(false);
								return super.dispatchTouchEvent(ev);
							}
							
						}
					}

					if (itemtype == 1) {
						if (!isVideoClicked && !isAniPopupShow
								&& !isItemPopupTouch) {
							setVideoEditMode(false);
						}
					} else if (itemtype == 0) {
						if (!isItemClicked && !isAniPopupShow
								&& !isItemPopupTouch) {
							setItemEditMode(itemindex, false);
						}
					} else if (itemtype == 3) {
						if (isAniPopupShow) {
							if (!isAniPopupTouch && mSettingPopup.getPopupState() == 0) {
								setTextInputFocus(true, itemindex);
							} 
						} else {
							if(!isItemClicked && !isItemPopupTouch
									&& !isRecordClicked && mSpoid == null
									&& !(mAddObject != null && mAddObject.getMode() == 2)) {
								String txt = castAddTextItem(
										mAddItems.get(itemindex)).getTextString();
								// For an empty text item the tap moves its start: 46dp up and 25dp
								// left, scaled by mZoom, then converted to canvas coordinates. At
								// zoom 1 on a 1x density that is 46px up and 25px left.
								if(TextUtils.isEmpty(txt.trim())) {
									// getTop here is the view option bar's bottom from the check
									// above, so taps on that band do not move the text.
									if (!(y >= getTop - mViewOption.getHeight())
											|| !(y <= getTop)) {
										float gapy = Util.getPxFromDip(this, 23) * 2;
										float gapx = Util.getPxFromDip(this, 25);
	
										y = y - gapy * mZoom - mActionBar.getHeight() - top;
										x -= gapx * mZoom;
										Point point = getTransCoordi((int) x, (int) y, false);
										castAddTextItem(mAddItems.get(itemindex)).setStartPos(point.x, point.y, true);
									}
								}  else {
									setItemEditMode(itemindex, false);
								}
							}
						}
					}
				}
				if (LOG)
					Log.e(TAG, " |-- event.getAction() ==== " + ev.getAction()
							+ ", penkind:" + SettingInfo.mPenKind);

				if (mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen != null)
					mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen
							.setDrawPoint(false);

				if (!isItemClicked && mPrevTouchState == 0) {
					mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen
							.setDrawPointEnable(true);
				}
				// The size check keeps itemindex valid before indexing mAddItems.
				if (itemtype != -1 && itemindex < mAddItems.size()) {
					if (itemtype != 3
							|| !castAddTextItem(mAddItems.get(itemindex))
									.getInputMode()) {
						if (mAddItemPopupLayout != null
								&& mAddItemPopupLayout.getVisibility() == View.GONE) {
							callAddItemPopup(itemtype);
						}
						setTextInsertMode(false);
					}
				} else {
					// With the text tool active and popup state not 1, insert mode stays on only
					// if a popup was shown or the spoid is active.
					if (mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Text)].isActivated()) {
						if (mSettingPopup.getPopupState() != 1) {
							if (isAniPopupShow || mSpoid != null) {
								setTextInsertMode(true);
							} else {
								setTextInsertMode(false);
							}
						}
					} else {
						setTextInsertMode(false);
					}
				}
				// Per-gesture flags are reset on every up so the next gesture starts clean.
				isAniPopupShow = false;
				isAniPopupTouch = true;
				mLongClickState = false;
				isItemPopupTouch = false;
				break;
			case MotionEvent.ACTION_MOVE:
				// The tolerance is 3dp. It widens to 5dp for large contact areas in palm mode, or
				// whenever hard-key lock is off outside palm mode.
				int tol = Util.getPxFromDip(this, 3);
				if (LOG)
					Log.e(TAG, "dispatchTouchEvent() ACTION_MOVE-- tol:" + tol);

				if (SkyPenFeature.USE_PALM_TOUCH_MODE) { // for palm touch mode
					float major = ev.getToolMajor();
					if (major > 1.0f)
						tol = Util.getPxFromDip(this, 5);
				} else if (!SkyPenFeature.USE_HARDKEY_LOCK) {
					tol = Util.getPxFromDip(this, 5);
				}

				// ignore small moves while items exist
				if (ev.getPointerCount() == 1) {
					// While items exist, tiny single-finger jitters are swallowed so the touch
					// still counts as a tap; mPrevTouchState stays 0.
					if (mAddItems.size() > 0 || mAddRecord.size() > 0
							|| mAddVideo != null) {
						if (Math.abs(mStartX - x) < tol
								&& Math.abs(mStartY - y) < tol) {
							return true;
						}
					}
				}
				mPrevTouchState = 2;
				// Once the long press has fired and no item is in edit mode, the first move
				// replays the stored down event through this method and is itself consumed.
				if (mLongClickState && whichItemEditMode() == -1) {
					dispatchTouchEvent(mCurrentDownEvent);
					mLongClickState = false;
					return true;
				}
				if (mHandler != null)
					mHandler.removeMessages(0);

				// Moving while an item or video was clicked hides the add-item popup.
				if (mAddItemPopupLayout != null
						&& mAddItemPopupLayout.getVisibility() == View.VISIBLE
						&& (isItemClicked || isVideoClicked)) {
					mAddItemPopupLayout.setVisibility(View.GONE);
				}
				mLongClickState = false;
				break;
			}

			return super.dispatchTouchEvent(ev);
		} 

		return super.dispatchTouchEvent(ev);
	}
}
