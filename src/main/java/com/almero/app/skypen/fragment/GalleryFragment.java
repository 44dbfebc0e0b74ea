/*
 * Shows a selectable gallery of sketches backed by a GridAdapter over the provider, and reports
 * selection and button events to a host through Callback. mCurCheckPosition is the one selected
 * position: clicks, stepping, refreshes and provider changes update it and push it to the gallery.
 * The order of calls matters: hideButtons must come before onCreateView, which also restores the
 * saved position. onActivityCreated then builds the adapter and registers a content observer, but
 * only with storage permission, and onDestroyView undoes both.
 */
package com.almero.app.skypen.fragment;

import android.app.Fragment;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;

import com.almero.app.skypen.R;
import com.almero.app.skypen.SkyPenProvider;
import com.almero.app.skypen.adapter.GridAdapter;
import com.almero.app.skypen.common.Util;
import com.almero.app.skypen.page.customview.SkyPenGallery;

import java.util.Set;

public class GalleryFragment extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, GridAdapter.Callback {
	
	/**
	 * Init and change report the selected position, the three button hooks mirror the rearrange,
	 * delete and close buttons, and the item hooks carry the tapped position.
	 */
	public interface Callback {
		void onSketchpadGalleryFragmentInitCallBack(int pos);
		void onSketchpadGalleryFragmentOnChangeCallBack(int pos);
		void onSketchpadGalleryFragmentRearrangeButtonClick();
		void onSketchpadGalleryFragmentDeleteButtonClick();
		void onSketchpadGalleryFragmentCloseButtonClick();
		void onSketchpadGalleryFragmentItemClickCallBack(int pos);
		void onSketchpadGalleryFragmentItemLongClickCallBack(int pos);
	}
	
	private static final String BUNDLE_POSITION = "GalleryFragment.CurCheckPosition";
	
	private SkyPenGallery mGallery;	
	private GridAdapter mAdapter;
	private Callback mCallBack;
	private ImageButton mRearrangeButton;
	private ImageButton mDeleteButton;
	private ImageButton mCloseButton;
	
	/**
	 * Read only in onCreateView, so it has effect only if set before the view is built; it hides
	 * rearrange and delete but never close.
	 */
	private boolean mHideButtons;
	
	private int mFolderId;
	private boolean mLoadSD;
	private int mCurCheckPosition = 0;
	
	private SketchContentObserver mObserver;
	
	/**
	 * Closes the adapter and unregisters the observer from initList before super.onDestroyView,
	 * then drops the view references, leaving mAdapter and mGallery null.
	 */
	@Override
	public void onDestroyView() {
		mGallery = null;

		if (mAdapter != null){
			mAdapter.close();
			mAdapter = null;
		}
		
		mCallBack = null;
		
		if (mObserver != null){
			getActivity().getContentResolver().unregisterContentObserver(mObserver);
			mObserver = null;
		}
		
		mRearrangeButton = null;
		mDeleteButton = null;
		mCloseButton = null;

		super.onDestroyView();		
	}	
	
	/**
	 * Requeries only when Util.getStoragePermission() is not -1, the same gate onActivityCreated
	 * uses before initList.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		if(Util.getStoragePermission() != -1) {
			listAdapterRefresh();
		}
	}
	
	public void setCallback(Callback callback) {
		mCallBack = callback;
	}

	public void hideButtons(boolean set) {
		mHideButtons = set;
	}
	
	/**
	 * A different folder resets the selection to 0 and clears the gallery list, but the adapter is
	 * not requeried here; the new folder is loaded at the next listAdapterRefresh, such as in
	 * onResume.
	 */
	public void setFolderId(int set) {
		if (mFolderId != set) {
			mCurCheckPosition = 0;
			if(mGallery != null) {
				mGallery.resetList();
			}
		}		
		mFolderId = set;
	}
	
	public void setLoadSD(boolean set) {
		if (mLoadSD != set) {
			mLoadSD = set;		
			if (mGallery != null) {
				listAdapterRefresh();
			}		
		}	
	}
	
