// Stand-in for the Google Maps library (com.google.android.maps): a plain background with the overlays drawn on it; a drag pans.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ZoomControls;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
	GeoPoint center;
	int zoom = MapController.MIN_ZOOM;
	private boolean satellite;
	private final MapController controller = new MapController(this);
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private ZoomControls zoomControls;
	private float lastX;
	private float lastY;

	public MapView(final Context context, final String apiKey) {
		// The API key is ignored in this stub, while the library's MapView needs a valid key to
		// fetch its map tiles.
		super(context);
	}

	public MapController getController() {
		return this.controller;
	}

	public List<Overlay> getOverlays() {
		return this.overlays;
	}

	public int getZoomLevel() {
		return this.zoom;
	}

	public boolean isSatellite() {
		return this.satellite;
	}

	public void setSatellite(final boolean satellite) {
		this.satellite = satellite;
		invalidate();
	}

	public View getZoomControls() {
		if (this.zoomControls == null) {
			this.zoomControls = new ZoomControls(getContext());
			this.zoomControls.setOnZoomInClickListener(new ZoomClickListener(1));
			this.zoomControls.setOnZoomOutClickListener(new ZoomClickListener(-1));
		}
		return this.zoomControls;
	}

	public Projection getProjection() {
		return new Projection(this);
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		// Satellite mode only switches between two fixed colours here, whereas the library's
		// MapView draws satellite imagery.
		canvas.drawColor(this.satellite ? 0xFF39452F : 0xFFEAE6DC);
		for (final Overlay overlay : this.overlays) {
			overlay.draw(canvas, this, false);
		}
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			final double size = Projection.worldSize(this.zoom);
			final double x = Projection.worldX(this.center, size) - (event.getX() - this.lastX);
			final double y = Projection.worldY(this.center, size) - (event.getY() - this.lastY);
			this.center = Projection.fromWorld(x, y, size);
			invalidate();
		}
		this.lastX = event.getX();
		this.lastY = event.getY();
		return true;
	}

	private final class ZoomClickListener implements View.OnClickListener {
		private final int step;

		ZoomClickListener(final int step) {
			this.step = step;
		}

		@Override
		public void onClick(final View v) {
			MapView.this.controller.setZoom(MapView.this.zoom + this.step);
		}
	}
}
