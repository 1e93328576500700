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
	static GeomagModel magneticField = null;
	
	public static double magneticDeclination = 0;
	
	public GetCurrentLocation(){
		
	}
	
	public static void updateMagneticDeclination(CancelableEvent e){
		if(magneticField!=null){
			magneticDeclination = Math.round(magneticField.getResult().getValue(IndexedType.FIVE, false)*10000)/10000D;
		}
	}
			
	public static void updateLocation(WikitudeApplication app){
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		ContentResolver cr = app.getContentResolver();

		try{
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
			double longitude = app.getMapCenter().getLongitudeE6()/1E6;
			double latitude = app.getMapCenter().getLatitudeE6()/1E6;
			Log.d("LocateMe Beam me", longitude+", "+latitude+", ");
			
			ret = new double[]{latitude, longitude};
		}
		else{
			Location l = WikitudeUtil.getBestLocation(cr, lm, app);
	
			long l1 = System.currentTimeMillis() - l.getTime();
			if(l1 > 300000L){
				l1 = -l.getTime();
			} else
			if(l.getAccuracy() > 1000F){
				l1 = 1000L + (long)l.getAccuracy();
			}
			else{
				l1 = 0; // a fresh and accurate fix
			}
	
		    double d1 = l.getLatitude();
			double d2 = l.getLongitude();
	
			int lat = (int) (d1 * 1E6D);
			int lon = (int) (d2 * 1E6D);
			
			double altitude = l.getAltitude();
	
			app.setMapCenter(new GeoPoint(lat,lon));
			if(l.hasAltitude()) app.setAltitude(altitude); else app.setAltitude(0D);
			
			try{
				magneticField = app.getGeomagModel();
	
				if(magneticField!=null){
					Vector4 inputField = new Vector4();
					inputField.setZ(altitude);
					inputField.setX(d1);
					inputField.setY(d2);
	
					Calendar now = Calendar.getInstance();
					double nd = now.get(Calendar.DAY_OF_YEAR);
					double ny = now.get(Calendar.YEAR);
					double actualTimeInFractionalYears = ny + (nd/365D);
									
					if(actualTimeInFractionalYears >= 2011) actualTimeInFractionalYears = 2010.9; // the model's time is capped at 2010.9
	
					inputField.setW(actualTimeInFractionalYears); // (Time in fractional years)
	
					// Initialise the model and compute.
					magneticField.setCoefficients(new GeomagCoefficients());
					magneticField.setInput(inputField);
					magneticField.compute();
				}	
			}
			catch(Exception e){
				Log.e("LocateMe", "error when trying to get magnetic compass error");
			}
			Log.d("LocateMe", lat+", "+lon+", "+l.getAltitude());
			ret = new double[]{d1, d2, l1}; // the third value: -fix time if outdated, 1000+accuracy if inaccurate, else 0
		}	
		return ret;
	}

		

}
