/*
 * Supplies the bitmap for a "Wme" marker as one link in a chain of BitmapSource handlers:
 * canHandle matches that provider name in any letter case, getNext passes other providers on to a
 * new DefaultMarkerStyle, and createBitmap loads a drawable chosen by size and selection.
 */
package unnamed;

import android.graphics.Bitmap;

import com.beltanex.wikitudepremium.R;

public class MeMarkerStyle extends BitmapSource {


	@Override
	protected boolean canHandle(String provider) {
		return "Wme".equalsIgnoreCase(provider);
	}

	@Override
	protected BitmapSource getNext() {
		return new DefaultMarkerStyle();
	}


	// size 2 is medium, 3 is large, anything else is mini
	@Override
	protected Bitmap 
	createBitmap(int size, boolean isSelected) {
		int bitmapId;
		// A selected marker uses the _selected drawable of the same size, e.g. size 3 selected
		// gives the large selected one.
		if (!isSelected) {
			switch (size) {
				case 2:
					bitmapId = R.drawable.marker_me_black_medium;
					break;
				case 3:
					bitmapId = R.drawable.marker_me_black_large;
					break;
				default:
					bitmapId = R.drawable.marker_me_black_mini;
					break;
			}
		} else {
			switch (size) {
				case 2:
					bitmapId = R.drawable.marker_me_black_medium_selected;
					break;
				case 3:
					bitmapId = R.drawable.marker_me_black_large_selected;
					break;
				default:
					bitmapId = R.drawable.marker_me_black_mini_selected;
					break;
			}
		}
		return getResourceBitmap(bitmapId);
	}

}
