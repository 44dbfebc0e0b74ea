/*
 * Holds a popup's view group and text view; mView must be assigned before setVisibility, which
 * forwards to it.
 */
package com.almero.app.skypen.component;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

public class AddItemPopup {
	public ViewGroup mView;
	public TextView mText;

	public AddItemPopup(Context con) {

	}

	public void setVisibility(int visible) {
		mView.setVisibility(visible);
	}
}
