/*
 * Lets the user fill five brush slots from a grid of brush kinds. onCreateView copies the brush
 * images from SkyPenConst, builds the grid through initThumbnail, and shows each slot's current
 * kind from SettingInfo.mBrushStyle. Tapping a slot activates it and stores its index in
 * mSelectedBtnIndex. A grid tap then writes that kind into the chosen slot in SettingInfo,
 * swapping with any slot that already holds it. Orientation changes adjust padding, a language
 * change rebuilds the grid and reloads the labels, and the public methods expect onCreateView to
 * have run with a non-null container.
 */
package com.almero.app.skypen.fragment;

import android.app.Fragment;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.almero.app.skypen.R;
import com.almero.app.skypen.SkyPenConst;
import com.almero.app.skypen.adapter.BrushStyleAdapter;
import com.almero.app.skypen.common.RecycleUtils;
import com.almero.app.skypen.common.Util;
import com.almero.app.skypen.data.SettingInfo;

public class SetBrushStyleFragment extends Fragment implements AdapterView.OnItemClickListener {

    public interface Callback {
        void onBrushItemSelected(int position, int brushId);
    }
    private ViewGroup mMainLayout;
    private ViewGroup mUpperLayout;
    private ViewGroup mBrushThumbLayout;
    private ViewGroup mSelectedBrushLayout;
    /**
     * Image resource and tag for each brush kind, filled in onCreateView before the adapter is
     * built; tag i stands for brush kind i.
     */
    private int[] mBrushImageRes = new int[22];
    private int[] mBrushTag = new int[22];

    private GridView mThumbnail;
    private BrushStyleAdapter mAdapter;

    /**
     * Slot (0 to 4) that grid taps write into; it starts at 0 and changes only on a slot click or
     * through setBrushIndex.
     */
    private int mSelectedBtnIndex;

    /**
     * Clickable frames of the five slots; the activated frame marks the slot being edited.
     */
    private View[] mSelectedView;

    private ImageView[] mSelectedBrush;
    /**
     * Entry i of this array and of mSelectedViewId both belong to slot i, so the two lists must
     * keep the same order and hold TOTAL_SELECTED_BRUSH ids each.
     */
    private static final int[] mSelectedBrushId = {
        R.id.selected_brush1,
        R.id.selected_brush2,
        R.id.selected_brush3,
        R.id.selected_brush4,
        R.id.selected_brush5,
    };

    private static final int[] mSelectedViewId = {
        R.id.selected_view1,
        R.id.selected_view2,
        R.id.selected_view3,
        R.id.selected_view4,
        R.id.selected_view5,
    };

    /**
     * Language code in effect when the view was built; onConfigurationChanged compares against it
     * to detect a language switch.
     */
    private String mLocale;

