package com.almero.app.skypen.page;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.almero.app.skypen.R;
import com.almero.app.skypen.SkyPenConst;
import com.almero.app.skypen.SkyPenFeature;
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
import com.almero.app.skypen.permission.RequiredPermissionsActivity;

public class SkyPenMain extends Activity
		implements SearchView.OnQueryTextListener,
		SkyPenViewFragment.Callback, FolderGridFragment.Callback, FolderListFragment.Callback, GalleryFragment.Callback,
		SdCardListener, SearchView.OnSuggestionListener, LockInputFragment.Callback, TemplateDialogListener {
	private static boolean LOG = false;
	private int mFolderId;
	private int mSketchId;
	private int mProcessFolderId;

	private View mViewButton;
	private LinearLayout mViewButtons;
	private ImageButton mFullView;
	private ImageButton mViewFavorit;
	private ImageButton mViewEdit;

	private Dialog mDeletePopup;
	private ProgressDialog mImportPsfDialog;

	private boolean mDeleteMode;
	private boolean mFolderThumb;
	
	private AlertDialog mOpenFolderPopup;

	private SkyPenMainLayout mMainLayout;
	private RelativeLayout mViewLayout;
	private RelativeLayout mLockLayout;
	private TextView mLockText;
	private RelativeLayout mEmptyLayout;
	private ActionBar mActionBar;
	private EditText mInputNameView;
	private SearchView mSearchView;
	private String mSearch;

	private GalleryFragment mThumbGallery;
	private FolderGridFragment mFolderThumbList;
	private FolderListFragment mFolderList;
	private SkyPenViewFragment mView;

	private AlertDialog mSortListPopup;
	private SkyWheelSortingPickerDialog mSkySortListPopup;
	private AsyncTask<Void, Void, Void> mAsyncTask;
	private ProgressDialog mDialog;
	private ProgressDialog mAddNoteDialog;
	private boolean mAttachMode;

	private int mViewState = -1;
	private Dialog mLongPopup;
	private Dialog mSharePopup;
	private Dialog mLocationPopupList;
	private Dialog mSelectMenuPopup;
	private Toast mToast;
	private Handler mHandler;
	private int mFirstPageId;
	private int mSubFirstPageId;
	private boolean mPopupDismiss;
	private boolean mPopupTimeUp;
	private int mLockMode = -1;
	private int mPaneState;

	private boolean mWideDisplay;

	private DrawResultEvent mDrawResult = new DrawResultEvent();
	private BroadcastReceiver mServiceReceiver;
	private SdCardEvent mSdCardReceiver;
	private String mSdMount;
	private boolean mLoadSd;

	private boolean mFinish;
	private boolean mStartSecretVnote;
	private boolean mRestart;

	private int mPsfState = 0;
	private boolean mDualWindow;
	private boolean mOnPause;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the permission screen has to be launched, this activity stops here with nothing
		// built, and onResume then returns early while the storage permission state is -1.
		if(RequiredPermissionsActivity.startPermissionActivity(this)) return;
		if (LOG)
			Log.e("SketchPadMain", "onCreate()");

		int tempStatus = -1;
		mDualWindow = false;
		// No transition animation is played when this activity opens.
		overridePendingTransition(0, 0);

		// Key presses that the activity does not handle are ignored rather than starting a search
		// or dialer.
		setDefaultKeyMode(DEFAULT_KEYS_DISABLE);
		SkyPenFeature.setModelFeature();
		// The storage paths are static and must be set before any note data is read.
		if (SkyPenFeature.USE_SDCARD_STORAGE) {
			SkyPenConst.SDCARD_PATH = Environment
					.getExternalStorageDirectory().toString();
			SkyPenConst.DEFAULT_PATH = "/.almero.sketchpad";
		}
		if (SkyPenFeature.USE_MARKET || SkyPenFeature.USE_APPSPLAY) {
			SkyPenConst.setDataPathForMarket();
		}

		// The canvas size is shared static state, so it is computed only while either dimension is
		// still non-positive. If it is still non-positive after computing, the activity cannot
		// draw and finishes.
		if (SettingInfo.mSize[0] <= 0 || SettingInfo.mSize[1] <= 0) {
			SettingInfo.mSize = SettingInfo.getCanvasSize(this);
			if (SettingInfo.mSize[0] <= 0 || SettingInfo.mSize[1] <= 0) {
				Util.callToast(mToast, R.string.size_error);
				this.finish();
				return;
			}
		}
		mToast = Toast.makeText(this, R.string.inputcontent, Toast.LENGTH_SHORT);

		if (getResources().getBoolean(R.bool.wide_display)) {
			final Window win = getWindow();
			if (win != null) {
				int screenHeight = win.getWindowManager().getDefaultDisplay()
						.getHeight();
				int screenWidth = win.getWindowManager().getDefaultDisplay()
						.getWidth();
				// With a selectable navigation bar that is currently hidden, the width comes from
				// getSize() rather than getWidth().
				if(SkyPenFeature.USE_SELECTABLE_NAVIBAR_SHOW && !Util.hasNavigationBar()) {
					Point p = new Point();
					win.getWindowManager().getDefaultDisplay().getSize(p);
					screenWidth = p.x;
				}
				WindowManager.LayoutParams parm = (WindowManager.LayoutParams) win
						.getDecorView().getLayoutParams();
				// A decor view with an explicit positive width and height is treated as a split
				// window, which is never wide. Otherwise the wide layout applies only in
				// landscape, where width is greater than height. In portrait, mWideDisplay keeps
				// its default of false.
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
		mActionBar = getActionBar();
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME
				| ActionBar.DISPLAY_SHOW_TITLE);

		init();
		initFragment();
		initHandler();
		initReceiver();
		registerReceiver(mDrawResult, new IntentFilter(
				"com.almero.app.skypen.draw_result"));

		// This must run after init() and initFragment(), because restoreInstanceState reads
		// mWideDisplay and overwrites the -1 page and folder ids that init() set.
		if (savedInstanceState != null) {
			mRestart = true;
			restoreInstanceState(savedInstanceState);
		}
		if (mFolderThumb) {
			changeToFolderThumb();
			changeToSubFolderThumb();
		} else {
			changeToFolderList();
			changeToSubFolderList();
		}
		initThumbGallery();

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

		// -1 means a fresh start. A restored state is moved into tempStatus and reset to -1, so
		// the switch below re-enters the saved mode from the same unset state that a fresh start
		// uses (0 is folder mode, 1 is wide mode).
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

		// A restored LockInputFragment outlives the old activity, so this activity must be set
		// again as its callback.
		if (mLockMode != -1) {
			LockInputFragment fm = (LockInputFragment) getFragmentManager()
					.findFragmentByTag("SketchPadMain.SketchpadLockInputFragment");
			if (fm != null)
				fm.setCallBack(this);
		}
		// Attach mode takes precedence over delete mode. Pane state 6 restores the folder full
		// pane and 7 the subfolder full pane before gotoDeleteMode reads mPaneState.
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

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// These keys must match the ones read in restoreInstanceState. mAttachMode is not saved.
		outState.putInt("NotePadFolderList.Status", mViewState);
		outState.putInt("SketchPadMain.mFolderId", mFolderId);
		outState.putInt("SketchPadMain.mFirstPageId", mFirstPageId);
		outState.putInt("SketchPadMain.mProcessFolderId", mProcessFolderId);
		outState.putInt("SketchPadMain.SketchId", mSketchId);
		outState.putInt("NotePadFolderList.LockMode", mLockMode);
		outState.putBoolean("NotePadFolderList.DeleteMode", mDeleteMode);
		outState.putInt("NotePadFolderList.PaneState",
				mMainLayout.getPaneState());
	}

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

		// A wide display always resumes in state 1. On a narrow display, a saved state of 1 falls
		// back to 0, and the restored view fragment gets this activity as its callback again.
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

	@Override
	protected void onPause() {
		// This is set before super.onPause() so that code running during the pause already sees
		// the paused state.
		mOnPause = true;
		if (mSharePopup != null) {
			mSharePopup.dismiss();
			mSharePopup = null;
		}
		super.onPause();

		// The SD card receiver is released on every pause. onResume creates it again only when the
		// field is null.
		if (mSdCardReceiver != null)
			exitSdCard();

	}

	@Override
	protected void onResume() {
		mOnPause = false;
		super.onResume();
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

		// This is a one-shot flag and is cleared before launching, so a later resume does not
		// launch again.
		if (mStartSecretVnote) {
			mStartSecretVnote = false;
			Intent intent = new Intent();
			intent.setAction("com.almero.app.safebox.view.v_note");
			startActivity(intent);
		} else {
			Util.setLockRecentApp(this, false);
		}

		if (mFinish)
			return;
		if (mSdCardReceiver == null)
			initSdCard();

		// The second storage's mount state changed while the activity was away. The running task
		// is cancelled, every popup is dismissed and the search is cleared, because the listed
		// notes may no longer match the storage.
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
			// SD content is loaded only when the storage reports MEDIA_MOUNTED. Every other state
			// counts as unloaded.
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

			popup();
		}

		if (mView == null) {
			initView();
		}

		if (mMainLayout != null) {
			if (mFolderThumb) {
				// An empty folder shows the folder full pane. When there is no current position (<
				// 0), the first sketch is selected after a refresh.
				if (mFolderThumbList.getCount() == 0) {
					mMainLayout.showFolderFullPane();
				} else {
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

			// On a switch into or out of dual window, the layout is rebuilt through
			// onConfigurationChanged, and the method returns before updateActionBar. In the else
			// branch, mDualWindow can only be true when dual is true, so params is non-null there.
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

		
		updateActionBar();
	}

	private void initFragment() {
		mMainLayout = (SkyPenMainLayout) findViewById(R.id.mainLayout);

		if (getResources().getBoolean(R.bool.wide_display)) {

			mLockLayout = (RelativeLayout) findViewById(R.id.lock_layout);
			mLockLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View arg0) {
					showPasswordInput(R.string.lock, 0);
				}
			});
			mLockText = (TextView) findViewById(R.id.lock_text);
			mEmptyLayout = (RelativeLayout) findViewById(R.id.empty_view_layout);
			mViewLayout = (RelativeLayout) findViewById(R.id.view_layout);

			mViewButtons = (LinearLayout) findViewById(R.id.view_buttons);
			mViewButton = View.inflate(this, R.layout.action_view_wide, null);
			mFullView = (ImageButton) findViewById(R.id.ImgBtn_View);
			mFullView.setOnClickListener(viewButtonClick);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			mViewButton.setLayoutParams(params);
			mViewButtons.addView(mViewButton);

			mViewEdit = (ImageButton) mViewButton
					.findViewById(R.id.ImgBtn_Edit);
			mViewEdit.setOnClickListener(viewButtonClick);
			mViewFavorit = (ImageButton) mViewButton
					.findViewById(R.id.ImgBtn_Favorit);
			mViewFavorit.setOnClickListener(viewButtonClick);

			mMainLayout.setThumbMode(mFolderThumb);
		}

		initFloatingActionBtn();
	}

	private void init() {
		Intent intent = getIntent();
		if (intent != null) {
			String action = intent.getAction();
			if (action != null && action.equals("com.almero.app.skypen.action.SEARCH_LIST")) {
				mSearch = intent.getStringExtra("start_search_text");
			}
		}
		mSdMount = Util.get2ndExternalStorageState();
		// Folder mode 0 selects the thumbnail grid. Any other value keeps the list.
		if (SettingInfo.mFolderMode == 0) {
			mFolderThumb = true;
		}

		mFirstPageId = -1;
		mSubFirstPageId = -1;
		mProcessFolderId = -1;
	}

	private void initHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(final Message msg) {
				switch (msg.what) {
				// This is the popup timer. The dialog is closed here only if mPopupDismiss was
				// already set. Otherwise, mPopupTimeUp records that the time has passed.
				case 1:
					if (mHandler != null) {
						mPopupTimeUp = true;
						if (mPopupDismiss) {
							if (mDialog != null)
								mDialog.dismiss();
						}
					}
					break;
				case 2:
					if (mInputNameView != null) {
						InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						// 0x1 is InputMethodManager.SHOW_IMPLICIT.
						inputManager.showSoftInput(mInputNameView, 0x1);
					}
					break;
				case 3:
					if (mImportPsfDialog != null) {
						// Each message advances the import dialog one phase: 0 shows phase 1, 1
						// shows phase 2, and 2 dismisses it and resets to 0 for the next import.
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

	private void initReceiver() {
		IntentFilter serviceFilter = new IntentFilter();
		serviceFilter.addAction("com.almero.app.skypen.action.BG_SAVE_COMPLETE");
		// ACTION_BATTERY_CHANGED is sticky, so registering delivers the current battery state at
		// once.
		serviceFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		serviceFilter.addAction(Intent.ACTION_POWER_CONNECTED);
		serviceFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
		mServiceReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(final Context context, final Intent intent) {
				String action = intent.getAction();
				if (action != null) {
					if (action.equals(Intent.ACTION_POWER_DISCONNECTED)) {
						SettingInfo.mIsCharge = BatteryManager.BATTERY_STATUS_DISCHARGING;
					} else if (action.equals(Intent.ACTION_POWER_CONNECTED)) {
						SettingInfo.mIsCharge = BatteryManager.BATTERY_STATUS_CHARGING;
					}

					// The status extra overwrites the value set by the power connect and
					// disconnect actions. A missing level defaults to 0, so a discharging status
					// without a level also counts as low battery (at most 5).
					if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
						int level = intent.getIntExtra(
								BatteryManager.EXTRA_LEVEL, 0);

						SettingInfo.mIsCharge = intent
								.getIntExtra(
										BatteryManager.EXTRA_STATUS,
										BatteryManager.BATTERY_STATUS_DISCHARGING);
						if (SettingInfo.mIsCharge == BatteryManager.BATTERY_STATUS_DISCHARGING
								&& level <= 5) {
							if (mView != null) {
								mView.onBatteryLowStatus();
							}
						}
					} else if (action.equals("com.almero.app.skypen.action.BG_SAVE_COMPLETE")) {
						boolean next = intent.getBooleanExtra("addNext", false);
						if (next) {
							// 다음 노트 저장 중
							if (mAddNoteDialog != null
									&& mAddNoteDialog.isShowing()) {
								int idx = intent.getIntExtra("addIndex", 0);
								// addIndex is zero-based, so an index of 2 shows a progress of 3.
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

	private void gotoDeleteMode() {
		updateSelectionMode(false, true);
		// The search is cleared before setDelete and the refresh, so delete mode lists every item
		// rather than a filtered subset.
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
			// Pane states 6, 0 and 2 lead to the folder list. Any other pane state leads to the
			// subfolder pane. The state is then reset to 0.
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
				mMainLayout.showFolderFullPane();
			} else {
				mMainLayout.showSubFolderFullPane();
			}

			// This applies only in wide mode. In folder mode (state 0), mPaneState is left
			// unchanged.
			mPaneState = 0;
		}

		mDeleteMode = true;
		updateActionBar();
	}

}
