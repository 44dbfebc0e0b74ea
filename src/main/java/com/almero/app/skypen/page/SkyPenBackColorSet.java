/*
 * Lets the user pick a background colour from a row of presets or from a colour picker, and
 * returns it to the caller. onCreate shows the layout with a Done/Cancel bar pinned to the bottom.
 * The picker is built lazily in onWindowFocusChanged, once its container can be measured, and
 * initColorTable then marks the preset and fills the preview and the R, G and B values.
 * mColorIndex (a preset index or USER_COLOR) and mReturnColor carry the choice, survive recreation
 * through the saved state, and Done sends mReturnColor back under COLOR_DATA. When the window's
 * layout params gain or lose a fixed positive size, onResume and onWindowAttributesChanged switch
 * to a dual layout or recreate the activity.
 */
package com.almero.app.skypen.page;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.almero.app.skypen.R;
import com.almero.app.skypen.SkyPenConst;
import com.almero.app.skypen.common.RecycleUtils;
import com.almero.app.skypen.common.Util;
import com.almero.app.skypen.component.listener.ColorPickerListener;
import com.almero.app.skypen.page.customview.SkyPenColorPicker;
import com.almero.app.skypen.permission.RequiredPermissionsActivity;

public class SkyPenBackColorSet extends Activity implements View.OnClickListener, ColorPickerListener{

    private ScrollView mScrollView;
    private Button mDone;
    private Button mCancel;
    private ActionBar mActionBar;

    /**
     * True from onPause until the next onResume that passes the permission check; while it is set,
     * onWindowAttributesChanged ignores changes.
     */
    private boolean mOnPause;
    private SkyPenColorPicker mColorPicker;

    private ViewGroup mPickerLayout;
    private ViewGroup mPreViewLayout;

    private TextView mRedEditText;
    private TextView mGreenEditText;
    private TextView mBlueEditText;

    /**
     * Index into mBgColorTable of the chosen preset, or USER_COLOR once the picker has supplied a
     * colour.
     */
    private int mColorIndex;

    /**
     * Whether the dual layout is showing; it follows whether the window params have a positive
     * width and height.
     */
    private boolean mDualWindow;

    /**
     * USER_COLOR marks mColorIndex as picker-chosen, and mReturnColor starts at -2 until a preset
     * or picker colour is read.
     */
    private final int USER_COLOR = -1;

    private int mReturnColor = -2;

    /**
     * Preset colours as ARGB values. Entry i paints preset button i, so the table needs at least
     * as many entries as SkyPenConst.mBGColorSetBtnId.
     */
    private int[] mBgColorTable =
     {
            0xFF000000, 0xFFFFFFFF,  0xFFFFFF37, 0xFFFF0000,  0xFFA704ED, 0xFF0224F7, 0xFF01C21F, 0xFFFA821D,
        };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // When the permission activity is started, nothing is set up here.
        if(RequiredPermissionsActivity.startPermissionActivity(this)) {
            return;
        } else {
            setContentView(R.layout.back_colorset);
            mDualWindow = false;
            getActionBar().setDisplayHomeAsUpEnabled(true);

            mActionBar = getActionBar();
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setHomeButtonEnabled(true);

            // The Done/Cancel bar is inflated on its own and added to the main RelativeLayout,
            // aligned to the bottom; the same steps are repeated whenever the dual layout is
            // swapped in.
            View doneCancel = LayoutInflater.from(this).inflate(R.layout.done_cancel, null);
            mDone = (Button)doneCancel.findViewById(R.id.action_button_done);
            mCancel = (Button)doneCancel.findViewById(R.id.action_button_cancel);

            mDone.setOnClickListener(doneClickListener);
            mCancel.setOnClickListener(cancelClickListener);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);

            RelativeLayout layout = (RelativeLayout)findViewById(R.id.main);
            layout.addView(doneCancel,params);

            // Restores the choice after recreation. A fresh start selects preset 0 and leaves
            // mReturnColor at -2 until initColorTable reads that preset.
            if(savedInstanceState != null) {
                mColorIndex = savedInstanceState.getInt("color_index");
                mReturnColor = savedInstanceState.getInt("return_color");
            } else {
                mColorIndex = 0;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("color_index", mColorIndex);
        outState.putInt("return_color", mReturnColor);
    }

