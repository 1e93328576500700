/*
 * Handles the share button of a save dialog. It writes a log line and then calls the activity's
 * static shareImage with the held activity.
 */
package unnamed;

import android.content.DialogInterface;
import android.util.Log;

import com.beltanex.wikitudepremium.photo.WikitudeLolcatActivity;

public final class SaveDialogShareListener implements DialogInterface.OnClickListener {
  final WikitudeLolcatActivity activity;

  public SaveDialogShareListener(final WikitudeLolcatActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(final DialogInterface dialog, final int id) {
    Log.i("LolcatActivity", "Save dialog: Share...");
    WikitudeLolcatActivity.shareImage(activity);
  }
}
