/*
 * Runs the camera view's snapshot path end to end with native graphics. DeviceCamera replaces the
 * camera's takePicture with a grey 640x480 JPEG, so pixel checks can tell the camera image from
 * the overlay, logo and position text drawn over it. open brings up the camera view and resets the
 * static tap timestamp, and takeByMenu then goes on to the caption screen. MediaStoreProvider
 * answers the gallery scan with a Uri set per test, which the save tests read back from the view
 * and share intents. changed and drawnAt compare bitmaps by colour, so captions and layers are
 * found without exact reference images.
 */
package com.beltanex.wikitudepremium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.beltanex.wikitudepremium.photo.WikitudeLolcatActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import unnamed.RadarView;

/** The snapshot of the camera view, its captions and its saving; drawn for real, so that pictures can be compared. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land", shadows = SnapshotTest.DeviceCamera.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SnapshotTest {
	/**
	 * CLICK_MS is the shutter sound's duration given to the media player, and also how far the
	 * looper is advanced to finish it.
	 */
	private static final int GREY = Color.rgb(60, 60, 60), CLICK_MS = 300;

	/** The device's camera stops its preview and hands over a 640x480 JPEG (Robolectric's hands over no bytes). */
	@Implements(Camera.class)
	public static class DeviceCamera extends ShadowCamera {
		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			// Stopping the preview here lets the test show that the app starts it again after the
			// picture.
			stopPreview();
			// A uniform grey frame in 4:3, so any pixel not covered by a layer reads as GREY.
			Bitmap frame = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
			frame.eraseColor(GREY);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			frame.compress(Bitmap.CompressFormat.JPEG, 95, out);
			// Only the JPEG callback is called; shutter and raw are ignored, and the camera
			// argument is null.
			jpeg.onPictureTaken(out.toByteArray(), null);
		}
	}

	/** The device's media store: a scan answers with the picture's content Uri (or none). */
	public static class MediaStoreProvider extends ContentProvider {
		/**
		 * Static because Robolectric creates the provider itself; each test sets it before
		 * registering the provider.
		 */
		static Uri answer;

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			// Only the scan_file method gets the Uri; any other method gets a bundle holding null.
			out.putParcelable(Intent.EXTRA_STREAM, "scan_file".equals(method) ? answer : null);
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		/**
		 * Queries, types, inserts, deletes and updates are not served; they return null or zero.
		 */
		@Override
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues v) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	private WikitudeCam cam;
	private WikitudeApplication app;
	private MediaPlayer click;

	/** Search screen -> camera view, its preview surface up; the shutter sound known to the media player. */
	private void open() throws Exception {
		Device.server();
		WikitudeUtil.beamMeMode = false;
		Device.setFix(Device.fix(48.1985, 16.3655, 170, 3));
		CamTest.sensors().addSensor(CamTest.ACCEL);
		CamTest.sensors().addSensor(CamTest.MAGNET);
		Activity search = Device.searchScreen();
		search.findViewById(R.id.camButton).performClick();
		cam = (WikitudeCam) Device.await(8000);
		app = (WikitudeApplication) cam.getApplication();
		Device.surfaceUp(cam);
		CamTest.face(0); // held upright, facing north
		// Registering 300 ms of media for the raw resource lets the player start, and later reach
		// its end when the looper is advanced by CLICK_MS.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + cam.getPackageName() + "/" + R.raw.cameraclick2),
				new ShadowMediaPlayer.MediaInfo(CLICK_MS, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> click = player);
		java.lang.reflect.Field f = WikitudeCam.class.getDeclaredField("lastCaptureTapTime");
		f.setAccessible(true);
		// The tap time is static, so it is reset to -1 for each test; otherwise a tap from an
		// earlier test could fall within 7 s and be ignored.
		f.set(null, -1L);
	}

	/** Menu item 8, Take picture. */
	private WikitudeLolcatActivity takeByMenu() throws Exception {
		open();
		cam.openOptionsMenu();
		Device.idle();
		// performIdentifierAction returns true only when the item with that id was performed.
		assertTrue(shadowOf(cam).getOptionsMenu().performIdentifierAction(8, 0));
		return (WikitudeLolcatActivity) Device.await(8000);
	}

	private static AlertDialog caption(Activity lolcat, String top, String bottom) {
		// The caption button opens the caption dialog; both texts are set before OK applies them.
		lolcat.findViewById(R.id.caption_button).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.top_edittext)).setText(top);
		((EditText) dialog.findViewById(R.id.bottom_edittext)).setText(bottom);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Device.idle();
		return dialog;
	}

	/** Pixels of a and b in rows y0..y1 that differ clearly. */
	private static int changed(Bitmap a, Bitmap b, int y0, int y1) {
		int n = 0;
		for (int y = y0; y < y1; y++) {
			for (int x = 0; x < a.getWidth(); x++) {
				int p = a.getPixel(x, y), q = b.getPixel(x, y);
				// Red and green differences are summed and blue is ignored: GREY against white
				// gives 195 + 195 = 390 and counts, while against (100,100,100) it gives 40 + 40 =
				// 80 and does not.
				n += Math.abs(Color.red(p) - Color.red(q)) + Math.abs(Color.green(p) - Color.green(q)) > 120 ? 1 : 0;
			}
		}
		return n;
	}

	/** The layer's rows above h, laid over the camera's grey at (dx, dy), are what the picture shows there; the count of its drawn pixels. */
	private static int drawnAt(Bitmap picture, Bitmap layer, int dx, int dy, int h) {
		// bg is read from the top centre of the picture, which the tests expect to be the camera's
		// grey with nothing drawn over it.
		int n = 0, bg = picture.getPixel(240, 5);
		for (int y = 0; y < Math.min(h, layer.getHeight()); y++) {
			for (int x = 0; x < layer.getWidth(); x++) {
				int p = layer.getPixel(x, y), a = Color.alpha(p), q = picture.getPixel(x + dx, y + dy);
				if (a > 0) {
					n++;
					// Alpha blending over bg with integer division: red 255 at alpha 128 over grey
					// 60 gives (32640 + 7620) / 255 = 157, with 3 allowed either way.
					assertEquals((Color.red(p) * a + Color.red(bg) * (255 - a)) / 255, Color.red(q), 3);
					assertEquals((Color.green(p) * a + Color.green(bg) * (255 - a)) / 255, Color.green(q), 3);
				}
			}
		}
		return n;
	}

	private static Bitmap render(View v) {
		// The bitmap takes the view's laid-out size, so the view must already have been measured
		// and laid out.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b;
	}

	@Test
	public void theSnapshotZoneOpensTheCaptionScreenWithTheSnapshotAndIgnoresASecondTapWithin7s() throws Exception {
		open();
		cam.openOptionsMenu();
		Device.idle();
		shadowOf(cam).getOptionsMenu().performIdentifierAction(3, 0); // scan: the overlay shows a crosshair
		// One draw into a throwaway canvas makes the overlay keep this frame in its canvasBitmap,
		// which is read next.
		WikitudeCam.getOverlayView(cam).draw(new Canvas(Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888)));
		java.lang.reflect.Field f = RadarView.class.getDeclaredField("canvasBitmap"); // the overlay of the last frame
		f.setAccessible(true);
		Bitmap overlay = (Bitmap) f.get(WikitudeCam.getOverlayView(cam));
		// A tap at (460, 40) on the 480x320 screen lands near the top right corner, the snapshot
		// zone.
		cam.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 460, 40, 0));
		assertEquals("Taking a picture…", ShadowToast.getTextOfLatestToast());
		int toasts = ShadowToast.shownToastCount();
		cam.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 460, 40, 0));
		// The second tap shows no further toast, since it comes well within 7 s of the first.
		assertEquals(toasts, ShadowToast.shownToastCount());
		WikitudeLolcatActivity lolcat = (WikitudeLolcatActivity) Device.await(8000);
		Bitmap snapshot = app.getSnapshot();
		assertSame(snapshot, ((BitmapDrawable) ((ImageView) lolcat.findViewById(R.id.main_image)).getDrawable()).getBitmap());
		assertEquals(480, snapshot.getWidth());
		// The 640x480 picture is scaled to the screen width: 480 * 480 / 640 = 360 rows.
		assertEquals(360, snapshot.getHeight());
		// the camera's picture above the overlay, the overlay from y 13, the logo bottom left, the position bottom right
		assertEquals(Color.red(GREY), Color.red(snapshot.getPixel(240, 5)), 3);
		// The overlay starts at row 13 of the snapshot, and its first 300 rows are compared.
		assertTrue(drawnAt(snapshot, overlay, 0, 13, 300) > 20);
		// The logo sits 12 px from the left, with its bottom at row 348.
		assertTrue(drawnAt(snapshot, cam.logoBitmap, 12, 348 - cam.logoBitmap.getHeight(), 360) > 500);
		int white = 0;
		// Bright pixels in the bottom 26 rows of the right half stand for the position text drawn
		// there.
		for (int x = 240; x < 480; x++) {
			for (int y = 334; y < 360; y++) {
				white += Color.red(snapshot.getPixel(x, y)) > 160 ? 1 : 0;
			}
		}
		assertTrue(white > 100);
		// the preview runs again; the shutter sound plays, and its player is freed once it has played
		assertTrue(shadowOf(cam.cameraView.camera).isPreviewing());
		assertTrue(cam.cameraView.previewing);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(click).getState());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(CLICK_MS));
		// END is the state after release, reached once the sound has played for CLICK_MS.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(click).getState());
	}

	@Test
	public void takePictureThenCaptionsShowOnThePictureUntilCleared() throws Exception {
		WikitudeLolcatActivity lolcat = takeByMenu();
		View image = lolcat.findViewById(R.id.main_image);
		Button button = (Button) lolcat.findViewById(R.id.caption_button);
		// Rendered before any captions, as the reference for the changes and for the cleared
		// state.
		Bitmap plain = render(image);
		AlertDialog dialog = caption(lolcat, "HELLO THERE", "GOODBYE NOW");
		assertEquals("Captions", shadowOf(dialog).getTitle());
		assertEquals("Change captions", button.getText().toString());
		Bitmap captioned = render(image);
		int h = image.getHeight();
		// Changes in both the upper and the lower half show each caption drawn on its own side.
		assertTrue(changed(plain, captioned, 0, h / 2) > 100);
		assertTrue(changed(plain, captioned, h / 2, h) > 100);
		lolcat.findViewById(R.id.clear_caption_button).performClick();
		assertEquals("Add captions", button.getText().toString());
		// sameAs compares every pixel, so clearing must restore the exact uncaptioned drawing.
		assertTrue(plain.sameAs(render(image)));
	}

	@Test
	public void saveWritesAJpegWithTheCaptionsAndOffersViewAndShare() throws Exception {
		MediaStoreProvider.answer = Uri.parse("content://media/external/images/media/7");
		// Registered under the media store authority, so the app's scan call reaches
		// MediaStoreProvider.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		WikitudeLolcatActivity lolcat = takeByMenu();
		caption(lolcat, "HELLO THERE", "GOODBYE NOW");
		lolcat.findViewById(R.id.save_button).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		// Waits up to 160 * 50 ms = 8 s, until a newer dialog replaces the progress dialog.
		for (int i = 0; i < 160 && ShadowDialog.getLatestDialog() == progress; i++) {
			Thread.sleep(50);
			Device.idle();
		}
		assertFalse(progress.isShowing());
		AlertDialog saved = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Picture saved", shadowOf(saved).getTitle());
		File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
		// Exactly one file: the save wrote the picture into the public pictures folder.
		assertEquals(1, files.length);
		assertTrue(shadowOf(saved).getMessage().toString().contains(files[0].getPath()));
		byte[] bytes = Files.readAllBytes(files[0].toPath());
		Bitmap jpeg = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		Bitmap snapshot = app.getSnapshot();
		// The top and bottom 60 rows of the 360 differ from the snapshot, so both captions are in
		// the saved JPEG.
		assertTrue(changed(snapshot, jpeg, 0, 60) > 100);
		assertTrue(changed(snapshot, jpeg, 300, 360) > 100);
		assertEquals("Cancel", saved.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		// Positive views the scanned Uri; neutral shares it through a chooser that wraps an
		// ACTION_SEND.
		saved.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Device.idle();
		Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(MediaStoreProvider.answer, view.getData());
		saved.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		Device.idle();
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		assertEquals(MediaStoreProvider.answer, send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void aFailedSaveOrScanShowsItsToast() throws Exception {
		MediaStoreProvider.answer = null;
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		WikitudeLolcatActivity lolcat = takeByMenu();
		// the pictures folder takes no files
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		pictures.delete();
		// A link to /proc/self takes the folder's place, so no picture file can be created under
		// it.
		Files.createSymbolicLink(pictures.toPath(), new File("/proc/self").toPath());
		lolcat.findViewById(R.id.save_button).performClick();
		assertEquals("Could not save the picture.", Device.awaitToast());
		// Removing the link lets the second save write its file, so the only failure left is the
		// scan returning null.
		assertTrue(pictures.delete());
		// the media store adds no picture
		lolcat.findViewById(R.id.save_button).performClick();
		assertEquals("Could not add the picture to the gallery.", Device.awaitToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
