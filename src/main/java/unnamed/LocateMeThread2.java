/*
 * Runs the point-of-interest search for a button click off the calling thread. It resets the
 * search settings on the shared application object, moves the user to a preset position picked in
 * a spinner, and loads points through WikitudeUtil in a view mode set by the clicked button. The
 * returned long is then turned into an error toast or a location-quality rating and label stored
 * back on the application. The owner's beamMe activity supplies the toasts, buttons and progress
 * dialog. The dialog is dismissed at the end, even when the work throws.
 */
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
  /**
   * Gives access to the beamMe activity's widgets and to clickedView, both of which are read in
   * run.
   */
  final ContactWikitudeClickListener owner;

  LocateMeThread2(ContactWikitudeClickListener listener)
  {
    this.owner = listener;
  }
  
  // Places the user at the landmark selected in the spinner, with its altitude.
  private void applySimulatedLocation()
  {
    WikitudeApplication application = (WikitudeApplication)this.owner.beamMe.getApplication();
    // A position with no matching case, including Spinner's -1 for "nothing selected", leaves the
    // previous center and altitude unchanged.
    switch (this.owner.beamMe.placeSpinner.getSelectedItemPosition())
    {
    default: 
      return;
    case 0: 
      application.setAltitude(370.0D);
      // GeoPoint takes microdegrees, so 40748484 is 40.748484 degrees latitude.
      application.setMapCenter(new GeoPoint(40748484, -73986546));
      return;
    case 1: 
      application.setAltitude(100.0D);
      application.setMapCenter(new GeoPoint(37818880, -122478441));
      return;
    case 2: 
      application.setMapCenter(new GeoPoint(-33856944, 151215278));
      application.setAltitude(20.0D);
      return;
    case 3: 
      application.setMapCenter(new GeoPoint(51503300, -119700));
      application.setAltitude(135.0D);
      return;
    case 4: 
      application.setMapCenter(new GeoPoint(48858300, 2294500));
      application.setAltitude(273.0D);
      return;
    case 5: 
      application.setMapCenter(new GeoPoint(27988056, 86925278));
      application.setAltitude(8848.0D);
      return;
    }
  }
  
  @Override
  public void run()
  {
    try
    {
      WikitudeApplication application = (WikitudeApplication)this.owner.beamMe.getApplication();
      // Resets the search scaling on the shared application object before this load.
      application.distancePercent = 100;
      application.maxDistance = -1.0D;
      LocationManager locationManager = (LocationManager)this.owner.beamMe.getSystemService("location");
      ContentResolver contentResolver = this.owner.beamMe.getContentResolver();
      // Runs before loadPointsOfInterest, which is given the application object that holds the new
      // center.
      applySimulatedLocation();
      application.setCategories(SearchFilter.describeCategories());
      application.setCurrentPage(1);
      application.setNearAddress(false);
      int mode;
      // Matches on view identity: the list button gives mode 2, camera 3, map 1, and any other
      // view 0.
      if (this.owner.clickedView == this.owner.beamMe.listButton) {
        mode = 2;
      } else if (this.owner.clickedView == this.owner.beamMe.camButton) {
        mode = 3;
      } else if (this.owner.clickedView == this.owner.beamMe.mapButton) {
        mode = 1;
      } else {
        mode = 0;
      }
      // The search distance goes through a String and is parsed again with the distance unit. The
      // long result carries an error code, or location information that is read after the switch.
      long result = WikitudeUtil.loadPointsOfInterest(this.owner.beamMe.activity, application, locationManager, contentResolver, mode, SearchFilter.describeProviders(), WikitudeUtil.parseLeadingDouble(String.valueOf(application.getSearchDistance()), application.distanceUnit), true, this.owner.beamMe.progressDialog);
      switch ((int)result)
      {
      case 1: 
        // This code sets a marker in searchTerm instead of showing a toast.
        application.searchTerm = "NO_LOCATION_ERROR";
        break;
      case 2: 
        this.owner.beamMe.noConnectionToast.show();
        break;
      case 3: 
        this.owner.beamMe.invalidXmlToast.show();
        break;
      case 4: 
        this.owner.beamMe.couldNotParseToast.show();
        break;
      case 5: 
        this.owner.beamMe.activityNotFoundToast.show();
        break;
      case 6: 
        String unit;
        // A null unit, or any unit other than "Miles", gives "km".
        if ((application.distanceUnit != null) && (application.distanceUnit.equals("Miles"))) {
          unit = "mi";
        } else {
          unit = "km";
        }
        // A distance of -1 gets the plain message. Otherwise "[1]" is replaced by the truncated
        // distance and unit, so 2.7 miles shows as "2mi".
        if (application.searchDistance == -1.0D) {
          this.owner.beamMe.noPlaceMarkToast.setText(R.string.no_placemark_found);
        } else {
          this.owner.beamMe.noPlaceMarkToast.setText(this.owner.beamMe.getString(R.string.no_placemark_found_within).replaceAll("\\[1\\]", (int)application.searchDistance + unit));
        }
        this.owner.beamMe.noPlaceMarkToast.show();
        break;
      case 7: 
        this.owner.beamMe.wrongSearchParametersToast.show();
        break;
      case 8: 
        this.owner.beamMe.wrongSearchAddressToast.show();
        break;
      case 9: 
        this.owner.beamMe.unknownErrorToast.show();
        break;
      default: 
        break;
      }
      // The rating defaults to 2 with the normal label, unless the result is negative or above
      // 1000.
      application.locationQuality = 2;
      application.locationQualityText = this.owner.beamMe.getString(R.string.normal);
      // A negative result is the negated time of outdated location data; above 1000 it is the accuracy in meters plus 1000.
      if (result < 0L)
      {
        application.locationQuality = -1;
        // -result is treated as epoch milliseconds and formatted in the default locale's date-time
        // style.
        application.locationQualityText = (this.owner.beamMe.getString(R.string.outdated) + " (" + DateFormat.getDateTimeInstance().format(Long.valueOf(-result)) + ")");
        this.owner.beamMe.gpsInaccurateToast.setText(this.owner.beamMe.getString(R.string.location_data_outdated) + " (" + DateFormat.getDateTimeInstance().format(Long.valueOf(-result)) + ")");
        this.owner.beamMe.gpsInaccurateToast.show();
      }
      else if (result > 1000L)
      {
        // For example, a result of 1012 gives 12 meters, which is rated medium.
        int accuracy = (int)result - 1000;
        String accuracyText;
        if (application.getDistanceUnit().equals("Meters"))
        {
          accuracyText = accuracy + " " + this.owner.beamMe.getString(R.string.meters);
        }
        else
        {
          // Any unit other than "Meters" shows feet: 12 m times 3.28083 is 39.37, truncated to 39
          // feet.
          accuracyText = (int)(accuracy * 3.28083D) + " " + this.owner.beamMe.getString(R.string.feet);
        }
        // Under 5 m is rated 2, 5 to 19 m is rated 1, and 20 m or more is rated 0.
        if (accuracy < 5)
        {
          application.locationQuality = 2;
          application.locationQualityText = (this.owner.beamMe.getString(R.string.normal) + " (" + accuracyText + ")");
        }
        else if (accuracy < 20)
        {
          application.locationQuality = 1;
          application.locationQualityText = (this.owner.beamMe.getString(R.string.medium) + " (" + accuracyText + ")");
        }
        else
        {
          application.locationQuality = 0;
          application.locationQualityText = (this.owner.beamMe.getString(R.string.low) + " (" + accuracyText + "). ");
        }
        // This toast shows for every result above 1000, even when the accuracy is under 5 m.
        this.owner.beamMe.gpsInaccurateToast.setText(this.owner.beamMe.getString(R.string.location_data_inaccurate) + " (" + this.owner.beamMe.getString(R.string.more_than) + " " + accuracyText + ")");
        this.owner.beamMe.gpsInaccurateToast.show();
      }
    }
    catch (Exception e)
    {
      // A failure is only logged, and control goes on to close the dialog.
      Log.e("LocateMe", e.toString(), e);
    }
    // This call sits outside the try, so the dialog closes after success and after a caught
    // exception.
    this.owner.beamMe.progressDialog.dismiss();
  }
}
