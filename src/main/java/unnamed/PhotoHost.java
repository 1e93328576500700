/*
 * Passes the two media scanner callbacks on to the photo activity by posting runnables to its
 * handler. A PhotoRefreshRunnable is posted once the scanner connects, and a PhotoSaveRunnable
 * carrying the scanned path and Uri once a scan completes. Posting moves that work onto the
 * handler's thread and off the scanner's callback thread.
 */
package unnamed;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

import com.beltanex.wikitudepremium.photo.WikitudeLolcatActivity;

/**
 * Host class used to communicate with media scanner client.
 */
public final class PhotoHost implements MediaScannerConnection.MediaScannerConnectionClient {
    final WikitudeLolcatActivity activity;

    public PhotoHost(final WikitudeLolcatActivity owner) {
        activity = owner;
    }

    /* (non-Javadoc)
     * @see android.media.MediaScannerConnection.MediaScannerConnectionClient#onMediaScannerConnected()
     */
    @Override
    public void onMediaScannerConnected() {
        Log.i("LolcatActivity", "MediaScannerConnectionClient.onMediaScannerConnected...");
        WikitudeLolcatActivity.getHandler(activity).post(new PhotoRefreshRunnable(this));
    }

    /* (non-Javadoc)
     * @see android.media.MediaScannerConnection.MediaScannerConnectionClient#onScanCompleted(java.lang.String, android.net.Uri)
     */
    @Override
    public void onScanCompleted(final String path, final Uri uri) {
        Log.i("LolcatActivity", "MediaScannerConnectionClient.onScanCompleted: path " + path + ", uri " + uri);
        // Each completed scan posts its own runnable, so several scans queue several saves.
        WikitudeLolcatActivity.getHandler(activity).post(new PhotoSaveRunnable(this, path, uri));
    }
}
