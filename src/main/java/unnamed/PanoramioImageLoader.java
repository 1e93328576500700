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
				final Bitmap bmp = BitmapUtils.a(ViewImage.getImageUrl(imageView).replace("thumbnail", "medium"));
				ViewImage.getImageView(imageView).post(new BitmapPoster(this, bmp));
			}
			catch (Exception e)
			{
				Log.e("Panoramio", e.toString());
			}
		}
		public PanoramioImageLoader(final ViewImage imageView)
		{
			super();
			this.imageView = imageView;
		}
		final ViewImage imageView;
	}
