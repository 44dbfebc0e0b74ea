/*
 * Helpers for preference lists, the lock dialog and menu dialogs, plus one test. The test goes
 * through settings to set the password 1234 and locks a note from its long-press menu. It then
 * checks that opening and unlocking the note both wait for the right password. SkyPenInfoTest also
 * uses tapPreference.
 */
package com.almero.app.skypen.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.almero.app.skypen.Device;
import com.almero.app.skypen.R;
import com.almero.app.skypen.common.Util;
import com.almero.app.skypen.data.SettingInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Password lock: Settings > password > lock switch > SkyPenPassWordInput; then a note locked and opened. */
@RunWith(RobolectricTestRunner.class)
public class SkyPenLockSettingTest {

	/**
	 * Clicks the first row of a PreferenceActivity's list whose preference has the given key; an
	 * unknown key fails the test with the key as its message.
	 */
	static void tapPreference(Activity screen, String key) {
		ListAdapter items = ((PreferenceActivity) screen).getPreferenceScreen().getRootAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			if (key.equals(((Preference) items.getItem(i)).getKey())) {
				((PreferenceActivity) screen).getListView().performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError(key);
	}

	private static void enterPassword(Device device, Activity main, String password) throws Exception {
		// The lock dialog is found on the main screen by its fragment tag; after OK is clicked,
		// run lets what follows take effect.
		DialogFragment input = (DialogFragment) main.getFragmentManager().findFragmentByTag(SkyPenMain.LOCK_INPUT_DIALOG_KEY);
		((EditText) input.getDialog().findViewById(R.id.input_lock_number)).setText(password);
		input.getDialog().findViewById(R.id.input_lock_ok).performClick();
		device.run();
	}

	private static void pick(Device device, Activity main, int item) throws Exception {
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		// Every row whose text matches the label string is clicked, not just the first, and run is
		// called once after the loop.
		for (int i = 0; i < menu.getListView().getCount(); i++) {
			if (main.getString(item).equals(menu.getListView().getItemAtPosition(i))) {
				menu.getListView().performItemClick(null, i, i);
			}
		}
		device.run();
	}

	@Test
	public void passwordSetLocksANoteThatOpensAndUnlocksOnlyWithIt() throws Exception {
		// The static settings are set before any screen is built, so no password exists yet.
		SettingInfo.mPassword = null;
		SettingInfo.mPassword_off = false;
		int id = Notes.save();
		Device device = new Device();
		Activity main = Notes.main(device);

		shadowOf(main).clickMenuItem(R.id.action_setting);
		// Opens the password preference and then the lock switch; the next run yields the password
		// input screen.
		tapPreference(device.run(), "password");
		tapPreference(device.run(), "password_lock");
		Activity input = device.run();
		((EditText) input.findViewById(R.id.password_input_box)).setText("1234");
		((EditText) input.findViewById(R.id.confirm_password_input_box)).setText("1234");
		input.findViewById(R.id.action_button_done).performClick();
		// Done returns to the lock setting screen, with the password already stored.
		assertTrue(device.run() instanceof SkyPenLockSetting);
		assertEquals("1234", Util.getPassword(main));
		// Closing the lock setting screen and the settings screen leaves the main list on top.
		device.top().finish();
		device.run().finish();
		assertTrue(device.run() instanceof SkyPenMain);

		// long press on the note: "Lock", confirmed with the password
		Notes.longPressFirst(device, main);
		// Locking picks the menu item first and enters the password after it.
		pick(device, main, R.string.lock);
		enterPassword(device, main, "1234");
		assertEquals(1, Util.getNoteLock(main, id));

		// a tap asks for the password before the viewer opens; a wrong one opens nothing
		assertTrue(Notes.tapFirst(device, main) instanceof SkyPenMain);
		// A wrong password leaves the main list on top; the right one then opens the viewer.
		enterPassword(device, main, "9999");
		assertTrue(device.top() instanceof SkyPenMain);
		enterPassword(device, main, "1234");
		assertTrue(device.top() instanceof SkyPenView);

		// back on the list, a long press asks for the password before its menu offers "Unlock"
		device.top().finish();
		device.run();
		// Here the password comes before the menu pick, the reverse of the order used for locking.
		Notes.longPressFirst(device, main);
		enterPassword(device, main, "1234");
		pick(device, main, R.string.unlock);
		assertEquals(0, Util.getNoteLock(main, id));
	}
}
