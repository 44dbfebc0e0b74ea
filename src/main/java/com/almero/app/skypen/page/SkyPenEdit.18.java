package com.almero.app.skypen.page;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationSet;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import com.almero.app.skypen.R;
import com.almero.app.skypen.SkyPenConst;
import com.almero.app.skypen.SkyPenFeature;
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
import com.almero.app.skypen.data.SettingInfo;
import com.almero.app.skypen.fragment.SetBrushStyleFragment;
import com.almero.app.skypen.page.customview.AddItemParent;
import com.almero.app.skypen.page.customview.AddObject;
import com.almero.app.skypen.page.customview.AddRecord;
import com.almero.app.skypen.page.customview.AddVideo;
import com.almero.app.skypen.page.customview.HandWriteEdit;
import com.almero.app.skypen.page.customview.OneHandPopup;
import java.util.List;

/**
 * Edit screen activity that handles its own listener callbacks, touches, and back and delete keys
 * for the hand-writing and item editing views.
 */
@TargetApi(19)
public class SkyPenEdit extends Activity implements AddImageListener,
        View.OnClickListener, HandWriteFrameListener, HandWriteEditListener,
        SensorEventListener, AddVideoListener, AddRecordListener,
        ColorPickerListener, ColorSpoidListener,AddObjectListener,
        AddTextListener, View.OnHoverListener, AddDrawLayerItemListener,
        DrawPenListener, TemplateDialogListener, HandWriteLayoutListener,
        SetBrushStyleFragment.Callback, OneHandPopup.OneHandPopupListener {

    private ViewGroup mMainLayout;

    private ActionBar  mActionBar;
    private Handler   mHandler;
    private Menu mMenu;

    private LinearLayout mViewOption;
    private AniPopup mSettingPopup;
    private ImageButton[] mToolBarBtn;
    private AnimationSet mSettingAniSet;

    private ViewGroup mEditMainLayout, mHandWriteLayout, mSetBrushLayout, mDrawObjectLayout, mPenSetViewLayout;
    private ViewGroup[] mEditSubLayout;

    private List<AddItemParent> mAddItems;
    private List<AddRecord> mAddRecord;
    private AddVideo mAddVideo;
    private AddObject mAddObject;
    private HandWriteEdit mHandWriteEdit;

    private int mTemplateType;
    private int mDrawLayerFocusIndex;

    private String mIntentAction, mCallInfo;

    private boolean isNaviBackEnable;
    private boolean isAniPopupShow, isAniPopupTouch, mTextInsertMode;

    private boolean mBackLock, mRunSave;

    private List<AddDrawLayerInfo> mAddDrawLayerInfo;


    /**
     * Returns 1 when a down touch closed the settings popup from outside it, otherwise -1.
     */
    private int onTouchEventHandWriteMode(MotionEvent event){
        int retVal = -1;
        // Raw coordinates are screen based, so the popup bounds below add the status bar and
        // action bar heights to layout offsets.
        float mTouchX = event.getRawX();
        float mTouchY = event.getRawY();
        int statusBarHeight = 0;

        // The visible frame's top is used as the status bar height; it stays 0 when there is no
        // window.
        Window window = getWindow();
        if ( window != null ) {
            Rect       rect      = new Rect();
            View       decorView = window.getDecorView();
            decorView.getWindowVisibleDisplayFrame(rect);
            statusBarHeight = rect.top;
        }

        // Every touch drops any pending message 2 before the event is handled.
        if ( mHandler != null ) {
            mHandler.removeMessages(2);
        }

        switch ( event.getAction() ) {
            case MotionEvent.ACTION_DOWN: {
                // Popup state 0 means closed, so only an open popup is checked here.
                if ( mSettingPopup.getPopupState() != 0 ) {
                    isAniPopupShow = true;
                    // A touch over the action bar or status bar closes the popup but still returns
                    // -1.
                    if ( mTouchY < (mActionBar.getHeight() + statusBarHeight) ) {
                        aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
                    } else {
                        int popupLeft = mEditMainLayout.getLeft()
                                + mSettingPopup.mViewLayout.getLeft();
                        int popupRight = popupLeft + mSettingPopup.mViewLayout.getWidth();
                        int popoupRealTop = mEditMainLayout.getTop()
                                + mViewOption.getHeight() + mActionBar.getHeight() + statusBarHeight;


                        // Same value as popoupRealTop; both are the top edge of the popup in
                        // screen coordinates.
                        int popupTop = mEditMainLayout.getTop()
                                + mViewOption.getHeight() + mActionBar.getHeight() + statusBarHeight;
                        int popupBottom = popupTop
                                + mSettingPopup.mViewLayout.getHeight();
                        if ( ( popupLeft <= mTouchX && mTouchX <= popupRight )
                                && ( popupTop <= mTouchY && mTouchY <= popupBottom ) ) {
                            // A touch inside the popup turns drawing off so the stroke is not
                            // passed to the hand-writing view.
                            if ( mHandWriteEdit != null )
                                mHandWriteEdit.setDrawing(false);
                        } else {

                            isAniPopupTouch = false;
                            // A touch on the option bar row just above the popup leaves the popup open.
                            if ( (mTouchX >= 0 && mTouchX <= mViewOption.getWidth())
                                    && (mTouchY >= (popoupRealTop - mViewOption.getHeight())
                                    && mTouchY <= popoupRealTop )){
                            } else {
                                aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
                                retVal = 1;
                            }
                        }
                    }
                }
                break;
            }

            // On release the popup flags are reset for the next touch.
            case MotionEvent.ACTION_UP: {
                isAniPopupShow = false;
                isAniPopupTouch = true;
                break;
            }
        }//MotionEvent end

        return retVal;
    }

    /**
     * Always returns true, so the back key is consumed even when locked or when nothing changes.
     */
    private boolean backKey(boolean isCancel){
        if ( !mBackLock && !mRunSave ) {

            // An open brush style panel is saved and closed before any other back action.
            if (mSetBrushLayout != null && mSetBrushLayout.getVisibility() == View.VISIBLE) {
                setBrushStyle();
                mSetBrushLayout.setVisibility(View.GONE);
                setBrushStyleMode(false);
            } else {
                int itemindex = getNowItemIndex();
                if (mTextInsertMode) {
                    setTextInsertMode(false);
                }
                // Closing an open popup uses up this back press; a text item (type 3) gets its
                // input focus back.
                if (mSettingPopup.getPopupState() != 0) {
                    aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
                    if(itemindex != -1 && mAddItems.get(itemindex).getItemType() == 3)
                        setTextInputFocus(true, itemindex);
                    return true;
                }

                // With navigation back disabled, the key is consumed here without any further
                // action.
                if ( !isNaviBackEnable ) {
                    return true;
                }

                // Only the first open state in this order is closed per back press.
                if (mDrawObjectLayout.getVisibility() == View.VISIBLE) {
                    closeDrawObjectView();
                } else if (mAddObject != null) {
                    removeObject();
                } else if (mEditMainLayout.getChildCount() > 1) {
                    closeSpoidMode();
                } else if (mAddItems != null && itemindex != -1 && mAddItems.get(itemindex) != null) {
                    setItemEditMode(itemindex, false);
                } else if (mHandWriteLayout.getVisibility() == View.VISIBLE
                        && mSettingPopup.getPopupState() == 0) {
                    closeHandWriteMode();
                    changeSettingValue();
                    // Leaving hand-writing mode hands orientation control back to the user.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                } else {

                    if (mAddVideo != null) {
                        // A video in edit mode only leaves edit mode; otherwise the video is
                        // halted and back goes on.
                        if (mAddVideo.getEditMode()) {
                            setVideoEditMode(false);
                            return true;
                        }
                        haltAddVideo(false);
                    }


                    if (mAddRecord != null)
                        haltAddRecord();

                    // With pen support, template type 2 and a draw layer above 0 focused, back
                    // returns to layer 0 instead of finishing the memo.
                    if (getResources().getBoolean(R.bool.pen_used) && mAddItems != null
                            && mTemplateType == 2
                            && mDrawLayerFocusIndex > 0) {

                        // Remove the added items; the index restarts after each removal so none is skipped.
                        for (int i = 0; i < mAddItems.size(); i++) {
                            // A null entry ends the removal, leaving it and any later items in the
                            // list.
                            if (mAddItems.get(i) == null)
                                break;
                            mEditSubLayout[1].removeView(mAddItems.get(i));
                            mAddItems.get(i).clearResource();
                            mAddItems.remove(i);
                            i = -1;
                        }

                        mMenu.findItem(R.id.action_add)
                                .setVisible(false);
                        mMenu.findItem(R.id.action_convertText)
                                .setVisible(true);

                        mToolBarBtn[Util
                                .findBtn(SkyPenConst.mEditToolBarId,
                                        R.id.ImgBtn_Text)]
                                .setVisibility(View.GONE);

                        mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId,
                                        R.id.ImgBtn_Draw)]
                                .setImageResource(SkyPenConst.mPenKindToolBarImageRes[1]);

                        // Assumes draw layer entries 0 and 1 exist; focus moves from 1 to 0.
                        drawLayerVisible(mDrawLayerFocusIndex, false, false);
                        drawLayerSelect(0);
                        drawLayerVisible(0, true, false);
                        mAddDrawLayerInfo.get(1).mAddDrawLayerItem
                                .setFocus(false);
                        mAddDrawLayerInfo.get(0).mAddDrawLayerItem
                                .setFocus(true);

                        mPenSetViewLayout.setVisibility(View.INVISIBLE);
                        checkDrawLayerFocus();

                        mAddDrawLayerInfo.get(0).mDrawPen
                                .setConverText(true);

                    } else {
                        // Finishes when changeCheck() is true; otherwise asks through the cancel
                        // popup unless a save is running.
                        if (changeCheck())
                            memoFinish(false);
                        else if (!mRunSave)
                            callSetCancelPopup(isCancel);
                    }
                }
            }
        }

        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Before the layout exists, or while locked or saving, every key up is consumed.
        if ( mMainLayout != null && !mBackLock && !mRunSave ) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    // A canceled back press goes to the default handling with no edit action.
                    if ((event.getFlags() & KeyEvent.FLAG_CANCELED) == KeyEvent.FLAG_CANCELED) {
                        return super.onKeyUp(keyCode, event);
                    }
                    // Checked before the hard key lock so the brush panel can still be closed.
                    if ( mSetBrushLayout != null && mSetBrushLayout.getVisibility() == View.VISIBLE ) {
                        return backKey(false);
                    }
                    // Under the hard key lock, key lock info is shown instead of going back,
                    // unless bottom touch is set, the activity came from the icon or call draw
                    // action, or there is call info.
                    if ( SkyPenFeature.USE_HARDKEY_LOCK ) {
                        if ( !SettingInfo.mBottomTouch
                                && (mIntentAction == null || (!mIntentAction
                                .contentEquals("com.almero.app.skypen.action.EDIT_ICON") && !mIntentAction
                                .contentEquals("com.almero.app.skypen.action.EDIT_CALL_DRAW")))
                                && mCallInfo == null ) {
                            callKeyLockInfo();
                            return true;
                        }
                    }
                    return backKey(false);
                case KeyEvent.KEYCODE_DEL:
                    // The delete key goes to a text item in input mode; otherwise it acts as back.
                    if(mAddItems != null && !mAddItems.isEmpty()) {
                        int idx = getNowItemIndex();
                        // Type 3 items are cast to text items; in input mode the delete key is
                        // left for text editing.
                        if(idx != -1 && mAddItems.get(idx).getItemType() == 3
                                && castAddTextItem(mAddItems.get(idx)).getInputMode())
                            return super.onKeyUp(keyCode, event);
                    }
                    return backKey(false);
                default:
                    return super.onKeyUp(keyCode, event);
            }
        }
        return true;
    }
}
