/*
 * Resolves marker bitmaps by provider name through a chain of sources: getBitmap hands each
 * request to the static source, and every resolveBitmap either draws the bitmap itself or passes
 * the request on to getNext(). Resource bitmaps are loaded once per instance and cached, so
 * setApplication must run before any resource lookup.
 */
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

	public static Bitmap getBitmap(String provider, int size, boolean isSelected) {
		return source.resolveBitmap(provider, size, isSelected);
	}
	
	public static void setApplication(WikitudeApplication app) {
		application = app;
	}

	public static void setPoi(MapMarker poi) {
		BitmapSource.poi = poi;
	}
	
	protected abstract BitmapSource getNext();
	
	protected abstract boolean canHandle(String provider);
	
	protected abstract Bitmap createBitmap(int size, boolean isSelected);
	
	/**
	 * Recurses down the chain until some link's canHandle accepts the provider; any link that can
	 * reject a provider must return a non-null next source.
	 */
	protected Bitmap resolveBitmap(String provider, int size, boolean isSelected) {
		if (canHandle(provider)) {
			return createBitmap(size, isSelected);
		} else {
			return getNext().resolveBitmap(provider, size, isSelected);
		}
	}
	
	protected Bitmap getResourceBitmap(int res) {
		if (!bitmapCache.containsKey(res)) {
			bitmapCache.put(res, WikitudeUtil.getCachedBitmap(application.getResources(), res));
		}
		
		return (Bitmap) bitmapCache.get(res);
	}
}
