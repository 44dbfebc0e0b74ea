package com.almero.app.skypen.page;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Point;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.almero.app.skypen.R;
import com.almero.app.skypen.SkyPenFeature;
import com.almero.app.skypen.SkyPenProvider;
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
import java.util.HashSet;
import java.util.Iterator;

public class SkyPenMain extends Activity implements SearchView.OnQueryTextListener,
SkyPenViewFragment.Callback, FolderGridFragment.Callback, FolderListFragment.Callback, GalleryFragment.Callback,
SdCardListener, SearchView.OnSuggestionListener, LockInputFragment.Callback,
TemplateDialogListener
{
	// 0: page view, 1: folder view
	private int mViewState = -1;

	private Toast mToast;
	private FolderGridFragment mFolderThumbList;
	private FolderListFragment mFolderList;
	private GalleryFragment mThumbGallery;
	private int mFirstPageId;
	private int mSubFirstPageId;
	private boolean mFolderThumb;
	private boolean mWideDisplay;
	private boolean mOnPause;
	private SkyPenMainLayout mMainLayout;
	private int mProcessFolderId;
	private boolean mSearching;
	private MenuItem mSearchMenu;
	private SearchView mSearchView;
	private String mSearch;
	private int mLockMode = -1;
	private FolderListFragment mSubFolderList;
	private FolderGridFragment mSubFolderThumbList;
	private boolean mDualWindow;
	private boolean mDeleteMode;
	private int mFolderId;
	private Dialog mSelectMenuPopup;
	private boolean mRunning;
	private boolean mPausing;
	private Iterator<Integer> mDelete;
	private String mSetperatePrecessName;
	private int mMoveFolderId;
	private ProgressDialog mProgressDialog;
	private Handler mRunner;
	private HashSet<Integer> mSetperateIds;

	private RelativeLayout mEmptyLayout;
	private RelativeLayout mLockLayout;
	private RelativeLayout mViewLayout;
	private TextView mLockText;

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		if( getResources().getBoolean(R.bool.wide_display) == true ){

			// The popup is dismissed and dropped on any configuration change of a wide display, so
			// it is rebuilt for the new layout.
			if( mSelectMenuPopup != null ) {
				mSelectMenuPopup.dismiss();
				mSelectMenuPopup = null;
			}

			// Landscape without a dual window moves from page view (0) to the wide layout;
			// portrait or a dual window moves folder view (1) back to the single pane below.
			if( newConfig.orientation != Configuration.ORIENTATION_PORTRAIT && !mDualWindow){
				if(mViewState == 0){
					Window win = getWindow();
					if( win != null ) {
						int width = win.getWindowManager().getDefaultDisplay().getWidth();
						// Without a navigation bar, getSize() gives the width used for the layout
						// and the search box instead of getWidth().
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
					mWideDisplay = true;
					if( mFolderThumb == true ){
						mFolderThumbList.setWideDisplay(mWideDisplay);
					}else{
						mFolderList.setWideDisplay(mWideDisplay);
					}
					// In delete mode the wide split is not entered; the full folder pane is shown
					// and the state still becomes folder view.
					if( mDeleteMode ) {
						if( mViewState == 0 ){
							mMainLayout.showFolderFullPane();
						}else{
							mMainLayout.showSubFolderFullPane();
						}
						mViewState = 1;
						updateActionBar();
					}else{
					gotoWideMode();
					if( mFolderThumb == true ) {
					 	if( mFolderThumbList.getCount() == 0 ) {
	 						mMainLayout.showFolderFullPane();
	 					} else {
	 						// Positions below getFolderCount() are folders and positions from
	 						// there on are sketches, so a folder is looked up by id and a sketch
	 						// by its own lock flag.
	 						if( mFolderThumbList.getCurrentPos() < mFolderThumbList.getFolderCount() ) {
	 							// -1 marks that a folder, not a first page, is selected; the
	 							// gallery below is given this -1, and the page actions then fall
	 							// back to mSubFirstPageId.
	 							mFirstPageId = -1;
	 							mProcessFolderId = mFolderThumbList.getFolderId( mFolderThumbList.getCurrentPos() );
		 						int lock = Util.getFolderLock( this, mProcessFolderId );
		 						// A lock value of 0 or a global password-off setting opens the
		 						// item; otherwise the lock screen with its message is shown
		 						// instead.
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
					if(mThumbGallery != null){
						mThumbGallery.setFolderId(mFirstPageId);
						// The gallery is refreshed only when the empty placeholder is not showing.
						if( mEmptyLayout.getVisibility() != View.VISIBLE )
							mThumbGallery.listAdapterRefresh();
					}
				}
				}
			}else{
				if(mViewState == 1){
					Window win = getWindow();
					if( win != null ) {
						// In portrait the width comes from the first element of the canvas size,
						// not from the display.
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
					gotoFolderMode(false);
					if(mThumbGallery != null)
						mThumbGallery.setFolderId(-1);
				}
			}
		} else {
				// Tablets keep their layout on rotation; this return also skips the options menu
				// refresh at the end.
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

		// The options menu is left alone while a search is in progress.
		if (mSearching == false)
			invalidateOptionsMenu();
	}

	private void procFirstPageLock( boolean lock ) {
		int id;
		// The first page from the main list wins; when it is -1 the one picked in the sub list is
		// used.
		if( mFirstPageId != -1 ) {
			id = mFirstPageId;
		} else {
			id = mSubFirstPageId;
		}
		ContentValues values = new ContentValues();
		values.put("lock", lock );
		Util.setDbUpdate( this, id, values );
	}

	private void procPagesToSketch() {
		if( mRunner == null ){
			mRunner = new Handler();
		}
		// Any earlier dialog is dismissed before the field is replaced, so it is not left on
		// screen.
		if( mProgressDialog != null ) {
			mProgressDialog.dismiss();
		}

		int id;
		if( mFirstPageId != -1 ) {
			id = mFirstPageId;
		} else {
			id = mSubFirstPageId;
		}

		// The set is reused across runs and emptied first, so ids from an earlier split never
		// carry over.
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
		String orderBy = "page_number ASC";
		ContentResolver cr = getContentResolver();
		// Selects the first page itself plus every page whose firstpage_id points at it, which is
		// the whole multi-page sketch.
		String searchWhere = "_id = " + id +
							 " OR firstpage_id = " + id;
		Cursor cursor = cr.query(SkyPenProvider.CONTENT_URI, PROJECTION_DETAIL, searchWhere, null, orderBy);
		if( cursor != null )
		{
			if( cursor.getCount() > 0 ) {
				if( getResources().getBoolean(R.bool.wide_display) == true )
					cursor.moveToFirst();
				do {
					final int pagenumber = cursor.getInt(cursor.getColumnIndex("page_number"));
					// The name is taken from the page_number 0 row; if no row has page 0, the name
					// from an earlier run stays in place.
					if( pagenumber == 0 )
						mSetperatePrecessName = cursor.getString(cursor.getColumnIndex("name"));
					mSetperateIds.add( cursor.getInt(cursor.getColumnIndex("_id")) );
				}while(cursor.moveToNext());
			}
			cursor.close();
		}
		// A HashSet does not keep the page_number order of the query, so the pages are walked in
		// no set order; the only guarantee is that each id appears once.
		mDelete = mSetperateIds.iterator();

		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setIndeterminateDrawable( getResources().getDrawable(R.drawable.scrubber_progress_horizontal_holo_light));
		mProgressDialog.setTitle(R.string.separation);
		mProgressDialog.setProgressStyle( ProgressDialog.STYLE_HORIZONTAL);
		// The bar's maximum is the number of rows found, so with no matching rows it is 0.
		mProgressDialog.setMax(mSetperateIds.size());
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
		mProgressDialog.setProgress( 0 );

		// Both flags are set before the post; the Handler was created on this thread, so the
		// runnable runs later on this thread's loop.
		mRunning = true;
		mPausing = false;
		mRunner.post( mSeperateRunnable );
	}

	public void setPagesToSketch( int Id, int pagenumber, String Name, boolean developAdd , boolean isFront )
	{
		final String[] PROJECTION_DETAIL = new String[] {
			"_id",
			"Favorite"
		};
		String orderBy = "page_number ASC";
		ContentResolver cr = getContentResolver();
		String searchWhere = "_id = " + Id;
		Cursor cursor = cr.query(SkyPenProvider.CONTENT_URI, PROJECTION_DETAIL, searchWhere, null, orderBy);
		if( cursor != null )
		{
			// The update runs only if the row exists; an unknown id changes nothing.
			if(cursor.getCount()>0)
			{
				cursor.moveToFirst();
				final int fav = cursor.getInt(cursor.getColumnIndex("Favorite"));
				ContentValues values = new ContentValues();
				// firstpage_id 0 and page_number 0 detach this row into a standalone first page.
				values.put( "firstpage_id", 0 );	// 0
				// The cover is cleared only for pages that are not the front one.
				if( isFront == false ) {
					values.putNull( "cover" );					// NULL
				}
				// Each split page is named after its page number counted from 1, e.g. Name "Memo"
				// with pagenumber 2 gives "Memo_3".
				values.put( "name", Name + "_" + Integer.toString( pagenumber + 1 ));
				values.put( "page_number", 0 );
				// The page's Favorite value is copied into Favorite_Tag so the new sketch keeps
				// its favourite state.
				values.put( "Favorite_Tag", fav );
				values.put( "lock", false );
				if( developAdd == true ) {
					values.put( "not_send_update_noti", true );
				}
				cr.update( SkyPenProvider.CONTENT_URI, values, "_id = " + Id,null);
			}
			cursor.close();
		}
	}

	private void procMoveToFolder() {
		Intent moveFolder = new Intent( this, SkyPenMoveList.class);
		moveFolder.putExtra("FOLDER_INDEX", mFolderId);
		startActivity(moveFolder);
	}

	private void procSketchToPages() {
		int id;
		if( mFirstPageId != -1 ) {
			id = mFirstPageId;
		} else {
			id = mSubFirstPageId;
		}
		Intent joinSketch = new Intent( this, SkyPenJoinList.class);
		// The extra is stored under this exact key spelling; reading it under a corrected spelling
		// finds nothing.
		joinSketch.putExtra("FIRST_PGAE_INDEX", id);
		// The folder sent matches where the first page was picked: the open folder for the main
		// list, the processed folder for the sub list.
		if( mFirstPageId != -1 ) {
			joinSketch.putExtra("FOLDER_INDEX", mFolderId);
		} else {
			joinSketch.putExtra("FOLDER_INDEX", mProcessFolderId);
		}
		// Request code 9 identifies this join when the result comes back.
		startActivityForResult(joinSketch, 9);
	}

	private void showPasswordInput( int title, int mode ) {
		if( mOnPause == false ) {
			LockInputFragment lock = (LockInputFragment)getFragmentManager().findFragmentByTag("SketchPadMain.SketchpadLockInputFragment");
			// A prompt opens only while no mode is pending and no dialog with this tag exists, so
			// a second request before the callback is dropped rather than queued.
			if( mLockMode == -1 ) {
				if( lock == null ) {
					final FragmentTransaction ft = getFragmentManager().beginTransaction();
					LockInputFragment lockInput = new LockInputFragment();
					lockInput.setCallBack(this);
					lockInput.setFolderName(title);
					lockInput.show(ft, "SketchPadMain.SketchpadLockInputFragment");
					// The mode is stored only after the dialog is shown, and it selects the action
					// onSketchpadLockInputFragmentLockOff runs once the password is accepted.
					mLockMode = mode;
				}
			}
		}
	}

	@Override
	public void onSketchpadLockInputFragmentLockOff() {

		switch( mLockMode ) {
		case 0:
			if( mFolderThumb == true ) {
				if( mFolderThumbList.getCurrentPos() < mFolderThumbList.getFolderCount() ) {
					if( mViewState == 0 ) {
						mFolderId = mProcessFolderId;
						// Opening a folder resets any search so the folder shows all its contents.
						mSearch = null;
						if (mSearchView != null) {
							mSearchView.setQuery("", false);
							mSearchView.clearFocus();
						}
						if (mSearchMenu != null && mSearchMenu.isActionViewExpanded())
							mSearchMenu.collapseActionView();
						mMainLayout.showFolderOpenAni();
						mFolderThumbList.setSearch(null);
						mFolderThumbList.setFolderId(mFolderId);
						mFolderThumbList.listAdapterRefresh();
						int count = mFolderThumbList.getCount();
						// In the wide layout an empty folder shows the placeholder in place of the
						// view pane.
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
						mSubFolderThumbList.setFolderId(mProcessFolderId);
						mSubFolderThumbList.listAdapterRefresh();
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
		case 2:
			onDelete();
			break;
		case 3:
			procFirstPageLock( true );
			Util.callToast(mToast, R.string.do_lock);
			break;
		case 4:
			procFolderLock( true );
			Util.callToast(mToast, R.string.do_lock);
			break;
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
				// The sketch selected in the sub list is handed to the main list before the
				// refresh, so that list opens on the same sketch.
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
			// Only page view has to switch into view mode; folder view already shows the view
			// pane.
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
		// Clearing the mode here is what lets showPasswordInput open the next prompt; any mode
		// without a case only gets this reset.
		mLockMode = -1;
	}

}
