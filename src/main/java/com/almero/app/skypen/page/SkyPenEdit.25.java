package com.almero.app.skypen.page;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.Toast;
import com.almero.app.skypen.R;
import com.almero.app.skypen.SkyPenConst;
import com.almero.app.skypen.common.Util;
import com.almero.app.skypen.component.AddDrawLayerInfo;
import com.almero.app.skypen.component.AniPopup;
import com.almero.app.skypen.component.listener.AddDrawLayerItemListener;
import com.almero.app.skypen.component.listener.AddImageListener;
import com.almero.app.skypen.component.listener.AddObjectListener;
import com.almero.app.skypen.component.listener.AddRecordListener;
import com.almero.app.skypen.component.listener.AddTextListener;
import com.almero.app.skypen.component.listener.AddVideoListener;
import com.almero.app.skypen.component.listener.ColorPickerListener;
import com.almero.app.skypen.component.listener.ColorSpoidListener;
import com.almero.app.skypen.component.listener.DrawPenListener;
import com.almero.app.skypen.component.listener.HandWriteEditListener;
import com.almero.app.skypen.component.listener.HandWriteFrameListener;
import com.almero.app.skypen.component.listener.HandWriteLayoutListener;
import com.almero.app.skypen.component.listener.TemplateDialogListener;
import com.almero.app.skypen.fragment.SetBrushStyleFragment;
import com.almero.app.skypen.page.customview.AddItemParent;
import com.almero.app.skypen.page.customview.AddObject;
import com.almero.app.skypen.page.customview.AddRecord;
import com.almero.app.skypen.page.customview.AddVideo;
import com.almero.app.skypen.page.customview.OneHandPopup;
import java.util.List;

