/*
 * Stand-in for com.google.android.maps.MapView of Google's Maps v1 add-on, which can't be had. It
 * fetches no map: it draws the Web Mercator tile grid around its centre at its zoom level, the
 * centre mark and its coordinates. With built-in zoom controls on, a touch shows them.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ZoomButtonsController;

public class MapView extends FrameLayout {

	private static final int TILE_SIZE = 256;
	private static final int ZOOM_MIN = 1;
	private static final int ZOOM_MAX = 21;

	private final MapController mController = new MapController(this);
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ZoomButtonsController mZoomButtons = null;
	private boolean mBuiltInZoomControls = false;

	private GeoPoint mCenter = new GeoPoint(0, 0);
	private int mZoom = ZOOM_MIN;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public MapController getController() {
		return mController;
	}

	public void setBuiltInZoomControls(boolean on) {
		mBuiltInZoomControls = on;
	}

	public ZoomButtonsController getZoomButtonsController() {
		if (mZoomButtons == null)
			mZoomButtons = new ZoomButtonsController(this);
		return mZoomButtons;
	}

	public int getZoomLevel() {
		return mZoom;
	}

	void setCenter(GeoPoint center) {
		mCenter = center;
		invalidate();
	}

	int setZoom(int zoom) {
		mZoom = Math.max(ZOOM_MIN, Math.min(ZOOM_MAX, zoom));
		invalidate();
		return mZoom;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mBuiltInZoomControls && event.getAction() == MotionEvent.ACTION_DOWN) {
			getZoomButtonsController().setVisible(true);
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		double lat = mCenter.getLatitudeE6() / 1E6;
		double lon = mCenter.getLongitudeE6() / 1E6;
		double worldSize = TILE_SIZE * Math.pow(2, mZoom);
		double sin = Math.sin(Math.toRadians(lat));
		// The centre in world pixels of the zoom level; tile edges fall on multiples of TILE_SIZE.
		double centerX = (lon + 180) / 360 * worldSize;
		double centerY = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
		int width = getWidth();
		int height = getHeight();

		canvas.drawColor(Color.rgb(0xe8, 0xe4, 0xd8));
		mPaint.setColor(Color.rgb(0xb0, 0xa8, 0x98));
		mPaint.setStrokeWidth(2);
		for (double x = ((width / 2.0 - centerX) % TILE_SIZE + TILE_SIZE) % TILE_SIZE; x < width; x += TILE_SIZE)
			canvas.drawLine((float) x, 0, (float) x, height, mPaint);
		for (double y = ((height / 2.0 - centerY) % TILE_SIZE + TILE_SIZE) % TILE_SIZE; y < height; y += TILE_SIZE)
			canvas.drawLine(0, (float) y, width, (float) y, mPaint);

		mPaint.setColor(Color.rgb(0xd0, 0x30, 0x30));
		canvas.drawCircle(width / 2f, height / 2f, 12, mPaint);
		mPaint.setColor(Color.BLACK);
		mPaint.setTextSize(12 * getResources().getDisplayMetrics().density);
		canvas.drawText(String.format("%.5f, %.5f z%d", lat, lon, mZoom), 8, height - 8, mPaint);
	}
}
