package com.almero.app.skypen.page.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.almero.app.skypen.common.Util;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

import java.util.Random;

/**
 * Crop view of SkyPenCrop. It shows the image fitted in the view and takes a freehand (mode 1) or
 * square (mode 2) selection, kept in image pixels. saveCropBitmap writes the selected part with
 * the chosen effect as a PNG: 0 cut, 1 rive (torn edge), 2 pinking (zig-zag edge), 3 blurred edge,
 * 4 mask and frame, 5 detect. In detect mode a freehand loop seeds an object detection that runs
 * in the background; each detection adds to the detected area, and the eraser takes parts away.
 */
public class CropPen extends View {
	private static boolean LOG = false;
	private static String TAG = "CropPen";

	/**
	 * Longest side of the image copy that detection runs on, and its number of iterations.
	 */
	private static final int DETECT_SIZE = 400;
	private static final int DETECT_ITERATION = 3;
	private static final int DETECT_COLOR = 0x6633B5E5;

	private Bitmap mBitmap;
	/**
	 * Where the image is drawn in the view, and mScale view pixels per image pixel.
	 */
	private RectF mImageRect = new RectF();
	private float mScale = 1.0f;
	private Matrix mImageMatrix = new Matrix();

	// 1 cut, 2 square
	private int mMode = 1;
	// 0 cut, 1 rive, 2 pinking, 3 blur, 4 mask, 5 detect
	private int mEffect = 0;
	private Bitmap mFrame;
	private Bitmap mMask;

	/**
	 * The stroke being drawn and the last finished selection, both in image pixels.
	 */
	private Path mPath = new Path();
	private Path mSelection = new Path();
	private Path mDrawPath = new Path();
	private float mX, mY;
	private float mStartX, mStartY;
	private boolean mTouchMode = false;
	private boolean mRecoding = false;
	private boolean mEnableDraw = true;
	private boolean mActivityState = true;

	/**
	 * Detected area, opaque where selected, at detection size.
	 */
	private Bitmap mDetectMask;
	private Canvas mDetectCanvas;
	private boolean mDetection = false;
	private boolean mEraseMode = false;
	private int mEraseWidth = 20;

	private Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private Paint mLinePaint;
	private Paint mDashPaint;
	private Paint mErasePaint;
	private Paint mDetectPaint;

	public CropPen(Context context) {
		super(context);

		mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mLinePaint.setStyle(Paint.Style.STROKE);
		mLinePaint.setStrokeWidth(2);
		mLinePaint.setColor(Color.BLACK);

		mDashPaint = new Paint(mLinePaint);
		mDashPaint.setColor(Color.WHITE);
		mDashPaint.setPathEffect(new DashPathEffect(new float[] { 8, 8 }, 0));

		mErasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mErasePaint.setStyle(Paint.Style.STROKE);
		mErasePaint.setStrokeCap(Paint.Cap.ROUND);
		mErasePaint.setStrokeJoin(Paint.Join.ROUND);
		mErasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

		mDetectPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		mDetectPaint.setColorFilter(new PorterDuffColorFilter(DETECT_COLOR, PorterDuff.Mode.SRC_IN));
	}

