/*
 * An activity screen that shows a folder's pages as thumbnails in a grid and lets the user drag
 * them into a new order. The grid view reports drag and drop positions to this activity, which
 * passes them to the adapter, shows the done menu item after the first real move and sets the
 * result to OK. Choosing done runs the adapter's rearrange on a background task behind a progress
 * dialog, and closing that dialog finishes the activity. The adapter's position list and the done
 * item's visibility are saved across recreation as a semicolon-joined string and a boolean, and
 * are read back before the list is built.
 */
package com.almero.app.skypen.page;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;

import com.almero.app.skypen.R;
import com.almero.app.skypen.SkyPenFeature;
import com.almero.app.skypen.adapter.DragGridAdapter;
import com.almero.app.skypen.common.RecycleUtils;
import com.almero.app.skypen.common.Util;
import com.almero.app.skypen.page.customview.DndGridView;
import com.almero.app.skypen.permission.RequiredPermissionsActivity;

import java.util.ArrayList;
import java.util.Iterator;

public class SkyPenDragList extends Activity implements DndGridView.DropListener, DndGridView.DragListener,
        DragGridAdapter.Callback {
    private static final String BUNDLE_DONESTATE = "SkyPenDragList.Done_state";
    private static final String BUNDLE_POTITION  = "SkyPenDragList.potision";

    private Menu mOptionMenu;
    private DndGridView mThumbnail;
    private DragGridAdapter mAdapter;
    private ProgressDialog mProgressDialog;

    private int mCurrFolderIndex;
    /**
     * Adapter positions joined with semicolons, e.g. "2;5;" for positions 2 and 5; it is filled on
     * save or restore and parsed in initList.
     */
    private String mPosition;
    /**
     * Once set, menu selections and key-ups are ignored, so leaving or saving cannot be started
     * twice.
     */
    private boolean mRunning;
    private boolean mRearCallBack;
    /**
     * Whether the done item is visible; it starts false and is copied from the menu on save.
     */
    private Boolean mDone_state = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the permission activity is started, this returns before the layout is set, so the
        // grid and adapter are not created.
        if (RequiredPermissionsActivity.startPermissionActivity(this))  return;

        setContentView(R.layout.drag_grid_layout);

        setTitle(R.string.rearrange);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        mThumbnail = (DndGridView) findViewById(R.id.sketch_list_grid);

        // Restoring comes before initList so that mPosition is already set when the adapter's
        // position list is refilled.
        if (savedInstanceState != null) {
            restoreInstanceState(savedInstanceState);
        }

        Intent intent = getIntent();
        if (intent != null) {
            // Folder index from the intent extra, or 0 if it is absent; the adapter is built for
            // this folder.
            mCurrFolderIndex = intent.getIntExtra("FIRST_PGAE_INDEX", 0);
            initList();
        }
        if (SkyPenFeature.USE_REARBACK) {
            setRearCallback(true);
        }
        mRunning = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mOptionMenu != null) {
            // If the menu has not been created yet, the earlier value (restored or false) is saved
            // unchanged.
            mDone_state = mOptionMenu.findItem(R.id.action_done).isVisible();
        }
        int index;
        StringBuilder selected = new StringBuilder();
        selected.insert(0, "");
        ArrayList<Integer> pos = mAdapter.getmPositionSet();
        // With an empty list no position string is written, so after restore mPosition is null and
        // initList leaves the adapter's list as it is.
        if (pos.size() > 0) {
            Iterator<Integer> saveItem = pos.iterator();
            if (saveItem != null) {
                while (saveItem.hasNext()) {
                    index = saveItem.next();
                    // Each index is followed by a semicolon, so [2, 5] becomes "2;5;".
                    selected.append(index + ";");
                }
                mPosition = selected.toString();
                outState.putString(BUNDLE_POTITION, mPosition);
            }
        }
        outState.putBoolean(BUNDLE_DONESTATE, mDone_state);
    }

    private void restoreInstanceState(Bundle savedInstanceState) {
        mDone_state = savedInstanceState.getBoolean(BUNDLE_DONESTATE);
        mPosition = savedInstanceState.getString(BUNDLE_POTITION);
    }

    private void initList() {
        if (mThumbnail != null) {
            mAdapter = new DragGridAdapter(this, mCurrFolderIndex, false, this);
            mThumbnail.setSelector(R.drawable.transparent_bg);
            mThumbnail.setAdapter(mAdapter);
            mThumbnail.setDropListener(this);
            mThumbnail.setDragListener(this);
            mThumbnail.setVerticalSpacing(getResources().getDimensionPixelOffset(R.dimen.grid_v_offset));
            mThumbnail.setChoiceMode(AbsListView.CHOICE_MODE_NONE);

            View empty = findViewById(R.id.grid_empty_layout);
            mThumbnail.setEmptyView(empty);
            Window win = getWindow();
            if (win != null) {
                int height = win.getWindowManager().getDefaultDisplay().getHeight();
                int width = win.getWindowManager().getDefaultDisplay().getWidth();
                // Treats the screen as wide when the display is wider than it is tall.
                if (width > height) {
                    mAdapter.setWideDisplay(true);
                }
            }
            if (mPosition != null) {
                int index;
                // split drops the trailing empty piece, so "2;5;" gives ["2", "5"], and the
                // adapter's list is cleared and refilled as 2 and 5.
                String[] ids = mPosition.split(";");
                ArrayList<Integer> pos = mAdapter.getmPositionSet();
                pos.clear();
                for (int i = 0; i < ids.length; i++) {
                    index = Integer.parseInt(ids[i]);
                    pos.add(Integer.valueOf(index));
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        mThumbnail = null;
        if (mAdapter != null) {
            mAdapter.close();
            mAdapter = null;
        }
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        mOptionMenu = null;
        mPosition = null;
        Window window = getWindow();
        if (window != null) {
            // Recycles the views under the window's decor view as the screen is torn down.
            RecycleUtils.recursiveRecycle(window.getDecorView());
        }
        System.gc();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The menu is inflated only when Util.isSdcard() is true; otherwise mOptionMenu stays
        // null, and a drop never shows the done item.
        if (Util.isSdcard()) {
            getMenuInflater().inflate(R.menu.memo_yn_menu, menu);
            mOptionMenu = menu;
            mOptionMenu.findItem(R.id.action_done).setVisible(mDone_state);
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        if (mRunning) {
            return false;
        }
        switch (item.getItemId()) {
            case android.R.id.home:
                // Marks the screen as running so that further menu and key input is ignored while
                // it closes without saving.
                mRunning = true;
                mThumbnail.setDropListener(null);
                mThumbnail.setDragListener(null);
                finish();
                return true;
            case R.id.action_done:
                // Detaching the listeners stops further drags from changing the order while it is
                // being saved.
                mThumbnail.setDropListener(null);
                mThumbnail.setDragListener(null);
                doRerrange();
                return true;            
        }
        return super.onMenuItemSelected(featureId, item);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies column width and spacing from resources for the new configuration, then sets
        // wide display from the orientation.
        mThumbnail.setColumnWidth(getResources().getDimensionPixelSize(R.dimen.grid_columnWidth));
        mThumbnail.setVerticalSpacing(getResources().getDimensionPixelOffset(R.dimen.grid_v_offset));
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mAdapter.setWideDisplay(true);
        } else {
            mAdapter.setWideDisplay(false);
        }
    }

    @Override
    public void drop(int from, int to) {
        mAdapter.stopDrag();
        // A drop on the start position only redraws the grid and leaves the order, the menu and
        // the result as they were.
        if (from == to) {
            mAdapter.notifyDataSetChanged();
        } else {
            if (mOptionMenu != null && !mOptionMenu.findItem(R.id.action_done).isVisible()) {
                mOptionMenu.findItem(R.id.action_done).setVisible(true);
            }
            mAdapter.drop(from, to);
            mAdapter.notifyDataSetChanged();
            // Sets OK with no data; a folder change reported by the adapter replaces this with a
            // result that carries the folder index.
            setResult(RESULT_OK);
        }
    }

    @Override
    public void drag(int from, int to) {
        // Called while an item moves, so the adapter can show the position it passes over; drop
        // then makes the move final.
        mAdapter.drag(from, to);
        mAdapter.notifyDataSetChanged();
    }

    private void doRerrange() {
        // With a dialog already open, a second done press does nothing, so only one save task
        // runs.
        if (mProgressDialog == null) {
            mRunning = true;
            mProgressDialog = new ProgressDialog(this);

            mProgressDialog.setTitle(R.string.save);
            mProgressDialog.setMessage(getResources().getString(R.string.saving));
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setCanceledOnTouchOutside(false);
            // The task starts only after the dialog is shown, so the spinner is on screen before
            // the work begins.
            mProgressDialog.setOnShowListener(new DialogInterface.OnShowListener() {

                @Override
                public void onShow(DialogInterface arg0) {
                    new AsyncTask<Void, Void, Void>(){

                        @Override
                        protected Void doInBackground(Void... arg0) {
                            try {
                                // Exceptions are only printed, so the dialog is still dismissed
                                // and the screen closes even if the rearrange fails.
                                mAdapter.doRerrange();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (mProgressDialog != null) {
                                mProgressDialog.dismiss();
                            }
                            return null;
                        }                        
                    }.execute();

                }
            });
            mProgressDialog.show();
            // Dismissing the dialog clears the field and finishes the activity; this is how a save
            // ends.
            mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface arg0) {
                    mProgressDialog = null;
                    finish(); 
                }                
            });
        }        
    }

    @Override
    public void dragGridAdapterChangeFolderId(int id) {
        Intent intent = new Intent();
        // Uses the same extra key that onCreate reads, so the caller receives the new folder
        // index.
        intent.putExtra("FIRST_PGAE_INDEX", id);
        setResult(RESULT_OK, intent);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (mRunning) {
            return false;
        }
        switch(keyCode) {
            // Both delete and back leave the screen without saving, unless the key event was
            // canceled.
            case KeyEvent.KEYCODE_DEL:
            case KeyEvent.KEYCODE_BACK:
                // canceled key events are passed on unhandled
                if ((event.getFlags() & KeyEvent.FLAG_CANCELED) == KeyEvent.FLAG_CANCELED) {
                    return super.onKeyUp(keyCode, event);
                }
                mThumbnail.setDropListener(null);
                mThumbnail.setDragListener(null);
                // No return follows, so the key-up is still passed on to the superclass after
                // finish.
                finish();
        }

        return super.onKeyUp(keyCode, event);
    }

    public void setRearCallback(boolean set) {
        if (SkyPenFeature.USE_REARBACK) {
        }
    }

}
