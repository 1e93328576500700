/*
 * A settings screen that loads its preference layout from a resource and fills each preference
 * from the shared WikitudeApplication object: auto reload, search distance, results per page,
 * distance unit and six content-language checkboxes. Every preference gets the same change
 * listener. The list titles are built so they show the current value, with its unit where there is
 * one. The options menu opens the simple search screen or the help text.
 */
package com.beltanex.wikitudepremium;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.Menu;
import android.view.MenuItem;

import unnamed.SettingsChangeListener;
import unnamed.SaveClickListener;

public class WikitudeSettings extends PreferenceActivity {


	/**
	 * These strings serve both as shown labels and as stored values, so a chosen entry is the
	 * plain count string, such as "50".
	 */
	protected final CharSequence[] itemsPerPageValues = {"10", "20","50","100","200"};
	public final CharSequence[] distanceValues = {"1", "5","10","25","50","100","500","1000","2000"};

	/**
	 * One listener instance, given this activity, is attached to every preference set up in
	 * onCreate.
	 */
	protected Preference.OnPreferenceChangeListener preferenceChangeListener = new SettingsChangeListener(this);
	protected android.view.View.OnClickListener clickListener = new SaveClickListener(this);
	
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every key looked up below must exist in this resource. If one is missing, findPreference
		// returns null and the next call on it throws.
		addPreferencesFromResource(R.layout.settings);

		WikitudeApplication app = ((WikitudeApplication)getApplication());

		CheckBoxPreference automaticReload = (CheckBoxPreference) findPreference("automatic_reload_button");
		automaticReload.setOnPreferenceChangeListener(preferenceChangeListener);
		automaticReload.setChecked(app.autoReload);
		
		ListPreference lp = (ListPreference) findPreference("distance_list");
		lp.setEntries(distanceValues);
		lp.setOnPreferenceChangeListener(preferenceChangeListener);

		// The labels get a unit suffix while the stored values stay bare numbers. For "25" the
		// label is "25 mi." when the unit is "Miles", and "25 km" for any other unit, null
		// included.
		CharSequence[] newLabels = new CharSequence[distanceValues.length];
		for(int i=0; i<distanceValues.length; i++) {
			if(app.distanceUnit!=null && app.distanceUnit.equals("Miles")) {
				newLabels[i] = distanceValues[i]+" mi.";
			} else {
				newLabels[i] = distanceValues[i]+" km";
			}
		}
		lp.setEntries(newLabels);
		lp.setEntryValues(distanceValues);
		
		
		// A search distance of -1 selects the first entry, "1".
		if(app.searchDistance==-1) {
			lp.setValueIndex(0);
		}
		else {
			CharSequence[] values = lp.getEntryValues();
			for(int i=0; i<values.length; i++) {
				// The distance is truncated to int before matching, so 25.0 becomes "25" and
				// selects index 3. A value not in distanceValues selects nothing, and the list
				// keeps whatever value it already had.
				String dist = (int)app.searchDistance+"";
				if(values[i].equals(dist)) {
					lp.setValueIndex(i);
				}
			}
		}

		if(app.distanceUnit!=null && app.distanceUnit.equals("Miles")) {
			lp.setTitle(getString(R.string.distance)+": "+lp.getValue()+" mi.");
		} else {
			lp.setTitle(getString(R.string.distance)+": "+lp.getValue()+" km");
		}
		ListPreference itemsPerPage = (ListPreference) findPreference("num_items_per_page");
		itemsPerPage.setOnPreferenceChangeListener(preferenceChangeListener);
		itemsPerPage.setEntries(itemsPerPageValues);
		itemsPerPage.setEntryValues(itemsPerPageValues);
		CharSequence[] values = itemsPerPage.getEntryValues();
		for(int i=0; i<values.length; i++) {
			// A maximum of 50 matches "50" at index 2. A count that is not listed leaves the
			// selection as it was.
			String ipp = app.getMaxResults()+"";
			if(values[i].equals(ipp)) {
				itemsPerPage.setValueIndex(i);
			}
		}
		itemsPerPage.setTitle(getString(R.string.items_per_page)+": "+itemsPerPage.getValue());
		
		ListPreference metricSystem = (ListPreference) findPreference("metricsystem_list");
		metricSystem.setOnPreferenceChangeListener(preferenceChangeListener);
		// Unlike the other two lists, these entry values come from the preference resource and are
		// not set here. They are compared with the unit string held by the application.
		CharSequence[] unitValues = metricSystem.getEntryValues();
		for(int i=0; i<unitValues.length; i++) {
			String unit = app.getDistanceUnit();
			if(unitValues[i].equals(unit)) {
				metricSystem.setValueIndex(i);
			}
		}
		// The title uses getEntry, the shown label, not the stored value.
		metricSystem.setTitle(getString(R.string.metric_system)+": "+metricSystem.getEntry());

		CheckBoxPreference contentEnglish = (CheckBoxPreference) findPreference("content_english_button");
		contentEnglish.setOnPreferenceChangeListener(preferenceChangeListener);
		// languageTag holds pipe-prefixed codes, so a tag of "|fr|en" checks both the French and
		// the English box. Each box tests only for its own code.
		contentEnglish.setChecked(app.languageTag.indexOf("|en")>-1);

		CheckBoxPreference contentGerman = (CheckBoxPreference) findPreference("content_german_button");
		contentGerman.setOnPreferenceChangeListener(preferenceChangeListener);
		contentGerman.setChecked(app.languageTag.indexOf("|de")>-1);

		CheckBoxPreference contentDutch = (CheckBoxPreference) findPreference("content_dutch_button");
		contentDutch.setOnPreferenceChangeListener(preferenceChangeListener);
		contentDutch.setChecked(app.languageTag.indexOf("|nl")>-1);

		CheckBoxPreference contentCzech = (CheckBoxPreference) findPreference("content_czech_button");
		contentCzech.setOnPreferenceChangeListener(preferenceChangeListener);
		contentCzech.setChecked(app.languageTag.indexOf("|cz")>-1);

		CheckBoxPreference contentPolish = (CheckBoxPreference) findPreference("content_polish_button");
		contentPolish.setOnPreferenceChangeListener(preferenceChangeListener);
		contentPolish.setChecked(app.languageTag.indexOf("|pl")>-1);

		CheckBoxPreference contentFrench = (CheckBoxPreference) findPreference("content_french_button");
		contentFrench.setOnPreferenceChangeListener(preferenceChangeListener);
		contentFrench.setChecked(app.languageTag.indexOf("|fr")>-1);
		
	}

	

	// Creates the menu items
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, 0, 0, R.string.menu_simple_search).setIcon(R.drawable.icon_simplesearch);
		menu.add(0, 1, 1, R.string.menu_help).setIcon(R.drawable.icon_help);
		return true;
	}  

	// Handles item selections
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;

		switch (item.getItemId()) {
		case 0:
			intent = new Intent(this, WikitudeSimpleSearch.class);
			startActivity(intent);
			return true;
		case 1:
			intent = new Intent(this, WikitudeInfo.class);
			intent.putExtra("type", "help_text_settings");
			startActivityForResult(intent, 0);
			return true;
		case 3:
			intent = new Intent(this, WikitudeInfo.class);
			intent.putExtra("type", "about");
			startActivityForResult(intent, 0);
			return true;
		}
		// Any other id returns false, so the default menu handling continues.
		return false;
	}
	

}
