/*
 * Walks from the main screen's settings item to the "information" preference, then taps the second
 * help topic. It checks that the detail panel shows, that the screen's title is that topic's text
 * and that one detail view is added.
 */
package com.almero.app.skypen.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.almero.app.skypen.Device;
import com.almero.app.skypen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Settings > information (SkyPenInfo, request 12): the help topics, and a tapped one's page. */
@RunWith(RobolectricTestRunner.class)
public class SkyPenInfoTest {

	@Test
	public void aTappedTopicShowsItsHelpPage() throws Exception {
		Device device = new Device();
		shadowOf(Notes.main(device)).clickMenuItem(R.id.action_setting);
		// device.run() yields the settings screen that the menu item started.
		SkyPenLockSettingTest.tapPreference(device.run(), "information");
		Activity info = device.run();
		assertTrue(info instanceof SkyPenInfo);

		ListView topics = (ListView) info.findViewById(R.id.info_listView);
		// Position 1 must exist for the tap below.
		assertTrue(topics.getCount() > 1);
		topics.performItemClick(null, 1, 1);
		// run lets the tap's work take effect before the detail views are checked.
		device.run();
		assertEquals(View.VISIBLE, info.findViewById(R.id.info_detail_layout).getVisibility());
		assertEquals(topics.getItemAtPosition(1), info.getTitle().toString());
		assertEquals(1, ((ViewGroup) info.findViewById(R.id.viewDetailLayer)).getChildCount());
	}
}
