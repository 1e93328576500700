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

	final PanoramioImageLoader loader;

	private final Bitmap bitmap;

	/**
	 * The Constructor.
	 * 
	 * @param loader
	 *            the image loader
	 * @param bitmap
	 *            the bmp
	 */
	BitmapPoster(final PanoramioImageLoader loader, final Bitmap bitmap) {
		this.loader = loader;
		this.bitmap = bitmap;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		final ImageView imageView = ViewImage.getImageView(loader.activity);
		imageView.setImageBitmap(bitmap);
		ViewImage.getTitleView(loader.activity).setText(ViewImage.getTitle(loader.activity));
		ViewImage.getDescriptionView(loader.activity).setText(ViewImage.getDescription(loader.activity));
		ViewImage.getDescriptionView(loader.activity).setLinksClickable(true);
		ViewImage.getContentView(loader.activity).setVisibility(View.VISIBLE);
		loader.activity.getWindow().setFeatureInt(Window.FEATURE_INDETERMINATE_PROGRESS,
				Window.PROGRESS_VISIBILITY_OFF);
	}
}
