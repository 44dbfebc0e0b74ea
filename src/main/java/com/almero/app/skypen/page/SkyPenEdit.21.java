package com.almero.app.skypen.page;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.cylazo.dhwr.DHWRService;
import com.almero.app.skypen.adapter.PreviewGalleryAdapter;
import com.almero.app.skypen.common.RecycleUtils;
import com.almero.app.skypen.component.AddDrawLayerInfo;
import com.almero.app.skypen.component.AddItemInfoByte;
import com.almero.app.skypen.component.AddItemPopup;
import com.almero.app.skypen.component.AddRecordInfoByte;
import com.almero.app.skypen.component.AddVideoInfo;
import com.almero.app.skypen.component.AppColorTable;
import com.almero.app.skypen.component.FontInfoByte;
import com.almero.app.skypen.component.SettingFontOption;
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
import com.almero.app.skypen.data.fileinfo.SkyPenDataNormalByte;
import com.almero.app.skypen.fragment.SetBrushStyleFragment;
import com.almero.app.skypen.page.customview.AddItemParent;
import com.almero.app.skypen.page.customview.AddObject;
import com.almero.app.skypen.page.customview.AddRecord;
import com.almero.app.skypen.page.customview.AddVideo;
import com.almero.app.skypen.page.customview.DrawPen;
import com.almero.app.skypen.page.customview.HandWriteEdit;
import com.almero.app.skypen.page.customview.HandWriteEditLayout;
import com.almero.app.skypen.page.customview.HandWriteFrame;
import com.almero.app.skypen.page.customview.OneHandPopup;
import com.almero.app.skypen.page.customview.SkyPenColorPicker;
import com.almero.app.skypen.page.customview.SkyPenGallery;
import com.almero.app.skypen.page.customview.SkyPenOverScroll;
import com.almero.app.skypen.page.customview.SkyPenPreviewImage;
import com.almero.app.skypen.page.customview.UserSampleView;
import java.util.List;

