/*
 * Shows the current page of places as a list and drives paging, navigation to other screens and
 * startup notices. All state lives in the shared WikitudeApplication: points, current page, page
 * size, total results, selected place and search term. This activity reads that state to build the
 * title, adapter and menu enablement, and writes the selected place before opening another screen.
 * changePage moves the page counter, shows a progress dialog with the requested hit range and
 * starts a LocateMeThread. updateViewOf is the static entry to the private rebuild, and the public
 * fields are there for classes that are handed this activity.
 */
package com.beltanex.wikitudepremium;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import unnamed.CancelListDialogListener;
import unnamed.IgnoreListDialogListener;
import unnamed.ListRefreshRunnable;
import unnamed.LocateMeThread;
import unnamed.MapMarker;
import unnamed.PlaceListAdapter;
import unnamed.UpdateOkListener;

public class WikitudeList extends ListActivity {
	
	/**
	 * Created with the no-argument constructor while the activity is built, so it is bound to the
	 * looper of the thread that constructs the activity.
	 */
	public final Handler handler = new Handler();
    public final Runnable reloadTask = new ListRefreshRunnable(this);
    private ImageManager imageManager;
    /**
     * changePage replaces this with a new dialog on every page request.
     */
    public ProgressDialog progressDialog;
	/**
	 * Captured in onCreateOptionsMenu, so it stays null until the options menu is first created;
	 * updateView checks for that.
	 */
	private Menu menu;
	public Activity activity;
	
    
    /**
     * Rebuilds the title, the menu paging state and the adapter from application state. Next is
     * enabled while currentPage*maxResults < totalResults: with page 2, size 10 and total 25, 20 <
     * 25 enables it, but on page 3, 30 is not below 25. Previous is enabled only above page 1.
     */
    private void updateView(){
    	
    	final WikitudeApplication app = 
			(WikitudeApplication)getApplication();
    	
    	ArrayList<MapMarker> points = app.getPoints();
    	// The "[1]" placeholder in the title resource becomes the total hit count, and the page
    	// number is appended after a space.
    	setTitle(getString(R.string.title_list_view)
				.replaceAll("\\[1\\]", ""+app.getTotalResults()) 
    		+" "+app.currentPage);
    	if (menu != null){
    		// findItem returns null if an item is absent, and any exception is swallowed so the
    		// list is still rebuilt.
    		try{
	    		if(app.currentPage * app.maxResults 
	        			< app.totalResults){
	    			menu.findItem(4).setEnabled(true);
	            }
	            else{
	            	menu.findItem(4).setEnabled(false);
	            }
	    		
	            if(app.currentPage > 1){
	            	menu.findItem(5).setEnabled(true);
	            }
	            else{
	            	menu.findItem(5).setEnabled(false);
	            }
    		}catch(Exception e){}
    	}
    	// A new adapter is built on every call over the current points list.
    	setListAdapter(new PlaceListAdapter(this, 
    			this, points, app.getCurrentPage(), 
    			app.maxResults, app.isValidSearch()));
    	final ListView listView = getListView();
    	setContentView(listView);    	
    }
    
    /**
     * Static entry that lets other classes trigger the private updateView.
     */
    public static void updateViewOf(WikitudeList list){
    	list.updateView();
    }
    
