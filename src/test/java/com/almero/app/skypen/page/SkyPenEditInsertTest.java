package com.almero.app.skypen.page;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.almero.app.skypen.Device;
import com.almero.app.skypen.Model;
import com.almero.app.skypen.R;
import com.almero.app.skypen.SkyPenConst;
import com.almero.app.skypen.SkyPenProvider;
import com.almero.app.skypen.common.Util;
import com.almero.app.skypen.component.FlashIconInfo;
import com.almero.app.skypen.data.SettingInfo;
import com.almero.app.skypen.page.customview.AddImage;
import com.almero.app.skypen.page.customview.AddText;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Items the editor puts on the page from its pickers and its handwriting, with the app started
 * from its launcher: with no note yet, the main screen opens the editor on a new page.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SkyPenEditInsertTest {

	@Rule
	public final Model mModel = new Model();
	private Device mDevice;

	/** The editor as the app opens it on a new device, its tutorials stepped through. */
	private Activity editor() throws Exception {
		mDevice = new Device();
		SettingInfo.mPenOnlyOn = false;
		Activity top = mDevice.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), SkyPenLauncher.class));
		return skipTutorial(top);
	}

	private Activity skipTutorial(Activity top) throws Exception {
		while (top instanceof SkyPenTutorial) {
			top.findViewById(R.id.TutorialRButton).performClick();
			top = mDevice.run();
		}
		return top;
	}

	private Activity click(View view) throws Exception {
		view.performClick();
		return mDevice.run();
	}

	private Activity pick(Activity list, int grid, int position) throws Exception {
		((GridView) list.findViewById(grid)).performItemClick(null, position, position);
		return mDevice.run();
	}

	private static <T extends View> List<T> onPage(View view, Class<T> type, List<T> found) {
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				onPage(((ViewGroup) view).getChildAt(i), type, found);
			}
		}
		return found;
	}

	private static void stroke(Activity activity, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 10; i++) {
			activity.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
					x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
		}
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	/**
	 * Image popup, flash icon, the list's add entry opens the maker; a gallery picture (the
	 * gallery is another app, answered here), cropped as a whole, is saved as a row of table
	 * flashicon; picked in the list, the editor places it as a flash-icon item, and so it does a
	 * built-in icon.
	 */
	@Test
	public void flashIconMadeAndPickedIsPlaced() throws Exception {
		mModel.set("IM-A910");	// a model with flash icons, the built-in ones among the app's assets
		Activity edit = editor();
		click(edit.findViewById(R.id.ImgBtn_ImgAdd));
		Activity list = click(edit.findViewById(R.id.Btn_SetFlashIcon));
		int add = ((GridView) list.findViewById(R.id.clip_thumb_gridview)).getCount() - 1;
		Activity maker = pick(list, R.id.clip_thumb_gridview, add);
		maker.findViewById(R.id.flashcon_image1).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
		ShadowActivity.IntentForResult gallery = shadowOf(maker).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		Bitmap picture = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.BLUE);
		File file = new File(maker.getFilesDir(), "picture.png");
		Util.saveBitmap(picture, file.getPath(), Bitmap.CompressFormat.PNG);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		shadowOf(maker).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		Activity crop = mDevice.run();
		shadowOf(crop).clickMenuItem(R.id.action_done);
		mDevice.run();
		list = click(maker.getWindow().getDecorView().findViewById(R.id.action_button_done));

		Cursor row = list.getContentResolver().query(SkyPenProvider.CONTENT_FLASHICON_URI, null, null, null, null);
		assertEquals(1, row.getCount());
		row.moveToFirst();
		String frame = row.getString(row.getColumnIndex("flash_icon_path"));
		row.close();
		assertTrue(new File(SkyPenConst.SDCARD_PATH + SkyPenConst.DEFAULT_PATH + "/.flashicon/" + frame).isFile());

		assertEquals(edit, pick(list, R.id.clip_thumb_gridview, FlashIconInfo.mFlashIcon.length));
		click(edit.findViewById(R.id.ImgBtn_ImgAdd));
		assertEquals(edit, pick(click(edit.findViewById(R.id.Btn_SetFlashIcon)), R.id.clip_thumb_gridview, 0));
		List<AddImage> items = onPage(edit.findViewById(R.id.EditSubLayout), AddImage.class, new ArrayList<AddImage>());
		assertEquals(2, items.size());
		assertEquals(6, items.get(0).getItemTag());
		assertEquals(1, items.get(0).getImagePath().split(";").length);
		assertEquals(6, items.get(1).getItemTag());	// built in
		assertEquals(FlashIconInfo.mFlashIcon[0].length, items.get(1).getImagePath().split(";").length);
	}

	/**
	 * Image popup, map: the editor asks for location and opens the map screen; Back while it
	 * still searches returns to the editor with nothing placed. On a Wi-Fi-only device, with Wi-Fi
	 * up and a location fix, Done returns the map picture and the location, placed as a map item.
	 * The popup shows no paste or crop button: nothing handles them.
	 */
	@Test
	public void mapOfTheLocationIsPlaced() throws Exception {
		Activity edit = editor();
		ConnectivityManager net = (ConnectivityManager) edit.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(net).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		shadowOf(net).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);	// a Wi-Fi-only device
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(48.85);
		fix.setLongitude(2.35);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) edit.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

		click(edit.findViewById(R.id.ImgBtn_ImgAdd));
		assertEquals(View.GONE, edit.findViewById(R.id.Btn_SetClipBoard).getVisibility());
		assertEquals(View.GONE, edit.findViewById(R.id.Btn_Crop).getVisibility());
		assertTrue(click(edit.findViewById(R.id.Btn_Map)) instanceof SkyPenGetMap);
		SkyPenEditNoteTest.back(mDevice);	// the search polls on
		assertEquals(edit, mDevice.top());

		click(edit.findViewById(R.id.ImgBtn_ImgAdd));
		Activity map = click(edit.findViewById(R.id.Btn_Map));
		// the search polls until the geocoder answers or 15 s pass; no geocoder answers here
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
		assertEquals(edit, click(map.getWindow().getDecorView().findViewById(R.id.action_button_done)));

		List<AddImage> items = onPage(edit.findViewById(R.id.EditSubLayout), AddImage.class, new ArrayList<AddImage>());
		assertEquals(1, items.size());
		assertEquals(2, items.get(0).getItemTag());
		assertArrayEquals(new double[] {48.85, 2.35}, items.get(0).getLocation(), 0);
	}

	/**
	 * A text template (basic template 2, picked from the editor's menu) takes ink on the
	 * page; "convert to text" hands the strokes to the recogniser and puts its text on the page.
	 */
	@Test
	public void handwritingOnATextTemplateBecomesAText() throws Exception {
		Activity edit = editor();
		shadowOf(edit).clickMenuItem(R.id.action_addtemplate);
		assertEquals(edit, skipTutorial(pick(mDevice.run(), R.id.template_thumb_gridview, 2)));

		View page = edit.findViewById(R.id.EditSubLayout);
		int[] at = new int[2];
		page.getLocationInWindow(at);
		// two words on one line
		stroke(edit, at[0] + 60, at[1] + 250, at[0] + 110, at[1] + 290);
		stroke(edit, at[0] + 200, at[1] + 250, at[0] + 250, at[1] + 290);
		mDevice.run();
		shadowOf(edit).clickMenuItem(R.id.action_convertText);
		mDevice.run();

		List<AddText> texts = onPage(page, AddText.class, new ArrayList<AddText>());
		assertEquals(1, texts.size());
		assertEquals(2, texts.get(0).getTextString().split(" ").length);
	}
}
