/*
 * Runs one or two provider queries each time the adapter is built or refreshed. It keeps the
 * folder cursor and the note cursor open and caches their row counts, so a list position maps to a
 * row by offsetting into one of them. The getters, the selection methods and getView all move
 * these shared cursors before reading, so every read must directly follow its own move. Selection
 * toggles and display flags only change fields and ask the list to redraw. close releases the
 * cursors, context and resolver, after which refreshList returns at once.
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
import com.almero.app.skypen.common.Util;
import com.almero.app.skypen.data.FolderInfo;
import com.almero.app.skypen.data.SettingInfo;
import com.almero.app.skypen.page.customview.GridThumbImage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Folders, then notes, of one folder from SkyPenProvider, filtered by name and sorted by
 * SettingInfo.mSort. Positions below getFolderCount() are folders. The selection is kept as
 * sketch ids (and folder ids for folder rows), so it survives a refresh.
 * The folders-only list (a drop target strip) shows the top level as an extra first item, so its
 * view position is one more than the folder index that the getters take.
 */
public class FolderGridAdapter extends BaseAdapter {

	/**
	 * Called from getView for each drawn cell with the raw view position, which in the
	 * folders-only list counts the top-level row, and whether the item there is selected.
	 */
	public interface Callback {
		void sketchpadFolderGridAdapterGetView(int position, boolean active);
	}

	/**
	 * Columns of the folder table; a non-null cover is used as the folder's thumbnail path,
	 * otherwise getView takes the one from Util.setFrontPageFolderInfo.
	 */
	private static final String[] PROJECTION_FOLDER = new String[] {"_id",
		"name",
		"lock",
		"cover",
		"date"};

	/**
	 * Columns of the note table; path is the thumbnail fallback when cover is null, and a nonzero
	 * Favorite_Tag shows the favorite mark.
	 */
	private static final String[] PROJECTION_NOTE = new String[] {"_id",
		"dir",
		"path",
		"name",
		"date",
		"locate",
		"lock",
		"Favorite_Tag",
		"cover"};

	private Context mContext;
	private ContentResolver mContentResolver;
	/**
	 * Null when folders are not shown; each query closes and replaces it.
	 */
	private Cursor mFolderCursor;
	/**
	 * Note rows, null when notes are not shown.
	 */
	private Cursor mCursor;
	/**
	 * Cached row counts; all position arithmetic uses these instead of the cursors, so they are
	 * reset together with the cursors in query and close.
	 */
	private int mFolderCount;
	private int mNoteCount;
	private Callback mCallBack;

	private String mSearch;
	private int mFolderId;
	/**
	 * When false, only rows with locate = 0 are read.
	 */
	private boolean mLoadSd;
	// join: the note the others are joined into is not offered
	private int mFirstPageId = -1;
	/**
	 * Only the constructors set these three flags, and they decide which queries run and whether a
	 * top-level row leads the list.
	 */
	private boolean mShowFolders;
	private boolean mShowNotes;
	private boolean mRootItem;

	private boolean mWideDisplay;
	/**
	 * The check mark in getView appears only while drag view or join view is on.
	 */
	private boolean mDragView;
	private boolean mJoinView;
	/**
	 * Keyed by sketch id rather than position, so an item stays selected when a requery moves it
	 * to another position.
	 */
	private Set<Integer> mSelectedSet = new HashSet<Integer>();
	/**
	 * Kept apart from mSelectedSet because folder ids and note ids come from different tables and
	 * can be equal.
	 */
	private Set<Integer> mFolderSelectedSet = new HashSet<Integer>();

	/**
	 * Folders and notes of folderId.
	 */
	public FolderGridAdapter(Context context, String search, int folderId, boolean loadSd, Callback callBack) {
		mShowFolders = true;
		mShowNotes = true;
		init(context, search, folderId, loadSd, callBack);
	}

	/**
	 * Notes of folderId that can be joined into firstPageId: not that note, and no locked note
	 * while passwords are on.
	 */
	public FolderGridAdapter(Context context, int folderId, boolean loadSd, int firstPageId, Callback callBack) {
		mShowNotes = true;
		// Set before init because query, which init calls, reads it to build the join filter.
		mFirstPageId = firstPageId;
		init(context, null, folderId, loadSd, callBack);
	}

	/**
	 * Notes of folderId.
	 */
	public FolderGridAdapter(Context context, int folderId, boolean loadSd, Callback callBack) {
		mShowNotes = true;
		init(context, null, folderId, loadSd, callBack);
	}

	/**
	 * The top level followed by the folders.
	 */
	public FolderGridAdapter(Context context, String search) {
		mShowFolders = true;
		mRootItem = true;
		init(context, search, 0, false, null);
	}

