/*
 * Runs WikitudeCam.triggerCapture for the camera on a background thread and logs any exception
 * instead of letting it escape.
 */
package unnamed;

import android.util.Log;

import com.beltanex.wikitudepremium.WikitudeCam;

public final class CameraRefreshThread extends Thread {

	final WikitudeCam camera;

	public CameraRefreshThread(WikitudeCam camera) {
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
