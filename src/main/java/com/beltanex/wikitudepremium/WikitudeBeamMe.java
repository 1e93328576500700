/*
 * Runs a start screen that loads stored preferences into the shared application object, wires its
 * buttons, spinner and selection dialogs, and keeps a location listener registered only while the
 * screen is in the foreground. onCreate and every configuration change re-inflate the layout and
 * call initialize. initialize reads the settings store, falls back to SIM-country defaults, builds
 * the error toasts and loads a GeomagModelReader from the assets. onResume sets the shared
 * beamMeMode flag and registers a fresh LocationUpdateListener2. onPause and onDestroy remove that
 * listener, and onDestroy also clears simple mode and the flag. The options menu and the dialogs
 * with ids 3, 4 and 5 lead to other screens or edit the SearchFilter selections.
 */
package com.beltanex.wikitudepremium;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.location.Criteria;
import android.location.LocationManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;

import unnamed.SearchFilter;
import unnamed.ShowDialog4ClickListener;
import unnamed.ShowDialog5ClickListener;
import unnamed.OpenSecuritySettingsListener;
import unnamed.ContactWikitudeClickListener;
import unnamed.CancelBeamMeDialogListener;
import unnamed.BeamMeCheckListener;
import unnamed.IgnoreBeamMeDialogListener;
import unnamed.CategoryChoiceListener;
import unnamed.DismissBeamMeDialogListener;
import unnamed.GeomagModelReader;
import unnamed.CurrentLocationHandler;
import unnamed.SettingsStore;
import unnamed.LocationUpdateListener2;

public class WikitudeBeamMe extends Activity {
	
	protected int categoryIndex = -1;
	protected int providerIndex = -1;
	
	protected final String[] interestingPlaces = {"Empire State Building", "Golden Gate Bridge", "Sidney Opera House", "London Eye", "Eiffel Tower"};
	
	public Activity activity;
	protected Button chooseCategoryButton;
	protected Button chooseProvidersButton;
	protected TextView gpsStatusView;
	
	public Spinner placeSpinner;
	
	public Button mapButton;
	public Button camButton;
	public Button listButton;
	
	protected Toast noLocationToast;
	public Toast noConnectionToast;
	public Toast invalidXmlToast;
	public Toast couldNotParseToast;
	public Toast activityNotFoundToast;
	public Toast noPlaceMarkToast;
	public Toast wrongSearchParametersToast;
	public Toast wrongSearchAddressToast;
	public Toast unknownErrorToast;
	public Toast gpsInaccurateToast;	
	public ProgressDialog progressDialog;
	
	// initialize the button listeners
	protected View.OnClickListener chooseCategoryListener = new ShowDialog5ClickListener(this);
	protected View.OnClickListener chooseProvidersListener = new ShowDialog4ClickListener(this);
	/**
	 * One listener object is attached to all three view buttons (cam, map and list) in initialize.
	 */
	protected View.OnClickListener viewSwitchListener = new ContactWikitudeClickListener(this);
	
