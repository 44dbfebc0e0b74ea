package com.almero.app.skypen.page;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.almero.app.skypen.R;
import com.almero.app.skypen.SkyPenFeature;
import com.almero.app.skypen.SkyPenProvider;
import com.almero.app.skypen.adapter.SharedListAdapter;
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
import java.util.Collections;
import java.util.List;

public class SkyPenMain extends Activity implements SearchView.OnQueryTextListener, SkyPenViewFragment.Callback,
                                                    FolderGridFragment.Callback, FolderListFragment.Callback,
                                                    GalleryFragment.Callback, SdCardListener, SearchView.OnSuggestionListener, LockInputFragment.Callback, TemplateDialogListener {
    private Toast mToast;
    private Menu mMenu;

    private int mFolderId;
    private int mFirstPageId;
    private int mSketchId;
    /**
     * The folder whose contents the sub-folder pane shows.
     */
    private int mProcessFolderId;
    private String mSearch;
    private boolean mLoadSd;
    private boolean mSearching;
    private boolean mDeleteMode;
    private boolean mFolderThumb;
    private boolean mWideDisplay;
    private boolean mClick;
    private SearchView mSearchView;

    private MenuItem mSearchMenu;

    private SkyPenMainLayout mMainLayout;

    private FolderListFragment mFolderList;
    private FolderListFragment mSubFolderList;
    private FolderGridFragment mFolderThumbList;
    private FolderGridFragment mSubFolderThumbList;
    private GalleryFragment mThumbGallery;

    private RelativeLayout mViewLayout;
    private SkyPenViewFragment mView;
    private ImageButton mViewFavorit;

    private RelativeLayout mLockLayout;
    private TextView mLockText;

    private RelativeLayout mEmptyLayout;
    // 0: folder mode, 1: wide mode
    private int mViewState = -1;

    /**
     * Temporary shared entry, deleted when a share ends without a launched target.
     */
    private Uri mShared_uri = null;
    private Dialog mSharePopup;

    /**
     * Leaves delete mode. It clears the delete flag on whichever folder fragment is active and
     * refreshes it. In wide mode (mViewState 1) it then re-picks the pane from the current
     * position. In the folder fragments, positions below getFolderCount() are folders and the rest
     * are sketches.
     */
    private void gotoNormalMode() {
        updateSelectionMode(true, false);
        mDeleteMode = false;

        if (mViewState == 0 || mViewState == 1) {
            int sketchCount = 0;
            int currentPos = 0;
            int FullCount = 0;
            if (mFolderThumb) {
                // Returning here also skips updateActionBar.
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

            // In folder mode (0) the refresh above is all that happens.
            if (mViewState == 1) {
                // Example: with 3 folders and 5 sketches, positions 0–2 are folders and 3–7 are
                // sketches, so position 4 is a sketch.
                if (currentPos < sketchCount) {
                    if (mFolderThumb) {
                        mProcessFolderId = mFolderThumbList.getFolderId(mFolderThumbList.getCurrentPos());
                    } else {
                        mProcessFolderId = mFolderList.getFolderId(mFolderList.getCurrentPos());
                    }
                    // A folder with lock 0, or any folder while passwords are switched off, opens
                    // its sub-folder pane. Otherwise the wide pane shows the locked-folder text in
                    // place of the viewer.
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

                    if (mFolderThumb) {
                        // A locked sketch hides the viewer and empty view. An unlocked sketch
                        // leaves visibility as it was.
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

                    // A count of 0 means the list is empty, so the folder pane takes the full
                    // width.
                    if (FullCount > 0) {
                        mMainLayout.showWidePane();
                    } else {
                        mMainLayout.showFolderFullPane();
                    }
                }
            }
        } else {
            // Any state other than 0 or 1, including the initial -1, only refreshes the gallery.
            if (mThumbGallery != null) {
                mThumbGallery.listAdapterRefresh();
            }
        }
        updateActionBar();
    }

    private void gotoWideMode() {
        // The guard makes repeated calls no-ops, so the pane is not re-laid out and the action bar
        // is not rebuilt.
        if (mViewState != 1) {
            mViewState = 1;

            mMainLayout.showWidePane();
            updateActionBar();
        }
    }

    private void gotoFolderMode(boolean ani) {
        // The guard makes repeated calls no-ops.
        if (mViewState != 0) {
            mViewState = 0;

            mMainLayout.showFolderPane();
            updateActionBar();
        }
    }

    /**
     * Extras are looked up by exact key, so the key spellings here must stay as they are. Request
     * code 7 tags the result coming back from SkyPenView.
     */
    private void gotoViewMode() {
        Intent intent = new Intent(this, SkyPenView.class);
        intent.putExtra("FIRST_PGAE_INDEX", mFirstPageId);
        intent.putExtra("INDEX", mSketchId);
        startActivityForResult(intent, 7);
    }

    /**
     * Builds a custom share chooser. mClick records whether a target was launched. If no activity
     * matches, or the dialog closes without a launch, the temporary mShared_uri entry is deleted.
     * With exactly one match, that match is started directly, with no dialog and no filtering.
     */
    public void onCreateChooseMemu(final Intent intent, final boolean singleFile) {

        PackageManager mPm = getPackageManager();
        mClick = false;

        // Component and stream are set on this copy, so the caller's intent is left unchanged.
        final Intent resolvedIntent = new Intent(intent);
        final List<ResolveInfo> list = mPm.queryIntentActivities(intent, 0);

        if (list.size() <= 0) {
            if (mShared_uri != null) getContentResolver().delete(mShared_uri, null, null);
            mShared_uri = null;
            return;
        }
        if (list.size() > 1) {
            ResolveInfo.DisplayNameComparator rComparator = new ResolveInfo.DisplayNameComparator(mPm);
            // Sorted by display label so the dialog lists targets alphabetically.
            Collections.sort(list, rComparator);

            // For multi-file shares, one entry matched by its fixed label is dropped.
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

            // Each removal loop drops only the first matching entry and then breaks, so the index
            // shift caused by remove() never skips an element.
            for (int i=0; i < list.size(); i++) {
                ResolveInfo ri = list.get(i);
                if(ri.activityInfo.packageName.equals("com.almero.app.smartbeam")) {
                    list.remove(i);
                    break;
                }
            }

            // This app's own activities are removed so a share cannot target itself.
            for (int i=0; i < list.size(); i++) {
                ResolveInfo ri = list.get(i);
                if(ri.activityInfo.packageName.equals(getPackageName())) {
                    list.remove(i);
                    break;
                }
            }

            // Labels and icons are built in the final list order, and the dialog's `which` indexes
            // these arrays and `list` alike, so the list must not change after this point.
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
                                // For a single file, the stream is swapped for the URI returned by
                                // shareFileSave, and this only happens once a target has been
                                // picked.
                                if (singleFile) {
                                    Uri fileUri = (Uri) resolvedIntent.getParcelableExtra(android.content.Intent.EXTRA_STREAM);
                                    Uri contentUri = shareFileSave(fileUri);
                                    resolvedIntent.putExtra(android.content.Intent.EXTRA_STREAM, contentUri);
                                }
                                startResolvedActivity(resolvedIntent, list.get(which));
                            } catch (Exception e) {
                                Util.callToast(mToast, R.string.not_excute_app);
                            }
                        }
                    }).create();
            mSharePopup.show();
            mSharePopup.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    // When a target was started it still needs the shared URI; otherwise the
                    // temporary entry is removed here.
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
     * Sets mClick before launching so the dismiss listener keeps the shared URI. The explicit
     * component starts exactly the chosen activity rather than opening another chooser.
     */
    private void startResolvedActivity(Intent intent, ResolveInfo resolve) {
        mClick = true;
        ActivityInfo activity = resolve.activityInfo;
        intent.setComponent(new ComponentName(activity.applicationInfo.packageName, activity.name));
        startActivity(intent);
    }

    /**
     * Reuses the fragment found by tag, or creates it, so the lookup tag and the replace tag must
     * stay identical. commit() is asynchronous, so the setters below run before the new fragment
     * is attached.
     */
    private void changeToFolderList() {
        mFolderList = (FolderListFragment) getFragmentManager().findFragmentByTag("SketchPadMain.SketchpadFolderListFragment");
        if (mFolderList == null) {
            mFolderList = new FolderListFragment();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(R.id.folderFrameLayout, mFolderList, "SketchPadMain.SketchpadFolderListFragment");
            ft.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.commit();
        }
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
     * The sub-folder list shows the contents of mProcessFolderId in listFrameLayout. It has its
     * own callback and always uses wide display.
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
            mSubFolderList.setFolderId(mProcessFolderId);
            mSubFolderList.setLoadSD(mLoadSd);
            mSubFolderList.setSubFolder(true);
            mSubFolderList.setWideDisplay(true);
            mSubFolderList.listAdapterRefresh();
        }
    }

    /**
     * The grid counterpart of changeToFolderList. Both use folderFrameLayout, so each replaces the
     * other, and mFolderThumb records which one is active for the rest of the class.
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
     * The grid counterpart of changeToSubFolderList, also shown in listFrameLayout for
     * mProcessFolderId.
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
     * The gallery's folder id is taken from mFirstPageId.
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
            mThumbGallery.setFolderId(mFirstPageId);
            mThumbGallery.setLoadSD(mLoadSd);
        }
    }

    /**
     * Unlike the list helpers, the setters here run unconditionally. The second image button is
     * passed as null.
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
        mView.setImageButtons(mViewFavorit, null);
        mView.setWideDisplay(true);
    }

    /**
     * A non-empty mSearch kept from earlier reopens the search, with editing actions hidden.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.main_action, menu);
        mMenu = menu;
        mSearchMenu = menu.findItem(R.id.action_search);

        /* Feature control - secret box */
        if (!SkyPenFeature.USE_SECRET_BOX) {
            mMenu.findItem(R.id.action_move_secret).setVisible(false);
            mMenu.findItem(R.id.action_view_secret).setVisible(false);
        }

        // This hidden-item list mirrors onMenuItemActionExpand, and the two must stay in step.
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

        mSearchMenu.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapsing clears the query and reloads whichever folder fragment is active.
                // updateActionBar then refreshes the items.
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

                mSearchMenu.setVisible(false);
                mSearchView.requestFocus();
                return true;
            }
        });

        // Drops the SearchView from an earlier menu before taking the one from this menu.
        if (mSearchView != null) {
            mSearchView.clearFocus();
            mSearchView = null;
        }
        mSearchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        if (mSearchView != null) {
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            mSearchView.setQueryRefinementEnabled(true);
            mSearchView.setOnQueryTextListener(this);
            mSearchView.setOnSuggestionListener(this);

            Window win = getWindow();
            if (win != null) {
                // The display width is used by default. When the navigation bar is selectable and
                // absent, getSize supplies the width instead.
                int screenWidth = win.getWindowManager().getDefaultDisplay().getWidth();

                if (SkyPenFeature.USE_SELECTABLE_NAVIBAR_SHOW && !Util.hasNavigationBar()) {
                    Point p = new Point();
                    win.getWindowManager().getDefaultDisplay().getSize(p);
                    screenWidth = p.x;
                }
                mSearchView.setMaxWidth(screenWidth);
            }

            final String[] PROJECTION_DETAIL = new String[] {
                "_id",
                "suggest_text_1"
            };
            ContentResolver resolver = this.getContentResolver();
            // Suggestions come from the provider's search URI, sorted by text ascending.
            final Cursor cursor = resolver.query(SkyPenProvider.CONTENT_SEARCH_URI, PROJECTION_DETAIL, null, null, "suggest_text_1 ASC");

            if (cursor != null) {
                new SearchListAdapter(this, cursor);
                mSearchView.setOnSuggestionListener(this);
            }

            // Restores the saved query without submitting it. clearFocus keeps the field from
            // taking focus.
            if (mSearch != null && mSearch.length() > 0) {
                mSearchView.setQuery(mSearch, false);
                mSearchView.clearFocus();
            }
        }

        updateActionBar();

        // When the floating add button is in use, the action-bar add item is hidden.
        if (SkyPenFeature.USE_FLOATING_ACTION_BTN) {
            /* Feature control - fab button */
            mMenu.findItem(R.id.action_add).setVisible(false);
        }

        return true;
    }

    /**
     * Runs each time the menu is about to show, so the items always reflect the current state.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        updateActionBar();

        return true;
    }
}
