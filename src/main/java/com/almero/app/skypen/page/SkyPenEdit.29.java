package com.almero.app.skypen.page;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.SensorEventListener;
import android.os.Build;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.almero.app.skypen.R;
import com.almero.app.skypen.SkyPenConst;
import com.almero.app.skypen.SkyPenFeature;
import com.almero.app.skypen.common.Util;
import com.almero.app.skypen.component.AddDrawLayerInfo;
import com.almero.app.skypen.component.AniPopup;
import com.almero.app.skypen.component.FontInfoByte;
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
import com.almero.app.skypen.fragment.SetBrushStyleFragment;
import com.almero.app.skypen.page.customview.AddItemParent;
import com.almero.app.skypen.page.customview.AddObject;
import com.almero.app.skypen.page.customview.AddRecord;
import com.almero.app.skypen.page.customview.AddVideo;
import com.almero.app.skypen.page.customview.OneHandPopup;
import com.almero.app.skypen.page.customview.SkyPenColorSpoid;
import com.almero.app.skypen.page.customview.SkyPenPreviewImage;
import java.util.List;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class SkyPenEdit extends Activity implements AddImageListener, View.OnClickListener,
		HandWriteFrameListener, HandWriteEditListener, SensorEventListener,
		AddVideoListener, AddRecordListener, ColorPickerListener,
		ColorSpoidListener, AddObjectListener, AddTextListener,
		View.OnHoverListener, AddDrawLayerItemListener, DrawPenListener,
		TemplateDialogListener, HandWriteLayoutListener, SetBrushStyleFragment.Callback,
		OneHandPopup.OneHandPopupListener {

	private ViewGroup[] mEditSubLayout;
	private ViewGroup mMainLayout;
	private ViewGroup mToolbarBtnLayout;
	private ViewGroup mEditLayout;
	private ViewGroup mEditMainLayout;

	private ImageButton[] mToolBarBtn;
	private ImageButton[] mSubMenuBtn;

	private boolean mDragMode;
	private int mCurrFolderIndex;

	private String mIntentAction;
	private boolean mEditMode;

	private boolean mTutorialMode;

	private boolean mRunSave;
	private boolean mFinishStatus;

	private boolean isRecordClicked;
	private boolean isHandWriteMode;
	private boolean isNaviBackEnable;

	private boolean mChangeCheck;
	private boolean mKeyLock;

	private int mTemplateType;

	private Toast mToast;

	private int mEditWidth;
	private int mEditHeight;

	private LinearLayout mViewOption;

	private AddVideo mAddVideo;

	private List<AddRecord> mAddRecord;
	private List<AddDrawLayerInfo> mAddDrawLayerInfo;

	private AlertDialog mRecordPopup;

	 private List<AddItemParent> mAddItems;
	 private int mEditModeType;

	private AddObject mAddObject;

	private SkyPenPreviewImage mPreviewImage;

	private float mTransX;
	private float mTransY;
	private float mTempZoom;
	private String mCacheDir;

	// Text Alert Popup
	private LinearLayout mTextSampleLayout;
	private TextView mTextSampleView;
	private SettingSeekBar mSizeSeekbar;
	private SettingSeekBar mTransSeekbar;
	private Button mTextBgColorBtn;
	private Button mTextBgLineBtn;

	private FontInfoByte mFontInfo;

	private boolean mTextInsertMode;
	private boolean mMediaStop;

	// Animation
	private AniPopup mSettingPopup;
	private AnimationSet mSettingAniSet;

	private Menu mMenu;
	
	private SkyPenColorSpoid mSpoid;

	
	/**
	 * Each layer's thumbnail is refreshed from its own pen bitmap.
	 */
	private void setDrawLayerThumbImageView(){
		
		for(int i=0; i<mAddDrawLayerInfo.size(); i++){			
			mAddDrawLayerInfo.get(i).mAddDrawLayerItem
									.setThumbImageView(mAddDrawLayerInfo.get(i).mDrawPen.getBitmapDat());
		}
	}	

	@Override
	public void callRerecordPopup(RelativeLayout rec) {
		// Any earlier record dialog is dismissed and dropped first, so only one exists at a time.
		if (mRecordPopup != null) {
			if (mRecordPopup.isShowing()) {
				mRecordPopup.dismiss();
			}
			mRecordPopup = null;
		}
		int idx = -1;

		if (mAddRecord != null && !mAddRecord.isEmpty()) {
			for (int i = 0; i < mAddRecord.size(); i++) {
				if (mAddRecord.get(i).equals(rec)) {
					idx = i;
					break;
				}
			}
		}
		if (idx != -1) {
			final int index = idx;
			mRecordPopup = new AlertDialog.Builder(this)
					.setTitle(R.string.overwriting)
					.setCancelable(true)
					.setMessage(R.string.record_rerec_comment)
					.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									mAddRecord.get(index).reRecording();
									mChangeCheck = false;
									if (mRecordPopup != null) {
										mRecordPopup.dismiss();
									}

								}
							}).setNegativeButton(R.string.cancel, null)
					.create();
			
			if(SkyPenFeature.USE_NEW_DIALOG_COMPONENT) {
				mRecordPopup.setIcon(-2);
			}
			
			mRecordPopup.show();
		}
	}

	@Override
	public void addRecordDelete(RelativeLayout rec) {
		if (mRecordPopup != null) {
			if (mRecordPopup.isShowing()) {
				mRecordPopup.dismiss();
			}
			mRecordPopup = null;
		}
		int idx = -1;

		if (mAddRecord != null && !mAddRecord.isEmpty()) {
			for (int i = 0; i < mAddRecord.size(); i++) {
				if (mAddRecord.get(i).equals(rec)) {
					idx = i;
					break;
				}
			}
		}

		if (idx != -1) {

			final int index = idx;

			if (mAddRecord != null) {

				// A record in state 0 is removed at once with no dialog. Otherwise playback (3, 4)
				// is stopped or recording (1) finished before asking for confirmation.
				if (mAddRecord.get(index).getRecordState() != 0) {

					switch (mAddRecord.get(index).getRecordState()) {
					case 3:
					case 4:
						mAddRecord.get(index).stopPlaying();
						break;

					case 1:
						mAddRecord.get(index).finishRecording();
						break;

					default:
						break;
					}

					mRecordPopup = new AlertDialog.Builder(this)
							.setTitle(R.string.record_del)
							.setCancelable(true)
							.setMessage(R.string.record_del_comment)
							.setPositiveButton(R.string.confirm,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											if (mAddRecord != null) {
												mChangeCheck = false;
												mEditSubLayout[3]
														.removeView(mAddRecord
																.get(index));
												// The file path is read before clearResource and
												// remove, because the entry at index is gone
												// afterwards.
												Util.removeFile(mCacheDir
														+ "/rec/"
														+ mAddRecord
																.get(index)
																.getRecordFilePath());
												mAddRecord.get(index)
														.clearResource();
												mAddRecord.remove(index);
											}
											if (mRecordPopup != null) {
												mRecordPopup.dismiss();
											}
										}
									}).setNegativeButton(R.string.cancel, null)
							.create();
					
					if(SkyPenFeature.USE_NEW_DIALOG_COMPONENT) {
						mRecordPopup.setIcon(-2);
					}
					
					mRecordPopup.show();

				} else {
					mEditSubLayout[3].removeView(mAddRecord.get(index));
					mAddRecord.get(index).clearResource();
					mAddRecord.remove(index);
				}
			}
		}
	}

	@Override
	public void recordClickCheck(RelativeLayout rec, boolean clicked) {
		isRecordClicked = clicked;
		// Any record interaction clears mChangeCheck.
		mChangeCheck = false;
	}

	@Override
	public void recordPosChanged() {
		mChangeCheck = false;
		if (mAddItems !=null) {
			int idx = getNowItemIndex();

			if (idx != -1) {
				setItemEditMode(idx, false);
			}
		}

		if (mAddVideo != null && mAddVideo.getEditMode()) {
			setVideoEditMode(false);
		}
	}

	@Override
	public void setSpoidColor(int color) {
		// A toolbar hidden during spoid picking is shown again with its slide animation before the
		// color is applied.
		if (mToolbarBtnLayout.getVisibility() == View.GONE) {
			AnimationSet aniset = new AnimationSet(true);

			aniset = Util.toolBarShowAni(aniset, mToolbarBtnLayout.getWidth());
			mToolbarBtnLayout.setVisibility(View.VISIBLE);
			mViewOption.startAnimation(aniset);
		}

		setColor(color);
		setHistoryColor(color);

		// 3: a text item is being edited
		if (whichItemEditMode() == 3) {
			int idx = getNowItemIndex();

			if (idx != -1) {
				setTextInputFocus(true, idx);
			}
		}
	}

	@Override
	public void setSpoidSampleColor(int color) {
		changeSampleViewColor(1, color);
	}

	@Override
	public void setPickerColor(int color) {
		setColor(color);
	}

	@Override
	public void setPickerSampleColor(int color) {
		int idx = getNowItemIndex();

		// Text color changes apply while a text item is edited or the text tool is active. Kind 1
		// sets the font color, kind 7 the background fill or line.
		if (whichItemEditMode() == 3
				|| mToolBarBtn[Util
				               .findBtn(SkyPenConst.mEditToolBarId,R.id.ImgBtn_Text)]
				            		   .isActivated()) {

			if (mSettingPopup.getPopupKind() == 1) {
				mTextSampleView.setTextColor(color);

				mFontInfo.mColor = color;
				mFontInfo.mColorType = 1;

				if (idx != -1) {
					castAddTextItem(mAddItems.get(idx)).setFontColor(color);
				}

			} else if (mSettingPopup.getPopupKind() == 7) {
				int fillcolor;

				if (mTextBgColorBtn.isActivated()) {

					// When the transparency bar sits at 0, a starting fill value is written and
					// the bar is moved to 127 before the picked color is applied, so the new fill
					// does not keep a zero transparency.
					if (mTransSeekbar.mControlBar.getProgress() == 0) {
						fillcolor = Util.makeColorFromARGB(0, 128, mFontInfo);
						mFontInfo.mBackFillColor = fillcolor;
						mTransSeekbar.mControlBar.setProgress(127);
					}

					fillcolor = Util.makeColorFromARGB(1, color, mFontInfo);
					mFontInfo.mBackFillColor = fillcolor;

					if (idx != -1) {
						castAddTextItem(mAddItems.get(idx)).setBackStyle(mFontInfo);
					}

				} else if (mTextBgLineBtn.isActivated()) {
					// A line size of 0 is bumped to 5, on both the font info and the bar, before
					// the picked line color is stored.
					if (mSizeSeekbar.mControlBar.getProgress() == 0) {
						mFontInfo.mBackLineSize = 5;
						mSizeSeekbar.mControlBar.setProgress(5);
					}

					mFontInfo.mBackLineColor = color;

					if (idx != -1) {
						castAddTextItem(mAddItems.get(idx)).setBackStyle(mFontInfo);
					}
				}

				// The sample background is rebuilt from mFontInfo after either background change.
				mTextSampleLayout
				.setBackgroundDrawable(Util
						.getTextBackDrawable(this,
								mTextSampleLayout.getWidth(),
								mTextSampleLayout.getHeight(),mFontInfo));
			}

		} else {
			changeSampleViewColor(1, color);
		}
	}

	private boolean closeSpoidMode() {
		// With more than one child, the view at index 0 is taken to be the spoid overlay. Returns
		// whether anything was closed.
		if (mEditMainLayout.getChildCount() > 1) {

			mEditMainLayout.removeViewAt(0);

			if (mSpoid != null) {
				mSpoid.clearRes();
				mSpoid = null;
			}

			return true;
		} else {
			return false;
		}
	}

	/**
	 * Defaults: size 14, opaque black text, transparency 0xfe, fill color with zero alpha, black
	 * background line of size 0.
	 */
	private void initTextFont() {

		if (mFontInfo == null) {
			mFontInfo = new FontInfoByte();
		}

		mFontInfo.mSize = 14;
		mFontInfo.mStyle = 0;
		mFontInfo.mColor = 0xff000000;
		mFontInfo.mColorType = 0;
		mFontInfo.mBold = false;
		mFontInfo.mItalic = false;
		mFontInfo.mUnderline = false;
		mFontInfo.mTrans = 0xfe;
		mFontInfo.mBackFillColor = 0x00000000;
		mFontInfo.mBackLineColor = 0xff000000;
		mFontInfo.mBackLineSize = 0;
	}

	/**
	 * Fields are copied one by one into mFontInfo, so later edits do not reach the caller's
	 * object.
	 */
	private void setTextFont(FontInfoByte fontinfo) {
		if (mFontInfo == null) {
			mFontInfo = new FontInfoByte();
		}

		mFontInfo.mSize = fontinfo.mSize;
		mFontInfo.mStyle = fontinfo.mStyle;
		mFontInfo.mColor = fontinfo.mColor;
		mFontInfo.mColorType = fontinfo.mColorType;
		mFontInfo.mBold = fontinfo.mBold;
		mFontInfo.mItalic = fontinfo.mItalic;
		mFontInfo.mUnderline = fontinfo.mUnderline;
		mFontInfo.mTrans = fontinfo.mTrans;
		mFontInfo.mBackFillColor = fontinfo.mBackFillColor;
		mFontInfo.mBackLineColor = fontinfo.mBackLineColor;
		mFontInfo.mBackLineSize = fontinfo.mBackLineSize;
	}

	/**
	 * Does nothing unless a text item is selected or the text tool is active. A closed popup opens
	 * the text popup, the open text popup is toggled closed, and any other open popup is closed
	 * before the text popup opens. Input focus is held only while the popup is closed.
	 */
	private void callSetTextPopup() {
		int idx = getNowItemIndex();

		if (idx != -1 || mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Text)].isActivated()) {

			if(mSettingPopup.getPopupState() == 0) {
				mSettingPopup.setPopupKind(1);
				callAniPopup(1);
				setTextInputFocus(false,idx);

			} else if (mSettingPopup.getPopupState() == 1
					&& mSettingPopup.getPopupKind() == 1) {
				aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
				setTextInputFocus(true,idx);

			} else {
				aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
				mSettingPopup.setPopupKind(1);
				callAniPopup(1);
				setTextInputFocus(false,idx);
			}
		}
	}
	
	
	//ActionBar
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.edit_actions, menu);
		mMenu = menu;
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
	    boolean consumed = true;
	    
	    // While keys are locked, a save is running or the activity is finishing, items go straight
	    // to the superclass and no edit action runs.
	    if(mKeyLock || mRunSave || mFinishStatus){
	    	consumed = super.onOptionsItemSelected(item);
	    	return consumed;
	    }
	    
	    // Item edit mode and text insert mode are always left before any menu action runs.
	    exitAddItemEditMode();
	    
	    if(mTextInsertMode)
	    	setTextInsertMode(false);
	    
	    switch (item.getItemId()) {
	    
	    case android.R.id.home:
        	// The NaviBack button is enabled before backKey runs.
        	isNaviBackEnable = true;
        	mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_NaviBack)].setEnabled(true);
        	backKey(false);
        	break;

	    case R.id.action_convertText:
	    	convertTextAndNextMode();
	    	break;
        
	    case R.id.action_add:
	    	aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
	    	
			// A template is created unless every part of this condition holds at once.
			if(!(mCurrFolderIndex == 0 && emptyCheck(0) && !mEditMode
					&& mChangeCheck && mTemplateType == 1)){
				
		    	createTemplate(0, 1);    	
			}
	    	break;
	    	
	    case R.id.action_save:
	    	
	    	// In hand-write mode, or while an add-object view is open, save acts as back and does
	    	// not call procSave.
	    	if(isHandWriteMode){
	    		backKey(false);
	    		break;
	    	
	    	}else if(mAddObject != null){
	    		backKey(false);
	    		break;
	    	}
	    	
	        // EDIT_SKYPEN saves with mode 6 and EDIT_ICON with mode 9. Any other action, or no
	        // action, goes through a naming helper first, and procSave runs only when that helper
	        // returns false.
	        if (mIntentAction != null) {
				if (mIntentAction.contentEquals("com.almero.app.skypen.action.EDIT_SKYPEN")) {
					procSave(6, mTemplateType);	
				}
				else if (mIntentAction.contentEquals("com.almero.app.skypen.action.EDIT_ICON")) {
					procSave(9, mTemplateType);	
				}
				else{
					if (!createDefaultName(7, mTemplateType, true)) {
						procSave(7, mTemplateType);
					}
				}
			}
			else{
				if (mEditModeType == 2) {
					if (!callCreateTemplateNamePopup(6, mTemplateType, true)) {
						procSave(6, mTemplateType);
					}
				}
				
				else{
					if (!createDefaultName(7, mTemplateType, true)) {
						procSave(7, mTemplateType);
					}
				}
			}
	    	
	    	break;
	    	
	    case R.id.action_background:
	    	aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
	    	callSetBgPopup();
	    	break;
	    	
	    	
	    case R.id.action_addtemplate:
	    	aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
	    	
			// Add-template, share, export and import all stop with a toast when
			// checkEmptySdcardSpace reports true.
			if(Util.checkEmptySdcardSpace()){
				Util.callToast(mToast, R.string.internal_full);
				break;
			}
	    	
			Intent intent = new Intent(this, SkyPenSetTheme.class);
			startActivityForResult(intent, 21);
			
	    	break;
	    	
	    case R.id.action_share:
			
			if(Util.checkEmptySdcardSpace()){
				Util.callToast(mToast, R.string.internal_full);
				break;
			}
	    	
	    	Intent shareintent = new Intent(Intent.ACTION_SEND);
	    	shareintent.setType("image/jpeg");	    	
	    	onCreateChooseMemu(shareintent);
	    	
	    	break;
	    	
	    case R.id.action_export:
			
			if(Util.checkEmptySdcardSpace()){
				Util.callToast(mToast, R.string.internal_full);
				break;
			}	      	

			showExportMenuPopup();
	    	
	    	break;
	    	
	    case R.id.action_import:
	    	
			if(Util.checkEmptySdcardSpace()){
				Util.callToast(mToast, R.string.internal_full);
				break;
			}	
			
	    	gotoSelectSketch();
	    	
	    	break;
	    	
	      default:
	    	  consumed = super.onOptionsItemSelected(item);
	    }
	    return consumed;
	}

	@Override
	public void backKeyPressedOnAddText() {

		if (mSettingPopup.getPopupState() != 0) {
			aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
		}

		int idx = getNowItemIndex();

		if (idx != -1) {
			setItemEditMode(idx,false);
		}
	}

	@Override
	public int mediaPlayingCheck(int type, RelativeLayout media) {
		int paused = 0;

		if (mAddRecord != null && !mAddRecord.isEmpty()) {
			for (int i = 0; i < mAddRecord.size(); i++) {
				AddRecord temp = mAddRecord.get(i);
				if (temp.getRecordState() == 3) {
					paused = 2;
					break;
				} else if (temp.getRecordState() == 1) {
					paused = 1;
					break;
				} else if (temp.getRecordState() == 4) {
					if (type == 1) {
						paused = 2;
						break;
					} else {
						// For a state 4 record with a type other than 1, the record passed in does
						// not count against itself.
						if (!temp.equals(media))
							paused = 2;
						break;
					}

				}
			}
		}

		if (mAddVideo != null) {
			if (mAddVideo.isPlayingNow())
				paused = 3;
		}

		return paused;
	}

	/**
	 * Every record is checked, not just the first active one. mMediaStop records that something
	 * was halted.
	 */
	private void haltAddRecord() {
		if (mAddRecord != null && !mAddRecord.isEmpty()) {
			for (int i = 0; i < mAddRecord.size(); i++) {
				AddRecord temp = mAddRecord.get(i);

				if (temp.getRecordState() == 3
						|| temp.getRecordState() == 4) {
					temp.stopPlaying();
					mMediaStop = true;

				} else if (temp.getRecordState() == 1) {
					temp.finishRecording();
					mMediaStop = true;
				}
			}
		}
	}

	private void haltAddVideo(boolean editmode) {
		if (mAddVideo != null) {
			// Video edit mode is left only when the caller passes false.
			if(editmode==false && mAddVideo.getEditMode() == true){
				setVideoEditMode(false);
			}

			if (mAddVideo.isPlayingNow()) {
				mAddVideo.stopPlaying();
				mMediaStop = true;
			}
		}
	}

	/**
	 * True only for an open popup that is neither in state 6 nor of kind 5.
	 */
	@Override
	public boolean getSettingPopupState() {
		if (mSettingPopup.getPopupState() != 0) {
			if (mSettingPopup.getPopupState() == 6)
				return false;

			if (mSettingPopup.getPopupKind() == 5) {
				return false;
			}

			return true;
		} else {
			return false;
		}
	}

	
	/**
	 * The add-object drawing is cleared before rescaling. Translation is applied only on request,
	 * and the preview is redrawn only in drag mode.
	 */
	public void setZoomData(boolean settranslate) {
		if (mAddObject != null) {
			mAddObject.drawClear();
		}

		mEditLayout.setScaleX(mTempZoom);
		mEditLayout.setScaleY(mTempZoom);

		if (settranslate) {
			mEditLayout.setTranslationX(mTransX);
			mEditLayout.setTranslationY(mTransY);
		}

		if (mDragMode) {
			mPreviewImage.invalidate();
		}
	}

	public void setTransData() {
		mEditLayout.setTranslationX(mTransX);
		mEditLayout.setTranslationY(mTransY);

		if (mDragMode)
			mPreviewImage.invalidate();
	}

	/**
	 * Every sub layout gets the same edit size. The template guide is shown only for edit type 2
	 * outside edit mode, and is left alone in tutorial mode.
	 */
	private void initEditView() {
		if (mMainLayout != null) {

			for (int i = 0; i < mEditSubLayout.length; i++) {
				mEditSubLayout[i].getLayoutParams().width = mEditWidth;
				mEditSubLayout[i].getLayoutParams().height = mEditHeight;
			}

			if (!mTutorialMode) {
				if ((mEditModeType == 2) && !mEditMode) {
					findViewById(R.id.GuideTemplate)
							.setVisibility(View.VISIBLE);
				} else
					findViewById(R.id.GuideTemplate).setVisibility(View.GONE);
			}

			setZoomInit();
		}
	}
}
