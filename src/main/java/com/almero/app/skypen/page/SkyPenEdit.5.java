package com.almero.app.skypen.page;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.almero.app.skypen.R;
import com.almero.app.skypen.SkyPenConst;
import com.almero.app.skypen.SkyPenFeature;
import com.almero.app.skypen.common.Util;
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
import com.almero.app.skypen.page.customview.OneHandPopup;
import com.almero.app.skypen.page.customview.SkyPenOverScroll;
import com.almero.app.skypen.page.customview.SkyPenPreviewImage;

@TargetApi(19)
public class SkyPenEdit extends Activity implements AddImageListener, View.OnClickListener, HandWriteFrameListener, 
													HandWriteEditListener, SensorEventListener, AddVideoListener, 
													AddRecordListener, ColorPickerListener, ColorSpoidListener, 
													AddObjectListener, AddTextListener, View.OnHoverListener, AddDrawLayerItemListener,
													DrawPenListener, TemplateDialogListener, HandWriteLayoutListener, SetBrushStyleFragment.Callback, OneHandPopup.OneHandPopupListener {

	private static boolean LOG = false;
	private static String TAG = "SkyPenEdit";
    
	private ActionBar mActionBar;
	private ViewGroup mAniPopupLayout;
	private String mCallInfo;
	private boolean mDualWindow;
	private ViewGroup mEditFaceLayout;
	private ViewGroup mEditLayout;
	private ViewGroup mEditMainLayout;
	private int mEditModeType;
	private Handler mHandler;
	private boolean mKeyLock;
	private ViewGroup mMainLayout;
	private OneHandPopup mOneHandPopup;
	private RelativeLayout mOneHandPopupLayout;
	private ViewGroup mPageInfoSubLayout;
	private LinearLayout[] mPopupHandBtn;
	private ViewGroup mSetBrushLayout;
	private AniPopup mSettingPopup;
	private int mStartType;
	private ViewGroup mSubBtnLayout;
	private ImageButton[] mToolBarBtn;
	private ViewGroup mToolbarBtnLayout;
	private ViewGroup mToolbarLayout;
	private int mTouchoffset;
	private boolean mEditMode;
	private boolean mTutorialMode;
	private boolean mPageCopyStatus;
	private int mEditWidth;
	private int mTemplateType;

    private ProgressDialog mImageDialog;
	
	private ViewGroup mHandWriteLayout;
	private ViewGroup mDrawObjectLayout;
	
	private boolean mFirstStart;
	private String mIntentAction;
	
	private String mBackJpgPath;

	private Bitmap mTakeBmp;
	
	private boolean mChangeCheck;
	
	private TextView 				mZoomInfo;
	private SkyPenPreviewImage		mPreviewImage;
	private SkyPenOverScroll 		mOverScrollUp;
	private SkyPenOverScroll 		mOverScrollDown;
	private SkyPenOverScroll 		mOverScrollLeft;
	private SkyPenOverScroll 		mOverScrollRight;

	private Toast 					mToast;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if( LOG )
			Log.e(TAG, "onWindowFocusChanged");
		
		// The key-lock toast is shown at most once, on the first focus change, and not for icon or
		// call-draw launches or when call info is present.
		if (SkyPenFeature.USE_HARDKEY_LOCK) {
			if (mFirstStart == true) {
				mFirstStart = false;
				if(!SettingInfo.mBottomTouch) {
					if(!(mIntentAction != null && ( mIntentAction.contentEquals("com.almero.app.skypen.action.EDIT_ICON") 
						|| mIntentAction.contentEquals("com.almero.app.skypen.action.EDIT_CALL_DRAW") ))
						&& mCallInfo == null )
					Util.callToast(mToast, R.string.bottom_key_lock);
				}
			}
		}
		// Focus changes repeat, but this block runs only once, because mMainLayout stays non-null
		// after the first pass.
		if (mMainLayout == null) {
			mMainLayout = (ViewGroup) findViewById(R.id.mainlayout_edit);
			mEditMainLayout = (ViewGroup) findViewById(R.id.Edit_Layout);
			mEditFaceLayout = (ViewGroup) findViewById(R.id.EditFaceLayout);
			mEditLayout = (ViewGroup) findViewById(R.id.EditSubLayout);
			mHandWriteLayout = (ViewGroup) findViewById(R.id.writehand_layout);
			mDrawObjectLayout = (ViewGroup) findViewById(R.id.DrawObjectLayout);
			mAniPopupLayout = (ViewGroup) findViewById(R.id.AniPopupView);
			// mSettingPopup must already exist here; only its layouts are looked up in this block.
			mSettingPopup.mViewLayout = (ViewGroup) findViewById(R.id.MenuItemView);
			mSettingPopup.mPointLayout = (ViewGroup) findViewById(R.id.MenuItemPointView);
			mToolbarLayout = (ViewGroup) findViewById(R.id.ToolBarLayer);
			mSubBtnLayout = (ViewGroup) findViewById(R.id.SubMenuLayout);
			mPageInfoSubLayout = (ViewGroup) findViewById(R.id.PageInfoLayoutSub);
			mZoomInfo = (TextView)findViewById(R.id.ZoomInfo);
			mPreviewImage = (SkyPenPreviewImage) findViewById(R.id.PreViewImage);
			mOverScrollUp = (SkyPenOverScroll) findViewById(R.id.OverScroll_Up);
			mOverScrollDown = (SkyPenOverScroll) findViewById(R.id.OverScroll_Down);
			mOverScrollLeft = (SkyPenOverScroll) findViewById(R.id.OverScroll_Left);
			mOverScrollRight = (SkyPenOverScroll) findViewById(R.id.OverScroll_Right);
			mSetBrushLayout = (ViewGroup) findViewById(R.id.SetBrushStyleLayout);
			
			mPreviewImage.setAllwaysShow();
			mMainLayout.setOnHoverListener(this);
	        
			setEditSize();
			initActionBar();
			
			initAniPopupLayout();
			initDrawLayer();
			
			initSubLayout();

			initPage();
			initPenKind();
			initSeekbar();
			initColorTable();
			
			initFontStyle();
			initTextBgBtn();
			
			initAddItemPopup();
			
			initHandWriteLayout();
			initFrameGallery();

			initDrawables();
			
			initTutorial();
			
			initSetBrushFragment();
			initOneHandPopup();
			// Reads the action bar height, so it must run after initActionBar().
			mSubBtnLayout.setPadding(0, mActionBar.getHeight(), 0, 0);
			
			Window window = getWindow();
			if (window != null) {
				WindowManager.LayoutParams flag = window.getAttributes();
				window.setAttributes(flag);
				if (SettingInfo.mScreenAlwaysOn) {
					window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
				SurfaceView surfaceView = new SurfaceView(this);
				surfaceView.setVisibility(View.GONE);
				ViewGroup root = (ViewGroup) window.getDecorView();
				// Index 0 places the hidden SurfaceView behind every other child of the decor
				// view.
				root.addView(surfaceView, 0);
			}
			initEditView();
			// Change tracking is on only for a fresh page (start type 0) that is not a page copy.
			if( mStartType == 0 && !mPageCopyStatus){
				mChangeCheck = true;
			}
			else{
				mChangeCheck = false;
			}
			
			// Template type 1 takes its content from the intent; other templates apply only to a
			// fresh, non-edit, non-copy page.
			if( mStartType == 0 && mTemplateType == 1 ){
				addIntentAction();
			}
			if( mStartType == 0 && mTemplateType != 1 && !mEditMode && !mPageCopyStatus ){
				setTemplate(mTemplateType);
			}
			
				WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
				Display dp = wm.getDefaultDisplay();
				int rotation = dp.getRotation();
				// Any rotation other than 0 disables the hand-writing popup button, and the
				// toolbar hand button too unless the text engine is in use.
				if( rotation != 0 ){
					mPopupHandBtn[Util.findBtn( SkyPenConst.mAddHandItemsId,  R.id.Btn_Hand)].setEnabled(false);
					if( !SkyPenFeature.USE_DRAW_TEXT_ENGIN )
						setBtnEnable(mToolBarBtn[Util.findBtn( SkyPenConst.mEditToolBarId, R.id.ImgBtn_Hand)], false);
				}
			
			if(mBackJpgPath != null){
				Uri uri = Uri.parse("file://"+ mBackJpgPath);
				gotoCropImage(10, uri);
			}
			
			if( SkyPenFeature.USE_HIDE_NAVIBAR ){
				showHideNavi(false);
			}
			
			SettingInfo.mPenOnlyOn = false;
			requestDrawLayerIndex();
			
			initVoiceReg();
			
			// The key lock is released only after all initialization above has finished.
			mKeyLock = false;
		}
	}
	
	private void initVoiceReg(){
	}
	
	private void initOneHandPopup(){
		if( mOneHandPopup == null ){
			// Guarded by the null check, so repeated calls reuse the same popup; the touch offset
			// is 10dp in pixels.
			mTouchoffset = Util.getPxFromDip(this, 10);
			mOneHandPopup = new OneHandPopup(this);
			mOneHandPopup.setListener(this);
			mOneHandPopup.setFocusable(false);
			mOneHandPopup.setColorType();
			mOneHandPopup.setPenType(SettingInfo.mBrushStyle);
			mOneHandPopupLayout = (RelativeLayout) findViewById(R.id.OneHandPopupView);
			mOneHandPopupLayout.addView(mOneHandPopup);
		}
	}
	
	private void initTutorial(){
    	// Only runs when not in edit mode and not in a dual window.
    	if( !mEditMode && !mDualWindow ) {
	    	// Posted so the toolbar buttons have been laid out before their positions and sizes
	    	// are read.
	    	mToolbarBtnLayout.post(new Runnable(){
		    	@Override
				public void run() {
		    		if( mEditModeType == 2 ){
						// Highlight areas, one "left top width height" per line
						String localRect = mToolbarBtnLayout.getLeft() + 0 + " " + (mToolBarBtn[Util.findBtn( SkyPenConst.mEditToolBarId, R.id.ImgBtn_Draw)].getTop() + mActionBar.getHeight() + 0) + " " + 
								(mToolBarBtn[Util.findBtn( SkyPenConst.mEditToolBarId, R.id.ImgBtn_Draw)].getWidth() + mToolBarBtn[Util.findBtn( SkyPenConst.mEditToolBarId, R.id.ImgBtn_Eraser)].getWidth() + mToolBarBtn[Util.findBtn( SkyPenConst.mEditToolBarId, R.id.ImgBtn_Redo)].getWidth() + mToolBarBtn[Util.findBtn( SkyPenConst.mEditToolBarId, R.id.ImgBtn_Undo)].getWidth() + 0 ) + " " + 
								(mToolBarBtn[Util.findBtn( SkyPenConst.mEditToolBarId, R.id.ImgBtn_Draw)].getHeight() + Util.getPxFromDip( SkyPenEdit.this, 7 ) + 0) + "\n" +
								(mToolBarBtn[Util.findBtn( SkyPenConst.mEditToolBarId, R.id.ImgBtn_Text)].getLeft() + 0) + " " + (mToolBarBtn[Util.findBtn( SkyPenConst.mEditToolBarId, R.id.ImgBtn_Text)].getTop() + mActionBar.getHeight() + 0) + " " + 
								(mToolBarBtn[Util.findBtn( SkyPenConst.mEditToolBarId, R.id.ImgBtn_Text)].getWidth() + mToolBarBtn[Util.findBtn( SkyPenConst.mEditToolBarId, R.id.ImgBtn_Make_Date)].getWidth() + mToolBarBtn[Util.findBtn( SkyPenConst.mEditToolBarId, R.id.ImgBtn_Make_Pic)].getWidth() + mToolBarBtn[Util.findBtn( SkyPenConst.mEditToolBarId, R.id.ImgBtn_Make_Clipart)].getWidth() + 0) + " " + 
								(mToolBarBtn[Util.findBtn( SkyPenConst.mEditToolBarId, R.id.ImgBtn_Text)].getHeight() + Util.getPxFromDip( SkyPenEdit.this, 7 ) + 0) + "\n" +
								(mEditWidth - getTutorialSaveBtnRightMargin() - Util.getPxFromDip( SkyPenEdit.this, 30 )) + " 0 " + (Util.getPxFromDip( SkyPenEdit.this, 52 ) + 0) + " " + (mActionBar.getHeight() + 0);
						startTutorial("tutorial_master", localRect );
			    		// The template guide is set only when no tutorial was started.
			    		if( !mTutorialMode ) {
		        			if( mEditModeType == 2 && !mEditMode )
		        				findViewById(R.id.GuideTemplate).setVisibility(View.VISIBLE);
				    		else
				    			findViewById(R.id.GuideTemplate).setVisibility(View.GONE);
			    		}
			    	}else {
			    		startTutorial("tutorial_onehandctl", null );
			    	}
		    	}
			});
    	 }
    }

	private int getTutorialSaveBtnRightMargin() {
		return Util.getPxFromDip( SkyPenEdit.this, 54 );
	}
    
	private void startTutorial( String mode, String rect ) {
		// Tutorials are skipped when the activity was opened through one of these actions; a null
		// action still allows them.
		if( mIntentAction == null || ( !mIntentAction.contentEquals( "android.intent.action.VIEW" ) && !mIntentAction.contentEquals( "android.intent.action.SEND" ) 
			&& !mIntentAction.contentEquals( "com.almero.app.skypen.action.EDIT_DRAW" ) && !mIntentAction.contentEquals( "com.almero.app.skypen.action.EDIT_SKYPEN" )
			&& !mIntentAction.contentEquals( "com.almero.app.skypen.action.EDIT_ICON" ) && !mIntentAction.contentEquals( "com.almero.app.skypen.action.EDIT_CALL_DRAW" ) 
			&& !mIntentAction.contentEquals( "com.almero.app.skypen.action.SECRET_EDIT_DRAW" ) ) )
		{
			// Starts only once the tutorial database exists and this mode's tutorial has not been
			// marked done.
			if( Util.getTutorialDbCreate( this ) && !Util.getTutorialState(this, mode) ){
		        Intent intent = new Intent(this, SkyPenTutorial.class);
		        intent.putExtra("TUTORIAL MODE", mode);
		        if( rect != null )
		        	intent.putExtra("TUTORIAL RANGE", rect);
		        // Request code 23 marks the tutorial result; mTutorialMode then keeps the template
		        // guide from being shown.
		        startActivityForResult(intent, 23);
		        mTutorialMode = true;
			}
		}
		
	}
	
	
	private void setAddBitmap(final int type, final Intent getIntent) {		
		// A null intent does nothing, and no dialog is shown.
		if( getIntent != null ){
			mImageDialog = new ProgressDialog(this);
			mImageDialog.setMessage( getString( R.string.loading ) );
			mImageDialog.setIndeterminate(true);
			// The dialog cannot be dismissed by the user while decoding runs in the background.
			mImageDialog.setCancelable(false);
			mImageDialog.show();
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					switch(type){
		    			// Message 13 follows types 0 and 3, 12 follows types 1 and 2, and 14 is
		    			// sent when no image source is found.
		    			case 0:
			    			Uri uri = getIntent.getData();
			    			// mTakeBmp is set before the message is sent, so the handler sees the
			    			// decoded bitmap when it handles the message.
			    			mTakeBmp = resizeTempletBitmap( uri );
			    			mHandler.sendEmptyMessage(13);
		    			break;
		    			case 1:
		    					Uri cropUri = getIntent.getData();
		    					mTakeBmp = resizeTempletBitmap( cropUri );
								mHandler.sendEmptyMessage(12);
		    			break;
		    			case 2:
		    				if( getIntent != null ){
		    					Bundle extras1 = getIntent.getExtras();
			    				if( extras1 != null ){
			    					Uri uri1 = (Uri)extras1.getParcelable("android.intent.extra.STREAM");
		    						mTakeBmp = resizeTempletBitmap( uri1 );
		    						mHandler.sendEmptyMessage(12);
			    				}else{
			    					mHandler.sendEmptyMessage(14);
			    				}
		    				}else{
		    					Util.callToast( mToast,  R.string.not_image ); 
		    					mHandler.sendEmptyMessage(14);
		    				}
		    			break;
		    			case 3:
		    				final String filepath = getIntent.getStringExtra("ORIGINAL_IMAGE_URI");
				            if(filepath != null){
				            	mTakeBmp = resizeTempletBitmap( Uri.parse(filepath));
				            	mHandler.sendEmptyMessage(13);
				            }
				            else{
			    				Util.callToast( mToast, R.string.not_image ); 
			    				mHandler.sendEmptyMessage(14);
		    				}
		    			break;
		    			default:
		    			break;
		    		}
					return null;
				}
				
			}.execute();
		}
	}
	
	
}
