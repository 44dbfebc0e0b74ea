package com.almero.app.skypen.page;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Paint;
import android.hardware.SensorEventListener;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.almero.app.skypen.R;
import com.almero.app.skypen.SkyPenConst;
import com.almero.app.skypen.common.Util;
import com.almero.app.skypen.component.AddDrawLayerInfo;
import com.almero.app.skypen.component.AniPopup;
import com.almero.app.skypen.component.AppColorTable;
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
import com.almero.app.skypen.data.SettingInfo;
import com.almero.app.skypen.fragment.SetBrushStyleFragment;
import com.almero.app.skypen.page.customview.AddImage;
import com.almero.app.skypen.page.customview.AddItemParent;
import com.almero.app.skypen.page.customview.AddObject;
import com.almero.app.skypen.page.customview.AddRecord;
import com.almero.app.skypen.page.customview.AddText;
import com.almero.app.skypen.page.customview.AddVideo;
import com.almero.app.skypen.page.customview.DrawPen;
import com.almero.app.skypen.page.customview.HandWriteEdit;
import com.almero.app.skypen.page.customview.HandWriteEditLayout;
import com.almero.app.skypen.page.customview.HandWriteFrame;
import com.almero.app.skypen.page.customview.OneHandPopup;
import com.almero.app.skypen.page.customview.SkyPenColorPicker;
import com.almero.app.skypen.page.customview.SkyPenColorSpoid;
import java.util.List;

/**
 * Edit screen activity. It handles the toolbar, the setting popup, handwriting mode and the items
 * added to the page through its many listener callbacks.
 */
