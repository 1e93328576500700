/*
 * Drives the app from the search screen into the camera view and then, through its menu, into
 * text-to-speech mode. It reports the speech engine ready through Robolectric's shadow, then
 * checks what was spoken, in which order and language, and that leaving the screen shuts the
 * engine down.
 */
package com.beltanex.wikitudepremium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.speech.tts.TextToSpeech;

import com.beltanex.wikitudepremium.texttospeech.TextToSpeechActivity;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land")
public class ReadAloudTest {
	@Test
	public void readAloudSpeaksThePlacesInOrder() throws Exception {
		Device.server();
		WikitudeUtil.beamMeMode = false;
		Device.setFix(Device.fix(48.1985, 16.3655, 170, 3));
		Activity search = Device.searchScreen();
		search.findViewById(R.id.camButton).performClick();
		Activity cam = Device.await(8000);
		assertTrue(Device.menu(cam, R.string.menu_text_to_speech_mode) instanceof TextToSpeechActivity);
		// The engine created by the text-to-speech screen; the places are checked only after its
		// init listener has been called.
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS); // the speech engine is ready
		List<String> spoken = shadowOf(tts).getSpokenTextList();
		// each place after the first (the user's own position): its name, its description, then "next placemark" but after the last
		List<?> points = ((WikitudeApplication) cam.getApplication()).getPoints();
		// Three entries per place minus the last separator: with four points, the user's position
		// and three places, 3 * 3 - 1 = 8 entries, indices 0 to 7.
		assertEquals(3 * (points.size() - 1) - 1, spoken.size());
		assertEquals(Arrays.asList("Naschmarkt", "next placemark", "Hofburg", "next placemark", "St. Stephen's Cathedral"),
				Arrays.asList(spoken.get(0), spoken.get(2), spoken.get(3), spoken.get(5), spoken.get(6)));
		// Index 7 is the last place's description, so nothing is spoken after it.
		assertEquals("Gothic cathedral in the heart of the old town, with a 136 m south tower.", spoken.get(7));
		assertEquals(Locale.ENGLISH, shadowOf(tts).getCurrentLanguage());
		Device.back(); // leaving the screen lets the speech engine go
		assertTrue(shadowOf(tts).isShutdown());
	}
}