    /**
     * Moves one page forward or back and shows the hit range being requested. Forward, with page
     * 2, size 10 and total 25: 20 < 25 passes the guard, min is 21, max is min(30, 25) = 25, the
     * dialog shows "21-25" and the page becomes 3. Back from page 3: min is max(30-20+1, 1) = 11,
     * max is min(20, 25) = 20, giving "11-20" and page 2.
     */
    public void changePage(boolean forward){
		final WikitudeApplication app = 
    		(WikitudeApplication)getApplication();		
		if(forward){
			if(app.getMaxResults() * app.getCurrentPage()
                    	>= app.getTotalResults()){
                Toast.makeText(this,
                	getString(R.string.toast_reached_last_page), 
                	Toast.LENGTH_SHORT).show();
                return;
			}
			int min = (app.getCurrentPage()*app.maxResults)+1;
			int max = Math.min((app.getCurrentPage()+1)*app.maxResults,
					app.getTotalResults());
			this.progressDialog = ProgressDialog.show(this, 
					getString(R.string.please_wait),
                    getString(R.string.requesting_hits)
                    	+" "+min+"-"+max, true);					
			// The counter changes before the thread below is started, so the thread begins with
			// the target page already stored.
			app.setCurrentPage(app.getCurrentPage()+1);
		}
		else{
			// Page 1 is the floor; going back from it only shows a toast.
			if(app.getCurrentPage() <= 1){
                Toast.makeText(this,
                	getString(R.string.toast_on_page_1), 
                	Toast.LENGTH_SHORT).show();
				return;
			}
			int min = Math.max((app.getCurrentPage()*app.maxResults)-2*app.maxResults+1,1);
			int max = Math.min((app.getCurrentPage()-1)*app.maxResults,
					app.getTotalResults());
			this.progressDialog = ProgressDialog.show(this, 
					getString(R.string.please_wait),
                    getString(R.string.requesting_hits)
                    	+" "+min+"-"+max, true);					
			app.setCurrentPage(app.getCurrentPage()-1);
		}
		// Runs on a new thread with this activity passed in, keeping the request off the UI
		// thread.
		LocateMeThread t = new LocateMeThread(this);
		t.start();
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		WikitudeApplication app = (WikitudeApplication)getApplication();
		ArrayList<MapMarker> points = app.getPoints();		
	    setTitle(getString(R.string.title_list_view)
				.replaceAll("\\[1\\]", ""+app.getTotalResults()) 
	    		  				+" "+app.currentPage);
		setListAdapter(new PlaceListAdapter(this, 
				this, points, app.getCurrentPage(),
				app.maxResults, app.isValidSearch()));
		final ListView listView = getListView();
		// A white cache color hint matching the white background keeps the list from drawing the
		// default hint color while scrolling.
		listView.setBackgroundColor(Color.WHITE);
		listView.setDrawingCacheEnabled(false);
		listView.setCacheColorHint(Color.WHITE);
		setContentView(listView);
		// Scrolls to the previously selected place; any exception, such as when no place is
		// selected, is ignored.
		try{
			this.setSelection(app.getSelectedPoi().getIndex());
		}catch(Exception e){}
		
        this.imageManager = ImageManager.getInstance(this);
        this.activity = this;
        String searchTerm = app.getSearchTerm();
        // The search term carries status text. The newer-version text shows dialog 1 only when
        // simple mode is off, and turns simple mode on so it will not show again. Text containing
        // "expired" shows dialog 2.
        if(searchTerm != null && !searchTerm.equals("")){
	        if(searchTerm.startsWith("There is a newer Version") 
	        		&& !app.isSimpleMode() ){
	            app.setSimpleMode(true);
	            showDialog(1);
	        }
	        else if(searchTerm.indexOf("expired") > -1){
	        	showDialog(2);
	        }
        }
        // Cleared so a recreated activity does not repeat the notice.
        app.setSearchTerm("");	
	}
	
	//newer version and expired trial dialogs
    @Override
    protected Dialog onCreateDialog(int id) {
        // Ids 1 and 2 match the showDialog calls in onCreate. Both OK buttons use the same
        // listener, only the cancel listeners differ, and any other id yields null.
        Dialog dialog;
        switch(id) {
            case 1:
            	dialog = new AlertDialog.Builder(this)
	                .setIcon(R.drawable.icon_simplesearch)
	                .setTitle(R.string.new_version_available)
	                .setMessage(R.string.to_download_click_ok)
	                .setPositiveButton(R.string.ok, 
	                		new UpdateOkListener(this))
	                .setNegativeButton(R.string.cancel, 
	                		new CancelListDialogListener(this))
	                .create();
	            break;            
            case 2:
            	dialog = new AlertDialog.Builder(this)
	                .setIcon(R.drawable.icon_simplesearch)
	                .setTitle(R.string.free_trial_expired)
	                .setMessage(R.string.to_download_new_click_ok)
	                .setPositiveButton(R.string.ok, 
	                		new UpdateOkListener(this))
	                .setNegativeButton(R.string.cancel, 
	                		new IgnoreListDialogListener(this))
	                .create();
	            break;            
            default:
                dialog = null;
        }
        return dialog;
    }
	
