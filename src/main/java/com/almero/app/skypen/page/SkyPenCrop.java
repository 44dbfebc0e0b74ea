/*
 * Loads an image named by the launching intent on a background task, behind a modal progress
 * dialog, and lets the user cut part of it out on a CropPen view before returning the result. The
 * layout is wired up only on the first window focus, when mMainLayout is still null. That setup
 * builds the action bar, the effect popup menu, the mask gallery and a CropPen sized to the edit
 * sublayout. The effect menu, the cut and square buttons, the drag toggle and the eraser popup all
 * rebuild or retune that one pen through shared fields (mEffect, mFrameIndex, mDragMode, mSave).
 * Every touch passes through dispatchTouchEvent first, which blocks input while loading, handles
 * the eraser popup and turns drags and pinches into translation and scale of the edit sublayout.
 * Done saves the crop, or a fallback image, to the cache directory and finishes with a result.
 */
package com.almero.app.skypen.page;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupMenu.OnMenuItemClickListener;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.almero.app.skypen.R;
import com.almero.app.skypen.SkyPenFeature;
import com.almero.app.skypen.common.RecycleUtils;
import com.almero.app.skypen.common.Util;
import com.almero.app.skypen.data.SettingInfo;
import com.almero.app.skypen.page.customview.CropPen;
import com.almero.app.skypen.permission.RequiredPermissionsActivity;

import java.io.File;
import java.io.InputStream;

/**
 * Reads the boolean extra IS_CROP at start and finishes with RESULT_OK carrying IS_CROP, or
 * ORIGINAL_IMAGE_URI when no crop was produced and IS_CROP was false, or with RESULT_CANCELED from
 * home, back or delete.
 */
public class SkyPenCrop extends Activity {
	
	/**
	 * Length in milliseconds of the mask gallery slide in showHidePreview.
	 */
	private static final int ANIMATION_DURATION = 300;
	/**
	 * ObjectAnimator turns this property name into a call to setPreviewTopAnim through reflection,
	 * so the name and that public setter must change together.
	 */
	private static final String PROP_PREVIEW_TOP = "PreviewTopAnim";
	private static final TimeInterpolator INTERPOLATOR = new DecelerateInterpolator(1.5f);

	/**
	 * Kept parallel to mMaskMaskImg: one mFrameIndex picks an entry from each array, and
	 * initGallery walks this array's length while reading the other, so both must hold the same
	 * number of entries.
	 */
	public static final int[] mMaskImg = { R.drawable.crop_effect_01, R.drawable.crop_effect_02, R.drawable.crop_effect_03,
				R.drawable.crop_effect_04, R.drawable.crop_effect_05, R.drawable.crop_effect_06, R.drawable.crop_effect_07,
				R.drawable.crop_effect_08, R.drawable.crop_effect_09, R.drawable.crop_effect_10, R.drawable.crop_effect_11};
	
	/**
	 * Entries here serve both as the gallery thumbnails and as the second mask argument handed to
	 * the pen.
	 */
	public static final int[] mMaskMaskImg = { R.drawable.crop_effect_mask_01, R.drawable.crop_effect_mask_02, R.drawable.crop_effect_mask_03,
				R.drawable.crop_effect_mask_04, R.drawable.crop_effect_mask_05, R.drawable.crop_effect_mask_06, R.drawable.crop_effect_mask_07,
				R.drawable.crop_effect_mask_08, R.drawable.crop_effect_mask_09, R.drawable.crop_effect_mask_10, R.drawable.crop_effect_mask_11};
	
	/**
	 * Both success branches of the Done handler write to this name under getCacheDir(), so the
	 * result path is the same whichever branch ran.
	 */
	private final String CROP_FILENAME = "ImageCrop.png";
	private ViewGroup mMainLayout;
	private ViewGroup mEditLayout;
	private LinearLayout mMaskList;
	private HorizontalScrollView mMaskListLayout;
	private RelativeLayout mEditSubLayout;
	private TextView mTitle;
	private Button mClearAll;
	private ImageButton mCropBt;
	private ImageButton mCropSpBt;
	private ImageButton mDragBtn;
	private SeekBar mEraseSize;
	private CropPen mMemoCropPen;
	private Bitmap mPenBitmap = null;
	/**
	 * Decoded on the background thread, passed to every new pen in getNewMemoCropPen, and recycled
	 * in clearResource.
	 */
	private Bitmap mBgBitmap = null;
	private PopupMenu	mPopupMenu;
	private Button mButton;
	private Toast mToast;
	private ProgressDialog mDialog;
	private AsyncTask<Void, Void, Void> mAsyncTask;
	private LinearLayout mErasePopup;
	private ImageButton mErasePopupClose;
	private ScaleGestureDetector mScaleDetector;
	private Menu mMenu;
	private AlertDialog mHelpPopup;
	
