package com.almero.app.skypen.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;

import com.almero.app.skypen.Device;
import com.almero.app.skypen.common.Util;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SkyPenPsfimportTest {

	/** A file manager opens trip.psf (ACTION_VIEW, file://): after OK it is a note, shown in the viewer. */
	@Test
	public void openingAPsfFileImportsItAsANote() throws Exception {
		// a note exported as the viewer's PSF export writes it
		int exported = Notes.save();
		File psf = new File(Environment.getExternalStorageDirectory(), "Download/trip.psf");
		psf.getParentFile().mkdirs();
		assertTrue(Util.saveZipInit(psf.getPath()));
		assertTrue(Util.saveZipProcess(Util.getDirNameById(RuntimeEnvironment.getApplication(), exported)));
		Util.saveZipClose();

		Intent open = new Intent(Intent.ACTION_VIEW, Uri.fromFile(psf));
		ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(open, 0);
		open.setClassName(handler.activityInfo.packageName, handler.activityInfo.name);
		Device device = new Device();
		Notes.main(device);		// the app has run once on this device
		device.start(open);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Activity shown = device.run();

		assertTrue(shown instanceof SkyPenView);
		int imported = shown.getIntent().getIntExtra("INDEX", 0);
		assertTrue(imported != exported);
		assertEquals("trip", Util.getNoteName(shown, imported));
		assertTrue(new File(Util.getDirNameById(shown, imported), "MemoView.jpg").exists());
	}
}
