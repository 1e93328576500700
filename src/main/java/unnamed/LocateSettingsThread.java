/*
 * Runs a point-of-interest search on a worker thread using the values currently entered in the
 * owner's search form, then reports the outcome. run copies the category, term, address and
 * near-address choice onto the shared application object, resets paging and distance state, and
 * passes everything to WikitudeUtil.loadPointsOfInterest. The returned long is read twice: codes 1
 * to 9 pick a toast, and negative or above-1000 values set the application's location quality
 * fields. The owner's progress dialog is dismissed after the try block, so it closes even when the
 * search throws.
 */
package unnamed;

import android.content.ContentResolver;
import android.location.LocationManager;
import android.util.Log;

import com.beltanex.wikitudepremium.R;
import com.beltanex.wikitudepremium.WikitudeApplication;
import com.beltanex.wikitudepremium.WikitudeUtil;

import java.text.DateFormat;

final class LocateSettingsThread extends Thread
{
	final ContactWikitudeClickListener2 owner;

	LocateSettingsThread(final ContactWikitudeClickListener2 listener)
	{
		super();
		this.owner = listener;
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
			// The spinner position indexes SearchFilter.categories directly, so the spinner's
			// items must stay in the same order as that array.
			final String category = SearchFilter.categories[this.owner.search.categorySpinner.getSelectedItemPosition()];
			final String address = this.owner.search.addressField.getText().toString();
			final String term = this.owner.search.searchTermField.getText().toString();
			final String distance = this.owner.search.distanceSpinner.getSelectedItem().toString();
			application.setCategories(category);
			application.setLastTerm(term);
			application.setLastAddress(address);
			application.setNearAddress(this.owner.search.nearAddressRadio.isChecked());
			application.setCurrentPage(1);
			// The text radio gives mode 2 and the camera radio mode 3; otherwise mode 1.
			int mode = this.owner.search.asTextRadio.isChecked() ? 2 : (this.owner.search.inCamRadio.isChecked() ? 3 : 1);
			// The distance comes from the spinner label, so parseLeadingDouble reads its leading
			// number in the chosen unit; null is passed where LocateThread passes its progress
			// dialog.
			final long result = WikitudeUtil.loadPointsOfInterest(this.owner.search.activity, application, locationManager, contentResolver, mode, SearchFilter.describeProviders(), WikitudeUtil.parseLeadingDouble(distance, application.distanceUnit), true, null);
			// Values outside 1 to 9 fall to default and are interpreted only by the quality block
			// below.
			switch((int)result) {
				case 1:
				{
					// This code shows no toast; it stores the marker value as the search term
					// instead.
					application.searchTerm = "NO_LOCATION_ERROR";
					break;
				}

				case 2:
				{
					this.owner.search.connectionErrorToast.show();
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
					// A requestDistance of -1.0 selects the message without a radius. Otherwise
					// the [1] placeholder, escaped because replaceAll takes a regex, gets the
					// truncated distance: for example, 2.7 with Miles becomes "2 mi".
					String unit = application.distanceUnit != null && application.distanceUnit.equals("Miles") ? " mi" : " km";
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

				default:
				{
					break;
				}
			}

			// Negative results carry the time of an outdated fix, results above 1000 the accuracy in meters plus 1000
			application.locationQuality = 2;
			// Normal quality is the default. It stays for every result from 0 to 1000, including
			// the status codes handled above.
			application.locationQualityText = this.owner.search.getString(R.string.normal);
			if(result < 0) {
				application.locationQuality = -1;
				// -result is an epoch millisecond value, which DateFormat formats as a date and
				// time.
				application.locationQualityText = this.owner.search.getString(R.string.outdated) + " (" + DateFormat.getDateTimeInstance().format(Long.valueOf(-result)) + ")";
				this.owner.search.gpsInaccurateToast.setText(this.owner.search.getString(R.string.location_data_outdated) + " (" + DateFormat.getDateTimeInstance().format(Long.valueOf(-result)) + ")");
				this.owner.search.gpsInaccurateToast.show();
			} else {
				if(result > 1000) {
					// For example, result 1012 gives an accuracy of 12 m, which falls in the
					// medium band (5 to 19); with a non-metric unit it shows as (int)(12 *
					// 3.28083) = 39 feet.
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

					this.owner.search.gpsInaccurateToast.setText(this.owner.search.getString(R.string.location_data_inaccurate) + " (" + this.owner.search.getString(R.string.more_than) + " " + accuracyText + ")");
					this.owner.search.gpsInaccurateToast.show();
				}
			}
		}
		catch(Exception e) {
			Log.e("LocateMe", e.toString(), e);
		}

		this.owner.search.progressDialog.dismiss();
	}
}
