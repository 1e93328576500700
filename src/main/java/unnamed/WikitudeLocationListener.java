/*
 * Copies each location fix into the shared WikitudeApplication state: the position as an E6
 * GeoPoint, the provider, the altitude, and a quality level with display text that comes from the
 * fix's age and accuracy. All of this is skipped while the application reports the location as
 * locked. The provider and status callbacks do nothing.
 */
package unnamed;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;

import com.google.android.maps.GeoPoint;
import com.beltanex.wikitudepremium.R;
import com.beltanex.wikitudepremium.WikitudeAdvancedSearch;
import com.beltanex.wikitudepremium.WikitudeApplication;
import com.beltanex.wikitudepremium.WikitudeUtil;

import java.text.DateFormat;

public class WikitudeLocationListener implements LocationListener {

    final WikitudeAdvancedSearch search;

    private WikitudeLocationListener(final WikitudeAdvancedSearch advancedSearch) {
        search = advancedSearch;
    }

    /**
     * The second argument is never read; this constructor only hands the search activity to the
     * private one.
     */
    public WikitudeLocationListener(final WikitudeAdvancedSearch advancedSearch, final WikitudeLocationListener ignored) {
        this(advancedSearch);
    }

    @Override
    public void onLocationChanged(final Location location) {

        if (location == null) {
            Log.e("LocationInitApp", "location changed to null");
        } else {
            Log.d("LocationInitApp", "location changed : " + location.toString());

            // The cast assumes the activity's Application object is a WikitudeApplication.
            WikitudeApplication wikitudeApp = (WikitudeApplication) search.getApplication();
            if (!WikitudeUtil.beamMeMode) {

                // current location
                GeoPoint position = new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
                // The point holds E6 values that the int casts truncate toward zero; a latitude of
                // -33.5 becomes -33500000.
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
                // This is the starting value, and it stays when a recent fix reports no accuracy
                // (getAccuracy 0).
                wikitudeApp.locationQuality = 2;
                // A fix older than 300000 ms (five minutes) is marked outdated with quality -1,
                // and its timestamp is shown in place of an accuracy.
                if ((System.currentTimeMillis() - location.getTime()) > 300000L) {
                    wikitudeApp.locationQualityText = search.getString(R.string.outdated) + " (" + DateFormat.getDateTimeInstance().format(location.getTime()) + ")";
                    wikitudeApp.locationQuality = -1;
                } else if (location.getAccuracy() > 0.0F) {
                    // The accuracy is truncated to whole meters before both the unit conversion
                    // and the thresholds, so 4.9 m counts as 4 and rates normal.
                    final int accuracy = (int) location.getAccuracy();
                    String accuracyText;

                    // Any unit string other than exactly "Meters" is shown in feet; 12 m becomes
                    // (int)(12 * 3.28083) = 39 ft.
                    if (wikitudeApp.getDistanceUnit().equals("Meters")) {
                        accuracyText = accuracy + " " + search.getString(R.string.meters);
                    } else {
                        accuracyText = (int) (accuracy * 3.28083) + " " + search.getString(R.string.feet);
                    }

                    // The thresholds use meters whatever the display unit: below 5 gives 2, 5 to
                    // 19 gives 1, and 20 or more gives 0, so 12 m yields medium with quality 1.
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
        }
    }

    @Override
    public void onProviderDisabled(final String provider) {
        // NO-OP
    }

    @Override
    public void onProviderEnabled(final String provider) {
        // NO-OP
    }

    @Override
    public void onStatusChanged(final String provider, final int status, final Bundle extras) {
        // NO-OP
    }

}
