/*
 * Hands out one lazily created factory that builds Callout renderers. Type 1 gives a
 * TextLabelRenderer, type 2 a WeatherOverlay, and any other type gives null.
 */
package unnamed;

public class ProviderFactory {
    private static int defaultType = 1;
    private static ProviderFactory instance = null;

    private ProviderFactory() {
    }

    public static ProviderFactory getInstance() {
        if (instance == null) {
            instance = new ProviderFactory();
        }
        return instance;
    }

    public Callout create(int type) {
        Callout result = null;
        switch (type) {
            case 1:
                result = new TextLabelRenderer();
                break;

            case 2:
                result = new WeatherOverlay();
                break;
        }
        return result;
    }

    /**
     * A marker with an icon set gets type 2. A null marker, or one without icons, gets
     * defaultType, which is 1.
     */
    public Callout createFor(MapMarker marker) {
        return this.create(marker != null && marker.getIconSet() != null ? 2
                : defaultType);
    }
}
