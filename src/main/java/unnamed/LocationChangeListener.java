/*
 * Reacts to location fixes for the camera screen. It stores each fix in the application as map
 * center, provider and altitude, and grades it as outdated, normal, medium or low accuracy into
 * locationQualityText and locationQuality. It then either starts a full content reload or calls updateDistances. A
 * reload needs a move of more than 2414 meters from lastLocation, and every fix ends with a redraw
 * of refreshTarget.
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
import com.beltanex.wikitudepremium.WikitudeCam;
import com.beltanex.wikitudepremium.WikitudeUtil;

import java.text.DateFormat;

public class LocationChangeListener implements LocationListener {
    final WikitudeCam camera;
    /**
     * Position the next reload is measured from. If it is null, the first fix is adopted, and that
     * fix cannot trigger a reload because its distance to itself is zero.
     */
    Location lastLocation;
    WikitudeCam refreshTarget;

    public LocationChangeListener(WikitudeCam camera, WikitudeCam refreshTarget,
                                  Location lastLocation) {
        this.camera = camera;
        this.refreshTarget = refreshTarget;
        this.lastLocation = lastLocation;
    }

    public void onLocationChanged(Location location) {
        if (location == null) {
            Log.e("LocationInitApp", "location changed to null");
        } else {
            if (this.lastLocation == null) {
                this.lastLocation = location;
            }

            Log.d("LocationInitApp", "location changed Cam: " + location.toString());
            WikitudeApplication application = (WikitudeApplication) this.camera
                    .getApplication();

            try {
                // The whole state update is skipped while WikitudeUtil.beamMeMode is true. Exceptions
                // inside it are swallowed, so the reload check and the redraw still run.
                if (!WikitudeUtil.beamMeMode) {
                    // Degrees are stored as truncated integer microdegrees: 12.3456789 becomes
                    // 12345678.
                    GeoPoint point = new GeoPoint((int) (location.getLatitude() * 1000000.0D),
                            (int) (location.getLongitude() * 1000000.0D));
                    application.setMapCenter(point);
                    application.setLocationProvider(location.getProvider());
                    double altitude = location.getAltitude();
                    // A fix without an altitude stores 0 as the altitude.
                    if (location.hasAltitude()) {
                        application.setAltitude(altitude);
                    } else {
                        application.setAltitude(0.0D);
                    }

                    // These defaults remain when the fix is recent but has no positive accuracy:
                    // label normal and quality 2.
                    application.locationQualityText = this.camera.getString(R.string.normal);
                    application.locationQuality = 2;
                    // fixes older than five minutes are reported as outdated
                    if (System.currentTimeMillis() - location.getTime() > 300000L) {
                        application.locationQualityText = (new StringBuilder(String
                                .valueOf(this.camera.getString(R.string.outdated))))
                                .append(" (").append(DateFormat.getDateTimeInstance().format(Long.valueOf(location.getTime())))
                                .append(")").toString();
                        application.locationQuality = -1;
                    } else if (location.getAccuracy() > 0.0F) {
                        // Accuracy is truncated to whole meters before both the unit conversion
                        // and the grading, so 4.9 counts as 4 and grades normal.
                        int accuracy = (int) location.getAccuracy();
                        String accuracyText;
                        if (application.getDistanceUnit().equals("Meters")) {
                            accuracyText = (new StringBuilder("±")).append(accuracy)
                                    .append(" ")
                                    .append(this.camera.getString(R.string.meters))
                                    .toString();
                        } else {
                            // The feet text converts at 3.28083 per meter and truncates, so 12
                            // meters gives 39 feet.
                            accuracyText = (new StringBuilder(String
                                    .valueOf((int) (accuracy * 3.28083))))
                                    .append(" ")
                                    .append(this.camera.getString(R.string.feet))
                                    .toString();
                        }

                        // Grades use meters whatever the display unit: below 5 is normal with
                        // quality 2, 5 to 19 is medium with 1, and 20 or more is low with 0. An
                        // outdated fix gets -1 instead.
                        if (accuracy < 5) {
                            application.locationQualityText = (new StringBuilder(String
                                    .valueOf(this.camera.getString(R.string.normal))))
                                    .append(" (").append(accuracyText)
                                    .append(")").toString();
                            application.locationQuality = 2;
                        } else if (accuracy < 20) {
                            application.locationQualityText = (new StringBuilder(String
                                    .valueOf(this.camera.getString(R.string.medium))))
                                    .append(" (").append(accuracyText)
                                    .append(")").toString();
                            application.locationQuality = 1;
                        } else {
                            application.locationQualityText = (new StringBuilder(String
                                    .valueOf(this.camera.getString(R.string.low))))
                                    .append(" (").append(accuracyText)
                                    .append(")").toString();
                            application.locationQuality = 0;
                        }
                    }
                }
            } catch (Exception ignored) {
            }

            // reload the content once the user has moved far enough from the last load
            if (application.isAutoReload() && this.lastLocation != null
                    && this.lastLocation.distanceTo(location) > 2414.0F) {
                // Reached only when application.isAutoReload() returns true and the move exceeds 2414
                // meters. lastLocation then moves to this fix, so the next reload needs another
                // such move.
                Log.d("LocationInitApp", "do a content reload");
                this.lastLocation = location;
                application.setLastLocation(this.lastLocation);
                // setCurrentPage(1) and clearing the hidden points reset that state before
                // LocationReloadThread loads new content. That thread also dismisses the dialog
                // shown next.
                application.setCurrentPage(1);
                application.setHiddenPoints(null);
                this.camera.progressDialog = ProgressDialog.show(this.camera, this.camera.getString(R.string.please_wait), this.camera.getString(R.string.reloading_data));
                (new LocationReloadThread(this)).start();
            } else {
                application.updateDistances();
            }

            // The redraw does not wait for the reload thread, which posts its own titleRefresher
            // when it finishes.
            this.refreshTarget.redraw();
        }
    }

    public void onProviderDisabled(String provider) {
    }

    public void onProviderEnabled(String provider) {
    }

    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
