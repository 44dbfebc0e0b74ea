/*
 * Shows the pages of one memo folder one at a time and lets the user swipe between them, pinch or
 * tilt-gesture zoom and pan, run a slide show, export or share a page, and manage favorite and
 * alarm state. Page rows come from the content provider through mCursor, ordered by page number,
 * so a cursor position is a page position and mPosition indexes it. Two view triples
 * (SkyPenViewLayout, image layer, media sub-layout) alternate: the current triple shows mDir, the
 * next is filled from mTempDir during a swipe, and onSwitchFinish swaps every current/next field
 * pair so the roles flip. A Handler keyed by small message numbers runs the delayed work: hiding
 * labels, stepping slides, unlocking motion and stopping media after pause. The host must call
 * setFolderId, setSketchId and setCallback before the activity is created, because reFresh runs
 * then and calls mCallBack without a null check.
 */
package com.almero.app.skypen.fragment;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import com.almero.app.skypen.R;
import com.almero.app.skypen.common.Util;
import com.almero.app.skypen.component.AniPopup;
import com.almero.app.skypen.component.SlideShowInfo;
import com.almero.app.skypen.component.listener.AddRecordListener;
import com.almero.app.skypen.component.listener.AddVideoListener;
import com.almero.app.skypen.data.SettingInfo;
import com.almero.app.skypen.data.fileinfo.SkyPenDataNormalByte;
import com.almero.app.skypen.page.customview.AddItemParent;
import com.almero.app.skypen.page.customview.AddRecord;
import com.almero.app.skypen.page.customview.AddText;
import com.almero.app.skypen.page.customview.AddVideo;
import com.almero.app.skypen.page.customview.SkyPenOverScroll;
import com.almero.app.skypen.page.customview.SkyPenPreviewImage;
import com.almero.app.skypen.page.customview.SkyPenViewLayout;
import java.util.ArrayList;
import java.util.List;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.Window;
import android.widget.RelativeLayout;
import com.almero.app.skypen.SkyPenFeature;
import com.almero.app.skypen.SkyPenProvider;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import com.almero.app.skypen.component.AddItemInfoByte;
import com.almero.app.skypen.component.AddRecordInfoByte;
import com.almero.app.skypen.component.AddVideoInfo;
import com.almero.app.skypen.component.FontInfoByte;
import com.almero.app.skypen.component.WriteEditSrc;
import com.almero.app.skypen.page.customview.AddImage;
import java.util.Iterator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import java.util.Calendar;
import android.content.DialogInterface;
import android.view.SoundEffectConstants;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import com.almero.app.skypen.SkyPenConst;
import com.almero.app.skypen.adapter.CustomArrayAdapter;
import android.content.res.Configuration;
import com.almero.app.skypen.common.RecycleUtils;
import java.io.File;
import java.io.FilenameFilter;
import java.util.Locale;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.hardware.SensorEvent;
import android.net.Uri;
import android.provider.Settings;
import android.text.format.DateFormat;
import com.almero.app.skypen.component.listener.SkyPenAlarmReceiver;
import com.almero.app.skypen.page.SkyPenAlarm;
import com.almero.app.skypen.page.SkyPenEdit;
import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.view.MotionEvent;
import com.almero.app.skypen.adapter.SharedListAdapter;
import java.util.Collections;
import android.graphics.Point;
import android.os.Build;
import android.view.WindowManager;
import com.almero.app.skypen.adapter.SimpleAdapter;

/**
 * Implements the listener interfaces of the record, video and text items and the SkyPenViewLayout
 * callback, so items and swipe animations report back to this fragment; touch on the scroll view,
 * button clicks and motion sensor events all arrive through the same instance.
 */
