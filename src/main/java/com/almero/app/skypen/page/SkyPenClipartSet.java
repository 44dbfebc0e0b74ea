/*
 * Presents four tabs of clip-art stickers, each backed by one of the four drawable arrays, and
 * returns the picked sticker as the "CLIPART_SET" int extra, an index into the concatenated static
 * mClipartImg array. Selecting a tab rebuilds the grid through initView. The click listener turns
 * the position within the tab into a global index by adding the lengths of the earlier arrays.
 * Clicks are ignored while mKeyLock is set; it starts true in onCreate, and the handler clears it
 * 500 ms after a window focus change. The selected tab is kept in mCurrTab and saved when the
 * activity is recreated.
 */
package com.almero.app.skypen.page;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.almero.app.skypen.R;
import com.almero.app.skypen.adapter.SimpleResAdapter;
import com.almero.app.skypen.common.RecycleUtils;
import com.almero.app.skypen.permission.RequiredPermissionsActivity;

public class SkyPenClipartSet extends Activity implements ActionBar.TabListener {
    
    /**
     * Twelve emotion stickers, global indices 0 to 11 in mClipartImg.
     */
    public static final int[] mClipartImg_Emotion = new int[] {
            R.drawable.sticker_icon_emotion01, R.drawable.sticker_icon_emotion02,
            R.drawable.sticker_icon_emotion03, R.drawable.sticker_icon_emotion04, 
            R.drawable.sticker_icon_emotion05, R.drawable.sticker_icon_emotion06, 
            R.drawable.sticker_icon_emotion07, R.drawable.sticker_icon_emotion08, 
            R.drawable.sticker_icon_emotion09, R.drawable.sticker_icon_emotion10, 
            R.drawable.sticker_icon_emotion11, R.drawable.sticker_icon_emotion12};

    /**
     * Twelve stickers, global indices 12 to 23.
     */
    public static final int[] mClipartImg_Life = new int[] {
        R.drawable.sticker_icon_livecargo01, R.drawable.sticker_icon_livecargo02,
        R.drawable.sticker_icon_livecargo03, R.drawable.sticker_icon_livecargo04, 
        R.drawable.sticker_icon_livecargo05, R.drawable.sticker_icon_livecargo06, 
        R.drawable.sticker_icon_livecargo07, R.drawable.sticker_icon_livecargo08, 
        R.drawable.sticker_icon_livecargo09, R.drawable.sticker_icon_livecargo10, 
        R.drawable.sticker_icon_livecargo11, R.drawable.sticker_icon_livecargo12};

    /**
     * Fifteen stickers, global indices 24 to 38.
     */
    public static final int[] mClipartImg_Etc = new int[] {
        R.drawable.sticker_icon_object01, R.drawable.sticker_icon_object02,
        R.drawable.sticker_icon_object03, R.drawable.sticker_icon_object04, 
        R.drawable.sticker_icon_object05, R.drawable.sticker_icon_object06, 
        R.drawable.sticker_icon_object07, R.drawable.sticker_icon_object08, 
        R.drawable.sticker_icon_object09, R.drawable.sticker_icon_object10, 
        R.drawable.sticker_icon_object11, R.drawable.sticker_icon_object12,
        R.drawable.sticker_icon_object13, R.drawable.sticker_icon_object14,
        R.drawable.sticker_icon_object15};
    /**
     * Fifteen stickers, global indices 39 to 53.
     */
    public static final int[] mClipartImg_Figure = new int[] {
        R.drawable.sticker_icon_figure01, R.drawable.sticker_icon_figure02,
        R.drawable.sticker_icon_figure03, R.drawable.sticker_icon_figure04, 
        R.drawable.sticker_icon_figure05, R.drawable.sticker_icon_figure06, 
        R.drawable.sticker_icon_figure07, R.drawable.sticker_icon_figure08, 
        R.drawable.sticker_icon_figure09, R.drawable.sticker_icon_figure10,
        R.drawable.sticker_icon_figure11, R.drawable.sticker_icon_figure12,
        R.drawable.sticker_icon_figure13, R.drawable.sticker_icon_figure14,
        R.drawable.sticker_icon_figure15};
    
