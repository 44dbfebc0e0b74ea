/*
 * An EditText that hands back-key releases, selection changes and touch releases to its AddText
 * while the platform still handles each event. The owner is set once in the constructor; clear()
 * drops it, and every forward checks for null first, so events after clear() only reach the
 * platform.
 */
package com.almero.app.skypen.page.customview;

import android.content.Context;
import android.text.InputType;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * The text field of an AddText. The editor draws its own selection and cursor handles, so the
 * platform's selection bar and long-press selection are turned off here; selection changes, taps
 * and the back key go to the AddText.
 */
public class CustomEditText extends EditText {
	private AddText mAddText;

	public CustomEditText(Context context, AddText addText) {
		super(context);
		mAddText = addText;

		setBackground(null);
		setPadding(0, 0, 0, 0);
		setGravity(Gravity.TOP | Gravity.LEFT);
		setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		setHorizontallyScrolling(false);
		setLongClickable(false);
		// Returning false from onCreateActionMode cancels the action mode, so no selection bar is
		// shown.
		setCustomSelectionActionModeCallback(new ActionMode.Callback() {
			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				return false;
			}

			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				return false;
			}

			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				return false;
			}

			@Override
			public void onDestroyActionMode(ActionMode mode) {
			}
		});
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// Only the release of back is forwarded, so one press is reported once; super still gets
		// the key and decides the return value.
		if(mAddText != null && keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			mAddText.backKeyPressed();
		}
		return super.onKeyPreIme(keyCode, event);
	}

	@Override
	protected void onSelectionChanged(int selStart, int selEnd) {
		super.onSelectionChanged(selStart, selEnd);
		if(mAddText != null) {
			mAddText.editSelectionChanged(selStart, selEnd);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Super runs first, so the platform has handled the tap before the owner hears of it.
		boolean result = super.onTouchEvent(event);
		if(mAddText != null && event.getAction() == MotionEvent.ACTION_UP) {
			mAddText.editTouched();
		}
		return result;
	}

	/**
	 * Detaches the owner; afterwards no callbacks reach it.
	 */
	void clear() {
		mAddText = null;
	}
}
