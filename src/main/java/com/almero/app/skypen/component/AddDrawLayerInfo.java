/*
 * Pairs an AddDrawLayerItem with a DrawPen in two public fields, with no logic.
 */
package com.almero.app.skypen.component;

import com.almero.app.skypen.page.customview.AddDrawLayerItem;
import com.almero.app.skypen.page.customview.DrawPen;

public class AddDrawLayerInfo {
    public AddDrawLayerItem mAddDrawLayerItem;
    public DrawPen mDrawPen;
}
