/*
 * Refreshes the device position held by the application and feeds it into a geomagnetic model,
 * from which the magnetic declination is read later. In beam mode fetchLocation returns the map
 * center unchanged. Otherwise it picks the best available fix, stores it as the new map center and
 * altitude, and runs the model. updateMagneticDeclination then copies the model result into the
 * shared static field. Because the model reference is static state shared by both methods, the
 * declination only changes after a fetchLocation call that obtained a model.
 */
package com.beltanex.wikitudepremium.openar;

import android.content.ContentResolver;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import com.google.android.maps.GeoPoint;
import com.beltanex.wikitudepremium.WikitudeApplication;
import com.beltanex.wikitudepremium.WikitudeUtil;

import java.util.Calendar;

import unnamed.CancelableEvent;
import unnamed.GeomagCoefficients;
import unnamed.GeomagModel;
import unnamed.IndexedType;
import unnamed.Vector4;

public class GetCurrentLocation{
	static GeomagModel geomagModel = null;
	
	public static double magneticDeclination = 0;
	
	public GetCurrentLocation(){
		
	}
	
	public static void updateMagneticDeclination(CancelableEvent e){
		if(geomagModel!=null){
			// The result is rounded to four decimals, e.g. 3.141592 becomes round(31415.92) =
			// 31416, then 3.1416.
			magneticDeclination = Math.round(geomagModel.getResult().getValue(IndexedType.FIVE, false)*10000)/10000D;
		}
	}
			
	public static void updateLocation(WikitudeApplication app){
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		ContentResolver cr = app.getContentResolver();

		try{
			// Any failure, including having no fix, is swallowed, so the map center keeps its
			// previous value.
			fetchLocation(app, lm, cr);
		}catch(Exception e){
			// location lookup failures are ignored
		}
	}

	
	public static void reset(){

	}
	
	public static double[] fetchLocation(WikitudeApplication app, LocationManager lm, ContentResolver cr){
		double[] ret;
		
		if(WikitudeUtil.beamMeMode){
			// In beam mode no fix is read, and the current map center is returned as a two-element
			// array without the quality value.
			double longitude = app.getMapCenter().getLongitudeE6()/1E6;
			double latitude = app.getMapCenter().getLatitudeE6()/1E6;
			Log.d("LocateMe Beam me", longitude+", "+latitude+", ");
			
			ret = new double[]{latitude, longitude};
		}
		else{
			Location location = WikitudeUtil.getBestLocation(cr, lm, app);
	
			long fixQuality = System.currentTimeMillis() - location.getTime();
			// A fix older than five minutes (300000 ms) reports the negated fix time. Otherwise,
			// accuracy worse than 1000 m reports 1000 plus the accuracy, e.g. 1500 m gives 2500.
			if(fixQuality > 300000L){
				fixQuality = -location.getTime();
			} else
			if(location.getAccuracy() > 1000F){
				fixQuality = 1000L + (long)location.getAccuracy();
			}
			else{
				fixQuality = 0; // a fresh and accurate fix
			}
	
		    double latitude = location.getLatitude();
			double longitude = location.getLongitude();
	
			int latitudeE6 = (int) (latitude * 1E6D);
			int longitudeE6 = (int) (longitude * 1E6D);
			
			double altitude = location.getAltitude();
	
			app.setMapCenter(new GeoPoint(latitudeE6,longitudeE6));
			// When the fix has no altitude the app stores 0, but the model input below still uses
			// the fix's altitude value.
			if(location.hasAltitude()) app.setAltitude(altitude); else app.setAltitude(0D);
			
			try{
				geomagModel = app.getGeomagModel();
	
				if(geomagModel!=null){
					Vector4 inputField = new Vector4();
					inputField.setZ(altitude);
					inputField.setX(latitude);
					inputField.setY(longitude);
	
					Calendar now = Calendar.getInstance();
					double dayOfYear = now.get(Calendar.DAY_OF_YEAR);
					double year = now.get(Calendar.YEAR);
					// Example: day 182 of 2010 gives 2010 + 182/365 ≈ 2010.499.
					double actualTimeInFractionalYears = year + (dayOfYear/365D);
									
					if(actualTimeInFractionalYears >= 2011) actualTimeInFractionalYears = 2010.9; // the model's time is capped at 2010.9
	
					inputField.setW(actualTimeInFractionalYears); // (Time in fractional years)
	
					// Initialise the model and compute.
					geomagModel.setCoefficients(new GeomagCoefficients());
					geomagModel.setInput(inputField);
					geomagModel.compute();
				}	
			}
			catch(Exception e){
				// A model failure only loses the declination update, because the position has
				// already been stored.
				Log.e("LocateMe", "error when trying to get magnetic compass error");
			}
			Log.d("LocateMe", latitudeE6+", "+longitudeE6+", "+location.getAltitude());
			ret = new double[]{latitude, longitude, fixQuality}; // the third value: -fix time if outdated, 1000+accuracy if inaccurate, else 0
		}	
		return ret;
	}

		

}
