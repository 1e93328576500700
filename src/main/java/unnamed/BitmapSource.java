package unnamed;

import android.graphics.Bitmap;

import com.beltanex.wikitudepremium.WikitudeApplication;
import com.beltanex.wikitudepremium.WikitudeUtil;

import java.util.HashMap;

public abstract class BitmapSource {
	private static BitmapSource source = new WikipediaMarkerStyle(); // SET THIS TO A NEW CLASS TO OVERWRITE MARKERS!
	protected static MapMarker poi;
	
	private static WikitudeApplication application;

	private HashMap bitmapCache = new HashMap();

	public static Bitmap getBitmap(String url, int fallback, boolean isFocused) {
		return source.resolveBitmap(url, fallback, isFocused);
	}
	
	public static void setApplication(WikitudeApplication app) {
		application = app;
	}

	public static void setPoi(MapMarker poi) {
		BitmapSource.poi = poi;
	}
	
	protected abstract BitmapSource getNext();
	
	protected abstract boolean canHandle(String url);
	
	protected abstract Bitmap createBitmap(int fallback, boolean isFocused);
	
	protected Bitmap resolveBitmap(String url, int fallback, boolean isFocused) {
		if (canHandle(url)) {
			return createBitmap(fallback, isFocused);
		} else {
			return getNext().resolveBitmap(url, fallback, isFocused);
		}
	}
	
	protected Bitmap getResourceBitmap(int res) {
		if (!bitmapCache.containsKey(res)) {
			bitmapCache.put(res, WikitudeUtil.getCachedBitmap(application.getResources(), res));
		}
		
		return (Bitmap) bitmapCache.get(res);
	}
}
