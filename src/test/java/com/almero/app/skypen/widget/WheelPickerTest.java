/*
 * Robolectric tests that show the wheel date and time picker dialogs, turn their NumberPicker
 * wheels as a drag would, press the positive button and check what the listener receives. Each
 * test calls AlmeroRes.install before building its activity. The turn helper scrolls one wheel and
 * then idles the main looper, so scrolling and value callbacks settle before the next step or
 * click. The date dialog's wheels come from getDatePicker, while the time dialog's are gathered
 * from its whole window by findWheels.
 */
package com.almero.app.skypen.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.almero.app.skypen.AlmeroRes;
import com.almero.widget.SkyWheelDatePicker;
import com.almero.widget.SkyWheelDatePickerDialog;
import com.almero.widget.SkyWheelTimePicker;
import com.almero.widget.SkyWheelTimePickerDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WheelPickerTest {

	/** Turns a shown wheel by steps rows, as a finger drag does (negative turns back). */
	static void turn(NumberPicker wheel, int steps) {
		// One row is taken as a third of the wheel's height, so one step on a 300 px wheel scrolls
		// 100 px. NumberPicker moves to lower values on a positive y scroll, so steps is negated
		// to make positive steps count up.
		wheel.scrollBy(0, -steps * wheel.getHeight() / 3);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void datePickerDialogReturnsTheDatePickedOnItsWheels() throws Exception {
		AlmeroRes.install();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final int[] picked = new int[3];
		// As SkyPenEdit opens it for a date stamp.
		SkyWheelDatePickerDialog dialog = new SkyWheelDatePickerDialog(activity, new SkyWheelDatePickerDialog.OnDateSetListener() {
			public void onDateSet(SkyWheelDatePicker view, int year, int month, int day) {
				picked[0] = year;
				picked[1] = month;
				picked[2] = day;
			}
		}, 2024, 0, 31);
		dialog.show();
		shadowOf(Looper.getMainLooper()).idle();

		ViewGroup wheels = dialog.getDatePicker();
		// Child 0 is the year wheel and child 1 the month: 2024 turned back one gives 2023, month
		// 0 turned on one gives 1, and day 31 is cut to 28 because February 2023 has 28 days.
		turn((NumberPicker) wheels.getChildAt(0), -1);
		turn((NumberPicker) wheels.getChildAt(1), 1);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// 31 January 2023 turned to February keeps the day within the month.
		assertArrayEquals(new int[] { 2023, 1, 28 }, picked);
	}

	@Test
	public void timePickerDialogReturnsTheHourAndMinuteSet() throws Exception {
		AlmeroRes.install();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final int[] set = new int[2];
		// As SkyPenAlarm opens it for the alarm time.
		SkyWheelTimePickerDialog dialog = new SkyWheelTimePickerDialog(activity, new SkyWheelTimePickerDialog.OnTimeSetListener() {
			public void onTimeSet(SkyWheelTimePicker view, int hourOfDay, int minute) {
				set[0] = hourOfDay;
				set[1] = minute;
			}
		}, 9, 30, DateFormat.is24HourFormat(activity));
		dialog.show();
		shadowOf(Looper.getMainLooper()).idle();

		List<NumberPicker> wheels = new ArrayList<NumberPicker>();
		// The search is depth-first, so index 0 is the first wheel in the layout, the hour, and
		// index 1 the minute.
		findWheels(dialog.getWindow().getDecorView(), wheels);
		// Hour 9 turned up 3 gives 12 and minute 30 turned back 5 gives 25, the expected result.
		turn(wheels.get(0), 3);
		turn(wheels.get(1), -5);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertArrayEquals(new int[] { 12, 25 }, set);
	}

	static void findWheels(View view, List<NumberPicker> wheels) {
		// A NumberPicker is added without descending into it, so its inner views are never
		// searched; views that are neither a picker nor a group are skipped.
		if (view instanceof NumberPicker)
			wheels.add((NumberPicker) view);
		else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				findWheels(((ViewGroup) view).getChildAt(i), wheels);
	}
}
