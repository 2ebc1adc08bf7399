/*
 * Completes asynchronous preparation for one player. It clears preparing, and if playback was
 * requested meanwhile and the playlist still points at this player's entity, it stores the
 * duration and calls play again to start.
 */
package unnamed;

import android.media.MediaPlayer;

import valmefen.babystory.entity.MediaEntity;

class PreparedListener implements MediaPlayer.OnPreparedListener {

	final PlayerEngineImpl owner;

	PreparedListener(PlayerEngineImpl owner, PlayerWrapper player , MediaEntity entity) {
		this.owner = owner;
        this.player = player;
        this.entity = entity;
	}

    private final PlayerWrapper player;
    private final MediaEntity entity;
	@Override
	public void onPrepared(MediaPlayer mp) {
		player.preparing = false;
		if (owner.playlist.getCurrent() == player.currentEntity) {
			if (player.playWhenReady) {
				player.playWhenReady = false;

				// The duration is stored in whole seconds, e.g. 185400 ms becomes 185.
				entity.duration  = player.getDuration() / 1000;
				owner.play();
			}
		}
		// Local files are reported as fully buffered as soon as they are prepared.
		if (player.localFile) {
			if (owner.listener != null)
				owner.listener.onBuffering(100);
		}
	}

}
