/*
 * Supplies marker bitmaps for items whose provider is "Custom", matched without regard to case.
 * createBitmap returns the item's own icon when poi has one; otherwise it picks a blank marker
 * drawable by resolution and highlight state, and getNext hands over a new BlankMarkerStyle.
 */
package unnamed;

import android.graphics.Bitmap;

import com.beltanex.wikitudepremium.R;

/**
 * Factory to build custom bitmaps. Uses the item's own picture when it has one,
 * otherwise a blank marker.
 * @see BitmapSource
 */
@SuppressWarnings("serial")
public class CustomMarkerProvider extends BitmapSource {

	@Override
	protected Bitmap createBitmap(int resolution, boolean highlight) {
		if (poi.getIcon() != null) {
			return poi.getIcon();
		}
		if (!highlight) {
			// Resolution 3 picks the mini drawable and 2 the medium one; every other value,
			// including 1 or 0, falls through to the large one.
			if (resolution == 3)
				return getResourceBitmap(R.drawable.marker_blank_blank_mini);
			else if (resolution == 2)
				return getResourceBitmap(R.drawable.marker_blank_blank_medium);
			else
				return getResourceBitmap(R.drawable.marker_blank_blank_large);
		} else {
			if (resolution == 3)
				return getResourceBitmap(R.drawable.marker_blank_blank_mini_selected);
			else if (resolution == 2)
				return getResourceBitmap(R.drawable.marker_blank_blank_medium_selected);
			else
				return getResourceBitmap(R.drawable.marker_blank_blank_large_selected);
		}
	}

	@Override
	protected BitmapSource getNext() {
		return new BlankMarkerStyle();
	}

	@Override
	protected boolean canHandle(String provider) {
		return "Custom".equalsIgnoreCase(provider);
	}
}
