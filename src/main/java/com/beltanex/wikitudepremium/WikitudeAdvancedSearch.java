/*
 * Advanced search screen: it builds a form for search term, category, distance, location source
 * and result view, and wires its buttons and location radio group to listener objects made in the
 * constructor. The form is built by initViews, which runs from onCreate and again after every
 * handled configuration change, so each rotation resets the widgets and the shared distance
 * settings to their defaults. GPS updates run only between onResume and onPause, each time through
 * a new listener. The static enable/disable methods expose the private address toggles, and
 * widgets and error toasts are public fields. Dialog id 4 is the content-provider picker and id 3
 * is the location-settings prompt.
 */
package com.beltanex.wikitudepremium;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import unnamed.AdvancedSearchDialogClickListener;
import unnamed.ChoiceClickListener;
import unnamed.ContactWikitudeClickListener2;
import unnamed.DismissClickListener;
import unnamed.NearAddressToggleListener;
import unnamed.SearchFilter;
import unnamed.SearchMultiChoiceListener;
import unnamed.SecuritySettingsClickListener;
import unnamed.WikitudeLocationListener;

public class WikitudeAdvancedSearch extends Activity {
	protected RadioGroup locationGroup;
	protected RadioButton currentLocationRadio;
	public Spinner categorySpinner;
	public Spinner distanceSpinner;
		
	public EditText searchTermField;
	public EditText addressField;
	public RadioButton asTextRadio;
	public RadioButton inCamRadio;
	protected RadioButton onMapRadio;
	
	public RadioButton nearAddressRadio;
	
	public Activity activity;
	public ProgressDialog progressDialog;
	public Toast connectionErrorToast;
	public Toast invalidXmlToast;
	public Toast parseErrorToast;
	public Toast activityNotFoundToast;
	public Toast noPlaceMarkToast;
	public Toast wrongParametersToast;
	public Toast wrongAddressToast;
	public Toast unknownErrorToast;
	public Toast gpsInaccurateToast;
	
	
	/**
	 * Both start at -1 and are not assigned anywhere in this class.
	 */
	protected int selectedCategory=-1;
	protected int selectedDistance=-1;
	
	
	
	protected RadioGroup.OnCheckedChangeListener checkedChangeListener;
	protected View.OnClickListener searchClickListener;
	protected View.OnClickListener providersClickListener;
	
	protected Button chooseProvidersButton;	
	protected Button searchButton;

	protected Toast noLocationToast;
	protected Toast noProvidersCheckedToast;
	
	/**
	 * Null until the first resume; startLocationUpdates replaces it on every resume, and onPause
	 * and onDestroy unregister it.
	 */
	private WikitudeLocationListener locationListener;
	
	/**
	 * The listeners are created before any view exists and are attached to widgets only later, in
	 * initViews; each one is given this activity.
	 */
	public WikitudeAdvancedSearch() {
		checkedChangeListener =new NearAddressToggleListener(this);
		providersClickListener =new AdvancedSearchDialogClickListener(this);
		searchClickListener =new ContactWikitudeClickListener2(this);		
	}
	
	private void initViews () {
		// Provider values from resources are handed to the static SearchFilter each time the form
		// is built.
		SearchFilter.setProviders(getResources().getStringArray(R.array.contentProviderValues));		
		
     	Spinner categorySpn = (Spinner) findViewById(R.id.category);
    	ArrayAdapter<CharSequence> categoryAdapter = ArrayAdapter.createFromResource(this, R.array.categories, android.R.layout.simple_spinner_item);
    	categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	categorySpn.setAdapter(categoryAdapter);

    	WikitudeApplication appContext=(WikitudeApplication)getApplication();
    	
		// The unit label defaults to kilometres and switches to miles only when the application's
		// unit is exactly "Miles", so a null unit keeps kilometres here.
		String unit = getString(R.string.km);
		if ((appContext.getDistanceUnit()!=null) &&
				appContext.getDistanceUnit().equals("Miles")) {
			unit = getString(R.string.miles);
		}
    	
		
 	    	
		// Nine labels: index 0 is unlimited and indices 1 to 8 are 1, 5, 10, 25, 50, 100, 1000 and
		// 2000, each followed by the unit label; for example, index 3 shows 10 and the unit.
		List<String> distanceLabels = new ArrayList<String>();
    	distanceLabels.add(getString(R.string.unlimited));
    	distanceLabels.add("1 "+unit);
    	distanceLabels.add("5 "+unit);
    	distanceLabels.add("10 "+unit);
    	distanceLabels.add("25 "+unit);
    	distanceLabels.add("50 "+unit);
    	distanceLabels.add("100 "+unit);
    	distanceLabels.add("1000 "+unit);
    	distanceLabels.add("2000 "+unit);
    	
    	Spinner distanceSpn = (Spinner) findViewById(R.id.distance);
    	ArrayAdapter distanceAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, distanceLabels);
    	distanceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	distanceSpn.setAdapter(distanceAdapter);

