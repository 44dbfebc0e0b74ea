package com.almero.app.skypen.component.listener;

public interface ColorPickerListener {

	/**
	 * Clears the highlight of the colour swatches.
	 */
	public void resetColorTable();

	/**
	 * Receives the colour picked.
	 */
	public void setPickerColor(int color);

	/**
	 * Receives the colour under the finger while it moves.
	 */
	public void setPickerSampleColor(int color);
}
