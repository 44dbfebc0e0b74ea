package com.almero.app.skypen.page;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;
import com.almero.app.skypen.R;
import com.almero.app.skypen.SkyPenConst;
import com.almero.app.skypen.SkyPenFeature;
import com.almero.app.skypen.common.Util;
import com.almero.app.skypen.component.AniPopup;
import com.almero.app.skypen.component.AppColorTable;
import com.almero.app.skypen.component.SettingSeekBar;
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
import com.almero.app.skypen.page.customview.AddObject;
import com.almero.app.skypen.page.customview.OneHandPopup;
import com.almero.app.skypen.page.customview.UserSampleView;
import com.almero.widget.SkyWheelDatePickerDialog;

import java.io.File;

@TargetApi(19)
public class SkyPenEdit extends Activity implements AddImageListener, View.OnClickListener, 
		HandWriteFrameListener, HandWriteEditListener, SensorEventListener,
		AddVideoListener, AddRecordListener, ColorPickerListener, ColorSpoidListener,
		AddObjectListener, AddTextListener, View.OnHoverListener, AddDrawLayerItemListener,
		DrawPenListener, TemplateDialogListener, HandWriteLayoutListener, SetBrushStyleFragment.Callback,
		OneHandPopup.OneHandPopupListener{
	
	private static boolean LOG = false;
	private static String TAG = "SkyPenEdit";
	
	private ViewGroup mMainLayout;
	private ViewGroup mEditLayout;
	private ViewGroup mHandWriteLayout;
	private ScaleGestureDetector mScaleDetector;
	private ViewGroup mAddDrawLayerLayout;
	private ViewGroup mAddHandLayout;
	
	private ViewGroup mToolbarBtnLayout;
	private ViewGroup mSettingLayout;
	private LinearLayout mViewOption;
	private ScrollView mSettingScrollView;
	
	private Button mPageInfoView;
	private Button mCoverEdit;
	
	private ImageButton mSpoidBtn;
	private ImageButton mColorPickerBtn;
	private AppColorTable[] mColorSetTable;

	private ImageView[] mPenKindBtn;
	private int mBackupPenMode;
	private int mBackupPen;
	private UserSampleView mSampleView;
	private SettingSeekBar mSizeSeekbar;
	private SettingSeekBar mTransSeekbar;
	
	private Uri mCapturePicUri;
	
	private ImageButton[] mToolBarBtn;
	private ImageButton[] mSubMenuBtn;
	private int mCurrFolderIndex;
	private AddObject mAddObject;
	private AniPopup mSettingPopup;
	
	
	private boolean mDualWindow;
	private SkyWheelDatePickerDialog mSkyDatePicker;
	private DatePickerDialog mDatePicker;
	private boolean mEditMode;
	private Toast mToast;
	private Button mTabTextBtn;
	private Button mTabTextBgBtn;
	private RelativeLayout mOneHandPopupLayout;
	private OneHandPopup mOneHandPopup;
	private int mCount;
	private int mPosition;
	private int mOrientationState;
	private int mEditWidth;
	private int mEditHeight;
	private float mTransX;
	private float mTransY;
	private float mTempZoom;
	private Boolean USE_NEW_PICKER_COMPONENT;
	private int mBackLockTouchCnt;
	private String mIntentAction;
	
	private void setButtonFocusable(boolean set) {
        
		if (mPageInfoView != null) { 
        	mPageInfoView.setFocusable(set);
        }
		if (mSubMenuBtn != null) {
        	mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_PrevEdit)].setFocusable(set);
        	mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_NextEdit)].setFocusable(set);
        	mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_AddNextEdit)].setFocusable(set);
        	mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_Drag)].setFocusable(set);
        	mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_BottomEnable)].setFocusable(set);
        	// mCoverEdit is only touched when mSubMenuBtn exists, so both must be created
        	// together.
        	mCoverEdit.setFocusable(set);
        }
        if (mToolBarBtn != null) {
        	for(int i=0; i<SkyPenConst.mEditToolBarId.length; i++){
        		mToolBarBtn[i].setFocusable(set);
        	}
        }
        // These views stay non-focusable whatever set is.
        if (mSpoidBtn != null) {
        	mSpoidBtn.setFocusable(false);
        }
        if (mColorPickerBtn != null) {
        	mColorPickerBtn.setFocusable(false);
        }
        if (mColorSetTable != null) {
        	int count = mColorSetTable.length;
        	for(int i=0; i<count; i++){
        		mColorSetTable[i].mSetColorView.setFocusable(false);
        	}
        }
        if (mPenKindBtn != null) {
	        for(int i=0; i<SkyPenConst.mPenKindBtnId.length; i++){
	        	mPenKindBtn[i].setFocusable(set);
	        }
        }
        if (mSizeSeekbar != null) {
        	mSizeSeekbar.mControlBar.setFocusable(set);
        }
        if (mTransSeekbar != null) {
	        mTransSeekbar.mControlBar.setFocusable(set);
        }
        if (mSettingLayout != null) {
	        mSettingLayout.findViewById(R.id.ImgBtn_AniPopupClose).setFocusable(set);
	        mSettingLayout.findViewById(R.id.ImgBtn_AniPopupFloting).setFocusable(set);
	        mSettingLayout.findViewById(R.id.ImgBtn_BrushSetting).setFocusable(set);
	        mSettingLayout.findViewById(R.id.PenKindScrollView).setFocusable(set);
        }
        if (mSampleView != null) {
        	mSampleView.setFocusable(false);
        }
        if (mSettingScrollView != null) {
	        mSettingScrollView.setFocusable(false);
        }
        if (mTabTextBtn != null) {
	        mTabTextBtn.setFocusable(set);
        }
        if (mTabTextBgBtn != null) {
	        mTabTextBgBtn.setFocusable(set);
        }
        if (mViewOption != null) {
        	((HorizontalScrollView)mViewOption.findViewById(R.id.ToolBarScrollView)).setFocusable(false);
        }
	}
	
	private void checkGuideGone() {
		if(findViewById(R.id.GuideTemplate).getVisibility()
				== View.VISIBLE) {
			// Fades the guide for 200 ms, then sets it GONE. The fade leaves alpha at 0, so the
			// guide must get its alpha back before it is shown again.
			findViewById(R.id.GuideTemplate).animate()
			.alpha(0.0f).setDuration(200)
			.setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator anim) {
					findViewById(R.id.GuideTemplate)
					.setVisibility(View.GONE);
				}
			});
		}
		
		if(findViewById(R.id.GuideIconMaking).getVisibility()
				== View.VISIBLE) {
			findViewById(R.id.GuideIconMaking).animate()
			.alpha(0.0f).setDuration(200)
			.setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator anim) {
					findViewById(R.id.GuideIconMaking)
					.setVisibility(View.GONE);
				}
			});
		}
	}

	private void clearCaptureUri(){
    	if(mCapturePicUri != null) {
			File file = new File(mCapturePicUri.getPath());
			if (file.exists())
				file.delete();
			mCapturePicUri = null;
		}
	}
	
	private void editMoveVnote(int PageId) {
		// The source directory is looked up by page id before setDbDelete removes that page's
		// record.
		String srcpath = Util.getDirNameById(SkyPenEdit.this, PageId);
		String dstpath = Util.sendVnote(srcpath);
		Util.insertVnoteDB(SkyPenEdit.this, dstpath, Util.getDefaultNoteName(), 0, 0);
		Util.setDbDelete(SkyPenEdit.this, PageId);
	}
	
	@Override
	public boolean getObjectTextMode() {
		// Mode 2 of mAddObject is object text mode; with no mAddObject this is false.
		return mAddObject != null && mAddObject.getMode() == 2;
	}
	
	// Shows the key lock notice after repeated touches
	private void callKeyLockInfo() {
		// The toast appears on the sixth call: five calls raise the count to 5, and the next call
		// shows it and resets the count to 0.
		if (mBackLockTouchCnt >= 5) {
			mBackLockTouchCnt = 0;
			Util.callToast(mToast, R.string.bottom_key_noti);
		} else {
			mBackLockTouchCnt++;
		}
	}
	
	private void setPrevNextBtnEnable() {
		int size = mCount;
		// Outside edit mode the page count is one larger. Example: mCount 3 gives size 4, so Next
		// is disabled at position 3.
		if (!mEditMode)
			size++;

		if (mPosition == 0) {
			setBtnEnable(mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_PrevEdit)], false);
		}
		if (mPosition+1 == size) {
			setBtnEnable(mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_NextEdit)], false);
		} else {
			setBtnEnable(mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_NextEdit)], true);
		}
	}
	
	/**
	 * Returns the first activated pen button, or 0 when none is active or the buttons do not
	 * exist.
	 */
	private int getActivatedPenBtn() {
		int selbtn = 0;
		
		if (mPenKindBtn != null) {
			int count = SkyPenConst.mPenKindBtnId.length;
			for(int i=0; i<count; i++){
				if(mPenKindBtn[i].isActivated()){
					selbtn = i;
					break;
				}
			}
		}
		return selbtn;
	}
	
	private void gotoCoverEdit() {
		// No cover editing starts when storage is full. The extra key and request code 19 must
		// match what the result and receiving side expect.
		if (Util.checkEmptySdcardSpace())
			Util.callToast(mToast, R.string.internal_full);
		else { 
			Intent intent = new Intent(SkyPenEdit.this, SkyPenCoverEdit.class);
			intent.putExtra("FIRST_PGAE_INDEX", mCurrFolderIndex);
			startActivityForResult(intent, 19);
		}
	}
	
	private boolean isMultiZoom(MotionEvent event) {
		boolean bRet = true;
		
		if (SkyPenFeature.USE_PALM_TOUCH_MODE) {
			for (int i=0;i<event.getPointerCount();i++) {
				if (event.getToolMajor(i)<2 || event.getToolMajor(i)>15) {
					bRet = false;
					// A pointer whose tool major is outside 2..15 ends zooming. An in-progress
					// scale gesture is fed a cancelled copy, so the detector resets without
					// altering the caller's event.
					if (mScaleDetector != null && mScaleDetector.isInProgress()) {
						MotionEvent event_cancel = event.copy();
						event_cancel.setAction(MotionEvent.ACTION_CANCEL);
						mScaleDetector.onTouchEvent(event_cancel);
					}
					break;
				}
			}
		}
		
		return bRet;
	}
	
	@Override
	public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
		super.onWindowAttributesChanged(params);
		boolean dual = false;
		// Only a window with a positive explicit width and height counts as dual window.
		// MATCH_PARENT and WRAP_CONTENT are negative constants, so a full-screen window leaves
		// dual false. Date pickers are dismissed on every such change, not only on the switch.
		if(params != null && params.width > 0 && params.height > 0) {
			dual = true;
			// USE_NEW_PICKER_COMPONENT is a boxed Boolean and is unboxed here, so it must be
			// assigned before the first window attribute change or this throws.
			if (USE_NEW_PICKER_COMPONENT) {
				if (mSkyDatePicker != null && mSkyDatePicker.isShowing())
					mSkyDatePicker.dismiss();
			} else {
				if (mDatePicker != null && mDatePicker.isShowing())
					mDatePicker.dismiss();
			}
		}
		if(mDualWindow != dual) {
			mDualWindow = dual;
			
			if (mHandWriteLayout != null && mHandWriteLayout.getVisibility() == View.VISIBLE) {
				closeHandWriteMode();
				changeSettingValue();
			}		
			if(mDatePicker != null){
				mDatePicker.dismiss();
				mDatePicker = null;
			}
			if (mSkyDatePicker != null) {
				mSkyDatePicker.dismiss();
				mSkyDatePicker = null;
			}
			if (mSettingPopup != null && mSettingPopup.getPopupState() == 2) {
				// In popup state 2 the hand button is hidden in landscape or in dual window.
				if (mOrientationState == Configuration.ORIENTATION_LANDSCAPE || mDualWindow) {
					mAddHandLayout.findViewById(R.id.Btn_Hand).setVisibility(View.GONE);
				} else {
					mAddHandLayout.findViewById(R.id.Btn_Hand).setVisibility(View.VISIBLE);
				}
			}
			if(mMainLayout != null) {
				setZoomInit();
			}
		}
		// This repositioning runs on every attribute change while in dual window, not only when
		// dual mode switches.
		if(mDualWindow && params != null) {
			if (mSettingPopup != null && mSettingPopup.getPopupState() != 0) {
				int x , x2, y, menusize, fontsize, layoutwidth;
				
				x = 0;
				x2 = 0;
				menusize = mToolBarBtn[0].getWidth();
				
				// set popup menu Y position
				y = mViewOption.getHeight();
				
				// set popup menu X position			
				HorizontalScrollView scroll = (HorizontalScrollView)mViewOption.findViewById(R.id.ToolBarScrollView);
				int scrolloffset = 0;
				layoutwidth = mViewOption.getWidth();
				if (scroll != null) {
					scrolloffset = scroll.getScrollX();
					fontsize = menusize*8;
				} else {
					fontsize = menusize*8;
				}
				
				if (mToolbarBtnLayout.getVisibility() == View.VISIBLE) {
					x2 = x;
				} else {
					x2 = x+fontsize;
				}
							
				if (mIntentAction != null && mIntentAction.contentEquals("com.almero.app.skypen.action.EDIT_ICON")) {
					x = x2+ mToolBarBtn[0].getWidth();
				} else {
					x = x2;
				}
				
				switch (mSettingPopup.getPopupState()) {
					case 1:
						switch(mSettingPopup.getPopupKind()) {
						case 0:
							mSettingPopup.setLayoutMargin(0, y, 0, 0);
							// Subtracting scrolloffset keeps the pointer under its toolbar button
							// after the toolbar has been scrolled.
							mSettingPopup.setPointLayoutMargin(menusize/3-scrolloffset, y, 0, 0);
							break;
						case 1:
							mSettingPopup.setLayoutMargin(0, y, 0, 0);
							mSettingPopup.setPointLayoutMargin((menusize*4) + menusize/3-scrolloffset, y, 0, 0);
							break;
						case 2:
							mSettingPopup.setLayoutMargin(0, y, 0, 0);
							mSettingPopup.setPointLayoutMargin(menusize/3 + menusize-scrolloffset, y, 0, 0);
							break;
						case 4:
							mSettingPopup.setLayoutMargin(0, y, 0, 0);
							break;
						case 5:
							mSettingPopup.setLayoutMargin(0, y, 0, 0);
							mSettingPopup.mPointLayout.setVisibility(View.GONE);
							break;
						case 7:
							mSettingPopup.setLayoutMargin(0, y, 0, 0);
							break;
						}
						break;
					case 2:
						// Example: menusize 100 gives x = 300 + 30 = 330. The pointer sits at 500
						// + 33, and both values are shifted left by the toolbar scroll.
						x = menusize * 3 + (int)(menusize * 0.3);
						mSettingPopup.setLayoutMargin(x-scrolloffset, y, 0, 0);
						mSettingPopup.setPointLayoutMargin((menusize * 5) + menusize/3-scrolloffset, y, 0, 0);
						break;
					case 3:
						// The EDIT_ICON action moves this popup one button to the left. With
						// menusize 100, x is 430, or 330 for EDIT_ICON, and the pointer is at 633
						// or 533.
						int menuindex = 4;
						if(mIntentAction != null && mIntentAction.contentEquals("com.almero.app.skypen.action.EDIT_ICON"))
							menuindex--;
						
						x = menuindex * menusize + (int)(menusize*0.3);
						mSettingPopup.setLayoutMargin(x-scrolloffset, y, 0, 0);
						mSettingPopup.setPointLayoutMargin(((menuindex+2) * menusize) + menusize/3-scrolloffset, y, 0, 0);
						break;
					case 4:
						x = menusize * 6 + (menusize/2) - scrolloffset;
						mSettingPopup.setLayoutMargin(x, y, 0, 0);
						break;
					case 6:
						if (mAddDrawLayerLayout != null && mAddDrawLayerLayout.getVisibility() == View.VISIBLE) {
							// Right-aligns the popup five buttons from the window edge and clamps
							// it at 0. Example: width 720 and menusize 100 give 220.
							x = params.width - (menusize * 5);
							if (x < 0)
								x = 0;
							mSettingPopup.setLayoutMargin(x, y, 0, 0);
						}
						break;
				}
			}
			
			if(mEditLayout != null && mMainLayout != null) {
				float width = (float)mEditWidth, height = (float)mEditHeight;
				float cur_width, cur_height;
				cur_width = width * mTempZoom;
				cur_height = height * mTempZoom;
				float mTmpFloats[] = new float[9];
				Matrix mMatrix = mEditLayout.getMatrix();
				mMatrix.getValues(mTmpFloats);
				float x = mTmpFloats[Matrix.MTRANS_X];
				float y = mTmpFloats[Matrix.MTRANS_Y];
				boolean trans = false;
				
				// Keeps the zoomed page covering the window. Example: width 1000 at zoom 1.5 gives
				// 1500; at x = -600 the right edge is 900, so mTransX = 100 closes the gap. A
				// positive x instead gives mTransX = -x.
				if(x + cur_width < params.width) {
					trans = true;
					mTransX = params.width - (x + cur_width);
				} else if(x > 0) {
					trans = true;
					mTransX = -x;
				}
				
				if (y + cur_height < params.height) {
					trans = true;
					mTransY = params.height - (y + cur_height);
				} else if(y > 0) {
					trans = true;
					mTransY = -y;
				}
				
				if(trans) {
					setTransData();
				}
			}
		}
	}

	@Override
	public void setMainPenBtnClick() {	
		// 22 is the eraser pen kind
		if (SettingInfo.mPenKind == 22) {
			// When the backup is also the eraser, drawing falls back to pen kind 1.
			if(mBackupPenMode == 22) {
				mBackupPenMode = 1;
			}
			changePenMode(mBackupPenMode);
		}
	}

	@Override
	public void setEraseBtnClick() {
		// The current pen is saved before switching to the eraser. When already erasing, the
		// backup is left alone so it still names the last drawing pen.
		if(SettingInfo.mPenKind != 22){
			mBackupPenMode = SettingInfo.mPenKind;
			mBackupPen = SettingInfo.mPenKind;
			changePenMode(22);
		}else{
			changePenMode(22);
		}
	}
	
	@Override
	public void changePenWidth(int size) {
		if(LOG)Log.e(TAG, "changePenWidth() SettingInfo.mPenKind:" + SettingInfo.mPenKind + ", size:" + size);
		// Unlike alpha and color, the width applies to the current kind even when it is the
		// eraser.
		SettingInfo.setPenSetting(SettingInfo.mPenKind, 0, size);
		changePenMode(SettingInfo.mPenKind);
		changeSettingValue();
	}
	
	@Override
	public void changePenAlpha(int value) {
		if(LOG)Log.e(TAG, "changePenAlpha() SettingInfo.mPenKind:" + SettingInfo.mPenKind + ", value:" + value);
		
		// While erasing, the alpha goes to the backup pen rather than the eraser, and that pen
		// becomes active again.
		if (SettingInfo.mPenKind == 22) {
			if(mBackupPenMode == 22) {
				mBackupPenMode = 1;
			}
			SettingInfo.setPenSetting(mBackupPenMode, 3, value);
			changePenMode(mBackupPenMode);
		} else {
			SettingInfo.setPenSetting(SettingInfo.mPenKind, 3, value);
			changePenMode(SettingInfo.mPenKind);
		}
		changeSettingValue();
	}
	
	@Override
	public void setColorBtnClick(int color) {
		if(LOG)Log.e(TAG, "setColorBtnClick() SettingInfo.mPenKind:" + SettingInfo.mPenKind + ", color:" + color);
		
		// While erasing, the color is stored on the backup pen, which is then reactivated. Slot 1
		// receives the color.
		if (SettingInfo.mPenKind == 22) {
			if(mBackupPenMode == 22) {
				mBackupPenMode = 1;
			}
			SettingInfo.setPenSetting(mBackupPenMode, 1, color);
			SettingInfo.setPenSetting(mBackupPenMode, 2, 1);
			changePenMode(mBackupPenMode);
		} else {
			SettingInfo.setPenSetting(SettingInfo.mPenKind, 1, color);
			SettingInfo.setPenSetting(SettingInfo.mPenKind, 2, 1);
			changePenMode(SettingInfo.mPenKind);
		}
		changeSettingValue();
	}
	
	@Override
	public void setPenBtnClick(int type, int selbtn) {
		if(LOG)Log.e(TAG, "setPenBtnClick() mPenKind:" + SettingInfo.mPenKind + ", type:" + type + ", mBackupPenMode:" + mBackupPenMode);
		
		// Assumes mPenKindBtn has at least five entries and that selbtn is within range.
		int count = 5;
		for(int i=0; i<count; i++){
			if (mPenKindBtn[i] != null) {
				mPenKindBtn[i].setActivated(false);
			}
		}
		changePenMode(type);
		// The backup is read from SettingInfo after changePenMode rather than copied from type.
		mBackupPenMode = SettingInfo.mPenKind;
		mBackupPen = SettingInfo.mPenKind;
		mPenKindBtn[selbtn].setActivated(true);
		changeSettingValue();
		if(LOG)Log.e(TAG, "setPenBtnClick()-- mPenKind:" + SettingInfo.mPenKind + ", type:" + type + ", mBackupPenMode:" + mBackupPenMode);
	}

	@Override
	public void closeOneHandPopup() {
		if(mOneHandPopupLayout != null)
			mOneHandPopupLayout.setVisibility(View.GONE);
		if(mOneHandPopup != null)
			mOneHandPopup.setOpenState(false);
	}

}
