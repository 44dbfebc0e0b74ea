/*
 * Measures the drawing area and stores it through SettingInfo.setCanvasSize. On the first window
 * focus it may hide the navigation bar and note the height of the navigation-hide strip. After a
 * 300 ms delay it stores the edit layout's width and its height minus that strip, then finishes
 * with RESULT_OK. A window with a fixed size ends the activity without storing anything, and key
 * presses are consumed meanwhile.
 */
package com.almero.app.skypen.page;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.almero.app.skypen.R;
import com.almero.app.skypen.SkyPenFeature;
import com.almero.app.skypen.common.RecycleUtils;
import com.almero.app.skypen.common.Util;
import com.almero.app.skypen.data.SettingInfo;
import com.almero.app.skypen.permission.RequiredPermissionsActivity;

public class SkyPenSetCanvasSize extends Activity {

	private Toast		mToast			= null;
	private ViewGroup	mEditLayout		= null;
	/**
	 * Subtracted from the measured height. A layout 1200 px tall with a 96 px strip stores 1104.
	 */
	private int			naviHideBtnHeight= 0;

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		if (RequiredPermissionsActivity.startPermissionActivity(SkyPenSetCanvasSize.this)) {
			return;
		}
		setContentView( R.layout.skypen_edit );
		overridePendingTransition( 0, 0 );
		mToast	= Toast.makeText( this, R.string.set_screen_size, Toast.LENGTH_SHORT );
		mToast.show();
	}

	@Override
	protected void onDestroy() {
		overridePendingTransition( 0, 0 );
		mEditLayout = null;
		Window win = getWindow();
		if ( win != null ) RecycleUtils.recursiveRecycle(win.getDecorView());
		System.gc();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
    	// Every key-down is consumed, so back cannot close the screen before the size is stored.
    	return true;
    }

	@Override
	public void onWindowFocusChanged( boolean hasFocus ) {
		super.onWindowFocusChanged( hasFocus );
		Window		mWindow	= getWindow();
		if ( mWindow != null ) {
			View mScroll	= mWindow.getDecorView();
			WindowManager.LayoutParams params	= (WindowManager.LayoutParams)mScroll.getLayoutParams();
			// A window with a fixed size is not full screen, so the canvas size cannot be measured
			if ( params != null && params.width > 0 && params.height > 0 ) {
				mToast.setText( R.string.error );
				// No result is set here, so the caller receives the default RESULT_CANCELED.
				finish();
				return;
			}
		}
		// mEditLayout acts as a once-only guard, so later focus changes do not schedule a second
		// measurement.
		if ( mEditLayout == null ) {
			naviHideBtnHeight= 0;
			mEditLayout = (ViewGroup)findViewById( R.id.EditSubLayout );
			if ( Util.hasNavigationBar() ) {
				if ( SkyPenFeature.USE_HIDE_NAVIBAR ) {
					if ( Build.VERSION.SDK_INT > 15 ) {
						Window window = getWindow();
						if (window != null) {
							WindowManager.LayoutParams params2 = window.getAttributes();
							params2.systemUiVisibility = params2.systemUiVisibility | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
							window.setAttributes(params2);
							mEditLayout.setSystemUiVisibility( View.SYSTEM_UI_FLAG_HIDE_NAVIGATION );
						}
					} else {
						mEditLayout.setSystemUiVisibility( 8 );
					}
					if ( !SkyPenFeature.USE_FULL_EDIT ) {
						// The strip's height is read only when full edit mode is off; otherwise it
						// stays 0.
						naviHideBtnHeight = findViewById(R.id.Navi_Hide_Layout).getHeight();
					}
				}
			} else if ( SkyPenFeature.USE_SELECTABLE_NAVIBAR_SHOW ) {
				naviHideBtnHeight = findViewById(R.id.Navi_Hide_Layout).getHeight();
			}
			// Measure after the layout has settled
			new Handler() {
				@Override
				public void handleMessage( Message msg ) {
					// onDestroy clears mEditLayout, so a message arriving after destruction stores
					// nothing.
					if ( mEditLayout == null ) return;
					int	canvasWidth		= mEditLayout.getWidth();
					int	canvasHeight	= mEditLayout.getHeight() - naviHideBtnHeight;
					SettingInfo.setCanvasSize( SkyPenSetCanvasSize.this, canvasWidth, canvasHeight );
					setResult( RESULT_OK );
					finish();
				}
			}.sendEmptyMessageDelayed( 0, 300 );
		}
	}

	/**
	 * Adds nothing of its own and runs the same measurement under a separate activity class.
	 */
	public static class SkyPenSetCanvasSizeForTabletActivity extends SkyPenSetCanvasSize { }
}
