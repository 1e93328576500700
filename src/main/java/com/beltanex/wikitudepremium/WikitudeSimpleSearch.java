/*
 * The start screen of the simple search. It loads saved settings from SettingsStore into the
 * shared WikitudeApplication object, binds the view buttons and dialogs to listener classes, and
 * shows the location status. onCreate sets the layout and then calls initialize, which needs the
 * views to exist. initialize reads auto reload, page size, distance, unit and content languages,
 * builds the error toasts and loads a geomagnetic model from an asset. onResume registers location
 * listeners, and onPause and onDestroy remove them. Provider and category choices live in static
 * SearchFilter arrays that the dialogs with ids 4 and 5 edit. Static helpers let the listener
 * classes refresh the status line, the buttons and the selections.
 */
package com.beltanex.wikitudepremium;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.beltanex.wikitudepremium.openar.GetCurrentLocation;

import java.io.InputStream;
import java.util.List;

import unnamed.SearchFilter;
import unnamed.GeomagModelReader;
import unnamed.CurrentLocationHandler;
import unnamed.SimpleSearchDialogListener;
import unnamed.SettingsStore;
import unnamed.LocationListenerImpl;
import unnamed.SearchDialogListener;
import unnamed.SearchCategoryListener;
import unnamed.SearchRetryListener;
import unnamed.SearchOptionListener;
import unnamed.SearchDialogNoOpListener;
import unnamed.SecuritySettingsListener;
import unnamed.SearchClickListener;
import unnamed.SearchOpenListener;

public class WikitudeSimpleSearch extends Activity { 


	/**
	 * This is static, so every instance shares it; the only writer is setLastSearchEndTime.
	 */
	private static Long lastSearchEndTime = null;
	private final boolean locationEnabled = false;

	public EditText searchTermField;
	protected Button chooseProvidersButton;
	protected Button chooseCategoryButton;
	public Button camButton;
	public Button mapButton;
	public Button listButton;

	/**
	 * Set to this in initialize, so listener classes can reach the activity.
	 */
	public Activity activity;

	protected int lastProviderIndex = -1;
	protected int lastCategoryIndex = -1;
	protected Toast noLocationToast;
	public Toast noConnectionToast;
	public Toast invalidXmlToast;
	public Toast parseErrorToast;
	public Toast activityNotFoundToast;
	public Toast noPlaceMarkToast;
	public Toast wrongParametersToast;
	public Toast wrongAddressToast;
	public Toast unknownErrorToast;

	public Toast inaccurateGpsToast;
	/**
	 * Created anew on each onResume and removed in onPause and onDestroy; it stays null until the
	 * first resume.
	 */
	private LocationListenerImpl locationListener;

