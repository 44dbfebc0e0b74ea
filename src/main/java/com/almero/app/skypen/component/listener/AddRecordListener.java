package com.almero.app.skypen.component.listener;

import android.widget.RelativeLayout;

public interface AddRecordListener {

	/**
	 * Removes the voice record from the page.
	 */
	public void addRecordDelete(RelativeLayout rec);

	/**
	 * Asks whether the record is to be recorded again.
	 */
	public void callRerecordPopup(RelativeLayout rec);

	public void callToast(int resId);

	public boolean getSettingPopupState();

	/**
	 * Returns 0 when nothing plays, 1 while recording, 2 while a record plays and 3 while a video plays.
	 */
	public int mediaPlayingCheck(int type, RelativeLayout media);

	public void recordClickCheck(RelativeLayout rec, boolean clicked);

	public void recordPosChanged();
}
