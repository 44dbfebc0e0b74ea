package com.almero.app.skypen.page;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.FilterQueryProvider;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.almero.app.skypen.R;
import com.almero.app.skypen.SkyPenConst;
import com.almero.app.skypen.SkyPenFeature;
import com.almero.app.skypen.SkyPenProvider;
import com.almero.app.skypen.common.Util;
import com.almero.app.skypen.component.SkyWheelSortingPickerDialog;
import com.almero.app.skypen.component.listener.SdCardListener;
import com.almero.app.skypen.component.listener.TemplateDialogListener;
import com.almero.app.skypen.fragment.FolderGridFragment;
import com.almero.app.skypen.fragment.FolderListFragment;
import com.almero.app.skypen.fragment.GalleryFragment;
import com.almero.app.skypen.fragment.LockInputFragment;
import com.almero.app.skypen.fragment.SkyPenViewFragment;
import com.almero.app.skypen.page.customview.SkyPenMainLayout;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

public class SkyPenMain extends Activity implements
        SearchView.OnQueryTextListener, SkyPenViewFragment.Callback, FolderGridFragment.Callback, FolderListFragment.Callback,
        GalleryFragment.Callback, SdCardListener, SearchView.OnSuggestionListener,
        LockInputFragment.Callback, TemplateDialogListener {
    private int mViewState = -1;
    private boolean mFolderThumb;
    private int mSketchId;
    private int mFirstPageId;
    private int mSubFirstPageId;
    private ActionMode mSelectionMode;
    private boolean mDualWindow;
    private boolean mOnPause;
    private ImageButton mFloatAddBtn;
    private Handler mExportFilehandler;
    private boolean mRunning;
    private SkyPenMainLayout mMainLayout;
    private ProgressDialog mProgressDialog;
    private AlertDialog mSortListPopup;
    private SkyWheelSortingPickerDialog mSkySortListPopup;
    private Menu mMenu;
    private FolderGridFragment mFolderThumbList;
    private FolderListFragment mFolderList;
    private GalleryFragment mThumbGallery;

    private Toast mToast;

    private void exportPdfFileInit() {
        // A value of -1 means no main folder is selected, so the sub folder's first page is used
        // instead.
        int firstId = mFirstPageId != -1 ? mFirstPageId : mSubFirstPageId;
        ArrayList<String> allFilePath = Util.getFirstPageData(this, firstId);
        final String[] inputArray = new String[allFilePath.size()];
        for (int i = 0; i < inputArray.length; i++) {
            // Each folder path gets its page image appended. An empty list gives a zero-length
            // array, and the first message then goes straight to exportPdfFile.
            String path = allFilePath.get(i) + "/MemoView.jpg";
            inputArray[i] = path;
        }

        String path = SkyPenConst.SKYPEN_PATH + "//temp";
        // The temp folder is emptied before reuse, so no Note files from an earlier export end up
        // in this PDF.
        Util.removeFolder(path);

        File destFolder = new File(path);
        if (!destFolder.isDirectory())
            destFolder.mkdirs();

        // This must be set before the first message is posted, or the handler would treat the
        // export as cancelled.
        mRunning = true;
        popupRunExportJpg(inputArray.length);

        // Any earlier handler's queued message is dropped first, so two copy chains never write
        // into the same temp folder at once.
        if (mExportFilehandler != null) {
            mExportFilehandler.removeMessages(0);
            mExportFilehandler = null;
        }

        // Copies one page per message, from the last page to the first, then exports the PDF
        mExportFilehandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (mRunning) {
                    if (mProgressDialog != null) {
                        String outFilePath = SkyPenConst.SKYPEN_PATH + "//temp";
                        // The page index counts down as the bar advances. With 3 pages, progress
                        // 0, 1, 2 gives indices 2, 1, 0, and progress 3 gives -1, which ends the
                        // copying.
                        int progress = inputArray.length - mProgressDialog.getProgress() - 1;
                        if (progress >= 0) {
                            String outFile = outFilePath + "/Note" + progress + ".jpg";

                            File srcFile = new File(inputArray[progress]);
                            File outJpgFile = new File(outFile);
                            // The slot now holds the temp copy's path, so exportPdfFile receives
                            // the copies in the original page order, not the source files.
                            inputArray[progress] = outFile;

                            boolean success = Util.copyFile(srcFile, outJpgFile);
                            if (success) {
                                mProgressDialog.incrementProgressBy(1);
                                // Each page posts the next message instead of looping, so the UI
                                // thread gets control back between copies and the progress bar can
                                // redraw.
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
                        Util.removeFolder(SkyPenConst.SKYPEN_PATH + "//temp");
                    }
                } else {
                    Util.removeFolder(SkyPenConst.SKYPEN_PATH + "//temp");
                }
            }
        };
        mExportFilehandler.sendEmptyMessage(0);
    }

    private void exportSecretBox() {
        // A move already running blocks a new one.
        if (Util.getMoveServiceExsit(this)) {
            Util.callToast(mToast, R.string.not_use_service);
            return;
        }

        // Load para for move vnote
        int[] idArray = new int[1];
        // Only one id is passed to the move service: the main folder's first page, or the sub
        // folder's first page when the main one is -1.
        idArray[0] = mFirstPageId != -1 ? mFirstPageId : mSubFirstPageId;

        Util.callMoveService(this, idArray);
    }

    @Override
    public void onMemoViewMoveVnote(int noteId) {
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
        super.onWindowAttributesChanged(params);

        // Attribute changes are ignored until a view state is set and while the activity is
        // paused.
        if (mViewState != -1 && !mOnPause) {
            boolean dualWindow = false;
            // A window with a positive width and height is treated as dual-window mode. Any open
            // sort picker is closed because its layout would no longer fit.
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

            // The configuration pass runs only when the mode flips, not on every attribute change.
            if (mDualWindow != dualWindow) {
                mDualWindow = dualWindow;
                onConfigurationChanged(getResources().getConfiguration());
            }

            // In dual-window mode the layout gets the new width on every change, even when the
            // mode did not flip.
            if (mDualWindow && mMainLayout != null)
                mMainLayout.onDualWidthChange(params.width);
        }
    }

    private void initFloatingActionBtn() {
        // The button is added only when the main layout already exists and the feature is on.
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

            mMainLayout.addView(layout);
        }
    }

    private void setEnableAddBtn(boolean enable) {
        // The floating-button path needs mFloatAddBtn, which exists only if initFloatingActionBtn
        // ran with a non-null mMainLayout. The menu path needs mMenu to be set.
        if (SkyPenFeature.USE_FLOATING_ACTION_BTN) {
            if (!enable)
                mFloatAddBtn.setVisibility(View.GONE);
            else
                mFloatAddBtn.setVisibility(View.VISIBLE);
        } else {
            mMenu.findItem(R.id.action_add).setVisible(enable);
        }
    }

    private void addNewNote(boolean bTemplate) {
        // In view states 0 and 1 the note is created with id 0. Otherwise it goes into the current
        // folder.
        if (mViewState == 0 || mViewState == 1) {
            gotoCreate(0, bTemplate);
        } else {
            gotoCreate(mFirstPageId, bTemplate);
        }
    }

    public class DrawResultEvent extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The key is spelled as it stands and must match the sender's extra name exactly.
            int firstId = intent.getIntExtra("FIRST_PGAE_INDEX", 0);
            int sketchId = intent.getIntExtra("INDEX", 0);

            // A 0 extra means the key was absent, and the current folder is kept. A new folder
            // clears the sub folder id to -1, so later lookups take mFirstPageId.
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

            // A 0 sketch id leaves the last known sketch selected.
            if (sketchId != 0)
                mSketchId = sketchId;

            // In view state 1 the gallery is repositioned in place. Any other state returns to
            // folder mode.
            if (mViewState == 1) {
                if (mThumbGallery != null) {
                    mThumbGallery.setCurrentPosBySketchId(mSketchId, true);
                }
            } else {
                gotoFolderMode(false);
            }
        }
    }

    private class fileFilter implements FilenameFilter {
        @Override
        public boolean accept(File dir, String name) {
            // Only files named MemoView*.jpg are accepted.
            return name.startsWith("MemoView") && name.endsWith(".jpg");
        }
    }

    private class SelectionModeCallback implements ActionMode.Callback, PopupMenu.OnMenuItemClickListener {
        private Button mButton;
        private PopupMenu mPopupMenu;
        private Menu mDrowDownMenu;
        private Menu mMenu;
        /**
         * Stays true unless set otherwise, so closing the mode clears every checked item.
         */
        boolean mClosedByUser = true;

        public void setTitleUpdate(String title) {
            if (mButton != null)
                mButton.setText(title);
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mSelectionMode = mode;

            getMenuInflater().inflate(R.menu.select_action, menu);
            mMenu = menu;

            View customTitleView = LayoutInflater.from(SkyPenMain.this).inflate(R.layout.selectmode_drowdown_view, null);
            mButton = (Button) customTitleView.findViewById(R.id.selection_menu);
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

                        // Deselect all is offered only when every item is checked. Otherwise
                        // select all is shown, including when nothing is checked.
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
            mode.setCustomView(customTitleView);

            // The mode always opens with a count of 0 in its title.
            int nCount = 0;
            String title = String.format(getResources().getQuantityString(R.plurals.selected_message_count, nCount), nCount);
            setTitleUpdate(title);

            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            boolean handled = true;
            if (item.getItemId() == R.id.select_action_delete) {
                // Delete is ignored while an export is running.
                if (!mRunning) {
                    deleteFolderProcess();
                }
            } else {
                handled = false;
            }
            return handled;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            mPopupMenu.dismiss();
            mButton.setOnClickListener(null);
            mSelectionMode = null;
            if (mClosedByUser) {
                onDeselectAll();
            }
            gotoNormalMode();
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            int nCount = 0;
            boolean handled = true;
            switch (item.getItemId()) {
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

                case R.id.action_deselect_all:
                    nCount = 0;
                    // The title is reset to 0 even when the view state is neither 0 nor 1 and
                    // nothing was deselected.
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

        public void updateActionMode() {
            if (mViewState == 0) {
                if (mFolderThumb) {
                    // Delete is visible only while at least one item is checked.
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

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            this.updateActionMode();
            return false;
        }
    }

    public static class SearchListAdapter extends CursorAdapter implements Filterable {
        public static final String[] PROJECTION_DETAIL = {
                "_id",
                "suggest_text_1"
        };
        /**
         * This is the index of suggest_text_1 in PROJECTION_DETAIL, so the two must change
         * together.
         */
        private static final int COLUMN_DISPLAY_NAME = 1;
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

        @Override
        public Cursor runQueryOnBackgroundThread(CharSequence searchWord) {
            // A filter provider set on the adapter takes precedence over the built-in prefix
            // query.
            FilterQueryProvider filter = getFilterQueryProvider();
            if (filter != null) {
                return filter.runQuery(searchWord);
            }

            // A null search word falls back to CursorAdapter's default result.
            if (searchWord == null) {
                return super.runQueryOnBackgroundThread(searchWord);
            }

            final String selection = "suggest_text_1 LIKE ?";
            // The trailing % makes this a prefix match: "ab" matches "abc" but not "cab".
            final String[] selectionArgs = new String[] {
                    searchWord.toString() + "%"
            };
            return mContent.query(SkyPenProvider.CONTENT_SEARCH_URI, PROJECTION_DETAIL,
                    selection, selectionArgs,
                    "suggest_text_1 ASC");
        }
    }
}
