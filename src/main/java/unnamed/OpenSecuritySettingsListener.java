/*
 * Dialog button handler that opens the system security settings screen from the beam-me activity
 * through the platform's ACTION_SECURITY_SETTINGS intent.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.beltanex.wikitudepremium.WikitudeBeamMe;

public final class OpenSecuritySettingsListener implements DialogInterface.OnClickListener {
	final WikitudeBeamMe beamMe;
	
	public OpenSecuritySettingsListener(WikitudeBeamMe beamMe) {
		this.beamMe = beamMe;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		beamMe.startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
	}
}