	/**
	 * Initialize global variables.
	 */
	private void initialize()
	{
		WikitudeApplication app = ((WikitudeApplication)getApplication());
	
		// read default settings
		SettingsStore db = null;
		// Any exception while reading settings is logged and skipped, so the rest of initialize
		// still wires the UI. The finally block closes the store in every case.
		try
		{
			db = new SettingsStore(this);
			
			// read the automatic reload switch
			int autoReload = db.getIntSetting("AUTOMATIC_RELOAD");
			// AUTOMATIC_RELOAD: 0 turns reload off and any positive value turns it on. A negative
			// value, which the code treats as the first start, also turns it on, writes 1 back so
			// the welcome screen appears only once, and opens the info screen with type welcome.
			if (autoReload==0)
			{
				app.setAutoReload(false);
			}
			else
			{
				app.setAutoReload(true);
				
				// display the welcome screen
				if (autoReload<0)
				{
					// it is the first app start
					// remember the state
					db.putIntSetting("AUTOMATIC_RELOAD", 1);
					// display welcome screen
					Intent welcomeIntent = new Intent(this, WikitudeInfo.class);
					welcomeIntent.putExtra("type", "welcome");
					startActivityForResult(welcomeIntent, 0);
				}
			}
			
			// read, how many items we should display per page
			int resultsPerPage = db.getIntSetting("ITEMS_PER_PAGE");
			// Values of zero or below leave the application's current page size as it is; the
			// search distance below follows the same rule.
			if (resultsPerPage>0)
				app.setMaxResults(resultsPerPage);
			
			// read, how far away we are willing to search for points of interest
			int distance = db.getIntSetting("DISTANCE_TO_SEARCH");
			if (distance>0)
				app.setSearchDistance(distance);
			
			// read, which metric system we prefer for displaying distances
			try
			{
				int metric = db.getIntSetting("METRIC_SYSTEM");
				// METRIC_SYSTEM -1 takes the units from the SIM country: us or usa gives Miles,
				// anything else gives Meters. A value of 1 gives Meters and every other value
				// gives Miles. Any exception in this block falls back to Meters.
				if (metric==-1)
				{
					// read from SIM card
					TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE); 
					if (telephonyManager.getSimCountryIso().toLowerCase().equals("us") || telephonyManager.getSimCountryIso().toLowerCase().equals("usa"))
					{
						app.setDistanceUnit("Miles");						
					}
					else
					{
						app.setDistanceUnit("Meters");
					}
				}
				else if (metric==1)
				{
					app.setDistanceUnit("Meters");
				}
				else
				{
					// imperial units
					app.setDistanceUnit("Miles");
				}
			} catch (Exception e) {app.setDistanceUnit("Meters");}
			
			// store everywhere the default values of our UI elements
			SearchFilter.setProviders(this.getResources().getStringArray(R.array.contentProviderValues));
			SearchFilter.setCategories(this.getResources().getStringArray(R.array.categories));
			
			// load language filter
			try
			{
				String language = db.getStringSetting("LANGUAGES");
				// A stored non-empty LANGUAGES value wins. Otherwise the tag comes from the
				// lowercased SIM country: for example AT becomes at and yields |de, fr yields
				// |fr|en, and an empty or unlisted code yields |en. Any exception in this block
				// also yields |en.
				if (language!=null && !language.equals(""))
				{
					app.setLanguageTag(language);
				}
				else
				{
					// check for native language of SIM card					
					TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
					String countryCode = telephonyManager.getSimCountryIso().toLowerCase();
							
					if (countryCode!=null && !countryCode.equals(""))
					{
						if (countryCode.equals("de") ||
								countryCode.equals("ch") ||
								countryCode.equals("at") ||
								countryCode.equals("li") ||
								countryCode.equals("lu") )
							app.setLanguageTag("|de");
						else if (countryCode.equals("nl"))
							app.setLanguageTag("|nl");
						else if (countryCode.equals("pl"))
							app.setLanguageTag("|pl");
						else if (countryCode.equals("cz"))
							app.setLanguageTag("|cz");
						else if (countryCode.equals("fr"))
							app.setLanguageTag("|fr|en");
						else 
							app.setLanguageTag("|en");
					}
					else
					{
						// no SIM card, set English as default
						app.setLanguageTag("|en");
					}
				}
				db.putStringSetting("LANGUAGES", language);
					
			} catch (Exception e) {app.setLanguageTag("|en");}
		}
		catch (Exception ex)
		{
			// A failure here is only logged, and the application keeps whatever values were set
			// before the exception.
			Log.e("WikitudeDBProvider", ex.toString());
		}
		finally
		{
			try
			{
				db.close();
			}
			catch(Exception ex)
			{
				Log.e("WikitudeDBProvider", ex.toString());
			}
		}		
	
		// The views are looked up here, so initialize must run after setContentView; otherwise
		// findViewById returns null and the setOnClickListener calls throw.
		camButton =  (Button)findViewById(R.id.camButton);
		camButton.setOnClickListener(viewSwitchListener);
		
		mapButton =  (Button)findViewById(R.id.mapButton);
		mapButton.setOnClickListener(viewSwitchListener);
		
		listButton =  (Button)findViewById(R.id.listButton);
		listButton.setOnClickListener(viewSwitchListener);
		
		// initialize the spinner with the default values
		placeSpinner =  (Spinner)findViewById(R.id.category);
		// The spinner is filled from the interestingPlaces string array resource, not from the
		// interestingPlaces field, using the platform's simple spinner layouts.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.interestingPlaces, android.R.layout.simple_spinner_item);		
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		placeSpinner.setAdapter(adapter);
		
		// get the reference for the buttons 
		chooseProvidersButton = (Button)findViewById(R.id.cmd_chose_providers);
		chooseProvidersButton.setOnClickListener(chooseProvidersListener);
		
