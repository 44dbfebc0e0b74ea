package com.almero.app.skypen.page;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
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
import com.almero.app.skypen.fragment.SetBrushStyleFragment;
import com.almero.app.skypen.page.customview.AddObject;
import com.almero.app.skypen.page.customview.AddRecord;
import com.almero.app.skypen.page.customview.AddVideo;
import com.almero.app.skypen.page.customview.HandWriteEdit;
import com.almero.app.skypen.page.customview.HandWriteFrame;
import com.almero.app.skypen.page.customview.OneHandPopup;
import java.util.List;

@TargetApi(19)
public class SkyPenEdit extends Activity implements AddImageListener, View.OnClickListener, HandWriteFrameListener
, HandWriteEditListener, SensorEventListener, AddVideoListener, AddRecordListener, ColorPickerListener, ColorSpoidListener
, AddObjectListener, AddTextListener, View.OnHoverListener, AddDrawLayerItemListener,
DrawPenListener, TemplateDialogListener, HandWriteLayoutListener, SetBrushStyleFragment.Callback,
OneHandPopup.OneHandPopupListener {

	/* init UI Layout Property */
	private ViewGroup mMainLayout;
	private ViewGroup mEditMainLayout;
	private ViewGroup mHandWriteLayout;
	private ViewGroup mToolbarBtnLayout;
	private ImageButton[] mSubMenuBtn;
	private Button mCoverEdit;
	private TextView mZoomInfo;
	private int mCount;
	private int mPosition;
	private int mCurrFolderIndex;
	private boolean mEditMode;
	private boolean mKeyLock;
	private boolean mBackLock;
	private boolean mClearLock;
	private boolean mChangeCheck;
	
	private int mDrawLayerFocusIndex;
	private List<AddDrawLayerInfo> mAddDrawLayerInfo;
	private HandWriteEdit mHandWriteEdit;
	private HandWriteFrame mHandWriteFrame;
	private AddVideo mAddVideo;
	private List<AddRecord> mAddRecord;
	private AddObject mAddObject;
	private int mSelectTemplet;
	private Handler mHandler;
	private AnimationSet mSettingAniSet;
	private ProgressDialog mImageDialog;
	private AniPopup mSettingPopup;
	private Bitmap mTakeBmp;
	private boolean mRecordRestore;
	private int mRecordPosition;
	private int mRecordIndex;
	private boolean mVideoRestore;
	private int mVideoPosition;
	
	private boolean isItemClicked;
	private boolean isOtherItemLongClicked;
	private boolean isHandWriteMode;
	private boolean isNaviBackEnable;
	
	private String mIntentAction;
	private String mCallInfo;
	private boolean mLongClickState;
	private OneHandPopup mOneHandPopup;
	private int mHoverCnt;

	private class EditHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (mMainLayout == null) {
				if (mHandler != null) {
					// Only message 16 is reposted, every 500 ms, until mMainLayout exists, so the
					// back lock is always released eventually; every other message that arrives
					// before then is dropped.
					if (msg.what == 16) {
						// retry after 500 ms
						mHandler.sendEmptyMessageDelayed(16, 500L);
					}
				}
				
				return;
			}
			
			switch(msg.what) {
			case 16:
				mBackLock = false;
				break;
			case 3:
				mClearLock = false;
				break;
			case 4:
				if (mEditMainLayout != null) {
					// Drops the oldest child only while more than one exists, so the last view
					// always stays.
					if (mEditMainLayout.getChildCount() > 1) {
						mEditMainLayout.removeViewAt(0);
					}
				}
				break;
			case 19:
				onHandWriteFrameChanged();
				break;
			case 1:
				int len = SkyPenConst.mSubMenuId.length;
				int Index = 0;
				// The bound comes from SkyPenConst.mSubMenuId, so mSubMenuBtn must hold at least
				// that many buttons in the same order that Util.findBtn indexes.
				for(Index = 0; Index < len; Index++)
				{
					if (mSubMenuBtn[Index].getId() == R.id.ImgBtn_Drag) {
						if (!isHandWriteMode)
							mSubMenuBtn[Index].setVisibility(View.VISIBLE);
						else
							mSubMenuBtn[Index].setVisibility(View.INVISIBLE);
					} else if (mSubMenuBtn[Index].getId() == R.id.ImgBtn_BottomEnable) {
						if (SkyPenFeature.USE_HARDKEY_LOCK) {
							if ((mIntentAction != null && mIntentAction.contentEquals("com.almero.app.skypen.action.EDIT_CALL_DRAW"))
									|| mCallInfo != null)
								mSubMenuBtn[Index].setVisibility(View.INVISIBLE);
							else
								mSubMenuBtn[Index].setVisibility(View.VISIBLE);
						} else
							mSubMenuBtn[Index].setVisibility(View.INVISIBLE);
					} else {
						mSubMenuBtn[Index].setVisibility(View.VISIBLE);
					}
				}
				// On the first position, or in folder 0, Previous is disabled and removed from
				// layout, and the cover edit button is shown in its place.
				if (mPosition == 0 || mCurrFolderIndex == 0) {
					setBtnEnable(mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_PrevEdit)], false);
					mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_PrevEdit)].setVisibility(
							View.GONE);
					mCoverEdit.setVisibility(View.VISIBLE);
				}

				// Outside edit mode one extra slot is counted for adding an item. With mCount 5
				// and mEditMode false, maxSize is 6, so Next is disabled at mPosition 5.
				int maxSize = mCount;
				if(!mEditMode) maxSize += 1; // Additional add item
				if (mPosition +1 == maxSize)
					setBtnEnable(mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_NextEdit)], false);
				if (SkyPenFeature.USE_HIDE_NAVIBAR) {
					if (checkHideNavi()) {
						mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_HideMenu)].setVisibility(
								View.INVISIBLE);
						mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_NaviBack)].setVisibility(
								View.INVISIBLE);
					}
				} else {
					mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_HideMenu)].setVisibility(
							View.INVISIBLE);
					mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_NaviBack)].setVisibility(
							View.INVISIBLE);
					mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_NaviHide)].setVisibility(
							View.INVISIBLE);
				}
				// This runs after the feature checks, so without a navigation bar GONE overrides
				// any INVISIBLE set above and frees the space.
				if (!Util.hasNavigationBar()) {
					mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_NaviBack)].setVisibility(View.GONE);
					mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_HideMenu)].setVisibility(View.GONE);
					mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_NaviHide)].setVisibility(View.GONE);
				}
				break;
			case 8:
				if (mZoomInfo != null)
					mZoomInfo.setVisibility(View.GONE);
				break;
			case 12:
				if(mTakeBmp != null) {
					// mChangeCheck is cleared before adding. Pen drawing is stopped only when
					// addTemplet reports success.
					mChangeCheck = false;
					if(addTemplet(mTakeBmp, 0, 0, null, null, true))
						mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen.setDrawing(false);
				}
				
				// The dialog and the capture URI are cleared whether or not a bitmap was taken.
				if (mImageDialog != null){
					mImageDialog.dismiss();
					mImageDialog = null;
				}
				clearCaptureUri();
				break;
			case 13:
				if (mTakeBmp != null) 
					addTemplet(mTakeBmp, 0, 0, null, null, false);
				
				if (mImageDialog != null){
					mImageDialog.dismiss();
					mImageDialog = null;
				}
				clearCaptureUri();
				break;
			case 14:
				if (mImageDialog != null){
					mImageDialog.dismiss();
					mImageDialog = null;
				}
				clearCaptureUri();
				break;
			case 2:
				if (isHandWriteMode)
					setAttachHandWriteView(1);
				break;
			case 0:
				// mLongClickState makes this run once per long press. isOtherItemLongClicked is
				// set only when no item was clicked.
				if(!mLongClickState) {
					if (mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen != null)
						mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen.setDrawing(false);
					if (mHandWriteFrame != null)
						mHandWriteFrame.setMove(false);
					if (mAddObject != null)
						mAddObject.setDrawing(false);
					
					if(!isItemClicked) {
						isOtherItemLongClicked = true;
					}
					mLongClickState = true;
					dispatchTouchEvent(null);
				}
				break;
			case 15:
				addTemplet(mTakeBmp, 0, 0, null, null, false);
				
				if (mImageDialog != null){
					mImageDialog.dismiss();
					mImageDialog = null;
				}
				// Clears the template selection and releases mKeyLock taken while the template was
				// loading.
				mSelectTemplet = -1;
				mKeyLock = false;
				break;
			case 20:
				if (mAddRecord != null && !mAddRecord.isEmpty()) {
					AddRecord mTempView;
					// Only the first record in state 3 or 4 is kept for restore, but every record
					// is halted afterwards.
					for(int i = 0; i < mAddRecord.size(); i++) {
						mTempView = mAddRecord.get(i);
						if(mTempView.getRecordState() == 3 || mTempView.getRecordState() == 4) {
							mRecordRestore = true;
							mRecordIndex = i;
							mRecordPosition = mTempView.getNowPosition();
							break;
						}
					}
					
					haltAddRecord();
				}
				if (mAddVideo != null) {
					// The position is saved only in video state 2 or 3. The video is halted in
					// every case.
					if(mAddVideo.getVideoState() == 2 || mAddVideo.getVideoState() == 3) {
						mVideoRestore = true;
						mVideoPosition = mAddVideo.getNowPosition();
					}
					haltAddVideo(true);
				}
				break;
			case 6:
				isNaviBackEnable = true;
				// Sets the flag and the button together so the stored state and the view stay in
				// step.
				mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_NaviBack)].setEnabled(true);
				break;
			case 21:
				if(mOneHandPopup != null) {
					mOneHandPopup.setTouch(true);
				}
				break;
			case 7:
				mHoverCnt = 0;
				// Resets the hover count and drops any pending copies of this message.
				mHandler.removeMessages(7);
				break;
			default:
				break;
			}
		}
	}

	private interface CallActivity {
		int BACK_SKIN=0;
		int BACK_CAMERA=1;
		int BACK_PIC=2;
		int BACK_CAMNOTE=3;
		int BACK_COLOR=4;
		int TEMPLET_CAMERA=5;
		int TEMPLET_PIC=6;
		int TEMPLET_CURVE=7;
		int TEMPLET_MAP=8;
		int CLIP_SKIN=9;
		int CROP_BG=10;
		int CROP_TEMPLET=11;
		int CROP_CURVE=12;
		int CROP_DRAW=13;
		int VIDEO_ALBUM=14;
		int VIDEO_CAMERA=15;
		int VOICE_REC=16;
		int TEMPLATE_ORIGINAL=17;
		int REQUEST_JPG_TO_PDF=18;
		int PICK_SKETCH = 19;
		int TEMPLET_CLIPBOARD=20;
		int REQUEST_TEMPLATE=21;
		int REQUEST_VIDEO_PLAYER=22;
		int REQUEST_TUTORIAL=23;
		int FLASHICON_SKIN=24;
	}
	
	/**
	 * Layer indexes run from 0 to 5. length must equal the number of layers, so change it whenever
	 * one is added or removed.
	 */
	private interface EditLayer {
		int BG=0;
		int OBJECT=1;
		int VIDEO=2;	
		int VOICE=3;	
		int ICON_FRAME=4;	
		int HAND_FRAME=5;
		int length=6;
	}
	
	class AnimationListener implements Animation.AnimationListener {
		final int aniState;
		View nowAniView;

		private AnimationListener(int maniState, View mnowAniView){
			aniState = maniState;
			nowAniView = mnowAniView;
		}
		
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// mSettingAniSet is cleared before the state switch so a new settings animation can
			// start from the callbacks below.
			nowAniView.clearAnimation();
			mSettingAniSet = null;
	
			// State 0 finishes the animation. State 1 stops handwriting and frame movement, then
			// reloads colors and settings. Any other state only updates the pointer.
			switch(aniState) {
			case 0 :
				animationEnd();
				break;
			case 1 :
				if (mHandWriteLayout.getVisibility() == View.VISIBLE && mHandWriteEdit != null) {
					mHandWriteEdit.setDrawing(false);
				}
				if(!isHandWriteMode && mHandWriteFrame != null)
					mHandWriteFrame.setMove(false);

				resetColorTable();
				changeSettingValue();
				break;
			default:
			}
			
			// The popup pointer is shown only while the toolbar is visible.
			if(mToolbarBtnLayout.getVisibility() != View.VISIBLE)
				mSettingPopup.setPointView(false);
			else
			 	mSettingPopup.setPointView(true);
		}
	}
}
