package unnamed;

import android.media.MediaPlayer;

/** Frees the player of the shutter sound once the sound has played. */
public final class ClickSoundListener implements MediaPlayer.OnCompletionListener {

	public void onCompletion(MediaPlayer player) {
		player.release();
	}
}