		chooseCategoryButton = (Button)findViewById(R.id.cmd_choose_category);
		chooseCategoryButton.setOnClickListener(chooseCategoryListener);
			
		// GPS status label
		gpsStatusView = (TextView)findViewById(R.id.gps_status);
		
		// These two values are reset on every initialize, including after a configuration change.
		app.distancePercent = 100;
		app.maxDistance = -1.0;
		
		// The toasts are created up front and kept in fields, most of them public, so they can
		// later be shown with show() without being rebuilt. Each initialize replaces all of them.
		noLocationToast = Toast.makeText(this, R.string.error_text_noLocationError1, Toast.LENGTH_LONG);
		noConnectionToast = Toast.makeText(this, R.string.error_text_noWikitudeConnectionError2, Toast.LENGTH_LONG);
		invalidXmlToast = Toast.makeText(this, R.string.error_text_invalidXMLError3, Toast.LENGTH_LONG);
		couldNotParseToast = Toast.makeText(this, R.string.error_text_couldNotParseXML4, Toast.LENGTH_LONG);
		activityNotFoundToast = Toast.makeText(this, R.string.error_text_activityNotFound5, Toast.LENGTH_LONG);
		noPlaceMarkToast = Toast.makeText(this, R.string.error_text_noPlaceMarkFound6, Toast.LENGTH_LONG);
		wrongSearchParametersToast = Toast.makeText(this, R.string.error_text_wrongSearchParameters7, Toast.LENGTH_LONG);
		wrongSearchAddressToast = Toast.makeText(this, R.string.error_text_wrongSearchAddress8, Toast.LENGTH_LONG);
		unknownErrorToast = Toast.makeText(this, R.string.error_text_unknownError9, Toast.LENGTH_LONG);
		gpsInaccurateToast = Toast.makeText(this, R.string.error_text_gpsInAccurate10, Toast.LENGTH_LONG);
	
		activity = this;
		
