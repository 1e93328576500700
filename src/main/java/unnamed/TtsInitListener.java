package unnamed;

import android.util.Log;

import com.google.tts.TTS;
import com.beltanex.wikitudepremium.texttospeech.TextToSpeechActivity;

public final class TtsInitListener implements TTS.InitListener {
	final TextToSpeechActivity activity;
	
	public TtsInitListener(TextToSpeechActivity activity) {
		this.activity = activity;
	} // end constructor

    /**
     * Called to signal the completion of the TTS engine initialization.
     */
	@Override
	@SuppressWarnings("unchecked")
	public void onInit(int status) 
	{
		 Log.i("POIS", "" + activity.getPlacemarks(this.activity).size());
		
		 for(int i = 1; i < activity.getPlacemarks(this.activity).size(); i++)
		 {
			 MapMarker point = (MapMarker) activity.getPlacemarks(this.activity).get(i);
			 activity.getTts(this.activity).setLanguage(point.getLanguage());
			 Log.e("INFO:", point.getTitle() + ": " + point.getDescription());
			 activity.getTts(this.activity).speak(point.getTitle(),
			         1,  // add to the playback queue
			         new String [] {"VOICE_FEMALE"});
			 
			 activity.getTts(this.activity).speak(point.getDescription(),
			         1,  // add to the playback queue
			         new String [] {"VOICE_MALE"});
				
			 if(i != activity.getPlacemarks(this.activity).size()-1)
			 {
				 activity.getTts(this.activity).setLanguage("en");
				 activity.getTts(this.activity).speak(
					 "next placemark", 
				 	1,  // add to the playback queue
				 	new String [] {"VOICE_ROBOT"});
			 }
		 }								
	}
}
