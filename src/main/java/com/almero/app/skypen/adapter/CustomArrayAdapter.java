package com.almero.app.skypen.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.almero.app.skypen.common.Util;

/**
 * Text rows at a given size in sp. With fontPerItem, row i is written in font style i
 * (the items follow SkyPenConst.mFontStyleString, in the order of mFontStylePath).
 */
public class CustomArrayAdapter extends ArrayAdapter<String> {

	private int mTextSize;
	private boolean mFontPerItem;

	public CustomArrayAdapter(Context context, int layout, String[] items, int textSize, boolean fontPerItem) {
		super(context, layout, items);
		mTextSize = textSize;
		mFontPerItem = fontPerItem;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return setStyle(super.getView(position, convertView, parent), position);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return setStyle(super.getDropDownView(position, convertView, parent), position);
	}

	private View setStyle(View view, int position) {
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			text.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize);
			if (mFontPerItem) {
				text.setTypeface(Util.getTypeface(getContext(), position));
			}
		}
		return view;
	}
}
