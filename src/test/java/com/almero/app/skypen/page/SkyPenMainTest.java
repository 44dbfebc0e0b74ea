/*
 * Robolectric tests of the main list. Each test makes its notes and folders, then starts the app
 * through SkyPenLauncher's MAIN intent on a fresh Device. Static helpers build that state: note
 * writes a page folder on storage and then its provider row, while folder and set write rows.
 * Other helpers drive the screen: menu rebuilds the options menu, click and longClick act on the
 * current list fragment, pick chooses a row of the latest dialog, and cursor reads a column back.
 * Tests assert on the fragment's count and ids, on provider columns and on files. Other tests in
 * the package reuse these helpers.
 */
package com.almero.app.skypen.page;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SimpleCursorAdapter;

import com.almero.app.skypen.Device;
import com.almero.app.skypen.Model;
import com.almero.app.skypen.R;
import com.almero.app.skypen.SkyPenConst;
import com.almero.app.skypen.SkyPenProvider;
import com.almero.app.skypen.common.Util;
import com.almero.app.skypen.component.SkyWheelSortingPickerDialog;
import com.almero.app.skypen.data.SettingInfo;
import com.almero.app.skypen.data.fileinfo.SkyPenDataNormalByte;
import com.almero.app.skypen.fragment.FolderBaseFragment;
import com.almero.app.skypen.fragment.FolderGridFragment;
import com.almero.app.skypen.fragment.FolderListFragment;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The main screen's jobs, run from the launcher's MAIN intent as its users start the app. */
@RunWith(RobolectricTestRunner.class)
public class SkyPenMainTest {

	/**
	 * A JUnit rule; the sort test calls its set before the device starts.
	 */
	@Rule
	public final Model mModel = new Model();

