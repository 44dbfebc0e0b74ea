package com.almero.app.skypen.page;

import android.animation.Animator;
import android.animation.TimeInterpolator;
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
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnHoverListener;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.cylazo.dhwr.DHWRService;
import com.almero.app.skypen.adapter.PreviewGalleryAdapter;
import com.almero.app.skypen.component.AddDrawLayerInfo;
import com.almero.app.skypen.component.AddItemInfoByte;
import com.almero.app.skypen.component.AddItemPopup;
import com.almero.app.skypen.component.AddRecordInfoByte;
import com.almero.app.skypen.component.AddVideoInfo;
import com.almero.app.skypen.component.AniPopup;
import com.almero.app.skypen.component.AppColorTable;
import com.almero.app.skypen.component.FontInfoByte;
import com.almero.app.skypen.component.SettingFontOption;
import com.almero.app.skypen.component.SettingSeekBar;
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
import com.almero.app.skypen.page.customview.SkyPenColorSpoid;
import com.almero.app.skypen.page.customview.SkyPenGallery;
import com.almero.app.skypen.page.customview.SkyPenOverScroll;
import com.almero.app.skypen.page.customview.SkyPenPreviewImage;
import com.almero.app.skypen.page.customview.UserSampleView;
import com.almero.test.Sky_ctrl_drv;
import com.almero.widget.SkyWheelDatePickerDialog;
import java.util.List;

