package com.almero.app.skypen.fragment;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.almero.app.skypen.R;
import com.almero.app.skypen.SkyPenFeature;
import com.almero.app.skypen.common.RecycleUtils;
import com.almero.app.skypen.common.Util;
import com.almero.app.skypen.component.AniPopup;
import com.almero.app.skypen.component.SlideShowInfo;
import com.almero.app.skypen.component.listener.AddRecordListener;
import com.almero.app.skypen.component.listener.AddVideoListener;
import com.almero.app.skypen.data.fileinfo.SkyPenDataNormalByte;
import com.almero.app.skypen.page.customview.AddImage;
import com.almero.app.skypen.page.customview.AddItemParent;
import com.almero.app.skypen.page.customview.AddRecord;
import com.almero.app.skypen.page.customview.AddText;
import com.almero.app.skypen.page.customview.AddVideo;
import com.almero.app.skypen.page.customview.SkyPenOverScroll;
import com.almero.app.skypen.page.customview.SkyPenPreviewImage;
import com.almero.app.skypen.page.customview.SkyPenViewLayout;

import java.io.File;
import java.io.FilenameFilter;
import java.util.List;
import java.util.Locale;

public class SkyPenViewFragment extends Fragment implements AddVideoListener, View.OnTouchListener, View.OnClickListener, SensorEventListener, SkyPenViewLayout.Callback, AddRecordListener, AddText.ViewListener{ 

    public interface Callback {
        public void onMemoViewNoMemo();
        public void onMemoViewMemoChange(int folderIndex);
        public void onMemoViewDeleteMemo(int folderIndex);
        public void onMemoViewPageClick();
        public void onMemoViewAniSet(int bAniMode);
        public void onMemoViewAniStop();
        public void onMemoViewMoveVnote(int folderIndex);
        public void onMemoViewInitCallBack();
        public void onMemoViewUpdateFolderId(int totalPage, int folderIndex);
        public void onMemoMenuClick();
        public void onMemoMenuInitCallBack(boolean bAlarm);
        public void onMemoRefreshList();
        public void onMemoDelete();
        public int  getActionbarButtonWidth();
    }

    private View mMainView;
    private ScrollView mScrollView;
    private ViewGroup mMainLayout;
    private SkyPenViewLayout mCurrMainLayout;
    private SkyPenViewLayout mNextMainLayout;

    private ViewGroup mCurrImageView;
    private ViewGroup mNextImageView;

    private SkyPenOverScroll mOverScrollUp;
    private SkyPenOverScroll mOverScrollDown;
    private SkyPenOverScroll mOverScrollLeft;
    private SkyPenOverScroll mOverScrollRight;

    private ViewGroup mCurrSubLayout;
    private ViewGroup mNextSubLayout;

    private ViewGroup mViewSubLayout1;
    private ViewGroup mViewSubLayout2;
    private ViewGroup mViewImageView1;
    private ViewGroup mViewImageView2;
    private SkyPenViewLayout mViewMainLayout1;
    private SkyPenViewLayout mViewMainLayout2;
    private ViewGroup mPageInfoLayout;
    private ViewGroup mPageInfoSubLayout;
    private ViewGroup mSlideShowLayout;

    private int mCurrFolderIndex;

    private SkyPenPreviewImage mPreviewImage;
    private Button mPageInfoView;;

    private SkyPenDataNormalByte mMemoData;

    private int mCurrIndex;
    private int mPosition;
    private int mSlideIndex;

    private TextView mZoomInfo;
    private ScaleGestureDetector mScaleDetector;

    private ImageButton mAlarmBtn;
    private ImageButton mFavoritBtn;
    private ImageButton mNaviBackBtn;
    private ImageButton mNaviHideBtn;
    private ImageButton mNaviMenu;
    private String mDir;
    private String mTempDir;
    private Handler mHandler;
    private int mCount;
    private Cursor mCursor;
    private ContentResolver mContentResolver;
    private Toast mToast;
    private ImageView mAnimationView;
    private ImageView mDummyView;
    private AnimationSet mAnimSet;
    private AnimationSet mTransAniset;
    private int mSelectedEffect;
    private int mSlideStatus;
    private boolean mSlideResume;
    private int mAniDelayTime;
    private AniPopup mTransPopup;
    private Dialog mSharePopup;
    private AlertDialog mAniPopup;
    private AlertDialog mDeletePopup;
    private AlertDialog mAlarmPopup;
    public boolean mCheckAlarm;
    private int mNaviType;
    private boolean mWideDisplay;
    private SensorManager mSensorManager;
    private Sensor mSensorMotionRecog;
    private Callback mCallBack;
    private MotionRecogObserver mMotionRecogObserver;
    private boolean mMotionLock;
    private AlertDialog mOpenFolderPopup;
    private boolean mMediaStop;
    private boolean mVideoRestore;
    private int mVideoPosition;
    private boolean mRecordRestore;
    private int mRecordPosition;
    private int mRecordIndex;
    private AddVideo mAddVideo;
    private AddVideo mTempAddVideo;
    private List<AddRecord> mRecord;
    private List<AddRecord> mTempRecord;
    private List<AddItemParent> mAddItems;  /// item type 0 : AddImage
    private List<AddItemParent> mTempAddItems;  /// item type 0 : AddImage
    private SkyPenDataNormalByte mTempMemoData;
    private SlideShowInfo mSlideInfo;