	/**
	 * When getPositonBySketchid returns -1 nothing changes; otherwise the item is selected and the
	 * change callback fires only if updateView is true.
	 */
	public void setCurrentPosBySketchId(int set, boolean updateView) {
		int index = -1;
		
		if (mAdapter != null) {
			index = mAdapter.getPositonBySketchid(set);
			if(index != -1) {
				mCurCheckPosition = index;
				
				mGallery.setSelection(mCurCheckPosition, true);
				if(updateView) {
					if (mCallBack != null) {
						mCallBack.onSketchpadGalleryFragmentOnChangeCallBack(mCurCheckPosition);
					}
				}
			}
		}
	}
	
	
	/**
	 * If the remembered position no longer matches the gallery's selection after the requery, it
	 * falls back to 0; an empty list sends no callback.
	 */
	public void listAdapterRefresh() {
		if (mAdapter != null) {
			mAdapter.refreshCursor(getActivity(), mFolderId, mLoadSD);			
			if(mAdapter.getCount() > 0) {
				if(mCurCheckPosition != mGallery.getSelection()) {
					mCurCheckPosition = 0;
					mGallery.setSelection(mCurCheckPosition);
				}
				if (mCallBack != null) {
					mCallBack.onSketchpadGalleryFragmentOnChangeCallBack(mCurCheckPosition);
				}
			}
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if(Util.getStoragePermission() != -1) {
			initList();
		}
	}
	
	public int getCount() {
		return (mAdapter == null) ? 0 : mAdapter.getCount();
	}
	
	public int getCheckItemCount() {
		return (mAdapter == null) ? 0 : mAdapter.getCheckCount();
	}
	
	public int checkAndGetMainId() {
		int id = 0;
		if(mAdapter.isContainsItem(0)) {
			id = mAdapter.getUnCheckedId();
		} 
		return id;
	}
	
	/**
	 * Steps the selection with wrap-around and sends no callback. With 5 items, 4 forward gives 0,
	 * and 0 backward gives (0+5-1)%5 = 4; adding the count first keeps the operand non-negative.
	 * An empty adapter makes % throw ArithmeticException.
	 */
	public void gotoNewPos(boolean next) {
		int newPos;
		if (next) {
			newPos = (mCurCheckPosition + 1) % mAdapter.getCount();			
		} else {
			newPos = (mCurCheckPosition + mAdapter.getCount() - 1) % mAdapter.getCount();
		}
		
		mCurCheckPosition = newPos;
		mGallery.setSelection(mCurCheckPosition, true);

	}
	
	public String getSketchName(int position) {
		return (mAdapter == null) ? null : mAdapter.getSketchName(position);
	}
	
	public String getSketchFileName() {
		return (mAdapter == null) ? null : mAdapter.getSketchFileName(0);
	}
	
	public int getSketchId(int pos) {
		return mAdapter.getSketchId(pos);
	}
	
	public int getCurrentPos() {
		return mCurCheckPosition;
	}
	
	/**
	 * Needs mGallery from onCreateView to exist already. The observer is registered with
	 * notifyForDescendants false, so only notifications for exactly CONTENT_URI reach it, and the
	 * host then gets the starting position through the init callback.
	 */
	private void initList() {
		mAdapter = new GridAdapter(getActivity(), mFolderId, mLoadSD, this);
		
		mAdapter.setWideDisplay(true);
		mAdapter.setGallery(true);
		mGallery.setAdapter(mAdapter);		
		mGallery.setSelectMode(SkyPenGallery.SINGLE_MODE);
		mGallery.setOnItemClickListener(this);
		
		mObserver = new SketchContentObserver();
		getActivity().getContentResolver().registerContentObserver(SkyPenProvider.CONTENT_URI, false, mObserver);
		
		mGallery.setOnItemLongClickListener(this);
		
		if ( mCurCheckPosition != -1 ) {
			mGallery.setSelection(mCurCheckPosition);
			if (mCallBack != null) {
				mCallBack.onSketchpadGalleryFragmentInitCallBack(mCurCheckPosition);
			}
		}
	}
	
	/**
	 * A null container yields no view. A saved position is restored here, before onActivityCreated
	 * runs initList, so the first selection uses it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		if (container == null) {
			return null;
		}
		
		View view = inflater.inflate(R.layout.sub_grid_layout, container, false);	
		
		mRearrangeButton = (ImageButton)view.findViewById(R.id.sub_list_rearrenge);
		mDeleteButton = (ImageButton)view.findViewById(R.id.sub_list_delete);
		mCloseButton = (ImageButton)view.findViewById(R.id.sub_list_close);

		mGallery = (SkyPenGallery)view.findViewById(R.id.sketch_list_grid);
				
		if (mHideButtons) {
			mRearrangeButton.setVisibility(View.GONE);
			mDeleteButton.setVisibility(View.GONE);
		}
		
		mRearrangeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mCallBack != null) {
					mCallBack.onSketchpadGalleryFragmentRearrangeButtonClick();
				}		
			}
		});
		
		mDeleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mCallBack != null) {
					mCallBack.onSketchpadGalleryFragmentDeleteButtonClick();		
				}
			}
		});
		
		mCloseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mCallBack != null) {
					mCallBack.onSketchpadGalleryFragmentCloseButtonClick();		
				}
			}
		});
		
		View empty = view.findViewById(R.id.grid_empty_layout);
		mGallery.setEmptyView(empty);
		
		if (savedInstanceState != null) {
			restoreInstanceState(savedInstanceState);
		}
		
		return view;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(BUNDLE_POSITION, mCurCheckPosition);
	}
	
	private void restoreInstanceState(Bundle savedInstanceState) {
		mCurCheckPosition = savedInstanceState.getInt(BUNDLE_POSITION);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {	
		mCurCheckPosition = position;
		mGallery.setSelection(mCurCheckPosition);
		if (mCallBack != null) {
			mCallBack.onSketchpadGalleryFragmentItemClickCallBack(position);
		}
	}
	
	/**
	 * Like a click it selects the item, but it reports a change and then a long click, and returns
	 * true to consume the event.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long arg3) {
		mCurCheckPosition = position;
		mGallery.setSelection(mCurCheckPosition);
		if (mCallBack != null) {
			mCallBack.onSketchpadGalleryFragmentOnChangeCallBack(position);
			mCallBack.onSketchpadGalleryFragmentItemLongClickCallBack(position);
		}		
		return true;
	}
	
	public Set<Integer> getSelectedIds() {
		return mAdapter.getSelectedSet();
	}

	@Override
	public void sketchpadGridAdapterGetView(int position, boolean active) {
		mGallery.setSelection(position);
	}

	@Override
	public void sketchpadGridAdapterChangeFolderId(int folderId) {
		mFolderId = folderId;
	}
	
	/**
	 * new Handler() binds to the looper of the thread that builds the observer; initList runs in
	 * onActivityCreated on the main thread, so onChange runs there and may touch the views.
	 */
	private class SketchContentObserver extends ContentObserver {
		
		public SketchContentObserver() {
			super(new Handler());
		}
		
		@Override
		public boolean deliverSelfNotifications() 
		{
			return super.deliverSelfNotifications();
		}

		/**
		 * Keeps the same sketch selected across a provider change: its id is taken before
		 * refreshList, the position is clamped to the new last index, then moved to wherever that
		 * id now sits. For example, position 3 of 4 holds id 17 and an earlier row is deleted: the
		 * count becomes 3, the position clamps to 2, and id 17 is found at 2. If the selected
		 * sketch itself was removed, the clamped position stays.
		 */
		@Override
		public void onChange(boolean selfChange) {
			
			if (mAdapter != null) {

				int id = mAdapter.getSketchId(mCurCheckPosition);			
				int index;
				mAdapter.refreshList();
				
				if(mAdapter.getCount() > 0){		
					if(mCurCheckPosition >= mAdapter.getCount()){
						mCurCheckPosition = mAdapter.getCount() - 1;
					}
					if( id != -1){
						index = mAdapter.getPositonBySketchid(id);
						if(index != -1){
							mCurCheckPosition = index;
						}
					}
					mGallery.setSelection(mCurCheckPosition);
					
					if (mCallBack != null) {
						mCallBack.onSketchpadGalleryFragmentOnChangeCallBack(mCurCheckPosition);
					}
				}
			}
		}
	}
	
}
