/*
 * Turns a captured camera frame into a 480x360 annotated snapshot. It decodes the JPEG bytes,
 * draws the current overlay bitmap and a logo over them, stamps the map center's address or raw
 * coordinates in the bottom-right corner, and stores the result as the application's
 * snapshot. It then restarts the camera preview, marks the camera view ready again and opens
 * WikitudeLolcatActivity, so the snapshot is in place before that activity starts.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Camera;
import android.location.Address;
import android.location.Geocoder;
import android.media.MediaPlayer;
import android.util.Log;

import com.google.android.maps.GeoPoint;
import com.beltanex.wikitudepremium.R;
import com.beltanex.wikitudepremium.WikitudeApplication;
import com.beltanex.wikitudepremium.WikitudeCam;
import com.beltanex.wikitudepremium.photo.WikitudeLolcatActivity;

public final class PhotoCallback implements Camera.PictureCallback {

	final WikitudeCam camera;

	public PhotoCallback(WikitudeCam camera) {
		this.camera = camera;
	}

	public void onPictureTaken(byte[] data, Camera hardwareCamera) {
		Log.v("LocationInitApp", "PictureCallback: data.length=" + data.length);
		WikitudeApplication application = (WikitudeApplication) this.camera
				.getApplication();
		Bitmap captured = BitmapFactory.decodeByteArray(data, 0, data.length);
		// Scaling is done without filtering, and the full-size decode is recycled straight after
		// to free its pixel memory.
		Bitmap scaled = Bitmap.createScaledBitmap(captured, 480, 360, false);
		captured.recycle();
		Canvas canvas = new Canvas(scaled);
		Bitmap overlay = WikitudeCam.getOverlayView(this.camera).canvasBitmap;
		// The overlay goes 13 pixels down from the top edge. The logo sits 12 pixels in from the
		// left and bottom edges: a 40-pixel-high logo is drawn at y = 360 - 40 - 12 = 308.
		canvas.drawBitmap(overlay, 0.0F, 13.0F, null);
		canvas.drawBitmap(this.camera.logoBitmap, 12.0F,
				scaled.getHeight() - this.camera.logoBitmap.getHeight() - 12, null);
		GeoPoint point = application.getMapCenter();
		Paint paint = new Paint();
		paint.setARGB(255, 255, 255, 255);
		paint.setShadowLayer(5.0F, 1.0F, 1.0F, 5);
		paint.setAntiAlias(true);

		try {
			Geocoder geocoder = new Geocoder(this.camera.getApplication());
			// Map centers are held in microdegrees, so 12345678 becomes 12.345678 degrees.
			double latitude = point.getLatitudeE6() / 1000000.0D;
			double longitude = point.getLongitudeE6() / 1000000.0D;
			// An empty result list makes get(0) throw, which, like a failed lookup, falls through
			// to the coordinate fallback below.
			Address address = geocoder.getFromLocation(latitude, longitude, 1)
					.get(0);
			StringBuilder builder = (new StringBuilder(
					String.valueOf(this.camera.getString(R.string.current_position))))
					.append(": ");
			builder = builder.append(address.getAddressLine(0)).append(", ");
			String locality;
			if (address.getLocality() != null) {
				locality = (new StringBuilder(String.valueOf(address.getLocality())))
						.append(", ").toString();
			} else {
				locality = "";
			}

			// The label, the first address line and the locality are each followed by a comma and
			// a space, so the text always ends with a trailing comma.
			String text = builder.append(locality).toString();
			// Right-aligned: x is the canvas width minus the measured text width minus 5 pixels,
			// and the baseline is 7 pixels above the bottom.
			canvas.drawText(text, canvas.getWidth()
					- (int) paint.measureText(text, 0, text.length()) - 5,
					canvas.getHeight() - 7, paint);
		} catch (Exception e) {
			// fall back to the raw coordinates when no address is available
			try {
				String text = (new StringBuilder(String.valueOf(point.getLatitudeE6() / 1000000.0D)))
						.append(", ").append(point.getLongitudeE6() / 1000000.0D)
						.toString();
				canvas.drawText(text, canvas.getWidth()
						- (int) paint.measureText(text, 0, text.length()) - 5,
						canvas.getHeight() - 7, paint);
			} catch (Exception ignored) {
			}
		}

		try {
			// Frees the previous snapshot before it is replaced. Any exception from fetching or
			// recycling it is ignored, so the new snapshot is still stored.
			application.getSnapshot().recycle();
		} catch (Exception e) {

		}

		application.setSnapshot(scaled);
		MediaPlayer player = MediaPlayer.create(this.camera,
				R.raw.cameraclick2);
		player.setOnCompletionListener(new ClickSoundListener());
		player.start();
		// Android stops the preview once a picture is taken, so it is restarted here and the view
		// is flagged ready for the next capture.
		this.camera.cameraView.camera.startPreview();
		this.camera.cameraView.previewing = true;
		Intent intent = new Intent(this.camera.getApplication(),
				WikitudeLolcatActivity.class);
		this.camera.startActivity(intent);
	}
}
