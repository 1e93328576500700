/*
 * Shows the current page of search-result markers on a Google map and lets the user pick markers
 * by touch or keypad, page through results and move to other screens. Shared result state (points,
 * selected marker, hidden candidate list, page, zoom, bubble flag) lives in the application
 * object; this activity reads and writes it, and the overlay added in onCreate draws from it using
 * the bitmaps exposed by the static getters. changePage sets refreshNeeded and starts
 * MapLocationThread; updateMapView, reached through refreshMap, acts only while that flag is set.
 * Location updates are registered in onResume and removed in onPause and onDestroy.
 */
package com.beltanex.wikitudepremium;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;

import java.util.ArrayList;

import unnamed.WikitudeOverlay;
import unnamed.LocationUpdateListener;
import unnamed.MapRefreshRunnable;
import unnamed.UpdateOkListener;
import unnamed.MapDialogNoOpListener;
import unnamed.MapDialogNeutralListener;
import unnamed.MapLocationThread;
import unnamed.MapMarker;

public class WikitudeMap extends MapActivity {
	private MapView mapView;
	protected MapController mapController;
	protected LocationManager locationManager;
	protected boolean loading = false;
	
	int mapState = 0;
	int listState = 0;

	/**
	 * updateMapView does nothing while this is false; changePage sets it before a new page is
	 * fetched.
	 */
	boolean refreshNeeded = true;

	/**
	 * The four marker bitmaps are loaded once in onCreate, so the static getters return null
	 * before it runs.
	 */
	private Bitmap qypeMarker;
	private Bitmap wikiMarker;
	private Bitmap meMarker;
	private Bitmap arrowBitmap;
	private ImageManager imageManager;

	/**
	 * Registered by initLocation and removed again in onPause and onDestroy; a fresh listener is
	 * made on each resume.
	 */
	private LocationUpdateListener locationListener;
	
	/**
	 * Kept from onCreateOptionsMenu so key handling and updateMapView can change items 4, 7, 8 and
	 * 9 later; it is null until the menu is first built, which is why those callers check it.
	 */
	private Menu optionsMenu;
	/**
	 * Holds the dialog changePage opens while the next or previous page is requested.
	 */
	public ProgressDialog progressDialog;

	public Activity activity;

	/**
	 * Created while the activity is constructed, so runnables posted here run on that thread;
	 * refreshTask is built with this activity.
	 */
	public final Handler handler = new Handler();
	public final Runnable refreshTask = new MapRefreshRunnable(this);

	/**
	 * Static accessors for the marker bitmaps, taking the map activity as an argument.
	 */
	public static Bitmap getWikiMarker(final WikitudeMap wikitudeMap) {
		return wikitudeMap.wikiMarker;
	}

	public static Bitmap getQypeMarker(final WikitudeMap wikitudeMap) {
		return wikitudeMap.qypeMarker;
	}

	public static Bitmap getMeMarker(final WikitudeMap wikitudeMap) {
		return wikitudeMap.meMarker;
	}

	public static Bitmap getArrowBitmap(final WikitudeMap wikitudeMap) {
		return wikitudeMap.arrowBitmap;
	}

	/**
	 * The null check lets callers invalidate safely before onCreate has built the map view.
	 */
	public void invalidateMap() {
		if (this.mapView != null) {
			this.mapView.invalidate();
		}
	}

