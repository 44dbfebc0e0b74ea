/*
 * Checks that the launcher waits on the no-storage screen while external storage reads as removed,
 * and moves to the main list once a media-mounted broadcast arrives. Robolectric's environment
 * shadow sets the storage state before each step, and device.run() lets each launch or screen
 * change go ahead before the result is checked.
 */
package com.almero.app.skypen.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import com.almero.app.skypen.Device;
import com.almero.app.skypen.R;
import com.almero.app.skypen.data.SettingInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SkyPenSdCardTest {

	/** Started without storage, the launcher shows SkyPenSdCard (request 1); once storage mounts, the main list. */
	@Test
	public void launcherWaitsOnTheStorageScreenUntilStorageMounts() throws Exception {
		Device device = new Device();
		// A canvas size is stored first so the launcher does not stop on the screen that measures
		// it, leaving only the storage check under test.
		SettingInfo.setCanvasSize(RuntimeEnvironment.getApplication(), 320, 400);	// measured on an earlier run
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Activity screen = Notes.main(device);
		assertTrue(screen instanceof SkyPenSdCard);
		assertEquals(screen.getString(R.string.no_sdcard), ((TextView) screen.findViewById(R.id.sd_text)).getText().toString());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The shadow state is set to mounted before the broadcast goes out, so any check made
		// while handling it reads mounted. The intent carries the storage directory as its data,
		// like the system's mount event.
		screen.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(Environment.getExternalStorageDirectory())));
		device.run();
		assertTrue(device.screens().get(0) instanceof SkyPenMain);
	}
}