@TargetApi(19)
public class SkyPenEdit extends Activity implements AddImageListener, View.OnClickListener, HandWriteFrameListener, HandWriteEditListener,
SensorEventListener, AddVideoListener, AddRecordListener, ColorPickerListener, ColorSpoidListener, AddObjectListener, AddTextListener,
View.OnHoverListener, AddDrawLayerItemListener, DrawPenListener, TemplateDialogListener,
HandWriteLayoutListener, SetBrushStyleFragment.Callback, OneHandPopup.OneHandPopupListener {

    private static boolean LOG = false;
    private static String TAG = "SkyPenEdit";

    private Cursor mCursor;
    private String mDir;
    private int mBgIndex;
    private int mFolderId;
    private int mPosition;
    private String mIntentAction;
    private String mPageCopyDir;
    private String mCallInfo;
    private boolean mChangeCheck;
    private boolean mDragMode;
    private int mEditModeType;
    private Handler mHandler;
    private int mJumpPotision;
    private Menu mMenu;
    private int mTemplateUserId;
    private Toast mToast;
    private boolean mEditMode;
    private boolean mMoveActivity;
    private boolean mRunSave;
    private int mTemplateType;

    private int mCurrFolderIndex;
    private int mCurrIndex;
    private int mCount;

    private ViewGroup mEditMainLayout;
    private ViewGroup mEditLayout;
    private ViewGroup[] mEditSubLayout;
    private int mEditWidth;
    private int mEditHeight;

    // Icon frame
    private ImageView mIconFrameImageView;
    private int mIconFrameIndex;
    private int mIconFrameSize;

    private List<AddItemParent> mAddItems;

    // Draw
    private List<AddDrawLayerInfo> mAddDrawLayerInfo;
    private int mDrawLayerFocusIndex;

    // Popup Animation
    private AniPopup mSettingPopup;
    private AnimationSet mSettingAniSet;

    // Add Object
    private AddObject mAddObject;

    // Add Video
    private boolean mVideoAdded;
    private AddVideo mAddVideo;

    // Add Record
    private List<AddRecord> mAddRecord;

    // =============================================================================
    // Popup
    // =============================================================================
    private void procSave(int newNote, int templateType){

        // An object still being added is closed with backKey(false) before the page state is
        // committed.
        if ( mAddObject != null ) {
            backKey( false );
        }

        // A new, empty, changed page with template type 1 gets popup 3 instead of being saved.
        if ( emptyCheck(0) && !mEditMode && mChangeCheck && mTemplateType == 1) {
            savePopupNoti( 3, newNote, templateType);
        } else {
            // The settings popup is closed before item, video and record states are finalised.
            aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);

            if ( mAddObject != null) {
                mAddObject.saveObjectData();
            }
            if ( mAddItems != null ) {
                int index = getNowItemIndex();
                if ( index != -1 ) {
                    setItemEditMode( index, false );
                }
            }
            if ( mAddVideo != null ) {
                haltAddVideo( false );
                // A video view with no file behind it is removed from the third sub layout and
                // cleared, so that nothing is saved for it.
                if ( mAddVideo.getVideoFilePath() == null ) {
                    mEditSubLayout[2].removeAllViews();
                    mAddVideo.clearResource();
                    mAddVideo = null;
                    mVideoAdded = false;
                }
            }
            if ( mAddRecord != null && mAddRecord.isEmpty() == false ) {
                // Any running recording is stopped, then each record layout is redrawn for its
                // current state.
                haltAddRecord();
                for (int i = 0; i < mAddRecord.size(); i++) {
                    AddRecord rec = mAddRecord.get( i );
                    rec.setRecordLayout( rec.getRecordState() );
                }
            }

            if ( mDragMode == true ) {
                setDragMode(false);
            }

            // Navigation is shown again except for 1, 2, 4, 5 and 7, which reload the editor or
            // stay in it.
            if ( newNote != 7
                    && newNote != 4
                    && newNote != 5
                    && newNote != 2
                    && newNote != 1) {
                showHideNavi(true);
            }

            // Case 9 never calls threadSave. It goes straight to the icon capture with state 0 and
            // finish true.
            if ( newNote == 9 ) {
                toastPopupNoti( 0, true, newNote, templateType);
            } else {
                threadSave(newNote, templateType);
            }
        }
    }

    /**
     * Checks storage before anything else. When it is full only a toast is shown: nothing is saved
     * and mRunSave is left as it was.
     */
    private void threadSave(final int newNote, final int templateType){
        if ( Util.checkEmptySdcardSpace() ) {
            Util.callToast( mToast, R.string.internal_full );
        } else {
            if (LOG) {
                Log.e(TAG, "threadSave() newNote:" + newNote + ", templateType:" + templateType);
            }
            mRunSave = true;

            Util.callToast(mToast, R.string.saving);

            // Every case except 7 stops the pen on the focused draw layer and leaves spoid mode
            // before saving. This needs mDrawLayerFocusIndex to be a valid index into
            // mAddDrawLayerInfo.
            if ( newNote != 7 ) {
                if ( mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen != null ) {
                    mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen.setDrawing(false);
                }
                closeSpoidMode();
            }

            // When changeCheck() is true, save() is never called here. The progress dialog is
            // closed, any navigation is finished, and mRunSave is cleared in the same call.
            if ( changeCheck() == true ) {

                if ( mProgressDialogRun != null ) {
                    mProgressDialogRun.dismiss();
                    mProgressDialogRun = null;
                }

                // State -1 makes toastPopupNoti skip its toast and go straight to the finish or
                // reload step.
                if ( mMoveActivity ) {
                    toastPopupNoti( -1, true, newNote, templateType);
                }

                setBtnVisible( false );

                // These cases show no "saved" toast. They either reload the editor with another
                // page or show their own result.
                if (newNote == 1
                        || newNote == 2
                        || newNote == 4
                        || newNote == 5
                        || newNote == 8
                        || newNote == 11) {

                } else {
                    Util.callToast( mToast, R.string.saved );
                }

                setBtnVisible( true );
                mRunSave = false;
            } else {
                // Record buttons are hidden for the save. The handler below shows them again only
                // when newNote is 7.
                if ( mAddRecord != null && mAddRecord.isEmpty() == false ) {
                    for ( int i = 0; i < mAddRecord.size(); i++ ) {
                        AddRecord rec = mAddRecord.get(i);
                        rec.setButtonVisible( false );
                    }
                }

                setBtnVisible( false );

                // The Handler is built on the calling thread, so handleMessage runs there as well.
                // If saveValidCheck fails, no message is sent and none of this code runs.
                final Handler handler = new Handler() {
                    @Override
                    public void handleMessage( Message msg ) {
                        if (LOG) {
                            Log.e(TAG, "handleMessage() " + msg.what);
                        }
                        Bundle data = msg.getData();

                        // For the secret draw action, the first cursor row's _id is passed to
                        // editMoveVnote. savePopupNoti then gets 0 as newNote instead of the
                        // caller's value.
                        if(mIntentAction != null &&
                                mIntentAction.equals("com.almero.app.skypen.action.SECRET_EDIT_DRAW")) {

                            if(mCursor != null) {
                                mCursor.moveToFirst();
                                int id = mCursor.getInt(mCursor.getColumnIndex("_id"));
                                editMoveVnote(id);
                                savePopupNoti( data.getInt("result" ), 0, templateType);
                            }
                        } else {
                            savePopupNoti( data.getInt("result" ), newNote, templateType);
                        }

                        if ( newNote == 7 ) {
                            if ( mAddRecord != null && mAddRecord.isEmpty() == false ) {
                                for (int i = 0; i < mAddRecord.size(); i++) {
                                    AddRecord rec = mAddRecord.get(i);
                                    rec.setButtonVisible(true);
                                }
                            }
                        }
                    }
                };

                Thread threadSave = new Thread() {
                    @Override
                    public void run() {
                        // The worker thread only posts back to the UI thread. saveValidCheck() and
                        // save() therefore run on the main thread, after threadSave has returned.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (LOG) {
                                    Log.e(TAG, "threadSave run()");
                                }
                                if ( saveValidCheck(0) == true ) {
                                    int result = save();

                                    Message msg = handler.obtainMessage();
                                    Bundle data = new Bundle();
                                    data.putInt( "result", result );
                                    msg.setData( data );

                                    handler.sendMessage( msg );
                                }
                            }
                        });
                    }
                };

                threadSave.start();
                if (LOG) {
                    Log.e(TAG, "threadSave() end ");
                }
            }
        }
    }

    private void toastPopupNoti(int state, boolean finish, int newNote, int templateType) {

        // State -1 shows no toast. For newNote 1 and 2, 4, 5, 8 and 11 (case 1 falls through),
        // state 0 is silent too. Every other state uses the message from Util.getMsgToSaveState.
        if ( state != -1 ) {
            switch(newNote) {
                case 1: {
                }
                case 2:
                case 4:
                case 5:
                case 8:
                case 11:{
                    if ( state == 0 ) {
                        ;
                    } else {
                        int msg = Util.getMsgToSaveState( state );
                        Util.callToast( mToast, msg );
                    }
                } break;

                default: {
                    int msg = Util.getMsgToSaveState( state );
                    Util.callToast( mToast, msg );
                } break;
            }
        }

        Intent i = null;

        // With finish false nothing below runs, and message 4 is posted to mHandler instead.
        if ( finish ) {

            if ( newNote == 0 ) {
                memoFinish( true );
            } else if ( newNote == 7 ) {
                setBtnVisible( true );
                mMenu.findItem(  R.id.action_import).setVisible( true );
                mEditMode = true;
                mChangeCheck = true;
            } else if ( newNote == 11 ) {
                setBtnVisible( true );
                mMenu.findItem(  R.id.action_import).setVisible( true );
                mEditMode = true;
                mChangeCheck = true;
                setTitle( getString( R.string.edit ) );

                gotoCoverEdit();
            } else if ( newNote == 1 ) {
                i = new Intent ( this, SkyPenEdit.class );
                i.putExtra( "PAGE_STATE", 4 );
                i.putExtra( "FOLDER_INDEX", mFolderId );
                i.putExtra( "FIRST_PGAE_INDEX", mCurrFolderIndex );
                i.putExtra( "INDEX", mCurrIndex );
                i.putExtra( "EDIT_TYPE", 1 );
                i.putExtra( "BG_INDEX", mBgIndex );
                i.putExtra( "TEMPLATE_SET", mTemplateType);
                // Template type 15 also carries the user template id and sets EDIT_MODE to 1. The
                // same rule is repeated in every branch that builds an Intent.
                if (templateType == 15) {
                    i.putExtra("USER_TEMPLATE_ID", mTemplateUserId);
                    i.putExtra( "EDIT_MODE", 1);
                }
                if (mCallInfo != null) {
                    i.putExtra("CALL_INFO", mCallInfo);
                }
            } else if ( newNote == 2 ) {
                i = new Intent ( this, SkyPenEdit.class );
                i.putExtra( "PAGE_STATE", 4 );
                i.putExtra( "FOLDER_INDEX", mFolderId );
                i.putExtra( "FIRST_PGAE_INDEX", mCurrFolderIndex );
                i.putExtra( "INDEX", mCurrIndex );
                i.putExtra( "MEMO_COPY_FLAG", true );
                i.putExtra( "DIRECT", mPageCopyDir );
                i.putExtra( "TEMPLATE_SET", mTemplateType);
                if (templateType == 15) {
                    i.putExtra("USER_TEMPLATE_ID", mTemplateUserId);
                    i.putExtra( "EDIT_MODE", 1);
                }
                if (mCallInfo != null) {
                    i.putExtra("CALL_INFO", mCallInfo);
                }
            } else if ( newNote == 4 ) {
                reFresheCursor(0);
                // Moving to the previous page needs mPosition > 0. Otherwise i stays null and the
                // activity finishes through memoFinish(false).
                if ( mPosition > 0 ) {
                    int index = getIdByPosition( mPosition - 1 );

                    i = new Intent ( this, SkyPenEdit.class );
                    i.putExtra( "PAGE_STATE", 4 );
                    i.putExtra( "FOLDER_INDEX", mFolderId );
                    i.putExtra( "FIRST_PGAE_INDEX", mCurrFolderIndex );
                    i.putExtra( "EDIT_TYPE", newNote );
                    i.putExtra( "INDEX", index );
                    i.putExtra( "TEMPLATE_SET", mTemplateType);
                    if (templateType == 15) {
                        i.putExtra("USER_TEMPLATE_ID", mTemplateUserId);
                        i.putExtra( "EDIT_MODE", 1);
                    }
                    if (mCallInfo != null) {
                        i.putExtra("CALL_INFO", mCallInfo);
                    }
                }
            } else if ( newNote == 5 ) {
                reFresheCursor(0);
                // The next page is opened only while mCount > mPosition. Otherwise the activity
                // finishes.
                if ( mCount > mPosition ) {
                    int index = getIdByPosition( mPosition + 1 );

                    i = new Intent ( this, SkyPenEdit.class );
                    i.putExtra( "PAGE_STATE", 4 );
                    i.putExtra( "FOLDER_INDEX", mFolderId );
                    i.putExtra( "FIRST_PGAE_INDEX", mCurrFolderIndex );
                    i.putExtra( "EDIT_TYPE", newNote );
                    i.putExtra( "INDEX", index );
                    i.putExtra( "TEMPLATE_SET", mTemplateType);
                    if (templateType == 15) {
                        i.putExtra("USER_TEMPLATE_ID", mTemplateUserId);
                        i.putExtra( "EDIT_MODE", 1);
                    }
                    if (mCallInfo != null) {
                        i.putExtra("CALL_INFO", mCallInfo);
                    }
                }
            } else if ( newNote == 6 ){
                Intent shareIntent = new Intent();

                if (LOG) {
                    Log.d( TAG, " |- EXT_PAGE | " + mEditModeType );
                }
                if (mEditModeType != 2) {
                    String file = shareFileSave();
                    Uri fullUri = Uri.parse( "file://" + file );
                    if (LOG) {
                        Log.d( TAG, " |- uri : " + fullUri );
                    }
                    shareIntent.setData( fullUri );
                }
                setResult( Activity.RESULT_OK, shareIntent );
            }
            else if( newNote == 9 ){
                // When mBgIndex equals this value, the main layout gets the trans_bg drawable and
                // that value is used as the first sub layout's background colour before the
                // capture.
                if (mBgIndex == 16777215 ) {
                    mEditMainLayout.setBackgroundResource(R.drawable.trans_bg);
                    mEditSubLayout[0].setBackgroundColor( mBgIndex );
                }

                Bitmap bitmap = Util.getLayoutBitmap( mEditLayout, mEditWidth, mEditHeight );
                float tmp[] = new float[9];
                Matrix m = mEditLayout.getMatrix();
                m.getValues( tmp );

                // The capture is drawn at layout size, then scaled by the layout's current matrix
                // so crop offsets match on-screen pixels. For example, a 720x1280 layout at scale
                // 0.5 gives a 360x640 bitmap.
                Bitmap resizeBitmap = Util.bitmapResize( bitmap, (int)(mEditWidth * tmp[Matrix.MSCALE_X]),(int)(mEditHeight * tmp[Matrix.MSCALE_Y]) );

                int[] editloc = new int[2];
                mEditLayout.getLocationOnScreen(editloc);
                final int[] iconloc = new int[2];
                mIconFrameImageView.getLocationOnScreen(iconloc);
                int iconLocX = 0;
                int iconLocY = 0;

                // Offsets are clamped to 0 when the icon frame sits above or left of the edit
                // layout.
                if((iconloc[0] - editloc[0]) > 0) {
                    iconLocX = (int)(iconloc[0] - editloc[0]);
                }

                if((iconloc[1] - editloc[1]) > 0) {
                    iconLocY = (int)(iconloc[1] - editloc[1]);
                }
                // Bitmap.createBitmap throws IllegalArgumentException if the mIconFrameSize square
                // runs past the edge of resizeBitmap.
                Bitmap myCrop = Bitmap.createBitmap(resizeBitmap, iconLocX, iconLocY, mIconFrameSize, mIconFrameSize );

                // createBitmap can return its source when the crop covers the whole bitmap. The
                // source is recycled only when it is a different object, so the crop stays usable.
                if(resizeBitmap != null && !resizeBitmap.equals(myCrop)) {
                    resizeBitmap.recycle();
                }

                // mIconFrameIndex must be a valid index into SkyPenConst.mIconFrameMaskRes. With
                // no mask, no result is set, but mDir is still deleted.
                Bitmap mask = BitmapFactory.decodeResource(getResources(), SkyPenConst.mIconFrameMaskRes[mIconFrameIndex]);
                if (mask != null) {
                    // The mask is cut out of the crop with DST_OUT at 48dp by 48dp. The bitmap is
                    // returned in the "data" extra.
                    Bitmap finalBitmap = Util.cropMasking(SkyPenEdit.this,
                            myCrop, mask,
                            Util.getPxFromDip(SkyPenEdit.this, 48),
                            Util.getPxFromDip(SkyPenEdit.this, 48), PorterDuff.Mode.DST_OUT);
                    Intent iconIntent = new Intent();
                    iconIntent.putExtra("data", finalBitmap);

                    setResult(Activity.RESULT_OK, iconIntent);
                }
                Util.deleteDir(mDir);
            } else if ( newNote == 8 ) {

                // For a page that is not in edit mode, the jump target is lowered by one when the
                // current position is at or before it.
                if ( mEditMode == false ) {
                    if ( mPosition <= mJumpPotision ) {
                        mJumpPotision--;
                    }
                }

                int index = getIdByPosition( mJumpPotision );

                i = new Intent ( this, SkyPenEdit.class );
                i.putExtra( "PAGE_STATE", 4 );
                i.putExtra( "FOLDER_INDEX", mFolderId );
                i.putExtra( "FIRST_PGAE_INDEX", mCurrFolderIndex );
                i.putExtra( "EDIT_TYPE", 8 );
                i.putExtra( "INDEX", index );
                i.putExtra( "TEMPLATE_SET", mTemplateType);
                if (templateType == 15) {
                    i.putExtra("USER_TEMPLATE_ID", mTemplateUserId);
                    i.putExtra( "EDIT_MODE", 1);
                }
                if (mCallInfo != null) {
                    i.putExtra("CALL_INFO", mCallInfo);
                }
            } else {
                // Any other value opens a new page at index 0. The template type comes from the
                // parameter, not from mTemplateType.
                i = new Intent ( this, SkyPenEdit.class );
                i.putExtra( "PAGE_STATE", 4 );
                i.putExtra( "FOLDER_INDEX", mFolderId );
                i.putExtra( "FIRST_PGAE_INDEX", 0 );
                i.putExtra( "INDEX", 0 );

                i.putExtra( "TEMPLATE_SET", templateType);
                if (templateType == 15) {
                    i.putExtra("USER_TEMPLATE_ID", mTemplateUserId);
                    i.putExtra( "EDIT_MODE", 1);
                }
            }

            // The editor reloads itself in place with the new Intent and does not start a new
            // activity. clearResource() must run before init(). The focus callback is replayed by
            // hand, and mRunSave is cleared only after the reload.
            if ( i != null ) {
                if (LOG) {
                    Log.e(TAG, "toastPopupNoti()++");
                }
                clearResource();
                setIntent(i);
                init();
                onWindowFocusChanged(true);
                mRunSave = false;
            } else {
                memoFinish( false );
            }
        } else {
            mHandler.sendEmptyMessage( 4 );
        }
    }

    private ProgressDialog mProgressDialogRun;
    /**
     * One dialog is reused across calls and shown only if it is not already visible.
     */
    private void savingPopupRun(int title, int msg) {
        if ( mProgressDialogRun == null ) {
            mProgressDialogRun = new ProgressDialog(SkyPenEdit.this);
        }

        if ( mProgressDialogRun.isShowing() == false ) {
            mProgressDialogRun.setMessage( getString( msg ) );
            mProgressDialogRun.setCancelable( false );
            // The key listener returns true for every key, Back included, so the dialog cannot be
            // closed while it is showing.
            mProgressDialogRun.show();
            // Swallow all keys while saving
            mProgressDialogRun.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey( DialogInterface dialog, int keyCode, KeyEvent event ) {
                    return true;
                }
            });
        }
    }
}
