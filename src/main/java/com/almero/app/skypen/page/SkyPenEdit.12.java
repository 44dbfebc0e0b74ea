package com.almero.app.skypen.page;

import android.annotation.TargetApi;
import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.SensorEventListener;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;
import com.almero.app.skypen.R;
import com.almero.app.skypen.SkyPenConst;
import com.almero.app.skypen.SkyPenFeature;
import com.almero.app.skypen.common.Util;
import com.almero.app.skypen.component.AddDrawLayerInfo;
import com.almero.app.skypen.component.AddItemInfoByte;
import com.almero.app.skypen.component.AddRecordInfoByte;
import com.almero.app.skypen.component.AddVideoInfo;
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
import com.almero.app.skypen.data.fileinfo.SkyPenDataNormalByte;
import com.almero.app.skypen.fragment.SetBrushStyleFragment;
import com.almero.app.skypen.page.customview.AddDrawLayerItem;
import com.almero.app.skypen.page.customview.AddImage;
import com.almero.app.skypen.page.customview.AddItemParent;
import com.almero.app.skypen.page.customview.AddRecord;
import com.almero.app.skypen.page.customview.AddText;
import com.almero.app.skypen.page.customview.AddVideo;
import com.almero.app.skypen.page.customview.OneHandPopup;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Activity that edits one page. It acts as listener for its item views, pen layers, pickers and
 * dialogs.
 */
