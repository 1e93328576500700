/*
 * Copies each checkbox change from a multi-choice dialog into SearchFilter.categorySelected at the
 * clicked index, so the item order must match the categories array.
 */
package unnamed;

import android.content.DialogInterface;

import com.beltanex.wikitudepremium.WikitudeBeamMe;

public final class CategoryChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
	final WikitudeBeamMe beamMe;
	public CategoryChoiceListener(WikitudeBeamMe beamMe) {this.beamMe = beamMe;}

	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		SearchFilter.categorySelected[which] = isChecked;
	}
};