	private void init(Context context, String search, int folderId, boolean loadSd, Callback callBack) {
		mCallBack = callBack;
		mContext = context;
		mContentResolver = context.getContentResolver();
		mSearch = search;
		mFolderId = folderId;
		mLoadSd = loadSd;
		// query runs last, so every field it reads must already be set, including the show flags
		// the constructors set before calling init.
		query();
	}

	private void query() {
		// The old cursors are closed before the new ones replace them, so a refresh leaves no
		// cursor open.
		closeCursor();
		String order = getSortOrder();
		// One argument list serves both queries; it is cleared before the note query because the
		// folder query has already used its values.
		ArrayList<String> args = new ArrayList<String>();
		String where;
		if (mShowFolders) {
			args.add(String.valueOf(mFolderId));
			where = "folder_id = ?" + getSearchWhere(args);
			// A sort order starting with "Favorite" is replaced by title ascending for the folder
			// query, while the note query keeps it.
			mFolderCursor = mContentResolver.query(SkyPenProvider.CONTENT_FOLDER_URI, PROJECTION_FOLDER,
					where, args.toArray(new String[args.size()]),
					(order.startsWith("Favorite")) ? SkyPenProvider.TITLE_ASC_SORT_ORDER : order);
		}
		if (mShowNotes) {
			args.clear();
			args.add(String.valueOf(mFolderId));
			where = "folder_id = ? AND firstpage_id = 0";
			// Without loadSd only rows with locate = 0 are listed.
			if (!mLoadSd) {
				where += " AND locate = 0";
			}
			// Join mode: the target note is excluded, and locked notes too unless passwords are
			// off.
			if (mFirstPageId != -1) {
				where += " AND _id != ?";
				// Arguments follow placeholder order: folder id, first page id, then the search
				// pattern, which getSearchWhere appends last.
				args.add(String.valueOf(mFirstPageId));
				if (!SettingInfo.mPassword_off) {
					where += " AND lock = 0";
				}
			}
			where += getSearchWhere(args);
			mCursor = mContentResolver.query(SkyPenProvider.CONTENT_URI, PROJECTION_NOTE,
					where, args.toArray(new String[args.size()]), order);
		}
		mFolderCount = (mFolderCursor == null) ? 0 : mFolderCursor.getCount();
		mNoteCount = (mCursor == null) ? 0 : mCursor.getCount();
	}

	/**
	 * The name filter, with the LIKE wildcards of the search text escaped by '#'.
	 */
	private String getSearchWhere(ArrayList<String> args) {
		// A null or empty search adds neither a clause nor an argument.
		if (mSearch == null || mSearch.length() == 0) {
			return "";
		}
		// '#' is doubled first, or the '#' added before '%' and '_' would be doubled too; e.g.
		// search 50%_a# becomes the pattern %50#%#_a##%.
		args.add("%" + mSearch.replace("#", "##").replace("%", "#%").replace("_", "#_") + "%");
		return " AND name LIKE ? ESCAPE '#'";
	}

	/**
	 * Any mSort value other than those listed, including 0, gives title ascending.
	 */
	private static String getSortOrder() {
		switch (SettingInfo.mSort) {
		case 1:
			return SkyPenProvider.TITLE_DES_SORT_ORDER;
		case 16:
			return SkyPenProvider.DATE_ASC_SORT_ORDER;
		case 17:
			return SkyPenProvider.DATE_DES_SORT_ORDER;
		case 32:
			return SkyPenProvider.FAVORITE_ASC_SORT_ORDER;
		case 33:
			return SkyPenProvider.FAVORITE_DES_SORT_ORDER;
		default:
			return SkyPenProvider.TITLE_ASC_SORT_ORDER;
		}
	}

	/**
	 * The fields are nulled after closing, so the move helpers return false instead of reading a
	 * closed cursor, and a second call does nothing.
	 */
	private void closeCursor() {
		if (mFolderCursor != null) {
			mFolderCursor.close();
			mFolderCursor = null;
		}
		if (mCursor != null) {
			mCursor.close();
			mCursor = null;
		}
	}

	/**
	 * The adapter must not be used after this.
	 */
	public void close() {
		closeCursor();
		// Counts are zeroed with the cursors so getCount reports an empty list.
		mFolderCount = 0;
		mNoteCount = 0;
		// With the resolver null, refreshList does nothing until refreshCursor sets it again.
		mContentResolver = null;
		mContext = null;
		mCallBack = null;
		mSelectedSet.clear();
		mFolderSelectedSet.clear();
	}

	/**
	 * Points the adapter at another folder or search and requeries; selections are kept, and
	 * because the resolver is set again it also works after close, though the callback stays null.
	 */
	public void refreshCursor(Context context, String search, int folderId, boolean loadSd) {
		mContext = context;
		mContentResolver = context.getContentResolver();
		mSearch = search;
		mFolderId = folderId;
		mLoadSd = loadSd;
		refreshList();
	}

