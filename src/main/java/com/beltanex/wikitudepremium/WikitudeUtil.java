/*
 * Static helpers for a location-based point-of-interest client: distance math, a POI query that is
 * built, fetched and parsed, a bitmap cache, choice of location provider, stream reading and HTTP
 * GET with one retry. The main path is loadPointsOfInterest. It builds a query path from
 * WikitudeApplication state plus either an address or the current device location, fetches it with
 * fetchWithFallback and executeGet, and parses the XML into MapMarker objects. It then stores
 * paging data, map center, markers and the selected POI back on the application, and can
 * optionally open a map, list or camera activity. The result is a numeric status code rather than
 * an exception. The static fields and bitmapCache are process-wide mutable state.
 */
package com.beltanex.wikitudepremium;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import com.google.android.maps.GeoPoint;
import com.beltanex.wikitudepremium.openar.GetCurrentLocation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import unnamed.GeomagModel;
import unnamed.HashFileManager;
import unnamed.MapMarker;
import unnamed.PoiXmlParser;
import unnamed.SearchFilter;

public class WikitudeUtil 
{
	public static boolean beamMeMode = false;
	public static final String modes[] = {"FREEZE", "PHOTO"};
	public static final String freezeModes[] = {"FREEZE"};
	protected static GeomagModel geomagModel = null;
	public static double currentDistance = 0.0;
	
	/**
	 * Uses the spherical law of cosines. The cosine of the central angle is capped at 1 so
	 * rounding cannot push acos to NaN, then the angle is turned into degrees, times 60 nautical
	 * miles per degree, times 1.1515 for statute miles. Unit "K" (any case) converts to
	 * kilometers, "N" to nautical miles, and anything else stays in miles; unit must be non-null.
	 * Example: two equator points 1 degree of longitude apart give 1° → 69.09 miles, or about
	 * 111.19 km with "K".
	 */
	public static double distanceBetween(double lat1, double lon1, double lat2, double lon2, String unit) 
	{
	    double theta = lon1 - lon2;
	    double dist = Math.sin(Math.toRadians(lat1)) * Math.sin(Math.toRadians(lat2)) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.cos(Math.toRadians(theta));
	    dist = Math.toDegrees(Math.acos(Math.min(1, dist)));
	    dist = dist * 60 * 1.1515;
	    
	    String tUnit = unit.toUpperCase();
	    if (tUnit.equals("K")) {
	    	dist *= 1.609344;
	    } else if (tUnit.equals("N")) {
	    	dist *= 0.8684;
	    }
	    return dist;
	}
	
	/**
	 * Parses the text before the first space, or the whole text when there is no space, so "12.5
	 * km" gives 12.5. Null text or an unparsable number gives -1.
	 */
	public static double parseLeadingDouble(String text, String unit)
	{
		try {
			int pos = text.indexOf(" ");
			if (pos == -1) {
				return Double.parseDouble(text);
			}
			return Double.parseDouble(text.substring(0, pos));
		} catch (Exception e) {
			return -1;
		}
	}
	
