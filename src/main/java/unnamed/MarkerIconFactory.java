/*
 * Chooses a marker icon by distance band and selection state, then fetches it from BitmapSource.
 * BitmapSource is a static source that gets the application once, on construction. It also gets
 * the current marker before each load.
 */
package unnamed;

import android.graphics.Bitmap;

import com.beltanex.wikitudepremium.WikitudeApplication;

/**
 * a factory class which creates the icons for the POIs
 *
 */
public class MarkerIconFactory{
    private WikitudeApplication application;

    private static MarkerIconFactory instance = null;

    private MarkerIconFactory(WikitudeApplication application){
        this.application = application;
        BitmapSource.setApplication(application);
    }

    private Bitmap loadIcon(String provider, int sizeIndex, boolean selected) {
        return BitmapSource.getBitmap(provider, sizeIndex, selected);
    }

    /**
     * The application argument counts only on the first call; later calls return the existing
     * instance unchanged.
     */
    public static MarkerIconFactory getInstance(WikitudeApplication application){
        if(instance==null){
            instance = new MarkerIconFactory(application);
        }
        return instance;
    }

    public Bitmap getIconFor(MapMarker poi) {
        // Size index is 3 below near, 2 from near up to far, and 1 at or beyond far. With the
        // defaults 1.0 and 2.0, distance 0.5 gives 3, 1.5 gives 2 and 2.0 gives 1.
        int sizeIndex = 3;
        if(poi.getDistance() >= poi.getFarThreshold()){
            sizeIndex = 1;
        }else if(poi.getDistance() >= poi.getNearThreshold() && poi.getDistance() < poi.getFarThreshold()){
            sizeIndex = 2;
        }

        // Set before loading, because loadIcon passes no marker to getBitmap.
        BitmapSource.setPoi(poi);
        
        // Selected means the very object the application holds as selected, compared by reference.
        return loadIcon(poi.getProvider(), sizeIndex, poi == application.getSelectedPoi());
    }
}
