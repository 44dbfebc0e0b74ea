package com.almero.app.skypen.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.almero.app.skypen.R;
import com.almero.app.skypen.SkyPenProvider;
import com.almero.app.skypen.page.customview.GridThumbImage;

import java.util.HashSet;
import java.util.Set;

/**
 * The pages of one note from SkyPenProvider, in page order, for a gallery strip or a grid. Pages
 * are selected by their ids.
 */
public class GridAdapter extends BaseAdapter {

	public interface Callback {
		void sketchpadGridAdapterGetView(int position, boolean active);
		void sketchpadGridAdapterChangeFolderId(int folderId);
	}

	private static final String[] PROJECTION_DETAIL = new String[] {"_id",
		"dir",
		"path",
		"name",
		"firstpage_id",
		"page_number",
		"Favorite"};

	private Context mContext;
	private ContentResolver mContentResolver;
	private Cursor mCursor;
	private int mCount;
	private int mSketchId;
	private boolean mLoadSd;
	private Callback mCallBack;

	private boolean mWideDisplay;
	private boolean mGallery;
	private Set<Integer> mSelectedSet = new HashSet<Integer>();

	/**
	 * sketchId is the note's first page id. An id that matches no page gives an empty list.
	 */
	public GridAdapter(Context context, int sketchId, boolean loadSd, Callback callBack) {
		mCallBack = callBack;
		mContext = context;
		mContentResolver = context.getContentResolver();
		mSketchId = sketchId;
		mLoadSd = loadSd;
		query();
	}

	private void query() {
		if (mCursor != null) {
			mCursor.close();
		}
		String where = "(_id = ? OR firstpage_id = ?)";
		if (!mLoadSd) {
			where += " AND locate = 0";
		}
		String id = String.valueOf(mSketchId);
		mCursor = mContentResolver.query(SkyPenProvider.CONTENT_URI, PROJECTION_DETAIL, where,
				new String[] {id, id}, "page_number ASC");
		mCount = (mCursor == null) ? 0 : mCursor.getCount();

		// After the pages were rearranged the old first page points to the new one: the list
		// follows the note to its new first page.
		if (mCount > 0) {
			mCursor.moveToFirst();
			int first = mCursor.getInt(mCursor.getColumnIndex("firstpage_id"));
			if (first != 0 && first != mSketchId) {
				mSketchId = first;
				query();
				if (mCallBack != null) {
					mCallBack.sketchpadGridAdapterChangeFolderId(mSketchId);
				}
			}
		}
	}

	/**
	 * The adapter must not be used after this.
	 */
	public void close() {
		if (mCursor != null) {
			mCursor.close();
		}
		mCursor = null;
		mCount = 0;
		mContentResolver = null;
		mContext = null;
		mCallBack = null;
		mSelectedSet.clear();
	}

	public void refreshCursor(Context context, int sketchId, boolean loadSd) {
		mContext = context;
		mContentResolver = context.getContentResolver();
		mSketchId = sketchId;
		mLoadSd = loadSd;
		mSelectedSet.clear();
		refreshList();
	}

	public void refreshList() {
		if (mContentResolver == null) {
			return;
		}
		query();
		notifyDataSetChanged();
	}

	public void setWideDisplay(boolean isWide) {
		if (mWideDisplay != isWide) {
			mWideDisplay = isWide;
			notifyDataSetChanged();
		}
	}

	/**
	 * true: thumbnails for a gallery strip; false: grid cells with the page number.
	 */
	public void setGallery(boolean set) {
		if (mGallery != set) {
			mGallery = set;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return mCount;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private boolean moveTo(int pos) {
		return mCursor != null && pos >= 0 && pos < mCount && mCursor.moveToPosition(pos);
	}

	/**
	 * The page id at pos, or -1.
	 */
	public int getSketchId(int pos) {
		return moveTo(pos) ? mCursor.getInt(mCursor.getColumnIndex("_id")) : -1;
	}

	public int getPositonBySketchid(int sketchId) {
		for (int i = 0; i < mCount; i++) {
			if (getSketchId(i) == sketchId) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The folder of the page at pos, where its files are.
	 */
	public String getSketchName(int pos) {
		return moveTo(pos) ? mCursor.getString(mCursor.getColumnIndex("dir")) : null;
	}

	/**
	 * The note's name; only the first page holds it.
	 */
	public String getSketchFileName(int pos) {
		return moveTo(0) ? mCursor.getString(mCursor.getColumnIndex("name")) : null;
	}

	/**
	 * Toggles the page at pos; a position outside the list is ignored.
	 */
	public void setSelectPosion(int pos) {
		int id = getSketchId(pos);
		if (id != -1) {
			if (!mSelectedSet.remove(id)) {
				mSelectedSet.add(id);
			}
			notifyDataSetChanged();
		}
	}

	public boolean isContainsItem(int pos) {
		int id = getSketchId(pos);
		return id != -1 && mSelectedSet.contains(id);
	}

	public void selectAll() {
		for (int i = 0; i < mCount; i++) {
			mSelectedSet.add(getSketchId(i));
		}
		notifyDataSetChanged();
	}

	public void deselectAll() {
		mSelectedSet.clear();
		notifyDataSetChanged();
	}

	public int getCheckCount() {
		return mSelectedSet.size();
	}

	public Set<Integer> getSelectedSet() {
		return mSelectedSet;
	}

	/**
	 * The first page, in page order, that is not selected, or 0 when every page is.
	 */
	public int getUnCheckedId() {
		for (int i = 0; i < mCount; i++) {
			if (!isContainsItem(i)) {
				return getSketchId(i);
			}
		}
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int layout;
		if (mGallery) {
			layout = R.layout.gallery_grid_item;
		} else {
			layout = mWideDisplay ? R.layout.folder_grid_item_land : R.layout.folder_grid_item;
		}
		if (convertView == null || convertView.getTag(layout) == null) {
			convertView = LayoutInflater.from(mContext).inflate(layout, null);
			convertView.setTag(layout, mWideDisplay);
		}
		if (!moveTo(position)) {
			return convertView;
		}

		GridThumbImage image = (GridThumbImage) convertView.findViewById(R.id.ImageItem);
		ImageView favorite = (ImageView) convertView.findViewById(R.id.ImageItem_Favorite);
		Drawable drawable = Drawable.createFromPath(mCursor.getString(mCursor.getColumnIndex("dir")) + "/thumbnail.jpg");
		image.setImageDrawable(null);
		image.setImageDrawable(drawable);
		favorite.setVisibility(mCursor.getInt(mCursor.getColumnIndex("Favorite")) != 0 ? View.VISIBLE : View.GONE);

		if (!mGallery) {
			boolean active = isContainsItem(position);
			((TextView) convertView.findViewById(R.id.TextItem_Name)).setText(String.valueOf(position + 1));
			convertView.findViewById(R.id.TextItem_Info).setVisibility(View.GONE);
			convertView.findViewById(R.id.ImageItem_Lock).setVisibility(View.GONE);
			convertView.findViewById(R.id.ImageItem_Check).setVisibility(active ? View.VISIBLE : View.GONE);
			if (mCallBack != null) {
				mCallBack.sketchpadGridAdapterGetView(position, active);
			}
		}
		return convertView;
	}
}
