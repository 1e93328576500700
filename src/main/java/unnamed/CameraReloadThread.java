/*
 * Calls WikitudeCam.triggerCapture for the camera off the calling thread, logging any exception
 * under the LocateMe tag.
 */
package unnamed;

import android.util.Log;

import com.beltanex.wikitudepremium.WikitudeCam;

public final class CameraReloadThread extends Thread {

	final WikitudeCam camera;

	public CameraReloadThread(WikitudeCam camera) {
		this.camera = camera;
	}

	public void run() {
		try {
			WikitudeCam.triggerCapture(this.camera);
		} catch (Exception e) {
			Log.e("LocateMe", e.toString(), e);
		}
	}
}
