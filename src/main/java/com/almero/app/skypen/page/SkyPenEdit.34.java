package com.almero.app.skypen.page;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.cylazo.dhwr.DHWRService;
import com.cylazo.dhwr.Language;
import com.almero.app.skypen.R;
import com.almero.app.skypen.SkyPenConst;
import com.almero.app.skypen.SkyPenFeature;
import com.almero.app.skypen.common.Util;
import com.almero.app.skypen.component.AddDrawLayerInfo;
import com.almero.app.skypen.component.AddSavePointinfo;
import com.almero.app.skypen.component.AniPopup;
import com.almero.app.skypen.component.AppColorTable;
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
import com.almero.app.skypen.page.customview.AddText;
import com.almero.app.skypen.page.customview.HandWriteFrame;
import com.almero.app.skypen.page.customview.OneHandPopup;
import com.almero.app.skypen.page.customview.SkyPenOverScroll;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.KITKAT)

public class SkyPenEdit extends Activity   implements AddImageListener, View.OnClickListener, HandWriteFrameListener, HandWriteEditListener, SensorEventListener, AddVideoListener, AddRecordListener,
ColorPickerListener, ColorSpoidListener, AddObjectListener, AddTextListener, View.OnHoverListener, AddDrawLayerItemListener, DrawPenListener, TemplateDialogListener, HandWriteLayoutListener,
SetBrushStyleFragment.Callback, OneHandPopup.OneHandPopupListener{
	private Menu mMenu;
	private Handler mHandler;
	private AddObject mAddObject;
	private int mEditModeType;
	private HandWriteFrame mHandWriteFrame;
	private FontInfoByte mFontInfo;
	private ViewGroup mEditMainLayout, mEditLayout, mSettingLayout;
	private ImageButton[] mToolBarBtn;
	private List<AddItemParent> mAddItems;
	private int mEditWidth, mEditHeight, mDrawLayerCnt, mDrawLayerFocusIndex;	
	private boolean mDragMode;
	private DHWRService mDHWRService;
	private List<Integer> mHistoryColor;
	private AppColorTable[] mColorSetTable;
	private boolean isNaviBackEnable;
	private String mCallInfo;
	private ViewGroup mPageInfoSubLayout;
	private int mBackupPenMode;
	private ViewGroup[] mEditSubLayout;
	private List<AddDrawLayerInfo> mAddDrawLayerInfo;
	private float mTransX, mTransY;
	private float mZoom, mTempZoom;
	private ViewGroup mPenSetViewLayout;
	private ImageButton[] mSubMenuBtn;
	private LinearLayout mViewOption;
	private SkyPenOverScroll mOverScrollUp, mOverScrollDown, mOverScrollLeft, mOverScrollRight;
	private int mHoverCnt;
	private float mHoverPrevX;
	private AnimationSet mSettingAniSet;
	private AniPopup mSettingPopup;

	@Override
	public void onHandWriteFrameChanged() {
		mOverScrollUp.setShow(false);
		mOverScrollDown.setShow(false);
		mOverScrollLeft.setShow(false);
		mOverScrollRight.setShow(false);
		if(mHandWriteFrame != null)
			setHandEditLayoutBg(mHandWriteFrame.getFrameLeft(), mHandWriteFrame.getFrameTop(), mHandWriteFrame.getFrameWidth(), mHandWriteFrame.getFrameHeight());
		closeWriteEdit();
		addNewWriteEdit();
	}
	
	/**
	 * Builds the caller line for call-draw notes and also stores it in mCallInfo, which
	 * makeCacheDir checks when there is no intent action. A missing or empty CALL_NUM gives the
	 * no-info text, and the date and time are always appended.
	 */
	private String getCallTextInfo() {
		String str = getIntent().getStringExtra("CALL_NUM");
		if(str == null || str.length() == 0) {
			str = getResources().getString(R.string.call_no_info);
		} else if (str.equals("019-700-5865") || str.equals("0197005865")){
			str = getResources().getString(R.string.call_group);
		} else {
			String name = getIntent().getStringExtra("CALL_NAME");
			if(name != null) {
				// Names longer than 150 characters are cut to 150 and get "..." appended.
				if(name.length() > 150)
					name = name.substring(0, 150) + "...";
				str = name + getResources().getString(R.string.call_user_info);
			}else {
				if(str.indexOf("#") >= 0) {
					// If the number contains '#', its last character is dropped before the contact
					// lookup, whatever that character is.
					str = str.substring(0, str.length()-1);
					name = Util.getUserNameToNumber(this, str);	
					if(name != null) {
						if(name.length() > 150)
							name = name.substring(0, 150) + "...";
						str = name + getResources().getString(R.string.call_user_info);
					}else {
						str += getResources().getString(R.string.call_user_info);
					}
				}else {
					str += getResources().getString(R.string.call_user_info);
				}
			}
		}
		str += "\n - " +Util.getDateOnlyString(this, System.currentTimeMillis(), false)+ " "+Util.getTimeString(this, System.currentTimeMillis(), false);
		mCallInfo = str;
		return str;
	}
	
	private void initHwr() {
		ArrayList<Language> ModeList = new ArrayList<Language>();

		ModeList.add(Language.TYPE_KOREAN);
		ModeList.add(Language.TYPE_NUMERIC);
		ModeList.add(Language.TYPE_ENGLISH);
		ModeList.add(Language.TYPE_PUNC);
		// The writing area matches the edit size, so this must run after mEditWidth and
		// mEditHeight are set.
		mDHWRService = new DHWRService(true);
		mDHWRService.setMode(ModeList);
		mDHWRService.setWritingArea(new Rect(0, 0, mEditWidth, mEditHeight), 40);
	}
	
	private Uri shareFileSave(Bitmap bm) {
		File savePath = new File(SkyPenConst.SKYPEN_PATH);
		if(!savePath.isDirectory()) savePath.mkdirs();
		String path = Util.exportSaveBitmap(bm, Bitmap.CompressFormat.JPEG);
		Uri uri = Util.insertMediaDB(SkyPenEdit.this, path, "image/jpeg");
		// The bitmap is recycled here, so the caller must not use it after this returns.
		if(bm != null)
			bm.recycle();
		return uri;
	}
	
	private String makeCacheDir(String action) {
		String path = SkyPenConst.CACHE_PATH;
		if(action != null) {
			if(action.contentEquals(Intent.ACTION_VIEW)){
				path = path + "/view" ;
			}else if(action.contentEquals(Intent.ACTION_SEND)) {
				path = path +  "/edit_send";
			}else if(action.contentEquals("com.almero.app.skypen.action.EDIT_DRAW")) {
				path = path +  "/edit_draw";
			}else if(action.contentEquals("com.almero.app.skypen.action.EDIT_SKYPEN")) {
				path = path +  "/edit_skypen";
			}else if(action.contentEquals("com.almero.app.skypen.action.EDIT_ICON")) {
				path = path +  "/edit_icon";
			}else if(action.contentEquals("com.almero.app.skypen.action.EDIT_CALL_DRAW")) {
				path = path +  "/call_draw";
			}else if(action.contentEquals("com.almero.app.skypen.action.SECRET_EDIT_DRAW")) {
				path = path + "/secret_edit_draw";
			}else {
				path = path + "/normal";
			}
		}else {
			// With no action, mode type 2 and then a known caller choose the folder. Any other
			// case falls back to "normal".
			if(mEditModeType == 2) {
				path = path + "/edit_template";
			}else if(mCallInfo != null){
				path = path + "/call_draw";
			}else {
				path = path + "/normal";
			}
		}
		return path;
	}

	@Override
	public void setNaviKeyEnable(boolean enable) {
		if(enable) {
			mHandler.removeMessages(6);
			mHandler.sendEmptyMessageDelayed(6, 800);
		}else {
			isNaviBackEnable = false;
			mHandler.removeMessages(6);
			mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_NaviBack)].setEnabled(false);
		}
	}

	@Override
	public void addObjectClose() {
		if(mAddObject != null)
			removeObject();
	}

	@Override
	public void addHWTextItem() {
		if(mAddDrawLayerInfo != null) {
			int i = getNowItemIndex();
			// The current item leaves edit mode before the new text item is added.
			if(i != -1)
				setItemEditMode(i, false);
			removeEmptyHWText();
			AddText mAddText = getNewText(false, "", mFontInfo, Util.getPxFromDip(this, 70), ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0, 0, false);
			getPrevTextIndex();
			Point point = null;
			int oriention = this.getWindowManager().getDefaultDisplay().getOrientation();
			if(oriention == 0) 
				point = getTransCoordi(Util.getPxFromDip(this, 5), (int)(mViewOption.getHeight() - Util.getPxFromDip(this, 23)*mZoom), false);
			else 
				point = getTransCoordi(Util.getPxFromDip(this, 5), (int)(mViewOption.getHeight() - Util.getPxFromDip(this, 23)*mZoom), false);
		
			mAddText.setStartPos(point.x, point.y, true);
			if(mDragMode) 
				mAddText.setMove(false);
			int index = getAddItemPosition();
			// A position of -1 becomes 0, so the item goes at the front of mAddItems.
			if(index == -1)
				index++;
			mAddItems.add(index, mAddText);
			index = getAddItemIndex();
			mEditSubLayout[1].addView(mAddText, index);
			mAddObject.setEditTextView(mAddText);
		}
	}

	private void convertTextAndNextMode() {
		if(mAddDrawLayerInfo != null) {
			List<AddSavePointinfo> pointlist = mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen.getSavePoints();
			if(pointlist != null) {
				for (int i = 0; i < pointlist.size(); i++) {
					AddSavePointinfo point = pointlist.get(i);
					
					// negative x values are stroke markers: -3 erase, -2 write, others end of stroke
					if(point.x > 0) {
						mDHWRService.addPoint(point.x, point.y);
					}else if(point.x == -3){
						mDHWRService.SetType(1);
						mDHWRService.SetEraseThick(point.y);
					}else if(point.x == -2){
						mDHWRService.SetType(0);
					}else {
						mDHWRService.endStroke();
					}
				}
					
				if (mDHWRService.setAttribute(1)) {
					String result = mDHWRService.recognize();
					if (result != null && result.length() > 0) {
						setZoomInit();
						if(mAddItems.size() == 0) {
							// Keeps only the part before the first comma, and only when the page
							// has no items yet.
							result = result.substring(0, result.indexOf(","));
							AddText mAddText = getNewText(true, result, mFontInfo, mEditWidth, ViewGroup.LayoutParams.WRAP_CONTENT, 0, -1, 0, true);
							mAddItems.add(getAddItemPosition(), mAddText);
							int index = getAddItemIndex();
							mEditSubLayout[1].addView(mAddText, index);
							reTransY();
							showHideNavi(true);
							setTextInputMode(true, 0, false);
						}
						mDHWRService.clearInk();
						// A second draw layer is created only when exactly one exists. Layer 1 is
						// then selected and shown and layer 0 is hidden.
						if(mAddDrawLayerInfo != null && mAddDrawLayerInfo.size() == 1) {
							AddDrawLayerInfo addDrawInfo = new AddDrawLayerInfo();
							addDrawInfo.mDrawPen = getNewMemoPen();
							addDrawInfo.mDrawPen.setTag(Integer.valueOf(30));
							// Integer division happens first: for a width of 1080, 1080 / 7 = 154,
							// and 154 * 4 = 616, minus 27 dp.
							int w = (mEditWidth / 7) * 4 - Util.getPxFromDip(this, 27);
							addDrawInfo.mAddDrawLayerItem = new AddDrawLayerItem(this, w, 0, mAddDrawLayerInfo.size(), ++mDrawLayerCnt, true);
							addDrawInfo.mAddDrawLayerItem.setListener(this);
							mAddDrawLayerInfo.add(addDrawInfo);
							mEditSubLayout[1].addView(addDrawInfo.mDrawPen);
						}
						requestDrawLayerIndex();
						drawLayerSelect(1);
						drawLayerVisible(0, false, false);
						drawLayerVisible(1, true, false);
						if(mPenSetViewLayout != null)
							mPenSetViewLayout.setVisibility(View.VISIBLE);
						mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Text)].setVisibility(View.VISIBLE);
						
						if(SettingInfo.mPenKind != 22) 
							mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Draw)].setImageResource(SkyPenConst.mPenKindToolBarImageRes[SettingInfo.mPenKind]);
						else 
							mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Draw)].setImageResource(SkyPenConst.mPenKindToolBarImageRes[mBackupPenMode]);
						mMenu.findItem(R.id.action_add).setVisible(true); 
						mMenu.findItem(R.id.action_convertText).setVisible(false); 
					}
				}
			}
		}
	}

	@Override
	public void setUpdataUndoRedo(boolean undo, boolean redo) {
		setBtnEnable(mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Redo)], redo);
		setBtnEnable(mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Undo)], undo);
	}

	@Override
	public boolean onHover(View v, MotionEvent event) {
		switch(event.getAction()) {
		case MotionEvent.ACTION_HOVER_MOVE:
			// Counts horizontal hover swings wider than 300 px. The first swing schedules message
			// 7 after 400 ms.
			if(Math.abs(mHoverPrevX - event.getX()) > 300) {
				if(mHoverCnt > 4) {
					mHandler.sendEmptyMessage(7);
					mHoverPrevX = event.getX();
					break;
				}
				if(mHoverCnt == 0) {
					mHandler.sendEmptyMessageDelayed(7, 400);
				}	
				mHoverCnt++;
				// On the fourth swing the pen toggles between kind 22 and the backed-up kind. A
				// backup of 22 falls back to 1, so the toggle always changes mode. The counter
				// then restarts at 0.
				if(mHoverCnt >= 4) {
					if(SettingInfo.mPenKind != 22)
						changePenMode(22);
					else {
						if(mBackupPenMode == 22)
							mBackupPenMode = 1;
						changePenMode(mBackupPenMode); 
					}
					if(mSettingPopup.getPopupState() != 0)
						aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
					changeSettingValue();
					mHoverCnt = 0;
				}
			}
			mHoverPrevX = event.getX();
			// Only hover-move events are consumed.
			return true;
		}
		return false;
	}

	@Override
	public boolean getHandWriteMode() {
		return false;
	}

	@Override
	public void callHandEditListener() {}

	@Override
	public int setTransByHandFrame(int x, int y) {
		// Keeps the layout translation inside the scaled page. Horizontally tmpX stays between
		// -(w_size - main width) and 0; a step past either edge is clamped to it and shows that
		// side's overscroll mark. Returns 0 for no move, 1 or 3 for a full horizontal or vertical
		// move, and 2 or 4 when clamped. A vertical result overrides a horizontal one.
		float w_size = mEditWidth * mTempZoom;
		float h_size = mEditHeight * mTempZoom;
		float[] mTmpFloats = new float[9];
		boolean call = false;
		Matrix m = mEditLayout.getMatrix();
		m.getValues(mTmpFloats);
		// Matrix values 2 and 5 are the X and Y translation.
		float tmpX = mTmpFloats[2];
		float tmpY = mTmpFloats[5];
		// The frame offset is negated, so a positive x or y moves the page right or down.
		x = x * -1;
		y = y * -1;
		int type = 0;
		
		// Horizontal scrolling only happens when the zoomed page is wider than the main layout.
		if(w_size > mEditMainLayout.getWidth()) {
			if(x > 0) {
				if(Float.compare(tmpX, 0) != 0) {
					if(x + tmpX < 0) {
						call = true;
						mTransX += x;
						type = 1;
					}else {
						mOverScrollLeft.setShow(true);
						call = true;
						// Example: with w_size 1440 and a width of 1080, the range is -360..0. If
						// tmpX is -100 and x is 150, x + tmpX = 50, so mTransX only gains 100 and
						// lands on the 0 edge.
						mTransX -= tmpX;
						type = 2;
					}
				}else
					mOverScrollLeft.setShow(true);
			}else if(x < 0) {
				if(Float.compare(tmpX, ((w_size - mEditMainLayout.getWidth()) * -1)) != 0) {
					if(x + tmpX > ((w_size - mEditMainLayout.getWidth()) * -1)) {
						call = true;
						mTransX += x;
						type = 1;
					}else {
						mOverScrollRight.setShow(true);
						call = true;
						type = 2;
						mTransX -= (tmpX - ((w_size - mEditMainLayout.getWidth()) * -1));
					}
				}else 
					mOverScrollRight.setShow(true);
			}
		}
		if(y > 0) {
			if(tmpY < 0) {
				if(y + tmpY < 0) {
					call = true;
					mTransY += y;
					type = 3;
				}else {
					mOverScrollUp.setShow(true);
					call = true;
					mTransY -= tmpY;
					type = 4;
				}
			}else
				mOverScrollUp.setShow(true);
		}else if(y < 0) {
			int pageInfoDif = mPageInfoSubLayout.getHeight() - Util.getPxFromDip(this, 10);
			if(SkyPenFeature.USE_SELECTABLE_NAVIBAR_SHOW && Util.getNavigationType(this) == 1) {
				pageInfoDif -= Util.getPxFromDip(this, Util.getNaviHeight(this));
				if(checkHideNavi())
					pageInfoDif += Util.getPxFromDip(this, 8);
			}
			// The bottom limit adds the hand-writing edit, toolbar and page-info heights, so the
			// page end can scroll above the writing panel.
			int bottomGab = getResources().getDimensionPixelSize(R.dimen.hand_layout_edit_height) + getResources().getDimensionPixelSize(R.dimen.hand_layout_toolbar_height) + pageInfoDif - Util.getPxFromDip(this, 2);
			if(Float.compare(tmpY, ((h_size - getViewHeight() + bottomGab) * -1)) != 0) {
				if(y + tmpY > ((h_size - getViewHeight() + bottomGab) * -1)) {
					call = true;	
					mTransY += y;
					type = 3;
				}else {
					mOverScrollDown.setShow(true);
					call = true;
					type = 4;
					mTransY -= (tmpY - ((h_size - getViewHeight() + bottomGab) * -1));
				}
			}else
				mOverScrollDown.setShow(true);
		}
		if(call) {
			setTransData();
		}
		return type;
	}

	@Override
	public int getHandScrollY(boolean naviHide) {
		if(mPageInfoSubLayout == null)
			return 0;
		// This gap skips the navigation-bar adjustment that setTransByHandFrame applies.
		int bottomGab = getResources().getDimensionPixelSize(R.dimen.hand_layout_edit_height) + getResources().getDimensionPixelSize(R.dimen.hand_layout_toolbar_height) + mPageInfoSubLayout.getHeight() - Util.getPxFromDip(this, 10) - Util.getPxFromDip(this, 2);
		float h_size = mEditHeight * mTempZoom;
		float[] mTmpFloats = new float[9];
		Matrix m = mEditLayout.getMatrix();
		m.getValues(mTmpFloats);
		float tmpY = mTmpFloats[5];
		// 0: top, 1: middle, 2: bottom
		int type = 0;
		// With a hidden navigation bar, the page also counts as bottom once its end is above the
		// view height plus the navigation height minus the gap.
		if(Float.compare(tmpY, 0) == 0)
			type = 0;
		else if(Float.compare(tmpY, ((h_size - getViewHeight() + bottomGab) * -1)) == 0)
			type = 2;
		else if(naviHide && (h_size + tmpY) < (getViewHeight() + Util.getPxFromDip(this, getResources().getInteger(R.integer.NAVI_PORT_HEIGHT)) - bottomGab))
			type = 2;
		else
			type = 1;
		
		return type;
	}

	@Override
	public void setHistoryColor(int color) {
		// A color already among the first 12 table entries, including the history slots 8 to 11,
		// is ignored.
		for(int i = 0; i < 12; i++) 
			if(color == AppColorTable.mMemoColorTable[i]) return;
		// History holds at most four colors, newest first. Example: [A,B,C,D] plus E ends as
		// [E,A,B,C].
		if(mHistoryColor.size() >= 4) {
			mHistoryColor.remove(mHistoryColor.size() - 1);
			for(int i = 3; i > 0 ; i-- ) {
				int c = mHistoryColor.get(i-1);
				mHistoryColor.add(i, c);
				mHistoryColor.remove(i-1);
				
			}
		}
		mHistoryColor.add(0, color);
		for(int i = 0; i < mHistoryColor.size(); i++) {
			// The history is mirrored into table slots 8 and up, together with their views.
			AppColorTable.mMemoColorTable[8 + i] = mHistoryColor.get(i);
			mColorSetTable[8 + i].mSetColorView.setBackgroundColor(mHistoryColor.get(i));
		}
		mSettingLayout.invalidate();
	}
}
