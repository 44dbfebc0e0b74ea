/*
 * Receives the results of handwriting editing: strokes, erasing by path and paint or by point,
 * undo and redo availability, and the colour history.
 */
package com.almero.app.skypen.component.listener;

import android.graphics.Paint;
import android.graphics.Path;

import com.almero.app.skypen.component.DrawData;

public interface HandWriteEditListener {

	/**
	 * Receives a stroke in the coordinates of the layer bitmap.
	 */
	public void putDrawPath(Path path);

	public void setErasePath(Path path, Paint paint);

	public void setErasePoint(float x, float y, DrawData drawdata);

	public void setUpdataUndoRedo(boolean undo, boolean redo);

	public void callHandWriteHandler();

	public void setHistoryColor(int color);
}
