/*
 * Shows folders and notes as a list built from folder_list_layout and relays each item event, with
 * its arguments unchanged, to one registered Callback. Every notify override is a null-checked
 * forward, so nothing is reported before setCallback is called. isFocus lets a caller ask whether
 * the list holds focus at the moment.
 */
package com.almero.app.skypen.fragment;

import com.almero.app.skypen.R;

/**
 * The main screen's folders and notes as a list; SkyPenMain implements its Callback.
 */
public class FolderListFragment extends FolderBaseFragment {

	/**
	 * Receiver of the relayed events; each method pairs with exactly one notify override.
	 */
	public interface Callback {
		void onSketchpadFolderListFragmentNoView();
		void onSketchpadFolderListFragmentOnChangeCallBack(int pos);
		void onSketchpadFolderListFragmentInitCallBack(int position);
		void onSketchpadFolderListFragmentItemClickCallBack(int pos, boolean lock);
		void onSketchpadFolderListFragmentItemFolderClickCallBack(int folderId, boolean isSearch);
		void onSketchpadFolderListFragmentItemLongClickCallBack(int pos, boolean lock);
		void onSketchpadFolderListFragmentItemFolderLongClickCallBack(int folderId, boolean isSearch);
		void onSketchpadFolderListFragmentSelectDoneUpdate(int folderId);
	}

	/**
	 * Null until setCallback is called; events that arrive earlier are dropped.
	 */
	private Callback mCallBack;

	public void setCallback(Callback callback) {
		mCallBack = callback;
	}

	@Override
	int getLayoutId() {
		return R.layout.folder_list_layout;
	}

	@Override
	void notifyNoView() {
		if (mCallBack != null) {
			mCallBack.onSketchpadFolderListFragmentNoView();
		}
	}

	@Override
	void notifyChange(int pos) {
		if (mCallBack != null) {
			mCallBack.onSketchpadFolderListFragmentOnChangeCallBack(pos);
		}
	}

	@Override
	void notifyInit(int pos) {
		if (mCallBack != null) {
			mCallBack.onSketchpadFolderListFragmentInitCallBack(pos);
		}
	}

	@Override
	void notifyItemClick(int pos, boolean lock) {
		if (mCallBack != null) {
			mCallBack.onSketchpadFolderListFragmentItemClickCallBack(pos, lock);
		}
	}

	@Override
	void notifyItemFolderClick(int folderId, boolean isSearch) {
		if (mCallBack != null) {
			mCallBack.onSketchpadFolderListFragmentItemFolderClickCallBack(folderId, isSearch);
		}
	}

	@Override
	void notifyItemLongClick(int pos, boolean lock) {
		if (mCallBack != null) {
			mCallBack.onSketchpadFolderListFragmentItemLongClickCallBack(pos, lock);
		}
	}

	@Override
	void notifyItemFolderLongClick(int folderId, boolean isSearch) {
		if (mCallBack != null) {
			mCallBack.onSketchpadFolderListFragmentItemFolderLongClickCallBack(folderId, isSearch);
		}
	}

	@Override
	void notifySelectDoneUpdate(int folderId) {
		if (mCallBack != null) {
			mCallBack.onSketchpadFolderListFragmentSelectDoneUpdate(folderId);
		}
	}

	/**
	 * Returns false, rather than failing on null, while the list view has not been set.
	 */
	public boolean isFocus() {
		return mList != null && mList.hasFocus();
	}
}
