/*
 * Callbacks a page image item uses to report clicks, deletion and long presses, and to query edit
 * state, long-press state and the screen zoom.
 */
package com.almero.app.skypen.component.listener;

import android.widget.RelativeLayout;

public interface AddImageListener {

	public void imgTempletSelect(RelativeLayout img);

	public void addItemClickCheck(RelativeLayout item, boolean clicked);

	public void addItemDelete(RelativeLayout item, int type);

	public void addItemLongClick(RelativeLayout view, int type, int x, int y);

	public boolean getEditModeState(RelativeLayout item);

	public boolean getOtherItemLongClicked();

	public boolean getLongclickState();

	public float getScreenZoomRate();

	public void callToast(int resId);
}
