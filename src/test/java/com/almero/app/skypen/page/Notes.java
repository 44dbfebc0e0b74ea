package com.almero.app.skypen.page;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.AbsListView;

import com.almero.app.skypen.Device;
import com.almero.app.skypen.R;
import com.almero.app.skypen.SkyPenConst;
import com.almero.app.skypen.common.Util;
import com.almero.app.skypen.data.fileinfo.SkyPenDataNormalByte;

import java.io.File;
import java.io.FileOutputStream;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

/** A saved one-page note on storage with its provider row, and the app run from its launcher. */
public final class Notes {

	private Notes() {
	}

	/** Saves a page as the editor leaves it (data file, MemoView.jpg) and adds its row; gives its id. */
	public static int save() throws Exception {
		return save(0, 0);
	}

	/** Saves page pageNumber of the note whose first page is firstPage (0: a new note); gives its id. */
	public static int save(int firstPage, int pageNumber) throws Exception {
		SkyPenConst.SDCARD_PATH = Environment.getExternalStorageDirectory().toString();
		SkyPenConst.DEFAULT_PATH = "/.almero.sketchpad";
		String dir = SkyPenConst.SDCARD_PATH + SkyPenConst.DEFAULT_PATH + "/" + Util.createNewFolderName();
		new File(dir).mkdirs();
		assertTrue(Util.saveData(RuntimeEnvironment.getApplication(), dir, new SkyPenDataNormalByte(), false, 0));
		try (FileOutputStream out = new FileOutputStream(Util.getFilePath(dir, 1))) {
			Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		if (firstPage == 0) {
			return Util.setDbInsertByDir(RuntimeEnvironment.getApplication(), dir);
		}
		ContentValues page = new ContentValues();
		page.put("dir", dir);
		page.put("path", Util.getFilePath(dir, 0));
		page.put("firstpage_id", firstPage);
		page.put("page_number", pageNumber);
		return (int) ContentUris.parseId(Util.setDbInsert(RuntimeEnvironment.getApplication(), page));
	}

	/**
	 * The device's media store for exports: it takes an app's file path (_data) as Android takes it
	 * from an app of target SDK 23; Robolectric's own refuses it.
	 */
	public static void exportable() {
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
			private int mRows;
			public boolean onCreate() { return true; }
			public Uri insert(Uri uri, ContentValues values) { return ContentUris.withAppendedId(uri, ++mRows); }
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
			public String getType(Uri uri) { return null; }
			public int delete(Uri uri, String selection, String[] args) { return 0; }
			public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
		});
	}

	/** Starts the app from its launcher icon; gives the main screen. */
	public static Activity main(Device device) throws Exception {
		Activity screen = device.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), SkyPenLauncher.class));
		while (screen instanceof SkyPenTutorial || screen instanceof SkyPenEdit) {
			screen.onBackPressed();	// an empty list opens a new note: the user backs out of it
			screen = device.run();
		}
		return screen;
	}

	/** Taps the first item of the main list, as the user opens a note; gives the screen in front. */
	public static Activity tapFirst(Device device, Activity main) throws Exception {
		((AbsListView) main.findViewById(R.id.sketch_list_grid)).performItemClick(null, 0, 0);
		return device.run();
	}

	/** Long-presses the first item of the main list. */
	public static void longPressFirst(Device device, Activity main) throws Exception {
		AbsListView list = (AbsListView) main.findViewById(R.id.sketch_list_grid);
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		device.run();
	}

	/** Opens the main list's only note in the viewer. */
	public static SkyPenView view(Device device) throws Exception {
		return (SkyPenView) tapFirst(device, main(device));
	}
}
