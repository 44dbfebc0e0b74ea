package com.almero.app.skypen.fragment;

import android.app.Fragment;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.almero.app.skypen.R;
import com.almero.app.skypen.SkyPenProvider;
import com.almero.app.skypen.adapter.FolderGridAdapter;
import com.almero.app.skypen.common.Util;

import java.util.HashSet;
import java.util.Set;

/**
 * The folders and notes of one folder (or of a search in it) for the main screen, as a grid
 * (FolderGridFragment) or a list (FolderListFragment). Positions below getFolderCount() are
 * folders. The setters may run before the fragment is attached: they only store values, which
 * the first load uses. In delete mode clicks toggle the selection.
 */
public abstract class FolderBaseFragment extends Fragment implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, FolderGridAdapter.Callback {

	private static final String BUNDLE_POSITION = "FolderFragment.CurCheckPosition";

	protected AbsListView mList;
	private FolderGridAdapter mAdapter;

	private int mFolderId;
	// The note or folder to select at the next load, -1 for none.
	private int mSketchId = -1;
	private int mProcessFolderId = -1;
	private String mSearch;
	private boolean mLoadSD;
	private boolean mSubFolder;
	private boolean mWideDisplay;
	private boolean mDelete;
	private int mChoiceMode = AbsListView.CHOICE_MODE_SINGLE;
	private int mCurCheckPosition = -1;
	private int mRestoreScroll;

	private FolderContentObserver mObserver;

