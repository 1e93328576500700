/*
 * Checks the detail screen opened from a list row. It covers the title, the page each provider's
 * place loads into the web view, the fallback HTML for a place whose link is empty, and the
 * screens the menu and keys ask for. The lists come from ListTest and SearchTest helpers, and
 * ListTest.next reads back the started intents.
 */
package com.beltanex.wikitudepremium;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {
	private static Activity open(WikitudeList list, int row) throws Exception {
		// The row is clicked with no view. follow builds the detail screen that the click asks
		// for.
		list.getListView().performItemClick(null, row, row);
		return Device.follow();
	}

	private static ShadowWebView page(Activity detail) {
		// The web view is the first child of the content.
		return shadowOf((WebView) ((ViewGroup) detail.findViewById(android.R.id.content)).getChildAt(0));
	}

	@Test
	public void eachProviderHasItsPage() throws Exception {
		WikitudeList list = ListTest.list();
		Activity detail = open(list, 1);
		assertEquals("Details: St. Stephen's Cathedral", detail.getTitle());
		// A Wikipedia place loads the server's detail page with its id, language and provider. A
		// Qype place loads its own link directly.
		assertEquals("http://client.server.example/poiServer/detailhtml.jsp?id=1&language=en&provider=Wikipedia&c=and", page(detail).getLastLoadedUrl());
		Device.back();
		assertEquals("http://mobile.qype.co.uk/mobile/places/5", page(open(list, 3)).getLastLoadedUrl()); // Naschmarkt

		WikitudeSimpleSearch s = SearchTest.searchScreen();
		SearchTest.toggle(s, R.id.cmd_chose_providers, 2); // user places too
		// A fix near Hallstatt with user places on, so the first row is a user place whose link is
		// empty.
		Device.setFix(Device.fix(47.5622, 13.6493, 500, 10));
		s.findViewById(R.id.listButton).performClick();
		detail = open((WikitudeList) Device.await(8000), 1);
		assertEquals("Details: Hallstatt Skywalk", detail.getTitle()); // its link is empty
		// With no link, the screen loads this HTML as data instead of a URL.
		assertEquals("<html><head/><body>No details available.</body></html>", page(detail).getLastLoadData().data);
	}

	@Test
	public void theMenuAndTheKeysOpenTheOtherScreens() throws Exception {
		Activity detail = open(ListTest.list(), 2);
		for (int item = 0; item <= 5; item++) {
			// Items 0 to 5 only ask for screens. Nothing follows them, so they pile up as intents.
			shadowOf(detail).clickMenuItem(item);
		}
		for (int code : new int[] {KeyEvent.KEYCODE_V, KeyEvent.KEYCODE_S, KeyEvent.KEYCODE_H}) {
			ListTest.key(detail, code);
		}
		// next returns the latest intent first, so the three keys come first in reverse order,
		// then the six menu items. Each help intent carries its type.
		String[] expected = {".WikitudeInfo help_text_detail", ".WikitudeSimpleSearch", ".WikitudeMap", // keys, the latest first
				".WikitudeInfo help_text_detail", ".WikitudeSimpleSearch", ".ImageList", ".WikitudeCam", ".WikitudeList", ".WikitudeMap"}; // menu
		for (String e : expected) {
			assertEquals(e, ListTest.next());
		}
	}
}
