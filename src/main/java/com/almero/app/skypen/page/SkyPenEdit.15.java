package com.almero.app.skypen.page;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.SensorEventListener;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnHoverListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.almero.app.skypen.R;
import com.almero.app.skypen.SkyPenConst;
import com.almero.app.skypen.SkyPenFeature;
import com.almero.app.skypen.common.Util;
import com.almero.app.skypen.component.AddDrawLayerInfo;
import com.almero.app.skypen.component.AniPopup;
import com.almero.app.skypen.component.FontInfoByte;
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
import com.almero.app.skypen.page.customview.AddText;
import com.almero.app.skypen.page.customview.AddVideo;
import com.almero.app.skypen.page.customview.DrawPen;
import com.almero.app.skypen.page.customview.HandWriteEdit;
import com.almero.app.skypen.page.customview.HandWriteFrame;
import com.almero.app.skypen.page.customview.OneHandPopup;
import com.almero.app.skypen.page.customview.SkyPenPreviewImage;
import java.util.List;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class SkyPenEdit extends Activity implements AddImageListener, OnClickListener,
		HandWriteFrameListener, HandWriteEditListener, SensorEventListener, AddVideoListener, AddRecordListener,
		ColorPickerListener, ColorSpoidListener, AddObjectListener, AddTextListener, OnHoverListener,
		AddDrawLayerItemListener, DrawPenListener, TemplateDialogListener, HandWriteLayoutListener, SetBrushStyleFragment.Callback,
        OneHandPopup.OneHandPopupListener {
	private static boolean LOG = false;
	private static String TAG = "SkyPenEdit";

	// 사용 객체
	private LinearLayout mViewOption;
	private ViewGroup mAddItemPopupLayout;
	private ViewGroup mEditLayout;
	private boolean mEditMode;
	private ViewGroup mMainLayout;
	private ImageButton mSpoidBtn;
	private ViewGroup mSubBtnLayout;
	private ViewGroup[] mEditSubLayout;
	private ImageButton[] mToolBarBtn;
	private boolean isNaviBackEnable;
	private boolean mDragMode;
	private boolean mTextInsertMode;
	private boolean isHandWriteMode;

	private ViewGroup mHandWriteLayout;
	private ViewGroup mAddHandLayout;
	private RelativeLayout mOneHandPopupLayout;
	private OneHandPopup mOneHandPopup;
	private ViewGroup mToolbarBtnLayout;
	private boolean mKeyLock;
	private boolean mRunSave;
	private boolean mFinishStatus;
	private Handler mHandler;
	private Toast mToast;
	private int mEditWidth;
	private int mEditHeight;

	private FontInfoByte mFontInfo;
	private ActionBar mActionBar;
    private int mTemplateType;
    private int mPosition;
    private int mBackupPen;
    private int mBackupPenMode;
    private DrawPen mObjectPen;
    private int mCount;
    private int mBackLockTouchCnt;
    private List<AddDrawLayerInfo> mAddDrawLayerInfo;
    private int mDrawLayerFocusIndex;
    private boolean mFlotingHide;
    private List<AddItemParent> mAddItems;

    // 인스턴스
    private SkyPenPreviewImage mPreviewImage;
    private HandWriteEdit mHandWriteEdit;
    private AnimationSet mSettingAniSet;
    private HandWriteFrame mHandWriteFrame;
    private AddObject mAddObject;
    private AniPopup mSettingPopup;
    private AddVideo mAddVideo;


	@Override
	public void onClick(View view) {

		// Clicks are ignored before the main layout exists and while input is locked, a save is
		// running or the activity is finishing.
		if(mMainLayout == null || mKeyLock || mRunSave || mFinishStatus){
			return ;
		}

		checkGuideGone();

		// Closing spoid mode consumes the click. The same goes for a click that lands on the
		// visible settings popup.
		if(closeSpoidMode()) {
			return;
		} else if(mSettingPopup.mViewLayout.getVisibility() == View.VISIBLE && checkAniPopupTouch(view)) {
			return;
		}

		// 기존에 텍스트 버튼모드가 작동 중일경우 다른 영역 터치 발생 시 텍스트 버튼모드 해제
		if(mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Text)].isActivated()) {
			// Only these buttons release the active text button; other views leave it activated.
			switch (view.getId()) {
				case R.id.ImgBtn_Draw:
				case R.id.ImgBtn_Eraser:
				case R.id.ImgBtn_Undo:
				case R.id.ImgBtn_Redo:
				case R.id.ImgBtn_ImgAdd:
				case R.id.ImgBtn_DrawLayer:
				case R.id.ImgBtn_Hand:
				case R.id.ImgBtn_BtnHide:
					setTextBtnActivate(false, false);
					break;
			}
		}

		// Any button other than these halts the video item. Drawing, undo/redo and the hide and
		// bottom-lock keys keep it running.
		if(mAddVideo != null) {
		   switch (view.getId()) {
			   case R.id.ImgBtn_Draw:
			   case R.id.ImgBtn_Eraser:
			   case R.id.ImgBtn_Redo:
			   case R.id.ImgBtn_Undo:
			   case R.id.ImgBtn_NaviHide:
			   case R.id.ImgBtn_HideMenu:
			   case R.id.ImgBtn_BtnHide:
			   case R.id.ImgBtn_BottomEnable:
				   break;
			   default:
				   haltAddVideo(false);
				   break;
		   }
		}

		// Leave item edit mode before the click is handled. Items of type 0 always leave it. Other
		// items keep it only when the Text button was pressed, so that button can act on the item
		// already being edited.
		int itemindex = getNowItemIndex();
		if(mAddItems != null && itemindex != -1) {
			if(mAddItems.get(itemindex).getItemType() == 0) {
				setItemEditMode(itemindex, false);
			}else if(view.getId() != R.id.ImgBtn_Text) {
				setItemEditMode(itemindex, false);
			}
		}
		if(mAddVideo != null && mAddVideo.getEditMode()) {
			setVideoEditMode(false);
		}

		switch (view.getId()) {
			// 펜기능
			case R.id.ImgBtn_Draw:

				if(LOG) Log.e(TAG, "onClick() ImgBtn_Draw!! mBackupPenMode:" + mBackupPenMode);
				if(mTextInsertMode) setTextInsertMode(false);
				if(mAddObject != null) {
					removeObject();
				}

				// Draw pressed while handwriting with pen kind 22 re-activates the hand button
				// instead of the eraser, restores the saved pen and reopens popup 1.
				if(isHandWriteMode && mHandWriteEdit != null && mHandWriteEdit.getPenMode() == 22) {
					if(mSettingPopup.getPopupState() != 0)
						aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
					mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Eraser)]
							.setActivated(false);
					mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Hand)].setActivated(true);
					changePenMode(mBackupPenMode);
					callAniPopup(1);
					break;

				} else if(LOG) Log.e(TAG, "onClick() ImgBtn_Draw!! pentype:" + SettingInfo.mPenKind);

				if(SettingInfo.mPenKind == 22) {
					aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
					if(mDragMode) {
						setDragMode(false);
						setBtnEnable(mSpoidBtn, true);
					}

					// mBackupPenMode can hold 22 when ImgBtn_ImgAdd or ImgBtn_Make_Pic saved it
					// while kind 22 was active. Draw must never restore 22, so it falls back to
					// mBackupPen here and to 1 in the other branch.
					if(mBackupPenMode == 22)	mBackupPenMode = mBackupPen;
					changePenMode(mBackupPenMode);

				} else {
					changeSettingValue();

					if(mBackupPenMode == 22)	mBackupPenMode = 1;

					changePenMode(mBackupPenMode);
					// Popup toggle: state 0 opens popup 1, state 1 closes it, and any other state
					// closes the current popup before opening popup 1.
					if(getResources().getBoolean(R.bool.pen_used)) {
						if(mTemplateType == 2 && mDrawLayerFocusIndex == 0) {
							mAddDrawLayerInfo.get(0).mDrawPen.setConverText(true);
						} else if(mDragMode) {
							setDragMode(false);
							setBtnEnable(mSpoidBtn, true);
						} else if(mSettingPopup.getPopupState()==0) {
							callAniPopup(1);

						}else if(mSettingPopup.getPopupState()==1) {
							aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
						} else {
							aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
							callAniPopup(1);
						}
					} else if(mDragMode) {
						setDragMode(false);
						setBtnEnable(mSpoidBtn, true);
					} else if(mSettingPopup.getPopupState() == 0) {
						callAniPopup(1);

					} else if(mSettingPopup.getPopupState()==1) {
						aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
					} else {
						aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
						callAniPopup(1);
					}
				}
				break;
			// 지우기
			case R.id.ImgBtn_Eraser:
				if(mTextInsertMode) setTextInsertMode(false);
				if(mAddObject != null) {
					removeObject();
				}
				if(isHandWriteMode)
					mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Hand)].setActivated(false);


				// Pressing the eraser again while kind 22 is already active only toggles its
				// popup, the same way the Draw button does.
				if(SettingInfo.mPenKind != 22) {
					aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
					if(mDragMode) {
						setDragMode(false);
						setBtnEnable(mSpoidBtn, true);
					}
					// Only reached when the current kind is not 22, so mBackupPenMode never
					// receives 22 from this button.
					mBackupPenMode = SettingInfo.mPenKind; // 기존에 선택되있던 펜 종류를 보존한다.
					changePenMode(22);

				} else {
					changePenMode(22);
					if(mDragMode) {
						setDragMode(false);
						setBtnEnable(mSpoidBtn, true);
					} else if(mSettingPopup.getPopupState() == 0) {
						callAniPopup(1);
					} else if(mSettingPopup.getPopupState()==1) {
						aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
					} else {
						aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
						callAniPopup(1);
					}
				}
				break;
			//실행버튼
			case R.id.ImgBtn_Undo:
				if(mTextInsertMode) setTextInsertMode(false);
				if(mDragMode) setDragMode(false);
				if(mAddObject != null) removeObject();
				if(mSettingPopup.getPopupKind() != 5) { // 플로팅 영역이외에서만 기존 사용하던 기능을 닫음
					aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
				}
				if(isHandWriteMode && mHandWriteFrame != null) {
					mHandWriteFrame.setDrawing(null);
				}

				// Undo goes to the object pen while one exists, otherwise to the pen of the
				// focused layer. The undo/redo buttons are then refreshed from whichever pen was
				// used.
				if(mObjectPen == null && mAddObject == null) {
					if(LOG) Log.e(TAG, "onClick() ImgBtn_Undo isHandWriteMode:" + isHandWriteMode);
					mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen.drawUndo();
					setVisibleUndoBtn(mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen.getUndoSize(),
							mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen.getUndoIndex());
					// In handwriting mode, message 19 is posted 100 ms after the undo.
					if(isHandWriteMode)	mHandler.sendEmptyMessageDelayed(19, 100);

				} else {
					if(LOG) Log.e(TAG, "onClick() ImgBtn_Undo mObjectPen:" + mObjectPen);
					if(mObjectPen != null) {
						mObjectPen.drawUndo();
						setVisibleUndoBtn(mObjectPen.getUndoSize(), mObjectPen.getUndoIndex());
					}
				}
				break;
			case R.id.ImgBtn_Redo:
				if(mTextInsertMode) setTextInsertMode(false);
				if(mDragMode) setDragMode(false);
				if(mAddObject != null) removeObject();
				if(mSettingPopup.getPopupKind() != 5) { // 플로팅 영역이외에서만 기존 사용하던 기능을 닫음
					aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
				}
				if(isHandWriteMode && mHandWriteFrame != null) {
					mHandWriteFrame.setDrawing(null);
				}
				if(mObjectPen == null && mAddObject == null) {
					mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen.drawRedo();
					setVisibleUndoBtn(mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen.getUndoSize(),
							mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen.getUndoIndex());
					if(isHandWriteMode)
						mHandler.sendEmptyMessageDelayed(19, 100);

				} else {
					if(mObjectPen != null) {
						mObjectPen.drawRedo();
						setVisibleUndoBtn(mObjectPen.getUndoSize(), mObjectPen.getUndoIndex());
					}
				}
				break;
			case R.id.ImgBtn_Text:
				if(mOneHandPopupLayout.getVisibility() == View.VISIBLE && mOneHandPopup != null)	mOneHandPopup.closePopup();
				if(mHandWriteLayout.getVisibility() == View.VISIBLE) {
					closeHandWriteMode();
					changeSettingValue();
				}
				if(mAddObject != null) {
					// An object in mode 2 with a current item opens popup kind 1 for that item and
					// ends the click. None of the text-button handling below runs.
					if(mAddObject.getMode() == 2 && getNowItemIndex() != -1) {
						changeSettingValue();
						aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
						mSettingPopup.setPopupKind(1);
						callAniPopup(1);
						if(mAddItemPopupLayout != null && mAddItemPopupLayout.getVisibility() == View.VISIBLE)
							mAddItemPopupLayout.setVisibility(View.INVISIBLE);
						break;
					} else {
						removeObject();
					}
				}
				if(mSettingPopup.getPopupKind() != 1) {
					aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
				}

				// With pen_used, template 2 and a focused layer above 0, item 0 is reopened for
				// text input instead of the normal text-button path. This assumes mAddItems holds
				// at least one item.
				if(getResources().getBoolean(R.bool.pen_used) && mTemplateType == 2 && mAddItems != null
						&& mDrawLayerFocusIndex > 0 && !mAddItems.get(0).getEditMode()) { // 텍스트 편집 창이 닫혀 있는경우 텍스트 입력 모드로 접근
					mAddItems.get(0).activateEditMode(true);
					reTransY();

					setTextInputMode(true, 0, false);

				} else {
					clickTextButton(false);
				}

				break;
			case R.id.ImgBtn_Hand:
				if(mOneHandPopupLayout.getVisibility() == View.VISIBLE && mOneHandPopup != null)	mOneHandPopup.closePopup();
				// 기존에 손글씨모드가 있는경우
				if(isHandWriteMode && mHandWriteEdit != null && mHandWriteEdit.getPenMode() == 22) {
					mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Eraser)]
							.setActivated(false);
					mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Hand)].setActivated(true);
					aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
					if(mBackupPenMode == 22)	mBackupPenMode =
							1;
					changePenMode(mBackupPenMode);
					break;

				} else if(!isHandWriteMode && mAddObject == null) { // 가로인 상태에서 손글씨 호출시 버튼비활성화
					// Any display rotation other than ROTATION_0 disables Btn_Hand in the add-hand
					// layout.
					int ori = getWindowManager().getDefaultDisplay().getOrientation();
					if(ori != Surface.ROTATION_0) {
						mAddHandLayout.findViewById(R.id.Btn_Hand).setEnabled(false);
					}
				}
				if(SkyPenFeature.USE_DRAW_TEXT_ENGIN) {
					// Popup 2 toggles the same way as popup 1. Without the draw-text engine,
					// handwriting mode is entered directly.
					if(mSettingPopup.getPopupState()==0) {
						callAniPopup(2);
					} else if(mSettingPopup.getPopupState()==2) {
						aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
					} else {
						aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
						callAniPopup(2);

					}
				} else {
					aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
					callHandWriteMode();
				}
				break;
			// 이미지 추가기능
			case R.id.ImgBtn_ImgAdd:

				if(mTextInsertMode) setTextInsertMode(false);

				// The current pen kind is saved as-is, which may be 22. The Draw button maps that
				// value away when it restores the pen.
				mBackupPenMode = SettingInfo.mPenKind;

				if(mSettingPopup.getPopupState() == 0) {
					callAniPopup(3);

				} else if(mSettingPopup.getPopupState() == 3) {
					if(mSettingPopup.getPopupKind() == 5) // 애니 시작전 플로팅 타입은 상태를 백업한다.
						mFlotingHide = true;
					aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);

				} else {
					if(mSettingPopup.getPopupKind() == 5) // 애니 시작전 플로팅 타입은 상태를 백업한다.
						mFlotingHide = true;
					aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
					callAniPopup(3);
				}
				break;
			case R.id.ImgBtn_DrawLayer:
				if(mTextInsertMode) setTextInsertMode(false);
				if(mDragMode) setDragMode(false);
				if(mHandWriteLayout.getVisibility() == View.VISIBLE) {
					closeHandWriteMode();
					changeSettingValue();
				}
				if(mAddObject != null) removeObject();

				if(mSettingPopup.getPopupState() == 0) {
					callAniPopup(6);

				} else if(mSettingPopup.getPopupState() == 6) {
					aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
				} else {
					aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
					callAniPopup(6);
				}

				break;
			// 손글씨서브메뉴(상단)
			case R.id.ImgBtn_Hand_Back:
				aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
				setAttachHandWriteView(4);
				break;
			case R.id.ImgBtn_Hand_Space:
				aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
				setAttachHandWriteView(2);
				break;
			case R.id.ImgBtn_Hand_Enter:
				aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
				setAttachHandWriteView(8);
				break;
			// 이미지 추가 서브메뉴
			case R.id.ImgBtn_Make_Date:
				aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
				if(mAddItems != null) {
					if(mDragMode) setDragMode(false);
					// At most 30 added items. The clipart button enforces the same limit before it
					// starts its activity.
					if(mAddItems.size() >= 30) {
						Util.callToast(mToast, R.string.cannot_add);
						break;
					}
					AddText dateText;
					String currentDate = Util.getDateOnlyString(this, System.currentTimeMillis(), false);
					// The height comes from entry 2 of TEMPLATE_DIARY and the width wraps the
					// content.
					dateText =  getNewText(true, currentDate, mFontInfo,
							Util.getTemplateRateHeight(getResources().getIntArray(R.array.TEMPLATE_DIARY)[2]),
							WindowManager.LayoutParams.WRAP_CONTENT, 0.0F, 0, 4, false);
					Point p;
					p = getTransCoordi(Util.getPxFromDip(this, 15), Util.getPxFromDip(this, 30),
							false);
					dateText.setStartPos(p.x, p.y, true);
					// The list position (getAddItemPosition) and the child index in
					// mEditSubLayout[1] (getAddItemIndex) are computed separately. The item is
					// therefore read back through the same list index after the insert.
					int index = getAddItemPosition();
					mAddItems.add(index, dateText);
					// The font size is set after the item is in the list, through the list entry.
					castAddTextItem(mAddItems.get(index)).setFontSize(24, true);
					mEditSubLayout[1].addView(mAddItems.get(index), getAddItemIndex());

					// 팝업 애니 실행
					callAddItemPopup(3);
					}
				break;
			case R.id.ImgBtn_Make_Pic:
				mBackupPenMode = SettingInfo.mPenKind;
				if(mSettingPopup.getPopupState() == 0) {
					callAniPopup(3);

				} else if(mSettingPopup.getPopupState() == 3) {
					if(mSettingPopup.getPopupKind() == 5) // 애니 시작전 플로팅 타입은 상태를 백업한다.
						mFlotingHide = true;
					aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);

				} else {
					if(mSettingPopup.getPopupKind() == 5) // 애니 시작전 플로팅 타입은 상태를 백업한다.
						mFlotingHide = true;
					aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
					callAniPopup(3);
				}
				break;

			case R.id.ImgBtn_Make_Clipart:
				if(mDragMode) setDragMode(false);
				if(mAddItems != null && mAddItems.size() >= 30) {
					Util.callToast(mToast, R.string.cannot_add);
					break;
				}
				if(mSettingPopup.getPopupState() != 0)
					aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
				mSettingPopup.setPopupKind(4);
				Intent clipIntent = new Intent(this, SkyPenClipartSet.class);
				// Request code 9 identifies the clipart result. Popup kind 4 is set first so it is
				// in place when the result comes back.
				startActivityForResult(clipIntent, 9);
				break;

			case R.id.ImgBtn_BtnHide:
				aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
				AnimationSet aniset = new AnimationSet(true);
				if(mToolbarBtnLayout.getVisibility() == View.GONE) {
					aniset = Util.toolBarShowAni(aniset, mToolbarBtnLayout.getWidth());
					mToolbarBtnLayout.setVisibility(View.VISIBLE);
					mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_BtnHide)].setImageResource(R.drawable.btn_toolbar_close);
				} else {
					aniset = Util.toolBarCloseAni(aniset, mToolbarBtnLayout.getWidth());
					mToolbarBtnLayout.setVisibility(View.GONE);
					mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_BtnHide)].setImageResource(R.drawable.btn_toolbar_open);
				}
				mViewOption.startAnimation(aniset);
				break;

			case R.id.handToolbar_close:
				if(mTextInsertMode) setTextInsertMode(false);
				if(mHandWriteLayout.getVisibility() == View.VISIBLE && mSettingPopup.getPopupState() == 0) {
					closeHandWriteMode();
					changeSettingValue();
				}
				break;

			case R.id.ImgBtn_Drag:
				if(mTextInsertMode) setTextInsertMode(false);
				aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
				if(mDragMode) setDragMode(false);
				else setDragMode(true);
				// While dragging, the spoid button is disabled and the focused layer's pen stops
				// drawing.
				setBtnEnable(mSpoidBtn, !mDragMode);
				mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen.setDrawing(!mDragMode);
				// The variable aniset is declared in the ImgBtn_BtnHide case but stays in scope
				// for every later case without being initialised, so this case must assign a new
				// AnimationSet before using it.
				aniset = new AnimationSet(true);
				if(mDragMode) {
					if(mToolbarBtnLayout.getVisibility() == View.VISIBLE) {
						aniset = Util.toolBarCloseAni(aniset, mToolbarBtnLayout.getWidth());
						mToolbarBtnLayout.setVisibility(View.GONE);
						mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_BtnHide)].setImageResource(R.drawable.btn_toolbar_open);
					}
					// While dragging, a bitmap of the edit layout at mEditWidth by mEditHeight is
					// shown in the preview image with the layout's transform data.
					Bitmap capture = Util.getLayoutBitmap(mEditLayout, mEditWidth, mEditHeight);
					mPreviewImage.setImageBitmap(capture);
					mPreviewImage.setTransData(mEditLayout);
					mPreviewImage.setVisibility(View.VISIBLE);
				} else {
					if(mToolbarBtnLayout.getVisibility() == View.GONE) {
						aniset = Util.toolBarShowAni(aniset, mToolbarBtnLayout.getWidth());
						mToolbarBtnLayout.setVisibility(View.VISIBLE);
						mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_BtnHide)].setImageResource(R.drawable.btn_toolbar_close);
					}
					mPreviewImage.setVisibility(View.GONE);
				}
				mViewOption.startAnimation(aniset);
				break;

			case R.id.ImgBtn_BottomEnable:
				SettingInfo.mBottomTouch = !SettingInfo.mBottomTouch;
				// The button is activated when bottom touch is off, the opposite of
				// SettingInfo.mBottomTouch.
				view.setActivated(!SettingInfo.mBottomTouch);
				WindowManager.LayoutParams flag = getWindow().getAttributes();
				if(!SettingInfo.mBottomTouch) {
					Util.callToast(mToast, R.string.bottom_key_lock);
				} else {
					Util.callToast(mToast, R.string.bottom_key_unlock);
				}
				getWindow().setAttributes(flag);
				// Any toggle restarts the back-lock touch count from zero.
				mBackLockTouchCnt = 0;
				break;
			case R.id.ImgBtn_CoverEdit:
				if(mAddDrawLayerInfo != null) {
					// Undo history is dropped on every layer before save 11. The undo/redo buttons
					// are refreshed from the focused layer, whose history is now cleared.
					for (int i = 0; i < mAddDrawLayerInfo.size(); i++) {
						mAddDrawLayerInfo.get(i).mDrawPen.clearUndoAllData();
					}
					setVisibleUndoBtn(mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen.getUndoSize(),
							mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen.getUndoIndex());
				}
				procSave(11, mTemplateType);
				break;
			case R.id.ImgBtn_PrevEdit:
				if(mPosition > 0) {
					procSave(4, mTemplateType);
				} else {
					Util.callToast(mToast, R.string.first_page);
				}
				break;
			case R.id.ImgBtn_NextEdit:
				// One extra position is allowed when not in edit mode. For example, mCount 3 with
				// mEditMode false gives maxSize 4, so Next works for mPosition 0 to 2.
				int maxSize = mCount;
				if(!mEditMode) maxSize += 1;
				if(mPosition + 1 < maxSize) {
					procSave(5, mTemplateType);
				}
				break;
			case R.id.ImgBtn_AddNextEdit:
				maxSize = mCount;
				if(!mEditMode) maxSize += 1;
				// A new page is offered only when storage is not full.
				if(Util.checkEmptySdcardSpace()) {
					Util.callToast(mToast,R.string.internal_full);
				} else {
					// 새 페이지 생성
					showNewNotePopup();
				}
				break;
			case R.id.ImgBtn_HideMenu:
				openOptionsMenu();
				break;
			case R.id.ImgBtn_NaviBack:
				if(isNaviBackEnable) backKey(false);
				break;
			case R.id.ImgBtn_NaviHide:
				if(!checkHideNavi()) showHideNavi(true);
				else showHideNavi(false);
				break;
			case R.id.ImgBtn_ActionHide:
				if(mActionBar.isShowing()) {
					mActionBar.hide();
					mSubBtnLayout.setPadding(0,0,0,0);
				} else {
					mActionBar.show();
					// The top padding equals the action bar height so the sub buttons sit below
					// the bar. It goes back to zero when the bar is hidden.
					mSubBtnLayout.setPadding(0,mActionBar.getHeight(),0,0);
				}
				break;
		}
	}

}
