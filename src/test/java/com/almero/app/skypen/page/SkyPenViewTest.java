package com.almero.app.skypen.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.almero.app.skypen.Device;
import com.almero.app.skypen.R;
import com.almero.app.skypen.common.Util;
import com.almero.app.skypen.fragment.SkyPenViewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The viewer, opened from the main list with the extras SkyPenMain sends (FIRST_PGAE_INDEX, INDEX). */
@RunWith(RobolectricTestRunner.class)
public class SkyPenViewTest {

	static SkyPenViewFragment page(SkyPenView view) {
		return (SkyPenViewFragment) view.getFragmentManager().findFragmentByTag(SkyPenView.VIEW_FRAGMENT_KEY);
	}

	@Test
	public void showsTheTappedNoteAndItsFavoriteButtonTogglesTheRow() throws Exception {
		int id = Notes.save();
		Device device = new Device();
		SkyPenView view = Notes.view(device);

		assertEquals(id, page(view).getCurrentId());
		assertEquals(Util.getDirNameById(view, id) + "/MemoView.jpg", page(view).getCurrentImagePath());
		View favorite = view.findViewById(R.id.ImgBtn_Favorit);
		favorite.performClick();
		device.run();
		assertEquals(1, Util.getFavoriteState(view, id));
		favorite.performClick();
		device.run();
		assertEquals(0, Util.getFavoriteState(view, id));
	}
}
