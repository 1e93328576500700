/*
 * Runs the full-screen camera view: a CameraPreview with a RadarView overlay, a right-hand toolbar
 * column, a compass, and a vertical distance slider, all placed at absolute pixel positions that
 * assume a 480 by 320 screen. Touch, key and menu input change shared state on the
 * WikitudeApplication object, such as the selected POI, overlayRunning, sliderVisible, hidden points and
 * paging indices, and then invalidate the camera or overlay view so it redraws from that state.
 * onCreate must run first, because every handler uses the views and bitmaps it builds. onResume
 * registers the location and sensor listeners, and onPause and onDestroy remove them. Page changes
 * show a progress dialog and start a LocateThread2, and snapshots run through CameraRefreshThread
 * or CameraReloadThread.
 */
package com.beltanex.wikitudepremium;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.beltanex.wikitudepremium.texttospeech.TextToSpeechActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.UpdateOkListener;
import unnamed.RadarView;
import unnamed.CamDialogListener;
import unnamed.CameraRunnable;
import unnamed.PhotoCallback;
import unnamed.LocateThread2;
import unnamed.CameraRefreshThread;
import unnamed.CameraReloadThread;
import unnamed.CameraDialogClickListener;
import unnamed.VerticalSlider;
import unnamed.LocationChangeListener;
import unnamed.SliderListener;
import unnamed.GeoProjectionActivity;
import unnamed.CameraPreview;
import unnamed.MapMarker;

/**
 * Implements SliderListener so the distance slider reports back here: onSliderPressed when touched,
 * onSliderValueChanged on each value change, and onSliderReleased on release.
 */
public class WikitudeCam extends GeoProjectionActivity implements SliderListener
{
	/**
	 * Holds whichever menu was built last, so updateTitle and menu case 3 can change items later.
	 * It stays null until the options menu is first created, and updateTitle checks for that.
	 */
	protected Menu optionsMenu;
	private RadarView overlayView;
	private Vibrator vibrator;
	View bottomBannerView;
	public Bitmap toolbarBitmap;
	public Bitmap sliderBitmap;

	/**
	 * Toolbar button images are decoded once in onCreate and recycled in recycleBitmaps from
	 * onDestroy. They must not be drawn after that.
	 */
	protected Bitmap playBitmap;
	protected Bitmap pauseBitmap;
	protected Bitmap snapshotBitmap;
	protected Bitmap zoomBitmap;
	protected Bitmap zoomHighlightBitmap;
	protected Bitmap gpsRedBitmap;
	protected Bitmap gpsYellowBitmap;
	protected Bitmap gpsGreenBitmap;

	ImageView toolbarView;
	ImageView bannerImage;
	ImageView placeholderView;
	ImageView sliderBackground;
	ImageView playPauseButton;
	ImageView snapshotButton;
	ImageView zoomButton;
	/**
	 * Created in onCreate without an image. It takes the fourth toolbar slot, which
	 * dispatchTouchEvent treats as the GPS-status zone.
	 */
	public ImageView gpsButton;

    public double compassAccuracy = 3.0;

	public VerticalSlider sliderView;
	
	ImageView logoView;
	public Bitmap logoBitmap;
	public ImageView compassView;
	public Bitmap compassBitmap;
	/**
	 * The compass has two positions. This is the default one; sliderCompassLayoutParams moves it
	 * left to make room for the slider. hideSlider and showSlider switch between them.
	 */
	AbsoluteLayout.LayoutParams compassLayoutParams;
	public AbsoluteLayout.LayoutParams sliderCompassLayoutParams;

	/**
	 * Changed only by keys 1 to 6 in onKeyDown while debugKeys holds, in steps of 5 for yaw and
	 * roll and 2 for pitch. Each change invalidates the overlay.
	 */
	public double yaw = 0;
	public double pitch = 0;
	public double roll = 0;

	public float gravityX = 0;
	public float gravityY = 0;
	public float gravityZ = 0;
	
	public float magneticX = 0;
	public float magneticY = 0;
	public float magneticZ = 0;
	/**
	 * True from onSliderPressed until onSliderReleased, that is, while the slider is being touched.
	 */
	public boolean sliderTouched = false;
	public ProgressDialog progressDialog;
	private LocationChangeListener locationListener;
	public boolean swapMagnetometerAxes = false;

	/**
	 * The Handler is created with the looper of the thread that constructs the activity. It is
	 * paired with titleRefresher, which is built around this activity.
	 */
	public final Handler handler = new Handler();
	public final Runnable titleRefresher = new CameraRunnable(this);

	private ImageManager imageManager;
	public CameraPreview cameraView;
	public Activity activity;
	/**
	 * Time in milliseconds of the last accepted tap in the snapshot zone, or -1 if none. Because
	 * it is static, the 7 second throttle still applies after the activity is recreated.
	 */
	private static long lastCaptureTapTime = -1;
	/**
	 * Shared by the play/pause zone and the GPS-status zone, so a tap in either one blocks both
	 * for 3 seconds.
	 */
	private static long lastOverlayTapTime = -1;
	
	
	/**
	 * D-pad presses less than navigationIntervalMs (150 ms) after the last accepted one are
	 * dropped. lastNavigationDirection stores the previous direction for the zero-distance check
	 * in navigateSelection.
	 */
	private long lastNavigationTime = System.currentTimeMillis();
	private int lastNavigationDirection = -1;
	private long navigationIntervalMs = 150;
	
