/*
 * Lists the page thumbnails of one note, read from the provider in refreshCursor, and can show one
 * position with a bitmap held in memory. setDummyPosition and setDummyImage only change fields and
 * redraw. getCount and getView both use the dummy position and the newPage flag to shift cursor
 * rows by one when an unsaved page is inserted. Before refreshCursor runs there are no cursor
 * rows; only an inserted new page at position 0 can add a row.
 */
package com.almero.app.skypen.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.almero.app.skypen.R;
import com.almero.app.skypen.SkyPenProvider;
import com.almero.app.skypen.page.customview.GridThumbImage;

/**
 * Thumbnails of the pages of the note being edited. The page at the dummy position shows the
 * live picture of the editor instead of its saved thumbnail; a page that is not saved yet is
 * inserted there.
 */
public class PreviewGalleryAdapter extends BaseAdapter {

	private static final String[] PROJECTION_DETAIL = new String[] {"_id", "dir", "page_number"};

	private Context mContext;
	private Cursor mCursor;
	private int mCount;
	/**
	 * -1 means no position shows the live picture.
	 */
	private int mDummyPosition = -1;
	private boolean mNewPage;
	private Bitmap mDummyImage;

	public PreviewGalleryAdapter(Context context) {
		mContext = context;
	}

	public void setDummyPosition(int position, boolean newPage) {
		mDummyPosition = position;
		mNewPage = newPage;
		notifyDataSetChanged();
	}

	/**
	 * The adapter keeps the bitmap and recycles the one it replaces.
	 */
	public void setDummyImage(Bitmap bmp) {
		// Passing the bitmap already held does not recycle it.
		if (mDummyImage != null && mDummyImage != bmp) {
			mDummyImage.recycle();
		}
		mDummyImage = bmp;
		notifyDataSetChanged();
	}

	public void refreshCursor(Context context, int sketchId, boolean loadSd) {
		mContext = context;
		if (mCursor != null) {
			mCursor.close();
		}
		String where = "(_id = ? OR firstpage_id = ?)";
		if (!loadSd) {
			where += " AND locate = 0";
		}
		String id = String.valueOf(sketchId);
		mCursor = context.getContentResolver().query(SkyPenProvider.CONTENT_URI, PROJECTION_DETAIL, where,
				new String[] {id, id}, "page_number ASC");
		mCount = (mCursor == null) ? 0 : mCursor.getCount();
		notifyDataSetChanged();
	}

	public void close() {
		if (mCursor != null) {
			mCursor.close();
		}
		mCursor = null;
		mCount = 0;
		// The held bitmap is recycled here, so the caller must not draw it after close.
		if (mDummyImage != null) {
			mDummyImage.recycle();
			mDummyImage = null;
		}
		mContext = null;
	}

	@Override
	public int getCount() {
		// An inserted page counts only when its position is in 0..mCount, so it can follow the
		// last page: with 3 pages and dummy position 3 the count is 4.
		return mCount + ((mNewPage && mDummyPosition >= 0 && mDummyPosition <= mCount) ? 1 : 0);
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.gallery_grid_item, null);
		}
		GridThumbImage image = (GridThumbImage) convertView.findViewById(R.id.ImageItem);
		convertView.findViewById(R.id.ImageItem_Favorite).setVisibility(View.GONE);
		image.setImageDrawable(null);
		// A recycled live bitmap is skipped; a saved page then shows its thumbnail from the
		// cursor.
		if (position == mDummyPosition && mDummyImage != null && !mDummyImage.isRecycled()) {
			image.setImageBitmap(mDummyImage);
		} else {
			// pages after an inserted page are one row further back in the cursor
			int row = (mNewPage && mDummyPosition >= 0 && position > mDummyPosition) ? position - 1 : position;
			// The inserted position never reads a row, so without a live bitmap it stays blank.
			if (mCursor != null && row >= 0 && row < mCount && !(mNewPage && position == mDummyPosition)
					&& mCursor.moveToPosition(row)) {
				image.setImageDrawable(Drawable.createFromPath(
						mCursor.getString(mCursor.getColumnIndex("dir")) + "/thumbnail.jpg"));
			}
		}
		return convertView;
	}
}
