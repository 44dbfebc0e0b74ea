/*
 * Shows an array of drawable resources in a layout chosen by the caller, which must contain an
 * ImageView with id ImageItem and may contain a TextView with id TextItem_Name.
 */
package com.almero.app.skypen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.almero.app.skypen.R;

/**
 * A grid of resource images, each with its name when names are given. Position i shows entry i.
 */
public class SimpleResAdapter extends BaseAdapter {

	private Context mContext;
	private int[] mRes;
	private String[] mNames;
	private int mLayout;
	private ImageView.ScaleType mScaleType;

	public SimpleResAdapter(Context context, int[] res, int layout, ImageView.ScaleType scaleType) {
		// Without names, the label views stay empty.
		this(context, res, null, layout, scaleType);
	}

	public SimpleResAdapter(Context context, int[] res, String[] names, int layout, ImageView.ScaleType scaleType) {
		mContext = context;
		mRes = res;
		mNames = names;
		mLayout = layout;
		mScaleType = scaleType;
	}

	@Override
	public int getCount() {
		// The resource array alone sets the count; the names array may be shorter.
		return mRes != null ? mRes.length : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(mLayout, parent, false);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.ImageItem);
		// The scale type is applied on every bind, so recycled views get it too.
		image.setScaleType(mScaleType);
		image.setImageResource(mRes[position]);
		TextView name = (TextView) convertView.findViewById(R.id.TextItem_Name);
		// A layout without a name view shows only the image; a missing name entry clears the text
		// so a recycled cell does not keep an old label.
		if (name != null) {
			name.setText((mNames != null && position < mNames.length) ? mNames[position] : null);
		}
		return convertView;
	}
}
