/*
 * Turns a list of image files from a BG_SAVE intent into the pages of one new note, working on a
 * background thread. Each readable image is centred on a white page of the configured canvas size.
 * noteSave first has saveValidCheck write the note data into a new folder named in mDir, then has
 * save() render the page images into that folder. Each successful page's folder is moved into
 * mPageDir and mDir is reset so the next page gets a fresh folder. Afterwards one database row is
 * inserted per page, a handler stops the service, and onDestroy removes the temp folder and sends
 * the final broadcast.
 */
package com.almero.app.skypen.page;

import android.app.Service;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.almero.app.skypen.R;
import com.almero.app.skypen.SkyPenConst;
import com.almero.app.skypen.SkyPenFeature;
import com.almero.app.skypen.common.Util;
import com.almero.app.skypen.component.AddDrawLayerInfo;
import com.almero.app.skypen.data.SettingInfo;
import com.almero.app.skypen.data.fileinfo.SkyPenDataNormalByte;

import java.util.ArrayList;
import java.util.List;

public class SkyPenOutSideBGSave extends Service {

	/**
	 * Current page's source image; the worker thread loads it and save() recycles and clears it.
	 */
	private Bitmap mBgBitmap;
	/**
	 * Folders of pages saved so far, packed from index 0 without gaps, so skipped images leave no
	 * holes.
	 */
	private String[] mPageDir;
	private int[] mPageIdList;

	/**
	 * Folder of the page being saved; while null, saveValidCheck creates a new folder name, so the
	 * worker resets it after each page.
	 */
	private String mDir = null;	
	private int mBgIndex; // 배경 인덱스

	/**
	 * Holds one entry, added in onStart; its mDrawPen is never assigned in this class, so
	 * saveValidCheck adds no pen data.
	 */
	private List<AddDrawLayerInfo> mAddDrawLayerInfo = new ArrayList<AddDrawLayerInfo>();

	/**
	 * Shared toast reused by Util.callToast for save-state messages.
	 */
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
			
			// Sets the model feature flags before they are read, and sets the static storage paths
			// that saveValidCheck later joins into mDir.
			SkyPenFeature.setModelFeature();
			
			if (SkyPenFeature.USE_SDCARD_STORAGE) {
				SkyPenConst.SDCARD_PATH = Environment.getExternalStorageDirectory().toString();
				SkyPenConst.DEFAULT_PATH = "/.almero.sketchpad";
			}
			
			if (SkyPenFeature.USE_MARKET || SkyPenFeature.USE_APPSPLAY) {
				// In market builds only devices whose model name starts with "IM" go on; any other
				// device gets a toast and the service stops before saving.
				if(!Build.MODEL.substring(0, 2).equals("IM")) {
					Toast.makeText(this, R.string.not_support_device, Toast.LENGTH_LONG).show();
					stopSelf();
					return;
				}
				SkyPenConst.setDataPathForMarket();				
			}

			mToast = Toast.makeText(this, R.string.inputcontent, Toast.LENGTH_SHORT);
			mAddDrawLayerInfo.add(new AddDrawLayerInfo());
			
			mIntentAction = intent.getAction();
			// Drops memo data from any earlier start, so this request begins with empty data.
			if (mMemoData != null) {
				mMemoData.clearAll();
				mMemoData = null;
			}
			mMemoData = new SkyPenDataNormalByte();

