/*
 * Background thread that writes a log line and then runs the activity's static doWork with the
 * held activity. The work runs off the thread that calls start.
 */
package unnamed;

import android.util.Log;

import com.beltanex.wikitudepremium.photo.WikitudeLolcatActivity;

public final class LolcatWorkerThread extends Thread {
  final WikitudeLolcatActivity activity;

  public LolcatWorkerThread(final WikitudeLolcatActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    Log.i("LolcatActivity", "Running worker thread...");
    WikitudeLolcatActivity.doWork(this.activity);
  }
}
