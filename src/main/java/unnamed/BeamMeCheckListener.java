/*
 * Stores each tick or untick from a multi-choice dialog in SearchFilter.providerSelected at the
 * clicked item's index, so the dialog's items must follow that array's order.
 */
package unnamed;

import android.content.DialogInterface;

import com.beltanex.wikitudepremium.WikitudeBeamMe;

public final class BeamMeCheckListener implements DialogInterface.OnMultiChoiceClickListener {
	final WikitudeBeamMe beamMe;

	public BeamMeCheckListener(WikitudeBeamMe beamMe) {this.beamMe = beamMe;}
	
	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		SearchFilter.providerSelected[which] = isChecked;
	}
}
