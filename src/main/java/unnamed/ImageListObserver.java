/*
 * Watches the ImageList adapter. Each time its data changes while it holds at least one item, it
 * calls setFeatureInt(FEATURE_INDETERMINATE_PROGRESS, PROGRESS_VISIBILITY_OFF) on the list's window;
 * invalidation is ignored.
 */
package unnamed;

import android.database.DataSetObserver;
import android.view.Window;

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
			this.list.getWindow().setFeatureInt(Window.FEATURE_INDETERMINATE_PROGRESS, Window.PROGRESS_VISIBILITY_OFF);
		}

	}

	public void onInvalidated() {
	}
}
