package com.almero.app.skypen.page;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.widget.CursorAdapter;
import android.widget.SearchView;
import android.widget.SearchView.OnQueryTextListener;
import android.widget.SearchView.OnSuggestionListener;
import android.widget.Toast;

import com.almero.app.skypen.R;
import com.almero.app.skypen.SkyPenFeature;
import com.almero.app.skypen.SkyPenProvider;
import com.almero.app.skypen.adapter.SimpleAdapter;
import com.almero.app.skypen.adapter.SimpleFolderTitleAdapter;
import com.almero.app.skypen.common.Util;
import com.almero.app.skypen.component.SkyWheelSortingPickerDialog;
import com.almero.app.skypen.component.listener.SdCardEvent;
import com.almero.app.skypen.component.listener.SdCardListener;
import com.almero.app.skypen.component.listener.TemplateDialogListener;
import com.almero.app.skypen.data.SettingInfo;
import com.almero.app.skypen.fragment.FolderGridFragment;
import com.almero.app.skypen.fragment.FolderListFragment;
import com.almero.app.skypen.fragment.GalleryFragment;
import com.almero.app.skypen.fragment.LockInputFragment;
import com.almero.app.skypen.fragment.SkyPenViewFragment;
import java.util.ArrayList;

public class SkyPenMain extends Activity implements OnQueryTextListener, SkyPenViewFragment.Callback, FolderGridFragment.Callback, FolderListFragment.Callback, GalleryFragment.Callback, SdCardListener, OnSuggestionListener, LockInputFragment.Callback, TemplateDialogListener {
	private Handler mHandler;
	private Toast mToast;
	private int mSketchId;
	private int mFirstPageId;
	private int mSubFirstPageId;
	private String mSdMount;
	private SdCardEvent mSdCardReceiver;
	private Dialog mSharePopup;
	private Dialog mLongPopup;
	private Dialog mLocationPopupList;
	private Dialog mDeletePopup;
	private Dialog mSelectMenuPopup;
	private ProgressDialog mDialog;	
	private AsyncTask<Void, Void, Void> mAsyncTask;
	private boolean mPopupTimeUp;
	private boolean mPopupDismiss;
	private boolean mLoadSd;
	private String mSearch;
	private int mProcessFolderId;
	private boolean mAttachMode;
	private boolean mFolderThumb;
	private SearchView mSearchView;
	private FolderListFragment mFolderList;
	private FolderGridFragment mFolderThumbList;
	private GalleryFragment mThumbGallery;
	private AlertDialog mSortListPopup;
	private AlertDialog mPasswordDialog;
	private int mLockMode = -1;
	private int mMoveFolderId;
	private SkyWheelSortingPickerDialog mSkySortListPopup;
	private int mFolderId;
	private AlertDialog mOpenFolderPopup;
	private SimpleFolderTitleAdapter mFolderTitleAdapter;
	/**
	 * Builds the long-press menu for a first page or folder. A non-default mFirstPageId means a
	 * first page in the folder list is targeted; otherwise the entry being processed inside a
	 * folder (mProcessFolderId, mSubFirstPageId) is.
	 */
	private void showFirstPageMenuPopup(final int folderlock) {
		boolean isFolderMove = false;
		int sketchCnt;
		int subFirstPage;
		if(mFirstPageId != -1) {
			subFirstPage = mFirstPageId;
			sketchCnt = Util.getNoteCountByFolderId(this, mFolderId);
			// Moving is offered only when the item sits in a folder or at least one folder exists
			// to move it into.
			if(mFolderId > 0) isFolderMove = true;
			else {
				if(mFolderThumb) {
					if(mFolderThumbList.getFolderCount() > 0) isFolderMove = true;
				} else {
					if(mFolderList.getFolderCount() > 0) isFolderMove = true;
				}
			}
		} else {
			sketchCnt = Util.getNoteCountByFolderId(this, mProcessFolderId);
			subFirstPage = mSubFirstPageId;
			isFolderMove = true;
		}
		
		ArrayList<String> menuList = new ArrayList<String>();
		menuList.add(getString(R.string.note_export));
		menuList.add(getString(R.string.change_foldername));
        menuList.add(getString(R.string.cover_edit_title));
		if(SkyPenFeature.USE_SDCARD_STORAGE) menuList.add(getString(R.string.sendtitle));
		menuList.add(getString(R.string.delete));
		
		if(!SettingInfo.mPassword_off) {
			if(folderlock == 0) menuList.add(getString(R.string.lock));
			else menuList.add(getString(R.string.unlock));
		}
		if(isFolderMove) menuList.add(getString(R.string.move_folder));
		// Separation is offered whenever the first page already has pages attached. Join needs
		// more than one note in the folder.
		if(Util.getCountByFirstPageId(SkyPenMain.this, subFirstPage) > 0) {
			if(sketchCnt > 1) {
				 menuList.add(getString(R.string.join));
				 menuList.add(getString(R.string.separation));
			} else menuList.add(getString(R.string.separation));
		} else {
			if (sketchCnt > 1) menuList.add(getString(R.string.join));
		}
		if(SkyPenFeature.USE_SECRET_BOX) menuList.add(getString(R.string.secret_move));

		// Every entry is enabled, so each flag in sets is true.
		final String[] list = new String[menuList.size()];
		boolean[] sets = new boolean[menuList.size()];
		for(int i = 0; i < menuList.size(); i++)  {
			list[i] = menuList.get(i);
			sets[i] = true;
		}

		SimpleAdapter adapter = new SimpleAdapter(this, list, sets);
		mLongPopup = new AlertDialog.Builder(this)
		.setTitle(R.string.menu)
		.setAdapter(adapter, new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
					// Entries are matched by label, not position, because optional entries shift
					// the indices depending on features, password state and counts.
					String selectItem = list[which];
					if(selectItem.equals(getString(R.string.note_export))) {
						showExportMenuPopup();
					} else if(selectItem.equals(getString(R.string.change_foldername))) {
						callRenamePopup(true);
					} else if(selectItem.equals(getString(R.string.cover_edit_title))) {
                        // When both ids are -1, the folder cover is edited instead of a note
                        // cover.
                        if ( mFirstPageId == -1 && mSubFirstPageId == -1) {
                            gotoFolderCoverEdit(false);
                        } else {
                            gotoCoverEdit();
                        }
					} else if(selectItem.equals(getString(R.string.sendtitle))) {
						sendMultiItem();
					} else if(selectItem.equals(getString(R.string.delete))) {
						deleteFirstPage();
					} else if(selectItem.equals(getString(R.string.lock))) {
						// With a password set, it is asked for directly in mode 3. Otherwise the
						// user is sent to set one first (request 18), and mLockMode keeps mode 3
						// for when that result comes back.
						if(SettingInfo.mPassword != null && SettingInfo.mPassword.length() > 0) showPasswordInput(R.string.lock, 3);
						else {
							mPasswordDialog = new AlertDialog.Builder(SkyPenMain.this)
							.setTitle(R.string.lock)
							.setMessage(R.string.password_setting_messsage)
							.setPositiveButton(R.string.ok, new OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									Intent intent = new Intent(SkyPenMain.this, SkyPenPassWordInput.class);
									startActivityForResult(intent, 18);
									mLockMode = 3;
								}
							}).setNegativeButton(R.string.cancel, null).create();
							mPasswordDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
								public void onDismiss(DialogInterface dialog) {
									mPasswordDialog = null;
								}
							});
							if(SkyPenFeature.USE_NEW_DIALOG_COMPONENT) mPasswordDialog.setIcon(-2);
							mPasswordDialog.show();
						}
					} else if(selectItem.equals(getString(R.string.unlock))) {
						procFirstPageLock(false);
						Util.callToast(mToast, R.string.do_unlock);
					} else if(selectItem.equals(getString(R.string.move_folder))) {
						showFolderMoveMenuPopup();
					} else if(selectItem.equals(getString(R.string.join))) {
						procSketchToPages();
					} else if(selectItem.equals(getString(R.string.separation))) {
						AlertDialog popup = new AlertDialog.Builder(SkyPenMain.this)
						.setTitle(R.string.separation)
						.setMessage(R.string.separation_confirm)
						.setPositiveButton(R.string.ok, new OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								procPagesToSketch();
							}
						}).setNegativeButton(R.string.cancel, null).create();
						if(SkyPenFeature.USE_NEW_DIALOG_COMPONENT) popup.setIcon(-2);
						popup.show();
					} else if(selectItem.equals(getString(R.string.secret_move))) {
						// Secret-box export needs the external lock screen unlocked first (request
						// 25). If no activity handles the action, a toast is shown.
						if(!Util.isSecretModeUnLock(SkyPenMain.this)) {
							try {
								Intent intent = new Intent();
								intent.setAction("com.almero.app.safebox.lockscreen");
								startActivityForResult(intent, 25);	 					
							} catch(Exception e) {
								Util.callToast(mToast, R.string.not_excute_app);
							} 
						} else exportSecretBox();
					}
			}
		}).create();
		mLongPopup.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				mLongPopup = null;
			}
        });
        mLongPopup.show();
	}

	/**
	 * Lists target folders for a move. Any previous adapter is closed before a new one replaces
	 * it.
	 */
	private void showFolderMoveMenuPopup() {
		if(mFolderTitleAdapter != null) {
			mFolderTitleAdapter.close();
			mFolderTitleAdapter = null;
		}
		int folderid;
		// The current folder is passed to the adapter, chosen the same way as in
		// showFirstPageMenuPopup.
		if(mFirstPageId != -1) folderid = mFolderId;
		else folderid = mProcessFolderId;
		mFolderTitleAdapter = new SimpleFolderTitleAdapter(this, folderid);
		Dialog popup = new AlertDialog.Builder(this)
		.setTitle(getString(R.string.move_folder))
		.setAdapter(mFolderTitleAdapter, new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// A locked target folder defers the move. Its id is kept in mMoveFolderId until
				// the password prompt (mode 12) succeeds.
				if(mFolderTitleAdapter.getLock(which)) {
				   mMoveFolderId = (int)mFolderTitleAdapter.getItemId(which);
				   showPasswordInput(R.string.folder_lock, 12);
				} else {
					int id;
					if(mFirstPageId != -1) id = mFirstPageId;
					else id = mSubFirstPageId;
					Util.setMoveFolder(SkyPenMain.this, id, (int)mFolderTitleAdapter.getItemId(which));
					Util.callToast(mToast, R.string.move_folder_complete);
				}
			}
		}).create();
		popup.show();		
	}
	
	/**
	 * Menu for a single page in the gallery. It is not shown in attach mode.
	 */
	private void showLongClickPopup() {
		if(mAttachMode) return;
		String[] item = { getString(R.string.sendtitle), getString(R.string.delete) };
		mLongPopup = new AlertDialog.Builder(this)
		.setTitle(R.string.menu)
		.setItems(item, new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if(which == 0) {
					sendItem();
				} else if(which == 1) {
					// Deleting the first page needs extra steps. If it is the only page, the note
					// is deleted and the view goes back to folder mode. Otherwise its data is
					// copied onto the second page, which becomes the new first page. The flag is
					// true only if more than one page still remains after the delete. For example,
					// with a count of 3 it is true, and with 2 it is false.
					if(mThumbGallery.getCurrentPos() == 0) {
						if(mThumbGallery.getCount() == 1) {
							deleteNoteById(mSketchId);
							Util.callToast(mToast, R.string.deleted);
							gotoFolderMode(true);
							return;
						} else if(mThumbGallery.getCount() > 1) {
							int id = mThumbGallery.getSketchId(1);
							if(mThumbGallery.getCount() - 1 > 1) Util.copyNoteDbById(SkyPenMain.this, mSketchId, id, true, null);
							else Util.copyNoteDbById(SkyPenMain.this, mSketchId, id, false, null);
							mFirstPageId = id;	
							// Folder lists and gallery are re-pointed at the new first page before
							// the old one is deleted.
							mProcessFolderId = -1;
							if(mFolderThumb) mFolderThumbList.setSketchId(mFirstPageId);
							else  mFolderList.setSketchId(mFirstPageId);
							mThumbGallery.setFolderId(mFirstPageId);
						}
					} 
					deleteNoteById(mSketchId);
					Util.callToast(mToast, R.string.deleted);
					mThumbGallery.listAdapterRefresh();
					SkyPenMain.this.updateActionBar();
					Util.updateFirstPageFavorite(SkyPenMain.this, mFirstPageId);
				}
			}
		}).create();
		mLongPopup.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				mLongPopup = null;
			}
		});
		mLongPopup.show();
	}
	public boolean onSuggestionClick(int position) {
		SearchView searchView = mSearchView;
		// Column 1 of the suggestion cursor holds the suggestion text. Passing false to setQuery
		// fills the box without submitting it, and the list is filtered here instead.
		final CursorAdapter suggestionsAdapter = searchView.getSuggestionsAdapter();
		if (suggestionsAdapter != null) {
			Cursor cursor = suggestionsAdapter.getCursor();
			cursor.moveToPosition(position);
			String suggestion = cursor.getString(1);
			mSearchView.setQuery(suggestion, false);
			if(mFolderThumb) {
				mFolderThumbList.setSearch(suggestion);
				mFolderThumbList.listAdapterRefresh();
			} else {
				mFolderList.setSearch(suggestion);	
				mFolderList.listAdapterRefresh();
			}
		}
		// Returning true consumes the click so SearchView does not apply its default handling.
		return true;
	}
	public boolean onSuggestionSelect(int arg0) {
		return false;
	}

    /**
     * The receiver is registered even when no card is present, so a later mount is still heard.
     * Returns false and opens SkyPenSdCard (request 1) when the card is missing.
     */
    private boolean initSdCard() {
    	boolean ok = true;
    	mSdCardReceiver = new SdCardEvent();
		mSdCardReceiver.setSdCardListener(SkyPenMain.this);
		registerReceiver(mSdCardReceiver, Util.getSdCardIntentFilter());
		if(!Util.isSdCard()) {
			ok = false;
			Intent intent = new Intent(this, SkyPenSdCard.class);
			startActivityForResult(intent, 1);
		}
		return ok;
	}
	private void exitSdCard() {
		// The null guard makes repeated calls harmless.
		if(mSdCardReceiver != null) unregisterReceiver(mSdCardReceiver);
		mSdCardReceiver = null;
	}
	/**
	 * Shows a non-cancelable loading dialog while runSync works. It does nothing if one is already
	 * showing. Message 1 is queued 1000 ms ahead and both flags are reset for the new run.
	 */
	protected void popup() {
		if(mDialog == null) {
			mPopupTimeUp = false;
			mPopupDismiss = false;
			mHandler.removeMessages(1);
			mHandler.sendEmptyMessageDelayed(1, 1000);
			
			mDialog = new ProgressDialog(SkyPenMain.this);
			mDialog.setMessage(getString(R.string.loading));
			mDialog.setIndeterminate(true);
			mDialog.setCancelable(false);
			mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					mDialog = null;
					if(mAsyncTask != null){
						mAsyncTask.cancel(true);
						mAsyncTask = null;
					}
				}
			});
			// The task starts only once the dialog is on screen. Dismissing the dialog cancels the
			// task.
			mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
				public void onShow(DialogInterface dialog) {
					mAsyncTask = new AsyncTask<Void, Void, Void>() {
						protected Void doInBackground(Void... voidArray) {
							runSync();
							return null;
						}
					}.execute();
				}
			});
			mDialog.show();
		}
    }
	protected void runSync() {
		Util.loadConfig(this);
		Util.syncSketchPad(this, SkyPenProvider.CONTENT_URI);
		mPopupDismiss = true;
		// The dialog is dismissed here only if mPopupTimeUp is already set. Otherwise it stays up,
		// and mPopupDismiss records that the sync is done.
		if(mPopupTimeUp && mDialog != null) mDialog.dismiss();
	}
	public void isSdCardAction(String nowAction) {
		if(nowAction.equals(Intent.ACTION_MEDIA_UNMOUNTED) 
				|| nowAction.equals(Intent.ACTION_MEDIA_EJECT)
				|| nowAction.equals(Intent.ACTION_MEDIA_MOUNTED)
				|| nowAction.equals(Intent.ACTION_MEDIA_REMOVED)
				|| nowAction.equals(Intent.ACTION_MEDIA_SHARED)) {
			// Events received while the card is still being checked are ignored.
			if(Util.get2ndExternalStorageState().equals(Environment.MEDIA_CHECKING)) return;
			if(nowAction.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
				// Storage location 1 falls back to 0 when the card is unmounted, and the config is
				// saved.
				if(SettingInfo.mLocation == 1) {
					SettingInfo.mLocation = 0;
					Util.saveConfig(SkyPenMain.this);
				}
			} else if(nowAction.equals(Intent.ACTION_MEDIA_SHARED)) {
				Intent intent = new Intent(this, SkyPenSdCard.class);
				startActivityForResult(intent, 1);
				return;
			}
			if(nowAction.equals(Intent.ACTION_MEDIA_UNMOUNTED) || nowAction.equals(Intent.ACTION_MEDIA_MOUNTED)) {
				// Reloads only when the state is mounted or unmounted and differs from mSdMount,
				// so repeated broadcasts for the same state trigger a single sync.
				if((Util.get2ndExternalStorageState().equals(Environment.MEDIA_MOUNTED)
						|| Util.get2ndExternalStorageState().equals(Environment.MEDIA_UNMOUNTED))
						&& !mSdMount.equals(Util.get2ndExternalStorageState())) {
					// Open popups are closed because they may refer to the previous storage.
					if(mLongPopup != null) mLongPopup.dismiss();
					if(mSharePopup != null) mSharePopup.dismiss();
					if(mLocationPopupList != null) mLocationPopupList.dismiss();
					if(mDeletePopup != null) mDeletePopup.dismiss();
					if(mSelectMenuPopup != null) mSelectMenuPopup.dismiss();
					if(mOpenFolderPopup != null) mOpenFolderPopup.dismiss();
					if(mSortListPopup != null) mSortListPopup.dismiss();
					if(mSkySortListPopup != null) mSkySortListPopup.dismiss();
					mSdMount = Util.get2ndExternalStorageState();
					popup();
					// The search is cleared in both the lists and the search box, because results
					// from the old storage no longer apply.
					mSearch = null;
					if(mFolderThumb) mFolderThumbList.setSearch(mSearch);
					else mFolderList.setSearch(mSearch);
					if(mSearchView != null) {
						mSearchView.setQuery("", false);
						mSearchView.clearFocus();
					}
					if(Util.get2ndExternalStorageState().equals(Environment.MEDIA_MOUNTED)) mLoadSd = true;
					else mLoadSd = false;
					if(mFolderThumb) mFolderThumbList.setLoadSD(mLoadSd);
					else mFolderList.setLoadSD(mLoadSd);
					mThumbGallery.setLoadSD(mLoadSd);
					updateActionBar();
				}
			}
		}	
	}
}
