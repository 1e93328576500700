/*
 * Shows a loaded bitmap on the image screen. It sets the picture, fills the title and description
 * texts from the same screen, makes the description's links clickable, shows the content view and
 * turns off the window's indeterminate progress indicator. Because it changes views, it must run
 * on the thread that owns them.
 */
package unnamed;

import android.graphics.Bitmap;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.beltanex.wikitudepremium.ViewImage;

/**
 * Shows a loaded Bitmap together with its texts in the image view.
 */
final class BitmapPoster implements Runnable {

	final PanoramioImageLoader holder;

	private final Bitmap bitmap;

	/**
	 * The Constructor.
	 * 
	 * @param loader
	 *            the image loader
	 * @param btmap
	 *            the bmp
	 */
	BitmapPoster(final PanoramioImageLoader loader, final Bitmap btmap) {
		this.holder = loader;
		bitmap = btmap;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		final ImageView imgView = ViewImage.getImageView(holder.imageView);
		imgView.setImageBitmap(bitmap);
		ViewImage.getTitleView(holder.imageView).setText(ViewImage.getTitle(holder.imageView));
		ViewImage.getDescriptionView(holder.imageView).setText(ViewImage.getDescription(holder.imageView));
		ViewImage.getDescriptionView(holder.imageView).setLinksClickable(true);
		ViewImage.getContentView(holder.imageView).setVisibility(View.VISIBLE);
		holder.imageView.getWindow().setFeatureInt(Window.FEATURE_INDETERMINATE_PROGRESS,
				Window.PROGRESS_VISIBILITY_OFF);
	}
}
