package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;

import com.beltanex.wikitudepremium.R;

public class MapMarker implements Comparable{
    public int[] position;
    private int type;
    private int scale;
    private WeatherIconProvider iconSet;
    private String provider;
    public float[] scaleValues;
    public int[] iconSizes = new int[3];
    private String description;
    private String extraText;
    private String title;
    public boolean selected;
    private Bitmap bitmap;
    private String url;
    public int screenX;
    public int screenY;
    private RectF bounds;
    private int[] iconOffsetsNear = {-20, -33};
    private int[] iconOffsetsMid = {-20, -33};
    private int[] iconOffsetsFar = {-20, -33};
    private int[] labelOffsetsNear = {-17, 10};
    private int[] labelOffsetsMid = {-14, 10};
    private int[] labelOffsetsFar = {-10, 10};
    public double distance;
    private int zIndex;
    private int sortKey;
    private int rating;
    private int priority;
    private double nearThreshold = 1.0;
    private double farThreshold = 2.0;
    private String language;
    private Context context;
    private double zoomLevel;
    
    public int distanceTo(int x, int y, int threshold){
        int dif_x = Math.abs(screenX-x);
        int dif_y = Math.abs(screenY - y);
        int distance = (int)Math.sqrt(dif_x*dif_x + dif_y*dif_y);
        if (distance>threshold) return Integer.MAX_VALUE;
        return distance;
    }
    public int compareByScreenY(MapMarker p){
        int rc = 0;
        try{
            if (this.screenY<p.screenY) rc=-1;
            else if (this.screenY>p.screenY) rc=1;
            else rc=0;
        } catch (Exception e){
            rc=0;
        }
        return rc;
    }
    public WeatherIconProvider getIconSet() {
        return iconSet;
    }
    public void setZoomLevel(double zoomLevel) {
        this.zoomLevel = zoomLevel;
    }
    public void setScreenX(int screenX) {
        this.screenX = screenX;
    }
    public void setContext(Context context) {
        this.context = context;
    }
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
    public void setBounds(RectF bounds) {
        this.bounds = bounds;
    }
    public void setIconSet(WeatherIconProvider iconSet) {
        this.iconSet = iconSet;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public boolean isWithin(int width, int height){
        return (screenX>=0 && screenX<=width && screenY>=0 && screenY<=height);
    }
    public String formatDescription(String unitsystem){
        return getDistanceText(unitsystem) + description;
    }
    public String getDistanceText(String unitsystem){
        String text = "";
        if (unitsystem.equals("Miles")){
            text =  ((distance>0) ? distance + " " + context.getString(R.string.miles_away)+ ". ": "");   
        } else {
            text =  ((distance>0) ? distance + " " + context.getString( R.string.km_away)+ ". ": "");  
        }
        return text;
        
    }
    public void setDistance(double distance) {
        this.distance = distance;
    }
    public void setScreenY(int screenY) {
        this.screenY = screenY;
    }
    public boolean hasNoType() { 
        return (type==-1);
    }
    public int getScreenX() {
        return screenX;
    }
    public void setRating(int rating) {
        this.rating = rating;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    public int compareTo(Object other) {
        return compareByScreenY((MapMarker)other);
    }
    public int getScreenY() {
        return screenY;
    }
    public void setScale(int scale) {
        this.scale = scale;
    }
    public void setProvider(String provider) {
        this.provider = provider;
    }
    public String getTitle() {
        return title;
    }
    public void setZIndex(int zIndex) {
        this.zIndex = zIndex;
    }
    public void setUrl(String url) {
        this.url = url;
    }
    public String getDescription() {
        return description;
    }
    public void setPriority(int priority) {
        this.priority = priority;
    }
    public void setLanguage(String language) {
        this.language = language;
    }
    public String getProvider() {
        return provider;
    }
    public void setType(int type) {
        this.type = type;
    }
    public void setExtraText(String extraText) {
        this.extraText = extraText;
    }
    public int getRating() {
        return rating;
    }
    public void setSortKey(int sortKey) {
        this.sortKey = sortKey;
    }

    public int getScale() {
        return scale;
    }
    public int getZIndex() {
        return zIndex;
    }
    public String getUrl() {
        return url;
    }
    public int getType() {
        return type;
    }
    public String getLanguage() {
        return language;
    }
    public int getSortKey() {
        return sortKey;
    }
    public double getDistance() {
        return distance;
    }

    public RectF getBounds() {
        return this.bounds;
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }
    

    public String getExtraText() {
        return this.extraText;
    }

    public int[] getIconOffsets() {

        return (this.getDistance() <= this.getNearThreshold()) ? this.iconOffsetsNear
              : (this.getDistance() <= getFarThreshold()) ? this.iconOffsetsMid
                    : this.iconOffsetsFar;
    }
    public int[] getLabelOffsets() {

        return (this.getDistance() <= this.getNearThreshold()) ? this.labelOffsetsNear
              : (this.getDistance() <= getFarThreshold()) ? this.labelOffsetsMid
                    : this.labelOffsetsFar;
    }
    @Override
    public String toString() {
        return this.title;
    }
    public double getNearThreshold() {
        return this.nearThreshold;
    }
    public double getFarThreshold() {
        return this.farThreshold;
    }
    
}
