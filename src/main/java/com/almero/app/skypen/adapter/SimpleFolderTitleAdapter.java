package com.almero.app.skypen.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.almero.app.skypen.R;
import com.almero.app.skypen.SkyPenProvider;
import com.almero.app.skypen.data.SettingInfo;

/**
 * Rows of the "move to folder" list: every folder but the current one, led by the top level
 * (folder id 0) when the note is in a folder. getItemId gives the folder id.
 */
public class SimpleFolderTitleAdapter extends BaseAdapter {

	private static final String[] PROJECTION_FOLDER = new String[] {"_id", "name", "lock"};

	private Context mContext;
	private Cursor mCursor;
	private boolean mRootItem;

	public SimpleFolderTitleAdapter(Context context, int currentFolderId) {
		mContext = context;
		mRootItem = currentFolderId != 0;
		mCursor = context.getContentResolver().query(SkyPenProvider.CONTENT_FOLDER_URI, PROJECTION_FOLDER,
				"_id != ?", new String[] {String.valueOf(currentFolderId)}, SkyPenProvider.TITLE_ASC_SORT_ORDER);
	}

	public void close() {
		if (mCursor != null) {
			mCursor.close();
		}
		mCursor = null;
		mContext = null;
	}

	@Override
	public int getCount() {
		return ((mCursor != null) ? mCursor.getCount() : 0) + (mRootItem ? 1 : 0);
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	private boolean moveTo(int position) {
		int row = mRootItem ? position - 1 : position;
		return mCursor != null && row >= 0 && mCursor.moveToPosition(row);
	}

	@Override
	public long getItemId(int position) {
		return moveTo(position) ? mCursor.getInt(mCursor.getColumnIndex("_id")) : 0;
	}

	/**
	 * True when the folder asks for the password first: it is locked and passwords are on.
	 */
	public boolean getLock(int position) {
		return moveTo(position) && mCursor.getInt(mCursor.getColumnIndex("lock")) != 0
				&& !SettingInfo.mPassword_off;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(android.R.layout.select_dialog_item, parent, false);
		}
		TextView text = (TextView) convertView.findViewById(android.R.id.text1);
		if (moveTo(position)) {
			text.setText(mCursor.getString(mCursor.getColumnIndex("name")));
		} else {
			text.setText(R.string.app_name);
		}
		text.setCompoundDrawablesWithIntrinsicBounds(0, 0, getLock(position) ? R.drawable.ic_thumbnail_list_lock : 0, 0);
		return convertView;
	}
}
