/*
 * Inserts notes straight into the provider, four in folder 7 and one in folder 8. For each of five
 * values of the static SettingInfo.mSort, it opens the join list for the first note and compares
 * the adapter's note ids with the expected order. Only rows are written; no page files exist.
 */
package com.almero.app.skypen.page;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;

import com.almero.app.skypen.R;
import com.almero.app.skypen.SkyPenProvider;
import com.almero.app.skypen.adapter.FolderGridAdapter;
import com.almero.app.skypen.data.SettingInfo;
import com.almero.app.skypen.page.customview.AutoScrollGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SkyPenJoinListTest {

	/**
	 * The notes of the folder, but not the note joined into, in the order that SettingInfo.mSort
	 * names: by title, by date, by favorite.
	 */
	@Test
	public void listsTheFolderInTheSortOrder() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// The note joined into is the one the list leaves out.
		int target = insertNote("A target", 7, 500, false);
		int b = insertNote("b", 7, 300, true);
		int c = insertNote("C", 7, 100, false);
		int d = insertNote("d", 7, 200, false);
		// A note of folder 8, which never appears in folder 7's list.
		insertNote("a elsewhere", 8, 400, false);

		// Each entry's first number is the sort value and the rest are the expected ids. With 16
		// the order c, d, b follows the dates 100, 200, 300, and 17 reverses it to b, d, c. Value
		// 0 gives b, C, d by title regardless of case, and 1 gives the reverse.
		int[][] sorts = {{0, b, c, d}, {1, d, c, b}, {16, c, d, b}, {17, b, d, c}, {33, b}};
		for (int[] sort : sorts) {
			// The static sort is set before each screen is built.
			SettingInfo.mSort = sort[0];
			Intent intent = new Intent(app, SkyPenJoinList.class)
					.putExtra("FIRST_PGAE_INDEX", target).putExtra("FOLDER_INDEX", 7);
			SkyPenJoinList activity = Robolectric.buildActivity(SkyPenJoinList.class, intent).setup().get();
			FolderGridAdapter adapter = (FolderGridAdapter) ((AutoScrollGridView) activity
					.findViewById(R.id.sketch_list_grid)).getAdapter();
			// With 33 only the first place is checked: b is the only favorite, and c and d tie.
			int[] got = new int[sort[0] == 33 ? 1 : adapter.getCount()];
			for (int i = 0; i < got.length; i++) {
				got[i] = adapter.getSketchId(i);
			}
			assertArrayEquals("sort " + sort[0], java.util.Arrays.copyOfRange(sort, 1, sort.length), got);
		}
	}

	private static int insertNote(String name, int folder, long date, boolean favorite) {
		ContentValues values = new ContentValues();
		values.put("dir", "/nowhere/" + name);
		values.put("name", name);
		values.put("folder_id", folder);
		values.put("date", date);
		values.put("Favorite_Tag", favorite);
		return (int) ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver()
				.insert(SkyPenProvider.CONTENT_URI, values));
	}
}
