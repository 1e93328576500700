/*
 * Event that carries a source and a package-visible cancelled flag, which starts as false.
 */
package unnamed;

import java.util.EventObject;

public class CancelableEvent extends EventObject {
	boolean cancelled = false;

	public CancelableEvent(Object source) {
		super(source);
	}
}
