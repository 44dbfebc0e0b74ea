/*
 * Callbacks to select, delete and show or hide draw layers by index.
 */
package com.almero.app.skypen.component.listener;

public interface AddDrawLayerItemListener {

	public void drawLayerSelect(int layerIndex);

	public void drawLayerDelete(int index);

	public void drawLayerVisible(int index, boolean visible, boolean notify);
}
