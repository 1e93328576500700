/*
 * Watches the ImageList adapter. Each time its data changes while it holds at least one item, it
 * calls setFeatureInt(5, -2) on the list's window; invalidation is ignored.
 */
package unnamed;

import android.database.DataSetObserver;

import com.beltanex.wikitudepremium.ImageList;

public class ImageListObserver extends DataSetObserver {

	final ImageList list;

	private ImageListObserver(ImageList list) {
		this.list = list;
	}

	public ImageListObserver(ImageList list, ImageListObserver ignored) {
		this(list);
	}

	public void onChanged() {
		if (!this.list.adapter.isEmpty()) {
			this.list.getWindow().setFeatureInt(5, -2);
		}

	}

	public void onInvalidated() {
	}
}
