package com.almero.app.skypen.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ImageEffectUtilTest {

	/**
	 * Each of the nine effects of the editor's effect popup gives a new bitmap of the same size
	 * that differs from the source, and leaves the source as it was.
	 */
	@Test
	public void everyEffectChangesANewBitmap() {
		int w = 48, h = 48;
		Bitmap src = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				src.setPixel(x, y, Color.rgb(x * 5, y * 5, ((x / 6 + y / 6) % 2) * 200 + 30));
			}
		}
		int[] before = pixels(src);

		for (int effect = 0; effect < 9; effect++) {
			Bitmap result = ImageEffectUtil.getImageEffect(src, effect);
			assertNotSame(src, result);
			assertEquals(w, result.getWidth());
			assertEquals(h, result.getHeight());
			assertFalse("effect " + effect, Arrays.equals(before, pixels(result)));
		}
		assertEquals(Arrays.toString(before), Arrays.toString(pixels(src)));

		int gray = ImageEffectUtil.getImageEffect(src, 0).getPixel(10, 20);
		assertEquals(Color.red(gray), Color.green(gray));
		assertEquals(Color.green(gray), Color.blue(gray));
		int negative = ImageEffectUtil.getImageEffect(src, 2).getPixel(10, 20);
		assertEquals(255 - Color.red(src.getPixel(10, 20)), Color.red(negative));
		// emboss lifts edges off a mid grey: a flat photo comes out mid grey, not white
		Bitmap flat = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		flat.eraseColor(Color.rgb(200, 200, 200));
		assertEquals(Color.rgb(128, 128, 128), ImageEffectUtil.getImageEffect(flat, 6).getPixel(4, 4));
	}

	private static int[] pixels(Bitmap bitmap) {
		int[] p = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(p, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		return p;
	}
}
