/*
 * Three NumberPickers in a horizontal row hold year, month and day, and this class listens to all
 * three. Every date that is set or turned passes through setDate. It rebuilds mCalendar, caps the
 * day at the month's length, pulls the date into mMinDate..mMaxDate and writes the result back to
 * the wheels. The getters read the wheels directly, so the wheels are the only record of the
 * current date. updateRangeOfYear moves both limits and then pushes the current date through
 * setDate again.
 */
package com.almero.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Date picker of three wheels: year, month (0-based, as Calendar) and day. init() and updateDate()
 * set the wheels without calling the listener; turning a wheel calls it.
 */
public class SkyWheelDatePicker extends LinearLayout implements NumberPicker.OnValueChangeListener {

	public interface OnDateChangedListener {

		void onDateChanged(SkyWheelDatePicker view, int year, int monthOfYear, int dayOfMonth);
	}

	private final NumberPicker mYearWheel;
	private final NumberPicker mMonthWheel;
	private final NumberPicker mDayWheel;

	private final Calendar mCalendar = Calendar.getInstance();
	/**
	 * The default limits are 1 January 1900 and 31 December 2100, the same years the constructor
	 * gives the year wheel; a null string makes parseDate keep the given fallback date.
	 */
	private Calendar mMinDate = parseDate(null, 1900, Calendar.JANUARY, 1);
	private Calendar mMaxDate = parseDate(null, 2100, Calendar.DECEMBER, 31);

	private OnDateChangedListener mOnDateChangedListener;

	public SkyWheelDatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);

		mYearWheel = addWheel(context, 1900, 2100);
		mMonthWheel = addWheel(context, 0, 11);
		// getShortMonths may return more than twelve entries, so the array is cut to the twelve
		// labels for values 0..11.
		mMonthWheel.setDisplayedValues(Arrays.copyOf(new DateFormatSymbols().getShortMonths(), 12));
		mDayWheel = addWheel(context, 1, 31);
	}

	private NumberPicker addWheel(Context context, int min, int max) {
		NumberPicker wheel = new NumberPicker(context);
		wheel.setMinValue(min);
		wheel.setMaxValue(max);
		wheel.setOnValueChangedListener(this);
		addView(wheel, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		return wheel;
	}

	public void init(int year, int monthOfYear, int dayOfMonth, OnDateChangedListener onDateChangedListener) {
		mOnDateChangedListener = onDateChangedListener;
		setDate(year, monthOfYear, dayOfMonth);
	}

	public void updateDate(int year, int monthOfYear, int dayOfMonth) {
		setDate(year, monthOfYear, dayOfMonth);
	}

	/**
	 * Limits the years to minYear..maxYear, and the date to minDate..maxDate ("MM/dd/yyyy") where
	 * they are given.
	 */
	public void updateRangeOfYear(int minYear, int maxYear, String minDate, String maxDate) {
		mMinDate = parseDate(minDate, minYear, Calendar.JANUARY, 1);
		mMaxDate = parseDate(maxDate, maxYear, Calendar.DECEMBER, 31);
		// The year wheel takes its bounds from the parsed limits, so a minDate string in a
		// different year overrides minYear.
		mYearWheel.setMinValue(mMinDate.get(Calendar.YEAR));
		mYearWheel.setMaxValue(mMaxDate.get(Calendar.YEAR));
		// Re-applying the current wheel values pulls a date that now falls outside the new range
		// to the nearer limit.
		setDate(getYear(), getMonth(), getDayOfMonth());
	}

	private Calendar parseDate(String date, int year, int month, int day) {
		Calendar calendar = Calendar.getInstance();
		// Clearing zeroes the time fields, so the limits sit at midnight and compare evenly with
		// mCalendar, which setDate clears too.
		calendar.clear();
		calendar.set(year, month, day);
		if (date != null) {
			try {
				// An unparseable string leaves the fallback date in place; the formatter is
				// lenient, so "02/30/2020" rolls over to 1 March 2020 rather than failing.
				calendar.setTime(new SimpleDateFormat("MM/dd/yyyy").parse(date));
			} catch (ParseException e) {
			}
		}
		return calendar;
	}

	/**
	 * Sets the wheels to the date, with the day kept within its month and the date within the range.
	 */
	private void setDate(int year, int monthOfYear, int dayOfMonth) {
		mCalendar.clear();
		// Setting day 1 first makes getActualMaximum report the target month's length; for example
		// 2023, month 1, day 31 gives a maximum of 28, so the day becomes 28.
		mCalendar.set(year, monthOfYear, 1);
		mCalendar.set(Calendar.DAY_OF_MONTH, Math.min(dayOfMonth, mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
		if (mCalendar.before(mMinDate)) {
			mCalendar.setTimeInMillis(mMinDate.getTimeInMillis());
		} else if (mCalendar.after(mMaxDate)) {
			mCalendar.setTimeInMillis(mMaxDate.getTimeInMillis());
		}

		mYearWheel.setValue(mCalendar.get(Calendar.YEAR));
		mMonthWheel.setValue(mCalendar.get(Calendar.MONTH));
		// The day wheel's maximum is updated before its value, so the new day always lies within
		// the wheel's range when it is set.
		mDayWheel.setMaxValue(mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		mDayWheel.setValue(mCalendar.get(Calendar.DAY_OF_MONTH));
	}

	public void onValueChange(NumberPicker wheel, int oldVal, int newVal) {
		// The turned wheel's new value is combined with the other two and normalized. For example,
		// day 31 with the month turned to April becomes 30 before the listener sees it.
		setDate(mYearWheel.getValue(), mMonthWheel.getValue(), mDayWheel.getValue());
		if (mOnDateChangedListener != null) {
			mOnDateChangedListener.onDateChanged(this, getYear(), getMonth(), getDayOfMonth());
		}
	}

	public int getYear() {
		return mYearWheel.getValue();
	}

	public int getMonth() {
		return mMonthWheel.getValue();
	}

	public int getDayOfMonth() {
		return mDayWheel.getValue();
	}

	/**
	 * The picker has wheels only, no calendar view.
	 */
	public boolean getCalendarViewShown() {
		return false;
	}
}
