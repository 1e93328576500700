/*
 * Tests the beam-me screen, which searches around a place picked from a spinner instead of around
 * the device. Each test starts the server, puts a fix in Vienna, enters the screen through the
 * search menu, picks a place and presses the list, map or camera button. It then checks the result
 * screen, the places listed or the toast. SearchFilter's choices and WikitudeUtil.beamMeMode are
 * static, so they carry over between tests: resetFilter restores the filter after each test, and
 * the tests check the flag as the screen is entered and left.
 */
package com.beltanex.wikitudepremium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import unnamed.LocationUpdateListener2;
import unnamed.SearchFilter;

@RunWith(RobolectricTestRunner.class)
public class BeamMeTest {
	/**
	 * Spinner positions of the places to beam to. The tests know these only through the names the
	 * server returns around each place.
	 */
	private static final int SYDNEY = 2, LONDON = 3, EVEREST = 5;

	@Before
	public void setUp() throws Exception {
		Device.server();
		Device.setFix(Device.fix(48.2085, 16.3731, 170, 10)); // the device is in Vienna
	}

	/** SearchFilter's choices are static: back to the arrays' defaults for the next test. */
	@After
	public void resetFilter() {
		Arrays.fill(SearchFilter.categorySelected, true);
		// The third provider starts off. The dialog test turns user places on, so without this
		// line later tests would list user places too.
		SearchFilter.providerSelected = new boolean[] {true, true, false};
	}

	/** From the search screen's menu to the beam-me screen. */
	static Activity beamMe() throws Exception {
		Activity search = Device.searchScreen();
		Activity beam = Device.menu(search, R.string.beam_me);
		assertTrue(beam instanceof WikitudeBeamMe);
		return beam;
	}

	/**
	 * The beam uses whatever place the spinner holds when the button is clicked, so the selection
	 * must be set first.
	 */
	private static void beamTo(Activity beam, int place, int button) {
		((Spinner) beam.findViewById(R.id.category)).setSelection(place);
		beam.findViewById(button).performClick();
	}

	/** Waits for the search to ask for its result screen and returns its class, without starting it. */
	private static String awaitView() throws Exception {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Peeks rather than takes while polling, so the intent stays queued. Each round idles the
		// main looper so that posted results arrive. The loop waits at most 160 × 50 ms = 8 s.
		for (int i = 0; i < 160 && app.peekNextStartedActivity() == null; i++) {
			Thread.sleep(50);
			Device.idle();
		}
		// Taking the intent here removes it from the queue, so the next awaitView sees only the
		// next start.
		return app.getNextStartedActivity().getComponent().getClassName();
	}

	/** Taps items of the dialog the button opens, then OK. */
	private static void choose(Activity beam, int button, int... items) {
		beam.findViewById(button).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView list = dialog.getListView();
		for (int i : items) {
			// Each click flips one item of the multi-choice list. Starting from all categories on,
			// clicking every index but 2 leaves nature only, and clicking every index but 4 leaves
			// shopping only.
			list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		}
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets the work posted by the OK handler finish before the next tap reads the filter.
		Device.idle();
	}

	@Test
	public void beamingListsThePlacesAroundThePlace() throws Exception {
		Activity beam = beamMe();
		assertTrue(WikitudeUtil.beamMeMode);
		LocationManager lm = (LocationManager) beam.getSystemService(Context.LOCATION_SERVICE);
		// The first registered location listener must be the beam screen's own type, not the
		// camera's or the list's.
		assertTrue(shadowOf(lm).getLocationUpdateListeners().get(0) instanceof LocationUpdateListener2);
		// After the beam screen is open, a fix near Vienna must not pull the search back to the
		// device: the London list below proves the centre stayed on the beamed place.
		Device.moveTo(Device.fix(48.2, 16.37, 170, 10)); // the device's own fixes do not move the beam

		((WikitudeApplication) beam.getApplication()).setSearchDistance(10); // the search distance, km
		beamTo(beam, LONDON, R.id.listButton);
		Activity list = Device.await(8000);
		assertTrue(list instanceof WikitudeList);
		String text = Device.rows(((WikitudeList) list).getListView());
		assertTrue(text, text.contains("London Eye") && text.contains("Big Ben") && text.contains("Borough Market"));
		// St. Stephen's is in Vienna, where the device is. With 10 km around London it must be
		// missing.
		assertFalse(text, text.contains("Stephen"));
		assertEquals(50, ((WikitudeApplication) list.getApplication()).getMaxResults()); // the page size the user has

		// Back returns to the same beam screen. awaitView only takes the map and camera intents,
		// so neither of those screens is built.
		beam = Device.back();
		beamTo(beam, EVEREST, R.id.mapButton);
		assertEquals(WikitudeMap.class.getName(), awaitView());
		beamTo(beam, EVEREST, R.id.camButton);
		assertEquals(WikitudeCam.class.getName(), awaitView());

		assertTrue(Device.menu(beam, R.string.simple_search_str) instanceof WikitudeSimpleSearch);
		// Leaving through the menu clears the static flag, which the camera and list screens would
		// otherwise still read.
		assertFalse(WikitudeUtil.beamMeMode);
	}

