/*
 * Loads the application's point list when the activity is created, then starts a TTS engine with
 * an init listener bound to this activity, and shuts the engine down on destroy. The static
 * getters let that listener reach the list and the engine.
 */
package com.beltanex.wikitudepremium.texttospeech;

import android.app.Activity;
import android.os.Bundle;

import com.google.tts.TTS;
import com.beltanex.wikitudepremium.WikitudeApplication;

import java.util.List;

import unnamed.TtsInitListener;

@SuppressWarnings("unchecked")
public class TextToSpeechActivity extends Activity
{
	private List placemarks = null;
	private TTS tts;
	private WikitudeApplication application = null;
	
	private TTS.InitListener initListener = new TtsInitListener(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
						
		this.application = (WikitudeApplication) getApplication();
		this.placemarks = this.application.getPoints();
		
	    // Runs after placemarks is assigned, so the list is already set if the init listener reads
	    // it.
	    tts = new TTS(this, initListener, true);
	}
	
	@Override
	protected void onDestroy()
	{
		tts.shutdown();
		super.onDestroy();
	}
	
	public static List getPlacemarks(TextToSpeechActivity activity)
	{
		return activity.placemarks;
	}
	
	public static TTS getTts(TextToSpeechActivity activity)
	{
		return activity.tts;
	}
}
