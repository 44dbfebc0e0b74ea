package com.almero.app.skypen.page;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.almero.app.skypen.R;
import com.almero.app.skypen.SkyPenFeature;
import com.almero.app.skypen.SkyPenProvider;
import com.almero.app.skypen.common.Util;
import com.almero.app.skypen.component.SkyWheelSortingPicker;
import com.almero.app.skypen.component.SkyWheelSortingPickerDialog;
import com.almero.app.skypen.component.listener.SdCardListener;
import com.almero.app.skypen.component.listener.TemplateDialogListener;
import com.almero.app.skypen.data.SettingInfo;
import com.almero.app.skypen.fragment.FolderGridFragment;
import com.almero.app.skypen.fragment.FolderListFragment;
import com.almero.app.skypen.fragment.GalleryFragment;
import com.almero.app.skypen.fragment.LockInputFragment;
import com.almero.app.skypen.fragment.SkyPenViewFragment;
import com.almero.app.skypen.page.customview.SkyPenMainLayout;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Main screen: switches among the folder list or grid, the sketch viewer, the lock screen and the
 * empty layout, and runs batch deletes and exports behind a progress dialog.
 */
public class SkyPenMain extends Activity implements SearchView.OnQueryTextListener,
		SkyPenViewFragment.Callback, FolderGridFragment.Callback,
		FolderListFragment.Callback, GalleryFragment.Callback,
		SdCardListener, SearchView.OnSuggestionListener,
		LockInputFragment.Callback, TemplateDialogListener {

	/**
	 * Both state fields start at -1 until a mode is set.
	 */
	private int mViewState = -1;
	private int mLockMode = -1;
	private int mSketchId, mFirstPageId, mSubFirstPageId, mProcessFolderId;
	private boolean mFolderThumb = false, mWideDisplay = false;

	private boolean mLoadSd = false;

	private SkyPenMainLayout mMainLayout;
	private RelativeLayout mViewLayout, mLockLayout, mEmptyLayout;
	private SkyPenViewFragment mView;
	private FolderListFragment mFolderList, mSubFolderList;
	private FolderGridFragment mFolderThumbList, mSubFolderThumbList;
	private GalleryFragment mThumbGallery;
	private ImageButton mViewFavorit;
	private TextView mLockText;
	private AlertDialog mSortListPopup;
	private SkyWheelSortingPickerDialog mSkySortListPopup;
	private SelectionModeCallback mLastSelectionModeCallback;

	private int mSort_select;

	private List<Integer> mDeleteItem, mDeleteFolderItem;
	private Iterator<Integer> mDelete;
	private ProgressDialog mProgressDialog;
	private Handler mRunner;
	private boolean mRunning, mPausing;

	private void gotoPWSetting() {
		Intent gintent = new Intent(this, SkyPenSetting.class);
		// Request code 4 marks a return from the settings screen.
		startActivityForResult(gintent, 4);
	}

	@Override
	public void onSketchpadFolderListFragmentOnChangeCallBack(int pos) {
		if(mViewState == 1) {
			if(mWideDisplay)
				mMainLayout.closeListPane();

			// Folders come before sketches in the list, so any pos below the folder count is a
			// folder entry.
			if (pos < mFolderList.getFolderCount()) {
				mFirstPageId = -1;
				// The folder id is read from the fragment's current position, not from pos.
				mProcessFolderId = mFolderList.getFolderId(mFolderList.getCurrentPos());
				int isLock = Util.getFolderLock(this, mProcessFolderId);

				// A locked folder shows the lock screen only while passwords are on. With them off
				// it opens like any other folder.
				if (isLock != 0 && !SettingInfo.mPassword_off) {
					mMainLayout.showWidePane();
					mEmptyLayout.setVisibility(View.GONE);
					mLockLayout.setVisibility(View.VISIBLE);
					mViewLayout.setVisibility(View.GONE);
					mLockText.setText(com.almero.app.skypen.R.string.locked_folder);
				} else {
					if(mFolderList.getCount() == 0) {
						mEmptyLayout.setVisibility(View.VISIBLE);
						mLockLayout.setVisibility(View.GONE);
						mViewLayout.setVisibility(View.GONE);
					} else {
						mMainLayout.showSubFolderPane();
						mEmptyLayout.setVisibility(View.GONE);
						mLockLayout.setVisibility(View.GONE);
						mViewLayout.setVisibility(View.VISIBLE);
						mSubFolderList.setFolderId(mProcessFolderId);
						mSubFolderList.listAdapterRefresh();
					}
				}
			} else {
				mFirstPageId = mFolderList.getSketchId(pos);
				mSubFirstPageId = -1;
				mMainLayout.showWidePane();
				mThumbGallery.setFolderId(mFirstPageId);
				mThumbGallery.listAdapterRefresh();

				if(mThumbGallery.getCount() == 0) {
					mEmptyLayout.setVisibility(View.VISIBLE);
					mLockLayout.setVisibility(View.GONE);
					mViewLayout.setVisibility(View.GONE);
				} else {
					// A sketch's own lock is checked only when its gallery has pages. An empty
					// sketch shows the empty layout even if locked.
					if (mFolderList.getSketchLock(mFolderList.getCurrentPos()) != 0  && !SettingInfo.mPassword_off) {
						mEmptyLayout.setVisibility(View.GONE);
						mLockLayout.setVisibility(View.VISIBLE);
						mViewLayout.setVisibility(View.GONE);
						mLockText.setText(com.almero.app.skypen.R.string.locked_file);
					} else {
						mEmptyLayout.setVisibility(View.GONE);
						mLockLayout.setVisibility(View.GONE);
						mViewLayout.setVisibility(View.VISIBLE);
					}
				}
			}
		} else {
			mFirstPageId = mFolderList.getSketchId(pos);
			mSubFirstPageId = -1;
			if(mThumbGallery != null) {
				mThumbGallery.setFolderId(mFirstPageId);
				mThumbGallery.listAdapterRefresh();
			}
		}
		updateActionBar();
	}

	/**
	 * This mirrors the list callback for the grid fragment. Changes to one belong in both.
	 */
	@Override
	public void onSketchpadFolderGridFragmentOnChangeCallBack(int pos) {
		if(mViewState == 1) {
			if(mWideDisplay)
				mMainLayout.closeListPane();

			if (pos < mFolderThumbList.getFolderCount()) {
				mFirstPageId = -1;
				mProcessFolderId = mFolderThumbList.getFolderId(mFolderThumbList.getCurrentPos());
				int isLock = Util.getFolderLock(this, mProcessFolderId);

				if (isLock != 0 && !SettingInfo.mPassword_off) {
					mMainLayout.showWidePane();
					mEmptyLayout.setVisibility(View.GONE);
					mLockLayout.setVisibility(View.VISIBLE);
					mViewLayout.setVisibility(View.GONE);
					mLockText.setText(com.almero.app.skypen.R.string.locked_folder);
				} else {
					if(mFolderThumbList.getCount() == 0) {
						mEmptyLayout.setVisibility(View.VISIBLE);
						mLockLayout.setVisibility(View.GONE);
						mViewLayout.setVisibility(View.GONE);
					} else {
						mMainLayout.showSubFolderPane();
						mEmptyLayout.setVisibility(View.GONE);
						mLockLayout.setVisibility(View.GONE);
						mViewLayout.setVisibility(View.VISIBLE);
						mSubFolderThumbList.setFolderId(mProcessFolderId);
						mSubFolderThumbList.listAdapterRefresh();
					}
				}
			} else {
				mFirstPageId = mFolderThumbList.getSketchId(pos);
				mSubFirstPageId = -1;
				mMainLayout.showWidePane();
				mThumbGallery.setFolderId(mFirstPageId);
				mThumbGallery.listAdapterRefresh();

				if(mThumbGallery.getCount() == 0) {
					mEmptyLayout.setVisibility(View.VISIBLE);
					mLockLayout.setVisibility(View.GONE);
					mViewLayout.setVisibility(View.GONE);
				} else {
					if (mFolderThumbList.getSketchLock(mFolderThumbList.getCurrentPos()) != 0  && !SettingInfo.mPassword_off) {
						mEmptyLayout.setVisibility(View.GONE);
						mLockLayout.setVisibility(View.VISIBLE);
						mViewLayout.setVisibility(View.GONE);
						mLockText.setText(com.almero.app.skypen.R.string.locked_file);
					} else {
						mEmptyLayout.setVisibility(View.GONE);
						mLockLayout.setVisibility(View.GONE);
						mViewLayout.setVisibility(View.VISIBLE);
					}
				}
			}
		} else {
			mFirstPageId = mFolderThumbList.getSketchId(pos);
			mSubFirstPageId = -1;
			if(mThumbGallery != null) {
				mThumbGallery.setFolderId(mFirstPageId);
				mThumbGallery.listAdapterRefresh();
			}
		}
		updateActionBar();
	}


	@Override
	public void onSketchpadFolderListFragmentSelectDoneUpdate(int FolderId) {
		if(mLastSelectionModeCallback != null) {
			int count = mFolderList.getCheckItemCount();
			// The plural form is picked by count and the same count fills the format, e.g. 3 gives
			// the "3 selected" form.
			String title = String.format(getResources().getQuantityString(R.plurals.selected_message_count, count), count);
			mLastSelectionModeCallback.setTitleUpdate(title);
			mLastSelectionModeCallback.updateActionMode();
		}
	}

	@Override
	public void onSketchpadFolderGridFragmentSelectDoneUpdate(int FolderId) {
		if(mLastSelectionModeCallback != null) {
			int count = mFolderThumbList.getCheckItemCount();
			String title = String.format(getResources().getQuantityString(R.plurals.selected_message_count, count), count);
			mLastSelectionModeCallback.setTitleUpdate(title);
			mLastSelectionModeCallback.updateActionMode();
		}
	}

	// Collects the first page and all pages that belong to it, then deletes them
	private void deleteFirstPage() {
		if (mDeleteItem == null) {
			mDeleteItem = new ArrayList<Integer>();
		}
		mDeleteItem.clear();

		if (mDeleteFolderItem != null) {
			mDeleteFolderItem.clear();
		}

		int noteid, id;
		String[] PROJECTION_DETAIL =
		{
			"_id"
		};

		// mFirstPageId is -1 when the current selection is not a top-level sketch; the sub-list id
		// is used then.
		if (mFirstPageId != -1) {
			id = mFirstPageId;
		}else{
			id = mSubFirstPageId;
		}

		String searchWhere;
		// Descending page_number queues the later pages before the first page itself, so the page
		// that others point at is removed last.
		String sorting = "page_number DESC";

		// Without mLoadSd only rows with locate = 0 are matched. Rows of the chosen page and of
		// every page whose firstpage_id points at it are collected together.
		if(mLoadSd) {
			searchWhere = "_id = " + id + " OR firstpage_id = " + id;
		} else {
			searchWhere = "(_id = " + id + " OR firstpage_id = " + id + ") AND locate = 0";
		}

		Cursor mCursor = getContentResolver().query(SkyPenProvider.CONTENT_URI,
				PROJECTION_DETAIL, searchWhere, null, sorting);

		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
			do {
				noteid = mCursor.getInt(mCursor
						.getColumnIndex("_id"));
				mDeleteItem.add(noteid);
			} while (mCursor.moveToNext());
		}
		if(mCursor != null) {
			mCursor.close();
		}
		onDelete();
	}

	private void deleteFolderProcess() {
		int noteid, folderid;
		if (mDeleteItem == null) {
			mDeleteItem = new ArrayList<Integer>();
		}
		mDeleteItem.clear();

		if (mDeleteFolderItem == null) {
			mDeleteFolderItem = new ArrayList<Integer>();
		}
		mDeleteFolderItem.clear();

		String[] PROJECTION_DETAIL =
		{
			"_id"
		};

		String searchWhere;
		String sorting = "page_number DESC";

		Set<Integer> select;
		Set<Integer> folderselect;
		if (mFolderThumb) {
			select = mFolderThumbList.getSelectedIds();
			folderselect = mFolderThumbList.getFolderSelectedIds();
		} else {
			select = mFolderList.getSelectedIds();
			folderselect = mFolderList.getFolderSelectedIds();
		}

		// With nothing selected, nothing is queued and selection mode is left instead of showing
		// an empty progress dialog.
		if (select.size() > 0 || folderselect.size() > 0) {

			for (Iterator<Integer> i = select.iterator(); i.hasNext();) {
				noteid = i.next();

				if(mLoadSd) {
					searchWhere = "_id = " + noteid + " OR firstpage_id = " + noteid;
				} else {
					searchWhere = "(_id = " + noteid + " OR firstpage_id = " + noteid + ") AND locate = 0";
				}

				Cursor cursor = this.getContentResolver().query(SkyPenProvider.CONTENT_URI,
						PROJECTION_DETAIL, searchWhere, null, sorting);

				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					do {
						int id = cursor.getInt(cursor.getColumnIndex("_id"));
						mDeleteItem.add(id);
					} while (cursor.moveToNext());
				}
				if(cursor != null) {
					cursor.close();
				}

			}

			for (Iterator<Integer> i = folderselect.iterator(); i.hasNext();) {
				folderid = i.next();

				if(mLoadSd) {
					searchWhere = "folder_id = " + folderid;
				} else {
					searchWhere = "folder_id = " + folderid + " AND locate = 0";
				}

				Cursor cursor = this.getContentResolver().query(SkyPenProvider.CONTENT_URI,
						PROJECTION_DETAIL, searchWhere, null, sorting);

				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					do {
						int id = cursor.getInt(cursor.getColumnIndex("_id"));
						mDeleteItem.add(id);
					} while (cursor.moveToNext());
				}
				if(cursor != null) {
					cursor.close();
				}

				// A folder id is queued only after its pages, so mDeleteFolderItem is filled in
				// the same order the folders were selected.
				mDeleteFolderItem.add(folderid);
			}
		} else {
			gotoNormalMode();
			return;
		}

		boolean haveLock = false;
		// Locked items ask for the password only while passwords are on. Request 2 goes to the
		// password input in place of deleting now, so onDelete is not reached here.
		if (!SettingInfo.mPassword_off) {
			if (mFolderThumb) {
				haveLock = mFolderThumbList.checkSelectedLockNote();
			} else {
				haveLock = mFolderList.checkSelectedLockNote();
			}
		}
		if (haveLock) {
			showPasswordInput(R.string.input_password, 2);
		} else {
			onDelete();
		}
	}

	public void onDelete() {
		if (mRunner == null) {
			mRunner = new Handler();
		}

		// The iterator is taken before posting, so mDeleteItem must already hold the full list and
		// must not change while mDeleteRunnable walks it.
		mDelete = mDeleteItem.iterator();

		// Selections are cleared first, so the list no longer shows checked rows for items being
		// removed.
		if (mFolderThumb) {
			mFolderThumbList.deselectAll();
		} else {
			mFolderList.deselectAll();
		}

		popupRunDelete();
		// The flags are reset on every run, so a cancel left over from an earlier run does not
		// stop this one.
		mRunning = true;
		mPausing = false;
		mRunner.post(mDeleteRunnable);
	}

	private void popupRunDelete() {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.scrubber_progress_horizontal_holo_light));
		mProgressDialog.setTitle(R.string.delete);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

		if (mDeleteFolderItem != null && mDeleteFolderItem.size() > 0) {
			// Folders count as steps too: 5 pages in 2 folders gives a maximum of 7.
			mProgressDialog.setMax(mDeleteItem.size() + mDeleteFolderItem.size());
		} else {
			mProgressDialog.setMax(mDeleteItem.size());
		}

		// Back and outside taps cannot close the dialog; Cancel only clears mRunning.
		mProgressDialog.setCancelable(false);
		mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
				getText(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						mRunning = false;
					}
				});

		mProgressDialog.show();
		mProgressDialog.setProgress(0);
	}

	private void popupRunExportJpg(int size) {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.scrubber_progress_horizontal_holo_light));
		mProgressDialog.setTitle(R.string.note_export);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

		mProgressDialog.setMax(size);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getText(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				mRunning = false;
			}
		});
		// Export is also stopped when the dialog is dismissed by any other path, not just by its
		// Cancel button.
		mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				mRunning = false;
			}
		});

		mProgressDialog.show();
		mProgressDialog.setProgress(0);
	}

	private void showSortListDialog() {
		if(SkyPenFeature.USE_NEW_PICKER_COMPONENT) {
		mSort_select = SettingInfo.mSort;
		mSkySortListPopup = new SkyWheelSortingPickerDialog(this, 5,
				new SkyWheelSortingPickerDialog.OnSortSetListener() {
					@Override
					public void onSortSet(SkyWheelSortingPicker view, int type, int option) {
						// The picker reports (type, option) pairs: (1,0) is 16, (1,1) is 17, (0,0)
						// is 0, (0,1) is 1, and any other type is 33. The onShow mapping below is
						// the reverse and must stay in step.
						if(type == 1) {
							if(option == 0) {
								mSort_select = 16;
							} else {
								mSort_select = 17;
							}
						} else if(type == 0) {
							if(option == 0) {
								mSort_select = 0;
							} else {
								mSort_select = 1;
							}
						} else {
							mSort_select = 33;
						}
						onSort();
					}
		});

		mSkySortListPopup.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface arg0) {
				if(mSort_select == 17) {
					mSkySortListPopup.setInitPosition(1,1);
				} else if(mSort_select == 16) {
					mSkySortListPopup.setInitPosition(1,0);
				} else if(mSort_select == 0) {
					mSkySortListPopup.setInitPosition(0,0);
				} else if(mSort_select == 1) {
					mSkySortListPopup.setInitPosition(0,1);
				} else if(mSort_select == 33) {
					mSkySortListPopup.setInitPosition(2,1);
				}
			}
		});

		mSkySortListPopup.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				mSkySortListPopup = null;
			}
		});

		mSkySortListPopup.show();

		} else {

		// Starting from the saved sort means OK without a new choice changes nothing in onSort.
		mSort_select = SettingInfo.mSort;
		String[] str = getResources().getStringArray(R.array.sort_list_items);

		boolean[] sets = new boolean[str.length];
		for(int i=0; i<sets.length;i++)
			sets[i] = true;
		int checkedItem = 0;
		// Row order in sort_list_items is 17, 16, 0, 1, 33. An unknown setting falls back to row
		// 0.
		if(mSort_select == 17) {
			checkedItem = 0;
		} else if(mSort_select == 16) {
			checkedItem = 1;
		} else if(mSort_select == 0) {
			checkedItem = 2;
		} else if(mSort_select == 1) {
			checkedItem = 3;
		} else if(mSort_select == 33) {
			checkedItem = 4;
		}

		mSortListPopup = new AlertDialog.Builder(this)
        .setTitle(getString(R.string.sort))
        .setSingleChoiceItems(str, checkedItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
				if(which == 0) {
					mSort_select = 17;
				} else if(which == 1) {
					mSort_select = 16;
				} else if(which == 2) {
					mSort_select = 0;
				} else if(which == 3) {
					mSort_select = 1;
				} else if(which == 4) {
					mSort_select = 33;
				}
            }
        })
        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
				onSort();
    		}
        })
        .setNegativeButton(R.string.cancel, null)
        .create();

		mSortListPopup.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				mSortListPopup = null;
			}
		});

		mSortListPopup.show();
		}
	}

	public void onSort() {
        // Saving and refreshing happen only on a real change. The action bar is updated either
        // way.
        if (mSort_select != SettingInfo.mSort) {
            SettingInfo.mSort = mSort_select;
            SettingInfo.save_dat(this);
            if (mFolderThumb) {
                mFolderThumbList.listAdapterRefresh();
            } else {
                mFolderList.listAdapterRefresh();
            }
        }
        updateActionBar();
	}

	@Override
	public void onMemoViewMemoChange(int pos) {
		// pos carries a sketch id here, and the gallery is positioned by that id.
		mSketchId = pos;
		mThumbGallery.setCurrentPosBySketchId(pos, false);
	}

	@Override
	public void onMemoViewDeleteMemo(int pos) {
		int newSketchId;
		// Only removing the page at position 0 needs extra work; any other page is deleted
		// directly below.
		if(mView.getCurrentPos() == 0) {
			if(mView.getCount() == 1) {
				deleteNoteById(mSketchId);
				// After the last page is gone, folder mode is entered only when not already in
				// view state 1.
				if (mViewState != 1) {
				gotoFolderMode(true);
				}
				return;
			} else {
				// Deleting the first page: its note data is carried over to the next page
				newSketchId = mView.getIdByPosition(1);
				// The flag is true when more than one page remains after the delete: 3 pages give
				// true, 2 give false.
				if(mView.getCount() - 1 > 1) {
					Util.copyNoteDbById(this, mSketchId, newSketchId, true, null);
				} else {
					Util.copyNoteDbById(this, mSketchId, newSketchId, false, null);
				}
			}
		}
		deleteNoteById(mSketchId);
	}

	@Override
	public void onMemoViewAniSet(int viewstate) {
	}

	@Override
	public void onMemoViewAniStop() {
	}

	@Override
	public void onMemoViewNoMemo() {
		// The empty layout replaces the viewer only while the viewer is showing, so a lock screen
		// stays up.
		if(mViewLayout.getVisibility() == View.VISIBLE) {
			mEmptyLayout.setVisibility(View.VISIBLE);
			mLockLayout.setVisibility(View.GONE);
			mViewLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onMemoViewInitCallBack() {
		// The viewer comes back only from the empty layout and only once it has pages.
		if(mEmptyLayout.getVisibility() == View.VISIBLE && mView.getCount() > 0) {
			mEmptyLayout.setVisibility(View.GONE);
			mLockLayout.setVisibility(View.GONE);
			mViewLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public int getActionbarButtonWidth() {
		return mViewFavorit.getWidth();
	}


	@Override
	public void onSketchpadLockInputFragmentLockError() {
		Intent gintent = new Intent(this, SkyPenPassWordInput.class);
		// The extra key is spelled "foget_launch" as written; the receiving screen must use the
		// same spelling.
		gintent.putExtra("foget_launch", true);
		startActivityForResult(gintent, 5);
	}

	@Override
	public void onSketchpadLockInputFragmentLockDissmiss() {
		// -1 is the starting value of mLockMode.
		mLockMode = -1;
	}

}
