package com.almero.app.skypen.page;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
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
import com.almero.app.skypen.page.customview.OneHandPopup;

import java.io.File;
import java.util.List;

@TargetApi(19)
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
                                                    OneHandPopup.OneHandPopupListener {

    private String mIntentAction;
    private ImageButton[] mToolBarBtn;
    private ImageView[] mPenKindBtn;
    private ViewGroup mSettingLayout, mMainLayout, mPenSetViewLayout;

    private TextView mTextSampleView, mSettingTitleView, mSettingThickView;
    private LinearLayout mTextSampleLayout;
    private ScrollView mSettingScrollView;
    private LinearLayout[] mPopupImgBtn;
    private ViewGroup mAddDrawLayerLayout;
    private ViewGroup mAddImgLayout;
    private ViewGroup mAddMediaLayout;
    private ViewGroup mAddDrawLayerItemView;
    private List<AddItemParent> mAddItems;
    private List<AddDrawLayerInfo> mAddDrawLayerInfo;
    private AniPopup mSettingPopup;
    private ViewGroup mToolbarLayout;
    private ViewGroup mSetBrushLayout;
    private ViewGroup[] mEditSubLayout;
    private String mCallInfo;
    private boolean mChangeCheck;
    private boolean mPageCopyStatus;
    private LinearLayout mViewOption;
    private int mEditWidth;
    private int mTemplateType;
    private boolean isHandWriteMode;
    private Switch mShakeSwitch;
    private float mFlotingStartX, mFlotingStartY, mFlotingPopupX, mFlotingPopupY;
    private int mBgIndex, mEditModeType;
    private int mBackupPenMode, mBackupPen;
    private int mDrawLayerFocusIndex;
    private SetBrushStyleFragment mSetBrushFragment;
    private ViewGroup mAddHandLayout;
    private LinearLayout[] mPopupHandBtn;

    private void addIntentAction() {
        if(mIntentAction != null) {
            if(mIntentAction.contentEquals(Intent.ACTION_VIEW)) {
                setAddBitmap(1, getIntent());
            } else if(mIntentAction.contentEquals(Intent.ACTION_SEND)) {
                Intent getIntent = getIntent();
                if(getIntent != null) {
                    Bundle bundle = getIntent.getExtras();
                    if(bundle != null) {
                        String copyString = bundle.getString("TEXT_DATA");
                        if(copyString != null && copyString.length() > 0) {
                            mChangeCheck = false;
                            int leftMargine = Util.getPxFromDip(this, 5);
                            int topMargine = mViewOption.getHeight() + Util.getPxFromDip(this, 23);
                            if(copyString.length() > 150) copyString = copyString.substring(0, 150) + "...";
                            setDefaultAddText(leftMargine, topMargine, mEditWidth, ViewGroup.LayoutParams.WRAP_CONTENT, copyString, 0);
                        }
                        setAddBitmap(2, getIntent);
                    }
                }
            } else if(mIntentAction.contentEquals("com.almero.app.skypen.action.EDIT_DRAW") || mIntentAction.contentEquals("com.almero.app.skypen.action.SECRET_EDIT_DRAW")) {
                Intent getIntent = getIntent();
                String sendFilePath = getIntent.getData().getPath();
                File sendFile = new File(sendFilePath);
                if(sendFile.exists()) {
                    Bitmap getBitmap = Util.getBitmapFile(sendFilePath);
                    if(mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen != null) {
                        if(getBitmap != null) {
                            mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen.setReadDat(getBitmap);
                            mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen.setRecoding(true);
                            mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen.setChange(true);
                            setVisibleUndoBtn(mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen.getUndoSize(), mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen.getUndoIndex());
                            Util.removeFile(sendFilePath);
                            mChangeCheck = false;
                        }
                    }
                }
                int aotColor = getIntent.getIntExtra("SEND_AOT_COLOR", Color.BLACK);
                resetColorTable();
                SettingInfo.mPenKind = 1;
                SettingInfo.setPenSetting(1, 1, aotColor);
                SettingInfo.setPenSetting(1, 2, 1);
                SettingInfo.setPenSetting(1, 0, (int)2*(int)(this.getResources().getDisplayMetrics().density));
                mPenSetViewLayout.setBackgroundColor(aotColor);
                int thickIndex = SettingInfo.getPenSettingIdx(SettingInfo.mPenKind, 0);
                int thickness = (int)(thickIndex/this.getResources().getDisplayMetrics().density);
                mPenSetViewLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, thickness));
                changePenMode(SettingInfo.mPenKind);
                mBackupPenMode = SettingInfo.mPenKind;
                mBackupPen = SettingInfo.mPenKind;
                if(mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen != null) {
                    mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen.setUpPen(1);
                }
                mBgIndex = 13;
                if(SkyPenFeature.USE_RES_THEME) {
                    mEditSubLayout[0].setBackgroundResource(SettingInfo.getBackImgListIdx(mBgIndex));
                } else {
                    mEditSubLayout[0].setBackgroundDrawable(Drawable.createFromPath(SettingInfo.getBackImgListPath(mBgIndex)));
                }
            } else if(mIntentAction.contentEquals("com.almero.app.skypen.action.EDIT_SKYPEN")) {
                int getType = getIntent().getIntExtra("TEMPLATE_SET", 1);
                mTemplateType = getType;
            } else if(mIntentAction.contentEquals("com.almero.app.skypen.action.EDIT_ICON")) {
                if(mEditSubLayout[0].getBackground() != null) {
                    mEditSubLayout[0].setBackgroundDrawable(null);
                }
                mBgIndex = -2;
                mEditSubLayout[0].setBackgroundColor(mBgIndex);
            } else if(mIntentAction.contentEquals("com.almero.app.skypen.action.EDIT_CALL_DRAW")) {
                int leftMargine = Util.getPxFromDip(this, 5);
                int topMargine = mViewOption.getHeight() + Util.getPxFromDip(this, 23);
                String contents = getCallTextInfo();
                setDefaultAddText(leftMargine, topMargine, mEditWidth, ViewGroup.LayoutParams.WRAP_CONTENT, contents, 0);
                AddItemParent addTextItem = mAddItems.get(0);
                addTextItem.requestLayout();
            }
        } else {
            if(mCallInfo != null) {
                Intent getIntent = getIntent();
                int getEditType = 0;
                if(getIntent != null) {
                    getEditType = getIntent.getIntExtra("EDIT_TYPE", 0);
                }
                if(mPageCopyStatus == false && (getEditType != 5 && getEditType != 4 && getEditType != 8)) {
                    int leftMargine = Util.getPxFromDip(this, 5);
                    int topMargine = mViewOption.getHeight() + Util.getPxFromDip(this, 23);
                    setDefaultAddText(leftMargine, topMargine, mEditWidth, ViewGroup.LayoutParams.WRAP_CONTENT, mCallInfo, 0);
                    AddItemParent addTextItem = mAddItems.get(0);
                    addTextItem.requestLayout();
                }
            }
        }
        setBtnForIntentAction();
    }

    private void setAniPopupForIntentAction() {
        if(mIntentAction != null) {
            if(mIntentAction.contentEquals("com.almero.app.skypen.action.EDIT_ICON")) {
                mPopupImgBtn[Util.findBtn(SkyPenConst.mAddImgItemsId, R.id.Btn_VideoAlbum)].setVisibility(View.GONE);
                mPopupImgBtn[Util.findBtn(SkyPenConst.mAddImgItemsId, R.id.Btn_VideoTake)].setVisibility(View.GONE);
                mPopupImgBtn[Util.findBtn(SkyPenConst.mAddImgItemsId, R.id.Btn_VoiceTake)].setVisibility(View.GONE);
                mPopupImgBtn[Util.findBtn(SkyPenConst.mAddImgItemsId, R.id.Btn_SetFlashIcon)].setVisibility(View.GONE);
            }
        }
    }

    private void initAniPopupLayout() {
        mSettingLayout = (ViewGroup)View.inflate(this, R.layout.pen_setting, null);
        mTextSampleView = (TextView)mSettingLayout.findViewById(R.id.textSampleView);
        mTextSampleLayout = (LinearLayout)mSettingLayout.findViewById(R.id.textSampleLayout);
        mSettingTitleView = (TextView)mSettingLayout.findViewById(R.id.TitleTextView);
        mSettingThickView = (TextView)mSettingLayout.findViewById(R.id.thickTextView);
        mSettingScrollView = (ScrollView)mSettingLayout.findViewById(R.id.SettingScrollView);

        mAddHandLayout = (ViewGroup)View.inflate(this, R.layout.anipopup_hand, null);
        mPopupHandBtn = new LinearLayout[SkyPenConst.mAddHandItemsId.length];
        for(int i = 0; i < SkyPenConst.mAddHandItemsId.length; i++) {
            mPopupHandBtn[i] = setLayerBtn(mAddHandLayout, mPopupHandBtn[i], SkyPenConst.mAddHandItemsId[i]);
        }
        mAddImgLayout = (ViewGroup)View.inflate(this, R.layout.anipopup_img, null);
        mPopupImgBtn = new LinearLayout[SkyPenConst.mAddImgItemsId.length];
        for(int i = 0; i < SkyPenConst.mAddImgItemsId.length; i++) {
            mPopupImgBtn[i] = setLayerBtn(mAddImgLayout, mPopupImgBtn[i], SkyPenConst.mAddImgItemsId[i]);
        }
        if(mEditModeType == 2) {
            mPopupImgBtn[Util.findBtn(SkyPenConst.mAddImgItemsId, R.id.Btn_VideoAlbum)].setVisibility(View.GONE);
            mPopupImgBtn[Util.findBtn(SkyPenConst.mAddImgItemsId, R.id.Btn_VideoTake)].setVisibility(View.GONE);
            mPopupImgBtn[Util.findBtn(SkyPenConst.mAddImgItemsId, R.id.Btn_Map)].setVisibility(View.GONE);
            mPopupImgBtn[Util.findBtn(SkyPenConst.mAddImgItemsId, R.id.Btn_VoiceTake)].setVisibility(View.GONE);
            mPopupImgBtn[Util.findBtn(SkyPenConst.mAddImgItemsId, R.id.Btn_SetClipArt)].setVisibility(View.GONE);
            mPopupImgBtn[Util.findBtn(SkyPenConst.mAddImgItemsId, R.id.Btn_SetFlashIcon)].setVisibility(View.GONE);
        } else {
            if(!SkyPenFeature.USE_FLASH_ICON)
                mPopupImgBtn[Util.findBtn(SkyPenConst.mAddImgItemsId, R.id.Btn_SetFlashIcon)].setVisibility(View.GONE);
            setAniPopupForIntentAction();
        }
        mAddMediaLayout = (ViewGroup)View.inflate(this, R.layout.anipopup_media, null);

        // Drags the floating popup, keeping it inside the main layout above the toolbar.
        mSettingPopup.mViewLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(mSettingPopup.getPopupKind() == 5) {
                    final int action = motionEvent.getAction() & MotionEvent.ACTION_MASK;
                    float x = motionEvent.getRawX();
                    float y = motionEvent.getRawY();
                    switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        mFlotingStartX = x;
                        mFlotingStartY = y;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float distX = x - mFlotingStartX;
                        float distY = y - mFlotingStartY;
                        float newx = mFlotingPopupX + distX;
                        float newy = mFlotingPopupY + distY;
                        mFlotingStartX = x;
                        mFlotingStartY = y;
                        if(newx >= 0 && (newx+mSettingPopup.mViewLayout.getWidth()) <= mMainLayout.getWidth()) {
                            mSettingPopup.mViewLayout.setTranslationX(newx);
                            mFlotingPopupX = newx;
                        }
                        if(newy >= 0 && (newy+mSettingPopup.mViewLayout.getHeight()) <= (mMainLayout.getHeight()-mToolbarLayout.getHeight())) {
                            mSettingPopup.mViewLayout.setTranslationY(newy);
                            mFlotingPopupY = newy;
                        }
                        break;
                    }
                    return true;
                }
                return false;
            }
        });
    }

    private void initDrawLayer() {
        if(mAddDrawLayerItemView != null) mAddDrawLayerItemView.removeAllViews();
        mAddDrawLayerLayout = (ViewGroup)View.inflate(this, R.layout.anipopup_drawlayer, null);
        mAddDrawLayerItemView = (ViewGroup) mAddDrawLayerLayout.findViewById(R.id.AddDrawLayer);
        mAddDrawLayerLayout.findViewById(R.id.ImgBtn_AddDrawLayer).setOnClickListener(this);
        mAddDrawLayerLayout.findViewById(R.id.ImgBtn_LayerMerge).setOnClickListener(this);
        mAddDrawLayerLayout.findViewById(R.id.ImgBtn_LayerUp).setOnClickListener(this);
        mAddDrawLayerLayout.findViewById(R.id.ImgBtn_LayerDown).setOnClickListener(this);
        mAddDrawLayerLayout.findViewById(R.id.ImgBtn_LayerClose).setOnClickListener(this);
        setBtnEnable((ImageButton)mAddDrawLayerLayout.findViewById(R.id.ImgBtn_AddDrawLayer), true);
    }

    private void initPenKind() {
        mPenKindBtn = new ImageView[SkyPenConst.mPenKindBtnId.length];
        for(int i=0; i <SkyPenConst.mPenKindBtnId.length; i++) {
            final int index = i;
            mPenKindBtn[i] = (ImageView) mSettingLayout.findViewById(SkyPenConst.mPenKindBtnId[i]);
            mPenKindBtn[i].setTag(SettingInfo.mBrushStyle[i]);
            mPenKindBtn[i].setImageDrawable(getResources().getDrawable(SkyPenConst.mPenKindImageRes[SettingInfo.mBrushStyle[i]]));
            mPenKindBtn[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    for (int idx = 0; idx < SkyPenConst.mPenKindBtnId.length; idx++) {
                        if (mPenKindBtn[idx] != null) {
                            mPenKindBtn[idx].setActivated(false);
                        }
                    }
                    int type = (Integer)view.getTag();
                    mBackupPenMode = type;
                    mBackupPen = type;
                    changePenMode(type);
                    view.setActivated(true);
                    changeSettingValue();
                }
            });
            mPenKindBtn[i].setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if(mSetBrushLayout != null) {
                        if(mSetBrushFragment == null)
                            initSetBrushFragment();
                        if(mSetBrushFragment != null) {
                            mSetBrushLayout.setVisibility(View.VISIBLE);
                            mSetBrushFragment.setBrushIndex(index);
                            mSetBrushFragment.setTopPosition();
                            setBrushStyleMode(true);
                        }
                    }
                    return true;
                }
            });
        }
        if(!SkyPenFeature.USE_FILL_COLOR) {
            mPenKindBtn[13].setVisibility(View.GONE);
        }
        if(SettingInfo.mPenKind != 22 && isHandWriteMode == false) {
            mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Draw)].setImageResource(SkyPenConst.mPenKindToolBarImageRes[SettingInfo.mPenKind]);
            for (int i = 0; i <SkyPenConst.mPenKindBtnId.length; i++) {
                if(((Integer)mPenKindBtn[i].getTag()).intValue() == SettingInfo.mPenKind) {
                    mPenKindBtn[i].setActivated(true);
                    break;
                }
            }
        }
        mSettingLayout.findViewById(R.id.ClearBtn).setOnClickListener(this);
        mSettingLayout.findViewById(R.id.ImgBtn_AniPopupClose).setOnClickListener(this);
        mSettingLayout.findViewById(R.id.ImgBtn_AniPopupFloting).setOnClickListener(this);
        mSettingLayout.findViewById(R.id.ImgBtn_BrushSetting).setOnClickListener(this);
        mShakeSwitch = (Switch)mSettingLayout.findViewById(R.id.ShakeCheckSwitch);
        mShakeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean check) {
                saveShakeState(check);
                mShakeSwitch.setChecked(check);
            }
        });
    }


}
