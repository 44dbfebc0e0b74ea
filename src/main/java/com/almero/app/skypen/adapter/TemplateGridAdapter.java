/*
 * Lists templates from the provider in a grid, reading rows through one cursor that stays open
 * until close() or the next query. Every per-position lookup goes through moveTo, which turns a
 * grid position into a cursor row and moves the shared cursor there, so getItemId,
 * getSketchFileName and getView each move the cursor. Selection, select-all and the check marks
 * all key on the ids from getItemId. After close() the adapter holds no context, so refreshCursor
 * must supply one before the list can be read again.
 */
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

import java.util.HashSet;
import java.util.Set;

/**
 * The user templates of table template, newest first. With the create cell, position 0 is the
 * "new template" cell and template i is at position i + 1. getItemId gives the template id, and
 * the selection is kept as template ids. The list is read again only on refreshCursor and
 * refreshList, so positions stay stable while the caller deletes the selection one by one.
 */
public class TemplateGridAdapter extends BaseAdapter {

	/**
	 * The columns are looked up by name, so their order here does not matter.
	 */
	private static final String[] PROJECTION_DETAIL = new String[] {"_id",
		"dir",
		"path",
		"name"};

	private Context mContext;
	private ContentResolver mContentResolver;
	private Cursor mCursor;
	private int mCount;
	private int mLayout;
	private ImageView.ScaleType mScaleType;
	private boolean mCreateCell;
	private boolean mDeleteView;
	private Set<Integer> mSelectedSet = new HashSet<Integer>();

	public TemplateGridAdapter(Context context, int layout, ImageView.ScaleType scaleType, boolean createCell) {
		mLayout = layout;
		mScaleType = scaleType;
		mCreateCell = createCell;
		mContext = context;
		mContentResolver = context.getContentResolver();
		query();
	}

	private void query() {
		if (mCursor != null) {
			mCursor.close();
		}
		// Only rows with firstpage_id 0 and locate 0 are kept, in the provider's date-descending
		// order.
		mCursor = mContentResolver.query(SkyPenProvider.CONTENT_TEMPLATE_URI, PROJECTION_DETAIL,
				"firstpage_id = 0 AND locate = 0", null, SkyPenProvider.DATE_DES_SORT_ORDER);
		// A null cursor counts as an empty list, so getCount is then 0, or 1 with the create cell.
		mCount = (mCursor == null) ? 0 : mCursor.getCount();
	}

	public void close() {
		if (mCursor != null) {
			mCursor.close();
		}
		mCursor = null;
		mCount = 0;
		// With the resolver cleared, refreshList does nothing until refreshCursor sets a new
		// context.
		mContentResolver = null;
		mContext = null;
		mSelectedSet.clear();
	}

	public void refreshCursor(Context context) {
		mContext = context;
		mContentResolver = context.getContentResolver();
		refreshList();
	}

	public void refreshList() {
		if (mContentResolver == null) {
			return;
		}
		query();
		notifyDataSetChanged();
	}

	/**
	 * Shows a check mark on the selected templates.
	 */
	public void setDeleteView(boolean set) {
		mDeleteView = set;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mCount + (mCreateCell ? 1 : 0);
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	/**
	 * With the create cell and mCount 3, position 0 gives row -1 (false), position 3 gives row 2
	 * (true) and position 4 gives row 3 (false).
	 */
	private boolean moveTo(int position) {
		int row = mCreateCell ? position - 1 : position;
		return mCursor != null && row >= 0 && row < mCount && mCursor.moveToPosition(row);
	}

	@Override
	public long getItemId(int position) {
		// -1 means "no template" to setSelectPosition, isSelectedSet and selectAll, which skip it.
		return moveTo(position) ? mCursor.getInt(mCursor.getColumnIndex("_id")) : -1;
	}

	public String getSketchFileName(int position) {
		return moveTo(position) ? mCursor.getString(mCursor.getColumnIndex("name")) : null;
	}

	/**
	 * Scans every position, moving the cursor each time; returns -1 when no shown template has the
	 * id.
	 */
	public int getPositonBySketchid(int id) {
		for (int i = 0; i < getCount(); i++) {
			if (getItemId(i) == id) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Toggles the template at position; the create cell and positions outside the list are
	 * ignored.
	 */
	public void setSelectPosition(int position) {
		int id = (int) getItemId(position);
		if (id != -1) {
			// remove returns false when the id was absent, so this one call both adds and removes.
			if (!mSelectedSet.remove(id)) {
				mSelectedSet.add(id);
			}
			notifyDataSetChanged();
		}
	}

	public boolean isSelectedSet(int position) {
		int id = (int) getItemId(position);
		return id != -1 && mSelectedSet.contains(id);
	}

	public void selectAll() {
		for (int i = 0; i < getCount(); i++) {
			int id = (int) getItemId(i);
			if (id != -1) {
				mSelectedSet.add(id);
			}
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

	/**
	 * Returns the live set, so changes the caller makes appear at the next getView.
	 */
	public Set<Integer> getSelectedSet() {
		return mSelectedSet;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(mLayout, parent, false);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.ImageItem);
		TextView name = (TextView) convertView.findViewById(R.id.TextItem_Name);
		View check = convertView.findViewById(R.id.ImageItem_Check);
		image.setScaleType(mScaleType);
		if (moveTo(position)) {
			String path = mCursor.getString(mCursor.getColumnIndex("path"));
			// The file is decoded again each time a cell binds; a null path or an unreadable file
			// leaves the image empty.
			image.setImageDrawable(path != null ? Drawable.createFromPath(path) : null);
			name.setText(mCursor.getString(mCursor.getColumnIndex("name")));
		} else {
			image.setImageResource(android.R.drawable.ic_menu_add);
			name.setText(R.string.new_template);
		}
		// The create cell never shows a check, since its id is -1.
		check.setVisibility(mDeleteView && isSelectedSet(position) ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