	/**
	 * Reads the same folder again, e.g. after the provider changed.
	 */
	public void refreshList() {
		if (mContentResolver == null) {
			return;
		}
		query();
		notifyDataSetChanged();
	}

	public void setWideDisplay(boolean isWide) {
		// Redraws only when the value really changes.
		if (mWideDisplay != isWide) {
			mWideDisplay = isWide;
			notifyDataSetChanged();
		}
	}

	public void setDragView(boolean set) {
		mDragView = set;
		notifyDataSetChanged();
	}

	public void setJoinView(boolean set) {
		mJoinView = set;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The folders-only list adds one leading row for the top level.
		return mFolderCount + mNoteCount + (mRootItem ? 1 : 0);
	}

	@Override
	public Object getItem(int position) {
		// No row objects are handed out; callers read through the position getters.
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions and change with every requery; selection uses database ids for
		// that reason.
		return position;
	}

	public int getFolderCount() {
		return mFolderCount;
	}

	private boolean moveToFolder(int pos) {
		// pos is a folder index, which in the folders-only list is the view position minus one.
		return mFolderCursor != null && pos >= 0 && pos < mFolderCount && mFolderCursor.moveToPosition(pos);
	}

	private boolean moveToNote(int pos) {
		// Notes come after folders: with 3 folders, pos 5 reads note row 2.
		return mCursor != null && pos >= mFolderCount && pos < mFolderCount + mNoteCount
				&& mCursor.moveToPosition(pos - mFolderCount);
	}

	public int getFolderId(int pos) {
		if (moveToFolder(pos)) {
			return mFolderCursor.getInt(mFolderCursor.getColumnIndex("_id"));
		}
		return -1;
	}

	public int getSketchId(int pos) {
		if (moveToNote(pos)) {
			return mCursor.getInt(mCursor.getColumnIndex("_id"));
		}
		return -1;
	}

	/**
	 * A position is checked as a folder first, then as a note.
	 */
	public String getSketchName(int pos) {
		if (moveToFolder(pos)) {
			return mFolderCursor.getString(mFolderCursor.getColumnIndex("name"));
		}
		if (moveToNote(pos)) {
			return mCursor.getString(mCursor.getColumnIndex("name"));
		}
		return null;
	}

	/**
	 * The lock of the folder or note at pos, 0 when unlocked.
	 */
	public int getSketchLock(int pos) {
		if (moveToFolder(pos)) {
			return mFolderCursor.getInt(mFolderCursor.getColumnIndex("lock"));
		}
		if (moveToNote(pos)) {
			return mCursor.getInt(mCursor.getColumnIndex("lock"));
		}
		return 0;
	}

	/**
	 * Linear scan that moves the folder cursor; returns a folder index, not a view position.
	 */
	public int getPositonByFolderid(int folderId) {
		for (int i = 0; i < mFolderCount; i++) {
			if (getFolderId(i) == folderId) {
				return i;
			}
		}
		return -1;
	}

