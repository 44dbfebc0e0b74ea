package com.almero.app.skypen.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.almero.app.skypen.R;
import com.almero.app.skypen.SkyPenConst;
import com.almero.app.skypen.SkyPenFeature;
import com.almero.app.skypen.adapter.SimpleAdapter;
import com.almero.app.skypen.common.Util;
import com.almero.app.skypen.component.AddItemInfoByte;
import com.almero.app.skypen.component.AniPopup;
import com.almero.app.skypen.component.listener.AddRecordListener;
import com.almero.app.skypen.component.listener.AddVideoListener;
import com.almero.app.skypen.data.fileinfo.SkyPenDataNormalByte;
import com.almero.app.skypen.page.customview.AddItemParent;
import com.almero.app.skypen.page.customview.AddRecord;
import com.almero.app.skypen.page.customview.AddText;
import com.almero.app.skypen.page.customview.AddVideo;
import com.almero.app.skypen.page.customview.SkyPenPreviewImage;
import com.almero.app.skypen.page.customview.SkyPenViewLayout;

import java.io.File;
import java.util.Calendar;
import java.util.List;

public class SkyPenViewFragment extends Fragment implements View.OnTouchListener,
View.OnClickListener, SensorEventListener, AddVideoListener, SkyPenViewLayout.Callback,
AddRecordListener, AddText.ViewListener {

	public static interface Callback {
		void onMemoMenuClick();
		void onMemoDelete();
		void onMemoMenuInitCallBack(boolean isAdvertisement);		
		void onMemoViewInitCallBack();
		void onMemoViewNoMemo();
		void onMemoViewMemoChange(int id);
		void onMemoViewAniSet(int aniIdx);
		void onMemoViewAniStop();
		void onMemoViewPageClick();
		void onMemoViewDeleteMemo(int id);
		void onMemoViewMoveVnote(int id);
		void onMemoViewUpdateFolderId(int id, int NewFolderId);
		void onMemoRefreshList();
		int getActionbarButtonWidth();
	}

	private Callback mCallBack;
	private SkyPenPreviewImage mPreviewImage;
	private ViewGroup mNextImageView;	
	private ViewGroup mNextSubLayout;	 
	private SkyPenViewLayout mNextMainLayout;
	private ViewGroup mCurrImageView;
	private ViewGroup mCurrSubLayout; 
	private SkyPenViewLayout mCurrMainLayout;
	private ViewGroup mMainLayout;
	private boolean mTablet;
	public boolean mCheckAlarm;		
	private boolean mIsPickMode;		
	private boolean mWideDisplay;
	private Toast mToast;		

	private int mCurrIndex;

	private float mMinZoom;
	private float mZoom;
	private float mTempZoom;
	private float mTransX;
	private float mTransY;
	private float mNextTransX;
	private float mTransYOffset;
	private float mTransXOffset;
	private float mImgW;
	private float mImgH;	

	private String mDir;
	private int mPosition;
	private String mTempDir;
	private int mTempPosition;		
	private AddVideo mAddVideo, mTempAddVideo;
	private List<AddRecord> mRecord;
	private List<AddRecord> mTempRecord;
	private List<AddItemParent> mAddItems;
	private List<AddItemParent> mTempAddItems;	
	private SkyPenDataNormalByte mMemoData, mTempMemoData;	
	private ImageButton	mNaviHideBtn, mNaviBackBtn, mNaviMenu;			    
	private AnimationSet mTransAniset;
	private AniPopup mTransPopup;
	private String mPdfFilePath;

	public void setNextZoomData(boolean trans){
		mNextMainLayout.setScaleX(mTempZoom);
		mNextMainLayout.setScaleY(mTempZoom);
		// With trans false the next layout keeps its current translation and only the scale
		// changes.
		if(trans){
			mNextMainLayout.setTranslationX(mTransX);
			mNextMainLayout.setTranslationY(mTransY);
		}
	}

	public void setTransData(boolean effect){
		// Cancel any running animation so the new target replaces it rather than racing it.
		mCurrMainLayout.animate().cancel();				
		if(effect){		    	
			mCurrMainLayout
			.animate()
			.translationX(mTransX)
			.translationY(mTransY)
			.setInterpolator(new DecelerateInterpolator()).setDuration(500);
			// The motion lock is set while the 500 ms translation animation runs.
			setMotionLock(true);				
		}
		else{
			mCurrMainLayout.setTranslationX(mTransX);
			mCurrMainLayout.setTranslationY(mTransY);
		}
		// The preview overlay is only updated in draw mode 0, and only shown when the page is not
		// shrunk below 1:1.
		if(mCurrMainLayout.getDrawMode() == 0){
			mPreviewImage.invalidate();
			if(mMinZoom >= 1){
				mPreviewImage.setVisibility(View.VISIBLE);
			}
			else{
				mPreviewImage.setVisibility(View.INVISIBLE);
			}
		}
	}


	public void setZoomInit(){
		float wd, hd;

		Window win = getActivity().getWindow();
		if(win != null){
			int h = win.getWindowManager().getDefaultDisplay().getHeight();
			int w = win.getWindowManager().getDefaultDisplay().getWidth();

			if(SkyPenFeature.USE_SELECTABLE_NAVIBAR_SHOW && !Util.hasNavigationBar()){
				Point point = new Point();
				win.getWindowManager().getDefaultDisplay().getSize(point);			
				w = point.x;
			}

			// Landscape only. In wide display the page gets 57% of the width (w - 0.43w), e.g.
			// w=1920 gives 1094.4 px.
			if(w > h){
				if(SkyPenFeature.USE_HIDE_NAVIBAR
						&& !mTablet && !mWideDisplay){
					mNaviHideBtn.setImageResource(R.drawable.btn_navi_land);
					mNaviBackBtn.setImageResource(R.drawable.btn_navi_land_back);
					mNaviMenu.setImageResource(R.drawable.btn_navi_land_menu);
				}
				if(mWideDisplay){
					Rect r = new Rect();		
					win.getDecorView().getWindowVisibleDisplayFrame(r);
					mPreviewImage.setViewData((int)(w-(w*0.43f)), (h - getActivity().getActionBar().getHeight() - r.top));		
					if(mImgH > mImgW){
						mMinZoom = (h - getActivity().getActionBar().getHeight() - r.top)/mImgH;
					}
					else{
						mMinZoom = (w-(w*0.43f))/(float)mImgW;	
					}
				}
				else{
					mPreviewImage.setViewData(w,h);	
					// The page fits the screen width, e.g. w=720 and mImgW=1440 give mMinZoom=0.5.
					mMinZoom = w/(float)mImgW;	
				}
			}
			else{
				if (SkyPenFeature.USE_HIDE_NAVIBAR && !mTablet) {
					mNaviHideBtn.setImageResource(R.drawable.btn_navi);
					mNaviBackBtn.setImageResource(R.drawable.btn_navi_back);
					mNaviMenu.setImageResource(R.drawable.btn_navi_menu);
				}
				mPreviewImage.setViewData(w,h);	
				mMinZoom = w/(float)mImgW;	
			}

			mZoom = mMinZoom;
			mTempZoom = mZoom;

			// Scaling is about the view centre, so the translation of (scaled - original) / 2
			// moves the shrunk page back to the top-left corner. With wd=720 and mImgW=1440,
			// mTransX=-360.
			wd = mImgW*mTempZoom;
			hd = mImgH*mTempZoom;	    	

			// Outside wide display mMinZoom is w/mImgW, so this branch is only reached when wide
			// display shrinks the page into its narrower area.
			if((mMinZoom < 1) && !(w < mImgW)){
				if(mImgH > mImgW){
					mTransY = ((hd-mImgH) / 2);
					mTransYOffset = 0;

					mTransX = ((wd-mImgW) / 2);	
					// A portrait page is also centred horizontally inside the 57% preview area.
					mTransX += ((w-(w*0.43f)) - wd) / 2;	
					mTransXOffset = 0;
				}
				else{
					mTransX = ((wd-mImgW) / 2);
					// A landscape page is shifted by a quarter of the height change, not a half;
					// mTransYOffset keeps the opposite amount.
					mTransY = (hd-mImgH) / 4;
					mTransYOffset = -mTransY;
					mTransXOffset = 0;
				}
			}
			else{
				mTransX = ((wd-mImgW) / 2);
				mTransY = ((hd-mImgH) / 2);
			}
			mNextTransX = mTransX;

			// In portrait no horizontal offset is kept.
			if(w < h){
				mTransXOffset = 0;
			}

			setZoomData(true,false);
			setNextZoomData(true);			
		}    	
	}

	public void setZoomReset(){
		// Back to 1:1 with no offset on both layouts.
		mMinZoom = 1;
		mZoom = 1;
		mTempZoom = 1;
		mTransX = 0;
		mTransY = 0;
		mNextTransX = 0;

		setZoomData(true,false);
		setNextZoomData(true);
	}


	public void closeSharePopup(){
		int state = mTransPopup.getPopupState();
		if(state == 5){
			aniSelectmodeCall(mTransAniset, mTransPopup, 0, false);
		}
	}

	@Override
	public void onSwitchFinish() {		
		ViewGroup 	tempSub, tempMain;		
		SkyPenViewLayout tempLayout;
		AddVideo	tempVideo;
		List<AddRecord> tempRec;
		List<AddItemParent> tempAddItem;		

		setTempAddedComponent(true);
		// Runs before the swap, so the zoom and translation are applied to both layouts while they
		// still hold their old roles.
		setZoomInit();		
		
		tempSub = mNextSubLayout;
		// Swap the current and next view sets so the pre-loaded page becomes visible without
		// reloading it; the old current views become the hidden "next" views for the following
		// switch.
		tempMain = mNextImageView;
		mNextImageView = mCurrImageView;		
		mCurrImageView = tempMain;	  
		mNextSubLayout = mCurrSubLayout;			
		mCurrSubLayout = tempSub;	  
		tempLayout = mNextMainLayout;
		mNextMainLayout = mCurrMainLayout;
		mCurrMainLayout = tempLayout;

		// The media and item lists are swapped, not copied, so each list stays bound to the layout
		// it was built for.
		tempVideo = mTempAddVideo;
		mTempAddVideo = mAddVideo;
		mAddVideo = tempVideo;
		tempRec = mTempRecord;
		mTempRecord = mRecord;
		mRecord = tempRec;
		tempAddItem = mTempAddItems;
		mTempAddItems = mAddItems;
		mAddItems = tempAddItem;		
		mDir = mTempDir;
		mPosition = mTempPosition;	
		// mCurrIndex must be derived from the new position before the callback reports the change.
		mCurrIndex = getIdByPosition(mPosition);
		mCallBack.onMemoViewMemoChange(mCurrIndex);
		mMemoData = mTempMemoData;		
		if(mMemoData != null){
			// The alarm button only changes when the memo's alarm is still in the future;
			// otherwise mCheckAlarm keeps its previous value.
			if(mMemoData.getAlarmTimeData() > Calendar.getInstance().getTimeInMillis()){
				mCheckAlarm = mMemoData.getAlarm();						
				changeAlarmBtn(mCheckAlarm);
			}
		}
		setPageInfo();

		String firstPage = getFilePath(mPosition);
		mPreviewImage.setImageDrawable(Drawable.createFromPath(firstPage));		
		mPreviewImage.setTransData(mCurrMainLayout);
		setAddFavorite();
		setTempAddedComponent(false);
		mNextMainLayout.setVisibility(View.INVISIBLE);			
	}

	@Override
	public void onSwitchCancel() {
		setTempAddedComponent(false);
		mNextMainLayout.setVisibility(View.INVISIBLE);		
		mPreviewImage.setTransData(mCurrMainLayout);
	}


	@Override
	public void addItemLongClick(RelativeLayout rec, int drawmode, int x, int y) {


	}

	@Override
	public void callToast(int num) {
		Util.callToast(mToast, num);
	}

	@Override
	public void callRerecordPopup(RelativeLayout rec) {
	}

	@Override
	public boolean checkFullSizePlay(String filepath){
		boolean result = true;
		int orientation =  getActivity().getWindowManager().getDefaultDisplay().getOrientation();		
		boolean isMultiWindow = false;

		// MATCH_PARENT and WRAP_CONTENT are negative, so a positive width and height mean the root
		// window has a fixed size, which is taken as multi-window.
		if(mMainLayout != null){
			View view = mMainLayout.getRootView();
			WindowManager.LayoutParams params = (WindowManager.LayoutParams)view.getLayoutParams();	
			if(params != null && params.width > 0 && params.height > 0){
				isMultiWindow = true;
			}
		}

		// Play in the external video player unless the memo is shown unzoomed in the default layout
		if(!(mMinZoom < mZoom || mWideDisplay || isMultiWindow
				|| (!mTablet && orientation != 0 )
				|| (mTablet && orientation != 1 && orientation != 3 && !mWideDisplay))){
			result = false;
		}
		// A true result means the video was handed to an external player (request code 22). False
		// means the caller plays it in place, which also happens when no app can take the intent.
		if(result){
			try {							
				Intent i = new Intent(Intent.ACTION_VIEW);
				Uri uri = Uri.fromFile(new File(filepath));
				i.setDataAndType(uri,"video/*");
				startActivityForResult(i, 22);				
			}catch(Exception e){
				callToast(R.string.not_excute_app);
				result = false;
			}
		}
		return result;
	}

	@Override
	public boolean getSettingPopupState() {
		return false;
	}

	@Override
	public float getScreenZoomRate() {
		
		return mZoom;
	}
	class MemoCaptureRunable implements Runnable{
		int captureState = -1;

		public MemoCaptureRunable(int state){
			captureState = state;
		}
		@Override
		public void run() {			
			int msg = -1;
			// Nothing is captured while the layout has no child. State 2 saves the page as a
			// shared image.
			if(mCurrMainLayout.getChildAt(0) != null){
				if (captureState == 2) {
					Uri uri = shareFileSave();
					if (uri != null) {
						msg = R.string.file_save;
						getActivity().sendBroadcast(new Intent("com.almero.app.skypen.action.PIC_SAVE", uri));
						showOpenFolderPopup();
					} else {
						msg = R.string.file_savefail;
					}
				}

			// On success the open-folder popup gives the feedback, so only failures show a toast.
			if(msg != -1 && msg != R.string.file_save)
				Util.callToast(mToast, msg);				
			}
		}	
	};
	public void slidePauseClick(int resId){
		// 2 pauses and 0 ends the slide show; other ids are ignored.
		if (2 == resId) {			
			pauseSlideShow();		
		} else if (0 == resId) {			
			endSlideShow();							
		}
	}
	/**
	 * Order: JPG at 0, PSF last, PDF just before PSF. With both flags on, size=3 gives JPG 0, PDF
	 * 1, PSF 2. With only PDF on, PDF is at 1.
	 */
	private void showExportMenuPopup(){
		int size = 1; 
		if(SkyPenFeature.USE_PDF_FILE) size++;		
		if(SkyPenFeature.USE_PSF_FILE) size++;
		String[] mArray = new String[size]; 
		boolean[] initialEnabled = new boolean[size]; 	

		mArray[0] = getResources().getText(R.string.jpg_file).toString();
		initialEnabled[0] = true;		

		int index = 1;
		if(SkyPenFeature.USE_PSF_FILE){
			mArray[size-1] = getResources().getText(R.string.psf_file).toString();
			initialEnabled[size-1] = true;		
			index++;
		}  
		if(SkyPenFeature.USE_PDF_FILE){				
			mArray[size-index] = getResources().getText(R.string.pdf_file).toString();
			initialEnabled[size-index] = true;
		}

		final SimpleAdapter adapter = new SimpleAdapter(getActivity(), mArray, initialEnabled);

		Dialog exportMenuPopup = new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.note_export)).setAdapter(adapter,
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				if (arg1 == 0) {
					mCurrMainLayout.post(new MemoCaptureRunable(2)); 
				}
				else if(arg1 >= 1){	

					// Items are matched by label text because their positions depend on the
					// feature flags.
					if(SkyPenFeature.USE_PDF_FILE && adapter.getItemString(arg1).equals(getString(R.string.pdf_file))){			
						try{
							File file = new File(SkyPenConst.SKYPEN_PATH);					
							if(!file.isDirectory()){
								file.mkdirs();
							}

							String[] inputArray = new String[1];
							inputArray[0] = getFilePath(mPosition);

							inputArray = Util.copyMemoViewForPDF(inputArray);				   
							mPdfFilePath = Util.getExportFilePath(2);
							Intent intent = new Intent("com.tf.intent.action.IMG2PDF");
							intent.putExtra("input", inputArray);
							intent.putExtra("output", mPdfFilePath);

							// The converter writes to mPdfFilePath; the result is returned under
							// request code 13.
							startActivityForResult(intent, 13);			
						}catch(Exception e){
							// A failed PDF export removes the temporary copies made for the
							// converter.
							Util.removeFolder(SkyPenConst.SKYPEN_PATH+"//temp");
							Util.callToast(mToast, R.string.not_excute_app);				    	 				
						}					   				    		  
					}
					if(SkyPenFeature.USE_PSF_FILE && adapter.getItemString(arg1).equals(getString(R.string.psf_file))){								
						String filePath = getDirByPosition(mPosition);
						try {
							File file = new File(SkyPenConst.SKYPEN_PATH);
							if(!file.isDirectory()){
								file.mkdirs();
							}
							String outFilePath = Util.getExportFilePath(3);
							if(outFilePath != null) {
								if (Util.saveZipInit(outFilePath)) {
									if(Util.saveZipProcess(filePath)){

										getActivity().sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.parse("file://"+outFilePath)));
										showOpenFolderPopup();
									}
								}
							}	
						} catch (Exception e) {
							callToast(R.string.file_savefail);
							e.printStackTrace();
						}
						// The zip is closed on every path, including after an exception or a
						// failed init.
						Util.saveZipClose();
					}
				}    			
			}
		}).create();	

		exportMenuPopup.setOnDismissListener(new DialogInterface.OnDismissListener(){

			@Override
			public void onDismiss(DialogInterface dialog) {   
			}  

		});
		exportMenuPopup.show();
	}	
	private AlertDialog mOpenFolderPopup;
	private void showOpenFolderPopup() 
	{
		// Only one open-folder popup is kept; an earlier one is dismissed first.
		if(mOpenFolderPopup != null && mOpenFolderPopup.isShowing()){
			mOpenFolderPopup.dismiss();
		}
		AlertDialog.Builder openFolderPopup = new AlertDialog.Builder(getActivity());
		openFolderPopup.setMessage(R.string.note_export_completed_comment)
		.setPositiveButton(R.string.open_folder, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {				
				try{
					Util.callFileManagerToFolder(getActivity(), SkyPenConst.SKYPEN_PATH);
				}catch(Exception e){
					Util.callToast(mToast, R.string.not_excute_app);				    	 				
				}
			}
		})
		.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});      
		if(SkyPenFeature.USE_NEW_DIALOG_COMPONENT){	     	    		
			openFolderPopup.setIcon(-2);
		}		
		mOpenFolderPopup = openFolderPopup.create();
		mOpenFolderPopup.setTitle(R.string.note_export_completed);	    	
		mOpenFolderPopup.show();
	}

	/**
	 * Returns true when the navigation bar is currently shown. Always false when the hide feature
	 * is off.
	 */
	private boolean checkHideNavi(){
		boolean result;

		if (SkyPenFeature.USE_HIDE_NAVIBAR) {			
			// API 16 and above read the OEM window flag; older versions use the system UI
			// visibility of the main layout.
			if(Build.VERSION.SDK_INT>15){
				Window window = getActivity().getWindow();
				if (window != null) {
					WindowManager.LayoutParams winParams = window.getAttributes();

					// OEM flag 0x10 hides the navigation bar
					if ( (winParams.oemFlags & 0x10) != 0 ) {					
						result = false;
					}	
					else {			
						result = true;					
					}				         
				}
				else{
					result = true;
				}
			}
			else{
				if(mMainLayout.getSystemUiVisibility() == View.SYSTEM_UI_FLAG_VISIBLE){
					result = true;
				}
				else{
					result = false;
				}
			}
		}
		else{
			result = false;
		}

		return result;
	}

	private void showHideNavi(boolean show){		
		// Without a navigation bar none of the on-screen navigation buttons are used.
		if(!Util.hasNavigationBar()){	    		
			mNaviBackBtn.setVisibility(View.GONE);
			mNaviMenu.setVisibility(View.GONE);
			mNaviHideBtn.setVisibility(View.GONE);
		}
		else{

			if (SkyPenFeature.USE_HIDE_NAVIBAR) {				
				Window window = getActivity().getWindow();
				if (window != null) {
					WindowManager.LayoutParams winParams = window.getAttributes();

					if(show){					
						if(Build.VERSION.SDK_INT>15){
							winParams.oemFlags &= ~0x10;  
						}
						mMainLayout.setSystemUiVisibility(0);

						// While the real bar is shown, only the toggle button stays on screen, not
						// activated.
						mNaviBackBtn.setVisibility(View.GONE);
						mNaviMenu.setVisibility(View.GONE);
						mNaviHideBtn.setVisibility(View.VISIBLE);						
						mNaviHideBtn.setActivated(false);
					}
					else{			
						if(Build.VERSION.SDK_INT>15){
							winParams.oemFlags |= 0x10;
							mMainLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
						}
						else{
							mMainLayout.setSystemUiVisibility(8);
						}
						mNaviBackBtn.setVisibility(View.VISIBLE);						
						mNaviHideBtn.setVisibility(View.VISIBLE);
						mNaviHideBtn.setActivated(true);
						// The menu button is not offered in pick mode.
						if (!mIsPickMode) {
							mNaviMenu.setVisibility(View.VISIBLE);
						}
					}

					// The flag changes only take effect once the attributes are written back to
					// the window.
					window.setAttributes(winParams);
					setPageInfoBg(show);
				}	                                 
			}
		}			
	}

	public void setRearCallback(boolean set){    	    	
		if(SkyPenFeature.USE_REARBACK){
		}
	}

	public void onBatteryLowStatus() {
		// Stops playback only if a video is playing, and tells the user why.
		if (mAddVideo != null) {
			if (mAddVideo.isPlayingNow()) {
				mAddVideo.stopPlaying();
				Util.callToast(mToast, R.string.low_bat_stop_video);					
			}
		}		
	}
	@Override
	public void onTextCheckChanged(RelativeLayout text, boolean setCheck) {
		if (mMemoData != null) {
			int textIndex = -1;
			// The item's index in mAddItems is used directly in the memo's add-item info list, so
			// both lists must keep the same order.
			if (mAddItems != null && !mAddItems.isEmpty()) {
				for (int i = 0; i < mAddItems.size(); i++) {
					// Type 3 marks a text item; only these are cast to AddText.
					if (mAddItems.get(i).getItemType() == 3) {
						AddText addText = castAddTextItem(mAddItems.get(i));
						if (addText.equals(text)) {
							textIndex = i;
							break;
						}
					}
				}
			}
			if (textIndex != -1) {
				List<AddItemInfoByte> addItem = mMemoData.getAddItemInfo();
				if (addItem != null && !addItem.isEmpty()) {
					if (addItem.get(textIndex) != null) {
						addItem.get(textIndex).mChecked = setCheck;
						mMemoData.setAddItemInfo(addItem);
						boolean isDefultResSave = Util.saveData(getActivity(),
								mDir, mMemoData, true,
								0);
						if (isDefultResSave == false) {
							Util.callToast(mToast, R.string.savefailed);
						}

						// After saving, the page is re-captured at full size and as a 30%
						// thumbnail, e.g. 1080x1920 gives 324x576. Both bitmaps are recycled once
						// written.
						Bitmap captureImg = Util.getLayoutBitmap(mCurrMainLayout, mCurrMainLayout.getWidth(), mCurrMainLayout.getHeight());

						if(captureImg != null){
							String fileName = "MemoView.jpg";
							Util.saveCapture(getActivity(),mDir,captureImg,fileName,0);

							Bitmap thumbnailImg = Util.bitmapResize(captureImg,(int)(captureImg.getWidth()*0.3), (int)(captureImg.getHeight()*0.3));

							if(thumbnailImg != null){
								fileName = "thumbnail.jpg";
								Util.saveCapture(getActivity(),mDir,thumbnailImg,fileName,0);
								thumbnailImg.recycle();
								thumbnailImg = null;
							}

							captureImg.recycle();
							captureImg = null;
						}
						// Points the database row at the new thumbnail so the list shows the
						// changed check state.
						ContentValues mThumbData = new ContentValues();
						mThumbData.put("path",mDir+"/thumbnail.jpg");
						Util.setDbUpdate(getActivity(), mCurrIndex, mThumbData);
						mThumbData.clear();

						if (mCallBack != null) {
							mCallBack.onMemoRefreshList();
						}
					}
				}
			}
		}

	}

	/**
	 * Callers must check item type 3 first; any other type fails this cast.
	 */
	private AddText castAddTextItem(AddItemParent addItemParent) {
		return (AddText) addItemParent;
	}    

}
