package com.almero.app.skypen.component.listener;

import android.widget.RelativeLayout;

public interface AddVideoListener {

	public void videoTemplateSelect(RelativeLayout video);

	public void videoTemplateDelete(RelativeLayout video);

	public void videoTemplateClickCheck(RelativeLayout video, boolean clicked);

	/**
	 * Returns true when the video is handed to an outside player, false when it plays in place.
	 */
	public boolean checkFullSizePlay(String filePath);

	public int mediaPlayingCheck(int type, RelativeLayout media);

	public void addItemLongClick(RelativeLayout view, int type, int x, int y);

	public float getScreenZoomRate();

	public void callToast(int resId);

	public boolean getSettingPopupState();
}
