/*
 * Shows a hint string resource as a toast anchored under the button; setHint turns it on, and
 * afterwards a long press or a hover entry calls showHint, while a hover exit cancels the toast
 * shown.
 */
package com.almero.app.skypen.page.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ImageButton;
import android.widget.Toast;

/**
 * Image button that shows its hint text in a small popup under itself on a long press, or while
 * a pen hovers over it.
 */
public class HelpPopupImageButton extends ImageButton {
	/**
	 * 0 means no hint, so long press and hover keep the plain ImageButton behaviour.
	 */
	private int mHint = 0;
	private Toast mToast;

	public HelpPopupImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHint(int resId) {
		mHint = resId;
		setLongClickable(true);
	}

	@Override
	public boolean performLongClick() {
		if (mHint != 0) {
			showHint();
			// The superclass long click is skipped, so a long-click listener set on the button
			// does not run.
			return true;
		}
		return super.performLongClick();
	}

	@Override
	public boolean onHoverEvent(MotionEvent event) {
		if (mHint != 0) {
			switch (event.getActionMasked()) {
				case MotionEvent.ACTION_HOVER_ENTER:
					showHint();
					break;
				case MotionEvent.ACTION_HOVER_EXIT:
					if (mToast != null) {
						mToast.cancel();
						mToast = null;
					}
					break;
			}
		}
		return super.onHoverEvent(event);
	}

	private void showHint() {
		// Cancelling first keeps a single hint on screen when hovers repeat.
		if (mToast != null) {
			mToast.cancel();
		}
		int[] location = new int[2];
		getLocationOnScreen(location);
		mToast = Toast.makeText(getContext(), mHint, Toast.LENGTH_SHORT);
		// Example: a button at screen y 200 and 48 px high puts the toast top at y 248.
		mToast.setGravity(Gravity.TOP | Gravity.LEFT, location[0], location[1] + getHeight());
		mToast.show();
	}
}
