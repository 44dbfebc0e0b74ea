/*
 * Shows the pen information screen as a list pane of info entries (InformationFragment) and a
 * detail pane (InfomationDetailFragment), side by side on a wide window or one at a time
 * otherwise. The activity decides the layout from the window shape and orientation, pushes
 * mWideDisplay and the selected entry index mInfoMenu into both fragments, and the fragments
 * report selection changes back through their Callback interfaces. mDetailMode records which
 * single pane is showing in narrow layout, and back, home and the title all follow it. A window
 * whose layout params carry an explicit positive size is treated as a dual window and always gets
 * the single detail pane.
 */
package com.almero.app.skypen.page;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.almero.app.skypen.R;
import com.almero.app.skypen.SkyPenConst;
import com.almero.app.skypen.SkyPenFeature;
import com.almero.app.skypen.common.RecycleUtils;
import com.almero.app.skypen.common.Util;
import com.almero.app.skypen.fragment.InfomationDetailFragment;
import com.almero.app.skypen.fragment.InformationFragment;
import com.almero.app.skypen.permission.RequiredPermissionsActivity;

public class SkyPenInfo extends Activity implements InformationFragment.Callback, InfomationDetailFragment.Callback {
    
    /**
     * Set from the root window's layout params: true when both width and height are positive,
     * meaning an explicit size rather than MATCH_PARENT (-1) or WRAP_CONTENT (-2); it forces the
     * detail-only layout in onConfigurationChanged.
     */
    private boolean mDualWindow;
    private InformationFragment mInformationFragment;
    private InfomationDetailFragment mInformationDetailFragment;
    private ViewGroup mDetailLayout;
    private ViewGroup mMenuLayout;
    private View mShedow;
    /**
     * True only in narrow layout while the detail pane replaces the list; back and home use it to
     * step back to the list instead of finishing.
     */
    private boolean mDetailMode;
    private boolean mWideDisplay;
    /**
     * Index of the selected info entry, shared by both fragments and used to pick the detail
     * title; it starts at 0 and is not saved across recreation.
     */
    private int mInfoMenu;
    

    /**
     * Set in onPause so onWindowAttributesChanged ignores attribute changes while the activity is
     * not in front.
     */
    private boolean  mOnPause;
    
    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        // Drops the fragment and view references before recycling the view tree so this activity
        // holds nothing that keeps them alive.
        mInformationFragment = null;
        mInformationDetailFragment = null;
        mShedow = null;
        mMenuLayout = null;
        mDetailLayout = null;
        
        // The decor view holds the whole layout, so recycling it reaches every view set up in
        // onCreate.
        Window win = getWindow();
        if(win!=null) {
            RecycleUtils.recursiveRecycle(win.getDecorView());
        }
        System.gc();
        