	abstract int getLayoutId();
	abstract void notifyNoView();
	abstract void notifyChange(int pos);
	abstract void notifyInit(int pos);
	abstract void notifyItemClick(int pos, boolean lock);
	abstract void notifyItemFolderClick(int folderId, boolean isSearch);
	abstract void notifyItemLongClick(int pos, boolean lock);
	abstract void notifyItemFolderLongClick(int folderId, boolean isSearch);
	abstract void notifySelectDoneUpdate(int folderId);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (container == null) {
			return null;
		}
		View view = inflater.inflate(getLayoutId(), container, false);
		mList = (AbsListView) view.findViewById(R.id.sketch_list_grid);
		mList.setEmptyView(view.findViewById(R.id.grid_empty_layout));
		mList.setSelector(R.drawable.transparent_bg);
		mList.setOnItemClickListener(this);
		mList.setOnItemLongClickListener(this);
		if (savedInstanceState != null) {
			mCurCheckPosition = savedInstanceState.getInt(BUNDLE_POSITION, -1);
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (Util.getStoragePermission() != -1 && mList != null) {
			initList();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(BUNDLE_POSITION, mCurCheckPosition);
	}

	@Override
	public void onDestroyView() {
		if (mObserver != null) {
			getActivity().getContentResolver().unregisterContentObserver(mObserver);
			mObserver = null;
		}
		if (mAdapter != null) {
			mAdapter.close();
			mAdapter = null;
		}
		mList = null;
		super.onDestroyView();
	}

	private void initList() {
		if (mSubFolder) {
			mAdapter = new FolderGridAdapter(getActivity(), mFolderId, mLoadSD, this);
		} else {
			mAdapter = new FolderGridAdapter(getActivity(), mSearch, mFolderId, mLoadSD, this);
		}
		mAdapter.setWideDisplay(mWideDisplay);
		mList.setAdapter(mAdapter);
		applyMode();

		// Notes and folders changed by other screens (delete, move, edit) show on return.
		mObserver = new FolderContentObserver();
		getActivity().getContentResolver().registerContentObserver(SkyPenProvider.CONTENT_URI, true, mObserver);
		getActivity().getContentResolver().registerContentObserver(SkyPenProvider.CONTENT_FOLDER_URI, true, mObserver);

		selectCurrent();
		if (getCount() == 0) {
			notifyNoView();
		}
		notifyInit(mCurCheckPosition);
	}

	/**
	 * The note or folder asked for by setSketchId/setProcessFolderId, else the same position while
	 * it exists, else the first item; -1 when the list is empty.
	 */
	private void selectCurrent() {
		int pos = -1;
		if (mSketchId > 0) {
			pos = mAdapter.getPositonBySketchid(mSketchId);
		}
		if (pos == -1 && mProcessFolderId > 0) {
			pos = mAdapter.getPositonByFolderid(mProcessFolderId);
		}
		mSketchId = -1;
		mProcessFolderId = -1;
		if (pos == -1) {
			if (mCurCheckPosition >= 0 && mCurCheckPosition < mAdapter.getCount()) {
				pos = mCurCheckPosition;
			} else {
				pos = (mAdapter.getCount() > 0) ? 0 : -1;
			}
		}
		mCurCheckPosition = pos;
		checkCurrent();
	}

	private void checkCurrent() {
		if (mList != null && !mDelete && mCurCheckPosition >= 0) {
			mList.setItemChecked(mCurCheckPosition, true);
		}
	}

	private void applyMode() {
		mAdapter.setJoinView(mDelete);
		mList.clearChoices();
		mList.setChoiceMode(mDelete ? AbsListView.CHOICE_MODE_MULTIPLE : mChoiceMode);
		checkCurrent();
	}

	public void setFolderId(int set) {
		if (mFolderId != set) {
			// Back at the top level, the folder just left is selected and the scroll kept.
			if (mFolderId != 0 && set == 0) {
				mProcessFolderId = mFolderId;
			} else if (mFolderId == 0 && mList != null) {
				mRestoreScroll = mList.getFirstVisiblePosition();
			}
			mCurCheckPosition = -1;
		}
		mFolderId = set;
	}

	public void setSketchId(int set) {
		mSketchId = set;
	}

	public void setProcessFolderId(int set) {
		mProcessFolderId = set;
	}

	public void setSearch(String set) {
		mSearch = set;
	}

	public void setLoadSD(boolean set) {
		if (mLoadSD != set) {
			mLoadSD = set;
			if (mAdapter != null) {
				listAdapterRefresh();
			}
		}
	}

	public void setSubFolder(boolean set) {
		mSubFolder = set;
	}

	public void setWideDisplay(boolean set) {
		mWideDisplay = set;
		if (mAdapter != null) {
			mAdapter.setWideDisplay(set);
		}
	}

	public void setDelete(boolean set) {
		mDelete = set;
		if (mAdapter != null) {
			mAdapter.deselectAll();
			applyMode();
		}
	}

	public void setChoiceMode(int mode) {
		mChoiceMode = mode;
		if (mAdapter != null && !mDelete) {
			applyMode();
		}
	}

	/**
	 * Reads the folder again with the current folder, search and storage, then reports the
	 * current position (or that the list is empty).
	 */
	public void listAdapterRefresh() {
		if (mAdapter == null) {
			return;
		}
		mAdapter.refreshCursor(getActivity(), mSubFolder ? null : mSearch, mFolderId, mLoadSD);
		selectCurrent();
		if (getCount() == 0) {
			notifyNoView();
		} else {
			notifyChange(mCurCheckPosition);
		}
	}

	/**
	 * Reads the same folder again; the current item stays selected while it exists.
	 */
	public void refreshList() {
		if (mAdapter == null) {
			return;
		}
		int sketchId = mAdapter.getSketchId(mCurCheckPosition);
		int folderId = mAdapter.getFolderId(mCurCheckPosition);
		mAdapter.refreshList();
		mSketchId = sketchId;
		mProcessFolderId = folderId;
		selectCurrent();
	}

	public void setRestoreScrollX() {
		if (mList != null) {
			mList.setSelection(mRestoreScroll);
		}
	}

	public void setCurrentPosBySketchId(int id) {
		int index = (mAdapter == null) ? -1 : mAdapter.getPositonBySketchid(id);
		if (index != -1) {
			mCurCheckPosition = index;
			checkCurrent();
			mList.setSelection(index);
		}
	}

	public int getCount() {
		return (mAdapter == null) ? 0 : mAdapter.getCount();
	}

	public int getFolderCount() {
		return (mAdapter == null) ? 0 : mAdapter.getFolderCount();
	}

	public int getCurrentPos() {
		return mCurCheckPosition;
	}

	public int getCheckItemCount() {
		return (mAdapter == null) ? 0 : mAdapter.getCheckCount();
	}

	public int getFolderId(int pos) {
		return (mAdapter == null) ? -1 : mAdapter.getFolderId(pos);
	}

	public int getSketchId(int pos) {
		return (mAdapter == null) ? -1 : mAdapter.getSketchId(pos);
	}

	public int getSketchLock(int pos) {
		return (mAdapter == null) ? 0 : mAdapter.getSketchLock(pos);
	}

	/**
	 * The name of the note (or folder) at pos.
	 */
	public String getSketchFileName(int pos) {
		return (mAdapter == null) ? null : mAdapter.getSketchName(pos);
	}

	public Set<Integer> getSelectedIds() {
		return (mAdapter == null) ? new HashSet<Integer>() : mAdapter.getSelectedSet();
	}

	public Set<Integer> getFolderSelectedIds() {
		return (mAdapter == null) ? new HashSet<Integer>() : mAdapter.getFolderSelectedSet();
	}

	public boolean checkSelectedLockNote() {
		return mAdapter != null && mAdapter.checkSelectedLockNote();
	}

	public void selectAll() {
		if (mAdapter != null) {
			mAdapter.selectAll();
		}
	}

	public void deselectAll() {
		if (mAdapter != null) {
			mAdapter.deselectAll();
			if (mDelete) {
				mList.clearChoices();
			}
		}
	}

	public boolean requestFocus(int direction) {
		return mList != null && mList.requestFocus(direction);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mDelete) {
			mAdapter.setSelectPosion(position);
			notifySelectDoneUpdate(mFolderId);
			return;
		}
		// lock: the item was already the current one, so its content is on screen (wide layout only).
		boolean same = mWideDisplay && (position == mCurCheckPosition);
		mCurCheckPosition = position;
		checkCurrent();
		if (position < mAdapter.getFolderCount()) {
			notifyItemFolderClick(mAdapter.getFolderId(position), mSearch != null);
		} else {
			notifyItemClick(position, same);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		if (!mDelete) {
			boolean same = mWideDisplay && (position == mCurCheckPosition);
			mCurCheckPosition = position;
			checkCurrent();
			if (position < mAdapter.getFolderCount()) {
				notifyItemFolderLongClick(mAdapter.getFolderId(position), mSearch != null);
			} else {
				notifyItemLongClick(position, same);
			}
		}
		// The long press is consumed, so no click follows it.
		return true;
	}

	@Override
	public void sketchpadFolderGridAdapterGetView(int position, boolean active) {
		if (mDelete) {
			mList.setItemChecked(position, active);
		}
	}

	private class FolderContentObserver extends ContentObserver {

		public FolderContentObserver() {
			super(new Handler());
		}

		@Override
		public void onChange(boolean selfChange) {
			refreshList();
		}
	}
}
