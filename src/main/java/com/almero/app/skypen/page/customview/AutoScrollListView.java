package com.almero.app.skypen.page.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * List that scrolls a requested row into view, e.g. the checked menu row after the adapter
 * changed.
 */
public class AutoScrollListView extends ListView {

	public AutoScrollListView(Context context) {
		super(context);
	}

	public AutoScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoScrollListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * A row that is already fully on screen stays where it is. Otherwise it is brought to the top,
	 * also before the first layout.
	 */
	public void requestPositionToScreen(int position) {
		if (position < 0 || getAdapter() == null || position >= getAdapter().getCount()) {
			return;
		}
		int first = getFirstVisiblePosition();
		if (position >= first && position < first + getChildCount()) {
			View child = getChildAt(position - first);
			if (child.getTop() >= 0 && child.getBottom() <= getHeight()) {
				return;
			}
		}
		setSelection(position);
	}
}
