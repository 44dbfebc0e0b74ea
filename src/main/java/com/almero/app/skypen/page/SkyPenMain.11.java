package com.almero.app.skypen.page;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.widget.SearchView;
import android.widget.Toast;

import com.almero.app.skypen.R;
import com.almero.app.skypen.SkyPenConst;
import com.almero.app.skypen.SkyPenFeature;
import com.almero.app.skypen.adapter.SimpleAdapter;
import com.almero.app.skypen.common.Util;
import com.almero.app.skypen.component.listener.SdCardListener;
import com.almero.app.skypen.component.listener.TemplateDialogListener;
import com.almero.app.skypen.data.fileinfo.SkyPenDataNormalByte;
import com.almero.app.skypen.fragment.FolderGridFragment;
import com.almero.app.skypen.fragment.FolderListFragment;
import com.almero.app.skypen.fragment.GalleryFragment;
import com.almero.app.skypen.fragment.LockInputFragment;
import com.almero.app.skypen.fragment.SkyPenViewFragment;
import com.almero.app.skypen.page.customview.SkyPenMainLayout;

import java.io.File;
import java.util.ArrayList;

public class SkyPenMain extends Activity implements SearchView.OnQueryTextListener,SkyPenViewFragment.Callback, FolderGridFragment.Callback, 
														FolderListFragment.Callback, GalleryFragment.Callback ,SdCardListener,SearchView.OnSuggestionListener
														,LockInputFragment.Callback,TemplateDialogListener
{
	
	private Dialog 						mImportPopup;
	private AlertDialog					mOpenFolderPopup;
	private int 						mFirstPageId;
	private int							mSubFirstPageId;
	private int							mFolderId;
	private int 						mSketchId 			= 0;
	private Toast						mToast				= null;
	private ProgressDialog				mAddNoteDialog 		= null;
	
	private ProgressDialog				mProgressDialog		= null;
	private int							mViewState			= -1;
	private boolean						mFolderThumb 		= false;
	private Handler						mExportFilehandler 	= null;
	private boolean						mRunning			= false;
	private String						mPdfFilePath		= "";
	private String						mMakeNoteName		= null;
	
	private FolderListFragment			mFolderList;
	private FolderGridFragment			mFolderThumbList;
	private Handler						mHandler;
	private ProgressDialog				mImportPsfDialog;
	private SkyPenMainLayout			mMainLayout;
	private GalleryFragment				mThumbGallery;
	private SkyPenViewFragment			mView;
	
	private void importPsfFile(String importFilePath){
		String filePath = SkyPenConst.SDCARD_PATH + SkyPenConst.DEFAULT_PATH + "/ziptemp";
		File tempDir = new File(filePath);
		if(!tempDir.exists()){
			tempDir.mkdirs();
		}
		
		mHandler.sendEmptyMessage(3);
		
		if (Util.unZip(null, importFilePath, filePath)){

			String[] zipList = Util.unZipList();
			mHandler.sendEmptyMessage(3);
			String[] folderList = null;
			String fileName = null;
			if (zipList != null){
				if (zipList.length > 1){						
					folderList = new String[zipList.length - 1];
					for(int index = 0; index < folderList.length; index++){
						folderList[index] = Util.renameNoteDirName(zipList[index]);
						setAlarmOff(folderList[index]);
					}
					// the last entry holds the note name
					fileName = Util.loadText(zipList[zipList.length - 1]);
					Util.removeFile(zipList[zipList.length - 1]);
				}else{
					folderList = new String[zipList.length];
					folderList[0] = Util.renameNoteDirName(zipList[0]);
					setAlarmOff(folderList[0]);
				}
				if (fileName == null){
					File file = new File(importFilePath);
					// Strips a 4-character extension: "memo.psf" gives "memo".
					fileName = file.getName().substring(0, file.getName().length() - ".psf".length());
				}
				mHandler.sendEmptyMessage(3);
				insertDbPsfPageNote(folderList, fileName, mFolderId);
				Util.callToast(mToast, R.string.saved);
			}
		}else{
			if(mImportPsfDialog != null){
				mImportPsfDialog.dismiss();
			}
			Util.callToast(mToast, R.string.savefailed);
		}
		// The temporary unzip directory is removed on success and on failure alike.
		Util.deleteDir(filePath);
	} 
	
	private void setAlarmOff(String dir){
		if (dir != null){
			// Imported pages are saved back with their alarm cleared. A failed save only shows a
			// toast and the import goes on.
			SkyPenDataNormalByte memoData = 
					(SkyPenDataNormalByte) Util.loadData(SkyPenMain.this, dir, 0);
			if (memoData != null){
				memoData.setAlarm(false);
				boolean defaultResSave = Util.saveData(SkyPenMain.this, dir, memoData, true, 0);
				if(!defaultResSave){
					Util.callToast(mToast, R.string.savefailed);
				}
				memoData.clearAll();
			}
		}
	}
	
	private void showImportMenuPopup(){
		if(Util.checkEmptySdcardSpace()){
    		Util.callToast(mToast, R.string.internal_full);
    		return;
    	}
		int index = 0;
		int total = 1;
		if(SkyPenFeature.USE_PDF_FILE){
			total++;
		}
		if(SkyPenFeature.USE_PSF_FILE){
			total++;
		}
		String[] list = new String[total];
		boolean[] sets = new boolean[total];
		list[index] = getResources().getText(R.string.jpg_file).toString();
		sets[index++] = true;
		if(SkyPenFeature.USE_PSF_FILE){
			// The PSF entry always takes the last slot, and PDF takes the slot before it. With
			// both enabled the order is JPG, PDF, PSF. With only PDF it is JPG, PDF.
			list[total - 1] = getResources().getText(R.string.psf_file).toString();
			sets[total - 1] = true;
			index++;
		}
		if(SkyPenFeature.USE_PDF_FILE){
			list[total - index] = getResources().getText(R.string.pdf_file).toString();
			sets[total - index] = true;
		}
		final SimpleAdapter adapter = new SimpleAdapter(SkyPenMain.this, list, sets);
		mImportPopup = new AlertDialog.Builder(this)
			.setTitle(R.string.note_import)
			.setAdapter(adapter, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == 0){
						//jpgFile
						callFileManger(17);
					}else if (which >= 1){
						// Dispatch compares the item label, not its position, so it does not
						// depend on which optional entries are present.
						if (SkyPenFeature.USE_PDF_FILE && adapter.getItemString(which).equals(getString(R.string.pdf_file))){
							callFileManger(15);
						}
						if (SkyPenFeature.USE_PSF_FILE && adapter.getItemString(which).equals(getString(R.string.psf_file))){
							callFileManger(16);
						}
					}
				}
		}).create();
		mImportPopup.setOnDismissListener(new DialogInterface.OnDismissListener(){
			@Override
			public void onDismiss(DialogInterface dialog) {
				mImportPopup = null;
			}
		});
		mImportPopup.show();
		
	}
	
	private void getImgMakeNote(String[] fileStringArray)
	{
		// Only one add-note progress dialog is kept. The old one is dismissed before it is
		// replaced.
		if (mAddNoteDialog != null){
			mAddNoteDialog.dismiss();
			mAddNoteDialog = null;
		}
		mAddNoteDialog = new ProgressDialog(this);
		mAddNoteDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.scrubber_progress_horizontal_holo_light));
		mAddNoteDialog.setTitle(R.string.adding_note);
		mAddNoteDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// The maximum is the number of images handed to the background save service.
		mAddNoteDialog.setMax(fileStringArray.length);
		mAddNoteDialog.setCancelable(false);
		mAddNoteDialog.show();
		mAddNoteDialog.setProgress(0);
		
		Intent serviceIntent = new Intent("com.almero.app.skypen.action.BG_SAVE");
		serviceIntent.putExtra("PDF_BG_NAME", mMakeNoteName);
		serviceIntent.putExtra("PDF_BG_LIST", fileStringArray);
		serviceIntent.putExtra("FOLDER_INDEX", mFolderId);
		startService(serviceIntent);
		// The name is used by one request only, then cleared so a later note does not reuse it.
		mMakeNoteName = null;
	}
	
	private void exportPdfFile(final String[] inputArray){
		File skyPenFolder = new File(SkyPenConst.SKYPEN_PATH);		
		if (!skyPenFolder.isDirectory()){
			skyPenFolder.mkdirs();
		}
		try{
			mPdfFilePath = Util.getExportFilePath(2);
			Intent exportPdf = new Intent("com.tf.intent.action.IMG2PDF");
			exportPdf.putExtra("input", inputArray);
			exportPdf.putExtra("output", mPdfFilePath);
			// If no activity handles this action, the launch throws and the temp folder is
			// removed.
			startActivityForResult(exportPdf, 13);
		}catch(Exception e){
			Util.removeFolder(SkyPenConst.SKYPEN_PATH + "//temp");
			Util.callToast(mToast, R.string.not_excute_app);
		}
	}
	
	private void exportJpgFile(){
		int id = -1;
		// A first-page id of -1 means none is set, so the sub first-page id is used.
		if (mFirstPageId != -1){
			id = mFirstPageId;
		}else{
			id = mSubFirstPageId;
		}
		final ArrayList<String> imagePath = Util.getFirstPageData(this, id);
		int count = imagePath.size();
		final String[] inputArray = new String[count];
		for(int i = 0; i < count; i++){
			String getFileName = imagePath.get(i);
			inputArray[i] = getFileName + "/MemoView.jpg";
		}
		File skyPenFolder = new File(SkyPenConst.SKYPEN_PATH);		
		if (!skyPenFolder.isDirectory()){
			skyPenFolder.mkdirs();
		}
		mRunning = true;
		popupRunExportJpg(inputArray.length);
		// Drops any chain still pending from an earlier export, so two handlers never advance the
		// same progress dialog.
		if (mExportFilehandler != null){
			mExportFilehandler.removeMessages(0);
			mExportFilehandler = null;
		}
		// copies one page per message, from the last page to the first
		mExportFilehandler = new Handler(){
			public void handleMessage(Message msg){
				// Clearing mRunning stops the chain: no further message is posted.
				if (mRunning){
					if(mProgressDialog != null){
						// The progress value is the cursor. With 3 pages, progress 0, 1 and 2 give
						// index 2, 1 and 0, and progress 3 gives -1, which ends the export.
						int index = inputArray.length - mProgressDialog.getProgress() - 1;
						if(index >= 0){
							String date = DateFormat.format("yyyy-MM-dd", System.currentTimeMillis()).toString();
							String fileTitle = "Note_" + date;
							String filePath = SkyPenConst.SKYPEN_PATH + "/" + fileTitle + ".jpg";
							File srcFile = new File(inputArray[index]);
							File destFile = new File(filePath);
							int fileIndex = 0;
							// Never overwrites an earlier export. Note_2024-01-05.jpg becomes
							// Note_2024-01-05(1).jpg, then (2), until a free name is found.
							while(destFile.exists()){
								fileIndex++;
								filePath = SkyPenConst.SKYPEN_PATH + "/" + fileTitle + "(" + fileIndex + ")" + ".jpg";
								destFile = new File(filePath);
							}
							if (Util.copyFile(srcFile, destFile)){
								mProgressDialog.incrementProgressBy(1);
								// The next message is only queued here, so the media insert and
								// broadcast below still finish before the next page is copied.
								mExportFilehandler.sendEmptyMessage(0);
								
								Uri uri = Util.insertMediaDB(SkyPenMain.this, filePath, "image/jpeg");
								
								sendBroadcast(new Intent("com.almero.app.skypen.action.PIC_SAVE", uri));
							}else{
								mProgressDialog.dismiss();
								mProgressDialog = null;
								Util.callToast(mToast, R.string.file_savefail);
							}
						}else{
							mProgressDialog.dismiss();
							mProgressDialog = null;
							
							showOpenFolderPopup();
						}
					}
				} 
			}
		};
		mExportFilehandler.sendEmptyMessage(0);
	}
	
	private void exportPsfFile(){
		if(Util.checkEmptySdcardSpace()){
    		Util.callToast(mToast, R.string.internal_full);
    		return;
    	}
		int id = -1;
		if (mFirstPageId != -1){
			id = mFirstPageId;
		}else{
			id = mSubFirstPageId;
		}
		final ArrayList<String> imagePath = Util.getFirstPageData(this, id);
		int count = imagePath.size();
		final String[] inputArray = new String[count];
		
		// Holds the current note's sketch file name while the zip is built. It is deleted on every
		// finishing path below.
		final String nameFilePath = SkyPenConst.SDCARD_PATH + SkyPenConst.DEFAULT_PATH + "/FolderName.dat";
		
		for(int i = 0; i < count; i++){
			String getFileName = imagePath.get(i);
			inputArray[i] = getFileName;
		}
		File skyPenFolder = new File(SkyPenConst.SKYPEN_PATH);		
		if (!skyPenFolder.isDirectory()){
			skyPenFolder.mkdirs();
		}
		mRunning = true;
		popupRunExportJpg(inputArray.length);
		// Drops any chain still pending from an earlier export, so two handlers never advance the
		// same progress dialog.
		if (mExportFilehandler != null){
			mExportFilehandler.removeMessages(0);
			mExportFilehandler = null;
		}
		final String filePath;
		// mFolderThumb selects the grid fragment over the list fragment here and in
		// onMemoRefreshList.
		if(mFolderThumb){
			filePath = mFolderThumbList.getSketchFileName(mFolderThumbList.getCurrentPos());
		}else{
			filePath = mFolderList.getSketchFileName(mFolderList.getCurrentPos());
		}
		
		if (filePath != null){
			Util.saveText(filePath, nameFilePath);
		}
		final String outFilePath = Util.getExportFilePath(3);
		if(outFilePath != null && !Util.saveZipInit(outFilePath)){
			mProgressDialog.dismiss();
			mProgressDialog = null;
			Util.callToast(mToast, R.string.file_savefail);
		}else{
			// adds one page directory to the zip per message, then the name file
			mExportFilehandler = new Handler(){
				public void handleMessage(Message msg){
					if (mRunning){
						if(mProgressDialog != null){
							// Unlike the JPG export, pages go in forward order: progress 0 adds
							// the first page directory.
							int index = mProgressDialog.getProgress();
							if(index < inputArray.length){
								try{
									if(Util.saveZipProcess(inputArray[index])){
										mProgressDialog.incrementProgressBy(1);
										mExportFilehandler.sendEmptyMessage(0);
									}else{
										Util.saveZipClose();
										Util.removeFile(nameFilePath);
										mProgressDialog.dismiss();
										mProgressDialog = null;
										Util.callToast(mToast, R.string.file_savefail);
									}
								}catch(Exception e){
									Util.saveZipClose();
									Util.removeFile(nameFilePath);
									e.printStackTrace();
								}
							}else{
								// The name file is added only after every page, so it is the last
								// zip entry, which is the entry importPsfFile reads back as the
								// note name.
								Util.saveZipProcess(nameFilePath);
								Util.saveZipClose();
								Util.removeFile(nameFilePath);
								mProgressDialog.dismiss();
								mProgressDialog = null;
								sendBroadcast(new Intent(
										Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
										Uri.parse("file://" + outFilePath)));
								showOpenFolderPopup();
							}
						}else{
							Util.saveZipClose();
							Util.removeFile(nameFilePath);
						}
					}
				}
			};
			mExportFilehandler.sendEmptyMessage(0);
		}
	}
	
	private void showOpenFolderPopup(){
		mOpenFolderPopup = new AlertDialog.Builder(this)
		.setTitle(R.string.note_export_completed)
		.setMessage(R.string.note_export_completed_comment)
		.setPositiveButton(R.string.open_folder, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try{
					Util.callFileManagerToFolder(SkyPenMain.this, SkyPenConst.SKYPEN_PATH);
				}catch(Exception e){
					Util.callToast(mToast, R.string.not_excute_app);
				}
			}
		})
		.setNegativeButton(R.string.close, null)
		.create();
		if(SkyPenFeature.USE_NEW_DIALOG_COMPONENT){
			mOpenFolderPopup.setIcon(-2);
		}
		mOpenFolderPopup.show();
		mOpenFolderPopup.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				mOpenFolderPopup = null;
			}
		});
		
	}
	
	@Override
	public void onMemoMenuInitCallBack(boolean mode) {}

	@Override
	public void onSketchpadGalleryFragmentOnChangeCallBack(int Pos) {
		mSketchId = mThumbGallery.getSketchId(mThumbGallery.getCurrentPos());		
		// The view is refreshed only while mViewState is 1.
		if(mViewState == 1){
			updateView();
		}
	}

	@Override
	public void onSketchpadGalleryFragmentInitCallBack(int count) {
		initView();
		// Only a positive first-page id is passed to the view. The view's sketch defaults to that
		// first page when nothing is selected yet.
		if(mFirstPageId > 0){
			mView.setFolderId(mFirstPageId);
			if(mSketchId == 0){
				mSketchId = mFirstPageId;
			}
			mView.setSketchId(mSketchId);
		}
	}
	
	@Override
	public void onSketchpadGalleryFragmentItemClickCallBack(int index) {
		if(mThumbGallery != null){
			if (mThumbGallery.getCurrentPos() != -1){
				mSketchId = mThumbGallery.getSketchId(mThumbGallery.getCurrentPos());
				if(mViewState == 1){
					updateView();
				}
			}else{
				// A current position of -1 means no selection. Sketch id 0 lets the init callback
				// fall back to the first page.
				mSketchId = 0;
			}
		}
	}

	@Override
	public void onSketchpadGalleryFragmentItemLongClickCallBack(int index) {
		mSketchId = mThumbGallery.getSketchId(mThumbGallery.getCurrentPos());
		showLongClickPopup();
	}

	@Override
	public void onSketchpadGalleryFragmentDeleteButtonClick() {
		mMainLayout.showWidePane();
		Intent delete = new Intent(this, SkyPenDeleteList.class);
		delete.putExtra("FIRST_PGAE_INDEX", mFirstPageId);
		startActivityForResult(delete, 20);
	}

	@Override
	public void onSketchpadGalleryFragmentCloseButtonClick() {
		mMainLayout.showWidePane();
	}
	
	@Override
	public void onSketchpadGalleryFragmentRearrangeButtonClick() {
		mMainLayout.showWidePane();
		gotoRearrenge(mFirstPageId);
	}

	@Override
	public void onMemoViewPageClick() {
		// The wide list pane only opens when the note has more than one page.
		if(mThumbGallery.getCount() > 1){
			mMainLayout.showWideListPane();
		}
	}
	
	private void showExportMenuPopup(){
		if(Util.checkEmptySdcardSpace()){
    		Util.callToast(mToast, R.string.internal_full);
    		return;
    	}
		int index = 0;
		int total = 1;
		if(SkyPenFeature.USE_PDF_FILE){
			total++;
		}
		if(SkyPenFeature.USE_PSF_FILE){
			total++;
		}
		String[] list = new String[total];
		boolean[] sets = new boolean[total];
		list[index] = getResources().getText(R.string.jpg_file).toString();
		sets[index++] = true;
		if(SkyPenFeature.USE_PSF_FILE){
			list[total - 1] = getResources().getText(R.string.psf_file).toString();
			sets[total - 1] = true;
			index++;
		}
		// The PSF entry is placed first at total - 1, so index is 2 here when both are enabled and
		// PDF lands at slot 1.
		if(SkyPenFeature.USE_PDF_FILE){
			list[total - index] = getResources().getText(R.string.pdf_file).toString();
			sets[total - index] = true;
		}
		final SimpleAdapter adapter = new SimpleAdapter(SkyPenMain.this, list, sets);
		Dialog popup = new AlertDialog.Builder(this)
			.setTitle(R.string.note_export)
			.setAdapter(adapter, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == 0){
						//jpgFile
						exportJpgFile();
					}else if (which >= 1){
						if (SkyPenFeature.USE_PDF_FILE && adapter.getItemString(which).equals(getString(R.string.pdf_file))){
							exportPdfFileInit();
						}
						if (SkyPenFeature.USE_PSF_FILE && adapter.getItemString(which).equals(getString(R.string.psf_file))){
							exportPsfFile();
						}
					}
				}
		}).create();
		popup.setOnDismissListener(new DialogInterface.OnDismissListener(){
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});
		popup.show();
	}

	@Override
	public void onMemoViewUpdateFolderId(int folderId, int sketchId) {
		
	}

	@Override
	public void onMemoMenuClick() {
	}

	@Override
	public void onMemoRefreshList() {
		if (mFolderThumb){
			if (mFolderThumbList != null){
				mFolderThumbList.refreshList();
			}
		}else{
			if (mFolderList != null){
				mFolderList.refreshList();
			}
		}
	}
	
	private void insertDbPsfPageNote(String[] pageDir, String makeNoteName, int folderId){
		// pageDir must hold at least one directory. The first becomes the first-page row.
		File coverFile = new File(pageDir[0] + "/cover.png");
		ContentValues values = new ContentValues();
		
		String path = Util.getFilePath(pageDir[0], 0);
		
		values.put("dir" , pageDir[0]);
		values.put("path", path);
		values.put("name", makeNoteName);
		values.put("folder_id", folderId);

		if (coverFile.exists()){
			values.put("cover", coverFile.getPath());
		}	
		if (pageDir.length > 1){
			values.put("not_send_update_noti", true);
		}
		Uri uri = Util.setDbInsert(this, values);
		int pageFirstID = (int) ContentUris.parseId(uri);
		Util.changeFolderPermission(pageDir[0]);
		String subName = Util.getDefaultNoteName();
		// Rows after the first point back to the first page through firstpage_id and get the
		// default note name. Only the first row carries the real name and the cover.
		for (int i = 1; i < pageDir.length; i++){
			values = new ContentValues();
			
			values.put("page_number", i);
			values.put("firstpage_id", pageFirstID);
			values.put("folder_id", folderId);
			
			path = Util.getFilePath(pageDir[i], 0);
			
			values.put("dir" , pageDir[i]);
			values.put("name", subName);
			values.put("path", path);
			// Every row except the last is flagged. With 3 directories, rows 0 and 1 carry
			// not_send_update_noti and row 2 does not. A single page is never flagged.
			if (pageDir.length > i + 1){
				values.put("not_send_update_noti", true);
			}
			Util.setDbInsert(this, values);
			Util.changeFolderPermission(pageDir[i]);
		}
	}
	
	@Override
	public void onMemoDelete() {}
}
