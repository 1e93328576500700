/*
 * Shows dialog 5 on the simple-search activity when the view is clicked; an Exception from
 * showDialog is caught and dropped.
 */
package unnamed;

import android.view.View;

import com.beltanex.wikitudepremium.WikitudeSimpleSearch;

public final class SimpleSearchDialogListener implements View.OnClickListener {
	final WikitudeSimpleSearch search;

	public SimpleSearchDialogListener(WikitudeSimpleSearch search) {
		this.search = search;
	}
	
	@Override
	public void onClick(View view) {
		try {
			search.showDialog(5);
		} catch (Exception e) {
			// ignore
		}
	}
}