/**
 * The activity is the callback target for every listener interface it implements, so calls from
 * pen, handwriting, media, color, template, brush and one-hand components all arrive here and
 * share this state.
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class SkyPenEdit extends Activity implements AddImageListener, OnClickListener, 
				HandWriteFrameListener, HandWriteEditListener, SensorEventListener, AddVideoListener, 
				AddRecordListener, ColorPickerListener, ColorSpoidListener, AddObjectListener, 
				AddTextListener, OnHoverListener, AddDrawLayerItemListener, DrawPenListener,
				TemplateDialogListener, HandWriteLayoutListener, SetBrushStyleFragment.Callback, 
				OneHandPopup.OneHandPopupListener{

	// Shows one view when the preview animation starts and hides the other when it ends
	private class AnimatorListener implements Animator.AnimatorListener {
		/**
		 * Starts false and is set only by cancel().
		 */
		private boolean mCancelled;
		private final View mViewsVisible;
		private final View mViewsGone;

		/**
		 * Either view may be null, and that side is then skipped.
		 */
		public AnimatorListener(View viewsVisible, View viewsGone) {
			mViewsVisible = viewsVisible;
			mViewsGone = viewsGone;
		}
		
		/**
		 * Call this before cancelling the animator. Animator.cancel() still ends with
		 * onAnimationEnd, and only this flag keeps that call from hiding mViewsGone. Nothing
		 * resets it, so each listener instance serves one animation.
		 */
		public void cancel() {
			log("cancel");
			mCancelled = true;
		}

		/**
		 * Does nothing here. Cancellation is tracked only through cancel(), which has to be called
		 * separately.
		 */
		@Override
		public void onAnimationCancel(Animator animation) {
		}
		
		@Override
		public void onAnimationRepeat(Animator animation) {
		}

		@Override
		public void onAnimationStart(Animator animation) {
			// Set on start, before the first frame is drawn.
			mPreviewAni = true;
			if (mViewsVisible != null) {
				mViewsVisible.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			// Cleared on every end, cancelled or not, so mPreviewAni is true only while a preview
			// animation is running.
			mPreviewAni = false;
			// After a cancelled run mViewsGone keeps its current visibility; only a normal end
			// hides it.
			if (!mCancelled && mViewsGone != null) {
				mViewsGone.setVisibility(View.GONE);
			}
		}

		private void log(String message) {
		}
	}
	
	
	/**
	 * Final with no initializer, so every constructor must assign it exactly once.
	 */
	private final int DRAWLAYER_MAX_LISTVIEW_CNT;

	private static boolean LOG = false;
	

	
	private static final String PROP_PREVIEW_TOP = "PreviewTopAnim";
	
	private static final int ANIMATION_DURATION = 300;
	private static String TAG = "SkyPenEdit";
	
	/**
	 * With factor 1.5 the curve is 1 - (1 - t)^3, so halfway through the duration (t = 0.5) the
	 * motion is 87.5% done. Interpolators keep no per-run state, so one static instance serves
	 * every animation.
	 */
	private static final TimeInterpolator INTERPOLATOR = new DecelerateInterpolator(1.5f); 
	private ImageButton[] mToolBarBtn;
	
	private ImageButton[] mSubMenuBtn;
	private ImageView[] mPenKindBtn;
	private AppColorTable[] mColorSetTable;
	
	private Button mTextBgColorBtn, mTextBgLineBtn, mTabTextBtn, mTabTextBgBtn, mCoverEdit, mPageInfoView;
	private TextView mTextSampleView, mSettingTitleView, mSettingThickView;
	
	private RelativeLayout mOneHandPopupLayout;
	private OneHandPopup mOneHandPopup;
	
	private DrawPen mObjectPen;
	
	private HandWriteFrame mHandWriteFrame;
	private HandWriteEdit mHandWriteEdit;
	private HandWriteEditLayout mHandWriteEditLayout;
	private ViewGroup mHandWriteLayout, mToolbarLayout, mToolbarBtnLayout, mEditLayout, mEditMainLayout, mSettingLayout, mSetBrushLayout, mAddItemPopupLayout;
	private ViewGroup mPenSetViewLayout, mEditFaceLayout, mHoverPreview, mAniPopupLayout;
	private ViewGroup[] mEditSubLayout;
	
	private LinearLayout mViewOption, mTextSampleLayout;
	private ImageView mIconFrameImageView;
	
	private Sky_ctrl_drv mSkyCtrlDrv;
	
	private SkyWheelDatePickerDialog mSkyDatePicker;
	
	private AniPopup mSettingPopup;
	private ScrollView mSettingScrollView;
	/**
	 * Paired with mLastAnimatorListener so the running animation's listener can be marked
	 * cancelled before the animation is stopped.
	 */
	private Animator mLastAnimator;
	private AnimatorListener mLastAnimatorListener;
	
	private SettingSeekBar mTransSeekbar, mSizeSeekbar;

	private SkyPenGallery mIconFrameGaller, mPreviewGaller;
	private PreviewGalleryAdapter mPreveiwAdapter;
	
	private List<Integer> mHistoryColor;
	
	private List<int[]> mHistoryPen;

	private ProgressDialog mProgressDialogRun;
	private DatePickerDialog mDatePicker;
	private AlertDialog mSelectPopup;
	
	/**
	 * START_TYPE and CROP_FILENAME are also final with no initializer, and each constructor must
	 * assign them.
	 */
	private final String START_TYPE;
	private final String CROP_FILENAME;
	
	private String mPageCopyDir;
	private String mCacheDir;
	
	private SensorManager mSensorManager;
	private List<Bitmap> mEffectBitmap;
	
	private boolean mEditMode;
	private boolean mTutorialMode;
	private boolean mVideoAdded;
	private int mEditModeType;
	
	private AlertDialog mOpenFolderPopup;
	private String mCallInfo;
	
	private int mPosition;
	private int mCount, mCurrIndex, mBackupPenMode;

	private SkyPenPreviewImage mPreviewImage;

	private boolean mFirstStart;
	
	/**
	 * The column order fixes cursor indexes: 0 is "_id", 2 is "path" and 6 is "page_number". Code
	 * that reads these columns by position breaks if entries are reordered or inserted.
	 */
	private static final String[] PROJECTION_DETAIL = new String[] {
		"_id", "dir", "path", "name", "date", "locate", "page_number"
	};

	private String mFolderName;
	private int mFolderId;
	
	private AlertDialog mEffectPopup;
	private String mDir;
	private AddObject mAddObject;
	private String mBackupTitle;
	private int mSaveColor;
	private TextView mZoomInfo;
	
	private ActionBar mActionBar;
	private Dialog mSharePopup, mNewNotePopup;
	private AlertDialog mRecordPopup;
	
	private String mLocale;
	private int mIconFrameIndex, mIconFrameSize;
	private int mEffectSelect;

	
	private TextView	mDrawLayerCntView;
	private ViewGroup	mAddDrawLayerLayout, mAddDrawLayerItemView;
	
	private boolean mDualWindow;
	
	private boolean mInitZoom;
	
	public static final int TAG_DRAW = 30;

	private String mIntentAction;
	

	private int mJumpPotision;
	private DHWRService mDHWRService;
	
	private UserSampleView mSampleView;
	private ViewGroup mPageInfoSubLayout;
	private ImageButton mColorPickerBtn;
	private BroadcastReceiver mReceiver;
	private boolean mKeyLock;
	private ImageButton mSpoidBtn;
	private SkyPenColorSpoid mSpoid;
	private Menu mMenu;
	
	private SkyPenOverScroll mOverScrollLeft, mOverScrollRight, mOverScrollUp, mOverScrollDown;
	
	private LinearLayout[] mPopupImgBtn, mPopupHandBtn;
	private ViewGroup mAddImgLayout, mAddHandLayout, mAddMediaLayout;
	
	private AddItemPopup[] mAddItemPopup; 
	private SettingFontOption[] mFontOption;
	private float mFontScale;
	
	private Drawable mSelectHandleLeft, mSelectHandleRight, mSelectHandleCenter;
	private int mCropActivity, mOrientationState, mEditWidth, mEditHeight;

	private int mRecordPosition, mRecordIndex;
	private int mRecordState;
	private boolean mVideoRestore;
	private int mVideoPosition;
	private boolean mRecordRestore;
	
	private boolean mChangeCheck;
	private Dialog mChangeImePopup;
	private float mPrevPosX, mPrevPosY;
	private boolean isOtherItemLongClicked;
	private int mCanvasWidth, mCanvasHeight;

	private SetBrushStyleFragment mSetBrushFragment;
	public final static String SET_BRUSH_FRAGMENT_KEY = "SkyPenEdit.SetBrushStyleFragment";

	private int mPrevTouchState;
	private int mNaviType;
	private boolean mBackLock, mRunSave;
	private boolean mMoveActivity;

	private String mBackJpgPath, mAddSavePath;

	
	private int mTouch_status;
	private int mBackLockTouchCnt;

	
	private boolean mSkipResume;
	
	private SkyPenDataNormalByte mMemoData;

	private List<AddItemInfoByte> mAddItemInfo;
	private FontInfoByte mFontInfo;
	
	
	private int mStartType;
	
	private int mCurrFolderIndex;
	
	private AnimationSet mSettingAniSet;
	private String mPdfFilePath;

	private ContentResolver mContentResolver;
	/**
	 * Holds an open query result. Close it when it is replaced or when the activity is destroyed,
	 * or its resources stay held.
	 */
	private Cursor mCursor;
	private int mTouchoffset;
	private Toast mToast;

	private float mLastPosX;
	private Handler mHandler;
	private boolean mDragMode;
	private Switch mShakeSwitch;
	private ProgressDialog mImageDialog;
	private boolean mCreate;

	private ViewGroup mSubBtnLayout;
	private float mMinZoom;

	private int mPreviewHeight;
	private ViewGroup mDrawObjectLayout;

	private boolean mPageCopyStatus;
	private boolean mFinishStatus;

	private int[][] mBackupPenInfo;
	private int mBackupPen;

	private boolean mClearLock;
	private int mTemplateUserId;
	private UserSampleView mPointSampleView;
	private boolean mPreviewAni;
	
	private int mSelectTemplet;
	private int mTemplateType;
	private ViewGroup mMainLayout;

	private Bitmap mTakeBmp;
	private Bitmap mBgBitmap;
	private Bitmap mLayoutBmp;
	private Uri mCapturePicUri;
	private boolean isVideoClicked;
	private boolean isRecordClicked;
	private boolean isItemClicked;

	private boolean isHandWriteMode;
	private boolean isAniPopupShow;
	private boolean isAniPopupTouch;
	private boolean isItemPopupTouch;

	private boolean isNaviBackEnable;
	private AddVideo mAddVideo;
	
	/**
	 * The same closing rule as mCursor applies to this cursor.
	 */
	private Cursor mVideoCursor;
	private float mTransX;
	private float mTransY;
	private float mTransXOffset;


	private SelectionStartHandleView mStartHandle;
	private SelectionEndHandleView mEndHandle;
	private InsertionHandleView mHandle;
	/**
	 * This is a boxed Boolean, so it is null until assigned. Using it in a condition before then
	 * throws NullPointerException.
	 */
	private Boolean USE_NEW_PICKER_COMPONENT;
	private List<AddDrawLayerInfo> mAddDrawLayerInfo;
	private int mDrawLayerCnt, mDrawLayerFocusIndex;
	private float mFlotingStartX, mFlotingStartY;
	private SkyPenColorPicker mColorPicker;
	/**
	 * The framework recycles a MotionEvent after dispatch. A down event kept past its callback
	 * must be a copy made with MotionEvent.obtain, and that copy must be recycled when it is
	 * replaced.
	 */
	private MotionEvent mCurrentDownEvent;
	
	private boolean mTextInsertMode;
	private boolean mFlotingHide;
	
	private int mBgIndex;
	private ScaleGestureDetector mScaleDetector;
	private float mZoom;
	private float mTempZoom;

	private boolean mLongClickState;
	private float mStartX;
	private float mStartY;
	private int mHoverCnt;
	private float mHoverPrevX;
	private ListView mFontStyleList;

	private float mFlotingPopupX;
	private float mFlotingPopupY;
	private AddVideoInfo mAddVideoInfo;
	private List<AddRecordInfoByte> mAddRecordInfo;
	
	private List<AddRecord> mAddRecord;
	private List<AddItemParent> mAddItems;

	private boolean mMediaStop;
	private boolean mItemPopupLock;
	private View.OnClickListener mItemPopupClick;
	private ScaleGestureDetector.OnScaleGestureListener ScaleCesture;
}
