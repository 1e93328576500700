// Stand-in for the Google Maps library (com.google.android.maps): moves and zooms a MapView.
package com.google.android.maps;

public class MapController {
	static final int MIN_ZOOM = 1;
	static final int MAX_ZOOM = 21;

	private final MapView mapView;

	MapController(final MapView mapView) {
		this.mapView = mapView;
	}

	/** No animation: the map jumps to the point. */
	public void animateTo(final GeoPoint point) {
		setCenter(point);
	}

	public void setCenter(final GeoPoint point) {
		this.mapView.center = point;
		this.mapView.invalidate();
	}

	public void setZoom(final int zoomLevel) {
		this.mapView.zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoomLevel));
		this.mapView.invalidate();
	}

	/**
	 * Sets the largest zoom level at which the span, taken about the current centre, fits in the view.
	 */
	public void zoomToSpan(final int latSpanE6, final int lonSpanE6) {
		final GeoPoint center = this.mapView.center;
		final int lat = center == null ? 0 : center.getLatitudeE6();
		final GeoPoint top = new GeoPoint(lat + latSpanE6 / 2, 0);
		final GeoPoint bottom = new GeoPoint(lat - latSpanE6 / 2, 0);
		int zoom = MAX_ZOOM;
		while (zoom > MIN_ZOOM) {
			final double size = Projection.worldSize(zoom);
			final double width = lonSpanE6 / 360E6 * size;
			final double height = Projection.worldY(bottom, size) - Projection.worldY(top, size);
			if (width <= this.mapView.getWidth() && height <= this.mapView.getHeight()) {
				break;
			}
			zoom--;
		}
		setZoom(zoom);
	}
}