    /**
     * Paddings in dips, used only in landscape: SELECTED_LAYOUT_PADDING goes on both sides of the
     * slot row and THUMB_LAYOUT_PADDING on the left of the grid.
     */
    private static final int SELECTED_LAYOUT_PADDING = 30;
    private static final int THUMB_LAYOUT_PADDING = 27;
    private static final int TOTAL_SELECTED_BRUSH = 5;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // With no container nothing is inflated and null is returned, so every view field stays
        // null.
        View view = null;
        if (container != null) {
            view = inflater.inflate(R.layout.skypen_brush_style, container, false);
            mMainLayout = (ViewGroup) view.findViewById(R.id.brushstyle_layout);
            mBrushThumbLayout = (ViewGroup) view.findViewById(R.id.brush_thumb_layout);

            // The brush arrays must be filled before initThumbnail runs, because the adapter is
            // built from them.
            for(int i=0; i<SkyPenConst.mPenKindNormalImage.length; i++) {
                mBrushImageRes[i] = SkyPenConst.mPenKindNormalImage[i];
                mBrushTag[i] = i;
            }
            // Taken from the system resources and later compared with the language in the new
            // Configuration.
            Configuration config = Resources.getSystem().getConfiguration();
            mLocale = config.locale.getLanguage();

            // mBrushThumbLayout is looked up first because initThumbnail pads it.
            initThumbnail(mMainLayout);

            mUpperLayout = (ViewGroup) view.findViewById(R.id.upper_layout);
            mUpperLayout.setVisibility(View.VISIBLE);
            mSelectedBrushLayout = (ViewGroup) view.findViewById(R.id.selected_brush_layout);

            // Landscape is read from Configuration.orientation, as onConfigurationChanged does.
            int ori = getResources().getConfiguration().orientation;
            if(ori == Configuration.ORIENTATION_LANDSCAPE) {
                mSelectedBrushLayout.setPadding(
                        Util.getPxFromDip(getActivity(), SELECTED_LAYOUT_PADDING), 0,
                        Util.getPxFromDip(getActivity(), SELECTED_LAYOUT_PADDING), 0);
            } else {
                mSelectedBrushLayout.setPadding(0, 0, 0, 0);
            }

            mSelectedBrush = new ImageView[TOTAL_SELECTED_BRUSH];
            mSelectedView = new View[TOTAL_SELECTED_BRUSH];
            // Each slot image shows the kind saved for that slot; index is captured on each pass
            // so each click listener selects its own slot.
            for(int i=0; i<TOTAL_SELECTED_BRUSH; i++) {
                final int index = i;
                mSelectedBrush[i] = (ImageView) view.findViewById(mSelectedBrushId[i]);
                mSelectedBrush[i].setImageResource(SkyPenConst.mPenKindNormalImage[SettingInfo.mBrushStyle[i]]);
                mSelectedView[i] = view.findViewById(mSelectedViewId[i]);
                mSelectedView[i].setFocusable(true);
                mSelectedView[i].setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        selectedViewActivated(index);
                        mSelectedBtnIndex = index;
                    }
                });
            }
        }
        return view;
    }


    /**
     * Builds a new adapter over the current brush arrays, attaches it to the grid with this
     * fragment as item listener and a transparent selector, then pads the grid container for the
     * current orientation; it runs again on a language change to rebuild the grid.
     */
    private void initThumbnail(View view) {
        if(mThumbnail != null) {
            mThumbnail = null;
        }
        if(mAdapter != null) {
            mAdapter = null;
        }
        mThumbnail = (GridView) view.findViewById(R.id.brush_thumb_gridview);
        mAdapter = new BrushStyleAdapter(getActivity(), mBrushImageRes, R.layout.brush_grid_item, mBrushTag);
        mThumbnail.setAdapter(mAdapter);
        mThumbnail.setOnItemClickListener(this);
        mThumbnail.setSelector(R.drawable.transparent_bg);

        int ori = getResources().getConfiguration().orientation;
        if(ori == Configuration.ORIENTATION_LANDSCAPE) {
            mBrushThumbLayout.setPadding(Util.getPxFromDip(getActivity(), THUMB_LAYOUT_PADDING), 0, 0, 0);
        } else {
            mBrushThumbLayout.setPadding(0, 0, 0, 0);
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // View references are dropped before the view tree is handed to RecycleUtils and a
        // collection is requested.
        mThumbnail = null;
        mAdapter = null;
        mLocale = null;
        mMainLayout = null;

        // Recycles only this fragment's view tree.
        View root = getView();
        if (root != null) {
            RecycleUtils.recursiveRecycle(root);
        }
        System.gc();
        super.onDestroyView();
    }

    /**
     * Reads the brush kind from the tapped item's tag, which must be an Integer. If another slot
     * already holds that kind, that slot takes the edited slot's old kind, which keeps the kinds
     * distinct, and then the edited slot gets the new kind. Example: slots [3,7,1,4,0] with slot 0
     * edited and kind 1 tapped: slot 2 becomes 3 and slot 0 becomes 1, giving [1,7,3,4,0].
     */
    @Override
    public void onItemClick(AdapterView<?> adapter, View v, int pos, long id) {
        int newIndex = (Integer) v.getTag();

        int[] list = SettingInfo.getBrushStyle();
        for(int i=0; i<TOTAL_SELECTED_BRUSH; i++) {
            if(list[i] == newIndex) {
                // When the match is the edited slot itself, this writes its own kind back and
                // nothing changes.
                int nowIndex = list[mSelectedBtnIndex];
                SettingInfo.setBrushStyle(i, nowIndex);
                mSelectedBrush[i].setImageResource(SkyPenConst.mPenKindNormalImage[nowIndex]);
                break;
            }
        }

        SettingInfo.setBrushStyle(mSelectedBtnIndex, newIndex);
        mSelectedBrush[mSelectedBtnIndex].setImageResource(SkyPenConst.mPenKindNormalImage[newIndex]);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // On a language switch the grid is rebuilt and the three labels are reloaded from
        // resources so they pick up the new strings; mLocale is updated even when the view is
        // gone.
        if(!newConfig.locale.getLanguage().equals(mLocale)) {
            if(mMainLayout != null) {
                initThumbnail(mMainLayout);

                TextView infotext = (TextView) mMainLayout.findViewById(R.id.info_text);
                TextView basictext = (TextView) mMainLayout.findViewById(R.id.basic_brush_text);
                TextView styletext = (TextView) mMainLayout.findViewById(R.id.brush_style_text);
                infotext.setText(R.string.brush_style_info);
                basictext.setText(R.string.basic_brush);
                styletext.setText(R.string.brush_style);
            }
            mLocale = newConfig.locale.getLanguage();
        }

        // Both layouts are used without a null check, so this needs the view built in
        // onCreateView.
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mBrushThumbLayout.setPadding(Util.getPxFromDip(getActivity(), THUMB_LAYOUT_PADDING), 0, 0, 0);
            mSelectedBrushLayout.setPadding(Util.getPxFromDip(getActivity(), SELECTED_LAYOUT_PADDING), 0,
                                            Util.getPxFromDip(getActivity(), SELECTED_LAYOUT_PADDING), 0);
        } else {
            mBrushThumbLayout.setPadding(0, 0, 0, 0);
            mSelectedBrushLayout.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Activates slot index, which must be 0 to 4, and redraws all five slot images from
     * SettingInfo.mBrushStyle, picking up changes made outside this fragment.
     */
    public void setBrushIndex(int index) {
        selectedViewActivated(index);
        mSelectedBtnIndex = index;

        for(int i=0; i<TOTAL_SELECTED_BRUSH; i++) {
            mSelectedBrush[i].setImageResource(SkyPenConst.mPenKindNormalImage[SettingInfo.mBrushStyle[i]]);
        }
    }

    /**
     * Scrolls the grid back to its first item, but only once the grid exists.
     */
    public void setTopPosition() {
        if(mThumbnail != null)
            mThumbnail.setSelection(0);
    }

    /**
     * Clears the first activated slot it finds and then activates slot index. At most one slot is
     * active at a time, so stopping at the first match is enough. It does nothing until
     * onCreateView has built the slots.
     */
    private void selectedViewActivated(int index) {
        if(mSelectedView != null && mSelectedView.length > 0) {
            for(int i=0; i<TOTAL_SELECTED_BRUSH; i++) {
                if(mSelectedView[i].isActivated()) {
                    mSelectedView[i].setActivated(false);
                    break;
                }
            }
            mSelectedView[index].setActivated(true);
        }
    }

    /**
     * Slot currently being edited; it is 0 when none has been chosen.
     */
    public int getSelectedBtnIndex() {
        return mSelectedBtnIndex;
    }
}
