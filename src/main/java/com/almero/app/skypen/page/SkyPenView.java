/*
 * Shows one sketch at a time in a viewer fragment, with a thumbnail gallery fragment that slides
 * in from below. Both fragments get their folder and sketch ids from the launching intent or the
 * saved state, and their callbacks update those ids, the action-bar buttons and the options menu.
 * Slideshow callbacks switch the buttons and menu between the normal set and a pause/stop set, and
 * mSlideStatus records which one is active. Deleting, moving, reordering, cover editing and
 * password entry go through Util helpers or child activities, whose results come back to
 * onActivityResult by request code. A broadcast receiver registered at the end of onCreate and
 * removed in onDestroy passes battery, alarm and cover events to static SettingInfo fields and to
 * the viewer fragment.
 */
package com.almero.app.skypen.page;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.almero.app.skypen.R;
import com.almero.app.skypen.SkyPenFeature;
import com.almero.app.skypen.SkyPenProvider;
import com.almero.app.skypen.common.RecycleUtils;
import com.almero.app.skypen.common.Util;
import com.almero.app.skypen.data.SettingInfo;
import com.almero.app.skypen.fragment.GalleryFragment;
import com.almero.app.skypen.fragment.LockInputFragment;
import com.almero.app.skypen.fragment.SkyPenViewFragment;
import com.almero.app.skypen.permission.RequiredPermissionsActivity;

/**
 * Acts as the callback target for the viewer fragment, the lock-input dialog and the gallery
 * fragment, so it must stay in sync with all three interfaces.
 */
public class SkyPenView extends Activity implements SkyPenViewFragment.Callback, LockInputFragment.Callback, GalleryFragment.Callback {

	// SkyPenViewFragment
	private SkyPenViewFragment		mViewFragment;
	/**
	 * Set only in onWindowAttributesChanged, and pushed to the viewer fragment on every attribute
	 * change, even when the value has not changed.
	 */
	private boolean					mDualWindow;

	/**
	 * Fragment tags let initFragment and initThumbGallery find the fragments the system kept after
	 * a recreation, so they are not added a second time.
	 */
	public static final String		VIEW_FRAGMENT_KEY			= "SkyPenView.SkyPenViewFragment";
	public static final String		GALLERY_FRAGMENT_KEY 		= "SkyPenView.SketchpadGalleryFragment";

	private ActionBar				mActionBar;
	
	// index values to pass across activities
	private int 					mFolderId;
	/**
	 * Current sketch id. The viewer, the gallery and saved state all update it, and it is written
	 * into the bundle so a recreation reopens the same page.
	 */
	private int 					mSketchId;
	/**
	 * Folder of the current sketch, looked up from mSketchId in onCreate and used only in the lock
	 * check there.
	 */
	private int 					mAlarmFolderId;

	private BroadcastReceiver		mReceiver;
	private boolean 				mIsPickMode;
	private boolean				    mIsViewMode;
	private boolean 				mIsAlarm;
	private ImageButton 			mViewAlarm;
	private ImageButton 			mViewPlay;
	private ImageButton 			mViewEdit;
	private ImageButton 			mViewExport;
	private ImageButton 			mViewShare;
	private ImageButton 			mViewDelete;
	private View 					mViewButton;
	/**
	 * 0 when no slideshow is active, 1 while running and 2 while paused, as set by
	 * onMemoViewAniSet. The slide menu item is shown only while this is 0.
	 */
	private int						mSlideStatus;
	
	private Toast					mToast;
	
	/**
	 * Assigned only in non-pick mode, so in pick mode every guarded mMenu update is skipped.
	 */
	private Menu					mMenu; //option menu item;
	
	private ViewGroup 				mMainLayout;
	/**
	 * Set in onPause and cleared in onResume once storage permission is present. While it is true,
	 * onWindowAttributesChanged ignores changes.
	 */
	private boolean					mOnPause;
	/**
	 * True when the activity was opened from an alarm for a locked note. The main layout then
	 * stays hidden until the password result arrives.
	 */
	private boolean					mLockMode = false;

	/**
	 * The last animator and its listener are kept so the next preview animation can cancel them
	 * before it starts.
	 */
	private Animator 				mLastAnimator;
	private AnimatorListener 		mLastAnimatorListener;
	private static final TimeInterpolator INTERPOLATOR = new DecelerateInterpolator(1.5f);
	private static final int 		ANIMATION_DURATION = 300;

	private ViewGroup 				mHoverPreview;
	/**
	 * Height in pixels that the preview panel slides; it is used as the hidden translationY value.
	 */
	private int 					mPreviewHeight;
	private GalleryFragment			mThumbGallery;
	/**
	 * ObjectAnimator turns this property name into a call to setPreviewTopAnim on this activity,
	 * so the name and that public setter must stay matched.
	 */
	private static final String		PROP_PREVIEW_TOP = "PreviewTopAnim";

	/**
	 * Only these two ids survive recreation. The mode flags are read again from the intent.
	 */
	private static final String BUNDLE_KEY_FOLDER_ID = "SkyPenView.FolderId";
	private static final String BUNDLE_KEY_SKETCH_ID = "SkyPenView.SketchId";
	
	public static final String LOCK_INPUT_DIALOG_KEY = "SkyPenView.SketchpadLockInputFragment";

