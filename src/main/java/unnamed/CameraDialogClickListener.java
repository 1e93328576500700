/*
 * Dialog button handler for the camera screen whose onClick has an empty body, so a press leaves
 * only the dialog's own behavior.
 */
package unnamed;

import android.content.DialogInterface;

import com.beltanex.wikitudepremium.WikitudeCam;

public final class CameraDialogClickListener implements
		DialogInterface.OnClickListener {

	final WikitudeCam camera;

	public CameraDialogClickListener(WikitudeCam camera) {
		this.camera = camera;
	}

	public void onClick(DialogInterface dialog, int which) {
	}
}
