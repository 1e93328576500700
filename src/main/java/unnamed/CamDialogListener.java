package unnamed;

import android.content.DialogInterface;

import com.beltanex.wikitudepremium.WikitudeCam;

public final class CamDialogListener implements android.content.DialogInterface.OnClickListener {

	final WikitudeCam camera;

	/**
	 * @param camera the camera screen this listener belongs to.
	 */
	public CamDialogListener(WikitudeCam camera){
		this.camera = camera;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}

}
