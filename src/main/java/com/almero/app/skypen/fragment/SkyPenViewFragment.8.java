package com.almero.app.skypen.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.almero.app.skypen.R;
import com.almero.app.skypen.SkyPenConst;
import com.almero.app.skypen.adapter.SharedListAdapter;
import com.almero.app.skypen.common.Util;
import com.almero.app.skypen.component.AniPopup;
import com.almero.app.skypen.component.listener.AddRecordListener;
import com.almero.app.skypen.component.listener.AddVideoListener;
import com.almero.app.skypen.data.fileinfo.SkyPenDataNormalByte;
import com.almero.app.skypen.page.customview.AddRecord;
import com.almero.app.skypen.page.customview.AddText;
import com.almero.app.skypen.page.customview.AddVideo;
import com.almero.app.skypen.page.customview.SkyPenOverScroll;
import com.almero.app.skypen.page.customview.SkyPenPreviewImage;
import com.almero.app.skypen.page.customview.SkyPenViewLayout;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class SkyPenViewFragment extends Fragment implements AddVideoListener, View.OnTouchListener,
        View.OnClickListener, SensorEventListener, SkyPenViewLayout.Callback, AddRecordListener, AddText.ViewListener {

    /**
     * mTouchMode is 0 when idle or scaling, 1 after a press, and 2 while panning or sliding.
     * mTempPosition is the index of the page being slid in.
     */
    private int mCount, mPosition, mTempPosition, mSlideStatus, mTouchMode;

    private ImageButton mAlarmBtn;

    private Cursor mCursor;

    /**
     * These are host hooks the fragment reports memo view events through.
     */
    public interface Callback {

        void onMemoViewMemoChange(int status);

        void onMemoViewAniSet(int action);

        void onMemoViewMoveVnote(int action);

        int getActionbarButtonWidth();

        void onMemoViewAniStop();

        void onMemoViewNoMemo();

        void onMemoMenuClick();

        void onMemoDelete();

        void onMemoRefreshList();

        void onMemoViewInitCallBack();
        
        void onMemoMenuInitCallBack(boolean alarmcheck);

        void onMemoViewUpdateFolderId(int action, int folderid);

        void onMemoViewPageClick();
        
        void onMemoViewDeleteMemo(int position);
    }

    private Callback mCallBack;

    private SkyPenViewLayout mCurrMainLayout, mNextMainLayout;

    private ViewGroup mMainLayout;

    private SkyPenPreviewImage mPreviewImage;

    private Toast mToast;

    private AddVideo mAddVideo;

    private List<AddRecord> mRecord;

    // overscroll
    private SkyPenOverScroll mOverScrollUp, mOverScrollDown, mOverScrollLeft, mOverScrollRight;

    // touch and zoom
    private ScaleGestureDetector mScaleDetector;

    /**
     * mStartPosX stays at the press point for the slide distance. mPrevPosX/Y follow the last
     * applied pan.
     */
    private float mPrevPosX, mPrevPosY, mStartPosX;

    private float mTransX, mTransY, mNextTransX;

    private float mZoom, mTempZoom, mMinZoom;

    private float mImgW;

    // menu
    public boolean mCheckAlarm;

    private String mPdfFilePath;

    private Dialog mSharePopup;

    private SkyPenDataNormalByte mMemoData;

    // animation
    private AniPopup mTransPopup;

    private ScrollView mScrollView;

    private AnimationSet mTransAniset;

    class AnimationListener implements Animation.AnimationListener {
        final int aniState;

        View nowAniView;

        private AnimationListener(int aniState_, View view_) {
            aniState = aniState_;
            nowAniView = view_;
        }

        /**
         * State 0 is the closed popup, which is hidden again at the end. State 5 only clears the
         * set. Other states leave mTransAniset as it is.
         */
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
     * The callback fires only when the alarm button exists.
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
     * A non-null aniset makes this call do nothing. The popup state is set before any animation
     * starts.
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
                // On close the layout is hidden right away. The listener still clears mTransAniset
                // and re-hides it when the animation ends.
                targetView.mViewLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        switch (requestCode) {
            // The alarm result fills index, time and mode, and each defaults to 0 when its extra
            // is absent. Every result that carries data ends in a save.
            case 8:
                if (mMemoData != null && intent != null) {
                    if (resultCode == Activity.RESULT_OK) {
                        mMemoData.setAlarmSetIndex(intent.getIntExtra("MEMO_ALARM_INDEX", 0));
                        mMemoData.setAlarmTimeData(intent.getLongExtra("ALARM_DATE", 0));
                        mMemoData.setAlarmModeData(intent.getIntExtra("ALARM_MODE", 0));
                        // The cursor returns to mPosition when it holds more than one row, and to
                        // its first row otherwise.
                        if (mCursor.getCount() > 1) {
                            mCursor.moveToPosition(mPosition);
                        } else {
                            mCursor.moveToFirst();
                        }
                        changeAlarmBtn(true);
                        // This toggles mCheckAlarm rather than setting it.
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
            case 22:
                if (mAddVideo != null) {
                    mAddVideo.setPlayEnable(true);
                }
                if (mMainLayout != null) {
                    // The zoom is reset only when the page is still at minimum zoom, so a zoomed
                    // view keeps its position.
                    if (mZoom == mMinZoom) {
                        setZoomInit();
                    }
                }
                break;
            case 13:
                // The temp folder is removed whatever the result. On success the PDF is sent to
                // the media scanner before the folder popup opens.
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
     * No matching activity does nothing. A single match is launched directly, without the shared
     * image attached.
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
                // Several matches are sorted by label. Then the first smartbeam entry and the
                // first entry from this package are removed, one of each at most.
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
                // The items and icons are built from the filtered list, so the index the dialog
                // reports still matches the list.
                CharSequence[] items = new CharSequence[list.size()];
                Drawable itemsDrawble[] = new Drawable[list.size()];

                for (int i = 0; i < list.size(); i++) {
                    ResolveInfo info = list.get(i);
                    items[i] = info.loadLabel(mPm).subSequence(0, info.loadLabel(mPm).length());
                    itemsDrawble[i] = info.loadIcon(mPm);
                }

                SharedListAdapter mAlgAdapter = new SharedListAdapter(getActivity(), items, itemsDrawble);

                mSharePopup = new AlertDialog.Builder(getActivity()).setTitle(R.string.sendtitle)
                        .setAdapter(mAlgAdapter, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // The share image is saved only once an entry is picked. Any
                                    // failure, including a failed launch, shows a toast.
                                    Uri uri = shareFileSave();
                                    resolvedIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                    startResolvedActivity(resolvedIntent, list.get(which));
                                } catch (Exception e) {
                                    Util.callToast(mToast, R.string.not_excute_app);
                                }
                            }
                        }).create();

                mSharePopup.show();
                // The field is cleared on dismiss, so a stale dialog is never reused.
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
     * This makes the given intent explicit by setting its component, so it changes the caller's
     * intent.
     */
    private void startResolvedActivity(Intent intent, ResolveInfo info) {
        ActivityInfo ai = info.activityInfo;
        intent.setComponent(new ComponentName(ai.applicationInfo.packageName, ai.name));

        startActivity(intent);
    }

    /**
     * This renders the current page at its own size, saves it as JPEG, registers it in the media
     * store, and recycles the bitmap after the export.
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

    /**
     * Every event is consumed, including those ignored while there are no memos or while
     * mSlideStatus is nonzero.
     */
    @Override
    public boolean onTouch(View arg0, MotionEvent event) {

        if (mCount == 0)
            return true;

        if (mSlideStatus != 0)
            return true;

        // With two or more pointers, a slide in progress (mode 1) is finished instead of zoomed.
        // Otherwise mTouchMode 0 hands the gesture to the scale detector, and its exceptions are
        // only printed.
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
                    // While the popup is open, a tap outside its bounds closes it. Touches inside
                    // the band of the action bar height plus 24 dp are ignored and leave the popup
                    // open.
                    if (mTransPopup.getPopupState() != 0) {
                        if (mPrevPosY < getActivity().getActionBar().getHeight() + Util.getPxFromDip(getActivity(), 24)) {
                            break;
                        }
                        // The popup bounds are shifted by the page position and the same action
                        // bar plus 24 dp offset, so they line up with the event coordinates.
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

                        float mTmpFloats[] = new float[9];
                        Matrix matrix = mCurrMainLayout.getMatrix();
                        matrix.getValues(mTmpFloats);
                        float tranX = mTmpFloats[Matrix.MTRANS_X];
                        float tranY = mTmpFloats[Matrix.MTRANS_Y];

                        if (mCurrMainLayout.getDrawMode() == 0) {

                            nowVw = mCurrMainLayout.getWidth() * mTempZoom;
                            nowVh = mCurrMainLayout.getHeight() * mTempZoom;

                            // Horizontal panning is only possible when the zoomed page is wider
                            // than the scroll view. tranX is the live x translation read from the
                            // view matrix, so it is 0 at the left edge and negative once panned.
                            if (nowVw > nowSvw) { // zoomed view wider than the scroll view
                                if (event.getX() - mPrevPosX > 0) { // pointer is right.
                                                                    // image left.
                                    if (Float.compare(tranX, 0.0f) != 0) {
                                        // This pans only while the left edge stays left of 0.
                                        // Otherwise mTransX is shifted by -tranX, which lands the
                                        // edge exactly at 0 and shows the left glow. Example:
                                        // tranX -30 with a +50 drag gives 20, so mTransX grows by
                                        // 30, not 50.
                                        if ((event.getX() - mPrevPosX + tranX) < 0) {
                                            setTrans = true;
                                            mTransX += event.getX() - mPrevPosX;
                                            // mPrevPosX moves only when a pan is applied. A
                                            // blocked drag keeps measuring from the last applied
                                            // point.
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
                                    // The pan range is nowVw - nowSvw. Example: a 1000 px page at
                                    // zoom 1.5 in a 1000 px scroll view gives 500. With tranX
                                    // -480, a 30 px drag left gives 510, which is not below 500,
                                    // so nothing pans and the right glow shows.
                                    if (Math.abs(tranX - (mPrevPosX - event.getX())) < nowVw - nowSvw) {
                                        setTrans = true;
                                        mTransX += event.getX() - mPrevPosX;
                                        mPrevPosX = event.getX();
                                    } else {
                                        mOverScrollRight.setShow(true);
                                    }
                                }
                            }
                            // When nothing panned, a horizontal swipe turns into a page slide. It
                            // must travel more than 100 px from mStartPosX, and there must be at
                            // least two memos.
                            if (!setTrans) {// change move check.
                                float mTempOffst = mStartPosX - event.getX();
                                if (mCurrMainLayout.getDrawMode() != 4 && mCount > 1) {
                                    if (Math.abs(mTempOffst) > 100) {
                                        mTouchMode = 2;
                                        mPreviewImage.setVisibility(View.INVISIBLE);
                                        if (mCurrMainLayout.getDrawMode() == 0) {
                                            // A positive offset means the finger moved left. That
                                            // brings in the following page in draw mode 2. A
                                            // negative offset brings in the preceding page in mode
                                            // 3.
                                            if (mTempOffst > 0) {
                                                // Page indexes wrap around. With mCount 5, position
                                                // 4 moves to 0, and position 0 moving back goes to
                                                // 4.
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

                                        // Both layouts get the scroll view width and the same
                                        // negative offset, so they slide together by the finger
                                        // distance.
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

                            if (nowVh > mScrollView.getHeight()) {
                                if (event.getY() - mPrevPosY > 0) { // pointer is
                                                                    // down,
                                                                    // image up.
                                    if (tranY < 0) {
                                        // This mirrors the horizontal case. The top edge is
                                        // clamped at 0 by subtracting tranY, and the top glow
                                        // shows.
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
                                    // Downward panning is allowed while the scroll view height
                                    // plus the resulting offset stays below the zoomed height.
                                    // Past that point the bottom glow shows instead.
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

                        // A pan consumes this move. mTouchMode 2 keeps later moves in pan
                        // handling, and any playing video is stopped first.
                        if (setTrans) { // pan inside the zoomed page, no page change
                            if (mAddVideo != null && mAddVideo.isPlayingNow()) {
                                mAddVideo.stopPlaying();
                            }
                            mTouchMode = 2;

                            setTransData(false);

                        } else {
                            // change move and zoom.Layout check
                            Rect rt = new Rect();
                            mCurrMainLayout.getDrawingRect(rt);
                            // If the finger leaves the layout's drawing rect during a slide (mode
                            // 1), the slide is finished through mode 4 and the event ends here.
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
                    // Only mOverScrollUp is null-checked, so all four glows must be created
                    // together.
                    if (mOverScrollUp != null) {
                        mOverScrollUp.setShow(false);
                        mOverScrollDown.setShow(false);
                        mOverScrollLeft.setShow(false);
                        mOverScrollRight.setShow(false);
                    }
                    if (mTouchMode != 0) {
                        mTouchMode = 0;

                        // Lifting the finger mid-slide (mode 1) always finishes the switch through
                        // mode 4.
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
     * This returns 0 when nothing plays and 1 for a record in state 1. It returns 2 for state 3,
     * or for state 4 when type is 1 or the record is not media. A playing video overrides all of
     * these with 3.
     */
    @Override
    public int mediaPlayingCheck(int type, RelativeLayout media) {
        int playState = 0;
        if (mRecord != null && !mRecord.isEmpty()) {
            // The first record in state 1, 3 or 4 decides the result, and later records are not
            // examined.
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
     * The running animation is cancelled first, so the new scale does not compete with an old one.
     * When onScreen is false, only the scale changes and the translation is left as it is.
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
            // The animated path locks motion, and the direct path does not.
            setMotionLock(true);
        } else {
            if (onScreen) {
                mCurrMainLayout.setTranslationX(mTransX);
                mCurrMainLayout.setTranslationY(mTransY);
            }
            mCurrMainLayout.setScaleX(mTempZoom);
            mCurrMainLayout.setScaleY(mTempZoom);
        }

        // The preview image shows only when the minimum zoom is at least 1.0.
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
    
    
}
