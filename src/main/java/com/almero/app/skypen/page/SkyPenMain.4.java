package com.almero.app.skypen.page;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.Toast;

import com.almero.app.skypen.R;
import com.almero.app.skypen.SkyPenFeature;
import com.almero.app.skypen.common.Util;
import com.almero.app.skypen.component.listener.SdCardListener;
import com.almero.app.skypen.component.listener.TemplateDialogListener;
import com.almero.app.skypen.fragment.FolderGridFragment;
import com.almero.app.skypen.fragment.FolderListFragment;
import com.almero.app.skypen.fragment.GalleryFragment;
import com.almero.app.skypen.fragment.LockInputFragment;
import com.almero.app.skypen.fragment.SkyPenViewFragment;
import com.almero.app.skypen.page.customview.SkyPenMainLayout;

/**
 * Main activity for notes and folders. It hosts the folder list or grid, a sub-folder grid and a
 * gallery. It also receives their callbacks together with search, SD card, lock-input and template
 * events. mViewState decides how the action bar and the back key behave.
 */
public class SkyPenMain extends Activity
                        implements SearchView.OnQueryTextListener,
                                   SkyPenViewFragment.Callback,
                                   FolderGridFragment.Callback,
                                   FolderListFragment.Callback,
                                   GalleryFragment.Callback,
                                   SdCardListener,
                                   SearchView.OnSuggestionListener,
                                   LockInputFragment.Callback,
                                   TemplateDialogListener {

    private FolderListFragment mFolderList;
    private FolderGridFragment mFolderThumbList;
    private FolderGridFragment mSubFolderThumbList;
    private GalleryFragment mThumbGallery;
    private SearchView mSearchView;
    private MenuItem mSearchMenu;
    private RelativeLayout mViewLayout;
    private RelativeLayout  mEmptyLayout;
    private RelativeLayout mLockLayout;
    private ImageButton mFullView;


    private boolean mDeleteMode;
    
    private int mFirstPageId;
    /**
     * 0 means the root list and a value above 0 means inside that folder. The title, the Up button
     * and the add-folder and cover-edit items all switch on this.
     */
    private int mFolderId;
    /**
     * Folder used by gotoDeleteSubFolder. It is kept apart from mFolderId, so it can differ from
     * the folder on screen.
     */
    private int mProcessFolderId;

    /**
     * true when the grid (mFolderThumbList) is the active list and false when the list
     * (mFolderList) is. Counts, refreshes and focus moves follow it.
     */
    private boolean mFolderThumb;
    private boolean mSearching;

    private boolean mStartSecretVnote;

    private ActionBar mActionBar;
    private Menu mMenu;

    private static boolean LOG = false;

    /**
     * -1 until a view state is set; updateActionBar only reacts to 0 and 1.
     */
    private int mViewState = -1;
    /**
     * Only -1 lets key handling and menu items run. Any other value makes dispatchKeyEvent and
     * onOptionsItemSelected consume every event without acting on it.
     */
    private int mLockMode = -1;

    private Toast mToast;


    private SkyPenMainLayout mMainLayout;



    private ActionMode mSelectionMode;
    private SelectionModeCallback mLastSelectionModeCallback;

    /**
     * Rebuilds action bar and menu visibility from the current state. It does nothing until the
     * menu exists, or while a search is active, so the search keeps its own bar.
     */
    private void updateActionBar() {
        if (mMenu == null || mSearching) {
            return;
        }

        switch (mViewState) {
            case 0 : {
                if (mFolderId > 0) {
                    mActionBar.setDisplayHomeAsUpEnabled(true);
                    mActionBar.setHomeButtonEnabled(true);
                    setTitle(Util.getFolderName(this, mFolderId));
                } else {
                    mActionBar.setDisplayHomeAsUpEnabled(false);
                    mActionBar.setHomeButtonEnabled(false);
                    setTitle(R.string.app_name);
                }
                // The two states differ in how delete is shown: in the overflow here, and always
                // on the bar in state 1.
                mActionBar.setDisplayUseLogoEnabled(true);
                mActionBar.setDisplayShowHomeEnabled(false);
                mActionBar.setDisplayShowTitleEnabled(true);
                mActionBar.setDisplayShowCustomEnabled(true);
                setEnableAddBtn(!mDeleteMode);
                // These items keep the values set here even when an empty list breaks out early
                // below. For example, the list/thumb toggles stay hidden when nothing is listed.
                mMenu.findItem(R.id.action_addtemplate).setVisible(true);
                mMenu.findItem(R.id.action_delete).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                mMenu.findItem(R.id.action_list_view).setVisible(false);
                mMenu.findItem(R.id.action_thumb_view).setVisible(false);
                mMenu.findItem(R.id.action_arrange).setVisible(false);
                mMenu.findItem(R.id.action_setting).setVisible(true);
                mMenu.findItem(R.id.action_import).setVisible(true);
                if (mFolderId > 0) {
                    mMenu.findItem(R.id.action_add_folder).setVisible(false);
                    mMenu.findItem(R.id.action_cover_edit).setVisible(true);
                } else {
                    mMenu.findItem(R.id.action_add_folder).setVisible(true);
                    mMenu.findItem(R.id.action_cover_edit).setVisible(false);
                }

                // count includes folders and notes; folderCount includes folders only. For
                // example, count 5 with folderCount 2 means 3 notes are listed, so search and sort
                // are shown.
                int count = mFolderThumb ? mFolderThumbList.getCount() : mFolderList.getCount();
                if (count == 0) {
                    mMenu.findItem(R.id.action_search).setVisible(false);
                    mMenu.findItem(R.id.action_delete).setVisible(false);
                    mMenu.findItem(R.id.action_sort).setVisible(false);
                    mMenu.findItem(R.id.action_move_folder).setVisible(false);
                    if (SkyPenFeature.USE_SECRET_BOX) {
                        mMenu.findItem(R.id.action_move_secret).setVisible(false);
                    }
                    // Breaks before delete is made visible, so an empty list shows no delete item
                    // in this state.
                    break;
                }

                int folderCount = mFolderThumb ? mFolderThumbList.getFolderCount() : mFolderList.getFolderCount();
                // Move-to-folder is hidden only at the root when no folder exists. Inside a folder
                // it stays visible unless the list below holds no notes.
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
                        // Even with no notes in this list, secret move stays available while
                        // Util.getNoteCount reports any note.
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
                // Set last, after the early break for an empty list.
                mMenu.findItem(R.id.action_delete).setVisible(true);
                break;
            }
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
                // Search, delete and sort are shown first and then hidden again below if the list
                // is empty or holds only folders.
                mMenu.findItem(R.id.action_search).setVisible(true);
                setEnableAddBtn(!mDeleteMode);
                mMenu.findItem(R.id.action_addtemplate).setVisible(true);
                mMenu.findItem(R.id.action_delete).setVisible(true);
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
     * mSelectionMode is null outside selection mode, so finishing is guarded.
     */
    private void finishSelectionMode() {
        if (isInSelectionMode()) {
            mSelectionMode.finish();
        }
    }

    /**
     * With finish false, the existing action mode is only invalidated. A new SelectionModeCallback
     * is started only when none is active.
     */
    public void updateSelectionMode(boolean finish, boolean delete) {
        if (finish) {
            finishSelectionMode();
        } else {
            if (isInSelectionMode()) {
                updateSelectionModeView();
            } else {
                mLastSelectionModeCallback = new SelectionModeCallback();
                startActionMode(mLastSelectionModeCallback);
            }
        }
    }

    /**
     * After leaving selection mode, the active list is redrawn: the grid or list in states 0 and
     * 1, and the gallery in any other state.
     */
    @Override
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
    
    public boolean isInSelectionMode() {
        return (mSelectionMode != null);
    }

    private void updateSelectionModeView() {
        mSelectionMode.invalidate();
    }
    
    /**
     * Consumes every key (returns true) until mMainLayout exists and has drawn. Only ACTION_DOWN
     * of left and right is redirected; other keys and ACTION_UP go to super.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean bRx = true;
        if (mMainLayout == null || mMainLayout.isDraw() == false) {
            return bRx;
        }
        
        // 메인 화면이 두개의 화면인 경우 특정 키에 제한을 둔다.
        if (mLockMode == -1) {
            if(event.getAction() == KeyEvent.ACTION_DOWN) {
                switch(event.getKeyCode()) {
                    case KeyEvent.KEYCODE_DPAD_LEFT :
                        if (mMainLayout.getPaneState() == 3 
                                && mFolderThumb
                                && mSubFolderThumbList != null) {
                            // Leaves the sub-folder grid for the folder grid only when that grid
                            // reports it is at its left edge. Otherwise the key moves focus inside
                            // the grid.
                            if (mSubFolderThumbList.getLeftFocusMove()) {
                                mFolderThumbList.requestFocus(View.FOCUS_LEFT);
                                return true;
                            }
                        } else if (mMainLayout.getPaneState() == 2
                                && mFullView != null
                                && mFullView.isFocused()) {
                            if (mFolderThumb && mFolderThumbList != null) {
                                // Focus is cleared from mFullView before the grid takes it.
                                mFullView.clearFocus();
                                mFolderThumbList.requestFocus(View.FOCUS_LEFT);
                                return true;
                            } else if (mFolderList != null) {
                                mFolderList.requestFocus(View.FOCUS_LEFT);
                                return true;
                            }
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT :
                        if (mMainLayout.getPaneState() == 2
                            && mViewLayout != null
                            && mViewLayout.getVisibility() == View.VISIBLE) {
                            if (mFolderThumb) {
                                // Focus jumps to mFullView only from the grid's right edge, or
                                // from the list when it holds focus. It plays the same focus sound
                                // a normal move would.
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
            // When mLockMode is not -1 this is skipped, so every key is consumed while bRx stays
            // true.
            bRx = super.dispatchKeyEvent(event);
        }
        return bRx;
    }

    /**
     * Back and Del share one path. The order is: canceled key, leave delete mode, Del edits an
     * open search, close the current folder, then collapse search or finish.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if(LOG) Log.e("SketchPadMain", "onKeyUp() : " + keyCode);
        
        boolean bRx = true;
        switch(keyCode) {
            case KeyEvent.KEYCODE_BACK :
            case KeyEvent.KEYCODE_DEL :
                // A canceled key only gets default handling, so it never changes mode or closes
                // the activity.
                if ((event.getFlags() & KeyEvent.FLAG_CANCELED) == KeyEvent.FLAG_CANCELED) {
                    bRx = super.onKeyUp(keyCode, event);
                    break;
                }

                if (mDeleteMode) {
                    gotoNormalMode();
                    break;
                }

                // While the search view is expanded, Del goes to super so it acts on the search
                // text and does not work as back.
                if (keyCode == KeyEvent.KEYCODE_DEL && mSearchMenu !=null && mSearchMenu.isActionViewExpanded()) {
                    bRx = super.onKeyUp(keyCode, event);
                    break;
                }

                if (LOG) Log.e("SketchPadMain", " |-- mViewState : " + mViewState + ", mFolderId :" + mFolderId);

                switch (mViewState) {
                    case 0 :
                    case 1 :
                        if (mFolderId > 0){
                            if (mSearchMenu != null) mSearchMenu.collapseActionView();
                            // The close animation runs only in state 0; state 1 resets the folder
                            // without it.
                            if (mViewState == 0) {
                                mMainLayout.showFolderCloseAni();
                            }
                            // mFolderId is reset before the refresh, so the list reloads the root
                            // contents.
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

                            // The query is cleared in both cases below. The first back press only
                            // collapses an open search; the activity finishes on a press made with
                            // search closed.
                            if (mSearchView != null) {
                                mSearchView.setQuery("", false);
                                mSearchView.clearFocus();
                            }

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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // While mLockMode is not -1, every item is reported handled and none runs.
        boolean bRx = true;
        if (mLockMode != -1){
            return bRx;
        }

        switch (item.getItemId()) {
            case R.id.action_add :
            case R.id.action_addtemplate :
                // true for action_addtemplate and false for action_add.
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
                // Delete mode starts directly in state 0, or in state 1 when the lock or empty
                // layout is visible. Otherwise a delete menu is shown. In both cases the add
                // button is disabled.
                if (mViewState == 0
                        || (mViewState == 1
                        && (mLockLayout.getVisibility() == View.VISIBLE || mEmptyLayout.getVisibility() == View.VISIBLE))) {
                    gotoDeleteMode();
                } else {
                    showDeleteMenu();
                }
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
            case android.R.id.home :
                switch (mViewState) {
                    case 0 :
                    case 1 :
                        // At the root this does nothing. If the active list is missing, the folder
                        // id is still reset to 0 but false is returned.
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
                // Without an unlocked secret mode, the lock screen is started first. Request codes
                // 26 and 24 set the two actions apart, and 20 marks a direct move. A failed start,
                // such as no activity for the action, shows a toast.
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
                        // mStartSecretVnote is cleared and recent-app locking is turned on before
                        // the secret note viewer starts.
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
     * Passes mProcessFolderId, not mFolderId, as FOLDER_INDEX.
     */
    private void gotoDeleteSubFolder() {
        Intent intent = new Intent(SkyPenMain.this, SkyPenDeleteSubFolder.class);
        intent.putExtra("FOLDER_INDEX", mProcessFolderId);
        startActivity(intent);
    }
}
