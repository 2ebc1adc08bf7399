/*
 * Records each buffering percentage from the media player on the engine, where isBufferComplete
 * reads it, and passes it on to the playback listener.
 */
package unnamed;

import android.media.MediaPlayer;

class BufferingListener implements MediaPlayer.OnBufferingUpdateListener {

	final PlayerEngineImpl owner;

	BufferingListener(PlayerEngineImpl owner) {
		this.owner = owner;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		owner.bufferPercent = percent;
		if (owner.listener != null)
			owner.listener.onBuffering(percent);
	}

}
