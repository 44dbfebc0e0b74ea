package com.almero.app.skypen.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import com.almero.app.skypen.Device;
import com.almero.app.skypen.R;
import com.almero.app.skypen.SkyPenConst;
import com.almero.app.skypen.common.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SkyPenPsfimportTest {

	/**
	 * A file manager opens trip.psf (ACTION_VIEW, file://): after OK it is a note, shown in the viewer;
	 * a rotation during the import does not ask again.
	 */
	@Test
	public void openingAPsfFileImportsItAsANote() throws Exception {
		File psf = new File(Environment.getExternalStorageDirectory(), "Download/trip.psf");
		int exported = export(psf);

		Intent open = new Intent(Intent.ACTION_VIEW, Uri.fromFile(psf));
		ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(open, 0);
		open.setClassName(handler.activityInfo.packageName, handler.activityInfo.name);
		Device device = new Device();
		Notes.main(device);		// the app has run once on this device
		Activity importer = device.start(open);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// turned while it imports: the screen handles orientation itself and asks nothing again
		RuntimeEnvironment.setQualifiers("+land");
		importer.onConfigurationChanged(importer.getResources().getConfiguration());
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		Activity shown = device.run();

		assertTrue(shown instanceof SkyPenView);
		int imported = shown.getIntent().getIntExtra("INDEX", 0);
		assertTrue(imported != exported);
		assertEquals("trip", Util.getNoteName(shown, imported));
		assertTrue(new File(Util.getDirNameById(shown, imported), "MemoView.jpg").exists());
	}

	/**
	 * Another app shares a note file as content, shown as "trip" with no extension: the note takes
	 * that name, not the name of the importer's cache copy.
	 */
	@Test
	public void aPsfSharedAsContentIsNamedAsItsProviderShowsIt() throws Exception {
		export(SharedFileProvider.file());
		Robolectric.setupContentProvider(SharedFileProvider.class, "com.example.files");
		Device device = new Device();
		Notes.main(device);

		device.start(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("content://com.example.files/7"), "application/octet-stream")
				.setClass(RuntimeEnvironment.getApplication(), SkyPenPsfimport.class));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Activity shown = device.run();

		assertTrue(shown instanceof SkyPenView);
		assertEquals("trip", Util.getNoteName(shown, shown.getIntent().getIntExtra("INDEX", 0)));
	}

	/** Another app's files, which shows its one file under the name "trip". */
	public static class SharedFileProvider extends ContentProvider {
		static File file() {
			return new File(Environment.getExternalStorageDirectory(), "Download/shared.psf");
		}
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
			cursor.addRow(new Object[] {"trip", file().length()});
			return cursor;
		}
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			return ParcelFileDescriptor.open(file(), ParcelFileDescriptor.MODE_READ_ONLY);
		}
		public String getType(Uri uri) { return "application/octet-stream"; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/** A note exported into psf as the viewer's PSF export writes it; gives the note's id. */
	private static int export(File psf) throws Exception {
		int exported = Notes.save();
		psf.getParentFile().mkdirs();
		assertTrue(Util.saveZipInit(psf.getPath()));
		assertTrue(Util.saveZipProcess(Util.getDirNameById(RuntimeEnvironment.getApplication(), exported)));
		Util.saveZipClose();
		return exported;
	}

	/** A .psf that is no zip: after OK the import fails with its message and adds no note. */
	@Test
	public void aBrokenPsfFileAddsNoNote() throws Exception {
		Device device = new Device();
		Notes.main(device);
		File psf = new File(Environment.getExternalStorageDirectory(), "Download/broken.psf");
		psf.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(psf)) {
			out.write("not a zip".getBytes());
		}
		int rows = SkyPenEditNoteTest.rows().size();

		device.start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(psf)).setClass(RuntimeEnvironment.getApplication(), SkyPenPsfimport.class));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Activity shown = device.run();

		assertTrue(shown instanceof SkyPenMain);
		assertEquals(rows, SkyPenEditNoteTest.rows().size());
		assertEquals(shown.getString(R.string.savefailed), ShadowToast.getTextOfLatestToast());
		assertFalse(new File(SkyPenConst.SDCARD_PATH + SkyPenConst.DEFAULT_PATH, "ziptemp").exists());
	}
}
