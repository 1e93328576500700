// Stand-in for the Google Maps library (com.google.android.maps): Web-Mercator projection of a MapView (256-px tiles).
package com.google.android.maps;

import android.graphics.Point;

public class Projection {
	private final MapView mapView;

	Projection(final MapView mapView) {
		this.mapView = mapView;
	}

	/**
	 * Pixel position of the point in the view; the view's centre is the map's centre. A null point reads as 0,0.
	 */
	public Point toPixels(final GeoPoint in, final Point out) {
		final double size = worldSize(this.mapView.getZoomLevel());
		out.x = (int) Math.round(worldX(in, size) - worldX(this.mapView.center, size) + this.mapView.getWidth() / 2);
		out.y = (int) Math.round(worldY(in, size) - worldY(this.mapView.center, size) + this.mapView.getHeight() / 2);
		return out;
	}

	static double worldSize(final int zoom) {
		return 256.0 * (1 << zoom);
	}

	static double worldX(final GeoPoint point, final double size) {
		final double lon = point == null ? 0 : point.getLongitudeE6() / 1E6;
		return (lon / 360.0 + 0.5) * size;
	}

	static double worldY(final GeoPoint point, final double size) {
		final double lat = Math.toRadians(point == null ? 0 : point.getLatitudeE6() / 1E6);
		return (0.5 - Math.log(Math.tan(Math.PI / 4 + lat / 2)) / (2 * Math.PI)) * size;
	}

	static GeoPoint fromWorld(final double x, final double y, final double size) {
		final double lon = (x / size - 0.5) * 360.0;
		final double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / size))));
		return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lon * 1E6));
	}
}