	protected TextView gpsStatusView; 
	/**
	 * Keeps the provider dialog built for id 4 in onCreateDialog.
	 */
	private AlertDialog contentProviderDialog = null;
	
	
	private void initialize() {
		
		WikitudeApplication app = (WikitudeApplication)this.getApplication();
		SettingsStore settingsStore = null;
		try {
			// The store is closed in the finally block. If this constructor throws, settingsStore
			// stays null, and the close call fails and is logged there.
			settingsStore = new SettingsStore(WikitudeSimpleSearch.this);

			// user saved settings
			int autoReload = settingsStore.getIntSetting("AUTOMATIC_RELOAD");
			// A value of 0 turns auto reload off and any other value turns it on. A negative value
			// also stores 1, so the welcome screen below opens only while the setting is still
			// negative.
			if(autoReload==0) {
				app.setAutoReload(false);
			} else {
				app.setAutoReload(true);
				if(autoReload<0) {
					settingsStore.putIntSetting("AUTOMATIC_RELOAD", 1);
					Intent intent = new Intent(WikitudeSimpleSearch.this, WikitudeInfo.class);
					intent.putExtra("type", "welcome");
					startActivityForResult(intent, 0);
				}
			}

			
			
			int itemsPerPage = settingsStore.getIntSetting("ITEMS_PER_PAGE");
			// Zero or negative stored values leave the application's current page size and
			// distance unchanged.
			if(itemsPerPage>0) {
				app.setMaxResults(itemsPerPage);
			} 
			
			int distance = settingsStore.getIntSetting("DISTANCE_TO_SEARCH");
			if(distance>0) {
				app.setSearchDistance(distance);
			} 
			
			  
			try {
				int metricSystem = settingsStore.getIntSetting("METRIC_SYSTEM");
				// A value of -1 chooses by SIM country, 1 chooses "Meters", and any other value
				// chooses "Miles". For example, a SIM country "US" lowercases to "us" and gives
				// "Miles". Any exception here, such as a null country, falls back to "Meters".
				if(metricSystem==-1) {
					//set proposal by country
					TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
					String country = telephonyManager.getSimCountryIso().toLowerCase(); 
					if(country.equals("us") || country.equals("usa")) {
						app.setDistanceUnit("Miles");
					}
					else {
						app.setDistanceUnit("Meters");
					}
				}  
				else if(metricSystem==1) {
					app.setDistanceUnit("Meters");
				}
				else {
					app.setDistanceUnit("Miles");
				}
				
			} catch(Exception e) {
				app.setDistanceUnit("Meters");
			}
			// Provider and category names from the resources go into SearchFilter's static state,
			// which the dialogs and updateSearchButtons read.
			String[] providers = getResources().getStringArray(R.array.contentProviderValues);
			SearchFilter.setProviders(providers);
			
			String[] categories = getResources().getStringArray(R.array.categories);
			SearchFilter.setCategories(categories);
			
			
			try {

				String languages = settingsStore.getStringSetting("LANGUAGES");
				// load language settings
				if(languages==null || languages.equals("") ) {
					// load default
					// more compicated then simply reading the Country, as Switzerland has many languages, but we use here POI with German.
					TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
					String country = telephonyManager.getSimCountryIso().toLowerCase(); 
					if(country!=null && !country.equals("")) {
						if(country.equals("de") || country.equals("ch") || country.equals("at") || country.equals("li") || country.equals("lu") ) {
							app.setLanguageTag("|de");
							
						}
						else if(country.equals("nl") ) {
							app.setLanguageTag("|nl");
						}
						else if(country.equals("pl")) {
							app.setLanguageTag("|pl");
						}
						else if(country.equals("cz")) {
							app.setLanguageTag("|cz");
						}
						else if(country.equals("fr")) {
							app.setLanguageTag("|fr|en");
						}
						else {
							app.setLanguageTag("|en");
						}
					}
					else {
						app.setLanguageTag("|en");
					}
				} else {
					app.setLanguageTag(languages);
				}
				// This writes back the value that was read, not the derived tag, so an empty
				// setting stays empty and the country default is worked out again on each
				// initialize.
				settingsStore.putStringSetting("LANGUAGES", languages);

				
			} catch(Exception e) {
				// Any failure while reading languages falls back to "|en".
				app.setLanguageTag("|en");
			} 
			
		} catch(Exception e) {
			Log.e("WikitudeDBProvider", e.toString());
		} finally {
			try {
				settingsStore.close();
			} catch(Exception e) {
				Log.e("WikitudeDBProvider", e.toString());
			}
		}
		
		
		
		
		// Leaving beam-me mode here means every rebuild of this screen clears it.
		WikitudeUtil.beamMeMode = false;
		searchTermField = ( EditText ) findViewById(R.id.search_term);

		
	
		
		camButton = (Button) findViewById( R.id.camButton);
		// All three view buttons share one listener. Field initializers run at construction, so
		// viewSwitchListener is already set even though it is declared further down.
		camButton.setOnClickListener(viewSwitchListener);
		
		mapButton = (Button) findViewById( R.id.mapButton );
		mapButton.setOnClickListener(viewSwitchListener);
		
		listButton = (Button) findViewById( R.id.listButton );
		listButton.setOnClickListener(viewSwitchListener);
		
		chooseProvidersButton = (Button) findViewById( R.id.cmd_chose_providers );
		chooseProvidersButton.setOnClickListener(providerButtonListener);
		
		chooseCategoryButton = (Button) findViewById( R.id.cmd_choose_category );
		chooseCategoryButton.setOnClickListener(categoryButtonListener);
		
		
		gpsStatusView = (TextView) findViewById( R.id.gps_status );
		
		// These are reset on every initialize, including after a configuration change.
		app.distancePercent = 100;
		app.maxDistance = -1.0;
		
		noLocationToast = Toast.makeText(this, R.string.error_text_noLocationError1, Toast.LENGTH_LONG);
		noConnectionToast = Toast.makeText(this, R.string.error_text_noWikitudeConnectionError2, Toast.LENGTH_LONG);
		invalidXmlToast = Toast.makeText(this, R.string.error_text_invalidXMLError3, Toast.LENGTH_LONG);
		parseErrorToast = Toast.makeText(this, R.string.error_text_couldNotParseXML4, Toast.LENGTH_LONG);
		activityNotFoundToast = Toast.makeText(this, R.string.error_text_activityNotFound5, Toast.LENGTH_LONG);
		noPlaceMarkToast = Toast.makeText(this, R.string.error_text_noPlaceMarkFound6, Toast.LENGTH_LONG);
		wrongParametersToast = Toast.makeText(this, R.string.error_text_wrongSearchParameters7, Toast.LENGTH_LONG);
		wrongAddressToast = Toast.makeText(this, R.string.error_text_wrongSearchAddress8, Toast.LENGTH_LONG);
		unknownErrorToast = Toast.makeText(this, R.string.error_text_unknownError9, Toast.LENGTH_LONG);
		inaccurateGpsToast = Toast.makeText(this, R.string.error_text_gpsInAccurate10, Toast.LENGTH_LONG);
		
		activity = this;
		try {

		      InputStream is;
		      // The WMM.COF asset is streamed into a GeomagModelReader, which is then stored on
		      // the application. Any failure is only logged, and the model stays unset.
		      is=this.getAssets().open("WMM.COF", AssetManager.ACCESS_STREAMING);
		      
		      GeomagModelReader modelReader = new GeomagModelReader("");
		      modelReader.setInputStream(is);
		      modelReader.load("wikitude");
		      modelReader.addListener(new CurrentLocationHandler());
		      app.setGeomagModel(modelReader);		      

		} catch (Exception e) 
		{
		      Log.e("LocationInitApp", e.getMessage());
		}

	
	}
	
