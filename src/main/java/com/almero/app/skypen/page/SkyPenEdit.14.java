package com.almero.app.skypen.page;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.SensorEventListener;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationSet;
import android.widget.ImageButton;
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
import com.almero.app.skypen.page.customview.AddDrawLayerItem;
import com.almero.app.skypen.page.customview.AddItemParent;
import com.almero.app.skypen.page.customview.AddObject;
import com.almero.app.skypen.page.customview.AddRecord;
import com.almero.app.skypen.page.customview.AddText;
import com.almero.app.skypen.page.customview.AddVideo;
import com.almero.app.skypen.page.customview.OneHandPopup;
import java.util.List;

@TargetApi(19)
public class SkyPenEdit extends Activity implements AddImageListener, View.OnClickListener, HandWriteFrameListener,
HandWriteEditListener, SensorEventListener, AddVideoListener, AddRecordListener, ColorPickerListener,
ColorSpoidListener, AddObjectListener, AddTextListener, View.OnHoverListener, AddDrawLayerItemListener,
DrawPenListener, TemplateDialogListener, HandWriteLayoutListener, SetBrushStyleFragment.Callback, OneHandPopup.OneHandPopupListener {

	private ActionBar mActionBar;
	private List<AddItemParent> mAddItems;
	private ViewGroup mEditLayout;
	private ViewGroup[] mEditSubLayout;
	private ImageButton[] mToolBarBtn;
	private ImageButton[] mSubMenuBtn;
	private int mBackupPenMode;
	private AddObject mAddObject;
	private ViewGroup mPageInfoSubLayout;
	private boolean mDragMode;
	private ViewGroup mAddItemPopupLayout;
	private ViewGroup mHandWriteLayout;
	private Toast mToast;
	private boolean mChangeCheck;
	private int mDrawLayerCnt;
	private Menu mMenu;
	private AniPopup mSettingPopup;
	private AddVideo mAddVideo;
	private List<AddRecord> mAddRecord;
	private List<AddDrawLayerInfo> mAddDrawLayerInfo;
	private int mDrawLayerFocusIndex;
	private float mZoom;
	private boolean mTutorialMode;
	private boolean mDualWindow;
	private FontInfoByte mFontInfo;
	private int mEditHeight;
	private AnimationSet mSettingAniSet;

	private boolean callDrawTextMode() {
		boolean set = false;
		// When the object is already in mode 2, only the popup closes and false is returned.
		if(mAddObject != null && mAddObject.getMode() == 2) {
			aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
		} else {
			if(!SkyPenFeature.USE_DRAW_TEXT_ENGIN) {
				Util.callToast(mToast, R.string.not_support_device);
			} else {
				if(mHandWriteLayout.getVisibility() == View.VISIBLE) {
					closeHandWriteMode();
					changeSettingValue();
				}

				if(SettingInfo.mPenKind == 22) {
					// Pen kind 22 cannot be the restored pen. If the backup is also 22, pen 1 is
					// used instead.
					if(mBackupPenMode == 22) {
						mBackupPenMode = 1;
					}
					changePenMode(mBackupPenMode);
				}
				if(mDragMode) {
					setDragMode(false);
				}
				mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Eraser)].setActivated(false);
				setDrawBtnActive(false);

				mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Hand)].setImageResource(R.drawable.btn_hand);
				mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Hand)].setActivated(true);
				// The tag marks the hand button as being in drawing-text mode.
				mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Hand)].setTag(R.id.Btn_DrawingText);

				aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
				if(mAddObject == null) {
					ViewGroup groupview = (ViewGroup)findViewById(R.id.AddObjectLayout);
					mAddObject = getNewObject(groupview);
					mEditSubLayout[1].addView(mAddObject);
				}
				mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Hand)].setImageResource(R.drawable.btn_hand_write);


				if(mAddItems != null) {
					addHWTextItem();
				}
				mAddObject.changeMode(2);
				mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_Drag)].setVisibility(View.INVISIBLE);
				if (!mDualWindow) {
					// Posted so the tools view has been laid out before its position and size are
					// read for the tutorial highlight. Dual-window mode gets neither the tutorial
					// nor the toast.
					mAddObject.post(new Runnable(){
						@Override
						public void run() {
							// Tutorial highlight area of the tools view: left, top, width, height
							String range = String.valueOf(mAddObject.getToolsView().getLeft() + 0) + " "
									+ String.valueOf((mActionBar.getHeight() + mEditHeight - (mPageInfoSubLayout.getHeight() - Util.getPxFromDip(SkyPenEdit.this, 6))
											- mAddObject.getToolsView().getHeight() + 0)) + " "
											+ String.valueOf(mAddObject.getToolsView().getWidth() + 0) + " "
											+ String.valueOf(mAddObject.getToolsView().getHeight() + 0);
							startTutorial("tutorial_object", range);
							if(!mTutorialMode) {
								Util.callToast(mToast, R.string.mode_hwr);
							}
						}
					});
				}
				// True only when drawing-text mode was actually entered.
				set = true;
			}
		}
		return set;
	}

	private void removeObject() {
		if(mAddObject != null) {
			int index = getNowItemIndex();
			// Item edit mode ends before empty handwriting text is removed.
			if(index != -1) {
				setItemEditMode(index, false);
			}
			removeEmptyHWText();
			// With pen kind 22 the eraser button shows active and the draw button does not.
			// Otherwise it is the reverse.
			if(SettingInfo.mPenKind == 22) {
				mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Eraser)].setActivated(true);
				setDrawBtnActive(false);
			} else {
				mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Eraser)].setActivated(false);
				setDrawBtnActive(true);
			}
			mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Hand)].setActivated(false);
			setBtnEnable(mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_Drag)], true);
			mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_Drag)].setVisibility(View.VISIBLE);
			mMenu.findItem(R.id.action_save).setVisible(true);

			mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Hand)].setActivated(false);
			// Detached from the layout before clear() and before the field is nulled. Other code
			// tests mAddObject for null to learn whether the mode is active.
			mEditSubLayout[1].removeView(mAddObject);
			mAddObject.clear();
			mAddObject = null;

			if(Util.hasNavigationBar()) {
				if(SkyPenFeature.USE_HIDE_NAVIBAR) {
					mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_NaviHide)].setVisibility(View.VISIBLE);
				}
				if(!checkHideNavi()) {
					mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_NaviBack)].setVisibility(View.VISIBLE);
					mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_HideMenu)].setVisibility(View.VISIBLE);
				}
			}
			setBtnForIntentAction();
		}
	}

	private boolean imgModeonTouch(View v) {
		boolean set = false;
		Intent intent = null;
		switch(v.getId()) {
		case R.id.Btn_ImgAlbum:
			aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
			// Thirty added items is the cap for images, maps, clip art, flash icons and text. Only
			// one video and three voice records are allowed.
			if(mAddItems.size() >= 30) {
				Util.callToast(mToast, R.string.cannot_add);
			} else {
				gotoCameraAlbum(6);
			}
			break;
		case R.id.Btn_VideoAlbum:
			aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
			if(mAddVideo == null) {
				gotoVideoAlbum(14);
			} else {
				Util.callToast(mToast, R.string.cannot_add);
			}
			break;
		case R.id.Btn_ImgCamera:
			aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
			if(mAddItems.size() >= 30) {
				Util.callToast(mToast, R.string.cannot_add);
			} else {
				gotoTakePic(5);
			}
			break;
		case R.id.Btn_VideoTake:
			aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
			if(mAddVideo == null) {
				gotoVideoCamera(15);
			} else {
				Util.callToast(mToast, R.string.cannot_add);
			}
			break;
		case R.id.Btn_Map:{
			if(mAddItems.size() >= 30) {
				Util.callToast(mToast, R.string.cannot_add);
			} else {
				gotoMAP();
			}
			break;}
		case R.id.Btn_VoiceTake:
			aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
			// A video in edit mode is released before recording starts.
			if(mAddVideo != null && mAddVideo.getEditMode()) {
				setVideoEditMode(false);
			}
			if(mAddRecord.size() >= 3) {
				Util.callToast(mToast, R.string.cannot_add);
			} else {
				addVoiceRecord(16);
			}
			break;
	  case R.id.Btn_SetClipArt: {
	    if(mAddItems.size() >= 30) {
	      Util.callToast(mToast, R.string.cannot_add);
	    } else {
	      intent = new Intent(this, SkyPenClipartSet.class);
	      startActivityForResult(intent, 9);
	    }
	    break; }
	  case R.id.Btn_SetFlashIcon:
    {
      if(mAddItems.size() >= 30) {
        Util.callToast(mToast, R.string.cannot_add);
      } else {
        intent = new Intent(this, SkyPenFlashIconList.class);
        startActivityForResult(intent, 24);
      }
      break;
    }
		default:
			// Unhandled ids return false and leave handwriting, object and drag modes untouched.
			return set;
		}
		// Every handled id, including one refused at a limit, closes handwriting or the object
		// mode and leaves drag mode.
		if(mHandWriteLayout.getVisibility() == View.VISIBLE) {
			closeHandWriteMode();
			changeSettingValue();
		} else if(mAddObject != null) {
			removeObject();
		}
		if(mDragMode) {
			setDragMode(false);
		}
		return true;
	}

	private boolean drawLayerModeonTouch(View v) {
		boolean set = true;
		switch(v.getId()) {
		case R.id.ImgBtn_AddDrawLayer:
			// At most three draw layers. A fourth request is ignored without a message.
			if(mAddDrawLayerInfo.size() < 3) {
				AddDrawLayerInfo data = new AddDrawLayerInfo();
				data.mDrawPen = getNewMemoPen();
				data.mDrawPen.setTag(30);
				int itemSize = 5;
				int itemMargin = Util.getPxFromDip(this, 3);
				// Layer row height is five toolbar-button widths plus a 3dp margin. For example,
				// 60px buttons with a 6px margin give 306px.
				int layerHeight = (mToolBarBtn[0].getWidth() * itemSize)+ itemMargin;
				data.mAddDrawLayerItem = new AddDrawLayerItem(this, layerHeight, 0,
						mAddDrawLayerInfo.size(), ++mDrawLayerCnt, true);
				data.mAddDrawLayerItem.setListener(this);
				// New layers go in at index 0, and every item loses focus before
				// requestDrawLayerIndex recomputes the focus index used below.
				mAddDrawLayerInfo.add(0, data);
				for(int i=0;i<mAddDrawLayerInfo.size();i++) {
					mAddDrawLayerInfo.get(i).mAddDrawLayerItem.setFocus(false);
				}
				requestDrawLayerIndex();
				if(mDragMode) {
					mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen.setDrawing(false);
				}
				mChangeCheck = false;
			}
			break;
		case R.id.ImgBtn_LayerUp: {
			int index = findDrawLayerFocus();
			// Index 0 is already the front, so moving up only happens above it.
			if(index > 0) {
				AddDrawLayerInfo data = mAddDrawLayerInfo.get(index);
				mAddDrawLayerInfo.remove(index);
				mAddDrawLayerInfo.add(index-1, data);
			}
			requestDrawLayerIndex();
			// Any reorder or merge clears mChangeCheck.
			mChangeCheck = false;
			} break;
		case R.id.ImgBtn_LayerDown: {
			int index = findDrawLayerFocus();
			// The last index is already the bottom, so moving down stops there.
			if(index < mAddDrawLayerInfo.size()-1) {
				AddDrawLayerInfo data = mAddDrawLayerInfo.get(index);
				mAddDrawLayerInfo.remove(index);
				mAddDrawLayerInfo.add(index+1, data);
			}
			requestDrawLayerIndex();
			mChangeCheck = false;
			} break;
		case R.id.ImgBtn_LayerMerge:
			setMergeDrawLayer();
			mChangeCheck = false;
			break;
		case R.id.ImgBtn_LayerClose:
			aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
			break;
		default:
			set = false;
		}
		return set;
	}

	private void clickTextButton(boolean hide) {
		int index;
		// Saved before anything changes so that drawing-text mode can restore this pen later.
		mBackupPenMode = SettingInfo.mPenKind;
		if(mAddItems != null) {
			index = getNowItemIndex();
			if(index == -1) {
				if(mDragMode) {
					setDragMode(false);
				}
				if(mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Text)].isActivated()) {
					callSetTextPopup();
				} else {
					if(mAddItems.size() >= 30) {
						Util.callToast(mToast, R.string.cannot_add);
					} else {
						setTextInsertMode(true);
					}
				}
			} else {
				// Only a text item (type 3) under edit reacts. Any other focused item leaves the
				// click with no effect.
				if(mAddItems.get(index).getItemType() == 3) {
					if(castAddTextItem(mAddItems.get(index)).getInputMode()) {
						reTransY();
						callSetTextPopup();
						if(mAddItemPopupLayout != null && mAddItemPopupLayout.getVisibility() == View.VISIBLE) {
							mAddItemPopupLayout.setVisibility(View.INVISIBLE);
						}
					} else {
						setItemEditMode(index, false);
						if(mAddItems.size() >= 30) {
							Util.callToast(mToast, R.string.cannot_add);
						} else {
							setTextInsertMode(true);
						}
					}
				}
			}
		}
	}

	private void addNewText(boolean hide, float x, float y) {
		if(mAddItems != null) {
			if(mAddItems.size() >= 30) {
				Util.callToast(mToast, R.string.cannot_add);
			} else {
				AddText view = getNewText(true, "",
						mFontInfo, Util.getPxFromDip(this, 70)
						, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0,
						0, false);
				if(hide) {
					// Requests the handwriting mode of the custom IME when the text is added
					// hidden.
					view.setPrivateImeOptions("com.almero.skyime.mode=hwrf");
				}
				// Converts the touch point to layout space above the page: it removes two 23dp
				// rows scaled by zoom and the action bar height. For example, with 23dp = 46px and
				// zoom 1.5, y drops by 138px plus the bar height.
				y = y - (Util.getPxFromDip(this, 23)*2)*mZoom - mActionBar.getHeight();
				Window w = getWindow();
				int statusBarHeight = 0;
				if(w!=null) {
					Rect rect = new Rect();
					// The top of the visible display frame is taken as the status bar height. It
					// stays 0 when there is no window.
					w.getDecorView().getWindowVisibleDisplayFrame(rect);
					statusBarHeight = rect.top;
				}
				y  = y - statusBarHeight;
				// Shifts left by 25dp scaled by zoom, so a 50px dip value at zoom 2 moves x by
				// 100px.
				x = x - (Util.getPxFromDip(this, 25)*mZoom);

				Point temp = getTransCoordi((int)x, (int)y, false);

				view.setStartPos(temp.x, temp.y, true);
				if(mDragMode) {
					// In drag mode the new text is created fixed in place.
					view.setMove(false);
				}
				// The list position and the child index in mEditSubLayout[1] come from separate
				// getters. The item list and view order may differ, so one must not stand in for
				// the other.
				int index = getAddItemPosition();
				mAddItems.add(index, view);
				mEditSubLayout[1].addView(view, getAddItemIndex());
				// Must run after the item is in both the list and the layout, because it addresses
				// the item by the same index.
				setTextInputMode(true, index, hide);
				showHideNavi(true);
				mEditLayout.requestLayout();

			}
		}
	}
}
