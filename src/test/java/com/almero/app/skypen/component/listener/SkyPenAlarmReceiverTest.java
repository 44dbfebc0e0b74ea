package com.almero.app.skypen.component.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.almero.app.skypen.Device;
import com.almero.app.skypen.R;
import com.almero.app.skypen.common.Util;
import com.almero.app.skypen.data.fileinfo.SkyPenDataNormalByte;
import com.almero.app.skypen.page.Notes;
import com.almero.app.skypen.page.SkyPenAlarm;
import com.almero.app.skypen.page.SkyPenAlarmTest;
import com.almero.app.skypen.page.SkyPenView;

import java.util.Calendar;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SkyPenAlarmReceiverTest {

	/**
	 * An alarm set on a note in the viewer through SkyPenAlarm, a minute on with the mode item
	 * "Vibration", comes due with no screen of the app open: it posts the note's notification,
	 * which vibrates without a sound and opens the viewer on that note, and clears the page's alarm.
	 */
	@Test
	public void alarmSetInTheViewerNotifiesWithNoScreenOpen() throws Exception {
		int id = Notes.save();
		Device device = new Device();
		SkyPenView view = Notes.view(device);
		Calendar now = Calendar.getInstance();
		if (now.get(Calendar.SECOND) >= 50 || now.get(Calendar.MINUTE) == 59) {
			Thread.sleep((61 - now.get(Calendar.SECOND)) * 1000);	// the wheel turns the minute alone
		}
		shadowOf(view).clickMenuItem(R.id.action_alarm_set);
		SkyPenAlarm alarm = (SkyPenAlarm) device.run();
		ListView rows = (ListView) alarm.findViewById(R.id.alarm_listView);
		SkyPenAlarmTest.pick(device, rows, 1, 0, 1);
		rows.performItemClick(rows.getChildAt(2), 2, 2);
		AlertDialog modes = (AlertDialog) ShadowDialog.getLatestDialog();
		for (int i = 0; i < modes.getListView().getCount(); i++) {
			if ("Vibration".equals(String.valueOf(modes.getListView().getAdapter().getItem(i)))) {
				modes.getListView().performItemClick(null, i, i);
			}
		}
		modes.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		alarm.findViewById(R.id.action_button_done).performClick();
		device.run();
		while (device.top() != null) {
			device.top().finish();	// the user leaves the app
			device.run();
		}

		Context context = RuntimeEnvironment.getApplication();
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm due = shadowOf(manager).getNextScheduledAlarm();
		Thread.sleep(Math.max(0, due.triggerAtTime - System.currentTimeMillis()));
		// a recent platform lists no task to an app with none of its own open
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.emptyList());
		due.operation.send();
		shadowOf(Looper.getMainLooper()).idle();

		NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(notifications).getNotification(id);
		assertNotNull(notification.vibrate);
		assertNull(notification.sound);
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(SkyPenView.class.getName(), open.getComponent().getClassName());
		assertEquals(id, open.getIntExtra("INDEX", 0));
		String dir = Util.getDirNameById(context, id);
		assertFalse(((SkyPenDataNormalByte) Util.loadData(context, dir, 0)).getAlarm());
	}
}
