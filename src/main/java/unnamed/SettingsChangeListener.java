/*
 * Dispatches on the preference key: each handled key updates the WikitudeApplication, may retitle
 * preferences on the settings screen, then writes one value through a SettingsStore opened and
 * closed for each write. The reload, distance, items-per-page and unit keys store ints. Any key
 * other than distance, items per page, unit or color lands in the last branch, which stores the
 * whole language tag as a string; this includes the reload key, because its if stands apart from
 * the chain. The listener runs before newValue is saved, so checkbox states read here are still
 * the old ones.
 */
package unnamed;

import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.util.Log;

import com.beltanex.wikitudepremium.R;
import com.beltanex.wikitudepremium.WikitudeApplication;
import com.beltanex.wikitudepremium.WikitudeSettings;
import com.beltanex.wikitudepremium.WikitudeUtil;

/**
 *	This class listens for preference changes, either clicking a checkbox or choosing from a list
 *  and updates the WikitudeApplication as well as the database.
 *
 */
public final class SettingsChangeListener implements Preference.OnPreferenceChangeListener {
	/**
	 * Settings screen that supplies the application, strings, the distance preference and
	 * distanceValues.
	 */
	final WikitudeSettings settings;
	
	public SettingsChangeListener(WikitudeSettings s) {
		settings = s;
	}

