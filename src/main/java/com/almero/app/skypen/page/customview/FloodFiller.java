package com.almero.app.skypen.page.customview;

import android.graphics.Bitmap;

import java.util.ArrayDeque;

/**
 * Paint bucket of DrawPen. Fills the area around a point whose pixels match the target color
 * within the tolerance, and writes the replacement color into the given bitmap in place.
 */
public class FloodFiller {
	private Bitmap mBitmap;
	private int mTargetColor;
	private int mReplacementColor;
	private int mTolerance = 0;

	private int mWidth;
	private int mHeight;
	private int[] mPixels;
	private boolean[] mChecked;

	public FloodFiller(Bitmap bitmap, int targetColor, int replacementColor) {
		mBitmap = bitmap;
		mTargetColor = targetColor;
		mReplacementColor = replacementColor;
	}

	/**
	 * Largest difference allowed in each of the alpha, red, green and blue channels.
	 */
	public void setTolerance(int tolerance) {
		mTolerance = tolerance;
	}

	/**
	 * Scanline fill: each queued pixel is widened to its whole run in the row, and the matching
	 * runs just above and below that run are queued in turn.
	 */
	public void floodFill(int x, int y) {
		mWidth = mBitmap.getWidth();
		mHeight = mBitmap.getHeight();
		mPixels = new int[mWidth * mHeight];
		mChecked = new boolean[mWidth * mHeight];
		mBitmap.getPixels(mPixels, 0, mWidth, 0, 0, mWidth, mHeight);

		ArrayDeque<Integer> queue = new ArrayDeque<Integer>();
		queue.add(y * mWidth + x);

		while (!queue.isEmpty()) {
			int index = queue.poll();
			if (!isFillable(index)) {
				continue;
			}
			int rowStart = index - index % mWidth;
			int left = index;
			int right = index;
			while ((left > rowStart) && isFillable(left - 1)) {
				left--;
			}
			while ((right < rowStart + mWidth - 1) && isFillable(right + 1)) {
				right++;
			}
			for (int i = left; i <= right; i++) {
				mPixels[i] = mReplacementColor;
				mChecked[i] = true;
			}
			if (rowStart > 0) {
				queueRuns(left - mWidth, right - mWidth, queue);
			}
			if (rowStart + mWidth < mPixels.length) {
				queueRuns(left + mWidth, right + mWidth, queue);
			}
		}

		mBitmap.setPixels(mPixels, 0, mWidth, 0, 0, mWidth, mHeight);
		mPixels = null;
		mChecked = null;
	}

	private void queueRuns(int from, int to, ArrayDeque<Integer> queue) {
		boolean inRun = false;
		for (int i = from; i <= to; i++) {
			if (isFillable(i)) {
				if (!inRun) {
					queue.add(i);
					inRun = true;
				}
			} else {
				inRun = false;
			}
		}
	}

	private boolean isFillable(int index) {
		if (mChecked[index]) {
			return false;
		}
		int color = mPixels[index];
		for (int shift = 0; shift < 32; shift += 8) {
			int diff = ((color >>> shift) & 0xFF) - ((mTargetColor >>> shift) & 0xFF);
			if ((diff > mTolerance) || (-diff > mTolerance)) {
				return false;
			}
		}
		return true;
	}
}
