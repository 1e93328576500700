package com.beltanex.wikitudepremium.openar;

public class GetDistance{
	// Uses the spherical law of cosines to compute the approx. distance (in miles) between two points at Latlon1 and Latlon2, given in degrees
	public static double calculateDistanceMiles(double Latlon1_lat,		// latitude of point 1 in degrees
	                                 	 double Latlon1_lon,            // longitude of point 1 in degrees
									 	 double Latlon2_lat,            // latitude of point 2 in degrees
									 	 double Latlon2_lon) {          // longitude of point 2 in degrees
		 return(calculateDistance(3959, Latlon1_lat, Latlon1_lon, Latlon2_lat, Latlon2_lon));
	}
	
	public static double calculateDistance(
				double radius,
	            double Latlon1_lat,                // latitude of point 1 in degrees
	            double Latlon1_lon,                // longitude of point 1 in degrees
	            double Latlon2_lat,                // latitude of point 2 in degrees
	            double Latlon2_lon ) {             // longitude of point 2 in degrees

	    Latlon1_lat = Math.toRadians(Latlon1_lat);
	    Latlon1_lon = Math.toRadians(Latlon1_lon);
	    Latlon2_lat = Math.toRadians(Latlon2_lat);
	    Latlon2_lon = Math.toRadians(Latlon2_lon);
	    

	    double sinProduct = Math.sin( Latlon1_lat ) * Math.sin( Latlon2_lat );
	    return radius * Math.acos( Math.min(1, Math.cos( Latlon1_lat ) * Math.cos( Latlon2_lat ) * Math.cos( Latlon2_lon - Latlon1_lon ) + sinProduct ) );
	}

}