	/**
	 * Moves the 1-based current page one step, shows the hit range being requested, then fetches
	 * on a separate thread. Example with 10 results per page and 25 in total: forward from page 2
	 * gives "21-25" and page 3, and back from page 3 gives "11-20" and page 2.
	 */
	public void changePage(final boolean forward) {
		this.refreshNeeded = true;
		final WikitudeApplication app = (WikitudeApplication) this
				.getApplication();

		if (forward) {
			// current page times page size is the number of hits already covered; once it reaches
			// the total there is no next page, e.g. page 3 of size 10 covers 30, which is at least
			// 25.
			if ((app.getMaxResults() * app.getCurrentPage()) >= app.getTotalResults()) {
				Toast.makeText(this, R.string.toast_reached_last_page, Toast.LENGTH_SHORT).show();				
				return;
			}

			final int fromIndex = app.getCurrentPage() * app.maxResults + 1;
			final int toIndex = Math.min((app.getCurrentPage() + 1)
					* app.maxResults, app.getTotalResults());
			this.progressDialog = ProgressDialog.show(this,
					this.getString(R.string.please_wait), this
							.getString(R.string.requesting_hits)
							+ " " + fromIndex + "-" + toIndex, true);
			// The page number is updated before the thread starts, so the thread sees the new
			// page.
			app.setCurrentPage(app.getCurrentPage() + 1);
		} else {
			// Page 1 is the lowest page, so going back from it only shows a toast and fetches
			// nothing.
			if (app.getCurrentPage() <= 1) {
				Toast.makeText(this, this.getString(R.string.toast_on_page_1), Toast.LENGTH_SHORT).show();
				return;
			}

			final int fromIndex = Math.max((app.getCurrentPage() - 2)
					* app.maxResults + 1, 1);
			final int toIndex = Math.min((app.getCurrentPage() - 1)
					* app.maxResults, app.getTotalResults());
			this.progressDialog = ProgressDialog.show(this,
					this.getString(R.string.please_wait), this
							.getString(R.string.requesting_hits)
							+ " " + fromIndex + "-" + toIndex, true);
			app.setCurrentPage(app.getCurrentPage() - 1);
		}

		new MapLocationThread(this).start();
	}

	/**
	 * Handles a finger release in three stages, in order: a tap on the stored candidate list, a
	 * tap on the text bubble, then a hit test over the visible markers. Returning without calling
	 * super keeps the release from reaching the map view; other actions and misses pass through so
	 * the map can still pan.
	 */
	@Override
	public boolean dispatchTouchEvent(final MotionEvent event) {
		Log.d("MotionEvent", "MotionEvent " + event);
	
		if (event.getAction() == MotionEvent.ACTION_UP) {
			final int x = (int) event.getX();
			// All three tests below compare against this shifted y value, not the raw touch
			// position.
			final int y = (int) event.getY() - 50;

			final WikitudeApplication app = (WikitudeApplication) this
					.getApplication();
			final ArrayList visiblePoints = app.getVisiblePoints();
			final ArrayList hiddenPoints = app.getHiddenPoints();

			boolean found = false;

			// The hidden list holds markers that were too close together to pick apart; tapping
			// one of their bounds selects it, drops the list and turns distance display on.
			if (hiddenPoints != null) {
				final int total = hiddenPoints.size();
				for (int i = 0; i < total; i++) {
					final MapMarker hiddenPoint = (MapMarker) hiddenPoints
							.get(i);
					final RectF bounds = hiddenPoint.getBounds();
					if (bounds != null && bounds.contains(x, y)) {
						app.setSelectedPoi(hiddenPoint);
						app.setHiddenPoints(null);
						app.setShowDistance(true);

						this.invalidateMap();

						return false;
					}
				}
			}

			// A tap inside the bubble opens the detail screen, but only while distances are shown.
			final RectF bubbleBounds = app.getBubbleBounds();
			if (bubbleBounds != null) {
				if (bubbleBounds.contains(x, y) && app.isShowDistance()) {
					app.setHiddenPoints(null);
					final Intent i = new Intent(this,
							WikitudeDetail.class);
					this.startActivity(i);
					this.invalidateMap();
					return true;
				}
			}

			// Each on-screen marker within 18 pixels is a hit and the nearest becomes the
			// selection; those within 10 pixels are gathered, at most 10 of them. Example:
			// distances 4, 7 and 15 select the 4-pixel marker, gather the 4 and 7 ones and set
			// severalCloseHits.
			ArrayList hitPois = new ArrayList();
			boolean severalCloseHits = false;
			boolean closeHit = false;
			int nearestDistance = Integer.MAX_VALUE;
			final int hitDistance = 18;
			for (int i = 0; i < visiblePoints.size(); i++) {
				final MapMarker poi = (MapMarker) visiblePoints.get(i);

				if (poi.isWithin(this.mapView.getWidth(),
						this.mapView.getHeight())) {
					final int distance = poi.distanceTo(x, y,
							hitDistance);
					/**
					 * The POI matches the x and y coordinate within the hit
					 * area. Getting the one nearest to the center
					 */
					if (distance < hitDistance) {
						/** check distance **/
						if (distance < nearestDistance) {
							app.setSelectedPoi(poi);
							found = true;
							nearestDistance = distance;
						}

						if (distance < 10) {
							if (hitPois.size() < 10) {

								hitPois.add(poi);
							}
							if (closeHit) {
								severalCloseHits = true;
							} else {
								closeHit = true;
							}
						}
					}
				}
			}
			// The distance only drops below the maximum when some marker was selected, so the map
			// pans to it; the old candidate list is cleared here before a new one may be stored
			// below.
			if (nearestDistance < Integer.MAX_VALUE) {
				/** move map to selected poi **/
				final MapMarker selected = app.getSelectedPoi();
				final GeoPoint center = new GeoPoint(selected.getLatitudeE6(),
						selected.getLongitudeE6());
				this.mapController.animateTo(center);
				app.setHiddenPoints(null);

			}

			// Two or more markers within 10 pixels become the new candidate list, so the next tap
			// can choose among them.
			if (severalCloseHits) {
				app.setHiddenPoints(hitPois);
				return false;
			}

			if (found) {
				return false;
			} else {
				return super.dispatchTouchEvent(event);
			}

		} else {
			return super.dispatchTouchEvent(event);
		}

	}

