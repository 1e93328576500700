package com.beltanex.wikitudepremium;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * README's start command: starts the app as Android does, with a location fix from the command line
 * (-Dlat, -Dlon, -Dalt), lets the splash hand over, and prints the screen reached and its visible text.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		Device.setFix(Device.fix(Double.parseDouble(System.getProperty("lat", "48.2082")),
				Double.parseDouble(System.getProperty("lon", "16.3738")),
				Double.parseDouble(System.getProperty("alt", "170")), 10));
		Device.launch();
		Activity top = Device.await(5000);
		System.out.println("Screen: " + top.getClass().getName() + " - " + top.getTitle());
		System.out.println(Device.visibleText(top));
	}
}
