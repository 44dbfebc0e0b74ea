/*
 * Runs the app's main screen: the notes and folders list (list or grid), a sub-folder pane, a page
 * gallery and a viewer pane when the layout is wide, and the menus that lock, delete, separate,
 * join, move, sort, search, import and export notes. The fragments report clicks through their
 * Callback interfaces; each callback updates shared ids (mFolderId, mFirstPageId, mSubFirstPageId,
 * mProcessFolderId, mSketchId) and the view state, then pushes them back into the fragments and
 * refreshes them. Actions guarded by a password record a mode in mLockMode, open the lock dialog,
 * and resume in onSketchpadLockInputFragmentLockOff once it reports success. Long batch jobs
 * (delete, separate, export) do one item per Handler message or post, so the progress dialog
 * advances and a cancel flag can stop between items. onCreate must run init, initFragment,
 * initHandler and initReceiver before state is restored and the fragments are attached, because
 * the later steps read the fields these set up.
 */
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
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridView;
import android.widget.ListView;
import com.almero.app.skypen.SkyPenConst;
import com.almero.app.skypen.SkyPenFeature;
import com.almero.app.skypen.permission.RequiredPermissionsActivity;
import android.app.FragmentTransaction;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import com.almero.app.skypen.SkyPenProvider;
import com.almero.app.skypen.adapter.SharedListAdapter;
import java.util.Collections;
import android.view.KeyEvent;
import android.view.SoundEffectConstants;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.provider.SearchRecentSuggestions;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.widget.Button;
import android.widget.FrameLayout;
import com.almero.app.skypen.adapter.SimpleAdapter;
import com.almero.app.skypen.page.customview.lFilter;
import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import android.content.DialogInterface.OnClickListener;
import android.widget.CursorAdapter;
import android.widget.SearchView.OnQueryTextListener;
import android.widget.SearchView.OnSuggestionListener;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import java.util.Arrays;
import android.content.res.Configuration;
import com.almero.app.skypen.component.SkyWheelSortingPicker;
import java.util.Set;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.content.ContentUris;
import android.text.format.DateFormat;
import com.almero.app.skypen.data.fileinfo.SkyPenDataNormalByte;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FilterQueryProvider;
import android.widget.Filterable;
import android.widget.PopupMenu;

/**
 * Callback target for the top-level list and grid fragments, the gallery, the viewer, the lock
 * dialog, SD card events, the search view and the template dialog. The sub-folder fragments get
 * separate anonymous callbacks, so every method implemented here always refers to mFolderList or
 * mFolderThumbList, never to the sub-folder pair.
 */