@TargetApi(19)
public class SkyPenEdit extends Activity implements AddImageListener,
        View.OnClickListener, HandWriteFrameListener, HandWriteEditListener,
        SensorEventListener, AddVideoListener, AddRecordListener,
        ColorPickerListener, ColorSpoidListener, AddObjectListener,
        AddTextListener, View.OnHoverListener, AddDrawLayerItemListener, DrawPenListener,
        TemplateDialogListener, HandWriteLayoutListener, SetBrushStyleFragment.Callback,
        OneHandPopup.OneHandPopupListener {
    private static String TAG = "SkyPenEdit";
    private static boolean LOG = false;

    private Menu mMenu;

    private SkyPenDataNormalByte mMemoData;
    private AddVideoInfo mAddVideoInfo;
    private List<AddItemInfoByte> mAddItemInfo;
    private List<AddRecordInfoByte> mAddRecordInfo;
    private List<AddRecord> mAddRecord;
    private List<AddDrawLayerInfo> mAddDrawLayerInfo;
    private int mDrawLayerFocusIndex;
    private ViewGroup mAddDrawLayerItemView;
    /**
     * This is incremented for every layer item created.
     */
    private int mDrawLayerCnt;
    // 0 : background, 1 : items and pen layers, 2 : video, 3 : voice records
    private ViewGroup[] mEditSubLayout;
    private boolean mVideoAdded;
    private AddVideo mAddVideo;
    private List<AddItemParent> mAddItems;

    private ImageButton[] mToolBarBtn;

    private ImageButton[] mSubMenuBtn;

    private LinearLayout mViewOption;
    private boolean mCreate;
    private Button mCoverEdit;

    private int mEditModeType;
    private boolean mEditMode;
    private Bitmap mBgBitmap;
    /**
     * -1 means a user image, 0..26 a theme index, and any other value a background color.
     */
    private int mBgIndex;
    private int mEditWidth;
    private int mEditHeight;
    /**
     * 1 means item files are read from the cache directory.
     */
    private int mStartType;
    private String mDir;
    private String mCacheDir;
    private String mPageCopyDir;
    private boolean mPageCopyStatus;
    private int mPosition;
    private int mTemplateType;
    private Toast mToast;

    /**
     * Loads the page into the edit layouts: background, items, video, voice records and pen
     * layers, each scaled from the saved canvas size to the current one. loadType is passed
     * through to the file helpers.
     */
    private void initLoadData(int loadType) {

        if (LOG)
            Log.d(TAG, "initLoadData() : " + loadType);

        // Nothing is loaded unless the page data, the layer list and the item list all exist.
        if (mMemoData == null || mAddDrawLayerInfo == null || mAddItems == null)
            return;

        // 13 means "use the index stored with the page". It is also the theme index used below
        // when no user image exists.
        if (mBgIndex == 13) {
            mBgIndex = mMemoData.getBackImgIdx();
        }

        // -1 selects a user background image in mDir. When copying a page, the image is first
        // copied from the source directory. A JPG source is stored under the PNG name.
        if (mBgIndex == -1) {
            if (mPageCopyStatus) {
                String copyDir = mPageCopyDir;
                if (mPageCopyDir == null) {
                    // With no explicit copy source, this uses the directory of the previous
                    // position.
                    copyDir = getDirByPosition(mPosition - 1);
                }

                if (Util.checkFile(SkyPenEdit.this, copyDir, "User_BG.png",
                        loadType)) {
                    Util.copyFile(SkyPenEdit.this, copyDir + "/"
                            + "User_BG.png", mDir,
                            "User_BG.png");
                } else if (Util.checkFile(SkyPenEdit.this, copyDir,
                        "User_BG.jpg", loadType)) {
                    Util.copyFile(SkyPenEdit.this, copyDir + "/"
                            + "User_BG.jpg", mDir,
                            "User_BG.png");
                }
            }

            if (Util.checkFile(SkyPenEdit.this, mDir, "User_BG.png", loadType)) {
                mBgBitmap = Util.loadBitmapToJpg(SkyPenEdit.this, mDir,
                		"User_BG.png", loadType);
            } else if (Util.checkFile(SkyPenEdit.this, mDir, "User_BG.jpg", loadType)) {
                mBgBitmap = Util.loadBitmapToJpg(SkyPenEdit.this, mDir,
                		"User_BG.jpg", loadType);
            } else {
                mBgBitmap = null;
            }

            if (mBgBitmap != null) {
                // Only the width is compared. An image with matching width but a different height
                // is used as is.
                if (mBgBitmap.getWidth() != mEditWidth) {
                    mBgBitmap = Util.bitmapResize(mBgBitmap, mEditWidth, mEditHeight);
                }

                // The resize may yield null. In that case the background is left untouched.
                if (mBgBitmap != null) {

                    Drawable bdr = new BitmapDrawable(mBgBitmap);
                    mEditSubLayout[0].setBackgroundDrawable(bdr);
                }
            } else {
                // No user image was found, so fall back to theme 13. mBgIndex is rewritten so
                // later code sees a theme index.
                mBgIndex = 13;
                if (SkyPenFeature.USE_RES_THEME) {
                    mEditSubLayout[0].
                    setBackgroundResource(SettingInfo.getBackImgListIdx(mBgIndex));
                } else {
                    mEditSubLayout[0].
                    setBackgroundDrawable(Drawable
                            .createFromPath(SettingInfo.getBackImgListPath(mBgIndex)
                            ));
                }
            }
        }
        else if (mBgIndex >= 0 && mBgIndex < 27) {
            if (SkyPenFeature.USE_SAVE_THEME_BG) {

                if (mBgBitmap != null) {
                    // The previous bitmap is recycled before the new theme image replaces it.
                    mBgBitmap.recycle();
                    mBgBitmap = null;
                }

                if (SkyPenFeature.USE_RES_THEME) {
                    mBgBitmap = BitmapFactory.
                            decodeResource(getResources(),
                                    SettingInfo.getBackImgListIdx(mBgIndex));
                } else {
                    mBgBitmap = BitmapFactory
                            .decodeFile(
                                    SettingInfo.getBackImgListPath(mBgIndex));
                }

                if (mBgBitmap != null) {
                    Drawable bdr = new BitmapDrawable(mBgBitmap);
                    mEditSubLayout[0].setBackgroundDrawable(bdr);
                    // After a successful decode, the theme is held as a bitmap, and mBgIndex is
                    // set to -1 like a user image.
                    mBgIndex = -1;
                }
            } else {
                if (SkyPenFeature.USE_RES_THEME) {
                    mEditSubLayout[0].setBackgroundResource(SettingInfo
                            .getBackImgListIdx(mBgIndex));
                } else {
                    mEditSubLayout[0]
                            .setBackgroundDrawable(Drawable
                                    .createFromPath(SettingInfo
                                            .getBackImgListPath(mBgIndex)));
                }
            }
        } else {
            // Any value other than -1 or 0..26 is used directly as a color int.
            mEditSubLayout[0].setBackgroundColor(mBgIndex);
        }

        if (mAddItems != null) {
            if (!mAddItems.isEmpty()) {
                mAddItems.clear();
            }
        }

        // scale factors from the saved canvas size to the current one
        int[] saveCanvasSize = mMemoData.getCanvasSize();
        // These are per-axis factors from the saved canvas size to the current one. For example,
        // saved 720x1280 on a 1080x1920 canvas gives rw = rh = 1.5. An item at x = 101 then moves
        // to (int) 151.5 = 151. The cast truncates.
        float rw = 1f;
        float rh = 1f;
        if (saveCanvasSize[0] != SettingInfo.mSize[0]) {
            rw = (float) SettingInfo.mSize[0] / saveCanvasSize[0];
        }
        if (saveCanvasSize[1] != SettingInfo.mSize[1]) {
            rh = (float) SettingInfo.mSize[1] / saveCanvasSize[1];
        }

        // The current size is stored only after rw and rh are computed. After this call,
        // getCanvasSize returns the current size, so the scale factors could no longer be derived.
        mMemoData.setCanvasSize(SettingInfo.mSize[0], SettingInfo.mSize[1]);
        mAddItemInfo = mMemoData.getAddItemInfo(); // get AddItem info
        mEditSubLayout[1].removeAllViews();

        if (mAddItemInfo != null) {

            if (!mAddItemInfo.isEmpty()) {
                for (int i = 0; i < mAddItemInfo.size(); i++) {
                    AddItemInfoByte tempInfo = mAddItemInfo.get(i);
                    if (tempInfo != null) {
                        // Sizes and positions are scaled in place on the info objects. When either
                        // factor differs from 1, the scaled list is written back with
                        // setAddItemInfo below.
                        tempInfo.mWidth = (int) (tempInfo.mWidth * rw);
                        tempInfo.mHeight = (int) (tempInfo.mHeight * rh);
                        tempInfo.mCurrX = (int) (tempInfo.mCurrX * rw);
                        tempInfo.mCurrY = (int) (tempInfo.mCurrY * rh);
                        // Edit mode type 2 resets every item attribute to 0.
                        if(mEditModeType == 2) {
                            tempInfo.mItemAttr = 0;
                        }

                        if (tempInfo.mType == 0) { // Image
                        	// Create Image
                            AddImage template = getNewImage(tempInfo.mWidth,
                                    tempInfo.mHeight, tempInfo.mDegree, false,
                                    tempInfo.mItemAttr, tempInfo.mTrans);
                            template.setStartPos(tempInfo.mCurrX,
                                    tempInfo.mCurrY);
                            template.setLocation(tempInfo.mLocation);
                            template.setItemTag(tempInfo.mItemTag);
                            // Tag 6 holds several file names separated by ";". Each existing file
                            // is copied into the cache under a time-based name, and the new names
                            // are joined again with ";". Missing files or failed copies show a
                            // toast and are left out of both the path and the bitmap list.
                            if (tempInfo.mItemTag == 6) {
                                String imgPath = tempInfo.mImagePath;
                                Bitmap tempimg = null;
                                String path = "";
                                String[] imgPathList = imgPath.split(";");
                                String saveImgPath = "";
                                List<Bitmap> list = new ArrayList<Bitmap>();

                                for (int j = 0; j < imgPathList.length; j++) {

                                    if (mStartType == 1) {
                                        path = mCacheDir
                                                + "/image/" + imgPathList[j];
                                    } else {

                                        if (mPageCopyStatus) {
                                            String copyDir = mPageCopyDir;
                                            if (mPageCopyDir == null) {
                                                copyDir = getDirByPosition(mPosition - 1);
                                            }
                                            path = copyDir
                                                    + "/image/" + imgPathList[j];
                                        } else {
                                            path = mDir + "/image/" + imgPathList[j];
                                        }
                                    }

                                    if (Util.checkExistFile(path)) {

                                        tempimg = BitmapFactory.decodeFile(path);
                                        String strImgName = System
                                                .currentTimeMillis()
                                                + ".png";
                                        if (Util.copyFile(
                                                SkyPenEdit.this,
                                                path,
                                                mCacheDir
                                                        + "/image",
                                                strImgName)) {
                                            if (saveImgPath.length() > 0) {
                                                saveImgPath = saveImgPath
                                                        + ";";
                                            }

                                            saveImgPath = saveImgPath
                                                    + strImgName;
                                            list.add(tempimg);
                                        } else {
                                            Util.callToast(mToast,
                                                    R.string.not_image);
                                        }
                                    } else {
                                        Util.callToast(mToast, R.string.not_image);
                                    }
                                }

                                // If nothing was copied, the path is empty and the bitmap list is
                                // empty.
                                if (saveImgPath != null) {
                                    template.setFlashImgAdd(list);
                                    template.setImagePath(saveImgPath);
                                }
                            } else {
                                String imgPath = tempInfo.mImagePath;
                                Bitmap tempimg = null;
                                String path;
                                // This strips the "/image/" prefix. For example, "/image/a.png"
                                // becomes "a.png", since the substring starts at 6 + 1 = 7.
                                if (imgPath.indexOf("/image") >= 0) {
                                    imgPath = imgPath
                                            .substring(
                                                    "/image"
                                                            .length() + 1,
                                                    imgPath.length());
                                }
                                // Start type 1 reads from the cache directory. Otherwise it reads
                                // from the copy source when copying a page, else from mDir.
                                if (mStartType == 1) {
                                    path = mCacheDir
                                            + "/image" + "/"
                                            + imgPath;
                                } else {
                                    if (mPageCopyStatus) {
                                        String copyDir = mPageCopyDir;
                                        if (mPageCopyDir == null) {
                                            copyDir = getDirByPosition(mPosition - 1);
                                        }
                                        path = copyDir + "/image"
                                                + "/" + imgPath;
                                    } else {
                                        path = mDir + "/image"
                                                + "/" + imgPath;
                                    }
                                }

                                if (Util.checkExistFile(path)) {

                                    tempimg = BitmapFactory.decodeFile(path);
                                    String strImgName = System
                                            .currentTimeMillis()
                                            + ".png";
                                    if (Util.copyFile(SkyPenEdit.this, path,
                                            mCacheDir + "/image",
                                            strImgName)) {
                                        template.setImagePath(strImgName);
                                    } else {
                                        // When the copy fails, a placeholder icon is shown and no
                                        // image path is set on the item.
                                        tempimg = BitmapFactory
                                                .decodeResource(getResources(),
                                                        R.drawable.edit_close_nor);
                                        Util.callToast(mToast, R.string.not_image);
                                    }
                                } else {
                                    tempimg = BitmapFactory.decodeResource(
                                            getResources(),
                                            R.drawable.edit_close_nor);
                                    Util.callToast(mToast, R.string.not_image);
                                }

                                if (tempimg != null) {
                                    template.setImgAdd(tempimg, false);
                                }
                            }

                            mAddItems.add(template);
                        } else if (tempInfo.mType == 3) { // Text
                            FontInfoByte fontinfo = tempInfo.mFontInfo;

                            AddText edittext = getNewText(
                                    false,
                                    tempInfo.mTextString,
                                    fontinfo,
                                    tempInfo.mWidth,
                                    tempInfo.mHeight,
                                    tempInfo.mDegree,
                                    tempInfo.mItemAttr,
                                    tempInfo.mItemTag,
                                    true);

                            edittext.setStartPos(tempInfo.mCurrX,
                                    tempInfo.mCurrY, false);

                            if (tempInfo.mItemTag == 1) {
                                edittext.setChecked(tempInfo.mChecked);
                            }else if(tempInfo.mItemTag == 4){
                                edittext.setDateInfo(tempInfo.mDateInfo, tempInfo.mTextString);
                            }

                            mAddItems.add(edittext);
                        }

                        // This indexes mAddItems by the position in mAddItemInfo, so it holds only
                        // while every earlier non-null entry added exactly one view. mAddItems is
                        // cleared above so that the counts start together.
                        mEditSubLayout[1].addView(mAddItems.get(i));
                    }
                }
            }
        }

        if ((Float.compare(rw, 1.0f) != 0 || Float.compare(rh, 1.0f) != 0)) {

         	if (mAddItemInfo != null) {
         	    mMemoData.setAddItemInfo(mAddItemInfo);
         	}
        }

        mEditSubLayout[2].removeAllViews();
        mAddVideoInfo = mMemoData.getAddVideoInfo();
        // A missing video record means no video.
        if (mAddVideoInfo == null) {
            mVideoAdded = false;
        } else {
            mVideoAdded = mAddVideoInfo.mVideoAdded;
        }

        if (mAddVideoInfo != null) {
            if (mVideoAdded) {
                String strVideoPath = mAddVideoInfo.mVideoPath;

                mAddVideoInfo.mCurrX = (int) (mAddVideoInfo.mCurrX * rw);
                mAddVideoInfo.mCurrY = (int) (mAddVideoInfo.mCurrY * rh);
                mAddVideoInfo.mWidth = (int) (mAddVideoInfo.mWidth * rw);
                mAddVideoInfo.mHeight = (int) (mAddVideoInfo.mHeight * rh);

                mAddVideo = getNewVideo(mAddVideoInfo.mWidth,
                        mAddVideoInfo.mHeight, mAddVideoInfo.mDuration, false,
                        0, 0, mAddVideoInfo.mTag, mAddVideoInfo.mSize,
                        mAddVideoInfo.mVideoName);
                mAddVideo.setPos(mAddVideoInfo.mCurrX, mAddVideoInfo.mCurrY);
                mAddVideo.setVideoFile(strVideoPath);
                Bitmap bm = null;
                // Stored thumbnail bytes take priority. Otherwise the thumbnail comes from a media
                // query, and it may stay null.
                if (mAddVideoInfo.mThumbByte != null) {
                    bm = Util.byte2Bitmap(mAddVideoInfo.mThumbByte);
                } else {
                    Cursor videoCursor = Util.getVideoCursor(SkyPenEdit.this,
                            strVideoPath);
                    if (videoCursor != null) {
                        bm = Util.getVideoThumbnail(SkyPenEdit.this, videoCursor);
                    }
                }
                mAddVideo.setVideoThumbnail(bm);
                mEditSubLayout[2].addView(mAddVideo);
            }
        }

        mEditSubLayout[3].removeAllViews();
        mAddRecordInfo = mMemoData.getAddRecordInfo();
        // mAddRecord is not cleared here, so restored records are appended to whatever it already
        // holds.
        if (mAddRecord != null && mAddRecordInfo != null) {

            if (!mAddRecordInfo.isEmpty()) {
                for (int i = 0; i < mAddRecordInfo.size(); i++) {
                    AddRecordInfoByte tempInfo = mAddRecordInfo.get(i);
                    if (tempInfo != null) {
                        tempInfo.mRecordX = (int) (tempInfo.mRecordX * rw);
                        tempInfo.mRecordY = (int) (tempInfo.mRecordY * rh);

                        String strRecordPath = tempInfo.mRecordPath;
                        String path;
                        String strRecordName;
                        if (strRecordPath != null) {
                            // This strips the "/rec/" prefix. For example, "/rec/x.3gp" becomes
                            // "x.3gp".
                            if (strRecordPath.indexOf("/rec") >= 0) {
                                strRecordPath = strRecordPath.substring("/rec"
                                        .length() + 1, strRecordPath.length());
                            }

                            if (mStartType == 1) {
                                path = mCacheDir + "/rec" + "/"
                                        + strRecordPath;
                            } else {
                                if (mPageCopyStatus) {
                                    String copyDir = mPageCopyDir;
                                    if (mPageCopyDir == null) {
                                        copyDir = getDirByPosition(mPosition - 1);
                                    }
                                    path = copyDir + "/rec" + "/" + strRecordPath;
                                } else {
                                    path = mDir + "/rec" + "/" + strRecordPath;
                                }
                            }

                            // An existing file is copied into the cache under a time-based .3gp
                            // name and restored with state 2. A missing file becomes an empty
                            // "00:00" record only when its saved state was 0. Otherwise it is
                            // dropped with a toast.
                            if (Util.checkExistFile(path)) {
                                strRecordName = System.currentTimeMillis()
                                        + ".3gp";
                                if (Util.copyFile(
                                        SkyPenEdit.this,
                                        path,
                                        mCacheDir + "/rec",
                                        strRecordName)) {
                                    AddRecord template = getNewRecord(2,
                                            tempInfo.mRecordTime);
                                    template.setRecordFilePath(strRecordName);
                                    template.setPos(tempInfo.mRecordX,
                                            tempInfo.mRecordY);
                                    mAddRecord.add(template);

                                    mEditSubLayout[3].addView(mAddRecord
                                            .get(mAddRecord.size() - 1));
                                } else {
                                    Util.callToast(mToast, R.string.not_record);
                                }
                            } else {
                                if (tempInfo.mRecordState == 0) {

                                    AddRecord template = getNewRecord(0,
                                            "00:00");
                                    template.setRecordFilePath(null);
                                    template.setPos(tempInfo.mRecordX,
                                            tempInfo.mRecordY);

                                    mAddRecord.add(template);
                                    mEditSubLayout[3].addView(mAddRecord.get(mAddRecord.size() - 1));
                                } else {
                                    Util.callToast(mToast, R.string.not_record);
                                }
                            }
                        }
                    }
                }
            }
        }

        if (mMemoData != null) {
            // A page without pen layers gets one new layer. It is focused and cannot be deleted.
            // Tag 30 matches the pen tag used when restoring the stacking order.
            if (mMemoData.penArraySize() == 0) {

                // set Pen
                AddDrawLayerInfo addDrawLayerInfo = new AddDrawLayerInfo();
                addDrawLayerInfo.mDrawPen = getNewMemoPen();
                addDrawLayerInfo.mDrawPen.setTag(30);
                setVisibleUndoBtn(addDrawLayerInfo.mDrawPen.getUndoSize(),
                        addDrawLayerInfo.mDrawPen.getUndoIndex());
                mEditSubLayout[1].addView(addDrawLayerInfo.mDrawPen);

                // Integer division runs before the multiply. For example, 1080 / (10 - 4) * 3 =
                // 540, then minus 15dp. The toolbar needs more than 4 buttons, or this divides by
                // zero or goes negative.
                int w = mEditWidth / (mToolBarBtn.length - 4) * 3;
                w = w - Util.getPxFromDip(this, 15);
                addDrawLayerInfo.mAddDrawLayerItem = new AddDrawLayerItem(this,
                        w, 0, mAddDrawLayerInfo.size(), ++mDrawLayerCnt, true);

                addDrawLayerInfo.mAddDrawLayerItem.setListener(this);
                addDrawLayerInfo.mAddDrawLayerItem.setFocus(true);
                addDrawLayerInfo.mAddDrawLayerItem.setDelBtnEnable(false);

                if(mCreate){
                    addDrawLayerInfo.mDrawPen.setChange(true);
                }

                // The new layer goes to the front of both the item view and the layer list.
                mAddDrawLayerItemView.addView(addDrawLayerInfo.mAddDrawLayerItem, 0);
                mAddDrawLayerInfo.add(0, addDrawLayerInfo);
            } else {

                boolean state;
                // Pen layers are read from the last stored one backwards, and each is inserted at
                // the front of mAddDrawLayerInfo. The finished list therefore has the stored
                // order. With three stored layers, the reads go 2, 1, 0 and the list ends as [0,
                // 1, 2].
                for (int index = 0; index < mMemoData.penArraySize(); index++) {

                    // Each stored layer is rescaled to the current canvas size, without filtering,
                    // through a mutable ARGB_8888 copy. The copy is recycled once scaled, and the
                    // scaled bitmap replaces the stored one.
                    if ((Float.compare(rw, 1.0f) != 0 || Float.compare(rh, 1.0f) != 0)) {
                        Bitmap bp = mMemoData.getPenDat(mMemoData.penArraySize() - 1
                                - index);
                        if (bp != null) {
                            Bitmap config = bp.copy(Bitmap.Config.ARGB_8888, true);
                            if (config != null) {
                                Bitmap newBm = Bitmap.createScaledBitmap(config,
                                        SettingInfo.mSize[0], SettingInfo.mSize[1], false);
                                config.recycle();
                                config = newBm;
                                mMemoData.setPenDat(mMemoData.penArraySize() - 1
                                        - index, config);
                            }
                        }
                    }

                    // This is read again so that the scaled bitmap, if any, is the one used.
                    Bitmap bp = mMemoData.getPenDat(mMemoData.penArraySize() - 1
                            - index);
                    AddDrawLayerInfo addDrawLayerInfo = new AddDrawLayerInfo();

                    addDrawLayerInfo.mDrawPen = getNewMemoPen();
                    addDrawLayerInfo.mDrawPen.setTag(30);

                    // A null bitmap leaves the layer empty.
                    if (bp != null) {
                        addDrawLayerInfo.mDrawPen.setReadDat(bp);
                        addDrawLayerInfo.mDrawPen.setRecoding(true);
                    }

                    int w = mEditWidth / (mToolBarBtn.length - 4) * 3;
                    state = mMemoData.
                            getDrawLayerViewState(mMemoData.penArraySize() - 1
                            - index);

                    addDrawLayerInfo.mAddDrawLayerItem = new AddDrawLayerItem(this,
                    w, 0, mAddDrawLayerInfo.size(), ++mDrawLayerCnt, state);

                    addDrawLayerInfo.mAddDrawLayerItem.setListener(this);
                    mAddDrawLayerInfo.add(0, addDrawLayerInfo);
                    drawLayerVisible(mDrawLayerFocusIndex, state, false);
                }
                requestDrawLayerIndex();
            }

            // The template type is taken from the data only in edit mode. Otherwise the current
            // value is kept.
            if (mEditMode) {
                mTemplateType = mMemoData.getTemplateType();
            }

            // if is Template type and text Mode
            if (getResources().getBoolean(R.bool.pen_used) && mTemplateType == 2) {
                initHwr();
                mMenu.findItem(R.id.action_add).setVisible(false);
                mMenu.findItem(R.id.action_addtemplate).setVisible(false);
                mMenu.findItem(R.id.action_convertText).setVisible(true);
                mMenu.findItem(R.id.action_import).setVisible(false);

                mViewOption.findViewById(R.id.DrawLayerBtnLayout).setVisibility(
                        View.GONE);
                mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Text)]
                        .setVisibility(View.GONE);
                mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Hand)]
                        .setVisibility(View.GONE);
                mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_ImgAdd)]
                                .setVisibility(View.GONE);

                mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_PrevEdit)]
                        .setVisibility(View.GONE);
                mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_NextEdit)]
                        .setVisibility(View.GONE);
                mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_AddNextEdit)]
                        .setVisibility(View.GONE);

                mCoverEdit.setVisibility(View.GONE);

                // Only the first layer is set to convert text, and it receives the saved points.
                mAddDrawLayerInfo.get(0).mDrawPen.setConverText(true);

                if (mMemoData.getSavePoin() != null)
                    mAddDrawLayerInfo.get(0).mDrawPen
                            .setSavePoints(mMemoData.getSavePoin());

                if (mAddDrawLayerInfo.size() > 1) {
                    convertTextAndNextMode();
                } else {
                    mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Draw)]
                            .setImageResource(
                                    SkyPenConst.mPenKindToolBarImageRes[1]);
                }
            }

            mMenu.findItem(R.id.action_save).setVisible(true);

            // restore the saved stacking order of items and pen layers
            List<Integer> mList = mMemoData.getItemTag();

            // This rebuilds layout 1 in the saved stacking order. Tag 30 takes the next pen layer,
            // walking from the end of mAddDrawLayerInfo. Any other tag takes the next item in
            // mAddItems order. For [30, 3, 30] with two layers, the result is layer 1, the first
            // item, then layer 0. Tags without a matching view are skipped. Views not named in the
            // list stay out of the layout, because it was emptied first.
            if (mList != null) {
                mEditSubLayout[1].removeAllViews();
                int drawListPos = mAddDrawLayerInfo.size() - 1;
                Iterator<AddItemParent> textIterator = mAddItems.iterator();
                for (int i = 0; i < mList.size(); i++) {

                    int vteg = mList.get(i);
                    if (vteg == 30) {
                        if (drawListPos >= 0) {
                            mEditSubLayout[1].addView(mAddDrawLayerInfo.get(drawListPos).mDrawPen);
                            drawListPos--;
                        }
                    } else {
                        if (textIterator.hasNext()) {
                            AddItemParent view = textIterator.next();
                            mEditSubLayout[1].addView(view);
                        }
                    }
                }
            }

            // The rescaled data is saved right away, with the current canvas size already set on
            // it.
            if ((Float.compare(rw, 1.0f) != 0 || Float.compare(rh, 1.0f) != 0)) {
                Util.saveData(this, mDir, mMemoData, true, 0);
            }
        }
    }
}
