package unnamed;

import android.util.Log;
import android.view.View;

import com.beltanex.wikitudepremium.WikitudeSettings;

/**
 *	Save Button click listener.
 *  Only logs the click.
 */
public final class SaveClickListener implements View.OnClickListener {
	final WikitudeSettings settings;
	
	public SaveClickListener(WikitudeSettings s) {
		settings = s;
	}

	public void onClick(View view) {
		Log.d("SETTINGS", "Clicked save");
	}
}
