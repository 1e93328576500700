/*
 * Handles the cancel button of a save dialog by writing an info log line. The held activity
 * reference is not used.
 */
package unnamed;

import android.content.DialogInterface;
import android.util.Log;

import com.beltanex.wikitudepremium.photo.WikitudeLolcatActivity;

public final class SaveDialogCancelListener implements DialogInterface.OnClickListener {
  final WikitudeLolcatActivity activity;

  public SaveDialogCancelListener(final WikitudeLolcatActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(final DialogInterface dialog, final int id) {
    Log.i("LolcatActivity", "Save dialog: CANCEL...");
  }
}
