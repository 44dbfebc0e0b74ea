/*
 * Lets the user build an animated icon from up to three images, each chosen from a gallery picker
 * or a camera intent, cropped by SkyPenCrop, scaled to 200x200 and kept as a timestamp-named PNG
 * in a hidden folder. The three slots share parallel state (path, masked bitmap, drawable), and
 * mProcessImage picks the slot that a crop result fills. makeAnimationPrivew cuts each slot image
 * with the selected frame mask and loops the results in the preview. Done writes the masked
 * bitmaps over the slot files and inserts their semicolon-joined file names into the provider.
 * When the window switches between full and sized mode, the layout is swapped and the views are
 * rebound from the stored paths.
 */
package com.almero.app.skypen.page;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.almero.app.skypen.R;
import com.almero.app.skypen.SkyPenConst;
import com.almero.app.skypen.SkyPenProvider;
import com.almero.app.skypen.common.RecycleUtils;
import com.almero.app.skypen.common.Util;
import com.almero.app.skypen.permission.RequiredPermissionsActivity;

import java.io.File;

public class SkyPenFlashIcon extends Activity {
	private Button mDone;
	private Button mCancel;
	
	/**
	 * Request codes, also kept in mBackUpActivity: GOTO_CAMERA is used by gotoCameraAlbum (content
	 * picker) and GOTO_PIC by gotoTakePic (camera intent), so a cancelled crop can relaunch the
	 * same source.
	 */
	public final int GOTO_CAMERA = 1;
	public final int GOTO_PIC = 2;
	
	private Button mImage1_delete;
	private Button mImage2_delete;
	private Button mImage3_delete;
	
	/**
	 * Keys written by onSaveInstanceState and read back by restoreInstanceState.
	 */
	private static final String BUNDLE_KEY_FRAME = "SkyPenFlashIcon.CurrntFrame";
	private static final String BUNDLE_KEY_IMAGEPATH = "SkyPenFlashIcon.ImagePath";
	private static final String BUNDLE_KEY_PROCESSIMAGE = "SkyPenFlashIcon.ProcessImage";
	private static final String BUNDLE_KEY_BACKUPACTIVITY = "SkyPenFlashIcon.BackUpActivity";
	
	/**
	 * Index 0..4 into mFrameMaskImg, matching mMask1..mMask5; it starts at 0, so the first mask is
	 * used until another is tapped.
	 */
	private int mCurrntFrame;
	// 0:butten1, 1:butten2, 2:butten3
	private int mProcessImage;
	/**
	 * Holds GOTO_CAMERA or GOTO_PIC once a picker has been launched, and 0 before that, in which
	 * case a cancelled crop relaunches nothing.
	 */
	private int mBackUpActivity;
	
	/**
	 * A non-null path marks a filled slot; these paths, not the bitmaps, decide what the preview
	 * builds and what save writes.
	 */
	private String mImagePath1 = null;
	private String mImagePath2 = null;
	private String mImagePath3 = null;
	private ImageButton mImage1;
	private ImageButton mImage2;
	private ImageButton mImage3;
	private ImageView mPreview;
	private Button mMask1;
	private Button mMask2;
	private Button mMask3;
	private Button mMask4;
	private Button mMask5;

	/**
	 * Masked 200x200 bitmaps that makeAnimationPrivew rebuilds from the paths on every call,
	 * recycling the previous ones first.
	 */
	private Bitmap mBitmap1;
	private Bitmap mBitmap2;
	private Bitmap mBitmap3;
	/**
	 * Wrappers over the masked bitmaps, used as animation frames; updateDone enables Done when any
	 * of them is non-null.
	 */
	private Drawable mDrawable1;
	private Drawable mDrawable2;
	private Drawable mDrawable3;
	private LinearLayout mFrameList;
	
	/**
	 * True when the window's layout params have a positive width and height; it selects
	 * skypen_flashicon_dual over skypen_flashicon.
	 */
	private boolean mDualWindow;
	private ActionBar mActionBar;
	
	private AlertDialog mPopup;

	/**
	 * Set in onPause and cleared in onResume only after the storage permission check passes; while
	 * set, onWindowAttributesChanged ignores window changes.
	 */
	private boolean mOnPause;
	
