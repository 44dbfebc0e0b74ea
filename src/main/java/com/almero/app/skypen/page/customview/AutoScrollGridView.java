package com.almero.app.skypen.page.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Grid of folders and notes in the pick and join screens. The screens use it as a plain GridView.
 */
public class AutoScrollGridView extends GridView {

	public AutoScrollGridView(Context context) {
		super(context);
	}

	public AutoScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoScrollGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
