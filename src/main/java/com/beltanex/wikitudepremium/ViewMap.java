/*
 * Shows a map centred on the place and at the zoom passed in, and follows the device's position
 * while the screen is in front. onCreate builds the map and a single location listener. onResume
 * starts location updates and onPause stops them, so the same listener object has to live from
 * onCreate onwards.
 */
package com.beltanex.wikitudepremium;

import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;

import unnamed.MapCenterRunnable;
import unnamed.MyLocationListener;

/**
 * The area of the photos on a map (extras latitudeE6, longitudeE6, zoom). With the first
 * position of the device, MapCenterRunnable centres the map on it.
 */
public class ViewMap extends MapActivity {

	private MapView mapView;
	private MyLocationListener myLocationListener;
	private LocationManager locationManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mapView = new MapView(this, "YOUR_MAPS_API_KEY");
		setContentView(mapView);

		Bundle extras = getIntent().getExtras();
		MapController mapController = mapView.getController();
		// Coordinates come as integer microdegrees, the unit GeoPoint takes.
		mapController.setCenter(new GeoPoint(extras.getInt("latitudeE6"), extras.getInt("longitudeE6")));
		mapController.setZoom(extras.getInt("zoom"));

		myLocationListener = new MyLocationListener(new MapCenterRunnable(this, mapController));
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			String bestProvider = WikitudeUtil.getBestProvider(locationManager, Criteria.ACCURACY_FINE);
			// Updates come at most every 20 seconds or 50 metres. The last known position is fed
			// in at once, so the first-fix action does not have to wait for a new fix.
			locationManager.requestLocationUpdates(bestProvider, 20000, 50.0F, myLocationListener);
			Location last = locationManager.getLastKnownLocation(bestProvider);
			if (last != null) {
				myLocationListener.onLocationChanged(last);
			}
		} catch (Exception ex) {
			// On any failure here the map keeps the centre taken from the extras.
			Log.e("LocationInitApp", ex.toString());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		locationManager.removeUpdates(myLocationListener);
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	public static MyLocationListener getMyLocationListener(ViewMap map) {
		return map.myLocationListener;
	}
}
