/*
 * Robolectric tests of the storage-permission hand-off. A caller screen opened without storage
 * access finishes and starts RequiredPermissionsActivity with its own intent. That screen asks for
 * WRITE_EXTERNAL_STORAGE, and each test then feeds its onRequestPermissionsResult a grant or a
 * denial. On a grant the caller's intent, extras included, is started again and
 * Util.getStoragePermission goes from -1 to 0; on a denial nothing is started and it stays -1.
 * Both tests first go through openFromCaller, which asserts the starting state.
 */
package com.almero.app.skypen.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.almero.app.skypen.common.Util;
import com.almero.app.skypen.page.SkyPenClipartSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RequiredPermissionsActivityTest {

	private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

	/**
	 * A screen opened without storage access finishes at once and hands its own intent to the
	 * permission screen, which asks for storage.
	 */
	private RequiredPermissionsActivity openFromCaller() {
		Intent caller = new Intent(RuntimeEnvironment.getApplication(), SkyPenClipartSet.class);
		// The extra tags the caller's intent, so the restart can be shown to carry this same
		// intent and not a fresh one.
		caller.putExtra("marker", 7);
		SkyPenClipartSet activity = Robolectric.buildActivity(SkyPenClipartSet.class, caller).create().get();
		assertTrue(activity.isFinishing());
		// -1 is the value reported while access is still missing; the grant test expects it to
		// become 0.
		assertEquals(-1, Util.getStoragePermission());
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(RequiredPermissionsActivity.class.getName(), next.getComponent().getClassName());

		RequiredPermissionsActivity screen = Robolectric.buildActivity(RequiredPermissionsActivity.class, next).create().get();
		assertArrayEquals(STORAGE, shadowOf(screen).getLastRequestedPermission().requestedPermissions);
		// the system's permission dialog
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(screen).getNextStartedActivity().getAction());
		return screen;
	}

	@Test
	public void grantRestartsTheCallerWithItsIntent() {
		RequiredPermissionsActivity screen = openFromCaller();
		// The application is granted storage before the result arrives, as the system would on
		// acceptance; the refusal test skips this.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
		screen.onRequestPermissionsResult(1, STORAGE, new int[] {PackageManager.PERMISSION_GRANTED});

		Intent restarted = shadowOf(screen).getNextStartedActivity();
		assertEquals(SkyPenClipartSet.class.getName(), restarted.getComponent().getClassName());
		assertEquals(7, restarted.getIntExtra("marker", 0));
		assertTrue(screen.isFinishing());
		assertEquals(0, Util.getStoragePermission());
	}

	@Test
	public void refusalFinishesWithoutRestart() {
		RequiredPermissionsActivity screen = openFromCaller();
		screen.onRequestPermissionsResult(1, STORAGE, new int[] {PackageManager.PERMISSION_DENIED});

		// Null means the refusal starts no screen at all, not even the caller.
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertTrue(screen.isFinishing());
		assertEquals(-1, Util.getStoragePermission());
	}
}
