package com.almero.app.skypen.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Matrix;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.almero.app.skypen.R;
import com.almero.app.skypen.SkyPenFeature;
import com.almero.app.skypen.common.Util;
import com.almero.app.skypen.component.AniPopup;
import com.almero.app.skypen.component.listener.AddRecordListener;
import com.almero.app.skypen.component.listener.AddVideoListener;
import com.almero.app.skypen.data.fileinfo.SkyPenDataNormalByte;
import com.almero.app.skypen.page.customview.AddRecord;
import com.almero.app.skypen.page.customview.AddText;
import com.almero.app.skypen.page.customview.AddVideo;
import com.almero.app.skypen.page.customview.SkyPenPreviewImage;
import com.almero.app.skypen.page.customview.SkyPenViewLayout;

import java.io.File;
import java.io.FilenameFilter;
import java.util.List;

public class SkyPenViewFragment extends Fragment implements AddVideoListener, View.OnTouchListener, View.OnClickListener, SensorEventListener, SkyPenViewLayout.Callback, AddRecordListener, AddText.ViewListener {
    private ViewGroup mMainLayout;
    private ViewGroup mSlideShowLayout;
    private ScrollView    mScrollView;
    private SkyPenPreviewImage mPreviewImage;
    private ViewGroup mPageInfoLayout;
    private ViewGroup mPageInfoSubLayout;
    private Button mPageInfoView;
    private SkyPenViewLayout mCurrMainLayout;
    private SkyPenViewLayout mNextMainLayout;

    private ImageButton mNaviBackBtn;
    private ImageButton mNaviHideBtn;
    private ImageButton mNaviMenu;

    private Callback mCallBack;

    public boolean mCheckAlarm;
    private SkyPenDataNormalByte mMemoData;

    private int mPosition;
    private int mCount;
    private String mDir;
    private Toast mToast;
    private AniPopup mTransPopup;
    private AnimationSet mTransAniset;
    private int mTempPosition;
    private float mTempZoom;
    private float mZoom;
    private float mMinZoom;
    private float mImgW;
    private float mImgH;
    private float mTransX;
    private float mTransY;
    private float mNextTransX;
    private float mTransXOffset;
    private float mTransYOffset;
    private TextView mZoomInfo;
    private int mSlideStatus;
    private int mTouchMode;

    private List<AddRecord> mRecord;
    private int mRecordIndex;
    private boolean mRecordRestore;
    private int mRecordPosition;

    private AddVideo mAddVideo;
    private boolean mVideoRestore;
    private int mVideoPosition;

