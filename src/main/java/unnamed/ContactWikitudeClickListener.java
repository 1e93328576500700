package unnamed;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.Toast;

import com.beltanex.wikitudepremium.R;
import com.beltanex.wikitudepremium.WikitudeApplication;
import com.beltanex.wikitudepremium.WikitudeBeamMe;

/**
 * On a click, shows an indeterminate progress dialog, stores it on the activity and starts a
 * LocateMeThread2 with this listener. It then reports the application's pending search-term
 * message: nothing for empty, newer-version or expiry texts, dialog 3 for NO_LOCATION_ERROR,
 * otherwise a short toast.
 */
public final class ContactWikitudeClickListener implements View.OnClickListener {
	final WikitudeBeamMe beamMe;
	View clickedView;

	public ContactWikitudeClickListener(WikitudeBeamMe beamMe) {
		this.beamMe = beamMe;
	}

	@Override
	public void onClick(View view) {
		beamMe.progressDialog = ProgressDialog.show(
				beamMe,
				beamMe.getString(R.string.please_wait),
				beamMe.getString(R.string.contacting_wikitude),
				true);
		clickedView = view;
		new LocateMeThread2(this).start();
		WikitudeApplication application = (WikitudeApplication) beamMe.getApplication();

		String mess = application.getSearchTerm();
		if (mess == null || mess.equals("") || mess.startsWith("There is a newer Version") || mess.indexOf("expired") > -1) {
			// no message to show
		} else if (mess.startsWith("NO_LOCATION_ERROR")) {
			beamMe.showDialog(3);
		} else {
			Toast.makeText(beamMe, mess, Toast.LENGTH_SHORT).show();
		}
		// Clearing the message here stops the same text from being shown again on the next click.
		application.setSearchTerm("");
	}
}
