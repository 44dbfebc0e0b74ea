/*
 * Exercises AddVideo through touches, playback state and a save-and-load round trip, with Host
 * standing in for the editor. setUp writes an empty clip.mp4 in the cache directory and registers
 * a 60000 ms duration for its path with ShadowMediaPlayer, so the shadow player can prepare it
 * without real media. The tests tell a drag from a tap in and out of edit mode, and keep a paused
 * position across stopPlaying and resumePlaying. They also check the order of the other-media and
 * full-size checks on a tap, and rebuild an item from AddVideoInfo's text form.
 */
package com.almero.app.skypen.page.customview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.almero.app.skypen.R;
import com.almero.app.skypen.common.Util;
import com.almero.app.skypen.component.AddVideoInfo;
import com.almero.app.skypen.component.listener.AddVideoListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The video item as the editor drives it: built like SkyPenEdit.getNewVideo on a 1000 x 1600
 * page, answered by a host that stands for the editor's AddVideoListener.
 */
@RunWith(RobolectricTestRunner.class)
public class AddVideoTest {

	/**
	 * fullSize and otherMedia pick the answers the item gets, while fullSizeCalls and toasts
	 * record what it asked for.
	 */
	static class Host implements AddVideoListener {
		boolean fullSize;
		int otherMedia;
		int fullSizeCalls;
		List<Integer> toasts = new ArrayList<Integer>();

		public void videoTemplateSelect(RelativeLayout video) {}
		public void videoTemplateDelete(RelativeLayout video) {}
		public void videoTemplateClickCheck(RelativeLayout video, boolean clicked) {}
		/**
		 * Counting calls shows whether a tap got as far as the outside-player check.
		 */
		public boolean checkFullSizePlay(String filePath) { fullSizeCalls++; return fullSize; }
		/**
		 * Any non-zero value the test sets here reports other media playing; with 2 the tap ends
		 * in a toast before checkFullSizePlay.
		 */
		public int mediaPlayingCheck(int type, RelativeLayout media) { return otherMedia; }
		public void addItemLongClick(RelativeLayout view, int type, int x, int y) {}
		public float getScreenZoomRate() { return 1.0f; }
		public void callToast(int resId) { toasts.add(resId); }
		public boolean getSettingPopupState() { return false; }
	}

	private Activity mActivity;
	private FrameLayout mPage;
	private Host mHost = new Host();
	private File mFile;

	@Before
	public void setUp() throws Exception {
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
		mPage = new FrameLayout(mActivity);
		mActivity.setContentView(mPage);
		mFile = new File(mActivity.getCacheDir(), "clip.mp4");
		new FileOutputStream(mFile).close();
		// MediaInfo takes the duration and a preparation delay, so this clip lasts 60000 ms and
		// prepares at once.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mFile.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	private AddVideo newVideo(boolean editMode) {
		// The 1000 x 1600 page, 400 x 300 size, 60000 duration, size 1234L and name are the values
		// the round-trip test later reads back.
		AddVideo video = new AddVideo(mActivity, 1000, 1600, 400, 300, 60000, editMode, 1.0f, 0, 0, 0, 1234L, "clip.mp4");
		video.setFocusable(false);
		video.setListener(mHost);
		video.setScreenZoomRate(1.0f);
		video.setVideoFile(mFile.getAbsolutePath());
		mPage.addView(video);
		return video;
	}

