/*
 * Click handler for a beam-me dialog button; it keeps the activity reference but its onClick body
 * is empty.
 */
package unnamed;

import android.content.DialogInterface;

import com.beltanex.wikitudepremium.WikitudeBeamMe;

public final class IgnoreBeamMeDialogListener implements DialogInterface.OnClickListener {
	final WikitudeBeamMe beamMe;

	public IgnoreBeamMeDialogListener(WikitudeBeamMe beamMe) {
		this.beamMe = beamMe;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
