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
			application.resultLimit = 100;
			application.maxDistanceKm = -1.0;
			final LocationManager locationManager = (LocationManager)this.owner.search.getSystemService("location");
			final ContentResolver contentResolver = this.owner.search.getContentResolver();
			final String category = SearchFilter.categories[this.owner.search.categorySpinner.getSelectedItemPosition()];
			final String address = this.owner.search.addressField.getText().toString();
			final String term = this.owner.search.termField.getText().toString();
			final String distance = this.owner.search.distanceSpinner.getSelectedItem().toString();
			application.setAddressText(category);
			application.setLastAddress(address);
			application.setLastTerm(term);
			application.setShowVideos(this.owner.search.videosCheckBox.isChecked());
			application.setMaxIndex(1);
			int mode = this.owner.search.modeRadioTwo.isChecked() ? 2 : (this.owner.search.modeRadioThree.isChecked() ? 3 : 1);
			final long result = WikitudeUtil.locateAndSearch(this.owner.search.searchView, application, locationManager, contentResolver, mode, SearchFilter.describeProviders(), WikitudeUtil.convertDistance(distance, application.distanceUnit), true, null);
			switch((int)result) {
				case 1:
				{
					application.searchTerm = "NO_LOCATION_ERROR";
					break;
				}

				case 2:
				{
					this.owner.search.errorDialog2.show();
					break;
				}

				case 3:
				{
					this.owner.search.errorDialog3.show();
					break;
				}

				case 4:
				{
					this.owner.search.errorDialog4.show();
					break;
				}

				case 5:
				{
					this.owner.search.errorDialog5.show();
					break;
				}

				case 6:
				{
					String unit = application.distanceUnit != null && application.distanceUnit.equals("Miles") ? " mi" : " km";
					if(application.searchRadius == -1.0) {
						this.owner.search.noPlacemarkDialog.setText(R.string.no_placemark_found);
					} else {
						this.owner.search.noPlacemarkDialog.setText(this.owner.search.getString(R.string.no_placemark_found_within).replaceAll("\\[1\\]", ((int)application.searchRadius) + unit));
					}

					this.owner.search.noPlacemarkDialog.show();
					break;
				}

				case 7:
				{
					this.owner.search.errorDialog7.show();
					break;
				}

				case 8:
				{
					this.owner.search.errorDialog8.show();
					break;
				}

				case 9:
				{
					this.owner.search.errorDialog9.show();
					break;
				}

				default:
				{
					break;
				}
			}

			// Negative results carry the time of an outdated fix, results above 1000 the accuracy in meters plus 1000
			application.unitCount = 2;
			application.unitLabel = this.owner.search.getString(R.string.normal);
			if(result < 0) {
				application.unitCount = -1;
				application.unitLabel = this.owner.search.getString(R.string.outdated) + " (" + DateFormat.getDateTimeInstance().format(Long.valueOf(-result)) + ")";
				this.owner.search.accuracyLabel.setText(this.owner.search.getString(R.string.location_data_outdated) + " (" + DateFormat.getDateTimeInstance().format(Long.valueOf(-result)) + ")");
				this.owner.search.accuracyLabel.show();
			} else {
				if(result > 1000) {
					int accuracy = ((int)result) - 1000;
					String accuracyText = !application.getAccuracyUnit().equals("Meters") ? (((int)(((double)accuracy) * 3.28083)) + " " + this.owner.search.getString(R.string.feet)) : accuracy + " " + this.owner.search.getString(R.string.meters);
					if(accuracy < 5) {
						application.unitCount = 2;
						application.unitLabel = this.owner.search.getString(R.string.normal) + " (" + accuracyText + ")";
					} else {
						if(accuracy < 20) {
							application.unitCount = 1;
							application.unitLabel = this.owner.search.getString(R.string.medium) + " (" + accuracyText + ")";
						} else {
							application.unitCount = 0;
							application.unitLabel = this.owner.search.getString(R.string.low) + " (" + accuracyText + "). ";
						}
					}

					this.owner.search.accuracyLabel.setText(this.owner.search.getString(R.string.location_data_inaccurate) + " (" + this.owner.search.getString(R.string.more_than) + " " + accuracyText + ")");
					this.owner.search.accuracyLabel.show();
				}
			}
		}
		catch(Exception e) {
			Log.e("LocateMe", e.toString(), e);
		}

		this.owner.search.progressDialog.dismiss();
	}
}
