/*
 * Maps per-id weather condition strings to icon bitmaps. The first instance decodes all eleven
 * icons from resources into static fields, and later instances reuse them. setCondition records a
 * condition per id in this instance's own map; getIcon looks it up, checks condition groups in a
 * fixed order and falls back to the unknown icon.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.beltanex.wikitudepremium.R;

import java.util.HashMap;

//Utility class, loads and provides labeled weatherIcons
public class WeatherIconProvider {
	/**
	 * These fields are static, so every instance shares them; they are filled once by the first
	 * constructor.
	 */
	private static Bitmap clearIcon = null;
	private static Bitmap flurriesIcon = null;
	private static Bitmap fogIcon = null;
	private static Bitmap sleetIcon = null;
	private static Bitmap snowIcon = null;
	private static Bitmap sunnyIcon = null;
	private static Bitmap rainIcon = null;
	private static Bitmap cloudyIcon = null;
	private static Bitmap partlyCloudyIcon = null;
	private static Bitmap thunderstormsIcon = null;
	private static Bitmap unknownIcon = null;

	/**
	 * Set only after all eleven decodes, so later constructors skip loading entirely.
	 */
	private static boolean iconsLoaded = false;

	/**
	 * Conditions are keyed by boxed Integer ids, so getIcon must receive the same int that was
	 * passed to setCondition.
	 */
	private HashMap conditions = new HashMap();

	public WeatherIconProvider(Activity activity) {
		if (!iconsLoaded) {
			clearIcon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.weather_clear);
			flurriesIcon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.weather_flurries);
			fogIcon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.weather_fog);
			sleetIcon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.weather_sleet);
			snowIcon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.weather_snow);
			sunnyIcon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.weather_sunny);
			rainIcon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.weather_rain);
			cloudyIcon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.weather_cloudy);
			partlyCloudyIcon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.weather_partly_cloudy);
			thunderstormsIcon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.weather_thunderstorms);
			unknownIcon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.weather_unknown);
			iconsLoaded = true;
		}
	}

	/** does the condition equal any of the given strings? */
	private boolean matchesAny(String condition, String ... matchMe) {
		// equals is called on the candidate, so a null condition simply returns false instead of
		// throwing.
		for (int i=0; i<matchMe.length; i++) {
			if (matchMe[i].equals(condition)) return true;
		}
		return false;
	}

	/** Select icon depending of condition string */
	public Bitmap getIcon(int id) {
		// An id never set yields null, which matches no group and so returns unknownIcon.
		String condition = (String)conditions.get(id);
		// Matching is exact and case-sensitive: "Rain" or "light rain" match nothing and end at
		// unknownIcon.
		if (matchesAny(condition, "chanceflurries", "flurries")) return flurriesIcon; 
		if (matchesAny(condition, "chancerain")) return rainIcon;
		if (matchesAny(condition, "chancesleet", "sleet")) return sleetIcon;
		if (matchesAny(condition, "chancesnow", "snow")) return snowIcon;
		if (matchesAny(condition, "chancetstorms", "tstorms")) return thunderstormsIcon;
		if (matchesAny(condition, "clear")) return clearIcon;
		if (matchesAny(condition, "cloudy")) return cloudyIcon;
		if (matchesAny(condition, "fog", "hazy")) return fogIcon;
		// The mostly and partly variants of cloudy and sunny all share the partly-cloudy icon.
		if (matchesAny(condition, "mostlycloudy", "mostlysunny", "partlycloudy", "partlysunny")) return partlyCloudyIcon;
		if (matchesAny(condition, "rain")) return rainIcon;
		if (matchesAny(condition, "sunny")) return sunnyIcon;
		return unknownIcon;
	}

	/** Set the weather condition string for an id */
	public void setCondition(int id, String condition) {
		// A second call for the same id replaces the earlier condition.
		conditions.put(id, condition);
	}
}
