package com.almero.app.skypen.page;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import com.almero.app.skypen.common.Util;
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
import com.almero.app.skypen.page.customview.AddImage;
import com.almero.app.skypen.page.customview.AddItemParent;
import com.almero.app.skypen.page.customview.AddRecord;
import com.almero.app.skypen.page.customview.OneHandPopup;
import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class SkyPenEdit extends Activity implements AddImageListener, View.OnClickListener, HandWriteFrameListener, HandWriteEditListener, SensorEventListener, AddVideoListener,
		AddRecordListener, ColorPickerListener, ColorSpoidListener, AddObjectListener, AddTextListener, View.OnHoverListener, AddDrawLayerItemListener, DrawPenListener,
		TemplateDialogListener, HandWriteLayoutListener, SetBrushStyleFragment.Callback, OneHandPopup.OneHandPopupListener
{
	private List<AddItemParent> mAddItems;
	
	private boolean mDragMode;

	private ViewGroup mEditLayout;
	private ViewGroup[] mEditSubLayout;
	
	private Cursor mVideoCursor;
	private ContentResolver mContentResolver;
	private List<AddRecord> mAddRecord;

	private int mEditWidth;
	private int mEditHeight;
	private String mDir, mCacheDir;

	private int mSelectTemplet;
	private boolean isHandWriteMode;
	
	private float mZoom, mMinZoom;
	
	private void saveRecordRealPath() {
		String realDir = new StringBuilder().append(mDir).append("/rec").toString();
		// The target directory is always cleared first, so an empty or null list leaves no
		// recordings there.
		Util.deleteDir(realDir);

		if (mAddRecord == null || mAddRecord.isEmpty())
			return;

		AddRecord tempRecord;
		String fileName;
		String sourcePath;
		for (int i = 0; i < mAddRecord.size(); i++) {
			tempRecord = mAddRecord.get(i);
			fileName = tempRecord.getRecordFilePath();
			sourcePath = new StringBuilder().append(mCacheDir).append("/rec/").append(fileName).toString();
			Util.copyFile(this, sourcePath, realDir, fileName);
		}
	}
	
	private void saveImageRealPath() {
		String realDir = new StringBuilder().append(mDir).append("/image").toString();
		// The target directory is always cleared first, so an empty or null list leaves no images
		// there.
		Util.deleteDir(realDir);

		if (mAddItems == null || mAddItems.isEmpty())
			return;

		String fileName;
		String sourcePath;
		AddImage tempImage;
		String[] images;
		for (int i = 0; i < mAddItems.size(); i++) {
			// Only type 0 items are cast to AddImage, and the others are skipped.
			if (mAddItems.get(i).getItemType() != 0)
				continue;
			
			tempImage = (AddImage) mAddItems.get(i);
			if (tempImage.getItemTag() == 6) {
				// Flash items keep several image files joined by ';'.
				images = tempImage.getImagePath().split(";");
				for (int t = 0; t < images.length; t++) {
					sourcePath = new StringBuilder().append(mCacheDir).append("/image/").append(images[t]).toString();
					Util.copyFile(this, sourcePath, realDir, images[t]);
				}
			} else {
				fileName = tempImage.getImagePath();
				sourcePath = new StringBuilder().append(mCacheDir).append("/image/").append(fileName).toString();
				Util.copyFile(this, sourcePath, realDir, fileName);
			}
		}
	}
	
	private String saveTempImage(Bitmap bitmap) {
		// The file name is the current time in milliseconds plus ".png". The method returns null
		// when the save fails.
		String fileName = new StringBuilder().append(System.currentTimeMillis()).append(".png").toString();
		String tempDir = new StringBuilder().append(mCacheDir).append("/image").toString();
		boolean result = Util.saveBitmapToFile(this, bitmap, tempDir, fileName, 0, Bitmap.CompressFormat.PNG);
		if(result == false){
			fileName = null;
		}
		return fileName;
	}
	
	private boolean addTemplet(Bitmap bitmap, int attr, int tag, Bitmap[] flash, double[] location, boolean intentAction) {
		if (bitmap == null && flash == null)
			return false;
		
		if (mAddItems == null)
			return false;

		int cropWidth = 0;
		int cropHeight = 0;
		
		// Any item currently in edit mode leaves it before the new content is placed.
		int nowindex = getNowItemIndex();
		if (nowindex != -1)
			setItemEditMode(nowindex, false);

		// Get drawing area crop at edit layout.
		int rotate = Util.getPxFromDip(this, 23);
		// Each item is padded by 10dp + 20dp on both axes, and its height gets a further 23dp. At
		// density 2.0, a 100x80 bitmap gives gap 60 and rotate 46, so the crop is 160 x 186.
		int gap = Util.getPxFromDip(this, 10) + Util.getPxFromDip(this, 20);
		if (flash != null) {
			cropWidth = flash[0].getWidth() + gap;
			cropHeight = flash[0].getHeight() + rotate + gap;
		} else if (bitmap != null) {
			cropWidth = bitmap.getWidth() + gap;
			cropHeight = bitmap.getHeight() + rotate + gap;
		}
		// Tags 3 and 6 ignore the bitmap size and use fixed squares of 130dp and 200dp plus the
		// same padding.
		if (tag == 3) {
			cropWidth = Util.getPxFromDip(this, 130) + gap;
			cropHeight = Util.getPxFromDip(this, 130) + rotate + gap;
		}
		if (tag == 6) {
			cropWidth = Util.getPxFromDip(this, 200) + gap;
			cropHeight = Util.getPxFromDip(this, 200) + rotate + gap;
		}

		// A selected template (index not -1) gets its content replaced in place, and no new item
		// is added.
		if (mSelectTemplet != -1) {
			// Exist selected template at edit layout.
			if (mAddItems.get(mSelectTemplet).getItemAttr() == -1) {
				((AddImage) mAddItems.get(mSelectTemplet)).setGuideVisible(View.GONE);
				mAddItems.get(mSelectTemplet).setItemAttr(1);
			}

			// If this item is aleady exist, remove previous item
			if (tag == 6) {
				if (flash == null)
					return false;

				// The old frame files are deleted before the new ones are written, so the cache
				// holds only the current frames.
				String[] images = ((AddImage) mAddItems.get(mSelectTemplet)).getImagePath().split(";");
				for (int i = 0; i < images.length; i++)
					Util.removeFile(new StringBuilder().append(mCacheDir).append("/image/").append(images[i]).toString());

				String imagePaths = "";
				List<Bitmap> frashArray = new ArrayList<Bitmap>();
				for (int i = 0; i < flash.length; i++) {
					if (flash[i] != null) {
						String tempPath = saveTempImage(flash[i]);
						if (imagePaths.length() > 0)
							imagePaths += ";";
						imagePaths += tempPath;
						frashArray.add(flash[i]);
					}
				}

				if(null != imagePaths){
					((AddImage) mAddItems.get(mSelectTemplet)).setImagePath(imagePaths);
				}
				((AddImage) mAddItems.get(mSelectTemplet)).setFlashImgAdd(frashArray);
			} else {
				if (bitmap == null)
					return false;
				// Set new image to exist item.
				((AddImage) mAddItems.get(mSelectTemplet)).setImgAdd(bitmap, true);

				// remove previous image file.
				Util.removeFile(mCacheDir + "/image/" + ((AddImage) mAddItems.get(mSelectTemplet)).getImagePath());

				// Save new image file, and Get image path.
				String tempPath = saveTempImage(bitmap);
				if(null != tempPath){
					((AddImage) mAddItems.get(mSelectTemplet)).setImagePath(tempPath);
				}
			}
			// Only tag 2 items carry a location.
			if (tag == 2) {
				((AddImage) mAddItems.get(mSelectTemplet)).setLocation(location);
			}
			mAddItems.get(mSelectTemplet).setItemTag(tag);
			setItemEditMode(mSelectTemplet, true);
			callAddItemPopup(0);
			
			// Clearing the selection makes the next call add a new item.
			mSelectTemplet = -1;
		} else {
			boolean editmode;
			
			// New items start outside edit mode while handwriting or dragging.
			if (isHandWriteMode)
				editmode = false;
			else {
				if (!mDragMode)
					editmode = true;
				else
					editmode = false;
			}
			
			AddImage template = getNewImage(cropWidth, cropHeight, 0.0f, editmode, attr, 254);
			int orientation = getWindowManager().getDefaultDisplay().getOrientation();
			int x, y;
			Point trans;
			// The gap is removed so centring uses the image height plus the 23dp extra. The width
			// still includes the gap.
			cropHeight -= gap;
			// Rotation 0 centres on the full edit area. Other rotations shift up by 96dp and scale
			// the width by mMinZoom. Offsets are scaled by mZoom after integer halving.
			if (orientation == 0) {
				y = (int) (mEditHeight / 2 - (cropHeight / 2) * mZoom - (Util.getPxFromDip(this, 23) * mZoom));
				x = (int) (mEditWidth / 2 - (cropWidth / 2) * mZoom);
			} else {
				y = (int) ((mEditHeight / 2 - Util.getPxFromDip(this, 96)) - (cropHeight / 2) * mZoom
						- (Util.getPxFromDip(this, 23) * mZoom));
				x = (int) (mEditWidth * mMinZoom / 2 - (cropWidth / 2) * mZoom);
				if (intentAction) 
					x = (int) (mEditWidth * mMinZoom / 2 - (cropWidth / 2) * mZoom);
			}
			// The computed offset goes through getTransCoordi before it becomes the start
			// position.
			trans = getTransCoordi(x, y, intentAction);
			template.setStartPos(trans.x, trans.y);
			
			// Save each flash frame as a temp image and join their paths with ';'.
			if (tag == 6) {
				if (flash == null)
					return false;

				String imagePaths = "";
				List<Bitmap> frashArray = new ArrayList<Bitmap>();
				for (int i = 0; i < flash.length; i++) {
					if (flash[i] != null) {
						String tempPath = saveTempImage(flash[i]);
						if (imagePaths.length() > 0)
							imagePaths += ";";
						imagePaths += tempPath;
						frashArray.add(flash[i]);
					}
				}

				template.setFlashImgAdd(frashArray);
				template.setItemTag(tag);
				if (imagePaths != null) {
					template.setImagePath(imagePaths);
					nowindex = getNowItemIndex();
					if (nowindex != -1)
						setItemEditMode(nowindex, false);
					
					// The item list and the sub-layout get the new item together, so list entries
					// and child views stay paired.
					mAddItems.add(getAddItemPosition(), template);
					mEditSubLayout[1].addView(template, getAddItemIndex());
					mEditLayout.requestLayout();
					callAddItemPopup(0);
				}
			} else {
				if (bitmap == null)
					return false;
				template.setImgAdd(bitmap, true);
				template.setItemTag(tag);

				if (tag == 2) {
					template.setLocation(location);
				}
				
				String tempPath = saveTempImage(bitmap);
				// The item is added only when its image file was written.
				if (tempPath != null) {
					template.setImagePath(tempPath);
					nowindex = getNowItemIndex();
					if (nowindex != -1)
						setItemEditMode(nowindex, false);

					mAddItems.add(getAddItemPosition(), template);
					mEditSubLayout[1].addView(template, getAddItemIndex());
					mEditLayout.requestLayout();
					callAddItemPopup(0);
				}
			}
		}
		System.gc();
		return true;
	}
	
	private void setVideoCursor(Uri uri) {
		// The previous cursor is closed before it is replaced, so only one stays open.
		if (mVideoCursor != null) mVideoCursor.close();
		String[] proj = { MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID, MediaStore.Video.Media.RESOLUTION, MediaStore.Video.Media.DURATION,
				MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DISPLAY_NAME };
		mVideoCursor = mContentResolver.query(uri, proj, null, null, null);
	}
}
