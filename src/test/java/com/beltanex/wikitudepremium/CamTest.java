/*
 * Exercises the camera view, which draws places over the camera preview according to the device's
 * position and compass heading. Each test sets a fix, adds fake accelerometer and magnetometer
 * sensors, opens the camera from the search screen, raises the preview surface and clears the tap
 * throttle. face then sends sensor events for a heading, and frame draws one overlay into a
 * 480x320 canvas whose shadow records every drawing call. The assertions read marker positions,
 * the selected, visible and hidden places held by WikitudeApplication, toasts, dialogs and the
 * intents the view asks to start. The landscape qualifiers match the surface size that surfaceUp
 * reports, so the frame's centre is (240, 160).
 */
package com.beltanex.wikitudepremium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.beltanex.wikitudepremium.openar.GetCurrentLocation;
import com.beltanex.wikitudepremium.texttospeech.TextToSpeechActivity;
import com.google.android.maps.GeoPoint;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import unnamed.DrawContext;
import unnamed.LocationChangeListener;
import unnamed.MapMarker;
import unnamed.ProviderFactory;
import unnamed.SettingsStore;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land")
public class CamTest {
	/** From A, the Hofburg lies 0.9 km due north; from B, the Hofburg and St. Stephen's lie one behind the other at 69.5 degrees. */
	private static final double[] A = {48.1985, 16.3655}, B = {48.2047, 16.3579};
	/**
	 * Added to the shadow sensor manager in search, so the camera view can register for them. face
	 * sends its events from these same objects.
	 */
	static final Sensor ACCEL = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER), MAGNET = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);

	private WikitudeCam cam;
	private WikitudeApplication app;

	/** The search screen, with a fix at the given place. */
	private Activity search(double[] fix) throws Exception {
		Device.server();
		// The flag is static and a beam test can leave it set. Cleared here so the camera works
		// from the device's fix.
		WikitudeUtil.beamMeMode = false;
		sensors().addSensor(ACCEL);
		sensors().addSensor(MAGNET);
		// An accuracy of 3 m makes a good fix. The lamp test expects green at this value.
		Device.setFix(Device.fix(fix[0], fix[1], 170, 3));
		return Device.searchScreen();
	}

	private void open(double[] fix) throws Exception {
		open(search(fix));
	}

	/** Cam button; the preview's surface appears. */
	private void open(Activity search) throws Exception {
		search.findViewById(R.id.camButton).performClick();
		cam = (WikitudeCam) Device.await(8000);
		app = (WikitudeApplication) cam.getApplication();
		// The surface must be up before the test, because the preview starts and the overlay size
		// is set only from surfaceChanged.
		Device.surfaceUp(cam);
		unthrottle();
	}

	static ShadowSensorManager sensors() {
		return shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
	}

	/** The device held upright in landscape, its camera facing the true heading (degrees); Earth's field 21 uT north, 44 uT down. */
	static void face(double heading) {
		// Subtracts the app's declination, since the magnetometer measures against magnetic north.
		// Gravity on +x means x points up. At h = 0 the field is {-44, 0, -21}: 44 µT down and its
		// whole horizontal part along -z, the way the camera looks, so the device faces north.
		double h = Math.toRadians(heading - GetCurrentLocation.magneticDeclination);
		sensors().sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(ACCEL).setValues(new float[] {9.81f, 0, 0}).setTimestamp(1).build());
		for (int i = 0; i < 100; i++) {
			sensors().sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(MAGNET)
					.setValues(new float[] {-44, (float) (21 * Math.sin(h)), (float) (-21 * Math.cos(h))}).setTimestamp(1).build());
		}
	}

	/** One frame of the overlay. */
	private ShadowCanvas frame() {
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888));
		WikitudeCam.getOverlayView(cam).draw(canvas);
		// The shadow's description lists each bitmap drawn together with its top-left corner,
		// which the marker assertions parse.
		return shadowOf(canvas);
	}

	/**
	 * Returns null if the loaded page has no place with that title.
	 */
	private MapMarker place(String title) {
		for (Object o : app.getPoints()) {
			if (((MapMarker) o).getTitle().equals(title)) {
				return (MapMarker) o;
			}
		}
		return null;
	}

	private boolean tap(int x, int y) {
		// Only ACTION_DOWN is sent. The return value tells whether the activity consumed the
		// touch.
		return cam.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	private static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static String startedClass() {
		return started().getComponent().getShortClassName();
	}

	/** The toolbar's play/pause and GPS zones share a 3 s throttle that outlives the screen. */
	private static void unthrottle() throws Exception {
		java.lang.reflect.Field f = WikitudeCam.class.getDeclaredField("lastOverlayTapTime");
		f.setAccessible(true);
		// The field is static and checked against the clock, so -1 lets the next tap in the
		// toolbar's play/pause and GPS zones through at once.
		f.set(null, -1L);
	}

	@Test
	public void aPlaceDueNorthIsDrawnAheadAndLeavesWhenTheDeviceTurns() throws Exception {
		open(A);
		assertTrue(shadowOf(cam.cameraView.camera).isPreviewing());
		int all = app.getPoints().size();
		face(0);
		String drawn = frame().getDescription();
		MapMarker hofburg = place("Hofburg");
		// Due north while facing 0, the Hofburg sits on the vertical centre line: 480 / 2 = 240. A
		// level view puts it at 320 / 2 = 160.
		assertEquals(240, hofburg.screenX, 3);
		assertEquals(160, hofburg.screenY, 5);
		// 0.9 km away: the near (large) icon, its tip on the place
		assertTrue(drawn, drawn.contains("marker_wiki_black_large at (" + (hofburg.screenX - 20) + "," + (hofburg.screenY - 33) + ")"));
		// 1037 km away, the Eiffel Tower lies 73 km below the level view, as the earth curves away
		face(285);
		frame();
		// 193 is 33 px below the centre of 160: that is the 73 km drop, seen 1037 km away.
		assertEquals(193, place("Eiffel Tower").screenY, 3);
		face(90);
		frame();
		// Facing east, the Hofburg is behind the device. It leaves the visible set, but the loaded
		// list keeps every place.
		assertFalse(app.getVisiblePoints().contains(hofburg));
		assertEquals(all, app.getPoints().size());
		// the magnetometer reports a poor calibration
		for (SensorEventListener l : sensors().getListeners()) {
			l.onAccuracyChanged(MAGNET, SensorManager.SENSOR_STATUS_ACCURACY_LOW);
		}
		// The sensor listener stores the accuracy it is given, and the view keeps it in
		// compassAccuracy.
		assertEquals(SensorManager.SENSOR_STATUS_ACCURACY_LOW, cam.compassAccuracy, 0);
	}

	@Test
	public void aTapSelectsAPlaceGroupsTheOneInFrontAndItsBubbleOpensTheDetail() throws Exception {
		open(B);
		// From B at 69.5 degrees the Hofburg and St. Stephen's lie one behind the other, so
		// tapping the nearer one takes in both.
		face(69.5);
		tap(460, 200); // zoom zone: the slider
		touchSlider(246); // 1 %: the radar reaches only over Vienna
		tap(460, 200);
		frame();
		MapMarker stephen = place("St. Stephen's Cathedral"), hofburg = place("Hofburg");
		tap(stephen.screenX, stephen.screenY); // closes the bubble of the nearest place, open at the start
		frame();
		tap(stephen.screenX, stephen.screenY);
		// The second tap selects the place and gives a 30 ms vibration. The two places in line go
		// into the hidden set together as one group.
		assertSame(stephen, app.getSelectedPoi());
		assertEquals(30, shadowOf((Vibrator) cam.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		assertEquals(new HashSet<Object>(Arrays.asList(stephen, hofburg)), new HashSet<Object>(app.getHiddenPoints()));
		ShadowCanvas c = frame();
		// the radar highlights the group's two dots, both straight ahead of its centre
		int highlighted = 0;
		for (int i = 0; i < c.getCirclePaintHistoryCount(); i++) {
			ShadowCanvas.CirclePaintHistoryEvent dot = c.getDrawnCircle(i);
			// A radius of 2 marks a highlighted dot. The same x as the radar centre and a smaller
			// y mean straight ahead in the heading.
			if (dot.radius == 2) {
				highlighted++;
				assertEquals(app.radarCentre.x, dot.centerX, 1);
				assertTrue(dot.centerY < app.radarCentre.y);
			}
		}
		assertEquals(2, highlighted);
		// the bubble shows the five-day forecast
		assertEquals(5, c.getDescription().split("drawable/weather_").length - 1);
		RectF bubble = app.getBubbleBounds();
		tap((int) bubble.centerX(), (int) bubble.centerY());
		assertEquals(".WikitudeDetail", startedClass());
	}

	@Test
	public void theBubbleWrapsTheDescriptionAndKeepsItsLastWord() throws Exception {
		open(A);
		MapMarker naschmarkt = place("Naschmarkt");
		// 36 copies of "Stalls " force the text to wrap over several lines. The last text drawn
		// must still be the final word.
		naschmarkt.setDescription("Stalls ".repeat(36) + "Wienzeile");
		naschmarkt.setIconSet(null); // no forecast: the plain bubble
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888));
		DrawContext bubble = new DrawContext();
		bubble.setCanvas(canvas);
		bubble.setMarker(naschmarkt);
		bubble.setPosition(new int[] {240, 200});
		bubble.setApplication(app);
		ProviderFactory.getInstance().createFor(naschmarkt).onSelect(bubble); // as the camera view draws the selected place's bubble
		ShadowLegacyCanvas c = (ShadowLegacyCanvas) shadowOf(canvas);
		// The last text event of the canvas is the end of the description's last line.
		assertEquals("Wienzeile", c.getDrawnTextEvent(c.getTextHistoryCount() - 1).text);
	}

	private void touchSlider(int y) {
		// 20 px inside the slider's left edge. A down followed by an up sets the slider to that y.
		int x = cam.sliderView.getLeft() + 20;
		cam.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		cam.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	private void key(int code) throws Exception {
		Thread.sleep(160); // the D-pad takes one press per 150 ms
		cam.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
	}

	/** Facing 285 degrees from A: the Naschmarkt, the Eiffel Tower and London's places, left to right. */
	@Test
	public void keysMoveTheSelectionAndOpenScreens() throws Exception {
		open(A);
		face(285);
		frame();
		// Facing 285, the Naschmarkt is the leftmost place and is selected at the start. The D-pad
		// then steps right to the Eiffel Tower and back.
		assertEquals("Naschmarkt", app.getSelectedPoi().getTitle());
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals("Eiffel Tower", app.getSelectedPoi().getTitle());
		frame();
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals("Naschmarkt", app.getSelectedPoi().getTitle());
		frame();
		// Centre opens the selected place's detail, H opens the help with its type extra, and S
		// and V open the search and the map.
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(".WikitudeDetail", startedClass());
		key(KeyEvent.KEYCODE_H);
		Intent help = started();
		assertEquals(".WikitudeInfo", help.getComponent().getShortClassName());
		assertEquals("help_text_cam", help.getStringExtra("type"));
		key(KeyEvent.KEYCODE_S);
		assertEquals(".WikitudeSimpleSearch", startedClass());
		key(KeyEvent.KEYCODE_V);
		assertEquals(".WikitudeMap", startedClass());
	}

	@Test
	public void theSliderHidesFarPlacesPauseFreezesAndGpsShowsTheProvider() throws Exception {
		open(A);
		face(285);
		frame();
		assertTrue(app.getVisiblePoints().contains(place("Eiffel Tower")));
		tap(460, 200);
		assertEquals(View.VISIBLE, cam.sliderView.getVisibility());
		// y = 246 gives 1 % of 15976 km, which is 159.76 km and is shown as "159.8". The Eiffel
		// Tower at 1037 km drops out, while the Naschmarkt stays.
		touchSlider(246); // 1 % of the farthest place's 15976 km
		frame();
		assertFalse(app.getVisiblePoints().contains(place("Eiffel Tower")));
		assertTrue(app.getVisiblePoints().contains(place("Naschmarkt")));
		Canvas slider = new Canvas(Bitmap.createBitmap(70, 320, Bitmap.Config.ARGB_8888));
		cam.sliderView.draw(slider);
		assertEquals("159.8", shadowOf(slider).getDrawnTextEvent(0).text);
		assertEquals(" km", shadowOf(slider).getDrawnTextEvent(1).text);
		// At x = 460, y = 120 is the play/pause zone and y = 300 is the GPS zone.
		tap(460, 120);
		assertEquals("Overlay paused", ShadowToast.getTextOfLatestToast());
		MapMarker before = app.getSelectedPoi();
		MapMarker naschmarkt = place("Naschmarkt");
		// While the overlay is paused, the tap next to the Naschmarkt is not consumed and the
		// selection stays.
		assertFalse(tap(naschmarkt.screenX, naschmarkt.screenY + 30));
		assertSame(before, app.getSelectedPoi());
		// Pause and GPS share the throttle, so it is cleared again before the GPS tap.
		unthrottle();
		tap(460, 300);
		assertEquals(app.gpsStatusText, ShadowToast.getTextOfLatestToast());
		assertTrue(app.gpsStatusText, app.gpsStatusText.startsWith("GPS"));
	}

	private Menu menu() {
		cam.openOptionsMenu();
		// Idles so the menu is built before the shadow hands it back.
		Device.idle();
		return shadowOf(cam).getOptionsMenu();
	}

	@Test
	public void menuItemsOpenTheirScreensAndReadAloudStarts() throws Exception {
		open(A);
		Menu menu = menu();
		String[] screens = {".WikitudeMap", ".WikitudeList", ".ImageList", ".WikitudeSimpleSearch", ".WikitudeInfo"};
		// Item ids paired by index with the screens they must start.
		int[] items = {1, 2, 4, 5, 14};
		for (int i = 0; i < items.length; i++) {
			assertTrue(menu.performIdentifierAction(items[i], 0));
			assertEquals(screens[i], startedClass());
		}
		assertEquals("Read aloud", menu.findItem(15).getTitle());
		menu.performIdentifierAction(15, 0);
		// Item 15 starts the text-to-speech activity. follow builds it.
		assertTrue(Device.follow() instanceof TextToSpeechActivity);
	}

	@Test
	public void scanHidesTheRadarAndSelectsThePlaceNearestTheCentre() throws Exception {
		open(A);
		face(285);
		assertTrue(frame().getCirclePaintHistoryCount() > 0);
		Menu menu = menu();
		// Item 3 toggles scan mode. The first call removes every radar circle, draws the scan icon
		// and selects the place nearest the centre. The second call brings the radar back.
		menu.performIdentifierAction(3, 0);
		ShadowCanvas c = frame();
		assertEquals(0, c.getCirclePaintHistoryCount());
		assertTrue(c.getDescription().contains("icon_scan_22x22"));
		assertEquals("Eiffel Tower", app.getSelectedPoi().getTitle());
		menu.performIdentifierAction(3, 0);
		assertTrue(frame().getCirclePaintHistoryCount() > 0);
	}

	private void waitForLoad() throws Exception {
		// Polls while the progress dialog shows, for at most 8 s. One more sleep and idle then let
		// the work posted after the dialog closes finish.
		for (int i = 0; i < 160 && cam.progressDialog.isShowing(); i++) {
			Thread.sleep(50);
			Device.idle();
		}
		Thread.sleep(50);
		Device.idle();
	}

	@Test
	public void aPageTurnShowsTheNextPlacesUpToTheLastPage() throws Exception {
		// Stored before the view opens, so the first load already uses 10 items per page.
		new SettingsStore(RuntimeEnvironment.getApplication()).putIntSetting("ITEMS_PER_PAGE", 10);
		open(A);
		assertEquals("Camera view: 20 places, page 1", cam.getTitle());
		key(KeyEvent.KEYCODE_P);
		// P on the first page only shows a toast and loads nothing.
		assertEquals("This is the first page.", ShadowToast.getTextOfLatestToast());
		Menu menu = menu();
		// Item 6 is enabled on page 1. After page 2 loads it is disabled, and N only shows a
		// toast, with the page staying at 2.
		assertTrue(menu.findItem(6).isEnabled());
		menu.performIdentifierAction(6, 0);
		waitForLoad();
		assertEquals("Camera view: 20 places, page 2", cam.getTitle());
		assertEquals("Mount Everest", ((MapMarker) app.getPoints().get(1)).getTitle());
		assertFalse(menu.findItem(6).isEnabled());
		key(KeyEvent.KEYCODE_N);
		assertEquals("This is the last page.", ShadowToast.getTextOfLatestToast());
		assertEquals(2, app.getCurrentPage());
	}

	private int lamp() {
		// Reads the resource id that the GPS button's bitmap was created from, which tells which
		// lamp is lit.
		return shadowOf(((BitmapDrawable) cam.gpsButton.getDrawable()).getBitmap()).getCreatedFromResId();
	}

	@Test
	public void movingUpdatesPlacesAndQualityAndAFarMoveReloads() throws Exception {
		open(A);
		face(0);
		frame();
		assertEquals(R.drawable.toolbar_button_gps_green, lamp());
		// 500 m east, a poor fix
		Device.moveTo(Device.fix(A[0], A[1] + 0.0067, 170, 30));
		MapMarker hofburg = place("Hofburg");
		// From 0.9 km north and 0.5 km west of the place, the distance is √(0.81 + 0.25) ≈ 1.03,
		// rounded to 1.0 km.
		assertEquals(1.0, hofburg.getDistance(), 0);
		frame();
		assertFalse(app.getVisiblePoints().contains(hofburg)); // now north-west
		assertEquals(R.drawable.toolbar_button_gps_red, lamp());
		tap(460, 300);
		assertEquals("GPS LOW (\u00b130 METERS).", ShadowToast.getTextOfLatestToast());
		// 3 km further east: the places around the new position
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21)); // updates come at most every 20 s
		// About 0.5 km north and 0.04 × 74.2 ≈ 3 km east. The elapsed realtime is set to the
		// current clock so the fix carries the time it arrives.
		Location far = Device.fix(A[0] + 0.0045, A[1] + 0.04, 170, 3);
		far.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		Device.moveTo(far);
		waitForLoad();
		// A new load around the far position brings in the places there.
		assertEquals("Wiener Riesenrad", ((MapMarker) app.getPoints().get(1)).getTitle());
	}

	@Test
	public void withBeamMeTheOverlayShowsNoGpsStartsAndLeavingClearsTheFlag() throws Exception {
		Activity search = search(A);
		WikitudeUtil.beamMeMode = true;
		app = (WikitudeApplication) search.getApplication();
		// A GeoPoint in microdegrees: 48.2082 N, 16.3738 E. In beam mode the camera works from
		// this centre.
		app.setMapCenter(new GeoPoint(48208200, 16373800));
		open(search);
		boolean overlay = false;
		ViewGroup content = (ViewGroup) cam.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++) {
			View v = content.getChildAt(i);
			// Looks for an ImageView on the content whose drawable was made from beam_overlay.
			overlay |= v instanceof ImageView && shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == R.drawable.beam_overlay;
		}
		assertTrue(overlay);
		LocationManager lm = (LocationManager) cam.getSystemService(Context.LOCATION_SERVICE);
		for (LocationListener l : shadowOf(lm).getLocationUpdateListeners()) {
			// In beam mode the camera registers no LocationChangeListener, so device fixes cannot
			// move the view.
			assertFalse(l instanceof LocationChangeListener);
		}
		Device.back();
		assertFalse(WikitudeUtil.beamMeMode);
		// Destroying the screen clears the static flag and recycles the toolbar bitmap.
		assertTrue(cam.toolbarBitmap.isRecycled());
	}

	@Test
	public void serverMessagesOpenTheirDialogsAndOkOpensTheStorePage() throws Exception {
		open(A);
		// For this fix the server's reply opens the trial-expired dialog. Its OK asks for the
		// store page of the app's own package.
		AlertDialog expired = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Free trial expired", shadowOf(expired).getTitle());
		expired.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Device.idle();
		Intent store = started();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.beltanex.wikitudepremium", store.getDataString());
		// an older version's reply
		app.setSimpleMode(false);
		// Puts the server's new-version text where the view reads it. A freshly set-up camera view
		// then shows the update dialog and turns simple mode on.
		app.setSearchTerm("There is a newer Version (7.7) of this application available. Please update.");
		Robolectric.buildActivity(WikitudeCam.class).setup();
		assertEquals("New version available", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertTrue(app.isSimpleMode());
	}
}
