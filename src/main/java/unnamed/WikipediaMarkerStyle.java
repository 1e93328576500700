/*
 * Marker style for sources named Wikipedia, in any case: pointSize 2 gives the medium Wikipedia
 * bitmap, 3 the large one and any other value the mini one, each with a selected variant. getNext
 * names QypeMarkerStyle as the style that follows.
 */
package unnamed;

import android.graphics.Bitmap;

import com.beltanex.wikitudepremium.R;

public class WikipediaMarkerStyle extends BitmapSource {
	@Override
	protected Bitmap createBitmap(int pointSize, boolean isSelected) {
		if (!isSelected) {
			switch (pointSize) {
				case 2:return getResourceBitmap(R.drawable.marker_wiki_black_medium);
				case 3:return getResourceBitmap(R.drawable.marker_wiki_black_large);
				default:return getResourceBitmap(R.drawable.marker_wiki_black_mini);
			}
		} else {
			switch (pointSize) {
				case 2:return getResourceBitmap(R.drawable.marker_wiki_black_medium_selected);
				case 3:return getResourceBitmap(R.drawable.marker_wiki_black_large_selected);
				default:return getResourceBitmap(R.drawable.marker_wiki_black_mini_selected);
			}
		}
	}

	@Override
	protected BitmapSource getNext() { return new QypeMarkerStyle(); }
	
	@Override
	protected boolean canHandle(String source) { return "Wikipedia".equalsIgnoreCase(source); }
	
}
