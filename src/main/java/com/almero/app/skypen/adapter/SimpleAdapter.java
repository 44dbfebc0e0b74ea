/*
 * Shows a string array as platform select_dialog_item rows and enables each row by the flag at the
 * same index.
 */
package com.almero.app.skypen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Text rows of a dialog list. A row whose flag is false is shown greyed and cannot be picked.
 */
public class SimpleAdapter extends BaseAdapter {

	private Context mContext;
	private String[] mItems;
	private boolean[] mEnabled;

	public SimpleAdapter(Context context, String[] items, boolean[] enabled) {
		mContext = context;
		mItems = items;
		mEnabled = enabled;
	}

	public String getItemString(int position) {
		return mItems[position];
	}

	@Override
	public int getCount() {
		return mItems != null ? mItems.length : 0;
	}

	@Override
	public Object getItem(int position) {
		return mItems[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes the list ask isEnabled for each row, so clicks follow the flags.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Rows past the end of the flag array, or every row when it is null, are disabled.
		return mEnabled != null && position < mEnabled.length && mEnabled[position];
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(android.R.layout.select_dialog_item, parent, false);
		}
		TextView text = (TextView) convertView.findViewById(android.R.id.text1);
		text.setText(mItems[position]);
		// The grey look comes from the TextView's disabled state, and is set again on each bind so
		// a recycled row does not keep the old state.
		text.setEnabled(isEnabled(position));
		return convertView;
	}
}
