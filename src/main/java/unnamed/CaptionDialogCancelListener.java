/*
 * Handles the cancel button of a caption dialog by writing an info log line. It keeps a reference
 * to the activity but does not use it.
 */
package unnamed;

import android.content.DialogInterface;
import android.util.Log;

import com.beltanex.wikitudepremium.photo.WikitudeLolcatActivity;

public final class CaptionDialogCancelListener implements DialogInterface.OnClickListener {
  final WikitudeLolcatActivity activity;

  public CaptionDialogCancelListener(final WikitudeLolcatActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(final DialogInterface dialog, final int id) {
    Log.i("LolcatActivity", "Caption dialog: CANCEL...");
  }
}
