/*
 * Resets GetCurrentLocation before a cancelable event runs, and updates its magnetic declination
 * from that event on completion.
 */
package unnamed;

import com.beltanex.wikitudepremium.openar.GetCurrentLocation;

public final class CurrentLocationHandler implements CancelableEventListener
{
	@Override
	public void onPrepare(final CancelableEvent event) {
		GetCurrentLocation.reset();
	}
	@Override
	public void onComplete(final CancelableEvent event) {
		GetCurrentLocation.updateMagneticDeclination(event);
	}
}
