package com.almero.app.skypen.component;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * One font option cell of the text settings (bold, italic or underline). mView and mText must be
 * assigned before setTextOption and setSelect are called.
 */
public class SettingFontOption {
	public ViewGroup mView;
	public TextView mText;

	public SettingFontOption(Context con) {

	}

	/**
	 * Shows the label in the style it stands for: 0 bold, 1 italic, 2 underline.
	 */
	public void setTextOption(int option) {
		switch (option) {
		case 0:
			mText.setTypeface(mText.getTypeface(), Typeface.BOLD);
			break;
		case 1:
			mText.setTypeface(mText.getTypeface(), Typeface.ITALIC);
			break;
		case 2:
			mText.setPaintFlags(mText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			break;
		}
	}

	public void setSelect(boolean select) {
		mView.setSelected(select);
		mText.setSelected(select);
	}
}
