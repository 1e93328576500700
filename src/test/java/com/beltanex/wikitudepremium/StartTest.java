/*
 * Robolectric tests of the app's start: the launcher opening the splash, the splash handing over
 * on a tap or by itself, the welcome page on the first run only, the status line after a fix, and
 * the magnetic declination set at start. Device drives each test, starting the activities the app
 * asks for and stacking them, so back() returns to the screen below.
 */
package com.beltanex.wikitudepremium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.beltanex.wikitudepremium.openar.GetCurrentLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private static final double LAT = 48.2082, LON = 16.3738;

	/** The launcher hands over to the splash, a tap on it to the search screen. */
	private Activity start() throws Exception {
		// The click finishes the splash, so follow() ends on the welcome page on a first run and
		// on the search screen on later runs.
		Activity splash = Device.launch();
		assertTrue(splash instanceof WikitudeSplash);
		splash.findViewById(R.id.cmd_background).performClick();
		assertTrue(splash.isFinishing()); // Back from the search screen leaves the app
		return Device.follow();
	}

	@Test
	public void startReachesTheSearchScreen() throws Exception {
		Activity welcome = start();
		assertTrue(welcome instanceof WikitudeInfo);
		welcome.findViewById(R.id.cmd_getstarted).performClick();
		assertTrue(welcome.isFinishing());
		// Device does not act on finish(), so back() removes the welcome page and resumes the
		// search screen below it.
		Activity search = Device.back();
		assertTrue(search instanceof WikitudeSimpleSearch);
		for (int id : new int[] {R.id.search_term, R.id.camButton, R.id.mapButton, R.id.listButton,
				R.id.cmd_chose_providers, R.id.cmd_choose_category, R.id.gps_status}) {
			assertNotNull(search.findViewById(id));
		}
	}

	@Test
	public void splashHandsOverByItself() throws Exception {
		Device.launch();
		assertTrue(Device.await(5000) instanceof WikitudeInfo);
	}

	@Test
	public void onlyTheFirstRunOpensTheWelcomePage() throws Exception {
		assertTrue(start() instanceof WikitudeInfo);
		assertTrue(start() instanceof WikitudeSimpleSearch);
	}

	@Test
	public void aFixShowsInTheStatusLine() throws Exception {
		start();
		Activity search = Device.back();
		Device.moveTo(Device.fix(LAT, LON, 170, 10));
		String status = ((TextView) search.findViewById(R.id.gps_status)).getText().toString();
		assertEquals("Current position: 48.2082, 16.3738, 170.0m Provider: gps", status);
	}

	/** Reference: the same WMM.COF through the npm package geomag@1.0.0, at the app's capped date 2010.9. */
	@Test
	public void declinationAtStartComesFromTheModel() throws Exception {
		android.location.Location old = Device.fix(LAT, LON, 0, 10);
		// The fix is known ten minutes before start; zeroing the static declination first means
		// 3.2317, within 0.1, can only be computed during start.
		old.setTime(System.currentTimeMillis() - 10 * 60 * 1000);
		Device.setFix(old);
		GetCurrentLocation.magneticDeclination = 0;
		start();
		assertEquals(3.2317, GetCurrentLocation.magneticDeclination, 0.1);
	}
}
