/*
 * Starts SkyPenSdCard with write permission granted and storage reported as removed, then sends
 * storage broadcasts for the external storage directory. An unmount leaves the screen open. After
 * the state is switched to mounted, a mount broadcast must finish the screen with RESULT_OK and
 * result_proc set to result_sdmount.
 */
package com.almero.app.skypen.component.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.almero.app.skypen.page.SkyPenSdCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SdCardEventTest {

	/**
	 * The SD card screen waits while storage is missing: an unmount changes nothing, a mount
	 * closes it with the "mounted" result.
	 */
	@Test
	public void sdCardScreenClosesWhenStorageIsMounted() {
		// The permission is granted before the activity is built, so setup already runs with it
		// held.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		SkyPenSdCard screen = Robolectric.buildActivity(SkyPenSdCard.class).setup().get();
		Uri storage = Uri.fromFile(Environment.getExternalStorageDirectory());

		screen.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, storage));
		// idle() delivers the queued broadcast on the main looper before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(screen.isFinishing());

		// The state is changed before the broadcast, so anything that reads
		// getExternalStorageState during the mount sees it as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		screen.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, storage));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals("result_sdmount", shadowOf(screen).getResultIntent().getStringExtra("result_proc"));
	}
}
