/*
 * Background thread that loads points of interest for the list activity, using the application,
 * the location manager and the content resolver. It logs any exception the load throws, then
 * dismisses the activity's progress dialog and posts the activity's reload task to its handler.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.location.LocationManager;
import android.util.Log;

import com.beltanex.wikitudepremium.WikitudeApplication;
import com.beltanex.wikitudepremium.WikitudeList;
import com.beltanex.wikitudepremium.WikitudeUtil;

@SuppressWarnings("unchecked")
public final class LocateMeThread extends Thread {
	final WikitudeList list;
	
	public LocateMeThread(WikitudeList list) {
		this.list = list;
	}
	
	@Override
	public void run() {
		try {
			WikitudeApplication application = (WikitudeApplication)list.getApplication();
			LocationManager lm = (LocationManager)list.getSystemService(Context.LOCATION_SERVICE);
			ContentResolver cr = list.getContentResolver();

			WikitudeUtil.loadPointsOfInterestDefault(list.activity, application, lm, cr, 2, false);
		} catch (Exception exc) {
			Log.e("LocateMe", exc.toString(), exc);
		}
		// Placed after the try block, so the dialog closes and the reload is posted even when
		// loading throws.
		list.progressDialog.dismiss();
		list.handler.post(list.reloadTask);
	}
}
