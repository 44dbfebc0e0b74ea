package com.almero.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.almero.res.R;

/**
 * Time picker dialog of hour and minute wheels, whose button labels come from the com.almero.res
 * package through RR, as in SkyWheelDatePickerDialog.
 */
public class SkyWheelTimePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

	private final SkyWheelTimePicker mWheelTimePicker;

	private final OnTimeSetListener mCallBack;

	public interface OnTimeSetListener {

		void onTimeSet(SkyWheelTimePicker view, int hourOfDay, int minute);
	}

	public SkyWheelTimePickerDialog(Context context, OnTimeSetListener callBack, int hourOfDay, int minute,
			boolean is24HourView) {

		super(context, 0);

		// Must run before GetResContext(), as in SkyWheelDatePickerDialog.
		RR.Init(context);

		mCallBack = callBack;

		Context tpContext = RR.GetResContext();

		this.setButton(DialogInterface.BUTTON_POSITIVE, tpContext.getString(R.string.popup_ok), this);
		this.setButton(DialogInterface.BUTTON_NEGATIVE, tpContext.getString(R.string.popup_cancel), this);
		this.setIcon(0);

		mWheelTimePicker = new SkyWheelTimePicker(context, null);
		mWheelTimePicker.init(hourOfDay, minute, is24HourView);
		setView(mWheelTimePicker);
	}

	/**
	 * Only OK reports the time. Cancel just closes the dialog.
	 */
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE && mCallBack != null) {
			mWheelTimePicker.clearFocus();
			mCallBack.onTimeSet(mWheelTimePicker, mWheelTimePicker.getHour(), mWheelTimePicker.getMinute());
		}
	}
}
