package com.beltanex.wikitudepremium;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import unnamed.ImageListObserver;

/**
 * The photos near a place. The spinner runs until the first photos arrive (ImageListObserver),
 * or until the search ends without any (run). A tap shows the photo (ViewImage); the menu
 * shows the place on a map (ViewMap).
 */
public class ImageList extends ListActivity implements Runnable {

	public ImageAdapter adapter;
	private int zoom;
	private int latitudeE6;
	private int longitudeE6;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		adapter = new ImageAdapter(this);
		adapter.registerDataSetObserver(new ImageListObserver(this, null));
		setListAdapter(adapter);

		Bundle extras = getIntent().getExtras();
		// an int from the map, list and detail screens, a float from the camera
		zoom = ((Number) extras.get("zoom")).intValue();
		latitudeE6 = extras.getInt("latitudeE6");
		longitudeE6 = extras.getInt("longitudeE6");
		setTitle(getString(R.string.photos_near) + " " + extras.getString("name"));

		setProgressBarIndeterminateVisibility(true);
		ImageManager.getInstance(this).load(this);
	}

	/** The search has ended: without photos, the spinner goes off. */
	public void run() {
		if (adapter.isEmpty()) {
			setProgressBarIndeterminateVisibility(false);
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent(this, ViewImage.class);
		intent.putExtra("item", (PanoramioItem) adapter.getItem(position));
		startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(Menu.NONE, 0, 0, R.string.menu_map);
		menu.findItem(0).setIcon(R.drawable.icon_map);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0: // Map
			Intent intent = new Intent(this, ViewMap.class);
			intent.putExtra("zoom", zoom);
			intent.putExtra("latitudeE6", latitudeE6);
			intent.putExtra("longitudeE6", longitudeE6);
			startActivity(intent);
			return true;
		}
		return false;
	}
}
