/*
 * Callbacks of the handwriting layout to close its mode, change pen kind and switch drawing
 * targets.
 */
package com.almero.app.skypen.component.listener;

public interface HandWriteLayoutListener {

	public void closeHandWriteMode();

	/**
	 * 22 is the eraser, 13 the fill.
	 */
	public void changePenMode(int penKind);

	public void setHandwritingOnDrawingView();

	public void setDrawingOnHandFrame();
}
