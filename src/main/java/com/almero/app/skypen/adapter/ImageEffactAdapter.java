/*
 * Shows a caller-owned list of preview bitmaps as fixed-size image cells, reusing recycled
 * ImageViews and only swapping the bitmap.
 */
package com.almero.app.skypen.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * The effect previews of an image, one cell each, in effect order. The caller owns the bitmaps.
 */
public class ImageEffactAdapter extends BaseAdapter {

	/**
	 * Cell width and height in pixels, not dp, passed as they are to AbsListView.LayoutParams.
	 */
	private static final int THUMB_SIZE = 170;

	private Context mContext;
	private List<Bitmap> mThumbs;

	public ImageEffactAdapter(Context context, List<Bitmap> thumbs) {
		mContext = context;
		mThumbs = thumbs;
	}

	@Override
	public int getCount() {
		return mThumbs != null ? mThumbs.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mThumbs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled views are ImageViews made below, so the cast holds and their size and scale
		// type are already set.
		ImageView image = (ImageView) convertView;
		if (image == null) {
			image = new ImageView(mContext);
			image.setLayoutParams(new AbsListView.LayoutParams(THUMB_SIZE, THUMB_SIZE));
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		image.setImageBitmap(mThumbs.get(position));
		return image;
	}
}
