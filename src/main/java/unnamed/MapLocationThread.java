/*
 * Background job for the map screen. It loads points of interest for the map's activity using the
 * application, location manager and content resolver. Then it posts the map's refresh task to the
 * map's handler.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.location.LocationManager;

import com.beltanex.wikitudepremium.WikitudeApplication;
import com.beltanex.wikitudepremium.WikitudeMap;
import com.beltanex.wikitudepremium.WikitudeUtil;

public final class MapLocationThread extends Thread {
  final WikitudeMap map;

  public MapLocationThread(final WikitudeMap map) {
    this.map = map;
  }

  @Override
  public void run() {
    try {
      final WikitudeApplication wikitudeApplication = (WikitudeApplication) this.map.getApplication();
      final LocationManager locationManager = (LocationManager) this.map.getSystemService(Context.LOCATION_SERVICE);
      final ContentResolver contentResolver = this.map.getContentResolver();
      WikitudeUtil.loadPointsOfInterestDefault(this.map.activity, wikitudeApplication, locationManager, contentResolver, 1, false);
    } catch (final Exception ex) {

    } finally {
      // Dismissed in finally so the progress dialog closes whether or not loading throws.
      this.map.progressDialog.dismiss();
    }
    // Posting hands the refresh to the handler's thread instead of running it on this worker
    // thread.
    this.map.handler.post(this.map.refreshTask);
  }
}
