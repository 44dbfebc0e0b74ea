/*
 * Two NumberPickers side by side hold the hour of day, 0..23, and the minute, 0..59, and the
 * minute wheel shows two digits. After construction, init sets both values and, for the 12-hour
 * view, the hour labels. The getters read the wheels directly, so they return the raw hour
 * whatever labels are shown.
 */
package com.almero.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.DateFormatSymbols;

/**
 * Time picker of two wheels: hour of day and minute. In 12-hour view the hour wheel shows the hour
 * with AM/PM, and still holds 0..23.
 */
public class SkyWheelTimePicker extends LinearLayout {

	private final NumberPicker mHourWheel;
	private final NumberPicker mMinuteWheel;

	public SkyWheelTimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);

		mHourWheel = new NumberPicker(context);
		mHourWheel.setMinValue(0);
		mHourWheel.setMaxValue(23);
		addView(mHourWheel);

		mMinuteWheel = new NumberPicker(context);
		mMinuteWheel.setMinValue(0);
		mMinuteWheel.setMaxValue(59);
		mMinuteWheel.setFormatter(new NumberPicker.Formatter() {
			public String format(int value) {
				return String.format("%02d", value);
			}
		});
		addView(mMinuteWheel);
	}

	public void init(int hourOfDay, int minute, boolean is24HourView) {
		if (!is24HourView) {
			String[] amPm = new DateFormatSymbols().getAmPmStrings();
			String[] hours = new String[24];
			for (int i = 0; i < 24; i++) {
				// Hour i takes the first am/pm string for i below 12 and the second for the rest,
				// and 0 is shown as 12: hour 0 reads "<am> 12" and hour 13 reads "<pm> 1".
				hours[i] = amPm[i / 12] + " " + (i % 12 == 0 ? 12 : i % 12);
			}
			mHourWheel.setDisplayedValues(hours);
		}
		mHourWheel.setValue(hourOfDay);
		mMinuteWheel.setValue(minute);
	}

	public int getHour() {
		return mHourWheel.getValue();
	}

	public int getMinute() {
		return mMinuteWheel.getValue();
	}
}
