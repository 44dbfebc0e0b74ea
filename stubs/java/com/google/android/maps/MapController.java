/*
 * Stand-in for com.google.android.maps.MapController of Google's Maps v1 add-on, which can't be
 * had: moves and zooms its MapView.
 */
package com.google.android.maps;

public class MapController {

	private final MapView mMapView;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	public void animateTo(GeoPoint point) {
		mMapView.setCenter(point);
	}

	/**
	 * Returns the zoom level set, kept within the map's levels.
	 */
	public int setZoom(int zoomLevel) {
		return mMapView.setZoom(zoomLevel);
	}

	public boolean zoomIn() {
		int zoom = mMapView.getZoomLevel();
		return mMapView.setZoom(zoom + 1) != zoom;
	}

	public boolean zoomOut() {
		int zoom = mMapView.getZoomLevel();
		return mMapView.setZoom(zoom - 1) != zoom;
	}
}
