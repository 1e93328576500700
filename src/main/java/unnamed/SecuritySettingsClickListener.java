/*
 * Dialog button handler that opens the system security settings screen from the advanced search
 * activity through the android.settings.SECURITY_SETTINGS intent action, whichever button was
 * pressed.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;

import com.beltanex.wikitudepremium.WikitudeAdvancedSearch;

public final class SecuritySettingsClickListener implements
		DialogInterface.OnClickListener {

	final WikitudeAdvancedSearch search;

	public SecuritySettingsClickListener(WikitudeAdvancedSearch search) {
		this.search = search;
	}

	public void onClick(DialogInterface dialog, int which) {
		this.search.startActivity(new Intent("android.settings.SECURITY_SETTINGS"));
	}
}
