/*
 * Holds process-wide state shared by the activities: marker lists, the selected marker, map centre
 * and zoom, search parameters, display flags and menu settings, mostly through plain getters and
 * setters or package-level fields. The marker list is created in onCreate and set to null in
 * onTerminate. updateDistances recomputes each marker's distance from the map centre in the chosen
 * unit and raises maxDistance. getSpan measures the latitude and longitude extent of the markers.
 * isValidSearch and isPlaceSelected derive simple checks from the stored search and selection.
 */
package com.beltanex.wikitudepremium;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.RectF;
import android.location.Location;

import com.google.android.maps.GeoPoint;

import java.util.ArrayList;
import java.util.List;

import unnamed.GeomagModel;
import unnamed.MapMarker;

public class WikitudeApplication extends Application {


	
	public Point radarCentre = new Point();
	public boolean showMarkersHint=true;
	boolean showSliderHint=true;
	boolean showBeamMeHint=true;
	public float zoomLevel=8;
	
	public boolean sliderVisible=false;	
	/**
	 * The main list of MapMarker objects, which updateDistances and getSpan walk; this class only
	 * stores visiblePoints and hiddenPoints.
	 */
	ArrayList points =null;
	ArrayList visiblePoints=null;
	ArrayList hiddenPoints=null;
	
	public List drawnPoints;
	public int radarRadius;
	
	/**
	 * Defaults to 50; setMaxResults overrides it without a range check.
	 */
	int maxResults=50;	
	
	public MapMarker selectedPoi=null;	
    
	Bitmap titleImage;

	boolean showDistance=true;
	boolean showLabels=true;
	
	public GeoPoint mapCenter=null;

	RectF bubbleBounds;


	double altitude=0;
	int mapZoomLevel=0;
	public String searchTerm="";
	String categories="";
	public double searchDistance=-1;
	public double requestDistance=-1;
	
	String lastTerm="";
	String lastAddress="";
	
	String languageTag="|en";
	int totalResults;
	int currentPage;
	/**
	 * Read by isValidSearch: when it is true, a search also needs a non-blank lastAddress.
	 */
	private boolean nearAddress=false;
	boolean showImages=false;
	boolean showVideos=false;
	boolean showRadar=true;
	public int detailLevel=9;
	boolean selectionLocked=false;
	boolean autoReload=true;
	int serverNumber=0;

	Location lastLocation=null;

	boolean scanMode=false;
	
	public String gpsStatusText;
	public String locationQualityText="";
	public int locationQuality=0;
	
	
	String locationProvider="";
	
	boolean simpleMode=false;
	public int distancePercent=100;
	/**
	 * A value of -1 means no distance has been computed; updateDistances only ever raises it, so
	 * lowering it needs an explicit reset such as the advanced search form's.
	 */
	public double maxDistance=-1;
	/**
	 * Only the exact value "Miles" selects miles in updateDistances; any other non-null value
	 * selects kilometres, and null also falls through to miles.
	 */
	public String distanceUnit="Miles";
	
	Bitmap snapshot=null;
	
	
	
	public boolean isScanMode() {
		return scanMode;
	}

	public ArrayList getHiddenPoints() {
		return hiddenPoints;
	}

	/**
	 * Does nothing when points or mapCenter is null. Each distance is rounded to tenths of the
	 * chosen unit, and result[0] is in metres: in kilometres, 12345 m gives round(123.45)/10 =
	 * 12.3; in miles, 12345 × 0.0062137 = 76.7, which rounds to 77 and gives 7.7.
	 */
	public void updateDistances() {
		if (points!=null) {
			ArrayList pts = getPoints();
			int numPoints = pts.size();
			MapMarker poi;
			double latSource, lonSource;
			float[] result = new float[1];
			if (mapCenter != null) {
				// E6 values are microdegrees, so dividing by 1,000,000 gives the degrees that
				// distanceBetween expects.
				latSource = mapCenter.getLatitudeE6() / 1000000.0;
				lonSource = mapCenter.getLongitudeE6() / 1000000.0;
				for (int i = 0; i < numPoints; i++) {
					poi = (MapMarker) pts.get(i);
					poi.viewVector = null; // its view vector starts at the old position
					android.location.Location.distanceBetween(latSource,
							lonSource, poi.getLatitudeE6() / 1000000.0,
							poi.getLongitudeE6() / 1000000.0, result);
					if ((distanceUnit != null) && (!distanceUnit.equals("Miles"))) {
						poi.setDistance(Math.round(result[0] / 100.0f) / 10.0);
					}
					else {
						poi.setDistance(Math.round(result[0]* 0.0062137) / 10.0);
					}					
					if (poi.getDistance() > maxDistance) {
						maxDistance = poi.getDistance();
					}
				}
			}
		}
		
	}

	
	
	public String getLocationProvider() {
		return locationProvider;
	}
	public boolean isSimpleMode() {
		return simpleMode;
	}
	