/**
 * This annotation only quiets API level checks for KitKat calls. It adds no runtime version guard.
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class SkyPenEdit extends Activity implements AddImageListener,
        View.OnClickListener, HandWriteFrameListener, HandWriteEditListener, SensorEventListener,
        AddVideoListener, AddRecordListener, ColorPickerListener, ColorSpoidListener,
        AddObjectListener, AddTextListener, View.OnHoverListener, AddDrawLayerItemListener,
        DrawPenListener, TemplateDialogListener, HandWriteLayoutListener,
        SetBrushStyleFragment.Callback, OneHandPopup.OneHandPopupListener {

    private ActionBar mActionBar;
    private List<AddDrawLayerInfo> mAddDrawLayerInfo;
    private ViewGroup mAddDrawLayerItemView;
    private ViewGroup mAddDrawLayerLayout;
    private ViewGroup mAddHandLayout;
    private ViewGroup mAddImgLayout;
    private List<AddItemInfoByte> mAddItemInfo;
    private AddItemPopup[] mAddItemPopup;
    private ViewGroup mAddItemPopupLayout;
    private List<AddItemParent> mAddItems;
    private ViewGroup mAddMediaLayout;
    private AddObject mAddObject;
    private List<AddRecord> mAddRecord;
    private List<AddRecordInfoByte> mAddRecordInfo;
    private AddVideo mAddVideo;
    private AddVideoInfo mAddVideoInfo;
    private ViewGroup mAniPopupLayout;
    private int mBackupPen;
    private int[][] mBackupPenInfo;
    private int mBackupPenMode;
    private int mBgIndex;
    private String mCacheDir;
    private String mCallInfo;
    private boolean mChangeCheck;
    private Dialog mChangeImePopup;
    private SkyPenColorPicker mColorPicker;
    private ImageButton mColorPickerBtn;
    private AppColorTable[] mColorSetTable;
    private ContentResolver mContentResolver;
    private int mCount;
    private boolean mCreate;
    private int mCropActivity;
    private int mCurrFolderIndex;
    private int mCurrIndex;
    private MotionEvent mCurrentDownEvent;
    private Cursor mCursor;
    private DHWRService mDHWRService;
    private DatePickerDialog mDatePicker;
    private boolean mDragMode;
    private int mDrawLayerCnt;
    private int mDrawLayerFocusIndex;
    private ViewGroup mDrawObjectLayout;
    private ViewGroup mEditFaceLayout;
    private ViewGroup mEditLayout;
    private ViewGroup mEditMainLayout;
    private ViewGroup[] mEditSubLayout;
    private List<Bitmap> mEffectBitmap;
    private AlertDialog mEffectPopup;
    private SelectionEndHandleView mEndHandle;
    private boolean mFlotingHide;
    private int mFolderId;
    private String mFolderName;
    private FontInfoByte mFontInfo;
    private SettingFontOption[] mFontOption;
    private float mFontScale;
    private ListView mFontStyleList;
    private HandWriteEdit mHandWriteEdit;
    private HandWriteEditLayout mHandWriteEditLayout;
    private HandWriteFrame mHandWriteFrame;
    private ViewGroup mHandWriteLayout;
    private InsertionHandleView mHandle;
    private Handler mHandler;
    private List<Integer> mHistoryColor;
    private List<int[]> mHistoryPen;
    private ViewGroup mHoverPreview;
    private SkyPenGallery mIconFrameGaller;
    private int mIconFrameIndex;
    private boolean mInitZoom;
    private String mIntentAction;
    private int mJumpPotision;
    private boolean mKeyLock;
    private Animator mLastAnimator;
    private AnimatorListener mLastAnimatorListener;
    private String mLocale;
    private ViewGroup mMainLayout;
    private SkyPenDataNormalByte mMemoData;
    private Dialog mNewNotePopup;
    private DrawPen mObjectPen;
    private OneHandPopup mOneHandPopup;
    private RelativeLayout mOneHandPopupLayout;
    private AlertDialog mOpenFolderPopup;
    private int mOrientationState;
    private SkyPenOverScroll mOverScrollDown;
    private SkyPenOverScroll mOverScrollLeft;
    private SkyPenOverScroll mOverScrollRight;
    private SkyPenOverScroll mOverScrollUp;
    private String mPageCopyDir;
    private ViewGroup mPageInfoSubLayout;
    private Button mPageInfoView;
    private ImageView[] mPenKindBtn;
    private ViewGroup mPenSetViewLayout;
    private UserSampleView mPointSampleView;
    private LinearLayout[] mPopupHandBtn;
    private LinearLayout[] mPopupImgBtn;
    private int mPosition;
    private float mPrevPosX;
    private float mPrevPosY;
    private int mPrevTouchState;
    private PreviewGalleryAdapter mPreveiwAdapter;
    private boolean mPreviewAni;
    private SkyPenGallery mPreviewGaller;
    private int mPreviewHeight;
    private SkyPenPreviewImage mPreviewImage;
    private ProgressDialog mProgressDialogRun;
    private BroadcastReceiver mReceiver;
    private AlertDialog mRecordPopup;
    private UserSampleView mSampleView;
    private int mSaveColor;
    private ScaleGestureDetector mScaleDetector;
    private Drawable mSelectHandleCenter;
    private Drawable mSelectHandleLeft;
    private Drawable mSelectHandleRight;
    private AlertDialog mSelectPopup;
    private SensorManager mSensorManager;
    private SetBrushStyleFragment mSetBrushFragment;
    private ViewGroup mSetBrushLayout;
    private AnimationSet mSettingAniSet;
    private int mStartType;


    /**
     * Releases every view, bitmap, dialog, cursor, receiver and service this activity holds, and
     * puts each state field back to its starting value. Every release is guarded by a null check
     * and followed by nulling the field, so a second call skips work already done.
     */
    private void clearResource() {
        mMainLayout = null;
        mEditMainLayout = null;
        mEditFaceLayout = null;

        if (mEditLayout != null) {
            // The tree is recycled before removeAllViews because the recursive walk needs the
            // children still attached to reach them.
            RecycleUtils.recursiveRecycle(mEditLayout);
            mEditLayout.removeAllViews();
            // Clearing the background detaches the drawable's callback, so the drawable no longer
            // points back at this layout.
            if (mEditLayout.getBackground() != null) {
                mEditLayout.setBackgroundDrawable(null);
            }
            mEditLayout = null;
        }

        if (mEditSubLayout != null) {
            // When mEditSubLayout is non-null, it must have at least five entries, and entries 1
            // and 4 must be non-null. Otherwise this throws. Only these two sub layouts are
            // recycled here.
            RecycleUtils.recursiveRecycle(mEditSubLayout[1]);
            mEditSubLayout[1].removeAllViews();
            RecycleUtils.recursiveRecycle(mEditSubLayout[4]);
            mEditSubLayout[4].removeAllViews();
            mEditSubLayout = null;
        }

        mSettingLayout = null;
        mPenSetViewLayout = null;
        mSubBtnLayout = null;

        mPageInfoSubLayout = null;

        mOverScrollUp = null;
        mOverScrollDown = null;
        mOverScrollLeft = null;
        mOverScrollRight = null;

        // The preview image clears its own content before the reference goes.
        if (mPreviewImage != null) {
            mPreviewImage.clear();
        }

        mPreviewImage = null;

        mHandWriteLayout = null;
        mDrawObjectLayout = null;
        mToolbarLayout = null;
        mToolbarBtnLayout = null;
        mAddItemPopupLayout = null;
        mAddItemPopup = null;

        mTextSampleView = null;

        mSettingTitleView = null;
        mSettingThickView = null;
        mFontStyleList = null;
        mFontOption = null;
        mAniPopupLayout = null;

        mAddHandLayout = null;
        mAddImgLayout = null;
        mAddMediaLayout = null;

        mAddDrawLayerLayout = null;
        mAddDrawLayerItemView = null;

        mTextBgColorBtn = null;
        mTextBgLineBtn = null;
        mTabTextBgBtn = null;
        mTabTextBtn = null;

        mSetBrushFragment = null;
        mSetBrushLayout = null;

        // The handwriting layout, frame and editor each release their own resources before their
        // fields are nulled.
        if (mHandWriteEditLayout != null) {
            mHandWriteEditLayout.clearResource();
            mHandWriteEditLayout = null;
        }

        if (mHandWriteFrame != null) {
            mHandWriteFrame.clearResource();
            mHandWriteFrame = null;
        }

        if (mHandWriteEdit != null) {
            mHandWriteEdit.clearResource();
            mHandWriteEdit = null;
        }

        mIconFrameIndex = 0;
        mPageInfoView = null;

        // Both sample views free their bitmaps before being dropped.
        if (mSampleView != null) {
            mSampleView.clearBitmap();
            mSampleView = null;
        }

        if (mPointSampleView != null) {
            mPointSampleView.clearBitmap();
            mPointSampleView = null;
        }

        mPopupHandBtn = null;
        mPopupImgBtn = null;
        mShakeSwitch = null;
        mPenKindBtn = null;
        mSubMenuBtn = null;
        mToolBarBtn = null;
        mSpoidBtn = null;
        mColorPickerBtn = null;
        mSettingScrollView = null;

        mEditMode = false;
        mTutorialMode = false;
        mKeyLock = false;
        // Not every default is zero or false. mMoveActivity, isAniPopupTouch and isNaviBackEnable
        // return to true, mSelectTemplet and mRecordIndex to -1, and mTemplateType to 1. Code that
        // tests these for a fresh state has to match these values.
        mMoveActivity = true;
        mVideoAdded = false;
        mFinishStatus = false;
        mPageCopyStatus = false;
        mClearLock = false;
        mDragMode = false;
        mStartType = 0;
        mFolderId = 0;
        mCurrFolderIndex = 0;
        mCurrIndex = 0;
        mBgIndex = 0;

        mBackupPenMode = 0;
        mBackupPen = 0;
        mDrawLayerCnt = 0;
        mDrawLayerFocusIndex = 0;
        mSelectTemplet = -1;
        mTemplateType = 1;
        mTemplateUserId = 0;
        mBackupPenInfo = null;
        mOrientationState = 0;
        mPrevTouchState = 0;

        mSaveColor = 0;

        if (mFontInfo != null) {
            mFontInfo = null;
        }

        mIntentAction = null;
        mBackJpgPath = null;
        mPageCopyDir = null;

        // Recycled bitmaps cannot be drawn again. This comes after the views holding them have
        // been released, so nothing still on screen should draw them.
        if (mTakeBmp != null) {
            mTakeBmp.recycle();
            mTakeBmp = null;
        }

        if (mBgBitmap != null) {
            mBgBitmap.recycle();
            mBgBitmap = null;
        }

        mSettingAniSet = null;
        mSettingPopup = null;
        mToast = null;

        if (mSelectPopup != null) {
            // Each dialog is dismissed before its reference is dropped, so no window stays
            // attached to an activity that is being torn down.
            mSelectPopup.dismiss();
            mSelectPopup = null;
        }

        if (mEffectPopup != null) {
            mEffectPopup.dismiss();
            mEffectPopup = null;
        }

        if (mNewNotePopup != null) {
            mNewNotePopup.dismiss();
            mNewNotePopup = null;
        }

        if (mChangeImePopup != null) {
            mChangeImePopup.dismiss();
            mChangeImePopup = null;
        }

        if (mOpenFolderPopup != null) {
            mOpenFolderPopup.dismiss();
            mOpenFolderPopup = null;
        }

        if (mSharePopup != null) {
            mSharePopup.dismiss();
            mSharePopup = null;
        }

        if (mProgressDialogRun != null) {
            mProgressDialogRun.dismiss();
            mProgressDialogRun = null;
        }

        mSensorManager = null;
        mActionBar = null;
        mColorSetTable = null;
        mObjectPen = null;
        mSizeSeekbar = null;
        mTransSeekbar = null;
        mColorPicker = null;
        mSpoid = null;

        // Null entries are skipped. The rest release their own resources before the list is
        // emptied.
        if (mAddRecord != null) {
            for (int i = 0; i < mAddRecord.size(); i++) {
                if (mAddRecord.get(i) != null) {
                    mAddRecord.get(i).clearResource();
                }
            }
            mAddRecord.clear();
            mAddRecord = null;
        }

        if (mAddRecordInfo != null) {
            for (int i = 0; i < mAddRecordInfo.size(); i++) {
                if (mAddRecordInfo.get(i) != null) {
                    mAddRecordInfo.get(i).clear();
                }
            }
            mAddRecordInfo.clear();
            mAddRecordInfo = null;
        }

        // Only the items' own resources are released here, and the list reference is then dropped.
        if (mAddItems != null) {
            for (int i = 0; i < mAddItems.size(); i++) {
                if (mAddItems.get(i) != null) {
                    mAddItems.get(i).clearResource();
                }
            }
            mAddItems = null;
        }

        if (mAddItemInfo != null) {
            mAddItemInfo.clear();
            mAddItemInfo = null;
        }

        if (mHistoryColor != null) {
            mHistoryColor.clear();
            mHistoryColor = null;
        }

        if (mHistoryPen != null) {
            mHistoryPen.clear();
            mHistoryPen = null;
        }

        if (mAddVideo != null) {
            mAddVideo.clearResource();
            mAddVideo = null;
        }

        if (mAddVideoInfo != null) {
            mAddVideoInfo.clear();
            mAddVideoInfo = null;
        }

        if (mAddDrawLayerInfo != null) {
            // Each entry's mDrawPen and mAddDrawLayerItem must be non-null, or this loop throws
            // partway through. The head is released and removed until the list is empty.
            while (mAddDrawLayerInfo.size() > 0) {
                mAddDrawLayerInfo.get(0).mDrawPen.clearBitmap();
                mAddDrawLayerInfo.get(0).mAddDrawLayerItem.clear();
                mAddDrawLayerInfo.get(0).mDrawPen = null;
                mAddDrawLayerInfo.get(0).mAddDrawLayerItem = null;
                mAddDrawLayerInfo.remove(0);
            }

            mAddDrawLayerInfo.clear();
            mAddDrawLayerInfo = null;
        }


        // Cursors are closed rather than only dropped, so their database resources are released
        // right away.
        if (mVideoCursor != null) {
            mVideoCursor.close();
            mVideoCursor = null;
        }

        mAddObject = null;

        mRecordRestore = false;
        mRecordPosition = 0;
        mRecordIndex = -1;
        mVideoRestore = false;
        mVideoPosition = 0;

        isVideoClicked = false;
        isRecordClicked = false;
        isItemClicked = false;
        isOtherItemLongClicked = false;
        isHandWriteMode = false;
        isAniPopupShow = false;
        isAniPopupTouch = true;
        isItemPopupTouch = false;
        isNaviBackEnable = true;

        mHandler = null;
        mCurrentDownEvent = null;

        mContentResolver = null;

        if (mCursor != null) {
            mCursor.close();
            mCursor = null;
        }
        mCount = 0;
        mPosition = 0;
        mCreate = false;

        mFolderName = null;

        mScaleDetector = null;

        mTransX = 0;
        mTransY = 0;
        mTransXOffset = 0;
        // A zoom of 1.0 is the unscaled page, so current, temporary and minimum zoom all start
        // from no scaling.
        mZoom = 1.0f;
        mTempZoom = 1.0f;
        mMinZoom = 1.0f;
        mPrevPosX = 0;
        mPrevPosY = 0;
        mInitZoom = false;

        mLongClickState = false;
        mFontScale = 0;

        if (mRecordPopup != null) {
            mRecordPopup.dismiss();
            mRecordPopup = null;
        }

        mLocale = null;
        mCallInfo = null;

        // Pending ink is cleared before the recognizer is closed.
        if (mDHWRService != null) {
            mDHWRService.clearInk();
            mDHWRService.close();
            mDHWRService = null;
        }

        mCacheDir = null;
        mCropActivity = 0;
        mStartX = 0;
        mStartY = 0;
        mHoverCnt = 0;
        mHoverPrevX = 0;

        if (mDatePicker != null) {
            mDatePicker.dismiss();
            mDatePicker = null;
        }

        if (mSkyDatePicker != null) {
            mSkyDatePicker.dismiss();
            mSkyDatePicker = null;
        }

        mLastAnimator = null;
        mLastAnimatorListener = null;

        mPreviewHeight = 0;

        if (mMemoData != null) {
            mMemoData.clearAll();
            mMemoData = null;
        }

        mHoverPreview = null;

        // The galleries clear themselves, and the adapter is closed, before their references are
        // released.
        if (mPreviewGaller != null) {
            mPreviewGaller.clear();
            mPreviewGaller = null;
        }

        if (mPreveiwAdapter != null) {
            mPreveiwAdapter.close();
            mPreveiwAdapter = null;
        }

        if (mIconFrameGaller != null) {
            mIconFrameGaller.clear();
            mIconFrameGaller = null;
        }

        mJumpPotision = 0;
        mPreviewAni = false;
        mFlotingPopupX = 0;
        mFlotingPopupY = 0;
        mFlotingStartX = 0;
        mFlotingStartY = 0;
        mFlotingHide = false;

        if (mEffectBitmap != null) {
            // Every entry must be a non-null bitmap. Each one is recycled before it leaves the
            // list, so none stays alive after the list is dropped.
            while (mEffectBitmap.size() > 0) {
                mEffectBitmap.get(0).recycle();
                mEffectBitmap.remove(0);
            }
            mEffectBitmap.clear();
            mEffectBitmap = null;
        }

        if (mReceiver != null) {
            // unregisterReceiver throws if the receiver is not registered on this context. Nulling
            // the field keeps a repeat call from unregistering twice.
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }

        mChangeCheck = false;

        mSelectHandleLeft = null;
        mSelectHandleRight = null;
        mSelectHandleCenter = null;

        mStartHandle = null;
        mEndHandle = null;
        mHandle = null;
        // The popup releases its own resources. Its host layout only loses its children, and the
        // field keeps pointing at it.
        if (mOneHandPopup != null) {
            mOneHandPopup.clearResource();
            mOneHandPopup = null;
        }
        if (mOneHandPopupLayout != null)
            mOneHandPopupLayout.removeAllViews();


        clearCaptureUri();

    }

    private void penModeSelect(int aMode) {
    }

    /**
     * Requires mSettingPopup and mHandWriteLayout to be non-null. After clearResource has nulled
     * them, this method throws if it is reached.
     */
    private void animationEnd() {
        // 애니메이션이 끝난 후
        mSettingPopup.mViewLayout.setVisibility(View.GONE);

        // Drawing is switched back on only while the handwriting layout is showing. mHandWriteEdit
        // is checked because clearResource may already have dropped it.
        if (mHandWriteLayout.getVisibility() == View.VISIBLE
                && mHandWriteEdit != null) {
            mHandWriteEdit.setDrawing(true);
        }
    }


}