	/**
	 * The image stays the caller's; null only drops the reference.
	 */
	public void setImageBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
		layoutImage();
		invalidate();
	}

	public void setUpCrop(int mode) {
		mMode = mode;
		resetDrawing();
		mSelection.reset();
		mRecoding = false;
	}

	public void setEffect(int effect, int frameRes, int maskRes) {
		mEffect = effect;
		if (mEffect == 4) {
			setEffectMask(frameRes, maskRes);
		}
		invalidate();
	}

	/**
	 * frameRes is drawn over the cut, maskRes gives its shape through its alpha.
	 */
	public void setEffectMask(int frameRes, int maskRes) {
		if (mFrame != null) {
			mFrame.recycle();
		}
		if (mMask != null) {
			mMask.recycle();
		}
		mFrame = BitmapFactory.decodeResource(getResources(), frameRes);
		mMask = BitmapFactory.decodeResource(getResources(), maskRes);
		invalidate();
	}

	public void setDrawing(boolean bSet) {
		mEnableDraw = bSet;
	}

	/**
	 * Drops the stroke in progress; the last finished selection stays.
	 */
	public void resetDrawing() {
		mTouchMode = false;
		mPath.reset();
		invalidate();
	}

	public void setEraseMode(boolean set) {
		mEraseMode = set;
		resetDrawing();
	}

	public void setEraseWidth(int width) {
		mEraseWidth = width;
	}

	public void clearAllDetect() {
		if (mDetectMask != null) {
			mDetectMask.recycle();
			mDetectMask = null;
			mDetectCanvas = null;
		}
		invalidate();
	}

	public boolean isDetection() {
		return mDetection;
	}

	/**
	 * True when there is something to crop: a detected area in detect mode, else a selection.
	 */
	public boolean getRecoding() {
		return (mEffect == 5) ? (mDetectMask != null) : mRecoding;
	}

	public void setForeground(boolean state) {
		mActivityState = state;
	}

	/**
	 * Releases the view's own bitmaps. The image belongs to the caller and is not recycled.
	 */
	public void clearBitmap() {
		mBitmap = null;
		if (mFrame != null) {
			mFrame.recycle();
			mFrame = null;
		}
		if (mMask != null) {
			mMask.recycle();
			mMask = null;
		}
		clearAllDetect();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		layoutImage();
	}

	/**
	 * Fits the image in the view, centred with its aspect ratio kept.
	 */
	private void layoutImage() {
		if ((mBitmap == null) || (getWidth() == 0) || (getHeight() == 0)) {
			return;
		}
		mScale = Math.min((float) getWidth() / mBitmap.getWidth(), (float) getHeight() / mBitmap.getHeight());
		float w = mBitmap.getWidth() * mScale;
		float h = mBitmap.getHeight() * mScale;
		mImageRect.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
		mImageMatrix.setScale(mScale, mScale);
		mImageMatrix.postTranslate(mImageRect.left, mImageRect.top);
	}

	private boolean isErasing() {
		return (mEffect == 5) && mEraseMode;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if ((mBitmap == null) || mBitmap.isRecycled()) {
			return;
		}
		canvas.drawBitmap(mBitmap, null, mImageRect, mBitmapPaint);

		if ((mEffect == 5) && (mDetectMask != null)) {
			canvas.drawBitmap(mDetectMask, null, mImageRect, mDetectPaint);
		}

		if ((mEffect == 4) && (mFrame != null) && mRecoding) {
			RectF bounds = new RectF();
			mSelection.computeBounds(bounds, true);
			mImageMatrix.mapRect(bounds);
			canvas.drawBitmap(mFrame, null, bounds, mBitmapPaint);
		}

		if (isErasing()) {
			if (mTouchMode) {
				float[] point = { mX, mY };
				mImageMatrix.mapPoints(point);
				canvas.drawCircle(point[0], point[1], mEraseWidth / 2, mLinePaint);
			}
		} else {
			mDrawPath.set(mTouchMode ? mPath : mSelection);
			mDrawPath.transform(mImageMatrix);
			canvas.drawPath(mDrawPath, mLinePaint);
			canvas.drawPath(mDrawPath, mDashPaint);
		}
	}

	/**
	 * Touches are taken in image pixels, kept inside the image. Nothing is drawn while drawing is
	 * off (drag mode), in the background, or while a detection runs.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if ((mBitmap == null) || !mEnableDraw || !mActivityState || mDetection) {
			return false;
		}
		float x = Math.max(0, Math.min(mBitmap.getWidth(), (event.getX() - mImageRect.left) / mScale));
		float y = Math.max(0, Math.min(mBitmap.getHeight(), (event.getY() - mImageRect.top) / mScale));

		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				touch_start(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				if (mTouchMode) {
					touch_move(x, y);
				}
				break;
			case MotionEvent.ACTION_UP:
				touchActionUp(true);
				break;
			case MotionEvent.ACTION_CANCEL:
				resetDrawing();
				break;
		}
		invalidate();
		return true;
	}

	private void touch_start(float x, float y) {
		mTouchMode = true;
		mStartX = mX = x;
		mStartY = mY = y;
		mPath.reset();
		mPath.moveTo(x, y);
		if (isErasing()) {
			eraseDetect(x, y);
		}
	}

	private void touch_move(float x, float y) {
		if (isErasing()) {
			eraseDetect(x, y);
		} else if (mMode == 2) {
			mPath.reset();
			mPath.addRect(Math.min(mStartX, x), Math.min(mStartY, y), Math.max(mStartX, x), Math.max(mStartY, y), Path.Direction.CW);
		} else {
			mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
		}
		mX = x;
		mY = y;
	}

	/**
	 * Ends the stroke in progress. A finished loop or rectangle with an area becomes the
	 * selection; in detect mode it starts a detection instead.
	 */
	public void touchActionUp(boolean actionUp) {
		if (!mTouchMode) {
			return;
		}
		mTouchMode = false;

		if (!isErasing()) {
			if (mMode != 2) {
				mPath.lineTo(mX, mY);
				mPath.lineTo(mStartX, mStartY);
				mPath.close();
			}
			RectF bounds = new RectF();
			mPath.computeBounds(bounds, true);
			if ((bounds.width() >= 1) && (bounds.height() >= 1)) {
				mSelection.set(mPath);
				if (mEffect == 5) {
					startDetection(new Path(mSelection));
				} else {
					mRecoding = true;
				}
			}
		}
		mPath.reset();
		invalidate();
	}

	private void eraseDetect(float x, float y) {
		if (mDetectCanvas != null) {
			mDetectCanvas.save();
			mDetectCanvas.scale((float) mDetectMask.getWidth() / mBitmap.getWidth(), (float) mDetectMask.getHeight() / mBitmap.getHeight());
			mErasePaint.setStrokeWidth(mEraseWidth / mScale);
			mDetectCanvas.drawLine(mX, mY, x, y, mErasePaint);
			mDetectCanvas.restore();
		}
	}

	private void startDetection(final Path seed) {
		mDetection = true;
		final Bitmap image = mBitmap;
		new Thread(new Runnable() {
			public void run() {
				Bitmap mask = null;
				try {
					mask = detectObject(image, seed);
				} catch (Exception e) {
					if (LOG) Log.e(TAG, "detectObject() " + e);
				}
				final Bitmap result = mask;
				post(new Runnable() {
					public void run() {
						addDetectMask(result);
					}
				});
			}
		}).start();
	}

	private void addDetectMask(Bitmap result) {
		mDetection = false;
		mSelection.reset();
		if ((result != null) && (mBitmap != null)) {
			if (mDetectMask == null) {
				mDetectMask = result;
				mDetectCanvas = new Canvas(mDetectMask);
			} else {
				mDetectCanvas.drawBitmap(result, 0, 0, null);
				result.recycle();
			}
		}
		invalidate();
	}

	/**
	 * GrabCut on a copy of at most DETECT_SIZE pixels a side: inside the loop is probably the
	 * object, outside is background. Returns the object area, opaque on transparent.
	 */
	private Bitmap detectObject(Bitmap image, Path seed) {
		float scale = Math.min(1.0f, (float) DETECT_SIZE / Math.max(image.getWidth(), image.getHeight()));
		int w = Math.max(1, Math.round(image.getWidth() * scale));
		int h = Math.max(1, Math.round(image.getHeight() * scale));

		Bitmap mask = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(mask);
		canvas.scale((float) w / image.getWidth(), (float) h / image.getHeight());
		canvas.drawPath(seed, new Paint());
		int[] pixels = new int[w * h];
		mask.getPixels(pixels, 0, w, 0, 0, w, h);
		byte[] labels = new byte[w * h];
		for (int i = 0; i < labels.length; i++) {
			labels[i] = (byte) ((pixels[i] != 0) ? Imgproc.GC_PR_FGD : Imgproc.GC_BGD);
		}

		Bitmap small = Bitmap.createScaledBitmap(image, w, h, true);
		Mat rgba = new Mat();
		Mat rgb = new Mat();
		Utils.bitmapToMat(small, rgba);
		Imgproc.cvtColor(rgba, rgb, Imgproc.COLOR_RGBA2RGB);
		Mat labelMat = new Mat(h, w, CvType.CV_8UC1);
		labelMat.put(0, 0, labels);
		Mat bgdModel = new Mat();
		Mat fgdModel = new Mat();
		try {
			Imgproc.grabCut(rgb, labelMat, new org.opencv.core.Rect(), bgdModel, fgdModel, DETECT_ITERATION, Imgproc.GC_INIT_WITH_MASK);
			labelMat.get(0, 0, labels);
		} finally {
			rgba.release();
			rgb.release();
			labelMat.release();
			bgdModel.release();
			fgdModel.release();
			if (small != image) {
				small.recycle();
			}
		}

		// GC_FGD (1) and GC_PR_FGD (3) are the odd labels.
		for (int i = 0; i < labels.length; i++) {
			pixels[i] = ((labels[i] & 1) != 0) ? Color.BLACK : Color.TRANSPARENT;
		}
		mask.setPixels(pixels, 0, w, 0, 0, w, h);
		return mask;
	}

	/**
	 * Writes the selected part of the image, cut to its bounds, as a PNG. Returns false when there
	 * is nothing to crop or the file was not written.
	 */
	public boolean saveCropBitmap(String path) {
		if ((mBitmap == null) || !getRecoding()) {
			return false;
		}
		RectF bounds = new RectF();
		Path edge = mSelection;
		if (mEffect == 5) {
			if (!getDetectBounds(bounds)) {
				return false;
			}
		} else {
			if ((mEffect == 1) || (mEffect == 2)) {
				edge = makeEdgePath(mSelection, mEffect == 1);
			}
			edge.computeBounds(bounds, true);
		}
		float blur = Math.max(1, Math.min(bounds.width(), bounds.height()) / 20);
		RectF area = new RectF(bounds);
		if (mEffect == 3) {
			area.inset(-blur, -blur);
		}
		Rect crop = new Rect();
		area.roundOut(crop);
		if (!crop.intersect(0, 0, mBitmap.getWidth(), mBitmap.getHeight())) {
			return false;
		}

		Bitmap result = Bitmap.createBitmap(crop.width(), crop.height(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.translate(-crop.left, -crop.top);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

		// The shape is drawn first, and the image is kept only where the shape is.
		if (mEffect == 5) {
			canvas.drawBitmap(mDetectMask, null, new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight()), paint);
		} else if ((mEffect == 4) && (mMask != null)) {
			canvas.drawBitmap(mMask, null, bounds, paint);
		} else {
			if (mEffect == 3) {
				paint.setMaskFilter(new BlurMaskFilter(blur, BlurMaskFilter.Blur.NORMAL));
			}
			canvas.drawPath(edge, paint);
			paint.setMaskFilter(null);
		}
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(mBitmap, 0, 0, paint);
		paint.setXfermode(null);
		if ((mEffect == 4) && (mFrame != null)) {
			canvas.drawBitmap(mFrame, null, bounds, paint);
		}

		boolean ret = Util.saveBitmap(result, path, Bitmap.CompressFormat.PNG);
		result.recycle();
		return ret;
	}

	/**
	 * Bounds of the detected area in image pixels; false when all of it was erased.
	 */
	private boolean getDetectBounds(RectF bounds) {
		int w = mDetectMask.getWidth();
		int h = mDetectMask.getHeight();
		int[] pixels = new int[w * h];
		mDetectMask.getPixels(pixels, 0, w, 0, 0, w, h);
		int left = w, top = h, right = -1, bottom = -1;
		for (int i = 0; i < pixels.length; i++) {
			if (pixels[i] != 0) {
				left = Math.min(left, i % w);
				right = Math.max(right, i % w);
				top = Math.min(top, i / w);
				bottom = Math.max(bottom, i / w);
			}
		}
		if (right < 0) {
			return false;
		}
		float sx = (float) mBitmap.getWidth() / w;
		float sy = (float) mBitmap.getHeight() / h;
		bounds.set(left * sx, top * sy, (right + 1) * sx, (bottom + 1) * sy);
		return true;
	}

	/**
	 * Outline moved off the selection's edge at even steps: alternately out and in for pinking,
	 * by random amounts for a torn edge. The step is a fortieth of the selection's longer side.
	 */
	private Path makeEdgePath(Path src, boolean torn) {
		RectF bounds = new RectF();
		src.computeBounds(bounds, true);
		float step = Math.max(4, Math.max(bounds.width(), bounds.height()) / 40);
		Random random = new Random();
		Path edge = new Path();
		PathMeasure measure = new PathMeasure(src, true);
		float[] pos = new float[2];
		float[] tan = new float[2];
		do {
			float length = measure.getLength();
			int count = Math.max(4, ((int) (length / step)) & ~1);
			for (int i = 0; i < count; i++) {
				measure.getPosTan(length * i / count, pos, tan);
				float offset = torn ? (random.nextFloat() - 0.5f) * step : ((i % 2 == 0) ? step / 2 : -step / 2);
				float x = pos[0] - tan[1] * offset;
				float y = pos[1] + tan[0] * offset;
				if (i == 0) {
					edge.moveTo(x, y);
				} else {
					edge.lineTo(x, y);
				}
			}
			edge.close();
		} while (measure.nextContour());
		return edge;
	}
}
