/*
 * Supplies marker bitmaps for the "Wbiz" type: the size picks a mini, medium or large black
 * marker, and isSelected picks the selected variant of it. getNext names a CustomMarkerProvider as the
 * following source.
 */
package unnamed;

import android.graphics.Bitmap;

import com.beltanex.wikitudepremium.R;

public class DefaultMarkerStyle extends BitmapSource {
  @Override
  protected Bitmap createBitmap(final int size, final boolean isSelected) {
    Bitmap result = null;
    if (!isSelected) {
      // Only sizes 2 and 3 pick medium and large; any other value, including 0 or a negative, gets
      // the mini bitmap.
      switch (size) {
      case 2:
        result = getResourceBitmap(R.drawable.marker_biz_black_medium);
        break;
      case 3:
        result = getResourceBitmap(R.drawable.marker_biz_black_large);
        break;
      default:
        result = getResourceBitmap(R.drawable.marker_biz_black_mini);
      }
    } else {
      switch (size) {
      case 2:
        result = getResourceBitmap(R.drawable.marker_biz_black_medium_selected);
        break;
      case 3:
        result = getResourceBitmap(R.drawable.marker_biz_black_large_selected);
        break;
      default:
        result = getResourceBitmap(R.drawable.marker_biz_black_mini_selected);
      }
    }
    return result;
  }

  @Override
  protected BitmapSource getNext() {
    return new CustomMarkerProvider();
  }

  @Override
  protected boolean canHandle(final String type) {
    // The match ignores case, so "wbiz" also matches, and a null type gives false instead of
    // throwing.
    return "Wbiz".equalsIgnoreCase(type);
  }
}