	@Test
	public void withTheLocationOffTheBeamedCameraViewDraws() throws Exception {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLocationEnabled(false); // the device's location is off
		// With location off there is no device fix at all, so the camera must work from the beamed
		// place alone.
		beamTo(beamMe(), SYDNEY, R.id.camButton);
		WikitudeCam cam = (WikitudeCam) Device.await(8000);
		Device.surfaceUp(cam);
		// One full overlay draw must finish without a fix, and the selection must be the beamed
		// Sydney place.
		WikitudeCam.getOverlayView(cam).draw(new Canvas(Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888)));
		assertEquals("Sydney Opera House", ((WikitudeApplication) cam.getApplication()).getSelectedPoi().getTitle());
	}

	@Test
	public void theDialogsChooseProvidersAndCategories() throws Exception {
		Activity beam = beamMe();
		choose(beam, R.id.cmd_chose_providers, 2); // User places on
		choose(beam, R.id.cmd_choose_category, 0, 1, 3, 4, 5, 6); // nature only
		beamTo(beam, SYDNEY, R.id.listButton);
		String text = Device.rows(((WikitudeList) Device.await(8000)).getListView());
		assertTrue(text, text.contains("Royal Botanic Garden"));
		// The Opera and Circular Quay are left out by the category filter alone, since they lie
		// within reach of the beam.
		assertFalse(text, text.contains("Opera") || text.contains("Circular Quay"));
	}

	@Test
	public void aBeamAfterASearchNearAnAddressListsThePlacesAroundTheBeamedPlace() throws Exception {
		// An address search near Karlsplatz runs first. The beam that follows must list places
		// around Sydney, not around that address.
		Activity advanced = Device.menu(Device.searchScreen(), R.string.menu_adv_search);
		advanced.findViewById(R.id.near_address).performClick();
		((EditText) advanced.findViewById(R.id.address)).setText("Karlsplatz, Vienna");
		advanced.findViewById(R.id.as_text).performClick();
		advanced.findViewById(R.id.cmd_search).performClick();
		assertTrue(Device.await(8000) instanceof WikitudeList);

		Activity beam = beamMe();
		((WikitudeApplication) beam.getApplication()).setSearchDistance(10);
		beamTo(beam, SYDNEY, R.id.listButton);
		String text = Device.rows(((WikitudeList) Device.await(8000)).getListView());
		assertTrue(text, text.contains("Opera"));
		assertFalse(text, text.contains("Naschmarkt"));
	}

	@Test
	public void errorsShowTheirToasts() throws Exception {
		Activity beam = beamMe();
		((WikitudeApplication) beam.getApplication()).setSearchDistance(10);
		choose(beam, R.id.cmd_choose_category, 0, 1, 2, 3, 5, 6); // shopping only: none near Everest
		beamTo(beam, EVEREST, R.id.listButton);
		// The toast quotes the search distance set above, 10 km.
		assertEquals("No places found within 10km.", Device.awaitToast());

		String server = System.getProperty("poi.server");
		// Port 9 on the local machine is expected to refuse the connection. The finally block
		// restores the host, because Device.server sets it only once for the whole JVM and later
		// tests reuse it.
		System.setProperty("poi.server", "http://127.0.0.1:9");
		try {
			beamTo(beam, LONDON, R.id.listButton);
			assertEquals(beam.getString(R.string.error_text_noWikitudeConnectionError2), Device.awaitToast());
		} finally {
			System.setProperty("poi.server", server);
		}
	}
}
