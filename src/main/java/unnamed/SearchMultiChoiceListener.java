/*
 * Copies each checkbox of a multi-choice dialog into the shared SearchFilter.providerSelected
 * array, so every item index must fall within that array's length.
 */
package unnamed;

import android.content.DialogInterface;

import com.beltanex.wikitudepremium.WikitudeAdvancedSearch;

public final class SearchMultiChoiceListener implements
		DialogInterface.OnMultiChoiceClickListener {

	final WikitudeAdvancedSearch search;

	public SearchMultiChoiceListener(WikitudeAdvancedSearch search) {
		this.search = search;
	}

	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		SearchFilter.providerSelected[which] = isChecked;
	}
}