	GeomagModel geomagModel;

	public GeomagModel getGeomagModel() {
		return geomagModel;
	}	
	

	
	public String getDistanceUnit() {
		return distanceUnit;
	}
	public RectF getBubbleBounds() {
		return bubbleBounds;
	}


	
	
	public Bitmap getSnapshot() {
		return snapshot;
	}
	
	boolean overlayRunning=true;

	public boolean isOverlayRunning() {
		return overlayRunning;
	}
	String title;
	
	public String getTitle() {
		return title;
	}
	
	public Bitmap getTitleImage() {
		return titleImage;
	}
	/**
	 * Clears the title text and image and turns marker sub text on.
	 */
	public void prepareOpenAR() {	
		this.setTitle(null);
		this.setTitleImage(null);
		this.setDrawMarkerSubText(true);
	}
	
	
	public boolean isOpenARMode() {
		return openARMode;
	}
	private boolean openARMode;
	private boolean advancedMode;
	private boolean debugMode;
	private String menuItem1Name;
	private String menuItem1Intent;
	private String menuItem2Name;
	private String menuItem2Intent;
	private String menuItem3Name;
	private String menuItem3Intent;
	private boolean drawMarkerSubText=true;

	public boolean isAdvancedMode() {
		return advancedMode;
	}
	public boolean isDebugMode() {
		return debugMode;
	}
	public String getMenuItem1Name() {
		return menuItem1Name;
	}
	public String getMenuItem2Name() {
		return menuItem2Name;
	}
	public String getMenuItem3Name() {
		return menuItem3Name;
	}
	
	public String getMenuItem1Intent() {
		return menuItem1Intent;
	}
	public String getMenuItem2Intent() {
		return menuItem2Intent;
	}
	public String getMenuItem3Intent() {
		return menuItem3Intent;
	}
	
	public boolean isDrawMarkerSubText() {
		return drawMarkerSubText;
	}
	/**
	 * Returns the shared list itself, so changes made by a caller change the application state.
	 */
	public ArrayList getPoints() {
		return points;
	}
	
	
	
	public void setSearchDistance(double searchDistance) {
		this.searchDistance = searchDistance;
	}
	public void setTotalResults(int totalResults) {
		this.totalResults = totalResults;
	}

	
	
	public void setSnapshot(Bitmap snapshot) {
		this.snapshot = snapshot;
	}
	
	
	public void setBubbleBounds(RectF bubbleBounds) {
		this.bubbleBounds = bubbleBounds;
	}
	
	public void setLastLocation(Location lastLocation) {
		this.lastLocation = lastLocation;
	}
	public void setMapCenter(GeoPoint mapCenter) {
		this.mapCenter = mapCenter;
	}
	
	
	public void setGeomagModel(GeomagModel geomagModel) {
		this.geomagModel = geomagModel;
	}
	
	
	public void setSearchTerm(String searchTerm) {
		this.searchTerm = searchTerm;
	}

	public void setShowDistance(boolean showDistance) {
		this.showDistance = showDistance;
	}
	public void setSelectedPoi(MapMarker selectedPoi) {
		this.selectedPoi = selectedPoi;
	}
	public void setAltitude(double altitude) {
		this.altitude = altitude;
	}
	/**
	 * Values of zero or less are ignored and keep the previous page.
	 */
	public void setCurrentPage(int currentPage) {
		if (currentPage>0)
			this.currentPage = currentPage;
	}
	
	public void setTitleImage(Bitmap titleImage) {
		this.titleImage=titleImage;
		
	}
	public void setCategories(String categories) {
		this.categories = categories;
	}	
	public void setNearAddress(boolean nearAddress) {
		this.nearAddress = nearAddress;
	}
	public boolean isShowDistance() {
		return showDistance;
	}
	
	public void setPoints(ArrayList points) {
		this.points = points;
	}	

	public void setVisiblePoints(ArrayList visiblePoints) {
		this.visiblePoints = visiblePoints;
	}

	public GeoPoint getMapCenter() {		
		return mapCenter;
	}
	public void setHiddenPoints(ArrayList hiddenPoints) {
		this.hiddenPoints = hiddenPoints;
	}
	public void setLastTerm(String lastTerm) {
		this.lastTerm = lastTerm;
	}
	public void setShowRadar(boolean showRadar) {
		this.showRadar = showRadar;
	}
	public void setMaxResults(int maxResults) {
		this.maxResults = maxResults;
	}
	public int getTotalResults() {
		return totalResults;
	}
	public void setLastAddress(String lastAddress) {
		this.lastAddress = lastAddress;
	}
	public void setSelectionLocked(boolean selectionLocked) {
		this.selectionLocked = selectionLocked;
	}
	