    @Override
    protected void onDestroy() {

        // Releases the picker's resources through clearRes and drops view references, then hands
        // the decor view to RecycleUtils and requests a collection before the base class runs.
        mPickerLayout = null;
        mPreViewLayout =null;
        if(mColorPicker != null) {
            mColorPicker.clearRes();
            mColorPicker = null;
        }
        mDone = null;
        mCancel = null;
        mActionBar = null;
        mRedEditText = null;
        mGreenEditText = null;
        mBlueEditText = null;
        mScrollView = null;

        Window w = getWindow();
        if (w != null) {
            RecycleUtils.recursiveRecycle(w.getDecorView());;
        }
        System.gc();
         super.onDestroy();
     }

    @Override
    protected void onPause() {
        super.onPause();
        mOnPause = true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Returns before mOnPause is cleared, so attribute changes stay ignored while storage
        // permission is denied.
        if(Util.getStoragePermission() == PackageManager.PERMISSION_DENIED) {
            return;
        }

        mOnPause = false;

        // Skipped until onWindowFocusChanged has found the scroll view.
        if(mScrollView != null) {
            boolean isDualWindow = false;

            // Root params with positive width and height count as dual. MATCH_PARENT and
            // WRAP_CONTENT are negative, so a window that fills its parent or wraps its content
            // does not count.
            WindowManager.LayoutParams wParams = (WindowManager.LayoutParams) mScrollView.getRootView().getLayoutParams();
            if(wParams != null && wParams.width > 0 && wParams.height > 0) {
                isDualWindow = true;
            }

            // Entering dual mode swaps in the dual layout, re-adds the bar and clears
            // mPickerLayout so onWindowFocusChanged rebuilds the picker in the new views. Leaving
            // it recreates the activity, and the choice is carried over by onSaveInstanceState.
            if(mDualWindow != isDualWindow) {
                mDualWindow = isDualWindow;
                if(mDualWindow) {
                    setContentView(R.layout.back_colorset_dual);

                    View doneCancel = LayoutInflater.from(this).inflate(R.layout.done_cancel, null);
                    mDone = (Button)doneCancel.findViewById(R.id.action_button_done);
                    mCancel = (Button)doneCancel.findViewById(R.id.action_button_cancel);

                    mDone.setOnClickListener(doneClickListener);
                    mCancel.setOnClickListener(cancelClickListener);

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);

                    RelativeLayout layout = (RelativeLayout)findViewById(R.id.main);
                    layout.addView(doneCancel,params);

                    mPickerLayout = null;

                    onWindowFocusChanged(true);
                } else {
                    recreate();
                }
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // The picker is built only while mPickerLayout is null, so later focus gains or losses do
        // nothing until a layout swap clears it.
        if(mPickerLayout == null) {
            mScrollView = (ScrollView)findViewById(R.id.ScrollLayout);
            mPickerLayout = (ViewGroup)findViewById(R.id.PickerLayout);
            mPreViewLayout = (ViewGroup)findViewById(R.id.PreViewLayout);
            mRedEditText = (TextView)findViewById(R.id.RedValueEditText);
            mGreenEditText = (TextView)findViewById(R.id.GreenValueEditText);
            mBlueEditText = (TextView)findViewById(R.id.BlueValueEditText);

                // If the container is not measured yet, the width falls back to the window's
                // attribute width and the height to 184 dp.
                int pWidth = mPickerLayout.getWidth();
                int pHeght = mPickerLayout.getHeight();
                if(pWidth == 0 || pHeght == 0) {
                    Window w = getWindow();
                    if (w != null) {
                        WindowManager.LayoutParams params = w.getAttributes();
                        pWidth = params.width;
                        pHeght = Util.getPxFromDip(this, 184);
                    }
                }
                // Any earlier picker sits in a layout that setContentView has already replaced, so
                // only its resources are released here.
                if(mColorPicker != null) {
                    mColorPicker.clearRes();
                }
                 mColorPicker = new SkyPenColorPicker(
                            this, pWidth, pHeght,
                            Util.getPxFromDip(this, getResources().getInteger(R.integer.COLOR_PICKER_BG_LR_SPACE)),
                            Util.getPxFromDip(this, getResources().getInteger(R.integer.COLOR_PICKER_BG_BR_HEIGHT)),
                            Util.getPxFromDip(this, getResources().getInteger(R.integer.COLOR_PICKER_BG_V_SPACE))
                            );
            mColorPicker.setListener(this);
            mPickerLayout.addView(mColorPicker);

            // Keeps focus off the scroll view and the R, G and B fields, which only display values
            // here.
            mScrollView.setFocusable(false);

            mRedEditText.setFocusable(false);
            mGreenEditText.setFocusable(false);
            mBlueEditText.setFocusable(false);

            initColorTable();
        }
    }

    /**
     * Picker callback: removes the highlight from every preset marker.
     */
    @Override
    public void resetColorTable() {
        clearFocusColorTable();
    }

    @Override
    public void setPickerColor(int color) {

    }

    /**
     * Picker callback for a chosen colour. It switches to USER_COLOR, so initColorTable keeps this
     * colour instead of reloading a preset, and it updates the preview, the RGB text and the
     * colour to return.
     */
    @Override
    public void setPickerSampleColor(int color) {

        mColorIndex = USER_COLOR;

        mPreViewLayout.setBackgroundColor(color);

        mReturnColor = color;

        setColorValue(color);
    }

    /**
     * Needs mColorPicker, mPreViewLayout and the RGB fields set by onWindowFocusChanged. A preset
     * index reactivates its marker and reloads the preset colour; with USER_COLOR the stored
     * mReturnColor is shown instead.
     */
    private void initColorTable() {
        if(mColorIndex != USER_COLOR) {
            findViewById(SkyPenConst.mBGColorViewId[mColorIndex]).setActivated(true);
            mReturnColor = mBgColorTable[mColorIndex];
        }

        mPreViewLayout.setBackgroundColor(mReturnColor);
        setColorValue(mReturnColor);

        // Each preset button takes its colour from the same index in mBgColorTable and sends its
        // clicks to onClick.
        for(int i = 0; i< SkyPenConst.mBGColorSetBtnId.length; i++) {
            findViewById(SkyPenConst.mBGColorSetBtnId[i]).setBackgroundColor(mBgColorTable[i]);
            findViewById(SkyPenConst.mBGColorSetBtnId[i]).setOnClickListener(this);
            findViewById(SkyPenConst.mBGColorSetBtnId[i]).setFocusable(false);
        }

        // While a finger is on the main picker or the brightness bar, the scroll view is told not
        // to intercept, so dragging sets a colour instead of scrolling. Returning false lets the
        // picker still handle the event.
        mColorPicker.mColorMainPicker.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(mScrollView != null) {
                    mScrollView.requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });

        mColorPicker.mColorPickerBrightness.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(mScrollView != null) {
                    mScrollView.requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });
    }

    private void clearFocusColorTable() {
        // Marker views and preset buttons share indices, so the button count also bounds the
        // marker list.
        for(int i = 0; i < SkyPenConst.mBGColorSetBtnId.length; i++) {
            findViewById(SkyPenConst.mBGColorViewId[i]).setActivated(false);
        }
    }

    @Override
    public void onClick(View v) {
        // Finds which preset button was tapped. Its index becomes mColorIndex, only its marker is
        // left activated, and its colour goes to the preview, the RGB fields and mReturnColor; a
        // view that matches no button id changes nothing.
        for(int i = 0; i < SkyPenConst.mBGColorSetBtnId.length; i++) {
            if(v.getId() == SkyPenConst.mBGColorSetBtnId[i]) {
                clearFocusColorTable();

                mColorIndex = i;

                findViewById(SkyPenConst.mBGColorViewId[i]).setActivated(true);

                mReturnColor = mBgColorTable[i];

                mPreViewLayout.setBackgroundColor(mReturnColor);

                setColorValue(mReturnColor);

                break;
            }
        }
    }

    /**
     * Shows the red, green and blue bytes of an ARGB colour as decimal text and ignores alpha; for
     * example, 0xFFFA821D shows 250, 130 and 29.
     */
    private void setColorValue(int color) {

        int[] colorSet =
          {
              ((int) (0x000000ff & (color >> 16))),
              ((int) (0x000000ff & (color >> 8))),
              ((int) (0x000000ff & (color))),
          };

          mRedEditText.setText(colorSet[0] + "");
          mGreenEditText.setText(colorSet[1] + "");
          mBlueEditText.setText(colorSet[2] + "");
    }

    private View.OnClickListener doneClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // A colour equal to USER_COLOR (-1) is sent as -2, the same value returned when no
            // colour was set.
            if(mReturnColor == USER_COLOR) {
                mReturnColor = -2;
            }

            setResult(RESULT_OK, new Intent().putExtra("COLOR_DATA", mReturnColor));
            finish();
        }
    };

        private View.OnClickListener cancelClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        };

        /**
         * The action bar's home button cancels and closes, just like Cancel.
         */
        @Override
        public boolean onMenuItemSelected(int featureId, MenuItem item) {
            boolean result = false;

            switch (item.getItemId()) {
            case android.R.id.home:
                setResult(RESULT_CANCELED);
                finish();
                result = true;
                break;
            default:
                result =  super.onMenuItemSelected(featureId, item);
                break;
            }

            return result;
        }

        /**
         * Back closes with RESULT_CANCELED. Delete is forwarded to a focused R, G or B field and
         * otherwise also cancels and closes. A key-up flagged as canceled goes to the base class
         * for both keys.
         */
        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event) {

            switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if((event.getFlags() & KeyEvent.FLAG_CANCELED) == KeyEvent.FLAG_CANCELED)
                    return super.onKeyUp(keyCode, event);

                setResult(RESULT_CANCELED);
                finish();
                return true;

            case KeyEvent.KEYCODE_DEL:
                if((event.getFlags() & KeyEvent.FLAG_CANCELED) == KeyEvent.FLAG_CANCELED)
                    return super.onKeyUp(keyCode, event);

                if(mRedEditText.isFocused()) {
                    return mRedEditText.onKeyUp(keyCode, event);
                } else if(mGreenEditText.isFocused()) {
                    return mGreenEditText.onKeyUp(keyCode, event);
                } else if(mBlueEditText.isFocused()) {
                    return mBlueEditText.onKeyUp(keyCode, event);
                } else {
                    setResult(RESULT_CANCELED);
                    finish();
                }
                return true;

            default:
                return super.onKeyUp(keyCode, event);
            }
        }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
        super.onWindowAttributesChanged(params);

        // Ignored while paused. Otherwise it applies the same dual-layout switch as onResume,
        // using the new params.
        if(!mOnPause) {
            boolean isDualWindow = false;
            if(params != null && params.width > 0 && params.height > 0) {
                isDualWindow = true;
            }

            if(mDualWindow != isDualWindow) {
                mDualWindow = isDualWindow;
                if(mDualWindow) {
                    setContentView(R.layout.back_colorset_dual);

                    View doneCancel = LayoutInflater.from(this).inflate(R.layout.done_cancel, null);
                    mDone = (Button)doneCancel.findViewById(R.id.action_button_done);
                    mCancel = (Button)doneCancel.findViewById(R.id.action_button_cancel);

                    mDone.setOnClickListener(doneClickListener);
                    mCancel.setOnClickListener(cancelClickListener);

                    RelativeLayout.LayoutParams vparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    vparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);

                    RelativeLayout layout = (RelativeLayout)findViewById(R.id.main);
                    layout.addView(doneCancel,vparams);

                    mPickerLayout = null;
                    onWindowFocusChanged(true);
                } else {
                    recreate();
                }
            }

            final int orien = getResources().getConfiguration().orientation;
            // In landscape, once the picker exists, it is rebuilt at the container's current size,
            // falling back to the window width and 184 dp as in onWindowFocusChanged.
            if(mPickerLayout != null && orien == Configuration.ORIENTATION_LANDSCAPE) {

                int pWidth = mPickerLayout.getWidth();
                int pHeght = mPickerLayout.getHeight();
                if(pWidth == 0 || pHeght == 0) {
                    Window w = getWindow();
                    if (w != null) {
                        WindowManager.LayoutParams wparams = w.getAttributes();
                        pWidth = wparams.width;
                        pHeght = Util.getPxFromDip(this, 184);
                    }
                }

                // Here the old picker is still inside mPickerLayout, so it is removed before its
                // resources are released and a new one is added.
                if(mColorPicker != null) {
                    mPickerLayout.removeView(mColorPicker);
                    mColorPicker.clearRes();
                }

                mColorPicker = new SkyPenColorPicker(
                        this, pWidth, pHeght,
                        Util.getPxFromDip(this, getResources().getInteger(R.integer.COLOR_PICKER_BG_LR_SPACE)),
                        Util.getPxFromDip(this, getResources().getInteger(R.integer.COLOR_PICKER_BG_BR_HEIGHT)),
                        Util.getPxFromDip(this, getResources().getInteger(R.integer.COLOR_PICKER_BG_V_SPACE))
                        );
                mColorPicker.setListener(this);
                mPickerLayout.addView(mColorPicker);
                // Reapplies the preset marker, preview and RGB text, and reattaches the touch
                // listeners to the new picker's views.
                initColorTable();

            }
        }
    }
}
