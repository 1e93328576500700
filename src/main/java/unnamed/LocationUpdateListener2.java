/*
 * Listens for location fixes and updates the shared WikitudeApplication from them. This happens
 * only outside beam-me mode and when the application is not near an address: it copies the
 * provider and altitude and rates the fix. The rating is stored as a code plus a localized label:
 * 2 normal, 1 medium, 0 low, -1 outdated. Every non-null fix ends with a status refresh on the
 * activity. The three provider callbacks do nothing.
 */
package unnamed;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;

import com.beltanex.wikitudepremium.R;
import com.beltanex.wikitudepremium.WikitudeApplication;
import com.beltanex.wikitudepremium.WikitudeBeamMe;
import com.beltanex.wikitudepremium.WikitudeUtil;

import java.text.DateFormat;

public class LocationUpdateListener2 implements LocationListener
{
  public LocationUpdateListener2(WikitudeBeamMe activity)
  {
    this.activity = activity;
  }

  @SuppressWarnings("nls")
  @Override
  public void onLocationChanged(final Location location)
  {
	  if (location==null) {
          Log.e("LocationInitApp", "location changed to null");
	  } else {
          Log.d("LocationInitApp", "location changed Beam: "+location.toString());

          WikitudeApplication application = (WikitudeApplication)activity.getApplication();

          if (!WikitudeUtil.beamMeMode && !application.isNearAddress())
          {
          	application.setLocationProvider(location.getProvider());
          	double altitudeMeter = location.getAltitude();
          	// A fix without altitude sets 0 explicitly, so the altitude from an earlier fix is not
          	// kept.
          	if (location.hasAltitude())
          		application.setAltitude(altitudeMeter);
              else
              	application.setAltitude(0.0d);
              // The default is normal with no accuracy text; it stays when a fresh fix reports no
              // accuracy (0).
              application.locationQualityText = activity.getString(R.string.normal);
              application.locationQuality = 2;                  // normal
              // fixes older than five minutes are reported as outdated
              if (System.currentTimeMillis()-location.getTime() > 5*60*1000L)
              {
              	// For example, a fix taken 6 minutes ago is 360000 ms old, which is more than
              	// 300000, so the label shows its timestamp and the quality is -1.
              	application.locationQualityText = activity.getString(R.string.outdated) + " (" +
              		DateFormat.getDateTimeInstance().format(location.getTime()) + ")";
              	application.locationQuality = -1;
              }
              else if (location.getAccuracy()>0.0f)
              {
                  // Accuracy is truncated to whole meters before both the display and the
                  // thresholds.
                  int accuracyMeters = (int)location.getAccuracy();
                  String accuracyStr;

                  // Any unit setting other than Meters shows feet; for example, 10 m becomes
                  // (int)32.8 = 32 feet.
                  if (application.getDistanceUnit().equals("Meters"))
                  	accuracyStr = accuracyMeters + " " + activity.getString(R.string.meters);
                  else
                  	accuracyStr = (int)(accuracyMeters*3.28083) + " " + activity.getString(R.string.feet);

                  // Under 5 m is normal, 5 to 19 m is medium, and 20 m or more is low; for
                  // example, 12.7 m truncates to 12 and rates medium.
                  if (accuracyMeters<5)
                  {
                  	application.locationQualityText = activity.getString(R.string.normal) + " (" + accuracyStr + ")";
                  	application.locationQuality = 2;    // normal
                  }
                  else if (accuracyMeters<20)
                  {
                  	application.locationQualityText = activity.getString(R.string.medium) + " (" + accuracyStr + ")";
                  	application.locationQuality = 1;    // medium
                  }
                  else
                  {
                  	application.locationQualityText = activity.getString(R.string.low) + " (" + accuracyStr + ")";
                  	application.locationQuality = 0;    // low
                  }
              }
          }

          WikitudeBeamMe.refreshStatus(activity);
	  }
  }
  @Override
  public void onProviderDisabled(final String provider)
  {
  }
  @Override
  public void onProviderEnabled(final String provider)
  {
  }
  @Override
  public void onStatusChanged(final String provider, final int status, final Bundle extras)
  {
  }
  WikitudeBeamMe activity;
}
