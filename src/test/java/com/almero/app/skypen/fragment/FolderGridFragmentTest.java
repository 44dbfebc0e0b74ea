/*
 * Drives FolderGridFragment in a bare activity against provider rows made for the test: one folder
 * and two notes. A dynamic proxy records in mCalls every Callback method that is called, with its
 * prefix removed and its arguments attached. The test then checks the order and content of the
 * callbacks in normal mode and in delete mode, along with the fragment's counts, position and
 * selected id sets.
 */
package com.almero.app.skypen.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.almero.app.skypen.R;
import com.almero.app.skypen.SkyPenProvider;
import com.almero.app.skypen.data.SettingInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FolderGridFragmentTest {

	/**
	 * Each entry is the method name without onSketchpadFolderGridFragment plus Arrays.toString of
	 * its arguments, for example ItemClickCallBack[1, false].
	 */
	private final List<String> mCalls = new ArrayList<String>();

	/**
	 * Inserts a row with only a name into the given table and returns the new id parsed from the
	 * returned URI, narrowed to int.
	 */
	private static int insert(Uri uri, String name) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		return (int) ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver().insert(uri, values));
	}

	/**
	 * As SkyPenMain sets up its folder grid: the setters run before the fragment is attached, the
	 * callbacks tell folders from notes, and delete mode collects the checked ids.
	 */
	@Test
	public void reportsFoldersAndNotesAndSelectsInDeleteMode() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// mSort is static and so outlives other tests; setting it fixes the grid's note order to A
		// before B.
		SettingInfo.mSort = SettingInfo.MEMO_TITLE_SORT_ASC;	// notes by title, whatever sort an earlier run left
		int folder = insert(SkyPenProvider.CONTENT_FOLDER_URI, "F");
		insert(SkyPenProvider.CONTENT_URI, "A");
		int noteB = insert(SkyPenProvider.CONTENT_URI, "B");

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout frame = new FrameLayout(activity);
		frame.setId(R.id.folderFrameLayout);
		// The frame takes R.id.folderFrameLayout, the container that the fragment transaction
		// replaces.
		activity.setContentView(frame);
		FolderGridFragment fragment = new FolderGridFragment();
		fragment.setCallback((FolderGridFragment.Callback) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {FolderGridFragment.Callback.class}, (proxy, method, args) -> {
					mCalls.add(method.getName().replace("onSketchpadFolderGridFragment", "") + Arrays.toString(args));
					return null;
				}));
		// These setters run before the commit, so the fragment already has B's id and wide mode
		// when it first loads.
		fragment.setSketchId(noteB);
		fragment.setWideDisplay(true);		// a second tap finds the note shown beside the grid
		activity.getFragmentManager().beginTransaction().replace(R.id.folderFrameLayout, fragment, "grid").commit();
		shadowOf(Looper.getMainLooper()).idle();

		// folder F, then notes A and B by title
		assertEquals(3, fragment.getCount());
		assertEquals(1, fragment.getFolderCount());
		// Folder F sits at position 0, A at 1 and B at 2, so B's sketch id gives position 2, the
		// value InitCallBack reports.
		assertEquals(2, fragment.getCurrentPos());
		assertEquals("B", fragment.getSketchFileName(2));
		GridView grid = (GridView) activity.findViewById(R.id.sketch_list_grid);
		// Position 0 is the folder and is reported with its id. Position 1 is note A and is tapped
		// twice: the first tap reports false, the second true.
		grid.performItemClick(null, 0, 0);
		grid.performItemClick(null, 1, 1);
		grid.performItemClick(null, 1, 1);
		assertEquals(Arrays.asList("InitCallBack[2]", "ItemFolderClickCallBack[" + folder + ", false]",
				"ItemClickCallBack[1, false]", "ItemClickCallBack[1, true]"), mCalls);

		// In delete mode, taps check items instead of opening them. Position 0 adds the folder id
		// and position 2 adds B's id, each to its own set, and the check count covers both.
		fragment.setDelete(true);
		grid.performItemClick(null, 0, 0);
		grid.performItemClick(null, 2, 2);
		assertEquals(2, fragment.getCheckItemCount());
		assertEquals(Collections.singleton(noteB), fragment.getSelectedIds());
		assertEquals(Collections.singleton(folder), fragment.getFolderSelectedIds());
		assertEquals("SelectDoneUpdate[0]", mCalls.get(mCalls.size() - 1));
	}
}