	static int note(String name, int folder) throws Exception {
		// The static storage paths are set on every call, so every note dir and later path in
		// these tests hangs off the emulated external storage.
		SkyPenConst.SDCARD_PATH = Environment.getExternalStorageDirectory().toString();
		SkyPenConst.DEFAULT_PATH = "/.almero.sketchpad";
		String dir = SkyPenConst.SDCARD_PATH + SkyPenConst.DEFAULT_PATH + "/" + Util.createNewFolderName();
		Thread.sleep(2);
		new File(dir).mkdirs();
		// The page data must save; page 1's image is then written as a 60x80 JPEG.
		assertTrue(Util.saveData(RuntimeEnvironment.getApplication(), dir, new SkyPenDataNormalByte(), false, 0));
		try (FileOutputStream out = new FileOutputStream(Util.getFilePath(dir, 1))) {
			Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Inserts the row for the dir and returns its id; set then fills in the name, folder and
		// date.
		int id = Util.setDbInsertByDir(RuntimeEnvironment.getApplication(), dir);
		set(id, "name", name, "folder_id", folder, "date", 1700000000000L + id * 1000);	// the later, the newer
		return id;
	}

	/**
	 * Takes column and value pairs; an odd count throws on the missing value. Each value is put as
	 * its string, so folder 0 is put as "0".
	 */
	static void set(int id, Object... pairs) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2) {
			values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
		}
		// Only the row whose id is appended to the URI is updated.
		RuntimeEnvironment.getApplication().getContentResolver().update(ContentUris.withAppendedId(SkyPenProvider.CONTENT_URI, id), values, null, null);
	}

	static int folder(String name) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		// Returns the new folder row's id.
		return (int) ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver().insert(SkyPenProvider.CONTENT_FOLDER_URI, values));
	}

	static FolderBaseFragment list(Activity main) {
		Object grid = main.getFragmentManager().findFragmentByTag("SketchPadMain.SketchpadFolderGridFragment");
		// The main screen holds either the grid fragment or the list fragment, by view mode; if
		// neither is found, the result is null.
		return (FolderBaseFragment) (grid != null ? grid
				: main.getFragmentManager().findFragmentByTag("SketchPadMain.SketchpadFolderListFragment"));
	}

	static Activity start(Device device) throws Exception {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), SkyPenLauncher.class);
		// Returns the screen on top once the device has started the intent.
		return device.start(intent);
	}

	static Menu menu(Activity main) {
		RoboMenu menu = new RoboMenu(main);
		// Create, then prepare, as the framework does, so the menu items that prepare hides or
		// shows match the screen.
		main.onCreateOptionsMenu(menu);
		main.onPrepareOptionsMenu(menu);
		return menu;
	}

	static void click(Activity main, int position) {
		AdapterView<?> grid = (AdapterView<?>) list(main).getView().findViewById(R.id.sketch_list_grid);
		// The cell's view is passed, with the position as its id.
		grid.performItemClick(grid.getChildAt(position), position, position);
	}

	/**
	 * List/thumbnail toggle kept in prefs, the wheel sort picker re-sorts the list, a tapped
	 * folder opens and a tapped note goes to the viewer.
	 */
	@Test
	public void browseToggleSortOpenFolderAndNote() throws Exception {
		int f = folder("F");
		int b = note("b", 0);
		int a = note("a", 0);
		int c = note("c", f);
		mModel.set("IM-A920");	// a model with the wheel pickers
		Device device = new Device();
		Activity main = start(device);
		Menu menu = menu(main);
		assertEquals(3, list(main).getCount());
		// Position 0 is folder F, which holds c; a has a higher id than b, so it is newer and
		// comes before b.
		assertEquals(a, list(main).getSketchId(1));	// a new device lists the newest first

		boolean thumb = list(main) instanceof FolderGridFragment;
		// Picks whichever toggle item leads away from the current mode; the pref then reads 1 for
		// the list and 0 for thumbnails.
		main.onOptionsItemSelected(menu.findItem(thumb ? R.id.action_list_view : R.id.action_thumb_view));
		device.run();
		assertEquals(thumb, list(main) instanceof FolderListFragment);
		assertEquals(thumb ? 1 : 0, main.getSharedPreferences("APP_DATA", 0).getInt(SettingInfo.SKETCH_CONFIG_FOLDER, -1));

		main.onOptionsItemSelected(menu.findItem(R.id.action_sort));
		// Lets the sort dialog show before it is fetched.
		shadowOf(Looper.getMainLooper()).idle();
		SkyWheelSortingPickerDialog dialog = (SkyWheelSortingPickerDialog) ShadowDialog.getLatestDialog();
		dialog.setInitPosition(0, 0);	// the wheels turned to title, ascending
		// The positive button applies the wheels' choice to the static SettingInfo.mSort.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		device.run();
		assertEquals(SettingInfo.MEMO_TITLE_SORT_ASC, SettingInfo.mSort);
		// Title ascending lists folder F, then a, then b.
		assertEquals(b, list(main).getSketchId(2));

		// Tapping folder F shows its one note, c. Tapping c starts the viewer with request 7 and
		// c's id as both first page and page, since c has one page.
		click(main, 0);
		device.run();
		assertEquals(1, list(main).getCount());
		click(main, 0);
		ShadowActivity.IntentForResult view = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(SkyPenView.class.getName(), view.intent.getComponent().getClassName());
		assertEquals(7, view.requestCode);
		assertEquals(c, view.intent.getIntExtra("FIRST_PGAE_INDEX", -1));
		assertEquals(c, view.intent.getIntExtra("INDEX", -1));
	}

	static void longClick(Activity main, int position) {
		AdapterView<?> grid = (AdapterView<?>) list(main).getView().findViewById(R.id.sketch_list_grid);
		((AdapterView.OnItemLongClickListener) list(main)).onItemLongClick(grid, grid.getChildAt(position), position, position);
	}

	static int folderAt(Activity main, int folder) {
		int i = 0;
		// Returns the position of the first cell whose folder id matches.
		while (list(main).getFolderId(i) != folder) {
			i++;
		}
		return i;
	}

	/** Picks the item of the latest dialog's list that reads label. */
	static void pick(int label) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView items = dialog.getListView();
		String text = RuntimeEnvironment.getApplication().getString(label);
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			// Items are compared by their string form; a label that is not listed fails the test
			// with its text.
			if (text.equals(String.valueOf(items.getAdapter().getItem(i)))) {
				items.performItemClick(null, i, i);
				// Runs what the click posted before the caller goes on.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		fail(text);
	}

	static String cursor(Uri uri, int id, String column) {
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, new String[] {column},
				"_id = " + id, null, null)) {
			return c.moveToFirst() ? c.getString(0) : null;
		}
	}

	/** A folder made by action_add_folder with a chosen cover; a note's cover from its long-press menu. */
	@Test
	public void addFolderAndEditCovers() throws Exception {
		int note = note("n", 0);
		Device device = new Device();
		Activity main = start(device);

		// The add-folder item opens the cover editor, which is given a name and a cropped album
		// photo before Done is clicked.
		main.onOptionsItemSelected(menu(main).findItem(R.id.action_add_folder));
		SkyPenCoverEdit edit = (SkyPenCoverEdit) device.run();
		((EditText) edit.findViewById(R.id.cover_name_edit)).setText("Trips");
		// the cover: a photo of the album, cropped by the system's crop screen
		edit.findViewById(R.id.cover_preview).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);	// Album
		ShadowActivity.IntentForResult album = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
		// The album answers with a JPEG written by jpg.
		shadowOf(edit).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(jpg("photo.jpg")))));
		ShadowActivity.IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The crop result is the file that the test copies to the EXTRA_OUTPUT path itself.
		Util.copyFile(new File(jpg("photo.jpg")), new File(output.getPath()));
		shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		edit.findViewById(R.id.action_button_done).performClick();
		// Done goes back to the same main screen instance.
		assertSame(main, device.run());
		// The new folder Trips is listed first, before note n, and its cover column names a file.
		assertEquals(2, list(main).getCount());
		int folder = list(main).getFolderId(0);
		assertEquals("Trips", list(main).getSketchFileName(0));
		assertTrue(new File(cursor(SkyPenProvider.CONTENT_FOLDER_URI, folder, "cover")).isFile());

		longClick(main, 1);
		pick(R.string.cover_edit_title);
		edit = (SkyPenCoverEdit) device.run();
		((ViewGroup) edit.findViewById(R.id.cover_list)).getChildAt(2).findViewById(R.id.ImageItem_selector).performClick();
		edit.findViewById(R.id.action_button_done).performClick();
		device.run();
		String cover = cursor(SkyPenProvider.CONTENT_URI, note, "cover");
		assertTrue(cover, cover.endsWith("/cover.png") && new File(cover).isFile());

		// the folder deleted from its long-press menu takes its cover file with it
		File folderCover = new File(SkyPenConst.SDCARD_PATH + SkyPenConst.DEFAULT_PATH + "/.folder_cover/" + folder + ".png");
		assertTrue(folderCover.isFile());
		longClick(main, folderAt(main, folder));
		pick(R.string.delete);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		device.run();
		assertFalse(folderCover.exists());
	}

	/** A note moved to a folder from its long-press menu; a folder renamed and deleted from its own. */
	@Test
	public void moveNoteRenameAndDeleteFolders() throws Exception {
		int f1 = folder("F1");
		int f2 = folder("F2");
		int n = note("n", 0);
		int m = note("m", f2);
		String dir = cursor(SkyPenProvider.CONTENT_URI, m, "dir");
		Device device = new Device();
		Activity main = start(device);
		// F1, F2 and n are listed; m sits inside F2.
		assertEquals(3, list(main).getCount());

		// Position 2 is n, after the two folders.
		longClick(main, 2);
		pick(R.string.move_folder);
		ListView folders = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < folders.getAdapter().getCount(); i++) {
			if (folders.getAdapter().getItemId(i) == f1) {
				// The folder list's item ids are folder ids, so f1's row is clicked by matching
				// its id.
				folders.performItemClick(null, i, f1);
			}
		}
		device.run();
		assertEquals(String.valueOf(f1), cursor(SkyPenProvider.CONTENT_URI, n, "folder_id"));
		// n has left the top level, so only the two folders remain.
		assertEquals(2, list(main).getCount());

		longClick(main, folderAt(main, f1));
		pick(R.string.change_foldername);
		AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
		device.run();
		((EditText) rename.findViewById(android.R.id.custom).findFocus()).setText("Work");
		rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		device.run();
		assertEquals("Work", cursor(SkyPenProvider.CONTENT_FOLDER_URI, f1, "name"));

		longClick(main, folderAt(main, f2));
		pick(R.string.delete);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		device.run();
		// Deleting F2 removes its row, the row of its note m and m's page folder on storage.
		assertNull(cursor(SkyPenProvider.CONTENT_FOLDER_URI, f2, "name"));
		assertNull(cursor(SkyPenProvider.CONTENT_URI, m, "dir"));
		assertFalse(new File(dir).exists());
		assertEquals(1, list(main).getCount());

		main.onOptionsItemSelected(menu(main).findItem(R.id.action_move_folder));
		// The move item opens the tutorial first; the move list comes only after the tutorial
		// finishes.
		Activity tutorial = device.run();	// the move list's first use shows its tutorial
		assertEquals("tutorial_move", tutorial.getIntent().getStringExtra("TUTORIAL MODE"));
		tutorial.finish();
		assertTrue(device.run() instanceof SkyPenMoveList);
	}

	/** Notes deleted in the delete mode of action_delete; a note's pages separated and its join list reached from its long-press menu. */
	@Test
	public void deleteSeparateAndJoinNotes() throws Exception {
		int a = note("a", 0);
		int b = note("b", 0);
		int page = note("b2", 0);
		set(page, "firstpage_id", b, "page_number", 1);
		String dir = cursor(SkyPenProvider.CONTENT_URI, a, "dir");
		Device device = new Device();
		Activity main = start(device);
		assertEquals(2, list(main).getCount());

		main.onOptionsItemSelected(menu(main).findItem(R.id.action_delete));
		device.run();
		click(main, 1);	// a
		device.run();
		// The delete button of delete mode sits in the window's decor view, not in the fragment's
		// view.
		main.getWindow().getDecorView().findViewById(R.id.select_action_delete).performClick();
		device.run();
		assertNull(cursor(SkyPenProvider.CONTENT_URI, a, "dir"));
		assertFalse(new File(dir).exists());
		assertEquals(1, list(main).getCount());

		// Separating b frees b2 as a note of its own, with firstpage_id 0, so two notes show
		// again.
		longClick(main, 0);
		pick(R.string.separation);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		device.run();
		assertEquals("0", cursor(SkyPenProvider.CONTENT_URI, page, "firstpage_id"));
		assertEquals(2, list(main).getCount());

		longClick(main, 0);
		pick(R.string.join);
		assertTrue(device.run() instanceof SkyPenJoinList);
		// The join list gets the long-pressed note's id as its first page.
		assertEquals(list(main).getSketchId(0), device.top().getIntent().getIntExtra("FIRST_PGAE_INDEX", -1));
	}

	static ShadowActivity.IntentForResult importAs(Activity main, int type) {
		// Opens the import menu, then the type's row in the chooser dialog, and returns what was
		// started for a result.
		main.onOptionsItemSelected(menu(main).findItem(R.id.action_import));
		shadowOf(Looper.getMainLooper()).idle();
		pick(type);
		return shadowOf(main).getNextStartedActivityForResult();
	}

	static String jpg(String name) throws Exception {
		// The file is written under SKYPEN_PATH/temp; the path is returned.
		File file = new File(SkyPenConst.SKYPEN_PATH + "/temp", name);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file.getPath();
	}

	/** Import a JPG (a new note on it), a PDF (the converter's pages to the save service) and a PSF (its pages as a note). */
	@Test
	public void importJpgPdfAndPsf() throws Exception {
		int n = note("n", 0);
		String dir = cursor(SkyPenProvider.CONTENT_URI, n, "dir");
		Device device = new Device();
		Activity main = start(device);

		String photo = jpg("photo.jpg");
		ShadowActivity.IntentForResult get = importAs(main, R.string.jpg_file);
		assertEquals(Intent.ACTION_GET_CONTENT, get.intent.getAction());
		// The picked JPG becomes the background of a new note in the editor.
		shadowOf(main).receiveResult(get.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(photo))));
		ShadowActivity.IntentForResult edit = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(SkyPenEdit.class.getName(), edit.intent.getComponent().getClassName());
		assertEquals(photo, edit.intent.getStringExtra("BG_JPG_PATH"));

		// The PDF and PSF pickers are each told the extension they want.
		get = importAs(main, R.string.pdf_file);
		assertEquals("pdf", get.intent.getStringExtra("extension"));
		shadowOf(main).receiveResult(get.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("/sdcard/Doc.pdf"))));
		ShadowActivity.IntentForResult convert = shadowOf(main).getNextStartedActivityForResult();
		assertEquals("com.tf.intent.action.PDF2IMG", convert.intent.getAction());
		assertEquals("/sdcard/Doc.pdf", convert.intent.getStringExtra("input"));
		String p1 = jpg("p1.jpg");
		String p2 = jpg("p2.jpg");
		// The converter returns p2, p1; the save service gets them as p1, p2, together with the
		// PDF's name without its extension.
		shadowOf(main).receiveResult(convert.intent, Activity.RESULT_OK, new Intent().putExtra("saved", new String[] { p2, p1 }));
		Intent save = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals("Doc", save.getStringExtra("PDF_BG_NAME"));
		assertArrayEquals(new String[] { p1, p2 }, save.getStringArrayExtra("PDF_BG_LIST"));

		// the PSF as the app exports it: the page dirs, then the name file
		String psf = SkyPenConst.SKYPEN_PATH + "/Trip.psf";
		String name = SkyPenConst.SDCARD_PATH + SkyPenConst.DEFAULT_PATH + "/FolderName.dat";
		Util.saveText("Trip", name);
		// The PSF is a zip holding note n's page folder and then FolderName.dat with the name
		// Trip.
		assertTrue(Util.saveZipInit(psf) && Util.saveZipProcess(dir) && Util.saveZipProcess(name) && Util.saveZipClose());
		get = importAs(main, R.string.psf_file);
		assertEquals("psf", get.intent.getStringExtra("extension"));
		shadowOf(main).receiveResult(get.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(psf))));
		device.run();
		try (Cursor c = main.getContentResolver().query(SkyPenProvider.CONTENT_URI, new String[] {"dir"}, "name = ?", new String[] {"Trip"}, null)) {
			assertTrue(c.moveToFirst());
			// The import makes a note named Trip whose dir holds MemoView.jpg; together with n,
			// that lists two.
			assertTrue(new File(c.getString(0), "MemoView.jpg").isFile());
		}
		assertEquals(2, list(main).getCount());
	}

	/** A query submitted in the SearchView filters the list and is kept in the search table and the recent suggestions; a suggestion tapped filters again. */
	@Test
	public void searchFiltersAndKeepsRecentQueries() throws Exception {
		note("Trip", 0);
		note("Work", 0);
		Device device = new Device();
		Activity main = start(device);
		Menu menu = menu(main);
		SearchView search = (SearchView) menu.findItem(R.id.action_search).getActionView();

		// Submits the query; the list keeps only Trip, and the search table stores rip.
		search.setQuery("rip", true);
		device.run();
		assertEquals(1, list(main).getCount());
		assertEquals("Trip", list(main).getSketchFileName(0));
		// The search table's row is matched on its suggest_text_1 column.
		try (Cursor c = main.getContentResolver().query(SkyPenProvider.CONTENT_SEARCH_URI, null, "suggest_text_1 = 'rip'", null, null)) {
			assertEquals(1, c.getCount());
		}
		// the suggestions the SearchView asks of searchable.xml's provider, as SearchManager does
		Cursor recent = main.getContentResolver().query(Uri.parse("content://" + main.getPackageName()
				+ ".SkyPenRecentSuggestionsProvider/" + SearchManager.SUGGEST_URI_PATH_QUERY), null, " ?", new String[] {""}, null);
		assertEquals(1, recent.getCount());
		// An adapter over the recent cursor lets onSuggestionClick read the row at position 0.
		search.setSuggestionsAdapter(new SimpleCursorAdapter(main, android.R.layout.simple_list_item_1, recent,
				new String[] {SearchManager.SUGGEST_COLUMN_TEXT_1}, new int[] {android.R.id.text1}, 0));
		// The query and the fragment's filter are cleared so all notes list again.
		search.setQuery("", false);
		list(main).setSearch(null);
		list(main).listAdapterRefresh();
		assertEquals(2, list(main).getCount());
		((SearchView.OnSuggestionListener) main).onSuggestionClick(0);
		device.run();
		assertEquals("rip", search.getQuery().toString());
		assertEquals(1, list(main).getCount());
	}
}
