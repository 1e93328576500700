/*
 * Marker style for points whose source is Qype, ignoring case. Size 2 gives the medium Qype
 * bitmap, 3 the large one and any other size the mini one, and each has a selected variant.
 * getNext names MeMarkerStyle as the style that follows this one.
 */
package unnamed;

import android.graphics.Bitmap;

import com.beltanex.wikitudepremium.R;

public class QypeMarkerStyle extends BitmapSource {
	@Override
	protected Bitmap createBitmap(int pointSize, boolean isSelected) {
		if (!isSelected) {
			switch (pointSize) {
			case 2:return getResourceBitmap(R.drawable.marker_qype_black_medium);
			case 3:return getResourceBitmap(R.drawable.marker_qype_black_large);
			default:return getResourceBitmap(R.drawable.marker_qype_black_mini);
			}
		} else {
			switch (pointSize) {
			case 2:return getResourceBitmap(R.drawable.marker_qype_black_medium_selected);
			case 3:return getResourceBitmap(R.drawable.marker_qype_black_large_selected);
			default:return getResourceBitmap(R.drawable.marker_qype_black_mini_selected);
			}
		}
	}
	
	@Override
	protected BitmapSource getNext() { return new MeMarkerStyle(); }
	
	@Override
	protected boolean canHandle(String source) { return "Qype".equalsIgnoreCase(source); }
}
