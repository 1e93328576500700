package unnamed;

import android.graphics.Bitmap;

import com.beltanex.wikitudepremium.R;

/**
 * Fallback marker style, returns blank markers for any source
 */
public class BlankMarkerStyle extends BitmapSource {
	@Override
	protected Bitmap createBitmap(int size, boolean isSelected) {
		if (!isSelected) {
			switch (size) {
			case 2:return getResourceBitmap(R.drawable.marker_blank_blank_medium);
			case 3:return getResourceBitmap(R.drawable.marker_blank_blank_large);
			default:return getResourceBitmap(R.drawable.marker_blank_blank_mini);
			}
		} else {
			switch (size) {
			case 2:return getResourceBitmap(R.drawable.marker_blank_blank_medium_selected);
			case 3:return getResourceBitmap(R.drawable.marker_blank_blank_large_selected);
			default:return getResourceBitmap(R.drawable.marker_blank_blank_mini_selected);
			}
		}
	}
	
	@Override protected BitmapSource getNext() {
		// end of the line, we produce bitmaps for anything we see
		return null;
	}
	
	@Override
	protected boolean canHandle(String source) { return true; }
}