	private void startLocationUpdates(Location lastLocation) {

		try {
			WikitudeApplication app = (WikitudeApplication) getApplication();
			LocationManager locationManager = (LocationManager)
	        	getSystemService(LOCATION_SERVICE);
			
			locationListener = new LocationListenerImpl(this, null);
			
			// Updates from the fine provider arrive at most every 20000 ms or after 50 m of
			// movement.
			String provider = WikitudeUtil.getBestProvider(locationManager,Criteria.ACCURACY_FINE);
			
			app.setLocationProvider(provider);
			
			
			locationManager.requestLocationUpdates(provider, 20000L, 50.0f, locationListener);

			Log.d("LocationInitApp", "client initLocation mLocationListener added");
        	
			
        	LocationProvider locationProvider = locationManager.getProvider(provider);
        	
        	
			Location last = locationManager.getLastKnownLocation(locationProvider.getName());
			
			// A fix older than 5 minutes (300000 ms) triggers GetCurrentLocation.updateLocation,
			// and then the last known location is read again.
			if ( last!=null && last.getTime() < (System.currentTimeMillis()-1000*60*5)) {
				GetCurrentLocation.updateLocation(app);
				last = locationManager.getLastKnownLocation(locationProvider.getName());

				System.out.println((last.getTime()-System.currentTimeMillis()));  
			}
			
			// If there is still no fix or only a stale one, the coarse provider is registered too,
			// unless it is the same one, and it becomes the application's recorded provider.
			if(last==null || (last!=null && System.currentTimeMillis()-last.getTime()>1000*60*5)) {
				 
				String coarseProvider = WikitudeUtil.getBestProvider(locationManager,Criteria.ACCURACY_COARSE);
				
				if(!coarseProvider.equals(provider)) {
					locationManager.requestLocationUpdates(coarseProvider, 20000L, 50.0f, locationListener);
				}
	        	
	        	app.setLocationProvider(coarseProvider);

			}
			
			// Any exception above, such as a null provider name, skips to the log, and the status
			// text is not refreshed.
			this.updateStatusText();
	} catch(Exception e) 
	{
	      Log.e("LocationInitApp", e.getMessage());
	}

	
	}
	