    	searchTermField = (EditText) findViewById(R.id.search_term);
    	addressField = (EditText) findViewById(R.id.address);
    	// The address box starts disabled because the current-location radio is checked below;
    	// enableAddressInput turns it on.
    	addressField.setEnabled(false);
    	categorySpinner= (Spinner) findViewById(R.id.category);
    	distanceSpinner= (Spinner) findViewById(R.id.distance);
    	
        chooseProvidersButton = (Button) findViewById( R.id.cmd_chose_providers);
        chooseProvidersButton.setOnClickListener(providersClickListener);
        
        searchButton = (Button) findViewById( R.id.cmd_search);
        searchButton.setOnClickListener(searchClickListener);
        
        nearAddressRadio = (RadioButton) findViewById(R.id.near_address);
        currentLocationRadio = (RadioButton) findViewById(R.id.current_location);
        currentLocationRadio.setChecked(true);
        
        onMapRadio = (RadioButton) findViewById(R.id.on_map);
        // Map is the default result view; enableAddressInput also falls back to it when it turns
        // the camera option off.
        onMapRadio.setChecked(true);
        
        asTextRadio = (RadioButton) findViewById(R.id.as_text);
        inCamRadio = (RadioButton) findViewById(R.id.in_cam);//camera
        inCamRadio.setEnabled(true);
        
        locationGroup=(RadioGroup)findViewById(R.id.locationgroup);
        locationGroup.setOnCheckedChangeListener(checkedChangeListener);
        
        // The error toasts are built once per initViews run and kept in fields, so they can be
        // shown later without being rebuilt.
        noLocationToast= Toast.makeText(this,R.string.error_text_noLocationError1, Toast.LENGTH_LONG);
        connectionErrorToast= Toast.makeText(this,R.string.error_text_noWikitudeConnectionError2, Toast.LENGTH_LONG);
        invalidXmlToast= Toast.makeText(this,R.string.error_text_invalidXMLError3, Toast.LENGTH_LONG);
        parseErrorToast= Toast.makeText(this,R.string.error_text_couldNotParseXML4, Toast.LENGTH_LONG);
        activityNotFoundToast= Toast.makeText(this,R.string.error_text_activityNotFound5, Toast.LENGTH_LONG);
        noPlaceMarkToast= Toast.makeText(this,R.string.error_text_noPlaceMarkFound6, Toast.LENGTH_LONG);
        wrongParametersToast= Toast.makeText(this,R.string.error_text_wrongSearchParameters7, Toast.LENGTH_LONG);
        wrongAddressToast= Toast.makeText(this,R.string.error_text_wrongSearchAddress8, Toast.LENGTH_LONG);
        unknownErrorToast= Toast.makeText(this,R.string.error_text_unknownError9, Toast.LENGTH_LONG);
        gpsInaccurateToast= Toast.makeText(this,R.string.error_text_gpsInAccurate10, Toast.LENGTH_LONG);
        noProvidersCheckedToast= Toast.makeText(this,R.string.error_text_noProviderChecked11, Toast.LENGTH_LONG);
        
