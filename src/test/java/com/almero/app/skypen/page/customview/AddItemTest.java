/*
 * Tests the text and image items placed on a page. Each item is built as the editor builds it,
 * added to a 720x1280 RelativeLayout set as the activity's content, and laid out by hand. Editor
 * callbacks go to a dynamic proxy that records each call in mCalls and answers long-press queries
 * from mLongClick. Round trips go through saveAndLoad, and an item rebuilt from the loaded fields
 * is compared with the first. Touch tests send MotionEvents straight to an item and idle the main
 * looper after each one.
 */
package com.almero.app.skypen.page.customview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.almero.app.skypen.component.AddItemInfoByte;
import com.almero.app.skypen.component.FontInfoByte;
import com.almero.app.skypen.component.listener.AddImageListener;
import com.almero.app.skypen.component.listener.AddTextListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AddItemTest {
	/**
	 * The page size given to every item and used by layout(); the clamp to 720 - 260 below depends
	 * on it.
	 */
	private static final int PAGE_W = 720;
	private static final int PAGE_H = 1280;

	private final Activity mContext = Robolectric.buildActivity(Activity.class).setup().get();
	private final RelativeLayout mPage = new RelativeLayout(mContext);
	/** the editor's answers and the calls it got, by method name */
	private final List<String> mCalls = new ArrayList<String>();
	/**
	 * Answer the proxy gives for getLongclickState and getOtherItemLongClicked; a test sets it to
	 * act out a long press.
	 */
	private boolean mLongClick;

	@SuppressWarnings("unchecked")
	private <T> T editor(Class<T> type) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, new InvocationHandler() {
			@Override
			public Object invoke(Object proxy, Method method, Object[] args) {
				String name = method.getName();
				mCalls.add(name + (name.equals("editTextSelect") || name.equals("addItemLongClick") ? ":" + args[1] : ""));
				if (name.equals("getLongclickState") || name.equals("getOtherItemLongClicked")) {
					return mLongClick;
				}
				if (name.equals("getScreenZoomRate") || name.equals("getToolsbarHeight")) {
					return 1f;
				}
				return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
			}
		});
	}

	/** Builds a text the way SkyPenEdit.getNewText does. */
	private AddText newText(boolean editMode, String text, FontInfoByte font, int w, int h, float degree, int attr, int tag, boolean fixed) {
		AddText item = new AddText(mContext, PAGE_W, PAGE_H, w, h, editMode, text, font, degree, attr, tag, 0, fixed);
		item.setListener(editor(AddTextListener.class));
		// A zoom of 2 makes a drag move or resize the item by half the screen distance, as the
		// touch tests check.
		item.setScreenZoomRate(2f);
		return item;
	}

	private AddImage newImage(int w, int h, float degree, boolean editMode, int attr, int trans) {
		AddImage item = new AddImage(mContext, PAGE_W, PAGE_H, w, h, degree, editMode, attr, trans);
		item.setListener(editor(AddImageListener.class));
		item.setScreenZoomRate(2f);
		return item;
	}

	/**
	 * Sets the page as content only once, then idles the looper so posted work runs. It then
	 * measures and lays out the page at exactly 720x1280, so item sizes are final before they are
	 * read.
	 */
	private void layout() {
		if (mPage.getParent() == null) {
			mContext.setContentView(mPage, new ViewGroup.LayoutParams(PAGE_W, PAGE_H));
		}
		shadowOf(Looper.getMainLooper()).idle();
		mPage.measure(View.MeasureSpec.makeMeasureSpec(PAGE_W, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(PAGE_H, View.MeasureSpec.EXACTLY));
		mPage.layout(0, 0, PAGE_W, PAGE_H);
	}

	/** SkyPenEdit.getAddItemInfo, then the note's text form and back, as Util.saveData/loadData do. */
	private AddItemInfoByte saveAndLoad(AddItemParent item) {
		// Copies the fields the editor saves, with translation cut to int. Image or text fields
		// are chosen by the item's class.
		AddItemInfoByte info = new AddItemInfoByte();
		info.mType = item.getItemType();
		info.mCurrX = (int) item.getTranslationX();
		info.mCurrY = (int) item.getTranslationY();
		info.mWidth = item.getViewWidth();
		info.mHeight = item.getViewHeight();
		info.mDegree = item.getViewRotation();
		info.mItemAttr = item.getItemAttr();
		info.mItemTag = item.getItemTag();
		if (item instanceof AddImage) {
			info.mImagePath = ((AddImage) item).getImagePath();
			info.mLocation = ((AddImage) item).getLocation();
			info.mTrans = ((AddImage) item).getTransparency();
		} else {
			info.mTextString = ((AddText) item).getTextString();
			info.mFontInfo = ((AddText) item).getFontInfo();
			info.mChecked = ((AddText) item).getChecked();
			info.mDateInfo = ((AddText) item).getDateInfo();
		}
		AddItemInfoByte loaded = new AddItemInfoByte();
		// Writes the info in its text form, splits it into lines and reads them into a new object,
		// so only what the text form keeps comes back.
		loaded.saveTextData_1ToFileData(info.saveFileDataToTextData_1().split("\n"));
		return loaded;
	}

	private boolean touch(View item, int action, float x, float y) {
		// The event is built at time 0 in the item's own coordinates, then recycled after
		// dispatch. The looper is idled so posted handlers run before any check. Returns whether
		// the item took the event.
		MotionEvent ev = MotionEvent.obtain(0, 0, action, x, y, 0);
		boolean handled = item.dispatchTouchEvent(ev);
		ev.recycle();
		shadowOf(Looper.getMainLooper()).idle();
		return handled;
	}

	@Test
	public void savedTextLoadsBackAsItWas() {
		FontInfoByte font = new FontInfoByte();
		font.mStyle = 2;
		font.mSize = 20;
		font.mColor = 0xff3159bd;
		font.mBold = true;
		font.mUnderline = true;
		font.mTrans = 0x80;
		font.mBackFillColor = 0x40ff0000;
		font.mBackLineSize = 3;
		font.mBackLineColor = 0xff00ff00;
		AddText text = newText(false, "first line\nsecond", font, 300, RelativeLayout.LayoutParams.WRAP_CONTENT, 30f, 0, 1, false);
		text.setStartPos(150, 240, true);
		text.setChecked(true);
		mPage.addView(text);
		layout();
		// the editor's font object is the editor's own: later changes to it stay out of the item
		font.mSize = 8;
		font.mColor = 0;

		AddItemInfoByte info = saveAndLoad(text);
		mPage.removeAllViews();
		// Rebuilt only from the loaded fields, with fixed set to true and the last position flag
		// false.
		AddText loaded = newText(false, info.mTextString, info.mFontInfo, info.mWidth, info.mHeight, info.mDegree, info.mItemAttr, info.mItemTag, true);
		loaded.setStartPos(info.mCurrX, info.mCurrY, false);
		loaded.setChecked(info.mChecked);
		mPage.addView(loaded);
		layout();

		// A text item reports type 3.
		assertEquals(3, info.mType);
		assertEquals(150f, loaded.getTranslationX(), 0f);
		assertEquals(240f, loaded.getTranslationY(), 0f);
		assertEquals(text.getWidth(), loaded.getWidth());
		assertEquals(text.getHeight(), loaded.getHeight());
		assertEquals(30f, loaded.getViewRotation(), 0f);
		assertEquals("first line\nsecond", loaded.getTextString());
		assertTrue(loaded.getChecked());
		FontInfoByte back = loaded.getFontInfo();
		assertEquals(2, back.mStyle);
		assertEquals(20, back.mSize);
		assertEquals(0xff3159bd, back.mColor);
		assertTrue(back.mBold && back.mUnderline && !back.mItalic);
		assertEquals(0x80, back.mTrans);
		assertEquals(0x40ff0000, back.mBackFillColor);
		assertEquals(3, back.mBackLineSize);
		assertEquals(0xff00ff00, back.mBackLineColor);
		// The text color joins the font's alpha 0x80 with the RGB 0x3159bd, giving 0x803159bd.
		assertEquals(0x803159bd, loaded.getEditText().getCurrentTextColor());
	}

	@Test
	public void savedImageLoadsBackAsItWas() {
		AddImage image = newImage(260, 300, 0f, true, 0, 254);
		// a new image is kept inside the page
		image.setStartPos(800, 100);
		// At x 800 a 260-wide image would pass the right edge, so it is held at 720 - 260 = 460.
		assertEquals(PAGE_W - 260, image.getTranslationX(), 0f);
		image.setStartPos(300, 100);
		image.setImgAdd(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888), true);
		image.setItemTag(2);
		image.setImagePath("1700000000000.png");
		image.setLocation(new double[] { 37.5, 127.25 });
		image.setTransparency(128);
		mPage.addView(image);
		layout();
		// a drag on the resize square at the bottom-right corner makes the picture larger
		float right = image.getWidth() - image.getPaddingRight();
		float bottom = image.getHeight() - image.getPaddingBottom();
		touch(image, MotionEvent.ACTION_DOWN, right, bottom);
		touch(image, MotionEvent.ACTION_MOVE, right + 40, bottom + 60);
		touch(image, MotionEvent.ACTION_UP, right + 40, bottom + 60);
		layout();

		AddItemInfoByte info = saveAndLoad(image);
		mPage.removeAllViews();
		// Built with edit mode off, using the saved size, rotation, attributes and transparency.
		AddImage loaded = newImage(info.mWidth, info.mHeight, info.mDegree, false, info.mItemAttr, info.mTrans);
		loaded.setStartPos(info.mCurrX, info.mCurrY);
		loaded.setLocation(info.mLocation);
		loaded.setItemTag(info.mItemTag);
		loaded.setImagePath(info.mImagePath);
		mPage.addView(loaded);
		layout();

		assertEquals(0, info.mType);
		// At zoom 2 the 40 and 60 pixel drag grows the image by 20 and 30, to 280x330, and the
		// reload keeps that size.
		assertEquals(260 + 20, loaded.getWidth());
		assertEquals(300 + 30, loaded.getHeight());
		assertEquals(300f, loaded.getTranslationX(), 0f);
		assertEquals(100f, loaded.getTranslationY(), 0f);
		assertEquals("1700000000000.png", loaded.getImagePath());
		assertArrayEquals(new double[] { 37.5, 127.25 }, loaded.getLocation(), 0);
		assertEquals(128, loaded.getTransparency());
		assertEquals(2, loaded.getItemTag());
	}

	@Test
	public void onlyAnItemInEditModeTakesTouches() {
		AddText text = newText(false, "note", new FontInfoByte(), 300, RelativeLayout.LayoutParams.WRAP_CONTENT, 0f, 0, 0, true);
		text.setStartPos(100, 200, false);
		mPage.addView(text);
		layout();
		// A point 5 pixels inside the content area, past the frame's padding.
		float x = text.getPaddingLeft() + 5;
		float y = text.getPaddingTop() + 5;

		// outside edit mode the touch goes on to the pen and the item stays put
		assertFalse(touch(text, MotionEvent.ACTION_DOWN, x, y));
		assertEquals(100f, text.getTranslationX(), 0f);

		// the down event the editor sends again after a long press asks for edit mode
		mLongClick = true;
		// With mLongClick true, the down event must make the item call addItemLongClick with 3 as
		// its second argument.
		touch(text, MotionEvent.ACTION_DOWN, x, y);
		assertTrue(mCalls.contains("addItemLongClick:3"));
		mLongClick = false;

		// in edit mode a drag moves the item by the screen distance over the zoom (2)
		text.activateEditMode(true);
		mCalls.clear();
		// In edit mode the item takes the down event itself.
		assertTrue(touch(text, MotionEvent.ACTION_DOWN, x, y));
		touch(text, MotionEvent.ACTION_MOVE, x + 100, y + 60);
		touch(text, MotionEvent.ACTION_UP, x + 100, y + 60);
		// A drag of 100,60 at zoom 2 moves the item by 50,30, from 100,200 to 150,230.
		assertEquals(150, (int) text.getTranslationX());
		assertEquals(230, (int) text.getTranslationY());
		assertTrue(mCalls.contains("addItemClickCheck"));
		assertFalse(mCalls.contains("editTextSelect:1"));
		// and never past the page's edge
		touch(text, MotionEvent.ACTION_DOWN, x, y);
		// Dragged 1000 pixels to the left, it stops at x 0.
		touch(text, MotionEvent.ACTION_MOVE, x - 1000, y);
		touch(text, MotionEvent.ACTION_UP, x - 1000, y);
		assertEquals(0f, text.getTranslationX(), 0f);

		// a tap starts typing; leaving edit mode ends it
		touch(text, MotionEvent.ACTION_DOWN, x, y);
		touch(text, MotionEvent.ACTION_UP, x, y);
		// A tap with no movement in edit mode calls editTextSelect with 1.
		assertTrue(mCalls.contains("editTextSelect:1"));
		text.setInputMode(true);
		assertTrue(text.getEditText().isFocusable());
		// while typing, a tap on the text field still holds the item and shows the cursor handle
		mCalls.clear();
		touch(text, MotionEvent.ACTION_DOWN, x, y);
		touch(text, MotionEvent.ACTION_UP, x, y);
		assertTrue(mCalls.contains("addItemClickCheck"));
		assertTrue(mCalls.contains("showCenterHandle"));
		text.activateEditMode(false);
		assertFalse(text.getInputMode());
		assertFalse(text.getEditText().isFocusable());

		// the circle above the frame turns the item
		text.activateEditMode(true);
		// The rotate handle is sought in the padding above the content, at the horizontal centre,
		// a third of the top padding down.
		float cx = text.getWidth() / 2f;
		float cy = text.getPaddingTop() / 3f;
		touch(text, MotionEvent.ACTION_DOWN, cx, cy);
		// The drag goes right by the item's height and down by half of it, and the item must end
		// up turned between 45 and 135 degrees.
		touch(text, MotionEvent.ACTION_MOVE, cx + text.getHeight(), cy + text.getHeight() / 2f);
		touch(text, MotionEvent.ACTION_UP, cx + text.getHeight(), cy + text.getHeight() / 2f);
		assertTrue(text.getViewRotation() > 45f && text.getViewRotation() < 135f);
	}

	@Test
	public void viewerReportsOnlyTheUsersCheck() {
		// A viewer-mode item, with edit mode off, whose listener records each check change it
		// reports.
		AddText text = new AddText(mContext, PAGE_W, PAGE_H, 300, RelativeLayout.LayoutParams.WRAP_CONTENT, false, "buy milk",
				new FontInfoByte(), 0f, 0, 1, 1, true);
		final List<Boolean> checks = new ArrayList<Boolean>();
		text.setViewListener(new AddText.ViewListener() {
			@Override
			public void onTextCheckChanged(RelativeLayout item, boolean checked) {
				checks.add(checked);
			}

			@Override
			public boolean getTextInsertMode() {
				return false;
			}
		});
		text.setChecked(true);
		mPage.addView(text);
		layout();

		// the box takes the viewer's tap; the text itself lets the page scroll
		View box = ((ViewGroup) text.getChildAt(0)).getChildAt(0);
		// The centre of the check box, the first child of the item's first child, offset by the
		// item's padding.
		float x = text.getPaddingLeft() + box.getWidth() / 2f;
		float y = text.getPaddingTop() + box.getHeight() / 2f;
		// The down on the box is taken by the item.
		assertTrue(touch(text, MotionEvent.ACTION_DOWN, x, y));
		touch(text, MotionEvent.ACTION_UP, x, y);
		// A down near the right edge lands on the text and is not taken, so the event goes on to
		// the page.
		assertFalse(touch(text, MotionEvent.ACTION_DOWN, text.getWidth() - text.getPaddingRight() - 2, y));

		// The earlier setChecked(true) is not reported; only the tap's change, to false, is
		// recorded.
		assertEquals(1, checks.size());
		assertFalse(checks.get(0));
		assertFalse(text.getChecked());
	}
}
