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
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Matrix;
import android.view.Surface;
import com.almero.app.skypen.R;
import com.almero.app.skypen.SkyPenFeature;
import com.almero.app.skypen.common.Util;
import com.almero.app.skypen.page.customview.AddImage;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.BatteryManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.HorizontalScrollView;
import com.almero.app.skypen.SkyPenConst;
import com.almero.app.skypen.SkyPenProvider;
import com.almero.app.skypen.data.SettingInfo;
import com.almero.app.skypen.permission.RequiredPermissionsActivity;
import java.io.File;
import java.util.ArrayList;
import android.os.AsyncTask;
import android.view.Display;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;
import android.graphics.Color;
import android.widget.CompoundButton;
import android.widget.AdapterView;
import com.almero.app.skypen.page.customview.HelpPopupImageButton;
import android.widget.SeekBar;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.widget.SpinnerAdapter;
import com.almero.app.skypen.adapter.CustomArrayAdapter;
import android.util.TypedValue;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import com.almero.app.skypen.page.customview.AddDrawLayerItem;
import com.almero.app.skypen.page.customview.AddText;
import java.util.Iterator;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.content.ContentUris;
import android.content.ContentValues;
import android.graphics.PorterDuff;
import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.Manifest;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import com.almero.app.skypen.component.FlashIconInfo;
import com.almero.app.skypen.common.RecycleUtils;
import android.content.DialogInterface;
import android.view.animation.Animation;
import android.hardware.Sensor;
import android.os.Message;
import android.provider.BaseColumns;
import android.support.v4.content.FileProvider;
import android.hardware.SensorEvent;
import java.io.IOException;
import java.io.InputStream;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import com.almero.app.skypen.page.customview.lFilter;
import android.view.MenuItem;
import android.graphics.Path;
import com.cylazo.dhwr.Language;
import com.almero.app.skypen.component.AddSavePointinfo;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.widget.DatePicker;
import com.almero.app.skypen.adapter.SharedListAdapter;
import com.almero.app.skypen.adapter.SimpleAdapter;
import com.almero.widget.SkyWheelDatePicker;
import java.util.Calendar;
import java.util.Collections;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.widget.GridView;
import com.almero.app.skypen.adapter.ImageEffactAdapter;
import com.almero.app.skypen.common.ImageEffectUtil;
import android.app.FragmentTransaction;
import com.almero.app.skypen.component.DrawData;
import com.almero.app.skypen.component.DrawDataPoint;
import android.animation.AnimatorListenerAdapter;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Selection;
import android.util.DisplayMetrics;
import com.almero.app.skypen.page.customview.CustomEditText;
import com.almero.app.skypen.permission.FuncPermissionActivity;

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
	private final int DRAWLAYER_MAX_LISTVIEW_CNT = 4;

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
	private ImageButton[] mToolBarBtn = null;
	
	private ImageButton[] mSubMenuBtn;
	private ImageView[] mPenKindBtn;
	private AppColorTable[] mColorSetTable;
	
	private Button mTextBgColorBtn, mTextBgLineBtn, mTabTextBtn, mTabTextBgBtn, mCoverEdit, mPageInfoView;
	private TextView mTextSampleView, mSettingTitleView, mSettingThickView;
	
	private RelativeLayout mOneHandPopupLayout;
	private OneHandPopup mOneHandPopup;
	
	private DrawPen mObjectPen = null;
	
	private HandWriteFrame mHandWriteFrame;
	private HandWriteEdit mHandWriteEdit;
	private HandWriteEditLayout mHandWriteEditLayout;
	private ViewGroup mHandWriteLayout, mToolbarLayout, mToolbarBtnLayout, mEditLayout, mEditMainLayout, mSettingLayout, mSetBrushLayout, mAddItemPopupLayout;
	private ViewGroup mPenSetViewLayout, mEditFaceLayout, mHoverPreview, mAniPopupLayout;
	private ViewGroup[] mEditSubLayout;
	
	private LinearLayout mViewOption, mTextSampleLayout;
	private ImageView mIconFrameImageView;
	
	private Sky_ctrl_drv mSkyCtrlDrv;
	
	private SkyWheelDatePickerDialog mSkyDatePicker = null;
	
	private AniPopup mSettingPopup = null;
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
	private DatePickerDialog mDatePicker = null;
	private AlertDialog mSelectPopup = null;
	
	/**
	 * START_TYPE and CROP_FILENAME are also final with no initializer, and each constructor must
	 * assign them.
	 */
	private final String START_TYPE = "Start";
	private final String CROP_FILENAME = "Crop.jpg";
	
	private String mPageCopyDir;
	private String mCacheDir;
	
	private SensorManager mSensorManager;
	private List<Bitmap> mEffectBitmap;
	
	private boolean mEditMode;
	private boolean mTutorialMode;
	private boolean mVideoAdded = false;
	private int mEditModeType;
	
	private AlertDialog mOpenFolderPopup = null;
	private String mCallInfo = null;
	
	private int mPosition;
	private int mCount = 0, mCurrIndex, mBackupPenMode;

	private SkyPenPreviewImage mPreviewImage;

	private boolean mFirstStart;
	
	/**
	 * The column order fixes cursor indexes: 0 is "_id", 2 is "path" and 6 is "page_number". Code
	 * that reads these columns by position breaks if entries are reordered or inserted.
	 */
	private static final String[] PROJECTION_DETAIL = new String[] {
		"_id", "dir", "path", "name", "date", "locate", "page_number"
	};

	private String mFolderName = null;
	private int mFolderId;
	
	private AlertDialog mEffectPopup = null;
	private String mDir;
	private AddObject mAddObject;
	private String mBackupTitle;
	private int mSaveColor;
	private TextView mZoomInfo;
	
	private ActionBar mActionBar;
	private Dialog mSharePopup = null, mNewNotePopup = null;
	private AlertDialog mRecordPopup = null;
	
	private String mLocale;
	private int mIconFrameIndex, mIconFrameSize;
	private int mEffectSelect;

	
	private TextView	mDrawLayerCntView;
	private ViewGroup	mAddDrawLayerLayout, mAddDrawLayerItemView;
	
	private boolean mDualWindow = false;
	
	private boolean mInitZoom;
	
	public static final int TAG_DRAW = 30;

	private String mIntentAction = null;
	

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
	private int mCropActivity, mOrientationState, mEditWidth = 0, mEditHeight = 0;

	private int mRecordPosition, mRecordIndex = -1;
	private int mRecordState;
	private boolean mVideoRestore;
	private int mVideoPosition;
	private boolean mRecordRestore;
	
	private boolean mChangeCheck;
	private Dialog mChangeImePopup;
	private float mPrevPosX, mPrevPosY;
	private boolean isOtherItemLongClicked = false;
	private int mCanvasWidth, mCanvasHeight;

	private SetBrushStyleFragment mSetBrushFragment;
	public final static String SET_BRUSH_FRAGMENT_KEY = "SkyPenEdit.SetBrushStyleFragment";

	private int mPrevTouchState;
	private int mNaviType = 0;
	private boolean mBackLock, mRunSave = false;
	private boolean mMoveActivity = true;

	private String mBackJpgPath, mAddSavePath = "";

	
	private int mTouch_status;
	private int mBackLockTouchCnt = 0;

	
	private boolean mSkipResume;
	
	private SkyPenDataNormalByte mMemoData;

	private List<AddItemInfoByte> mAddItemInfo;
	private FontInfoByte mFontInfo;
	
	
	private int mStartType;
	
	private int mCurrFolderIndex;
	
	private AnimationSet mSettingAniSet = null;
	private String mPdfFilePath = "";

	private ContentResolver mContentResolver;
	/**
	 * Holds an open query result. Close it when it is replaced or when the activity is destroyed,
	 * or its resources stay held.
	 */
	private Cursor mCursor;
	private int mTouchoffset;
	private Toast mToast = null;

	private float mLastPosX;
	private Handler mHandler = null;
	private boolean mDragMode = false;
	private Switch mShakeSwitch;
	private ProgressDialog mImageDialog = null;
	private boolean mCreate;

	private ViewGroup mSubBtnLayout;
	private float mMinZoom = 1.0f;

	private int mPreviewHeight;
	private ViewGroup mDrawObjectLayout;

	private boolean mPageCopyStatus;
	private boolean mFinishStatus = false;

	private int[][] mBackupPenInfo;
	private int mBackupPen;

	private boolean mClearLock = false;
	private int mTemplateUserId;
	private UserSampleView mPointSampleView;
	private boolean mPreviewAni;
	
	private int mSelectTemplet = -1;
	private int mTemplateType = 1;
	private ViewGroup mMainLayout;

	private Bitmap mTakeBmp;
	private Bitmap mBgBitmap = null;
	private Bitmap mLayoutBmp = null;
	private Uri mCapturePicUri;
	private boolean isVideoClicked = false;
	private boolean isRecordClicked = false;
	private boolean isItemClicked = false;

	private boolean isHandWriteMode = false;
	private boolean isAniPopupShow = false;
	private boolean isAniPopupTouch = true;
	private boolean isItemPopupTouch = false;

	private boolean isNaviBackEnable = true;
	private AddVideo mAddVideo = null;
	
	/**
	 * The same closing rule as mCursor applies to this cursor.
	 */
	private Cursor mVideoCursor;
	private float mTransX = 0;
	private float mTransY = 0;
	private float mTransXOffset;


	private SelectionStartHandleView mStartHandle;
	private SelectionEndHandleView mEndHandle;
	private InsertionHandleView mHandle;
	/**
	 * This is a boxed Boolean, so it is null until assigned. Using it in a condition before then
	 * throws NullPointerException.
	 */
	private Boolean USE_NEW_PICKER_COMPONENT = true;
	private List<AddDrawLayerInfo> mAddDrawLayerInfo = null;
	private int mDrawLayerCnt, mDrawLayerFocusIndex = 0;
	private float mFlotingStartX, mFlotingStartY;
	private SkyPenColorPicker mColorPicker;
	/**
	 * The framework recycles a MotionEvent after dispatch. A down event kept past its callback
	 * must be a copy made with MotionEvent.obtain, and that copy must be recycled when it is
	 * replaced.
	 */
	private MotionEvent mCurrentDownEvent;
	
	private boolean mTextInsertMode = false;
	private boolean mFlotingHide;
	
	private int mBgIndex;
	private ScaleGestureDetector mScaleDetector;
	private float mZoom = 1.0f;
	private float mTempZoom = 1.0f;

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
	
	private List<AddRecord> mAddRecord = null;
	private List<AddItemParent> mAddItems = null;

	private boolean mMediaStop = false;
	private boolean mItemPopupLock;
	private View.OnClickListener mItemPopupClick = new View.OnClickListener() {
		public void onClick(View v) {
			int index = getNowItemIndex();
			int itemtype = whichItemEditMode();

			 
			if (itemtype == -1) return;
			 
			if (itemtype != 1 && (index == -1 || mItemPopupLock)) return;

			 
			 
			int type = (Integer) v.getTag();

			switch (type) {
			case 0:  
				if ((itemtype == 0) || (itemtype == 3)) {
					if (mAddItems != null && index != -1 && mAddItems.get(index) != null) {
						setItemEditMode(index, true);
					}
				} else if (itemtype == 1) {
					if (mAddVideo != null)
						setVideoEditMode(true);
				}

				if (mAddItemPopupLayout != null && mAddItemPopupLayout.getVisibility() == View.VISIBLE) {
					mAddItemPopupLayout.setVisibility(View.INVISIBLE);
				}
				break;
			case 1:  
				if ((itemtype == 0) || (itemtype == 3)) {
					if (mAddItems != null) {
						addItemDelete((RelativeLayout) mAddItems.get(index), itemtype);
					}
				} else if (itemtype == 1) {
					videoTemplateDelete(null);
				}
				break;
			case 2:  
				if (itemtype == 3 && mAddItems != null && index != -1 && mAddItems.get(index) != null) {
					showHideNavi(true);
					setTextInputMode(true, index, false);
					if (mAddItemPopupLayout != null && mAddItemPopupLayout.getVisibility() == View.VISIBLE) {
						mAddItemPopupLayout.setVisibility(View.INVISIBLE);
					}
				}
				break;
				
			case 9:  
				if (index != -1) {
					setItemUpper1Level(index);
					 
					callAddItemPopup(itemtype);
				}
				break;

			case 10:  
				if (index != -1) {
					setItemLower1Level(index);
					callAddItemPopup(itemtype);
				}
				break;
			case 11:  
				if (index != -1) {
					setItemOnTop(index);
					callAddItemPopup(itemtype);
				}
				break;
			case 12:  
				if (index != -1) {
					setItemOnDown(index);
					callAddItemPopup(itemtype);
				}
				break;
			case 3:  
				 
				 
				mItemPopupLock = true;
				if (index != -1) {
					mSelectTemplet = index;
					 
					if (mAddItems != null
							&& (((AddItemParent) mAddItems.get(index)).getItemAttr() == -1
							|| ((AddItemParent) mAddItems.get(index)).getItemAttr() == 1)) {
						gotoCameraAlbum(17);
					} else {
						gotoCameraAlbum(6);
					}
				} else {
					mItemPopupLock = false;
				}
				break;
			case 5:  
				mItemPopupLock = true;
				if (index != -1) {
					mSelectTemplet = index;
					Intent intent = new Intent(SkyPenEdit.this,
							SkyPenFlashIconList.class);
					startActivityForResult(intent, 24);
				} else {
					mItemPopupLock = false;
				}
				break;
			case 6:  
				if (index != -1) {
					mSelectTemplet = index;
					gotoMAP();
				}
				break;
			case 4:  
				mItemPopupLock = true;
				if (index != -1) {
					mSelectTemplet = index;
					Intent intent = new Intent(SkyPenEdit.this,
							SkyPenClipartSet.class);
					startActivityForResult(intent, 9);
				} else {
					mItemPopupLock = false;
				}
				break;

			case 14:  
				 
				if (!mKeyLock && itemtype == 0) {
					if (mAddItems != null && index != -1 && mAddItems.get(index) != null) {
						mSelectTemplet = index;
						mKeyLock = true;
						showImageEffectPopup();
					}
				}
				break;
			case 15:  
				if (itemtype == 0) {
					if (mAddItems != null && index != -1 && mAddItems.get(index) != null) {
						AddImage tempImage = null;
						tempImage = (AddImage) mAddItems.get(index);
						saveClipBoard(mCacheDir + "/image/" + tempImage.getImagePath());
					}
				}
				break;
			case 16:  
				if (itemtype == 3) {
					if (mAddItems != null && index != -1 && mAddItems.get(index) != null) {
						if (((AddItemParent) mAddItems.get(index)).getItemTag() == 4) {
							callSetDatePopup(index);
						}
					}
				}
				break;
			case 17:  
				if (itemtype == 3) {
					if (mAddItems != null && index != -1 && mAddItems.get(index) != null) {
						if (((AddItemParent) mAddItems.get(index)).getItemTag() == 4) {
							callSetTextPopup();
							mSettingPopup.setPointLayoutMargin(0, -500, 0, 0);
							if (mAddItemPopupLayout != null && mAddItemPopupLayout.getVisibility() == View.VISIBLE) {
								mAddItemPopupLayout.setVisibility(View.INVISIBLE);
							}
						}
					}
				}
				break;
			case 7:  
				if (mAddItems != null && index != -1) {
					double[] coords = ((AddImage) mAddItems.get(index)).getLocation();
					
					if(coords!=null) {
						 
						 
						Uri mapUri = Uri.parse("geo:0,0?q=" + coords[0] + "," + coords[1]);
						
						Intent intent = new Intent(Intent.ACTION_VIEW, mapUri);
						 
						 
						 
						intent.setClassName("com.google.android.apps.maps",
								"com.google.android.maps.MapsActivity");
		
						try {
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
							Util.callToast(mToast, R.string.mapviewfail);
						}
					} else {
						Util.callToast(mToast, R.string.no_location_data);
					}
				}
				break;

			case 8:  
				gotoVideoAlbum(14);
				break;
			case 13:  
				if ((itemtype == 0) && mAddItems != null && index != -1
						&& mAddItems.get(index) != null) {
					callAniPopup(1);
				}
				break;
			default:
				break;
			}
		}
	};
	private ScaleGestureDetector.OnScaleGestureListener ScaleCesture = new ScaleGestureDetector.OnScaleGestureListener() {
		public boolean onScale(ScaleGestureDetector arg0) {
			float ws, wd, hs, hd, l, t;
			float[] mTmpFloats = new float[9];
			Matrix matrix;
			int orientation;
			
			boolean trans = false;
			float layoutW, layoutH;
			float naviBarW = 0;
			float naviBarH = 0;
			
			layoutW = mEditMainLayout.getWidth();
			layoutH = getViewHeight();
			 
			 
			if (Float.compare(mTempZoom, 0) == 0) {
				mTempZoom = mZoom;
			}
			
			 
			 
			if (SkyPenFeature.USE_HIDE_NAVIBAR) {
				orientation = getWindowManager().getDefaultDisplay()
						.getOrientation();
				if (orientation != Surface.ROTATION_90
						&& orientation != Surface.ROTATION_270) {
					int canvasWidth;
					int canvasHeight;
					naviBarW = 0;
					if (SkyPenFeature.USE_FULL_EDIT) {
						if (checkHideNavi())
							naviBarH = Util.getPxFromDip(SkyPenEdit.this,
									getResources().getInteger(
											R.integer.NAVI_PORT_HEIGHT));
					} else {
						canvasWidth = getResources().getInteger(
								R.integer.CANVAS_WIDTH);
						canvasHeight = getResources().getInteger(
								R.integer.CANVAS_HEIGHT);
						if (checkHideNavi()) {
							if (canvasWidth == 0 && canvasHeight == 0)
								naviBarH = naviBarH
								+ (Util.getPxFromDip(SkyPenEdit.this, 10) - 5);
						} else {
							if (canvasWidth == 0 && canvasHeight == 0) {
								naviBarH = naviBarH
										- (mPageInfoSubLayout.getHeight()
												- Util.getPxFromDip(
														SkyPenEdit.this, 10) + 5);
								if (SkyPenFeature.USE_SELECTABLE_NAVIBAR_SHOW)
									if (Util.getNavigationType(SkyPenEdit.this) == 1)
										naviBarH = naviBarH
												+ Util.getPxFromDip(
														SkyPenEdit.this, Util
																.getNaviHeight(SkyPenEdit.this));
							} else {
								naviBarH = naviBarH
										- (Util.getPxFromDip(SkyPenEdit.this,
												getResources().getInteger(
														R.integer.NAVI_PORT_HEIGHT)) + 1);
							}
						}
					}
				} else {
					if (checkHideNavi())
						naviBarW = Util.getPxFromDip(SkyPenEdit.this,
								getResources().getInteger(
										R.integer.NAVI_LAND_WIDTH));
					naviBarH = 0;
				}
			}
			layoutW += naviBarW;
			layoutH += naviBarH;
			 
			 
			ws = mEditWidth * mTempZoom;
			hs = mEditHeight * mTempZoom;
			 
			mTempZoom = mZoom * arg0.getScaleFactor();
			if (mTempZoom < mMinZoom) {
				mTempZoom = mMinZoom;
			} else {
				if (mTempZoom > 6.0f) {
					mTempZoom = 6.0f;
				}
			}
			wd = mEditWidth * mTempZoom;
			hd = mEditHeight * mTempZoom;
			matrix = mEditLayout.getMatrix();
			matrix.getValues(mTmpFloats);
			 
			l = mTmpFloats[2];
			t = mTmpFloats[5];

			 
			 
			if (wd > ws) {
				l -= (wd - ws) / 2;
			} else {
				l += (ws - wd) / 2;
			}
			if (hd > hs) {
				t -= (hd - hs) / 2;
			} else {
				t += (hs - hd) / 2;
			}

			 
			if (l > mTransXOffset) {
				mTransX -= (l - mTransXOffset);
				trans = true;
			} else {
				 
				 
				if (layoutW <= wd && Math.abs(l - layoutW) > wd) {
					mTransX += Math.abs(l - layoutW + wd);
					trans = true;
				} else if (mTransXOffset > 0
						&& (layoutW - mTransXOffset) > (wd + l) && l > 0) {
					 
					 
					mTransX += ((layoutW - mTransXOffset) - wd - l) / 2;
					if (mTransX > mTransXOffset) {
						mTransX = mTransXOffset;
					}
					trans = true;
				}
			}

			 
			if (t > 0) {
				mTransY -= t;
				trans = true;
			} else {
				 
				 
				if (Math.abs(t - layoutH) > hd) {
					mTransY += Math.abs(t - layoutH + hd);
					trans = true;
				}
			}

			setZoomData(trans);

			 
			 
			mZoomInfo.setText((int) ((mTempZoom / mMinZoom) * 100) + "%");
			 
			 
			 
			return false;
		}

		public boolean onScaleBegin(ScaleGestureDetector arg0) {
			 
			mTempZoom = 0;
			mZoomInfo.setVisibility(View.VISIBLE);
			mZoomInfo.setText((int) ((mZoom / mMinZoom) * 100) + "%");
			 
			 
			mHandler.removeMessages(8);
			return true;
		}

		public void onScaleEnd(ScaleGestureDetector arg0) {
			 
			if (Float.compare(mTempZoom, 0) == 0) {
				mTempZoom = mZoom;
			} else {
				mZoom = mTempZoom;
			}			
			setItemZoomRate();
			 
			 
			mHandler.sendEmptyMessageDelayed(8, 1000);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(LOG) Log.e(TAG, "onCreate()");
		// When the permission activity has to be started, onCreate returns before init(), so every
		// field stays unset and no receiver is registered.
		if(!RequiredPermissionsActivity.startPermissionActivity(SkyPenEdit.this)){
			if(LOG) Log.e(TAG, "onCreate() Pemission OK!");
		}else{
			return;
		}

		mDualWindow = false;

		invalidateOptionsMenu();

		init();
		
		mStartType = checkStartType(savedInstanceState);
		if(LOG) Log.e(TAG, " |-- mStartType:" + mStartType);

			if(SkyPenFeature.USE_OPENCV_ENGIN) Util.initOpenCV();
			
			System.gc();
			
			setRearCallback();
			
			initReceiver();
			
			mFirstStart = true;
		
	}

	private void init(){
		mKeyLock = true;	
		setContentView(R.layout.skypen_edit);
		mToast = Toast.makeText(SkyPenEdit.this, R.string.inputcontent, Toast.LENGTH_SHORT);
		
		int size[] = SettingInfo.getCanvasSize(SkyPenEdit.this);
		mCanvasWidth = size[0];
		mCanvasHeight = size[1];
		
		// A zero canvas dimension would make the toolbar widths in initActionBar meaningless.
		// Returning here leaves all later fields of init unset, so nothing below this check may be
		// relied on after finish().
		if(mCanvasWidth == 0 || mCanvasHeight == 0){
			Util.callToast(mToast, R.string.size_error);
			SkyPenEdit.this.finish();
			return;
		}
		
		mSettingPopup = new AniPopup();
		mColorSetTable = new AppColorTable[AppColorTable.mMemoColorTable.length];
		
		mSizeSeekbar = new SettingSeekBar();
		mTransSeekbar = new SettingSeekBar();
		mAddRecord = new ArrayList<AddRecord>();
		mAddRecordInfo = new ArrayList<AddRecordInfoByte>();
		
		mAddItems = new ArrayList<AddItemParent>();
		mAddItemInfo = new ArrayList<AddItemInfoByte>();
		mBackupPenInfo = new int[23][3];
		mHistoryColor = new ArrayList<Integer>();
		mHistoryPen = new ArrayList<int[]>();

		mAddVideoInfo = new AddVideoInfo();
		mAddDrawLayerInfo = new ArrayList<AddDrawLayerInfo>();
		
		Intent intent = getIntent();
		mFolderId = intent.getIntExtra("FOLDER_INDEX", 0);
		mCurrFolderIndex = intent.getIntExtra("FIRST_PGAE_INDEX", 0);
		mCurrIndex = intent.getIntExtra("INDEX", 0);
		mBgIndex = intent.getIntExtra("BG_INDEX", 13);
		
		mPageCopyStatus = intent.getBooleanExtra("MEMO_COPY_FLAG", false);
		mPageCopyDir = intent.getStringExtra("DIRECT");
		mTemplateType = intent.getIntExtra("TEMPLATE_SET", 1);
		mEditModeType = intent.getIntExtra("EDIT_MODE", 0);
		mTemplateUserId = intent.getIntExtra("USER_TEMPLATE_ID", 0);
		mBackJpgPath = intent.getStringExtra("BG_JPG_PATH");
		
		mCallInfo = intent.getStringExtra("CALL_INFO");
		mInitZoom = intent.getBooleanExtra("EDIT_INIT_ZOOM", false);
		mTempZoom = intent.getFloatExtra("EDIT_INIT_TEMPZOOM", 1);
		mTransX = intent.getFloatExtra("EDIT_INIT_TRANSX", 0);
		mTransY = intent.getFloatExtra("EDIT_INIT_TRANSY", 0);
		
		
		mIntentAction = intent.getAction();
		mContentResolver = getContentResolver();
		mPosition = 0;
		mSkipResume = false;
		mDir =null;
		
		if(mIntentAction != null && mIntentAction.contentEquals("com.almero.app.skypen.action.EDIT_ICON")){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// edit mode 2 creates a template, everything else works on memo pages
		if(mEditModeType != 2){
			// A folder index of 0 means no existing first page, so no cursor is queried and
			// mPosition stays 0.
			if(mCurrFolderIndex != 0){
				reFresheCursor(0);
				// An index of 0 means a new memo. It is placed at mCount, one past the last page,
				// so getDirByPosition returns null for it. For example, with 3 pages the position
				// is 3.
				if(mCount > 0 && mCurrIndex != 0){
					mPosition = getPositionById(mCurrIndex);
				}else if(mCurrIndex == 0){
					mPosition = mCount;
				}
				
				getFolderName();
			}

				mAddSavePath = "";
		}else {
			mAddSavePath = "/.template";
			File file = new File(SkyPenConst.SDCARD_PATH + SkyPenConst.DEFAULT_PATH + mAddSavePath);
			if(!file.exists()){
				file.mkdirs();
			}
			reFresheCursor(2);
			
			if(mCount > 0){
				mPosition = getPositionById(mCurrIndex);
				getFolderName();
			}
		}
		
		// For page state 4 with a page type other than 4, 5 or 8, the position moves one past the
		// current page and mDir stays null. The new page is then created after the current one.
		int pageType = intent.getIntExtra("EDIT_TYPE", 0);
		int pageState = intent.getIntExtra("PAGE_STATE", 0);
		if(pageState == 1){
			mEditMode = false;
		}else if(pageState == 5){
			mEditMode = true;
			mDir = getDirByPosition(mPosition);
		}else if(pageState == 4){
			if(pageType == 4 ||
					pageType == 5 ||
					pageType == 8){
				mEditMode = true;
				mDir = getDirByPosition(mPosition);
			}else{
				if(mCurrFolderIndex > 0)
					mPosition++;
			}
		}
		
		// A null mDir here means no existing page directory was resolved. This covers a new memo
		// or a position at or beyond mCount, so a fresh folder is created under the default path
		// plus mAddSavePath.
		if(mDir == null) {
			mCreate = true;
			mDir = SkyPenConst.SDCARD_PATH + SkyPenConst.DEFAULT_PATH 
					+ mAddSavePath + "/" + Util.createNewFolderName();
		}
		

		if(mEditMode){
			setTitle(R.string.edit);
		}else{
			setTitle(R.string.newmemo);
		}
		
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);


		initViewId();
		initTextFont();


		mDrawLayerCnt = 0;
		

		if (mScaleDetector == null) {
			mScaleDetector = new ScaleGestureDetector(this, ScaleCesture);
		}

		if(mHandler == null){
			mHandler = new EditHandler();
		}

		// This reads the system-wide configuration rather than this activity's, so the stored font
		// scale and locale reflect device settings.
		Configuration mConfig = Resources.getSystem().getConfiguration();
		mFontScale = mConfig.fontScale;
		mLocale = mConfig.locale.getLanguage();

		mCacheDir = makeCacheDir(mIntentAction);
		
		// A pen kind of 22 is never carried into the editor. It is reset to 1 before being backed
		// up as both the pen mode and the pen.
		if(SettingInfo.mPenKind == 22){
			SettingInfo.mPenKind = 1;
		}
		mBackupPenMode = SettingInfo.mPenKind;
		mBackupPen = SettingInfo.mPenKind;
		
		mNaviType = Util.getNavigationType(SkyPenEdit.this);
		mBackLock = false;
	}

	private void initReceiver(){
		if(mReceiver == null){
			mReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
						String action = intent.getAction();
						if (action != null && action.equals(Intent.ACTION_POWER_DISCONNECTED)) {
							SettingInfo.mIsCharge = BatteryManager.BATTERY_STATUS_DISCHARGING;
						} else if (action != null && action.equals(Intent.ACTION_POWER_CONNECTED)) {
							SettingInfo.mIsCharge = BatteryManager.BATTERY_STATUS_CHARGING;
						} else if (action != null && action.equals(Intent.ACTION_BATTERY_CHANGED)) {
							// A missing level extra reads as 0 and is therefore handled as low
							// battery.
							int battPer = intent.getIntExtra("level", 0);
							SettingInfo.mIsCharge = intent.getIntExtra("status", BatteryManager.BATTERY_STATUS_DISCHARGING);
							// At 5 percent or below, every recording in state 1 is finished. Video
							// is stopped only while discharging, using the status read just above
							// from this same broadcast.
							if(battPer <= 5){
								if(mAddRecord != null && !mAddRecord.isEmpty()){
									for(int i=0;i<mAddRecord.size();i++){
										AddRecord recorditem = mAddRecord.get(i);
										if(recorditem.getRecordState() == 1){
											recorditem.finishRecording();
											Util.callToast(mToast, R.string.low_bat_stop_rec);
										}
									}
								}

								if(SettingInfo.mIsCharge == BatteryManager.BATTERY_STATUS_DISCHARGING && mAddVideo != null && mAddVideo.isPlayingNow()){
									mAddVideo.stopPlaying();
										Util.callToast(mToast, R.string.low_bat_stop_video);
									}
							}
						} else if (action != null && action.equals("android.intent.action.LID_STATE")) {
							boolean stateValue = intent.getBooleanExtra("value", false);

							// lid closed: remember what was playing and halt it; lid opened: resume it
							if(!stateValue){
								// Only the first recording in state 3 or 4 is remembered, together
								// with its position. All recordings are halted regardless.
								if(mAddRecord != null && !mAddRecord.isEmpty()){
									for(int i=0;i<mAddRecord.size();i++){
										AddRecord recorditem = mAddRecord.get(i);
										if(recorditem.getRecordState() == 3 ||
											recorditem.getRecordState() == 4){
											mRecordRestore = true;
											mRecordIndex = i;
											mRecordPosition = recorditem.getNowPosition();
											break;
										}
									}

									haltAddRecord();
								}

								if(mAddVideo != null){
									if(mAddVideo.getVideoState() == 2 ||
											mAddVideo.getVideoState() == 3) {
										mVideoRestore = true;
										mVideoPosition = mAddVideo.getNowPosition();
									}
									haltAddVideo(true);
								}
								
							}else{
								if(mAddRecord != null && !mAddRecord.isEmpty()){
									// The saved index is checked against the current list size,
									// because recordings may have been removed while the lid was
									// closed.
									if(mRecordRestore && mRecordIndex != -1){
										if(mAddRecord.size() > mRecordIndex && mAddRecord.get(mRecordIndex) != null)
											mAddRecord.get(mRecordIndex).resumePlaying(mRecordPosition);
									}
								}
								
								// The restore state is cleared on every lid open, so a saved
								// position is used at most once.
								mRecordRestore = false;
								mRecordPosition = 0;
								mRecordIndex = -1;
								
								if(mAddVideo != null){
									if(mVideoRestore){
										// Video only resumes in portrait. The saved position is
										// discarded either way.
										int orientation = getResources().getConfiguration().orientation;
										if(orientation == Configuration.ORIENTATION_PORTRAIT)
											mAddVideo.resumePlaying(mVideoPosition);
									}
								}
								
								mVideoRestore = false;
								mVideoPosition = 0;
							}
						}
				}
			};
	
			// ACTION_BATTERY_CHANGED is a sticky broadcast, so onReceive runs right after
			// registration with the current battery state. The null check above keeps the receiver
			// from being registered twice.
			IntentFilter mIntentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
			mIntentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
			mIntentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
			mIntentFilter.addAction("android.intent.action.LID_STATE");
			registerReceiver(mReceiver, mIntentFilter);
		}
	}
	
	/**
	 * Modes 1 and 2 read the template table, and any other mode reads the memo table. The previous
	 * cursor is closed first, so earlier positions are invalid afterwards.
	 */
	private void reFresheCursor(int mode){
		final String ORDER =  "page_number ASC" ; 

		if(mCursor != null){
			mCursor.close();
		}
		// This selects the first page and all pages linked to it with locate 0. Ordering by
		// page_number makes a cursor position equal a page's order.
		String sWhere = "(_id = "+ mCurrFolderIndex + " OR firstpage_id = " + mCurrFolderIndex + ") AND locate = 0" ;
		if(mode == 2 || mode == 1) {
			mCursor = mContentResolver.query(SkyPenProvider.CONTENT_TEMPLATE_URI, 
					PROJECTION_DETAIL, 
					sWhere, 
					null, 
					ORDER);
		}else{
			mCursor = mContentResolver.query(SkyPenProvider.CONTENT_URI, 
					PROJECTION_DETAIL, 
					sWhere, 
					null, 
					ORDER);
		}
		mCount = mCursor.getCount() ;	
	}
	
	/**
	 * Returns 0 when the id is absent, which cannot be told apart from the first page. The cursor
	 * must hold at least one row, so callers check mCount before calling.
	 */
	private int getPositionById(int note_id){
		int position = 0;
		if(mCursor != null){
			mCursor.moveToFirst();
			do {
				int id = mCursor.getInt(mCursor.getColumnIndex("_id"));
				if(note_id == id){
					position = mCursor.getPosition();
					break;
				}
			}while(mCursor.moveToNext());
		}
		
		return position;
	}
	
	/**
	 * The name is taken from the first row in page_number order.
	 */
	private void getFolderName(){
		if(mCursor != null){
			mCursor.moveToFirst();
			mFolderName = mCursor.getString(mCursor.getColumnIndex("name")); 
		}
	}

	/**
	 * Falls back to mCurrIndex when the cursor is empty or the position is out of range.
	 */
	private int getIdByPosition(int position){
		int note_id = mCurrIndex;
		if(mCursor != null && mCount > 0 && mCount > position){
			mCursor.moveToPosition(position);
			note_id = mCursor.getInt(mCursor.getColumnIndex("_id"));
		}
		
		return note_id;
	}
	
	/**
	 * Returns null for any position at or past mCount. init relies on this null to create a new
	 * page.
	 */
	private String getDirByPosition(int position){
		String dirValue = null;
		if(position < mCount && mCursor != null){
			mCursor.moveToPosition(position);
			dirValue = mCursor.getString(mCursor.getColumnIndex("dir"));
		}
		
		return dirValue;
	}
	
	private void initActionBar(){
		mActionBar = getActionBar();
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(true);
		mActionBar.setDisplayHomeAsUpEnabled(true);
		
		//create and add the extra action bar menu
		mViewOption = (LinearLayout)View.inflate(this, R.layout.action_tool_edit, null);
		// Index 0 places the extra toolbar before any views already in mToolbarLayout, which must
		// be set before this runs.
		mToolbarLayout.addView(mViewOption, 0);
		
		mToolbarBtnLayout = (ViewGroup) mViewOption.findViewById(R.id.ToolBarBtnLayout);

		mDrawLayerCntView = (TextView) mViewOption.findViewById(R.id.DrawLayerCnt);

		mToolBarBtn = new ImageButton[SkyPenConst.mEditToolBarId.length];
		for(int i=0; i<SkyPenConst.mEditToolBarId.length; i++){
			mToolBarBtn[i] = setActImageBtn(mViewOption, mToolBarBtn[i], SkyPenConst.mEditToolBarId[i]);
			}
		// Every button except the last, plus the two layouts, gets a tenth of the canvas width
		// left over after the last button. For example, a 1080 canvas with a 80-wide last button
		// gives 100 each.
		for(int i=0; i<SkyPenConst.mEditToolBarId.length-1; i++){
			mToolBarBtn[i].getLayoutParams().width = (mCanvasWidth-mToolBarBtn[SkyPenConst.mEditToolBarId.length-1].getLayoutParams().width)/10;
		}
		mViewOption.findViewById(R.id.DrawBtnLayout).getLayoutParams().width = (mCanvasWidth-mToolBarBtn[SkyPenConst.mEditToolBarId.length-1].getLayoutParams().width)/10;
		mViewOption.findViewById(R.id.DrawLayerBtnLayout).getLayoutParams().width = (mCanvasWidth-mToolBarBtn[SkyPenConst.mEditToolBarId.length-1].getLayoutParams().width)/10;
		
		setDrawBtnActive(true);
		
		setActionBtn();
		
		HorizontalScrollView scroll  = (HorizontalScrollView) mViewOption.findViewById(R.id.ToolBarScrollView);
		scroll.setOnTouchListener(new View.OnTouchListener() {

		    @Override
		    public boolean onTouch(View arg0, MotionEvent arg1) {
		    	// close an open setting popup when the toolbar is scrolled in dual window mode
		    	if (mDualWindow && mSettingPopup != null &&
		    			mSettingPopup.getPopupState() !=  0) {
		    		aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
		    	}
		    	// Returning false lets the scroll view still handle the touch and scroll normally.
		    	return false;
		    }
		});			
	}
	
	private void setBtnForIntentAction()
	{
		if (mIntentAction != null)
		{
			// Restricted modes hide the add, template, share, export and import items. The button
			// changes below still run when the options menu has not been created yet and mMenu is
			// null.
			if (mIntentAction.contentEquals("com.almero.app.skypen.action.EDIT_SKYPEN") || mIntentAction.contentEquals("com.almero.app.skypen.action.EDIT_ICON"))
			{
				if (mMenu != null)
				{
					mMenu.findItem(R.id.action_add).setVisible(false);
					mMenu.findItem(R.id.action_addtemplate).setVisible(false);
					mMenu.findItem(R.id.action_share).setVisible(false);
					mMenu.findItem(R.id.action_export).setVisible(false);
					mMenu.findItem(R.id.action_import).setVisible(false);
				}
				
				if (mIntentAction.contentEquals("com.almero.app.skypen.action.EDIT_ICON"))
				{
					setTitle(R.string.icon_making);
					// Icon editing drops the hand tool. INVISIBLE on the bottom-enable button
					// keeps its space in the row, unlike GONE.
					mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Hand)].setVisibility(View.GONE);
					if (SkyPenFeature.USE_HARDKEY_LOCK)
						mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_BottomEnable)].setVisibility(View.INVISIBLE);
				}
				
				// Page navigation is disabled but Prev stays VISIBLE, so the row keeps its layout
				// while only one page can be edited.
				setBtnEnable(mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_PrevEdit)], false);
				setBtnEnable(mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_NextEdit)], false);
				setBtnEnable(mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_AddNextEdit)], false);
				
				mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_PrevEdit)].setVisibility(View.VISIBLE);
				
				mCoverEdit.setVisibility(View.GONE);
			}
			else if (mIntentAction.contentEquals("com.almero.app.skypen.action.EDIT_CALL_DRAW"))
			{
				if (mMenu != null)
				{
					mMenu.findItem(R.id.action_add).setVisible(false);
					mMenu.findItem(R.id.action_addtemplate).setVisible(false);
					mMenu.findItem(R.id.action_import).setVisible(false);
				}
				
				if (SkyPenFeature.USE_HARDKEY_LOCK)
					mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_BottomEnable)].setVisibility(View.INVISIBLE);

				mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_PrevEdit)].setVisibility(View.VISIBLE);
				
				mCoverEdit.setVisibility(View.GONE);
				setBtnEnable(mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_ImgAdd)], false);
			}
			else if (mIntentAction.contentEquals("com.almero.app.skypen.action.SECRET_EDIT_DRAW"))
			{
				if (mMenu != null)
				{
					mMenu.findItem(R.id.action_add).setVisible(false);
					mMenu.findItem(R.id.action_addtemplate).setVisible(false);
					mMenu.findItem(R.id.action_share).setVisible(false);
					mMenu.findItem(R.id.action_export).setVisible(false);
					mMenu.findItem(R.id.action_import).setVisible(false);
					
					mMenu.findItem(R.id.action_save).setIcon(R.drawable.ic_thumbnail_list_lock);
				}
				
				setTitle(R.string.secret_edit);
				
				setBtnEnable(mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_PrevEdit)], false);
				setBtnEnable(mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_NextEdit)], false);
				setBtnEnable(mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_AddNextEdit)], false);

				mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_PrevEdit)].setVisibility(View.VISIBLE);
				
				mCoverEdit.setVisibility(View.GONE);
			}
			else
			{
				if (mMenu != null)
				{
					mMenu.findItem(R.id.action_add).setVisible(true);
					mMenu.findItem(R.id.action_addtemplate).setVisible(true);
				}
			}
		}
		else if (mCallInfo != null)
		{
			if (mMenu != null)
			{
				mMenu.findItem(R.id.action_add).setVisible(false);
				mMenu.findItem(R.id.action_addtemplate).setVisible(false);
				mMenu.findItem(R.id.action_import).setVisible(false);
			}
			
			if (SkyPenFeature.USE_HARDKEY_LOCK)
				mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_BottomEnable)].setVisibility(View.INVISIBLE);
			
			setBtnEnable(mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_ImgAdd)], false);
		}
		else
		{
			// With the pen resource on and template type 2, Add is shown only while the focused
			// draw layer index is above 0.
			if (getResources().getBoolean(R.bool.pen_used) && mTemplateType == 2)
			{
				if (mMenu != null)
				{
					if (mDrawLayerFocusIndex > 0)
						mMenu.findItem(R.id.action_add).setVisible(true);
					else
						mMenu.findItem(R.id.action_add).setVisible(false);
				}
			}
			else
			{
				if (mMenu != null && mEditModeType != 2)
				{
					mMenu.findItem(R.id.action_add).setVisible(true);
					mMenu.findItem(R.id.action_addtemplate).setVisible(true);
				}
			}
		}
	}
	
	/**
	 * Rebuilds toolbar and sub-menu state from the current mode. It runs in a set order: generic
	 * enables first, then setPrevNextBtnEnable, then the edit-mode or intent restrictions, so that
	 * later disables override earlier enables.
	 */
	private void setActionBtn()
	{
		// Hand-write mode only disables buttons; visibility is left as it was.
		if (isHandWriteMode)
		{
			for (int i = 0; i < SkyPenConst.mSubMenuId.length; i++)
			{
				setBtnEnable(mSubMenuBtn[i], false);
			}
			
			if (mSpoidBtn != null)
				setBtnEnable(mSpoidBtn, false);
		}
		else
		{
			mViewOption.findViewById(R.id.DrawLayerBtnLayout).setVisibility(View.VISIBLE);

			mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Text)].setVisibility(View.VISIBLE);
			mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Eraser)].setVisibility(View.VISIBLE);
			mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_ImgAdd)].setVisibility(View.VISIBLE);
			mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Hand)].setVisibility(View.VISIBLE);
			
			mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Undo)].setVisibility(View.VISIBLE);
			mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Redo)].setVisibility(View.VISIBLE);
			
			// Hand-write keys and template-making tools are hidden whenever hand-write mode is
			// off.
			mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Hand_Space)].setVisibility(View.GONE);
			mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Hand_Enter)].setVisibility(View.GONE);
			mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Hand_Back)].setVisibility(View.GONE);
			
			mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Make_Date)].setVisibility(View.GONE);
			mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Make_Clipart)].setVisibility(View.GONE);
			mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Make_Pic)].setVisibility(View.GONE);
			
			for (int i = 0; i < SkyPenConst.mSubMenuId.length; i++)
			{
				setBtnEnable(mSubMenuBtn[i], true);
			}
			// Must follow the loop that enables every sub-menu button, or its disables would be
			// undone.
			setPrevNextBtnEnable();
			
			if (mSpoidBtn != null)
				setBtnEnable(mSpoidBtn, !mDragMode);
		}
		
		// Edit mode type 2 replaces the intent-based rules entirely. setBtnForIntentAction is not
		// called in this case.
		if (mEditModeType == 2)
		{
			setTitle(R.string.new_template);
			
			if (mMenu != null)
			{
				mMenu.findItem(R.id.action_add).setVisible(false);
				mMenu.findItem(R.id.action_addtemplate).setVisible(false);
				mMenu.findItem(R.id.action_share).setVisible(false);
				mMenu.findItem(R.id.action_import).setVisible(false);
			}
			
			mViewOption.findViewById(R.id.DrawLayerBtnLayout).setVisibility(View.GONE);

			mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_ImgAdd)].setVisibility(View.GONE);
			mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Hand)].setVisibility(View.GONE);
			
			mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Make_Date)].setVisibility(View.VISIBLE);
			mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Make_Clipart)].setVisibility(View.VISIBLE);
			mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Make_Pic)].setVisibility(View.VISIBLE);
			
			setBtnEnable(mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_PrevEdit)], false);
			setBtnEnable(mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_NextEdit)], false);
			setBtnEnable(mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_AddNextEdit)], false);
			
			mCoverEdit.setVisibility(View.GONE);
		}
		else
			setBtnForIntentAction();
	}
	
	/**
	 * Creates six full-size layers in index order, so each index is also its child order in
	 * mEditLayout. Later layers are drawn above earlier ones.
	 */
	private void initSubLayout()
	{
		mEditSubLayout = new RelativeLayout[6];
		for (int i = 0; i < 6; i++)
		{
			mEditSubLayout[i] = new RelativeLayout(this);
			mEditSubLayout[i].setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			mEditLayout.addView(mEditSubLayout[i]);
		}
		
		// Layer 4 is visible only for icon editing, and layer 5 always starts hidden.
		if (mIntentAction == null || !mIntentAction.contentEquals("com.almero.app.skypen.action.EDIT_ICON"))
			mEditSubLayout[4].setVisibility(View.GONE);
		mEditSubLayout[5].setVisibility(View.GONE);
	}
	
	/**
	 * Binds the sub-menu buttons and the cover-edit button. It must run before setActionBtn and
	 * setBtnForIntentAction, which index mSubMenuBtn and use mCoverEdit.
	 */
	private void initViewId()
	{
		// Entries line up with SkyPenConst.mSubMenuId by position.
		mSubMenuBtn = new ImageButton[SkyPenConst.mSubMenuId.length];

		for (int i = 0; i < SkyPenConst.mSubMenuId.length; i++)
		{
			mSubMenuBtn[i] = setImageBtn(mSubMenuBtn[i], SkyPenConst.mSubMenuId[i]);
		}

		// Without the hide-navibar feature all three navigation buttons go. With it, only NaviHide
		// remains.
		if (!SkyPenFeature.USE_HIDE_NAVIBAR)
		{
			mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_NaviHide)].setVisibility(View.GONE);
			mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_NaviBack)].setVisibility(View.GONE);
			mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_HideMenu)].setVisibility(View.GONE);
		}
		else
		{
			mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_NaviBack)].setVisibility(View.GONE);
			mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_HideMenu)].setVisibility(View.GONE);
		}
		
		if (!SkyPenFeature.USE_HARDKEY_LOCK)
		{
			mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_BottomEnable)].setVisibility(View.INVISIBLE);
		}
		else
		{
			// Bottom-enable is offered only for plain edits: no call-draw or icon action and no
			// call info.
			if (((mIntentAction == null) || !(
					mIntentAction.contentEquals("com.almero.app.skypen.action.EDIT_CALL_DRAW") ||
					mIntentAction.contentEquals("com.almero.app.skypen.action.EDIT_ICON"))) && (mCallInfo == null))
			{
				mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_BottomEnable)].setVisibility(View.VISIBLE);
			}
			else
			{
				mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_BottomEnable)].setVisibility(View.INVISIBLE);
			}
			// The activated state is the inverse of SettingInfo.mBottomTouch.
			if (SettingInfo.mBottomTouch)
			{
				mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_BottomEnable)].setActivated(false);
			}
			else
				mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_BottomEnable)].setActivated(true);
		}
		
		mCoverEdit = (Button)findViewById(R.id.ImgBtn_CoverEdit);
		mCoverEdit.setOnClickListener(this);
	}
	
	private LinearLayout setLayerBtn(ViewGroup v, LinearLayout btn, int id)
	{
		btn = (LinearLayout)v.findViewById(id);
		btn.setOnClickListener(this);
		return btn;
	}
	
	/**
	 * The passed-in btn is discarded, so callers must use the return value. The lookup goes
	 * through the activity's content view, so it needs setContentView to have run first.
	 */
	private ImageButton setImageBtn(ImageButton btn, int id)
	{
		btn = (ImageButton)findViewById(id);
		btn.setOnClickListener(this);
		return btn;
	}
	
	/**
	 * Same as setImageBtn but searches inside v instead of the content view.
	 */
	private ImageButton setActImageBtn(View v, ImageButton btn, int id)
	{
		btn = (ImageButton)v.findViewById(id);
		btn.setOnClickListener(this);
		return btn;
	}
	
	/**
	 * Returns 1 when a restart can resume from the temporary data file and 0 for a fresh start. It
	 * also loads settings and records the starting pen.
	 */
	private int checkStartType(Bundle savedInstanceState)
	{
		int result = 0;

		SettingInfo.load_dat(SkyPenEdit.this);
		SettingInfo.setShakeClear(Util.getShakeState(SkyPenEdit.this));
		
		// Pen kind 22 is never kept at start; it becomes 1 before being copied into both backups.
		if (SettingInfo.mPenKind == 22)
			SettingInfo.mPenKind = 1;
		mBackupPenMode = SettingInfo.mPenKind;
		mBackupPen = SettingInfo.mPenKind;

		// A restarted activity tries to resume from the temporary data file
		if (savedInstanceState != null)
		{
			// The flag is always written by onSaveInstanceState, so every restored instance tries
			// the temp file.
			if (savedInstanceState.getBoolean("Start", false))
			{
				result = 1;
				
				if (Util.checkFile(SkyPenEdit.this, null, SkyPenConst.mDataFileName[1], result))
				{
					Util.callToast(mToast, R.string.load_tempdata);
				}
				else
				{
					// A missing temp file falls back to a fresh start and tells the user the data
					// was lost.
					result = 0;
					Util.callToast(mToast, R.string.lost_tempdata);
				}
			}
		}
		
		return result;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		outState.putBoolean("Start", true);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if( LOG )
			Log.e(TAG, "onWindowFocusChanged");
		
		// The key-lock toast is shown at most once, on the first focus change, and not for icon or
		// call-draw launches or when call info is present.
		if (SkyPenFeature.USE_HARDKEY_LOCK) {
			if (mFirstStart == true) {
				mFirstStart = false;
				if(!SettingInfo.mBottomTouch) {
					if(!(mIntentAction != null && ( mIntentAction.contentEquals("com.almero.app.skypen.action.EDIT_ICON") 
						|| mIntentAction.contentEquals("com.almero.app.skypen.action.EDIT_CALL_DRAW") ))
						&& mCallInfo == null )
					Util.callToast(mToast, R.string.bottom_key_lock);
				}
			}
		}
		// Focus changes repeat, but this block runs only once, because mMainLayout stays non-null
		// after the first pass.
		if (mMainLayout == null) {
			mMainLayout = (ViewGroup) findViewById(R.id.mainlayout_edit);
			mEditMainLayout = (ViewGroup) findViewById(R.id.Edit_Layout);
			mEditFaceLayout = (ViewGroup) findViewById(R.id.EditFaceLayout);
			mEditLayout = (ViewGroup) findViewById(R.id.EditSubLayout);
			mHandWriteLayout = (ViewGroup) findViewById(R.id.writehand_layout);
			mDrawObjectLayout = (ViewGroup) findViewById(R.id.DrawObjectLayout);
			mAniPopupLayout = (ViewGroup) findViewById(R.id.AniPopupView);
			// mSettingPopup must already exist here; only its layouts are looked up in this block.
			mSettingPopup.mViewLayout = (ViewGroup) findViewById(R.id.MenuItemView);
			mSettingPopup.mPointLayout = (ViewGroup) findViewById(R.id.MenuItemPointView);
			mToolbarLayout = (ViewGroup) findViewById(R.id.ToolBarLayer);
			mSubBtnLayout = (ViewGroup) findViewById(R.id.SubMenuLayout);
			mPageInfoSubLayout = (ViewGroup) findViewById(R.id.PageInfoLayoutSub);
			mZoomInfo = (TextView)findViewById(R.id.ZoomInfo);
			mPreviewImage = (SkyPenPreviewImage) findViewById(R.id.PreViewImage);
			mOverScrollUp = (SkyPenOverScroll) findViewById(R.id.OverScroll_Up);
			mOverScrollDown = (SkyPenOverScroll) findViewById(R.id.OverScroll_Down);
			mOverScrollLeft = (SkyPenOverScroll) findViewById(R.id.OverScroll_Left);
			mOverScrollRight = (SkyPenOverScroll) findViewById(R.id.OverScroll_Right);
			mSetBrushLayout = (ViewGroup) findViewById(R.id.SetBrushStyleLayout);
			
			mPreviewImage.setAllwaysShow();
			mMainLayout.setOnHoverListener(this);
	        
			setEditSize();
			initActionBar();
			
			initAniPopupLayout();
			initDrawLayer();
			
			initSubLayout();

			initPage();
			initPenKind();
			initSeekbar();
			initColorTable();
			
			initFontStyle();
			initTextBgBtn();
			
			initAddItemPopup();
			
			initHandWriteLayout();
			initFrameGallery();

			initDrawables();
			
			initTutorial();
			
			initSetBrushFragment();
			initOneHandPopup();
			// Reads the action bar height, so it must run after initActionBar().
			mSubBtnLayout.setPadding(0, mActionBar.getHeight(), 0, 0);
			
			Window window = getWindow();
			if (window != null) {
				WindowManager.LayoutParams flag = window.getAttributes();
				window.setAttributes(flag);
				if (SettingInfo.mScreenAlwaysOn) {
					window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
				SurfaceView surfaceView = new SurfaceView(this);
				surfaceView.setVisibility(View.GONE);
				ViewGroup root = (ViewGroup) window.getDecorView();
				// Index 0 places the hidden SurfaceView behind every other child of the decor
				// view.
				root.addView(surfaceView, 0);
			}
			initEditView();
			// Change tracking is on only for a fresh page (start type 0) that is not a page copy.
			if( mStartType == 0 && !mPageCopyStatus){
				mChangeCheck = true;
			}
			else{
				mChangeCheck = false;
			}
			
			// Template type 1 takes its content from the intent; other templates apply only to a
			// fresh, non-edit, non-copy page.
			if( mStartType == 0 && mTemplateType == 1 ){
				addIntentAction();
			}
			if( mStartType == 0 && mTemplateType != 1 && !mEditMode && !mPageCopyStatus ){
				setTemplate(mTemplateType);
			}
			
				WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
				Display dp = wm.getDefaultDisplay();
				int rotation = dp.getRotation();
				// Any rotation other than 0 disables the hand-writing popup button, and the
				// toolbar hand button too unless the text engine is in use.
				if( rotation != 0 ){
					mPopupHandBtn[Util.findBtn( SkyPenConst.mAddHandItemsId,  R.id.Btn_Hand)].setEnabled(false);
					if( !SkyPenFeature.USE_DRAW_TEXT_ENGIN )
						setBtnEnable(mToolBarBtn[Util.findBtn( SkyPenConst.mEditToolBarId, R.id.ImgBtn_Hand)], false);
				}
			
			if(mBackJpgPath != null){
				Uri uri = Uri.parse("file://"+ mBackJpgPath);
				gotoCropImage(10, uri);
			}
			
			if( SkyPenFeature.USE_HIDE_NAVIBAR ){
				showHideNavi(false);
			}
			
			SettingInfo.mPenOnlyOn = false;
			requestDrawLayerIndex();
			
			initVoiceReg();
			
			// The key lock is released only after all initialization above has finished.
			mKeyLock = false;
		}
	}
	
	private void initVoiceReg(){
	}
	
	private void initOneHandPopup(){
		if( mOneHandPopup == null ){
			// Guarded by the null check, so repeated calls reuse the same popup; the touch offset
			// is 10dp in pixels.
			mTouchoffset = Util.getPxFromDip(this, 10);
			mOneHandPopup = new OneHandPopup(this);
			mOneHandPopup.setListener(this);
			mOneHandPopup.setFocusable(false);
			mOneHandPopup.setColorType();
			mOneHandPopup.setPenType(SettingInfo.mBrushStyle);
			mOneHandPopupLayout = (RelativeLayout) findViewById(R.id.OneHandPopupView);
			mOneHandPopupLayout.addView(mOneHandPopup);
		}
	}
	
	private void initTutorial(){
    	// Only runs when not in edit mode and not in a dual window.
    	if( !mEditMode && !mDualWindow ) {
	    	// Posted so the toolbar buttons have been laid out before their positions and sizes
	    	// are read.
	    	mToolbarBtnLayout.post(new Runnable(){
		    	@Override
				public void run() {
		    		if( mEditModeType == 2 ){
						// Highlight areas, one "left top width height" per line
						String localRect = mToolbarBtnLayout.getLeft() + 0 + " " + (mToolBarBtn[Util.findBtn( SkyPenConst.mEditToolBarId, R.id.ImgBtn_Draw)].getTop() + mActionBar.getHeight() + 0) + " " + 
								(mToolBarBtn[Util.findBtn( SkyPenConst.mEditToolBarId, R.id.ImgBtn_Draw)].getWidth() + mToolBarBtn[Util.findBtn( SkyPenConst.mEditToolBarId, R.id.ImgBtn_Eraser)].getWidth() + mToolBarBtn[Util.findBtn( SkyPenConst.mEditToolBarId, R.id.ImgBtn_Redo)].getWidth() + mToolBarBtn[Util.findBtn( SkyPenConst.mEditToolBarId, R.id.ImgBtn_Undo)].getWidth() + 0 ) + " " + 
								(mToolBarBtn[Util.findBtn( SkyPenConst.mEditToolBarId, R.id.ImgBtn_Draw)].getHeight() + Util.getPxFromDip( SkyPenEdit.this, 7 ) + 0) + "\n" +
								(mToolBarBtn[Util.findBtn( SkyPenConst.mEditToolBarId, R.id.ImgBtn_Text)].getLeft() + 0) + " " + (mToolBarBtn[Util.findBtn( SkyPenConst.mEditToolBarId, R.id.ImgBtn_Text)].getTop() + mActionBar.getHeight() + 0) + " " + 
								(mToolBarBtn[Util.findBtn( SkyPenConst.mEditToolBarId, R.id.ImgBtn_Text)].getWidth() + mToolBarBtn[Util.findBtn( SkyPenConst.mEditToolBarId, R.id.ImgBtn_Make_Date)].getWidth() + mToolBarBtn[Util.findBtn( SkyPenConst.mEditToolBarId, R.id.ImgBtn_Make_Pic)].getWidth() + mToolBarBtn[Util.findBtn( SkyPenConst.mEditToolBarId, R.id.ImgBtn_Make_Clipart)].getWidth() + 0) + " " + 
								(mToolBarBtn[Util.findBtn( SkyPenConst.mEditToolBarId, R.id.ImgBtn_Text)].getHeight() + Util.getPxFromDip( SkyPenEdit.this, 7 ) + 0) + "\n" +
								(mEditWidth - getTutorialSaveBtnRightMargin() - Util.getPxFromDip( SkyPenEdit.this, 30 )) + " 0 " + (Util.getPxFromDip( SkyPenEdit.this, 52 ) + 0) + " " + (mActionBar.getHeight() + 0);
						startTutorial("tutorial_master", localRect );
			    		// The template guide is set only when no tutorial was started.
			    		if( !mTutorialMode ) {
		        			if( mEditModeType == 2 && !mEditMode )
		        				findViewById(R.id.GuideTemplate).setVisibility(View.VISIBLE);
				    		else
				    			findViewById(R.id.GuideTemplate).setVisibility(View.GONE);
			    		}
			    	}else {
			    		startTutorial("tutorial_onehandctl", null );
			    	}
		    	}
			});
    	 }
    }

	private int getTutorialSaveBtnRightMargin() {
		return Util.getPxFromDip( SkyPenEdit.this, 54 );
	}
    
	private void startTutorial( String mode, String rect ) {
		// Tutorials are skipped when the activity was opened through one of these actions; a null
		// action still allows them.
		if( mIntentAction == null || ( !mIntentAction.contentEquals( "android.intent.action.VIEW" ) && !mIntentAction.contentEquals( "android.intent.action.SEND" ) 
			&& !mIntentAction.contentEquals( "com.almero.app.skypen.action.EDIT_DRAW" ) && !mIntentAction.contentEquals( "com.almero.app.skypen.action.EDIT_SKYPEN" )
			&& !mIntentAction.contentEquals( "com.almero.app.skypen.action.EDIT_ICON" ) && !mIntentAction.contentEquals( "com.almero.app.skypen.action.EDIT_CALL_DRAW" ) 
			&& !mIntentAction.contentEquals( "com.almero.app.skypen.action.SECRET_EDIT_DRAW" ) ) )
		{
			// Starts only once the tutorial database exists and this mode's tutorial has not been
			// marked done.
			if( Util.getTutorialDbCreate( this ) && !Util.getTutorialState(this, mode) ){
		        Intent intent = new Intent(this, SkyPenTutorial.class);
		        intent.putExtra("TUTORIAL MODE", mode);
		        if( rect != null )
		        	intent.putExtra("TUTORIAL RANGE", rect);
		        // Request code 23 marks the tutorial result; mTutorialMode then keeps the template
		        // guide from being shown.
		        startActivityForResult(intent, 23);
		        mTutorialMode = true;
			}
		}
		
	}
	
	
	private void setAddBitmap(final int type, final Intent getIntent) {		
		// A null intent does nothing, and no dialog is shown.
		if( getIntent != null ){
			mImageDialog = new ProgressDialog(this);
			mImageDialog.setMessage( getString( R.string.loading ) );
			mImageDialog.setIndeterminate(true);
			// The dialog cannot be dismissed by the user while decoding runs in the background.
			mImageDialog.setCancelable(false);
			mImageDialog.show();
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					switch(type){
		    			// Message 13 follows types 0 and 3, 12 follows types 1 and 2, and 14 is
		    			// sent when no image source is found.
		    			case 0:
			    			Uri uri = getIntent.getData();
			    			// mTakeBmp is set before the message is sent, so the handler sees the
			    			// decoded bitmap when it handles the message.
			    			mTakeBmp = resizeTempletBitmap( uri );
			    			mHandler.sendEmptyMessage(13);
		    			break;
		    			case 1:
		    					Uri cropUri = getIntent.getData();
		    					mTakeBmp = resizeTempletBitmap( cropUri );
								mHandler.sendEmptyMessage(12);
		    			break;
		    			case 2:
		    				if( getIntent != null ){
		    					Bundle extras1 = getIntent.getExtras();
			    				if( extras1 != null ){
			    					Uri uri1 = (Uri)extras1.getParcelable("android.intent.extra.STREAM");
		    						mTakeBmp = resizeTempletBitmap( uri1 );
		    						mHandler.sendEmptyMessage(12);
			    				}else{
			    					mHandler.sendEmptyMessage(14);
			    				}
		    				}else{
		    					Util.callToast( mToast,  R.string.not_image ); 
		    					mHandler.sendEmptyMessage(14);
		    				}
		    			break;
		    			case 3:
		    				final String filepath = getIntent.getStringExtra("ORIGINAL_IMAGE_URI");
				            if(filepath != null){
				            	mTakeBmp = resizeTempletBitmap( Uri.parse(filepath));
				            	mHandler.sendEmptyMessage(13);
				            }
				            else{
			    				Util.callToast( mToast, R.string.not_image ); 
			    				mHandler.sendEmptyMessage(14);
		    				}
		    			break;
		    			default:
		    			break;
		    		}
					return null;
				}
				
			}.execute();
		}
	}

    private void addIntentAction() {
        if(mIntentAction != null) {
            if(mIntentAction.contentEquals(Intent.ACTION_VIEW)) {
                setAddBitmap(1, getIntent());
            } else if(mIntentAction.contentEquals(Intent.ACTION_SEND)) {
                Intent getIntent = getIntent();
                if(getIntent != null) {
                    Bundle bundle = getIntent.getExtras();
                    if(bundle != null) {
                        String copyString = bundle.getString("TEXT_DATA");
                        if(copyString != null && copyString.length() > 0) {
                            mChangeCheck = false;
                            int leftMargine = Util.getPxFromDip(this, 5);
                            int topMargine = mViewOption.getHeight() + Util.getPxFromDip(this, 23);
                            if(copyString.length() > 150) copyString = copyString.substring(0, 150) + "...";
                            setDefaultAddText(leftMargine, topMargine, mEditWidth, ViewGroup.LayoutParams.WRAP_CONTENT, copyString, 0);
                        }
                        setAddBitmap(2, getIntent);
                    }
                }
            } else if(mIntentAction.contentEquals("com.almero.app.skypen.action.EDIT_DRAW") || mIntentAction.contentEquals("com.almero.app.skypen.action.SECRET_EDIT_DRAW")) {
                Intent getIntent = getIntent();
                String sendFilePath = getIntent.getData().getPath();
                File sendFile = new File(sendFilePath);
                if(sendFile.exists()) {
                    Bitmap getBitmap = Util.getBitmapFile(sendFilePath);
                    if(mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen != null) {
                        if(getBitmap != null) {
                            mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen.setReadDat(getBitmap);
                            mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen.setRecoding(true);
                            mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen.setChange(true);
                            setVisibleUndoBtn(mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen.getUndoSize(), mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen.getUndoIndex());
                            Util.removeFile(sendFilePath);
                            mChangeCheck = false;
                        }
                    }
                }
                int aotColor = getIntent.getIntExtra("SEND_AOT_COLOR", Color.BLACK);
                resetColorTable();
                SettingInfo.mPenKind = 1;
                SettingInfo.setPenSetting(1, 1, aotColor);
                SettingInfo.setPenSetting(1, 2, 1);
                SettingInfo.setPenSetting(1, 0, (int)2*(int)(this.getResources().getDisplayMetrics().density));
                mPenSetViewLayout.setBackgroundColor(aotColor);
                int thickIndex = SettingInfo.getPenSettingIdx(SettingInfo.mPenKind, 0);
                int thickness = (int)(thickIndex/this.getResources().getDisplayMetrics().density);
                mPenSetViewLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, thickness));
                changePenMode(SettingInfo.mPenKind);
                mBackupPenMode = SettingInfo.mPenKind;
                mBackupPen = SettingInfo.mPenKind;
                if(mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen != null) {
                    mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen.setUpPen(1);
                }
                mBgIndex = 13;
                if(SkyPenFeature.USE_RES_THEME) {
                    mEditSubLayout[0].setBackgroundResource(SettingInfo.getBackImgListIdx(mBgIndex));
                } else {
                    mEditSubLayout[0].setBackgroundDrawable(Drawable.createFromPath(SettingInfo.getBackImgListPath(mBgIndex)));
                }
            } else if(mIntentAction.contentEquals("com.almero.app.skypen.action.EDIT_SKYPEN")) {
                int getType = getIntent().getIntExtra("TEMPLATE_SET", 1);
                mTemplateType = getType;
            } else if(mIntentAction.contentEquals("com.almero.app.skypen.action.EDIT_ICON")) {
                if(mEditSubLayout[0].getBackground() != null) {
                    mEditSubLayout[0].setBackgroundDrawable(null);
                }
                mBgIndex = -2;
                mEditSubLayout[0].setBackgroundColor(mBgIndex);
            } else if(mIntentAction.contentEquals("com.almero.app.skypen.action.EDIT_CALL_DRAW")) {
                int leftMargine = Util.getPxFromDip(this, 5);
                int topMargine = mViewOption.getHeight() + Util.getPxFromDip(this, 23);
                String contents = getCallTextInfo();
                setDefaultAddText(leftMargine, topMargine, mEditWidth, ViewGroup.LayoutParams.WRAP_CONTENT, contents, 0);
                AddItemParent addTextItem = mAddItems.get(0);
                addTextItem.requestLayout();
            }
        } else {
            if(mCallInfo != null) {
                Intent getIntent = getIntent();
                int getEditType = 0;
                if(getIntent != null) {
                    getEditType = getIntent.getIntExtra("EDIT_TYPE", 0);
                }
                if(mPageCopyStatus == false && (getEditType != 5 && getEditType != 4 && getEditType != 8)) {
                    int leftMargine = Util.getPxFromDip(this, 5);
                    int topMargine = mViewOption.getHeight() + Util.getPxFromDip(this, 23);
                    setDefaultAddText(leftMargine, topMargine, mEditWidth, ViewGroup.LayoutParams.WRAP_CONTENT, mCallInfo, 0);
                    AddItemParent addTextItem = mAddItems.get(0);
                    addTextItem.requestLayout();
                }
            }
        }
        setBtnForIntentAction();
    }

    private void setAniPopupForIntentAction() {
        if(mIntentAction != null) {
            if(mIntentAction.contentEquals("com.almero.app.skypen.action.EDIT_ICON")) {
                mPopupImgBtn[Util.findBtn(SkyPenConst.mAddImgItemsId, R.id.Btn_VideoAlbum)].setVisibility(View.GONE);
                mPopupImgBtn[Util.findBtn(SkyPenConst.mAddImgItemsId, R.id.Btn_VideoTake)].setVisibility(View.GONE);
                mPopupImgBtn[Util.findBtn(SkyPenConst.mAddImgItemsId, R.id.Btn_VoiceTake)].setVisibility(View.GONE);
                mPopupImgBtn[Util.findBtn(SkyPenConst.mAddImgItemsId, R.id.Btn_SetFlashIcon)].setVisibility(View.GONE);
            }
        }
    }

    private void initAniPopupLayout() {
        mSettingLayout = (ViewGroup)View.inflate(this, R.layout.pen_setting, null);
        mTextSampleView = (TextView)mSettingLayout.findViewById(R.id.textSampleView);
        mTextSampleLayout = (LinearLayout)mSettingLayout.findViewById(R.id.textSampleLayout);
        mSettingTitleView = (TextView)mSettingLayout.findViewById(R.id.TitleTextView);
        mSettingThickView = (TextView)mSettingLayout.findViewById(R.id.thickTextView);
        mSettingScrollView = (ScrollView)mSettingLayout.findViewById(R.id.SettingScrollView);

        mAddHandLayout = (ViewGroup)View.inflate(this, R.layout.anipopup_hand, null);
        mPopupHandBtn = new LinearLayout[SkyPenConst.mAddHandItemsId.length];
        for(int i = 0; i < SkyPenConst.mAddHandItemsId.length; i++) {
            mPopupHandBtn[i] = setLayerBtn(mAddHandLayout, mPopupHandBtn[i], SkyPenConst.mAddHandItemsId[i]);
        }
        mAddImgLayout = (ViewGroup)View.inflate(this, R.layout.anipopup_img, null);
        mPopupImgBtn = new LinearLayout[SkyPenConst.mAddImgItemsId.length];
        for(int i = 0; i < SkyPenConst.mAddImgItemsId.length; i++) {
            mPopupImgBtn[i] = setLayerBtn(mAddImgLayout, mPopupImgBtn[i], SkyPenConst.mAddImgItemsId[i]);
        }
        if(mEditModeType == 2) {
            mPopupImgBtn[Util.findBtn(SkyPenConst.mAddImgItemsId, R.id.Btn_VideoAlbum)].setVisibility(View.GONE);
            mPopupImgBtn[Util.findBtn(SkyPenConst.mAddImgItemsId, R.id.Btn_VideoTake)].setVisibility(View.GONE);
            mPopupImgBtn[Util.findBtn(SkyPenConst.mAddImgItemsId, R.id.Btn_Map)].setVisibility(View.GONE);
            mPopupImgBtn[Util.findBtn(SkyPenConst.mAddImgItemsId, R.id.Btn_VoiceTake)].setVisibility(View.GONE);
            mPopupImgBtn[Util.findBtn(SkyPenConst.mAddImgItemsId, R.id.Btn_SetClipArt)].setVisibility(View.GONE);
            mPopupImgBtn[Util.findBtn(SkyPenConst.mAddImgItemsId, R.id.Btn_SetFlashIcon)].setVisibility(View.GONE);
        } else {
            if(!SkyPenFeature.USE_FLASH_ICON)
                mPopupImgBtn[Util.findBtn(SkyPenConst.mAddImgItemsId, R.id.Btn_SetFlashIcon)].setVisibility(View.GONE);
            setAniPopupForIntentAction();
        }
        mAddMediaLayout = (ViewGroup)View.inflate(this, R.layout.anipopup_media, null);

        // Drags the floating popup, keeping it inside the main layout above the toolbar.
        mSettingPopup.mViewLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(mSettingPopup.getPopupKind() == 5) {
                    final int action = motionEvent.getAction() & MotionEvent.ACTION_MASK;
                    float x = motionEvent.getRawX();
                    float y = motionEvent.getRawY();
                    switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        mFlotingStartX = x;
                        mFlotingStartY = y;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float distX = x - mFlotingStartX;
                        float distY = y - mFlotingStartY;
                        float newx = mFlotingPopupX + distX;
                        float newy = mFlotingPopupY + distY;
                        mFlotingStartX = x;
                        mFlotingStartY = y;
                        if(newx >= 0 && (newx+mSettingPopup.mViewLayout.getWidth()) <= mMainLayout.getWidth()) {
                            mSettingPopup.mViewLayout.setTranslationX(newx);
                            mFlotingPopupX = newx;
                        }
                        if(newy >= 0 && (newy+mSettingPopup.mViewLayout.getHeight()) <= (mMainLayout.getHeight()-mToolbarLayout.getHeight())) {
                            mSettingPopup.mViewLayout.setTranslationY(newy);
                            mFlotingPopupY = newy;
                        }
                        break;
                    }
                    return true;
                }
                return false;
            }
        });
    }

    private void initDrawLayer() {
        if(mAddDrawLayerItemView != null) mAddDrawLayerItemView.removeAllViews();
        mAddDrawLayerLayout = (ViewGroup)View.inflate(this, R.layout.anipopup_drawlayer, null);
        mAddDrawLayerItemView = (ViewGroup) mAddDrawLayerLayout.findViewById(R.id.AddDrawLayer);
        mAddDrawLayerLayout.findViewById(R.id.ImgBtn_AddDrawLayer).setOnClickListener(this);
        mAddDrawLayerLayout.findViewById(R.id.ImgBtn_LayerMerge).setOnClickListener(this);
        mAddDrawLayerLayout.findViewById(R.id.ImgBtn_LayerUp).setOnClickListener(this);
        mAddDrawLayerLayout.findViewById(R.id.ImgBtn_LayerDown).setOnClickListener(this);
        mAddDrawLayerLayout.findViewById(R.id.ImgBtn_LayerClose).setOnClickListener(this);
        setBtnEnable((ImageButton)mAddDrawLayerLayout.findViewById(R.id.ImgBtn_AddDrawLayer), true);
    }

    private void initPenKind() {
        mPenKindBtn = new ImageView[SkyPenConst.mPenKindBtnId.length];
        for(int i=0; i <SkyPenConst.mPenKindBtnId.length; i++) {
            final int index = i;
            mPenKindBtn[i] = (ImageView) mSettingLayout.findViewById(SkyPenConst.mPenKindBtnId[i]);
            mPenKindBtn[i].setTag(SettingInfo.mBrushStyle[i]);
            mPenKindBtn[i].setImageDrawable(getResources().getDrawable(SkyPenConst.mPenKindImageRes[SettingInfo.mBrushStyle[i]]));
            mPenKindBtn[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    for (int idx = 0; idx < SkyPenConst.mPenKindBtnId.length; idx++) {
                        if (mPenKindBtn[idx] != null) {
                            mPenKindBtn[idx].setActivated(false);
                        }
                    }
                    int type = (Integer)view.getTag();
                    mBackupPenMode = type;
                    mBackupPen = type;
                    changePenMode(type);
                    view.setActivated(true);
                    changeSettingValue();
                }
            });
            mPenKindBtn[i].setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if(mSetBrushLayout != null) {
                        if(mSetBrushFragment == null)
                            initSetBrushFragment();
                        if(mSetBrushFragment != null) {
                            mSetBrushLayout.setVisibility(View.VISIBLE);
                            mSetBrushFragment.setBrushIndex(index);
                            mSetBrushFragment.setTopPosition();
                            setBrushStyleMode(true);
                        }
                    }
                    return true;
                }
            });
        }
        if(!SkyPenFeature.USE_FILL_COLOR) {
            mPenKindBtn[13].setVisibility(View.GONE);
        }
        if(SettingInfo.mPenKind != 22 && isHandWriteMode == false) {
            mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Draw)].setImageResource(SkyPenConst.mPenKindToolBarImageRes[SettingInfo.mPenKind]);
            for (int i = 0; i <SkyPenConst.mPenKindBtnId.length; i++) {
                if(((Integer)mPenKindBtn[i].getTag()).intValue() == SettingInfo.mPenKind) {
                    mPenKindBtn[i].setActivated(true);
                    break;
                }
            }
        }
        mSettingLayout.findViewById(R.id.ClearBtn).setOnClickListener(this);
        mSettingLayout.findViewById(R.id.ImgBtn_AniPopupClose).setOnClickListener(this);
        mSettingLayout.findViewById(R.id.ImgBtn_AniPopupFloting).setOnClickListener(this);
        mSettingLayout.findViewById(R.id.ImgBtn_BrushSetting).setOnClickListener(this);
        mShakeSwitch = (Switch)mSettingLayout.findViewById(R.id.ShakeCheckSwitch);
        mShakeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean check) {
                saveShakeState(check);
                mShakeSwitch.setChecked(check);
            }
        });
    }
	
	private void initColorTable()
	{
		mSpoidBtn = (ImageButton)mSettingLayout.findViewById(R.id.ImgBtn_ColorSpoid);
		mColorPickerBtn = (ImageButton)mSettingLayout.findViewById(R.id.ImgBtn_ColorPicker);
		
		mSpoidBtn.setOnClickListener(this);
		mColorPickerBtn.setOnClickListener(this);
		
		mSpoidBtn.setFocusable(false);
		mColorPickerBtn.setFocusable(false);
		
		// 좌우형 펜
		int width;
		int height;
		{
			height = Util.getPxFromDip(this, getResources().getInteger(R.integer.PEN_SAMPLEVIEW_HEIGHT));
			// Integer division runs first, so the width snaps down to a multiple of 5. For
			// example, a canvas width of 703 gives 100 * 5 = 500.
			width = (mCanvasWidth/7)*5;
			mSampleView = new UserSampleView(this, width, height, SettingInfo.mPenKind);
			((ViewGroup)mSettingLayout.findViewById(R.id.BrushAddLayout)).addView(mSampleView);
			mSampleView.drawSampleView();
		}
		// 원형 펜
		{
			height = Util.getPxFromDip(this, getResources().getInteger(R.integer.POINT_SAMPLEVIEW_HEIGHT));
			// The point sample is square: the same pixel height is used for both width and height.
			mPointSampleView = new UserSampleView(this, height, height, 22);
			((ViewGroup)mSettingLayout.findViewById(R.id.PointAddLayout)).addView(mPointSampleView);
			mPointSampleView.drawSampleView();
		}
		{
			int margin = Util.getPxFromDip(this, 1);
			// Slots 12 to 15 hold pen history entries with a size bar and a press highlight. Every
			// other slot is filled with the memo color at the same index.
			for(int Index = 0; Index < mColorSetTable.length; Index++)
			{
				mColorSetTable[Index] = new AppColorTable();
				mColorSetTable[Index].mSetColorView = (ImageButton)mSettingLayout.findViewById(SkyPenConst.mMemoSetBtnId[Index]);
				mColorSetTable[Index].mSetColorView.setFocusable(false);
				ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mColorSetTable[Index].mSetColorView.getLayoutParams();
				params.setMargins(margin, margin, margin, margin);
				mColorSetTable[Index].mSetColorView.setOnClickListener(this);
				mColorSetTable[Index].mColorLayout = (ViewGroup)mSettingLayout.findViewById(SkyPenConst.mMemoBGViewId[Index]);
				mColorSetTable[Index].mColorLayout.setActivated(false);
				if(Index >= 12 && Index < 16)
				{
					// Slot 12 maps to mColorTablePenSizeId[0], so only four pen size ids are
					// needed.
					mColorSetTable[Index].mPenSizeLayout = (ViewGroup)mSettingLayout.findViewById(SkyPenConst.mColorTablePenSizeId[Index-12]);
					// The anonymous listener needs a final copy, because the loop variable
					// changes.
					final int index = Index;
					mColorSetTable[index].mSetColorView.setOnTouchListener(new View.OnTouchListener() {
						public boolean onTouch(View v, MotionEvent event) {
							// The background highlights on DOWN. On MOVE or UP it is cleared once
							// the raw position is 20 px or more from mStartX/mStartY on either
							// axis, and always on CANCEL.
							switch(event.getAction())
							{
								case MotionEvent.ACTION_DOWN:
									mColorSetTable[index].mColorLayout.setActivated(true);
									break;
								case MotionEvent.ACTION_UP:
									if(Math.abs(mStartX - event.getRawX()) < 20.f && Math.abs(mStartY - event.getRawY()) < 20.f){
									}else
									{
										mColorSetTable[index].mColorLayout.setActivated(false);
									}
									break;
								case MotionEvent.ACTION_CANCEL:
									mColorSetTable[index].mColorLayout.setActivated(false);
									break;
								case MotionEvent.ACTION_MOVE:
									if(Math.abs(mStartX - event.getRawX()) < 20.f && Math.abs(mStartY - event.getRawY()) < 20.f){
									}else
									{
										mColorSetTable[index].mColorLayout.setActivated(false);
									}
									break;
							}
							// Returning false lets the click listener still receive the gesture.
							return false;
						}
					});
				}else
				mColorSetTable[Index].mSetColorView.setBackgroundColor(AppColorTable.mMemoColorTable[Index]);
			}
			// This runs after the loop, so the last slot shows the extend drawable in place of a
			// color.
			mColorSetTable[mColorSetTable.length - 1].mSetColorView.setBackgroundResource(R.drawable.btn_color_extend);
			// Setting index 2 is the color type and index 1 is the color slot. A table slot is
			// highlighted only when the type is 0, after resetColorTable has run.
			int colorType = SettingInfo.getPenSettingIdx(SettingInfo.mPenKind, 2);
			int colorIndex = SettingInfo.getPenSettingIdx(SettingInfo.mPenKind, 1);
			resetColorTable();
			if(colorType == 0)
				mColorSetTable[colorIndex].mColorLayout.setActivated(true);
			int StrokeWidth;
			mPenSetViewLayout = (ViewGroup)mViewOption.findViewById(R.id.PenSetViewLayout);
			// Pen kinds 22 and 13 keep the stroke bar at its current height.
			if(SettingInfo.mPenKind != 22 && SettingInfo.mPenKind != 13)
			{
				// The stored width is divided by density and truncated. For example, 12 at density
				// 2.0 gives a bar height of 6.
				StrokeWidth = (int)(SettingInfo.getPenSettingIdx(SettingInfo.mPenKind, 0) / this.getResources().getDisplayMetrics().density);
				mPenSetViewLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, StrokeWidth));
				changeSampleViewColor(colorType, colorIndex);
				mPenSetViewLayout.invalidate();
			}
			if(this.getResources().getBoolean(R.bool.pen_used))
			{
				if(mTemplateType == 2 && mDrawLayerFocusIndex == 0)
					mPenSetViewLayout.setVisibility(View.INVISIBLE);
			}
			if(SettingInfo.mPenKind == 13)
			{
				mPenSetViewLayout.setVisibility(View.INVISIBLE);
			}else
			{
				mPenSetViewLayout.setVisibility(View.VISIBLE);
			}
			// The color history is rebuilt from memo table entries 8 to 11.
			if(mHistoryColor != null)
			{
				mHistoryColor.clear();
				for(int index = 0; index < 4; index++)
				{
					mHistoryColor.add(index, AppColorTable.mMemoColorTable[index+8]);
				}
			}
			
			if(mHistoryPen != null)
			{
				mHistoryPen.clear();
				// Pen entries whose size (element 1) is 0 are left out of the history.
				for(int index = 0; index < 4; index++)
				{
					if(AppColorTable.mPenInfo[index][1] != 0)
						mHistoryPen.add(index, AppColorTable.mPenInfo[index]);
				}

				for(int index = 0; index < mHistoryPen.size(); index++)
				{
					mColorSetTable[index + 12].mSetColorView.setImageResource(SkyPenConst.mPenKindToolBarNormalImage[AppColorTable.mPenInfo[index][0]]);
					// The size is divided by density and then halved, with a floor of 1. For
					// example, 10 at density 2.0 gives 2, and 3 at density 3.0 gives 0, which is
					// raised to 1.
					int size = (int)(mHistoryPen.get(index)[1] /  this.getResources().getDisplayMetrics().density)/2;
					if(size < 1)
						size = 1;
					mColorSetTable[index + 12].mPenSizeLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, size, 6));
					mColorSetTable[index + 12].mPenSizeLayout.setBackgroundColor(Color.BLACK);
				}
			}
		}
	}

	private void initColorPicker(int width)
	{
		// The picker is built only once. Later calls keep the first width.
		if(mColorPicker == null)
		{
			int height = Util.getPxFromDip(this, getResources().getInteger(R.integer.COLOR_PICKER_POPUP_HEIGHT));
			int container_Left_Right_Space = Util.getPxFromDip(this, getResources().getInteger(R.integer.COLOR_PICKER_POPUP_LR_SPACE));
			int bottom_Height = Util.getPxFromDip(this, getResources().getInteger(R.integer.COLOR_PICKER_POPUP_BR_HEIGHT));
			int margin = Util.getPxFromDip(this, getResources().getInteger(R.integer.COLOR_PICKER_POPUP_V_SPACE));
			mColorPicker = new SkyPenColorPicker(this, width, height,container_Left_Right_Space, bottom_Height,margin);
			mColorPicker.setListener(this);
			ViewGroup colorPickerLayout = (ViewGroup)mSettingLayout.findViewById(R.id.ColorPickerLayout);
			colorPickerLayout.addView(mColorPicker);
			mColorPicker.setVisibility(View.GONE);
			mColorPicker.mColorMainPicker.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// This stops the settings scroll view from taking over a drag on the picker.
					// Returning false still lets the picker handle the touch.
					if(mSettingScrollView != null)
						mSettingScrollView.requestDisallowInterceptTouchEvent(true);
					return false;
				}
				
			});
			mColorPicker.mColorPickerBrightness.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(mSettingScrollView != null)
						mSettingScrollView.requestDisallowInterceptTouchEvent(true);
					return false;
				}
			});
		}
	}
	
	private void initPage( )
	{
		initView( );
		// The icon edit and secret draw actions hide the page info sub layout.
		if(mIntentAction != null && (mIntentAction.contentEquals("com.almero.app.skypen.action.EDIT_ICON")
				|| mIntentAction.contentEquals("com.almero.app.skypen.action.SECRET_EDIT_DRAW"))) {
			mPageInfoSubLayout.setVisibility(View.GONE);
		}
		mPageInfoView = (Button)findViewById(R.id.PageInfoView);
		// Folder index 0 is the cover. It always reads "1 / 1", and prev and next are disabled.
		if(mCurrFolderIndex == 0)
		{
			//Cover
			mPageInfoView.setClickable(false);
			mPageInfoView.setFocusable(false);
			mPageInfoView.setText("1 / 1");
			mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_PrevEdit)].setVisibility(View.INVISIBLE);
			// Edit mode type 2 shows the prev button in place of cover edit.
			if(mEditModeType == 2)
			{
				mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_PrevEdit)].setVisibility(View.VISIBLE);
				mCoverEdit.setVisibility(View.GONE);
			}
			else
			{
				mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_PrevEdit)].setVisibility(View.GONE);
				mCoverEdit.setVisibility(View.VISIBLE);
			}
			setBtnEnable((ImageButton)mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_PrevEdit)], false);
			setBtnEnable((ImageButton)mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_NextEdit)], false);
			((HelpPopupImageButton)mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_NextEdit)]).setHint( R.string.page_next);
			mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_AddNextEdit)].setVisibility(View.VISIBLE);
			((HelpPopupImageButton)mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_AddNextEdit)]).setHint(R.string.page_menu);
		}
		else
		{
			// Outside edit mode there is one extra page slot. For example, 3 pages read "x / 4",
			// matching the dummy position given to the adapter below.
			int maxSize = mCount;
			if(!mEditMode)
				maxSize++;
			
			mPageInfoView.setText((mPosition + 1) + " / " + maxSize);
			mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_NextEdit)].setVisibility(View.VISIBLE);
			// On the first page, prev and cover edit swap by edit mode type, the same way as on
			// the cover.
			if(mPosition == 0)
			{
				if(mEditModeType == 2)
				{
					mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_PrevEdit)].setVisibility(View.VISIBLE);
					mCoverEdit.setVisibility(View.GONE);
				}
				else
				{
					mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_PrevEdit)].setVisibility(View.GONE);
					mCoverEdit.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_PrevEdit)].setVisibility(View.VISIBLE);
				mCoverEdit.setVisibility(View.GONE);
				((HelpPopupImageButton)mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_PrevEdit)]).setHint( R.string.page_prev);
			}
			setPrevNextBtnEnable( );
			((HelpPopupImageButton)mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_NextEdit)]).setHint( R.string.page_next);
			mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_AddNextEdit)].setVisibility(View.VISIBLE);
			((HelpPopupImageButton)mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_AddNextEdit)]).setHint(R.string.page_menu);
			
			// The preview gallery is wired up only when there is more than one page.
			if(maxSize > 1) {
				mPageInfoView.setClickable(true);
				mPageInfoView.setFocusable(true);
				if(mCurrFolderIndex != 0)
				{
					mPageInfoView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// mHoverPreview is read when a click happens. It is assigned just
							// below, during initPage, before any click can arrive.
							if(mHoverPreview.getVisibility() == View.GONE)
							{
								showHidePreview(true);
							}
						}
	
					});
					mHoverPreview = (ViewGroup) findViewById(R.id.sketch_preview_gallery_layout);
					mPreviewGaller = (SkyPenGallery) findViewById(R.id.sketch_preview_gallery);
					mPreviewHeight = this.getResources().getDimensionPixelSize(R.dimen.hover_preview_height);
	
					mPreviewGaller.setSelectMode(SkyPenGallery.SINGLE_MODE);
					mPreveiwAdapter = new PreviewGalleryAdapter(this);
					mPreviewGaller.setAdapter(mPreveiwAdapter);
					mPreveiwAdapter.setDummyPosition(mPosition, !mEditMode);
					mPreviewGaller.setSelection(mPosition);
					mPreveiwAdapter.refreshCursor(this, mCurrFolderIndex, false);
					mPreviewGaller.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int arg2, long arg3) {
							// Tapping the current page does nothing. Otherwise the target is
							// stored in mJumpPotision before procSave(8, …) runs, and then the
							// preview closes.
							if(mPosition != arg2)
							{
	
								mJumpPotision = (int)arg2;
								procSave(8, mTemplateType);
								mHoverPreview.setVisibility(View.GONE);
							}
						}
					});
				}
			}
			else
				mPageInfoView.setClickable(true);
		}
	}

	/* Initialize seekbar (ex, font, layer, image)*/
	private void initSeekbar() {
		mSizeSeekbar.mControlBar = (SeekBar)mSettingLayout.findViewById(R.id.PenSizeSeekBar);
		// The range is shifted down by the same 2dp offset that the listener adds back, so the top
		// of the bar still reaches SettingInfo.mPenMaxSize.
		mSizeSeekbar.mControlBar.setMax((int) (SettingInfo.mPenMaxSize
				- getResources().getDisplayMetrics().density * 2));
		mSizeSeekbar.mControlBar.incrementProgressBy(1);
		int penSize = SettingInfo.getPenSettingIdx(SettingInfo.mPenKind, 0);
		mSizeSeekbar.mControlBar
				.setProgress((int) (penSize - getResources().getDisplayMetrics().density * 2));
		mSizeSeekbar.mControlBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
		    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// While dragging, only the sample previews change. The pens actually in use are
				// updated in onStopTrackingTouch.
				switch(mSettingPopup.getPopupKind()) {
	        	case 0:
	        	case 2:
	        		// Seekbar progress is stored 2dp below the pen size, so progress 0 means a 2dp
	        		// pen. With density 2.0, progress 10 gives a pen size of 14px and a sample
	        		// height of 7.
	        		int StrokeWidth = (int)((progress + getResources().getDisplayMetrics().density * 2)/getResources().getDisplayMetrics().density);
	        		SettingInfo.setPenSetting(SettingInfo.mPenKind, 0,
							(int) (progress + getResources().getDisplayMetrics().density * 2));
	        		if(SettingInfo.mPenKind != 22) {
	        			mSampleView.setUpPen(SettingInfo.mPenKind, false);
	        			mSampleView.drawSampleView();
	        			mPenSetViewLayout.setLayoutParams(new LinearLayout.LayoutParams(
		        				LinearLayout.LayoutParams.MATCH_PARENT, StrokeWidth));
	        		} else {
	        			mPointSampleView.setUpPen(SettingInfo.mPenKind, false);
	        			mPointSampleView.drawSampleView();
	        		}
	        		break;
	        	case 1: {
	        		// With no selected item and the Text tool inactive, there is nothing to
	        		// preview, so the sample is left alone.
	        		if(getNowItemIndex() == -1
	        				&& !mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Text)].isActivated())
	        			break;
	        		// Font size is progress + 8 dp, so progress 0 gives 8dp text. The sample width
	        		// is the size in px times the character count.
	        		mTextSampleView.setTextSize(1, progress + 8);
	        		mTextSampleView.setLayoutParams(new LinearLayout.LayoutParams(
	        				Util.getPxFromDip(SkyPenEdit.this, progress + 8) * mTextSampleView.getText().toString().length(),
	        				Util.getPxFromDip(SkyPenEdit.this, progress + 8) - mTextSampleView.getLineHeight()));
	            	break;
				}
	        	case 7: {
	        		int index = getNowItemIndex();
	        		// In this popup the size bar sets the width of the text background line.
	        		mFontInfo.mBackLineSize = progress;
	           	 	if(index != -1 && mAddItems.get(index) != null && mTextBgLineBtn.isActivated())
	           	 		castAddTextItem(mAddItems.get(index)).setBackStyle(mFontInfo);
	           	 	mTextSampleLayout.setBackgroundDrawable(
		    			Util.getTextBackDrawable(SkyPenEdit.this, mTextSampleLayout.getWidth(), mTextSampleLayout.getHeight(), mFontInfo));
	           	 	break;
				}
	        	default:
	        		break;
	        	}
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
		    public void onStopTrackingTouch(SeekBar seekBar) {
				switch(mSettingPopup.getPopupKind()) {
	        	case 0:
	        	case 2:
	        		SettingInfo.setPenSetting(SettingInfo.mPenKind, 0,
							(int) (seekBar.getProgress() + getResources().getDisplayMetrics().density * 2));
	        		
	        		// mDrawLayerFocusIndex is read without a bounds check, so it must index an
	        		// existing entry of mAddDrawLayerInfo.
	        		if(mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen != null)
	        			mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen.setUpPen(SettingInfo.mPenKind);
	        		// The object pen only follows the setting while the object layer is shown.
	        		if(mDrawObjectLayout.getVisibility() == View.VISIBLE && mObjectPen != null) {
	        			mObjectPen.setUpPen(SettingInfo.mPenKind);
	     				
	     			}
	        		if(isHandWriteMode && mHandWriteEdit != null)
	        			mHandWriteEdit.setUpPen(SettingInfo.mPenKind);
	        		break;
	        		
	        	case 1: {
	        		int index = getNowItemIndex();
	        		int mFontSize = seekBar.getProgress() + 8;

	           	 	// The size is pushed to the selected text item. Otherwise it is kept in
	           	 	// mFontInfo only while the Text tool is active, for the next text.
	           	 	if(index != -1) {
	           	 		castAddTextItem(mAddItems.get(index)).setFontSize(mFontSize, false);
	           	 		// read back the size the item actually applied once it has laid out
	           	 		mAddItems.get(index).post(new Runnable() {
	           	 			@Override
	           	 			public void run() {
	           	 				// The item may apply a different size than requested. Setting the
	           	 				// progress from it moves the bar, and onProgressChanged runs again
	           	 				// to redraw the sample.
	           	 				mFontInfo.mSize = castAddTextItem(mAddItems.get(index)).getFontInfo().mSize;
	           	 				seekBar.setProgress( mFontInfo.mSize - 8 );
	           	 			}
	           	 		});

	           	 	} else if(mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Text)].isActivated()) {
	           		 	mFontInfo.mSize = mFontSize;
	           	 	}
	        	break;
				}
	        	case 7: {
	        		int index = getNowItemIndex();
	        		mFontInfo.mBackLineSize = seekBar.getProgress();
	           	 	if(index != -1 && mAddItems.get(index) != null && mTextBgLineBtn.isActivated())
	           	 		castAddTextItem(mAddItems.get(index)).setBackStyle(mFontInfo);
	           	 	mTextSampleLayout.setBackgroundDrawable(
	           	 			Util.getTextBackDrawable(SkyPenEdit.this, mTextSampleLayout.getWidth(), mTextSampleLayout.getHeight(), mFontInfo));
	            	break;
				}
	     	}
			}
		});

		mTransSeekbar.mControlBar = (SeekBar)mSettingLayout.findViewById(R.id.TransSeekBar);
		// Progress 0..254 is used as +1, so alpha runs 1..255 and never reaches fully clear.
		mTransSeekbar.mControlBar.setMax(254);
		mTransSeekbar.mControlBar.incrementProgressBy(1);
		mTransSeekbar.mControlBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override 
			public void onProgressChanged(SeekBar seekBar, int position, boolean fromUser) {
				int progress = seekBar.getProgress() + 1;
				switch(mSettingPopup.getPopupKind()){	
	        	case 0:
	        	case 2:
	        		SettingInfo.setPenSetting(SettingInfo.mPenKind, 3, progress);
					if(SettingInfo.mPenKind != 22) {
	        			mSampleView.setUpPen(SettingInfo.mPenKind, false);
	        			mSampleView.drawSampleView();	        			
	        		} else {
	        			mPointSampleView.setUpPen(SettingInfo.mPenKind, false);
	        			mPointSampleView.drawSampleView();
	        		}
	        		break;  
	        	case 1: {
	        		int index = getNowItemIndex();

	           	 	if(index == -1
	           	 			&& !mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Text)].isActivated())
	           	 		break;
					// Dividing by 2.55 and then by 100 is dividing by 255. For example, progress
					// 128 gives about 0.50.
					mTextSampleView.setAlpha((float)((float)progress/2.55*0.01));
					mTextSampleView.invalidate();
	            	break;
				}
	        	case 4: {
		       	 	int index = getNowItemIndex();
		       	 	
		       	 	if(mAddItems == null || index == -1)
		       	 		break;
		       	 	((AddImage)mAddItems.get(index)).setTransparency(progress);
		       	 	break;
				}
	        	case 7: {
	        		int index = getNowItemIndex();
	        		// In this popup the transparency bar sets the alpha of the text background
	        		// fill.
	        		int fillcolor = Util.makeColorFromARGB(0, progress, mFontInfo);
		        	mFontInfo.mBackFillColor = fillcolor;
	           	 	if(index != -1 && mAddItems.get(index) != null && mTextBgColorBtn.isActivated())
	           	 		castAddTextItem(mAddItems.get(index)).setBackStyle(mFontInfo);
	           	 	mTextSampleLayout.setBackgroundDrawable(
	           	 			Util.getTextBackDrawable(SkyPenEdit.this, mTextSampleLayout.getWidth(), mTextSampleLayout.getHeight(), mFontInfo));
	            	break;
				}
	        	default:
	        		break;
	        	}
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override 
			public void onStopTrackingTouch(SeekBar seekBar) {
				int progress = seekBar.getProgress() + 1;
				
				switch(mSettingPopup.getPopupKind()){	
	        	case 0:
	        	case 2:
	        		SettingInfo.setPenSetting(SettingInfo.mPenKind, 3, progress);
	        		if(mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen != null)
	        			mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen.setUpPen(SettingInfo.mPenKind);
	        		if(mDrawObjectLayout.getVisibility() == View.VISIBLE && mObjectPen != null) {
	        			mObjectPen.setUpPen(SettingInfo.mPenKind);
	        			
	        		} 
	        		if(isHandWriteMode && mHandWriteEdit != null)
	        			mHandWriteEdit.setUpPen(SettingInfo.mPenKind);
	        		break;
	        	case 1: {
	        		int index = getNowItemIndex();

	           	 	// Unlike the other branches, this one also checks the index against the list
	           	 	// size.
	           	 	if(index != -1 && index < mAddItems.size()) {
						castAddTextItem(mAddItems.get(index)).setFontTrans(progress);
	           	 		mFontInfo.mTrans = progress;
	           	 	} else if (mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Text)].isActivated()) {
	           	 		mFontInfo.mTrans = progress;
	           	 	}
	        	break;
				}
	        	case 7: {
	        		int index = getNowItemIndex();
	        		int fillcolor = Util.makeColorFromARGB(0, progress, mFontInfo);
		        	mFontInfo.mBackFillColor = fillcolor;
	           	 	if(index != -1 && mAddItems.get(index) != null && mTextBgColorBtn.isActivated())
	           	 		castAddTextItem(mAddItems.get(index)).setBackStyle(mFontInfo);
	           	 	mTextSampleLayout.setBackgroundDrawable(
	           	 			Util.getTextBackDrawable(SkyPenEdit.this, mTextSampleLayout.getWidth(), mTextSampleLayout.getHeight(), mFontInfo));
	            	break;
				}
	        	case 4: {
		       	 	int index = getNowItemIndex();
		       	 	
		       	 	if(mAddItems == null || index == -1)
		       	 		break;
		       	 	((AddImage)mAddItems.get(index)).setTransparency(progress);
		       	 	break;
				}
	        	default:
	        		break;
	        	}
			}
		});
	}

	private void initAddItemPopup() {
		// The previous popup is only hidden before its reference is replaced.
		if(mAddItemPopupLayout != null) {
			mAddItemPopupLayout.setVisibility(View.GONE);
			mAddItemPopupLayout = null;
		}
		mAddItemPopupLayout = (ViewGroup)View.inflate(this, R.layout.add_item_popup, null);
		if(mAddItemPopupLayout != null) {
			mAddItemPopupLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

			
			// There are 18 entries, so SkyPenConst.mAddItemPopupId and mAddItemPopupTextId must
			// each hold at least 18 ids.
			mAddItemPopup = new AddItemPopup[18];
			for(int i = 0; i < 18; i++) {
				mAddItemPopup[i] = new AddItemPopup(this);
				mAddItemPopup[i].mView =  (ViewGroup)mAddItemPopupLayout.findViewById(SkyPenConst.mAddItemPopupId[i]);
				mAddItemPopup[i].mText =  (TextView)mAddItemPopupLayout.findViewById(SkyPenConst.mAddItemPopupTextId[i]);
				// The listener held in mItemPopupClick at this moment is the one registered.
				// Assigning the field later does not reach these views.
				mAddItemPopup[i].mText.setOnClickListener(mItemPopupClick);
				// The tag carries the entry index, so the shared click listener can tell entries
				// apart.
				mAddItemPopup[i].mText.setTag(i);
				mAddItemPopup[i].mText.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {

						switch (event.getAction()) {
							default:
								break;
						}
						// Returning false leaves the touch unconsumed, so the click listener still
						// fires.
						return false;
					}
				});
			}
			ViewGroup view = (ViewGroup)findViewById(R.id.EditFaceLayout);
			
			view.addView(mAddItemPopupLayout);
			// INVISIBLE rather than GONE keeps the popup measured and laid out while hidden.
			mAddItemPopupLayout.setVisibility(View.INVISIBLE);

		}
	}

	/* [HANDWRITE_LAYOUT] setting for handwrite layout and added layer */
	private void initHandWriteLayout() {
		// Margins are applied on every call, but the edit layout below is created and added only
		// once.
		setHandWriteLayoutMargins();			
		if(mHandWriteLayout != null && mHandWriteEditLayout == null) {
			mHandWriteEditLayout = new HandWriteEditLayout(this, mCanvasWidth, mCanvasHeight);
			mHandWriteEditLayout.setListener(this);
			mHandWriteLayout.addView(mHandWriteEditLayout);
		}
	}

	// setting margin for layer
	private void setHandWriteLayoutMargins() {
		// Pending strokes in the frame are applied before the layout is resized.
		if(mHandWriteFrame != null)
			mHandWriteFrame.applyDrawing();
		
		if(mHandWriteLayout != null) {
			// The handwriting panel is the edit area plus its toolbar.
			int height = getResources().getDimensionPixelSize(R.dimen.hand_layout_edit_height) + 
					getResources().getDimensionPixelSize(R.dimen.hand_layout_toolbar_height);
			int sub = 0;
			
			if(Util.hasNavigationBar()) {
				if(SkyPenFeature.USE_HIDE_NAVIBAR) {
					if(SkyPenFeature.USE_FULL_EDIT && mPageInfoSubLayout != null) {
						// getHeight() is 0 before layout, which would make this term -10dp.
						sub += mPageInfoSubLayout.getHeight() - Util.getPxFromDip(this, 10);
					}
					if(checkHideNavi() == true) {
						// getNaviHeight returns dp, which is converted to px here.
						sub += Util.getPxFromDip(this, Util.getNaviHeight(this));
					}
				} else if(mPageInfoSubLayout != null) {
					sub += mPageInfoSubLayout.getHeight() - Util.getPxFromDip(this, 10);
				}
								
			} else if(SkyPenFeature.USE_SELECTABLE_NAVIBAR_SHOW == false  && mPageInfoSubLayout != null)
				sub += mPageInfoSubLayout.getHeight() - Util.getPxFromDip(this, 10);
			
			// The top margin pins the panel to the bottom of the canvas, raised by sub and lowered
			// by 2dp. For example, a canvas of 1800, height 400 and sub 0 give a top margin of
			// 1402 + 2dp.
			mHandWriteLayout.setLayoutParams(new RelativeLayout.LayoutParams(
					mCanvasWidth, height));
			
			((RelativeLayout.LayoutParams)mHandWriteLayout.getLayoutParams()).setMargins(
					0, mCanvasHeight - sub - height + Util.getPxFromDip(this, 2), 0, 0);
			mHandWriteLayout.requestLayout();
			
			// With the navigation bar shown and getHandScrollY(true) returning 2, the frame is
			// moved up by the bar height.
			if((checkHideNavi() == false) && Util.hasNavigationBar()) {
				if(getHandScrollY(true) == 2)
					setTransByHandFrame(0, Util.getPxFromDip(this, Util.getNaviHeight(this))*(-1));
			}

			if(mHandWriteFrame != null) {
				mHandWriteFrame.reSizeFrameView(checkHideNavi());
			}
		}	
	}

	/**
	 * Shows the icon-frame gallery and guide only for the EDIT_ICON intent action. Other actions
	 * leave them hidden and mIconFrameImageView null.
	 */
	private void initFrameGallery() {
		if (mIntentAction != null && mIntentAction.contentEquals("com.almero.app.skypen.action.EDIT_ICON")) {
			findViewById(R.id.IconFrameGalleryLayout).setVisibility(View.VISIBLE);
			// Reset before initIconFrame(), which uses this index to pick the first frame
			// background.
			mIconFrameIndex = 0;
			mIconFrameGaller = (SkyPenGallery)findViewById(R.id.IconFrameGallery);
			mIconFrameGaller.setVisibility(View.VISIBLE);
			mIconFrameGaller.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Clears the highlight on every visible child so only the tapped cell stays
					// selected.
					for (int i = 0; i < parent.getChildCount(); ++i){
						parent.getChildAt(i).setSelected(false);
					}
					view.setSelected(true);
					mIconFrameIndex = position;
					// Theme and thumbnail arrays share positions. getCount() uses the theme array
					// length, so the thumbnail array must be at least as long.
					mIconFrameImageView.setBackgroundResource(SkyPenConst.mIconFrameThemeRes[mIconFrameIndex]);
				}
			});
			mIconFrameGaller.setAdapter(
					new SpinnerAdapter() {

						@Override
						public View getDropDownView(int position, View convertView,
								ViewGroup parent) {
							return null;
						}

						@Override
						public void registerDataSetObserver(DataSetObserver observer) {
						}

						@Override
						public void unregisterDataSetObserver(DataSetObserver observer) {
						}

						@Override
						public int getCount() {
							return SkyPenConst.mIconFrameThemeRes.length;
						}

						@Override
						public Object getItem(int position) {
							return null;
						}

						@Override
						public long getItemId(int position) {
							return 0;
						}

						@Override
						public boolean hasStableIds() {
							return false;
						}

						@Override
						public View getView(int position, View convertView, ViewGroup parent) {
							if (convertView == null) {
								convertView = (View)LayoutInflater.from(SkyPenEdit.this).inflate(R.layout.iconframe_grid_item, null);
							}

							ImageView image = (ImageView) convertView.findViewById(R.id.ImageItem);
							image.setImageResource(SkyPenConst.mIconFrameThumbRes[position]);

							if (position == mIconFrameIndex) {
								convertView.setSelected(true);
							}

							return convertView;
						}

						@Override
						public int getItemViewType(int position) {
							return 0;
						}

						@Override
						public int getViewTypeCount() {
							return 0;
						}

						@Override
						public boolean isEmpty() {
							return false;
						}
					}
					);
			// Creates mIconFrameImageView, which the item click listener above draws into.
			initIconFrame();
			findViewById(R.id.GuideIconMaking).setVisibility(View.VISIBLE);
		}
	}

	private void initIconFrame() {
		// Inflated without a parent, so layout params are set by hand below.
		View view = LayoutInflater.from(this).inflate(R.layout.iconframe_layout, null, false);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mEditWidth, mEditHeight);
		view.setLayoutParams(params);

		// Frame is 90% of the edit width
		mIconFrameSize = (int) (mEditWidth* 0.9);

		// Frame Image
		mIconFrameImageView = (ImageView) view.findViewById(R.id.IconFrameImage);
		mIconFrameImageView.setBackgroundResource(SkyPenConst.mIconFrameThemeRes[mIconFrameIndex]);
		// A square frame, e.g. an edit width of 720 gives 648 x 648. mEditWidth must already be
		// set, or the frame is 0 x 0.
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(mIconFrameSize, mIconFrameSize);
		mIconFrameImageView.setLayoutParams(params2);

		mEditFaceLayout.addView(view);
	}

	/** Sets up the text / background tabs and the background color / line buttons. */
	private void initTextBgBtn() {
		mTabTextBtn = (Button)mSettingLayout.findViewById(R.id.text_tab_button);
		mTabTextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTabTextBtn.setActivated(true);
				mTabTextBgBtn.setActivated(false);
				mSettingPopup.setPopupKind(1);
				changeSettingValue();
			}});
		mTabTextBgBtn = (Button)mSettingLayout.findViewById(R.id.text_bg_tab_button);
		mTabTextBgBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text tab's seekbar values are saved only when leaving kind 1. Tapping while
				// already on the background tab skips this.
				if (mSettingPopup.getPopupKind() == 1) {
					int index = getNowItemIndex();
					// Seekbar progress starts at 0, so size is offset by 8 and transparency by 1.
					// For example, a progress of 12 gives a font size of 20.
					int size = mSizeSeekbar.mControlBar.getProgress() + 8;
					int trans = mTransSeekbar.mControlBar.getProgress() + 1;
					// -1 means no item is selected. The upper bound also rejects an index that is
					// past the end of the list.
					if (index != -1 && index < mAddItems.size()) {
						castAddTextItem(mAddItems.get(index)).setFontTrans(trans);
						castAddTextItem(mAddItems.get(index)).setFontSize(size, false);
						mFontInfo.mTrans = trans;
						// Posted so the read happens after the current pass. The index is captured
						// now.
						mAddItems.get(index).post(new Runnable() {

							@Override
							public void run() {// read back the font size the item actually applied
								// Items may have been removed before this runs, so the index is
								// checked again.
								if( mAddItems.size() > index) {
									mFontInfo.mSize = castAddTextItem(mAddItems.get(index)).getFontInfo().mSize;
								}
							}
						});
					}else {
						// With no selected item, the values are kept only while the text toolbar
						// button is active.
						if(mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Text)].isActivated()){
							mFontInfo.mSize = size;
							mFontInfo.mTrans = trans;
						}
					}
				}

				mTabTextBtn.setActivated(false);
				mTabTextBgBtn.setActivated(true);
				// Kind 7 is the background tab. It always opens on the color sub-button.
				mSettingPopup.setPopupKind(7);
				mTextBgColorBtn.setActivated(true);
				mTextBgLineBtn.setActivated(false);
				changeSettingValue();
			}});
		mTextBgColorBtn = (Button)mSettingLayout.findViewById(R.id.text_bg_color_button);
		mTextBgColorBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTextBgColorBtn.setActivated(true);
				mTextBgLineBtn.setActivated(false);
				changeSettingValue();
			}});
		mTextBgLineBtn = (Button)mSettingLayout.findViewById(R.id.text_bg_line_button);
		mTextBgLineBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTextBgLineBtn.setActivated(true);
				mTextBgColorBtn.setActivated(false);
				changeSettingValue();
			}});
	}

	/**
	 * Builds the font list from string resources and wires the bold, italic and underline toggles.
	 * mFontInfo must be set first, since its style is used as the initial list row.
	 */
	private void initFontStyle() {
		String[] items = new String[SkyPenConst.mFontStyleString.length];
		for (int i = 0; i < SkyPenConst.mFontStyleString.length; i++) {
			items[i] = getString(SkyPenConst.mFontStyleString[i]);
		}

		mFontStyleList = (ListView)mSettingLayout.findViewById(R.id.text_style_listview);

		CustomArrayAdapter adapter = new CustomArrayAdapter(this,
				R.layout.textfont_list_item, items,
				14, true);

		mFontStyleList.setAdapter(adapter);
		mFontStyleList.setScrollbarFadingEnabled(false);
		mFontStyleList.setDivider(null);
		mFontStyleList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// mFontInfo.mStyle must be a valid row index here.
		mFontStyleList.setItemChecked(mFontInfo.mStyle, true);
		mFontStyleList.setSelection(mFontInfo.mStyle);
		mFontStyleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mFontInfo.mStyle = position;
				setTextFontStyle(mFontInfo);
			}
		});
		mFontStyleList.setOnTouchListener(new ListView.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Keeps the outer ScrollView from stealing drags so the list can scroll itself.
				// Returning false lets the list still handle the event.
				mSettingScrollView.requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

		// Slot 0 is bold, 1 is italic and 2 is underline, matching the listeners below.
		mFontOption = new SettingFontOption[3];
		for (int i = 0; i < 3; i++) {
			mFontOption[i] = new SettingFontOption(this);
			mFontOption[i].mView = (ViewGroup)mSettingLayout.findViewById(SkyPenConst.mFontOptionViewId[i]);
			mFontOption[i].mText = (TextView)mSettingLayout.findViewById(SkyPenConst.mFontOptionTextId[i]);
			mFontOption[i].setTextOption(i);
		}
		mFontOption[0].mView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mFontInfo.mBold = !mFontInfo.mBold;
				mFontOption[0].setSelect(mFontInfo.mBold);
				setTextFontStyle(mFontInfo);

			}
		});
		mFontOption[1].mView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mFontInfo.mItalic = !mFontInfo.mItalic;
				mFontOption[1].setSelect(mFontInfo.mItalic);
				setTextFontStyle(mFontInfo);
			}
		});
		mFontOption[2].mView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mFontInfo.mUnderline = !mFontInfo.mUnderline;
				mFontOption[2].setSelect(mFontInfo.mUnderline);
				setTextFontStyle(mFontInfo);
			}
		});
	}

	/**
	 * Applies the typeface and options to the sample text and to the selected item, if there is
	 * one.
	 */
	private void setTextFontStyle(FontInfoByte fontinfo) {
		Typeface tf = Util.getTypeface(this, fontinfo.mStyle);
		mTextSampleView.setTypeface(tf);
		// Starts again from plain text each time, so a cleared option drops its old span instead
		// of keeping it.
		SpannableString sps = new SpannableString(mTextSampleView.getText().toString());
		if (fontinfo.mBold) {
			sps.setSpan(new StyleSpan(Typeface.BOLD), 0, sps.length(), 0);
		}
		if (fontinfo.mItalic) {
			sps.setSpan(new StyleSpan(Typeface.ITALIC), 0, sps.length(), 0);
		}
		if (fontinfo.mUnderline) {
			sps.setSpan(new UnderlineSpan(), 0, sps.length(), 0);
		}
		mTextSampleView.setText(sps);

		int index = getNowItemIndex();
		if (index != -1) {
			castAddTextItem(mAddItems.get(index)).setFontStyle(fontinfo);
		}

		// Clears the platform's private text layout caches after the typeface change.
		Canvas.freeTextLayoutCaches();
	}
	
	/**
	 * Rebuilds the settings popup for the current editing context. First it resolves the popup
	 * kind, then it resets every section to its default, then it hides or fills sections per kind
	 * (0 pen, 1 text, 2 thickness only, 4 item transparency, 5 color only, 7 text background).
	 * Kinds not listed keep the baseline layout.
	 */
	private void changeSettingValue()
	{
		// Edit mode 3 keeps the popup's current kind and edit mode 0 forces the transparency
		// popup. The variable is reused for pen settings inside case 0.
		int index = whichItemEditMode();

		int type=0;
		
		// Pick the settings popup kind from the item being edited and the current pen
		if ((index == 3)
				|| (mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Text)].isActivated() == true))
		{
			type = mSettingPopup.getPopupKind();
		}
		else if (index == 0)
		{
			type = 4;
		}
		else if (mSettingPopup.getPopupKind() == 5)
		{
			type = 5;
		}
		else
		{
			// Pen kind 22 uses the thickness-only popup.
			if (SettingInfo.mPenKind != 22)
				type = 0;
			else
				type = 2;
		}

		mSettingPopup.setPopupKind(type);

		// This undoes the dimming applied by the text cases (1 and 7). Without it those cells
		// would stay disabled after switching back to a pen.
		for (int i = 12; i < AppColorTable.mMemoColorTable.length; i++)
		{
			mColorSetTable[i].mSetColorView.setEnabled(true);
			mColorSetTable[i].mSetColorView.setAlpha(1.0f);
		}

		// The width is 0 until the option view has been laid out. In that case the color picker is
		// not initialised on this call.
		int colorHeaderWidth = mViewOption.getWidth();

		// The icon-edit action widens the color header by the width of the first toolbar button.
		if (mIntentAction != null && mIntentAction.contentEquals("com.almero.app.skypen.action.EDIT_ICON"))
		{
			colorHeaderWidth += mToolBarBtn[0].getWidth();
		}

		if(colorHeaderWidth != 0)
		{
			initColorPicker(colorHeaderWidth);
		}

		// Baseline: every section is made visible and given default padding here. Each case below
		// only hides or adjusts what it does not need, so this reset must run before the switch.
		Util.setViewGroupVisible(mSettingLayout, R.id.KindLayout, View.VISIBLE);
		Util.setViewGroupVisible(mSettingLayout, R.id.SizeLayout, View.VISIBLE);
		
		Util.setViewGroupVisible(mSettingLayout, R.id.ColorLayout, View.VISIBLE);
		Util.setViewGroupVisible(mSettingLayout, R.id.PenKindScrollView, View.VISIBLE);
		Util.setViewGroupVisible(mSettingLayout, R.id.BrushAddLayout, View.VISIBLE);
		Util.setViewGroupVisible(mSettingLayout, R.id.PointSampleLayout, View.VISIBLE);
		Util.setViewGroupVisible(mSettingLayout, R.id.ButtonLayout, View.VISIBLE);
		Util.setViewGroupVisible(mSettingLayout, R.id.text_style_layout, View.VISIBLE);

		Util.setViewGroupVisible(mSettingLayout, R.id.SizeSubLayout, View.VISIBLE);
		Util.setViewGroupVisible(mSettingLayout, R.id.BrushSampleLayout, View.VISIBLE);
		
		Util.setViewGroupVisible(mSettingLayout, R.id.TransLayout, View.VISIBLE);
		Util.setViewGroupVisible(mSettingLayout, R.id.SizeSubLayout, View.VISIBLE);
		Util.setViewGroupVisible(mSettingLayout, R.id.ColorTable_H_Gap, View.VISIBLE);
		
		Util.setViewGroupVisible(mSettingLayout, R.id.brush_change_info_layout, View.GONE);
		
		Util.setViewGroupVisible(mSettingLayout, R.id.main_title_layout, View.VISIBLE);
		Util.setViewGroupVisible(mSettingLayout, R.id.tab_button_layout, View.GONE);
		
		// LineLayout1 is hidden in both branches. Only LineLayout2 differs: it is shown unless the
		// pen kind is 0 or 13 or the type is 7.
		if (SettingInfo.mPenKind == 0 || SettingInfo.mPenKind == 13 || type == 7)
		{
			Util.setViewGroupVisible(mSettingLayout, R.id.LineLayout1, View.GONE);
			Util.setViewGroupVisible(mSettingLayout, R.id.LineLayout2, View.GONE);
		}
		else
		{
			Util.setViewGroupVisible(mSettingLayout, R.id.LineLayout1, View.GONE);
			Util.setViewGroupVisible(mSettingLayout, R.id.LineLayout2, View.VISIBLE);
		}

		if (mSpoidBtn != null) mSpoidBtn.setVisibility(View.VISIBLE);

		mSettingLayout.findViewById(R.id.ImageColorView17).setVisibility(View.VISIBLE);
		mSampleView.setVisibility(View.VISIBLE);
		mPointSampleView.setVisibility(View.VISIBLE);
		mTextSampleView.setVisibility(View.VISIBLE);

		mSettingTitleView.setVisibility(View.VISIBLE);
		mSettingThickView.setVisibility(View.VISIBLE);
		mSettingLayout.findViewById(R.id.color_history_title_flot).setVisibility(View.GONE);
		mSettingLayout.findViewById(R.id.color_history_title).setVisibility(View.VISIBLE);
		mSettingLayout.findViewById(R.id.color_default_title).setVisibility(View.VISIBLE);
		
		LinearLayout.LayoutParams parm = (LinearLayout.LayoutParams) mSettingLayout.findViewById(R.id.settingbox_Layout).getLayoutParams();
		int paddingval = Util.getPxFromDip(this, 5);
        // 5 dp baseline margins. Color-only mode (case 5) removes them.
        parm.setMargins(paddingval, paddingval, paddingval, paddingval);
        mSettingLayout.findViewById(R.id.ColorLayout).setPadding(paddingval, paddingval, paddingval, paddingval);
        mSettingLayout.findViewById(R.id.settingbox_sub_Layout).setBackgroundResource(R.drawable.brush_preview_bg);
        
        Util.setViewGroupVisible(mSettingLayout, R.id.text_bg_button_layout, View.GONE);
        mSettingLayout.findViewById(R.id.ImgBtn_AniPopupFloting).setVisibility(View.GONE);
        mSettingLayout.findViewById(R.id.ImgBtn_BrushSetting).setVisibility(View.GONE);
        mSettingLayout.findViewById(R.id.brush_change_image).setVisibility(View.GONE);
        
        mTextSampleLayout.setVisibility(View.GONE);
        if(mColorPicker!=null)mColorPicker.setVisibility(View.GONE);
        
        mSettingThickView.setText(R.string.thick);
        mSettingLayout.findViewById(R.id.TransLayout).setPadding(Util.getPxFromDip(this, 5), 0, Util.getPxFromDip(this, 5), 0);
        mSizeSeekbar.mControlBar.setPadding(mSizeSeekbar.mControlBar.getPaddingLeft(), 0, mSizeSeekbar.mControlBar.getPaddingRight(), 0);
        mSettingLayout.findViewById(R.id.BrushAddLayout).setPadding(0,0,0,0);
        
        
		// Type 0 with pen kind 22 is only possible when the first branch kept the popup's own
		// kind, because the last else already maps kind 22 to type 2. The popup kind is stored
		// again so the popup agrees with the type the switch uses.
		if (type == 0
				&& SettingInfo.mPenKind == 22
				&& mBackupPenMode == 22)
		{
			type = 2;
			
	        mSettingPopup.setPopupKind(type);
		
		}
		if (LOG) Log.d(TAG, "changeSettingValue() type : " + type);
		switch (type)
		{
			case 0:
				Util.setViewGroupVisible(mSettingLayout, R.id.PointSampleLayout, View.GONE);
				Util.setViewGroupVisible(mSettingLayout, R.id.ButtonLayout, View.GONE);
				Util.setViewGroupVisible(mSettingLayout, R.id.text_style_layout, View.GONE);
				Util.setViewGroupVisible(mSettingLayout, R.id.brush_change_info_layout, View.VISIBLE);
				mPointSampleView.setVisibility(View.GONE);
				mTextSampleView.setVisibility(View.GONE);
				
				mSettingLayout.findViewById(R.id.ImgBtn_BrushSetting).setVisibility(View.VISIBLE);
				mSettingLayout.findViewById(R.id.brush_change_image).setVisibility(View.VISIBLE);
				TextView text = (TextView)mSettingLayout.findViewById(R.id.brush_change_text);
				text.setText(R.string.brush_change_info_new);
				
				mSettingTitleView.setText(R.string.kind_brush);
				
				if(isHandWriteMode==true)
				{
					// In handwriting mode the spoid is always disabled. Otherwise it is disabled
					// while a video plays or the object layout is visible, and in drag mode.
					setBtnEnable(mSpoidBtn, false);
				}
				else
				{
					mSettingLayout.findViewById(R.id.ImgBtn_AniPopupFloting).setVisibility(View.VISIBLE);
					
					if((mAddVideo!=null && mAddVideo.isPlayingNow()==true) || (mDrawObjectLayout.getVisibility()==View.VISIBLE) )
						setBtnEnable(mSpoidBtn, false);
					else 
						setBtnEnable(mSpoidBtn, !mDragMode);
				}
				
				int penSizeDp = SettingInfo.getPenSettingIdx(SettingInfo.mPenKind, 0);
				// Pen size divided by density is used as the sample layout height in pixels. With
				// a pen size of 30 and density 2.0 this gives 15.
				int iPeneSize = (int) (penSizeDp / this.getResources().getDisplayMetrics().density);
				index = SettingInfo.getPenSettingIdx(SettingInfo.mPenKind, 3);
				// Pen kinds 0 and 13 have no size or transparency settings, so their seekbars are
				// left untouched.
				if (SettingInfo.mPenKind == 0 || SettingInfo.mPenKind == 13)
				{
					Util.setViewGroupVisible(mSettingLayout, R.id.SizeLayout, View.GONE);
					Util.setViewGroupVisible(mSettingLayout, R.id.LineLayout1, View.GONE);
				}
				else
				{
					Util.setViewGroupVisible(mSettingLayout, R.id.SizeLayout, View.VISIBLE);
					
					// Kind 2, and kind 1 when the upgrade pen feature is on, hides transparency.
					// Kinds 8 and 19 hide the color table instead.
					if (SettingInfo.mPenKind == 2
							|| (SkyPenFeature.USE_UPGRADE_PEN && SettingInfo.mPenKind == 1))
					{
						Util.setViewGroupVisible(mSettingLayout, R.id.TransLayout, View.GONE);
					} else if (SettingInfo.mPenKind == 8) {
						Util.setViewGroupVisible(mSettingLayout, R.id.ColorLayout, View.GONE);
						Util.setViewGroupVisible(mSettingLayout, R.id.LineLayout2, View.GONE);
					} else if (SettingInfo.mPenKind == 19) {
						Util.setViewGroupVisible(mSettingLayout, R.id.ColorLayout, View.GONE);
						Util.setViewGroupVisible(mSettingLayout, R.id.LineLayout2, View.GONE);
					}
					
					// The size seekbar starts at 2 * density, so progress is the pen size minus
					// that offset. With density 2.0 and a pen size of 30, progress is 26 and max
					// is mPenMaxSize - 4.
					mSizeSeekbar.mControlBar.setProgress((int) (penSizeDp - 2 * getResources().getDisplayMetrics().density));
					mSizeSeekbar.mControlBar.setMax((int) (SettingInfo.mPenMaxSize - 2 * getResources().getDisplayMetrics().density));

					// The transparency bar maps stored values 1..255 to progress 0..254.
					mTransSeekbar.mControlBar.setProgress(index - 1);
					mTransSeekbar.mControlBar.setMax(254);
				}

				index = SettingInfo.getPenSettingIdx(SettingInfo.mPenKind, 1);
				int colorType = SettingInfo.getPenSettingIdx(SettingInfo.mPenKind, 2);
				changeSampleViewColor(colorType, index);
				resetColorTable();

				// The pen kind indexes the toolbar image table directly, so it must lie within
				// that table.
				mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Draw)].setImageResource(SkyPenConst.mPenKindToolBarImageRes[SettingInfo.mPenKind]);

				// Height is in pixels, taken from the value computed above.
				mPenSetViewLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, iPeneSize));

				if (mPenKindBtn != null)
				{

					for(int i=0; i<SkyPenConst.mPenKindBtnId.length; i++)
					{
						if(mPenKindBtn[i]!=null)mPenKindBtn[i].setActivated(false);
						// A button is activated when its Integer tag equals the current pen kind,
						// so each button's tag must hold its pen kind.
						if((Integer)mPenKindBtn[i].getTag() == SettingInfo.mPenKind) mPenKindBtn[i].setActivated(true);
					}



				}

				break;
			case 2:
				Util.setViewGroupVisible(mSettingLayout, R.id.KindLayout, View.GONE);
				Util.setViewGroupVisible(mSettingLayout, R.id.ColorLayout, View.GONE);
				Util.setViewGroupVisible(mSettingLayout, R.id.PenKindScrollView, View.GONE);
				Util.setViewGroupVisible(mSettingLayout, R.id.BrushAddLayout, View.GONE);
				Util.setViewGroupVisible(mSettingLayout, R.id.text_style_layout, View.GONE);
				Util.setViewGroupVisible(mSettingLayout, R.id.TransLayout, View.GONE);
				Util.setViewGroupVisible(mSettingLayout, R.id.LineLayout1, View.GONE);
				Util.setViewGroupVisible(mSettingLayout, R.id.LineLayout2, View.GONE);
				
				mSettingLayout.findViewById(R.id.settingbox_sub_Layout).setBackgroundResource(R.drawable.bush_progress_bg);
				
				// The button row is hidden in handwriting mode and whenever mAddObject has been
				// set.
				if (isHandWriteMode==true || mAddObject != null) {
					Util.setViewGroupVisible(mSettingLayout, R.id.ButtonLayout, View.GONE);
				} else {
					Util.setViewGroupVisible(mSettingLayout, R.id.ButtonLayout, View.VISIBLE);
				}

				int penSizeDp2 = SettingInfo.getPenSettingIdx(SettingInfo.mPenKind, 0);

				mSizeSeekbar.mControlBar.setProgress((int) (penSizeDp2 - 2 * getResources().getDisplayMetrics().density));
				mSizeSeekbar.mControlBar.setMax((int) (SettingInfo.mPenMaxSize - 2 * getResources().getDisplayMetrics().density));

				mSampleView.setVisibility(View.GONE);
				mTextSampleView.setVisibility(View.GONE);
				mSettingThickView.setVisibility(View.GONE);
				mSettingTitleView.setText(R.string.thick);
				mShakeSwitch.setChecked(SettingInfo.getShakeClear());
				
				break;
			case 1:
				// Text settings apply only while editing mode 3 or with the text tool active.
				// Otherwise the baseline layout is left as is.
				if ((index != 3) && (mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Text)].isActivated() == false))
				{
					break;
				}

				Util.setViewGroupVisible(mSettingLayout, R.id.PenKindScrollView, View.GONE);
				Util.setViewGroupVisible(mSettingLayout, R.id.PointSampleLayout, View.GONE);
				Util.setViewGroupVisible(mSettingLayout, R.id.ButtonLayout, View.GONE);
				Util.setViewGroupVisible(mSettingLayout, R.id.main_title_layout, View.GONE);
				Util.setViewGroupVisible(mSettingLayout, R.id.tab_button_layout, View.VISIBLE);

				mSampleView.setVisibility(View.GONE);
				mPointSampleView.setVisibility(View.GONE);
				mTextSampleLayout.setVisibility(View.VISIBLE);
				mSettingTitleView.setText(R.string.set_text);
				mSettingThickView.setText(R.string.size);
				mSizeSeekbar.mControlBar.setMax(58);
				mTransSeekbar.mControlBar.setMax(254);
				// Color cells from 12 up to the second-to-last are dimmed and disabled for text.
				// The last cell stays usable. The loop before the baseline reset re-enables all of
				// them on the next call.
				for (int i = 12; i < AppColorTable.mMemoColorTable.length - 1; i++) {
					mColorSetTable[i].mSetColorView.setEnabled(false);
					mColorSetTable[i].mSetColorView.setAlpha(0.3f);
				}

				if (mFontInfo != null) {
					int transVal = mFontInfo.mTrans;
					// Stored transparency 254 is raised to 255 so the bar lands on its maximum of
					// 254. Stored 254 and 255 therefore look the same, while 253 shows as 252.
					if (transVal == 254) {
						transVal++;
					}
					mTransSeekbar.mControlBar.setProgress(transVal - 1);
					// Font sizes are offset by 8, so with max 58 the bar covers sizes 8 to 66.
					mSizeSeekbar.mControlBar.setProgress(mFontInfo.mSize - 8);
					mFontStyleList.clearChoices();
					mFontStyleList.setItemChecked(mFontInfo.mStyle, true);
					mFontStyleList.setSelection(mFontInfo.mStyle);
					mFontOption[0].setSelect(mFontInfo.mBold);
					mFontOption[1].setSelect(mFontInfo.mItalic);
					mFontOption[2].setSelect(mFontInfo.mUnderline);

					mTextSampleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mFontInfo.mSize);
					// The sample width is font size times character count in dp. A size of 20 with
					// 5 characters gives 100 dp.
					mTextSampleView.setLayoutParams(new LinearLayout.LayoutParams(
							Util.getPxFromDip(this, mFontInfo.mSize * mTextSampleView.getText().toString().length()),
							Util.getPxFromDip(this, mFontInfo.mSize - mTextSampleView.getLineHeight())));
					mTextSampleView.setTextColor(mFontInfo.mColor);

					setTextFontStyle(mFontInfo);
				}

				mTabTextBtn.setActivated(true);
				mTabTextBgBtn.setActivated(false);

				// Clears the background preview left by case 7.
				mTextSampleLayout.setBackgroundDrawable(null);
				break;
			case 4:
				Util.setViewGroupVisible(mSettingLayout, R.id.KindLayout, View.GONE);
				Util.setViewGroupVisible(mSettingLayout, R.id.ColorLayout, View.GONE);
				Util.setViewGroupVisible(mSettingLayout, R.id.PenKindScrollView, View.GONE);
				Util.setViewGroupVisible(mSettingLayout, R.id.BrushAddLayout, View.GONE);
				Util.setViewGroupVisible(mSettingLayout, R.id.PointSampleLayout, View.GONE);
				Util.setViewGroupVisible(mSettingLayout, R.id.ButtonLayout, View.GONE);
				Util.setViewGroupVisible(mSettingLayout, R.id.text_style_layout, View.GONE);
				Util.setViewGroupVisible(mSettingLayout, R.id.SizeSubLayout, View.GONE);
				Util.setViewGroupVisible(mSettingLayout, R.id.LineLayout1, View.GONE);
				Util.setViewGroupVisible(mSettingLayout, R.id.LineLayout2, View.GONE);
				
				mSettingLayout.findViewById(R.id.settingbox_sub_Layout).setBackgroundResource(R.drawable.bush_progress_bg);

				mSampleView.setVisibility(View.GONE);
				mPointSampleView.setVisibility(View.GONE);
				mTextSampleView.setVisibility(View.GONE);
				mSettingTitleView.setText(R.string.item_trans);

				int itemTrnas;
				int objIndex = getNowItemIndex();
				if (objIndex != -1)
				{
					// The item at the current index must be an AddImage, or this cast throws
					// ClassCastException.
					itemTrnas = ((AddImage) mAddItems.get(objIndex)).getTransparency();
				}
				else
					itemTrnas = 254;
				
					
				// As with fonts, 254 is shown as full. When no item is selected (index -1) the bar
				// starts at its maximum.
				if (itemTrnas == 254) {
					itemTrnas++;
				}
				
				mTransSeekbar.mControlBar.setProgress(itemTrnas - 1);
				mTransSeekbar.mControlBar.setMax(254);
				
				// The item transparency layout adds 4 dp of top padding over the baseline.
				mSettingLayout.findViewById(R.id.TransLayout).setPadding(Util.getPxFromDip(this, 5), Util.getPxFromDip(this, 4), Util.getPxFromDip(this, 5), 0);

				break;
			case 5:
				Util.setViewGroupVisible(mSettingLayout, R.id.KindLayout, View.GONE);
				Util.setViewGroupVisible(mSettingLayout, R.id.SizeLayout, View.GONE);
				Util.setViewGroupVisible(mSettingLayout, R.id.PenKindScrollView, View.GONE);
				Util.setViewGroupVisible(mSettingLayout, R.id.BrushAddLayout, View.GONE);
				Util.setViewGroupVisible(mSettingLayout, R.id.PointSampleLayout, View.GONE);
				Util.setViewGroupVisible(mSettingLayout, R.id.ButtonLayout, View.GONE);
				Util.setViewGroupVisible(mSettingLayout, R.id.text_style_layout, View.GONE);
				Util.setViewGroupVisible(mSettingLayout, R.id.SizeSubLayout, View.GONE);
				Util.setViewGroupVisible(mSettingLayout, R.id.BrushSampleLayout, View.GONE);

				LinearLayout.LayoutParams parm2 = (LinearLayout.LayoutParams) mSettingLayout.findViewById(R.id.settingbox_Layout).getLayoutParams();
		        // Color-only mode drops the 5 dp margins and top padding set by the baseline.
		        parm2.setMargins(0, 0, 0, 0);
		        int paddingval2 = Util.getPxFromDip(this, 5);
		        mSettingLayout.findViewById(R.id.ColorLayout).setPadding(paddingval2, 0, paddingval2, paddingval2);
		        mSettingLayout.findViewById(R.id.settingbox_sub_Layout).setBackgroundResource(R.drawable.transparent_bg);
				
				mSettingTitleView.setText(R.string.color_default);
				mSettingLayout.findViewById(R.id.color_history_title_flot).setVisibility(View.VISIBLE);

				if (mSpoidBtn != null) mSpoidBtn.setVisibility(View.GONE);

				mSettingLayout.findViewById(R.id.ImageColorView17).setVisibility(View.GONE);
				mSampleView.setVisibility(View.GONE);
				mPointSampleView.setVisibility(View.GONE);
				mTextSampleView.setVisibility(View.GONE);

				mSettingLayout.findViewById(R.id.ImgBtn_AniPopupFloting).setVisibility(View.GONE);

				// Nothing in this method makes this layout visible again.
				mSettingPopup.mPointLayout.setVisibility(View.GONE);

				mSettingLayout.findViewById(R.id.color_history_title).setVisibility(View.GONE);
				mSettingLayout.findViewById(R.id.color_default_title).setVisibility(View.GONE);
				mSettingLayout.findViewById(R.id.ColorTable_H_Gap).setVisibility(View.GONE);
				
				
				int penSizeDp3 = SettingInfo.getPenSettingIdx(SettingInfo.mPenKind, 0);
				int iPeneSize3 = (int) (penSizeDp3 / this.getResources().getDisplayMetrics().density);
				// For kinds 0 and 13 the bars are not touched, matching case 0.
				int index3 = SettingInfo.getPenSettingIdx(SettingInfo.mPenKind, 3);

				if (SettingInfo.mPenKind != 0 && SettingInfo.mPenKind != 13)
				{
					mSizeSeekbar.mControlBar.setProgress((int) (penSizeDp3 - 2 * getResources().getDisplayMetrics().density));
					mSizeSeekbar.mControlBar.setMax((int) (SettingInfo.mPenMaxSize - 2 * getResources().getDisplayMetrics().density));

					mTransSeekbar.mControlBar.setProgress(index3 - 1);
					mTransSeekbar.mControlBar.setMax(254);
				}

				int index4 = SettingInfo.getPenSettingIdx(SettingInfo.mPenKind, 1);
				int colorType2 = SettingInfo.getPenSettingIdx(SettingInfo.mPenKind, 2);
				changeSampleViewColor(colorType2, index4);
				resetColorTable();

				mPenSetViewLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, iPeneSize3));
				break;
			case 7:
				// Same guard as case 1. Without it, text background settings would appear with no
				// text target.
				if ((index != 3) && (mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Text)].isActivated() == false))
				{
					break;
				}

				Util.setViewGroupVisible(mSettingLayout, R.id.text_bg_button_layout, View.VISIBLE);
				Util.setViewGroupVisible(mSettingLayout, R.id.KindLayout, View.GONE);
				Util.setViewGroupVisible(mSettingLayout, R.id.PenKindScrollView, View.GONE);
				Util.setViewGroupVisible(mSettingLayout, R.id.PointSampleLayout, View.GONE);
				Util.setViewGroupVisible(mSettingLayout, R.id.ButtonLayout, View.GONE);
				Util.setViewGroupVisible(mSettingLayout, R.id.text_style_layout, View.GONE);
				Util.setViewGroupVisible(mSettingLayout, R.id.main_title_layout, View.GONE);
				Util.setViewGroupVisible(mSettingLayout, R.id.tab_button_layout, View.VISIBLE);

				mSettingLayout.findViewById(R.id.settingbox_sub_Layout).setBackgroundResource(R.drawable.brush_preview_bg);
				
				mSampleView.setVisibility(View.GONE);
				mPointSampleView.setVisibility(View.GONE);
				mSettingTitleView.setText(R.string.setting);
				mTextSampleLayout.setVisibility(View.VISIBLE);

				resetColorTable();

				if (mFontInfo != null) {
					// Only one background tab is configured: fill shows transparency, line shows
					// thickness.
					if (mTextBgColorBtn.isActivated()) {
						Util.setViewGroupVisible(mSettingLayout, R.id.SizeSubLayout, View.GONE);
						// The alpha is the top byte of the ARGB background fill. For 0x80FFFFFF
						// that is 128, which gives progress 127.
						int colorAlpha = mFontInfo.mBackFillColor;
				        colorAlpha = (colorAlpha>>24)&0xff;
						mTransSeekbar.mControlBar.setProgress(colorAlpha - 1);
						mTransSeekbar.mControlBar.setMax(254);
					} else if (mTextBgLineBtn.isActivated()) {
						Util.setViewGroupVisible(mSettingLayout, R.id.TransLayout, View.GONE);
						mSizeSeekbar.mControlBar.setProgress(mFontInfo.mBackLineSize);
						// Line thickness is used as progress directly, from 0 to 10.
						mSizeSeekbar.mControlBar.setMax(10);
					}

					for (int i = 12; i < AppColorTable.mMemoColorTable.length - 1; i++) {
						mColorSetTable[i].mSetColorView.setEnabled(false);
						mColorSetTable[i].mSetColorView.setAlpha(0.3f);
					}

					// The background tab always previews the text at a fixed 14 dp, whatever the
					// font size is.
					mTextSampleView.setLayoutParams(new LinearLayout.LayoutParams(
							Util.getPxFromDip(this, mTextSampleView.getText().toString().length() * 14),
							Util.getPxFromDip(this, 14 - mTextSampleView.getLineHeight())));
					mTextSampleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
					mTextSampleView.setTextColor(mFontInfo.mColor);

					setTextFontStyle(mFontInfo);
					// The drawable is sized from the layout's current size, which is 0 before the
					// first layout pass.
					mTextSampleLayout.setBackgroundDrawable(Util.getTextBackDrawable(this, mTextSampleLayout.getWidth(), mTextSampleLayout.getHeight(),
							mFontInfo));
					mSettingLayout.findViewById(R.id.BrushAddLayout).setPadding(Util.getPxFromDip(this, 30), Util.getPxFromDip(this, 3), Util.getPxFromDip(this, 30), Util.getPxFromDip(this, 3));
				}
				break;
			default:
				break;
		}
	}

	private void initView() {
		if( LOG ) Log.d(TAG, "initView()");

		// Earlier page data is cleared and released before any new data is built.
		if ( mMemoData != null ) {
			mMemoData.clearAll();
			mMemoData = null;
		}

		// Edit mode or any non-zero start type always loads from mDir; the copy flag matters only
		// for a new page with start type 0.
		if( mEditMode || mStartType != 0 ) {
			mMemoData = (SkyPenDataNormalByte) Util.loadData(SkyPenEdit.this, mDir, mStartType);

		} else if(!mPageCopyStatus) {
			mMemoData = new SkyPenDataNormalByte();

		} else {
			// Copy from the given page dir, or from the previous page
			String pageDir = mPageCopyDir;

			if(pageDir == null) {
				// With no explicit source directory, the page just before this one is copied;
				// position 3 copies position 2.
				pageDir = getDirByPosition(mPosition-1);
			}

			// This branch is reached only when not in edit mode and mStartType is 0, so the copy
			// is always loaded with start type 0.
			mMemoData = (SkyPenDataNormalByte) Util.loadData(SkyPenEdit.this, pageDir, mStartType);
		}

		// Runs after every branch, with the same start type.
		initLoadData(mStartType);
	}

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
                            mEditSubLayout[1].addView(template);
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
                            mEditSubLayout[1].addView(edittext);
                        }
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
	
	/**
	 * New drawing pen sized to the edit area and using the current pen kind. Clears mChangeCheck,
	 * as the other item factories do except getNewText.
	 */
	private DrawPen getNewMemoPen(){
		mChangeCheck = false;
		DrawPen mAddDrawPen = new DrawPen(SkyPenEdit.this, mEditWidth,
				mEditHeight, SettingInfo.mPenKind, true);
		mAddDrawPen.setFocusable(false);
		mAddDrawPen.setListener(this);
		return mAddDrawPen;
	}
	
	private AddObject getNewObject(ViewGroup baseLayer){
		// Needs mAddDrawLayerInfo to be set and mDrawLayerFocusIndex to be a valid index. The new
		// object copies the focused layer pen's paint mode.
		Paint mPaintInfo = mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen.getPaintMode();
		AddObject object = new AddObject(SkyPenEdit.this, baseLayer, mPaintInfo, mEditWidth, mEditHeight);
		object.setFocusable(false);
		
		object.setListener(this);
		return object;
	}
	
	private AddText getNewText(boolean editmode, String text, FontInfoByte FontInfo, int width, int height, float degree, int coord, int type, boolean bEdit){
		AddText mAddText = new AddText(this, mEditWidth, mEditHeight, width, height, editmode, text, FontInfo, degree, coord, type, 0,
				bEdit);

		mAddText.setListener(this);
		mAddText.setScreenZoomRate(mZoom);
		
		// text type 4 carries the current date
		if(type == 4)
			mAddText.setDateInfo(System.currentTimeMillis(), null);
		return mAddText;
	}
	
	private AddRecord getNewRecord(int eventType, String path){
		AddRecord record = new AddRecord(SkyPenEdit.this, mEditWidth, mEditHeight, this
				.getResources().getDimensionPixelSize(R.dimen.recorder_width), this
				.getResources().getDimensionPixelSize(R.dimen.recorder_height),
				eventType, path, mCacheDir, 0);

				record.setListener(SkyPenEdit.this);
				record.setScreenZoomRate(mZoom);

				mChangeCheck = false;
				return record;
	}
	
	private AddVideo getNewVideo(int maxWidth, int maxHeight, int duration,
			boolean focus, int vv, int iv, int clipmode, long fileSize,
			String path) {
		

		if(LOG) Log.e(TAG, "getNewVideo: " + path);
		
		AddVideo mAddVideo = new AddVideo(this, mEditWidth,
				mEditHeight, maxWidth, maxHeight, duration, focus, 1.0f, vv, iv,
				clipmode, fileSize, path);

		mAddVideo.setFocusable(false);

		mAddVideo.setListener(this);
		mAddVideo.setScreenZoomRate(mZoom);

		mChangeCheck = false;
		return mAddVideo;
		
	}
	
	private AddImage getNewImage(int maxWidth, int maxHeight, float rotate, boolean focus, int clipMode, int resId){
		AddImage mAddImage = new AddImage(this, mEditWidth, mEditHeight, maxWidth, maxHeight, rotate, focus, clipMode, resId);
		mAddImage.setListener(this);
		mAddImage.setFocusable(false);
		mAddImage.setScreenZoomRate(mZoom);

		mChangeCheck = false;
		return mAddImage;
	}
	
	@Override
	public void changePenMode(int penKind) {
		// Nothing to update until the draw layers exist.
		if( mAddDrawLayerInfo == null ) {
			return;
		}
		
		// pen kind 22 is the eraser
		if (penKind != 22 ) {
			if( getResources().getBoolean(R.bool.pen_used)){
				// With template type 2 on layer 0, the draw button always shows pen image 1,
				// whatever pen kind is chosen.
				if(mTemplateType == 2 && mDrawLayerFocusIndex == 0 ){
					mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId,
							R.id.ImgBtn_Draw)].setImageResource(SkyPenConst.mPenKindToolBarImageRes[1]);
				}else{
					mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId,
							R.id.ImgBtn_Draw)].setImageResource(SkyPenConst.mPenKindToolBarImageRes[penKind]);
				}
			}else{
				mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId,
						R.id.ImgBtn_Draw)].setImageResource(SkyPenConst.mPenKindToolBarImageRes[penKind]);
			}
			mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId,
					R.id.ImgBtn_Eraser)].setActivated(false);
			setDrawBtnActive(true);
			// Pen kind 13 hides the pen settings view. Every other non-eraser kind shows it.
			if(penKind == 13){
				mPenSetViewLayout.setVisibility(View.INVISIBLE);
			}else{
				mPenSetViewLayout.setVisibility(View.VISIBLE);
			}
		} else {
			setDrawBtnActive(false);
			mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId,
					R.id.ImgBtn_Eraser)].setActivated(true);
		}

		// Store the pen kind before the setUpPen calls below, since they are passed
		// SettingInfo.mPenKind.
		SettingInfo.mPenKind = penKind;

		// In handwriting mode the pen goes to the handwriting edit instead of the page layer, and
		// the draw button stays inactive.
		if (isHandWriteMode) {
			if (mHandWriteEdit != null) {
				
				mHandWriteEdit.setUpPen(SettingInfo.mPenKind);
			}
			setDrawBtnActive(false);
		} else {
			mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen.setUpPen(SettingInfo.mPenKind);
		}

		if (mObjectPen != null) {
			
			mObjectPen.setUpPen(SettingInfo.mPenKind);
		}
	 }
	
	private boolean checkAniPopupTouch(View v) {
		int popupHandle = mSettingPopup.getPopupState();
		boolean retTouch = false;
		
		// Only popup states 1, 2, 3 and 6 handle touches. Any other state reports the touch as
		// unhandled.
		switch (popupHandle) {

		case 1:
			retTouch = settingModeonTouch(v);
			break;

		case 2:
			retTouch = handModeonTouch(v.getId());
			break;

		
		case 3:
			retTouch = imgModeonTouch(v);
			break;

		case 6:
			retTouch = drawLayerModeonTouch(v);
			break;
		}
		return retTouch;
	}
	
	private boolean settingModeonTouch(View v) {
		// The last color table entry is the color picker slot (see ImgBtn_ColorPicker), so the
		// loop skips it.
		for (int i = 0; i < mColorSetTable.length - 1; i++) {
			if (v.equals(mColorSetTable[i].mSetColorView)) {
				// Text editing route: the colour goes to the font (popup kind 1) or to the text
				// background (kind 7), not to the pen.
				if (whichItemEditMode() == 3
						|| mToolBarBtn[Util.findBtn(
								SkyPenConst.mEditToolBarId, R.id.ImgBtn_Text)].isActivated()) {

					resetColorTable();

					mColorSetTable[i].mColorLayout.setActivated(true);
					int penColor = AppColorTable.mMemoColorTable[i];
					int index = getNowItemIndex();
					if (mSettingPopup.getPopupKind() == 1) {
						mFontInfo.mColorType = 0;
						mFontInfo.mColor = penColor;
						mTextSampleView.setTextColor(penColor);

						if (index != -1) {
							castAddTextItem(mAddItems.get(index)).setFontColor(
									penColor);

						}

					}

					else if (mSettingPopup.getPopupKind() == 7) {
						if (mTextBgColorBtn.isActivated()) {
							// A fully transparent fill would hide the colour. The fill is first
							// set to alpha 128 and the slider to 127, then the picked colour is
							// applied.
							if (mTransSeekbar.mControlBar.getProgress() == 0) {
								mFontInfo.mBackFillColor = Util
										.makeColorFromARGB(0, 128, mFontInfo);
								mTransSeekbar.mControlBar.setProgress(127);
							}
							penColor = Util.makeColorFromARGB(1, penColor,
									mFontInfo);
							mFontInfo.mBackFillColor = penColor;
							if (index != -1) {
								castAddTextItem(mAddItems.get(index)).setBackStyle(mFontInfo);
							}
						} else if (mTextBgLineBtn.isActivated()) {
							// A zero line size would hide the line, so it is bumped to 5 first.
							if (mSizeSeekbar.mControlBar.getProgress() == 0) {

								mFontInfo.mBackLineSize = 5;
								mSizeSeekbar.mControlBar.setProgress(5);
							}
							mFontInfo.mBackLineColor = penColor;
							if (index != -1) {
								castAddTextItem(mAddItems.get(index)).setBackStyle(mFontInfo);
							}
						}
						mTextSampleLayout.setBackgroundDrawable(Util
								.getTextBackDrawable(SkyPenEdit.this,
										mTextSampleLayout.getWidth(),
										mTextSampleLayout.getHeight(),
										mFontInfo));

					}
				} else if (i >= 12) {
					// entries from 12 on are recently used pens
					resetColorTable();
					int historyIndex = i - 12;
					// History slots may be fewer than the entries from 12 on, or may be null.
					// Those slots are ignored, but the touch still counts as handled.
					if (historyIndex < mHistoryPen.size() && mHistoryPen.get(historyIndex) != null) {
						int[] penInfo = mHistoryPen.get(historyIndex);
						int penKind = penInfo[0];
						SettingInfo.mPenKind = penKind;
						// penInfo[0] is the pen kind and penInfo[1] is stored as setting 0 of that
						// kind.
						SettingInfo.setPenSetting(penKind, 0, penInfo[1]);
						for (int j = 0; j < SkyPenConst.mPenKindBtnId.length; j++) {
							if (mPenKindBtn[j] != null) {
								mPenKindBtn[j].setActivated(false);
							}
						}
						// Both backups are set so that a later return from handwriting mode
						// restores this history pen.
						mBackupPenMode = penKind;
						mBackupPen = penKind;
						changePenMode(penKind);
						changeSettingValue();
						mColorSetTable[i].mColorLayout.setActivated(true);
					}
				} else {

					resetColorTable();
					mColorSetTable[i].mColorLayout.setActivated(true);
					int nowPen = SettingInfo.mPenKind;
					// A palette pick stores the table index as the colour (setting 1) and colour
					// type 0 (setting 2). For example, entry 3 stores colour 3 and type 0.
					int newColor = i;
					int newColorType = 0;
					SettingInfo.setPenSetting(nowPen , 1,
							newColor);
					SettingInfo.setPenSetting(nowPen , 2, newColorType);

					mAddDrawLayerInfo.get(
							mDrawLayerFocusIndex).mDrawPen.setUpPen(nowPen);
					if(isHandWriteMode){
						if( mHandWriteEdit != null ){
							mHandWriteEdit.setUpPen(nowPen);
						}
					}
					if(mObjectPen != null){
						mObjectPen.setUpPen(nowPen);
					}

					changeSampleViewColor(newColorType, newColor);

				}
				return true;
			}
		}
		switch (v.getId()) {
		case R.id.ImgBtn_BrushSetting:
			if (mSetBrushLayout != null) {
				// The fragment is created on first use. It is checked again because creation may
				// leave it null.
				if (mSetBrushFragment == null) {
					initSetBrushFragment();
				}
				if (mSetBrushFragment != null) {
					int index = getActivatedPenBtn();
					mSetBrushLayout.setVisibility(View.VISIBLE);
					mSetBrushFragment.setBrushIndex(index);
					mSetBrushFragment.setTopPosition();
					setBrushStyleMode(true);
				}
			}
			break;
		case R.id.ImgBtn_ColorPicker:
			resetColorTable();
			if (mColorPicker.getVisibility() != View.VISIBLE) {
				mColorPicker.setVisibility(View.VISIBLE);
				// The picker slot's highlight follows the picker's visibility.
				mColorSetTable[mColorSetTable.length - 1].mColorLayout.setActivated(true);
				
			} else {
				mColorPicker.setVisibility(View.GONE);
				
				mColorSetTable[mColorSetTable.length - 1].mColorLayout.setActivated(false);
				
			}

			break;
		case R.id.ImgBtn_ColorSpoid:
			// A playing video is stopped before the spoid screen is shown.
			if(mAddVideo != null){
				haltAddVideo(false);
			}
			
			aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
			if (mToolbarBtnLayout.getVisibility() == View.VISIBLE) {
				AnimationSet toolbarAniset = new AnimationSet(true);
				toolbarAniset = Util.toolBarCloseAni(toolbarAniset,
						mToolbarBtnLayout.getWidth());
				mToolbarBtnLayout.setVisibility(View.GONE);
				mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId,
						R.id.ImgBtn_BtnHide)]
						.setImageResource(R.drawable.btn_toolbar_open);
				
				mViewOption.startAnimation(toolbarAniset);
			}
			mSpoid = new SkyPenColorSpoid(this, mEditMainLayout);
			mSpoid.setListener(this);
			// Index 0 makes the spoid the first child, so it is drawn beneath the other children
			// of the main layout.
			mEditMainLayout.addView(mSpoid, 0);
			mSpoid.invalidate();

			break;
		case R.id.ImgBtn_AniPopupFloting:
			mSettingPopup.setPopupKind(5);
			changeSettingValue();
			int width = mToolBarBtn[0].getWidth();
			// The floating popup spans seven toolbar button widths. For example, 60 px buttons
			// give 420 px.
			mSettingPopup.setLayoutWidth(width * 7);
			break;
		case R.id.ImgBtn_AniPopupClose:
			aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
			int itemindex = getNowItemIndex();
			if(itemindex != -1 ){
				if(mAddItems.get(itemindex) != null ){
					// When a text item (type 3) is being edited, closing the popup returns focus
					// to its input and skips re-entering text insert mode.
					if(mAddItems.get(itemindex).getItemType() == 3){
						setTextInputFocus(true, itemindex);
						return true;
					}
				}
			}
			if(mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Text)].isActivated()){
				mTextInsertMode = true;
			}
			break;
		
			
		case R.id.ClearBtn:
			clearUserEdit();

			aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);

			break;

		default:
			return false;

		}

		return true;
	}

	private boolean handModeonTouch(int id) {
		switch (id) {
		case R.id.Btn_Hand:
			callHandWriteMode();
			break;
		case R.id.Btn_DrawingObject:
			// An existing drawn object is removed before switching to object drawing.
			if (mAddObject != null) {
				removeObject();
			}
			if (mHandWriteLayout.getVisibility() == View.VISIBLE) {
				closeHandWriteMode();
				changeSettingValue();
			}
			aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
			setZoomInit();
			setDrawObjectView();
			Util.callToast(mToast, R.string.mode_hwr);
			break;
		case R.id.Btn_DrawingText:
			callDrawTextMode();
			break;
		default:
			return false;
		}
		return true;
	}

	private void callHandWriteMode() {
		if (mAddObject != null) {
			removeObject();
		}
		// The backup is recorded and the popup closed even when handwriting mode is already on,
		// before the early return.
		mBackupPenMode = SettingInfo.mPenKind;
		aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
		if (isHandWriteMode) {
			return;
		}
		isHandWriteMode = true;
		mHandWriteLayout.setVisibility(View.VISIBLE);
		mEditSubLayout[5].setVisibility(View.VISIBLE);
		if (mDragMode) {
			setDragMode(false);
		}
		// The write frame is created once and reused. The write edit is rebuilt on every entry.
		if (mHandWriteFrame == null) {
			addNewWriteFrame();
		}
		addNewWriteEdit();
		setHandWriteLayoutMargins();
		ViewGroup faceLayout = (ViewGroup) findViewById(R.id.EditFaceLayout);
		faceLayout.addView(mHandWriteFrame);
		mHandWriteFrame.setMove(true);
		setHandEditLayoutBg(mHandWriteFrame.getFrameLeft(), mHandWriteFrame.getFrameTop(),
				mHandWriteFrame.getFrameWidth(), mHandWriteFrame.getFrameHeight());
		setHandEditBg();
		// Restores the pen used before handwriting mode. changePenMode also pushes it to the new
		// handwriting edit, because isHandWriteMode is already true.
		changePenMode(mBackupPen);
		changeSettingValue();
		// Stops the page layer from drawing while the handwriting frame takes input.
		mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen.setDrawing(false);
		if (checkHideNavi()) {
			showHideNavi(false);
		}
		// Drag mode is unavailable during handwriting, so its button is disabled and hidden.
		setBtnEnable(mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_Drag)], false);
		mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_Drag)].setVisibility(View.GONE);
		mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Eraser)].setActivated(false);
		setDrawBtnActive(false);
		mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Hand)]
				.setImageResource(R.drawable.btn_hand);
		mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Hand)].setActivated(true);
		// The tag records which hand mode the button now stands for.
		mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Hand)]
				.setTag(Integer.valueOf(R.id.Btn_Hand));
		// Posted so the frame and layout sizes are read after this setup returns, not during it.
		mHandWriteFrame.post(new Runnable() {
			@Override
			public void run() {
				// tutorial highlight areas, one "left top width height" per line:
				// the write frame, the edit area and the layout above it
				int actionBarHeight = mActionBar.getHeight();
				int editHeight = mHandWriteEditLayout.getEditHeight();
				// The frame is padded by 5 px on each side and shifted down by the action bar. For
				// example, a frame at 100,50 sized 300x200 with an 80 px action bar gives "95 125
				// 310 210".
				String range = (mHandWriteFrame.getFrameLeft() - 5) + " "
						+ (mHandWriteFrame.getFrameTop() + actionBarHeight - 5) + " "
						+ (mHandWriteFrame.getFrameWidth() + 10) + " "
						+ (mHandWriteFrame.getFrameHeight() + 10) + "\n"
						+ mHandWriteLayout.getLeft() + " "
						+ (mHandWriteLayout.getTop() + actionBarHeight
								+ (mHandWriteLayout.getHeight() - editHeight) - 5) + " "
						+ mHandWriteLayout.getWidth() + " "
						+ editHeight + "\n"
						+ mHandWriteLayout.getLeft() + " "
						+ (mHandWriteLayout.getTop() + actionBarHeight) + " "
						+ mHandWriteLayout.getWidth() + " "
						+ (mHandWriteLayout.getHeight() - editHeight);
				startTutorial("tutorial_handwrite", range);
				// The mode toast is shown only when no tutorial is running.
				if (!mTutorialMode) {
					Util.callToast(mToast, R.string.mode_handWrite);
				}
			}
		});
	}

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


	@Override
	public void onClick(View view) {

		// Clicks are ignored before the main layout exists and while input is locked, a save is
		// running or the activity is finishing.
		if(mMainLayout == null || mKeyLock || mRunSave || mFinishStatus){
			return ;
		}

		checkGuideGone();

		// Closing spoid mode consumes the click. The same goes for a click that lands on the
		// visible settings popup.
		if(closeSpoidMode()) {
			return;
		} else if(mSettingPopup.mViewLayout.getVisibility() == View.VISIBLE && checkAniPopupTouch(view)) {
			return;
		}

		// 기존에 텍스트 버튼모드가 작동 중일경우 다른 영역 터치 발생 시 텍스트 버튼모드 해제
		if(mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Text)].isActivated()) {
			// Only these buttons release the active text button; other views leave it activated.
			switch (view.getId()) {
				case R.id.ImgBtn_Draw:
				case R.id.ImgBtn_Eraser:
				case R.id.ImgBtn_Undo:
				case R.id.ImgBtn_Redo:
				case R.id.ImgBtn_ImgAdd:
				case R.id.ImgBtn_DrawLayer:
				case R.id.ImgBtn_Hand:
				case R.id.ImgBtn_BtnHide:
					setTextBtnActivate(false, false);
					break;
			}
		}

		// Any button other than these halts the video item. Drawing, undo/redo and the hide and
		// bottom-lock keys keep it running.
		if(mAddVideo != null) {
		   switch (view.getId()) {
			   case R.id.ImgBtn_Draw:
			   case R.id.ImgBtn_Eraser:
			   case R.id.ImgBtn_Redo:
			   case R.id.ImgBtn_Undo:
			   case R.id.ImgBtn_NaviHide:
			   case R.id.ImgBtn_HideMenu:
			   case R.id.ImgBtn_BtnHide:
			   case R.id.ImgBtn_BottomEnable:
				   break;
			   default:
				   haltAddVideo(false);
				   break;
		   }
		}

		// Leave item edit mode before the click is handled. Items of type 0 always leave it. Other
		// items keep it only when the Text button was pressed, so that button can act on the item
		// already being edited.
		int itemindex = getNowItemIndex();
		if(mAddItems != null && itemindex != -1) {
			if(mAddItems.get(itemindex).getItemType() == 0) {
				setItemEditMode(itemindex, false);
			}else if(view.getId() != R.id.ImgBtn_Text) {
				setItemEditMode(itemindex, false);
			}
		}
		if(mAddVideo != null && mAddVideo.getEditMode()) {
			setVideoEditMode(false);
		}

		switch (view.getId()) {
			// 펜기능
			case R.id.ImgBtn_Draw:

				if(LOG) Log.e(TAG, "onClick() ImgBtn_Draw!! mBackupPenMode:" + mBackupPenMode);
				if(mTextInsertMode) setTextInsertMode(false);
				if(mAddObject != null) {
					removeObject();
				}

				// Draw pressed while handwriting with pen kind 22 re-activates the hand button
				// instead of the eraser, restores the saved pen and reopens popup 1.
				if(isHandWriteMode && mHandWriteEdit != null && mHandWriteEdit.getPenMode() == 22) {
					if(mSettingPopup.getPopupState() != 0)
						aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
					mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Eraser)]
							.setActivated(false);
					mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Hand)].setActivated(true);
					changePenMode(mBackupPenMode);
					callAniPopup(1);
					break;

				} else if(LOG) Log.e(TAG, "onClick() ImgBtn_Draw!! pentype:" + SettingInfo.mPenKind);

				if(SettingInfo.mPenKind == 22) {
					aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
					if(mDragMode) {
						setDragMode(false);
						setBtnEnable(mSpoidBtn, true);
					}

					// mBackupPenMode can hold 22 when ImgBtn_ImgAdd or ImgBtn_Make_Pic saved it
					// while kind 22 was active. Draw must never restore 22, so it falls back to
					// mBackupPen here and to 1 in the other branch.
					if(mBackupPenMode == 22)	mBackupPenMode = mBackupPen;
					changePenMode(mBackupPenMode);

				} else {
					changeSettingValue();

					if(mBackupPenMode == 22)	mBackupPenMode = 1;

					changePenMode(mBackupPenMode);
					// Popup toggle: state 0 opens popup 1, state 1 closes it, and any other state
					// closes the current popup before opening popup 1.
					if(getResources().getBoolean(R.bool.pen_used)) {
						if(mTemplateType == 2 && mDrawLayerFocusIndex == 0) {
							mAddDrawLayerInfo.get(0).mDrawPen.setConverText(true);
						} else if(mDragMode) {
							setDragMode(false);
							setBtnEnable(mSpoidBtn, true);
						} else if(mSettingPopup.getPopupState()==0) {
							callAniPopup(1);

						}else if(mSettingPopup.getPopupState()==1) {
							aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
						} else {
							aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
							callAniPopup(1);
						}
					} else if(mDragMode) {
						setDragMode(false);
						setBtnEnable(mSpoidBtn, true);
					} else if(mSettingPopup.getPopupState() == 0) {
						callAniPopup(1);

					} else if(mSettingPopup.getPopupState()==1) {
						aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
					} else {
						aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
						callAniPopup(1);
					}
				}
				break;
			// 지우기
			case R.id.ImgBtn_Eraser:
				if(mTextInsertMode) setTextInsertMode(false);
				if(mAddObject != null) {
					removeObject();
				}
				if(isHandWriteMode)
					mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Hand)].setActivated(false);


				// Pressing the eraser again while kind 22 is already active only toggles its
				// popup, the same way the Draw button does.
				if(SettingInfo.mPenKind != 22) {
					aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
					if(mDragMode) {
						setDragMode(false);
						setBtnEnable(mSpoidBtn, true);
					}
					// Only reached when the current kind is not 22, so mBackupPenMode never
					// receives 22 from this button.
					mBackupPenMode = SettingInfo.mPenKind; // 기존에 선택되있던 펜 종류를 보존한다.
					changePenMode(22);

				} else {
					changePenMode(22);
					if(mDragMode) {
						setDragMode(false);
						setBtnEnable(mSpoidBtn, true);
					} else if(mSettingPopup.getPopupState() == 0) {
						callAniPopup(1);
					} else if(mSettingPopup.getPopupState()==1) {
						aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
					} else {
						aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
						callAniPopup(1);
					}
				}
				break;
			//실행버튼
			case R.id.ImgBtn_Undo:
				if(mTextInsertMode) setTextInsertMode(false);
				if(mDragMode) setDragMode(false);
				if(mAddObject != null) removeObject();
				if(mSettingPopup.getPopupKind() != 5) { // 플로팅 영역이외에서만 기존 사용하던 기능을 닫음
					aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
				}
				if(isHandWriteMode && mHandWriteFrame != null) {
					mHandWriteFrame.setDrawing(null);
				}

				// Undo goes to the object pen while one exists, otherwise to the pen of the
				// focused layer. The undo/redo buttons are then refreshed from whichever pen was
				// used.
				if(mObjectPen == null && mAddObject == null) {
					if(LOG) Log.e(TAG, "onClick() ImgBtn_Undo isHandWriteMode:" + isHandWriteMode);
					mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen.drawUndo();
					setVisibleUndoBtn(mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen.getUndoSize(),
							mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen.getUndoIndex());
					// In handwriting mode, message 19 is posted 100 ms after the undo.
					if(isHandWriteMode)	mHandler.sendEmptyMessageDelayed(19, 100);

				} else {
					if(LOG) Log.e(TAG, "onClick() ImgBtn_Undo mObjectPen:" + mObjectPen);
					if(mObjectPen != null) {
						mObjectPen.drawUndo();
						setVisibleUndoBtn(mObjectPen.getUndoSize(), mObjectPen.getUndoIndex());
					}
				}
				break;
			case R.id.ImgBtn_Redo:
				if(mTextInsertMode) setTextInsertMode(false);
				if(mDragMode) setDragMode(false);
				if(mAddObject != null) removeObject();
				if(mSettingPopup.getPopupKind() != 5) { // 플로팅 영역이외에서만 기존 사용하던 기능을 닫음
					aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
				}
				if(isHandWriteMode && mHandWriteFrame != null) {
					mHandWriteFrame.setDrawing(null);
				}
				if(mObjectPen == null && mAddObject == null) {
					mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen.drawRedo();
					setVisibleUndoBtn(mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen.getUndoSize(),
							mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen.getUndoIndex());
					if(isHandWriteMode)
						mHandler.sendEmptyMessageDelayed(19, 100);

				} else {
					if(mObjectPen != null) {
						mObjectPen.drawRedo();
						setVisibleUndoBtn(mObjectPen.getUndoSize(), mObjectPen.getUndoIndex());
					}
				}
				break;
			case R.id.ImgBtn_Text:
				if(mOneHandPopupLayout.getVisibility() == View.VISIBLE && mOneHandPopup != null)	mOneHandPopup.closePopup();
				if(mHandWriteLayout.getVisibility() == View.VISIBLE) {
					closeHandWriteMode();
					changeSettingValue();
				}
				if(mAddObject != null) {
					// An object in mode 2 with a current item opens popup kind 1 for that item and
					// ends the click. None of the text-button handling below runs.
					if(mAddObject.getMode() == 2 && getNowItemIndex() != -1) {
						changeSettingValue();
						aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
						mSettingPopup.setPopupKind(1);
						callAniPopup(1);
						if(mAddItemPopupLayout != null && mAddItemPopupLayout.getVisibility() == View.VISIBLE)
							mAddItemPopupLayout.setVisibility(View.INVISIBLE);
						break;
					} else {
						removeObject();
					}
				}
				if(mSettingPopup.getPopupKind() != 1) {
					aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
				}

				// With pen_used, template 2 and a focused layer above 0, item 0 is reopened for
				// text input instead of the normal text-button path. This assumes mAddItems holds
				// at least one item.
				if(getResources().getBoolean(R.bool.pen_used) && mTemplateType == 2 && mAddItems != null
						&& mDrawLayerFocusIndex > 0 && !mAddItems.get(0).getEditMode()) { // 텍스트 편집 창이 닫혀 있는경우 텍스트 입력 모드로 접근
					mAddItems.get(0).activateEditMode(true);
					reTransY();

					setTextInputMode(true, 0, false);

				} else {
					clickTextButton(false);
				}

				break;
			case R.id.ImgBtn_Hand:
				if(mOneHandPopupLayout.getVisibility() == View.VISIBLE && mOneHandPopup != null)	mOneHandPopup.closePopup();
				// 기존에 손글씨모드가 있는경우
				if(isHandWriteMode && mHandWriteEdit != null && mHandWriteEdit.getPenMode() == 22) {
					mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Eraser)]
							.setActivated(false);
					mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Hand)].setActivated(true);
					aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
					if(mBackupPenMode == 22)	mBackupPenMode =
							1;
					changePenMode(mBackupPenMode);
					break;

				} else if(!isHandWriteMode && mAddObject == null) { // 가로인 상태에서 손글씨 호출시 버튼비활성화
					// Any display rotation other than ROTATION_0 disables Btn_Hand in the add-hand
					// layout.
					int ori = getWindowManager().getDefaultDisplay().getOrientation();
					if(ori != Surface.ROTATION_0) {
						mAddHandLayout.findViewById(R.id.Btn_Hand).setEnabled(false);
					}
				}
				if(SkyPenFeature.USE_DRAW_TEXT_ENGIN) {
					// Popup 2 toggles the same way as popup 1. Without the draw-text engine,
					// handwriting mode is entered directly.
					if(mSettingPopup.getPopupState()==0) {
						callAniPopup(2);
					} else if(mSettingPopup.getPopupState()==2) {
						aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
					} else {
						aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
						callAniPopup(2);

					}
				} else {
					aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
					callHandWriteMode();
				}
				break;
			// 이미지 추가기능
			case R.id.ImgBtn_ImgAdd:

				if(mTextInsertMode) setTextInsertMode(false);

				// The current pen kind is saved as-is, which may be 22. The Draw button maps that
				// value away when it restores the pen.
				mBackupPenMode = SettingInfo.mPenKind;

				if(mSettingPopup.getPopupState() == 0) {
					callAniPopup(3);

				} else if(mSettingPopup.getPopupState() == 3) {
					if(mSettingPopup.getPopupKind() == 5) // 애니 시작전 플로팅 타입은 상태를 백업한다.
						mFlotingHide = true;
					aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);

				} else {
					if(mSettingPopup.getPopupKind() == 5) // 애니 시작전 플로팅 타입은 상태를 백업한다.
						mFlotingHide = true;
					aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
					callAniPopup(3);
				}
				break;
			case R.id.ImgBtn_DrawLayer:
				if(mTextInsertMode) setTextInsertMode(false);
				if(mDragMode) setDragMode(false);
				if(mHandWriteLayout.getVisibility() == View.VISIBLE) {
					closeHandWriteMode();
					changeSettingValue();
				}
				if(mAddObject != null) removeObject();

				if(mSettingPopup.getPopupState() == 0) {
					callAniPopup(6);

				} else if(mSettingPopup.getPopupState() == 6) {
					aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
				} else {
					aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
					callAniPopup(6);
				}

				break;
			// 손글씨서브메뉴(상단)
			case R.id.ImgBtn_Hand_Back:
				aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
				setAttachHandWriteView(4);
				break;
			case R.id.ImgBtn_Hand_Space:
				aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
				setAttachHandWriteView(2);
				break;
			case R.id.ImgBtn_Hand_Enter:
				aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
				setAttachHandWriteView(8);
				break;
			// 이미지 추가 서브메뉴
			case R.id.ImgBtn_Make_Date:
				aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
				if(mAddItems != null) {
					if(mDragMode) setDragMode(false);
					// At most 30 added items. The clipart button enforces the same limit before it
					// starts its activity.
					if(mAddItems.size() >= 30) {
						Util.callToast(mToast, R.string.cannot_add);
						break;
					}
					AddText dateText;
					String currentDate = Util.getDateOnlyString(this, System.currentTimeMillis(), false);
					// The height comes from entry 2 of TEMPLATE_DIARY and the width wraps the
					// content.
					dateText =  getNewText(true, currentDate, mFontInfo,
							Util.getTemplateRateHeight(getResources().getIntArray(R.array.TEMPLATE_DIARY)[2]),
							WindowManager.LayoutParams.WRAP_CONTENT, 0.0F, 0, 4, false);
					Point p;
					p = getTransCoordi(Util.getPxFromDip(this, 15), Util.getPxFromDip(this, 30),
							false);
					dateText.setStartPos(p.x, p.y, true);
					// The list position (getAddItemPosition) and the child index in
					// mEditSubLayout[1] (getAddItemIndex) are computed separately. The item is
					// therefore read back through the same list index after the insert.
					int index = getAddItemPosition();
					mAddItems.add(index, dateText);
					// The font size is set after the item is in the list, through the list entry.
					castAddTextItem(mAddItems.get(index)).setFontSize(24, true);
					mEditSubLayout[1].addView(mAddItems.get(index), getAddItemIndex());

					// 팝업 애니 실행
					callAddItemPopup(3);
					}
				break;
			case R.id.ImgBtn_Make_Pic:
				mBackupPenMode = SettingInfo.mPenKind;
				if(mSettingPopup.getPopupState() == 0) {
					callAniPopup(3);

				} else if(mSettingPopup.getPopupState() == 3) {
					if(mSettingPopup.getPopupKind() == 5) // 애니 시작전 플로팅 타입은 상태를 백업한다.
						mFlotingHide = true;
					aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);

				} else {
					if(mSettingPopup.getPopupKind() == 5) // 애니 시작전 플로팅 타입은 상태를 백업한다.
						mFlotingHide = true;
					aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
					callAniPopup(3);
				}
				break;

			case R.id.ImgBtn_Make_Clipart:
				if(mDragMode) setDragMode(false);
				if(mAddItems != null && mAddItems.size() >= 30) {
					Util.callToast(mToast, R.string.cannot_add);
					break;
				}
				if(mSettingPopup.getPopupState() != 0)
					aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
				mSettingPopup.setPopupKind(4);
				Intent clipIntent = new Intent(this, SkyPenClipartSet.class);
				// Request code 9 identifies the clipart result. Popup kind 4 is set first so it is
				// in place when the result comes back.
				startActivityForResult(clipIntent, 9);
				break;

			case R.id.ImgBtn_BtnHide:
				aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
				AnimationSet aniset = new AnimationSet(true);
				if(mToolbarBtnLayout.getVisibility() == View.GONE) {
					aniset = Util.toolBarShowAni(aniset, mToolbarBtnLayout.getWidth());
					mToolbarBtnLayout.setVisibility(View.VISIBLE);
					mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_BtnHide)].setImageResource(R.drawable.btn_toolbar_close);
				} else {
					aniset = Util.toolBarCloseAni(aniset, mToolbarBtnLayout.getWidth());
					mToolbarBtnLayout.setVisibility(View.GONE);
					mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_BtnHide)].setImageResource(R.drawable.btn_toolbar_open);
				}
				mViewOption.startAnimation(aniset);
				break;

			case R.id.handToolbar_close:
				if(mTextInsertMode) setTextInsertMode(false);
				if(mHandWriteLayout.getVisibility() == View.VISIBLE && mSettingPopup.getPopupState() == 0) {
					closeHandWriteMode();
					changeSettingValue();
				}
				break;

			case R.id.ImgBtn_Drag:
				if(mTextInsertMode) setTextInsertMode(false);
				aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
				if(mDragMode) setDragMode(false);
				else setDragMode(true);
				// While dragging, the spoid button is disabled and the focused layer's pen stops
				// drawing.
				setBtnEnable(mSpoidBtn, !mDragMode);
				mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen.setDrawing(!mDragMode);
				// The variable aniset is declared in the ImgBtn_BtnHide case but stays in scope
				// for every later case without being initialised, so this case must assign a new
				// AnimationSet before using it.
				aniset = new AnimationSet(true);
				if(mDragMode) {
					if(mToolbarBtnLayout.getVisibility() == View.VISIBLE) {
						aniset = Util.toolBarCloseAni(aniset, mToolbarBtnLayout.getWidth());
						mToolbarBtnLayout.setVisibility(View.GONE);
						mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_BtnHide)].setImageResource(R.drawable.btn_toolbar_open);
					}
					// While dragging, a bitmap of the edit layout at mEditWidth by mEditHeight is
					// shown in the preview image with the layout's transform data.
					Bitmap capture = Util.getLayoutBitmap(mEditLayout, mEditWidth, mEditHeight);
					mPreviewImage.setImageBitmap(capture);
					mPreviewImage.setTransData(mEditLayout);
					mPreviewImage.setVisibility(View.VISIBLE);
				} else {
					if(mToolbarBtnLayout.getVisibility() == View.GONE) {
						aniset = Util.toolBarShowAni(aniset, mToolbarBtnLayout.getWidth());
						mToolbarBtnLayout.setVisibility(View.VISIBLE);
						mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_BtnHide)].setImageResource(R.drawable.btn_toolbar_close);
					}
					mPreviewImage.setVisibility(View.GONE);
				}
				mViewOption.startAnimation(aniset);
				break;

			case R.id.ImgBtn_BottomEnable:
				SettingInfo.mBottomTouch = !SettingInfo.mBottomTouch;
				// The button is activated when bottom touch is off, the opposite of
				// SettingInfo.mBottomTouch.
				view.setActivated(!SettingInfo.mBottomTouch);
				WindowManager.LayoutParams flag = getWindow().getAttributes();
				if(!SettingInfo.mBottomTouch) {
					Util.callToast(mToast, R.string.bottom_key_lock);
				} else {
					Util.callToast(mToast, R.string.bottom_key_unlock);
				}
				getWindow().setAttributes(flag);
				// Any toggle restarts the back-lock touch count from zero.
				mBackLockTouchCnt = 0;
				break;
			case R.id.ImgBtn_CoverEdit:
				if(mAddDrawLayerInfo != null) {
					// Undo history is dropped on every layer before save 11. The undo/redo buttons
					// are refreshed from the focused layer, whose history is now cleared.
					for (int i = 0; i < mAddDrawLayerInfo.size(); i++) {
						mAddDrawLayerInfo.get(i).mDrawPen.clearUndoAllData();
					}
					setVisibleUndoBtn(mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen.getUndoSize(),
							mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen.getUndoIndex());
				}
				procSave(11, mTemplateType);
				break;
			case R.id.ImgBtn_PrevEdit:
				if(mPosition > 0) {
					procSave(4, mTemplateType);
				} else {
					Util.callToast(mToast, R.string.first_page);
				}
				break;
			case R.id.ImgBtn_NextEdit:
				// One extra position is allowed when not in edit mode. For example, mCount 3 with
				// mEditMode false gives maxSize 4, so Next works for mPosition 0 to 2.
				int maxSize = mCount;
				if(!mEditMode) maxSize += 1;
				if(mPosition + 1 < maxSize) {
					procSave(5, mTemplateType);
				}
				break;
			case R.id.ImgBtn_AddNextEdit:
				maxSize = mCount;
				if(!mEditMode) maxSize += 1;
				// A new page is offered only when storage is not full.
				if(Util.checkEmptySdcardSpace()) {
					Util.callToast(mToast,R.string.internal_full);
				} else {
					// 새 페이지 생성
					showNewNotePopup();
				}
				break;
			case R.id.ImgBtn_HideMenu:
				openOptionsMenu();
				break;
			case R.id.ImgBtn_NaviBack:
				if(isNaviBackEnable) backKey(false);
				break;
			case R.id.ImgBtn_NaviHide:
				if(!checkHideNavi()) showHideNavi(true);
				else showHideNavi(false);
				break;
			case R.id.ImgBtn_ActionHide:
				if(mActionBar.isShowing()) {
					mActionBar.hide();
					mSubBtnLayout.setPadding(0,0,0,0);
				} else {
					mActionBar.show();
					// The top padding equals the action bar height so the sub buttons sit below
					// the bar. It goes back to zero when the bar is hidden.
					mSubBtnLayout.setPadding(0,mActionBar.getHeight(),0,0);
				}
				break;
		}
	}

	// save data
	private boolean changeCheck() {
		boolean result = true;

		// Any layer with changed strokes makes the result false; mChangeCheck must also be true
		// for a true result.
		for (int i = 0; i < mAddDrawLayerInfo.size(); i++) {
			if (mAddDrawLayerInfo.get(i).mDrawPen.getChange()) {
				result = false;
				break;
			}
		}
		// The selected item leaves edit mode here, even though this method only checks for
		// changes.
		if (mAddItems != null && mAddItems.size() > 0) {
			int index = getNowItemIndex();
			if (index != -1) {
				setItemEditMode(index, false);
			}
		}
		return result && mChangeCheck;
	}

	/**
	 * 저장할 내용이 있는지 확인하는 메소드
	 * 
	 * @return true값이 리턴될시 저장해야할 내용이 없음
	 * */
	private boolean emptyCheck(int backPress_saveCheck) {
		boolean selectItemCheck = true;
		boolean changeCheck = true;

		// Only a user save prunes records: those in state 0 are removed from the view, freed and
		// dropped. Walking backwards keeps the remaining indices valid during removal.
		if (backPress_saveCheck == 0) {
			if (mAddRecord != null && !mAddRecord.isEmpty()) {
				for (int i = mAddRecord.size() - 1; i >= 0; i--) {
					AddRecord temp = mAddRecord.get(i);
					if (temp.getRecordState() == 0) {
						mEditSubLayout[3].removeView(temp);
						temp.clearResource();
						mAddRecord.remove(i);
					} else {
						selectItemCheck = false;
					}
				}
			}
		}
		// Any item or video whose attr is not -1 counts as content to save.
		if (mAddItems != null && mAddItems.size() > 0) {
			int index = getNowItemIndex();
			if (index != -1) {
				setItemEditMode(index, false);
			}

			for (int i = 0; i < mAddItems.size(); i++) {
				if (mAddItems.get(i).getItemAttr() != -1) {
					selectItemCheck = false;
					break;
				}
			}
		}

		if (mAddVideo != null) {
			if (mAddVideo.getItemAttr() != -1) {
				selectItemCheck = false;
			}
		}

		if (mAddDrawLayerInfo != null) {
			for (int i = 0; i < mAddDrawLayerInfo.size(); i++) {
				if (mAddDrawLayerInfo.get(i).mDrawPen.getChange()) {
					changeCheck = false;
					break;
				}
			}
		}

		if (selectItemCheck && changeCheck)// select attr,draw data empty
		{
			return true;
		} else {
			return false;
		}

	}

	/**
	 * 데이터 저장할 수 있는 환경인지, 메모리를 모두 사용했는지 체크하는 메서드
	 * */
	private boolean saveValidCheck(int backPress_saveCheck) {

		// 0 means saved, 1 no SD card, 2 under 50 MB free on the storage picked by
		// SettingInfo.mLocation, 4 Util.saveData failed. backPress_saveCheck 0 is a user save, and
		// 1 is the temp save from saveTempData.
		int popupState = 0;
		if (Util.isSdcard() == false) {
			popupState = 1;
		} else {
			if (((Util.isSdcardStorageCheck("mega") <= 50) && SettingInfo.mLocation == 0)
					|| ((Util.is2ndSdcardStorageCheck("mega") <= 50) && SettingInfo.mLocation == 1)) {
				popupState = 2;
			} else {
				// Pen data is rebuilt from scratch so each save holds one entry per layer, in
				// layer order.
				mMemoData.clearPenDat();
				if (mAddDrawLayerInfo != null && mAddDrawLayerInfo.size() > 0) {
					for (int i = 0; i < mAddDrawLayerInfo.size(); i++) {
						mMemoData.setPenDat(mAddDrawLayerInfo.get(i).mDrawPen
								.getBitmapDat());
						mMemoData
								.setDrawLayerViewState(mAddDrawLayerInfo.get(i).mAddDrawLayerItem
										.getViewState());
						// Only a user save clears the change flags, so after a temp save the
						// layers still report unsaved strokes.
						if (backPress_saveCheck == 0) {
							mAddDrawLayerInfo.get(i).mDrawPen.setChange(false);
						}
						if (mAddDrawLayerInfo.get(i).mDrawPen.getSavePoints() != null) {
							mMemoData.setSavePoint(mAddDrawLayerInfo.get(i).mDrawPen
									.getSavePoints());
						}
					}
				}

				mMemoData.setBackImgDat(mBgIndex);

				mMemoData.setCanvasSize(mEditWidth, mEditHeight);

				mMemoData.setTemplateUserId(mTemplateUserId);

				// Images and recordings are copied to their final paths only on a user save.
				if (backPress_saveCheck == 0) {
					saveImageRealPath();
					saveRecordRealPath();
				}
				updateAddRecordInfo(mAddRecord);
				mMemoData.setAddRecordInfo(mAddRecordInfo);

				// In mode 2 every item except tag 3 is deselected before its info is captured, so
				// the snapshot stores no selection.
				if (mEditModeType == 2) {
					if (mAddItems != null && mAddItemInfo != null) {
						mAddItemInfo.clear();
						for (int i = 0; i < mAddItems.size(); i++) {
							if (mAddItems.get(i).getItemTag() != 3) {
								mAddItems.get(i).setItemAttr(-1);
							}
							mAddItemInfo.add(getAddItemInfo(mAddItems.get(i)));
						}
					}
				} else {
					updateAddItemInfo();
				}

				if (mAddItemInfo != null) {
					mMemoData.setAddItemInfo(mAddItemInfo);
				}

				if (mVideoAdded && mAddVideo != null) {
					mAddVideoInfo = getAddVideoInfo(mAddVideo);
				}
				// mAddVideoInfo must already exist here, because the flag is written even when no
				// video was added.
				mAddVideoInfo.mVideoAdded = mVideoAdded;
				mMemoData.setAddVideoInfo(mAddVideoInfo);

				// A first save picks a new folder and sets mCreate, which makes save() insert a
				// new row instead of updating one.
				if (mDir == null) {
					mCreate = true;
					mDir = SkyPenConst.SDCARD_PATH + SkyPenConst.DEFAULT_PATH
							+ mAddSavePath + "/" + Util.createNewFolderName();
				}
				
				mMemoData.setTemplateType(mTemplateType);

				// One tag per child of sublayout 1, in child order; untagged views are stored as
				// 0.
				List<Integer> tag = new ArrayList<Integer>();
				for (int i = 0; i < mEditSubLayout[1].getChildCount(); i++) {
					View v = mEditSubLayout[1].getChildAt(i);
					Object v_tag = (Object) v.getTag();
					if (v_tag == null) {
						tag.add(0);
					} else {
						tag.add((Integer) v_tag);
					}
				}
				mMemoData.setItemTag(tag);
				boolean saveResult = Util.saveData(this, mDir, mMemoData,
						mEditMode, backPress_saveCheck);
				
				if (saveResult != true) {
					popupState = 4;
				}

			}
		}

		if (popupState == 0) {
			// A custom background (index -1) is written as PNG and any older JPG copy is removed,
			// so only one User_BG file remains.
			if (mBgIndex == -1) {
				Util.saveBitmapToFile(this, mBgBitmap, mDir, "User_BG.png", backPress_saveCheck, Bitmap.CompressFormat.PNG);

				// jpg 파일이 존재하면 삭제한다.
				File file = new File(mDir + "/User_BG.jpg");
				file.delete();
			}
			return true;
		} else {
			// Temp saves fail silently; only a user save shows a popup.
			if (backPress_saveCheck == 0) {
				savePopupNoti(popupState, 0, mTemplateType);
			}

			return false;
		}

	}

	/**
	 * 실제 저장 작업을 수행하는 메서드
	 * */
	private int save() { 
		int popupState = 0;
		// Pen kind 22 is not kept after saving: the backed-up mode is restored, and a backup of 22
		// falls back to 1.
		if (SettingInfo.mPenKind == 22)
		{
			if (mBackupPenMode == 22) {
				mBackupPenMode = 1;
			}
			SettingInfo.mPenKind = mBackupPenMode;
		}

		if (mLayoutBmp != null) {
			Util.getLayoutBitmap(mEditLayout, mLayoutBmp);

			final String fileName = "MemoView.jpg";
			Util.saveCapture(this, mDir, mLayoutBmp, fileName, 0);

			// The thumbnail is 30% of the captured layout, so 1080x1920 becomes 324x576.
			final double widthRatio = 0.3f;
			final double heightRatio = 0.3f;

			int width = (int) (mLayoutBmp.getWidth() * widthRatio);
			int height = (int) (mLayoutBmp.getHeight() * heightRatio);
			Bitmap resizedBitmap = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);

			Mat rgba = new Mat(mLayoutBmp.getWidth(), mLayoutBmp.getHeight(),
					CvType.CV_8UC4);
			Mat resultrgba = new Mat();
			Utils.bitmapToMat(mLayoutBmp, rgba);
			Size sz = new Size(width, height);
			Imgproc.resize(rgba, resultrgba, sz);

			Utils.matToBitmap(resultrgba, resizedBitmap);
			rgba.release();
			resultrgba.release();

			// 여기 썸네일 만들부분
			if (resizedBitmap != null) {

				// Mode 2 thumbnails are cropped from the top-left to at most 103x109 dp, then
				// masked with the frame shape.
				if (mEditModeType == 2) {
					int thumbnail_w = (resizedBitmap.getWidth() < Util
							.getPxFromDip(this, 103)) ? resizedBitmap.getWidth()
							: Util.getPxFromDip(this, 103);
					int thumbnail_h = (resizedBitmap.getHeight() < Util
							.getPxFromDip(this, 109)) ? resizedBitmap
							.getHeight() : Util.getPxFromDip(this, 109);

					Bitmap temp_bitmap = Bitmap.createBitmap(resizedBitmap, 0,
							0, thumbnail_w, thumbnail_h);

					Bitmap mask = BitmapFactory.decodeResource(getResources(),
							R.drawable.thumbnail_frame_mask);
					if (mask != null) {
						Bitmap maskbitmap = Util.cropMasking(this, temp_bitmap,
								mask, temp_bitmap.getWidth(),
								temp_bitmap.getHeight(), PorterDuff.Mode.SRC_ATOP);
						if (maskbitmap != null) {
							Util.saveCapture(this, mDir, maskbitmap,
									"thumbnail.jpg", 0);
							maskbitmap.recycle();
						}
					}
				} else {
					Util.saveCapture(this, mDir, resizedBitmap,
							"thumbnail.jpg", 0);
				}
				resizedBitmap.recycle();
			}

		}

		final ContentValues values = new ContentValues();
		if (mCreate) {

			if (mCurrFolderIndex != 0 && mCursor != null
					&& mEditModeType == 1) {
				reFresheCursor(0);
			}

			final String path = mDir + "/thumbnail.jpg";

			// Call-draw edits always go into the folder id from Util.getCallFolderId.
			if (mIntentAction != null && mIntentAction.contentEquals("com.almero.app.skypen.action.EDIT_CALL_DRAW")) {
				mFolderId = Util.getCallFolderId(this);
			}
			values.put("folder_id", mFolderId);
			values.put("dir", mDir);
			values.put("path", path);
			values.put("date",
					System.currentTimeMillis());
			if (mEditModeType != 2) {
				values.put("name",
						Util.getDefaultNoteName());
			}else {
				values.put("name",mFolderName);
			}

			if (mCurrFolderIndex != 0 && mCursor != null) {
				values.put("firstpage_id",
						mCurrFolderIndex);
				values.put("page_number",
						mPosition);

				// Shifts the following pages up by one to free mPosition, and stops at the first
				// gap. For example, inserting at 2 with pages 2, 3 and 5 renumbers them 3, 4 and
				// 5.
				int newPos = mPosition;
				if (mCount > mPosition) {

					mCursor.moveToPosition(newPos);
					do {
						int holderTag = mCursor
								.getInt(mCursor
										.getColumnIndex("page_number"));
						if (holderTag == newPos) {
							ContentValues data = new ContentValues();
							int updateColumnIndex = mCursor
									.getInt(mCursor
											.getColumnIndex("_id"));
							newPos++;
							data.put(
									"page_number",
									newPos);
							setDbUpdate(updateColumnIndex, data, mEditModeType);
						} else
							break;
					} while (mCursor.moveToNext());
				}

				// The first row of the cursor gets the current date, plus the folder name when one
				// is set.
				if (mFolderName != null) {

					mCursor.moveToFirst();

					ContentValues data = new ContentValues();
					int updateColumnIndex = mCursor.getInt(mCursor
							.getColumnIndex("_id"));
					data.put("name",
							mFolderName);
					data.put("date",
							System.currentTimeMillis());
					setDbUpdate(updateColumnIndex, data, mEditModeType);

				} else {
					mCursor.moveToFirst();

					ContentValues data = new ContentValues();
					int updateColumnIndex = mCursor.getInt(mCursor
							.getColumnIndex("_id"));
					data.put("date",
							System.currentTimeMillis());
					setDbUpdate(updateColumnIndex, data, mEditModeType);
				}
			}

			// locate is 1 when the thumbnail path lies on the second SD card, otherwise 0.
			File get2ndSDCardPath = Util.get2ndExternalStorageDirectory();
			if (get2ndSDCardPath != null
					&& path.contains(get2ndSDCardPath.toString())) {
				values.put("locate", 1);
			} else {
				values.put("locate", 0);
			}

			mCurrIndex = (int) ContentUris.parseId(setDbInsert(values,mEditModeType));

			// A folder index of 0 means a new note, so the id of its first page becomes the folder
			// index.
			if(mCurrFolderIndex == 0){
				mCurrFolderIndex = mCurrIndex;
				if(mEditModeType == 1){
					reFresheCursor(0);
				}
			}

			
			mCreate = false;
			if (mCursor == null) {
				if (mEditModeType != 2) {
					reFresheCursor(0);
				} else {
					reFresheCursor(2);
				}
			}
		} else {

			// For an existing page, both the page itself and the first row of the cursor are
			// stamped with the current time.
			final ContentValues data = new ContentValues();
			data.put("date",
					System.currentTimeMillis());
			setDbUpdate(mCurrIndex, data, mEditModeType);

			mCursor.moveToFirst();

			ContentValues nameDate = new ContentValues();
			int updateColumnIndex = mCursor.getInt(mCursor
					.getColumnIndex("_id"));
			nameDate.put("date",
					System.currentTimeMillis());
			setDbUpdate(updateColumnIndex, nameDate, mEditModeType);

		}

		Util.changeFolderPermission(mDir);

		return popupState;

	}

	/**
	 * Mode 2 goes through the template insert and update calls; every other mode uses the normal
	 * memo ones.
	 */
	private Uri setDbInsert(ContentValues data, int editModeType) {
		Uri uri = null;
		if (editModeType == 2) {
			uri = Util.setTemplateDbInsert(this, data);
		} else {
			uri = Util.setDbInsert(this, data);
		}
		return uri;
	}

	private void setDbUpdate(int index, ContentValues data, int editModeType) {
		if (editModeType == 2) {
			Util.setTemplateDbUpdate(SkyPenEdit.this, index, data);
		} else {
			Util.setDbUpdate(SkyPenEdit.this, index, data);
		}
	}

	// save

	private void saveTempData() {
		// On finish the cache is cleared instead of saved. Otherwise a silent temp save runs, and
		// settings are stored only if it succeeded.
		if (mFinishStatus) {
			Util.clearTempData(this, mCacheDir);
		} else {
			final boolean saveValidFlag = saveValidCheck(1);
			if (saveValidFlag) {
				SettingInfo.save_dat(this);
			}
		}
	}

	private void savePopupNoti(int popupState, int newNote,int templateType) {
		if (mProgressDialogRun != null) {
			mProgressDialogRun.dismiss();
			mProgressDialogRun = null;
		}

		// On failure the layout is shown again, drawing is re-enabled on the focused layer unless
		// in drag mode, and the pen mode is restored.
		if (popupState != 0) {
			if (mMainLayout.getVisibility() == View.GONE) {
				mMainLayout.setVisibility(View.VISIBLE);
			}
			if (mAddDrawLayerInfo != null && !mDragMode) {
				mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen
						.setDrawing(true);
			}
			toastPopupNoti(popupState, false, newNote, templateType);
			changePenMode(mBackupPenMode);
		} else {
			if (mMoveActivity) {
				toastPopupNoti(popupState, true, newNote, templateType);
			}
		}

		// Cleared on every path so that another save can start.
		mRunSave = false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While saving or key-locked, every touch is swallowed.
		if(mRunSave || mKeyLock) {
			return true;
		} else if (mMainLayout == null) {
			return super.dispatchTouchEvent(ev);
        } else if (ev == null) {
        	if(mCurrentDownEvent != null) {
        		return super.dispatchTouchEvent(mCurrentDownEvent);
        	}
            return true;
		}

		isOtherItemLongClicked = false;
		
		if(LOG) Log.e(TAG, "dispatchTouchEvent() event.getAction()-- " + ev.getAction() + ", penkind:" + SettingInfo.mPenKind);

		// A pinch ends the current stroke and closes handles, the setting popup and item edit mode
		// before scaling, so no stroke or selection is left half-done. This assumes
		// mDrawLayerFocusIndex indexes mAddDrawLayerInfo.
		if(ev.getPointerCount() > 1 && isMultiZoom(ev) && mObjectPen == null) {
			if(mStartHandle != null || mEndHandle != null || mHandle != null) {
				hideSelectHandle();
				hideCenterHandle();
			}
			if(mSettingPopup.getPopupState() != 0 && mSettingPopup.getPopupKind() != 5)
				aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
			exitAddItemEditMode();
			if(mHandler != null) mHandler.removeMessages(0);
			if(mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen != null) {
				mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen.touchActionUp(false);
				mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen.setDrawing(false);
			}
			try {
				// Scaling is skipped while a record item is clicked. Exceptions from the detector
				// are swallowed so the event still reaches the rest of dispatch.
				if(!isRecordClicked) {
					mScaleDetector.onTouchEvent(ev);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		
		if(LOG) Log.e(TAG, "dispatchTouchEvent() event.getAction()+++ " + ev.getAction() + ", penkind:" + SettingInfo.mPenKind);
		boolean handled = false;
		switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
        	// Stores the view-local down point that the pan code below measures moves from.
        	mPrevPosX = ev.getX();
        	mPrevPosY = ev.getY();
        	checkGuideGone();
            break;

        case MotionEvent.ACTION_MOVE:
			
			if(LOG) Log.e(TAG, "dispatchTouchEvent() ACTION_MOVE-- penkind:" + SettingInfo.mPenKind);
        	
			if(mSettingPopup.getPopupState() == 0) {
				if (!isRecordClicked && (mDragMode || ev.getPointerCount() > 1 && isMultiZoom(ev))) {
					float currentX = ev.getX();
					float currentY = ev.getY();

					float layoutW = mEditWidth;
					float layoutH = mEditHeight;
					float navi_width = 0.0f;
					float navi_height = 0.0f;
					if (SkyPenFeature.USE_HIDE_NAVIBAR) {
						WindowManager wm = getWindowManager();
						Display display = wm.getDefaultDisplay();
						int rotation = display.getOrientation();
						// Rotation 1 or 3 is landscape, where the hidden navigation bar adds
						// width. In portrait it adds height instead.
						if (rotation == 1 || rotation == 3) {
							navi_width = Util.getPxFromDip(this,
									getResources().getInteger(R.integer.NAVI_LAND_WIDTH));
						} else {
							if (SkyPenFeature.USE_FULL_EDIT) {
								navi_height = Util.getPxFromDip(this,
										getResources()
												.getInteger(R.integer.NAVI_PORT_HEIGHT));
							} else {
								View navi_layout = findViewById(R.id.Navi_Hide_Layout);
								navi_height = navi_layout.getHeight();
							}
						}
					}
					
					float maxX = 0.0f;
					float maxY = 0.0f;
					// Pan bounds use the scaled content size. A 1080px edit width at mTempZoom 2.0
					// gives maxX 2160, and panning happens only when that exceeds the visible
					// width.
					maxX += layoutW * mTempZoom;
					maxY += layoutH * mTempZoom;
					
					float[] mTmpFloats = new float[9];
					Matrix matrix = mEditLayout.getMatrix();
					matrix.getValues(mTmpFloats);
					// The current translation is read from the edit layout's matrix. It is 0 at
					// the left or top edge and grows more negative as the content scrolls.
					float dx = mTmpFloats[Matrix.MTRANS_X];
					float dy = mTmpFloats[Matrix.MTRANS_Y];
		        	
					if(LOG) {
						Log.e(TAG, "dispatchTouchEvent() ACTION_MOVE x:" + dx + ", y:" + dy + ", w:" + maxX + ", h:" + maxY);
					}
					if (maxX > mEditMainLayout.getWidth() + navi_width) {
						if (currentX - mPrevPosX > 0) {
			        		if(Float.compare(dx, 0) != 0) {
			        			// Dragging right keeps the translation at or below zero. With dx
			        			// -30 and a 50px move the sum is 20, so the else branch adds
			        			// exactly 30 and stops at the left edge.
			        			if(currentX - mPrevPosX + dx < 0) {
									handled = true;
									mTransX += ev.getX() - mPrevPosX;
									mPrevPosX = currentX;
			        			} else {
									mOverScrollLeft.setShow(true);
									// over scroll left
									handled = true;
									mTransX -= dx;
									mPrevPosX = currentX;
			        			}
			        		} else { // show over scroll view
			        			mOverScrollLeft.setShow(true);
			        		}
						} else {
							// Dragging left is allowed only while the new offset stays inside the
							// overflow, maxX minus the visible width. With maxX 2160 and visible
							// 1080, the overflow is 1080: at dx -1000 a 50px move gives 1050 and
							// pans, while a 100px move gives 1100 and only shows the right edge
							// glow.
							if(Math.abs(dx - (mPrevPosX - currentX)) < maxX - (mEditMainLayout.getWidth() + navi_width)) {
								handled = true;
								mTransX += ev.getX() - mPrevPosX;
								mPrevPosX = currentX;
							} else {
								// over scroll right
								mOverScrollRight.setShow(true);
							}
						}
					}
					if (maxY > getViewHeight() + navi_height) {
						if (currentY - mPrevPosY > 0) {
							if(dy < 0) {
								if(currentY - mPrevPosY + dy < 0) {
									handled = true;
									mTransY += ev.getY() - mPrevPosY;
									mPrevPosY = currentY;
								} else {
									// over scroll up
									mOverScrollUp.setShow(true);
									handled = true;
									mTransY -= dy;
									mPrevPosY = currentY;
								}
							} else { // show over scroll view
								// over scroll up
			        			mOverScrollUp.setShow(true);
							}
						} else {
							if(Math.abs(dy - (mPrevPosY - currentY)) + (getViewHeight() + navi_height) < maxY) {
								handled = true;
								mTransY -= mPrevPosY - currentY;
								mPrevPosY = currentY;
							} else {
								// over scroll down
								mOverScrollDown.setShow(true);
							}
							
						}
					}					
					// A handled pan applies the translation and consumes the move, so children
					// never see it.
					if(handled) {
						setTransData();
						return true;
					}	
				}
        	}
        	break;

        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_OUTSIDE:
        case MotionEvent.ACTION_HOVER_MOVE:
            break;
		}
		
		if(LOG) Log.e(TAG, "dispatchTouchEvent() event.getAction()+++++ " + ev.getAction() + ", penkind:" + SettingInfo.mPenKind);
		// The second stage runs only for one pointer or for a multi-touch that is not a pinch.
		if(ev.getPointerCount() == 1 || ev.getPointerCount() > 1 && !isMultiZoom(ev) ) {
			if(LOG) Log.e(TAG, "dispatchTouchEvent() event.getAction()***** " + ev.getAction() + ", penkind:" + SettingInfo.mPenKind);
			float x = ev.getRawX();
			float y = ev.getRawY();

			// In dual-window mode, subtracts the window's x offset so x is relative to this
			// window.
			if (mDualWindow && mMainLayout != null) {
				WindowManager.LayoutParams parm = (WindowManager.LayoutParams) mMainLayout
						.getRootView().getLayoutParams();
				if (parm != null) {
					x = x - parm.x;
				}
			}

			int top = 0;
			Window window = getWindow();
			if (window != null) {
				Rect rect = new Rect();
				// top is the visible frame's top, used with the action bar height to tell
				// action-bar touches from canvas touches.
				window.getDecorView().getWindowVisibleDisplayFrame(rect);
				top = rect.top;
			}

			if (mSetBrushLayout != null && mSetBrushLayout.getVisibility() == View.VISIBLE) {
				return super.dispatchTouchEvent(ev);
			}

			if (isHandWriteMode) {
				if (mHandler != null)
					mHandler.removeMessages(2);
				// A result of 0 is unhandled, 1 is consumed, and anything else goes to normal
				// dispatch.
				int ret = onTouchEventHandWriteMode(ev);
				if (ret == 0)
					return false;

				else if (ret == 1)
					return true;

				else
					return super.dispatchTouchEvent(ev);
			}

			// Handles being dragged get the raw event stream through normal dispatch.
			if (mStartHandle != null && mStartHandle.isDragging()) {
				return super.dispatchTouchEvent(ev);
			} else if (mEndHandle != null && mEndHandle.isDragging()) {
				return super.dispatchTouchEvent(ev);
			} else if (mHandle != null && mHandle.isDragging()) {
				return super.dispatchTouchEvent(ev);
			}

			if (onTouchForOneHand(ev)) {
				return true;
			}

			int getLeft, getTop;
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (LOG)
					Log.e(TAG, "dispatchTouchEvent() ACTION_DOWN---");
				if (mHoverPreview != null && !mPreviewAni
						&& mHoverPreview.getVisibility() == View.VISIBLE
						&& mPrevPosY <= top + mHoverPreview.getTop()
								+ mActionBar.getHeight()) {
					showHidePreview(false);
				}
				// 0 marks a tap. A real move sets 2, and on up a 0 enables a single draw point.
				mPrevTouchState = 0;

				mStartX = x;
				mStartY = y;
				isVideoClicked = false;
				isRecordClicked = false;
				isItemClicked = false;

				if (mTextInsertMode) {
					if (!checkValidLongClickArea(x, y)) {
						if (y < mActionBar.getHeight() + top) {
							setTextInsertMode(false);
						} else
							mTextInsertMode = false;
					}
				}
				if (mAddDrawLayerInfo != null
						&& mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen != null) {
					if (whichItemEditMode() == -1) {
						if (mAddObject != null) {
							mAddObject.setDrawing(true);
						}
						// 샌드위치 모드시, Handwrite or follow text inputmode 일경우 펜 입력 안됨
						if (!mDragMode && !isHandWriteMode && !mTextInsertMode)
							mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen
									.setDrawing(true);
					} else {
						mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen
								.setDrawing(false);
					}
				}

				if (mAddItemPopupLayout != null
						&& mAddItemPopupLayout.getVisibility() == View.VISIBLE) {
					// A down in the action bar area leaves the switch here, so the setting popup
					// handling and the long-press scheduling below are skipped.
					if (y < mActionBar.getHeight() + top)
						break;
					getLeft = mEditMainLayout.getLeft()
							+ mAddItemPopupLayout.getLeft();
					getTop = mEditMainLayout.getTop()
							+ mAddItemPopupLayout.getTop()
							+ mActionBar.getHeight() + top;
					// Marks a touch inside the add-item popup so the up does not close item edit
					// mode.
					if (getLeft <= x
							&& x <= getLeft + mAddItemPopupLayout.getWidth()
							&& getTop <= y
							&& y <= getTop + mAddItemPopupLayout.getHeight())
						isItemPopupTouch = true;
				}

				/**
				 * setting popup is shown
				 * */
				if (mSettingPopup.getPopupState() != 0
						&& mSettingPopup.getPopupKind() != 5
						&& mSettingPopup.getPopupState() != 6) {
					isAniPopupShow = true;
					// A tap on the action bar closes the popup and ends text input on the current
					// text item. Normal dispatch then still lets the action bar button act.
					if (y < (mActionBar.getHeight() + top)) {
						isAniPopupTouch = false;
						aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0,
								false);
						int index = getNowItemIndex();
						if (index != -1 && mAddItems != null
								&& !mAddItems.isEmpty()
								&& mAddItems.get(index).getItemType() == 3
								&& castAddTextItem(mAddItems.get(index))
										.getInputMode()) {
							setItemEditMode(index, false);
						}
						return super.dispatchTouchEvent(ev);
					} else {
						/**
						 * popup click event
						 * */
						getLeft = mEditMainLayout.getLeft()
								+ mSettingPopup.mViewLayout.getLeft();
						getTop = mEditMainLayout.getTop()
								+ mViewOption.getHeight() + mActionBar.getHeight()
								+ top;

						// A touch inside the popup stops the pen and falls through to normal
						// dispatch.
						if (getLeft <= x
								&& x <= getLeft
										+ mSettingPopup.mViewLayout.getWidth()
								&& getTop <= y
								&& y <= getTop
										+ mSettingPopup.mViewLayout.getHeight()) {
							if (mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen != null) {
								mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen
										.setDrawing(false);
							}
							break;
						} else {
							isAniPopupTouch = false;

							/**
							 * view option area touched
							 */
							if (x >= 0
									&& x <= mViewOption.getWidth()
									&& y >= getTop - mViewOption.getHeight()
									&& y <= getTop) {
								return super.dispatchTouchEvent(ev);
							}

							if (mAddDrawLayerLayout.getVisibility() == View.VISIBLE) {
								// draw layer layout shown: popup sits directly under the action bar
								getTop = mEditMainLayout.getTop()
										+ mActionBar.getHeight() + top;

								if (getLeft <= x
										&& x <= getLeft
												+ mSettingPopup.mViewLayout
														.getWidth()
										&& getTop <= y
										&& y <= getTop
												+ mSettingPopup.mViewLayout
														.getHeight()) {
									return super.dispatchTouchEvent(ev);
								}
								aniSelectmodeCall(mSettingAniSet, mSettingPopup,
										0, false);
							} else {
								aniSelectmodeCall(mSettingAniSet, mSettingPopup,
										0, false);
							}

							// A tap outside the popup only dismisses it and is consumed, so it
							// neither draws nor selects.
							return true;
						}
					}
				}
				if (mHandler != null && y > mActionBar.getHeight() + top) {
					mHandler.removeMessages(0);

					if (!mLongClickState) {
						if (mCurrentDownEvent != null) {
							// The previous copy is recycled before being replaced so only one
							// stored down event exists at a time.
							mCurrentDownEvent.recycle();
							mCurrentDownEvent = null;
						}
						if (!((mAddObject != null && mAddObject.getMode() == 2)
								|| !checkValidLongClickArea(x, y) || mTextInsertMode)) {
							// A copy is kept because ev belongs to the dispatcher. Message 0 fires
							// the long press after 250 ms unless a move or up removes it first.
							mCurrentDownEvent = MotionEvent.obtain(ev);
							mHandler.sendEmptyMessageDelayed(
									0,
									250L);
						}
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				mOverScrollUp.setShow(false);
				mOverScrollDown.setShow(false);
				mOverScrollLeft.setShow(false);
				mOverScrollRight.setShow(false);

				int itemindex = getNowItemIndex();
				int itemtype = whichItemEditMode();
				if (LOG)
					Log.e(TAG,
							"dispatchTouchEvent() ACTION_UP : itemindex :"
									+ itemindex + ", itemtype : " + itemtype);

				if (mHandler != null)
					mHandler.removeMessages(0);

				if (y >= mActionBar.getHeight() + top) {
					/**
					 * view option area touched
					 */
					getTop = mEditMainLayout.getTop() + mViewOption.getHeight()
							+ mActionBar.getHeight() + top;

					if (x >= 0 && x <= mViewOption.getWidth()
							&& y >= getTop - mViewOption.getHeight()
							&& y <= getTop) {
						isAniPopupShow = false;
						isAniPopupTouch = true;
						mLongClickState = false;
						isItemPopupTouch = false;
						if (mTextInsertMode)
							setTextInsertMode(false);
						return super.dispatchTouchEvent(ev);
					} else {
						if(mTextInsertMode) {
							isAniPopupShow = false;
							isAniPopupTouch = true;
							mLongClickState = false;
							isItemPopupTouch = false;
							if(!isVideoClicked && !isRecordClicked) {
								mTextInsertMode = false;
								// In text insert mode a canvas tap creates new text at the raw
								// point and consumes the up.
								addNewText(false, x, y);
								return true;
							} else {
								setTextInsertMode(false);
								return super.dispatchTouchEvent(ev);
							}
							
						}
					}

					if (itemtype == 1) {
						if (!isVideoClicked && !isAniPopupShow
								&& !isItemPopupTouch) {
							setVideoEditMode(false);
						}
					} else if (itemtype == 0) {
						if (!isItemClicked && !isAniPopupShow
								&& !isItemPopupTouch) {
							setItemEditMode(itemindex, false);
						}
					} else if (itemtype == 3) {
						if (isAniPopupShow) {
							if (!isAniPopupTouch && mSettingPopup.getPopupState() == 0) {
								setTextInputFocus(true, itemindex);
							} 
						} else {
							if(!isItemClicked && !isItemPopupTouch
									&& !isRecordClicked && mSpoid == null
									&& !(mAddObject != null && mAddObject.getMode() == 2)) {
								String txt = castAddTextItem(
										mAddItems.get(itemindex)).getTextString();
								// For an empty text item the tap moves its start: 46dp up and 25dp
								// left, scaled by mZoom, then converted to canvas coordinates. At
								// zoom 1 on a 1x density that is 46px up and 25px left.
								if(TextUtils.isEmpty(txt.trim())) {
									// getTop here is the view option bar's bottom from the check
									// above, so taps on that band do not move the text.
									if (!(y >= getTop - mViewOption.getHeight())
											|| !(y <= getTop)) {
										float gapy = Util.getPxFromDip(this, 23) * 2;
										float gapx = Util.getPxFromDip(this, 25);
	
										y = y - gapy * mZoom - mActionBar.getHeight() - top;
										x -= gapx * mZoom;
										Point point = getTransCoordi((int) x, (int) y, false);
										castAddTextItem(mAddItems.get(itemindex)).setStartPos(point.x, point.y, true);
									}
								}  else {
									setItemEditMode(itemindex, false);
								}
							}
						}
					}
				}
				if (LOG)
					Log.e(TAG, " |-- event.getAction() ==== " + ev.getAction()
							+ ", penkind:" + SettingInfo.mPenKind);

				if (mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen != null)
					mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen
							.setDrawPoint(false);

				if (!isItemClicked && mPrevTouchState == 0) {
					mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen
							.setDrawPointEnable(true);
				}
				// The size check keeps itemindex valid before indexing mAddItems.
				if (itemtype != -1 && itemindex < mAddItems.size()) {
					if (itemtype != 3
							|| !castAddTextItem(mAddItems.get(itemindex))
									.getInputMode()) {
						if (mAddItemPopupLayout != null
								&& mAddItemPopupLayout.getVisibility() == View.GONE) {
							callAddItemPopup(itemtype);
						}
						setTextInsertMode(false);
					}
				} else {
					// With the text tool active and popup state not 1, insert mode stays on only
					// if a popup was shown or the spoid is active.
					if (mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Text)].isActivated()) {
						if (mSettingPopup.getPopupState() != 1) {
							if (isAniPopupShow || mSpoid != null) {
								setTextInsertMode(true);
							} else {
								setTextInsertMode(false);
							}
						}
					} else {
						setTextInsertMode(false);
					}
				}
				// Per-gesture flags are reset on every up so the next gesture starts clean.
				isAniPopupShow = false;
				isAniPopupTouch = true;
				mLongClickState = false;
				isItemPopupTouch = false;
				break;
			case MotionEvent.ACTION_MOVE:
				// The tolerance is 3dp. It widens to 5dp for large contact areas in palm mode, or
				// whenever hard-key lock is off outside palm mode.
				int tol = Util.getPxFromDip(this, 3);
				if (LOG)
					Log.e(TAG, "dispatchTouchEvent() ACTION_MOVE-- tol:" + tol);

				if (SkyPenFeature.USE_PALM_TOUCH_MODE) { // for palm touch mode
					float major = ev.getToolMajor();
					if (major > 1.0f)
						tol = Util.getPxFromDip(this, 5);
				} else if (!SkyPenFeature.USE_HARDKEY_LOCK) {
					tol = Util.getPxFromDip(this, 5);
				}

				// ignore small moves while items exist
				if (ev.getPointerCount() == 1) {
					// While items exist, tiny single-finger jitters are swallowed so the touch
					// still counts as a tap; mPrevTouchState stays 0.
					if (mAddItems.size() > 0 || mAddRecord.size() > 0
							|| mAddVideo != null) {
						if (Math.abs(mStartX - x) < tol
								&& Math.abs(mStartY - y) < tol) {
							return true;
						}
					}
				}
				mPrevTouchState = 2;
				// Once the long press has fired and no item is in edit mode, the first move
				// replays the stored down event through this method and is itself consumed.
				if (mLongClickState && whichItemEditMode() == -1) {
					dispatchTouchEvent(mCurrentDownEvent);
					mLongClickState = false;
					return true;
				}
				if (mHandler != null)
					mHandler.removeMessages(0);

				// Moving while an item or video was clicked hides the add-item popup.
				if (mAddItemPopupLayout != null
						&& mAddItemPopupLayout.getVisibility() == View.VISIBLE
						&& (isItemClicked || isVideoClicked)) {
					mAddItemPopupLayout.setVisibility(View.GONE);
				}
				mLongClickState = false;
				break;
			}

			return super.dispatchTouchEvent(ev);
		} 

		return super.dispatchTouchEvent(ev);
	}


    /**
     * Returns 1 when a down touch closed the settings popup from outside it, otherwise -1.
     */
    private int onTouchEventHandWriteMode(MotionEvent event){
        int retVal = -1;
        // Raw coordinates are screen based, so the popup bounds below add the status bar and
        // action bar heights to layout offsets.
        float mTouchX = event.getRawX();
        float mTouchY = event.getRawY();
        int statusBarHeight = 0;

        // The visible frame's top is used as the status bar height; it stays 0 when there is no
        // window.
        Window window = getWindow();
        if ( window != null ) {
            Rect       rect      = new Rect();
            View       decorView = window.getDecorView();
            decorView.getWindowVisibleDisplayFrame(rect);
            statusBarHeight = rect.top;
        }

        // Every touch drops any pending message 2 before the event is handled.
        if ( mHandler != null ) {
            mHandler.removeMessages(2);
        }

        switch ( event.getAction() ) {
            case MotionEvent.ACTION_DOWN: {
                // Popup state 0 means closed, so only an open popup is checked here.
                if ( mSettingPopup.getPopupState() != 0 ) {
                    isAniPopupShow = true;
                    // A touch over the action bar or status bar closes the popup but still returns
                    // -1.
                    if ( mTouchY < (mActionBar.getHeight() + statusBarHeight) ) {
                        aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
                    } else {
                        int popupLeft = mEditMainLayout.getLeft()
                                + mSettingPopup.mViewLayout.getLeft();
                        int popupRight = popupLeft + mSettingPopup.mViewLayout.getWidth();
                        int popoupRealTop = mEditMainLayout.getTop()
                                + mViewOption.getHeight() + mActionBar.getHeight() + statusBarHeight;


                        // Same value as popoupRealTop; both are the top edge of the popup in
                        // screen coordinates.
                        int popupTop = mEditMainLayout.getTop()
                                + mViewOption.getHeight() + mActionBar.getHeight() + statusBarHeight;
                        int popupBottom = popupTop
                                + mSettingPopup.mViewLayout.getHeight();
                        if ( ( popupLeft <= mTouchX && mTouchX <= popupRight )
                                && ( popupTop <= mTouchY && mTouchY <= popupBottom ) ) {
                            // A touch inside the popup turns drawing off so the stroke is not
                            // passed to the hand-writing view.
                            if ( mHandWriteEdit != null )
                                mHandWriteEdit.setDrawing(false);
                        } else {

                            isAniPopupTouch = false;
                            // A touch on the option bar row just above the popup leaves the popup open.
                            if ( (mTouchX >= 0 && mTouchX <= mViewOption.getWidth())
                                    && (mTouchY >= (popoupRealTop - mViewOption.getHeight())
                                    && mTouchY <= popoupRealTop )){
                            } else {
                                aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
                                retVal = 1;
                            }
                        }
                    }
                }
                break;
            }

            // On release the popup flags are reset for the next touch.
            case MotionEvent.ACTION_UP: {
                isAniPopupShow = false;
                isAniPopupTouch = true;
                break;
            }
        }//MotionEvent end

        return retVal;
    }

    /**
     * Always returns true, so the back key is consumed even when locked or when nothing changes.
     */
    private boolean backKey(boolean isCancel){
        if ( !mBackLock && !mRunSave ) {

            // An open brush style panel is saved and closed before any other back action.
            if (mSetBrushLayout != null && mSetBrushLayout.getVisibility() == View.VISIBLE) {
                setBrushStyle();
                mSetBrushLayout.setVisibility(View.GONE);
                setBrushStyleMode(false);
            } else {
                int itemindex = getNowItemIndex();
                if (mTextInsertMode) {
                    setTextInsertMode(false);
                }
                // Closing an open popup uses up this back press; a text item (type 3) gets its
                // input focus back.
                if (mSettingPopup.getPopupState() != 0) {
                    aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
                    if(itemindex != -1 && mAddItems.get(itemindex).getItemType() == 3)
                        setTextInputFocus(true, itemindex);
                    return true;
                }

                // With navigation back disabled, the key is consumed here without any further
                // action.
                if ( !isNaviBackEnable ) {
                    return true;
                }

                // Only the first open state in this order is closed per back press.
                if (mDrawObjectLayout.getVisibility() == View.VISIBLE) {
                    closeDrawObjectView();
                } else if (mAddObject != null) {
                    removeObject();
                } else if (mEditMainLayout.getChildCount() > 1) {
                    closeSpoidMode();
                } else if (mAddItems != null && itemindex != -1 && mAddItems.get(itemindex) != null) {
                    setItemEditMode(itemindex, false);
                } else if (mHandWriteLayout.getVisibility() == View.VISIBLE
                        && mSettingPopup.getPopupState() == 0) {
                    closeHandWriteMode();
                    changeSettingValue();
                    // Leaving hand-writing mode hands orientation control back to the user.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                } else {

                    if (mAddVideo != null) {
                        // A video in edit mode only leaves edit mode; otherwise the video is
                        // halted and back goes on.
                        if (mAddVideo.getEditMode()) {
                            setVideoEditMode(false);
                            return true;
                        }
                        haltAddVideo(false);
                    }


                    if (mAddRecord != null)
                        haltAddRecord();

                    // With pen support, template type 2 and a draw layer above 0 focused, back
                    // returns to layer 0 instead of finishing the memo.
                    if (getResources().getBoolean(R.bool.pen_used) && mAddItems != null
                            && mTemplateType == 2
                            && mDrawLayerFocusIndex > 0) {

                        // Remove the added items; the index restarts after each removal so none is skipped.
                        for (int i = 0; i < mAddItems.size(); i++) {
                            // A null entry ends the removal, leaving it and any later items in the
                            // list.
                            if (mAddItems.get(i) == null)
                                break;
                            mEditSubLayout[1].removeView(mAddItems.get(i));
                            mAddItems.get(i).clearResource();
                            mAddItems.remove(i);
                            i = -1;
                        }

                        mMenu.findItem(R.id.action_add)
                                .setVisible(false);
                        mMenu.findItem(R.id.action_convertText)
                                .setVisible(true);

                        mToolBarBtn[Util
                                .findBtn(SkyPenConst.mEditToolBarId,
                                        R.id.ImgBtn_Text)]
                                .setVisibility(View.GONE);

                        mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId,
                                        R.id.ImgBtn_Draw)]
                                .setImageResource(SkyPenConst.mPenKindToolBarImageRes[1]);

                        // Assumes draw layer entries 0 and 1 exist; focus moves from 1 to 0.
                        drawLayerVisible(mDrawLayerFocusIndex, false, false);
                        drawLayerSelect(0);
                        drawLayerVisible(0, true, false);
                        mAddDrawLayerInfo.get(1).mAddDrawLayerItem
                                .setFocus(false);
                        mAddDrawLayerInfo.get(0).mAddDrawLayerItem
                                .setFocus(true);

                        mPenSetViewLayout.setVisibility(View.INVISIBLE);
                        checkDrawLayerFocus();

                        mAddDrawLayerInfo.get(0).mDrawPen
                                .setConverText(true);

                    } else {
                        // Finishes when changeCheck() is true; otherwise asks through the cancel
                        // popup unless a save is running.
                        if (changeCheck())
                            memoFinish(false);
                        else if (!mRunSave)
                            callSetCancelPopup(isCancel);
                    }
                }
            }
        }

        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Before the layout exists, or while locked or saving, every key up is consumed.
        if ( mMainLayout != null && !mBackLock && !mRunSave ) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    // A canceled back press goes to the default handling with no edit action.
                    if ((event.getFlags() & KeyEvent.FLAG_CANCELED) == KeyEvent.FLAG_CANCELED) {
                        return super.onKeyUp(keyCode, event);
                    }
                    // Checked before the hard key lock so the brush panel can still be closed.
                    if ( mSetBrushLayout != null && mSetBrushLayout.getVisibility() == View.VISIBLE ) {
                        return backKey(false);
                    }
                    // Under the hard key lock, key lock info is shown instead of going back,
                    // unless bottom touch is set, the activity came from the icon or call draw
                    // action, or there is call info.
                    if ( SkyPenFeature.USE_HARDKEY_LOCK ) {
                        if ( !SettingInfo.mBottomTouch
                                && (mIntentAction == null || (!mIntentAction
                                .contentEquals("com.almero.app.skypen.action.EDIT_ICON") && !mIntentAction
                                .contentEquals("com.almero.app.skypen.action.EDIT_CALL_DRAW")))
                                && mCallInfo == null ) {
                            callKeyLockInfo();
                            return true;
                        }
                    }
                    return backKey(false);
                case KeyEvent.KEYCODE_DEL:
                    // The delete key goes to a text item in input mode; otherwise it acts as back.
                    if(mAddItems != null && !mAddItems.isEmpty()) {
                        int idx = getNowItemIndex();
                        // Type 3 items are cast to text items; in input mode the delete key is
                        // left for text editing.
                        if(idx != -1 && mAddItems.get(idx).getItemType() == 3
                                && castAddTextItem(mAddItems.get(idx)).getInputMode())
                            return super.onKeyUp(keyCode, event);
                    }
                    return backKey(false);
                default:
                    return super.onKeyUp(keyCode, event);
            }
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Every branch below works on views and lists built together with mMainLayout, so a result
        // that arrives before they exist is dropped.
        if(mMainLayout == null)
        {
        	return;
        }

        if(LOG) Log.e(TAG,"onActivityResult() requestCode:"+requestCode+", resultCode:"+resultCode);
        
        // Permission results name the permission in the "permission" extra. With null data this
        // block is skipped and the request code goes to the switch below.
        if(requestCode == Util.REQUEST_PERMISSION && data != null)
        {
        	String permission = data.getStringExtra("permission");
        	
        	// For these permission results, RESULT_CANCELED is the path that goes on to the
        	// action: opening the map, or resuming the pending record item.
        	if(resultCode == RESULT_CANCELED)
        	{
        		if(permission.equals(Manifest.permission.ACCESS_FINE_LOCATION) || 
        				permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION) )
        		{
        			gotoMAP();
        		}
        		else if(permission.equals(Manifest.permission.RECORD_AUDIO) )
        		{
        			// mRecordIndex -1 means no record item is pending. States 5 and 6 choose
        			// between recordPermission and reRecording on that item.
        			if(mRecordIndex != -1 && mRecordState == 5)
        			{
        				mAddRecord.get(mRecordIndex).recordPermission();
        			}
        			else if(mRecordIndex != -1 && mRecordState == 6)
        			{
        				mAddRecord.get(mRecordIndex).reRecording();
        			}
        		}
        		
        	}
        	else{
        		// Any other result code for RECORD_AUDIO puts a record item in state 5 or 6 back
        		// to state 0. Location permissions have no action on this path.
        		if(permission.equals(Manifest.permission.RECORD_AUDIO) )
        		{
        			if(mRecordIndex != -1 && (mRecordState == 5 || mRecordState == 6))
        			{
        				mAddRecord.get(mRecordIndex).setRecordState(0);
        			}
        			
        		}
        	}
        	
        }
        else{
	        // This label lets the flash-icon loops in case 24 leave the whole switch with "break
	        // resultSwitch". That exit skips clearCaptureUri and addTemplet when any frame fails
	        // to decode.
	        resultSwitch:
	        switch(requestCode){

	            case 0:
	                if(resultCode == Activity.RESULT_OK && data != null){
	                    mChangeCheck = false;
	                    mBgIndex = (int)data.getIntExtra("IMG_DATA", 0);
	                    
	                    // The old background drawable is detached before mBgBitmap is recycled, so
	                    // the view never holds a drawable backed by a recycled bitmap. Keep this
	                    // order.
	                    if(mEditSubLayout[0].getBackground() != null)
	                    {
	                        mEditSubLayout[0].setBackgroundDrawable(null);
	                    }

	                    if(mBgBitmap != null)
	                    {
	                        mBgBitmap.recycle();
	                        mBgBitmap = null;
	                    }
	                    
	                    // The decoded-bitmap path keeps the bitmap in mBgBitmap so it can be
	                    // recycled on the next change. The resource and path branches leave
	                    // mBgBitmap null.
	                    if(SkyPenFeature.USE_SAVE_THEME_BG)
	                    {
	                        if(SkyPenFeature.USE_RES_THEME)
	                        {
	                            mBgBitmap = BitmapFactory.decodeResource(this.getResources(), SettingInfo.getBackImgListIdx(mBgIndex));
	                        }
	                        else
	                        {
	                            mBgBitmap = BitmapFactory.decodeFile(SettingInfo.getBackImgListPath(mBgIndex));
	                        }
	                        
	                        if(mBgBitmap != null)
	                        {
	                            Drawable drawable = (Drawable)new BitmapDrawable(mBgBitmap);  
	                            mEditSubLayout[0].setBackgroundDrawable(drawable);

	                            // mBgIndex becomes -1 only when a decoded bitmap is in use as the
	                            // background. If decoding fails, the background stays empty and
	                            // mBgIndex keeps the picked index.
	                            mBgIndex = -1;
	                        }
	                    }
	                    else if(SkyPenFeature.USE_RES_THEME)
	                    {
	                        mEditSubLayout[0].setBackgroundResource(SettingInfo.getBackImgListIdx(mBgIndex));
	                    }
	                    else
	                    {
	                        mEditSubLayout[0].setBackgroundDrawable(Drawable.createFromPath(SettingInfo.getBackImgListPath(mBgIndex)));
	                    }
	                    
	                    // In drag mode the preview is a capture of the edit layout, so it must be
	                    // regenerated after the background changes.
	                    if(mDragMode)
	                    {
	                        Bitmap capture = Util.getLayoutBitmap(mEditLayout,mEditWidth,mEditHeight);
	                        
	                        mPreviewImage.setImageBitmap(capture);
	                    }
	                    
	                    if(isHandWriteMode)
	                    {
	                        onHandWriteFrameChanged();
	                    }
	                }

	                break;


	            case 1:
	                if(resultCode == Activity.RESULT_OK && mCapturePicUri != null){
	                    
	                    // The camera result is read from mCapturePicUri, stored before launch, not
	                    // from data. It continues to the crop step as request 10.
	                    Uri uri = mCapturePicUri;
	                    gotoCropImage(10, uri);
	                }
	                break;
	            case 2:
	            case 3:
	                // The result code is not checked here; only a non-null data with a URI
	                // continues to crop request 10.
	                if(data != null){
	                    Uri uri = data.getData();

	                    if(uri!=null && uri.toString()!=null)
	                    {
	                    	String Token = uri.toString();
	                    	
	                    	// Document provider URIs are turned into media or file URIs
	                    	if(Token.indexOf("//com.android.providers.media.documents") >= 0)
	                    	{
	                    		String wholeID = DocumentsContract.getDocumentId(uri);
	                    		String id = wholeID.split(":")[1];
	                    		Uri external_images_uri = MediaStore.Images.Media.getContentUri("external");
	                    		uri = Uri.parse( external_images_uri.toString()+"/"+id);
	                    	}
	                    	
	                    	else if(Token.indexOf("//com.android.providers.downloads.documents") >= 0)
	                    	{
	                    		// The downloads document id is parsed as a long, so a non-numeric
	                    		// id throws NumberFormatException out of this method.
	                    		String id = DocumentsContract.getDocumentId(uri);
	                    		Uri downUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), 
	                    													Long.valueOf(id));
	                    		uri = downUri;
	                    	}
	                    	
	                    	else if(Token.indexOf("//com.android.externalstorage.documents") >= 0)
	                    	{
	                    		String docId = DocumentsContract.getDocumentId(uri);
	                    		String[] split = docId.split(":");
	                    		String type = split[0];

	                    		// A "primary" volume maps under external storage, so
	                    		// "primary:DCIM/a.jpg" becomes <external>/DCIM/a.jpg. Other
	                    		// volumes map under the SD directory, or to a null URI when it is
	                    		// absent. An id without a colon throws on split[1].
	                    		if ("primary".equalsIgnoreCase(type)) {
	                    			uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/" + split[1]));
	                    		} 
	                    		else {
	                    			File SdFile = Util.getSdStorageDirectory(this);
	                    			if(SdFile != null)
	                    			{
		                    			String filepath = SdFile.getAbsolutePath();
		                    			uri = Uri.fromFile(new File(filepath + "/" + split[1]));
	                    			}
	                    			else
	                    			{
	                    				uri = null;
	                    			}
	                    		}
	                    	}
	                    	gotoCropImage(10, uri);
	                    }
	                }
	                break;

	            case 4:
	                if(resultCode == Activity.RESULT_OK && data != null){
	                    mChangeCheck = false;
	                    // mBgIndex here holds a color int rather than an image index, with -2 when
	                    // the extra is missing. Its meaning depends on which picker ran last.
	                    mBgIndex = (int)data.getIntExtra("COLOR_DATA", -2);
	                    
	                    if(mEditSubLayout[0].getBackground() != null){
	                        mEditSubLayout[0].setBackgroundDrawable(null);
	                    }
	                    mEditSubLayout[0].setBackgroundColor(mBgIndex);
	                    
	                    if(isHandWriteMode)
	                    {
	                        onHandWriteFrameChanged();
	                    }
	                    
	                    if(mDragMode)
	                    {
	                        Bitmap capture = Util.getLayoutBitmap(mEditLayout,mEditWidth,mEditHeight);
	                        
	                        mPreviewImage.setImageBitmap(capture);
	                    }
	                }
	                break;

	            case 5:
	                if(resultCode == Activity.RESULT_CANCELED){
	                    mSelectTemplet = -1;
	                }
	                else if(resultCode == Activity.RESULT_OK && mCapturePicUri != null)
	                {
	                    Uri contentUri = mCapturePicUri;
	                    if(requestCode == 17) {
	                        gotoCropImage(11, contentUri);
	                    }
	                    else {
	                        Intent i = new Intent(this, SkyPenCrop.class);
	                        i.setDataAndType(contentUri, "image/*");
	                        
	                        startActivityForResult(i, 13);
	                        mSkipResume = true;
	                    }
	                }

	                break;

	            case 17:
	            case 6:
	            case 7:
	                if(resultCode == Activity.RESULT_CANCELED){
	                    mSelectTemplet = -1;

	                }
	                else if(resultCode == Activity.RESULT_OK && data != null)
	                {
	                    Uri contentUri = data.getData();
	                    
	                    if(LOG) Log.e(TAG,"onActivityResult() contentUri:"+contentUri);
	                    
	                    if(requestCode == 17)
	                    {
	                    	// Only request 17 resolves document URIs and crops with request 11.
	                    	// Requests 6 and 7 open SkyPenCrop as request 13.
	                    	String Token = contentUri.toString();
	                    	
	                    	if(Token.indexOf("//com.android.providers.media.documents") >= 0)
	                    	{
	                    		String wholeID = DocumentsContract.getDocumentId(contentUri);
	                    		String id = wholeID.split(":")[1];
	                    		Uri external_images_uri = MediaStore.Images.Media.getContentUri("external");
	                    		contentUri = Uri.parse( external_images_uri.toString()+"/"+id);
	                    	}
	                    	
	                    	else if(Token.indexOf("//com.android.providers.downloads.documents") >= 0)
	                    	{
	                    		String id = DocumentsContract.getDocumentId(contentUri);
	                    		Uri downUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), 
	                    													Long.valueOf(id));
	                    		contentUri = downUri;
	                    	}
	                    	else if(Token.indexOf("//com.android.externalstorage.documents") >= 0)
	                    	{
	                    		String docId = DocumentsContract.getDocumentId(contentUri);
	                    		String[] split = docId.split(":");
	                    		String type = split[0];

	                    		if ("primary".equalsIgnoreCase(type)) {
	                    			contentUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/" + split[1]));
	                    		} 
	                    		else {
	                    			File SdFile = Util.getSdStorageDirectory(this);
                        			if(SdFile != null)
                        			{
	                        			String filepath = SdFile.getAbsolutePath();
	                        			contentUri = Uri.fromFile(new File(filepath + "/" + split[1]));
                        			}
	                    			else
	                    			{
	                    				contentUri = null;
	                    			}
	                    		}
	                    	}
	                    	
	                    	gotoCropImage(11, contentUri);

	                    }
	                    else {
	                        Intent intent = new Intent(this,SkyPenCrop.class);
	                        intent.setDataAndType(contentUri, "image/*");
	                        startActivityForResult(intent, 13);
	                        
	                        mSkipResume = true;
	                    }
	                }
	                
	                break;

	            case 11:
	            case 24:
	            case 20:
	            case 13:
	            case 9:
	            case 8:
	                if(resultCode == Activity.RESULT_CANCELED){
	                    // The capture URI is cleared first so a cancelled flow never reuses it.
	                    // Cancel from request 11 reopens the album as request 17. Cancel from
	                    // request 13 returns to the source recorded in mCropActivity. Any other
	                    // cancel drops the selected item.
	                    clearCaptureUri();
	                	
	                    if(requestCode == 11) {
	                        gotoCameraAlbum(17);
	                    }
	                    else if(requestCode == 13) {
	                    	if(mCropActivity == 6){
		                        gotoCameraAlbum(6);
	                    	}
	                    	else if(mCropActivity == 5){
	                    		gotoTakePic(5);
	                    	}
	                    }
	                    else {
	                        mSelectTemplet = -1;
	                    }
	                }
	                else if(resultCode == Activity.RESULT_OK)
	                {
	                    // The setting popup is closed before an item is inserted.
	                    if(mSettingPopup.getPopupState() != 0)
	                    {
	                        aniSelectmodeCall(mSettingAniSet,mSettingPopup, 0,false);
	                    }
	                    
	                    // These are the addTemplet defaults. Each branch sets its own type: 2 for
	                    // MAP_DATA, 0 with attr -1 for a cropped item image, 3 for clipart, and 6
	                    // for flash icons.
	                    int attr = 0;
	                    int type = 0;
	                    double[] location = null;
	                    Bitmap[] flashbitmap= null;
	                    try {

	                        // Inside this try, a plain break leaves the switch, not the try.
	                        // Request 20 is handed to setAddBitmap(0, data) and exits without
	                        // reaching clearCaptureUri or addTemplet.
	                        if(requestCode == 5 || requestCode == 6 ||
	                                requestCode == 20)
	                        {
	                            setAddBitmap(0,data);
	                            break;
	                        }
	                        else if(requestCode == 8){
	                            Bitmap getMapBitmap = Util.byte2Bitmap(data.getByteArrayExtra("MAP_DATA"));
	                            
	                            Bitmap transBitmap = Util.setTransBitmap(this, getMapBitmap);

	                            if (transBitmap != null){
	                                // The map bitmap keeps its width and is stretched to 105%
	                                // height, so 400x300 becomes 400x315. The source is recycled
	                                // after scaling.
	                                mTakeBmp = Bitmap.createScaledBitmap(transBitmap, transBitmap.getWidth(), (int)(transBitmap.getHeight()*1.05), true);
	                                transBitmap.recycle();
	                            }
	                            type = 2;
	                            location = data.getDoubleArrayExtra("LOCATION_DATA");
	                        }
	                        else if(requestCode == 11){
	                            String FilePath = cropFilePath();
	                            File imageFile = new File(FilePath);

	                            if(!imageFile.exists())
	                            {
	                                Util.callToast(mToast, R.string.not_image);

	                                break;
	                            }


	                            // The crop file is decoded and then deleted before any null check,
	                            // so a failed decode does not leave it behind.
	                            Bitmap tempBmp = BitmapFactory.decodeFile(FilePath);
	                            imageFile.delete();

	                            // The target size comes from the item at mSelectTemplet, which
	                            // must be an AddImage for this cast.
	                            int transWidth = mAddItems.get(mSelectTemplet).getViewWidth();
	                            int transHeight = ((AddImage)mAddItems.get(mSelectTemplet)).getImageHeight();

	                            if(tempBmp == null)
	                            {
	                                Util.callToast(mToast, R.string.not_image);

	                                break;
	                            }
                                
	                            Bitmap transBitmap = Util.bitmapResize(tempBmp, transWidth, transHeight);
                                
	                            mTakeBmp = Util.setTransBitmap(this, transBitmap);

	                            tempBmp.recycle();
                                
	                            attr = -1;
	                            type = 0;
	                        }
	                        else if(requestCode == 9){
	                            int index = data.getIntExtra("CLIPART_SET", -1);
	                            
	                            if(index != -1)
	                            {
	                                Bitmap clipBitmap = BitmapFactory.decodeResource(getResources(), SkyPenClipartSet.mClipartImg[index]);

	                                mTakeBmp = Util.setTransBitmap(this, clipBitmap);
	                                
	                                if(mTakeBmp == null) 
	                                {
	                                    Util.callToast(mToast, R.string.not_image);
	                                    break;
	                                }
	                            }
	                            type = 3;
	                        }
	                        else if(requestCode == 24){
	                            // Type 1 reads a provider row by _id. Its flash_icon_path column
	                            // holds file names separated by ";" under the .flashicon folder,
	                            // so "a.png;b.png" gives two frames. Any other type uses index as
	                            // a row of FlashIconInfo.mFlashIcon. A cursor with no rows leaves
	                            // flashbitmap null, and the item is still added with type 6.
	                            int flashFromDB = data.getIntExtra("FLASHICON_SET_TYPE", -1);
	                            int index = data.getIntExtra("FLASHICON_SET_INDEX", -1);
	                            
	                            // Type 1: user flash icons stored in the provider
	                            if(flashFromDB == 1)
	                            {
	                                ContentResolver resolver = getContentResolver();
	                                Cursor cursor = resolver.query(SkyPenProvider.CONTENT_FLASHICON_URI, null, "_id = " + index, null, null);

	                             	if(cursor != null)
	                             	{
	                             		if(cursor.getCount() > 0) {
	                                        cursor.moveToFirst();
	                                        String path;

	                                        path = cursor.getString(cursor.getColumnIndex("flash_icon_path"));
	                                        
	                                        String[] paths = path.split(";");
	                                        flashbitmap = new Bitmap[paths.length];

	                                        for(int i = 0 ; i < paths.length ; i++) {
	                                            flashbitmap[i] = BitmapFactory.decodeFile(SkyPenConst.SDCARD_PATH + SkyPenConst.DEFAULT_PATH + "/.flashicon/" + paths[i]);

	                                            if(flashbitmap[i] == null) {
	                                                Util.callToast(mToast, R.string.not_image);
	                                                // The cursor must be closed here, because the
	                                                // labeled break skips the close below.
	                                                cursor.close();
	                                                break resultSwitch;
	                                            }
	                                        }
	                                    }
	                             		cursor.close();
	                             	}
	                            }
	                            else
	                            {
	                                flashbitmap = new Bitmap[FlashIconInfo.mFlashIcon[index].length];
	                                for(int i = 0 ; i < FlashIconInfo.mFlashIcon[index].length ; i++) {
	                                    flashbitmap[i] = BitmapFactory.decodeFile(SkyPenConst.DEFAULT_FLASHICON_PATH + "/" + FlashIconInfo.mFlashIcon[index][i]);
	                                    if(flashbitmap[i] == null) {
	                                        Util.callToast(mToast, R.string.not_image);
	                                        break resultSwitch;
	                                    }
	                                }
	                            }

	                            type = 6;
	                        }
	                        else if(data != null)
	                        {
	                            if(!data.getBooleanExtra("IS_CROP", false))
	                            {
	                        		// For an uncropped pick, the original file must still exist
	                        		// before the data goes to setAddBitmap(3, data). That call
	                        		// leaves the switch without calling addTemplet.
	                        		String oriPath = Util.getFilePathToUri(this, Uri.parse(data.getStringExtra("ORIGINAL_IMAGE_URI")));
	                            	File oriFile = new File(oriPath);
	                            	
	                            	if(!oriFile.exists()){
	                            		Util.callToast(mToast, R.string.not_image);
	                            		break;
	                            	}
	                            	
	                            	setAddBitmap(3, data);
	                            	break;
	                            }                            
	                            else
	                            {
	                                String FilePath = cropDrawFilePath();
	                                File cropFile = new File(FilePath);

	                                if(!cropFile.exists()){
	                                    Util.callToast(mToast, R.string.not_image);

	                                    break;
	                                }

	                                Bitmap tempBmp = BitmapFactory.decodeFile(FilePath);

								   cropFile.delete();

	                                if(tempBmp == null)
	                                {
	                                    Util.callToast(mToast, R.string.not_image);
									   cropFile.delete();

	                                    break;
	                                }
	                                // The cropped drawing is resized to its own dimensions before
	                                // setTransBitmap.
	                                Bitmap transBitmap = Util.bitmapResize(tempBmp, tempBmp.getWidth(), tempBmp.getHeight());
	                                
	                                mTakeBmp = Util.setTransBitmap(this, transBitmap); 

	                                tempBmp.recycle();
	                            }
	                        }

	                        // These lines are reached only by branches that built mTakeBmp or
	                        // flashbitmap.
	                        clearCaptureUri();
	                        addTemplet(mTakeBmp, attr, type, flashbitmap, location, false);
	                        
	                    } catch (Exception ee) {
	                        Util.callToast(mToast, R.string.not_image);
	                        ee.printStackTrace();
	                    }
	                }
	                break;

	            case 10:
	            	// The capture URI is cleared whatever the result.
	            	clearCaptureUri();
	            	
	                if(resultCode == Activity.RESULT_CANCELED)
	                {
	                	// If mBackJpgPath is set, cancelling the background crop ends the memo.
	                	// Otherwise the flow returns to the source in mCropActivity: 1 for the
	                	// camera, 2 for the album.
	                	if(mBackJpgPath != null)
	                	{
	                		memoFinish(false);
	                	}
	                	else if(mCropActivity == 1)
	                	{
	                		gotoTakePic(1);
	                	}
	                	else if(mCropActivity == 2)
	                	{
	                		gotoCameraAlbum(2);
	                	}
	                }
	                else if(resultCode == Activity.RESULT_OK)
	                {
	                    try {
				            String FilePath = cropFilePath();
				            File cropFile = new File(FilePath);
				            
				            if(mBackJpgPath != null)
					        {
				            	// mBackJpgPath is cleared on any OK result, even when the crop
				            	// file is missing.
				            	mBackJpgPath = null;
	                        }

				            if(cropFile.exists())
				            {
				                if(mBgBitmap != null)
				                {
				                    mBgBitmap.recycle();
				                    mBgBitmap = null;
				                }

				                if(mEditSubLayout[0].getBackground() != null)
	                            {
	                                mEditSubLayout[0].setBackgroundDrawable(null);
	                            }
				                
				                mBgBitmap = BitmapFactory.decodeFile(FilePath);

								// The decoded crop is resized to the edit area before it becomes
								// the background.
								mBgBitmap = Util.bitmapResize(mBgBitmap, mEditWidth,mEditHeight);
                                
				                if(mBgBitmap != null)
				                {
                                    Drawable bgDrawable = new BitmapDrawable(mBgBitmap);

                                    mEditSubLayout[0].setBackgroundDrawable(bgDrawable);
                    
                                    mBgIndex = -1;
                                    System.gc();
				                }
	                            else
				                {
				                    Util.callToast(mToast, R.string.not_image);
				                }

				                cropFile.delete();

				                if(isHandWriteMode)
		                        {
		                            onHandWriteFrameChanged();
		                        }
				                mChangeCheck = false;

			                    if(mDragMode)
			                    {
			                        Bitmap capture = Util.getLayoutBitmap(mEditLayout,mEditWidth,mEditHeight);
			                        
			                        mPreviewImage.setImageBitmap(capture);
			                    }
	                        }
				            else
				            {
	                            Util.callToast(mToast, R.string.not_image);
				            }

				        } catch (Exception e) {
				            e.printStackTrace();
				        }
				    }
	                
	                break;

	            case 12:
	                if(resultCode == Activity.RESULT_OK) {
	                    // The file at cropFilePath is shown in SkyPenCrop through VIEW_IMAGE, and
	                    // the result returns as request 13.
	                    Intent intent = new Intent(this,SkyPenCrop.class);
	                    intent.putExtra("VIEW_IMAGE", cropFilePath());
	                    startActivityForResult(intent, 13);
	                }                    
	                break;
	                
	            case 14:
	            case 15:
	                if(LOG)Log.e(TAG,"onActivityResult()++ VIDEO resultCode: "+resultCode+", mVideoAdded: "+mVideoAdded);

	                if(resultCode == Activity.RESULT_OK && data != null)
	                {
	                    try {

	                        // When mVideoAdded is true, the existing mAddVideo gets the new file,
	                        // duration, thumbnail, size and name, and keeps its position and size.
	                        // An item attribute of -1 is turned into 0.
	                        if(mVideoAdded){
	                            Uri uri = data.getData();
	                            setVideoCursor(uri);
	                            
	                            String videoPath        = Util.getVideoPath(mVideoCursor);
	                            Bitmap videoThmub       = Util.getVideoThumbnail(this, mVideoCursor);
	                            int videoDuration       = Util.getVideoDuration(mVideoCursor);
	                            
	                            long videoSize          = Util.getVideoSize(mVideoCursor);
	                            String videoName        = Util.getVideoName(mVideoCursor);
	                            
	                            if(Util.checkExistFile(videoPath)){
	                                mAddVideo.setDuration(videoDuration);
	                                mAddVideo.setVideoFile(videoPath);
	                                mAddVideo.setVideoThumbnail(videoThmub);
	                                mAddVideo.setVideoSize(videoSize);
	                                mAddVideo.setVideoFileName(videoName);
	                                
	                                if(mAddVideo.getItemAttr() == -1)
	                                {
	                                    mAddVideo.setItemAttr(0);
	                                }
	                                
	                                setVideoEditMode(true);
	                                callAddItemPopup(1);
	                            }else{
	                                Util.callToast(mToast, R.string.not_video);
	                            }
	                            
	                        }
	                        else
	                        {
	                            Uri uri = data.getData();
	                            setVideoCursor(uri);
	                            
	                            String videoPath        = Util.getVideoPath(mVideoCursor);
	                            Bitmap videoThmub       = Util.getVideoThumbnail(this, mVideoCursor);
	                            int videoDuration       = Util.getVideoDuration(mVideoCursor);
	                            String videoResolution  = Util.getVideoResolution(mVideoCursor);
	                            
	                            int videoWidth = 0;
	                            int videoHeight = 0;
	                            
	                            // The thumbnail's shape decides which resolution side becomes the
	                            // width. Example: a 1920x1080 resolution with a portrait thumbnail
	                            // gives width = min and height = max, both converted from dp. A
	                            // zero-sized thumbnail falls back to 320x240 dp. With no
	                            // resolution, the default is 320x240 for landscape or 240x320 for
	                            // portrait.
	                            if(videoThmub != null)
	                            {
	                                int w=videoThmub.getWidth();
	                                int h=videoThmub.getHeight();
	                                 
	                                if(w==0 || h ==0){
	                                    videoWidth  = Util.getPxFromDip(this, 320);
	                                    videoHeight = Util.getPxFromDip(this, 240);
	                                }else{
	                                    if(videoResolution != null)
	                                    {
	    	                                int video_width = Util.getPxFromDip(this, Util.getVideoWidth(videoResolution));
	    	                                int video_height = Util.getPxFromDip(this, Util.getVideoHeight(videoResolution));
	    	                                
		                                    if(w>=h)
		                                    {
		                                        videoWidth = Math.max(video_width, video_height);
		                                        videoHeight = Math.min(video_width, video_height);
		                                    }
		                                    else{
		                                        videoWidth = Math.min(video_width, video_height);
		                                        videoHeight = Math.max(video_width, video_height);
		                                    }
	                                    }
	                                    else
	                                    {
		                                    if(w>=h){
		                                        videoWidth = Util.getPxFromDip(this, 320);
		                                        videoHeight = Util.getPxFromDip(this, 240);
		                                    }
		                                    else{
		                                        videoWidth = Util.getPxFromDip(this, 240);
		                                        videoHeight = Util.getPxFromDip(this, 320);
		                                    }
	                                    }
	                                }

	                                // Shrink by 10% steps until the video fits the edit area
	                                int cnt=0;
	                                // Each pass shrinks both sides by 10% (truncated to int) while
	                                // the video is wider than mEditWidth or taller than the height
	                                // limit. Landscape uses the full mEditHeight as the limit;
	                                // portrait uses two thirds of it, computed as mEditHeight/3*2,
	                                // so 1000 gives 666. Example with a 720 px wide area: 1000x600
	                                // becomes 900x540, 810x486, 729x437, then 656x393, which fits.
	                                // Shrinking stops early, keeping the current size, once either
	                                // side would fall below 200 dp. After 50 passes the default
	                                // 320x240 or 240x320 dp size is used instead.
	                                while(true){
	                                    cnt++;
	                                    if(cnt>50){
	                                        if(w>=h){
	                                            videoWidth = Util.getPxFromDip(this, 320);
	                                            videoHeight = Util.getPxFromDip(this, 240);
	                                         }
	                                         else{
	                                            videoWidth = Util.getPxFromDip(this, 240);
	                                            videoHeight = Util.getPxFromDip(this, 320);
	                                         }
	                                         break;
	                                    }
	                                    
	                                    int height;
	                                    if(w>=h){
	                                        height=mEditHeight;
	                                    }else{
	                                        height=mEditHeight/3*2;
	                                    }
	                                    
	                                    if(videoWidth > mEditWidth || videoHeight > height){
	                                        int tempwidth=(int) (videoWidth*0.9);
	                                        int tempheight=(int) (videoHeight*0.9);
	                                        int minsize=Util.getPxFromDip(this, 200);
	                                        
	                                        if(tempwidth >= minsize && tempheight >= minsize){
	                                            videoWidth=(int) (videoWidth*0.9);
	                                            videoHeight=(int) (videoHeight*0.9);
	                                        }else{
	                                            break;
	                                        }
	                                    }else{
	                                        break;
	                                    }
	                                }
	                            }
	                            else
	                            {
	                                videoWidth = Util.getPxFromDip(this, 320);
	                                videoHeight = Util.getPxFromDip(this, 240);
	                            }

	                            if(Util.checkExistFile(videoPath)){

	                                long videoSize          = Util.getVideoSize(mVideoCursor);
	                                String videoName        = Util.getVideoName(mVideoCursor);
	                                
	                                boolean isEditable = false;
	                                int drawY;
	                                int drawX;
	                                
	                                // The item is editable only when neither hand-write mode nor
	                                // drag mode is on.
	                                isEditable = isHandWriteMode?false:!mDragMode?true:false;

	                                mAddVideo = getNewVideo(videoWidth, videoHeight, videoDuration, isEditable,0,0,0, videoSize, videoName);
	                                
	                                if(getWindowManager().getDefaultDisplay().getOrientation() == 0)
                                    {
	                                	// videoHeight/2 and videoWidth/2 are integer divisions
	                                	// done before scaling by mZoom. Example: mEditHeight 1000,
	                                	// videoHeight 401, mZoom 1 gives 500 - 200 = 300.
	                                	drawY = (int)(mEditHeight/2 - videoHeight/2*mZoom);
	                                    drawX = (int)(mEditWidth/2 - videoWidth/2*mZoom);
                                    }
                                    else{
                                        // In any other orientation the video is lifted a further
                                        // 96 dp. It is centred horizontally on the width scaled by
                                        // mMinZoom rather than by mZoom.
                                        int softkey = (int)(mEditHeight/2 - Util.getPxFromDip(this, 96) - videoHeight/2*mZoom);

                                        drawY = softkey;
                                        drawX = (int)((mEditWidth * mMinZoom)/2 - videoWidth/2*mZoom);                                        
                                    }
	                                
	                                // drawX and drawY are passed through getTransCoordi before
	                                // becoming the item's start position.
	                                Point point = getTransCoordi(drawX, drawY, false);
	                                mAddVideo.setStartPos(point.x, point.y);
	                                mAddVideo.setVideoFile(videoPath);
	                                mAddVideo.setVideoThumbnail(videoThmub);
	                       
	                                // Videos go on layer mEditSubLayout[2], while backgrounds are
	                                // set on layer [0].
	                                mEditSubLayout[2].addView(mAddVideo);
	                                
	                                mEditLayout.requestLayout();
	                                
	                                // After this, later 14/15 results replace the file on this
	                                // item instead of adding another one.
	                                mVideoAdded = true;
	                                isVideoClicked = true;
	                                callAddItemPopup(1);

	                            }else{
	                                Util.callToast(mToast, R.string.not_video);
	                            }
	                            
	                        }

	                        System.gc();
	                    } catch (Exception ee) {
	                        Util.callToast(mToast, R.string.not_video);
	                        ee.printStackTrace();
	                    }
	                }

	                break;

	             case 22:
	                // Playback is re-enabled whatever the result code.
	                if(mAddVideo!=null){
	                    mAddVideo.setPlayEnable(true);
	                }
	                
	                break;

	            case 23:
	                mTutorialMode=false;
	                
	                // The guide template is visible only for edit mode type 2 when not in edit
	                // mode.
	                if(mEditModeType == 2 && !mEditMode)
	                {
	                	findViewById(R.id.GuideTemplate).setVisibility(View.VISIBLE);
	                }
	                else 
	                {
	                	findViewById(R.id.GuideTemplate).setVisibility(View.GONE);
	                }
	                
	                break;

                case 18:
                {
                	if(resultCode == Activity.RESULT_OK)
                	{
                		// A media scan broadcast is sent for the saved PDF path before the
                		// open-folder popup appears.
                		sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + mPdfFilePath)));
                		
                		showOpenFolderPopupPopup();
                	}
                	else
                	{
    	                Util.callToast(mToast, R.string.file_savefail);
                	}
                	break;
                }
	            case 19:
	            {
	                if(resultCode == Activity.RESULT_OK)
	                {
	                    mPageCopyDir = data.getStringExtra("DIRECT");
	                    
	                    // When emptyCheck(0) holds, edit mode is off, mChangeCheck is true and the
	                    // template type is 1, a new SkyPenEdit is started with PAGE_STATE 4 and
	                    // this one finishes. Otherwise the page is saved with procSave(2).
	                    if (emptyCheck(0) == true && mEditMode == false &&
	                            mChangeCheck == true && mTemplateType == 1) {

                            Intent i = new Intent(this, SkyPenEdit.class);
                            
                            i.putExtra("PAGE_STATE", 4);
                            
                            i.putExtra("FOLDER_INDEX", mFolderId);
                            // The receiver must read this key exactly as spelled here.
                            i.putExtra("FIRST_PGAE_INDEX", mCurrFolderIndex);
                            i.putExtra("INDEX", mCurrIndex);
                            
                            i.putExtra("MEMO_COPY_FLAG", true);
                            i.putExtra("DIRECT", mPageCopyDir);
                            i.putExtra("TEMPLATE_SET", mTemplateType);       
                            
                            if(mCallInfo != null)
                            {
                                i.putExtra("CALL_INFO", mCallInfo);
                            }
                            
	                        startActivity(i);
	                        
	                        memoFinish(true);
	                    } 
	                    else
	                    {
	                        procSave(2,mTemplateType);
	                    }
	                }
	                
	                break;
	            }
	            case 21:
	            {
	                if(resultCode == Activity.RESULT_OK)
	                {
	                	int type = data.getIntExtra("TEMPLATE_SET", 1);
	                	int cnt = data.getIntExtra("EDIT_ID", 0);
	                	
	                	if(type == 15)
	                	{
	                		// Type 15 also carries USER_TEMPLATE_ID, which is stored before
	                		// createTemplate runs. Missing extras default to type 1 and EDIT_ID 0.
	                		mTemplateUserId = data.getIntExtra("USER_TEMPLATE_ID", 0);
	                	}
	                	
	                	createTemplate(cnt, type);	                	
	                }
	                break;
	            }
    	     	default:
    	     		break;
	        }
        }
	}
	
	private void saveRecordRealPath() {
		String realDir = new StringBuilder().append(mDir).append("/rec").toString();
		// The target directory is always cleared first, so an empty or null list leaves no
		// recordings there.
		Util.deleteDir(realDir);

		if (mAddRecord == null || mAddRecord.isEmpty())
			return;

		AddRecord tempRecord;
		String fileName;
		String sourcePath;
		for (int i = 0; i < mAddRecord.size(); i++) {
			tempRecord = mAddRecord.get(i);
			fileName = tempRecord.getRecordFilePath();
			sourcePath = new StringBuilder().append(mCacheDir).append("/rec/").append(fileName).toString();
			Util.copyFile(this, sourcePath, realDir, fileName);
		}
	}
	
	private void saveImageRealPath() {
		String realDir = new StringBuilder().append(mDir).append("/image").toString();
		// The target directory is always cleared first, so an empty or null list leaves no images
		// there.
		Util.deleteDir(realDir);

		if (mAddItems == null || mAddItems.isEmpty())
			return;

		String fileName;
		String sourcePath;
		AddImage tempImage;
		String[] images;
		for (int i = 0; i < mAddItems.size(); i++) {
			// Only type 0 items are cast to AddImage, and the others are skipped.
			if (mAddItems.get(i).getItemType() != 0)
				continue;
			
			tempImage = (AddImage) mAddItems.get(i);
			if (tempImage.getItemTag() == 6) {
				// Flash items keep several image files joined by ';'.
				images = tempImage.getImagePath().split(";");
				for (int t = 0; t < images.length; t++) {
					sourcePath = new StringBuilder().append(mCacheDir).append("/image/").append(images[t]).toString();
					Util.copyFile(this, sourcePath, realDir, images[t]);
				}
			} else {
				fileName = tempImage.getImagePath();
				sourcePath = new StringBuilder().append(mCacheDir).append("/image/").append(fileName).toString();
				Util.copyFile(this, sourcePath, realDir, fileName);
			}
		}
	}
	
	private String saveTempImage(Bitmap bitmap) {
		// The file name is the current time in milliseconds plus ".png". The method returns null
		// when the save fails.
		String fileName = new StringBuilder().append(System.currentTimeMillis()).append(".png").toString();
		String tempDir = new StringBuilder().append(mCacheDir).append("/image").toString();
		boolean result = Util.saveBitmapToFile(this, bitmap, tempDir, fileName, 0, Bitmap.CompressFormat.PNG);
		if(result == false){
			fileName = null;
		}
		return fileName;
	}
	
	private boolean addTemplet(Bitmap bitmap, int attr, int tag, Bitmap[] flash, double[] location, boolean intentAction) {
		if (bitmap == null && flash == null)
			return false;
		
		if (mAddItems == null)
			return false;

		int cropWidth = 0;
		int cropHeight = 0;
		
		// Any item currently in edit mode leaves it before the new content is placed.
		int nowindex = getNowItemIndex();
		if (nowindex != -1)
			setItemEditMode(nowindex, false);

		// Get drawing area crop at edit layout.
		int rotate = Util.getPxFromDip(this, 23);
		// Each item is padded by 10dp + 20dp on both axes, and its height gets a further 23dp. At
		// density 2.0, a 100x80 bitmap gives gap 60 and rotate 46, so the crop is 160 x 186.
		int gap = Util.getPxFromDip(this, 10) + Util.getPxFromDip(this, 20);
		if (flash != null) {
			cropWidth = flash[0].getWidth() + gap;
			cropHeight = flash[0].getHeight() + rotate + gap;
		} else if (bitmap != null) {
			cropWidth = bitmap.getWidth() + gap;
			cropHeight = bitmap.getHeight() + rotate + gap;
		}
		// Tags 3 and 6 ignore the bitmap size and use fixed squares of 130dp and 200dp plus the
		// same padding.
		if (tag == 3) {
			cropWidth = Util.getPxFromDip(this, 130) + gap;
			cropHeight = Util.getPxFromDip(this, 130) + rotate + gap;
		}
		if (tag == 6) {
			cropWidth = Util.getPxFromDip(this, 200) + gap;
			cropHeight = Util.getPxFromDip(this, 200) + rotate + gap;
		}

		// A selected template (index not -1) gets its content replaced in place, and no new item
		// is added.
		if (mSelectTemplet != -1) {
			// Exist selected template at edit layout.
			if (mAddItems.get(mSelectTemplet).getItemAttr() == -1) {
				((AddImage) mAddItems.get(mSelectTemplet)).setGuideVisible(View.GONE);
				mAddItems.get(mSelectTemplet).setItemAttr(1);
			}

			// If this item is aleady exist, remove previous item
			if (tag == 6) {
				if (flash == null)
					return false;

				// The old frame files are deleted before the new ones are written, so the cache
				// holds only the current frames.
				String[] images = ((AddImage) mAddItems.get(mSelectTemplet)).getImagePath().split(";");
				for (int i = 0; i < images.length; i++)
					Util.removeFile(new StringBuilder().append(mCacheDir).append("/image/").append(images[i]).toString());

				String imagePaths = "";
				List<Bitmap> frashArray = new ArrayList<Bitmap>();
				for (int i = 0; i < flash.length; i++) {
					if (flash[i] != null) {
						String tempPath = saveTempImage(flash[i]);
						if (imagePaths.length() > 0)
							imagePaths += ";";
						imagePaths += tempPath;
						frashArray.add(flash[i]);
					}
				}

				if(null != imagePaths){
					((AddImage) mAddItems.get(mSelectTemplet)).setImagePath(imagePaths);
				}
				((AddImage) mAddItems.get(mSelectTemplet)).setFlashImgAdd(frashArray);
			} else {
				if (bitmap == null)
					return false;
				// Set new image to exist item.
				((AddImage) mAddItems.get(mSelectTemplet)).setImgAdd(bitmap, true);

				// remove previous image file.
				Util.removeFile(mCacheDir + "/image/" + ((AddImage) mAddItems.get(mSelectTemplet)).getImagePath());

				// Save new image file, and Get image path.
				String tempPath = saveTempImage(bitmap);
				if(null != tempPath){
					((AddImage) mAddItems.get(mSelectTemplet)).setImagePath(tempPath);
				}
			}
			// Only tag 2 items carry a location.
			if (tag == 2) {
				((AddImage) mAddItems.get(mSelectTemplet)).setLocation(location);
			}
			mAddItems.get(mSelectTemplet).setItemTag(tag);
			setItemEditMode(mSelectTemplet, true);
			callAddItemPopup(0);
			
			// Clearing the selection makes the next call add a new item.
			mSelectTemplet = -1;
		} else {
			boolean editmode;
			
			// New items start outside edit mode while handwriting or dragging.
			if (isHandWriteMode)
				editmode = false;
			else {
				if (!mDragMode)
					editmode = true;
				else
					editmode = false;
			}
			
			AddImage template = getNewImage(cropWidth, cropHeight, 0.0f, editmode, attr, 254);
			int orientation = getWindowManager().getDefaultDisplay().getOrientation();
			int x, y;
			Point trans;
			// The gap is removed so centring uses the image height plus the 23dp extra. The width
			// still includes the gap.
			cropHeight -= gap;
			// Rotation 0 centres on the full edit area. Other rotations shift up by 96dp and scale
			// the width by mMinZoom. Offsets are scaled by mZoom after integer halving.
			if (orientation == 0) {
				y = (int) (mEditHeight / 2 - (cropHeight / 2) * mZoom - (Util.getPxFromDip(this, 23) * mZoom));
				x = (int) (mEditWidth / 2 - (cropWidth / 2) * mZoom);
			} else {
				y = (int) ((mEditHeight / 2 - Util.getPxFromDip(this, 96)) - (cropHeight / 2) * mZoom
						- (Util.getPxFromDip(this, 23) * mZoom));
				x = (int) (mEditWidth * mMinZoom / 2 - (cropWidth / 2) * mZoom);
				if (intentAction) 
					x = (int) (mEditWidth * mMinZoom / 2 - (cropWidth / 2) * mZoom);
			}
			// The computed offset goes through getTransCoordi before it becomes the start
			// position.
			trans = getTransCoordi(x, y, intentAction);
			template.setStartPos(trans.x, trans.y);
			
			// Save each flash frame as a temp image and join their paths with ';'.
			if (tag == 6) {
				if (flash == null)
					return false;

				String imagePaths = "";
				List<Bitmap> frashArray = new ArrayList<Bitmap>();
				for (int i = 0; i < flash.length; i++) {
					if (flash[i] != null) {
						String tempPath = saveTempImage(flash[i]);
						if (imagePaths.length() > 0)
							imagePaths += ";";
						imagePaths += tempPath;
						frashArray.add(flash[i]);
					}
				}

				template.setFlashImgAdd(frashArray);
				template.setItemTag(tag);
				if (imagePaths != null) {
					template.setImagePath(imagePaths);
					nowindex = getNowItemIndex();
					if (nowindex != -1)
						setItemEditMode(nowindex, false);
					
					// The item list and the sub-layout get the new item together, so list entries
					// and child views stay paired.
					mAddItems.add(getAddItemPosition(), template);
					mEditSubLayout[1].addView(template, getAddItemIndex());
					mEditLayout.requestLayout();
					callAddItemPopup(0);
				}
			} else {
				if (bitmap == null)
					return false;
				template.setImgAdd(bitmap, true);
				template.setItemTag(tag);

				if (tag == 2) {
					template.setLocation(location);
				}
				
				String tempPath = saveTempImage(bitmap);
				// The item is added only when its image file was written.
				if (tempPath != null) {
					template.setImagePath(tempPath);
					nowindex = getNowItemIndex();
					if (nowindex != -1)
						setItemEditMode(nowindex, false);

					mAddItems.add(getAddItemPosition(), template);
					mEditSubLayout[1].addView(template, getAddItemIndex());
					mEditLayout.requestLayout();
					callAddItemPopup(0);
				}
			}
		}
		System.gc();
		return true;
	}
	
	private void setVideoCursor(Uri uri) {
		// The previous cursor is closed before it is replaced, so only one stays open.
		if (mVideoCursor != null) mVideoCursor.close();
		String[] proj = { MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID, MediaStore.Video.Media.RESOLUTION, MediaStore.Video.Media.DURATION,
				MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DISPLAY_NAME };
		mVideoCursor = mContentResolver.query(uri, proj, null, null, null);
	}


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
	
	// Opens or closes the setting popup; on close the chosen pen or font settings are applied.
	private void aniSelectmodeCall(AnimationSet aniset, AniPopup obj, int mode,	boolean show) {
		if (aniset != null || mAddDrawLayerInfo == null || mFontInfo == null
				|| mMainLayout == null || obj.mViewLayout == null)
			return;

		// The pointer layout is hidden on every call, both open and close.
		mSettingPopup.mPointLayout.setVisibility(View.GONE);
		if (show) {
			if (obj.getPopupState() == 0) {
				obj.setPopupState(mode);
				Animation openAni = new AnimationSet(true);
				openAni.setAnimationListener(new AnimationListener(mode,
						mAniPopupLayout));
				mAniPopupLayout
						.startAnimation(Util.openPopupAni((AnimationSet) openAni));
				obj.mViewLayout.setVisibility(View.VISIBLE);
				penModeSelect(SettingInfo.mPenKind);
				// Drawing on the focused layer is suspended while the popup is open.
				// mDrawLayerFocusIndex must index mAddDrawLayerInfo.
				if (!(mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen == null))
					mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen
							.setDrawing(false);
			}
		} else {
			if (obj.getPopupState() == 1) {
				// A popup of kind 5 is reset to kind 0 with its offset and the remembered floating
				// position cleared. The next open then starts from the default place.
				if (mSettingPopup.getPopupKind() == 5) {
					mSettingPopup.setPopupKind(0);
					obj.mViewLayout.setTranslationY(0.0F);
					obj.mViewLayout.setTranslationX(0.0F);
					mFlotingPopupX = 0.0F;
					mFlotingPopupY = 0.0F;
				}
				if ((mSettingPopup.getPopupKind() == 0)
						|| (mSettingPopup.getPopupKind() == 2)) {
					// Slider progress gets two density units added, so with progress 10 at density
					// 2.0 the pen size is 14.
					int size = (int) (mSizeSeekbar.mControlBar.getProgress() + (2 * getResources()
									.getDisplayMetrics().density));
					if (SettingInfo.mPenKind == 0) {
						// Pen kind 0 ignores the slider. Density is truncated before multiplying,
						// so density 1.5 gives 3, not 4.5.
						size = 3 * (int) getResources().getDisplayMetrics().density;
					}
					SettingInfo.setPenSetting(SettingInfo.mPenKind, 0, size);
					if (!(mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen == null))
						mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen
								.setUpPen(SettingInfo.mPenKind);
					
					if (mDrawObjectLayout.getVisibility() == View.VISIBLE) {
						if (!(mObjectPen == null))
							mObjectPen.setUpPen(SettingInfo.mPenKind);
					}
					if (isHandWriteMode) {
						if (!(mHandWriteEdit == null))
							mHandWriteEdit.setUpPen(SettingInfo.mPenKind);
					}
				} else if (mSettingPopup.getPopupKind() == 1) {
					int id = getNowItemIndex();
					// The font size floor is 8 and the transparency floor is 1, so progress 0
					// gives size 8 and transparency 1.
					int size = mSizeSeekbar.mControlBar.getProgress() + 8;
					int trans = mTransSeekbar.mControlBar.getProgress() + 1;
					// No valid item is selected. The values become defaults only while the text
					// tool button is active.
					if ((id == -1) || (id >= mAddItems.size())) {
						if (mToolBarBtn[Util.findBtn(
								SkyPenConst.mEditToolBarId,	R.id.ImgBtn_Text)].isActivated()) {
							mFontInfo.mSize = size;
							mFontInfo.mTrans = trans;
						}
					} else {
						castAddTextItem(mAddItems.get(id)).setFontTrans(trans);
						castAddTextItem(mAddItems.get(id)).setFontSize(size, false);
						mFontInfo.mTrans = trans;
						final int index = id;
						// The size is read back after the item has applied it, because the stored
						// size may differ from the requested one.
						mAddItems.get(id).post(new Runnable() {
							@Override
							public void run() {
								// The list can shrink before the posted runnable runs, so the
								// index is checked again.
								if (mAddItems.size() > index) {
									mFontInfo.mSize = castAddTextItem(
											mAddItems.get(index)).getFontInfo().mSize;
								}
							}
						});
					}
				}
				obj.setPopupState(mode);
				animationEnd();
			} else if (obj.getPopupState() != 0) {					
				boolean isImage = false;
				if (mSettingPopup.getPopupKind() == 5) {
					mSettingPopup.setPopupKind(0);
					obj.mViewLayout.setTranslationY(0.0F);
					obj.mViewLayout.setTranslationX(0.0F);									
				} else if (obj.getPopupState() == 3){
					isImage = true;					
				}
				obj.setPopupState(mode);
				Animation closeAni = new AnimationSet(true);
				closeAni = (Animation) Util.closePopupAni((AnimationSet) closeAni);
				if (closeAni != null) {
					closeAni.setAnimationListener(new AnimationListener(mode,
							mAniPopupLayout));
					mAniPopupLayout.startAnimation(closeAni);
				}
				obj.mViewLayout.setVisibility(View.GONE);
				// Closing from state 3 while the floating popup is hidden brings it back as kind
				// 5.
				if (mFlotingHide) {
					if (isImage) {
						mFlotingHide = false;
						mSettingPopup.setPopupKind(5);
						callAniPopup(1);
					}				
				}
			}
			// This runs on every close request, whatever the popup state was.
			setHistoryColor(mSaveColor);
		}
	}
	
	public void callSetBgPopup() {
		// Any earlier dialog is dismissed and dropped, so only one selection dialog exists at a
		// time.
		if (mSelectPopup != null) {
			if (mSelectPopup.isShowing())
				mSelectPopup.dismiss();
			mSelectPopup = null;
		}		
		final String temp[];
		// Only the icon edit action offers the fifth option, so which == 4 is reachable only then.
		if ((mIntentAction != null)
				&& (mIntentAction.contentEquals("com.almero.app.skypen.action.EDIT_ICON"))) {

			temp = new String[5];
			temp[0] = getString(R.string.take_pic);
			temp[1] = getString(R.string.album);
			temp[2] = getString(R.string.settheme);
			temp[3] = getString(R.string.setcolor);
			temp[4] = getString(R.string.settranscolor);
		} else {
			temp = new String[4];
			temp[0] = getString(R.string.take_pic);
			temp[1] = getString(R.string.album);
			temp[2] = getString(R.string.settheme);
			temp[3] = getString(R.string.setcolor);
		}

		mSelectPopup = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.bgset))
				.setItems(temp, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The 'which' argument contains the index position of the selected item
						if (which == 0) {
							gotoTakePic(1);
						} else if (which == 1) {
							gotoCameraAlbum(2);
						} else if (which == 2) {
							Intent intent = new Intent(SkyPenEdit.this,
									SkyPenBackimgSet.class);
							intent.putExtra("IMG_DATA", mBgIndex);

							startActivityForResult(intent, 0);
						} else if (which == 3) {
							Intent intent = new Intent(SkyPenEdit.this,
									SkyPenBackColorSet.class);
							// Request code 4 identifies this result in onActivityResult.
							startActivityForResult(intent, 4);
						} else if (which == 4) {
							mBgIndex = 16777215;
							// The current background is cleared before the transparent resource is
							// applied.
							if (mEditSubLayout[0].getBackground() != null)
								mEditSubLayout[0].setBackgroundDrawable(null);

							mEditSubLayout[0].setBackgroundResource(R.drawable.trans_bg);
							mEditSubLayout[0].invalidate();

							// The handwriting frame is refreshed so it matches the new background.
							if (isHandWriteMode) {
								onHandWriteFrameChanged();
							}
							// In drag mode the preview is rebuilt from the layout so it shows the
							// new background.
							if (mDragMode){ 
								Bitmap iconBitmap = Util.getLayoutBitmap(mEditLayout, mEditWidth, mEditHeight);								
								mPreviewImage.setImageBitmap(iconBitmap);
							}							
						}
					}
				}).show();

	}
	
	private void addVoiceRecord(int mode) {
		// Nothing is added when the record list is null.
		if (mAddRecord != null) {
			AddRecord tempRecord = getNewRecord(0, "00:00");
			// The recorder is placed 30dp in from the right edge, leaving room for its own width.
			int posx = mEditWidth - getResources().getDimensionPixelSize(R.dimen.recorder_width) - Util.getPxFromDip(this,30);
			int posy;
			int orientation = getWindowManager().getDefaultDisplay().getOrientation();
			// At rotation 0 it sits 5dp below the option bar. Otherwise it sits at twice the bar
			// height.
			if (orientation == Surface.ROTATION_0) {
				posy = mViewOption.getHeight() + Util.getPxFromDip(this,5);
			} else {
				posy = mViewOption.getHeight() * 2;
			}
			// Each existing record shifts the new one 5dp on both axes so they cascade. With two
			// records at density 2.0 the shift is 20px.
			posx += mAddRecord.size() * Util.getPxFromDip(this,5);
			posy += mAddRecord.size() * Util.getPxFromDip(this,5);
			Point pos = getTransCoordi(posx, posy, false) ;
			tempRecord.setStartPos(pos.x, pos.y);
			// In drag mode a new record starts with its buttons disabled and cannot be moved.
			if (mDragMode) {
				tempRecord.setButtonEnable(false);
				tempRecord.setMove(false);
			}

			mAddRecord.add(tempRecord);
			mEditSubLayout[3].addView(mAddRecord.get(mAddRecord.size() - 1));
		}
	}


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
	
	/**
	 * Moves the item at index one step lower in the z-order of mEditSubLayout[1], and keeps
	 * mAddItems in the same order as the layout.
	 */
	private void setItemLower1Level(int index) {
		if(mAddItems!=null){
			int count = mEditSubLayout[1].getChildCount();
			AddItemParent addItemParent = mAddItems.get(index);
			if(mAddItems.get(index).getItemType()==0){
				addItemParent = (AddImage)mAddItems.get(index);
			}else if(mAddItems.get(index).getItemType()==3){
				addItemParent = castAddTextItem(mAddItems.get(index));
			}
			// The loop starts at child 1 because child 0 is already at the bottom and cannot move
			// lower.
			for(int i=1 ; i<count ; i++){
				View view = mEditSubLayout[1].getChildAt(i);
				if(addItemParent.equals(view)){
					View downview = mEditSubLayout[1].getChildAt(i-1);
					// Only untagged views take part in the item order list
					if(downview.getTag()==null){
						// The item is taken out of the list and reinserted just before the view it
						// now sits under, so the list order tracks the layout order.
						mAddItems.remove(index);
						for(int j=0 ; j<mAddItems.size() ; j++){
							if(mAddItems.get(j).equals(downview)){
								mAddItems.add(j, addItemParent);
								break;
							}
						}
					}
					// A view cannot be added while it still has a parent, so it is removed first
					// and then re-added one slot lower.
					mEditSubLayout[1].removeView(addItemParent);
					mEditSubLayout[1].addView(addItemParent, i-1);
					return;
				}
			}
		}
	}

	/**
	 * Rebuilds mAddRecordInfo from scratch. If either list is null, the stored info is left
	 * untouched.
	 */
	private void updateAddRecordInfo(List<AddRecord> recordItem) {
		if (recordItem != null && mAddRecordInfo != null) {
			mAddRecordInfo.clear();
			for (int i = 0; i < recordItem.size(); i++) {
				mAddRecordInfo.add(getAddRecordInfo(recordItem.get(i)));
			}
		}
	}

	/**
	 * Captures a record item's path, state, time and position as a data record.
	 */
	private AddRecordInfoByte getAddRecordInfo(AddRecord addrecord) {
		AddRecordInfoByte info = new AddRecordInfoByte();
		info.mRecordPath = addrecord.getRecordFilePath();
		info.mRecordState = addrecord.getRecordState();
		info.mRecordTime = addrecord.getRecordTime();
		info.mRecordX = addrecord.getTranslationX();
		info.mRecordY = addrecord.getTranslationY();
		
		return info;
	}

	private void updateAddItemInfo() {
		if (mAddItems != null && mAddItemInfo != null) {
			mAddItemInfo.clear();
			for (int i = 0; i < mAddItems.size(); i++) {
				mAddItemInfo.add(getAddItemInfo(mAddItems.get(i)));
			}
		}
	}
	
	/**
	 * Captures the common geometry of any item. Only type 0 (image) and type 3 (text) add their
	 * own fields; other types keep the defaults.
	 */
	private AddItemInfoByte getAddItemInfo(AddItemParent addItems) {
		AddItemInfoByte info = new AddItemInfoByte();
		info.mType = addItems.getItemType();
		// The translation is truncated to int, so 12.7 is stored as 12.
		info.mCurrX = (int) addItems.getTranslationX();
		info.mCurrY = (int) addItems.getTranslationY();
		info.mWidth = addItems.getViewWidth();
		info.mHeight = addItems.getViewHeight();
		info.mDegree = addItems.getViewRotation();
		info.mItemAttr = addItems.getItemAttr();
		info.mItemTag = addItems.getItemTag();

		if (addItems.getItemType() == 0) {
			info.mImagePath = ((AddImage) addItems).getImagePath();
			info.mLocation = ((AddImage) addItems).getLocation();
			info.mTrans = ((AddImage) addItems).getTransparency();
		} else if (addItems.getItemType() == 3) {
			info.mTextString = castAddTextItem(addItems).getTextString();
			info.mFontInfo = castAddTextItem(addItems).getFontInfo();
			info.mChecked = castAddTextItem(addItems).getChecked();
			info.mDateInfo = castAddTextItem(addItems).getDateInfo();
 		}
		return info;
	}
	
	/**
	 * The video thumbnail is stored as bytes rather than as a Bitmap.
	 */
	private AddVideoInfo getAddVideoInfo(AddVideo addVideo) {
		AddVideoInfo info = new AddVideoInfo();
		info.mVideoPath = addVideo.getVideoFilePath();
		info.mThumbByte = Util.bitmap2Byte(addVideo.getVideoThumnail());
		info.mCurrX = (int) addVideo.getTranslationX();
		info.mCurrY = (int) addVideo.getTranslationY();
		info.mWidth = addVideo.getWidth();
		info.mHeight = addVideo.getHeight();
		info.mDuration = addVideo.getDuration();
		info.mSize = addVideo.getVideoSize();
		info.mVideoName = addVideo.getVideoFileName();
		return info;
	}
	
	@Override
	protected void onStart() {
		// 시작될 때,
		super.onStart();
	}

	@Override
	protected void onRestart() {
		// Pause되거나 Stop 되었던 것이 다시 시작되는 상태
		super.onRestart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// A result of -1 for storage permission stops the resume work after super.onResume().
		if (Util.getStoragePermission() == -1) {
			return;
		}
		
		if (SkyPenFeature.USE_SET_PEN_TOUCH_MODE) {
		}
		
		mBackLockTouchCnt = 0;
		mItemPopupLock = false;
		// Message 20 from onPause halts media only while paused, not what is started after resume.
		mHandler.removeMessages(20);
		
		// When mSkipResume is set, all restore work is skipped. onPause clears the flag and skips
		// its own save in the same way.
		if (!mSkipResume) {
			mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
			
			if (mMainLayout != null) {
				mKeyLock = false;
				
				// mDrawLayerFocusIndex must be a valid index into mAddDrawLayerInfo here.
				if (mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen != null) {
					mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen.setForeground(true);
				}
				
			 	if (mHandWriteEdit != null) {
			 		mHandWriteEdit.setForeground(true);
				}
				
				// The saving progress popup runs only once while mMoveActivity is set. onPause
				// clears the flag only when it dismisses that dialog.
				if (!mMoveActivity) {
					savingPopupRun(R.string.save, R.string.saving);
					mMoveActivity = true;
					if (!mRunSave) {
						toastPopupNoti(0, true, 0, mTemplateType);
					}
				}
				
				// Keeps the pen mode from before resume so onPause can restore it if the eraser
				// (22) is still active.
				mBackupPenMode = SettingInfo.mPenKind;
				changePenMode(mBackupPenMode);
				
				for (int i = 0; i < SkyPenConst.mPenKindBtnId.length; i++) {
					// Each pen button's tag holds its brush style, and the comparison below reads
					// it back as an Integer.
					mPenKindBtn[i].setTag(Integer.valueOf(SettingInfo.mBrushStyle[i]));
					mPenKindBtn[i].setImageDrawable(getResources().getDrawable(SkyPenConst.mPenKindImageRes[SettingInfo.mBrushStyle[i]]));
				}
				// If no button's tag matches the current pen kind, button 0 is activated.
				int btnIndex = 0;
				if (mPenKindBtn != null) {
					for (int index = 0; index < SkyPenConst.mPenKindBtnId.length; index++) {
						if (mPenKindBtn[index] != null) {
							mPenKindBtn[index].setActivated(false);
						}
						if (((Integer)mPenKindBtn[index].getTag()).intValue() == SettingInfo.mPenKind) {
							btnIndex = index;
						}
					}
					mPenKindBtn[btnIndex].setActivated(true);
				}
			
				changeSettingValue();
				
				// When the text tool or object mode 2 is active, the draw and eraser buttons must
				// not also show as active.
				if ((mToolBarBtn != null && mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Text)].isActivated())
						|| (mAddObject != null && mAddObject.getMode() == 2)) {
					mViewOption.findViewById(R.id.ImgBtn_Draw_Arraw).setActivated(false);
					if(mToolBarBtn!=null){
						mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Draw)].setActivated(false);
						mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Eraser)].setActivated(false);
					}
				}
				if (isHandWriteMode && mToolBarBtn != null) {
					// Pen kind 22 is the eraser, so the eraser button is lit instead of the hand
					// button.
					if (SettingInfo.mPenKind == 22) {
						mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Eraser)].setActivated(true);
					} else {
						mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Hand)].setActivated(true);
					}
				}
			}
			
			if (mAddRecord != null && !mAddRecord.isEmpty()) {
				for (int i = 0; i < mAddRecord.size(); i++) {
					AddRecord item = mAddRecord.get(i);
					item.setClickEnable(true);
					if (item.getRecordState() != 0) {
						item.setButtonVisible(true);
					}
				}
				// mRecordIndex is -1 when nothing was playing. The size check guards against the
				// list shrinking since onPause.
				if(mRecordRestore && mRecordIndex!=-1 && mAddRecord.size()>mRecordIndex){
					 if(mAddRecord.get(mRecordIndex)!=null){
						 mAddRecord.get(mRecordIndex).resumePlaying(mRecordPosition);
					 }
				}
			}
			// The restore state is cleared so a later resume cannot replay a stale position.
			mRecordRestore = false;
			mRecordPosition = 0;
			mRecordIndex = -1;
			
			if (mAddVideo != null) {
				mAddVideo.setClickEnable(true);
				if (mVideoRestore) {
					int orien = getResources().getConfiguration().orientation;
					// Video playback is resumed only in portrait orientation.
					if(orien==Configuration.ORIENTATION_PORTRAIT){
						mAddVideo.resumePlaying(mVideoPosition);
					}
				}
			}
			
			mVideoRestore = false;
			mVideoPosition = 0;
			
			if (mAddItems != null && !mAddItems.isEmpty()) {
				int index = getNowItemIndex();
				if(index!=-1 && mAddItems.get(index).getItemType()==3 
						&& castAddTextItem(mAddItems.get(index)).getInputMode()){
					castAddTextItem(mAddItems.get(index)).setEditFocus(true);
				}
				for (int i = 0; i < mAddItems.size(); i++) {
					if (mAddItems.get(i) != null
							&& mAddItems.get(i).getItemType() == 0
							&& ((AddImage)mAddItems.get(i)).getItemTag() == 6) {
						
						AddImage addimage = (AddImage)mAddItems.get(i);
						addimage.setFlashIconRun(true);;
						
					}
				}
			}
			
			// A landscape-shaped screen causes the edit view to be rebuilt.
			if(Util.getScreenWidth(this)>Util.getScreenHeight(this)){
				initEditView();
			}
			
			if(SkyPenFeature.USE_SELECTABLE_NAVIBAR_SHOW && Util.getNavigationType(this)!=mNaviType){
				mNaviType = Util.getNavigationType(this);
				setNaviBar(mNaviType);
			}
			
			if (mAddDrawLayerInfo != null) {
				for (int i = 0; i < mAddDrawLayerInfo.size(); i++) {
					// Every layer's mDrawPen must be non-null here, unlike the focused-layer check
					// above.
					mAddDrawLayerInfo.get(i).mDrawPen.onResume();
				}
			}
			
			if (SkyPenFeature.USE_HARDKEY_LOCK) {
				if (SettingInfo.mBottomTouch) {
					mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_BottomEnable)].setActivated(false);
				} else {
					mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_BottomEnable)].setActivated(true);
				}
			}
			
			if(mSetBrushFragment == null){
				initSetBrushFragment();
			}
			// Message 16 is delayed by 500 ms. onPause removes it so it cannot fire while paused.
			mHandler.sendEmptyMessageDelayed(16, 500);
			
		}
	}
	
	@Override
	protected void onPause() {
		if (LOG) {
			Log.e(TAG, "onPause()");
		}
		closeOneHandPopup();
		if (SkyPenFeature.USE_SET_PEN_TOUCH_MODE) {
		}
		
		// This pause pairs with a resume that skipped its work, so nothing is saved or halted.
		if (mSkipResume) {
			mSkipResume = false;
			super.onPause();
			return;
		}
		
		mBackLock = true;
		mHandler.removeMessages(16);
		
		mMediaStop = false;
		if (mAddRecord != null && !mAddRecord.isEmpty()) {
			for (int i = 0; i < mAddRecord.size(); i++) {
				AddRecord item = mAddRecord.get(i);
				item.setClickEnable(false);
				// States 3 and 4 store a position to resume from, and the scan stops at the first
				// such item. States 5 and 6 only note the index and state, and scanning continues.
				if(item.getRecordState()==3 || item.getRecordState()==4){
					mRecordRestore = true;
					mRecordIndex = i;
					mRecordPosition = item.getNowPosition();
					break;
				}else if(item.getRecordState()==5 || item.getRecordState()==6){
					mRecordIndex = i;
					mRecordState = item.getRecordState();
				}
			}
			haltAddRecord();
		} 
		
		if (mAddVideo != null) {
			mAddVideo.setClickEnable(false);
			// Only video states 2 and 3 are resumed later, from the saved position.
			if (mAddVideo.getVideoState() == 2 || mAddVideo.getVideoState() == 3) {
				mVideoRestore = true;
				mVideoPosition = mAddVideo.getNowPosition();
			}
			haltAddVideo(true);
		}
		
		// Message 20 is posted after 1 s only if mMediaStop is still false after the media halts
		// above.
		if(!mMediaStop){
			mHandler.sendEmptyMessageDelayed(20, 1000);
		}
		
		if (mMainLayout != null) {
			saveTempData();
		}
		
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
		
		// Any open setting popup is closed with its animation, except popup kind 5.
		if (mSettingPopup.getPopupState() != 0) {
			if(mSettingPopup.getPopupKind() != 5){
				aniSelectmodeCall(mSettingAniSet,mSettingPopup,0,false);
			}
		}

		if(!mAddDrawLayerInfo.isEmpty() && mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen != null) {
			// Ends any stroke in progress so a half-drawn line does not carry over into the
			// background.
			mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen.touchActionUp(false);
			mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen.setForeground(false);
		}

		if (mHandWriteEdit != null) {
			mHandWriteEdit.touchWriteActionUp(false);
			mHandWriteEdit.setForeground(false);
		}

		if (mProgressDialogRun != null) {
			mProgressDialogRun.dismiss();
			mProgressDialogRun = null;
			// Clearing mMoveActivity lets the next resume show the saving popup again.
			mMoveActivity = false;
		}
		
		int index = getNowItemIndex();
		if(mAddItems!=null){
			if(index!=-1 && mAddItems.get(index).getItemType()==3){
				castAddTextItem(mAddItems.get(index)).setEditFocus(false);
			}
			for (int i = 0; i < mAddItems.size(); i++) {
				if (mAddItems.get(i) != null && mAddItems.get(i).getItemType() == 0) {
					AddImage addimage = (AddImage)mAddItems.get(i);
					if(addimage.getItemTag() == 6){
						addimage.setFlashIconRun(false);;
					}
				}
			}
		}
		// 다른 Activity가 Foreground로 오게 되면 Stop이 된다.
		mSensorManager.unregisterListener(this);

		// If the eraser is active, restore the backed-up pen mode before saving.
		if (SettingInfo.mPenKind == 22) {
			// Restores the pen mode so the eraser is never persisted as the pen kind.
			SettingInfo.mPenKind = mBackupPenMode;
		}
		// Settings are saved on every pause that is not skipped.
		SettingInfo.save_dat(SkyPenEdit.this);
		
		if (mAddDrawLayerInfo != null) {
			for (int i = 0; i < mAddDrawLayerInfo.size(); i++) {
				mAddDrawLayerInfo.get(i).mDrawPen.onPause();
			}
		}
		
		super.onPause();
		System.gc();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		if (LOG) {
			Log.e(TAG, "onDestroy()");
		}

		// Resources are released, and the bitmap and the whole view tree are recycled, before
		// super.onDestroy().
		clearResource();
		
		if (mLayoutBmp != null) {
			mLayoutBmp.recycle();
			mLayoutBmp = null;
		}

		Window rootWindow = getWindow();
		if (rootWindow != null) {
			RecycleUtils.recursiveRecycle(rootWindow.getDecorView());
		}
		
		System.gc();
		
		super.onDestroy();
	}

	private void setTouchMode(int iValue){
		setTouchDevice(iValue);
	}
	
	/**
	 * Mode 2 first stores the value returned by the first driver call in mTouch_status, then
	 * applies mode 2. Any other mode writes the stored value back. If mode 2 never ran, the stored
	 * value written back is 0.
	 */
	private void setTouchDevice(int touch_mode){
		if(mSkyCtrlDrv == null)
			mSkyCtrlDrv = new Sky_ctrl_drv();
		if(mSkyCtrlDrv != null) {
			if (touch_mode == 2) {
				mTouch_status=mSkyCtrlDrv.Sky_Ctrl_Touch_With_Arg(0x1774, 0x000000);
				mSkyCtrlDrv.Sky_Ctrl_Touch_With_Arg(0x1771,0x000002);
			} else {
				mSkyCtrlDrv.Sky_Ctrl_Touch_With_Arg(0x1771,mTouch_status);
			}
		}
	}
	
	private void setBtnEnable(ImageButton button, boolean enable) {
		if (button != null) {
			button.setEnabled(enable);
			// Disabled buttons are dimmed to alpha 50 out of 255.
			button.setAlpha(enable ? 255 : 50);
			button.requestLayout();
		}
	}

    // =============================================================================
    // Popup
    // =============================================================================
    private void procSave(int newNote, int templateType){

        // An object still being added is closed with backKey(false) before the page state is
        // committed.
        if ( mAddObject != null ) {
            backKey( false );
        }

        // A new, empty, changed page with template type 1 gets popup 3 instead of being saved.
        if ( emptyCheck(0) && !mEditMode && mChangeCheck && mTemplateType == 1) {
            savePopupNoti( 3, newNote, templateType);
        } else {
            // The settings popup is closed before item, video and record states are finalised.
            aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);

            if ( mAddObject != null) {
                mAddObject.saveObjectData();
            }
            if ( mAddItems != null ) {
                int index = getNowItemIndex();
                if ( index != -1 ) {
                    setItemEditMode( index, false );
                }
            }
            if ( mAddVideo != null ) {
                haltAddVideo( false );
                // A video view with no file behind it is removed from the third sub layout and
                // cleared, so that nothing is saved for it.
                if ( mAddVideo.getVideoFilePath() == null ) {
                    mEditSubLayout[2].removeAllViews();
                    mAddVideo.clearResource();
                    mAddVideo = null;
                    mVideoAdded = false;
                }
            }
            if ( mAddRecord != null && mAddRecord.isEmpty() == false ) {
                // Any running recording is stopped, then each record layout is redrawn for its
                // current state.
                haltAddRecord();
                for (int i = 0; i < mAddRecord.size(); i++) {
                    AddRecord rec = mAddRecord.get( i );
                    rec.setRecordLayout( rec.getRecordState() );
                }
            }

            if ( mDragMode == true ) {
                setDragMode(false);
            }

            // Navigation is shown again except for 1, 2, 4, 5 and 7, which reload the editor or
            // stay in it.
            if ( newNote != 7
                    && newNote != 4
                    && newNote != 5
                    && newNote != 2
                    && newNote != 1) {
                showHideNavi(true);
            }

            // Case 9 never calls threadSave. It goes straight to the icon capture with state 0 and
            // finish true.
            if ( newNote == 9 ) {
                toastPopupNoti( 0, true, newNote, templateType);
            } else {
                threadSave(newNote, templateType);
            }
        }
    }

    /**
     * Checks storage before anything else. When it is full only a toast is shown: nothing is saved
     * and mRunSave is left as it was.
     */
    private void threadSave(final int newNote, final int templateType){
        if ( Util.checkEmptySdcardSpace() ) {
            Util.callToast( mToast, R.string.internal_full );
        } else {
            if (LOG) {
                Log.e(TAG, "threadSave() newNote:" + newNote + ", templateType:" + templateType);
            }
            mRunSave = true;

            Util.callToast(mToast, R.string.saving);

            // Every case except 7 stops the pen on the focused draw layer and leaves spoid mode
            // before saving. This needs mDrawLayerFocusIndex to be a valid index into
            // mAddDrawLayerInfo.
            if ( newNote != 7 ) {
                if ( mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen != null ) {
                    mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen.setDrawing(false);
                }
                closeSpoidMode();
            }

            // When changeCheck() is true, save() is never called here. The progress dialog is
            // closed, any navigation is finished, and mRunSave is cleared in the same call.
            if ( changeCheck() == true ) {

                if ( mProgressDialogRun != null ) {
                    mProgressDialogRun.dismiss();
                    mProgressDialogRun = null;
                }

                // State -1 makes toastPopupNoti skip its toast and go straight to the finish or
                // reload step.
                if ( mMoveActivity ) {
                    toastPopupNoti( -1, true, newNote, templateType);
                }

                setBtnVisible( false );

                // These cases show no "saved" toast. They either reload the editor with another
                // page or show their own result.
                if (newNote == 1
                        || newNote == 2
                        || newNote == 4
                        || newNote == 5
                        || newNote == 8
                        || newNote == 11) {

                } else {
                    Util.callToast( mToast, R.string.saved );
                }

                setBtnVisible( true );
                mRunSave = false;
            } else {
                // Record buttons are hidden for the save. The handler below shows them again only
                // when newNote is 7.
                if ( mAddRecord != null && mAddRecord.isEmpty() == false ) {
                    for ( int i = 0; i < mAddRecord.size(); i++ ) {
                        AddRecord rec = mAddRecord.get(i);
                        rec.setButtonVisible( false );
                    }
                }

                setBtnVisible( false );

                // The Handler is built on the calling thread, so handleMessage runs there as well.
                // If saveValidCheck fails, no message is sent and none of this code runs.
                final Handler handler = new Handler() {
                    @Override
                    public void handleMessage( Message msg ) {
                        if (LOG) {
                            Log.e(TAG, "handleMessage() " + msg.what);
                        }
                        Bundle data = msg.getData();

                        // For the secret draw action, the first cursor row's _id is passed to
                        // editMoveVnote. savePopupNoti then gets 0 as newNote instead of the
                        // caller's value.
                        if(mIntentAction != null &&
                                mIntentAction.equals("com.almero.app.skypen.action.SECRET_EDIT_DRAW")) {

                            if(mCursor != null) {
                                mCursor.moveToFirst();
                                int id = mCursor.getInt(mCursor.getColumnIndex("_id"));
                                editMoveVnote(id);
                                savePopupNoti( data.getInt("result" ), 0, templateType);
                            }
                        } else {
                            savePopupNoti( data.getInt("result" ), newNote, templateType);
                        }

                        if ( newNote == 7 ) {
                            if ( mAddRecord != null && mAddRecord.isEmpty() == false ) {
                                for (int i = 0; i < mAddRecord.size(); i++) {
                                    AddRecord rec = mAddRecord.get(i);
                                    rec.setButtonVisible(true);
                                }
                            }
                        }
                    }
                };

                Thread threadSave = new Thread() {
                    @Override
                    public void run() {
                        // The worker thread only posts back to the UI thread. saveValidCheck() and
                        // save() therefore run on the main thread, after threadSave has returned.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (LOG) {
                                    Log.e(TAG, "threadSave run()");
                                }
                                if ( saveValidCheck(0) == true ) {
                                    int result = save();

                                    Message msg = handler.obtainMessage();
                                    Bundle data = new Bundle();
                                    data.putInt( "result", result );
                                    msg.setData( data );

                                    handler.sendMessage( msg );
                                }
                            }
                        });
                    }
                };

                threadSave.start();
                if (LOG) {
                    Log.e(TAG, "threadSave() end ");
                }
            }
        }
    }

    private void toastPopupNoti(int state, boolean finish, int newNote, int templateType) {

        // State -1 shows no toast. For newNote 1 and 2, 4, 5, 8 and 11 (case 1 falls through),
        // state 0 is silent too. Every other state uses the message from Util.getMsgToSaveState.
        if ( state != -1 ) {
            switch(newNote) {
                case 1: {
                }
                case 2:
                case 4:
                case 5:
                case 8:
                case 11:{
                    if ( state == 0 ) {
                        ;
                    } else {
                        int msg = Util.getMsgToSaveState( state );
                        Util.callToast( mToast, msg );
                    }
                } break;

                default: {
                    int msg = Util.getMsgToSaveState( state );
                    Util.callToast( mToast, msg );
                } break;
            }
        }

        Intent i = null;

        // With finish false nothing below runs, and message 4 is posted to mHandler instead.
        if ( finish ) {

            if ( newNote == 0 ) {
                memoFinish( true );
            } else if ( newNote == 7 ) {
                setBtnVisible( true );
                mMenu.findItem(  R.id.action_import).setVisible( true );
                mEditMode = true;
                mChangeCheck = true;
            } else if ( newNote == 11 ) {
                setBtnVisible( true );
                mMenu.findItem(  R.id.action_import).setVisible( true );
                mEditMode = true;
                mChangeCheck = true;
                setTitle( getString( R.string.edit ) );

                gotoCoverEdit();
            } else if ( newNote == 1 ) {
                i = new Intent ( this, SkyPenEdit.class );
                i.putExtra( "PAGE_STATE", 4 );
                i.putExtra( "FOLDER_INDEX", mFolderId );
                i.putExtra( "FIRST_PGAE_INDEX", mCurrFolderIndex );
                i.putExtra( "INDEX", mCurrIndex );
                i.putExtra( "EDIT_TYPE", 1 );
                i.putExtra( "BG_INDEX", mBgIndex );
                i.putExtra( "TEMPLATE_SET", mTemplateType);
                // Template type 15 also carries the user template id and sets EDIT_MODE to 1. The
                // same rule is repeated in every branch that builds an Intent.
                if (templateType == 15) {
                    i.putExtra("USER_TEMPLATE_ID", mTemplateUserId);
                    i.putExtra( "EDIT_MODE", 1);
                }
                if (mCallInfo != null) {
                    i.putExtra("CALL_INFO", mCallInfo);
                }
            } else if ( newNote == 2 ) {
                i = new Intent ( this, SkyPenEdit.class );
                i.putExtra( "PAGE_STATE", 4 );
                i.putExtra( "FOLDER_INDEX", mFolderId );
                i.putExtra( "FIRST_PGAE_INDEX", mCurrFolderIndex );
                i.putExtra( "INDEX", mCurrIndex );
                i.putExtra( "MEMO_COPY_FLAG", true );
                i.putExtra( "DIRECT", mPageCopyDir );
                i.putExtra( "TEMPLATE_SET", mTemplateType);
                if (templateType == 15) {
                    i.putExtra("USER_TEMPLATE_ID", mTemplateUserId);
                    i.putExtra( "EDIT_MODE", 1);
                }
                if (mCallInfo != null) {
                    i.putExtra("CALL_INFO", mCallInfo);
                }
            } else if ( newNote == 4 ) {
                reFresheCursor(0);
                // Moving to the previous page needs mPosition > 0. Otherwise i stays null and the
                // activity finishes through memoFinish(false).
                if ( mPosition > 0 ) {
                    int index = getIdByPosition( mPosition - 1 );

                    i = new Intent ( this, SkyPenEdit.class );
                    i.putExtra( "PAGE_STATE", 4 );
                    i.putExtra( "FOLDER_INDEX", mFolderId );
                    i.putExtra( "FIRST_PGAE_INDEX", mCurrFolderIndex );
                    i.putExtra( "EDIT_TYPE", newNote );
                    i.putExtra( "INDEX", index );
                    i.putExtra( "TEMPLATE_SET", mTemplateType);
                    if (templateType == 15) {
                        i.putExtra("USER_TEMPLATE_ID", mTemplateUserId);
                        i.putExtra( "EDIT_MODE", 1);
                    }
                    if (mCallInfo != null) {
                        i.putExtra("CALL_INFO", mCallInfo);
                    }
                }
            } else if ( newNote == 5 ) {
                reFresheCursor(0);
                // The next page is opened only while mCount > mPosition. Otherwise the activity
                // finishes.
                if ( mCount > mPosition ) {
                    int index = getIdByPosition( mPosition + 1 );

                    i = new Intent ( this, SkyPenEdit.class );
                    i.putExtra( "PAGE_STATE", 4 );
                    i.putExtra( "FOLDER_INDEX", mFolderId );
                    i.putExtra( "FIRST_PGAE_INDEX", mCurrFolderIndex );
                    i.putExtra( "EDIT_TYPE", newNote );
                    i.putExtra( "INDEX", index );
                    i.putExtra( "TEMPLATE_SET", mTemplateType);
                    if (templateType == 15) {
                        i.putExtra("USER_TEMPLATE_ID", mTemplateUserId);
                        i.putExtra( "EDIT_MODE", 1);
                    }
                    if (mCallInfo != null) {
                        i.putExtra("CALL_INFO", mCallInfo);
                    }
                }
            } else if ( newNote == 6 ){
                Intent shareIntent = new Intent();

                if (LOG) {
                    Log.d( TAG, " |- EXT_PAGE | " + mEditModeType );
                }
                if (mEditModeType != 2) {
                    String file = shareFileSave();
                    Uri fullUri = Uri.parse( "file://" + file );
                    if (LOG) {
                        Log.d( TAG, " |- uri : " + fullUri );
                    }
                    shareIntent.setData( fullUri );
                }
                setResult( Activity.RESULT_OK, shareIntent );
            }
            else if( newNote == 9 ){
                // When mBgIndex equals this value, the main layout gets the trans_bg drawable and
                // that value is used as the captured layout's and its first sub layout's
                // background colour before the capture.
                if (mBgIndex == 16777215 ) {
                    mEditMainLayout.setBackgroundResource(R.drawable.trans_bg);
                    mEditLayout.setBackgroundColor( mBgIndex );
                    mEditSubLayout[0].setBackgroundColor( mBgIndex );
                }

                Bitmap bitmap = Util.getLayoutBitmap( mEditLayout, mEditWidth, mEditHeight );
                float tmp[] = new float[9];
                Matrix m = mEditLayout.getMatrix();
                m.getValues( tmp );

                // The capture is drawn at layout size, then scaled by the layout's current matrix
                // so crop offsets match on-screen pixels. For example, a 720x1280 layout at scale
                // 0.5 gives a 360x640 bitmap.
                Bitmap resizeBitmap = Util.bitmapResize( bitmap, (int)(mEditWidth * tmp[Matrix.MSCALE_X]),(int)(mEditHeight * tmp[Matrix.MSCALE_Y]) );

                int[] editloc = new int[2];
                mEditLayout.getLocationOnScreen(editloc);
                final int[] iconloc = new int[2];
                mIconFrameImageView.getLocationOnScreen(iconloc);
                int iconLocX = 0;
                int iconLocY = 0;

                // Offsets are clamped to 0 when the icon frame sits above or left of the edit
                // layout.
                if((iconloc[0] - editloc[0]) > 0) {
                    iconLocX = (int)(iconloc[0] - editloc[0]);
                }

                if((iconloc[1] - editloc[1]) > 0) {
                    iconLocY = (int)(iconloc[1] - editloc[1]);
                }
                // Bitmap.createBitmap throws IllegalArgumentException if the mIconFrameSize square
                // runs past the edge of resizeBitmap.
                Bitmap myCrop = Bitmap.createBitmap(resizeBitmap, iconLocX, iconLocY, mIconFrameSize, mIconFrameSize );

                // createBitmap can return its source when the crop covers the whole bitmap. The
                // source is recycled only when it is a different object, so the crop stays usable.
                if(resizeBitmap != null && !resizeBitmap.equals(myCrop)) {
                    resizeBitmap.recycle();
                }

                // mIconFrameIndex must be a valid index into SkyPenConst.mIconFrameMaskRes. With
                // no mask, no result is set, but mDir is still deleted.
                Bitmap mask = BitmapFactory.decodeResource(getResources(), SkyPenConst.mIconFrameMaskRes[mIconFrameIndex]);
                if (mask != null) {
                    // The mask is cut out of the crop with DST_OUT at 48dp by 48dp. The bitmap is
                    // returned in the "data" extra.
                    Bitmap finalBitmap = Util.cropMasking(SkyPenEdit.this,
                            myCrop, mask,
                            Util.getPxFromDip(SkyPenEdit.this, 48),
                            Util.getPxFromDip(SkyPenEdit.this, 48), PorterDuff.Mode.DST_OUT);
                    Intent iconIntent = new Intent();
                    iconIntent.putExtra("data", finalBitmap);

                    setResult(Activity.RESULT_OK, iconIntent);
                }
                Util.deleteDir(mDir);
            } else if ( newNote == 8 ) {

                // For a page that is not in edit mode, the jump target is lowered by one when the
                // current position is at or before it.
                if ( mEditMode == false ) {
                    if ( mPosition <= mJumpPotision ) {
                        mJumpPotision--;
                    }
                }

                int index = getIdByPosition( mJumpPotision );

                i = new Intent ( this, SkyPenEdit.class );
                i.putExtra( "PAGE_STATE", 4 );
                i.putExtra( "FOLDER_INDEX", mFolderId );
                i.putExtra( "FIRST_PGAE_INDEX", mCurrFolderIndex );
                i.putExtra( "EDIT_TYPE", 8 );
                i.putExtra( "INDEX", index );
                i.putExtra( "TEMPLATE_SET", mTemplateType);
                if (templateType == 15) {
                    i.putExtra("USER_TEMPLATE_ID", mTemplateUserId);
                    i.putExtra( "EDIT_MODE", 1);
                }
                if (mCallInfo != null) {
                    i.putExtra("CALL_INFO", mCallInfo);
                }
            } else {
                // Any other value opens a new page at index 0. The template type comes from the
                // parameter, not from mTemplateType.
                i = new Intent ( this, SkyPenEdit.class );
                i.putExtra( "PAGE_STATE", 4 );
                i.putExtra( "FOLDER_INDEX", mFolderId );
                i.putExtra( "FIRST_PGAE_INDEX", 0 );
                i.putExtra( "INDEX", 0 );

                i.putExtra( "TEMPLATE_SET", templateType);
                if (templateType == 15) {
                    i.putExtra("USER_TEMPLATE_ID", mTemplateUserId);
                    i.putExtra( "EDIT_MODE", 1);
                }
            }

            // The editor reloads itself in place with the new Intent and does not start a new
            // activity. clearResource() must run before init(). The focus callback is replayed by
            // hand, and mRunSave is cleared only after the reload.
            if ( i != null ) {
                if (LOG) {
                    Log.e(TAG, "toastPopupNoti()++");
                }
                clearResource();
                setIntent(i);
                init();
                onWindowFocusChanged(true);
                mRunSave = false;
            } else {
                memoFinish( false );
            }
        } else {
            mHandler.sendEmptyMessage( 4 );
        }
    }
    /**
     * One dialog is reused across calls and shown only if it is not already visible.
     */
    private void savingPopupRun(int title, int msg) {
        if ( mProgressDialogRun == null ) {
            mProgressDialogRun = new ProgressDialog(SkyPenEdit.this);
        }

        if ( mProgressDialogRun.isShowing() == false ) {
            mProgressDialogRun.setMessage( getString( msg ) );
            mProgressDialogRun.setCancelable( false );
            // The key listener returns true for every key, Back included, so the dialog cannot be
            // closed while it is showing.
            mProgressDialogRun.show();
            // Swallow all keys while saving
            mProgressDialogRun.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey( DialogInterface dialog, int keyCode, KeyEvent event ) {
                    return true;
                }
            });
        }
    }


	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);

		if(mMainLayout != null){
			exitAddItemEditMode();

			// Assumes mDrawLayerFocusIndex is a valid index into mAddDrawLayerInfo. A stroke still
			// being drawn is ended before the views change.
			if( mAddDrawLayerInfo != null
				&& mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen != null
				&& mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen.getTouchMode() == true ){
				mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen.touchActionUp(false);
			}

			if(mSettingPopup.getPopupState() != 0)
				aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);

			if(mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Text)].isActivated()){
				if(mSpoid != null) closeSpoidMode();
				setTextInsertMode(true);
			}

			if((mOneHandPopupLayout != null)&&(mOneHandPopupLayout.getVisibility() == View.VISIBLE)){
				if(mOneHandPopup != null) mOneHandPopup.closePopup();
			}

			if(mDatePicker != null){
				if(mDatePicker.isShowing()) mDatePicker.dismiss();
				mDatePicker = null;
			}

			if(mEditMode == true)
				setTitle(getString(R.string.edit));
			else
				setTitle(getString(R.string.newmemo));

			// These steps run only when the orientation differs from the stored mOrientationState.
			// A font scale or language change alone skips them.
			if(mOrientationState != newConfig.orientation){
				closeDrawObjectView();

				if(mSpoid != null) closeSpoidMode();

				if(mHandWriteLayout.getVisibility() == View.VISIBLE){
					// Hand write mode is left here only while the setting popup is closed (state
					// 0).
					if(mSettingPopup.getPopupState() == 0){
						closeHandWriteMode();
						changeSettingValue();
					}
				}
			}

			// A font scale or language change leaves open dialogs showing old text, so they are
			// dismissed and the options menu is rebuilt.
			if((Float.compare(newConfig.fontScale, mFontScale) != 0)
				|| !newConfig.locale.getLanguage().equals(mLocale)){
				if((mSharePopup != null) && (mSharePopup.isShowing()))
					mSharePopup.dismiss();
				if((mSelectPopup != null) && (mSelectPopup.isShowing()))
					mSelectPopup.dismiss();
				if((mNewNotePopup != null) && (mNewNotePopup.isShowing()))
					mNewNotePopup.dismiss();
				if((mEffectPopup != null) && (mEffectPopup.isShowing()))
					mEffectPopup.dismiss();
				if((mOpenFolderPopup != null) && (mOpenFolderPopup.isShowing()))
					mOpenFolderPopup.dismiss();
				if((mDatePicker != null) && (mDatePicker.isShowing()))
					mDatePicker.dismiss();
				if((mSkyDatePicker != null) && (mSkyDatePicker.isShowing()))
					mSkyDatePicker.dismiss();
				if((mRecordPopup != null) && (mRecordPopup.isShowing()))
					mRecordPopup.dismiss();

				if(mEditModeType == 2 && !mEditMode){
					if(findViewById(R.id.GuideTemplate).getVisibility() == View.VISIBLE)
						((TextView) findViewById(R.id.GuideTemplate)).setText(R.string.guide_template);
				}

				if(findViewById(R.id.GuideIconMaking).getVisibility() == View.VISIBLE)
					((TextView) findViewById(R.id.GuideIconMaking)).setText(R.string.guide_icon_making);


				mMenu.clear();
				onCreateOptionsMenu(mMenu);
				// The new values are stored so the next change is compared against them.
				mFontScale = newConfig.fontScale;
				mLocale = newConfig.locale.getLanguage();

				mCoverEdit.setText(R.string.cover);
				// The save item is shown again after the menu has been rebuilt.
				mMenu.findItem(R.id.action_save).setVisible(true);
			}

			// The picker is released and set to null so that it is created again with the new
			// resources.
			if(mColorPicker != null ){
				mColorPicker.clearRes();
				mColorPicker = null;
			}

			initAniPopupLayout();
			initPenKind();
			initSeekbar();
			initColorTable();
			initFontStyle();
			initTextBgBtn();
			initAddItemPopup();
			initEditView();

			if(mEditModeType == 2)
				setActionBtn();
			else
				setBtnForIntentAction();

			if(getResources().getBoolean(R.bool.pen_used)){
				if(mTemplateType == 2){
					initHwr();

					// Only layers after the first get the text button and the add item. The first
					// layer instead offers text conversion.
					if(mDrawLayerFocusIndex > 0){
						mMenu.findItem(R.id.action_add).setVisible(true);
						mMenu.findItem(R.id.action_addtemplate).setVisible(false);
						mMenu.findItem(R.id.action_convertText).setVisible(false);
						mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Text)].setVisibility(View.VISIBLE);
					}else{
						mMenu.findItem(R.id.action_add).setVisible(false);
						mMenu.findItem(R.id.action_addtemplate).setVisible(false);
						mMenu.findItem(R.id.action_convertText).setVisible(true);
						mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Text)].setVisibility(View.GONE);
					}

					mViewOption.findViewById(R.id.DrawLayerBtnLayout).setVisibility(View.GONE);
					mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Hand)].setVisibility(View.GONE);
					mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_ImgAdd)].setVisibility(View.GONE);
					mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_PrevEdit)].setVisibility(View.GONE);
					mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_NextEdit)].setVisibility(View.GONE);
					mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_AddNextEdit)].setVisibility(View.GONE);

					mCoverEdit.setVisibility(View.GONE);

					if(mAddDrawLayerInfo != null && mAddDrawLayerInfo.get(0).mDrawPen != null)
						mAddDrawLayerInfo.get(0).mDrawPen.setConverText(true);
				}
			}

			if(isHandWriteMode){
				if(mHandWriteEdit != null){
					// The pen setting value is divided by the screen density and truncated. For
					// example, 30 at density 2.0 gives a preview strip 15 high.
					int StrokeWidth = (int) (SettingInfo.getPenSettingIdx(1, 0) / getResources().getDisplayMetrics().density);

					if(mPenSetViewLayout != null)
						mPenSetViewLayout.setLayoutParams( new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, StrokeWidth) );
				}
			}

			// In landscape the hand button in the add popup is always disabled. The toolbar hand
			// button is disabled only when USE_DRAW_TEXT_ENGIN is false.
			if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
				mPopupHandBtn[Util.findBtn(SkyPenConst.mAddHandItemsId, R.id.Btn_Hand)].setEnabled(false);

				if( SkyPenFeature.USE_DRAW_TEXT_ENGIN == false )
					setBtnEnable( mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Hand)], false );
			}
			else{
				mPopupHandBtn[Util.findBtn(SkyPenConst.mAddHandItemsId, R.id.Btn_Hand)].setEnabled(true);

				setBtnEnable( mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Hand)], true );
			}

			if(mAddRecord != null && !mAddRecord.isEmpty()){
				for(int i = 0; i < mAddRecord.size(); i++){
					mAddRecord.get(i).setRerecBtnText(R.string.record_rerec);
				}
			}

			// In mode 2 the text being edited is either restored or re-added. It is restored if it
			// is already one of the added items of type 3, and added as a new item otherwise.
			if(mAddObject != null && mAddObject.getMode() == 2){
				AddText text = mAddObject.getEditTextView();

				if(text != null){
					boolean exist = false;

					if (mAddItems != null && mAddItems.isEmpty() == false) {
						for (int i = 0; i < mAddItems.size(); i++) {
							if (mAddItems.get(i).getItemType() == 3) {
								AddText originText = castAddTextItem(mAddItems.get(i));

								if (originText.equals(text) == true) {
									exist = true;
									break;
								}
							}
						}
					}

					if(exist == true) {
						// Hand writing input mode is restored only if the text is not blank after
						// trimming.
						if(TextUtils.isEmpty(text.getTextString().trim()) == false)
							text.setHWinputMode();

						// The cursor position is checked again only when the display is rotated
						// away from ROTATION_0.
						if (getWindowManager().getDefaultDisplay().getOrientation() != Surface.ROTATION_0)
							text.cursorPositionCheck();
					}else{
						addHWTextItem();
						mAddObject.setPos(false);
					}
				}
			}

			if(mSetBrushLayout != null){
				if(mSetBrushLayout.getVisibility() == View.VISIBLE)
					setBrushStyleMode(true);
			}

			setDummyImgText();
			setItemZoomRate();
			setPageInfoBg(checkHideNavi());
		}
	}

	public void gotoVideoCamera(int activityType){
		try{
			Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
			// The limit is given in seconds, so 60*60 = 3600 allows one hour of video.
			intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 60*60);
			startActivityForResult(intent, activityType);
		}catch(Exception e){
			Toast.makeText(this, R.string.not_excute_app, Toast.LENGTH_SHORT).show();
		}
	}

	public void gotoVideoAlbum(final int activityType){
		try{
			final Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "vnd.android.cursor.dir/video");
			Handler handler = new Handler();
			// The picker is launched 250 ms later on this thread's looper rather than immediately.
			handler.postDelayed(new Runnable(){
				public void run(){
					startActivityForResult(intent, activityType);
				}
			}, 250L);
		}catch(Exception e){
			Util.callToast(mToast, R.string.not_gallery);
		}
	}

	public void gotoTakePic(int activityType){
		try{
			// Records which request started the capture so the result can be handled for it.
			mCropActivity = activityType;
			if(activityType == 3){
				// Request type 3 uses a separate attach action and asks for the data back instead
				// of writing to a file.
				Intent intent = new Intent("almero.SKYCamnote.action.ATTACH_CONTENTS_CAMNOTE");
				intent.putExtra("return-data", true);
				startActivityForResult(intent, activityType);
			}
			else{
				clearCaptureUri();
				// The file name is the current time in milliseconds, for example
				// "1700000000000.jpg".
				String tempFilePath = String.valueOf(System.currentTimeMillis()) + ".jpg";
				File file = new File(SkyPenConst.SKYPEN_PATH, tempFilePath);

				// Only request type 5 gets a plain file URI under SKYPEN_PATH. Other types get a
				// content URI for a temp photo path. The authority string must match the provider
				// that the app declares.
				if(activityType == 5)
					mCapturePicUri = Uri.fromFile(file);
				else
					mCapturePicUri = FileProvider.getUriForFile(this, "com.almero.app.skypen.fileprovider", new File(Util.pathForTempPhoto(this, tempFilePath)));

				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes the picture to mCapturePicUri, which is kept in a field so the
				// result can be read later.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturePicUri);
				intent.putExtra("return-data", true);
				startActivityForResult(intent, activityType);
			}
		} catch(Exception e){
			Toast.makeText(this, R.string.not_excute_app, Toast.LENGTH_SHORT).show();
		}
	}

	public void gotoCameraAlbum(int activityType){
		if(LOG) Log.e(TAG, "gotoCameraAlbum() activityType:" + activityType);
		try{
			mCropActivity = activityType;
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
			intent.setType("image/*");
			startActivityForResult(intent, activityType);
		}catch(Exception e){
			Util.callToast(mToast, R.string.not_excute_app);
		}
	}

	public void gotoCropImage(int backType, Uri uri){
		Boolean isImage = checkImageFile(uri);

		if(isImage == false){
			Util.callToast(mToast, R.string.not_image);
		}
		else{
			int width = mEditWidth;
			int height = mEditHeight;

			// For request 11 the crop ratio follows the selected image item, minus a 10 dp + 20 dp
			// gap. At density 2.0 the gap is 60 px, so a 700 px wide item gives 640.
			// mSelectTemplet must index an AddImage.
			if(backType == 11){
				int gap = Util.getPxFromDip(SkyPenEdit.this, 10) + Util.getPxFromDip(SkyPenEdit.this, 20);
				width = mAddItems.get(mSelectTemplet).getViewWidth() - gap;
				height = ((AddImage)mAddItems.get(mSelectTemplet)).getImageHeight() - gap;
			}
			try{
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setDataAndType(uri, "image/*");
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.putExtra("crop", "true");
				// The width and height serve only as the crop aspect ratio.
				intent.putExtra("aspectX", width);
				intent.putExtra("aspectY", height);
				intent.putExtra("noFaceDetection", true);
				intent.putExtra("scale", true);
				// The cropped result is written as JPEG to getCropUri() instead of being returned
				// in the intent.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, getCropUri());
				intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
				startActivityForResult(intent, backType);
			}catch(Exception e){
				Util.callToast(mToast, R.string.error);
			}
		}
	}

	public boolean checkImageFile(Uri uri){
		// Reports whether the URI can be decoded as an image. A null URI, string or path gives
		// false.
		boolean isImage = false;
		if(uri == null || uri.toString() == null || uri.getPath() == null) {
			return false;
		}

		String Token = uri.toString();
		String filepath = uri.getPath();
		if(Token.indexOf("content://") >= 0){
			// URIs from these content providers are accepted without decoding them.
			if (Token.indexOf("//com.android.gallery3d.provider/picasa/item/") >= 0) return true;
			else if(Token.indexOf("//com.google.android.apps.photos.content/") >= 0 || Token.indexOf("//com.android.email.attachmentprovider/") >=0) return true;
			else if(Token.indexOf("//com.android.providers.downloads.documents") >=0) return true;
			else if(Token.indexOf("//com.android.externalstorage.documents") >= 0) return true;
			else if(Token.indexOf("//com.android.providers.media.documents") >= 0){
				// Media document ids have the form "type:id", so "image:42" yields "42". The id is
				// used to look up the file path in the _data column.
				String id = DocumentsContract.getDocumentId(uri).split(":")[1];
				String[] column = { MediaStore.Images.Media.DATA };
				Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column, BaseColumns._ID + "=?", new String[]{ id }, null);
				// No matching row means no file path is known, so the URI is not treated as an
				// image.
				if(c.getCount() == 0){
					c.close();
					return false;
				}
				c.moveToNext();
				filepath = c.getString(c.getColumnIndex(MediaStore.MediaColumns.DATA));
				c.close();

			} else if(Token.indexOf("//com.almero.app.skypen.fileprovider") >= 0) return true;
			else{
				// Any other content URI is queried directly for its _data column to get a file
				// path.
				Cursor c = getContentResolver().query(uri, null, null, null, null);
				if (c == null) {
					return false;
				}
				try {
					int col = c.getColumnIndex(MediaStore.MediaColumns.DATA);
					if (!c.moveToNext() || col < 0) {
						return false;
					}
					filepath = c.getString(col);
				} finally {
					c.close();
				}
			}
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decoding at 1/128 scale keeps memory use small. Only whether decoding succeeds matters,
		// so a null bitmap means not an image.
		options.inSampleSize = 128;

		isImage = BitmapFactory.decodeFile(filepath, options) == null ? false:true;
		return isImage;
	}

	/**
	 * Returns null for a null URI. The result is scaled to fit 70% of the edit area with the
	 * aspect ratio kept; any failure shows the not_image toast.
	 */
	public Bitmap resizeTempletBitmap(Uri uri){
		Bitmap resBitmap = null;
		Bitmap tempBitamp = null;
		
		if(uri == null || uri.toString() == null || uri.getPath() == null){
			return resBitmap;
		}
		
		String Token = uri.toString();
		String filepath = uri.getPath();
		
		Bitmap selectImageBitmap = null;
		int image_width = 0;
		int image_height = 0;

		// Target box before aspect fitting. For an 800x1200 edit area it is 560x840.
		int width = (int)(mEditWidth * 0.7);
		int height = (int)(mEditHeight * 0.7);
		
		try{
	        // Gallery, Gmail and Photos/email URIs are decoded straight from the stream. Every
	        // other content URI is resolved to a file path and decoded further down.
	        if (Token.indexOf("content://") >= 0) { // gallery3d, gmail, external
	        	if (Token.indexOf("//com.android.gallery3d.provider/picasa/item/") >= 0) { // com.android.gallery3d.provider - picasa
	        		InputStream is = getContentResolver().openInputStream(uri) ;
	        	    selectImageBitmap = BitmapFactory.decodeStream(is);
	        	    if (is != null) {
	        	    	is.close();
	        	    }
	        		
	        	} else if ((Token.indexOf("//gmail-ls/") >= 0) && 
	        			   (Token.indexOf("@gmail.com/messages/") >= 0) &&
	        			   (Token.indexOf("/attachments") >= 0) &&
	        			   (Token.indexOf("/BEST/false") >= 0)) { // gmail
	        		InputStream is = getContentResolver().openInputStream(uri) ;
	        	    selectImageBitmap = BitmapFactory.decodeStream(is);
	        	    if (is != null) {
	        	    	is.close();
	        	    }
	        		
	        	} else if ((Token.indexOf("//com.google.android.apps.photos.content/") >= 0) ||
	        			   (Token.indexOf("//com.android.email.attachmentprovider/") >= 0)) { // Google Photos, email attachments
	        		InputStream is = getContentResolver().openInputStream(uri) ;
	        	    selectImageBitmap = BitmapFactory.decodeStream(is);
	        	    if (is != null) {
	        	    	is.close();
	        	    }
	        	    
	        	} else {
	        		// The document id has the form "type:id". The part after the colon is the row
	        		// id in the external images table.
	        		if (Token.indexOf("//com.android.providers.media.documents") >= 0) {
	                        String wholeID = DocumentsContract.getDocumentId(uri);
	                        // Split at colon, use second item in the array
	                        String id = wholeID.split(":")[1];
	                        String[] column = { MediaStore.Images.Media.DATA };
	                        // where id is equal to
	                        String sel = MediaStore.Images.Media._ID + "=?";
	                        Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
	                                                              column, sel, new String[] { id }, null);
	                        // With no matching row there is no path to read, so the method returns
	                        // null before any decode.
	                        if(c.getCount() == 0) {
	                        	c.close();
	                        	return null;
	                        }
	                        
	                        c.moveToNext();
	                        filepath = c.getString(c.getColumnIndex(MediaStore.Images.Media.DATA));
	                        c.close();
	                } else if (Token.indexOf("//com.android.providers.downloads.documents") >= 0) {
	                        String id = DocumentsContract.getDocumentId(uri);
	                        Uri contentUri = ContentUris.withAppendedId(
	                                Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
	                        String pd = Util.getDataColumn(this, contentUri, null, null);
	                        filepath = pd;
	                } else if (Token.indexOf("//com.android.externalstorage.documents") >= 0) {
	                        final String docId = DocumentsContract.getDocumentId(uri);
	                        final String[] split = docId.split(":");
	                        final String type = split[0];

	                        // "primary" maps to the main external storage directory. Any other
	                        // volume maps to the SD storage directory, and the path becomes null
	                        // when that directory is missing.
	                        if ("primary".equalsIgnoreCase(type)) {
	                                filepath = Environment.getExternalStorageDirectory() + "/" + split[1];
	                        } else {
	                                File SdFile = Util.getSdStorageDirectory(this);
	                                if(SdFile != null) {
		                                filepath = SdFile.getAbsolutePath() + "/" + split[1];
	                                } else {
	                                	filepath = null;
	                                }
	                        }
	                } else { // general
	                        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
	                        if(cursor.getCount() == 0) {
	                        	cursor.close();
	                        	return null;
	                        }
	                        
	                        cursor.moveToNext();
	                        try {
	                        	filepath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
	                        } finally {
	                        	cursor.close();
	                        }
	                        // If the DATA column still holds a content URI, the URI path is used
	                        // with its leading "/image/" (7 characters) removed. This assumes the
	                        // path starts with that prefix.
	                        if(filepath.indexOf("content://") >= 0) {
	                            filepath = uri.getPath();
	                            filepath =  filepath.substring("/image/".length());
	                        }
	                }
	                	}
	       }
	        
	        // A stream-decoded bitmap already carries its real size. Otherwise the size is read
	        // from the file at filepath.
	        if(selectImageBitmap == null) {
	        	image_width = Util.getBitmapOfWidth(filepath);
		        image_height = Util.getBitmapOfHeight(filepath);	        	
	        } else {
	        	image_width = selectImageBitmap.getWidth();
	        	image_height = selectImageBitmap.getHeight();
	        }

		    if (image_width > 0 && image_height > 0) {
		    	BitmapFactory.Options options =new BitmapFactory.Options();
		    	// The longer side fills the target box and the other side is scaled in integer
		    	// math. For a 1000x500 image in a 560x840 box, height becomes 500*560/1000 = 280
		    	// and width stays 560.
		    	if(image_width > image_height){
		    		height = (int) ((image_height * width) / image_width);
		    	}else if(image_width < image_height){
		    		width = (int) ((image_width * height) / image_height);
		    	}else{
		    		width = Math.min(width, height);
		    		height = width;
		    	}
	
		    	// Sub-sampling only affects decodeFile. A bitmap decoded from a stream is already
		    	// full size. For example, 1280x900 gives 2, and 1281 on either side gives 4.
		    	if ((image_width < 640) && (image_height < 640)) {
		    		options.inSampleSize = 1;
		    	} else if ((image_width < 1281) && (image_height < 1281)) {
		    		options.inSampleSize = 2;
		    	} else {
		    		options.inSampleSize = 4;
		    	}
	
		    	if(selectImageBitmap == null) {
		    		tempBitamp = BitmapFactory.decodeFile(filepath, options);
		    	} else {
		    		tempBitamp = selectImageBitmap;
		    	}
		    	
		    	resBitmap = Util.bitmapResize(tempBitamp, width, height);
		    	resBitmap = Util.setTransBitmap(this, resBitmap);
		    	// The source bitmap is recycled here, so it must not be referenced after this
		    	// point.
		    	tempBitamp.recycle();
	        }else {
	        	Util.callToast(mToast, R.string.not_image);
		    }
		}catch(Exception e) {
			Util.callToast(mToast, R.string.not_image);
	    }
		
		return resBitmap;
		
	}
	
	/**
	 * Makes sure the crop file exists and returns its file URI. A failure to create it is ignored,
	 * and the URI is returned anyway.
	 */
	public Uri getCropUri() {
		String FilePath = cropFilePath();
		
        File cropFile = new File(FilePath);
        try {
        	cropFile.createNewFile();
        } catch(IOException e) {
        	e.getStackTrace();
        }
        
        return Uri.fromFile(cropFile);		
	}
	
	/**
	 * Creates the app directory if it is missing. The file name is fixed, so each crop overwrites
	 * the previous one.
	 */
	public String cropFilePath() {
        String FilePath;
        
        File file = new File(SkyPenConst.SKYPEN_PATH);
		if(!file.isDirectory()) file.mkdirs();
		
		FilePath = SkyPenConst.SKYPEN_PATH+"/Crop.jpg";
        return FilePath;
	}
	
	public String cropDrawFilePath() {
		String PASTE_CROP_FILENAME = "ImageCrop.png";
		String FilePath;

		// The paste crop image lives in the app cache directory under a fixed name.
		FilePath = getCacheDir().getPath()+"/"+PASTE_CROP_FILENAME;

		return FilePath;
	}

	/**
	 * When picker is 0, colorIndex is an index into mMemoColorTable; any other picker passes
	 * colorIndex as the colour itself. Nothing happens while mColorSetTable[7] is null.
	 */
	public void changeSampleViewColor(int picker, int colorIndex) {
		int color;
		
		if(LOG) Log.e(TAG, "changeSampleViewColor() picker : "+ picker +", colorIndex : "+colorIndex);

		if(mColorSetTable[7] != null) {
			if(picker == 0) {
				color = AppColorTable.mMemoColorTable[colorIndex];
			} else {
				color = colorIndex;
			}
			
			mSettingLayout.invalidate();
			
			mSaveColor = color;
			
			// Pen settings change only when the text tool is not active. While it is active, only
			// mSaveColor is updated.
			if(mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Text)].isActivated() == false)
			{
				if(LOG) Log.e(TAG," |-- mPenKind : "+SettingInfo.mPenKind +", color : "+color);
				SettingInfo.setPenSetting(SettingInfo.mPenKind, 1, color);
				SettingInfo.setPenSetting(SettingInfo.mPenKind, 2, 1);
				mSampleView.setUpPen(SettingInfo.mPenKind,false);
				mSampleView.drawSampleView();
				// For pen kind 22 the pen preview strip keeps its background.
				if(SettingInfo.mPenKind!=22){
					mPenSetViewLayout.setBackgroundColor(color);
				}
			}
		}
	}
	
	private void addNewWriteFrame() {
		int subheight = 0;
		
		if(mPageInfoSubLayout != null) {
			// Height of the page info bar less a 10 dp margin, or 0 when that bar does not exist.
			subheight = mPageInfoSubLayout.getHeight() - Util.getPxFromDip(this, 10);
		}
		
		mHandWriteFrame = getNewWriteFrame(mHandWriteEditLayout.getEditWidth(),mHandWriteEditLayout.getEditHeight(),subheight);
	}
	
	private HandWriteFrame getNewWriteFrame(int editWidth, int editHeight, int subheight){
		HandWriteFrame handFrame = new HandWriteFrame(this, mEditWidth, mEditHeight,editWidth,editHeight,subheight);
		handFrame.setListener(this);
		handFrame.setFocusable(false);
		return handFrame;
	}
	
	private HandWriteEdit getNewWriteEdit(int width,int height){
		HandWriteEdit handedit = new HandWriteEdit(this, mEditWidth, mEditHeight,width,height);
		handedit.setFocusable(false);
		handedit.setListener(this);
		return handedit;
	}
	
	private void addNewWriteEdit(){
		// Releases the previous edit view before replacing it, so only one HandWriteEdit holds
		// resources at a time.
		if(mHandWriteEdit!=null){
			mHandWriteEdit.clearResource();
			mHandWriteEdit = null;
		}
		// The frame size is divided by the current zoom. A 600 px frame at zoom 1.5 gives a 400 px
		// edit view.
		mHandWriteEdit = getNewWriteEdit((int) (mHandWriteFrame.getFrameWidth() / mTempZoom),(int) (mHandWriteFrame.getFrameHeight()/ mTempZoom));
		if(mHandWriteEdit!=null){
			mHandWriteEditLayout.setEditView(mHandWriteEdit,true);
			mHandWriteEdit.setUpPen(SettingInfo.mPenKind);
			mHandWriteEdit.setZoom(mHandWriteEditLayout.getEditWidth(),mHandWriteEditLayout.getEditHeight());
			setHandEditBg();
		}
	}
	
	private void closeWriteEdit(){
		if(mHandWriteFrame!=null){
			mHandWriteEditLayout.setEditView(mHandWriteEdit,false);
		}
	}
	
	@Override
	public void closeHandWriteMode() {
		// UI restoration runs only when hand write mode was on. Removing the frame and restoring
		// the pen below run on every call.
		if(isHandWriteMode == true) {
		        isHandWriteMode = false;
		        
				if(mSettingPopup.getPopupState() != 0) {
					aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
				}
		        setHandwritingOnDrawingView();
		        closeWriteEdit();
		        if(mSpoidBtn != null) {
		        	setBtnEnable(mSpoidBtn, !mDragMode);		        	
		        }
		        setBtnEnable(mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_Drag)], true);
				mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_Drag)].setVisibility(ImageButton.VISIBLE);
				
				mToolbarBtnLayout.setVisibility(ViewGroup.VISIBLE);
				mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Hand)].setActivated(false);
				mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_BtnHide)].setImageResource(R.drawable.btn_toolbar_close);
				reTransY();
				if(checkHideNavi()) {
					showHideNavi(false);
				}
		}
		if(mHandWriteFrame!=null){
			ViewGroup layout = (ViewGroup) findViewById(R.id.EditFaceLayout);
			layout.removeView(mHandWriteFrame);
			mHandWriteFrame.setMove(false);
		}
		// For pen kind 22 the preview strip is rebuilt from the backed-up pen. The stored width is
		// divided by display density, so 6 at density 2.0 gives a 3 px strip.
		if(mBackupPenMode == 22){
			int StrokeWidth = (int)((float)SettingInfo.getPenSettingIdx(mBackupPen, 0)/getResources().getDisplayMetrics().density);
			int color = SettingInfo.getPenSettingIdx(mBackupPen, 1);
			mPenSetViewLayout.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, StrokeWidth)); 
			mPenSetViewLayout.setBackgroundColor(color);
			// Bounds check, because mBackupPen indexes the toolbar image array.
			if(mBackupPen < SkyPenConst.mPenKindToolBarImageRes.length) {
				mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Draw)].setImageResource(SkyPenConst.mPenKindToolBarImageRes[mBackupPen]);
			}
		}
		
		changePenMode(mBackupPen);
		changeSettingValue();
		mHandWriteLayout.setVisibility(ViewGroup.INVISIBLE);
		mEditSubLayout[5].setVisibility(ViewGroup.GONE);
	}
	
	private void setAttachHandWriteView(int kbdHeight) {
		if(mHandler != null) {
			// Drops a pending message 2 so an earlier queued request does not run after this one.
			mHandler.removeMessages(2);
		}
		
		if(mHandWriteFrame != null) {
			mHandWriteFrame.autoMoveFrame(kbdHeight);
		}
		// A value of 1 recreates the edit view at the frame's new size.
		if(kbdHeight == 1){
			closeWriteEdit();
			addNewWriteEdit();
		}
		System.gc();
	}
	
	public void memoFinish(boolean setResult) {
		// Set before anything else so later callbacks can tell the activity is finishing.
		mFinishStatus = true;	
		// Pen kind 22 is swapped back to the backed-up mode before saving, so kind 22 is never
		// written by save_dat here.
		if(SettingInfo.mPenKind==22){
			SettingInfo.mPenKind=mBackupPenMode;
		}
	
		SettingInfo.save_dat(this);
		
		// The result broadcast carries the folder index and item index. It is sent only when
		// setResult is true.
		if(setResult) {
			Intent intent = new Intent();
			intent.setAction("com.almero.app.skypen.draw_result");
			intent.putExtra("FIRST_PGAE_INDEX", mCurrFolderIndex);			
			intent.putExtra("INDEX", mCurrIndex);
			
			sendBroadcast(intent);
			
		}
		
		if(mAddDrawLayerInfo != null)
		{
			// Undo history of every draw layer is cleared before the activity finishes.
			for(int Index =0; Index < mAddDrawLayerInfo.size(); Index++)
			{
				mAddDrawLayerInfo.get(Index).mDrawPen.clearUndoAllData();
			}
		}
		
		finish();	
	}

	@Override
	public void resetColorTable(){
		for(int Index = 0; Index < mColorSetTable.length; Index++)
		{
			mColorSetTable[Index].mColorLayout.setActivated(false);
		}
	}	

	public void setColor(int color){
		int index;
		resetColorTable();
		closeSpoidMode();
		// Writes the pen colour unless an item is in edit mode 3 or the text tool is active. Those
		// two cases colour the text settings popup and the focused text item instead.
		if(whichItemEditMode()!=3 && mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Text)].isActivated() == false){
			SettingInfo.setPenSetting(SettingInfo.mPenKind, 1, color);
			SettingInfo.setPenSetting(SettingInfo.mPenKind, 2, 1);
			mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen.setUpPen(SettingInfo.mPenKind);
			if(mObjectPen!=null) mObjectPen.setUpPen(SettingInfo.mPenKind);
			if(mHandWriteEdit!=null){
				mHandWriteEdit.setUpPen(SettingInfo.mPenKind);
			}
			
		}else{
			index = getNowItemIndex();
			if(mSettingPopup.getPopupKind() == 1){
				mTextSampleView.setTextColor(color);
				mFontInfo.mColor = color;
				mFontInfo.mColorType = 1;
				if(index!=-1){
					castAddTextItem(mAddItems.get(index)).setFontColor(color);
				}
			}else if(mSettingPopup.getPopupKind() == 7){
				if(mTextBgColorBtn.isActivated() == true){
					// A zero transparency would hide the new fill colour, so alpha 128 and
					// progress 127 are applied first.
					if(mTransSeekbar.mControlBar.getProgress()==0){
						mFontInfo.mBackFillColor = Util.makeColorFromARGB(0, 128, mFontInfo);
						mTransSeekbar.mControlBar.setProgress(127);
						
					}
					int fillColor = Util.makeColorFromARGB(1, color, mFontInfo);
					mFontInfo.mBackFillColor = fillColor;
					if(index!=-1){
						castAddTextItem(mAddItems.get(index)).setBackStyle(mFontInfo);
					}
			}else if(mTextBgLineBtn.isActivated() == true){
					// A zero line size would hide the new line colour, so size 5 is applied first.
					if(mSizeSeekbar.mControlBar.getProgress()==0){
						mFontInfo.mBackLineSize =5;
						mSizeSeekbar.mControlBar.setProgress(5);
					}
					mFontInfo.mBackLineColor = color;
					if(index!=-1){
						castAddTextItem(mAddItems.get(index)).setBackStyle(mFontInfo);
					}
				}
				mTextSampleLayout.setBackgroundDrawable(Util.getTextBackDrawable(this,mTextSampleLayout.getWidth(),mTextSampleLayout.getHeight(), mFontInfo));
			}
		}
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			// Clears only when shake clear is enabled, the X-axis acceleration exceeds 20 in
			// magnitude, and no clear is already locked. mClearLock blocks repeats until it is
			// reset; message 3 is posted 500 ms later.
			if((SettingInfo.getShakeClear()	== true ) && ( Math.abs(event.values[0])> 20 )&&(mClearLock == false))
			{
				mClearLock = true;
				clearUserEdit();
				if(mHandler != null) {
					mHandler.sendEmptyMessageDelayed(3, 500);
				}
			}
		}
	}
	
	/**
	 * Returns false and does nothing when the folder index is 0, a name already exists, or an
	 * edited memo has a count of 1. Otherwise it returns true after either discarding or naming
	 * and saving.
	 */
	public boolean createDefaultName(int mSaveTempletMode, int mTempletType, boolean checkSave){
		boolean ret = true;
		
		if((mCurrFolderIndex == 0) || (mFolderName != null) || ((mEditMode == true) && (mCount == 1))) {
			ret = false;
		} else {
			if(checkSave == false) {
				// Only a new memo's directory is deleted. An existing memo being edited keeps its
				// files when closed without saving.
				if(mEditMode == false) {
					Util.deleteDir(mDir);
				}
				memoFinish(false);				
			} else {
				// The default name is written to the _id of the first row of the refreshed cursor,
				// then the save proceeds.
				reFresheCursor(0);
				mFolderName = Util.getDefaultNoteName();			
				mCursor.moveToFirst();
				
				ContentValues temp = new ContentValues();
				int id = mCursor.getInt(mCursor.getColumnIndex("_id"));
				
				temp.put("name", mFolderName);			
				Util.setDbUpdate(this, id, temp);
				
				procSave(mSaveTempletMode, mTempletType);
			}
		}			

		return ret;
	}


	/**
	 * Asks for a folder name. When isSave is true it then saves with newNote and templateType;
	 * otherwise it deletes mDir and finishes without saving. It returns false only in edit mode,
	 * where nothing is shown.
	 */
	public boolean callCreateTemplateNamePopup(final int newNote, final int templateType,  final boolean isSave)
	{	
		boolean val = true;
		reFresheCursor(2);
	
		if(!mEditMode )
		{			
			if (mSelectPopup!= null && mSelectPopup.isShowing ()){
				
			}else {
				
				if (mSelectPopup!= null){
					mSelectPopup = null;	
				}
				
				final EditText  editText = new EditText(SkyPenEdit.this);
	
				editText.setFilters(new InputFilter[]{new lFilter(200, new lFilter.Callback() {			
					@Override
					public void lFilterMaxLenght() {

						Util.callToast(mToast, R.string.input_limit);
					}
				})});
				editText.setSingleLine();
				editText.setHint(R.string.create_foldername);
				mFolderName = "";
				

				AlertDialog.Builder popup = new AlertDialog.Builder(SkyPenEdit.this);			
				popup.setView(editText)
				.setCancelable(true)
				.setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id)
					{
						 mFolderName = editText.getText().toString().trim();
		
						 // The trimmed name is checked again here, and an empty one shows a toast
						 // instead of saving.
						 if(mFolderName.length() > 0)
						 {
							if (isSave==true){
								procSave (newNote, templateType);							
							}else{
								if(!mEditMode)
								{
									Util.deleteDir(mDir);
								}
								memoFinish(false);
							}
						
		
						 }
						 else
						 {
							Util.callToast(mToast, R.string.empty_name);
						 }
					}

				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id){

					}
				});

				
				if (SkyPenFeature.USE_NEW_DIALOG_COMPONENT == true)							
				{					
					popup.setIcon(-2);
				}
				
				mSelectPopup = popup.create();
				
				editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					
					@Override
					public void onFocusChange(View view, boolean hasFocus) {
						if (hasFocus) {
							// This keeps the soft keyboard up while the field has focus.
							// mSelectPopup is already created before the listener can fire.
							mSelectPopup.getWindow().setSoftInputMode(
									WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
						}
					}
				});
				
				mSelectPopup.setTitle(R.string.create_foldername);
				mSelectPopup.setOnShowListener(new DialogInterface.OnShowListener() {
					
					@Override
					public void onShow(DialogInterface dialog) {
						Button okButton = mSelectPopup.getButton(DialogInterface.BUTTON_POSITIVE);
						if (okButton != null) {
							// The OK button starts disabled because the field starts empty.
							// afterTextChanged enables it only for text that is not blank after
							// trimming, so a name of spaces alone cannot be submitted.
							okButton.setEnabled(false);
						}
						
						if(editText != null)
						{
							// The margins are set once the dialog is shown, when the field already
							// sits in the dialog's layout.
							FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
							param.setMargins(Util.getPxFromDip(SkyPenEdit.this, 14), Util.getPxFromDip(SkyPenEdit.this, 12), Util.getPxFromDip(SkyPenEdit.this, 14), Util.getPxFromDip(SkyPenEdit.this, 13));					
							editText.setLayoutParams(param);
							
							InputMethodManager inputManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
							inputManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
						}
					}
				});
				
				editText.addTextChangedListener(new  TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					
					}

					@Override
					public void afterTextChanged(Editable s) {
						Button okButton = mSelectPopup.getButton(DialogInterface.BUTTON_POSITIVE);
						if (okButton != null) {
							final String  str = editText.getText().toString().trim();
							
							if (TextUtils.isEmpty(str))
							{
								okButton.setEnabled(false);								
							}
							else{
								okButton.setEnabled(true);
							}
						}
					}
				});
				

				mSelectPopup.show();


			}		
		} 
		else{
			val = false;
		}
		
		return val;
	}



	/**
	 * Asks whether to save before leaving the editor. It does nothing while another popup is
	 * showing.
	 */
	public void callSetCancelPopup(final boolean isSave) {
		
		if (mSelectPopup!= null && mSelectPopup.isShowing ()){
			
		}else {			
			// While the dialog is up, drawing on the focused layer, the record buttons and video
			// playback are switched off, and onDismiss turns them back on. mDrawLayerFocusIndex
			// must be a valid index into the list here and in onDismiss, or get throws.
			if(mAddDrawLayerInfo != null && mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen != null)
			{
				mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen.setDrawing(false);
				mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen.setForeground(false);
			}
			
			if(mAddRecord != null && !mAddRecord.isEmpty())
			{
				for(int index = 0; index < mAddRecord.size(); index++)
				{
					mAddRecord.get(index).setButtonEnable(false);
				}
			}
			
			if(mAddVideo != null)
			{
				mAddVideo.setPlayEnable(false);		
			}
	
			// A previous dialog that is no longer showing is dismissed and dropped before the new
			// one takes its place.
			if (mSelectPopup!= null){
				mSelectPopup.dismiss ();
				mSelectPopup = null;
			}
			AlertDialog.Builder popup = new AlertDialog.Builder(SkyPenEdit.this);
			popup.setMessage(R.string.cancel_save)
			.setCancelable(true)
			.setNegativeButton(R.string.cancel,  new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id)
				{
					dialog.cancel();
				}
			})
			.setNeutralButton(R.string.no,  new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id)
				{
					// mFolderName is null only until the name popup has been built once, because
					// that resets it to "". After that, "no" discards the note without trying
					// createDefaultName.
					if (mFolderName==null){
						dialog.cancel();
						boolean val = createDefaultName(0,mTemplateType,isSave);
	
						if(val==false){
							if(!mEditMode)
							{
								Util.deleteDir(mDir);
							}
							memoFinish(false);
						}
					}else{
						if(!mEditMode)
						{
							Util.deleteDir(mDir);
						}
						memoFinish(false);
					}
				}
			});
			
			
			popup.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id)
				{
					// The dialog is closed first on purpose. On the UI thread the dismiss
					// completes at once, so mSelectPopup no longer reports showing and the name
					// popup requested below is not skipped.
					dialog.cancel();
					if( mIntentAction != null){
						if (mIntentAction.contentEquals("com.almero.app.skypen.action.EDIT_SKYPEN")){
							// The intent action picks the save code: EDIT_SKYPEN saves with 6,
							// EDIT_ICON with 9, and any other action with 0.
							procSave(6,mTemplateType);
						}else if (mIntentAction.contentEquals("com.almero.app.skypen.action.EDIT_ICON")){
							procSave(9,mTemplateType);
						}else{
							procSave(0,mTemplateType);
						}							
					}else{		
						if (mEditModeType==2){
							// callCreateTemplateNamePopup returns false only in edit mode, where
							// no name is asked for, so the note is saved straight away. It returns
							// true without opening anything while a popup is already showing.
							boolean val=callCreateTemplateNamePopup(6,mTemplateType,true);
							if(val==false){
								procSave(6,mTemplateType);
							}
						}else{
							boolean val=createDefaultName(0,mTemplateType,true);
							if(val==false){
								procSave(0,mTemplateType);
							}
						}

					}
				}
			});
			
			if (SkyPenFeature.USE_NEW_DIALOG_COMPONENT == true)							
			{					
				popup.setIcon(-2);
			}
	
			mSelectPopup = popup.create();
			mSelectPopup.setTitle(R.string.edit_cancel);					
			mSelectPopup.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
	
					if(mAddDrawLayerInfo != null && mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen != null)
					{
						mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen.setDrawing(true);
						mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen.setForeground(true);
					}
					
					if(mAddRecord != null && !mAddRecord.isEmpty())
					{
						for(int index = 0; index < mAddRecord.size(); index++)
						{
							mAddRecord.get(index).setButtonEnable(true);
						}
					}
					
					if(mAddVideo != null)
					{
						mAddVideo.setPlayEnable(true);		
					}
							
					// Once the dialog closes, drag mode is left. A toolbar hidden by drag mode
					// slides back in, and the hide button shows its close icon again.
					if(mDragMode == true)
					{
						setDragMode(false);
						
						if(mToolbarBtnLayout.getVisibility() == View.GONE)
						{
							AnimationSet aniset = new AnimationSet(true);
							aniset = Util.toolBarShowAni(aniset, mToolbarBtnLayout.getWidth());
							mToolbarBtnLayout.setVisibility(View.VISIBLE);
							
							mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_BtnHide)].setImageResource(R.drawable.btn_toolbar_close);
							mViewOption.startAnimation(aniset);
						}
					}
					
				}
			});
			mSelectPopup.show();
		}
	}


	
	/**
	 * Opens the setting popup for type: 1 for settings, 2 for hand writing, 3 for images, 4 for
	 * media and 6 for draw layers. Only one popup is open at a time.
	 */
	private void callAniPopup(int type)
	{
		if(LOG)Log.e(TAG, "callAniPopup() type:"+type+", penkind:"+SettingInfo.mPenKind);		
		
		if(mSettingPopup.getPopupState() != 0)
		{
			//하나씩만 사용되도록 하기 위해 실행되는 팝업을 종료
			aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false); 
		}


		// The first toolbar button's width is the unit for every popup size and offset below.
		int width = mToolBarBtn[0].getWidth();
		int toolbarWidth = mViewOption.getWidth();
		int toolbarHeight = mViewOption.getHeight();
		HorizontalScrollView scroll = (HorizontalScrollView)mViewOption.findViewById(R.id.ToolBarScrollView);
		int scrolloffset = 0;
		// In a dual window the toolbar scrolls, so offsets subtract the scroll position and the
		// toolbar width is fixed at eight buttons.
		if(mDualWindow==true && scroll != null)
		{
			scrolloffset = scroll.getScrollX();
			toolbarWidth = width * 8;
		}
		
		// A hidden button row adds eight button widths to the popup width.
		if(mToolbarBtnLayout.getVisibility() != View.VISIBLE)
		{
			toolbarWidth += (width * 8);
		}
		if(mIntentAction != null && mIntentAction.contentEquals("com.almero.app.skypen.action.EDIT_ICON")) 
		{
			toolbarWidth += (width);
		}
		// The layer list is hidden for every type except 6, which shows it again.
		mAddDrawLayerLayout.setVisibility(View.GONE);
		mSettingPopup.mViewLayout.setBackgroundResource(R.drawable.popup_bg);
		mSettingPopup.mViewLayout.setPadding(getResources().getDimensionPixelSize(R.dimen.anipopup_padding), 
				getResources().getDimensionPixelSize(R.dimen.anipopup_padding_top), 
				getResources().getDimensionPixelSize(R.dimen.anipopup_padding), 
				getResources().getDimensionPixelSize(R.dimen.anipopup_padding));        
		mSettingPopup.mViewLayout.removeAllViews();
		switch(type)
		{
			case 1:
			mSettingPopup.mViewLayout.addView(mSettingLayout);
			changeSettingValue();
	
			switch(mSettingPopup.getPopupKind())
			{
				case 0:
					{
					mSettingPopup.setLayoutWidth(toolbarWidth);
					mSettingPopup.setLayoutMargin(0, toolbarHeight, 0, 0);
					mSettingPopup.setPointLayoutMargin(((width*0)+(width/3))-scrolloffset, toolbarHeight, 0, 0);				
					
					
					
					break;
				}
	
				case 1:
					{
					mSettingPopup.setLayoutWidth(toolbarWidth);
					mSettingPopup.setLayoutMargin(0, toolbarHeight, 0, 0);
					// With width 60 and scrollX 30, the pointer sits at 240 + 20 - 30 = 230.
					mSettingPopup.setPointLayoutMargin(((width*4)+(width/3))-scrolloffset, toolbarHeight, 0, 0);
					break;
				}
	
				case 2:
					{
					mSettingPopup.setLayoutWidth(width * 8 - (width/3));
					mSettingPopup.setLayoutMargin(0, toolbarHeight, 0, 0);
					mSettingPopup.setPointLayoutMargin(((width*1)+(width/3))-scrolloffset, toolbarHeight, 0, 0);
					break;
				}				
	
	
				case 4:
					{
					mSettingPopup.setLayoutWidth(toolbarWidth);
					mSettingPopup.setLayoutMargin(0, toolbarHeight, 0, 0);					
					break;
				}				
	
				case 5:
					{
					mSettingPopup.setLayoutWidth(width*7);
					mSettingPopup.setLayoutMargin(0, toolbarHeight, 0, 0);
					mSettingPopup.mPointLayout.setVisibility(View.GONE);					
					break;
				}
	
				case 7:
					{
					mSettingPopup.setLayoutWidth(toolbarWidth);
					mSettingPopup.setLayoutMargin(0, toolbarHeight, 0, 0);
					break;
				}
			}		
			
			break;
	
			case 2:
			{
				int widthPosition = 5;
		
				mSettingPopup.mViewLayout.addView(mAddHandLayout);
				if(mOrientationState == 2 || mDualWindow == true) 
				{ 				
					mAddHandLayout.findViewById(R.id.Btn_Hand).setVisibility(View.GONE);									
				}
				else {
					mAddHandLayout.findViewById(R.id.Btn_Hand).setVisibility(View.VISIBLE);				
				}
				
				mSettingPopup.setLayoutWidth(width * 5 - width / 2);
				// The hand popup starts two buttons left of the pointer. With width 60 and no
				// scroll, the margin is 180 + 18 = 198 and the pointer sits at 300 + 20 = 320.
				mSettingPopup.setLayoutMargin(width * (widthPosition-2) + (int)(width*0.3) - scrolloffset, toolbarHeight, 0, 0);
				mSettingPopup.setPointLayoutMargin(((width * widthPosition) + (width/3)) - scrolloffset, toolbarHeight, 0, 0);
				mSettingPopup.setPopupKind(6);
				break;
			}
	
			case 3:
			{
				int widthPosition = 4;
				mSettingPopup.mViewLayout.addView(mAddImgLayout);
				if(mIntentAction != null && mIntentAction.contentEquals("com.almero.app.skypen.action.EDIT_ICON")) 
				{
					// With EDIT_ICON, the image popup and its pointer both move one button width
					// to the left.
					widthPosition -= 1;
				}
			
				mSettingPopup.setLayoutWidth(width * 5 - width / 2);
				mSettingPopup.setLayoutMargin(width * widthPosition + (int)(width*0.3) - scrolloffset, toolbarHeight, 0, 0);
				mSettingPopup.setPointLayoutMargin(width * (widthPosition + 2) + (width/3) - scrolloffset, toolbarHeight, 0, 0);
				mSettingPopup.setPopupKind(6);
				break;
			}
	
			case 4:
			{
				mSettingPopup.mViewLayout.addView(mAddMediaLayout);
				mSettingPopup.setLayoutWidth(width * 4);
				mSettingPopup.setLayoutMargin((width * 6+(width/2)) - scrolloffset, toolbarHeight, 0, 0);				
				mSettingPopup.setPopupKind(6);
				break;
			}
	
			case 6:
			{			
				mAddDrawLayerLayout.setVisibility(View.VISIBLE);
				mSettingPopup.mViewLayout.setBackgroundResource(R.drawable.draw_layer_popup);
				mSettingPopup.mViewLayout.setPadding(
											Util.getPxFromDip(this, 5),
											Util.getPxFromDip(this, 3),
											Util.getPxFromDip(this, 0),
											Util.getPxFromDip(this, 4));
				mSettingPopup.mViewLayout.addView(mAddDrawLayerLayout);				
				mSettingPopup.mPointLayout.setVisibility(View.GONE);					
				
				/** Draw Layer Thumbnail Set **/
				setDrawLayerThumbImageView();			
	
				mSettingPopup.setLayoutWidth(width * 5);
	
				for(int index = 0; index < mAddDrawLayerInfo.size(); index++)
				{
					// Each layer item is sized to five buttons plus 3 dip, so it fills the popup.
					mAddDrawLayerInfo.get(index).mAddDrawLayerItem.setWidth((mToolBarBtn[0].getWidth()*5) + Util.getPxFromDip(this, 3));  
				}
	
				Window win = getWindow();
				if(win != null)
				{
	
					int screenHeight = win.getWindowManager().getDefaultDisplay().getHeight();	
		
					int screenWidth = win.getWindowManager().getDefaultDisplay().getWidth();
					WindowManager.LayoutParams pram = win.getAttributes();
					boolean dualwindow = false;
					// A window whose attributes hold a positive width and height counts as a dual
					// window. Full-screen attributes hold MATCH_PARENT (-1) or WRAP_CONTENT (-2),
					// so they fail this test.
					if(pram != null && pram.width > 0 && pram.height > 0)
					{
						dualwindow = true;
					}
					
					if(screenWidth > screenHeight && dualwindow == false)
					{
						int naviWidth = 0;											
						if(SkyPenFeature.USE_HIDE_NAVIBAR == true)
						{
							if(Util.hasNavigationBar() == true && checkHideNavi() != true)
							{
								naviWidth = Util.getPxFromDip(this, getResources().getInteger(R.integer.NAVI_LAND_WIDTH));
							}
											
						/** More than 4 layer items: limit the list height to four and a half items **/
							if (mAddDrawLayerInfo.size() > 4) {
								// For example, 6 layers in a 600 px item view give an itemHeight
								// of 100, so the scroll area gets 450 px and half an item shows
								// below the fourth.
								int itemHeight = mAddDrawLayerItemView.getHeight()/mAddDrawLayerInfo.size();
								mAddDrawLayerLayout.findViewById(R.id.AddDrawLayerScroll).setLayoutParams(new LinearLayout.LayoutParams(
												ViewGroup.LayoutParams.MATCH_PARENT, itemHeight*4+(itemHeight/2)));  
								}
							else {
								mAddDrawLayerLayout.findViewById(R.id.AddDrawLayerScroll).setLayoutParams(new LinearLayout.LayoutParams(
										ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
								}						
						}
						// In landscape the layer popup is placed five buttons in from the right
						// screen edge, shifted by the navigation bar width when that bar is shown.
						mSettingPopup.setLayoutMargin(screenWidth + naviWidth - (width * 5), Util.getPxFromDip(this, 3), 0, 0);
								}
					else
					{					
						if(SkyPenFeature.USE_HIDE_NAVIBAR == true)
						{					
							mAddDrawLayerLayout.findViewById(R.id.AddDrawLayerScroll).setLayoutParams(new LinearLayout.LayoutParams(
									ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
						}
						if(dualwindow == true)
						{
							// In a dual window the popup is placed five buttons in from the right
							// edge of the window, and clamped to 0 when the window is narrower
							// than five buttons.
							int startpos = pram.width - (width * 5);
							if(startpos < 0)	startpos = 0;
							mSettingPopup.setLayoutMargin(startpos, toolbarHeight, 0, 0);						
						}
						else
						{
							mSettingPopup.setLayoutMargin(screenWidth - (width * 5), toolbarHeight, 0, 0);
						}
						
					}
				}
				else
				{
					// Without a window, the stored edit width serves as the right edge.
					mSettingPopup.setLayoutMargin(mEditWidth - (width * 5), toolbarHeight, 0, 0);
				}
				mSettingPopup.setPopupKind(6);
				break;
			}
		}
	
		aniSelectmodeCall(mSettingAniSet, mSettingPopup, type, true);
	}

	
	/**
	 * Each layer's thumbnail is refreshed from its own pen bitmap.
	 */
	private void setDrawLayerThumbImageView(){
		
		for(int i=0; i<mAddDrawLayerInfo.size(); i++){			
			mAddDrawLayerInfo.get(i).mAddDrawLayerItem
									.setThumbImageView(mAddDrawLayerInfo.get(i).mDrawPen.getBitmapDat());
		}
	}	

	@Override
	public void callRerecordPopup(RelativeLayout rec) {
		// Any earlier record dialog is dismissed and dropped first, so only one exists at a time.
		if (mRecordPopup != null) {
			if (mRecordPopup.isShowing()) {
				mRecordPopup.dismiss();
			}
			mRecordPopup = null;
		}
		int idx = -1;

		if (mAddRecord != null && !mAddRecord.isEmpty()) {
			for (int i = 0; i < mAddRecord.size(); i++) {
				if (mAddRecord.get(i).equals(rec)) {
					idx = i;
					break;
				}
			}
		}
		if (idx != -1) {
			final int index = idx;
			mRecordPopup = new AlertDialog.Builder(this)
					.setTitle(R.string.overwriting)
					.setCancelable(true)
					.setMessage(R.string.record_rerec_comment)
					.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									mAddRecord.get(index).reRecording();
									mChangeCheck = false;
									if (mRecordPopup != null) {
										mRecordPopup.dismiss();
									}

								}
							}).setNegativeButton(R.string.cancel, null)
					.create();
			
			if(SkyPenFeature.USE_NEW_DIALOG_COMPONENT) {
				mRecordPopup.setIcon(-2);
			}
			
			mRecordPopup.show();
		}
	}

	@Override
	public void addRecordDelete(RelativeLayout rec) {
		if (mRecordPopup != null) {
			if (mRecordPopup.isShowing()) {
				mRecordPopup.dismiss();
			}
			mRecordPopup = null;
		}
		int idx = -1;

		if (mAddRecord != null && !mAddRecord.isEmpty()) {
			for (int i = 0; i < mAddRecord.size(); i++) {
				if (mAddRecord.get(i).equals(rec)) {
					idx = i;
					break;
				}
			}
		}

		if (idx != -1) {

			final int index = idx;

			if (mAddRecord != null) {

				// A record in state 0 is removed at once with no dialog. Otherwise playback (3, 4)
				// is stopped or recording (1) finished before asking for confirmation.
				if (mAddRecord.get(index).getRecordState() != 0) {

					switch (mAddRecord.get(index).getRecordState()) {
					case 3:
					case 4:
						mAddRecord.get(index).stopPlaying();
						break;

					case 1:
						mAddRecord.get(index).finishRecording();
						break;

					default:
						break;
					}

					mRecordPopup = new AlertDialog.Builder(this)
							.setTitle(R.string.record_del)
							.setCancelable(true)
							.setMessage(R.string.record_del_comment)
							.setPositiveButton(R.string.confirm,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											if (mAddRecord != null) {
												mChangeCheck = false;
												mEditSubLayout[3]
														.removeView(mAddRecord
																.get(index));
												// The file path is read before clearResource and
												// remove, because the entry at index is gone
												// afterwards.
												Util.removeFile(mCacheDir
														+ "/rec/"
														+ mAddRecord
																.get(index)
																.getRecordFilePath());
												mAddRecord.get(index)
														.clearResource();
												mAddRecord.remove(index);
											}
											if (mRecordPopup != null) {
												mRecordPopup.dismiss();
											}
										}
									}).setNegativeButton(R.string.cancel, null)
							.create();
					
					if(SkyPenFeature.USE_NEW_DIALOG_COMPONENT) {
						mRecordPopup.setIcon(-2);
					}
					
					mRecordPopup.show();

				} else {
					mEditSubLayout[3].removeView(mAddRecord.get(index));
					mAddRecord.get(index).clearResource();
					mAddRecord.remove(index);
				}
			}
		}
	}

	@Override
	public void recordClickCheck(RelativeLayout rec, boolean clicked) {
		isRecordClicked = clicked;
		// Any record interaction clears mChangeCheck.
		mChangeCheck = false;
	}

	@Override
	public void recordPosChanged() {
		mChangeCheck = false;
		if (mAddItems !=null) {
			int idx = getNowItemIndex();

			if (idx != -1) {
				setItemEditMode(idx, false);
			}
		}

		if (mAddVideo != null && mAddVideo.getEditMode()) {
			setVideoEditMode(false);
		}
	}

	@Override
	public void setSpoidColor(int color) {
		// A toolbar hidden during spoid picking is shown again with its slide animation before the
		// color is applied.
		if (mToolbarBtnLayout.getVisibility() == View.GONE) {
			AnimationSet aniset = new AnimationSet(true);

			aniset = Util.toolBarShowAni(aniset, mToolbarBtnLayout.getWidth());
			mToolbarBtnLayout.setVisibility(View.VISIBLE);
			mViewOption.startAnimation(aniset);
		}

		setColor(color);
		setHistoryColor(color);

		// 3: a text item is being edited
		if (whichItemEditMode() == 3) {
			int idx = getNowItemIndex();

			if (idx != -1) {
				setTextInputFocus(true, idx);
			}
		}
	}

	@Override
	public void setSpoidSampleColor(int color) {
		changeSampleViewColor(1, color);
	}

	@Override
	public void setPickerColor(int color) {
		setColor(color);
	}

	@Override
	public void setPickerSampleColor(int color) {
		int idx = getNowItemIndex();

		// Text color changes apply while a text item is edited or the text tool is active. Kind 1
		// sets the font color, kind 7 the background fill or line.
		if (whichItemEditMode() == 3
				|| mToolBarBtn[Util
				               .findBtn(SkyPenConst.mEditToolBarId,R.id.ImgBtn_Text)]
				            		   .isActivated()) {

			if (mSettingPopup.getPopupKind() == 1) {
				mTextSampleView.setTextColor(color);

				mFontInfo.mColor = color;
				mFontInfo.mColorType = 1;

				if (idx != -1) {
					castAddTextItem(mAddItems.get(idx)).setFontColor(color);
				}

			} else if (mSettingPopup.getPopupKind() == 7) {
				int fillcolor;

				if (mTextBgColorBtn.isActivated()) {

					// When the transparency bar sits at 0, a starting fill value is written and
					// the bar is moved to 127 before the picked color is applied, so the new fill
					// does not keep a zero transparency.
					if (mTransSeekbar.mControlBar.getProgress() == 0) {
						fillcolor = Util.makeColorFromARGB(0, 128, mFontInfo);
						mFontInfo.mBackFillColor = fillcolor;
						mTransSeekbar.mControlBar.setProgress(127);
					}

					fillcolor = Util.makeColorFromARGB(1, color, mFontInfo);
					mFontInfo.mBackFillColor = fillcolor;

					if (idx != -1) {
						castAddTextItem(mAddItems.get(idx)).setBackStyle(mFontInfo);
					}

				} else if (mTextBgLineBtn.isActivated()) {
					// A line size of 0 is bumped to 5, on both the font info and the bar, before
					// the picked line color is stored.
					if (mSizeSeekbar.mControlBar.getProgress() == 0) {
						mFontInfo.mBackLineSize = 5;
						mSizeSeekbar.mControlBar.setProgress(5);
					}

					mFontInfo.mBackLineColor = color;

					if (idx != -1) {
						castAddTextItem(mAddItems.get(idx)).setBackStyle(mFontInfo);
					}
				}

				// The sample background is rebuilt from mFontInfo after either background change.
				mTextSampleLayout
				.setBackgroundDrawable(Util
						.getTextBackDrawable(this,
								mTextSampleLayout.getWidth(),
								mTextSampleLayout.getHeight(),mFontInfo));
			}

		} else {
			changeSampleViewColor(1, color);
		}
	}

	private boolean closeSpoidMode() {
		// With more than one child, the view at index 0 is taken to be the spoid overlay. Returns
		// whether anything was closed.
		if (mEditMainLayout.getChildCount() > 1) {

			mEditMainLayout.removeViewAt(0);

			if (mSpoid != null) {
				mSpoid.clearRes();
				mSpoid = null;
			}

			return true;
		} else {
			return false;
		}
	}

	/**
	 * Defaults: size 14, opaque black text, transparency 0xfe, fill color with zero alpha, black
	 * background line of size 0.
	 */
	private void initTextFont() {

		if (mFontInfo == null) {
			mFontInfo = new FontInfoByte();
		}

		mFontInfo.mSize = 14;
		mFontInfo.mStyle = 0;
		mFontInfo.mColor = 0xff000000;
		mFontInfo.mColorType = 0;
		mFontInfo.mBold = false;
		mFontInfo.mItalic = false;
		mFontInfo.mUnderline = false;
		mFontInfo.mTrans = 0xfe;
		mFontInfo.mBackFillColor = 0x00000000;
		mFontInfo.mBackLineColor = 0xff000000;
		mFontInfo.mBackLineSize = 0;
	}

	/**
	 * Fields are copied one by one into mFontInfo, so later edits do not reach the caller's
	 * object.
	 */
	private void setTextFont(FontInfoByte fontinfo) {
		if (mFontInfo == null) {
			mFontInfo = new FontInfoByte();
		}

		mFontInfo.mSize = fontinfo.mSize;
		mFontInfo.mStyle = fontinfo.mStyle;
		mFontInfo.mColor = fontinfo.mColor;
		mFontInfo.mColorType = fontinfo.mColorType;
		mFontInfo.mBold = fontinfo.mBold;
		mFontInfo.mItalic = fontinfo.mItalic;
		mFontInfo.mUnderline = fontinfo.mUnderline;
		mFontInfo.mTrans = fontinfo.mTrans;
		mFontInfo.mBackFillColor = fontinfo.mBackFillColor;
		mFontInfo.mBackLineColor = fontinfo.mBackLineColor;
		mFontInfo.mBackLineSize = fontinfo.mBackLineSize;
	}

	/**
	 * Does nothing unless a text item is selected or the text tool is active. A closed popup opens
	 * the text popup, the open text popup is toggled closed, and any other open popup is closed
	 * before the text popup opens. Input focus is held only while the popup is closed.
	 */
	private void callSetTextPopup() {
		int idx = getNowItemIndex();

		if (idx != -1 || mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Text)].isActivated()) {

			if(mSettingPopup.getPopupState() == 0) {
				mSettingPopup.setPopupKind(1);
				callAniPopup(1);
				setTextInputFocus(false,idx);

			} else if (mSettingPopup.getPopupState() == 1
					&& mSettingPopup.getPopupKind() == 1) {
				aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
				setTextInputFocus(true,idx);

			} else {
				aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
				mSettingPopup.setPopupKind(1);
				callAniPopup(1);
				setTextInputFocus(false,idx);
			}
		}
	}
	
	
	//ActionBar
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.edit_actions, menu);
		mMenu = menu;
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
	    boolean consumed = true;
	    
	    // While keys are locked, a save is running or the activity is finishing, items go straight
	    // to the superclass and no edit action runs.
	    if(mKeyLock || mRunSave || mFinishStatus){
	    	consumed = super.onOptionsItemSelected(item);
	    	return consumed;
	    }
	    
	    // Item edit mode and text insert mode are always left before any menu action runs.
	    exitAddItemEditMode();
	    
	    if(mTextInsertMode)
	    	setTextInsertMode(false);
	    
	    switch (item.getItemId()) {
	    
	    case android.R.id.home:
        	// The NaviBack button is enabled before backKey runs.
        	isNaviBackEnable = true;
        	mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_NaviBack)].setEnabled(true);
        	backKey(false);
        	break;

	    case R.id.action_convertText:
	    	convertTextAndNextMode();
	    	break;
        
	    case R.id.action_add:
	    	aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
	    	
			// A template is created unless every part of this condition holds at once.
			if(!(mCurrFolderIndex == 0 && emptyCheck(0) && !mEditMode
					&& mChangeCheck && mTemplateType == 1)){
				
		    	createTemplate(0, 1);    	
			}
	    	break;
	    	
	    case R.id.action_save:
	    	
	    	// In hand-write mode, or while an add-object view is open, save acts as back and does
	    	// not call procSave.
	    	if(isHandWriteMode){
	    		backKey(false);
	    		break;
	    	
	    	}else if(mAddObject != null){
	    		backKey(false);
	    		break;
	    	}
	    	
	        // EDIT_SKYPEN saves with mode 6 and EDIT_ICON with mode 9. Any other action, or no
	        // action, goes through a naming helper first, and procSave runs only when that helper
	        // returns false.
	        if (mIntentAction != null) {
				if (mIntentAction.contentEquals("com.almero.app.skypen.action.EDIT_SKYPEN")) {
					procSave(6, mTemplateType);	
				}
				else if (mIntentAction.contentEquals("com.almero.app.skypen.action.EDIT_ICON")) {
					procSave(9, mTemplateType);	
				}
				else{
					if (!createDefaultName(7, mTemplateType, true)) {
						procSave(7, mTemplateType);
					}
				}
			}
			else{
				if (mEditModeType == 2) {
					if (!callCreateTemplateNamePopup(6, mTemplateType, true)) {
						procSave(6, mTemplateType);
					}
				}
				
				else{
					if (!createDefaultName(7, mTemplateType, true)) {
						procSave(7, mTemplateType);
					}
				}
			}
	    	
	    	break;
	    	
	    case R.id.action_background:
	    	aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
	    	callSetBgPopup();
	    	break;
	    	
	    	
	    case R.id.action_addtemplate:
	    	aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
	    	
			// Add-template, share, export and import all stop with a toast when
			// checkEmptySdcardSpace reports true.
			if(Util.checkEmptySdcardSpace()){
				Util.callToast(mToast, R.string.internal_full);
				break;
			}
	    	
			Intent intent = new Intent(this, SkyPenSetTheme.class);
			startActivityForResult(intent, 21);
			
	    	break;
	    	
	    case R.id.action_share:
			
			if(Util.checkEmptySdcardSpace()){
				Util.callToast(mToast, R.string.internal_full);
				break;
			}
	    	
	    	Intent shareintent = new Intent(Intent.ACTION_SEND);
	    	shareintent.setType("image/jpeg");	    	
	    	onCreateChooseMemu(shareintent);
	    	
	    	break;
	    	
	    case R.id.action_export:
			
			if(Util.checkEmptySdcardSpace()){
				Util.callToast(mToast, R.string.internal_full);
				break;
			}	      	

			showExportMenuPopup();
	    	
	    	break;
	    	
	    case R.id.action_import:
	    	
			if(Util.checkEmptySdcardSpace()){
				Util.callToast(mToast, R.string.internal_full);
				break;
			}	
			
	    	gotoSelectSketch();
	    	
	    	break;
	    	
	      default:
	    	  consumed = super.onOptionsItemSelected(item);
	    }
	    return consumed;
	}

	@Override
	public void backKeyPressedOnAddText() {

		if (mSettingPopup.getPopupState() != 0) {
			aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
		}

		int idx = getNowItemIndex();

		if (idx != -1) {
			setItemEditMode(idx,false);
		}
	}

	@Override
	public int mediaPlayingCheck(int type, RelativeLayout media) {
		int paused = 0;

		if (mAddRecord != null && !mAddRecord.isEmpty()) {
			for (int i = 0; i < mAddRecord.size(); i++) {
				AddRecord temp = mAddRecord.get(i);
				if (temp.getRecordState() == 3) {
					paused = 2;
					break;
				} else if (temp.getRecordState() == 1) {
					paused = 1;
					break;
				} else if (temp.getRecordState() == 4) {
					if (type == 1) {
						paused = 2;
						break;
					} else {
						// For a state 4 record with a type other than 1, the record passed in does
						// not count against itself.
						if (!temp.equals(media))
							paused = 2;
						break;
					}

				}
			}
		}

		if (mAddVideo != null) {
			if (mAddVideo.isPlayingNow())
				paused = 3;
		}

		return paused;
	}

	/**
	 * Every record is checked, not just the first active one. mMediaStop records that something
	 * was halted.
	 */
	private void haltAddRecord() {
		if (mAddRecord != null && !mAddRecord.isEmpty()) {
			for (int i = 0; i < mAddRecord.size(); i++) {
				AddRecord temp = mAddRecord.get(i);

				if (temp.getRecordState() == 3
						|| temp.getRecordState() == 4) {
					temp.stopPlaying();
					mMediaStop = true;

				} else if (temp.getRecordState() == 1) {
					temp.finishRecording();
					mMediaStop = true;
				}
			}
		}
	}

	private void haltAddVideo(boolean editmode) {
		if (mAddVideo != null) {
			// Video edit mode is left only when the caller passes false.
			if(editmode==false && mAddVideo.getEditMode() == true){
				setVideoEditMode(false);
			}

			if (mAddVideo.isPlayingNow()) {
				mAddVideo.stopPlaying();
				mMediaStop = true;
			}
		}
	}

	/**
	 * True only for an open popup that is neither in state 6 nor of kind 5.
	 */
	@Override
	public boolean getSettingPopupState() {
		if (mSettingPopup.getPopupState() != 0) {
			if (mSettingPopup.getPopupState() == 6)
				return false;

			if (mSettingPopup.getPopupKind() == 5) {
				return false;
			}

			return true;
		} else {
			return false;
		}
	}

	
	/**
	 * The add-object drawing is cleared before rescaling. Translation is applied only on request,
	 * and the preview is redrawn only in drag mode.
	 */
	public void setZoomData(boolean settranslate) {
		if (mAddObject != null) {
			mAddObject.drawClear();
		}

		mEditLayout.setScaleX(mTempZoom);
		mEditLayout.setScaleY(mTempZoom);

		if (settranslate) {
			mEditLayout.setTranslationX(mTransX);
			mEditLayout.setTranslationY(mTransY);
		}

		if (mDragMode) {
			mPreviewImage.invalidate();
		}
	}

	public void setTransData() {
		mEditLayout.setTranslationX(mTransX);
		mEditLayout.setTranslationY(mTransY);

		if (mDragMode)
			mPreviewImage.invalidate();
	}

	/**
	 * Every sub layout gets the same edit size. The template guide is shown only for edit type 2
	 * outside edit mode, and is left alone in tutorial mode.
	 */
	private void initEditView() {
		if (mMainLayout != null) {

			for (int i = 0; i < mEditSubLayout.length; i++) {
				mEditSubLayout[i].getLayoutParams().width = mEditWidth;
				mEditSubLayout[i].getLayoutParams().height = mEditHeight;
			}

			if (!mTutorialMode) {
				if ((mEditModeType == 2) && !mEditMode) {
					findViewById(R.id.GuideTemplate)
							.setVisibility(View.VISIBLE);
				} else
					findViewById(R.id.GuideTemplate).setVisibility(View.GONE);
			}

			setZoomInit();
		}
	}

	/**
	 * Fits the edit area to the display width. mMinZoom ends as displayWidth / editWidth whatever
	 * the orientation branch set, e.g. a 1080 display and 720 edit width give 1.5, and
	 * EditFaceLayout is sized to 1.5 times the edit size.
	 */
	public void setZoomInit() {
		Window window = getWindow();
		if( window != null ){
			int displayHeight = window.getWindowManager().getDefaultDisplay().getHeight();
			int displayWidth = window.getWindowManager().getDefaultDisplay().getWidth();
			float editWidth = mEditWidth;
			float editHeight = mEditHeight;
			mPreviewImage.setViewData( displayWidth, displayHeight );

			if( displayWidth > displayHeight ){
				mOrientationState = Configuration.ORIENTATION_LANDSCAPE;

                if(SkyPenFeature.USE_HIDE_NAVIBAR) {
				    // With the navigation bar hidden, landscape width includes the bar, so the
				    // zoom is computed against the wider display.
				    displayWidth += Util.getPxFromDip( this, getResources().getInteger(R.integer.NAVI_LAND_WIDTH) );
				    mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_NaviHide)].setImageResource( R.drawable.btn_navi_land );
				    mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_NaviBack)].setImageResource( R.drawable.btn_navi_land_back );
				    mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_HideMenu)].setImageResource( R.drawable.btn_navi_land_menu );
				    mPreviewImage.setViewData( displayWidth, displayHeight );
                }
			}else{
				mOrientationState = Configuration.ORIENTATION_PORTRAIT;
				if( mInitZoom ){
					mMinZoom = mEditWidth / mCanvasWidth;
					mTempZoom = mMinZoom;
					mZoom = mTempZoom;
					setZoomData( true );
					mInitZoom = false;
				}else{
					setZoomReset();
				}

                if(SkyPenFeature.USE_HIDE_NAVIBAR) {
				    mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_NaviHide)].setImageResource( R.drawable.btn_navi );
				    mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_NaviBack)].setImageResource( R.drawable.btn_navi_back );
				    mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_HideMenu)].setImageResource( R.drawable.btn_navi_menu );
                }
			}
			// This replaces the mMinZoom set in the portrait branch above, so the final zoom
			// always comes from the display width.
			mMinZoom = displayWidth / editWidth;
			mEditLayout.getLayoutParams().width = mEditWidth;
			mEditLayout.getLayoutParams().height = mEditHeight;
			View faceLayout = findViewById( R.id.EditFaceLayout );
			faceLayout.getLayoutParams().width = (int)( mMinZoom * editWidth );
			faceLayout.getLayoutParams().height = (int)( mMinZoom * editHeight );

			mZoom = mMinZoom;
			mTempZoom = mZoom;
			float widthDiff = editWidth * mTempZoom;
			float heightDiff = editHeight * mTempZoom;
			if( mMinZoom > 1 ){
				// Shift is half the growth in width, e.g. edit 720 at zoom 1.5 gives widthDiff
				// 1080 and mTransX 180.
				mTransX = ( widthDiff - editWidth ) / 2;
				mTransY = ( heightDiff - editHeight ) / 2;
				mTransXOffset = 0.0f;
			}else{
				mTransX = ( widthDiff - editWidth ) / 2;
				// Layout width equals mEditWidth (set above), so the two halves cancel: edit 720
				// at zoom 0.75 gives widthDiff 540, mTransX -90 + 90 = 0, and mTransXOffset keeps
				// the 90 px centering margin.
				mTransX += (( (float)mEditLayout.getLayoutParams().width - widthDiff ) / 2.0f );
				mTransY = ( heightDiff - editHeight ) / 2;
				mTransXOffset = ((float)mEditLayout.getLayoutParams().width - widthDiff ) / 2.0f;
			}
			setZoomData( true );
		}

		// A video already long-clicked into edit mode is kept; otherwise its edit is halted on
		// every zoom init.
		if( mAddVideo != null ) {
            if(!isVideoClicked)
                haltAddVideo( false );
        }
	}

	public void setZoomReset() {
		mMinZoom = mEditWidth / mCanvasWidth;
		mZoom = mMinZoom;
		mTempZoom = mMinZoom;
		mTransX = 0;
		mTransY = 0;
		mTransXOffset = 0;
		setZoomData( true );
	}

	public void addVideoLongClick(RelativeLayout view, int X, int Y) {
		// Long clicks are ignored while the select popup is showing; a reference to a dismissed
		// one is dropped.
		if( mSelectPopup != null && mSelectPopup.isShowing()){
			return;
		}else if( mSelectPopup != null ){
			mSelectPopup = null;
		}

		// end the current item edit mode
		int index = getNowItemIndex();
		if( mAddItems != null && index != -1 && mAddItems.get( index ) != null ){
			setItemEditMode( index, false );
		}

		if( mAddVideo != null ){
			haltAddVideo( false );
			// Edit mode and the popup are only entered when the video is not playing.
			if( !mAddVideo.isPlayingNow() ){
				setVideoEditMode( true );
				callAddItemPopup( 1 );
                isVideoClicked = true;
			}
		}
	}

	public void addImageLongClick( RelativeLayout view, int X, int Y ){

		if( mSelectPopup != null && mSelectPopup.isShowing()){
			return;
		}else if( mSelectPopup != null ){
			mSelectPopup = null;
		}
		if( mAddVideo != null ){
			haltAddVideo( false );
		}

		// end the current item edit mode
		int index = getNowItemIndex();
		// -1 means no item is in edit mode.
		if(index != -1) {
			setItemEditMode( index, false );
		}

		// find view item
		for( int i=0; i<mAddItems.size(); i++ ){
			if( mAddItems.get( i ) != null && mAddItems.get( i ).equals( view )){
				setItemEditMode( i, true );
				callAddItemPopup( 0 );
                isItemClicked = true;
				break;
			}
		}
	}

	public void addTextLongClick(RelativeLayout text, int X, int Y) {
		if( mAddVideo != null ){
			haltAddVideo( false );
		}
		int index = getNowItemIndex();
		if( index != -1 ){
			setItemEditMode( index, false );
		}

		// The previous item leaves edit mode before this check, so an empty list still clears it.
		if( mAddItems == null || mAddItems.isEmpty() ){
			return;
		}

		// find view item
		for( int i=0; i<mAddItems.size(); i++ ){
			if( mAddItems.get( i ).equals( text )){
				setItemEditMode( i, true );
				callAddItemPopup( 3 );
                isItemClicked = true;
				break;
			}
		}
	}

	/**
	 * Type codes match callAddItemPopup: 0 image, 1 video, 3 text; others do nothing. Long clicks
	 * are ignored in drag mode.
	 */
	@Override
	public void addItemLongClick( RelativeLayout view, int type, int X, int Y) {
		if( LOG ) Log.e(TAG, "addItemLongClick type:" + type );
		if( !mDragMode ){
			mChangeCheck = false;
			switch( type ){
				case 0 :
					addImageLongClick( view, X, Y );
					break;
				case 1 :
					addVideoLongClick( view, X, Y );
					break;
				case 3 :
					addTextLongClick( view, X, Y );
					break;
				default :
					break;
			}
			// drawpen undo set
            if(mAddDrawLayerInfo != null
                    && mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen != null) {
                // mAddDrawLayerInfo must hold an entry at mDrawLayerFocusIndex, otherwise get()
                // throws.
                mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen.touchActionUp(false);
            }
		}
	}

	/**
	 * Returns 1 when the video is in edit mode, else the type of the item in edit mode, or -1 when
	 * nothing is.
	 */
	private int whichItemEditMode(){
		int nowIndex = -1;

		if( mAddVideo != null && mAddVideo.getEditMode() ){
			nowIndex = 1;
		}else{
			// check now index
			int index = getNowItemIndex();
			if( index != -1 ){
				nowIndex = mAddItems.get( index ).getItemType();
			}
		}
		return nowIndex;
	}

	private void exitAddItemEditMode(){
		int index = getNowItemIndex();
		if( mAddItems != null && index != -1 && mAddItems.get( index ) != null ){
			setItemEditMode( index, false );
		}
		if( mAddVideo != null ){
			haltAddVideo( false );
		}
	}

	/**
	 * Shows the popup entries for the item type and positions the popup next to the item. Returns
	 * early when the item or video is not in edit mode.
	 */
	private void callAddItemPopup( final int type ) {
		if( mAddItemPopupLayout == null ) {
			return;
		}
		final int index = getNowItemIndex();
		if( type == 0 || type == 3 ){
			if( index == -1 || mAddItems == null ){
				return;
			}
		} else if( type == 1 ){
			if( mAddVideo == null || !mAddVideo.getEditMode() ){
				return;
			}
		}

		// All 18 entries are hidden and re-enabled first so nothing carries over from the previous
		// popup; mAddItemPopup must hold at least 18.
		for( int i=0; i < 18; i++ ){
			mAddItemPopup[i].setVisibility( View.GONE );
			mAddItemPopup[i].mView.setEnabled( true );
			mAddItemPopup[i].mText.setEnabled( true );
		}

		if( type == 0 ){
			int tag = mAddItems.get( index ).getItemTag();
			// Tag 2 shows entries 6 and 7 only. Tag 5 shows none of 3, 4, 5, 14. Tag 0
			// additionally shows 14.
			if( tag == 2 ){
				mAddItemPopup[6].setVisibility( View.VISIBLE );
				mAddItemPopup[7].setVisibility( View.VISIBLE );
			}else if( tag != 5 ){
				if( tag == 0 ){
					mAddItemPopup[14].setVisibility( View.VISIBLE );
				}
				mAddItemPopup[3].setVisibility( View.VISIBLE );
				mAddItemPopup[4].setVisibility( View.VISIBLE );
				if( SkyPenFeature.USE_FLASH_ICON && mEditModeType != 2 ){
					mAddItemPopup[5].setVisibility( View.VISIBLE );
				}
			}

			mAddItemPopup[9].setVisibility( View.VISIBLE );
			mAddItemPopup[10].setVisibility( View.VISIBLE );
			mAddItemPopup[11].setVisibility( View.VISIBLE );
			mAddItemPopup[12].setVisibility( View.VISIBLE );
			mAddItemPopup[13].setVisibility( View.VISIBLE );
			
			// Child order of mEditSubLayout[1] is checked: entries 9 and 11 are disabled when the
			// item is the last child, 10 and 12 when it is the first; an only child disables all
			// four.
			final int count = mEditSubLayout[1].getChildCount();
			View lastView = mAddItems.get( index );
			View firstView = mEditSubLayout[1].getChildAt( 0 );
			View nowView = mEditSubLayout[1].getChildAt( count-1 );
			if( lastView.equals( nowView )){
				mAddItemPopup[9].mView.setEnabled( false );
				mAddItemPopup[11].mView.setEnabled( false );

				mAddItemPopup[9].mText.setEnabled( false );
				mAddItemPopup[11].mText.setEnabled( false );
			}
			if( lastView.equals( firstView )){
				mAddItemPopup[10].mView.setEnabled( false );
				mAddItemPopup[12].mView.setEnabled( false );

				mAddItemPopup[10].mText.setEnabled( false );
				mAddItemPopup[12].mText.setEnabled( false );
			}
		} else if( type == 1 ){
			mAddItemPopup[8].setVisibility( View.VISIBLE );
		} else if( type == 3 ){
			if( mAddItems.get( index ).getItemTag() == 4 ){
				mAddItemPopup[16].setVisibility( View.VISIBLE );
				mAddItemPopup[17].setVisibility( View.VISIBLE );
			}
			else{
				mAddItemPopup[2].setVisibility( View.VISIBLE );
			}
			mAddItemPopup[9].setVisibility( View.VISIBLE );
			mAddItemPopup[10].setVisibility( View.VISIBLE );
			mAddItemPopup[11].setVisibility( View.VISIBLE );
			mAddItemPopup[12].setVisibility( View.VISIBLE );

			final int count = mEditSubLayout[1].getChildCount();
			View lastView = mAddItems.get( index );
			View firstView = mEditSubLayout[1].getChildAt( 0 );
			View nowView = mEditSubLayout[1].getChildAt( count-1 );
			if( lastView.equals( nowView )){
				mAddItemPopup[9].mView.setEnabled( false );
				mAddItemPopup[11].mView.setEnabled( false );

				mAddItemPopup[9].mText.setEnabled( false );
				mAddItemPopup[11].mText.setEnabled( false );
			}
			if( lastView.equals( firstView )){
				mAddItemPopup[10].mView.setEnabled( false );
				mAddItemPopup[12].mView.setEnabled( false );

				mAddItemPopup[10].mText.setEnabled( false );
				mAddItemPopup[12].mText.setEnabled( false );
			}
		}

		mAddItemPopup[1].setVisibility( View.VISIBLE );

		// Runs later, after the popup's visibility changes, so the preconditions are checked
		// again; the item list or video edit mode may have changed by then.
		mAddItemPopupLayout.post( new Runnable(){
			public void run(){
				if( mAddItemPopupLayout == null || 
						((type == 0 || type == 3) && (index == -1 || mAddItems == null || mAddItems.size() == 0) )
						|| (type == 1 && (mAddVideo == null || !mAddVideo.getEditMode()) )){
					return;
				}

				float nowX = 0;
				float nowY = 0;
				float nowWidth = 0;
				float nowHeight = 0;
				int popupWidth = mAddItemPopupLayout.getWidth();
				int popupHeight = mAddItemPopupLayout.getHeight();
				int newX = 0;
				int newY = 0;
				int rotate = getWindowManager().getDefaultDisplay().getOrientation();

				float[] values = new float[9];
				Matrix matrix = mEditLayout.getMatrix();
				matrix.getValues(values);
				// The edit layout's matrix translation is added to the zoomed item position to get
				// popup coordinates.
				float transX = values[Matrix.MTRANS_X];
				float transY = values[Matrix.MTRANS_Y];

				// find object width, height
				if( type == 0 || type == 3 ){
					AddItemParent item = mAddItems.get( index );
					nowX = item.getTranslationX();
					nowY = item.getTranslationY();
					nowWidth = item.getWidth();
					nowHeight = item.getHeight();
				}
				else if( type == 1 ){
					nowX = mAddVideo.getTranslationX();
					nowY = mAddVideo.getTranslationY();
					nowWidth = mAddVideo.getWidth();
					nowHeight = mAddVideo.getHeight();
				}

				// An item with zero size has not been laid out yet, so the popup goes at a third
				// of the edit area.
				if( Float.compare( nowWidth, 0 ) == 0 && Float.compare( nowHeight, 0 ) == 0 ){
					newX = mEditWidth / 3;
					newY = mEditHeight / 3;
				}else{
					nowX *= mZoom;
					nowY *= mZoom;
					nowWidth *= mZoom;
					nowHeight *= mZoom;
					
					// display rotation 0
					if( rotate == 0 ){
						// check bottom
                        int pupupAlign = 0;
                        if(SkyPenFeature.USE_NAVIBAR) {
                            pupupAlign = Util.getPxFromDip(SkyPenEdit.this, getResources().getInteger(R.integer.NAVI_PORT_HEIGHT));
                        }

						// Order tried: below, above (clear of the option bar), right, left, then
						// whichever side has more room. pupupAlign reserves the navigation bar
						// height. Side placements start 23dp below the item's top.
						if( mEditHeight - ( nowY + nowHeight + transY + pupupAlign ) > popupHeight ){
							newX = (int)(nowX + (nowWidth/2) + transX - popupWidth/2);
							newY = (int)(nowY + nowHeight + transY);
						}		
						// check top
						else if( ((( nowY - mViewOption.getHeight()) + transY) > popupHeight) ){
							newX = (int)(nowX+ (nowWidth/2) + transX - popupWidth/2);
							newY = (int)(nowY + transY - popupHeight) ;
						}
						// check Right
						else if( (mEditWidth - (nowX + nowWidth + transX )) > popupWidth ) {
							newX = (int)(nowX + nowWidth + transX );
							newY = (int)(nowY + Util.getPxFromDip( SkyPenEdit.this, 23 ) + transY);
						}
						// check Left
						else if( (nowX + transX ) > popupWidth ) {
							newX = (int)(nowX - popupWidth + transX);
							newY = (int)(nowY + Util.getPxFromDip( SkyPenEdit.this, 23 ) + transY );
						}
						else if( (mEditWidth - (nowX + nowWidth + transX )) > (nowX + transX )) {
							newX = (int)(nowX + nowWidth + transX );
							newY = (int)(nowY + Util.getPxFromDip( SkyPenEdit.this, 23 ) + transY);
						}else{
						newX = (int)(nowX - popupWidth + transX);
						newY = (int)(nowY + Util.getPxFromDip( SkyPenEdit.this, 23 ) + transY);
						}

						// check contain screen and option
						if( newY < mViewOption.getHeight() ){
							newY = mViewOption.getHeight();
						}else if( (newY + popupHeight) > mEditHeight ){
							newY = mEditHeight - popupHeight;
						}
						if( newX < 0 ){
							newX = 0;
						}
						else if( (newX + popupWidth) > mEditWidth ){
							newX = mEditWidth - popupWidth;
						}
					} else {
						// Other rotations try left, then right, else centre on the item; the top
						// is fixed at 40dp.
						ViewGroup layout = (ViewGroup)findViewById(R.id.EditFaceLayout);
						// check left
						if( (nowX + transX ) > popupWidth ){
							newX = (int)(nowX - popupWidth + transX);
						} 
						else if( (layout.getWidth() - (nowX + nowWidth + transX)) > popupWidth ){
							newX = (int)(nowX + nowWidth + transX);
						}
						else {
							newX = (int)(nowX+ (nowWidth/2) - popupWidth/2 + transX);
						}
						newY = Util.getPxFromDip( SkyPenEdit.this, 40 );
					}
				}

				// Going through GONE makes the new margins take effect in a fresh layout pass.
				mAddItemPopupLayout.setVisibility( View.GONE );
				((RelativeLayout.LayoutParams)mAddItemPopupLayout.getLayoutParams()).setMargins( newX, newY, 0, 0 );
				mAddItemPopupLayout.setVisibility( View.VISIBLE );

				// If edit mode ended before this ran, the popup is positioned but stays invisible.
				if( whichItemEditMode() == -1 ){
					mAddItemPopupLayout.setVisibility( View.INVISIBLE );
				}
			}
		});
	}

	/**
	 * Hands the video to an external viewer when zoomed past the minimum, rotated, or in dual
	 * window, and returns true once started. If no viewer can start, a toast is shown and false is
	 * returned.
	 */
	@Override
	public boolean checkFullSizePlay(String uri)
	{
		if( LOG ) Log.e(TAG, "checkFullSizePlay() " + uri );
		int rotate = getWindowManager().getDefaultDisplay().getOrientation();
		if( mMinZoom < mZoom || rotate != 0 || mDualWindow ){
			try{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				Uri data = Uri.fromFile(new File(uri));
				intent.setDataAndType(data, "video/*");
				startActivityForResult(intent, 22);
				return true;
			}
			catch( Exception e ){
				Util.callToast( mToast, R.string.not_excute_app );
			}
		}

		return false;
	}

	@Override
	public void drawLayerSelect(int layerIndex) {
		// Every layer but the selected one loses its undo history and is disabled. All layers lose
		// focus and drawing, and only the selected one is restored below.
		for(int i=0; i<mAddDrawLayerInfo.size(); i++) {
			if(i != layerIndex) {
				mAddDrawLayerInfo.get(i).mDrawPen.clearUndoAllData();
				mAddDrawLayerInfo.get(i).mDrawPen.setLayerEnable(false);
			}
			mAddDrawLayerInfo.get(i).mAddDrawLayerItem.setFocus(false);
			mAddDrawLayerInfo.get(i).mDrawPen.setDrawing(false);
		}
		mAddDrawLayerInfo.get(layerIndex).mAddDrawLayerItem.setFocus(true);
		// The selected layer draws only outside drag mode, and takes the pen kind from
		// SettingInfo.
		mAddDrawLayerInfo.get(layerIndex).mDrawPen.setDrawing(!mDragMode);
		mAddDrawLayerInfo.get(layerIndex).mDrawPen.setLayerEnable(true);

		mAddDrawLayerInfo.get(layerIndex).mDrawPen.setUpPen(SettingInfo.mPenKind);
		setVisibleUndoBtn( mAddDrawLayerInfo.get(layerIndex).mDrawPen.getUndoSize(), mAddDrawLayerInfo.get(layerIndex).mDrawPen.getUndoIndex());

		mDrawLayerFocusIndex = layerIndex;
	}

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

	@Override
	public void setHistoryPen() {
		// A new array is made on every call so each history entry owns its own pair of values.
		int[] mPenSettingInfo = new int[2];

		if(mColorSetTable == null || mColorSetTable[0] == null || mColorSetTable[0].mSetColorView == null)
			return;

		// Pen kinds 0, 22 and 13 are never recorded in the history.
		if(SettingInfo.mPenKind == 0 ||
		   SettingInfo.mPenKind == 22 ||
		   SettingInfo.mPenKind == 13)
			return;

		mPenSettingInfo[1] = SettingInfo.getPenSettingIdx(SettingInfo.mPenKind, 0);
		mPenSettingInfo[0] = SettingInfo.mPenKind;

		// A pen already held in the first four history slots is not added again, so the history
		// never holds duplicates of those slots.
		for(int i=0; i<4; i++) {
			if(mPenSettingInfo[0] == AppColorTable.mPenInfo[i][0] && mPenSettingInfo[1] == AppColorTable.mPenInfo[i][1])
				return;
		}

		// Only runs once four entries are held; in every case the new pen is then inserted at the
		// front.
		if(mHistoryPen.size() >= 4) {
			mHistoryPen.remove((mHistoryColor.size() - 1));

			for(int i=3; i>0; i--) {
				int temp[] = mHistoryPen.get(i - 1);
				mHistoryPen.add(i, temp);
				mHistoryPen.remove((i - 1));
			}
		}

		mHistoryPen.add(0, mPenSettingInfo);

		// the pen history entries start at index 12 of the color set table
		for(int j=0; j<mHistoryPen.size(); j++) {
			AppColorTable.mPenInfo[j] = mHistoryPen.get(j);
			mColorSetTable[(j + 12)].mSetColorView.setImageResource(SkyPenConst.mPenKindToolBarNormalImage[AppColorTable.mPenInfo[j][0]]);

			// Stored pen sizes are in pixels and are shown at half their dp size, at least 1. For
			// example, size 12 at density 2.0 gives 6 dp, then a bar 3 px high.
			int penSize = (int) ((mHistoryPen.get(j)[1]) / getResources().getDisplayMetrics().density);
			penSize = ((penSize) / 2);

			if(penSize < 1)
				penSize = 1;

			mColorSetTable[(j + 12)].mPenSizeLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, penSize, 6));
			mColorSetTable[(j + 12)].mPenSizeLayout.setBackgroundColor(0xff000000);
		}
		
		mSettingLayout.invalidate();
	}

	private void showExportMenuPopup() {
		int count = 1;
		if(SkyPenFeature.USE_PDF_FILE)
			count++;

		String items[] = new String[count];
		boolean itemsVisible[] = new boolean[count];
		int i = 0;

		items[i] = getResources().getText(R.string.jpg_file).toString();
		itemsVisible[i] = true;
		i++;

		if(SkyPenFeature.USE_PDF_FILE) {
			// With i at 1 and count at 2 this writes index 1, right after the JPG entry.
			items[count - i] = getResources().getText(R.string.pdf_file).toString();
			itemsVisible[count - i] = true;
		}
		
		SimpleAdapter adapter = new SimpleAdapter(this, items, itemsVisible);
		Dialog exportPopup;
		exportPopup = new AlertDialog.Builder(this).setTitle(getString(R.string.note_export))
							.setAdapter(adapter, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0, int arg1) {
										// Only position 0, the JPG entry, starts a save and
										// broadcast.
										if(arg1 == 0) {
											Intent intent;
											Uri fileUri = getFileUri(shareFileSave());

											if(fileUri != null) {
												intent = new Intent("com.almero.app.skypen.action.PIC_SAVE", fileUri);
												sendBroadcast(intent);
												showOpenFolderPopupPopup();
											} else {
												Util.callToast(mToast, R.string.file_savefail);
											}
										}
									}
							}).create();

		exportPopup.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});
		exportPopup.show();
	}	

	private String shareFileSave() {
		Bitmap drawBmp;
		String path;
		File sdRoot = new File(SkyPenConst.SKYPEN_PATH);

		// The export directory is created first so the save has a place to write.
		if(!sdRoot.isDirectory())
			sdRoot.mkdirs();

		// Captures the edit layout at its current size; the bitmap is recycled after saving and
		// must not be used later.
		drawBmp = Util.getLayoutBitmap(mEditLayout, mEditLayout.getWidth(), mEditLayout.getHeight());
		path = Util.exportSaveBitmap(drawBmp, Bitmap.CompressFormat.JPEG);

		Util.insertMediaDB(this, path, "image/jpeg");

		if(drawBmp != null) {
			drawBmp.recycle();
		}
		
		return path;
	}

	private Uri getFileUri(String path) {
		Uri fileUri = null;
		Cursor c = null;

		try {
			// Blocks the calling thread for 500 ms before the lookup, and both callers reach it
			// from dialog clicks on the UI thread, so any longer wait here stalls the screen.
			Thread.sleep(500);
		} catch(InterruptedException e) {
			;
		}
	
		// The path goes through a file URI and back so the query matches the decoded path form
		// stored in the _data column.
		path = "file://" + path;

		fileUri = Uri.parse(path);
		path = fileUri.getPath();
		fileUri = null;

		c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "_data = ?", new String[] { path }, null);

		if(c != null) {
			if(c.getCount() > 0) {
				c.moveToNext();
				final int id = c.getInt(0);

				c.close();
				fileUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
			} else {
				c.close();
			}
		}
		
		// Null when no media row matches; export shows a failure toast for that, while share still
		// sends the intent with a null stream.
		return fileUri;
	}

	public void onCreateChooseMemu(final Intent intent) {
		final Intent resolvedIntent;
		PackageManager mPm;
		final List<ResolveInfo> list;
		Drawable[] itemsDrawble;
		CharSequence[] items;
		SharedListAdapter adapter;

		if(mSharePopup != null) {
			mSharePopup = null;
		}
		
		mPm = getPackageManager();
		resolvedIntent = new Intent(intent);
		list = mPm.queryIntentActivities(intent, 0);

		// An empty match list does nothing, and a single match starts at once without filtering,
		// even when it is this app.
		if(list.size() > 0) {
			if(list.size() > 1) {
				ResolveInfo.DisplayNameComparator rComparator = new ResolveInfo.DisplayNameComparator(mPm);
				Collections.sort(list, rComparator);
				ResolveInfo ri;

				for (int i = 0; i < list.size(); i++) {
					ri = list.get(i);

					// Only the first entry from each excluded package is removed, and only when
					// there is more than one match.
					if(ri.activityInfo.packageName.equals("com.almero.app.smartbeam")) {
						list.remove(i);
						break;
					}
				}

				for (int i = 0; i < list.size(); i++) {
					ri = list.get(i);

					if(ri.activityInfo.packageName.equals(getPackageName())) {
						list.remove(i);
						break;
					}
				}

				items = new CharSequence[list.size()];
				itemsDrawble = new Drawable[list.size()];

				for (int i = 0; i < list.size(); i++) {
					ri = list.get(i);
					items[i] = ri.loadLabel(mPm).subSequence(0, ri.loadLabel(mPm).length());
					itemsDrawble[i] = ri.loadIcon(mPm);
				}

				adapter = new SharedListAdapter(this, items, itemsDrawble);
				mSharePopup = new AlertDialog.Builder(this).setTitle(R.string.sendtitle)
											.setAdapter(adapter, new DialogInterface.OnClickListener() {
									 				@Override
													public void onClick(DialogInterface dialog, int which) {
														try {
															Uri fileUri = getFileUri(shareFileSave());

															resolvedIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
															// The adapter rows come from the filtered, sorted
															// list, so the clicked position indexes the same
															// entry.
															startResolvedActivity(resolvedIntent, list.get(which));
														} catch(Exception e) {
															Util.callToast(mToast, R.string.not_excute_app);
														}
													}
											 }).create();

				mSharePopup.show();
				mSharePopup.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						mSharePopup = null;
					}
				});
			} else {
				startResolvedActivity(resolvedIntent, list.get(0));
			}
		}
	}

	private void startResolvedActivity(Intent intent, ResolveInfo ri) {
		ActivityInfo activityInfo = ri.activityInfo;
		// An explicit component keeps the system chooser from appearing a second time.
		ComponentName component = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);
		intent.setComponent(component);
		startActivity(intent);
	}

	private int getAddItemIndex() {
		int addItemIdx = 0;

		for(int i=0; i<mEditSubLayout[1].getChildCount(); i++) {
			View parentLayout = mEditSubLayout[1].getChildAt(i);

			// Tags are cast to Integer, so every tagged child must carry an Integer. When no child
			// is tagged 30 the result is 0, the same as a marker at index 0.
			if(parentLayout.getTag() != null) {
				if(((Integer) parentLayout.getTag()).intValue() == 30) {
					addItemIdx = i;
					break;
				}
			}
		}

		return addItemIdx;
	}

	private int getAddItemPosition() {
		int position;
		position = mAddItems.size();
		boolean isAdd = false;

		for(int i=0; i<mEditSubLayout[1].getChildCount(); i++) {
			View parentLayout = mEditSubLayout[1].getChildAt(i);

			// Counts down one for every child after the first child tagged 30. For example, 5
			// items and 3 children after the marker give position 2; with no marker the result is
			// the item count.
			if(parentLayout.getTag() != null && ((Integer) parentLayout.getTag()).intValue() == 30) {
				isAdd = true;
			} else if(isAdd) {
				position--;
			}
		}

		return position;
	}

	/**
	 * Drag mode turns off record buttons, record moving and video playback; leaving it also hides
	 * the preview image.
	 */
	private void setDragMode(boolean b) {
		if(mAddRecord != null && !mAddRecord.isEmpty()) {
			for(int i=0; i<mAddRecord.size(); i++) {
				mAddRecord.get(i).setButtonEnable(!b);
				mAddRecord.get(i).setMove(!b);
			}
		}

		if(mAddVideo != null)
			mAddVideo.setPlayEnable(!b);

		mDragMode = b;
		mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_Drag)].setActivated(b);

		if(!b) {
			mPreviewImage.setVisibility(View.GONE);
		}
	}

	private void callSetDatePopup(final int index) {
		AddText mDateTextItem = null;

		// Any open picker is closed and dropped first, so at most one date dialog exists at a
		// time.
		if(mDatePicker != null) {
			if(mDatePicker.isShowing())
				mDatePicker.dismiss();

			mDatePicker = null;
		}

		if(mSkyDatePicker != null) {
			if(mSkyDatePicker.isShowing())
				mSkyDatePicker.dismiss();
				
			mSkyDatePicker = null;
		}

		if(mAddItemPopupLayout != null && mAddItemPopupLayout.getVisibility() == View.VISIBLE) {
			mAddItemPopupLayout.setVisibility(View.INVISIBLE);
		}
		
		// When the index is out of range or the item is null, no picker opens.
		if(mAddItems != null && mAddItems.size() > index && mAddItems.get(index) != null) {
			mDateTextItem = castAddTextItem(mAddItems.get(index));
		}

		if(mDateTextItem != null) {
			final AddText dateText = mDateTextItem;

			// The flag is unboxed here, so it must be set before a date popup is requested.
			if(USE_NEW_PICKER_COMPONENT) {
				Calendar calendar = Calendar.getInstance();

				calendar.setTimeInMillis(dateText.getDateInfo());
				
				DialogInterface.OnDismissListener dialogDismiss = new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							// Closing the dialog clears the field and takes the item out of edit
							// mode, whether or not a date was set.
							mSkyDatePicker = null;
							setItemEditMode(index, false);
						}
				};

				SkyWheelDatePickerDialog.OnDateSetListener dateListener = new SkyWheelDatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(SkyWheelDatePicker view, int year, int monthOfYear, int dayOfMonth) {
							Calendar calendar = Calendar.getInstance();

							// Only the date fields are set; the time of day stays the current
							// time.
							calendar.set(year, monthOfYear, dayOfMonth);

							// Only items tagged 4 take the chosen date; an attribute of -1 becomes
							// 1 at the same time.
							if(dateText.getItemTag() == 4) {
								dateText.setDateInfo(calendar.getTimeInMillis(), null);

								if(dateText.getItemAttr() == -1) {
									dateText.setItemAttr(1);
								}
							}
						}
				};
		
				mSkyDatePicker = new SkyWheelDatePickerDialog(this, dateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
				mSkyDatePicker.show();
				mSkyDatePicker.setOnDismissListener(dialogDismiss);
			} else {
				DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
							Calendar calendar = Calendar.getInstance();

							calendar.set(year, monthOfYear, dayOfMonth);

							if(dateText.getItemTag() == 4) {
								dateText.setDateInfo(calendar.getTimeInMillis(), null);

								if(dateText.getItemAttr() == -1) {
									dateText.setItemAttr(1);
								}
							}
						}
				};


				DialogInterface.OnDismissListener dialogDismiss = new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							mDatePicker = null;
							setItemEditMode(index, false);
						}
				};

				if(mDatePicker == null) {
					Calendar calendar = Calendar.getInstance();

					calendar.setTimeInMillis(dateText.getDateInfo());
					mDatePicker = new DatePickerDialog(this, dateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
				}

				mDatePicker.show();
				mDatePicker.setOnDismissListener(dialogDismiss);
			}
		}
	}

	private void hideKeyboard() {
		InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);										
		View focus = getCurrentFocus();

		if(focus != null)
			keyboard.hideSoftInputFromWindow(focus.getWindowToken(), 0);
	}

	/**
	 * Returns true while the navigation bar is shown. Without a bar it is false, and with the hide
	 * feature off it is always true.
	 */
	private boolean checkHideNavi() {
		boolean isShowNavigation = true;

		if(!Util.hasNavigationBar()) {
			isShowNavigation = false;
		} else if(!SkyPenFeature.USE_HIDE_NAVIBAR) {
			;
		} else if(Build.VERSION.SDK_INT > 15) {
			Window window = getWindow();

			if(window != null) {
				WindowManager.LayoutParams flag = window.getAttributes();
				
				// The window's hide-navigation flag is the same bit that showHideNavi sets to hide the bar.
				if((flag.systemUiVisibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0) {
					isShowNavigation = false;
				}
			}
		} else {
			if(mMainLayout != null && mMainLayout.getSystemUiVisibility() != View.SYSTEM_UI_FLAG_VISIBLE) {
				isShowNavigation = false;
			}
		}

		return isShowNavigation;
	}
	
	private void showHideNavi(boolean isShow) {
		if(!Util.hasNavigationBar()) {
			mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_NaviBack)].setVisibility(View.GONE);
			mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_HideMenu)].setVisibility(View.GONE);
			mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_NaviHide)].setVisibility(View.GONE);
		} else if(SkyPenFeature.USE_HIDE_NAVIBAR) {
			Window win = getWindow();

			if(win != null) {
				WindowManager.LayoutParams lp = win.getAttributes();

				if(isShow) {
					if(Build.VERSION.SDK_INT > 15) {
						lp.systemUiVisibility &= ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
					}

					if(mMainLayout != null)
						mMainLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

					mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_NaviBack)].setVisibility(View.GONE);
					mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_HideMenu)].setVisibility(View.GONE);
					mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_NaviHide)].setVisibility(View.VISIBLE);
					mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_NaviHide)].setActivated(false);
				} else {
					if(Build.VERSION.SDK_INT > 15) {
						lp.systemUiVisibility |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

						if(mMainLayout != null)
							mMainLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
					} else {
						if(mMainLayout != null)
							mMainLayout.setSystemUiVisibility(8);
					}

					mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_NaviBack)].setVisibility(View.VISIBLE);
					mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_HideMenu)].setVisibility(View.VISIBLE);
					mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_NaviHide)].setVisibility(View.VISIBLE);
					mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_NaviHide)].setActivated(true);
				}

				// Changes to the attribute copy only reach the window when they are set back.
				win.setAttributes(lp);

				setPageInfoBg(isShow);
			}

			// In popup state 6 the popup is placed again, because hiding or showing the bar
			// changes the space it sits in.
			if(mSettingPopup.getPopupState() == 6) {
				int width = Util.getScreenWidth(this);
				int height = Util.getScreenHeight(this);
				int setWidth;

				if(mToolBarBtn != null)
					setWidth = (mToolBarBtn[0].getWidth());
				else
					setWidth = mCanvasWidth / 10;

				int height_dip = mViewOption.getHeight();

				if(width > height) {
					int naviWidth = 0;

					// The navigation bar width is added only while checkHideNavi reports the bar
					// hidden.
					if(SkyPenFeature.USE_HIDE_NAVIBAR && !checkHideNavi()) {
						naviWidth = Util.getPxFromDip(this, getResources().getInteger(R.integer.NAVI_LAND_WIDTH));
					}

					// The popup sits five toolbar buttons in from the right edge. For example,
					// width 1280 with 100 px buttons and no bar gives a left margin of 780.
					mSettingPopup.setLayoutMargin((width + naviWidth - (setWidth * 5)), Util.getPxFromDip(this, 3), 0, 0);
				} else {
					mSettingPopup.setLayoutMargin((width - (setWidth * 5)), height_dip, 0, 0);
				}
			}

			if(isHandWriteMode) {
				setHandWriteLayoutMargins();
			}
		}
	}
		private void showHidePreview(final boolean show) {
		final int currntTop;
		final int expectedTop;
		final AnimatorListener listener;
		if (show) {
			// A snapshot of the current edit layout is handed to the gallery before the preview
			// slides in.
			Bitmap testBmp = Util.getLayoutBitmap(mEditLayout,mEditWidth,mEditHeight);
			mPreveiwAdapter.setDummyImage(testBmp);

			currntTop = mPreviewHeight;
			expectedTop = 0;
			listener = new AnimatorListener(mHoverPreview, null);
		} else {
			// The slideshow is stopped before the preview slides out, not after it is gone.
			mPreviewGaller.stopSlideShow();
			currntTop = 0;
			expectedTop = mPreviewHeight;
			listener = new AnimatorListener(null, mHoverPreview);
		}
		// ObjectAnimator drives "PreviewTopAnim" by calling setPreviewTopAnim on this activity by
		// name, so the property string and the setter name must stay in step. Showing slides the
		// preview from mPreviewHeight to 0 over 300 ms, and hiding reverses it.
		startLayoutAnimation(300, listener, PropertyValuesHolder.ofInt(
				"PreviewTopAnim", currntTop, expectedTop));
	}

	public void gotoSelectSketch(){
		try {
			Intent intent = new Intent(this, SkyPenPickList.class);
			intent.setAction("com.almero.app.skypen.action.SKETCH_PIC");
			intent.setType("image/*");
			startActivityForResult(intent, 19);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void showImageEffectPopup() {
		if (mEffectPopup != null) {
			mEffectPopup.dismiss();
		}
		Util.initOpenCV();
		// mSelectTemplet must index an AddImage in mAddItems. Any other item type makes this cast
		// throw.
		AddImage tempImage= (AddImage) mAddItems.get(mSelectTemplet);
		Bitmap ori = BitmapFactory.decodeFile(mCacheDir+"/image/"+tempImage.getImagePath());
		if(ori != null) {
			// Thumbnails are always 170x170, whatever the source aspect ratio.
			Bitmap oriBitmap = Bitmap.createScaledBitmap(ori, 170, 170, true);
			if (oriBitmap != null){
				// createScaledBitmap can return the source itself when the size already matches.
				// The source is recycled only when a new bitmap was made, so the bitmap still in
				// use survives.
				if (!oriBitmap.equals(ori)){
					ori.recycle();
				}
				if(mEffectBitmap == null){
					mEffectBitmap = new ArrayList<Bitmap>();
				}
				// Effects 0 to 8 are tried. A null result is skipped, so the grid can hold fewer
				// than nine items.
				for(int i=0;i < 9;i++){
					Bitmap effect = ImageEffectUtil.getImageEffect(oriBitmap, i);
					if (effect != null){
						mEffectBitmap.add(effect);
					}
				}
			}
		}
		View view = LayoutInflater.from(this).inflate(R.layout.image_effact_grid, null, false);
		GridView grid = (GridView) view.findViewById(R.id.gridView);
		grid.setSelector(R.drawable.transparent_bg);
		grid.setChoiceMode(GridView.CHOICE_MODE_NONE);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				mEffectPopup.dismiss();
				mImageDialog =new ProgressDialog(SkyPenEdit.this);
				mImageDialog.setMessage(getString(R.string.loading));
				mImageDialog.setIndeterminate(true);
				mImageDialog.setCancelable(false);
				mImageDialog.show();
				mEffectSelect = arg2;
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... unused) {
						AddImage tempImage = (AddImage) mAddItems.get(mSelectTemplet);
						Bitmap ori = BitmapFactory.decodeFile(mCacheDir+"/image/"+tempImage.getImagePath());
						if (ori != null) {
							// The effect is applied at the item's own width and image height. This
							// runs off the UI thread, so decoding a large file does not block the
							// dialog.
							Bitmap resize = Bitmap.createScaledBitmap(ori, tempImage.getWidth(), tempImage.getImageHeight(), true);
							if (resize != null) {
								if (!resize.equals(ori)){
									ori.recycle();
								}
								mTakeBmp = ImageEffectUtil.getImageEffect(resize, mEffectSelect);
								// The key lock is set before the result is posted. Message 15
								// hands mTakeBmp to the UI thread.
								mKeyLock = true;
								resize.recycle();
								mHandler.sendEmptyMessage(15);
							}
						}
						return null;
					}
				}.execute();
			}
		});
		grid.setAdapter(new ImageEffactAdapter(this, mEffectBitmap));
		mEffectPopup = new AlertDialog.Builder(this).
				setTitle(R.string.effect).
				setView(view).
				create();
		mEffectPopup.show();
		mEffectPopup.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				mEffectPopup = null;
				if(mEffectBitmap!= null) {
					// Every thumbnail is recycled and removed, and the list is nulled. The next
					// popup then builds a fresh list. mKeyLock is only released when a list
					// existed.
					while(mEffectBitmap.size() > 0){
						mEffectBitmap.get(0).recycle();
						mEffectBitmap.remove(0);
					}
					mEffectBitmap = null;
					mKeyLock = false;
				}
				// The fixed orientation is released unless the action is the edit-icon one. A null
				// action also keeps the current orientation.
				if (mIntentAction != null && !mIntentAction.contentEquals("com.almero.app.skypen.action.EDIT_ICON")) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
				}
			}
		});
	}
	/**
	 * This is the ObjectAnimator target for the "PreviewTopAnim" property. Renaming it silently
	 * stops the preview animation.
	 */
	public void setPreviewTopAnim(int value){
		if(mHoverPreview != null)
			mHoverPreview.setTranslationY(value);
	}

	/**
	 * Starts animation of layout and cancels previous one.
	 * @param durationMillis Animation duration
	 * @param animatorListener AnimatorListener
	 * @param propertyValues PropertyValuesHolder
	 */
	private void startLayoutAnimation(int durationMillis,
			AnimatorListener animatorListener,
			PropertyValuesHolder ... propertyValues) {
		// Cancel previous animations if exists.
		if (mLastAnimator != null) {
			// Only one layout animation runs at a time. A new show or hide cancels the one in
			// flight, so the preview does not get two competing translation values.
			mLastAnimator.cancel();
		}
		if (mLastAnimatorListener != null) {
			mLastAnimatorListener.cancel();
		}
		ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(
				this, propertyValues)
				.setDuration(durationMillis);
		animator.setInterpolator(INTERPOLATOR);
		if (animatorListener != null) {
			animator.addListener(animatorListener);
		}
		mLastAnimator = animator;
		mLastAnimatorListener = animatorListener;
		animator.start();
	}
private void showOpenFolderPopupPopup() {
	mOpenFolderPopup = new AlertDialog.Builder(this)
	.setTitle(R.string.note_export_completed)
	.setMessage(R.string.note_export_completed_comment)
	.setPositiveButton(R.string.open_folder,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					try{
						Util.callFileManagerToFolder(SkyPenEdit.this, SkyPenConst.SKYPEN_PATH);
					}catch(Exception e){
						// Any failure to open the file manager is reported by a toast instead of
						// propagating.
						Util.callToast(mToast, R.string.not_excute_app);
					}
				}
			})
			.setNegativeButton(R.string.close, null)
			.create();

	if(SkyPenFeature.USE_NEW_DIALOG_COMPONENT)
		mOpenFolderPopup.setIcon(-2);
	mOpenFolderPopup.show();
	mOpenFolderPopup.setOnDismissListener(new DialogInterface.OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface arg0) {
			// The field is non-null only while the dialog is open.
			mOpenFolderPopup = null;
		}
	});
}
public void setRearCallback(){
	if(SkyPenFeature.USE_REARBACK == false)
		return;
}

/**
 * Returns the action bar height, or 0 when there is no action bar.
 */
public int getActionBarHeight()
{
	return mActionBar != null ? mActionBar.getHeight() : 0;
};

public void onEditTextInputMode(boolean inputmode){
	// Starting text input closes the setting popup with its animation whenever its state is not 0.
	if (inputmode && mSettingPopup.getPopupState() != 0) {
		aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
	}
}
private void setTextInputMode(boolean set, int findBtnId, boolean drawingText) {
	if (set) {
		if (mAddItemPopupLayout != null &&
				mAddItemPopupLayout.getVisibility() == View.VISIBLE) {
			mAddItemPopupLayout.setVisibility(View.INVISIBLE);
		}
		// A hidden tool bar is shown again so the text tools stay reachable while typing.
		if (mToolbarBtnLayout.getVisibility() == View.GONE) {
			// set view Option Animation
			AnimationSet aniset = new AnimationSet(true);
			aniset = Util.toolBarShowAni(aniset, mToolbarBtnLayout.getWidth());
			mToolbarBtnLayout.setVisibility(View.VISIBLE);
			mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId,
					R.id.ImgBtn_BtnHide)].setImageResource(R.drawable.btn_toolbar_close);
			mViewOption.startAnimation(aniset);
		}
		castAddTextItem(mAddItems.get(findBtnId)).setInputMode(true);
		setTextBtnActivate(set, drawingText);
	}
	else if(mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Text)].isActivated()){
		setTextBtnActivate(set, drawingText);
	}
	if(mAddRecord != null && mAddRecord.isEmpty() == false){
		for(int i = 0; i < mAddRecord.size(); i++){
			// In drag mode recordings never move. Otherwise they can move only while text input is
			// off.
			if(mDragMode == true)
				mAddRecord.get(i).setMove(false);
			else
				mAddRecord.get(i).setMove(!set);
		}
	}
	if (mAddVideo != null) {
		mAddVideo.setMove(set ? false : true);
	}
}

/**
 * initialize drawable for all handles.
 */
private void initDrawables() {
	// Each handle drawable is loaded at most once and then reused.
	if (mSelectHandleLeft == null) {
		mSelectHandleLeft = getResources().getDrawable(
				R.drawable.text_select_handle_left);
	}
	if (mSelectHandleRight == null) {
		mSelectHandleRight = getResources().getDrawable(
				R.drawable.text_select_handle_right);
	}
	if (mSelectHandleCenter == null) {
		mSelectHandleCenter = getResources().getDrawable(
				R.drawable.text_select_handle_middle);
	}
}

private void initSelectHandles()  {
	if (mStartHandle == null) {
		mStartHandle = new SelectionStartHandleView(mSelectHandleLeft, mSelectHandleRight);
		// New handles start hidden, so the first showSelectHandle goes through the attach path
		// below.
		mStartHandle.hide();
	}
	if (mEndHandle == null) {
		mEndHandle = new SelectionEndHandleView(mSelectHandleRight, mSelectHandleLeft);
		mEndHandle.hide();
	}
}

private void initCenterHandles()  {
	if (mHandle == null) {
		mHandle = new InsertionHandleView(mSelectHandleCenter);
		mHandle.hide();
	}
}

public void showSelectHandle(AddText v) {
	initSelectHandles();
	if (mStartHandle != null && mEndHandle != null) {
		if (!mStartHandle.isShowing()) {
			hideCenterHandle();
			// The handles are removed before being added. addView throws when a child already has
			// a parent.
			mEditSubLayout[2].removeView(mStartHandle);
			mEditSubLayout[2].removeView(mEndHandle);
			mStartHandle.setEditText(v);
			mEndHandle.setEditText(v);
			mEditSubLayout[2].addView(mStartHandle);
			mEditSubLayout[2].addView(mEndHandle);
			mStartHandle.show();
			mEndHandle.show();
		}else {
			// Positions are refreshed only when neither handle is being dragged.
			if (!mStartHandle.isDragging() && !mEndHandle.isDragging()) {
				mStartHandle.update();
				mEndHandle.update();
			}
		}
	}
}
public void hideSelectHandle() {
	if (mStartHandle != null && mEndHandle != null && mStartHandle.isShowing()) {
		mStartHandle.hide();
		mEndHandle.hide();
	}
}
public void showCenterHandle(AddText v) {
	initCenterHandles();
	if (!mHandle.isShowing()) {
		hideSelectHandle();
		mEditSubLayout[2].removeView(mHandle);
		mHandle.setEditText(v);
		mEditSubLayout[2].addView(mHandle);
		mHandle.show();
	}else {
			// Hiding and showing again re-places a visible cursor handle for the new state.
			mHandle.hide();
			mHandle.show();
	}
}
public void hideCenterHandle() {
	if (mHandle != null) {
		mHandle.hide();
	}
}

/**
 * Removes the text item edited through the object view when its text is blank.
 */
private void removeEmptyHWText() {
	if (mAddObject != null) {
		AddText objectText = mAddObject.getEditTextView();
		if (objectText != null && mAddItems != null && !mAddItems.isEmpty()) {
			// Only the first matching text item is handled, and the method returns right after.
			// Removing inside the loop therefore never skips an index.
			for (int i = 0; i < mAddItems.size(); i++) {
				// only text items are compared
				if (mAddItems.get(i).getItemType() == 3) {
					AddText originText = castAddTextItem(mAddItems.get(i));
					if (originText.equals(objectText)) {
						// Text made only of whitespace counts as empty. The view leaves layer 1
						// and frees its resources before it leaves the list.
						if (TextUtils.isEmpty(originText.getTextString().trim())) {
							mEditSubLayout[1].removeView(mAddItems.get(i));
							mAddItems.get(i).clearResource();
							mAddItems.remove(i);
						}
						return;
					}
				}
			}
		}
	}
}

/**
 * Copies the file into the clipboard folder and puts its uri in front of the current clips.
 */
private void saveClipBoard(String filePath) {
	ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
	// The name is the current time in milliseconds plus the source extension. For example,
	// "/a/b.png" becomes "123.png". A path without a dot makes substring(-1) throw.
	String fileName = Long.toString(System.currentTimeMillis())
			+ filePath.substring(filePath.lastIndexOf("."), filePath.length());
	Util.makeDir(SkyPenConst.SDCARD_PATH + "/clipboard");
	Util.copyFile(this, filePath, SkyPenConst.SDCARD_PATH + "/clipboard", fileName);
	File file = new File(SkyPenConst.SDCARD_PATH + "/clipboard/" + fileName);
	Uri uri = Uri.fromFile(file);
	ClipData data = ClipData.newRawUri("Sketchpad", uri);
	// The new uri comes first, and every existing clip item is kept after it.
	if (clipboard.hasPrimaryClip()) {
		ClipData ori = clipboard.getPrimaryClip();
		for (int i = 0; i < ori.getItemCount(); i++) {
			data.addItem(ori.getItemAt(i));
		}
	}
	clipboard.setPrimaryClip(data);
	Util.callToast(mToast, R.string.save_copy);
}

/**
 * Returns whether a long click at the given screen position lies on the editing area
 * and not on the bars, the tool bar, the drag button or an open setting popup.
 */
private boolean checkValidLongClickArea(float x, float y) {
	// Positions are screen coordinates. The status bar height is the top of the visible display
	// frame, and the window height is its bottom.
	int statusBarHeight = 0;
	int windowHeight = 0;
	Window window = getWindow();
	int subBarHeight = 0;
	if (mPageInfoSubLayout != null) {
		subBarHeight = mPageInfoSubLayout.getHeight();
	}
	if (window != null) {
		Rect rect = new Rect();
		window.getDecorView().getWindowVisibleDisplayFrame(rect);
		statusBarHeight = rect.top;
		windowHeight = rect.bottom;
	}
	int dragBtnSize = mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_Drag)].getWidth();
	int anipopupLeft = mEditMainLayout.getLeft() + mSettingPopup.mViewLayout.getLeft()
			+ (int) mSettingPopup.mViewLayout.getTranslationX();
	int anipopupTop = mEditMainLayout.getTop() + mActionBar.getHeight() + statusBarHeight
			+ mSettingPopup.mViewLayout.getTop() + (int) mSettingPopup.mViewLayout.getTranslationY();
	int toolbarTop = mEditMainLayout.getTop() + mActionBar.getHeight() + statusBarHeight;

	// status bar and action bar
	if (y < mActionBar.getHeight() + statusBarHeight) {
		return false;
	}
	// tool bar
	if (x >= 0.0f && x <= mViewOption.getWidth()
			&& y >= toolbarTop && y <= mViewOption.getHeight() + toolbarTop) {
		return false;
	}
	// page info bar at the bottom
	if (y > windowHeight - subBarHeight) {
		return false;
	}
	boolean inSettingPopup = anipopupLeft <= x && x <= mSettingPopup.mViewLayout.getWidth() + anipopupLeft
			&& anipopupTop <= y && y <= mSettingPopup.mViewLayout.getHeight() + anipopupTop;
	if (inSettingPopup) {
		// A press inside the setting popup's area, including its translation, counts only when the
		// popup state is 0.
		return mSettingPopup.getPopupState() == 0;
	}
	// drag button at the right edge
	return !(x > mEditMainLayout.getWidth() - dragBtnSize
			&& y >= toolbarTop && y <= mViewOption.getHeight() + toolbarTop);
}

private void setTextInsertMode(boolean set) {
	if (set) {
		setTextBtnActivate(set, false);
	}
	else if(mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Text)].isActivated()){
		setTextBtnActivate(set, false);
	}
	mTextInsertMode = set;
	// Pen drawing on the focused layer is off while text insert mode is on, and back on when it
	// ends. Drag mode leaves drawing untouched. mDrawLayerFocusIndex must be a valid index into
	// mAddDrawLayerInfo.
	if (!mDragMode && mAddDrawLayerInfo != null
			&& mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen != null) {
		mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen.setDrawing(!set);
	}
}
    /**
     * Media counts as busy when any recording is in state 1 or 3 or the video is playing. Every
     * other record state passes.
     */
    private boolean checkValidMediaState()
    {
        if(mAddRecord != null && !mAddRecord.isEmpty()){
            for(int j=0; j < mAddRecord.size(); j++){
                if(mAddRecord.get(j).getRecordState() == 1
                        || mAddRecord.get(j).getRecordState() == 3) {
                    return false;
                }
            }            
        }
        
        if(mAddVideo != null && mAddVideo.isPlayingNow()){
            return false;
        }
        
        return true;
    }
    
    /**
     * Scales the edit layout to zoomRate, clamped to [mMinZoom, 6.0], keeping the zoom centred on
     * the old centre. It then nudges mTransX and mTransY so no gap opens at the page edges, and
     * refreshes the percentage label.
     */
    private void setZoomInOut(float zoomRate, int type) {
        float rx = 0, ry = 0;
        boolean trans = false;
        float layoutW = mEditMainLayout.getWidth();
        float layoutH = getViewHeight();
        
        // A zero mTempZoom means no zoom has been staged yet, so it is seeded from the committed
        // mZoom.
        if(Float.compare(mTempZoom , 0) == 0) {
            mTempZoom = mZoom;
        }
        float naviBarW = 0;
        float naviBarH = 0;
        if(SkyPenFeature.USE_HIDE_NAVIBAR) {
            int display = getWindowManager().getDefaultDisplay().getOrientation();
            if(display == Surface.ROTATION_90 || display == Surface.ROTATION_270) {
                if(checkHideNavi()) {
                    naviBarW = Util.getPxFromDip(this, getResources().getInteger(R.integer.NAVI_LAND_WIDTH));
                    naviBarH = 0;
                }
            } else {
                if(SkyPenFeature.USE_FULL_EDIT) {
                    if(checkHideNavi()) {
                        naviBarH = Util.getPxFromDip(this, getResources().getInteger(R.integer.NAVI_PORT_HEIGHT));
                    }
                } else {
                    int height = getResources().getInteger(R.integer.CANVAS_HEIGHT);
                    int width = getResources().getInteger(R.integer.CANVAS_WIDTH);
                    if(checkHideNavi()) {
                        if(width == 0 && height == 0) {
                            naviBarH+=(Util.getPxFromDip(this, 10)-5);
                        } else {
                            naviBarH = 0;
                        }
                    } else {
                        if(width == 0 && height == 0) {
                            naviBarH -= (mPageInfoSubLayout.getHeight() - Util.getPxFromDip(this, 10)+5);
                            if(SkyPenFeature.USE_SELECTABLE_NAVIBAR_SHOW && Util.getNavigationType(this) == 1) {
                                naviBarH += Util.getPxFromDip(this, Util.getNaviHeight(this));
                            }
                        } else {
                            // naviBarH may go negative here, which shrinks the usable height
                            // instead of growing it.
                            naviBarH -=(Util.getPxFromDip(this, getResources().getInteger(R.integer.NAVI_PORT_HEIGHT)) + 1);
                        }
                    }
                }
            }

        }
        
        layoutW += naviBarW;
        layoutH += naviBarH;
        
        // Old scaled size, taken before mTempZoom is overwritten. It is needed for the centre
        // shift below.
        float ws = (mEditWidth * mTempZoom);
        float hs = (mEditHeight * mTempZoom);

        mTempZoom = zoomRate;
        
        if(mTempZoom > 6.0F) {
            mTempZoom = 6.0F;
        }
        
        // If mMinZoom is above 6.0, mMinZoom wins, because this check runs after the upper clamp.
        if(mTempZoom < mMinZoom) {
            mTempZoom = mMinZoom;
        } else {
            if(mTempZoom > 6.0F) {
                mTempZoom = 6.0F;
            }
        }
        
        float wd = (mEditWidth * mTempZoom);
        float hd = (mEditHeight * mTempZoom);
        
        float[] mTmpFloats = new float[9];
        
        Matrix matrix = mEditLayout.getMatrix();
        matrix.getValues(mTmpFloats);

        // Indices 2 and 5 of an android Matrix are its X and Y translation.
        float l = mTmpFloats[2];
        float t = mTmpFloats[5];

        // Moves the left edge by half the size change so the centre stays put. With mEditWidth
        // 800, going from zoom 1 to 2 gives ws 800 and wd 1600, so l moves 400 to the left.
        if(wd > ws) {
            l-=((wd - ws)/2);
        } else {
            l+=((ws - wd)/2);
        }

        if(hd > hs) {
            t-=((hd - hs)/2);
        } else {
            t+=((hs - hd)/2);
        }
        // The left edge must not pass mTransXOffset. Otherwise, when the content is wider than the
        // layout, a gap on the right is closed by the amount layoutW - l - wd.
        if(l > mTransXOffset) {
            rx = l - mTransXOffset;
            mTransX-=rx;
            trans = true;
        } else if(layoutW <= wd) {
            if(Math.abs(l - layoutW) > wd) {
                rx = Math.abs(l - layoutW + wd);
                mTransX+=rx;
                trans = true;
            } 
        } else if(mTransXOffset > 0 && (layoutW - mTransXOffset) > (wd + l)) {
            if(l > 0) {
                rx = ((layoutW - mTransXOffset) - wd  - l)/2;
                mTransX+=(rx);
                if(mTransX > mTransXOffset) {
                    mTransX = mTransXOffset;
                }
                trans = true;
            }
        }

        // A gap above the content is removed first. Otherwise a gap below it, t + hd < layoutH, is
        // closed.
        if(t > 0) {
            ry = t;
            mTransY-=ry;
            trans = true;
        } else {
            if(Math.abs(t - layoutH) > hd) {
                ry = Math.abs(t - layoutH + hd);
                mTransY+=ry;
                trans = true;
            }
        }
        
        // Only types 2 and 3 show a toast, and only when the zoom actually changed.
        if(mZoom > mTempZoom) {
            switch(type) {
            case 2:
                Util.callToast(mToast, R.string.zoom_out);
                break;
            case 3:
                Util.callToast(mToast, R.string.motion_zoom_out);
                break;
            default:
                break;
            }
        } else if (mZoom < mTempZoom ) {
            switch(type) {
            case 2:
                Util.callToast(mToast, R.string.zoom_in);
                break;
            case 3:
                Util.callToast(mToast, R.string.motion_zoom_in);
                break;
            default:
                break;
            }
        }
        setZoomData(trans);
        // The label is relative to mMinZoom and truncated. A zoom of 1.5 with mMinZoom 0.75 shows
        // "200%".
        mZoomInfo.setText((int)((mTempZoom/mMinZoom)*100) + "%");
    }

    @Override
    public void setErasePath(Path path, Paint paint) {
        // The frame's top-left is mapped to page coordinates first, then scaled for FHD memory
        // save. The int compound assignment truncates the product.
        int x = mHandWriteFrame.getFrameLeft();
        int y = mHandWriteFrame.getFrameTop();
        Point pos = getTransCoordi(x, y, false);
        x = pos.x;
        y = pos.y;
        if(SkyPenFeature.USE_FHD_MEMORYSAVE) {
            x*=SkyPenFeature.mFhdSaveR;
            y*=SkyPenFeature.mFhdSaveR;
        }
        // Offsets the caller's Path in place, from frame-local to layer coordinates.
        path.offset(x, y);
        mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen.addErasePath(path, paint);
        setHandEditBg();
    }

    @Override
    public void callHandEditErase(Path path, Paint paint) {
    }

    
    @Override
    public void setErasePoint(float x, float y, DrawData drawdata) {
        // With no frame or no drawdata, nothing is erased and drawdata is left untouched.
        if(mHandWriteFrame != null && drawdata != null) {
            int px = mHandWriteFrame.getFrameLeft();
            int py = mHandWriteFrame.getFrameTop();
            Point pos = getTransCoordi(px, py, false);
            px = pos.x;
            py = pos.y;
            if(SkyPenFeature.USE_FHD_MEMORYSAVE) {
                px*=SkyPenFeature.mFhdSaveR;
                py*=SkyPenFeature.mFhdSaveR;
            }
            
            // Shift the points into page coordinates; points in touch state 2 are dropped
            for(int i = drawdata.pos.size()-1; i >= 0; i--) {
                int posx = (int) drawdata.pos.get(i).x;
                int posy = (int) drawdata.pos.get(i).y;
                int touch = (int) drawdata.pos.get(i).touchState;
                if(touch == 2) {
                    drawdata.pos.remove(i);
                } else {
                    posx+=px;
                    posy+=py;
                    drawdata.pos.remove(i);
                    DrawDataPoint transPoint = new DrawDataPoint(posx, posy, touch);
                    drawdata.pos.add(i, transPoint);
                }
            }
            // x and y are frame-local and are not shifted by the loop, so the frame offset is
            // added here. The caller's drawdata has already been rewritten.
            mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen.addErasePoint(px+x, py+y, drawdata);
        }
        
    }

    @Override
    public void callHandEditErase(float x, float y, DrawData drawdata) {
    }

    @Override
    public void moveStartPos(AddText item, float px, float py) {
        if(item != null) {
            int top = 0;
            Window window = getWindow();
            // Without a window the status area is taken as 0.
            if(window != null) {
                Rect rect = new Rect();
                
                window.getDecorView().getWindowVisibleDisplayFrame(rect);
                top = rect.top;
            }
            float x = px, y = py;
            // Maps a screen touch to the page: two 23dp rows scaled by zoom, the action bar and
            // the status area are removed from y, and 25dp scaled by zoom from x. For example, py
            // 500 at density 2, zoom 1, an action bar of 96 and a top of 50 gives y 262.
            float h = Util.getPxFromDip(this, 23)*2*mZoom;
            
            y -= h;
            y -= mActionBar.getHeight();
            y -= top;
            x -= Util.getPxFromDip(this, 25)*mZoom;
            
            Point pos = getTransCoordi((int)x, (int)y,false);
            
            item.setStartPos(pos.x, pos.y, true);
            
        }
    }

    private void setEditSize() {
        int width = mCanvasWidth;
        int height = mCanvasHeight;
        
        // Above 800 wide or 1054 high, with USE_CANVAS_LIMIT on, both sides are cut to 70% and
        // truncated. For example, 1080x1920 becomes 756x1344.
        if(mCanvasWidth > 800 || mCanvasHeight > 1054){
            if(SkyPenFeature.USE_CANVAS_LIMIT){
                width = (int)(width * 0.7f);
                height = (int)(height * 0.7f);
            }
        }
        
        mEditWidth = width;
        mEditHeight = height;
        
        // The bitmap is created once only. A later size change keeps the old bitmap, and zero
        // sizes create none.
        if(mLayoutBmp == null && mEditWidth > 0 && mEditHeight > 0) {
            mLayoutBmp = Bitmap.createBitmap(mEditWidth, mEditHeight, Bitmap.Config.ARGB_8888);
        }
    }
    
    /**
     * The in-memory setting is always updated. The database is written only once the settings DB
     * exists.
     */
    private void saveShakeState(boolean state){
        SettingInfo.setShakeClear(state);
        if(Util.getSettingDbCreate(this)){
            Util.setShakeStateDbUpdate(this, SettingInfo.getShakeClear());            
        }
    }
    
    /**
     * Modes 0 and 1 show the navigation bar. Any other value hides the three navigation buttons
     * and clears the window's hide-navigation flag on API levels above 15.
     */
    private void setNaviBar(int navi){
        if(navi == 0 || navi == 1) {
            showHideNavi(true);
        } else {
            mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_NaviBack)].setVisibility(View.GONE);
            mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_HideMenu)].setVisibility(View.GONE);
            mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_NaviHide)].setVisibility(View.GONE); 
            Window window = getWindow();
            if(window != null){
                WindowManager.LayoutParams attrs = window.getAttributes();
                    if(Build.VERSION.SDK_INT > 15){
                        attrs.systemUiVisibility &= ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                    }
                    if(mMainLayout != null) {
                        mMainLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    }
                 // Applied after both changes so they take effect together.
                 window.setAttributes(attrs);
            }
            
            if(isHandWriteMode) {
                setHandWriteLayoutMargins();
            }
            setPageInfoBg(false);

        }
    }
    
    private void setPageInfoBg(boolean navishow) {
        if (mPageInfoSubLayout != null) {
            int display = getWindowManager().getDefaultDisplay()
                    .getOrientation();

            // The thin background with bottom padding is used only with the bar shown, rotation 0
            // and navigation type 1. Otherwise the normal background with 6dp top padding is used.
            if (navishow && display == Surface.ROTATION_0
                    && Util.getNavigationType(this) == 1) {
                mPageInfoSubLayout.setBackgroundDrawable(getResources()
                        .getDrawable(R.drawable.bg_btm_menu_thin));
                mPageInfoSubLayout.setPadding(0, 0, 0,
                        Util.getPxFromDip(this, 2));
            } else {
                mPageInfoSubLayout.setBackgroundDrawable(getResources()
                        .getDrawable(R.drawable.bg_btm_menu));
                mPageInfoSubLayout.setPadding(0,
                        Util.getPxFromDip(this, 6), 0, 0);
            }
        }
    }

    @Override
    public boolean getTextInsertMode() {
        return mTextInsertMode;
    }
    
    /**
     * Rebuilds every pen-kind button from the saved brush styles and activates the one the
     * fragment has selected. Each tag value indexes mPenKindImageRes.
     */
    private void setBrushStyle() {
        int index = mSetBrushFragment.getSelectedBtnIndex();
        
        int[] tag = SettingInfo.getBrushStyle();

        for (int i = 0; i < SkyPenConst.mPenKindBtnId.length; i++) {
            if (mPenKindBtn[i] != null) {
                mPenKindBtn[i].setActivated(false);
            }

            mPenKindBtn[i].setTag(tag[i]);
            mPenKindBtn[i].setImageDrawable(getResources().getDrawable(
                    SkyPenConst.mPenKindImageRes[tag[i]]));
        }

        mPenKindBtn[index].setActivated(true);

        // Both backups follow the chosen style before the pen mode switches.
        mBackupPenMode = tag[index];
        mBackupPen = tag[index];
        changePenMode(tag[index]);
        changeSettingValue();
    }
    
    /**
     * If style is already on some button, that button is activated and index is ignored. Otherwise
     * slot index is overwritten and the choice is persisted. For example, tags {0,3,5} with style
     * 3 always activate button 1.
     */
    private void setBrushStyle(int index, int style) {
        boolean btnCreate = true;
        int[] tag = SettingInfo.getBrushStyle();

        for (int tagStyle : tag) {
            if (style == tagStyle) {
                btnCreate = false;
                break;
            }
        }

        for (int i = 0; i < SkyPenConst.mPenKindBtnId.length; i++) {
            if (mPenKindBtn[i] != null) {
                mPenKindBtn[i].setActivated(false);
            }
        }

        if (!btnCreate) {
            for (int i = 0; i < SkyPenConst.mPenKindBtnId.length; i++) {
                // The tag is the Integer set via setTag, so this unboxes it for the comparison.
                if (((Integer) mPenKindBtn[i].getTag()) == style) {
                    index = i;
                    break;
                }
            }

            mPenKindBtn[index].setActivated(true);
        } else {
            SettingInfo.setBrushStyle(index, style);

            mPenKindBtn[index].setTag(style);
            mPenKindBtn[index].setImageDrawable(getResources().getDrawable(
                    SkyPenConst.mPenKindImageRes[style]));

            mPenKindBtn[index].setActivated(true);
        }

        mBackupPenMode = style;
        mBackupPen = style;
        changePenMode(style);
        changeSettingValue();
    }
    
    private void setDrawBtnActive(boolean active) {
        mViewOption.findViewById(R.id.ImgBtn_Draw_Arraw).setActivated(active);
        mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId,
                                 R.id.ImgBtn_Draw)].setActivated(active);
    }
    
    private void initSetBrushFragment(){
        // Created at most once, and not while mBackLock is set. commitAllowingStateLoss lets the
        // commit go through after the activity state has been saved.
        if(!mBackLock && mSetBrushFragment == null){
            mSetBrushFragment = new SetBrushStyleFragment();
            FragmentTransaction ft = null;
            try{
                ft = getFragmentManager().beginTransaction();
                ft.add(R.id.SetBrushStyleLayout, mSetBrushFragment);
                ft.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.commitAllowingStateLoss();
            }catch(IllegalStateException e){
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Entering backs up the title before replacing it and hides the page actions. Leaving restores
     * them and the action buttons that suit mEditModeType.
     */
    private void setBrushStyleMode(boolean in){
        if(in){
            // Must run before setTitle, or the restore on leaving would bring back the brush
            // title.
            mBackupTitle = getTitle().toString();            
            setTitle(R.string.brush_style_set);
            if(mMenu != null){
                mMenu.findItem(R.id.action_add).setVisible(false);
                mMenu.findItem(R.id.action_addtemplate).setVisible(false);
                mMenu.findItem(R.id.action_share).setVisible(false);
                mMenu.findItem(R.id.action_export).setVisible(false);
                mMenu.findItem(R.id.action_import).setVisible(false);
                mMenu.findItem(R.id.action_save).setVisible(false);
                mMenu.findItem(R.id.action_background).setVisible(false);
            }
            if(mSubMenuBtn != null){
                mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_BottomEnable)].setEnabled(false);
            }
            
        }else{
            setTitle(mBackupTitle);
            if(mMenu != null){
                mMenu.findItem(R.id.action_add).setVisible(true);
                mMenu.findItem(R.id.action_addtemplate).setVisible(true);
                mMenu.findItem(R.id.action_share).setVisible(true);
                mMenu.findItem(R.id.action_export).setVisible(true);
                mMenu.findItem(R.id.action_import).setVisible(true);
                mMenu.findItem(R.id.action_save).setVisible(true);
                mMenu.findItem(R.id.action_background).setVisible(true);
            }
            if(mSubMenuBtn != null){
                mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_BottomEnable)].setEnabled(true);
            }
            
            if(mEditModeType == 2){
                setActionBtn();
            }else{
                setBtnForIntentAction();
            }
            
            callAniPopup(1);
        }
        
        // Drawing on the focused layer is paused while brush style mode is open.
        if(mAddDrawLayerInfo != null && mAddDrawLayerInfo.get(mDrawLayerFocusIndex) != null) {
            mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen.setDrawing(!in);
        }
        
        setButtonFocusable(in ? false : true);
        
        showHideNavi(in);
    }

	@Override
	public void onBrushItemSelected(int index, int style) {
        // Leaves brush style mode first, so restoring the buttons does not overwrite the
        // activation set next. The style is applied even when the layout was already hidden.
        if(mSetBrushLayout != null && mSetBrushLayout.getVisibility() == View.VISIBLE){
            mSetBrushLayout.setVisibility(View.GONE);
            setBrushStyleMode(false);
        }

	    setBrushStyle(index, style);
	}
	
	private void setButtonFocusable(boolean set) {
        
		if (mPageInfoView != null) { 
        	mPageInfoView.setFocusable(set);
        }
		if (mSubMenuBtn != null) {
        	mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_PrevEdit)].setFocusable(set);
        	mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_NextEdit)].setFocusable(set);
        	mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_AddNextEdit)].setFocusable(set);
        	mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_Drag)].setFocusable(set);
        	mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_BottomEnable)].setFocusable(set);
        	// mCoverEdit is only touched when mSubMenuBtn exists, so both must be created
        	// together.
        	mCoverEdit.setFocusable(set);
        }
        if (mToolBarBtn != null) {
        	for(int i=0; i<SkyPenConst.mEditToolBarId.length; i++){
        		mToolBarBtn[i].setFocusable(set);
        	}
        }
        // These views stay non-focusable whatever set is.
        if (mSpoidBtn != null) {
        	mSpoidBtn.setFocusable(false);
        }
        if (mColorPickerBtn != null) {
        	mColorPickerBtn.setFocusable(false);
        }
        if (mColorSetTable != null) {
        	int count = mColorSetTable.length;
        	for(int i=0; i<count; i++){
        		mColorSetTable[i].mSetColorView.setFocusable(false);
        	}
        }
        if (mPenKindBtn != null) {
	        for(int i=0; i<SkyPenConst.mPenKindBtnId.length; i++){
	        	mPenKindBtn[i].setFocusable(set);
	        }
        }
        if (mSizeSeekbar != null) {
        	mSizeSeekbar.mControlBar.setFocusable(set);
        }
        if (mTransSeekbar != null) {
	        mTransSeekbar.mControlBar.setFocusable(set);
        }
        if (mSettingLayout != null) {
	        mSettingLayout.findViewById(R.id.ImgBtn_AniPopupClose).setFocusable(set);
	        mSettingLayout.findViewById(R.id.ImgBtn_AniPopupFloting).setFocusable(set);
	        mSettingLayout.findViewById(R.id.ImgBtn_BrushSetting).setFocusable(set);
	        mSettingLayout.findViewById(R.id.PenKindScrollView).setFocusable(set);
        }
        if (mSampleView != null) {
        	mSampleView.setFocusable(false);
        }
        if (mSettingScrollView != null) {
	        mSettingScrollView.setFocusable(false);
        }
        if (mTabTextBtn != null) {
	        mTabTextBtn.setFocusable(set);
        }
        if (mTabTextBgBtn != null) {
	        mTabTextBgBtn.setFocusable(set);
        }
        if (mViewOption != null) {
        	((HorizontalScrollView)mViewOption.findViewById(R.id.ToolBarScrollView)).setFocusable(false);
        }
	}
	
	private void checkGuideGone() {
		if(findViewById(R.id.GuideTemplate).getVisibility()
				== View.VISIBLE) {
			// Fades the guide for 200 ms, then sets it GONE. The fade leaves alpha at 0, so the
			// guide must get its alpha back before it is shown again.
			findViewById(R.id.GuideTemplate).animate()
			.alpha(0.0f).setDuration(200)
			.setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator anim) {
					findViewById(R.id.GuideTemplate)
					.setVisibility(View.GONE);
				}
			});
		}
		
		if(findViewById(R.id.GuideIconMaking).getVisibility()
				== View.VISIBLE) {
			findViewById(R.id.GuideIconMaking).animate()
			.alpha(0.0f).setDuration(200)
			.setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator anim) {
					findViewById(R.id.GuideIconMaking)
					.setVisibility(View.GONE);
				}
			});
		}
	}

	private void clearCaptureUri(){
    	if(mCapturePicUri != null) {
			File file = new File(mCapturePicUri.getPath());
			if (file.exists())
				file.delete();
			mCapturePicUri = null;
		}
	}
	
	private void editMoveVnote(int PageId) {
		// The source directory is looked up by page id before setDbDelete removes that page's
		// record.
		String srcpath = Util.getDirNameById(SkyPenEdit.this, PageId);
		String dstpath = Util.sendVnote(srcpath);
		Util.insertVnoteDB(SkyPenEdit.this, dstpath, Util.getDefaultNoteName(), 0, 0);
		Util.setDbDelete(SkyPenEdit.this, PageId);
	}
	
	@Override
	public boolean getObjectTextMode() {
		// Mode 2 of mAddObject is object text mode; with no mAddObject this is false.
		return mAddObject != null && mAddObject.getMode() == 2;
	}
	
	// Shows the key lock notice after repeated touches
	private void callKeyLockInfo() {
		// The toast appears on the sixth call: five calls raise the count to 5, and the next call
		// shows it and resets the count to 0.
		if (mBackLockTouchCnt >= 5) {
			mBackLockTouchCnt = 0;
			Util.callToast(mToast, R.string.bottom_key_noti);
		} else {
			mBackLockTouchCnt++;
		}
	}
	
	private void setPrevNextBtnEnable() {
		int size = mCount;
		// Outside edit mode the page count is one larger. Example: mCount 3 gives size 4, so Next
		// is disabled at position 3.
		if (!mEditMode)
			size++;

		if (mPosition == 0) {
			setBtnEnable(mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_PrevEdit)], false);
		}
		if (mPosition+1 == size) {
			setBtnEnable(mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_NextEdit)], false);
		} else {
			setBtnEnable(mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_NextEdit)], true);
		}
	}
	
	/**
	 * Returns the first activated pen button, or 0 when none is active or the buttons do not
	 * exist.
	 */
	private int getActivatedPenBtn() {
		int selbtn = 0;
		
		if (mPenKindBtn != null) {
			int count = SkyPenConst.mPenKindBtnId.length;
			for(int i=0; i<count; i++){
				if(mPenKindBtn[i].isActivated()){
					selbtn = i;
					break;
				}
			}
		}
		return selbtn;
	}
	
	private void gotoCoverEdit() {
		// No cover editing starts when storage is full. The extra key and request code 19 must
		// match what the result and receiving side expect.
		if (Util.checkEmptySdcardSpace())
			Util.callToast(mToast, R.string.internal_full);
		else { 
			Intent intent = new Intent(SkyPenEdit.this, SkyPenCoverEdit.class);
			intent.putExtra("FIRST_PGAE_INDEX", mCurrFolderIndex);
			startActivityForResult(intent, 19);
		}
	}
	
	private boolean isMultiZoom(MotionEvent event) {
		boolean bRet = true;
		
		if (SkyPenFeature.USE_PALM_TOUCH_MODE) {
			for (int i=0;i<event.getPointerCount();i++) {
				if (event.getToolMajor(i)<2 || event.getToolMajor(i)>15) {
					bRet = false;
					// A pointer whose tool major is outside 2..15 ends zooming. An in-progress
					// scale gesture is fed a cancelled copy, so the detector resets without
					// altering the caller's event.
					if (mScaleDetector != null && mScaleDetector.isInProgress()) {
						MotionEvent event_cancel = event.copy();
						event_cancel.setAction(MotionEvent.ACTION_CANCEL);
						mScaleDetector.onTouchEvent(event_cancel);
					}
					break;
				}
			}
		}
		
		return bRet;
	}
	
	@Override
	public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
		super.onWindowAttributesChanged(params);
		boolean dual = false;
		// Only a window with a positive explicit width and height counts as dual window.
		// MATCH_PARENT and WRAP_CONTENT are negative constants, so a full-screen window leaves
		// dual false. Date pickers are dismissed on every such change, not only on the switch.
		if(params != null && params.width > 0 && params.height > 0) {
			dual = true;
			// USE_NEW_PICKER_COMPONENT is a boxed Boolean and is unboxed here, so it must be
			// assigned before the first window attribute change or this throws.
			if (USE_NEW_PICKER_COMPONENT) {
				if (mSkyDatePicker != null && mSkyDatePicker.isShowing())
					mSkyDatePicker.dismiss();
			} else {
				if (mDatePicker != null && mDatePicker.isShowing())
					mDatePicker.dismiss();
			}
		}
		if(mDualWindow != dual) {
			mDualWindow = dual;
			
			if (mHandWriteLayout != null && mHandWriteLayout.getVisibility() == View.VISIBLE) {
				closeHandWriteMode();
				changeSettingValue();
			}		
			if(mDatePicker != null){
				mDatePicker.dismiss();
				mDatePicker = null;
			}
			if (mSkyDatePicker != null) {
				mSkyDatePicker.dismiss();
				mSkyDatePicker = null;
			}
			if (mSettingPopup != null && mSettingPopup.getPopupState() == 2) {
				// In popup state 2 the hand button is hidden in landscape or in dual window.
				if (mOrientationState == Configuration.ORIENTATION_LANDSCAPE || mDualWindow) {
					mAddHandLayout.findViewById(R.id.Btn_Hand).setVisibility(View.GONE);
				} else {
					mAddHandLayout.findViewById(R.id.Btn_Hand).setVisibility(View.VISIBLE);
				}
			}
			if(mMainLayout != null) {
				setZoomInit();
			}
		}
		// This repositioning runs on every attribute change while in dual window, not only when
		// dual mode switches.
		if(mDualWindow && params != null) {
			if (mSettingPopup != null && mSettingPopup.getPopupState() != 0) {
				int x , x2, y, menusize, fontsize, layoutwidth;
				
				x = 0;
				x2 = 0;
				menusize = mToolBarBtn[0].getWidth();
				
				// set popup menu Y position
				y = mViewOption.getHeight();
				
				// set popup menu X position			
				HorizontalScrollView scroll = (HorizontalScrollView)mViewOption.findViewById(R.id.ToolBarScrollView);
				int scrolloffset = 0;
				layoutwidth = mViewOption.getWidth();
				if (scroll != null) {
					scrolloffset = scroll.getScrollX();
					fontsize = menusize*8;
				} else {
					fontsize = menusize*8;
				}
				
				if (mToolbarBtnLayout.getVisibility() == View.VISIBLE) {
					x2 = x;
				} else {
					x2 = x+fontsize;
				}
							
				if (mIntentAction != null && mIntentAction.contentEquals("com.almero.app.skypen.action.EDIT_ICON")) {
					x = x2+ mToolBarBtn[0].getWidth();
				} else {
					x = x2;
				}
				
				switch (mSettingPopup.getPopupState()) {
					case 1:
						switch(mSettingPopup.getPopupKind()) {
						case 0:
							mSettingPopup.setLayoutMargin(0, y, 0, 0);
							// Subtracting scrolloffset keeps the pointer under its toolbar button
							// after the toolbar has been scrolled.
							mSettingPopup.setPointLayoutMargin(menusize/3-scrolloffset, y, 0, 0);
							break;
						case 1:
							mSettingPopup.setLayoutMargin(0, y, 0, 0);
							mSettingPopup.setPointLayoutMargin((menusize*4) + menusize/3-scrolloffset, y, 0, 0);
							break;
						case 2:
							mSettingPopup.setLayoutMargin(0, y, 0, 0);
							mSettingPopup.setPointLayoutMargin(menusize/3 + menusize-scrolloffset, y, 0, 0);
							break;
						case 4:
							mSettingPopup.setLayoutMargin(0, y, 0, 0);
							break;
						case 5:
							mSettingPopup.setLayoutMargin(0, y, 0, 0);
							mSettingPopup.mPointLayout.setVisibility(View.GONE);
							break;
						case 7:
							mSettingPopup.setLayoutMargin(0, y, 0, 0);
							break;
						}
						break;
					case 2:
						// Example: menusize 100 gives x = 300 + 30 = 330. The pointer sits at 500
						// + 33, and both values are shifted left by the toolbar scroll.
						x = menusize * 3 + (int)(menusize * 0.3);
						mSettingPopup.setLayoutMargin(x-scrolloffset, y, 0, 0);
						mSettingPopup.setPointLayoutMargin((menusize * 5) + menusize/3-scrolloffset, y, 0, 0);
						break;
					case 3:
						// The EDIT_ICON action moves this popup one button to the left. With
						// menusize 100, x is 430, or 330 for EDIT_ICON, and the pointer is at 633
						// or 533.
						int menuindex = 4;
						if(mIntentAction != null && mIntentAction.contentEquals("com.almero.app.skypen.action.EDIT_ICON"))
							menuindex--;
						
						x = menuindex * menusize + (int)(menusize*0.3);
						mSettingPopup.setLayoutMargin(x-scrolloffset, y, 0, 0);
						mSettingPopup.setPointLayoutMargin(((menuindex+2) * menusize) + menusize/3-scrolloffset, y, 0, 0);
						break;
					case 4:
						x = menusize * 6 + (menusize/2) - scrolloffset;
						mSettingPopup.setLayoutMargin(x, y, 0, 0);
						break;
					case 6:
						if (mAddDrawLayerLayout != null && mAddDrawLayerLayout.getVisibility() == View.VISIBLE) {
							// Right-aligns the popup five buttons from the window edge and clamps
							// it at 0. Example: width 720 and menusize 100 give 220.
							x = params.width - (menusize * 5);
							if (x < 0)
								x = 0;
							mSettingPopup.setLayoutMargin(x, y, 0, 0);
						}
						break;
				}
			}
			
			if(mEditLayout != null && mMainLayout != null) {
				float width = (float)mEditWidth, height = (float)mEditHeight;
				float cur_width, cur_height;
				cur_width = width * mTempZoom;
				cur_height = height * mTempZoom;
				float mTmpFloats[] = new float[9];
				Matrix mMatrix = mEditLayout.getMatrix();
				mMatrix.getValues(mTmpFloats);
				float x = mTmpFloats[Matrix.MTRANS_X];
				float y = mTmpFloats[Matrix.MTRANS_Y];
				boolean trans = false;
				
				// Keeps the zoomed page covering the window. Example: width 1000 at zoom 1.5 gives
				// 1500; at x = -600 the right edge is 900, so mTransX = 100 closes the gap. A
				// positive x instead gives mTransX = -x.
				if(x + cur_width < params.width) {
					trans = true;
					mTransX = params.width - (x + cur_width);
				} else if(x > 0) {
					trans = true;
					mTransX = -x;
				}
				
				if (y + cur_height < params.height) {
					trans = true;
					mTransY = params.height - (y + cur_height);
				} else if(y > 0) {
					trans = true;
					mTransY = -y;
				}
				
				if(trans) {
					setTransData();
				}
			}
		}
	}

	@Override
	public void setMainPenBtnClick() {	
		// 22 is the eraser pen kind
		if (SettingInfo.mPenKind == 22) {
			// When the backup is also the eraser, drawing falls back to pen kind 1.
			if(mBackupPenMode == 22) {
				mBackupPenMode = 1;
			}
			changePenMode(mBackupPenMode);
		}
	}

	@Override
	public void setEraseBtnClick() {
		// The current pen is saved before switching to the eraser. When already erasing, the
		// backup is left alone so it still names the last drawing pen.
		if(SettingInfo.mPenKind != 22){
			mBackupPenMode = SettingInfo.mPenKind;
			mBackupPen = SettingInfo.mPenKind;
			changePenMode(22);
		}else{
			changePenMode(22);
		}
	}
	
	@Override
	public void changePenWidth(int size) {
		if(LOG)Log.e(TAG, "changePenWidth() SettingInfo.mPenKind:" + SettingInfo.mPenKind + ", size:" + size);
		// Unlike alpha and color, the width applies to the current kind even when it is the
		// eraser.
		SettingInfo.setPenSetting(SettingInfo.mPenKind, 0, size);
		changePenMode(SettingInfo.mPenKind);
		changeSettingValue();
	}
	
	@Override
	public void changePenAlpha(int value) {
		if(LOG)Log.e(TAG, "changePenAlpha() SettingInfo.mPenKind:" + SettingInfo.mPenKind + ", value:" + value);
		
		// While erasing, the alpha goes to the backup pen rather than the eraser, and that pen
		// becomes active again.
		if (SettingInfo.mPenKind == 22) {
			if(mBackupPenMode == 22) {
				mBackupPenMode = 1;
			}
			SettingInfo.setPenSetting(mBackupPenMode, 3, value);
			changePenMode(mBackupPenMode);
		} else {
			SettingInfo.setPenSetting(SettingInfo.mPenKind, 3, value);
			changePenMode(SettingInfo.mPenKind);
		}
		changeSettingValue();
	}
	
	@Override
	public void setColorBtnClick(int color) {
		if(LOG)Log.e(TAG, "setColorBtnClick() SettingInfo.mPenKind:" + SettingInfo.mPenKind + ", color:" + color);
		
		// While erasing, the color is stored on the backup pen, which is then reactivated. Slot 1
		// receives the color.
		if (SettingInfo.mPenKind == 22) {
			if(mBackupPenMode == 22) {
				mBackupPenMode = 1;
			}
			SettingInfo.setPenSetting(mBackupPenMode, 1, color);
			SettingInfo.setPenSetting(mBackupPenMode, 2, 1);
			changePenMode(mBackupPenMode);
		} else {
			SettingInfo.setPenSetting(SettingInfo.mPenKind, 1, color);
			SettingInfo.setPenSetting(SettingInfo.mPenKind, 2, 1);
			changePenMode(SettingInfo.mPenKind);
		}
		changeSettingValue();
	}
	
	@Override
	public void setPenBtnClick(int type, int selbtn) {
		if(LOG)Log.e(TAG, "setPenBtnClick() mPenKind:" + SettingInfo.mPenKind + ", type:" + type + ", mBackupPenMode:" + mBackupPenMode);
		
		// Assumes mPenKindBtn has at least five entries and that selbtn is within range.
		int count = 5;
		for(int i=0; i<count; i++){
			if (mPenKindBtn[i] != null) {
				mPenKindBtn[i].setActivated(false);
			}
		}
		changePenMode(type);
		// The backup is read from SettingInfo after changePenMode rather than copied from type.
		mBackupPenMode = SettingInfo.mPenKind;
		mBackupPen = SettingInfo.mPenKind;
		mPenKindBtn[selbtn].setActivated(true);
		changeSettingValue();
		if(LOG)Log.e(TAG, "setPenBtnClick()-- mPenKind:" + SettingInfo.mPenKind + ", type:" + type + ", mBackupPenMode:" + mBackupPenMode);
	}

	@Override
	public void closeOneHandPopup() {
		if(mOneHandPopupLayout != null)
			mOneHandPopupLayout.setVisibility(View.GONE);
		if(mOneHandPopup != null)
			mOneHandPopup.setOpenState(false);
	}
	
	private abstract class HandleView extends View {
        private static final int HISTORY_SIZE = 5;
        private static final int TOUCH_UP_FILTER_DELAY_AFTER = 150;
        private static final int TOUCH_UP_FILTER_DELAY_BEFORE = 350;
        protected Drawable mDrawable;
        protected Drawable mDrawableLtr;
        protected Drawable mDrawableRtl;
        private CustomEditText mEdit;
        private AddText mEditText;
        private int mLastParentX;
        private int mLastParentY;
        private int mPreviousOffset = -1;
        private boolean mPositionHasChanged = true;
        private int mNumberPreviousOffsets = 0;
        private int mPositionX;
        private int mPositionY;
        private float mTouchOffsetY;
        private float mIdealVerticalOffset;
        private float mTouchToWindowOffsetX;
        private float mTouchToWindowOffsetY;
        protected int mHotspotX;
        private final long[] mPreviousOffsetsTimes = new long[HISTORY_SIZE];
        private final int[] mPreviousOffsets = new int[HISTORY_SIZE];
        private int mPreviousOffsetIndex = 0;
        private boolean mIsDragging;

        public HandleView(Drawable drawableLtr, Drawable drawableRtl) {
            super(SkyPenEdit.this);
            mDrawableLtr = drawableLtr;
            mDrawableRtl = drawableRtl;
        }

        protected void updateDrawable() {
            final int offset = getCurrentCursorOffset();
            final boolean isRtlCharAtOffset = mEdit.getLayout().isRtlCharAt(offset);
            mDrawable = isRtlCharAtOffset ? mDrawableRtl : mDrawableLtr;
            mHotspotX = getHotspotX(mDrawable, isRtlCharAtOffset);
        }

        protected abstract int getHotspotX(Drawable drawable, boolean isRtlRun);

        @Override
        protected void onDraw(Canvas c) {
            mDrawable.setBounds(0, 0, mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight());
            mDrawable.draw(c);
        }

        private void startTouchUpFilter(int offset) {
            // Resetting the count keeps offsets from an earlier drag out of the filter.
            mNumberPreviousOffsets = 0;
            addPositionToTouchUpFilter(offset);
        }

        private void addPositionToTouchUpFilter(int offset) {
            // The index advances before the write, so mPreviousOffsetIndex always names the newest
            // entry. The count may grow past HISTORY_SIZE and is capped only when read.
            mPreviousOffsetIndex = (mPreviousOffsetIndex + 1) % HISTORY_SIZE;
            mPreviousOffsets[mPreviousOffsetIndex] = offset;
            mPreviousOffsetsTimes[mPreviousOffsetIndex] = SystemClock.uptimeMillis();
            mNumberPreviousOffsets++;
        }

        /**
         * Undoes a jump made while the finger lifts. It walks back from the newest entry past
         * every offset recorded within the last 150 ms. If it then reaches an entry that is still
         * inside the history and older than 350 ms, the handle snaps back to that offset. Example:
         * offsets at now-600, now-100 and now-40 ms stop the walk at now-600 (i=2, iMax=3); 600 >
         * 350, so that offset is restored.
         */
        private void filterOnTouchUp() {
            final long now = SystemClock.uptimeMillis();
            int i = 0;
            int index = mPreviousOffsetIndex;
            final int iMax = Math.min(mNumberPreviousOffsets, HISTORY_SIZE);
            while (i < iMax && (now - mPreviousOffsetsTimes[index]) < TOUCH_UP_FILTER_DELAY_AFTER) {
                i++;
                // Adding HISTORY_SIZE keeps the modulo non-negative. For example, newest 1 and i=3
                // gives (1-3+5)%5 = 3.
                index = (mPreviousOffsetIndex - i + HISTORY_SIZE) % HISTORY_SIZE;
            }

            // i == 0 means the newest offset is already settled. i == iMax means every stored
            // entry was recent, and index then points at an entry that was never recorded for this
            // drag.
            if (i > 0 && i < iMax &&
                    (now - mPreviousOffsetsTimes[index]) > TOUCH_UP_FILTER_DELAY_BEFORE) {
                positionAtCursorOffset(mPreviousOffsets[index], false);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {
                    startTouchUpFilter(getCurrentCursorOffset());
                    final float rawX = ev.getX();
                    final float rawY = ev.getY();
                    mTouchToWindowOffsetX = rawX;
                    mTouchToWindowOffsetY = rawY;
                    mIsDragging = true;
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    final float rawX = ev.getX();
                    final float rawY = ev.getY();
                    // The finger's travel since ACTION_DOWN is added to the handle's layout
                    // position and hotspot, giving a point in text coordinates for
                    // getOffsetForPosition.
                    final float newPosX = rawX - mTouchToWindowOffsetX + mHotspotX + mPositionX;
                    final float newPosY = rawY - mTouchToWindowOffsetY + mTouchOffsetY + mPositionY;
                    updatePosition(newPosX, newPosY);
                    // Reapplies the translation once the offset has moved, using the parent
                    // offsets captured in setEditText.
                    updatePosition(mLastParentX, mLastParentY, false, false);
                    break;
                }

                case MotionEvent.ACTION_UP:
                    filterOnTouchUp();
                    // Fall through.
                case MotionEvent.ACTION_CANCEL:
                    mIsDragging = false;
                    break;
            }
            return true;
        }

        public boolean isDragging() {
            return mIsDragging;
        }

        public abstract int getCurrentCursorOffset();

        protected abstract void updateSelection(int offset);

        public abstract void updatePosition(float x, float y);
        
        public void setEditText(AddText editText) {
        	mEditText = editText;
        	mEdit = mEditText.getEditText();
        	// Captured once per setEditText. If the AddText moves later, the handles keep the old
        	// origin until this is called again.
        	mLastParentX = (int) mEditText.getTranslationX() + mEdit.getLeft() + mEditText.getPaddingLeft();
            mLastParentY = (int) mEditText.getTranslationY() + mEdit.getTop() + mEditText.getPaddingTop();
            mLastParentY += Util.getPxFromDip(getContext(), 10);
        }

        public void show() {
            if (!isShowing()) {
                updateDrawable();
                final int handleHeight = mDrawable.getIntrinsicHeight();
                getLayoutParams().width = mDrawable.getIntrinsicWidth();
                getLayoutParams().height = handleHeight;
                // The probe point sits 30% of the handle height above the touch, on the text line.
                // A 40 px handle gives -12 px.
                mTouchOffsetY = -handleHeight * 0.3f;
                mIdealVerticalOffset = handleHeight * 0.7f;
                // Forces positionAtCursorOffset to treat the current offset as new, so the handle
                // position is recomputed even if the offset is unchanged.
                mPreviousOffset = -1;
                setVisibility(View.VISIBLE);
                positionAtCursorOffset(getCurrentCursorOffset(), false);
                updatePosition(mLastParentX, mLastParentY, false, false);
            }
        }

        public void update() {
            updatePosition(mLastParentX, mLastParentY, false, false);
        }

        protected void dismiss() {
            mIsDragging = false;
            setVisibility(View.GONE);
        }

        public void hide() {
            dismiss();
        }

        public boolean isShowing() {
            return getVisibility() == View.VISIBLE;
        }

        protected void positionAtCursorOffset(int offset, boolean parentScrolled) {
            // Returns without moving before a text view or its layout exists.
            if (mEdit == null) return;
            Layout layout = mEdit.getLayout();
            if (layout == null) return;
            boolean offsetChange = offset != mPreviousOffset;

            if (offsetChange || parentScrolled) {
                if (offsetChange) {
                    updateSelection(offset);
                    addPositionToTouchUpFilter(offset);
                }
                final int line = layout.getLineForOffset(offset);

                // Places the drawable's left edge so that its hotspot column lands on the caret x.
                mPositionX = (int) (layout.getPrimaryHorizontal(offset) - 0.5f - mHotspotX);
                mPositionY = layout.getLineBottom(line);

                mPreviousOffset = offset;
                mPositionHasChanged = true;
            }
        }

        public void updatePosition(int parentPositionX, int parentPositionY,
                boolean parentPositionChanged, boolean parentScrolled) {

            positionAtCursorOffset(getCurrentCursorOffset(), parentScrolled);

            // The translation is written only when something moved, and the flag is cleared so the
            // next update is skipped.
            if (parentPositionChanged || mPositionHasChanged) {
            	int positionX = (int) (parentPositionX + mPositionX);
                // mLastParentY already includes 10 dp from setEditText, so the handle ends up 20
                // dp below the line bottom in total.
                int positionY =(int) (mPositionY + parentPositionY + Util.getPxFromDip(SkyPenEdit.this, 10));
                setTranslationX(positionX);
                setTranslationY(positionY);
                mPositionHasChanged = false;
            }
        }
    }
	
	private class SelectionStartHandleView extends HandleView {
        private CustomEditText mEdit;

        public SelectionStartHandleView(Drawable drawableLtr, Drawable drawableRtl) {
            super(drawableLtr, drawableRtl);
        }
        
        @Override
        public void setEditText(AddText editText) {
        	super.setEditText(editText);
        	mEdit = editText.getEditText();
        }

        @Override
        protected int getHotspotX(Drawable drawable, boolean isRtlRun) {
            if (isRtlRun) {
                // The hotspot is a quarter of the width in from the side facing the text. A 40 px
                // drawable gives 10 for RTL and 30 for LTR.
                return (drawable.getIntrinsicWidth() / 4);
            } else {
                return (drawable.getIntrinsicWidth() * 3 / 4);
            }
        }

        @Override
        public int getCurrentCursorOffset() {
            return mEdit.getSelectionStart();
        }

        @Override
        public void updateSelection(int offset) {
            Selection.setSelection(mEdit.getText(), offset, mEdit.getSelectionEnd());
            updateDrawable();
        }

        @Override
        public void updatePosition(float x, float y) {
            final int offset = mEdit.getOffsetForPosition(x, y);
            final int selectionEnd;
            selectionEnd = mEdit.getSelectionEnd();
            // Don't allow selection to be reduced to an empty string.
            if (offset >= selectionEnd) {
            	final int newStart = Math.max(0, selectionEnd - 1);
                positionAtCursorOffset(newStart, false);
                return;
            }

            positionAtCursorOffset(offset, false);
        }
    }
	
	private class SelectionEndHandleView extends HandleView {
		private CustomEditText mEdit;

        public SelectionEndHandleView(Drawable drawableLtr, Drawable drawableRtl) {
            super(drawableLtr, drawableRtl);
        }
        
        @Override
        public void setEditText(AddText editText) {
        	super.setEditText(editText);
        	mEdit = editText.getEditText();
        }

        @Override
        protected int getHotspotX(Drawable drawable, boolean isRtlRun) {
            if (isRtlRun) {
                return (drawable.getIntrinsicWidth() * 3 / 4);
            } else {
                return (drawable.getIntrinsicWidth() / 4);
            }
        }

        @Override
        public int getCurrentCursorOffset() {
            return mEdit.getSelectionEnd();
        }

        @Override
        public void updateSelection(int offset) {
            Selection.setSelection(mEdit.getText(), mEdit.getSelectionStart(), offset);
            updateDrawable();
        }

        @Override
        public void updatePosition(float x, float y) {
            final int offset = mEdit.getOffsetForPosition(x, y);
            final int selectionStart;
            selectionStart = mEdit.getSelectionStart();
            // Don't allow selection to be reduced to an empty string.
            if (offset <= selectionStart) {
            	final int newEnd = Math.min(selectionStart + 1,
            			mEdit.getText().length());
                positionAtCursorOffset(newEnd, false);
                return;
            }

            positionAtCursorOffset(offset, false);
        }
	}
	
    private class InsertionHandleView extends HandleView {

        private static final int DELAY_BEFORE_HANDLE_FADES_OUT = 4000;
        private Runnable mHider;
        private CustomEditText mEdit;

        public InsertionHandleView(Drawable drawable) {
            super(drawable, drawable);
        }

        @Override
        public void show() {
            super.show();
            hideAfterDelay();
        }
        
        @Override
        public void setEditText(AddText editText) {
        	super.setEditText(editText);
        	mEdit = editText.getEditText();
        }

        /**
         * A single Runnable is reused and any pending one is removed first, so at most one hide is
         * queued and each call restarts the 4 s countdown.
         */
        private void hideAfterDelay() {
            if (mHider == null) {
                mHider = new Runnable() {
                    public void run() {
                        hide();
                    }
                };
            } else {
                removeHiderCallback();
            }
            postDelayed(mHider, DELAY_BEFORE_HANDLE_FADES_OUT);
        }

        private void removeHiderCallback() {
            if (mHider != null) {
                removeCallbacks(mHider);
            }
        }

        @Override
        protected int getHotspotX(Drawable drawable, boolean isRtlRun) {
            return drawable.getIntrinsicWidth() / 2;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            boolean superResult = super.onTouchEvent(event);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    break;

                // Lifting or cancelling restarts the fade-out. ACTION_DOWN does not cancel it.
                case MotionEvent.ACTION_UP:
                    hideAfterDelay();
                    break;

                case MotionEvent.ACTION_CANCEL:
                    hideAfterDelay();
                    break;

                default:
            }
            return superResult;
        }

        @Override
        public int getCurrentCursorOffset() {
            return mEdit.getSelectionStart();
        }

        @Override
        public void updateSelection(int offset) {
            // Collapses the selection to a single caret at offset.
            Selection.setSelection(mEdit.getText(), offset);
        }

        @Override
        public void updatePosition(float x, float y) {
            positionAtCursorOffset(mEdit.getOffsetForPosition(x, y), false);
        }

    }
	
	/**
	 * Returns true when the edge gesture consumed the event. The hand and text tools always pass
	 * touches through.
	 */
	private boolean onTouchForOneHand( MotionEvent event) {
		if(mOneHandPopup == null) {
			return false;
		}

		if(mToolBarBtn != null) {
			if(mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Hand)].isActivated()) {
				return false;
			}
			else if(mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Text)].isActivated()) {
				return false;
			}
		}
		
		// status bar height plus action bar height
		int actionBarSize = 0;
		Window window = getWindow();
		if (window != null) {
			Rect rect = new Rect();
			View v = window.getDecorView();
			v.getWindowVisibleDisplayFrame(rect);
			actionBarSize += ( rect.top );
		}
		actionBarSize += mActionBar.getHeight();
		
		switch(event.getAction()){
		
		  case MotionEvent.ACTION_DOWN:
		   {
			   if(SettingInfo.getOneHandMode() == 2 || mDragMode) {
				   break;
			   }
			   mLastPosX = event.getRawX();
			   
			   Resources resource = getResources();
			   DisplayMetrics metrics = resource.getDisplayMetrics();
			   
			   int width = metrics.widthPixels;

			   // Only a press within mTouchoffset px of either screen edge opens the popup. With
			   // width 1080 and offset 30, that means x < 30 or x > 1050.
			   if((mLastPosX < mTouchoffset) || (mLastPosX > (width - mTouchoffset))) {
				   if(mOneHandPopupLayout.getVisibility() == View.VISIBLE) {
					   mOneHandPopup.closePopup();
				   }
				   mOneHandPopup.setOpenState(true);
				   // A non-zero state closes the settings popup first.
				   if(mSettingPopup.getPopupState() != 0) {

					   aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
				   }
				   // Do not show the brush until the next touch
				   if(mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen != null)
				   {
					   // Ends the current pen stroke so the edge press leaves no mark.
					   mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen.touchActionUp(false);
					   mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen.setDrawing(false);
					   
				   }
				   return true;
				   
			   }	
		   }
		   break;
		  case MotionEvent.ACTION_UP:
			 if(mOneHandPopup.getOpenState()) {
			   // setLocation changes the caller's event in place.
			   event.setLocation(event.getX(), event.getY() - actionBarSize);
				mOneHandPopup.onTouchEvent(event);
			     mLastPosX = 0.0f;
			     mOneHandPopup.setOpenState(false);
			     return true;
			 }
		   
		   break;
		   
		  case MotionEvent.ACTION_MOVE:
			 if(SettingInfo.getOneHandMode() == 2 || mOneHandPopup.getOpenState() == false) {
				 break;
			 }
			 
			 Resources resource = getResources();
			 DisplayMetrics metrics = resource.getDisplayMetrics();
			 
			 int width = metrics.widthPixels;
			 
			 // The first move after opening shows the popup at the touch, facing away from the
			 // edge that was pressed. Later moves are forwarded to it.
			 if(mOneHandPopupLayout.getVisibility() != View.VISIBLE) {
				 if(mLastPosX < mTouchoffset) { //left
					 mOneHandPopup.setDragLR(true);
				 }
				 else if(mLastPosX > (width - mTouchoffset)) {//right
					 mOneHandPopup.setDragLR(false);
				 }
				 
				 int[] type = SettingInfo.mBrushStyle;
				 mOneHandPopup.setPenType(type);
				 
				 mOneHandPopup.setPos(event.getX(), event.getY() - actionBarSize);
				 mOneHandPopup.startMainAnimation();
				 mOneHandPopupLayout.setVisibility(View.VISIBLE);
				 mOneHandPopup.setTouch(false);
				 mOneHandPopup.setMainDimBtn(true);
				 
				 // Message 21 is posted once, 700 ms after the popup is shown.
				 mHandler.sendEmptyMessageDelayed(21, 700L);
			 }
			 else {
				 event.setLocation(event.getX(), event.getY() - actionBarSize);
				 mOneHandPopup.onTouchEvent(event);
			 }

			 return true;
		}
		 
		return false;
	}
	
	private void gotoMAP() {
		// The map screen is started here only when startPermissionActivity returns false. Request
		// code 8 identifies its result.
		if(FuncPermissionActivity.startPermissionActivity(SkyPenEdit.this, FuncPermissionActivity.MAP_PERMISSIONS) == false)
		{	
			Intent intentMap = new Intent(SkyPenEdit.this, SkyPenGetMap.class);
			intentMap.setFlags(Intent.FLAG_FROM_BACKGROUND);
			startActivityForResult(intentMap, 8);
		}
	}

	private class EditHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (mMainLayout == null) {
				if (mHandler != null) {
					// Only message 16 is reposted, every 500 ms, until mMainLayout exists, so the
					// back lock is always released eventually; every other message that arrives
					// before then is dropped.
					if (msg.what == 16) {
						// retry after 500 ms
						mHandler.sendEmptyMessageDelayed(16, 500L);
					}
				}
				
				return;
			}
			
			switch(msg.what) {
			case 16:
				mBackLock = false;
				break;
			case 3:
				mClearLock = false;
				break;
			case 4:
				if (mEditMainLayout != null) {
					// Drops the oldest child only while more than one exists, so the last view
					// always stays.
					if (mEditMainLayout.getChildCount() > 1) {
						mEditMainLayout.removeViewAt(0);
					}
				}
				break;
			case 19:
				onHandWriteFrameChanged();
				break;
			case 1:
				int len = SkyPenConst.mSubMenuId.length;
				int Index = 0;
				// The bound comes from SkyPenConst.mSubMenuId, so mSubMenuBtn must hold at least
				// that many buttons in the same order that Util.findBtn indexes.
				for(Index = 0; Index < len; Index++)
				{
					if (mSubMenuBtn[Index].getId() == R.id.ImgBtn_Drag) {
						if (!isHandWriteMode)
							mSubMenuBtn[Index].setVisibility(View.VISIBLE);
						else
							mSubMenuBtn[Index].setVisibility(View.INVISIBLE);
					} else if (mSubMenuBtn[Index].getId() == R.id.ImgBtn_BottomEnable) {
						if (SkyPenFeature.USE_HARDKEY_LOCK) {
							if ((mIntentAction != null && mIntentAction.contentEquals("com.almero.app.skypen.action.EDIT_CALL_DRAW"))
									|| mCallInfo != null)
								mSubMenuBtn[Index].setVisibility(View.INVISIBLE);
							else
								mSubMenuBtn[Index].setVisibility(View.VISIBLE);
						} else
							mSubMenuBtn[Index].setVisibility(View.INVISIBLE);
					} else {
						mSubMenuBtn[Index].setVisibility(View.VISIBLE);
					}
				}
				// On the first position, or in folder 0, Previous is disabled and removed from
				// layout, and the cover edit button is shown in its place.
				if (mPosition == 0 || mCurrFolderIndex == 0) {
					setBtnEnable(mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_PrevEdit)], false);
					mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_PrevEdit)].setVisibility(
							View.GONE);
					mCoverEdit.setVisibility(View.VISIBLE);
				}

				// Outside edit mode one extra slot is counted for adding an item. With mCount 5
				// and mEditMode false, maxSize is 6, so Next is disabled at mPosition 5.
				int maxSize = mCount;
				if(!mEditMode) maxSize += 1; // Additional add item
				if (mPosition +1 == maxSize)
					setBtnEnable(mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_NextEdit)], false);
				if (SkyPenFeature.USE_HIDE_NAVIBAR) {
					if (checkHideNavi()) {
						mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_HideMenu)].setVisibility(
								View.INVISIBLE);
						mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_NaviBack)].setVisibility(
								View.INVISIBLE);
					}
				} else {
					mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_HideMenu)].setVisibility(
							View.INVISIBLE);
					mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_NaviBack)].setVisibility(
							View.INVISIBLE);
					mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_NaviHide)].setVisibility(
							View.INVISIBLE);
				}
				// This runs after the feature checks, so without a navigation bar GONE overrides
				// any INVISIBLE set above and frees the space.
				if (!Util.hasNavigationBar()) {
					mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_NaviBack)].setVisibility(View.GONE);
					mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_HideMenu)].setVisibility(View.GONE);
					mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_NaviHide)].setVisibility(View.GONE);
				}
				break;
			case 8:
				if (mZoomInfo != null)
					mZoomInfo.setVisibility(View.GONE);
				break;
			case 12:
				if(mTakeBmp != null) {
					// mChangeCheck is cleared before adding. Pen drawing is stopped only when
					// addTemplet reports success.
					mChangeCheck = false;
					if(addTemplet(mTakeBmp, 0, 0, null, null, true))
						mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen.setDrawing(false);
				}
				
				// The dialog and the capture URI are cleared whether or not a bitmap was taken.
				if (mImageDialog != null){
					mImageDialog.dismiss();
					mImageDialog = null;
				}
				clearCaptureUri();
				break;
			case 13:
				if (mTakeBmp != null) 
					addTemplet(mTakeBmp, 0, 0, null, null, false);
				
				if (mImageDialog != null){
					mImageDialog.dismiss();
					mImageDialog = null;
				}
				clearCaptureUri();
				break;
			case 14:
				if (mImageDialog != null){
					mImageDialog.dismiss();
					mImageDialog = null;
				}
				clearCaptureUri();
				break;
			case 2:
				if (isHandWriteMode)
					setAttachHandWriteView(1);
				break;
			case 0:
				// mLongClickState makes this run once per long press. isOtherItemLongClicked is
				// set only when no item was clicked.
				if(!mLongClickState) {
					if (mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen != null)
						mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen.setDrawing(false);
					if (mHandWriteFrame != null)
						mHandWriteFrame.setMove(false);
					if (mAddObject != null)
						mAddObject.setDrawing(false);
					
					if(!isItemClicked) {
						isOtherItemLongClicked = true;
					}
					mLongClickState = true;
					dispatchTouchEvent(null);
				}
				break;
			case 15:
				addTemplet(mTakeBmp, 0, 0, null, null, false);
				
				if (mImageDialog != null){
					mImageDialog.dismiss();
					mImageDialog = null;
				}
				// Clears the template selection and releases mKeyLock taken while the template was
				// loading.
				mSelectTemplet = -1;
				mKeyLock = false;
				break;
			case 20:
				if (mAddRecord != null && !mAddRecord.isEmpty()) {
					AddRecord mTempView;
					// Only the first record in state 3 or 4 is kept for restore, but every record
					// is halted afterwards.
					for(int i = 0; i < mAddRecord.size(); i++) {
						mTempView = mAddRecord.get(i);
						if(mTempView.getRecordState() == 3 || mTempView.getRecordState() == 4) {
							mRecordRestore = true;
							mRecordIndex = i;
							mRecordPosition = mTempView.getNowPosition();
							break;
						}
					}
					
					haltAddRecord();
				}
				if (mAddVideo != null) {
					// The position is saved only in video state 2 or 3. The video is halted in
					// every case.
					if(mAddVideo.getVideoState() == 2 || mAddVideo.getVideoState() == 3) {
						mVideoRestore = true;
						mVideoPosition = mAddVideo.getNowPosition();
					}
					haltAddVideo(true);
				}
				break;
			case 6:
				isNaviBackEnable = true;
				// Sets the flag and the button together so the stored state and the view stay in
				// step.
				mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_NaviBack)].setEnabled(true);
				break;
			case 21:
				if(mOneHandPopup != null) {
					mOneHandPopup.setTouch(true);
				}
				break;
			case 7:
				mHoverCnt = 0;
				// Resets the hover count and drops any pending copies of this message.
				mHandler.removeMessages(7);
				break;
			default:
				break;
			}
		}
	}

	private interface CallActivity {
		int BACK_SKIN=0;
		int BACK_CAMERA=1;
		int BACK_PIC=2;
		int BACK_CAMNOTE=3;
		int BACK_COLOR=4;
		int TEMPLET_CAMERA=5;
		int TEMPLET_PIC=6;
		int TEMPLET_CURVE=7;
		int TEMPLET_MAP=8;
		int CLIP_SKIN=9;
		int CROP_BG=10;
		int CROP_TEMPLET=11;
		int CROP_CURVE=12;
		int CROP_DRAW=13;
		int VIDEO_ALBUM=14;
		int VIDEO_CAMERA=15;
		int VOICE_REC=16;
		int TEMPLATE_ORIGINAL=17;
		int REQUEST_JPG_TO_PDF=18;
		int PICK_SKETCH = 19;
		int TEMPLET_CLIPBOARD=20;
		int REQUEST_TEMPLATE=21;
		int REQUEST_VIDEO_PLAYER=22;
		int REQUEST_TUTORIAL=23;
		int FLASHICON_SKIN=24;
	}
	
	/**
	 * Layer indexes run from 0 to 5. length must equal the number of layers, so change it whenever
	 * one is added or removed.
	 */
	private interface EditLayer {
		int BG=0;
		int OBJECT=1;
		int VIDEO=2;	
		int VOICE=3;	
		int ICON_FRAME=4;	
		int HAND_FRAME=5;
		int length=6;
	}
	
	class AnimationListener implements Animation.AnimationListener {
		final int aniState;
		View nowAniView;

		private AnimationListener(int maniState, View mnowAniView){
			aniState = maniState;
			nowAniView = mnowAniView;
		}
		
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// mSettingAniSet is cleared before the state switch so a new settings animation can
			// start from the callbacks below.
			nowAniView.clearAnimation();
			mSettingAniSet = null;
	
			// State 0 finishes the animation. State 1 stops handwriting and frame movement, then
			// reloads colors and settings. Any other state only updates the pointer.
			switch(aniState) {
			case 0 :
				animationEnd();
				break;
			case 1 :
				if (mHandWriteLayout.getVisibility() == View.VISIBLE && mHandWriteEdit != null) {
					mHandWriteEdit.setDrawing(false);
				}
				if(!isHandWriteMode && mHandWriteFrame != null)
					mHandWriteFrame.setMove(false);

				resetColorTable();
				changeSettingValue();
				break;
			default:
			}
			
			// The popup pointer is shown only while the toolbar is visible.
			if(mToolbarBtnLayout.getVisibility() != View.VISIBLE)
				mSettingPopup.setPointView(false);
			else
			 	mSettingPopup.setPointView(true);
		}
	}
}
