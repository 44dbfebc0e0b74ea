/*
 * Shows the sketches of one folder in a drag-and-drop grid above a horizontal gallery of folders,
 * and moves the selected sketches to whichever gallery folder they are dropped on. Gallery
 * position 0 stands for folder id 0, and position n above 0 maps to row n-1 of mFolderAdapter. The
 * grid's drag, draging and drop callbacks update mDropTargetAdapterPosition through
 * onDragLocation, and onDrop then either moves the sketches at once or opens a LockInputFragment.
 * A locked folder or locked sketch records mLockMode, mLockFolderId and mLockCheckPosition, and
 * the lock callbacks finish the pending action from them. A ContentObserver on the provider
 * refreshes the grid whenever the provider's data changes.
 */
package com.almero.app.skypen.page;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.almero.app.skypen.R;
import com.almero.app.skypen.SkyPenFeature;
import com.almero.app.skypen.SkyPenProvider;
import com.almero.app.skypen.adapter.FolderGridAdapter;
import com.almero.app.skypen.adapter.SimpleFolderTitleAdapter;
import com.almero.app.skypen.common.RecycleUtils;
import com.almero.app.skypen.common.Util;
import com.almero.app.skypen.data.SettingInfo;
import com.almero.app.skypen.fragment.LockInputFragment;
import com.almero.app.skypen.page.customview.DndGridView;
import com.almero.app.skypen.page.customview.SkyPenGallery;
import com.almero.app.skypen.permission.RequiredPermissionsActivity;

import java.util.ArrayList;
import java.util.List;

public class SkyPenMoveList extends Activity implements AdapterView.OnItemClickListener , DndGridView.DragListener, DndGridView.DropListener, DndGridView.DragingListener, LockInputFragment.Callback, FolderGridAdapter.Callback {

	private static final String BUNDLE_KEY_FOLDER_ID = "SkyPenMoveList.FolderId";
	private static final String BUNDLE_KEY_MOVE_ITEMS = "SkyPenMoveList.MoveItems";
	private static final String BUNDLE_KEY_LOCK_MODE = "SkyPenMoveList.LockMode";
	private static final String BUNDLE_KEY_LOCK_FOLDER_ID = "SkyPenMoveList.LockFolderId";
	private static final String BUNDLE_KEY_LOCK_CHECK_POSITION = "SkyPenMoveList.LockCheckPosition";
	public static final String LOCK_INPUT_DIALOG_KEY = "SkyPenMoveList.SketchpadLockInputFragment";

	/**
	 * Equals the -1 that AdapterView.pointToPosition returns off any item, so pointing between
	 * gallery items also leaves no drop target.
	 */
	private final static int NO_DROP_TARGET = -1;
	/**
	 * Width in pixels of the band at each gallery edge where dragging scrolls the gallery.
	 */
	private static final int SCROLL_ZONE_SIZE = 64;
	
	/**
	 * Values of mLockMode: STATE_INIT means no password request is pending, and the other two name
	 * the action to finish once the password is accepted.
	 */
	private static final int STATE_INIT = -1;
	private static final int PASSWORD_FOLDER_CHANGE = 0;
	private static final int PASSWORD_DROP = 1;

	/**
	 * Gallery position currently under the dragged items, or NO_DROP_TARGET.
	 */
	private int mDropTargetAdapterPosition = NO_DROP_TARGET;

	private SkyPenGallery mGallery;
	private ViewGroup mGalleryLayout;
	private DndGridView mGrid;
	private FolderGridAdapter mAdapter;
	private FolderGridAdapter mFolderAdapter;
	private SimpleFolderTitleAdapter mFolderTitleAdapter;
	
	private boolean mLoadSd;
	private boolean mWideDisplay;
	/**
	 * Gallery position of the folder shown in the grid: 0 for folder id 0, otherwise that folder's
	 * row plus one.
	 */
	private int mCurCheckPosition = 0;
	private int mFolderId;

	/**
	 * Target folder id and gallery position saved while the password dialog is open.
	 */
	private int mLockFolderId;
	private int mLockCheckPosition;
	private int mLockMode = STATE_INIT;
	
