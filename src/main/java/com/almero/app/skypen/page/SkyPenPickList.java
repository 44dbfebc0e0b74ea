/*
 * Shows a grid of folders and sketches from which the user picks a sketch, and passes that pick
 * back as this activity's result. FolderGridAdapter is built for mFolderId, with folders at
 * positions below getFolderCount and sketches after them. Tapping a locked item while passwords
 * are on opens LockInputFragment. Its callbacks either continue the same navigation or launch
 * SkyPenPassWordInput in forgot mode. A sketch opens SkyPenView. An OK result with data is copied
 * into this activity's result, and the activity then finishes. A content observer refreshes the
 * grid on provider changes. Back and home first leave a folder for the top level (folder 0).
 */
package com.almero.app.skypen.page;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;

import com.almero.app.skypen.R;
import com.almero.app.skypen.SkyPenProvider;
import com.almero.app.skypen.adapter.FolderGridAdapter;
import com.almero.app.skypen.common.RecycleUtils;
import com.almero.app.skypen.common.Util;
import com.almero.app.skypen.data.SettingInfo;
import com.almero.app.skypen.fragment.LockInputFragment;
import com.almero.app.skypen.page.customview.AutoScrollGridView;
import com.almero.app.skypen.permission.RequiredPermissionsActivity;

