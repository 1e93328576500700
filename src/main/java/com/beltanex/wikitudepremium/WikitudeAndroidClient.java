/*
 * Entry activity that only forwards to the splash screen: it starts WikitudeSplash on creation and
 * on configuration changes, then finishes itself at its first resume, so it does not stay on the
 * back stack.
 */
package com.beltanex.wikitudepremium;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public class WikitudeAndroidClient extends Activity {
		
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
        startActivity(new Intent(getApplication(), WikitudeSplash.class));
    }
        
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);      
        startActivity(new Intent(getApplication(), WikitudeSplash.class));
    }
    
    @Override
    public void onResume() {
    	super.onResume();        
        this.finish();
    }
}
