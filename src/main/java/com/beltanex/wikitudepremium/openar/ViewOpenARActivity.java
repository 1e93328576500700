/*
 * Activity that receives an intent describing points of interest, checks the caller's minimum
 * version and application key, loads the intent data into the application object, then hands over
 * to the camera view. Key validation starts on a KeyRequestThread. checkKeyFromIntent then polls
 * the keyCheckResult field, which setKeyCheckResult lets code outside the instance set, until it
 * is non-zero or ten seconds pass. saveLastCheck writes the current time to a file, and for seven
 * days after that time isKeyCheckNeeded skips validation. Errors show one of the numbered dialogs
 * from onCreateDialog instead of starting the camera view.
 */
package com.beltanex.wikitudepremium.openar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import com.google.android.maps.GeoPoint;
import com.beltanex.wikitudepremium.R;
import com.beltanex.wikitudepremium.WikitudeApplication;
import com.beltanex.wikitudepremium.WikitudeCam;
import com.beltanex.wikitudepremium.WikitudeUtil;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

import unnamed.OpenArErrorDialogListener;
import unnamed.KeyRequestThread;
import unnamed.MapMarker;
import unnamed.OpenArDialogListener;

public class ViewOpenARActivity extends Activity {

	/**
	 * Zero means no result yet; checkKeyFromIntent waits on this value and resets it to zero after
	 * reading it.
	 */
	private int keyCheckResult = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent openARIntent = getIntent();		
		WikitudeApplication app = (WikitudeApplication) getApplication();
		
		ArrayList<MapMarker> poiMarkers = new ArrayList<MapMarker>();
		
		// Only a supported version goes on to the key check. Result 2 shows the key error dialog,
		// 1 enables advanced mode, and any other value (3 for no key) continues in normal mode.
		if(!isWikitudeVersionSupported(openARIntent)){
			showDialog(-1);
		}
		else{
			int keycheckResult = checkKeyFromIntent(openARIntent);
			
			if(keycheckResult==2){ // Exception
				showDialog(2);
			}
			else{			
				if(keycheckResult==1){
					app.setAdvancedMode(true);
				}
				else{					
					app.setAdvancedMode(false);
				}
										
				app.prepareOpenAR();
				
				// The location is refreshed before distances are computed, so distances are
				// measured from the new map center.
				GetCurrentLocation.updateLocation(app);	
				addPoisFromIntent(app, poiMarkers, openARIntent);
				
				GeoPoint location = app.getMapCenter();			
				
				updateDistances(poiMarkers, location.getLatitudeE6(), location.getLongitudeE6());
				
				boolean drawMarkerText = openARIntent.getBooleanExtra("com.beltanex.wikitude.DRAW_MARKER_SUB_TEXT", true);
				app.setDrawMarkerSubText(drawMarkerText);
				
				applyTitleFromIntent(app, openARIntent);
				applyMenuItemsFromIntent(app, openARIntent);
				
				app.setPoints(poiMarkers);
				
				app.setMapZoomLevel(0);
				boolean debugMode = openARIntent.getBooleanExtra("com.beltanex.wikitude.DEBUG_MODE", false); 
				app.setDebugMode(debugMode);

				// With a valid search the second marker is preselected, otherwise the first; with
				// no markers nothing is selected.
				if(app.isValidSearch()&&poiMarkers.size()>1){
					MapMarker poi = (MapMarker) app.getPoints().get(1);
					app.setSelectedPoi(poi);
				}
				else if(poiMarkers.size()>0){
					MapMarker poi = (MapMarker) app.getPoints().get(0);
					app.setSelectedPoi(poi);
				}
				
				Intent wikitudeIntent = new Intent(this, WikitudeCam.class);
				app.setOpenARMode(true);
				startActivity(wikitudeIntent);				
				// Finishing removes this activity once the camera view has been started.
				finish();
			}
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id){
		Dialog dialog = null;
		
		// Ids match those passed to showDialog: 10 for validation progress, 2 for an invalid key,
		// and -1 for a version that is too old. Any other id yields null.
		switch(id){

			case 10: Log.e("D", "CREATE DIALOG");
					dialog = new AlertDialog.Builder(ViewOpenARActivity.this)
						.setMessage(R.string.keyvalidation)
						.setIcon(R.drawable.icon_bubble)
						.setTitle(R.string.keyvalidation_head)
						.create();
					break;
			case 2: dialog = new AlertDialog.Builder(ViewOpenARActivity.this)
						.setMessage(R.string.application_key_not_valid)
						.setIcon(R.drawable.icon_bubble)
						.setTitle(R.string.application_key_not_valid_title)
						.setPositiveButton(R.string.ok, new OpenArErrorDialogListener(this))
						.create();
					break;
			case -1: dialog = new AlertDialog.Builder(ViewOpenARActivity.this)
						.setMessage(R.string.newer_version_required)
						.setIcon(R.drawable.icon_bubble)
						.setTitle(R.string.newer_version_required_title)
						.setPositiveButton(R.string.ok, new OpenArDialogListener(this))
						.setNegativeButton(R.string.cancel, new OpenArDialogListener(this))
						.create();
						break;
				
		}
		
		return dialog;
	}

