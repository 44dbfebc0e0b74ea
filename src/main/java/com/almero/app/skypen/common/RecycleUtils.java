package com.almero.app.skypen.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Releases the drawables of a view tree when its screen is destroyed. The children are left
 * attached; callers remove them afterwards where they need to.
 */
public class RecycleUtils {

	/**
	 * Clears the background of root and of every view under it, and the image of each ImageView,
	 * so their bitmaps are no longer held by the views.
	 */
	public static void recursiveRecycle(View root) {
		if (root == null) {
			return;
		}
		root.setBackground(null);
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				recursiveRecycle(group.getChildAt(i));
			}
		}
		if (root instanceof ImageView) {
			((ImageView) root).setImageDrawable(null);
		}
	}
}
