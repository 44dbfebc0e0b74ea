/*
 * Callbacks a drawing pen uses to pass on erasing, either as a path and paint or as a point with
 * its DrawData, and to update undo buttons.
 */
package com.almero.app.skypen.component.listener;

import android.graphics.Paint;
import android.graphics.Path;

import com.almero.app.skypen.component.DrawData;

public interface DrawPenListener {

	public void callHandEditErase(Path path, Paint paint);

	public void callHandEditErase(float x, float y, DrawData drawdata);

	public void callHandEditListener();

	public boolean getHandWriteMode();

	public void setHistoryPen();

	public void setVisibleUndoBtn(int maxUndoCount, int undoIndex);
}
