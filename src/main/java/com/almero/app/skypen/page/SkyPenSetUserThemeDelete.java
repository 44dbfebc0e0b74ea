/*
 * Shows the user's saved templates in a grid inside a multi-select action mode and deletes the
 * checked ones after the user confirms. onCreate builds the grid through initView, which starts
 * the action mode at once via gotoDeleteMode. SelectionModeCallback owns the action-bar button,
 * its select-all dropdown and the delete item, while grid taps change the selection in
 * TemplateGridAdapter and refresh the title. Confirming the popup runs deleteProcess, which walks
 * the adapter positions one Handler message at a time. The selection survives recreation as a
 * semicolon-joined string in the saved-state Bundle, and ending the action mode always finishes
 * the activity.
 */
package com.almero.app.skypen.page;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.almero.app.skypen.R;
import com.almero.app.skypen.SkyPenFeature;
import com.almero.app.skypen.adapter.TemplateGridAdapter;
import com.almero.app.skypen.common.RecycleUtils;
import com.almero.app.skypen.common.Util;
import com.almero.app.skypen.permission.RequiredPermissionsActivity;

import java.util.Iterator;

public class SkyPenSetUserThemeDelete extends Activity {

    /**
     * Bundle key under which the selection is stored as a string such as "3;7;".
     */
    private static final String BUNDLE_SELECTED = "SkyPenSetUserThemeDelete.Selected";

    private GridView mUserGridList;
    private TemplateGridAdapter mUserTempAdapter;
    /**
     * Keep-going flag for the delete loop. deleteProcess sets it, and the progress dialog's cancel
     * button clears it, which stops the loop at the next message.
     */
    private boolean mRunning;
    private ProgressDialog mProgressDialog;
    /**
     * Adapter position that the next delete message examines; deleteItem also reads it directly.
     */
    private int mDeleteIndex;
    /**
     * Handler that drives the delete loop; clearResource removes its pending messages.
     */
    private Handler mDeleteHandler;
    private AlertDialog mDeletePopup;
    private ActionMode mSelectionMode;
    /**
     * Callback of the current action mode, used to refresh its title and delete item. It is null
     * until gotoDeleteMode runs and again after clearResource.
     */
    private SelectionModeCallback mLastSelectionModeCallback;
    /**
     * Selection read from the saved state in onCreate and replayed by initView;
     * onSaveInstanceState also writes the last saved string here.
     */
    private String mSelected;
    /**
     * One toast created up front and handed to Util.callToast after each delete run.
     */
    private Toast mToast;
    
    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the permission screen is launched, return before any view or adapter is set up.
        if (RequiredPermissionsActivity.startPermissionActivity(this)) {
            return;
        }
        setContentView(R.layout.skypen_set_theme);

