package unnamed;

import android.content.ContentResolver;
import android.location.LocationManager;
import android.util.Log;

import com.google.android.maps.GeoPoint;
import com.beltanex.wikitudepremium.R;
import com.beltanex.wikitudepremium.WikitudeApplication;
import com.beltanex.wikitudepremium.WikitudeUtil;

import java.text.DateFormat;

final class LocateMeThread2
  extends Thread
{
  final ContactWikitudeClickListener activity;

  LocateMeThread2(ContactWikitudeClickListener paramContactWikitudeClickListener)
  {
    this.activity = paramContactWikitudeClickListener;
  }
  
  // Places the user at the landmark selected in the spinner, with its altitude.
  private void applySimulatedLocation()
  {
    WikitudeApplication localWikitudeApplication = (WikitudeApplication)this.activity.beamMe.getApplication();
    switch (this.activity.beamMe.placeSpinner.getSelectedItemPosition())
    {
    default: 
      return;
    case 0: 
      GeoPoint localGeoPoint5 = new GeoPoint(40748484, -73986546);
      localWikitudeApplication.setAltitude(370.0D);
      localWikitudeApplication.setMapCenter(localGeoPoint5);
      return;
    case 1: 
      GeoPoint localGeoPoint4 = new GeoPoint(37818880, -122478441);
      localWikitudeApplication.setAltitude(100.0D);
      localWikitudeApplication.setMapCenter(localGeoPoint4);
      return;
    case 2: 
      GeoPoint localGeoPoint3 = new GeoPoint(-33856944, 151215278);
      localWikitudeApplication.setMapCenter(localGeoPoint3);
      localWikitudeApplication.setAltitude(20.0D);
      return;
    case 3: 
      GeoPoint localGeoPoint2 = new GeoPoint(51503300, -119700);
      localWikitudeApplication.setMapCenter(localGeoPoint2);
      localWikitudeApplication.setAltitude(135.0D);
      return;
    case 4: 
      GeoPoint localGeoPoint1 = new GeoPoint(48858300, 2294500);
      localWikitudeApplication.setMapCenter(localGeoPoint1);
      localWikitudeApplication.setAltitude(273.0D);
      return;
    case 5: 
      GeoPoint localGeoPoint = new GeoPoint(27988056, 86925278);
      localWikitudeApplication.setMapCenter(localGeoPoint);
      localWikitudeApplication.setAltitude(8848.0D);
      return;
    }
  }
  
  @Override
  public void run()
  {
    try
    {
      WikitudeApplication localWikitudeApplication = (WikitudeApplication)this.activity.beamMe.getApplication();
      localWikitudeApplication.distancePercent = 100;
      localWikitudeApplication.maxDistance = -1.0D;
      LocationManager localLocationManager = (LocationManager)this.activity.beamMe.getSystemService("location");
      ContentResolver localContentResolver = this.activity.beamMe.getContentResolver();
      applySimulatedLocation();
      localWikitudeApplication.setCategories(SearchFilter.describeCategories());
      localWikitudeApplication.setCurrentPage(1);
      localWikitudeApplication.setNearAddress(false);
      int i;
      if (this.activity.clickedView == this.activity.beamMe.listButton) {
        i = 2;
      } else if (this.activity.clickedView == this.activity.beamMe.camButton) {
        i = 3;
      } else if (this.activity.clickedView == this.activity.beamMe.mapButton) {
        i = 1;
      } else {
        i = 0;
      }
      long l = WikitudeUtil.loadPointsOfInterest(this.activity.beamMe.activity, localWikitudeApplication, localLocationManager, localContentResolver, i, SearchFilter.describeProviders(), WikitudeUtil.parseLeadingDouble(String.valueOf(localWikitudeApplication.getSearchDistance()), localWikitudeApplication.distanceUnit), true, this.activity.beamMe.progressDialog);
      switch ((int)l)
      {
      case 1: 
        localWikitudeApplication.searchTerm = "NO_LOCATION_ERROR";
        break;
      case 2: 
        this.activity.beamMe.noConnectionToast.show();
        break;
      case 3: 
        this.activity.beamMe.invalidXmlToast.show();
        break;
      case 4: 
        this.activity.beamMe.couldNotParseToast.show();
        break;
      case 5: 
        this.activity.beamMe.activityNotFoundToast.show();
        break;
      case 6: 
        String str4;
        if ((localWikitudeApplication.distanceUnit != null) && (localWikitudeApplication.distanceUnit.equals("Miles"))) {
          str4 = "mi";
        } else {
          str4 = "km";
        }
        if (localWikitudeApplication.searchDistance == -1.0D) {
          this.activity.beamMe.noPlaceMarkToast.setText(R.string.no_placemark_found);
        } else {
          this.activity.beamMe.noPlaceMarkToast.setText(this.activity.beamMe.getString(R.string.no_placemark_found_within).replaceAll("\\[1\\]", (int)localWikitudeApplication.searchDistance + str4));
        }
        this.activity.beamMe.noPlaceMarkToast.show();
        break;
      case 7: 
        this.activity.beamMe.wrongSearchParametersToast.show();
        break;
      case 8: 
        this.activity.beamMe.wrongSearchAddressToast.show();
        break;
      case 9: 
        this.activity.beamMe.unknownErrorToast.show();
        break;
      default: 
        break;
      }
      localWikitudeApplication.locationQuality = 2;
      localWikitudeApplication.locationQualityText = this.activity.beamMe.getString(R.string.normal);
      // A negative result is the negated time of outdated location data; above 1000 it is the accuracy in meters plus 1000.
      if (l < 0L)
      {
        localWikitudeApplication.locationQuality = -1;
        localWikitudeApplication.locationQualityText = (this.activity.beamMe.getString(R.string.outdated) + " (" + DateFormat.getDateTimeInstance().format(Long.valueOf(-l)) + ")");
        this.activity.beamMe.gpsInaccurateToast.setText(this.activity.beamMe.getString(R.string.location_data_outdated) + " (" + DateFormat.getDateTimeInstance().format(Long.valueOf(-l)) + ")");
        this.activity.beamMe.gpsInaccurateToast.show();
      }
      else if (l > 1000L)
      {
        int j = (int)l - 1000;
        String str1;
        if (localWikitudeApplication.getDistanceUnit().equals("Meters"))
        {
          str1 = j + " " + this.activity.beamMe.getString(R.string.meters);
        }
        else
        {
          double d = j * 3.28083D;
          str1 = (int)d + " " + this.activity.beamMe.getString(R.string.feet);
        }
        if (j < 5)
        {
          localWikitudeApplication.locationQuality = 2;
          localWikitudeApplication.locationQualityText = (this.activity.beamMe.getString(R.string.normal) + " (" + str1 + ")");
        }
        else if (j < 20)
        {
          localWikitudeApplication.locationQuality = 1;
          localWikitudeApplication.locationQualityText = (this.activity.beamMe.getString(R.string.medium) + " (" + str1 + ")");
        }
        else
        {
          localWikitudeApplication.locationQuality = 0;
          localWikitudeApplication.locationQualityText = (this.activity.beamMe.getString(R.string.low) + " (" + str1 + "). ");
        }
        this.activity.beamMe.gpsInaccurateToast.setText(this.activity.beamMe.getString(R.string.location_data_inaccurate) + " (" + this.activity.beamMe.getString(R.string.more_than) + " " + str1 + ")");
        this.activity.beamMe.gpsInaccurateToast.show();
      }
    }
    catch (Exception localException)
    {
      Log.e("LocateMe", localException.toString(), localException);
    }
    this.activity.beamMe.progressDialog.dismiss();
  }
}
