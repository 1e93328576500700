/*
 * Pans the map with an animation to the position that the ViewMap's my-location listener reports.
 * The position is read when run executes, not when the runnable is built.
 */
package unnamed;

import com.google.android.maps.MapController;
import com.beltanex.wikitudepremium.ViewMap;

/**
 * Will ensure that the map is centered on the device's current position.
 */
public final class MapCenterRunnable implements Runnable {
	final ViewMap map;
	private final MapController controller;

	public MapCenterRunnable(final ViewMap mapActivity, final MapController mapController) {
		map = mapActivity;
		controller = mapController;
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		controller.animateTo(ViewMap.getMyLocationListener(map).getMyLocation());
	}
}
