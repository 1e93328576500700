/*
 * Dialog click handler bound to the beam-me activity whose onClick does nothing, so a press has no
 * action of its own.
 */
package unnamed;

import android.content.DialogInterface;

import com.beltanex.wikitudepremium.WikitudeBeamMe;

public final class DismissBeamMeDialogListener implements DialogInterface.OnClickListener {
	final WikitudeBeamMe beamMe;

	public DismissBeamMeDialogListener(WikitudeBeamMe beamMe) {
		this.beamMe = beamMe;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
