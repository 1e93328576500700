package unnamed;

import android.content.DialogInterface;

import com.beltanex.wikitudepremium.WikitudeBeamMe;

public final class BeamMeCheckListener implements DialogInterface.OnMultiChoiceClickListener {
	final WikitudeBeamMe beamMe;

	public BeamMeCheckListener(WikitudeBeamMe beamMe) {this.beamMe = beamMe;}
	
	@Override
	public void onClick(DialogInterface arg0, int arg1, boolean arg2) {
		SearchFilter.providerSelected[arg1] = arg2;
	}
}
