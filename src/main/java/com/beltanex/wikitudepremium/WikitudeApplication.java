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


	
	public Point screenSize = new Point();
	public boolean showMap=true;
	boolean showList=true;
	boolean showCamera=true;
	public float zoomLevel=8;
	
	public boolean useCompass=false;	
	ArrayList filteredPoints =null;
	ArrayList categoryPoints=null;
	ArrayList hiddenPoints=null;
	
	public List points;
	public int pointCount;
	
	int maxResults=50;	
	
	public MapMarker selectedPoi=null;	
    
	Bitmap cachedBitmap;

	boolean showDistance=true;
	boolean showLabels=true;
	
	public GeoPoint mapCenter=null;

	RectF mapBounds;


	double searchRadius=0;
	int pageIndex=0;
	public String searchTerm="";
	String addressText="";
	public double latitude=-1;
	public double longitude=-1;
	
	String lastAddress="";
	String lastTerm="";
	
	String languageTag="|en";
	int minIndex;
	int maxIndex;
	private boolean hasFilter=false;
	boolean showImages=false;
	boolean showVideos=false;
	boolean autoRefresh=true;
	public int detailLevel=9;
	boolean darkMode=false;
	boolean vibrate=true;
	int sortOrder=0;

	Location lastLocation=null;

	boolean locationReady=false;
	
	public String providerName;
	public String unitLabel="";
	public int unitCount=0;
	
	
	String filterText="";
	
	boolean simpleMode=false;
	public int searchLimit=100;
	public double maxDistanceKm=-1;
	public String distanceUnit="Miles";
	
	Bitmap mapThumbnail=null;
	
	
	
	public boolean isLocationReady() {
		return locationReady;
	}

	public ArrayList getHiddenPoints() {
		return hiddenPoints;
	}

	public void updateDistances() {
		if (filteredPoints!=null) {
			ArrayList pts = (ArrayList) getPoints();
			int numPoints = pts.size();
			MapMarker poi;
			double latSource, lonSource;
			float[] result = new float[1];
			if (mapCenter != null) {
				latSource = mapCenter.getLatitudeE6() / 1000000.0;
				lonSource = mapCenter.getLongitudeE6() / 1000000.0;
				for (int i = 0; i < numPoints; i++) {
					poi = (MapMarker) pts.get(i);
					poi.scaleValues = null; // its view vector starts at the old position
					android.location.Location.distanceBetween(latSource,
							lonSource, poi.getRating() / 1000000.0,
							poi.getScale() / 1000000.0, result);
					if ((distanceUnit != null) && (!distanceUnit.equals("Miles"))) {
						poi.setDistance(Math.round(result[0] / 100.0f) / 10.0);
					}
					else {
						poi.setDistance(Math.round(result[0]* 0.0062137) / 10.0);
					}					
					if (poi.getDistance() > maxDistanceKm) {
						maxDistanceKm = poi.getDistance();
					}
				}
			}
		}
		
	}

	
	
	public String getFilterText() {
		return filterText;
	}
	public boolean isSimpleMode() {
		return simpleMode;
	}
	
	GeomagModel searchResults;

	public GeomagModel getSearchResults() {
		return searchResults;
	}	
	

	
	public String getDistanceUnit() {
		return distanceUnit;
	}
	public RectF getMapBounds() {
		return mapBounds;
	}


	
	
	public Bitmap getMapThumbnail() {
		return mapThumbnail;
	}
	
	boolean showAll=true;

	public boolean isShowAll() {
		return showAll;
	}
	String searchQuery;
	
	public String getSearchQuery() {
		return searchQuery;
	}
	
	public Bitmap getCachedBitmap() {
		return cachedBitmap;
	}
	public void resetSearch() {	
		this.setSearchQuery(null);
		this.setCachedBitmap(null);
		this.setSessionActive(true);
	}
	
	
	public boolean isLoading() {
		return loading;
	}
	private boolean loading;
	private boolean advancedMode;
	private boolean simpleSearch;
	private String ownLocation;
	private String searchTitle;
	private String searchDescription;
	private String searchAddress;
	private String searchCategory;
	private String searchLanguage;
	private boolean sessionActive=true;

	public boolean isAdvancedMode() {
		return advancedMode;
	}
	public boolean isSimpleSearch() {
		return simpleSearch;
	}
	public String getOwnLocation() {
		return ownLocation;
	}
	public String getSearchDescription() {
		return searchDescription;
	}
	public String getSearchCategory() {
		return searchCategory;
	}
	
	public String getSearchTitle() {
		return searchTitle;
	}
	public String getSearchAddress() {
		return searchAddress;
	}
	public String getSearchLanguage() {
		return searchLanguage;
	}
	
	public boolean isSessionActive() {
		return sessionActive;
	}
	public ArrayList getPoints() {
		return filteredPoints;
	}
	
	
	
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public void setMinIndex(int minIndex) {
		this.minIndex = minIndex;
	}

	
	
	public void setMapThumbnail(Bitmap mapThumbnail) {
		this.mapThumbnail = mapThumbnail;
	}
	
	
	public void setMapBounds(RectF mapBounds) {
		this.mapBounds = mapBounds;
	}
	
	public void setLastLocation(Location lastLocation) {
		this.lastLocation = lastLocation;
	}
	public void setMapCenter(GeoPoint mapCenter) {
		this.mapCenter = mapCenter;
	}
	
	
	public void setSearchResults(GeomagModel searchResults) {
		this.searchResults = searchResults;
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
	public void setSearchRadius(double radius) {
		this.searchRadius = radius;
	}
	public void setMaxIndex(int maxIndex) {
		if (maxIndex>0)
			this.maxIndex = maxIndex;
	}
	
	public void setCachedBitmap(Bitmap cachedBitmap) {
		this.cachedBitmap=cachedBitmap;
		
	}
	public void setAddressText(String addressText) {
		this.addressText = addressText;
	}	
	public void setShowVideos(boolean showVideos) {
		this.hasFilter = showVideos;
	}
	public boolean isShowDistance() {
		return showDistance;
	}
	
	public void setFilteredPoints(ArrayList filteredPoints) {
		this.filteredPoints = filteredPoints;
	}	

	public void setCategoryPoints(ArrayList categoryPoints) {
		this.categoryPoints = categoryPoints;
	}

	public GeoPoint getMapCenter() {		
		return mapCenter;
	}
	public void setHiddenPoints(ArrayList hiddenPoints) {
		this.hiddenPoints = hiddenPoints;
	}
	public void setLastAddress(String lastAddress) {
		this.lastAddress = lastAddress;
	}
	public void setAutoRefresh(boolean autoRefresh) {
		this.autoRefresh = autoRefresh;
	}
	public void setMaxResults(int maxResults) {
		this.maxResults = maxResults;
	}
	public int getMinIndex() {
		return minIndex;
	}
	public void setLastTerm(String lastTerm) {
		this.lastTerm = lastTerm;
	}
	public void setDarkMode(boolean darkMode) {
		this.darkMode = darkMode;
	}
	
	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	} 
	public int getMaxIndex() {
		return maxIndex;
	}
	public void setLanguageTag(String searchLanguageTag) {
		this.languageTag = searchLanguageTag;
	}
	public void setVibrate(boolean vibrate) {
		this.vibrate = vibrate;
	}
	
	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}


	public int getMaxResults() {
		return maxResults;
	} 
	public void setFilterText(String filterText) {
		this.filterText = filterText;
	}
	
	public void setLocationReady(boolean b) {
		this.locationReady =b;
	}
	public GeoPoint getBoundingPoint() {
		ArrayList pts = (ArrayList) getPoints();
		int numPoints = pts.size();
		MapMarker poi;
		int latM = 81 * 1000000, latX = -81 * 1000000;
		int lonM = 181 * 1000000, lonX = -181 * 1000000;
		for (int i = 0; i < numPoints; i++) {
			poi = (MapMarker) pts.get(i);
			int lat = poi.getRating();
			int lon = poi.getScale();
			if (lat != 0 && lon != 0) {
				if (latM > lat)
					latM = lat;
				if (latX < lat)
					latX = lat;
				if (lonM > lon)
					lonM = lon;
				if (lonX < lon)
					lonX = lon;
			}
		}
		return new GeoPoint(latX - latM, lonX - lonM);
	}
		
	public void setDistanceUnit(String unit) {
		this.distanceUnit = unit;
	}
	public void setSimpleMode(boolean simpleMode) {
		this.simpleMode = simpleMode;
	}
	public void setSearchQuery(String query) {
		this.searchQuery = query;
	}
	
	public void setLoading(boolean loading) {
		this.loading = loading;
	}
	public boolean hasLocation() {
		
		return selectedPoi.getType()>-1;
	}

	public int getPageIndex() {
		return pageIndex;
	} 
	public void setSearchOwnLocation(String ownLocation) {
		this.ownLocation = ownLocation;
	}
	public void setAdvancedMode(boolean advancedMode) {
		this.advancedMode = advancedMode;
	}
	public String getSearchTerm() {
		return searchTerm;
	}
	
	
	public void setSearchDescription(String searchDescription) {
		this.searchDescription = searchDescription;
	}	
	public void setSimpleSearch(boolean simpleSearch) {
		this.simpleSearch = simpleSearch;
	}
	public String getAddressText() {
		return addressText;
	}	
	public void setSearchCategory(String searchCategory) {
		this.searchCategory = searchCategory;
	}
	public void setSessionActive(boolean sessionActive) {
		this.sessionActive=sessionActive;
		
	}
	public String getLastAddress() {
		return lastAddress;
	} 
	public void setSearchTitle(String searchTitle) {
		this.searchTitle = searchTitle;
	}
	public String getLastTerm() {
		return lastTerm;
	} 
	public void setSearchAddress(String searchAddress) {
		this.searchAddress = searchAddress;
	}
	public boolean hasFilter() {
		return hasFilter;
	} 
	public void setSearchLanguage(String searchLanguage) {
		this.searchLanguage = searchLanguage;
	}
	public String getLanguageTag() {
		return languageTag;
	}
	
	
	
	@Override
	public void onCreate() {
		filteredPoints = new ArrayList();
	}

	@Override
	public void onTerminate() 
	{
		filteredPoints = null;
	}
	public boolean isValidSearch() {
		return ! hasFilter || (lastTerm!=null && !lastTerm.trim().equals(""));
	}
	
	public boolean isFilterEnabled() {		
		return hasFilter;
	}
	/**
	 * Checking if showing camera option is set
	 * @return true if show camera is enabled otherwise false
	 */
	public boolean isShowCamera()
	{
		return darkMode;
	}

	public ArrayList getCategoryPoints() {
		return categoryPoints;
	}

	public MapMarker getSelectedPoi() {
		return selectedPoi;
	}
	public double getLatitude() {
		return latitude;
	}

	public boolean isVibrate() {
		return vibrate;
	}
	public double getSearchRadius() {		
		return searchRadius;
	}
	public boolean isAutoRefresh() {
		return autoRefresh;
	}
	public int getSortOrder() {
		return sortOrder;		
	}
	public Location getLastLocation() {	

		return lastLocation;
	}
	
}
