package com.almero.app.skypen.page;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.hardware.SensorEventListener;
import android.os.Build;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.almero.app.skypen.R;
import com.almero.app.skypen.SkyPenConst;
import com.almero.app.skypen.common.Util;
import com.almero.app.skypen.component.AddDrawLayerInfo;
import com.almero.app.skypen.component.AddItemInfoByte;
import com.almero.app.skypen.component.AddRecordInfoByte;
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
import com.almero.app.skypen.fragment.SetBrushStyleFragment;
import com.almero.app.skypen.page.customview.AddDrawLayerItem;
import com.almero.app.skypen.page.customview.AddImage;
import com.almero.app.skypen.page.customview.AddItemParent;
import com.almero.app.skypen.page.customview.AddObject;
import com.almero.app.skypen.page.customview.AddRecord;
import com.almero.app.skypen.page.customview.AddText;
import com.almero.app.skypen.page.customview.AddVideo;
import com.almero.app.skypen.page.customview.DrawPen;
import com.almero.app.skypen.page.customview.HandWriteFrame;
import com.almero.app.skypen.page.customview.OneHandPopup;
import com.almero.app.skypen.page.customview.SkyPenColorPicker;
import com.almero.app.skypen.page.customview.SkyPenPreviewImage;
import com.almero.widget.SkyWheelDatePickerDialog;
import java.util.List;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class SkyPenEdit extends Activity
        implements AddImageListener,
        View.OnClickListener,
        HandWriteFrameListener,
        HandWriteEditListener,
        SensorEventListener,
        AddVideoListener,
        AddRecordListener,
        ColorPickerListener,
        ColorSpoidListener,
        AddObjectListener,
        AddTextListener,
        View.OnHoverListener,
        AddDrawLayerItemListener,
        DrawPenListener,
        TemplateDialogListener,
        HandWriteLayoutListener,
        SetBrushStyleFragment.Callback,
        OneHandPopup.OneHandPopupListener {

    private boolean mRunSave = false;
    private boolean mVideoAdded = false;
    private boolean mDragMode = false;
    private boolean isItemClicked = false;
    private boolean isHandWriteMode;
    private boolean mChangeCheck;

    private DrawPen mObjectPen;
    private int mBackupPen;
    private int mBackupPenMode;

    private ImageButton mSpoidBtn;
    private String mCacheDir;

    private int mSelectTemplet;
    private int mTemplateType;
    private int mEditWidth;
    private int mDrawLayerCnt;
    private int mDrawLayerFocusIndex;
    private int mEditModeType;

    private boolean mTextInsertMode = false;

    // Dialog
    private Dialog mSharePopup = null;
    private AlertDialog mSelectPopup = null;
    private AlertDialog mOpenFolderPopup = null;
    private AlertDialog mRecordPopup = null;
    private Dialog mNewNotePopup = null;
    private DatePickerDialog mDatePicker = null;
    private SkyWheelDatePickerDialog mSkyDatePicker = null;
    private ProgressDialog mImageDialog = null;
    private AlertDialog mEffectPopup = null;

    private ViewGroup mHandWriteLayout;
    private HandWriteFrame mHandWriteFrame;

    private Toast mToast = null;

    private Menu mMenu;

    private ViewGroup mAddItemPopupLayout;

    private ViewGroup mToolbarBtnLayout;

    private ViewGroup mMainLayout;
    private ViewGroup mEditLayout;
    private ViewGroup mEditMainLayout;
    private ViewGroup[] mEditSubLayout;
    private ViewGroup mDrawObjectLayout;
    private ViewGroup mSetBrushLayout;
    private LinearLayout mViewOption;
    private ImageButton[] mToolBarBtn;
    private ImageButton[] mSubMenuBtn;
    private Button mCoverEdit;
    private SkyPenColorPicker mColorPicker;
    private SkyPenPreviewImage mPreviewImage;
    private AniPopup mSettingPopup;

    private AddObject mAddObject;
    private AddVideo mAddVideo;
    private FontInfoByte mFontInfo;

    private List<AddItemInfoByte> mAddItemInfo;
    private List<AddItemParent> mAddItems;

    // Record
    private List<AddRecord> mAddRecord;
    private List<AddRecordInfoByte> mAddRecordInfo;

    private List<AddDrawLayerInfo> mAddDrawLayerInfo;

    // Animation
    private AnimationSet mSettingAniSet;


    /**
     * Resets the page to an empty note and leaves it unchanged when hand-write mode is open, an
     * object is being added, a save is running, the main layout is not set, the brush panel is
     * showing or the image dialog is showing. With the object drawing view open, only that view's
     * pen is replaced; everything else on the page is kept.
     */
    public void clearUserEdit() {
        // 한필 모드이거나 오브젝트 추가 중일 때 클리어 불가
        if (isHandWriteMode || mAddObject != null) {
            return;
        }

        if (mRunSave
                || mMainLayout == null) {
            return;
        } else if (mSetBrushLayout != null && mSetBrushLayout.getVisibility() == ViewGroup.VISIBLE) {
            return;
        } else if (mImageDialog != null && mImageDialog.isShowing()) {
            // 이미지 다이얼로그 띄워져 있을 시 리턴
            return;
        } else {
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

            if (mTextInsertMode) {
                setTextInsertMode(false);
            }

            if (mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Text)].isActivated()) {
                mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Text)].setActivated(false);
            }

            int itemindex = getNowItemIndex();
            if (itemindex != -1) {
                if(mAddItems.get(itemindex) != null && mAddItems.get(itemindex).getItemType() == 3) {
                    setTextBtnActivate(false, false);

                    castAddTextItem(mAddItems.get(itemindex)).setEditFocus(false);
                    // 글자 클리어 시 Select Handle 제거
                    hideSelectHandle();
                    hideCenterHandle();
                }
            }

            // Sub layout 1 holds the added item views, so they are detached here before the item
            // objects are released further down.
            mEditSubLayout[1].removeAllViews();
            // Early exit: when the object drawing view is visible, only its pen is discarded and
            // replaced, the backup pen mode is restored, and the rest of the page is left as it
            // is.
            if (mDrawObjectLayout.getVisibility() == View.VISIBLE) {
                mDrawObjectLayout.removeAllViews();

                if(mObjectPen != null){
                    mObjectPen.clearBitmap();
                    mObjectPen = null;
                }

                mObjectPen = getNewMemoPen();
                mDrawObjectLayout.addView(mObjectPen);
                changePenMode(mBackupPenMode);
                return;
            } else {
                if (mAddVideo != null) {
                    haltAddVideo(false);
                }

                // 녹음, 녹화 중지
                if (mAddRecord != null) {
                    haltAddRecord();
                }
                if (mColorPicker != null) {
                    mColorPicker.setVisibility(View.GONE);
                }
                if (mHandWriteFrame != null) {

                    mEditSubLayout[5].removeAllViews();
                    mHandWriteFrame.clearResource();
                    mHandWriteFrame = null;

                    addNewWriteFrame();
                }

                // 필기레이어 All CLEAR
                if (mAddDrawLayerInfo != null) {

                    // Each layer's bitmap and list item are released before the entry is removed
                    // from index 0, so no layer keeps its resources after the list is emptied.
                    while (mAddDrawLayerInfo.size() > 0) {
                        mAddDrawLayerInfo.get(0).mDrawPen.clearBitmap();
                        mAddDrawLayerInfo.get(0).mAddDrawLayerItem.clear();
                        mAddDrawLayerInfo.remove(0);
                    }

                    mAddDrawLayerInfo.clear();

                    // Counters restart so the single default layer below gets focus index 0 and,
                    // after the pre-increment, number 1.
                    mDrawLayerCnt = 0;
                    mDrawLayerFocusIndex = 0;

                    // 기본 필기레이어 추가
                    mAddDrawLayerInfo.add(new AddDrawLayerInfo());
                    mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen = getNewMemoPen();

                    mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen.setTag(Integer.valueOf(30));

                    // Integer division runs before the multiply: a width of 700 gives 700 / 7 =
                    // 100, then 300.
                    int width = (mEditWidth / 7 * 3);
                    mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mAddDrawLayerItem = new AddDrawLayerItem(this, width, 0,
                            mAddDrawLayerInfo.size(), ++mDrawLayerCnt, true);
                    mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mAddDrawLayerItem.setListener(this);
                    requestDrawLayerIndex();
                }
                closeDrawObjectView();
                // 녹음,녹화 부분 클리어

                if (mAddRecord != null && !mAddRecord.isEmpty()) {
                    mEditSubLayout[3].removeAllViews();
                    for (int i = 0; i < mAddRecord.size(); i++) {
                        if (mAddRecord.get(i) != null) {
                            mAddRecord.get(i).clearResource();
                        }
                    }
                    mAddRecord.clear();
                }
                if (mAddRecordInfo != null) {
                    mAddRecordInfo.clear();
                }

                // Each added item frees its own resources before the list is emptied, and the
                // matching info list is cleared right after so the two stay in step.
                if (mAddItems != null) {
                    for (int i = 0; i < mAddItems.size(); i++) {
                        if (mAddItems.get(i) != null) {
                            mAddItems.get(i).clearResource();
                        }
                    }
                    mAddItems.clear();
                }

                if (mAddItemInfo != null) {
                    mAddItemInfo.clear();
                }

                if (mAddVideo != null) {
                    mEditSubLayout[2].removeAllViews();
                    mAddVideo.clearResource();
                    mAddVideo = null;
                }
                mVideoAdded = false;

                // 글자 색상 및 폰트 초기화
                if (mFontInfo != null) {
                    initTextFont();
                }

                // 한필 모드 종료
                if (mHandWriteLayout.getVisibility() == ViewGroup.VISIBLE) {
                    closeHandWriteMode();
                }

                if (mSettingPopup.getPopupState() != 0) {
                    aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
                }
                if (mAddItemPopupLayout != null && mAddItemPopupLayout.getVisibility() == View.VISIBLE) {
                    mAddItemPopupLayout.setVisibility(View.GONE);
                }

                // 페이지 clear 후 템플릿 적용
                if (mAddItems != null && mFontInfo != null && mTemplateType != 1) {
                    setZoomInit();
                    setTemplate(mTemplateType);
                }

                setZoomInit();

                changePenMode(mBackupPen);

                // Only for template type 2 on a device where the pen is used: handwriting
                // recognition is started and the layer, text, hand, image and page navigation
                // controls are hidden.
                if (getResources().getBoolean(R.bool.pen_used) && mTemplateType == 2) {
                    initHwr();

                    if (mDrawLayerFocusIndex > 0) {
                        mMenu.findItem(R.id.action_add).setVisible(true);
                        mMenu.findItem(R.id.action_addtemplate).setVisible(false);
                        mMenu.findItem(R.id.action_convertText).setVisible(false);
                    } else {
                        mMenu.findItem(R.id.action_add).setVisible(false);
                        mMenu.findItem(R.id.action_addtemplate).setVisible(false);
                        mMenu.findItem(R.id.action_convertText).setVisible(true);
                    }

                    mViewOption.findViewById(R.id.DrawLayerBtnLayout).setVisibility(View.GONE);
                    mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Text)].setVisibility(View.GONE);
                    mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Hand)].setVisibility(View.GONE);
                    mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_ImgAdd)].setVisibility(View.GONE);
                    mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_PrevEdit)].setVisibility(View.GONE);
                    mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_NextEdit)].setVisibility(View.GONE);
                    mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_AddNextEdit)].setVisibility(View.GONE);

                    mCoverEdit.setVisibility(View.GONE);

                    mAddDrawLayerInfo.get(0).mDrawPen.setConverText(true);
                }

                if (mEditModeType == 2) {
                    setActionBtn();
                } else {
                    setBtnForIntentAction();
                }

                // Leaves drag mode: the spoid button is enabled again, drawing on the focused
                // layer stops, and the toolbar is shown with an animation if it was hidden.
                if (mDragMode) {
                    setDragMode(false);
                    setBtnEnable(mSpoidBtn, true);
                    mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen.setDrawing(false);
                    AnimationSet aniset = new AnimationSet(true);
                    if (mToolbarBtnLayout.getVisibility() == View.GONE) {
                        aniset = Util.toolBarShowAni(aniset, mToolbarBtnLayout.getWidth());
                        mToolbarBtnLayout.setVisibility(View.VISIBLE);
                        mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_BtnHide)].
                                setImageResource(R.drawable.btn_toolbar_close);
                    }

                    mPreviewImage.setVisibility(View.GONE);
                    mViewOption.startAnimation(aniset);
                }

                // 스포이드 모드 Gone
                if (mEditMainLayout.getChildCount() > 1 ) {
                    closeSpoidMode();
                }

                mSelectTemplet = -1;

                mChangeCheck = false;

                Util.callToast(mToast, R.string.clear_all);
            }
        }
    }

    private boolean isVideoClicked = false;

    /**
     * Builds the clear dialog only when it is not already showing. Only the first entry, clear
     * all, triggers clearUserEdit from this handler.
     */
    public void callSetClearPopup() {
        if (mSelectPopup == null || !mSelectPopup.isShowing()) {
            if (mSelectPopup != null) {
                mSelectPopup = null;
            }

            String[] str = {getString(R.string.clear_all), getString(R.string.clear_drawing)};

            mSelectPopup = new AlertDialog.Builder(this).setTitle(getString(R.string.clear))
                    .setItems(str, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                clearUserEdit();
                            }
                        }
                    }).show();
            return;
        }
    }

    @Override
    public void videoTemplateClickCheck(RelativeLayout video, boolean clicked) {
        isVideoClicked = clicked;

    }

    @Override
    public void videoTemplateDelete(RelativeLayout video) {
        if(mAddVideo != null){
            haltAddVideo(false);
            mEditSubLayout[2].removeView(mAddVideo);
            mAddVideo.clearResource();
            mVideoAdded = false;
            mAddVideo = null;
        }
    }

    @Override
    public void videoTemplateSelect(RelativeLayout video) {

    }

    @Override
    public void editTextSelect(RelativeLayout text, int textmode) {
        // Text mode 0 opens the text settings popup. Any other mode acts on the item now in edit
        // mode: an item with tag 4 opens the date picker, every other item opens text input.
        if (textmode == 0) {
            callSetTextPopup();
            return;
        } else {
            int index = getNowItemIndex();
            if (mAddItems != null && index != -1) {
                if (mAddItems.get(index) != null) {
                    int tag = mAddItems.get(index).getItemTag();
                    if(tag == 4) {
                        callSetDatePopup(index);
                    } else {
                        showHideNavi(true);
                        setTextInputMode(true, index, false);
                    }

                    if (mAddItemPopupLayout != null && mAddItemPopupLayout.getVisibility() == View.VISIBLE) {
                        mAddItemPopupLayout.setVisibility(View.INVISIBLE);
                    }

                }
            }
        }
    }

    @Override
    public void addItemClickCheck(RelativeLayout item, boolean clicked) {
        // The click state is only recorded when the reported view is the item currently in edit
        // mode.
        if(mAddItems == null || mAddItems.isEmpty()) return;
        // Edit 중일 때
        int nowitem = getNowItemIndex();
        if (nowitem != -1 && mAddItems.get(nowitem).equals(item)) {
            isItemClicked = clicked;
        }
    }

    @Override
    public void imgTempletSelect(RelativeLayout img) {}

    @Override
    public void addItemDelete(RelativeLayout item, int type) {
        // page 에서 delete한다.
        int index = getNowItemIndex();
        if (index != -1) {
            if (type == 0) {
                String pathDir = mCacheDir + "/image/";
                // The image path is a semicolon-separated list of file names under the image cache
                // folder. For example "a.png;b.png" removes cacheDir/image/a.png and
                // cacheDir/image/b.png.
                String[] pathFiles = ((AddImage) mAddItems.get(index)).getImagePath().split(";");
                for (int i = 0; i < pathFiles.length; i++) {
                    String path = pathDir + pathFiles[i];
                    Util.removeFile(path);
                }
            } else if (type == 3) {
                initTextFont();
            }
            // Leaving edit mode can already remove an empty text item from the list, so the bounds
            // and null check below guard against removing a second time.
            setItemEditMode(index, false);

            if (index < mAddItems.size() && mAddItems.get(index) != null) {
                mEditSubLayout[1].removeView(mAddItems.get(index));
                mAddItems.get(index).clearResource();
                mAddItems.remove(index);
            }

            // After a text item is deleted while the object is in mode 2, a new hand-written text
            // item is added.
            if (type == 3 && mAddObject != null && mAddObject.getMode() == 2) {
                addHWTextItem();
            }
        }
    }

    /**
     * Switches an item in or out of edit mode. On exit, a text item whose attribute is not -1 and
     * whose string is empty is removed from the list and layout, which shifts every later index
     * down by one.
     */
    private void setItemEditMode(int index, boolean set) {
        if (index != -1 && mAddItems != null && !mAddItems.isEmpty()) {
            if(mAddItems.get(index) == null) return;
            if (set) {
                mAddItems.get(index).activateEditMode(true);

                if (mAddItems.get(index).getItemType() == 3) {
                    AddText text = castAddTextItem(mAddItems.get(index));
                    setTextFont(text.getFontInfo());
                }
            } else {
                if (mAddItems.get(index).getItemType() == 3) {
                    // A text item with attribute -1 is only deactivated, even when its text is
                    // empty.
                    if (mAddItems.get(index).getItemAttr() == -1) {
                        mAddItems.get(index).activateEditMode(false);
                    } else {
                        if(castAddTextItem(mAddItems.get(index)).isEmptyString()) {
                            castAddTextItem(mAddItems.get(index)).setEditFocus(false);
                            mEditSubLayout[1].removeView(mAddItems.get(index));
                            mAddItems.get(index).clearResource();
                            mAddItems.remove(index);
                        } else {
                            mChangeCheck = false;
                            mAddItems.get(index).activateEditMode(false);
                        }
                    }
                    setTextInputMode(false, index, false);
                    reTransY();
                    showHideNavi(false);
                } else {
                    mAddItems.get(index).activateEditMode(false);
                }

                // Once no item is being edited, drawing is enabled again on the focused layer and
                // the item popup and settings popup kind are reset.
                mEditLayout.requestLayout();
                if(mAddDrawLayerInfo != null)
                    mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen.setDrawing(true);
                if (mAddItemPopupLayout != null && mAddItemPopupLayout.getVisibility() == View.VISIBLE) {
                    mAddItemPopupLayout.setVisibility(View.INVISIBLE);
                }
                mSettingPopup.setPopupKind(0);
            }
        }
    }

    private void setVideoEditMode(boolean set) {
        if(mAddVideo != null) {
            mAddVideo.activateEditMode(set);
            if(!set && mAddItemPopupLayout != null && mAddItemPopupLayout.getVisibility() == View.VISIBLE) {
                mAddItemPopupLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Returns the index of the first item in edit mode, or -1 when the list is null, empty or no
     * item is editing. Every entry is dereferenced, so none may be null here.
     */
    private int getNowItemIndex() {
        if(mAddItems == null || mAddItems.isEmpty()) return -1;
        for (int i = 0; i < mAddItems.size(); i++) {
            if (mAddItems.get(i).getEditMode()) {
                return i;
            }
        }
        return -1;
    }

    // 맨 앞으로
    private void setItemOnTop(int index) {
        // List order matches drawing order in sub layout 1, with the last entry drawn on top. For
        // example, moving index 0 in [A, B, C] gives [B, C, A]. The casts only narrow the declared
        // type; temp always refers to the same object.
        if (mAddItems != null) {
            AddItemParent temp;
            temp = (AddItemParent) mAddItems.get(index);
            if (mAddItems.get(index).getItemType() == 0) {
                temp = (AddImage) mAddItems.get(index);
            } else if (mAddItems.get(index).getItemType() == 3) {
                temp = castAddTextItem(mAddItems.get(index));
            }

            if (index != mAddItems.size() - 1) {
                mAddItems.remove(index);
                mAddItems.add(mAddItems.size(), temp);
            }

            // Removing and re-adding the view places it as the last child, so it is drawn above
            // the others.
            mEditSubLayout[1].removeView(temp);
            mEditSubLayout[1].addView(temp);
        }
    }

    // 맨 뒤로
    private void setItemOnDown(int index) {
        if (mAddItems != null) {
            AddItemParent temp;
            temp = mAddItems.get(index);
            if (mAddItems.get(index).getItemType() == 0) {
                temp = (AddImage) mAddItems.get(index);
            } else if (mAddItems.get(index).getItemType() == 3) {
                temp = castAddTextItem(mAddItems.get(index));
            }

            // Moves the item to list index 0 and to child index 0, so it is drawn behind every
            // other item.
            if (index != 0) {
                mAddItems.remove(index);
                mAddItems.add(0, temp);
            }

            mEditSubLayout[1].removeView(temp);
            mEditSubLayout[1].addView(temp, 0);
        }
    }

    /**
     * Raises an item by one step in drawing order. The index is compared against the child count
     * of sub layout 1, so list positions and child positions are expected to match; the last child
     * is already on top and is left unchanged.
     */
    private void setItemUpper1Level(int index) {
        if(mAddItems == null) return;
        int count = mEditSubLayout[1].getChildCount();
        if(index == count-1) return;
        AddItemParent temp;
        temp = mAddItems.get(index);

        if (mAddItems.get(index).getItemType() == 0) {
            temp = (AddImage) mAddItems.get(index);
        } else if (mAddItems.get(index).getItemType() == 3) {
            temp = castAddTextItem(mAddItems.get(index));
        }

        for(int i=0; i<count-1; i++) {
            View view = mEditSubLayout[1].getChildAt(i);
            if(temp.equals(view)) {
                View upview = mEditSubLayout[1].getChildAt(i+1);
                // The list is reordered only when the child above has no tag, by inserting the
                // item just after that child's list entry. Otherwise only the view order changes.
                // For example, swapping B up in children [A, B, C] gives [A, C, B].
                if(upview.getTag() == null) {
                    mAddItems.remove(index);
                    for(int j=0; j<mAddItems.size(); j++) {
                        if(mAddItems.get(j).equals(upview)) {
                            mAddItems.add(j+1, temp);
                            break;
                        }
                    }
                }
                mEditSubLayout[1].removeView(temp);
                mEditSubLayout[1].addView(temp, i+1);
                break;
            }
        }
    }


}
