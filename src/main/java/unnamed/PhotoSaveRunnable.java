/*
 * Deferred call that passes the owner's activity, the title and the content Uri captured at
 * construction to WikitudeLolcatActivity.showSavedPhoto, so it can be posted and run later.
 */
package unnamed;

import android.net.Uri;

import com.beltanex.wikitudepremium.photo.WikitudeLolcatActivity;

final class PhotoSaveRunnable implements Runnable {

    final PhotoHost owner;
    private final Uri uri;
    private final String title;

    PhotoSaveRunnable(PhotoHost owner, String title, Uri uri) {
        this.owner = owner;
        this.title = title;
        this.uri = uri;
    }

    public void run() {
        WikitudeLolcatActivity.showSavedPhoto(this.owner.activity, this.title, this.uri);
    }
}
