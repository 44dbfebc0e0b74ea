package com.almero.app.skypen.page;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.almero.app.skypen.R;
import com.almero.app.skypen.SkyPenConst;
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

import java.io.File;
import java.util.Arrays;

/**
 * Main screen hosting the folder list or grid, its sub-folder counterpart and the page gallery. It
 * receives their callbacks and routes the results of launched activities.
 */
public class SkyPenMain extends Activity implements SearchView.OnQueryTextListener
                                        , SkyPenViewFragment.Callback
                                        , FolderGridFragment.Callback
                                        , FolderListFragment.Callback, GalleryFragment.Callback
                                        , SdCardListener, SearchView.OnSuggestionListener
                                        , LockInputFragment.Callback
                                        , TemplateDialogListener {

    /**
     * Request codes for startActivityForResult. Each must stay distinct so onActivityResult can
     * tell which screen returned.
     */
    private static final int INTENT_SEARCH = 3;
    private static final int INTENT_MOVE = 6;
    private static final int INTENT_WEB = 9;
    private static final int INTENT_PDF_IMAGE_IMPORT = 13;
    private static final int INTENT_PDF_IMAGE_MAKE_NOTE = 14;
    private static final int INTENT_PDF_IMPORT = 15;
    private static final int INTENT_PDF_NOTE_MAKE_NOTE = 16;
    private static final int INTENT_CAMERA = 17;
    private static final int INTENT_PASSWORD = 18;
    private static final int INTENT_REFRESH = 19;
    private static final int INTENT_SKYPENMOVE = 20;
    private static final int INTENT_TEMPLATE = 21;
    private static final int INTENT_SECRET_VNOTE = 24;
    private static final int INTENT_SECRET_EXPORT = 25;
    private static final int INTENT_SECRET_MOVE = 26;

    private Toast mToast;

    private SkyPenMainLayout    mMainLayout;

    private FolderListFragment          mFolderList;
    private FolderGridFragment          mFolderThumbList;
    private FolderListFragment          mSubFolderList;
    private FolderGridFragment          mSubFolderThumbList;
    private GalleryFragment             mThumbGallery;

    /**
     * mViewState holds FRAG_FRONT or FRAG_REAR, and -1 until set. mLockMode is reset to -1 when
     * password entry fails. Lock mode 4 keeps mProcessFolderId during list initialisation.
     */
    private int     mViewState = -1;
    private int     mLockMode = -1;
    private String  mBackImgPath = null;

    private int     mFolderId;
    private int     mFirstPageId;
    private int     mSubFirstPageId;
    private int     mProcessFolderId;
    private String  mPdfFilePath = "";
    private String  mMakeNoteName;

    /**
     * mStart makes the init callbacks do their work once. When mRestart is true, an empty list
     * does not open creation by itself.
     */
    private boolean mRestart;
    private boolean mStart;

    private static final int FRAG_FRONT = 1;
    private static final int FRAG_REAR = 0;

    private boolean mFolderThumb;
    private boolean mWideDisplay;

    private RelativeLayout mLockLayout;
    private RelativeLayout mViewLayout;
    private RelativeLayout mEmptyLayout;
    private TextView       mLockText;
    private boolean        mStartSecretVnote;
    private boolean        mDeleteMode;

    private ProgressDialog mDialog;
    private AsyncTask<Void, Void, Void> mAsyncTask;

    private int mTemplateUserId;
    private boolean mFinish;

    /**
     * Handles every result from activities started here. The three secret requests are handled
     * whatever data came back. All other requests need RESULT_OK with non-null data, except the
     * password, refresh and PDF-to-image results, which are let through below.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // For the secret requests, RESULT_OK and the codes 31, 32 and 33 all count as success.
        // Code 101 only shows the not-executed toast, and any other code is ignored.
        if(requestCode == INTENT_SECRET_VNOTE) {
            switch(resultCode) {
                case Activity.RESULT_OK:
                case 31:
                case 32:
                case 33:
                    try {
                        // The flag is set before the call, so it stays true even when
                        // setLockRecentApp throws.
                        mStartSecretVnote = true;
                        Util.setLockRecentApp(this, mStartSecretVnote);
                    } catch (Exception e) {
                        Util.callToast(mToast, R.string.not_excute_app);
                    }
                    break;
                case 101:
                    Util.callToast(mToast, R.string.not_excute_app);
                    break;
            }
        } else if(requestCode == INTENT_SECRET_EXPORT) {
            switch(resultCode) {
                case Activity.RESULT_OK:
                case 31:
                case 32:
                case 33:
                    exportSecretBox();
                    break;
                case 101:
                    Util.callToast(mToast, R.string.not_excute_app);
                    break;
            }
        } else if(requestCode == INTENT_SECRET_MOVE) {
            switch(resultCode) {
                case Activity.RESULT_OK:
                case 31:
                case 32:
                case 33:
                    {
                        Intent intent = new Intent(SkyPenMain.this, SkyPenSecretMoveList.class);
                        intent.putExtra("FOLDER_INDEX", mFolderId);
                        startActivityForResult(intent, INTENT_SKYPENMOVE);
                    }
                    break;
                case 101:
                    Util.callToast(mToast, R.string.not_excute_app);
                    break;
            }
        } else {
            // Without a successful result carrying data, only a few requests are handled further
            if(resultCode != Activity.RESULT_OK || data == null) {
                if(requestCode == INTENT_WEB && resultCode == Activity.RESULT_OK) {
                    return;
                }
                // The password result is handled with or without data. It then falls through; no
                // request branch below matches it, and the result_proc check is guarded by its own
                // null test.
                if(requestCode == INTENT_PASSWORD) {
                    if(resultCode == Activity.RESULT_OK) {
                        onSketchpadLockInputFragmentLockOff();
                    } else {
                        mLockMode = -1;
                    }
                } else if(requestCode == INTENT_REFRESH) {
                    if(mFolderThumb) {
                        mFolderThumbList.refreshList();
                    } else {
                        mFolderList.refreshList();
                    }
                    return;
                } else if(requestCode != INTENT_PDF_IMAGE_MAKE_NOTE) {
                    return;
                }
            }
            if(requestCode == INTENT_MOVE || requestCode == INTENT_SKYPENMOVE ) {
                // An edit id of 0 means no page was chosen, and the current selection is left
                // unchanged. The extra key must match the sender's exactly, spelling included.
                int editId = data.getIntExtra("FIRST_PGAE_INDEX", 0);
                if (editId != 0) {
                    mFirstPageId = editId;
                    mProcessFolderId = -1;
                    if(mFolderThumb) {
                        mFolderThumbList.setCurrentPosBySketchId(mFirstPageId);
                    } else {
                        mFolderList.setCurrentPosBySketchId(mFirstPageId);
                    }
                    mThumbGallery.setFolderId(mFirstPageId);
                    mThumbGallery.listAdapterRefresh();
                }
            } else if(requestCode == INTENT_SEARCH) {
                if(data != null) {
                    // All extras from the search screen are handed on unchanged to this activity's
                    // caller.
                    Intent intent = new Intent();
                    Bundle bundle = data.getExtras();
                    if(bundle != null) {
                        intent.putExtras(bundle);
                    }
                    setResult(Activity.RESULT_OK, intent);
                    // mFinish records that finishing was requested here.
                    mFinish = true;
                    finish();
                    return;
                }
            } else if(requestCode == INTENT_PDF_IMAGE_IMPORT) {
                // The temp render folder is removed whatever the result code.
                String path = SkyPenConst.SKYPEN_PATH + "//temp";
                Util.removeFolder(path);
                if(resultCode == Activity.RESULT_OK) {
                    // The media scanner is told about mPdfFilePath so the file shows up in media
                    // apps.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.parse("file://" + mPdfFilePath)));
                    showOpenFolderPopup();
                }
            } else if(requestCode == INTENT_PDF_IMAGE_MAKE_NOTE) {
                if(data == null || resultCode != Activity.RESULT_OK) {
                    String path = SkyPenConst.SKYPEN_PATH + "/temp";
                    Util.removeFolder(path);
                    Util.callToast(mToast, R.string.savefailed);
                } else {
                    File outputFolder = new File( SkyPenConst.SKYPEN_PATH + "/temp");
                    String[] outputArray = data.getStringArrayExtra("saved");
                    // A note is built only when the temp folder exists and the converter reported
                    // at least one saved file. Otherwise a toast is shown and nothing is created.
                    if (!outputFolder.isDirectory() || outputArray == null || outputArray.length == 0) {
                        Util.callToast(mToast, R.string.not_image);
                        return;
                    }
                    // Sorting fixes the page order by file name, not by the order returned. The
                    // sort is lexicographic, so "p10.jpg" comes before "p2.jpg".
                    Arrays.sort(outputArray);
                    getImgMakeNote(outputArray);
                }
            } else if(requestCode == INTENT_PDF_IMPORT) {
                if(data != null && resultCode == Activity.RESULT_OK) {
                    try {
                        // The temp folder must exist before it is handed to the converter as its
                        // output directory.
                        File outputFolder = new File( SkyPenConst.SKYPEN_PATH + "/temp");
                        if (!outputFolder.isDirectory()) {
                            outputFolder.mkdirs();
                        }
                        Uri uri = data.getData();
                        String pdfPath = Util.getFilePathToUri(this, uri);
                        // The note name is taken from the PDF file name and kept until the pages
                        // return.
                        mMakeNoteName = Util.getFileNameToPath(pdfPath);
                        // The canvas size caps the rendered page size, so each page image fits the
                        // canvas.
                        int[] size = SettingInfo.getCanvasSize(this);
                        int width = size[0];
                        int height = size[1];
                        Intent intent = new Intent("com.tf.intent.action.PDF2IMG");
                        intent.putExtra("input", pdfPath);
                        intent.putExtra("output", SkyPenConst.SKYPEN_PATH + "/temp");
                        intent.putExtra("max_width", width);
                        intent.putExtra("max_height", height);
                        intent.putExtra("img_type", "JPG");
                        // The converter's answer comes back as INTENT_PDF_IMAGE_MAKE_NOTE and is
                        // turned into a note there. If no activity handles the action,
                        // startActivityForResult throws, and the catch removes the temp folder.
                        startActivityForResult(intent, INTENT_PDF_IMAGE_MAKE_NOTE);
                    } catch (Exception e) {
                        Util.removeFolder(SkyPenConst.SKYPEN_PATH + "/temp");
                        Util.callToast(mToast, R.string.not_excute_app);
                    }
                }
            } else if(requestCode == INTENT_CAMERA) {
                if(data != null && resultCode == Activity.RESULT_OK) {
                    Uri uri = data.getData();
                    if(uri == null || uri.toString() == null) {
                        return;
                    }
                    String url = uri.toString();
                    // Picasa gallery items are not read here; the path is resolved on a background
                    // task behind a progress dialog.
                    if(url.indexOf("content://") >= 0 && url.indexOf("//com.android.gallery3d.provider/picasa/item/") >= 0) {
                        importJpgPopup(uri);
                        return;
                    } else if(url.indexOf("//com.android.providers.media.documents") >= 0) {
                        String id = DocumentsContract.getDocumentId(uri).split(":")[1];
                        Uri external_images_uri = MediaStore.Images.Media.getContentUri("external");
                        String ext_img_uri = external_images_uri.toString() + "/" + id;
                        uri = Uri.parse(ext_img_uri);
                    }

                    mBackImgPath = Util.getFilePathToUri(this, uri);

                    int sketchId = 0;
                    gotoCreate(sketchId, false);
                }
            } else if(requestCode == INTENT_PDF_NOTE_MAKE_NOTE) {
                if(data != null && resultCode == Activity.RESULT_OK) {
                    Uri uri = data.getData();
                    String pdfPath = Util.getFilePathToUri(this, uri);
                    importPsfThread(pdfPath);
                }
            } else if(requestCode == INTENT_TEMPLATE) {
                if(data != null && resultCode == Activity.RESULT_OK) {
                    // TEMPLATE_SET defaults to 1 and EDIT_ID to 0. Only set 15 reads
                    // USER_TEMPLATE_ID, which is kept in mTemplateUserId for createTemplate.
                    int templateSet = data.getIntExtra("TEMPLATE_SET", 1);
                    int editId = data.getIntExtra("EDIT_ID", 0);
                    if(templateSet == 15) {
                        mTemplateUserId = data.getIntExtra("USER_TEMPLATE_ID", 0);
                    }
                    createTemplate(editId, templateSet);
                }
            }
            // After any branch, a child that answers "result_exit" makes this screen pass the same
            // answer to its own caller and finish, so the whole chain closes.
            if(data != null) {
                String result = data.getStringExtra("result_proc");
                if(result != null && result.equals("result_exit")) {
                    Intent intent = new Intent();
                    intent.putExtra("result_proc", "result_exit");
                    setResult(Activity.RESULT_OK, intent);
                    mFinish = true;
                    finish();
                }
            }
        }
    }

    /**
     * Only one import runs at a time: while mDialog is non-null, further calls do nothing. The
     * task starts in onShow, so the dialog is on screen before the work begins. Dismissing the
     * dialog clears mDialog and cancels the task.
     */
    protected void importJpgPopup(Uri uri) {
        if(mDialog == null) {
            final Uri importUri = uri;
            mDialog = new ProgressDialog(this);
            mDialog.setMessage(getString(R.string.loading));
            mDialog.setIndeterminate(true);
            mDialog.setCancelable(false);
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface arg0) {
                    mDialog = null;
                    if(mAsyncTask != null) {
                        mAsyncTask.cancel(true);
                        mAsyncTask = null;
                    }
                }
            });
            mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                public void onShow(DialogInterface arg0) {
                    mAsyncTask = new AsyncTask<Void, Void, Void>() {
                        protected Void doInBackground(Void... none) {
                            mBackImgPath = Util.getFilePathToUri(SkyPenMain.this, importUri);
                            if ( mDialog != null) {
                                mDialog.dismiss();
                            }
                            gotoCreate(0, false);
                            return null;
                        }
                    };
                    mAsyncTask.execute(new Void[]{});
                }
            });

            mDialog.show();
        }
    }

    public void onSketchpadFolderListFragmentNoView() {
        if(mViewState == FRAG_FRONT) {
            mMainLayout.showFolderFullPane();
        }
        updateActionBar();
    }

    /**
     * The body runs only on the first call; the action bar is updated on every call.
     */
    public void onSketchpadFolderListFragmentInitCallBack(int position) {
        if(!mStart) {
            mStart = true;
            int count = mFolderList.getCount();
            if(mWideDisplay) {
                // Exactly one of the empty, lock and view layouts is visible at a time.
                if(count == 0) {
                    mEmptyLayout.setVisibility(View.VISIBLE);
                    mLockLayout.setVisibility(View.GONE);
                    mViewLayout.setVisibility(View.GONE);
                    if(mDeleteMode) {
                        gotoNormalMode();
                    }
                } else if (mFolderList.getSketchLock(mFolderList.getCurrentPos()) != 0 && SettingInfo.mPassword_off != true) {
                    mEmptyLayout.setVisibility(View.GONE);
                    mLockLayout.setVisibility(View.VISIBLE);
                    mViewLayout.setVisibility(View.GONE);
                    mLockText.setText(R.string.locked_file);
                } else {
                    mEmptyLayout.setVisibility(View.GONE);
                    mLockLayout.setVisibility(View.GONE);
                    mViewLayout.setVisibility(View.VISIBLE);
                }
            }
            // Unlike the grid callback, the steps below still run after an empty list opens
            // creation.
            if(count == 0 && mRestart != true) {
                gotoCreate(0, false);
            }
            // Positions below getFolderCount() are treated as folders; any other position is read
            // as a sketch.
            if(mViewState == FRAG_FRONT && mFolderList.getCurrentPos() < mFolderList.getFolderCount()) {
                mProcessFolderId = mFolderList.getFolderId(mFolderList.getCurrentPos());
                // -1 means no sketch is selected while a folder is open.
                mFirstPageId = -1;
                int lock = Util.getFolderLock(this, mProcessFolderId);
                if(lock != 0 && SettingInfo.mPassword_off != true) {
                    // In delete mode the panes stay as they are, but the sub-folder list is still
                    // loaded.
                    if(!mDeleteMode) {
                        mMainLayout.showWidePane();
                        mEmptyLayout.setVisibility(View.GONE);
                        mLockLayout.setVisibility(View.VISIBLE);
                        mViewLayout.setVisibility(View.GONE);
                        mLockText.setText(R.string.locked_folder);
                    }
                } else {
                    if(!mDeleteMode) {
                        mMainLayout.showSubFolderPane();
                        mEmptyLayout.setVisibility(View.GONE);
                        mLockLayout.setVisibility(View.GONE);
                        mViewLayout.setVisibility(View.VISIBLE);
                    }
                }
                mSubFolderList.setFolderId(mProcessFolderId);
                mSubFolderList.listAdapterRefresh();
            } else {
                mFirstPageId = mFolderList.getSketchId(mFolderList.getCurrentPos());
                // In lock mode 4 the opened folder id is kept.
                if(mLockMode != 4) {
                    mProcessFolderId = -1;
                }
                if(mViewState == FRAG_FRONT) {
                    mThumbGallery.setFolderId(mFirstPageId);
                    mThumbGallery.listAdapterRefresh();
                }
            }
        }
        updateActionBar();
    }

    /**
     * Selecting an item always updates the gallery first. A locked sketch then asks for the
     * password in mode 0; otherwise the rear state switches to view mode.
     */
    public void onSketchpadFolderListFragmentItemClickCallBack(int pos, boolean lock) {
        if(mWideDisplay) {
            mMainLayout.closeListPane();
        }
        mFirstPageId = mFolderList.getSketchId(pos);
        mSubFirstPageId = -1;
        mProcessFolderId = -1;
        mThumbGallery.setFolderId(mFirstPageId);
        mThumbGallery.listAdapterRefresh();
        if(mWideDisplay) {
            mMainLayout.showWidePane();
        }
        // The prompt appears when the sketch is locked, passwords are on, and either the caller's
        // lock flag is false or the lock screen is still showing.
        if(mFolderList.getSketchLock(mFolderList.getCurrentPos()) != 0 && SettingInfo.mPassword_off != true && (!lock || mLockLayout.getVisibility() == View.VISIBLE)) {
            if(mWideDisplay) {
                mEmptyLayout.setVisibility(View.GONE);
                mLockLayout.setVisibility(View.VISIBLE);
                mViewLayout.setVisibility(View.GONE);
                mLockText.setText(R.string.locked_file);
            }
            showPasswordInput(R.string.input_password, 0);
        } else {
            if(mWideDisplay) {
                mEmptyLayout.setVisibility(View.GONE);
                mLockLayout.setVisibility(View.GONE);
                mViewLayout.setVisibility(View.VISIBLE);
            }
            if(mViewState == FRAG_REAR) {
                gotoViewMode();
            }
        }
    }

    /**
     * Same as a click, but the wide pane is not reopened, the password mode is 1, and the
     * long-click popup follows on success.
     */
    public void onSketchpadFolderListFragmentItemLongClickCallBack(int pos, boolean lock) {
        if(mWideDisplay) {
            mMainLayout.closeListPane();
        }
        mFirstPageId = mFolderList.getSketchId(pos);
        mSubFirstPageId = -1;
        mProcessFolderId = -1;
        mThumbGallery.setFolderId(mFirstPageId);
        mThumbGallery.listAdapterRefresh();
        if(mFolderList.getSketchLock(mFolderList.getCurrentPos()) != 0 && SettingInfo.mPassword_off != true && (!lock || mLockLayout.getVisibility() == View.VISIBLE)) {
            if(mWideDisplay) {
                mEmptyLayout.setVisibility(View.GONE);
                mLockLayout.setVisibility(View.VISIBLE);
                mViewLayout.setVisibility(View.GONE);
                mLockText.setText(R.string.locked_file);
            }
            showPasswordInput(R.string.input_password, 1);
        } else {
            if(mWideDisplay) {
                mEmptyLayout.setVisibility(View.GONE);
                mLockLayout.setVisibility(View.GONE);
                mViewLayout.setVisibility(View.VISIBLE);
            }
            showFolderLongClickPopup();
        }
    }

    public void onSketchpadFolderGridFragmentNoView() {
        if(mViewState == FRAG_FRONT) {
            mMainLayout.showFolderFullPane();
        }
        updateActionBar();
    }

    /**
     * Mirrors the list init, but the count is read before the mStart check. Because of the
     * else-if, opening creation on an empty grid skips the rest.
     */
    public void onSketchpadFolderGridFragmentInitCallBack(int position) {
        int count = mFolderThumbList.getCount();
        if(!mStart) {
            mStart = true;
            if(mWideDisplay) {
                if(count == 0) {
                    mEmptyLayout.setVisibility(View.VISIBLE);
                    mLockLayout.setVisibility(View.GONE);
                    mViewLayout.setVisibility(View.GONE);
                    if(mDeleteMode) {
                        gotoNormalMode();
                    }
                } else if (mFolderThumbList.getSketchLock(mFolderThumbList.getCurrentPos()) != 0 && SettingInfo.mPassword_off != true) {
                    mEmptyLayout.setVisibility(View.GONE);
                    mLockLayout.setVisibility(View.VISIBLE);
                    mViewLayout.setVisibility(View.GONE);
                    mLockText.setText(R.string.locked_file);
                } else {
                    mEmptyLayout.setVisibility(View.GONE);
                    mLockLayout.setVisibility(View.GONE);
                    mViewLayout.setVisibility(View.VISIBLE);
                }
            }
            if(count == 0 && mRestart != true) {
                gotoCreate(0, false);
            } else if(mViewState == FRAG_FRONT && mFolderThumbList.getCurrentPos() < mFolderThumbList.getFolderCount()) {
                mProcessFolderId = mFolderThumbList.getFolderId(mFolderThumbList.getCurrentPos());
                mFirstPageId = -1;
                int lock = Util.getFolderLock(this, mProcessFolderId);
                if(lock != 0 && SettingInfo.mPassword_off != true) {
                    if(!mDeleteMode) {
                        mMainLayout.showWidePane();
                        mEmptyLayout.setVisibility(View.GONE);
                        mLockLayout.setVisibility(View.VISIBLE);
                        mViewLayout.setVisibility(View.GONE);
                        mLockText.setText(R.string.locked_folder);
                    }
                } else {
                    if(!mDeleteMode) {
                        mMainLayout.showSubFolderPane();
                        mEmptyLayout.setVisibility(View.GONE);
                        mLockLayout.setVisibility(View.GONE);
                        mViewLayout.setVisibility(View.VISIBLE);
                    }
                }
                mSubFolderThumbList.setFolderId(mProcessFolderId);
                mSubFolderThumbList.listAdapterRefresh();
            } else {
                mFirstPageId = mFolderThumbList.getSketchId(mFolderThumbList.getCurrentPos());
                if(mLockMode != 4) {
                    mProcessFolderId = -1;
                }
                if(mViewState == FRAG_FRONT) {
                    mThumbGallery.setFolderId(mFirstPageId);
                    mThumbGallery.listAdapterRefresh();
                }
            }
        }
        updateActionBar();
    }

    /**
     * Grid counterpart of the list item click, with the same lock rule and password mode 0.
     */
    public void onSketchpadFolderGridFragmentItemClickCallBack(int pos, boolean lock) {
        if(mWideDisplay) {
            mMainLayout.closeListPane();
        }
        mFirstPageId = mFolderThumbList.getSketchId(pos);
        mSubFirstPageId = -1;
        mProcessFolderId = -1;
        mThumbGallery.setFolderId(mFirstPageId);
        mThumbGallery.listAdapterRefresh();
        if(mWideDisplay) {
            mMainLayout.showWidePane();
        }
        if(mFolderThumbList.getSketchLock(mFolderThumbList.getCurrentPos()) != 0 && SettingInfo.mPassword_off != true && (!lock || mLockLayout.getVisibility() == View.VISIBLE)) {
            if(mWideDisplay) {
                mEmptyLayout.setVisibility(View.GONE);
                mLockLayout.setVisibility(View.VISIBLE);
                mViewLayout.setVisibility(View.GONE);
                mLockText.setText(R.string.locked_file);
            }
            showPasswordInput(R.string.input_password, 0);
        } else {
            if(mWideDisplay) {
                mEmptyLayout.setVisibility(View.GONE);
                mLockLayout.setVisibility(View.GONE);
                mViewLayout.setVisibility(View.VISIBLE);
            }
            if(mViewState == FRAG_REAR) {
                gotoViewMode();
            }
        }
    }

    /**
     * Grid counterpart of the list long click, with password mode 1.
     */
    public void onSketchpadFolderGridFragmentItemLongClickCallBack(int pos, boolean lock) {
        if(mWideDisplay) {
            mMainLayout.closeListPane();
        }
        mFirstPageId = mFolderThumbList.getSketchId(pos);
        mSubFirstPageId = -1;
        mProcessFolderId = -1;
        mThumbGallery.setFolderId(mFirstPageId);
        mThumbGallery.listAdapterRefresh();
        if(mFolderThumbList.getSketchLock(mFolderThumbList.getCurrentPos()) != 0 && SettingInfo.mPassword_off != true && (!lock || mLockLayout.getVisibility() == View.VISIBLE)) {
            if(mWideDisplay) {
                mEmptyLayout.setVisibility(View.GONE);
                mLockLayout.setVisibility(View.VISIBLE);
                mViewLayout.setVisibility(View.GONE);
                mLockText.setText(R.string.locked_file);
            }
            showPasswordInput(R.string.input_password, 1);
        } else {
            if(mWideDisplay) {
                mEmptyLayout.setVisibility(View.GONE);
                mLockLayout.setVisibility(View.GONE);
                mViewLayout.setVisibility(View.VISIBLE);
            }
            showFolderLongClickPopup();
        }
    }
}