	/**
	 * Moves the POI selection for a key code, but only while overlayRunning is on. B toggles the distance
	 * display. D-pad codes either step to the nearest marker in that direction or, with no
	 * selection, jump to one end of the visible points.
	 */
	private void navigateSelection(int keyCode)
	{
		WikitudeApplication wikitudeApplication = (WikitudeApplication)getApplication();
		
		if (wikitudeApplication.isOverlayRunning())
		{
			// Any group of hidden points set by a touch hit is cleared before the selection moves,
			// so the overlay stops showing that group.
			wikitudeApplication.setHiddenPoints(null);
			if (keyCode == KeyEvent.KEYCODE_B)
			{
				wikitudeApplication.setShowDistance(!wikitudeApplication.isShowDistance());
			}
			else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ||
					 keyCode == KeyEvent.KEYCODE_DPAD_LEFT ||
					 keyCode == KeyEvent.KEYCODE_DPAD_DOWN ||
					 keyCode == KeyEvent.KEYCODE_DPAD_UP)
			{
				long now = System.currentTimeMillis();
				
				// Example: the last accepted press was at 1000 ms. A press at 1100 fails, since
				// 1150 > 1100. A press at 1150 passes and becomes the new reference time.
				if (lastNavigationTime+navigationIntervalMs<=now)
				{
					lastNavigationTime = now;
					
					List<MapMarker> visibleMarkers = wikitudeApplication.getVisiblePoints();
					
					if (visibleMarkers != null && visibleMarkers.size()>=1)
					{
						// Nearest-neighbour search runs only when the overlay reports a selected
						// marker and the application holds a selectedPoi. Otherwise the else
						// branch seeds a selection.
						if (overlayView.hasSelectedMarker() &&
							wikitudeApplication.selectedPoi != null)
						{
							// we will select a marker
							MapMarker currentMarker = wikitudeApplication.getSelectedPoi();
							MapMarker marker;
							MapMarker bestMarker = currentMarker;
							// Starting at Double.MAX_VALUE lets the first matching candidate win.
							// Because bestMarker starts as the current marker, the selection stays
							// put if no marker lies in the requested direction.
							double bestDistance = Double.MAX_VALUE;
							
							for (int i=0; i<visibleMarkers.size(); ++i)
							{
								marker = visibleMarkers.get(i);
								// compute distance
								double distance = ((marker.screenX - currentMarker.screenX) * (marker.screenX - currentMarker.screenX)) +
								                     ((marker.screenY - currentMarker.screenY) * (marker.screenY - currentMarker.screenY));

								// UP accepts markers whose screenY is not greater than the current
								// marker's. Markers with an equal screenY also qualify because the test
								// is >=.
								if (keyCode == KeyEvent.KEYCODE_DPAD_UP &&
									marker != currentMarker &&
									currentMarker.screenY>=marker.screenY && 
									distance<bestDistance)
								{
									// prevent user from spamming selected key
									if (distance == 0 && lastNavigationDirection == KeyEvent.KEYCODE_DPAD_UP)
									{
										marker = bestMarker;
									}
									else
									{
										bestMarker = marker;
										bestDistance = distance;
									}
								}
								else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && 
										 marker != currentMarker && 
										 currentMarker.screenY<=marker.screenY && 
										 distance<bestDistance)
								{
									// prevent user from spamming selected key
									if (distance == 0 && lastNavigationDirection == KeyEvent.KEYCODE_DPAD_DOWN)
									{
										marker = bestMarker;
									}
									else
									{
										bestMarker = marker;
										bestDistance = distance;
									}
								}
								else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && 
										 marker != currentMarker && 
										 currentMarker.screenX>=marker.screenX && 
										 distance<bestDistance)
								{
									// prevent user from spamming selected key
									if (distance == 0 && lastNavigationDirection == KeyEvent.KEYCODE_DPAD_LEFT)
									{
										marker = bestMarker;
									}
									else
									{
										bestMarker = marker;
										bestDistance = distance;
									}									
								}
								else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT &&
										 marker != currentMarker && 
										 currentMarker.screenX<=marker.screenX &&
										 distance<bestDistance)
								{
									// prevent user from spamming selected key
									if (distance == 0 && lastNavigationDirection == KeyEvent.KEYCODE_DPAD_RIGHT)
									{
										marker = bestMarker;
									}
									else
									{
										bestMarker = marker;
										bestDistance = distance;
									}									
								}								
							}
							// The direction is stored only after the scan, so the zero-distance
							// test above always compares against the previous press, not this one.
							lastNavigationDirection = keyCode;
							wikitudeApplication.setSelectedPoi(bestMarker);
							wikitudeApplication.showDistance = true;
							// The new selection also forces the distance display on. Only the
							// overlay is redrawn here.
							overlayView.invalidate();
						}
						else
						{
							// select first/last marker
							if (visibleMarkers!=null && visibleMarkers.size()>0)
							{
								// With nothing selected, LEFT or UP picks the last displayed
								// marker and RIGHT or DOWN picks the first. This branch does not
								// invalidate any view.
								if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_UP)
								{
									// select last marker
									wikitudeApplication.setSelectedPoi(visibleMarkers.get(visibleMarkers.size()-1));
								}
								if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
								{
									// select first marker
									wikitudeApplication.setSelectedPoi(visibleMarkers.get(0));
								}
							}
						}					
                    }				
                }
			}
		}
	}
	
	/**
	 * Registers a single LocationChangeListener for updates at most every 20000 ms or 50 m. It
	 * also registers the same listener with GPS when the best provider is not GPS and GPS is
	 * enabled, so one listener can receive from two providers. Any exception is swallowed, which
	 * can leave locationListener unregistered. onPause and onDestroy remove the listener from
	 * every provider at once.
	 */
	private void startLocationUpdates(Location lastLocation)
	{
		try
		{
			LocationManager locationManager = (LocationManager)this.getSystemService(Context.LOCATION_SERVICE);
			String bestProvider = WikitudeUtil.getBestProvider(locationManager, Criteria.ACCURACY_FINE);
			locationListener = new LocationChangeListener(this, this, lastLocation);
			locationManager.requestLocationUpdates(bestProvider, 20000, 50, locationListener);

			if (!bestProvider.equals(LocationManager.GPS_PROVIDER))
			{
				if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
				{
					locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 20000, 50, locationListener);					
				}
			}
		}
		catch (Exception e)
		{
		}
	}	

	/**
	 * Menu used while isOpenARMode() is true. It adds up to three items with ids 0 to 2, titled from
	 * application strings, and only when each string is non-null. handleArMenuItem builds the
	 * intents for those ids from other getters.
	 */
	private void addArOptions(Menu menu) {
		WikitudeApplication wikitudeApplication = (WikitudeApplication)getApplication();
		optionsMenu = menu;
  	    super.onCreateOptionsMenu(menu);				
  	    if (wikitudeApplication.getMenuItem1Name()!=null)
  		{
            	menu.add(Menu.FIRST, 0, 0, wikitudeApplication.getMenuItem1Name());				    	
  		}
          if (wikitudeApplication.getMenuItem2Name()!=null)
  		{
            	menu.add(Menu.FIRST, 1, 1, wikitudeApplication.getMenuItem2Name());				    	
  		}
          if (wikitudeApplication.getMenuItem3Name()!=null)
  		{
            	menu.add(Menu.FIRST, 2, 2, wikitudeApplication.getMenuItem3Name());		            
  		}
	}
	
	/**
	 * Menu used while isOpenARMode() is false; handleMapMenuItem handles its item ids. Item 0 stands
	 * for this camera view and is disabled. Item 3 is in group 2, and its icon shows the current
	 * isScanMode state: icon_scan_off when ready, icon_scan otherwise.
	 */
	private void buildOptionsMenu(Menu menu) {
		WikitudeApplication wikitudeApplication = (WikitudeApplication)getApplication();
		optionsMenu = menu;
	  	    super.onCreateOptionsMenu(menu);
	        menu.add(Menu.FIRST, 0, 0, R.string.menu_cam_view);
	        menu.findItem(0).setIcon(R.drawable.icon_cam);
	        menu.findItem(0).setEnabled(false);
		    // add map entry:
			menu.add(Menu.FIRST, 1, 1, R.string.menu_map_view);
		    menu.findItem(1).setIcon(R.drawable.icon_map);
		    // add list entry:
			menu.add(Menu.FIRST, 2, 2, R.string.menu_list_view);
		    menu.findItem(2).setIcon(R.drawable.icon_list);	
		    if (wikitudeApplication.isScanMode())
			{
				menu.add(2, 3, 3, R.string.menu_auto_select);
				menu.findItem(3).setIcon(R.drawable.icon_scan_off);				
			}
			else
			{
				menu.add(2, 3, 3, R.string.menu_auto_select);
				menu.findItem(3).setIcon(R.drawable.icon_scan);				
			}			
		    menu.add(Menu.FIRST, 4, 4, R.string.menu_photos);		            
		    menu.findItem(4).setIcon(R.drawable.icon_photos);	
		             
			menu.add(Menu.FIRST, 5, 5, R.string.menu_new_search);
		    menu.findItem(5).setIcon(R.drawable.icon_simplesearch);	

		    String pageItemTitle = getString(R.string.menu_next_page);
		    // replaceAll takes a regex, so the brackets are escaped to match a literal [1]. With
		    // getMaxResults() 10, every [1] in the resource text becomes 10.
		    pageItemTitle = pageItemTitle.replaceAll("\\[1\\]", wikitudeApplication.getMaxResults() + "");
		    
		    menu.add(Menu.FIRST, 6, 6, pageItemTitle);
		    menu.findItem(6).setIcon(R.drawable.icon_nextpage);	

		    pageItemTitle = getString(R.string.menu_previous_page);
		    pageItemTitle = pageItemTitle.replaceAll("\\[1\\]", wikitudeApplication.getMaxResults() + "");

		    menu.add(Menu.FIRST, 7, 7, pageItemTitle);
		    menu.findItem(7).setIcon(R.drawable.icon_previouspage);				    
		    
			// Disable "Next page" and "Previous page" buttons if not appropriate.
			if (menu.findItem(6) != null && menu.findItem(7) != null)
			{
				// Next is enabled while more results remain past this page. Example: page 2, size
				// 10, 25 results gives 20 < 25, enabled. Page 3 gives 30, disabled.
				if (wikitudeApplication.getCurrentPage()*wikitudeApplication.getMaxResults() < wikitudeApplication.getTotalResults()) {
					menu.findItem(6).setEnabled(true);
				} else {
					menu.findItem(6).setEnabled(false);
				}
				// Previous is enabled only after page 1.
				if (wikitudeApplication.getCurrentPage() > 1) {
					menu.findItem(7).setEnabled(true);
				} else {
					menu.findItem(7).setEnabled(false);
				}				
			}	
            // The picture item is added without an icon. handleMapMenuItem case 8 handles it.
            menu.add(Menu.FIRST, 8, 8, R.string.take_a_picture);

		    menu.add(Menu.FIRST, 14, 14, R.string.menu_help);
		    menu.findItem(14).setIcon(R.drawable.icon_help);			    
		    menu.add(Menu.FIRST, 15, 15, R.string.menu_text_to_speech_mode);
	}
	
	/**
	 * Only the third takePicture callback, the JPEG one, is supplied; the shutter and raw
	 * callbacks are null. This relies on the preview's camera field being set.
	 */
	private void captureImage()
	{
		PhotoCallback photoCallback = new PhotoCallback(this);
		Log.v("LocationInitApp","captureImage: Here we are");
		cameraView.camera.takePicture(null, null, photoCallback);
	}
	
	/**
	 * These static accessors let code outside this class reach the private updateTitle,
	 * overlayView and captureImage members when it holds a WikitudeCam.
	 */
	public static void refreshTitle(WikitudeCam cam)
	{
		cam.updateTitle();
	}
	
	public static RadarView getOverlayView(WikitudeCam cam)
	{
		return cam.overlayView;
	}
	
	public static void triggerCapture(WikitudeCam cam)
	{
		cam.captureImage();
	}
	
	/**
	 * Frees the pixel memory of the decoded toolbar, slider and logo bitmaps. It is called inside
	 * onDestroy's try block, so a failure on one bitmap silently skips the rest.
	 */
	private void recycleBitmaps()
	{
		toolbarBitmap.recycle();
		sliderBitmap.recycle();
		
	    gpsGreenBitmap.recycle();
	    gpsRedBitmap.recycle();
	    gpsYellowBitmap.recycle();
	    
	    pauseBitmap.recycle();
	    playBitmap.recycle();
	    snapshotBitmap.recycle();
	    zoomBitmap.recycle();
	    zoomHighlightBitmap.recycle();
		
		logoBitmap.recycle();
	}

	/**
	 * The sliderVisible flag doubles as the slider-visible state. When it is already false this does
	 * nothing. Otherwise it hides the slider and its background, moves the compass back to its
	 * default spot, and restores the plain zoom icon.
	 */
	private void hideSlider()
	{
		if (((WikitudeApplication)getApplication()).sliderVisible)
		{
			((WikitudeApplication)getApplication()).sliderVisible = false;
			sliderBackground.setVisibility(View.INVISIBLE);
			sliderView.setVisibility(View.INVISIBLE);
			compassView.setLayoutParams(compassLayoutParams);
			zoomButton.setImageBitmap(zoomBitmap);
		}
	}
	
	/**
	 * Mirrors hideSlider. When showSliderHint is set, it shows a one-time toast about the trackball
	 * slider and clears showSliderHint, so the toast appears only once.
	 */
	private void showSlider()
	{
		if (!((WikitudeApplication)getApplication()).sliderVisible)
		{
			WikitudeApplication wikitudeApplication = (WikitudeApplication)getApplication();
			wikitudeApplication.sliderVisible = true;					
			zoomButton.setImageBitmap(zoomHighlightBitmap);
			compassView.setLayoutParams(sliderCompassLayoutParams);
			sliderBackground.setVisibility(View.VISIBLE);
			sliderView.setVisibility(View.VISIBLE);
			if (wikitudeApplication.showSliderHint)
			{
				wikitudeApplication.showSliderHint = false;
				Toast.makeText(this, getString(R.string.toast_use_tracking_ball_slider), Toast.LENGTH_LONG).show();
			}
		}		
	}
	
	/**
	 * overlayRunning true means the overlay is live, so the button offers pause. showPlayButton does the
	 * reverse. dispatchTouchEvent and navigateSelection both read overlayRunning.
	 */
	private void showPauseButton()
	{
    	((WikitudeApplication)getApplication()).overlayRunning = true;		 
		playPauseButton.setImageBitmap(pauseBitmap);
	}
	
	private void showPlayButton()
	{
    	((WikitudeApplication)getApplication()).overlayRunning = false;		     	
		playPauseButton.setImageBitmap(playBitmap);
	}	

	/**
	 * While isOpenARMode() is true and the selected marker has a detail action, that action becomes the
	 * intent action and the marker's position in getPoints() is passed as an extra. List.indexOf
	 * gives -1 when the marker is absent. Otherwise WikitudeDetail opens. A selection must exist
	 * when isOpenARMode() is true, because getDetailAction is called on it.
	 */
	private void openSelectedPoi()
	{
        WikitudeApplication wikitudeApplication = ((WikitudeApplication)getApplication());

	    Intent intent;
	    // the selected POI may name its own detail intent
		wikitudeApplication.setHiddenPoints(null);
	    MapMarker selectedMarker = wikitudeApplication.getSelectedPoi();
	    if (wikitudeApplication.isOpenARMode() && selectedMarker.getDetailAction()!=null)
	    {
	    	intent = new Intent(selectedMarker.getDetailAction());
	    	intent.putExtra("com.beltanex.wikitude.SELECTED_POI_INDEX", wikitudeApplication.getPoints().indexOf(selectedMarker));
	    }
	    else
	    {
		    intent = new Intent(this, WikitudeDetail.class);
	    }
	    startActivity(intent);			    
	}	

	private void openSelectedPoiDetail()
	{
		openSelectedPoi();
	}

	/**
	 * The title is the cam-view string with [1] replaced by getTotalResults(), followed by a space and
	 * the page (getCurrentPage). The paging items are then re-enabled by the same rules as buildOptionsMenu.
	 */
	private void updateTitle()
	{
		WikitudeApplication wikitudeApplication = (WikitudeApplication)getApplication();
		
		String title = getString(R.string.title_cam_view);
		title = title.replaceAll("\\[1\\]", wikitudeApplication.getTotalResults()+"");
		
		this.setTitle(title+" "+wikitudeApplication.getCurrentPage());
		if (optionsMenu!=null)
		{
    		// In the menu from addArOptions, ids 6 and 7 do not exist. findItem then returns null,
    		// and the resulting exception is swallowed here.
    		try
    		{
    			// Disable "next page" and "previous page" buttons if not appropriate.
    			if (wikitudeApplication.getCurrentPage()*wikitudeApplication.getMaxResults() < wikitudeApplication.getTotalResults()) {
    				optionsMenu.findItem(6).setEnabled(true);
    			} else {
    				optionsMenu.findItem(6).setEnabled(false);
    			}
    			if (wikitudeApplication.getCurrentPage() > 1) {
    				optionsMenu.findItem(7).setEnabled(true);
    			} else {
    				optionsMenu.findItem(7).setEnabled(false);
    			}
		  	}
    		catch (Exception e)
    		{
    			
    		}
		}
		
		// Unlike redraw, this does not check for null, so cameraView must already be set by
		// onCreate.
		this.cameraView.invalidate();		
	}
		
	/**
	 * Checks cameraView for null, so it can be called before onCreate has built the preview.
	 */
	public void redraw()
	{
		if (cameraView!=null)
		{
			cameraView.invalidate();			
		}
	}

	@Override
	public void onSliderPressed(VerticalSlider slider) {
		sliderTouched = true;
	}

	/**
	 * Stores the slider percentage in distancePercent and shows it as a distance with one decimal.
	 * Example: maxDistance 20 and 37 percent give 20/10*37 = 74, which rounds to 74 and becomes
	 * 7.4.
	 */
	@Override
	public void onSliderValueChanged(VerticalSlider slider, int newValuePercent, boolean fromTouch) {
		
		WikitudeApplication wikitudeApplication = ((WikitudeApplication) this
				.getApplication());
		wikitudeApplication.distancePercent = newValuePercent;		
		
		String distanceLabel = " km";

		// The mi. label is chosen when distanceUnit is null or "Miles". The number itself is not
		// converted here.
		if (wikitudeApplication.distanceUnit == null || wikitudeApplication.distanceUnit.equals("Miles"))
		{
			distanceLabel = " mi.";
		}
		else
		{
			distanceLabel = " km";	
		}
	
		sliderView.setLabels((Math.round(wikitudeApplication.maxDistance / 10.0 * wikitudeApplication.distancePercent)/10.0)
				+ "", distanceLabel);
		
	}

	/**
	 * Moves one page forward or back by changing currentPage, shows a progress dialog with the
	 * requested hit range, and starts LocateThread2. The dialog is kept in progressDialog, where
	 * code holding this activity can reach it.
	 */
	public void loadPage(boolean nextPage)
	{
		WikitudeApplication wikitudeApplication = (WikitudeApplication)getApplication();
        if (nextPage)
        {
        	// Shows the last-page toast when getMaxResults() times getCurrentPage() reaches
        	// getTotalResults(). Otherwise the next page is requested.
        	if (wikitudeApplication.getMaxResults() * wikitudeApplication.getCurrentPage() >= wikitudeApplication.getTotalResults())
        	{
        		Toast toast = Toast.makeText(this, R.string.toast_reached_last_page, Toast.LENGTH_SHORT);
        		toast.show();
        	}
        	else
        	{
        		// Example: currentPage 1, getMaxResults() 10 and getTotalResults() 35 give the range 11 to 20.
        		// With getTotalResults() 15, max is cut to 15.
        		int min = wikitudeApplication.getCurrentPage()*wikitudeApplication.getMaxResults() + 1 ;
        		int max = Math.min((wikitudeApplication.getCurrentPage()+1)*wikitudeApplication.getMaxResults(), wikitudeApplication.getTotalResults());
        		
        		this.progressDialog = ProgressDialog.show(this,
    					getString(R.string.please_wait),
    					getString(R.string.requesting_hits)+" "+min+"-"+max,
    					true);
        		
        		// The index changes before start(), so any read of it by LocateThread2 sees the
        		// new page.
        		wikitudeApplication.setCurrentPage(wikitudeApplication.getCurrentPage()+1);
        		new LocateThread2(this).start();	
        	}
        }
        else
        {
        	// A currentPage of 1 or less means the first page is showing, so going back only shows a
        	// toast.
        	if (wikitudeApplication.getCurrentPage()<=1)
        	{
        		Toast toast = Toast.makeText(this, getString(R.string.toast_on_page_1), Toast.LENGTH_SHORT);
        		toast.show();
        	}
        	else
        	{
        		// Example: currentPage 3 and getMaxResults() 10 give 11 to 20. The Math.max keeps min at 1
        		// or above.
        		int min = Math.max((wikitudeApplication.getCurrentPage()-2)*wikitudeApplication.getMaxResults() + 1, 1);
        		int max = Math.min((wikitudeApplication.getCurrentPage()-1)*wikitudeApplication.getMaxResults(), wikitudeApplication.getTotalResults());
        		
        		this.progressDialog = ProgressDialog.show(this,
    					getString(R.string.please_wait),
    					getString(R.string.requesting_hits)+" "+min+"-"+max,
    					true);
        		
        		wikitudeApplication.setCurrentPage(wikitudeApplication.getCurrentPage()-1);
        		new LocateThread2(this).start();
        	}
        }		
	}
	
	/**
	 * Menu handler while isOpenARMode() is true. Ids 0 to 2 turn the menu item 1, 2 or 3
	 * intent string into an intent action, and the selected POI's index in getPoints() is
	 * attached when a selection exists. It returns false even after starting the activity.
	 */
	public boolean handleArMenuItem(MenuItem item)
	{
		WikitudeApplication wikitudeApplication = (WikitudeApplication)getApplication();
		Intent intent = null;
		
        switch (item.getItemId()) {
        case 0:
        	  intent = new Intent(wikitudeApplication.getMenuItem1Intent());
        	  break;
        case 1:
        	  intent = new Intent(wikitudeApplication.getMenuItem2Intent());
        	  break;          
        case 2:
        	  intent = new Intent(wikitudeApplication.getMenuItem3Intent());
        	  break;            
        }
        
        if (wikitudeApplication.getSelectedPoi()!=null)
        {
        	intent.putExtra("com.beltanex.wikitude.SELECTED_POI_INDEX", wikitudeApplication.getPoints().indexOf(wikitudeApplication.getSelectedPoi()));
        }
        startActivity(intent);		
		return false;
	}
	
	/**
	 * Menu handler while isOpenARMode() is false, matching the ids from buildOptionsMenu. It returns
	 * true for every id it handles and false otherwise.
	 */
	public boolean handleMapMenuItem(MenuItem item)
	{
        WikitudeApplication wikitudeApplication = (WikitudeApplication) this.getApplication();
 		 Intent intent;

         switch (item.getItemId()) {    
         case 1:
       		  wikitudeApplication.setHiddenPoints(null);
        	  startActivity(new Intent(this, WikitudeMap.class));
        	  return true;
          case 2:          
        	  wikitudeApplication.setHiddenPoints(null);
              startActivity(new Intent(this, WikitudeList.class));
              return true;
          // Toggles isScanMode and unlocks the selection. showRadar is set to the opposite of
          // the new state, and item 3's icon is switched to match, so this needs optionsMenu to be
          // set.
          case 3:    
        	  wikitudeApplication.setSelectionLocked(false);
        	  wikitudeApplication.setHiddenPoints(null);
              wikitudeApplication.setScanMode(!wikitudeApplication.isScanMode());
              if (wikitudeApplication.isScanMode())
              {
      				MenuItem scanItem = optionsMenu.findItem(3);
      				scanItem.setTitle(R.string.menu_auto_select);
      				scanItem.setIcon(R.drawable.icon_scan_off);
      				wikitudeApplication.setShowRadar(false);
              }
              else
              {
            	    MenuItem scanItem = optionsMenu.findItem(3);
  					scanItem.setTitle(R.string.menu_auto_select);
  					scanItem.setIcon(R.drawable.icon_scan);
  					wikitudeApplication.setShowRadar(true);
              }
              overlayView.invalidate();
        	  return true;
        	  
          case 4:
     			 // The selected marker's getLatitudeE6() and getLongitudeE6() values go out under the
     			 // latitudeE6 and longitudeE6 keys, and are divided by 1,000,000 wherever degrees
     			 // are passed on.
     			 intent = new Intent(this, ImageList.class);
        		  
     			 MapMarker selectedMarker = wikitudeApplication.getSelectedPoi();
        		  
     			 intent.putExtra("zoom", wikitudeApplication.zoomLevel);
     			 intent.putExtra("latitudeE6",selectedMarker.getLatitudeE6());
     			 intent.putExtra("longitudeE6",selectedMarker.getLongitudeE6());
     			 intent.putExtra("name", selectedMarker.getTitle());
     			 
     			 int radiusKm = 5;
     			 // The span comes back as an int, and below it is added to and subtracted from the
     			 // same E6 values before dividing. Example: getLatitudeE6() 48,000,000 and span 45,000
     			 // give bounds 47.955 to 48.045.
     			 int span = WikitudeUtil.kilometersToDegreesSpan((selectedMarker.getLatitudeE6() / 1000000.0),(selectedMarker.getLongitudeE6() / 1000000.0), radiusKm);
     			 
     			 // reset() runs first, so no location, name or bounds from an earlier use of the
     			 // shared ImageManager are carried over before ImageList opens.
     			 imageManager.reset();
     			 imageManager.setLocation((selectedMarker.getLatitudeE6() / 1000000.0),(selectedMarker.getLongitudeE6() / 1000000.0));
     			 imageManager.setName(selectedMarker.getTitle());
     			 imageManager.setBounds((float)((selectedMarker.getLongitudeE6() - span)/1000000.0), (float)((selectedMarker.getLongitudeE6() + span)/1000000.0), (float)((selectedMarker.getLatitudeE6() - span)/1000000.0), (float)((selectedMarker.getLatitudeE6() + span)/1000000.0));
               startActivity(intent);
	  	  	 	return true; 
        	  
	  	  	  case 5:        	  
	        	  wikitudeApplication.setHiddenPoints(null);
		      	  intent = new Intent(this, WikitudeSimpleSearch.class);
		      	  startActivity(intent);
		    	  return true;		    	  	

	  	  	  case 6:        	  
	        	  wikitudeApplication.setHiddenPoints(null);
	        	  loadPage(true);
		    	  return true;		    	  	
		    	  
	  	  	  case 7:        	  
	        	  wikitudeApplication.setHiddenPoints(null);
	        	  loadPage(false);
		    	  return true;
		    	  
		      // Starts a CameraReloadThread. The snapshot zone in dispatchTouchEvent uses
		      // CameraRefreshThread instead.
		      case 8:
		    	  // take a picture
		    	  Toast.makeText(WikitudeCam.this, R.string.picture_is_being_taken, Toast.LENGTH_LONG).show();
		    	  new CameraReloadThread(WikitudeCam.this).start();
		    	  return true;
	  	  
		      case 15:
		    	  startActivity(new Intent(this, TextToSpeechActivity.class));
		    	  return true;
		    	  
		      case 14:            	  
		      	  intent = new Intent(this, WikitudeInfo.class);
		    	  intent.putExtra("type","help_text_cam");
		    	  // Opens the help screen with request code 0, using the same extras as the H key
		    	  // in onKeyDown.
		    	  startActivityForResult(intent, 0);
		    	  return true;            		    	  
          }
          return false;
	}
	
	/**
	 * Invoked when a touch event is dispatched to this activity.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		// Only ACTION_DOWN is handled here; every other action goes straight to the superclass.
		// Example: a 480 by 320 overlay gives toolbarLeft 440 and y zones at 80, 160 and
		// 240, which match toolbar buttons at y 37, 109, 181 and 253.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			int x = (int)event.getX();
            int y = (int)event.getY();

	   	    WikitudeApplication wikitudeApplication = (WikitudeApplication) this.getApplication();
	   	    		
            int overlayHeight = overlayView.getHeight();
            int overlayWidth = overlayView.getWidth();

    		int toolbarWidth = 40;
    		int toolbarLeft = overlayWidth-toolbarWidth;
    		
    		int zone1 = (overlayHeight / 4);
    		int zone2 = (overlayHeight / 2);
    		int zone3 = ((overlayHeight / 4) * 3);
    		
    		// While the slider is shown, x from 391 to 440 (for width 480) is the slider strip.
    		// Those touches pass straight through so the VerticalSlider receives them.
    		if (wikitudeApplication.sliderVisible &&
    				x > overlayWidth-90 && x <= toolbarLeft)
    		{
    			// tracking bar zone
    			return super.dispatchTouchEvent(event); 
    		}
    		else if (x > toolbarLeft && y < zone1) 
    		{
    			long currentTime = System.currentTimeMillis();
    			// Snapshot taps within 7 seconds of the last accepted one return false, so the
    			// event is not dispatched at all.
    			if (lastCaptureTapTime>0 && lastCaptureTapTime+7000 > currentTime) return false;
    			lastCaptureTapTime = currentTime;
    			
    			hideSlider();
        			vibrator.vibrate(60);
					Toast.makeText(WikitudeCam.this, R.string.picture_is_being_taken, Toast.LENGTH_LONG).show();
                	new CameraRefreshThread(WikitudeCam.this).start();	    			
				return super.dispatchTouchEvent(event);
    		}
    		else if (x > toolbarLeft && y < zone2)
    		{	
    			// This throttle shares lastOverlayTapTime with the GPS-status zone. The tap
    			// toggles overlayRunning through showPlayButton or showPauseButton.
    			long currentTime = System.currentTimeMillis();
    			if (lastOverlayTapTime>0 && lastOverlayTapTime+3000 > currentTime) return false;
    			lastOverlayTapTime = currentTime;
				
				hideSlider();
    			vibrator.vibrate(40);
    			if (wikitudeApplication.overlayRunning)
    			{
    				Toast.makeText(WikitudeCam.this, R.string.overlay_paused, Toast.LENGTH_SHORT).show();    				
    				showPlayButton();
    			}
    			else
    			{
    				Toast.makeText(WikitudeCam.this, R.string.overlay_play, Toast.LENGTH_SHORT).show();    				
    				showPauseButton();
    			}    			
	       	}
    		else if (x > toolbarLeft && y < zone3)
    		{
    			// The zoom zone has no throttle. It forces overlayRunning on and toggles the slider.
    			vibrator.vibrate(40);
    			showPauseButton();
    			if (!wikitudeApplication.sliderVisible)
    			{
    				showSlider();
    			}
    			else
    			{
    				hideSlider();
    			}
    	   	}
    		else if (x > toolbarLeft && y < overlayHeight)
    		{
    			// Shows gpsStatusText as a toast, throttled for 3 seconds together with the
    			// play/pause zone.
    			long currentTime = System.currentTimeMillis();
    			if (lastOverlayTapTime>0 && lastOverlayTapTime+3000 > currentTime) return false;
    			lastOverlayTapTime = currentTime;

    			vibrator.vibrate(40);
    	   		Toast.makeText(WikitudeCam.this, wikitudeApplication.gpsStatusText, Toast.LENGTH_SHORT).show();
    	   	}    		
            else
            {
    			// While the overlay is paused (overlayRunning false), touches outside the toolbar are
    			// swallowed.
    			if (!wikitudeApplication.isOverlayRunning())
    			{
    	            return false;
    			}
    			// Detect intersections.
    			RectF bubbleBounds = wikitudeApplication.getBubbleBounds();
    			// If getBubbleBounds() is non-null, a touch inside it opens the selected POI and a
    			// touch outside only hides the distance display. Marker hit-testing runs only when
    			// it is null.
    			if (bubbleBounds != null && bubbleBounds.contains(x,y))
    			{
    				// select POI in Map View.
    				
    				if (wikitudeApplication.isScanMode())
    				{
    					wikitudeApplication.setSelectionLocked(false);
    				}
    				else
    				{
    					wikitudeApplication.setShowDistance(false);    					    				
    				}

    				this.openSelectedPoi();
    				cameraView.invalidate();
    			}
    			else if (bubbleBounds != null && !bubbleBounds.contains(x,y))
    			{
					wikitudeApplication.setShowDistance(false);
					cameraView.invalidate();
    			}
    			else
    			{
	    			// Hit test: among markers for which isWithin reports true, a touch counts
	    			// within detailLevel*8. Example: detailLevel 3 gives a 24 px radius. The
	    			// nearest hit becomes the selection, and markers closer than 10 are collected
	    			// as a stacked group, up to 15.
	    			ArrayList<MapMarker> visiblePoints = wikitudeApplication.getVisiblePoints();
	    			
	   	        	MapMarker mapMarker;
	   	        	int minDistance = Integer.MAX_VALUE;
	   	        	int currentDistance;
	   	        	boolean hasMoreMarkers = false;
	   	        	int foundMarkers = 0;
	   	        	ArrayList<MapMarker> hiddenMarkers = new ArrayList<MapMarker>();
	   	        	
	   	        	for (int i=0;i<visiblePoints.size();i++)
	   	        	{
	   	        		mapMarker = visiblePoints.get(i);
	   	        		if (mapMarker.isWithin(cameraView.getWidth(), cameraView.getHeight()))
	   	        		{
	   	        			currentDistance = mapMarker.distanceTo(x, y, wikitudeApplication.detailLevel*8);
		   	        		if (currentDistance < wikitudeApplication.detailLevel*8)
		   	        		{
		   	        			if (currentDistance < minDistance)
		   	        			{
		   	        				// The device vibrates for 30 ms only when the nearer marker
		   	        				// differs from the current selection. It can fire more than
		   	        				// once in a scan, because the selection is updated as the loop
		   	        				// goes.
		   	        				if (mapMarker!=wikitudeApplication.getSelectedPoi())
		   	        				{
		   	        					vibrator.vibrate(30);
		   	        				}
		   	        				wikitudeApplication.setSelectedPoi(mapMarker);
		   	        				minDistance = currentDistance;
		   	        			}
		   	        			if (currentDistance < 10)
		   	        			{
			   	        			if (hiddenMarkers.size() < 15)
			   	        			{
			   	        				hiddenMarkers.add(mapMarker);
			   	        			}
		   	        				// foundMarkers never goes above 1. It only marks that one
		   	        				// close marker was already seen, so hasMoreMarkers turns true
		   	        				// at the second marker within 10.
		   	        				if (foundMarkers!=0)
		   	        				{
		   	        					hasMoreMarkers = true;
		   	        				}
		   	        				else
		   	        				{
		   	        					foundMarkers++;
		   	        				}
		   	        			}
		   	        		}
	   	        		}
	   	        	}

	   	        	// Any hit locks the selection and clears the hidden group. With no hit, the lock
	   	        	// goes off.
	   	        	if (minDistance < Integer.MAX_VALUE)
	   	        	{
	    				MapMarker selected = wikitudeApplication.getSelectedPoi();	    				
	    				new GeoPoint(selected.getLatitudeE6(), selected.getLongitudeE6());

	    				wikitudeApplication.setSelectionLocked(true);
    					wikitudeApplication.setHiddenPoints(null);
	   	        	}
	   	        	else
	   	        	{
    					wikitudeApplication.setSelectionLocked(false);
	   	        	}
	   	        	// When two or more markers lie within 10 of the touch, the group is stored as
	   	        	// hidden points, the distance display is turned on, and the event is not
	   	        	// dispatched further.
	   	        	if (hasMoreMarkers)
		   	        {
		   	        	wikitudeApplication.setHiddenPoints(hiddenMarkers);
    					wikitudeApplication.setShowDistance(true);
		   	        	cameraView.invalidate();
		   	        	return false;
		   	        }		   	        	
   					wikitudeApplication.setShowDistance(true);
	   	        	cameraView.invalidate();		   	        	
    			}
            }			
		}		
		return super.dispatchTouchEvent(event);
	}	
	    
    /**
     * Builds the whole view tree in order: the window flags, the bitmaps, the preview as content
     * view, overlays, the banner, then an AbsoluteLayout holding the compass, overlay, slider and
     * toolbar. It then handles any update or expiry message carried in the search term, and
     * finally marks the GT-I7500, whose magnetometer axes RadarView swaps.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must be called before any content view is set, which is why it
        // comes ahead of setContentView(cameraView).
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
  	    this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , WindowManager.LayoutParams.FLAG_FULLSCREEN);
  	  
 	    WikitudeApplication wikitudeApplication = ((WikitudeApplication) this.getApplication());
 	    wikitudeApplication.setScanMode(false);
  	    
  	    wikitudeApplication.getPoints();
  		
  		// Set app title to Camera View.
  		String title = getString(R.string.title_cam_view);
  		title = title.replaceAll("\\[1\\]", wikitudeApplication.getTotalResults()+"");
  		
  		this.setTitle(title+" "+wikitudeApplication.getCurrentPage());
  		
		toolbarBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.toolbar_bg);		
		sliderBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.toolbar_bg_slider);
		pauseBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.toolbar_button_pause);
		playBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.toolbar_button_play);
		snapshotBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.toolbar_button_snapshot);
		gpsRedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.toolbar_button_gps_red);
		gpsYellowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.toolbar_button_gps_yellow);
		gpsGreenBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.toolbar_button_gps_green);
		zoomBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.toolbar_button_zoom);
		zoomHighlightBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.toolbar_button_zoom_hl);
		logoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logo_wikitude);
		compassBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.compass);

    	// vibrator for touch feedback
        vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);       

		cameraView = new CameraPreview(this);
		setContentView(cameraView);

  	    wikitudeApplication.radarRadius = 50;    
  	    // Example: radarRadius 50 and a 45 px toolbar give x = 480 - 50 - 10 - 45 = 375 and y = 320
  	    // - 50 - 15 = 255. The compass is centred on that point.
  	    wikitudeApplication.radarCentre.x = 480 - (wikitudeApplication.radarRadius * 1) - 10 - toolbarBitmap.getWidth();
  	    wikitudeApplication.radarCentre.y = 320 - (wikitudeApplication.radarRadius * 1) - 15;

  	    // While isOpenARMode() is true and advanced mode is off, a disclaimer image is laid over the
  	    // preview at alpha 128 of 255.
  	    if (wikitudeApplication.isOpenARMode() && !wikitudeApplication.isAdvancedMode())
  	    {
  	    	// show beta disclaimer
  	    	ImageView disclaimerView = new ImageView(this);
			disclaimerView.setImageResource(R.drawable.api_beta);
			disclaimerView.setAlpha(128);
			this.addContentView(disclaimerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));  		
  	    }
  		
  	    if (WikitudeUtil.beamMeMode)
  	    {
  	    	// show beam overlay
  	    	ImageView disclaimerView = new ImageView(this);
			disclaimerView.setImageResource(R.drawable.beam_overlay);
			this.addContentView(disclaimerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));  		
  	    }
  		
  		overlayView = new RadarView(this, wikitudeApplication);
		
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		
		String bannerTitle = wikitudeApplication.getTitle();
        Bitmap titleImage = wikitudeApplication.getTitleImage();        
        // The bottom banner uses the title image while isOpenARMode() is true, and otherwise the
        // title as text. In the text case, a 24 px grey strip goes straight into the content
        // view, while the TextView joins the AbsoluteLayout below.
        if (titleImage!=null && wikitudeApplication.isOpenARMode())
        {
            bannerImage = new ImageView(this);
            bannerImage.setImageBitmap(titleImage);
            bannerImage.setScaleType(ImageView.ScaleType.CENTER);
            bannerImage.setBackgroundColor(Color.argb(200, 119, 119, 119));
            bannerImage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            bannerImage.setPadding(0,0,300, 0);
            bottomBannerView = bannerImage;
        }
        else if (bannerTitle!=null)
        {
        	FrameLayout.LayoutParams bottomLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 24, Gravity.LEFT);
    		View bannerView = new View(this);
    		bannerView.setBackgroundColor(Color.argb(200, 119, 119, 119));
    		addContentView(bannerView, bottomLayoutParams);
			
    		TextView bannerTitleView = new TextView(this);
    		bannerTitleView.setText(bannerTitle);
    		bannerTitleView.setSingleLine();    		
    		bannerTitleView.setTextColor(Color.argb(255, 255, 255, 255));
    		bannerTitleView.setPadding(2,2,2,2);
    		bottomBannerView = bannerTitleView;    		
        }        
        
        toolbarView = new ImageView(this);
        toolbarView.setImageBitmap(toolbarBitmap);
        // The toolbar image is pinned flush to the right edge of a 480 px wide screen, at x = 480
        // minus its width.
        AbsoluteLayout.LayoutParams toolbarLayout = new AbsoluteLayout.LayoutParams(toolbarBitmap.getWidth(), toolbarBitmap.getHeight(), 480 - toolbarBitmap.getWidth(), 0);
        toolbarView.setLayoutParams(toolbarLayout);
        

        compassView = new ImageView(this);
        compassView.setImageBitmap(compassBitmap);
        compassLayoutParams = new AbsoluteLayout.LayoutParams(compassBitmap.getWidth(), compassBitmap.getHeight(),wikitudeApplication.radarCentre.x-compassBitmap.getWidth()/2, wikitudeApplication.radarCentre.y-compassBitmap.getHeight()/2);
        compassView.setLayoutParams(compassLayoutParams);
        
        // The compass is shifted left by the slider width minus 9, matching the 9 px overlap by
        // which the slider background sits over the toolbar.
        sliderCompassLayoutParams = new AbsoluteLayout.LayoutParams(compassBitmap.getWidth(), compassBitmap.getHeight(),wikitudeApplication.radarCentre.x-sliderBitmap.getWidth()+9-compassBitmap.getWidth()/2, wikitudeApplication.radarCentre.y-compassBitmap.getHeight()/2);

        sliderBackground = new ImageView(this);
        sliderBackground.setImageBitmap(sliderBitmap);
        sliderBackground.setVisibility(View.INVISIBLE);
        AbsoluteLayout.LayoutParams sliderBackgroundLayout = new AbsoluteLayout.LayoutParams(sliderBitmap.getWidth(), sliderBitmap.getHeight(), 480 - sliderBitmap.getWidth() - toolbarBitmap.getWidth()+9, 0);
        sliderBackground.setLayoutParams(sliderBackgroundLayout);
        
        AbsoluteLayout.LayoutParams sliderLayout = new AbsoluteLayout.LayoutParams(sliderBitmap.getWidth(), sliderBitmap.getHeight(), 480 - sliderBitmap.getWidth() - toolbarBitmap.getWidth()+9, 0);
    	sliderView = new VerticalSlider( this );
    	sliderView.setListener( this );
    	sliderView.setMaxValue( 100 );
    	sliderView.setValue( wikitudeApplication.distancePercent );
    	// The slider starts hidden with range 0 to 100 and the stored distancePercent. showSlider
    	// reveals it.
    	sliderView.onValueChanged( 0 ); //initialize
    	sliderView.setPadding(5, 25, 5, 65);
    	sliderView.setLayoutParams(sliderLayout);
    	sliderView.setVisibility(View.INVISIBLE);
    	
        int toolbarButtonCount = 1;        
        
        snapshotButton = new ImageView(this);
        snapshotButton.setImageBitmap(snapshotBitmap);
        // Button n sits at y = n*32 + (n-1)*40 + 5, which gives 37, 109, 181 and 253: 40 px
        // buttons 72 px apart at x 435.
        AbsoluteLayout.LayoutParams snapshotLayout = new AbsoluteLayout.LayoutParams(40, 40, 435, toolbarButtonCount * 32 + ((toolbarButtonCount-1) * 40) + 5);
        snapshotButton.setLayoutParams(snapshotLayout);
        toolbarButtonCount++;
        
        playPauseButton = new ImageView(this);
        playPauseButton.setImageBitmap(pauseBitmap);
        AbsoluteLayout.LayoutParams playPauseLayout = new AbsoluteLayout.LayoutParams(40, 40, 435, toolbarButtonCount * 32 + ((toolbarButtonCount-1) * 40) + 5);
        playPauseButton.setLayoutParams(playPauseLayout);
        toolbarButtonCount++;

        zoomButton = new ImageView(this);
        zoomButton.setImageBitmap(zoomBitmap);
        AbsoluteLayout.LayoutParams zoomButtonLayout = new AbsoluteLayout.LayoutParams(40, 40, 435, toolbarButtonCount * 32 + ((toolbarButtonCount-1) * 40) + 5);
        zoomButton.setLayoutParams(zoomButtonLayout);
        toolbarButtonCount++;

        gpsButton = new ImageView(this);
        AbsoluteLayout.LayoutParams gpsButtonLayout = new AbsoluteLayout.LayoutParams(40, 40, 435, toolbarButtonCount * 32 + ((toolbarButtonCount-1) * 40) + 5);
        gpsButton.setLayoutParams(gpsButtonLayout);
 
        logoView = new ImageView(this);
        logoView.setImageBitmap(logoBitmap);
        // The logo sits 12 px from the left and bottom edges of a 320 px high screen.
        AbsoluteLayout.LayoutParams logoLayout = new AbsoluteLayout.LayoutParams(logoBitmap.getWidth(), logoBitmap.getHeight(), 12, 320 - logoBitmap.getHeight() - 12);
        logoView.setLayoutParams(logoLayout);
        
        FrameLayout.LayoutParams bottomLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT, Gravity.LEFT);
        AbsoluteLayout abs = new AbsoluteLayout(this);        
        
        if (bottomBannerView!=null)
        {
        	abs.addView(bottomBannerView);
        }
        
        if (bannerTitle==null && titleImage==null && placeholderView!=null)
        {
        	abs.addView(placeholderView);
        }
        // Children draw in the order they are added, so the toolbar and its buttons, added last,
        // sit above the overlay and the slider.
        abs.addView(compassView);         
        abs.addView(logoView);        
        abs.addView(overlayView, layoutParams);

        abs.addView(sliderBackground);
        abs.addView(sliderView);
        abs.addView(toolbarView);   
        abs.addView(snapshotButton);              
        abs.addView(playPauseButton);
        abs.addView(zoomButton);
        abs.addView(gpsButton);
    
        
        addContentView(abs, bottomLayoutParams);
        
       // The overlay starts in the running state, with overlayRunning true and the pause icon showing.
       this.showPauseButton();
       
       imageManager = ImageManager.getInstance(this); 
       
       activity = this;
        
       String searchName = wikitudeApplication.getSearchTerm();
       // A search term starting with the newer-version text turns on simple mode and opens dialog
       // 1. Because the check requires simple mode to be off, the update dialog is not forced
       // again while simple mode stays on. A term containing "expired" opens dialog 2.
       if (searchName!=null && !searchName.equals(""))
       {
    	   if (searchName.startsWith("There is a newer Version") && !wikitudeApplication.isSimpleMode())
           {
        	   // force update.
        	   wikitudeApplication.setSimpleMode(true);
    		   showDialog(1); // update dialog
           }
           else if (searchName.indexOf("expired")>-1)
           {
        	   showDialog(2); // trial expired dialog
           }
           
       }       
       // The term is cleared after it is checked, so each message shows its dialog only once.
       wikitudeApplication.setSearchTerm("");
       
       if (Build.DEVICE.equals("GT-I7500"))
       {
    	   swapMagnetometerAxes = true;
       }
    }    	 
    
    /**
     * Builds the update dialog for id 1 and the trial-expired dialog for id 2, as requested by
     * showDialog in onCreate. Any other id returns null.
     */
    @Override
	protected Dialog onCreateDialog(int id)
	{
	       AlertDialog dialog = null;

	       AlertDialog.Builder builder = new AlertDialog.Builder(this);

	       switch(id) {

	       case 1: // update dialog
	           builder
	           .setIcon(R.drawable.icon_simplesearch)
	           .setTitle(R.string.new_version_available)
	           .setMessage(R.string.to_download_click_ok)
	           .setPositiveButton(R.string.ok, new UpdateOkListener(this))
	           .setNegativeButton(R.string.cancel, new CamDialogListener(this));
	           dialog = builder.create();
	       break;

	       case 2: // trial expired dialog
	           builder
	           .setIcon(R.drawable.icon_simplesearch)
	           .setTitle(R.string.free_trial_expired)
	           .setMessage(R.string.to_download_new_click_ok)
	           .setPositiveButton(R.string.ok, new UpdateOkListener(this))
	           .setNegativeButton(R.string.cancel, new CameraDialogClickListener(this));
	           dialog = builder.create();
	       break;
	   }

	   return dialog;
	}    

    /**
     * Picks between the two menu layouts using isOpenARMode(), the same test onOptionsItemSelected
     * uses to route item clicks. Returning true lets the menu be shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
  	  WikitudeApplication wikitudeApplication = ((WikitudeApplication) this.getApplication());
  	    	    
  	  Log.e("INTENT",wikitudeApplication.isOpenARMode()+"");
  	  

  	  if (!wikitudeApplication.isOpenARMode())
  	  {
  		 this.buildOptionsMenu(menu);
  	  }
  	  else
  	  {
  		 this.addArOptions(menu);
  	  }
  	  
  	  return true;
    }

	/**
	 * super.onDestroy runs first. If any later step in the first try throws, the rest of that
	 * block is skipped, including resetting WikitudeUtil.beamMeMode. Sensor unregistration has its
	 * own try, so it runs regardless.
	 */
	@Override
	protected void onDestroy()
	{
	   try
	   {
		   super.onDestroy();
		   if (locationListener != null) ((LocationManager)getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener );
		   hideSlider();
		   recycleBitmaps();
		   WikitudeUtil.beamMeMode = false;
       }
       catch (Exception e)
       {
       }		

	   try
	   {
           ((SensorManager)getSystemService(Context.SENSOR_SERVICE)).unregisterListener(overlayView);
	   }
	   catch (Exception e)
	   {
	   }
	}
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		WikitudeApplication wikitudeApplication = (WikitudeApplication) this.getApplication();		
		
		// Keys 1 to 6 change yaw, pitch and roll only while isOpenARMode() and isDebugMode() are
		// both true.
		boolean debugKeys = wikitudeApplication.isOpenARMode() && wikitudeApplication.isDebugMode();
				
		switch (keyCode) {
			case KeyEvent.KEYCODE_1:
				if (debugKeys)
				{
					yaw+=5;
					Log.e("CALC","increased yaw: "+yaw);
					overlayView.invalidate();
				}
				break;
			case KeyEvent.KEYCODE_2:
				if (debugKeys)
				{
					yaw-=5;
					overlayView.invalidate();
					Log.e("CALC","reduced yaw: "+yaw);
				}
				break;
			case KeyEvent.KEYCODE_3:
				if (debugKeys)
				{
					pitch-=2;
					overlayView.invalidate();
					Log.e("CALC","reduced pitch: "+pitch);
				}
				break;
			case KeyEvent.KEYCODE_4:
				if (debugKeys)
				{
					pitch+=2;
					overlayView.invalidate();
					Log.e("CALC","increased pitch: "+pitch);
				}
				break;
			case KeyEvent.KEYCODE_5:
				if (debugKeys)
				{
					roll-=5;
					overlayView.invalidate();
					Log.e("CALC","reduced roll: "+roll);
				}
				break;
			case KeyEvent.KEYCODE_6:
				if (debugKeys)
				{
					roll+=5;
					overlayView.invalidate();
					Log.e("CALC","increased roll: "+roll);
				}
				break;
	        case KeyEvent.KEYCODE_DPAD_UP:
	        	if (wikitudeApplication.sliderVisible)
	        	{
	        		// Slider steps by 3. Near the top it snaps to 100. Example: 96 goes to 99,
	        		// then 99 goes to 100. Without the slider, both vertical keys call
	        		// navigateSelection with the RIGHT code.
	        		if (this.sliderView.getValue() < this.sliderView.getMaxValue()-3)
	            	{
	        			this.sliderView.setValue(this.sliderView.getValue()+3);
	            	}
	        		else if (this.sliderView.getValue() < this.sliderView.getMaxValue())
	            	{
	        			this.sliderView.setValue(100);
	            	}
	        	}
	        	else
	        	{
		        	navigateSelection(KeyEvent.KEYCODE_DPAD_RIGHT);	        	
	        	}
	        	break;
	        case KeyEvent.KEYCODE_DPAD_DOWN:        	    
	        	if (wikitudeApplication.sliderVisible)
	        	{
		        	// Values of 2 or below are left as they are, so 3 steps to 0 and the value
		        	// never goes negative.
		        	if (this.sliderView.getValue() > 2)
		        	{
		        		this.sliderView.setValue(this.sliderView.getValue()-3);
		        	}        	        	
	        	}
	        	else
	        	{
		        	navigateSelection(KeyEvent.KEYCODE_DPAD_RIGHT);	        	        		
	        	}
	        	break;
	        case KeyEvent.KEYCODE_DPAD_LEFT:  
	        	navigateSelection(KeyEvent.KEYCODE_DPAD_LEFT);	        	
	        	break;
	        case KeyEvent.KEYCODE_DPAD_RIGHT:
	        	navigateSelection(KeyEvent.KEYCODE_DPAD_RIGHT);	        	        		        	
	        	break;	        
	        case KeyEvent.KEYCODE_DPAD_CENTER:
	        case KeyEvent.KEYCODE_D:
	        	// With no points, the key is consumed and nothing happens. With a location and a
	        	// selected marker, the first press turns on the distance display and a second
	        	// press opens the detail screen.
	        	if (wikitudeApplication.getPoints() == null ||
	        		wikitudeApplication.getPoints().size() == 0)
	            {
	            	// no poi to show
	            	return true;
	            }	        	
	        	if (wikitudeApplication.isPlaceSelected())
	        	{
					wikitudeApplication.setHiddenPoints(null);
		        	if (overlayView.hasSelectedMarker())
		        	{
                    	if (!wikitudeApplication.isShowDistance())
                    	{
        					wikitudeApplication.setShowDistance(true);
                    	}
                    	else
                    	{
                    		openSelectedPoiDetail();
                    	}
		        	}
		        	return true;
	        	}
	        	break;
	        case KeyEvent.KEYCODE_H:
	        {
	        	Intent intent = new Intent(this, WikitudeInfo.class);
	        	intent.putExtra("type","help_text_cam");
	        	startActivityForResult(intent, 0);
	        	break;
	        }
	        case KeyEvent.KEYCODE_N:
	        	wikitudeApplication.setHiddenPoints(null);
	        	loadPage(true);
	        	break;
	        case KeyEvent.KEYCODE_P:
	        	wikitudeApplication.setHiddenPoints(null);
	        	loadPage(false);
	        	break;
	        case KeyEvent.KEYCODE_S:
	        	wikitudeApplication.setHiddenPoints(null);
	        	startActivity(new Intent(this, WikitudeSimpleSearch.class));
	        	break;
	        case KeyEvent.KEYCODE_V:
	        	wikitudeApplication.setHiddenPoints(null);
	        	startActivity(new Intent(this, WikitudeMap.class));
	        	break;
	        // The superclass result is not used. This method returns false for every key except
	        // the consumed center and D cases.
	        default:
	        	super.onKeyDown(keyCode, event);
	        	break;
		}
		
		return false;
	}    
      	    
    /**
     * Routes clicks the same way onCreateOptionsMenu chose the menu, so the item ids always match
     * the layout that was built.
     */
    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
    
    	boolean handled = false;
  	  
    	if (!((WikitudeApplication) this.getApplication()).isOpenARMode())
	 	{
    		handled = this.handleMapMenuItem(item);
	 	}
    	else
    	{
    		handled = this.handleArMenuItem(item);
    	}
  	  
  	return handled;  
    }

    /**
     * Removes the location listener from all providers and unregisters the overlay from sensors,
     * each in its own try so that one failure does not skip the other.
     */
    @Override
    protected void onPause() {
  	  super.onPause();
  	  
  	  try
  	  {
  		  LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
  		  locationManager.removeUpdates(locationListener);  
  	  }
  	  catch (Exception e)
  	  {
  	  }
  	
  	  try
  	  {
           ((SensorManager)getSystemService(Context.SENSOR_SERVICE)).unregisterListener(overlayView);
  	  }
  	  catch (Exception e)
  	  {
  	  }
    }
  
    /**
     * Resets the slider on every resume. Location updates start only when isNearAddress() is false and
     * WikitudeUtil.beamMeMode is false. The overlay registers for accelerometer and magnetic field
     * readings at UI rate, which onPause undoes.
     */
    @Override
  	protected void onResume() {
  	  try
  	  {
  		  super.onResume();
	  	  WikitudeApplication wikitudeApplication = ((WikitudeApplication) this.getApplication());
	  	  hideSlider();

	  	  if (!wikitudeApplication.isNearAddress() && !WikitudeUtil.beamMeMode)
	  	  {
	  		  startLocationUpdates(wikitudeApplication.getLastLocation());
	  	  }
	  	  
          ((SensorManager)getSystemService(Context.SENSOR_SERVICE)).registerListener(overlayView,
                  SensorManager.SENSOR_ACCELEROMETER | SensorManager.SENSOR_MAGNETIC_FIELD,
                  SensorManager.SENSOR_DELAY_UI);
  	  }
  	  catch (Exception e)
  	  {
  	  }
    }
	
	/**
	 * Clears the touch flag that onSliderPressed set when the slider is released.
	 */
	@Override
    public void onSliderReleased(VerticalSlider slider) {
		sliderTouched = false;
		
	}
}