	/**
	 * The map always reports a location as shown and never a route.
	 */
	@Override
	public boolean isLocationDisplayed() {
		return true;
	}

	@Override
	public boolean isRouteDisplayed() {
		return false;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// The map view is built in code and placed in a frame layout so the zoom controls can
		// later sit on top of it.
		super.onCreate(savedInstanceState);
		
		this.mapView = new MapView(this, "YOUR_MAPS_API_KEY");
		final FrameLayout mapLayout = new FrameLayout(this);
		mapLayout.addView(this.mapView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		this.setContentView(mapLayout);
		
		this.mapController = this.mapView.getController();
		this.locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		
		final WikitudeApplication app = (WikitudeApplication) this
				.getApplication();
		
		final ArrayList points = app.getPoints();
		
		// The "[1]" marker in the title resource is replaced with the total hit count and the page
		// number is appended, e.g. 25 hits on page 2 gives the count 25 followed by " 2".
		this.setTitle(this.getString(R.string.title_map_view).replaceAll("\\[1\\]", "" + app.getTotalResults()) + " " + app.currentPage);

		// With results, zoom defaults to 15 only when no zoom has been saved, and that level is
		// stored; the map centres on the selected marker. Without results it centres on the stored
		// map centre at zoom 15.
		if (points.size() > 0) {
			if (app.getMapZoomLevel() == 0) {
				this.mapController.setZoom(15);
				app.setMapZoomLevel(this.mapView.getZoomLevel());
			}

			final MapMarker point = app.getSelectedPoi();
			final GeoPoint center = new GeoPoint(point.getLatitudeE6(), point.getLongitudeE6());
			this.mapController.setCenter(center);

		} else {

			final GeoPoint center = app.getMapCenter();
			this.mapController.setCenter(center);
			this.mapController.setZoom(15);
		}
		// The overlay is added before the marker bitmaps load; it reads them later through the
		// static getters.
		final WikitudeOverlay overlay = new WikitudeOverlay(this);
		this.mapView.getOverlays().add(overlay);
		this.mapView.dispatchWindowFocusChanged(true);
		this.mapView.requestFocus();
		this.qypeMarker = WikitudeUtil.getCachedBitmap(this.getResources(),
				R.drawable.marker_qype_blank_medium);
		this.wikiMarker = WikitudeUtil.getCachedBitmap(this.getResources(),
				R.drawable.marker_wiki_blank_medium);
		this.meMarker = WikitudeUtil.getCachedBitmap(this.getResources(),
				R.drawable.marker_me_blank_medium);
		this.arrowBitmap = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.arrow);

		/** clear the hidden pois **/
		app.setHiddenPoints(null);
		this.mapView.setClickable(true);

		this.addZoomControls(mapLayout);
		
		this.imageManager = ImageManager.getInstance(this);
		this.activity = this;
		// The search term can carry a notice: one starting with the newer-version text switches to
		// simple mode and opens dialog 1, unless simple mode is already on; one containing
		// "expired" opens dialog 2.
		final String wu = app.getSearchTerm();

		if (wu != null && !wu.equals("")) {

			if (wu.startsWith("There is a newer Version")
					&& !app.isSimpleMode()) {
				app.setSimpleMode(true);
				this.showDialog(1);

			} else if (wu.indexOf("expired") > -1) {
				this.showDialog(2);
			}

		}
		// Clearing the term makes a notice show only once.
		app.setSearchTerm("");
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog = null;
		switch (id) {
		case 1:
			dialog = new AlertDialog.Builder(this).setIcon(
					R.drawable.icon_simplesearch).setTitle(
					R.string.new_version_available).setMessage(
					R.string.to_download_click_ok).setPositiveButton(
					R.string.ok, new UpdateOkListener(this))
					.setNegativeButton(R.string.cancel,
							new MapDialogNoOpListener(this)).create();
			break;
		case 2:
			dialog = new AlertDialog.Builder(this).setIcon(
					R.drawable.icon_simplesearch).setTitle(
					R.string.free_trial_expired).setMessage(
					R.string.to_download_new_click_ok).setPositiveButton(
					R.string.ok, new UpdateOkListener(this))
					.setNegativeButton(R.string.cancel,
							new MapDialogNeutralListener(this)).create();
			break;

		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		super.onCreateOptionsMenu(menu);
		this.optionsMenu = menu;
		int order = 0;
		final WikitudeApplication app = (WikitudeApplication) this
				.getApplication();
		menu.add(1, 0, order++, R.string.menu_cam_view);
		menu.findItem(0).setIcon(R.drawable.icon_cam);
		menu.findItem(0).setEnabled(true);

		menu.add(1, 1, order++, R.string.menu_map_view);
		menu.findItem(1).setIcon(R.drawable.icon_map);
		menu.findItem(1).setEnabled(false);

		menu.add(1, 2, order++, R.string.menu_list_view);
		menu.findItem(2).setEnabled(true);
		menu.findItem(2).setIcon(R.drawable.icon_list);

		if (app.isNearAddress()) {
			menu.findItem(0).setEnabled(false);
		}

		menu.add(1, 3, order++, R.string.menu_photos);
		menu.findItem(3).setIcon(R.drawable.icon_photos);

		menu.add(1, 4, order++, R.string.menu_satellite_mode);
		if (this.mapView.isSatellite()) {
			menu.findItem(4).setIcon(R.drawable.icon_satellite_off);
		} else {
			menu.findItem(4).setIcon(R.drawable.icon_satellite);
		}

		// Near an address, item 5 is labelled with that address and enabled; otherwise it is
		// labelled for the current location and disabled.
		if (app.isNearAddress()) {

			menu.add(2, 5, order++, this.getString(R.string.menu_center) + " "
					+ app.lastAddress);

		} else {
			menu.add(2, 5, order++, R.string.menu_center_current_location);
		}

		menu.findItem(5).setIcon(R.drawable.icon_centercurrentlocation);
		if (!app.isNearAddress()) {
			menu.findItem(5).setEnabled(false);
		}
		menu.add(1, 6, order++, R.string.menu_new_search);
		menu.findItem(6).setIcon(R.drawable.icon_simplesearch);

		// The "[1]" marker in the paging labels becomes the page size.
		menu.add(2, 7, order++, this.getString(R.string.menu_next_page).replaceAll("\\[1\\]", "" + app.maxResults));
		menu.findItem(7).setIcon(R.drawable.icon_nextpage);

		menu.add(2, 8, order++, this.getString(R.string.menu_previous_page).replaceAll("\\[1\\]", "" + app.maxResults));
		menu.findItem(8).setIcon(R.drawable.icon_previouspage);
	

		// Same rules as changePage: next is enabled while page times page size is below the total
		// (page 2, size 10, total 25 gives 20, so enabled); previous is enabled only above page 1.
		if (menu.findItem(7) != null && menu.findItem(8) != null) {
			if ((app.currentPage * app.maxResults) < app.totalResults) {
				menu.findItem(7).setEnabled(true);
			} else {
				menu.findItem(7).setEnabled(false);
			}

			if (app.currentPage > 1) {
				menu.findItem(8).setEnabled(true);
			} else {
				menu.findItem(8).setEnabled(false);
			}
		}

		// The bubble item is labelled with the action opposite to the current state.
		if (app.isShowDistance()) {
			menu.add(2, 9, order++, R.string.menu_hide_text_bubble);
		} else {
			menu.add(2, 9, order++, R.string.menu_show_text_bubble);
		}
		menu.findItem(9).setIcon(R.drawable.icon_bubble);

		menu.add(2, 10, order++, R.string.menu_help);
		menu.findItem(10).setIcon(R.drawable.icon_help);

		return true;
	}

	@Override
	protected void onDestroy() {
		// Location updates stop when the activity is destroyed; any failure is logged, never
		// thrown.
		try {
			super.onDestroy();
			if (this.locationListener != null) {
				final LocationManager locManager = (LocationManager) getSystemService(LOCATION_SERVICE);

				locManager.removeUpdates(this.locationListener);
				Log.d("LocationInitApp",
						"WikitudeMap onStop mLocationListener removed");
			}
		} catch (final Exception ex) {
			Log.e("LocationInitApp", ex.getMessage());
		}
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		final WikitudeApplication app = (WikitudeApplication) this
				.getApplication();

		if (keyCode == KeyEvent.KEYCODE_D
				|| keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			app.setHiddenPoints(null);

			// Details open only when a place is selected; otherwise a toast says there is nothing
			// to show.
			if (app.isPlaceSelected()) {

				final Intent i = new Intent(this, WikitudeDetail.class);
				this.startActivity(i);
			} else {
				Toast.makeText(this, this.getString(R.string.no_detail), Toast.LENGTH_SHORT).show();
				
			}
			return true;
		}

		/** LIST VIEW **/
		if (keyCode == KeyEvent.KEYCODE_V) {

			app.setHiddenPoints(null);
			final Intent i = new Intent(this, WikitudeList.class);
			this.startActivity(i);
			return true;
		}

		/** NEW SEARCH **/
		if (keyCode == KeyEvent.KEYCODE_S) {
			app.setHiddenPoints(null);
			final Intent i = new Intent(this, WikitudeSimpleSearch.class);
			this.startActivity(i);
			return true;
		}

		/** SATELLITE VIEW MODE **/

		if (keyCode == KeyEvent.KEYCODE_T) {
			this.mapView.setSatellite(!this.mapView.isSatellite());
			// The menu may not exist yet if it was never opened, so the icon update is skipped
			// then.
			if (this.optionsMenu != null) {
				if (this.mapView.isSatellite()) {
					this.optionsMenu.findItem(4).setIcon(
							R.drawable.icon_satellite_off);
				} else {
					this.optionsMenu.findItem(4).setIcon(
							R.drawable.icon_satellite);
				}
			}
			return true;
		}
		/** TOGGLE DISTANCE BUBBLES */
		if (keyCode == KeyEvent.KEYCODE_B) {
			app.setHiddenPoints(null);
			// The B key toggles bubbles through navigate, the same path as menu item 9.
			this.navigate(KeyEvent.KEYCODE_B);
			return true;
		}

		/** NAVIGATION ARROWS **/
		if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN
				|| keyCode == KeyEvent.KEYCODE_DPAD_UP
				|| keyCode == KeyEvent.KEYCODE_DPAD_LEFT
				|| keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			this.navigate(keyCode);
			return true;
		}

		/** Next Page Button **/
		if (keyCode == KeyEvent.KEYCODE_N) {
			app.setHiddenPoints(null);
			this.changePage(true);
			return false;
		}

		/** Previous page Button **/
		if (keyCode == KeyEvent.KEYCODE_P) {
			app.setHiddenPoints(null);
			this.changePage(false);
			return false;
		}
		/** Help button **/
		if (keyCode == KeyEvent.KEYCODE_H)
		{
			final Intent i = new Intent(this, WikitudeInfo.class);
			i.putExtra("type", "help_text_map");
			this.startActivityForResult(i, 0);
			return true;
		}

		super.onKeyDown(keyCode, event);
		return false;
	}

