/*
 * Lets the user rename a page record (one that has a directory) or a folder record and pick its
 * cover, or name a new folder, then writes the result through SkyPenProvider. Setup reads the row
 * chosen by the launch extras and builds a 220x268 preview: it draws a frame, the picture and an
 * overlay, and clears pixels through a mask bitmap. It also fills a strip of cover choices. A
 * tapped built-in cover, or a picked image that is then cropped, replaces mCoverBitmap, and mClick
 * and mDefaultClick record what save() must write. The cover survives recreation and dual-window
 * layout swaps as a PNG in the cache directory, plus a Bundle fed back into initView. The done,
 * cancel, home and back paths delete that PNG before finishing.
 */
package com.almero.app.skypen.page;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.almero.app.skypen.R;
import com.almero.app.skypen.SkyPenConst;
import com.almero.app.skypen.SkyPenProvider;
import com.almero.app.skypen.common.RecycleUtils;
import com.almero.app.skypen.common.Util;
import com.almero.app.skypen.page.customview.lFilter;
import com.almero.app.skypen.permission.RequiredPermissionsActivity;

import java.io.File;
import java.io.IOException;

public class SkyPenCoverEdit extends Activity implements OnClickListener,
        lFilter.Callback {

    /**
     * Bundle keys shared by onSaveInstanceState, restoreInstanceState and setDualView. The cover
     * bitmap itself goes to a cache file instead of the Bundle.
     */
    private static final String BUNDLE_KEY_CLICKED = "SkyPenCoverEdit.Click";
    private static final String BUNDLE_KEY_DEFAULTCLICKED = "SkyPenCoverEdit.DefaultClick";
    private static final String BUNDLE_KEY_NAMEEDIT = "SkyPenCoverEdit.NameEdit";
    private static final String BUNDLE_KEY_EDITSTATE = "SkyPenCoverEdit.EditState";
    private static final String BUNDLE_KEY_BACKUP_ACTIVITY = "SkyPenCoverEdit.BackUpActivity";

    final static int HANDLE_EVENT_UPDATE  = 1;
    /**
     * Request codes for startActivityForResult. The first three are also stored in
     * mBackUpActivity, so a cancelled crop can reopen the same picker. GOTO_CAMERA is used by the
     * content picker in gotoCameraAlbum, and GOTO_PIC by the custom action in gotoTakePic.
     */
    public final int GOTO_CAMERA = 1;
    public final int GOTO_PIC = 2;
    public final int GOTO_SKETCHPAD_IMAGE = 3;
    public final int CROP_IMAGE = 5;

    /**
     * Full-size covers indexed by the gallery tag. Slot 0 is the add button and slot 1 the default
     * cover, which onClick draws from elsewhere, so stock entries are read from index 2 on. Kept
     * the same length and order as mCoverThumbImg.
     */
    public static final int[] mCoverImg = { R.drawable.cover_pop_plusbg, R.drawable.bookcover_01,
            R.drawable.bookcover_02, R.drawable.bookcover_03,
            R.drawable.bookcover_04, R.drawable.bookcover_05,
            R.drawable.bookcover_06, R.drawable.bookcover_07,
            R.drawable.bookcover_08, R.drawable.bookcover_09,
            R.drawable.bookcover_10, R.drawable.bookcover_11 };
    
    /**
     * Thumbnails shown in the strip, index for index with mCoverImg. initGallery shows every entry
     * except slot 1 of a page, which it replaces with the page's own MemoView.jpg.
     */
    public static final int[] mCoverThumbImg = { R.drawable.cover_pop_plusbg, R.drawable.bookcover_thumb_01,
        R.drawable.bookcover_thumb_02, R.drawable.bookcover_thumb_03,
        R.drawable.bookcover_thumb_04, R.drawable.bookcover_thumb_05,
        R.drawable.bookcover_thumb_06, R.drawable.bookcover_thumb_07,
        R.drawable.bookcover_thumb_08, R.drawable.bookcover_thumb_09,
        R.drawable.bookcover_thumb_10, R.drawable.bookcover_thumb_11 };
    /**
     * Page rows carry a dir column, read into mDir. The folder projection lacks it, so mDir stays
     * null in folder mode.
     */
    private static final String[] PROJECTION_DETAIL = new String[] {
        "_id", "name", "dir", "cover"
    };

    private static final String[] PROJECTION_FOLDER_DETAIL = new String[] {
        "_id", "name", "cover"
    };

    /**
     * True for folder records and for a new folder, false for a page. It picks the mask, the
     * compositing path and the table save() writes to.
     */
    private boolean mFolder;
    /**
     * Last layout kind applied by setDualView. Comparing against it means the layout is swapped
     * only when the window kind actually changes.
     */
    private boolean mDualWindow;
    private LinearLayout mCoverList;
    private ImageButton mCoverPreview;
    private EditText mNameEdit;
    private Button mDone;
    private Button mCancel;
    private AlertDialog mPopup;
    private ActionBar mActionBar;
    /**
     * Row ids from the launch extras, where 0 means absent. save() fills mFolderId from the insert
     * result when a new folder is created.
     */
    private int mFolderId;
    private int mPageId;
    /**
     * mClick is set once any cover is chosen and tells save() to write a cover. mDefaultClick says
     * that choice was slot 1, which save() stores as a null cover and a deleted file rather than a
     * PNG.
     */
    private boolean mClick;
    private boolean mDefaultClick = true;
    /**
     * True when an existing record was loaded, so its name is kept across recreation. When it is
     * false, initEditText clears mName so save() still treats the folder as new.
     */
    private boolean mEditState = false;

    /**
     * A non-null mName marks an existing record for save(). mOriName keeps the loaded name, so the
     * done button stays off while the text equals it and no cover was picked.
     */
    private String mName;
    private String mOriName;
    private String mDir;
    /**
     * Set between onPause and onResume, so window attribute changes in that time do not rebuild
     * the layout.
     */
    private boolean mOnPause;
    private Toast mToast;
    /**
     * Becomes true once mHandler restores focus on the name field, so later resumes leave focus
     * alone.
     */
    private boolean mKeyPadEnable;
    /**
     * mCoverBitmap holds the composed 220x268 cover that the preview shows and save() writes.
     * mMaskBitmap is drawn once per initView, and its opaque pixels are cleared out of every
     * composed cover.
     */
    private Bitmap mCoverBitmap;
    private Bitmap mMaskBitmap;
    /**
     * The picker request code behind the current crop. It is kept in the Bundle, so a cancelled
     * crop reopens that picker even after recreation.
     */
    private int mBackUpActivity;

    /**
     * Handles the delayed message posted from onResume and makes the name field focusable again.
     * The message contents are ignored. The null check covers a message that arrives after
     * onDestroy cleared mNameEdit.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(mNameEdit == null) {
                return ;
            }

            if(mNameEdit.isFocusable() == false) {
                mKeyPadEnable = true;
                mNameEdit.setFocusable(true);
                mNameEdit.setFocusableInTouchMode(true);
            }
        }
    };

    /**
     * Releases views and bitmaps. recycle() frees the pixel memory of both bitmaps, so nothing may
     * draw them after this point.
     */
    @Override
    protected void onDestroy(){
        mNameEdit = null;
        mCoverPreview = null;

        if(mCoverList != null) {
            RecycleUtils.recursiveRecycle(mCoverList);
            mCoverList.removeAllViews();
            mCoverList = null;
        }
        mName = null;
        mOriName = null;

        if (mCoverBitmap != null) {
            mCoverBitmap.recycle();
            mCoverBitmap = null;
        }

        if (mMaskBitmap != null) {
            mMaskBitmap.recycle();
            mMaskBitmap = null;
        }

        // Dismissing here keeps the dialog from outliving the activity's window.
        if (mPopup != null) {
            mPopup.dismiss();
            mPopup = null;
        }
        mDir = null;
        mDone = null;
        mCancel = null;
        mActionBar = null;
        mToast = null;

        // The whole decor view tree is handed to RecycleUtils after the named fields are dropped,
        // and then a garbage collection is requested.
        Window window = getWindow();
        if(window != null) {
            RecycleUtils.recursiveRecycle(window.getDecorView());
        }
        System.gc();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Everything below needs the views built in onCreate, and it runs only when
        // Util.getStoragePermission() does not return -1.
        if (Util.getStoragePermission() != -1) {
            // 키패드가 바로 뜨지 않도록 잠시 포커스를 막았다가 1초 후 다시 허용
            if(mKeyPadEnable == false){
                mNameEdit.setFocusable(false);
                if (mHandler != null) {
                    mHandler.sendEmptyMessageDelayed(0, 1000L);
                }
            }
            mOnPause = false;

            // The root window params are checked again on each resume, because attribute changes
            // that arrive while paused are skipped by onWindowAttributesChanged.
            if(mCoverList != null) {
                LayoutParams params = (LayoutParams) mCoverList.getRootView().getLayoutParams();
                setDualView(params);
            }
        }
    }

    @Override
    public void onPause () {
        mOnPause = true;
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // [S] 권한 요청 처리
        if( RequiredPermissionsActivity.startPermissionActivity( SkyPenCoverEdit.this ) ){
            return;
        }
        // [E] 권한 요청 처리

        setDefaultKeyMode(DEFAULT_KEYS_DISABLE);
        // The single-window layout is always set first. setDualView swaps in the dual layout later
        // if the window params call for it.
        setContentView(R.layout.cover_edit);
        // Clears the one-shot guard used by the done and cancel buttons.
        mKeyLock = false;
        mDualWindow = false;

        mActionBar = getActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setHomeButtonEnabled(true);

        // setDualView also runs initView, after each layout swap, passing its own Bundle in place
        // of the saved state.
        initView(savedInstanceState);
    }

    /**
     * Builds the views and state for the current content view. It can run again after
     * setContentView, so it reloads everything from the provider and then lets the Bundle, when
     * given, override the cover, flags and name.
     */
    public void initView(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(this);
        // The done/cancel bar is inflated separately and appended to R.id.main of whichever layout
        // is current.
        View child = inflater.inflate(R.layout.done_cancel, null);
        mDone = (Button)child.findViewById(R.id.action_button_done);
        mCancel = (Button)child.findViewById(R.id.action_button_cancel);
        mDone.setOnClickListener(doneClickListener);
        mCancel.setOnClickListener(cancelClickListener);
        LinearLayout l_main = (LinearLayout)findViewById(R.id.main);
        l_main.addView(child);

        Intent intent = getIntent();
        // Both ids default to 0 when the extra is missing, and 0 is treated as absent below.
        mFolderId = intent.getIntExtra("FOLDER_INDEX",0);
        mPageId = intent.getIntExtra("FIRST_PGAE_INDEX",0);

        // cover name editor
        mNameEdit = (EditText) findViewById(R.id.cover_name_edit);
        mNameEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mCoverPreview = (ImageButton) findViewById(R.id.cover_preview);
        mCoverList = (LinearLayout) findViewById(R.id.cover_list);

        Cursor cursor = null;

        mCoverPreview.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddPopup();
            }
        });

        // A page id wins over a folder id. With neither, the screen creates a new folder and no
        // cursor is opened.
        if (mPageId != 0) {
            mFolder = false;
            cursor = getContentResolver().query(SkyPenProvider.CONTENT_URI, PROJECTION_DETAIL, "_id = " + mPageId, null, null);
        } else if(mFolderId != 0) {
            mFolder = true;
            cursor = getContentResolver().query(SkyPenProvider.CONTENT_FOLDER_URI, PROJECTION_FOLDER_DETAIL, "_id = " + mFolderId, null, null);
        } else {
            mFolder = true;
            setTitle(R.string.add_folder);
        }

        // A missing row leaves mName null and mEditState false, which later makes save() insert a
        // folder.
        if(cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();

            mName = cursor.getString(cursor.getColumnIndex("name"));
            // A separate copy kept for the comparison in updateSaveButton.
            mOriName = new String(mName);
            if (!mFolder) mDir = cursor.getString(cursor.getColumnIndex("dir"));

            String cover = cursor.getString(cursor.getColumnIndex("cover"));

            // A stored cover path is decoded directly. If decoding yields null, the preview is
            // composed below as if no cover were set.
            if (cover != null && cover.length() > 0) { mCoverBitmap = BitmapFactory.decodeFile(cover); }
        }
        if ( mName != null ) {
            mEditState = true;
        }
        if(cursor != null) cursor.close();

        // The mask is drawn at the fixed 220x268 cover size. The loops below compute pixel &
        // ~mask. A mask pixel of 0xFFFFFFFF has complement 0, so the result is fully transparent.
        // A mask pixel of 0x00000000 has complement 0xFFFFFFFF, so the pixel is kept unchanged.
        mMaskBitmap = Bitmap.createBitmap(220, 268, Config.ARGB_8888);
        Canvas dummy = new Canvas(mMaskBitmap);
        Drawable folderMask;
        if (mFolder) {
            folderMask = getResources().getDrawable(R.drawable.skypen_thumbnail_folder_mask);
        } else {
            folderMask = getResources().getDrawable(R.drawable.skypen_thumbnail_group_mask);
        }
        folderMask.setBounds(0, 0, 220, 268);
        folderMask.draw(dummy);

        // A decoded stored cover is shown as is; otherwise the default cover is composed.
        if (mCoverBitmap != null) {
            mCoverPreview.setImageBitmap(mCoverBitmap);
        } else {
            if (mFolder) {
                // Folder default: the back frame goes straight onto the cover, and the folder
                // picture onto a separate bitmap. That bitmap is masked and drawn over the frame,
                // then the effect drawable goes on top, so the mask trims only the picture.
                Bitmap background = Bitmap.createBitmap(220, 268, Config.ARGB_8888);
                Canvas back_canvas = new Canvas(background);

                mCoverBitmap = Bitmap.createBitmap(220, 268, Config.ARGB_8888);
                Canvas canvas = new Canvas(mCoverBitmap);
                Drawable frame = getResources().getDrawable(R.drawable.skypen_thumbnail_folder_back);
                frame.setBounds(0, 0, 220, 268);
                frame.draw(canvas);

                Drawable res = getResources().getDrawable(R.drawable.thumbnail_folder);
                res.setBounds(0, 0, 220, 268);
                res.draw(back_canvas);

                for ( int ix = 0; ix < mMaskBitmap.getWidth(); ix++ ) {
                    for ( int iy = 0; iy < mMaskBitmap.getHeight(); iy++ ) {
                        background.setPixel(ix, iy, background.getPixel(ix, iy) & ~mMaskBitmap.getPixel(ix, iy));
                    }
                }
                canvas.drawBitmap(background, 0, 0, new Paint());

                frame = getResources().getDrawable(R.drawable.skypen_thumbnail_folder_effect);
                frame.setBounds(0, 0, 220, 268);
                frame.draw(canvas);

                mCoverPreview.setImageBitmap(mCoverBitmap);

                // The temporary layer is freed once it has been drawn into mCoverBitmap.
                background.recycle();
            } else {
                // Page default: the page's thumbnail.jpg is drawn inset left, top and right and
                // flush with the bottom. The whole cover is masked, then the group background
                // frame is drawn over it. If getPxFromDip(this, 6) returns 12, the bounds are 12,
                // 12, 208, 268.
                mCoverBitmap = Bitmap.createBitmap(220, 268, Config.ARGB_8888);
                Canvas canvas = new Canvas(mCoverBitmap);
                Drawable res = Drawable.createFromPath(mDir + "/thumbnail.jpg");
                res.setBounds(Util.getPxFromDip(this, 6), Util.getPxFromDip(this, 6), 220 - Util.getPxFromDip(this, 6), 268);
                res.draw(canvas);
                for ( int ix = 0; ix < mMaskBitmap.getWidth(); ix++ ) {
                    for ( int iy = 0; iy < mMaskBitmap.getHeight(); iy++ ) {
                        mCoverBitmap.setPixel(ix, iy, mCoverBitmap.getPixel(ix, iy) & ~mMaskBitmap.getPixel(ix, iy));
                    }
                }

                Drawable frame = getResources().getDrawable(R.drawable.skypen_thumbnail_group_bg);
                frame.setBounds(0, 0, 220, 268);
                frame.draw(canvas);
                mCoverPreview.setImageBitmap(mCoverBitmap);
            }
        }

        // Restoring after the default preview lets a saved cover replace it. It also puts the
        // restored flags and name in place before initEditText and updateSaveButton read them.
        if(savedInstanceState != null) {
            restoreInstanceState(savedInstanceState);
        }

        initEditText();
        initGallery();
        updateSaveButton();

    }

    /**
     * The cover bitmap is written to tempCover.png in the cache directory, not into the Bundle.
     * restoreInstanceState reads it back, and the finishing paths delete it.
     */
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(BUNDLE_KEY_CLICKED, mClick);
        outState.putBoolean(BUNDLE_KEY_DEFAULTCLICKED, mDefaultClick);
        outState.putString(BUNDLE_KEY_NAMEEDIT, mNameEdit.getText().toString());
        outState.putBoolean(BUNDLE_KEY_EDITSTATE, mEditState);
        outState.putInt(BUNDLE_KEY_BACKUP_ACTIVITY, mBackUpActivity);

        if (mNameEdit.getSelectionStart() != mNameEdit.getSelectionEnd()) {
            mNameEdit.setSelection(mNameEdit.getSelectionEnd());
        }

        if (mCoverBitmap != null) {
            String path = getCacheDir().getPath() + "/tempCover.png";
            Util.saveBitmap(mCoverBitmap, path, CompressFormat.PNG);
        }
    }

    /**
     * A present tempCover.png replaces mCoverBitmap, and the old bitmap is recycled first. The
     * name falls back to the provider value when the Bundle lacks the key.
     */
    private void restoreInstanceState(Bundle savedInstanceState) {
        String path = getCacheDir().getPath() + "/tempCover.png";
        File file = new File(path);
        if (file != null && file.exists()) {
            if (mCoverBitmap != null) {
                mCoverBitmap.recycle();
            }
            mCoverBitmap = BitmapFactory.decodeFile(path);
            if (mCoverBitmap != null) mCoverPreview.setImageBitmap(mCoverBitmap);
        }
        mClick = savedInstanceState.getBoolean(BUNDLE_KEY_CLICKED);
        mDefaultClick = savedInstanceState.getBoolean(BUNDLE_KEY_DEFAULTCLICKED);
        mName = savedInstanceState.getString(BUNDLE_KEY_NAMEEDIT, mName);
        mEditState = savedInstanceState.getBoolean(BUNDLE_KEY_EDITSTATE);
        mBackUpActivity = savedInstanceState.getInt(BUNDLE_KEY_BACKUP_ACTIVITY);
    }

    /**
     * Puts the name in the field with the caret at its end. When mEditState is false, the shown
     * text came only from a restored Bundle, so mName is cleared again to keep save() on the
     * insert path.
     */
    private void initEditText() {
        if (mName != null) {
            mNameEdit.setText(mName);
            mNameEdit.setSelection(mName.length());
            if(!mEditState) mName = null;
        }
        // The filter gets 200 and this activity as its callback. lFilterMaxLenght below is the
        // callback it reaches.
        mNameEdit.setFilters(new InputFilter[] { new lFilter(200, this)});
        // Every text change re-evaluates the done button.
        mNameEdit.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable arg0) {
                        updateSaveButton();
                    }
                });
    }

    /**
     * Done is enabled only for non-blank trimmed text, and only if a cover was chosen or the text
     * differs from the loaded name. Take a folder loaded as "Trip" with no cover tapped: "Trip "
     * trims to "Trip" and stays disabled, while "Trips" enables done. After a cover tap, any
     * non-blank text enables it.
     */
    private void updateSaveButton() {
        if (mNameEdit != null) {
            String str = mNameEdit.getText().toString().trim();
            boolean state = str.length() > 0;
            if (state) {
                state = mClick ? state : mOriName != null && mOriName.equals(str) ? false : true;
            }
            if(mDone != null) {
                mDone.setEnabled(state);
            }
        }
    }

    /**
     * Adds one item per mCoverImg entry to the list and tags each selector view with its index,
     * which onClick reads back to pick the cover. After setContentView, mCoverList refers to the
     * new layout's list, so a rebuild fills that list.
     */
    private void initGallery() {
        LayoutInflater factory = LayoutInflater.from(this);
        for (int i=0; i < mCoverImg.length; i++) {
            View view = factory.inflate(R.layout.cover_grid_item, null);
            ImageView image = (ImageView) view.findViewById(R.id.ImageItem);

            if (!mFolder && i == 1)
            {
                // For a page, slot 1 previews the page's own MemoView.jpg, scaled to 94 percent,
                // instead of a stock thumbnail.
                Drawable res = Drawable.createFromPath(mDir + "/MemoView.jpg");
                image.setImageDrawable(res);
                image.setScaleX(0.94f);
                image.setScaleY(0.94f);
            } else {
                 image.setImageResource(mCoverThumbImg[i]);
            }

            View selector = (View)view.findViewById(R.id.ImageItem_selector);
            selector.setOnClickListener(this);
            selector.setFocusable(true);
            selector.setTag(i);
            mCoverList.addView(view);
        }
    }

    /**
     * Only one dialog exists at a time. The builder runs only when mPopup is null, and the dismiss
     * listener clears mPopup so the next tap builds a fresh dialog. Item 0 opens the content
     * picker, 1 the camera action and 2 the sketch list.
     */
    public void showAddPopup() {
        if(mPopup == null) {
            mPopup = new AlertDialog.Builder(this)
                    .setTitle(R.string.user_cover_menu)
                    .setItems(R.array.add_folder_cover,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                    case 0:
                                        gotoCameraAlbum();
                                        break;
                                    case 1:
                                        gotoTakePic();
                                        break;
                                    case 2:
                                        gotoSelectSketch();
                                    default:
                                        break;
                                    }
                                }
                            }).create();

            mPopup.show();
            mPopup.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg0) {
                    mPopup = null;
                }
           });
        }
    }

    /**
     * Handles taps on gallery selectors through their integer tag, where tag 0 opens the add
     * dialog. Any other tag rebuilds mCoverBitmap from scratch with the same layering initView
     * uses. Setting mClick first lets updateSaveButton enable done for any non-blank name.
     */
    @Override
    public void onClick(View arg0) {
        int pos = (Integer) arg0.getTag();
        if (pos == 0) {
            showAddPopup();
        } else {
            mClick = true;
            updateSaveButton();

            // The old cover is recycled before being replaced. The preview is pointed at the new
            // bitmap at the end of this method.
            if (mCoverBitmap != null) mCoverBitmap.recycle();

            mCoverBitmap = Bitmap.createBitmap(220, 268, Config.ARGB_8888);
            Canvas canvas = new Canvas(mCoverBitmap);
            Drawable res; 
            // Slot 1 is the default: folders use the stock folder picture and pages their own
            // thumbnail.jpg. mDefaultClick then tells save() to clear the stored cover instead of
            // writing this bitmap. Other slots use the full-size drawable at the same index.
            if (pos == 1) {
                if (mFolder) {
                    res = getResources().getDrawable(R.drawable.thumbnail_folder);
                } else {
                    res = Drawable.createFromPath(mDir + "/thumbnail.jpg");
                }
                mDefaultClick = true;
            } else {
                mDefaultClick = false;
                res = getResources().getDrawable(mCoverImg[pos]);
            }

            if (mFolder) {
                Bitmap background = Bitmap.createBitmap(220, 268, Config.ARGB_8888);
                Canvas back_canvas = new Canvas(background);
                Drawable frame = getResources().getDrawable(R.drawable.skypen_thumbnail_folder_back);
                frame.setBounds(0, 0, 220, 268);
                frame.draw(canvas);

                res.setBounds(0, 0, 220, 268);
                res.draw(back_canvas);

                for ( int ix = 0; ix < mMaskBitmap.getWidth(); ix++ ) {
                    for ( int iy = 0; iy < mMaskBitmap.getHeight(); iy++ ) {
                        background.setPixel(ix, iy, background.getPixel(ix, iy) & ~mMaskBitmap.getPixel(ix, iy));
                    }
                }
                canvas.drawBitmap(background, 0, 0, new Paint());

                Drawable effect = getResources().getDrawable(R.drawable.skypen_thumbnail_folder_effect);
                effect.setBounds(0, 0, 220, 268);
                effect.draw(canvas);

                mCoverPreview.setImageBitmap(mCoverBitmap);
                background.recycle();
            } else {
                // Only the page's own thumbnail gets the 6 dp inset. Stock covers fill the full
                // 220x268.
                if (pos == 1) {
                    res.setBounds(Util.getPxFromDip(this, 6), Util.getPxFromDip(this, 6), 220 - Util.getPxFromDip(this, 6), 268);
                } else {
                    res.setBounds(0, 0, 220, 268);
                }

                res.draw(canvas);

                for ( int ix = 0; ix < mMaskBitmap.getWidth(); ix++ ) {
                    for ( int iy = 0; iy < mMaskBitmap.getHeight(); iy++ ) {
                        mCoverBitmap.setPixel(ix, iy, mCoverBitmap.getPixel(ix, iy) & ~mMaskBitmap.getPixel(ix, iy));
                    }
                }

                Drawable frame = getResources().getDrawable(R.drawable.skypen_thumbnail_group_bg);
                frame.setBounds(0, 0, mMaskBitmap.getWidth(), mMaskBitmap.getHeight());
                frame.draw(canvas);
             }
            mCoverPreview.setImageBitmap(mCoverBitmap);
        }
    }

    /**
     * Set by the first done or cancel tap and not cleared before finish, so a second tap while
     * finishing is ignored. onCreate resets it.
     */
    private boolean mKeyLock;

    /**
     * Writes the name and any chosen cover to the provider. For folders, a null mName means a new
     * row. It is inserted first, and its id is taken from the returned URI so the cover file can
     * be named after it. Pages always update the name by mPageId, adding the cover column only
     * when a cover was chosen.
     */
    private void save() {
        boolean edit = true;
        ContentResolver resolver = getContentResolver();
        ContentValues contentValues = new ContentValues();
        String newName = mNameEdit.getText().toString().trim();
        if(mFolder) {
            if(mName == null) {
                contentValues.put("name", newName);
                Uri uri = resolver.insert(SkyPenProvider.CONTENT_FOLDER_URI, contentValues);
                mFolderId = (int) ContentUris.parseId(uri);
                edit = false;
            }

            // A chosen default cover deletes <id>.png under .folder_cover and sets the column to
            // null. Any other chosen cover is written there as a PNG and its path stored. For
            // example, folder 7 gets .folder_cover/7.png.
            if (mClick && mCoverBitmap != null) {
                if (mDefaultClick) {
                    File file = new File(SkyPenConst.SDCARD_PATH + SkyPenConst.DEFAULT_PATH + "/.folder_cover/" + Integer.toString(mFolderId) + ".png");
                    file.delete();
                    contentValues.putNull("cover");
                    contentValues.put("name", newName);
                    resolver.update(SkyPenProvider.CONTENT_FOLDER_URI, contentValues, "_id = " + mFolderId, null);
                } else {
                    String path = SkyPenConst.SDCARD_PATH + SkyPenConst.DEFAULT_PATH + "/.folder_cover/" + Integer.toString(mFolderId) + ".png";
                    Util.makeDir(SkyPenConst.SDCARD_PATH + SkyPenConst.DEFAULT_PATH + "/.folder_cover");
                    Util.saveBitmap(mCoverBitmap, path, CompressFormat.PNG);
                    contentValues.put("cover", path);
                    contentValues.put("name", newName);
                    resolver.update(SkyPenProvider.CONTENT_FOLDER_URI, contentValues, "_id = " + mFolderId, null);
                }
            } else if (mName != null) {
                contentValues.put("name", newName);
                resolver.update(SkyPenProvider.CONTENT_FOLDER_URI, contentValues, "_id = " + mFolderId, null);
            }
        } else {
            // A page's cover file is cover.png inside the page directory, and the name is sent
            // with every page update.
            contentValues.put("name", newName);
            if (mClick && mCoverBitmap != null) {
                if (mDefaultClick) {
                    File file = new File(mDir + "/cover.png");
                    file.delete();
                    contentValues.putNull("cover");
                } else {
                    String path = mDir + "/cover.png";
                    Util.saveBitmap(mCoverBitmap, path, CompressFormat.PNG);
                    contentValues.put("cover", path);
                }
            }
            resolver.update(SkyPenProvider.CONTENT_URI, contentValues, "_id = " + mPageId, null);
        }
        // edit is false only after an insert, which picks the saved toast over the edit-complete
        // one.
        if(edit) {
            Toast.makeText(this, R.string.cover_edit_complete, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, R.string.saved, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            // The home arrow cancels like the cancel button, but without going through mKeyLock.
            case android.R.id.home:
                setResult(RESULT_CANCELED);
                deleteTempCover();
                finish();
                result = true;
                break;
            default:
                result = super.onMenuItemSelected(featureId, item);
        }
        return result;
    }

    private OnClickListener doneClickListener = new OnClickListener() {
        @Override
        public void onClick(View arg0) {
            // save() runs before finish, and the temp cover is removed only after the provider has
            // the result.
            if(mKeyLock == false) {
                mKeyLock = true;
                save();
                deleteTempCover();
                finish();
            }
        }
    };

    private OnClickListener cancelClickListener = new OnClickListener() {
        @Override
        public void onClick(View arg0) {
            if(mKeyLock == false) {
                mKeyLock = true;
                setResult(RESULT_CANCELED);
                deleteTempCover();
                finish();
            }
        }
    };

    /**
     * A DEL released while the name field has focus is consumed, so it never reaches the back
     * handling. With the field unfocused, it falls into the BACK case. A key event flagged as
     * canceled gets default handling. Otherwise the screen closes without saving, after removing
     * the temporary cover.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DEL:
                if (mNameEdit.isFocused()) {
                    result = true;
                    break;
                }
            case KeyEvent.KEYCODE_BACK:
                if( (event.getFlags()&KeyEvent.FLAG_CANCELED) == KeyEvent.FLAG_CANCELED ) {
                    result = super.onKeyUp(keyCode, event);
                    break;
                }
                deleteTempCover();
                this.finish();
                result = true;
                break;
            default:
                result = super.onKeyUp(keyCode, event);
        }
        return result;
    }

    /**
     * Starts whatever activity handles this custom action, with return-data set. Each picker
     * stores its request code in mBackUpActivity before launching, and a failure to start is only
     * logged.
     */
    public void gotoTakePic() {
        try {
            mBackUpActivity = GOTO_PIC;
            String packageName = "almero.SKYCamera.action.ATTACH_CONTENTS_CAMERA";
            Intent intent = new Intent(packageName);
            intent.putExtra("return-data", true);
            startActivityForResult(intent, GOTO_PIC);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for any local image through ACTION_GET_CONTENT. The result comes back under
     * GOTO_CAMERA.
     */
    public void gotoCameraAlbum() {
        try {
            mBackUpActivity = GOTO_CAMERA;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            startActivityForResult(intent, GOTO_CAMERA);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens SkyPenPickList with the sketch action, so the user picks an image from the app's own
     * sketches.
     */
    public void gotoSelectSketch() {
        try {
            mBackUpActivity = GOTO_SKETCHPAD_IMAGE;
            Intent intent = new Intent(this, SkyPenPickList.class);
            intent.setAction("com.almero.app.skypen.action.SKETCH_PIC");
            intent.setType("image/*");
            startActivityForResult(intent, GOTO_SKETCHPAD_IMAGE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Launches the crop action only when checkImageFile can decode the image. The aspect extras
     * use the mask size, 220:268, so the crop matches the cover shape. The output goes to Crop.jpg
     * via getCropUri, and onActivityResult reads it back under the request code passed in.
     */
    public void gotoCropImage( int BackType, Uri uri ){
        if( checkImageFile(uri) ){
            int width = mMaskBitmap.getWidth();
            int height = mMaskBitmap.getHeight();
            
            try {
                Intent intent = new Intent("com.android.camera.action.CROP");
                intent.setDataAndType(uri, "image/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra("crop", "true");
                intent.putExtra("aspectX", width);
                intent.putExtra("aspectY", height);
                intent.putExtra("noFaceDetection", true);

                intent.putExtra("scale", true);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, getCropUri());
                intent.putExtra("outputFormat", CompressFormat.JPEG.toString());
                startActivityForResult(intent, BackType);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }        
    }     

    /**
     * Creates Crop.jpg empty before the crop runs, so the crop activity has a file to write to. An
     * IOException here is swallowed. A file still at length 0 afterwards is treated by
     * onActivityResult as no result.
     */
    public Uri getCropUri(){
    	String FilePath = cropFilePath();
    	File cropFile = new File(FilePath);
    	try {
			cropFile.createNewFile();
		} catch (IOException e) {
			e.getStackTrace();
		}
    	return Uri.fromFile(cropFile);
    }

    /**
     * Makes sure the app directory exists and returns the same fixed path every time, so only one
     * crop result exists at once.
     */
    public String cropFilePath(){
    	File file = new File(SkyPenConst.SKYPEN_PATH);
    	if(file.isDirectory() == false)
    		file.mkdirs();
    	String FilePath = SkyPenConst.SKYPEN_PATH+"/Crop.jpg";
    		
    	return FilePath;
    }
    
    /**
     * Answers whether the URI points to something BitmapFactory can decode from a file path.
     * Content URIs from the listed photo, email, downloads and external storage authorities are
     * accepted without a decode. Media documents are mapped to a file path through MediaStore, and
     * other content URIs through their DATA column. A null URI or path returns false.
     */
    public boolean checkImageFile(Uri uri){
        boolean returnValue = true;

        if( uri != null && uri.toString() != null && uri.getPath() != null ){
            String Token = (uri.toString());
            String filepath = uri.getPath();
  
            if (Token.indexOf("content://") >= 0) {
                if( Token.indexOf("//com.android.gallery3d.provider/picasa/item/") >=0 ){
                    return true;
                }
                if ( Token.indexOf("//com.google.android.apps.photos.content/") >=0 
                        || Token.indexOf("//com.android.email.attachmentprovider/") >=0 ){
                        return true;
                }                
                else if(Token.indexOf("//com.android.providers.downloads.documents") >=0 ){
                    return true;
                }                
                else if(Token.indexOf("//com.android.externalstorage.documents") >=0 ){
                    return true;
                }
                else if (Token.indexOf("//com.android.providers.media.documents") >= 0) {
                    String wholeID = DocumentsContract.getDocumentId(uri);
            
                    // Media document ids have the form type:rowid, so "image:42" gives "42" for
                    // the _ID lookup.
                    String id = wholeID.split(":")[1];
                    
                    String[] column = {MediaStore.Images.Media.DATA};     
                    String sel = MediaStore.Images.Media._ID+ "= ?";
                    
                    Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column, sel, new String[] { id }, null);
                    if (c.getCount() == 0) {
                        c.close();
                        return false;
                    }
                    c.moveToNext();
                    filepath = c.getString(c.getColumnIndex(MediaStore.Images.Media.DATA));
                    c.close();
                } else {
                    Cursor c = getContentResolver().query(uri, null, null, null, null);
                    if (c == null) {
                        return false;
                    }
                    try {
                        int col = c.getColumnIndex(MediaStore.Images.Media.DATA);
                        // No row, or no DATA column, means there is no path to decode.
                        if (!c.moveToNext() || col < 0) {
                            return false;
                        }
                        filepath = c.getString(col);
                    } finally {
                        c.close();
                    }
                }
            }
            // A sample size of 128 decodes a tiny version, which is enough to tell an image from
            // anything else. A 4000x3000 photo decodes at about 31x23.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 128;
            Bitmap bitmap = BitmapFactory.decodeFile(filepath, options);
            if( bitmap == null ){
                returnValue = false;
            }
        }else{
            returnValue = false;
        }
        
        return returnValue;
    } 
    
    /**
     * Each of the three picker results is turned into a URI the crop activity can open and sent to
     * gotoCropImage under CROP_IMAGE. A cancelled crop reopens the picker stored in
     * mBackUpActivity, so the user goes back to choosing. A successful crop composes Crop.jpg into
     * the cover.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Uri uri ;
    
        switch (requestCode) {
        case GOTO_CAMERA:
        case GOTO_PIC:
        case GOTO_SKETCHPAD_IMAGE:
            // A cancel or empty data leaves the current cover untouched.
            if(null == data || resultCode == RESULT_CANCELED)
                 break;
            
            uri = data.getData();
            Log.d( "Vnote", "uri : "+ (uri != null ? uri.getPath() : null));
            if( uri != null && uri.toString() != null ) {
                String Token = (uri.toString());
                
                // A media document id such as "image:42" becomes the external images content URI
                // with 42 appended.
                if(  Token.indexOf("//com.android.providers.media.documents") >=0 ){
                    String wholeID = DocumentsContract.getDocumentId(uri);
                    String id = wholeID.split(":")[1];
                    Uri external_images_uri = MediaStore.Images.Media.getContentUri("external");
                    String ext_img_uri = external_images_uri.toString() + "/" + id;
                    uri = Uri.parse(ext_img_uri);                    
                }
                else if(Token.indexOf("//com.android.providers.downloads.documents") >=0 ){
                    String id = DocumentsContract.getDocumentId(uri);
                    // A downloads document id is read as a number and appended to the public
                    // downloads content URI.
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                    uri = (Uri)contentUri;
                }
                else if(Token.indexOf("//com.android.externalstorage.documents") >=0 ){
                    String docId = DocumentsContract.getDocumentId(uri);        
                    String[] split = docId.split(":");
                    
                    String type = split[0];
                    // A "primary:DCIM/a.jpg" id maps to DCIM/a.jpg under the external storage
                    // directory. Other volumes use Util.getSdStorageDirectory, and when that
                    // returns null the URI is dropped, so checkImageFile rejects it.
                    if( "primary".equalsIgnoreCase(type) ){
                        uri =  Uri.fromFile( new File(Environment.getExternalStorageDirectory() + "/" + split[1]));
                    }    
                    else {
                        File SdFile = Util.getSdStorageDirectory(this);
                        if( SdFile != null ) {
                            String filepath = SdFile.getAbsolutePath();
                            uri =  Uri.fromFile( new File(filepath + "/" + split[1]));
                        }
                        else
                            uri = null;
                    }
                }
                else if (Token.indexOf("//data/safe_contents/V_Note/Vnote") >= 0) {
                    // Files under this shared path are first copied to Ori.jpg in the app
                    // directory, and the crop works on the copy.
                    uri = shareFileSave(uri);
                } else if (Token.indexOf("/DCIM/Camera") >= 0){
                    // A camera file path is looked up in MediaStore by its _data value, and the
                    // first column's int becomes the id of a content URI. With no match, the file
                    // URI is kept.
                    String filePath = uri.getPath();

                    Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                            , null, "_data = ?", new String[] { filePath }, null);
                    if (c != null) {
                        if (c.moveToNext()) {
                            int id = c.getInt(0);
                            uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                        }
                        c.close();
                    }
                }
                gotoCropImage( CROP_IMAGE , uri);
            }
            break;
        case CROP_IMAGE:
            // Cancelling the crop goes back to the same picker. If mBackUpActivity holds none of
            // the three codes, nothing happens.
            if (resultCode == RESULT_CANCELED) {
                if( mBackUpActivity == GOTO_PIC ) {
                    gotoTakePic();
                }
                else if( mBackUpActivity == GOTO_CAMERA ) {
                    gotoCameraAlbum();
                }
                else if( mBackUpActivity == GOTO_SKETCHPAD_IMAGE ) {
                    gotoSelectSketch();
                }
                
            } else if (resultCode == RESULT_OK) {
                try {
                	
                    String FilePath =cropFilePath();
                	File cropFile = new File(FilePath);
                	// A length above 0 separates a written crop from the empty file getCropUri
                	// created.
                	Drawable res = cropFile.length() > 0 ? Drawable.createFromPath(FilePath) : null;
                	if( cropFile.exists() && res != null){
                		if (mCoverBitmap != null) {
                        	mCoverBitmap.recycle();
                    	}
                        // Same layering as initView and onClick, except the cropped picture is
                        // stretched over the full mask size for both folders and pages.
                        mCoverBitmap = Bitmap.createBitmap(mMaskBitmap.getWidth(), mMaskBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(mCoverBitmap);
                        // Folder/Page 구분에 따라 이미지 scaling 처리
                        if (mFolder) {
                            Bitmap background = Bitmap.createBitmap(220, 268, Config.ARGB_8888);
                            Canvas back_canvas = new Canvas(background);
                            Drawable frame = getResources().getDrawable(R.drawable.skypen_thumbnail_folder_back);
                            frame.setBounds(0, 0, 220, 268);
                            frame.draw(canvas);
                            res.setBounds(0, 0, mMaskBitmap.getWidth(), mMaskBitmap.getHeight());
                            res.draw(back_canvas);
                            for ( int ix = 0; ix < mMaskBitmap.getWidth(); ix++ ) {
                                for ( int iy = 0; iy < mMaskBitmap.getHeight(); iy++ ) {
                                    background.setPixel(ix, iy, background.getPixel(ix, iy) & ~mMaskBitmap.getPixel(ix, iy));
                                }
                            }
                            canvas.drawBitmap(background, 0, 0, new Paint());
                            frame = getResources().getDrawable(R.drawable.skypen_thumbnail_folder_effect);
                            frame.setBounds(0, 0, 220, 268);
                            frame.draw(canvas);
                            
                            mCoverPreview.setImageBitmap(mCoverBitmap);
                            background.recycle();
                        } else {
                            res.setBounds(0, 0, mMaskBitmap.getWidth(), mMaskBitmap.getHeight());
                            res.draw(canvas);
                            for ( int ix = 0; ix < mMaskBitmap.getWidth(); ix++ ) {
                                for ( int iy = 0; iy < mMaskBitmap.getHeight(); iy++ ) {
                                    mCoverBitmap.setPixel(ix, iy, mCoverBitmap.getPixel(ix, iy) & ~mMaskBitmap.getPixel(ix, iy));
                                }
                            }
                            Drawable frame = getResources().getDrawable(R.drawable.skypen_thumbnail_group_bg);
                            frame.setBounds(0, 0, mMaskBitmap.getWidth(), mMaskBitmap.getHeight());
                            frame.draw(canvas);
                        }
                        mCoverPreview.setImageBitmap(mCoverBitmap);
                        // Counts as a non-default cover choice, so save() writes this bitmap as a
                        // PNG.
                        mClick = true;
                        mDefaultClick = false;
                        updateSaveButton();
                        // The crop file is deleted once drawn, so the next crop starts from an
                        // empty slot.
                        cropFile.delete();
                	}else{
                		Toast.makeText(this, R.string.not_image, Toast.LENGTH_SHORT).show();
                	}
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, R.string.not_image, Toast.LENGTH_SHORT).show();
                }
                
                // Ori.jpg, the copy made by shareFileSave, is removed after any OK crop, whether
                // or not composing worked.
                File orgFile = new File(SkyPenConst.SKYPEN_PATH+"/Ori.jpg");
                if( orgFile != null && orgFile.exists()){
                    orgFile.delete();
                }
            }
           break;
        default:
            break;
        }
    }
    
    /**
     * Reuses a single Toast, so repeated calls update one message instead of queueing new toasts.
     * With finish true, it returns RESULT_OK and closes the screen.
     */
    private void popupNoti(int title, int msg, boolean finish) {
        if(mToast == null) {
            mToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        }
        if(mToast != null) {
            mToast.setText(msg);
            mToast.show();
        }
        if(finish) {
            Intent intent = new Intent();
            this.setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }
    @Override
    public void lFilterMaxLenght() {
        popupNoti(R.string.information, R.string.input_limit, false);
    }

    @Override
    public void onWindowAttributesChanged(LayoutParams params) {
        super.onWindowAttributesChanged(params);
        if( mOnPause == false ) {
            setDualView( params );
        }
    }

    /**
     * Treats window params with a positive width and height as the dual-window state. On a change,
     * it snapshots the flags, name and cover the same way onSaveInstanceState does. It then swaps
     * the layout and replays initView with that Bundle, which reloads the provider row and applies
     * the snapshot through restoreInstanceState.
     */
    private void setDualView(LayoutParams params) {
        boolean isDualView = params != null && params.width > 0 && params.height > 0;
        if (mDualWindow != isDualView) {
            Bundle outState = new Bundle();

            outState.putBoolean(BUNDLE_KEY_CLICKED, mClick);
            outState.putBoolean(BUNDLE_KEY_DEFAULTCLICKED, mDefaultClick);
            outState.putBoolean(BUNDLE_KEY_EDITSTATE, mEditState);
            outState.putInt(BUNDLE_KEY_BACKUP_ACTIVITY, mBackUpActivity);

            if (mNameEdit != null) {
                outState.putString(BUNDLE_KEY_NAMEEDIT, mNameEdit.getText().toString());
                if (mNameEdit.getSelectionStart() != mNameEdit.getSelectionEnd()) {
                    mNameEdit.setSelection(mNameEdit.getSelectionEnd());
                }
            }
            if (mCoverBitmap != null) {
                String path = getCacheDir().getPath() + "/tempCover.png";
                Util.saveBitmap(mCoverBitmap, path, CompressFormat.PNG);
            }

            // Updated before initView runs, so nested window attribute callbacks see the new state
            // and do not trigger another swap.
            mDualWindow = isDualView;
            if (mDualWindow) {
                setContentView(R.layout.cover_edit_dual);
            } else {
                setContentView(R.layout.cover_edit);
            }
            initView(outState);
            if (mNameEdit != null) { mNameEdit.requestFocus(); }
        }
    }

    /**
     * Removes the cover snapshot, so a later restore does not pick up this session's cover.
     */
    private void deleteTempCover() {
        File file = new File(getCacheDir().getPath() + "/tempCover.png");
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Copies the shared file to Ori.jpg in the app directory and returns a file URI for the copy.
     * If the copy fails it returns null, which checkImageFile then rejects.
     */
    private Uri shareFileSave(Uri uri) {
        
        File file = new File(SkyPenConst.SKYPEN_PATH);
        if(file.isDirectory() == false)
            file.mkdirs();
        
        File srcFile = new File(uri.getPath());
        File desFile = new File(SkyPenConst.SKYPEN_PATH+"/Ori.jpg");
        
        if( srcFile != null && desFile != null && Util.copyFile(srcFile, desFile)){
            return Uri.fromFile(desFile);
        }
        
        return null;

    }
}
