/*
 * Shows a grid of background pattern thumbnails and returns the picked one to the caller as the
 * "IMG_DATA" int extra with RESULT_OK, or RESULT_CANCELED on Up, Back or Delete. The caller's
 * current index arrives in the same extra. When SkyPenFeature.USE_DEFAULT_THEME is false the grid
 * uses the shorter mBgIconIdTheme list, so onCreate shifts incoming indices down by 12 and
 * onItemClick shifts picked positions back up by 12. The current grid position lives in mNowIndex,
 * which is saved and restored under "bg_index" when the activity is recreated.
 */
package com.almero.app.skypen.page;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.almero.app.skypen.R;
import com.almero.app.skypen.SkyPenFeature;
import com.almero.app.skypen.adapter.SimpleResAdapter;
import com.almero.app.skypen.common.RecycleUtils;
import com.almero.app.skypen.permission.RequiredPermissionsActivity;

public class SkyPenBackimgSet extends Activity implements AdapterView.OnItemClickListener {
    
    /**
     * Fifteen entries: pattern 01 followed by patterns 14 to 27, so position p above 0 here holds
     * the same drawable as index p + 12 in mBgIconId (position 1 and index 13 are both
     * pattern_thumbnail_14).
     */
    public static final int[] mBgIconIdTheme = new int[] {
            R.drawable.pattern_thumbnail_01, R.drawable.pattern_thumbnail_14,
            R.drawable.pattern_thumbnail_15, R.drawable.pattern_thumbnail_16, 
            R.drawable.pattern_thumbnail_17, R.drawable.pattern_thumbnail_18, 
            R.drawable.pattern_thumbnail_19, R.drawable.pattern_thumbnail_20, 
            R.drawable.pattern_thumbnail_21, R.drawable.pattern_thumbnail_22, 
            R.drawable.pattern_thumbnail_23, R.drawable.pattern_thumbnail_24,
            R.drawable.pattern_thumbnail_25, R.drawable.pattern_thumbnail_26,
            R.drawable.pattern_thumbnail_27};
    
    /**
     * All 27 patterns in order, index i holding pattern number i + 1; used when USE_DEFAULT_THEME
     * is true, where grid positions and result indices are the same.
     */
    public static final int[] mBgIconId = new int[] {
            R.drawable.pattern_thumbnail_01, R.drawable.pattern_thumbnail_02,
            R.drawable.pattern_thumbnail_03, R.drawable.pattern_thumbnail_04, 
            R.drawable.pattern_thumbnail_05, R.drawable.pattern_thumbnail_06, 
            R.drawable.pattern_thumbnail_07, R.drawable.pattern_thumbnail_08, 
            R.drawable.pattern_thumbnail_09, R.drawable.pattern_thumbnail_10, 
            R.drawable.pattern_thumbnail_11, R.drawable.pattern_thumbnail_12, 
            R.drawable.pattern_thumbnail_13, R.drawable.pattern_thumbnail_14,
            R.drawable.pattern_thumbnail_15, R.drawable.pattern_thumbnail_16,
            R.drawable.pattern_thumbnail_17, R.drawable.pattern_thumbnail_18,
            R.drawable.pattern_thumbnail_19, R.drawable.pattern_thumbnail_20,
            R.drawable.pattern_thumbnail_21, R.drawable.pattern_thumbnail_22,
            R.drawable.pattern_thumbnail_23, R.drawable.pattern_thumbnail_24,
            R.drawable.pattern_thumbnail_25, R.drawable.pattern_thumbnail_26,
            R.drawable.pattern_thumbnail_27};
    
    private GridView mThumbnail;
    /**
     * Grid position of the current background, not the caller's index; with the themed list the
     * two differ by 12 for every position above 0.
     */
    private int mNowIndex;
    private SimpleResAdapter mAdapter;
    
