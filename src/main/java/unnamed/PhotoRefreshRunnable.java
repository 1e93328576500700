/*
 * Deferred call to WikitudeLolcatActivity.refreshPhoto for the owner's activity, which is read
 * when the runnable runs rather than when it is built.
 */
package unnamed;

import com.beltanex.wikitudepremium.photo.WikitudeLolcatActivity;

final class PhotoRefreshRunnable implements Runnable {
    final PhotoHost owner;

    PhotoRefreshRunnable(PhotoHost owner) {
        this.owner = owner;
    }

    public void run() {
        WikitudeLolcatActivity.refreshPhoto(this.owner.activity);
    }
}
