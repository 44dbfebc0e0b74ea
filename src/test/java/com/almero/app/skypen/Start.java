/*
 * Launches the app from a launcher intent on a Robolectric Device and reports what the user would
 * meet: the activity class and title of the screen reached, any activities above it, every visible
 * AdapterView with the texts of each item, and a PNG picture of the window. Nothing is asserted.
 * The output comes from lists() and texts(), which walk the view tree depth first.
 */
package com.almero.app.skypen;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.almero.app.skypen.page.SkyPenLauncher;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app the way its users do, from the launcher activity, with Robolectric as the host:
 * `mvn -q test -Dtest=Start`. Prints the screen it reaches and what it lists, and saves a picture
 * of it as target/skypen-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		// MAIN with the LAUNCHER category and an explicit class is the intent a home-screen tap
		// sends, so SkyPenLauncher runs its own routing as it would for a user.
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), SkyPenLauncher.class);
		Device device = new Device();
		device.start(intent);
		// Index 0 is taken as the screen shown and the rest as opened over it; an empty list would
		// make get(0) throw.
		List<Activity> screens = device.screens();
		Activity screen = screens.get(0);

		System.out.println("Showing: " + screen.getClass().getName() + " \"" + screen.getTitle() + "\"");
		for (Activity open : screens.subList(1, screens.size())) {	// what the app opened over it
			System.out.println("Opened over it: " + open.getClass().getName() + " \"" + open.getTitle() + "\"");
		}
		// Only visible views are walked, so a hidden list is neither counted nor printed.
		List<AdapterView<?>> shown = lists(screen.getWindow().getDecorView(), new ArrayList<AdapterView<?>>());
		if (shown.isEmpty()) {
			System.out.println("No list shown (no notes or folders yet)");
		}
		for (AdapterView<?> list : shown) {
			System.out.println("List " + list.getClass().getSimpleName() + ": " + list.getCount() + " item(s)");
			for (int i = 0; i < list.getCount(); i++) {
				// Each item view is built anew from the adapter with no convertView, so rows that
				// are not laid out on screen are printed too; texts() flattens each row to one
				// line.
				System.out.println("  " + texts(list.getAdapter().getView(i, null, list), new StringBuilder()));
			}
		}
		View root = screen.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size; a width or height of zero would make
		// createBitmap throw.
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(picture));
		// The path is relative, so the file lands under the working directory; if no target
		// directory exists there, the FileOutputStream fails.
		File file = new File("target/skypen-start.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: " + file.getAbsolutePath());
	}

	/**
	 * The walk stops at any view that is not VISIBLE, so nothing under a hidden or gone parent is
	 * found. An AdapterView is added and its children are not searched, so a list nested inside a
	 * list is skipped. The same list is filled and returned, so callers can pass a new one inline.
	 */
	private static List<AdapterView<?>> lists(View view, List<AdapterView<?>> found) {
		if (view.getVisibility() != View.VISIBLE) {
			return found;
		}
		if (view instanceof AdapterView) {
			found.add((AdapterView<?>) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				lists(((ViewGroup) view).getChildAt(i), found);
			}
		}
		return found;
	}

	/**
	 * Appends the text of each visible, non-empty TextView in tree order, with " | " before all
	 * but the first; a row with a title "A" and a date "1/1" gives "A | 1/1". Visibility is
	 * checked on the TextView only, not on its parents.
	 */
	private static String texts(View view, StringBuilder out) {
		if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.getVisibility() == View.VISIBLE) {
			out.append(out.length() > 0 ? " | " : "").append(((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
		return out.toString();
	}
}