	/**
	 * Static, so code that holds only the activity reference can deliver the validation result to
	 * the polling loop.
	 */
	public static void setKeyCheckResult(ViewOpenARActivity activity, int result){
		activity.keyCheckResult = result;
	}
	
	public static void saveLastCheck(ViewOpenARActivity activity){
		activity.writeLastCheckToFile();
	}
	
	private void writeLastCheckToFile(){
		try{
			FileOutputStream fos = openFileOutput("wcck.data", 0);
			// The timestamp is stored as decimal text in private app storage (mode 0), and
			// isKeyCheckNeeded parses it back.
			String out = System.currentTimeMillis()+"";
			fos.write(out.getBytes());
			fos.flush();
			fos.close();
			Log.i("API", "Wrote last check to file");
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private boolean isKeyCheckNeeded(){
		try{
			FileInputStream fis = openFileInput("wcck.data");
			String json = WikitudeUtil.readAllText(fis).trim();
			long lastChecked = Long.parseLong(json);
			
			// 604800000 ms is seven days. Any read or parse failure, such as a missing file, falls
			// through and requires a check.
			if(System.currentTimeMillis()-lastChecked<604800000L){
				Log.i("API", "No key-checking neccessary");
				return false;
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
		Log.i("API", "Key-checking neccessary");
		return true;
	}
	
	private boolean isWikitudeVersionSupported(Intent openARIntent){
		// Missing extras default to Integer.MAX_VALUE, so an intent without a major version is
		// rejected. For example, 7.6 is accepted, 7.7 and 8.0 are not, and 6 with no minor is
		// accepted.
		int major = openARIntent.getIntExtra("org.openintents.extra.MINIMUM_MAJOR_WIKITUDE_VERSION", Integer.MAX_VALUE);
		int minor = openARIntent.getIntExtra("org.openintents.extra.MINIMUM_MINOR_WIKITUDE_VERSION", Integer.MAX_VALUE);

		boolean supported = true;
		
		if(major>7) 
			supported = false;
		else if(major==7 && minor>6) 
			supported = false;
		
		return supported;
	}
	
	private int checkKeyFromIntent(Intent openARIntent){
		int keycheckresult = 0;
		
		try{
			String key = openARIntent.getStringExtra("org.openintents.extra.APPLICATION_KEY");
			
			if(key==null){
				keycheckresult = 3; //NO KEY
			}
			else if(isKeyCheckNeeded()){
				startKeyValidation(openARIntent);
				
				long start = System.currentTimeMillis();
				
				// Polls every 200 ms for up to 10000 ms. A result still at zero after that counts
				// as a failure and becomes 2 through the catch below.
				while(keyCheckResult==0){
					if(System.currentTimeMillis()-start<10000){
						Thread.sleep(200);
					}
					else
						break;
				}
				
				if(keyCheckResult==0) throw new IllegalAccessException("Cannot contact server");
				keycheckresult = keyCheckResult;
				// The field is reset so that a later check in the same instance waits for a fresh
				// result.
				keyCheckResult = 0;
			}
			else{			
				keycheckresult = 1;
			}
		}
		catch(Exception e){
			keycheckresult = 2; //EXCEPTION THROWN on KEYCHECK
		}

		return keycheckresult;
	}
	
	private void applyMenuItemsFromIntent(WikitudeApplication app, Intent openARIntent){		
		String menuItemName1 = openARIntent.getStringExtra("com.beltanex.wikitude.MENU_ITEM_1");
		String menuItemName2 = openARIntent.getStringExtra("com.beltanex.wikitude.MENU_ITEM_2");
		String menuItemName3 = openARIntent.getStringExtra("com.beltanex.wikitude.MENU_ITEM_3");
		
		String menuItemIntent1 = openARIntent.getStringExtra("com.beltanex.wikitude.MENU_ITEM_1_INTENT");
		String menuItemIntent2 = openARIntent.getStringExtra("com.beltanex.wikitude.MENU_ITEM_2_INTENT");
		String menuItemIntent3 = openARIntent.getStringExtra("com.beltanex.wikitude.MENU_ITEM_3_INTENT");
				
		// Absent extras are passed on as null.
		app.setMenuItem1Name(menuItemName1);
		app.setMenuItem2Name(menuItemName2);
		app.setMenuItem3Name(menuItemName3);
		
		app.setMenuItem1Intent(menuItemIntent1);
		app.setMenuItem2Intent(menuItemIntent2);
		app.setMenuItem3Intent(menuItemIntent3);
	}	
	
	private void applyTitleFromIntent(WikitudeApplication app, Intent openARIntent){
		// Making the title image
		String title = openARIntent.getStringExtra("org.openintents.extra.TITLE");
		String titleImageResource = openARIntent.getStringExtra("org.openintents.extra.TITLE_IMAGE_RESOURCE");
		String titleImageUri = openARIntent.getStringExtra("org.openintents.extra.TITLE_IMAGE_URI");
		
		app.setTitle(title);
		
		Bitmap titleImage;
		
		// The resource image is stored even when it is null. A URI image, if given, overrides it
		// only when it decodes.
		if(titleImageResource!=null){
			titleImage = GetBitmap.getBitmapFromPackage(app, titleImageResource);
			app.setTitleImage(titleImage);
		}
	
		if(titleImageUri!=null){
			titleImage = GetBitmap.getBitmapFromUri(app, titleImageUri);
			if(titleImage!=null)
				app.setTitleImage(titleImage);
		}
	}
	
	private void startKeyValidation(Intent openARIntent){
		String appkey = openARIntent.getStringExtra("org.openintents.extra.APPLICATION_KEY");
		String appName = openARIntent.getStringExtra("org.openintents.extra.APPLICATION_NAME");
		String packageName = openARIntent.getStringExtra("org.openintents.extra.PACKAGE_NAME");		
		String developerName = openARIntent.getStringExtra("org.openintents.extra.DEVELOPER_NAME");
		
		// The progress dialog is shown before the thread starts.
		showDialog(10);
		
		try{
			KeyRequestThread keyValidationThread = new KeyRequestThread(this, appkey, appName, packageName, developerName);
			keyValidationThread.start();
		}
		catch(Exception e){
			// If the thread cannot be created, the dialog is dismissed and the result is set to 2,
			// so polling ends at once.
			dismissDialog(10);
			keyCheckResult = 2;
		}
	}
	
	public static void addPoisFromIntent(Context context, ArrayList<MapMarker> poiMarkers, Intent openARIntent){
		// Making Map-Marker (POI)s
		float[] latitude = openARIntent.getFloatArrayExtra("org.openintents.extra.LATITUDE_ARRAY");
		float[] longitude = openARIntent.getFloatArrayExtra("org.openintents.extra.LONGITUDE_ARRAY");
		String[] names = openARIntent.getStringArrayExtra("org.openintents.extra.NAME_ARRAY");
		String[] links = openARIntent.getStringArrayExtra("org.openintents.extra.LINKS_ARRAY");
		String[] descriptions = openARIntent.getStringArrayExtra("org.openintents.extra.DESCRIPTION_ARRAY"); // sub-texts
		String[] detailActions = openARIntent.getStringArrayExtra("com.beltanex.wikitude.DETAIL_ACTION_ARRAY"); // view-details-button functionality
		float[] altitude = openARIntent.getFloatArrayExtra("org.openintents.extra.ALTITUDE_ARRAY");
		String[] iconResources =  openARIntent.getStringArrayExtra("org.openintents.extra.ICON_RESOURCE_ARRAY"); // icon resource names from other packages
		String[] iconUris =  openARIntent.getStringArrayExtra("org.openintents.extra.ICON_URI_ARRAY"); // icon URIs
		
		int max = 0;
		
		if(longitude!=null&&latitude!=null){
			// The marker count is the shorter of the latitude and longitude arrays, or zero if
			// either is missing. Every other array is optional and is read only where it has an
			// entry at that index.
			max = Math.min(longitude.length, latitude.length);
		}
		
		for(int i=0; i<max;i++){
			MapMarker poi = new MapMarker();
			poi.setContext(context);
			
			// Degrees are stored as millionths, e.g. 48.2 becomes about 48200000.
			poi.setLatitudeE6((int) (latitude[i]*1E6F));
			poi.setLongitudeE6((int) (longitude[i]*1E6F));
			
			if(names!=null&&names.length>i&&names[i]!=null)
				poi.setTitle(names[i]);
			else
				poi.setTitle(context.getString(R.string.name_unknown));
				
			if(links!=null&&links.length>i&&links[i]!=null)
				poi.setUrl(links[i]);
			
			if(detailActions!=null&&detailActions.length>i&&detailActions[i]!=null)
				poi.setDetailAction(detailActions[i]);
			
			if(descriptions!=null&&descriptions.length>i&&descriptions[i]!=null)
				poi.setDescription(descriptions[i]);
			else
				poi.setDescription("");
			
			poi.setProvider("Custom");

			if(iconResources!=null&&iconResources.length>i&&iconResources[i]!=null)
				poi.setIcon(GetBitmap.getBitmapFromPackage(context, iconResources[i]));

			// A decoded URI icon replaces a resource icon, while a URI that fails to load leaves
			// the resource icon in place.
			if(iconUris!=null&&iconUris.length>i&&iconUris[i]!=null){
				Bitmap icon = GetBitmap.getBitmapFromUri(context, iconUris[i]);
				if(icon!=null){
					poi.setIcon(icon);
				}			
			}

			
			// When neither icon source is given, the icon is cleared explicitly.
			if((iconResources==null||iconResources.length<=i||iconResources[i]==null)&&(iconUris==null||iconUris.length<=i||iconUris[i]==null))
				poi.setIcon(null);

			// Altitudes arrive in meters and are stored in feet, e.g. 100 m becomes 328.
			if(altitude!=null&&altitude.length>i)
				poi.setAltitude((int) (altitude[i]*3.28084F));
			
			// The index ties the marker to its position in the caller's arrays.
			poi.setIndex(i);			
			
			poiMarkers.add(poi);
		}
	}

		
	/**
	 * Both coordinates arrive in millionths of a degree and are converted back to degrees.
	 */
	void updateDistances(ArrayList<MapMarker> poiMarkers, double latitudeE6, double longitudeE6){
		double latitude = 1e-06 * latitudeE6;
		double longitude = 1e-06 * longitudeE6;

		for(MapMarker poi : poiMarkers){
			double poiLatitude, poiLongitude;
			poiLatitude = 1e-06 * poi.getLatitudeE6();
			poiLongitude = 1e-06 * poi.getLongitudeE6();

			// A radius of 6371 gives kilometers when the unit is "Meters", otherwise 3959 gives
			// miles. The result is rounded to one decimal, e.g. 12.345 becomes 12.3.
			double distance = Math.round(GetDistance.calculateDistance("Meters".equals(((WikitudeApplication) getApplication()).getDistanceUnit()) ? 6371 : 3959, latitude, longitude, poiLatitude, poiLongitude)*10)/10D;
			poi.setDistance(distance);
		}
	}
}
