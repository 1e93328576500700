/*
 * Dialog button listener that does nothing on click. It holds a search screen reference that it
 * never uses.
 */
package unnamed;

import android.content.DialogInterface;

import com.beltanex.wikitudepremium.WikitudeSimpleSearch;

public final class SearchDialogNoOpListener implements DialogInterface.OnClickListener {
  final WikitudeSimpleSearch search;

  public SearchDialogNoOpListener(final WikitudeSimpleSearch search) {
    this.search = search;
  }

  @Override
  public void onClick(final DialogInterface dialog, final int id) {
    // do nothing
  }
}
