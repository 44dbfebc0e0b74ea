package com.almero.app.skypen.page;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.almero.app.skypen.R;
import com.almero.app.skypen.SkyPenConst;
import com.almero.app.skypen.SkyPenFeature;
import com.almero.app.skypen.common.Util;
import com.almero.app.skypen.component.AddDrawLayerInfo;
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
import com.almero.app.skypen.page.customview.AddImage;
import com.almero.app.skypen.page.customview.AddItemParent;
import com.almero.app.skypen.page.customview.AddRecord;
import com.almero.app.skypen.page.customview.AddText;
import com.almero.app.skypen.page.customview.AddVideo;
import com.almero.app.skypen.page.customview.OneHandPopup;
import java.util.List;

@TargetApi(19)
public class SkyPenEdit extends Activity implements AddImageListener, View.OnClickListener, HandWriteFrameListener,
        HandWriteEditListener, SensorEventListener, AddVideoListener, AddRecordListener, ColorPickerListener, ColorSpoidListener,
        AddObjectListener, AddTextListener, View.OnHoverListener, AddDrawLayerItemListener, DrawPenListener, TemplateDialogListener,
        HandWriteLayoutListener, SetBrushStyleFragment.Callback, OneHandPopup.OneHandPopupListener {
    private int mTemplateUserId;
    private ViewGroup mEditLayout;
    private ViewGroup[] mEditSubLayout;
    private ImageButton[] mSubMenuBtn;
    private ViewGroup mAddDrawLayerLayout;
    private List<AddItemParent> mAddItems = null;
    private List<AddDrawLayerInfo> mAddDrawLayerInfo = null;
    private List<AddRecord> mAddRecord;
    private AddVideo mAddVideo;
    private Bitmap mBgBitmap = null;
    private Toast mToast;
    private FontInfoByte mFontInfo;
    private int mBgIndex;
    private int mCurrIndex;
    private int mCurrFolderIndex;
    private int mCount;
    private int mPosition;
    private String mDir;
    private int mTemplateType;
    private int mEditModeType;
    private boolean mEditMode;
    private boolean mChangeCheck;
    private boolean isOtherItemLongClicked;
    private Handler mHandler;
    private Button mCoverEdit;
    private String mPageCopyDir;
    private Dialog mNewNotePopup;
    private float mZoom;

    private void setTemplate(
            int templateType
    ) {
        float mZoomRate = 1.0f;
        int mTemplateIndex[];
        int idx = 0;

        // Zoom is only applied when above 1, and only to the x and y positions, never to widths
        // and heights. With mZoom 1.5 a stored x of 100 becomes getTemplateRateWidth(150).
        if (mZoom > 1) {
            mZoomRate = mZoom;
        }

        // Template types without a case keep this background index.
        mBgIndex = 13;

        switch (templateType) {
            case 0:
                mBgIndex = 0;
                break;
            case 1:
                mBgIndex = 13;
                break;
            case 2:
                mBgIndex = 15;
                break;
            case 3:
                mBgIndex = 16;
                break;
            case 4:
                mBgIndex = 17;
                // Template arrays are read four values at a time as x, y, width, height, so idx
                // order must match the resource. The diary reads 12 values: two texts and one
                // image.
                mTemplateIndex = getResources().getIntArray(R.array.TEMPLATE_DIARY);

                // Font fields are set before each default text and are not restored, so the last
                // values stay in mFontInfo.
                mFontInfo.mSize = 16;
                mFontInfo.mStyle = Typeface.BOLD;
                mFontInfo.mColor = 0xFF3159BD;

                idx = 0;

                setDefaultAddText((int) (Util.getTemplateRateWidth((int) (mTemplateIndex[idx++] * mZoomRate))),
                        (int) (Util.getTemplateRateHeight((int) (mTemplateIndex[idx++] * mZoomRate))),
                        Util.getTemplateRateWidth(mTemplateIndex[idx++]),
                        Util.getTemplateRateHeight(mTemplateIndex[idx++]),
                        Util.getDateOnlyString(this, System.currentTimeMillis(), false), 4);

                mFontInfo.mSize = 20;
                mFontInfo.mColor = 0xFF000000;

                setDefaultAddText(Util.getTemplateRateWidth((int) (mTemplateIndex[idx++] * mZoomRate)),
                        (int) (Util.getTemplateRateHeight((int) (mTemplateIndex[idx++] * mZoomRate))),
                        Util.getTemplateRateWidth(mTemplateIndex[idx++]),
                        Util.getTemplateRateHeight(mTemplateIndex[idx++]),
                        "Today is...", 0);

                setDefaultAddImg(Util.getTemplateRateWidth(mTemplateIndex[idx++]),
                        Util.getTemplateRateHeight(mTemplateIndex[idx++]),
                        Util.getTemplateRateWidth(mTemplateIndex[idx++]),
                        Util.getTemplateRateHeight(mTemplateIndex[idx++]),
                        0, R.drawable.skypen_templete_img_diary);
                break;

            case 5:
                mBgIndex = 18;
                break;
            case 6:
                mBgIndex = 19;
                break;
            case 7:
                mBgIndex = 20;
                break;
            case 8:
                mBgIndex = 21;
                break;
            case 9:
                mBgIndex = 14;
                mTemplateIndex = getResources().getIntArray(R.array.TEMPLATE_HAND_LETTER);
                idx = 0;

                setDefaultAddImg(Util.getTemplateRateWidth(mTemplateIndex[idx++]),
                        Util.getTemplateRateHeight(mTemplateIndex[idx++]),
                        Util.getTemplateRateWidth(mTemplateIndex[idx++]),
                        Util.getTemplateRateHeight(mTemplateIndex[idx++]),
                        4, R.drawable.skypen_templete_img_handletter);
                break;

            case 10:
                mBgIndex = 22;
                break;
            case 11:
                mBgIndex = 24;
                // Seven numbered lines consume 28 values from the to-do array.
                mTemplateIndex = getResources().getIntArray(R.array.TEMPLATE_TODO);
                mFontInfo.mSize = 24;
                idx = 0;
                setDefaultAddText((int) (Util.getTemplateRateWidth((int) (mTemplateIndex[idx++] * mZoomRate))),
                        (int) Util.getTemplateRateHeight((int) (mTemplateIndex[idx++] * mZoomRate)),
                        Util.getTemplateRateWidth(mTemplateIndex[idx++]), Util.getTemplateRateHeight(mTemplateIndex[idx++]),
                        "1.", 1);
                setDefaultAddText((int) (Util.getTemplateRateWidth((int) (mTemplateIndex[idx++] * mZoomRate))),
                        (int) Util.getTemplateRateHeight((int) (mTemplateIndex[idx++] * mZoomRate)),
                        Util.getTemplateRateWidth(mTemplateIndex[idx++]), Util.getTemplateRateHeight(mTemplateIndex[idx++]),
                        "2.", 1);
                setDefaultAddText((int) (Util.getTemplateRateWidth((int) (mTemplateIndex[idx++] * mZoomRate))),
                        (int) Util.getTemplateRateHeight((int) (mTemplateIndex[idx++] * mZoomRate)),
                        Util.getTemplateRateWidth(mTemplateIndex[idx++]), Util.getTemplateRateHeight(mTemplateIndex[idx++]),
                        "3.", 1);
                setDefaultAddText((int) (Util.getTemplateRateWidth((int) (mTemplateIndex[idx++] * mZoomRate))),
                        (int) Util.getTemplateRateHeight((int) (mTemplateIndex[idx++] * mZoomRate)),
                        Util.getTemplateRateWidth(mTemplateIndex[idx++]), Util.getTemplateRateHeight(mTemplateIndex[idx++]),
                        "4.", 1);
                setDefaultAddText((int) (Util.getTemplateRateWidth((int) (mTemplateIndex[idx++] * mZoomRate))),
                        (int) Util.getTemplateRateHeight((int) (mTemplateIndex[idx++] * mZoomRate)),
                        Util.getTemplateRateWidth(mTemplateIndex[idx++]), Util.getTemplateRateHeight(mTemplateIndex[idx++]),
                        "5.", 1);
                setDefaultAddText((int) (Util.getTemplateRateWidth((int) (mTemplateIndex[idx++] * mZoomRate))),
                        (int) Util.getTemplateRateHeight((int) (mTemplateIndex[idx++] * mZoomRate)),
                        Util.getTemplateRateWidth(mTemplateIndex[idx++]), Util.getTemplateRateHeight(mTemplateIndex[idx++]),
                        "6.", 1);
                setDefaultAddText((int) (Util.getTemplateRateWidth((int) (mTemplateIndex[idx++] * mZoomRate))),
                        (int) Util.getTemplateRateHeight((int) (mTemplateIndex[idx++] * mZoomRate)),
                        Util.getTemplateRateWidth(mTemplateIndex[idx++]), Util.getTemplateRateHeight(mTemplateIndex[idx++]),
                        "7.", 1);
                break;

            case 12:
                mBgIndex = 23;
                mTemplateIndex = getResources().getIntArray(R.array.TEMPLATE_RECIPE);
                idx = 0;
                setDefaultAddImg(Util.getTemplateRateWidth(mTemplateIndex[idx++]),
                        Util.getTemplateRateHeight(mTemplateIndex[idx++]),
                        Util.getTemplateRateWidth(mTemplateIndex[idx++]),
                        Util.getTemplateRateHeight(mTemplateIndex[idx++]),
                        0, R.drawable.skypen_templete_img_recipe_01);

                setDefaultAddImg(Util.getTemplateRateWidth(mTemplateIndex[idx++]),
                        Util.getTemplateRateHeight(mTemplateIndex[idx++]),
                        Util.getTemplateRateWidth(mTemplateIndex[idx++]),
                        Util.getTemplateRateHeight(mTemplateIndex[idx++]),
                        0, R.drawable.skypen_templete_img_recipe_02);

                setDefaultAddImg(Util.getTemplateRateWidth(mTemplateIndex[idx++]),
                        Util.getTemplateRateHeight(mTemplateIndex[idx++]),
                        Util.getTemplateRateWidth(mTemplateIndex[idx++]),
                        Util.getTemplateRateHeight(mTemplateIndex[idx++]),
                        0, R.drawable.skypen_templete_img_recipe_03);
                break;

            case 13:
                mBgIndex = 25;
                mTemplateIndex = getResources().getIntArray(R.array.TEMPLATE_MUSIC);
                idx = 0;
                // Only the first record gets a start position, and only when the list is not
                // empty; this reads two values, x and y.
                addVoiceRecord(16);

                if (mAddRecord != null && !mAddRecord.isEmpty() == true) {
                    mAddRecord.get(0).setStartPos(Util.getTemplateRateWidth(mTemplateIndex[idx++]),
                            Util.getTemplateRateHeight(mTemplateIndex[idx++]));
                }
                break;

            case 14:
                mBgIndex = 26;
                break;

            // Swaps in the user template folder, loads its page, then puts folder, index, position
            // and directory back to their saved values whether or not loading succeeded.
            case 15:
                // Load the user's template page, then restore the current page state
                int _CurrFolderIndex = mCurrFolderIndex;
                int _CurrIndex = mCurrIndex;
                int _Position = mPosition;
                String _Dir = mDir;
                mCurrFolderIndex = mTemplateUserId;
                mCurrIndex = 0;
                reFresheCursor(1);
                // mPosition is only looked up when the cursor has rows; otherwise it keeps its
                // previous value.
                if (mCount > 0) {
                    mPosition = getPositionById(mCurrIndex);
                }
                mEditMode = true;
                mDir = getDirByPosition(mPosition);

                // A null directory means the user template could not be loaded, so the type falls
                // back to 1 and mBgIndex keeps the default 13, giving the same background as
                // template 1.
                if (mDir != null) {
                    if (mAddDrawLayerInfo != null) {
                        // Each layer's bitmap is cleared and its references dropped before the
                        // entry is removed, so no layer outlives the page being replaced.
                        while (mAddDrawLayerInfo.size() > 0) {
                            mAddDrawLayerInfo.get(0).mDrawPen.clearBitmap();
                            mAddDrawLayerInfo.get(0).mAddDrawLayerItem.clear();
                            mAddDrawLayerInfo.get(0).mDrawPen = null;
                            mAddDrawLayerInfo.get(0).mAddDrawLayerItem = null;
                            mAddDrawLayerInfo.remove(0);
                        }
                        mAddDrawLayerInfo.clear();
                        if (mAddDrawLayerLayout != null) {
                            setBtnEnable((ImageButton) mAddDrawLayerLayout.findViewById(R.id.ImgBtn_AddDrawLayer), true);
                        }
                    }
                    initView();
                    mTemplateType = 15;
                } else {
                    mTemplateType = 1;
                    mEditModeType = 0;
                    Util.callToast(mToast, R.string.fail_template);
                }

                // The cursor is reloaded with mode 0 before the saved fields are restored.
                reFresheCursor(0);
                mCurrFolderIndex = _CurrFolderIndex;
                mCurrIndex = _CurrIndex;
                mDir = _Dir;
                mPosition = _Position;

                break;
        }

        // Applying a template clears the change flag, so the default items added here are not
        // counted as user edits.
        mChangeCheck = false;
        updateAddItemInfo();
        // A loaded user template skips the background step, so only built-in templates and the
        // fallback reset it.
        if (mTemplateType != 15) {
            if (SkyPenFeature.USE_SAVE_THEME_BG) {
                // The old background bitmap is recycled before a new one is decoded, so at most
                // one is held.
                if (mBgBitmap != null) {
                    mBgBitmap.recycle();
                    mBgBitmap = null;
                }

                if (SkyPenFeature.USE_RES_THEME) {
                    mBgBitmap = BitmapFactory.decodeResource(getResources(), SettingInfo.getBackImgListIdx(mBgIndex));
                } else {
                    mBgBitmap = BitmapFactory.decodeFile(SettingInfo.getBackImgListPath(mBgIndex));
                }

                if (mBgBitmap != null) {
                    Drawable drawable = new BitmapDrawable(mBgBitmap);
                    mEditSubLayout[0].setBackgroundDrawable(drawable);
                    // After a successful decode mBgIndex is set to -1; if decoding returns null it
                    // keeps the template's index.
                    mBgIndex = -1;
                }
            } else {
                if (SkyPenFeature.USE_RES_THEME) {
                    mEditSubLayout[0].setBackgroundResource(SettingInfo.getBackImgListIdx(mBgIndex));
                } else {
                    mEditSubLayout[0].setBackgroundDrawable(
                            Drawable.createFromPath(SettingInfo.getBackImgListPath(mBgIndex)));
                }
            }
        }
    }

    private void showNewNotePopup(
    ) {
        // Any earlier popup is dismissed and dropped first, so only one is shown at a time.
        if (mNewNotePopup != null) {
            if (mNewNotePopup.isShowing()) {
                mNewNotePopup.dismiss();
            }
            mNewNotePopup = null;
        }
        mNewNotePopup = new Dialog(this);
        mNewNotePopup.setContentView(R.layout.add_page_popup);
        mNewNotePopup.setTitle(R.string.page);
        ViewGroup addImgBtn = (ViewGroup) mNewNotePopup.findViewById(R.id.ImgBtn_PageAdd);
        addImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // procSave runs before the dismiss; the dismiss listener clears mNewNotePopup,
                // which is why each handler checks for null.
                procSave(1, mTemplateType);
                if (mNewNotePopup != null) {
                    mNewNotePopup.dismiss();
                }
            }
        });
        ViewGroup copyImgBtn = (ViewGroup) mNewNotePopup.findViewById(R.id.ImgBtn_PageCopy);
        copyImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The copy target directory is cleared before saving with mode 2.
                mPageCopyDir = null;
                procSave(2, mTemplateType);
                if (mNewNotePopup != null) {
                    mNewNotePopup.dismiss();
                }
            }
        });
        ViewGroup importImgBtn = (ViewGroup) mNewNotePopup.findViewById(R.id.ImgBtn_PageImport);
        importImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoSelectSketch();
                if (mNewNotePopup != null) {
                    mNewNotePopup.dismiss();
                }
            }
        });
        mNewNotePopup.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mNewNotePopup = null;
            }
        });
        mNewNotePopup.show();
    }

    /**
     * The caller must pass an AddText, or the cast throws ClassCastException.
     */
    private AddText castAddTextItem(AddItemParent addItemParent) {
        return (AddText) addItemParent;
    }

    @Override
    public void setBtnVisible(boolean set) {
        // mSubMenuBtn must hold at least as many buttons as mSubMenuId has ids.
        final int btnCnt = SkyPenConst.mSubMenuId.length;
        for (int i = 0; i < btnCnt; i++) {
            // Showing is deferred: each pass removes and reposts message 1, so one message stays
            // pending with a 500 ms delay. Hiding acts at once.
            if (set) {
                if (mHandler != null) {
                    mHandler.removeMessages(1);
                    mHandler.sendEmptyMessageDelayed(1, 500L);
                }
            } else {
                if (mHandler != null) {
                    mHandler.removeMessages(1);
                }
                mSubMenuBtn[i].setVisibility(View.INVISIBLE);
                mCoverEdit.setVisibility(View.GONE);
            }
        }
        setBtnForIntentAction();
    }

    @Override
    public void createTemplate(int folderId, int index) {
        // Nothing happens when createDefaultName returns true.
        if (!createDefaultName(3, index, true)) {
            // The notice is shown only when emptyCheck(0) holds, edit mode is off, the change flag
            // is set and the template type is 1; any other combination saves directly.
            if (!emptyCheck(0) || mEditMode || !mChangeCheck || mTemplateType != 1) {
                procSave(3, index);
            } else {
                toastPopupNoti(-1, true, 3, index);
            }
        }
    }

    @Override
    public boolean getEditModeState(RelativeLayout item) {
        if (mAddItems != null && !mAddItems.isEmpty()) {
            for (int i = 0; i < mAddItems.size(); i++) {
                if (mAddItems.get(i).getEditMode()) {
                    return mAddItems.get(i).equals(item) ? false : true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean getOtherItemLongClicked() {
        return isOtherItemLongClicked;
    }

    /**
     * Item type 0 is treated as AddImage; only images with attribute -1 get the hint text.
     */
    private void setDummyImgText() {
        if (mAddItems != null) {

            AddItemParent tempInfo;
            AddImage temp;

            for (int i = 0; i < mAddItems.size(); i++) {
                tempInfo = mAddItems.get(i);
                if (tempInfo.getItemType() == 0) {
                    temp = (AddImage) mAddItems.get(i);
                    if (temp.getItemAttr() == -1) {
                        temp.setGuideText(getResources().getString(R.string.input_image_hint));
                    }
                }
            }
        }
    }

    private Point getTransCoordi(
            int coordiX,
            int coordiY,
            boolean isIntentAction
    ) {
        Point p = new Point(coordiX, coordiY);

        float mTmpFloats[] = new float[9];

        // Below zoom 1 the input is returned unchanged.
        if (mZoom < 1.0f) return p;

        Matrix matrix = mEditLayout.getMatrix();
        matrix.getValues(mTmpFloats);

        float dx = mTmpFloats[Matrix.MTRANS_X];
        float dy = mTmpFloats[Matrix.MTRANS_Y];

        // Intent coordinates are only scaled; touch coordinates first have the layout's matrix
        // translation removed. With mZoom 2 and dx 40, x 240 becomes (240 - 40) / 2 = 100. Int
        // casts truncate toward zero.
        if (isIntentAction) {
            p.x = (int) (p.x / mZoom);
            p.y = (int) (p.y / mZoom);
        } else {
            p.x = (int) (coordiX - dx);
            p.x = (int) (p.x / mZoom);

            p.y = (int) (coordiY - dy);
            p.y = (int) (p.y / mZoom);
        }

        return p;
    }

    @Override
    public float getScreenZoomRate(
    ) {
        return mZoom;
    }

    /**
     * Pushes the current zoom to every item, the video and all records; null or empty lists are
     * skipped.
     */
    private void setItemZoomRate(
    ) {
        if (mAddItems != null && !mAddItems.isEmpty() == true) {
            for (int i = 0; i < mAddItems.size(); i++) {
                mAddItems.get(i).setScreenZoomRate(mZoom);
            }
        }

        if (mAddVideo != null) {
            mAddVideo.setScreenZoomRate(mZoom);
        }

        if (mAddRecord != null && !mAddRecord.isEmpty() == true) {
            for (int i = 0; i < mAddRecord.size(); i++) {
                mAddRecord.get(i).setScreenZoomRate(mZoom);
            }
        }
    }
}
