/*
 * Shows folders and notes in a grid built from grid_layout and relays each item event to one
 * registered Callback. Each notify override passes its arguments unchanged to the matching
 * Callback method, and does nothing while no callback is set. The two focus methods read the
 * grid's selected position and column count, so a D-pad handler can tell whether focus may leave
 * the grid on that side.
 */
package com.almero.app.skypen.fragment;

import android.widget.AdapterView;
import android.widget.GridView;

import com.almero.app.skypen.R;

/**
 * The main screen's folders and notes as a grid; SkyPenMain implements its Callback.
 */
public class FolderGridFragment extends FolderBaseFragment {

	/**
	 * Receiver for the relayed events; each method gets the same arguments as the notify override
	 * that calls it.
	 */
	public interface Callback {
		void onSketchpadFolderGridFragmentNoView();
		void onSketchpadFolderGridFragmentOnChangeCallBack(int pos);
		void onSketchpadFolderGridFragmentInitCallBack(int position);
		void onSketchpadFolderGridFragmentItemClickCallBack(int pos, boolean lock);
		void onSketchpadFolderGridFragmentItemFolderClickCallBack(int folderId, boolean isSearch);
		void onSketchpadFolderGridFragmentItemLongClickCallBack(int pos, boolean lock);
		void onSketchpadFolderGridFragmentItemFolderLongClickCallBack(int folderId, boolean isSearch);
		void onSketchpadFolderGridFragmentSelectDoneUpdate(int folderId);
	}

	/**
	 * Stays null until setCallback is called; every notify override checks it, so events raised
	 * before then are dropped.
	 */
	private Callback mCallBack;

	public void setCallback(Callback callback) {
		mCallBack = callback;
	}

	@Override
	int getLayoutId() {
		return R.layout.grid_layout;
	}

	@Override
	void notifyNoView() {
		if (mCallBack != null) {
			mCallBack.onSketchpadFolderGridFragmentNoView();
		}
	}

	@Override
	void notifyChange(int pos) {
		if (mCallBack != null) {
			mCallBack.onSketchpadFolderGridFragmentOnChangeCallBack(pos);
		}
	}

	@Override
	void notifyInit(int pos) {
		if (mCallBack != null) {
			mCallBack.onSketchpadFolderGridFragmentInitCallBack(pos);
		}
	}

	@Override
	void notifyItemClick(int pos, boolean lock) {
		if (mCallBack != null) {
			mCallBack.onSketchpadFolderGridFragmentItemClickCallBack(pos, lock);
		}
	}

	@Override
	void notifyItemFolderClick(int folderId, boolean isSearch) {
		if (mCallBack != null) {
			mCallBack.onSketchpadFolderGridFragmentItemFolderClickCallBack(folderId, isSearch);
		}
	}

	@Override
	void notifyItemLongClick(int pos, boolean lock) {
		if (mCallBack != null) {
			mCallBack.onSketchpadFolderGridFragmentItemLongClickCallBack(pos, lock);
		}
	}

	@Override
	void notifyItemFolderLongClick(int folderId, boolean isSearch) {
		if (mCallBack != null) {
			mCallBack.onSketchpadFolderGridFragmentItemFolderLongClickCallBack(folderId, isSearch);
		}
	}

	@Override
	void notifySelectDoneUpdate(int folderId) {
		if (mCallBack != null) {
			mCallBack.onSketchpadFolderGridFragmentSelectDoneUpdate(folderId);
		}
	}

	/**
	 * D-pad: the focused grid's selection is in its left column, so focus may leave to the left.
	 */
	public boolean getLeftFocusMove() {
		if (mList == null || !mList.hasFocus()) {
			return false;
		}
		int pos = mList.getSelectedItemPosition();
		// No selection also lets focus leave. With 3 columns, positions 0, 3 and 6 leave a
		// remainder of 0 and return true, while position 4 leaves 1 and returns false.
		return pos == AdapterView.INVALID_POSITION || pos % getColumns() == 0;
	}

	/**
	 * D-pad: the selection is in the right column or on the last item.
	 */
	public boolean getRightFocusMove() {
		if (mList == null || !mList.hasFocus()) {
			return false;
		}
		int pos = mList.getSelectedItemPosition();
		// With 3 columns the right column is where the remainder is 2 (positions 2, 5, 8). In a
		// last row that is not full, the last item also counts, so focus can leave from it.
		return pos == AdapterView.INVALID_POSITION || pos % getColumns() == getColumns() - 1
				|| pos == getCount() - 1;
	}

	private int getColumns() {
		// mList must be a GridView for this cast to work. The floor of 1 stops the callers' modulo
		// from dividing by zero or by a negative count.
		return Math.max(1, ((GridView) mList).getNumColumns());
	}
}
