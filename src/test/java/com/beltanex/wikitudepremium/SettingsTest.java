package com.beltanex.wikitudepremium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private static Activity searchScreen() throws Exception {
		Device.launch().findViewById(R.id.cmd_background).performClick();
		return Device.follow();
	}

	private static void tap(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		Device.idle();
	}

	/** Taps the preference with this key; for a list, then the item at that position in its dialog. */
	private static void set(PreferenceActivity settings, String key, int item) {
		ListView list = settings.getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (key.equals(((Preference) adapter.getItem(i)).getKey())) {
				tap(list, i);
			}
		}
		if (item >= 0) {
			tap(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), item);
		}
	}

	private static String listFromHere(Activity search) throws Exception {
		search.findViewById(R.id.listButton).performClick();
		Activity list = Device.await(8000);
		assertTrue(list instanceof WikitudeList);
		return Device.rows(((WikitudeList) list).getListView());
	}

	/** Within 1 mile (1.6 km) of the cathedral, in English or German; the wheel is 1.9 km away. */
	private static void assertListed(String text) {
		for (String name : new String[] {"St. Stephen's Cathedral", "Hofburg", "Wiener Staatsoper", "Café Central", "Naschmarkt"}) {
			assertTrue(name + " in " + text, text.contains(name));
		}
		assertFalse(text, text.contains("Riesenrad"));
	}

	@Test
	public void aChangedSettingReachesTheNextSearchAndSurvivesARestart() throws Exception {
		Device.server();
		Device.setFix(Device.fix(48.2085, 16.3731, 170, 10));
		searchScreen(); // the first run shows the welcome page
		Activity search = Device.back();
		PreferenceActivity settings = (PreferenceActivity) Device.menu(search, R.string.menu_settings);
		set(settings, "distance_list", 0); // 1
		set(settings, "metricsystem_list", 1); // Miles
		set(settings, "num_items_per_page", 1); // 20
		set(settings, "content_german_button", -1); // on
		set(settings, "automatic_reload_button", -1); // off
		search = Device.back();
		WikitudeApplication app = (WikitudeApplication) search.getApplication();
		assertListed(listFromHere(search));
		assertEquals(20, app.getMaxResults()); // the server's page size, as asked for

		// a later start: the values in memory are gone, the store keeps them
		app.setSearchDistance(-1);
		app.setDistanceUnit("Meters");
		app.setMaxResults(50);
		app.setLanguageTag("|en");
		app.setAutoReload(true);
		search = searchScreen();
		assertTrue(search instanceof WikitudeSimpleSearch);
		assertFalse(app.isAutoReload());
		assertListed(listFromHere(search));
		assertEquals(20, app.getMaxResults());
	}
}
