// Stand-in for the Google Maps library (com.google.android.maps): a layer that MapView draws over the map.
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {

	public void draw(final Canvas canvas, final MapView mapView, final boolean shadow) {
	}
}
