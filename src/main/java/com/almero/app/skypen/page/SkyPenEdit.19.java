package com.almero.app.skypen.page;
import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.Toast;
import com.almero.app.skypen.R;
import com.almero.app.skypen.SkyPenConst;
import com.almero.app.skypen.SkyPenFeature;
import com.almero.app.skypen.SkyPenProvider;
import com.almero.app.skypen.common.Util;
import com.almero.app.skypen.component.AniPopup;
import com.almero.app.skypen.component.FlashIconInfo;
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
import com.almero.app.skypen.page.customview.AddImage;
import com.almero.app.skypen.page.customview.AddItemParent;
import com.almero.app.skypen.page.customview.AddRecord;
import com.almero.app.skypen.page.customview.AddVideo;
import com.almero.app.skypen.page.customview.OneHandPopup;
import com.almero.app.skypen.page.customview.SkyPenPreviewImage;

import java.io.File;
import java.util.List;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class SkyPenEdit extends Activity implements AddImageListener, View.OnClickListener, HandWriteFrameListener,
                                                    HandWriteEditListener, SensorEventListener,
                                                    AddVideoListener, AddRecordListener, ColorPickerListener,
                                                    ColorSpoidListener, AddObjectListener, AddTextListener,
                                                    View.OnHoverListener, AddDrawLayerItemListener, DrawPenListener,
                                                    TemplateDialogListener, HandWriteLayoutListener,
                                                    SetBrushStyleFragment.Callback, OneHandPopup.OneHandPopupListener{

    private static boolean LOG = false;

    private static String TAG = "SkyPenEdit";

    private ViewGroup mMainLayout;
    private ViewGroup mEditLayout;
    private ViewGroup[] mEditSubLayout;

    private int mBgIndex;
    private boolean mDragMode;
    
    private int mSelectTemplet;
    private int mEditWidth;
    private int mEditHeight;
 
    private boolean mVideoAdded;
    private boolean mChangeCheck;
    private Cursor mVideoCursor;
    private AddVideo mAddVideo;
    
    private boolean mEditMode;
    private boolean mTutorialMode;
    private int mEditModeType;
    private boolean mSkipResume;
    private String mCallInfo;
    
    private List<AddItemParent> mAddItems;
    private List<AddRecord> mAddRecord;
    
    private SkyPenPreviewImage mPreviewImage;
    
    private int mCurrFolderIndex;
    private int mCurrIndex;
    private int mTemplateType;
    private String mPageCopyDir;
    
    private int mTemplateUserId;
    private AnimationSet mSettingAniSet;
    private AniPopup mSettingPopup;
   
    private Toast mToast;
    private String mBackJpgPath;

    private int mCropActivity;
    private Uri mCapturePicUri;
    private Bitmap mTakeBmp;
    private Bitmap mBgBitmap;
    
    private String mPdfFilePath;
    private int mFolderId;
    
    private int mRecordIndex;
    private int mRecordState;

    private boolean isVideoClicked;
    private boolean isHandWriteMode;

    private float mMinZoom;
    private float mZoom;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Every branch below works on views and lists built together with mMainLayout, so a result
        // that arrives before they exist is dropped.
        if(mMainLayout == null)
        {
        	return;
        }

        if(LOG) Log.e(TAG,"onActivityResult() requestCode:"+requestCode+", resultCode:"+resultCode);
        
        // Permission results name the permission in the "permission" extra. With null data this
        // block is skipped and the request code goes to the switch below.
        if(requestCode == Util.REQUEST_PERMISSION && data != null)
        {
        	String permission = data.getStringExtra("permission");
        	
        	// For these permission results, RESULT_CANCELED is the path that goes on to the
        	// action: opening the map, or resuming the pending record item.
        	if(resultCode == RESULT_CANCELED)
        	{
        		if(permission.equals(Manifest.permission.ACCESS_FINE_LOCATION) || 
        				permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION) )
        		{
        			gotoMAP();
        		}
        		else if(permission.equals(Manifest.permission.RECORD_AUDIO) )
        		{
        			// mRecordIndex -1 means no record item is pending. States 5 and 6 choose
        			// between recordPermission and reRecording on that item.
        			if(mRecordIndex != -1 && mRecordState == 5)
        			{
        				mAddRecord.get(mRecordIndex).recordPermission();
        			}
        			else if(mRecordIndex != -1 && mRecordState == 6)
        			{
        				mAddRecord.get(mRecordIndex).reRecording();
        			}
        		}
        		
        	}
        	else{
        		// Any other result code for RECORD_AUDIO puts a record item in state 5 or 6 back
        		// to state 0. Location permissions have no action on this path.
        		if(permission.equals(Manifest.permission.RECORD_AUDIO) )
        		{
        			if(mRecordIndex != -1 && (mRecordState == 5 || mRecordState == 6))
        			{
        				mAddRecord.get(mRecordIndex).setRecordState(0);
        			}
        			
        		}
        	}
        	
        }
        else{
	        // This label lets the flash-icon loops in case 24 leave the whole switch with "break
	        // resultSwitch". That exit skips clearCaptureUri and addTemplet when any frame fails
	        // to decode.
	        resultSwitch:
	        switch(requestCode){

	            case 0:
	                if(resultCode == Activity.RESULT_OK && data != null){
	                    mChangeCheck = false;
	                    mBgIndex = (int)data.getIntExtra("IMG_DATA", 0);
	                    
	                    // The old background drawable is detached before mBgBitmap is recycled, so
	                    // the view never holds a drawable backed by a recycled bitmap. Keep this
	                    // order.
	                    if(mEditSubLayout[0].getBackground() != null)
	                    {
	                        mEditSubLayout[0].setBackgroundDrawable(null);
	                    }

	                    if(mBgBitmap != null)
	                    {
	                        mBgBitmap.recycle();
	                        mBgBitmap = null;
	                    }
	                    
	                    // The decoded-bitmap path keeps the bitmap in mBgBitmap so it can be
	                    // recycled on the next change. The resource and path branches leave
	                    // mBgBitmap null.
	                    if(SkyPenFeature.USE_SAVE_THEME_BG)
	                    {
	                        if(SkyPenFeature.USE_RES_THEME)
	                        {
	                            mBgBitmap = BitmapFactory.decodeResource(this.getResources(), SettingInfo.getBackImgListIdx(mBgIndex));
	                        }
	                        else
	                        {
	                            mBgBitmap = BitmapFactory.decodeFile(SettingInfo.getBackImgListPath(mBgIndex));
	                        }
	                        
	                        if(mBgBitmap != null)
	                        {
	                            Drawable drawable = (Drawable)new BitmapDrawable(mBgBitmap);  
	                            mEditSubLayout[0].setBackgroundDrawable(drawable);

	                            // mBgIndex becomes -1 only when a decoded bitmap is in use as the
	                            // background. If decoding fails, the background stays empty and
	                            // mBgIndex keeps the picked index.
	                            mBgIndex = -1;
	                        }
	                    }
	                    else if(SkyPenFeature.USE_RES_THEME)
	                    {
	                        mEditSubLayout[0].setBackgroundResource(SettingInfo.getBackImgListIdx(mBgIndex));
	                    }
	                    else
	                    {
	                        mEditSubLayout[0].setBackgroundDrawable(Drawable.createFromPath(SettingInfo.getBackImgListPath(mBgIndex)));
	                    }
	                    
	                    // In drag mode the preview is a capture of the edit layout, so it must be
	                    // regenerated after the background changes.
	                    if(mDragMode)
	                    {
	                        Bitmap capture = Util.getLayoutBitmap(mEditLayout,mEditWidth,mEditHeight);
	                        
	                        mPreviewImage.setImageBitmap(capture);
	                    }
	                    
	                    if(isHandWriteMode)
	                    {
	                        onHandWriteFrameChanged();
	                    }
	                }

	                break;


	            case 1:
	                if(resultCode == Activity.RESULT_OK && mCapturePicUri != null){
	                    
	                    // The camera result is read from mCapturePicUri, stored before launch, not
	                    // from data. It continues to the crop step as request 10.
	                    Uri uri = mCapturePicUri;
	                    gotoCropImage(10, uri);
	                }
	                break;
	            case 2:
	            case 3:
	                // The result code is not checked here; only a non-null data with a URI
	                // continues to crop request 10.
	                if(data != null){
	                    Uri uri = data.getData();

	                    if(uri!=null && uri.toString()!=null)
	                    {
	                    	String Token = uri.toString();
	                    	
	                    	// Document provider URIs are turned into media or file URIs
	                    	if(Token.indexOf("//com.android.providers.media.documents") >= 0)
	                    	{
	                    		String wholeID = DocumentsContract.getDocumentId(uri);
	                    		String id = wholeID.split(":")[1];
	                    		Uri external_images_uri = MediaStore.Images.Media.getContentUri("external");
	                    		uri = Uri.parse( external_images_uri.toString()+"/"+id);
	                    	}
	                    	
	                    	else if(Token.indexOf("//com.android.providers.downloads.documents") >= 0)
	                    	{
	                    		// The downloads document id is parsed as a long, so a non-numeric
	                    		// id throws NumberFormatException out of this method.
	                    		String id = DocumentsContract.getDocumentId(uri);
	                    		Uri downUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), 
	                    													Long.valueOf(id));
	                    		uri = downUri;
	                    	}
	                    	
	                    	else if(Token.indexOf("//com.android.externalstorage.documents") >= 0)
	                    	{
	                    		String docId = DocumentsContract.getDocumentId(uri);
	                    		String[] split = docId.split(":");
	                    		String type = split[0];

	                    		// A "primary" volume maps under external storage, so
	                    		// "primary:DCIM/a.jpg" becomes <external>/DCIM/a.jpg. Other
	                    		// volumes map under the SD directory, or to a null URI when it is
	                    		// absent. An id without a colon throws on split[1].
	                    		if ("primary".equalsIgnoreCase(type)) {
	                    			uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/" + split[1]));
	                    		} 
	                    		else {
	                    			File SdFile = Environment.getSdStorageDirectory(this);
	                    			if(SdFile != null)
	                    			{
		                    			String filepath = SdFile.getAbsolutePath();
		                    			uri = Uri.fromFile(new File(filepath + "/" + split[1]));
	                    			}
	                    			else
	                    			{
	                    				uri = null;
	                    			}
	                    		}
	                    	}
	                    	gotoCropImage(10, uri);
	                    }
	                }
	                break;

	            case 4:
	                if(resultCode == Activity.RESULT_OK && data != null){
	                    mChangeCheck = false;
	                    // mBgIndex here holds a color int rather than an image index, with -2 when
	                    // the extra is missing. Its meaning depends on which picker ran last.
	                    mBgIndex = (int)data.getIntExtra("COLOR_DATA", -2);
	                    
	                    if(mEditSubLayout[0].getBackground() != null){
	                        mEditSubLayout[0].setBackgroundDrawable(null);
	                    }
	                    mEditSubLayout[0].setBackgroundColor(mBgIndex);
	                    
	                    if(isHandWriteMode)
	                    {
	                        onHandWriteFrameChanged();
	                    }
	                    
	                    if(mDragMode)
	                    {
	                        Bitmap capture = Util.getLayoutBitmap(mEditLayout,mEditWidth,mEditHeight);
	                        
	                        mPreviewImage.setImageBitmap(capture);
	                    }
	                }
	                break;

	            case 5:
	                if(resultCode == Activity.RESULT_CANCELED){
	                    mSelectTemplet = -1;
	                }
	                else if(resultCode == Activity.RESULT_OK && mCapturePicUri != null)
	                {
	                    Uri contentUri = mCapturePicUri;
	                    if(requestCode == 17) {
	                        gotoCropImage(11, contentUri);
	                    }
	                    else {
	                        Intent i = new Intent(this, SkyPenCrop.class);
	                        i.setDataAndType(contentUri, "image/*");
	                        
	                        startActivityForResult(i, 13);
	                        mSkipResume = true;
	                    }
	                }

	                break;

	            case 17:
	            case 6:
	            case 7:
	                if(resultCode == Activity.RESULT_CANCELED){
	                    mSelectTemplet = -1;

	                }
	                else if(resultCode == Activity.RESULT_OK && data != null)
	                {
	                    Uri contentUri = data.getData();
	                    
	                    if(LOG) Log.e(TAG,"onActivityResult() contentUri:"+contentUri);
	                    
	                    if(requestCode == 17)
	                    {
	                    	// Only request 17 resolves document URIs and crops with request 11.
	                    	// Requests 6 and 7 open SkyPenCrop as request 13.
	                    	String Token = contentUri.toString();
	                    	
	                    	if(Token.indexOf("//com.android.providers.media.documents") >= 0)
	                    	{
	                    		String wholeID = DocumentsContract.getDocumentId(contentUri);
	                    		String id = wholeID.split(":")[1];
	                    		Uri external_images_uri = MediaStore.Images.Media.getContentUri("external");
	                    		contentUri = Uri.parse( external_images_uri.toString()+"/"+id);
	                    	}
	                    	
	                    	else if(Token.indexOf("//com.android.providers.downloads.documents") >= 0)
	                    	{
	                    		String id = DocumentsContract.getDocumentId(contentUri);
	                    		Uri downUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), 
	                    													Long.valueOf(id));
	                    		contentUri = downUri;
	                    	}
	                    	else if(Token.indexOf("//com.android.externalstorage.documents") >= 0)
	                    	{
	                    		String docId = DocumentsContract.getDocumentId(contentUri);
	                    		String[] split = docId.split(":");
	                    		String type = split[0];

	                    		if ("primary".equalsIgnoreCase(type)) {
	                    			contentUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/" + split[1]));
	                    		} 
	                    		else {
	                    			File SdFile = Environment.getSdStorageDirectory(this);
                        			if(SdFile != null)
                        			{
	                        			String filepath = SdFile.getAbsolutePath();
	                        			contentUri = Uri.fromFile(new File(filepath + "/" + split[1]));
                        			}
	                    			else
	                    			{
	                    				contentUri = null;
	                    			}
	                    		}
	                    	}
	                    	
	                    	gotoCropImage(11, contentUri);

	                    }
	                    else {
	                        Intent intent = new Intent(this,SkyPenCrop.class);
	                        intent.setDataAndType(contentUri, "image/*");
	                        startActivityForResult(intent, 13);
	                        
	                        mSkipResume = true;
	                    }
	                }
	                
	                break;

	            case 11:
	            case 24:
	            case 20:
	            case 13:
	            case 9:
	            case 8:
	                if(resultCode == Activity.RESULT_CANCELED){
	                    // The capture URI is cleared first so a cancelled flow never reuses it.
	                    // Cancel from request 11 reopens the album as request 17. Cancel from
	                    // request 13 returns to the source recorded in mCropActivity. Any other
	                    // cancel drops the selected item.
	                    clearCaptureUri();
	                	
	                    if(requestCode == 11) {
	                        gotoCameraAlbum(17);
	                    }
	                    else if(requestCode == 13) {
	                    	if(mCropActivity == 6){
		                        gotoCameraAlbum(6);
	                    	}
	                    	else if(mCropActivity == 5){
	                    		gotoTakePic(5);
	                    	}
	                    }
	                    else {
	                        mSelectTemplet = -1;
	                    }
	                }
	                else if(resultCode == Activity.RESULT_OK)
	                {
	                    // The setting popup is closed before an item is inserted.
	                    if(mSettingPopup.getPopupState() != 0)
	                    {
	                        aniSelectmodeCall(mSettingAniSet,mSettingPopup, 0,false);
	                    }
	                    
	                    // These are the addTemplet defaults. Each branch sets its own type: 2 for
	                    // MAP_DATA, 0 with attr -1 for a cropped item image, 3 for clipart, and 6
	                    // for flash icons.
	                    int attr = 0;
	                    int type = 0;
	                    double[] location = null;
	                    Bitmap[] flashbitmap= null;
	                    try {

	                        // Inside this try, a plain break leaves the switch, not the try.
	                        // Request 20 is handed to setAddBitmap(0, data) and exits without
	                        // reaching clearCaptureUri or addTemplet.
	                        if(requestCode == 5 || requestCode == 6 ||
	                                requestCode == 20)
	                        {
	                            setAddBitmap(0,data);
	                            break;
	                        }
	                        else if(requestCode == 8){
	                            Bitmap getMapBitmap = Util.byte2Bitmap(data.getByteArrayExtra("MAP_DATA"));
	                            
	                            Bitmap transBitmap = Util.setTransBitmap(this, getMapBitmap);

	                            if (transBitmap != null){
	                                // The map bitmap keeps its width and is stretched to 105%
	                                // height, so 400x300 becomes 400x315. The source is recycled
	                                // after scaling.
	                                mTakeBmp = Bitmap.createScaledBitmap(transBitmap, transBitmap.getWidth(), (int)(transBitmap.getHeight()*1.05), true);
	                                transBitmap.recycle();
	                            }
	                            type = 2;
	                            location = data.getDoubleArrayExtra("LOCATION_DATA");
	                        }
	                        else if(requestCode == 11){
	                            String FilePath = cropFilePath();
	                            File imageFile = new File(FilePath);

	                            if(!imageFile.exists())
	                            {
	                                Util.callToast(mToast, R.string.not_image);

	                                break;
	                            }


	                            // The crop file is decoded and then deleted before any null check,
	                            // so a failed decode does not leave it behind.
	                            Bitmap tempBmp = BitmapFactory.decodeFile(FilePath);
	                            imageFile.delete();

	                            // The target size comes from the item at mSelectTemplet, which
	                            // must be an AddImage for this cast.
	                            int transWidth = mAddItems.get(mSelectTemplet).getViewWidth();
	                            int transHeight = ((AddImage)mAddItems.get(mSelectTemplet)).getImageHeight();

	                            if(tempBmp == null)
	                            {
	                                Util.callToast(mToast, R.string.not_image);

	                                break;
	                            }
                                
	                            Bitmap transBitmap = Util.bitmapResize(tempBmp, transWidth, transHeight);
                                
	                            mTakeBmp = Util.setTransBitmap(this, transBitmap);

	                            tempBmp.recycle();
                                
	                            attr = -1;
	                            type = 0;
	                        }
	                        else if(requestCode == 9){
	                            int index = data.getIntExtra("CLIPART_SET", -1);
	                            
	                            if(index != -1)
	                            {
	                                Bitmap clipBitmap = BitmapFactory.decodeResource(getResources(), SkyPenClipartSet.mClipartImg[index]);

	                                mTakeBmp = Util.setTransBitmap(this, clipBitmap);
	                                
	                                if(mTakeBmp == null) 
	                                {
	                                    Util.callToast(mToast, R.string.not_image);
	                                    break;
	                                }
	                            }
	                            type = 3;
	                        }
	                        else if(requestCode == 24){
	                            // Type 1 reads a provider row by _id. Its flash_icon_path column
	                            // holds file names separated by ";" under the .flashicon folder,
	                            // so "a.png;b.png" gives two frames. Any other type uses index as
	                            // a row of FlashIconInfo.mFlashIcon. A cursor with no rows leaves
	                            // flashbitmap null, and the item is still added with type 6.
	                            int flashFromDB = data.getIntExtra("FLASHICON_SET_TYPE", -1);
	                            int index = data.getIntExtra("FLASHICON_SET_INDEX", -1);
	                            
	                            // Type 1: user flash icons stored in the provider
	                            if(flashFromDB == 1)
	                            {
	                                ContentResolver resolver = getContentResolver();
	                                Cursor cursor = resolver.query(SkyPenProvider.CONTENT_FLASHICON_URI, null, "_id = " + index, null, null);

	                             	if(cursor != null)
	                             	{
	                             		if(cursor.getCount() > 0) {
	                                        cursor.moveToFirst();
	                                        String path;

	                                        path = cursor.getString(cursor.getColumnIndex("flash_icon_path"));
	                                        
	                                        String[] paths = path.split(";");
	                                        flashbitmap = new Bitmap[paths.length];

	                                        for(int i = 0 ; i < paths.length ; i++) {
	                                            flashbitmap[i] = BitmapFactory.decodeFile(SkyPenConst.SDCARD_PATH + SkyPenConst.DEFAULT_PATH + "/.flashicon/" + paths[i]);

	                                            if(flashbitmap[i] == null) {
	                                                Util.callToast(mToast, R.string.not_image);
	                                                // The cursor must be closed here, because the
	                                                // labeled break skips the close below.
	                                                cursor.close();
	                                                break resultSwitch;
	                                            }
	                                        }
	                                    }
	                             		cursor.close();
	                             	}
	                            }
	                            else
	                            {
	                                flashbitmap = new Bitmap[FlashIconInfo.mFlashIcon[index].length];
	                                for(int i = 0 ; i < FlashIconInfo.mFlashIcon[index].length ; i++) {
	                                    flashbitmap[i] = BitmapFactory.decodeFile(SkyPenConst.DEFAULT_FLASHICON_PATH + "/" + FlashIconInfo.mFlashIcon[index][i]);
	                                    if(flashbitmap[i] == null) {
	                                        Util.callToast(mToast, R.string.not_image);
	                                        break resultSwitch;
	                                    }
	                                }
	                            }

	                            type = 6;
	                        }
	                        else if(data != null)
	                        {
	                            if(!data.getBooleanExtra("IS_CROP", false))
	                            {
	                        		// For an uncropped pick, the original file must still exist
	                        		// before the data goes to setAddBitmap(3, data). That call
	                        		// leaves the switch without calling addTemplet.
	                        		String oriPath = Util.getFilePathToUri(this, Uri.parse(data.getStringExtra("ORIGINAL_IMAGE_URI")));
	                            	File oriFile = new File(oriPath);
	                            	
	                            	if(!oriFile.exists()){
	                            		Util.callToast(mToast, R.string.not_image);
	                            		break;
	                            	}
	                            	
	                            	setAddBitmap(3, data);
	                            	break;
	                            }                            
	                            else
	                            {
	                                String FilePath = cropDrawFilePath();
	                                File cropFile = new File(FilePath);

	                                if(!cropFile.exists()){
	                                    Util.callToast(mToast, R.string.not_image);

	                                    break;
	                                }

	                                Bitmap tempBmp = BitmapFactory.decodeFile(FilePath);

								   cropFile.delete();

	                                if(tempBmp == null)
	                                {
	                                    Util.callToast(mToast, R.string.not_image);
									   cropFile.delete();

	                                    break;
	                                }
	                                // The cropped drawing is resized to its own dimensions before
	                                // setTransBitmap.
	                                Bitmap transBitmap = Util.bitmapResize(tempBmp, tempBmp.getWidth(), tempBmp.getHeight());
	                                
	                                mTakeBmp = Util.setTransBitmap(this, transBitmap); 

	                                tempBmp.recycle();
	                            }
	                        }

	                        // These lines are reached only by branches that built mTakeBmp or
	                        // flashbitmap.
	                        clearCaptureUri();
	                        addTemplet(mTakeBmp, attr, type, flashbitmap, location, false);
	                        
	                    } catch (Exception ee) {
	                        Util.callToast(mToast, R.string.not_image);
	                        ee.printStackTrace();
	                    }
	                }
	                break;

	            case 10:
	            	// The capture URI is cleared whatever the result.
	            	clearCaptureUri();
	            	
	                if(resultCode == Activity.RESULT_CANCELED)
	                {
	                	// If mBackJpgPath is set, cancelling the background crop ends the memo.
	                	// Otherwise the flow returns to the source in mCropActivity: 1 for the
	                	// camera, 2 for the album.
	                	if(mBackJpgPath != null)
	                	{
	                		memoFinish(false);
	                	}
	                	else if(mCropActivity == 1)
	                	{
	                		gotoTakePic(1);
	                	}
	                	else if(mCropActivity == 2)
	                	{
	                		gotoCameraAlbum(2);
	                	}
	                }
	                else if(resultCode == Activity.RESULT_OK)
	                {
	                    try {
				            String FilePath = cropFilePath();
				            File cropFile = new File(FilePath);
				            
				            if(mBackJpgPath != null)
					        {
				            	// mBackJpgPath is cleared on any OK result, even when the crop
				            	// file is missing.
				            	mBackJpgPath = null;
	                        }

				            if(cropFile.exists())
				            {
				                if(mBgBitmap != null)
				                {
				                    mBgBitmap.recycle();
				                    mBgBitmap = null;
				                }

				                if(mEditSubLayout[0].getBackground() != null)
	                            {
	                                mEditSubLayout[0].setBackgroundDrawable(null);
	                            }
				                
				                mBgBitmap = BitmapFactory.decodeFile(FilePath);

								// The decoded crop is resized to the edit area before it becomes
								// the background.
								mBgBitmap = Util.bitmapResize(mBgBitmap, mEditWidth,mEditHeight);
                                
				                if(mBgBitmap != null)
				                {
                                    Drawable bgDrawable = new BitmapDrawable(mBgBitmap);

                                    mEditSubLayout[0].setBackgroundDrawable(bgDrawable);
                    
                                    mBgIndex = -1;
                                    System.gc();
				                }
	                            else
				                {
				                    Util.callToast(mToast, R.string.not_image);
				                }

				                cropFile.delete();

				                if(isHandWriteMode)
		                        {
		                            onHandWriteFrameChanged();
		                        }
				                mChangeCheck = false;

			                    if(mDragMode)
			                    {
			                        Bitmap capture = Util.getLayoutBitmap(mEditLayout,mEditWidth,mEditHeight);
			                        
			                        mPreviewImage.setImageBitmap(capture);
			                    }
	                        }
				            else
				            {
	                            Util.callToast(mToast, R.string.not_image);
				            }

				        } catch (Exception e) {
				            e.printStackTrace();
				        }
				    }
	                
	                break;

	            case 12:
	                if(resultCode == Activity.RESULT_OK) {
	                    // The file at cropFilePath is shown in SkyPenCrop through VIEW_IMAGE, and
	                    // the result returns as request 13.
	                    Intent intent = new Intent(this,SkyPenCrop.class);
	                    intent.putExtra("VIEW_IMAGE", cropFilePath());
	                    startActivityForResult(intent, 13);
	                }                    
	                break;
	                
	            case 14:
	            case 15:
	                if(LOG)Log.e(TAG,"onActivityResult()++ VIDEO resultCode: "+resultCode+", mVideoAdded: "+mVideoAdded);

	                if(resultCode == Activity.RESULT_OK && data != null)
	                {
	                    try {

	                        // When mVideoAdded is true, the existing mAddVideo gets the new file,
	                        // duration, thumbnail, size and name, and keeps its position and size.
	                        // An item attribute of -1 is turned into 0.
	                        if(mVideoAdded){
	                            Uri uri = data.getData();
	                            setVideoCursor(uri);
	                            
	                            String videoPath        = Util.getVideoPath(mVideoCursor);
	                            Bitmap videoThmub       = Util.getVideoThumbnail(this, mVideoCursor);
	                            int videoDuration       = Util.getVideoDuration(mVideoCursor);
	                            
	                            long videoSize          = Util.getVideoSize(mVideoCursor);
	                            String videoName        = Util.getVideoName(mVideoCursor);
	                            
	                            if(Util.checkExistFile(videoPath)){
	                                mAddVideo.setDuration(videoDuration);
	                                mAddVideo.setVideoFile(videoPath);
	                                mAddVideo.setVideoThumbnail(videoThmub);
	                                mAddVideo.setVideoSize(videoSize);
	                                mAddVideo.setVideoFileName(videoName);
	                                
	                                if(mAddVideo.getItemAttr() == -1)
	                                {
	                                    mAddVideo.setItemAttr(0);
	                                }
	                                
	                                setVideoEditMode(true);
	                                callAddItemPopup(1);
	                            }else{
	                                Util.callToast(mToast, R.string.not_video);
	                            }
	                            
	                        }
	                        else
	                        {
	                            Uri uri = data.getData();
	                            setVideoCursor(uri);
	                            
	                            String videoPath        = Util.getVideoPath(mVideoCursor);
	                            Bitmap videoThmub       = Util.getVideoThumbnail(this, mVideoCursor);
	                            int videoDuration       = Util.getVideoDuration(mVideoCursor);
	                            String videoResolution  = Util.getVideoResolution(mVideoCursor);
	                            
	                            int videoWidth = 0;
	                            int videoHeight = 0;
	                            
	                            // The thumbnail's shape decides which resolution side becomes the
	                            // width. Example: a 1920x1080 resolution with a portrait thumbnail
	                            // gives width = min and height = max, both converted from dp. A
	                            // zero-sized thumbnail falls back to 320x240 dp. With no
	                            // resolution, the default is 320x240 for landscape or 240x320 for
	                            // portrait.
	                            if(videoThmub != null)
	                            {
	                                int w=videoThmub.getWidth();
	                                int h=videoThmub.getHeight();
	                                 
	                                if(w==0 || h ==0){
	                                    videoWidth  = Util.getPxFromDip(this, 320);
	                                    videoHeight = Util.getPxFromDip(this, 240);
	                                }else{
	                                    if(videoResolution != null)
	                                    {
	    	                                int video_width = Util.getPxFromDip(this, Util.getVideoWidth(videoResolution));
	    	                                int video_height = Util.getPxFromDip(this, Util.getVideoHeight(videoResolution));
	    	                                
		                                    if(w>=h)
		                                    {
		                                        videoWidth = Math.max(video_width, video_height);
		                                        videoHeight = Math.min(video_width, video_height);
		                                    }
		                                    else{
		                                        videoWidth = Math.min(video_width, video_height);
		                                        videoHeight = Math.max(video_width, video_height);
		                                    }
	                                    }
	                                    else
	                                    {
		                                    if(w>=h){
		                                        videoWidth = Util.getPxFromDip(this, 320);
		                                        videoHeight = Util.getPxFromDip(this, 240);
		                                    }
		                                    else{
		                                        videoWidth = Util.getPxFromDip(this, 240);
		                                        videoHeight = Util.getPxFromDip(this, 320);
		                                    }
	                                    }
	                                }

	                                // Shrink by 10% steps until the video fits the edit area
	                                int cnt=0;
	                                // Each pass shrinks both sides by 10% (truncated to int) while
	                                // the video is wider than mEditWidth or taller than the height
	                                // limit. Landscape uses the full mEditHeight as the limit;
	                                // portrait uses two thirds of it, computed as mEditHeight/3*2,
	                                // so 1000 gives 666. Example with a 720 px wide area: 1000x600
	                                // becomes 900x540, 810x486, 729x437, then 656x393, which fits.
	                                // Shrinking stops early, keeping the current size, once either
	                                // side would fall below 200 dp. After 50 passes the default
	                                // 320x240 or 240x320 dp size is used instead.
	                                while(true){
	                                    cnt++;
	                                    if(cnt>50){
	                                        if(w>=h){
	                                            videoWidth = Util.getPxFromDip(this, 320);
	                                            videoHeight = Util.getPxFromDip(this, 240);
	                                         }
	                                         else{
	                                            videoWidth = Util.getPxFromDip(this, 240);
	                                            videoHeight = Util.getPxFromDip(this, 320);
	                                         }
	                                         break;
	                                    }
	                                    
	                                    int height;
	                                    if(w>=h){
	                                        height=mEditHeight;
	                                    }else{
	                                        height=mEditHeight/3*2;
	                                    }
	                                    
	                                    if(videoWidth > mEditWidth || videoHeight > height){
	                                        int tempwidth=(int) (videoWidth*0.9);
	                                        int tempheight=(int) (videoHeight*0.9);
	                                        int minsize=Util.getPxFromDip(this, 200);
	                                        
	                                        if(tempwidth >= minsize && tempheight >= minsize){
	                                            videoWidth=(int) (videoWidth*0.9);
	                                            videoHeight=(int) (videoHeight*0.9);
	                                        }else{
	                                            break;
	                                        }
	                                    }else{
	                                        break;
	                                    }
	                                }
	                            }
	                            else
	                            {
	                                videoWidth = Util.getPxFromDip(this, 320);
	                                videoHeight = Util.getPxFromDip(this, 240);
	                            }

	                            if(Util.checkExistFile(videoPath)){

	                                long videoSize          = Util.getVideoSize(mVideoCursor);
	                                String videoName        = Util.getVideoName(mVideoCursor);
	                                
	                                boolean isEditable = false;
	                                int drawY;
	                                int drawX;
	                                
	                                // The item is editable only when neither hand-write mode nor
	                                // drag mode is on.
	                                isEditable = isHandWriteMode?false:!mDragMode?true:false;

	                                mAddVideo = getNewVideo(videoWidth, videoHeight, videoDuration, isEditable,0,0,0, videoSize, videoName);
	                                
	                                if(getWindowManager().getDefaultDisplay().getOrientation() == 0)
                                    {
	                                	// videoHeight/2 and videoWidth/2 are integer divisions
	                                	// done before scaling by mZoom. Example: mEditHeight 1000,
	                                	// videoHeight 401, mZoom 1 gives 500 - 200 = 300.
	                                	drawY = (int)(mEditHeight/2 - videoHeight/2*mZoom);
	                                    drawX = (int)(mEditWidth/2 - videoWidth/2*mZoom);
                                    }
                                    else{
                                        // In any other orientation the video is lifted a further
                                        // 96 dp. It is centred horizontally on the width scaled by
                                        // mMinZoom rather than by mZoom.
                                        int softkey = (int)(mEditHeight/2 - Util.getPxFromDip(this, 96) - videoHeight/2*mZoom);

                                        drawY = softkey;
                                        drawX = (int)((mEditWidth * mMinZoom)/2 - videoWidth/2*mZoom);                                        
                                    }
	                                
	                                // drawX and drawY are passed through getTransCoordi before
	                                // becoming the item's start position.
	                                Point point = getTransCoordi(drawX, drawY, false);
	                                mAddVideo.setStartPos(point.x, point.y);
	                                mAddVideo.setVideoFile(videoPath);
	                                mAddVideo.setVideoThumbnail(videoThmub);
	                       
	                                // Videos go on layer mEditSubLayout[2], while backgrounds are
	                                // set on layer [0].
	                                mEditSubLayout[2].addView(mAddVideo);
	                                
	                                mEditLayout.requestLayout();
	                                
	                                // After this, later 14/15 results replace the file on this
	                                // item instead of adding another one.
	                                mVideoAdded = true;
	                                isVideoClicked = true;
	                                callAddItemPopup(1);

	                            }else{
	                                Util.callToast(mToast, R.string.not_video);
	                            }
	                            
	                        }

	                        System.gc();
	                    } catch (Exception ee) {
	                        Util.callToast(mToast, R.string.not_video);
	                        ee.printStackTrace();
	                    }
	                }

	                break;

	             case 22:
	                // Playback is re-enabled whatever the result code.
	                if(mAddVideo!=null){
	                    mAddVideo.setPlayEnable(true);
	                }
	                
	                break;

	            case 23:
	                mTutorialMode=false;
	                
	                // The guide template is visible only for edit mode type 2 when not in edit
	                // mode.
	                if(mEditModeType == 2 && !mEditMode)
	                {
	                	findViewById(R.id.GuideTemplate).setVisibility(View.VISIBLE);
	                }
	                else 
	                {
	                	findViewById(R.id.GuideTemplate).setVisibility(View.GONE);
	                }
	                
	                break;

                case 18:
                {
                	if(resultCode == Activity.RESULT_OK)
                	{
                		// A media scan broadcast is sent for the saved PDF path before the
                		// open-folder popup appears.
                		sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + mPdfFilePath)));
                		
                		showOpenFolderPopupPopup();
                	}
                	else
                	{
    	                Util.callToast(mToast, R.string.file_savefail);
                	}
                	break;
                }
	            case 19:
	            {
	                if(resultCode == Activity.RESULT_OK)
	                {
	                    mPageCopyDir = data.getStringExtra("DIRECT");
	                    
	                    // When emptyCheck(0) holds, edit mode is off, mChangeCheck is true and the
	                    // template type is 1, a new SkyPenEdit is started with PAGE_STATE 4 and
	                    // this one finishes. Otherwise the page is saved with procSave(2).
	                    if (emptyCheck(0) == true && mEditMode == false &&
	                            mChangeCheck == true && mTemplateType == 1) {

                            Intent i = new Intent(this, SkyPenEdit.class);
                            
                            i.putExtra("PAGE_STATE", 4);
                            
                            i.putExtra("FOLDER_INDEX", mFolderId);
                            // The receiver must read this key exactly as spelled here.
                            i.putExtra("FIRST_PGAE_INDEX", mCurrFolderIndex);
                            i.putExtra("INDEX", mCurrIndex);
                            
                            i.putExtra("MEMO_COPY_FLAG", true);
                            i.putExtra("DIRECT", mPageCopyDir);
                            i.putExtra("TEMPLATE_SET", mTemplateType);       
                            
                            if(mCallInfo != null)
                            {
                                i.putExtra("CALL_INFO", mCallInfo);
                            }
                            
	                        startActivity(i);
	                        
	                        memoFinish(true);
	                    } 
	                    else
	                    {
	                        procSave(2,mTemplateType);
	                    }
	                }
	                
	                break;
	            }
	            case 21:
	            {
	                if(resultCode == Activity.RESULT_OK)
	                {
	                	int type = data.getIntExtra("TEMPLATE_SET", 1);
	                	int cnt = data.getIntExtra("EDIT_ID", 0);
	                	
	                	if(type == 15)
	                	{
	                		// Type 15 also carries USER_TEMPLATE_ID, which is stored before
	                		// createTemplate runs. Missing extras default to type 1 and EDIT_ID 0.
	                		mTemplateUserId = data.getIntExtra("USER_TEMPLATE_ID", 0);
	                	}
	                	
	                	createTemplate(cnt, type);	                	
	                }
	                break;
	            }
    	     	default:
    	     		break;
	        }
        }
	}
}
