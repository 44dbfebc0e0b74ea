package com.almero.app.skypen.component.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Tells its SdCardListener that storage was mounted, unmounted or shared. Registered with
 * Util.getSdCardIntentFilter().
 */
public class SdCardEvent extends BroadcastReceiver {
	private SdCardListener mListener;

	public void setSdCardListener(SdCardListener listener) {
		mListener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (mListener != null) {
			mListener.isSdCardAction(intent.getAction());
		}
	}
}
