package com.almero.app.skypen.page;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.almero.app.skypen.R;
import com.almero.app.skypen.SkyPenConst;
import com.almero.app.skypen.common.Util;
import com.almero.app.skypen.component.AddDrawLayerInfo;
import com.almero.app.skypen.component.AniPopup;
import com.almero.app.skypen.component.AppColorTable;
import com.almero.app.skypen.component.FontInfoByte;
import com.almero.app.skypen.component.SettingSeekBar;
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
import com.almero.app.skypen.page.customview.DrawPen;
import com.almero.app.skypen.page.customview.HandWriteEdit;
import com.almero.app.skypen.page.customview.HandWriteEditLayout;
import com.almero.app.skypen.page.customview.HandWriteFrame;
import com.almero.app.skypen.page.customview.OneHandPopup;
import com.almero.app.skypen.page.customview.UserSampleView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class SkyPenEdit extends Activity implements AddImageListener,
		View.OnClickListener, HandWriteFrameListener, HandWriteEditListener, SensorEventListener,
		AddVideoListener, AddRecordListener, ColorPickerListener, ColorSpoidListener,
		AddObjectListener, AddTextListener, View.OnHoverListener, AddDrawLayerItemListener, 
		DrawPenListener, TemplateDialogListener, 
		HandWriteLayoutListener, SetBrushStyleFragment.Callback, OneHandPopup.OneHandPopupListener {
	private static boolean    LOG = false;
	private static String TAG = "SkyPenEdit";
	
	private List<AddItemParent> mAddItems;
	private List<AddDrawLayerInfo> mAddDrawLayerInfo;
	
	private Handler       mHandler             = null;
		
	private int			mCount						    = 0;
	private int           mDrawLayerFocusIndex		    = 0;
	private String        mFolderName                   = null;
		
	private boolean       mFinishStatus                 = false;
    	
	private boolean       isHandWriteMode               = false;
	private boolean       mDragMode                     = false;
	
	private ViewGroup	  mPenSetViewLayout;
	private HandWriteFrame mHandWriteFrame;	
	private HandWriteEdit mHandWriteEdit;
	private HandWriteEditLayout mHandWriteEditLayout;
	private ViewGroup 	mHandWriteLayout;

	private DrawPen mObjectPen = null;
		
	private AniPopup      mSettingPopup = null;
	
	private int 		mEditWidth = 0;
	private int 		mEditHeight = 0;

	private Toast         mToast                     = null;
	
	private float mTempZoom;
	
	private int mSaveColor;

	private ViewGroup mPageInfoSubLayout;	
	private ViewGroup mToolbarBtnLayout;
	private ImageButton[] mToolBarBtn;
	
	private ImageButton[] mSubMenuBtn;	
	private ViewGroup mSettingLayout;	
	private AppColorTable[] mColorSetTable;	
	private ImageButton mSpoidBtn;
	private ViewGroup[] mEditSubLayout;

	private TextView mTextSampleView;
	private LinearLayout mTextSampleLayout;
	private Button mTextBgLineBtn;
	private Button mTextBgColorBtn;
	private SettingSeekBar mTransSeekbar;
	private SettingSeekBar mSizeSeekbar;
	private FontInfoByte mFontInfo;
	
	private AnimationSet mSettingAniSet = null;
	
	private Cursor mCursor;
	private int mCurrIndex;
	private int mCurrFolderIndex;
	private boolean mEditMode;
	private int mBackupPen;
	private int mBackupPenMode;
	private String mDir;
	private UserSampleView mSampleView;
	
	private boolean mClearLock = false;

	/**
	 * Returns null for a null URI. The result is scaled to fit 70% of the edit area with the
	 * aspect ratio kept; any failure shows the not_image toast.
	 */
	public Bitmap resizeTempletBitmap(Uri uri){
		Bitmap resBitmap = null;
		Bitmap tempBitamp = null;
		
		if(uri == null || uri.toString() == null || uri.getPath() == null){
			return resBitmap;
		}
		
		String Token = uri.toString();
		String filepath = uri.getPath();
		
		Bitmap selectImageBitmap = null;
		int image_width = 0;
		int image_height = 0;

		// Target box before aspect fitting. For an 800x1200 edit area it is 560x840.
		int width = (int)(mEditWidth * 0.7);
		int height = (int)(mEditHeight * 0.7);
		
		try{
	        // Gallery, Gmail and Photos/email URIs are decoded straight from the stream. Every
	        // other content URI is resolved to a file path and decoded further down.
	        if (Token.indexOf("content://") >= 0) { // gallery3d, gmail, external
	        	if (Token.indexOf("//com.android.gallery3d.provider/picasa/item/") >= 0) { // com.android.gallery3d.provider - picasa
	        		InputStream is = getContentResolver().openInputStream(uri) ;
	        	    selectImageBitmap = BitmapFactory.decodeStream(is);
	        		
	        	} else if ((Token.indexOf("//gmail-ls/") >= 0) && 
	        			   (Token.indexOf("@gmail.com/messages/") >= 0) &&
	        			   (Token.indexOf("/attachments") >= 0) &&
	        			   (Token.indexOf("/BEST/false") >= 0)) { // gmail
	        		InputStream is = getContentResolver().openInputStream(uri) ;
	        	    selectImageBitmap = BitmapFactory.decodeStream(is);
	        		
	        	} else if ((Token.indexOf("//com.google.android.apps.photos.content/") >= 0) ||
	        			   (Token.indexOf("//com.android.email.attachmentprovider/") >= 0)) { // Google Photos, email attachments
	        		InputStream is = getContentResolver().openInputStream(uri) ;
	        	    selectImageBitmap = BitmapFactory.decodeStream(is);
	        	    
	        	} else {
	        		// The document id has the form "type:id". The part after the colon is the row
	        		// id in the external images table.
	        		if (Token.indexOf("//com.android.providers.media.documents") >= 0) {
	                        String wholeID = DocumentsContract.getDocumentId(uri);
	                        // Split at colon, use second item in the array
	                        String id = wholeID.split(":")[1];
	                        String[] column = { MediaStore.Images.Media.DATA };
	                        // where id is equal to
	                        String sel = MediaStore.Images.Media._ID + "=?";
	                        Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
	                                                              column, sel, new String[] { id }, null);
	                        // With no matching row there is no path to read, so the method returns
	                        // null before any decode.
	                        if(c.getCount() == 0) {
	                        	c.close();
	                        	return null;
	                        }
	                        
	                        c.moveToNext();
	                        filepath = c.getString(c.getColumnIndex(MediaStore.Images.Media.DATA));
	                        c.close();
	                } else if (Token.indexOf("//com.android.providers.downloads.documents") >= 0) {
	                        String id = DocumentsContract.getDocumentId(uri);
	                        Uri contentUri = ContentUris.withAppendedId(
	                                Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
	                        String pd = Util.getDataColumn(this, contentUri, null, null);
	                        filepath = pd;
	                } else if (Token.indexOf("//com.android.externalstorage.documents") >= 0) {
	                        final String docId = DocumentsContract.getDocumentId(uri);
	                        final String[] split = docId.split(":");
	                        final String type = split[0];

	                        // "primary" maps to the main external storage directory. Any other
	                        // volume maps to the SD storage directory, and the path becomes null
	                        // when that directory is missing.
	                        if ("primary".equalsIgnoreCase(type)) {
	                                filepath = Environment.getExternalStorageDirectory() + "/" + split[1];
	                        } else {
	                                File SdFile = Environment.getSdStorageDirectory(this);
	                                if(SdFile != null) {
		                                filepath = SdFile.getAbsolutePath() + "/" + split[1];
	                                } else {
	                                	filepath = null;
	                                }
	                        }
	                } else { // general
	                        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
	                        if(cursor.getCount() == 0) {
	                        	cursor.close();
	                        	return null;
	                        }
	                        
	                        cursor.moveToNext();
	                        filepath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
	                        cursor.close();
	                        // If the DATA column still holds a content URI, the URI path is used
	                        // with its leading "/image/" (7 characters) removed. This assumes the
	                        // path starts with that prefix.
	                        if(filepath.indexOf("content://") >= 0) {
	                            filepath = uri.getPath();
	                            filepath =  filepath.substring("/image/".length());
	                        }
	                }
	                	}
	       }
	        
	        // A stream-decoded bitmap already carries its real size. Otherwise the size is read
	        // from the file at filepath.
	        if(selectImageBitmap == null) {
	        	image_width = Util.getBitmapOfWidth(filepath);
		        image_height = Util.getBitmapOfHeight(filepath);	        	
	        } else {
	        	image_width = selectImageBitmap.getWidth();
	        	image_height = selectImageBitmap.getHeight();
	        }

		    if (image_width > 0 && image_height > 0) {
		    	BitmapFactory.Options options =new BitmapFactory.Options();
		    	// The longer side fills the target box and the other side is scaled in integer
		    	// math. For a 1000x500 image in a 560x840 box, height becomes 500*560/1000 = 280
		    	// and width stays 560.
		    	if(image_width > image_height){
		    		height = (int) ((image_height * width) / image_width);
		    	}else if(image_width < image_height){
		    		width = (int) ((image_width * height) / image_height);
		    	}else{
		    		width = Math.min(width, height);
		    		height = width;
		    	}
	
		    	// Sub-sampling only affects decodeFile. A bitmap decoded from a stream is already
		    	// full size. For example, 1280x900 gives 2, and 1281 on either side gives 4.
		    	if ((image_width < 640) && (image_height < 640)) {
		    		options.inSampleSize = 1;
		    	} else if ((image_width < 1281) && (image_height < 1281)) {
		    		options.inSampleSize = 2;
		    	} else {
		    		options.inSampleSize = 4;
		    	}
	
		    	if(selectImageBitmap == null) {
		    		tempBitamp = BitmapFactory.decodeFile(filepath, options);
		    	} else {
		    		tempBitamp = selectImageBitmap;
		    	}
		    	
		    	resBitmap = Util.bitmapResize(tempBitamp, width, height);
		    	resBitmap = Util.setTransBitmap(this, resBitmap);
		    	// The source bitmap is recycled here, so it must not be referenced after this
		    	// point.
		    	tempBitamp.recycle();
	        }else {
	        	Util.callToast(mToast, R.string.not_image);
		    }
		}catch(Exception e) {
			Util.callToast(mToast, R.string.not_image);
	    }
		
		return resBitmap;
		
	}
	
	/**
	 * Makes sure the crop file exists and returns its file URI. A failure to create it is ignored,
	 * and the URI is returned anyway.
	 */
	public Uri getCropUri() {
		String FilePath = cropFilePath();
		
        File cropFile = new File(FilePath);
        try {
        	cropFile.createNewFile();
        } catch(IOException e) {
        	e.getStackTrace();
        }
        
        return Uri.fromFile(cropFile);		
	}
	
	/**
	 * Creates the app directory if it is missing. The file name is fixed, so each crop overwrites
	 * the previous one.
	 */
	public String cropFilePath() {
        String FilePath;
        
        File file = new File(SkyPenConst.SKYPEN_PATH);
		if(!file.isDirectory()) file.mkdirs();
		
		FilePath = SkyPenConst.SKYPEN_PATH+"/Crop.jpg";
        return FilePath;
	}
	
	public String cropDrawFilePath() {
		String PASTE_CROP_FILENAME = "ImageCrop.png";
		String FilePath;

		// The paste crop image lives in the app cache directory under a fixed name.
		FilePath = getCacheDir().getPath()+"/"+PASTE_CROP_FILENAME;

		return FilePath;
	}

	/**
	 * When picker is 0, colorIndex is an index into mMemoColorTable; any other picker passes
	 * colorIndex as the colour itself. Nothing happens while mColorSetTable[7] is null.
	 */
	public void changeSampleViewColor(int picker, int colorIndex) {
		int color;
		
		if(LOG) Log.e(TAG, "changeSampleViewColor() picker : "+ picker +", colorIndex : "+colorIndex);

		if(mColorSetTable[7] != null) {
			if(picker == 0) {
				color = AppColorTable.mMemoColorTable[colorIndex];
			} else {
				color = colorIndex;
			}
			
			mSettingLayout.invalidate();
			
			mSaveColor = color;
			
			// Pen settings change only when the text tool is not active. While it is active, only
			// mSaveColor is updated.
			if(mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Text)].isActivated() == false)
			{
				if(LOG) Log.e(TAG," |-- mPenKind : "+SettingInfo.mPenKind +", color : "+color);
				SettingInfo.setPenSetting(SettingInfo.mPenKind, 1, color);
				SettingInfo.setPenSetting(SettingInfo.mPenKind, 2, 1);
				mSampleView.setUpPen(SettingInfo.mPenKind,false);
				mSampleView.drawSampleView();
				// For pen kind 22 the pen preview strip keeps its background.
				if(SettingInfo.mPenKind!=22){
					mPenSetViewLayout.setBackgroundColor(color);
				}
			}
		}
	}
	
	private void addNewWriteFrame() {
		int subheight = 0;
		
		if(mPageInfoSubLayout != null) {
			// Height of the page info bar less a 10 dp margin, or 0 when that bar does not exist.
			subheight = mPageInfoSubLayout.getHeight() - Util.getPxFromDip(this, 10);
		}
		
		mHandWriteFrame = getNewWriteFrame(mHandWriteEditLayout.getEditWidth(),mHandWriteEditLayout.getEditHeight(),subheight);
	}
	
	private HandWriteFrame getNewWriteFrame(int editWidth, int editHeight, int subheight){
		HandWriteFrame handFrame = new HandWriteFrame(this, mEditWidth, mEditHeight,editWidth,editHeight,subheight);
		handFrame.setListener(this);
		handFrame.setFocusable(false);
		return handFrame;
	}
	
	private HandWriteEdit getNewWriteEdit(int width,int height){
		HandWriteEdit handedit = new HandWriteEdit(this, mEditWidth, mEditHeight,width,height);
		handedit.setFocusable(false);
		handedit.setListener(this);
		return handedit;
	}
	
	private void addNewWriteEdit(){
		// Releases the previous edit view before replacing it, so only one HandWriteEdit holds
		// resources at a time.
		if(mHandWriteEdit!=null){
			mHandWriteEdit.clearResource();
			mHandWriteEdit = null;
		}
		// The frame size is divided by the current zoom. A 600 px frame at zoom 1.5 gives a 400 px
		// edit view.
		mHandWriteEdit = getNewWriteEdit((int) (mHandWriteFrame.getFrameWidth() / mTempZoom),(int) (mHandWriteFrame.getFrameHeight()/ mTempZoom));
		if(mHandWriteEdit!=null){
			mHandWriteEditLayout.setEditView(mHandWriteEdit,true);
			mHandWriteEdit.setUpPen(SettingInfo.mPenKind);
			mHandWriteEdit.setZoom(mHandWriteEditLayout.getEditWidth(),mHandWriteEditLayout.getEditHeight());
			setHandEditBg();
		}
	}
	
	private void closeWriteEdit(){
		if(mHandWriteFrame!=null){
			mHandWriteEditLayout.setEditView(mHandWriteEdit,false);
		}
	}
	
	@Override
	public void closeHandWriteMode() {
		// UI restoration runs only when hand write mode was on. Removing the frame and restoring
		// the pen below run on every call.
		if(isHandWriteMode == true) {
		        isHandWriteMode = false;
		        
				if(mSettingPopup.getPopupState() != 0) {
					aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
				}
		        setHandwritingOnDrawingView();
		        closeWriteEdit();
		        if(mSpoidBtn != null) {
		        	setBtnEnable(mSpoidBtn, !mDragMode);		        	
		        }
		        setBtnEnable(mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_Drag)], true);
				mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_Drag)].setVisibility(ImageButton.VISIBLE);
				
				mToolbarBtnLayout.setVisibility(ViewGroup.VISIBLE);
				mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Hand)].setActivated(false);
				mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_BtnHide)].setImageResource(R.drawable.btn_toolbar_close);
				reTransY();
				if(checkHideNavi()) {
					showHideNavi(false);
				}
		}
		if(mHandWriteFrame!=null){
			ViewGroup layout = (ViewGroup) findViewById(R.id.EditFaceLayout);
			layout.removeView(mHandWriteFrame);
			mHandWriteFrame.setMove(false);
		}
		// For pen kind 22 the preview strip is rebuilt from the backed-up pen. The stored width is
		// divided by display density, so 6 at density 2.0 gives a 3 px strip.
		if(mBackupPenMode == 22){
			int StrokeWidth = (int)((float)SettingInfo.getPenSettingIdx(mBackupPen, 0)/getResources().getDisplayMetrics().density);
			int color = SettingInfo.getPenSettingIdx(mBackupPen, 1);
			mPenSetViewLayout.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, StrokeWidth)); 
			mPenSetViewLayout.setBackgroundColor(color);
			// Bounds check, because mBackupPen indexes the toolbar image array.
			if(mBackupPen < SkyPenConst.mPenKindToolBarImageRes.length) {
				mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Draw)].setImageResource(SkyPenConst.mPenKindToolBarImageRes[mBackupPen]);
			}
		}
		
		changePenMode(mBackupPen);
		changeSettingValue();
		mHandWriteLayout.setVisibility(ViewGroup.INVISIBLE);
		mEditSubLayout[5].setVisibility(ViewGroup.GONE);
	}
	
	private void setAttachHandWriteView(int kbdHeight) {
		if(mHandler != null) {
			// Drops a pending message 2 so an earlier queued request does not run after this one.
			mHandler.removeMessages(2);
		}
		
		if(mHandWriteFrame != null) {
			mHandWriteFrame.autoMoveFrame(kbdHeight);
		}
		// A value of 1 recreates the edit view at the frame's new size.
		if(kbdHeight == 1){
			closeWriteEdit();
			addNewWriteEdit();
		}
		System.gc();
	}
	
	public void memoFinish(boolean setResult) {
		// Set before anything else so later callbacks can tell the activity is finishing.
		mFinishStatus = true;	
		// Pen kind 22 is swapped back to the backed-up mode before saving, so kind 22 is never
		// written by save_dat here.
		if(SettingInfo.mPenKind==22){
			SettingInfo.mPenKind=mBackupPenMode;
		}
	
		SettingInfo.save_dat(this);
		
		// The result broadcast carries the folder index and item index. It is sent only when
		// setResult is true.
		if(setResult) {
			Intent intent = new Intent();
			intent.setAction("com.almero.app.skypen.draw_result");
			intent.putExtra("FIRST_PGAE_INDEX", mCurrFolderIndex);			
			intent.putExtra("INDEX", mCurrIndex);
			
			sendBroadcast(intent);
			
		}
		
		if(mAddDrawLayerInfo != null)
		{
			// Undo history of every draw layer is cleared before the activity finishes.
			for(int Index =0; Index < mAddDrawLayerInfo.size(); Index++)
			{
				mAddDrawLayerInfo.get(Index).mDrawPen.clearUndoAllData();
			}
		}
		
		finish();	
	}

	@Override
	public void resetColorTable(){
		for(int Index = 0; Index < mColorSetTable.length; Index++)
		{
			mColorSetTable[Index].mColorLayout.setActivated(false);
		}
	}	

	public void setColor(int color){
		int index;
		resetColorTable();
		closeSpoidMode();
		// Writes the pen colour unless an item is in edit mode 3 or the text tool is active. Those
		// two cases colour the text settings popup and the focused text item instead.
		if(whichItemEditMode()!=3 && mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Text)].isActivated() == false){
			SettingInfo.setPenSetting(SettingInfo.mPenKind, 1, color);
			SettingInfo.setPenSetting(SettingInfo.mPenKind, 2, 1);
			mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen.setUpPen(SettingInfo.mPenKind);
			if(mObjectPen!=null) mObjectPen.setUpPen(SettingInfo.mPenKind);
			if(mHandWriteEdit!=null){
				mHandWriteEdit.setUpPen(SettingInfo.mPenKind);
			}
			
		}else{
			index = getNowItemIndex();
			if(mSettingPopup.getPopupKind() == 1){
				mTextSampleView.setTextColor(color);
				mFontInfo.mColor = color;
				mFontInfo.mColorType = 1;
				if(index!=-1){
					castAddTextItem(mAddItems.get(index)).setFontColor(color);
				}
			}else if(mSettingPopup.getPopupKind() == 7){
				if(mTextBgColorBtn.isActivated() == true){
					// A zero transparency would hide the new fill colour, so alpha 128 and
					// progress 127 are applied first.
					if(mTransSeekbar.mControlBar.getProgress()==0){
						mFontInfo.mBackFillColor = Util.makeColorFromARGB(0, 128, mFontInfo);
						mTransSeekbar.mControlBar.setProgress(127);
						
					}
					int fillColor = Util.makeColorFromARGB(1, color, mFontInfo);
					mFontInfo.mBackFillColor = fillColor;
					if(index!=-1){
						castAddTextItem(mAddItems.get(index)).setBackStyle(mFontInfo);
					}
			}else if(mTextBgLineBtn.isActivated() == true){
					// A zero line size would hide the new line colour, so size 5 is applied first.
					if(mSizeSeekbar.mControlBar.getProgress()==0){
						mFontInfo.mBackLineSize =5;
						mSizeSeekbar.mControlBar.setProgress(5);
					}
					mFontInfo.mBackLineColor = color;
					if(index!=-1){
						castAddTextItem(mAddItems.get(index)).setBackStyle(mFontInfo);
					}
				}
				mTextSampleLayout.setBackgroundDrawable(Util.getTextBackDrawable(this,mTextSampleLayout.getWidth(),mTextSampleLayout.getHeight(), mFontInfo));
			}
		}
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			// Clears only when shake clear is enabled, the X-axis acceleration exceeds 20 in
			// magnitude, and no clear is already locked. mClearLock blocks repeats until it is
			// reset; message 3 is posted 500 ms later.
			if((SettingInfo.getShakeClear()	== true ) && ( Math.abs(event.values[0])> 20 )&&(mClearLock == false))
			{
				mClearLock = true;
				clearUserEdit();
				if(mHandler != null) {
					mHandler.sendEmptyMessageDelayed(3, 500);
				}
			}
		}
	}
	
	/**
	 * Returns false and does nothing when the folder index is 0, a name already exists, or an
	 * edited memo has a count of 1. Otherwise it returns true after either discarding or naming
	 * and saving.
	 */
	public boolean createDefaultName(int mSaveTempletMode, int mTempletType, boolean checkSave){
		boolean ret = true;
		
		if((mCurrFolderIndex == 0) || (mFolderName != null) || ((mEditMode == true) && (mCount == 1))) {
			ret = false;
		} else {
			if(checkSave == false) {
				// Only a new memo's directory is deleted. An existing memo being edited keeps its
				// files when closed without saving.
				if(mEditMode == false) {
					Util.deleteDir(mDir);
				}
				memoFinish(false);				
			} else {
				// The default name is written to the _id of the first row of the refreshed cursor,
				// then the save proceeds.
				reFresheCursor(0);
				mFolderName = Util.getDefaultNoteName();			
				mCursor.moveToFirst();
				
				ContentValues temp = new ContentValues();
				int id = mCursor.getInt(mCursor.getColumnIndex("_id"));
				
				temp.put("name", mFolderName);			
				Util.setDbUpdate(this, id, temp);
				
				procSave(mSaveTempletMode, mTempletType);
			}
		}			

		return ret;
	}
	
}
