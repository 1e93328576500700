/*
 * Deferred call that passes the owner's activity, the path and the content Uri captured at
 * construction to WikitudeLolcatActivity.showSavedPhoto, so it can be posted and run later.
 */
package unnamed;

import android.net.Uri;

import com.beltanex.wikitudepremium.photo.WikitudeLolcatActivity;

final class PhotoSaveRunnable implements Runnable {

    final PhotoHost owner;
    private final Uri uri;
    private final String path;

    PhotoSaveRunnable(PhotoHost owner, String path, Uri uri) {
        this.owner = owner;
        this.path = path;
        this.uri = uri;
    }

    public void run() {
        WikitudeLolcatActivity.showSavedPhoto(this.owner.activity, this.path, this.uri);
    }
}
