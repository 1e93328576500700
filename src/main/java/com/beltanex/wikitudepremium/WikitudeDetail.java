/*
 * Shows the details of the point of interest selected on the application object in a WebView. The
 * page comes from a URL built from that point and the server number, or an inline notice is shown
 * when no URL can be built. The options menu and the V, S and H keys open the map, list, cam,
 * photo, search and help screens. For photos, the point's E6 coordinates and a 5 km span set both
 * the intent extras and the shared ImageManager before the photo list starts.
 */
package com.beltanex.wikitudepremium;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import unnamed.DetailUrlBuilder;
import unnamed.MapMarker;

public class WikitudeDetail extends Activity {
	private ImageManager imageManager;
	private WebView webView;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		
		webView = new WebView(this);		
		
		WikitudeApplication app = ((WikitudeApplication)getApplication());
		// Relies on a point having been selected before this screen starts; its title and
		// coordinates are read directly.
		MapMarker poi = app.getSelectedPoi();
		
		setTitle(getString(R.string.title_detail_view)+": "+poi.getTitle());				
		
		int serverNumber = app.getServerNumber();		
		// now show the details
		String url = DetailUrlBuilder.getInstance().buildDetailUrl(poi, serverNumber);
		// A null URL from the builder shows a fixed HTML notice instead of loading a page.
		if (url==null)
		{
			webView.loadData("<html><head/><body>No details available.</body></html>", "text/html", "UTF-8");
		}
		else
		{
			webView.loadUrl(url);
		}

		// Kept for the photos menu item, which resets and configures this manager before starting
		// the photo list.
		imageManager = ImageManager.getInstance(this);
	
		// Link our main layout as the activities content view
		setContentView(webView);		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		WikitudeApplication app = ((WikitudeApplication)getApplication());
		
		menu.add(Menu.NONE, 0, 0, R.string.menu_map_view);		

		menu.findItem(0).setIcon(R.drawable.icon_map);

		menu.add(Menu.NONE, 1, 1, R.string.menu_list_view);
	
		menu.findItem(1).setIcon(R.drawable.icon_list);

		menu.add(Menu.NONE, 2, 2, R.string.menu_cam_view);
		
		menu.findItem(2).setIcon(R.drawable.icon_cam);
		
		// The cam item stays in the menu but is disabled while the application reports
		// isNearAddress.
		if(app.isNearAddress()){ 
			menu.findItem(2).setEnabled(false);
		}	
		// Photos is in group 1, new search and help are in group 2, and the three view items have
		// no group.
		menu.add(1, 3, 3, R.string.menu_photos);

		menu.findItem(3).setIcon(R.drawable.icon_photos);
		menu.add(2, 4, 4, R.string.menu_new_search);
		
		menu.findItem(4).setIcon(R.drawable.icon_simplesearch);

		menu.add(2, 5, 5, R.string.menu_help);
		
		menu.findItem(5).setIcon(R.drawable.icon_help);
	
		return true;  
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // V, S and H do the same as the map, search and help menu items. Other keys go to super,
        // and false is returned for them whatever super returns.
        if (keyCode == KeyEvent.KEYCODE_V) {
        	Intent mapIntent = new Intent(this, WikitudeMap.class);
    		startActivity(mapIntent);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_S) {
        	Intent searchIntent = new Intent(this, WikitudeSimpleSearch.class);
    		startActivity(searchIntent);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_H) {
        	Intent helpIntent = new Intent(this, WikitudeInfo.class);
			helpIntent.putExtra("type", "help_text_detail");
			startActivityForResult(helpIntent, 0);
            return true;
        } else {
            super.onKeyDown(keyCode, event);
        }
        return false;
    }    

	@Override  
	public boolean onOptionsItemSelected(MenuItem item) { 
		switch (item.getItemId()) {
		case 0: // Map
			Intent mapIntent = new Intent(this, WikitudeMap.class);
			startActivity(mapIntent);
			return true;
		case 1: // List
			Intent listIntent = new Intent(this, WikitudeList.class);
			startActivity(listIntent);			
			return true;
		case 2: // Cam
			Intent camIntent = new Intent(this, WikitudeCam.class);
			startActivity(camIntent);			
			return true;	
		case 3: // photos
			Intent photoIntent = new Intent(this, ImageList.class);
			WikitudeApplication app = ((WikitudeApplication)getApplication());
			MapMarker poi = app.getSelectedPoi();
			// position for the photo search
			photoIntent.putExtra("zoom", app.mapZoomLevel);
			photoIntent.putExtra("latitudeE6", poi.getLatitudeE6());
			photoIntent.putExtra("longitudeE6", poi.getLongitudeE6());
			photoIntent.putExtra("name", poi.getTitle());			
			// The returned span is added to and subtracted from the E6 coordinates, so it is used
			// in microdegrees; dividing by 1000000 turns the results into degrees. For example, a
			// longitudeE6 of 16370000 with a span of 45000 gives left 16.325 and right 16.415. The
			// same span is applied to latitude.
			int radius = WikitudeUtil.kilometersToDegreesSpan(poi.getLatitudeE6()/1000000.0d, 
					  poi.getLongitudeE6()/1000000.0d, 5.0d);
															
			// reset comes first so that the location, name and bounds set next describe only this
			// point.
			imageManager.reset();				
			imageManager.setLocation(poi.getLatitudeE6()/1000000.0d, poi.getLongitudeE6()/1000000.0d);
			imageManager.setName(poi.getTitle());
			float left = (float)((poi.getLongitudeE6()-radius)/1000000.0d);
			float right = (float)((poi.getLongitudeE6()+radius)/1000000.0d);
			float bottom = (float)((poi.getLatitudeE6()-radius)/1000000.0d);
			float top = (float)((poi.getLatitudeE6()+radius)/1000000.0d);
			imageManager.setBounds(left,right,bottom,top);
			startActivity(photoIntent);
			return true;
		case 4: // SimpleSearch
			Intent searchIntent = new Intent(this, WikitudeSimpleSearch.class);
			startActivity(searchIntent);
			return true;
		case 5: // Help
			Intent helpIntent = new Intent(this, WikitudeInfo.class);
			helpIntent.putExtra("type", "help_text_detail");
			startActivityForResult(helpIntent, 0);			
			return true;
		}

		return false;
	}
}
