package com.almero.app.skypen.component;

import android.widget.SeekBar;

/**
 * Holds one seek bar of the pen settings. mControlBar is assigned by the caller.
 */
public class SettingSeekBar {
	public SeekBar mControlBar;

	public SettingSeekBar() {

	}
}