	//the options menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final WikitudeApplication app = 
			(WikitudeApplication)getApplication();
		// Kept so updateView can later toggle the paging items.
		this.menu = menu;
		super.onCreateOptionsMenu(menu);
		
		// Ids 0 to 7 are the ids onOptionsItemSelected switches on. Group 1 holds the view choices
		// and group 2 holds paging, search and help.
		menu.add(Menu.NONE, 0, 
    			0, R.string.menu_cam_view);
		menu.findItem(0).setIcon(R.drawable.icon_cam);
		menu.add(1, 1, 
				1, R.string.menu_map_view);
		menu.findItem(1).setIcon(R.drawable.icon_map);
		menu.add(1, 2, 
				2, R.string.menu_list_view);
		menu.findItem(2).setIcon(R.drawable.icon_list);
		// The list item is disabled because this screen is the list view.
		menu.findItem(2).setEnabled(false);
		// The camera view is disabled when results are near an address.
		if(app.isNearAddress()){
			menu.findItem(0).setEnabled(false);
		}
		menu.add(1, 3, 
				3, R.string.menu_photos);
		menu.findItem(3).setIcon(R.drawable.icon_photos);
		
		// "[1]" in the next and previous labels is replaced by the page size.
		menu.add(2, 4, 
    			4, 
    			this.getString(R.string.menu_next_page)
    		  		.replaceAll("\\[1\\]", app.maxResults+""));
    	menu.findItem(4).setIcon(R.drawable.icon_nextpage);
    	menu.add(2, 5, 
    			5, 
    			this.getString(R.string.menu_previous_page)
    		  		.replaceAll("\\[1\\]", app.maxResults+""));
    	menu.findItem(5).setIcon(R.drawable.icon_previouspage);
    	
    	// Applies the same enablement rule as updateView.
    	if(menu.findItem(4) != null
    			&& menu.findItem(5) != null){
    		if(app.currentPage * app.maxResults 
        			< app.totalResults){
                menu.findItem(4).setEnabled(true);
            }
            else{
                menu.findItem(4).setEnabled(false);
            }
            
            if(app.currentPage > 1){
                menu.findItem(5).setEnabled(true);
            }
            else{
                menu.findItem(5).setEnabled(false);
            }
    	}
    	
    	menu.add(2, 6, 
    			6, R.string.menu_new_search);
    	menu.findItem(6).setIcon(R.drawable.icon_simplesearch);
    	
    	menu.add(2, 7, 
    			7, R.string.menu_help);
    	menu.findItem(7).setIcon(R.drawable.icon_help);
    	
