/*
 * Builds one layer row the way the layer list does and wires a recording listener to it. Clicks on
 * its visibility child, on the row itself and on its delete child must reach the listener with the
 * row's index. It also checks focus, and that setting the same layer bitmap twice and then
 * clearing the row leaves the bitmap unrecycled, so the layer can still use it.
 */
package com.almero.app.skypen.page.customview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.almero.app.skypen.component.AddDrawLayerInfo;
import com.almero.app.skypen.component.listener.AddDrawLayerItemListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of the draw-layer list, made and re-indexed the way SkyPenEdit builds its layer list.
 */
@RunWith(RobolectricTestRunner.class)
public class AddDrawLayerItemTest {

	@Test
	public void aRowReportsItsPlaceInTheListAndKeepsTheLayerBitmap() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final List<String> calls = new ArrayList<String>();
		// Records each callback as text, so the order and arguments of all calls can be compared
		// as one string.
		AddDrawLayerItemListener host = new AddDrawLayerItemListener() {
			public void drawLayerSelect(int layerIndex) { calls.add("select " + layerIndex); }
			public void drawLayerDelete(int index) { calls.add("delete " + index); }
			public void drawLayerVisible(int index, boolean visible, boolean notify) { calls.add("visible " + index + " " + visible + " " + notify); }
		};

		AddDrawLayerInfo info = new AddDrawLayerInfo();
		// The row is held on an AddDrawLayerInfo, the same holder the editor uses for its layers.
		info.mAddDrawLayerItem = new AddDrawLayerItem(activity, 300, 0, 0, 1, true);
		info.mAddDrawLayerItem.setListener(host);
		AddDrawLayerItem item = info.mAddDrawLayerItem;
		// a layer added later goes to the front, and requestDrawLayerIndex renumbers the rows
		item.setIndex(1);

		ViewGroup row = item;
		// Child 0 toggles visibility, reported with false and notify true. A row click selects,
		// and child 3 deletes. Each of them reports index 1, as set above.
		row.getChildAt(0).performClick();
		assertFalse(item.getViewState());
		item.performClick();
		row.getChildAt(3).performClick();
		assertEquals("[visible 1 false true, select 1, delete 1]", calls.toString());

		item.setFocus(true);
		assertTrue(item.getFocus());

		// A full-size 800x1200 layer bitmap is passed twice, so the row must cope with being given
		// the same bitmap again.
		Bitmap layer = Bitmap.createBitmap(800, 1200, Bitmap.Config.ARGB_8888);
		item.setThumbImageView(layer);
		item.setThumbImageView(layer);
		item.clear();
		assertFalse(layer.isRecycled());
	}
}
