package net.torrario.avg.sakuranoreply_gp;

import android.media.MediaPlayer;

/**
 * Holds the voice player. Nothing in these sources starts a voice.
 */
public class TMediaPlayer {
	private MediaPlayer voice;

	public boolean isPlayingVoice() {
		return voice != null && voice.isPlaying();
	}

	/**
	 * Stops the voice; with release, the player is freed as well.
	 */
	public void stopVoice(boolean release) {
		if (voice != null) {
			voice.stop();
			if (release) {
				voice.release();
				voice = null;
			}
		}
	}
}