	public void setMapZoomLevel(int mapZoomLevel) {
		this.mapZoomLevel = mapZoomLevel;
	} 
	public int getCurrentPage() {
		return currentPage;
	}
	public void setLanguageTag(String languageTag) {
		this.languageTag = languageTag;
	}
	public void setAutoReload(boolean autoReload) {
		this.autoReload = autoReload;
	}
	
	public void setServerNumber(int serverNumber) {
		this.serverNumber = serverNumber;
	}


	public int getMaxResults() {
		return maxResults;
	} 
	public void setLocationProvider(String locationProvider) {
		this.locationProvider = locationProvider;
	}
	
	public void setScanMode(boolean scanMode) {
		this.scanMode =scanMode;
	}
	/**
	 * Requires points to be non-null, and skips markers whose latitude or longitude is exactly 0.
	 * The start bounds sit at ±81° latitude and ±181° longitude in E6 units, so with no usable
	 * marker the result is (-162000000, -362000000); markers at 48.1° and 48.3° latitude give a
	 * latitude span of 200000.
	 */
	public GeoPoint getSpan() {
		ArrayList pts = getPoints();
		int numPoints = pts.size();
		MapMarker poi;
		int minLat = 81 * 1000000, maxLat = -81 * 1000000;
		int minLon = 181 * 1000000, maxLon = -181 * 1000000;
		for (int i = 0; i < numPoints; i++) {
			poi = (MapMarker) pts.get(i);
			int lat = poi.getLatitudeE6();
			int lon = poi.getLongitudeE6();
			if (lat != 0 && lon != 0) {
				if (minLat > lat)
					minLat = lat;
				if (maxLat < lat)
					maxLat = lat;
				if (minLon > lon)
					minLon = lon;
				if (maxLon < lon)
					maxLon = lon;
			}
		}
		return new GeoPoint(maxLat - minLat, maxLon - minLon);
	}
		
	public void setDistanceUnit(String distanceUnit) {
		this.distanceUnit = distanceUnit;
	}
	public void setSimpleMode(boolean simpleMode) {
		this.simpleMode = simpleMode;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
	public void setOpenARMode(boolean openARMode) {
		this.openARMode = openARMode;
	}
	/**
	 * Requires a selected marker; a docId of -1 or lower counts as no place selected.
	 */
	public boolean isPlaceSelected() {
		
		return selectedPoi.getDocId()>-1;
	}

	public int getMapZoomLevel() {
		return mapZoomLevel;
	} 
	public void setMenuItem1Name(String menuItem1Name) {
		this.menuItem1Name = menuItem1Name;
	}
	public void setAdvancedMode(boolean advancedMode) {
		this.advancedMode = advancedMode;
	}
	public String getSearchTerm() {
		return searchTerm;
	}
	
	
	public void setMenuItem2Name(String menuItem2Name) {
		this.menuItem2Name = menuItem2Name;
	}	
	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}
	public String getCategories() {
		return categories;
	}	
	public void setMenuItem3Name(String menuItem3Name) {
		this.menuItem3Name = menuItem3Name;
	}
	public void setDrawMarkerSubText(boolean drawMarkerSubText) {
		this.drawMarkerSubText=drawMarkerSubText;
		
	}
	public String getLastTerm() {
		return lastTerm;
	} 
	public void setMenuItem1Intent(String menuItem1Intent) {
		this.menuItem1Intent = menuItem1Intent;
	}
	public String getLastAddress() {
		return lastAddress;
	} 
	public void setMenuItem2Intent(String menuItem2Intent) {
		this.menuItem2Intent = menuItem2Intent;
	}
	public void setMenuItem3Intent(String menuItem3Intent) {
		this.menuItem3Intent = menuItem3Intent;
	}
	public String getLanguageTag() {
		return languageTag;
	}
	
	
	
	@Override
	public void onCreate() {
		points = new ArrayList();
	}

	@Override
	public void onTerminate() 
	{
		points = null;
	}
	/**
	 * True for any search not tied to an address; an address search needs a lastAddress with
	 * something besides whitespace, so "  " fails.
	 */
	public boolean isValidSearch() {
		return ! nearAddress || (lastAddress!=null && !lastAddress.trim().equals(""));
	}
	
	public boolean isNearAddress() {		
		return nearAddress;
	}
	/**
	 * Checking if the selected place was picked by hand, so that scanning leaves it
	 * @return true if the selection is locked otherwise false
	 */
	public boolean isSelectionLocked()
	{
		return selectionLocked;
	}

	public ArrayList getVisiblePoints() {
		return visiblePoints;
	}

	public MapMarker getSelectedPoi() {
		return selectedPoi;
	}
	public double getSearchDistance() {
		return searchDistance;
	}

	public boolean isAutoReload() {
		return autoReload;
	}
	public double getAltitude() {		
		return altitude;
	}
	public boolean isShowRadar() {
		return showRadar;
	}
	public int getServerNumber() {
		return serverNumber;		
	}
	public Location getLastLocation() {	

		return lastLocation;
	}
	
}
