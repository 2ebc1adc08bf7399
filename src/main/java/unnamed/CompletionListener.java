/*
 * Moves the engine to the next playlist entry whenever the current track finishes, so playback
 * continues on its own.
 */
package unnamed;

import android.media.MediaPlayer;

class CompletionListener implements MediaPlayer.OnCompletionListener {

    final PlayerEngineImpl owner;
	CompletionListener(PlayerEngineImpl owner){
		this.owner=owner;
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		owner.next();
	}

}
