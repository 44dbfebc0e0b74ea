package com.almero.app.skypen.component;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.almero.app.skypen.R;

/**
 * Sort picker of the main screen. OK reports the picker's (type, option) pair to the listener;
 * Cancel only closes the dialog.
 */
public class SkyWheelSortingPickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

	private final SkyWheelSortingPicker mSortingPicker;
	private final OnSortSetListener mCallBack;

	public interface OnSortSetListener {

		void onSortSet(SkyWheelSortingPicker view, int type, int option);
	}

	public SkyWheelSortingPickerDialog(Context context, int theme, OnSortSetListener callBack) {
		super(context, theme);

		mCallBack = callBack;

		setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.ok), this);
		setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel), this);
		setTitle(R.string.sort);

		mSortingPicker = new SkyWheelSortingPicker(getContext());
		setView(mSortingPicker);
	}

	/**
	 * Turns the wheels to the given sort; called when the dialog shows.
	 */
	public void setInitPosition(int type, int option) {
		mSortingPicker.setPosition(type, option);
	}

	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE && mCallBack != null) {
			mCallBack.onSortSet(mSortingPicker, mSortingPicker.getType(), mSortingPicker.getOption());
		}
	}
}
