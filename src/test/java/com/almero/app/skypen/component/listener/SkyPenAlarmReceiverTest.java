package com.almero.app.skypen.component.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.almero.app.skypen.Device;
import com.almero.app.skypen.common.Util;
import com.almero.app.skypen.data.fileinfo.SkyPenDataNormalByte;
import com.almero.app.skypen.page.Notes;
import com.almero.app.skypen.page.SkyPenView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SkyPenAlarmReceiverTest {

	/**
	 * The broadcast SkyPenAlarm's PendingIntent sends at the alarm time (explicit, extra INDEX) posts
	 * the note's notification, which opens the viewer on that note, and clears the page's alarm.
	 */
	@Test
	public void alarmBroadcastShowsTheNotesNotification() throws Exception {
		int id = Notes.save();
		Device device = new Device();
		Activity main = Notes.main(device);
		if (Calendar.getInstance().get(Calendar.SECOND) >= 55) {
			Thread.sleep(6000);		// the alarm is kept to the minute: stay in one
		}
		// the page as the viewer stores SkyPenAlarm's result, due now
		String dir = Util.getDirNameById(main, id);
		SkyPenDataNormalByte data = (SkyPenDataNormalByte) Util.loadData(main, dir, 0);
		data.setAlarm(true);
		data.setAlarmTimeData(System.currentTimeMillis());
		Util.saveData(main, dir, data, true, 0);

		main.sendBroadcast(new Intent(main, SkyPenAlarmReceiver.class).putExtra("INDEX", id));
		device.run();

		NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getNotification(id);
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(SkyPenView.class.getName(), open.getComponent().getClassName());
		assertEquals(id, open.getIntExtra("INDEX", 0));
		assertFalse(((SkyPenDataNormalByte) Util.loadData(main, dir, 0)).getAlarm());
	}
}