        super.onDestroy();
    }


    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // 저장권한 체크  
        if(RequiredPermissionsActivity.startPermissionActivity(this)) {
            // Returns before any view is bound when the permission screen was started, leaving
            // mMenuLayout null; onResume, onConfigurationChanged and onWindowAttributesChanged
            // check for that null before touching the layout.
            return;
        }

        this.setDefaultKeyMode(Activity.DEFAULT_KEYS_SHORTCUT);
        setContentView(R.layout.skypen_info);

        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_HOME_AS_UP);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        mMenuLayout = (ViewGroup) findViewById(R.id.info_menu_layout);
        mDetailLayout = (ViewGroup) findViewById(R.id.info_detail_layout);
        mShedow = findViewById(R.id.layout_shadow);

        mDualWindow = false;

        Window win = getWindow();
        if(win!=null) {
            // Wide versus narrow comes from the display size, not the configuration: a 1920 by
            // 1080 display gives width greater than height, so both panes show and mWideDisplay is
            // true.
            int dev_height = win.getWindowManager().getDefaultDisplay().getHeight();
            int dev_width = win.getWindowManager().getDefaultDisplay().getWidth();

            //landscape
            if(dev_width > dev_height) {
                mMenuLayout.setVisibility(View.VISIBLE);
                mDetailLayout.setVisibility(View.VISIBLE);
                mDetailMode = false;
                mWideDisplay = true;
            } else {
            //portrait
                mMenuLayout.setVisibility(View.VISIBLE);
                mDetailLayout.setVisibility(View.GONE);
                mDetailMode = false;
                mWideDisplay = false;
            }
        }

        // Must run after mWideDisplay is set, because both fragment setups and setTitle read it.
        initMenuFragment();
        initDetailFragment();
        setTitle();

        if(SkyPenFeature.USE_REARBACK) {
            setRearCallback(true);
        }

        if(mWideDisplay) {
            mShedow.setVisibility(View.VISIBLE);
        } else {
            mShedow.setVisibility(View.GONE);
        }
    }


    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        super.onPause();
        mOnPause = true;
    }

    
    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();

        // 저장권한 체크
        if(Util.getStoragePermission() != -1) {
            // Runs only when Util.getStoragePermission() is not -1, so mOnPause stays true
            // otherwise and window attribute changes keep being ignored.
            mOnPause = false;

            if(mMenuLayout != null) {
                boolean dualMode = false;

                // Same dual-window test as onWindowAttributesChanged, repeated here because
                // attributes may have changed while paused and been skipped.
                WindowManager.LayoutParams lParam = (WindowManager.LayoutParams) mMenuLayout.getRootView().getLayoutParams();
                if(lParam != null && lParam.width > 0 && lParam.height > 0 ) {
                    dualMode  = true;
                }

                // Relayouts only when the dual state actually flips, by replaying the current
                // configuration through onConfigurationChanged.
                if(mDualWindow != dualMode) {
                    mDualWindow = dualMode;
                    onConfigurationChanged(getResources().getConfiguration());
                }
            }
        }
    }


    /**
     * initFragment
     *
     *
     *
     */
    private void initMenuFragment() {
        // info_menu
        mInformationFragment = (InformationFragment)getFragmentManager().findFragmentById(R.id.info_menu);
        // A fragment already attached to the container, such as one restored after recreation, is
        // reused; a new one is added only when none is found.
        if(mInformationFragment == null) {
            mInformationFragment = new InformationFragment();

            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(R.id.info_menu, mInformationFragment);
            ft.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.commit();
        }
        // The callback and state are pushed every time, because a reused fragment would otherwise
        // still point at the old activity and old display mode.
        mInformationFragment.setCallback(this);
        mInformationFragment.setWideDisplay(mWideDisplay);
        mInformationFragment.setSwitchFocus(mInfoMenu);
    }


    /**
     * initFragment
     *
     *
     *
     */
    private void initDetailFragment() {
        // info_detail
        mInformationDetailFragment = (InfomationDetailFragment)getFragmentManager().findFragmentById(R.id.info_detail);
        if(mInformationDetailFragment == null) {
            mInformationDetailFragment = new InfomationDetailFragment();

            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(R.id.info_detail, mInformationDetailFragment);
            ft.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.commit();
        }
        if(mInformationDetailFragment != null) {
            mInformationDetailFragment.setCallback(this);
            mInformationDetailFragment.setWideDisplay(mWideDisplay);
            mInformationDetailFragment.setInfoMenu(mInfoMenu);
        }
    }


    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retval = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                // Home mirrors the back key: in detail mode it returns to the list, otherwise it
                // closes the screen.
                if(mDetailMode) {
                    mMenuLayout.setVisibility(View.VISIBLE);
                    mDetailLayout.setVisibility(View.GONE);
                    mDetailMode = false;
                    setTitle();
                } else {
                    finish();
                }
            break;
            default:
                retval = super.onOptionsItemSelected(item);
            break;
        }
        return retval;
    }


    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if(mMenuLayout != null) {
            // Portrait or a dual window both get the detail pane alone with mDetailMode true,
            // unlike onCreate, which starts narrow layouts on the list pane.
            if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT || mDualWindow == true) {
            //portrait
                mMenuLayout.setVisibility(View.GONE);
                mDetailLayout.setVisibility(View.VISIBLE);
                mDetailMode = true;
                mWideDisplay = false;
                setTitle();
                mInformationFragment.setWideDisplay(mWideDisplay);
                mInformationFragment.clearFocus();
                mInformationDetailFragment.setWideDisplay(mWideDisplay);

            } else {
            //landscape
                mMenuLayout.setVisibility(View.VISIBLE);
                mDetailLayout.setVisibility(View.VISIBLE);
                mDetailMode = false;
                mWideDisplay = true;
                setTitle();
                mInformationFragment.setWideDisplay(mWideDisplay);
                mInformationFragment.setSwitchFocus(mInfoMenu);
                mInformationDetailFragment.setWideDisplay(mWideDisplay);
            }
            // The shadow view is visible only while both panes are side by side.
            if(mWideDisplay) {
                mShedow.setVisibility(View.VISIBLE);
            } else {
                mShedow.setVisibility(View.GONE);
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onKeyUp(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean retval;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DEL:
            case KeyEvent.KEYCODE_BACK:
                // canceled key events get the default handling
                if((event.getFlags() & KeyEvent.FLAG_CANCELED) == KeyEvent.FLAG_CANCELED) {
                    retval = super.onKeyUp(keyCode, event);
                } else {
                    // In detail mode, go back to the info list view
                    if(mDetailMode) {
                        mMenuLayout.setVisibility(View.VISIBLE);
                        mDetailLayout.setVisibility(View.GONE);
                        mDetailMode = false;
                        setTitle();
                        retval = true;
                    } else {
                        // Outside detail mode the key closes the screen and still goes through the
                        // default handling.
                        finish();
                        retval = super.onKeyUp(keyCode, event);
                    }
                }
            break;
            default:
                retval = super.onKeyUp(keyCode, event);
            break;
        }
        return retval;
    }


    @Override
    public void onInformationFragmentClick(int InfoMenu) {
        // In narrow layout a click switches from the list to the detail pane; in wide layout the
        // detail pane is already visible and only its content changes.
        mInfoMenu = InfoMenu;
        if(mWideDisplay == false) {
            mMenuLayout.setVisibility(View.GONE);
            mDetailLayout.setVisibility(View.VISIBLE);
            mDetailMode = true;
            setTitle();
        }
        mInformationDetailFragment.setInfoMenu(mInfoMenu);
    }


    @Override
    public void onInfomationDetailFragmentSwhich(int infoMenu) {
        mInfoMenu = infoMenu;
        // A switch made inside the detail pane is echoed to the list focus when both are visible,
        // or shown in the title when only the detail pane is.
        if(mWideDisplay) {
            mInformationFragment.setSwitchFocus(infoMenu);
        } else {
            setTitle();
        }
    }


    /**
     * InfomationDetailFragment Title set
     */
    private void setTitle() {
        // Wide layout and the narrow list pane both use the generic title; only the narrow detail
        // pane shows a title for the selected entry.
        if(mWideDisplay) {
            setTitle(R.string.information);
        } else {
            if(mDetailMode) {
                // The index skips entries that are absent from the list: with mInfoMenu 3,
                // pen_used false gives 4, and with the text engine feature off 4 becomes 5, so
                // mInfoDetailTitleId[5] is used.
                int Index = mInfoMenu;
                if(getResources().getBoolean(R.bool.pen_used) == false) {
                    Index++;
                }
                if(SkyPenFeature.USE_DRAW_TEXT_ENGIN == false && Index >= 4) {
                    Index++;
                }
                setTitle(SkyPenConst.mInfoDetailTitleId[Index]);
            } else {
                setTitle(R.string.information);
            }
        }
    }
    public void setRearCallback(boolean set) {
        if(SkyPenFeature.USE_REARBACK) {
        }        
    }
    
    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams params)
    {
        super.onWindowAttributesChanged(params);
        
        // Skips changes while paused or before the layout exists; onResume repeats the check when
        // the activity returns.
        if(mMenuLayout != null && mOnPause != true) {
            boolean dualMode = false;
            
            if(params != null && params.width > 0 && params.height > 0 ) {
                dualMode  = true;
            }
            
            if(mDualWindow != dualMode) {
                mDualWindow = dualMode;
                onConfigurationChanged(getResources().getConfiguration());
            }
        }
    }    
    
}
