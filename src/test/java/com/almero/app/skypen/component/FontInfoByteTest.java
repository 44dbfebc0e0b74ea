/*
 * Checks two routes into SkyPenDataNormalByte through Util.loadData. The first gives each field of
 * a text item's FontInfoByte its own value. It saves the item with Util.saveData beside an image
 * item and reads every field back, so a field that is dropped or shifted in the text form shows as
 * a mismatch. The second writes an old SkyPenDataNormal with Java serialisation under
 * mDataFileName[0]. It checks that loading converts the font and the handwriting bytes, deletes
 * that file and leaves a file under mDataFileName[1].
 */
package com.almero.app.skypen.component;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.almero.app.skypen.SkyPenConst;
import com.almero.app.skypen.common.Util;
import com.almero.app.skypen.data.fileinfo.SkyPenDataNormal;
import com.almero.app.skypen.data.fileinfo.SkyPenDataNormalByte;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FontInfoByteTest {

	/** A page's text item keeps its font through Util.saveData and Util.loadData. */
	@Test
	public void textItemFontSurvivesSaveAndLoad() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Context context = RuntimeEnvironment.getApplication();
		// The dir is not made beforehand, unlike in the second test; the test relies on saveData
		// succeeding without it.
		String dir = new File(context.getFilesDir(), "1700000000000").getPath();

		AddItemInfoByte text = new AddItemInfoByte();
		text.mType = 3;
		text.mTextString = "first\nsecond";
		text.mItemTag = 4;
		text.mFontInfo = new FontInfoByte();
		// Each font field gets a value unlike its default and unlike the others, so a swapped or
		// lost field cannot pass by chance.
		text.mFontInfo.mStyle = 2;
		text.mFontInfo.mSize = 20;
		text.mFontInfo.mColor = 0xff123456;
		text.mFontInfo.mColorType = 1;
		text.mFontInfo.mBold = true;
		text.mFontInfo.mUnderline = true;
		text.mFontInfo.mTrans = 0x80;
		text.mFontInfo.mBackFillColor = 0x40ff0000;
		text.mFontInfo.mBackLineSize = 3;
		text.mFontInfo.mBackLineColor = 0xff00ff00;
		// A second item follows with no font and its own mTrans of 0xfe, to show that the first
		// item's font block ends where it should.
		AddItemInfoByte image = new AddItemInfoByte();
		image.mImagePath = "a.png";
		image.mTrans = 0xfe;
		SkyPenDataNormalByte page = new SkyPenDataNormalByte();
		page.getAddItemInfo().add(text);
		page.getAddItemInfo().add(image);

		assertTrue(Util.saveData(context, dir, page, false, 0));
		SkyPenDataNormalByte loaded = (SkyPenDataNormalByte) Util.loadData(context, dir, 0);

		assertEquals(2, loaded.getAddItemInfo().size());
		AddItemInfoByte item = loaded.getAddItemInfo().get(0);
		FontInfoByte font = item.mFontInfo;
		assertEquals("first\nsecond", item.mTextString);
		assertEquals(2, font.mStyle);
		assertEquals(20, font.mSize);
		assertEquals(0xff123456, font.mColor);
		assertEquals(1, font.mColorType);
		assertEquals(true, font.mBold);
		// mItalic was never set, so false checks that bold and underline did not spill into it.
		assertEquals(false, font.mItalic);
		assertEquals(true, font.mUnderline);
		assertEquals(0x80, font.mTrans);
		assertEquals(0x40ff0000, font.mBackFillColor);
		assertEquals(3, font.mBackLineSize);
		assertEquals(0xff00ff00, font.mBackLineColor);
		// The lines after the font block still reach the item, and the next item has no font.
		assertEquals(4, item.mItemTag);
		// The image item must load with no font, even though the item before it had one.
		assertNull(loaded.getAddItemInfo().get(1).mFontInfo);
		assertEquals(0xfe, loaded.getAddItemInfo().get(1).mTrans);
	}

	/**
	 * A note saved in the old serialised form loads with its text font and handwriting image,
	 * and is written anew in the text form.
	 */
	@Test
	public void oldNoteLoadsItsFontAndHandwriting() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Context context = RuntimeEnvironment.getApplication();
		File dir = new File(context.getFilesDir(), "1600000000000");
		assertTrue(dir.mkdirs());

		// Built with the old classes and written straight to mDataFileName[0] with
		// ObjectOutputStream, which is the form loadData is expected to convert.
		SkyPenDataNormal old = new SkyPenDataNormal();
		AddItemInfo text = new AddItemInfo();
		text.mType = 3;
		text.mTextString = "old";
		text.mFontInfo = new FontInfo();
		text.mFontInfo.mSize = 18;
		text.mFontInfo.mColor = 0xff0000ff;
		text.mFontInfo.mItalic = true;
		old.mItemInfo.add(text);
		// Three marker bytes take the place of the handwriting image; only their survival is
		// checked.
		old.mWriteEditSrc.mImgByte = new byte[] { 1, 2, 3 };
		File oldFile = new File(dir, SkyPenConst.mDataFileName[0]);
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(oldFile));
		out.writeObject(old);
		out.close();

		SkyPenDataNormalByte loaded = (SkyPenDataNormalByte) Util.loadData(context, dir.getPath(), 0);

		FontInfoByte font = loaded.getAddItemInfo().get(0).mFontInfo;
		assertEquals("old", loaded.getAddItemInfo().get(0).mTextString);
		assertEquals(18, font.mSize);
		assertEquals(0xff0000ff, font.mColor);
		assertTrue(font.mItalic);
		// mBold was not set in the old font, so it must load as false while mItalic carries over.
		assertFalse(font.mBold);
		assertArrayEquals(new byte[] { 1, 2, 3 }, loaded.getHandDat().mImgByte);
		// After the load the old file is gone and a text-form file exists under mDataFileName[1],
		// so the next load reads the new form.
		assertFalse(oldFile.exists());
		assertTrue(new File(dir, SkyPenConst.mDataFileName[1]).exists());
	}
}
