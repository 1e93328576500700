/*
 * Exercises the map screen opened from the search screen: centring and zoom, what the overlays
 * draw, taps on markers, labels and the bubble, keys, menu, paging, reloads after a move, and the
 * trial dialog. search() prepares the test server, the position and the per-page setting, clicks a
 * search-screen button and returns the activity that the click started. The helpers reach the
 * MapView as the first child of the content view's first child, and convert places to screen
 * pixels through its projection. draw() renders the map onto a canvas so the legacy canvas shadow
 * can list each bitmap and text drawn. Tests draw before tapping because the taps act on the
 * visible places that the draw recorded.
 */
package com.beltanex.wikitudepremium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.RectF;
import android.location.Location;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowToast;

import unnamed.MapMarker;
import unnamed.SearchFilter;
import unnamed.SettingsStore;

@RunWith(RobolectricTestRunner.class)
public class MapTest {
	/**
	 * The device's start position. The map centres on the selected place, 0.1 km away, not on this
	 * point.
	 */
	private static final double LAT = 48.2082, LON = 16.3738;

	/** Start -> search screen -> the given button, with the given places per page saved in the settings (0: the default). */
	private static Activity search(int button, int perPage) throws Exception {
		Device.server();
		Device.setFix(Device.fix(LAT, LON, 170, 10));
		SearchFilter.providerNames = null; // the search screen sets the default providers again
		// 0 leaves the saved settings as they are. A positive count is written before the search
		// screen starts.
		if (perPage > 0) {
			new SettingsStore(RuntimeEnvironment.getApplication()).putIntSetting("ITEMS_PER_PAGE", perPage);
		}
		Activity search = Device.searchScreen();
		search.findViewById(button).performClick();
		return Device.await(8000);
	}

	private static WikitudeMap open(int perPage) throws Exception {
		return (WikitudeMap) search(R.id.mapButton, perPage);
	}

	private static WikitudeApplication app(Activity a) {
		return (WikitudeApplication) a.getApplication();
	}

