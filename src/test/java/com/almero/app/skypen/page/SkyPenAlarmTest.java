package com.almero.app.skypen.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.almero.app.skypen.Device;
import com.almero.app.skypen.R;
import com.almero.app.skypen.common.Util;
import com.almero.app.skypen.data.fileinfo.SkyPenDataNormalByte;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** An alarm on a note: viewer menu "alarm" opens SkyPenAlarm (request 8), whose result the viewer stores. */
@RunWith(RobolectricTestRunner.class)
public class SkyPenAlarmTest {

	/** Opens row row of the alarm list and turns its dialog's wheels by steps; gives the wheels' values. */
	public static int[] pick(Device device, ListView rows, int row, int... steps) throws Exception {
		rows.performItemClick(rows.getChildAt(row), row, row);
		device.run();
		Dialog dialog = ShadowDialog.getLatestDialog();
		List<NumberPicker> wheels = wheels(dialog.getWindow().getDecorView(), new ArrayList<NumberPicker>());
		int[] values = new int[steps.length];
		for (int i = 0; i < steps.length; i++) {
			// as a finger drags the wheel by steps rows
			wheels.get(i).scrollBy(0, -steps[i] * wheels.get(i).getHeight() / 3);
			shadowOf(Looper.getMainLooper()).idle();
			values[i] = wheels.get(i).getValue();
		}
		((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		device.run();
		return values;
	}

	private static List<NumberPicker> wheels(View view, List<NumberPicker> found) {
		if (view instanceof NumberPicker) {
			found.add((NumberPicker) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				wheels(((ViewGroup) view).getChildAt(i), found);
			}
		}
		return found;
	}

	@Test
	public void timePickerSetsTheAlarmTheViewerStoresAndResets() throws Exception {
		int id = Notes.save();
		Device device = new Device();
		SkyPenView view = Notes.view(device);
		shadowOf(view).clickMenuItem(R.id.action_alarm_set);
		SkyPenAlarm alarm = (SkyPenAlarm) device.run();

		ListView rows = (ListView) alarm.findViewById(R.id.alarm_listView);
		pick(device, rows, 0, 1);			// a year on, so the time is ahead whatever the clock says
		int[] time = pick(device, rows, 1, 2, 3);
		// a mode picked and backed out of, then the reopened dialog confirmed as it shows (sound)
		rows.performItemClick(rows.getChildAt(2), 2, 2);
		device.run();
		AlertDialog modes = (AlertDialog) ShadowDialog.getLatestDialog();
		modes.getListView().performItemClick(null, 1, 1);
		modes.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		modes.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		device.run();
		rows.performItemClick(rows.getChildAt(2), 2, 2);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		device.run();
		alarm.findViewById(R.id.action_button_done).performClick();
		assertTrue(device.run() instanceof SkyPenView);

		String dir = Util.getDirNameById(view, id);
		Calendar set = Calendar.getInstance();
		set.setTimeInMillis(((SkyPenDataNormalByte) Util.loadData(view, dir, 0)).getAlarmTimeData());
		assertEquals(time[0], set.get(Calendar.HOUR_OF_DAY));
		assertEquals(time[1], set.get(Calendar.MINUTE));
		assertEquals(0, ((SkyPenDataNormalByte) Util.loadData(view, dir, 0)).getAlarmModeData());
		AlarmManager manager = (AlarmManager) view.getSystemService(Context.ALARM_SERVICE);
		assertEquals(set.getTimeInMillis(), shadowOf(manager).peekNextScheduledAlarm().triggerAtTime);
		// a broadcast whose intent no one can change, as Android 12 and later ask of it
		assertTrue(shadowOf(shadowOf(manager).peekNextScheduledAlarm().operation).isImmutable());

		// the same menu item now offers to cancel the alarm
		shadowOf(view).clickMenuItem(R.id.action_alarm_set);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		device.run();
		assertEquals(0, ((SkyPenDataNormalByte) Util.loadData(view, dir, 0)).getAlarmTimeData());
		assertEquals(0, shadowOf(manager).getScheduledAlarms().size());
	}
}