    /**
     * Static and shared by every instance: the four arrays joined in tab order, 54 entries in all;
     * built lazily by initClipartImg and cleared in onDestroy.
     */
    public static int[] mClipartImg;
    private GridView mThumbnail;
    private SimpleResAdapter mAdapter;
    /**
     * While true, grid clicks only clear the check mark and return no result.
     */
    private boolean mKeyLock;
    private Handler mHandler;
    private ActionBar mActionBar;
    /**
     * Index of the selected tab; written by onTabSelected and saved under BUNDLE_SELECTED.
     */
    private int mCurrTab;
    /**
     * Tab positions, matching the order in which the tabs are added in onCreate.
     */
    public interface ClipatrType{
        public static final int CLIPART_EMOTION     = 0;
        public static final int CLIPART_LIFE        = 1;
        public static final int CLIPART_ETC         = 2;
        public static final int CLIPART_FIGURE      = 3;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(RequiredPermissionsActivity.startPermissionActivity(this)) {
            
            return;
        }
        // The layout must be in place before the tabs are added, since onTabSelected calls
        // initView, which looks up the grid in this layout.
        setContentView(R.layout.skypen_clipart);
        setTitle(R.string.clip_art);
        mKeyLock = true;
        initHandler();
        // The string array needs at least four entries; clipType[0] to clipType[3] label the tabs.
        String[] clipType =  getResources().getStringArray(R.array.add_clipart);
        
        mActionBar = getActionBar();
        mActionBar.setDisplayOptions(0);
        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        
        // The first tab added becomes the selected one.
        mActionBar.addTab(mActionBar.newTab().setIcon(R.drawable.tab_emotion).setText(clipType[0]).
                setTabListener(this));
        mActionBar.addTab(mActionBar.newTab().setIcon(R.drawable.tab_plants).setText(clipType[1]).
                setTabListener(this));
        mActionBar.addTab(mActionBar.newTab().setIcon(R.drawable.tab_etc).setText(clipType[2]).
                setTabListener(this));
        mActionBar.addTab(mActionBar.newTab().setIcon(R.drawable.tab_bubble).setText(clipType[3]).
                setTabListener(this));
        
        // Without saved state the emotion set is shown.
        int[] clipSet = mClipartImg_Emotion;
        if (savedInstanceState != null) {
            restoreInstanceState(savedInstanceState);
            // Re-selects the saved tab; a missing key gives 0.
            mActionBar.selectTab(mActionBar.getTabAt(mCurrTab));      
            
            switch(mCurrTab){
                case ClipatrType.CLIPART_EMOTION:
                    clipSet = mClipartImg_Emotion;
                    break;
                case ClipatrType.CLIPART_LIFE:
                    clipSet = mClipartImg_Life;
                    break;
                case ClipatrType.CLIPART_ETC:
                    clipSet = mClipartImg_Etc;
                    break;
                case ClipatrType.CLIPART_FIGURE:
                    clipSet = mClipartImg_Figure;
                    break;
            }
        }
        
        // Rebuilds the combined array if an earlier instance's onDestroy cleared it.
        initClipartImg();
        initView(clipSet);
    }
    
    private void initClipartImg() {
        if (mClipartImg == null) {
            // Each loop below writes one block, starting after the lengths of the arrays before
            // it: emotion at 0, life at 12, etc at 24 and figure at 39.
            int count = mClipartImg_Emotion.length + mClipartImg_Life.length + 
                        mClipartImg_Etc.length + mClipartImg_Figure.length;
            mClipartImg = new int[count];
            int index = 0;
            for(index = 0; index < mClipartImg_Emotion.length; index++) {
                mClipartImg[index] = mClipartImg_Emotion[index];
            }
            for(index = 0; index < mClipartImg_Life.length; index++) {
                mClipartImg[mClipartImg_Emotion.length + index] = mClipartImg_Life[index];
            }
            for(index = 0; index < mClipartImg_Etc.length; index++) {
                mClipartImg[mClipartImg_Emotion.length + mClipartImg_Life.length + index] = mClipartImg_Etc[index];
            }
            for(index = 0; index < mClipartImg_Figure.length; index++) {
                mClipartImg[mClipartImg_Emotion.length + mClipartImg_Life.length + 
                            mClipartImg_Etc.length + index] = mClipartImg_Figure[index];
            }
        }
    }
    