			// Only the BG_SAVE action does any work; other actions stop here.
			if (mIntentAction != null && mIntentAction.contentEquals("com.almero.app.skypen.action.BG_SAVE")) {
				final String bgFilePath[] = intent.getStringArrayExtra("PDF_BG_LIST");	
				final String makeNoteName = intent.getStringExtra("PDF_BG_NAME");	
				final int folderId = intent.getIntExtra("FOLDER_INDEX", 0);
				
				// Sized to the number of inputs, though only the first num slots of mPageDir get
				// filled.
				mPageIdList = new int[bgFilePath.length];
				mPageDir = new String[bgFilePath.length];
				
				if (mAddDrawLayerInfo != null) {
					// -1 marks a user-supplied background: saveValidCheck records it, and save()
					// then writes User_BG.png.
					mBgIndex = -1;

					// Created on the thread that calls onStart, so stopSelf runs there once the
					// worker posts its message.
					final Handler handler = new Handler() {						
						@Override
						public void handleMessage(Message msg) {
							stopSelf();
						}
					};

					Thread threadSave = new Thread() {					
						public void run() {
							int i;
							int num = 0;
							for (i = 0; i < bgFilePath.length; i++) {								
								mBgBitmap = Util.getBitmapFile(bgFilePath[i]);
								if (mBgBitmap != null) {
									// On failure the loop ends, but pages already saved still get
									// database rows below.
									if (!noteSave(0, false)) {
										mDir = null;
										break;
									}
									mPageDir[num] = mDir;
									num++;
									mDir = null;
								}
								// Sent for each input, including unreadable ones, so the receiver
								// can count progress; the addNext=false broadcast comes from
								// onDestroy.
								Intent intent = new Intent("com.almero.app.skypen.action.BG_SAVE_COMPLETE");
								intent.putExtra("addIndex", i);
								intent.putExtra("addNext", true);
								sendBroadcast(intent);
							}							

							// Example: three inputs where the second cannot be read give num=2,
							// and mPageDir[0] and [1] hold the first and third images' folders.
							if (num > 0) {
								ContentValues cvalues = new ContentValues();
								String path = Util.getFilePath(mPageDir[0], 0);

								cvalues.put("dir", mPageDir[0]);
								cvalues.put("path", path);
								cvalues.put("name", makeNoteName);
								cvalues.put("folder_id", folderId);

								
								// The flag goes on every row except the last inserted one. With
								// num=3, rows for pages 0 and 1 carry it and page 2 does not; with
								// num=1 the only row does not.
								if (num > 1) {
									cvalues.put("not_send_update_noti", true);
								}
								
								Uri uri = Util.setDbInsert(SkyPenOutSideBGSave.this, cvalues);
								
								// The first page's row id becomes each later page's firstpage_id,
								// and page_number counts up from 1.
								int pageFirstID = (int)ContentUris.parseId(uri);								
								// Later pages share one default name; only the first page gets
								// makeNoteName.
								String subName = Util.getDefaultNoteName();	
								
								for (i = 1; i < num; i++) {
									ContentValues subCvalues = new ContentValues();
									subCvalues.put("page_number", i);
									subCvalues.put("firstpage_id", pageFirstID);
									subCvalues.put("folder_id", folderId);
									path = Util.getFilePath(mPageDir[i], 0);									
									subCvalues.put("dir", mPageDir[i]);
									subCvalues.put("name", subName);
									subCvalues.put("path", path);
									if (i < (num - 1)) {
										subCvalues.put("not_send_update_noti", true);
									}									
									Util.setDbInsert(SkyPenOutSideBGSave.this, subCvalues);
								}
							}
							
							// Sent whether or not any page was saved, so the service always stops
							// once the loop ends.
							Message msg = handler.obtainMessage();
							handler.sendMessage(msg);
						}
					};
					threadSave.start();					
				}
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
			// Frees each layer's pen bitmap before removing its entry.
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

		// Only a BG_SAVE run clears the temp folder and sends addNext=false, which marks the end
		// of the progress broadcasts.
		if (mIntentAction != null && mIntentAction.contentEquals("com.almero.app.skypen.action.BG_SAVE")) {
			String filePath = SkyPenConst.SKYPEN_PATH + "//temp";	
			Util.removeFolder(filePath);
			
			Intent intent = new Intent("com.almero.app.skypen.action.BG_SAVE_COMPLETE");
			intent.putExtra("addNext", false);
			sendBroadcast(intent);
		}
		
		mDir = null;
		mToast = null;
		mIntentAction = null;	
		mPageIdList = null;
		mPageDir = null;
	
		System.gc();
		super.onDestroy();
	}

	/**
	 * Returns only the validity check's result. save()'s state reaches the user only when
	 * popupNoti is true, and the worker passes false.
	 */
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

	/**
	 * Maps the save state to a message id and shows it through the shared mToast.
	 */
	private void toastPopupNoti(int saveState, boolean exit, int newNote) {
		int result = Util.getMsgToSaveState(saveState);
		Util.callToast(mToast, result);	
	}

	/**
	 * Result codes: 0 ok, 1 no SD card, 2 at most 50 ("mega") free on the location chosen by
	 * mLocation (0 primary, 1 second card), 4 saveData failed. On success it has already written
	 * the note data and set mDir.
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
			// Clears pen data first so data from earlier pages does not build up.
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

		if (mBgBitmap != null) {

			int[] canvas = SettingInfo.getCanvasSize(this);
			int outWidth = canvas[0];
			int outHeight = canvas[1];

			Bitmap retBitmap = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(retBitmap);

			c.drawColor(Color.WHITE);

			Paint bgPaint = new Paint(Paint.FILTER_BITMAP_FLAG);			
			// Integer centring: a 600x1000 image on an 800x1280 canvas gives dx=100, dy=140; a
			// larger image gets negative offsets and is cropped evenly on both sides.
			int dx = (outWidth - mBgBitmap.getWidth())/2;
			int dy = (outHeight - mBgBitmap.getHeight())/2;
			c.drawBitmap(mBgBitmap, dx, dy, bgPaint);

			if (mBgIndex == -1) {
				Util.saveBitmapToFile(this, retBitmap, mDir, "User_BG.png", 0, Bitmap.CompressFormat.JPEG);				
			}
			
			if (retBitmap != null) {				
				Util.saveCapture(this, mDir, retBitmap, "MemoView.jpg", 0);
				
				// The thumbnail is 30% of the page: 800x1280 gives 240x384.
				Bitmap thumbnail = Util.bitmapResize(retBitmap, (int)(retBitmap.getWidth() * 0.3), (int)(retBitmap.getHeight() * 0.3));

				if (thumbnail != null) {
					Util.saveCapture(this, mDir, thumbnail, "thumbnail.jpg", 0);
					thumbnail.recycle();
				}

				retBitmap.recycle();
			}			
			
			mBgBitmap.recycle();
		}

		// Cleared even if it was already null, so the next loop iteration starts without a stale
		// bitmap.
		mBgBitmap = null;
				
		// 폴더 권한 바꾸기 시작
		Util.changeFolderPermission(mDir);
		// 폴더 권한 바꾸기 종료
		
		return saveState;
	}
	
	/**
	 * Always passes exit=true to toastPopupNoti.
	 */
	private void savePopupNoti(int saveState, int newNote) {		
		toastPopupNoti(saveState, true, newNote);		
	}
}
