package com.beltanex.wikitudepremium;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Plays the device's part under Robolectric: location fixes, and Android starting the activities that the app asks for. */
public final class Device {
	private static final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();

	private static String server;

	/** Starts the stand-in server once and points the app's hosts at it. */
	public static String server() throws Exception {
		if (server == null) {
			server = "http://127.0.0.1:" + StubServer.start(0).getAddress().getPort();
			System.setProperty("poi.server", server);
			System.setProperty("key.server", server + "/appServer/KeyServlet");
			System.setProperty("photo.server", server);
		}
		return server;
	}

	public static Location fix(double lat, double lon, double alt, float accuracy) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAltitude(alt);
		l.setAccuracy(accuracy);
		l.setTime(System.currentTimeMillis());
		return l;
	}

	private static ShadowLocationManager locationManager() {
		return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
	}

	/** The last known fix, as the device holds it before an app asks. */
	public static void setFix(Location l) {
		locationManager().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		locationManager().setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	/** A new fix reaches the listeners that the app registered. */
	public static void moveTo(Location l) {
		setFix(l);
		locationManager().simulateLocation(l);
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the manifest's launcher activity and follows what it starts. */
	public static Activity launch() throws Exception {
		stack.clear();
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		start(intent);
		return follow();
	}

	/** Another app starts this intent; follows what it starts. */
	public static Activity send(Intent intent) throws Exception {
		stack.clear();
		start(intent);
		return follow();
	}

	private static void start(Intent intent) throws Exception {
		if (!stack.isEmpty()) {
			stack.get(stack.size() - 1).pause().stop();
		}
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		stack.add(Robolectric.buildActivity(cls, intent).setup());
	}

	/** The launcher, a tap on the splash, and past the welcome page of a first run: the search screen. */
	public static Activity searchScreen() throws Exception {
		launch().findViewById(R.id.cmd_background).performClick();
		Activity a = follow();
		return a instanceof WikitudeInfo ? back() : a;
	}

	/** The camera preview's surface appears, 480x320. */
	public static void surfaceUp(WikitudeCam cam) {
		SurfaceHolder holder = cam.cameraView.getHolder();
		for (SurfaceHolder.Callback c : shadowOf(cam.cameraView).getFakeSurfaceHolder().getCallbacks()) {
			c.surfaceCreated(holder);
			c.surfaceChanged(holder, 0, 480, 320);
		}
	}

	/** Starts each activity the app asked for, as Android does, and returns the one on top. */
	public static Activity follow() throws Exception {
		idle();
		Intent next;
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			start(next);
			idle();
		}
		return top();
	}

	/** Waits up to ms for the app to ask for another activity, then follows it. */
	public static Activity await(long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			idle();
		}
		return follow();
	}

	/** Picks the options menu item with this title, as the user does, and follows what it starts. */
	public static Activity menu(Activity activity, int title) throws Exception {
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getTitle().toString().equals(activity.getString(title))) {
				activity.onOptionsItemSelected(menu.getItem(i));
				return follow();
			}
		}
		throw new AssertionError("no menu item " + activity.getString(title));
	}

	/** Waits up to 8 s for the next toast and returns its text. */
	public static String awaitToast() throws Exception {
		int shown = ShadowToast.shownToastCount();
		for (int i = 0; i < 160 && ShadowToast.shownToastCount() == shown; i++) {
			Thread.sleep(50);
			idle();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	public static Activity top() {
		return stack.get(stack.size() - 1).get();
	}

	/** Back: finishes the top activity and resumes the one below. */
	public static Activity back() {
		stack.remove(stack.size() - 1).pause().stop().destroy();
		stack.get(stack.size() - 1).restart().resume();
		idle();
		return top();
	}

	/** The text of every shown TextView (buttons included) of the activity's window. */
	public static String visibleText(Activity activity) {
		StringBuilder sb = new StringBuilder();
		collect(activity.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	/** The text of every row of the list, as scrolling through it shows them. */
	public static String rows(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			collect(list.getAdapter().getView(i, null, list), sb);
		}
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}
}
