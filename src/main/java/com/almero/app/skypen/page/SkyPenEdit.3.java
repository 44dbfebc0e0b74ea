package com.almero.app.skypen.page;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.almero.app.skypen.R;
import com.almero.app.skypen.SkyPenConst;
import com.almero.app.skypen.SkyPenFeature;
import com.almero.app.skypen.SkyPenProvider;
import com.almero.app.skypen.common.Util;
import com.almero.app.skypen.component.AddDrawLayerInfo;
import com.almero.app.skypen.component.AddItemInfoByte;
import com.almero.app.skypen.component.AddRecordInfoByte;
import com.almero.app.skypen.component.AddVideoInfo;
import com.almero.app.skypen.component.AniPopup;
import com.almero.app.skypen.component.AppColorTable;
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
import com.almero.app.skypen.data.SettingInfo;
import com.almero.app.skypen.fragment.SetBrushStyleFragment;
import com.almero.app.skypen.page.customview.AddItemParent;
import com.almero.app.skypen.page.customview.AddRecord;
import com.almero.app.skypen.page.customview.AddVideo;
import com.almero.app.skypen.page.customview.OneHandPopup;
import com.almero.app.skypen.permission.RequiredPermissionsActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class SkyPenEdit extends Activity implements 
AddImageListener, View.OnClickListener, HandWriteFrameListener, HandWriteEditListener,
SensorEventListener, AddVideoListener, AddRecordListener, ColorPickerListener, ColorSpoidListener, 
AddObjectListener, AddTextListener, View.OnHoverListener, AddDrawLayerItemListener, DrawPenListener,
TemplateDialogListener, HandWriteLayoutListener, SetBrushStyleFragment.Callback, OneHandPopup.OneHandPopupListener{
	private static boolean LOG = false;
	private static String TAG = "SkyPenEdit";
	private static final String[] PROJECTION_DETAIL = new String[] {
																	"_id",
																	"dir",
																	"path",
																	"name",
																	"date",
																	"locate",
																	"page_number",
																	} ;	
	//===============================================================  data
	private int mStartType;
	
	private boolean mEditMode;					//.>수정모드 일경우 true 신규 생성일 경우 fasle

	private int mCurrFolderIndex;				//.>현재 보여지고 있는 퍼스트 페이지의 인덱스 

	private int mCurrIndex;						//.>현재보여지고 있거나 수정하고 있는 메모의 인덱스

	
	private int mPosition;						//.>현재 수정하고있거나 보고있는 메모의 포지션

	private int mCount;							//.>현재 퍼스트페이지에 속해있는 카운트
	
	private int mBgIndex;						//.>신규 생성의 경우 배경이미지 인덱스

	private int mEditModeType;
	
	private boolean mCreate;
	
	private ContentResolver mContentResolver;
	
	private String mCallInfo;
	
	private Toast mToast;

	private Handler mHandler;
	
	private Cursor mCursor;
	
	private SensorManager mSensorManager;
	
	private ActionBar mActionBar;
	private LinearLayout mViewOption;
	private ViewGroup mToolbarLayout;
	private ViewGroup mToolbarBtnLayout;
	private ImageButton[] mToolBarBtn = null;

	private TextView mDrawLayerCntView ;

	
	private String mPageCopyDir;
	
	private int mCanvasWidth;
	private int mCanvasHeight;
	private boolean mPageCopyStatus;
	private int mTemplateType;
	private int mFolderId;
	private AppColorTable[] mColorSetTable;
	private String mDir;
	private String mFolderName;
	
	
	private int mBackupPenMode;
	private int mBackupPen;
	private int[][] mBackupPenInfo;
	private List<Integer> mHistoryColor;
	private List<int[]> mHistoryPen;
	
	private AniPopup mSettingPopup;
	private AnimationSet mSettingAniSet;

	private AddVideo mAddVideo;
	private AddVideoInfo mAddVideoInfo;
	private List<AddItemParent> mAddItems;
	private List<AddItemInfoByte> mAddItemInfo;
	private List<AddRecord> mAddRecord;
	private List<AddRecordInfoByte> mAddRecordInfo;
	
	private List<AddDrawLayerInfo> mAddDrawLayerInfo;
	private int mDrawLayerCnt;
	private SettingSeekBar mSizeSeekbar;
	private SettingSeekBar mTransSeekbar;
	
	private boolean mFirstStart;
	private boolean mSkipResume;
	private boolean mInitZoom;
	
	private int mTemplateUserId;

	private String mCacheDir;
	private boolean mDualWindow;
	private float mFontScale;
	private String mIntentAction;
	private boolean mKeyLock;
	private String mLocale;
	private BroadcastReceiver mReceiver;
	private ScaleGestureDetector mScaleDetector;
	private boolean mBackLock;
	private String mBackJpgPath;
	private String mAddSavePath;
	private boolean mRecordRestore;
	private int mRecordPosition;
	private int mRecordIndex;
	private boolean mVideoRestore;
	private int mVideoPosition;
	private float mTransX;
	private float mTransY;
	private float mTempZoom;
	private int mNaviType;
	private ScaleGestureDetector.OnScaleGestureListener ScaleCesture;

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
 }
