/*
 * On each non-null fix, writes the position, provider, altitude and a quality rating with its
 * display text into the WikitudeApplication, then either starts a content reload or refreshes
 * distances, and then asks mapCallback to redraw. lastLocation is the reference point for the
 * reload distance: the constructor or the first non-null fix seeds it, and it moves only when a
 * reload starts. map supplies the application, strings and progress dialog, while mapCallback is
 * used only for invalidateMap.
 */
package unnamed;

import android.app.ProgressDialog;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;

import com.google.android.maps.GeoPoint;
import com.beltanex.wikitudepremium.R;
import com.beltanex.wikitudepremium.WikitudeApplication;
import com.beltanex.wikitudepremium.WikitudeMap;

import java.text.DateFormat;

/**
 * Gets the location updates. When automatic reload is on and the position moved more than
 * 2414 meters, reloads the content.
 */
public class LocationUpdateListener implements LocationListener {
	final WikitudeMap map;
	/**
	 * When this is null, the first fix is compared with itself, measures a distance of 0 and
	 * cannot trigger a reload.
	 */
	Location lastLocation = null;
	WikitudeMap mapCallback = null;
	
	public LocationUpdateListener(WikitudeMap map, WikitudeMap parentMap, Location lastLocation)
	{
		this.map = map;
		mapCallback = parentMap;
		this.lastLocation = lastLocation;
	}
	
	public void onLocationChanged(Location location) {
		
		if (location == null) {
			Log.e("LocationInitApp", "location changed to null");
		} else {
			if(lastLocation == null) {
				lastLocation = location;
			}
			Log.d("LocationInitApp", "location changed : " + location.toString());
		
			WikitudeApplication app = (WikitudeApplication)map.getApplication();
			
			// The int cast truncates, so a latitude of 48.5 becomes 48500000.
			try {
				// Store the position in microdegrees.
				app.setMapCenter(new GeoPoint((int)(location.getLatitude()*1E6), (int)(location.getLongitude()*1E6)));
				app.setLocationProvider(location.getProvider());
				
				double altitude = location.getAltitude();
				if(location.hasAltitude())
					app.setAltitude(altitude);
				else
					app.setAltitude(0.0D);
				
				// Quality starts at 2 ("normal") and stays there when the fix has no accuracy,
				// since getAccuracy is 0 in that case.
				app.locationQualityText = map.getString(R.string.normal);
				app.locationQuality = 2;
				long currentTime = System.currentTimeMillis();
				// A fix older than 300000 ms (five minutes) is rated -1 whatever its accuracy.
				if(currentTime - location.getTime() > 300000) {
					app.locationQualityText = map.getString(R.string.outdated)+ " ("+DateFormat.getDateTimeInstance().format(location.getTime())+")";
					app.locationQuality = -1;
				} else if(location.getAccuracy() > 0) {
					int currentAccuracy = (int)location.getAccuracy();
					String accuracyText;
					if(app.getDistanceUnit().equals("Meters")) {
						accuracyText = currentAccuracy + " " + map.getString(R.string.meters);
					} else {
						// Feet are derived from the truncated metres, so 10 m shows as
						// (int)(32.8083) = 32 feet.
						accuracyText = (int)(currentAccuracy*3.28083) + " " + map.getString(R.string.feet);
					}
					
					// Bands: under 5 m rates 2, 5 to 19 m rates 1, and 20 m or more rates 0.
					if(currentAccuracy < 5) { 
						app.locationQualityText = map.getString(R.string.normal)+ " ("+accuracyText+")";
						app.locationQuality = 2;
					}
					else if(currentAccuracy < 20) {
						app.locationQualityText = map.getString(R.string.medium)+ " ("+accuracyText+")";
						app.locationQuality = 1;
					}
					else {
						app.locationQualityText = map.getString(R.string.low)+ " ("+accuracyText+"). ";
						app.locationQuality = 0;
					}
				}
			} catch (Exception e) {
				// Failures while updating the position are ignored.
			}
			
			// This check runs even if the update above threw; moving lastLocation to the new fix
			// makes the next threshold count from here.
			if(app.isAutoReload() && lastLocation != null && lastLocation.distanceTo(location)>2414 ) {
				Log.d("LocationInitApp", "do a content reload");
				lastLocation = location;
				app.setLastLocation(lastLocation);
				app.setCurrentPage(1);
				app.setHiddenPoints(null);
				map.progressDialog = ProgressDialog.show(map, 
						map.getString(R.string.please_wait), 
						map.getString(R.string.reloading_data) );
				new ReloadThread(this).start();
			} else {
				app.updateDistances();
			}
			
			mapCallback.invalidateMap();
		}
	}

	public void onProviderDisabled(String provider) {

	}

	public void onProviderEnabled(String provider) {

	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}
}
