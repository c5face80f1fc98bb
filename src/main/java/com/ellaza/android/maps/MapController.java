package com.ellaza.android.maps;

import com.ellaza.map.GLMap;
import com.ellaza.map.MapPoint;

/**
 * Moves and zooms a MapView's map in the engine.
 */
public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		MapPoint center = point.toMapPoint();
		GLMap.setWorldCenter(GLMapRenderer.glmap, center.getLongitude(), center.getLatitude());
		mapView.onMapChanged(false);
	}

	/**
	 * Centres the map on point; the engine moves there at once.
	 */
	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	/**
	 * Levels count outward: 0 is the closest view, MapView.getMaxZoomLevel() the farthest.
	 */
	public void zoomTo(int level) {
		GLMap.setZoomLevel(GLMapRenderer.glmap, level);
		mapView.onMapChanged(true);
	}

	public void setZoom(int level) {
		zoomTo(level);
	}
}