	public boolean onPreferenceChange(Preference preference, Object newValue) {
		WikitudeApplication app = (WikitudeApplication)settings.getApplication();
        Log.d("SETTINGS", "onPreferencesHierarchyClick");
        if(preference.getKey().equals("automatic_reload_button")){
        	/* The automatic reload setting is kept in the application's autoReload flag. */
        	CheckBoxPreference automaticReload = (CheckBoxPreference)preference;
        	// isChecked still reports the state before the click, so its negation is the new
        	// setting.
        	app.setAutoReload(!automaticReload.isChecked());
        
        	SettingsStore providerSettings = null;
    		try {
    			providerSettings = new SettingsStore(settings.getApplication());
    			if(providerSettings != null){
    				// The stored int follows the flag just set: 1 when reload is on, 0 when it is
    				// off.
    				if(app.isAutoReload())
    					providerSettings.putIntSetting("AUTOMATIC_RELOAD", 1);
    				else
    					providerSettings.putIntSetting("AUTOMATIC_RELOAD", 0);
    			}
    		} catch (java.lang.Exception e) {
    			Log.e("WikitudeDBProvider", e.toString());
    		} finally {
    			// If the constructor threw, providerSettings is still null here, and the exception
    			// from close is then caught and logged by the inner catch.
    			try {
    				providerSettings.close();
    			} catch (Exception e) {
    				Log.e("WikitudeDBProvider", e.toString());
    			}
    		}
    		Log.d("SETTINGS", "automatic_reload_button: "+!automaticReload.isChecked());
        }
        if(preference.getKey().equals("distance_list")) {
        	ListPreference lp = (ListPreference)preference;
        	// newValue is the chosen entry value as a string; it is parsed with
        	// WikitudeUtil.parseLeadingDouble and truncated to an int before being stored.
        	int distance = (int)WikitudeUtil.parseLeadingDouble((String)newValue, app.distanceUnit);
        	app.setSearchDistance(distance);
        	// A null unit counts as kilometres, so the title ends in "km".
        	if(app.distanceUnit != null && app.distanceUnit.equals("Miles")) {
        		lp.setTitle(settings.getString(R.string.distance)+": "+newValue+" mi.");
        	} else {
        		lp.setTitle(settings.getString(R.string.distance)+": "+newValue+" km");
        	}
        	SettingsStore providerSettings = null;
    		try {
    			providerSettings = new SettingsStore(settings.getApplication());
    			
    			if(providerSettings != null){
    				providerSettings.putIntSetting("DISTANCE_TO_SEARCH", distance);
    			}
    		} catch (java.lang.Exception e) {
    			Log.e("WikitudeDBProvider", e.toString());
    		} finally {
    			try {
    				providerSettings.close();
    			} catch (Exception e) {
    				Log.e("WikitudeDBProvider", e.toString());
    			}
    		}
    		Log.d("SETTINGS", "distance_list: "+newValue);
        } else if(preference.getKey().equals("num_items_per_page")) {
        	ListPreference lp = (ListPreference)preference;
        	// Uses the same parsing and truncation as the distance before the count is applied and
        	// stored.
        	int itemsPerPage = (int)WikitudeUtil.parseLeadingDouble((String)newValue, app.distanceUnit);
        	app.setMaxResults(itemsPerPage);
        	// The title shows newValue as chosen, not the parsed number.
        	lp.setTitle(settings.getString(R.string.items_per_page)+": "+newValue);
        	SettingsStore providerSettings = null;
        	try {
        		providerSettings = new SettingsStore(settings.getApplication());
			
        		if(providerSettings != null){
        			providerSettings.putIntSetting("ITEMS_PER_PAGE", itemsPerPage);
        		}
        	} catch (java.lang.Exception e) {
        		Log.e("WikitudeDBProvider", e.toString());
        	} finally {
        		try {
        			providerSettings.close();
        		} catch (Exception e) {
        			Log.e("WikitudeDBProvider", e.toString());
        		}
        	}
        	Log.d("SETTINGS", "Items per page: "+newValue);
        } else if(preference.getKey().equals("metricsystem_list")) {
        	ListPreference lp = (ListPreference)preference;
        	// Setting the value first makes getEntry below return the label of the new choice
        	// rather than the old one.
        	lp.setValue((String)newValue);
        	lp.setTitle(settings.getString(R.string.metric_system)+": "+lp.getEntry());
        	app.setDistanceUnit((String)newValue);
	        
	        SettingsStore providerSettings = null;
			try {
				providerSettings = new SettingsStore(settings.getApplication());
				if(providerSettings != null){
					// Stores 0 for "Miles" and 1 for any other unit.
					providerSettings.putIntSetting("METRIC_SYSTEM", ( ((String)newValue).equals("Miles") ? 0 : 1) );
				}
			} catch (java.lang.Exception e) {
				Log.e("WikitudeDBProvider", e.toString());
			} finally {
				try {
					providerSettings.close();
				} catch (Exception e) {
					Log.e("WikitudeDBProvider", e.toString());
				}
			}
			// The distance preference's title and entry labels are rebuilt so they carry the new
			// unit; its stored values are left as they are.
			ListPreference distancePref = ((ListPreference)settings.findPreference("distance_list"));
			if(app.distanceUnit != null && app.distanceUnit.equals("Miles")) {
				distancePref.setTitle(settings.getString(R.string.distance)+": "+distancePref.getValue()+" mi.");
			} else {
				distancePref.setTitle(settings.getString(R.string.distance)+": "+distancePref.getValue()+" km");
			}

			// Each label is the raw value plus a suffix, so a value of 5 becomes "5 mi." or "5
			// km".
			CharSequence[] newEntries = new CharSequence[settings.distanceValues.length];
			for(int i=0; i<settings.distanceValues.length; i++) {
				if(app.distanceUnit != null && app.distanceUnit.equals("Miles")) {
					newEntries[i] = settings.distanceValues[i] + (" mi.");
				} else {
					newEntries[i] = settings.distanceValues[i] + (" km");
				}
			}
			distancePref.setEntries(newEntries);
	        Log.d("SETTINGS", "METRIC_SYSTEM: "+newValue);
        } else if(!preference.getKey().equals("color_list")) {
        	// Color changes are not handled here; everything else updates the content languages.
        	if(preference.getKey().equals("content_english_button")) {
	        	// The box still shows its old state, so a checked box is being cleared and its
	        	// code is removed, while an unchecked box is being set and its code is appended
	        	// only if missing.
	        	if(((CheckBoxPreference)preference).isChecked()) {
	        		String langs = app.getLanguageTag();
	        		int pos = langs.indexOf("|en");
	        		if(pos>-1) {
	        			// Cuts out the three characters of "|en"; for example "|de|en|fr" with pos
	        			// 3 becomes "|de" + "|fr" = "|de|fr".
	        			langs = langs.substring(0, pos) + langs.substring(pos+3);
	        			app.setLanguageTag(langs);
	        		}
	        	} else {
	        		String langs = app.getLanguageTag();
	        		int pos = langs.indexOf("|en");
	        		if(pos==-1) {
	        			langs += "|en";
	        			app.setLanguageTag(langs);
	        		}
	        	}
	        } else if(preference.getKey().equals("content_german_button")) {
	        	// German, Dutch, Polish, Czech and French follow the English pattern with "|de",
	        	// "|nl", "|pl", "|cz" and "|fr".
	        	if(((CheckBoxPreference)preference).isChecked()) {
	        		String langs = app.getLanguageTag();
	        		int pos = langs.indexOf("|de");
	        		if(pos>-1) {
	        			langs = langs.substring(0, pos) + langs.substring(pos+3);
	        			app.setLanguageTag(langs);
	        		}
	        	} else {
	        		String langs = app.getLanguageTag();
	        		int pos = langs.indexOf("|de");
	        		if(pos==-1) {
	        			langs += "|de";
	        			app.setLanguageTag(langs);
	        		}
	        	}
	        } else if(preference.getKey().equals("content_dutch_button")) {
	        	if(((CheckBoxPreference)preference).isChecked()) {
	        		String langs = app.getLanguageTag();
	        		int pos = langs.indexOf("|nl");
	        		if(pos>-1) {
	        			langs = langs.substring(0, pos) + langs.substring(pos+3);
	        			app.setLanguageTag(langs);
	        		}
	        	} else {
	        		String langs = app.getLanguageTag();
	        		int pos = langs.indexOf("|nl");
	        		if(pos==-1) {
	        			langs += "|nl";
	        			app.setLanguageTag(langs);
	        		}
	        	}
	        } else if(preference.getKey().equals("content_polish_button")) {
	        	if(((CheckBoxPreference)preference).isChecked()) {
	        		String langs = app.getLanguageTag();
	        		int pos = langs.indexOf("|pl");
	        		if(pos>-1) {
	        			langs = langs.substring(0, pos) + langs.substring(pos+3);
	        			app.setLanguageTag(langs);
	        		}
	        	} else {
	        		String langs = app.getLanguageTag();
	        		int pos = langs.indexOf("|pl");
	        		if(pos==-1) {
	        			langs += "|pl";
	        			app.setLanguageTag(langs);
	        		}
	        	}
	        } else if(preference.getKey().equals("content_czech_button")) {
	        	if(((CheckBoxPreference)preference).isChecked()) {
	        		String langs = app.getLanguageTag();
	        		int pos = langs.indexOf("|cz");
	        		if(pos>-1) {
	        			langs = langs.substring(0, pos) + langs.substring(pos+3);
	        			app.setLanguageTag(langs);
	        		}
	        	} else {
	        		String langs = app.getLanguageTag();
	        		int pos = langs.indexOf("|cz");
	        		if(pos==-1) {
	        			langs += "|cz";
	        			app.setLanguageTag(langs);
	        		}
	        	}
	        } else if(preference.getKey().equals("content_french_button")) {
	        	if(((CheckBoxPreference)preference).isChecked()) {
	        		String langs = app.getLanguageTag();
	        		int pos = langs.indexOf("|fr");
	        		if(pos>-1) {
	        			langs = langs.substring(0, pos) + langs.substring(pos+3);
	        			app.setLanguageTag(langs);
	        		}
	        	} else {
	        		String langs = app.getLanguageTag();
	        		int pos = langs.indexOf("|fr");
	        		if(pos==-1) {
	        			langs += "|fr";
	        			app.setLanguageTag(langs);
	        		}
	        	}
	        }
	        // The whole tag is written even when no language branch matched, as happens for the
	        // automatic reload key.
	        SettingsStore providerSettings = null;
        	try {
				providerSettings = new SettingsStore(settings.getApplication());
				if(providerSettings != null){
					
					providerSettings.putStringSetting("LANGUAGES", app.getLanguageTag());
				}
			} catch (java.lang.Exception e) {
				Log.e("WikitudeDBProvider", e.toString());
			} finally {
				try {
					providerSettings.close();
				} catch (Exception e) {
					Log.e("WikitudeDBProvider", e.toString());
				}
			}
        }
		// Returning true lets the preference keep newValue for every key.
		return true;
	}
}
