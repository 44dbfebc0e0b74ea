package com.almero.app.skypen.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.WindowManager;

import com.almero.app.skypen.Device;
import com.almero.app.skypen.R;
import com.almero.app.skypen.data.SettingInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Main menu "settings" (SkyPenSetting): keep the screen on, one-hand control. */
@RunWith(RobolectricTestRunner.class)
public class SkyPenSettingTest {

	@Test
	public void screenAlwaysOnAndOneHandModeAreKeptAndUsed() throws Exception {
		SettingInfo.mScreenAlwaysOn = false;
		SettingInfo.setOneHandMode(0);
		Notes.save();
		Device device = new Device();
		Activity main = Notes.main(device);
		shadowOf(main).clickMenuItem(R.id.action_setting);
		Activity settings = device.run();

		SkyPenLockSettingTest.tapPreference(settings, "screen_always_on");
		SkyPenLockSettingTest.tapPreference(settings, "onehand_set");
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
		device.run();
		SettingInfo.mScreenAlwaysOn = false;
		SettingInfo.setOneHandMode(0);
		SettingInfo.load_dat(main);		// as kept in the preferences
		assertTrue(SettingInfo.mScreenAlwaysOn);
		assertEquals(1, SettingInfo.getOneHandMode());

		// the viewer keeps the screen on
		settings.finish();
		device.run();
		Activity view = Notes.tapFirst(device, main);
		assertTrue((view.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
	}
}