		try {
			// The WMM.COF asset is streamed into a GeomagModelReader, loaded, given a
			// CurrentLocationHandler listener and stored on the application. If any step throws,
			// the error is only logged and setGeomagModel is not called.
			InputStream is = getAssets().open("WMM.COF", AssetManager.ACCESS_STREAMING);
			GeomagModelReader reader = new GeomagModelReader("");
			reader.setInputStream(is);
			reader.load("wikitude");
			reader.addListener(new CurrentLocationHandler());
			app.setGeomagModel(reader);
		} catch (Exception e) {
			Log.e("LocationInitApp", e.getMessage());
		}	
	
	}

	/**
	 * The layout must be set before initialize, because initialize looks up its views.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);				
		setContentView(R.layout.beam_me);
		
		initialize();
	}
	
	/**
	 * Re-inflates the layout for the new configuration and repeats initialize, so the settings are
	 * read again and every view field, listener binding and toast is rebuilt against the new
	 * views.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);	
		setContentView(R.layout.beam_me);
		
		initialize();
	}
	
	public static void refreshStatus(WikitudeBeamMe beamMe) {
		beamMe.performNothing();	
	}

	private void performNothing() {
		// intentionally empty
	}

	/**
	 * Builds dialog 3 (location settings prompt with OK and Cancel), dialog 4 (provider
	 * multi-choice) and dialog 5 (category multi-choice); any other id returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		AlertDialog.Builder builder;
		switch(id) {
		case 3:
			builder = new AlertDialog.Builder(this);
			dialog = builder.setIcon(R.drawable.icon_simplesearch)
	        .setTitle(R.string.error_text_location_settings_needed)
	        .setMessage(R.string.error_text_location_settings_needed_text)
	        .setPositiveButton(R.string.ok, new OpenSecuritySettingsListener(this))
	        .setNegativeButton(R.string.cancel, new CancelBeamMeDialogListener(this))
	        .create();
			break;
		case 4:
			builder = new AlertDialog.Builder(this);
		    // The checked-items array must hold one entry for each item in the contentProviders
		    // array; the same rule applies to categorySelected and the categories array in dialog
		    // 5.
		    dialog = builder.setMultiChoiceItems(R.array.contentProviders, SearchFilter.providerSelected, new BeamMeCheckListener(this))
		    .setPositiveButton(R.string.ok, new IgnoreBeamMeDialogListener(this))
		    .create();
			break;
		case 5:
			builder = new AlertDialog.Builder(this);
		    dialog = builder.setMultiChoiceItems(R.array.categories, SearchFilter.categorySelected, new CategoryChoiceListener(this))
		    .setPositiveButton(R.string.ok, new DismissBeamMeDialogListener(this))
		    .create();
			break;
		}	
		
		return dialog;
	}

	/**
	 * Item ids 0 to 3 must stay in step with the cases handled in onOptionsItemSelected.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
				
		menu.add(Menu.NONE, 0, 0, R.string.menu_settings); 
		menu.add(Menu.NONE, 1, 1, R.string.simple_search_str);
		menu.add(Menu.NONE, 2, 2, R.string.menu_help);
		menu.add(Menu.NONE, 3, 3, R.string.menu_about);

		menu.findItem(0).setIcon(R.drawable.icon_settings);
		menu.findItem(1).setIcon(R.drawable.icon_simplesearch);
		menu.findItem(2).setIcon(R.drawable.icon_help);
		menu.findItem(3).setIcon(R.drawable.icon_about);

		return true;  
	}

	/**
	 * Removes the location listener if one was stored, then turns off simple mode and clears
	 * beamMeMode. Any exception is logged rather than rethrown.
	 */
	@Override  
	protected void onDestroy() {
		try
		{
			super.onDestroy();						
			// Remove the listener you previously added
			if (locationListener != null)
			{
				LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				locationManager.removeUpdates(locationListener);
				Log.d("LocationInitApp", "client onDestroy mLocationListener removed");
			}
			// no simple mode anymore
			((WikitudeApplication)getApplication()).setSimpleMode(false);	
			WikitudeUtil.beamMeMode = false;		
		}
		catch (Exception e)
		{
			Log.e("LocationInitApp", e.getMessage());
		}
	}
	
	/**
	 * This field is null until the first onResume. Each onResume stores a new listener here, and
	 * onPause and onDestroy unregister it from the LocationManager.
	 */
	private LocationUpdateListener2 locationListener;

	@Override  
	public boolean onOptionsItemSelected(MenuItem item) { 
		switch (item.getItemId()) {
		case 0: // Settings
			Intent settingsIntent = new Intent(this, WikitudeSettings.class);
			startActivity(settingsIntent);			
			return true;  
		case 1: // SimpleSearch
			Intent searchIntent = new Intent(this, WikitudeSimpleSearch.class);
			// Clears the shared beamMeMode flag before leaving for the search screen; onResume
			// sets it again when this screen returns to the front.
			WikitudeUtil.beamMeMode = false;
			startActivity(searchIntent);
			return true;
		case 2: // Help
			Intent helpIntent = new Intent(this, WikitudeInfo.class);
			helpIntent.putExtra("type", "help_text_start");
			startActivityForResult(helpIntent, 0);			
			return true;			
		case 3: // Info
			Intent infoIntent = new Intent(this, WikitudeInfo.class);
			infoIntent.putExtra("type", "about");
			startActivityForResult(infoIntent, 0);			
			return true;			
		}

		// Ids not handled above return false, which leaves the item to the framework's default
		// handling.
		return false;
	}
	
	/**
	 * Stops location updates while the screen is hidden. The listener removed here is the one
	 * registered by the latest onResume.
	 */
	@Override
	protected void onPause() {
		try{
			super.onPause();
			if (locationListener != null)
			{
				// Remove the listener you previously added
				LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				locationManager.removeUpdates(locationListener);		
				Log.d("LocationInitApp", "client onPause mLocationListener removed");
			}
		}
		catch (Exception e)
		{
			Log.e("LocationInitApp", e.getMessage());
		}
	}

	
	@Override
	protected void onResume() {
		try
		{
			super.onResume();
			WikitudeApplication app = ((WikitudeApplication)getApplication());	
			// Set on every resume, so the flag is true whenever this screen is in front.
			WikitudeUtil.beamMeMode = true;
			
			// location updates, as the search screen registers its own
			locationListener = new LocationUpdateListener2(this);
			LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			// Uses the provider that WikitudeUtil picks for fine accuracy, asking for a minimum
			// time of 20000 ms and a minimum distance of 50 m between updates. A failure is only
			// logged.
			locationManager.requestLocationUpdates(WikitudeUtil.getBestProvider(locationManager, Criteria.ACCURACY_FINE), 20000L, 50.0f, locationListener);
		}
		catch (Exception e)
		{
			Log.e("LocationInitApp", e.getMessage());
		}
	}	
}
