/*
 * Retry button listener that refreshes the search screen's buttons through its static
 * refreshSearchButtons.
 */
package unnamed;

import android.content.DialogInterface;

import com.beltanex.wikitudepremium.WikitudeSimpleSearch;

public final class SearchRetryListener implements DialogInterface.OnClickListener {
  final WikitudeSimpleSearch search;

  public SearchRetryListener(final WikitudeSimpleSearch search) {
    this.search = search;
  }

  @Override
  public void onClick(final DialogInterface dialog, final int id) {
    WikitudeSimpleSearch.refreshSearchButtons(this.search);
  }
}
