package com.almero.app.skypen.component;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SkyWheelSortingPickerDialogTest {

	/**
	 * The wheels start at the (type, option) pair of the current sort, and OK reports the pair
	 * they are turned to; Cancel reports nothing.
	 */
	@Test
	public void okReportsTheTurnedWheels() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final int[] got = { -1, -1 };
		final SkyWheelSortingPicker[] picker = new SkyWheelSortingPicker[1];
		final SkyWheelSortingPickerDialog dialog = new SkyWheelSortingPickerDialog(activity, 5,
				new SkyWheelSortingPickerDialog.OnSortSetListener() {
					@Override
					public void onSortSet(SkyWheelSortingPicker view, int type, int option) {
						picker[0] = view;
						got[0] = type;
						got[1] = option;
					}
				});
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface d) {
				dialog.setInitPosition(1, 0);
			}
		});
		// The wheels show the current sort, date ascending; OK reports it.
		showAndPress(dialog, null, DialogInterface.BUTTON_POSITIVE);
		assertArrayEquals(new int[] { 1, 0 }, got);
		assertFalse(dialog.isShowing());

		// Turned to favorite, descending: Cancel reports nothing, OK reports the new pair.
		showAndPress(dialog, picker[0], DialogInterface.BUTTON_NEGATIVE);
		assertArrayEquals(new int[] { 1, 0 }, got);
		showAndPress(dialog, picker[0], DialogInterface.BUTTON_POSITIVE);
		assertArrayEquals(new int[] { 2, 1 }, got);
	}

	private static void showAndPress(SkyWheelSortingPickerDialog dialog, SkyWheelSortingPicker turn, int button) {
		dialog.show();
		shadowOf(Looper.getMainLooper()).idle();
		if (turn != null) {
			((NumberPicker) turn.getChildAt(0)).setValue(2);
			((NumberPicker) turn.getChildAt(1)).setValue(1);
		}
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