    private class fileFilter implements FilenameFilter {

        @Override
        public boolean accept(File dir, String filename) {
            // Accepts names such as "MemoView_1.jpg" but rejects "MemoView_1_TEMP.jpg", so a
            // page's temporary image is never returned as its preview.
            return filename.startsWith("MemoView") && filename.endsWith(".jpg") && !filename.endsWith("_TEMP.jpg");
        }

    }

    ///// send Vnote
    public void callSendVnote(){

        boolean bNeedUpdateUI = false;

        setAddedComponent(false);
        mCallBack.onMemoViewMoveVnote(mCurrIndex);

        // The moved page was the first index, so the next page becomes the first index
        if(mCurrFolderIndex == mCurrIndex){
            // With a single page there is no following page, so mCurrFolderIndex is left unchanged
            // and no broadcast is sent.
            if(mCount > 1){
                mCurrFolderIndex = getIdByPosition(mPosition+1);
                bNeedUpdateUI = true;
            }       
        }

        reFreshCursor();

        if(0 < mCount) {
            // If the moved page was the last one, the position is clamped. For example, a count of
            // 3 after the refresh with mPosition 3 gives mPosition 2.
            if(mPosition >= mCount){
                mPosition = (mCount - 1);
            }    

            {
                mCurrIndex = getIdByPosition(mPosition);
                mDir = getDirByPosition(mPosition);

                // The old data is cleared before the page at the new position is loaded in its
                // place.
                if(mMemoData != null) {
                    mMemoData.clearAll();
                    mMemoData = null;
                }
                mMemoData = (SkyPenDataNormalByte)Util.loadData(getActivity(), mDir, 0);        
                initImageView();
                setPageInfo();

                // The broadcast goes out only when the first page changed. Receivers match the
                // extra keys by their exact strings, so keep them as spelled.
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

        // This runs in both branches, including when no memo is left.
        mCallBack.onMemoDelete();

        Util.updateFirstPageFavorite(getActivity(), mCurrFolderIndex);
        resetAlarm();
        Util.callToast(mToast, R.string.secret_move_done);

    }

    // Closes the slide show or the transition popup; returns true if the key was handled
    public boolean backKey(){
        // A visible slide show is closed before the transition popup is checked, so one back press
        // handles only one of them.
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
     * Drops every view and data reference and releases the held media, dialogs, cursor and handler
     * messages. After this call, the fragment's fields are null until the views are built again.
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
            // Children are recycled while they are still attached, and only then removed.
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

            // Keep-screen-on is released only when a slide show status is set.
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

        // Pending messages 9, 8, 11 and 17 are removed before the handler is dropped, so none of
        // them runs against the views released above.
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
        
        // Each entry frees its own resources before the list is emptied. Null entries are skipped.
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
        System.gc();
    }

    /**
     * Expects child 0 to be an ImageView. Its drawable is released before the children are
     * removed.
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

        // A permission value of -1 skips all of the resume work below.
        if(storagePermission != -1){

            // Hand gesture sensing is used only on non-wide displays.
            if (SkyPenFeature.USE_HAND_GESTURE && mWideDisplay == false) {
                // motion recognition sensor
                mSensorMotionRecog = mSensorManager.getDefaultSensor(24);
                setMotionRecogSensor();
                controlMotionRecogObserver(true); 
            }

            if(mDir != null){
                if(mMemoData != null) {
                    mMemoData.clearAll();
                    mMemoData = null;
                }
                // Memo data is reloaded from mDir on every resume, replacing the copy held before.
                mMemoData = (SkyPenDataNormalByte)Util.loadData(getActivity(), mDir, 0);

                if(mMemoData != null){
                    mCallBack.onMemoMenuInitCallBack(mMemoData.getAlarm());
                    mCheckAlarm = mMemoData.getAlarm();
                }

                if(mSlideShowLayout != null){
                    if(mSlideShowLayout.getVisibility() == View.VISIBLE){
                        // Restarts message 9 after 1000 ms. It is the counterpart of the removal
                        // in onPause() for the same status.
                        if(mSlideStatus == 1){
                            mHandler.sendEmptyMessageDelayed(9, 1000L);
                            Util.callToast(mToast, R.string.ani_resume);
                        }
                    }else{
                        if(mSlideResume == true){
                            mAnimSet = animationSetting(mSelectedEffect);
                            // The restart is posted to mCurrMainLayout's queue instead of running
                            // inside onResume().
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
                        mRecord.get(i).setClickEnable(true);
                    }
                    // The saved record resumes only while mRecordIndex is still inside the list.
                    // Otherwise the restore flags stay set.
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
                    if(mVideoRestore == true){
                        // Playback resumes only in portrait, but the saved position is cleared in
                        // either orientation.
                        int orientation = getResources().getConfiguration().orientation;
                        if(orientation == Configuration.ORIENTATION_PORTRAIT){
                            mAddVideo.resumePlaying(mVideoPosition);
                        }
                        mVideoRestore = false;
                        mVideoPosition = 0;
                    }
                }
                
                if(mAddItems != null && !mAddItems.isEmpty()){
                    for(int i = 0; i < mAddItems.size(); i++){
                        if(mAddItems.get(i) != null && mAddItems.get(i).getItemType() == 0){
                            AddImage addimage = (AddImage)mAddItems.get(i);
                            // Items of type 0 with tag 6 get their flash icon restarted. onPause()
                            // stops the same items.
                            if(addimage.getItemTag() == 6){
                                addimage.setFlashIconRun(true);
                            }
                        }
                    }
                }

                // The navigation type is re-read on each resume, and the bar is rebuilt only when
                // it changed.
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

        // An active draw mode is switched to 4 and its switch is run before the fragment pauses.
        // onConfigurationChanged() does the same.
        if(mCurrMainLayout != null && mCurrMainLayout.getDrawMode() != 0){
            mCurrMainLayout.setDrawMode(4);
            mCurrMainLayout.runSwitchViewByOffset(mNextMainLayout);
        }

        if(mSharePopup != null){
            mSharePopup.dismiss();
            mSharePopup = null;
        }

        if(mTransPopup.getPopupState() != 0){
            aniSelectmodeCall(mTransAniset, mTransPopup, 0, false);
        }

        if(mSlideShowLayout != null){
            if(mSlideShowLayout.getVisibility() == View.VISIBLE){
                if(mSlideStatus == 1){ 
                    mHandler.removeMessages(9);
                }
            }
        }

        // Records whether any record or video was stopped, which decides whether message 20 is
        // sent below.
        mMediaStop = false;
        if(mRecord != null && !mRecord.isEmpty()){
            for(int i = 0; i < mRecord.size(); i++){
                AddRecord addrecord = mRecord.get(i);
                addrecord.setClickEnable(false);
                // Only the first record in state 3 or 4 is saved and stopped; the loop ends there.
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
        	// The position is saved for video states 2 and 3. Stopping depends only on
        	// isPlayingNow().
        	if(mAddVideo.getVideoState() == 2 || mAddVideo.getVideoState() == 3){
        		mVideoRestore = true;
        		mVideoPosition = mAddVideo.getNowPosition();

        	}

        	if(mAddVideo.isPlayingNow() == true){
        		mAddVideo.stopPlaying();
        		mMediaStop = true;
        	}
        }
        
        // Message 20 is sent after 1000 ms only when nothing was stopped above.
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

        // The sensor is always unregistered here. The observer is turned off only when hand
        // gestures are enabled, matching onResume().
        unsetMotionRecogSensor();
        mSensorManager.unregisterListener(this);
        if (SkyPenFeature.USE_HAND_GESTURE ) {
            controlMotionRecogObserver(false);
        }
    }

    @Override
    public void onDestroyView() {
        // Resources are released before the framework tears down the view.
        clearResource();
        super.onDestroyView();
    }

    /**
     * Returns null past the last position, then the first matching image in the page directory,
     * and falls back to the directory path itself. File.listFiles() gives no order, so "first" is
     * not a sorted choice.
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

    public static String getDatePattern(){
        String locale = Locale.getDefault().toString();

        // Both letter cases of the Korean locale string get the Korean-style pattern.
        if ("ko_KR".equals(locale) || "ko_kr".equals(locale))
            return "yyyy/MM/dd EEEE hh:mm aa";
        else
            return "EEE. MM dd yyyy, hh:mm aa";

    }

    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus == true) {           
            setMotionRecogSensor();
        } else {
            unsetMotionRecogSensor();
        }       
        // The motion lock is set whether focus was gained or lost.
        setMotionLock(true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // Media is halted and the page views are rebuilt before the framework handles the change.
        if(mAddVideo != null && mAddVideo.isPlayingNow() == true){
            mAddVideo.stopPlaying();
        }
        haltAddRecord();
        initImageView();
        aniSelectmodeCall(mTransAniset, mTransPopup, 0, false);

        if(mSlideStatus != 0){
            setAnimView();
        }
        setPageInfoBg(checkHideNavi());
        super.onConfigurationChanged(newConfig);
        // The draw mode is handled only after super.onConfigurationChanged(), on the rebuilt
        // layout.
        if(mCurrMainLayout.getDrawMode() != 0){
            mCurrMainLayout.setDrawMode(4);
            mCurrMainLayout.runSwitchViewByOffset(mNextMainLayout);
        }
        setMotionLock(true);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }    

}
