package com.almero.app.skypen.component.listener;

import android.widget.RelativeLayout;

import com.almero.app.skypen.page.customview.AddText;

public interface AddTextListener {

	/**
	 * Mode 0 opens the text settings, any other mode edits the text (or the date of a date text).
	 */
	public void editTextSelect(RelativeLayout text, int textMode);

	public void backKeyPressedOnAddText();

	public void moveStartPos(AddText item, float px, float py);

	public boolean getTextInsertMode();

	public boolean getObjectTextMode();

	public void addItemClickCheck(RelativeLayout item, boolean clicked);

	public void addItemDelete(RelativeLayout item, int type);

	public void addItemLongClick(RelativeLayout view, int type, int x, int y);

	/**
	 * Returns true when another item is in edit mode.
	 */
	public boolean getEditModeState(RelativeLayout item);

	public boolean getOtherItemLongClicked();

	public boolean getLongclickState();

	public float getScreenZoomRate();

	public void setTransOffset(float x, float y);

	public float getToolsbarHeight();

	public void setBtnVisible(boolean set);

	/**
	 * Shows the handles of a selected range of the text.
	 */
	public void showSelectHandle(AddText text);

	/**
	 * Shows the handle of the text's cursor.
	 */
	public void showCenterHandle(AddText text);
}
