/*
 * Downloads, off the UI thread, the medium version of a ViewImage activity's image by replacing
 * "thumbnail" in its URL. It then posts a BitmapPoster holding the bitmap to the activity's image
 * view. Any exception is only logged.
 */
package unnamed;

import android.graphics.Bitmap;
import android.util.Log;

import com.beltanex.wikitudepremium.BitmapUtils;
import com.beltanex.wikitudepremium.ViewImage;

public class PanoramioImageLoader extends Thread
	{
		@Override
		public void run()
		{
			try
			{
				final Bitmap bitmap = BitmapUtils.downloadBitmap(ViewImage.getImageUrl(activity).replace("thumbnail", "medium"));
				ViewImage.getImageView(activity).post(new BitmapPoster(this, bitmap));
			}
			catch (Exception e)
			{
				Log.e("Panoramio", e.toString());
			}
		}
		public PanoramioImageLoader(final ViewImage activity)
		{
			super();
			this.activity = activity;
		}
		final ViewImage activity;
	}