    @Override
    protected void onDestroy() {
		// SkyPenViewFragment
    	mViewFragment = null;
    	mActionBar = null;
   		mViewAlarm = null;
   		mViewPlay = null;
   		mViewEdit = null;
   		mViewExport = null;
   		mViewShare = null;
   		mViewDelete = null;
   		mViewButton = null;
   		mMenu = null;
   		mMainLayout = null;
   		mLastAnimator = null;
   		mLastAnimatorListener = null;
   		mHoverPreview = null;
   		mThumbGallery = null;
   		
   		// mReceiver is null when onCreate returned early for permissions, so unregistering only
   		// when it was set avoids an exception.
   		if ( mReceiver != null ) {
   			unregisterReceiver(mReceiver);
   			mReceiver = null;
   		}
   		mToast = null;
   		
   		mSlideStatus = 0;
		
		Window window = getWindow();
		if ( window != null ) {
			// Walks the whole view tree from the decor view through RecycleUtils before the
			// activity is released.
			RecycleUtils.recursiveRecycle(window.getDecorView());
		}		
   		
   		System.gc();
   		
        super.onDestroy();    	
    }  
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
        // When the permission activity is started instead, onCreate stops here, before any field,
        // fragment or receiver is set up. Later callbacks must tolerate that.
        if ( RequiredPermissionsActivity.startPermissionActivity(this) ) {
            return;
        }
        
		setDefaultKeyMode(DEFAULT_KEYS_SHORTCUT);
		mDualWindow = false;
		mToast = Toast.makeText(this, R.string.inputcontent, Toast.LENGTH_SHORT);
		// The canvas size is cached in a static array and recomputed only while either dimension
		// is not positive. If it is still invalid, the viewer cannot run, so it shows a toast and
		// finishes.
		if ( SettingInfo.mSize[0] <= 0 || SettingInfo.mSize[1] <= 0 ) {
			SettingInfo.mSize = SettingInfo.getCanvasSize(this);
			
			if ( SettingInfo.mSize[0] <= 0 || SettingInfo.mSize[1] <= 0 ) {
				Util.callToast(mToast, R.string.size_error);
				finish();
				
				return;
			}	
		}

		setContentView(R.layout.view_layout);
		
		// Initialize ActionBar
		mActionBar = getActionBar();
		setTitle(R.string.view);
		
        Intent intent = getIntent();
        if (intent != null) {
            String tAction = intent.getAction();
            if(tAction != null) {
                // The intent action selects pick mode, which changes the menu and returns a
                // result, or search-view mode, which hides editing actions. Any other action
                // leaves both flags false.
                if(tAction.equals("com.almero.app.skypen.action.SKETCH_PIC")) {
                	mIsPickMode = true;          
                } else if(tAction.equals("com.almero.app.skypen.action.SEARCH_VIEW")) {
                	mIsViewMode = true;
                }
            }
            // Both ids default to 0 when the extras are missing.
            mFolderId = intent.getIntExtra("FIRST_PGAE_INDEX", 0);
            mSketchId = intent.getIntExtra("INDEX", 0);
            mIsAlarm = intent.getBooleanExtra("MEMO_ALARM", false);
		}
        
        // Uses the sketch id from the intent, because restored state has not been applied yet.
        mAlarmFolderId = Util.getFolderId(this, mSketchId);
		
		// Ids saved from an earlier instance replace the ones from the intent.
		if (savedInstanceState != null) {
			restoreInstanceState(savedInstanceState);
		}

		mMainLayout = (ViewGroup) findViewById(R.id.view_layout);
		
		mHoverPreview = (ViewGroup) findViewById(R.id.sub_list_layout);
		// The thumbnail panel starts hidden. showHidePreview(true) makes it visible when a page is
		// tapped.
		mHoverPreview.setVisibility(View.GONE);
		mPreviewHeight = getResources().getDimensionPixelSize(R.dimen.hover_preview_height);
		
		// Only alarm launches are checked. Either lock on the note ids or a lock on the sketch's
		// folder is enough to require a password. mLockMode must be set before initFragment, which
		// uses it to hide the main layout.
		if ( (mIsAlarm) && ((Util.getNoteLock(this, mSketchId) != 0) || (Util.getNoteLock(this, mFolderId) != 0) || (Util.getFolderLock(this, mAlarmFolderId) != 0)) ) {
			mLockMode = true;
			showPasswordInput(R.string.input_password);
		}
		
		mSlideStatus = 0;
		
