/*
 * Opens dialog 4 of the advanced search screen on a view click. Any exception from showDialog is
 * swallowed, so the click cannot crash the screen.
 */
package unnamed;

import android.view.View;

import com.beltanex.wikitudepremium.WikitudeAdvancedSearch;

public final class AdvancedSearchDialogClickListener implements View.OnClickListener {

	final WikitudeAdvancedSearch search;

	public AdvancedSearchDialogClickListener(WikitudeAdvancedSearch search) {
		this.search = search;
	}

	@Override
	public void onClick(View view) {
		try {
			this.search.showDialog(4);
		} catch (Exception e) {
		}
	}
}
