package com.almero.app.skypen.page;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.almero.app.skypen.R;
import com.almero.app.skypen.SkyPenConst;
import com.almero.app.skypen.SkyPenFeature;
import com.almero.app.skypen.SkyPenProvider;
import com.almero.app.skypen.adapter.SimpleAdapter;
import com.almero.app.skypen.common.Util;
import com.almero.app.skypen.component.listener.SdCardListener;
import com.almero.app.skypen.component.listener.TemplateDialogListener;
import com.almero.app.skypen.data.SettingInfo;
import com.almero.app.skypen.fragment.FolderGridFragment;
import com.almero.app.skypen.fragment.FolderListFragment;
import com.almero.app.skypen.fragment.GalleryFragment;
import com.almero.app.skypen.fragment.LockInputFragment;
import com.almero.app.skypen.fragment.SkyPenViewFragment;
import com.almero.app.skypen.page.customview.SkyPenMainLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Main screen. It hosts the folder grid and list fragments, and a second pair that fills the
 * sub-folder pane in the two-pane layout (mViewState 1).
 */
public class SkyPenMain extends Activity implements
        SearchView.OnQueryTextListener,
        SkyPenViewFragment.Callback,
        FolderGridFragment.Callback,
        FolderListFragment.Callback,
        GalleryFragment.Callback,
        SdCardListener,
        SearchView.OnSuggestionListener,
        LockInputFragment.Callback,
        TemplateDialogListener {

    private RelativeLayout mViewLayout;
    private RelativeLayout mEmptyLayout;
    private RelativeLayout mLockLayout;
    private TextView mLockText;

    private int mViewState = -1;

    private int mTemplateUserId;

    private int mLockMode = -1;
    private boolean mFolderThumb;
    private boolean mWideDisplay;

    private MenuItem mSearchMenu;
    private SearchView mSearchView;
    private String mSearch;

    /**
     * This is the folder the current popup or dialog acts on. Every folder click and long-click
     * callback sets it.
     */
    private int mProcessFolderId;
    private Dialog mLongPopup;
    private int mFolderId;
    /**
     * -1 means no first page is selected.
     */
    private int mFirstPageId;
    private FolderGridFragment mFolderThumbList;
    private FolderListFragment mFolderList;

    private int mSubFirstPageId;
    private FolderGridFragment mSubFolderThumbList;
    private FolderListFragment mSubFolderList;

    private List<Integer> mDeleteItem;
    private List<Integer> mDeleteFolderItem;

    private ProgressDialog mImportPsfDialog;
    private AsyncTask<Void, Void, Void> mAsyncTask;

    private AlertDialog mPasswordDialog;

    private SkyPenMainLayout mMainLayout;

    private Handler mHandler;

    private Toast mToast;

    private String mBackImgPath = null;

    private AlertDialog mAddFolderPopup;
    private EditText mInputNameView;

	@Override
	public void onSketchpadFolderGridFragmentItemFolderClickCallBack(int folderId, boolean isSearch) {

		mProcessFolderId = folderId;
		// Resetting mFirstPageId to -1 makes gotoFolderCoverEdit use mProcessFolderId, the folder
		// just clicked, instead of mFolderId.
		mFirstPageId = -1;
		
		int folderlock = Util.getFolderLock(this, mProcessFolderId);
		
		// A locked folder asks for the password unless passwords are off. From search results it
		// asks only while the lock pane is already showing; otherwise the folder opens directly.
		if (folderlock != 0 && SettingInfo.mPassword_off == false) {
			if (isSearch == false || 
					( isSearch == true && mLockLayout.getVisibility() == View.VISIBLE)) {
				// In the two-pane layout (mViewState 1) the lock pane replaces the content before
				// the prompt, so the folder's content stays hidden while the password is asked.
				if (mViewState == 1) {
					mMainLayout.showWidePane();
					mEmptyLayout.setVisibility(View.GONE);
					mLockLayout.setVisibility(View.VISIBLE);
					mViewLayout.setVisibility(View.GONE);
	
					mLockText.setText(R.string.locked_folder);
				}
				
				showPasswordInput(R.string.input_password, 6);
				return;
			}
		}
		
		// In two-pane mode the folder opens in the sub-folder pane and mFolderId and the search
		// stay as they are. Otherwise it becomes the current folder and any search is cleared.
		if (mViewState == 1) {
			mMainLayout.showSubFolderPane();
			
			mSubFolderThumbList.setFolderId(mProcessFolderId);
			mSubFolderThumbList.listAdapterRefresh();
		} else {
			mFolderId = mProcessFolderId;
			mSearch = null;
			if (mSearchView != null) {
				// Passing false sets the query without submitting it, so clearing the box does not
				// start a new search.
				mSearchView.setQuery("", false);
				mSearchView.clearFocus();
			}
			if (mSearchMenu != null && mSearchMenu.isActionViewExpanded()) {
				mSearchMenu.collapseActionView();
			}
			
			if (mFolderThumb) {
				mMainLayout.showFolderOpenAni();
				mFolderThumbList.setSearch(null);
				mFolderThumbList.setFolderId(mFolderId);
				mFolderThumbList.listAdapterRefresh();
			} else {
				mMainLayout.showFolderOpenAni();
				mFolderList.setSearch(null);
				mFolderList.setFolderId(mFolderId);
				mFolderList.listAdapterRefresh();
			}
			updateActionBar();
		}
	}

	@Override
	public void onSketchpadFolderGridFragmentItemFolderLongClickCallBack(int folderId, boolean isSearch) {
		
		mProcessFolderId = folderId;
		mFirstPageId = -1;
		
		int folderlock = Util.getFolderLock(this, mProcessFolderId);
		
		// This is the same lock test as a click, but it uses mode 5 and leaves the panes
		// unchanged.
		if (folderlock != 0 && SettingInfo.mPassword_off == false &&
				(isSearch == false || 
				 ( isSearch == true && mLockLayout.getVisibility() == View.VISIBLE))) {
			showPasswordInput(R.string.input_password, 5);
			return;
		}
		showFolderLongMenuPopup(folderlock);
	}

	// Long-press menu for a folder: rename, cover edit, delete and (if passwords are on) lock/unlock.
    private void showFolderLongMenuPopup(int isLock) {
    	String[] items;
		boolean[] positiveEnable;
		// Index 3 (lock or unlock) exists only when passwords are on. The click handler can reach
		// whichButton 3 only in that case.
		if(SettingInfo.mPassword_off){
			items = new String[3];
			positiveEnable = new boolean[3];
		} else {
			items = new String[4];
			positiveEnable = new boolean[4];
		}

		items[0] = getString(R.string.change_foldername);
		items[1] = getString(R.string.cover_edit_title);
		items[2] = getString(R.string.delete);
		if(SettingInfo.mPassword_off != true){
            if (isLock == 0) {
                items[3] = getString(R.string.folder_lock);
            } else {
                items[3] = getString(R.string.unlock);
            }
		}
		
		positiveEnable[0] = true;
        positiveEnable[1] = true;
		positiveEnable[2] = true;
		if(SettingInfo.mPassword_off != true){
            positiveEnable[3] = true;
        }

        SimpleAdapter adapter = new SimpleAdapter(SkyPenMain.this, items,
                positiveEnable);

		mLongPopup = new AlertDialog.Builder(SkyPenMain.this).setTitle(R.string.menu)
				.setAdapter(adapter, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					    if(whichButton==0){
					        callRenameFolderPopup();
                        } else if (whichButton==1) {
					        gotoFolderCoverEdit(false);
                        } else if(whichButton==2){
                            AlertDialog dialog_folder_del = new AlertDialog.Builder(SkyPenMain.this)
                                    .setTitle(R.string.delete)
                                    .setMessage(R.string.folder_delete)
                                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // A folder holding locked notes needs the password
                                            // before it is deleted; otherwise it is deleted right
                                            // away.
                                            if(Util.checkLockNoteByFolderId(SkyPenMain.this, mProcessFolderId) == true){
                                                showPasswordInput(R.string.folder_lock, 11);
                                            } else {
                                                deleteFolder();
                                            }
                                        }
                                    }).setNegativeButton(R.string.cancel, null).create();
							if(SkyPenFeature.USE_NEW_DIALOG_COMPONENT){
                                dialog_folder_del.setIcon(-2);
                            }
                            dialog_folder_del.show();
                        } else if (whichButton==3) {
                            // No password is set yet, so the user is sent to set one up (request
                            // 18). mLockMode gets 4, the same code passed to showPasswordInput
                            // below for locking.
                            if (SettingInfo.mPassword == null || SettingInfo.mPassword.length() <= 0) {
                                mPasswordDialog = new AlertDialog.Builder(SkyPenMain.this)
                                        .setTitle(R.string.folder_lock)
                                        .setMessage(R.string.password_setting_messsage)
                                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                Intent passwordInput = new Intent(SkyPenMain.this, SkyPenPassWordInput.class);
                                                startActivityForResult(passwordInput, 18);
                                                mLockMode = 4;
                                            }
                                        }).setNegativeButton(R.string.cancel, null).create();
                                if(SkyPenFeature.USE_NEW_DIALOG_COMPONENT) {
                                    mPasswordDialog.setIcon(-2);
                                }
                                mPasswordDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                                    public void onDismiss(DialogInterface dialog) {
                                        // Cleared on dismiss so a null mPasswordDialog always
                                        // means no setup prompt is open.
                                        mPasswordDialog = null;
                                    }
                                });
                                mPasswordDialog.show();
                            } else {
                                // isLock is the lock value read when the menu was built. Locking
                                // asks for the password; unlocking takes effect at once with no
                                // prompt.
                                if (isLock == 0) {
                                    showPasswordInput(R.string.folder_lock, 4);
                                } else {
                                    procFolderLock(false);
                                    Util.callToast(mToast, R.string.do_unlock);
                                }
                            }
                        }
					}
				}).create();
				mLongPopup.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						// A null mLongPopup means no long-press menu is showing. The field is
						// cleared on every kind of dismissal.
						mLongPopup = null;
					}
				});
		mLongPopup.show();
	}

	@Override
	public void createTemplate(int first_page_id, int templateSet) {
		Intent intent = new Intent(SkyPenMain.this, SkyPenEdit.class);
        intent.putExtra("FOLDER_INDEX", mFolderId);
		// The extra keys are matched by their exact spelling. gotoCoverEdit sends the same
		// "FIRST_PGAE_INDEX" key.
		intent.putExtra("FIRST_PGAE_INDEX", first_page_id);
		intent.putExtra("PAGE_STATE", 1);
		intent.putExtra("TEMPLATE_SET", templateSet);
		
		// Only template set 15 carries EDIT_MODE and the user template id.
		if(templateSet == 15){
			intent.putExtra("EDIT_MODE", 1);
			intent.putExtra("USER_TEMPLATE_ID", mTemplateUserId);
		}
		
		// The background path is used for one template only. It is cleared once attached so the
		// next template does not reuse it.
		if (mBackImgPath != null) {
			intent.putExtra("BG_JPG_PATH", mBackImgPath);
			mBackImgPath = null;
		}
		
		startActivityForResult(intent, 2);
	}

    /**
     * Collects the ids of every note in the folder, then the folder id itself, and hands both
     * lists to onDelete. The lists are reused and cleared on each call. For an empty folder or a
     * null cursor, mDeleteItem stays empty but the folder is still added.
     */
    private void deleteFolder() {
        if (mDeleteItem == null) {
            mDeleteItem = new ArrayList<Integer>();
        }
        mDeleteItem.clear();
        if (mDeleteFolderItem == null) {
            mDeleteFolderItem = new ArrayList<Integer>();
        }
        mDeleteFolderItem.clear();

        final String[] PROJECTION_DETAIL = {
                "_id",
        };

        // The id is an int, so the clause reads, for example, "folder_id = 7".
        String searchWhere = "folder_id = " + mProcessFolderId;

        Cursor memoCur = getContentResolver().query(
                SkyPenProvider.CONTENT_URI,
                PROJECTION_DETAIL, searchWhere, null, null);
        if (memoCur != null && memoCur.getCount() > 0) {
            memoCur.moveToFirst();
            do {
                int index = memoCur
                        .getInt(memoCur
                                .getColumnIndex("_id"));
                mDeleteItem.add(index);
            } while (memoCur.moveToNext());
        }

        if (memoCur != null) {
            memoCur.close();
        }

        mDeleteFolderItem.add(mProcessFolderId);

        onDelete();
    }

    private void procFolderLock(boolean isLock) {
        ContentValues value = new ContentValues();
        value.put("lock", isLock);

        Util.setFolderDbUpdate(this, mProcessFolderId, value);
        if (mFolderThumb) {
            mFolderThumbList.refreshList();
        } else {
            mFolderList.refreshList();
        }

        // In two-pane mode, locking covers the sub-folder pane with the lock text, and unlocking
        // shows the sub-folder pane again.
        if (mViewState == 1) {
            if (isLock) {
                mMainLayout.showWidePane();
                mEmptyLayout.setVisibility(View.GONE);
                mLockLayout.setVisibility(View.VISIBLE);
                mViewLayout.setVisibility(View.GONE);

                mLockText.setText(R.string.locked_folder);
            } else {
                mMainLayout.showSubFolderPane();
            }
        }
    }

    private void gotoFolderCoverEdit(boolean isNewFolder) {
        if (Util.checkEmptySdcardSpace()) {
            Util.callToast(mToast, R.string.internal_full);
        } else {
            Intent intent = new Intent(this, SkyPenCoverEdit.class);
            // A new folder gets no FOLDER_INDEX. For an existing folder, mFolderId is used only
            // when a first page is set; after a folder click or long-click that is never the case,
            // so mProcessFolderId is used.
            if (!isNewFolder) {
                if (mFirstPageId != -1) {
                    intent.putExtra("FOLDER_INDEX", mFolderId);
                } else {
                    intent.putExtra("FOLDER_INDEX", mProcessFolderId);
                }
            }
            startActivityForResult(intent, 19);
        }
    }

    private void gotoCoverEdit() {
        if (Util.checkEmptySdcardSpace()) {
            Util.callToast(mToast, R.string.internal_full);
        } else {
            int pageId = -1;
            // This uses mFirstPageId when it is set and falls back to mSubFirstPageId otherwise.
            if (mFirstPageId != -1) {
                pageId = mFirstPageId;
            } else {
                pageId = mSubFirstPageId;
            }
            Intent intent = new Intent(this, SkyPenCoverEdit.class);
            intent.putExtra("FIRST_PGAE_INDEX", pageId);
            startActivityForResult(intent, 19);
        }
    }

	private void procRenameFolder(String name) {
		ContentValues value = new ContentValues();
		value.put("name",name);
		
		Util.setFolderDbUpdate(this, mProcessFolderId, value);
		if (mFolderThumb) {
			mFolderThumbList.refreshList();
		} else {
			mFolderList.refreshList();
		}
		Util.callToast(mToast, R.string.saved);
	}
	
	private void callRenameFolderPopup() {
		Context dialogContext = new ContextThemeWrapper(SkyPenMain.this, R.style.main_theme);
		
		mInputNameView = new EditText(dialogContext);
		Util.setMaxText(mInputNameView,	200);
		
		final String name = Util.getFolderName(SkyPenMain.this, mProcessFolderId);
		
		mInputNameView.setText(name);
		mInputNameView.setSingleLine();
		// The whole current name starts selected, so typing replaces it.
		mInputNameView.setSelection(0, mInputNameView.length());
		
		dialogContext = new ContextThemeWrapper(SkyPenMain.this, R.style.main_theme);
		mAddFolderPopup = new AlertDialog.Builder(dialogContext)
				.setTitle(R.string.folder_rename).setView(mInputNameView)
				.setCancelable(true)
				.setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface edit, int whichButton) {
                        // The name is trimmed before saving, so leading and trailing spaces are
                        // never stored.
                        String foldername = mInputNameView.getText().toString()
                                .trim();

                        procRenameFolder(foldername);

					}

				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface edit, int whichButton) {
					}
				}).create();

		mAddFolderPopup.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			public void onDismiss(DialogInterface dialog) {
				// Both fields are cleared on dismiss; the watcher and the show listener use them
				// only while the dialog is open.
				mAddFolderPopup = null;
				mInputNameView = null;
			}
		});

        // Done starts disabled because the field holds the unchanged name.
        mAddFolderPopup.setOnShowListener(new DialogInterface.OnShowListener() {

            public void onShow(DialogInterface dialog) {
                Button positive;
                positive = mAddFolderPopup
                        .getButton(AlertDialog.BUTTON_POSITIVE);
                if (positive != null) {
                    positive.setEnabled(false);
                }

                mHandler.sendEmptyMessageDelayed(2, 200);
            }
        });

        mInputNameView.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                           }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                           }

            // Done is enabled only when the trimmed text is non-empty and differs from the name
            // read when the dialog opened.
            public void afterTextChanged(Editable s) {
                Button positive;
                positive = mAddFolderPopup
                        .getButton(AlertDialog.BUTTON_POSITIVE);
                if (positive != null) {
                    String str = mInputNameView.getText().toString().trim();
                    if (!TextUtils.isEmpty(str)) {
                        if (name != null && str.equals(name)) {
                            positive.setEnabled(false);
                        } else {
                            positive.setEnabled(true);
                        }
                    } else {
                        // empty name, keep disabled
                        positive.setEnabled(false);
                    }
                }
            }
        });
		
		mAddFolderPopup.show();
	}

	@Override
	public void onSketchpadFolderListFragmentItemFolderClickCallBack(int folderId, boolean isSearch) {
		mProcessFolderId = folderId;
		mFirstPageId = -1;
		int folderlock = Util.getFolderLock(this, mProcessFolderId);
		if (folderlock != 0 && SettingInfo.mPassword_off == false) {
			if (isSearch == false ||
				(isSearch == true && mLockLayout.getVisibility() == View.VISIBLE)) {
				if(mViewState == 1){
					mMainLayout.showWidePane();
					mEmptyLayout.setVisibility(View.GONE);
					mLockLayout.setVisibility(View.VISIBLE);
					mViewLayout.setVisibility(View.GONE);
	
					mLockText.setText(R.string.locked_folder);
				}
				
				showPasswordInput(R.string.input_password, 6);
				return;
			}
		}
		
		if (mViewState == 1) {
			mMainLayout.showSubFolderPane();
			
			mSubFolderList.setFolderId(mProcessFolderId);
			mSubFolderList.listAdapterRefresh();
		} else {
			mFolderId = mProcessFolderId;
			mSearch = null;
			if (mSearchView != null) {
				mSearchView.setQuery("", false);
				mSearchView.clearFocus();
			}
			if (mSearchMenu != null && mSearchMenu.isActionViewExpanded()) {
				mSearchMenu.collapseActionView();
			}
			
			int size = 0;
			if (mFolderThumb) {
				mMainLayout.showFolderOpenAni();
				mFolderThumbList.setSearch(null);
				mFolderThumbList.setFolderId(mFolderId);
				mFolderThumbList.listAdapterRefresh();
				// The count is read after the refresh. A wide display then shows the empty pane
				// when the opened folder has no items.
				size = mFolderThumbList.getCount(); 
			} else {
				mMainLayout.showFolderOpenAni();
				mFolderList.setSearch(null);
				mFolderList.setFolderId(mFolderId);
				mFolderList.listAdapterRefresh();
				size = mFolderList.getCount();
			}
			if (mWideDisplay && size == 0){ 
				mEmptyLayout.setVisibility(View.VISIBLE);
				mLockLayout.setVisibility(View.GONE);
				mViewLayout.setVisibility(View.GONE);
			}
			updateActionBar();
		}
	}

	@Override
	public void onSketchpadFolderListFragmentItemFolderLongClickCallBack(int folderId, boolean isSearch) {
		mProcessFolderId = folderId;
		mFirstPageId = -1;
		int folderlock = Util.getFolderLock(this, mProcessFolderId);
		if (folderlock != 0 && SettingInfo.mPassword_off == false && 
				(isSearch == false || 
				 ( isSearch == true && mLockLayout.getVisibility() == View.VISIBLE))) {
			showPasswordInput(R.string.input_password, 5);
			return;
		}
		showFolderLongMenuPopup(folderlock);
	}

	/**
	 * Reads the file at the URI's path, re-encodes it as JPEG, registers the copy in the media
	 * store and returns the media URI.
	 */
	private Uri shareFileSave(Uri uri) {
		File dir = new File(SkyPenConst.SKYPEN_PATH);
		// The export directory is created first if it is missing.
		if (!dir.isDirectory()) {
			dir.mkdirs();
		}

		String strFilePath = uri.getPath();
		Bitmap bitmap = BitmapFactory.decodeFile(strFilePath);

		String saveFilePath = Util.exportSaveBitmap(bitmap, Bitmap.CompressFormat.JPEG);
		Uri resultUri = Util.insertMediaDB(this, saveFilePath, "image/jpeg");
		
		// The bitmap is recycled only after the export, which needs its pixels.
		if (bitmap != null) {
			bitmap.recycle();
		}
		
		return resultUri;
	}

	/**
	 * Requests 15 and 16 ask the file manager for pdf or psf files, and 17 asks for a local image.
	 * The result comes back under the same request code. Any other value does nothing.
	 */
	private void callFileManger(int request) {
		try {
			Intent intent = new Intent();
			if (request == 15) {
				intent.setAction("com.almero.filemanager.GET_CONTENT_SPECIAL");
				intent.putExtra("extension", "pdf");
				intent.putExtra("collection", true);
				startActivityForResult(intent, 15);
			} else if (request == 16) {
				intent.setAction("com.almero.filemanager.GET_CONTENT_SPECIAL");
				intent.putExtra("extension", "psf");
				intent.putExtra("collection", true);
				startActivityForResult(intent, 16);
			} else if (request == 17) {
				intent.setAction(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
				startActivityForResult(intent, 17);
			}
		} catch (Exception e) {
			Util.callToast(mToast, R.string.not_excute_app);
		}
	}

	private void importPsfThread(final String importFilePath) {
		if (mImportPsfDialog != null) {
			mImportPsfDialog = null;
		}
		// The dialog cannot be cancelled, so the user cannot dismiss it while the import runs.
		mImportPsfDialog = new ProgressDialog(this);
		mImportPsfDialog.setMessage(getString(R.string.loading));
		mImportPsfDialog.setIndeterminate(true);
		mImportPsfDialog.setCancelable(false);

		mImportPsfDialog
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					// Dismissing cancels a task that is still referenced, interrupting it, and
					// refreshes the memo list. Without a running task the list is not refreshed.
					public void onDismiss(DialogInterface dialog) {
						mImportPsfDialog = null;
						if (mAsyncTask != null) {
							mAsyncTask.cancel(true);
							mAsyncTask = null;
							onMemoRefreshList();
						}
					}
				});
		// The task starts only once the dialog is on screen, so the progress indicator is visible
		// before the import begins.
		mImportPsfDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			public void onShow(DialogInterface dialog) {
				mAsyncTask = new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... enInfo) {
						importPsfFile(importFilePath);
						return null;
					}
				}.execute();
			}
		});

		mImportPsfDialog.show();
	}


}
