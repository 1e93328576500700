/*
 * Handles the view button of a save dialog. It writes a log line and then calls the activity's
 * static viewImage with the held activity.
 */
package unnamed;

import android.content.DialogInterface;
import android.util.Log;

import com.beltanex.wikitudepremium.photo.WikitudeLolcatActivity;

public final class SaveDialogViewListener implements DialogInterface.OnClickListener {
  final WikitudeLolcatActivity activity;

  public SaveDialogViewListener(final WikitudeLolcatActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(final DialogInterface dialog, final int id) {
    Log.i("LolcatActivity", "Save dialog: View...");
    WikitudeLolcatActivity.viewImage(activity);
  }
}