		return true;
	}
	
	//keymapping
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		final WikitudeApplication app = 
			(WikitudeApplication)getApplication();
		
		Intent intent;

		// D opens details for the highlighted row. The position is range-checked against the
		// points list first, and if no place ends up selected the key falls through to return
		// false.
		if(keyCode == KeyEvent.KEYCODE_D){
			int selectedItem = this.getSelectedItemPosition();
			if(selectedItem >= 0 && 
					selectedItem < app.getPoints().size()){
	    		app.setSelectedPoi((MapMarker) app.getPoints()
	    				.get(selectedItem));
			}
			if(app.isPlaceSelected()){
				intent = new Intent(this, WikitudeDetail.class);
				startActivity(intent);
				return true;
			}
		}
		else if(keyCode == KeyEvent.KEYCODE_V){
        	try{
				int selectedItem = this.getSelectedItemPosition();
				if(selectedItem >= 0 && 
						selectedItem < app.getPoints().size()){
		    		app.setSelectedPoi((MapMarker) app.getPoints()
		    				.get(selectedItem));
				}
        	}
        	catch(Exception e){
        		
        	}
        	if(app.isNearAddress()){
        		intent = new Intent(this, WikitudeMap.class);
        	}
        	else{
        		intent = new Intent(this, WikitudeCam.class);
        	}
			startActivity(intent);
			return true;
		}
		else if(keyCode == KeyEvent.KEYCODE_S){
            intent = new Intent(
            		this, WikitudeSimpleSearch.class);
            startActivity(intent);
            return true;
		}
		else if(keyCode == KeyEvent.KEYCODE_P){
			changePage(false);
		}
		else if(keyCode == KeyEvent.KEYCODE_N){
			changePage(true);
		}
		else if(keyCode == KeyEvent.KEYCODE_H){
			intent = new Intent(this, WikitudeInfo.class);
			intent.putExtra("type", "help_text_list");
	    	startActivityForResult(intent, 0);
	    	return true;
		}
		else{
			// The superclass result is discarded, so unhandled keys also return false.
			super.onKeyDown(keyCode, event);
		}
		
		return false;
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The adapter item at the clicked position is the place stored as selected.
		MapMarker poi = (MapMarker) getListAdapter().getItem(position);
		Intent intent;
		
		final WikitudeApplication app = 
			(WikitudeApplication)getApplication();
		app.setSelectedPoi(poi);
		if(app.isPlaceSelected()){
			intent = new Intent(
				this, WikitudeDetail.class);
			startActivity(intent);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		final WikitudeApplication app = 
			(WikitudeApplication)getApplication();
		// Stores the highlighted row before the switch, so the map, camera and photo screens open
		// on it.
		int selectedItem = this.getSelectedItemPosition();
		if(selectedItem >= 0 && 
				selectedItem < app.getPoints().size()){
    		app.setSelectedPoi((MapMarker) app.getPoints()
    				.get(this.getSelectedItemPosition()));
		}
		
		switch (item.getItemId()) {

			case 7:
				intent = new Intent(this, WikitudeInfo.class);
    			intent.putExtra("type", "help_text_list");
    			startActivityForResult(intent, 0);
				return true;
			
			case 1:
				intent = new Intent(this, WikitudeMap.class);
				startActivity(intent);
				return true;			
			
			case 6:
				intent = new Intent(this, WikitudeSimpleSearch.class);
                startActivity(intent);
				return true;
	        
			// Ids 3 and 2 both open the image list, though id 2 is disabled in the menu.
			case 3:  
			case 2:          
				intent = new Intent(this, ImageList.class);
		        MapMarker poi = app.getSelectedPoi();
		        intent.putExtra("zoom", app.mapZoomLevel);
		        intent.putExtra("latitudeE6", poi.getLatitudeE6());
		        intent.putExtra("longitudeE6", poi.getLongitudeE6());
		        intent.putExtra("name", poi.getTitle());
		        // Computes a span for 5 km around the place. It is added to and subtracted from
		        // the E6 coordinates, so it is in the same millionth-degree units: a span of 45000
		        // around latitudeE6 48000000 gives 47.955 to 48.045.
		        int span = WikitudeUtil.kilometersToDegreesSpan(
		        	poi.getLatitudeE6()/1E6, poi.getLongitudeE6()/1E6, 5.0);
		        // Reset first, so settings from an earlier place do not carry into the new
		        // location, name and bounds.
		        imageManager.reset();
		        imageManager.setLocation(poi.getLatitudeE6()/1E6,
		        	poi.getLongitudeE6()/1E6);
		        imageManager.setName(poi.getTitle());
		        // Bounds are passed as west and east longitudes, then south and north latitudes,
		        // each converted back to degrees.
		        imageManager.setBounds((float)((poi.getLongitudeE6()
		      		-span)/1E6),
		      		(float)((poi.getLongitudeE6()
	            		+span)/1E6),
	            	(float)((poi.getLatitudeE6()
            			-span)/1E6),
            		(float)((poi.getLatitudeE6()
            				+span)/1E6));
		        startActivity(intent);
				return true;

	        case 0:
				intent = new Intent(this, WikitudeCam.class);
				startActivity(intent);
				return true;

	        case 4:
	        	changePage(true);
	        	return true; 
	        	
	        case 5:
	        	changePage(false);
	        	return true; 
		}
		return false;
	}
}
