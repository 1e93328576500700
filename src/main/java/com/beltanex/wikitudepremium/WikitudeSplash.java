/*
 * Shows a full-screen splash layout, makes sure a hash is stored through HashFileManager, then
 * opens the search screen and finishes. The launch comes from a background thread after 2.2
 * seconds, from menu item 0, or through the static launchSearch, which code holding a splash
 * reference such as the click listener can call. The UI thread and the timer thread share the
 * volatile running flag. onDestroy clears the flag so a sleeping timer ends without launching.
 * onCreate and onResume each start a timer only while splashThread is null.
 */
package com.beltanex.wikitudepremium;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import unnamed.HashFileManager;
import unnamed.SplashClickListener;

public class WikitudeSplash extends Activity implements Runnable
{
	/**
	 * Null means no timer is pending; onCreate and onResume start one only in that case, and
	 * onDestroy resets it.
	 */
	Thread splashThread=null;
	
	/**
	 * Written on the UI thread and read by the timer thread after its sleep; volatile makes a
	 * write from onDestroy visible there.
	 */
	volatile boolean running=true;
	
	protected LinearLayout background;
    
    /**
     * Click listening
     */
	@SuppressWarnings("static-access")
    protected View.OnClickListener clickListener = new SplashClickListener(this);
	
	private void launchSearch()
	{
		startActivity(new Intent(getApplication(), WikitudeSimpleSearch.class));
		// Clears running and splashThread here, so a timer that is still sleeping will not launch
		// search a second time.
		onDestroy();
		finish();
	}
	
	public static void launchSearch( WikitudeSplash splash )
	{
		splash.launchSearch();
	}
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState); 

		requestWindowFeature(Window.FEATURE_NO_TITLE); // Hide the window title.
		
        setContentView(R.layout.splash);
        
        /*
		 * Init hash.
		 */
		HashFileManager hfm = HashFileManager.getInstance();
		// A hash is written only when none can be read, so an existing one is kept across
		// launches.
		if(hfm.readHash()==null)
		{
			hfm.writeHash();
		}
		
        background = (LinearLayout) findViewById(R.id.cmd_background);
        background.setOnClickListener(clickListener);
        
        //
        // start splash thread
        //
        if( splashThread == null )
        {
        	running = true;
        	splashThread = new Thread(this);
        	splashThread.start();
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        super.onCreateOptionsMenu(menu);
    	// Item id 0 is the id that onOptionsItemSelected maps to launching search.
    	menu.add(0, 0, 0, R.string.app_name);
    	menu.findItem(0).setIcon(R.drawable.logo);

    	return true;
    }
    
    @Override
    protected void onDestroy()
    {
    	super.onDestroy();
    	running = false;
    	if( splashThread != null )
    	{
    		splashThread = null;
    	}
    }
    
    @SuppressWarnings("static-access")
    public boolean onOptionsItemSelected(final MenuItem menuItem)
    {
            switch (menuItem.getItemId())
            {
	            case 0:
	            {
	            		launchSearch();
	                    break;
	            }
            }
            return false;
    }
    
	@Override
    protected void onResume()
    {
		super.onResume();
		if( splashThread == null )
		{
			running = true;
			splashThread = new Thread(this);
			splashThread.start();
		}
	}
    
	public void run() 
	{ 
		//
		// sleep 2.2 seconds.
		//
		try 
		{
			// Delay of 2200 ms before the automatic launch.
			Thread.sleep( 2200 );
		}
		catch(InterruptedException e)
		{
			// An interrupt cancels the launch the same way onDestroy does.
			running=false;
		}
		if( running )
		{
			// Runs on the timer thread, not the UI thread.
			launchSearch();
		}
	} 
}
