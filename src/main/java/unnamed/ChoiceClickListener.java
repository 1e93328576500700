/*
 * Dialog click handler for the advanced search screen whose onClick has an empty body, so a choice
 * changes nothing here.
 */
package unnamed;

import android.content.DialogInterface;

import com.beltanex.wikitudepremium.WikitudeAdvancedSearch;

public final class ChoiceClickListener implements DialogInterface.OnClickListener {

	final WikitudeAdvancedSearch search;

	public ChoiceClickListener(WikitudeAdvancedSearch search) {
		this.search = search;
	}

	public void onClick(DialogInterface dialog, int which) {
	}
}