		Window window = getWindow();
		// The screen-on setting is applied once at creation and is not re-read later.
		if (window != null && SettingInfo.mScreenAlwaysOn) {
			window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
        
        // Activate a Viewfragment
        initFragment();
        
        // Thumbnail Fragment
        initThumbGallery();
        
        // The receiver is registered last, because its callbacks use mViewFragment and mMenu.
        initReceiver();
	}	
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the ids as they are at save time, including any changes made by gallery clicks or
		// page changes.
		outState.putInt(BUNDLE_KEY_FOLDER_ID, mFolderId);
		outState.putInt(BUNDLE_KEY_SKETCH_ID, mSketchId);
	}

    private void restoreInstanceState(Bundle savedInstanceState) {
    	mFolderId = savedInstanceState.getInt(BUNDLE_KEY_FOLDER_ID);
    	mSketchId = savedInstanceState.getInt(BUNDLE_KEY_SKETCH_ID);
    }
	
	@Override
	protected void onPause() {
		// Set before super.onPause so window-attribute callbacks during pausing are already
		// ignored.
		mOnPause = true;

		super.onPause();
	}
    
	@Override
    protected void onResume(){
		super.onResume();
		
		// Without storage permission the method returns here, leaving mOnPause true and skipping
		// the folder check.
		if ( Util.getStoragePermission() == -1 ) {
		    // Storage permission not granted
			return;
		}
		
		mOnPause = false;
		
		Util.setLockRecentApp(this, false);
		
		// Check whether the folder still exists
		String []PROJECTION_DETAIL = new String[] {
				"_id"
				};
		
		ContentResolver cr = getContentResolver();
		String searchWhere = null;
		
		// Looks up the folder row by id. If it has been deleted while this activity was in the
		// background, zero rows come back and the activity finishes.
		searchWhere = "_id = " + mFolderId;	
		Cursor cu = cr.query(SkyPenProvider.CONTENT_URI, PROJECTION_DETAIL, searchWhere, null, null);
		
		// A null cursor skips the check and keeps the activity open.
		if ( cu == null ) return;
		
		if ( cu.getCount() == 0 ) {
			finish();
		}
		
		cu.close();
    }

    private void initFragment() {
        // After recreation the existing fragment is found by tag and reused, instead of being
        // replaced.
        mViewFragment = (SkyPenViewFragment) getFragmentManager().findFragmentByTag(VIEW_FRAGMENT_KEY);
        // In lock mode the whole main layout stays hidden until request 5 returns RESULT_OK.
        if ( mLockMode == true ) mMainLayout.setVisibility(View.GONE);
        
        if (mViewFragment == null) {
        	mViewFragment = new SkyPenViewFragment();
    		FragmentTransaction ft = getFragmentManager().beginTransaction();
    		ft.replace(R.id.view_sub_layout, mViewFragment, VIEW_FRAGMENT_KEY);
            ft.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
    		ft.commit();
        }     
        // The callback is set on every call, because a reused fragment would otherwise still point
        // at the destroyed activity instance.
        mViewFragment.setCallback(this);
        mViewFragment.setRearCallback(true);
        
        mViewButton 		= View.inflate(this, R.layout.action_view, null);
        LinearLayout.LayoutParams params = new  LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT );
        mViewButton.setLayoutParams(params);
        
        // These buttons come from an inflated layout. Menu handlers pass them to the fragment's
        // onClick, so the fragment can tell actions apart by view.
        mViewAlarm 		= (ImageButton)mViewButton.findViewById(R.id.ImgBtn_Alarm);
        mViewPlay 		= (ImageButton)mViewButton.findViewById(R.id.ImgBtn_Slide);
        mViewEdit 		= (ImageButton)mViewButton.findViewById(R.id.ImgBtn_Edit);
        mViewExport 	= (ImageButton)mViewButton.findViewById(R.id.ImgBtn_Album);
        mViewShare 		= (ImageButton)mViewButton.findViewById(R.id.ImgBtn_Share);
        mViewDelete 	= (ImageButton)mViewButton.findViewById(R.id.ImgBtn_Del);
        
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayUseLogoEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(true);
        
        // Ids and pick mode are pushed on every creation, so a reused fragment shows the restored
        // sketch.
        mViewFragment.setFolderId(mFolderId);
        mViewFragment.setSketchId(mSketchId);
        mViewFragment.setPickMode(mIsPickMode);
        
        mActionBar.setDisplayShowCustomEnabled(true);
        mViewFragment.setAlarmButton(mViewAlarm);
    }
    
    private void initThumbGallery() {
    	mThumbGallery = (GalleryFragment) getFragmentManager().findFragmentByTag(GALLERY_FRAGMENT_KEY);
        if (mThumbGallery == null) {
    		mThumbGallery = new GalleryFragment();
    		FragmentTransaction ft = getFragmentManager().beginTransaction();
    		ft.replace(R.id.sublistFrameLayout, mThumbGallery, GALLERY_FRAGMENT_KEY);
            ft.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
    		ft.commit();
    	}
        // Always true at this point, because the fragment was either found or just created.
        if ( mThumbGallery != null ) {
        	mThumbGallery.setCallback(this);
        	mThumbGallery.setFolderId(mFolderId);
        	mThumbGallery.setLoadSD(false);
        	// Pick and search-view modes hide the gallery's rearrange and delete buttons.
        	if ( mIsPickMode || mIsViewMode ) mThumbGallery.hideButtons(true);
        }
    }
    
    @Override
    protected void onNewIntent(Intent intent) { 
    	super.onNewIntent(intent); 
    	
    	// A new intent does not change the folder or sketch. It closes any open popup and
    	// refreshes the alarm button.
    	mViewFragment.dismissPopup();
    	mViewFragment.setAddAlarm(mViewAlarm);
    }

    @Override
	public void onMemoViewAniSet(int status) {
		// Called by the viewer when a slideshow starts or pauses. The preview is hidden, and every
		// action except play is disabled.
		mSlideStatus = status;
		
		showHidePreview(false);
		
		mViewAlarm.setEnabled(false);
		mViewPlay.setEnabled(true);
		mViewEdit.setEnabled(false);
		mViewExport.setEnabled(false);
		mViewShare.setEnabled(false);
		mViewDelete.setEnabled(false);
		
		
		// ImageView alpha ranges from 0 to 255, so 50 dims the disabled buttons, and
		// onMemoViewAniStop restores 255.
		mViewAlarm.setAlpha(50);
		mViewEdit.setAlpha(50);
		mViewExport.setAlpha(50);
		mViewShare.setAlpha(50);
		mViewDelete.setAlpha(50);
		
		mViewPlay.setImageResource(R.drawable.btn_ani_pause);
		
		if ( mMenu != null ) {
			mMenu.findItem(R.id.action_edit).setVisible(false);
			mMenu.findItem(R.id.action_delete).setVisible(false);
			mMenu.findItem(R.id.action_export).setVisible(false);
			mMenu.findItem(R.id.action_share).setVisible(false);
			mMenu.findItem(R.id.action_alarm_set).setVisible(false);
			mMenu.findItem(R.id.action_slide).setVisible(false);
			
			mMenu.findItem(R.id.action_cover_edit).setVisible(false);
			mMenu.findItem(R.id.action_move_secret).setVisible(false);
			mMenu.findItem(R.id.action_view_secret).setVisible(false);
			
			mMenu.findItem(R.id.action_slide_pause).setVisible(true);
			mMenu.findItem(R.id.action_slide_stop).setVisible(true);
			
			// Status 1 shows pause on the toggle item and status 2 shows resume. The same item
			// then calls slidePauseClick(2) from the menu.
			if ( status == 1 ) {
				// Running
				mMenu.findItem(R.id.action_slide_pause).setIcon(R.drawable.ic_menu_pause_nor);
				mMenu.findItem(R.id.action_slide_pause).setTitle(getString(R.string.pause));
			} else if ( status == 2 ) {
				// Pause
				mMenu.findItem(R.id.action_slide_pause).setIcon(R.drawable.ic_menu_slide_nor);
				mMenu.findItem(R.id.action_slide_pause).setTitle(getString(R.string.resume));
			}
		}
	}

	@Override
	public void onMemoViewAniStop() {
		// Restores the normal button set. mSlideStatus returns to 0, so the slide menu item can be
		// shown again.
		mSlideStatus = 0;
		
		mViewAlarm.setEnabled(true);
		mViewPlay.setEnabled(true);
		mViewEdit.setEnabled(true);
		mViewExport.setEnabled(true);
		mViewShare.setEnabled(true);
		mViewDelete.setEnabled(true);
		
		mViewAlarm.setAlpha(255);
		mViewEdit.setAlpha(255);
		mViewExport.setAlpha(255);
		mViewShare.setAlpha(255);
		mViewDelete.setAlpha(255);
		
		mViewPlay.setImageResource(R.drawable.btn_ani_play);
		
		if ( mMenu != null ) {
			// Notes opened from an alarm never offer edit or delete.
			if ( mIsAlarm ) {
				mMenu.findItem(R.id.action_edit).setVisible(false);
				mMenu.findItem(R.id.action_delete).setVisible(false);
			} else {
				mMenu.findItem(R.id.action_edit).setVisible(true);
				mMenu.findItem(R.id.action_delete).setVisible(true);
			}
			mMenu.findItem(R.id.action_export).setVisible(true);
			mMenu.findItem(R.id.action_share).setVisible(true);
			mMenu.findItem(R.id.action_alarm_set).setVisible(true);
			mMenu.findItem(R.id.action_slide).setVisible(true);
			
			mMenu.findItem(R.id.action_cover_edit).setVisible(true);
			// The secret-box items are restored only when the feature flag is on. Otherwise they
			// stay as onCreateOptionsMenu left them.
			if ( SkyPenFeature.USE_SECRET_BOX ) {
				mMenu.findItem(R.id.action_move_secret).setVisible(true);
				mMenu.findItem(R.id.action_view_secret).setVisible(true);
			}
			
			mMenu.findItem(R.id.action_slide_pause).setVisible(false);
			mMenu.findItem(R.id.action_slide_stop).setVisible(false);
		}
	}

	@Override
	public void onMemoViewMemoChange(int dir) {
		// The viewer reports the new sketch id, and the gallery selection follows it without the
		// viewer being told again.
		mSketchId = dir;
		
		mThumbGallery.setCurrentPosBySketchId(mSketchId, false);
	}

	@Override
	public void onMemoViewDeleteMemo(int setId) {
		int newPos;
		
		// When the first page is removed, its data is first replaced with a copy of the second
		// page's note. The deletion below then removes the second page's id, so the first id
		// survives.
		if ( mViewFragment.getCurrentPos() == 0 ) {
			// Delete first page, then copy second page to first page
			mSketchId = mViewFragment.getCurrentId();
			
			// The only page in the set cannot be replaced, so it is deleted outright and the
			// viewer closes.
			if ( mViewFragment.getCount() == 1 ) {
				//finish with deleting the last page
				deleteNoteById(mSketchId);
				
				finish();
				return;
			}
			
			newPos = mViewFragment.getIdByPosition(1);
			// The flag depends on how many pages remain. For example, count 3 leaves 2 pages, and
			// 2 > 1 passes true; count 2 leaves 1 page and passes false.
			if ( mViewFragment.getCount() -1 > 1 ) {
				Util.copyNoteDbById(this, mSketchId, newPos, true, null);
			} else {
				Util.copyNoteDbById(this, mSketchId, newPos, false, null);
			}
		}
		
		// For a page other than the first, setId is deleted directly. For the first page, this
		// removes the page whose data was copied forward.
		deleteNoteById(setId);
	}

	@Override
	public void onMemoViewMoveVnote(int setId) {
		String srcPath = null;
		String destPath = null;
		int newPos;
		
		// Taken before any copy, so the source path below belongs to the page being moved.
		mSketchId = mViewFragment.getCurrentId();
		
		if ( mViewFragment.getCurrentPos() == 0 ) {
			// Move first page, then copy second page to first page
			if ( mViewFragment.getCount() == 1 ) {
				// For a single-page set, the page's directory is sent through Util.sendVnote and
				// recorded as a new note, then only its DB row is removed before finishing.
				srcPath = Util.getDirNameById(this, mSketchId);
				destPath = Util.sendVnote(srcPath);
				Util.insertVnoteDB(this, destPath, Util.getDefaultNoteName(), 0, 0);
				deleteNoteDBById(mSketchId);
				
				finish();
				return;
			}

			newPos = mViewFragment.getIdByPosition(1);
			if ( mViewFragment.getCount() -1 > 1 ) {
				Util.copyNoteDbById(this, mSketchId, newPos, true, null);
			} else {
				Util.copyNoteDbById(this, mSketchId, newPos, false, null);
			}
		}
		
		// The path is looked up while the DB row still exists. Unlike deleteNoteById, the
		// directory is not removed here.
		srcPath = Util.getDirNameById(this, mSketchId);
		destPath = Util.sendVnote(srcPath);
		Util.insertVnoteDB(this, destPath, Util.getDefaultNoteName(), 0, 0);
		deleteNoteDBById(setId);
	}
	
	/**
	 * Cancels any notification posted under the note id, deletes the note's directory, then marks
	 * the DB row deleted. The path must be read before the row goes.
	 */
	private void deleteNoteById(int dir) {
		NotificationManager mNotimanager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		mNotimanager.cancel(dir);
		
		String strDir = Util.getDirNameById(this, dir);
		Util.deleteDir(strDir);
		
		Util.setDbDelete(this, dir);
	}
	
	/**
	 * Same as deleteNoteById, but it leaves the files on disk, because the move has already handed
	 * them to Util.sendVnote.
	 */
	private void deleteNoteDBById(int dir) {
		NotificationManager mNotimanager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		mNotimanager.cancel(dir);
		
		Util.setDbDelete(this, dir);
	}	
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Forwards focus to the viewer only when it exists, because onCreate may have returned
		// before creating it.
		if ( mViewFragment != null ) {
			mViewFragment.onWindowFocusChanged(hasFocus);
		}
		
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onMemoViewNoMemo() {
		// Action when user didn't create any memo.
		finish();
	}

	@Override
	public int getActionbarButtonWidth() {
        // On tablets the real width of the alarm button is used. Otherwise it is a seventh of the
        // canvas width; for example, 1080 / 7 gives 154 after int truncation.
        if ( getResources().getBoolean(R.bool.tablet) ) {
            return mViewAlarm.getWidth();
        } else {
            return (int)(SettingInfo.getCanvasSize(this)[0]/7);
        }
	}

	@Override
	public void onMemoViewInitCallBack() {
		mViewFragment.setAddAlarm(mViewAlarm);
		// if page size is 1, block play button
        if (mViewFragment.getCount() > 1) {
        	mViewPlay.setVisibility(View.VISIBLE);
        } else {
			mViewPlay.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onMemoMenuInitCallBack(boolean mAlarm) {
		if ( mMenu != null ) {
			// The title reflects whether the current sketch already has an alarm.
			if ( !mAlarm ) {
				mMenu.findItem(R.id.action_alarm_set).setTitle(R.string.set_alarm);
			} else {
				mMenu.findItem(R.id.action_alarm_set).setTitle(R.string.reset_alarm);
			}
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_DEL:
        case KeyEvent.KEYCODE_BACK:
            // A canceled key-up, for example after a long press, is left to the default handling.
            if ( (event.getFlags() & KeyEvent.FLAG_CANCELED) == KeyEvent.FLAG_CANCELED ) {
            	return super.onKeyUp(keyCode, event);
            }
            
            // The viewer gets the first chance to consume back or delete, for example to close a
            // popup.
            if ( mViewFragment.backKey() ) {
            	return true;
            }
 
            // After finish the switch breaks, and the key-up still goes to super below.
            finish();
            break;
        default:
            return super.onKeyUp(keyCode, event);
        }
		
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		MenuInflater inflater = getMenuInflater();
		// Pick mode inflates only the confirm menu, and mMenu is not kept.
		if ( mIsPickMode ) {
			inflater.inflate(R.menu.memo_yn_menu, menu);
		} else {
			// default
			inflater.inflate(R.menu.view_action, menu);
			mMenu = menu;
			
			// The same rule is used in onPrepareOptionsMenu and onMemoDelete: slide only with more
			// than one page and no active slideshow.
			if ( mViewFragment != null && mViewFragment.getCount() > 1 && mSlideStatus == 0 ) {
				menu.findItem(R.id.action_slide).setVisible(true);
			} else {
				menu.findItem(R.id.action_slide).setVisible(false);
			}
			
			// If the fragment is missing, the reset title is used by default.
			if ( mViewFragment != null && !mViewFragment.mCheckAlarm ) {
				menu.findItem(R.id.action_alarm_set).setTitle(R.string.set_alarm);
			} else {
				menu.findItem(R.id.action_alarm_set).setTitle(R.string.reset_alarm);
			}
			
			menu.findItem(R.id.action_slide_pause).setVisible(false);
			menu.findItem(R.id.action_slide_stop).setVisible(false);
			
			// Alarm and search-view launches hide edit, delete and export.
			if ( mIsAlarm || mIsViewMode ) {
				menu.findItem(R.id.action_edit).setVisible(false);
				menu.findItem(R.id.action_delete).setVisible(false);
				menu.findItem(R.id.action_export).setVisible(false);
			}
			
			if ( !SkyPenFeature.USE_SECRET_BOX ) {
				mMenu.findItem(R.id.action_move_secret).setVisible(false);
				mMenu.findItem(R.id.action_view_secret).setVisible(false);				
			}
		}

		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if ( mViewFragment != null ) {
			// Any open share popup is closed each time the menu is about to show.
			mViewFragment.closeSharePopup();
		}
		
		if ( !mIsPickMode ) {
			if ( mViewFragment != null && mViewFragment.getCount() > 1 && mSlideStatus == 0 ) {
				menu.findItem(R.id.action_slide).setVisible(true);
			} else {
				menu.findItem(R.id.action_slide).setVisible(false);
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		
		// Actin bar Navigation
		case android.R.id.home:
			finish();
			break;

		case R.id.action_share:
			// Menu items run the same paths as the on-screen buttons, by passing the matching
			// ImageButton to the viewer's onClick.
			mViewFragment.onClick(mViewShare);
			break;

		case R.id.action_export:
			mViewFragment.onClick(mViewExport);
			break;

		case R.id.action_delete:
			mViewFragment.onClick(mViewDelete);
			break;
			
		case R.id.action_cover_edit:
			gotoCoverEdit();
			break;
			
		case R.id.action_move_secret:
			// When Util.getMoveServiceExsit returns false, the lock-screen activity is started
			// with request 25. If no activity can handle the action, the caught exception shows a
			// toast.
			if ( !Util.getMoveServiceExsit(this) ) {
				try {
	            	Intent intent = new Intent();
	            	intent.setAction("com.almero.app.safebox.lockscreen");
					startActivityForResult(intent, 25);
	    		} catch (Exception e) {
	    			Util.callToast(mToast, R.string.not_excute_app);
	    		}
			}else
				Util.callToast(mToast, R.string.not_use_service);
			
			break;

		case R.id.action_view_secret:
			try {
            	Intent intent = new Intent();
            	intent.setAction("com.almero.app.safebox.lockscreen");
				startActivityForResult(intent, 24);
    		} catch (Exception e) {
    			Util.callToast(mToast, R.string.not_excute_app);
    		}
			break;

		case R.id.action_done:
			Intent pickintent = new Intent();
			// Returns the current image as a file URI, with the viewer's DIRECT value, to the
			// caller that picked.
			Uri uri = Uri.parse("file://" + mViewFragment.getCurrentImagePath());
			pickintent.setData(uri);
			pickintent.putExtra("DIRECT", mViewFragment.getDirByCurrentPosition());
			setResult(Activity.RESULT_OK, pickintent);
			finish();
			break;

		case R.id.action_edit:
			// Check Available Space
			if(Util.checkEmptySdcardSpace()) {
				Util.callToast(mToast, R.string.internal_full);
			} else {
				mViewFragment.onClick(mViewEdit);
				finish();
			}
			break;
			
		case R.id.action_alarm_set:
			mViewFragment.onClick(mViewAlarm);
			break;
			
		case R.id.action_slide:
			mViewFragment.onClick(mViewPlay);
			break;
			
		case R.id.action_slide_pause:
			// 2 and 0 match the paused and stopped values used in mSlideStatus.
			mViewFragment.slidePauseClick(2);
			break;
			
		case R.id.action_slide_stop:
			mViewFragment.slidePauseClick(0);
			break;

		default:
			return super.onOptionsItemSelected(item);
		}

		return true;		
	}
	
	@Override
	public void onSketchpadLockInputFragmentLockOff() {
	}

	@Override
	public void onSketchpadLockInputFragmentLockError() {
		// After a failed password in the lock dialog, the full password screen opens with request
		// 5. Its result decides in onActivityResult whether the hidden layout is shown.
		Intent intent = new Intent(this, SkyPenPassWordInput.class);
		intent.putExtra("foget_launch", true);
		
		if ( mLockMode == true ) {
			intent.putExtra("MEMO_LOCK_OR_NOT", true);
		}
		startActivityForResult(intent, 5);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent i) {
		switch (requestCode) {
		// Result of the password screen. OK shows the layout that lock mode hid; cancel closes the
		// viewer, so the note is never shown.
		case 5:
			if ( resultCode == Activity.RESULT_OK ) {
				mMainLayout.setVisibility(View.VISIBLE);
			} else if ( resultCode == Activity.RESULT_CANCELED ) {
				finish();
			}
			break;

		case 6:
		case 20:
			if ( resultCode == Activity.RESULT_OK ) {
				if ( i != null ) {
					// Results from the rearrange list (6) and the delete list (20). A non-zero
					// folder id in the result switches both fragments to that folder.
					int setId = i.getIntExtra("FIRST_PGAE_INDEX", 0);
					if (setId != 0) {
						mFolderId = setId;
						mThumbGallery.setFolderId(mFolderId);
						mViewFragment.setFolderId(mFolderId);
						mViewFragment.setSketchId(mSketchId);
					}
				}
				mThumbGallery.listAdapterRefresh();
				mViewFragment.reFresh();
				
				// If the delete list removed every page, there is nothing left to view.
				if ( mViewFragment.getCount() == 0 ) finish();
			}
			break;

		case 25:
			// Result of the lock screen started for a move. OK and codes 31 to 33 proceed with the
			// move.
			switch (resultCode) {
			case Activity.RESULT_OK:
			case 31:
			case 32:
			case 33:
				mViewFragment.callSendVnote();
				break;
			// 101 shows a toast, then falls into the default branch, which only breaks.
			case 101:
				Util.callToast(mToast, R.string.not_excute_app);
	        default:
	        	break;			
	        }
			break;

		case 24:
			// Result of the lock screen started for viewing. The same result codes open the
			// secret-box viewer.
			switch (resultCode) {
			case Activity.RESULT_OK:
			case 31:
			case 32:
			case 33:
				try {
	            	Intent safeIntent = new Intent();
	            	safeIntent.setAction("com.almero.app.safebox.view.v_note");
	            	startActivity(safeIntent);
	            	Util.setLockRecentApp(this, false);
	    		} catch (Exception e) {
	    			Util.callToast(mToast, R.string.not_excute_app);
	    		}
				break;
			case 101:
				Util.callToast(mToast, R.string.not_excute_app);
	        default:
	        	break;			
	        }	
			break;
		}
	}
	
    @Override
	public void onSketchpadLockInputFragmentLockDissmiss() {};

	private void showPasswordInput(int action) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		LockInputFragment dialog = new LockInputFragment();
		dialog.setCallBack(this);
		dialog.setFolderName(action);
		dialog.setAlarmLock(true);
		dialog.show(ft, LOCK_INPUT_DIALOG_KEY);
	}

	@Override
	public void onMemoViewPageClick() {
		showHidePreview(true);
	}
	
    /**
     * True only when both secure settings read exactly 1. A missing setting counts as 0.
     */
    private boolean isFocusOnly(){
    	int ret = 0;
        int value = 0;
        boolean bRetVal = false;
        ContentResolver cr = this.getContentResolver();        
        
        ret = Settings.Secure.getInt(cr, "motion_recognization_enable", 0);
        value = Settings.Secure.getInt(cr, "motion_recog_focus", 0);
        
        if(ret == 1 && value == 1){
            bRetVal = true;
        }
        
        return bRetVal;
    }
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The settings are read on every key event from this source.
		if(event.getSource() == 64) {
			// Consume keys from this source unless it is back or focus-only motion is enabled
			if( event.getKeyCode() != KeyEvent.KEYCODE_BACK && !isFocusOnly() ) {
		        return true;
			}
		}
		return super.dispatchKeyEvent(event);		
	}

	/**
	 * Showing moves the panel from mPreviewHeight to 0 and refreshes the gallery to the current
	 * folder and sketch. Hiding reverses the move and hides the panel when it ends. Navigation-bar
	 * focus is given to the panel while it is shown.
	 */
	private void showHidePreview(boolean show) {
		int currntTop, expectedTop;
		AnimatorListener listener;

		if (show) {
			mViewFragment.setNaveBarFocusable(false);
			currntTop = mPreviewHeight;
			expectedTop = 0;
			listener = new AnimatorListener(mHoverPreview, null);
			mThumbGallery.setFolderId(mFolderId);
			mThumbGallery.listAdapterRefresh();
			mThumbGallery.setCurrentPosBySketchId(mSketchId, false);
		} else {
			mViewFragment.setNaveBarFocusable(true);
			currntTop = 0;
			expectedTop = mPreviewHeight;
			listener = new AnimatorListener(null, mHoverPreview);
		}
		// Only one animation runs at a time; startLayoutAnimation cancels any panel animation
		// already in progress.
		startLayoutAnimation(ANIMATION_DURATION, listener, PropertyValuesHolder.ofInt(PROP_PREVIEW_TOP, currntTop, expectedTop));
	}
	
    // invoked from animation
	public void setPreviewTopAnim(int value) {
		if (mHoverPreview != null) {
			mHoverPreview.setTranslationY(value);
		}
	}
	
    private void startLayoutAnimation(int duration, AnimatorListener listener, PropertyValuesHolder... values) {
    	// Cancels the running animator and flags its listener, so a show and a hide in quick
    	// succession do not compete.
    	if (mLastAnimator != null) mLastAnimator.cancel();
    	if (mLastAnimatorListener != null) mLastAnimatorListener.cancel();
        // The target is the activity itself, so the property resolves to setPreviewTopAnim here.
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(SkyPenView.this, values).setDuration(duration);
        animator.setInterpolator(INTERPOLATOR);
        if (listener != null) animator.addListener(listener);
        mLastAnimator = animator;
        mLastAnimatorListener = listener;
        animator.start();
    }
	
	/**
	 * The view to show is made visible when the animation starts. The view to hide is set to GONE
	 * at the end, unless cancel() was called first.
	 */
	private class AnimatorListener implements Animator.AnimatorListener {
		private final View mViewsVisible;
	    private final View mViewsGone;
	    private boolean mCancelled;
	    public AnimatorListener(View viewsVisible, View viewsGone) {
	    	mViewsVisible = viewsVisible;
	    	mViewsGone = viewsGone;
	    }

        private void log(String message) {
        }
        
        /**
         * Only sets the flag; the animator itself is cancelled by startLayoutAnimation.
         */
        public void cancel() {
            log("cancel");
            mCancelled = true;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            // Visible at the start, so the panel can be seen while it slides into place.
            if (mViewsVisible != null) mViewsVisible.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
             // A cancelled hide leaves the panel visible, so the following show animation does not
             // start from a GONE view.
             if (!mCancelled) {
                if (mViewsGone != null) mViewsGone.setVisibility(View.GONE);
             }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
	}
	
	//for Callback implementation of GalleryFragment 
	@Override
	public void onSketchpadGalleryFragmentOnChangeCallBack(int index) {
	}
	
	@Override
	public void onSketchpadGalleryFragmentInitCallBack(int position) {
	}

	@Override
	public void onSketchpadGalleryFragmentItemClickCallBack(int position) {
		// Uses the gallery's own current position, not the argument. -1 means nothing is selected.
		if ( mThumbGallery.getCurrentPos() == -1 ) return;
		
		mSketchId = mThumbGallery.getSketchId(mThumbGallery.getCurrentPos());
		// A sketch id of 0 is ignored, and the viewer keeps its page.
		if ( mSketchId != 0 ) {
			mViewFragment.setFolderId(mFolderId);
			mViewFragment.setSketchId(mSketchId);
			mViewFragment.reFresh();
		}
	}
	
	@Override
	public void onSketchpadGalleryFragmentItemLongClickCallBack(int position) {
	}

	@Override
	public void onSketchpadGalleryFragmentRearrangeButtonClick() {
		// The panel is hidden before the list opens. The list's result comes back as request 6.
		showHidePreview(false);
		
		Intent intent = new Intent(this, SkyPenDragList.class);
		intent.putExtra("FIRST_PGAE_INDEX", mFolderId);
		startActivityForResult(intent, 6);		
		
	}

	@Override
	public void onSketchpadGalleryFragmentDeleteButtonClick() {
		showHidePreview(false);
		
		// The delete list result comes back as request 20 and may finish this activity if no pages
		// remain.
		Intent intent = new Intent(this, SkyPenDeleteList.class);
		intent.putExtra("FIRST_PGAE_INDEX", mFolderId);
		startActivityForResult(intent, 20);		
		
	}

	@Override
	public void onSketchpadGalleryFragmentCloseButtonClick() {
		showHidePreview(false);
	}

	private void initReceiver() {
        // Registered once. onDestroy unregisters it and clears the field.
        if (mReceiver == null) {	
        	mReceiver = new BroadcastReceiver() {
        		
        		@Override
        		public void onReceive(Context context, Intent intent) {
        			String action = intent.getAction();
        			if( action != null) {
        				// Writes fixed values 3 and 2 into the static SettingInfo.mIsCharge. The
        				// battery-changed branch writes EXTRA_STATUS there instead, defaulting to
        				// 3.
        				if(action.equals(Intent.ACTION_POWER_DISCONNECTED)) {
        					SettingInfo.mIsCharge = 3;
        				} else if(action.equals(Intent.ACTION_POWER_CONNECTED)) {
        					SettingInfo.mIsCharge = 2;
        				} else if(action.equals(Intent.ACTION_BATTERY_CHANGED)) {
        					// EXTRA_LEVEL defaults to 0 when absent.
        					int nLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                            SettingInfo.mIsCharge = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 3);
                            
                            // The viewer is told about low battery when the status is 3 and the
                            // level is 5 or less.
                            if (SettingInfo.mIsCharge==3 && nLevel<=5 && mViewFragment != null) {
                                mViewFragment.onBatteryLowStatus();
                            }
        				} else if(action.equals("com.almero.app.skypen.alarm_receive")) {
        					// An alarm broadcast resets the menu title and lets the viewer refresh
        					// its alarm state.
        					if ( mMenu != null ) {
        						mMenu.findItem(R.id.action_alarm_set).setTitle(R.string.set_alarm);
        					}
        					if ( mViewFragment != null ) {
        						mViewFragment.updateAlarmState();
        					}
        				} else if ( action.equals("android.intent.action.LID_STATE") ) {
        					// The cover state arrives as a boolean extra that defaults to false.
        					boolean value = intent.getBooleanExtra("value", false);
        					if ( mViewFragment != null ) {
        						mViewFragment.onCoverStatus(value);
        					}
        				}
        			}
        		}
        	};
        	
        	// ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
        	// battery state right away and mIsCharge is set at startup.
        	IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        	filter.addAction(Intent.ACTION_POWER_CONNECTED);
        	filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        	filter.addAction("com.almero.app.skypen.alarm_receive");
        	filter.addAction("android.intent.action.LID_STATE");
            registerReceiver(mReceiver, filter);
        }
    }

	@Override
	public void onMemoMenuClick() {
	    openOptionsMenu();
	}

	@Override
	public void onMemoViewUpdateFolderId(int folderId, int sketchId) {
	    // The viewer reports a folder change. The gallery is reloaded for the new folder, but the
	    // viewer's own ids are not pushed back.
	    mFolderId = folderId;
	    mSketchId = sketchId;

	    if(mThumbGallery != null) {
	        mThumbGallery.setFolderId(mFolderId);
	        mThumbGallery.listAdapterRefresh();
	    }

	}

	@Override
	public void onMemoRefreshList() {
	}

	private void gotoCoverEdit() {
		// Cover editing works on the whole folder, not the current sketch, and its result comes
		// back as request 19.
		int setId = mFolderId;
		// Check Available Space
        if(Util.checkEmptySdcardSpace()) {
			Util.callToast(mToast, R.string.internal_full);
			return;
		} 

		Intent intent = new Intent(this, SkyPenCoverEdit.class);
		intent.putExtra("FIRST_PGAE_INDEX", setId);
		startActivityForResult(intent, 19);
	}
	
	@Override
	public void onMemoDelete() {
		if ( !mIsPickMode ) {
			// Expects mMenu to be set, which happens only in non-pick mode once the options menu
			// has been created.
			if ( mViewFragment != null && mViewFragment.getCount() > 1 && mSlideStatus == 0 ) {
				mMenu.findItem(R.id.action_slide).setVisible(true);
			} else {
				mMenu.findItem(R.id.action_slide).setVisible(false);
			}
		}		
	}

	@Override
	public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
		super.onWindowAttributesChanged(params);

		// Skipped before the viewer exists and while paused.
		if (mViewFragment == null || mOnPause) return;

		boolean isDual;
		// Window parameters with a positive width and height count as a dual-window layout.
		// MATCH_PARENT or WRAP_CONTENT values are negative and count as full window.
		if(params != null && params.width > 0 && params.height > 0) {
			isDual = true;
		} else {
			isDual = false;
		}
		
		if(mDualWindow != isDual) {
			mDualWindow = isDual;
		}
		mViewFragment.setDualWindow(mDualWindow);
	}
	
}
