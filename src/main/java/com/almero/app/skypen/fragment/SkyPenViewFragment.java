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

public class SkyPenViewFragment extends Fragment implements AddVideoListener, View.OnTouchListener, View.OnClickListener, SensorEventListener,
							SkyPenViewLayout.Callback, AddRecordListener, AddText.ViewListener{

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

	private boolean                mRearCallBack = false;
	// view components
	private ViewGroup    mMainLayout;
	private ViewGroup    mPageInfoLayout;
	private ViewGroup    mPageInfoSubLayout;
	
	private Button       mPageInfoView;
	private ViewGroup    mSlideShowLayout;
	private ScrollView   mScrollView;
	private TextView     mZoomInfo;
	private int mCount = 0;
	
	private boolean mMotionLock = false;

	private AddVideo     mAddVideo;
	private AddVideo     mTempAddVideo;

	private ImageView    mDummyView;

	
	private SkyPenOverScroll    mOverScrollUp;
	private SkyPenOverScroll    mOverScrollDown;
	private SkyPenOverScroll    mOverScrollLeft;
	private SkyPenOverScroll    mOverScrollRight;
	
	private SkyPenPreviewImage mPreviewImage;
	
	// popups
	private AniPopup				mTransPopup = new AniPopup();
	private AlertDialog             mDeletePopup = null;
	private AlertDialog             mOpenFolderPopup = null;
	private Dialog                  mSharePopup;

	private SkyPenDataNormalByte    mMemoData;
	private SkyPenDataNormalByte    mTempMemoData;

	private ContentResolver         mContentResolver;
	private Cursor                  mCursor;
	private MediaPlayer				mMediaPlayer;

	private ImageView               mAnimationView;
	private boolean					mCheckFavorite 		= false;
	
	private Handler					mHandler;

	// drag & scale
	private int                     mPosition;
	private int                     mTouchMode;
	private float                   mPrevPosX;
	private float                   mPrevPosY;
	private float                   mStartPosX;
	
	// scale
	private ScaleGestureDetector    mScaleDetector;
	
	private final int				MSG_SEND					= 1;
	private final int				ALBUM_SEND					= 2;
	
	// for alarm setting popup
	private AlertDialog             mAlarmPopup = null;
	
	private Toast                   mToast;
	private List<AddItemParent>		mAddItems		= new ArrayList<AddItemParent>();
	private List<AddItemParent>		mTempAddItems	= new ArrayList<AddItemParent>();
	private ImageButton             mNaviHideBtn;
	private ImageButton				mNaviBackBtn;
	private ImageButton             mFavoritBtn;
	private ImageButton             mAlarmBtn;
	private ImageButton				mNaviMenu;
	private boolean					mWideDisplay;
	private boolean 				mIsPickMode;
	
	public interface Callback{
		void onMemoViewPageClick();
		void onMemoViewInitCallBack();
		void onMemoViewMoveVnote(int pos);
		void onMemoViewDeleteMemo(int index);
		void onMemoDelete();
		void onMemoViewMemoChange(int index);
		void onMemoViewUpdateFolderId(int folderId, int position);
		void onMemoViewNoMemo();
		void onMemoMenuClick();
		void onMemoViewAniSet(int index);
		void onMemoViewAniStop();
		void onMemoMenuInitCallBack(boolean isFolderMode);
		int getActionbarButtonWidth();
		void onMemoRefreshList();
	}
	
	private Callback mCallBack;

	/**
	 * Rereads the motion recognition setting whenever the observed setting changes.
	 */
	private class MotionRecogObserver extends ContentObserver {
		public MotionRecogObserver( Handler handler ) {
			super( handler );
		}
		
		@Override
		public void onChange( boolean selfChange ) {
			super.onChange( selfChange );
			setMotionRecogSensor();
		}
	}
	private MotionRecogObserver mMotionRecogObserver;

	public SkyPenViewFragment(){
		ScaleGesture = new ScaleGestureDetector.OnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Returning false keeps the detector measuring from the gesture start, and mZoom
				// only changes in onScaleEnd. So this is the zoom at the start times the total
				// pinch: 1.5 spread to twice the finger distance asks for 3.0.
				float zoomRate = mZoom * detector.getScaleFactor();
				setZoomInOut(zoomRate, 0);
				return false;
			}

			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				// 0 means no zoom has been recorded during this gesture yet; onScaleEnd then keeps
				// mZoom as it is.
				mTempZoom = 0f;
				mZoomInfo.setVisibility(View.VISIBLE);
				// The label is relative to mMinZoom, not to 1: a zoom of 1.5 with a minimum of
				// 0.75 shows "200%".
				mZoomInfo.setText((int)(mZoom / mMinZoom * 100f) + "%");
				// Cancels a pending hide from an earlier gesture so the label stays up while
				// pinching.
				mHandler.removeMessages(8);
				return true;
			}

			@Override
			public void onScaleEnd(ScaleGestureDetector detector) {
				// no zoom was applied during the gesture: keep the current zoom
				if (Float.compare(mTempZoom, 0f) == 0) {
					mTempZoom = mZoom;
				} else {
					mZoom = mTempZoom;
				}
				// hide the zoom info after a second
				mHandler.sendEmptyMessageDelayed(8, 1000L);
			}
		};
	}

	/**
	 * Entering dual window clamps the page horizontally so no gap shows beside it, and stops any
	 * playing video. Leaving it resets the zoom once the layout exists.
	 */
	public void setDualWindow(boolean set) {
		mDualWindow = set;
		if (mDualWindow) {
			float width = mScrollView.getWidth();
			float width_2;
			float[] m = new float[9];
			
			boolean check = false;
			Matrix matrix_Drag = mCurrMainLayout.getMatrix();
			matrix_Drag.getValues(m);
			float x = m[Matrix.MTRANS_X];
			
			// The page width is scaled by mTempZoom, the zoom of the last gesture.
			width_2 = mCurrMainLayout.getWidth()*mTempZoom;
			
			// A positive translation leaves a gap at the left edge; shift back by exactly that
			// amount.
			if (x > 0) {
				mTransX = -x;
				check = true;
			}else if (x + width_2 < width) {
				mTransX = width - (x + width_2);
				check = true;
			}
			
			if (check) {
				setTransData(false);
			}
			
			if (mAddVideo != null) {
				if (mAddVideo.isPlayingNow()) {
					mAddVideo.stopPlaying();
				}
			}
		}else {
			if (mMainLayout != null) {
				setZoomInit();
			}
		}
	}
	
	public void setFolderId(int fid) {
		mCurrFolderIndex = fid;
	}
	
	public void setSketchId(int sketchId) {
		mCurrIndex = sketchId;
	}
	
	public void setWideDisplay(boolean set) {
		mWideDisplay = set;
	}

	public void setCallback(Callback callback){
		mCallBack = callback;
	}

	public void setImageButtons(ImageButton favoritBtn, ImageButton AlarmBtn){
		mFavoritBtn = favoritBtn;
		mAlarmBtn = AlarmBtn;
	}
	
	public void setAlarmButton(ImageButton AlarmBtn){
		mAlarmBtn = AlarmBtn;
	}
	
	public void setPickMode(boolean set) {
		mIsPickMode = set;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		// Without storage permission, nothing below is set up, including the handler and the scale
		// detector.
		if( Util.getStoragePermission() == -1 ) {
			return;
		}
		mContentResolver = getActivity().getContentResolver();
		mTablet = getResources().getBoolean(R.bool.tablet);
		reFresh();
		// The resource is a percentage; 40 becomes 0.4.
		width_Ratio = (float)((double)(getResources().getInteger(R.integer.PANEL_WIDTH_RATIO))*0.01);
		mToast = Toast.makeText(getActivity(), R.string.inputcontent, Toast.LENGTH_SHORT);
		if( SettingInfo.mSize[0] <= 0 || SettingInfo.mSize[1] <= 0  ) {
			// mSize가 리셋된 경우 다시 읽음
			SettingInfo.mSize = SettingInfo.getCanvasSize( getActivity() );
			// Still no valid canvas size after rereading: show the error and close the activity.
			if( SettingInfo.mSize[0] <= 0 || SettingInfo.mSize[1] <= 0  ) {
				Util.callToast( mToast, R.string.size_error ); 
				getActivity().finish();
				return;
			}
		}
		// An existing folder (id above 0) with no memo counted is reported, and the callback
		// handles the empty case, so mCallBack must already be set.
		if(mCount == 0 && mCurrFolderIndex > 0){
			Util.callToast(mToast, R.string.not_exist);
			mCallBack.onMemoViewNoMemo();
		}
		
		// Created only once, so re-creating the activity keeps the same detector and handler.
		if(mScaleDetector==null){
			mScaleDetector = new ScaleGestureDetector(getActivity(), ScaleGesture);
		}

		if(mHandler == null){
			mHandler = new Handler(){
				@Override
				public void handleMessage(Message msg){
					super.handleMessage(msg);
					switch (msg.what) {
						// Broadcasts the motion status given in arg1 together with this package
						// name.
						case 17 : {
							Intent i = new Intent( );
							i.putExtra( "package", getActivity().getPackageName() );
							i.putExtra( "motion", msg.arg1 );
							i.setAction( "com.almero.action.motionstatus" );
							getActivity().sendBroadcast( i );
							break;
						}
							
						// Ends the motion lock set elsewhere.
						case 18 :
							mMotionLock = false;
							break;
							
						// Hides the zoom label, posted one second after a pinch ends.
						case 8:
							if(mZoomInfo != null) mZoomInfo.setVisibility(View.GONE);
							break;
							
						// Continues the slide show only while its layout is still visible, so a
						// stopped show does not restart.
						case 9:
							if(mSlideShowLayout != null){
								if(mSlideShowLayout.getVisibility() == View.VISIBLE){
									showSlide(mAniDelayTime);
								}
							}
							break;

						// Hides all four overscroll edge effects.
						case 11:
							if( mOverScrollUp != null )mOverScrollUp.setShow(false);
							if( mOverScrollDown != null )mOverScrollDown.setShow(false);
							if( mOverScrollLeft != null )mOverScrollLeft.setShow(false);
							if( mOverScrollRight != null )mOverScrollRight.setShow(false);
							break;
							
						// Pauses recordings and video and remembers where they stopped so playback
						// can be restored.
						case 20:
							if (mRecord != null && !mRecord.isEmpty()) {
								int max = mRecord.size();
								for (int i = 0; i < max; i++) {
									AddRecord record = mRecord.get(i);
									
									int recordState = record.getRecordState();
									
									// States 3 and 4 count as playing. Only the first such record
									// is saved, so at most one recording is restored.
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
								// States 2 and 3 mark a video worth restoring; stopping is decided
								// separately by isPlayingNow.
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
	
	private boolean		mTablet;
	private	boolean		mVideoRestore 			= false;
	private int			mVideoPosition			= 0;	
	private List<AddRecord>		mRecord  		= new ArrayList<AddRecord>();
	private List<AddRecord>		mTempRecord  	= new ArrayList<AddRecord>();
	private boolean		mRecordRestore	= false;	// 재생 중이던 녹음을 멈췄을 때 true 값
	private int			mRecordPosition	= 0;		// 멈춘 녹음의 재생 위치
	/**
	 * -1 means no recording was stopped.
	 */
	private int			mRecordIndex	= -1;
	float width_Ratio;
	
	private int							mFolderId;
	private String						mDir;
	private String						mTempDir;
	private int							mTempPosition;
	private SkyPenViewLayout			mCurrMainLayout;
	private ViewGroup					mCurrSubLayout;
	private SkyPenViewLayout			mNextMainLayout;
	private ViewGroup					mNextSubLayout;
	private SkyPenViewLayout			mViewMainLayout1;
	private SkyPenViewLayout			mViewMainLayout2;
	private ViewGroup					mViewSubLayout1;
	private ViewGroup					mViewSubLayout2;
	private View						mMainView;
	private int							mCurrFolderIndex;
	private int							mCurrIndex;
	private float						mTransX    = 0f;
	private float						mTransY    = 0f;
	private float						mNextTransX = 0f;
	private float						mTransYOffset = 0f;
	private float						mTransXOffset = 0f;
	private float						mZoom = 1f;
	private float						mTempZoom = 1f;
	/**
	 * mMinZoom is the zoom shown as 100%.
	 */
	private float						mMinZoom = 1f, mImgW, mImgH;
	
	private final int					TOUCH_MODE_NONE			= 0;
	private final int					TOUCH_MODE_DOWN			= 1;
	private final int					TOUCH_MODE_MOVE			= 2;
	
	private ViewGroup					mCurrImageView;
	private ViewGroup					mNextImageView;
	private ViewGroup					mViewImageView1;
	private ViewGroup					mViewImageView2;
	private int							mTemplateType;
	private int							mTemplateUserId;
	private int 						mNaviType 			= 0;
	private boolean						mDualWindow 			= false;

	// slide show
	private int							mAniDuration;
	private AlertDialog					mAniPopup;
	private AnimationSet				mAnimSet;
	private AnimationSet				mTransAniset;
	private int							mSlideIndex;
	private int							mSlideStatus			= 0;
	private int							mSelectedEffect			= 2;
	private int							mAniDelayTime			= 1;
	private boolean						mAniRepeat				= false;
	private boolean						mSlideResume			= false;
	private SlideShowInfo				mSlideInfo				= new SlideShowInfo();

	private ImageButton					mNextBtn;
	private ImageButton					mPrevBtn;

	// motion recognition
	private SensorManager				mSensorManager;
	private Sensor						mSensorMotionRecog;

	public boolean						mCheckAlarm				= false;
	private String						mPdfFilePath			= "";

	// feedback sound
	private final int					MASTER_STREAM_TYPE		= 1;
	private final float					MIN_FEEDBACK_VOLUME		= 0f;
	private final float					MAX_FEEDBACK_VOLUME		= 0.4f;
	private boolean						mMediaStop				= false;

	private ScaleGestureDetector.OnScaleGestureListener ScaleGesture;
}
