/*
 * Listener contract with two callbacks, onPrepare and onComplete, each receiving a cancelable
 * event.
 */
package unnamed;

import java.util.EventListener;

public interface CancelableEventListener extends EventListener {
	public void onPrepare(CancelableEvent e);
    public void onComplete(CancelableEvent e);
}