	@Override
	protected void onDestroy() {
		// Frees the frame list's view resources and the whole decor tree, then drops view
		// references so they are not held after destruction.
		if (mFrameList != null) {
			RecycleUtils.recursiveRecycle( mFrameList );
			mFrameList.removeAllViews();
			mFrameList = null;
		}

		mImage1 = null;
		mImage2 = null;
		mImage3 = null;
		
		mImage1_delete = null;
		mImage2_delete = null;
		mImage3_delete = null;
		mMask1 = null;
		mMask2 = null;
		mMask3 = null;
		mMask4 = null;
		mMask5 = null;
		
		mDone = null;
		mCancel = null;
		mActionBar = null;

		// dismiss popup before closing.
		if(mPopup != null) {
			// Dismissing first keeps the dialog from outliving its activity window.
			mPopup.dismiss();
			mPopup = null;
		}
		
		Window windows = getWindow();
		if (windows != null) {
			RecycleUtils.recursiveRecycle(getWindow().getDecorView());
		}
		System.gc();
		
		super.onDestroy();
	}

	/**
	 * Order must match mMask1..mMask5, because mCurrntFrame indexes this array directly.
	 */
	public static final int[] mFrameMaskImg = {
		R.drawable.flashcon_frame01_pressed, 
		R.drawable.flashcon_frame02_pressed,
		R.drawable.flashcon_frame03_pressed, 
		R.drawable.flashcon_frame04_pressed,
		R.drawable.flashcon_frame05_pressed
	};
	
