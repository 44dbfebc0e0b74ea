/*
 * Exercises the note viewer: the favorite toggle, export to JPG, PSF and PDF, sharing through a
 * picked app, the slide show, and paging to a page stored at another canvas size. Notes are
 * written through the Notes and Util helpers and opened with Notes.view. The current page is read
 * back through the viewer's fragment, found by its tag. Menu actions open dialogs read through
 * ShadowDialog, and device.run() or the main looper is advanced so each action finishes before it
 * is checked.
 */
package com.almero.app.skypen.page;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.almero.app.skypen.Device;
import com.almero.app.skypen.R;
import com.almero.app.skypen.SkyPenConst;
import com.almero.app.skypen.common.Util;
import com.almero.app.skypen.component.AddItemInfoByte;
import com.almero.app.skypen.data.SettingInfo;
import com.almero.app.skypen.data.fileinfo.SkyPenDataNormalByte;
import com.almero.app.skypen.fragment.SkyPenViewFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The viewer, opened from the main list with the extras SkyPenMain sends (FIRST_PGAE_INDEX, INDEX). */
@RunWith(RobolectricTestRunner.class)
public class SkyPenViewTest {

	/**
	 * The viewer's page fragment, looked up by SkyPenView.VIEW_FRAGMENT_KEY; null if nothing was
	 * added under that tag.
	 */
	static SkyPenViewFragment page(SkyPenView view) {
		return (SkyPenViewFragment) view.getFragmentManager().findFragmentByTag(SkyPenView.VIEW_FRAGMENT_KEY);
	}

	@Test
	public void showsTheTappedNoteAndItsFavoriteButtonTogglesTheRow() throws Exception {
		int id = Notes.save();
		Device device = new Device();
		SkyPenView view = Notes.view(device);

		assertEquals(id, page(view).getCurrentId());
		// The page image shown is MemoView.jpg in the note's own directory.
		assertEquals(Util.getDirNameById(view, id) + "/MemoView.jpg", page(view).getCurrentImagePath());
		View favorite = view.findViewById(R.id.ImgBtn_Favorit);
		// Each click flips the favorite state stored for the note, 0 to 1 and back to 0.
		// device.run() lets each change land before it is read.
		favorite.performClick();
		device.run();
		assertEquals(1, Util.getFavoriteState(view, id));
		favorite.performClick();
		device.run();
		assertEquals(0, Util.getFavoriteState(view, id));
	}