public class SkyPenMain extends Activity
			implements SearchView.OnQueryTextListener, SkyPenViewFragment.Callback,
					FolderGridFragment.Callback, FolderListFragment.Callback,
					GalleryFragment.Callback, SdCardListener, SearchView.OnSuggestionListener,
					LockInputFragment.Callback, TemplateDialogListener {
	
	
	    /**
	     * Guards the Log.e calls; it is static but not final, so setting it to true turns on the
	     * tracing in onCreate and onKeyUp.
	     */
	    private static boolean LOG = false;
	    private static final String TAG = "SketchPadMain";
	    
	    /**
	     * Message codes for mHandler; initHandler switches on the same values written as literals:
	     * 1 ends the loading-dialog timer, 2 shows the soft keyboard, 3 advances the PSF import
	     * progress text.
	     */
	    public static final int HANDLE_EVENT_UPDATE = 1;
	    public static final int HANDLE_EVENT_IMESHOW = 2;
	    public static final int HANDLE_EVENT_IMPORT_PSF = 3;
	    
	    /**
	     * Password modes stored in mLockMode by showPasswordInput.
	     * onSketchpadLockInputFragmentLockOff switches on the same numbers, and several callers
	     * pass them as literals (for example 9, 10, 12), so a value here cannot change without
	     * changing those literals and the switch.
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
	     * Fragment tags. The findFragmentByTag calls and transactions use these same strings as
	     * literals, so a renamed tag must be renamed in those calls too; the tags are how
	     * fragments recreated by the framework are found again after a configuration change.
	     */
	    public static final String FOLDER_GRID_FRAGMENT_KEY = "SketchPadMain.SketchpadFolderGridFragment";
	    public static final String FOLDER_LIST_FRAGMENT_KEY = "SketchPadMain.SketchpadFolderListFragment";
	    public static final String GRID_FRAGMENT_KEY = "SketchPadMain.SketchpadGridFragment";
	    public static final String GALLERY_FRAGMENT_KEY = "SketchPadMain.SketchpadGalleryFragment";
	    public static final String VIEW_FRAGMENT_KEY = "SketchPadMain.SkyPenViewFragment";
	    public static final String LOCK_INPUT_DIALOG_KEY = "SketchPadMain.SketchpadLockInputFragment";
	    
	    /**
	     * Tags for the sub-folder list and grid, which show the contents of mProcessFolderId in
	     * the side pane.
	     */
	    public static final String SUB_FOLDER_LIST_FRAGMENT_KEY = "SketchPadMain.SketchpadSubFolderListFragment";
	    public static final String SUB_FOLDER_GRID_FRAGMENT_KEY = "SketchPadMain.SketchpadSubFolderGridFragment";
	        
	    /**
	     * Keys for the saved instance state; onSaveInstanceState and restoreInstanceState spell
	     * the same strings out as literals, so both must match any change here.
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
	     * Values of mViewState: -1 before the first layout decision, 0 when only the folder list
	     * is shown, 1 when the wide layout shows list, sub-folder pane, gallery and viewer side by
	     * side.
	     */
	    private static final int STATE_INIT = -1;
	    private static final int STATE_FOLDER_VISIBLE = 0;
	    private static final int STATE_WIDE_VISIBLE = 1;
	    
	    /**
	     * Most handlers branch on this value; FRAG_FRONT and FRAG_REAR are compared against it as
	     * well.
	     */
	    private int mViewState = STATE_INIT;
	    
	    /**
	     * Custom root layout that owns the panes; its getPaneState values 2, 3, 6 and 7 are tested
	     * in key handling and delete-mode restore.
	     */
	    private SkyPenMainLayout mMainLayout; 
	    
	    /**
	     * The lock, empty and viewer overlays exist only in the wide and tablet layouts;
	     * initFragment looks them up only there, so they stay null on the narrow layout and code
	     * that touches them is reached through wide-only paths.
	     */
	    private RelativeLayout mLockLayout;
	    private RelativeLayout mEmptyLayout;
	    private RelativeLayout mViewLayout;
	    
	    /**
	     * Shows either the locked-file or the locked-folder text on the lock overlay.
	     */
	    private TextView mLockText;
	    
	    /**
	     * Only read in the shown code: when true, onCreate starts selection mode and both
	     * long-click popups return without showing.
	     */
	    private boolean mAttachMode;
	    /**
	     * Pane state restored from the bundle; 6 and 7 pick the folder or sub-folder full pane
	     * when delete mode is restored, and gotoDeleteMode resets it to 0.
	     */
	    private int mPaneState;
	    /**
	     * Set by startResolvedActivity when a share target is launched, so the chooser's dismiss
	     * listener knows not to delete the shared URI.
	     */
	    private boolean mClick;
	    /**
	     * True selects the grid fragment pair, false the list pair; every operation on the lists
	     * checks it to decide which fragment to address.
	     */
	    private boolean mFolderThumb = false;
	    
	    /**
	     * Top-level grid of notes and folders, used while mFolderThumb is true.
	     */
	    private FolderGridFragment mFolderThumbList;
	 	private FolderListFragment mFolderList;
	 	/**
	 	 * Grid that lists the notes inside mProcessFolderId in the side pane.
	 	 */
	 	private FolderGridFragment mSubFolderThumbList;
	 	private FolderListFragment mSubFolderList;
	 	/**
	 	 * Strip of pages for the note mFirstPageId; its "folder id" is that first-page id.
	 	 */
	 	private GalleryFragment mThumbGallery;
	 	/**
	 	 * Viewer pane; created lazily by initView when the gallery first reports in or onResume
	 	 * finds it missing.
	 	 */
	 	private SkyPenViewFragment mView;
	 	
	 	/**
	 	 * Opens the full-screen viewer; the edit and favorite buttons below live in the inflated
	 	 * action view.
	 	 */
	 	private ImageButton mFullView;
	 	private ImageButton mFloatAddBtn;
	 	private ImageButton mViewEdit;
	 	private ImageButton mViewFavorit;
	 	
	 	/**
	 	 * Container that receives the inflated action_view_wide buttons.
	 	 */
	 	private LinearLayout mViewButtons;
	 	
	 	private View mViewButton;
	 		    
	    /**
	     * Id of the page shown in the viewer; 0 means none, which makes updateView skip the
	     * refresh.
	     */
	    private int mSketchId = 0;
	    /**
	     * First-page id of the note selected in the top-level list; -1 while a folder or a
	     * sub-folder note is selected. Many actions use it when it is not -1 and otherwise fall
	     * back to mSubFirstPageId.
	     */
	    private int mFirstPageId;
	    /**
	     * -1 while no password prompt is pending; otherwise one of the PASSWORD_ modes. While it
	     * is not -1, menu items and most key events are ignored and showPasswordInput refuses a
	     * second prompt.
	     */
	    private int mLockMode = -1;
	    /**
	     * Pending sort code chosen in the sort dialog; the codes used are 0, 1, 16, 17 and 33, and
	     * onSort writes it to SettingInfo.mSort only when it differs.
	     */
	    private int mSort_select;
	    
	    /**
	     * Active search text, or null for no filter; pushed into the top-level fragment with
	     * setSearch before each refresh.
	     */
	    private String mSearch;
	    /**
	     * Note name taken from an imported PDF file name, handed to the background save service in
	     * getImgMakeNote and then cleared.
	     */
	    private String mMakeNoteName = null;
	    
	    /**
	     * Search action view; replaced each time the options menu is created.
	     */
	    private SearchView mSearchView; 
	    private MenuItem mSearchMenu;
	    
	    /**
	     * The same id is the target of the folder lock, rename, cover and delete actions, and -1
	     * when no folder is selected.
	     */
	    private int mProcessFolderId;  // SUB_FOLDER_LIST 선택한 번호 저장.
	    /**
	     * Folder whose contents the top-level list shows; 0 is the root. Values above 0 enable the
	     * up button, show the folder name as title and swap add-folder for cover edit.
	     */
	    private int mFolderId;
	    /**
	     * User template id returned with template set 15, passed on by createTemplate.
	     */
	    private int mTemplateUserId;
	    
	    /**
	     * True while the list shows check boxes for deleting; the back key and the end of a delete
	     * run clear it through gotoNormalMode.
	     */
	    private boolean mDeleteMode;
		/**
		 * While true, updateActionBar returns at once, so the search expand listener's hidden
		 * items stay hidden.
		 */
		private boolean mSearching;
	    /**
	     * Set when the secret note view was unlocked; onResume then starts that view and clears
	     * the flag.
	     */
	    private boolean mStartSecretVnote; 
	    
	    private Uri mShared_uri = null;
	    /**
	     * Folder rename dialog; its dismiss listener clears both this field and mInputNameView.
	     */
	    private AlertDialog mAddFolderPopup;
	    
	    /**
	     * Image path to use as the background of the next new note; createTemplate passes it once
	     * and clears it.
	     */
	    private String mBackImgPath = null;
	    
	    /**
	     * Phase of the PSF import progress text: 0 then 1 then 2, and the third message dismisses
	     * the dialog and returns to 0.
	     */
	    private int mPsfState = 0;
	    /**
	     * Output path of the last PDF export, used for the media scan when the export result
	     * arrives.
	     */
	    private String mPdfFilePath = "";
	    
	    /**
	     * Receives the draw-result broadcast registered in onCreate.
	     */
	    private DrawResultEvent mDrawResult = new DrawResultEvent();
	    
	    /**
	     * Target folder kept while the password for a locked folder is asked (mode 12).
	     */
	    private int mMoveFolderId;
	    /**
	     * True when the window has an explicit positive width and height, which the code treats as
	     * a split window.
	     */
	    private boolean mDualWindow;
	    /**
	     * Makes the list and grid init callbacks run their first-load setup only once.
	     */
	    private boolean mStart;
		
		/**
		 * Page ids queued for deletion; mDeleteRunnable walks them through mDelete.
		 */
		private List<Integer> mDeleteItem;
		private HashSet<Integer> mJoneItem;
		/**
		 * Page ids of the note being separated; a set, so each id is processed once.
		 */
		private HashSet<Integer> mSetperateIds;
		/**
		 * Folder ids removed after all their notes have been deleted.
		 */
		private List<Integer> mDeleteFolderItem;
		
		/**
		 * Name of page 0 of the note being separated; separated pages are named after it with a
		 * numeric suffix.
		 */
		private String mSetperatePrecessName;
		
		/**
		 * Runs mDeleteRunnable and mSeperateRunnable one step per post on the main thread.
		 */
		private Handler mRunner;
		/**
		 * Drives the JPG, PSF and PDF exports one page per message; replaced for each export.
		 */
		private Handler mExportFilehandler = null;
		/**
		 * Main-thread handler for the message codes 1 to 3; background code sends to it instead of
		 * touching dialogs directly.
		 */
		private Handler mHandler;
		
		/**
		 * Indeterminate loading dialog for storage sync and image import; while it exists, popup
		 * and importJpgPopup do nothing.
		 */
		private ProgressDialog mDialog;
		
		/**
		 * Non-null while selection (action) mode is active; set in onCreateActionMode and cleared
		 * in onDestroyActionMode.
		 */
		private ActionMode mSelectionMode;
		
		/**
		 * Folder chooser adapter; closed before a new one is built and in onDestroy.
		 */
		private SimpleFolderTitleAdapter mFolderTitleAdapter;
		
		private ActionBar mActionBar;
		private Menu mMenu;
		
		/**
		 * Shared toast handed to Util.callToast.
		 */
		private Toast mToast = null;
		
		/**
		 * True while a batch runs; the cancel buttons set it false so the next step stops, and the
		 * selection delete action is ignored while it is true.
		 */
		private boolean mRunning = false;
		
		/**
		 * Background task for sync and imports; cancelled when its dialog is dismissed or the
		 * activity is destroyed.
		 */
		private AsyncTask<Void, Void, Void> mAsyncTask;
		
		/**
		 * Set before finishing with a result; onResume then returns early.
		 */
		private boolean mFinish;
		
		/**
		 * Whether notes on the secondary storage are included; when false, the delete queries add
		 * "locate = 0" to their filter.
		 */
		private boolean mLoadSd = false;
		/**
		 * Last seen secondary-storage state; onResume and isSdCardAction compare it with the
		 * current state to detect a mount change.
		 */
		private String mSdMount;
		/**
		 * Registered in onResume through initSdCard and removed in onPause through exitSdCard.
		 */
		private SdCardEvent mSdCardReceiver;
		/**
		 * Charging, battery and background-save receiver; registered in initReceiver and removed
		 * in onDestroy.
		 */
		private BroadcastReceiver mServiceReceiver;
		/**
		 * True when the wide layout is in use; changed on rotation by onConfigurationChanged.
		 */
		private boolean mWideDisplay = false;
		
		/**
		 * Open-folder dialog shown after an export completes.
		 */
		private AlertDialog mOpenFolderPopup;
		/**
		 * Set in onDestroy so a pending delete step stops instead of touching released fields.
		 */
		private boolean mPausing;
	    /**
	     * True between onPause and onResume; showPasswordInput and onWindowAttributesChanged do
	     * nothing meanwhile.
	     */
	    private boolean mOnPause;
	    /**
	     * Both flags are written from the sync background thread and read on the main thread,
	     * hence volatile: this one means the sync has finished.
	     */
	    private volatile boolean mPopupDismiss;
		/**
		 * Means the minimum display time of the loading dialog has passed.
		 */
		private volatile boolean mPopupTimeUp;
		
		/**
		 * Dialog that offers to create a password before locking.
		 */
		private AlertDialog mPasswordDialog;
		
		/**
		 * True when the activity was recreated; an empty list then does not open the editor for a
		 * first note.
		 */
		private boolean mRestart;
		
		/**
		 * Plain sort dialog, used when the wheel picker feature is off.
		 */
		private AlertDialog mSortListPopup;
		private SkyWheelSortingPickerDialog mSkySortListPopup;
		
		/**
		 * Import type chooser; also dismissed in onDestroy.
		 */
		private Dialog mImportPopup;
		/**
		 * Name field of the rename dialogs; handler message 2 shows the keyboard for it.
		 */
		private EditText mInputNameView;
		
		/**
		 * Progress dialog of a PSF import; handler message 3 changes its text and finally
		 * dismisses it.
		 */
		private ProgressDialog mImportPsfDialog;
		
		/**
		 * The popups below are kept as fields so onResume, isSdCardAction and onDestroy can
		 * dismiss them.
		 */
		private Dialog mLocationPopupList;
		private Dialog mSharePopup;
		private Dialog mLongPopup;
		private Dialog mDeletePopup;
		private Dialog mSelectMenuPopup;		
		/**
		 * Iterator over mDeleteItem or mSetperateIds; the delete and separate runnables consume
		 * one id per post.
		 */
		private Iterator<Integer> mDelete;
		
		/**
		 * Progress dialog shared by delete, separate and the exports; a new job replaces it.
		 */
		private ProgressDialog mProgressDialog = null;
		/**
		 * Progress of the background note save started by getImgMakeNote; advanced by
		 * BG_SAVE_COMPLETE broadcasts.
		 */
		private ProgressDialog mAddNoteDialog = null;
		
		/**
		 * Callback of the current or last selection mode; used to update the selected-count title.
		 */
		private SelectionModeCallback mLastSelectionModeCallback;
		
		/**
		 * First-page id of the note long-pressed in the sub-folder pane; -1 when the selection
		 * came from the top-level list.
		 */
		private int mSubFirstPageId;
		
		/**
		 * Shared listener for the wide layout's view, edit and favorite buttons.
		 */
		private View.OnClickListener viewButtonClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks are ignored while the long-press menu is open or a password prompt is
				// pending.
				if ((mLongPopup == null || !mLongPopup.isShowing()) && mLockMode == -1) {
					if (v.getId() == R.id.ImgBtn_View) {
						gotoViewMode();
					} else {
						// Edit and favorite are handled by the viewer itself.
						mView.onClick(v);
						// After a favorite toggle the list and the gallery are refreshed so they
						// show the new state.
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
		 * Sub-folder list callbacks; only item click and item long click react, the others are
		 * left empty.
		 */
		FolderListFragment.Callback subFolderListCallback = new FolderListFragment.Callback() {
			@Override
			public void onSketchpadFolderListFragmentNoView() {}
			
			@Override
			public void onSketchpadFolderListFragmentOnChangeCallBack(int index) {}
			
			@Override
			public void onSketchpadFolderListFragmentInitCallBack(int position) {}
			
			// Opens the note chosen in the side pane: the top-level list switches to that folder
			// and selects the note.
			@Override
			public void onSketchpadFolderListFragmentItemClickCallBack(int index, boolean checkLock) {
				mMainLayout.showWidePane();
				mFolderId = mProcessFolderId;
				// Search is cleared first so the folder's contents are not filtered by an earlier
				// query.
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
				// Selects in the top-level list the same note that is current in the side pane.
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
			
			// Long press on a note in the side pane opens the note menu, behind the password if
			// the note is locked.
			@Override
			public void onSketchpadFolderListFragmentItemLongClickCallBack(int index, boolean checkLock) {
				// Recorded before the password check so the menu, or the later mode 8 resume, acts
				// on this note.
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
		 * Grid counterpart of subFolderListCallback, acting on the grid fragment pair.
		 */
		FolderGridFragment.Callback subFolderGridCallback = new FolderGridFragment.Callback() {
			@Override
			public void onSketchpadFolderGridFragmentNoView() {}
			
			@Override
			public void onSketchpadFolderGridFragmentOnChangeCallBack(int index) {}
			
			@Override
			public void onSketchpadFolderGridFragmentInitCallBack(int position) {}
			
			// Same steps as the list version: open the folder in the top-level grid and select the
			// note from the side pane.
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
				// Current note of the side-pane grid becomes the selected note of the top-level
				// grid.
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
			
			// Long press in the side-pane grid; same password rule as the list version.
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
				// Iterator exhausted: the run ends, the dialog goes and a completion toast is
				// shown. Unlike the delete runnable, this one does not check mRunning.
				if (!mDelete.hasNext()) {
					mRunning = false;
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
						mProgressDialog = null;
					}
					Util.callToast(mToast, R.string.separation_complete);
				} else {
					// The run pulls the next id and checks whether another follows; the last page
					// is flagged differently when the row is updated.
					int id = mDelete.next();
					boolean more = mDelete.hasNext();
					boolean cover = false;
					// The note's own first page, from the top-level list or from the side pane,
					// keeps its cover; the other pages get their cover cleared.
					if (mFirstPageId != -1 && id == mFirstPageId) {
						cover = true;
					} else if (id == mSubFirstPageId) {
						cover = true;
					}
					// The current progress count is the suffix base: the first page processed
					// becomes Name_1, the second Name_2, and so on.
					setPagesToSketch(id, mProgressDialog.getProgress(), mSetperatePrecessName, more, cover);
					mProgressDialog.incrementProgressBy(1);
					// Re-posting instead of looping returns control to the main thread between
					// pages, so the progress bar is drawn.
					mRunner.post(SkyPenMain.this.mSeperateRunnable);
				}
			}
		};
		
		// Deletes one note per run and re-posts itself until all notes are done
		private final Runnable mDeleteRunnable = new Runnable() {
			@Override
			public void run() {
				// Continues only while the run is active and the activity is not being destroyed;
				// the cancel button clears mRunning.
				if (mRunning && !mPausing) {
					if (!mDelete.hasNext()) {
						mRunning = false;
						// Folders are removed only after every queued note in them has been
						// deleted.
						if (mDeleteFolderItem != null && mDeleteFolderItem.size() > 0) {
							Util.processFolderDelete(SkyPenMain.this, mDeleteFolderItem);
						}
						// Leaves delete mode and refreshes the list before the dialog is
						// dismissed.
						gotoNormalMode();
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
							mProgressDialog = null;
							Util.callToast(mToast, R.string.deleted);
						}
					} else {
						int id = mDelete.next();
						deleteNoteById(id);
						mProgressDialog.incrementProgressBy(1);
						mRunner.post(SkyPenMain.this.mDeleteRunnable);
					}
				} else if (mLastSelectionModeCallback != null) {
					String title = String.format(getResources()
							.getQuantityString(R.plurals.selected_message_count, 0), Integer.valueOf(0));
					mLastSelectionModeCallback.setTitleUpdate(title);
					mLastSelectionModeCallback.updateActionMode();
				}
			}
		};
		
		/**
		 * Releases views, dismisses every dialog that may still be showing, cancels the background
		 * task, unregisters the receivers and recycles the window's views. onCreate may have
		 * returned early for permissions, so each field is checked for null first.
		 */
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
			
		 	// Unregisters the SD card receiver before the field is cleared.
		 	if (mSdCardReceiver != null) {
		 		exitSdCard();
		 		mSdCardReceiver = null;
		 	}
		 	
			if (mDialog != null) {
				
				mDialog.dismiss();
				mDialog = null;
			}
			if (mAsyncTask != null) {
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
	    
		    // Set before the lists are cleared so a delete step already posted returns without
		    // working.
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
	    	
		    // unregisterReceiver throws IllegalArgumentException for a receiver that was never
		    // registered, which happens when onCreate returned early for permissions.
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
			
			// Registered in initReceiver, which runs only after the permission and canvas-size
			// checks pass.
			if (mServiceReceiver != null) {
			
				unregisterReceiver(mServiceReceiver);
			}
			
			if (mFolderTitleAdapter != null) {
				
				mFolderTitleAdapter.close();
				mFolderTitleAdapter = null;
			}
			
			// Walks the window's view tree so its drawables are released before the activity goes.
			Window win = getWindow();
			if (win != null) {
				View root = win.getDecorView();
				RecycleUtils.recursiveRecycle(root);
			}
			System.gc();
			
	        super.onDestroy();
		}

    /**
     * Request codes. Several calls pass the same numbers as literals (18, 20, 21, 24, 25, 26), and
     * onActivityResult compares against these names; other codes used here, such as 1, 2, 4, 5 and
     * 7, have no special handling.
     */
    private static final int INTENT_SEARCH = 3;
    private static final int INTENT_MOVE = 6;
    private static final int INTENT_WEB = 9;
    private static final int INTENT_PDF_IMAGE_IMPORT = 13;
    private static final int INTENT_PDF_IMAGE_MAKE_NOTE = 14;
    private static final int INTENT_PDF_IMPORT = 15;
    private static final int INTENT_PDF_NOTE_MAKE_NOTE = 16;
    private static final int INTENT_CAMERA = 17;
    private static final int INTENT_PASSWORD = 18;
    private static final int INTENT_REFRESH = 19;
    private static final int INTENT_SKYPENMOVE = 20;
    private static final int INTENT_TEMPLATE = 21;
    private static final int INTENT_SECRET_VNOTE = 24;
    private static final int INTENT_SECRET_EXPORT = 25;
    private static final int INTENT_SECRET_MOVE = 26;

    /**
     * Compared with mViewState: FRAG_FRONT (1) is the wide state and FRAG_REAR (0) the folder-only
     * state.
     */
    private static final int FRAG_FRONT = 1;
    private static final int FRAG_REAR = 0;

	/**
	 * Builds the screen: storage paths, canvas size, layout choice, fragments, handler and
	 * receivers, then restores state and picks the folder-only or wide state.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without the required permissions the permission screen is started and nothing else is
		// set up; onDestroy must cope with the null fields this leaves.
		if(RequiredPermissionsActivity.startPermissionActivity(this)) return;
		if (LOG)
			Log.e("SketchPadMain", "onCreate()");

		int tempStatus = -1;
		mDualWindow = false;
		// Zero resources means no enter animation.
		overridePendingTransition(0, 0);

		setDefaultKeyMode(DEFAULT_KEYS_DISABLE);
		// Loads the model feature flags that the following storage and layout branches read.
		SkyPenFeature.setModelFeature();
		if (SkyPenFeature.USE_SDCARD_STORAGE) {
			SkyPenConst.SDCARD_PATH = Environment
					.getExternalStorageDirectory().toString();
			SkyPenConst.DEFAULT_PATH = "/.almero.sketchpad";
		}
		if (SkyPenFeature.USE_MARKET || SkyPenFeature.USE_APPSPLAY) {
			SkyPenConst.setDataPathForMarket();
		}

		// The canvas size is computed once and kept in SettingInfo; if it still has no positive
		// size the app cannot draw, so the activity ends.
		if (SettingInfo.mSize[0] <= 0 || SettingInfo.mSize[1] <= 0) {
			SettingInfo.mSize = SettingInfo.getCanvasSize(this);
			if (SettingInfo.mSize[0] <= 0 || SettingInfo.mSize[1] <= 0) {
				Util.callToast(mToast, R.string.size_error);
				this.finish();
				return;
			}
		}
		mToast = Toast.makeText(this, R.string.inputcontent, Toast.LENGTH_SHORT);

		// Wide-display devices always use the wide layout but set mWideDisplay only when the
		// screen is landscape; tablets always use it and are always wide; everything else gets the
		// narrow layout.
		if (getResources().getBoolean(R.bool.wide_display)) {
			final Window win = getWindow();
			if (win != null) {
				int screenHeight = win.getWindowManager().getDefaultDisplay()
						.getHeight();
				int screenWidth = win.getWindowManager().getDefaultDisplay()
						.getWidth();
				// Without a navigation bar the real display size is used, so the width includes
				// the area a bar would take.
				if(SkyPenFeature.USE_SELECTABLE_NAVIBAR_SHOW && !Util.hasNavigationBar()) {
					Point p = new Point();
					win.getWindowManager().getDefaultDisplay().getSize(p);
					screenWidth = p.x;
				}
				WindowManager.LayoutParams parm = (WindowManager.LayoutParams) win
						.getDecorView().getLayoutParams();
				// A decor view with explicit positive size is treated as a sized window, which
				// keeps the narrow behaviour even on a landscape screen.
				if (parm != null && parm.width > 0 && parm.height > 0) {
					mWideDisplay = false;
				} else if (screenWidth > screenHeight) {
					mWideDisplay = true;
				}
			}
			setContentView(R.layout.list_main_wide);
		} else if (getResources().getBoolean(R.bool.tablet)) {
			setContentView(R.layout.list_main_wide);
			mWideDisplay = true;
		} else {
			setContentView(R.layout.list_main);
		}
		// The action bar shows the home icon and the title; updateActionBar adjusts the rest
		// later.
		mActionBar = getActionBar();
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME
				| ActionBar.DISPLAY_SHOW_TITLE);

		// Order matters: init reads the intent and config, initFragment finds the views that later
		// steps use, and the handler must exist before any popup posts to it.
		init();
		initFragment();
		initHandler();
		initReceiver();
		// Receives results from the drawing screen; unregistered in onDestroy.
		registerReceiver(mDrawResult, new IntentFilter(
				"com.almero.app.skypen.draw_result"));

		// A saved state means recreation: mRestart stops the empty list from opening the editor
		// again.
		if (savedInstanceState != null) {
			mRestart = true;
			restoreInstanceState(savedInstanceState);
		}
		// Attaches the fragment pair matching the saved mode; each changeTo method reuses a
		// fragment recreated by the framework under the same tag.
		if (mFolderThumb) {
			changeToFolderThumb();
			changeToSubFolderThumb();
		} else {
			changeToFolderList();
			changeToSubFolderList();
		}
		initThumbGallery();

		// The layout sizes its panes from the screen width, with the narrow or wide rules
		// depending on mWideDisplay.
		Window win = getWindow();
		if (win != null) {
			int screenWidth = win.getWindowManager().getDefaultDisplay()
					.getWidth();
			if(SkyPenFeature.USE_SELECTABLE_NAVIBAR_SHOW && !Util.hasNavigationBar()) {
				Point p = new Point();
				win.getWindowManager().getDefaultDisplay().getSize(p);
				screenWidth = p.x;
			}
			
			if (!mWideDisplay) {
				mMainLayout.setDevicePortWidth(screenWidth);
			} else {
				mMainLayout.setDeviceLandWidth(screenWidth);
			}
		}

		// gotoFolderMode and gotoWideMode do nothing when the state already matches, so a restored
		// state is copied to tempStatus and mViewState reset to -1. For example, a restored 1
		// becomes tempStatus 1, and gotoWideMode then sets 1 and shows the wide pane.
		if (mViewState == -1) {
			if (!mWideDisplay) {
				gotoFolderMode(false);
			} else {
				gotoWideMode();
			}
		} else {
			tempStatus = mViewState;
			mViewState = -1;
		}

		switch (tempStatus) {
		case 0:
			gotoFolderMode(false);
			break;
		case 1:
			gotoWideMode();
			break;

		}

		// On narrow wide-display devices in folder-only mode the list keeps no checked item.
		if (!getResources().getBoolean(R.bool.wide_display)) {
			if (mViewState == 0) {
				if (mFolderThumb) {
					mFolderThumbList
							.setChoiceMode(GridView.CHOICE_MODE_NONE);
				} else {
					mFolderList.setChoiceMode(ListView.CHOICE_MODE_NONE);
				}
			}
		}

		// A lock dialog recreated with the activity lost its callback, so the callback is set
		// again while a prompt was pending.
		if (mLockMode != -1) {
			LockInputFragment fm = (LockInputFragment) getFragmentManager()
					.findFragmentByTag("SketchPadMain.SketchpadLockInputFragment");
			if (fm != null)
				fm.setCallBack(this);
		}
		// Delete mode is restored with the full pane it used: 6 for the folder list, 7 for the
		// sub-folder list.
		if (mAttachMode) {
			updateSelectionMode(false, false);
		} else if (mDeleteMode) {
			if (mPaneState == 6) {
				mMainLayout.showFolderFullPane();
			} else if (mPaneState == 7) {
				mMainLayout.showSubFolderFullPane();
			}
			gotoDeleteMode();
		}
	}

	/**
	 * Saves the ids and modes that restoreInstanceState reads; the literal keys match the
	 * BUNDLE_KEY_ constants.
	 */
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putInt("NotePadFolderList.Status", mViewState);
		outState.putInt("SketchPadMain.mFolderId", mFolderId);
		outState.putInt("SketchPadMain.mFirstPageId", mFirstPageId);
		outState.putInt("SketchPadMain.mProcessFolderId", mProcessFolderId);
		outState.putInt("SketchPadMain.SketchId", mSketchId);
		outState.putInt("NotePadFolderList.LockMode", mLockMode);
		outState.putBoolean("NotePadFolderList.DeleteMode", mDeleteMode);
		// Pane state is read from the layout rather than from mPaneState, so the current pane is
		// kept.
		outState.putInt("NotePadFolderList.PaneState",
				mMainLayout.getPaneState());
	}

	/**
	 * Reads the saved ids and modes, then adapts the view state to the layout chosen in onCreate.
	 */
	private void restoreInstanceState(final Bundle savedInstanceState) {
		mViewState = savedInstanceState.getInt("NotePadFolderList.Status");
		mFolderId = savedInstanceState.getInt("SketchPadMain.mFolderId");
		mFirstPageId = savedInstanceState.getInt("SketchPadMain.mFirstPageId");
		mProcessFolderId = savedInstanceState
				.getInt("SketchPadMain.mProcessFolderId");
		mSketchId = savedInstanceState.getInt("SketchPadMain.SketchId");
		mLockMode = savedInstanceState.getInt("NotePadFolderList.LockMode");
		mDeleteMode = savedInstanceState
				.getBoolean("NotePadFolderList.DeleteMode");
		mPaneState = savedInstanceState.getInt("NotePadFolderList.PaneState");

		// The wide layout always resumes in the wide state; a narrow one turns a saved wide state
		// into folder-only and reattaches the viewer callback.
		if (mWideDisplay) {
			mViewState = 1;
		} else {
			if (mViewState == 1) {
				mViewState = 0;
				SkyPenViewFragment fm = (SkyPenViewFragment) getFragmentManager()
						.findFragmentByTag("SketchPadMain.SkyPenViewFragment");
				if (fm != null)
					fm.setCallback(this);
			}
		}
	}

	/**
	 * Marks the pause so no password prompt opens, closes the share chooser and stops listening
	 * for SD card events until onResume.
	 */
	@Override
	protected void onPause() {
		mOnPause = true;
		if (mSharePopup != null) {
			mSharePopup.dismiss();
			mSharePopup = null;
		}
		super.onPause();

		if (mSdCardReceiver != null)
			exitSdCard();

	}

	/**
	 * Rechecks permission and canvas size, handles a pending secret note view, resyncs if the
	 * storage state changed, makes sure a list item is selected and reacts to split-window
	 * changes.
	 */
	@Override
	protected void onResume() {
		mOnPause = false;
		super.onResume();
		// Without storage permission nothing below runs.
		if (Util.getStoragePermission() == -1)
			return;
		if (SettingInfo.mSize[0] <= 0 || SettingInfo.mSize[1] <= 0) {
			SettingInfo.mSize = SettingInfo.getCanvasSize(this);
			if (SettingInfo.mSize[0] <= 0 || SettingInfo.mSize[1] <= 0) {
				Util.callToast(mToast, R.string.size_error);
				this.finish();
				return;
			}
		}

		// The secret note view is started here, after the unlock screen returned and this activity
		// is back in front.
		if (mStartSecretVnote) {
			mStartSecretVnote = false;
			Intent intent = new Intent();
			intent.setAction("com.almero.app.safebox.view.v_note");
			startActivity(intent);
		} else {
			Util.setLockRecentApp(this, false);
		}

		// The activity is finishing with a result, so no refresh is done.
		if (mFinish)
			return;
		// The receiver was removed in onPause and is registered again.
		if (mSdCardReceiver == null)
			initSdCard();

		// Storage was mounted or unmounted while paused: running work and popups are dropped,
		// search is cleared and the lists are told whether to load secondary storage before a new
		// sync runs.
		if (!mSdMount.equals(Util.get2ndExternalStorageState())) {
			if (mAsyncTask != null) {
				mAsyncTask.cancel(true);
				mAsyncTask = null;
			}
			if (mLongPopup != null) {
				mLongPopup.dismiss();
			}
			if (mSharePopup != null) {
				mSharePopup.dismiss();
			}
			if (mLocationPopupList != null) {
				mLocationPopupList.dismiss();
			}
			if (mDeletePopup != null) {
				mDeletePopup.dismiss();
			}
			if (mSelectMenuPopup != null) {
				mSelectMenuPopup.dismiss();
			}
			if (mOpenFolderPopup != null) {
				mOpenFolderPopup.dismiss();
			}
			if (mSortListPopup != null) {
				mSortListPopup.dismiss();
			}
			if (mSkySortListPopup != null) {
				mSkySortListPopup.dismiss();
			}
			// The new state is recorded before popup() starts the sync, so the next comparison
			// sees no change.
			mSdMount = Util.get2ndExternalStorageState();
			mSearch = null;
			if (mFolderThumb) {
				mFolderThumbList.setSearch(mSearch);
			} else {
				mFolderList.setSearch(mSearch);
			}

			if (mSearchView != null) {
				mSearchView.setQuery("", false);
				mSearchView.clearFocus();
			}
			// Secondary storage notes are loaded only when the card is mounted.
			if (Util.get2ndExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				mLoadSd = true;
			} else {
				mLoadSd = false;
			}
			if (mFolderThumb) {
				mFolderThumbList.setLoadSD(mLoadSd);
			} else {
				mFolderList.setLoadSD(mLoadSd);
			}

			mThumbGallery.setLoadSD(mLoadSd);

			// Shows the loading dialog and runs the sync in the background.
			popup();
		}

		// The viewer fragment may not exist yet if the gallery never reported in.
		if (mView == null) {
			initView();
		}

		// An empty list gets the full folder pane; otherwise, when nothing is selected, the first
		// item is selected.
		if (mMainLayout != null) {
			if (mFolderThumb) {
				if (mFolderThumbList.getCount() == 0) {
					mMainLayout.showFolderFullPane();
				} else {
					// A negative position means no selection; the list is refreshed and its first
					// item's id selected.
					if (mFolderThumbList.getCurrentPos() < 0) {
						mFolderThumbList.listAdapterRefresh();
						int id = mFolderThumbList.getSketchId(0);
						mFolderThumbList.setCurrentPosBySketchId(id);
					}
				}
			} else {
				if (mFolderList.getCount() == 0) {
					mMainLayout.showFolderFullPane();
				} else {
					if (mFolderList.getCurrentPos() < 0) {
						mFolderList.listAdapterRefresh();
						int id = mFolderList.getSketchId(0);
						mFolderList.setCurrentPosBySketchId(id);
					}
				}
			}

			// A root view with explicit positive size means a split (dual) window
			boolean dual = false;
			WindowManager.LayoutParams params = (WindowManager.LayoutParams) mMainLayout.getRootView()
					.getLayoutParams();
			if (params != null && params.width > 0 && params.height > 0) {
				dual = true;
			}

			// When the split-window state flips, the layout width is updated and the configuration
			// handling rerun; it returns here because onConfigurationChanged refreshes the menu
			// itself.
			if (mDualWindow != dual && mMainLayout != null) {
				mDualWindow = dual;
				if (params != null) {
					mMainLayout.onDualWidthChange(params.width);
				}
				onConfigurationChanged(this.getResources().getConfiguration());
				return;
			} else if (mDualWindow && mMainLayout != null) {
				mMainLayout.onDualWidthChange(params.width);
			}

		}

		
		// Brings the menu in line with the counts loaded while paused.
		updateActionBar();
	}

	/**
	 * Finds the wide-layout panes and buttons and sets up the floating add button. On the narrow
	 * layout only mMainLayout and the floating button are set.
	 */
	private void initFragment() {
		mMainLayout = (SkyPenMainLayout) findViewById(R.id.mainLayout);

		// Only the wide and tablet layouts contain these views.
		if (getResources().getBoolean(R.bool.wide_display) || getResources().getBoolean(R.bool.tablet)) {

			mLockLayout = (RelativeLayout) findViewById(R.id.lock_layout);
			// Tapping the lock overlay asks for the password with mode 0, which reopens the
			// current item on success.
			mLockLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View arg0) {
					showPasswordInput(R.string.lock, 0);
				}
			});
			mLockText = (TextView) findViewById(R.id.lock_text);
			mEmptyLayout = (RelativeLayout) findViewById(R.id.empty_view_layout);
			mViewLayout = (RelativeLayout) findViewById(R.id.view_layout);

			mViewButtons = (LinearLayout) findViewById(R.id.view_buttons);
			// Inflated without a parent, so explicit layout params are set before it is added to
			// the container.
			mViewButton = View.inflate(this, R.layout.action_view_wide, null);
			mFullView = (ImageButton) findViewById(R.id.ImgBtn_View);
			mFullView.setOnClickListener(viewButtonClick);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			mViewButton.setLayoutParams(params);
			mViewButtons.addView(mViewButton);

			// Edit and favorite are inside the inflated view, while the full-view button is part
			// of the activity layout.
			mViewEdit = (ImageButton) mViewButton
					.findViewById(R.id.ImgBtn_Edit);
			mViewEdit.setOnClickListener(viewButtonClick);
			mViewFavorit = (ImageButton) mViewButton
					.findViewById(R.id.ImgBtn_Favorit);
			mViewFavorit.setOnClickListener(viewButtonClick);

			// Tells the layout which fragment type fills its panes.
			mMainLayout.setThumbMode(mFolderThumb);
		}

		// Runs for both layouts; it does nothing unless the floating button feature is on.
		initFloatingActionBtn();
	}

	/**
	 * Reads the launch intent and saved settings into fields before any fragment is created.
	 */
	private void init() {
		Intent intent = getIntent();
		if (intent != null) {
			String action = intent.getAction();
			// A search launch carries its text, and onCreateOptionsMenu later opens the search
			// view with it.
			if (action != null && action.equals("com.almero.app.skypen.action.SEARCH_LIST")) {
				mSearch = intent.getStringExtra("start_search_text");
			}
		}
		// Baseline for detecting later mount changes.
		mSdMount = Util.get2ndExternalStorageState();
		// Folder mode 0 means grid; changeViewMode writes 0 or 1.
		if (SettingInfo.mFolderMode == 0) {
			mFolderThumb = true;
		}

		// All selections start empty; -1 means none.
		mFirstPageId = -1;
		mSubFirstPageId = -1;
		mProcessFolderId = -1;
	}

	/**
	 * Creates the handler for the message codes 1 to 3. It must exist before popup, the rename
	 * dialogs or the PSF import send to it.
	 */
	private void initHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(final Message msg) {
				switch (msg.what) {
				// Timer for the loading dialog: it closes only when the sync has also finished.
				// runSync closes it itself if it finishes after the timer, so the dialog stays at
				// least 1000 ms. Sync done at 300 ms: closed by this message; done at 2500 ms:
				// closed by runSync.
				case 1:
					if (mHandler != null) {
						mPopupTimeUp = true;
						if (mPopupDismiss) {
							if (mDialog != null)
								mDialog.dismiss();
						}
					}
					break;
				// Sent 200 ms after a rename dialog shows, once its field is attached; flag 0x1 is
				// InputMethodManager.SHOW_IMPLICIT.
				case 2:
					if (mInputNameView != null) {
						InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						// The soft keyboard is shown for the rename field.
						inputManager.showSoftInput(mInputNameView, 0x1);
					}
					break;
				// importPsfFile sends this three times: before unzipping, after unzipping and
				// before the database insert. The text moves through two phases, and the third
				// message closes the dialog.
				case 3:
					if (mImportPsfDialog != null) {
						switch (mPsfState) {
						case 0:
							mImportPsfDialog.setMessage(getString(R.string.import_psf_phase1));
							mPsfState = 1;
							break;
						case 1:
							mImportPsfDialog.setMessage(getString(R.string.import_psf_phase2));
							mPsfState = 2;
							break;
						case 2:
							mImportPsfDialog.dismiss();
							mPsfState = 0;
						}
					}
					break;
				}
			}
		};
	}

	/**
	 * Tracks charging state in SettingInfo.mIsCharge, warns the viewer on low battery, and follows
	 * the progress of the background note save.
	 */
	private void initReceiver() {
		IntentFilter serviceFilter = new IntentFilter();
		serviceFilter.addAction("com.almero.app.skypen.action.BG_SAVE_COMPLETE");
		serviceFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		serviceFilter.addAction(Intent.ACTION_POWER_CONNECTED);
		serviceFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
		mServiceReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(final Context context, final Intent intent) {
				String action = intent.getAction();
				if (action != null) {
					// Plug events set the status directly; battery change broadcasts overwrite it
					// with the exact status.
					if (action.equals(Intent.ACTION_POWER_DISCONNECTED)) {
						SettingInfo.mIsCharge = BatteryManager.BATTERY_STATUS_DISCHARGING;
					} else if (action.equals(Intent.ACTION_POWER_CONNECTED)) {
						SettingInfo.mIsCharge = BatteryManager.BATTERY_STATUS_CHARGING;
					}

					if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
						int level = intent.getIntExtra(
								BatteryManager.EXTRA_LEVEL, 0);

						// EXTRA_STATUS holds a BatteryManager.BATTERY_STATUS_ value, defaulting to
						// discharging when absent.
						SettingInfo.mIsCharge = intent
								.getIntExtra(
										BatteryManager.EXTRA_STATUS,
										BatteryManager.BATTERY_STATUS_DISCHARGING);
						// Discharging at a level of 5 or less tells the viewer that the battery is
						// low.
						if (SettingInfo.mIsCharge == BatteryManager.BATTERY_STATUS_DISCHARGING
								&& level <= 5) {
							if (mView != null) {
								mView.onBatteryLowStatus();
							}
						}
					} else if (action.equals("com.almero.app.skypen.action.BG_SAVE_COMPLETE")) {
						// The service sends addNext true for each page saved, and false once the
						// whole note is done.
						boolean next = intent.getBooleanExtra("addNext", false);
						if (next) {
							// 다음 노트 저장 중
							if (mAddNoteDialog != null
									&& mAddNoteDialog.isShowing()) {
								int idx = intent.getIntExtra("addIndex", 0);
								mAddNoteDialog.setProgress(idx + 1);
							}
						} else {
							// 노트 저장 끝났음
							if (mAddNoteDialog != null
									&& mAddNoteDialog.isShowing()) {
								mAddNoteDialog.dismiss();
							}
						}
					}
				}
			}
		};
		registerReceiver(mServiceReceiver, serviceFilter);
	}

	/**
	 * Starts selection mode, clears search and puts the list in check-box mode; in the wide state
	 * it widens the relevant list to the full pane.
	 */
	private void gotoDeleteMode() {
		updateSelectionMode(false, true);
		mSearch = null;

		if (mSearchView != null) {
			mSearchView.setQuery("", false);
			mSearchView.clearFocus();
		}
		if (mViewState == 0) {
			if (mFolderThumb) {
				mFolderThumbList.setSearch(null);
				mFolderThumbList.setDelete(true);
				mFolderThumbList.listAdapterRefresh();
			} else {
				mFolderList.setSearch(null);
				mFolderList.setDelete(true);
				mFolderList.listAdapterRefresh();
			}
		} else {
			// Pane states 6, 0 and 2 widen the folder list; any other widens the sub-folder list,
			// whose fragment is left as it is.
			if (mPaneState == 6
					|| mPaneState == 0
					|| mPaneState == 2) {
				if (mFolderThumb) {
					mFolderThumbList.setSearch(null);
					mFolderThumbList.setDelete(true);
					mFolderThumbList.listAdapterRefresh();
				} else {
					mFolderList.setSearch(null);
					mFolderList.setDelete(true);
					mFolderList.listAdapterRefresh();
				}
				// The folder list takes the whole screen while items are checked.
				mMainLayout.showFolderFullPane();
			} else {
				mMainLayout.showSubFolderFullPane();
			}

			// Reset so a later restore does not reuse the old pane choice.
			mPaneState = 0;
		}

		mDeleteMode = true;
		updateActionBar();
	}

    /**
     * Ends selection and delete mode, refreshes the list and, in the wide state, rebuilds the
     * right-hand panes for the current item.
     */
    private void gotoNormalMode() {
        updateSelectionMode(true, false);
        mDeleteMode = false;

        if (mViewState == 0 || mViewState == 1) {
            int sketchCount = 0;
            int currentPos = 0;
            int FullCount = 0;
            if (mFolderThumb) {
                // The fragments can already be null when a delete run finishes during destruction.
                if (mFolderThumbList == null) return;
                mFolderThumbList.setDelete(false);
                mFolderThumbList.listAdapterRefresh();

                sketchCount = mFolderThumbList.getFolderCount();
                currentPos = mFolderThumbList.getCurrentPos();
                FullCount = mFolderThumbList.getCount();
            } else {
                if (mFolderList == null) return;
                mFolderList.setDelete(false);
                mFolderList.listAdapterRefresh();

                sketchCount = mFolderList.getFolderCount();
                currentPos = mFolderList.getCurrentPos();
                FullCount = mFolderList.getCount();
            }

            // Only the wide state has side panes to rebuild.
            if (mViewState == 1) {
                // Positions below the folder count are folders; the others are notes.
                if (currentPos < sketchCount) {
                    if (mFolderThumb) {
                        mProcessFolderId = mFolderThumbList.getFolderId(mFolderThumbList.getCurrentPos());
                    } else {
                        mProcessFolderId = mFolderList.getFolderId(mFolderList.getCurrentPos());
                    }
                    // A locked folder shows the lock overlay unless passwords are off.
                    int folder_lock = Util.getFolderLock(this, mProcessFolderId);
                    if (folder_lock == 0 || SettingInfo.mPassword_off) {
                        mMainLayout.showSubFolderPane();
                    } else {
                        mMainLayout.showWidePane();
                        mEmptyLayout.setVisibility(View.GONE);
                        mLockLayout.setVisibility(View.VISIBLE);
                        mLockText.setText(R.string.locked_folder);
                        mViewLayout.setVisibility(View.GONE);
                    }
                } else {

                    // A locked note gets the overlay, but the pane choice below still depends on
                    // whether any items remain.
                    if (mFolderThumb) {
                        if (mFolderThumbList.getSketchLock(currentPos) != 0 && !SettingInfo.mPassword_off) {
                            mEmptyLayout.setVisibility(View.GONE);
                            mLockLayout.setVisibility(View.VISIBLE);
                            mViewLayout.setVisibility(View.GONE);
                            mLockText.setText(R.string.locked_file);
                        }
                    } else {
                        if (mFolderList.getSketchLock(currentPos) != 0 && !SettingInfo.mPassword_off) {
                            mEmptyLayout.setVisibility(View.GONE);
                            mLockLayout.setVisibility(View.VISIBLE);
                            mViewLayout.setVisibility(View.GONE);
                            mLockText.setText(R.string.locked_file);
                        }
                    }

                    // With no items left, the folder list takes the full screen.
                    if (FullCount > 0) {
                        mMainLayout.showWidePane();
                    } else {
                        mMainLayout.showFolderFullPane();
                    }
                }
            }
        } else {
            // Outside both list states only the gallery needs a refresh.
            if (mThumbGallery != null) {
                mThumbGallery.listAdapterRefresh();
            }
        }
        updateActionBar();
    }

    /**
     * Does nothing if already wide, which is why onCreate resets mViewState before restoring.
     */
    private void gotoWideMode() {
        if (mViewState != 1) {
            mViewState = 1;

            mMainLayout.showWidePane();
            updateActionBar();
        }
    }

    /**
     * The ani argument is not read; the pane switches without it.
     */
    private void gotoFolderMode(boolean ani) {
        if (mViewState != 0) {
            mViewState = 0;

            mMainLayout.showFolderPane();
            updateActionBar();
        }
    }

    /**
     * Opens the full-screen viewer on the current note and page; request code 7 has no special
     * result handling.
     */
    private void gotoViewMode() {
        Intent intent = new Intent(this, SkyPenView.class);
        intent.putExtra("FIRST_PGAE_INDEX", mFirstPageId);
        intent.putExtra("INDEX", mSketchId);
        startActivityForResult(intent, 7);
    }

    /**
     * Builds its own share chooser: resolves the matching apps, drops a few entries, and launches
     * directly when only one remains.
     */
    public void onCreateChooseMemu(final Intent intent, final boolean singleFile) {

        PackageManager mPm = getPackageManager();
        mClick = false;

        // A copy, so the click handler can replace EXTRA_STREAM without touching the caller's
        // intent.
        final Intent resolvedIntent = new Intent(intent);
        // Flags 0 means no filtering of the resolved activities.
        final List<ResolveInfo> list = mPm.queryIntentActivities(intent, 0);

        // No app can take the share, so any shared URI is deleted and nothing is shown.
        if (list.size() <= 0) {
            if (mShared_uri != null) getContentResolver().delete(mShared_uri, null, null);
            mShared_uri = null;
            return;
        }
        // With several apps the list is sorted by display label before entries are dropped.
        if (list.size() > 1) {
            ResolveInfo.DisplayNameComparator rComparator = new ResolveInfo.DisplayNameComparator(mPm);
            Collections.sort(list, rComparator);

            // For multi-file sends the first app whose label equals a fixed name is removed.
            if (!singleFile) {
                for (int i=0; i < list.size(); i++) {
                    ResolveInfo ri = list.get(i);
                    CharSequence label = ri.loadLabel(mPm).subSequence(0, ri.loadLabel(mPm).length());
                    if(label.equals("Picasa")) {
                        list.remove(i);
                        break;
                    }
                }
            }

            // The first entry from a specific fixed package is removed.
            for (int i=0; i < list.size(); i++) {
                ResolveInfo ri = list.get(i);
                if(ri.activityInfo.packageName.equals("com.almero.app.smartbeam")) {
                    list.remove(i);
                    break;
                }
            }

            // This app is removed so it cannot share to itself.
            for (int i=0; i < list.size(); i++) {
                ResolveInfo ri = list.get(i);
                if(ri.activityInfo.packageName.equals(getPackageName())) {
                    list.remove(i);
                    break;
                }
            }

            // Labels and icons are built in parallel arrays so adapter index i matches list entry
            // i.
            CharSequence[] items = new CharSequence[list.size()];
            Drawable[] itemsDrawble = new Drawable[list.size()];
            for (int i=0; i < list.size(); i++) {
                ResolveInfo ri = list.get(i);
                items[i] = ri.loadLabel(mPm).subSequence(0, ri.loadLabel(mPm).length());
                itemsDrawble[i] = ri.loadIcon(mPm);
            }

            SharedListAdapter adapter = new SharedListAdapter(this, items, itemsDrawble);
            mSharePopup = new AlertDialog.Builder(this).setTitle(R.string.sendtitle)
                    .setAdapter(adapter, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // A single file is decoded, saved again as a JPEG in the media
                                // store, and sent as a content URI.
                                if (singleFile) {
                                    Uri fileUri = (Uri) resolvedIntent.getParcelableExtra(android.content.Intent.EXTRA_STREAM);
                                    Uri contentUri = shareFileSave(fileUri);
                                    resolvedIntent.putExtra(android.content.Intent.EXTRA_STREAM, contentUri);
                                }
                                // The click index maps straight to the filtered list, since the
                                // arrays were built from it.
                                startResolvedActivity(resolvedIntent, list.get(which));
                            } catch (Exception e) {
                                Util.callToast(mToast, R.string.not_excute_app);
                            }
                        }
                    }).create();
            mSharePopup.show();
            // Closing the chooser without choosing (mClick still false) deletes the shared URI.
            mSharePopup.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    if (!mClick) {
                        if (mShared_uri != null) getContentResolver().delete(mShared_uri, null, null);
                        mShared_uri = null;
                    }
                    mSharePopup = null;
                }
            });
        } else {
            startResolvedActivity(resolvedIntent, list.get(0));
        }
    }

    /**
     * Launches the chosen activity explicitly by package and class name, marking the share as used
     * first.
     */
    private void startResolvedActivity(Intent intent, ResolveInfo resolve) {
        mClick = true;
        ActivityInfo activity = resolve.activityInfo;
        intent.setComponent(new ComponentName(activity.applicationInfo.packageName, activity.name));
        startActivity(intent);
    }

    /**
     * Attaches the top-level list fragment, reusing a recreated one, and copies the current ids,
     * search and flags into it.
     */
    private void changeToFolderList() {
        mFolderList = (FolderListFragment) getFragmentManager().findFragmentByTag("SketchPadMain.SketchpadFolderListFragment");
        // No fragment under this tag: a new one replaces whatever fills the folder container.
        if (mFolderList == null) {
            mFolderList = new FolderListFragment();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(R.id.folderFrameLayout, mFolderList, "SketchPadMain.SketchpadFolderListFragment");
            ft.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.commit();
        }
        // Also the place where list mode is recorded, so mFolderThumb follows the fragment
        // attached last.
        if (mFolderList != null) {
            mFolderThumb = false;
            mFolderList.setCallback(this);
            mFolderList.setFolderId(mFolderId);
            mFolderList.setSketchId(mFirstPageId);
            mFolderList.setProcessFolderId(mProcessFolderId);
            mFolderList.setSearch(mSearch);
            mFolderList.setLoadSD(mLoadSd);
            mFolderList.setSubFolder(false);
            mFolderList.setWideDisplay(mWideDisplay);
        }
    }

    /**
     * Attaches the side-pane list for mProcessFolderId and refreshes it at once.
     */
    private void changeToSubFolderList() {
        mSubFolderList = (FolderListFragment) getFragmentManager().findFragmentByTag("SketchPadMain.SketchpadSubFolderListFragment");
        if (mSubFolderList == null) {
            mSubFolderList = new FolderListFragment();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(R.id.listFrameLayout, mSubFolderList, "SketchPadMain.SketchpadSubFolderListFragment");
            ft.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.commit();
        }
        if (mSubFolderList != null) {
            mSubFolderList.setCallback(subFolderListCallback);
            // The side pane always shows the folder being processed, not mFolderId.
            mSubFolderList.setFolderId(mProcessFolderId);
            mSubFolderList.setLoadSD(mLoadSd);
            mSubFolderList.setSubFolder(true);
            // The side pane always uses wide-mode rendering.
            mSubFolderList.setWideDisplay(true);
            mSubFolderList.listAdapterRefresh();
        }
    }

    /**
     * Grid counterpart of changeToFolderList; it shares the folder container, so only one of the
     * two top-level fragments is attached at a time.
     */
    private void changeToFolderThumb() {
        mFolderThumbList = (FolderGridFragment) getFragmentManager().findFragmentByTag("SketchPadMain.SketchpadFolderGridFragment");
        if (mFolderThumbList == null) {
            mFolderThumbList = new FolderGridFragment();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(R.id.folderFrameLayout, mFolderThumbList, "SketchPadMain.SketchpadFolderGridFragment");
            ft.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.commit();
        }
        if (mFolderThumbList != null) {
            mFolderThumb = true;
            mFolderThumbList.setCallback(this);
            mFolderThumbList.setFolderId(mFolderId);
            mFolderThumbList.setSketchId(mFirstPageId);
            mFolderThumbList.setProcessFolderId(mProcessFolderId);
            mFolderThumbList.setSearch(mSearch);
            mFolderThumbList.setLoadSD(mLoadSd);
            mFolderThumbList.setSubFolder(false);
            mFolderThumbList.setWideDisplay(mWideDisplay);
        }
    }

    /**
     * Grid counterpart of changeToSubFolderList.
     */
    private void changeToSubFolderThumb() {
        mSubFolderThumbList = (FolderGridFragment) getFragmentManager().findFragmentByTag("SketchPadMain.SketchpadSubFolderGridFragment");
        if (mSubFolderThumbList == null) {
            mSubFolderThumbList = new FolderGridFragment();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(R.id.listFrameLayout, mSubFolderThumbList, "SketchPadMain.SketchpadSubFolderGridFragment");
            ft.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.commit();
        }
        if (mSubFolderThumbList != null) {
            mSubFolderThumbList.setCallback(subFolderGridCallback);
            mSubFolderThumbList.setFolderId(mProcessFolderId);
            mSubFolderThumbList.setSubFolder(true);
            mSubFolderThumbList.setWideDisplay(true);
            mSubFolderThumbList.setLoadSD(mLoadSd);
            mSubFolderThumbList.listAdapterRefresh();
        }
    }

    /**
     * Attaches the page gallery for the selected note.
     */
    private void initThumbGallery() {
        mThumbGallery = (GalleryFragment) getFragmentManager().findFragmentByTag("SketchPadMain.SketchpadGalleryFragment");
        if (mThumbGallery == null) {
            mThumbGallery = new GalleryFragment();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(R.id.sublistFrameLayout, mThumbGallery, "SketchPadMain.SketchpadGalleryFragment");
            ft.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.commit();
        }
        if (mThumbGallery != null) {
            mThumbGallery.setCallback(this);
            // The gallery is keyed by the note's first-page id.
            mThumbGallery.setFolderId(mFirstPageId);
            mThumbGallery.setLoadSD(mLoadSd);
        }
    }

    /**
     * Attaches the viewer and connects the favorite button to it.
     */
    private void initView() {
        mView = (SkyPenViewFragment) getFragmentManager().findFragmentByTag("SketchPadMain.SkyPenViewFragment");
        if (mView == null) {
            mView = new SkyPenViewFragment();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(R.id.viewFrameLayout, mView, "SketchPadMain.SkyPenViewFragment");
            ft.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.commit();
        }

        mView.setCallback(this);
        // Only the favorite button is given to the viewer; the second button is null.
        mView.setImageButtons(mViewFavorit, null);
        mView.setWideDisplay(true);
    }

    /**
     * Inflates the menu, applies feature switches, prepares the search view and its listeners, and
     * reopens search when the activity was started with search text.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.main_action, menu);
        mMenu = menu;
        mSearchMenu = menu.findItem(R.id.action_search);

        /* Feature control - secret box */
        if (!SkyPenFeature.USE_SECRET_BOX) {
            // Without the secret box feature both secret entries stay hidden.
            mMenu.findItem(R.id.action_move_secret).setVisible(false);
            mMenu.findItem(R.id.action_view_secret).setVisible(false);
        }

        // Started with search text: the search view opens and the editing actions are hidden, just
        // as the expand listener does.
        if (mSearch != null && mSearch.length() > 0) {
            mSearchMenu.expandActionView();
            mSearching = true;
            setEnableAddBtn(false);
            mMenu.findItem(R.id.action_addtemplate).setVisible(false);
            mMenu.findItem(R.id.action_delete).setVisible(false);
            mMenu.findItem(R.id.action_import).setVisible(false);
            mMenu.findItem(R.id.action_move_folder).setVisible(false);
            mMenu.findItem(R.id.action_arrange).setVisible(false);
            mMenu.findItem(R.id.action_cover_edit).setVisible(false);

            /* Feature control - secret box */
            if (SkyPenFeature.USE_SECRET_BOX) {
                mMenu.findItem(R.id.action_move_secret).setVisible(false);
            }

            mSearchMenu.setVisible(false);
        }

        // Collapsing search clears the filter and restores the normal menu; expanding hides the
        // editing actions and focuses the field.
        mSearchMenu.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // mSearching is cleared before updateActionBar, which returns at once while it is
                // set.
                mSearch = null;
                mSearching = false;
                if (mFolderThumb) {
                    mFolderThumbList.setSearch(mSearch);
                    mFolderThumbList.listAdapterRefresh();
                } else {
                    mFolderList.setSearch(mSearch);
                    mFolderList.listAdapterRefresh();
                }
                mSearchView.setQuery("", false);
                mSearchView.clearFocus();
                updateActionBar();
                return true;
            }

            // The editing actions stay hidden while searching because updateActionBar skips its
            // work.
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                mSearching = true;
                setEnableAddBtn(false);
                mMenu.findItem(R.id.action_addtemplate).setVisible(false);
                mMenu.findItem(R.id.action_delete).setVisible(false);
                mMenu.findItem(R.id.action_import).setVisible(false);
                mMenu.findItem(R.id.action_move_folder).setVisible(false);
                mMenu.findItem(R.id.action_arrange).setVisible(false);
                mMenu.findItem(R.id.action_cover_edit).setVisible(false);

                /* Feature control - secret box */
                if (SkyPenFeature.USE_SECRET_BOX) {
                    mMenu.findItem(R.id.action_move_secret).setVisible(false);
                }

                // The search item itself is hidden; the expanded view stays.
                mSearchMenu.setVisible(false);
                mSearchView.requestFocus();
                return true;
            }
        });

        // The menu is recreated after invalidateOptionsMenu, so the old view is released before
        // the new one is bound.
        if (mSearchView != null) {
            mSearchView.clearFocus();
            mSearchView = null;
        }
        // The searchable configuration of this activity supplies the suggestions.
        mSearchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        if (mSearchView != null) {
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            // getSearchableInfo returns the searchable metadata declared for this activity.
            mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            mSearchView.setQueryRefinementEnabled(true);
            mSearchView.setOnQueryTextListener(this);
            mSearchView.setOnSuggestionListener(this);

            // The search field may use the full screen width.
            Window win = getWindow();
            if (win != null) {
                int screenWidth = win.getWindowManager().getDefaultDisplay().getWidth();

                if (SkyPenFeature.USE_SELECTABLE_NAVIBAR_SHOW && !Util.hasNavigationBar()) {
                    Point p = new Point();
                    win.getWindowManager().getDefaultDisplay().getSize(p);
                    screenWidth = p.x;
                }
                // On rotation onConfigurationChanged resets this width.
                mSearchView.setMaxWidth(screenWidth);
            }

            final String[] PROJECTION_DETAIL = new String[] {
                "_id",
                "suggest_text_1"
            };
            ContentResolver resolver = this.getContentResolver();
            final Cursor cursor = resolver.query(SkyPenProvider.CONTENT_SEARCH_URI, PROJECTION_DETAIL, null, null, "suggest_text_1 ASC");

            if (cursor != null) {
                new SearchListAdapter(this, cursor);
                cursor.close();
                mSearchView.setOnSuggestionListener(this);
            }

            // Fills the field without submitting; the list already got mSearch from
            // changeToFolderList.
            if (mSearch != null && mSearch.length() > 0) {
                mSearchView.setQuery(mSearch, false);
                mSearchView.clearFocus();
            }
        }

        // Applies the view-state and count rules to the new menu.
        updateActionBar();

        // With the floating button the menu add item is hidden.
        if (SkyPenFeature.USE_FLOATING_ACTION_BTN) {
            /* Feature control - fab button */
            mMenu.findItem(R.id.action_add).setVisible(false);
        }

        return true;
    }

    /**
     * Reapplies the visibility rules each time the menu is about to show.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        updateActionBar();

        return true;
    }

    /**
     * Shows, hides and labels the action bar items for the current view state, folder and item
     * counts.
     */
    private void updateActionBar() {
        // Nothing to update without a menu; while searching, the expand listener owns the
        // visibility.
        if (mMenu == null || mSearching) {
            return;
        }

        // Cases 0 and 1 apply the same count rules; they differ in where delete is shown and in
        // the defaults for search and sort.
        switch (mViewState) {
            case 0 : {
                // Inside a folder the up button and the folder name are shown; at the root the app
                // name.
                if (mFolderId > 0) {
                    mActionBar.setDisplayHomeAsUpEnabled(true);
                    mActionBar.setHomeButtonEnabled(true);
                    setTitle(Util.getFolderName(this, mFolderId));
                } else {
                    mActionBar.setDisplayHomeAsUpEnabled(false);
                    mActionBar.setHomeButtonEnabled(false);
                    setTitle(R.string.app_name);
                }
                mActionBar.setDisplayUseLogoEnabled(true);
                mActionBar.setDisplayShowHomeEnabled(false);
                mActionBar.setDisplayShowTitleEnabled(true);
                mActionBar.setDisplayShowCustomEnabled(true);
                setEnableAddBtn(!mDeleteMode);
                mMenu.findItem(R.id.action_addtemplate).setVisible(true);
                // In folder-only mode delete sits in the overflow menu.
                mMenu.findItem(R.id.action_delete).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                mMenu.findItem(R.id.action_list_view).setVisible(false);
                mMenu.findItem(R.id.action_thumb_view).setVisible(false);
                mMenu.findItem(R.id.action_arrange).setVisible(false);
                mMenu.findItem(R.id.action_setting).setVisible(true);
                mMenu.findItem(R.id.action_import).setVisible(true);
                // Inside a folder, cover edit replaces add folder, since folders are not nested.
                if (mFolderId > 0) {
                    mMenu.findItem(R.id.action_add_folder).setVisible(false);
                    mMenu.findItem(R.id.action_cover_edit).setVisible(true);
                } else {
                    mMenu.findItem(R.id.action_add_folder).setVisible(true);
                    mMenu.findItem(R.id.action_cover_edit).setVisible(false);
                }

                // Count covers both folders and notes in the current list.
                int count = mFolderThumb ? mFolderThumbList.getCount() : mFolderList.getCount();
                if (count == 0) {
                    mMenu.findItem(R.id.action_search).setVisible(false);
                    mMenu.findItem(R.id.action_delete).setVisible(false);
                    mMenu.findItem(R.id.action_sort).setVisible(false);
                    mMenu.findItem(R.id.action_move_folder).setVisible(false);
                    if (SkyPenFeature.USE_SECRET_BOX) {
                        mMenu.findItem(R.id.action_move_secret).setVisible(false);
                    }
                    break;
                }

                // Move needs a folder to move to: at the root with no folders it is hidden.
                int folderCount = mFolderThumb ? mFolderThumbList.getFolderCount() : mFolderList.getFolderCount();
                if (folderCount == 0 && mFolderId == 0) {
                    mMenu.findItem(R.id.action_move_folder).setVisible(false);
                } else {
                    mMenu.findItem(R.id.action_move_folder).setVisible(true);
                }

                // Only folders are listed : no notes to search, sort or move.
                if (count - folderCount == 0) {
                    mMenu.findItem(R.id.action_move_folder).setVisible(false);
                    mMenu.findItem(R.id.action_search).setVisible(false);
                    mMenu.findItem(R.id.action_sort).setVisible(false);
                    if (SkyPenFeature.USE_SECRET_BOX) {
                        // Only folders at this level, but notes may still exist inside them, so
                        // secret move depends on the total note count.
                        mMenu.findItem(R.id.action_move_secret).setVisible(Util.getNoteCount(this) > 0);
                    }
                } else {
                    mMenu.findItem(R.id.action_search).setVisible(true);
                    mMenu.findItem(R.id.action_sort).setVisible(true);
                    if (SkyPenFeature.USE_SECRET_BOX) {
                        mMenu.findItem(R.id.action_move_secret).setVisible(true);
                    }
                }

                // The toggle offers the mode that is not active.
                if (mFolderThumb) {
                    mMenu.findItem(R.id.action_list_view).setVisible(true);
                    mMenu.findItem(R.id.action_thumb_view).setVisible(false);
                } else {
                    mMenu.findItem(R.id.action_list_view).setVisible(false);
                    mMenu.findItem(R.id.action_thumb_view).setVisible(true);
                }
                mMenu.findItem(R.id.action_delete).setVisible(true);
                break;
            }
            // Wide state: same rules as case 0, but delete is always shown on the action bar.
            case 1 : {
                if (mFolderId > 0) {
                    mActionBar.setDisplayHomeAsUpEnabled(true);
                    mActionBar.setHomeButtonEnabled(true);
                    setTitle(Util.getFolderName(this, mFolderId));
                } else {
                    mActionBar.setDisplayHomeAsUpEnabled(false);
                    mActionBar.setHomeButtonEnabled(false);
                    setTitle(R.string.app_name);
                }
                mActionBar.setDisplayUseLogoEnabled(true);
                mActionBar.setDisplayShowHomeEnabled(false);
                mActionBar.setDisplayShowTitleEnabled(true);
                mActionBar.setDisplayShowCustomEnabled(true);
                mMenu.findItem(R.id.action_search).setVisible(true);
                setEnableAddBtn(!mDeleteMode);
                mMenu.findItem(R.id.action_addtemplate).setVisible(true);
                mMenu.findItem(R.id.action_delete).setVisible(true);
                // Delete stays visible on the bar in the wide state.
                mMenu.findItem(R.id.action_delete).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                mMenu.findItem(R.id.action_arrange).setVisible(false);
                mMenu.findItem(R.id.action_import).setVisible(true);
                mMenu.findItem(R.id.action_list_view).setVisible(false);
                mMenu.findItem(R.id.action_thumb_view).setVisible(false);
                if (mFolderId > 0) {
                    mMenu.findItem(R.id.action_add_folder).setVisible(false);
                    mMenu.findItem(R.id.action_cover_edit).setVisible(true);
                } else {
                    mMenu.findItem(R.id.action_add_folder).setVisible(true);
                    mMenu.findItem(R.id.action_cover_edit).setVisible(false);
                }
                mMenu.findItem(R.id.action_sort).setVisible(true);
                mMenu.findItem(R.id.action_setting).setVisible(true);

                // Same count rules as case 0; with no items the break skips the remaining items.
                int count = mFolderThumb ? mFolderThumbList.getCount() : mFolderList.getCount();
                if (count == 0) {
                    mMenu.findItem(R.id.action_search).setVisible(false);
                    mMenu.findItem(R.id.action_delete).setVisible(false);
                    mMenu.findItem(R.id.action_sort).setVisible(false);
                    mMenu.findItem(R.id.action_move_folder).setVisible(false);
                    if (SkyPenFeature.USE_SECRET_BOX) {
                        mMenu.findItem(R.id.action_move_secret).setVisible(false);
                    }
                    break;
                }

                int folderCount = mFolderThumb ? mFolderThumbList.getFolderCount() : mFolderList.getFolderCount();
                if (folderCount == 0 && mFolderId == 0) {
                    mMenu.findItem(R.id.action_move_folder).setVisible(false);
                } else {
                    mMenu.findItem(R.id.action_move_folder).setVisible(true);
                }

                // Only folders are listed : no notes to search, sort or move.
                if (count - folderCount == 0) {
                    mMenu.findItem(R.id.action_move_folder).setVisible(false);
                    mMenu.findItem(R.id.action_search).setVisible(false);
                    mMenu.findItem(R.id.action_sort).setVisible(false);
                    if (SkyPenFeature.USE_SECRET_BOX) {
                        mMenu.findItem(R.id.action_move_secret).setVisible(Util.getNoteCount(this) > 0);
                    }
                } else {
                    mMenu.findItem(R.id.action_search).setVisible(true);
                    mMenu.findItem(R.id.action_sort).setVisible(true);
                    if (SkyPenFeature.USE_SECRET_BOX) {
                        mMenu.findItem(R.id.action_move_secret).setVisible(true);
                    }
                }

                if (mFolderThumb) {
                    mMenu.findItem(R.id.action_list_view).setVisible(true);
                    mMenu.findItem(R.id.action_thumb_view).setVisible(false);
                } else {
                    mMenu.findItem(R.id.action_list_view).setVisible(false);
                    mMenu.findItem(R.id.action_thumb_view).setVisible(true);
                }
                break;
            }
            default :
                break;
        }
    }

    /**
     * Ends selection mode when it is active; onDestroyActionMode then clears mSelectionMode.
     */
    private void finishSelectionMode() {
        if (isInSelectionMode()) {
            mSelectionMode.finish();
        }
    }

    /**
     * finish true ends selection mode; otherwise it is refreshed when active or started with a new
     * callback. The delete argument is not read.
     */
    public void updateSelectionMode(boolean finish, boolean delete) {
        if (finish) {
            finishSelectionMode();
        } else {
            if (isInSelectionMode()) {
                updateSelectionModeView();
            } else {
                // The callback is kept so the selected count can be updated later.
                mLastSelectionModeCallback = new SelectionModeCallback();
                startActionMode(mLastSelectionModeCallback);
            }
        }
    }

    /**
     * Leaves selection mode and refreshes whichever list is showing so its check marks go.
     */
    public void onDeselectAll() {
        if (isInSelectionMode()) {
            finishSelectionMode();
        }
        if (mViewState == 0
                || mViewState == 1) {
            if (mFolderThumb) {
                if (mFolderThumbList != null) {
                    mFolderThumbList.listAdapterRefresh();
                }
            } else {
                if (mFolderList != null) {
                    mFolderList.listAdapterRefresh();
                }
            }
        } else if (mThumbGallery != null) {
            mThumbGallery.listAdapterRefresh();
        }
    }
    
    /**
     * Selection mode is active exactly while mSelectionMode is set.
     */
    public boolean isInSelectionMode() {
        return (mSelectionMode != null);
    }

    /**
     * Makes the action mode call onPrepareActionMode again.
     */
    private void updateSelectionModeView() {
        mSelectionMode.invalidate();
    }
    
    /**
     * Consumes all keys until the layout has drawn, and while a password prompt is pending; in
     * two-pane states it moves focus between panes on left and right.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean bRx = true;
        // Returning true without calling super swallows the key.
        if (mMainLayout == null || mMainLayout.isDraw() == false) {
            return bRx;
        }
        
        // 메인 화면이 두개의 화면인 경우 특정 키에 제한을 둔다.
        if (mLockMode == -1) {
            // Only key presses move focus; releases go to the default handling.
            if(event.getAction() == KeyEvent.ACTION_DOWN) {
                switch(event.getKeyCode()) {
                    case KeyEvent.KEYCODE_DPAD_LEFT :
                        // Pane state 3: left from the side-pane grid moves focus back to the
                        // top-level grid. Pane state 2: left from the full-view button moves it to
                        // the list.
                        if (mMainLayout.getPaneState() == 3 
                                && mFolderThumb
                                && mSubFolderThumbList != null) {
                            if (mSubFolderThumbList.getLeftFocusMove()) {
                                mFolderThumbList.requestFocus(View.FOCUS_LEFT);
                                return true;
                            }
                        } else if (mMainLayout.getPaneState() == 2
                                && mFullView != null
                                && mFullView.isFocused()) {
                            if (mFolderThumb && mFolderThumbList != null) {
                                mFullView.clearFocus();
                                mFolderThumbList.requestFocus(View.FOCUS_LEFT);
                                return true;
                            } else if (mFolderList != null) {
                                mFolderList.requestFocus(View.FOCUS_LEFT);
                                return true;
                            }
                        }
                        break;
                    // Right from the list goes to the full-view button while the viewer overlay
                    // shows, or to the side-pane grid in pane state 3.
                    case KeyEvent.KEYCODE_DPAD_RIGHT :
                        if (mMainLayout.getPaneState() == 2
                            && mViewLayout != null
                            && mViewLayout.getVisibility() == View.VISIBLE) {
                            if (mFolderThumb) {
                                if (mFolderThumbList != null
                                        && mFolderThumbList.getRightFocusMove()) {
                                    if (mFullView != null) {
                                        mFullView.requestFocus(View.FOCUS_RIGHT);
                                        mFullView.playSoundEffect(
                                                SoundEffectConstants.getContantForFocusDirection(View.FOCUS_RIGHT));
                                        return true;
                                    }
                                }
                            } else if (mFolderList != null
                                    && mFolderList.isFocus()) {
                                if (mFullView != null) {
                                    mFullView.requestFocus(View.FOCUS_RIGHT);
                                    mFullView.playSoundEffect(
                                            SoundEffectConstants.getContantForFocusDirection(View.FOCUS_RIGHT));
                                    return true;
                                }
                            }
                        } else if (mMainLayout.getPaneState() == 3 
                                && mFolderThumb
                                && mFolderThumbList != null 
                                && mFolderThumbList.getRightFocusMove()) {
                            mSubFolderThumbList.requestFocus(View.FOCUS_RIGHT);
                            return true;
                        }
                        break;
                }
            }
            // Keys not handled above take the default path.
            bRx = super.dispatchKeyEvent(event);
        }
        return bRx;
    }

    /**
     * Back and delete share one path: leave delete mode, go up from a folder, collapse search, or
     * finish.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if(LOG) Log.e("SketchPadMain", "onKeyUp() : " + keyCode);
        
        boolean bRx = true;
        switch(keyCode) {
            case KeyEvent.KEYCODE_BACK :
            case KeyEvent.KEYCODE_DEL :
                // A cancelled key (for example after a long press) gets the default handling.
                if ((event.getFlags() & KeyEvent.FLAG_CANCELED) == KeyEvent.FLAG_CANCELED) {
                    bRx = super.onKeyUp(keyCode, event);
                    break;
                }

                // In delete mode the key only leaves delete mode.
                if (mDeleteMode) {
                    gotoNormalMode();
                    break;
                }

                // While searching, delete edits the search text instead of navigating.
                if (keyCode == KeyEvent.KEYCODE_DEL && mSearchMenu !=null && mSearchMenu.isActionViewExpanded()) {
                    bRx = super.onKeyUp(keyCode, event);
                    break;
                }

                if (LOG) Log.e("SketchPadMain", " |-- mViewState : " + mViewState + ", mFolderId :" + mFolderId);

                switch (mViewState) {
                    case 0 :
                    case 1 :
                        // Inside a folder the key returns to the root list; the close animation
                        // runs only in folder-only mode.
                        if (mFolderId > 0){
                            if (mSearchMenu != null) mSearchMenu.collapseActionView();
                            if (mViewState == 0) {
                                // In the wide state the panes switch without an animation.
                                mMainLayout.showFolderCloseAni();
                            }
                            mFolderId = 0;
                            if (mFolderThumb) {
                                if (mFolderThumbList != null) {
                                    mFolderThumbList.setFolderId(0);
                                    mFolderThumbList.listAdapterRefresh();
                                    mFolderThumbList.setRestoreScrollX();
                                }
                            } else if (mFolderList != null) {
                                mFolderList.setFolderId(0);
                                mFolderList.listAdapterRefresh();
                                mFolderList.setRestoreScrollX();
                            }
                        } else {
                            if (LOG) Log.e("SketchPadMain", " |-- FINISH");

                            if (mSearchView != null) {
                                mSearchView.setQuery("", false);
                                mSearchView.clearFocus();
                            }

                            // At the root the first key collapses an open search; only a second
                            // one finishes.
                            if (mSearchMenu != null && mSearchMenu.isActionViewExpanded()) {
                                mSearchMenu.collapseActionView();
                            } else {
                                finish();
                            }
                        }
                        break;
                    default:
                        break;
                }

                break;
            default :
                break;
        }
        return bRx;
    }

    /**
     * Dispatches menu items; every item is ignored while a password prompt is pending.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bRx = true;
        // Returns true without acting, so the item counts as handled.
        if (mLockMode != -1){
            return bRx;
        }

        switch (item.getItemId()) {
            case R.id.action_add :
            case R.id.action_addtemplate :
                // action_add creates a blank note; action_addtemplate opens the template chooser
                // first.
                boolean isView = item.getItemId() != R.id.action_add;
                addNewNote(isView);
                break;
            case R.id.action_import:
                showImportMenuPopup();
                break;
            case R.id.action_list_view :
            case R.id.action_thumb_view :
                changeViewMode();
                break;
            case R.id.action_delete :
                // Folder-only mode, or a wide screen with the lock or empty overlay up, goes
                // straight to delete mode; otherwise the user picks what to delete.
                if (mViewState == 0
                        || (mViewState == 1
                        && (mLockLayout.getVisibility() == View.VISIBLE || mEmptyLayout.getVisibility() == View.VISIBLE))) {
                    gotoDeleteMode();
                } else {
                    showDeleteMenu();
                }
                // The add button stays hidden until the mode ends.
                setEnableAddBtn(false);
                break;
            case R.id.action_sort:
                showSortListDialog();
                break;
            case R.id.action_arrange:
                gotoRearrenge(mFirstPageId);
                break;
            case R.id.action_cover_edit:
                gotoFolderCoverEdit(false);
                break;
            case R.id.action_add_folder:
                gotoFolderCoverEdit(true);
                break;
            // The up button leaves the current folder just like the back key.
            case android.R.id.home :
                switch (mViewState) {
                    case 0 :
                    case 1 :
                        if (mFolderId > 0){
                            mMainLayout.showFolderCloseAni();
                            mFolderId = 0;
                            if (mFolderThumb) {
                                if (mFolderThumbList == null) {
                                    bRx = false;
                                } else {
                                    mFolderThumbList.setFolderId(0);
                                    mFolderThumbList.listAdapterRefresh();
                                    mFolderThumbList.setRestoreScrollX();
                                }
                            } else if (mFolderList == null) {
                                bRx = false;
                            } else {
                                mFolderList.setFolderId(0);
                                mFolderList.listAdapterRefresh();
                                mFolderList.setRestoreScrollX();
                            }
                        }
                    default :
                        break;
                }
                break;
            case R.id.action_move_folder:
                procMoveToFolder();
                break;
            case R.id.action_move_secret:
                // Locked secret box: its lock screen is opened with code 26, and a success result
                // opens the move list; unlocked, the move list opens directly with code 20.
                if (Util.isSecretModeUnLock(SkyPenMain.this) == false) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction("com.almero.app.safebox.lockscreen");
                        startActivityForResult(intent, 26);
                    } catch(Exception e) {
                        Util.callToast(mToast, R.string.not_excute_app);
                    }
                } else {
                    Intent intent = new Intent(this, SkyPenSecretMoveList.class);
                    intent.putExtra("FOLDER_INDEX", mFolderId);
                    startActivityForResult(intent, 20);
                }
                break;
            case R.id.action_view_secret:
                // Same pattern for viewing: code 24, whose success result sets mStartSecretVnote.
                if (Util.isSecretModeUnLock(SkyPenMain.this) == false) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction("com.almero.app.safebox.lockscreen");
                        startActivityForResult(intent, 24);
                    } catch(Exception e) {
                        Util.callToast(mToast, R.string.not_excute_app);
                    }
                } else {
                    try {
                        // Opened directly, so no view is pending for onResume, and recent-apps
                        // locking is turned on.
                        mStartSecretVnote = false;
                        Util.setLockRecentApp(this, true);
                        Intent intent = new Intent();
                        intent.setAction("com.almero.app.safebox.view.v_note");
                        startActivity(intent);
                    } catch(Exception e) {
                        Util.callToast(mToast, R.string.not_excute_app);
                    }
                }
                break;
            // Opens settings with request code 4, which has no special result handling.
            case R.id.action_setting:
                gotoPWSetting();
                break;
            default :
                bRx = super.onOptionsItemSelected(item);
                break;
        }

        return bRx;
    }

    /**
     * Opens the delete list for the folder in the side pane; no result is expected.
     */
    private void gotoDeleteSubFolder() {
        Intent intent = new Intent(SkyPenMain.this, SkyPenDeleteSubFolder.class);
        intent.putExtra("FOLDER_INDEX", mProcessFolderId);
        startActivity(intent);
    }
    
    
    private class fileFilter implements FilenameFilter { // 노트 폴더 안의 MemoView jpg 파일을 찾는 용도
        public boolean accept(File dir, String name) {
            return (name.startsWith("MemoView") && name.endsWith(".jpg"));
        }
    };
    
    /**
     * Offers "delete from list" and a second item whose text depends on whether a folder or a note
     * is selected; an empty folder goes straight to delete mode.
     */
    private void showDeleteMenu() {
        String[] str = new String[2];
        boolean[] sets = {true, true};
        
        // Inside a folder, or at a root without folders, the first item uses the plain list text.
        if(mFolderId > 0) {
            str[0] = getString(R.string.delete_menu_list);
        } else {
            if(mFolderThumb) {
                if(mFolderThumbList.getFolderCount() > 0) {
                    str[0] = getString(R.string.delete_menu_main_list);
                } else {
                    str[0] = getString(R.string.delete_menu_list);
                }
            } else {
                if(mFolderList.getFolderCount() > 0) {
                    str[0] = getString(R.string.delete_menu_main_list);
                } else {
                    str[0] = getString(R.string.delete_menu_list);
                }
            }
        }
                
        // Refreshed first so the position and folder count read below are current.
        if(mFolderThumb) {
            mFolderThumbList.refreshList();
            // A folder with notes offers deleting from that folder; a note offers deleting the
            // note itself.
            if(mFolderThumbList.getCurrentPos() < mFolderThumbList.getFolderCount()) {                
                if(mSubFolderThumbList != null && mSubFolderThumbList.getCount() > 0) {
                    str[1] = getString(R.string.delete_menu_list);
                } else {
                    // An empty folder has nothing to pick, so the list goes into delete mode.
                    gotoDeleteMode();
                    return;
                }
            } else {
                str[1] = getString(R.string.delete_menu_note);
            }
        } else {
            mFolderList.refreshList();
            if(mFolderList.getCurrentPos() < mFolderList.getFolderCount()) {
                if(mSubFolderList != null && mSubFolderList.getCount() > 0) {
                    str[1] = getString(R.string.delete_menu_list);
                } else {
                    gotoDeleteMode();
                    return;
                }
            } else {
                str[1] = getString(R.string.delete_menu_note);
            }
        }
        
        // Every entry is enabled.
        SimpleAdapter adapter = new SimpleAdapter(this, str, sets);
        mSelectMenuPopup = new AlertDialog.Builder(this)
        .setTitle(R.string.delete)
        .setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {                
                // Item 1 asks for the password first when the lock overlay is showing, with mode 9
                // for a folder and 10 for a note.
                switch(which) {
                case 0:
                    gotoDeleteMode();
                    break;
                case 1:
                    if(mFolderThumb) {
                        if(mFolderThumbList.getCurrentPos() < mFolderThumbList.getFolderCount()) {
                            // The overlay visibility stands for "the selection is locked" here.
                            if(mLockLayout.getVisibility() == View.VISIBLE) {
                                showPasswordInput(R.string.input_password, 9);
                            } else {
                                gotoDeleteSubFolder();
                            }
                        } else {                    
                            if(mLockLayout.getVisibility() == View.VISIBLE) {
                                showPasswordInput(R.string.input_password, 10);
                            } else {
                                deleteFirstPage();
                            }
                        }
                    } else {
                        if(mFolderList.getCurrentPos() < mFolderList.getFolderCount()) {
                            if(mLockLayout.getVisibility() == View.VISIBLE) {
                                showPasswordInput(R.string.input_password, 9);
                            } else {
                                gotoDeleteSubFolder();
                            }
                        } else {                    
                            if(mLockLayout.getVisibility() == View.VISIBLE) {
                                showPasswordInput(R.string.input_password, 10);
                            } else {
                                deleteFirstPage();
                            }
                        }
                    }
                    break;
                }
            }
        })
        .create();
        mSelectMenuPopup.show();
        mSelectMenuPopup.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface arg0) {
                mSelectMenuPopup = null;    
            }
        });
    }
    
    /**
     * Saves a new name for the selected note, from the top-level list or the side pane.
     */
    private void procReNameSave(String name) {
        int id;
        
        // A top-level selection wins; otherwise the side-pane note is used.
        if(mFirstPageId != -1) id = mFirstPageId;
        else id = mSubFirstPageId;
        
        ContentValues values = new ContentValues();
        values.put("name", name);        
        Util.setDbUpdate(this, id, values);
        
         Util.callToast(mToast, R.string.saved);
    }
    
    /**
     * Shows a rename dialog for the selected note; OK stays disabled until the trimmed text is
     * non-empty and differs from the current name.
     */
    private void callRenamePopup(boolean initName) {
        mInputNameView = new EditText(new ContextThemeWrapper(this, R.style.main_theme));
        String name = null;
        // With initName the field starts with the note's current name, read from whichever list
        // holds the selection.
        if(initName) {
            if(mFirstPageId != -1) {
                if(mFolderThumb) {
                    name = mFolderThumbList.getSketchFileName(mFolderThumbList.getCurrentPos());
                } else {
                    name = mFolderList.getSketchFileName(mFolderList.getCurrentPos());
                }
            } else {
                if(mFolderThumb) {
                    name = mSubFolderThumbList.getSketchFileName(mSubFolderThumbList.getCurrentPos());
                } else {
                    name = mSubFolderList.getSketchFileName(mSubFolderList.getCurrentPos());
                }
            }            
            mInputNameView.setText(name);
        }
        
        // Caps input at 200 characters and shows a toast when the limit is hit.
        mInputNameView.setFilters(new InputFilter[]{new lFilter(200, new lFilter.Callback() {
            public void lFilterMaxLenght() {
                Util.callToast(mToast, R.string.input_limit);
            }
        })});
        mInputNameView.setSingleLine();        
        mInputNameView.setSelection(0, mInputNameView.length());
        
        // Captured for the text watcher, which compares against the original name.
        final String s1 = name;
        final AlertDialog popup = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.main_theme))
        .setView(mInputNameView)
        .setCancelable(true)
        .setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String folderName = mInputNameView.getText().toString().trim();
                if (folderName.length() != 0) {
                    procReNameSave(folderName);
                }
            }
        })
        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        }).create();       
        popup.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface arg0) {
                mInputNameView = null;
            }
        });
        // Runs once the dialog is attached, so the OK button and layout params can be set.
        popup.setOnShowListener(new DialogInterface.OnShowListener() {            
            public void onShow(DialogInterface arg0) {
                Button okButton = popup.getButton(AlertDialog.BUTTON_POSITIVE);
                // The field starts with the unchanged name, so OK starts disabled.
                if (okButton != null) okButton.setEnabled(false);
                
                if (mInputNameView != null) {
                    FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);                   
                    param.setMargins(Util.getPxFromDip(SkyPenMain.this, 14), 
                            Util.getPxFromDip(SkyPenMain.this, 12), 
                            Util.getPxFromDip(SkyPenMain.this, 14), 
                            Util.getPxFromDip(SkyPenMain.this, 13));                    
                    
                    mInputNameView.setLayoutParams(param);                   
                }
                // The keyboard is requested 200 ms later through handler message 2, after the
                // field is laid out.
                mHandler.sendEmptyMessageDelayed(2, 200L);
            }
        });
        
        // Enables OK only for a real change.
        mInputNameView.addTextChangedListener(new TextWatcher() {
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                public void afterTextChanged(Editable s) {
                    Button okButton = popup.getButton(AlertDialog.BUTTON_POSITIVE);
                    if (okButton != null) {                        
                        String str = mInputNameView.getText().toString().trim();
                        // With the name "Trip", typing "Trip " trims back to "Trip" and keeps OK
                        // disabled; clearing the field also disables it.
                        if (TextUtils.isEmpty(str) || (s1 != null && str.equals(s1))) {
                            okButton.setEnabled(false);
                        } else {
                            okButton.setEnabled(true);
                        }
                    }
                }
            });
        if(initName) popup.setTitle(R.string.change_foldername);
        else popup.setTitle(R.string.create_foldername);
        if (SkyPenFeature.USE_NEW_DIALOG_COMPONENT) {
            popup.setIcon (-2);
        }
        popup.show();
    }
    
    /**
     * Shares the first MemoView jpg found in each page directory of the selected note: several
     * pages go out as a multiple send, one page as a single send.
     */
    private void sendMultiItem() {        
        if(Util.checkEmptySdcardSpace()) Util.callToast(mToast, R.string.internal_full);
        else {
            int id;
            // The top-level selection wins over the side-pane one.
            if(mFirstPageId != -1) id = mFirstPageId;
            else id = mSubFirstPageId;

            ArrayList<String> imagePath = Util.getFirstPageData(this, id);        
            int count = imagePath.size();
            
            // Pages without a matching jpg are skipped; a note with no pages sends nothing.
            if(count > 1) {
                ArrayList<Uri> uris = new ArrayList<Uri>();
                for (int i = 0; i < count; i++) {
                    String getFileName = imagePath.get(i);
                    File dir = new File(getFileName);
                    File[] files = dir.listFiles(new fileFilter());
                    if (files != null && files.length > 0) {  
                        Uri filePathUri = Uri.fromFile(files[0]);
                        uris.add(filePathUri);
                    }                
                }
                Intent sendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                sendIntent.setType("image/jpeg"); //$NON-NLS-1$
                sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                onCreateChooseMemu(sendIntent, false);
            } else if(count == 1) {
                String getFileName = imagePath.get(0);
                File dir = new File(getFileName);
                File[] files = dir.listFiles(new fileFilter());
                if (files != null && files.length > 0) {                                  
                    // file 을 전송하기 위해서 Uri 형태로 변환. 
                    Uri filePathUri = Uri.fromFile(files[0]);
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("image/jpeg"); //$NON-NLS-1$
                    intent.putExtra(Intent.EXTRA_STREAM, filePathUri);
                    onCreateChooseMemu(intent, true);
                }
            }
        }
    }
    
    /**
     * Shares the image of the page currently selected in the gallery.
     */
    private void sendItem() {
        if(Util.checkEmptySdcardSpace()) Util.callToast(mToast, R.string.internal_full);
        else {
            // The gallery returns the page directory, which is then searched for its jpg.
            String getFileName = mThumbGallery.getSketchName(mThumbGallery.getCurrentPos());

            File dir = new File(getFileName);
            File[] files = dir.listFiles(new fileFilter());
            if (files != null && files.length > 0) {                                  
                // file 을 전송하기 위해서 Uri 형태로 변환. 
                Uri filePathUri = Uri.fromFile(files[0]);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/jpeg"); //$NON-NLS-1$
                intent.putExtra(Intent.EXTRA_STREAM, filePathUri);
                onCreateChooseMemu(intent, true);
            }
        }
    }
    
    /**
     * Deletes one page: cancels its notification, removes its files, then its database row.
     */
    private void deleteNoteById(int id) {
        NotificationManager mNotimanager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        // Notifications are keyed by the page id.
        mNotimanager.cancel(id);
        
        // File(파일, 썸네일) 삭제
        String dir = Util.getDirNameById(this, id);
        // The directory name is looked up before the row is deleted, because the lookup reads that
        // row.
        Util.deleteDir(dir);        
        
        // DB 데이터 Delete
        Util.setDbDelete(this, id);
    }
    
    /**
     * Switches between list and grid, stores the choice, and attaches the matching fragment pair
     * in the same containers.
     */
    private void changeViewMode() {
        if(SettingInfo.mFolderMode == 1) {
            SettingInfo.mFolderMode = 0;
            changeToFolderThumb();
            changeToSubFolderThumb();
            mFolderThumb = true;
    
            mMenu.findItem(R.id.action_list_view).setVisible(true);
            mMenu.findItem(R.id.action_thumb_view).setVisible(false);
        } else {
            SettingInfo.mFolderMode = 1;
            changeToFolderList();
            changeToSubFolderList();
            mFolderThumb = false;
            
            mMenu.findItem(R.id.action_list_view).setVisible(false);
            mMenu.findItem(R.id.action_thumb_view).setVisible(true);
        }
        // Saves the new folder mode so the next launch starts in it.
        Util.saveConfig(this);
        
        // The layout learns which fragment type now fills its panes.
        mMainLayout.setThumbMode(mFolderThumb);
        
    }

    /**
     * Creates a note: with template the theme picker opens (code 21, whose result calls
     * createTemplate); otherwise the editor opens with template set 1. A full storage stops it
     * with a toast.
     */
    private void gotoCreate(int sketchId ,boolean template) {
        if(Util.checkEmptySdcardSpace()) Util.callToast(mToast, R.string.internal_full);
        else {
            if (template) {            
                Intent intent = new Intent(this, SkyPenSetTheme.class);
                intent.putExtra("EDIT_ID", sketchId);
                startActivityForResult(intent, 21);
            } else {
                createTemplate(sketchId, 1);
            }
        }
    }

    /**
     * Opens page reordering for the selected note with code 6 (INTENT_MOVE), whose result selects
     * the returned note. The folderId argument is not read; mFirstPageId is sent.
     */
    private void gotoRearrenge(int folderId) {
        Intent intent = new Intent(this, SkyPenDragList.class);
        intent.putExtra("FIRST_PGAE_INDEX", mFirstPageId);
        startActivityForResult(intent, 6);
    }
    
    /**
     * Returning false leaves typing to the default handling; the list is filtered only on submit.
     */
    @Override
    public boolean onQueryTextChange(String arg0) {
        return false;
    }

    /**
     * Adds a submitted query to the search history when it is not there yet, filters the list by
     * it, and records it as a recent suggestion.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        boolean insert = false;
        String[] PROJECTION_DETAIL = {"_id", SearchManager.SUGGEST_COLUMN_TEXT_1};
        ContentResolver resolver = getContentResolver();
        String[] args = {query};
        // The query is a bound argument, not pasted into the SQL.
        Cursor cursor = resolver.query(SkyPenProvider.CONTENT_SEARCH_URI, PROJECTION_DETAIL, SearchManager.SUGGEST_COLUMN_TEXT_1 + " LIKE ?", args, null);
        if(cursor != null) {
            if(cursor.getCount() == 0) insert = true;
            cursor.close();
        }        
        // Only an unseen query is inserted, so the history gets no duplicate for it.
        if(insert) {
            ContentValues values = new ContentValues();
            values.put(SearchManager.SUGGEST_COLUMN_TEXT_1, query);
            Util.searchDbInsert(this, values);
        }
        // The list filter uses the raw query text.
        mSearch = query;
        if(mFolderThumb) {
            mFolderThumbList.setSearch(mSearch);
            mFolderThumbList.listAdapterRefresh();
        } else {
            mFolderList.setSearch(mSearch);
            mFolderList.listAdapterRefresh();
        }
        mSearchView.clearFocus();
        
        // The mode argument 1 must match the mode the suggestions provider was set up with.
        SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this, getPackageName() + ".SkyPenRecentSuggestionsProvider", 1);
        suggestions.saveRecentQuery(query, null);
        return false;
    }
    
    /**
     * Points the viewer at the current note and page; without a chosen page (0) it is left as it
     * is.
     */
    private void updateView() {
        if(mSketchId != 0) {
            mView.setFolderId(mFirstPageId);
            mView.setSketchId(mSketchId);
            mView.reFresh();
        }
    }
    
    /**
     * Opens the note menu for the side-pane selection, passing its lock state; does nothing in
     * attach mode.
     */
    private void showSubFolderLongClickPopup() {
        int lock;
        if(!mAttachMode) {
            if(mFolderThumb) {
                lock = mSubFolderThumbList.getSketchLock(mSubFolderThumbList.getCurrentPos());
            } else {
                lock = mSubFolderList.getSketchLock(mSubFolderList.getCurrentPos());
            }
            showFirstPageMenuPopup(lock);
        }
    }
    
    /**
     * Top-level counterpart of showSubFolderLongClickPopup.
     */
    private void showFolderLongClickPopup() {
        int lock;
        if(!mAttachMode) {
            if(mFolderThumb) {
                lock = mFolderThumbList.getSketchLock(mFolderThumbList.getCurrentPos());
            } else {
                lock = mFolderList.getSketchLock(mFolderList.getCurrentPos());
            }
            showFirstPageMenuPopup(lock);
        }
    }
	/**
	 * Builds the long-press menu for a note from optional entries, then dispatches on the text of
	 * the chosen entry.
	 */
	private void showFirstPageMenuPopup(final int folderlock) {
		boolean isFolderMove = false;
		int sketchCnt;
		int subFirstPage;
		// A top-level note counts notes in mFolderId; a side-pane note counts those in
		// mProcessFolderId, and moving is always allowed there.
		if(mFirstPageId != -1) {
			subFirstPage = mFirstPageId;
			sketchCnt = Util.getNoteCountByFolderId(this, mFolderId);
			if(mFolderId > 0) isFolderMove = true;
			else {
				if(mFolderThumb) {
					if(mFolderThumbList.getFolderCount() > 0) isFolderMove = true;
				} else {
					if(mFolderList.getFolderCount() > 0) isFolderMove = true;
				}
			}
		} else {
			// Side-pane notes sit in a folder, so they can always move out of it.
			sketchCnt = Util.getNoteCountByFolderId(this, mProcessFolderId);
			subFirstPage = mSubFirstPageId;
			isFolderMove = true;
		}
		
		// Export, rename, cover and delete are always offered; send only with SD card storage.
		ArrayList<String> menuList = new ArrayList<String>();
		menuList.add(getString(R.string.note_export));
		menuList.add(getString(R.string.change_foldername));
        menuList.add(getString(R.string.cover_edit_title));
		if(SkyPenFeature.USE_SDCARD_STORAGE) menuList.add(getString(R.string.sendtitle));
		menuList.add(getString(R.string.delete));
		
		// Lock or unlock appears only while passwords are on; the label follows the note's current
		// lock.
		if(!SettingInfo.mPassword_off) {
			if(folderlock == 0) menuList.add(getString(R.string.lock));
			else menuList.add(getString(R.string.unlock));
		}
		if(isFolderMove) menuList.add(getString(R.string.move_folder));
		// A note with extra pages can be separated; join needs more than one note in the folder. A
		// 3-page note alone in its folder shows only separation; a 1-page note among others shows
		// only join.
		if(Util.getCountByFirstPageId(SkyPenMain.this, subFirstPage) > 0) {
			if(sketchCnt > 1) {
				 menuList.add(getString(R.string.join));
				 menuList.add(getString(R.string.separation));
			} else menuList.add(getString(R.string.separation));
		} else {
			if (sketchCnt > 1) menuList.add(getString(R.string.join));
		}
		// Secret move is last, when the feature is on.
		if(SkyPenFeature.USE_SECRET_BOX) menuList.add(getString(R.string.secret_move));

		// All entries are enabled.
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
					// Dispatching on the label instead of the index keeps each handler correct
					// even though optional entries shift positions.
					String selectItem = list[which];
					if(selectItem.equals(getString(R.string.note_export))) {
						showExportMenuPopup();
					} else if(selectItem.equals(getString(R.string.change_foldername))) {
						callRenamePopup(true);
					} else if(selectItem.equals(getString(R.string.cover_edit_title))) {
                        // With both ids -1 the selection is a folder, so the folder cover editor
                        // opens.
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
						// With a password set, the lock prompt uses mode 3; otherwise the user is
						// asked to create one first.
						if(SettingInfo.mPassword != null && SettingInfo.mPassword.length() > 0) showPasswordInput(R.string.lock, 3);
						else {
							// Offers to set a password, which leads to the lock through the
							// result.
							mPasswordDialog = new AlertDialog.Builder(SkyPenMain.this)
							.setTitle(R.string.lock)
							.setMessage(R.string.password_setting_messsage)
							.setPositiveButton(R.string.ok, new OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									Intent intent = new Intent(SkyPenMain.this, SkyPenPassWordInput.class);
									startActivityForResult(intent, 18);
									// Set after starting the password screen; a RESULT_OK under
									// code 18 then runs lockOff, and mode 3 locks the note.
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
						// Unlocking needs no password.
						procFirstPageLock(false);
						Util.callToast(mToast, R.string.do_unlock);
					} else if(selectItem.equals(getString(R.string.move_folder))) {
						showFolderMoveMenuPopup();
					} else if(selectItem.equals(getString(R.string.join))) {
						procSketchToPages();
					} else if(selectItem.equals(getString(R.string.separation))) {
						// Separating asks for confirmation before the batch starts.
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
						// Locked secret box: its lock screen opens with code 25, and success runs
						// exportSecretBox.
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
		// Clears the field so the other popups and onDestroy see it is gone.
		mLongPopup.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				mLongPopup = null;
			}
        });
        mLongPopup.show();
	}

	/**
	 * Lists target folders for moving the selected note; a locked target asks for the password
	 * first (mode 12).
	 */
	private void showFolderMoveMenuPopup() {
		if(mFolderTitleAdapter != null) {
			mFolderTitleAdapter.close();
			mFolderTitleAdapter = null;
		}
		int folderid;
		// The note's current folder: mFolderId for a top-level note, mProcessFolderId for a
		// side-pane one.
		if(mFirstPageId != -1) folderid = mFolderId;
		else folderid = mProcessFolderId;
		// Any previous adapter was closed above before this one replaces it.
		mFolderTitleAdapter = new SimpleFolderTitleAdapter(this, folderid);
		Dialog popup = new AlertDialog.Builder(this)
		.setTitle(getString(R.string.move_folder))
		.setAdapter(mFolderTitleAdapter, new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The chosen id is kept for the mode-12 resume.
				if(mFolderTitleAdapter.getLock(which)) {
				   mMoveFolderId = (int)mFolderTitleAdapter.getItemId(which);
				   showPasswordInput(R.string.folder_lock, 12);
				} else {
					int id;
					if(mFirstPageId != -1) id = mFirstPageId;
					else id = mSubFirstPageId;
					// The selected note is moved at once.
					Util.setMoveFolder(SkyPenMain.this, id, (int)mFolderTitleAdapter.getItemId(which));
					Util.callToast(mToast, R.string.move_folder_complete);
				}
			}
		}).create();
		popup.show();		
	}
	
	/**
	 * Long-press menu for a gallery page: send or delete. Deleting page 0 first makes page 1 the
	 * note's new first page.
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
					// The first page carries the note data, so it cannot simply be removed.
					if(mThumbGallery.getCurrentPos() == 0) {
						if(mThumbGallery.getCount() == 1) {
							deleteNoteById(mSketchId);
							Util.callToast(mToast, R.string.deleted);
							gotoFolderMode(true);
							return;
						} else if(mThumbGallery.getCount() > 1) {
							// The second page takes over. The copy's flag is true when more than
							// one page will remain: 3 pages give 3 - 1 = 2, so true.
							int id = mThumbGallery.getSketchId(1);
							// Copies the note data from the deleted first page onto its successor.
							if(mThumbGallery.getCount() - 1 > 1) Util.copyNoteDbById(SkyPenMain.this, mSketchId, id, true, null);
							else Util.copyNoteDbById(SkyPenMain.this, mSketchId, id, false, null);
							// The whole screen now follows the new first page.
							mFirstPageId = id;	
							mProcessFolderId = -1;
							if(mFolderThumb) mFolderThumbList.setSketchId(mFirstPageId);
							else  mFolderList.setSketchId(mFirstPageId);
							mThumbGallery.setFolderId(mFirstPageId);
						}
					} 
					// Reached for any page when the note has more than one; the page is deleted
					// and the gallery refreshed.
					deleteNoteById(mSketchId);
					Util.callToast(mToast, R.string.deleted);
					mThumbGallery.listAdapterRefresh();
					SkyPenMain.this.updateActionBar();
					// Recomputes the note's favorite state after the page change.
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
	/**
	 * Reads the chosen suggestion and filters the list by it; returning true stops the search
	 * view's own handling. It does not store the query or set mSearch.
	 */
	public boolean onSuggestionClick(int position) {
		SearchView searchView = mSearchView;
		// The suggestion text is read from its column by name. Passing false to setQuery
		// fills the box without submitting it, and the list is filtered here instead.
		final CursorAdapter suggestionsAdapter = searchView.getSuggestionsAdapter();
		if (suggestionsAdapter != null) {
			Cursor cursor = suggestionsAdapter.getCursor();
			// The cursor is moved to the chosen row before the column is read.
			cursor.moveToPosition(position);
			String suggestion = cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1));
			mSearchView.setQuery(suggestion, false);
			if(mFolderThumb) {
				mFolderThumbList.setSearch(suggestion);
				mFolderThumbList.listAdapterRefresh();
			} else {
				mFolderList.setSearch(suggestion);	
				mFolderList.listAdapterRefresh();
			}
		}
		// Returning true marks the click as handled.
		return true;
	}
	/**
	 * Returning false keeps the default handling for suggestion focus.
	 */
	public boolean onSuggestionSelect(int arg0) {
		return false;
	}

    /**
     * Registers for SD card events; without a card, the SD card screen opens with request code 1.
     */
    private boolean initSdCard() {
    	boolean ok = true;
    	mSdCardReceiver = new SdCardEvent();
		mSdCardReceiver.setSdCardListener(SkyPenMain.this);
		registerReceiver(mSdCardReceiver, Util.getSdCardIntentFilter());
		// The result is also returned, but the caller in onResume does not read it.
		if(!Util.isSdCard()) {
			ok = false;
			Intent intent = new Intent(this, SkyPenSdCard.class);
			startActivityForResult(intent, 1);
		}
		return ok;
	}
	/**
	 * Unregisters and forgets the SD card receiver; calling it twice is harmless.
	 */
	private void exitSdCard() {
		if(mSdCardReceiver != null) unregisterReceiver(mSdCardReceiver);
		mSdCardReceiver = null;
	}
	/**
	 * Shows the loading dialog and runs the storage sync in the background; the dialog shows for
	 * at least 1000 ms.
	 */
	protected void popup() {
		// Returns at once while another loading dialog exists, so only one sync runs at a time.
		if(mDialog == null) {
			mPopupTimeUp = false;
			mPopupDismiss = false;
			mHandler.removeMessages(1);
			// Any earlier timer is removed so it cannot close the new dialog early.
			mHandler.sendEmptyMessageDelayed(1, 1000);
			
			mDialog = new ProgressDialog(SkyPenMain.this);
			mDialog.setMessage(getString(R.string.loading));
			mDialog.setIndeterminate(true);
			mDialog.setCancelable(false);
			// Closing the dialog also cancels the task, so a dismissed sync does not go on with no
			// dialog.
			mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					mDialog = null;
					if(mAsyncTask != null){
						mAsyncTask.cancel(true);
						mAsyncTask = null;
					}
				}
			});
			// The task starts only after the dialog is on screen.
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
	/**
	 * Runs on the background thread: reloads config, syncs the database with the files, then marks
	 * completion for the timer.
	 */
	protected void runSync() {
		Util.loadConfig(this);
		Util.syncSketchPad(this, SkyPenProvider.CONTENT_URI);
		// Written before the check below so the timer message also sees it.
		mPopupDismiss = true;
		if(mPopupTimeUp && mDialog != null) mDialog.dismiss();
	}
	/**
	 * Handles SD card broadcasts: falls back to internal storage on unmount, opens the SD card
	 * screen when the card is shared, and resyncs when the mount state changed.
	 */
	public void isSdCardAction(String nowAction) {
		if(nowAction.equals(Intent.ACTION_MEDIA_UNMOUNTED) 
				|| nowAction.equals(Intent.ACTION_MEDIA_EJECT)
				|| nowAction.equals(Intent.ACTION_MEDIA_MOUNTED)
				|| nowAction.equals(Intent.ACTION_MEDIA_REMOVED)
				|| nowAction.equals(Intent.ACTION_MEDIA_SHARED)) {
			// While the card is being checked the state is not final, so the event is ignored.
			if(Util.get2ndExternalStorageState().equals(Environment.MEDIA_CHECKING)) return;
			// Storage location 1 is reset to 0 and saved when the card is unmounted.
			if(nowAction.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
				if(SettingInfo.mLocation == 1) {
					SettingInfo.mLocation = 0;
					Util.saveConfig(SkyPenMain.this);
				}
			} else if(nowAction.equals(Intent.ACTION_MEDIA_SHARED)) {
				// The card is shared elsewhere, so the SD card screen takes over and nothing else
				// runs.
				Intent intent = new Intent(this, SkyPenSdCard.class);
				startActivityForResult(intent, 1);
				return;
			}
			// Only a real change from mSdMount triggers the reset: popups closed, search cleared,
			// load flag set and a sync started.
			if(nowAction.equals(Intent.ACTION_MEDIA_UNMOUNTED) || nowAction.equals(Intent.ACTION_MEDIA_MOUNTED)) {
				if((Util.get2ndExternalStorageState().equals(Environment.MEDIA_MOUNTED)
						|| Util.get2ndExternalStorageState().equals(Environment.MEDIA_UNMOUNTED))
						&& !mSdMount.equals(Util.get2ndExternalStorageState())) {
					if(mLongPopup != null) mLongPopup.dismiss();
					if(mSharePopup != null) mSharePopup.dismiss();
					if(mLocationPopupList != null) mLocationPopupList.dismiss();
					if(mDeletePopup != null) mDeletePopup.dismiss();
					if(mSelectMenuPopup != null) mSelectMenuPopup.dismiss();
					if(mOpenFolderPopup != null) mOpenFolderPopup.dismiss();
					if(mSortListPopup != null) mSortListPopup.dismiss();
					if(mSkySortListPopup != null) mSkySortListPopup.dismiss();
					// Recorded before popup() so repeat events see no change.
					mSdMount = Util.get2ndExternalStorageState();
					popup();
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

    /**
     * Handles activity results; secret box codes first, then a gate on failed or empty results,
     * then each request and finally an app-wide exit request.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // For secret box requests, RESULT_OK and codes 31 to 33 count as success, and 101 shows
        // the cannot-launch toast.
        if(requestCode == INTENT_SECRET_VNOTE) {
            switch(resultCode) {
                case Activity.RESULT_OK:
                // The view itself is started in onResume, once this activity is in front again.
                case 31:
                case 32:
                case 33:
                    try {
                        mStartSecretVnote = true;
                        Util.setLockRecentApp(this, mStartSecretVnote);
                    } catch (Exception e) {
                        Util.callToast(mToast, R.string.not_excute_app);
                    }
                    break;
                // 101 is the failure code shared by the three secret box requests.
                case 101:
                    Util.callToast(mToast, R.string.not_excute_app);
                    break;
            }
        } else if(requestCode == INTENT_SECRET_EXPORT) {
            // After unlocking, the selected note is moved into the secret box.
            switch(resultCode) {
                case Activity.RESULT_OK:
                case 31:
                case 32:
                case 33:
                    exportSecretBox();
                    break;
                case 101:
                    Util.callToast(mToast, R.string.not_excute_app);
                    break;
            }
        } else if(requestCode == INTENT_SECRET_MOVE) {
            // After unlocking, the secret move list opens with code 20, whose result selects a
            // note.
            switch(resultCode) {
                case Activity.RESULT_OK:
                case 31:
                case 32:
                case 33:
                    {
                        Intent intent = new Intent(SkyPenMain.this, SkyPenSecretMoveList.class);
                        intent.putExtra("FOLDER_INDEX", mFolderId);
                        startActivityForResult(intent, INTENT_SKYPENMOVE);
                    }
                    break;
                case 101:
                    Util.callToast(mToast, R.string.not_excute_app);
                    break;
            }
        } else {
            // Without a successful result carrying data, only a few requests are handled further
            if(resultCode != Activity.RESULT_OK || data == null) {
                // A join returned OK without data; nothing to do.
                if(requestCode == INTENT_WEB && resultCode == Activity.RESULT_OK) {
                    return;
                }
                // The password screen returns no data; success runs the pending lock mode (3 or
                // 4), and anything else drops it.
                if(requestCode == INTENT_PASSWORD) {
                    if(resultCode == Activity.RESULT_OK) {
                        onSketchpadLockInputFragmentLockOff();
                    } else {
                        mLockMode = -1;
                    }
                } else if(requestCode == INTENT_REFRESH) {
                    // Cover edit returns no data; the list is refreshed to show the change.
                    if(mFolderThumb) {
                        mFolderThumbList.refreshList();
                    } else {
                        mFolderList.refreshList();
                    }
                    return;
                } else if(requestCode != INTENT_PDF_IMAGE_MAKE_NOTE) {
                    // Every other failed or empty result stops here; the PDF image case continues
                    // so its cleanup runs.
                    return;
                }
            }
            // The move, reorder and delete lists return the note to select.
            if(requestCode == INTENT_MOVE || requestCode == INTENT_SKYPENMOVE ) {
                int editId = data.getIntExtra("FIRST_PGAE_INDEX", 0);
                if (editId != 0) {
                    mFirstPageId = editId;
                    mProcessFolderId = -1;
                    if(mFolderThumb) {
                        mFolderThumbList.setCurrentPosBySketchId(mFirstPageId);
                    } else {
                        mFolderList.setCurrentPosBySketchId(mFirstPageId);
                    }
                    mThumbGallery.setFolderId(mFirstPageId);
                    mThumbGallery.listAdapterRefresh();
                }
            } else if(requestCode == INTENT_SEARCH) {
                // A search result is forwarded to this activity's caller, which then finishes.
                if(data != null) {
                    Intent intent = new Intent();
                    Bundle bundle = data.getExtras();
                    if(bundle != null) {
                        intent.putExtras(bundle);
                    }
                    setResult(Activity.RESULT_OK, intent);
                    mFinish = true;
                    finish();
                    return;
                }
            } else if(requestCode == INTENT_PDF_IMAGE_IMPORT) {
                // The PDF export result: the temp copies go, and on success the file is scanned
                // into the media store and the open-folder dialog shown.
                String path = SkyPenConst.SKYPEN_PATH + "//temp";
                Util.removeFolder(path);
                if(resultCode == Activity.RESULT_OK) {
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.parse("file://" + mPdfFilePath)));
                    showOpenFolderPopup();
                }
            } else if(requestCode == INTENT_PDF_IMAGE_MAKE_NOTE) {
                // Failed conversion: the temp folder is removed.
                if(data == null || resultCode != Activity.RESULT_OK) {
                    String path = SkyPenConst.SKYPEN_PATH + "/temp";
                    Util.removeFolder(path);
                    Util.callToast(mToast, R.string.savefailed);
                } else {
                    // The converter returns the names of the images it saved.
                    File outputFolder = new File( SkyPenConst.SKYPEN_PATH + "/temp");
                    String[] outputArray = data.getStringArrayExtra("saved");
                    if (!outputFolder.isDirectory() || outputArray == null || outputArray.length == 0) {
                        Util.callToast(mToast, R.string.not_image);
                        return;
                    }
                    // Sorted in lexicographic order so the pages are saved in name order.
                    Arrays.sort(outputArray);
                    getImgMakeNote(outputArray);
                }
            } else if(requestCode == INTENT_PDF_IMPORT) {
                // A PDF was chosen: its pages are converted to JPGs no larger than the canvas, in
                // the temp folder, with code 14.
                if(data != null && resultCode == Activity.RESULT_OK) {
                    try {
                        File outputFolder = new File( SkyPenConst.SKYPEN_PATH + "/temp");
                        if (!outputFolder.isDirectory()) {
                            outputFolder.mkdirs();
                        }
                        Uri uri = data.getData();
                        String pdfPath = Util.getFilePathToUri(this, uri);
                        mMakeNoteName = Util.getFileNameToPath(pdfPath);
                        // The canvas size caps the converted image size.
                        int[] size = SettingInfo.getCanvasSize(this);
                        int width = size[0];
                        int height = size[1];
                        // External conversion action; the catch covers a missing handler.
                        Intent intent = new Intent("com.tf.intent.action.PDF2IMG");
                        intent.putExtra("input", pdfPath);
                        intent.putExtra("output", SkyPenConst.SKYPEN_PATH + "/temp");
                        intent.putExtra("max_width", width);
                        intent.putExtra("max_height", height);
                        intent.putExtra("img_type", "JPG");
                        startActivityForResult(intent, INTENT_PDF_IMAGE_MAKE_NOTE);
                    } catch (Exception e) {
                        Util.removeFolder(SkyPenConst.SKYPEN_PATH + "/temp");
                        Util.callToast(mToast, R.string.not_excute_app);
                    }
                }
            } else if(requestCode == INTENT_CAMERA) {
                // An image was picked to become the background of a new note.
                if(data != null && resultCode == Activity.RESULT_OK) {
                    Uri uri = data.getData();
                    if(uri == null || uri.toString() == null) {
                        return;
                    }
                    String url = uri.toString();
                    // URIs from one particular gallery provider path are resolved in the
                    // background by importJpgPopup.
                    if(url.indexOf("content://") >= 0 && url.indexOf("//com.android.gallery3d.provider/picasa/item/") >= 0) {
                        importJpgPopup(uri);
                        return;
                    } else if(url.indexOf("//com.android.providers.media.documents") >= 0) {
                        // A documents-provider id such as "image:42" becomes the MediaStore images
                        // URI ending in /42, which the path lookup can resolve.
                        String id = DocumentsContract.getDocumentId(uri).split(":")[1];
                        Uri external_images_uri = MediaStore.Images.Media.getContentUri("external");
                        String ext_img_uri = external_images_uri.toString() + "/" + id;
                        uri = Uri.parse(ext_img_uri);
                    }

                    // The picked image becomes the background of the note created below.
                    mBackImgPath = Util.getFilePathToUri(this, uri);

                    // Id 0 means a new note, not a page of an existing one.
                    int sketchId = 0;
                    gotoCreate(sketchId, false);
                }
            } else if(requestCode == INTENT_PDF_NOTE_MAKE_NOTE) {
                if(data != null && resultCode == Activity.RESULT_OK) {
                    Uri uri = data.getData();
                    String pdfPath = Util.getFilePathToUri(this, uri);
                    importPsfThread(pdfPath);
                }
            } else if(requestCode == INTENT_TEMPLATE) {
                if(data != null && resultCode == Activity.RESULT_OK) {
                    // Template set 15 is a user template, whose id is kept for createTemplate.
                    int templateSet = data.getIntExtra("TEMPLATE_SET", 1);
                    int editId = data.getIntExtra("EDIT_ID", 0);
                    if(templateSet == 15) {
                        mTemplateUserId = data.getIntExtra("USER_TEMPLATE_ID", 0);
                    }
                    createTemplate(editId, templateSet);
                }
            }
            // Any child screen can ask the whole app to close; the request is passed on to this
            // activity's caller.
            if(data != null) {
                String result = data.getStringExtra("result_proc");
                if(result != null && result.equals("result_exit")) {
                    Intent intent = new Intent();
                    intent.putExtra("result_proc", "result_exit");
                    setResult(Activity.RESULT_OK, intent);
                    mFinish = true;
                    finish();
                }
            }
        }
    }

    /**
     * Resolves an image URI to a file path in the background under the loading dialog, then opens
     * the editor with it as background.
     */
    protected void importJpgPopup(Uri uri) {
        if(mDialog == null) {
            // Returns at once while a loading dialog exists.
            final Uri importUri = uri;
            mDialog = new ProgressDialog(this);
            mDialog.setMessage(getString(R.string.loading));
            mDialog.setIndeterminate(true);
            mDialog.setCancelable(false);
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface arg0) {
                    mDialog = null;
                    if(mAsyncTask != null) {
                        mAsyncTask.cancel(true);
                        mAsyncTask = null;
                    }
                }
            });
            mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                public void onShow(DialogInterface arg0) {
                    mAsyncTask = new AsyncTask<Void, Void, Void>() {
                        protected Void doInBackground(Void... none) {
                            // The path lookup may query a provider, so it runs off the main
                            // thread.
                            mBackImgPath = Util.getFilePathToUri(SkyPenMain.this, importUri);
                            if ( mDialog != null) {
                                mDialog.dismiss();
                            }
                            // The editor is started from the background thread once the path is
                            // known.
                            gotoCreate(0, false);
                            return null;
                        }
                    };
                    mAsyncTask.execute(new Void[]{});
                }
            });

            mDialog.show();
        }
    }

    /**
     * The top-level list reported no content; in the wide state it takes the full screen.
     */
    public void onSketchpadFolderListFragmentNoView() {
        if(mViewState == FRAG_FRONT) {
            mMainLayout.showFolderFullPane();
        }
        updateActionBar();
    }

    /**
     * First load of the top-level list: sets the overlays, opens the editor when there are no
     * notes, and selects the current folder or note.
     */
    public void onSketchpadFolderListFragmentInitCallBack(int position) {
        // Runs once per activity; later refreshes only update the action bar.
        if(!mStart) {
            mStart = true;
            int count = mFolderList.getCount();
            // Wide layout: empty, locked or viewer overlay for the current item.
            if(mWideDisplay) {
                if(count == 0) {
                    mEmptyLayout.setVisibility(View.VISIBLE);
                    mLockLayout.setVisibility(View.GONE);
                    mViewLayout.setVisibility(View.GONE);
                    if(mDeleteMode) {
                        gotoNormalMode();
                    }
                } else if (mFolderList.getSketchLock(mFolderList.getCurrentPos()) != 0 && SettingInfo.mPassword_off != true) {
                    mEmptyLayout.setVisibility(View.GONE);
                    mLockLayout.setVisibility(View.VISIBLE);
                    mViewLayout.setVisibility(View.GONE);
                    mLockText.setText(R.string.locked_file);
                } else {
                    mEmptyLayout.setVisibility(View.GONE);
                    mLockLayout.setVisibility(View.GONE);
                    mViewLayout.setVisibility(View.VISIBLE);
                }
            }
            // An empty list on a fresh start opens the editor for a first note; after recreation
            // it does not.
            if(count == 0 && mRestart != true) {
                gotoCreate(0, false);
            }
            // In the wide state a selected folder fills the side pane, or the lock overlay when
            // locked.
            if(mViewState == FRAG_FRONT && mFolderList.getCurrentPos() < mFolderList.getFolderCount()) {
                mProcessFolderId = mFolderList.getFolderId(mFolderList.getCurrentPos());
                mFirstPageId = -1;
                int lock = Util.getFolderLock(this, mProcessFolderId);
                if(lock != 0 && SettingInfo.mPassword_off != true) {
                    if(!mDeleteMode) {
                        mMainLayout.showWidePane();
                        mEmptyLayout.setVisibility(View.GONE);
                        mLockLayout.setVisibility(View.VISIBLE);
                        mViewLayout.setVisibility(View.GONE);
                        mLockText.setText(R.string.locked_folder);
                    }
                } else {
                    if(!mDeleteMode) {
                        mMainLayout.showSubFolderPane();
                        mEmptyLayout.setVisibility(View.GONE);
                        mLockLayout.setVisibility(View.GONE);
                        mViewLayout.setVisibility(View.VISIBLE);
                    }
                }
                mSubFolderList.setFolderId(mProcessFolderId);
                mSubFolderList.listAdapterRefresh();
            } else {
                // A selected note drives the gallery.
                mFirstPageId = mFolderList.getSketchId(mFolderList.getCurrentPos());
                // Mode 4 is a pending folder lock, which needs mProcessFolderId kept.
                if(mLockMode != 4) {
                    mProcessFolderId = -1;
                }
                if(mViewState == FRAG_FRONT) {
                    mThumbGallery.setFolderId(mFirstPageId);
                    mThumbGallery.listAdapterRefresh();
                }
            }
        }
        updateActionBar();
    }

    /**
     * Top-level note click: selects the note, asks for the password when it is locked, otherwise
     * shows it (in the folder-only state, the full viewer).
     */
    public void onSketchpadFolderListFragmentItemClickCallBack(int pos, boolean lock) {
        if(mWideDisplay) {
            // The gallery pane is closed before it is reloaded for the new note.
            mMainLayout.closeListPane();
        }
        mFirstPageId = mFolderList.getSketchId(pos);
        mSubFirstPageId = -1;
        mProcessFolderId = -1;
        mThumbGallery.setFolderId(mFirstPageId);
        mThumbGallery.listAdapterRefresh();
        if(mWideDisplay) {
            mMainLayout.showWidePane();
        }
        // Locked, passwords on, and either the fragment passed false or the lock overlay is
        // already up: the password is asked with mode 0.
        if(mFolderList.getSketchLock(mFolderList.getCurrentPos()) != 0 && SettingInfo.mPassword_off != true && (!lock || mLockLayout.getVisibility() == View.VISIBLE)) {
            if(mWideDisplay) {
                mEmptyLayout.setVisibility(View.GONE);
                mLockLayout.setVisibility(View.VISIBLE);
                mViewLayout.setVisibility(View.GONE);
                mLockText.setText(R.string.locked_file);
            }
            showPasswordInput(R.string.input_password, 0);
        } else {
            if(mWideDisplay) {
                mEmptyLayout.setVisibility(View.GONE);
                mLockLayout.setVisibility(View.GONE);
                mViewLayout.setVisibility(View.VISIBLE);
            }
            // Folder-only mode has no viewer pane, so the full-screen viewer opens.
            if(mViewState == FRAG_REAR) {
                gotoViewMode();
            }
        }
    }

    /**
     * Top-level note long press: same selection and lock rule, then the note menu (mode 1 behind a
     * password).
     */
    public void onSketchpadFolderListFragmentItemLongClickCallBack(int pos, boolean lock) {
        if(mWideDisplay) {
            mMainLayout.closeListPane();
        }
        mFirstPageId = mFolderList.getSketchId(pos);
        mSubFirstPageId = -1;
        mProcessFolderId = -1;
        mThumbGallery.setFolderId(mFirstPageId);
        mThumbGallery.listAdapterRefresh();
        // Same lock condition as the click; success opens the menu through mode 1.
        if(mFolderList.getSketchLock(mFolderList.getCurrentPos()) != 0 && SettingInfo.mPassword_off != true && (!lock || mLockLayout.getVisibility() == View.VISIBLE)) {
            if(mWideDisplay) {
                mEmptyLayout.setVisibility(View.GONE);
                mLockLayout.setVisibility(View.VISIBLE);
                mViewLayout.setVisibility(View.GONE);
                mLockText.setText(R.string.locked_file);
            }
            showPasswordInput(R.string.input_password, 1);
        } else {
            if(mWideDisplay) {
                mEmptyLayout.setVisibility(View.GONE);
                mLockLayout.setVisibility(View.GONE);
                mViewLayout.setVisibility(View.VISIBLE);
            }
            showFolderLongClickPopup();
        }
    }

    /**
     * Grid counterpart of onSketchpadFolderListFragmentNoView.
     */
    public void onSketchpadFolderGridFragmentNoView() {
        if(mViewState == FRAG_FRONT) {
            mMainLayout.showFolderFullPane();
        }
        updateActionBar();
    }

    /**
     * Grid counterpart of the list init callback. When an empty grid opens the editor, no folder
     * or note is selected here.
     */
    public void onSketchpadFolderGridFragmentInitCallBack(int position) {
        int count = mFolderThumbList.getCount();
        if(!mStart) {
            mStart = true;
            if(mWideDisplay) {
                if(count == 0) {
                    mEmptyLayout.setVisibility(View.VISIBLE);
                    mLockLayout.setVisibility(View.GONE);
                    mViewLayout.setVisibility(View.GONE);
                    if(mDeleteMode) {
                        gotoNormalMode();
                    }
                } else if (mFolderThumbList.getSketchLock(mFolderThumbList.getCurrentPos()) != 0 && SettingInfo.mPassword_off != true) {
                    mEmptyLayout.setVisibility(View.GONE);
                    mLockLayout.setVisibility(View.VISIBLE);
                    mViewLayout.setVisibility(View.GONE);
                    mLockText.setText(R.string.locked_file);
                } else {
                    mEmptyLayout.setVisibility(View.GONE);
                    mLockLayout.setVisibility(View.GONE);
                    mViewLayout.setVisibility(View.VISIBLE);
                }
            }
            if(count == 0 && mRestart != true) {
                gotoCreate(0, false);
            } else if(mViewState == FRAG_FRONT && mFolderThumbList.getCurrentPos() < mFolderThumbList.getFolderCount()) {
                mProcessFolderId = mFolderThumbList.getFolderId(mFolderThumbList.getCurrentPos());
                mFirstPageId = -1;
                int lock = Util.getFolderLock(this, mProcessFolderId);
                if(lock != 0 && SettingInfo.mPassword_off != true) {
                    if(!mDeleteMode) {
                        mMainLayout.showWidePane();
                        mEmptyLayout.setVisibility(View.GONE);
                        mLockLayout.setVisibility(View.VISIBLE);
                        mViewLayout.setVisibility(View.GONE);
                        mLockText.setText(R.string.locked_folder);
                    }
                } else {
                    if(!mDeleteMode) {
                        mMainLayout.showSubFolderPane();
                        mEmptyLayout.setVisibility(View.GONE);
                        mLockLayout.setVisibility(View.GONE);
                        mViewLayout.setVisibility(View.VISIBLE);
                    }
                }
                mSubFolderThumbList.setFolderId(mProcessFolderId);
                mSubFolderThumbList.listAdapterRefresh();
            } else {
                // Mode 4 keeps the folder id for a pending folder lock, as in the list version.
                mFirstPageId = mFolderThumbList.getSketchId(mFolderThumbList.getCurrentPos());
                if(mLockMode != 4) {
                    mProcessFolderId = -1;
                }
                if(mViewState == FRAG_FRONT) {
                    mThumbGallery.setFolderId(mFirstPageId);
                    mThumbGallery.listAdapterRefresh();
                }
            }
        }
        updateActionBar();
    }

    /**
     * Grid counterpart of the list item click, with the same lock rule and mode 0.
     */
    public void onSketchpadFolderGridFragmentItemClickCallBack(int pos, boolean lock) {
        if(mWideDisplay) {
            mMainLayout.closeListPane();
        }
        mFirstPageId = mFolderThumbList.getSketchId(pos);
        mSubFirstPageId = -1;
        mProcessFolderId = -1;
        mThumbGallery.setFolderId(mFirstPageId);
        mThumbGallery.listAdapterRefresh();
        if(mWideDisplay) {
            mMainLayout.showWidePane();
        }
        if(mFolderThumbList.getSketchLock(mFolderThumbList.getCurrentPos()) != 0 && SettingInfo.mPassword_off != true && (!lock || mLockLayout.getVisibility() == View.VISIBLE)) {
            if(mWideDisplay) {
                mEmptyLayout.setVisibility(View.GONE);
                mLockLayout.setVisibility(View.VISIBLE);
                mViewLayout.setVisibility(View.GONE);
                mLockText.setText(R.string.locked_file);
            }
            showPasswordInput(R.string.input_password, 0);
        } else {
            if(mWideDisplay) {
                mEmptyLayout.setVisibility(View.GONE);
                mLockLayout.setVisibility(View.GONE);
                mViewLayout.setVisibility(View.VISIBLE);
            }
            if(mViewState == FRAG_REAR) {
                gotoViewMode();
            }
        }
    }

    /**
     * Grid counterpart of the list long click, with mode 1 behind a password.
     */
    public void onSketchpadFolderGridFragmentItemLongClickCallBack(int pos, boolean lock) {
        if(mWideDisplay) {
            mMainLayout.closeListPane();
        }
        mFirstPageId = mFolderThumbList.getSketchId(pos);
        mSubFirstPageId = -1;
        mProcessFolderId = -1;
        mThumbGallery.setFolderId(mFirstPageId);
        mThumbGallery.listAdapterRefresh();
        if(mFolderThumbList.getSketchLock(mFolderThumbList.getCurrentPos()) != 0 && SettingInfo.mPassword_off != true && (!lock || mLockLayout.getVisibility() == View.VISIBLE)) {
            if(mWideDisplay) {
                mEmptyLayout.setVisibility(View.GONE);
                mLockLayout.setVisibility(View.VISIBLE);
                mViewLayout.setVisibility(View.GONE);
                mLockText.setText(R.string.locked_file);
            }
            showPasswordInput(R.string.input_password, 1);
        } else {
            if(mWideDisplay) {
                mEmptyLayout.setVisibility(View.GONE);
                mLockLayout.setVisibility(View.GONE);
                mViewLayout.setVisibility(View.VISIBLE);
            }
            showFolderLongClickPopup();
        }
    }

	/**
	 * Switches between wide and narrow behaviour on rotation or window changes for wide-display
	 * devices, and updates pane widths for phones; tablets keep their layout.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		// Only wide-display devices change between the two states here.
		if( getResources().getBoolean(R.bool.wide_display) == true ){

			// The delete menu is closed because its entries depend on the pane layout.
			if( mSelectMenuPopup != null ) {
				mSelectMenuPopup.dismiss();
				mSelectMenuPopup = null;
			}

			// Landscape outside a split window: from folder-only switch to wide and rebuild the
			// side panes.
			if( newConfig.orientation != Configuration.ORIENTATION_PORTRAIT && !mDualWindow){
				if(mViewState == 0){
					Window win = getWindow();
					if( win != null ) {
						// Without a navigation bar the full display width is used, as in onCreate.
						int width = win.getWindowManager().getDefaultDisplay().getWidth();
						if( SkyPenFeature.USE_SELECTABLE_NAVIBAR_SHOW ) {

							if(!Util.hasNavigationBar()){
								Point size = new Point();
								win.getWindowManager().getDefaultDisplay().getSize(size);
								width = size.x;
							}
						}
						mMainLayout.setDeviceLandWidth(width);
						if( mSearchView != null ) {
							mSearchView.setMaxWidth(width);
						}
					}
					// The fragment is told so it can change its item layout.
					mWideDisplay = true;
					if( mFolderThumb == true ){
						mFolderThumbList.setWideDisplay(mWideDisplay);
					}else{
						mFolderList.setWideDisplay(mWideDisplay);
					}
					// In delete mode the full list pane stays and the state is set directly,
					// without gotoWideMode.
					if( mDeleteMode ) {
						if( mViewState == 0 ){
							mMainLayout.showFolderFullPane();
						}else{
							mMainLayout.showSubFolderFullPane();
						}
						mViewState = 1;
						updateActionBar();
					}else{
					// Rebuilds the side panes for the current item: a folder in the side grid or
					// list, a note in the viewer, with lock overlays where needed.
					gotoWideMode();
					if( mFolderThumb == true ) {
					 	if( mFolderThumbList.getCount() == 0 ) {
	 						mMainLayout.showFolderFullPane();
	 					} else {
	 						// Folder selected: no note is current, and the side pane shows the
	 						// folder's notes unless it is locked.
	 						if( mFolderThumbList.getCurrentPos() < mFolderThumbList.getFolderCount() ) {
	 							mFirstPageId = -1;
	 							mProcessFolderId = mFolderThumbList.getFolderId( mFolderThumbList.getCurrentPos() );
		 						int lock = Util.getFolderLock( this, mProcessFolderId );
		 						if( lock == 0 || SettingInfo.mPassword_off == true ) {
	 								mEmptyLayout.setVisibility(View.GONE);
	 								mLockLayout.setVisibility(View.GONE);
	 								mViewLayout.setVisibility(View.GONE);
		 							mMainLayout.showSubFolderPane();
		 						} else {
		 							mMainLayout.showWidePane();
	 								mEmptyLayout.setVisibility(View.GONE);
	 								mLockLayout.setVisibility(View.VISIBLE);
	 								mViewLayout.setVisibility(View.GONE);
	 								mLockText.setText(R.string.locked_folder);
		 						}
	 							mSubFolderThumbList.setFolderId(mProcessFolderId);
	 							mSubFolderThumbList.listAdapterRefresh();
	 						} else {
	 							// Note selected: the viewer shows it unless it is locked.
	 							int lock = mFolderThumbList.getSketchLock( mFolderThumbList.getCurrentPos() );
		 						if( lock == 0 || SettingInfo.mPassword_off == true ) {
	 								mEmptyLayout.setVisibility(View.GONE);
	 								mLockLayout.setVisibility(View.GONE);
	 								mViewLayout.setVisibility(View.VISIBLE);
	 								if( mFolderThumbList.getCount() > 0 ) {
	 									updateView();
	 								} else {
	 									mEmptyLayout.setVisibility(View.VISIBLE);
		 								mLockLayout.setVisibility(View.GONE);
		 								mViewLayout.setVisibility(View.GONE);
	 								}
		 						} else {
	 								mEmptyLayout.setVisibility(View.GONE);
	 								mLockLayout.setVisibility(View.VISIBLE);
	 								mViewLayout.setVisibility(View.GONE);
	 								mLockText.setText(R.string.locked_file);
		 						}
	 						}
	 					}
	 				} else {
	 					if( mFolderList.getCount() == 0 ) {
		 					mMainLayout.showFolderFullPane();
		 				} else {
					 		if( mFolderList.getCurrentPos() < mFolderList.getFolderCount() ) {
					 			mFirstPageId = -1;
		 						mProcessFolderId = mFolderList.getFolderId( mFolderList.getCurrentPos() );
					 			int lock = Util.getFolderLock( this, mProcessFolderId );
		 						if( lock == 0 || SettingInfo.mPassword_off == true ) {
	 								mEmptyLayout.setVisibility(View.GONE);
	 								mLockLayout.setVisibility(View.GONE);
	 								mViewLayout.setVisibility(View.GONE);
		 							mMainLayout.showSubFolderPane();
		 						} else {
		 							mMainLayout.showWidePane();
	 								mEmptyLayout.setVisibility(View.GONE);
	 								mLockLayout.setVisibility(View.VISIBLE);
	 								mViewLayout.setVisibility(View.GONE);
	 								mLockText.setText(R.string.locked_folder);
		 						}
	 							mSubFolderList.setFolderId(mProcessFolderId);
	 							mSubFolderList.listAdapterRefresh();
		 					} else {
		 						int lock =  mFolderList.getSketchLock( mFolderList.getCurrentPos() );
		 						if( lock == 0 || SettingInfo.mPassword_off == true ) {
	 								mEmptyLayout.setVisibility(View.GONE);
	 								mLockLayout.setVisibility(View.GONE);
	 								mViewLayout.setVisibility(View.VISIBLE);
	 								if( mFolderList.getCount() > 0 ) {
	 									updateView();
	 								} else {
	 									mEmptyLayout.setVisibility(View.VISIBLE);
		 								mLockLayout.setVisibility(View.GONE);
		 								mViewLayout.setVisibility(View.GONE);
	 								}
		 						} else {
	 								mEmptyLayout.setVisibility(View.GONE);
	 								mLockLayout.setVisibility(View.VISIBLE);
	 								mViewLayout.setVisibility(View.GONE);
	 								mLockText.setText(R.string.locked_file);
		 						}
		 					}
		 				}
	 				}
					// The gallery follows mFirstPageId, which is -1 for a folder; it refreshes
					// only when a note is showing.
					if(mThumbGallery != null){
						mThumbGallery.setFolderId(mFirstPageId);
						if( mEmptyLayout.getVisibility() != View.VISIBLE )
							mThumbGallery.listAdapterRefresh();
					}
				}
				}
			}else{
				// Portrait or split window while wide: back to folder-only mode.
				if(mViewState == 1){
					Window win = getWindow();
					if( win != null ) {
						// The portrait width comes from the canvas size, not from the display.
						int width = SettingInfo.getCanvasSize(this)[0];
						mMainLayout.setDevicePortWidth(width);
						if( mSearchView != null ) {
							mSearchView.setMaxWidth(width);
						}
					}
					mWideDisplay = false;
					if( mFolderThumb == true )
						mFolderThumbList.setWideDisplay(mWideDisplay);
					else
						mFolderList.setWideDisplay(mWideDisplay);
					// Clears the gallery since no pane shows it.
					gotoFolderMode(false);
					if(mThumbGallery != null)
						mThumbGallery.setFolderId(-1);
				}
			}
		} else {
				// Tablets keep their wide layout, and this path also skips the menu refresh below.
				if( getResources().getBoolean(R.bool.tablet) == true ) {
					return;
				}
				Window win = getWindow();
				if( win != null ) {
					int width = win.getWindowManager().getDefaultDisplay().getWidth();
					if( SkyPenFeature.USE_SELECTABLE_NAVIBAR_SHOW ) {

						if(!Util.hasNavigationBar()){
							Point size = new Point();
							win.getWindowManager().getDefaultDisplay().getSize(size);
							width = size.x;
						}
					}
					mMainLayout.setDevicePortWidth(width);
					if( mSearchView != null ) {
						mSearchView.setMaxWidth(width);
					}
				}
		}

		// The menu is rebuilt for the new layout unless a search owns it.
		if (mSearching == false)
			invalidateOptionsMenu();
	}

	/**
	 * Writes the lock flag for the selected note, from the top-level list or the side pane.
	 */
	private void procFirstPageLock( boolean lock ) {
		int id;
		if( mFirstPageId != -1 ) {
			id = mFirstPageId;
		} else {
			id = mSubFirstPageId;
		}
		ContentValues values = new ContentValues();
		// Stored as a boolean column value.
		values.put("lock", lock );
		Util.setDbUpdate( this, id, values );
	}

	/**
	 * Splits a multi-page note into one note per page: collects the note's pages, remembers the
	 * name of page 0, and starts mSeperateRunnable under a progress dialog.
	 */
	private void procPagesToSketch() {
		if( mRunner == null ){
			mRunner = new Handler();
		}
		// A dialog left from another job is closed before it is replaced.
		if( mProgressDialog != null ) {
			mProgressDialog.dismiss();
		}

		int id;
		if( mFirstPageId != -1 ) {
			id = mFirstPageId;
		} else {
			id = mSubFirstPageId;
		}

		// Reused between runs, so old ids are cleared.
		if( mSetperateIds != null ) {
			mSetperateIds.clear();
		} else {
			mSetperateIds = new HashSet<Integer>();
		}
		final String[] PROJECTION_DETAIL = new String[] {
			"_id",
			"name",
			"page_number"
		};
		// Query results come in page order, but the set does not keep that order for processing.
		String orderBy = "page_number ASC";
		ContentResolver cr = getContentResolver();
		String searchWhere = "_id = " + id +
							 " OR firstpage_id = " + id;
		// The note's first page and every page that points to it as its first page.
		Cursor cursor = cr.query(SkyPenProvider.CONTENT_URI, PROJECTION_DETAIL, searchWhere, null, orderBy);
		if( cursor != null )
		{
			if( cursor.getCount() > 0 ) {
				cursor.moveToFirst();
				do {
					// Page 0 supplies the base name of the new notes.
					final int pagenumber = cursor.getInt(cursor.getColumnIndex("page_number"));
					if( pagenumber == 0 )
						mSetperatePrecessName = cursor.getString(cursor.getColumnIndex("name"));
					mSetperateIds.add( cursor.getInt(cursor.getColumnIndex("_id")) );
				}while(cursor.moveToNext());
			}
			cursor.close();
		}
		// mSeperateRunnable takes one id from this iterator per post.
		mDelete = mSetperateIds.iterator();

		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setIndeterminateDrawable( getResources().getDrawable(R.drawable.scrubber_progress_horizontal_holo_light));
		mProgressDialog.setTitle(R.string.separation);
		mProgressDialog.setProgressStyle( ProgressDialog.STYLE_HORIZONTAL);
		// The progress counts pages; the current value is also the name suffix base.
		mProgressDialog.setMax(mSetperateIds.size());
		// The dialog has no cancel button and cannot be dismissed by back.
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
		mProgressDialog.setProgress( 0 );

		// Cleared pausing lets the work run again after an earlier stop.
		mRunning = true;
		mPausing = false;
		mRunner.post( mSeperateRunnable );
	}

	/**
	 * Turns one page row into a standalone note: no first page, page number 0, a numbered name,
	 * the favorite carried over, and unlocked.
	 */
	public void setPagesToSketch( int Id, int pagenumber, String Name, boolean developAdd , boolean isFront )
	{
		final String[] PROJECTION_DETAIL = new String[] {
			"_id",
			"Favorite"
		};
		String orderBy = "page_number ASC";
		ContentResolver cr = getContentResolver();
		// The page is looked up by id to read its favorite flag.
		String searchWhere = "_id = " + Id;
		Cursor cursor = cr.query(SkyPenProvider.CONTENT_URI, PROJECTION_DETAIL, searchWhere, null, orderBy);
		if( cursor != null )
		{
			if(cursor.getCount()>0)
			{
				cursor.moveToFirst();
				// Copied into Favorite_Tag, so the new note keeps the page's favorite state.
				final int fav = cursor.getInt(cursor.getColumnIndex("Favorite"));
				ContentValues values = new ContentValues();
				// Without a first page the row becomes a note of its own.
				values.put( "firstpage_id", 0 );	// 0
				// Only the note's original first page keeps its cover.
				if( isFront == false ) {
					values.putNull( "cover" );					// NULL
				}
				// With name "Memo" and pagenumber 1 the new name is "Memo_2".
				values.put( "name", Name + "_" + Integer.toString( pagenumber + 1 ));
				values.put( "page_number", 0 );
				values.put( "Favorite_Tag", fav );
				values.put( "lock", false );
				// Set for every page but the last processed one.
				if( developAdd == true ) {
					values.put( "not_send_update_noti", true );
				}
				cr.update( SkyPenProvider.CONTENT_URI, values, "_id = " + Id,null);
			}
			cursor.close();
		}
	}

	/**
	 * Opens the move-to-folder screen for the current folder; its result is not awaited.
	 */
	private void procMoveToFolder() {
		Intent moveFolder = new Intent( this, SkyPenMoveList.class);
		moveFolder.putExtra("FOLDER_INDEX", mFolderId);
		startActivity(moveFolder);
	}

	/**
	 * Opens the join screen for the selected note with code 9, giving the folder it lives in.
	 */
	private void procSketchToPages() {
		int id;
		if( mFirstPageId != -1 ) {
			id = mFirstPageId;
		} else {
			id = mSubFirstPageId;
		}
		Intent joinSketch = new Intent( this, SkyPenJoinList.class);
		joinSketch.putExtra("FIRST_PGAE_INDEX", id);
		// A top-level note uses mFolderId, a side-pane note mProcessFolderId.
		if( mFirstPageId != -1 ) {
			joinSketch.putExtra("FOLDER_INDEX", mFolderId);
		} else {
			joinSketch.putExtra("FOLDER_INDEX", mProcessFolderId);
		}
		startActivityForResult(joinSketch, 9);
	}

	/**
	 * Shows the password dialog and records which action to resume; it does nothing while paused,
	 * while another prompt is pending, or when the dialog already exists.
	 */
	private void showPasswordInput( int title, int mode ) {
		// The fragment transaction must not run while the activity is paused.
		if( mOnPause == false ) {
			LockInputFragment lock = (LockInputFragment)getFragmentManager().findFragmentByTag("SketchPadMain.SketchpadLockInputFragment");
			// Only one prompt at a time; mLockMode returns to -1 on success or dismissal.
			if( mLockMode == -1 ) {
				if( lock == null ) {
					final FragmentTransaction ft = getFragmentManager().beginTransaction();
					LockInputFragment lockInput = new LockInputFragment();
					lockInput.setCallBack(this);
					lockInput.setFolderName(title);
					lockInput.show(ft, "SketchPadMain.SketchpadLockInputFragment");
					// The resume action for onSketchpadLockInputFragmentLockOff.
					mLockMode = mode;
				}
			}
		}
	}

	/**
	 * Runs the action that was waiting for the password, chosen by mLockMode, then clears the mode
	 * so a new prompt can open.
	 */
	@Override
	public void onSketchpadLockInputFragmentLockOff() {

		// Modes: 0 open item, 1 note menu, 2 delete queued items, 3 lock note, 4 lock folder, 5
		// folder menu, 6 open folder, 7 open side-pane note, 8 side-pane menu, 9 delete folder
		// contents, 10 delete note, 11 delete folder, 12 move to folder.
		switch( mLockMode ) {
		case 0:
			if( mFolderThumb == true ) {
				// The current item is a folder: open it in place (folder-only) or in the side grid
				// (wide).
				if( mFolderThumbList.getCurrentPos() < mFolderThumbList.getFolderCount() ) {
					// Folder-only mode opens the folder inside the grid with the open animation
					// and a cleared search.
					if( mViewState == 0 ) {
						mFolderId = mProcessFolderId;
						mSearch = null;
						if (mSearchView != null) {
							mSearchView.setQuery("", false);
							mSearchView.clearFocus();
						}
						if (mSearchMenu != null && mSearchMenu.isActionViewExpanded())
							mSearchMenu.collapseActionView();
						// Animates into the folder before the grid is reloaded for it.
						mMainLayout.showFolderOpenAni();
						mFolderThumbList.setSearch(null);
						mFolderThumbList.setFolderId(mFolderId);
						mFolderThumbList.listAdapterRefresh();
						int count = mFolderThumbList.getCount();
						// An empty folder shows the empty overlay on the wide layout.
						if (mWideDisplay == true && count == 0) {
							mEmptyLayout.setVisibility(View.VISIBLE);
							mLockLayout.setVisibility(View.GONE);
							mViewLayout.setVisibility(View.GONE);
						}
						updateActionBar();
					} else {
						// Wide state: the side grid shows the unlocked folder.
						mMainLayout.showSubFolderPane();
						mEmptyLayout.setVisibility(View.GONE);
						mLockLayout.setVisibility(View.GONE);
						mViewLayout.setVisibility(View.VISIBLE);
						mSubFolderThumbList.setFolderId(mProcessFolderId);
						mSubFolderThumbList.listAdapterRefresh();
					}
				} else {
					// The current item is a note: full viewer in folder-only mode, viewer pane in
					// the wide state.
					if( mViewState == 0 ) {
						gotoViewMode();
					} else {
						mEmptyLayout.setVisibility(View.GONE);
						mLockLayout.setVisibility(View.GONE);
						mViewLayout.setVisibility(View.VISIBLE);
					}
				}
			} else {
				if( mFolderList.getCurrentPos() < mFolderList.getFolderCount() ) {
					if( mViewState == 0 ) {
						mFolderId = mProcessFolderId;
						mSearch = null;
						if (mSearchView != null) {
							mSearchView.setQuery("", false);
							mSearchView.clearFocus();
						}
						if (mSearchMenu != null && mSearchMenu.isActionViewExpanded())
							mSearchMenu.collapseActionView();
						mMainLayout.showFolderOpenAni();
						mFolderList.setSearch(null);
						mFolderList.setFolderId(mFolderId);
						mFolderList.listAdapterRefresh();
						int count = mFolderList.getCount();
						if (mWideDisplay == true && count == 0) {
							mEmptyLayout.setVisibility(View.VISIBLE);
							mLockLayout.setVisibility(View.GONE);
							mViewLayout.setVisibility(View.GONE);
						}
						updateActionBar();
					} else {
						mMainLayout.showSubFolderPane();
						mEmptyLayout.setVisibility(View.GONE);
						mLockLayout.setVisibility(View.GONE);
						mViewLayout.setVisibility(View.VISIBLE);
						mSubFolderList.setFolderId(mProcessFolderId);
						mSubFolderList.listAdapterRefresh();
					}
				} else {
					if( mViewState == 0 ) {
						gotoViewMode();
					} else {
						mEmptyLayout.setVisibility(View.GONE);
						mLockLayout.setVisibility(View.GONE);
						mViewLayout.setVisibility(View.VISIBLE);
					}
				}
			}
			break;
		// Mode 1: the note menu, after hiding the lock overlay in the wide state.
		case 1:
			if( mViewState == 1 ) {
				if (mWideDisplay == true) {
					mEmptyLayout.setVisibility(View.GONE);
					mLockLayout.setVisibility(View.GONE);
					mViewLayout.setVisibility(View.VISIBLE);
				}
			}
			showFolderLongClickPopup();
			break;
		// Mode 2: the delete queue built by deleteFolderProcess.
		case 2:
			onDelete();
			break;
		// Mode 3 locks the note, mode 4 the folder.
		case 3:
			procFirstPageLock( true );
			Util.callToast(mToast, R.string.do_lock);
			break;
		case 4:
			procFolderLock( true );
			Util.callToast(mToast, R.string.do_lock);
			break;
		// The folder menu is opened as if the folder were locked, so it offers unlock.
		case 5:
			showFolderLongMenuPopup( 1 );
			if( mViewState == 1 ) {
				mMainLayout.showSubFolderPane();
				mEmptyLayout.setVisibility(View.GONE);
				mLockLayout.setVisibility(View.GONE);
				mViewLayout.setVisibility(View.GONE);
				if (mFolderThumb == true) {
					mSubFolderThumbList.setFolderId(mProcessFolderId);
					mSubFolderThumbList.listAdapterRefresh();
				} else {
					mSubFolderList.setFolderId(mProcessFolderId);
					mSubFolderList.listAdapterRefresh();
				}
			}
			break;
		// Mode 6: wide state shows the folder in the side pane; folder-only mode opens it in
		// place.
		case 6:
			if( mViewState == 1 ) {
				mMainLayout.showSubFolderPane();
				mEmptyLayout.setVisibility(View.GONE);
				mLockLayout.setVisibility(View.GONE);
				mViewLayout.setVisibility(View.GONE);
				if (mFolderThumb == true) {
					mSubFolderThumbList.setFolderId(mProcessFolderId);
					mSubFolderThumbList.listAdapterRefresh();
				} else {
					mSubFolderList.setFolderId(mProcessFolderId);
					mSubFolderList.listAdapterRefresh();
				}
			} else {
				// The folder becomes the list's current folder, with search cleared.
				mFolderId = mProcessFolderId;
				mSearch = null;
				if (mSearchView != null) {
					mSearchView.setQuery("", false);
					mSearchView.clearFocus();
				}
				if (mSearchMenu != null && mSearchMenu.isActionViewExpanded())
					mSearchMenu.collapseActionView();

				int count = 0;
				if (mFolderThumb == true) {
					mMainLayout.showFolderOpenAni();
					mFolderThumbList.setSearch(null);
					mFolderThumbList.setFolderId(mFolderId);
					mFolderThumbList.listAdapterRefresh();
					count = mFolderThumbList.getCount();
				} else {
					mMainLayout.showFolderOpenAni();
					mFolderList.setSearch(null);
					mFolderList.setFolderId(mFolderId);
					mFolderList.listAdapterRefresh();
					count = mFolderList.getCount();
				}
				if (mWideDisplay == true && count == 0) {
					mEmptyLayout.setVisibility(View.VISIBLE);
					mLockLayout.setVisibility(View.GONE);
					mViewLayout.setVisibility(View.GONE);
				}
			}
			updateActionBar();
			break;
		// Mode 7: open the side-pane note's folder in the top-level list, select the note and show
		// it.
		case 7:
			mMainLayout.showWidePane();
			mFolderId = mProcessFolderId;
			mSearch = null;
			if (mSearchView != null) {
				mSearchView.setQuery("", false);
				mSearchView.clearFocus();
			}
			if (mSearchMenu != null && mSearchMenu.isActionViewExpanded())
				mSearchMenu.collapseActionView();
			if (mFolderThumb == true) {
				mFolderThumbList.setSearch(null);
				mFolderThumbList.setFolderId(mFolderId);
				mFolderThumbList.setSketchId( mSubFolderThumbList.getSketchId( mSubFolderThumbList.getCurrentPos() ) );
				mFolderThumbList.listAdapterRefresh();
			} else {
				mFolderList.setSearch(null);
				mFolderList.setFolderId(mFolderId);
				mFolderList.setSketchId( mSubFolderList.getSketchId( mSubFolderList.getCurrentPos() ) );
				mFolderList.listAdapterRefresh();
			}
			mEmptyLayout.setVisibility(View.GONE);
			mLockLayout.setVisibility(View.GONE);
			mViewLayout.setVisibility(View.VISIBLE);
			updateActionBar();
			// Folder-only mode also opens the full-screen viewer.
			if(mViewState == 0){
				gotoViewMode();
			}
			break;
		case 8:
			showSubFolderLongClickPopup();
			break;
		case 9:
			gotoDeleteSubFolder();
			break;
		case 10:
			deleteFirstPage();
			break;
		case 11:
			deleteFolder();
			break;
		// Mode 12: move the selected note into the locked folder picked earlier.
		case 12:
			int id;
			if( mFirstPageId != -1 ) {
				id = mFirstPageId;
			} else {
				id = mSubFirstPageId;
			}
			Util.setMoveFolder(this, id, mMoveFolderId);
			Util.callToast(mToast, R.string.move_folder_complete);
			updateActionBar();
			break;
		}
		// Every mode ends the prompt here, including modes with no case.
		mLockMode = -1;
	}

	/**
	 * Opens settings with request code 4.
	 */
	private void gotoPWSetting() {
		Intent gintent = new Intent(this, SkyPenSetting.class);
		startActivityForResult(gintent, 4);
	}

	/**
	 * Selection moved in the top-level list: in the wide state the side panes follow; otherwise
	 * only the ids and gallery are updated.
	 */
	@Override
	public void onSketchpadFolderListFragmentOnChangeCallBack(int pos) {
		// Only the wide state has side panes to update.
		if(mViewState == 1) {
			if(mWideDisplay)
				mMainLayout.closeListPane();

			// Positions below the folder count are folders.
			if (pos < mFolderList.getFolderCount()) {
				mFirstPageId = -1;
				mProcessFolderId = mFolderList.getFolderId(mFolderList.getCurrentPos());
				int isLock = Util.getFolderLock(this, mProcessFolderId);

				if (isLock != 0 && !SettingInfo.mPassword_off) {
					mMainLayout.showWidePane();
					mEmptyLayout.setVisibility(View.GONE);
					mLockLayout.setVisibility(View.VISIBLE);
					mViewLayout.setVisibility(View.GONE);
					mLockText.setText(com.almero.app.skypen.R.string.locked_folder);
				} else {
					// The count read here is the top-level list's, which includes the folder just
					// selected.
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
				// A note: the gallery loads its pages and the overlay follows its lock state.
				mFirstPageId = mFolderList.getSketchId(pos);
				mSubFirstPageId = -1;
				mMainLayout.showWidePane();
				mThumbGallery.setFolderId(mFirstPageId);
				mThumbGallery.listAdapterRefresh();

				// A note without pages shows the empty overlay.
				if(mThumbGallery.getCount() == 0) {
					mEmptyLayout.setVisibility(View.VISIBLE);
					mLockLayout.setVisibility(View.GONE);
					mViewLayout.setVisibility(View.GONE);
				} else {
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
			// Folder-only mode: the selection is tracked so later actions use it.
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
	 * Grid counterpart of onSketchpadFolderListFragmentOnChangeCallBack.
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


	/**
	 * The list reported a change in checked items; the action mode title and delete item follow
	 * the count.
	 */
	@Override
	public void onSketchpadFolderListFragmentSelectDoneUpdate(int FolderId) {
		if(mLastSelectionModeCallback != null) {
			int count = mFolderList.getCheckItemCount();
			// The plural resource picks the wording for the count, for example 1 versus 3
			// selected.
			String title = String.format(getResources().getQuantityString(R.plurals.selected_message_count, count), count);
			mLastSelectionModeCallback.setTitleUpdate(title);
			mLastSelectionModeCallback.updateActionMode();
		}
	}

	/**
	 * Grid counterpart of the list select-done update.
	 */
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
		// The queue is reused between runs, so it is cleared.
		if (mDeleteItem == null) {
			mDeleteItem = new ArrayList<Integer>();
		}
		mDeleteItem.clear();

		// No folder is removed when deleting a single note.
		if (mDeleteFolderItem != null) {
			mDeleteFolderItem.clear();
		}

		int noteid, id;
		String[] PROJECTION_DETAIL =
		{
			"_id"
		};

		// The top-level selection wins over the side-pane one.
		if (mFirstPageId != -1) {
			id = mFirstPageId;
		}else{
			id = mSubFirstPageId;
		}

		String searchWhere;
		// Descending page order deletes the later pages before the first page.
		String sorting = "page_number DESC";

		// Without secondary storage loaded, only rows with locate 0 are deleted.
		if(mLoadSd) {
			searchWhere = "_id = " + id + " OR firstpage_id = " + id;
		} else {
			searchWhere = "(_id = " + id + " OR firstpage_id = " + id + ") AND locate = 0";
		}

		Cursor mCursor = getContentResolver().query(SkyPenProvider.CONTENT_URI,
				PROJECTION_DETAIL, searchWhere, null, sorting);

		// No rows leaves the queue empty, and the run just finishes.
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
		// Starts the batch delete.
		onDelete();
	}

	/**
	 * Builds the delete queue from the checked notes and folders in selection mode; it asks for
	 * the password first when a checked note is locked.
	 */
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
		// The two sets hold checked note ids and checked folder ids.
		if (mFolderThumb) {
			select = mFolderThumbList.getSelectedIds();
			folderselect = mFolderThumbList.getFolderSelectedIds();
		} else {
			select = mFolderList.getSelectedIds();
			folderselect = mFolderList.getFolderSelectedIds();
		}

		// Nothing checked: delete mode ends with no deletion.
		if (select.size() > 0 || folderselect.size() > 0) {

			// Each checked note contributes its first page and every page pointing to it.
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

			// Each checked folder contributes every page in it, then the folder itself is queued.
			for (Iterator<Integer> i = folderselect.iterator(); i.hasNext();) {
				folderid = i.next();

				// The locate filter applies when secondary storage is not loaded.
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

				// Folders are removed at the end of the run, after their notes.
				mDeleteFolderItem.add(folderid);
			}
		} else {
			// Reached only when nothing is checked.
			gotoNormalMode();
			return;
		}

		// Locked notes matter only while passwords are on.
		boolean haveLock = false;
		if (!SettingInfo.mPassword_off) {
			if (mFolderThumb) {
				haveLock = mFolderThumbList.checkSelectedLockNote();
			} else {
				haveLock = mFolderList.checkSelectedLockNote();
			}
		}
		// A locked note among the checked ones requires the password; mode 2 then runs onDelete.
		if (haveLock) {
			showPasswordInput(R.string.input_password, 2);
		} else {
			onDelete();
		}
	}

	/**
	 * Starts the batch delete of mDeleteItem: clears the checks, shows the progress dialog and
	 * posts the first step.
	 */
	public void onDelete() {
		if (mRunner == null) {
			mRunner = new Handler();
		}

		// The runnable consumes this iterator one id per post.
		mDelete = mDeleteItem.iterator();

		// Checks are cleared before deleting so the list does not keep marks for removed rows.
		if (mFolderThumb) {
			mFolderThumbList.deselectAll();
		} else {
			mFolderList.deselectAll();
		}

		// The dialog exists before the first step reads its progress.
		popupRunDelete();
		// Set after the dialog, so a cancel can stop the run from its first step.
		mRunning = true;
		mPausing = false;
		mRunner.post(mDeleteRunnable);
	}

	/**
	 * Progress dialog for deleting, with a cancel button that stops the run before its next step.
	 */
	private void popupRunDelete() {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.scrubber_progress_horizontal_holo_light));
		mProgressDialog.setTitle(R.string.delete);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

		// The maximum counts notes and folders, but steps advance it only for notes; folders are
		// removed at the end in one call.
		if (mDeleteFolderItem != null && mDeleteFolderItem.size() > 0) {
			mProgressDialog.setMax(mDeleteItem.size() + mDeleteFolderItem.size());
		} else {
			mProgressDialog.setMax(mDeleteItem.size());
		}

		mProgressDialog.setCancelable(false);
		// Cancel only clears the flag; the runnable stops and resets the selection title.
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

	/**
	 * Progress dialog shared by the JPG, PSF and PDF exports; cancelling or dismissing it stops
	 * the export before its next page.
	 */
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
		// Dismissal, including the export's own dismiss when done, clears the running flag.
		mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				mRunning = false;
			}
		});

		mProgressDialog.show();
		mProgressDialog.setProgress(0);
	}

	/**
	 * Lets the user pick a sort order with the wheel picker or a plain list; both map the choice
	 * onto the sort codes 0, 1, 16, 17 and 33.
	 */
	private void showSortListDialog() {
		if(SkyPenFeature.USE_NEW_PICKER_COMPONENT) {
		mSort_select = SettingInfo.mSort;
		// The picker reports a column (type) and an option; the listener maps them onto a code and
		// applies it at once.
		mSkySortListPopup = new SkyWheelSortingPickerDialog(this, 5,
				new SkyWheelSortingPickerDialog.OnSortSetListener() {
					@Override
					public void onSortSet(SkyWheelSortingPicker view, int type, int option) {
						// Type 1 gives 16 or 17, type 0 gives 0 or 1, and any other type 33.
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

		// The picker opens on the position for the stored code: 17 is (1,1), 16 is (1,0), 0 is
		// (0,0), 1 is (0,1), 33 is (2,1).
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

		// Clears the field so other code sees the picker is gone.
		mSkySortListPopup.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				mSkySortListPopup = null;
			}
		});

		mSkySortListPopup.show();

		} else {

		// Plain list: the code is applied only when OK is pressed.
		mSort_select = SettingInfo.mSort;
		String[] str = getResources().getStringArray(R.array.sort_list_items);

		boolean[] sets = new boolean[str.length];
		for(int i=0; i<sets.length;i++)
			sets[i] = true;
		// List rows in order hold codes 17, 16, 0, 1, 33; a stored 16 preselects row 1. Unknown
		// codes preselect row 0.
		int checkedItem = 0;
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

		// A row click only stores the choice; OK applies it.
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

		// Clears the field once the dialog closes.
		mSortListPopup.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				mSortListPopup = null;
			}
		});

		mSortListPopup.show();
		}
	}

	/**
	 * Saves the chosen sort and refreshes the list only when it changed; the action bar is updated
	 * either way.
	 */
	public void onSort() {
        // Choosing the current order does no save and no refresh.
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

	/**
	 * The viewer moved to another page; the gallery selects the same page.
	 */
	@Override
	public void onMemoViewMemoChange(int pos) {
		mSketchId = pos;
		// The false argument is passed on to the gallery; the draw-result receiver passes true
		// instead.
		mThumbGallery.setCurrentPosBySketchId(pos, false);
	}

	/**
	 * The viewer deletes its current page; a first page hands the note data to the second page,
	 * and a single page deletes the whole note.
	 */
	@Override
	public void onMemoViewDeleteMemo(int pos) {
		int newSketchId;
		// The pos argument is not read; the viewer's own position decides.
		if(mView.getCurrentPos() == 0) {
			// The only page: the note is deleted, and folder-only mode is shown unless the state
			// is wide.
			if(mView.getCount() == 1) {
				deleteNoteById(mSketchId);
				// In the wide state the panes stay as they are.
				if (mViewState != 1) {
				gotoFolderMode(true);
				}
				return;
			} else {
				// Deleting the first page: its note data is carried over to the next page
				newSketchId = mView.getIdByPosition(1);
				// As in the gallery delete: the flag is true when more than one page remains, so 3
				// pages give true and 2 pages false.
				if(mView.getCount() - 1 > 1) {
					Util.copyNoteDbById(this, mSketchId, newSketchId, true, null);
				} else {
					Util.copyNoteDbById(this, mSketchId, newSketchId, false, null);
				}
			}
		}
		// The page itself is deleted after any hand-over.
		deleteNoteById(mSketchId);
	}

	/**
	 * Animation callbacks from the viewer need no action here.
	 */
	@Override
	public void onMemoViewAniSet(int viewstate) {
	}

	@Override
	public void onMemoViewAniStop() {
	}

	@Override
	public void onMemoViewNoMemo() {
		// The empty layout replaces the viewer only while the viewer is showing, so a lock screen
		// stays up. Only the wide layout has these panes.
		if(mWideDisplay && mViewLayout.getVisibility() == View.VISIBLE) {
			mEmptyLayout.setVisibility(View.VISIBLE);
			mLockLayout.setVisibility(View.GONE);
			mViewLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * The viewer got content: if the empty overlay was showing, the viewer replaces it.
	 */
	@Override
	public void onMemoViewInitCallBack() {
		if(mWideDisplay && mEmptyLayout.getVisibility() == View.VISIBLE && mView.getCount() > 0) {
			mEmptyLayout.setVisibility(View.GONE);
			mLockLayout.setVisibility(View.GONE);
			mViewLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Width of the favorite button, which exists only in the wide layout.
	 */
	@Override
	public int getActionbarButtonWidth() {
		return mViewFavorit.getWidth();
	}


	/**
	 * Wrong password reported by the dialog: the password screen opens in its forgotten-password
	 * form with code 5.
	 */
	@Override
	public void onSketchpadLockInputFragmentLockError() {
		Intent gintent = new Intent(this, SkyPenPassWordInput.class);
		gintent.putExtra("foget_launch", true);
		startActivityForResult(gintent, 5);
	}

	/**
	 * Dismissing the prompt drops the pending action.
	 */
	@Override
	public void onSketchpadLockInputFragmentLockDissmiss() {
		mLockMode = -1;
	}

	/**
	 * Grid folder click: a locked folder asks for the password (mode 6); otherwise the wide state
	 * shows it in the side grid and folder-only mode opens it in place.
	 */
	@Override
	public void onSketchpadFolderGridFragmentItemFolderClickCallBack(int folderId, boolean isSearch) {

		mProcessFolderId = folderId;
		mFirstPageId = -1;
		
		// Lock is read from the database by folder id.
		int folderlock = Util.getFolderLock(this, mProcessFolderId);
		
		// With the search flag set, the prompt is skipped unless the lock overlay is already up.
		if (folderlock != 0 && SettingInfo.mPassword_off == false) {
			if (isSearch == false || 
					( isSearch == true && mLockLayout.getVisibility() == View.VISIBLE)) {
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
		
		// Wide state: the top-level grid stays; the folder fills the side pane.
		if (mViewState == 1) {
			mMainLayout.showSubFolderPane();
			
			mSubFolderThumbList.setFolderId(mProcessFolderId);
			mSubFolderThumbList.listAdapterRefresh();
		} else {
			// Folder-only mode: the folder becomes the current folder with a cleared search.
			mFolderId = mProcessFolderId;
			mSearch = null;
			if (mSearchView != null) {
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

	/**
	 * Grid folder long press: the folder menu, behind a password (mode 5) when the folder is
	 * locked.
	 */
	@Override
	public void onSketchpadFolderGridFragmentItemFolderLongClickCallBack(int folderId, boolean isSearch) {
		
		mProcessFolderId = folderId;
		mFirstPageId = -1;
		
		int folderlock = Util.getFolderLock(this, mProcessFolderId);
		
		// Same lock rule as the click.
		if (folderlock != 0 && SettingInfo.mPassword_off == false &&
				(isSearch == false || 
				 ( isSearch == true && mLockLayout.getVisibility() == View.VISIBLE))) {
			showPasswordInput(R.string.input_password, 5);
			return;
		}
		// Unlocked or passwords off: the menu shows, with lock or unlock following the folder
		// state.
		showFolderLongMenuPopup(folderlock);
	}

	// Long-press menu for a folder: rename, cover edit, delete and (if passwords are on) lock/unlock.
    private void showFolderLongMenuPopup(int isLock) {
    	// Three entries with passwords off; otherwise a fourth for lock or unlock.
    	String[] items;
		boolean[] positiveEnable;
		// The arrays are sized first so the fixed indexes below line up.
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
		// The fourth entry follows the folder's current lock.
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

		// Handles entries by index: 0 rename, 1 cover, 2 delete, 3 lock or unlock.
		mLongPopup = new AlertDialog.Builder(SkyPenMain.this).setTitle(R.string.menu)
				.setAdapter(adapter, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					    if(whichButton==0){
					        callRenameFolderPopup();
                        } else if (whichButton==1) {
					        gotoFolderCoverEdit(false);
                        } else if(whichButton==2){
                            // Deleting asks for confirmation; a folder holding locked notes then
                            // needs the password (mode 11).
                            AlertDialog dialog_folder_del = new AlertDialog.Builder(SkyPenMain.this)
                                    .setTitle(R.string.delete)
                                    .setMessage(R.string.folder_delete)
                                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // Checks for locked notes inside the folder, not the
                                            // folder's own lock.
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
                            // No password yet: offer to create one; the password result then locks
                            // through mode 4.
                            if (SettingInfo.mPassword == null || SettingInfo.mPassword.length() <= 0) {
                                mPasswordDialog = new AlertDialog.Builder(SkyPenMain.this)
                                        .setTitle(R.string.folder_lock)
                                        .setMessage(R.string.password_setting_messsage)
                                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                Intent passwordInput = new Intent(SkyPenMain.this, SkyPenPassWordInput.class);
                                                startActivityForResult(passwordInput, 18);
                                                // Set after the password screen starts so its
                                                // RESULT_OK runs the folder lock.
                                                mLockMode = 4;
                                            }
                                        }).setNegativeButton(R.string.cancel, null).create();
                                if(SkyPenFeature.USE_NEW_DIALOG_COMPONENT) {
                                    mPasswordDialog.setIcon(-2);
                                }
                                mPasswordDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                                    public void onDismiss(DialogInterface dialog) {
                                        mPasswordDialog = null;
                                    }
                                });
                                mPasswordDialog.show();
                            } else {
                                // Locking asks for the password (mode 4); unlocking happens at
                                // once.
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
						mLongPopup = null;
					}
				});
		mLongPopup.show();
	}

	/**
	 * Opens the editor for a new note or page in the current folder; template set 15 opens a user
	 * template in edit mode.
	 */
	@Override
	public void createTemplate(int first_page_id, int templateSet) {
		Intent intent = new Intent(SkyPenMain.this, SkyPenEdit.class);
        // New notes go into the folder the list currently shows.
        intent.putExtra("FOLDER_INDEX", mFolderId);
		intent.putExtra("FIRST_PGAE_INDEX", first_page_id);
		intent.putExtra("PAGE_STATE", 1);
		intent.putExtra("TEMPLATE_SET", templateSet);
		
		// Set 15 also carries the user template id stored from the template result.
		if(templateSet == 15){
			intent.putExtra("EDIT_MODE", 1);
			intent.putExtra("USER_TEMPLATE_ID", mTemplateUserId);
		}
		
		// The background image is used once and then cleared.
		if (mBackImgPath != null) {
			intent.putExtra("BG_JPG_PATH", mBackImgPath);
			mBackImgPath = null;
		}
		
		// Request code 2 has no special result handling; the draw-result broadcast updates the
		// selection.
		startActivityForResult(intent, 2);
	}

    /**
     * Deletes every page in mProcessFolderId and then the folder itself, using the batch delete.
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

        // Unlike the selection delete, this query has no locate filter.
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

        // The folder is removed when the run ends.
        mDeleteFolderItem.add(mProcessFolderId);

        onDelete();
    }

    /**
     * Writes the folder lock flag, refreshes the list and updates the wide panes.
     */
    private void procFolderLock(boolean isLock) {
        ContentValues value = new ContentValues();
        value.put("lock", isLock);

        Util.setFolderDbUpdate(this, mProcessFolderId, value);
        if (mFolderThumb) {
            mFolderThumbList.refreshList();
        } else {
            mFolderList.refreshList();
        }

        // Wide state: locking shows the lock overlay, unlocking shows the side pane.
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

    /**
     * Opens the cover editor for a new folder or for the current one; code 19 refreshes the list
     * when it returns without data.
     */
    private void gotoFolderCoverEdit(boolean isNewFolder) {
        if (Util.checkEmptySdcardSpace()) {
            Util.callToast(mToast, R.string.internal_full);
        } else {
            Intent intent = new Intent(this, SkyPenCoverEdit.class);
            // A new folder gets no index; otherwise the folder of the current selection is sent.
            if (!isNewFolder) {
                if (mFirstPageId != -1) {
                    intent.putExtra("FOLDER_INDEX", mFolderId);
                } else {
                    intent.putExtra("FOLDER_INDEX", mProcessFolderId);
                }
            }
            // Request code 19 is INTENT_REFRESH.
            startActivityForResult(intent, 19);
        }
    }

    /**
     * Opens the cover editor for the selected note, from the top-level list or the side pane.
     */
    private void gotoCoverEdit() {
        if (Util.checkEmptySdcardSpace()) {
            Util.callToast(mToast, R.string.internal_full);
        } else {
            int pageId = -1;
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

	/**
	 * Saves a new name for mProcessFolderId and refreshes the list.
	 */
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
	
	/**
	 * Rename dialog for the folder in mProcessFolderId; OK stays disabled until the name is
	 * non-empty and changed.
	 */
	private void callRenameFolderPopup() {
		Context dialogContext = new ContextThemeWrapper(SkyPenMain.this, R.style.main_theme);
		
		mInputNameView = new EditText(dialogContext);
		// Caps the name at 200 characters.
		Util.setMaxText(mInputNameView,	200);
		
		// The current name prefills the field and is the reference for "changed".
		final String name = Util.getFolderName(SkyPenMain.this, mProcessFolderId);
		
		mInputNameView.setText(name);
		mInputNameView.setSingleLine();
		mInputNameView.setSelection(0, mInputNameView.length());
		
		dialogContext = new ContextThemeWrapper(SkyPenMain.this, R.style.main_theme);
		mAddFolderPopup = new AlertDialog.Builder(dialogContext)
				.setTitle(R.string.folder_rename).setView(mInputNameView)
				.setCancelable(true)
				.setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface edit, int whichButton) {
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
				mAddFolderPopup = null;
				mInputNameView = null;
			}
		});

        // OK starts disabled because the field holds the unchanged name.
        mAddFolderPopup.setOnShowListener(new DialogInterface.OnShowListener() {

            public void onShow(DialogInterface dialog) {
                Button positive;
                positive = mAddFolderPopup
                        .getButton(AlertDialog.BUTTON_POSITIVE);
                if (positive != null) {
                    positive.setEnabled(false);
                }

                // The keyboard is requested 200 ms after showing through handler message 2.
                mHandler.sendEmptyMessageDelayed(2, 200);
            }
        });

        // Enables OK only for a non-empty name that differs from the original; with "Work", typing
        // "Work " keeps it disabled.
        mInputNameView.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                           }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                           }

            // The dialog field is read, since the watcher is attached to it.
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

	/**
	 * List folder click: same rules as the grid version, plus the empty overlay when the opened
	 * folder is empty on the wide layout.
	 */
	@Override
	public void onSketchpadFolderListFragmentItemFolderClickCallBack(int folderId, boolean isSearch) {
		mProcessFolderId = folderId;
		mFirstPageId = -1;
		int folderlock = Util.getFolderLock(this, mProcessFolderId);
		// Locked folder with passwords on; from search, only when the overlay is already up.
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
			
			// The count after the reload tells whether the folder is empty.
			int size = 0;
			if (mFolderThumb) {
				mMainLayout.showFolderOpenAni();
				mFolderThumbList.setSearch(null);
				mFolderThumbList.setFolderId(mFolderId);
				mFolderThumbList.listAdapterRefresh();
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

	/**
	 * List folder long press: same rules as the grid version.
	 */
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
	 * Makes a shareable copy: decodes the image file, saves it again as a JPEG, inserts it into
	 * the media store and returns its content URI.
	 */
	private Uri shareFileSave(Uri uri) {
		File dir = new File(SkyPenConst.SKYPEN_PATH);
		if (!dir.isDirectory()) {
			dir.mkdirs();
		}

		String strFilePath = uri.getPath();
		// decodeFile returns null for an unreadable file; that result goes straight on to the save
		// call.
		Bitmap bitmap = BitmapFactory.decodeFile(strFilePath);

		// The save path is then registered with the media store as a JPEG.
		String saveFilePath = Util.exportSaveBitmap(bitmap, Bitmap.CompressFormat.JPEG);
		Uri resultUri = Util.insertMediaDB(this, saveFilePath, "image/jpeg");
		
		// The bitmap is released once saved.
		if (bitmap != null) {
			bitmap.recycle();
		}
		
		return resultUri;
	}

	/**
	 * Starts a file picker for import: 15 picks a PDF, 16 a PSF, both through a file-manager
	 * action with an extension filter; 17 picks a local image. A missing app gives a toast.
	 */
	private void callFileManger(int request) {
		try {
			Intent intent = new Intent();
			// The request code also selects the result branch in onActivityResult.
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

	/**
	 * Imports a PSF file in the background under a progress dialog; handler message 3 changes its
	 * text and closes it, which cancels the task and refreshes the list.
	 */
	private void importPsfThread(final String importFilePath) {
		if (mImportPsfDialog != null) {
			mImportPsfDialog = null;
		}
		mImportPsfDialog = new ProgressDialog(this);
		mImportPsfDialog.setMessage(getString(R.string.loading));
		mImportPsfDialog.setIndeterminate(true);
		mImportPsfDialog.setCancelable(false);

		// The list is refreshed only when a task was still set, so a dismiss with no task does not
		// refresh it.
		mImportPsfDialog
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						mImportPsfDialog = null;
						if (mAsyncTask != null) {
							mAsyncTask.cancel(true);
							mAsyncTask = null;
							onMemoRefreshList();
						}
					}
				});
		// The import starts once the dialog shows, so the handler messages always have a dialog.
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

		// Showing the dialog triggers the import through the show listener.
		mImportPsfDialog.show();
	}
	
	/**
	 * Runs in the background: unzips the PSF, renames the page directories, turns off their
	 * alarms, reads the note name and inserts the rows. The temp folder is removed at the end in
	 * every case.
	 */
	private void importPsfFile(String importFilePath){
		String filePath = SkyPenConst.SDCARD_PATH + SkyPenConst.DEFAULT_PATH + "/ziptemp";
		File tempDir = new File(filePath);
		if(!tempDir.exists()){
			tempDir.mkdirs();
		}
		
		// First progress message: phase 1 text.
		mHandler.sendEmptyMessage(3);
		
		// The archive is unpacked into a temp folder under the app data path.
		if (Util.unZip(null, importFilePath, filePath)){

			// Lists the entries unpacked by the last unZip call.
			String[] zipList = Util.unZipList();
			mHandler.sendEmptyMessage(3);
			String[] folderList = null;
			String fileName = null;
			if (zipList != null){
				// Several entries: all but the last are pages, and the last is a text file with
				// the note name, as exportPsfFile writes it. Four entries give three pages.
				if (zipList.length > 1){						
					folderList = new String[zipList.length - 1];
					for(int index = 0; index < folderList.length; index++){
						folderList[index] = Util.renameNoteDirName(zipList[index]);
						setAlarmOff(folderList[index]);
					}
					// the last entry holds the note name
					fileName = Util.loadText(zipList[zipList.length - 1]);
					// The name file is removed so it is not left among the pages.
					Util.removeFile(zipList[zipList.length - 1]);
				}else{
					// A single entry is one page and carries no name file.
					folderList = new String[zipList.length];
					folderList[0] = Util.renameNoteDirName(zipList[0]);
					setAlarmOff(folderList[0]);
				}
				// Without a name file the file name without ".psf" is used: "trip.psf" gives
				// "trip".
				if (fileName == null){
					File file = new File(importFilePath);
					fileName = file.getName().substring(0, file.getName().length() - ".psf".length());
				}
				// Third message: the dialog closes, which also refreshes the list.
				mHandler.sendEmptyMessage(3);
				insertDbPsfPageNote(folderList, fileName, mFolderId);
				Util.callToast(mToast, R.string.saved);
			}
		}else{
			// A failed unzip closes the dialog directly and reports the failure.
			if(mImportPsfDialog != null){
				mImportPsfDialog.dismiss();
			}
			Util.callToast(mToast, R.string.savefailed);
		}
		// Runs after success and after failure.
		Util.deleteDir(filePath);
	} 
	
	/**
	 * Clears the alarm stored with an imported page so imported notes do not bring alarms with
	 * them.
	 */
	private void setAlarmOff(String dir){
		if (dir != null){
			SkyPenDataNormalByte memoData = 
					(SkyPenDataNormalByte) Util.loadData(SkyPenMain.this, dir, 0);
			if (memoData != null){
				memoData.setAlarm(false);
				// A failed save is reported but does not stop the import.
				boolean defaultResSave = Util.saveData(SkyPenMain.this, dir, memoData, true, 0);
				if(!defaultResSave){
					Util.callToast(mToast, R.string.savefailed);
				}
				// Frees the loaded page data.
				memoData.clearAll();
			}
		}
	}
	
	/**
	 * Offers the import types: JPG always, PDF and PSF by feature flag; a click is matched by
	 * label, so the slot order does not matter.
	 */
	private void showImportMenuPopup(){
		if(Util.checkEmptySdcardSpace()){
    		Util.callToast(mToast, R.string.internal_full);
    		return;
    	}
		// JPG is at slot 0, PSF in the last slot, PDF in slot total - index. With both on, total
		// is 3 and PSF takes slot 2, PDF slot 1; with only PDF, total is 2 and PDF takes slot 1.
		int index = 0;
		int total = 1;
		if(SkyPenFeature.USE_PDF_FILE){
			total++;
		}
		if(SkyPenFeature.USE_PSF_FILE){
			total++;
		}
		String[] list = new String[total];
		boolean[] sets = new boolean[total];
		// The post-increment moves index to 1 after the JPG entry.
		list[index] = getResources().getText(R.string.jpg_file).toString();
		sets[index++] = true;
		// PSF bumps index so PDF lands before it.
		if(SkyPenFeature.USE_PSF_FILE){
			list[total - 1] = getResources().getText(R.string.psf_file).toString();
			sets[total - 1] = true;
			index++;
		}
		// With both flags on, total - index is 3 - 2 = 1.
		if(SkyPenFeature.USE_PDF_FILE){
			list[total - index] = getResources().getText(R.string.pdf_file).toString();
			sets[total - index] = true;
		}
		final SimpleAdapter adapter = new SimpleAdapter(SkyPenMain.this, list, sets);
		// Kept in a field so onDestroy can close it.
		mImportPopup = new AlertDialog.Builder(this)
			.setTitle(R.string.note_import)
			.setAdapter(adapter, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Slot 0 is always JPG; the others are told apart by label.
					if (which == 0){
						//jpgFile
						callFileManger(17);
					}else if (which >= 1){
						// Compares the adapter's label because the PDF slot moves with the flags.
						if (SkyPenFeature.USE_PDF_FILE && adapter.getItemString(which).equals(getString(R.string.pdf_file))){
							callFileManger(15);
						}
						if (SkyPenFeature.USE_PSF_FILE && adapter.getItemString(which).equals(getString(R.string.psf_file))){
							callFileManger(16);
						}
					}
				}
		}).create();
		mImportPopup.setOnDismissListener(new DialogInterface.OnDismissListener(){
			@Override
			public void onDismiss(DialogInterface dialog) {
				mImportPopup = null;
			}
		});
		mImportPopup.show();
		
	}
	
	/**
	 * Saves converted PDF pages as a new note through the background save service, showing a
	 * progress bar that the BG_SAVE_COMPLETE broadcasts advance.
	 */
	private void getImgMakeNote(String[] fileStringArray)
	{
		// An earlier save dialog is replaced.
		if (mAddNoteDialog != null){
			mAddNoteDialog.dismiss();
			mAddNoteDialog = null;
		}
		mAddNoteDialog = new ProgressDialog(this);
		mAddNoteDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.scrubber_progress_horizontal_holo_light));
		mAddNoteDialog.setTitle(R.string.adding_note);
		mAddNoteDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// One step per page image.
		mAddNoteDialog.setMax(fileStringArray.length);
		mAddNoteDialog.setCancelable(false);
		mAddNoteDialog.show();
		mAddNoteDialog.setProgress(0);
		
		// Limited to this package so only the app's own service receives it.
		Intent serviceIntent = new Intent("com.almero.app.skypen.action.BG_SAVE");
		serviceIntent.setPackage(getPackageName());
		serviceIntent.putExtra("PDF_BG_NAME", mMakeNoteName);
		serviceIntent.putExtra("PDF_BG_LIST", fileStringArray);
		serviceIntent.putExtra("FOLDER_INDEX", mFolderId);
		startService(serviceIntent);
		// The name is used once.
		mMakeNoteName = null;
	}
	
	/**
	 * Asks an external converter to build a PDF from the page images; the result arrives under
	 * code 13.
	 */
	private void exportPdfFile(final String[] inputArray){
		File skyPenFolder = new File(SkyPenConst.SKYPEN_PATH);		
		if (!skyPenFolder.isDirectory()){
			skyPenFolder.mkdirs();
		}
		try{
			// Stored for the media scan when the result arrives.
			mPdfFilePath = Util.getExportFilePath(2);
			Intent exportPdf = new Intent("com.tf.intent.action.IMG2PDF");
			exportPdf.putExtra("input", inputArray);
			exportPdf.putExtra("output", mPdfFilePath);
			// A missing converter throws, which removes the temp copies and shows a toast.
			startActivityForResult(exportPdf, 13);
		}catch(Exception e){
			Util.removeFolder(SkyPenConst.SKYPEN_PATH + "//temp");
			Util.callToast(mToast, R.string.not_excute_app);
		}
	}
	
	/**
	 * Copies each page's MemoView.jpg into the export folder, one page per handler message, then
	 * offers to open the folder.
	 */
	private void exportJpgFile(){
		int id = -1;
		if (mFirstPageId != -1){
			id = mFirstPageId;
		}else{
			id = mSubFirstPageId;
		}
		// Page directories of the selected note.
		final ArrayList<String> imagePath = Util.getFirstPageData(this, id);
		int count = imagePath.size();
		final String[] inputArray = new String[count];
		for(int i = 0; i < count; i++){
			String getFileName = imagePath.get(i);
			// Each page's rendered image has this fixed file name.
			inputArray[i] = getFileName + "/MemoView.jpg";
		}
		File skyPenFolder = new File(SkyPenConst.SKYPEN_PATH);		
		if (!skyPenFolder.isDirectory()){
			skyPenFolder.mkdirs();
		}
		// Set before the dialog, whose cancel and dismiss clear it again.
		mRunning = true;
		popupRunExportJpg(inputArray.length);
		// An earlier export handler is stopped so two exports do not feed the same dialog.
		if (mExportFilehandler != null){
			mExportFilehandler.removeMessages(0);
			mExportFilehandler = null;
		}
		// copies one page per message, from the last page to the first
		mExportFilehandler = new Handler(){
			// Each message copies one page and sends the next message only after a successful
			// copy.
			public void handleMessage(Message msg){
				if (mRunning){
					if(mProgressDialog != null){
						// Works from the last page to the first: with 3 pages, progress 0 gives
						// index 2 and progress 2 gives index 0.
						int index = inputArray.length - mProgressDialog.getProgress() - 1;
						if(index >= 0){
							// Files are named "Note_" plus today's date in yyyy-MM-dd form.
							String date = DateFormat.format("yyyy-MM-dd", System.currentTimeMillis()).toString();
							String fileTitle = "Note_" + date;
							String filePath = SkyPenConst.SKYPEN_PATH + "/" + fileTitle + ".jpg";
							File srcFile = new File(inputArray[index]);
							File destFile = new File(filePath);
							int fileIndex = 0;
							// An existing name gets a counter, (1), (2) and so on, until a free
							// name is found.
							while(destFile.exists()){
								fileIndex++;
								filePath = SkyPenConst.SKYPEN_PATH + "/" + fileTitle + "(" + fileIndex + ")" + ".jpg";
								destFile = new File(filePath);
							}
							// A failed copy ends the export with a toast.
							if (Util.copyFile(srcFile, destFile)){
								mProgressDialog.incrementProgressBy(1);
								mExportFilehandler.sendEmptyMessage(0);
								
								// Each copy is added to the media store and announced with a
								// broadcast.
								Uri uri = Util.insertMediaDB(SkyPenMain.this, filePath, "image/jpeg");
								
								sendBroadcast(new Intent("com.almero.app.skypen.action.PIC_SAVE", uri));
							}else{
								mProgressDialog.dismiss();
								mProgressDialog = null;
								Util.callToast(mToast, R.string.file_savefail);
							}
						}else{
							// Every page done: the dialog closes and the open-folder dialog shows.
							mProgressDialog.dismiss();
							mProgressDialog = null;
							
							showOpenFolderPopup();
						}
					}
				} 
			}
		};
		// The first message starts the copy chain.
		mExportFilehandler.sendEmptyMessage(0);
	}
	
	/**
	 * Exports the selected note as a PSF: a zip holding each page directory, followed by a text
	 * file with the note name, written one entry per handler message.
	 */
	private void exportPsfFile(){
		if(Util.checkEmptySdcardSpace()){
    		Util.callToast(mToast, R.string.internal_full);
    		return;
    	}
		int id = -1;
		if (mFirstPageId != -1){
			id = mFirstPageId;
		}else{
			id = mSubFirstPageId;
		}
		final ArrayList<String> imagePath = Util.getFirstPageData(this, id);
		int count = imagePath.size();
		final String[] inputArray = new String[count];
		
		// The name file is zipped last, so importPsfFile finds the name in the last entry.
		final String nameFilePath = SkyPenConst.SDCARD_PATH + SkyPenConst.DEFAULT_PATH + "/FolderName.dat";
		
		for(int i = 0; i < count; i++){
			String getFileName = imagePath.get(i);
			inputArray[i] = getFileName;
		}
		File skyPenFolder = new File(SkyPenConst.SKYPEN_PATH);		
		if (!skyPenFolder.isDirectory()){
			skyPenFolder.mkdirs();
		}
		mRunning = true;
		popupRunExportJpg(inputArray.length);
		if (mExportFilehandler != null){
			mExportFilehandler.removeMessages(0);
			mExportFilehandler = null;
		}
		final String filePath;
		if(mFolderThumb){
			filePath = mFolderThumbList.getSketchFileName(mFolderThumbList.getCurrentPos());
		}else{
			filePath = mFolderList.getSketchFileName(mFolderList.getCurrentPos());
		}
		
		// The note name comes from the top-level list's current item.
		if (filePath != null){
			Util.saveText(filePath, nameFilePath);
		}
		// Output path for the archive.
		final String outFilePath = Util.getExportFilePath(3);
		// A zip that cannot be opened ends the export before any message.
		if(outFilePath != null && !Util.saveZipInit(outFilePath)){
			mProgressDialog.dismiss();
			mProgressDialog = null;
			Util.callToast(mToast, R.string.file_savefail);
		}else{
			// adds one page directory to the zip per message, then the name file
			mExportFilehandler = new Handler(){
				// Each message adds one page directory and sends the next.
				public void handleMessage(Message msg){
					if (mRunning){
						if(mProgressDialog != null){
							// Unlike the JPG export, pages go in order from the first.
							int index = mProgressDialog.getProgress();
							// Pages remain while the index is below the page count.
							if(index < inputArray.length){
								try{
									// A failed entry closes the zip and removes the name file.
									if(Util.saveZipProcess(inputArray[index])){
										mProgressDialog.incrementProgressBy(1);
										mExportFilehandler.sendEmptyMessage(0);
									}else{
										Util.saveZipClose();
										Util.removeFile(nameFilePath);
										mProgressDialog.dismiss();
										mProgressDialog = null;
										Util.callToast(mToast, R.string.file_savefail);
									}
								}catch(Exception e){
									// An exception also removes the partial archive.
									Util.saveZipClose();
									Util.removeFile(nameFilePath);
									Util.removeFile(outFilePath);
									e.printStackTrace();
									mProgressDialog.dismiss();
									mProgressDialog = null;
									Util.callToast(mToast, R.string.file_savefail);
								}
							}else{
								// After the last page the name file is added, the zip closed and
								// the file scanned into the media store.
								Util.saveZipProcess(nameFilePath);
								Util.saveZipClose();
								Util.removeFile(nameFilePath);
								mProgressDialog.dismiss();
								mProgressDialog = null;
								sendBroadcast(new Intent(
										Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
										Uri.parse("file://" + outFilePath)));
								showOpenFolderPopup();
							}
						}else{
							// The dialog is already gone, so the zip is closed and the name file
							// removed.
							Util.saveZipClose();
							Util.removeFile(nameFilePath);
						}
					}
				}
			};
			// The first message starts the zip chain.
			mExportFilehandler.sendEmptyMessage(0);
		}
	}
	
	/**
	 * Tells the user an export finished and offers to open the export folder in a file manager.
	 */
	private void showOpenFolderPopup(){
		mOpenFolderPopup = new AlertDialog.Builder(this)
		.setTitle(R.string.note_export_completed)
		.setMessage(R.string.note_export_completed_comment)
		.setPositiveButton(R.string.open_folder, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try{
					Util.callFileManagerToFolder(SkyPenMain.this, SkyPenConst.SKYPEN_PATH);
				}catch(Exception e){
					Util.callToast(mToast, R.string.not_excute_app);
				}
			}
		})
		.setNegativeButton(R.string.close, null)
		.create();
		if(SkyPenFeature.USE_NEW_DIALOG_COMPONENT){
			mOpenFolderPopup.setIcon(-2);
		}
		mOpenFolderPopup.show();
		// Clears the field once the dialog closes.
		mOpenFolderPopup.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				mOpenFolderPopup = null;
			}
		});
		
	}
	
	/**
	 * The viewer's menu init needs no action here.
	 */
	@Override
	public void onMemoMenuInitCallBack(boolean mode) {}

	/**
	 * The gallery selection moved: the viewer follows in the wide state.
	 */
	@Override
	public void onSketchpadGalleryFragmentOnChangeCallBack(int Pos) {
		mSketchId = mThumbGallery.getSketchId(mThumbGallery.getCurrentPos());		
		if(mViewState == 1){
			updateView();
		}
	}

	/**
	 * The gallery has loaded: the viewer is created and pointed at the note, using the first page
	 * when no page was chosen.
	 */
	@Override
	public void onSketchpadGalleryFragmentInitCallBack(int count) {
		initView();
		// Only a real note id (above 0) is shown.
		if(mFirstPageId > 0){
			mView.setFolderId(mFirstPageId);
			if(mSketchId == 0){
				mSketchId = mFirstPageId;
			}
			mView.setSketchId(mSketchId);
		}
	}
	
	/**
	 * Gallery page click: tracks the page, showing it in the wide state; no current position
	 * resets the page to 0.
	 */
	@Override
	public void onSketchpadGalleryFragmentItemClickCallBack(int index) {
		if(mThumbGallery != null){
			// -1 means no page is selected.
			if (mThumbGallery.getCurrentPos() != -1){
				mSketchId = mThumbGallery.getSketchId(mThumbGallery.getCurrentPos());
				if(mViewState == 1){
					updateView();
				}
			}else{
				mSketchId = 0;
			}
		}
	}

	/**
	 * Gallery long press: the page menu for the selected page.
	 */
	@Override
	public void onSketchpadGalleryFragmentItemLongClickCallBack(int index) {
		mSketchId = mThumbGallery.getSketchId(mThumbGallery.getCurrentPos());
		showLongClickPopup();
	}

	/**
	 * The gallery's delete button opens the page delete list with code 20, whose result selects
	 * the returned note.
	 */
	@Override
	public void onSketchpadGalleryFragmentDeleteButtonClick() {
		mMainLayout.showWidePane();
		Intent delete = new Intent(this, SkyPenDeleteList.class);
		delete.putExtra("FIRST_PGAE_INDEX", mFirstPageId);
		startActivityForResult(delete, 20);
	}

	/**
	 * The gallery's close button returns to the wide pane.
	 */
	@Override
	public void onSketchpadGalleryFragmentCloseButtonClick() {
		mMainLayout.showWidePane();
	}
	
	/**
	 * The gallery's rearrange button opens page reordering.
	 */
	@Override
	public void onSketchpadGalleryFragmentRearrangeButtonClick() {
		mMainLayout.showWidePane();
		gotoRearrenge(mFirstPageId);
	}

	/**
	 * Tapping the viewer opens the gallery list only when the note has more than one page.
	 */
	@Override
	public void onMemoViewPageClick() {
		if(mThumbGallery.getCount() > 1){
			mMainLayout.showWideListPane();
		}
	}
	
	/**
	 * Export type chooser, laid out like the import chooser: JPG always at slot 0, PSF last, PDF
	 * at total - index; clicks are matched by label.
	 */
	private void showExportMenuPopup(){
		if(Util.checkEmptySdcardSpace()){
    		Util.callToast(mToast, R.string.internal_full);
    		return;
    	}
		// Same slot arithmetic as showImportMenuPopup.
		int index = 0;
		int total = 1;
		if(SkyPenFeature.USE_PDF_FILE){
			total++;
		}
		if(SkyPenFeature.USE_PSF_FILE){
			total++;
		}
		String[] list = new String[total];
		boolean[] sets = new boolean[total];
		list[index] = getResources().getText(R.string.jpg_file).toString();
		sets[index++] = true;
		if(SkyPenFeature.USE_PSF_FILE){
			list[total - 1] = getResources().getText(R.string.psf_file).toString();
			sets[total - 1] = true;
			index++;
		}
		if(SkyPenFeature.USE_PDF_FILE){
			list[total - index] = getResources().getText(R.string.pdf_file).toString();
			sets[total - index] = true;
		}
		final SimpleAdapter adapter = new SimpleAdapter(SkyPenMain.this, list, sets);
		Dialog popup = new AlertDialog.Builder(this)
			.setTitle(R.string.note_export)
			.setAdapter(adapter, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == 0){
						//jpgFile
						exportJpgFile();
					}else if (which >= 1){
						if (SkyPenFeature.USE_PDF_FILE && adapter.getItemString(which).equals(getString(R.string.pdf_file))){
							exportPdfFileInit();
						}
						if (SkyPenFeature.USE_PSF_FILE && adapter.getItemString(which).equals(getString(R.string.psf_file))){
							exportPsfFile();
						}
					}
				}
		}).create();
		// No cleanup is needed on dismiss.
		popup.setOnDismissListener(new DialogInterface.OnDismissListener(){
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});
		popup.show();
	}

	/**
	 * The viewer's folder-id update needs no action here.
	 */
	@Override
	public void onMemoViewUpdateFolderId(int folderId, int sketchId) {
		
	}

	@Override
	public void onMemoMenuClick() {
	}

	/**
	 * Refreshes whichever top-level fragment is attached.
	 */
	@Override
	public void onMemoRefreshList() {
		if (mFolderThumb){
			if (mFolderThumbList != null){
				mFolderThumbList.refreshList();
			}
		}else{
			if (mFolderList != null){
				mFolderList.refreshList();
			}
		}
	}
	
	/**
	 * Inserts an imported PSF note: the first directory becomes the note row, and each further
	 * directory becomes a page row pointing to it.
	 */
	private void insertDbPsfPageNote(String[] pageDir, String makeNoteName, int folderId){
		// A cover image in the first directory becomes the note cover.
		File coverFile = new File(pageDir[0] + "/cover.png");
		ContentValues values = new ContentValues();
		
		// The path of the first page file in the directory.
		String path = Util.getFilePath(pageDir[0], 0);
		
		values.put("dir" , pageDir[0]);
		values.put("path", path);
		values.put("name", makeNoteName);
		values.put("folder_id", folderId);

		if (coverFile.exists()){
			values.put("cover", coverFile.getPath());
		}	
		// The update-notification flag goes on every row except the last: with 3 pages, rows 0 and
		// 1 get it and row 2 does not.
		if (pageDir.length > 1){
			values.put("not_send_update_noti", true);
		}
		// The new row's id is needed as firstpage_id for the later pages.
		Uri uri = Util.setDbInsert(this, values);
		// Reads the numeric id at the end of the returned row URI.
		int pageFirstID = (int) ContentUris.parseId(uri);
		Util.changeFolderPermission(pageDir[0]);
		// Later pages share a default name.
		String subName = Util.getDefaultNoteName();
		// Pages are numbered from 1 after the first page.
		for (int i = 1; i < pageDir.length; i++){
			values = new ContentValues();
			
			values.put("page_number", i);
			values.put("firstpage_id", pageFirstID);
			values.put("folder_id", folderId);
			
			path = Util.getFilePath(pageDir[i], 0);
			
			values.put("dir" , pageDir[i]);
			values.put("name", subName);
			values.put("path", path);
			// Set while more pages follow.
			if (pageDir.length > i + 1){
				values.put("not_send_update_noti", true);
			}
			Util.setDbInsert(this, values);
			Util.changeFolderPermission(pageDir[i]);
		}
	}
	
	/**
	 * The viewer's delete notice needs no action here.
	 */
	@Override
	public void onMemoDelete() {}

    /**
     * Copies the selected note's page images into a temp folder as Note<n>.jpg, one per handler
     * message, then hands the copies to the PDF export.
     */
    private void exportPdfFileInit() {
        // The top-level selection wins over the side-pane one.
        int firstId = mFirstPageId != -1 ? mFirstPageId : mSubFirstPageId;
        ArrayList<String> allFilePath = Util.getFirstPageData(this, firstId);
        final String[] inputArray = new String[allFilePath.size()];
        for (int i = 0; i < inputArray.length; i++) {
            String path = allFilePath.get(i) + "/MemoView.jpg";
            inputArray[i] = path;
        }

        // The temp folder is emptied first so no old copies end up in the PDF.
        String path = SkyPenConst.SKYPEN_PATH + "//temp";
        Util.removeFolder(path);

        File destFolder = new File(path);
        if (!destFolder.isDirectory())
            destFolder.mkdirs();

        // Cancel or dismiss of the dialog clears this, and the next message then removes the temp
        // folder.
        mRunning = true;
        popupRunExportJpg(inputArray.length);

        // Stops an earlier export handler.
        if (mExportFilehandler != null) {
            mExportFilehandler.removeMessages(0);
            mExportFilehandler = null;
        }

        // Copies one page per message, from the last page to the first, then exports the PDF
        mExportFilehandler = new Handler() {
            // Each message copies one page and sends the next after a success.
            @Override
            public void handleMessage(Message msg) {
                if (mRunning) {
                    if (mProgressDialog != null) {
                        String outFilePath = SkyPenConst.SKYPEN_PATH + "//temp";
                        // From the last page to the first: with 3 pages, progress 0 copies index 2
                        // to Note2.jpg.
                        int progress = inputArray.length - mProgressDialog.getProgress() - 1;
                        if (progress >= 0) {
                            String outFile = outFilePath + "/Note" + progress + ".jpg";

                            File srcFile = new File(inputArray[progress]);
                            File outJpgFile = new File(outFile);
                            // The array entry becomes the copy's path, so the PDF gets the temp
                            // copies in page order.
                            inputArray[progress] = outFile;

                            // A failed copy removes the temp folder and ends the export.
                            boolean success = Util.copyFile(srcFile, outJpgFile);
                            if (success) {
                                mProgressDialog.incrementProgressBy(1);
                                mExportFilehandler.sendEmptyMessage(0);
                            } else {
                                mProgressDialog.dismiss();
                                mProgressDialog = null;
                                Util.removeFolder(SkyPenConst.SKYPEN_PATH + "//temp");
                                Util.callToast(mToast, R.string.file_savefail);

                            }
                        } else {
                            mProgressDialog.dismiss();
                            mProgressDialog = null;

                            exportPdfFile(inputArray);
                        }
                    } else {
                        // The dialog is gone, so the temp copies are removed.
                        Util.removeFolder(SkyPenConst.SKYPEN_PATH + "//temp");
                    }
                } else {
                    // A stopped export removes its temp copies.
                    Util.removeFolder(SkyPenConst.SKYPEN_PATH + "//temp");
                }
            }
        };
        // The first message starts the copy chain.
        mExportFilehandler.sendEmptyMessage(0);
    }

    /**
     * Moves the selected note into the secret box through the move service, unless a move is
     * already running.
     */
    private void exportSecretBox() {
        // Only one move runs at a time; a second request gets a toast.
        if (Util.getMoveServiceExsit(this)) {
            Util.callToast(mToast, R.string.not_use_service);
            return;
        }

        // Load para for move vnote
        int[] idArray = new int[1];
        // The service takes an array, here holding just the selected note.
        idArray[0] = mFirstPageId != -1 ? mFirstPageId : mSubFirstPageId;

        Util.callMoveService(this, idArray);
    }

    /**
     * The viewer's secret-note move needs no action here.
     */
    @Override
    public void onMemoViewMoveVnote(int noteId) {
    }

    /**
     * Detects entering and leaving a split window from the window size and reruns the
     * configuration handling when that changes; skipped before the first layout and while paused.
     */
    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
        super.onWindowAttributesChanged(params);

        // onResume checks the same thing itself after a pause.
        if (mViewState != -1 && !mOnPause) {
            boolean dualWindow = false;
            // Entering a split window closes the sort dialog, whose size depends on the window.
            if (params != null && params.width > 0 && params.height > 0) {
                if (SkyPenFeature.USE_NEW_PICKER_COMPONENT) {
                    if (null != mSkySortListPopup && mSkySortListPopup.isShowing())
                        mSkySortListPopup.dismiss();
                } else {
                    if (null != mSortListPopup && mSortListPopup.isShowing())
                        mSortListPopup.dismiss();
                }

                dualWindow = true;
            }

            // A flip reruns onConfigurationChanged with the current configuration.
            if (mDualWindow != dualWindow) {
                mDualWindow = dualWindow;
                onConfigurationChanged(getResources().getConfiguration());
            }

            // While split, the layout gets the new width.
            if (mDualWindow && mMainLayout != null)
                mMainLayout.onDualWidthChange(params.width);
        }
    }

    /**
     * Adds the floating add button on top of the main layout when the feature is on; it creates a
     * blank note.
     */
    private void initFloatingActionBtn() {
        if (mMainLayout != null && SkyPenFeature.USE_FLOATING_ACTION_BTN) {
            RelativeLayout layout = (RelativeLayout) View.inflate(this,
                    R.layout.floating_action_button_layout, null);
            mFloatAddBtn = (ImageButton) layout.findViewById(R.id.floating_action_button);
            mFloatAddBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addNewNote(false);
                }
            });

            // Added last, so it draws above the panes.
            mMainLayout.addView(layout);
        }
    }

    /**
     * Shows or hides the add action: the floating button when that feature is on, otherwise the
     * menu item.
     */
    private void setEnableAddBtn(boolean enable) {
        if (SkyPenFeature.USE_FLOATING_ACTION_BTN) {
            if (!enable)
                mFloatAddBtn.setVisibility(View.GONE);
            else
                mFloatAddBtn.setVisibility(View.VISIBLE);
        } else {
            mMenu.findItem(R.id.action_add).setVisible(enable);
        }
    }

    /**
     * In the list states a new note is created; elsewhere the selected note's id is passed to the
     * editor.
     */
    private void addNewNote(boolean bTemplate) {
        // Id 0 means a brand new note.
        if (mViewState == 0 || mViewState == 1) {
            gotoCreate(0, bTemplate);
        } else {
            gotoCreate(mFirstPageId, bTemplate);
        }
    }

    /**
     * Receives the drawing screen's result broadcast and selects the edited note and page.
     */
    public class DrawResultEvent extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as 0, meaning no note to select.
            int firstId = intent.getIntExtra("FIRST_PGAE_INDEX", 0);
            int sketchId = intent.getIntExtra("INDEX", 0);

            // The edited note becomes the top-level selection and the gallery reloads its pages.
            if (firstId != 0) {
                mFirstPageId = firstId;
                mSubFirstPageId = -1;
                if (mFolderThumb)
                    mFolderThumbList.setCurrentPosBySketchId(mFirstPageId);
                else
                    mFolderList.setCurrentPosBySketchId(mFirstPageId);

                if (mThumbGallery != null) {
                    mThumbGallery.setFolderId(mFirstPageId);
                    mThumbGallery.listAdapterRefresh();
                }
            }

            // The page is tracked only when one was sent.
            if (sketchId != 0)
                mSketchId = sketchId;

            // The wide state selects the page in the gallery; otherwise folder-only mode is shown.
            if (mViewState == 1) {
                if (mThumbGallery != null) {
                    mThumbGallery.setCurrentPosBySketchId(mSketchId, true);
                }
            } else {
                gotoFolderMode(false);
            }
        }
    }

    /**
     * Selection (action) mode for deleting: a title button with a select-all or deselect-all
     * dropdown and a delete action that shows only while something is checked.
     */
    private class SelectionModeCallback implements ActionMode.Callback, PopupMenu.OnMenuItemClickListener {
        private Button mButton;
        private PopupMenu mPopupMenu;
        private Menu mDrowDownMenu;
        private Menu mMenu;
        /**
         * When true, closing the mode also clears the checks.
         */
        boolean mClosedByUser = true;

        /**
         * The title is the text of the custom button, which exists only after onCreateActionMode.
         */
        public void setTitleUpdate(String title) {
            if (mButton != null)
                mButton.setText(title);
        }

        /**
         * Sets up the action mode: registers it as active, inflates its menu, and builds the title
         * button and its dropdown.
         */
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Storing the mode here makes isInSelectionMode true.
            mSelectionMode = mode;

            getMenuInflater().inflate(R.menu.select_action, menu);
            // This field hides the activity's options-menu field of the same name; in this class
            // it is the action mode's menu.
            mMenu = menu;

            // Inflated without a parent; the action mode adopts it as its custom view.
            View customTitleView = LayoutInflater.from(SkyPenMain.this).inflate(R.layout.selectmode_drowdown_view, null);
            mButton = (Button) customTitleView.findViewById(R.id.selection_menu);
            // The dropdown opens from the title button.
            mPopupMenu = new PopupMenu(SkyPenMain.this, mButton);

            mDrowDownMenu = mPopupMenu.getMenu();
            mPopupMenu.getMenuInflater().inflate(R.menu.select_mode_dropdown_action, mDrowDownMenu);
            mPopupMenu.setOnMenuItemClickListener(this);

            mButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mViewState == 0) {
                        int nITemCnt = 0;
                        int nSelectCnt = 0;

                        if (mFolderThumb) {
                            nITemCnt = mFolderThumbList.getCount();
                            nSelectCnt = mFolderThumbList.getCheckItemCount();
                        } else {
                            nITemCnt = mFolderList.getCount();
                            nSelectCnt = mFolderList.getCheckItemCount();
                        }

                        // Deselect all is offered only when every item is checked; 5 of 5 checked
                        // shows deselect, 3 of 5 shows select all.
                        if (nSelectCnt > 0) {
                            if (nSelectCnt == nITemCnt) {
                                mDrowDownMenu.findItem(R.id.action_select_all).setVisible(false);
                                mDrowDownMenu.findItem(R.id.action_deselect_all).setVisible(true);
                            } else {
                                mDrowDownMenu.findItem(R.id.action_select_all).setVisible(true);
                                mDrowDownMenu.findItem(R.id.action_deselect_all).setVisible(false);
                            }
                        } else {
                            mDrowDownMenu.findItem(R.id.action_select_all).setVisible(true);
                            mDrowDownMenu.findItem(R.id.action_deselect_all).setVisible(false);
                        }
                    } else {
                        int nITemCnt = 0;
                        int nSelectCnt = 0;
                        if (mFolderThumb) {
                            nITemCnt = mFolderThumbList.getCount();
                            nSelectCnt = mFolderThumbList.getCheckItemCount();
                        } else {
                            nITemCnt = mFolderList.getCount();
                            nSelectCnt = mFolderList.getCheckItemCount();
                        }

                        if (nSelectCnt > 0) {
                            if (nSelectCnt == nITemCnt) {
                                mDrowDownMenu.findItem(R.id.action_select_all).setVisible(false);
                                mDrowDownMenu.findItem(R.id.action_deselect_all).setVisible(true);
                            } else {
                                mDrowDownMenu.findItem(R.id.action_select_all).setVisible(true);
                                mDrowDownMenu.findItem(R.id.action_deselect_all).setVisible(false);
                            }
                        } else {
                            mDrowDownMenu.findItem(R.id.action_select_all).setVisible(true);
                            mDrowDownMenu.findItem(R.id.action_deselect_all).setVisible(false);
                        }
                    }
                    mPopupMenu.show();
                }
            });
            // The custom view replaces the standard title.
            mode.setCustomView(customTitleView);

            // The mode starts with nothing checked.
            int nCount = 0;
            String title = String.format(getResources().getQuantityString(R.plurals.selected_message_count, nCount), nCount);
            setTitleUpdate(title);

            return true;
        }

        /**
         * The delete action builds the delete queue; other items are not handled here.
         */
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            boolean handled = true;
            if (item.getItemId() == R.id.select_action_delete) {
                // Ignored while another batch is running.
                if (!mRunning) {
                    deleteFolderProcess();
                }
            } else {
                handled = false;
            }
            return handled;
        }

        /**
         * Cleans up when the mode ends: closes the dropdown, clears the checks and returns to
         * normal mode.
         */
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            mPopupMenu.dismiss();
            mButton.setOnClickListener(null);
            mSelectionMode = null;
            // The checks are cleared when the user closed the mode.
            if (mClosedByUser) {
                onDeselectAll();
            }
            // gotoNormalMode calls finishSelectionMode, but mSelectionMode is already null, so the
            // mode is not finished twice.
            gotoNormalMode();
        }

        /**
         * Handles the dropdown entries; the count shown is the full item count after select all
         * and 0 after deselect all.
         */
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            int nCount = 0;
            boolean handled = true;
            switch (item.getItemId()) {
                // Select all checks every item, folders included.
                case R.id.action_select_all:
                    if (mViewState == 0) {
                        if (mFolderThumb) {
                            mFolderThumbList.selectAll();
                            nCount = mFolderThumbList.getCount();
                        } else {
                            mFolderList.selectAll();
                            nCount = mFolderList.getCount();
                        }
                    } else {
                        if (mFolderThumb) {
                            mFolderThumbList.selectAll();
                            nCount = mFolderThumbList.getCount();
                        } else {
                            mFolderList.selectAll();
                            nCount = mFolderList.getCount();
                        }
                    }
                    String title = String.format(getResources().getQuantityString(R.plurals.selected_message_count, nCount), nCount);
                    setTitleUpdate(title);
                    updateActionMode();
                break;

                // Deselect all clears the checks in both list states.
                case R.id.action_deselect_all:
                    nCount = 0;
                    if (mViewState == 0 || mViewState == 1) {
                        if (mFolderThumb) {
                            mFolderThumbList.deselectAll();
                        } else {
                            mFolderList.deselectAll();
                        }
                    }
                    String title2 = String.format(getResources().getQuantityString(R.plurals.selected_message_count, nCount), nCount);
                    setTitleUpdate(title2);
                    updateActionMode();
                break;

                default:
                    handled = false;
                break;
            }

            return handled;
        }

        /**
         * Shows the delete action only while at least one item is checked.
         */
        public void updateActionMode() {
            if (mViewState == 0) {
                if (mFolderThumb) {
                    if (mFolderThumbList.getCheckItemCount() > 0) {
                        mMenu.findItem(R.id.select_action_delete).setVisible(true);
                    } else {
                        mMenu.findItem(R.id.select_action_delete).setVisible(false);
                    }
                } else {
                    if (mFolderList.getCheckItemCount() > 0) {
                        mMenu.findItem(R.id.select_action_delete).setVisible(true);
                    } else {
                        mMenu.findItem(R.id.select_action_delete).setVisible(false);
                    }
                }
            } else {
                if (mFolderThumb) {
                    if (mFolderThumbList.getCheckItemCount() > 0) {
                        mMenu.findItem(R.id.select_action_delete).setVisible(true);
                    } else {
                        mMenu.findItem(R.id.select_action_delete).setVisible(false);
                    }
                } else {
                    if (mFolderList.getCheckItemCount() > 0) {
                        mMenu.findItem(R.id.select_action_delete).setVisible(true);
                    } else {
                        mMenu.findItem(R.id.select_action_delete).setVisible(false);
                    }
                }
            }
        }

        /**
         * Reapplies the delete visibility each time the mode is invalidated.
         */
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            this.updateActionMode();
            return false;
        }
    }

    /**
     * Dropdown adapter over the search history: column 1 holds the suggestion text, and filtering
     * matches entries that start with the typed text.
     */
    public static class SearchListAdapter extends CursorAdapter implements Filterable {
        public static final String[] PROJECTION_DETAIL = {
                "_id",
                "suggest_text_1"
        };
        /**
         * Index of "suggest_text_1" in PROJECTION_DETAIL.
         */
        private static final int COLUMN_DISPLAY_NAME = 1;
        /**
         * Resolver used for the prefix queries.
         */
        private ContentResolver mContent;

        public SearchListAdapter(Context context, Cursor cursor) {
            super(context, cursor);
            mContent = context.getContentResolver();
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            final TextView view = (TextView) LayoutInflater.from(context).inflate(
                    android.R.layout.simple_dropdown_item_1line, parent, false);
            view.setText(cursor.getString(COLUMN_DISPLAY_NAME));
            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ((TextView) view).setText(cursor.getString(COLUMN_DISPLAY_NAME));
        }

        @Override
        public String convertToString(Cursor cursor) {
            return cursor.getString(COLUMN_DISPLAY_NAME);
        }

        /**
         * Uses a filter provider when one is set; otherwise it queries the history for entries
         * that start with the typed text.
         */
        @Override
        public Cursor runQueryOnBackgroundThread(CharSequence searchWord) {
            FilterQueryProvider filter = getFilterQueryProvider();
            if (filter != null) {
                return filter.runQuery(searchWord);
            }

            // No text falls back to the base class behaviour.
            if (searchWord == null) {
                return super.runQueryOnBackgroundThread(searchWord);
            }

            // A bound argument with a trailing wildcard: typing "ab" matches "abc" and "abd",
            // sorted ascending.
            final String selection = "suggest_text_1 LIKE ?";
            final String[] selectionArgs = new String[] {
                    searchWord.toString() + "%"
            };
            return mContent.query(SkyPenProvider.CONTENT_SEARCH_URI, PROJECTION_DETAIL,
                    selection, selectionArgs,
                    "suggest_text_1 ASC");
        }
    }
}
