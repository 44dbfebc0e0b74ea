package com.almero.app.skypen.page;
import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.SensorEventListener;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.almero.app.skypen.R;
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
import com.almero.app.skypen.page.customview.AddText;
import com.almero.app.skypen.page.customview.OneHandPopup;
import java.util.ArrayList;
import java.util.List;

/**
 * Editing screen. Drawing layers live in mAddDrawLayerInfo, and their pen views are children of
 * mEditSubLayout[1] tagged 30; the list order maps onto those slots.
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class SkyPenEdit extends Activity implements AddImageListener,
        View.OnClickListener, HandWriteFrameListener, HandWriteEditListener,
        SensorEventListener, AddVideoListener,
        AddRecordListener, ColorPickerListener, ColorSpoidListener, AddObjectListener,
        AddTextListener, View.OnHoverListener, AddDrawLayerItemListener, DrawPenListener,
        TemplateDialogListener, HandWriteLayoutListener, SetBrushStyleFragment.Callback, OneHandPopup.OneHandPopupListener {
    private List<AddItemParent> mAddItems;
    private List<AddDrawLayerInfo> mAddDrawLayerInfo;

    private ViewGroup[] mEditSubLayout;

    private TextView mDrawLayerCntView;

    private int mDrawLayerFocusIndex;

    private boolean mChangeCheck;

    private Toast mToast;

    private ViewGroup mAddDrawLayerItemView;

    private ViewGroup mAddDrawLayerLayout;

    private FontInfoByte mFontInfo;

    @Override
    public void drawLayerDelete(int aIndex) {
        // The last remaining layer is never deleted, but the layer list and focus are rebuilt
        // either way.
        if (mAddDrawLayerInfo.size() > 1) {
            mEditSubLayout[1].removeView(mAddDrawLayerInfo.get(aIndex).mDrawPen);
            mAddDrawLayerItemView.removeView(mAddDrawLayerInfo.get(aIndex).mAddDrawLayerItem);
            mAddDrawLayerInfo.get(aIndex).mDrawPen.clearBitmap();
            mAddDrawLayerInfo.get(aIndex).mAddDrawLayerItem.clear();
            // The list entry is dropped only after its views are detached and cleared, since every
            // step above looks it up by aIndex.
            mAddDrawLayerInfo.remove(aIndex);
            mChangeCheck = false;
        }
        requestDrawLayerIndex();
    }

    @Override
    public void drawLayerVisible(int index, boolean set, boolean noti) {
        // set shows or hides the layer's pen view, and noti only controls the toast.
        if (set) {
            mAddDrawLayerInfo.get(index).mDrawPen.setVisibility(View.VISIBLE);
            if (noti) {
                Util.callToast(mToast, R.string.layer_unhide);
            }
        } else {
            mAddDrawLayerInfo.get(index).mDrawPen.setVisibility(View.GONE);
            if (noti) {
                Util.callToast(mToast, R.string.layer_hiding);
            }
        }

        mChangeCheck = false;
    }

    private void requestDrawLayerIndex() {
        if (mAddDrawLayerInfo == null) {
            return;
        }
        //addDrawlayer 된 것들 지우고.
        mAddDrawLayerItemView.removeAllViews();

        //뷰에 있는 DrawLayer,
        List<Integer> drawlayerIndex = new ArrayList<Integer>();

        // Walks from the last child down, so slots are collected in descending order. Children
        // tagged 30 at positions 2 and 5 give [5, 2], and layer 0 then takes the highest slot.
        for (int i = mEditSubLayout[1].getChildCount() - 1; i >= 0; i--) {
            View child = mEditSubLayout[1].getChildAt(i);
            Object tag = child.getTag();
            if (tag != null && (Integer) tag == 30) {
                drawlayerIndex.add(i);
            }
        }
        //추가해준다.
        for (int i = 0; i < mAddDrawLayerInfo.size(); i++) {
            View view = mAddDrawLayerInfo.get(i).mDrawPen;
            // When there are fewer tagged slots than layers, the pen is appended at the end. A
            // placeholder 0 is pushed onto the front so the list grows toward the layer count.
            if (drawlayerIndex.size() < mAddDrawLayerInfo.size()) {
                mEditSubLayout[1].addView(view);
                drawlayerIndex.add(0, 0);
            } else {
                int requestIndex = drawlayerIndex.get(i);
                View requesView = mEditSubLayout[1].getChildAt(requestIndex);
                if (!requesView.equals(view)) {
                    if (view.getParent() != null) {
                        mEditSubLayout[1].removeView(view);
                    }
                    // Removing the view first can shift later children down by one, so a saved
                    // slot may now lie past the end.
                    if (requestIndex > mEditSubLayout[1].getChildCount()) //for safe
                        requestIndex = mEditSubLayout[1].getChildCount();
                    mEditSubLayout[1].addView(view, requestIndex);
                }
            }
            mAddDrawLayerInfo.get(i).mDrawPen.setDrawing(false);
            mAddDrawLayerItemView.addView(mAddDrawLayerInfo.get(i).mAddDrawLayerItem);
            mAddDrawLayerInfo.get(i).mAddDrawLayerItem.setIndex(i);
            mAddDrawLayerInfo.get(i).mAddDrawLayerItem.setDelBtnEnable(true);

            mAddDrawLayerInfo.get(i).mDrawPen.setDrawing(false);
        }
        checkDrawLayerFocus();

        if (Util.getScreenWidth(this) > Util.getScreenHeight(this) && SkyPenFeature.USE_HIDE_NAVIBAR) {
            if (mAddDrawLayerInfo.size() > 4) {
                // In landscape with a hidden navigation bar, the scroll shows four and a half
                // rows. A layer list view 400 pixels tall gives h = 100 and a scroll height of
                // 450.
                int h = this.mAddDrawLayerItemView.getHeight() / 4;
                if (mAddDrawLayerLayout != null) {
                    View addDrawLayerScroll = mAddDrawLayerLayout.findViewById(R.id.AddDrawLayerScroll);
                    addDrawLayerScroll.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h * 4 + h / 2));
                }
            } else {
                if (mAddDrawLayerLayout != null) {
                    View addDrawLayerScroll = mAddDrawLayerLayout.findViewById(R.id.AddDrawLayerScroll);
                    addDrawLayerScroll.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            }
        } else {
            if (mAddDrawLayerLayout != null) {
                View addDrawLayerScroll = mAddDrawLayerLayout.findViewById(R.id.AddDrawLayerScroll);
                addDrawLayerScroll.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }

        // A lone layer keeps its delete button off.
        if (mAddDrawLayerInfo.size() == 1) {
            mAddDrawLayerInfo.get(0).mAddDrawLayerItem.setDelBtnEnable(false);  //dontDelete
        }

        if (mAddDrawLayerLayout != null ) {
            // Adding more layers is disabled once there are three.
            if (mAddDrawLayerInfo.size() >= 3) {
                setBtnEnable((ImageButton) mAddDrawLayerLayout.findViewById(R.id.ImgBtn_AddDrawLayer), false);  //dontAdd
            } else {
                setBtnEnable((ImageButton) mAddDrawLayerLayout.findViewById(R.id.ImgBtn_AddDrawLayer), true);
            }
        }
    }


    private void checkDrawLayerFocus() {
        if (mAddDrawLayerInfo == null) {
            return;
        }
        int cntLayer = mAddDrawLayerInfo.size();
        mDrawLayerCntView.setText("" + cntLayer);

        boolean checked = false;
        for (int i = 0; i < cntLayer; i++) {
            if (mAddDrawLayerInfo.get(i).mAddDrawLayerItem.getFocus()) {
                mDrawLayerFocusIndex = i;
                mAddDrawLayerInfo.get(i).mDrawPen.setDrawing(true);
                // The undo buttons follow the focused layer's history. Every unfocused layer loses
                // its undo data and is disabled on each call.
                setVisibleUndoBtn(mAddDrawLayerInfo.get(i).mDrawPen.getUndoSize(), mAddDrawLayerInfo.get(i).mDrawPen.getUndoIndex());
                checked = true;
            } else {
                mAddDrawLayerInfo.get(i).mDrawPen.clearUndoAllData();
                mAddDrawLayerInfo.get(i).mDrawPen.setLayerEnable(false);
            }
        }

        // With no focused layer, layer 0 gets focus, so a non-empty list always has one layer to
        // draw on.
        if (!checked) { mDrawLayerFocusIndex = 0;
            if (mAddDrawLayerInfo.size() > 0 && mAddDrawLayerInfo.get(0) != null) {
                mAddDrawLayerInfo.get(0).mAddDrawLayerItem.setFocus(true);    //forceFocus
                mAddDrawLayerInfo.get(0).mDrawPen.setDrawing(true);
                mAddDrawLayerInfo.get(0).mDrawPen.setUpPen(SettingInfo.mPenKind);
                setVisibleUndoBtn(mAddDrawLayerInfo.get(0).mDrawPen.getUndoSize(),
                        mAddDrawLayerInfo.get(0).mDrawPen.getUndoIndex());
            }
        }
    }

    private int findDrawLayerFocus() {
        if (mAddDrawLayerInfo == null) {
            mDrawLayerFocusIndex = 0;
            return 0;
        }
        for (int i = 0; i < mAddDrawLayerInfo.size(); i++) {
            if (mAddDrawLayerInfo.get(i).mAddDrawLayerItem.getFocus()) {
                mDrawLayerFocusIndex = i;
                return mDrawLayerFocusIndex;
            }
        }
        // No focus was found, so checkDrawLayerFocus forces layer 0 and 0 is returned.
        checkDrawLayerFocus();
        mDrawLayerFocusIndex = 0;
        return mDrawLayerFocusIndex;
    }

    private void setMergeDrawLayer() {
        if (mAddDrawLayerInfo != null && mAddDrawLayerInfo.size() > 1) {
            // The last layer has no following layer to merge into, so nothing happens there. A
            // single layer is never merged either.
            if (mDrawLayerFocusIndex < mAddDrawLayerInfo.size() - 1) {

                //선택된 녀석을 합치는 녀석에게 적용해주고.
                Bitmap thumb = mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen.getBitmapDat();
                // Saved because drawLayerDelete rebuilds the list. The deleted layer was the
                // focused one, so checkDrawLayerFocus forces focus onto layer 0 and resets
                // mDrawLayerFocusIndex to 0.
                int index = mDrawLayerFocusIndex;
                if (thumb != null) {
                    mAddDrawLayerInfo.get(mDrawLayerFocusIndex + 1).mDrawPen.setReadDat(thumb);
                    drawLayerDelete(mDrawLayerFocusIndex);  //선택된 녀석을 지운다.
                }

                // Clears the focus that was forced onto layer 0 before focus is put back on the
                // saved index. When thumb was null, this is the same layer that gets refocused
                // below.
                mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mAddDrawLayerItem.setFocus(false);
                mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen.setDrawing(false);

                // After the deletion, the layer merged into has shifted down into the saved index.
                // Example: with three layers and focus on 1, layer 1 is drawn into layer 2 and
                // removed, and the old layer 2 becomes index 1.
                mDrawLayerFocusIndex = index;
                mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mAddDrawLayerItem.setFocus(true);
                mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen.setDrawing(true);
                mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen.setUpPen(SettingInfo.mPenKind);
                setVisibleUndoBtn(mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen.getUndoSize(),
                        mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen.getUndoIndex());

                setDrawLayerThumbImageView();
            }
        }
    }

    private void setDefaultAddImg(int x, int y, int w, int h, int a, int resId) {
        // Decodes the resource at a third of w and h. If decoding fails, a blank 10 by 10 bitmap
        // stands in so the item is still added.
        Bitmap img = Util.setDrawBitmap(getResources(), resId, w / 3, h / 3, 2, false);
        if (img == null) {
            img = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        }
        Bitmap imgAlpha = Util.setTransBitmap(this, img);
        AddImage ai = getNewImage(w, h, a, false, -1, 254);
        ai.setStartPos(x, y);
        if (imgAlpha != null) {
            ai.setImgAdd(imgAlpha, false);
            String path = saveTempImage(imgAlpha);
            // The path is set only if the temporary copy was saved.
            if (path != null) {
                ai.setImagePath(path);
            }
        }
        mAddItems.add(ai);
        mEditSubLayout[1].addView(mAddItems.
                get(mAddItems.size() - 1), getAddItemIndex());
    }

    private void setDefaultAddText(int x, int y, int w, int h, String text, int tag) {
        // The text box uses width w and wraps its height to the content.
        AddText at = getNewText(false, text, mFontInfo, w, ViewGroup.LayoutParams.WRAP_CONTENT, 0f, -1, tag, true);
        at.setPos(x, y);
        mAddItems.add(at);
        mChangeCheck = false;
        int size = mAddItems.size() - 1;
        mEditSubLayout[1].addView(mAddItems.get(mAddItems.size() - 1), getAddItemIndex());
    }
}
