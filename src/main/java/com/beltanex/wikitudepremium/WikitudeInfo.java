/*
 * Shows one of three kinds of screen, chosen by the string extra type. welcome gives the welcome
 * layout with a get-started button, each help_text_ value gives the help layout filled with the
 * matching string, and any other value gives the about layout. onCreate, onCreateOptionsMenu and
 * onOptionsItemSelected each read the same extra. A welcome screen offers an About item that opens
 * another instance with type about, while every other screen offers a Back item that finishes the
 * activity.
 */
package com.beltanex.wikitudepremium;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import unnamed.InfoCloseListener;

public class WikitudeInfo extends Activity {
	
	protected Button getStartedButton;
	
	/**
	 * Built in a field initialiser with this; it is attached only when the welcome layout is
	 * shown.
	 */
	protected View.OnClickListener getStartedListener = new InfoCloseListener(this);

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			
		Intent intent = getIntent();

		// The type extra must be present, since equals is called on it directly. Callers in this
		// code pass welcome, about, help_text_start and help_text_detail.
		String type = intent.getStringExtra("type");
		if (type.equals("welcome")){
			setContentView(R.layout.welcome);
		
			getStartedButton = (Button)findViewById(R.id.cmd_getstarted);
			getStartedButton.setOnClickListener(getStartedListener);
		}else if (type.equals("help_text_start"))
		{
			setContentView(R.layout.help);		
			((TextView)findViewById(R.id.text)).setText(R.string.help_text_start);
		}
		else if (type.equals("help_text_advancedsearch"))
		{
			setContentView(R.layout.help);		
			((TextView)findViewById(R.id.text)).setText(R.string.help_text_advancedsearch);
		}
		else if (type.equals("help_text_settings"))
		{
			setContentView(R.layout.help);		
			((TextView)findViewById(R.id.text)).setText(R.string.help_text_settings);
		}
		else if (type.equals("help_text_map"))
		{
			setContentView(R.layout.help);		
			((TextView)findViewById(R.id.text)).setText(R.string.help_text_map);
		}
		else if (type.equals("help_text_list"))
		{
			setContentView(R.layout.help);		
			((TextView)findViewById(R.id.text)).setText(R.string.help_text_list);
		}
		else if (type.equals("help_text_cam"))
		{
			setContentView(R.layout.help);		
			((TextView)findViewById(R.id.text)).setText(R.string.help_text_cam);
		}
		else if (type.equals("help_text_detail"))
		{
			setContentView(R.layout.help);		
			((TextView)findViewById(R.id.text)).setText(R.string.help_text_detail);
		}
		else
		{
			// Any type not matched above, including about, ends up here.
			setContentView(R.layout.about);	
			
			// replaceAll takes a regex, so the brackets are escaped to match the literal [1]
			// placeholder in the about text; an unescaped [1] would instead match a single 1
			// character.
			String txt =  getString(R.string.about_text);
			// set version name
			txt = txt.replaceAll("\\[1\\]", "7.6");
			((TextView)findViewById(R.id.text)).setText(txt);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		Intent intent = getIntent();
		String type = intent.getStringExtra("type");
		if (type.equals("welcome"))
		{
			menu.add(Menu.NONE, 0, Menu.NONE, R.string.menu_about_detail);
			menu.findItem(0).setIcon(R.drawable.icon_about);
		}
		else
		{
			menu.add(Menu.NONE, 0, Menu.NONE, R.string.menu_back);
			menu.findItem(0).setIcon(R.drawable.icon_back);
		}

		return true;  
	}
	
	@Override  
	public boolean onOptionsItemSelected(MenuItem item) { 
		boolean itemDone = false;
		switch (item.getItemId()) {
		case 0: // back/about
			Intent intent = getIntent();

			String type = intent.getStringExtra("type");
			// On the welcome screen this opens About on top and leaves the welcome screen in
			// place; on any other screen it closes this one.
			if (type.equals("welcome"))
			{
				// display the About message
				Intent aboutIntent = new Intent(this, WikitudeInfo.class);
				aboutIntent.putExtra("type", "about");
				startActivityForResult(aboutIntent, 0);	
			}
			else
			{
				finish();
			}
			itemDone = true;
			break;
		}
		// Any other item id returns false.
		return itemDone;
	}
}
