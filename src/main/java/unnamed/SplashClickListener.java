/*
 * Sends every click on its view to WikitudeSplash.launchSearch with the splash activity given
 * at construction; the clicked view is never used.
 */
package unnamed;

import android.view.View;

import com.beltanex.wikitudepremium.WikitudeSplash;

/**
 * Handles clicks on the splash screen.
 */
public final class SplashClickListener implements View.OnClickListener {

    final WikitudeSplash splash;

    public SplashClickListener(final WikitudeSplash owner) {
        splash = owner;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(final View v) {
        WikitudeSplash.launchSearch(splash);
    }
}
