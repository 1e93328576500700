/*
 * Runs a point-of-interest load on a background thread for the camera screen, passing the camera's
 * activity field and argument 3. It then closes the camera's progress dialog and posts
 * titleRefresher to its handler. Load exceptions are logged and skip neither the dismissal nor
 * the refresh.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.location.LocationManager;
import android.util.Log;

import com.beltanex.wikitudepremium.WikitudeApplication;
import com.beltanex.wikitudepremium.WikitudeCam;
import com.beltanex.wikitudepremium.WikitudeUtil;

public final class LocateThread2 extends Thread {

	final WikitudeCam camera;

	public LocateThread2(WikitudeCam camera) {
		this.camera = camera;
	}

	public void run() {
		try {
			WikitudeApplication application = (WikitudeApplication) this.camera
					.getApplication();
			LocationManager locationManager = (LocationManager) this.camera
					.getSystemService(Context.LOCATION_SERVICE);
			ContentResolver contentResolver = this.camera.getContentResolver();
			WikitudeUtil.loadPointsOfInterestDefault(this.camera.activity,
					application, locationManager, contentResolver, 3, false);
		} catch (Exception e) {
			Log.e("LocateMe", e.toString(), e);
		}

		this.camera.progressDialog.dismiss();
		this.camera.handler.post(this.camera.titleRefresher);
	}
}
