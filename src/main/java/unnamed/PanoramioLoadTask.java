/*
 * Runnable that loads one item's image through the shared image manager instance. It asks for a
 * thumbnail unless full size was requested.
 */
package unnamed;

import com.beltanex.wikitudepremium.ImageManager;
import com.beltanex.wikitudepremium.PanoramioItem;

final class PanoramioLoadTask implements Runnable {
  final PanoramioLayer owner;
  private final boolean fullSize;
  private final PanoramioItem item;

  PanoramioLoadTask(final PanoramioLayer owner, final boolean fullSize,
      final PanoramioItem item) {
    this.owner = owner;
    this.fullSize = fullSize;
    this.item = item;
  }

  public void run() {
    // The thumbnail flag lives on the shared instance, so it is set right before the load that
    // reads it.
    ImageManager.setLoadThumbnail(ImageManager.getInstance(), !this.fullSize);
    ImageManager.loadImage(ImageManager.getInstance(), this.item);
  }
}
