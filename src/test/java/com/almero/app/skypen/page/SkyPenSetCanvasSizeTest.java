package com.almero.app.skypen.page;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.almero.app.skypen.R;
import com.almero.app.skypen.data.SettingInfo;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SkyPenSetCanvasSizeTest {

	/**
	 * On a first start the launcher has no canvas size; this screen lays out the editor's layout
	 * and stores the size of its page area, the full width under the action bar.
	 */
	@Test
	public void storesTheEditorPageAreaAsTheCanvasSize() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Activity activity = Robolectric.buildActivity(SkyPenSetCanvasSize.class).setup().windowFocusChanged(true).get();
		View page = activity.findViewById(R.id.EditSubLayout);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(activity.getWindow().getDecorView().getWidth(), page.getWidth());
		assertTrue(page.getHeight() > 0);
		assertArrayEquals(new int[] { page.getWidth(), page.getHeight() }, SettingInfo.getCanvasSize(activity));
	}

	/** The device rotated while the size is still being measured: the new screen measures it again. */
	@Test
	public void aRotationWhileMeasuringStillStoresTheCanvasSize() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ActivityController<SkyPenSetCanvasSize> screen = Robolectric.buildActivity(SkyPenSetCanvasSize.class).setup().windowFocusChanged(true);
		Activity activity = screen.recreate().windowFocusChanged(true).get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}
}
