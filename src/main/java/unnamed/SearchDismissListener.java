/*
 * When a search dialog is dismissed, stores the current time in milliseconds through
 * WikitudeSimpleSearch.setLastFixTime.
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
        WikitudeSimpleSearch.setLastFixTime(Long.valueOf(System.currentTimeMillis()));
    }
}
