/*
 * Saves one image file, named by the intent's data URI, as a new note when the action is AOT_SAVE
 * or SECRET_AOT_SAVE; the work runs on the calling thread inside onStart. The image is read into a
 * pen layer of the same size, and a pattern background is built at that size. noteSave then writes
 * the note data into a new folder and saves a composite page and thumbnail there. After that a
 * database row is added by folder. The secret action moves the note to the vnote store and deletes
 * that row. The source file is deleted after a successful save unless it is the fixed
 * AOT_Draw.png, and the service then stops itself.
 */
package com.almero.app.skypen.page;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import com.almero.app.skypen.R;
import com.almero.app.skypen.SkyPenConst;
import com.almero.app.skypen.SkyPenFeature;
import com.almero.app.skypen.common.Util;
import com.almero.app.skypen.component.AddDrawLayerInfo;
import com.almero.app.skypen.data.SettingInfo;
import com.almero.app.skypen.data.fileinfo.SkyPenDataNormalByte;
import com.almero.app.skypen.page.customview.DrawPen;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SkyPenOutSideSave extends Service {

	/**
	 * Pattern background sized to the input image; save() draws the pen layer over it.
	 */
	private Bitmap mBgBitmap;

	private String mDir = null;
	
	/**
	 * Set to 13 for these saves and stored in the note data by setBackImgDat.
	 */
	private int mBgIndex; // 배경 인덱스

	/**
	 * One entry whose mDrawPen holds the loaded image; save() reads only index 0.
	 */
	private List<AddDrawLayerInfo> mAddDrawLayerInfo = new ArrayList<AddDrawLayerInfo>();

	private Toast mToast;
	private String mIntentAction;
	private SkyPenDataNormalByte mMemoData;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		if (intent == null) {
			stopSelf();
		} else {
			System.gc();
			
			SkyPenFeature.setModelFeature();
			
			if (SkyPenFeature.USE_SDCARD_STORAGE) {
				SkyPenConst.SDCARD_PATH = Environment.getExternalStorageDirectory().toString();
				SkyPenConst.DEFAULT_PATH = "/.almero.sketchpad";
			}
			
			if (SkyPenFeature.USE_MARKET || SkyPenFeature.USE_APPSPLAY) {
				if(!Build.MODEL.substring(0, 2).equals("IM")) {
					Toast.makeText(this, R.string.not_support_device, Toast.LENGTH_LONG).show();
					stopSelf();
					return;
				}
				SkyPenConst.setDataPathForMarket();				
			}

			// toast shown with a themed context
			ContextThemeWrapper context = new ContextThemeWrapper(this, 16975603);
			// Shared toast used for every save-state message, success included.
			mToast = Toast.makeText(context, R.string.inputcontent, Toast.LENGTH_SHORT);
			mAddDrawLayerInfo.add(new AddDrawLayerInfo());
			
			mIntentAction = intent.getAction();
			if (mMemoData != null) {
				mMemoData.clearAll();
				mMemoData = null;
			}
			mMemoData = new SkyPenDataNormalByte();

			if (mIntentAction != null && (mIntentAction.contentEquals("com.almero.app.skypen.action.AOT_SAVE") || mIntentAction.contentEquals("com.almero.app.skypen.action.SECRET_AOT_SAVE"))) {
				String filePath = intent.getData().getPath();
				File file = new File(filePath);
				// A missing file skips saving and only stops the service.
				if (file.exists()) {					
					Bitmap toSaveBitmap = Util.getBitmapFile(filePath);
					boolean saved = false;

					if (toSaveBitmap != null && mAddDrawLayerInfo != null) {
						// The pen, and below it the background, match the image's size, so the
						// layer and background line up at 0,0.
						mAddDrawLayerInfo.get(0).mDrawPen = getNewMemoPen(toSaveBitmap.getWidth(), toSaveBitmap.getHeight());
						if (mAddDrawLayerInfo.get(0).mDrawPen != null) {
							mBgIndex = 13;							
							mBgBitmap = Util.setDrawBitmap(getResources(), R.drawable.pattern01, toSaveBitmap.getWidth(), toSaveBitmap.getHeight(), 1, false);
							mAddDrawLayerInfo.get(0).mDrawPen.setReadDat(toSaveBitmap);
							
							// With popupNoti true, a successful save also shows a toast; failures
							// are already shown by saveValidCheck.
							if (noteSave(0, true)) {
								saved = true;
								int DB_id = Util.setDbInsertByDir(this, mDir);	

								// The secret variant passes the new row's id on so the note can be
								// moved to the vnote store.
								if (mIntentAction.contentEquals("com.almero.app.skypen.action.SECRET_AOT_SAVE")) {
									editMoveVnote(DB_id);
								} 
							} 
						}					
						mDir = null;
					}					
					
					// 원본 삭제
					if (saved && !filePath.equals(SkyPenConst.AOT_SAVE_PATH+"/AOT_Draw.png")) {
						// Runs only after a successful save, so an unreadable image or a failed
						// save leaves the source file in place.
						Util.removeFile(filePath);
					}					
				}
				// Stops as soon as the synchronous work ends; onDestroy then frees the bitmaps and
				// layers.
				stopSelf();
			}
		}
	}

	@Override
	public void onDestroy() {
		if (mBgBitmap != null) {
			mBgBitmap.recycle();
			mBgBitmap = null;
		}

		if (mMemoData != null) {
			mMemoData.clearAll();
			mMemoData = null;
		}

		if (mAddDrawLayerInfo != null) {
			while (mAddDrawLayerInfo.size() > 0) {
				if (mAddDrawLayerInfo.get(0).mDrawPen != null) {
					mAddDrawLayerInfo.get(0).mDrawPen.clearBitmap();
					mAddDrawLayerInfo.get(0).mDrawPen = null;
				}
				mAddDrawLayerInfo.get(0).mAddDrawLayerItem = null;
				mAddDrawLayerInfo.remove(0);
			}
			mAddDrawLayerInfo.clear();
			mAddDrawLayerInfo = null;
		}
		
		mDir = null;
		mToast = null;
		mIntentAction = null;	
	
		System.gc();
		super.onDestroy();
	}
	
	/**
	 * Builds an unfocusable pen of the given size using the pen kind from settings.
	 */
	private DrawPen getNewMemoPen(int width, int height) {
		DrawPen memoPen = new DrawPen(this, width, height, SettingInfo.mPenKind, false);
		memoPen.setFocusable(false);
	
		return memoPen;
	}

	private boolean noteSave(int newNote, boolean popupNoti) {
		boolean ret = false;
		ret = saveValidCheck(0);
		if (ret == true) {
			int saveState = save();

			if (popupNoti) {
				savePopupNoti(saveState, newNote);
			}
		}
		return ret;
	}

	private void toastPopupNoti(int saveState, boolean exit, int newNote) {
		int result = Util.getMsgToSaveState(saveState);
		Util.callToast(mToast, result);	
	}

	/**
	 * Codes: 0 ok, 1 no SD card, 2 at most 50 ("mega") free on the chosen location, 4 saveData
	 * failed. On success the note data has been written and mDir set.
	 */
	private boolean saveValidCheck(int type) {
		int saveState = 0;

		if (!Util.isSdcard()) {
			// no sdcard
			saveState = 1;
		} else if (Util.isSdcardStorageCheck("mega") <= 50L && SettingInfo.mLocation == 0) {
			// storage full
			saveState = 2;
		} else if (Util.is2ndSdcardStorageCheck("mega") <= 50L && SettingInfo.mLocation == 1) {
			// 2nd sdcard storage full
			saveState = 2;
		} else {
			mMemoData.clearPenDat();	

			if (mAddDrawLayerInfo != null && mAddDrawLayerInfo.size() > 0) {
				for (int idx = 0; idx < mAddDrawLayerInfo.size(); idx++) {
					if (mAddDrawLayerInfo.get(idx).mDrawPen != null){
						mMemoData.setPenDat(mAddDrawLayerInfo.get(idx).mDrawPen.getBitmapDat());
					}
				}
			}

			mMemoData.setBackImgDat(mBgIndex);
			
			if (mDir == null) {
				mDir = SkyPenConst.SDCARD_PATH + SkyPenConst.DEFAULT_PATH + "/" + Util.createNewFolderName(); 
			}

			boolean result = Util.saveData(this, mDir, mMemoData, false, type);
			if (result == false) {
				saveState = 4;
			}
		}

		// save result
		boolean ret = false;
		if (saveState == 0) {
			ret = true;
		} else {
			if (type == 0) {
				savePopupNoti(saveState, 0);	
			}
		}

		return ret;
	}

	private int save() {
		int saveState = 0;
		
		// Assumes the layer's pen exists, which onStart checks before calling noteSave.
		Bitmap drawBitmapData = mAddDrawLayerInfo.get(0).mDrawPen.getBitmapDat();

		if (mBgBitmap != null) {

			if (mIntentAction.contentEquals("com.almero.app.skypen.action.AOT_SAVE") || mIntentAction.contentEquals("com.almero.app.skypen.action.SECRET_AOT_SAVE")) {
				// The pen layer is drawn onto a bitmap built from the background, giving the saved
				// MemoView.jpg and its 30% thumbnail.
				Bitmap retBitmap = Bitmap.createBitmap(mBgBitmap);			
				Canvas c = new Canvas(retBitmap);
			
				Paint bgPaint = new Paint(Paint.FILTER_BITMAP_FLAG);			
				
				c.drawBitmap(drawBitmapData, 0, 0, bgPaint);
				if (retBitmap != null) {				
					Util.saveCapture(this, mDir, retBitmap, "MemoView.jpg", 0);
					
					Bitmap thumbnail = Util.bitmapResize(retBitmap, (int)(retBitmap.getWidth() * 0.3), (int)(retBitmap.getHeight() * 0.3));
	
					if (thumbnail != null) {
						Util.saveCapture(this, mDir, thumbnail, "thumbnail.jpg", 0);
						thumbnail.recycle();
					}
	
					retBitmap.recycle();
				}			
			}

			// The background is released right after composing, because each start saves only one
			// page.
			mBgBitmap.recycle();
			mBgBitmap = null;
		}
		
		// 폴더 권한 바꾸기 시작
		Util.changeFolderPermission(mDir);
		// 폴더 권한 바꾸기 종료
		
		return saveState;
	}
	
	private void savePopupNoti(int saveState, int newNote) {		
		toastPopupNoti(saveState, true, newNote);		
	}
	
	/**
	 * Looks up the note's folder by row id, passes it to Util.sendVnote, and inserts the result
	 * into the vnote database under a default name. It then deletes the row that setDbInsertByDir
	 * just added.
	 */
	private void editMoveVnote(int DB_Idx) {

		String vnotePath = Util.getDirNameById(this, DB_Idx);
		String editVnote = Util.sendVnote(vnotePath);
		Util.insertVnoteDB(this, editVnote, Util.getDefaultNoteName(), 0, 0);
		Util.setDbDelete(this, DB_Idx); 		
	}
}
