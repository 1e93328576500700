/*
 * Keeps the device's position for ViewMap, as reported by the LocationManager. When the first
 * position arrives, it runs the runnable it was given (ViewMap's MapCenterRunnable).
 */
package unnamed;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.google.android.maps.GeoPoint;

public class MyLocationListener implements LocationListener {

	private final Runnable firstFix;
	private GeoPoint myLocation;

	public MyLocationListener(Runnable firstFix) {
		this.firstFix = firstFix;
	}

	/** The last position, or null before the first one. */
	public GeoPoint getMyLocation() {
		return myLocation;
	}

	public void onLocationChanged(Location location) {
		boolean first = myLocation == null;
		myLocation = new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
		if (first) {
			firstFix.run();
		}
	}

	public void onProviderDisabled(String provider) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
