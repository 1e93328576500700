/*
 * Reloads points of interest on a background thread after LocationChangeListener has opened a
 * progress dialog, then closes that dialog and asks the camera screen to redraw. It reaches the
 * activity, its application, location manager and content resolver through the listener's camera
 * field. The listener's refreshTarget is passed as the first argument of the load.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.location.LocationManager;

import com.beltanex.wikitudepremium.WikitudeApplication;
import com.beltanex.wikitudepremium.WikitudeUtil;

final class LocationReloadThread extends Thread {
    final LocationChangeListener listener;

    LocationReloadThread(LocationChangeListener listener) {
        this.listener = listener;
    }

    public void run() {
        try {
            WikitudeApplication application = (WikitudeApplication) this.listener.camera
                    .getApplication();
            LocationManager locationManager = (LocationManager) this.listener.camera
                    .getSystemService(Context.LOCATION_SERVICE);
            ContentResolver contentResolver = this.listener.camera.getContentResolver();
            WikitudeUtil.loadPointsOfInterestDefault(
                    this.listener.refreshTarget, application, locationManager, contentResolver, 1, false);
        } catch (Exception e) {
            // reload failures are ignored, the dialog is dismissed anyway
        } finally {
            // Sits in finally, so the dialog opened before this thread started is closed whether
            // or not the load threw.
            listener.camera.progressDialog.dismiss();
        }
        // Posting to the camera's handler makes titleRefresher run on that handler's thread
        // instead of this worker thread.
        listener.camera.handler.post(listener.camera.titleRefresher);
    }
}