	/**
	 * Overwrites each filled slot's PNG with its masked bitmap, so the stored file gains the frame
	 * cut-out. It then joins the base names of the files that exist, skipping empty slots, e.g.
	 * ".../a.png" and ".../b.png" give "a.png;b.png", and inserts that as one provider row. With
	 * no existing file, an empty string is inserted.
	 */
	private void save()
	{
		ContentResolver resolver = getContentResolver();
		ContentValues values = new ContentValues();
		File file = null;
		
		String fileName = "";
		
		if (mImagePath1 != null) {
			Util.saveBitmap(mBitmap1, mImagePath1, Bitmap.CompressFormat.PNG);
			file = new File(mImagePath1);
			if (file.exists()) {
				// lastIndexOf returns -1 when there is no slash, so +1 gives 0 and the whole path
				// is used as the name.
				fileName = fileName + mImagePath1.substring(mImagePath1.lastIndexOf("/")+1, mImagePath1.length());							
			}
		}
		if (mImagePath2 != null) {
			Util.saveBitmap(mBitmap2, mImagePath2, Bitmap.CompressFormat.PNG);
			file = new File(mImagePath2);
			if (file.exists()) {
				// The separator goes only between names, never first or last.
				if (fileName.length() > 0)
					fileName = fileName + ";";
				
				fileName = fileName + mImagePath2.substring(mImagePath2.lastIndexOf("/")+1, mImagePath2.length());				
			}
		}
		if (mImagePath3 != null) {
			Util.saveBitmap(mBitmap3, mImagePath3, Bitmap.CompressFormat.PNG);
			file = new File(mImagePath3);
			if (file.exists()) {
				if (fileName.length() > 0)
					fileName = fileName + ";";
				fileName = fileName + mImagePath3.substring(mImagePath3.lastIndexOf("/")+1, mImagePath3.length());							
			}

		}
		
		values.put("flash_icon_path", fileName);
		resolver.insert(SkyPenProvider.CONTENT_FLASHICON_URI, values);
		Toast.makeText(this, R.string.saved, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the permission screen is started, layout setup is skipped and every view field
		// stays null.
		if(RequiredPermissionsActivity.startPermissionActivity(this)){
			return;
		}
		setContentView(R.layout.skypen_flashicon);
		// Starts as full mode; onResume compares this with the real window params and swaps the
		// layout if they differ.
		mDualWindow = false;
				
		mActionBar = getActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setHomeButtonEnabled(true);
		initView(savedInstanceState);
	}

	
	//////////////////////////////
	// Done, Cancel
	private View.OnClickListener doneClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			save();
			SkyPenFlashIcon.this.finish();
		}
	};
	private View.OnClickListener cancelClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SkyPenFlashIcon.this.setResult(RESULT_CANCELED);
			SkyPenFlashIcon.this.finish();
		}
	};
	//////////////////////////////

	private void initView(Bundle savedInstanceState)
	{
		LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.done_cancel, null);
		mDone = (Button)v.findViewById(R.id.action_button_done);
		mCancel = (Button)v.findViewById(R.id.action_button_cancel);
		
		mDone.setOnClickListener(doneClickListener);
		mCancel.setOnClickListener(cancelClickListener);
		
		LinearLayout mainLayout = (LinearLayout) findViewById(R.id.main);
		
		mainLayout.addView(v);
		
		mPreview = (ImageView) findViewById(R.id.flashcon_review);
		
		mFrameList = (LinearLayout) findViewById(R.id.flashcon_frmae);
		
		mImage1 = (ImageButton) findViewById(R.id.flashcon_image1);
		mImage2 = (ImageButton) findViewById(R.id.flashcon_image2);
		mImage3 = (ImageButton) findViewById(R.id.flashcon_image3);

		mImage1_delete = (Button) findViewById(R.id.flashcon_image1_delete);
		mImage2_delete = (Button) findViewById(R.id.flashcon_image2_delete);
		mImage3_delete = (Button) findViewById(R.id.flashcon_image3_delete);
		
		mImage1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Remembers which slot the later crop result in onActivityResult should fill.
				mProcessImage = 0;
				showPopup();
			}
		});
		
		mImage2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mProcessImage = 1;
				showPopup();
			}
		});
		
		mImage3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mProcessImage = 2;
				showPopup();
			}
		});
		
		mImage1_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Recycling before dropping the reference frees the pixels now; the rebuild below
				// clears the preview and refreshes Done.
				if (mBitmap1 != null) mBitmap1.recycle();
				
				mBitmap1 = null;
				mDrawable1 = null;
				mImagePath1 = null;
				mImage1.setBackgroundResource(R.drawable.flashcon_frame_add_image);
				mImage1_delete.setVisibility(View.GONE);
				
				makeAnimationPrivew();
			}
		});
		
		mImage2_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mBitmap2 != null) mBitmap2.recycle();
				
				mBitmap2 = null;
				mDrawable2 = null;
				mImagePath2 = null;
				mImage2.setBackgroundResource(R.drawable.flashcon_frame_add_image);
				mImage2_delete.setVisibility(View.GONE);
				
				makeAnimationPrivew();
			}
		});
		
		mImage3_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mBitmap3 != null) mBitmap3.recycle();
				mBitmap3 = null;
				mDrawable3 = null;
				mImagePath3 = null;
				mImage3.setBackgroundResource(R.drawable.flashcon_frame_add_image);
				mImage3_delete.setVisibility(View.GONE);
				
				makeAnimationPrivew();
			}
		});
		
		// Restoring before initMaskList lets the saved frame index activate the right mask button.
		if(savedInstanceState != null)
			restoreInstanceState(savedInstanceState);
		
		initMaskList();
		updateDone();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		mOnPause = true;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// check the permission on resume
    	if (Util.getStoragePermission() == -1){
    		return;
    	}
    	
    	mOnPause = false;
    	
		if (mFrameList != null) {
			// A sized window has a positive width and height. Full screen uses MATCH_PARENT (-1)
			// or WRAP_CONTENT (-2), which are not positive and give false.
			WindowManager.LayoutParams lp = (WindowManager.LayoutParams) mFrameList.getRootView().getLayoutParams();
			boolean dualWindow = (lp != null && lp.width > 0 && lp.height > 0);
			// The layout is rebuilt only on a change, mirroring onWindowAttributesChanged.
			if (mDualWindow != dualWindow) {			
				// re-create layout if necessary
				mDualWindow = dualWindow;
				if(mDualWindow) {
					setContentView(R.layout.skypen_flashicon_dual);					
				}else {
					setContentView(R.layout.skypen_flashicon);
				}				
				// Passing null keeps stale bundle data out; slot buttons are then refilled from
				// the paths whose files still exist.
				initView(null);
				if(mImagePath1 != null) {
					File f = new File(mImagePath1);
					if(f.exists()){
						mImage1.setBackgroundDrawable(Drawable.createFromPath(mImagePath1));
						mImage1_delete.setVisibility(View.VISIBLE);
					}
				}
				if(mImagePath2 != null) {
					File f = new File(mImagePath2);
					if(f.exists()){
						mImage2.setBackgroundDrawable(Drawable.createFromPath(mImagePath2));
						mImage2_delete.setVisibility(View.VISIBLE);
					}
				}
				if(mImagePath3 != null) {
					File f = new File(mImagePath3);
					if(f.exists()){
						mImage3.setBackgroundDrawable(Drawable.createFromPath(mImagePath3));
						mImage3_delete.setVisibility(View.VISIBLE);
					}
				}
				makeAnimationPrivew();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		// The home arrow finishes without saving, like Cancel, but without setting a result code.
		case android.R.id.home:
			finish();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		outState.putInt(BUNDLE_KEY_FRAME, mCurrntFrame);
		outState.putInt(BUNDLE_KEY_PROCESSIMAGE, mProcessImage);
		
		// Null entries keep their positions, so restore can map index 0..2 back to slots 1..3.
		String[] res = new String[] {mImagePath1, mImagePath2, mImagePath3};
		
		outState.putStringArray(BUNDLE_KEY_IMAGEPATH, res);
		outState.putInt(BUNDLE_KEY_BACKUPACTIVITY, mBackUpActivity);
	}
	
	/**
	 * Missing ints read as 0. Unless the path array has exactly three entries, it returns before
	 * any path or preview changes. A path whose file is gone is still kept; only its button image
	 * is skipped.
	 */
	private void restoreInstanceState(Bundle savedInstanceState)
	{
		this.mCurrntFrame = savedInstanceState.getInt(BUNDLE_KEY_FRAME);
		this.mProcessImage = savedInstanceState.getInt(BUNDLE_KEY_PROCESSIMAGE);
		this.mBackUpActivity = savedInstanceState.getInt(BUNDLE_KEY_BACKUPACTIVITY);
		
		String[] res = savedInstanceState.getStringArray(BUNDLE_KEY_IMAGEPATH);
		
		if (res == null || res.length != 3)
			return;
		
		this.mImagePath1 = res[0];
		this.mImagePath2 = res[1];
		this.mImagePath3 = res[2];
		
		if(mImagePath1 != null) {
			File f = new File(mImagePath1);
			if(f.exists()){
				mImage1.setBackgroundDrawable(Drawable.createFromPath(mImagePath1));
				mImage1_delete.setVisibility(View.VISIBLE);
			}
		}
		if(mImagePath2 != null) {
			File f = new File(mImagePath2);
			if(f.exists()){
				mImage2.setBackgroundDrawable(Drawable.createFromPath(mImagePath2));
				mImage2_delete.setVisibility(View.VISIBLE);
			}
		}
		if(mImagePath3 != null) {
			File f = new File(mImagePath3);
			if(f.exists()){
				mImage3.setBackgroundDrawable(Drawable.createFromPath(mImagePath3));
				mImage3_delete.setVisibility(View.VISIBLE);
			}
		}
		makeAnimationPrivew();
	}
	
	/**
	 * Done needs at least one masked drawable, which exists only after makeAnimationPrivew has run
	 * with a filled slot.
	 */
	private void updateDone()
	{
		if (mDrawable1 == null && mDrawable2 == null && mDrawable3 == null) {
			mDone.setEnabled(false);
		} else {
			mDone.setEnabled(true);
		}
		
	}
	
	//Select Album or Camera
	private void showPopup() {
		// Show only if no popup is showing.
		if (mPopup == null || !mPopup.isShowing()) {
			// Choice index 0 opens the content picker and index 1 the camera intent; other indexes
			// do nothing.
			mPopup = new AlertDialog.Builder(this).setTitle(R.string.user_cover_menu)
					.setItems(R.array.add_flashicon, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
								gotoCameraAlbum();
								break;
							case 1:
								gotoTakePic();
								break;
							}
						}
					}).create();
			mPopup.show();

			// to release mPopup instance when it is dismissed 
			mPopup.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					mPopup = null;
				}
			});
		}
	}


	/**
	 * Records GOTO_PIC and starts a custom camera action asking for return data. Any exception,
	 * including no app handling the action, is only printed, so nothing opens.
	 */
	public void gotoTakePic() {
		try { 
			mBackUpActivity = GOTO_PIC;
			String str = "almero.SKYCamera.action.ATTACH_CONTENTS_CAMERA";
			Intent it = new Intent(str);

			it.putExtra("return-data", true);
			startActivityForResult(it, GOTO_PIC);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks any local content provider for an image; the chosen URI comes back in onActivityResult
	 * under GOTO_CAMERA.
	 */
	public void gotoCameraAlbum() {
		try {
			mBackUpActivity = GOTO_CAMERA;
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
			intent.setType("image/*");
			startActivityForResult(intent, GOTO_CAMERA);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Request code for the SkyPenCrop step, distinct from the two picker codes.
	 */
	public final int CROP_IMAGE = 3;
	/**
	 * Each mask button stores its index, activates only itself and rebuilds the preview. The
	 * closing switch reactivates the button for a restored index; an index outside 0..4 activates
	 * none.
	 */
	private void initMaskList() {
		mMask1 = (Button) findViewById(R.id.flashcon_mask1);
		mMask2 = (Button) findViewById(R.id.flashcon_mask2);
		mMask3 = (Button) findViewById(R.id.flashcon_mask3);
		mMask4 = (Button) findViewById(R.id.flashcon_mask4);
		mMask5 = (Button) findViewById(R.id.flashcon_mask5);

		mMask1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCurrntFrame = 0;
				mMask1.setActivated(true);
				mMask2.setActivated(false);
				mMask3.setActivated(false);
				mMask4.setActivated(false);
				mMask5.setActivated(false);
				
				makeAnimationPrivew();
			}
		});
		mMask2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCurrntFrame = 1;
				mMask1.setActivated(false);
				mMask2.setActivated(true);
				mMask3.setActivated(false);
				mMask4.setActivated(false);
				mMask5.setActivated(false);
				
				makeAnimationPrivew();
			}
		});
		mMask3.setOnClickListener(new View.OnClickListener() {
			@Override 
			public void onClick(View v) {
				mCurrntFrame = 2;
				mMask1.setActivated(false);
				mMask2.setActivated(false);
				mMask3.setActivated(true);
				mMask4.setActivated(false);
				mMask5.setActivated(false);
				
				makeAnimationPrivew();
			}
		});
		mMask4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCurrntFrame = 3;
				mMask1.setActivated(false);
				mMask2.setActivated(false);
				mMask3.setActivated(false);
				mMask4.setActivated(true);
				mMask5.setActivated(false);
				
				makeAnimationPrivew();
			}
		});
		mMask5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCurrntFrame = 4;
				mMask1.setActivated(false);
				mMask2.setActivated(false);
				mMask3.setActivated(false);
				mMask4.setActivated(false);
				mMask5.setActivated(true);
				
				makeAnimationPrivew();
			}
		});

		switch (mCurrntFrame) {
		case 0:
			mMask1.setActivated(true);
			break;
		case 1:
			mMask2.setActivated(true);
			break;
		case 2:
			mMask3.setActivated(true);
			break;
		case 3:
			mMask4.setActivated(true);
			break;
		case 4:
			mMask5.setActivated(true);
			break;
		default:
			break;
		}
	}

	/**
	 * Fixed path "ImageCrop.png" in the app cache directory where the crop result is read.
	 * onActivityResult deletes it after use.
	 */
	public String cropDrawFilePath()
	{
		final String PASTE_CROP_FILENAME = "ImageCrop.png";
		String FilePath = this.getCacheDir().getPath() + "/" + PASTE_CROP_FILENAME;
		
		return FilePath;
	}
	/**
	 * Picker result goes to SkyPenCrop. A cancelled crop relaunches the picker that was used, so
	 * the user loops back until they leave the picker. A successful crop is scaled, stored and
	 * placed in the active slot.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case GOTO_CAMERA:
		case GOTO_PIC:
			// Only a null intent stops the chain here; the picker's result code is not checked.
			if (data != null) {
				final String EXTRA_KEY_IS_CROP = "IS_CROP";

				Intent intent = new Intent(this, SkyPenCrop.class);
				Uri uri = data.getData();
				intent.setDataAndType(uri, "image/*");
				intent.putExtra(EXTRA_KEY_IS_CROP, true);        	
				startActivityForResult(intent, CROP_IMAGE);
			}
			break;
		case CROP_IMAGE:
			if(resultCode == RESULT_CANCELED) {
				if (mBackUpActivity == GOTO_PIC) {
					gotoTakePic();
				} else if (mBackUpActivity == GOTO_CAMERA) {
					gotoCameraAlbum();
				}
			} else if (resultCode == RESULT_OK) {
				try {
					String FilePath = cropDrawFilePath();

					File temp = new File(FilePath);
					// Processing is gated on the temp file existing, which is why it is deleted
					// after each use.
					if (temp.exists()) {
						BitmapFactory.Options options = new BitmapFactory.Options();
						Bitmap map = BitmapFactory.decodeFile(FilePath, options);
						// 200x200 matches the mask canvas in makeAnimationPrivew, where images are
						// drawn at 0,0 with no scaling.
						Bitmap finaImg = Util.bitmapResize(map, 200, 200);

						// Millisecond timestamps give each crop its own name, e.g.
						// 1700000000000.png, so replacing a slot never collides with its old file.
						String curImgfileName = SkyPenConst.SDCARD_PATH + SkyPenConst.DEFAULT_PATH + "/.flashicon/" + System.currentTimeMillis() + ".png";
						// The hidden folder must exist before saveBitmap writes into it.
						Util.makeDir(SkyPenConst.SDCARD_PATH + SkyPenConst.DEFAULT_PATH + "/.flashicon");

						if (finaImg != null) {
							Util.saveBitmap(finaImg, curImgfileName, Bitmap.CompressFormat.PNG);
							finaImg.recycle();
						}
						map.recycle();

						// The slot's previous file is deleted first so each slot keeps a single
						// file on disk.
						switch(mProcessImage) {
						case 0:
							if ( mImagePath1 != null) {
								File f = new File(mImagePath1);
								f.delete();
							}
							mImagePath1 = curImgfileName;
							mImage1.setBackgroundDrawable(Drawable.createFromPath(mImagePath1));
							mImage1_delete.setVisibility(View.VISIBLE);
							break;
						case 1:
							if (mImagePath2 != null) {
								File f = new File(mImagePath2);
								f.delete();
							}
							mImagePath2 = curImgfileName;
							mImage2.setBackgroundDrawable(Drawable.createFromPath(mImagePath2));
							mImage2_delete.setVisibility(View.VISIBLE);
							break;
						case 2:
							if (mImagePath3 != null) {
								File f = new File(mImagePath3);
								f.delete();
							}
							mImagePath3 = curImgfileName;
							mImage3.setBackgroundDrawable(Drawable.createFromPath(mImagePath3));
							mImage3_delete.setVisibility(View.VISIBLE);
							break;
						default:
							break;
						}
						temp.delete();

						makeAnimationPrivew();
						updateDone();
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}


	/**
	 * Draws the selected mask into a 200x200 ARGB canvas. Each filled slot's image is drawn under
	 * it with DST_IN, which keeps image pixels scaled by mask alpha: alpha 255 leaves a pixel as
	 * is, alpha 0 makes it transparent. With two or more images the results loop at 400 ms each,
	 * e.g. three images give a 1.2 s cycle. A single image is shown still, and Done is refreshed
	 * at the end.
	 */
	private void makeAnimationPrivew() {
		int count = 0;
		
		if (mPreview == null) 
			return;
		
		// Clearing first means the preview no longer draws bitmaps that are recycled below.
		mPreview.setImageBitmap(null);

		//이미지 미선택
		if(mImagePath1 == null && mImagePath2 == null && mImagePath3 == null) {
			mPreview.setImageResource(R.drawable.flashcon_make);
		} else { // 최소한 이미지 한개 이상 선택
			Drawable mask = getResources().getDrawable(mFrameMaskImg[mCurrntFrame]);
			
			Paint p1 = new Paint();
			Paint p2 = new Paint();
			p2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

			Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			mask.setBounds(new Rect(0,0, 200, 200));
			mask.draw(canvas); //bitmap에 mask drawable을 그려 넣는다.
			
			if (mImagePath1 != null) {
				count++;
				
				if (mBitmap1 != null) mBitmap1.recycle();
				mBitmap1 = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
				
				Bitmap map = BitmapFactory.decodeFile(mImagePath1);
				Canvas maskCanvas1 = new Canvas(mBitmap1);
				// If the file cannot be decoded, only the mask pass runs, and DST_IN over an empty
				// canvas leaves the slot fully transparent.
				if (map != null) maskCanvas1.drawBitmap(map, 0,0, p1);
				maskCanvas1.drawBitmap(bitmap, 0,0, p2);
				mDrawable1 = new BitmapDrawable(getResources(), mBitmap1);
			}
			if (mImagePath2 != null) {
				count++;
				
				if (mBitmap2 != null) mBitmap2.recycle();
				mBitmap2 = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
				
				Bitmap map = BitmapFactory.decodeFile(mImagePath2);
				Canvas maskCanvas2 = new Canvas(mBitmap2);
				if (map != null) maskCanvas2.drawBitmap(map, 0,0, p1);
				maskCanvas2.drawBitmap(bitmap, 0,0, p2);
				mDrawable2 = new BitmapDrawable(getResources(), mBitmap2);
			}
			if (mImagePath3 != null) {
				count++;
				
				if (mBitmap3 != null) mBitmap3.recycle();
				mBitmap3 = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
				
				Bitmap map = BitmapFactory.decodeFile(mImagePath3);
				Canvas maskCanvas3 = new Canvas(mBitmap3);
				if (map != null) maskCanvas3.drawBitmap(map, 0,0, p1);
				maskCanvas3.drawBitmap(bitmap, 0,0, p2);
				mDrawable3 = new BitmapDrawable(getResources(), mBitmap3);
			}
			
			//메모리 낭비 방지
			bitmap.recycle();
		}
		
		// Two or more images animate; otherwise the single image is shown still.
		if (count > 1) {
			AnimationDrawable animationDrawable = new AnimationDrawable();
			
			if (mDrawable1 != null) animationDrawable.addFrame(mDrawable1, 400);
			if (mDrawable2 != null) animationDrawable.addFrame(mDrawable2, 400);
			if (mDrawable3 != null) animationDrawable.addFrame(mDrawable3, 400);
			
			animationDrawable.setOneShot(false);
			
			mPreview.setImageDrawable(animationDrawable);
			
			animationDrawable.start();
		} else {
			// Each later check replaces the earlier image, so if several bitmaps were set the last
			// one shown wins.
			if (mBitmap1 != null)
				mPreview.setImageBitmap(mBitmap1);
			if (mBitmap2 != null)
				mPreview.setImageBitmap(mBitmap2);
			if (mBitmap3 != null)
				mPreview.setImageBitmap(mBitmap3);
		}
		updateDone();
		
	}

	/**
	 * Same layout swap as in onResume, driven by window attribute changes and skipped while
	 * paused. Without the mOnPause check, a change while paused would rebuild the views.
	 */
	@Override
	public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
		super.onWindowAttributesChanged(params);
		
		if(mOnPause)
			return;
		
		boolean dualWindow = (params!= null && params.width > 0 && params.height > 0);
		
		if(mDualWindow != dualWindow) {
			// value has been changed.
			mDualWindow = dualWindow;
			// re-create layout if necessary
			if(mDualWindow) {
				setContentView(R.layout.skypen_flashicon_dual);			
			}else {
				setContentView(R.layout.skypen_flashicon);
			}
			initView(null);
			if(mImagePath1 != null) {
				File f = new File(mImagePath1);
				if(f.exists()){
					mImage1.setBackgroundDrawable(Drawable.createFromPath(mImagePath1));
					mImage1_delete.setVisibility(View.VISIBLE);
				}
			}
			if(mImagePath2 != null) {
				File f = new File(mImagePath2);
				if(f.exists()){
					mImage2.setBackgroundDrawable(Drawable.createFromPath(mImagePath2));
					mImage2_delete.setVisibility(View.VISIBLE);
				}
			}
			if(mImagePath3 != null) {
				File f = new File(mImagePath3);
				if(f.exists()){
					mImage3.setBackgroundDrawable(Drawable.createFromPath(mImagePath3));
					mImage3_delete.setVisibility(View.VISIBLE);
				}
			}
			makeAnimationPrivew();
		}
	}
}
