package unnamed;

import android.content.DialogInterface;

import com.beltanex.wikitudepremium.WikitudeBeamMe;

public final class CategoryChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
	final WikitudeBeamMe beamMe;
	public CategoryChoiceListener(WikitudeBeamMe beamMe) {this.beamMe = beamMe;}

	@Override
	public void onClick(DialogInterface arg0, int arg1, boolean arg2) {
		SearchFilter.categorySelected[arg1] = arg2;
	}
};
