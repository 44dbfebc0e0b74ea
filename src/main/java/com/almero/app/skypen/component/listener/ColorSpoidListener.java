package com.almero.app.skypen.component.listener;

public interface ColorSpoidListener {

	/**
	 * Receives the colour picked from the page.
	 */
	public void setSpoidColor(int color);

	/**
	 * Receives the colour under the spoid while it moves.
	 */
	public void setSpoidSampleColor(int color);
}