	/**
	 * The static wrappers give listener classes access to the private refresh methods of a given
	 * instance.
	 */
	public static void refreshStatus(WikitudeSimpleSearch search) {
		search.updateStatusText();
	}

	public static void setLastSearchEndTime(Long lastSearchEndTime) {
		WikitudeSimpleSearch.lastSearchEndTime = lastSearchEndTime;
	}
	
	/** Enables or disables the search buttons. */
	private void setButtonsEnabled(boolean enabled) {
		mapButton.setEnabled(enabled);
		listButton.setEnabled(enabled);
		camButton.setEnabled(enabled);
	}
	
	private void updateSearchButtons() {
		// Categories are checked before providers, so at most one toast shows, and both missing
		// gives the category message.
		if (SearchFilter.noCategorySelected()) {
			setButtonsEnabled(false);
			Toast.makeText(this, R.string.noSelectedCategory,Toast.LENGTH_LONG).show();
		} else if (SearchFilter.noProviderSelected()) {
			setButtonsEnabled(false);
			Toast.makeText(this, R.string.noSelectedProvider,Toast.LENGTH_LONG).show();
		} else {
			setButtonsEnabled(true);
		}
	}

	protected View.OnClickListener providerButtonListener = new SearchOpenListener(this);

	public static void resetSelections(WikitudeSimpleSearch search) {
		search.onSelectionReset();
	}
	
	private void onSelectionReset() {
	}
	
	/**
	 * Shows the location accuracy and the current position in the status line.
	 */
	private void updateStatusText() {
		
		WikitudeApplication app = (WikitudeApplication) getApplication();
		
		// An empty quality text is replaced with the "initializing" string so the accuracy line
		// never shows a blank.
		if (app.locationQualityText==null || app.locationQualityText.equals("")) {
			app.locationQualityText = getString(R.string.initializing);
		}
		GeoPoint center = app.getMapCenter();
		
		// Without a map center the method returns, and the status view keeps its earlier text.
		if(center == null) {
			return;
		}
		
		// For a non-GPS provider, the system's allowed-providers setting decides whether to add
		// the hint that a GPS signal is being sought.
		if(!"gps".equals(app.getLocationProvider())) {

			String locationProviders = Settings.System.getString(
                    getContentResolver(),
                    Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
			if(locationProviders==null || locationProviders.indexOf("gps")<=-1) {
				gpsStatusView.setText(getString(R.string.location_accuracy )+": "+ app.locationQualityText + ". ");
			}
			else {
				gpsStatusView.setText(getString(R.string.location_accuracy )+": "+ app.locationQualityText + ". " + getString(R.string.trying_to_get_gps_signal_short)); 
			}
		}
		else {
			// With GPS, a quality of -1 adds the "please wait" text. Otherwise, the quality text
			// is shown.
			gpsStatusView.setText(app.locationQuality==-1 ? getString(R.string.location_accuracy )+": "+ app.locationQualityText + ". "+ getString(R.string.please_wait) : getString(R.string.location_accuracy )+": " + (app.getLocationProvider()!=null && app.getLocationProvider().equals("gps") ? app.locationQualityText : "low" )); 
		}
		
		double lat=0, lng=0;
		
		// The coordinates are stored as millionths of a degree, so 48123456 becomes 48.123456.
		lat = center.getLatitudeE6()/1E06;
		lng = center.getLongitudeE6()/1E06; 
		
		
		try {
			
			Geocoder geocoder = new Geocoder(this);
			
			// Only the first reverse-geocoding match is used, and it overwrites the accuracy text
			// set above. An empty result throws at get(0), which sends control to the catch and
			// its raw latitude, longitude and altitude text.
			List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);
			
			Address address = addresses.get(0);
			gpsStatusView.setText(getString(R.string.current_position )+": "+ address.getAddressLine(0)+", " + (address.getLocality()!=null ? address.getLocality()+", " : "")+ address.getCountryName()+"."+"\nProvider: "+app.getLocationProvider()); 
			
		} catch(Exception e) {
			gpsStatusView.setText(getString(R.string.current_position )+": "+ lat + ", " + lng + ", " + app.getAltitude() + "m Provider: "+app.getLocationProvider()); 
		}
		
		
		
	}

