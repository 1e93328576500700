/*
 * Dialog click listener that confirms the caption on the photo activity through
 * WikitudeLolcatActivity.confirmCaption.
 */
package unnamed;

import android.content.DialogInterface;
import android.util.Log;

import com.beltanex.wikitudepremium.photo.WikitudeLolcatActivity;

/**
 * Handles clicks in the caption dialog. We are only able to process "OK" here.
 */
public final class LolcatCaptionDialogListener implements DialogInterface.OnClickListener {
	final WikitudeLolcatActivity activity;

	public LolcatCaptionDialogListener(final WikitudeLolcatActivity owner) {
		activity = owner;
	}

	/* (non-Javadoc)
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		// The which argument is ignored, so any button wired to this listener acts as OK.
		Log.i("LolcatActivity", "Caption dialog: OK...");
		WikitudeLolcatActivity.confirmCaption(activity);
	}
}