public class SkyPenPickList extends Activity implements
        AdapterView.OnItemClickListener, LockInputFragment.Callback {

    private static final String LOCK_INPUT_DIALOG_KEY = "SkyPenPickList.SketchpadLockInputFragment";
    /**
     * onSaveInstanceState writes mFirstPageId and mFolderId under these keys, and
     * restoreInstanceState reads them back.
     */
    private static final String BUNDLE_KEY_FIRSTPAGE_ID = "SkyPenAttachList.mFirstPageId";
    private static final String BUNDLE_KEY_FOLDER_ID = "SkyPenAttachList.FolderId";

    private FolderGridAdapter mAdapter;
    private SketchContentObserver mObserver;
    /**
     * True when the screen is wider than tall, or not in portrait after a configuration change;
     * the adapter receives it for layout.
     */
    private boolean mWideDisplay;
    /**
     * Zero means the top level; back and home only navigate up when it is above zero.
     */
    private int mFolderId;

    private int mFirstPageId;
    /**
     * Remembers the tapped position so the lock-off callback can finish the same navigation after
     * the password dialog.
     */
    private int mCurrentPos;

    private AutoScrollGridView mGrid;

    /**
     * The adapter is closed and the observer unregistered before the references are nulled, so no
     * onChange reaches a closed adapter.
     */
    @Override
    protected void onDestroy() {
        mGrid = null;
        if (mAdapter != null) {
            mAdapter.close();
            mAdapter = null;
        }

        if (mObserver != null) {
            getContentResolver().unregisterContentObserver(mObserver);
            mObserver = null;
        }

        Window window = getWindow();
        if (window != null) {
            View rootView = window.getDecorView();
            RecycleUtils.recursiveRecycle(rootView);
        }

        System.gc();

        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long arg3) {
        mCurrentPos = position;
        // A nonzero lock value blocks the item unless SettingInfo.mPassword_off is set; navigation
        // then waits for onSketchpadLockInputFragmentLockOff.
        if (mAdapter.getSketchLock(mCurrentPos) != 0
                && !SettingInfo.mPassword_off) {
            showPasswordInput(R.string.input_password);
        } else {
            // Folders come first: with three folders, position 2 opens a folder and position 3 is
            // the first sketch.
            if (mCurrentPos < mAdapter.getFolderCount()) {
                mFolderId = mAdapter.getFolderId(mCurrentPos);
                mAdapter.refreshCursor(this, null, mFolderId, false);
            } else {
                mFirstPageId = mAdapter.getSketchId(mCurrentPos);
                // Both extras carry the same sketch id; the result of request 7 is handled in
                // onActivityResult.
                Intent intent = new Intent(this, SkyPenView.class);
                intent.setAction("com.almero.app.skypen.action.SKETCH_PIC");
                intent.putExtra("FIRST_PGAE_INDEX", mFirstPageId);
                intent.putExtra("INDEX", mFirstPageId);

                startActivityForResult(intent, 7);
            }
        }
    }

    /**
     * The parameter is a string resource id, passed on to the dialog as its folder name.
     */
    private void showPasswordInput(int folder_name) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        LockInputFragment dialog = new LockInputFragment();
        dialog.setCallBack(this);
        dialog.setFolderName(folder_name);
        dialog.show(ft, LOCK_INPUT_DIALOG_KEY);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning here skips the adapter and observer setup; the null checks in onDestroy allow
        // for that.
        if (RequiredPermissionsActivity.startPermissionActivity(this)) {
            return;
        }
        setContentView(R.layout.grid_layout);

        getActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        if (intent != null) {
            // Both extras default to 0, and saved state read below overrides them.
            mFirstPageId = intent.getIntExtra("FIRST_PGAE_INDEX", 0);
            mFolderId = intent.getIntExtra("FOLDER_INDEX", 0);
        }

        int width = Util.getScreenWidth(this);
        int height = Util.getScreenHeight(this);
        if (width > height) {
            mWideDisplay = true;
        }

        // Restored after the intent is read, so the folder shown before recreation takes
        // precedence over the launch extras.
        if (savedInstanceState != null) {
            restoreInstanceState(savedInstanceState);
        }

        // Must run after mFolderId is settled, because the adapter is created for that folder.
        initList();

        mObserver = new SketchContentObserver();
        // With notifyForDescendants true, changes under any path below CONTENT_URI also refresh
        // the grid.
        getContentResolver().registerContentObserver(
                SkyPenProvider.CONTENT_URI, true, mObserver);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt(BUNDLE_KEY_FIRSTPAGE_ID, mFirstPageId);
        outState.putInt(BUNDLE_KEY_FOLDER_ID, mFolderId);
    }

    private void restoreInstanceState(Bundle savedInstanceState) {
        mFirstPageId = savedInstanceState.getInt(BUNDLE_KEY_FIRSTPAGE_ID);
        mFolderId = savedInstanceState.getInt(BUNDLE_KEY_FOLDER_ID);
    }

    private void initList() {
        mGrid = (AutoScrollGridView) findViewById(R.id.sketch_list_grid);

        mAdapter = new FolderGridAdapter(this, null, mFolderId, false, null);
        mGrid.setAdapter(mAdapter);
        mGrid.setSelector(R.drawable.transparent_bg);
        mGrid.setOnItemClickListener(this);
        final int vOffset = getResources().getDimensionPixelOffset(
                R.dimen.grid_v_offset);
        mGrid.setVerticalSpacing(vOffset);
        mGrid.setEmptyView(findViewById(R.id.grid_empty_layout));
        mAdapter.setWideDisplay(mWideDisplay);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Inside a folder, home returns to the top level; at the top level it closes the
                // activity.
                if (mFolderId > 0) {
                    mFolderId = 0;
                    mAdapter.refreshCursor(this, null, mFolderId, false);
                } else {
                    finish();
                }
                break;
            default:
                handled = super.onMenuItemSelected(featureId, item);
        }

        return handled;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Column width and vertical spacing are re-read from resources, which may differ per
        // orientation.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mWideDisplay = false;
        } else {
            mWideDisplay = true;
        }

        mAdapter.setWideDisplay(mWideDisplay);
        mGrid.setColumnWidth(getResources().getDimensionPixelSize(
                R.dimen.grid_columnWidth));
        final int vOffset = getResources().getDimensionPixelOffset(
                R.dimen.grid_v_offset);
        mGrid.setVerticalSpacing(vOffset);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results with data are forwarded. SkyPenPassWordInput sets RESULT_OK without an
        // Intent, so its result arrives with null data and is ignored here.
        if (data != null && resultCode == Activity.RESULT_OK) {
            Intent ret = new Intent();
            ret.setData(data.getData());
            if (data.getExtras() != null) {
                ret.putExtras(data.getExtras());
            }
            setResult(Activity.RESULT_OK, ret);
            finish();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_DEL: {
                int flags = event.getFlags();
                if ((flags & KeyEvent.FLAG_CANCELED) == KeyEvent.FLAG_CANCELED) {
                    handled = super.onKeyUp(keyCode, event);
                    break;
                }

                if (mFolderId > 0) {
                    mFolderId = 0;
                    mAdapter.refreshCursor(this, null, mFolderId, false);
                    handled = true;
                    break;
                } else {
                    finish();
                }
            }
            default:
                handled = super.onKeyUp(keyCode, event);
                break;
        }

        return handled;
    }

    /**
     * Built with a Handler created on the UI thread, so onChange runs there and can touch the
     * adapter.
     */
    private class SketchContentObserver extends ContentObserver {

        public SketchContentObserver() {
            super(new Handler());
        }

        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange) {
            if (mAdapter != null) {
                mAdapter.refreshList();
            }
        }
    }

    @Override
    public void onSketchpadLockInputFragmentLockOff() {
        if (mCurrentPos < mAdapter.getFolderCount()) {
            mFolderId = mAdapter.getFolderId(mCurrentPos);
            mAdapter.refreshCursor(this, null, mFolderId, false);
        } else {
            mFirstPageId = mAdapter.getSketchId(mCurrentPos);
            Intent intent = new Intent(this, SkyPenView.class);
            intent.setAction("com.almero.app.skypen.action.SKETCH_PIC");
            intent.putExtra("FIRST_PGAE_INDEX", mFirstPageId);
            intent.putExtra("INDEX", mFirstPageId);

            startActivityForResult(intent, 7);
        }
    }

    @Override
    public void onSketchpadLockInputFragmentLockError() {
        Intent inputIntent = new Intent(this, SkyPenPassWordInput.class);
        inputIntent.putExtra("foget_launch", true);
        startActivityForResult(inputIntent, 5);
    }

    @Override
    public void onSketchpadLockInputFragmentLockDissmiss() {

    }
}
