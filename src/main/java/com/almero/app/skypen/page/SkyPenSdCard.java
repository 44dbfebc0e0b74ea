/*
 * Waits until external storage is mounted. If it is already mounted on create, the activity
 * finishes at once with result_sdmount. Otherwise it shows whether the card is shared or absent
 * and finishes the same way when the registered receiver reports MEDIA_MOUNTED. A back key-up that
 * is not canceled sets result_exit, and the receiver is unregistered in onDestroy.
 */
package com.almero.app.skypen.page;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.TextView;

import com.almero.app.skypen.R;
import com.almero.app.skypen.common.Util;
import com.almero.app.skypen.component.listener.SdCardEvent;
import com.almero.app.skypen.component.listener.SdCardListener;
import com.almero.app.skypen.permission.RequiredPermissionsActivity;

public class SkyPenSdCard extends Activity implements SdCardListener {

	private SdCardEvent				mSdCardReceiver	= null;
	private TextView				mText			= null;

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		if (RequiredPermissionsActivity.startPermissionActivity(SkyPenSdCard.this)) {
			return;
		}
		setContentView( R.layout.app_sdcard );
		mText = (TextView)findViewById( R.id.sd_text );
		initSdCard();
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
	protected void onDestroy() {
		// The null check in exitSdCard covers the early return in onCreate, where no receiver was
		// registered.
		exitSdCard();
		mText	= null;
		super.onDestroy();
	}

	private void procConfig() {
		Intent intent = new Intent();
		intent.putExtra( "result_proc", "result_sdmount" );
		setResult( RESULT_OK, intent );
		finish();
	}

	private void initSdCard() {
		mSdCardReceiver = new SdCardEvent();
		// The listener is attached before registration, so a broadcast arriving right after it
		// reaches this activity.
		mSdCardReceiver.setSdCardListener(this);
		registerReceiver( mSdCardReceiver, Util.getSdCardIntentFilter() );
		// The receiver is already registered when this finishes at once; onDestroy unregisters it.
		if ( Util.isSdCard() ) {
			procConfig();
		} else {
			if ( Environment.getExternalStorageState().equals( Environment.MEDIA_SHARED ) ) {
				mText.setText( R.string.sdcard_busy );
			} else {
				mText.setText( R.string.no_sdcard );
			}
		}

	}

	private void exitSdCard() {
		if ( mSdCardReceiver != null ) {
			unregisterReceiver( mSdCardReceiver );
		}
		mSdCardReceiver = null;
	}

	@Override
	public void isSdCardAction( String nowAction ) {
		// Every other storage action is ignored and the message stays on screen.
		if ( nowAction.equals( "android.intent.action.MEDIA_MOUNTED" ) ) {
			procConfig();
		}
	}

	@Override
	public boolean onKeyUp( int keyCode, KeyEvent event ) {
		switch ( keyCode ) {
		case KeyEvent.KEYCODE_BACK:
			// A canceled press sets no result; in every case the default key handling below still
			// runs.
			if ( (event.getFlags() & KeyEvent.FLAG_CANCELED) == 32 ) break;
			Intent intent = new Intent();
			intent.putExtra( "result_proc", "result_exit" );
			setResult( RESULT_OK, intent );
		}
		return super.onKeyUp(keyCode, event);
	}

}
