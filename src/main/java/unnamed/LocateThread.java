/*
 * Runs a point-of-interest search on a worker thread for the button the user clicked, with the
 * same result handling as LocateSettingsThread plus extra early exits. The search term and the
 * category and provider descriptions are stored on the application object, and the mode comes from
 * which of the owner's buttons is clickedView. The supplied progress dialog is passed to
 * loadPointsOfInterest and checked afterwards. If it is no longer showing, or the result is 99,
 * run returns without toasts, quality updates or dismissing. Otherwise status codes show toasts,
 * the quality fields are set from the result, and the dialog is dismissed.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.location.LocationManager;
import android.util.Log;

import com.beltanex.wikitudepremium.R;
import com.beltanex.wikitudepremium.WikitudeApplication;
import com.beltanex.wikitudepremium.WikitudeUtil;

import java.text.DateFormat;

final class LocateThread extends Thread
{
	final SearchClickListener owner;
	/**
	 * Shown during the search, and read afterwards to detect that the search was abandoned.
	 */
	private final ProgressDialog dialog;

	LocateThread(final SearchClickListener listener, final ProgressDialog progressDialog)
	{
		super();
		this.owner = listener;
		this.dialog = progressDialog;
	}

	@Override
	public void run()
	{
		try
		{
			final WikitudeApplication application = (WikitudeApplication)this.owner.search.getApplication();
			application.distancePercent = 100;
			application.maxDistance = -1.0;
			final LocationManager locationManager = (LocationManager)this.owner.search.getSystemService("location");
			final ContentResolver contentResolver = this.owner.search.getContentResolver();
			final String term = this.owner.search.searchTermField.getText().toString();
			application.setCategories(SearchFilter.describeCategories());
			if(!term.equals("")) {
				application.setLastTerm(term);
			} else {
				application.setLastTerm("");
			}

			application.setCurrentPage(1);
			// The search mode follows the button that was clicked
			int mode;
			if(this.owner.clickedView == this.owner.search.listButton) {
				mode = 2;
			} else if(this.owner.clickedView == this.owner.search.camButton) {
				mode = 3;
			} else if(this.owner.clickedView == this.owner.search.mapButton) {
				mode = 1;
			} else {
				mode = 0;
			}

			// The stored search distance is converted to a string and parsed back with the current
			// distance unit.
			final long result = WikitudeUtil.loadPointsOfInterest(this.owner.search.activity, application, locationManager, contentResolver, mode, SearchFilter.describeProviders(), WikitudeUtil.parseLeadingDouble(String.valueOf(application.getSearchDistance()), application.distanceUnit), true, this.dialog);
			// If the dialog was closed while the search ran, the run ends silently and leaves the
			// dialog as it is.
			if(this.dialog != null && !this.dialog.isShowing()) {
				return;
			}

			switch((int)result) {
				case 1:
				{
					application.searchTerm = "NO_LOCATION_ERROR";
					break;
				}

				case 2:
				{
					this.owner.search.noConnectionToast.show();
					break;
				}

				case 3:
				{
					this.owner.search.invalidXmlToast.show();
					break;
				}

				case 4:
				{
					this.owner.search.parseErrorToast.show();
					break;
				}

				case 5:
				{
					this.owner.search.activityNotFoundToast.show();
					break;
				}

				case 6:
				{
					// The unit here has no leading space, so a requestDistance of 2.7 with Miles
					// reads "2mi" in the message.
					String unit = application.distanceUnit != null && application.distanceUnit.equals("Miles") ? "mi" : "km";
					if(application.requestDistance == -1.0) {
						this.owner.search.noPlaceMarkToast.setText(R.string.no_placemark_found);
					} else {
						this.owner.search.noPlaceMarkToast.setText(this.owner.search.getString(R.string.no_placemark_found_within).replaceAll("\\[1\\]", ((int)application.requestDistance) + unit));
					}

					this.owner.search.noPlaceMarkToast.show();
					break;
				}

				case 7:
				{
					this.owner.search.wrongParametersToast.show();
					break;
				}

				case 8:
				{
					this.owner.search.wrongAddressToast.show();
					break;
				}

				case 9:
				{
					this.owner.search.unknownErrorToast.show();
					break;
				}

				// Code 99 returns before the quality block and before dismissing the dialog.
				case 99:
				{
					return;
				}

				default:
				{
					break;
				}
			}

			// Negative results carry the time of an outdated fix, results above 1000 the accuracy in meters plus 1000
			application.locationQuality = 2;
			application.locationQualityText = this.owner.search.getString(R.string.normal);
			if(result < 0) {
				application.locationQuality = -1;
				application.locationQualityText = this.owner.search.getString(R.string.outdated) + " (" + DateFormat.getDateTimeInstance().format(Long.valueOf(-result)) + ")";
				this.owner.search.inaccurateGpsToast.setText(this.owner.search.getString(R.string.location_data_outdated) + " (" + DateFormat.getDateTimeInstance().format(Long.valueOf(-result)) + ")");
				this.owner.search.inaccurateGpsToast.show();
			} else {
				if(result > 1000) {
					// The result minus 1000 is the accuracy in meters: below 5 keeps quality 2, 5
					// to 19 gives 1, and 20 or more gives 0. For example, 1025 gives 25 m, which
					// is low.
					int accuracy = ((int)result) - 1000;
					String accuracyText = !application.getDistanceUnit().equals("Meters") ? (((int)(accuracy * 3.28083)) + " " + this.owner.search.getString(R.string.feet)) : accuracy + " " + this.owner.search.getString(R.string.meters);
					if(accuracy < 5) {
						application.locationQuality = 2;
						application.locationQualityText = this.owner.search.getString(R.string.normal) + " (" + accuracyText + ")";
					} else {
						if(accuracy < 20) {
							application.locationQuality = 1;
							application.locationQualityText = this.owner.search.getString(R.string.medium) + " (" + accuracyText + ")";
						} else {
							application.locationQuality = 0;
							application.locationQualityText = this.owner.search.getString(R.string.low) + " (" + accuracyText + "). ";
						}
					}

					this.owner.search.inaccurateGpsToast.setText(this.owner.search.getString(R.string.location_data_inaccurate) + " (" + this.owner.search.getString(R.string.more_than) + " " + accuracyText + ")");
					this.owner.search.inaccurateGpsToast.show();
				}
			}
		}
		catch(Exception e) {
			Log.e("LocateMe", e.toString(), e);
		}

		// This line is also reached after an exception, because the catch only logs.
		this.dialog.dismiss();
	}
}