	public int getPositonBySketchid(int sketchId) {
		// Returns an adapter position, that is the note row plus mFolderCount.
		for (int i = mFolderCount; i < mFolderCount + mNoteCount; i++) {
			if (getSketchId(i) == sketchId) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Toggles the item at pos; a position outside the list is ignored.
	 */
	public void setSelectPosion(int pos) {
		int id = getSketchId(pos);
		Set<Integer> set = mSelectedSet;
		// -1 means pos is not a note, so it is looked up as a folder instead.
		if (id == -1) {
			id = getFolderId(pos);
			set = mFolderSelectedSet;
		}
		if (id == -1) {
			return;
		}
		// remove returns false when the id is absent, and only then is it added, which makes this
		// a toggle.
		if (!set.remove(id)) {
			set.add(id);
		}
		notifyDataSetChanged();
	}

	public boolean isSelectedSet(int pos) {
		int id = getSketchId(pos);
		if (id != -1) {
			return mSelectedSet.contains(id);
		}
		id = getFolderId(pos);
		return id != -1 && mFolderSelectedSet.contains(id);
	}

	public void selectAll() {
		// Only unselected positions are toggled, so items already selected stay selected; each
		// toggle redraws the list.
		for (int i = 0; i < mFolderCount + mNoteCount; i++) {
			if (!isSelectedSet(i)) {
				setSelectPosion(i);
			}
		}
	}

	public void deselectAll() {
		// Also drops ids of items that are no longer listed.
		mSelectedSet.clear();
		mFolderSelectedSet.clear();
		notifyDataSetChanged();
	}

	public int getCheckCount() {
		return mSelectedSet.size() + mFolderSelectedSet.size();
	}

	/**
	 * Sketch ids of the selected notes.
	 */
	public Set<Integer> getSelectedSet() {
		// Returns the live set, so changes the caller makes show up in this adapter.
		return mSelectedSet;
	}

	/**
	 * Ids of the selected folders.
	 */
	public Set<Integer> getFolderSelectedSet() {
		return mFolderSelectedSet;
	}

	/**
	 * True when a selected note is locked.
	 */
	public boolean checkSelectedLockNote() {
		// Only note positions are scanned; selected folders are not checked for locks.
		for (int i = mFolderCount; i < mFolderCount + mNoteCount; i++) {
			if (isSelectedSet(i) && getSketchLock(i) != 0) {
				return true;
			}
		}
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// As in DragGridAdapter, the tag keyed by layout id tells which layout a recycled view has.
		int layout = mWideDisplay ? R.layout.folder_grid_item_land : R.layout.folder_grid_item;
		if (convertView == null || convertView.getTag(layout) == null) {
			convertView = LayoutInflater.from(mContext).inflate(layout, null);
			convertView.setTag(layout, mWideDisplay);
		}
		// After close the view is returned without binding any data.
		if (mContext == null) {
			return convertView;
		}

		GridThumbImage image = (GridThumbImage) convertView.findViewById(R.id.ImageItem);
		TextView name = (TextView) convertView.findViewById(R.id.TextItem_Name);
		TextView info = (TextView) convertView.findViewById(R.id.TextItem_Info);
		ImageView lockMark = (ImageView) convertView.findViewById(R.id.ImageItem_Lock);
		ImageView favorite = (ImageView) convertView.findViewById(R.id.ImageItem_Favorite);
		ImageView check = (ImageView) convertView.findViewById(R.id.ImageItem_Check);

		// In the folders-only list view position 0 becomes -1, the top level, and view position 3
		// reads folder index 2.
		int pos = mRootItem ? position - 1 : position;
		String thumb = null;
		int lock = 0;
		boolean fav = false;
		if (pos < 0) {
			// the top level of the folders-only list
			FolderInfo info0 = Util.setFrontPageFolderInfo(mContext, 0);
			// The top level is labelled with the app name and shows the count for folder id 0.
			name.setText(R.string.app_name);
			info.setText("(" + info0.mCount + ")");
			thumb = info0.mDir;
		} else if (moveToFolder(pos)) {
			int folderId = mFolderCursor.getInt(mFolderCursor.getColumnIndex("_id"));
			FolderInfo folderInfo = Util.setFrontPageFolderInfo(mContext, folderId);
			name.setText(mFolderCursor.getString(mFolderCursor.getColumnIndex("name")));
			info.setText("(" + folderInfo.mCount + ")");
			thumb = mFolderCursor.getString(mFolderCursor.getColumnIndex("cover"));
			// A folder without its own cover falls back to the thumbnail from its folder info.
			if (thumb == null) {
				thumb = folderInfo.mDir;
			}
			lock = mFolderCursor.getInt(mFolderCursor.getColumnIndex("lock"));
		} else if (moveToNote(pos)) {
			name.setText(mCursor.getString(mCursor.getColumnIndex("name")));
			info.setText(Util.getDateOnlyString(mContext, mCursor.getLong(mCursor.getColumnIndex("date")), false));
			thumb = mCursor.getString(mCursor.getColumnIndex("cover"));
			if (thumb == null) {
				// A note without a cover shows the image at its path.
				thumb = mCursor.getString(mCursor.getColumnIndex("path"));
			}
			lock = mCursor.getInt(mCursor.getColumnIndex("lock"));
			fav = mCursor.getInt(mCursor.getColumnIndex("Favorite_Tag")) != 0;
		}

		// A locked item shows no picture while passwords are on.
		boolean hide = lock != 0 && !SettingInfo.mPassword_off;
		// Drawable.createFromPath returns null for a file it cannot decode, which leaves the cell
		// empty.
		Drawable drawable = (thumb == null || hide) ? null : Drawable.createFromPath(thumb);
		image.setImageDrawable(null);
		image.setImageDrawable(drawable);
		lockMark.setVisibility(lock != 0 ? View.VISIBLE : View.GONE);
		favorite.setVisibility(fav ? View.VISIBLE : View.GONE);

		// The top-level row is never active.
		boolean active = pos >= 0 && isSelectedSet(pos);
		// The check mark shows only in drag or join view, but the callback below gets the real
		// selection state in every mode.
		check.setVisibility((mDragView || mJoinView) && active ? View.VISIBLE : View.GONE);
		if (mCallBack != null) {
			mCallBack.sketchpadFolderGridAdapterGetView(position, active);
		}
		return convertView;
	}
}
