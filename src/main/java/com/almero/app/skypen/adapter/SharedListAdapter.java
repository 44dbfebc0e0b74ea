/*
 * Binds matching arrays of labels and icons to the platform's activity_list_item rows, with the
 * label array setting the row count.
 */
package com.almero.app.skypen.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Rows of the share chooser: the icon and label of each target, in the order of the callers'
 * target list.
 */
public class SharedListAdapter extends BaseAdapter {

	private Context mContext;
	private CharSequence[] mLabels;
	private Drawable[] mIcons;

	public SharedListAdapter(Context context, CharSequence[] labels, Drawable[] icons) {
		mContext = context;
		mLabels = labels;
		mIcons = icons;
	}

	@Override
	public int getCount() {
		return mLabels != null ? mLabels.length : 0;
	}

	@Override
	public Object getItem(int position) {
		// The item is the label itself.
		return mLabels[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A null icon array, or one shorter than the labels, leaves the remaining rows without an
		// icon.
		if (convertView == null) {
			// Passing parent with attachToRoot false lets the list's layout params apply to the
			// inflated row.
			convertView = LayoutInflater.from(mContext).inflate(android.R.layout.activity_list_item, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(mLabels[position]);
		((ImageView) convertView.findViewById(android.R.id.icon)).setImageDrawable(
				(mIcons != null && position < mIcons.length) ? mIcons[position] : null);
		return convertView;
	}
}
