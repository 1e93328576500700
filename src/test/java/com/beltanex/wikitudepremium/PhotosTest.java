/*
 * Covers the photo list near a place, the single-photo screen and the photo map, all reached
 * through menus from a place's detail page or the list. detailOf() searches around fixed
 * coordinates, finds the place's row by title and taps it. menu() presses an options item and
 * follows the activity it starts, and until() polls while background loads finish. photos() opens
 * the photo list and returns only once its last row has a bitmap, so later asserts see loaded
 * thumbnails.
 */
package com.beltanex.wikitudepremium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.MapMarker;

@RunWith(RobolectricTestRunner.class)
public class PhotosTest {
	/** A search around Vienna (empty term, list button), then a tap on the place's row: its detail page. */
	private static Activity detailOf(String place) throws Exception {
		Device.server();
		Device.setFix(Device.fix(48.2082, 16.3738, 170, 10));
		Activity search = Device.searchScreen();
		((EditText) search.findViewById(R.id.search_term)).setText("");
		search.findViewById(R.id.listButton).performClick();
		ListView list = ((WikitudeList) Device.await(8000)).getListView();
		// Only the row with a matching title is clicked, and Device.follow then returns the detail
		// it started.
		for (int i = 0; i < list.getCount(); i++) {
			if (((MapMarker) list.getItemAtPosition(i)).getTitle().equals(place)) {
				list.performItemClick(null, i, i);
			}
		}
		return Device.follow();
	}

	/** The menu key, then a tap on the item (only an enabled item does something). */
	private static Activity menu(Activity activity, int item) throws Exception {
		// performPanelIdentifierAction returns false for an item that did nothing, which fails the
		// assert.
		assertTrue(activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, item, 0));
		return Device.follow();
	}

	private static void until(BooleanSupplier done) throws Exception {
		// Polls up to 160 × 50 ms = 8 s, idling after each sleep so posted UI work runs. The final
		// assert fails on a timeout.
		for (int i = 0; i < 160 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			Device.idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private static boolean spinnerOn(Activity a) {
		// Looks up the platform's own progress_circular id, the indeterminate spinner in the
		// window's title bar.
		return a.findViewById(Resources.getSystem().getIdentifier("progress_circular", "id", "android")).getVisibility() == View.VISIBLE;
	}

	/** The Photos item (3) of the list's or the detail page's menu; returns once every row has its thumbnail. */
	private static ImageList photos(Activity from) throws Exception {
		final ImageList photos = (ImageList) menu(from, 3);
		// Waits for a non-empty adapter whose last item already holds its bitmap.
		until(() -> photos.adapter.getCount() > 0
				&& ((PanoramioItem) photos.adapter.getItem(photos.adapter.getCount() - 1)).getBitmap() != null);
		return photos;
	}

	private static int[] size(ImageView v) {
		return new int[] {((BitmapDrawable) v.getDrawable()).getBitmap().getWidth(), ((BitmapDrawable) v.getDrawable()).getBitmap().getHeight()};
	}

	@Test
	public void photosOfAPlaceAreTheStandInsInsideItsBox() throws Exception {
		ImageList photos = photos(detailOf("Wiener Riesenrad"));
		assertEquals("Photos near Wiener Riesenrad", photos.getTitle().toString());
		ListView list = photos.getListView();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			titles.add(((PanoramioItem) list.getItemAtPosition(i)).getTitle());
		}
		// the Gloriette (16.3087) lies west of the box, the other cities far outside
		assertEquals(Arrays.asList("Cathedral roof tiles", "Stephansplatz at night", "Hofburg courtyard",
				"Opera on the Ring", "Riesenrad cabin"), titles);
		View row = list.getChildAt(0);
		assertEquals("Cathedral roof tiles", ((TextView) row.findViewById(R.id.title)).getText().toString());
		assertEquals("anna_k", ((TextView) row.findViewById(R.id.owner)).getText().toString());
		// Thumbnails are 64 × 48 pixels, and the spinner is off once all rows have loaded.
		assertTrue(Arrays.equals(new int[] {64, 48}, size((ImageView) row.findViewById(R.id.image))));
		assertFalse(spinnerOn(photos));
	}

	@Test
	public void aTapShowsThePhotosMediumImageAndTitle() throws Exception {
		ListView list = photos(detailOf("Wiener Riesenrad")).getListView();
		// Position 4 is the fifth row, "Riesenrad cabin".
		list.performItemClick(list.getChildAt(4), 4, 4);
		final ViewImage image = (ViewImage) Device.follow();
		until(() -> image.findViewById(R.id.content).getVisibility() == View.VISIBLE);
		// The medium image is 320 × 240 pixels.
		assertTrue(Arrays.equals(new int[] {320, 240}, size((ImageView) image.findViewById(R.id.image))));
		assertEquals("Riesenrad cabin", ((TextView) image.findViewById(R.id.title)).getText().toString());
		assertEquals("wienfoto", ((TextView) image.findViewById(R.id.owner)).getText().toString());
		assertFalse(spinnerOn(image));
	}

	@Test
	public void aPlaceWithoutPhotosGivesAnEmptyListAndStopsTheSpinner() throws Exception {
		detailOf("Mount Everest");
		// list -> camera, whose Photos item sends "zoom" as a float
		final Activity photos = menu(menu(Device.back(), 0), 4);
		assertEquals("Photos near Mount Everest", photos.getTitle().toString());
		// With no rows to wait for, the spinner turning off is the sign that the load finished.
		until(() -> !spinnerOn(photos));
		assertEquals(0, ((ImageList) photos).getListView().getCount());
	}

	@Test
	public void thePhotoMapCentresOnTheDeviceOnceItHasAPosition() throws Exception {
		detailOf("Wiener Riesenrad");
		// Back to the list, whose Photos item opens the same photo list.
		ImageList photos = photos(Device.back());
		// Clears the fix so the photo map opens without a position.
		Device.setFix(null);
		Activity map = menu(photos, 0);
		MapView mapView = (MapView) ((ViewGroup) map.findViewById(android.R.id.content)).getChildAt(0);
		Location london = Device.fix(51.5033, -0.1196, 20, 10);
		// London's coordinates in microdegrees, as GeoPoint takes them.
		GeoPoint there = new GeoPoint(51503300, -119600);
		Point centre = new Point(mapView.getWidth() / 2, mapView.getHeight() / 2);
		// Before any fix the map is not centred on London. The moveTo below makes it recentre
		// there.
		assertNotEquals(centre, mapView.getProjection().toPixels(there, new Point()));
		Device.moveTo(london);
		assertEquals(centre, mapView.getProjection().toPixels(there, new Point()));
	}
}
