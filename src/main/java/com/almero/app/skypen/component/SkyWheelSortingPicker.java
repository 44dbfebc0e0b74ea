/*
 * Builds two NumberPicker wheels from string arrays and adds them left to right. Each wheel gets
 * layout weight 1 with zero width, so the two share the width equally. setPosition and the getters
 * set and read their selected indexes.
 */
package com.almero.app.skypen.component;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.almero.app.skypen.R;

/**
 * Two wheels side by side: what the list is sorted by (0 title, 1 date, 2 favorite) and the
 * order (0 ascending, 1 descending).
 */
public class SkyWheelSortingPicker extends LinearLayout {
	private final NumberPicker mTypeWheel;
	private final NumberPicker mOptionWheel;

	public SkyWheelSortingPicker(Context context) {
		super(context);
		setOrientation(HORIZONTAL);

		mTypeWheel = makeWheel(context, context.getResources().getStringArray(R.array.sort_type_items));
		mOptionWheel = makeWheel(context, context.getResources().getStringArray(R.array.sort_option_items));
	}

	private NumberPicker makeWheel(Context context, String[] items) {
		NumberPicker wheel = new NumberPicker(context);
		wheel.setMinValue(0);
		// The range is 0 to length - 1, so each value is an index into its string array.
		wheel.setMaxValue(items.length - 1);
		wheel.setDisplayedValues(items);
		wheel.setWrapSelectorWheel(false);
		// Blocking descendant focus keeps the picker's inner text field from taking focus.
		wheel.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return wheel;
	}

	public void setPosition(int type, int option) {
		mTypeWheel.setValue(type);
		mOptionWheel.setValue(option);
	}

	public int getType() {
		return mTypeWheel.getValue();
	}

	public int getOption() {
		return mOptionWheel.getValue();
	}
}