	/**
	 * Grid positions pressed in the current touch gesture, cleared once the finger moves more than
	 * 30 px; onItemClick applies them as extra selections.
	 */
	private List<Integer> mClickedPos = new ArrayList<Integer>();
	private int mPreX;
	private int mPreY;
	private boolean mRearCallBack;
	
	private boolean mTutorialMode = false;
	/**
	 * Set by drag() so the next item click checks the item instead of going through the plain
	 * click branch.
	 */
	private boolean mDragStart;

	private SketchContentObserver mObserver;
	
	@Override
	protected void onDestroy() {
		mGrid = null;
		if (null != mAdapter) {
			mAdapter.close();
			mAdapter = null;
		}
		if (null != mFolderAdapter) {
			mFolderAdapter.close();
			mFolderAdapter = null;
		}
		
		mGalleryLayout  = null;
		mGallery = null;
		
		if (null != mFolderTitleAdapter) {
			mFolderTitleAdapter.close();
			mFolderTitleAdapter = null;
		}
		if(null != mClickedPos) {
			mClickedPos.clear();
			mClickedPos = null;
		}
		
		// onChange checks mAdapter for null, so a notification arriving after the adapters above
		// are closed does nothing.
		if(mObserver != null) {
			this.getContentResolver().unregisterContentObserver(mObserver);
			mObserver = null;
		}
		
		Window win = getWindow();
		if (win != null) {
			View decor = win.getDecorView();
			RecycleUtils.recursiveRecycle(decor);
		}
		System.gc();

		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When this returns true the whole setup below is skipped, so no views, adapters or
		// observer exist in this instance.
		if (!RequiredPermissionsActivity.startPermissionActivity(this)) {
		
		setContentView(R.layout.folder_move_layout);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		if (Util.get2ndExternalStorageState().equals(Environment.MEDIA_MOUNTED) ) {
			mLoadSd = true;
		} else {
			mLoadSd = false;
		}

		Intent intent = getIntent();
		if (intent != null) {
			// A missing extra gives folder 0, the first gallery entry.
			mFolderId = intent.getIntExtra("FOLDER_INDEX", 0);
		}

		Window win = getWindow();
		if (win != null) {
			final int h = win.getWindowManager().getDefaultDisplay().getHeight();
			final int w = win.getWindowManager().getDefaultDisplay().getWidth();
			// Equal width and height counts as narrow, since mWideDisplay defaults to false.
			if (w > h) {
				mWideDisplay = true;
			}
		}
		
		// Must run before restoreInstanceState, which uses mFolderAdapter, mGallery and mAdapter
		// created here.
		initList();
		if(savedInstanceState != null) {
			restoreInstanceState(savedInstanceState);
		}
		
		// Reattach the callback to a restored lock dialog
		if (mLockMode != STATE_INIT) {
			LockInputFragment lockInput = (LockInputFragment)getFragmentManager().findFragmentByTag(LOCK_INPUT_DIALOG_KEY);
			if (lockInput != null) {
				lockInput.setCallBack(this);
			}				
		} else {
			// The tutorial is only considered when no password dialog is pending.
			initTutorial();
		}
		if(SkyPenFeature.USE_REARBACK){
			setRearCallback(true);
		}
		
		// Passing true also delivers changes to URIs below CONTENT_URI; the Handler ties onChange
		// to this thread.
		mObserver = new SketchContentObserver();
		this.getContentResolver().registerContentObserver(SkyPenProvider.CONTENT_URI,true,mObserver);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
		// Request code 23 is the one initTutorial uses, so returning from the tutorial ends
		// tutorial mode.
		case 23:
			mTutorialMode = false;
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Folder id, move items, lock mode
		outState.putInt(BUNDLE_KEY_FOLDER_ID, mFolderId);
		ArrayList<Integer> arr = new ArrayList<Integer>();
		// restoreInstanceState treats these values as sketch ids and maps each back to a grid
		// position.
		arr.addAll(mAdapter.getSelectedSet());
		outState.putIntegerArrayList(BUNDLE_KEY_MOVE_ITEMS, arr);


		// Saving the pending lock state lets a dialog that the FragmentManager restores still
		// complete its move or folder change.
		outState.putInt(BUNDLE_KEY_LOCK_MODE, mLockMode);
		outState.putInt(BUNDLE_KEY_LOCK_FOLDER_ID, mLockFolderId);
		outState.putInt(BUNDLE_KEY_LOCK_CHECK_POSITION, mLockCheckPosition);
	}

	private void restoreInstanceState(Bundle savedInstanceState) {

		mFolderId = savedInstanceState.getInt(BUNDLE_KEY_FOLDER_ID);
		// Same mapping as initList: a folder at adapter row 2 becomes gallery position 3, and an
		// id of 0 or below becomes position 0.
		if (mFolderId > 0 ) {
			mCurCheckPosition = mFolderAdapter.getPositonByFolderid(mFolderId);
			mCurCheckPosition++;
		} else {
			mCurCheckPosition = 0;
		}
		mGallery.setSelection(mCurCheckPosition);
		// The cursor is refreshed first so the sketch ids below are looked up among the restored
		// folder's rows.
		mAdapter.refreshCursor(this, null, mFolderId, false);
		
		ArrayList<Integer> arr = savedInstanceState.getIntegerArrayList(BUNDLE_KEY_MOVE_ITEMS);
		if (arr != null) {
			for (int i = 0; i < arr.size(); i++) {
				int pos = mAdapter.getPositonBySketchid(arr.get(i));
				mAdapter.setSelectPosion(pos);
			}
		}

		mLockMode = savedInstanceState.getInt(BUNDLE_KEY_LOCK_MODE);
		mLockFolderId = savedInstanceState.getInt(BUNDLE_KEY_LOCK_FOLDER_ID);
		mLockCheckPosition = savedInstanceState.getInt(BUNDLE_KEY_LOCK_CHECK_POSITION);
	}

	private void initList() {
		
		mGrid = (DndGridView) findViewById(R.id.sketch_list_grid);
		mGalleryLayout = (ViewGroup) findViewById(R.id.sketch_folder_grid_layout);

		mAdapter = new FolderGridAdapter(this, mFolderId, mLoadSd,this);
		mAdapter.setWideDisplay(mWideDisplay);
		mAdapter.setDragView(true);
		
		mGrid.setAdapter(mAdapter);
		mGrid.setSelector(R.drawable.transparent_bg);
		// Multiple-choice mode lets setItemChecked keep many grid items marked at once.
		mGrid.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);
		mGrid.setOnItemClickListener(this);
		// Returning false leaves normal click and drag handling to the grid; this listener only
		// records which item was pressed.
		mGrid.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int x = (int)event.getX();
				int y = (int)event.getY();
				
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
				{
					mPreX = x;
					mPreY = y;
					mClickedPos.clear();
					// This may be -1 when the press lands between items, and that value is stored
					// as well.
					int pos = mGrid.pointToPosition(x, y);
					if(!mClickedPos.contains(pos)) mClickedPos.add(pos);
				}
					break;
				case MotionEvent.ACTION_MOVE:
				{
					// A move of more than 30 px on either axis since ACTION_DOWN drops the
					// recorded press.
					if(Math.abs(mPreX-x)>30 || Math.abs(mPreY-y)>30) mClickedPos.clear();
				}
					break;
				default:
					break;
				}
				return false;
			}
		});

		mGrid.setEmptyView(findViewById(R.id.grid_empty_layout));
		mGrid.setVerticalSpacing(
				getResources().getDimensionPixelOffset(R.dimen.grid_v_offset));
		mGrid.setDragListener(this);
		mGrid.setDropListener(this);
		mGrid.setDragingListener(this);
		// Starts at 0 and follows the adapter's checked count after each click.
		mGrid.setMoveCount(0);

		mGallery =(SkyPenGallery) findViewById(R.id.sketch_folder_grid);
		mGallery.setSelectMode(SkyPenGallery.DRAG_MODE);
		// dnd mode
		mGallery.setDragSelection(mDropTargetAdapterPosition);
		
		mFolderAdapter = new FolderGridAdapter(this, null);
		mFolderAdapter.setWideDisplay(true);
		if (mFolderId > 0) {
			mCurCheckPosition = mFolderAdapter.getPositonByFolderid(mFolderId);
			mCurCheckPosition++;
		} else {
			mCurCheckPosition = 0;
		}
		mGallery.setAdapter(mFolderAdapter);
		mGallery.setSelection(mCurCheckPosition);

		mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Tapping the folder already shown does nothing; a locked folder is only opened
				// after the password is accepted.
				if (mCurCheckPosition != arg2) {
					if (arg2 == 0) {
						mFolderId = 0;
					} else {
						// Gallery position minus one gives the folder's row in mFolderAdapter.
						if (mFolderAdapter.getSketchLock(arg2-1) > 0) {
							int newFolderId = mFolderAdapter.getFolderId(arg2-1);
							mLockFolderId = newFolderId;
							mLockCheckPosition = arg2;
							showPasswordInput(SkyPenMoveList.PASSWORD_FOLDER_CHANGE);							
							return;							
						}
						int newFolderId = mFolderAdapter.getFolderId(arg2-1);
						mFolderId = newFolderId;
					}
					// The selection refers to the old folder's rows, so it is cleared before
					// loading the new folder.
					mAdapter.deselectAll();
					mAdapter.refreshCursor(SkyPenMoveList.this, null, mFolderId, false);
					mCurCheckPosition = arg2;
				}
			}
		});
	
	}

	private void initTutorial() {
		// The tutorial starts only when its database exists and the move tutorial has not been
		// marked as seen.
		if(Util.getTutorialDbCreate(this))
		{
			String tag = "tutorial_move";
			boolean moveTuto = Util.getTutorialState(this, tag);
			if(!moveTuto){
				Intent intent = new Intent(this,SkyPenTutorial.class);
				intent.putExtra("TUTORIAL MODE", tag);
				startActivityForResult(intent, 23);
				mTutorialMode = true;
			}
		}
	}
	

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:		
		case R.id.thumb_default_menu_id_cancel:
		{			
			// Detaching the three drag listeners stops the grid calling back into this activity
			// before it finishes.
			mGrid.setDragListener(null);
			mGrid.setDropListener(null);
			mGrid.setDragingListener(null);
			finish();
		}
			break;
		default:
			return super.onMenuItemSelected(featureId, item);
		}
		return true;
	}

	private void runMoveFolder(int folderid) {
		// Moving to the folder already shown does nothing: no toast and no result.
		if (mFolderId != folderid) {
			Util.setMoveFolder(this, mAdapter.getSelectedSet(), folderid);
			Toast.makeText(this, R.string.move_folder_complete ,0).show();
			// RESULT_OK tells the caller that sketches were moved.
			this.setResult(RESULT_OK, null);
			mAdapter.refreshList();
			mFolderAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Each position recorded in the touch gesture, other than the clicked one, is passed to
		// setSelectPosion too.
		if(mClickedPos != null){
			for(int i=0; i<mClickedPos.size(); i++){
				int pos = mClickedPos.get(i);
				if(pos != arg2)	mAdapter.setSelectPosion(pos);
			}
		}
		
		// After a drag start the clicked item is checked, and setSelectPosion runs only if it is
		// not already selected; a plain click always calls it.
		if(mDragStart){
			mDragStart = false;
			mGrid.setItemChecked(arg2, true);
			if(!mAdapter.isSelectedSet(arg2)) mAdapter.setSelectPosion(arg2);
		}else mAdapter.setSelectPosion(arg2);

		mGrid.setMoveCount(mAdapter.getCheckCount());

		if(mClickedPos != null) mClickedPos.clear();
	}



	@Override
	public void onSketchpadLockInputFragmentLockOff() {
		// The password was accepted, so the pending action runs exactly as the gallery tap or drop
		// would have run it.
		switch (mLockMode) {
		case PASSWORD_FOLDER_CHANGE:
			mFolderId = mLockFolderId;
			mAdapter.deselectAll();
			mAdapter.refreshCursor(SkyPenMoveList.this, null, mFolderId, false);
			mCurCheckPosition = mLockCheckPosition;		    	 
			break;
		case PASSWORD_DROP:
			// Position 0 means folder id 0; any other position maps to adapter row position-1.
			if (mLockCheckPosition == 0 ) {
				runMoveFolder(0);
			} else {
				runMoveFolder(mFolderAdapter.getFolderId(mLockCheckPosition-1));				    			
			}
			break;
		default:
		}
		// Clearing the mode ends the pending request whichever case ran.
		mLockMode = STATE_INIT;
	}

	@Override
	public void onSketchpadLockInputFragmentLockError() {
		// On a wrong password the password-reset screen opens with request code 5; mLockMode stays
		// set.
		Intent intent = new Intent(this, SkyPenPassWordInput.class);
		intent.putExtra("foget_launch", true);
		startActivityForResult(intent, 5);
	}

	@Override
	public void onSketchpadLockInputFragmentLockDissmiss() {
		// Dismissing the dialog drops the pending action without running it.
		mLockMode = STATE_INIT;
	}

	@Override
	public void sketchpadFolderGridAdapterGetView(int position, boolean active) {
		// Keeps the grid's checked state equal to the adapter's as each item view is bound.
		mGrid.setItemChecked(position, active);
	}

	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    // Any orientation other than portrait counts as wide.
	    if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
	    	mWideDisplay = false;
	    } else {
	    	mWideDisplay = true;
	    }
		mAdapter.setWideDisplay(mWideDisplay);	
		// The activity stays alive on rotation, so sizes are read again from resources for the new
		// configuration.
		mGrid.setColumnWidth(
				getResources().getDimensionPixelSize(R.dimen.grid_columnWidth));
		mGrid.setVerticalSpacing(
				getResources().getDimensionPixelOffset(R.dimen.grid_v_offset));
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
	    case KeyEvent.KEYCODE_DEL:
	    case KeyEvent.KEYCODE_BACK:
	    {
	    	// A canceled key press is passed on without closing the screen.
	    	if ((event.getFlags() & KeyEvent.FLAG_CANCELED) == KeyEvent.FLAG_CANCELED) {
	    		return super.onKeyUp(keyCode, event);
	    	}
			// With no break after finish(), control falls into default, so super.onKeyUp still
			// runs.
			mGrid.setDragListener(null);
			mGrid.setDropListener(null);
			mGrid.setDragingListener(null);
	    	finish();
	    }
		default:
			return super.onKeyUp(keyCode, event);
	    }
	}
	
	
	private void onDragExited() {
        mDropTargetAdapterPosition = NO_DROP_TARGET;
        if (mGallery != null) {
        	mGallery.setDragSelection(mDropTargetAdapterPosition);
        }
	}
	private void onDragLocation(float x, float y) {
		// Coordinates are relative to the gallery layout's top, since draging has already
		// subtracted it.
		final int X_F = (int) x;
		final int Y_F = (int) y;
		
		final int adapterPosition = mGallery.pointToPosition(X_F, Y_F);
		if (adapterPosition != mDropTargetAdapterPosition) {
			// The folder already shown is never a drop target: with mCurCheckPosition at 2,
			// hovering over position 2 gives NO_DROP_TARGET.
			if(adapterPosition == mCurCheckPosition) {
				mDropTargetAdapterPosition = NO_DROP_TARGET;
			} else {
				mDropTargetAdapterPosition = adapterPosition;
			}
		}

		mGallery.setDragSelection(mDropTargetAdapterPosition);
		
		// Scroll gallery
        boolean canScrollRight = X_F - (mGallery.getWidth() - SCROLL_ZONE_SIZE) > 0;
        boolean canScrollLeft = X_F < SCROLL_ZONE_SIZE;

        // Left scrolling stops once the first item is fully visible at the left edge.
        if (canScrollLeft && mGallery.getFirstVisiblePosition() == 0) {
        	final int firstChildLeft = 
        			mGallery.getChildAt(0).getLeft();
        	if (firstChildLeft >= 0) {
        		canScrollLeft = false;
        	}
        } 
        else if (canScrollRight && mGallery.getLastVisiblePosition() == 
        			mGallery.getCount() - 1) {
        	// getChildAt counts only visible children, so the last visible item's index is last
        	// minus first visible position.
        	final int lastChildRight = 
        			mGallery.getChildAt(
        					mGallery.getLastVisiblePosition() - 
        					mGallery.getFirstVisiblePosition()).getRight();
        	if (lastChildRight <= mGallery.getWidth()) {
        		canScrollRight = false;
        	}
        }
        
        if (canScrollRight) {
        	// Each drag event scrolls by a quarter of an item's width: a 200 px item scrolls 50
        	// px, negated for the left.
        	final int dragItemWidth = mGallery.getChildAt(0).getWidth();
        	mGallery.onScroll(null, null, dragItemWidth / 4, 0.0f);
        }
        else if (canScrollLeft) {
        	final int dragItemWidth = mGallery.getChildAt(0).getWidth();
        	mGallery.onScroll(null, null, -(dragItemWidth / 4), 0.0f);
        }
        
	}
	
	private void onDragEnded() {
		onDragExited();
	}

	public void focusClearAll() {
	}

	private boolean onDrop() {
		// A drop needs both a gallery target and at least one checked sketch.
		if (mDropTargetAdapterPosition != NO_DROP_TARGET
				&& mAdapter.getCheckCount() > 0) {
			// Unless passwords are turned off, the password is asked for when any selected sketch
			// is locked or the target folder is locked; position 0 is never checked as a locked
			// folder.
			if (!SettingInfo.mPassword_off && (mAdapter.checkSelectedLockNote() ||
					(mDropTargetAdapterPosition > 0 && mFolderAdapter.getSketchLock(mDropTargetAdapterPosition-1) > 0))) {
				mLockCheckPosition = mDropTargetAdapterPosition;
				showPasswordInput(PASSWORD_DROP);
			} else if (mDropTargetAdapterPosition == 0) {
				runMoveFolder(0);
			} else {
				runMoveFolder(mFolderAdapter.getFolderId(mDropTargetAdapterPosition-1));
			}
		}

		// The target is cleared whether or not a move happened.
		onDragExited();
		return true;
	}

	private void showPasswordInput(int mode) {
		// If a dialog with this tag already exists, nothing changes, and mLockMode keeps its
		// earlier value.
		LockInputFragment dialog = (LockInputFragment)getFragmentManager().findFragmentByTag(LOCK_INPUT_DIALOG_KEY);
		if (null == dialog) {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			LockInputFragment lockInput = new LockInputFragment();
			lockInput.setCallBack(this);
			lockInput.show(ft, LOCK_INPUT_DIALOG_KEY);
			mLockMode = mode;
		}
	}	

	@Override
	public void drag(int origin, int current) {
		// Starting a drag clears any leftover drop target.
		mDragStart = true;
		onDragExited();
	}

	@Override
	public void drop(int origin, int current) {
		onDrop();
		onDragEnded();
	}

	@Override
	public void draging(float x, float y) {
		// Only a y below the gallery layout's top counts as over the gallery; anything at or above
		// it clears the target.
		y -= mGalleryLayout.getTop();
		if (y > 0) {
			onDragLocation(x, y);
		}
		else {
			onDragExited();
		}
	}

	public void setRearCallback(boolean set) {
		if (SkyPenFeature.USE_REARBACK) {
		}		
	}
	
	
	 private class SketchContentObserver extends ContentObserver {
			
			@Override
			public boolean deliverSelfNotifications() {
				return super.deliverSelfNotifications();
			}
			
			public SketchContentObserver() {
				super(new Handler());
			}
				
			@Override
			public void onChange(boolean selfChange) {

				// Every provider change reloads the grid list, and selfChange is ignored.
				if (mAdapter != null){
					mAdapter.refreshList();					
				}				
			}
	 }
}