	// 0 cut, 1 rive, 2 pinking, 3 blur, 4 mask, 5 detect
	private int mEffect;
	/**
	 * Index into both mask arrays. A gallery tap sets it, and it survives pen and page rebuilds
	 * because initView and initGallery read it again.
	 */
	private int mFrameIndex;
	// 1 cut, 2 square
	private int mCurrentMode = 1;
	/**
	 * Accumulated translation of mEditSubLayout in pixels, changed by panning and pinch clamping
	 * and set back to 0 by setZoomReset.
	 */
	private float mTransX = 0;
	private float mTransY = 0;
	/**
	 * mZoom holds the committed scale. mTempZoom tracks the live scale during a pinch and is set
	 * to 0 at pinch start as a marker that onScale has not run yet.
	 */
	private float mZoom = 1.0f;
	private float mTempZoom = 1.0f;
	private float mPrevPosX;
	private float mPrevPosY;
	private float mMinZoom = 1.0f;
	private String mUriString = null;
	/**
	 * True when the window has an explicit positive width and height. Raw touch X is then shifted
	 * by the window's x offset before the eraser popup hit tests.
	 */
	private boolean mDualWindow;
	private boolean mIsCrop;
	private boolean mDragMode = false;
	/**
	 * Set once a result is being returned. From then on every edit control and a second Done are
	 * ignored.
	 */
	private boolean mSave = false;
	/**
	 * Written by the background task. The detect item in the effect menu is hidden unless this was
	 * true when initPage last ran.
	 */
	private boolean mInitOpenCv = false;
	/**
	 * While true, dispatchTouchEvent swallows every touch. The handler below clears it.
	 */
	private boolean mLoading = true;
	private int mPreviewHeight;
	/**
	 * Built during construction on the main thread, so the message posted from doInBackground is
	 * handled there. Any message clears the loading block on touch.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mLoading = false;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Returns true when it launched the permission screen; the rest of the setup is then
		// skipped.
		if(RequiredPermissionsActivity.startPermissionActivity(this)) {
			return ;
		}
		
		mDualWindow = false;
		setContentView(R.layout.skypen_crop);
		setTitle(getString(R.string.crop));

		mErasePopup = (LinearLayout)findViewById(R.id.crop_detect_erase_layout);
		mErasePopup.setVisibility(View.GONE);
		
		mErasePopupClose = (ImageButton)findViewById(R.id.ImgBtn_AniPopupClose);
		mErasePopupClose.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				mErasePopup.setVisibility(View.GONE);
			}});
		
		mEraseSize = (SeekBar)findViewById(R.id.PenSizeSeekBar);
		// The maximum is the pen maximum minus 2 dp, so progress plus 2 dp in the listener never
		// goes past SettingInfo.mPenMaxSize. Example: at density 2 the maximum is mPenMaxSize - 4.
		mEraseSize.setMax((int)(SettingInfo.mPenMaxSize-(2*getResources().getDisplayMetrics().density)));
		mEraseSize.incrementProgressBy(1);
		mEraseSize.setProgress(10);
		mEraseSize.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Erase width is the progress plus 2 dp. Example: progress 10 at density 2 gives
				// 14 px. It is not applied while detection is running.
				int size = (int)(seekBar.getProgress()+(2*getResources().getDisplayMetrics().density));
				if(mMemoCropPen != null && !mMemoCropPen.isDetection()) {
					mMemoCropPen.setEraseWidth(size);
				}
			}
			public void onStartTrackingTouch(SeekBar seekBar) {}
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {}});
		
		mClearAll = (Button)findViewById(R.id.Clear_all_Btn);
		mClearAll.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// Clear all does something only in detect mode (effect 5).
				if(mEffect == 5 && mMemoCropPen != null) {
					mMemoCropPen.clearAllDetect();
				}
		}});
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		popup();
		// Decides the Done fallback when no crop bitmap is saved: save a resized full image, or
		// return the original URI.
		mIsCrop = getIntent().getBooleanExtra("IS_CROP", false);
		
		// Decoding runs off the UI thread while the progress dialog from popup() blocks input. On
		// failure it shows the not-image toast and finishes the activity.
		mAsyncTask = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... unused) {

				if (!getBitBitmap(getIntent().getData()))
				{
					Util.callToast(mToast, R.string.not_image);
					finish();
				}
				else
				{
					
					if(SkyPenFeature.USE_OPENCV_ENGIN) {
						mInitOpenCv = Util.initOpenCV();
					}
					
					// An image exactly the configured full size is scaled to 80 percent on each
					// side. Example: a 1080x1920 size gives a 864x1536 bitmap, and the original is
					// recycled.
					if(mBgBitmap != null && mBgBitmap.getWidth() == SettingInfo.mSize[0] &&
						mBgBitmap.getHeight() == SettingInfo.mSize[1]) {
						Bitmap temp = Bitmap.createScaledBitmap(mBgBitmap, 
								(int)(SettingInfo.mSize[0]*0.8), (int)(SettingInfo.mSize[1]*0.8), true);
						mBgBitmap.recycle();
						mBgBitmap = temp;
					}
					if (mDialog != null) {
						mDialog.dismiss();
						mDialog = null;
					}
					// Touch stays blocked for a further 500 ms after the dialog closes, until the
					// handler clears mLoading.
					mHandler.sendEmptyMessageDelayed(0, 500);
				}

				return null;
			}
		};
		mAsyncTask.execute();
		
		
		// Created only once. Pinch events reach it only from dispatchTouchEvent, and only when two
		// or more pointers are down.
		if(mScaleDetector == null) {
			mScaleDetector = new ScaleGestureDetector(this, ScaleCesture);
		}
		
		mToast = Toast.makeText(this, R.string.crop_fail, Toast.LENGTH_SHORT);
	}

	/**
	 * Resolves the URI either to a bitmap decoded straight from a stream or to a filesystem path,
	 * then keeps the image in mBgBitmap only when its width and height are both positive. Returns
	 * false for a null URI, an empty cursor, a zero-sized image or any exception thrown along the
	 * way. Non-content URIs use uri.getPath() directly.
	 */
	public boolean getBitBitmap(Uri uri)
	{
		boolean ret = false;
		try
		{
			if (uri != null)
			{
				if (uri.toString() == null || uri.getPath() == null)
					return false;

				final String Token = uri.toString();
				String filepath = uri.getPath();
				Bitmap inputStreamBitmap = null;
				// Stored before resolution, so ORIGINAL_IMAGE_URI carries the exact string the
				// intent supplied.
				mUriString = Token;

				if (Token.indexOf("content://") >= 0)
				{
					// This gallery provider item pattern and the mail attachment pattern below
					// have no usable file path, so they are decoded from the content stream.
					if (Token.indexOf("//com.android.gallery3d.provider/picasa/item/") >= 0)
					{
						InputStream input = getContentResolver().openInputStream(uri);
						inputStreamBitmap = BitmapFactory.decodeStream(input);
						input.close();
					}
					else if (Token.indexOf("//gmail-ls/") >= 0 && Token.indexOf("@gmail.com/messages/") >= 0 && Token.indexOf("/attachments") >= 0 && Token.indexOf("/BEST/false") >= 0)
					{
						InputStream input = getContentResolver().openInputStream(uri);
						inputStreamBitmap = BitmapFactory.decodeStream(input);
						input.close();
					}
					else if (Token.indexOf("//com.android.providers.downloads.documents") >= 0)
					{
						String id = DocumentsContract.getDocumentId(uri);
						final Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
						filepath = Util.getDataColumn(this, contentUri, null, null);
					}
					else if (Token.indexOf("//com.android.externalstorage.documents") >= 0)
					{
						final String docId = DocumentsContract.getDocumentId(uri);
						final String[] split = docId.split(":");
						final String type = split[0];
						if ("primary".equalsIgnoreCase(type)) {
							filepath = Environment.getExternalStorageDirectory() + "/" + split[1];

						} else {
							File SdFile = Util.getSdStorageDirectory(this);
							if (SdFile != null){
								filepath = SdFile.getAbsolutePath()+ "/" + split[1];
							}
							else {
								filepath = null;
							}
						}
					}
					else if (Token.indexOf("//com.android.providers.media.documents") >= 0)
					{
						// Example: the id image:42 yields 42, which is looked up by _ID among
						// external images to read the DATA path. No matching row returns false.
						String wholeID = DocumentsContract.getDocumentId(uri);
						String id = wholeID.split(":")[1];
						String[] column = { MediaStore.Images.Media.DATA };
						String sel = MediaStore.Images.Media._ID + "=?";
						Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column, sel, new String[] { id }, null);
						if (c.getCount() == 0)
						{
							c.close();
							return false;
						}
						c.moveToNext();
						filepath = c.getString(c.getColumnIndex(MediaStore.Images.Media.DATA));
						c.close();
					}
					else
					{
						// Any other content URI is queried with every column, and the DATA column
						// of its first row is taken as the path.
						Cursor c = getContentResolver().query(uri, null, null, null, null);
						if (c.getCount() == 0)
						{
							c.close();
							return false;
						}
						c.moveToNext();
						try {
							filepath = c.getString(c.getColumnIndex(MediaStore.Images.Media.DATA));
						} finally {
							c.close();
						}
					}
				}
				
				int width;
				int height;

				// With no stream bitmap, the size is read from the file path through the Util
				// helpers. The full decode happens only once both sizes come back positive.
				if (inputStreamBitmap == null) {
					width = Util.getBitmapOfWidth(filepath);
					height = Util.getBitmapOfHeight(filepath);
				} else {
					width = inputStreamBitmap.getWidth();
					height = inputStreamBitmap.getHeight();
				}

				if (width > 0 && height > 0)
				{
					if (inputStreamBitmap == null) {
						mBgBitmap	= BitmapFactory.decodeFile(filepath);
					} else {
						mBgBitmap = inputStreamBitmap;
					}
					ret = true;
				}
			}
		}catch(Exception e){
		}
		return ret;
	}

	/**
	 * The dialog cannot be cancelled, and its key listener returns true for every key, so it
	 * consumes all keys; Back finishes the whole activity.
	 */
	protected void popup() {
		mDialog = new ProgressDialog(this);
		mDialog.setMessage(getString(R.string.loading));
		mDialog.setIndeterminate(true);
		mDialog.setCancelable(false);
		mDialog.show();


		mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

				if(keyCode == KeyEvent.KEYCODE_BACK) {
					finish();
				}

				return true;
			}
		});
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		if(mMainLayout == null) {
			
			mMainLayout = (ViewGroup)findViewById(R.id.mainlayout_edit);
			mEditLayout = (ViewGroup)findViewById(R.id.Edit_Layout);
			mEditSubLayout = (RelativeLayout)findViewById(R.id.EditSubLayout);
			
			mMaskListLayout = (HorizontalScrollView)findViewById(R.id.effect_mask);
			mMaskList = (LinearLayout)findViewById(R.id.effect_mask_list);

			// The mask gallery starts hidden; only setModeMask slides it in.
			mMaskListLayout.setVisibility(View.GONE);
			
			initPage();
			
			initGallery();
			
			if(SettingInfo.mCropHelpMsg) initHelpMsg();
		}
	}
	
	/**
	 * Rebuilds the action bar view and button listeners, replaces the pen with a fresh one in
	 * mCurrentMode, recreates the effect popup and reapplies mEffect through its setMode method,
	 * then resets zoom and pan. Reached on first focus, on configuration changes and on window
	 * attribute changes.
	 */
	private void initPage(){
		getActionBar().setCustomView(R.layout.action_crop);
		getActionBar().setDisplayShowCustomEnabled(true);
	    
		mTitle = (TextView) getActionBar().getCustomView().findViewById(R.id.crop_title);
		mCropBt = (ImageButton) getActionBar().getCustomView().findViewById(R.id.thumb_default_menu_id_crop_cut);
		mCropSpBt = (ImageButton) getActionBar().getCustomView().findViewById(R.id.thumb_default_menu_id_crop_sq);
		
		// Ignored while saving, while detection runs, or when cut is already active. In detect
		// mode it only leaves erase mode on the existing pen; otherwise it swaps in a new mode-1
		// pen, which drops anything drawn.
		mCropBt.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				if(!mSave && (mMemoCropPen == null || !mMemoCropPen.isDetection()) && !mCropBt.isActivated()) {
					if(mEffect == 5) {
						if(!mCropBt.isActivated()) {
							if(mMemoCropPen != null) {
								mMemoCropPen.setEraseMode(false);
							}
							mCropSpBt.setActivated(false);
							mCropBt.setActivated(true);
							mErasePopup.setVisibility(View.GONE);
						}
					}else {
						if(mMemoCropPen != null ) {
							mEditSubLayout.removeView(mMemoCropPen);
							mMemoCropPen.clearBitmap();
							mMemoCropPen = null;
						}

						initView(1);
						
						mCropSpBt.setActivated(false);
						mCropBt.setActivated(true);
					}
				}
			}
		});
		
		// When square is inactive: detect mode switches the pen to erase mode, opens the eraser
		// popup and applies the seek bar width, while other modes swap in a new mode-2 pen. When
		// square is already active in detect mode, the button only toggles the eraser popup.
		mCropSpBt.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				if(!mSave && (mMemoCropPen == null || !mMemoCropPen.isDetection())) {
					if(!mCropSpBt.isActivated()) {
						if(mEffect == 5) {
							if(!mCropSpBt.isActivated()) {
								if(mMemoCropPen != null) {
									mMemoCropPen.setEraseMode(true);
								}
								mCropSpBt.setActivated(true);
								mCropBt.setActivated(false);
								mErasePopup.setVisibility(View.VISIBLE);

								int size = (int)(mEraseSize.getProgress()+(2*getResources().getDisplayMetrics().density));
								if(mMemoCropPen != null && !mMemoCropPen.isDetection()) {
									mMemoCropPen.setEraseWidth(size);
								}
							}
						}else{
							if(mMemoCropPen != null) {
								mEditSubLayout.removeView(mMemoCropPen);
								mMemoCropPen.clearBitmap();
								mMemoCropPen = null;
							}
							
							initView(2);
							
							mCropSpBt.setActivated(true);
							mCropBt.setActivated(false);
						}
					}else {
						if(mEffect == 5) {
							if(mErasePopup.getVisibility() == View.GONE) {
								mErasePopup.setVisibility(View.VISIBLE);
							}else{
								mErasePopup.setVisibility(View.GONE);
							}
						}
					}
				}
			}
		});
		
		// The old pen has to be removed from the layout and its bitmap cleared before initView
		// adds a new one, or two pens would be stacked in the sublayout.
		if(mMemoCropPen != null ) {
			mEditSubLayout.removeView(mMemoCropPen);
			mMemoCropPen.clearBitmap();
			mMemoCropPen = null;
		}
		
		initView(mCurrentMode);
		
		// While drag mode is on, the pen stops drawing, so one-finger moves reach the pan code in
		// dispatchTouchEvent instead.
		mDragBtn = (ImageButton)findViewById(R.id.ImgBtn_Drag);
		mDragBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				if(!mSave && (mMemoCropPen == null || !mMemoCropPen.isDetection())) {
					mDragMode = !mDragMode;
					view.setActivated(mDragMode);
					if(mMemoCropPen != null) {
						mMemoCropPen.setDrawing(mDragMode?false:true);
					}
				}
		}});
		
		// Any earlier popup is dismissed and dropped so that each rebuild anchors a new popup to
		// the new action bar button.
		if (mPopupMenu != null)
		{
			mPopupMenu.dismiss();
			mPopupMenu = null;
		}
		
		mButton = (Button)getActionBar().getCustomView().findViewById(R.id.effectmenu);
		mButton.setText(R.string.crop_effect_cut);
		
		mPopupMenu = new PopupMenu(this, mButton);
		Menu menu = mPopupMenu.getMenu();
		
		mPopupMenu.getMenuInflater().inflate(R.menu.crop_effect_menu, menu);
		if(!SkyPenFeature.USE_OPENCV_ENGIN || !mInitOpenCv) {
			menu.findItem(R.id.action_effect_detect).setVisible(false);
		}
		
		mPopupMenu.setOnMenuItemClickListener(new OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem arg0) {
				// Returning false ignores the selection while saving or while detection runs.
				if(mSave || (mMemoCropPen != null && mMemoCropPen.isDetection())) {
					return false;
				}

				// Leaving detect restores cut as the active button and disables it. The setMode
				// methods for cut, rive, pinking and blur enable it again; mask keeps it disabled.
				if(mEffect == 5 && arg0.getItemId() != R.id.action_effect_detect) {
					mCropSpBt.setActivated(false);
					mCropBt.setActivated(true);
					mCropBt.setEnabled(false);
				}

				switch (arg0.getItemId())
				{
					case R.id.action_effect_cut:
						setModeCut();
						break;

					case R.id.action_effect_rive:
						setModeRive();
						break;

					case R.id.action_effect_pinking:
						setModePinking();
						break;

					case R.id.action_effect_blur:
						setModeBlur();
						break;
						
					case R.id.action_effect_mask:
						setModeMask();
						break;
						
					case R.id.action_effect_detect:
						setModeDetect();
						break;

					default:
						break;
				}
				mErasePopup.setVisibility(View.GONE);
				
				// After any switch the pen's drawing is reset and the new effect is pushed with
				// the current mask pair.
				if(mMemoCropPen != null ) {
					mMemoCropPen.resetDrawing();
					mMemoCropPen.setEffect(mEffect, mMaskImg[mFrameIndex], mMaskMaskImg[mFrameIndex]);
				}
				return true;
			}
		});
		
		// Restores the effect that was active before a rebuild. The button label and the square
		// button icon depend on it.
		switch (mEffect) {
		case 0:
			setModeCut();
			break;

		case 1:
			setModeRive();
			break;

		case 2:
			setModePinking();
			break;

		case 3:
			setModeBlur();
			break;
			
		case 4:
			setModeMask();
			break;
			
		case 5:
			setModeDetect();
			break;
		}
		
		mButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(mSave || mMemoCropPen != null && mMemoCropPen.isDetection()) return;
				mPopupMenu.show();
			}
		});
		
		// Every rebuild returns zoom and pan to identity, so a configuration change loses the
		// current view position.
		setZoomReset();
	}
	
	/**
	 * Cut, rive, pinking and blur share this pattern: hide the gallery, enable cut, set mEffect
	 * and the menu label, and restore the square icon that detect mode replaces with the eraser
	 * icon.
	 */
	private void setModeCut() {
		showHidePreview(false);

		mCropBt.setEnabled(true);
		mEffect = 0;
		mButton.setText(R.string.crop_effect_cut);
		mCropSpBt.setImageResource(R.drawable.btn_cut_sq);
	}
	
	private void setModeRive() {
		showHidePreview(false);
		mCropBt.setEnabled(true);
		mEffect = 1;
		mButton.setText(R.string.crop_effect_rive);
		mCropSpBt.setImageResource(R.drawable.btn_cut_sq);
	}
	
	private void setModePinking() {
		showHidePreview(false);
		mCropBt.setEnabled(true);
		mEffect = 2;
		mButton.setText(R.string.crop_effect_pinking);
		mCropSpBt.setImageResource(R.drawable.btn_cut_sq);
	}
	
	private void setModeBlur() {
		showHidePreview(false);
		mCropBt.setEnabled(true);
		mEffect = 3;
		mButton.setText(R.string.crop_effect_blur);
		mCropSpBt.setImageResource(R.drawable.btn_cut_sq);
	}
	
	/**
	 * Mask works only with the square shape. A mode-2 pen is built unless square is already
	 * active, and cut is disabled so the user cannot leave square while masking. The gallery is
	 * then rebuilt and slid in.
	 */
	private void setModeMask() {
		showHidePreview(false);
		mEffect = 4;
		mButton.setText(R.string.crop_effect_mask);
		
		if(!mCropSpBt.isActivated()) {
			if(mMemoCropPen != null) {
				mEditSubLayout.removeView(mMemoCropPen);
				mMemoCropPen.clearBitmap();
				mMemoCropPen = null;
			}
			initView(2);
			mCropSpBt.setActivated(true);
		}
		mCropBt.setActivated(false);
		mCropBt.setEnabled(false);
		
		if(mMemoCropPen != null ) {
			mMemoCropPen.setEffectMask(mMaskImg[mFrameIndex], mMaskMaskImg[mFrameIndex]);
		}
		
		initGallery();
		showHidePreview(true);
		mCropSpBt.setImageResource(R.drawable.btn_cut_sq);
	}
	
	/**
	 * Detect works on the cut shape. A mode-1 pen is built unless cut is already active, and the
	 * square button turns into the eraser toggle.
	 */
	private void setModeDetect() {
		showHidePreview(false);
		
		mCropBt.setEnabled(true);
		mEffect = 5;
		mButton.setText(R.string.crop_effect_detect);
		if(!mCropBt.isActivated()) {
			if(mMemoCropPen != null) {
				mEditSubLayout.removeView(mMemoCropPen);
				mMemoCropPen.clearBitmap();
				mMemoCropPen = null;
			}
			initView(1);
			
			mCropBt.setActivated(true);
			mCropSpBt.setActivated(false);
			
		}

		mCropSpBt.setImageResource(R.drawable.btn_cut_erase);
	}

	/**
	 * Clears the list first because this runs from several places. Each selector is tagged with
	 * its index; a tap reads the tag into mFrameIndex, sends that mask pair to the pen, and moves
	 * the activated highlight to the tapped item alone.
	 */
	private void initGallery() {
		LayoutInflater factory = LayoutInflater.from(this);
		mMaskList.removeAllViews();
		for(int i = 0; i < mMaskImg.length; i++)
		{
			View view = factory.inflate(R.layout.cover_grid_item, null);
			ImageView image = (ImageView) view.findViewById(R.id.ImageItem);
			image.setImageResource(mMaskMaskImg[i]);

			View selector = view.findViewById(R.id.ImageItem_selector);
			selector.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					int pos = (Integer)v.getTag();
					mFrameIndex = pos;	
					if(mMemoCropPen != null ) {
						
						mMemoCropPen.setEffectMask(mMaskImg[mFrameIndex], mMaskMaskImg[mFrameIndex]);
					}
					
					for(int i = 0; i < mMaskList.getChildCount(); i++) {
						mMaskList.getChildAt(i).findViewById(R.id.ImageItem_selector).setActivated(false);
					}
					v.setActivated(true);
					mMaskList.invalidate();
				}});
			
			selector.setFocusable(true);
			selector.setTag(i);
			
			mMaskList.addView(view);
			
			// Highlights the mask currently in use when the list is rebuilt.
			if(i == mFrameIndex) selector.setActivated(true);
		}
		
	}
	
	/**
	 * The new pen fills the sublayout and gets the crop mode, the drawing flag derived from drag
	 * mode, and the current effect and mask pair. Button activation here follows mCurrentMode, and
	 * callers that pass a different mode set activation again afterwards.
	 */
	private void initView(int mode) {
		mMemoCropPen = getNewMemoCropPen();
		
		RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		
		mEditSubLayout.addView(mMemoCropPen, parms);
		mMemoCropPen.setUpCrop(mode);
		mMemoCropPen.setDrawing(mDragMode?false:true);
		mMemoCropPen.setEffect(mEffect, mMaskImg[mFrameIndex], mMaskMaskImg[mFrameIndex]);
		
		if(mCurrentMode == 1) {
			mCropSpBt.setActivated(false);
			mCropBt.setActivated(true);
		}else {
			mCropSpBt.setActivated(true);
			mCropBt.setActivated(false);
		}
	}
	
	/**
	 * Any earlier help dialog is dismissed first. Checking the box clears SettingInfo.mCropHelpMsg
	 * in memory; Util.saveConfig runs only from the Close button.
	 */
	private void initHelpMsg() {
		if(mHelpPopup != null) {
			mHelpPopup.dismiss();
			mHelpPopup = null;
		}

		LinearLayout helpMsgLayout = (LinearLayout)View.inflate(this, R.layout.crop_help_layout, null);
		final CheckBox mMsgAgainCheck = (CheckBox)helpMsgLayout.findViewById(R.id.msg_again_check);
		TextView mHelpTextView = (TextView)helpMsgLayout.findViewById(R.id.HelpTextView);
		TextView mAgainTextView = (TextView)helpMsgLayout.findViewById(R.id.AgainTextView);
		mHelpTextView.setText(R.string.crop_help);
		mAgainTextView.setText(R.string.no_msg_again);
		mMsgAgainCheck.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
				SettingInfo.mCropHelpMsg = !isChecked;
				mMsgAgainCheck.playSoundEffect(SoundEffectConstants.CLICK);
		}});
		
		mHelpPopup = new AlertDialog.Builder(this).setTitle(R.string.information)
				.setView(helpMsgLayout)
				.setPositiveButton(R.string.close,	new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							Util.saveConfig(SkyPenCrop.this);
						}
				})
				.create();

		mHelpPopup.setOnDismissListener(new OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				mHelpPopup = null;
			}
		});

		mHelpPopup.show();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		if(Util.isSdcard()) {
			getMenuInflater().inflate(R.menu.memo_yn_menu, menu);
			mMenu = menu;
		}

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			setResult(RESULT_CANCELED);
			finish();
			break;

		case R.id.action_done:
			if (mMemoCropPen != null && !mSave)
			{
				// Done is refused while detection runs; returning false leaves the item unhandled.
				if(mMemoCropPen != null && mMemoCropPen.isDetection()) return false;
				
				if(mMemoCropPen.saveCropBitmap(getCacheDir().getPath() + "/"+CROP_FILENAME)) {
					
					mSave = true;
					Intent intent = new Intent();
					intent.putExtra("IS_CROP", true);
					setResult(RESULT_OK, intent);
					finish();
				}
				else if (mMemoCropPen.getRecoding())
				{
					Util.callToast(mToast, R.string.crop_fail);
				}
				else
				{
					mSave = true;
					Intent intent = new Intent();
					if (this.mIsCrop)
					{
						// The fallback image goes to the same cache file name as a real crop. The
						// pen is detached from the background bitmap before the resized copy is
						// recycled.
						Util.makeTempDir(this);
						Bitmap bitmap = Util.bitmapResize(mBgBitmap, 200, 200);
						if (bitmap != null)
						{
							Util.saveBitmap(bitmap, getCacheDir().getPath() + "/" + CROP_FILENAME, Bitmap.CompressFormat.PNG);
							intent.putExtra("IS_CROP", true);
							mBgBitmap = null;
							mMemoCropPen.setImageBitmap(null);
							bitmap.recycle();
						}
					}
					else
					{
						intent.putExtra("IS_CROP", false);
						intent.putExtra("ORIGINAL_IMAGE_URI", mUriString);
					}
					
					setResult(RESULT_OK, intent);
					finish();
				}
			}
			break;

		default:
			result = super.onMenuItemSelected(featureId, item);
		}
		return result;
	}

	/**
	 * Sets the field as well as returning the pen. The pen is made non-focusable so key events go
	 * to the activity.
	 */
	private CropPen getNewMemoCropPen() {
		mMemoCropPen = new CropPen(this);
		mMemoCropPen.setImageBitmap(mBgBitmap);
		mMemoCropPen.setFocusable(false);
		return mMemoCropPen;
	} 

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean ret = true;
		if(mMainLayout != null) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_DEL:
			case KeyEvent.KEYCODE_BACK:
				if((event.getFlags() & KeyEvent.FLAG_CANCELED) == KeyEvent.FLAG_CANCELED) {
					ret = super.onKeyUp(keyCode, event);
				}else{
					setResult(RESULT_CANCELED);
					finish();
				}
				break;

			default:
				ret = super.onKeyUp(keyCode, event);
				break;
			}
		}
		return ret;
	}

	/**
	 * The load task is cancelled first because it is the other writer of mBgBitmap, which is
	 * recycled further down. Views, the pen and both bitmaps are released, and the animation
	 * references are dropped.
	 */
	private void clearResource() {
		if (mAsyncTask != null)
		{
			mAsyncTask.cancel(true);
			mAsyncTask = null;
		}

		if (mDialog != null)
		{
			mDialog.dismiss();
			mDialog = null;
		}

		mMainLayout = null;
		mEditLayout = null;

		if(mEditSubLayout != null) {
			RecycleUtils.recursiveRecycle(mEditSubLayout);
			mEditSubLayout.removeAllViews();
		}

		mTitle = null;
		mCropBt = null;
		mCropSpBt = null;

		if(mMemoCropPen != null ) {
			mMemoCropPen.clearBitmap();
			mMemoCropPen = null;
		}

		if (mPenBitmap != null) {
			mPenBitmap.recycle();
			mPenBitmap = null;
		}

		if (mBgBitmap != null){
			mBgBitmap.recycle();
			mBgBitmap = null;
		}

		if(mHelpPopup != null) {
			mHelpPopup.dismiss();
			mHelpPopup = null;
		}

		mDragBtn = null;
		mMemoCropPen = null;
		mScaleDetector = null;

		mToast = null;
		mPopupMenu = null;
		mButton = null;
		
		mMaskListLayout = null;
		mMaskList = null;
		
		mLastAnimator = null;
		mLastAnimatorListener = null;
	}
	
	/**
	 * Show animates the gallery's Y translation from mPreviewHeight to 0 and makes it visible when
	 * the animation starts. Hide animates back to mPreviewHeight and sets it GONE at the end
	 * unless its listener was cancelled.
	 */
	private void showHidePreview(boolean show) {
		int currntTop;
		int expectedTop;
		AnimatorListener listener;
		if (show) {
			currntTop = mPreviewHeight;
			expectedTop = 0;
			listener = new AnimatorListener(mMaskListLayout, null);
		} else {
			currntTop = 0;
			expectedTop = mPreviewHeight;
			listener = new AnimatorListener(null, mMaskListLayout);
		}

		startLayoutAnimation(ANIMATION_DURATION, listener, PropertyValuesHolder.ofInt(PROP_PREVIEW_TOP, currntTop, expectedTop));
	}

	/**
	 * ObjectAnimator calls this by reflection on each frame for PROP_PREVIEW_TOP; it must stay
	 * public with this exact name and an int parameter.
	 */
	public void setPreviewTopAnim(int value) {
		if (mMaskListLayout != null) {
			mMaskListLayout.setTranslationY(value);
		}
	}

	private Animator mLastAnimator;
	private AnimatorListener mLastAnimatorListener;

	/**
	 * Cancels the running animator and flags its listener, so any later end callback from that
	 * listener skips hiding. The new pair is then stored for the next call.
	 */
	private void startLayoutAnimation(int duration, AnimatorListener listener, PropertyValuesHolder... values) {
		if (mLastAnimator != null) {
			mLastAnimator.cancel();
		}
		if (mLastAnimatorListener != null) {
			mLastAnimatorListener.cancel();
		}

		// The target is the activity itself, and the property holder resolves to
		// setPreviewTopAnim.
		ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(this, values).setDuration(duration);
		animator.setInterpolator(INTERPOLATOR);
		if (listener != null) {
			animator.addListener(listener);
		}

		mLastAnimator = animator;
		mLastAnimatorListener = listener;

		animator.start();
	}

	/**
	 * Makes mViewsVisible visible when the animation starts and sets mViewsGone to GONE when it
	 * ends. Only cancel() sets the flag that skips the hide; onAnimationCancel leaves it alone.
	 */
	private class AnimatorListener implements Animator.AnimatorListener {

		private boolean mCancelled;

		private final View mViewsVisible;
		private final View mViewsGone;

		public AnimatorListener(View viewsVisible, View viewsGone) {
			mViewsVisible = viewsVisible;
			mViewsGone = viewsGone;
		}

		private void log(String message) {
		}

		public void cancel() {
			log("cancel");
			mCancelled = true;
		}

		public void onAnimationStart(final Animator animation) {

			if (mViewsVisible != null) {
				mViewsVisible.setVisibility(View.VISIBLE);
			}


		}

		public void onAnimationRepeat(final Animator animation) {
		}

		public void onAnimationCancel(final Animator animation) {
		}

		public void onAnimationEnd(final Animator animation) {
			if (!mCancelled) {
				if (mViewsGone != null) {
					mViewsGone.setVisibility(View.GONE);
				}

			}
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	/**
	 * The pen is put back in the foreground only after the layout exists and
	 * Util.getStoragePermission() does not return -1.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (Util.getStoragePermission() != -1)
		{
			if (mMainLayout != null && mMemoCropPen != null)
			{
				mMemoCropPen.setForeground(true);
			}
		}
	}
	
	@Override
	protected void onPause() {
		if(mHelpPopup != null && mHelpPopup.isShowing()) {
			mHelpPopup.dismiss();
		}
		if(mMemoCropPen != null) {
			mMemoCropPen.touchActionUp(false);
			mMemoCropPen.setForeground(false);
		}
		super.onPause();
	}
	
	@Override 
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * After clearResource, the whole decor view tree is recycled and a garbage collection is
	 * requested.
	 */
	@Override 
	protected void onDestroy() 
	{
		clearResource();

		Window window = getWindow();
		if (window != null) {
			RecycleUtils.recursiveRecycle(window.getDecorView());
		}
		System.gc();
		super.onDestroy();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(mMainLayout != null) {
			if(mMenu != null) {
				mMenu.clear();
				onCreateOptionsMenu(mMenu);
			}
			mTitle.setText(R.string.crop);
			mErasePopup.setVisibility(View.GONE);
			((TextView)findViewById(R.id.crop_erase_title)).setText(R.string.eraser);
			((Button)findViewById(R.id.Clear_all_Btn)).setText(R.string.clear_all);
			if(mMemoCropPen != null ) {
				mEditSubLayout.removeView(mMemoCropPen);
				mMemoCropPen.clearBitmap();
				mMemoCropPen = null;
			}
			initPage();
			initGallery();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mLoading)
		{
			return true;
		}
		if(mMainLayout == null) return super.dispatchTouchEvent(ev);
		
		float rowx = ev.getRawX();
		float rowy = ev.getRawY();
		if(mDualWindow && mMainLayout != null) {
			WindowManager.LayoutParams parm = (LayoutParams) mMainLayout.getRootView().getLayoutParams();
			if(parm != null) rowx = rowx - parm.x;
		}

		// With two or more pointers, a touch inside the eraser popup is swallowed. Any other
		// multi-touch resets the pen's drawing so a pinch leaves no stroke, and is fed to the
		// scale detector.
		if(ev.getPointerCount() > 1) {
			if(mErasePopup.getVisibility() == View.VISIBLE) {
				// The popup's top is moved down by the action bar height, and only left, right and
				// bottom are checked. Example: left 20, width 300, top 0, height 200 and a 112 px
				// action bar accept raw X from 20 to 320 with raw Y up to 312.
				int newTop = (int) (mErasePopup.getTop()+getActionBar().getHeight());
				if(mErasePopup.getLeft() <= rowx && rowx <= mErasePopup.getLeft()+mErasePopup.getWidth()
						&& rowy <= mErasePopup.getHeight()+newTop) {
					return true;
				}
			}
			try {
				if(mMemoCropPen != null ) mMemoCropPen.resetDrawing();
				mScaleDetector.onTouchEvent(ev);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// In drag mode, touches inside the open eraser popup go straight to normal dispatch so the
		// seek bar keeps working.
		if(mDragMode && mErasePopup.getVisibility() == View.VISIBLE) {
			int newTop = (int) (mErasePopup.getTop()+getActionBar().getHeight());
			if(mErasePopup.getLeft() <= rowx && rowx <= mErasePopup.getLeft()+mErasePopup.getWidth()
					&& rowy <= mErasePopup.getHeight()+newTop) {
				return super.dispatchTouchEvent(ev);
			}
		}
		
		boolean trans = false;
		switch (ev.getAction()) {
		// A press records the start point. A press inside the open popup passes through; a press
		// anywhere else closes the popup.
		case MotionEvent.ACTION_DOWN:
			mPrevPosX = ev.getX();
			mPrevPosY = ev.getY();
			if(mErasePopup.getVisibility() == View.VISIBLE) {
				int newTop = (int) (mErasePopup.getTop()+getActionBar().getHeight());
				if(mErasePopup.getLeft() <= rowx && rowx <= mErasePopup.getLeft()+mErasePopup.getWidth()
						&& rowy <= mErasePopup.getHeight()+newTop) {
					return super.dispatchTouchEvent(ev);
				}else{
					mErasePopup.setVisibility(View.GONE);
				}
			}else{
				mErasePopup.setVisibility(View.GONE);
			}
			break;
			
		case MotionEvent.ACTION_MOVE:
			// Panning happens only in drag mode or with several pointers. Values 2 and 5 of the
			// sublayout matrix are its current X and Y translation, and each axis moves only when
			// the scaled size is larger than the layout.
			if(mDragMode || ev.getPointerCount() > 1) {
				float layoutW = mEditLayout.getWidth();
				float layoutH = mEditLayout.getHeight();
				float w = layoutW*mTempZoom;
				float h = layoutH*mTempZoom;
				
				float[] mTmpFloats = new float[9];
				Matrix matrix = mEditSubLayout.getMatrix();
				matrix.getValues(mTmpFloats);
				float x = mTmpFloats[2];
				float y = mTmpFloats[5];
				
				if(w > mEditLayout.getWidth()) {
					// Moving right is allowed while the left edge x is nonzero. If the move would
					// push x past 0, mTransX is shifted by -x instead, so the edge lands exactly
					// at 0. Example: x = -30 and a 50 px move adds 30 to mTransX.
					if(ev.getX() - mPrevPosX > 0) {
						
						if(Float.compare(x, 0) != 0) {
							if(ev.getX() - mPrevPosX+x < 0) {
								trans =true;
								mTransX += ev.getX() - mPrevPosX;
								mPrevPosX = ev.getX();
							}else {
								trans =true;
								mTransX -= x;
								mPrevPosX = ev.getX();
							}
						}
					}else{
						// Moving left is allowed only while the distance still fits in the
						// overflow w minus the layout width.
						if(Math.abs(x - (mPrevPosX - ev.getX())) < w-mEditLayout.getWidth()) {
							trans =true;
							mTransX += ev.getX() - mPrevPosX;
							mPrevPosX = ev.getX();
						}
					}
				}
				
				if(h > mEditLayout.getHeight()) {
					
					// Vertical panning follows the horizontal rules, except that moving down needs
					// y below 0 rather than nonzero.
					if(ev.getY() - mPrevPosY > 0) {
						if(y < 0) {
							if(ev.getY() - mPrevPosY+y < 0) {
								trans =true;
								mTransY += ev.getY() - mPrevPosY;
								mPrevPosY = ev.getY();
							}else {
								trans =true;
								mTransY -= y;
								mPrevPosY = ev.getY();
							}
						}
					}else{
						if(Math.abs(y - (mPrevPosY - ev.getY()))+mEditLayout.getHeight() < h) {
							trans =true;
							mTransY -= mPrevPosY - ev.getY();
							mPrevPosY = ev.getY();
						}
					}
				}
			}
			// A changed translation is applied and the event is consumed so the pen does not draw
			// with it; otherwise normal dispatch continues.
			if(trans) {
				setTransData();
				return true;
			}else{
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * onScale returns false, so ScaleGestureDetector keeps its previous span and getScaleFactor
	 * stays measured from the pinch start. That is why the live zoom is the committed mZoom times
	 * the factor.
	 */
	private ScaleGestureDetector.OnScaleGestureListener ScaleCesture = new ScaleGestureDetector.OnScaleGestureListener() {
		
		public boolean onScale(ScaleGestureDetector arg0) {
			
			boolean trans = false;
			float layoutW = mEditLayout.getWidth();
			float layoutH = mEditLayout.getHeight();
			if(Float.compare(mTempZoom, 0) == 0) {
				mTempZoom = mZoom;
			}
			
			float ws = layoutW*mTempZoom;
			float hs = layoutH*mTempZoom;
			
			mTempZoom = mZoom*arg0.getScaleFactor();

			// The zoom is clamped to the range from mMinZoom to 8. Example: mZoom 2 with factor
			// 1.5 gives 3; factor 5 would give 10 and is clamped to 8.
			if(mTempZoom < mMinZoom) {
				mTempZoom = mMinZoom;
			}else if(mTempZoom > 8){
				mTempZoom = 8;
			}
			float wd = layoutW*mTempZoom;
			float hd = layoutH*mTempZoom;
			float[] mTmpFloats = new float[9];
			Matrix matrix = mEditSubLayout.getMatrix();
			matrix.getValues(mTmpFloats);
			float l = mTmpFloats[2];
			float t = mTmpFloats[5];
			
			// The left and top edges are moved by half the change in scaled size to keep the zoom
			// centred. Example: a 1000 px layout going from zoom 2 to zoom 3 changes width from
			// 2000 to 3000, so l drops by 500.
			if(wd > ws) l -= (wd-ws)/2;
			else l += (ws-wd)/2;
			if(hd > hs) t -= (hd-hs)/2;
			else t += (hs-hd)/2;
			
			
			// An edge that would move inside the layout (l or t above 0) is pulled back by that
			// amount. The second branch adds to the translation when the far edge check on l,
			// layoutW and wd holds.
			if(l > 0) {
				mTransX -= l;
				trans =true;
			}else if (layoutW <= wd && Math.abs(l-layoutW) > wd){
				mTransX += Math.abs(l-layoutW+wd);
				trans =true;
			}
			
			if(t > 0) {
				mTransY -= t;
				trans = true;
			}else if (layoutH <= hd && Math.abs(t-layoutH) > hd) {
				mTransY += Math.abs(t-layoutH+hd);
				trans = true;
			}
			
			// The drag toggle is offered only while zoomed above 1.
			if(mTempZoom > 1) mDragBtn.setVisibility(View.VISIBLE);
			else mDragBtn.setVisibility(View.GONE);

			setZoomData(trans);
			return false;
		}

		public boolean onScaleBegin(ScaleGestureDetector detector) {
			mTempZoom = 0;
			return true;
		}

		// When no onScale ran, mTempZoom is still the 0 marker, so it is restored from mZoom.
		// Otherwise the live zoom becomes the committed zoom.
		public void onScaleEnd(ScaleGestureDetector detector) {
			if(Float.compare(mTempZoom, 0) == 0) {
				mTempZoom = mZoom;
			}else {
				mZoom = mTempZoom;
			}
			return;
		}
	};
	
	/**
	 * Scale is applied on every call; translation is applied only when the caller changed it.
	 */
	public void setZoomData(boolean trans) {

		mEditSubLayout.setScaleX(mTempZoom);
		mEditSubLayout.setScaleY(mTempZoom);
		if(trans) {
			mEditSubLayout.setTranslationX(mTransX);
			mEditSubLayout.setTranslationY(mTransY);
		}
	}

	public void setTransData() {

		mEditSubLayout.setTranslationX(mTransX);
		mEditSubLayout.setTranslationY(mTransY);
	}

	/**
	 * Returns the view to scale 1 with no offset and hides the drag toggle. The toggle check
	 * handles the first call, which runs before mDragBtn exists.
	 */
	public void setZoomReset() {
		
		mMinZoom = 1.0f;
		mZoom = 1.0f;
		mTempZoom = 1.0f;
		mTransX = 0;
		mTransY = 0;
		if(mDragBtn != null) mDragBtn.setVisibility(View.GONE);
		setZoomData(true);
	}
	
	@Override
	public void onWindowAttributesChanged(LayoutParams params) {
		super.onWindowAttributesChanged(params);
		if(mMainLayout != null) {
			boolean dual = params != null && params.width > 0 && params.height > 0;
			if(mDualWindow != dual) {
				mDualWindow = dual;
				onConfigurationChanged(getResources().getConfiguration());
			}else if(mDualWindow){
				mErasePopup.setVisibility(View.GONE);
				if(mMemoCropPen != null ) {
					mEditSubLayout.removeView(mMemoCropPen);
					mMemoCropPen.clearBitmap();
					mMemoCropPen = null;
				}
				initPage();
			}
			return;
		}
	}

}