	/**
	 * Opens the export dialog and clicks every row whose label contains kind. Each match gets a
	 * click, so kind must pick out one row.
	 */
	private static void export(Device device, SkyPenView view, String kind) throws Exception {
		shadowOf(view).clickMenuItem(R.id.action_export);
		device.run();
		ListView kinds = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < kinds.getCount(); i++) {
			if (kinds.getAdapter().getItem(i).toString().contains(kind)) {
				kinds.performItemClick(null, i, i);
			}
		}
	}

	/** Viewer menu "export": JPG and PSF files under SKYPEN_PATH; PDF through the converter app (request 13). */
	@Test
	public void exportsThePageAsJpgPsfAndPdf() throws Exception {
		Notes.save();
		Notes.exportable();
		Device device = new Device();
		SkyPenView view = Notes.view(device);
		// One name stem serves all three exports: Note_ plus today's date as yyyy-MM-dd, under
		// SKYPEN_PATH.
		String name = SkyPenConst.SKYPEN_PATH + "/Note_" + DateFormat.format("yyyy-MM-dd", System.currentTimeMillis());

		export(device, view, "JPG");
		device.run();
		assertTrue(BitmapFactory.decodeFile(name + ".jpg").getWidth() > 0);
		export(device, view, "PSF");
		device.run();
		// A PSF export is checked only as a readable zip with at least one entry.
		assertTrue(new ZipFile(name + ".psf").size() > 0);

		// PDF export is handed to another app: an activity started for result with action IMG2PDF,
		// the target path in output and page image files in input.
		export(device, view, "PDF");
		Intent convert = shadowOf(view).getNextStartedActivityForResult().intent;
		assertEquals("com.tf.intent.action.IMG2PDF", convert.getAction());
		assertEquals(name + ".pdf", convert.getStringExtra("output"));
		String[] pages = convert.getStringArrayExtra("input");
		assertTrue(new File(pages[0]).length() > 0);
		// the converter writes the PDF and answers OK: the page copies go, the PDF is scanned
		new FileOutputStream(name + ".pdf").close();
		shadowOf(view).receiveResult(convert, Activity.RESULT_OK, null);
		device.run();
		assertFalse(new File(pages[0]).exists());
		Intent scan = shadowOf(view.getApplication()).getBroadcastIntents().get(shadowOf(view.getApplication()).getBroadcastIntents().size() - 1);
		assertEquals(Uri.parse("file://" + name + ".pdf"), scan.getData());
	}

	/** Viewer menu "share" lists the apps that take an image but this one; the one picked gets a JPG of the page. */
	@Test
	public void sharesThePageAsAJpg() throws Exception {
		Notes.save();
		Notes.exportable();
		// One app is registered for ACTION_SEND with image/jpeg. Its package is the first 16
		// characters of the class name, com.example.mail.
		ResolveInfo mail = new ResolveInfo();
		mail.activityInfo = new ActivityInfo();
		mail.activityInfo.name = "com.example.mail.Compose";
		mail.activityInfo.packageName = mail.activityInfo.name.substring(0, 16);
		mail.activityInfo.applicationInfo = new ApplicationInfo();
		mail.activityInfo.applicationInfo.packageName = mail.activityInfo.packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/jpeg"), mail);
		Device device = new Device();
		SkyPenView view = Notes.view(device);

		shadowOf(view).clickMenuItem(R.id.action_share);
		device.run();
		ListView apps = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		// Exactly one row means the chooser holds only the registered app.
		assertEquals(1, apps.getCount());
		apps.performItemClick(null, 0, 0);
		Intent sent = shadowOf(view).getNextStartedActivity();
		assertEquals("com.example.mail.Compose", sent.getComponent().getClassName());
		// The sent intent carries a stream, and the JPG was written under the dated name.
		assertTrue(sent.getParcelableExtra(Intent.EXTRA_STREAM) != null);
		assertTrue(new File(SkyPenConst.SKYPEN_PATH + "/Note_" + DateFormat.format("yyyy-MM-dd", System.currentTimeMillis()) + ".jpg").exists());
	}

	/** Viewer menu "slide show" on a note of two pages: each page is played in turn, then the viewer is back. */
	@Test
	public void slideShowPlaysEachPageThenEnds() throws Exception {
		// The id returned by the inner save is passed to the outer save with 1, which gives the
		// note its second page.
		Notes.save(Notes.save(), 1);
		Device device = new Device();
		SkyPenView view = Notes.view(device);
		shadowOf(view).clickMenuItem(R.id.action_slide);
		device.run();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		ViewGroup show = (ViewGroup) view.findViewById(R.id.SlideShowLayout);
		Set<Drawable> played = new HashSet<Drawable>();
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// Runs the main looper one task at a time, at most 100 tasks, until at least one page was
		// seen and the slide layout is no longer VISIBLE. Each distinct drawable shown in the
		// layout's second child counts as a played page.
		for (int i = 0; i < 100 && (played.isEmpty() || show.getVisibility() == View.VISIBLE); i++) {
			looper.runOneTask();
			if (show.getVisibility() == View.VISIBLE && ((ImageView) show.getChildAt(1)).getDrawable() != null) {
				played.add(((ImageView) show.getChildAt(1)).getDrawable());
			}
		}
		// Two distinct drawables mean both pages were shown. After that the layout is GONE and the
		// finish toast was the last one shown.
		assertEquals(2, played.size());
		assertEquals(View.GONE, show.getVisibility());
		assertEquals(view.getString(R.string.ani_finish), ShadowToast.getTextOfLatestToast());
	}

	/** Next on a two-page note whose page 2, saved on another canvas, lists an image whose file is gone, then a real one. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void nextShowsAPageWithAMissingImageAndSavesItAtTheShownCanvasSize() throws Exception {
		// Page 2 of a two-page note gets its own data file below, replacing what was saved.
		int second = Notes.save(Notes.save(), 1);
		String dir = Util.getDirNameById(RuntimeEnvironment.getApplication(), second);
		List<AddItemInfoByte> items = new ArrayList<AddItemInfoByte>();
		// Two opaque 40x40 image items. gone.png never gets a file, while a.png gets a real 40x40
		// PNG in the note's image folder.
		for (String name : new String[] {"gone.png", "a.png"}) {
			AddItemInfoByte item = new AddItemInfoByte();
			item.mWidth = item.mHeight = 40;
			item.mTrans = 255;
			item.mImagePath = name;
			items.add(item);
		}
		SkyPenDataNormalByte data = new SkyPenDataNormalByte();
		data.setAddItemInfo(items);
		// A stored canvas of 200x300 differs from the one the viewer uses, so showing the page
		// must rewrite it.
		data.setCanvasSize(200, 300);
		Util.saveData(RuntimeEnvironment.getApplication(), dir, data, false, 0);
		new File(dir + "/image").mkdirs();
		try (FileOutputStream out = new FileOutputStream(dir + "/image/a.png")) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Device device = new Device();
		SkyPenView view = Notes.view(device);

		// Next moves to the second page; the missing image must not keep it from loading.
		view.findViewById(R.id.ImgBtn_NextEdit).performClick();
		device.run();
		assertEquals(second, page(view).getCurrentId());
		// After it is shown, the page's data file holds SettingInfo.mSize, the canvas size in use,
		// in place of 200x300.
		assertArrayEquals(SettingInfo.mSize, ((SkyPenDataNormalByte) Util.loadData(view, dir, 0)).getCanvasSize());
	}
}