    /**
     * Drops the view references, hands the whole decor view tree to RecycleUtils.recursiveRecycle
     * and asks for a garbage collection, all before super.onDestroy() runs.
     */
    @Override 
    protected void onDestroy() { 

        mThumbnail = null;
        mAdapter = null;
        
        Window window = getWindow();
        if (window != null) {
            RecycleUtils.recursiveRecycle(window.getDecorView());
        }
        System.gc();
    
        super.onDestroy();
    } 
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the permission screen is launched instead, setup stops here, so no layout is set
        // and mThumbnail and mAdapter stay null.
        if(RequiredPermissionsActivity.startPermissionActivity(this)) {
            
            return;
        }
        setContentView(R.layout.skypen_bg);
        
        getActionBar().setDisplayHomeAsUpEnabled(true);

        if (savedInstanceState != null) {
            // The saved value is already a grid position, so it is not shifted again.
            mNowIndex = savedInstanceState.getInt("bg_index");
        } else {
            // A missing extra gives 0. Indices above 12 are moved down by 12 into mBgIconIdTheme
            // positions, so 26 becomes 14.
            mNowIndex = getIntent().getIntExtra("IMG_DATA", 0);
            // Indices 0 to 12 are left as they are.
            if (!SkyPenFeature.USE_DEFAULT_THEME && mNowIndex > 12) {
                mNowIndex -= 12;
            }
        }
        // A caller may pass -1; it is treated as the first pattern.
        if (mNowIndex == -1) {
            mNowIndex = 0;
        }

        initList();
    }
    
    private void initList() {
        if (mThumbnail != null) {
            mThumbnail = null;
        }
        mThumbnail = (GridView) findViewById(R.id.bg_thumb_gridview);
        // The list chosen here must match the shift applied in onCreate and onItemClick, or the
        // checked thumbnail and the returned index point at different patterns.
        if (!SkyPenFeature.USE_DEFAULT_THEME)  {
            mAdapter = new SimpleResAdapter(this, mBgIconIdTheme, R.layout.bg_grid_item, ImageView.ScaleType.FIT_XY);
        } else {
            mAdapter = new SimpleResAdapter(this, mBgIconId, R.layout.bg_grid_item, ImageView.ScaleType.FIT_XY);
        }
        mThumbnail.setAdapter(mAdapter);
        mThumbnail.setOnItemClickListener(this);
        mThumbnail.setSelector(R.drawable.transparent_bg);
        // Marks the current background so it shows as checked when the grid opens.
        mThumbnail.setItemChecked(mNowIndex, true);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("bg_index", mNowIndex);
    }
    
    /**
     * The action bar Up button cancels without returning any index.
     */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            setResult(RESULT_CANCELED);
            finish();
            return true;
        default:
             return super.onMenuItemSelected(featureId, item);
        }
    } 
    
    /**
     * A Back or Delete release whose event is flagged canceled goes to the superclass; any other
     * release of either key ends the screen with RESULT_CANCELED and consumes the event.
     */
    @Override 
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_DEL: 
        case KeyEvent.KEYCODE_BACK:
            int flags = event.getFlags();
            if ((flags & KeyEvent.FLAG_CANCELED) == KeyEvent.FLAG_CANCELED) {
                return super.onKeyUp(keyCode, event);
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
            return true;
        default: 
             return super.onKeyUp(keyCode, event);
        }
    }
    
    private void notSdCardWarnning() {
        Toast.makeText(this, R.string.no_sdcard, Toast.LENGTH_LONG).show();
    }
    
    public void isSdCardAction(String nowAction) {
        // Shows the no-SD-card toast only for the media-unmounted broadcast action; other actions
        // are ignored.
        if(nowAction.equals("android.intent.action.MEDIA_UNMOUNTED")){
            notSdCardWarnning();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        mNowIndex = position;
        // Position 0 is pattern 01 in both lists and needs no shift; with the themed list,
        // position 3 returns 15, which is pattern_thumbnail_16 in mBgIconId as well.
        if (!SkyPenFeature.USE_DEFAULT_THEME && mNowIndex > 0) {
            mNowIndex += 12;
        }
        setResult(RESULT_OK, (new Intent()).putExtra("IMG_DATA", mNowIndex));
        finish();
    }
}
