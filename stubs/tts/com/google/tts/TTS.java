// Stand-in for the speech library (com.google.tts): hands on to android.speech.tts.TextToSpeech.
package com.google.tts;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

public class TTS {
	private final TextToSpeech textToSpeech;

	public TTS(final Context context, final InitListener listener, final boolean displayInstallMessage) {
		this.textToSpeech = new TextToSpeech(context, new EngineInitListener(listener));
	}

	public void setLanguage(final String language) {
		this.textToSpeech.setLanguage(new Locale(language));
	}

	public void speak(final String text, final int queueMode, final String[] params) {
		this.textToSpeech.speak(text, queueMode, null);
	}

	public void shutdown() {
		this.textToSpeech.shutdown();
	}

	public interface InitListener {
		void onInit(int status);
	}

	private static final class EngineInitListener implements TextToSpeech.OnInitListener {
		private final InitListener listener;

		EngineInitListener(final InitListener listener) {
			this.listener = listener;
		}

		@Override
		public void onInit(final int status) {
			this.listener.onInit(status);
		}
	}
}
