/*
 * Feeds a handwriting recogniser, set up as the editor sets it, with four strokes: three along the
 * top and one lower down. It checks that the text before the first comma splits into two lines,
 * with two words on the first line and one on the second. After clearInk, recognition gives an
 * empty string.
 */
package com.almero.app.skypen.hwr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Rect;

import com.cylazo.dhwr.DHWRService;
import com.cylazo.dhwr.Language;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DHWRServiceTest {

	/** Replays saved points as SkyPenEdit.convertTextAndNextMode does: x -1 ends a stroke. */
	static void replay(DHWRService hwr, int... points) {
		// Points come as x,y pairs. Any x not above zero ends the current stroke and its y is
		// ignored, so the array must have even length.
		for (int i = 0; i < points.length; i += 2) {
			if (points[i] > 0)
				hwr.addPoint((short) points[i], (short) points[i + 1]);
			else
				hwr.endStroke();
		}
	}

	@Test
	public void inkOnTwoLinesRecognisesIntoTwoLinesOfText() {
		DHWRService hwr = new DHWRService(true);
		// setAttribute(1) is expected to return false before setMode and setWritingArea have run.
		assertFalse(hwr.setAttribute(1));

		// As SkyPenEdit.initHwr sets it up.
		hwr.setMode(new ArrayList<Language>(Arrays.asList(Language.TYPE_KOREAN, Language.TYPE_NUMERIC,
				Language.TYPE_ENGLISH, Language.TYPE_PUNC)));
		hwr.setWritingArea(new Rect(0, 0, 800, 1200), 40);
		// Two words on the first line, one on the second.
		replay(hwr, 10, 10, 50, 50, -1, 0, 60, 10, 90, 50, -1, 0, 300, 10, 340, 50, -1, 0, 10, 200, 90, 240, -1, 0);
		hwr.setAttribute(1);
		String result = hwr.recognize();

		// Only the text before the first comma is split into lines; a result with no comma would
		// make indexOf return -1 and substring throw.
		String[] lines = result.substring(0, result.indexOf(",")).split("\n");
		assertEquals(2, lines.length);
		assertEquals(2, lines[0].split(" ").length);
		assertEquals(1, lines[1].split(" ").length);

		hwr.clearInk();
		assertEquals("", hwr.recognize());
	}
}