        // Restore before initView, because initView reads mSelected to re-check items.
        if (savedInstanceState != null) {
            restoreInstanceState(savedInstanceState);
        }
        mToast = Toast.makeText(this, R.string.deleted, Toast.LENGTH_SHORT);
        initView();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        StringBuilder builder = new StringBuilder();
        builder.insert(0, "");
        // A value is stored only when at least one item is checked. Otherwise no key is written,
        // mSelected is null on restore and no selection is replayed. Example: the selected set {3,
        // 7} is written as "3;7;".
        if (mUserTempAdapter.getCheckCount() > 0) {
            Iterator<Integer> it = mUserTempAdapter.getSelectedSet()
                    .iterator();
            if (it != null && it.hasNext()) {
                do {
                    int i = it.next().intValue();
                    builder.append(i + ";");
                } while (it.hasNext());
                mSelected = builder.toString();
                outState.putString(BUNDLE_SELECTED, mSelected);
            }
        }
    }

    /**
     * Restore the selection saved in onSaveInstanceState()
     * 
     * @param savedInstanceState
     *            Saved data of Activity on onSaveInstanceState()
     */
    private void restoreInstanceState(Bundle savedInstanceState) {
        mSelected = savedInstanceState.getString(BUNDLE_SELECTED);
    }

    /**
     * Update selected item count by selecting menu.
     * 
     * @param count
     */
    public void onSelectDoneUpdate(int count) {
        // Does nothing before the action mode's callback exists. Otherwise it formats the count
        // with the plural resource and shows or hides the delete item to match the adapter.
        if (mLastSelectionModeCallback != null) {
            String title = String.format(getResources().getQuantityString(
                    R.plurals.selected_message_count, count), count);
            mLastSelectionModeCallback.setTitleUpdate(title);
            mLastSelectionModeCallback.updateActionMode();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        // The adapter is closed and the dialogs are dismissed before the view tree is recycled.
        clearResource();
        Window window = getWindow();
        if (window != null) {
            RecycleUtils.recursiveRecycle(window.getDecorView());
        }
        System.gc();
        super.onDestroy();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.app.Activity#onWindowFocusChanged(boolean)
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Initialize view
     */
    public void initView() {
        ((GridView) findViewById(R.id.template_thumb_gridview))
                .setVisibility(View.GONE);
        // The adapter is created only once per instance; a later initView call reuses it.
        if (mUserTempAdapter == null) {
            mUserTempAdapter = new TemplateGridAdapter(this,
                    R.layout.template_grid_item, ImageView.ScaleType.FIT_XY, false);
        }

        if (mUserGridList != null) {
            mUserGridList = null;
        }
        mUserGridList = (GridView) findViewById(R.id.template_thumb_gridview);
        mUserGridList.setVisibility(View.VISIBLE);
        mUserGridList.setAdapter(mUserTempAdapter);
        // Single choice here is replaced by multiple choice when gotoDeleteMode runs below.
        mUserGridList.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
        mUserGridList.setSelector(R.drawable.transparent_bg);
        mUserGridList.setVisibility(View.VISIBLE);
        mUserGridList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            /*
             * (non-Javadoc)
             * 
             * @see
             * android.widget.AdapterView.OnItemClickListener#onItemClick(
             * android.widget.AdapterView, android.view.View, int, long)
             */
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                
                // Each tap is passed to the adapter's setSelectPosition, and the title then shows
                // the adapter's new checked count.
                mUserTempAdapter.setSelectPosition(position);
                if (mLastSelectionModeCallback != null) {
                    int count = mUserTempAdapter.getCheckCount();
                    String title = String.format(getResources()
                            .getQuantityString(
                                    R.plurals.selected_message_count, count),
                            count);
                    mLastSelectionModeCallback.setTitleUpdate(title);
                    mLastSelectionModeCallback.updateActionMode();
                }
            }
        });
        // gotoDeleteMode assigns mLastSelectionModeCallback, so the onSelectDoneUpdate call below
        // has a callback to update.
        gotoDeleteMode();

        // Restore selected items
        if (mSelected != null) {
            // Example: "3;7;".split(";") gives ["3", "7"], because Java's split drops trailing
            // empty strings, so no empty entry reaches parseInt. Each value is treated as a sketch
            // id and mapped back to a grid position.
            String arr_split[] = mSelected.split(";");
            for (int i = 0; i < arr_split.length; i++) {
                int id = Integer.parseInt(arr_split[i]);
                mUserTempAdapter.setSelectPosition(mUserTempAdapter
                        .getPositonBySketchid(id));
            }
            onSelectDoneUpdate(mUserTempAdapter.getCheckCount());
        }
    }

    /**
     * Clear resources
     */
    private void clearResource() {
        if (mUserGridList != null) {
            mUserGridList = null;
        }

        if (mUserTempAdapter != null) {
            mUserTempAdapter.close();
            mUserTempAdapter = null;
        }

        if (mDeletePopup != null) {
            mDeletePopup.dismiss();
            mDeletePopup = null;
        }

        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }

        if (mDeleteHandler != null) {
            // Removes message 0, the only message the delete loop posts, so no loop step runs
            // after the adapter is closed.
            mDeleteHandler.removeMessages(0);
            mDeleteHandler = null;
        }

        // Dropping the action-mode reference makes isInSelectionMode return false from here on.
        mSelectionMode = null;
        mLastSelectionModeCallback = null;
    }

    /**
     * Delete the template at the current delete index
     * 
     * @param position
     *            Position of the item (the current delete index is used)
     */
    private void deleteItem(int position) {
        // The parameter is not read; mDeleteIndex is used instead, and the handler passes that
        // same value. The adapter's item id, cast to int, serves as the notification id, the
        // template directory key and the database key, which are removed in that order.
        int currIndex = (int) mUserTempAdapter.getItemId(mDeleteIndex);
        // Notification delete
        NotificationManager mNotimanager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotimanager.cancel(currIndex);
        // Thumbnail image delete
        String dir = Util.getDirNameByTemplateId(this, currIndex);
        Util.deleteDir(dir);
        // DB delete
        Util.setTemplateDbDelete(this, currIndex);
    }

    /**
     * Show pop-up for deleting sketch
     */
    private void showDeletePopup() {
        // OK starts deleteProcess; Cancel has no listener and only closes the dialog.
        mDeletePopup = new AlertDialog.Builder(this)
                .setTitle(R.string.delete).setMessage(R.string.memodelete)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface aDialog,
                            int aCurrentIndex) {
                        deleteProcess();
                    }
                }).setNegativeButton(R.string.cancel, null).create();
        if (SkyPenFeature.USE_NEW_DIALOG_COMPONENT) {
            mDeletePopup.setIcon(-2);
        }
        mDeletePopup.show();
        // The dismiss listener clears the field, so clearResource does not try to dismiss a dialog
        // that is already gone.
        mDeletePopup.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface arg0) {
                mDeletePopup = null;
            }
        });

    }

    /**
     * Process for deleting sketch by clicking ok button on pop-up
     */
    private void deleteProcess() {
        mRunning = true;

        // The progress dialog is built once and reused by later runs. Because it is not
        // cancelable, only its own cancel button stops a run.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setIndeterminateDrawable(getResources()
                    .getDrawable(
                            R.drawable.scrubber_progress_horizontal_holo_light));
            mProgressDialog.setTitle(R.string.delete);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setMax(mUserTempAdapter.getCheckCount());
            mProgressDialog.setCancelable(false);

            mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                    getText(R.string.cancel), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mRunning = false;
                        }
                    });
        }

        // Max is reset on every run because the checked count changes between runs. Progress
        // counts only deleted items, not scanned positions.
        mProgressDialog.setMax(mUserTempAdapter.getCheckCount());
        mProgressDialog.show();
        mProgressDialog.setProgress(0);
        mDeleteIndex = 0;
        // The item count taken at the start bounds the loop.
        final int maxSize = mUserTempAdapter.getCount();
        if (mDeleteHandler != null) {
            mDeleteHandler = null;
        }

        // Deletes one item per message so the progress dialog stays responsive
        mDeleteHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Example: with 5 items and positions 1 and 3 checked, messages handle indices 0
                // to 4, and the deletes at 1 and 3 bring progress to 2 of 2. The sixth message
                // finds mDeleteIndex 5 equal to maxSize and takes the else branch.
                if (mRunning && maxSize > mDeleteIndex) {
                    if (mUserTempAdapter.isSelectedSet(mDeleteIndex)) {
                        deleteItem(mDeleteIndex);
                        mProgressDialog.incrementProgressBy(1);
                    }
                    mDeleteIndex++;
                    mDeleteHandler.sendEmptyMessage(0);
                } else {
                    mProgressDialog.dismiss();
                    mUserTempAdapter.deselectAll();
                    mUserTempAdapter.refreshList();
                    onSelectDoneUpdate(mUserTempAdapter.getCheckCount());
                    // Only a full scan ends the action mode, which finishes the activity through
                    // onDestroyActionMode. After a cancel the index is below maxSize, so the mode
                    // stays open and the remaining items can be selected again. The toast is shown
                    // in both cases.
                    if (maxSize <= mDeleteIndex) {
                        finishSelectionMode();
                    }
                    Util.callToast(mToast, R.string.deleted);
                }
            }
        };

        mDeleteHandler.sendEmptyMessage(0);
    }

    /**
     * Set Delete mode.
     */
    private void gotoDeleteMode() {
        if (mUserTempAdapter != null && mUserGridList != null) {
            // The first call starts the action mode; later calls only invalidate it.
            updateSelectionMode(false, true);
            mUserTempAdapter.setDeleteView(true);
            mUserGridList.setLongClickable(false);
            mUserGridList.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);
            mUserTempAdapter.refreshList();
        }
    }

    /**
     * Update selection mode
     * 
     * @param aDestroy
     *            Destroy selection mode
     */
    public void updateSelectionMode(boolean aDestroy, boolean aForce) {
        if (aDestroy) {
            finishSelectionMode();
        } else {
            // Won't start again if it's already in selection mode
            if (isInSelectionMode()) {
                updateSelectionModeView();
            } else {
                // Start ActionMode
                mLastSelectionModeCallback = new SelectionModeCallback();
                startActionMode(mLastSelectionModeCallback);
            }
        }
    }

    /**
     * Finish selection mode
     */
    private void finishSelectionMode() {
        if (isInSelectionMode()) {
            // Finishing the mode calls onDestroyActionMode, which also finishes this activity.
            mSelectionMode.finish();
        }
    }

    /**
     * Deselect all items
     */
    public void onDeselectAll() {
        // Because finishing the action mode also finishes the activity, this ends the screen
        // rather than only clearing the checks.
        if (isInSelectionMode()) {
            finishSelectionMode();
        }
        if (mUserTempAdapter != null) {
            mUserTempAdapter.refreshList();
        }
    }

    /**
     * @return true if in selection mode
     */
    public boolean isInSelectionMode() {
        return (mSelectionMode != null);
    }

    /**
     * Update selection mode view
     */
    private void updateSelectionModeView() {
        ((ActionMode) mSelectionMode).invalidate();
    }

    /**
     * 
     * CallBack for action mode
     * 
     */
    private class SelectionModeCallback implements ActionMode.Callback,
            PopupMenu.OnMenuItemClickListener {
        /**
         * Action-bar menu whose delete item updateActionMode shows or hides.
         */
        private Menu mMenu;
        /**
         * Menu of the popup holding the select-all and deselect-all entries.
         */
        private Menu mDrowDownMenu;
        private PopupMenu mPopupMenu;
        /**
         * Button in the custom action-mode view; it shows the selected count and opens the popup.
         */
        private Button mButton;

        /**
         * Set title of action bar
         * 
         * @param title
         */
        public void setTitleUpdate(String title) {
            // Has no effect before onCreateActionMode runs or after clearResource.
            if (mButton != null) {
                mButton.setText(title);
            }
        }

        /*
         * (non-Javadoc)
         * 
         * @see
         * android.view.ActionMode.Callback#onCreateActionMode(android
         * .view.ActionMode, android.view.Menu)
         */
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Recorded here so isInSelectionMode becomes true once the framework creates the mode.
            mSelectionMode = mode;
            getMenuInflater().inflate(R.menu.select_action, menu);
            mMenu = menu;
            View v = LayoutInflater.from(SkyPenSetUserThemeDelete.this).inflate(
                    R.layout.selectmode_drowdown_view, null);
            mButton = (Button) v.findViewById(R.id.selection_menu);
            mPopupMenu = new PopupMenu(SkyPenSetUserThemeDelete.this, mButton);
            mDrowDownMenu = mPopupMenu.getMenu();
            mPopupMenu.getMenuInflater().inflate(
                    R.menu.select_mode_dropdown_action, mDrowDownMenu);
            mPopupMenu.setOnMenuItemClickListener(this);

            mButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int count = mUserTempAdapter.getCount();
                    int checkCount = mUserTempAdapter.getCheckCount();
                    if (checkCount > 0) {
                        // Example with 4 items: when all 4 are checked, only "deselect all" is
                        // shown; with 0 to 3 checked, only "select all" is shown.
                        if (checkCount == count) {
                            mDrowDownMenu.findItem(R.id.action_select_all)
                                    .setVisible(false);
                            mDrowDownMenu.findItem(R.id.action_deselect_all)
                                    .setVisible(true);
                        } else {
                            mDrowDownMenu.findItem(R.id.action_select_all)
                                    .setVisible(true);
                            mDrowDownMenu.findItem(R.id.action_deselect_all)
                                    .setVisible(false);
                        }
                    } else {
                        mDrowDownMenu.findItem(R.id.action_select_all)
                                .setVisible(true);
                        mDrowDownMenu.findItem(R.id.action_deselect_all)
                                .setVisible(false);
                    }
                    mPopupMenu.show();
                }
            });
            // The custom view replaces the action-mode title, which is why titles are written to
            // mButton.
            mode.setCustomView(v);

            // The title starts at zero; initView replays any saved selection afterwards.
            int count = 0;
            String title = String
                    .format(getResources().getQuantityString(
                            R.plurals.selected_message_count, count), count);
            setTitleUpdate(title);
            return true;
        }

        /*
         * (non-Javadoc)
         * 
         * @see
         * android.view.ActionMode.Callback#onActionItemClicked(android
         * .view.ActionMode, android.view.MenuItem)
         */
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Only the delete item is handled here; false is returned for every other item.
            if (item.getItemId() == R.id.select_action_delete) {
                // Show delete pop-up
                showDeletePopup();
                return true;
            }
            return false;
        }

        /*
         * (non-Javadoc)
         * 
         * @see
         * android.view.ActionMode.Callback#onDestroyActionMode(android
         * .view.ActionMode)
         */
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // This resolves to the callback's own clearResource, not the activity's; the
            // activity's version runs in onDestroy after finish().
            clearResource();
            mSelectionMode = null;
            finish();
        }

        /*
         * (non-Javadoc)
         * 
         * @see
         * android.view.ActionMode.Callback#onPrepareActionMode(android
         * .view.ActionMode, android.view.Menu)
         */
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            updateActionMode();
            return false;
        }

        /*
         * (non-Javadoc)
         * 
         * @see
         * android.widget.PopupMenu.OnMenuItemClickListener#onMenuItemClick
         * (android.view.MenuItem)
         */
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            boolean selected = true;
            int count = 0;
            switch (item.getItemId()) {
            case R.id.action_select_all:
                if (mUserTempAdapter != null) {
                    mUserTempAdapter.selectAll();
                    // count is the adapter's full item count, and every grid row is checked to
                    // match. With no adapter, the title shows 0.
                    count = mUserTempAdapter.getCount();
                    for (int i = 0; i < count; i++) {
                        mUserGridList.setItemChecked(i, true);
                    }
                }
                String title = String.format(getResources().getQuantityString(
                        R.plurals.selected_message_count, count), count);
                setTitleUpdate(title);
                updateActionMode();
                break;
            case R.id.action_deselect_all:
                if (mUserTempAdapter != null) {
                    mUserTempAdapter.deselectAll();
                    count = mUserTempAdapter.getCount();
                    for (int i = 0; i < count; i++) {
                        mUserGridList.setItemChecked(i, false);
                    }
                }
                // After deselecting, the title uses 0 directly instead of reading the adapter.
                String title2 = String.format(getResources().getQuantityString(
                        R.plurals.selected_message_count, 0), 0);
                setTitleUpdate(title2);
                updateActionMode();
                break;
            default:
                // Unknown popup items return false.
                selected = false;
                break;
            }
            return selected;
        }

        public void updateActionMode() {
            if (mUserTempAdapter != null) {
                // The delete item is visible only while at least one item is checked.
                if (mUserTempAdapter.getCheckCount() > 0) {
                    mMenu.findItem(R.id.select_action_delete).setVisible(true);
                } else {
                    mMenu.findItem(R.id.select_action_delete).setVisible(false);
                }
            }
        }

        /**
         * Clear resources
         */
        public void clearResource() {
            // This is called only from onDestroyActionMode, after onCreateActionMode has set
            // mButton.
            mButton.setOnClickListener(null);
            mButton = null;
            mPopupMenu = null;
            mDrowDownMenu = null;
            mMenu = null;
        }

    }

}
