/*
 * Multi-choice listener that copies each checkbox state into the shared static
 * SearchFilter.categorySelected array at index which. Then it resets the search selections.
 */
package unnamed;

import android.content.DialogInterface;

import com.beltanex.wikitudepremium.WikitudeSimpleSearch;

public final class SearchCategoryListener implements DialogInterface.OnMultiChoiceClickListener {
  final WikitudeSimpleSearch search;

  public SearchCategoryListener(final WikitudeSimpleSearch search) {
    this.search = search;
  }

  @Override
  public void onClick(final DialogInterface dialog, final int which,
      final boolean isChecked) {
    SearchFilter.categorySelected[which] = isChecked;
    WikitudeSimpleSearch.resetSelections(this.search);
  }
}