    /**
     * Replaces the grid's adapter with one over data and installs a fresh click listener; called
     * from onCreate and on every tab selection.
     */
    private void initView(int[] data) 
    {
        if (mThumbnail != null) {
            mThumbnail = null;
        }
        mThumbnail = (GridView) findViewById(R.id.clip_thumb_gridview);
        mAdapter = new SimpleResAdapter(this, data, R.layout.clipart_grid_item, ImageView.ScaleType.FIT_CENTER);
        mThumbnail.setAdapter(mAdapter);
        // Single-choice mode is set, but the click listener clears the check at once, so no item
        // stays checked.
        mThumbnail.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
        mThumbnail.setSelector(R.drawable.transparent_bg);
        mThumbnail.setOnItemClickListener(new AdapterView.OnItemClickListener() {     
            @Override 
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                mThumbnail.setItemChecked(position, false);                 
                // Clicks arriving before the handler releases the lock are dropped.
                if(mKeyLock) {
                    return;
                }
                // convert the position within the tab to an index into mClipartImg
                int tabNum = mActionBar.getSelectedTab().getPosition();
                // Example: position 3 on tab 2 becomes 3 + 12 + 12 = 27, the fourth entry of
                // mClipartImg_Etc in the combined array.
                if(tabNum == 1){
                    position += mClipartImg_Emotion.length;
                }else if(tabNum == 2){
                    position += (mClipartImg_Emotion.length + mClipartImg_Life.length);
                }else if(tabNum == 3){
                    position += (mClipartImg_Emotion.length + mClipartImg_Life.length + mClipartImg_Etc.length);
                }
                Intent resultIntent = new Intent();
                resultIntent.putExtra("CLIPART_SET", position);
                setResult(RESULT_OK,resultIntent);
                finish(); // return value로 선택 데이터 전달 
            }
        });
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) 
    {
        super.onSaveInstanceState(outState);
        // Only the tab is saved; the key lock starts true again on recreation.
        outState.putInt(BUNDLE_SELECTED, mCurrTab);
    }
    /**
     * Bundle key for the selected tab position.
     */
    private static final String BUNDLE_SELECTED                 = "SkyPenClipartSet.Selected";
    private void restoreInstanceState(Bundle savedInstanceState) {
        mCurrTab = savedInstanceState.getInt(BUNDLE_SELECTED);
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Any focus change, gained or lost, schedules the unlock half a second later; nothing is
        // scheduled before the grid and handler exist.
        if(mThumbnail != null && mHandler != null) {
            // message 16 releases the key lock
            mHandler.sendEmptyMessageDelayed(16, 500);
        }
    }
    
    private void notSdCardWarnning() {
        Toast.makeText(this, R.string.no_sdcard, Toast.LENGTH_LONG).show();
    }

    public void isSdCardAction(String nowAction) {
        // Only the media-unmounted broadcast action shows the no-SD-card toast.
        if(nowAction.equals("android.intent.action.MEDIA_UNMOUNTED")){
            notSdCardWarnning();
        }
    }
    
    /**
     * These lifecycle overrides only call through to the superclass.
     */
    @Override
    protected void onRestart() {
        super.onRestart(); 
    }
    @Override 
    protected void onResume() {  
        super.onResume();  
    }
    @Override 
    protected void onPause() {   
        super.onPause();       
    }
    
    @Override
    protected void onStop() {   
        super.onStop();  
    }
    
    /**
     * Clearing the static mClipartImg makes the next instance rebuild it; the decor view tree is
     * then handed to RecycleUtils.recursiveRecycle and a collection requested before
     * super.onDestroy().
     */
    @Override 
    protected void onDestroy() { 

        mThumbnail = null;
        mAdapter = null;
        mActionBar = null;
        mClipartImg = null;

        Window window = getWindow();
        if (window != null) {
            RecycleUtils.recursiveRecycle(window.getDecorView());
        }
        System.gc();
    
        super.onDestroy();
    } 
    
    /**
     * Up cancels without a result index.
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
     * A canceled Back or Delete release goes to the superclass; otherwise either key ends the
     * screen with RESULT_CANCELED and consumes the event.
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
    
    /**
     * Leaving or re-tapping a tab needs no work; onTabSelected rebuilds the grid.
     */
    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        
    }
    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }
    /**
     * Records the tab for saved state and shows its array; an unknown position falls back to the
     * emotion set.
     */
    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        int position = tab.getPosition();
        mCurrTab = position;
        switch(position) {
        case ClipatrType.CLIPART_EMOTION:
            initView(mClipartImg_Emotion);
            break;
        case ClipatrType.CLIPART_LIFE:
            initView(mClipartImg_Life);
            break;
        case ClipatrType.CLIPART_ETC:
            initView(mClipartImg_Etc);
            break;
        case ClipatrType.CLIPART_FIGURE:
            initView(mClipartImg_Figure);
            break;
        default:
            initView(mClipartImg_Emotion);
            break;
        }
    }
    /**
     * The Handler is created on the thread running onCreate and uses that thread's looper, so
     * mKeyLock is cleared on that thread; message codes other than 16 are ignored.
     */
    private void initHandler() {
        mHandler = new Handler(){
            @Override 
            public void handleMessage(Message msg) {
                switch(msg.what) {
                case 16:
                    mKeyLock = false;
                    break;
                }
            }
        };
    }
}
