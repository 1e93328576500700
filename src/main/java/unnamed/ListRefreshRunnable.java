/*
 * Wraps the static view refresh for one list activity as a Runnable, so another thread can queue
 * it on a handler.
 */
package unnamed;

import com.beltanex.wikitudepremium.WikitudeList;

// calls  WikitudeList.updateViewOf()
public final class ListRefreshRunnable implements Runnable {
	final WikitudeList list;

	public ListRefreshRunnable(WikitudeList list) {
		this.list = list;
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public void run() {
		WikitudeList.updateViewOf(list);
	}
};
