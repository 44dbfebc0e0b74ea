package com.almero.app.skypen.page;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.almero.app.skypen.R;
import com.almero.app.skypen.adapter.SimpleFolderTitleAdapter;
import com.almero.app.skypen.common.RecycleUtils;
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
import com.almero.app.skypen.page.customview.SkyPenMainLayout;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Main notes screen. It hosts the folder, sub-folder, gallery and view fragments, answers their
 * callbacks, and runs page separation and deletion in steps on a handler.
 */
public class SkyPenMain extends Activity
			implements SearchView.OnQueryTextListener, SkyPenViewFragment.Callback,
					FolderGridFragment.Callback, FolderListFragment.Callback,
					GalleryFragment.Callback, SdCardListener, SearchView.OnSuggestionListener,
					LockInputFragment.Callback, TemplateDialogListener {
	
	
	    private static boolean LOG = false;
	    private static final String TAG = "SketchPadMain";
	    
	    public static final int HANDLE_EVENT_UPDATE = 1;
	    public static final int HANDLE_EVENT_IMESHOW = 2;
	    public static final int HANDLE_EVENT_IMPORT_PSF = 3;
	    
	    /**
	     * Tags passed to showPasswordInput to say which action is waiting for the password. Each
	     * value must stay distinct.
	     */
	    private static final int PASSWORD_GOTO_LIST = 0; 
	    private static final int PASSWORD_LONGCLICK  = 1;
	    private static final int PASSWORD_DELETE = 2;
	    private static final int PASSWORD_LOCK = 3;
	    private static final int PASSWORD_LOCK_FOLDER = 4;
	    private static final int PASSWORD_LONGCLICK_FOLDER = 5;
	    private static final int PASSWORD_TO_FOLDER = 6;
	    private static final int PASSWORD_SUB_TO_FOLDER = 7;
	    private static final int PASSWORD_SUB_LONGCLICK = 8;
	    private static final int PASSWORD_DELETE_MENU_SUB_FOLDER = 9;
	    private static final int PASSWORD_DELETE_MENU_NOTE = 10;
	    private static final int PASSWORD_DELETE_FOLDER = 11;
	    private static final int PASSWORD_MOVE_FOLDER = 12;
	    
	    /**
	     * Tag strings for the hosted fragments. Each must be unique, or one lookup returns the
	     * wrong fragment.
	     */
	    public static final String FOLDER_GRID_FRAGMENT_KEY = "SketchPadMain.SketchpadFolderGridFragment";
	    public static final String FOLDER_LIST_FRAGMENT_KEY = "SketchPadMain.SketchpadFolderListFragment";
	    public static final String GRID_FRAGMENT_KEY = "SketchPadMain.SketchpadGridFragment";
	    public static final String GALLERY_FRAGMENT_KEY = "SketchPadMain.SketchpadGalleryFragment";
	    public static final String VIEW_FRAGMENT_KEY = "SketchPadMain.SkyPenViewFragment";
	    public static final String LOCK_INPUT_DIALOG_KEY = "SketchPadMain.SketchpadLockInputFragment";
	    
	    public static final String SUB_FOLDER_LIST_FRAGMENT_KEY = "SketchPadMain.SketchpadSubFolderListFragment";
	    public static final String SUB_FOLDER_GRID_FRAGMENT_KEY = "SketchPadMain.SketchpadSubFolderGridFragment";
	        
	    /**
	     * Renaming any of these keys drops values already stored under the old name. The mixed
	     * prefixes are part of the key and must stay as they are.
	     */
	    private static final String BUNDLE_KEY_LOCK_MODE = "NotePadFolderList.LockMode";
	    private static final String BUNDLE_KEY_PANE_STATE = "NotePadFolderList.PaneState";
	    private static final String BUNDLE_KEY_FIRST_PAGE_ID = "SketchPadMain.mFirstPageId";
	    private static final String BUNDLE_KEY_FOLDER_ID = "SketchPadMain.mFolderId";
	    private static final String BUNDLE_KEY_PROCESS_FOLDER_ID = "SketchPadMain.mProcessFolderId";
	    private static final String BUNDLE_KEY_SKETCH_ID = "SketchPadMain.SketchId";
	    private static final String BUNDLE_KEY_STATUS = "NotePadFolderList.Status";
	    private static final String BUNDLE_KEY_DELETE_MODE = "NotePadFolderList.DeleteMode";
	    
	    /**
	     * mViewState starts at STATE_INIT and only later becomes the folder or wide state.
	     */
	    private static final int STATE_INIT = -1;
	    private static final int STATE_FOLDER_VISIBLE = 0;
	    private static final int STATE_WIDE_VISIBLE = 1;
	    
	    private int mViewState = STATE_INIT;
	    
	    private SkyPenMainLayout mMainLayout; 
	    
	    private RelativeLayout mLockLayout;
	    private RelativeLayout mEmptyLayout;
	    private RelativeLayout mViewLayout;
	    
	    private TextView mLockText;
	    
	    private boolean mAttachMode;
	    private int mPaneState;
	    private boolean mClick;
	    private boolean mFolderThumb;
	    
	    private FolderGridFragment mFolderThumbList;
	 	private FolderListFragment mFolderList;
	 	private FolderGridFragment mSubFolderThumbList;
	 	private FolderListFragment mSubFolderList;
	 	private GalleryFragment mThumbGallery;
	 	private SkyPenViewFragment mView;
	 	
	 	private ImageButton mFullView;
	 	private ImageButton mFloatAddBtn;
	 	private ImageButton mViewEdit;
	 	private ImageButton mViewFavorit;
	 	
	 	private LinearLayout mViewButtons;
	 	
	 	private View mViewButton;
	 		    
	    private int mSketchId;
	    private int mFirstPageId;
	    /**
	     * -1 means no lock mode is active. The view buttons only respond while it is -1.
	     */
	    private int mLockMode = -1;
	    private int mSort_select;
	    
	    private String mSearch;
	    private String mMakeNoteName;
	    
	    private SearchView mSearchView; 
	    private MenuItem mSearchMenu;
	    
	    private int mProcessFolderId;  // SUB_FOLDER_LIST 선택한 번호 저장.
	    private int mFolderId;
	    private int mTemplateUserId;
	    
	    private boolean mDeleteMode;
		private boolean mSearching;
	    private boolean mStartSecretVnote; 
	    
	    private Uri mShared_uri = null;
	    private AlertDialog mAddFolderPopup;
	    
	    private String mBackImgPath = null;
	    
	    private int mPsfState = 0;
	    private String mPdfFilePath = "";
	    
	    private DrawResultEvent mDrawResult = new DrawResultEvent();
	    
	    private int mMoveFolderId;
	    private boolean mDualWindow;
	    private boolean mStart;
		
		private List<Integer> mDeleteItem;
		private HashSet<Integer> mJoneItem;
		private HashSet<Integer> mSetperateIds;
		private List<Integer> mDeleteFolderItem;
		
		private String mSetperatePrecessName;
		
		private Handler mRunner;
		private Handler mExportFilehandler;
		private Handler mHandler;
		
		private ProgressDialog mDialog;
		
		private ActionMode mSelectionMode;
		
		private SimpleFolderTitleAdapter mFolderTitleAdapter;
		
		private ActionBar mActionBar;
		private Menu mMenu;
		
		private Toast mToast;
		
		private boolean mRunning;
		
		private AsyncTask<Void, Void, Void> mAsyncTask;
		
		private boolean mFinish;
		
		private boolean mLoadSd;
		private String mSdMount;
		private SdCardEvent mSdCardReceiver;
		private BroadcastReceiver mServiceReceiver;
		private boolean mWideDisplay;
		
		private AlertDialog mOpenFolderPopup;
		private boolean mPausing;
	    private boolean mOnPause;
	    private boolean mPopupDismiss;
		private boolean mPopupTimeUp;
		
		private AlertDialog mPasswordDialog;
		
		private boolean mRestart;
		
		private AlertDialog mSortListPopup;
		private SkyWheelSortingPickerDialog mSkySortListPopup;
		
		private Dialog mImportPopup;
		private EditText mInputNameView;
		
		private ProgressDialog mImportPsfDialog;
		
		private Dialog mLocationPopupList;
		private Dialog mSharePopup;
		private Dialog mLongPopup;
		private Dialog mDeletePopup;
		private Dialog mSelectMenuPopup;		
		private Iterator<Integer> mDelete;
		
		private ProgressDialog mProgressDialog;
		private ProgressDialog mAddNoteDialog;
		
		private SelectionModeCallback mLastSelectionModeCallback;
		
		private int mSubFirstPageId;
		
		private View.OnClickListener viewButtonClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks are ignored while the long-press popup is showing or a lock mode is
				// active, so a note cannot be changed underneath either one.
				if ((mLongPopup == null || !mLongPopup.isShowing()) && mLockMode == -1) {
					if (v.getId() == R.id.ImgBtn_View) {
						gotoViewMode();
					} else {
						mView.onClick(v);
						// A favorite toggle changes how the note's row looks. Refresh whichever
						// folder list is current (grid or list) and the gallery if it exists.
						if (v.getId() == R.id.ImgBtn_Favorit) {
							if (mFolderThumb) {
								mFolderThumbList.refreshList();
							} else {
								mFolderList.refreshList();
							}
							if (mThumbGallery != null) {
								mThumbGallery.listAdapterRefresh();
							}
						}
					}
				}
			}
		};
		
		/**
		 * Callbacks from the sub-folder list. Only item click and item long click do anything
		 * here; the other events are ignored.
		 */
		FolderListFragment.Callback subFolderListCallback = new FolderListFragment.Callback() {
			@Override
			public void onSketchpadFolderListFragmentNoView() {}
			
			@Override
			public void onSketchpadFolderListFragmentOnChangeCallBack(int index) {}
			
			@Override
			public void onSketchpadFolderListFragmentInitCallBack(int position) {}
			
			@Override
			public void onSketchpadFolderListFragmentItemClickCallBack(int index, boolean checkLock) {
				mMainLayout.showWidePane();
				// Opening a note from a sub-folder makes that sub-folder the current folder. The
				// search is cleared first so the main list shows the folder's full contents, not
				// old search results.
				mFolderId = mProcessFolderId;
				mSearch = null;
				if (mSearchView != null) {
					mSearchView.setQuery("", false);
					mSearchView.clearFocus();
				}
				if (mSearchMenu != null && mSearchMenu.isActionViewExpanded()) {
					mSearchMenu.collapseActionView();
				}
				mFolderList.setSearch(null);
				mFolderList.setFolderId(mFolderId);
				// The note to select is read from the sub-folder list's current position, not from
				// the index argument.
				mFolderList.setSketchId(mSubFolderList.getSketchId(mSubFolderList.getCurrentPos()));
				mFolderList.listAdapterRefresh();
				updateActionBar();
				
				// A locked note asks for the password before it is shown
				if (mSubFolderList.getSketchLock(mSubFolderList.getCurrentPos()) != 0
						&& !SettingInfo.mPassword_off) {
					mEmptyLayout.setVisibility(View.GONE);
					mLockLayout.setVisibility(View.VISIBLE);
					mViewLayout.setVisibility(View.GONE);
					mLockText.setText(R.string.locked_file);
					showPasswordInput(R.string.input_password, PASSWORD_SUB_TO_FOLDER);
				}
			}
			
			@Override
			public void onSketchpadFolderListFragmentItemFolderClickCallBack(int index, boolean checkLock) {}
			
			@Override
			public void onSketchpadFolderListFragmentItemLongClickCallBack(int index, boolean checkLock) {
				// Kept in mSubFirstPageId for the later action. Separation also treats this id as
				// a cover page.
				mSubFirstPageId = mSubFolderList.getSketchId(mSubFolderList.getCurrentPos());
				if (mSubFolderList.getSketchLock(mSubFolderList.getCurrentPos()) != 0
						&& !SettingInfo.mPassword_off) {
					showPasswordInput(R.string.input_password, PASSWORD_SUB_LONGCLICK);
				} else {
					showSubFolderLongClickPopup();
				}
			}
			
			@Override
			public void onSketchpadFolderListFragmentItemFolderLongClickCallBack(int index, boolean checkLock) {}
			
			@Override
			public void onSketchpadFolderListFragmentSelectDoneUpdate(int set) {}
		};
		
		/**
		 * Same flow as the sub-folder list callback, but it updates the grid fragments instead of
		 * the list fragments.
		 */
		FolderGridFragment.Callback subFolderGridCallback = new FolderGridFragment.Callback() {
			@Override
			public void onSketchpadFolderGridFragmentNoView() {}
			
			@Override
			public void onSketchpadFolderGridFragmentOnChangeCallBack(int index) {}
			
			@Override
			public void onSketchpadFolderGridFragmentInitCallBack(int position) {}
			
			@Override
			public void onSketchpadFolderGridFragmentItemClickCallBack(int index, boolean checkLock) {
				mMainLayout.showWidePane();
				mFolderId = mProcessFolderId;
				mSearch = null;
				if (mSearchView != null) {
					mSearchView.setQuery("", false);
					mSearchView.clearFocus();
				}
				if (mSearchMenu != null && mSearchMenu.isActionViewExpanded()) {
					mSearchMenu.collapseActionView();
				}
				mFolderThumbList.setSearch(null);
				mFolderThumbList.setFolderId(mFolderId);
				mFolderThumbList.setSketchId(mSubFolderThumbList.getSketchId(mSubFolderThumbList.getCurrentPos()));
				mFolderThumbList.listAdapterRefresh();
				updateActionBar();
				
				// A locked note asks for the password before it is shown
				if (mSubFolderThumbList.getSketchLock(mSubFolderThumbList.getCurrentPos()) != 0
						&& !SettingInfo.mPassword_off) {
					mEmptyLayout.setVisibility(View.GONE);
					mLockLayout.setVisibility(View.VISIBLE);
					mViewLayout.setVisibility(View.GONE);
					mLockText.setText(R.string.locked_file);
					showPasswordInput(R.string.input_password, PASSWORD_SUB_TO_FOLDER);
				}
			}
			
			@Override
			public void onSketchpadFolderGridFragmentItemFolderClickCallBack(int index, boolean checkLock) {}
			
			@Override
			public void onSketchpadFolderGridFragmentItemLongClickCallBack(int index, boolean checkLock) {
				mSubFirstPageId = mSubFolderThumbList.getSketchId(mSubFolderThumbList.getCurrentPos());
				if (mSubFolderThumbList.getSketchLock(mSubFolderThumbList.getCurrentPos()) != 0
						&& !SettingInfo.mPassword_off) {
					showPasswordInput(R.string.input_password, PASSWORD_SUB_LONGCLICK);
				} else {
					showSubFolderLongClickPopup();
				}
			}
			
			@Override
			public void onSketchpadFolderGridFragmentItemFolderLongClickCallBack(int index, boolean checkLock) {}
			
			@Override
			public void onSketchpadFolderGridFragmentSelectDoneUpdate(int set) {}
		};
		
		// Separates one page per run and re-posts itself until all pages are done
		private final Runnable mSeperateRunnable = new Runnable() {
			@Override
			public void run() {
				// An empty iterator means every page is done: clear the running flag, close the
				// progress dialog, and report completion.
				if (!mDelete.hasNext()) {
					mRunning = false;
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
						mProgressDialog = null;
					}
					Util.callToast(mToast, R.string.separation_complete);
				} else {
					int id = mDelete.next();
					// Tells setPagesToSketch whether another page will follow this one.
					boolean more = mDelete.hasNext();
					boolean cover = false;
					// mFirstPageId of -1 means no first page is set, so only mSubFirstPageId can
					// mark a cover in that case.
					if (mFirstPageId != -1 && id == mFirstPageId) {
						cover = true;
					} else if (id == mSubFirstPageId) {
						cover = true;
					}
					// The progress value is read before it is incremented, so it equals this
					// page's position. For example, the third page gets 2.
					setPagesToSketch(id, mProgressDialog.getProgress(), mSetperatePrecessName, more, cover);
					mProgressDialog.incrementProgressBy(1);
					// Each run handles one page and then re-posts itself, so the UI thread stays
					// responsive between pages.
					mRunner.post(SkyPenMain.this.mSeperateRunnable);
				}
			}
		};
		
		// Deletes one note per run and re-posts itself until all notes are done
		private final Runnable mDeleteRunnable = new Runnable() {
			@Override
			public void run() {
				// If the run is stopped or the activity is pausing, nothing more is deleted. The
				// selection title is reset to a zero count instead.
				if (mRunning && !mPausing) {
					if (!mDelete.hasNext()) {
						mRunning = false;
						// Folders are deleted only after every note has been processed.
						if (mDeleteFolderItem != null && mDeleteFolderItem.size() > 0) {
							Util.processFolderDelete(SkyPenMain.this, mDeleteFolderItem);
						}
						gotoNormalMode();
						// The "deleted" toast appears only if the progress dialog still exists.
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
							mProgressDialog = null;
							Util.callToast(mToast, R.string.deleted);
						}
					} else {
						// One note is deleted per run, with a re-post, for the same responsiveness
						// reason as separation.
						int id = mDelete.next();
						deleteNoteById(id);
						mProgressDialog.incrementProgressBy(1);
						mRunner.post(SkyPenMain.this.mDeleteRunnable);
					}
				} else if (mLastSelectionModeCallback != null) {
					// Quantity 0 selects the plural form, and the 0 argument fills the count.
					String title = String.format(getResources()
							.getQuantityString(R.plurals.selected_message_count, 0), Integer.valueOf(0));
					mLastSelectionModeCallback.setTitleUpdate(title);
					mLastSelectionModeCallback.updateActionMode();
				}
			}
		};
		
		@Override
	    protected void onDestroy() {
			
			mMainLayout = null;
		 		
			mLockLayout = null; 
			mEmptyLayout = null;
			mViewLayout = null;
	    
	    	mLockText = null;
		    
	    	mViewButtons = null;
	    	mViewButtons = null;
	    	mViewButton = null;
	    	   	
			if (mSearchView != null) {
				
				mSearchView.clearFocus();
				mSearchView = null;
			}
		    mSearchMenu = null;
	    
		    mFolderList = null;
		    
		    mFolderThumbList = null;
		 	 
		 	mSubFolderList = null;
		 	mSubFolderThumbList = null;
		 	 
			mThumbGallery = null;
			mView = null;
			mSearch = null;
	    
			mMenu = null;
			
		 	if (mSdCardReceiver != null) {
		 		// Unregister the SD card listener while mSdCardReceiver is still set, then drop
		 		// the reference.
		 		exitSdCard();
		 		mSdCardReceiver = null;
		 	}
		 	
			if (mDialog != null) {
				
				mDialog.dismiss();
				mDialog = null;
			}
			if (mAsyncTask != null) {
				// Passing true also interrupts the task's thread if it is already running.
				mAsyncTask.cancel(true);
				mAsyncTask = null;
			}
			
			mSdMount = null;
	    
		    if (mLocationPopupList != null) {
				mLocationPopupList.dismiss();
				mLocationPopupList = null;
		    }
		    if (mSharePopup != null) {
		    	mSharePopup.dismiss();
		    	mSharePopup = null;
		    }
		    if (mLongPopup != null) {
		    	mLongPopup.dismiss();
		    	mLongPopup = null;
		    }
		    if (mDeletePopup != null) {
		    	mDeletePopup.dismiss();
		    	mDeletePopup = null;
		    }
		    if (mSelectMenuPopup != null) {
		    	mSelectMenuPopup.dismiss();
		    	mSelectMenuPopup = null;
		    }
		    if (mOpenFolderPopup != null) {
		    	mOpenFolderPopup.dismiss();
		    	mOpenFolderPopup = null;
		    }
		    if (mSortListPopup != null) {
		    	mSortListPopup.dismiss();
		    	mSortListPopup = null;
		    }
		    if (mSkySortListPopup != null) {
		    	mSkySortListPopup.dismiss();
		    	mSkySortListPopup = null;
		    }
		    if (mPasswordDialog != null) {
		    	mPasswordDialog.dismiss();
		    	mPasswordDialog = null;
		    }
		    if (mImportPopup != null) {
		    	mImportPopup.dismiss();
		    	mImportPopup = null;
		    }
	    
		    // Set before mDelete and mRunner are cleared. A delete run still queued then takes its
		    // stop branch and never reads the cleared iterator.
		    mPausing = true;
	    
	    	if (mDeleteItem != null) {
	    		mDeleteItem.clear();
	    		mDeleteItem = null;
	    	}
	    	mDelete = null;
	    	
	    	if (mDeleteFolderItem != null) {
	    		mDeleteFolderItem.clear();
	    		mDeleteFolderItem = null;
	    	}
	    
	    	mRunner = null;
		    mExportFilehandler = null;
		    
		    if (mProgressDialog != null) {
		    	mProgressDialog.dismiss();
		    	mProgressDialog = null;
		    }
		    if (mAddNoteDialog != null) {
		    	mAddNoteDialog.dismiss();
		    	mAddNoteDialog = null;
		    }
		    mToast = null;
	    
		    mSelectionMode = null;
		    
		    mLastSelectionModeCallback = null;
	    	mHandler = null;
	    	mActionBar = null;
	    
	    	mFullView = null;
		    
	    	mViewEdit = null;
	    	mViewFavorit = null;
	    
	    	if (mJoneItem != null) {
	    		mJoneItem.clear();
	    		mJoneItem = null;
	    	}
	    	
		    // unregisterReceiver throws IllegalArgumentException for a receiver that is not
		    // registered. That case is ignored so teardown continues.
		    try {
		    	if (mDrawResult != null) {
		    		
		    		unregisterReceiver(mDrawResult);
		    		mDrawResult = null;
		    	}
		    } catch (IllegalArgumentException e) {
		    }
		    
		    if (mAddFolderPopup != null) {
		    	mAddFolderPopup.dismiss();
		    	mAddFolderPopup = null; 
		    }
		    
		    mBackImgPath = null;
		    
			mMakeNoteName = null;
			mInputNameView = null;
			
			if (mSetperateIds != null) {
				mSetperateIds.clear();
				mSetperateIds = null;
			}
			mSetperatePrecessName = null;
			
			if (mServiceReceiver != null) {
			
				unregisterReceiver(mServiceReceiver);
			}
			
			if (mFolderTitleAdapter != null) {
				
				mFolderTitleAdapter.close();
				mFolderTitleAdapter = null;
			}
			
			// Release the resources of the whole view tree, starting at the decor view, before
			// super.onDestroy() runs.
			Window win = getWindow();
			if (win != null) {
				View root = win.getDecorView();
				RecycleUtils.recursiveRecycle(root);
			}
			System.gc();
			
	        super.onDestroy();
		}
}
