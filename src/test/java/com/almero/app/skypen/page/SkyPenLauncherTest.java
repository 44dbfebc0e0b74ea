package com.almero.app.skypen.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.database.Cursor;
import android.os.SystemClock;

import com.almero.app.skypen.Device;
import com.almero.app.skypen.SkyPenConst;
import com.almero.app.skypen.SkyPenProvider;
import com.almero.app.skypen.common.Util;
import com.almero.app.skypen.data.SettingInfo;
import com.almero.app.skypen.data.fileinfo.SkyPenDataNormalByte;
import com.almero.app.skypen.fragment.FolderBaseFragment;

import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app started the way its users start it: the launcher's MAIN intent, on a new device. */
@RunWith(RobolectricTestRunner.class)
public class SkyPenLauncherTest {

	private static Device start() throws Exception {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), SkyPenLauncher.class);
		Device device = new Device();
		device.start(intent);
		return device;
	}

	private static FolderBaseFragment list(Activity main) {
		Object grid = main.getFragmentManager().findFragmentByTag("SketchPadMain.SketchpadFolderGridFragment");
		return (FolderBaseFragment) (grid != null ? grid
				: main.getFragmentManager().findFragmentByTag("SketchPadMain.SketchpadFolderListFragment"));
	}

	@Test
	public void firstRunMeasuresTheCanvasAndShowsAnEmptyList() throws Exception {
		List<Activity> screens = start().screens();

		Activity main = screens.get(0);
		assertTrue(main instanceof SkyPenMain);
		int[] size = SettingInfo.getCanvasSize(main);
		assertTrue(size[0] > 0 && size[1] > 0);
		assertEquals(0, list(main).getCount());
		// the empty list opens the editor on a new note
		assertTrue(screens.get(1) instanceof SkyPenEdit);
		assertEquals(1, screens.get(1).getIntent().getIntExtra("PAGE_STATE", 0));
	}

	@Test
	public void mainListShowsANoteOfTheProvider() throws Exception {
		int id = Notes.save();	// a page saved on storage, with its row in the provider

		Activity main = start().top();

		assertTrue(main instanceof SkyPenMain);
		assertEquals(1, list(main).getCount());
		assertEquals(id, list(main).getSketchId(0));
	}

	/**
	 * The start syncs the provider with the folders on storage: a first page whose folder is gone loses
	 * its row and the note's next page becomes its first; a template folder without a row gets one.
	 */
	@Test
	public void startSyncsTheRowsWithTheFoldersOnStorage() throws Exception {
		int first = Notes.save();
		SystemClock.sleep(5);
		int second = Notes.save(first, 1);
		SystemClock.sleep(5);
		int third = Notes.save(first, 2);
		Util.deleteDir(Util.getDirNameById(RuntimeEnvironment.getApplication(), first));
		String template = SkyPenConst.SDCARD_PATH + SkyPenConst.DEFAULT_PATH + "/.template/" + Util.createNewFolderName();
		assertTrue(Util.saveData(RuntimeEnvironment.getApplication(), template, new SkyPenDataNormalByte(), false, 0));
		try (FileOutputStream out = new FileOutputStream(Util.getFilePath(template, 1))) {
			Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}

		Activity main = Notes.main(new Device());

		assertEquals(1, list(main).getCount());
		assertEquals(second, list(main).getSketchId(0));
		List<ContentValues> rows = SkyPenEditNoteTest.rows();
		assertEquals(2, rows.size());
		assertEquals(0, (int) rows.get(0).getAsInteger("firstpage_id"));
		assertEquals(third, (int) rows.get(1).getAsInteger("_id"));
		assertEquals(second, (int) rows.get(1).getAsInteger("firstpage_id"));
		try (Cursor templates = main.getContentResolver().query(SkyPenProvider.CONTENT_TEMPLATE_URI, null,
				"dir = ?", new String[] {template}, null)) {
			assertEquals(1, templates.getCount());
		}
	}
}
