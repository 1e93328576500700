/*
 * Click handler that closes the info activity by calling finish on it.
 */
package unnamed;

import android.view.View;

import com.beltanex.wikitudepremium.WikitudeInfo;

public final class InfoCloseListener implements View.OnClickListener {
	final WikitudeInfo info;
	
	public InfoCloseListener(WikitudeInfo info) {
		this.info = info;
	}

	@Override
	public void onClick(View v) {
		info.finish();
	}
};
