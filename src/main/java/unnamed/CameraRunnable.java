package unnamed;

import com.beltanex.wikitudepremium.WikitudeCam;

public final class CameraRunnable implements Runnable {

	final WikitudeCam camera;

	/**
	 * @param camera the camera screen this runnable works on.
	 */
	public CameraRunnable(WikitudeCam camera){
		this.camera = camera;
	}
	
	@Override
	public void run() {
		WikitudeCam.refreshTitle(camera);			
	}

}
