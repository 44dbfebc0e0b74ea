package com.almero.app.skypen.fragment;

import android.app.Fragment;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.almero.app.skypen.R;
import com.almero.app.skypen.SkyPenFeature;
import com.almero.app.skypen.SkyPenProvider;
import com.almero.app.skypen.common.Util;
import com.almero.app.skypen.component.AniPopup;
import com.almero.app.skypen.component.SlideShowInfo;
import com.almero.app.skypen.component.listener.AddRecordListener;
import com.almero.app.skypen.component.listener.AddVideoListener;
import com.almero.app.skypen.data.SettingInfo;
import com.almero.app.skypen.page.customview.AddRecord;
import com.almero.app.skypen.page.customview.AddText;
import com.almero.app.skypen.page.customview.AddVideo;
import com.almero.app.skypen.page.customview.SkyPenOverScroll;
import com.almero.app.skypen.page.customview.SkyPenPreviewImage;
import com.almero.app.skypen.page.customview.SkyPenViewLayout;
import java.util.List;

public class SkyPenViewFragment extends Fragment implements AddVideoListener, View.OnTouchListener, View.OnClickListener,
                                                              SensorEventListener,
                                                              SkyPenViewLayout.Callback,
                                                              AddRecordListener, AddText.ViewListener {

    /**
     * Rows are read by column name, so order here does not matter. Removing "_id", "dir",
     * "folder_id" or "Favorite" makes getColumnIndex return -1 and those reads fail.
     */
    private static final String[] PROJECTION_DETAIL = {
                                                          "_id",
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
                                                          "templet"
    };

    private SkyPenViewLayout mViewMainLayout1;
    private SkyPenViewLayout mViewMainLayout2;
    private ViewGroup mViewSubLayout1;
    private ViewGroup mViewSubLayout2;
    private ViewGroup mViewImageView1;
    private ViewGroup mViewImageView2;

    private SkyPenViewLayout mCurrMainLayout;
    private ViewGroup mCurrSubLayout;
    private ViewGroup mCurrImageView;

    private SkyPenViewLayout mNextMainLayout;
    private ViewGroup mNextSubLayout;
    private ViewGroup mNextImageView;

    private SkyPenPreviewImage mPreviewImage;
    private SkyPenOverScroll mOverScrollUp;
    private SkyPenOverScroll mOverScrollDown;
    private SkyPenOverScroll mOverScrollLeft;
    private SkyPenOverScroll mOverScrollRight;
    private TextView mZoomInfo;

    private SensorManager mSensorManager;

    private float mImgH = 0;
    private float mImgW = 0;

    private Cursor mCursor;
    private ContentResolver mContentResolver;
    /**
     * mCurrIndex holds a page's _id, while mPosition is its row index in mCursor.
     */
    private int mCurrIndex = 0;
    private int mPosition = 0;
    private int mCount = 0;
    /**
     * Memo id used in the page query; 0 means no memo, and reFresh does nothing.
     */
    private int mCurrFolderIndex = 0;
    private int mFolderId = 0;


    private boolean mIsPickMode = false;

    private Button mPageInfoView;
    private ScrollView mScrollView;
    private ImageButton mPrevBtn;
    private ImageButton mNextBtn;

    private ImageButton mFavoritBtn;

    private ViewGroup mMainLayout;
    private ViewGroup mPageInfoLayout;
    private ViewGroup mPageInfoSubLayout;

    private View mMainView;
    private Toast mToast;

    private ImageButton mNaviMenu;
    private ImageButton mNaviHideBtn;
    private ImageButton mNaviBackBtn;

    // Setting
    private boolean mWideDisplay = false;
    private boolean mTablet = false;
    private int mNaviType;

    // Slide Show
    private ViewGroup mSlideShowLayout;
    private ImageView mAnimationView;
    private ImageView mDummyView;
    private int mSlideIndex;
    private int mSlideStatus = 0;
    private int mAniDuration;
    private int mAniDelayTime;
    private int mSelectedEffect;
    private boolean mAniRepeat;
    private AniPopup mTransPopup;
    private SlideShowInfo mSlideInfo;
    private Callback mCallBack;

    private String mDir;
    private String mTempDir;

    // Rear
    private boolean mRearCallBack;

    // Add Video
    private boolean mVideoRestore;
    private AddVideo mAddVideo;

    // Resume
    private boolean mSlideResume;

    private List<AddRecord> mRecord;
    private boolean mRecordRestore;

    /**
     * Stays 0 until setZoomInit sets it; it scales the page container and the slide show views.
     */
    private float mMinZoom = 0;

    public interface Callback {

        public void onMemoMenuClick();
        public void onMemoViewPageClick();
        public void onMemoViewMemoChange(int action);
        public void onMemoViewNoMemo();
        public void onMemoViewInitCallBack();
        public void onMemoViewDeleteMemo(int srcFolderId);
        public void onMemoViewUpdateFolderId(int folderId, int cursorPos);
        public void onMemoViewMoveVnote(int folderId);
        public void onMemoMenuInitCallBack(boolean favorite);
        public void onMemoDelete();
        public void onMemoRefreshList();
        public void onMemoViewAniSet(int position);
        public void onMemoViewAniStop();
        public int getActionbarButtonWidth();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container the fragment has no UI, so nothing is inflated or restored.
        if (container == null) {
            return null;
        } else {
            View view;

            Window window = getActivity().getWindow();

            // Hidden SurfaceView at the bottom of the decor view
            if(window!=null)
            {
                // Added at index 0 so it sits under every other decor child. GONE keeps it out of
                // layout and drawing.
                SurfaceView sv = new SurfaceView(getActivity());
                sv.setVisibility(View.GONE);

                ViewGroup root = (ViewGroup)window.getDecorView();
                root.addView(sv, 0);

            }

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

            // mWideDisplay must be set before inflation; it picks the layout and, below, which
            // buttons exist.
            if (mWideDisplay) {
                view = inflater.inflate(R.layout.skypen_view_wide, container, false);
            } else {
                view = inflater.inflate(R.layout.skypen_view, container, false);
            }

            // Lookups and listener setup run only while mMainLayout is null. A later call inflates
            // and returns a new view, but these fields stay bound to the views of the first
            // inflation.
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
                // Layout 1 starts as the shown page and layout 2 as the one the next page is
                // loaded into.
                mCurrMainLayout = mViewMainLayout1;
                mCurrImageView = mViewImageView1;
                mCurrSubLayout = mViewSubLayout1;
                mNextMainLayout = mViewMainLayout2;
                mNextImageView = mViewImageView2;
                mNextSubLayout = mViewSubLayout2;
                mCurrMainLayout.setCallback(this);
                mNextMainLayout.setCallback(this);
                mPageInfoLayout = (ViewGroup) view.findViewById(R.id.PageInfoLayout);
                mPageInfoSubLayout = (ViewGroup) view.findViewById(R.id.PageInfoLayoutSub);
                // mTransPopup must already exist here; it is dereferenced without a check.
                mTransPopup.mViewLayout = (ViewGroup) view.findViewById(R.id.MenuItemView);

                mScrollView.setOnTouchListener(this);
                mScrollView.setFocusable(false);
                mScrollView.setVerticalScrollBarEnabled(false);
                mScrollView.setHorizontalScrollBarEnabled(false);

                mPageInfoView = (Button) view.findViewById(R.id.PageInfoView);

                // The favorite button exists only in the phone, non-wide layout. On wide or tablet
                // setups mFavoritBtn stays null.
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

                // Without the hide-navibar feature all three navigation buttons are hidden. With
                // it, only the back button starts hidden. A wide display hides all three either
                // way.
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

                // mMainView must be set before initImageView, which looks up Edit_Layout through
                // it. setPageInfo and initAnimView need the buttons and mSlideShowLayout found
                // above.
                mMainView = view;

                setPageInfo();
                initImageView();
                initAnimView();

                mNaviType = Util.getNavigationType(getActivity());
                if (SkyPenFeature.USE_HIDE_NAVIBAR) {
                    if (!mTablet && !mWideDisplay) {
                        showHideNavi(false);
                    }
                }

                // The page area is hidden when there is no SD card.
                if (!Util.isSdcard()) {
                    mMainLayout.setVisibility(View.GONE);
                } else {
                    mMainLayout.setVisibility(View.VISIBLE);
                }

                mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
            }

            if (SkyPenFeature.USE_REARBACK && mRearCallBack) {
                setRearCallback(true);
            }

            return view;
        }
    }

    /**
     * Counts rows whose Favorite column is exactly 1 and gives 0 for a null or empty cursor. It
     * leaves the cursor past the last row, so callers must reposition it before reading.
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
     * The counter is 1-based: mPosition 2 with mCount 5 shows "3 / 5" with both buttons on. With
     * one page or none, both buttons and the counter click are disabled.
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

            setPageInfoBg(checkHideNavi());
        }
    }

    public void reFresh() {
        if (mCurrFolderIndex != 0) {
            reFreshCursor();

            if (mCount > 0) {
                // An mCurrIndex of 0 means no page id is known, so the current position is kept.
                if (mCurrIndex != 0) {
                    mPosition = getPositionById(mCurrIndex);
                    mDir = getDirByPosition(mPosition);
                }
            }

            initImageView();
            setPageInfo();
            // Unlike the page-click handler, mCallBack is called without a null check, so it must
            // be set before a refresh.
            mCallBack.onMemoViewInitCallBack();
        }
    }

    private void reFreshCursor() {
        // Selects the memo's first page (_id matches) plus every page that points back to it
        // through firstpage_id, skipping rows where locate is not 0. Sorting by page_number makes
        // cursor position equal page order, which mPosition and the page counter rely on.
        String accountWhere = "(_id = " + mCurrFolderIndex +  " OR firstpage_id = " + mCurrFolderIndex + ")" + " AND locate = 0";

        String sorting = "page_number ASC";

        // A visible slide show is ended before the cursor it is built from is replaced.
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
            if (mCount > 0) {
                // folder_id comes from the first row, the page with the lowest page_number.
                mFolderId = mCursor.getInt(mCursor.getColumnIndex("folder_id"));
            }
        }
    }

    /**
     * Returns the row whose _id equals sketchid. An id that is not found gives 0, the same as the
     * first page. The cursor must hold at least one row; reFresh checks mCount > 0 before calling
     * this.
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
     * Returns null when position is at or past mCount or there is no cursor.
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
     * Falls back to the current page id when the cursor is missing, empty or position is past the
     * end.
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
        // The page's _id is saved, not its cursor position; reFresh maps it back to a position
        // with getPositionById, so the page survives pages being added or removed meanwhile.
        outState.putInt("NowPosition", mCurrIndex);

        // Save Slide Show
        if (mSlideStatus != 0) {
            mSlideInfo.mSlideIndex = mSlideIndex;
            mSlideInfo.mStatus = mSlideStatus;
            outState.putSerializable("slide_info", mSlideInfo);
        }

        if (mRecord != null) {
            outState.putBoolean("record_restore", mRecordRestore);
            outState.putBoolean("video_restore", mVideoRestore);
        }

        super.onSaveInstanceState(outState);
    }

    /**
     * This is not a Fragment lifecycle callback; it runs only when called directly. It reads the
     * same key that onSaveInstanceState writes.
     */
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        mCurrIndex = savedInstanceState.getInt("NowPosition", 0);
    }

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
        // The dummy view is added first so the animation view, added later, is drawn above it.
        mSlideShowLayout.addView(mDummyView);
        mSlideShowLayout.addView(mAnimationView);
    }

    private void setAnimView() {
        int width;
        int height;

        if (mAnimationView == null) {
            mAnimationView = new ImageView(getActivity());
        }

        if (mDummyView == null) {
            mDummyView = new ImageView(getActivity());
        }

        if (mFavoritBtn.getVisibility() != View.GONE) {
            mFavoritBtn.setVisibility(View.GONE);
        }

        if (mPreviewImage.getVisibility() == View.VISIBLE) {
            mPreviewImage.setVisibility(View.GONE);
        }

        // Shrinks both slide views to the page size times mMinZoom, replacing the MATCH_PARENT set
        // in initAnimView. Example: 720x1280 at 0.5 gives 360x640. While mMinZoom is still 0 both
        // views get zero size.
        width = (int) ((float)mCurrMainLayout.getWidth() * mMinZoom);
        height = (int) ((float)mCurrMainLayout.getHeight() * mMinZoom);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mAnimationView.setLayoutParams(params);
        mDummyView.setLayoutParams(params);
    }

    private void initImageView() {
        if (mMainLayout != null) {
            String firstPage = getFilePath(mPosition);

            mImgW = SettingInfo.mSize[0];
            mImgH = SettingInfo.mSize[1];


            // Added components are switched off before both pages are resized and switched back on
            // after it; keep this order.
            setAddedComponent(false);

            mCurrMainLayout.getLayoutParams().width = (int) mImgW;
            mCurrMainLayout.getLayoutParams().height = (int) mImgH;

            mNextMainLayout.getLayoutParams().width = (int) mImgW;
            mNextMainLayout.getLayoutParams().height = (int) mImgH;

            // setZoomInit must come before the container resize below, which scales by mMinZoom.
            // Example: an 800x1280 page at mMinZoom 0.5 gives a 400x640 container.
            setZoomInit();
            if (!mWideDisplay) {
                mMainView.findViewById(R.id.Edit_Layout).getLayoutParams().height = (int) (mImgH * mMinZoom);
                mMainView.findViewById(R.id.Edit_Layout).getLayoutParams().width = (int) (mImgW * mMinZoom);
            }

            mPreviewImage.setImageDrawable(Drawable.createFromPath(firstPage));
            mPreviewImage.setTransData(mCurrMainLayout);
            // INVISIBLE keeps the preview in layout, unlike GONE.
            mPreviewImage.setVisibility(View.INVISIBLE);

            setAddedComponent(true);

            setAddFavorite();
        }
    }

    private void setImageView(int pos) {
        mTempDir = getDirByPosition(pos);
        // The path is cleared before the next page's image is set, so the same path still counts
        // as a change.
        mNextMainLayout.setImagePath(null);
        mNextMainLayout.setImagePath(mTempDir + "/MemoView" + ".jpg");

        // Switching pages stops any video that is playing.
        if (mAddVideo != null && mAddVideo.isPlayingNow()) {
            mAddVideo.stopPlaying();
        }

        // Stops the first record that is playing
        if (mRecord != null && !mRecord.isEmpty()) {
            for (int i = 0;i < mRecord.size();i++) {
                // Only the first record in this state is stopped; the loop ends there.
                if (mRecord.get(i).getRecordState() == 3) {
                    mRecord.get(i).stopPlaying();
                    break;
                }
            }
        }
    }

}
