/*
 * Drives the editor from the launcher on a fresh Device and adds each kind of item: a text box, a
 * date stamp, a gallery picture, a camera photo, a video, a voice recording and clipart. Requests
 * to other screens are read with getNextStartedActivityForResult and answered with receiveResult.
 * The nested providers are registered to answer the media store and a share from another app.
 * Tree-walking helpers collect the item views under EditSubLayout and read the centre colour of an
 * image item.
 */
package com.almero.app.skypen.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.NumberPicker;

import com.almero.app.skypen.Device;
import com.almero.app.skypen.R;
import com.almero.app.skypen.common.Util;
import com.almero.app.skypen.page.customview.AddImage;
import com.almero.app.skypen.page.customview.AddRecord;
import com.almero.app.skypen.page.customview.AddText;
import com.almero.app.skypen.page.customview.AddVideo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Items added in the editor as its user adds them. On a new device the main screen opens the
 * editor with the new-note intent (SkyPenMain.createTemplate) as soon as it finds no note; the
 * other apps' screens (gallery, camera) are answered with the result they give.
 */
@RunWith(RobolectricTestRunner.class)
public class SkyPenEditAddItemTest {

	/**
	 * Set by newNote; every helper that calls run() needs it, so each test starts with newNote.
	 */
	private Device mDevice;

