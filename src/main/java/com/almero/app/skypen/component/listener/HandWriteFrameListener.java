package com.almero.app.skypen.component.listener;

public interface HandWriteFrameListener {

	public void onHandWriteFrameChanged();

	/**
	 * Moves the page when the frame reaches an edge: 0 none, 1 and 3 whole move, 2 and 4 stopped at the end.
	 */
	public int setTransByHandFrame(int x, int y);

	/**
	 * Returns 0 at the top, 1 in the middle, 2 at the bottom.
	 */
	public int getHandScrollY(boolean naviHide);

	public int getViewWidth();

	public int getViewHeight();

	public void setNaviKeyEnable(boolean enable);
}