    /* Handles item selections */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final WikitudeApplication app = (WikitudeApplication) getApplication();
        switch (item.getItemId()) {
        case 0:
			app.setHiddenPoints(null);
			final Intent camIntent = new Intent(this, WikitudeCam.class);
			startActivity(camIntent);
			return true;
        case 2:
			app.setHiddenPoints(null);
			final Intent listIntent = new Intent(this, WikitudeList.class);
			startActivity(listIntent);
			return true;
        case 3:
        	// The selected marker's position and title go into the intent, and the image manager
        	// is reset and set up for the same place before the photo list starts.
        	final Intent photosIntent = new Intent(this, ImageList.class);
			final MapMarker poi = app.getSelectedPoi();
			
    		photosIntent.putExtra("zoom", app.mapZoomLevel);
    		photosIntent.putExtra("latitudeE6", poi.getLatitudeE6());
    		photosIntent.putExtra("longitudeE6", poi.getLongitudeE6());
    		photosIntent.putExtra("name", poi.getTitle());
    		
			// The 5 km radius is converted into a span added directly to E6 coordinates, so it is
			// in millionths of a degree. Example: latitude 48000000 with a span of 45000 gives a
			// box from 47.955 to 48.045 degrees.
			int radius = WikitudeUtil.kilometersToDegreesSpan(poi.getLatitudeE6()/1e6, poi.getLongitudeE6()/1e6, 5.0);

    		this.imageManager.reset();
    		this.imageManager.setLocation(
    				poi.getLatitudeE6()/1e6,
    				poi.getLongitudeE6()/1e6);
    		
    		this.imageManager.setName(
    				poi.getTitle()
    		);
    		this.imageManager.setBounds(
    				(float) ((poi.getLongitudeE6()-radius)/1e6),
    				(float) ((poi.getLongitudeE6()+radius)/1e6),
					(float) ((poi.getLatitudeE6()-radius)/1e6),
					(float) ((poi.getLatitudeE6()+radius)/1e6)
    		);
    		startActivity(photosIntent);
			
			return true;
        case 4:
        	// The menu is set here because this item came from it, so the icon swap needs no null
        	// check.
        	this.mapView.setSatellite(!this.mapView.isSatellite());
			if (this.mapView.isSatellite()) {
				this.optionsMenu.findItem(4).setIcon(
						R.drawable.icon_satellite_off);
			} else {
				this.optionsMenu.findItem(4).setIcon(
						R.drawable.icon_satellite);
			}
			return true;
        case 5:
			app.setHiddenPoints(null);
			// Away from an address the map pans to the stored map centre; near an address it pans
			// to the first result in the list.
			if (!app.isNearAddress()) {
				
				final GeoPoint center = app.getMapCenter();
				
				if (center != null) {
					this.mapView.getController().animateTo(
							center);

				}
			} else {
				final MapMarker firstPoint = (MapMarker) app.getPoints().get(0); 
				final GeoPoint center = new GeoPoint(firstPoint.getLatitudeE6(), firstPoint
						.getLongitudeE6());
				if (center != null) {
					this.mapView.getController().animateTo(
							center);

				}
			}
			return true;
        case 6:
			app.setHiddenPoints(null);
			final Intent searchIntent = new Intent(this,
					WikitudeSimpleSearch.class);
			startActivity(searchIntent);
			return true;
        case 7:
			app.setHiddenPoints(null);
			this.changePage(true);
			return true;
        case 8:
			app.setHiddenPoints(null);
			this.changePage(false);
			return true;
        case 9:
			app.setHiddenPoints(null);
			// navigate flips the bubble flag, then the item is relabelled to offer the opposite
			// action.
			this.navigate(KeyEvent.KEYCODE_B);
			if (app.isShowDistance()) {
				this.optionsMenu.findItem(9).setTitle(R.string.menu_hide_text_bubble);
			} else {
				this.optionsMenu.findItem(9).setTitle(R.string.menu_show_text_bubble);
			}
			return true;
        // Opens the same help screen as the H key.
        case 10:
        	app.setHiddenPoints(null);
			final Intent helpIntent = new Intent(this, WikitudeInfo.class);
			helpIntent.putExtra("type", "help_text_map");
			startActivityForResult(helpIntent, 0);
			return true;
        default:
        }
        return false;
    }

	@Override
	protected void onPause() {
		try {
			super.onPause();

			if (this.locationListener != null) {
				final LocationManager locManager = (LocationManager) getSystemService(LOCATION_SERVICE);

				locManager.removeUpdates(this.locationListener);				

				Log.d("LocationInitApp",
						"WikitudeMap onStop mLocationListener removed");
			}
		} catch (final Exception ex) {
			Log.e("LocationInitApp", ex.getMessage());
		}

	}

	/**
	 * B toggles the distance bubbles. An arrow key moves the selection to the marker nearest by
	 * squared screen distance that lies strictly in that direction from the current one; with none
	 * there, the selection stays and the map recentres on it. Example: selected at (100,100), up
	 * pressed, candidates (90,40) at 3700 and (100,80) at 400, so (100,80) is chosen.
	 */
	private void navigate(final int keyCode) {

		final WikitudeApplication app = (WikitudeApplication) this
				.getApplication();
		app.setHiddenPoints(null);

		/** toggle Distance **/
		if (keyCode == KeyEvent.KEYCODE_B) {
			app.setShowDistance(!app.isShowDistance());
			this.mapView.invalidate();
			return;
		}

		final ArrayList points = app.getPoints();
		final MapMarker selected = app.getSelectedPoi();
		MapMarker nearest = selected;
		double distance = Double.MAX_VALUE;

		for (int i = 0; i < points.size(); i++) {
			final MapMarker nextPoi = (MapMarker) points.get(i);
			// The first factor is cast to double, so each product is done in double and large
			// screen offsets cannot overflow an int.
			final double dist = ((double) (nextPoi.screenX - selected.screenX) * (nextPoi.screenX - selected.screenX))
					+ ((double) (nextPoi.screenY - selected.screenY) * (nextPoi.screenY - selected.screenY));
			if (keyCode == KeyEvent.KEYCODE_DPAD_UP
					&& nextPoi != selected
					&& selected.screenY > nextPoi
							.screenY) {
				if (dist < distance) {
					nearest = nextPoi;
					distance = dist;
				}
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN
					&& nextPoi != selected
					&& selected.screenY < nextPoi
							.screenY) {
				if (dist < distance) {
					nearest = nextPoi;
					distance = dist;
				}
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT
					&& nextPoi != selected
					&& selected.screenX > nextPoi
							.screenX) {
				if (dist < distance) {
					nearest = nextPoi;
					distance = dist;
				}
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
					&& nextPoi != selected
					&& selected.screenX < nextPoi
							.screenX) {
				if (dist < distance) {
					nearest = nextPoi;
					distance = dist;
				}
			}
		}
		app.setSelectedPoi(nearest);
		final GeoPoint center = new GeoPoint(nearest.getLatitudeE6(), nearest
				.getLongitudeE6());
		this.mapController.animateTo(center);

		this.mapView.invalidate();

	}

	@Override
	protected void onResume() {
		try {
			super.onResume();
			final WikitudeApplication app = (WikitudeApplication) getApplication();
			if (!app.isNearAddress() && !WikitudeUtil.beamMeMode)
			{
				
				initLocation(app.getLastLocation());
			}
		} catch (final Exception ex) {
			Log.e("LocationInitApp", ex.getMessage());
		}
	}
	
	/**
	 * Asks for updates from the best fine-accuracy provider, with at least 20000 ms and 50 metres
	 * between them; any failure is only logged.
	 */
	private void initLocation(Location lastLocation) {
		try {
			final LocationManager locManager = (LocationManager) this
				.getSystemService(LOCATION_SERVICE);

			final String bestProvider = WikitudeUtil.getBestProvider(locManager,
					Criteria.ACCURACY_FINE);

			this.locationListener = new LocationUpdateListener(this,this,
					lastLocation);

			locManager.requestLocationUpdates(bestProvider, 20000,
					50.0F, this.locationListener);

			Log.d("LocationInitApp",
					"WikitudeMap initLocation mLocationListener added");
		} catch (final Exception ex) {
			Log.e("LocationInitApp", ex.getMessage());
		}
	}

	/**
	 * Added after the map view, so the frame layout draws the controls on top of it, centred at
	 * the bottom.
	 */
	private void addZoomControls(final FrameLayout layout)
	{
		View zoomView = this.mapView.getZoomControls();
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
		layout.addView(zoomView, params);
	}

	/**
	 * Static entry into updateMapView for code holding the map activity.
	 */
	public static void refreshMap(WikitudeMap map) {
		map.updateMapView();
	}

	/**
	 * Returns null until the options menu has been built.
	 */
	public static Menu getOptionsMenu(WikitudeMap map) {
		return map.optionsMenu;
	}
	
	/**
	 * While a refresh is needed, retitles the screen and repositions the map for the current page.
	 * With results and no saved zoom it zooms to the app's span and stores the level; otherwise it
	 * only centres on the selected marker. Without results it centres on the map centre at zoom 5.
	 * Paging items follow the same rules as in onCreateOptionsMenu.
	 */
	private void updateMapView() {
		if (this.refreshNeeded) {
			final WikitudeApplication app = (WikitudeApplication) this.getApplication();

			final ArrayList points = app.getPoints();
			this.setTitle(this.getString(R.string.title_map_view).replaceAll("\\[1\\]", "" + app.getTotalResults()) + " " + app.currentPage);

			if (points.size() > 0) {
				if (app.getMapZoomLevel() == 0) {
					final GeoPoint span = app.getSpan();
					this.mapController.zoomToSpan(span.getLatitudeE6(), span.getLongitudeE6());
					app.setMapZoomLevel(this.mapView.getZoomLevel());
				}

				final MapMarker point = app.getSelectedPoi();
				final GeoPoint center = new GeoPoint(point.getLatitudeE6(), point.getLongitudeE6());
				this.mapController.setCenter(center);

			} else {

				final GeoPoint center = app.getMapCenter();
				this.mapController.setCenter(center);
				this.mapController.setZoom(5);
			}
			
			if (this.optionsMenu!=null) {
				if (app.currentPage * app.maxResults < app.totalResults) {
					this.optionsMenu.findItem(7).setEnabled(true);
				} else {
					this.optionsMenu.findItem(7).setEnabled(false);
				}
				
				if (app.currentPage > 1) {
					this.optionsMenu.findItem(8).setEnabled(true);
				} else {
					this.optionsMenu.findItem(8).setEnabled(false);
				}
			}
			this.mapView.invalidate();
		}
	}
}
