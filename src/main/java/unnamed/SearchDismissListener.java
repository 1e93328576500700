/*
 * When a search dialog is dismissed, stores the current time in milliseconds through
 * WikitudeSimpleSearch.setLastSearchEndTime.
 */
package unnamed;

import android.content.DialogInterface;

import com.beltanex.wikitudepremium.WikitudeSimpleSearch;

final class SearchDismissListener implements DialogInterface.OnDismissListener {
    final SearchClickListener owner;
    SearchDismissListener(SearchClickListener owner) {
        this.owner = owner;
    }

    public void onDismiss(DialogInterface dialog) {
        WikitudeSimpleSearch.setLastSearchEndTime(Long.valueOf(System.currentTimeMillis()));
    }
}
