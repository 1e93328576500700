/*
 * Drives the advanced search screen end to end under Robolectric. Each test reaches the screen
 * through the search screen's menu, fills in a term, a category, a distance and an address, and
 * then checks either the list of results or the error toast. The server started by Device.server
 * supplies the places, and Device's activity stack builds each screen the app asks for.
 */
package com.beltanex.wikitudepremium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The device has no location fix: near an address the search needs none. */
@RunWith(RobolectricTestRunner.class)
public class AdvancedSearchTest {
	/**
	 * Spinner positions passed to setSelection. The first test relies on SHOPPING selecting the
	 * shopping category, since it expects the sights-only Riesenrad to be missing.
	 */
	private static final int SHOPPING = 4, FIVE = 2;

	private static Activity advancedSearch() throws Exception {
		// The server must be up before the launch, because it sets the system properties that hold
		// the app's hosts.
		Device.server();
		Activity search = Device.searchScreen();
		Activity advanced = Device.menu(search, R.string.menu_adv_search);
		assertTrue(advanced instanceof WikitudeAdvancedSearch);
		return advanced;
	}

	/** "Wien" is in the names or descriptions of places of several categories. */
	private static void searchNear(Activity advanced, String address) {
		((EditText) advanced.findViewById(R.id.search_term)).setText("Wien");
		((Spinner) advanced.findViewById(R.id.category)).setSelection(SHOPPING);
		((Spinner) advanced.findViewById(R.id.distance)).setSelection(FIVE);
		// This makes the search run around the typed address rather than around the device. It is
		// clicked before the address and the search, in the order a user would follow.
		advanced.findViewById(R.id.near_address).performClick();
		((EditText) advanced.findViewById(R.id.address)).setText(address);
		// Picks the text result, so the search opens WikitudeList, which the first test casts to.
		advanced.findViewById(R.id.as_text).performClick();
		advanced.findViewById(R.id.cmd_search).performClick();
	}

	@Test
	public void aSearchNearAnAddressListsThePlacesAroundItInTheCategory() throws Exception {
		searchNear(advancedSearch(), "Karlsplatz, Vienna");
		// The address lookup and the place query finish off the main thread, so await polls up to
		// 8 s for the list screen to be asked for.
		Activity list = Device.await(8000);
		assertTrue(list instanceof WikitudeList);
		String text = Device.rows(((WikitudeList) list).getListView());
		// The three checks separate the two filters: Naschmarkt passes both, the Riesenrad fails
		// only the category, and Borough Market fails only the distance from Karlsplatz.
		assertTrue(text, text.contains("Naschmarkt"));
		assertFalse(text, text.contains("Riesenrad")); // sights
		assertFalse(text, text.contains("Borough Market")); // shopping, in London
	}

	@Test
	public void anUnknownAddressSaysSoAndTheMenuLeadsBack() throws Exception {
		Activity advanced = advancedSearch();
		searchNear(advanced, "Nowhere Lane 1");
		// An unknown address starts no screen, so the test waits on the toast count instead. The
		// advanced screen stays on top, and its menu must still lead to the simple search.
		assertEquals(advanced.getString(R.string.error_text_wrongSearchAddress8), Device.awaitToast());
		assertTrue(Device.menu(advanced, R.string.menu_simple_search) instanceof WikitudeSimpleSearch);
	}
}