	/** The system's media store, for the one video the gallery hands back. */
	public static class MediaStoreProvider extends ContentProvider {
		/**
		 * Static so a test can set it before the provider is registered; every query returns this
		 * one path.
		 */
		static String sPath;
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] {"_data", "_id", "resolution", "duration", "_size", "_display_name"});
			// One row whatever the query: the id comes from the URI's last segment (…/7 gives 7),
			// with a fixed 640x480 resolution, 60000 ms duration and size.
			cursor.addRow(new Object[] {sPath, ContentUris.parseId(uri), "640x480", "60000", "1234", "clip.mp4"});
			return cursor;
		}
		public String getType(Uri uri) { return "video/mp4"; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/** Another app's share of a picture: its name and size, no file path (_data). */
	public static class SharedPictureProvider extends ContentProvider {
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Only name and size columns, so any lookup of a file path on this URI finds none.
			MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
			cursor.addRow(new Object[] {"blue.png", 1234});
			return cursor;
		}
		public String getType(Uri uri) { return "image/png"; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/** The app from its launcher on a new device, up to the editor it opens for a new note. */
	private Activity newNote() throws Exception {
		// A new Device per call, so each test starts from a fresh run of the app.
		mDevice = new Device();
		Activity screen = mDevice.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), SkyPenLauncher.class));
		return closeTutorials(screen);
	}

	/**
	 * Backs out of each tutorial in turn and fails unless the editor ends up in front.
	 */
	private Activity closeTutorials(Activity screen) throws Exception {
		while (screen instanceof SkyPenTutorial) {
			screen.onBackPressed();
			screen = mDevice.run();
		}
		assertTrue(screen instanceof SkyPenEdit);
		return screen;
	}

	/** Opens the image popup and taps one of its buttons; returns the outside request it made. */
	private IntentForResult imagePopup(Activity edit, int button) {
		// Each idle of a second lets the popup, and then the button's work, run. The return is
		// null when the tap started nothing, which the video test relies on.
		edit.findViewById(R.id.ImgBtn_ImgAdd).performClick();
		idle(1000);
		edit.findViewById(button).performClick();
		idle(1000);
		return shadowOf(edit).getNextStartedActivityForResult();
	}

	private static void idle(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Down and then up 50 ms later at one point, dispatched to the view; the events are not
	 * recycled.
	 */
	private static void tap(View view, float x, float y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/**
	 * Depth-first collection of every view of the type; it does not look inside a view that
	 * already matched.
	 */
	private static <T> List<T> find(View view, Class<T> type, List<T> found) {
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				find(((ViewGroup) view).getChildAt(i), type, found);
			}
		}
		return found;
	}

	private static <T> List<T> onPage(Activity edit, Class<T> type) {
		return find(edit.findViewById(R.id.EditSubLayout), type, new ArrayList<T>());
	}

	/** The colour in the middle of the picture an image item shows. */
	private static int shownColor(AddImage item) {
		// The first ImageView holding a bitmap gives the colour; 0 means none was found.
		for (ImageView view : find(item, ImageView.class, new ArrayList<ImageView>())) {
			if (view.getDrawable() instanceof BitmapDrawable) {
				Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
				return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
			}
		}
		return 0;
	}

	private static Bitmap picture(int color) {
		Bitmap bitmap = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	/** The crop screen the editor opens for a picture, left with the whole picture. */
	private Activity takeWholePicture() throws Exception {
		// The editor must have opened the crop screen; done with no area drawn keeps the whole
		// picture.
		Activity crop = mDevice.run();
		assertTrue(crop instanceof SkyPenCrop);
		shadowOf(crop).clickMenuItem(R.id.action_done);
		return mDevice.run();
	}

	@Test
	public void textButtonThenATapOnThePagePlacesATextBoxToTypeIn() throws Exception {
		Activity edit = newNote();
		edit.findViewById(R.id.ImgBtn_Text).performClick();
		// After the text button, a tap at (150,300) places the box there.
		tap(edit.getWindow().getDecorView(), 150, 300);
		edit = mDevice.run();

		List<AddText> texts = onPage(edit, AddText.class);
		assertEquals(1, texts.size());
		assertTrue(texts.get(0).getInputMode());
		texts.get(0).getEditText().setText("Hello");
		assertEquals("Hello", texts.get(0).getTextString());
	}

	/** The template maker (SkyPenSetTheme.gotoCreate) has the date stamp button. */
	@Test
	public void dateStampTakesTheDatePickedOnTheWheels() throws Exception {
		newNote();
		// newNote first creates mDevice and gets past the tutorials; these extras then open the
		// editor as the template maker does.
		Activity edit = closeTutorials(mDevice.start(new Intent(RuntimeEnvironment.getApplication(), SkyPenEdit.class)
				.putExtra("FOLDER_INDEX", 0).putExtra("FIRST_PGAE_INDEX", 0).putExtra("PAGE_STATE", 1).putExtra("EDIT_MODE", 2)));
		edit.findViewById(R.id.ImgBtn_Make_Date).performClick();
		edit = mDevice.run();
		AddText stamp = onPage(edit, AddText.class).get(0);
		assertEquals(Util.getDateOnlyString(edit, System.currentTimeMillis(), false), stamp.getTextString());

		// the stamp's popup: "date" opens the wheel picker; a tap under the month wheel's middle turns it on
		edit.findViewById(R.id.item_date).performClick();
		mDevice.run();
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(picker.isShowing());
		List<NumberPicker> wheels = find(picker.getWindow().getDecorView(), NumberPicker.class, new ArrayList<NumberPicker>());
		int month = wheels.get(1).getValue();
		// A tap at 5/6 of the month wheel's height, below its middle, moves it one step forward.
		tap(wheels.get(1), wheels.get(1).getWidth() / 2f, wheels.get(1).getHeight() * 5 / 6f);
		// Fifty frames 20 ms apart, one second in all, let the scroll finish; drawing is what
		// advances it.
		Canvas frame = new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 50; i++) {
			idle(20);
			picker.getWindow().getDecorView().draw(frame);	// the wheel scrolls as it is drawn
		}
		// Calendar months run 0 to 11, so December (11) wraps to 0.
		assertEquals((month + 1) % 12, wheels.get(1).getValue());
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		mDevice.run();

		Calendar date = Calendar.getInstance();
		date.setTimeInMillis(stamp.getDateInfo());
		assertEquals(wheels.get(0).getValue(), date.get(Calendar.YEAR));
		assertEquals(wheels.get(1).getValue(), date.get(Calendar.MONTH));
		assertEquals(wheels.get(2).getValue(), date.get(Calendar.DAY_OF_MONTH));
		assertEquals(Util.getDateOnlyString(edit, stamp.getDateInfo(), false), stamp.getTextString());
	}

	@Test
	public void galleryPictureAndCameraPhotoBecomeImageItems() throws Exception {
		Activity edit = newNote();

		// the gallery: a picture picked in the documents screen
		IntentForResult album = imagePopup(edit, R.id.Btn_ImgAlbum);
		assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
		assertEquals("image/*", album.intent.getType());
		File file = new File(Environment.getExternalStorageDirectory(), "Pictures/blue.png");
		file.getParentFile().mkdirs();
		Util.saveBitmap(picture(Color.BLUE), file.getPath(), Bitmap.CompressFormat.PNG);
		// This document id names the file just written under external storage's Pictures folder.
		Uri picked = DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:Pictures/blue.png");
		shadowOf(edit).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(picked));
		edit = takeWholePicture();
		assertEquals(1, onPage(edit, AddImage.class).size());
		assertEquals(Color.BLUE, shownColor(onPage(edit, AddImage.class).get(0)));

		// the camera of the image popup writes its photo to the file it is handed
		IntentForResult camera = imagePopup(edit, R.id.Btn_ImgCamera);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera request carries a file URI; the photo is written to its path, and the result
		// then carries no data.
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (OutputStream out = new FileOutputStream(output.getPath())) {
			picture(Color.RED).compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		shadowOf(edit).receiveResult(camera.intent, Activity.RESULT_OK, null);
		edit = takeWholePicture();
		List<AddImage> images = onPage(edit, AddImage.class);
		assertEquals(2, images.size());
		List<Integer> colors = new ArrayList<Integer>();
		for (AddImage image : images) {
			colors.add(shownColor(image));
		}
		// Two images are on the page; whichever index is not blue's (0 or 1) is the photo. JPEG
		// only keeps it close to red, hence the thresholds.
		int red = colors.get(1 - colors.indexOf(Color.BLUE));	// the photo, beside the blue picture
		assertTrue(Color.red(red) > 200 && Color.green(red) < 50 && Color.blue(red) < 50);
	}

	@Test
	public void backgroundPhotoIsTakenToTheFileProvidersContentUri() throws Exception {
		Activity edit = newNote();
		shadowOf(edit).clickMenuItem(R.id.action_background);
		AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
		choice.getListView().performItemClick(null, 0, 0);	// take a picture
		idle(1000);
		IntentForResult camera = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The output is a content URI of the app's FileProvider; writing through the resolver must
		// land in the temp photo file named by its last segment.
		assertEquals("content", output.getScheme());
		assertEquals("com.almero.app.skypen.fileprovider", output.getAuthority());
		try (OutputStream out = edit.getContentResolver().openOutputStream(output)) {
			picture(Color.RED).compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		assertTrue(new File(Util.pathForTempPhoto(edit, output.getLastPathSegment())).length() > 0);
	}

	/** A background picked in an app that shares it with no file path: the editor says so and stays. */
	@Test
	public void backgroundPickedWithNoFilePathIsRefused() throws Exception {
		Activity edit = newNote();
		shadowOf(edit).clickMenuItem(R.id.action_background);
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);	// album
		idle(1000);
		IntentForResult album = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
		// The sharing app's provider is registered before the result that names its URI arrives.
		Robolectric.setupContentProvider(SharedPictureProvider.class, "com.example.photos.share");
		shadowOf(edit).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.example.photos.share/1")));

		// The editor stays in front and says the pick is not an image.
		assertEquals(edit, mDevice.run());
		assertEquals(edit.getString(R.string.not_image), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pickedVideoBecomesTheOnePageVideo() throws Exception {
		Activity edit = newNote();
		File clip = new File(Environment.getExternalStorageDirectory(), "Movies/clip.mp4");
		clip.getParentFile().mkdirs();
		// An empty clip file, with the media player told its duration is 60000 ms.
		new FileOutputStream(clip).close();
		MediaStoreProvider.sPath = clip.getPath();
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));

		IntentForResult pick = imagePopup(edit, R.id.Btn_VideoAlbum);
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 7)));
		edit = mDevice.run();
		List<AddVideo> videos = onPage(edit, AddVideo.class);
		assertEquals(1, videos.size());
		assertEquals(clip.getPath(), videos.get(0).getVideoFilePath());

		// a second video is refused
		assertEquals(null, imagePopup(edit, R.id.Btn_VideoAlbum));
		assertEquals(edit.getString(R.string.cannot_add), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void voiceRecordAsksForTheMicrophoneThenRecords() throws Exception {
		Activity edit = newNote();
		edit.findViewById(R.id.ImgBtn_ImgAdd).performClick();
		idle(1000);
		edit.findViewById(R.id.Btn_VoiceTake).performClick();
		edit = mDevice.run();
		AddRecord record = onPage(edit, AddRecord.class).get(0);
		// Record state 0 before recording, 1 while recording, 2 once stopped.
		assertEquals(0, record.getRecordState());

		// the record button: FuncPermissionActivity asks for RECORD_AUDIO, the user allows, recording starts
		assertEquals(PackageManager.PERMISSION_DENIED, edit.checkSelfPermission(Manifest.permission.RECORD_AUDIO));
		record.findViewById(R.id.rec_btn).performClick();
		edit = mDevice.run();
		assertEquals(PackageManager.PERMISSION_GRANTED, edit.checkSelfPermission(Manifest.permission.RECORD_AUDIO));
		assertEquals(1, record.getRecordState());

		record.findViewById(R.id.rec_btn).performClick();
		mDevice.run();
		assertEquals(2, record.getRecordState());
		assertTrue(record.getRecordFilePath().endsWith(".3gp"));
	}

	@Test
	public void pickedClipartBecomesAnImageItem() throws Exception {
		Activity edit = newNote();
		edit.findViewById(R.id.ImgBtn_ImgAdd).performClick();
		idle(1000);
		edit.findViewById(R.id.Btn_SetClipArt).performClick();
		idle(100);
		IntentForResult request = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(SkyPenClipartSet.class.getName(), request.intent.getComponent().getClassName());

		// The picker's result reaches the editor before the picker is destroyed, as on a device.
		ActivityController<SkyPenClipartSet> controller = Robolectric.buildActivity(SkyPenClipartSet.class, request.intent).setup();
		controller.windowFocusChanged(true);
		SkyPenClipartSet clipart = controller.get();
		// The second tab, given 600 ms to show its grid.
		clipart.getActionBar().selectTab(clipart.getActionBar().getTabAt(1));
		idle(600);
		GridView grid = clipart.findViewById(R.id.clip_thumb_gridview);
		grid.performItemClick(grid.getChildAt(2), 2, grid.getItemIdAtPosition(2));
		// The item at position 2 of this tab is expected to return 14 as CLIPART_SET.
		assertEquals(14, shadowOf(clipart).getResultIntent().getIntExtra("CLIPART_SET", -1));
		shadowOf(edit).receiveResult(request.intent, shadowOf(clipart).getResultCode(), shadowOf(clipart).getResultIntent());
		controller.pause().stop().destroy();
		edit = mDevice.run();

		assertEquals(1, onPage(edit, AddImage.class).size());
		// A non-zero centre colour shows that a bitmap was put on the page.
		assertNotEquals(0, shownColor(onPage(edit, AddImage.class).get(0)));
	}
}
