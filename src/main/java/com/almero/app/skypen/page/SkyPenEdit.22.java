package com.almero.app.skypen.page;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.SensorEventListener;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import com.almero.app.skypen.R;
import com.almero.app.skypen.SkyPenConst;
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
import com.almero.app.skypen.data.SettingInfo;
import com.almero.app.skypen.fragment.SetBrushStyleFragment;
import com.almero.app.skypen.page.customview.AddItemParent;
import com.almero.app.skypen.page.customview.AddRecord;
import com.almero.app.skypen.page.customview.DrawPen;
import com.almero.app.skypen.page.customview.HandWriteEdit;
import com.almero.app.skypen.page.customview.OneHandPopup;
import com.almero.app.skypen.page.customview.SkyPenPreviewImage;
import java.util.List;

@TargetApi(19)
public class SkyPenEdit extends Activity implements AddImageListener, View.OnClickListener,
		HandWriteFrameListener, HandWriteEditListener, SensorEventListener,
		AddVideoListener, AddRecordListener, ColorPickerListener,
		ColorSpoidListener, AddObjectListener, AddTextListener,
		View.OnHoverListener, AddDrawLayerItemListener, DrawPenListener,
		TemplateDialogListener, HandWriteLayoutListener,
		SetBrushStyleFragment.Callback, OneHandPopup.OneHandPopupListener {

	private ViewGroup[] mEditSubLayout;

	private AlertDialog mSelectPopup;
	private int mBgIndex;

	private List<AddRecord> mAddRecord; // 음성녹음 객체 리스트
	private List<AddItemParent> mAddItems;
	private List<AddDrawLayerInfo> mAddDrawLayerInfo;

	private HandWriteEdit mHandWriteEdit;
	private boolean isHandWriteMode;
	private AniPopup mSettingPopup;
	private ViewGroup mEditLayout;
	private boolean mDragMode;

	private SkyPenPreviewImage mPreviewImage;
	private String mIntentAction;

	private int mDrawLayerFocusIndex = 0;
	private SettingSeekBar mTransSeekbar;
	private SettingSeekBar mSizeSeekbar;

	private int mEditWidth;
	private int mEditHeight;
	
	private int mSaveColor;

	private DrawPen mObjectPen;
	private FontInfoByte mFontInfo;

	private boolean mFlotingHide;
	private float mFlotingPopupX;
	private float mFlotingPopupY;
	
	private ViewGroup mAniPopupLayout;
	private ViewGroup mDrawObjectLayout;
	private ViewGroup mMainLayout;
	private LinearLayout mViewOption;
	
	private ImageButton[] mToolBarBtn;
	
	// Opens or closes the setting popup; on close the chosen pen or font settings are applied.
	private void aniSelectmodeCall(AnimationSet aniset, AniPopup obj, int mode,	boolean show) {
		if (aniset != null || mAddDrawLayerInfo == null || mFontInfo == null
				|| mMainLayout == null || obj.mViewLayout == null)
			return;

		// The pointer layout is hidden on every call, both open and close.
		mSettingPopup.mPointLayout.setVisibility(View.GONE);
		if (show) {
			if (obj.getPopupState() == 0) {
				obj.setPopupState(mode);
				Animation openAni = new AnimationSet(true);
				openAni.setAnimationListener(new AnimationListener(mode,
						mAniPopupLayout));
				mAniPopupLayout
						.startAnimation(Util.openPopupAni((AnimationSet) openAni));
				obj.mViewLayout.setVisibility(View.VISIBLE);
				penModeSelect(SettingInfo.mPenKind);
				// Drawing on the focused layer is suspended while the popup is open.
				// mDrawLayerFocusIndex must index mAddDrawLayerInfo.
				if (!(mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen == null))
					mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen
							.setDrawing(false);
			}
		} else {
			if (obj.getPopupState() == 1) {
				// A popup of kind 5 is reset to kind 0 with its offset and the remembered floating
				// position cleared. The next open then starts from the default place.
				if (mSettingPopup.getPopupKind() == 5) {
					mSettingPopup.setPopupKind(0);
					obj.mViewLayout.setTranslationY(0.0F);
					obj.mViewLayout.setTranslationX(0.0F);
					mFlotingPopupX = 0.0F;
					mFlotingPopupY = 0.0F;
				}
				if ((mSettingPopup.getPopupKind() == 0)
						|| (mSettingPopup.getPopupKind() == 2)) {
					// Slider progress gets two density units added, so with progress 10 at density
					// 2.0 the pen size is 14.
					int size = (int) (mSizeSeekbar.mControlBar.getProgress() + (2 * getResources()
									.getDisplayMetrics().density));
					if (SettingInfo.mPenKind == 0) {
						// Pen kind 0 ignores the slider. Density is truncated before multiplying,
						// so density 1.5 gives 3, not 4.5.
						size = 3 * (int) getResources().getDisplayMetrics().density;
					}
					SettingInfo.setPenSetting(SettingInfo.mPenKind, 0, size);
					if (!(mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen == null))
						mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen
								.setUpPen(SettingInfo.mPenKind);
					
					if (mDrawObjectLayout.getVisibility() == View.VISIBLE) {
						if (!(mObjectPen == null))
							mObjectPen.setUpPen(SettingInfo.mPenKind);
					}
					if (isHandWriteMode) {
						if (!(mHandWriteEdit == null))
							mHandWriteEdit.setUpPen(SettingInfo.mPenKind);
					}
				} else if (mSettingPopup.getPopupKind() == 1) {
					int id = getNowItemIndex();
					// The font size floor is 8 and the transparency floor is 1, so progress 0
					// gives size 8 and transparency 1.
					int size = mSizeSeekbar.mControlBar.getProgress() + 8;
					int trans = mTransSeekbar.mControlBar.getProgress() + 1;
					// No valid item is selected. The values become defaults only while the text
					// tool button is active.
					if ((id == -1) || (id >= mAddItems.size())) {
						if (mToolBarBtn[Util.findBtn(
								SkyPenConst.mEditToolBarId,	R.id.ImgBtn_Text)].isActivated()) {
							mFontInfo.mSize = size;
							mFontInfo.mTrans = trans;
						}
					} else {
						castAddTextItem(mAddItems.get(id)).setFontTrans(trans);
						castAddTextItem(mAddItems.get(id)).setFontSize(size, false);
						mFontInfo.mTrans = trans;
						final int index = id;
						// The size is read back after the item has applied it, because the stored
						// size may differ from the requested one.
						mAddItems.get(id).post(new Runnable() {
							@Override
							public void run() {
								// The list can shrink before the posted runnable runs, so the
								// index is checked again.
								if (mAddItems.size() > index) {
									mFontInfo.mSize = castAddTextItem(
											mAddItems.get(index)).getFontInfo().mSize;
								}
							}
						});
					}
				}
				obj.setPopupState(mode);
				animationEnd();
			} else if (obj.getPopupState() != 0) {					
				boolean isImage = false;
				if (mSettingPopup.getPopupKind() == 5) {
					mSettingPopup.setPopupKind(0);
					obj.mViewLayout.setTranslationY(0.0F);
					obj.mViewLayout.setTranslationX(0.0F);									
				} else if (obj.getPopupState() == 3){
					isImage = true;					
				}
				obj.setPopupState(mode);
				Animation closeAni = new AnimationSet(true);
				closeAni = (Animation) Util.closePopupAni((AnimationSet) closeAni);
				if (closeAni != null) {
					closeAni.setAnimationListener(new AnimationListener(mode,
							mAniPopupLayout));
					mAniPopupLayout.startAnimation(closeAni);
				}
				obj.mViewLayout.setVisibility(View.GONE);
				// Closing from state 3 while the floating popup is hidden brings it back as kind
				// 5.
				if (mFlotingHide) {
					if (isImage) {
						mFlotingHide = false;
						mSettingPopup.setPopupKind(5);
						callAniPopup(1);
					}				
				}
			}
			// This runs on every close request, whatever the popup state was.
			setHistoryColor(mSaveColor);
		}
	}
	
	public void callSetBgPopup() {
		// Any earlier dialog is dismissed and dropped, so only one selection dialog exists at a
		// time.
		if (mSelectPopup != null) {
			if (mSelectPopup.isShowing())
				mSelectPopup.dismiss();
			mSelectPopup = null;
		}		
		final String temp[];
		// Only the icon edit action offers the fifth option, so which == 4 is reachable only then.
		if ((mIntentAction != null)
				&& (mIntentAction.contentEquals("com.almero.app.skypen.action.EDIT_ICON"))) {

			temp = new String[5];
			temp[0] = getString(R.string.take_pic);
			temp[1] = getString(R.string.album);
			temp[2] = getString(R.string.settheme);
			temp[3] = getString(R.string.setcolor);
			temp[4] = getString(R.string.settranscolor);
		} else {
			temp = new String[4];
			temp[0] = getString(R.string.take_pic);
			temp[1] = getString(R.string.album);
			temp[2] = getString(R.string.settheme);
			temp[3] = getString(R.string.setcolor);
		}

		mSelectPopup = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.bgset))
				.setItems(temp, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The 'which' argument contains the index position of the selected item
						if (which == 0) {
							gotoTakePic(1);
						} else if (which == 1) {
							gotoCameraAlbum(2);
						} else if (which == 2) {
							Intent intent = new Intent(SkyPenEdit.this,
									SkyPenBackimgSet.class);
							intent.putExtra("IMG_DATA", mBgIndex);

							startActivityForResult(intent, 0);
						} else if (which == 3) {
							Intent intent = new Intent(SkyPenEdit.this,
									SkyPenBackColorSet.class);
							// Request code 4 identifies this result in onActivityResult.
							startActivityForResult(intent, 4);
						} else if (which == 4) {
							mBgIndex = 16777215;
							// The current background is cleared before the transparent resource is
							// applied.
							if (mEditSubLayout[0].getBackground() != null)
								mEditSubLayout[0].setBackgroundDrawable(null);

							mEditSubLayout[0].setBackgroundResource(R.drawable.trans_bg);
							mEditSubLayout[0].invalidate();

							// The handwriting frame is refreshed so it matches the new background.
							if (isHandWriteMode) {
								onHandWriteFrameChanged();
							}
							// In drag mode the preview is rebuilt from the layout so it shows the
							// new background.
							if (mDragMode){ 
								Bitmap iconBitmap = Util.getLayoutBitmap(mEditLayout, mEditWidth, mEditHeight);								
								mPreviewImage.setImageBitmap(iconBitmap);
							}							
						}
					}
				}).show();

	}
	
	private void addVoiceRecord(int mode) {
		// Nothing is added when the record list is null.
		if (mAddRecord != null) {
			AddRecord tempRecord = getNewRecord(0, "00:00");
			// The recorder is placed 30dp in from the right edge, leaving room for its own width.
			int posx = mEditWidth - getResources().getDimensionPixelSize(R.dimen.recorder_width) - Util.getPxFromDip(this,30);
			int posy;
			int orientation = getWindowManager().getDefaultDisplay().getOrientation();
			// At rotation 0 it sits 5dp below the option bar. Otherwise it sits at twice the bar
			// height.
			if (orientation == Surface.ROTATION_0) {
				posy = mViewOption.getHeight() + Util.getPxFromDip(this,5);
			} else {
				posy = mViewOption.getHeight() * 2;
			}
			// Each existing record shifts the new one 5dp on both axes so they cascade. With two
			// records at density 2.0 the shift is 20px.
			posx += mAddRecord.size() * Util.getPxFromDip(this,5);
			posy += mAddRecord.size() * Util.getPxFromDip(this,5);
			Point pos = getTransCoordi(posx, posy, false) ;
			tempRecord.setStartPos(pos.x, pos.y);
			// In drag mode a new record starts with its buttons disabled and cannot be moved.
			if (mDragMode) {
				tempRecord.setButtonEnable(false);
				tempRecord.setMove(false);
			}

			mAddRecord.add(tempRecord);
			mEditSubLayout[3].addView(mAddRecord.get(mAddRecord.size() - 1));
		}
	}
}