	private static MapView mapView(Activity map) {
		// Assumes the layout content → ViewGroup → MapView at index 0. Any other layout fails here
		// with a ClassCastException.
		return (MapView) ((ViewGroup) ((ViewGroup) map.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
	}

	private static Point pixels(Activity map, GeoPoint g) {
		// toPixels fills the given Point with coordinates relative to the map view's top-left
		// corner.
		return mapView(map).getProjection().toPixels(g, new Point());
	}

	private static Point pixels(Activity map, MapMarker m) {
		// Markers hold their coordinates in microdegrees (E6), the unit GeoPoint takes.
		return pixels(map, new GeoPoint(m.getLatitudeE6(), m.getLongitudeE6()));
	}

	private static Point centre(Activity map) {
		// The middle of the map view in its own pixels: the place drawn here is the one the map is
		// centred on.
		return new Point(mapView(map).getWidth() / 2, mapView(map).getHeight() / 2);
	}

	private static MapMarker place(Activity map, String title) {
		// Exact title match over the app's current points. It returns null when nothing matches,
		// so a missing place shows up as a NullPointerException in pixels().
		for (Object o : app(map).getPoints()) {
			if (((MapMarker) o).getTitle().equals(title)) {
				return (MapMarker) o;
			}
		}
		return null;
	}

	/** Draws the map as the screen would; returns what was drawn: bitmaps with their places, then every text. */
	private static String draw(Activity map) {
		MapView mv = mapView(map);
		// A bitmap the size of the map view, so nothing drawn is clipped away.
		Canvas c = new Canvas(Bitmap.createBitmap(mv.getWidth(), mv.getHeight(), Bitmap.Config.ARGB_8888));
		mv.draw(c);
		// The legacy shadow records each call: getDescription lists the bitmaps and where they
		// were placed, and the text history holds each drawText string in order.
		ShadowLegacyCanvas sc = (ShadowLegacyCanvas) shadowOf(c);
		StringBuilder sb = new StringBuilder(sc.getDescription()).append('\n');
		for (int i = 0; i < sc.getTextHistoryCount(); i++) {
			sb.append(sc.getDrawnTextEvent(i).text).append('\n');
		}
		return sb.toString();
	}

	/** A finger lifted at a point of the map view; the window gets it in its own coordinates. */
	private static void tap(Activity map, float x, float y) {
		// getLocationInWindow gives the map view's offset in the window. Adding it converts
		// map-view coordinates into the window coordinates the decor view expects.
		int[] at = new int[2];
		mapView(map).getLocationInWindow(at);
		// Down and up share one timestamp, so the pair reads as an instant tap, not a long press.
		long t = SystemClock.uptimeMillis();
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			map.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, action, x + at[0], y + at[1], 0));
		}
		Device.idle();
	}

	private static void key(Activity map, int code) {
		map.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		Device.idle();
	}

	private static Class<?> started() throws Exception {
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Returns null when nothing was started, so a test can check that a tap only selected a
		// place.
		return i == null ? null : Class.forName(i.getComponent().getClassName());
	}

	private static void zoomOut(Activity map, int steps) {
		// Clicks child 0 of the zoom controls once per step. Two steps take the zoom from 15 to 13
		// in the tests.
		ViewGroup zoom = (ViewGroup) mapView(map).getZoomControls();
		for (int i = 0; i < steps; i++) {
			zoom.getChildAt(0).performClick();
		}
	}

	/** Waits for the progress dialog of a load on a background thread to close. */
	private static void awaitLoad() throws Exception {
		// Takes the dialog showing at call time and polls for up to 160 × 50 ms = 8 s.
		Dialog d = ShadowDialog.getLatestDialog();
		for (int i = 0; i < 160 && d.isShowing(); i++) {
			Thread.sleep(50);
			Device.idle();
		}
		Device.idle();
		// Fails if the load never finished within the time.
		assertFalse(d.isShowing());
	}

	private static List<String> titles(Activity map) {
		List<String> l = new ArrayList<String>();
		for (Object o : app(map).getPoints()) {
			// Keeps the order of the app's points. Index 0 is the current location, which the
			// paging test skips.
			l.add(((MapMarker) o).getTitle());
		}
		return l;
	}

	@Test
	public void opensCentredOnTheSelectedPlaceWithMarkersAndBubble() throws Exception {
		WikitudeMap map = open(0);
		WikitudeApplication app = app(map);
		MapView mv = mapView(map);
		MapMarker sel = app.getSelectedPoi();
		assertEquals("St. Stephen's Cathedral", sel.getTitle());
		assertEquals("Map view: " + app.getTotalResults() + " places, page 1", map.getTitle().toString());
		assertEquals(15, mv.getZoomLevel());
		// Opening centres on the selected place, not on the device.
		Point p = pixels(map, sel);
		assertEquals(centre(map), p);

		int all = app.getPoints().size();
		String drawn = draw(map);
		// Each marker is drawn 20 px left of and 32 px above its place's pixel. The device arrow
		// below uses offsets of 15 and 25.
		assertTrue(drawn, drawn.contains("marker_wiki_blank_medium at (" + (p.x - 20) + "," + (p.y - 32) + ")"));
		Point me = pixels(map, app.mapCenter);
		assertTrue(drawn, drawn.contains("drawable/arrow at (" + (me.x - 15) + "," + (me.y - 25) + ")"));
		assertTrue(drawn, drawn.contains("You are here\n"));
		assertTrue(drawn, drawn.contains("weather_sunny at") && drawn.contains("Today:"));
		assertTrue(drawn, drawn.contains("0.1 km away. Gothic cathedral"));
		sel.setDescription("Gothic ".repeat(36) + "cathedral"); // its last word takes a line of its own
		drawn = draw(map);
		assertTrue(drawn, drawn.endsWith("Gothic\ncathedral\n"));
		// The draw keeps the whole list: only the on-screen places go to the tap code.
		assertEquals(all, app.getPoints().size());
		// At zoom 15 only two places fall on screen, but all places stay in the points list.
		assertEquals(2, app.getVisiblePoints().size());

		// Two zoom-out steps bring Naschmarkt, 1.4 km away, onto the screen, and it is drawn with
		// a marker of its own kind.
		zoomOut(map, 2);
		assertEquals(13, mv.getZoomLevel());
		drawn = draw(map);
		Point qype = pixels(map, place(map, "Naschmarkt"));
		assertTrue(drawn, drawn.contains("marker_qype_blank_medium at (" + (qype.x - 20) + "," + (qype.y - 32) + ")"));
	}

	@Test
	public void aTapSelectsAndATapOnTheBubbleOpensTheDetail() throws Exception {
		WikitudeMap map = open(0);
		zoomOut(map, 2);
		draw(map);
		MapMarker wheel = place(map, "Wiener Riesenrad"); // above the open bubble, which takes taps below the selected place
		Point p = pixels(map, wheel);
		// A marker tap selects the place and recentres the map on it without starting any screen.
		tap(map, p.x, p.y);
		assertEquals(wheel, app(map).getSelectedPoi());
		assertEquals(centre(map), pixels(map, wheel));
		assertNull(started());

		draw(map);
		// The bubble bounds come from the last draw, which is why the map is drawn before they are
		// read.
		RectF bubble = app(map).getBubbleBounds();
		tap(map, bubble.centerX(), bubble.centerY());
		Activity detail = Device.follow();
		assertTrue(detail instanceof WikitudeDetail);

		// The detail's Map item opens the map on the place again.
		shadowOf(detail).getOptionsMenu().performIdentifierAction(0, 0);
		WikitudeMap again = (WikitudeMap) Device.follow();
		// The same marker object is centred again, so the detail passed back the place it showed.
		assertEquals(centre(again), pixels(again, wheel));
	}

	@Test
	public void theListsMapItemOpensTheMap() throws Exception {
		Activity list = search(R.id.listButton, 0);
		assertTrue(list instanceof WikitudeList);
		// Item 1 of the list's menu opens the map at zoom 15, centred on the selected place, as it
		// does when opened from search.
		shadowOf(list).getOptionsMenu().performIdentifierAction(1, 0);
		WikitudeMap map = (WikitudeMap) Device.follow();
		assertEquals(15, mapView(map).getZoomLevel());
		assertEquals(centre(map), pixels(map, app(map).getSelectedPoi()));
	}

	@Test
	public void markersCloseTogetherFanOutIntoLabelsThatSelect() throws Exception {
		WikitudeMap map = open(0);
		zoomOut(map, 2);
		draw(map);
		MapMarker cathedral = place(map, "St. Stephen's Cathedral");
		Point p = pixels(map, cathedral);
		// A tap on a marker with close neighbours fans them out: two places become hidden and are
		// drawn as labels with their title and distance.
		tap(map, p.x, p.y);
		assertEquals(2, app(map).getHiddenPoints().size());
		String drawn = draw(map);
		assertTrue(drawn, drawn.contains("St. Stephen's Cathedral (0.1 km)\n"));

		// The label's bounds as set by the last draw.
		RectF label = cathedral.getBounds();
		// The tap code takes 50 px off y for the bar above the map; here the bar is 56 px, so aim at the label's upper part.
		tap(map, label.centerX(), label.top + 2);
		assertEquals(cathedral, app(map).getSelectedPoi());
		// Choosing a label selects its place and clears the hidden list to null, without opening
		// the detail.
		assertNull(app(map).getHiddenPoints());
		assertNull(started());
	}

	@Test
	public void keys() throws Exception {
		WikitudeMap map = open(0);
		draw(map);
		// DPAD_RIGHT moves the selection from the first place to the current location. It has no
		// detail, so D only shows a toast.
		key(map, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertTrue(app(map).getSelectedPoi().isCurrentLocation());
		key(map, KeyEvent.KEYCODE_D);
		assertEquals("No details for this place.", ShadowToast.getTextOfLatestToast());
		assertNull(started());
		key(map, KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals("St. Stephen's Cathedral", app(map).getSelectedPoi().getTitle());
		key(map, KeyEvent.KEYCODE_D);
		assertEquals(WikitudeDetail.class, started());

		// B turns the distance bubble off and T switches to satellite. V, S and H start the list,
		// search and help screens.
		key(map, KeyEvent.KEYCODE_B);
		assertFalse(app(map).isShowDistance());
		key(map, KeyEvent.KEYCODE_T);
		assertTrue(mapView(map).isSatellite());
		key(map, KeyEvent.KEYCODE_V);
		assertEquals(WikitudeList.class, started());
		key(map, KeyEvent.KEYCODE_S);
		assertEquals(WikitudeSimpleSearch.class, started());
		key(map, KeyEvent.KEYCODE_H);
		assertEquals("help_text_map", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("type"));
	}

	@Test
	public void menu() throws Exception {
		WikitudeMap map = open(0);
		Menu menu = shadowOf(map).getOptionsMenu();
		assertNotNull(menu);
		// Menu ids and expected screens are paired by index.
		int[] items = {0, 2, 3, 6, 10};
		Class<?>[] screens = {WikitudeCam.class, WikitudeList.class, ImageList.class, WikitudeSimpleSearch.class, WikitudeInfo.class};
		for (int i = 0; i < items.length; i++) {
			assertTrue(menu.performIdentifierAction(items[i], 0));
			assertEquals(screens[i], started());
		}
		// Item 4's icon follows the mode: icon_satellite in map mode, and icon_satellite_off once
		// satellite is on.
		assertEquals(R.drawable.icon_satellite, shadowOf(menu.findItem(4).getIcon()).getCreatedFromResId());
		menu.performIdentifierAction(4, 0);
		assertTrue(mapView(map).isSatellite());
		assertEquals(R.drawable.icon_satellite_off, shadowOf(menu.findItem(4).getIcon()).getCreatedFromResId());
		// Item 9 hides the bubble, and its title then offers to show it again.
		menu.performIdentifierAction(9, 0);
		assertFalse(app(map).isShowDistance());
		assertEquals("Show text bubble", menu.findItem(9).getTitle().toString());
	}

	@Test
	public void pagesTurnToTheNextPlacesUpToTheLastPage() throws Exception {
		WikitudeMap map = open(10);
		WikitudeApplication app = app(map);
		assertEquals(20, app.getTotalResults());
		List<String> first = titles(map);
		// 11 entries: the current location plus ten places.
		assertEquals(11, first.size());

		key(map, KeyEvent.KEYCODE_N);
		// The progress message names the next page's range: page 2 at ten per page is places
		// 11–20.
		assertEquals("Requesting places 11-20", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		awaitLoad();
		assertEquals("Map view: 20 places, page 2", map.getTitle().toString());
		List<String> second = titles(map);
		assertEquals(11, second.size());
		// Skipping index 0 (the current location), no place of page 2 repeats one from page 1.
		for (String t : second.subList(1, 11)) {
			assertFalse(t, first.contains(t));
		}
		// After the turn, the first place of the new page is selected and centred.
		assertEquals(second.get(1), app.getSelectedPoi().getTitle());
		assertEquals(centre(map), pixels(map, app.getSelectedPoi()));

		// 2 pages of 10 hold all 20: no third page is asked for.
		Dialog d = ShadowDialog.getLatestDialog();
		key(map, KeyEvent.KEYCODE_N);
		assertEquals("This is the last page.", ShadowToast.getTextOfLatestToast());
		// The same dialog object is still the latest, so no load was started.
		assertEquals(d, ShadowDialog.getLatestDialog());
		assertEquals(2, app.getCurrentPage());
	}

	@Test
	public void aMovePast2414mReloadsThePlaces() throws Exception {
		WikitudeMap map = open(0);
		WikitudeApplication app = app(map);
		MapMarker cathedral = app.getSelectedPoi();
		double before = cathedral.getDistance();
		Dialog d = ShadowDialog.getLatestDialog();
		Device.moveTo(Device.fix(48.2000, 16.3700, 170, 10)); // about 1 km: distances only
		// No reload dialog appears and the selection stays, but the distance is computed again
		// from the new fix.
		assertEquals(d, ShadowDialog.getLatestDialog());
		assertEquals(cathedral, app.getSelectedPoi());
		assertTrue(cathedral.getDistance() != before);

		Location far = Device.fix(48.1849, 16.3120, 190, 10); // Schönbrunn, about 5 km from the start
		far.setElapsedRealtimeNanos(21000000000L); // past the 20 s the map asks between fixes
		Device.moveTo(far);
		// The long move triggers a reload with its own progress dialog. Afterwards Schönbrunn
		// Palace is selected and centred.
		assertEquals("Reloading data…", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		awaitLoad();
		assertEquals("Schönbrunn Palace", app.getSelectedPoi().getTitle());
		assertEquals(centre(map), pixels(map, app.getSelectedPoi()));
	}

	@Test
	public void trialExpiredDialogOnOpenLeadsToTheStorePage() throws Exception {
		WikitudeMap map = open(0);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		// The trial dialog belongs to the map activity itself.
		assertEquals(map, d.getOwnerActivity());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Device.idle();
		Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// Only the scheme of the store link is checked here.
		assertEquals("market", store.getData().getScheme());
	}
}
