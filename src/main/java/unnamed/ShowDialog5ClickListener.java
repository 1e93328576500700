/*
 * Opens dialog 5 on the beam-me activity when clicked, catching and ignoring any Exception that
 * showDialog throws.
 */
package unnamed;

import android.view.View;

import com.beltanex.wikitudepremium.WikitudeBeamMe;

public final class ShowDialog5ClickListener implements View.OnClickListener {
	final WikitudeBeamMe beamMe;

	public ShowDialog5ClickListener(WikitudeBeamMe beamMe) {
		this.beamMe = beamMe;
	}
	
	@Override
	public void onClick(View v) {
		try { beamMe.showDialog(5); } catch (Exception e) {}
	}
}
