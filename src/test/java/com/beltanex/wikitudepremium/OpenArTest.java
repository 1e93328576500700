/*
 * Tests the intent interface through which another app hands its own places to the camera view.
 * places() builds the caller's intent from parallel arrays of latitudes, longitudes, names,
 * descriptions and detail actions, plus a title and three menu items; keyed() adds an application
 * key and the caller's identity. cam() registers an accelerometer and a magnetometer, delivers the
 * intent and brings up the preview surface. The tests cover the converted places, the caller's
 * menu and detail actions, the minimum-version check, refusal of a key, and how the age of a
 * stored key check decides whether the key is checked again.
 */
package com.beltanex.wikitudepremium;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.beltanex.wikitudepremium.openar.ViewOpenARActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import unnamed.MapMarker;

/** Another app's places in the camera view (the intent API of ViewOpenARActivity). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land")
public class OpenArTest {
	/**
	 * Prefixes for extra names: OI for the shared interface extras, BX for this app's own
	 * extensions.
	 */
	private static final String OI = "org.openintents.extra.", BX = "com.beltanex.wikitude.";
	/**
	 * One shadow sensor of each type is shared by all tests. cam() adds both to the sensor manager
	 * so that events can be sent to its listeners.
	 */
	private static final Sensor ACCEL = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER), MAGNET = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);

	/** A caller's intent with three places around Vienna's Naschmarkt; it asks for version 7.0 or newer. */
	private static Intent places() throws Exception {
		Device.server();
		WikitudeUtil.beamMeMode = false; // not beamed
		// The device stands next to the first place, "Market".
		Device.setFix(Device.fix(48.1985, 16.3655, 170, 3));
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ViewOpenARActivity.class);
		// The caller asks for version 7.0 or newer. The version test raises this to 7.7 and to 8.0
		// to get refused.
		i.putExtra(OI + "MINIMUM_MAJOR_WIKITUDE_VERSION", 7).putExtra(OI + "MINIMUM_MINOR_WIKITUDE_VERSION", 0);
		// The arrays are parallel: index i of each belongs to place i, and that order is kept in
		// the app's points.
		i.putExtra(OI + "LATITUDE_ARRAY", new float[] {48.1986f, 48.2066f, 48.2085f});
		i.putExtra(OI + "LONGITUDE_ARRAY", new float[] {16.3620f, 16.3655f, 16.3731f});
		i.putExtra(OI + "NAME_ARRAY", new String[] {"Market", "Palace", "Cathedral"});
		i.putExtra(OI + "DESCRIPTION_ARRAY", new String[] {"Stalls", "Museums", "Tower"});
		i.putExtra(BX + "DETAIL_ACTION_ARRAY", new String[] {"org.example.SHOW", "org.example.SHOW", "org.example.SHOW"});
		i.putExtra(OI + "TITLE", "City walk");
		for (int n = 1; n <= 3; n++) {
			// Builds MENU_ITEM_1 to MENU_ITEM_3, each paired with an _INTENT extra naming the
			// action to start.
			i.putExtra(BX + "MENU_ITEM_" + n, "Item " + n).putExtra(BX + "MENU_ITEM_" + n + "_INTENT", "org.example.ITEM" + n);
		}
		return i;
	}

	private static Intent keyed() throws Exception {
		// With a key, the call goes through the key check. Without one, the camera shows the
		// api_beta disclaimer.
		return places().putExtra(OI + "APPLICATION_KEY", "k-123").putExtra(OI + "APPLICATION_NAME", "Walks")
				.putExtra(OI + "PACKAGE_NAME", "org.example.walks").putExtra(OI + "DEVELOPER_NAME", "Example");
	}

	private static ShadowSensorManager sensors() {
		return shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
	}

	/** Android starts the camera view; its preview surface appears. */
	private static WikitudeCam cam(Intent intent) throws Exception {
		sensors().addSensor(ACCEL);
		sensors().addSensor(MAGNET);
		// Device.send delivers the intent and returns the resulting activity. surfaceUp then
		// creates its preview surface.
		WikitudeCam cam = (WikitudeCam) Device.send(intent);
		Device.surfaceUp(cam);
		return cam;
	}

	private static boolean disclaimer(Activity cam) {
		// Searches only the direct children of the content view for an ImageView created from
		// R.drawable.api_beta.
		ViewGroup content = (ViewGroup) cam.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++) {
			View v = content.getChildAt(i);
			if (v instanceof ImageView && ((ImageView) v).getDrawable() != null
					&& shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == R.drawable.api_beta) {
				return true;
			}
		}
		return false;
	}

	private static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void threePlacesOpenTheCameraWithTheCallersTitleMenuAndDetail() throws Exception {
		WikitudeApplication app = (WikitudeApplication) RuntimeEnvironment.getApplication();
		app.setDistanceUnit("Meters");
		WikitudeCam cam = cam(places());
		String[] titles = new String[3];
		for (int i = 0; i < 3; i++) {
			MapMarker m = (MapMarker) app.getPoints().get(i);
			titles[i] = m.getTitle();
			// Every converted place gets the provider "Custom".
			assertEquals("Custom", m.getProvider());
		}
		assertArrayEquals(new String[] {"Market", "Palace", "Cathedral"}, titles);
		MapMarker palace = (MapMarker) app.getPoints().get(1);
		// A delta of 0 means the stored distance must be exactly 0.9.
		assertEquals(0.9, palace.getDistance(), 0); // km, the user's unit
		assertTrue(disclaimer(cam)); // no key
		assertTrue(Device.visibleText(cam).contains("City walk"));
		cam.openOptionsMenu();
		Device.idle();
		Menu menu = shadowOf(cam).getOptionsMenu();
		// The caller's three items make up the whole menu, and id 1 is the second item, "Item 2".
		assertEquals(3, menu.size());
		assertEquals("Item 2", menu.findItem(1).getTitle());
		menu.performIdentifierAction(1, 0);
		Intent item = started();
		assertEquals("org.example.ITEM2", item.getAction());
		assertEquals(1, item.getIntExtra(BX + "SELECTED_POI_INDEX", -1)); // the palace is selected
		// the palace lies due north: face it, and the centre key opens its detail action
		sensors().sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(ACCEL).setValues(new float[] {9.81f, 0, 0}).setTimestamp(1).build());
		for (int i = 0; i < 100; i++) {
			sensors().sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(MAGNET).setValues(new float[] {-44, 0, -21}).setTimestamp(1).build());
		}
		// The overlay is drawn once at the 480×320 landscape size from the qualifiers before the
		// centre key is pressed.
		WikitudeCam.getOverlayView(cam).draw(new Canvas(Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888)));
		cam.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		Intent detail = started();
		assertEquals("org.example.SHOW", detail.getAction());
		// The detail intent carries the selected index, 1, just as the menu intent did.
		assertEquals(1, detail.getIntExtra(BX + "SELECTED_POI_INDEX", -1));
	}

	@Test
	public void anIconResourceThatIsNoBitmapLeavesItsPlaceWithoutAnIcon() throws Exception {
		String own = RuntimeEnvironment.getApplication().getPackageName() + ":drawable/";
		// Only two icon names for three places. The first yields no icon and the second does.
		cam(places().putExtra(OI + "ICON_RESOURCE_ARRAY", new String[] {own + "no_such_icon", own + "icon_bubble"}));
		WikitudeApplication app = (WikitudeApplication) RuntimeEnvironment.getApplication();
		assertNull(((MapMarker) app.getPoints().get(0)).getIcon());
		assertNotNull(((MapMarker) app.getPoints().get(1)).getIcon());
	}

	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void aCallerAskingForANewerVersionGetsTheNewerVersionDialog() throws Exception {
		// A minor of 7 makes the caller require 7.7.
		Activity openAr = Device.send(places().putExtra(OI + "MINIMUM_MINOR_WIKITUDE_VERSION", 7));
		assertTrue(openAr instanceof ViewOpenARActivity);
		assertEquals("Newer version required", shadowOf(dialog()).getTitle());
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Device.idle();
		// Both the positive and the negative button finish the activity. The check at the end
		// shows that neither one started a screen.
		assertTrue(openAr.isFinishing());
		openAr = Device.send(places().putExtra(OI + "MINIMUM_MAJOR_WIKITUDE_VERSION", 8));
		assertEquals("Newer version required", shadowOf(dialog()).getTitle());
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Device.idle();
		assertTrue(openAr.isFinishing());
		assertNull(started());
	}

	@Test
	public void aKeyedCallIsRefusedByTheKeyServerAndAgainOnTheNextCall() throws Exception {
		// Two rounds: a refused key is refused again on the next call rather than remembered.
		for (int call = 0; call < 2; call++) {
			Activity openAr = Device.send(keyed());
			assertTrue(openAr instanceof ViewOpenARActivity);
			assertEquals("Invalid application key", shadowOf(dialog()).getTitle());
			dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Device.idle();
			assertTrue(openAr.isFinishing());
		}
	}

	/** A check younger than 7 days counts as valid: the places show without the disclaimer; an older one is asked again. */
	@Test
	public void onlyAKeyCheckYoungerThanSevenDaysCountsAsValid() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		// Milliseconds per day.
		long day = 86400000L;
		// 8 days first, then 6. The stale check leads to a new check, which refuses, while the
		// recent one opens the camera directly.
		for (long age : new long[] {8 * day, 6 * day}) {
			// Mode 0 (private) overwrites the file each round with the check time as decimal epoch
			// milliseconds.
			FileOutputStream out = c.openFileOutput("wcck.data", 0);
			out.write(String.valueOf(System.currentTimeMillis() - age).getBytes());
			out.close();
			Activity top = Device.send(keyed());
			assertEquals(age < 7 * day, top instanceof WikitudeCam);
		}
		// The top screen is the camera from the 6-day round, shown without the disclaimer because
		// the call was keyed.
		assertFalse(disclaimer(Device.top()));
	}
}
