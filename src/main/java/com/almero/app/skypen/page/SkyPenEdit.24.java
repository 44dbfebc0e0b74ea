package com.almero.app.skypen.page;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationSet;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.almero.app.skypen.R;
import com.almero.app.skypen.SkyPenConst;
import com.almero.app.skypen.SkyPenFeature;
import com.almero.app.skypen.common.RecycleUtils;
import com.almero.app.skypen.common.Util;
import com.almero.app.skypen.component.AddDrawLayerInfo;
import com.almero.app.skypen.component.AddItemInfoByte;
import com.almero.app.skypen.component.AddRecordInfoByte;
import com.almero.app.skypen.component.AddVideoInfo;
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
import com.almero.app.skypen.page.customview.AddImage;
import com.almero.app.skypen.page.customview.AddItemParent;
import com.almero.app.skypen.page.customview.AddObject;
import com.almero.app.skypen.page.customview.AddRecord;
import com.almero.app.skypen.page.customview.AddVideo;
import com.almero.app.skypen.page.customview.HandWriteEdit;
import com.almero.app.skypen.page.customview.OneHandPopup;
import com.almero.test.Sky_ctrl_drv;
import com.almero.widget.SkyWheelDatePickerDialog;
import java.util.List;

/**
 * Note editing screen. Its lifecycle callbacks pause and restore media playback, the pen state and
 * the item state around onPause and onResume.
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class SkyPenEdit extends Activity implements AddImageListener,
		View.OnClickListener, HandWriteFrameListener, HandWriteEditListener,
		SensorEventListener, AddVideoListener,
		AddRecordListener, ColorPickerListener, ColorSpoidListener,
		AddObjectListener, AddTextListener, View.OnHoverListener, AddDrawLayerItemListener,
		DrawPenListener, TemplateDialogListener, HandWriteLayoutListener,
		SetBrushStyleFragment.Callback, OneHandPopup.OneHandPopupListener {
	
	private static String TAG = SkyPenEdit.class.getSimpleName();
	private static boolean LOG = false;
	
	private boolean isHandWriteMode;
	
	private Sky_ctrl_drv mSkyCtrlDrv;
	private int mTouch_status;
	
	private ViewGroup mMainLayout;

	private List<AddItemInfoByte> mAddItemInfo;
	private List<AddDrawLayerInfo> mAddDrawLayerInfo;
	private List<AddRecordInfoByte> mAddRecordInfo;

	private List<AddRecord> mAddRecord;
	private AddVideo mAddVideo;
	private List<AddItemParent> mAddItems;

	private Dialog mSharePopup;
	private Dialog mNewNotePopup;
	private AlertDialog mEffectPopup;
	private AlertDialog mOpenFolderPopup;
	private DatePickerDialog mDatePicker;
	private SkyWheelDatePickerDialog mSkyDatePicker;
	private ProgressDialog mProgressDialogRun;
	
	private Handler mHandler;
	
	private AnimationSet mSettingAniSet;
	
	private AniPopup mSettingPopup;
	
	private SensorManager mSensorManager;
	
	private HandWriteEdit mHandWriteEdit;
	private ImageView[] mPenKindBtn;
	private ViewGroup[] mEditSubLayout;
	private LinearLayout mViewOption;
	private ImageButton[] mToolBarBtn;
	private ImageButton[] mSubMenuBtn;
	
	private int mNaviType;
	
	private AlertDialog mRecordPopup;
	private AlertDialog mSelectPopup;
	private int mRecordIndex;
	private int mRecordState;
	
	private boolean mMediaStop;
	private int mBackLockTouchCnt;
	private int mDrawLayerFocusIndex;
	private boolean mItemPopupLock;
	
	private AddObject mAddObject;
	private Bitmap mLayoutBmp;
	
	private boolean mVideoRestore;
	private int mVideoPosition;
	
	private boolean mRecordRestore;
	private int mRecordPosition;
	
	private SetBrushStyleFragment mSetBrushFragment;
	
	private boolean mMoveActivity;
	private boolean mBackLock;
	private boolean mKeyLock;
	private boolean mSkipResume;
	private boolean mRunSave;
	
	private int mBackupPenMode;

	private int mTemplateType;
	
	/**
	 * Moves the item at index one step lower in the z-order of mEditSubLayout[1], and keeps
	 * mAddItems in the same order as the layout.
	 */
	private void setItemLower1Level(int index) {
		if(mAddItems!=null){
			int count = mEditSubLayout[1].getChildCount();
			AddItemParent addItemParent = mAddItems.get(index);
			if(mAddItems.get(index).getItemType()==0){
				addItemParent = (AddImage)mAddItems.get(index);
			}else if(mAddItems.get(index).getItemType()==3){
				addItemParent = castAddTextItem(mAddItems.get(index));
			}
			// The loop starts at child 1 because child 0 is already at the bottom and cannot move
			// lower.
			for(int i=1 ; i<count ; i++){
				View view = mEditSubLayout[1].getChildAt(i);
				if(addItemParent.equals(view)){
					View downview = mEditSubLayout[1].getChildAt(i-1);
					// Only untagged views take part in the item order list
					if(downview.getTag()==null){
						// The item is taken out of the list and reinserted just before the view it
						// now sits under, so the list order tracks the layout order.
						mAddItems.remove(index);
						for(int j=0 ; j<mAddItems.size() ; j++){
							if(mAddItems.get(j).equals(downview)){
								mAddItems.add(j, addItemParent);
								break;
							}
						}
					}
					// A view cannot be added while it still has a parent, so it is removed first
					// and then re-added one slot lower.
					mEditSubLayout[1].removeView(addItemParent);
					mEditSubLayout[1].addView(addItemParent, i-1);
					return;
				}
			}
		}
	}

	/**
	 * Rebuilds mAddRecordInfo from scratch. If either list is null, the stored info is left
	 * untouched.
	 */
	private void updateAddRecordInfo(List<AddRecord> recordItem) {
		if (recordItem != null && mAddRecordInfo != null) {
			mAddRecordInfo.clear();
			for (int i = 0; i < recordItem.size(); i++) {
				mAddRecordInfo.add(getAddRecordInfo(recordItem.get(i)));
			}
		}
	}

	/**
	 * Captures a record item's path, state, time and position as a data record.
	 */
	private AddRecordInfoByte getAddRecordInfo(AddRecord addrecord) {
		AddRecordInfoByte info = new AddRecordInfoByte();
		info.mRecordPath = addrecord.getRecordFilePath();
		info.mRecordState = addrecord.getRecordState();
		info.mRecordTime = addrecord.getRecordTime();
		info.mRecordX = addrecord.getTranslationX();
		info.mRecordY = addrecord.getTranslationY();
		
		return info;
	}

	private void updateAddItemInfo() {
		if (mAddItems != null && mAddItemInfo != null) {
			mAddItemInfo.clear();
			for (int i = 0; i < mAddItems.size(); i++) {
				mAddItemInfo.add(getAddItemInfo(mAddItems.get(i)));
			}
		}
	}
	
	/**
	 * Captures the common geometry of any item. Only type 0 (image) and type 3 (text) add their
	 * own fields; other types keep the defaults.
	 */
	private AddItemInfoByte getAddItemInfo(AddItemParent addItems) {
		AddItemInfoByte info = new AddItemInfoByte();
		info.mType = addItems.getItemType();
		// The translation is truncated to int, so 12.7 is stored as 12.
		info.mCurrX = (int) addItems.getTranslationX();
		info.mCurrY = (int) addItems.getTranslationY();
		info.mWidth = addItems.getViewWidth();
		info.mHeight = addItems.getViewHeight();
		info.mDegree = addItems.getViewRotation();
		info.mItemAttr = addItems.getItemAttr();
		info.mItemTag = addItems.getItemTag();

		if (addItems.getItemType() == 0) {
			info.mImagePath = ((AddImage) addItems).getImagePath();
			info.mLocation = ((AddImage) addItems).getLocation();
			info.mTrans = ((AddImage) addItems).getTransparency();
		} else if (addItems.getItemType() == 3) {
			info.mTextString = castAddTextItem(addItems).getTextString();
			info.mFontInfo = castAddTextItem(addItems).getFontInfo();
			info.mChecked = castAddTextItem(addItems).getChecked();
			info.mDateInfo = castAddTextItem(addItems).getDateInfo();
 		}
		return info;
	}
	
	/**
	 * The video thumbnail is stored as bytes rather than as a Bitmap.
	 */
	private AddVideoInfo getAddVideoInfo(AddVideo addVideo) {
		AddVideoInfo info = new AddVideoInfo();
		info.mVideoPath = addVideo.getVideoFilePath();
		info.mThumbByte = Util.bitmap2Byte(addVideo.getVideoThumnail());
		info.mCurrX = (int) addVideo.getTranslationX();
		info.mCurrY = (int) addVideo.getTranslationY();
		info.mWidth = addVideo.getWidth();
		info.mHeight = addVideo.getHeight();
		info.mDuration = addVideo.getDuration();
		info.mSize = addVideo.getVideoSize();
		info.mVideoName = addVideo.getVideoFileName();
		return info;
	}
	
	@Override
	protected void onStart() {
		// 시작될 때,
		super.onStart();
	}

	@Override
	protected void onRestart() {
		// Pause되거나 Stop 되었던 것이 다시 시작되는 상태
		super.onRestart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// A result of -1 for storage permission stops the resume work after super.onResume().
		if (Util.getStoragePermission() == -1) {
			return;
		}
		
		if (SkyPenFeature.USE_SET_PEN_TOUCH_MODE) {
		}
		
		mBackLockTouchCnt = 0;
		mItemPopupLock = false;
		
		// When mSkipResume is set, all restore work is skipped. onPause clears the flag and skips
		// its own save in the same way.
		if (!mSkipResume) {
			mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
			
			if (mMainLayout != null) {
				mKeyLock = false;
				
				// mDrawLayerFocusIndex must be a valid index into mAddDrawLayerInfo here.
				if (mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen != null) {
					mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen.setForeground(true);
				}
				
			 	if (mHandWriteEdit != null) {
			 		mHandWriteEdit.setForeground(true);
				}
				
				// The saving progress popup runs only once while mMoveActivity is set. onPause
				// clears the flag only when it dismisses that dialog.
				if (!mMoveActivity) {
					savingPopupRun(R.string.save, R.string.saving);
					mMoveActivity = true;
					if (!mRunSave) {
						toastPopupNoti(0, true, 0, mTemplateType);
					}
				}
				
				// Keeps the pen mode from before resume so onPause can restore it if the eraser
				// (22) is still active.
				mBackupPenMode = SettingInfo.mPenKind;
				changePenMode(mBackupPenMode);
				
				for (int i = 0; i < SkyPenConst.mPenKindBtnId.length; i++) {
					// Each pen button's tag holds its brush style, and the comparison below reads
					// it back as an Integer.
					mPenKindBtn[i].setTag(Integer.valueOf(SettingInfo.mBrushStyle[i]));
					mPenKindBtn[i].setImageDrawable(getResources().getDrawable(SkyPenConst.mPenKindImageRes[SettingInfo.mBrushStyle[i]]));
				}
				// If no button's tag matches the current pen kind, button 0 is activated.
				int btnIndex = 0;
				if (mPenKindBtn != null) {
					for (int index = 0; index < SkyPenConst.mPenKindBtnId.length; index++) {
						if (mPenKindBtn[index] != null) {
							mPenKindBtn[index].setActivated(false);
						}
						if (((Integer)mPenKindBtn[index].getTag()).intValue() == SettingInfo.mPenKind) {
							btnIndex = index;
						}
					}
					mPenKindBtn[btnIndex].setActivated(true);
				}
			
				changeSettingValue();
				
				// When the text tool or object mode 2 is active, the draw and eraser buttons must
				// not also show as active.
				if ((mToolBarBtn != null && mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Text)].isActivated())
						|| (mAddObject != null && mAddObject.getMode() == 2)) {
					mViewOption.findViewById(R.id.ImgBtn_Draw_Arraw).setActivated(false);
					if(mToolBarBtn!=null){
						mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Draw)].setActivated(false);
						mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Eraser)].setActivated(false);
					}
				}
				if (isHandWriteMode && mToolBarBtn != null) {
					// Pen kind 22 is the eraser, so the eraser button is lit instead of the hand
					// button.
					if (SettingInfo.mPenKind == 22) {
						mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Eraser)].setActivated(true);
					} else {
						mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Hand)].setActivated(true);
					}
				}
			}
			
			if (mAddRecord != null && !mAddRecord.isEmpty()) {
				for (int i = 0; i < mAddRecord.size(); i++) {
					AddRecord item = mAddRecord.get(i);
					item.setClickEnable(true);
					if (item.getRecordState() != 0) {
						item.setButtonVisible(true);
					}
				}
				// mRecordIndex is -1 when nothing was playing. The size check guards against the
				// list shrinking since onPause.
				if(mRecordRestore && mRecordIndex!=-1 && mAddRecord.size()>mRecordIndex){
					 if(mAddRecord.get(mRecordIndex)!=null){
						 mAddRecord.get(mRecordIndex).resumePlaying(mRecordPosition);
					 }
				}
			}
			// The restore state is cleared so a later resume cannot replay a stale position.
			mRecordRestore = false;
			mRecordPosition = 0;
			mRecordIndex = -1;
			
			if (mAddVideo != null) {
				mAddVideo.setClickEnable(true);
				if (mVideoRestore) {
					int orien = getResources().getConfiguration().orientation;
					// Video playback is resumed only in portrait orientation.
					if(orien==Configuration.ORIENTATION_PORTRAIT){
						mAddVideo.resumePlaying(mVideoPosition);
					}
				}
			}
			
			mVideoRestore = false;
			mVideoPosition = 0;
			
			if (mAddItems != null && !mAddItems.isEmpty()) {
				int index = getNowItemIndex();
				if(index!=-1 && mAddItems.get(index).getItemType()==3 
						&& castAddTextItem(mAddItems.get(index)).getInputMode()){
					castAddTextItem(mAddItems.get(index)).setEditFocus(true);
				}
				for (int i = 0; i < mAddItems.size(); i++) {
					if (mAddItems.get(i) != null
							&& mAddItems.get(i).getItemType() == 0
							&& ((AddImage)mAddItems.get(i)).getItemTag() == 6) {
						
						AddImage addimage = (AddImage)mAddItems.get(i);
						addimage.setFlashIconRun(true);;
						
					}
				}
			}
			
			// A landscape-shaped screen causes the edit view to be rebuilt.
			if(Util.getScreenWidth(this)>Util.getScreenHeight(this)){
				initEditView();
			}
			
			if(SkyPenFeature.USE_SELECTABLE_NAVIBAR_SHOW && Util.getNavigationType(this)!=mNaviType){
				mNaviType = Util.getNavigationType(this);
				setNaviBar(mNaviType);
			}
			
			if (mAddDrawLayerInfo != null) {
				for (int i = 0; i < mAddDrawLayerInfo.size(); i++) {
					// Every layer's mDrawPen must be non-null here, unlike the focused-layer check
					// above.
					mAddDrawLayerInfo.get(i).mDrawPen.onResume();
				}
			}
			
			if (SkyPenFeature.USE_HARDKEY_LOCK) {
				if (SettingInfo.mBottomTouch) {
					mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_BottomEnable)].setActivated(false);
				} else {
					mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_BottomEnable)].setActivated(true);
				}
			}
			
			if(mSetBrushFragment == null){
				initSetBrushFragment();
			}
			// Message 16 is delayed by 500 ms. onPause removes it so it cannot fire while paused.
			mHandler.sendEmptyMessageDelayed(16, 500);
			
		}
	}
	
	@Override
	protected void onPause() {
		if (LOG) {
			Log.e(TAG, "onPause()");
		}
		closeOneHandPopup();
		if (SkyPenFeature.USE_SET_PEN_TOUCH_MODE) {
		}
		
		// This pause pairs with a resume that skipped its work, so nothing is saved or halted.
		if (mSkipResume) {
			mSkipResume = false;
			super.onPause();
			return;
		}
		
		mBackLock = true;
		mHandler.removeMessages(16);
		
		mMediaStop = false;
		if (mAddRecord != null && !mAddRecord.isEmpty()) {
			for (int i = 0; i < mAddRecord.size(); i++) {
				AddRecord item = mAddRecord.get(i);
				item.setClickEnable(false);
				// States 3 and 4 store a position to resume from, and the scan stops at the first
				// such item. States 5 and 6 only note the index and state, and scanning continues.
				if(item.getRecordState()==3 || item.getRecordState()==4){
					mRecordRestore = true;
					mRecordIndex = i;
					mRecordPosition = item.getNowPosition();
					break;
				}else if(item.getRecordState()==5 || item.getRecordState()==6){
					mRecordIndex = i;
					mRecordState = item.getRecordState();
				}
			}
			haltAddRecord();
		} 
		
		if (mAddVideo != null) {
			mAddVideo.setClickEnable(false);
			// Only video states 2 and 3 are resumed later, from the saved position.
			if (mAddVideo.getVideoState() == 2 || mAddVideo.getVideoState() == 3) {
				mVideoRestore = true;
				mVideoPosition = mAddVideo.getNowPosition();
			}
			haltAddVideo(true);
		}
		
		// Message 20 is posted after 1 s only if mMediaStop is still false after the media halts
		// above.
		if(!mMediaStop){
			mHandler.sendEmptyMessageDelayed(20, 1000);
		}
		
		if (mMainLayout != null) {
			saveTempData();
		}
		
		if (mSharePopup != null && mSharePopup.isShowing()) {
			mSharePopup.dismiss();
		}
		if (mSelectPopup != null && mSelectPopup.isShowing()) {
			mSelectPopup.dismiss();
		}
		if (mNewNotePopup != null && mNewNotePopup.isShowing()) {
			mNewNotePopup.dismiss();
		}
		if (mEffectPopup != null && mEffectPopup.isShowing()) {
			mEffectPopup.dismiss();
		}
		if (mOpenFolderPopup != null && mOpenFolderPopup.isShowing()) {
			mOpenFolderPopup.dismiss();
		}
		if (mDatePicker != null && mDatePicker.isShowing()) {
			mDatePicker.dismiss();
		}
		if (mSkyDatePicker != null && mSkyDatePicker.isShowing()) {
			mSkyDatePicker.dismiss();
		}
		if (mRecordPopup != null && mRecordPopup.isShowing()) {
			mRecordPopup.dismiss();
		}
		
		// Any open setting popup is closed with its animation, except popup kind 5.
		if (mSettingPopup.getPopupState() != 0) {
			if(mSettingPopup.getPopupKind() != 5){
				aniSelectmodeCall(mSettingAniSet,mSettingPopup,0,false);
			}
		}

		if(!mAddDrawLayerInfo.isEmpty() && mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen != null) {
			// Ends any stroke in progress so a half-drawn line does not carry over into the
			// background.
			mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen.touchActionUp(false);
			mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen.setForeground(false);
		}

		if (mHandWriteEdit != null) {
			mHandWriteEdit.touchWriteActionUp(false);
			mHandWriteEdit.setForeground(false);
		}

		if (mProgressDialogRun != null) {
			mProgressDialogRun.dismiss();
			mProgressDialogRun = null;
			// Clearing mMoveActivity lets the next resume show the saving popup again.
			mMoveActivity = false;
		}
		
		int index = getNowItemIndex();
		if(mAddItems!=null){
			if(index!=-1 && mAddItems.get(index).getItemType()==3){
				castAddTextItem(mAddItems.get(index)).setEditFocus(false);
			}
			for (int i = 0; i < mAddItems.size(); i++) {
				if (mAddItems.get(i) != null && mAddItems.get(i).getItemType() == 0) {
					AddImage addimage = (AddImage)mAddItems.get(i);
					if(addimage.getItemTag() == 6){
						addimage.setFlashIconRun(false);;
					}
				}
			}
		}
		// 다른 Activity가 Foreground로 오게 되면 Stop이 된다.
		mSensorManager.unregisterListener(this);

		// If the eraser is active, restore the backed-up pen mode before saving.
		if (SettingInfo.mPenKind == 22) {
			// Restores the pen mode so the eraser is never persisted as the pen kind.
			SettingInfo.mPenKind = mBackupPenMode;
		}
		// Settings are saved on every pause that is not skipped.
		SettingInfo.save_dat(SkyPenEdit.this);
		
		if (mAddDrawLayerInfo != null) {
			for (int i = 0; i < mAddDrawLayerInfo.size(); i++) {
				mAddDrawLayerInfo.get(i).mDrawPen.onPause();
			}
		}
		
		super.onPause();
		System.gc();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		if (LOG) {
			Log.e(TAG, "onDestroy()");
		}

		// Resources are released, and the bitmap and the whole view tree are recycled, before
		// super.onDestroy().
		clearResource();
		
		if (mLayoutBmp != null) {
			mLayoutBmp.recycle();
			mLayoutBmp = null;
		}

		Window rootWindow = getWindow();
		if (rootWindow != null) {
			RecycleUtils.recursiveRecycle(rootWindow.getDecorView());
		}
		
		System.gc();
		
		super.onDestroy();
	}

	private void setTouchMode(int iValue){
		setTouchDevice(iValue);
	}
	
	/**
	 * Mode 2 first stores the value returned by the first driver call in mTouch_status, then
	 * applies mode 2. Any other mode writes the stored value back. If mode 2 never ran, the stored
	 * value written back is 0.
	 */
	private void setTouchDevice(int touch_mode){
		if(mSkyCtrlDrv == null)
			mSkyCtrlDrv = new Sky_ctrl_drv();
		if(mSkyCtrlDrv != null) {
			if (touch_mode == 2) {
				mTouch_status=mSkyCtrlDrv.Sky_Ctrl_Touch_With_Arg(0x1774, 0x000000);
				mSkyCtrlDrv.Sky_Ctrl_Touch_With_Arg(0x1771,0x000002);
			} else {
				mSkyCtrlDrv.Sky_Ctrl_Touch_With_Arg(0x1771,mTouch_status);
			}
		}
	}
	
	private void setBtnEnable(ImageButton button, boolean enable) {
		if (button != null) {
			button.setEnabled(enable);
			// Disabled buttons are dimmed to alpha 50 out of 255.
			button.setAlpha(enable ? 255 : 50);
			button.requestLayout();
		}
	}

}
