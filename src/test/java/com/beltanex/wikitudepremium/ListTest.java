/*
 * Drives the result-list screen under Robolectric: a search started from the list button opens it,
 * and the tests check its rows, paging, taps, menu and key shortcuts, and the trial dialog. list()
 * gives each test a fresh list after setting the device position to SearchTest's coordinates and
 * capping pages at ten. row() renders one adapter row as "title | distance" text, and key() sends
 * a key and lets the main looper catch up. A page turn shows a progress dialog while it loads, so
 * the asserts that follow a turn wait on awaitPage() first.
 */
package com.beltanex.wikitudepremium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.PlaceListItemView;

@RunWith(RobolectricTestRunner.class)
public class ListTest {
	/** Searches around the centre of Vienna with pages of ten and returns the list. */
	static WikitudeList list() throws Exception {
		WikitudeSimpleSearch s = SearchTest.searchScreen();
		Device.setFix(Device.fix(SearchTest.LAT, SearchTest.LON, 170, 10));
		((WikitudeApplication) s.getApplication()).setMaxResults(10); // as the settings' items per page
		// The click starts the list screen, and the cast turns any other screen into a
		// ClassCastException here rather than a vague failure later.
		s.findViewById(R.id.listButton).performClick();
		return (WikitudeList) Device.await(8000);
	}

	static String row(WikitudeList list, int i) {
		// A null convertView makes the adapter build a fresh row from its data. Child 0 holds the
		// numbered title and child 1 the distance text, and the two are joined with " | ". Row 0
		// is the current location, whose second text is empty, which gives "Current location | ".
		PlaceListItemView v = (PlaceListItemView) list.getListAdapter().getView(i, null, list.getListView());
		return ((TextView) v.getChildAt(0)).getText() + " | " + ((TextView) v.getChildAt(1)).getText();
	}

	static void key(Activity a, int code) {
		// Only a key-down is sent. Device.idle then runs whatever the handler posted, such as a
		// toast or an activity start.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		Device.idle();
	}

	/** Waits until the page has loaded (LocateMeThread closes the progress dialog and posts the refresh). */
	private static void awaitPage(WikitudeList list) throws Exception {
		// Polls every 50 ms for up to 8 s while the dialog shows. On a timeout it returns anyway,
		// and the asserts that follow fail instead.
		long end = System.currentTimeMillis() + 8000;
		while (list.progressDialog.isShowing() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			Device.idle();
		}
		// One last idle runs the refresh posted after the dialog closed, so the title and rows are
		// current.
		Device.idle();
	}

	@Test
	public void theNearestPlacesComeFirstPageByPage() throws Exception {
		WikitudeList list = list();
		// Twenty places at ten per page: page 1 holds places 1–10 after the current-location row.
		assertEquals("List view: 20 places, page 1", list.getTitle());
		assertEquals("Current location | ", row(list, 0));
		assertEquals("1. St. Stephen's Cathedral | 0.1 km away. ", row(list, 1));
		assertEquals("2. Hofburg | 0.6 km away. ", row(list, 2));
		assertEquals("3. Naschmarkt | 1.4 km away. ", row(list, 3));

		shadowOf(list).clickMenuItem(4); // Next
		awaitPage(list);
		assertEquals("List view: 20 places, page 2", list.getTitle());
		assertEquals("11. Mount Everest | 6329.1 km away. ", row(list, 1));
		// 11 rows: the current location plus places 11–20.
		assertEquals(11, list.getListAdapter().getCount());

		// Twenty places at ten per page end on page 2, so N only shows a toast and loads nothing.
		key(list, KeyEvent.KEYCODE_N); // there is no page 3
		assertEquals("This is the last page.", ShadowToast.getTextOfLatestToast());
		assertEquals("List view: 20 places, page 2", list.getTitle());

		key(list, KeyEvent.KEYCODE_P);
		awaitPage(list);
		assertEquals("1. St. Stephen's Cathedral | 0.1 km away. ", row(list, 1));
		// Previous on page 1 only shows a toast, so there is no page load to wait for.
		shadowOf(list).clickMenuItem(5); // Previous
		assertEquals("This is the first page.", ShadowToast.getTextOfLatestToast());

		// a page turn repeats the search with its distance
		WikitudeSimpleSearch s = SearchTest.searchScreen();
		((WikitudeApplication) s.getApplication()).setSearchDistance(5); // the distance setting: 5 km
		((WikitudeApplication) s.getApplication()).setMaxResults(3);
		s.findViewById(R.id.listButton).performClick();
		list = (WikitudeList) Device.await(8000);
		// A 5 km radius finds 4 places. At three per page, page 2 holds only the fourth, so its
		// adapter has 2 rows.
		assertEquals("List view: 4 places, page 1", list.getTitle());
		shadowOf(list).clickMenuItem(4);
		awaitPage(list);
		assertEquals("List view: 4 places, page 2", list.getTitle());
		assertEquals(2, list.getListAdapter().getCount()); // Schönbrunn, 5.3 km away, is not listed
		assertEquals("4. Wiener Riesenrad", row(list, 1).substring(0, 19));
	}

	@Test
	public void aTapOpensThePlacesDetail() throws Exception {
		WikitudeList list = list();
		ListView rows = list.getListView();
		// The item click on position 0 must start nothing.
		rows.performItemClick(null, 0, 0); // the current location has no detail
		assertNull(shadowOf(list).peekNextStartedActivity());
		rows.performItemClick(null, 2, 2);
		assertEquals("Details: Hofburg", Device.follow().getTitle());
	}

	static String next() {
		// Consumes the latest recorded activity start. It returns the short class name, followed
		// by the "type" extra when there is one, e.g. ".WikitudeInfo help_text_list".
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		String extra = i.getStringExtra("type");
		return i.getComponent().getShortClassName() + (extra == null ? "" : " " + extra);
	}

	@Test
	public void theMenuAndTheKeysOpenTheOtherScreens() throws Exception {
		WikitudeList list = list();
		// Menu items 0, 1, 3, 6 and 7 and keys V, S and H each start a screen. The starts are read
		// back below from the latest to the earliest.
		for (int item : new int[] {0, 1, 3, 6, 7}) {
			shadowOf(list).clickMenuItem(item);
		}
		for (int code : new int[] {KeyEvent.KEYCODE_V, KeyEvent.KEYCODE_S, KeyEvent.KEYCODE_H}) {
			key(list, code);
		}
		list.setSelection(10); // the last row: row 0 is the current location, so there are 11
		// D opens the detail of the selected row, and that also makes the row's place the selected
		// one, which is why Big Ben, the tenth place, is asserted at the end.
		key(list, KeyEvent.KEYCODE_D);
		String[] expected = {".WikitudeDetail", ".WikitudeInfo help_text_list", ".WikitudeSimpleSearch", ".WikitudeCam", // keys, the latest first
				".WikitudeInfo help_text_list", ".WikitudeSimpleSearch", ".ImageList", ".WikitudeMap", ".WikitudeCam"}; // menu
		for (String e : expected) {
			assertEquals(e, next());
		}
		assertEquals("Big Ben", ((WikitudeApplication) list.getApplication()).getSelectedPoi().getTitle());
	}

	@Test
	public void theTrialMessageOffersTheStorePage() throws Exception {
		WikitudeList list = list();
		// The trial dialog is already up when the list opens, so the latest alert is read without
		// any action first.
		AlertDialog trial = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Free trial expired", shadowOf(trial).getTitle());
		// The positive button leads to a VIEW intent for this app's own package on the store.
		trial.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Device.idle();
		Intent store = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=" + list.getPackageName(), store.getDataString());
	}
}