    /**
     * When isCover is false, playing media is stopped and its state remembered. When isCover is
     * true, playback resumes from the remembered position.
     */
    public void onCoverStatus(boolean isCover){
        if (!isCover){
            if (mRecord != null && !mRecord.isEmpty()){
                // Only the first record in state 3 or 4 is remembered, because the loop breaks
                // there. Of those two states, only state 3 is stopped.
                for (int i = 0; i < mRecord.size(); i++){
                    AddRecord tempRecord = mRecord.get(i);
                    int recordState = tempRecord.getRecordState();
                    if (recordState == 3 || recordState == 4){
                        mRecordRestore = true;
                        mRecordIndex = i;
                        mRecordPosition = tempRecord.getNowPosition();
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

                // The video is stopped whenever it is playing, even if its state was not one worth
                // restoring.
                if (mAddVideo.isPlayingNow()){
                    mAddVideo.stopPlaying();
                }
            }
        } else {
            if (mRecord != null && !mRecord.isEmpty()){
                if (mRecordRestore){
                    // mRecordIndex -1 means nothing to resume. The index is checked against the
                    // current list size because the list may have shrunk. The flags are cleared
                    // only after a successful resume.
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
                    // Video resumes only in portrait, but the restore flags are cleared in any
                    // orientation, so a landscape uncover drops the resume.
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
     * Stops any record in state 3 and finishes any in state 1. Other states are left as they are.
     * A null or empty list does nothing.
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

    private void setNextNote(int type) {
        // No new switch may start while a slide status other than 0 is set.
        if (mSlideStatus != 0) {
            return;
        }

        float x;
        float LIMIT_OFFSET = 100;

        x = mScrollView.getWidth();
        // viewOffset is half the scroll width, so the switch only starts when the view is wider
        // than 200 px (offset above LIMIT_OFFSET).
        float viewOffset = x/2;

        // Draw mode 4 marks a switch already running, so a second request is ignored until it
        // ends. A single note has nowhere to go and only gets a toast.
        if (mCurrMainLayout.getDrawMode() != 4 && mCount > 1 && Math.abs(viewOffset) > LIMIT_OFFSET) {
            mTouchMode = 2;
            mPreviewImage.setVisibility(View.INVISIBLE);
            if (mCurrMainLayout.getDrawMode() == 0){
                if (viewOffset > 0){
                    mTempPosition = mPosition + 1;
                    // Moving forward wraps around. For example, with mCount 5 and mPosition 4, the
                    // target becomes 0 and the "first" message is shown.
                    if (mTempPosition >= mCount){
                        mTempPosition = 0;
                        // Type 1 picks the backtrack messages and type 3 the motion messages. Any
                        // other type switches silently.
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
            // The video is stopped before the page is swapped out.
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

        // Mode 1 is only set by the block above, so the switch animation runs only when that block
        // was taken.
        if (mCurrMainLayout.getDrawMode() == 1) {
            mCurrMainLayout.setDrawMode(4);
            mCurrMainLayout.runSwitchViewByOffset(mNextMainLayout);
        }
    }

    private void setPrevNote(int type) {
        if (mSlideStatus != 0) {
            return;
        }

        float x;
        float LIMIT_OFFSET = 100;

        x = mScrollView.getWidth();
        // viewOffset is minus half the width. Once the width exceeds 200 px, the block below steps
        // back to the previous note, wrapping from the first to the last.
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
     * Returns false while any record is in state 1 or 3 or the video is playing. With no media at
     * all it returns true.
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
        float fixedImgWidth;
        float fixedImgHeight;

        int scrollWidth = mScrollView.getWidth();
        int scrollHeight = mScrollView.getHeight();


        boolean isTrans = false;

        // A stored rate of exactly 0 means no zoom is in progress, so the current rate mZoom is
        // the base. The old size must be computed before mTempZoom is overwritten on the next
        // lines.
        if (Float.compare(mTempZoom, 0.0f)==0) mTempZoom = mZoom;
        fixedImgWidth = mImgW * mTempZoom;
        fixedImgHeight = mImgH * mTempZoom;
        mTempZoom = tempZoom;

        // Clamp the requested rate to the range from mMinZoom to 6. The percentage shown and the
        // toasts below both use the clamped value.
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

        // Shift the translation by half the size change so the page grows or shrinks around its
        // centre. For example, with mImgW 1000 and a rate going from 1 to 2, the width goes from
        // 1000 to 2000 and valTransX moves 500 to the left.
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

        // The left edge has moved past the allowed offset, so mTransX is pulled back until the
        // page sits centred in the scroll width.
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

        // Toasts compare the clamped rate with the current one. The min and max toasts only appear
        // for type 3, when the rate does not change and equals exactly 1.0 or 6.0.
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

        // Types 2 and 3 pass true as the second argument and every other type passes false.
        if(type == 2 || type == 3) {
            setZoomData(isTrans, true);
        } else {
            setZoomData(isTrans, false);
        }

        // The preview image is shown only when the minimum rate is at least 1.
        if(mMinZoom >= 1.0f) {
            mPreviewImage.setVisibility(View.VISIBLE);
        } else {
            mPreviewImage.setVisibility(View.INVISIBLE);
        }

        // The percentage is relative to the minimum rate and is truncated. For example, mTempZoom
        // 1.0 with mMinZoom 0.5 shows "200%".
        mZoomInfo.setText(((int)(mTempZoom / mMinZoom * 100)) + "%");
    }

    /**
     * Each view is null-checked, so this can be called before the views are bound.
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
     * Types 0 and 1 show the navigation buttons. Any other value hides them, shows the system UI
     * and restores the page info background.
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
                    // This window flag bit is only cleared on SDK versions above 15. The changed
                    // attributes only take effect once setAttributes is called.
                    if (Build.VERSION.SDK_INT > 15){
                        _Params.oemFlags &= ~0x10;
                    }
                    mMainLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    win.setAttributes(_Params);
                }
                setPageInfoBg(false);
                break;
        }
    }

    private void setPageInfoBg(boolean status){
        // Display.getOrientation returns the screen rotation, so 0 means the natural rotation
        // rather than portrait as such.
        int orientation = getActivity().getWindowManager().getDefaultDisplay().getOrientation();
        if (mPageInfoSubLayout != null && mPageInfoView != null){
            if (status && (orientation == 0) && Util.getNavigationType(getActivity()) == 1){
                // The thin background and the negative dip margins are used only in rotation 0
                // with navigation type 1 and status true. Every other case falls back to the
                // normal background.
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

        // During a slide show the hide button is always removed. The page info layout can only
        // stay visible in rotation 0, with either the button hidden or the whole layout hidden
        // again.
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

    /**
     * Always false, so this fragment never reports text insert mode.
     */
    @Override
    public boolean getTextInsertMode() {
        return false;
    }

    /**
     * Reloads the memo data from mDir. If loading yields null, both the menu callback and
     * mCheckAlarm keep their old values.
     */
    public void updateAlarmState(){
        mMemoData = (SkyPenDataNormalByte)Util.loadData(getActivity(), mDir, 0);

        if (mMemoData != null){
            mCallBack.onMemoMenuInitCallBack(mMemoData.getAlarm());
            mCheckAlarm = mMemoData.getAlarm();
        }
    }

    /**
     * Disabled buttons are drawn at alpha 50 out of 255, about 20% opacity. The relayout is
     * requested so the change is shown.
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

    class AnimationListener implements Animation.AnimationListener {
        final int aniState;
        View nowAniView;

        private AnimationListener(int aniState_, View view_) {
            aniState = aniState_;
            nowAniView = view_;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        /**
         * The animation is cleared from the view first. State 0 also hides the popup layout, state
         * 5 only drops the set, and any other state does nothing more.
         */
        @Override
        public void onAnimationEnd(Animation animation) {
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

    }

    private class MotionRecogObserver extends ContentObserver{
        public MotionRecogObserver(Handler handler) {
            super(handler);
        }

        /**
         * Every change to the observed setting re-applies the motion sensor setup. The handler
         * given to the constructor decides which thread onChange runs on.
         */
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            setMotionRecogSensor();
        }
    }

    private class fileFilter implements FilenameFilter {
        @Override
        public boolean accept(File dir, String filename) {
            // The match is case sensitive. For example, "MemoView1.jpg" is accepted, while
            // "MemoView1_TEMP.jpg" and "MemoView1.JPG" are not.
            return filename.startsWith("MemoView") && (filename.endsWith(".jpg")) && (!filename.endsWith("_TEMP.jpg"));
        }
    }

    class MemoCaptureRunable implements Runnable{
        int captureState = -1;

        public MemoCaptureRunable(int state) {
            captureState = state;
        }

        @Override
        public void run() {
            // -1 means no toast. Only capture state 2 does any work, and only when the page has a
            // first child.
            int toastTextID = -1;
            if (mCurrMainLayout.getChildAt(0) != null){
                if (captureState == 2){
                    Uri fileUri = shareFileSave();
                    if (fileUri != null){
                        toastTextID = R.string.file_save;

                        // On success the saved file URI is broadcast and the open folder popup is
                        // shown instead of a toast. Only the failure message is toasted below.
                        Intent action = new Intent("com.almero.app.skypen.action.PIC_SAVE", fileUri);
                        getActivity().sendBroadcast(action);
                        showOpenFolderPopup();
                    }else{
                        toastTextID = R.string.file_savefail;
                    }
                }

                if (toastTextID != -1 && toastTextID != R.string.file_save) {
                    Util.callToast(mToast, toastTextID);
                }
            }
        }
    }

    public interface Callback {
        void onMemoMenuClick();
        void onMemoViewPageClick();
        void onMemoViewNoMemo();
        void onMemoDelete();
        void onMemoRefreshList();
        void onMemoViewMemoChange(int position);
        void onMemoViewMoveVnote(int position);
        void onMemoViewAniSet(int state);
        void onMemoViewDeleteMemo(int position);
        void onMemoViewInitCallBack();
        void onMemoMenuInitCallBack(boolean isMenu);
        void onMemoViewAniStop();
        int getActionbarButtonWidth();
        void onMemoViewUpdateFolderId(int position, int count);
    }
}
