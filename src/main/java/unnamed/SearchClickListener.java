/*
 * Starts a location search when a view is clicked. It shows a cancelable progress dialog, starts a
 * LocateThread with this listener and that dialog, and attaches a dismiss listener. It then
 * reports any search message stored on the application and clears it.
 */
package unnamed;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.Toast;

import com.beltanex.wikitudepremium.R;
import com.beltanex.wikitudepremium.WikitudeApplication;
import com.beltanex.wikitudepremium.WikitudeSimpleSearch;

public final class SearchClickListener implements View.OnClickListener {
  final WikitudeSimpleSearch search;
  View clickedView;

  public SearchClickListener(final WikitudeSimpleSearch search) {
    this.search = search;
  }

  @Override
  public void onClick(final View v) {
    // Indeterminate and cancelable, so the user can dismiss it while the thread runs.
    final ProgressDialog progressDialog = ProgressDialog.show(this.search,
        this.search.getString(R.string.please_wait),
        this.search.getString(R.string.contacting_wikitude), true, true);

    // Stored before the thread starts; the thread receives this listener and so can reach it.
    this.clickedView = v;
    final LocateThread locateThread = new LocateThread(this, progressDialog);
    locateThread.start();

    progressDialog.setOnDismissListener(new SearchDismissListener(this));

    final WikitudeApplication application = (WikitudeApplication) this.search.getApplication();

    String searchTermError = application.getSearchTerm();

    // Skips an empty message, one starting with the newer-version text, and any containing
    // "expired". NO_LOCATION_ERROR opens dialog 3; any other message shows as a short toast.
    if (null != searchTermError && !searchTermError.equals("")
        && !searchTermError.startsWith("There is a newer Version")
        && searchTermError.indexOf("expired") <= -1) {
      if (searchTermError.startsWith("NO_LOCATION_ERROR")) {

        this.search.showDialog(3);

      } else {

        Toast.makeText(this.search, searchTermError, Toast.LENGTH_SHORT).show();
      }
    }
    // Clearing the stored message after each click means it is reported at most once.
    searchTermError = "";

    application.setSearchTerm(searchTermError);
  }
}
