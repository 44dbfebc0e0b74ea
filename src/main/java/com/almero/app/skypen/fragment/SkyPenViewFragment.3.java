package com.almero.app.skypen.fragment;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.SensorEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.almero.app.skypen.R;
import com.almero.app.skypen.SkyPenFeature;
import com.almero.app.skypen.common.Util;
import com.almero.app.skypen.component.AddItemInfoByte;
import com.almero.app.skypen.component.AddRecordInfoByte;
import com.almero.app.skypen.component.AddVideoInfo;
import com.almero.app.skypen.component.FontInfoByte;
import com.almero.app.skypen.component.WriteEditSrc;
import com.almero.app.skypen.component.listener.AddRecordListener;
import com.almero.app.skypen.component.listener.AddVideoListener;
import com.almero.app.skypen.data.SettingInfo;
import com.almero.app.skypen.data.fileinfo.SkyPenDataNormalByte;
import com.almero.app.skypen.page.customview.AddImage;
import com.almero.app.skypen.page.customview.AddItemParent;
import com.almero.app.skypen.page.customview.AddText;
import com.almero.app.skypen.page.customview.SkyPenViewLayout;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SkyPenViewFragment extends Fragment implements AddVideoListener, View.OnTouchListener,
        View.OnClickListener, SensorEventListener, SkyPenViewLayout.Callback, AddRecordListener, AddText.ViewListener {

    public interface Callback {
        public void onMemoViewMoveVnote(int folderId);

        public void onMemoViewDeleteMemo(int idx);

        public void onMemoViewMemoChange(int motion);

        public void onMemoViewAniStop();

        public void onMemoViewAniSet(int motion);

        public void onMemoViewInitCallBack();

        public void onMemoMenuInitCallBack(boolean enable);

        public void onMemoDelete();

        public void onMemoMenuClick();

        public void onMemoViewNoMemo();

        public void onMemoViewPageClick();

        public void onMemoRefreshList();

        public void onMemoViewUpdateFolderId(int folderId, int idx);

        public int getActionbarButtonWidth();

    }

    private SkyPenViewLayout mCurrMainLayout;
    private ViewGroup mCurrImageView;
    
    private List<AddItemParent> mAddItems;

    private boolean mWideDisplay = false;

    private SkyPenDataNormalByte mMemoData;

    private String mDir;

    private int mTemplateType;
    private int mTemplateUserId;
    
    /**
     * Restores the saved memo onto the canvas: background, image and text items, pen layers and
     * hand writing. Positions and sizes are rescaled when the stored canvas size differs from the
     * current one.
     */
    private void initLoadData() {
        // Without memo data, the views and background from the previous memo stay in place.
        if (mMemoData == null) {
            return;
        }

        int mBgIndex = mMemoData.getBackImgIdx();
        // Release the resources held by image and text children before they are detached by
        // removeAllViews below.
        for (int i = 0; i < mCurrImageView.getChildCount(); i++) {
            View view = (View) mCurrImageView.getChildAt(i);
            if (view instanceof AddImage) {
                AddImage addImage = (AddImage) view;
                addImage.clearResource();
            }
            else if (view instanceof AddText) {
                AddText addText = (AddText) view;
                addText.clearResource();
            }

        }
        mCurrMainLayout.setImagePath(null);
        mCurrImageView.removeAllViews();

        // BackGround
        if (mBgIndex == -1) {
            Bitmap bm = null;

            if (Util.checkFile(getActivity(), mDir, "User_BG.png", 0)) {
                bm = Util.loadBitmapToJpg(getActivity(), mDir, "User_BG.png", 0);
            }
            else if (Util.checkFile(getActivity(), mDir, "User_BG.jpg", 0)) {
                bm = Util.loadBitmapToJpg(getActivity(), mDir, "User_BG.jpg", 0);
            }

            if (bm != null) {
                Drawable backgroundDrawable = new BitmapDrawable(bm);
                mCurrImageView.setBackgroundDrawable(backgroundDrawable);
            }
            else {
                mBgIndex = 13;
                if (SkyPenFeature.USE_RES_THEME)
                    mCurrImageView.setBackgroundResource(SettingInfo.getBackImgListIdx(mBgIndex));
                else
                    mCurrImageView.setBackgroundDrawable(Drawable.createFromPath(SettingInfo.getBackImgListPath(mBgIndex)));
            }
        }
        else if (mBgIndex >= 0 && mBgIndex < 27) {
            if (SkyPenFeature.USE_RES_THEME)
                mCurrImageView.setBackgroundResource(SettingInfo.getBackImgListIdx(mBgIndex));
            else
                mCurrImageView.setBackgroundDrawable(Drawable.createFromPath(SettingInfo.getBackImgListPath(mBgIndex)));
        }
        else {
            // Any other value is applied directly as a color int.
            mCurrImageView.setBackgroundColor(mBgIndex);
        }

        if (mAddItems != null && !mAddItems.isEmpty()) {
            mAddItems.clear();
        }

        // Scale factors map the saved canvas onto the current one. For example, a saved width of
        // 720 and a current width of 1080 give rateW = 1.5. When the sizes match, the factor stays
        // exactly 1.0, and the float comparisons below skip all rescaling.
        float rateW = 1.0f;
        float rateH = 1.0f;
        int mSavedSize[] = mMemoData.getCanvasSize();
        if (mSavedSize[0] != SettingInfo.mSize[0]) {
            rateW = (float)SettingInfo.mSize[0] / (float)mSavedSize[0];
        }
        if (mSavedSize[1] != SettingInfo.mSize[1]) {
            rateH = (float)SettingInfo.mSize[1] / (float)mSavedSize[1];
        }
        // The current size is stored before anything is saved, so a memo that is saved here loads
        // next time with factors of 1.0.
        mMemoData.setCanvasSize(SettingInfo.mSize[0], SettingInfo.mSize[1]);

        // Image
        List<AddItemInfoByte> mAddItemInfo = mMemoData.getAddItemInfo();
        List<ImageView> draws = new ArrayList<ImageView>();
        if (mAddItemInfo != null && !mAddItemInfo.isEmpty()) {

            for (int i = 0; i < mAddItemInfo.size(); i++) {
                AddItemInfoByte tempInfo = (AddItemInfoByte) mAddItemInfo.get(i);

                // Item geometry is scaled in place on the stored info objects, and the int cast
                // truncates: 101 * 1.5 = 151.5 becomes 151.
                tempInfo.mWidth = (int) (tempInfo.mWidth * rateW);
                tempInfo.mHeight = (int) (tempInfo.mHeight * rateH);
                tempInfo.mCurrX = (int) (tempInfo.mCurrX * rateW);
                tempInfo.mCurrY = (int) (tempInfo.mCurrY * rateH);

                if (tempInfo.mType == 0) {
                    AddImage template = getNewImage(tempInfo.mWidth,
                            tempInfo.mHeight, tempInfo.mDegree, false, tempInfo.mItemAttr,
                            tempInfo.mTrans);

                    template.setItemTag(tempInfo.mItemTag);
                    template.setPos(tempInfo.mCurrX, tempInfo.mCurrY);
                    template.setLocation(tempInfo.mLocation);
                    // Tag 6 keeps several file names separated by ';'. A file that fails to decode
                    // is replaced by a placeholder drawable, so the frame count always equals the
                    // name count.
                    if (tempInfo.mItemTag == 6) {
                        String imagePath = tempInfo.mImagePath;
                        String[] images = imagePath.split(";");
                        List<Bitmap> flash = new ArrayList<Bitmap>();
                        for (int index = 0; index < images.length; index++) {
                            String sourcePath = mDir + "/image/" + images[index];
                            Bitmap image = BitmapFactory.decodeFile(sourcePath);
                            if (image != null) {
                                flash.add(image);
                            }
                            else {
                                flash.add(BitmapFactory.decodeResource(this.getResources(), R.drawable.edit_close_nor));
                            }
                        }
                        if (mAddItems != null && flash != null) {
                            template.setImagePath(imagePath);
                            template.setFlashImgAdd(flash);
                            mAddItems.add(template);
                            mCurrImageView.addView(template);
                        }

                    }
                    else {
                        String imagePath = tempInfo.mImagePath;
                        // Drops the leading "/image/" (7 characters), so "/image/a.jpg" becomes
                        // "a.jpg" and the item resolves under mDir + "/image/".
                        if (imagePath.indexOf("/image") >= 0)
                            imagePath = imagePath.substring(
                                    ("/image").length() + 1, 
                                    imagePath.length());
                        
                        String sourcePath = mDir + "/image/" + imagePath;
                        Bitmap tempImage = BitmapFactory.decodeFile(sourcePath);

                        // The path is recorded only for a file that exists. The item is shown only
                        // when a bitmap was decoded; otherwise it is left out of mAddItems.
                        if (Util.checkExistFile(sourcePath)) {
                            template.setImagePath(imagePath);
                            tempImage = BitmapFactory.decodeFile(sourcePath);
                        }
                        if (mAddItems != null && tempImage != null) {
                            template.setImgAdd(tempImage, false);
                            mAddItems.add(template);
                            mCurrImageView.addView(template);
                        }
                    }

                }
                else if (tempInfo.mType == 3) {
                    FontInfoByte fontinfo = tempInfo.mFontInfo;
                    AddText edittext = getNewText(false, tempInfo.mTextString, fontinfo,
                            tempInfo.mWidth, tempInfo.mHeight, tempInfo.mDegree, tempInfo.mItemAttr, tempInfo.mItemTag);
                    edittext.setPos(tempInfo.mCurrX, tempInfo.mCurrY);
                    edittext.setViewListener(this);
                    if (tempInfo.mItemTag == 1) {
                        edittext.setChecked(tempInfo.mChecked);
                    }
                    else if (tempInfo.mItemTag == 4) {
                        edittext.setDateInfo(tempInfo.mDateInfo, tempInfo.mTextString);
                    }
                    if (mAddItems != null) {
                        mAddItems.add(edittext);
                        mCurrImageView.addView(edittext);
                    }
                }
            }
        }
        
        // The rescaled item info is written back only when the canvas size changed.
        if (!(Float.compare(rateW, 1.0F) == 0 && Float.compare(rateH, 1.0F) == 0) && mAddItemInfo != null) {
            mMemoData.setAddItemInfo(mAddItemInfo);
        }

        // Hand dat
        Bitmap handBitmap = null;
        WriteEditSrc handWriteInfo = (WriteEditSrc) mMemoData.getHandDat();
        if (handWriteInfo != null && handWriteInfo.mImgByte != null) {
            handBitmap = Util.byte2Bitmap(handWriteInfo.mImgByte);

            // The hand-writing bitmap is stretched to the full current canvas, not by the item
            // factors.
            if (!(Float.compare(rateW, 1.0F) == 0 && Float.compare(rateH, 1.0F) == 0)) {
                if (handBitmap != null) {
                    Bitmap temp = Bitmap.createScaledBitmap(handBitmap, SettingInfo.mSize[0],
                            SettingInfo.mSize[1], false);
                    handBitmap.recycle();
                    handBitmap = temp;
                }
            }
        }

        // Pen dat
        RelativeLayout.LayoutParams parm = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        // On wide displays, the pen layers extend 21dp past the right edge.
        if (mWideDisplay) {
            parm.rightMargin = -Util.getPxFromDip(getActivity(), 21);
        }

        if (mMemoData.penArraySize() > 0) {
            // Layers are visited from last to first, so index 0 is the last layer, and only
            // visible layers are used. Inserting at position 0 of draws leaves draws in ascending
            // layer order.
            for (int index = 0; index < mMemoData.penArraySize(); index++) {
                if (mMemoData.getDrawLayerViewState(mMemoData.penArraySize() - 1 - index)) {

                    Bitmap tempBitmap = mMemoData.getPenDat(mMemoData.penArraySize() - 1 - index);

                    if (tempBitmap != null) {
                        // Work on a mutable ARGB_8888 copy so that scaling and recycling act on
                        // the copy. When a rescale happens, the stored layer is replaced by the
                        // scaled copy.
                        Bitmap penBitmap = tempBitmap.copy(Bitmap.Config.ARGB_8888, true);

                        if (penBitmap != null) {
                            if (!(Float.compare(rateW, 1.0F) == 0 && Float.compare(rateH, 1.0F) == 0)) {
                                Bitmap temp = Bitmap.createScaledBitmap(penBitmap, SettingInfo.mSize[0],
                                        SettingInfo.mSize[1], false);
                                penBitmap.recycle();

                                penBitmap = temp;
                                mMemoData.setPenDat(mMemoData.penArraySize() - 1 - index, penBitmap);
                            }

                            // Hand writing is merged into the last layer only, and only if that
                            // layer is visible. It is drawn at x = 15px and y = 48dp, beneath the
                            // pen strokes. The merged result is saved at once, and handBitmap is
                            // cleared so the merge cannot repeat.
                            if (index == 0 && handBitmap != null) {
                                Bitmap mergeBitmap = Bitmap.createBitmap(penBitmap.getWidth(), penBitmap.getHeight(),
                                        Bitmap.Config.ARGB_8888);
                                Canvas canvas = new Canvas(mergeBitmap);
                                Paint paint = new Paint(Paint.DITHER_FLAG);
                                canvas.drawBitmap(handBitmap, 15, Util.getPxFromDip(getActivity(), 48), paint);
                                canvas.drawBitmap(penBitmap, 0, 0, paint);

                                mMemoData.setPenDat(mMemoData.penArraySize() - 1 - index, mergeBitmap);
                                Util.saveData(getActivity(), mDir, mMemoData, true, 0);
                                penBitmap.recycle();

                                penBitmap = Bitmap.createBitmap(mergeBitmap);
                                mergeBitmap.recycle();
                                handBitmap.recycle();
                                handBitmap = null;
                            }

                            ImageView mDrawPen = new ImageView(getActivity());
                            mDrawPen.setImageBitmap(penBitmap);
                            mDrawPen.setScaleType(ImageView.ScaleType.FIT_XY);
                            draws.add(0, mDrawPen);
                            mCurrImageView.addView(mDrawPen, parm);
                        }

                    }

                }
            }
        }

        // The saved tag list gives the z-order. Tag 30 takes the next pen layer, counting down
        // from the end of draws. Any other tag takes the next add item in load order. Tags beyond
        // the available views are skipped, and views without a tag are not re-added. If the tag
        // list is null, the load order above is kept.
        List<Integer> tag = mMemoData.getItemTag();
        if (mAddItems != null && tag != null) {

            mCurrImageView.removeAllViews();
            int count = draws.size() - 1;
            Iterator<AddItemParent> item = mAddItems.iterator();

            for (int i = 0; i < tag.size(); i++) {

                int vteg = (Integer) tag.get(i);
                if (vteg == 30) {
                    if (count >= 0) {
                        mCurrImageView.addView((View) draws.get(count), parm);
                        count--;
                    }
                }
                else {
                    if (item.hasNext()) {

                        mCurrImageView.addView((View) item.next());

                    }
                }
            }

        }
        mTemplateType = (int) mMemoData.getTemplateType();
        mTemplateUserId = (int) mMemoData.getTemplateUserId();

        draws.clear();

        // Video and record positions are rescaled in place. The memo is then saved, so the stored
        // geometry matches the current canvas size.
        if (!(Float.compare(rateW, 1.0F) == 0 && Float.compare(rateH, 1.0F) == 0)) {
            // Video
            AddVideoInfo mAddVideoInfo = mMemoData.getAddVideoInfo();
            if (mAddVideoInfo != null && mAddVideoInfo.mVideoAdded) {
                mAddVideoInfo.mCurrX = (int) (mAddVideoInfo.mCurrX * rateW);
                mAddVideoInfo.mCurrY = (int) (mAddVideoInfo.mCurrY * rateH);
                mAddVideoInfo.mWidth = (int) (mAddVideoInfo.mWidth * rateW);
                mAddVideoInfo.mHeight = (int) (mAddVideoInfo.mHeight * rateH);
            }

            // Record 
            List<AddRecordInfoByte> recordInfo = mMemoData.getAddRecordInfo(); 
            if (recordInfo != null && !recordInfo.isEmpty()) {
                for (int i=0;i<recordInfo.size();i++) {
                    recordInfo.get(i).mRecordX = (int) (recordInfo.get(i).mRecordX * rateW);
                    recordInfo.get(i).mRecordY = (int) (recordInfo.get(i).mRecordY * rateH);
                }
            }
            
            Util.saveData(getActivity(), mDir, mMemoData, true, 0);
        }

        // The view image path is set only after the whole canvas has been rebuilt.
        mCurrMainLayout.setImagePath(mDir + "/MemoView.jpg");
    }
}
