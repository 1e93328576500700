package com.beltanex.wikitudepremium;

import android.graphics.Bitmap;

import com.beltanex.wikitudepremium.openar.GetBitmap;

/**
 * Downloads an image and decodes it.
 */
public class BitmapUtils {

	/**
	 * @param url an http URL
	 * @return the decoded image, or null when it could not be read
	 */
	public static Bitmap downloadBitmap(String url) {
		// the http branch of getBitmapFromUri does not use the context
		return GetBitmap.getBitmapFromUri(null, url);
	}
}
