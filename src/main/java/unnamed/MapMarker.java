/*
 * Plain data holder for one map marker. It stores geo data, provider and detail fields, and the
 * on-screen position written by its owner. It offers screen hit-testing, ordering by screenY, a
 * distance text prefix, and icon and label offsets chosen by distance band. distance drives both
 * the text and the band choice.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;

import com.beltanex.wikitudepremium.R;

public class MapMarker implements Comparable{
    public int[] position;
    private int docId;
    private int longitudeE6;
    private WeatherIconProvider iconSet;
    private String provider;
    public float[] viewVector;
    public int[] radarPosition = new int[3];
    private String description;
    private String detailAction;
    private String title;
    public boolean selected;
    private Bitmap icon;
    private String url;
    public int screenX;
    public int screenY;
    private RectF bounds;
    /**
     * Pixel offsets {x, y} for the icon, chosen by getIconOffsets from the distance band. The
     * label arrays below work the same way for getLabelOffsets.
     */
    private int[] iconOffsetsNear = {-20, -33};
    private int[] iconOffsetsMid = {-20, -33};
    private int[] iconOffsetsFar = {-20, -33};
    private int[] labelOffsetsNear = {-17, 10};
    private int[] labelOffsetsMid = {-14, 10};
    private int[] labelOffsetsFar = {-10, 10};
    public double distance;
    private int index;
    private int altitude;
    private int latitudeE6;
    private int rank;
    /**
     * Band limits in the same unit as distance: up to 1.0 is near, up to 2.0 is mid, and anything
     * beyond is far.
     */
    private double nearThreshold = 1.0;
    private double farThreshold = 2.0;
    private String language;
    private Context context;
    private double score;
    
    /**
     * Returns the Euclidean screen distance from (x, y), truncated to int. Anything beyond
     * threshold returns Integer.MAX_VALUE, so a caller picking the smallest value skips far
     * markers. Example: marker at (100,100), point (103,104), threshold 10 gives 5.
     */
    public int distanceTo(int x, int y, int threshold){
        int dx = Math.abs(screenX-x);
        int dy = Math.abs(screenY - y);
        int distance = (int)Math.sqrt(dx*dx + dy*dy);
        if (distance>threshold) return Integer.MAX_VALUE;
        return distance;
    }
    public int compareByScreenY(MapMarker p){
        int rc = 0;
        // A null argument raises inside the try and yields 0 instead of throwing.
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
    public void setScore(double score) {
        this.score = score;
    }
    public void setScreenX(int screenX) {
        this.screenX = screenX;
    }
    public void setContext(Context context) {
        this.context = context;
    }
    public void setIcon(Bitmap icon) {
        this.icon = icon;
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
    /**
     * Inclusive on both edges, so a marker at exactly (width, height) counts as within.
     */
    public boolean isWithin(int width, int height){
        return (screenX>=0 && screenX<=width && screenY>=0 && screenY<=height);
    }
    public String formatDescription(String distanceUnit){
        return getDistanceText(distanceUnit) + description;
    }
    /**
     * Needs setContext called first, because the unit text comes from the context. A distance of
     * zero or less gives an empty prefix. Example: distance 2.5 with "Miles" gives "2.5 " plus the
     * miles_away string plus ". ". Any other unit string uses km_away.
     */
    public String getDistanceText(String distanceUnit){
        String text = "";
        if (distanceUnit.equals("Miles")){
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
    /**
     * A docId of -1 is the only value this test accepts.
     */
    public boolean isCurrentLocation() { 
        return (docId==-1);
    }
    public int getScreenX() {
        return screenX;
    }
    public void setLatitudeE6(int latitudeE6) {
        this.latitudeE6 = latitudeE6;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    /**
     * Orders markers by screenY ascending; other must be a MapMarker or the cast throws.
     */
    public int compareTo(Object other) {
        return compareByScreenY((MapMarker)other);
    }
    public int getScreenY() {
        return screenY;
    }
    public void setLongitudeE6(int longitudeE6) {
        this.longitudeE6 = longitudeE6;
    }
    public void setProvider(String provider) {
        this.provider = provider;
    }
    public String getTitle() {
        return title;
    }
    public void setIndex(int index) {
        this.index = index;
    }
    public void setUrl(String url) {
        this.url = url;
    }
    public String getDescription() {
        return description;
    }
    public void setRank(int rank) {
        this.rank = rank;
    }
    public void setLanguage(String language) {
        this.language = language;
    }
    public String getProvider() {
        return provider;
    }
    public void setDocId(int docId) {
        this.docId = docId;
    }
    public void setDetailAction(String detailAction) {
        this.detailAction = detailAction;
    }
    public int getLatitudeE6() {
        return latitudeE6;
    }
    public void setAltitude(int altitude) {
        this.altitude = altitude;
    }

    public int getLongitudeE6() {
        return longitudeE6;
    }
    public int getIndex() {
        return index;
    }
    public String getUrl() {
        return url;
    }
    public int getDocId() {
        return docId;
    }
    public String getLanguage() {
        return language;
    }
    public int getAltitude() {
        return altitude;
    }
    public double getDistance() {
        return distance;
    }

    public RectF getBounds() {
        return this.bounds;
    }

    public Bitmap getIcon() {
        return this.icon;
    }
    

    public String getDetailAction() {
        return this.detailAction;
    }

    /**
     * Each band is inclusive at its upper limit: distance 1.0 gets near offsets, 1.5 gets mid and
     * 2.5 gets far. MarkerIconFactory puts 1.0 in its middle size band, so the two rules differ at
     * the limits.
     */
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