        // Resets the shared distance settings on every build: setting maxDistance back to -1 lets
        // WikitudeApplication.updateDistances raise it again from the next marker distances.
        appContext.distancePercent = 100;
        appContext.maxDistance = -1.0;

        
		activity=this;
	}
	
	/**
	 * Function to start location updates
	 */
	private void startLocationUpdates(Location lastLocation)
	{
		// Any exception from the location service, the provider lookup or the registration is
		// caught and dropped, so the screen stays usable without location updates.
		try
		{
			LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			
			WikitudeApplication appContext=(WikitudeApplication)getApplication();
						
			// reset location listener
			this.locationListener = new WikitudeLocationListener(this, null);
			
			// A fresh listener per resume pairs with onPause, which removes the previous one; the
			// provider is whichever one WikitudeUtil returns for fine accuracy.
			String locationProvider = WikitudeUtil.getBestProvider(lm, Criteria.ACCURACY_FINE);
			
			// updates every 20 seconds or 50 meters
			lm.requestLocationUpdates(locationProvider, 20000L, 50f, locationListener);
		}
		catch(Exception e)
		{			
		}
	}
	/**
	 * Static entry point that reaches the private enableAddressInput from outside the class.
	 */
	public static void enableAddressInputFor(WikitudeAdvancedSearch wikitudeSearch) {
		wikitudeSearch.enableAddressInput();
	}

	/**
	 * The camera view is switched off while an address is used: a checked camera radio is moved to
	 * the map radio first, and the camera option stays disabled until disableAddressInput enables
	 * it again.
	 */
	private void enableAddressInput() {
		if(inCamRadio.isChecked()){
    		inCamRadio.setChecked(false);
    		onMapRadio.setChecked(true);
    	}
    	addressField.setEnabled(true);
    	inCamRadio.setEnabled(false);
    	addressField.requestFocus();
	}
	/**
	 * Static entry point for the private disableAddressInput.
	 */
	public static void disableAddressInputFor(WikitudeAdvancedSearch wikitudeSearch) {
		wikitudeSearch.disableAddressInput();
	}
	
	/**
	 * Undoes enableAddressInput but leaves the result-view radios as they are, so a view that was
	 * switched to map stays on map.
	 */
	private void disableAddressInput() {
		addressField.setEnabled(false);
		inCamRadio.setEnabled(true);
		addressField.clearFocus();
	}
	
	/**
	 * The layout is re-inflated and initViews runs again, so new widget references replace the old
	 * ones and every spinner, text box and radio returns to its default.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setContentView(R.layout.advancedsearch);
		initViews();		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.advancedsearch);
	    initViews();		
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Id 4 builds the provider picker, whose checked states are the shared
		// SearchFilter.providerSelected array; id 3 asks the user to open the location settings.
		// Any other id returns null, so no dialog is created.
		switch (id) {

		case 4:
			AlertDialog.Builder providerBuilder = new AlertDialog.Builder(this);
	        providerBuilder.setMultiChoiceItems(R.array.contentProviders, SearchFilter.providerSelected, new SearchMultiChoiceListener(this))
			.setPositiveButton(R.string.ok, new ChoiceClickListener(this));
	        
	        return providerBuilder.create();		
	        
		case 3:
			return new AlertDialog.Builder(this)
			.setIcon(R.drawable.icon_simplesearch)
			.setTitle(R.string.error_text_location_settings_needed)
			.setMessage(R.string.error_text_location_settings_needed_text)
			.setPositiveButton(R.string.ok, new SecuritySettingsClickListener(this))
			.setNegativeButton(R.string.cancel, new DismissClickListener(this))
			.create();			
		
		}
		
		return null;
	}
	
	/**
	 * Function to create options menu
	 */
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		
		// The item ids 0 to 3 given here must match the cases in onOptionsItemSelected.
		menu.add(0, 0, 0, R.string.menu_simple_search).setIcon(R.drawable.icon_simplesearch);		
		menu.add(0, 1, 1, R.string.menu_settings).setIcon(R.drawable.icon_settings);
		menu.add(0, 2, 2, R.string.menu_help).setIcon(R.drawable.icon_help);		
		menu.add(0, 3, 3, R.string.menu_about).setIcon(R.drawable.icon_about);		
		
		return true;
	}
	
	/**
	 * Function is called when the activity is destroyed
	 */
	protected void onDestroy()
	{
		// stop location updates
		try
		{
			super.onDestroy();
			// The listener was built with this activity, so removing it stops the location manager
			// from holding it after destruction.
			if(this.locationListener != null)
			{
				LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				
				// remove previous listener
				lm.removeUpdates(this.locationListener);
			}
		}
		catch(Exception e){}
	}
	
	// Function when options menu is clicked
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Help and about both open WikitudeInfo and differ only in the "type" extra; an unknown id
		// returns false and is left to the platform.
		switch (item.getItemId())
		{
			case 0:
				Intent simpleSearch = new Intent(this, WikitudeSimpleSearch.class);
				startActivity(simpleSearch);
				return true ;
			case 1:
				Intent settings = new Intent(this, WikitudeSettings.class);
				startActivity(settings);
				return true ;
			case 2: 
				Intent helpIntent = new Intent(this, WikitudeInfo.class);
				helpIntent.putExtra("type","help_text_advancedsearch");
				startActivityForResult(helpIntent,0);				
				return true;
			case 3:				
				Intent aboutIntent = new Intent(this, WikitudeInfo.class);
				aboutIntent.putExtra("type","about");
				startActivityForResult(aboutIntent,0);
				return true;
		}
		
		return false;
	}
	
	/**
	 * Function is called when pause occurs
	 */
	protected void onPause()
	{
		// pause location updates
		try
		{
			super.onPause();
			// Updates stop while the screen is hidden, and onResume registers a new listener.
			if(this.locationListener != null)
			{
				LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				
				// remove previous listener
				lm.removeUpdates(this.locationListener);
			}
		}
		catch(Exception e){}
	}
	
	protected void onResume() {
		try {
			super.onResume();
			WikitudeApplication appContext = (WikitudeApplication) getApplication();
			startLocationUpdates(appContext.getLastLocation());
		} catch (Exception e) {
		}
	}	
}
