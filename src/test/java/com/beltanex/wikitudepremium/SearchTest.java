/*
 * Tests of the search screen: the filter dialogs that enable or disable the three search buttons,
 * which view each button opens, and the toasts and dialogs for a missing fix, an unreachable or
 * erring server, an empty result and an old or inaccurate fix. Each test starts from searchScreen,
 * sets a fix through Device and taps a button. Where a search runs in the background, it waits
 * with tap or awaitIntent while draining the main looper. Tests that point the poi.server property
 * elsewhere restore it in finally, so later tests reach the usual server.
 */
package com.beltanex.wikitudepremium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.SearchFilter;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	/**
	 * Coordinates for a valid fix; serverErrorsShowTheirToasts keeps LON but swaps in latitude 91.
	 */
	static final double LAT = 48.2082, LON = 16.3738;

	/** Start -> splash -> (welcome page on the first run) -> the search screen, the stand-in server running. */
	static WikitudeSimpleSearch searchScreen() throws Exception {
		Device.server();
		SearchFilter.providerNames = null; // the search screen fills SearchFilter from the arrays once per process
		SearchFilter.categoryNames = null;
		return (WikitudeSimpleSearch) Device.searchScreen();
	}

	/** Taps the button and waits until the search thread has finished (its progress dialog closed). */
	static void tap(Activity a, int button) throws Exception {
		a.findViewById(button).performClick();
		Dialog progress = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Keeps the last ProgressDialog in show order, so an older progress dialog from an
			// earlier tap is not the one awaited.
			progress = d instanceof ProgressDialog ? d : progress;
		}
		long end = System.currentTimeMillis() + 8000;
		// Polls for up to 8 s in 50 ms steps; Device.idle lets the main looper run the posts that
		// close the dialog and show the result.
		while (progress.isShowing() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			Device.idle();
		}
	}

	static Intent awaitIntent() throws Exception {
		long end = System.currentTimeMillis() + 8000;
		// Peeks without consuming, so the loop ends as soon as an activity start is queued; after
		// 8 s the final call returns null.
		while (shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			Device.idle();
		}
		// getNextStartedActivity consumes the intent, so successive calls see successive starts.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Opens the dialog of the button, toggles the items and taps OK; returns the dialog. */
	static AlertDialog toggle(Activity a, int button, int... items) {
		a.findViewById(button).performClick();
		Device.idle();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		for (int i : items) {
			// getChildAt indexes the visible rows, so each position must be on screen; each click
			// flips that item's check.
			d.getListView().performItemClick(d.getListView().getChildAt(i), i, i);
		}
		// The assertions after each toggle are made only once OK has been pressed.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Device.idle();
		return d;
	}

	@Test
	public void providersAndCategoriesDecideWhetherTheSearchMayRun() throws Exception {
		WikitudeSimpleSearch s = searchScreen();
		// The first two providers start checked, so toggling 1 and 2 leaves the first and the
		// third.
		AlertDialog providers = toggle(s, R.id.cmd_chose_providers, 1, 2); // Qype off, Wme on
		assertEquals("Qype", providers.getListView().getAdapter().getItem(1));
		assertEquals("Wikipedia,Wme", SearchFilter.describeProviders());
		assertTrue(s.listButton.isEnabled());

		toggle(s, R.id.cmd_chose_providers, 0, 2); // none left
		assertEquals("Please select at least one provider.", ShadowToast.getTextOfLatestToast());
		assertFalse(s.camButton.isEnabled() || s.mapButton.isEnabled() || s.listButton.isEnabled());

		toggle(s, R.id.cmd_chose_providers, 0);
		// All seven categories start checked, so toggling every one leaves none and the category
		// toast appears.
		AlertDialog categories = toggle(s, R.id.cmd_choose_category, 0, 1, 2, 3, 4, 5, 6);
		assertEquals(7, categories.getListView().getCount());
		assertEquals("Please select at least one category.", ShadowToast.getTextOfLatestToast());
		assertFalse(s.listButton.isEnabled());

		// Turning the first and sixth back on gives two categories, named in list order.
		toggle(s, R.id.cmd_choose_category, 0, 5);
		assertEquals("sights,traffic", SearchFilter.describeCategories());
		assertTrue(s.camButton.isEnabled() && s.mapButton.isEnabled() && s.listButton.isEnabled());
	}

	@Test
	public void eachButtonOpensItsOwnView() throws Exception {
		WikitudeSimpleSearch s = searchScreen();
		Device.setFix(Device.fix(LAT, LON, 170, 10));
		s.findViewById(R.id.mapButton).performClick();
		// Map and camera are checked through the start intent, the list through the activity that
		// Device.await returns.
		assertEquals(WikitudeMap.class.getName(), awaitIntent().getComponent().getClassName());
		s.findViewById(R.id.camButton).performClick();
		assertEquals(WikitudeCam.class.getName(), awaitIntent().getComponent().getClassName());
		s.findViewById(R.id.listButton).performClick();
		assertTrue(Device.await(8000) instanceof WikitudeList);
	}

	@Test
	public void withoutAFixTheNextTapAsksForTheLocationSettings() throws Exception {
		WikitudeSimpleSearch s = searchScreen();
		// With no fix set, the first search leaves NO_LOCATION_ERROR as the search term, and only
		// the second tap shows the settings dialog.
		tap(s, R.id.listButton);
		assertEquals("NO_LOCATION_ERROR", ((WikitudeApplication) s.getApplication()).getSearchTerm());
		tap(s, R.id.listButton);
		AlertDialog settings = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Location settings needed", shadowOf(settings).getTitle());
		// The positive button starts the security settings action, read from the activity's
		// started intents.
		settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Device.idle();
		assertEquals(android.provider.Settings.ACTION_SECURITY_SETTINGS, shadowOf(s).getNextStartedActivity().getAction());
	}

	@Test
	public void withoutTheServerAToastSaysSo() throws Exception {
		WikitudeSimpleSearch s = searchScreen();
		Device.setFix(Device.fix(LAT, LON, 170, 10));
		String server = System.getProperty("poi.server");
		// Port 1 on the loopback address normally has no listener, so the connection fails.
		System.setProperty("poi.server", "http://127.0.0.1:1");
		try {
			tap(s, R.id.listButton);
		} finally {
			System.setProperty("poi.server", server);
		}
		assertEquals("Could not connect to the server.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void serverErrorsShowTheirToasts() throws Exception {
		WikitudeSimpleSearch s = searchScreen();
		Device.setFix(Device.fix(91, LON, 170, 10)); // no such latitude
		tap(s, R.id.listButton);
		assertEquals("The search parameters are wrong.", ShadowToast.getTextOfLatestToast());

		WikitudeApplication app = (WikitudeApplication) s.getApplication();
		app.setNearAddress(true); // near an address, as the advanced search leaves it
		app.setLastAddress("Nowhere Street 1");
		tap(s, R.id.listButton);
		assertEquals("The address could not be found.", ShadowToast.getTextOfLatestToast());

		// Port 0 lets the system choose a free port, read back with getAddress before the property
		// is set.
		HttpServer busy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		busy.createContext("/", x -> {
			// The test expects this error attribute to produce the generic unknown-error toast.
			byte[] b = "<kml><Document wikitude:error=\"server_busy\"/></kml>".getBytes();
			x.sendResponseHeaders(200, b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		busy.start();
		String server = System.getProperty("poi.server");
		System.setProperty("poi.server", "http://127.0.0.1:" + busy.getAddress().getPort());
		try {
			tap(s, R.id.listButton);
		} finally {
			System.setProperty("poi.server", server);
			// Inside finally, so a failed tap does not leave the server listening.
			busy.stop(0);
		}
		assertEquals("An unknown error occurred.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void nothingFoundTellsTheDistanceSearched() throws Exception {
		WikitudeSimpleSearch s = searchScreen();
		Device.setFix(Device.fix(LAT, LON, 170, 10));
		((EditText) s.findViewById(R.id.search_term)).setText("no such place");
		tap(s, R.id.listButton);
		assertEquals("No places found.", ShadowToast.getTextOfLatestToast());

		((WikitudeApplication) s.getApplication()).setSearchDistance(10); // the distance setting: 10 km
		// Once the distance is set, the toast includes it in km.
		tap(s, R.id.listButton);
		assertEquals("No places found within 10km.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anOutdatedOrInaccurateFixIsToldAndStillListed() throws Exception {
		WikitudeSimpleSearch s = searchScreen();
		Location old = Device.fix(LAT, LON, 170, 10);
		// Ten minutes before now, 10 * 60 * 1000 = 600000 ms old; the app calls this outdated but
		// still lists.
		old.setTime(System.currentTimeMillis() - 10 * 60 * 1000);
		Device.setFix(old);
		s.findViewById(R.id.listButton).performClick();
		assertTrue(Device.await(8000) instanceof WikitudeList);
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Location data is outdated ("));

		s = searchScreen();
		// Accuracy 1500: the toast quotes the same figure in meters.
		Device.setFix(Device.fix(LAT, LON, 170, 1500));
		s.findViewById(R.id.listButton).performClick();
		assertTrue(Device.await(8000) instanceof WikitudeList);
		assertEquals("Location data is inaccurate (more than 1500 meters)", ShadowToast.getTextOfLatestToast());
	}
}