	public static	void refreshSearchButtons(WikitudeSimpleSearch search) {			
		search.updateSearchButtons();
	}

	 
	
	protected android.view.View.OnClickListener categoryButtonListener = new SimpleSearchDialogListener(this);
	
	
	
	private void prepareLayout() {
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Rebuilding the layout recreates the search field, so a non-empty term is saved on the
		// application first and put back after initialize.
		if(!searchTermField.getText().toString().equals("")) {
			((WikitudeApplication)getApplication()).setLastTerm(searchTermField.getText().toString());
			setContentView(R.layout.main);
			initialize();
			searchTermField.setText(((WikitudeApplication)this.getApplication()).getLastTerm());
		}
		else {
			setContentView(R.layout.main);
			initialize();
		}
		
	}
	

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setContentView must come before initialize, because initialize looks up views.
		// updateSearchButtons must come after it, because it reads the SearchFilter state that
		// initialize sets.
		prepareLayout();
		setContentView(R.layout.main);
		initialize();
		updateSearchButtons();
		  
		WikitudeApplication app = (WikitudeApplication)getApplication();
		// The hint flag is cleared before the toast, so the hint shows at most once per setting of
		// showBeamMeHint.
		if(app.showBeamMeHint) {
			app.showBeamMeHint = false;
			Toast.makeText(this, getString(R.string.toast_use_beam_me), Toast.LENGTH_LONG).show();
			
		}
	}
	 
	// ******************* MENU ELEMENTS *******************
	
	// Creates the menu items
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// These item ids 0 to 4 are the cases handled in onOptionsItemSelected.
		menu.add(0, 0, 0, R.string.menu_settings).setIcon(R.drawable.icon_settings); 
		menu.add(0, 1, 1, R.string.beam_me).setIcon(R.drawable.icon_beam); 
		menu.add(0, 2, 2, R.string.menu_help).setIcon(R.drawable.icon_help); 
		menu.add(0, 3, 3, R.string.menu_about).setIcon(R.drawable.icon_about); 
		menu.add(0, 4, 4, R.string.menu_adv_search).setIcon(R.drawable.icon_advancedsearch);
		return true;
	}  

	// Handles item selections
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;

		switch (item.getItemId()) {
		case 0:
			intent = new Intent(this, WikitudeSettings.class);
			startActivity(intent);
			return true;
		case 1:
			intent = new Intent(this, WikitudeBeamMe.class);
			// Beam-me mode is set before the activity starts. onResume and initialize clear it
			// again when this screen returns.
			WikitudeUtil.beamMeMode = true;
			startActivity(intent);
			return true;
		case 2:
			intent = new Intent(this, WikitudeInfo.class);
			intent.putExtra("type", "help_text_start");
			startActivityForResult(intent, 0);
			return true;
		case 3:
			intent = new Intent(this, WikitudeInfo.class);
			intent.putExtra("type", "about");
			startActivityForResult(intent, 0);
			return true;
		case 4:
			intent = new Intent(this, WikitudeAdvancedSearch.class);
			startActivity(intent);
			return true;
		}
		return false;
	}
	
	/** Creates the location settings, category and content provider dialogs. */
	@Override
	protected Dialog onCreateDialog(final int id) {
		switch (id) {
		// Id 3 offers to open the location settings through SecuritySettingsListener. Cancel goes
		// to a listener given this activity.
		case 3:
			final AlertDialog locationSettingsDialog = 
			new AlertDialog.Builder( this ).setIcon(R.drawable.icon_simplesearch)
			.setTitle(R.string.error_text_location_settings_needed).setMessage(
					R.string.error_text_location_settings_needed_text).setPositiveButton(
							R.string.ok, new SecuritySettingsListener(this)).setNegativeButton(R.string.cancel,
									new SearchDialogNoOpListener(
											this)).create();
			
			
			return locationSettingsDialog;	
			
		// The dialog's check boxes are bound to SearchFilter.categorySelected, the same static
		// array updateSearchButtons checks.
		case 5:
			final AlertDialog categoryDialog = 
				new AlertDialog.Builder(this)
		            .setMultiChoiceItems(R.array.categories, 
		            		SearchFilter.categorySelected, 
		                    new SearchCategoryListener(this))
		            .setPositiveButton(R.string.ok, new SearchDialogListener(this) ).create();
			return categoryDialog;
		
		// The content-provider dialog works the same way on SearchFilter.providerSelected and
		// keeps a reference in contentProviderDialog.
		case 4:
			contentProviderDialog = 
				new AlertDialog.Builder(this)
		            .setMultiChoiceItems(R.array.contentProviders, 
		            		SearchFilter.providerSelected, 
		                    new SearchOptionListener(this))
		            .setPositiveButton(R.string.ok, new SearchRetryListener(this)).create();
			return contentProviderDialog;
		
		}
		// Any other id returns null, so no dialog is created.
		return null;
		
	}


	@Override
	protected void onDestroy() {
		try {
			
			super.onDestroy();
			// The listener is removed on destroy as well as on pause, and simple mode is turned
			// off on the application.
			if(locationListener!=null) {
				((LocationManager)getSystemService("location")).removeUpdates(locationListener);
				Log.d("LocationInitApp", "client onDestroy mLocationListener removed");
			}
			
			
			WikitudeApplication app = (WikitudeApplication) getApplication();
			app.setSimpleMode(false);
    	} catch(Exception e) 
    	{
    	      Log.e("LocationInitApp", e.getMessage());
    	}

	}
	
	
	@Override
	protected void onPause() {
		try { 
			super.onPause();

			// Removing the listener on each pause pairs with the new listener that onResume
			// registers, so listeners do not pile up across resumes.
			if(locationListener!=null) {
				((LocationManager)getSystemService("location")).removeUpdates(locationListener);
				Log.d("LocationInitApp", "client onPause mLocationListener removed");
			}
			
    	} catch(Exception e) 
    	{
    	      Log.e("LocationInitApp", e.getMessage());
    	}
    	
	}

	@Override
	protected void onResume() {
		try {
			super.onResume();
			
			WikitudeApplication app = (WikitudeApplication) getApplication();
			
			
			Location lastLocation = app.getLastLocation();
			
			
			// Location updates restart on every resume; the last location passed in is not read by
			// startLocationUpdates.
			startLocationUpdates(lastLocation);
	    	
	    	WikitudeUtil.beamMeMode = false;
    	} catch(Exception e) 
    	{
    	      Log.e("LocationInitApp", e.getMessage());
    	}  

	}
	
	
	protected View.OnClickListener viewSwitchListener = new SearchClickListener(this);


	
	
}