@TargetApi(19)
public class SkyPenEdit extends Activity implements AddImageListener,
		View.OnClickListener, HandWriteFrameListener, HandWriteEditListener,
		SensorEventListener, AddVideoListener, AddRecordListener, ColorPickerListener,
		ColorSpoidListener, AddObjectListener, AddTextListener, View.OnHoverListener,
		AddDrawLayerItemListener, DrawPenListener, TemplateDialogListener, HandWriteLayoutListener,
		SetBrushStyleFragment.Callback, OneHandPopup.OneHandPopupListener{

	private static String TAG = "SkyPenEdit";
	/**
	 * Every debug log call in this class checks this flag first.
	 */
	private static boolean LOG = false;

	private ViewGroup mEditMainLayout;
	private ViewGroup[] mEditSubLayout;
	
	private TextView mTextSampleView;
	private LinearLayout mTextSampleLayout;
	private FontInfoByte mFontInfo;
	private boolean mTextInsertMode;

	private ViewGroup mHandWriteLayout;
	private HandWriteFrame mHandWriteFrame;
	private HandWriteEdit mHandWriteEdit;
	private HandWriteEditLayout mHandWriteEditLayout;

	private LinearLayout mViewOption;
	private ImageButton[] mToolBarBtn;
	private ImageButton[] mSubMenuBtn;
	private ViewGroup mToolbarBtnLayout;

	private AniPopup mSettingPopup;
	private AppColorTable[] mColorSetTable;

	private SettingSeekBar mTransSeekbar;
	private SettingSeekBar mSizeSeekbar;
	private Button mTextBgColorBtn;
	private Button mTextBgLineBtn;
	private AnimationSet mSettingAniSet;

	private SkyPenColorPicker mColorPicker;
	private SkyPenColorSpoid mSpoid;

	private ViewGroup mPenSetViewLayout;

	private ImageView[] mPenKindBtn;

	private AddObject mAddObject;
	private List<AddDrawLayerInfo> mAddDrawLayerInfo;

	private int mEditWidth;
	private int mEditHeight;

	private float mZoom;

	private boolean isHandWriteMode;
	private boolean mDragMode;

	private int mBackupPen;
	private int mBackupPenMode;

	private AddVideo mAddVideo;
	private List<AddItemParent> mAddItems;

	private String mCacheDir;

	private boolean mTutorialMode;
	
	private List<int[]> mHistoryPen;
	
	private int mTemplateType;
	
	private SetBrushStyleFragment mSetBrushFragment;
	private ViewGroup mSetBrushLayout;
	
	private boolean mChangeCheck;
	private DrawPen mObjectPen;
	private int mDrawLayerFocusIndex;
	private Toast mToast;
	
	private ActionBar mActionBar;
	
	/**
	 * New drawing pen sized to the edit area and using the current pen kind. Clears mChangeCheck,
	 * as the other item factories do except getNewText.
	 */
	private DrawPen getNewMemoPen(){
		mChangeCheck = false;
		DrawPen mAddDrawPen = new DrawPen(SkyPenEdit.this, mEditWidth,
				mEditHeight, SettingInfo.mPenKind, true);
		mAddDrawPen.setFocusable(false);
		mAddDrawPen.setListener(this);
		return mAddDrawPen;
	}
	
	private AddObject getNewObject(ViewGroup baseLayer){
		// Needs mAddDrawLayerInfo to be set and mDrawLayerFocusIndex to be a valid index. The new
		// object copies the focused layer pen's paint mode.
		Paint mPaintInfo = mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen.getPaintMode();
		AddObject object = new AddObject(SkyPenEdit.this, baseLayer, mPaintInfo, mEditWidth, mEditHeight);
		object.setFocusable(false);
		
		object.setListener(this);
		return object;
	}
	
	private AddText getNewText(boolean editmode, String text, FontInfoByte FontInfo, int width, int height, float degree, int coord, int type, boolean bEdit){
		AddText mAddText = new AddText(this, mEditWidth, mEditHeight, width, height, editmode, text, FontInfo, degree, coord, type, 0,
				bEdit);

		mAddText.setListener(this);
		mAddText.setScreenZoomRate(mZoom);
		
		// text type 4 carries the current date
		if(type == 4)
			mAddText.setDateInfo(System.currentTimeMillis(), null);
		return mAddText;
	}
	
	private AddRecord getNewRecord(int eventType, String path){
		AddRecord record = new AddRecord(SkyPenEdit.this, mEditWidth, mEditHeight, this
				.getResources().getDimensionPixelSize(R.dimen.recorder_width), this
				.getResources().getDimensionPixelSize(R.dimen.recorder_height),
				eventType, path, mCacheDir, 0);

				record.setListener(SkyPenEdit.this);
				record.setScreenZoomRate(mZoom);

				mChangeCheck = false;
				return record;
	}
	
	private AddVideo getNewVideo(int maxWidth, int maxHeight, int duration,
			boolean focus, int vv, int iv, int clipmode, long fileSize,
			String path) {
		

		if(LOG) Log.e(TAG, "getNewVideo: " + path);
		
		AddVideo mAddVideo = new AddVideo(this, mEditWidth,
				mEditHeight, maxWidth, maxHeight, duration, focus, 1.0f, vv, iv,
				clipmode, fileSize, path);

		mAddVideo.setFocusable(false);

		mAddVideo.setListener(this);
		mAddVideo.setScreenZoomRate(mZoom);

		mChangeCheck = false;
		return mAddVideo;
		
	}
	
	private AddImage getNewImage(int maxWidth, int maxHeight, float rotate, boolean focus, int clipMode, int resId){
		AddImage mAddImage = new AddImage(this, mEditWidth, mEditHeight, maxWidth, maxHeight, rotate, focus, clipMode, resId);
		mAddImage.setListener(this);
		mAddImage.setFocusable(false);
		mAddImage.setScreenZoomRate(mZoom);

		mChangeCheck = false;
		return mAddImage;
	}
	
	@Override
	public void changePenMode(int penKind) {
		// Nothing to update until the draw layers exist.
		if( mAddDrawLayerInfo == null ) {
			return;
		}
		
		// pen kind 22 is the eraser
		if (penKind != 22 ) {
			if( getResources().getBoolean(R.bool.pen_used)){
				// With template type 2 on layer 0, the draw button always shows pen image 1,
				// whatever pen kind is chosen.
				if(mTemplateType == 2 && mDrawLayerFocusIndex == 0 ){
					mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId,
							R.id.ImgBtn_Draw)].setImageResource(SkyPenConst.mPenKindToolBarImageRes[1]);
				}else{
					mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId,
							R.id.ImgBtn_Draw)].setImageResource(SkyPenConst.mPenKindToolBarImageRes[penKind]);
				}
			}else{
				mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId,
						R.id.ImgBtn_Draw)].setImageResource(SkyPenConst.mPenKindToolBarImageRes[penKind]);
			}
			mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId,
					R.id.ImgBtn_Eraser)].setActivated(false);
			setDrawBtnActive(true);
			// Pen kind 13 hides the pen settings view. Every other non-eraser kind shows it.
			if(penKind == 13){
				mPenSetViewLayout.setVisibility(View.INVISIBLE);
			}else{
				mPenSetViewLayout.setVisibility(View.VISIBLE);
			}
		} else {
			setDrawBtnActive(false);
			mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId,
					R.id.ImgBtn_Eraser)].setActivated(true);
		}

		// Store the pen kind before the setUpPen calls below, since they are passed
		// SettingInfo.mPenKind.
		SettingInfo.mPenKind = penKind;

		// In handwriting mode the pen goes to the handwriting edit instead of the page layer, and
		// the draw button stays inactive.
		if (isHandWriteMode) {
			if (mHandWriteEdit != null) {
				
				mHandWriteEdit.setUpPen(SettingInfo.mPenKind);
			}
			setDrawBtnActive(false);
		} else {
			mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen.setUpPen(SettingInfo.mPenKind);
		}

		if (mObjectPen != null) {
			
			mObjectPen.setUpPen(SettingInfo.mPenKind);
		}
	 }
	
	private boolean checkAniPopupTouch(View v) {
		int popupHandle = mSettingPopup.getPopupState();
		boolean retTouch = false;
		
		// Only popup states 1, 2, 3 and 6 handle touches. Any other state reports the touch as
		// unhandled.
		switch (popupHandle) {

		case 1:
			retTouch = settingModeonTouch(v);
			break;

		case 2:
			retTouch = handModeonTouch(v.getId());
			break;

		
		case 3:
			retTouch = imgModeonTouch(v);
			break;

		case 6:
			retTouch = drawLayerModeonTouch(v);
			break;
		}
		return retTouch;
	}
	
	private boolean settingModeonTouch(View v) {
		// The last color table entry is the color picker slot (see ImgBtn_ColorPicker), so the
		// loop skips it.
		for (int i = 0; i < mColorSetTable.length - 1; i++) {
			if (v.equals(mColorSetTable[i].mSetColorView)) {
				// Text editing route: the colour goes to the font (popup kind 1) or to the text
				// background (kind 7), not to the pen.
				if (whichItemEditMode() == 3
						|| mToolBarBtn[Util.findBtn(
								SkyPenConst.mEditToolBarId, R.id.ImgBtn_Text)].isActivated()) {

					resetColorTable();

					mColorSetTable[i].mColorLayout.setActivated(true);
					int penColor = AppColorTable.mMemoColorTable[i];
					int index = getNowItemIndex();
					if (mSettingPopup.getPopupKind() == 1) {
						mFontInfo.mColorType = 0;
						mFontInfo.mColor = penColor;
						mTextSampleView.setTextColor(penColor);

						if (index != -1) {
							castAddTextItem(mAddItems.get(index)).setFontColor(
									penColor);

						}

					}

					else if (mSettingPopup.getPopupKind() == 7) {
						if (mTextBgColorBtn.isActivated()) {
							// A fully transparent fill would hide the colour. The fill is first
							// set to alpha 128 and the slider to 127, then the picked colour is
							// applied.
							if (mTransSeekbar.mControlBar.getProgress() == 0) {
								mFontInfo.mBackFillColor = Util
										.makeColorFromARGB(0, 128, mFontInfo);
								mTransSeekbar.mControlBar.setProgress(127);
							}
							penColor = Util.makeColorFromARGB(1, penColor,
									mFontInfo);
							mFontInfo.mBackFillColor = penColor;
							if (index != -1) {
								castAddTextItem(mAddItems.get(index)).setBackStyle(mFontInfo);
							}
						} else if (mTextBgLineBtn.isActivated()) {
							// A zero line size would hide the line, so it is bumped to 5 first.
							if (mSizeSeekbar.mControlBar.getProgress() == 0) {

								mFontInfo.mBackLineSize = 5;
								mSizeSeekbar.mControlBar.setProgress(5);
							}
							mFontInfo.mBackLineColor = penColor;
							if (index != -1) {
								castAddTextItem(mAddItems.get(index)).setBackStyle(mFontInfo);
							}
						}
						mTextSampleLayout.setBackgroundDrawable(Util
								.getTextBackDrawable(SkyPenEdit.this,
										mTextSampleLayout.getWidth(),
										mTextSampleLayout.getHeight(),
										mFontInfo));

					}
				} else if (i >= 12) {
					// entries from 12 on are recently used pens
					resetColorTable();
					int historyIndex = i - 12;
					// History slots may be fewer than the entries from 12 on, or may be null.
					// Those slots are ignored, but the touch still counts as handled.
					if (historyIndex < mHistoryPen.size() && mHistoryPen.get(historyIndex) != null) {
						int[] penInfo = mHistoryPen.get(historyIndex);
						int penKind = penInfo[0];
						SettingInfo.mPenKind = penKind;
						// penInfo[0] is the pen kind and penInfo[1] is stored as setting 0 of that
						// kind.
						SettingInfo.setPenSetting(penKind, 0, penInfo[1]);
						for (int j = 0; j < SkyPenConst.mPenKindBtnId.length; j++) {
							if (mPenKindBtn[j] != null) {
								mPenKindBtn[j].setActivated(false);
							}
						}
						// Both backups are set so that a later return from handwriting mode
						// restores this history pen.
						mBackupPenMode = penKind;
						mBackupPen = penKind;
						changePenMode(penKind);
						changeSettingValue();
						mColorSetTable[i].mColorLayout.setActivated(true);
					}
				} else {

					resetColorTable();
					mColorSetTable[i].mColorLayout.setActivated(true);
					int nowPen = SettingInfo.mPenKind;
					// A palette pick stores the table index as the colour (setting 1) and colour
					// type 0 (setting 2). For example, entry 3 stores colour 3 and type 0.
					int newColor = i;
					int newColorType = 0;
					SettingInfo.setPenSetting(nowPen , 1,
							newColor);
					SettingInfo.setPenSetting(nowPen , 2, newColorType);

					mAddDrawLayerInfo.get(
							mDrawLayerFocusIndex).mDrawPen.setUpPen(nowPen);
					if(isHandWriteMode){
						if( mHandWriteEdit != null ){
							mHandWriteEdit.setUpPen(nowPen);
						}
					}
					if(mObjectPen != null){
						mObjectPen.setUpPen(nowPen);
					}

					changeSampleViewColor(newColorType, newColor);

				}
				return true;
			}
		}
		switch (v.getId()) {
		case R.id.ImgBtn_BrushSetting:
			if (mSetBrushLayout != null) {
				// The fragment is created on first use. It is checked again because creation may
				// leave it null.
				if (mSetBrushFragment == null) {
					initSetBrushFragment();
				}
				if (mSetBrushFragment != null) {
					int index = getActivatedPenBtn();
					mSetBrushLayout.setVisibility(View.VISIBLE);
					mSetBrushFragment.setBrushIndex(index);
					mSetBrushFragment.setTopPosition();
					setBrushStyleMode(true);
				}
			}
			break;
		case R.id.ImgBtn_ColorPicker:
			resetColorTable();
			if (mColorPicker.getVisibility() != View.VISIBLE) {
				mColorPicker.setVisibility(View.VISIBLE);
				// The picker slot's highlight follows the picker's visibility.
				mColorSetTable[mColorSetTable.length - 1].mColorLayout.setActivated(true);
				
			} else {
				mColorPicker.setVisibility(View.GONE);
				
				mColorSetTable[mColorSetTable.length - 1].mColorLayout.setActivated(false);
				
			}

			break;
		case R.id.ImgBtn_ColorSpoid:
			// A playing video is stopped before the spoid screen is shown.
			if(mAddVideo != null){
				haltAddVideo(false);
			}
			
			aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
			if (mToolbarBtnLayout.getVisibility() == View.VISIBLE) {
				AnimationSet toolbarAniset = new AnimationSet(true);
				toolbarAniset = Util.toolBarCloseAni(toolbarAniset,
						mToolbarBtnLayout.getWidth());
				mToolbarBtnLayout.setVisibility(View.GONE);
				mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId,
						R.id.ImgBtn_BtnHide)]
						.setImageResource(R.drawable.btn_toolbar_open);
				
				mViewOption.startAnimation(toolbarAniset);
			}
			mSpoid = new SkyPenColorSpoid(this, mEditMainLayout);
			mSpoid.setListener(this);
			// Index 0 makes the spoid the first child, so it is drawn beneath the other children
			// of the main layout.
			mEditMainLayout.addView(mSpoid, 0);
			mSpoid.invalidate();

			break;
		case R.id.ImgBtn_AniPopupFloting:
			mSettingPopup.setPopupKind(5);
			changeSettingValue();
			int width = mToolBarBtn[0].getWidth();
			// The floating popup spans seven toolbar button widths. For example, 60 px buttons
			// give 420 px.
			mSettingPopup.setLayoutWidth(width * 7);
			break;
		case R.id.ImgBtn_AniPopupClose:
			aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
			int itemindex = getNowItemIndex();
			if(itemindex != -1 ){
				if(mAddItems.get(itemindex) != null ){
					// When a text item (type 3) is being edited, closing the popup returns focus
					// to its input and skips re-entering text insert mode.
					if(mAddItems.get(itemindex).getItemType() == 3){
						setTextInputFocus(true, itemindex);
						return true;
					}
				}
			}
			if(mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Text)].isActivated()){
				mTextInsertMode = true;
			}
			break;
		
			
		case R.id.ClearBtn:
			clearUserEdit();

			aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);

			break;

		default:
			return false;

		}

		return true;
	}

	private boolean handModeonTouch(int id) {
		switch (id) {
		case R.id.Btn_Hand:
			callHandWriteMode();
			break;
		case R.id.Btn_DrawingObject:
			// An existing drawn object is removed before switching to object drawing.
			if (mAddObject != null) {
				removeObject();
			}
			if (mHandWriteLayout.getVisibility() == View.VISIBLE) {
				closeHandWriteMode();
				changeSettingValue();
			}
			aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
			setZoomInit();
			setDrawObjectView();
			Util.callToast(mToast, R.string.mode_hwr);
			break;
		case R.id.Btn_DrawingText:
			callDrawTextMode();
			break;
		default:
			return false;
		}
		return true;
	}

	private void callHandWriteMode() {
		if (mAddObject != null) {
			removeObject();
		}
		// The backup is recorded and the popup closed even when handwriting mode is already on,
		// before the early return.
		mBackupPenMode = SettingInfo.mPenKind;
		aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
		if (isHandWriteMode) {
			return;
		}
		isHandWriteMode = true;
		mHandWriteLayout.setVisibility(View.VISIBLE);
		mEditSubLayout[5].setVisibility(View.VISIBLE);
		if (mDragMode) {
			setDragMode(false);
		}
		// The write frame is created once and reused. The write edit is rebuilt on every entry.
		if (mHandWriteFrame == null) {
			addNewWriteFrame();
		}
		addNewWriteEdit();
		setHandWriteLayoutMargins();
		ViewGroup faceLayout = (ViewGroup) findViewById(R.id.EditFaceLayout);
		faceLayout.addView(mHandWriteFrame);
		mHandWriteFrame.setMove(true);
		setHandEditLayoutBg(mHandWriteFrame.getFrameLeft(), mHandWriteFrame.getFrameTop(),
				mHandWriteFrame.getFrameWidth(), mHandWriteFrame.getFrameHeight());
		setHandEditBg();
		// Restores the pen used before handwriting mode. changePenMode also pushes it to the new
		// handwriting edit, because isHandWriteMode is already true.
		changePenMode(mBackupPen);
		changeSettingValue();
		// Stops the page layer from drawing while the handwriting frame takes input.
		mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen.setDrawing(false);
		if (checkHideNavi()) {
			showHideNavi(false);
		}
		// Drag mode is unavailable during handwriting, so its button is disabled and hidden.
		setBtnEnable(mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_Drag)], false);
		mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_Drag)].setVisibility(View.GONE);
		mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Eraser)].setActivated(false);
		setDrawBtnActive(false);
		mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Hand)]
				.setImageResource(R.drawable.btn_hand);
		mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Hand)].setActivated(true);
		// The tag records which hand mode the button now stands for.
		mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Hand)]
				.setTag(Integer.valueOf(R.id.Btn_Hand));
		// Posted so the frame and layout sizes are read after this setup returns, not during it.
		mHandWriteFrame.post(new Runnable() {
			@Override
			public void run() {
				// tutorial highlight areas, one "left top width height" per line:
				// the write frame, the edit area and the layout above it
				int actionBarHeight = mActionBar.getHeight();
				int editHeight = mHandWriteEditLayout.getEditHeight();
				// The frame is padded by 5 px on each side and shifted down by the action bar. For
				// example, a frame at 100,50 sized 300x200 with an 80 px action bar gives "95 125
				// 310 210".
				String range = (mHandWriteFrame.getFrameLeft() - 5) + " "
						+ (mHandWriteFrame.getFrameTop() + actionBarHeight - 5) + " "
						+ (mHandWriteFrame.getFrameWidth() + 10) + " "
						+ (mHandWriteFrame.getFrameHeight() + 10) + "\n"
						+ mHandWriteLayout.getLeft() + " "
						+ (mHandWriteLayout.getTop() + actionBarHeight
								+ (mHandWriteLayout.getHeight() - editHeight) - 5) + " "
						+ mHandWriteLayout.getWidth() + " "
						+ editHeight + "\n"
						+ mHandWriteLayout.getLeft() + " "
						+ (mHandWriteLayout.getTop() + actionBarHeight) + " "
						+ mHandWriteLayout.getWidth() + " "
						+ (mHandWriteLayout.getHeight() - editHeight);
				startTutorial("tutorial_handwrite", range);
				// The mode toast is shown only when no tutorial is running.
				if (!mTutorialMode) {
					Util.callToast(mToast, R.string.mode_handWrite);
				}
			}
		});
	}
	
}
