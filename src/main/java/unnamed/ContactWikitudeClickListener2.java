/*
 * On click, shows a progress dialog, starts LocateSettingsThread with this listener, and then
 * reports the message held in the application's search term. The thread is not awaited, so the
 * message reported is whatever was stored when the click ran. It is cleared afterwards, so each
 * message is reported once.
 */
package unnamed;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.Toast;

import com.beltanex.wikitudepremium.R;
import com.beltanex.wikitudepremium.WikitudeAdvancedSearch;
import com.beltanex.wikitudepremium.WikitudeApplication;

public final class ContactWikitudeClickListener2 implements View.OnClickListener {

	final WikitudeAdvancedSearch search;

	public ContactWikitudeClickListener2(WikitudeAdvancedSearch search) {
		this.search = search;
	}

	public void onClick(View view) {
		try {
			this.search.progressDialog = ProgressDialog.show(this.search,
					this.search.getString(R.string.please_wait), this.search
					.getString(R.string.contacting_wikitude), true);
			(new LocateSettingsThread(this)).start();
			WikitudeApplication application = (WikitudeApplication) this.search
					.getApplication();
			String message = application.getSearchTerm();
			// Null, empty, newer-version and "expired" messages are skipped silently.
			// NO_LOCATION_ERROR opens dialog 3, and any other text becomes a short toast.
			if (message != null && !message.equals("")
					&& !message.startsWith("There is a newer Version")
					&& message.indexOf("expired") <= -1) {
				if (message.startsWith("NO_LOCATION_ERROR")) {
					this.search.showDialog(3);
				} else {
					Toast.makeText(this.search, message, Toast.LENGTH_SHORT).show();
				}
			}

			application.setSearchTerm("");
			return;
		} catch (Exception e) {
		}
	}
}