	/**
	 * Solves the same cosine formula for the longitude difference along one latitude. It converts
	 * km to miles, then to a central angle (miles/60/1.1515), and returns the difference in
	 * microdegrees, truncated. Example: lat 0 and 111.19 km give 1° and return 1000000. A distance
	 * too large for the latitude puts the acos argument out of range, and the NaN result casts to
	 * 0.
	 */
	public static int kilometersToDegreesSpan(double lat, double lon, double km) 
	{
	    double miles = km / 1.609344;
	    double dist = (Math.cos(Math.toRadians(miles/60/1.1515)) - Math.sin(Math.toRadians(lat)) * Math.sin(Math.toRadians(lat))) / 
        (Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(lat)));
	    return (int) (Math.toDegrees(Math.acos(dist)) * 1000000);
	}
	
    /**
     * Status codes returned: 1 no device location, 2 request failed, 3 I/O error while parsing, 4
     * parser setup or XML error, 5 target activity missing, 6 empty result when a view would open,
     * 7/8/9 server-reported errors, and 99 when a non-null progress dialog is no longer showing.
     * On success it returns the location quality, which stays 0 in address mode or when the
     * location array has only two entries.
     */
    public static long loadPointsOfInterest(Activity activity, WikitudeApplication application, LocationManager locationManager, ContentResolver contentResolver, int view, String providers, double maxDistance, boolean performView, ProgressDialog pd)
    {
    	long noLocationError = 1;
		
		String queryUrl;

		double latitude = -1;
		double longitude = -1;
		long locationQuality = 0;
		
    	// Resets map and AR state left from the previous search; requestDistance keeps maxDistance
    	// so loadPointsOfInterestDefault reuses it later.
    	application.setOpenARMode(false);
    	application.maxDistance = -1;
    	
    	application.distancePercent = 100;
    	
    	application.requestDistance = maxDistance;
    	
		String searchTerm = application.getLastTerm();
		String address = application.getLastAddress();
		if (address != null) address = address.replaceAll("\u00c3\u0178", "ss");
		String language = application.getLanguageTag();
		boolean useAddress = application.isNearAddress();
		
    	// Only the path and query are built here; fetchWithFallback prepends the server base. The
    	// unit is M when distanceUnit is null or "Miles", and K otherwise.
    	queryUrl = "/process.jsp?c=and&num=" + application.maxResults + 
			"&ram=true" + 
			"&char=" + 200 + 
			"&version=" + "7.6" + 
			"&unit=" + ((application.distanceUnit == null || application.distanceUnit.equals("Miles")) ? "M" : "K");
    	
    	queryUrl += "&language=" + encodeUtf8(language)+
    		"&page=" + application.getCurrentPage();
			
    	// Free text is URL-encoded as UTF-8, while providers and categories are appended as given.
    	if (searchTerm != null && searchTerm.length() > 0) queryUrl += "&name=" + encodeUtf8(searchTerm);
    	
    	if (providers != null && providers.length() > 0) queryUrl += "&providers=" + providers;
    	
		String categories = application.getCategories();
		if (categories != null) queryUrl += "&style=" + categories;
		
		// A value of -1 or below means no distance limit, and the parameter is left out.
		if (maxDistance > -1) queryUrl += "&distance=" + maxDistance;
		
		// Address mode sends a non-blank address and never reads the device location. Otherwise a
		// location is required, and any exception returns 1 before any network request.
		if (useAddress)
		{
			if (address != null && !address.trim().equals("")) {
				queryUrl += "&address=" + encodeUtf8(address);
			}
		}
		else
		{
			try {
				double[] location = GetCurrentLocation.fetchLocation(application, locationManager, contentResolver);
				latitude = location[0];
				longitude = location[1];
				// An optional third element is truncated to long and becomes the success return
				// value.
				if (location.length > 2) locationQuality = (long) location[2];
				queryUrl += "&lat=" + latitude + "&lon=" + longitude;
			}  catch (Exception e) {
	    			return noLocationError;
			}
		}
		
		/**
		 * Validate
		 */
		String hash = HashFileManager.getInstance().readHash();
		if(hash!=null)
		{
			queryUrl += "&hash=" + hash;
		}

		Log.d("LocateMe", queryUrl);
		HttpEntity entity = null;
		try 
		{ 
			// A dismissed dialog is treated as a cancel, so 99 is returned without fetching. A
			// null dialog skips every such check.
			if( pd != null )
			{
				if( !pd.isShowing() ) 
				{
					return 99;
				}
			}
			entity = fetchWithFallback(queryUrl, application);
		} 
		catch (Exception e) 
		{ 
			Log.e("connection", "encoding is: " + e.getMessage());
			return 2;
		} 

		Document doc = null;
		try {
		    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		    try {
		    	// Rejects documents that contain a DOCTYPE declaration; a parser that lacks the
		    	// feature goes on without it.
		    	dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		    } catch (ParserConfigurationException e) {
		    	// the parser does not support this feature
		    }
		    DocumentBuilder db = dbf.newDocumentBuilder();
		    
		    // Decompresses only when the Content-Encoding header mentions gzip, which executeGet
		    // asks for; any other body is parsed as is.
		    if (entity.getContentEncoding() != null && entity.getContentEncoding().getValue().indexOf("gzip") > -1)
		    {
		    	Log.d("connection", "encoding is " + entity.getContentEncoding());
		    	doc = db.parse(new GZIPInputStream(entity.getContent()));
		    }
			else
			{
				Log.d("connection", "encoding is: " + entity.getContentEncoding());
				doc = db.parse(entity.getContent());
			}
		    
		    Element root = (Element) doc.getElementsByTagName("Document").item(0);
		    
		    String errorString = root.getAttribute("wikitude:error");
		    
		    // A non-empty error attribute maps to 7 for bad search parameters, 8 for a bad address
		    // and 9 otherwise, before any application state changes.
		    if (errorString != null && !errorString.equals("")) {
		    	if (errorString.equals("wrong_search_parameter")) {
		    		return 7;
		    	} else if (errorString.equals("wrong_search_address")) {
		    		return 8;
		    	}
		    	return 9;
		    }
		    
		    application.setTotalResults(Integer.parseInt(root.getAttribute("wikitude:totalNumResults")));
		    application.setCurrentPage(Integer.parseInt(root.getAttribute("wikitude:page"))); 
		    application.setMaxResults(Integer.parseInt(root.getAttribute("wikitude:resultsPerPage")));
		    application.setSearchTerm(root.getAttribute("wikitude:message"));
		    
		    try {
				double centerLatitude = Double.parseDouble(root.getAttribute("wikitude:latitude"));
				double centerLongitude = Double.parseDouble(root.getAttribute("wikitude:longitude"));
				// Both coordinates equal to Integer.MAX_VALUE mean no center. Otherwise degrees
				// become microdegrees for GeoPoint, e.g. 48.2 → 48200000. Unparsable values also
				// clear the center.
				if (centerLatitude == Integer.MAX_VALUE && centerLongitude == Integer.MAX_VALUE) {
					application.setMapCenter(null);
				} else {
					application.setMapCenter(new GeoPoint((int) (centerLatitude * 1000000), (int) (centerLongitude * 1000000)));
				}
		    } catch (NumberFormatException e) {
		    	application.setMapCenter(null);
		    }
		} catch (IOException e) {
			if (pd != null && !pd.isShowing()) 
			{
				return 99;
			}
			return 3;
		} catch (ParserConfigurationException pce) {
			Log.e("LocateMe", pce.toString(), pce);
			if (pd != null && !pd.isShowing()) 
			{
				return 99;
			}
			return 4;
		} catch (SAXException se) {
			Log.e("LocateMe", se.toString(), se);
			if (pd != null && !pd.isShowing()) 
			{
				return 99;
			}
			return 4; 
		}
		NodeList pointsOfInterest = doc.getElementsByTagName("Placemark");
		int len = pointsOfInterest.getLength();
		
		// Checked again after parsing, because fetching and parsing may take long enough for the
		// dialog to be dismissed.
		if (pd != null && !pd.isShowing()) 
		{
			return 99;
		}
		
		// With a valid search a single Placemark counts as empty, otherwise zero does. This
		// returns 6 only when a view would open; without a view, processing continues.
		if ((application.isValidSearch() && len == 1) || (!application.isValidSearch() && len == 0))
		{
			if( performView )
			{
				return 6;
			}
		}
		
		ArrayList<MapMarker> markers = new ArrayList<MapMarker>();
		Element pointOfInterest, element;
		NodeList elements;
		
		// Each Placemark becomes one marker. An exception in any required field (numeric
		// attributes, name, latitude, longitude, altitude) drops only that placemark and logs it,
		// so indexes taken from i can have gaps.
		for (int i = 0; i < len; i++)
		{
			pointOfInterest =  (Element) pointsOfInterest.item(i);
			try 
			{ 
				MapMarker marker = new MapMarker();
				marker.setContext(activity);
				marker.setRank(Integer.parseInt(pointOfInterest.getAttribute("wikitude:rank")));
				marker.setScore(Double.parseDouble(pointOfInterest.getAttribute("wikitude:score")));
				// Rounds to one decimal: 3.456 → 34.56 → 35 → 3.5.
				marker.setDistance((Math.round( Double.parseDouble(pointOfInterest.getAttribute("wikitude:distance")) * 10.0 ) / 10.0));
				marker.setUrl(pointOfInterest.getAttribute("wikitude:link"));
				marker.setDocId(Integer.parseInt(pointOfInterest.getAttribute("wikitude:docId")));
				marker.setLanguage(pointOfInterest.getAttribute("wikitude:language"));
				String provider = pointOfInterest.getAttribute("wikitude:provider");
				marker.setProvider(provider);
				
				elements = pointOfInterest.getElementsByTagName("name");
				element = (Element) elements.item(0);
				marker.setTitle(unescapeXml(element.getChildNodes().item(0).getNodeValue()));

				// The description is optional; if it is missing or empty the marker gets "".
				try {
					elements = pointOfInterest.getElementsByTagName("description");
					element = (Element) elements.item(0);
					marker.setDescription(unescapeXml(element.getChildNodes().item(0).getNodeValue()));
				} catch (Exception e) {
					marker.setDescription("");
				}
				
				elements = pointOfInterest.getElementsByTagName("latitude");
				element = (Element) elements.item(0);
				String latString = element.getChildNodes().item(0).getNodeValue();
				// Truncated to microdegrees, the same scale as the map center.
				marker.setLatitudeE6((int) (Double.parseDouble(latString) * 1000000));
				
				elements = pointOfInterest.getElementsByTagName("longitude");
				element = (Element) elements.item(0);
				String lngString = element.getChildNodes().item(0).getNodeValue();				
				marker.setLongitudeE6((int) (Double.parseDouble(lngString) * 1000000));
				
				elements = pointOfInterest.getElementsByTagName("altitude");
				element = (Element) elements.item(0);
				String altString = element.getChildNodes().item(0).getNodeValue();	
				double altitude = Double.parseDouble(altString);
				// Altitudes of -32768 or below are treated as unknown and stored as 0.
				if (altitude > -32768) {
					marker.setAltitude((int) altitude);
				} else {
					marker.setAltitude(0);
				}
				
				// For this one provider the link is rebuilt from docId, with the host chosen by
				// whether the marker language is "de".
				if (provider != null && provider.equals("Qype")) {
					String qypeLanguage = marker.getLanguage();
					if ("de".equals(qypeLanguage)) {
						marker.setUrl("http://mobile.qype.com/mobile/places/" + marker.getDocId());
					} else {
						marker.setUrl("http://mobile.qype.co.uk/mobile/places/" + marker.getDocId());
					}
				}
				
				// For the same provider, an altitude of 0 (including the unknown case above) is
				// replaced by the application's altitude, truncated to int.
				try {
					if (provider != null && provider.equals("Qype")) {
						if (marker.getAltitude() == 0) {
							marker.setAltitude((int) application.altitude);
						}
					}
				} catch (Exception e) {
        			Log.e("WIKITUDE", "error setting default qype altitude ", e);
				}
				
				marker.setIndex(i); 
				markers.add(marker);
			} catch (Exception e) {
        		Log.e("WIKITUDE", "poi could not be retrieved", e);
			}
		}
		
		// Receives the whole document and the markers built so far before they are stored on the
		// application.
		PoiXmlParser.loadPois(activity, doc, markers);
		
		application.setPoints(markers);
		application.setMapZoomLevel(0);
		
		// A valid search selects the second marker when there is more than one, matching the
		// single-Placemark rule above; otherwise the first marker is selected when any exist.
		if (application.isValidSearch() && markers.size() > 1)
		{
			application.setSelectedPoi((MapMarker) application.getPoints().get(1));
		} 
		else if (markers.size() > 0)
		{
			application.setSelectedPoi((MapMarker) application.getPoints().get(0));
		}
		
		application.prepareOpenAR();
		
		if (pd != null && !pd.isShowing()) 
		{
			return 99;
		}
		
		if( performView )
		{
			try
			{
				// View 1 opens the map, 2 the list, and any other value the camera.
				if (view == 1) {
					activity.startActivity(new Intent(activity, WikitudeMap.class));
				} 
				else if (view == 2) {
					activity.startActivity(new Intent(activity, WikitudeList.class));
				} 
				else 
				{
					activity.startActivity(new Intent(activity, WikitudeCam.class));
				}
			}
			catch (ActivityNotFoundException anfe)
			{
	    		return 5;
			}
		}
		return locationQuality;
    }
    
    /**
     * Uses the provider filter description, the last requested distance and no dialog, so 99 is
     * never returned from here.
     */
    public static long loadPointsOfInterestDefault(Activity activity, WikitudeApplication application, LocationManager locationManager, ContentResolver contentResolver, int view, boolean performView)
    {
    	return loadPointsOfInterest(activity, application, locationManager, contentResolver, view, SearchFilter.describeProviders(), application.requestDistance, performView, null);
    }
    
    /**
     * Raw map keyed by boxed resource id. Shown code only adds entries, so each decoded bitmap
     * lives as long as the class; a failed decode caches null and returns null on later calls.
     */
    private static HashMap bitmapCache = new HashMap();
    
    public static Bitmap getCachedBitmap(Resources res, int id)
    {
    	if (!bitmapCache.containsKey(id))
    		bitmapCache.put(id, BitmapFactory.decodeResource(res,id));
    	
    	return (Bitmap) bitmapCache.get(id);
    }
    
	/**
	 * Tries the last fix of the fine-accuracy provider. If there is none, or it is older than 5
	 * minutes (300000 ms), it falls back to the coarse provider's last fix and returns that even
	 * when it is stale or null. The provider used is recorded on the application each time.
	 */
	public static Location getBestLocation(ContentResolver cr, LocationManager locationManager, WikitudeApplication application)
    {
    	/* Best location provider */
    	String bestProvider = getBestProvider(locationManager, Criteria.ACCURACY_FINE);
    	application.setLocationProvider(bestProvider);
    	
    	Location currentLocation = locationManager.getLastKnownLocation(locationManager.getProvider(bestProvider).getName());

	    if (currentLocation == null || (currentLocation != null && System.currentTimeMillis() - currentLocation.getTime() > 5 * 60 * 1000))
		{
	    	bestProvider = getBestProvider(locationManager, Criteria.ACCURACY_COARSE);
	    	application.setLocationProvider(bestProvider);
	    	currentLocation = locationManager.getLastKnownLocation(locationManager.getProvider(bestProvider).getName());
	    }
	    
	    return currentLocation;
    }
	
	public static String getBestProvider(LocationManager locationManager, int accuracy)
	{
		// we need to get the provider
    	Criteria crit;
    	crit = new Criteria();
    	crit.setAccuracy(accuracy);

    	// Passing true limits the choice to enabled providers.
    	return locationManager.getBestProvider(crit, true);
	}
	
	/**
	 * Reads with the default charset and ends every line, including the last, with "\n". An
	 * IOException is printed and the text read so far is returned; the stream is closed in every
	 * case.
	 */
	public static String readAllText(InputStream inputStream) 
	{
		BufferedReader reader = new BufferedReader( new InputStreamReader(inputStream));
		StringBuilder text = new StringBuilder();
		try 
		{
			String line;
			while (( line = reader.readLine()) != null ) 
			{
				text.append(line + "\n");
			}
		} 
		catch( IOException e ) 
		{
			e.printStackTrace();
		}
		finally 
		{
			try 
			{
				inputStream.close();
			} 
			catch( IOException e ) 
			{
				e.printStackTrace();
			}
		}
		return text.toString();
	}
	
   /**
    * Uppercase token forms are replaced first, then standard entities, in the order shown. The
    * order unescapes "&amp;lt;" twice: the &amp; step gives "&lt;", and the &lt; step then gives
    * "<".
    */
   private static String unescapeXml(String string)
   {
		string = string.replaceAll("AMP;", "&");
		string = string.replaceAll("QUOT;", "\"");
		string = string.replaceAll("APOS;", "'");
		string = string.replaceAll("LTHEN;", "<");
		string = string.replaceAll("GTHEN;", ">");
		
		string = string.replaceAll("&amp;", "&");
		string = string.replaceAll("&quot;", "\"");
		string = string.replaceAll("&apos;", "'");
		string = string.replaceAll("&lt;", "<");
		string = string.replaceAll("&gt;", ">");
		
		return string;
	}
   
   /**
    * Uses form encoding, so "New York" becomes "New+York".
    */
   private static String encodeUtf8(String string)
   {
		try {
			return URLEncoder.encode(string, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported
			throw new IllegalStateException(e);
		}
	}
   
	/**
	 * Creates a new client on each call and sets only a 60-second connect timeout. The status code
	 * is not checked, so any response body is returned.
	 */
	public static HttpEntity executeGet(String url, WikitudeApplication application) throws IOException
	{  
		HttpGet httpGet = new HttpGet(url);
		
		httpGet.setHeader("Accept-Language", "en-US");
		httpGet.setHeader("Accept-Encoding", "text/xml,gzip");
		
		HttpClient client = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), 60000);
		HttpResponse response = client.execute(httpGet);
		HttpEntity entity = response.getEntity();
		
		return entity;
	}
	    
	/**
	 * Makes at most one retry. If the first attempt throws, the server number flips (0 → 1,
	 * anything else → 0) and is stored on the application so later calls start there, then the GET
	 * repeats. An exception from the retry propagates to the caller. The base comes from the
	 * poi.server system property or its default.
	 */
	public static HttpEntity fetchWithFallback(String url, WikitudeApplication application) throws IOException
	{
		HttpEntity entity = null;
		int serverNumber = 0;
		try {
			serverNumber = application.getServerNumber();
			String servUrl;
			if(serverNumber == 0)
			{
				servUrl = System.getProperty("poi.server", "http://client.example/service") + url;
			}
			else
			{
				servUrl = System.getProperty("poi.server", "http://client.example/service") + url;
			}
			Log.i("connection", "Contacting server :"+serverNumber);
			entity = executeGet(servUrl, application);
		} catch (Exception e) { 
			Log.e("connection", "ERROR CONNECTING TO SERVER :"+serverNumber + " Error: " + e.getMessage());
			int fallback = 0;
			String servUrl;
			if(application.getServerNumber() == 0)
			{
				servUrl = System.getProperty("poi.server", "http://client.example/service") + url;
				fallback = 1;
			}
			else
			{
				servUrl = System.getProperty("poi.server", "http://client.example/service") + url;
				fallback = 0;
			}
			Log.i("connection", "Trying server :"+fallback);
			application.setServerNumber(fallback);
			entity = executeGet(servUrl, application);
		}
		return entity;
	}
}
