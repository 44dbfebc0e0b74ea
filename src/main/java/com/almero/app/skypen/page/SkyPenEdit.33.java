package com.almero.app.skypen.page;
import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Point;
import android.hardware.SensorEventListener;
import android.os.Build;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;
import com.almero.app.skypen.R;
import com.almero.app.skypen.SkyPenConst;
import com.almero.app.skypen.SkyPenFeature;
import com.almero.app.skypen.common.Util;
import com.almero.app.skypen.component.AddDrawLayerInfo;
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
import com.almero.app.skypen.page.customview.DrawPen;
import com.almero.app.skypen.page.customview.HandWriteEdit;
import com.almero.app.skypen.page.customview.HandWriteEditLayout;
import com.almero.app.skypen.page.customview.HandWriteFrame;
import com.almero.app.skypen.page.customview.OneHandPopup;
import java.util.List;

/**
 * Edit screen for a memo page: draw layers, text items and the handwriting frame are hosted here,
 * and the pan offset is kept in mTransX/mTransY and applied by setTransData(). Pan limits use
 * mTempZoom, while screen-to-page sizes are divided by mZoom.
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class SkyPenEdit extends Activity implements
AddImageListener, View.OnClickListener, HandWriteFrameListener, HandWriteEditListener,
SensorEventListener, AddVideoListener, AddRecordListener, ColorPickerListener, ColorSpoidListener,
AddObjectListener, AddTextListener, View.OnHoverListener, AddDrawLayerItemListener, DrawPenListener,
TemplateDialogListener,HandWriteLayoutListener,SetBrushStyleFragment.Callback,OneHandPopup.OneHandPopupListener {
    private Toast mToast;
    private Menu mMenu;
    private ViewGroup mEditLayout;
    private ViewGroup mEditMainLayout;               //편집화면의 전체 Main Layout
    private ViewGroup[] mEditSubLayout;
    private ViewGroup mDrawObjectLayout;
    private DrawPen mObjectPen;
    private List<AddItemParent> mAddItems;
    private List<AddDrawLayerInfo> mAddDrawLayerInfo;
    private int mDrawLayerFocusIndex;

    private HandWriteFrame mHandWriteFrame;
    private HandWriteEdit mHandWriteEdit;
    private HandWriteEditLayout mHandWriteEditLayout;
    private ImageButton[] mToolBarBtn;
    private ImageButton[] mSubMenuBtn;

    private Handler mHandler;

    private int mBackupPen;		//오브젝트 그리기 전 펜 백업
    private int mBackupPenMode;	//오브젝트 그리기에서 복귀 시 펜 백업
    private boolean mDualWindow;
    private LinearLayout mViewOption;

    private int mEditWidth;
    private int mEditHeight;
    private float mMinZoom;	 // 화면에 꽉차게 하는 가장 축소된 Zoom Value
    private float mZoom;	 // 변경된 Zoom Value
    private boolean mLongClickState;

    private SelectionStartHandleView mStartHandle;
    private SelectionEndHandleView mEndHandle;
    private InsertionHandleView mHandle;

    private float mTempZoom;
    private float mTransX;
    private float mTransY;

    private void setTextInputFocus(boolean inputFocus, int findTextIndex) {
        // -1 means there is no text item. Handles are hidden whether focus is gained or lost.
        if(findTextIndex != -1) {		//ViewItem 중 Text가 하나라도 존재할 경우
            hideSelectHandle();
            hideCenterHandle();
            // Focus is only given to a text item that is in input mode.
            if(inputFocus) {
                if(castAddTextItem(mAddItems.get(findTextIndex)).getInputMode()) {
                    castAddTextItem(mAddItems.get(findTextIndex)).setEditFocus(true);
                    castAddTextItem(mAddItems.get(findTextIndex)).setSelection();	//Text선택 및 InsertionHandler 표시
                }
            } else {
                castAddTextItem(mAddItems.get(findTextIndex)).setEditFocus(false);
            }
        }
    }

    @Override
    public float getToolsbarHeight() {
        // Returns 0 while the option bar does not exist.
        float viewHeight = 0;
        if(mViewOption != null) {
            viewHeight = mViewOption.getHeight();
        }
        return viewHeight;
    }
    /**
     * 현재 화면의 Y축 값을 변경된 화면배율에 따라 재설정
     */
    private void reTransY() {
        float resultHeight = mEditHeight * mTempZoom;
        float[] values = new float[9];
        Matrix mtx = mEditLayout.getMatrix();
        mtx.getValues(values);
        float transY = values[Matrix.MTRANS_Y];
        float prevViewHeight = 0;
        ViewGroup viewGroup = (ViewGroup)findViewById(R.id.EditFaceLayout);
        int viewHeight = viewGroup.getHeight();
        // The limit is -(scaled page height - EditFaceLayout height), since prevViewHeight is
        // always 0. For example, a 2000 px page, a 1200 px view and transY -1000 give a limit of
        // -800, so mTransY rises by 200.
        if(Float.compare(transY, -1.0f*(resultHeight-viewHeight+prevViewHeight)) != 0) {
            if(transY < -1.0f*(resultHeight-viewHeight+prevViewHeight)) {
                mTransY -= (transY + (1.0f*(resultHeight-viewHeight+prevViewHeight)));	//초과된 height만큼 변경
            }
        }

        // Applied every time, even when mTransY did not change.
        setTransData();
    }

    @Override
    public void setTransOffset(float x, float y) {
        boolean setTrans = false;
        float transX = x, transY = y;
        float resultWidth = mEditWidth * mTempZoom;
        float resultHeight = mEditHeight * mTempZoom;
        float[] values = new float[9];
        Matrix mtx = mEditLayout.getMatrix();
        mtx.getValues(values);
        float originTranslateX = values[Matrix.MTRANS_X];
        float originTranslateY = values[Matrix.MTRANS_Y];

        // Horizontal panning is only allowed when zoomed in beyond the fit-to-screen zoom, or in
        // dual-window mode. Vertical panning below is always allowed.
        if((mTempZoom > mMinZoom) || (mDualWindow == true)) {
            // x > 0 pans toward the left edge, and only when the page is not already flush with
            // it. A step that would overshoot is cut to land exactly on translate 0.
            if(x>0) {
                if(Float.compare(originTranslateX,0) != 0) {
                    if((originTranslateX+transX) < 0) {
                        setTrans = true;
                        mTransX += transX;	//총 화면의 양을 변경
                    } else {
                        setTrans = true;
                        mTransX -= originTranslateX;	//callBAck에서 적용되어 화면의 끝에 붙지 않음.
                    }
                }
            }else {		//left(화면의 왼쪽)
                // A leftward step is taken only while it stays within the overflow width. There is
                // no partial step, so a step that would go too far is ignored.
                if(Math.abs((originTranslateX-transX)) < (resultWidth - (mEditMainLayout.getWidth()))) {
                    setTrans = true;
                    mTransX += transX;
                }
            }
        }

        if(y>0) {
            if(originTranslateY<0) {
                if(originTranslateY+transY<0) {
                    setTrans = true;
                    mTransY += transY;
                } else {
                    setTrans = true;
                    mTransY -= originTranslateY;	//callBAck에서 적용되어 화면의 끝에 붙지 않음.
                }
            }
        } else{
            // Lowest allowed translate is -(page height - a third of the view height), so the page
            // can scroll up until its bottom sits a third of the way down. For example, a 3000 px
            // page and a 1200 px view give -2600. The division is integer.
            if(Float.compare(originTranslateY, -1.0f*(resultHeight-getViewHeight()/3)) != 0) {
                if(originTranslateY + transY > -1.0f*(resultHeight-getViewHeight()/3)) {
                    setTrans = true;
                    mTransY += transY;
                }else {
                    setTrans = true;
                    // This moves exactly onto the limit instead of past it.
                    mTransY -= (originTranslateY + (1.0f*(resultHeight-getViewHeight()/3)));	//callBAck에서 적용되어 화면의 끝에 붙지 않음.
                }
            }
        }

        // setTransData() is only called when an offset actually changed.
        if(setTrans == true) {
            setTransData();
        }
    }

    @Override
    public int getViewHeight() {
        int viewHeight;
        viewHeight = mEditMainLayout.getHeight();
        // With navigation type 1, the thin navigation bar height is taken out of the usable
        // height.
        if(Util.getNavigationType(this) == 1) {
            viewHeight -= Util.getPxFromDip(this, getResources().getInteger(R.integer.NAVI_THIN_HEIGHT));
        }
        return viewHeight;
    }

    @Override
    public int getViewWidth() {
        return mEditMainLayout.getWidth();
    }

    private void setTextBtnActivate(boolean textModeCheck, boolean textModeEnd) {
        if(textModeCheck == true) {
            mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Eraser)].setActivated(false);
            setDrawBtnActive(false);
            mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Text)].setActivated(true);
            // Drag and the add, template and save menu items are hidden only when textModeEnd is
            // set as well.
            if(textModeEnd == true) {
                setBtnEnable(mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_Drag)], false);
                mMenu.findItem(R.id.action_add).setVisible(false);
                mMenu.findItem(R.id.action_addtemplate).setVisible(false);
                mMenu.findItem(R.id.action_save).setVisible(false);
            }
        } else {
            if(SettingInfo.mPenKind == 22) {	//지우개 펜
                mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Eraser)].setActivated(true);
                setDrawBtnActive(false);
            }else{
                mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Eraser)].setActivated(false);
                setDrawBtnActive(true);
            }
            mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Text)].setActivated(false);
            setBtnEnable(mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_Drag)], true);
            mMenu.findItem(R.id.action_save).setVisible(true);
            // This runs last, so the menu state it sets is not overwritten here.
            setBtnForIntentAction();
        }
    }

    private void setDrawObjectView() {
        if(mDrawObjectLayout.getVisibility() != View.VISIBLE) {
            mDrawObjectLayout.setVisibility(View.VISIBLE);
            // The visibility check above stops repeated calls from adding a second object pen.
            // mObjectPen must be set before the undo buttons are computed from it.
            mObjectPen = getNewMemoPen();	//일단은 Pen만 갖고옴(기존 Pen에 추가)

            setVisibleUndoBtn((mObjectPen.getUndoSize()), mObjectPen.getUndoIndex());

            mDrawObjectLayout.addView(mObjectPen);	//Draw Group Layout에 DrawPen을 추가
            showHideNavi(true);

            setBtnEnable(mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_Drag)], false);
            mMenu.findItem(R.id.action_add).setVisible(false);
            mMenu.findItem(R.id.action_addtemplate).setVisible(false);
            mMenu.findItem(R.id.action_share).setVisible(false);
            mMenu.findItem(R.id.action_background).setVisible(false);
            mMenu.findItem(R.id.action_export).setVisible(false);
            mMenu.findItem(R.id.action_import).setVisible(false);


            mViewOption.findViewById(R.id.DrawLayerBtnLayout).setVisibility(View.GONE);

            mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Text)].setVisibility(View.GONE);
            mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Hand)].setVisibility(View.GONE);
            mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_ImgAdd)].setVisibility(View.GONE);

            for(int i=0 ;i<SkyPenConst.mSubMenuId.length; i++) {
                setBtnEnable(mSubMenuBtn[i], false);
            }

            // The eraser (22) is not carried into object drawing, and the pen saved before it is
            // used instead.
            if(mBackupPenMode == 22)	//지우개 모드였다면 이전 펜으로 복귀
                mBackupPenMode = mBackupPen;
            changePenMode(mBackupPenMode);
        }
    }

    private void closeDrawObjectView() {
        mDrawObjectLayout.setVisibility(View.INVISIBLE);
        mDrawObjectLayout.removeAllViews();

        // The pen's bitmap is cleared before the reference is dropped.
        if(mObjectPen != null) {
            mObjectPen.clearBitmap();
            mObjectPen = null;
        }

        setBtnEnable(mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_Drag)], true);
        mMenu.findItem(R.id.action_add).setVisible(true);
        mMenu.findItem(R.id.action_addtemplate).setVisible(true);
        mMenu.findItem(R.id.action_share).setVisible(true);
        mMenu.findItem(R.id.action_background).setVisible(true);
        mMenu.findItem(R.id.action_export).setVisible(true);
        mMenu.findItem(R.id.action_import).setVisible(true);

        mViewOption.findViewById(R.id.DrawLayerBtnLayout).setVisibility(View.VISIBLE);

        mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Text)].setVisibility(View.VISIBLE);
        mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Hand)].setVisibility(View.VISIBLE);
        mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_ImgAdd)].setVisibility(View.VISIBLE);
        for(int i=0 ;i<SkyPenConst.mSubMenuId.length; i++) {
            setBtnEnable(mSubMenuBtn[i], true);
        }

        // This runs after every sub-menu button is enabled, so prev/next can be turned off again
        // where they do not apply.
        setPrevNextBtnEnable();

        // The navigation change made when the view opened is reverted only when checkHideNavi()
        // returns true.
        if(checkHideNavi() == true) {
            showHideNavi(false);
        }
    }

    @Override
    public void setVisibleUndoBtn(int maxUndoCount, int undoIndex) {
        // The focused layer's thumbnail is refreshed only when there is history to show.
        if(mAddDrawLayerInfo.size() > 0) {
            if(maxUndoCount > 0) {
                mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mAddDrawLayerItem.setThumbImageView(mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen.getBitmapDat());
            }
        }

        // Undo and redo button states: no history disables both, an index at the end allows undo
        // only, index 0 allows redo only, and anything else allows both. The end-of-history case
        // is checked first.
        if(maxUndoCount == 0) {
            setBtnEnable(mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Undo)], false);
            setBtnEnable(mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Redo)], false);
        }
        else if(maxUndoCount == undoIndex) {
            setBtnEnable(mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Undo)], true);
            setBtnEnable(mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Redo)], false);
        }
        else if(undoIndex == 0) {
            setBtnEnable(mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Undo)], false);
            setBtnEnable(mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Redo)], true);
        }
        else {
            setBtnEnable(mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Undo)], true);
            setBtnEnable(mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Redo)], true);
        }
    }

    @Override
    public void callToast(int ResId) {
        Util.callToast(mToast, ResId);
    }

    @Override
    public boolean getLongclickState() {
        return mLongClickState;
    }

    private int getPrevTextIndex() {
        int findTextIndex = -1;	//기본값은 모두 찾지 않은 -1
        if(mAddItems == null || mAddItems.isEmpty()) {
            return findTextIndex;
        }
        // The search runs from the end, so the most recently added text item (type 3) wins.
        for(int i=mAddItems.size()-1; i>=0; i--) {
            if(mAddItems.get(i).getItemType() == 3) {	//Text 항목
                findTextIndex = i;
                return findTextIndex;
            }
        }
        return findTextIndex;
    }

    @Override
    public void putDrawPath(Path path) {
        // Paths always go to the focused layer's pen.
        mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen.addDrawPath(path);
    }

    @Override
    public void callHandWriteHandler() {
        if(mHandler != null) {
            //손글씨 처리 메시지(2)를 다시 예약
            mHandler.removeMessages(2);
            mHandler.sendEmptyMessageDelayed(2, 400);
        }
    }

    public void setHandEditLayoutBg(int x, int y, int width, int height) {
        if(mHandWriteFrame == null || mHandWriteEditLayout==null || width == 0 || height == 0) {
            return;
        }

        // Tag-30 children of mEditSubLayout[1] are matched to layers from the last index down: the
        // first tagged child is layer size-1, the next size-2, and so on. The child order must
        // stay in step with mAddDrawLayerInfo or the wrong pen is toggled.
        int nCount = mAddDrawLayerInfo.size()-1;
        // Each pen's visibility is saved first, because the capture passes below overwrite it and
        // the last loop restores it from this array.
        int []drawPenStatus = new int[mAddDrawLayerInfo.size()];
        boolean drawLayerClone_TopToCurrent = false;

        for(int j=0; j<mAddDrawLayerInfo.size(); j++) {
            drawPenStatus[j] = mAddDrawLayerInfo.get(j).mDrawPen.getVisibility();
        }

        //해당 DrawPen만 보이게하고, 모두 숨겨야함.
        mHandWriteFrame.setVisibility(View.GONE);
        // The focused pen stays GONE through both captures, so neither image contains the strokes
        // being edited.
        mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen.setVisibility(View.GONE);
        mEditSubLayout[2].setVisibility(View.GONE);
        mEditSubLayout[3].setVisibility(View.GONE);
        // Background pass: children before the focused pen keep or regain their visibility, and
        // the focused pen and every child after it are hidden. Selection handles are never
        // touched.
        for(int j=0; j<mEditSubLayout[1].getChildCount(); j++) {
            View view = mEditSubLayout[1].getChildAt(j);
            Object tagType = view.getTag();

            if(tagType != null && (Integer)tagType == 30) {		//자식 Layout 중 화면에 DrawPen만 표시하고 나머진 전부 숨김.
                if(nCount == mDrawLayerFocusIndex) {
                    drawLayerClone_TopToCurrent = true;
                }

                if(drawLayerClone_TopToCurrent == true) {
                    mAddDrawLayerInfo.get(nCount).mDrawPen.setVisibility(View.GONE);
                }
                else {
                    mAddDrawLayerInfo.get(nCount).mDrawPen.setVisibility(drawPenStatus[nCount]);
                }
                nCount--;
            } else {
                if(mStartHandle == view || mEndHandle == view || mHandle == view) {
                } else  {
                    if(drawLayerClone_TopToCurrent == true)
                        view.setVisibility(View.GONE);
                    else
                        view.setVisibility(View.VISIBLE);
                }
            }
        }
        // The capture is taken at page size (mEditWidth x mEditHeight), so the crop below uses
        // page coordinates, not screen coordinates.
        Bitmap mCaptureBg = Util.getLayoutBitmap(mEditLayout, mEditWidth, mEditHeight);
        // Foreground pass works the other way round: children before the focused pen are hidden,
        // and those after it are restored. The focused pen itself is skipped and stays GONE.
        drawLayerClone_TopToCurrent = true;
        nCount = mAddDrawLayerInfo.size()-1;
        for(int j=0; j<mEditSubLayout[1].getChildCount(); j++) {
            View view = mEditSubLayout[1].getChildAt(j);
            Object tagType = view.getTag();

            if(tagType != null && (Integer)tagType == 30) {		//현재 DrawPen 위의 Layer만 표시
                if(nCount == mDrawLayerFocusIndex) {
                    drawLayerClone_TopToCurrent = false;
                }
                else if(drawLayerClone_TopToCurrent == true) {
                    mAddDrawLayerInfo.get(nCount).mDrawPen.setVisibility(View.GONE);
                }
                else {
                    mAddDrawLayerInfo.get(nCount).mDrawPen.setVisibility(drawPenStatus[nCount]);
                }
                nCount--;
            } else {
                if(mStartHandle == view || mEndHandle == view || mHandle == view) {
                } else  {
                    if(drawLayerClone_TopToCurrent == true)
                        view.setVisibility(View.GONE);
                    else
                        view.setVisibility(View.VISIBLE);
                }
            }
        }

        // Sub-layout 0 is left out of the foreground image, and sub-layouts 2 and 3 are put back
        // into it.
        mEditSubLayout[0].setVisibility(View.GONE);
        mEditSubLayout[2].setVisibility(View.VISIBLE);
        mEditSubLayout[3].setVisibility(View.VISIBLE);

        Bitmap mCaptureFront = Util.getLayoutBitmap(mEditLayout, mEditWidth, mEditHeight);

        // Non-pen, non-handle children are set VISIBLE here whatever they were before, while pens
        // get their saved state back.
        for(int j=0; j<mEditSubLayout[1].getChildCount(); j++) {
            View view = mEditSubLayout[1].getChildAt(j);
            Object tagType = view.getTag();

            if(mStartHandle == view || mEndHandle == view || mHandle == view) {
            } else if (tagType != null && (Integer)tagType == 30){
            } else	{		//아무것도 갖킨게 없어야 화면에 전부 보이게 됨.
                view.setVisibility(View.VISIBLE);	//각 Layout별 Visible 속성을 다시 돌림.
            }
        }

        for(int j=0; j<mAddDrawLayerInfo.size(); j++) {
            mAddDrawLayerInfo.get(j).mDrawPen.setVisibility(drawPenStatus[j]);
        }

        mEditSubLayout[0].setVisibility(View.VISIBLE);
        mHandWriteFrame.setVisibility(View.VISIBLE);

        Point transCoordi = getTransCoordi(x, y,false);
        x = transCoordi.x;
        y = transCoordi.y;
        // The frame size is on screen and is scaled back to page units. For example, width 300 at
        // zoom 1.5 gives 200.
        width = (int)(width/mZoom);
        height = (int)(height/mZoom);

        if(mCaptureBg != null && mCaptureFront != null) {
            // Bitmap.createBitmap throws if the region runs past the source, so both captures are
            // bounds-checked before cropping. Out-of-range frames leave the layout images
            // unchanged.
            if(x>=0 && y>=0 && x+width<=mCaptureBg.getWidth() && y+height <= mCaptureBg.getHeight()
                    && x+width <= mCaptureFront.getWidth() && y+height <= mCaptureFront.getHeight()) {
                if(mCaptureBg != null) {
                    Bitmap mTemp = Bitmap.createBitmap(mCaptureBg, x, y, width, height);
                    // A mutable ARGB_8888 copy is passed on, and only then are the capture and
                    // crop recycled.
                    mHandWriteEditLayout.setBackImage(mTemp.copy(Bitmap.Config.ARGB_8888, true));
                    mCaptureBg.recycle();
                    mTemp.recycle();
                }
                if(mCaptureFront != null) {
                    Bitmap mTemp = Bitmap.createBitmap(mCaptureFront, x, y, width, height);
                    mHandWriteEditLayout.setFrontImage(mTemp.copy(Bitmap.Config.ARGB_8888, true));
                    mCaptureFront.recycle();
                    mTemp.recycle();
                }
            }
        }
    }

    /**
     * Handwriting의 배경화면 설정
     */
    public void setHandEditBg() {
        // A hidden focused layer leaves the current handwriting background as it is.
        if(mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen.getVisibility() == View.GONE) {
            return;
        }
        int x = mHandWriteFrame.getFrameLeft();
        int y = mHandWriteFrame.getFrameTop();
        int width = mHandWriteFrame.getFrameWidth();
        int height = mHandWriteFrame.getFrameHeight();

        Bitmap mCapture = mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen.getRealBitmapDat();

        Point transCoordi = getTransCoordi(x, y,false);
        x = transCoordi.x;
        y = transCoordi.y;
        // Handwriting에서 실제 Memo화면으로 변환시 Scaling
        width = (int)(width/mZoom);
        height = (int)(height/mZoom);

        // In this mode the pen bitmap is stored at mFhdSaveR of page size, so position and size
        // are scaled by the same ratio before cropping it.
        if(SkyPenFeature.USE_FHD_MEMORYSAVE) {
            x = (int)(x*SkyPenFeature.mFhdSaveR);
            y = (int)(y*SkyPenFeature.mFhdSaveR);
            width = (int)(width*SkyPenFeature.mFhdSaveR);
            height = (int)(height*SkyPenFeature.mFhdSaveR);
        }

        // An out-of-range frame or a missing bitmap is skipped rather than letting createBitmap
        // throw.
        if(x>=0 && y>=0 && mCapture != null && x+width<=mCapture.getWidth() && y+height <= mCapture.getHeight()) {
            Bitmap mTemp = Bitmap.createBitmap(mCapture, x, y, width, height);
            if(mTemp != null) {
                Bitmap resultBitmap = mTemp.copy(Bitmap.Config.ARGB_8888, true);
                if(resultBitmap != null) {
                    mHandWriteEdit.setBackImage(resultBitmap);
                }
                mTemp.recycle();
            }
        }
    }

    /**
     * Handwriting화면에서 그린것을 View에 보이게 설정
     */
    @Override
    public void setHandwritingOnDrawingView() {
        if(mHandWriteFrame == null || mHandWriteEdit == null || mAddDrawLayerInfo == null) {
            return;
        }

        // Nothing is merged when the handwriting view has no strokes, and its background is then
        // not refreshed.
        if(mHandWriteEdit.hasDrawing() == false) {
            return;
        }

        //Frame의 이동거리만큼 위치조정
        Bitmap mCurHandDraw = mHandWriteEdit.getDrawingBitmap();
        if(mCurHandDraw != null && mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen != null) {
            int x = mHandWriteFrame.getFrameLeft();
            int y = mHandWriteFrame.getFrameTop();

            Point transCoordi = getTransCoordi(x, y,false);
            x = transCoordi.x;
            y = transCoordi.y;

            // The pen gets its own copy, because the source bitmap is recycled right after.
            Bitmap resultBitmap = mCurHandDraw.copy(Bitmap.Config.ARGB_8888, true);
            if(resultBitmap != null) {
                mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen.setHandDrawing(resultBitmap, x, y,false);
            }
            mCurHandDraw.recycle();
        }

        // Order matters here: the strokes are cleared after merging, and then the background is
        // recaptured from the pen so it shows the strokes just added.
        mHandWriteEdit.eraseingDraw();
        setHandEditBg();
    }

    @Override
    public void setDrawingOnHandFrame() {
        if(mHandWriteFrame == null || mHandWriteEditLayout==null)
            return;
        int width = mHandWriteFrame.getFrameWidth();
        int height = mHandWriteFrame.getFrameHeight();
        Bitmap mCurHandDraw = mHandWriteEdit.getDrawingBitmap();

        // A zero-sized frame or a missing drawing leaves the frame unchanged.
        if(width != 0 && height != 0 && mCurHandDraw != null) {
            mHandWriteFrame.setDrawing(mCurHandDraw.copy(Bitmap.Config.ARGB_8888, true));
            mCurHandDraw.recycle();
        }
    }
}
