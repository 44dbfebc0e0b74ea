package com.almero.app.skypen.fragment;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.SensorEventListener;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.almero.app.skypen.R;
import com.almero.app.skypen.SkyPenConst;
import com.almero.app.skypen.SkyPenFeature;
import com.almero.app.skypen.adapter.CustomArrayAdapter;
import com.almero.app.skypen.common.Util;
import com.almero.app.skypen.component.AddRecordInfoByte;
import com.almero.app.skypen.component.AddVideoInfo;
import com.almero.app.skypen.component.listener.AddRecordListener;
import com.almero.app.skypen.component.listener.AddVideoListener;
import com.almero.app.skypen.data.fileinfo.SkyPenDataNormalByte;
import com.almero.app.skypen.page.customview.AddRecord;
import com.almero.app.skypen.page.customview.AddText;
import com.almero.app.skypen.page.customview.AddVideo;
import com.almero.app.skypen.page.customview.SkyPenViewLayout;
import java.util.List;

/**
 * Fragment that shows one memo page with its voice records and video, and prepares the
 * neighbouring page in parallel. It handles the favorite, slideshow and delete actions for the
 * shown page.
 */
public class SkyPenViewFragment extends Fragment implements AddVideoListener,
        View.OnTouchListener, View.OnClickListener,
        SensorEventListener, SkyPenViewLayout.Callback, AddRecordListener, AddText.ViewListener {

    /**
     * Implemented by the host. The view reports page changes, deletes and menu events through it.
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
     * Data, directory, record views and video for the shown page. They are drawn into
     * mCurrSubLayout.
     */
    private SkyPenDataNormalByte mMemoData;
    private String mDir;
    private int mPosition, mCurrIndex, mCount;
    /**
     * The same set for the neighbouring page. It is drawn into mNextSubLayout so that page is
     * ready before it becomes current.
     */
    private SkyPenDataNormalByte mTempMemoData;
    private String mTempDir;

    private ViewGroup mNextSubLayout, mCurrSubLayout;

    private List<AddRecord> mRecord;
    private List<AddRecord> mTempRecord;

    private AddVideo mAddVideo, mTempAddVideo;

    private float mImgW, mImgH;

    private boolean mIsPickMode = false;

    private AlertDialog mDeletePopup;

    private Callback mCallBack;
    private ImageButton mFavoritBtn;

    private boolean mTablet, mWideDisplay;
    private Toast mToast;

    //for anim
    private int mAniDuration, mSelectedEffect, mAniDelayTime, mCurrFolderIndex;
    private AlertDialog mAniPopup;
    private AnimationSet mAnimSet;
    private boolean mAniRepeat, mCheckFavorite;
    public boolean mCheckAlarm;
    /**
     * Only one slideshow dialog may exist, so any earlier one is dismissed and dropped before a
     * new one is built.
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
        // Position 1 is the default speed. Its mapping below gives 300 ms duration and 300 ms
        // delay.
        speedSpinner.setSelection(1);
        speedSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {
                // Positions 0 to 2 use the same value for duration and delay. Positions 3 and 4
                // keep a 500 ms duration but lengthen the delay to 800 and 1000 ms. Any other
                // position keeps the previous values.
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
        // Default effect is 2. The position is stored unchanged as the effect number 0 to 4.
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
                // Settings are read only on Done. Cancel leaves mAniRepeat, mAnimSet and any
                // running slideshow untouched.
                public void onClick(DialogInterface dialog, int id) {
                    mAniRepeat = aniRepeat.isChecked();
                    mAnimSet = animationSetting(mSelectedEffect);
                    startSlideShow(mAniDelayTime, mPosition);
                }
            }).setNegativeButton(R.string.cancel, null);
        mAniPopup = aniPopup.create();
        mAniPopup.setOnShowListener(new DialogInterface.OnShowListener() {
            // If the speed spinner has focus when the dialog opens, focus moves to the Cancel
            // button instead.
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
     * With true, the shown page is reloaded from mDir and its video and voice records are rebuilt.
     * With false, only the views are removed; mMemoData is kept.
     */
    public void setAddedComponent(boolean set) {
        if (set) {
            // Old data is cleared before reloading so two copies of the page are never held at
            // once.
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
     * Same as setAddedComponent, but for the neighbouring page in mTempDir.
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
     * Loads the page data only if it is not loaded yet. Nothing happens while mDir is null or when
     * loading fails.
     */
    public void setAddFavorite() {
        if (mDir != null) {
            if (mMemoData == null) {
                mMemoData = (SkyPenDataNormalByte) Util.loadData(getActivity(), mDir, 0);
            }
            if (mMemoData != null) {
                // Any nonzero favorite state counts as favorite.
                int pvalue = Util.getFavoriteState(getActivity(), mCurrIndex);
                if (pvalue == 0)
                    mCheckFavorite = false;
                else
                    mCheckFavorite = true;
                mFavoritBtn.setActivated(mCheckFavorite);
                mCheckAlarm = mMemoData.getAlarm();
                changeAlarmBtn(mCheckAlarm);
                // The favorite button is shown here only on narrow, non-tablet displays.
                if (!mWideDisplay && !mTablet) {
                    enableFavorite(true);
                }
            }
        }
    }

    /**
     * Pick mode always hides the button, even when enable is true.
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
     * Calling this again is safe: earlier neighbour records are removed first, so views are not
     * duplicated.
     */
    public void setTempAddVoiceRec() {
        if (mTempDir != null && mTempMemoData != null) {
            setTempRemoveVoiceRec();

            List<AddRecordInfoByte> recordInfo = mTempMemoData.getAddRecordInfo();
            if (recordInfo != null && !recordInfo.isEmpty()) {
                for (int i = 0; i < recordInfo.size(); i++) {
                    AddRecordInfoByte tempInfo = recordInfo.get(i);
                    String recordPath = tempInfo.mRecordPath;
                    // A stored path holding "/rec" has its first 5 characters dropped, so
                    // "/rec/a.amr" becomes "a.amr". It is then rebuilt as mTempDir + "/rec/a.amr".
                    if (recordPath != null && recordPath.indexOf("/rec") >= 0) {
                        recordPath = recordPath.substring("/rec".length() + 1, recordPath.length());
                    }
                    String path = mTempDir + "/rec/" + recordPath;
                    int width = (int) getResources().getDimensionPixelSize(R.dimen.recorder_width);
                    int height = (int) getResources().getDimensionPixelSize(R.dimen.recorder_height);
                    // A record whose file exists is restored with its saved state and time.
                    if (Util.checkExistFile(path)) {
                        AddRecord record = getNewVoiceRecord(tempInfo.mRecordState, width, height, tempInfo.mRecordTime);
                        record.setPathOnlyForView(path);
                        record.setPos(tempInfo.mRecordX, tempInfo.mRecordY);
                        mTempRecord.add(record);
                        mNextSubLayout.addView(record);
                    } else {
                        // If the file is missing, a state 0 entry is still shown as an empty
                        // "00:00" recorder. Any other state is skipped and a toast is shown for
                        // each such entry.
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
     * Same rules as setTempAddVoiceRec, for the shown page in mDir and mCurrSubLayout.
     */
    public void setAddVoiceRec() {
        if (mDir != null && mMemoData != null) {
            setRemoveVoiceRec();

            List<AddRecordInfoByte> recordInfo = mMemoData.getAddRecordInfo();
            if (recordInfo != null && !recordInfo.isEmpty()) {
                for (int i = 0; i < recordInfo.size(); i++) {
                    AddRecordInfoByte tempInfo = recordInfo.get(i);

                    String recordPath = tempInfo.mRecordPath;
                    // Strips the leading "/rec/" the same way, e.g. "/rec/a.amr" to "a.amr".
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
     * Record views here are for viewing only: buttons are hidden, zoom is fixed at 1.0, and events
     * go to this fragment.
     */
    private AddRecord getNewVoiceRecord(int state, int width, int height, String time) {
        AddRecord newRecorder = new AddRecord(getActivity(), (int) mImgW,
                (int) mImgH, width, height, state, time, null, 1);

        newRecorder.setButtonVisible(false);
        newRecorder.setListener(this);
        newRecorder.setScreenZoomRate(1.0F);

        return newRecorder;
    }

    public void setTempRemoveVoiceRec() {
        if (mTempRecord != null && !mTempRecord.isEmpty()) {
            // Views are released from the end of the list back to the start. The list is cleared
            // only after every view is released.
            for (int i = mTempRecord.size() - 1; i >= 0; i--) {
                AddRecord temp = mTempRecord.get(i);

                // A record in state 3 is stopped before its resources are cleared.
                if (temp.getRecordState() == 3)
                    temp.stopPlaying();

                temp.clearResource();
                mCurrSubLayout.removeView(temp);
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
     * Calling this again is safe: any previous neighbour video is removed first. Only one video
     * per page is shown.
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
                // The stored thumbnail bytes are preferred. Without them the thumbnail is looked
                // up by file path, and it stays null if no cursor is returned.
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
     * Same as setTempAddVideoView, for the shown page.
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
     * Creates a video view with zoom 1.0, no focus, and this fragment as listener. Callers pass
     * editmode false.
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

    public void setRemoveVideoView() {
        if (mAddVideo != null) {
            // Playback is stopped before the view is detached and its resources are cleared.
            if (mAddVideo.isPlayingNow()) {
                mAddVideo.stopPlaying();
            }
            mCurrSubLayout.removeView(mAddVideo);
            mAddVideo.clearResource();
        }
    }

    public void setTempRemoveVideoView() {
        if (mTempAddVideo != null) {
            if (mTempAddVideo.isPlayingNow()) {
                mTempAddVideo.stopPlaying();
            }
            mNextSubLayout.removeView(mTempAddVideo);
            mTempAddVideo.clearResource();
            // Nulling the field makes a second call a no-op.
            mTempAddVideo = null;
        }
    }

    /*
     * Popup delete 판업을 호출하는 함수
     */
    public void callSetDeletePopup() {

        // A delete dialog that is still showing is dismissed so only one is on screen.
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
                    mCallBack.onMemoViewDeleteMemo(mCurrIndex);
                    // If the deleted page was the folder's first page and others remain, the next
                    // page becomes the first page. Its id is read before the cursor is refreshed,
                    // while position mPosition + 1 still points at it.
                    if (mCurrFolderIndex == mCurrIndex && mCount > 1) {
                        //update firstPage's Index
                        mCurrFolderIndex = getIdByPosition(mPosition + 1);
                        needUpdate = true;
                    }
                    reFreshCursor();
                    // mCount is checked again after the refresh. Zero means the last page was
                    // deleted, so the host is told there is no memo.
                    if (mCount > 0) {
                        // This keeps mPosition inside 0..mCount-1. For example, deleting position
                        // 4 of 5 pages leaves mCount 4, so mPosition becomes 3.
                        if (mPosition >= mCount) {
                            mPosition = mCount - 1;
                        }
                        mCurrIndex = getIdByPosition(mPosition);
                        mDir = getDirByPosition(mPosition);
                        if (mMemoData != null) {
                            mMemoData.clearAll();
                            mMemoData = null;
                        }
                        // The page now at mPosition is loaded in place of the deleted one.
                        mMemoData = (SkyPenDataNormalByte) Util.loadData(getActivity(), mDir, 0);

                        initImageView();
                        setPageInfo();

                        if (needUpdate) {
                            mCallBack.onMemoViewUpdateFolderId(mCurrFolderIndex, mCurrIndex);
                            Intent intent = new Intent();
                            // Receivers read these extras by key, so the action and key strings
                            // must stay exactly as written.
                            intent.setAction("com.almero.app.skypen.draw_result");
                            intent.putExtra("FIRST_PGAE_INDEX", mCurrFolderIndex);
                            intent.putExtra("INDEX", mCurrIndex);
                            getActivity().sendBroadcast(intent);
                        }
                    } else {
                        mCallBack.onMemoViewNoMemo();
                    }
                    // These run after both branches, including when no memo is left.
                    mCallBack.onMemoDelete();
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
}
