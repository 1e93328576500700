/*
 * Opens dialog 4 on the beam-me activity when clicked; an Exception thrown while showing it is
 * caught and ignored, so it does not escape the click.
 */
package unnamed;

import android.view.View;

import com.beltanex.wikitudepremium.WikitudeBeamMe;

public final class ShowDialog4ClickListener implements View.OnClickListener {
	final WikitudeBeamMe beamMe;

	public ShowDialog4ClickListener(WikitudeBeamMe beamMe) {
		this.beamMe = beamMe;
	}
	
	@Override
	public void onClick(View v) {
		try { beamMe.showDialog(4); } catch (Exception e) {}
	}
}
