package com.almero.app.skypen.page;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.SensorEventListener;
import android.os.Build;
import android.view.Menu;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.almero.app.skypen.R;
import com.almero.app.skypen.SkyPenConst;
import com.almero.app.skypen.SkyPenFeature;
import com.almero.app.skypen.common.Util;
import com.almero.app.skypen.component.AddDrawLayerInfo;
import com.almero.app.skypen.component.DrawData;
import com.almero.app.skypen.component.DrawDataPoint;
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
import com.almero.app.skypen.page.customview.AddRecord;
import com.almero.app.skypen.page.customview.AddText;
import com.almero.app.skypen.page.customview.AddVideo;
import com.almero.app.skypen.page.customview.HandWriteFrame;
import com.almero.app.skypen.page.customview.OneHandPopup;
import java.util.List;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class SkyPenEdit extends Activity implements AddImageListener, 
                                                    View.OnClickListener, 
                                                    HandWriteFrameListener, 
                                                    HandWriteEditListener, 
                                                    SensorEventListener, 
                                                    AddVideoListener, 
                                                    AddRecordListener, 
                                                    ColorPickerListener, 
                                                    ColorSpoidListener, 
                                                    AddObjectListener, 
                                                    AddTextListener, 
                                                    View.OnHoverListener, 
                                                    AddDrawLayerItemListener, 
                                                    DrawPenListener,
                                                    TemplateDialogListener,
                                                    HandWriteLayoutListener,
                                                    SetBrushStyleFragment.Callback,
                                                    OneHandPopup.OneHandPopupListener{
    
    private HandWriteFrame mHandWriteFrame;
    
    private ActionBar mActionBar;
    
    private ViewGroup mEditMainLayout;
    private ViewGroup mEditLayout;
    private ViewGroup mSetBrushLayout;
    private ViewGroup mMainLayout;
    private String mBackupTitle;

    private boolean mBackLock;
    
    private int mCanvasWidth;
    private int mCanvasHeight;
    
    private int mBackupPenMode;
    private int mBackupPen;
    
    private Toast mToast;
    
    private ViewGroup mPageInfoSubLayout;
    
    private ImageButton[] mSubMenuBtn;
    private ImageButton[] mToolBarBtn;
    private ImageView[] mPenKindBtn;
    
    private LinearLayout mViewOption;
    
    private TextView mZoomInfo;

    private Menu mMenu;
    
    private SetBrushStyleFragment mSetBrushFragment;
    
    private boolean isHandWriteMode = false;
    private int mDrawLayerFocusIndex;
    
    private int mEditModeType;
    
    private float mTransX,mTransY,mTransXOffset;
    private float mZoom;
    private float mTempZoom;
    private float mMinZoom;
    
    private List<AddDrawLayerInfo> mAddDrawLayerInfo = null;
    
    private List<AddRecord> mAddRecord = null;
    private AddVideo mAddVideo = null;
    
    private boolean mTextInsertMode;
    private int mEditWidth;
    private int mEditHeight;
    
    private Bitmap mLayoutBmp;
    /**
     * Media counts as busy when any recording is in state 1 or 3 or the video is playing. Every
     * other record state passes.
     */
    private boolean checkValidMediaState()
    {
        if(mAddRecord != null && !mAddRecord.isEmpty()){
            for(int j=0; j < mAddRecord.size(); j++){
                if(mAddRecord.get(j).getRecordState() == 1
                        || mAddRecord.get(j).getRecordState() == 3) {
                    return false;
                }
            }            
        }
        
        if(mAddVideo != null && mAddVideo.isPlayingNow()){
            return false;
        }
        
        return true;
    }
    
    /**
     * Scales the edit layout to zoomRate, clamped to [mMinZoom, 6.0], keeping the zoom centred on
     * the old centre. It then nudges mTransX and mTransY so no gap opens at the page edges, and
     * refreshes the percentage label.
     */
    private void setZoomInOut(float zoomRate, int type) {
        float rx = 0, ry = 0;
        boolean trans = false;
        float layoutW = mEditMainLayout.getWidth();
        float layoutH = getViewHeight();
        
        // A zero mTempZoom means no zoom has been staged yet, so it is seeded from the committed
        // mZoom.
        if(Float.compare(mTempZoom , 0) == 0) {
            mTempZoom = mZoom;
        }
        float naviBarW = 0;
        float naviBarH = 0;
        if(SkyPenFeature.USE_HIDE_NAVIBAR) {
            int display = getWindowManager().getDefaultDisplay().getOrientation();
            if(display == Surface.ROTATION_90 || display == Surface.ROTATION_270) {
                if(checkHideNavi()) {
                    naviBarW = Util.getPxFromDip(this, getResources().getInteger(R.integer.NAVI_LAND_WIDTH));
                    naviBarH = 0;
                }
            } else {
                if(SkyPenFeature.USE_FULL_EDIT) {
                    if(checkHideNavi()) {
                        naviBarH = Util.getPxFromDip(this, getResources().getInteger(R.integer.NAVI_PORT_HEIGHT));
                    }
                } else {
                    int height = getResources().getInteger(R.integer.CANVAS_HEIGHT);
                    int width = getResources().getInteger(R.integer.CANVAS_WIDTH);
                    if(checkHideNavi()) {
                        if(width == 0 && height == 0) {
                            naviBarH+=(Util.getPxFromDip(this, 10)-5);
                        } else {
                            naviBarH = 0;
                        }
                    } else {
                        if(width == 0 && height == 0) {
                            naviBarH -= (mPageInfoSubLayout.getHeight() - Util.getPxFromDip(this, 10)+5);
                            if(SkyPenFeature.USE_SELECTABLE_NAVIBAR_SHOW && Util.getNavigationType(this) == 1) {
                                naviBarH += Util.getPxFromDip(this, Util.getNaviHeight(this));
                            }
                        } else {
                            // naviBarH may go negative here, which shrinks the usable height
                            // instead of growing it.
                            naviBarH -=(Util.getPxFromDip(this, getResources().getInteger(R.integer.NAVI_PORT_HEIGHT)) + 1);
                        }
                    }
                }
            }

        }
        
        layoutW += naviBarW;
        layoutH += naviBarH;
        
        // Old scaled size, taken before mTempZoom is overwritten. It is needed for the centre
        // shift below.
        float ws = (mEditWidth * mTempZoom);
        float hs = (mEditHeight * mTempZoom);

        mTempZoom = zoomRate;
        
        if(mTempZoom > 6.0F) {
            mTempZoom = 6.0F;
        }
        
        // If mMinZoom is above 6.0, mMinZoom wins, because this check runs after the upper clamp.
        if(mTempZoom < mMinZoom) {
            mTempZoom = mMinZoom;
        } else {
            if(mTempZoom > 6.0F) {
                mTempZoom = 6.0F;
            }
        }
        
        float wd = (mEditWidth * mTempZoom);
        float hd = (mEditHeight * mTempZoom);
        
        float[] mTmpFloats = new float[9];
        
        Matrix matrix = mEditLayout.getMatrix();
        matrix.getValues(mTmpFloats);

        // Indices 2 and 5 of an android Matrix are its X and Y translation.
        float l = mTmpFloats[2];
        float t = mTmpFloats[5];

        // Moves the left edge by half the size change so the centre stays put. With mEditWidth
        // 800, going from zoom 1 to 2 gives ws 800 and wd 1600, so l moves 400 to the left.
        if(wd > ws) {
            l-=((wd - ws)/2);
        } else {
            l+=((ws - wd)/2);
        }

        if(hd > hs) {
            t-=((hd - hs)/2);
        } else {
            t+=((hs - hd)/2);
        }
        // The left edge must not pass mTransXOffset. Otherwise, when the content is wider than the
        // layout, a gap on the right is closed by the amount layoutW - l - wd.
        if(l > mTransXOffset) {
            rx = l - mTransXOffset;
            mTransX-=rx;
            trans = true;
        } else if(layoutW <= wd) {
            if(Math.abs(l - layoutW) > wd) {
                rx = Math.abs(l - layoutW + wd);
                mTransX+=rx;
                trans = true;
            } 
        } else if(mTransXOffset > 0 && (layoutW - mTransXOffset) > (wd + l)) {
            if(l > 0) {
                rx = ((layoutW - mTransXOffset) - wd  - l)/2;
                mTransX+=(rx);
                if(mTransX > mTransXOffset) {
                    mTransX = mTransXOffset;
                }
                trans = true;
            }
        }

        // A gap above the content is removed first. Otherwise a gap below it, t + hd < layoutH, is
        // closed.
        if(t > 0) {
            ry = t;
            mTransY-=ry;
            trans = true;
        } else {
            if(Math.abs(t - layoutH) > hd) {
                ry = Math.abs(t - layoutH + hd);
                mTransY+=ry;
                trans = true;
            }
        }
        
        // Only types 2 and 3 show a toast, and only when the zoom actually changed.
        if(mZoom > mTempZoom) {
            switch(type) {
            case 2:
                Util.callToast(mToast, R.string.zoom_out);
                break;
            case 3:
                Util.callToast(mToast, R.string.motion_zoom_out);
                break;
            default:
                break;
            }
        } else if (mZoom < mTempZoom ) {
            switch(type) {
            case 2:
                Util.callToast(mToast, R.string.zoom_in);
                break;
            case 3:
                Util.callToast(mToast, R.string.motion_zoom_in);
                break;
            default:
                break;
            }
        }
        setZoomData(trans);
        // The label is relative to mMinZoom and truncated. A zoom of 1.5 with mMinZoom 0.75 shows
        // "200%".
        mZoomInfo.setText((int)((mTempZoom/mMinZoom)*100) + "%");
    }

    @Override
    public void setErasePath(Path path, Paint paint) {
        // The frame's top-left is mapped to page coordinates first, then scaled for FHD memory
        // save. The int compound assignment truncates the product.
        int x = mHandWriteFrame.getFrameLeft();
        int y = mHandWriteFrame.getFrameTop();
        Point pos = getTransCoordi(x, y, false);
        x = pos.x;
        y = pos.y;
        if(SkyPenFeature.USE_FHD_MEMORYSAVE) {
            x*=SkyPenFeature.mFhdSaveR;
            y*=SkyPenFeature.mFhdSaveR;
        }
        // Offsets the caller's Path in place, from frame-local to layer coordinates.
        path.offset(x, y);
        mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen.addErasePath(path, paint);
        setHandEditBg();
    }

    @Override
    public void callHandEditErase(Path path, Paint paint) {
    }

    
    @Override
    public void setErasePoint(float x, float y, DrawData drawdata) {
        // With no frame or no drawdata, nothing is erased and drawdata is left untouched.
        if(mHandWriteFrame != null && drawdata != null) {
            int px = mHandWriteFrame.getFrameLeft();
            int py = mHandWriteFrame.getFrameTop();
            Point pos = getTransCoordi(px, py, false);
            px = pos.x;
            py = pos.y;
            if(SkyPenFeature.USE_FHD_MEMORYSAVE) {
                px*=SkyPenFeature.mFhdSaveR;
                py*=SkyPenFeature.mFhdSaveR;
            }
            
            // Shift the points into page coordinates; points in touch state 2 are dropped
            for(int i = drawdata.pos.size()-1; i >= 0; i--) {
                int posx = (int) drawdata.pos.get(i).x;
                int posy = (int) drawdata.pos.get(i).y;
                int touch = (int) drawdata.pos.get(i).touchState;
                if(touch == 2) {
                    drawdata.pos.remove(i);
                } else {
                    posx+=px;
                    posy+=py;
                    drawdata.pos.remove(i);
                    DrawDataPoint transPoint = new DrawDataPoint(posx, posy, touch);
                    drawdata.pos.add(i, transPoint);
                }
            }
            // x and y are frame-local and are not shifted by the loop, so the frame offset is
            // added here. The caller's drawdata has already been rewritten.
            mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen.addErasePoint(px+x, py+y, drawdata);
        }
        
    }

    @Override
    public void callHandEditErase(float x, float y, DrawData drawdata) {
    }

    @Override
    public void moveStartPos(AddText item, float px, float py) {
        if(item != null) {
            int top = 0;
            Window window = getWindow();
            // Without a window the status area is taken as 0.
            if(window != null) {
                Rect rect = new Rect();
                
                window.getDecorView().getWindowVisibleDisplayFrame(rect);
                top = rect.top;
            }
            float x = px, y = py;
            // Maps a screen touch to the page: two 23dp rows scaled by zoom, the action bar and
            // the status area are removed from y, and 25dp scaled by zoom from x. For example, py
            // 500 at density 2, zoom 1, an action bar of 96 and a top of 50 gives y 262.
            float h = Util.getPxFromDip(this, 23)*2*mZoom;
            
            y -= h;
            y -= mActionBar.getHeight();
            y -= top;
            x -= Util.getPxFromDip(this, 25)*mZoom;
            
            Point pos = getTransCoordi((int)x, (int)y,false);
            
            item.setStartPos(pos.x, pos.y, true);
            
        }
    }

    private void setEditSize() {
        int width = mCanvasWidth;
        int height = mCanvasHeight;
        
        // Above 800 wide or 1054 high, with USE_CANVAS_LIMIT on, both sides are cut to 70% and
        // truncated. For example, 1080x1920 becomes 756x1344.
        if(mCanvasWidth > 800 || mCanvasHeight > 1054){
            if(SkyPenFeature.USE_CANVAS_LIMIT){
                width = (int)(width * 0.7f);
                height = (int)(height * 0.7f);
            }
        }
        
        mEditWidth = width;
        mEditHeight = height;
        
        // The bitmap is created once only. A later size change keeps the old bitmap, and zero
        // sizes create none.
        if(mLayoutBmp == null && mEditWidth > 0 && mEditHeight > 0) {
            mLayoutBmp = Bitmap.createBitmap(mEditWidth, mEditHeight, Bitmap.Config.ARGB_8888);
        }
    }
    
    /**
     * The in-memory setting is always updated. The database is written only once the settings DB
     * exists.
     */
    private void saveShakeState(boolean state){
        SettingInfo.setShakeClear(state);
        if(Util.getSettingDbCreate(this)){
            Util.setShakeStateDbUpdate(this, SettingInfo.getShakeClear());            
        }
    }
    
    /**
     * Modes 0 and 1 show the navigation bar. Any other value hides the three navigation buttons
     * and clears bit 0x10 of oemFlags on API levels above 15.
     */
    private void setNaviBar(int navi){
        if(navi == 0 || navi == 1) {
            showHideNavi(true);
        } else {
            mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_NaviBack)].setVisibility(View.GONE);
            mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_HideMenu)].setVisibility(View.GONE);
            mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_NaviHide)].setVisibility(View.GONE); 
            Window window = getWindow();
            if(window != null){
                WindowManager.LayoutParams attrs = window.getAttributes();
                    if(Build.VERSION.SDK_INT > 15){
                        attrs.oemFlags &= ~0x10;
                    }
                    if(mMainLayout != null) {
                        mMainLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    }
                 // Applied after both changes so they take effect together.
                 window.setAttributes(attrs);
            }
            
            if(isHandWriteMode) {
                setHandWriteLayoutMargins();
            }
            setPageInfoBg(false);

        }
    }
    
    private void setPageInfoBg(boolean navishow) {
        if (mPageInfoSubLayout != null) {
            int display = getWindowManager().getDefaultDisplay()
                    .getOrientation();

            // The thin background with bottom padding is used only with the bar shown, rotation 0
            // and navigation type 1. Otherwise the normal background with 6dp top padding is used.
            if (navishow && display == Surface.ROTATION_0
                    && Util.getNavigationType(this) == 1) {
                mPageInfoSubLayout.setBackgroundDrawable(getResources()
                        .getDrawable(R.drawable.bg_btm_menu_thin));
                mPageInfoSubLayout.setPadding(0, 0, 0,
                        Util.getPxFromDip(this, 2));
            } else {
                mPageInfoSubLayout.setBackgroundDrawable(getResources()
                        .getDrawable(R.drawable.bg_btm_menu));
                mPageInfoSubLayout.setPadding(0,
                        Util.getPxFromDip(this, 6), 0, 0);
            }
        }
    }

    @Override
    public boolean getTextInsertMode() {
        return mTextInsertMode;
    }
    
    /**
     * Rebuilds every pen-kind button from the saved brush styles and activates the one the
     * fragment has selected. Each tag value indexes mPenKindImageRes.
     */
    private void setBrushStyle() {
        int index = mSetBrushFragment.getSelectedBtnIndex();
        
        int[] tag = SettingInfo.getBrushStyle();

        for (int i = 0; i < SkyPenConst.mPenKindBtnId.length; i++) {
            if (mPenKindBtn[i] != null) {
                mPenKindBtn[i].setActivated(false);
            }

            mPenKindBtn[i].setTag(tag[i]);
            mPenKindBtn[i].setImageDrawable(getResources().getDrawable(
                    SkyPenConst.mPenKindImageRes[tag[i]]));
        }

        mPenKindBtn[index].setActivated(true);

        // Both backups follow the chosen style before the pen mode switches.
        mBackupPenMode = tag[index];
        mBackupPen = tag[index];
        changePenMode(tag[index]);
        changeSettingValue();
    }
    
    /**
     * If style is already on some button, that button is activated and index is ignored. Otherwise
     * slot index is overwritten and the choice is persisted. For example, tags {0,3,5} with style
     * 3 always activate button 1.
     */
    private void setBrushStyle(int index, int style) {
        boolean btnCreate = true;
        int[] tag = SettingInfo.getBrushStyle();

        for (int tagStyle : tag) {
            if (style == tagStyle) {
                btnCreate = false;
                break;
            }
        }

        for (int i = 0; i < SkyPenConst.mPenKindBtnId.length; i++) {
            if (mPenKindBtn[i] != null) {
                mPenKindBtn[i].setActivated(false);
            }
        }

        if (!btnCreate) {
            for (int i = 0; i < SkyPenConst.mPenKindBtnId.length; i++) {
                // The tag is the Integer set via setTag, so this unboxes it for the comparison.
                if (((Integer) mPenKindBtn[i].getTag()) == style) {
                    index = i;
                    break;
                }
            }

            mPenKindBtn[index].setActivated(true);
        } else {
            SettingInfo.setBrushStyle(index, style);

            mPenKindBtn[index].setTag(style);
            mPenKindBtn[index].setImageDrawable(getResources().getDrawable(
                    SkyPenConst.mPenKindImageRes[style]));

            mPenKindBtn[index].setActivated(true);
        }

        mBackupPenMode = style;
        mBackupPen = style;
        changePenMode(style);
        changeSettingValue();
    }
    
    private void setDrawBtnActive(boolean active) {
        mViewOption.findViewById(R.id.ImgBtn_Draw_Arraw).setActivated(active);
        mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId,
                                 R.id.ImgBtn_Draw)].setActivated(active);
    }
    
    private void initSetBrushFragment(){
        // Created at most once, and not while mBackLock is set. commitAllowingStateLoss lets the
        // commit go through after the activity state has been saved.
        if(!mBackLock && mSetBrushFragment == null){
            mSetBrushFragment = new SetBrushStyleFragment();
            FragmentTransaction ft = null;
            try{
                ft = getFragmentManager().beginTransaction();
                ft.add(R.id.SetBrushStyleLayout, mSetBrushFragment);
                ft.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.commitAllowingStateLoss();
            }catch(IllegalStateException e){
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Entering backs up the title before replacing it and hides the page actions. Leaving restores
     * them and the action buttons that suit mEditModeType.
     */
    private void setBrushStyleMode(boolean in){
        if(in){
            // Must run before setTitle, or the restore on leaving would bring back the brush
            // title.
            mBackupTitle = getTitle().toString();            
            setTitle(R.string.brush_style_set);
            if(mMenu != null){
                mMenu.findItem(R.id.action_add).setVisible(false);
                mMenu.findItem(R.id.action_addtemplate).setVisible(false);
                mMenu.findItem(R.id.action_share).setVisible(false);
                mMenu.findItem(R.id.action_export).setVisible(false);
                mMenu.findItem(R.id.action_import).setVisible(false);
                mMenu.findItem(R.id.action_save).setVisible(false);
                mMenu.findItem(R.id.action_background).setVisible(false);
            }
            if(mSubMenuBtn != null){
                mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_BottomEnable)].setEnabled(false);
            }
            
        }else{
            setTitle(mBackupTitle);
            if(mMenu != null){
                mMenu.findItem(R.id.action_add).setVisible(true);
                mMenu.findItem(R.id.action_addtemplate).setVisible(true);
                mMenu.findItem(R.id.action_share).setVisible(true);
                mMenu.findItem(R.id.action_export).setVisible(true);
                mMenu.findItem(R.id.action_import).setVisible(true);
                mMenu.findItem(R.id.action_save).setVisible(true);
                mMenu.findItem(R.id.action_background).setVisible(true);
            }
            if(mSubMenuBtn != null){
                mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_BottomEnable)].setEnabled(true);
            }
            
            if(mEditModeType == 2){
                setActionBtn();
            }else{
                setBtnForIntentAction();
            }
            
            callAniPopup(1);
        }
        
        // Drawing on the focused layer is paused while brush style mode is open.
        if(mAddDrawLayerInfo != null && mAddDrawLayerInfo.get(mDrawLayerFocusIndex) != null) {
            mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen.setDrawing(!in);
        }
        
        setButtonFocusable(in ? false : true);
        
        showHideNavi(in);
    }

	@Override
	public void onBrushItemSelected(int index, int style) {
        // Leaves brush style mode first, so restoring the buttons does not overwrite the
        // activation set next. The style is applied even when the layout was already hidden.
        if(mSetBrushLayout != null && mSetBrushLayout.getVisibility() == View.VISIBLE){
            mSetBrushLayout.setVisibility(View.GONE);
            setBrushStyleMode(false);
        }

	    setBrushStyle(index, style);
	}
}