public class SkyPenViewFragment extends Fragment implements AddVideoListener, View.OnTouchListener, View.OnClickListener, SensorEventListener,
							SkyPenViewLayout.Callback, AddRecordListener, AddText.ViewListener{

	/**
	 * Bundle key for the SlideShowInfo; onSaveInstanceState and onCreateView use the same literal
	 * text, so renaming one side alone breaks slide show restore.
	 */
	private final static String SLIDE_INFO = "slide_info";
	// columns of the memo detail query
	private final static String[] PROJECTION_DETAIL = new String[] { "_id",
																	"dir",
																	"path",
																	"name",
																	"date",
																	"locate",
																	"folder_id",
																	"firstpage_id",
																	"page_number",
																	"lock",
																	"Favorite",
																	"Favorite_Tag",
																	"templet" };

	/**
	 * Read in onCreateView together with SkyPenFeature.USE_REARBACK to decide whether
	 * setRearCallback(true) is called.
	 */
	private boolean                mRearCallBack = false;
	// view components
	private ViewGroup    mMainLayout;
	/**
	 * Bottom bar holding the page counter; slide show start and end toggle it, and setPageInfoBg
	 * decides its visibility while a slide show is visible.
	 */
	private ViewGroup    mPageInfoLayout;
	/**
	 * Inner part of the page bar whose background drawable and bottom margin setPageInfoBg swaps
	 * between the thin and normal bar styles.
	 */
	private ViewGroup    mPageInfoSubLayout;
	
	/**
	 * Shows "position / count" and forwards taps to Callback.onMemoViewPageClick; setPageInfo
	 * makes it clickable only when the folder has more than one page.
	 */
	private Button       mPageInfoView;
	/**
	 * Its visibility is the running test for a slide show throughout the class: VISIBLE means a
	 * slide show is on screen, whether playing or paused.
	 */
	private ViewGroup    mSlideShowLayout;
	/**
	 * The touch target for every gesture; its width and height are the viewport against which the
	 * zoomed page is panned and clamped.
	 */
	private ScrollView   mScrollView;
	/**
	 * Zoom percentage label shown during a pinch or zoom gesture and hidden by handler message 8
	 * one second after the gesture ends.
	 */
	private TextView     mZoomInfo;
	/**
	 * Number of rows in mCursor, that is, visible pages of the folder; zero makes onTouch ignore
	 * all input and setPageInfo show "1 / 0".
	 */
	private int mCount = 0;
	
	/**
	 * While true, onSensorChanged drops every gesture; setMotionLock sets it and handler message
	 * 18 clears it 500 ms later.
	 */
	private boolean mMotionLock = false;

	/**
	 * Video item of the current page; onSwitchFinish swaps it with mTempAddVideo, and many input
	 * paths stop it when it is playing.
	 */
	private AddVideo     mAddVideo;
	/**
	 * Video item of the page being swiped in, created by setTempAddVideoView on the next
	 * sub-layout.
	 */
	private AddVideo     mTempAddVideo;

	/**
	 * Sits under mAnimationView in the slide show layout and holds the previous slide's drawable,
	 * so the fade-in of the new slide is drawn over the old one.
	 */
	private ImageView    mDummyView;

	
	/**
	 * Edge indicators shown when a pan or motion gesture reaches a border; ACTION_UP and handler
	 * message 11 hide all four.
	 */
	private SkyPenOverScroll    mOverScrollUp;
	private SkyPenOverScroll    mOverScrollDown;
	private SkyPenOverScroll    mOverScrollLeft;
	private SkyPenOverScroll    mOverScrollRight;
	
	/**
	 * Image of the current page's MemoView jpg shown over the page; setZoomData and setTransData
	 * show it only while mMinZoom is at least 1.
	 */
	private SkyPenPreviewImage mPreviewImage;
	
	// popups
	private AniPopup				mTransPopup = new AniPopup();
	private AlertDialog             mDeletePopup = null;
	private AlertDialog             mOpenFolderPopup = null;
	/**
	 * Chooser dialog built by onCreateChooseMemu; its dismiss listener clears the field, and
	 * onPause and clearResource dismiss it.
	 */
	private Dialog                  mSharePopup;

	/**
	 * Stored data of the page in mDir; setAddedComponent, onResume and several other paths replace
	 * it, calling clearAll on the old object first.
	 */
	private SkyPenDataNormalByte    mMemoData;
	/**
	 * Stored data of the page in mTempDir, loaded by setTempAddedComponent(true) while a swipe is
	 * in progress; onSwitchFinish hands this object over to mMemoData.
	 */
	private SkyPenDataNormalByte    mTempMemoData;

	private ContentResolver         mContentResolver;
	/**
	 * Rows of the folder's pages sorted by page_number, rebuilt by reFreshCursor; its position is
	 * moved by several helpers, so no caller can rely on where it was left.
	 */
	private Cursor                  mCursor;
	/**
	 * Released by stopFeedbackSound, which stops and nulls it.
	 */
	private MediaPlayer				mMediaPlayer;

	/**
	 * Front image view of the slide show; showSlide starts mAnimSet on it and then sets the next
	 * page image.
	 */
	private ImageView               mAnimationView;
	/**
	 * Favorite flag of the current page, read from the database by setAddFavorite and toggled by
	 * the favorite button.
	 */
	private boolean					mCheckFavorite 		= false;
	
	/**
	 * Created once in onActivityCreated; message numbers used: 8 hides the zoom label, 9 shows the
	 * next slide, 11 hides the edge indicators, 17 broadcasts the motion icon state, 18 clears
	 * mMotionLock and 20 stops playing media after a pause.
	 */
	private Handler					mHandler;

	// drag & scale
	private int                     mPosition = 0;
	/**
	 * Gesture state of the single-pointer touch handling: 0 idle, 1 after ACTION_DOWN, 2 once a
	 * pan or page swipe has begun; the TOUCH_MODE constants name the same values.
	 */
	private int                     mTouchMode;
	/**
	 * Last pointer position consumed by a pan; it is only advanced when a pan step is applied, so
	 * blocked moves accumulate against the old point.
	 */
	private float                   mPrevPosX;
	private float                   mPrevPosY;
	/**
	 * Pointer x at ACTION_DOWN; the swipe offset is mStartPosX minus the current x, so a positive
	 * offset means the finger moved left.
	 */
	private float                   mStartPosX;
	
	// scale
	private ScaleGestureDetector    mScaleDetector;
	
	private final int				MSG_SEND					= 1;
	private final int				ALBUM_SEND					= 2;
	
	// for alarm setting popup
	private AlertDialog             mAlarmPopup = null;
	
	/**
	 * One toast reused by every Util.callToast call, so a new message replaces the one showing
	 * instead of queueing.
	 */
	private Toast                   mToast;
	/**
	 * Image and text items of the current page, in the order they were created from the stored
	 * item list; onTextCheckChanged relies on that order.
	 */
	private List<AddItemParent>		mAddItems		= new ArrayList<AddItemParent>();
	/**
	 * Image and text items of the page being swiped in; swapped with mAddItems in onSwitchFinish.
	 */
	private List<AddItemParent>		mTempAddItems	= new ArrayList<AddItemParent>();
	/**
	 * Toggles the system navigation bar; its activated state is true while the bar is hidden.
	 */
	private ImageButton             mNaviHideBtn;
	private ImageButton				mNaviBackBtn;
	private ImageButton             mFavoritBtn;
	private ImageButton             mAlarmBtn;
	private ImageButton				mNaviMenu;
	/**
	 * Set by the host before onCreateView; selects the wide layout, hides the navi buttons,
	 * disables motion gestures and changes the zoom fit in setZoomInit.
	 */
	private boolean					mWideDisplay = false;
	/**
	 * Pick mode hides the navi menu button and keeps the favorite button hidden.
	 */
	private boolean 				mIsPickMode = false;

    /**
     * Host contract: every memo change, delete, move, animation state and menu state is reported
     * here, and getActionbarButtonWidth is the only member that returns a value.
     */
    public interface Callback {
        void onMemoViewUpdateFolderId(int _id, int update_id);
        void onMemoViewDeleteMemo(int _id);
        void onMemoViewMoveVnote(int _id);
        void onMemoViewNoMemo();
        void onMemoViewPageClick();
        void onMemoViewMemoChange(int diffPosition);
        void onMemoViewInitCallBack();
        void onMemoMenuClick();
        void onMemoRefreshList();
        void onMemoDelete();
        void onMemoViewAniSet(int position);
        void onMemoViewAniStop();
        int getActionbarButtonWidth();        
        void onMemoMenuInitCallBack(boolean isFavorit);
    }
	
	/**
	 * Required before onActivityCreated; reFresh, the delete and move flows, endSlideShow,
	 * onResume and changeAlarmBtn call it without a null check.
	 */
	private Callback mCallBack;

	/**
	 * Watches the secure motion recognition setting and re-runs setMotionRecogSensor when it
	 * changes, so enabling or disabling the feature in settings takes effect while this page is
	 * open.
	 */
	private class MotionRecogObserver extends ContentObserver {	
		public MotionRecogObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// Re-reads all three motion settings, registering or unregistering the sensor listener
			// and updating the icon broadcast.
			setMotionRecogSensor();
		}

	}
	/**
	 * Non-null only between controlMotionRecogObserver(true) and
	 * controlMotionRecogObserver(false), which use it to avoid registering twice.
	 */
	private MotionRecogObserver mMotionRecogObserver;

	/**
	 * The constructor only builds the pinch listener; views, handler and detector are created
	 * later in onCreateView and onActivityCreated.
	 */
	public SkyPenViewFragment(){
		ScaleGesture = new ScaleGestureDetector.OnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Returning false below keeps the detector accumulating, so getScaleFactor stays
				// relative to the gesture start and is multiplied by the zoom committed before the
				// gesture: mZoom 1.5 with factor 1.2 asks setZoomInOut for 1.8, which clamps it to
				// the range from mMinZoom to 6.
				float zoomRate = mZoom * detector.getScaleFactor();
				setZoomInOut(zoomRate, 0);
				return false;
			}

			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				// Zero marks that no zoom has been applied in this gesture yet; setZoomInOut then
				// starts from mZoom.
				mTempZoom = 0f;
				mZoomInfo.setVisibility(View.VISIBLE);
				// Percentage relative to the fit-width zoom: mZoom 1.2 with mMinZoom 0.6 shows
				// "200%".
				mZoomInfo.setText((int)(mZoom / mMinZoom * 100f) + "%");
				// Cancels a pending hide of the label from an earlier gesture, so it stays visible
				// for the whole pinch.
				mHandler.removeMessages(8);
				return true;
			}

			@Override
			public void onScaleEnd(ScaleGestureDetector detector) {
				// no zoom was applied during the gesture: keep the current zoom
				if (Float.compare(mTempZoom, 0f) == 0) {
					mTempZoom = mZoom;
				} else {
					// Commits the gesture's last clamped zoom, so the next pinch multiplies from
					// it.
					mZoom = mTempZoom;
				}
				// hide the zoom info after a second
				mHandler.sendEmptyMessageDelayed(8, 1000L);
			}
		};
	}

	/**
	 * Enabling dual-window clamps the page horizontally so it covers the scroll view and stops any
	 * playing video; disabling re-fits the zoom with setZoomInit when views exist.
	 */
	public void setDualWindow(boolean set) {
		mDualWindow = set;
		if (mDualWindow) {
			float width = mScrollView.getWidth();
			float width_2;
			float[] m = new float[9];
			
			boolean check = false;
			// The view matrix includes translation and scale, so MTRANS_X is the on-screen x of
			// the page's left edge.
			Matrix matrix_Drag = mCurrMainLayout.getMatrix();
			matrix_Drag.getValues(m);
			float x = m[Matrix.MTRANS_X];
			
			// Scaled page width at the in-progress zoom.
			width_2 = mCurrMainLayout.getWidth()*mTempZoom;
			
			// Left edge to the right of the viewport: mTransX is set to -x. Right edge inside the
			// viewport: mTransX is set to the gap, for example viewport 800, x -300, width 1000
			// gives 800 - 700 = 100.
			if (x > 0) {
				mTransX = -x;
				check = true;
			}else if (x + width_2 < width) {
				mTransX = width - (x + width_2);
				check = true;
			}
			
			if (check) {
				// Applied without animation, since this runs on a window mode change rather than a
				// user gesture.
				setTransData(false);
			}
			
			if (mAddVideo != null) {
				if (mAddVideo.isPlayingNow()) {
					mAddVideo.stopPlaying();
				}
			}
		}else {
			if (mMainLayout != null) {
				// Re-fits zoom and translation to the new window size; skipped before onCreateView
				// has bound the views.
				setZoomInit();
			}
		}
	}
	
	/**
	 * Page id of the folder's first page; reFreshCursor selects that row and every row whose
	 * firstpage_id equals it, and reFresh does nothing while it is 0.
	 */
	public void setFolderId(int fid) {
		mCurrFolderIndex = fid;
	}
	
	/**
	 * Page id to open; reFresh converts it into a cursor position and directory when it is
	 * non-zero.
	 */
	public void setSketchId(int sketchId) {
		mCurrIndex = sketchId;
	}
	
	/**
	 * Must be set before onCreateView, which picks the wide or normal layout from it.
	 */
	public void setWideDisplay(boolean set) {
		mWideDisplay = set;
	}

	public void setCallback(Callback callback){
		mCallBack = callback;
	}

	/**
	 * On phones with the normal layout, onCreateView replaces the favorite button given here with
	 * the one from its own layout.
	 */
	public void setImageButtons(ImageButton favoritBtn, ImageButton AlarmBtn){
		mFavoritBtn = favoritBtn;
		mAlarmBtn = AlarmBtn;
	}
	
	public void setAlarmButton(ImageButton AlarmBtn){
		mAlarmBtn = AlarmBtn;
	}
	
	/**
	 * Must be set before onCreateView to hide the navi menu button; enableFavorite also reads it.
	 */
	public void setPickMode(boolean set) {
		mIsPickMode = set;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		// Without storage permission nothing is set up: mContentResolver stays null so
		// reFreshCursor skips the query, and the handler and detector are not created.
		if( Util.getStoragePermission() == -1 ) {
			return;
		}
		mContentResolver = getActivity().getContentResolver();
		mTablet = getResources().getBoolean(R.bool.tablet);
		// Runs before onCreateView has bound any views, so initImageView and setPageInfo skip
		// their work here (both check mMainLayout) and only the cursor and position are loaded.
		reFresh();
		// Resource value is a percentage: 45 becomes 0.45.
		width_Ratio = (float)((double)(getResources().getInteger(R.integer.PANEL_WIDTH_RATIO))*0.01);
		mToast = Toast.makeText(getActivity(), R.string.inputcontent, Toast.LENGTH_SHORT);
		// A canvas size of zero or less means it was never read or was reset; one retry is made,
		// and if it still fails the activity is finished because every layout size depends on it.
		if( SettingInfo.mSize[0] <= 0 || SettingInfo.mSize[1] <= 0  ) {
			// mSize가 리셋된 경우 다시 읽음
			SettingInfo.mSize = SettingInfo.getCanvasSize( getActivity() );
			if( SettingInfo.mSize[0] <= 0 || SettingInfo.mSize[1] <= 0  ) {
				Util.callToast( mToast, R.string.size_error ); 
				getActivity().finish();
				return;
			}
		}
		// A folder id was given but the query found no visible pages, so the host is told there is
		// no memo.
		if(mCount == 0 && mCurrFolderIndex > 0){
			Util.callToast(mToast, R.string.not_exist);
			mCallBack.onMemoViewNoMemo();
		}
		
		if(mScaleDetector==null){
			mScaleDetector = new ScaleGestureDetector(getActivity(), ScaleGesture);
		}

		if(mHandler == null){
			// The handler is bound to the main thread, so every case below runs on the UI thread
			// after its delay.
			mHandler = new Handler(){
				@Override
				public void handleMessage(Message msg){
					super.handleMessage(msg);
					switch (msg.what) {
						// arg1 carries the icon state passed to setMotionRecogIcon, 1 to show and
						// 0 to hide; the broadcast includes this package name.
						case 17 : {
							Intent i = new Intent( );
							i.putExtra( "package", getActivity().getPackageName() );
							i.putExtra( "motion", msg.arg1 );
							i.setAction( "com.almero.action.motionstatus" );
							getActivity().sendBroadcast( i );
							break;
						}
							
						case 18 :
							mMotionLock = false;
							break;
							
						case 8:
							if(mZoomInfo != null) mZoomInfo.setVisibility(View.GONE);
							break;
							
						// Each slide step re-posts message 9 from showSlide, so this case keeps
						// the slide loop running only while the slide layout is visible.
						case 9:
							if(mSlideShowLayout != null){
								if(mSlideShowLayout.getVisibility() == View.VISIBLE){
									showSlide(mAniDelayTime);
								}
							}
							break;

						case 11:
							if( mOverScrollUp != null )mOverScrollUp.setShow(false);
							if( mOverScrollDown != null )mOverScrollDown.setShow(false);
							if( mOverScrollLeft != null )mOverScrollLeft.setShow(false);
							if( mOverScrollRight != null )mOverScrollRight.setShow(false);
							break;
							
						// Sent by onPause one second later when nothing was stopped at pause time;
						// the first record in state 3 or 4 and a video in state 2 or 3 have their
						// positions stored so onResume or onCoverStatus can resume them.
						case 20:
							if (mRecord != null && !mRecord.isEmpty()) {
								int max = mRecord.size();
								for (int i = 0; i < max; i++) {
									AddRecord record = mRecord.get(i);
									
									int recordState = record.getRecordState();
									
									if (recordState == 3 || recordState == 4) {
										
										mRecordRestore = true;
										mRecordIndex = i;
										mRecordPosition = record.getNowPosition();
										
										record.stopPlaying();
										break;
									}
								}
							}
							if (mAddVideo != null) {
								if(mAddVideo.getVideoState() == 2
										|| mAddVideo.getVideoState() == 3){
									mVideoRestore = true;
									mVideoPosition = mAddVideo.getNowPosition();
								}
								if (mAddVideo.isPlayingNow()) {
									mAddVideo.stopPlaying();
								}
							}
							break;
					}
				}
			};
		}
	}
	
	/**
	 * Read from the tablet boolean resource in onActivityCreated; tablets skip the favorite button
	 * of the layout and the navi bar hiding.
	 */
	private boolean		mTablet = false;
	/**
	 * Set when a video was stopped while in state 2 or 3; onResume and onCoverStatus resume it at
	 * mVideoPosition, only in portrait.
	 */
	private	boolean		mVideoRestore 			= false;
	private int			mVideoPosition			= 0;	
	/**
	 * Record items of the current page, swapped with mTempRecord in onSwitchFinish; clearResource
	 * sets it to null.
	 */
	private List<AddRecord>		mRecord  		= new ArrayList<AddRecord>();
	private List<AddRecord>		mTempRecord  	= new ArrayList<AddRecord>();
	private boolean		mRecordRestore	= false;	// 재생 중이던 녹음을 멈췄을 때 true 값
	private int			mRecordPosition	= 0;		// 멈춘 녹음의 재생 위치
	/**
	 * Index in mRecord of the record to resume; -1 means none.
	 */
	private int			mRecordIndex	= -1;
	/**
	 * Fraction derived from the PANEL_WIDTH_RATIO resource in onActivityCreated.
	 */
	float width_Ratio;
	
	/**
	 * folder_id column of the first cursor row; passed to the edit screen as FOLDER_INDEX.
	 */
	private int							mFolderId = 0;
	/**
	 * Directory of the page shown in the current layout; item files live under its "image" and
	 * "rec" subfolders and the page image is MemoView.jpg.
	 */
	private String						mDir;
	/**
	 * Directory of the page being swiped in; becomes mDir in onSwitchFinish.
	 */
	private String						mTempDir;
	/**
	 * Cursor position of the page being swiped in, wrapped at both ends; copied to mPosition when
	 * the switch finishes.
	 */
	private int							mTempPosition;
	/**
	 * Current and next main layouts; the fields swap in onSwitchFinish, while mViewMainLayout1 and
	 * mViewMainLayout2 keep the two fixed instances from the layout file.
	 */
	private SkyPenViewLayout			mCurrMainLayout;
	private ViewGroup					mCurrSubLayout;
	private SkyPenViewLayout			mNextMainLayout;
	private ViewGroup					mNextSubLayout;
	private SkyPenViewLayout			mViewMainLayout1;
	private SkyPenViewLayout			mViewMainLayout2;
	private ViewGroup					mViewSubLayout1;
	private ViewGroup					mViewSubLayout2;
	private View						mMainView;
	/**
	 * Id of the folder's first page; it moves to the next page when the first page is deleted or
	 * moved away.
	 */
	private int							mCurrFolderIndex = 0;
	/**
	 * _id of the page shown; getIdByPosition returns it when the cursor cannot answer.
	 */
	private int							mCurrIndex = 0;
	/**
	 * Translation applied to the current layout; with the default center pivot, a scaled page
	 * needs (scaled width - width) / 2 to put its left edge at 0.
	 */
	private float						mTransX    = 0f;
	private float						mTransY    = 0f;
	/**
	 * Translation given to the next layout while swiping; setZoomInit sets it to the fit value of
	 * mTransX.
	 */
	private float						mNextTransX = 0f;
	/**
	 * Vertical limit used by setZoomInOut: a top edge below it is pulled back, and negative
	 * mTransYOffset is the lowest mTransY allowed when centring.
	 */
	private float						mTransYOffset = 0f;
	/**
	 * Horizontal counterpart used by setZoomInOut's right-gap check; setZoomInit sets it to 0 in
	 * every branch.
	 */
	private float						mTransXOffset = 0f;
	/**
	 * Committed zoom. mTempZoom is the value being applied during a gesture and mMinZoom is the
	 * fit zoom computed by setZoomInit; mImgW and mImgH are the canvas size in pixels.
	 */
	private float						mZoom = 1f;
	private float						mTempZoom = 1f;
	private float						mMinZoom = 1f, mImgW = 0, mImgH = 0;
	
	private final int					TOUCH_MODE_NONE			= 0;
	private final int					TOUCH_MODE_DOWN			= 1;
	private final int					TOUCH_MODE_MOVE			= 2;
	
	/**
	 * Image layers that hold the background, items and pen layers of the current and next page;
	 * they swap in onSwitchFinish.
	 */
	private ViewGroup					mCurrImageView;
	private ViewGroup					mNextImageView;
	private ViewGroup					mViewImageView1;
	private ViewGroup					mViewImageView2;
	/**
	 * Template type from the memo data; 15 makes the edit button pass the template and user
	 * template id to the edit screen.
	 */
	private int							mTemplateType;
	private int							mTemplateUserId;
	/**
	 * Navigation type read at view creation; onResume re-applies the bar with setNaviBar when the
	 * value has changed.
	 */
	private int 						mNaviType 			= 0;
	private boolean						mDualWindow 			= false;

	// slide show
	private int							mAniDuration;
	/**
	 * Slide show settings dialog; callSetSlidePopup dismisses an older instance before building a
	 * new one.
	 */
	private AlertDialog					mAniPopup;
	/**
	 * Animation run on mAnimationView for each slide, built by animationSetting from
	 * mSelectedEffect.
	 */
	private AnimationSet				mAnimSet;
	/**
	 * Passed to aniSelectmodeCall, which only acts while it is null; AnimationListener sets it
	 * back to null when a close or state-5 animation ends.
	 */
	private AnimationSet				mTransAniset;
	/**
	 * Cursor position of the next slide to show; showSlide increments it after each slide.
	 */
	private int							mSlideIndex;
	/**
	 * One of ANIMATION_FINISHED, ANIMATION_START or ANIMATION_PAUSE; non-zero blocks touch input
	 * and page switching.
	 */
	private int							mSlideStatus			= 0;
	/**
	 * Default effect 2 matches the slide-in-from-right case of animationSetting.
	 */
	private int							mSelectedEffect			= 2;
	/**
	 * Milliseconds between slides; the settings dialog sets it to between 100 and 1000.
	 */
	private int							mAniDelayTime			= 1;
	private boolean						mAniRepeat				= false;
	/**
	 * True when slide show state came from a saved instance; onResume then restarts the show and
	 * the start toast reads "resume".
	 */
	private boolean						mSlideResume			= false;
	/**
	 * Serializable copy of the slide settings that survives recreation through the instance state
	 * bundle.
	 */
	private SlideShowInfo				mSlideInfo				= new SlideShowInfo();

	private ImageButton					mNextBtn;
	private ImageButton					mPrevBtn;

	// motion recognition
	private SensorManager				mSensorManager;
	/**
	 * Motion sensor looked up in onResume; null leaves every motion method inactive.
	 */
	private Sensor						mSensorMotionRecog;

	/**
	 * Alarm state of the current page, mirrored on the alarm button through changeAlarmBtn.
	 */
	public boolean						mCheckAlarm				= false;
	/**
	 * Output path of the PDF export, kept until the result arrives so the media scanner can be
	 * told about the file.
	 */
	private String						mPdfFilePath			= "";

	// feedback sound
	private final int					MASTER_STREAM_TYPE		= 1;
	private final float					MIN_FEEDBACK_VOLUME		= 0f;
	private final float					MAX_FEEDBACK_VOLUME		= 0.4f;
	/**
	 * Set in onPause when a record or video was stopped there; when false, handler message 20
	 * checks again one second later.
	 */
	private boolean						mMediaStop				= false;

	/**
	 * Pinch listener assigned in the constructor; it reads and writes the zoom fields directly.
	 */
	private ScaleGestureDetector.OnScaleGestureListener ScaleGesture;

	/**
	 * Values reported through Callback.onMemoViewAniSet and stored in mSlideStatus.
	 */
	public static final int ANIMATION_START 	= 1;
	public static final int ANIMATION_PAUSE 	= 2;
	public static final int ANIMATION_FINISHED 	= 0;

	/**
	 * Handler message that shows the next slide.
	 */
	private static final int HANDLER_SLIDE_SHOW_START_STATE = 9;

	/**
	 * File names of a user-chosen background in the page directory; the PNG is tried before the
	 * JPG.
	 */
	private static final String USER_BG_PNG = "User_BG.png";
	private static final String USER_BG_JPG = "User_BG.jpg";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a container the fragment has no view; none of the view fields get bound.
        if (container == null) {
            return null;
        } else {
            View view;

            Window window = getActivity().getWindow();

            // Hidden SurfaceView at the bottom of the decor view
            if(window!=null)
            {
                // A hidden SurfaceView is inserted as the first child of the decor view each time
                // a view is created.
                SurfaceView sv = new SurfaceView(getActivity());
                sv.setVisibility(View.GONE);

                ViewGroup root = (ViewGroup)window.getDecorView();
                root.addView(sv, 0);

            }

            // Restores the page id and the media flags; the media are not resumed after
            // recreation, the user is told they stopped and the flags are cleared.
            if (savedInstanceState != null) {
                mCurrIndex = savedInstanceState.getInt("NowPosition", 0);
                mRecordRestore = savedInstanceState.getBoolean("record_restore", false);
                mVideoRestore = savedInstanceState.getBoolean("video_restore", false);

                // Resume
                if (mRecordRestore || mVideoRestore) {
                    Util.callToast(mToast, R.string.media_stopped);
                    mRecordRestore = false;
                    mVideoRestore = false;
                }

                // Restore Slide Show
                mSlideInfo = (SlideShowInfo) savedInstanceState.getSerializable("slide_info");
                if (mSlideInfo != null) {
                    mSlideIndex = mSlideInfo.mSlideIndex;
                    mSlideStatus = mSlideInfo.mStatus;
                    mAniDuration = mSlideInfo.mDuration;
                    mAniDelayTime = mSlideInfo.mDelayTime;
                    mSelectedEffect = mSlideInfo.mEffect;
                    mAniRepeat = mSlideInfo.mRepeat;
                    mSlideResume = true;
                }
            }

            // mWideDisplay must already be set, since it decides which layout is inflated.
            if (mWideDisplay) {
                view = inflater.inflate(R.layout.skypen_view_wide, container, false);
            } else {
                view = inflater.inflate(R.layout.skypen_view, container, false);
            }

            // Views are bound only when mMainLayout is null; clearResource sets it to null, so a
            // view created after onDestroyView binds everything again.
            if (mMainLayout == null) {
                mMainLayout = (ViewGroup) view.findViewById(R.id.mainlayout_edit);
                mScrollView = (ScrollView) view.findViewById(R.id.Edit_ScrollView);
                mViewSubLayout1 = (ViewGroup) view.findViewById(R.id.EditSubLayout1);
                mViewImageView1 = (RelativeLayout) view.findViewById(R.id.ImageLayout1);
                mViewMainLayout1 = (SkyPenViewLayout) view.findViewById(R.id.Edit_Layout1);
                mViewSubLayout2 = (ViewGroup) view.findViewById(R.id.EditSubLayout2);
                mViewImageView2 = (RelativeLayout) view.findViewById(R.id.ImageLayout2);
                mViewMainLayout2 = (SkyPenViewLayout) view.findViewById(R.id.Edit_Layout2);
                mPreviewImage = (SkyPenPreviewImage) view.findViewById(R.id.PreViewImage);
                mZoomInfo = (TextView) view.findViewById(R.id.ZoomInfo);
                mOverScrollUp = (SkyPenOverScroll) view.findViewById(R.id.OverScroll_Up);
                mOverScrollDown = (SkyPenOverScroll) view.findViewById(R.id.OverScroll_Down);
                mOverScrollLeft = (SkyPenOverScroll) view.findViewById(R.id.OverScroll_Left);
                mOverScrollRight = (SkyPenOverScroll) view.findViewById(R.id.OverScroll_Right);
                // Layout 1 starts as the current page and layout 2 as the next one.
                mCurrMainLayout = mViewMainLayout1;
                mCurrImageView = mViewImageView1;
                mCurrSubLayout = mViewSubLayout1;
                mNextMainLayout = mViewMainLayout2;
                mNextImageView = mViewImageView2;
                mNextSubLayout = mViewSubLayout2;
                // Both layouts report the end or cancel of a swipe animation to onSwitchFinish and
                // onSwitchCancel.
                mCurrMainLayout.setCallback(this);
                mNextMainLayout.setCallback(this);
                mPageInfoLayout = (ViewGroup) view.findViewById(R.id.PageInfoLayout);
                mPageInfoSubLayout = (ViewGroup) view.findViewById(R.id.PageInfoLayoutSub);
                mTransPopup.mViewLayout = (ViewGroup) view.findViewById(R.id.MenuItemView);

                // onTouch returns true for every event, so the scroll view never scrolls by
                // itself; panning is done through the layout's translation.
                mScrollView.setOnTouchListener(this);
                mScrollView.setFocusable(false);
                mScrollView.setVerticalScrollBarEnabled(false);
                mScrollView.setHorizontalScrollBarEnabled(false);

                mPageInfoView = (Button) view.findViewById(R.id.PageInfoView);

                // Phones with the normal layout use the layout's own favorite button; otherwise
                // the button passed in through setImageButtons is kept.
                if (!mWideDisplay && !mTablet) {
                    mFavoritBtn = (ImageButton) view.findViewById(R.id.ImgBtn_Favorit);
                    mFavoritBtn.setOnClickListener(this);
                }

                mPageInfoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mCallBack != null) {
                            mCallBack.onMemoViewPageClick();
                        }
                    }
                });

                // Buttons pass type 0 to the page methods, which shows no direction toast.
                mPrevBtn = (ImageButton) view.findViewById(R.id.ImgBtn_PrevEdit);
                mPrevBtn.setOnClickListener(new ImageButton.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        setPrevNote(0);
                    }
                });

                mNextBtn = (ImageButton) view.findViewById(R.id.ImgBtn_NextEdit);
                mNextBtn.setOnClickListener(new ImageButton.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        setNextNote(0);
                    }
                });

                mSlideShowLayout = (ViewGroup) view.findViewById(R.id.SlideShowLayout);
                mSlideShowLayout.setVisibility(View.GONE);

                mNaviMenu = (ImageButton) view.findViewById(R.id.ImgBtn_HideMenu);
                mNaviHideBtn = (ImageButton) view.findViewById(R.id.ImgBtn_NaviHide);
                mNaviBackBtn = (ImageButton) view.findViewById(R.id.ImgBtn_NaviBack);

                mNaviHideBtn.setOnClickListener(this);
                mNaviBackBtn.setOnClickListener(this);
                mNaviMenu.setOnClickListener(this);

                if (mIsPickMode) {
                    mNaviMenu.setVisibility(View.GONE);
                }

                // Without the hideable navi bar feature all three navi buttons stay hidden; with
                // it, the back button stays hidden until the bar is hidden.
                if (!SkyPenFeature.USE_HIDE_NAVIBAR) {
                    mNaviHideBtn.setVisibility(View.GONE);
                    mNaviBackBtn.setVisibility(View.GONE);
                    mNaviMenu.setVisibility(View.GONE);
                } else {
                    mNaviBackBtn.setVisibility(View.GONE);
                }

                if (mWideDisplay) {
                    mNaviHideBtn.setVisibility(View.GONE);
                    mNaviBackBtn.setVisibility(View.GONE);
                    mNaviMenu.setVisibility(View.GONE);
                }

                mMainView = view;

                // setPageInfo needs the prev and next buttons bound above, and initAnimView adds
                // its two views to the slide layout, so this order must hold.
                setPageInfo();
                initImageView();
                initAnimView();

                mNaviType = Util.getNavigationType(getActivity());
                if (SkyPenFeature.USE_HIDE_NAVIBAR) {
                    if (!mTablet && !mWideDisplay) {
                        // Phones start with the system navigation bar hidden.
                        showHideNavi(false);
                    }
                }

                // Without external storage the page area is hidden.
                if (!Util.isSdcard()) {
                    mMainLayout.setVisibility(View.GONE);
                } else {
                    mMainLayout.setVisibility(View.VISIBLE);
                }

                // onPause calls unregisterListener on this manager, so a paused fragment must have
                // passed through this binding.
                mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
            }

            if (SkyPenFeature.USE_REARBACK && mRearCallBack) {
                setRearCallback(true);
            }

            return view;
        }
    }

    /**
     * Counts rows whose Favorite column is 1 across the whole folder; it must run after the cursor
     * is re-queried so the change just written is counted.
     */
    private int searchFavoriteCount() {
        int count = 0;
        if (mCursor != null && mCursor.getCount() > 0) {
            mCursor.moveToFirst();
            do {
                int fave = mCursor.getInt(mCursor.getColumnIndex("Favorite"));
                if (fave == 1) {
                    count++;
                }
            } while (mCursor.moveToNext());
        }
        return count;
    }

    /**
     * Example: mPosition 2 and mCount 5 show "3 / 5" with both buttons enabled; the first page
     * disables prev and the last disables next, and a single page disables both.
     */
    public void setPageInfo() {
        if (mMainLayout != null) {
            mPageInfoView.setText((mPosition + 1) + " / " + mCount);
            if (mCount > 1) {
                mPageInfoView.setClickable(true);
                mPageInfoView.setFocusable(true);

                if (mPosition == 0) {
                    setBtnEnable(mPrevBtn, false);
                    setBtnEnable(mNextBtn, true);
                } else if (mPosition == (mCount - 1)) {
                    setBtnEnable(mPrevBtn, true);
                    setBtnEnable(mNextBtn, false);
                } else {
                    setBtnEnable(mPrevBtn, true);
                    setBtnEnable(mNextBtn, true);
                }
            } else {
                mPageInfoView.setClickable(false);
                mPageInfoView.setFocusable(false);

                setBtnEnable(mPrevBtn, false);
                setBtnEnable(mNextBtn, false);
            }

            // checkHideNavi returns true while the navigation bar is shown, which selects the bar
            // background style.
            setPageInfoBg(checkHideNavi());
        }
    }

    /**
     * Requery the folder, map mCurrIndex to a position and directory, then rebuild the page and
     * counter; with folder id 0 nothing happens.
     */
    public void reFresh() {
        if (mCurrFolderIndex != 0) {
            reFreshCursor();

            if (mCount > 0) {
                // With sketch id 0 the position and directory stay unchanged.
                if (mCurrIndex != 0) {
                    mPosition = getPositionById(mCurrIndex);
                    mDir = getDirByPosition(mPosition);
                }
            }

            initImageView();
            setPageInfo();
            mCallBack.onMemoViewInitCallBack();
        }
    }

    /**
     * For folder id 12 the clause is "(_id = 12 OR firstpage_id = 12) AND locate = 0", which
     * selects the first page itself and every page pointing to it.
     */
    private void reFreshCursor() {
        String accountWhere = "(_id = " + mCurrFolderIndex +  " OR firstpage_id = " + mCurrFolderIndex + ")" + " AND locate = 0";

        String sorting = "page_number ASC";

        // A running slide show is ended first, since its positions index the cursor that is about
        // to be replaced.
        if (mSlideShowLayout != null && mSlideShowLayout.getVisibility() == View.VISIBLE) {
            endSlideShow();
        }

        if (mCursor != null) {
            mCursor.close();
        }

        if (mContentResolver != null) {
            mCursor = mContentResolver.query(SkyPenProvider.CONTENT_URI, PROJECTION_DETAIL, accountWhere, null, sorting);
            mCount = mCursor.getCount();
            mCursor.moveToFirst();
            // All rows share a folder, so the first row's folder_id is kept.
            if (mCount > 0) {
                mFolderId = mCursor.getInt(mCursor.getColumnIndex("folder_id"));
            }
        }
    }

    /**
     * Linear scan over the cursor; returns 0 when the id is not found. The do-while reads a row
     * before testing, so callers only use it when the cursor has rows.
     */
    private int getPositionById(int sketchid) {
        int pisition = 0;
        if (mCursor != null) {
            mCursor.moveToFirst();
            do {
                int id = mCursor.getInt(mCursor.getColumnIndex("_id"));
                if (sketchid == id) {
                    pisition = mCursor.getPosition();
                    break;
                }
            } while (mCursor.moveToNext());
        }
        return pisition;
    }

    /**
     * Returns null for a position at or past mCount or without a cursor; getFilePath passes the
     * result to File, so callers keep the position in range.
     */
    private String getDirByPosition(int position) {
        String s = null;
        if (position < mCount && mCursor != null) {
            mCursor.moveToPosition(position);
            s = mCursor.getString(mCursor.getColumnIndex("dir"));
        }
        return s;
    }

    public String getDirByCurrentPosition() {
        return getDirByPosition(mPosition);
    }

    /**
     * Falls back to mCurrIndex when the position is out of range or the cursor is empty.
     */
    public int getIdByPosition(int position) {
        int id = mCurrIndex;
        if (mCursor != null && mCount > 0 && mCount > position) {
            mCursor.moveToPosition(position);
            id = mCursor.getInt(mCursor.getColumnIndex("_id"));
        }

        return id;
    }

    public int getCurrentPos() {
        return mPosition;
    }

    public int getCurrentId() {
        return mCurrIndex;
    }

    public int getCount() {
        return mCount;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the page id, not the position; onCreateView puts it back into mCurrIndex and
        // reFresh maps it to a position.
        outState.putInt("NowPosition", mCurrIndex);

        // Save Slide Show
        if (mSlideStatus != 0) {
            mSlideInfo.mSlideIndex = mSlideIndex;
            mSlideInfo.mStatus = mSlideStatus;
            outState.putSerializable("slide_info", mSlideInfo);
        }

        // The flags are always stored while the list exists; onCreateView uses them only to show
        // the "media stopped" toast.
        if (mRecord != null) {
            outState.putBoolean("record_restore", mRecordRestore);
            outState.putBoolean("video_restore", mVideoRestore);
        }

        super.onSaveInstanceState(outState);
    }

    /**
     * Reads back the page id saved under "NowPosition".
     */
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        mCurrIndex = savedInstanceState.getInt("NowPosition", 0);
    }

    /**
     * Adds the dummy view before the animation view so the animation view is drawn on top; the
     * full-size parameters here are replaced by setAnimView when a show starts.
     */
    private void initAnimView() {
        if (mAnimationView != null) {
            mAnimationView = null;
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);

        mAnimationView = new ImageView(getActivity());
        mAnimationView.setLayoutParams(params);
        mDummyView = new ImageView(getActivity());
        mDummyView.setLayoutParams(params);
        mSlideShowLayout.addView(mDummyView);
        mSlideShowLayout.addView(mAnimationView);
    }

    /**
     * Sizes both slide views to the page at fit zoom: a 1080 by 1920 canvas with mMinZoom 0.5
     * gives 540 by 960, centred horizontally.
     */
    private void setAnimView() {
        int width;
        int height;

        if (mAnimationView == null) {
            mAnimationView = new ImageView(getActivity());
        }

        if (mDummyView == null) {
            mDummyView = new ImageView(getActivity());
        }

        // The favorite button and the preview image are hidden so only the slide views show.
        if (mFavoritBtn.getVisibility() != View.GONE) {
            mFavoritBtn.setVisibility(View.GONE);
        }

        if (mPreviewImage.getVisibility() == View.VISIBLE) {
            mPreviewImage.setVisibility(View.GONE);
        }

        width = (int) ((float)mCurrMainLayout.getWidth() * mMinZoom);
        height = (int) ((float)mCurrMainLayout.getHeight() * mMinZoom);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mAnimationView.setLayoutParams(params);
        mDummyView.setLayoutParams(params);
    }

    /**
     * Rebuilds the current page: media items are removed first, layouts are sized to the canvas,
     * zoom is re-fitted, the preview is loaded and the stored content is reloaded through
     * setAddedComponent(true).
     */
    private void initImageView() {
        if (mMainLayout != null) {
            // Path of the page's MemoView jpg, or its directory when no such file exists.
            String firstPage = getFilePath(mPosition);

            mImgW = SettingInfo.mSize[0];
            mImgH = SettingInfo.mSize[1];


            // Stops and removes the old video and records before the canvas size and zoom change
            // under them.
            setAddedComponent(false);

            mCurrMainLayout.getLayoutParams().width = (int) mImgW;
            mCurrMainLayout.getLayoutParams().height = (int) mImgH;

            mNextMainLayout.getLayoutParams().width = (int) mImgW;
            mNextMainLayout.getLayoutParams().height = (int) mImgH;

            // setZoomInit needs mImgW and mImgH, so it runs after they are read.
            setZoomInit();
            if (!mWideDisplay) {
                // The container is sized to the canvas at fit zoom, for example 2160 by 3840 at
                // 0.5 gives 1080 by 1920.
                mMainView.findViewById(R.id.Edit_Layout).getLayoutParams().height = (int) (mImgH * mMinZoom);
                mMainView.findViewById(R.id.Edit_Layout).getLayoutParams().width = (int) (mImgW * mMinZoom);
            }

            mPreviewImage.setImageDrawable(Drawable.createFromPath(firstPage));
            mPreviewImage.setTransData(mCurrMainLayout);
            // INVISIBLE rather than GONE keeps the view's size; setZoomData and setTransData make
            // it visible again.
            mPreviewImage.setVisibility(View.INVISIBLE);

            setAddedComponent(true);

            setAddFavorite();
        }
    }

    /**
     * Prepares the next layout for a swipe: its page image is set from the target directory, and
     * the current page's playing video and first record in state 3 are stopped.
     */
    private void setImageView(int pos) {
        mTempDir = getDirByPosition(pos);
        mNextMainLayout.setImagePath(null);
        mNextMainLayout.setImagePath(mTempDir + "/MemoView" + ".jpg");

        if (mAddVideo != null && mAddVideo.isPlayingNow()) {
            mAddVideo.stopPlaying();
        }

        // Stops the first record that is playing
        if (mRecord != null && !mRecord.isEmpty()) {
            for (int i = 0;i < mRecord.size();i++) {
                if (mRecord.get(i).getRecordState() == 3) {
                    mRecord.get(i).stopPlaying();
                    break;
                }
            }
        }
    }
    
    /**
     * Restores the saved memo onto the canvas: background, image and text items, pen layers and
     * hand writing. Positions and sizes are rescaled when the stored canvas size differs from the
     * current one.
     */
    private void initLoadData() {
        if (mMemoData == null) {
            return;
        }

        // -1 means a user background file in the page directory, 0 to 26 a built-in list entry,
        // and any other value is used as a color.
        int mBgIndex = mMemoData.getBackImgIdx();
        // Items release their resources before the layer is emptied, so old bitmaps are not kept
        // by detached views.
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
                // With no user file present, built-in index 13 is used.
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
            // Values outside the list range are passed to setBackgroundColor as a color.
            mCurrImageView.setBackgroundColor(mBgIndex);
        }

        if (mAddItems != null && !mAddItems.isEmpty()) {
            mAddItems.clear();
        }

        // Item geometry is scaled when the stored canvas differs from the current one: saved width
        // 720 and current 1080 give rateW 1.5, so an item at x 100 moves to 150.
        float rateW = 1.0f;
        float rateH = 1.0f;
        int mSavedSize[] = mMemoData.getCanvasSize();
        if (mSavedSize[0] != SettingInfo.mSize[0]) {
            rateW = (float)SettingInfo.mSize[0] / (float)mSavedSize[0];
        }
        if (mSavedSize[1] != SettingInfo.mSize[1]) {
            rateH = (float)SettingInfo.mSize[1] / (float)mSavedSize[1];
        }
        // The new size is written into the memo data; it reaches disk only through the saves
        // below, the final one made only when a ratio differs.
        mMemoData.setCanvasSize(SettingInfo.mSize[0], SettingInfo.mSize[1]);

        // Image
        List<AddItemInfoByte> mAddItemInfo = mMemoData.getAddItemInfo();
        List<ImageView> draws = new ArrayList<ImageView>();
        if (mAddItemInfo != null && !mAddItemInfo.isEmpty()) {

            for (int i = 0; i < mAddItemInfo.size(); i++) {
                AddItemInfoByte tempInfo = (AddItemInfoByte) mAddItemInfo.get(i);

                // The stored info objects are rewritten in place and the casts truncate, so 33 *
                // 1.5 becomes 49.
                tempInfo.mWidth = (int) (tempInfo.mWidth * rateW);
                tempInfo.mHeight = (int) (tempInfo.mHeight * rateH);
                tempInfo.mCurrX = (int) (tempInfo.mCurrX * rateW);
                tempInfo.mCurrY = (int) (tempInfo.mCurrY * rateH);

                // Type 0 is an image item and type 3 a text item; other types are not shown here.
                if (tempInfo.mType == 0) {
                    AddImage template = getNewImage(tempInfo.mWidth,
                            tempInfo.mHeight, tempInfo.mDegree, false, tempInfo.mItemAttr,
                            tempInfo.mTrans);

                    template.setItemTag(tempInfo.mItemTag);
                    template.setPos(tempInfo.mCurrX, tempInfo.mCurrY);
                    template.setLocation(tempInfo.mLocation);
                    // Tag 6 holds several frames as ';'-separated file names; a frame that fails
                    // to decode is replaced by a built-in drawable, so the frame count always
                    // equals the name count.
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
                        // Drops a stored "/image/" prefix: "/image/a.png" becomes "a.png" (seven
                        // characters removed), so both path styles resolve under mDir/image.
                        String imagePath = tempInfo.mImagePath;
                        if (imagePath.indexOf("/image") >= 0)
                            imagePath = imagePath.substring(
                                    ("/image").length() + 1, 
                                    imagePath.length());
                        
                        String sourcePath = mDir + "/image/" + imagePath;
                        Bitmap tempImage = BitmapFactory.decodeFile(sourcePath);

                        if (Util.checkExistFile(sourcePath)) {
                            template.setImagePath(imagePath);
                            tempImage = BitmapFactory.decodeFile(sourcePath);
                        }
                        // An image whose file is missing or cannot be decoded is neither listed
                        // nor shown, which shifts later indexes of mAddItems against the stored
                        // item list.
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
                    // Tag 1 items carry a check state and tag 4 items carry date info.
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
        
        // Scaled geometry is written back only when the canvas size changed.
        if (!(Float.compare(rateW, 1.0F) == 0 && Float.compare(rateH, 1.0F) == 0) && mAddItemInfo != null) {
            mMemoData.setAddItemInfo(mAddItemInfo);
        }

        // Hand dat
        Bitmap handBitmap = null;
        // Older handwriting data is kept as image bytes; it is decoded and, when the canvas
        // changed, stretched to the current canvas size.
        WriteEditSrc handWriteInfo = (WriteEditSrc) mMemoData.getHandDat();
        if (handWriteInfo != null && handWriteInfo.mImgByte != null) {
            handBitmap = Util.byte2Bitmap(handWriteInfo.mImgByte);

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

        if (mWideDisplay) {
            // In the wide layout pen layers extend 21 dp past the right edge.
            parm.rightMargin = -Util.getPxFromDip(getActivity(), 21);
        }

        if (mMemoData.penArraySize() > 0) {
            // Layers are visited from the last stored index to the first; only layers whose view
            // state is true are shown.
            for (int index = 0; index < mMemoData.penArraySize(); index++) {
                if (mMemoData.getDrawLayerViewState(mMemoData.penArraySize() - 1 - index)) {

                    Bitmap tempBitmap = mMemoData.getPenDat(mMemoData.penArraySize() - 1 - index);

                    if (tempBitmap != null) {
                        // A mutable ARGB copy is drawn, not the stored bitmap.
                        Bitmap penBitmap = tempBitmap.copy(Bitmap.Config.ARGB_8888, true);

                        if (penBitmap != null) {
                            if (!(Float.compare(rateW, 1.0F) == 0 && Float.compare(rateH, 1.0F) == 0)) {
                                Bitmap temp = Bitmap.createScaledBitmap(penBitmap, SettingInfo.mSize[0],
                                        SettingInfo.mSize[1], false);
                                penBitmap.recycle();

                                penBitmap = temp;
                                // The rescaled layer replaces the stored one so the save below
                                // writes it at the new size.
                                mMemoData.setPenDat(mMemoData.penArraySize() - 1 - index, penBitmap);
                            }

                            // The handwriting bitmap is drawn at (15, 48 dp) under the first
                            // visited pen layer, the merged result replaces that layer and is
                            // saved, and the handwriting bitmap is released, so the merge happens
                            // once per load.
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
                            // Inserting at the front while walking backwards leaves draws in
                            // ascending stored order.
                            draws.add(0, mDrawPen);
                            mCurrImageView.addView(mDrawPen, parm);
                        }

                    }

                }
            }
        }

        // The stored tag list gives the z-order: each tag 30 takes the next pen layer from the end
        // of draws, any other tag takes the next item from mAddItems; surplus layers or items are
        // left out.
        List<Integer> tag = mMemoData.getItemTag();
        if (mAddItems != null && tag != null) {

            // Everything added above is removed and re-added in tag order.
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

        // Video and record positions are scaled only on a size change, then the memo is saved
        // once.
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

        // The page image is set last, after the layers are rebuilt.
        mCurrMainLayout.setImagePath(mDir + "/MemoView.jpg");
    }

	/**
	 * Loads the next page into mNextImageView, mTempAddItems and mTempMemoData in the same way as
	 * initLoadData; unlike it, it scales each item inside its type branch and gives pen layers no
	 * wide-layout margin.
	 */
	private void initTempLoadData() {
		if(mTempMemoData != null){
			int mBgIndex = mTempMemoData.getBackImgIdx();
			for (int i = 0; i < mNextImageView.getChildCount() ; i++){
				View v = mNextImageView.getChildAt(i);
				if(v instanceof AddImage){
					AddImage item = (AddImage)v;
					item.clearResource();
				}
				else if (v instanceof AddText){
					AddText item = (AddText) v;
					item.clearResource();
				}
			}
			mNextMainLayout.setImagePath(null);
			mNextImageView.removeAllViews();

			// Same ratio rule as the current page: stored height 1280 and current 1920 give rH
			// 1.5.
			float rW = 1;
			float rH = 1;
			int[] size = mTempMemoData.getCanvasSize();
			if( size[0] != SettingInfo.mSize[0] )
				rW = (float)SettingInfo.mSize[0] / (float)size[0];
			
			if( size[1] != SettingInfo.mSize[1] )
				rH = (float)SettingInfo.mSize[1] / (float)size[1];
			
			mTempMemoData.setCanvasSize(SettingInfo.mSize[0], SettingInfo.mSize[1]);
			// An index of -1 means a user-chosen background stored with the memo
			Bitmap mBgBitmap = null;
			if(mBgIndex == -1) {
				if (Util.checkFile(getActivity(), mTempDir, USER_BG_PNG, 0)) {
					mBgBitmap = Util.loadBitmapToJpg(getActivity(), mTempDir, USER_BG_PNG, 0);	
				}
				else if (Util.checkFile(getActivity(), mTempDir, USER_BG_JPG, 0)) {
					mBgBitmap = Util.loadBitmapToJpg(getActivity(), mTempDir, USER_BG_JPG, 0);
				}
				
				if(mBgBitmap != null) {
					Drawable bgDrawable = new BitmapDrawable(mBgBitmap);
					mNextImageView.setBackgroundDrawable(bgDrawable);
				}
				else {
					mBgIndex = 13;
					if (SkyPenFeature.USE_RES_THEME) 
						mNextImageView.setBackgroundResource(SettingInfo.getBackImgListIdx(mBgIndex));
					else 
						mNextImageView.setBackgroundDrawable(Drawable.createFromPath(SettingInfo.getBackImgListPath(mBgIndex)));	
				}
			}
			else if(mBgIndex >= 0 && mBgIndex < 27){
				if(SkyPenFeature.USE_RES_THEME) {
					mNextImageView.setBackgroundResource(SettingInfo.getBackImgListIdx(mBgIndex));
				}
				else {
					mNextImageView.setBackgroundDrawable(Drawable.createFromPath(SettingInfo.getBackImgListPath(mBgIndex)));
				}
			}
			else{
				// any other value is a plain background color
				mNextImageView.setBackgroundColor(mBgIndex);
			}

			// Items of an earlier swipe are dropped from the list before the new page fills it.
			if(mTempAddItems != null) {
				if(!mTempAddItems.isEmpty())
					mTempAddItems.clear();
			}
			List<AddItemInfoByte> mAddItemInfo = mTempMemoData.getAddItemInfo();
			List<ImageView> draws = new ArrayList<ImageView>();
			if(mTempAddItems != null && mAddItemInfo != null) {
				if (!mAddItemInfo.isEmpty()) {
					for(int i = 0; i < mAddItemInfo.size(); i++) {
						AddItemInfoByte tempInfo = mAddItemInfo.get(i);
						if (tempInfo.mType == 0) {
							tempInfo.mWidth = (int)(tempInfo.mWidth*rW);
							tempInfo.mHeight = (int)(tempInfo.mHeight*rH);
							tempInfo.mCurrX = (int)(tempInfo.mCurrX*rW);
							tempInfo.mCurrY = (int)(tempInfo.mCurrY*rH);
							AddImage template = getNewImage(tempInfo.mWidth, tempInfo.mHeight, tempInfo.mDegree,
									false, tempInfo.mItemAttr, tempInfo.mTrans);
							template.setItemTag(tempInfo.mItemTag);

							template.setPos(tempInfo.mCurrX, tempInfo.mCurrY);
							template.setLocation(tempInfo.mLocation);
							if (tempInfo.mItemTag == 6) {
								// multi-frame image: paths separated by ';'
								String imagePath = tempInfo.mImagePath;
								String[] images = imagePath.split(";");
								List<Bitmap> flash = new ArrayList<Bitmap>();
								for (int t = 0; t < images.length; t++) {
									String sourcePath = mTempDir + "/image/" + images[t];
									Bitmap image = BitmapFactory.decodeFile(sourcePath);
									if (image != null) {
										flash.add(image);
									}
									else{
										flash.add(BitmapFactory.decodeResource(getResources(), R.drawable.edit_close_nor));
									}
								}
								if (mTempAddItems != null && flash != null) {
									template.setImagePath(imagePath);
									template.setFlashImgAdd(flash);
									mTempAddItems.add(template);
									mNextImageView.addView(template);
								}
							}
							else {
								String imagePath = tempInfo.mImagePath;
								// Strips a stored "/image/" prefix so both path styles resolve
								// under the page's image folder.
								if(imagePath.indexOf("/image") >= 0)
									imagePath = imagePath.substring("/image".length()+1, imagePath.length());
								String sourcePath = mTempDir + "/image/" + imagePath;
								Bitmap tempImage = BitmapFactory.decodeFile(sourcePath);
								if (Util.checkExistFile(sourcePath)) {
									template.setImagePath(imagePath);
									tempImage = BitmapFactory.decodeFile(sourcePath);
								}
								if (mTempAddItems != null && tempImage != null) {
									template.setImgAdd(tempImage, false);
									mTempAddItems.add(template);
									mNextImageView.addView(template);
								}
							}
						}
						else if (tempInfo.mType == 3) {
							FontInfoByte fontinfo = tempInfo.mFontInfo;
							tempInfo.mWidth = (int)(tempInfo.mWidth*rW);
							tempInfo.mHeight = (int)(tempInfo.mHeight*rH);
							tempInfo.mCurrX = (int)(tempInfo.mCurrX*rW);
							tempInfo.mCurrY = (int)(tempInfo.mCurrY*rH);
							AddText edittext = getNewText(false, tempInfo.mTextString, fontinfo,
									tempInfo.mWidth, tempInfo.mHeight,
									tempInfo.mDegree, tempInfo.mItemAttr, tempInfo.mItemTag);
							edittext.setPos(tempInfo.mCurrX, tempInfo.mCurrY);
							edittext.setViewListener(this);
							if (tempInfo.mItemTag == 1)
								edittext.setChecked(tempInfo.mChecked);
							else if (tempInfo.mItemTag == 4)
								edittext.setDateInfo(tempInfo.mDateInfo, tempInfo.mTextString);
							if (mTempAddItems != null) {
								mTempAddItems.add(edittext);
								mNextImageView.addView(edittext);
							}
						}
					}
				}
			}

			// Handwriting bytes are decoded and, on a size change, stretched to the current canvas
			// before the merge below.
			Bitmap handBitmap = null;
			WriteEditSrc handWriteInfo = mTempMemoData.getHandDat();
			if(handWriteInfo != null && handWriteInfo.mImgByte != null) {
				handBitmap = Util.byte2Bitmap(handWriteInfo.mImgByte);
				if((Float.compare(rW, 1) != 0 || Float.compare(rH, 1) != 0) && handBitmap != null) {
					Bitmap temp = Bitmap.createScaledBitmap(handBitmap, SettingInfo.mSize[0], SettingInfo.mSize[1], false);
					handBitmap.recycle();
					handBitmap = temp;
				}
			}


			RelativeLayout.LayoutParams parm = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			if(mTempMemoData.penArraySize() > 0){
				for(int index=0; index < mTempMemoData.penArraySize(); index++){
					if(mTempMemoData.getDrawLayerViewState(mTempMemoData.penArraySize()-1-index)){
						Bitmap tempBitmap = mTempMemoData.getPenDat(mTempMemoData.penArraySize()-1-index);
						if (tempBitmap != null){
							Bitmap penBitmap = tempBitmap.copy(Bitmap.Config.ARGB_8888, true);
							if(penBitmap != null) {
								if((Float.compare(rW, 1) != 0 || Float.compare(rH, 1) != 0)){
									Bitmap temp = Bitmap.createScaledBitmap(penBitmap, SettingInfo.mSize[0], SettingInfo.mSize[1], false);
									penBitmap.recycle();
									penBitmap = temp;
									mTempMemoData.setPenDat(mTempMemoData.penArraySize()-1-index, penBitmap);
								}
								// merge the handwriting layer into the first pen layer and save it
								if(index == 0 && handBitmap != null){
									Bitmap mergeBitmap = Bitmap.createBitmap(penBitmap.getWidth(),
											penBitmap.getHeight(), Bitmap.Config.ARGB_8888);
									Canvas canvas = new Canvas(mergeBitmap);
									// The merge uses the same offset of (15, 48 dp) as the current
									// page.
									Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
									canvas.drawBitmap(handBitmap, 15,  Util.getPxFromDip(getActivity(), 48), paint);
									canvas.drawBitmap(penBitmap, 0, 0, paint);
									mTempMemoData.setPenDat(mTempMemoData.penArraySize()-1-index, mergeBitmap);
									Util.saveData(getActivity(), mTempDir, mTempMemoData, true, 0);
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
								mNextImageView.addView(mDrawPen, parm);
							}
						}
					}
				}
			}

			// re-add views in the saved z-order; tag 30 marks a pen layer
			List<Integer> tag = mTempMemoData.getItemTag();
			if(mTempAddItems != null && tag != null){
				// Same rebuild as the current page: tag 30 consumes pen layers from the end of
				// draws, other tags consume items in order.
				mNextImageView.removeAllViews();

				int count = draws.size() - 1;
				Iterator<AddItemParent> item = mTempAddItems.iterator();
				for(int i=0; i< tag.size(); i++){
					int vteg = tag.get(i);
					if (vteg == 30) {
						if(count >= 0){
							mNextImageView.addView(draws.get(count), parm);
							count--;
						}
					}
					else {
						if(item.hasNext()) {
							mNextImageView.addView(item.next());
						}
					}
				}
			}
			draws.clear();
			
			// Video and record positions are scaled only on a size change and the memo saved once.
			if((Float.compare(rW, 1) != 0 || Float.compare(rH, 1) != 0)){
				AddVideoInfo mAddVideoInfo = mTempMemoData.getAddVideoInfo();
				if(mAddVideoInfo != null && mAddVideoInfo.mVideoAdded){
					mAddVideoInfo.mCurrX = (int)(mAddVideoInfo.mCurrX * rW);
					mAddVideoInfo.mCurrY = (int)(mAddVideoInfo.mCurrY * rH);
					mAddVideoInfo.mWidth = (int)(mAddVideoInfo.mWidth * rW);
					mAddVideoInfo.mHeight = (int)(mAddVideoInfo.mHeight * rH);
				}
				
				List<AddRecordInfoByte> recordInfo = mTempMemoData.getAddRecordInfo();
				if(recordInfo != null && !recordInfo.isEmpty()){
					for(int i=0; i<recordInfo.size(); i++){
						recordInfo.get(i).mRecordX = (int) (recordInfo.get(i).mRecordX * rW);
						recordInfo.get(i).mRecordY = (int) (recordInfo.get(i).mRecordY * rH);
					}
				}
				
				Util.saveData(getActivity(), mTempDir, mTempMemoData, true, 0);
			}

			mNextMainLayout.setImagePath(mTempDir + "/MemoView.jpg");
		}
	}

	/**
	 * Text items are created in view mode, sized against the canvas, with screen zoom 1 because
	 * zoom is applied to the whole layout.
	 */
	private AddText getNewText(boolean editmode, String text, FontInfoByte fontinfo, int width,
			int height, float angle, int attr, int tag) {
		AddText editText =
				new AddText(getActivity(), (int)mImgW, (int)mImgH,
						width, height, editmode, text, fontinfo, angle, attr , tag, 1, true);
		editText.setScreenZoomRate(1F);
		return editText;
	}

	/**
	 * Image items are not focusable and use screen zoom 1 for the same reason.
	 */
	private AddImage getNewImage(int width, int height, float degree, boolean editmode, int attr,
			int trans) {
		AddImage template = new AddImage(getActivity(), (int)mImgW, (int)mImgH,
				width, height, degree, editmode, attr, trans);
		template.setFocusable(false);
		template.setScreenZoomRate(1F);
		return template;
	}	
	
	/*----------------------------------------------------------------------------------------
	 * AnimationSet
	 ----------------------------------------------------------------------------------------*/
	private AnimationSet animationSetting(int style) {
		 
		// true makes the set share its decelerate interpolator with both children, so fade and
		// movement slow down together.
		AnimationSet animSet = new AnimationSet(true);
		animSet.setInterpolator(new DecelerateInterpolator());

		Animation translate = null;
		// Every effect fades in from fully transparent; the style only chooses the translation.
		Animation fade_anim = new AlphaAnimation(0.0f, 1.0f);
		
		switch(style) {
			case 0:	// dissolve
				translate = new TranslateAnimation(0, 0, 0, 0); // no xy-axis moving
				break;
			case 1: // slide in from the left
				translate = new TranslateAnimation(-300, 0, 0, 0);
				break;
			case 2: // slide in from the right
				translate = new TranslateAnimation(300, 0, 0, 0);
				break;
			case 3:	// slide in from below
				translate = new TranslateAnimation(0, 0, 300, 0);
				break;
			case 4: // slide in from above
				translate = new TranslateAnimation(0, 0, -300, 0);
				break;
			default: // no x,y animation axis (default = dissolve)
				translate = new TranslateAnimation(0, 0, 0, 0);
		}
		// Both parts use mAniDuration, so the slide settles once the fade completes.
		fade_anim.setDuration(mAniDuration);
		translate.setDuration(mAniDuration);
		animSet.addAnimation(fade_anim);
		animSet.addAnimation(translate);
		
		return animSet;
	}

	/**
	 * Records the settings, fits zoom, hides the editing UI and removes media, then either starts
	 * the slide loop after 100 ms or, when resuming a paused show, shows the paused slide without
	 * advancing.
	 */
	private void startSlideShow(int time, int position) {
		
		if(mSlideInfo != null) {
			mSlideInfo = null;
		}
		mSlideInfo = new SlideShowInfo();
		mSlideInfo.mDuration = mAniDuration;
		mSlideInfo.mDelayTime = mAniDelayTime;
		mSlideInfo.mEffect = mSelectedEffect;
		mSlideInfo.mRepeat = mAniRepeat;

		/* Initialize animation viewset */
		setZoomInit();
		setAnimView();

		if (SkyPenFeature.USE_HIDE_NAVIBAR && !mTablet) {
			showHideNavi(true);
			mNaviHideBtn.setVisibility(View.GONE);
		}
		
		// A paused show resumes silently; otherwise the toast depends on whether the state was
		// restored.
		if(mSlideStatus != ANIMATION_PAUSE) {
			if (!mSlideResume) 
				Util.callToast(mToast, R.string.ani_start);
			else 
				Util.callToast(mToast, R.string.ani_resume);
			
			if(mCallBack != null)
				mCallBack.onMemoViewAniSet(ANIMATION_START);
		}
		
		// -1 starts from the first page; any other value is a cursor position.
		if (position != -1)
			mSlideIndex = position;
		else
			mSlideIndex = 0;
		mFavoritBtn.setVisibility(View.GONE);
		mSlideShowLayout.setVisibility(View.VISIBLE);

		int orientation = getActivity().getWindowManager().getDefaultDisplay().getOrientation();
		// The page bar stays visible only at rotation 0, and only its counter is hidden when a
		// selectable navi bar is used without a navigation bar.
		if(orientation == 0) {
			mPageInfoLayout.setVisibility(View.VISIBLE);
			if (SkyPenFeature.USE_SELECTABLE_NAVIBAR_SHOW && !Util.hasNavigationBar()) {
				mPageInfoView.setVisibility(View.GONE);
			} else {
				mPageInfoLayout.setVisibility(View.GONE);
			}
		}
		else {
			mPageInfoLayout.setVisibility(View.GONE);
		}
		mPreviewImage.setVisibility(View.GONE);
		mMainLayout.setVisibility(View.GONE);
		
		mSlideShowLayout.setKeepScreenOn(true);
		// The animation is attached now but only starts when showSlide calls startAnimation.
		mAnimationView.setAnimation(mAnimSet);
		
		setAddedComponent(false);

		// Message 9 after 100 ms begins the loop; a paused show stays paused until pauseSlideShow
		// resumes it.
		if(mSlideStatus != ANIMATION_PAUSE) {
			mHandler.sendEmptyMessageDelayed(HANDLER_SLIDE_SHOW_START_STATE, 100);
			mSlideStatus = ANIMATION_START;
		} else {
			String drawFilePath = getFilePath(mSlideIndex);
			if(drawFilePath != null) {
				Drawable drawable = new BitmapDrawable(BitmapFactory.decodeFile(drawFilePath));
				mAnimationView.setImageDrawable(drawable);
			}
		}
	}

	/**
	 * Shows the slide at mSlideIndex and schedules the next one; for three pages without repeat,
	 * indexes 0, 1 and 2 are shown and index 3 ends the show.
	 */
	private void showSlide(int delayTime) {
		
			if (mSlideIndex < mCount) {
				String drawFilePath = getFilePath(mSlideIndex);
				if(drawFilePath != null) {
					Drawable drawable = new BitmapDrawable(BitmapFactory.decodeFile(drawFilePath));
					mAnimationView.startAnimation(mAnimSet);
					// The old drawable moves to the dummy view first, so the fading new image lies
					// over the previous slide.
					mDummyView.setImageDrawable(mAnimationView.getDrawable());
					mAnimationView.setImageDrawable(drawable);
				}
				mAnimationView.requestLayout();

			// Schedules the following slide before the alarm lookup, so a slow data load does not
			// delay the schedule.
			mHandler.sendEmptyMessageDelayed(HANDLER_SLIDE_SHOW_START_STATE, delayTime);

			if(mCursor.moveToPosition(mSlideIndex)) {
				String dir = mCursor.getString(mCursor.getColumnIndex("dir"));
				SkyPenDataNormalByte memoData = (SkyPenDataNormalByte) Util.loadData(getActivity(), dir, 0);
				
				if(memoData != null) {
					// an alarm whose time has passed is switched off
					if(memoData.getAlarmTimeData() <= Calendar.getInstance().getTimeInMillis()) {
						memoData.setAlarm(false);
						mCheckAlarm = memoData.getAlarm();
						memoData.clearAll();
					}
					// mCheckAlarm changes only when the page's alarm has expired; otherwise the
					// button keeps its previous state.
					changeAlarmBtn(mCheckAlarm);
				}
			}
			mSlideIndex++;
			}
			else {
				// With repeat on, the index resets and the next step is posted without delay.
				if(mAniRepeat) {
					mSlideIndex = 0;
					mHandler.sendEmptyMessage(HANDLER_SLIDE_SHOW_START_STATE);
				}
				else {
					endSlideShow();
				}
			}
	}

	/**
	 * Stops the loop, clears both slide images, restores the page bar and favorite button and
	 * reloads the page media; only acts once the views are bound.
	 */
	private void endSlideShow() {
		if (mSlideShowLayout != null) {
			Util.callToast(mToast, R.string.ani_finish);
			mHandler.removeMessages(HANDLER_SLIDE_SHOW_START_STATE);
			mAnimationView.clearAnimation();
			mAnimationView.setImageDrawable(null);

			mSlideShowLayout.setKeepScreenOn(false);
			mDummyView.setImageDrawable(null);

			mFavoritBtn.setVisibility(View.VISIBLE);
			mPageInfoView.setVisibility(View.VISIBLE);
			mPageInfoLayout.setVisibility(View.VISIBLE);

			// Media were removed when the show started, so the page data and media are reloaded
			// here.
			setAddedComponent(true);
			mCallBack.onMemoViewAniStop();
			mSlideStatus = ANIMATION_FINISHED;

			mSlideShowLayout.setVisibility(View.GONE);
			mMainLayout.setVisibility(View.VISIBLE);

			// The navigation bar is hidden again on phones where the bar is currently shown.
			if(Util.hasNavigationBar()) {
				if (SkyPenFeature.USE_HIDE_NAVIBAR && !mTablet && checkHideNavi())
					showHideNavi(false);
			}
		}
	}

	/**
	 * Toggles between playing and paused: pausing removes the pending step and lets the screen
	 * sleep, resuming posts the next step at once; a finished show is left unchanged.
	 */
	private void pauseSlideShow() {
		if(mSlideStatus == ANIMATION_START) { // animation on
			mSlideStatus = ANIMATION_PAUSE;
			mHandler.removeMessages(HANDLER_SLIDE_SHOW_START_STATE);

			Util.callToast(mToast, R.string.ani_pause);

			mSlideShowLayout.setKeepScreenOn(false);
			if(mCallBack != null)
				mCallBack.onMemoViewAniSet(ANIMATION_PAUSE);
		}
		else if (mSlideStatus == ANIMATION_PAUSE) {
			mSlideStatus = ANIMATION_START;
			mHandler.sendEmptyMessage(HANDLER_SLIDE_SHOW_START_STATE);

			Util.callToast(mToast, R.string.ani_resume);

			mSlideShowLayout.setKeepScreenOn(true);
			if(mCallBack != null)
				mCallBack.onMemoViewAniSet(ANIMATION_START);
		} 
	}
    /**
     * Builds the slide settings dialog; speed positions map to animation and delay times, for
     * example position 3 gives a 500 ms animation with 800 ms between slides.
     */
    private void callSetSlidePopup(){

        if (mAniPopup != null) {
            mAniPopup.dismiss();
            mAniPopup = null;
        }
        final LinearLayout aniSetLayout = (LinearLayout) View.inflate(getActivity(), R.layout.anim_setting, null);
        final Spinner speedSpinner = (Spinner) aniSetLayout.findViewById(R.id.speedSpinner);
        final Spinner effectSpinner = (Spinner) aniSetLayout.findViewById(R.id.effectSpinner);
        final CheckBox aniRepeat = (CheckBox) aniSetLayout.findViewById(R.id.repeatCheck);
        // The checkbox only plays a click sound; its value is read when Done is pressed.
        aniRepeat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                aniRepeat.playSoundEffect(SoundEffectConstants.CLICK);
            }
        });

        String[] speedItems = new String[SkyPenConst.mSpeedItemsId.length];

        for (int i = 0; i < SkyPenConst.mSpeedItemsId.length; i++) {
            speedItems[i] = getString(SkyPenConst.mSpeedItemsId[i]);
        }
        CustomArrayAdapter speedAdapter = new CustomArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, speedItems, 18, false);
        speedSpinner.setAdapter(speedAdapter);
        // The spinners preselect speed 1 and effect 2 in the UI.
        speedSpinner.setSelection(1);
        speedSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {
                switch (position) {
                case 0:
                    mAniDuration = 100;
                    mAniDelayTime = 100;
                    break;
                case 1:
                    mAniDuration = 300;
                    mAniDelayTime = 300;
                    break;
                case 2:
                    mAniDuration = 500;
                    mAniDelayTime = 500;
                    break;
                case 3:
                    mAniDuration = 500;
                    mAniDelayTime = 800;
                    break;
                case 4:
                    mAniDuration = 500;
                    mAniDelayTime = 1000;
                    break;
                default:
                    break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        String[] effectItems = new String[SkyPenConst.mEffectItemsId.length];

        for (int i = 0; i < SkyPenConst.mEffectItemsId.length; i++) {
            effectItems[i] = getString(SkyPenConst.mEffectItemsId[i]);
        }
        CustomArrayAdapter effectAdapter = new CustomArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, effectItems, 18, false);
        effectSpinner.setAdapter(effectAdapter);
        effectSpinner.setSelection(2);
        effectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {
                switch (position) {
                case 0:
                    mSelectedEffect = 0;
                    break;
                case 1:
                    mSelectedEffect = 1;
                    break;
                case 2:
                    mSelectedEffect = 2;
                    break;
                case 3:
                    mSelectedEffect = 3;
                    break;
                case 4:
                    mSelectedEffect = 4;
                    break;
                default:
                    break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        AlertDialog.Builder aniPopup = new AlertDialog.Builder(getActivity()).setTitle(R.string.slide_setting).setView(aniSetLayout).setPositiveButton(R.string.done, 
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Done builds the animation set from the chosen effect and starts from the
                    // current page.
                    mAniRepeat = aniRepeat.isChecked();
                    mAnimSet = animationSetting(mSelectedEffect);
                    startSlideShow(mAniDelayTime, mPosition);
                }
            }).setNegativeButton(R.string.cancel, null);
        mAniPopup = aniPopup.create();
        // When the speed spinner holds focus as the dialog opens, focus moves to the cancel
        // button.
        mAniPopup.setOnShowListener(new DialogInterface.OnShowListener() {
            public void onShow(DialogInterface dialog) {
                Button cancelBtn = mAniPopup.getButton(DialogInterface.BUTTON_NEGATIVE);
                    if (cancelBtn != null) {
                        if (speedSpinner != null) {
                            if (speedSpinner.isFocused()) {
                                cancelBtn.requestFocus();
                            }
                        }
                    }
                }
            });
        if (SkyPenFeature.USE_NEW_DIALOG_COMPONENT) {
            mAniPopup.setIcon(-2);
        }
        mAniPopup.show();

    }

    /**
     * true reloads the current page's memo data from disk and rebuilds items, video and records;
     * false only stops and removes the video and records, leaving items and pen layers in place.
     */
    public void setAddedComponent(boolean set) {
        if (set) {
            if (mMemoData != null) {
                mMemoData.clearAll();
                mMemoData = null;
            }
            mMemoData = (SkyPenDataNormalByte) Util.loadData(getActivity(), mDir, 0);
            initLoadData();
            setAddVideoView();
            setAddVoiceRec();
        } else {
            setRemoveVideoView();
            setRemoveVoiceRec();
        }
    }

    /**
     * Same as setAddedComponent for the page being swiped in, working on mTempDir and the next
     * layout.
     */
    public void setTempAddedComponent(boolean set) {
        if (set) {
            if (mTempMemoData != null) {
                mTempMemoData.clearAll();
                mTempMemoData = null;
            }
            mTempMemoData = (SkyPenDataNormalByte) Util.loadData(getActivity(), mTempDir, 0);
            initTempLoadData();
            setTempAddVideoView();
            setTempAddVoiceRec();
        } else {
            setTempRemoveVideoView();
            setTempRemoveVoiceRec();
        }
    }

    /**
     * Favorite state is read from the database through Util.getFavoriteState, while the alarm
     * state comes from the memo data; memo data is loaded only when missing.
     */
    public void setAddFavorite() {
        if (mDir != null) {
            if (mMemoData == null) {
                mMemoData = (SkyPenDataNormalByte) Util.loadData(getActivity(), mDir, 0);
            }
            if (mMemoData != null) {
                int pvalue = Util.getFavoriteState(getActivity(), mCurrIndex);
                if (pvalue == 0)
                    mCheckFavorite = false;
                else
                    mCheckFavorite = true;
                if (mFavoritBtn != null) {
                    mFavoritBtn.setActivated(mCheckFavorite);
                }
                mCheckAlarm = mMemoData.getAlarm();
                changeAlarmBtn(mCheckAlarm);
                if (!mWideDisplay && !mTablet) {
                    enableFavorite(true);
                }
            }
        }
    }

    /**
     * The favorite button is shown only when enabled and not in pick mode.
     */
    public void enableFavorite(boolean enable) {
        if (mFavoritBtn != null) {
            if (enable && !mIsPickMode) {
                mFavoritBtn.setVisibility(View.VISIBLE);
            } else {
                mFavoritBtn.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Rebuilds the next page's records: a record whose file exists keeps its stored state and
     * time, a missing file with state 0 becomes an empty recorder showing "00:00", and any other
     * missing record only shows a toast.
     */
    public void setTempAddVoiceRec() {
        if (mTempDir != null && mTempMemoData != null) {
            // Records of an earlier swipe are removed first so none are duplicated.
            setTempRemoveVoiceRec();

            List<AddRecordInfoByte> recordInfo = mTempMemoData.getAddRecordInfo();
            if (recordInfo != null && !recordInfo.isEmpty()) {
                for (int i = 0; i < recordInfo.size(); i++) {
                    AddRecordInfoByte tempInfo = recordInfo.get(i);
                    String recordPath = tempInfo.mRecordPath;
                    // Drops a stored "/rec/" prefix, just as image paths drop "/image/".
                    if (recordPath != null && recordPath.indexOf("/rec") >= 0) {
                        recordPath = recordPath.substring("/rec".length() + 1, recordPath.length());
                    }
                    String path = mTempDir + "/rec/" + recordPath;
                    int width = (int) getResources().getDimensionPixelSize(R.dimen.recorder_width);
                    int height = (int) getResources().getDimensionPixelSize(R.dimen.recorder_height);
                    if (Util.checkExistFile(path)) {
                        AddRecord record = getNewVoiceRecord(tempInfo.mRecordState, width, height, tempInfo.mRecordTime);
                        record.setPathOnlyForView(path);
                        record.setPos(tempInfo.mRecordX, tempInfo.mRecordY);
                        mTempRecord.add(record);
                        mNextSubLayout.addView(record);
                    } else {
                        if (tempInfo.mRecordState == 0) {
                            AddRecord record = getNewVoiceRecord(0, width, height, "00:00");
                            record.setPos(tempInfo.mRecordX, tempInfo.mRecordY);
                            mTempRecord.add(record);
                            mNextSubLayout.addView(record);
                        } else {
                            Util.callToast(mToast, R.string.not_record);
                        }
                    }
                }
            }
        }
    }

    /**
     * Same rules as setTempAddVoiceRec, applied to the current page, mRecord and the current
     * sub-layout.
     */
    public void setAddVoiceRec() {
        if (mDir != null && mMemoData != null) {
            setRemoveVoiceRec();

            List<AddRecordInfoByte> recordInfo = mMemoData.getAddRecordInfo();
            if (recordInfo != null && !recordInfo.isEmpty()) {
                for (int i = 0; i < recordInfo.size(); i++) {
                    AddRecordInfoByte tempInfo = recordInfo.get(i);

                    String recordPath = tempInfo.mRecordPath;
                    if (recordPath != null && recordPath.indexOf("/rec") >= 0) {
                        recordPath = recordPath.substring("/rec".length() + 1, recordPath.length());
                    }
                    String path = mDir + "/rec/" + recordPath;
                    int width = (int) getResources().getDimensionPixelSize(R.dimen.recorder_width);
                    int height = (int) getResources().getDimensionPixelSize(R.dimen.recorder_height);
                    if (Util.checkExistFile(path)) {
                        AddRecord record = getNewVoiceRecord(tempInfo.mRecordState, width, height, tempInfo.mRecordTime);
                        record.setPathOnlyForView(path);
                        record.setPos(tempInfo.mRecordX, tempInfo.mRecordY);
                        mRecord.add(record);
                        mCurrSubLayout.addView(record);
                    } else {
                        if (tempInfo.mRecordState == 0) {
                            AddRecord record = getNewVoiceRecord(0, width, height, "00:00");
                            record.setPos(tempInfo.mRecordX, tempInfo.mRecordY);
                            mRecord.add(record);
                            mCurrSubLayout.addView(record);
                        } else {
                            Util.callToast(mToast, R.string.not_record);
                        }
                    }
                }
            }
        }
    }

    /**
     * Records are created with their button hidden, this fragment as listener and screen zoom 1.
     */
    private AddRecord getNewVoiceRecord(int state, int width, int height, String time) {
        AddRecord newRecorder = new AddRecord(getActivity(), (int) mImgW,
                (int) mImgH, width, height, state, time, null, 1);

        newRecorder.setButtonVisible(false);
        newRecorder.setListener(this);
        newRecorder.setScreenZoomRate(1.0F);

        return newRecorder;
    }

    /**
     * Walks the list from the end, stopping a record in state 3 before releasing it and removing
     * it from the layout.
     */
    public void setTempRemoveVoiceRec() {
        if (mTempRecord != null && !mTempRecord.isEmpty()) {
            for (int i = mTempRecord.size() - 1; i >= 0; i--) {
                AddRecord temp = mTempRecord.get(i);

                if (temp.getRecordState() == 3)
                    temp.stopPlaying();

                temp.clearResource();
                mNextSubLayout.removeView(temp);
            }
            mTempRecord.clear();
        }
    }

    public void setRemoveVoiceRec() {
        if (mRecord != null && !mRecord.isEmpty()) {
            for (int i = mRecord.size() - 1; i >= 0; i--) {
                AddRecord temp = mRecord.get(i);

                if (temp.getRecordState() == 3)
                    temp.stopPlaying();

                temp.clearResource();
                mCurrSubLayout.removeView(temp);
            }
            mRecord.clear();
        }
    }

    /**
     * The thumbnail comes from stored bytes when present; otherwise the media store is queried by
     * file path, and a failed lookup leaves it null.
     */
    public void setTempAddVideoView() {
        if (mTempDir != null && mTempMemoData != null) {
            setTempRemoveVideoView();

            AddVideoInfo mAddVideoInfo = mTempMemoData.getAddVideoInfo();
            if (mAddVideoInfo != null && mAddVideoInfo.mVideoAdded == true) {

                String filePath = mAddVideoInfo.mVideoPath;
                mTempAddVideo = getNewVideoTemplate(mAddVideoInfo.mWidth,
                        mAddVideoInfo.mHeight, mAddVideoInfo.mDuration, false,
                        1, 0, mAddVideoInfo.mSize, mAddVideoInfo.mVideoName);
                mTempAddVideo.setPos(mAddVideoInfo.mCurrX, mAddVideoInfo.mCurrY);
                mTempAddVideo.setVideoFile(filePath);

                Bitmap tempImage = null;
                if (mAddVideoInfo.mThumbByte != null) {
                    tempImage = Util.byte2Bitmap(mAddVideoInfo.mThumbByte);
                } else {
                    Cursor videocursor = Util.getVideoCursor(getActivity(), filePath);
                    if (videocursor != null) {
                        tempImage = Util.getVideoThumbnail(getActivity(), videocursor);
                    }
                }
                mTempAddVideo.setVideoThumbnail(tempImage);
                mNextSubLayout.addView(mTempAddVideo);
            }
        }
    }

    /**
     * Same as setTempAddVideoView for the current page; the old video is removed first.
     */
    public void setAddVideoView() {
        if (mDir != null && mMemoData != null) {
            setRemoveVideoView();

            AddVideoInfo mAddVideoInfo = mMemoData.getAddVideoInfo();
            if (mAddVideoInfo != null && mAddVideoInfo.mVideoAdded == true) {

                String filePath = mAddVideoInfo.mVideoPath;
                mAddVideo = getNewVideoTemplate(mAddVideoInfo.mWidth,
                        mAddVideoInfo.mHeight, mAddVideoInfo.mDuration, false,
                        1, 0, mAddVideoInfo.mSize, mAddVideoInfo.mVideoName);
                mAddVideo.setPos(mAddVideoInfo.mCurrX, mAddVideoInfo.mCurrY);
                mAddVideo.setVideoFile(filePath);

                Bitmap tempImage = null;
                if (mAddVideoInfo.mThumbByte != null) {
                    tempImage = Util.byte2Bitmap(mAddVideoInfo.mThumbByte);
                } else {
                    Cursor videocursor = Util.getVideoCursor(getActivity(), filePath);
                    if (videocursor != null) {
                        tempImage = Util.getVideoThumbnail(getActivity(), videocursor);
                    }
                }
                mAddVideo.setVideoThumbnail(tempImage);
                mCurrSubLayout.addView(mAddVideo);
            }
        }
    }

    /**
     * Video items are created in view mode with screen zoom 1 and report back to this fragment.
     */
    private AddVideo getNewVideoTemplate(int width, int height, int duration,
            boolean editmode, int activity, int status, long size, String filename) {
        AddVideo template = new AddVideo(getActivity(), (int) mImgW,
                (int) mImgH, width, height, duration, editmode, 1.0F,
                activity, status, 0, size, filename);
        template.setFocusable(false);
        template.setListener(this);
        template.setScreenZoomRate(1.0F);

        return template;
    }

    /**
     * Stops and removes the current video; the field keeps its reference until setAddVideoView
     * replaces it.
     */
    public void setRemoveVideoView() {
        if (mAddVideo != null) {
            if (mAddVideo.isPlayingNow()) {
                mAddVideo.stopPlaying();
            }
            mCurrSubLayout.removeView(mAddVideo);
            mAddVideo.clearResource();
        }
    }

    /**
     * Unlike setRemoveVideoView, this also sets the field to null, so onSwitchFinish can tell when
     * the next page had no video.
     */
    public void setTempRemoveVideoView() {
        if (mTempAddVideo != null) {
            if (mTempAddVideo.isPlayingNow()) {
                mTempAddVideo.stopPlaying();
            }
            mNextSubLayout.removeView(mTempAddVideo);
            mTempAddVideo.clearResource();
            mTempAddVideo = null;
        }
    }

    /*
     * Popup delete 판업을 호출하는 함수
     */
    public void callSetDeletePopup() {

        // An open delete dialog is dismissed before a new one is built.
        if (mDeletePopup != null && mDeletePopup.isShowing()) {
            mDeletePopup.dismiss();
        }

        android.app.AlertDialog.Builder popup = new AlertDialog.Builder(getActivity());
        popup.setMessage(R.string.viewdelete)
        .setCancelable(true)
        .setPositiveButton(R.string.confirm,
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    boolean needUpdate = false;
                    //Delete currPage
                    setAddedComponent(false);
                    // The host deletes the row; afterwards the cursor is re-queried and the
                    // position clamped.
                    mCallBack.onMemoViewDeleteMemo(mCurrIndex);
                    // When the folder's first page is deleted and others remain, the next page's
                    // id becomes the folder id; it must be read before the requery shifts
                    // positions. Pages [12, 15, 19] with position 0 deleted give folder 15.
                    if (mCurrFolderIndex == mCurrIndex && mCount > 1) {
                        //update firstPage's Index
                        mCurrFolderIndex = getIdByPosition(mPosition + 1);
                        needUpdate = true;
                    }
                    reFreshCursor();
                    if (mCount > 0) {
                        // Deleting the last of three pages at position 2 leaves two pages and
                        // moves to position 1.
                        if (mPosition >= mCount) {
                            mPosition = mCount - 1;
                        }
                        mCurrIndex = getIdByPosition(mPosition);
                        mDir = getDirByPosition(mPosition);
                        if (mMemoData != null) {
                            mMemoData.clearAll();
                            mMemoData = null;
                        }
                        mMemoData = (SkyPenDataNormalByte) Util.loadData(getActivity(), mDir, 0);

                        initImageView();
                        setPageInfo();

                        // A changed first page is reported to the host and broadcast with the new
                        // first page and page ids.
                        if (needUpdate) {
                            mCallBack.onMemoViewUpdateFolderId(mCurrFolderIndex, mCurrIndex);
                            Intent intent = new Intent();
                            intent.setAction("com.almero.app.skypen.draw_result");
                            intent.putExtra("FIRST_PGAE_INDEX", mCurrFolderIndex);
                            intent.putExtra("INDEX", mCurrIndex);
                            getActivity().sendBroadcast(intent);
                        }
                    } else {
                        mCallBack.onMemoViewNoMemo();
                    }
                    mCallBack.onMemoDelete();
                    // Runs after the new page's memo data is loaded, so the alarm cancelled is the
                    // one built from that page's alarm index.
                    Util.updateFirstPageFavorite(getActivity(), mCurrFolderIndex);
                    resetAlarm();
                    Util.callToast(mToast, R.string.deleted);
                }
            })
        .setNegativeButton(R.string.cancel,
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
        if (SkyPenFeature.USE_NEW_DIALOG_COMPONENT) {
            popup.setIcon(-2);
        }
        mDeletePopup = popup.create();
        mDeletePopup.setTitle(R.string.delete);
        mDeletePopup.show();
    }


    /**
     * Accepts "MemoView.jpg" and other "MemoView….jpg" names but rejects names ending in
     * "_TEMP.jpg".
     */
    private class fileFilter implements FilenameFilter {

        @Override
        public boolean accept(File dir, String filename) {
            return filename.startsWith("MemoView") && filename.endsWith(".jpg") && !filename.endsWith("_TEMP.jpg");
        }

    }

    ///// send Vnote
    public void callSendVnote(){

        // Same flow as deleting a page, except the host moves the page with onMemoViewMoveVnote
        // and a different toast is shown.
        boolean bNeedUpdateUI = false;

        setAddedComponent(false);
        mCallBack.onMemoViewMoveVnote(mCurrIndex);

        // The moved page was the first index, so the next page becomes the first index
        if(mCurrFolderIndex == mCurrIndex){
            if(mCount > 1){
                // The next page's id is read before the requery, as in the delete flow.
                mCurrFolderIndex = getIdByPosition(mPosition+1);
                bNeedUpdateUI = true;
            }       
        }

        reFreshCursor();

        if(0 < mCount) {
            if(mPosition >= mCount){
                mPosition = (mCount - 1);
            }    

            {
                mCurrIndex = getIdByPosition(mPosition);
                mDir = getDirByPosition(mPosition);

                if(mMemoData != null) {
                    mMemoData.clearAll();
                    mMemoData = null;
                }
                mMemoData = (SkyPenDataNormalByte)Util.loadData(getActivity(), mDir, 0);        
                initImageView();
                setPageInfo();

                if(bNeedUpdateUI == true){
                    mCallBack.onMemoViewUpdateFolderId(mCurrFolderIndex, mCurrIndex);
                    Intent it = new Intent();
                    it.setAction("com.almero.app.skypen.draw_result");
                    it.putExtra("FIRST_PGAE_INDEX", mCurrFolderIndex);
                    it.putExtra("INDEX", mCurrIndex);
                    getActivity().sendBroadcast(it);
                }
            }         

        } else {

            // No memo files
            mCallBack.onMemoViewNoMemo();
        }

        mCallBack.onMemoDelete();

        Util.updateFirstPageFavorite(getActivity(), mCurrFolderIndex);
        resetAlarm();
        Util.callToast(mToast, R.string.secret_move_done);

    }

    // Closes the slide show or the transition popup; returns true if the key was handled
    public boolean backKey(){
        // A visible slide show is ended first; only when none is shown is an open popup closed.
        if(mSlideShowLayout != null && mSlideShowLayout.getVisibility() == View.VISIBLE){
            endSlideShow();
            return true;
        }else if(mTransPopup.getPopupState() != 0){

            aniSelectmodeCall(mTransAniset, mTransPopup, 0, false);
            return true;
        }

        return false;
    }

    /**
     * Drops every view, media item, memo data, cursor, handler and dialog reference; mMainLayout
     * becomes null, so onCreateView binds the views again.
     */
    public void clearResource(){
        mMainLayout = null;
        mViewSubLayout1 = null;
        mViewImageView1 = null;
        mViewMainLayout1 = null;
        mViewSubLayout2 = null;
        mViewImageView2 = null;
        mViewMainLayout2 = null;
        mPageInfoLayout = null;
        mPageInfoSubLayout = null;
        mScrollView = null;
        mMainView = null;
        mOverScrollUp = null;
        mOverScrollDown = null;
        mOverScrollLeft = null;
        mOverScrollRight = null;

        mCurrImageView = null;

        if(mCurrSubLayout != null){
            // The media sub-layouts have their bitmaps recycled recursively before they are
            // emptied.
            RecycleUtils.recursiveRecycle(mCurrSubLayout);
            mCurrSubLayout.removeAllViews();
            mCurrSubLayout = null;
        }

        if(mNextSubLayout != null){
            RecycleUtils.recursiveRecycle(mNextSubLayout);
            mNextSubLayout.removeAllViews();
            mNextSubLayout = null;
        }

        mCurrMainLayout = null;
        mNextImageView = null;
        mNextMainLayout = null;
        mPreviewImage = null;
        mZoomInfo = null;

        if(mSlideShowLayout != null){

            // A started or paused show had kept the screen on, so that flag is cleared before the
            // views go.
            if(mSlideStatus != 0){
                mSlideShowLayout.setKeepScreenOn(false);
            }

            mSlideShowLayout.removeAllViews();
            mSlideShowLayout = null;
        }

        mFavoritBtn = null;
        mAlarmBtn = null;
        mNaviBackBtn = null;
        mNaviHideBtn = null;
        mNaviMenu = null;
        mPageInfoView = null;
        mToast = null;
        if(mMemoData != null) {
            mMemoData.clearAll();
            mMemoData = null;
        }
        if(mTempMemoData != null){
            mTempMemoData.clearAll();
            mTempMemoData = null;
        }

        if(mAnimationView != null){
            mAnimationView.clearAnimation();
            mAnimationView.setImageDrawable(null);
            mAnimationView.setAnimation(null);
            mAnimationView = null;
        }

        if(mDummyView != null){
            mDummyView.setImageDrawable(null);
            mDummyView = null;
        }

        // Pending slide, zoom-label, edge-indicator and motion icon messages are removed before
        // the handler is dropped.
        if(mHandler != null){
            mHandler.removeMessages(9);
            mHandler.removeMessages(8);
            mHandler.removeMessages(11);
            mHandler.removeMessages(17);
            mHandler = null;
        }

        mAnimSet = null;

        if(mSharePopup != null){
            mSharePopup.dismiss();
            mSharePopup = null;
        }

        if(mAniPopup != null){
            mAniPopup.dismiss();
            mAniPopup = null;
        }

        if(mAlarmPopup != null){
            mAlarmPopup.dismiss();
            mAlarmPopup = null;
        }

        if(mDeletePopup != null){
            mDeletePopup.dismiss();
            mDeletePopup = null;
        }

        if(mOpenFolderPopup != null){
            mOpenFolderPopup.dismiss();
            mOpenFolderPopup = null;
        }

        mTransAniset = null;
        mTransPopup = null;

        if(mAddVideo != null){
            mAddVideo.clearResource();
            mAddVideo = null;
        }
        
        if(mTempAddVideo != null){
            mTempAddVideo.clearResource();
            mTempAddVideo = null;
        }
        
        if(mRecord != null){
            for(int i = 0; i < mRecord.size(); i++){
                if(mRecord.get(i) != null){
                    mRecord.get(i).clearResource();
                }
            }
            mRecord.clear();
            mRecord = null;
        }
        
        if(mTempRecord != null){
            for(int i = 0; i < mTempRecord.size(); i++){
                if(mTempRecord.get(i) != null){
                    mTempRecord.get(i).clearResource();
                }
            }
            mTempRecord.clear();
            mTempRecord = null;
        }
        
        if(mAddItems != null){
            for(int i = 0; i < mAddItems.size(); i++){
                if(mAddItems.get(i) != null){
                    mAddItems.get(i).clearResource();
                }
            }
            mAddItems.clear();
            mAddItems = null;
        }
        
        if(mTempAddItems != null){
            for(int i = 0; i < mTempAddItems.size(); i++){
                if(mTempAddItems.get(i) != null){
                    mTempAddItems.get(i).clearResource();
                }
            }
            mTempAddItems.clear();
            mTempAddItems = null;
        }
        
        mContentResolver = null;
        if(mCursor != null){
            mCursor.close();
            mCursor = null;
        }
        mDir = null;
        mTempDir = null;
        mScaleDetector = null;
        mSlideInfo = null;
        mSensorManager = null;
        mSensorMotionRecog = null;
        mMotionRecogObserver = null;
        mMotionLock = false;
        // Asks the VM to collect the many bitmaps just released.
        System.gc();
    }

    /**
     * Assumes the first child is an ImageView and clears its drawable before emptying the layout.
     */
    public void delScrollingSet(RelativeLayout nowLayout){
        if(nowLayout != null){
            ((ImageView)nowLayout.getChildAt(0)).setImageDrawable(null);
            nowLayout.removeAllViews();
        }
    }

    @Override
    public void onResume() {   
        super.onResume();       
        int storagePermission;

        storagePermission = Util.getStoragePermission();

        // Without storage permission nothing is resumed.
        if(storagePermission != -1){

            if (SkyPenFeature.USE_HAND_GESTURE && mWideDisplay == false) {
                // motion recognition sensor
                mSensorMotionRecog = mSensorManager.getDefaultSensor(24);
                setMotionRecogSensor();
                controlMotionRecogObserver(true); 
            }

            // Memo data is reloaded on each resume so the alarm state and menu reflect saves made
            // while paused.
            if(mDir != null){
                if(mMemoData != null) {
                    mMemoData.clearAll();
                    mMemoData = null;
                }
                mMemoData = (SkyPenDataNormalByte)Util.loadData(getActivity(), mDir, 0);

                if(mMemoData != null){
                    mCallBack.onMemoMenuInitCallBack(mMemoData.getAlarm());
                    mCheckAlarm = mMemoData.getAlarm();
                }

                // A visible playing show continues after one second.
                if(mSlideShowLayout != null){
                    if(mSlideShowLayout.getVisibility() == View.VISIBLE){
                        if(mSlideStatus == 1){
                            mHandler.sendEmptyMessageDelayed(9, 1000L);
                            Util.callToast(mToast, R.string.ani_resume);
                        }
                    }else{
                        // A show restored from saved state is restarted in a posted runnable so
                        // the layout has its size when setAnimView reads it; a paused one is
                        // restarted and the host told it is paused.
                        if(mSlideResume == true){
                            mAnimSet = animationSetting(mSelectedEffect);
                            mCurrMainLayout.post(new Runnable(){

                                @Override
                                public void run() {
                                    if(mSlideStatus == 1){
                                        startSlideShow(mAniDelayTime,mSlideIndex);
                                    }else if(mSlideStatus == 2){
                                        startSlideShow(mAniDelayTime,mSlideIndex);
                                        if(mCallBack != null){
                                            mCallBack.onMemoViewAniSet(2);
                                        }
                                    }
                                }

                            });
                        }
                    }
                }
                
                if(mRecord != null && !mRecord.isEmpty()){
                    for (int i = 0; i < mRecord.size(); i++) {
                        // Record clicks were disabled in onPause and are enabled again here.
                        mRecord.get(i).setClickEnable(true);
                    }
                    // The record stopped at pause resumes at its saved position; the flags reset
                    // only when that index still exists.
                    if(mRecordRestore == true && mRecordIndex != -1){
                        if(mRecord.size() > mRecordIndex && mRecord.get(mRecordIndex) != null){
                            mRecord.get(mRecordIndex).resumePlaying(mRecordPosition);
                            mRecordRestore = false;
                            mRecordPosition = 0;
                            mRecordIndex = -1;
                        }
                    }
                }

                if(mAddVideo != null ){
                	mAddVideo.setClickEnable(true);
                    // Video resumes only in portrait, but the restore flags are cleared either
                    // way.
                    if(mVideoRestore == true){
                        int orientation = getResources().getConfiguration().orientation;
                        if(orientation == Configuration.ORIENTATION_PORTRAIT){
                            mAddVideo.resumePlaying(mVideoPosition);
                        }
                        mVideoRestore = false;
                        mVideoPosition = 0;
                    }
                }
                
                // Animated (tag 6) images were stopped in onPause and restart here.
                if(mAddItems != null && !mAddItems.isEmpty()){
                    for(int i = 0; i < mAddItems.size(); i++){
                        if(mAddItems.get(i) != null && mAddItems.get(i).getItemType() == 0){
                            AddImage addimage = (AddImage)mAddItems.get(i);
                            if(addimage.getItemTag() == 6){
                                addimage.setFlashIconRun(true);
                            }
                        }
                    }
                }

                if(SkyPenFeature.USE_SELECTABLE_NAVIBAR_SHOW && Util.getNavigationType(getActivity()) != mNaviType){
                    mNaviType = Util.getNavigationType(getActivity());
                    setNaviBar(mNaviType);
                }
            }
        } // end normal case
    } // end onResume()

    @Override
    public void onPause() {
        super.onPause();

        // A swipe still in progress is finished through the switch routine rather than left half
        // drawn.
        if(mCurrMainLayout != null && mCurrMainLayout.getDrawMode() != 0){
            mCurrMainLayout.setDrawMode(4);
            mCurrMainLayout.runSwitchViewByOffset(mNextMainLayout);
        }

        if(mSharePopup != null){
            mSharePopup.dismiss();
            mSharePopup = null;
        }

        // An open popup closes without keeping state.
        if(mTransPopup.getPopupState() != 0){
            aniSelectmodeCall(mTransAniset, mTransPopup, 0, false);
        }

        if(mSlideShowLayout != null){
            if(mSlideShowLayout.getVisibility() == View.VISIBLE){
                // A playing show stops scheduling slides; onResume posts the next one again.
                if(mSlideStatus == 1){ 
                    mHandler.removeMessages(9);
                }
            }
        }

        mMediaStop = false;
        // Only the first record in state 3 or 4 is remembered and stopped.
        if(mRecord != null && !mRecord.isEmpty()){
            for(int i = 0; i < mRecord.size(); i++){
                AddRecord addrecord = mRecord.get(i);
                addrecord.setClickEnable(false);
                if(addrecord.getRecordState() == 3 ||
                        addrecord.getRecordState() == 4){
                    mRecordRestore = true;
                    mRecordIndex = i;
                    mRecordPosition = addrecord.getNowPosition();
                    addrecord.stopPlaying();
                    mMediaStop = true;
                    break;
                }
            }           
        }
        
        if(mAddVideo != null){
        	mAddVideo.setClickEnable(false);
        	// A video in state 2 or 3 is remembered for resume even when it is not currently
        	// playing.
        	if(mAddVideo.getVideoState() == 2 || mAddVideo.getVideoState() == 3){
        		mVideoRestore = true;
        		mVideoPosition = mAddVideo.getNowPosition();

        	}

        	if(mAddVideo.isPlayingNow() == true){
        		mAddVideo.stopPlaying();
        		mMediaStop = true;
        	}
        }
        
        // When nothing was stopped now, message 20 checks the media again a second later.
        if(mMediaStop == false){
        	mHandler.sendEmptyMessageDelayed(20, 1000L);
        }
                
        if(mAddItems != null && !mAddItems.isEmpty()){
            for(int i = 0; i < mAddItems.size(); i++){
                if(mAddItems.get(i) != null && mAddItems.get(i).getItemType() == 0){
                    AddImage addimage = (AddImage)mAddItems.get(i);
                    if(addimage.getItemTag() == 6){
                        addimage.setFlashIconRun(false);
                    }
                }
            }           
        }

        // Motion input is switched off while paused; mSensorManager must be non-null, which
        // onCreateView ensures.
        unsetMotionRecogSensor();
        mSensorManager.unregisterListener(this);
        if (SkyPenFeature.USE_HAND_GESTURE ) {
            controlMotionRecogObserver(false);
        }
    }

    @Override
    public void onDestroyView() {
        // Resources are released before the base class drops the view.
        clearResource();
        super.onDestroyView();
    }

    /**
     * Returns null for a position past the last page; otherwise the first MemoView jpg found by
     * fileFilter, or the directory path itself when none exists. listFiles gives no order, so with
     * several matches any one may be returned.
     */
    private String getFilePath(int position) {

        if (position >= mCount) return null;

        String dirPath = getDirByPosition(position);
        File fileDir = new File(dirPath);
        File fileList[] = fileDir.listFiles(new fileFilter());

        if (fileList != null && fileList.length > 0)
            return fileList[0].getPath();
        else
            return dirPath;
    }

    public String getCurrentImagePath() {
        return getFilePath(mPosition);
    }

    /**
     * Chooses the date pattern by default locale: "ko_KR" gives "yyyy/MM/dd EEEE hh:mm aa" and
     * every other locale "EEE. MM dd yyyy, hh:mm aa".
     */
    public static String getDatePattern(){
        String locale = Locale.getDefault().toString();

        if ("ko_KR".equals(locale) || "ko_kr".equals(locale))
            return "yyyy/MM/dd EEEE hh:mm aa";
        else
            return "EEE. MM dd yyyy, hh:mm aa";

    }

    /**
     * Turns the motion sensor on with focus and off without it, then locks motion input for 500 ms
     * so a gesture made during the change is ignored.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus == true) {           
            setMotionRecogSensor();
        } else {
            unsetMotionRecogSensor();
        }       
        setMotionLock(true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // Video and recording are stopped before the page is rebuilt for the new configuration.
        if(mAddVideo != null && mAddVideo.isPlayingNow() == true){
            mAddVideo.stopPlaying();
        }
        haltAddRecord();
        initImageView();
        // An open popup is closed, and a running show's views are resized to the new fit zoom.
        aniSelectmodeCall(mTransAniset, mTransPopup, 0, false);

        if(mSlideStatus != 0){
            setAnimView();
        }
        setPageInfoBg(checkHideNavi());
        super.onConfigurationChanged(newConfig);
        // A swipe in progress is finished after the rebuild.
        if(mCurrMainLayout.getDrawMode() != 0){
            mCurrMainLayout.setDrawMode(4);
            mCurrMainLayout.runSwitchViewByOffset(mNextMainLayout);
        }
        setMotionLock(true);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Posted to the current layout so the capture runs after pending drawing; only state 2 does
     * work, capturing the page, saving it to the media store and offering to open the folder,
     * while state 1 ends without action.
     */
    class MemoCaptureRunable implements Runnable{
        int captureState = -1;

        public MemoCaptureRunable(int state) {
            captureState = state;
        }

        @Override
        public void run() {
            int toastTextID = -1;
            if (mCurrMainLayout.getChildAt(0) != null){
                if (captureState == 2){
                    Uri fileUri = shareFileSave();
                    if (fileUri != null){
                        toastTextID = R.string.file_save;

                        Intent action = new Intent("com.almero.app.skypen.action.PIC_SAVE", fileUri);
                        getActivity().sendBroadcast(action);
                        showOpenFolderPopup();
                    }else{
                        toastTextID = R.string.file_savefail;
                    }
                }

                // Success has no toast because the folder popup already reports it.
                if (toastTextID != -1 && toastTextID != R.string.file_save) {
                    Util.callToast(mToast, toastTextID);
                }
            }
        }
    }

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Acts only when hand gestures are enabled, the event is from the sensor of type 24, the
		// layout is not wide and motion is not locked.
		if (SkyPenFeature.USE_HAND_GESTURE && event.sensor.getType() == 24 &&
				mSensorMotionRecog != null && !mWideDisplay && !mMotionLock) {
			float x, y;
			float zoomRate = mZoom;
			boolean trans = false;
			
			// MTRANS_X and MTRANS_Y give the page's on-screen offset, including the scale around
			// the center pivot.
			float[] mTmpFloats = new float[9];
			Matrix matrix = mCurrMainLayout.getMatrix();
			matrix.getValues(mTmpFloats);

			x = mTmpFloats[Matrix.MTRANS_X];
			y = mTmpFloats[Matrix.MTRANS_Y];

			// Holds the fragment's monitor while the gesture updates translation and zoom.
			synchronized(this) {
			switch ((int) event.values[0]) {	
			// horizontal gestures
			case 2:
			case 3: {
				float w = mCurrMainLayout.getWidth() * mTempZoom;
				float currentX = x;

				// Each horizontal gesture moves by 70 % of the page width: width 1000 gives a step
				// of 700.
				if ((int) event.values[0] == 2)
					currentX += mCurrMainLayout.getWidth() * 0.7;
				else
					currentX -= mCurrMainLayout.getWidth() * 0.7;

				if (mCurrMainLayout.getDrawMode() == 0) {
					// When the zoomed page is wider than the viewport, the gesture pans it; at an
					// edge it switches page instead.
					if (w > mScrollView.getWidth()) {
						if (currentX - x > 0) {
							if (x < 0) {
								// The test reduces to currentX < 0: with x at -900 and a step of
								// 700 the result is -200, so the page pans by 700; with x at -300
								// it is 400, so mTransX -= x aligns the left edge and the left
								// indicator shows.
								if (currentX - x + x < 0) {
									trans = true;
									mTransX += currentX - x; 
								} else {
									mOverScrollLeft.setShow(true);
									trans = true;
									mTransX -= x;
								}
								Util.callToast(mToast, R.string.motion_left);
							} else {							
								setPrevNote(3);
							}
						} else {							
							// Moves left while overflow remains on the right; near the end mTransX
							// moves only by the remaining overflow, w - viewport - |x|.
							if (Math.abs(x) + mScrollView.getWidth() < w) {
								if (Math.abs(x - (x - currentX)) + mScrollView.getWidth() < w) {
									trans = true;
									mTransX -= (x - currentX);
								} else {
									mOverScrollRight.setShow(true);
									trans = true;
									mTransX -= w - mScrollView.getWidth() - Math.abs(x);
								}
								Util.callToast(mToast, R.string.motion_right);
							} else {
								setNextNote(3);
							}
						}

						if (trans) {
							if (mAddVideo != null && mAddVideo.isPlayingNow())
								mAddVideo.stopPlaying(); 
							setTransData(true);
						}
						// Indicators are hidden half a second later.
						mHandler.sendEmptyMessageDelayed(11, 500);
					} else {
						// When the page fits the viewport, a horizontal gesture changes page
						// directly.
						if ((int) event.values[0] == 2)
							setPrevNote(3);
						else
							setNextNote(3);
					}
					playFeedbackSound((int) event.values[0]);
				}
				break;
			}
			// vertical gestures
			case 4:
			case 5: {
				float h = mCurrMainLayout.getHeight() * mTempZoom;
				float currentY = y;

				// Gesture 5 moves the page down and 4 moves it up, each by 70 % of the page
				// height.
				if ((int) event.values[0] == 5)
					currentY += mCurrMainLayout.getHeight() * 0.7;
				else
					currentY -= mCurrMainLayout.getHeight() * 0.7;

				if (mCurrMainLayout.getDrawMode() == 0) {
					if (h > mScrollView.getHeight()) {
						// When no overflow is left above, only the top indicator shows; the page
						// does not change.
						if (currentY - y > 0) {	
							if (y < 0) {
								if (currentY - y + y < 0) {
									trans = true;
									mTransY += (currentY - y);
								} else {
									mOverScrollUp.setShow(true);
									trans = true;
									mTransY -= y;
								}
								Util.callToast(mToast, R.string.motion_up);
							} else {							
								mOverScrollUp.setShow(true);
							}
						} else {							
							if (Math.abs(y) + mScrollView.getHeight() < h) {
								if (Math.abs(y - (y - currentY)) + mScrollView.getHeight() < h) {
									trans = true;
									mTransY -= (y - currentY);
								} else {
									mOverScrollDown.setShow(true);
									trans = true;
									mTransY -= h - mScrollView.getHeight() - Math.abs(y);
								}
								Util.callToast(mToast, R.string.motion_down);
							} else {
								mOverScrollDown.setShow(true);
							}
						}

						if (trans) {
							if (mAddVideo != null && mAddVideo.isPlayingNow())
								mAddVideo.stopPlaying(); 
							setTransData(true);
						}
						mHandler.sendEmptyMessageDelayed(11, 500);
					}
					playFeedbackSound((int) event.values[0]);
				}
				break;
			}
			// zoom in
			case 8:
				// Each zoom-in gesture adds 1 and caps at 6: mZoom 5.5 becomes 6.
				zoomRate += 1;
				if (zoomRate > 6.0f)
					zoomRate = 6.0f;

				if (mAddVideo != null && mAddVideo.isPlayingNow())
					mAddVideo.stopPlaying(); 

				// Resetting mTempZoom makes setZoomInOut start from mZoom, and the value it
				// produces is then committed, as at the end of a pinch.
				mTempZoom = 0;
				mZoomInfo.setVisibility(View.VISIBLE);
				mZoomInfo.setText((int)(mZoom/mMinZoom * 100) + "%");

				mHandler.removeMessages(8);
				setZoomInOut(zoomRate, 3);

				if (Float.compare(mTempZoom, 0f) == 0)
					mTempZoom = mZoom;
				else
					mZoom = mTempZoom;

				mHandler.sendEmptyMessageDelayed(8, 1000);

				playFeedbackSound((int) event.values[0]);
				break;
			// zoom out
			case 9:
				// Each zoom-out gesture subtracts 1, but never below the fit zoom.
				zoomRate -= 1;
				if (zoomRate < mMinZoom)
					zoomRate = mMinZoom;

				mTempZoom = 0;
				mZoomInfo.setVisibility(View.VISIBLE);
				mZoomInfo.setText((int)(mZoom/mMinZoom * 100) + "%");

				mHandler.removeMessages(8);
				setZoomInOut(zoomRate, 3);

				if (Float.compare(mTempZoom, 0f) == 0)
					mTempZoom = mZoom;
				else
					mZoom = mTempZoom;

				mHandler.sendEmptyMessageDelayed(8, 1000);

				playFeedbackSound((int) event.values[0]);
				break;
			// back
			case 10:
				playFeedbackSound((int) event.values[0]);
				// The back gesture finishes the whole activity.
				getActivity().finish();
				break;
			default:
				break;
			}
			}
		}
	}

	/**
	 * Enabling arms message 18, which clears the lock after 500 ms; a newer call replaces the
	 * pending message, so the lock always lasts 500 ms from the latest call.
	 */
	private void setMotionLock(boolean lockStatus) {
		if (SkyPenFeature.USE_HAND_GESTURE) {
			mMotionLock = lockStatus;
			mHandler.removeMessages(18);
			if (mMotionLock)
				mHandler.sendEmptyMessageDelayed(18, 500);
		}
	}

	/**
	 * Showing the icon is broadcast after 500 ms, hiding is broadcast at once, and a pending show
	 * is cancelled by any newer call.
	 */
	private void setMotionRecogIcon(int iconStatus) {
		if (SkyPenFeature.USE_HAND_GESTURE) {
			mHandler.removeMessages(17);
			Message msg = mHandler.obtainMessage(17);
			msg.arg1 = iconStatus;
			// showing the icon is delayed, hiding it is immediate
			if (iconStatus == 1)
				mHandler.sendMessageDelayed(msg, 500);
			else if (iconStatus == 0)
				mHandler.sendMessage(msg);
		}
	}

	private void stopFeedbackSound() {
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	private void playFeedbackSound(int dwFeedback) {
		if (!SkyPenFeature.USE_HAND_GESTURE) {
		}
	}

	/**
	 * Registers the settings observer once and unregisters it once; repeated calls with the same
	 * argument do nothing.
	 */
	private void controlMotionRecogObserver(boolean bRegister) {
		if (bRegister) {
			if (mMotionRecogObserver == null) {
				mMotionRecogObserver = new MotionRecogObserver(new Handler());
				getActivity().getContentResolver().registerContentObserver(
						Settings.Secure.getUriFor("motion_recognization_enable"),
						false, mMotionRecogObserver);
			}
		} else {
			if (mMotionRecogObserver != null) {
				getActivity().getContentResolver().unregisterContentObserver(mMotionRecogObserver);
				mMotionRecogObserver = null;
			}
		}
	}

	/**
	 * Acts only when motion recognition is enabled and the focus setting is 0; the vnote setting
	 * then chooses between registering the listener with the icon shown and unregistering with it
	 * hidden.
	 */
	public void setMotionRecogSensor() {
		if (SkyPenFeature.USE_HAND_GESTURE && mSensorManager != null && mSensorMotionRecog != null) {
			ContentResolver cr = getActivity().getContentResolver();

			int valueMotion = Settings.Secure.getInt(cr,
					"motion_recognization_enable", 0);
			int valueFocus = Settings.Secure.getInt(cr,
					"motion_recog_focus", 0);
			int valueVnote = Settings.Secure.getInt(cr,
					"motion_recog_vnote", 0);

			if (valueMotion == 1 && valueFocus == 0) {
				if (valueVnote == 1) {
					mSensorManager.registerListener(this, mSensorMotionRecog,
							SensorManager.SENSOR_DELAY_NORMAL);
					setMotionRecogIcon(1);
				} else {
					mSensorManager.unregisterListener(this, mSensorMotionRecog);
					setMotionRecogIcon(0);
				}
			}
		}
	}

	/**
	 * Unregisters under the same two setting conditions as setMotionRecogSensor; with other values
	 * the listener is left as it is.
	 */
	public void unsetMotionRecogSensor() {
		if (SkyPenFeature.USE_HAND_GESTURE && mSensorManager != null && mSensorMotionRecog != null) {
			ContentResolver cr = getActivity().getContentResolver();
			int valueMotion = Settings.Secure.getInt(cr,
					"motion_recognization_enable", 0);
			int valueFocus = Settings.Secure.getInt(cr,
					"motion_recog_focus", 0);

			if (valueMotion == 1 && valueFocus == 0) {
				mSensorManager.unregisterListener(this, mSensorMotionRecog);
				setMotionRecogIcon(0);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// While the popup is open any click closes it, and the share button's click is consumed.
		if (mTransPopup.mViewLayout.getVisibility() == View.VISIBLE) {
			if (mTransPopup.getPopupState() != 0)
				aniSelectmodeCall(mTransAniset, mTransPopup, 0, false);
			if (v.getId() == R.id.ImgBtn_Share)
				return;
		}

		// A playing video stops for every button except favorite, navi hide and the hidden menu.
		if (mAddVideo != null && v.getId() != R.id.ImgBtn_Favorit && 
				v.getId() != R.id.ImgBtn_NaviHide && 
				v.getId() != R.id.ImgBtn_HideMenu &&
				mAddVideo.isPlayingNow())
			mAddVideo.stopPlaying(); 

		switch (v.getId()) {
			case R.id.ImgBtn_Alarm:
				// Without an alarm the alarm screen is opened with request 8; with one, the cancel
				// dialog appears.
				if (!mCheckAlarm) {
					Intent intent = new Intent(getActivity(),
							SkyPenAlarm.class);
					intent.putExtra("INDEX", mCurrIndex);
					startActivityForResult(intent, 8);
				} else
					callSetAlarmCancelPopup();
				break;
			case R.id.ImgBtn_Slide:
				if (mSlideShowLayout != null && mSlideShowLayout.getVisibility() == View.VISIBLE)
					pauseSlideShow();
				else
					callSetSlidePopup();
				break;
			case R.id.ImgBtn_Edit:
				if (Util.checkEmptySdcardSpace()) {
					Util.callToast(mToast, R.string.internal_full);
					return;
				}
				// The edit screen is started from the activity, so its result goes to the activity
				// rather than to onActivityResult here.
				Intent intent = new Intent(getActivity(), SkyPenEdit.class);
				intent.putExtra("PAGE_STATE", 5);
				intent.putExtra("FOLDER_INDEX", mFolderId);
				intent.putExtra("FIRST_PGAE_INDEX", mCurrFolderIndex);
				intent.putExtra("INDEX", mCurrIndex);
				if (mTemplateType == 15) {
					intent.putExtra("TEMPLATE_SET", mTemplateType);
					intent.putExtra("USER_TEMPLATE_ID", mTemplateUserId);
					intent.putExtra("EDIT_MODE", 1);
				}
				getActivity().startActivityForResult(intent, 2);
				break;
			case R.id.ImgBtn_Album:
				if (Util.checkEmptySdcardSpace()) {
					Util.callToast(mToast, R.string.internal_full);
					return;
				}
				showExportMenuPopup();
				break;
			case R.id.ImgBtn_Share:
				if (Util.checkEmptySdcardSpace()) {
					Util.callToast(mToast, R.string.internal_full);
					return;
				}
				// getFilePath returns null only past the last page.
				String filePath = getFilePath(mPosition);
				if (filePath == null)
					mCurrMainLayout.post(new MemoCaptureRunable(1));
				else {
					Uri uri = Uri.parse("file://" + filePath);
					Intent inte = new Intent("android.intent.action.SEND");
					inte.setType("image/jpeg");
					inte.putExtra("android.intent.extra.STREAM", uri);
					onCreateChooseMemu(inte);
				}
				break;
			case R.id.ImgBtn_Del:
				callSetDeletePopup();
				break;
			case R.id.ImgBtn_Favorit:
				// The page's Favorite column is toggled, the cursor re-queried, and the first
				// page's Favorite_Tag is updated only when this page becomes a favorite or no
				// favorites remain: clearing the last favorite sets the tag false, clearing one of
				// two leaves it alone.
				mCheckFavorite = !mCheckFavorite;
				mFavoritBtn.setActivated(mCheckFavorite);
				ContentValues contentValues = new ContentValues();
				contentValues.put("Favorite",
						mCheckFavorite);
				// The wide layout asks the update not to send its usual notification.
				if (mWideDisplay)
					contentValues.put("not_send_update_noti", true);
				Util.setDbUpdate(getActivity(), mCurrIndex, contentValues);
				contentValues.clear();
				mCursor.requery();

				int count = searchFavoriteCount();
				if (count == 0 || mCheckFavorite) {
					contentValues.put("Favorite_Tag",
							mCheckFavorite);
					if (mWideDisplay)
						contentValues.put("not_send_update_noti", true);
					Util.setDbUpdate(getActivity(), mCurrFolderIndex,
							contentValues);
				}
				break;
			case R.id.ImgBtn_HideMenu:
				mCallBack.onMemoMenuClick();
				break;
			case R.id.ImgBtn_NaviBack:
				if (!backKey())
					getActivity().finish();
				break;
			case R.id.ImgBtn_NaviHide:
				// On phones the button toggles the navigation bar; checkHideNavi returns true
				// while the bar is shown.
				if (!mTablet) {
					if (checkHideNavi())
						showHideNavi(false);
					else
						showHideNavi(true);
				}
				break;
		}
	}

	/**
	 * Writes the favorite and alarm flags into mMemoData and saves it to mDir, toasting when the
	 * save fails.
	 */
	private void saveMemoData(SkyPenDataNormalByte normalDataRead) {
		mMemoData.setFavorite(mCheckFavorite);
		mMemoData.setAlarm(mCheckAlarm);
		boolean bSave = Util.saveData(getActivity(), mDir, mMemoData, true,
				0);
		if (!bSave)
			Util.callToast(mToast, R.string.savefailed);
	}

	/** alarm popup */
	public void dismissPopup() {
		// Only a dialog that is showing is dismissed and released.
		if (mAlarmPopup != null && mAlarmPopup.isShowing()) {
			mAlarmPopup.dismiss();
			mAlarmPopup = null;
		}
	}

	public void callSetAlarmCancelPopup() {
		dismissPopup();
		AlertDialog.Builder popup = new AlertDialog.Builder(
				getActivity());

		// Formats the alarm time with an hour pattern chosen by the system 24-hour setting: "HH"
		// gives "2024-05-01 (Wednesday) 14:30" style text, otherwise "aa hh".
		String mAlarmDate = DateFormat.format(
				"yyyy-MM-dd (EEEE) "
						+ ((DateFormat.is24HourFormat(getActivity()))? "HH" : "aa hh")
						+ ":mm", mMemoData
						.getAlarmTimeData()).toString();

		popup.setCancelable(true).setPositiveButton(R.string.alarm_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Cancelling clears the alarm time and mode, flips mCheckAlarm off, saves,
						// and cancels the pending alarm.
						if (mCheckAlarm) {
							changeAlarmBtn(false);
							mMemoData.setAlarmTimeData(0);
							mMemoData.setAlarmModeData(0);
							mCheckAlarm = !mCheckAlarm;
							saveMemoData(mMemoData);
							resetAlarm();
						}
					}
				}).setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Keeping the alarm re-saves it with the button still on.
						if (mCheckAlarm) {
							changeAlarmBtn(true);
							saveMemoData(mMemoData);
							dialog.cancel();
						}
					}
				});

		if (SkyPenFeature.USE_NEW_DIALOG_COMPONENT) {
			popup.setIcon(-2);
		}

		mAlarmPopup = popup.create();
		mAlarmPopup.setTitle(R.string.noti_alarm);
		mAlarmPopup.setMessage(mAlarmDate + "\n\n" + getString(R.string.alarm_orNot));
		mAlarmPopup.show();
	}

	/**
	 * The request code is the memo's alarm index, so cancel matches the alarm registered with the
	 * same index and receiver intent.
	 */
	private PendingIntent pendingIntent() {
		Intent mIntent = new Intent(getActivity(), SkyPenAlarmReceiver.class);
		mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent mPintent = PendingIntent.getBroadcast(getActivity(),
				mMemoData.getAlarmSetIndex(), mIntent, PendingIntent.FLAG_IMMUTABLE);

		return mPintent;
	}

	/**
	 * Cancels the alarm only when memo data is loaded, since the request code comes from it.
	 */
	public void resetAlarm() {
		AlarmManager mAlarmManager = (AlarmManager) getActivity()
				.getSystemService(Context.ALARM_SERVICE);

		if (mMemoData != null) {
			mAlarmManager.cancel(pendingIntent());
		}
	}

	/**
	 * An alarm time at or before now is switched off and saved before the button is updated.
	 */
	public void setAddAlarm(ImageButton mViewAlarm) {
		if (mDir != null) {
			if (mMemoData == null)
				mMemoData = (SkyPenDataNormalByte) Util.loadData(getActivity(),
						mDir, 0);
			if (mMemoData != null) {
				if (mMemoData.getAlarmTimeData() <= Calendar.getInstance()
						.getTimeInMillis()) {
					mCheckAlarm = false;
					mMemoData.setAlarm(false);
					saveMemoData(mMemoData);
				}
				mCheckAlarm = mMemoData.getAlarm();
				changeAlarmBtn(mCheckAlarm);
			}
		}
	}

    /**
     * When a popup animation ends, state 0 hides the popup layout and clears mTransAniset, and
     * state 5 only clears it.
     */
    class AnimationListener implements Animation.AnimationListener {
        final int aniState;

        View nowAniView;

        private AnimationListener(int aniState_, View view_) {
            aniState = aniState_;
            nowAniView = view_;
        }

        @Override
        public void onAnimationEnd(Animation arg0) {
            nowAniView.clearAnimation();
            switch (aniState) {
                case 0:
                    mTransAniset = null;
                    mTransPopup.mViewLayout.setVisibility(View.GONE);
                    break;
                case 5:
                    mTransAniset = null;
                    break;
            }
        }

        @Override
        public void onAnimationRepeat(Animation arg0) {
        }

        @Override
        public void onAnimationStart(Animation arg0) {
        }

    }

    /**
     * The host hears the new state only when an alarm button is set.
     */
    public void changeAlarmBtn(boolean alarmSet) {
        if (mAlarmBtn != null) {
            mCallBack.onMemoMenuInitCallBack(alarmSet);
            if (alarmSet) {
                mAlarmBtn.setActivated(true);
            } else {
                mAlarmBtn.setActivated(false);
            }
        }
    }

    /**
     * Acts only when aniset is null, and every caller passes mTransAniset; closing hides the
     * layout at once, while its closing animation and listener still run.
     */
    private void aniSelectmodeCall(AnimationSet aniset, AniPopup targetView, int state, boolean isOpen) {

        if (aniset == null) {
            if (isOpen) {
                targetView.setPopupState(state);
                AnimationSet aniset1 = new AnimationSet(true);
                aniset1.setAnimationListener(new AnimationListener(state, targetView.mViewLayout));
                aniset1 = Util.openPopupAni(aniset1);
                targetView.mViewLayout.startAnimation(aniset1);
                targetView.mViewLayout.setVisibility(View.VISIBLE);
            } else {
                targetView.setPopupState(state);
                AnimationSet aniset1 = new AnimationSet(true);
                aniset1 = Util.closePopupAni(aniset1);
                if (aniset1 != null) {
                    aniset1.setAnimationListener(new AnimationListener(state, targetView.mViewLayout));
                    targetView.mViewLayout.startAnimation(aniset1);
                }
                targetView.mViewLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        switch (requestCode) {
            // On OK the index, time and mode from the alarm screen are stored, the button turns on
            // and mCheckAlarm flips; on cancel the alarm is cleared. Either way the memo is saved
            // at the end.
            case 8:
                if (mMemoData != null && intent != null) {
                    if (resultCode == Activity.RESULT_OK) {
                        mMemoData.setAlarmSetIndex(intent.getIntExtra("MEMO_ALARM_INDEX", 0));
                        mMemoData.setAlarmTimeData(intent.getLongExtra("ALARM_DATE", 0));
                        mMemoData.setAlarmModeData(intent.getIntExtra("ALARM_MODE", 0));
                        // The cursor is moved back to this page after the other screen.
                        if (mCursor.getCount() > 1) {
                            mCursor.moveToPosition(mPosition);
                        } else {
                            mCursor.moveToFirst();
                        }
                        changeAlarmBtn(true);
                        mCheckAlarm = (mCheckAlarm) ? false : true;
                    } else if (resultCode == Activity.RESULT_CANCELED) {
                        changeAlarmBtn(false);
                        mMemoData.setAlarmTimeData(0);
                        mMemoData.setAlarmModeData(0);
                        saveMemoData(mMemoData);
                    }
                    saveMemoData(mMemoData);
                }
                break;
            // Returning from the external video player re-enables the inline video and re-fits
            // zoom if the page was at fit zoom.
            case 22:
                if (mAddVideo != null) {
                    mAddVideo.setPlayEnable(true);
                }
                if (mMainLayout != null) {
                    if (mZoom == mMinZoom) {
                        setZoomInit();
                    }
                }
                break;
            // The temporary copies are removed whatever the result; on OK the media scanner is
            // told about the PDF.
            case 13:
                Util.removeFolder(SkyPenConst.SKYPEN_PATH + "//temp");
                if (resultCode == Activity.RESULT_OK) {
                    getActivity().sendBroadcast(
                            new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + mPdfFilePath)));
                    showOpenFolderPopup();
                } else {
                    Util.callToast(mToast, R.string.file_savefail);
                }
                break;
        }
    }

    /**
     * Lists the activities that accept the intent; a single one is started directly, otherwise the
     * list is sorted by label, one entry of a fixed package and this app are removed, and a
     * chooser dialog is shown.
     */
    public void onCreateChooseMemu(Intent intent) {
        if (mSharePopup != null) {
            mSharePopup = null;
        }

        PackageManager mPm = getActivity().getPackageManager();

        final Intent resolvedIntent = new Intent(intent);

        final List<ResolveInfo> list = mPm.queryIntentActivities(intent, 0);
        if (list.size() > 0) {
            if (list.size() > 1) {
                ResolveInfo.DisplayNameComparator rComparator = new ResolveInfo.DisplayNameComparator(mPm);
                Collections.sort(list, rComparator);

                for (int i = 0; i < list.size(); i++) {
                    ResolveInfo info = list.get(i);
                    if (info.activityInfo.packageName.equals("com.almero.app.smartbeam")) {
                        list.remove(i);
                        break;
                    }
                }
                for (int i = 0; i < list.size(); i++) {
                    ResolveInfo info = list.get(i);
                    if (info.activityInfo.packageName.equals(getActivity().getPackageName())) {
                        list.remove(i);
                        break;
                    }
                }
                CharSequence[] items = new CharSequence[list.size()];
                Drawable itemsDrawble[] = new Drawable[list.size()];

                for (int i = 0; i < list.size(); i++) {
                    ResolveInfo info = list.get(i);
                    // subSequence copies the label into the items array.
                    items[i] = info.loadLabel(mPm).subSequence(0, info.loadLabel(mPm).length());
                    itemsDrawble[i] = info.loadIcon(mPm);
                }

                SharedListAdapter mAlgAdapter = new SharedListAdapter(getActivity(), items, itemsDrawble);

                mSharePopup = new AlertDialog.Builder(getActivity()).setTitle(R.string.sendtitle)
                        .setAdapter(mAlgAdapter, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // A fresh capture of the page is saved at click time and
                                    // replaces the stream extra set by the caller.
                                    Uri uri = shareFileSave();
                                    resolvedIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                    startResolvedActivity(resolvedIntent, list.get(which));
                                } catch (Exception e) {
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

    /**
     * The intent is aimed at exactly the chosen activity.
     */
    private void startResolvedActivity(Intent intent, ResolveInfo info) {
        ActivityInfo ai = info.activityInfo;
        intent.setComponent(new ComponentName(ai.applicationInfo.packageName, ai.name));

        startActivity(intent);
    }

    /**
     * Renders the current layout into a bitmap, saves it as JPEG, inserts it into the media
     * database and returns that URI; the bitmap is recycled after the save.
     */
    private Uri shareFileSave() {
        File file = new File(SkyPenConst.SKYPEN_PATH);
        if (!file.isDirectory()) {
            file.mkdirs();
        }

        Bitmap mBitmap = Util.getLayoutBitmap(mCurrMainLayout, mCurrMainLayout.getWidth(), mCurrMainLayout.getHeight());

        String shareJpgPath = Util.exportSaveBitmap(mBitmap, Bitmap.CompressFormat.JPEG);

        Uri uri = Util.insertMediaDB(getActivity(), shareJpgPath, "image/jpeg");

        if (mBitmap != null)
            mBitmap.recycle();

        return uri;
    }

    @Override
    public boolean onTouch(View arg0, MotionEvent event) {

        // With no pages or an active slide show, every touch is consumed and ignored.
        if (mCount == 0)
            return true;

        if (mSlideStatus != 0)
            return true;

        // With two or more pointers a running swipe is finished; otherwise the gesture goes to the
        // pinch detector and the single-pointer state resets.
        if (event.getPointerCount() > 1) {

            if (mAddVideo != null && mAddVideo.isPlayingNow()) {
                mAddVideo.stopPlaying();
            }

            if (mCurrMainLayout.getDrawMode() == 1) {
                mCurrMainLayout.setDrawMode(4);
                mCurrMainLayout.runSwitchViewByOffset(mNextMainLayout);
            } else {
                mTouchMode = 0;
                try {
                    mScaleDetector.onTouchEvent(event);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            boolean setTrans = false;
            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    mTouchMode = 1;
                    mPrevPosX = event.getX();
                    mPrevPosY = event.getY();
                    mStartPosX = mPrevPosX;
                    // While the popup is open, a touch outside it closes it; touches within the
                    // action bar plus 24 dp are skipped, and the popup's box is offset by the same
                    // amount.
                    if (mTransPopup.getPopupState() != 0) {
                        if (mPrevPosY < getActivity().getActionBar().getHeight() + Util.getPxFromDip(getActivity(), 24)) {
                            break;
                        }
                        int getLeft = mCurrMainLayout.getLeft() + mTransPopup.mViewLayout.getLeft();
                        int getTop = mCurrMainLayout.getTop() + mTransPopup.mViewLayout.getTop()
                                + getActivity().getActionBar().getHeight() + Util.getPxFromDip(getActivity(), 24);
                        if (getLeft <= mPrevPosX && mPrevPosX <= getLeft + mTransPopup.mViewLayout.getWidth()
                                && getTop <= mPrevPosY && mPrevPosY <= getTop + mTransPopup.mViewLayout.getHeight()) {
                            // touch inside the popup keeps it open
                        } else {
                            aniSelectmodeCall(mTransAniset, mTransPopup, 0, false);
                        }
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (mTouchMode != 0) {
                        float nowSvw = 0, nowVw = 0, nowVh = 0;
                        nowSvw = mScrollView.getWidth();

                        // The matrix gives the page's current on-screen offset, used to bound the
                        // pan.
                        float mTmpFloats[] = new float[9];
                        Matrix matrix = mCurrMainLayout.getMatrix();
                        matrix.getValues(mTmpFloats);
                        float tranX = mTmpFloats[Matrix.MTRANS_X];
                        float tranY = mTmpFloats[Matrix.MTRANS_Y];

                        if (mCurrMainLayout.getDrawMode() == 0) {

                            nowVw = mCurrMainLayout.getWidth() * mTempZoom;
                            nowVh = mCurrMainLayout.getHeight() * mTempZoom;

                            // Horizontal panning happens only when the zoomed page is wider than
                            // the viewport.
                            if (nowVw > nowSvw) { // zoomed view wider than the scroll view
                                if (event.getX() - mPrevPosX > 0) { // pointer is right.
                                                                    // image left.
                                    if (Float.compare(tranX, 0.0f) != 0) {
                                        // With tranX at -200, a move of +50 gives -150, still
                                        // negative, so the page pans by 50; a move of +250 would
                                        // pass 0, so mTransX -= tranX aligns the left edge and the
                                        // left indicator shows.
                                        if ((event.getX() - mPrevPosX + tranX) < 0) {
                                            setTrans = true;
                                            mTransX += event.getX() - mPrevPosX;
                                            mPrevPosX = event.getX();
                                        } else {
                                            mOverScrollLeft.setShow(true);
                                            setTrans = true;
                                            mTransX = mTransX - tranX;
                                            mPrevPosX = event.getX();
                                        }
                                    } else {
                                        mOverScrollLeft.setShow(true);
                                    }
                                } else { // pointer is left, image right.
                                    // The offset may grow to the overflow nowVw - nowSvw: page
                                    // 1600 wide in a viewport of 1000 pans until its offset
                                    // reaches 600.
                                    if (Math.abs(tranX - (mPrevPosX - event.getX())) < nowVw - nowSvw) {
                                        setTrans = true;
                                        mTransX += event.getX() - mPrevPosX;
                                        mPrevPosX = event.getX();
                                    } else {
                                        mOverScrollRight.setShow(true);
                                    }
                                }
                            }
                            if (!setTrans) {// change move check.
                                float mTempOffst = mStartPosX - event.getX();
                                // A swipe starts after the finger has travelled more than 100 px
                                // from the down point, when more than one page exists and no
                                // switch is finishing.
                                if (mCurrMainLayout.getDrawMode() != 4 && mCount > 1) {
                                    if (Math.abs(mTempOffst) > 100) {
                                        mTouchMode = 2;
                                        mPreviewImage.setVisibility(View.INVISIBLE);
                                        if (mCurrMainLayout.getDrawMode() == 0) {
                                            // A finger moving left (positive offset) brings the
                                            // next page, wrapping from the last page to 0; moving
                                            // right brings the previous one, wrapping to the last.
                                            if (mTempOffst > 0) {
                                                mTempPosition = mPosition + 1;
                                                if (mTempPosition >= mCount)
                                                    mTempPosition = 0;
                                                setImageView(mTempPosition);
                                                mNextMainLayout
                                                        .setDrawMode(2);
                                            } else {
                                                mTempPosition = mPosition - 1;
                                                if (mTempPosition < 0)
                                                    mTempPosition = mCount - 1;
                                                setImageView(mTempPosition);
                                                mNextMainLayout.setDrawMode(3);
                                            }
                                            mNextMainLayout.setVisibility(View.VISIBLE);
                                        }

                                        if (mAddVideo != null && mAddVideo.isPlayingNow()) {
                                            mAddVideo.stopPlaying();
                                        }

                                        // Both layouts get the viewport width and the same finger
                                        // offset, so they move together while mode 1 lasts.
                                        mCurrMainLayout.setDrawMode(1);
                                        mNextMainLayout.setWidth((int) nowSvw);
                                        mNextMainLayout.setTransX(mNextTransX);
                                        mNextMainLayout.setTransOffset(-mTempOffst);
                                        mCurrMainLayout.setWidth((int) nowSvw);
                                        mCurrMainLayout.setTransX(mTransX);
                                        mCurrMainLayout.setTransOffset(-mTempOffst);
                                    }
                                }
                            }

                            // Vertical panning happens only when the zoomed page is taller than
                            // the viewport.
                            if (nowVh > mScrollView.getHeight()) {
                                if (event.getY() - mPrevPosY > 0) { // pointer is
                                                                    // down,
                                                                    // image up.
                                    if (tranY < 0) {
                                        if ((event.getY() - mPrevPosY + tranY) < 0) {
                                            setTrans = true;
                                            mTransY += event.getY() - mPrevPosY;
                                            mPrevPosY = event.getY();
                                        } else {
                                            mOverScrollUp.setShow(true);
                                            setTrans = true;
                                            mTransY = mTransY - tranY;
                                            mPrevPosY = event.getY();
                                        }
                                    } else {
                                        mOverScrollUp.setShow(true);
                                    }
                                } else { // pointer is up, image down.
                                    // Moving up is allowed while the viewport plus the new offset
                                    // stays below the page height, otherwise the bottom indicator
                                    // shows.
                                    if ((mScrollView.getHeight() + Math.abs(tranY - (mPrevPosY - event
                                            .getY()))) < nowVh) {
                                        setTrans = true;
                                        mTransY -= (mPrevPosY - event.getY());
                                        mPrevPosY = event.getY();
                                    } else {
                                        mOverScrollDown.setShow(true);
                                    }
                                }
                            }
                        }

                        if (setTrans) { // pan inside the zoomed page, no page change
                            if (mAddVideo != null && mAddVideo.isPlayingNow()) {
                                mAddVideo.stopPlaying();
                            }
                            // A pan marks the gesture as moving, so ACTION_UP finishes it.
                            mTouchMode = 2;

                            setTransData(false);

                        } else {
                            // change move and zoom.Layout check
                            Rect rt = new Rect();
                            // A finger leaving the layout's area ends the swipe at once.
                            mCurrMainLayout.getDrawingRect(rt);
                            if (!rt.contains((int) event.getX(), (int) event.getY())
                                    && mCurrMainLayout.getDrawMode() == 1) {
                                mCurrMainLayout.setDrawMode(4);
                                mCurrMainLayout.runSwitchViewByOffset(mNextMainLayout);
                                return true;
                            }

                            // change move center check
                            if (mCurrMainLayout.getDrawMode() == 1 && mCount > 1) {
                                float mTempOffst = mStartPosX - event.getX();
                                if (mCurrMainLayout.getDrawMode() == 0) {
                                    if (mTempOffst > 0) {
                                        mTempPosition = mPosition + 1;
                                        if (mTempPosition >= mCount)
                                            mTempPosition = 0;
                                        setImageView(mTempPosition);
                                        mNextMainLayout.setDrawMode(2);
                                    } else {
                                        mTempPosition = mPosition - 1;
                                        if (mTempPosition < 0)
                                            mTempPosition = mCount - 1;
                                        setImageView(mTempPosition);
                                        mNextMainLayout.setDrawMode(3);
                                    }
                                    mNextMainLayout.setVisibility(View.VISIBLE);
                                } else if (mTempOffst >= 0 && mNextMainLayout.getDrawMode() == 3) {
                                    if (mImgW * mZoom > mCurrMainLayout.getWidth()) {
                                        mCurrMainLayout.setDrawMode(4);
                                        mCurrMainLayout.runSwitchViewByOffset(mNextMainLayout);
                                        return true;
                                    } else {
                                        mTempPosition = mPosition - 1;
                                        if (mTempPosition < 0)
                                            mTempPosition = mCount - 1;
                                        setImageView(mTempPosition);
                                        mNextMainLayout.setDrawMode(2);
                                    }
                                } else if (mTempOffst <= 0 && mNextMainLayout.getDrawMode() == 2) {
                                    if (Float.compare(mTmpFloats[Matrix.MTRANS_X], 0.0f) != 0) {
                                        mCurrMainLayout.setDrawMode(4);
                                        mCurrMainLayout.runSwitchViewByOffset(mNextMainLayout);
                                        return true;
                                    } else {
                                        mTempPosition = mPosition + 1;
                                        if (mTempPosition >= mCount)
                                            mTempPosition = 0;
                                        setImageView(mTempPosition);
                                        mNextMainLayout.setDrawMode(3);
                                    }
                                }

                                if (mAddVideo != null && mAddVideo.isPlayingNow()) {
                                    mAddVideo.stopPlaying();
                                }

                                // Offsets are updated on every move so both layouts follow the
                                // finger.
                                mCurrMainLayout.setDrawMode(1);
                                mNextMainLayout.setWidth((int) nowSvw);
                                mNextMainLayout.setTransX(mNextTransX);
                                mNextMainLayout.setTransOffset(-mTempOffst);
                                mCurrMainLayout.setWidth((int) nowSvw);
                                mCurrMainLayout.setTransX(mTransX);
                                mCurrMainLayout.setTransOffset(-mTempOffst);
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Lifting the finger hides all edge indicators and finishes a swipe in
                    // progress.
                    if (mOverScrollUp != null) {
                        mOverScrollUp.setShow(false);
                        mOverScrollDown.setShow(false);
                        mOverScrollLeft.setShow(false);
                        mOverScrollRight.setShow(false);
                    }
                    if (mTouchMode != 0) {
                        mTouchMode = 0;

                        if (mCurrMainLayout.getDrawMode() == 1) {
                            mCurrMainLayout.setDrawMode(4);
                            mCurrMainLayout.runSwitchViewByOffset(mNextMainLayout);
                        }
                    }
                    break;
            }
        }
        return true;
    }

    @Override
    public void videoTemplateDelete(RelativeLayout video) {
    }

    @Override
    public void videoTemplateSelect(RelativeLayout video) {
    }

    @Override
    public void videoTemplateClickCheck(RelativeLayout video, boolean set) {
    }

    /**
     * Returns 0 when no media is busy, 1 for a record in state 1, 2 for a record in state 3, or in
     * state 4 when type is 1 or it is not the asking item, and 3 whenever the video is playing,
     * which overrides the others.
     */
    @Override
    public int mediaPlayingCheck(int type, RelativeLayout media) {
        int playState = 0;
        if (mRecord != null && !mRecord.isEmpty()) {
            for (int i = 0; i < mRecord.size(); i++) {
                AddRecord temp = mRecord.get(i);
                if (temp.getRecordState() == 3) {
                    playState = 2;
                    break;
                } else if (temp.getRecordState() == 1) {
                    playState = 1;
                    break;
                } else if (temp.getRecordState() == 4) {
                    if (type == 1) {
                        playState = 2;
                    } else {
                        if (!temp.equals(media)) {
                            playState = 2;
                        }
                    }
                    break;
                }
            }
        }
        if (mAddVideo != null && mAddVideo.isPlayingNow()) {
            playState = 3;
        }
        return playState;
    }

    /**
     * Applies mTempZoom to the current layout, and the translation only when onScreen is set; the
     * animated form runs for 200 ms and locks motion input.
     */
    public void setZoomData(boolean onScreen, boolean ani) {
        mCurrMainLayout.animate().cancel();
        if (ani) {
            if (onScreen) {
                mCurrMainLayout.animate().scaleX(mTempZoom).scaleY(mTempZoom).translationX(mTransX)
                        .translationY(mTransY).setInterpolator(new DecelerateInterpolator()).setDuration(200);
            } else {
                mCurrMainLayout.animate().scaleX(mTempZoom).scaleY(mTempZoom).setInterpolator(
                        new DecelerateInterpolator()).setDuration(200);
            }
            setMotionLock(true);
        } else {
            if (onScreen) {
                mCurrMainLayout.setTranslationX(mTransX);
                mCurrMainLayout.setTranslationY(mTransY);
            }
            mCurrMainLayout.setScaleX(mTempZoom);
            mCurrMainLayout.setScaleY(mTempZoom);
        }

        // The preview image is shown only when the fit zoom is at least 1.
        if (mMinZoom >= 1.0f) {
            mPreviewImage.invalidate();
            mPreviewImage.setVisibility(View.VISIBLE);
        } else {
            mPreviewImage.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void addRecordDelete(RelativeLayout rec) {
    }

    @Override
    public void recordClickCheck(RelativeLayout rec, boolean record) {
    }

	/**
	 * The next layout gets the same zoom, and optionally the same translation, so a swipe shows
	 * both pages at one scale.
	 */
	public void setNextZoomData(boolean trans){
		mNextMainLayout.setScaleX(mTempZoom);
		mNextMainLayout.setScaleY(mTempZoom);
		if(trans){
			mNextMainLayout.setTranslationX(mTransX);
			mNextMainLayout.setTranslationY(mTransY);
		}
	}

	/**
	 * Applies mTransX and mTransY to the current layout, over 500 ms with motion locked when
	 * effect is set, and refreshes the preview outside a swipe.
	 */
	public void setTransData(boolean effect){
		mCurrMainLayout.animate().cancel();				
		if(effect){		    	
			mCurrMainLayout
			.animate()
			.translationX(mTransX)
			.translationY(mTransY)
			.setInterpolator(new DecelerateInterpolator()).setDuration(500);
			setMotionLock(true);				
		}
		else{
			mCurrMainLayout.setTranslationX(mTransX);
			mCurrMainLayout.setTranslationY(mTransY);
		}
		if(mCurrMainLayout.getDrawMode() == 0){
			mPreviewImage.invalidate();
			if(mMinZoom >= 1){
				mPreviewImage.setVisibility(View.VISIBLE);
			}
			else{
				mPreviewImage.setVisibility(View.INVISIBLE);
			}
		}
	}


	/**
	 * Fits the canvas width to the screen and centres it: portrait 1080 by 1920 with a 2160-wide
	 * canvas gives mMinZoom 0.5, a scaled width of 1080 and mTransX (1080 - 2160) / 2 = -540,
	 * which puts the left edge at 0 under the center pivot.
	 */
	public void setZoomInit(){
		float wd, hd;

		Window win = getActivity().getWindow();
		if(win != null){
			int h = win.getWindowManager().getDefaultDisplay().getHeight();
			int w = win.getWindowManager().getDefaultDisplay().getWidth();

			// With a selectable navi bar and no navigation bar, the width comes from getSize
			// instead.
			if(SkyPenFeature.USE_SELECTABLE_NAVIBAR_SHOW && !Util.hasNavigationBar()){
				Point point = new Point();
				win.getWindowManager().getDefaultDisplay().getSize(point);			
				w = point.x;
			}

			if(w > h){
				if(SkyPenFeature.USE_HIDE_NAVIBAR
						&& !mTablet && !mWideDisplay){
					mNaviHideBtn.setImageResource(R.drawable.btn_navi_land);
					mNaviBackBtn.setImageResource(R.drawable.btn_navi_land_back);
					mNaviMenu.setImageResource(R.drawable.btn_navi_land_menu);
				}
				// The wide layout fits into 57 % of the width: w 2560 gives 1459.2, and a
				// portrait-shaped canvas is fitted to the height left below the action bar and
				// status area.
				if(mWideDisplay){
					Rect r = new Rect();		
					win.getDecorView().getWindowVisibleDisplayFrame(r);
					mPreviewImage.setViewData((int)(w-(w*0.43f)), (h - getActivity().getActionBar().getHeight() - r.top));		
					if(mImgH > mImgW){
						mMinZoom = (h - getActivity().getActionBar().getHeight() - r.top)/mImgH;
					}
					else{
						mMinZoom = (w-(w*0.43f))/(float)mImgW;	
					}
				}
				else{
					mPreviewImage.setViewData(w,h);	
					mMinZoom = w/(float)mImgW;	
				}
			}
			else{
				if (SkyPenFeature.USE_HIDE_NAVIBAR && !mTablet) {
					mNaviHideBtn.setImageResource(R.drawable.btn_navi);
					mNaviBackBtn.setImageResource(R.drawable.btn_navi_back);
					mNaviMenu.setImageResource(R.drawable.btn_navi_menu);
				}
				mPreviewImage.setViewData(w,h);	
				mMinZoom = w/(float)mImgW;	
			}

			mZoom = mMinZoom;
			mTempZoom = mZoom;

			wd = mImgW*mTempZoom;
			hd = mImgH*mTempZoom;	    	

			// With a fit zoom below 1 on a screen at least as wide as the canvas, a tall canvas is
			// also shifted into the panel, while a wide one keeps a quarter of its height gap
			// above and stores the same amount as the vertical limit.
			if((mMinZoom < 1) && !(w < mImgW)){
				if(mImgH > mImgW){
					mTransY = ((hd-mImgH) / 2);
					mTransYOffset = 0;

					mTransX = ((wd-mImgW) / 2);	
					mTransX += ((w-(w*0.43f)) - wd) / 2;	
					mTransXOffset = 0;
				}
				else{
					mTransX = ((wd-mImgW) / 2);
					mTransY = (hd-mImgH) / 4;
					mTransYOffset = -mTransY;
					mTransXOffset = 0;
				}
			}
			else{
				// Otherwise the scaled page is simply placed at the origin, for example (hd -
				// mImgH) / 2.
				mTransX = ((wd-mImgW) / 2);
				mTransY = ((hd-mImgH) / 2);
			}
			mNextTransX = mTransX;

			if(w < h){
				mTransXOffset = 0;
			}

			// Both layouts get the new zoom and translation without animation.
			setZoomData(true,false);
			setNextZoomData(true);			
		}    	
	}

	/**
	 * Returns both layouts to scale 1 with no translation.
	 */
	public void setZoomReset(){
		mMinZoom = 1;
		mZoom = 1;
		mTempZoom = 1;
		mTransX = 0;
		mTransY = 0;
		mNextTransX = 0;

		setZoomData(true,false);
		setNextZoomData(true);
	}


	public void closeSharePopup(){
		int state = mTransPopup.getPopupState();
		// Only popup state 5 is closed.
		if(state == 5){
			aniSelectmodeCall(mTransAniset, mTransPopup, 0, false);
		}
	}

	/**
	 * Fills the next layout from mTempDir, re-fits zoom, then swaps every current/next pair so the
	 * swiped-in page becomes current; after the swap the temp fields hold the old page, whose
	 * media setTempAddedComponent(false) removes.
	 */
	@Override
	public void onSwitchFinish() {		
		ViewGroup 	tempSub, tempMain;		
		SkyPenViewLayout tempLayout;
		AddVideo	tempVideo;
		List<AddRecord> tempRec;
		List<AddItemParent> tempAddItem;		

		setTempAddedComponent(true);
		setZoomInit();		
		
		tempSub = mNextSubLayout;
		tempMain = mNextImageView;
		mNextImageView = mCurrImageView;		
		mCurrImageView = tempMain;	  
		mNextSubLayout = mCurrSubLayout;			
		mCurrSubLayout = tempSub;	  
		tempLayout = mNextMainLayout;
		mNextMainLayout = mCurrMainLayout;
		mCurrMainLayout = tempLayout;

		tempVideo = mTempAddVideo;
		mTempAddVideo = mAddVideo;
		mAddVideo = tempVideo;
		tempRec = mTempRecord;
		mTempRecord = mRecord;
		mRecord = tempRec;
		tempAddItem = mTempAddItems;
		mTempAddItems = mAddItems;
		mAddItems = tempAddItem;		
		mDir = mTempDir;
		mPosition = mTempPosition;	
		mCurrIndex = getIdByPosition(mPosition);
		mCallBack.onMemoViewMemoChange(mCurrIndex);
		// The next page's data becomes the current one; mTempMemoData still refers to the same
		// object until the next swipe replaces it.
		mMemoData = mTempMemoData;		
		if(mMemoData != null){
			// The alarm button changes only when the new page's alarm lies in the future.
			if(mMemoData.getAlarmTimeData() > Calendar.getInstance().getTimeInMillis()){
				mCheckAlarm = mMemoData.getAlarm();						
				changeAlarmBtn(mCheckAlarm);
			}
		}
		setPageInfo();

		String firstPage = getFilePath(mPosition);
		mPreviewImage.setImageDrawable(Drawable.createFromPath(firstPage));		
		mPreviewImage.setTransData(mCurrMainLayout);
		setAddFavorite();
		setTempAddedComponent(false);
		mNextMainLayout.setVisibility(View.INVISIBLE);			
	}

	/**
	 * A cancelled swipe discards the next page's media and re-aligns the preview with the
	 * unchanged current layout.
	 */
	@Override
	public void onSwitchCancel() {
		setTempAddedComponent(false);
		mNextMainLayout.setVisibility(View.INVISIBLE);		
		mPreviewImage.setTransData(mCurrMainLayout);
	}


	@Override
	public void addItemLongClick(RelativeLayout rec, int drawmode, int x, int y) {


	}

	@Override
	public void callToast(int num) {
		Util.callToast(mToast, num);
	}

	@Override
	public void callRerecordPopup(RelativeLayout rec) {
	}

	/**
	 * Plays inline (returns false) only when the page is at fit zoom, not wide, not in a sized
	 * window, and on a phone at rotation 0 or a tablet at rotation 1 or 3; otherwise it opens an
	 * external player with request 22 and returns false only when that start fails.
	 */
	@Override
	public boolean checkFullSizePlay(String filepath){
		boolean result = true;
		int orientation =  getActivity().getWindowManager().getDefaultDisplay().getOrientation();		
		boolean isMultiWindow = false;

		if(mMainLayout != null){
			View view = mMainLayout.getRootView();
			WindowManager.LayoutParams params = (WindowManager.LayoutParams)view.getLayoutParams();	
			// A root with positive window width and height is taken as a sized multi-window.
			if(params != null && params.width > 0 && params.height > 0){
				isMultiWindow = true;
			}
		}

		// Play in the external video player unless the memo is shown unzoomed in the default layout
		if(!(mMinZoom < mZoom || mWideDisplay || isMultiWindow
				|| (!mTablet && orientation != 0 )
				|| (mTablet && orientation != 1 && orientation != 3 && !mWideDisplay))){
			result = false;
		}
		if(result){
			try {							
				Intent i = new Intent(Intent.ACTION_VIEW);
				Uri uri = Uri.fromFile(new File(filepath));
				i.setDataAndType(uri,"video/*");
				startActivityForResult(i, 22);				
			}catch(Exception e){
				callToast(R.string.not_excute_app);
				result = false;
			}
		}
		return result;
	}

	@Override
	public boolean getSettingPopupState() {
		return false;
	}

	@Override
	public float getScreenZoomRate() {
		
		// Items scale with the committed page zoom.
		return mZoom;
	}
	/**
	 * 2 pauses or resumes the show, 0 ends it, matching the ANIMATION constants.
	 */
	public void slidePauseClick(int resId){
		if (2 == resId) {			
			pauseSlideShow();		
		} else if (0 == resId) {			
			endSlideShow();							
		}
	}
	/**
	 * JPG is always item 0; with both options PSF is last and PDF in the middle (size 3: PDF at 1,
	 * PSF at 2), and with only one extra it is item 1.
	 */
	private void showExportMenuPopup(){
		int size = 1; 
		if(SkyPenFeature.USE_PDF_FILE) size++;		
		if(SkyPenFeature.USE_PSF_FILE) size++;
		String[] mArray = new String[size]; 
		boolean[] initialEnabled = new boolean[size]; 	

		mArray[0] = getResources().getText(R.string.jpg_file).toString();
		initialEnabled[0] = true;		

		int index = 1;
		if(SkyPenFeature.USE_PSF_FILE){
			mArray[size-1] = getResources().getText(R.string.psf_file).toString();
			initialEnabled[size-1] = true;		
			index++;
		}  
		if(SkyPenFeature.USE_PDF_FILE){				
			mArray[size-index] = getResources().getText(R.string.pdf_file).toString();
			initialEnabled[size-index] = true;
		}

		final SimpleAdapter adapter = new SimpleAdapter(getActivity(), mArray, initialEnabled);

		Dialog exportMenuPopup = new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.note_export)).setAdapter(adapter,
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// JPG export is posted to the layout so the capture runs after pending drawing.
				if (arg1 == 0) {
					mCurrMainLayout.post(new MemoCaptureRunable(2)); 
				}
				else if(arg1 >= 1){	

					// Extra items are matched by label, since their positions depend on the
					// enabled features.
					if(SkyPenFeature.USE_PDF_FILE && adapter.getItemString(arg1).equals(getString(R.string.pdf_file))){			
						try{
							File file = new File(SkyPenConst.SKYPEN_PATH);					
							if(!file.isDirectory()){
								file.mkdirs();
							}

							String[] inputArray = new String[1];
							inputArray[0] = getFilePath(mPosition);

							// The page image is copied to a temp folder and the copy's path sent
							// to an image-to-PDF intent; the result arrives with request 13.
							inputArray = Util.copyMemoViewForPDF(inputArray);				   
							mPdfFilePath = Util.getExportFilePath(2);
							Intent intent = new Intent("com.tf.intent.action.IMG2PDF");
							intent.putExtra("input", inputArray);
							intent.putExtra("output", mPdfFilePath);

							startActivityForResult(intent, 13);			
						}catch(Exception e){
							Util.removeFolder(SkyPenConst.SKYPEN_PATH+"//temp");
							Util.callToast(mToast, R.string.not_excute_app);				    	 				
						}					   				    		  
					}
					if(SkyPenFeature.USE_PSF_FILE && adapter.getItemString(arg1).equals(getString(R.string.psf_file))){								
						String filePath = getDirByPosition(mPosition);
						try {
							File file = new File(SkyPenConst.SKYPEN_PATH);
							if(!file.isDirectory()){
								file.mkdirs();
							}
							String outFilePath = Util.getExportFilePath(3);
							if(outFilePath != null) {
								if (Util.saveZipInit(outFilePath)) {
									// The page's whole directory is zipped to the export path, and
									// the scanner is told only when zipping succeeds.
									if(Util.saveZipProcess(filePath)){

										getActivity().sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.parse("file://"+outFilePath)));
										showOpenFolderPopup();
									}
								}
							}	
						} catch (Exception e) {
							callToast(R.string.file_savefail);
							e.printStackTrace();
						}
						// The zip is closed even after a failure.
						Util.saveZipClose();
					}
				}    			
			}
		}).create();	

		exportMenuPopup.setOnDismissListener(new DialogInterface.OnDismissListener(){

			@Override
			public void onDismiss(DialogInterface dialog) {   
			}  

		});
		exportMenuPopup.show();
	}
	/**
	 * Replaces any showing instance and offers to open the export folder in a file manager.
	 */
	private void showOpenFolderPopup() 
	{
		if(mOpenFolderPopup != null && mOpenFolderPopup.isShowing()){
			mOpenFolderPopup.dismiss();
		}
		AlertDialog.Builder openFolderPopup = new AlertDialog.Builder(getActivity());
		openFolderPopup.setMessage(R.string.note_export_completed_comment)
		.setPositiveButton(R.string.open_folder, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {				
				try{
					Util.callFileManagerToFolder(getActivity(), SkyPenConst.SKYPEN_PATH);
				}catch(Exception e){
					Util.callToast(mToast, R.string.not_excute_app);				    	 				
				}
			}
		})
		.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});      
		if(SkyPenFeature.USE_NEW_DIALOG_COMPONENT){	     	    		
			openFolderPopup.setIcon(-2);
		}		
		mOpenFolderPopup = openFolderPopup.create();
		mOpenFolderPopup.setTitle(R.string.note_export_completed);	    	
		mOpenFolderPopup.show();
	}

	/**
	 * Returns true while the navigation bar is shown and false once it is hidden or the feature is
	 * off; API 16 and later read the window's hide flag, older releases the main layout's
	 * visibility.
	 */
	private boolean checkHideNavi(){
		boolean result;

		if (SkyPenFeature.USE_HIDE_NAVIBAR) {			
			// API 16 and above read the window's hide-navigation flag; older versions use the system UI
			// visibility of the main layout.
			if(Build.VERSION.SDK_INT>15){
				Window window = getActivity().getWindow();
				if (window != null) {
					WindowManager.LayoutParams winParams = window.getAttributes();

					// The hide-navigation flag hides the navigation bar
					if ( (winParams.systemUiVisibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0 ) {					
						result = false;
					}	
					else {			
						result = true;					
					}				         
				}
				else{
					result = true;
				}
			}
			else{
				if(mMainLayout.getSystemUiVisibility() == View.SYSTEM_UI_FLAG_VISIBLE){
					result = true;
				}
				else{
					result = false;
				}
			}
		}
		else{
			result = false;
		}

		return result;
	}

	/**
	 * Without a navigation bar all navi buttons are hidden; otherwise the hide flag is set or
	 * cleared on the window and the buttons and page bar follow.
	 */
	private void showHideNavi(boolean show){		
		if(!Util.hasNavigationBar()){	    		
			mNaviBackBtn.setVisibility(View.GONE);
			mNaviMenu.setVisibility(View.GONE);
			mNaviHideBtn.setVisibility(View.GONE);
		}
		else{

			if (SkyPenFeature.USE_HIDE_NAVIBAR) {				
				Window window = getActivity().getWindow();
				if (window != null) {
					WindowManager.LayoutParams winParams = window.getAttributes();

					if(show){					
						if(Build.VERSION.SDK_INT>15){
							winParams.systemUiVisibility &= ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;  
						}
						// Showing clears the layout's system UI flags, leaving only the hide
						// button visible and inactive.
						mMainLayout.setSystemUiVisibility(0);

						mNaviBackBtn.setVisibility(View.GONE);
						mNaviMenu.setVisibility(View.GONE);
						mNaviHideBtn.setVisibility(View.VISIBLE);						
						mNaviHideBtn.setActivated(false);
					}
					else{			
						if(Build.VERSION.SDK_INT>15){
							winParams.systemUiVisibility |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
							mMainLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
						}
						else{
							mMainLayout.setSystemUiVisibility(8);
						}
						// Hiding shows back, hide and, outside pick mode, menu buttons so the user
						// can still navigate.
						mNaviBackBtn.setVisibility(View.VISIBLE);						
						mNaviHideBtn.setVisibility(View.VISIBLE);
						mNaviHideBtn.setActivated(true);
						if (!mIsPickMode) {
							mNaviMenu.setVisibility(View.VISIBLE);
						}
					}

					window.setAttributes(winParams);
					setPageInfoBg(show);
				}	                                 
			}
		}			
	}

	public void setRearCallback(boolean set){    	    	
		if(SkyPenFeature.USE_REARBACK){
		}
	}

	/**
	 * A playing video is stopped and the user told it is due to low battery.
	 */
	public void onBatteryLowStatus() {
		if (mAddVideo != null) {
			if (mAddVideo.isPlayingNow()) {
				mAddVideo.stopPlaying();
				Util.callToast(mToast, R.string.low_bat_stop_video);					
			}
		}		
	}
	/**
	 * Finds the toggled text item's index in mAddItems, writes the check state into the stored
	 * item at the same index, saves, then re-captures MemoView.jpg and a 30 % thumbnail and stores
	 * the thumbnail path in the database.
	 */
	@Override
	public void onTextCheckChanged(RelativeLayout text, boolean setCheck) {
		if (mMemoData != null) {
			int textIndex = -1;
			if (mAddItems != null && !mAddItems.isEmpty()) {
				for (int i = 0; i < mAddItems.size(); i++) {
					if (mAddItems.get(i).getItemType() == 3) {
						AddText addText = castAddTextItem(mAddItems.get(i));
						if (addText.equals(text)) {
							textIndex = i;
							break;
						}
					}
				}
			}
			if (textIndex != -1) {
				List<AddItemInfoByte> addItem = mMemoData.getAddItemInfo();
				if (addItem != null && !addItem.isEmpty()) {
					if (addItem.get(textIndex) != null) {
						addItem.get(textIndex).mChecked = setCheck;
						mMemoData.setAddItemInfo(addItem);
						boolean isDefultResSave = Util.saveData(getActivity(),
								mDir, mMemoData, true,
								0);
						if (isDefultResSave == false) {
							Util.callToast(mToast, R.string.savefailed);
						}

						Bitmap captureImg = Util.getLayoutBitmap(mCurrMainLayout, mCurrMainLayout.getWidth(), mCurrMainLayout.getHeight());

						if(captureImg != null){
							String fileName = "MemoView.jpg";
							Util.saveCapture(getActivity(),mDir,captureImg,fileName,0);

							// The thumbnail is 30 % of each side: 1080 by 1920 gives 324 by 576.
							Bitmap thumbnailImg = Util.bitmapResize(captureImg,(int)(captureImg.getWidth()*0.3), (int)(captureImg.getHeight()*0.3));

							if(thumbnailImg != null){
								fileName = "thumbnail.jpg";
								Util.saveCapture(getActivity(),mDir,thumbnailImg,fileName,0);
								thumbnailImg.recycle();
								thumbnailImg = null;
							}

							captureImg.recycle();
							captureImg = null;
						}
						ContentValues mThumbData = new ContentValues();
						mThumbData.put("path",mDir+"/thumbnail.jpg");
						Util.setDbUpdate(getActivity(), mCurrIndex, mThumbData);
						mThumbData.clear();

						if (mCallBack != null) {
							mCallBack.onMemoRefreshList();
						}
					}
				}
			}
		}

	}

	/**
	 * Caller must check item type 3 before casting.
	 */
	private AddText castAddTextItem(AddItemParent addItemParent) {
		return (AddText) addItemParent;
	}

    /**
     * A closed cover (false) stops media and remembers the first record in state 3 or 4 and a
     * video in state 2 or 3; opening it (true) resumes them, video only in portrait.
     */
    public void onCoverStatus(boolean isCover){
        if (!isCover){
            if (mRecord != null && !mRecord.isEmpty()){
                for (int i = 0; i < mRecord.size(); i++){
                    AddRecord tempRecord = mRecord.get(i);
                    int recordState = tempRecord.getRecordState();
                    if (recordState == 3 || recordState == 4){
                        mRecordRestore = true;
                        mRecordIndex = i;
                        mRecordPosition = tempRecord.getNowPosition();
                        // A record in state 4 is only remembered; stopping applies to state 3.
                        if (recordState == 3){
                            tempRecord.stopPlaying();
                        }
                        break;
                    }
                }
            }

            if (mAddVideo != null){
                int videoState = mAddVideo.getVideoState();
                if(videoState == 2 || videoState == 3){
                    mVideoRestore = true;
                    mVideoPosition = mAddVideo.getNowPosition();
                }

                if (mAddVideo.isPlayingNow()){
                    mAddVideo.stopPlaying();
                }
            }
        } else {
            if (mRecord != null && !mRecord.isEmpty()){
                if (mRecordRestore){
                    if (mRecordIndex != -1 && mRecord.size() > mRecordIndex){
                        if (mRecord.get(mRecordIndex) != null){
                            mRecord.get(mRecordIndex).resumePlaying(mRecordPosition);
                            mRecordRestore = false;
                            mRecordPosition = 0;
                            mRecordIndex = -1;
                        }
                    }
                }
            }

            if (mAddVideo != null){
                if (mVideoRestore){
                    Configuration config = getResources().getConfiguration();
                    if (config.orientation == Configuration.ORIENTATION_PORTRAIT){
                        mAddVideo.resumePlaying(mVideoPosition);
                    }
                    mVideoRestore = false;
                    mVideoPosition = 0;
                }
            }
        }
    }

    @Override
    public void recordPosChanged() {
    }

    /**
     * Every record in state 3 is stopped and every record in state 1 finishes recording.
     */
    private void haltAddRecord(){
        if (mRecord != null && !mRecord.isEmpty()){
            for (int i = 0; i < mRecord.size(); i++){
                AddRecord tempRecord = mRecord.get(i);
                int recordState = tempRecord.getRecordState();
                if(recordState == 3){
                    tempRecord.stopPlaying();
                } else if (recordState == 1){
                    tempRecord.finishRecording();
                }
            }
        }
    }

    /**
     * Starts and finishes a switch toward the next page as if the finger moved half the viewport:
     * width 1080 gives offset 540, past the 100 limit; type 1 and 3 show direction toasts, type 0
     * none.
     */
    private void setNextNote(int type) {
        if (mSlideStatus != 0) {
            return;
        }

        float x;
        float LIMIT_OFFSET = 100;

        x = mScrollView.getWidth();
        float viewOffset = x/2;

        if (mCurrMainLayout.getDrawMode() != 4 && mCount > 1 && Math.abs(viewOffset) > LIMIT_OFFSET) {
            mTouchMode = 2;
            mPreviewImage.setVisibility(View.INVISIBLE);
            if (mCurrMainLayout.getDrawMode() == 0){
                if (viewOffset > 0){
                    mTempPosition = mPosition + 1;
                    // Past the last page it wraps to 0 and reports first; landing on the last page
                    // reports last.
                    if (mTempPosition >= mCount){
                        mTempPosition = 0;
                        switch (type){
                            case 1:
                                Util.callToast(mToast, R.string.backtrack_first);
                                break;
                            case 3:
                                Util.callToast(mToast, R.string.motion_first);
                                break;
                        }
                    } else if (mTempPosition == mCount -1){
                        switch (type){
                            case 1:
                                Util.callToast(mToast, R.string.backtrack_last);
                                break;
                            case 3:
                                Util.callToast(mToast, R.string.motion_last);
                                break;
                        }
                    } else {
                        switch (type){
                            case 1:
                                Util.callToast(mToast, R.string.backtrack_next);
                                break;
                            case 3:
                                Util.callToast(mToast, R.string.motion_next);
                                break;
                        }
                    }
                    setImageView(mTempPosition);
                    mNextMainLayout.setDrawMode(2);
                } else {
                    mTempPosition = mPosition - 1;
                    if (mTempPosition < 0) {
                        mTempPosition =  mCount - 1;
                        switch (type){
                            case 1:
                                Util.callToast(mToast, R.string.backtrack_last);
                                break;
                            case 3:
                                Util.callToast(mToast, R.string.motion_last);
                                break;
                        }
                    } else if (mTempPosition == 0){
                        switch (type){
                            case 1:
                                Util.callToast(mToast, R.string.backtrack_first);
                                break;
                            case 3:
                                Util.callToast(mToast, R.string.motion_first);
                                break;
                        }
                    } else {
                        switch (type){
                            case 1:
                                Util.callToast(mToast, R.string.backtrack_previous);
                                break;
                            case 3:
                                Util.callToast(mToast, R.string.motion_prev);
                                break;
                        }
                    }
                    setImageView(mTempPosition);
                    mNextMainLayout.setDrawMode(3);
                }
                mNextMainLayout.setVisibility(View.VISIBLE);
            }
            if (mAddVideo!= null && mAddVideo.isPlayingNow()){
                mAddVideo.stopPlaying();
            }

            // Both layouts get the half-width offset, and the block at the end runs the switch at
            // once.
            mCurrMainLayout.setDrawMode(1);

            mNextMainLayout.setWidth((int)x);
            mNextMainLayout.setTransX(mNextTransX);
            mNextMainLayout.setTransOffset(-viewOffset);

            mCurrMainLayout.setWidth((int)x);
            mCurrMainLayout.setTransX(mTransX);
            mCurrMainLayout.setTransOffset(-viewOffset);
        } else if (mCount == 1) {
            switch (type){
                case 1:
                    Util.callToast(mToast, R.string.backtrack_onenote);
                    break;
                case 3:
                    Util.callToast(mToast, R.string.motion_one_note);
                    break;
            }
        }

        if (mCurrMainLayout.getDrawMode() == 1) {
            mCurrMainLayout.setDrawMode(4);
            mCurrMainLayout.runSwitchViewByOffset(mNextMainLayout);
        }
    }

    /**
     * Mirror of setNextNote with offset -x/2, so the previous page is targeted, wrapping from 0 to
     * the last page.
     */
    private void setPrevNote(int type) {
        if (mSlideStatus != 0) {
            return;
        }

        float x;
        float LIMIT_OFFSET = 100;

        x = mScrollView.getWidth();
        float viewOffset = -x/2;

        if (mCurrMainLayout.getDrawMode() != 4 && mCount > 1 && Math.abs(viewOffset) > LIMIT_OFFSET) {
            mTouchMode = 2;
            mPreviewImage.setVisibility(View.INVISIBLE);
            if (mCurrMainLayout.getDrawMode() == 0){
                if (viewOffset > 0){
                    mTempPosition = mPosition + 1;
                    if (mTempPosition >= mCount){
                        mTempPosition = 0;
                        switch (type){
                            case 1:
                                Util.callToast(mToast, R.string.backtrack_first);
                                break;
                            case 3:
                                Util.callToast(mToast, R.string.motion_first);
                                break;
                        }
                    } else if (mTempPosition == mCount -1){
                        switch (type){
                            case 1:
                                Util.callToast(mToast, R.string.backtrack_last);
                                break;
                            case 3:
                                Util.callToast(mToast, R.string.motion_last);
                                break;
                        }
                    } else {
                        switch (type){
                            case 1:
                                Util.callToast(mToast, R.string.backtrack_next);
                                break;
                            case 3:
                                Util.callToast(mToast, R.string.motion_next);
                                break;
                        }
                    }
                    setImageView(mTempPosition);
                    mNextMainLayout.setDrawMode(2);
                } else {
                    mTempPosition = mPosition - 1;
                    if (mTempPosition < 0) {
                        mTempPosition =  mCount - 1;
                        switch (type){
                            case 1:
                                Util.callToast(mToast, R.string.backtrack_last);
                                break;
                            case 3:
                                Util.callToast(mToast, R.string.motion_last);
                                break;
                        }
                    } else if (mTempPosition == 0){
                        switch (type){
                            case 1:
                                Util.callToast(mToast, R.string.backtrack_first);
                                break;
                            case 3:
                                Util.callToast(mToast, R.string.motion_first);
                                break;
                        }
                    } else {
                        switch (type){
                            case 1:
                                Util.callToast(mToast, R.string.backtrack_previous);
                                break;
                            case 3:
                                Util.callToast(mToast, R.string.motion_prev);
                                break;
                        }
                    }
                    setImageView(mTempPosition);
                    mNextMainLayout.setDrawMode(3);
                }
                mNextMainLayout.setVisibility(View.VISIBLE);
            }
            if (mAddVideo!= null && mAddVideo.isPlayingNow()){
                mAddVideo.stopPlaying();
            }

            mCurrMainLayout.setDrawMode(1);

            mNextMainLayout.setWidth((int)x);
            mNextMainLayout.setTransX(mNextTransX);
            mNextMainLayout.setTransOffset(-viewOffset);

            mCurrMainLayout.setWidth((int)x);
            mCurrMainLayout.setTransX(mTransX);
            mCurrMainLayout.setTransOffset(-viewOffset);
        } else if (mCount == 1) {
            switch (type){
                case 1:
                    Util.callToast(mToast, R.string.backtrack_onenote);
                    break;
                case 3:
                    Util.callToast(mToast, R.string.motion_one_note);
                    break;
            }
        }

        if (mCurrMainLayout.getDrawMode() == 1) {
            mCurrMainLayout.setDrawMode(4);
            mCurrMainLayout.runSwitchViewByOffset(mNextMainLayout);
        }
    }

    /**
     * Returns false when a record is in state 1 or 3 or the video is playing.
     */
    private boolean checkValidMediaState(){
        if (mRecord != null && !mRecord.isEmpty()){
            for(int i = 0; i < mRecord.size(); i++){
                int tempState = mRecord.get(i).getRecordState();
                if (tempState == 1 || tempState == 3){
                    return false;
                }
            }
        }

        if (mAddVideo != null){
            if (mAddVideo.isPlayingNow()){
                return false;
            }
        }

        return true;
    }

    // Applies the new zoom rate and shifts the page so it stays centred inside the scroll view
    private void setZoomInOut (float tempZoom, int type){
        // Recomputes the translation so the zoom change stays centred and clamps the page to the
        // viewport; type 2 and 3 show toasts and animate, other types apply at once.
        float fixedImgWidth;
        float fixedImgHeight;

        int scrollWidth = mScrollView.getWidth();
        int scrollHeight = mScrollView.getHeight();


        boolean isTrans = false;

        // Zero from a gesture start means "start from the committed zoom".
        if (Float.compare(mTempZoom, 0.0f)==0) mTempZoom = mZoom;
        fixedImgWidth = mImgW * mTempZoom;
        fixedImgHeight = mImgH * mTempZoom;
        // The requested zoom is clamped between mMinZoom and 6.
        mTempZoom = tempZoom;

        if (mTempZoom < mMinZoom){
            mTempZoom = mMinZoom;
        } else if (mTempZoom > 6.0f){
            mTempZoom = 6.0f;
        }

        float fixedTempImgWidth = mImgW * mTempZoom;
        float fixedTempImgHeight = mImgH * mTempZoom;

        float valTransX, valTransY;

        float[] mTmpFloats = new float[9];
        Matrix matrix = mCurrMainLayout.getMatrix();
        matrix.getValues(mTmpFloats);

        valTransX = mTmpFloats[Matrix.MTRANS_X];
        valTransY = mTmpFloats[Matrix.MTRANS_Y];

        // Half the size change is taken from the offset: a 1000-wide canvas going from zoom 1 to 2
        // grows by 1000, so the left edge moves 500 left.
        if (fixedTempImgWidth > fixedImgWidth){
            valTransX = valTransX - (fixedTempImgWidth - fixedImgWidth)/2;
        } else {
            valTransX = valTransX + (fixedImgWidth - fixedTempImgWidth)/2;
        }

        if (fixedTempImgHeight > fixedImgHeight){
            valTransY = valTransY - (fixedTempImgHeight - fixedImgHeight)/2;
        } else {
            valTransY = valTransY + (fixedImgHeight - fixedTempImgHeight)/2;
        }

        // A left edge beyond mTransXOffset pulls the page back by the excess over a centred
        // position.
        if (valTransX > mTransXOffset){  //right
            mTransX = mTransX - (valTransX - (scrollWidth - fixedTempImgWidth)/2);
            isTrans = true;
        } else if (scrollWidth <= fixedTempImgWidth && (Math.abs(valTransX - scrollWidth) > fixedTempImgWidth)){//left
            mTransX = mTransX + (Math.abs(valTransX - scrollWidth + fixedTempImgWidth));
            isTrans = true;
        } else if (mTransXOffset > 0 && scrollWidth - mTransXOffset > fixedTempImgWidth + valTransX
                && valTransX > 0){
            mTransX = mTransX + (scrollWidth - mTransXOffset - fixedTempImgWidth - valTransX)/2;
            if(mTransX > mTransXOffset)
                mTransX = mTransXOffset;
            isTrans = true;
        }

        // A top edge below mTransYOffset is pulled up to it.
        if (valTransY > mTransYOffset){
            mTransY = mTransY - (valTransY - mTransYOffset);
            isTrans = true;
        } else if (scrollHeight <= fixedTempImgHeight && (Math.abs(valTransY - scrollHeight) > fixedTempImgHeight)){
            mTransY = mTransY + (Math.abs(valTransY- scrollHeight + fixedTempImgHeight));
            isTrans = true;
        } else if (mTransYOffset > 0 && scrollHeight > fixedTempImgHeight
                && Float.compare(mTransY, -mTransYOffset) != 0){
            mTransY = mTransY + (scrollHeight - fixedTempImgHeight)/2;
            if (mTransY < -mTransYOffset){
                mTransY = -mTransYOffset;
            }
            isTrans = true;
        }

        // Toasts report the direction only for types 2 and 3, and at an unchanged zoom motion
        // gestures report the limit at 1 or 6.
        if (mZoom > mTempZoom){
            switch (type){
                case 2:
                    Util.callToast(mToast, R.string.zoom_out);
                    break;
                case 3:
                    Util.callToast(mToast, R.string.motion_zoom_out);
                    break;
            }
        } else if (mZoom < mTempZoom){
            switch (type){
                case 2:
                    Util.callToast(mToast, R.string.zoom_in);
                    break;
                case 3:
                    Util.callToast(mToast, R.string.motion_zoom_in);
                    break;
            }
        } else if (1.0f == mTempZoom){
            switch (type) {
                case 3:
                    Util.callToast(mToast, R.string.motion_min);
                    break;
            }
        } else if (6.0f == mTempZoom){
            switch (type) {
                case 3:
                    Util.callToast(mToast, R.string.motion_max);
                    break;
            }
        }

        if(type == 2 || type == 3) {
            setZoomData(isTrans, true);
        } else {
            setZoomData(isTrans, false);
        }

        if(mMinZoom >= 1.0f) {
            mPreviewImage.setVisibility(View.VISIBLE);
        } else {
            mPreviewImage.setVisibility(View.INVISIBLE);
        }

        // The label shows the new zoom relative to fit: 1.5 at fit 0.5 shows 300 %.
        mZoomInfo.setText(((int)(mTempZoom / mMinZoom * 100)) + "%");
    }

    /**
     * Sets focusability of the navi buttons and page counter, skipping any not bound.
     */
    public void setNaveBarFocusable(boolean state){
        if (mNaviBackBtn != null){
            mNaviBackBtn.setFocusable(state);
        }
        if (mNaviHideBtn != null){
            mNaviHideBtn.setFocusable(state);
        }
        if(mNaviMenu != null){
            mNaviMenu.setFocusable(state);
        }

        if (mPageInfoView != null){
            mPageInfoView.setFocusable(state);
        }
    }

    /**
     * Types 0 and 1 show the bar through showHideNavi; any other type hides the navi buttons,
     * clears the window's hide flag and uses the normal page bar style.
     */
    private void setNaviBar(int type){
        switch(type){
            case 0:
            case 1:
                showHideNavi(true);
                break;
            default:
                mNaviBackBtn.setVisibility(View.GONE);
                mNaviMenu.setVisibility(View.GONE);
                mNaviHideBtn.setVisibility(View.GONE);

                Window win = getActivity().getWindow();
                if (win != null){
                    WindowManager.LayoutParams _Params = win.getAttributes();
                    if (Build.VERSION.SDK_INT > 15){
                        _Params.systemUiVisibility &= ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                    }
                    mMainLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    win.setAttributes(_Params);
                }
                setPageInfoBg(false);
                break;
        }
    }

    /**
     * The thin background and negative margins apply only with status true, rotation 0 and
     * navigation type 1; the normal style adds a small top margin when status is false.
     */
    private void setPageInfoBg(boolean status){
        int orientation = getActivity().getWindowManager().getDefaultDisplay().getOrientation();
        if (mPageInfoSubLayout != null && mPageInfoView != null){
            if (status && (orientation == 0) && Util.getNavigationType(getActivity()) == 1){
                mPageInfoSubLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btm_menu_thin));
                ((RelativeLayout.LayoutParams) mPageInfoSubLayout.getLayoutParams()).setMargins(0, 0, 0, Util.getPxFromDip(getActivity(), -5));
                ((LinearLayout.LayoutParams) mPageInfoView.getLayoutParams()).setMargins(0, Util.getPxFromDip(getActivity(), -2), 0, 0);
            }else {
                mPageInfoSubLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btm_menu));
                ((RelativeLayout.LayoutParams) mPageInfoSubLayout.getLayoutParams()).setMargins(0, 0, 0, 0);

                if (!status){
                    ((LinearLayout.LayoutParams) mPageInfoView.getLayoutParams()).setMargins(0, Util.getPxFromDip(getActivity(), 6), 0, Util.getPxFromDip(getActivity(), 2));
                } else {
                    ((LinearLayout.LayoutParams) mPageInfoView.getLayoutParams()).setMargins(0, 0, 0, Util.getPxFromDip(getActivity(), -5));
                }
            }
        }

        // During a slide show the hide button stays hidden and the page bar follows the same
        // rotation rule as startSlideShow.
        if (mSlideShowLayout != null && mSlideShowLayout.getVisibility() == View.VISIBLE){
            if (mPageInfoView != null && mPageInfoLayout != null){
                if (mNaviHideBtn != null){
                    mNaviHideBtn.setVisibility(View.GONE);
                }

                if (orientation == 0){
                    mPageInfoLayout.setVisibility(View.VISIBLE);
                    if (SkyPenFeature.USE_SELECTABLE_NAVIBAR_SHOW && !Util.hasNavigationBar()){
                        mPageInfoView.setVisibility(View.GONE);
                    } else {
                        mPageInfoLayout.setVisibility(View.GONE);
                    }
                } else{
                    mPageInfoLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public boolean getTextInsertMode() {
        return false;
    }

    /**
     * Reloads the memo data from mDir and passes its alarm state to the host and to mCheckAlarm.
     */
    public void updateAlarmState(){
        mMemoData = (SkyPenDataNormalByte)Util.loadData(getActivity(), mDir, 0);

        if (mMemoData != null){
            mCallBack.onMemoMenuInitCallBack(mMemoData.getAlarm());
            mCheckAlarm = mMemoData.getAlarm();
        }
    }

    /**
     * Disabled buttons are drawn with alpha 50 of 255 so they look dimmed.
     */
    private void setBtnEnable(ImageButton ImgBtn, boolean selected){
        ImgBtn.setEnabled(selected);

        if (selected){
            ImgBtn.setAlpha(255);
        } else{
            ImgBtn.setAlpha(50);
        }

        ImgBtn.requestLayout();
    }
}
