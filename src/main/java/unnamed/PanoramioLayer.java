/*
 * Loads the thumbnails of the photos found by ImageManager, one after the other on the thread
 * that runs it: each through a PanoramioLoadTask, which has ImageManager download the image
 * and tell its observers.
 */
package unnamed;

import java.util.ArrayList;

import com.beltanex.wikitudepremium.PanoramioItem;

public class PanoramioLayer implements Runnable {

	private final ArrayList<PanoramioItem> items;

	public PanoramioLayer(ArrayList<PanoramioItem> items) {
		this.items = items;
	}

	public void run() {
		for (PanoramioItem item : items) {
			new PanoramioLoadTask(this, false, item).run();
		}
	}
}
