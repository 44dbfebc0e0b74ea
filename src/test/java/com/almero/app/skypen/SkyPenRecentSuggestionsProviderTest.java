package com.almero.app.skypen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.SearchView;

import com.almero.app.skypen.page.Notes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SkyPenRecentSuggestionsProviderTest {

	/** A search submitted in the main screen's SearchView comes back as a suggestion for its first letters. */
	@Test
	public void submittedSearchIsSuggestedAgain() throws Exception {
		Device device = new Device();
		Activity main = Notes.main(device);
		SearchView search = (SearchView) shadowOf(main).getOptionsMenu().findItem(R.id.action_search).getActionView();
		search.setQuery("trip", true);

		// as SearchView asks the searchable's suggestion authority (res/xml/searchable.xml)
		Uri suggest = Uri.parse("content://" + main.getPackageName() + ".SkyPenRecentSuggestionsProvider/"
				+ SearchManager.SUGGEST_URI_PATH_QUERY);
		for (int i = 0; i < 50; i++) {
			try (Cursor found = main.getContentResolver().query(suggest, null, " ?", new String[] {"tr"}, null)) {
				if (found.getCount() > 0) {
					found.moveToFirst();
					assertEquals("trip", found.getString(found.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
					return;
				}
			}
			Thread.sleep(50);	// the query is saved on a worker thread
			shadowOf(Looper.getMainLooper()).idle();
		}
		throw new AssertionError("no suggestion");
	}
}
