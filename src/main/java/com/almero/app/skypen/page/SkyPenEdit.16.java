package com.almero.app.skypen.page;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import com.almero.app.skypen.R;
import com.almero.app.skypen.SkyPenConst;
import com.almero.app.skypen.common.Util;
import com.almero.app.skypen.component.AddDrawLayerInfo;
import com.almero.app.skypen.component.AddItemInfoByte;
import com.almero.app.skypen.component.AddRecordInfoByte;
import com.almero.app.skypen.component.AddVideoInfo;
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
import com.almero.app.skypen.data.fileinfo.SkyPenDataNormalByte;
import com.almero.app.skypen.fragment.SetBrushStyleFragment;
import com.almero.app.skypen.page.customview.AddItemParent;
import com.almero.app.skypen.page.customview.AddRecord;
import com.almero.app.skypen.page.customview.AddVideo;
import com.almero.app.skypen.page.customview.OneHandPopup;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class SkyPenEdit extends Activity implements AddImageListener,
		View.OnClickListener, HandWriteFrameListener, HandWriteEditListener,
		SensorEventListener, AddVideoListener, AddRecordListener,
		ColorPickerListener, ColorSpoidListener, AddObjectListener,
		AddTextListener, View.OnHoverListener, AddDrawLayerItemListener,
		DrawPenListener, TemplateDialogListener, HandWriteLayoutListener,
		SetBrushStyleFragment.Callback, OneHandPopup.OneHandPopupListener {

	private ViewGroup mMainLayout; // mainlayout of page
	private ViewGroup[] mEditSubLayout; // sublayout container
	private ViewGroup mEditLayout;
	private List<AddRecord> mAddRecord;
	private AddVideo mAddVideo;

	// data
	private String mDir;
	private Cursor mCursor;

	private boolean mCreate;
	private boolean mChangeCheck;

	private int mCurrFolderIndex;
	private String mIntentAction;
	private String mFolderName;
	private int mCount;
	private int mPosition;

	private int mDrawLayerFocusIndex;
	private int mCurrIndex;
	private boolean mEditMode;
	private String mCacheDir;

	private SkyPenDataNormalByte mMemoData;
	private ProgressDialog mProgressDialogRun;
	private Bitmap mLayoutBmp;
	private int mBackupPenMode;
	private boolean mMoveActivity;
	private Bitmap mBgBitmap;// bg img from memo
	private int mBgIndex;
	private List<AddDrawLayerInfo> mAddDrawLayerInfo;

	private List<AddItemParent> mAddItems;

	private AddVideoInfo mAddVideoInfo;
	private List<AddRecordInfoByte> mAddRecordInfo;
	private List<AddItemInfoByte> mAddItemInfo;

	private boolean mRunSave;

	private int mEditWidth;
	private int mEditHeight;

	private boolean mVideoAdded;
	private boolean mFinishStatus;
	private String mAddSavePath;

	private boolean mDragMode;

	private int mFolderId;

	private int mEditModeType;

	private int mTemplateType;

	private int mTemplateUserId;

	// save data
	private boolean changeCheck() {
		boolean result = true;

		// Any layer with changed strokes makes the result false; mChangeCheck must also be true
		// for a true result.
		for (int i = 0; i < mAddDrawLayerInfo.size(); i++) {
			if (mAddDrawLayerInfo.get(i).mDrawPen.getChange()) {
				result = false;
				break;
			}
		}
		// The selected item leaves edit mode here, even though this method only checks for
		// changes.
		if (mAddItems != null && mAddItems.size() > 0) {
			int index = getNowItemIndex();
			if (index != -1) {
				setItemEditMode(index, false);
			}
		}
		return result && mChangeCheck;
	}

	/**
	 * 저장할 내용이 있는지 확인하는 메소드
	 * 
	 * @return true값이 리턴될시 저장해야할 내용이 없음
	 * */
	private boolean emptyCheck(int backPress_saveCheck) {
		boolean selectItemCheck = true;
		boolean changeCheck = true;

		// Only a user save prunes records: those in state 0 are removed from the view, freed and
		// dropped. Walking backwards keeps the remaining indices valid during removal.
		if (backPress_saveCheck == 0) {
			if (mAddRecord != null && !mAddRecord.isEmpty()) {
				for (int i = mAddRecord.size() - 1; i >= 0; i--) {
					AddRecord temp = mAddRecord.get(i);
					if (temp.getRecordState() == 0) {
						mEditSubLayout[3].removeView(temp);
						temp.clearResource();
						mAddRecord.remove(i);
					} else {
						selectItemCheck = false;
					}
				}
			}
		}
		// Any item or video whose attr is not -1 counts as content to save.
		if (mAddItems != null && mAddItems.size() > 0) {
			int index = getNowItemIndex();
			if (index != -1) {
				setItemEditMode(index, false);
			}

			for (int i = 0; i < mAddItems.size(); i++) {
				if (mAddItems.get(i).getItemAttr() != -1) {
					selectItemCheck = false;
					break;
				}
			}
		}

		if (mAddVideo != null) {
			if (mAddVideo.getItemAttr() != -1) {
				selectItemCheck = false;
			}
		}

		if (mAddDrawLayerInfo != null) {
			for (int i = 0; i < mAddDrawLayerInfo.size(); i++) {
				if (mAddDrawLayerInfo.get(i).mDrawPen.getChange()) {
					changeCheck = false;
					break;
				}
			}
		}

		if (selectItemCheck && changeCheck)// select attr,draw data empty
		{
			return true;
		} else {
			return false;
		}

	}

	/**
	 * 데이터 저장할 수 있는 환경인지, 메모리를 모두 사용했는지 체크하는 메서드
	 * */
	private boolean saveValidCheck(int backPress_saveCheck) {

		// 0 means saved, 1 no SD card, 2 under 50 MB free on the storage picked by
		// SettingInfo.mLocation, 4 Util.saveData failed. backPress_saveCheck 0 is a user save, and
		// 1 is the temp save from saveTempData.
		int popupState = 0;
		if (Util.isSdcard() == false) {
			popupState = 1;
		} else {
			if (((Util.isSdcardStorageCheck("mega") <= 50) && SettingInfo.mLocation == 0)
					|| ((Util.is2ndSdcardStorageCheck("mega") <= 50) && SettingInfo.mLocation == 1)) {
				popupState = 2;
			} else {
				// Pen data is rebuilt from scratch so each save holds one entry per layer, in
				// layer order.
				mMemoData.clearPenDat();
				if (mAddDrawLayerInfo != null && mAddDrawLayerInfo.size() > 0) {
					for (int i = 0; i < mAddDrawLayerInfo.size(); i++) {
						mMemoData.setPenDat(mAddDrawLayerInfo.get(i).mDrawPen
								.getBitmapDat());
						mMemoData
								.setDrawLayerViewState(mAddDrawLayerInfo.get(i).mAddDrawLayerItem
										.getViewState());
						// Only a user save clears the change flags, so after a temp save the
						// layers still report unsaved strokes.
						if (backPress_saveCheck == 0) {
							mAddDrawLayerInfo.get(i).mDrawPen.setChange(false);
						}
						if (mAddDrawLayerInfo.get(i).mDrawPen.getSavePoints() != null) {
							mMemoData.setSavePoint(mAddDrawLayerInfo.get(i).mDrawPen
									.getSavePoints());
						}
					}
				}

				mMemoData.setBackImgDat(mBgIndex);

				mMemoData.setCanvasSize(mEditWidth, mEditHeight);

				mMemoData.setTemplateUserId(mTemplateUserId);

				// Images and recordings are copied to their final paths only on a user save.
				if (backPress_saveCheck == 0) {
					saveImageRealPath();
					saveRecordRealPath();
				}
				updateAddRecordInfo(mAddRecord);
				mMemoData.setAddRecordInfo(mAddRecordInfo);

				// In mode 2 every item except tag 3 is deselected before its info is captured, so
				// the snapshot stores no selection.
				if (mEditModeType == 2) {
					if (mAddItems != null && mAddItemInfo != null) {
						mAddItemInfo.clear();
						for (int i = 0; i < mAddItems.size(); i++) {
							if (mAddItems.get(i).getItemTag() != 3) {
								mAddItems.get(i).setItemAttr(-1);
							}
							mAddItemInfo.add(getAddItemInfo(mAddItems.get(i)));
						}
					}
				} else {
					updateAddItemInfo();
				}

				if (mAddItemInfo != null) {
					mMemoData.setAddItemInfo(mAddItemInfo);
				}

				if (mVideoAdded && mAddVideo != null) {
					mAddVideoInfo = getAddVideoInfo(mAddVideo);
				}
				// mAddVideoInfo must already exist here, because the flag is written even when no
				// video was added.
				mAddVideoInfo.mVideoAdded = mVideoAdded;
				mMemoData.setAddVideoInfo(mAddVideoInfo);

				// A first save picks a new folder and sets mCreate, which makes save() insert a
				// new row instead of updating one.
				if (mDir == null) {
					mCreate = true;
					mDir = SkyPenConst.SDCARD_PATH + SkyPenConst.DEFAULT_PATH
							+ mAddSavePath + "/" + Util.createNewFolderName();
				}
				
				mMemoData.setTemplateType(mTemplateType);

				// One tag per child of sublayout 1, in child order; untagged views are stored as
				// 0.
				List<Integer> tag = new ArrayList<Integer>();
				for (int i = 0; i < mEditSubLayout[1].getChildCount(); i++) {
					View v = mEditSubLayout[1].getChildAt(i);
					Object v_tag = (Object) v.getTag();
					if (v_tag == null) {
						tag.add(0);
					} else {
						tag.add((Integer) v_tag);
					}
				}
				mMemoData.setItemTag(tag);
				boolean saveResult = Util.saveData(this, mDir, mMemoData,
						mEditMode, backPress_saveCheck);
				
				if (saveResult != true) {
					popupState = 4;
				}

			}
		}

		if (popupState == 0) {
			// A custom background (index -1) is written as PNG and any older JPG copy is removed,
			// so only one User_BG file remains.
			if (mBgIndex == -1) {
				Util.saveBitmapToFile(this, mBgBitmap, mDir, "User_BG.png", backPress_saveCheck, Bitmap.CompressFormat.PNG);

				// jpg 파일이 존재하면 삭제한다.
				File file = new File(mDir + "/User_BG.jpg");
				file.delete();
			}
			return true;
		} else {
			// Temp saves fail silently; only a user save shows a popup.
			if (backPress_saveCheck == 0) {
				savePopupNoti(popupState, 0, mTemplateType);
			}

			return false;
		}

	}

	/**
	 * 실제 저장 작업을 수행하는 메서드
	 * */
	private int save() { 
		int popupState = 0;
		// Pen kind 22 is not kept after saving: the backed-up mode is restored, and a backup of 22
		// falls back to 1.
		if (SettingInfo.mPenKind == 22)
		{
			if (mBackupPenMode == 22) {
				mBackupPenMode = 1;
			}
			SettingInfo.mPenKind = mBackupPenMode;
		}

		if (mLayoutBmp != null) {
			Util.getLayoutBitmap(mEditLayout, mLayoutBmp);

			final String fileName = "MemoView.jpg";
			Util.saveCapture(this, mDir, mLayoutBmp, fileName, 0);

			// The thumbnail is 30% of the captured layout, so 1080x1920 becomes 324x576.
			final double widthRatio = 0.3f;
			final double heightRatio = 0.3f;

			int width = (int) (mLayoutBmp.getWidth() * widthRatio);
			int height = (int) (mLayoutBmp.getHeight() * heightRatio);
			Bitmap resizedBitmap = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);

			Mat rgba = new Mat(mLayoutBmp.getWidth(), mLayoutBmp.getHeight(),
					CvType.CV_8UC4);
			Mat resultrgba = new Mat();
			Utils.bitmapToMat(mLayoutBmp, rgba);
			Size sz = new Size(width, height);
			Imgproc.resize(rgba, resultrgba, sz);

			Utils.matToBitmap(resultrgba, resizedBitmap);
			rgba.release();
			resultrgba.release();

			// 여기 썸네일 만들부분
			if (resizedBitmap != null) {

				// Mode 2 thumbnails are cropped from the top-left to at most 103x109 dp, then
				// masked with the frame shape.
				if (mEditModeType == 2) {
					int thumbnail_w = (resizedBitmap.getWidth() < Util
							.getPxFromDip(this, 103)) ? resizedBitmap.getWidth()
							: Util.getPxFromDip(this, 103);
					int thumbnail_h = (resizedBitmap.getHeight() < Util
							.getPxFromDip(this, 109)) ? resizedBitmap
							.getHeight() : Util.getPxFromDip(this, 109);

					Bitmap temp_bitmap = Bitmap.createBitmap(resizedBitmap, 0,
							0, thumbnail_w, thumbnail_h);

					Bitmap mask = BitmapFactory.decodeResource(getResources(),
							R.drawable.thumbnail_frame_mask);
					if (mask != null) {
						Bitmap maskbitmap = Util.cropMasking(this, temp_bitmap,
								mask, temp_bitmap.getWidth(),
								temp_bitmap.getHeight(), PorterDuff.Mode.SRC_ATOP);
						if (maskbitmap != null) {
							Util.saveCapture(this, mDir, maskbitmap,
									"thumbnail.jpg", 0);
							maskbitmap.recycle();
						}
					}
				} else {
					Util.saveCapture(this, mDir, resizedBitmap,
							"thumbnail.jpg", 0);
				}
				resizedBitmap.recycle();
			}

		}

		final ContentValues values = new ContentValues();
		if (mCreate) {

			if (mCurrFolderIndex != 0 && mCursor != null
					&& mEditModeType == 1) {
				reFresheCursor(0);
			}

			final String path = mDir + "/thumbnail.jpg";

			// Call-draw edits always go into the folder id from Util.getCallFolderId.
			if (mIntentAction != null && mIntentAction.contentEquals("com.almero.app.skypen.action.EDIT_CALL_DRAW")) {
				mFolderId = Util.getCallFolderId(this);
			}
			values.put("folder_id", mFolderId);
			values.put("dir", mDir);
			values.put("path", path);
			values.put("date",
					System.currentTimeMillis());
			if (mEditModeType != 2) {
				values.put("name",
						Util.getDefaultNoteName());
			}else {
				values.put("name",mFolderName);
			}

			if (mCurrFolderIndex != 0 && mCursor != null) {
				values.put("firstpage_id",
						mCurrFolderIndex);
				values.put("page_number",
						mPosition);

				// Shifts the following pages up by one to free mPosition, and stops at the first
				// gap. For example, inserting at 2 with pages 2, 3 and 5 renumbers them 3, 4 and
				// 5.
				int newPos = mPosition;
				if (mCount > mPosition) {

					mCursor.moveToPosition(newPos);
					do {
						int holderTag = mCursor
								.getInt(mCursor
										.getColumnIndex("page_number"));
						if (holderTag == newPos) {
							ContentValues data = new ContentValues();
							int updateColumnIndex = mCursor
									.getInt(mCursor
											.getColumnIndex("_id"));
							newPos++;
							data.put(
									"page_number",
									newPos);
							setDbUpdate(updateColumnIndex, data, mEditModeType);
						} else
							break;
					} while (mCursor.moveToNext());
				}

				// The first row of the cursor gets the current date, plus the folder name when one
				// is set.
				if (mFolderName != null) {

					mCursor.moveToFirst();

					ContentValues data = new ContentValues();
					int updateColumnIndex = mCursor.getInt(mCursor
							.getColumnIndex("_id"));
					data.put("name",
							mFolderName);
					data.put("date",
							System.currentTimeMillis());
					setDbUpdate(updateColumnIndex, data, mEditModeType);

				} else {
					mCursor.moveToFirst();

					ContentValues data = new ContentValues();
					int updateColumnIndex = mCursor.getInt(mCursor
							.getColumnIndex("_id"));
					data.put("date",
							System.currentTimeMillis());
					setDbUpdate(updateColumnIndex, data, mEditModeType);
				}
			}

			// locate is 1 when the thumbnail path lies on the second SD card, otherwise 0.
			File get2ndSDCardPath = Util.get2ndExternalStorageDirectory();
			if (get2ndSDCardPath != null
					&& path.contains(get2ndSDCardPath.toString())) {
				values.put("locate", 1);
			} else {
				values.put("locate", 0);
			}

			mCurrIndex = (int) ContentUris.parseId(setDbInsert(values,mEditModeType));

			// A folder index of 0 means a new note, so the id of its first page becomes the folder
			// index.
			if(mCurrFolderIndex == 0){
				mCurrFolderIndex = mCurrIndex;
				if(mEditModeType == 1){
					reFresheCursor(0);
				}
			}

			
			mCreate = false;
			if (mCursor == null) {
				if (mEditModeType != 2) {
					reFresheCursor(0);
				} else {
					reFresheCursor(2);
				}
			}
		} else {

			// For an existing page, both the page itself and the first row of the cursor are
			// stamped with the current time.
			final ContentValues data = new ContentValues();
			data.put("date",
					System.currentTimeMillis());
			setDbUpdate(mCurrIndex, data, mEditModeType);

			mCursor.moveToFirst();

			ContentValues nameDate = new ContentValues();
			int updateColumnIndex = mCursor.getInt(mCursor
					.getColumnIndex("_id"));
			nameDate.put("date",
					System.currentTimeMillis());
			setDbUpdate(updateColumnIndex, nameDate, mEditModeType);

		}

		Util.changeFolderPermission(mDir);

		return popupState;

	}

	/**
	 * Mode 2 goes through the template insert and update calls; every other mode uses the normal
	 * memo ones.
	 */
	private Uri setDbInsert(ContentValues data, int editModeType) {
		Uri uri = null;
		if (editModeType == 2) {
			uri = Util.setTemplateDbInsert(this, data);
		} else {
			uri = Util.setDbInsert(this, data);
		}
		return uri;
	}

	private void setDbUpdate(int index, ContentValues data, int editModeType) {
		if (editModeType == 2) {
			Util.setTemplateDbUpdate(SkyPenEdit.this, index, data);
		} else {
			Util.setDbUpdate(SkyPenEdit.this, index, data);
		}
	}

	// save

	private void saveTempData() {
		// On finish the cache is cleared instead of saved. Otherwise a silent temp save runs, and
		// settings are stored only if it succeeded.
		if (mFinishStatus) {
			Util.clearTempData(this, mCacheDir);
		} else {
			final boolean saveValidFlag = saveValidCheck(1);
			if (saveValidFlag) {
				SettingInfo.save_dat(this);
			}
		}
	}

	private void savePopupNoti(int popupState, int newNote,int templateType) {
		if (mProgressDialogRun != null) {
			mProgressDialogRun.dismiss();
			mProgressDialogRun = null;
		}

		// On failure the layout is shown again, drawing is re-enabled on the focused layer unless
		// in drag mode, and the pen mode is restored.
		if (popupState != 0) {
			if (mMainLayout.getVisibility() == View.GONE) {
				mMainLayout.setVisibility(View.VISIBLE);
			}
			if (mAddDrawLayerInfo != null && !mDragMode) {
				mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen
						.setDrawing(true);
			}
			toastPopupNoti(popupState, false, newNote, templateType);
			changePenMode(mBackupPenMode);
		} else {
			if (mMoveActivity) {
				toastPopupNoti(popupState, true, newNote, templateType);
			}
		}

		// Cleared on every path so that another save can start.
		mRunSave = false;
	}

}