	/**
	 * A MOVE is sent only when the end point differs, so a tap is a bare DOWN and UP at one point.
	 */
	private void touch(AddVideo video, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		video.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		if (x0 != x1 || y0 != y1) {
			video.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x1, y1, 0));
		}
		video.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	private void tap(AddVideo video) {
		touch(video, 500, 500, 500, 500);
	}

	@Test
	public void editModeMovesTheItemAndOnlyOutsideItATapPlays() {
		AddVideo video = newVideo(true);
		// a new item is kept inside the page
		video.setStartPos(900, 1500);
		// Idling runs the posted placement; the start position is clamped so the item fits the
		// page: 1000 - 400 = 600 and 1600 - 300 = 1300.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(600, video.getTranslationX(), 0);
		assertEquals(1300, video.getTranslationY(), 0);

		// A drag of (-100, -60) moves the item from (600, 1300) to (500, 1240), with a tolerance
		// of one pixel.
		touch(video, 500, 500, 400, 440);
		assertEquals(500, video.getTranslationX(), 1);
		assertEquals(1240, video.getTranslationY(), 1);
		// In edit mode a tap neither asks the host nor starts playback.
		tap(video);
		assertEquals(0, mHost.fullSizeCalls);
		assertFalse(video.isPlayingNow());

		video.activateEditMode(false);
		assertFalse(video.getEditMode());
		// Out of edit mode the same drag leaves x at 500, and the tap now asks the host once and
		// plays, in state 2.
		touch(video, 500, 500, 400, 440);
		assertEquals(500, video.getTranslationX(), 1);
		tap(video);
		assertEquals(1, mHost.fullSizeCalls);
		assertEquals(2, video.getVideoState());
		assertTrue(video.isPlayingNow());
	}

	@Test
	public void thePausedPositionOutlivesAHaltAndResumesThere() {
		AddVideo video = newVideo(false);
		tap(video);
		// The shadow player advances with the looper clock, so 5000 ms of idling puts it near 5000
		// ms before the pausing tap gives state 3.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
		tap(video);
		assertEquals(3, video.getVideoState());

		// what the editor does on pause: keep the position of state 2 or 3, then halt
		int saved = video.getNowPosition();
		assertEquals(5000, saved, 100);
		// stopPlaying resets the position to 0, so the saved value is the only record of where
		// playback was.
		video.stopPlaying();
		assertFalse(video.isPlayingNow());
		assertEquals(0, video.getNowPosition());

		// Resuming restores the paused state at the saved position without playing; the next tap
		// plays on from there, about 5000 + 2000 = 7000 ms.
		video.resumePlaying(saved);
		assertEquals(3, video.getVideoState());
		assertEquals(saved, video.getNowPosition());
		tap(video);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertEquals(2, video.getVideoState());
		assertEquals(saved + 2000, video.getNowPosition(), 100);
	}

	@Test
	public void aTapChecksOtherMediaThenTheOutsidePlayer() {
		AddVideo video = newVideo(false);
		mHost.otherMedia = 2;
		tap(video);
		assertEquals(0, mHost.fullSizeCalls);
		assertEquals(Integer.valueOf(R.string.playing_state), mHost.toasts.get(0));

		// handed to an outside player: play stays off until the editor's result 22 turns it on
		mHost.otherMedia = 0;
		mHost.fullSize = true;
		// The first tap goes to the outside player; the second neither asks the host again nor
		// plays while play is disabled.
		tap(video);
		tap(video);
		assertEquals(1, mHost.fullSizeCalls);
		assertFalse(video.isPlayingNow());
		video.setPlayEnable(true);
		tap(video);
		// After setPlayEnable(true) a tap reaches the host check again, so the count rises to 2.
		assertEquals(2, mHost.fullSizeCalls);
	}

	@Test
	public void whatTheEditorSavesLoadsBackInPlace() throws Exception {
		AddVideo video = newVideo(false);
		video.setPos(120, 340);
		video.setVideoThumbnail(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
		// Idling lets the pending layout run, so getWidth and getHeight give the 400 x 300 that is
		// saved.
		shadowOf(Looper.getMainLooper()).idle();

		// SkyPenEdit.getAddVideoInfo, then the data file's text form and back
		AddVideoInfo info = new AddVideoInfo();
		info.mVideoPath = video.getVideoFilePath();
		info.mThumbByte = Util.bitmap2Byte(video.getVideoThumnail());
		info.mCurrX = (int) video.getTranslationX();
		info.mCurrY = (int) video.getTranslationY();
		info.mWidth = video.getWidth();
		info.mHeight = video.getHeight();
		info.mDuration = video.getDuration();
		info.mSize = video.getVideoSize();
		info.mVideoName = video.getVideoFileName();
		info.mVideoAdded = true;
		// The same directory, with its trailing slash, is given to both save and load; the text is
		// split into lines for the loader.
		String dir = mActivity.getCacheDir().getAbsolutePath() + "/";
		AddVideoInfo loaded = new AddVideoInfo();
		loaded.saveTextData_1ToFileData(dir, info.saveFileDataToTextData_1(dir).split("\n"));

		// Rebuilt from the loaded fields, as the editor would rebuild it, then checked against
		// what was saved.
		AddVideo back = new AddVideo(mActivity, 1000, 1600, loaded.mWidth, loaded.mHeight, loaded.mDuration, false, 1.0f, 0, 0,
				loaded.mTag, loaded.mSize, loaded.mVideoName);
		back.setPos(loaded.mCurrX, loaded.mCurrY);
		back.setVideoFile(loaded.mVideoPath);
		back.setVideoThumbnail(Util.byte2Bitmap(loaded.mThumbByte));
		assertEquals(120, back.getTranslationX(), 0);
		assertEquals(340, back.getTranslationY(), 0);
		assertEquals(400, loaded.mWidth);
		assertEquals(60000, back.getDuration());
		assertEquals(1234L, back.getVideoSize());
		assertEquals("clip.mp4", back.getVideoFileName());
		assertEquals(mFile.getAbsolutePath(), back.getVideoFilePath());
		assertNotNull(back.getVideoThumnail());
	}
}
