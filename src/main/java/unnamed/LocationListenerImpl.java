/*
 * Writes each location fix into the shared WikitudeApplication: the E6 position, the provider, the
 * altitude, and a quality level with text based on the fix's age and accuracy. It skips this while
 * the application has the location locked. After any non-null fix, locked or not, it calls
 * WikitudeSimpleSearch.refreshStatus. The provider and status callbacks are ignored.
 */
package unnamed;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;

import com.google.android.maps.GeoPoint;
import com.beltanex.wikitudepremium.R;
import com.beltanex.wikitudepremium.WikitudeApplication;
import com.beltanex.wikitudepremium.WikitudeSimpleSearch;
import com.beltanex.wikitudepremium.WikitudeUtil;

import java.text.DateFormat;

/**
 * Implementation of a location listener; will be informed about changes on the
 * Location of the device. We don't throttle the (potentially frequent) location
 * updates.
 */
public class LocationListenerImpl implements LocationListener {
	final WikitudeSimpleSearch search;

	private LocationListenerImpl(final WikitudeSimpleSearch simpleSearch) {
		search = simpleSearch;
	}

	/**
	 * The extra argument is unused; construction just passes the search activity on.
	 */
	public LocationListenerImpl(final WikitudeSimpleSearch simpleSearch, final LocationListenerImpl ignored) {
		this(simpleSearch);
	}

	/* (non-Javadoc)
	 * @see android.location.LocationListener#onLocationChanged(android.location.Location)
	 */
	@Override
	public void onLocationChanged(final Location location) {

		if (location == null) {
			Log.e("LocationInitApp", "location changed to null");
		} else {

			Log.d("LocationInitApp", "location changed : " + location.toString());

			WikitudeApplication wikitudeApp = (WikitudeApplication) search.getApplication();
			if (!WikitudeUtil.beamMeMode) {

				// current location
				GeoPoint position = new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
				// The int casts truncate toward zero; a longitude of 151.25 is stored as
				// 151250000.
				wikitudeApp.setMapCenter(position);

				// current location provider
				wikitudeApp.setLocationProvider(location.getProvider());

				// altitude, 0 if the location has none
				final double altitude = location.getAltitude();
				if (location.hasAltitude()) {
					wikitudeApp.setAltitude(altitude);
				} else {
					wikitudeApp.setAltitude(0.0);
				}

				// precision
				wikitudeApp.locationQualityText = search.getString(R.string.normal);
				// This is the starting value; a recent fix without accuracy (getAccuracy 0) keeps
				// normal text and quality 2.
				wikitudeApp.locationQuality = 2;
				// A fix older than 300000 ms by the device clock counts as outdated with quality
				// -1 and shows the fix time; accuracy is not checked in that case.
				if ((System.currentTimeMillis() - location.getTime()) > 300000L) {
					wikitudeApp.locationQualityText = search.getString(R.string.outdated) + " ("
									+ DateFormat.getDateTimeInstance().format(location.getTime())
									+ ")";
					wikitudeApp.locationQuality = -1;
				} else if (location.getAccuracy() > 0.0F) {
					final int accuracy = (int) location.getAccuracy();
					String accuracyText;

					// The match on "Meters" is exact and case-sensitive, and every other unit
					// shows feet; 25 m becomes (int)(25 * 3.28083) = 82 ft.
					if (wikitudeApp.getDistanceUnit().equals("Meters")) {
						accuracyText = accuracy + " " + search.getString(R.string.meters);
					} else {
						accuracyText = (int) (accuracy * 3.28083) + " " + search.getString(R.string.feet);
					}

					// The bands use the truncated meter value in any display unit: 0 to 4 gives
					// quality 2, 5 to 19 gives 1, and 20 and up gives 0, so 25 m rates low with 0.
					if (accuracy < 5) {
						wikitudeApp.locationQualityText = search.getString(R.string.normal) + " (" + accuracyText + ")";
						wikitudeApp.locationQuality = 2;
					} else if (accuracy < 20) {
						wikitudeApp.locationQualityText = search.getString(R.string.medium) + " (" + accuracyText + ")";
						wikitudeApp.locationQuality = 1;
					} else {
						wikitudeApp.locationQualityText = search.getString(R.string.low) + " (" + accuracyText + ")";
						wikitudeApp.locationQuality = 0;
					}
				}
			}
			// This runs for every non-null fix, even while the location is locked and nothing
			// above was written.
			WikitudeSimpleSearch.refreshStatus(search);
		}
	}

	/* (non-Javadoc)
	 * @see android.location.LocationListener#onProviderDisabled(java.lang.String)
	 */
	@Override
	public void onProviderDisabled(final String provider) {
		// NO-OP
	}

	/* (non-Javadoc)
	 * @see android.location.LocationListener#onProviderEnabled(java.lang.String)
	 */
	@Override
	public void onProviderEnabled(final String provider) {
		// NO-OP
	}

	/* (non-Javadoc)
	 * @see android.location.LocationListener#onStatusChanged(java.lang.String, int, android.os.Bundle)
	 */
	@Override
	public void onStatusChanged(final String provider, final int status, final Bundle extras) {
		// NO-OP
	}

}
