/*
 * Opens dialog 4 on the search screen when a view is clicked.
 */
package unnamed;

import android.view.View;

import com.beltanex.wikitudepremium.WikitudeSimpleSearch;

public final class SearchOpenListener implements View.OnClickListener {
  final WikitudeSimpleSearch search;

  public SearchOpenListener(final WikitudeSimpleSearch search) {
    this.search = search;
  }

  @Override
  public void onClick(final View view) {
    // Any exception from showDialog is swallowed, so the click never propagates an error.
    try {
      this.search.showDialog(4);
    } catch (final Exception ex) {
      // ignore exception
    }

  }

}
