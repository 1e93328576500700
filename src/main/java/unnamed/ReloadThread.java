/*
 * Reloads points of interest for the map owner on a background thread. It gathers the application,
 * the location manager and the content resolver and calls the default loader. It then dismisses
 * the progress dialog and posts the map's refresh task to its handler. Failures are swallowed,
 * so the dialog closes and the refresh task runs either way.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.location.LocationManager;

import com.beltanex.wikitudepremium.WikitudeApplication;
import com.beltanex.wikitudepremium.WikitudeUtil;

final class ReloadThread extends Thread {
	final LocationUpdateListener owner;

	ReloadThread(final LocationUpdateListener listener) {
		owner = listener;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Thread#run()
	 */
	@Override
	public void run() {
		try {
			final WikitudeApplication app = (WikitudeApplication) owner.map.getApplication();
			final LocationManager locationManager = (LocationManager) owner.map.getSystemService(Context.LOCATION_SERVICE);
			final ContentResolver contentResolver = owner.map.getContentResolver();

			WikitudeUtil.loadPointsOfInterestDefault(owner.mapCallback, app, locationManager, contentResolver, 1, false);

		} catch (final Exception ex) {
			// ignored
		} finally {
			// This sits in finally, so the dialog closes even when loading throws.
			owner.map.progressDialog.dismiss();
		}

		owner.map.handler.post(owner.map.refreshTask);
	}
}
